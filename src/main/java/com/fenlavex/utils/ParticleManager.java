/*
 * Loads one particle effect as a template, builds a pool of copies from it, and keeps a list of
 * Particle objects that update walks from last to first.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;

public class ParticleManager extends BaseClass {
	
	Array<Particle> particles;
	ParticleEffectPool fxPool;
	
	public ParticleManager(Game _game, String path, int maxParticles) {
		super(_game);
		particles = new Array<Particle>();
		ParticleEffect fx = new ParticleEffect();
		fx.load(Gdx.files.internal("particles/" + path), 
				Gdx.files.internal("particles"));
		
		// The pool starts with room for 5 effects and keeps at most maxParticles free ones.
		fxPool = new ParticleEffectPool(fx, 5, maxParticles);
	}
	
	public void update(float delta) {
		
		for ( int i = particles.size - 1; i >= 0; i-- ) {
			Particle p = particles.get(i);
			
		}
	}
	
}
