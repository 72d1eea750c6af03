/*
 * Moves a bird sideways across the room span from -2000 to 1792 at a random height, bobbing on a
 * sine wave and cycling four animation frames. When it leaves the span it starts a new course from
 * the edge it travels away from.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Bird extends BaseClass{
	static final float HALF_WIDTH = 40;
	Vector2 pos = new Vector2();
	Outdoor outdoor;
	float deg, speedMult, amplMult, timer;
	int frame;
	boolean movingRight;
	
	public Bird(Game game, Outdoor outdoor){
		super(game);
		this.outdoor = outdoor;
		// Per-bird bob and speed factors persist across courses.
		amplMult = MathUtils.random(0.5f, 1.5f);
		speedMult = MathUtils.random(0.6f, 1.4f);
		
		newCourse(true);
	}
	
	void newCourse(boolean firstTime){
		pos.y = MathUtils.random(333,888);
		movingRight = MathUtils.randomBoolean();
		// Only the first course starts anywhere in the span; later ones start just outside the
		// edge.
		if(firstTime)pos.x = MathUtils.random(-2000, 1792);
		else if(movingRight)pos.x = -2000 - HALF_WIDTH;
		else pos.x = 1792 + HALF_WIDTH;
	}
	
	void update(float delta){
		this.delta = delta;
		
		// Phase advances 160 degrees per second times speedMult; the bob is ±25*amplMult.
		deg += speedMult*delta*160;
		pos.x += delta*100 * speedMult * (movingRight ? 1 : -1);
		
		if((movingRight && pos.x > 1792 + HALF_WIDTH) || (!movingRight && pos.x < -2000 - HALF_WIDTH))
			newCourse(false);
		
		// The timer resets to 0 and drops any overshoot; frames cycle 0 to 3.
		if((timer+=delta) > 0.08f){
			timer = 0;
			frame++;
			if(frame > 3)frame = 0;
		}
	}
	
	void draw(){
		m.drawTexture(outdoor.birdR[outdoor.theme][frame], pos.x, pos.y+MathUtils.sinDeg(deg)*25*amplMult, !movingRight, false, 1, 0);
	}
}
