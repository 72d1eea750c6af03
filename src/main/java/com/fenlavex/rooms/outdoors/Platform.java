/*
 * A ledge in the outdoor room that the player can land on and walk off. Each update checks the
 * player's bounds, which Outdoor owns. Falling onto the ledge from above sets Outdoor's onPlatform
 * and currentPlatform to this ledge and snaps the feet to its top. Moving past either side edge
 * clears them again so the player falls. draw centres the theme's texture and aligns its top with
 * the ledge's top.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Platform extends BaseClass{
	static final float WIDTH = 110, HEIGHT = 18;
	Rectangle bounds = new Rectangle();
	Outdoor outdoor;
	
	public Platform(Game game, Outdoor outdoor, float x, float y){
		super(game);
		this.outdoor = outdoor;
		bounds.set(x, y, WIDTH, HEIGHT);
	}
	
	void update(float delta){
		this.delta = delta;
		Rectangle playerBounds = outdoor.bounds;
		float top = bounds.y + bounds.height;
		
		//Falling onto the platform from above
		if(!outdoor.onPlatform && outdoor.velY < 0 && Intersector.overlaps(playerBounds, bounds) && playerBounds.y > bounds.y){
			outdoor.onPlatform = true;
			outdoor.currentPlatform = this;
			outdoor.velY = 0;
			// Landing restores the jumps and allows the skateboard, as standing on the ground
			// would.
			outdoor.timesJumped = 0;
			outdoor.skateboardAllowed = true;
			playerBounds.y = top;
		}
		
		//Walking off its edge
		if(outdoor.currentPlatform == this && (playerBounds.x + playerBounds.width < bounds.x || playerBounds.x > bounds.x + bounds.width)){
			outdoor.onPlatform = false;
			outdoor.currentPlatform = null;
			outdoor.velY = 0;
		}
	}
	
	void draw(){
		TextureRegion texture = outdoor.platformR[outdoor.theme];
		b.draw(texture, bounds.x + bounds.width/2 - a.w(texture)/2, bounds.y + bounds.height - a.h(texture));
	}
	
	void debug(ShapeRenderer shape){
		shape.rect(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
