/*
 * A map-placed spring that reads a launch force from the map and plays a squash-and-stretch
 * animation when hit. hit sets activated. update then drives timer up to 1 at twice the frame
 * time, clears activated, and lets timer fall back at three times the frame time. draw stretches
 * the coil and lifts the board from timer, eased with an elastic curve only while activated.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Spring extends DynamicObject {
	
	public Rectangle boundingBox = new Rectangle();
	
	public boolean activated;
	
	float timer;
	
	/**
	 * The force that the object will be sprung with
	 */
	public float force;
	
	String type;
	
	float delta;
	
	public Spring(Platformer platformer, MapObject spring) {
		super(platformer);

		Rectangle rect = ((RectangleMapObject)spring).getRectangle();
		// The box is always 70×35, whatever the size of the map rectangle.
		boundingBox.set(rect.x, rect.y, 70, 35);
		
		force = Float.parseFloat(spring.getProperties().get("force", String.class));
	}
	
	@Override
	public void update(float delta){
		this.delta = delta;
		
		updateAnimation();
	}
	
	public void hit(){
		activated = true;
	}
	
	void updateAnimation(){
		
		if(activated){
			timer += delta * 2;
			// The push phase lasts 0.5 s, and the return from 1 takes about 0.33 s.
			if(timer > 1){
				timer = 1;
				activated = false;
			}
			
		}else if(timer > 0){
			timer -= delta * 3;
		}
		
	}
	
	@Override
	public void draw(){
		float t = timer;
		
		t = computeSpring(t);
		
		// Once activated clears, the return phase is drawn linearly from timer.
		if(!activated) t = timer;
		
		// The coil height scales from 40% at t=0 to 100% at t=1. The board sits 12 up plus 60% of
		// the coil height times t, so it rides on the coil's top.
		b.draw(a.springR, 
				boundingBox.x + 6, boundingBox.y, 
				a.w(a.springR), a.h(a.springR) * (.6f*t + .4f));
		
		b.draw(a.springBoardR, 
				boundingBox.x, boundingBox.y + 12 + a.h(a.springR) * .6f * t, 
				a.w(a.springBoardR), a.h(a.springBoardR));
	}
	
	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
	//Elastic ease-out curve
	final float computeSpring(float t) {
		if (t == 0)
			return 0;
		if (t == 1)
			return 1;

		int amplitude = 1;
		float period = 0.3f; 
		// With amplitude 1, asin(1) is π/2, so s = 0.3/4 = 0.075. The result is
		// 2^(-10t)·sin((t−0.075)·2π/0.3)+1, which overshoots 1 and settles there.
		float s = period / (2 * (float)Math.PI) * (float)Math.asin(1 / amplitude);
		return amplitude * (float)Math.pow(2, -10 * t) * (float)Math.sin((t - s) * (2 * (float)Math.PI) / period) + 1;
	}
	
}
