/*
 * Swinging spike hazard that scrolls in from x 940 at a random height in [228, 278) with a random
 * one of two colors, rocking its angle back and forth while a collision circle follows the tip.
 * update sets both the angle and bounds, so it must run before collided, and draw rotates the
 * sprite by that same deg.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Spike extends Object
{
	protected static final float SPIKE_RAD = 20;
	protected static final float SWING_ACC = 1;
	protected static final float SWING_TIME = 5;
	protected static final float MAX_SPEED = 1;
	
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	Random gen = new Random();
	float deg = -30;
	int color;
	float swingSpeed;
	float swingAcc = SWING_ACC;
	float swingTimer;
	Cartoon cartoon;
	SpriteBatch batch;
	
	public Spike(Cartoon cartoon)
	{
		this.cartoon = cartoon;
		batch = cartoon.b;
		active = true;
		color = gen.nextInt(2);
		pos.set(940, gen.nextFloat()*50+228);
		// Half the spikes start at +30 degrees with the acceleration reversed, mirroring the swing
		// of the default -30 start.
		if(gen.nextBoolean())
		{
			deg = 30;
			swingAcc *= -1;
		}
	}
	
	public void update(float delta)
	{
		pos.x += cartoon.speed*delta;
		// swingSpeed ramps by swingAcc, and swingAcc flips sign once the speed passes plus or
		// minus MAX_SPEED, so deg oscillates; from deg -30 with acceleration +1, the speed climbs
		// from 0 past 1 before turning back.
		swingSpeed += delta*swingAcc;
		if(swingSpeed > MAX_SPEED)
			swingAcc = -SWING_ACC;
		if(swingSpeed < -MAX_SPEED)
			swingAcc = SWING_ACC;
		deg += swingSpeed;
		// hit circle follows the swinging tip, 205 units below the pivot
		bounds.set(pos.x+MathUtils.cosDeg(deg+270)*205, 
				pos.y+cartoon.a.h(cartoon.spikeR)+MathUtils.sinDeg(deg+270)*205, SPIKE_RAD);
		
		if(pos.x <= -200)
			active = false;
	}

	@Override
	public void draw() {
		// The origin is half the width and the full height, so the sprite turns about the same
		// pivot used for the hit circle.
		if(color == 0)
			batch.draw(cartoon.spikeR, pos.x-cartoon.a.w(cartoon.spikeR)/2, pos.y, 
					cartoon.a.w(cartoon.spikeR)/2, cartoon.a.h(cartoon.spikeR), 
					cartoon.a.w(cartoon.spikeR), cartoon.a.h(cartoon.spikeR), 1, 1, deg);
		else
			batch.draw(cartoon.spikeBlackR, pos.x-cartoon.a.w(cartoon.spikeBlackR)/2, pos.y, 
					cartoon.a.w(cartoon.spikeBlackR)/2, cartoon.a.h(cartoon.spikeBlackR), 
					cartoon.a.w(cartoon.spikeBlackR), cartoon.a.h(cartoon.spikeBlackR), 1, 1, deg);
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
