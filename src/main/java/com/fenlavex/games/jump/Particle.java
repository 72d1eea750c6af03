/*
 * Moves a projectile's bounds circle each frame and draws a pooled particle effect at its centre.
 * The constructor takes the effect from the game's pool for the shot's type and restarts it there.
 * hit() only clears active, while destroy() returns the effect to its pool, so the owner calls
 * destroy once and stops drawing the particle after that.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Circle;

public class Particle {
	protected final static int CANNON = 0, CATAPULT = 1;
	Jump game;
	int type;
	boolean active;
	Circle bounds = new Circle();
	ParticleEffectPool.PooledEffect effect;
	private float velX, velY, delta;
	Particle(Jump game, float x, float y, int type) {
		this.game = game;
		this.type = type;
		active = true;
		bounds.set(x, y, 15);
		
		//Cannon balls fly straight to the right, the catapult throws in an arc to the left
		if(type == CANNON) {
			effect = game.cannonEffectPool.obtain();
			velX = 400;
		} else {
			effect = game.catapultEffectPool.obtain();
			velX = -250;
			velY = 500;
		}
		effect.reset();
		effect.setPosition(x, y);
	}
	
	void hit() {
		active = false;
	}
	
	void destroy() {
		effect.free();
	}
	
	public void update(float delta) {
		// Kept so draw advances the effect by the same step the position moved.
		this.delta = delta;
		// Only catapult shots fall, at 800 per second squared, so the 500 upward speed runs out
		// after 0.625 s, at the top of the arc.
		if(type == CATAPULT) velY-=800*delta;
		bounds.x+=velX*delta;
		bounds.y+=velY*delta;
	}
	
	public void draw() {
		effect.setPosition(bounds.x, bounds.y);
		effect.draw(game.b, delta);
	}
}
