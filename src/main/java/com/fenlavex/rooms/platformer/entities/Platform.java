/*
 * Moves a map-defined platform back and forth between startPoint and endPoint, along x or along y,
 * and pushes the player out of any overlap after each step. The constructor reads the tile_width,
 * horizontal, start_offset and speed properties as strings. update turns speed into a signed
 * whole-unit step, moves and resolves collision, then, if movePlayer is set, carries the player
 * sideways by the same step. The box is 35 units tall; draw places its tiles 35 units below the
 * box's y.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Platform extends DynamicObject {

	public boolean horizontal; // horizontal or vertical moving platform
	public boolean moveUp, moveRight;
	public Rectangle boundingBox = new Rectangle();
	float speed; // speed in map
	int actualSpeed;
	float startPoint, endPoint; // absolute start and end positions
	public boolean movePlayer, onPlatform; // Whether to move the player or not
	TextureRegion[] texture;
	int tile_width;
	
	public Platform (Platformer platformer, MapObject o, TextureRegion[] texs) {
		
		super(platformer);
		texture = texs;
		Rectangle rec = ((RectangleMapObject) o).getRectangle();
		
		tile_width = Integer.parseInt(o.getProperties().get("tile_width", String.class));
		horizontal = Boolean.parseBoolean(o.getProperties().get("horizontal", String.class));
		int startOffset = Integer.parseInt(o.getProperties().get("start_offset", String.class));
		
		if (horizontal) {
			startPoint = rec.x;
			// Leaves room for the platform's own width: rec.width 280, tile_width 2 and 70-unit
			// tiles give endPoint rec.x + 140.
			endPoint = rec.x + rec.width - (tile_width * platformer.mapLayer.getTileWidth());
		} else {
			startPoint = rec.y;
			endPoint = rec.y + rec.height - 35;
		}
		
		if (horizontal) {
			// start_offset is counted in map tiles from the rectangle's start.
			boundingBox.set(rec.x + (startOffset * platformer.mapLayer.getTileWidth()), rec.y + 35, tile_width * platformer.mapLayer.getTileWidth(), 35);
		} else {
			boundingBox.set(rec.x, rec.y + 35 + (startOffset * platformer.mapLayer.getTileHeight()), tile_width * platformer.mapLayer.getTileWidth(), 35);
		}
		speed = Float.parseFloat(o.getProperties().get("speed", String.class));

	}
	
	@Override
	public void update(float delta) {
		
		// Rounds up, so any positive speed moves at least one unit per frame: speed 120 at delta
		// 1/60 gives 2. Positive means right or up.
		actualSpeed = MathUtils.ceil(speed * delta) * (horizontal && moveRight || !horizontal && moveUp ? 1 : -1);
		
		if (horizontal) {
			moveHorizontal();
			checkPlayerHorizontalCollision();
		} else {
			moveVertical();
			checkPlayerVerticalCollision();
		}
		
		if (movePlayer) {
			
			// Carries the player by the platform's step, checks the side it moved toward, then
			// clears the flag, so it must be set again for the next frame.
			g.player.boundingBox.x += actualSpeed;
			if (actualSpeed > 0) g.player.checkRightSideCollision();
			else g.player.checkLeftSideCollision();
			
			movePlayer = false;
		}
	}

	void moveVertical () {
		
		if (moveUp) {
			// Both branches add the same signed step; only the bound checked and the flag flipped
			// differ.
			boundingBox.y += actualSpeed;
			
			if (boundingBox.y >= endPoint) {
				boundingBox.y = endPoint;
				moveUp = false;
			}
		} else {
			boundingBox.y += actualSpeed;
			
			if (boundingBox.y <= startPoint) {
				boundingBox.y = startPoint;
				moveUp = true;
			}
		}
	}

	void moveHorizontal() {
		
		if (moveRight) {
			boundingBox.x += actualSpeed;
			
			if (boundingBox.x >= endPoint) {
				boundingBox.x = endPoint;
				moveRight = false;
			}
		} else {
			boundingBox.x += actualSpeed;
			
			if (boundingBox.x <= startPoint) {
				boundingBox.x = startPoint;
				moveRight = true;
			}
		}
	}
	
	void checkPlayerVerticalCollision () {
		
		if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
			
			float playerCenter = g.player.boundingBox.y + g.player.boundingBox.height / 2;
			float objectCenter = boundingBox.y + boundingBox.height / 2;
			
			// A player above the center is set on top and grounded; velocityY is zeroed only while
			// the platform rises.
			if (playerCenter > objectCenter) {
				
				// Collision with player bottom sides
				
				g.player.boundingBox.y = boundingBox.y + boundingBox.height;
				if (moveUp) g.player.velocityY = 0;
				g.player.playerOnGround();
			} else {
				
				// Collision with player top sides
				
				g.player.boundingBox.y = boundingBox.y - g.player.boundingBox.getHeight() - 1;
				// Hitting the underside cancels upward velocity and the whole jump state.
				if (g.player.velocityY > 0) {
					g.player.velocityY = 0;
					g.player.jumping = false;
					g.player.highJump = false;
					g.player.highJumpFrame = 0;
				}
			}
			
		}
	}
	
	void checkPlayerHorizontalCollision() {
	
		if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
								
			float playerCenter = g.player.boundingBox.x + g.player.boundingBox.width / 2;
			float objectCenter = boundingBox.x + boundingBox.width / 2;

			// Pushes the player out of the side nearest its center.
			if (playerCenter > objectCenter) {
			
				// Collision with player right sides
			
				g.player.boundingBox.x = boundingBox.x + boundingBox.width;
			} else {

				// Collision with player left sides

				g.player.boundingBox.x = boundingBox.x - g.player.boundingBox.width;
			}
		}
	}
	
	/**
	 * Signed per-frame step in whole units, not the speed read from the map.
	 */
	public int getSpeed() {
		
		return actualSpeed;
	}
	
	@Override
	public void draw() {
		
		// Draw the tiles that make up the platform
		if (tile_width > 1) {
			for (int i=0; i<tile_width; i++) {
				if (i==0) {
					b.draw(texture[1], boundingBox.x, boundingBox.y - 35, a.w(texture[1]), a.h(texture[1]));
				} else if (i < tile_width-1){
					b.draw(texture[2], boundingBox.x + i * g.mapLayer.getTileWidth(), boundingBox.y - 35, a.w(texture[2]), a.h(texture[2]));
				} else {
					b.draw(texture[3], boundingBox.x + i * g.mapLayer.getTileWidth(), boundingBox.y - 35, a.w(texture[3]), a.h(texture[3]));
				}
			}
		} else {
			b.draw(texture[0], boundingBox.x, boundingBox.y - 35, a.w(texture[0]), a.h(texture[0]));
		}
	}

	@Override
	public void drawDebug() {}
}
