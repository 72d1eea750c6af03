/*
 * A pickup at the given point: a bouncy pad, spring, rocket or jukebox, each with its own hit
 * rectangle offset from that point. activate applies the effect on contact, update runs the squash
 * timer and flies the rocket, and draw renders each sprite, stretched through computeSpring for
 * pads and springs. A rocket drives the game through game.rocket until its four-second burn ends.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Item {
	protected final static int BOUNCY = 0, SPRING = 1, ROCKET = 2, JUKEBOX = 3;
	protected final static int NORMAL = 99;
	Jump game;
	SpriteBatch batch;
	private int type;
	boolean active;
	Rectangle bounds = new Rectangle();
	Random gen = new Random();
	private float timer, rocketAcc, rocketRot, rocketTimer;
	boolean timerActive, rocketActive;
	private float delta;
	private int bouncyId;
	ParticleEffect flame;
	Item(Jump game,float x, float y, int treeType) {
		this.game = game;
		batch = game.b;
		active = true;
		bouncyId = gen.nextInt(3);
		if(treeType == ROCKET) type = ROCKET;
		else {
			// Other items are BOUNCY or SPRING with equal odds; a 10% roll makes a JUKEBOX
			// instead, only while game.jukeboxCD is below zero, and it then sets that cooldown to
			// 30.
			type = gen.nextInt(2);
			if(gen.nextFloat()<0.1f&&game.jukeboxCD<0) {
				type = JUKEBOX;
				game.jukeboxCD = 30;
			}
		}
			
		
		switch(type) {
		case 0:
			bounds.set(x+15, y+20, 42,20);
			break;
		case 1:
			bounds.set(x+16,y+20,46,20);
			break;
		case ROCKET:
			flame = new ParticleEffect();
			flame.load(Gdx.files.internal("games/jump/data/rocketFlame"),Gdx.files.internal("games/jump/data"));
			bounds.set(x+21,y+45,40,80);
			break;
		case JUKEBOX:
			bounds.set(x+22,y+20, 36, 40);
			break;
		}
	}
	
	void activate() {
		// Pads and springs fire only while game.vSpeed is zero or less; on an early return the
		// item stays active for a later contact. Rockets and jukeboxes fire at any speed.
		if(type!=ROCKET&&game.vSpeed>0&&type!=JUKEBOX) return;
		active = false;
		
		switch(type) {
		case JUKEBOX:
			game.newSong();
			break;
		case SPRING:
			timerActive = true;
			game.spring_jumpS.play();
			game.jump(1500);
			break;
		case ROCKET:
			game.rocketS.play(0.7f);
			rocketActive = true;
			rocketTimer = 4;		
			game.activateRocket(this);
			break;
		case BOUNCY:
			timerActive = true;
			game.jump(1500);
			game.jelly_jumpS.play();
			break;
		}
	}
	
	public void update(float delta) {
		this.delta = delta;
		if(timerActive) {
			timer+=delta;
			// Held at 1 so computeSpring returns its exact end value.
			if(timer>1) timer =1;
		}
		if(type == ROCKET&&rocketActive) {
			rocketTimer-=delta;
			// While burning, rocketAcc climbs by 2500 a second up to about 1100; when the four
			// seconds are over, the rocket releases game.rocket once and rocketAcc then falls by
			// 1250 a second to about -600.
			if(rocketTimer<=0) {
				if(game.rocket==this) {
					game.deactivateRocket();
					game.rocket_finishS.play();
				}
				if(rocketAcc>-600) rocketAcc-=1250*delta;
			}
			else if (rocketAcc<1100) rocketAcc+=2500*delta;
			// Once released, it drifts right 100 units a second and turns by -60 degrees a second.
			if(game.rocket!=this) {
				bounds.x+=100*delta;
				rocketRot-=60*delta;
			}
			bounds.y+=rocketAcc*delta*0.8f;
		}
	}
	public void draw() {
		switch(type) {
		case BOUNCY:
			// At timer 0 the pad is drawn at 60% height; once the timer runs it bounces up to full
			// height.
			batch.draw(game.bouncyR[bouncyId], bounds.x, bounds.y-3, game.a.w(game.bouncyR[bouncyId]), game.a.h(game.bouncyR[bouncyId])*(computeSpring(timer)*0.4f+0.6f));
			break;
		case SPRING:
			batch.draw(game.springR, bounds.x, bounds.y, game.a.w(game.springR), game.a.h(game.springR)*(computeSpring(timer)*0.6f+0.4f));
			batch.draw(game.springTopR, bounds.x-4, bounds.y+10+game.a.h(game.springR)*0.6f*computeSpring(timer));
			break;
		case ROCKET:
			// The flame shows only while game.rocket is this item.
			if(game.rocket==this) {
				flame.setPosition(bounds.x+28, bounds.y+10);
				flame.draw(batch, delta);
			}
			batch.draw(game.rocketR, bounds.x-20, bounds.y-28, game.a.w(game.rocketR),game.a.h(game.rocketR), game.a.w(game.rocketR),game.a.h(game.rocketR), 1, 1, rocketRot);
			break;
		case JUKEBOX:
			batch.draw(game.jukeboxR, bounds.x, bounds.y);
			break;	
		}
	}

	/**
	 * Elastic ease-out from 0 to 1 with period p 0.3; s equals p/4 since asin(1) is pi/2. For n
	 * 0.5: 2^-5 times sin(0.425*2pi/0.3), that is 0.03125 times 0.5, plus 1 gives about 1.016, so
	 * it overshoots 1 a little before it settles.
	 */
	final float computeSpring (float n) {
		if (n == 0)
			return 0;
		if (n == 1)
			return 1;
		final float s;
		float p = 0.3f;
		s = p / (2 * (float)Math.PI) * (float)Math.asin(1);

		return (float)Math.pow(2, -10 * n) * (float) Math.sin((n - s) * (2 * (float)Math.PI) / p) + 1;
	}
}
