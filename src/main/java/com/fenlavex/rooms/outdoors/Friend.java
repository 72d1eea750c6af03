/*
 * A second pet shown outdoors as the player's friend, with its own skateboard and three balls that
 * it updates each frame. Each update moves the friend either down the slide at the slide's angle
 * or under gravity, and in both cases it lands on Outdoor.GROUND. The owner calls draw,
 * drawSkateboard and drawBalls separately, which leaves the layer order up to it.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.BaseClass;

public class Friend extends BaseClass{
	float velY;
	boolean active, onGround, onSlide, onSkateboard, onTeeter;
	Pet pet;
	Outdoor outdoor;
	Skateboard skateboard;
	Array<Ball> balls = new Array<Ball>();
	
	/**
	 * Starts far off-screen with the player's size, until its owner places it.
	 */
	Rectangle bounds = new Rectangle(-999,-999,0,0);
	
	Friend(Game game, Outdoor outdoor){
		super(game);
		this.outdoor = outdoor;
		pet = new Pet(game, false);
		pet.setIdle();
		pet.resetClothes();
		pet.setSize(0.35999998f);
		pet.mood = 2;
		bounds.width = outdoor.bounds.width;
		bounds.height = outdoor.bounds.height;
		onGround = true;
		skateboard = new Skateboard(game, outdoor, this);
		balls.add(new Ball(game, outdoor, 100, 500, 0, false));
		balls.add(new Ball(game, outdoor, -200, 300, 1, false));
		balls.add(new Ball(game, outdoor, -644, 300, 2, false));
	}

	void update(float delta){
		this.delta = delta;
		// The shadow shows only while the friend is on or below the ground line.
		pet.setShadowActive(bounds.y <= Outdoor.GROUND);
		skateboard.update(delta);
		for(Ball ball : balls)
			ball.update(delta);
		if(onSlide)
			slide();
		else
			moveVertically();
	}
	
	private void slide(){
		// Slides at twice the run speed along slideAngle, tilted 30 degrees on the root bone; the
		// tilt is undone on reaching the ground.
		bounds.x += delta * Outdoor.RUN_SPEED * 2 * MathUtils.cosDeg(outdoor.slideAngle);
		bounds.y += delta * Outdoor.RUN_SPEED * 2 * MathUtils.sinDeg(outdoor.slideAngle);
		pet.spine.setRotation(30, "root");
		if(bounds.y < Outdoor.GROUND){
			bounds.y = Outdoor.GROUND;
			pet.spine.setRotation(0, "root");
			onGround = true;
			onSlide = false;
			velY = 0;
		}
	}

	void moveVertically(){
		// Riding something or standing on the ground turns off gravity entirely.
		if(onGround || onSkateboard || onTeeter)
			return;
		// The check runs before the subtraction, so the fall speed stops growing once it passes
		// -700.
		if(velY > -700)
			velY -= delta * 60 * Outdoor.GRAVITY;
		bounds.y += delta * velY;
		// Lands only while moving down, so a jump that starts at ground level isn't cancelled on
		// its first frame.
		if(bounds.y <= Outdoor.GROUND && velY < 0){
			bounds.y = Outdoor.GROUND;
			velY = 0;
			onGround = true;
		}
	}

	void draw(){
		pet.draw(bounds.x + bounds.width / 2, bounds.y, delta);
	}
	
	void drawSkateboard(){
		skateboard.draw();
	}
	
	void drawBalls(){
		for(Ball ball : balls)
			ball.draw();
	}
}
