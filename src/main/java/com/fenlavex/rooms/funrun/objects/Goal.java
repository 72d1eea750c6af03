/*
 * A finish post with a reward chest. The first overlap with the 25x150 trigger sets victorious,
 * calls the player's victory and opens the chest. Opening adds value coins and spawns a tenth as
 * many CoinManager coins. The chest is drawn chestOffsetX from centerX, and draw checks opened
 * while update checks victorious.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.utils.CoinManager;

public class Goal extends BaseObject {
	Rectangle bounds = new Rectangle();
	float centerX;
	boolean opened;
	boolean victorious;
	CoinManager coinManager;
	
	public int value = 200;
	public int chestOffsetX = 100;
	public int chestOffsetY = -8;

	public Goal(FunRun room, float x, float y, boolean flipped) {
		super(room);
		this.centerX = x;
		// The trigger starts 25 right of centerX. When flipped, it spans x-50 to x-25 and the
		// chest moves to the left side.
		bounds.set(x+25, y, 25, 150);
		coinManager = new CoinManager(room.g);
		if (flipped) {
			bounds.setX(x-50);
			chestOffsetX = -100;
		}
	}

	@Override
	public void update(float delta) {
		coinManager.update(delta);
		if (Intersector.overlaps(bounds, f.player.bounds)&&!victorious) {
			victorious = true;
			f.player.victory();
			openChest();
			f.g.playSound(f.victoryS);
		}
	}
	
	private void openChest() {
		f.g.addCoins(value);
		// With value 200, 20 coins are shown, rising from mid-height of the trigger.
		coinManager.addCoins(value/10, centerX+chestOffsetX, bounds.y+chestOffsetY+bounds.height/2);
		opened = true;
	}

	@Override
	public void draw() {
		b.draw(f.goalR, centerX-a.w(f.goalR)/2, bounds.y-8);
		
		if (!opened) {
			b.draw(f.chestClosedR, centerX+chestOffsetX-a.w(f.chestClosedR)/2, bounds.y+chestOffsetY);
		}else {
			// The back half comes first and the front half last, so the coins sit between them.
			b.draw(f.chestOpenBackR, centerX+chestOffsetX-a.w(f.chestOpenBackR)/2, bounds.y+25+chestOffsetY);
			coinManager.draw();
			b.draw(f.chestOpenFrontR, centerX+chestOffsetX-a.w(f.chestOpenFrontR)/2, bounds.y+chestOffsetY);
		}
	}

	@Override
	public void drawDebug() {
	}

}
