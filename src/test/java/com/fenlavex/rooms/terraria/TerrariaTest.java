package com.fenlavex.rooms.terraria;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class TerrariaTest {
	static Terraria open(GameHarness h) {
		h.open(false, 20);
		h.step(20);
		return h.g().terraria;
	}

	@Test
	public void petDigsTheGroundUnderItAndKeepsTheBlockAndTheHoleAfterRestart() {
		GameHarness h = GameHarness.house("TerrariaTest_dig");
		Terraria t = open(h);
		// Calls this before anything is dug.
		int x = t.player.tileX, y = t.player.tileY - 1; // the ground under the pet
		assertNotNull(t.mapLayer.getCell(x, y).getTile());

		h.tap(740, 150); // the digging direction: down
		h.press(745, 290); // the jackhammer, held
		h.stepUntil(() -> t.mapLayer.getCell(x, y).getTile() == null, 50);
		h.release();

		h.exit(770, 450); // back to the house
		h.close();

		// Same name as above, so the dug hole and the block should come back from the save.
		GameHarness again = GameHarness.house("TerrariaTest_dig");
		Terraria t2 = open(again);
		assertNull(t2.mapLayer.getCell(x, y).getTile());
		assertEquals(1, t2.prefs.getInteger("terrariaInventorySize")); // the dug block, in the inventory
	}
}
