/*
 * A collectible treasure placed from a map rectangle and animated by a Spine skeleton with a
 * looping "idle". Each update advances the animation and checks overlap with the player. The first
 * overlap awards 500 points, plays a sound and switches to the one-shot "take" animation, and
 * collected stops later overlaps from scoring again. The skeleton's x is set once in the
 * constructor, while draw refreshes its y from the box.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Treasure extends DynamicObject {
	
	int outfit;
	Rectangle boundingBox = new Rectangle();
	
	/**
	 * Set by the first player overlap and never cleared.
	 */
	public boolean collected;
	
	float WIDTH = 60;
	float HEIGHT = 60;
	
	Skeleton skel;
	AnimationState state;
	
	public Treasure(Platformer platformer, MapObject obj) {
		super(platformer);
		
		Rectangle rect = ((RectangleMapObject)obj).getRectangle();
		skel = new Skeleton(a.treasureData);
		
		AnimationStateData data = new AnimationStateData(a.treasureData);
		state = new AnimationState(data);
		state.setAnimation(0, "idle", true);
		
		//Set skeleton positions
		skel.setX(rect.x + platformer.mapLayer.getTileWidth()/2);	//Set to center of bounding box
		// The 60×60 box is centred on the tile horizontally. Its top sits at rect.y + tileHeight −
		// 5, so with 32-unit tiles its bottom is at rect.y − 33.
		skel.setY(rect.y);
		
		//Set bounding box
		boundingBox.set(rect.x + platformer.mapLayer.getTileWidth()/2 - WIDTH/2, rect.y - (HEIGHT - platformer.mapLayer.getTileHeight()) - 5, WIDTH, HEIGHT);

	}

	@Override
	public void update(float delta) {
		state.update(delta);

		checkPlayerCollision();
	}
	
	public void checkPlayerCollision(){
		if(Intersector.overlaps(boundingBox, g.player.boundingBox) && !collected){
			//Add to score
			g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height, 500);
			
			collected = true;
			
			state.setAnimation(0, "take", false);
			
			//Play sound
			g.playSound(a.treasureS, 1);

		}
	}
	
	@Override
	public void draw(){
		// The skeleton is drawn 22 units above the box bottom.
		skel.setY(boundingBox.y + 22);
		
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
}
