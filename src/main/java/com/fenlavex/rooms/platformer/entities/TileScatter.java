/*
 * A debris particle: one tile texture launched with random upward speed, sideways speed and spin,
 * each scaled by power. Gravity then pulls it down while it fades. After half a second alpha drops
 * by delta each frame, reaching zero about one second later, and the particle then marks itself
 * inactive.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class TileScatter extends DynamicObject {
	
	TextureRegion[] texture;
	int id;
	Vector2 position = new Vector2();
	float rotation;
	
	float velX, velY, rotVel;
	float alpha;
	float accY;
	float timeAlive;
	
	public TileScatter(Platformer platformer, int id, float x, float y, TextureRegion[] texture, float power) {
		super(platformer);
		
		this.texture = texture;
		this.id = id;
		
		position.set(x, y);
		
		alpha = 1;
		
		// The upward speed is 250..550 before scaling by power.
		velY = (MathUtils.random(300) + 250) * power;
		
		// A random magnitude of 0..250 with a random sign is shifted by +100, giving a range of
		// −150..350 before power. The spin is built the same way, giving −150..250.
		velX = (MathUtils.random() * 250 * (MathUtils.randomBoolean() ? 1 : -1) + 100) * power;
		rotVel = (MathUtils.random() * 200 * (MathUtils.randomBoolean() ? 1 : -1) + 50) * power;
	}
	
	@Override
	public void update(float delta) {
		
		position.x += velX * delta;
		
		velY -= 15 * delta * 60;
		position.y += velY * delta;
		
		rotation += rotVel * delta;
		
		timeAlive += delta;
		
		if(timeAlive > .5f){
			alpha -= delta;
			if(alpha < 0) {
				alpha = 0;
				active = false;
			}
		}
		
	}
	
	@Override
	public void draw() {
		
		// Only this draw uses the particle's alpha. The tint is reset to opaque afterwards so
		// later draws are unaffected.
		b.setColor(1, 1, 1, alpha);
		// The origin is at the texture's centre, so rotation spins it around its middle.
		b.draw(texture[id], 
				position.x, position.y, a.w(texture[id])/2, a.h(texture[id])/2, 
				a.w(texture[id]), a.h(texture[id]), 1, 1, rotation);
		
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void drawDebug() {
		
	}
	
}
