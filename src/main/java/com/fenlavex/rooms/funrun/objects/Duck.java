/*
 * A thrown projectile that moves sideways at 800 units per second and expires once it has
 * travelled more than 1300 units, about 1.6 seconds. playerCollision chooses what it hits. It
 * either incapacitates the local player for 2 and shows a crash cloud, or, in multiplayer, it ends
 * on touching any active Dummy.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;

public class Duck extends BaseObject {
	
	Circle bounds = new Circle();
	boolean dirRight;
	boolean playerCollision;
	float travelDistance;
	
	public Duck(FunRun room, float x, float y, boolean playerCollision, boolean dirRight) {
		super(room);
		this.dirRight = dirRight;
		this.playerCollision = playerCollision;
		// A circle of radius 17 centred on the spawn point, the same point draw uses.
		bounds.set(x, y, 17);
		
	}

	@Override
	public void update(float delta) {
		bounds.x += delta*800*(dirRight?1:-1);
		// Distance adds speed only, not direction, so the limit is the same both ways.
		travelDistance+=delta*800;
		if (travelDistance>1300) {
			active = false;
		}
		if (playerCollision) {
			// A player whose damagedT is above zero is passed through, and the duck keeps flying.
			if (f.player.damagedT<=0) {
				if (Intersector.overlaps(bounds, f.player.bounds)) {
					f.player.incapacitate(2f);
					f.g.playSound(f.itemHitS);
					f.player.showCrashCloud(bounds.x, bounds.y);
					active = false;
				}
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
		m.drawTexture(f.powerupR[3], bounds.x, bounds.y);
	}

	@Override
	public void drawDebug() {
	}

}
