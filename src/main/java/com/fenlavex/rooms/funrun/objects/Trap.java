/*
 * Spikes that call damaged on the player on every frame of overlap, with no cooldown here.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

public class Trap extends BaseObject {
	Rectangle bounds = new Rectangle();
	
	public Trap(FunRun room, float x, float y) {
		super(room);
		// Only the lower 70% of the a.h value counts as a hit.
		bounds.set(x-a.w(room.spikesR)/2, y, a.w(room.spikesR), a.h(room.spikesR)*0.7f);
		drawOrder = 1;
	}

	@Override
	public void update(float delta) {
		if (bounds.overlaps(f.player.bounds)) {
			f.player.damaged();
		}
	}

	@Override
	public void draw() {
		// Drawn 5 units below the centre of the bounds.
		m.drawTexture(f.spikesR, bounds.x+bounds.width/2, bounds.y+a.h(f.spikesR)/2-5);
	}

	@Override
	public void drawDebug() {
	}

}
