/*
 * A small horizontal patrol enemy built from a map rectangle, animated by a Spine walk loop whose
 * rate scales with its speed. update lets the superclass run first, then calls updateVelocity and
 * moveHorizontal unless flying. hit does nothing, so it is defeated only through destroyed, which
 * scores 50 and plays a sound. updateDeathAnimation is a gravity fall that deactivates it below y
 * -200.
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

public class Tenta extends HorizontalEnemy {
	
	float WIDTH = 30;
	float HEIGHT = 30;
	
	private Skeleton skel;
	private AnimationState state;
	
	String type;
	
	public Tenta(Platformer platformer, MapObject tenta) {
		super(platformer, tenta);
		
		Rectangle rect = ((RectangleMapObject)tenta).getRectangle();
		
		startPoint = rect.x;
		// Subtracting WIDTH keeps the 30-wide box inside the rectangle at the far end.
		endPoint = rect.x + rect.width - WIDTH;
		
		boundingBox.set(rect.x, rect.y, WIDTH, HEIGHT);
		
		// The speed is the map value plus 0..5 random plus 2 per level, capped at 220. For
		// example, 100 at level 5 gives 110..115.
		speed = Float.parseFloat(tenta.getProperties().get("speed", String.class)) + MathUtils.random(5f) + platformer.level * 2;
		if(speed > 220) speed = 220;
		
		skel = new Skeleton(a.tentaData);

		//Determine the skin
		if(platformer.levelType == 0){
			skel.setSkin("0");
		}else if(platformer.levelType == 1){
			skel.setSkin("1");
		}else if(platformer.levelType == 2){
			skel.setSkin("2");
		}else if(platformer.levelType == 3){
			skel.setSkin("3");
		}
		
		skel.setSlotsToSetupPose();

		skel.setX(boundingBox.x + boundingBox.width / 2);	//Set to center of bounding box
		skel.setY(boundingBox.y - boundingBox.height / 2);
		
		AnimationStateData data = new AnimationStateData(a.tentaData);
		state = new AnimationState(data);
		state.setAnimation(0, "walk", true);				//Loop running
		
		solid = true;
	}
	
	@Override
	public void update(float delta){
		super.update(delta);
		
		// At speed 100 the animation plays at normal rate, and at 50 at half rate. It advances
		// even while flying, because the return comes after this line.
		state.update(delta * Math.abs(speed) * .01f);
		
		// While flying, horizontal movement is skipped entirely.
		if(flying) return;
		
		updateVelocity();
		moveHorizontal();
		
	}
	
	@Override
	public void destroyed(float hitBy, float friction){
		super.destroyed(hitBy, friction);
		
		//Add score - 50
		g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height / 2, 50);
		
		//Play sound
		g.playSound(a.deathS, 1);
		
	}
	
	@Override
	public void updateDeathAnimation(){
		//Falls off screen :D
		velocityY -= delta * 60 * 15;
		// Velocity drops by about 15 per frame at 60 fps, and the box falls by velocity times
		// delta.
		boundingBox.y += velocityY * delta;
		
		//Falling of the bottom of the screen - remove
		if(boundingBox.y < -200) active = false;
	}
	
	@Override
	public void hit(){
		
	}
	
	@Override
	public void draw(){
		//Set position
		skel.setY(boundingBox.y - boundingBox.height / 2 - 2);
		// The skeleton origin is centred horizontally and placed half a box height, plus 2, below
		// the box bottom.
		skel.setX(boundingBox.x + boundingBox.width / 2);			//Set to center of bounding box
		
		// Rotation is copied to the root bone only when positive.
		if(rotation > 0) skel.findBone("root").setRotation(rotation);
		
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}
	
	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

}
