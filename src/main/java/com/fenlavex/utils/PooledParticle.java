package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;

//Effect taken from a ParticleEffectPool, placed at a point; the owner frees fx when it is complete
public class PooledParticle {
	public PooledEffect fx;
	float x, y;

	public PooledParticle(PooledEffect fx, float x, float y) {
		this.fx = fx;
		this.x = x;
		this.y = y;
		fx.setPosition(x, y);
	}

	public void draw(Batch batch, float delta, float yOffset) {
		fx.setPosition(x, y + yOffset);
		fx.draw(batch, delta);
	}
}
