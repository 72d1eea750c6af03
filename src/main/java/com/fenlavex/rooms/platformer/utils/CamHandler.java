/*
 * Moves an orthographic camera smoothly toward a target inside set bounds, and drives a second
 * 800x480 camera that follows at 0.8 of its motion for parallax layers. Call setValues to place
 * both cameras, setScreenLimits for the bounds, and then setTarget and update each frame.
 */
package com.fenlavex.rooms.platformer.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CamHandler {
	private OrthographicCamera cam, pCam;
	
	Vector2 lerp = new Vector2(), lerpZoom = new Vector2(), lerpTarget = new Vector2(), lerpZoomTarget = new Vector2();
	Vector2 pCamTarget = new Vector2();
	
	private float minX, maxX, minY, maxY, prevCamX, prevCamY, camDeltaX, camDeltaY, camOffsetX, camOffsetY;
	
	public CamHandler(OrthographicCamera cam){
		
		this.cam = cam;

		pCam = new OrthographicCamera();
		pCam.setToOrtho(false, 800, 480);
		
		// The fraction by which the screen size overshoots a multiple of 800x480. For example, a
		// 1920-wide screen gives 320 / 800 = 0.4. It is subtracted after positions are cast to
		// whole units.
		camOffsetX = Gdx.graphics.getWidth() % 800 / 800f;
		camOffsetY = Gdx.graphics.getHeight() % 480 / 480f;
	}
	
	public void setValues(float x, float y, float z){
		cam.position.x = prevCamX = x;
		cam.position.y = prevCamY = y;
		// Zeroing the deltas and aligning both cameras stops the parallax camera jumping after a
		// teleport.
		camDeltaX = camDeltaY = 0;
		
		pCam.position.set(cam.position.x, cam.position.y, 0);
		pCamTarget.set(pCam.position.x, pCam.position.y);
		
		lerp.x = lerpTarget.x = x;
		lerp.y = lerpTarget.y = y;
		lerpZoom.x = lerpZoomTarget.x = cam.zoom;
	}
	
	public void setScreenLimits(float minX, float maxX, float minY, float maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}
	
	public void setTarget(float x, float y, float zoom) {
		lerpTarget.x = x;
		lerpTarget.y = y;
		lerpZoomTarget.x = zoom;
	}
	
	public OrthographicCamera getCam(){
		return cam;
	}
	
	public OrthographicCamera getParallaxCam(){
		return pCam;
	}
	
	void updateParallax()  {
		camDeltaX = cam.position.x - prevCamX;
		camDeltaY = cam.position.y - prevCamY;
		prevCamX = cam.position.x;
		prevCamY = cam.position.y;

		// The parallax camera moves 0.8 of the main camera's change each frame. For example, a 10
		// unit pan moves it 8.
		pCamTarget.x += camDeltaX * 0.8f;
		pCamTarget.y += camDeltaY * 0.8f;

		pCam.position.x = (int) pCamTarget.x - camOffsetX;
		pCam.position.y = (int) pCamTarget.y - camOffsetY;
		pCam.update();
	}
	
	public void update(){
		// Each call closes 6.5% of the remaining gap, so the easing speed depends on how often
		// update is called.
		lerp.lerp(lerpTarget, 0.065f);
		lerpZoom.lerp(lerpZoomTarget, 0.065f);
		
		cam.position.x = (int) lerp.x - camOffsetX;
		cam.position.y = (int) lerp.y - camOffsetY;
		
		// Clamping runs before updateParallax, so the parallax delta uses the final, bounded
		// position.
		limits();
		updateParallax();
		
		cam.update();
	}
	
	void limits() {
		float halfCamWidth =(cam.viewportWidth / 2) * cam.zoom;
		float halfCamHeight = (cam.viewportHeight / 2) * cam.zoom;
		
		// Keeps the view edges inside the limits. With an 800-wide viewport at zoom 1, x stays
		// between minX + 400 and maxX - 400, each adjusted by the offset.
		cam.position.x = MathUtils.clamp(cam.position.x, minX + halfCamWidth - camOffsetX + 1, maxX - halfCamWidth - camOffsetX);
		cam.position.y = MathUtils.clamp(cam.position.y, minY + halfCamHeight - camOffsetY + 1, maxY - halfCamHeight - camOffsetY);
	}
}
