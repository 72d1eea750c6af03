/*
 * An enemy that rises out of its spawn point, stays up for a while, then sinks back and waits,
 * repeating. cooldownT counts down the current wait. Once it goes below zero, move steps the box
 * by actualSpeed toward endPoint or startPoint. On reaching one, move clamps there, flips moveUp,
 * and reloads cooldownT with timeUp at the top or cooldown at the bottom. update recomputes
 * actualSpeed and checks the player each frame unless flying.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.VerticalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * Shoots up and down.
 */
public class Worm extends VerticalEnemy {
	
	float WIDTH = 40;
	float HEIGHT = 120;
	
	Skeleton skel;
	AnimationState state;
	
	int level;
	
	float cooldown;
	float timeUp;
	
	float cooldownT;
	
	float flipT;
	
	public Worm(Platformer platformer, MapObject worm) {
		super(platformer, worm);
		
		Rectangle rect = ((RectangleMapObject)worm).getRectangle();
		
		//Make skeleton
		skel = new Skeleton(a.wormData);
		
		//Determine the skin of the worm
		if(platformer.levelType == 0){
			skel.setSkin("0");
		}else if(platformer.levelType == 1){
			skel.setSkin("2");
		}else if(platformer.levelType == 2){
			skel.setSkin("3");
		}else if(platformer.levelType == 3){
			skel.setSkin("1");
		}
		
		skel.setSlotsToSetupPose();
		
		AnimationStateData data = new AnimationStateData(a.wormData);
		state = new AnimationState(data);
		state.setAnimation(0, "0", true);		//Loop running
		
		//Set skeleton positions
		skel.setX(rect.x + platformer.mapLayer.getTileWidth()/2);	//Set to center of bounding box
		// The box is 40×120 and centred on the tile. Its top is 5 below the tile top, so it starts
		// mostly below the surface.
		skel.setY(rect.y);
		
		//Set bounding box
		boundingBox.set(rect.x + platformer.mapLayer.getTileWidth()/2 - WIDTH/2, rect.y - (HEIGHT - platformer.mapLayer.getTileHeight()) - 5, WIDTH, HEIGHT);
		
		// actualSpeed is ceil(60·delta), which gives 1 unit per frame at 60 fps and never less
		// than 1 for any positive delta.
		speed = 60;
		
		//Set cool down
		cooldown = Float.parseFloat(worm.getProperties().get("cooldown", String.class)) + MathUtils.random(-1f, 1f);
		
		//Set time up
		timeUp = Float.parseFloat(worm.getProperties().get("timeUp", String.class));
		
		// The range runs from the box bottom up by the "travelDst" property. Because moveUp starts
		// true, the first motion after the initial wait is upward.
		startPoint = boundingBox.y;
		endPoint = boundingBox.y + Float.parseFloat(worm.getProperties().get("travelDst", String.class));
		moveUp = true;
		
		// The first rise waits a full cooldown, which is the "cooldown" property with ±1 s jitter.
		cooldownT = cooldown;
		
		drawOrder = -1;
	}
	
	@Override
	public void update(float delta){
		super.update(delta);
		
		if(flying) return;
		
		// The sign follows moveUp, so the same addition in move handles both directions.
		actualSpeed = MathUtils.ceil(speed * delta) * (moveUp ? 1 : -1);
		
		state.update(delta);
		
		move();
		checkPlayerCollision();
	}
	
	@Override
	public void destroyed(float hitBy, float friction){
		super.destroyed(hitBy, friction);
		
		//Add score - 50
		g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height / 2, 50);
		
		//Play sound
		g.playSound(a.worm_deathS, 1);
		
	}
	
	void move(){
		
		// The worm holds still while waiting and starts moving on the frame after cooldownT goes
		// negative.
		if(cooldownT >= 0){
			
			cooldownT -= delta;
			
		}else{
			
			if(moveUp){
				
				//MANUAL BACK AND FORTH MOVEMENT
				boundingBox.y += actualSpeed;
				
				// Clamping to endPoint absorbs the last step's overshoot, so the top position is
				// exact.
				if(boundingBox.y >= endPoint){
					boundingBox.y = endPoint;
					moveUp = false;
					cooldownT = timeUp;
				}
				
			}else{
				
				//MANUAL BACK AND FORTH MOVEMENT
				boundingBox.y += actualSpeed;
				
				//Goes past start point. FLIP
				if(boundingBox.y <= startPoint){
					
					boundingBox.y = startPoint;
					moveUp = true;
					cooldownT = cooldown;
				}
			}
			
		}
		
	}
	
	@Override
	public void draw(){
		
		//Set rotation
		if(rotation > 0){
			skel.findBone("root").setRotation(rotation);
		}
		
		skel.setX(boundingBox.x + WIDTH / 2);;	//Set to center of bounding box
		// The skeleton is placed 10 below the box bottom and centred using WIDTH.
		skel.setY(boundingBox.y - 10);
		
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}
	
	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
}
