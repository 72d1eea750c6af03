/*
 * A pickup that rises out of its spawn point and gives the player one of three power-up codes,
 * chosen at random when it is built. The player gets it on touch, but only while no other power-up
 * is running. update raises offset toward HEIGHT each frame and moves the circular bounds up with
 * it. draw picks the texture that matches item and centres it on the bounds.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class RandomItem extends DynamicObject {
	
	//Speed
	public static final int POWER_SPEED = 0;
	
	//Shield
	public static final int POWER_INVINSIBLE = 1;
	
	//Cannon
	public static final int POWER_CANNON = 2;
	
	/**
	 * Radius-20 circle centred on the spawn point. Its y follows the rise, and it serves as both
	 * the touch area and the draw centre.
	 */
	Circle bounds = new Circle();
	
	float startY;
	
	float offset;
	
	float yAcc;
	
	float miniT;
	
	float HEIGHT;
	float miniAlpha;
	
	/**
	 * Holds one of the POWER_ constants. MathUtils.random(2) is inclusive, so it yields 0, 1 or 2.
	 */
	int item;
	
	protected final static float COIN_CD = .08f;
	
	public RandomItem(Platformer platformer, float x, float y) {
		super(platformer);
		
		drawOrder = -1;
		bounds.set(x, y, 20);
		startY = y;
		
		active = true;
		
		miniAlpha = 1;
		
		//Random item
		item = MathUtils.random(2);

		// Every item type rises by the cannon texture's height.
		HEIGHT = a.h(a.powerCannonR);
	}
	
	float delta;
	
	@Override
	public void update(float delta){
		
		this.delta = delta;
		
		// While the player already has a power-up, the item stays in place until that one ends.
		// Clearing active marks it as used.
		if(Intersector.overlaps(bounds, g.player.boundingBox) && !g.player.powerUpActive()){
			active = false;
			
			g.player.addPowerUp(item);
		}
		
		//Rise out
		if(offset < HEIGHT){
			// At 60 fps, delta * 60 is about 1, so offset climbs roughly one unit per frame. A
			// 40-unit height takes about 40 frames, and the clamp below stops the last step from
			// overshooting.
			offset += delta * 60 * 1;
			
			bounds.y = startY + offset - 2;
			
			if(offset > HEIGHT) offset = HEIGHT;
		}
		
	}
	
	@Override
	public void draw(){
		
		switch(item){
		case POWER_CANNON:
			b.draw(a.powerCannonR, 
				bounds.x - a.w(a.powerCannonR)/2, bounds.y - a.h(a.powerCannonR)/2);

			break;
		case POWER_INVINSIBLE:
			b.draw(a.powerShieldR, 
					bounds.x - a.w(a.powerShieldR)/2, bounds.y - a.h(a.powerShieldR)/2);
			
			break;
			
		case POWER_SPEED:
			b.draw(a.powerSpeedR, 
					bounds.x - a.w(a.powerSpeedR)/2, bounds.y - a.h(a.powerSpeedR)/2);
			break;
		}
		
	}
	
	@Override
	public void drawDebug() {
		debug.circle(bounds.x, bounds.y, bounds.radius);
	}
	
}
