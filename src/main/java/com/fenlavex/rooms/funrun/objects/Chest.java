/*
 * A chest that opens on the first frame the player's bounds overlap it. It adds 10 coins, plays a
 * sound and starts a CoinManager burst, then draws its open halves around those coins. The opened
 * flag keeps the reward from repeating.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.utils.CoinManager;

public class Chest extends BaseObject {
	boolean opened;
	public Rectangle bounds = new Rectangle();
	CoinManager coinManager;
	
	/**
	 * One vertical shift is shared by every sprite and by the coin origin, so the art sits 5 units
	 * below bounds.
	 */
	float chestOffsetY = -5;
	
	public Chest(FunRun room, float x, float y) {
		super(room);
		bounds.set(x-a.w(room.chestClosedR)/2, y, a.w(room.chestClosedR), a.h(room.chestClosedR));
		coinManager = new CoinManager(room.g);
	}

	@Override
	public void update(float delta) {
		coinManager.update(delta);
		if (Intersector.overlaps(bounds, f.player.bounds)&&!opened) {
			f.g.addCoins(10);
			f.g.playSound(f.g.a.coinS);
			// Coins start at the centre of the bounds, shifted by the same offset as the sprite.
			coinManager.addCoins(10, bounds.x+bounds.width/2, bounds.y+bounds.height/2+chestOffsetY);
			opened = true;
		}
	}

	@Override
	public void draw() {
		float x = bounds.x+bounds.width/2;
		if (!opened) {
			b.draw(f.chestClosedR, x-a.w(f.chestClosedR)/2, bounds.y+chestOffsetY);
		}else {
			// The back half is drawn first and the front half last, so the coins appear between
			// them.
			b.draw(f.chestOpenBackR, x-a.w(f.chestOpenBackR)/2, bounds.y+25+chestOffsetY);
			coinManager.draw();
			b.draw(f.chestOpenFrontR, x-a.w(f.chestOpenFrontR)/2, bounds.y+chestOffsetY);
			
			
		}
	}

	@Override
	public void drawDebug() {
		
	}

}
