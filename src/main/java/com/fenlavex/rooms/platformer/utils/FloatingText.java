/*
 * Shows a message that drifts upward at 100 units per second and fades out over its last 0.4
 * seconds. It is drawn centred in a 400-wide box around posX.
 */
package com.fenlavex.rooms.platformer.utils;

import com.fenlavex.rooms.platformer.screens.Platformer;

public class FloatingText {
	
	String msg;
	public float posX, posY, alpha;
	private float timer, duration;
	
	Platformer platformer;
	PlatformerAssets assets;
	
	public FloatingText(Platformer p, float x, float y, String msg, float duration){
		platformer = p;
		assets = p.a;
		this.msg = msg;
		posX = x;
		posY = y;
		alpha = 1;
		this.timer = duration;
	}
	
	public void update(float delta){
		// The constructor stores the given duration as the starting countdown in timer.
		if(timer > duration) {
			timer -= delta;
			posY += 100 * delta;

			if(timer <= 0.4f)
				alpha -= delta / 0.4f;

			if(timer <= duration)
				timer = 0;

			if(alpha < 0)
				alpha = 0;
		}
	}
	
	public void draw(){
		assets.font.getData().setScale(0.5f);
		assets.font.setColor(1, 1, 1, alpha);
		assets.font.draw(platformer.b, msg, posX - 200, posY, 400, 1, false);
		// Resets the shared font colour so later text is drawn opaque.
		assets.font.setColor(1, 1, 1, 1);
	}
}
