/*
 * Tests the Christmas room: buying an upgrade takes its cost and drops the first piece of the
 * first decoration from above the screen into place.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class ChristmasTest {
	@Test
	public void anUpgradeBoughtDropsTheFirstPieceIntoPlace() {
		GameHarness h = GameHarness.house("ChristmasTest_upgrade");
		Game g = h.g();
		g.coins = 1000;
		h.open(false, 17);
		Christmas.Piece piece = g.christmas.decorations.first().pieces.first();
		// A piece still waits at HEIGHT before it is bought.
		assertEquals(Christmas.HEIGHT, piece.bone.getY(), 0); // waiting above the screen

		h.tap(240, 50); // the purchase button
		assertEquals(1000 - Christmas.COST[0], g.coins);
		assertEquals(1, g.christmas.upgradeLevel);
		h.step(60); // it falls and bounces for 2 s
		// A Y of 0 with no falling piece left means it has landed.
		assertEquals(0, piece.bone.getY(), 0);
		assertNull(g.christmas.pieceFalling);

		h.exit(432, 640);
	}
}
