/*
 * Train hazard that starts at (830, 25), rumbles the screen when created, and moves at 1.8 times
 * cartoon.speed, faster than Spike, Sword and Trap. Each update advances the wheel angle and
 * position, rebuilds a 528 by 128 hit box offset 50 to the right of pos, plays the train sound
 * once, and clears active once pos.x is past -800. draw assembles the train from body pieces and
 * eleven wheels that all turn by wheelRot; destroy forwards to cartoon.hasCrashed.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Train extends Object
{
	Rectangle bounds = new Rectangle();
	Vector2 pos = new Vector2();
	float wheelRot;
	boolean playedSound;
	Cartoon cartoon;
	SpriteBatch batch;
	
	public Train(Cartoon cartoon)
	{
		this.cartoon = cartoon;
		batch = cartoon.b;
		active = true;
		pos.x = 830;
		pos.y = 25;
		// The rumble fires on spawn, while the sound waits in update until pos.x drops below 800.
		cartoon.rumbleScreen(3.7f, 5.5f);
	}
	
	public void update(float delta)
	{
		wheelRot += 420*delta;
		// With delta 0.016 the train moves 0.0288 times cartoon.speed in a frame, 1.8 times the
		// step of the other hazards.
		pos.x += delta*cartoon.speed*1.8f;
		bounds.set(pos.x+50, pos.y, 528, 128);
		
		// playedSound latches, so the sound plays only on the first update where pos.x is under
		// 800, even though the position test stays true afterwards.
		if(pos.x < 800 && !playedSound)
		{
			playedSound = true;
			cartoon.g.playSound(cartoon.trainS);
		}	
		
		if(pos.x < -800)
			active = false;
	}
	
	public void draw()
	{
		// The body goes first, then two trainR[1] pieces at +230 and +410 raised by 21, then the
		// wheels, which are drawn later and so sit on top.
		batch.draw(cartoon.trainR[0], pos.x, pos.y, cartoon.a.w(cartoon.trainR[0]), cartoon.a.h(cartoon.trainR[0]));
		batch.draw(cartoon.trainR[1], pos.x+230, pos.y+21, cartoon.a.w(cartoon.trainR[1]), cartoon.a.h(cartoon.trainR[1]));
		batch.draw(cartoon.trainR[1], pos.x+410, pos.y+21, cartoon.a.w(cartoon.trainR[1]), cartoon.a.h(cartoon.trainR[1]));
		// Every wheel is rotated about its own centre by the shared wheelRot at 420 degrees per
		// second; offsets 60 and 100 carry small wheels, 140 the single large one, and 242 to 542
		// the remaining eight small ones.
		batch.draw(cartoon.trainWheelR, pos.x+60, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+100, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelLargeR, pos.x+140, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelLargeR)/2, cartoon.a.h(cartoon.trainWheelLargeR)/2, 
				cartoon.a.w(cartoon.trainWheelLargeR), cartoon.a.h(cartoon.trainWheelLargeR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+242, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+282, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+322, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+362, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+422, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+462, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+502, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
		batch.draw(cartoon.trainWheelR, pos.x+542, pos.y+6, 
				cartoon.a.w(cartoon.trainWheelR)/2, cartoon.a.h(cartoon.trainWheelR)/2, 
				cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
	}

	@Override
	public boolean collided(Rectangle viouBounds, Rectangle chilliBounds) 
	{
		return Intersector.overlaps(bounds, viouBounds) || Intersector.overlaps(bounds, chilliBounds);
	}

	@Override
	public void destroy() 
	{		
		cartoon.hasCrashed();
	}
}
