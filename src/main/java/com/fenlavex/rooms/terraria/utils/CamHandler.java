/*
 * Eases an orthographic camera toward a target position and zoom, keeps its view inside world
 * bounds, and drives a second 800x480 camera for a parallax layer. setValues must run first to
 * snap the camera, the parallax camera and the lerp state to one spot. After that, setTarget moves
 * the goal, and each frame update eases toward it, clamps, and shifts the parallax camera by 80%
 * of the clamped movement.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class CamHandler
{
	private OrthographicCamera cam;
	private float prevCamX, prevCamY, minX, maxX, minY, maxY;
	Vector2 lerp = new Vector2();
	Vector2 lerpZoom = new Vector2();
	Vector2 lerpTarget = new Vector2();
	Vector2 lerpZoomTarget = new Vector2();
	Vector2 pCamTarget = new Vector2();
	private OrthographicCamera pCam;
	private float camOffsetX, camOffsetY, camDeltaX, camDeltaY;

	public CamHandler(OrthographicCamera cam)
	{
		this.cam = cam;

		pCam = new OrthographicCamera();
		pCam.setToOrtho(false, 800, 480);

		// The offset is the leftover fraction of an 800-wide unit, e.g. a width of 1000 gives
		// 200/800 = 0.25; it is subtracted after positions are truncated to whole units.
		camOffsetX = (Gdx.graphics.getWidth() % 800f) / 800;
		camOffsetY = (Gdx.graphics.getHeight() % 480f) / 480;
	}

	public void setValues(float initCamX, float initCamY, float initCamZoom)
	{
		// Instant set to that position, (lerpTarget will be the same)

		prevCamX = cam.position.x = initCamX;
		prevCamY = cam.position.y = initCamY;
		camDeltaX = camDeltaY = 0;

		pCam.position.set(cam.position.x, cam.position.y, 0);

		pCamTarget.set(pCam.position.x, pCam.position.y);
		lerp.x = lerpTarget.x = initCamX;
		lerp.y = lerpTarget.y = initCamY;

		lerpZoom.x = lerpZoomTarget.x = cam.zoom = initCamZoom;

	}

	public void setScreenLimits(float minX, float maxX, float minY, float maxY)
	{
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public void setTarget(float targetX, float targetY, float targetZoom)
	{
		lerpTarget.x = targetX;
		lerpTarget.y = targetY;
		lerpZoomTarget.x = targetZoom;
	}

	public OrthographicCamera getCam()
	{
		return cam;
	}

	public OrthographicCamera getParallaxCam()
	{
		return pCam;
	}

	void updateParallax()
	{
		// Parallax Setup

		camDeltaX = cam.position.x - prevCamX;
		camDeltaY = cam.position.y - prevCamY;

		prevCamX = cam.position.x;
		prevCamY = cam.position.y;

		// Using the real per-frame step after clamping makes the background move at 0.8 of the
		// camera's speed, and it stops when the camera is pinned at an edge.
		pCamTarget.x += 0.8f * camDeltaX;
		pCamTarget.y += 0.8f * camDeltaY;

		pCam.position.x = (int) pCamTarget.x - camOffsetX;
		pCam.position.y = (int) pCamTarget.y - camOffsetY;
		pCam.update();
	}

	public void update()
	{

		// Each call covers 6.5% of the remaining distance, so the easing speed depends on frame
		// rate, not elapsed time.
		lerp.lerp(lerpTarget, 0.065f);
		lerpZoom.lerp(lerpZoomTarget, 0.065f);
		cam.zoom = lerpZoom.x;

		cam.position.x = (int) lerp.x - camOffsetX;
		cam.position.y = (int) lerp.y - camOffsetY;

		// Clamping must happen before updateParallax so that the parallax delta is measured from
		// the clamped position.
		limits();

		updateParallax();

		cam.update();
	}

	void limits()
	{
		// Half the visible size, scaled by zoom, is the margin that keeps the view's edges inside
		// the min/max limits.
		float rightX = (cam.viewportWidth / 2f) * (cam.zoom);
		float topY = (cam.viewportHeight / 2f) * (cam.zoom);

		cam.position.x = MathUtils.clamp(cam.position.x, minX + rightX - camOffsetX + 1, maxX - rightX - camOffsetX);

		cam.position.y = MathUtils.clamp(cam.position.y, minY + topY - camOffsetY + 1, maxY - topY - camOffsetY);
	}
}
