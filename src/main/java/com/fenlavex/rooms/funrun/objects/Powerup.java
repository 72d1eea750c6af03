/*
 * A pickup that gives the player a powerup on overlap, but only while alpha is exactly 1 and
 * currentPowerup is -1. After a pickup, alpha drops to 0.1 and rises by 0.1 per second, so it can
 * be taken again after about 9 seconds.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

public class Powerup extends BaseObject {
	Rectangle bounds = new Rectangle();
	float alpha = 1;
	
	public Powerup(FunRun room, float x, float y) {
		super(room);
		bounds.set(x-a.w(room.powerupPickupR)/2, y+15, a.w(room.powerupPickupR), a.h(room.powerupPickupR));
	}

	@Override
	public void update(float delta) {
		if (bounds.overlaps(f.player.bounds)) {
			if (alpha==1) {
				if (f.player.currentPowerup==-1) {
					alpha = 0.1f;
					f.player.collectedPowerup();
				}
			}
		}
		if (alpha<1) {
			alpha+=delta*0.1f;
			if (alpha>1) {
				alpha = 1;
			}
		}
	}

	@Override
	public void draw() {
		b.setColor(1, 1, 1, alpha);
		// The position is the corner plus half of a.w and a.h, passed to drawTexture with 0.9.
		m.drawTexture(f.powerupPickupR, bounds.x+a.w(f.powerupPickupR)/2, bounds.y+a.h(f.powerupPickupR)/2,0.9f);
		// Resetting the colour stops later draws from inheriting the fade.
		b.setColor(Color.WHITE);
	}

	@Override
	public void drawDebug() {
		
	}

}
