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
		g.appLoader.loadRoom(17);
		h.stepUntil(() -> g.app == g.christmas && !g.christmas.loadingAssets && !g.appTransition.active(), 2000);
		Christmas.Piece piece = g.christmas.decorations.first().pieces.first();
		assertEquals(Christmas.HEIGHT, piece.bone.getY(), 0); // waiting above the screen

		h.tap(240, 50); // the purchase button
		assertEquals(1000 - Christmas.COST[0], g.coins);
		assertEquals(1, g.christmas.upgradeLevel);
		h.step(60); // it falls and bounces for 2 s
		assertEquals(0, piece.bone.getY(), 0);
		assertNull(g.christmas.pieceFalling);

		h.tap(432, 640);
		h.stepUntil(() -> g.app == null && !g.appTransition.active(), 500);
	}
}
