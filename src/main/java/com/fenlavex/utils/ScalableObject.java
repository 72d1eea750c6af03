/*
 * Draws a region with a looping stretch. update advances an angle at speed degrees per second and
 * derives the x and y scale factors from its cosine and sine.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Game;

public class ScalableObject extends BaseClass {
	
	float posX, posY;
	float speed;
	float deg;
	float scaleX = 1, scaleY = 1;
	float scaleAmpX, scaleAmpY;

	public ScalableObject(Game game, float x, float y) {
		super(game);
		posX = x;
		posY = y;
		speed = 100f;
		// By default only the height pulses, between 0.95 and 1.05, one cycle every 3.6 seconds.
		scaleAmpY = .05f;
		scaleAmpX = 0f;
	}
	
	public void setExtras(float _speed, float xScaleAmp, float yScaleAmp) {
		scaleAmpX = xScaleAmp;
		scaleAmpY = yScaleAmp;
		speed = _speed;
	}
	
	public void setX(float x) {
		posX = x;
	}
	
	public void setY(float y) {
		posY = y;
	}
	
	public void update(float delta) {
		deg += delta * speed;
		
		scaleX = 1f + MathUtils.cosDeg(deg) * scaleAmpX;
		scaleY = 1f + MathUtils.sinDeg(deg) * scaleAmpY;
	}
	
	public void draw(TextureRegion region) {
		// posX is the centre and posY the bottom, and the bottom-centre origin keeps the base
		// fixed while the region scales.
		b.draw(region, 
				posX - a.w(region) / 2, 
				posY,  
				a.w(region) / 2, 0, 
				a.w(region),  
				a.h(region), 
				scaleX, 
				scaleY, 
				0f);
	}

}
