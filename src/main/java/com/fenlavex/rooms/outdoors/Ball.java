/*
 * Simulates one basketball per frame: gravity, bounces off the floor and side walls, deflection
 * off the two rim rectangles, a score check against the net-bottom rectangle, and a push whenever
 * the player's bounds overlap it. Only the player's ball scores, shakes the hoop and pushes off
 * the player; the other, the friend ball, is placed and launched through friendKicked and fades
 * out once it has lain still. Every collision shape and the player's motion deltas are read from
 * the shared Outdoor instance.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Coin;

public class Ball extends BaseClass{
	float velX, velY, rot, rotSpd;
	float bouncedLeftT, bouncedRightT, playSoundCD;
	float ballShotT;
	boolean ballShot, ableToScore, scored;
	float alphaMult;
	float inactiveT;
	Circle ballBounds = new Circle();
	boolean playerBall;
	Outdoor outdoor;
	Rectangle playerBounds;
	int index;
	
	Ball(Game game, Outdoor outdoor, float x, float y, int index, boolean playerBall){
		super(game);
		this.playerBall = playerBall;
		this.outdoor = outdoor;
		this.index = index;
		// Radius 21; x and y are the circle's centre, and every wall and floor clamp below offsets
		// by this radius.
		ballBounds.set(x, y, 21);
		playerBounds = outdoor.bounds;
	}
	
	void update(float delta){
		this.delta = delta;
		rot += rotSpd*delta*10;
		
		ballBounds.x += velX*delta;
		ballBounds.y += velY*delta;
		// Gravity works out to 1500 units per second squared.
		velY -= 60*delta*25;
		
		float bounceBuffer = 0.8f;
		
		// Walls sit at x 1792 and -2000; the centre is clamped so the edge just touches, and velX
		// flips at 80%, so 500 becomes -400.
		if(ballBounds.x > 1792 - ballBounds.radius){
			velX *= -bounceBuffer;
			rotSpd *= -0.5f;
			ballBounds.x = 1792 - ballBounds.radius;
		}
		if(ballBounds.x < -2000 + ballBounds.radius){
			velX *= -bounceBuffer;
			rotSpd *= -0.5f;
			ballBounds.x = -2000 + ballBounds.radius;
		}
		// Floor is y 170; touching it rearms scoring. A fast fall rebounds at 70% (-600 becomes
		// 420), a slow one at 50% (-300 becomes 150).
		if(ballBounds.y < 170 + ballBounds.radius){
			ableToScore = true;
			velY *= (velY < -400 ? -0.7f : -0.5f);
			velX *= bounceBuffer - 0.1f;
			ballBounds.y = 170 + ballBounds.radius; 
			rotSpd = -velX*0.2f;
			
			// Tested after the flip, so small rebounds under 80 are zeroed and the ball settles
			// instead of jittering.
			if(velY < 80){
				velY = 0;
			}
			if(Math.abs(velX) < 5){
				velX = 0;
			}
		}
		
		bouncedLeftT -= delta;
		// The 0.15 s cooldown stops one rim contact from deflecting the ball again on each frame
		// it still overlaps.
		if(Intersector.overlaps(ballBounds, outdoor.basketGoalLeft) && bouncedLeftT < 0){
			bouncedLeftT = 0.15f;
			if(playerBall) {
				outdoor.hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1f);
			}

			// A slow, falling ball gets 120 more speed so it cannot rest on the rim; a velX of
			// exactly 0 gets -120.
			if(Math.abs(velX) < 120 && velY < 0){
				velX += (velX > 0 ? 120 : -120);
			}
			// Moving right: if the centre is past the rim's x it keeps going at 30%, otherwise it
			// reverses at 60% (200 becomes -120).
			if(velX > 0)velX *= (ballBounds.x > outdoor.basketGoalLeft.x ? 0.3f : -0.6f);
			else velX *= (ballBounds.x > outdoor.basketGoalLeft.x ? -0.3f : 0.6f);
			
			velY *= -0.3f;
		}
		
		if(!playerBall)
			updateFriend();
		
		// Mirror of the left rim, with its own cooldown.
		bouncedRightT -= delta;
		if(Intersector.overlaps(ballBounds, outdoor.basketGoalRight) && bouncedRightT < 0){
			bouncedRightT = 0.15f;
			if(playerBall) {
				outdoor.hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1f);
			}
			if(Math.abs(velX) < 120 && velY < 0){
				velX += (velX > 0 ? 120 : -120);
			}
			if(velX < 0)velX *= (ballBounds.x > outdoor.basketGoalRight.x ? -0.6f : 0.3f);
			else velX *= (ballBounds.x > outdoor.basketGoalRight.x ? 0.6f : -0.3f);
			velY *= -0.3f;
		}
		
		// Scores only for the player ball, only while low in the net (y under 389), and at most
		// once until rearmed.
		if(Intersector.overlaps(ballBounds, outdoor.basketGoalBottom) && playerBall)
			if(!scored){
				if(ballBounds.y < 389){
				scored = true;
				ableToScore = false;
				outdoor.hoopShaker.shake(1.5f, 1);
				g.playSound(a.coinS);
				g.playSound(a.basketball_netS, 1f);
				g.addCoins(2);
				for(int i = 0; i < 2; i++)
					g.coinArray.add(new Coin(g, ballBounds.x, ballBounds.y));
				}
			} 
		
		// scored clears only after the ball climbs above 410 with ableToScore set by a floor
		// bounce or a push, so lingering in the net cannot score twice.
		if(ballBounds.y > 410 && ableToScore){
			scored = false;
		}
		
		boolean overlappingPlayer = Intersector.overlaps(ballBounds, playerBounds);
		if(playerBall && overlappingPlayer)
			if(!ballShot){
				boolean aboveBall = ballBounds.y > playerBounds.y + playerBounds.height/2;
				boolean leftBall = ballBounds.x < playerBounds.x + playerBounds.width/2;
				// Horizontal strength scales with the offset from the player's centre as a
				// fraction of width: 50 off on a 100-wide player gives half of 300–350, then times
				// max(0.3, absDeltaX/4.4).
				float velXBase = Math.abs((ballBounds.x - (playerBounds.x + playerBounds.width/2)));
				float velXMult = 300 + MathUtils.random(50);
				velXBase/=playerBounds.width;
				velXMult *= velXBase;
				
				velXMult *= Math.max(0.3f, (outdoor.absDeltaX)/4.4f);
				
				float velYMult = 550 + MathUtils.random(100);
				// Vertical strength is 550–650 times absDeltaY/5.4, with a floor of 0.8 while the
				// player moves sideways, else 0.4.
				if(outdoor.absDeltaX > 0){
					velYMult *= Math.max(0.8f, outdoor.absDeltaY/5.4f);
				} else {
					velYMult *= Math.max(0.4f, outdoor.absDeltaY/5.4f);
				}
				
				// Near either wall, fixed weaker values replace the computed ones.
				if((leftBall && playerBounds.x < -1900) || (!leftBall && playerBounds.x + playerBounds.width > 1692)){
					velXMult = 200 + MathUtils.random(50);
					velYMult = 500 + MathUtils.random(100);
				}
				ableToScore = true;
				if(aboveBall){
					velX = (leftBall ? -velXMult : velXMult);
					velY = velYMult;
				} else{
					velX = (leftBall ? -velXMult : velXMult);
					velY = velYMult * 0.7f;
				}
				if(playSoundCD < 0){
					g.playSound(a.basketS[MathUtils.random(2)], 1f);
					playSoundCD = 0.3f;
				}
				rotSpd = -velX*0.2f;
				// ballShot blocks a new push each frame while overlap lasts; it clears when
				// overlap ends, or after 0.5 s if playerDeltaX is positive.
				ballShotT = 0;
				ballShot = true;
			}
		if(ballShot){	 
			ballShotT += delta;
			if(!overlappingPlayer || (ballShotT > 0.5f && outdoor.playerDeltaX > 0)){
				ballShot = false;
			}
		}
		
		playSoundCD -= delta;
	}
	
	private void updateFriend(){
		// Stillness time accumulates only while both velocities are exactly zero and resets only
		// in friendKicked; alphaMult rises 2 per second until 2.5 s of stillness, then falls at
		// that rate, clamped to 0–1.
		if(velX == 0 && velY == 0){
			inactiveT += delta;
		}
		
		alphaMult += (inactiveT >= 2.5f ? -delta : delta)*2;
		alphaMult = MathUtils.clamp(alphaMult, 0, 1);
	}
	
	/**
	 * Teleports the friend ball to x, y with the given velocity, restarting its fade-in.
	 */
	void friendKicked(float x, float y, float kickedVelX, float kickedVelY, boolean playSound){
		velX = kickedVelX;
		velY = kickedVelY;
		inactiveT = 0;
		
		ballBounds.x = x;
		ballBounds.y = y;
		rotSpd = -velX * 0.2f;
		
		if(playSound)
			g.playSound(a.basketS[MathUtils.random(2)], 0.5f);
	}

	void draw(){
		// The friend ball's colour alpha is alphaMult*0.5, so it never exceeds half opacity.
		if(!playerBall)b.setColor(1,1,1,alphaMult*0.5f);
		m.drawTexture(outdoor.ballR[outdoor.theme], ballBounds.x, ballBounds.y, 1, rot);
		b.setColor(Color.WHITE);
	}
	
	void debug(ShapeRenderer shape){
		shape.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
	}
}
