package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.GameHarness;

public class RewardTest {
	@Test
	public void coinsEarnedInGamesFillBarThatPaysReward() {
		GameHarness h = GameHarness.house("RewardTest_reward");
		final Game g = h.g();
		g.addCoins(100); // coins earned in the house don't fill the bar
		assertEquals(0, g.miniGameProgress, 0);

		// Only coins earned in a game fill the bar.
		h.open(true, 40); // Umbrella, as the menu opens it
		int coins = g.coins, cards = g.cards.cardsAvailable, stickers = g.stickers.stickersAvailable;
		// 30 additions of 10 fill the bar exactly to 1.
		for (int i = 0; i < 30; i++) g.addCoins(10); // 30 pipes passed
		assertEquals(1, g.miniGameProgress, 0);

		h.stepUntil(() -> g.visualMiniGameProgress > 0.98f, 200);
		MathUtils.random.setSeed(1); // the same reward each run
		h.stepUntil(() -> g.miniGameReward.active(), 200);
		h.stepUntil(() -> g.miniGameReward.isComplete() && g.visualMiniGameProgress == 0, 200);
		// 300 from the game's coins plus a 100-coin reward.
		if (g.miniGameReward.isAnimationActive("win_coin")) assertEquals(coins + 300 + 100, g.coins);
		else if (g.miniGameReward.isAnimationActive("win_cards")) assertEquals(cards + 1, g.cards.cardsAvailable);
		else assertEquals(stickers + 1, g.stickers.stickersAvailable);
		assertEquals(0, g.miniGameProgress, 0); // the reward's own coins don't count towards the next
	}
}
