/*
 * Runs a ghost enemy inside a zone that reaches from a map rectangle's y down three tile heights
 * and across the rectangle's width. While the player's skeleton lies in that zone, the ghost
 * chases it. Otherwise it drifts back to the top corner on the player's side and idles there.
 * update advances the Spine animation, then runs move and the player-contact check; once destroyed
 * has launched the ghost, it runs only a falling flight until the ghost leaves the camera area.
 * Position lives only in boundingBox, which draw copies onto the skeleton each frame.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Ghost extends DynamicObject {
	
	float WIDTH = 45, HEIGHT = 45;
	Rectangle boundingBox = new Rectangle();
	float speed;
	Skeleton skel;
	AnimationState state;
	float delta;
	float minX, maxX, maxY, minY;
	boolean moveRight;
	boolean flying;
	float flightVelX, flightVelY;
	float rotation;
	float rotationSpd;
	
	public Ghost (Platformer platformer, MapObject o) {
		
		super(platformer);
		
		Rectangle rec = ((RectangleMapObject) o).getRectangle();
		
		boolean startSide = Boolean.parseBoolean(o.getProperties().get("startLeftSide", String.class));
		skel = new Skeleton(a.ghostData);
		AnimationStateData stateD = new AnimationStateData(a.ghostData);
		state = new AnimationState(stateD);
		state.setAnimation(0, "1", true);
		skel.setX(boundingBox.x + boundingBox.width/2);
		skel.setY(boundingBox.y + boundingBox.height/2);
		skel.findBone("root").setScaleX(0.9f);
		skel.findBone("root").setScaleY(0.9f);
		
		minX = rec.x;
		// Subtracting WIDTH keeps the whole box inside the rectangle when its left edge sits at
		// maxX: rec.x 100 and width 300 give maxX 355.
		maxX = rec.x + rec.width - WIDTH;
		minY = maxY = rec.y;
		minY -= platformer.mapLayer.getTileHeight() * 3;
		boundingBox.y = rec.y;
		
		if (startSide){
			boundingBox.x = minX;
			moveRight = true;
		} else {
			boundingBox.x = maxX;
			moveRight = false;
		}
		
		boundingBox.setHeight(HEIGHT);
		boundingBox.setWidth(WIDTH);
		// Speed grows by 2 per level: level 10 gives 200, and level 20 or above reaches the 220
		// cap.
		speed = 180 + (2*platformer.level);
		
		if (speed > 220) speed = 220;
		
	}

	void move () {
		
		float targetX = g.player.skel.getX();
		float targetY = g.player.skel.getY();
		
		float bCenterX = boundingBox.x + boundingBox.width/2;
		float bCenterY = boundingBox.y + boundingBox.height/2;
		
		// Check if enemy is in bounds
		if (boundingBox.x < minX || boundingBox.x > maxX || boundingBox.y > maxY || boundingBox.y < minY) {
			// Outside the zone the ghost does not move at all; the clamp at the end of move keeps
			// a moving ghost from ending up here.
			return;
		}
		
		// Distances from the box's lower-left corner to the zone's two top corners, (minX, maxY)
		// and (maxX, maxY).
		float minXDistance = distance(minX, maxY, boundingBox.x, boundingBox.y);
		float maxXDistance = distance(maxX, maxY, boundingBox.x, boundingBox.y);
		
		// Chase the player while the player is inside the ghost's area
		if (targetX > minX + boundingBox.width/2 && targetX < maxX && targetY > minY && targetY < maxY) {
			
			// Steps from the box center toward the player at speed units per second, whatever the
			// direction.
			float angle = MathUtils.atan2(targetY - bCenterY, targetX - bCenterX);
			float changeX = MathUtils.cos(angle) * delta * speed;
			
			boundingBox.x += changeX;
			boundingBox.y += MathUtils.sin(angle) * delta * speed;
			moveRight = changeX > 0 ? true : false;
			setAnimation("0");
			
		} else {
			
			// Otherwise return to the top corner on the player's side
			
			// If at a corner, don't move
			if (minXDistance <= 3 || maxXDistance <= 3) {
				// Within 3 units of either top corner it stays put, and only moveRight follows the
				// player, set true when the player is left of the box center.
				moveRight = targetX < boundingBox.x + boundingBox.width/2 ? true : false;
				setAnimation("1");
			} else if (targetX < boundingBox.x) {
				float angle = MathUtils.atan2(maxY - boundingBox.y, minX - boundingBox.x);
				float slowDown = 1;
				
				if (minXDistance < 40) {
					// Eases in near the corner: 20 units away gives half speed, and the factor
					// never drops below 0.1, so the ghost still arrives.
					slowDown = Math.max(0.1f, minXDistance / 40);
				}
				boundingBox.x += MathUtils.cos(angle) * delta * speed * slowDown;
				boundingBox.y += MathUtils.sin(angle) * delta * speed * slowDown;
				setAnimation("0");
			} else if (targetX > boundingBox.x + boundingBox.width/2) {
				float angle = MathUtils.atan2(maxY - boundingBox.y, maxX - boundingBox.x);
				float slowDown = 1;
				
				if (maxXDistance < 40) {
					slowDown = Math.max(0.1f, maxXDistance / 40);
				}
				boundingBox.x += MathUtils.cos(angle) * delta * speed * slowDown;
				boundingBox.y += MathUtils.sin(angle) * delta * speed * slowDown;
				setAnimation("0");
			}
		}
		
		// Keep enemy within bounds
		if (boundingBox.x > maxX) boundingBox.x = maxX;
		if (boundingBox.x < minX) boundingBox.x = minX;
		if (boundingBox.y > maxY) boundingBox.y = maxY;
		if (boundingBox.y < minY) boundingBox.y = minY;
	}
	
	private void checkOutOfBounds () {
		
		float leeway = 200;
		
		// Deactivates the ghost once its corner is more than 200 units outside the camera view;
		// only flying ghosts call this.
		if (boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth/2 - leeway || boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth/2 + leeway 
				|| boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight/2 + leeway || boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight/2 - leeway) {

			active = false;
		}
	}
	void setAnimation (String anim) {
		
		// Returns early so a looping animation is not restarted every frame.
		if (state.getCurrent(0).getAnimation().getName().equals(anim)) return;
		state.setAnimation(0, anim, true);
	}
	
	float distance (float x1, float y1, float x2, float y2) {
		
		// Returns the distance of two sets of points
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		
	}
	
	@Override
	public void update(float delta) {
		
		this.delta = delta;
		state.update(delta);
		if (flying) {
			updateFlight();
			checkOutOfBounds();
			return;
		}
		
		move();
		checkPlayerCollision();
	}
	
	void updateFlight () {
		// Gravity of 900 units per second squared pulls the launched ghost down.
		flightVelY -= delta * 60 * 15;
		boundingBox.x += delta * flightVelX;
		boundingBox.y += delta * flightVelY;
		rotation += delta * rotationSpd;
	}
	
	void checkPlayerCollision() {
		
		if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
			// While the player is invincible, contact destroys the ghost instead of killing the
			// player.
			if (g.player.powerUpInvinsibleT > 0) {
				destroyed(1, g.player.skel.getX());
			} else {
				g.player.died(false);
			}
		}
	}
	
	public void destroyed(float power, float playerX) {
		
		// Launch the ghost away from the hit
		flightVelY = (MathUtils.random(200) + 600) * power;
		// Sends the ghost away from playerX: a center right of the hit flies right.
		flightVelX = (MathUtils.random(200) + 800) * (boundingBox.x + boundingBox.width/2 > playerX ? 1 : -1) * power;
		drawOrder = 0;
		
		rotationSpd = (MathUtils.random(-100, 100) + 600) * power;
		flying = true;
		
		g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 50);
		g.playSound(a.ghost_deathS, 1);
	}
	
	@Override
	public void draw() {
		
		skel.setScaleX(moveRight ? -1 : 1);
		skel.setX(boundingBox.x + boundingBox.width/2 - 2);
		skel.setY(boundingBox.y + boundingBox.height/2 - 4);
		
		if (rotation > 0) {
			skel.findBone("root").setRotation(rotation);
		}
		
		state.apply(skel);
		skel.updateWorldTransform();
		
		g.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug() {
		
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
}
