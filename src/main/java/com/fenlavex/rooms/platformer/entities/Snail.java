/*
 * A walking enemy placed from a map rectangle that patrols horizontally between startPoint and
 * endPoint. A Spine skeleton animates it, and playback follows the actual movement speed. The
 * first hit turns it into a still shell worth 50 points. A second hit makes it non-solid and
 * throws it upward for 100 points, after which update runs a fall that deactivates it below y
 * -200. draw re-syncs the skeleton to the bounding box each frame before rendering.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Snail extends HorizontalEnemy {
	
	Skeleton skel;
	AnimationState state;
	
	float WIDTH = 55;
	float HEIGHT = 50;
	
	public Snail(Platformer platformer, MapObject snail) {
		super(platformer, snail);
		
		Rectangle rect = ((RectangleMapObject)snail).getRectangle();
	
		skel = new Skeleton(a.snailData);
		
		//Set skin
		if(platformer.levelType == 1){
			skel.setSkin("1");
		}else if(platformer.levelType == 0){
			skel.setSkin("0");
		}else if(platformer.levelType == 3){
			skel.setSkin("2");
		}else if(platformer.levelType == 2){
			skel.setSkin("3");
		}
		
		skel.findBone("root").setScaleX(.9f);
		skel.findBone("root").setScaleY(.9f);
		
		skel.setSlotsToSetupPose();
		
		AnimationStateData data = new AnimationStateData(a.snailData);
		state = new AnimationState(data);
		state.setAnimation(0, "walking", true);		//Loop running
		
		startPoint = rect.x;
		// Subtracting WIDTH keeps the box's right edge inside the map rectangle. For example, x
		// 100 and width 300 give a patrol range of 100..345.
		endPoint = rect.x + rect.width - WIDTH;
		
		boundingBox.set(rect.x, rect.y, WIDTH, HEIGHT);
		
		// The speed is the map's "speed" property, plus up to ±5 jitter, plus 2 per level, capped
		// at 200. For example, speed 80 at level 10 gives 95..105.
		speed = Float.parseFloat(snail.getProperties().get("speed", String.class)) + MathUtils.random(-5f, 5f) + platformer.level * 2;
		if(speed > 200) speed = 200;
		
		skel.setX(boundingBox.x + boundingBox.width / 2);	//Set to center of bounding box
		skel.setY(boundingBox.y);
		
		solid = true;
	}
	
	@Override
	public void hit() {
		
		g.playSound(a.snailHitS, .8f);
		
		// On the first hit, speed drops to zero and the one-shot "dead" animation plays. The shell
		// flag sends later hits to the else branch.
		if(!shell){
			speed = 0;
			state.setAnimation(0, "dead", false);
			shell = true;
			
			//Add score - 50
			g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height, 50);
		}else{
			// Once no longer solid, the death fall in update takes over, starting with an upward
			// velocity of 100.
			solid = false;
			velocityY = 100;
			
			//Add score - 100
			g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height, 100);
		}
	}
	
	@Override
	public void update(float delta){
		super.update(delta);	//Updates superclass
		
		moveHorizontal();
		
		// The animation advances at 2 × |actualSpeed| times the frame time, so faster walking
		// plays faster. When stopped, as in a shell, it falls back to normal rate so "dead" still
		// plays.
		if(Math.abs(actualSpeed) > 0){
			state.update(delta * Math.abs(actualSpeed) * 2);
		}else{
			state.update(delta);
		}
		
		// This only happens after the second hit, since that is what clears solid.
		if(!solid && !flying){
			updateDeathAnimation();
		}
	}
	
	@Override
	public void updateDeathAnimation(){
		//Falls off screen :D
		velocityY -= delta * 60 * 15;
		// Velocity drops by about 15 per frame at 60 fps, so the launch of 100 peaks after roughly
		// 7 frames and then falls.
		boundingBox.y += velocityY * delta;
		
		//Falling of the bottom of the screen - remove
		if(boundingBox.y < -200) active = false;
	}
	
	@Override
	public void destroyed(float hitBy, float friction){
		super.destroyed(hitBy, friction);
		
		//Add score - 100
		g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height / 2, 100);
		
		//Play sound
		g.playSound(a.snail_deathS, 1);
		
	}
	
	@Override
	public void draw(){
		skel.setX(boundingBox.x + boundingBox.width / 2);	//Set to center of bounding box
		skel.setY(boundingBox.y);
		
		// The skeleton is mirrored horizontally while moveRight is set.
		skel.setScaleX(moveRight ? -1 : 1);
		
		if(rotation != 0) System.out.println(rotation);
		
		// Rotation is copied to the root bone only when it is positive.
		if(rotation > 0){
			skel.findBone("root").setRotation(rotation);
		}
		
		// The pose must be applied and the world transform recomputed before rendering, or the
		// drawn bones lag a frame.
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}
	
	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
}
