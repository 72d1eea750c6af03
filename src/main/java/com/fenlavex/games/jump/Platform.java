/*
 * Builds one platform of the jump game and rolls, from the game's difficulty, whether it is
 * broken, weak, spiked or moving. Item and rocket platforms add an Item, and some main platforms
 * add a Coin, to the game's arrays as they are built. Each update either bounces a moving platform
 * between the edges of the 480-wide screen or, after startFalling, drops it and fades it out. draw
 * picks the texture from these flags.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Platform {
	protected final static int EXTRA = -1, MAIN = 0, ITEM = 1, ROCKET = 2;
	protected final static float WIDTH = 90, HEIGHT = 21;
	Jump game;
	SpriteBatch batch;
	int type;
	Rectangle collBounds = new Rectangle();
	boolean spikes, broken, weak, moving, falling, moveRight;
	float alpha = 1;
	private float speed, fallSpeed;
	Random gen = new Random();
	Platform(Jump game, float x, float y, int type) {
		this.game = game;
		this.type = type;
		batch = game.b;
		
		//Extra platforms get more dangerous as the difficulty rises
		if(type == EXTRA && game.difficulty > 0) {
			float chance = gen.nextFloat();
			// A single roll is split into thirds of danger: at difficulty 2, danger is 0.3, so a
			// roll below 0.1 gives broken, below 0.2 weak and below 0.3 spikes. From difficulty 4
			// on, danger stays at 0.6.
			float danger = Math.min(0.15f*game.difficulty, 0.6f);
			if(chance<danger/3) broken = true;
			else if(chance<danger*2/3) weak = true;
			else if(chance<danger) spikes = true;
		}
		if(type == MAIN && game.difficulty > 0 && gen.nextFloat()<0.1f*game.difficulty) weak = true;
		// Broken platforms never move; the chance rises by 0.1 per difficulty level, and the speed
		// of 60 + 20 per level stops at 200 from level 7.
		if((type == MAIN || type == EXTRA) && game.difficulty > 0 && !broken && gen.nextFloat()<0.1f*game.difficulty) {
			moving = true;
			moveRight = gen.nextBoolean();
			speed = Math.min(60+20*game.difficulty, 200);
		}
		
		collBounds.set(x, y, WIDTH, HEIGHT);
		
		switch(type) {
		case ITEM:
		case ROCKET:
			game.itemArray.add(new Item(game, x, y, type));
			break;
		case MAIN:
			// Only resting main platforms get a coin, half the time, 60 above the platform's top
			// centre; the last argument is true one time in ten.
			if(!moving && gen.nextFloat()<0.5f) game.coinArray.add(new Coin(game, x+collBounds.width/2, y+HEIGHT+60, gen.nextFloat()<0.1f));
			break;
		}
	}
	
	void startFalling() {
		falling = true;
	}
	
	public void update(float delta) {
		if(falling) {
			// A falling platform accelerates at 1250 per second squared and fades out in half a
			// second; the early return stops any sideways motion.
			fallSpeed+=1250*delta;
			collBounds.y-=fallSpeed*delta;
			alpha-=delta*2;
			if(alpha<0) alpha = 0;
			return;
		}
		if(moving) {
			collBounds.x+=(moveRight?speed:-speed)*delta;
			// Clamping at the edge before turning keeps the whole 90-wide platform inside the
			// screen.
			if(collBounds.x>480-collBounds.width) {
				collBounds.x = 480-collBounds.width;
				moveRight = false;
			} else if(collBounds.x<0) {
				collBounds.x = 0;
				moveRight = true;
			}
		}
	}
	
	public void draw() {
		batch.setColor(1, 1, 1, alpha);
		if(spikes) batch.draw(game.platformSpikesR, collBounds.x, collBounds.y+HEIGHT);
		// Capped at 2, so any bkLow above 2 reuses the third look.
		int look = Math.min(game.bkLow, 2);
		batch.draw(broken ? game.platformBrokenR[look] : weak ? game.platformWeakR[look] : game.platformR[look], collBounds.x, collBounds.y);
		batch.setColor(1, 1, 1, 1);
	}
}
