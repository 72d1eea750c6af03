/*
 * A text label that rises 100 units per second while its timer counts down, fades out over the
 * last 0.4 s, and is drawn centered on posX.
 */
package com.fenlavex.rooms.terraria.utils;

import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.Assets;

public class FloatingText
{
	String msg;
	public float posX;
	public float posY;
	public float alpha;
	private float timer;
	private float duration;
	Terraria terraria;
	Assets assets;

	public FloatingText(Terraria terraria, float curX, float curY, String msg, float timer)
	{
		this.terraria = terraria;
		this.assets = terraria.g.a;
		this.msg = msg;

		this.posX = curX;
		this.posY = curY;

		alpha = 1f;
		this.timer = timer;
	}

	public void update(float delta)
	{
		// duration is never assigned, so it stays 0 and the label animates until the timer reaches
		// 0; after that, update does nothing.
		if(timer > duration)
		{
			timer -= delta;
			posY += delta * 100;
			// Alpha drops by 1 over the final 0.4 s and is clamped at 0.
			if(timer <= 0.4f)
				alpha -= delta/0.4f;
			if(timer <= duration)
				timer = 0;
			if(alpha < 0)
				alpha = 0;
		}
	}

	public void draw()
	{
		assets.font.getData().setScale(0.5f);
		assets.font.setColor(1,1,1, alpha);
		// A 400-wide box starting at posX - 200 with alignment 1 (center) centers the text on
		// posX; the shared font is reset to white afterward.
		assets.font.draw(terraria.b, msg, posX - 400/2, posY, 400, 1, false);
		assets.font.setColor(1,1,1,1);
	}
}
