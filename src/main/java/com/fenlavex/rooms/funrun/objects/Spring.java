/*
 * A bounce pad that fires when the player overlaps it while velY is below zero. It sets velY to
 * force, clears onGround and starts a cooldown. The same timer drives the computeSpring release
 * animation.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

public class Spring extends BaseObject {
	boolean timerActive;
	float timer;
	public Rectangle bounds = new Rectangle();
	int force;
	
	public Spring(FunRun room, float x, float y, int level) {
		super(room);
		// The hit box is the lower 40% of the spring's a.h value, with its width taken from
		// springTopR.
		bounds.set(x-a.w(room.springR)/2, y, a.w(room.springTopR), a.h(room.springR)*0.4f);
		drawOrder = 0;
		// Launch speed rises 130 per level; for example, level 2 gives 960.
		force = 700+130*level;
	}

	@Override
	public void update(float delta) {
		if (timerActive) {
			// The cooldown lasts about 0.83 seconds, as timer climbs 1.2 per second to 1.
			timer+=delta*1.2f;
			if (timer>1) {
				timer = 0;
				timerActive=false;
			}
		}
		// Requiring velY below zero stops the spring firing again while the player rises through
		// it.
		if (bounds.overlaps(f.player.bounds)&&!timerActive&&f.player.velY<0) {
			activate();
			f.g.playSound(f.springS);
			f.player.onGround = false;
			f.player.velY = force;
		}
	}
	
	public void activate() {
		timerActive = true;
	}

	@Override
	public void draw() {
		// Body height runs from 40% at rest to 100% plus overshoot, and the top follows the same
		// curve.
		b.draw(f.springR, bounds.x, bounds.y, a.w(f.springR), a.h(f.springR)*(0.4f+0.6f*computeSpring(timer)));
		b.draw(f.springTopR, bounds.x-10, bounds.y+10+0.6f*a.h(f.springR)*computeSpring(timer));
	}
	
	// elastic-out easing with period 0.3
	final float computeSpring (final float input) {
	    return  (input == 0) ? 0 : (input == 1) ? 1 : (1 * (float)Math.pow(2, -10 * input) * (float)Math.sin( (input - 0.3f / (2 * (float)Math.PI) * (float)Math.asin(1)) * (float)Math.PI * 2 / 0.3f) + 1);
	}

	@Override
	public void drawDebug() {
		
	}

}
