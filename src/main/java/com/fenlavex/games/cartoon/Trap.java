/*
 * Ground trap at (810, 17) that scrolls with cartoon.speed, cycles four frames with pauses, and
 * counts as a hit only while its frame is not 0.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Trap extends Object
{
	protected static final float COIN_CD = 0.08f;
	
	Rectangle bounds = new Rectangle();
	Vector2 pos = new Vector2();
	int frame;
	float frameT, trapCD;
	Cartoon cartoon;
	SpriteBatch batch;
	
	public Trap(Cartoon cartoon)
	{
		this.cartoon = cartoon;
		batch = cartoon.b;
		active = true;
		pos.set(810, 17);
		// bounds is set here as well, so collided sees a real box before the first update.
		bounds.set(pos.x+10, pos.y, 90, 74);
	}
	
	public void update(float delta)
	{
		pos.x += cartoon.speed*delta;
		bounds.set(pos.x+10, pos.y, 90, 74);
		
		// animation pauses while the cooldown runs: briefly when closed, longer once reopened
		if(trapCD >= 0) trapCD -= delta;
		if(trapCD < 0) frameT += delta;
		// Each step takes 0.08 s, so frames 1 and 2 show for 0.08 s, frame 3 for about 0.28 s and
		// frame 0 for about 0.48 s; frame resets in the same call that would reach 4, so trapR is
		// read only at 0 to 3.
		if(frameT >= COIN_CD)
		{
			frameT = 0;
			frame++;
			if(frame == 3)
				trapCD = 0.2f;
			if(frame > 3)
			{
				frame = 0;
				trapCD = 0.4f;
			}
		}
		
		if(pos.x <= -cartoon.a.w(cartoon.trapR[0])) 
			active = false;
	}
	
	public void draw()
	{
		batch.draw(cartoon.trapR[frame], pos.x, pos.y);
	}

	@Override
	public boolean collided(Rectangle viouBounds, Rectangle chilliBounds) 
	{
		return frame > 0 && (Intersector.overlaps(bounds, viouBounds) || Intersector.overlaps(bounds, chilliBounds));
	}
	
	public void destroy() 
	{		
		cartoon.hasCrashed();
	}
}
