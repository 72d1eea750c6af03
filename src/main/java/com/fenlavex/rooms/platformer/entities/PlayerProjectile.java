/*
 * Flies a ball fired by the player along angle degrees at 600 units per second, spinning at 100
 * degrees per second. Once it is 600 units from its origin it fades and is deactivated. Each frame
 * it checks the scene's objects for the first enemy, enemy projectile or ghost it overlaps, knocks
 * both that target and itself away, then, whether or not it hit anything, breaks a destructible
 * tile under its center. After a hit the ball only drifts until it leaves the camera area.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.blueprints.VerticalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

import java.util.Iterator;

public class PlayerProjectile extends DynamicObject {

	Circle bounds;
	static final int RIGHT = 0, UP = 1, LEFT = 2;
	float rotation, rotationSpd, speed;
	float origY, origX;
	float alpha;
	int direction, color;
	float angle;
	boolean fadeOut;
	
	boolean flying;
	float flightVelX, flightVelY;
	float delta;
	
	public PlayerProjectile(Platformer p, float x, float y, float angle) {
		super(p);
		
		bounds = new Circle();
		
		this.angle = angle;
		alpha = 1;
		rotationSpd = 100;
		speed = 600;
		origX = x;
		origY = y;
		// Radius is half the ball image's width.
		bounds.set(x, y, a.w(a.ballR)/2);
	}

	@Override
	public void update(float delta) {
		
		this.delta = delta;
		rotation += delta * rotationSpd;
		
		// Checked before the flying return, so a knocked-away ball is also removed off camera.
		checkOutOfBounds();
		
		if (flying) {
			updateFlight();
			return;
		}
		
		move();
		checkDistanceTraveled();
		updateAlpha();
		checkCollision();
	}
	
	void checkCollision () {
		
		// Stops at the first overlap, so one ball knocks away at most one target; targets already
		// flying are skipped.
		Iterator iterator = g.objects.iterator();
		while (iterator.hasNext()) {
			
			DynamicObject t = (DynamicObject) iterator.next();
			
			if (t instanceof HorizontalEnemy) {
				HorizontalEnemy enemy = (HorizontalEnemy) t;
				if (Intersector.overlaps(bounds, enemy.boundingBox) && !enemy.flying) {
					enemy.destroyed(0.6f, bounds.x);
					destroyed(0.8f, enemy.boundingBox.x + enemy.boundingBox.width/2);
					break;
				}
			}
			
			if (t instanceof VerticalEnemy) {
				VerticalEnemy enemy = (VerticalEnemy) t;
				if (Intersector.overlaps(bounds, enemy.boundingBox) && !enemy.flying) {
					enemy.destroyed(0.6f, bounds.x);
					destroyed(0.8f, enemy.boundingBox.x + enemy.boundingBox.width/2);
					break;
				}
			}
			
			if (t instanceof BarnacleProjectile) {
				BarnacleProjectile projectile = (BarnacleProjectile) t;
				if (Intersector.overlaps(bounds, projectile.boundingCircle) && !projectile.flying) {
					projectile.destroyed(0.6f, bounds.x);
					destroyed(0.8f, projectile.boundingCircle.x);
					break;
				}
			}
			
			if (t instanceof Ghost) {
				Ghost ghost = (Ghost) t;
				if (Intersector.overlaps(bounds, ghost.boundingBox) && !ghost.flying) {
					ghost.destroyed(0.6f, bounds.x);
					destroyed(0.8f, ghost.boundingBox.x + ghost.boundingBox.width/2);
					break;
				}
			}
		}
		
		// Check if hit a destructible block
		int x = g.th.getTileX(bounds.x);
		// Runs even after a hit, every frame the ball's center sits in a destructible tile; score
		// appears at that tile's center.
		int y = g.th.getTileY(bounds.y);
		
		if (g.th.tileContainsProperty(x, y, "destructible")) {
			g.playSound(a.blockS, 1);
			g.destroyBlock(x, y, g.boxScatterR, 0.8f);
			g.addScore((x + 0.5f) * g.mapLayer.getTileWidth(), (y + 0.5f) * g.mapLayer.getTileHeight(), 50);
		}	
	}
	
	void updateFlight () {
		
		// No gravity acts here, so the ball keeps a straight line until checkOutOfBounds removes
		// it.
		bounds.x += delta * flightVelX;
		bounds.y += delta * flightVelY;
	}
	
	private void updateAlpha () {
		
		if (!fadeOut) return;
		
		// Slowly fade out the projectile
		alpha -= delta * 5;
		if (alpha < 0) {
			alpha = 0;
			active = false;
		}
	}
	
	private void checkDistanceTraveled() {
		
		if (distance(bounds.x, bounds.y, origX, origY) > 600) fadeOut = true;
	}
	
	float distance (float x1, float y1, float x2, float y2) {
		
		// Returns the distance of two sets of points
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		
	}
	
	private void checkOutOfBounds () {
		
		// Allows one ball-size margin beyond the camera view on each side.
		if (bounds.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth/2 - a.w(a.ballR) || bounds.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth/2 + a.w(a.ballR) 
				|| bounds.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight/2 + a.h(a.ballR) || bounds.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight/2 - a.h(a.ballR)) {

			active = false;
		}
	}
	
	void move(){

		bounds.x += MathUtils.cosDeg(angle) * speed * delta;
		bounds.y += MathUtils.sinDeg(angle) * speed * delta;
	}
	
	public void destroyed (float power, float enemyX) {
		
		// Bounce away from the hit
		flightVelY = (MathUtils.random(200) + 600) * power;
		flightVelX = (MathUtils.random(200) + 800) * (bounds.x > enemyX ? 1 : -1) * power;
		
		flying = true;
	}
	
	@Override
	public void draw() {
		
		// Color is reset afterwards so later batch draws are not faded.
		b.setColor(1, 1, 1, alpha);
		b.draw(a.ballR, bounds.x - a.w(a.ballR)/2, bounds.y - a.h(a.ballR)/2, a.w(a.ballR)/2, a.h(a.ballR)/2, a.w(a.ballR), a.h(a.ballR), 1, 1, rotation);
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void drawDebug() {
		
		debug.circle(bounds.x, bounds.y, bounds.radius);
		
	}
	
	
	
}
