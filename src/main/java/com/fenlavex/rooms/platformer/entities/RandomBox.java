/*
 * A 70-unit box loops a nine-frame shine, holding frame 8 for two seconds between loops. hit
 * bounces it upward, and when it lands it spawns a RandomItem centered on its top edge. Once its
 * hits are used up it draws a depleted texture.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class RandomBox extends DynamicObject {
	
	public Rectangle boundingBox = new Rectangle();
	TextureRegion texture;
	
	float delta;
	float frameT, frameCD;
	float velocity, offsetY;
	/**
	 * Frame 8 with no cooldown makes the first update wrap straight to frame 0.
	 */
	int frame = 8;
	boolean boxJumping, depleted;
	int value = 1; // Amount of hits the box can take
	
	public RandomBox (Platformer p, MapObject o) {
		
		super(p);

		Rectangle rec = ((RectangleMapObject) o).getRectangle();
		
		boundingBox.set(rec.x, rec.y, 70, 70);
	}

	@Override
	public void update(float delta) {
		
		this.delta = delta;
		
		animate();
		updateFrame();
	}
	
	void updateFrame () {
		
		frameCD -= delta;
		
		if (frameCD < 0) {
			frameT -= delta;
			
			if (frameT < 0) {
				frameT = 0.08f;
				frame += 1;
				// Reaching frame 8 starts the two-second hold; the next advance goes to 9 and
				// wraps to 0.
				if (frame == 8) frameCD = 2;
				if (frame > 8) frame = 0;
			}
		}
	}
	
	void animate () {
		
		if (!boxJumping) return;
		
		offsetY += velocity * delta;
		// Gravity of 1500 per second squared against a launch of 200 gives a bounce about 13 units
		// high.
		velocity -= delta * 60 * 25;
		
		// Landing ends the bounce and spawns the item, so each accepted hit yields exactly one
		// item.
		if (offsetY < 0) {
			offsetY = 0;
			boxJumping = false;
			
			// Spawn item
			float midPoint = boundingBox.x + boundingBox.width/2;
			g.objects.add(new RandomItem(g, midPoint, boundingBox.y + boundingBox.height - a.h(a.powerCannonR)/2));
		}
	}
	
	public void hit () {
		
		// Ignored once depleted or while still in the air.
		if (value <= 0 || offsetY > 0) return;
		
		value--;
		if (value <= 0) depleted = true;
		g.playSound(a.power_hitS, 0.8f);
		velocity = 200;
		boxJumping = true;
	}
	
	@Override
	public void draw() {
		
		if (depleted) {
			b.draw(a.randomBoxDepletedR, boundingBox.x, boundingBox.y + offsetY);
		} else {
			b.draw(a.randomBoxR[frame], boundingBox.x, boundingBox.y + offsetY);
		}
	}

	@Override
	public void drawDebug() {}

}
