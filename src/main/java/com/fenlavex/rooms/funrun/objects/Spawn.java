/*
 * A spawn marker that never updates and only draws prizeSignR centred on posX, 10 units below
 * posY.
 */
package com.fenlavex.rooms.funrun.objects;

import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

public class Spawn extends BaseObject {
	float posX;
	float posY;
	
	public Spawn(FunRun room, float x, float y) {
		super(room);
		this.posX = x;
		this.posY = y;
	}

	@Override
	public void update(float delta) {
		
	}

	@Override
	public void draw() {
		b.draw(f.prizeSignR,posX-a.w(f.prizeSignR)/2,  posY-10);
	}

	@Override
	public void drawDebug() {
		
	}

}
