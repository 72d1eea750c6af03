/*
 * Wraps one particle effect loaded from the particles folder and forwards position, flip, update,
 * draw and dispose calls to it. The owner must call dispose to free the effect.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.fenlavex.moy6.Game;

public class Particle extends BaseClass {
	
	ParticleEffect effect;
	
	public Particle(Game _game, String path) {
		super(_game);
		effect = new ParticleEffect();
		// Image files named by the effect are looked up in the same particles folder.
		effect.load(Gdx.files.internal("particles/" + path), 
				Gdx.files.internal("particles/"));
	}
	
	public Particle(Game _game, String path, float x, float y) {
		super(_game);
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("particles/" + path), 
				Gdx.files.internal("particles/"));
		setPosition(x, y);
	}
	
	/**
	 * Caps each emitter's peak transparency at alpha. Values under 0.1 are forced to 0, so a
	 * nearly faded effect disappears completely.
	 */
	public void setAlpha(float alpha) {
		for ( int i = 0; i < effect.getEmitters().size; i++ ){
			((ParticleEmitter) effect.getEmitters().get(i)).getTransparency().setHigh
				(alpha < .1f ? 0 : alpha);
		}
	}
	
	public void setFlip(boolean flipX, boolean flipY) {
		effect.setFlip(flipX, flipY);
	}
	
	public void setPosition(float x, float y) {
		effect.setPosition(x, y);
	}
	
	public void dispose() {
		effect.dispose();
	}
	
	public void update(float delta) {
		effect.update(delta);
	}
	
	public void draw() {
		effect.draw(b);
	}
}
