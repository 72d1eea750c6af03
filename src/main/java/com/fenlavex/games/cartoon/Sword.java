/*
 * Spinning sword hazard spawned at x 880 with a random height in [80, 420), scrolling with
 * cartoon.speed and rotating 600 degrees per second around its centre. Its radius-60 hit circle is
 * only set in update, so update must precede collided.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Sword extends Object
{
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	float deg, frameT;
	int frame;
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	
	public Sword(Cartoon cartoon)
	{
		this.cartoon = cartoon;
		batch = cartoon.b;
		active = true;
		pos.set(880, gen.nextFloat()*340+80);
	}
	
	public void update(float delta)
	{
		deg += 600*delta;
		pos.x += delta*cartoon.speed;
		bounds.set(pos.x, pos.y, 60);
		
		// Deactivation waits until pos.x reaches the negative of cartoon.a.w(swordR), not zero.
		if(pos.x <= -cartoon.a.w(cartoon.swordR))
			active = false;
	}

	@Override
	public void draw() {
		// The origin is half of each size, so the rotation turns about pos, the same point as the
		// hit circle.
		batch.draw(cartoon.swordR, pos.x-cartoon.a.w(cartoon.swordR)/2, pos.y-cartoon.a.h(cartoon.swordR)/2, 
				cartoon.a.w(cartoon.swordR)/2, cartoon.a.h(cartoon.swordR)/2, 
				cartoon.a.w(cartoon.swordR), cartoon.a.h(cartoon.swordR), 1, 1, deg);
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
