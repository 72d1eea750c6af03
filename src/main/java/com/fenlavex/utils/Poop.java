/*
 * Models one collectible pile at one of three fixed spots, chosen by index 0 to 2. update animates
 * a wobble and two circling flies. A tap inside the 40-unit circle pays one coin and starts a
 * shrink, which draw uses for the pile size and the flies' opacity.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Game;

public class Poop extends BaseClass {
	
	final float posX[] = new float[]{
			57, 172, 421
	};
	final float posY[] = new float[]{
			305, 156, 250
	};
	float deg;
	float mult;
	float width, height;
	Circle bounds;
	public boolean inFront;
	float bugDeg;
	int bugFrame;
	float bugFrameT;
	boolean scaleDown;
	public float scale = 1;
	public int index;

	public Poop(Game game, int i) {
		super(game);
		bounds = new Circle();
		index = i;
		bounds.set(posX[i], posY[i], 40);
		width = a.w(a.poopR);
		height = a.h(a.poopR);
		mult = MathUtils.random(.5f, 1.3f);
		bugDeg = MathUtils.random(360);
		// Only spot 1, at y 156, is at or below 190, so it is the only pile marked in front.
		inFront = posY[i] <= 190 ? true : false;
	}
	
	public void update() {
		
		bugDeg += m.delta * 120;
		
		deg += g.delta * 100 * mult;
		
		bugFrameT += g.delta;
		if ( bugFrameT > .2f ) {
			bugFrameT = 0;
			// bugFrame alternates between 0 and 1 every 0.2 seconds.
			if ( ++bugFrame > 1 ) {
				bugFrame = 0;
			}
		}
		
		// scaleDown makes the reward fire once per pile. Spot 2 cannot be collected while
		// g.menu.open() is true.
		if ( m.justTouched && bounds.contains(m.x, m.y) && 
				!scaleDown && 
				(index < 2 || !g.menu.open()) ) {
			scaleDown = true;
			g.addCoins(1);
			g.playSound(a.coinS);
			g.coinArray.add(new Coin(g, bounds.x, bounds.y));
		}
		
		if ( scaleDown ) {
			// Shrinks by 3 per second, so it falls from 1 to 0 in about a third of a second.
			scale -= m.delta * 3;
			if ( scale < 0 ) {
				scale = 0;
			}
		}
		
	}
	
	public void draw( float xOff ) {
		
		// The origin is at the bottom centre, so the pile squashes from its base, with x and y
		// wobbling in opposite phase.
		b.draw(
				a.poopR,
				bounds.x - width / 2 + xOff, 
				bounds.y - height / 2,
				width / 2, 0,
				width, 
				height,
				scale * (1f + MathUtils.sinDeg(-deg) * .02f), 
				scale * (1f + MathUtils.sinDeg(deg) * .05f),
				0);
				
		b.setColor(1, 1, 1, scale);
		
		b.draw(
				a.flyR[bugFrame],
				bounds.x - 10 + MathUtils.cosDeg(bugDeg) * 15 + xOff, 
				bounds.y + 5 + MathUtils.sinDeg(bugDeg) * 10
				);
		
		b.draw(
				a.flyR[bugFrame],
				bounds.x - 5 + MathUtils.cosDeg(bugDeg * -.4f) * 15 + xOff, 
				bounds.y + 10 + MathUtils.sinDeg(bugDeg * -.6f) * 10
				);
		
		b.setColor(Color.WHITE);
	}

}
