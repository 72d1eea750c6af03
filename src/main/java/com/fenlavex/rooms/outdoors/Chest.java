/*
 * Places a chest at one of seven fixed spots and opens it when its centre lies inside the player's
 * bounds, adding 10 coins and a burst of coin sprites. The opened chest stays shown for three
 * seconds, fades over the fourth, then moves to a different spot closed. Its CoinManager updates
 * and draws the burst.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.CoinManager;

public class Chest extends BaseClass{
	float alpha;
	/**
	 * Parallel arrays: index i pairs spawnX[i] with spawnY[i]; index 0 is the first spot.
	 */
	float[]spawnX = {121,-1814,-184,1163,1220,-723,-1820};
	float[]spawnY = {745,172,179,172,614,683,505};
	boolean opened;
	int spawnLocation;
	Rectangle bounds = new Rectangle();
	Rectangle playerBounds;
	Outdoor outdoor;
	CoinManager coinManager;
	
	public Chest(Game game, Outdoor outdoor){
		super(game);
		spawnLocation = 0;
		this.outdoor = outdoor;
		playerBounds = outdoor.bounds;
		coinManager = new CoinManager(game);
		bounds.set(spawnX[spawnLocation], spawnY[spawnLocation], 61, 47);
	}
	
	void relocate(){
		int newLocation = MathUtils.random(spawnX.length-1);
		// Redraws until it picks a spot other than the current one, so the arrays need at least
		// two entries.
		while(newLocation == spawnLocation){
			newLocation = MathUtils.random(spawnX.length-1);
		}

		spawnLocation = newLocation;
		bounds.setPosition(spawnX[spawnLocation], spawnY[spawnLocation]);
		opened = false;
	}
	
	void update(float delta){
		this.delta = delta;
		
		// Updated every frame so burst coins keep moving while the chest fades.
		coinManager.update(delta);
		
		if(!opened && playerBounds.contains(bounds.x + bounds.width/2, bounds.y + bounds.height/2)){
			g.addCoins(10);
			g.playSound(outdoor.pickUpChestS);
			coinManager.addCoins(10, bounds.x + bounds.width/2, bounds.y + bounds.height/2);
			opened = true;
			// Starting at 4 while draw clamps to 0–1 keeps the chest fully visible for 3 s before
			// a 1 s fade.
			alpha = 4;
		}
		if(opened){
			alpha -= delta;
			if(alpha <= 0)
				relocate();
		}
	}
	
	void draw(){
		if(!opened){
			b.draw(outdoor.chestClosedR, bounds.x + bounds.width/2 - a.w(outdoor.chestClosedR)/2, bounds.y);
		} else {
			b.setColor(1,1,1,MathUtils.clamp(alpha, 0, 1));
			b.draw(outdoor.chestOpenBackR, bounds.x + bounds.width/2 - a.w(outdoor.chestOpenBackR)/2, bounds.y + 25);
			// Coins are drawn between the back and front sprites so they appear inside the chest.
			coinManager.draw();
			b.draw(outdoor.chestOpenFrontR, bounds.x + bounds.width/2 - a.w(outdoor.chestOpenFrontR)/2, bounds.y);
			b.setColor(Color.WHITE);
		}
	}
	
	void debug(ShapeRenderer shape){
		shape.rect(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
