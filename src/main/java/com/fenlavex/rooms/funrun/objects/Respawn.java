/*
 * A checkpoint flag. The first overlap with the player plays a sound and stores this object as
 * lastRespawn, then the flag rises at 200 per second until flagY is 73. Touching it again does
 * nothing, because flagRaised stays true.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

public class Respawn extends BaseObject {
	
	public Rectangle bounds = new Rectangle();
	boolean flagRaised;
	int id;
	float flagY;
	
	public Respawn(FunRun room, float x, float y, int id) {
		super(room);
		this.id = id;
		// The trigger width is half of the pole's a.w value.
		bounds.set(x, y, a.w(room.flagPoleR)/2, a.h(room.flagPoleR));
		
	}

	@Override
	public void update(float delta) {
		if (!flagRaised) {
			if (Intersector.overlaps(bounds, f.player.bounds)) {
				f.g.playSound(f.respawnS);
				flagRaised = true;
				f.player.lastRespawn = this;
			}
		}
		if (flagRaised) {
			if (flagY<73) {
				flagY+=delta*200;
				// Clamped so a large delta cannot push the flag past 73.
				if (flagY>73) {
					flagY=73;
				}
			}
		}
	}

	@Override
	public void draw() {
		m.drawTexture(f.flagPoleR, bounds.x, bounds.y+a.h(f.flagPoleR)/2);
		b.draw(f.flagR, bounds.x+1.6f, bounds.y+95+flagY);
	}

	@Override
	public void drawDebug() {
	}

}
