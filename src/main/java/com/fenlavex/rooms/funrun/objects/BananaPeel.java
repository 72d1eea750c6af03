/*
 * A dropped peel that falls until a tile under it has the "blocked" property and then rests there.
 * Each update moves it first, then tests for hits. With playerCollision set, it trips the grounded
 * player once and removes itself. Without it, in multiplayer, it removes itself when it touches
 * any active Dummy.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;

public class BananaPeel extends BaseObject {
	
	Rectangle bounds = new Rectangle();
	boolean onGround;
	float velY;
	boolean playerCollision;
	
	public BananaPeel(FunRun room, float x, float y, boolean playerCollision) {
		super(room);
		this.playerCollision = playerCollision;
		bounds.set(x-a.w(room.powerupR[1])/2, y, a.w(room.powerupR[1]), a.h(room.powerupR[1]));
		drawOrder=1;
	}

	@Override
	public void update(float delta) {
		if (!onGround) {
			// Speed grows downward by 1500 per second (25 per frame at 60 fps) while velY is above
			// -500, so the speed can end a little past -500.
			if (velY>-500)velY-=60*delta*25;
			bounds.y+=delta*velY;
			// The bottom edge is probed at its middle and at both corners, so a peel hanging over
			// a ledge still lands.
			if (f.th.tileContainsProperty(bounds.x+bounds.width/2, bounds.y, "blocked")||
					f.th.tileContainsProperty(bounds.x, bounds.y, "blocked")||
					f.th.tileContainsProperty(bounds.x+bounds.width, bounds.y, "blocked")) {
				// Snaps the bottom to the getTileYFromPosY value times the tile height plus one
				// tile height; for example, 3 with 32-unit tiles gives 128.
				bounds.y = (f.th.getTileYFromPosY(bounds.y))*f.groundLayer.getTileHeight()+f.groundLayer.getTileHeight();
				onGround = true;
			}
		}
		if (playerCollision) {
			// Only a grounded player whose damagedT is at or below zero is tripped.
			if (bounds.overlaps(f.player.bounds)&&f.player.onGround&&f.player.damagedT<=0) {
				f.player.incapacitate(1.5f);
				f.g.playSound(f.hitS);
				active = false;
			}
		}
		if (f.multiplayer&&!playerCollision) {
			for (int i=0;i<f.dummies.size;i++) {
				Dummy d = f.dummies.get(i);
				if (d.active) {
					if (Intersector.overlaps(bounds, d.bounds)) {
						active=false;
					}
				}
			}
		}
	}

	@Override
	public void draw() {
		b.draw(f.powerupR[1], bounds.x, bounds.y-8);
	}

	@Override
	public void drawDebug() {
	}

}
