/*
 * Drifts a cloud rightward at 10*speedMult units per second at a random height and alpha. Past x
 * 1892, the right edge plus HALF_WIDTH, it restarts just left of -2000 with new height and alpha.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Cloud extends BaseClass{
	static final float HALF_WIDTH = 100;
	Vector2 pos = new Vector2();
	Outdoor outdoor;
	float speedMult, alpha;
	int type;
	
	public Cloud(Game game, Outdoor outdoor){
		super(game);
		this.outdoor = outdoor;
		speedMult = MathUtils.random(0.6f, 1.4f);
		
		newCourse(true);
	}
	
	void newCourse(boolean firstTime){
		pos.y = MathUtils.random(700, 920);
		alpha = MathUtils.random(0.3f, 0.6f);
		// Only the first course starts anywhere in the span, so clouds begin spread out.
		if(firstTime)pos.x = MathUtils.random(-2000, 1792);
		else pos.x = -2000 - HALF_WIDTH;
	}
	
	void update(float delta){
		this.delta = delta;
		
		pos.x += delta*10 *speedMult;
		
		if(pos.x > 1892)
			newCourse(false);
	}
	
	void draw(){
		m.drawTexture(outdoor.cloudR[type], pos.x, pos.y, 1, 0);
	}
}
