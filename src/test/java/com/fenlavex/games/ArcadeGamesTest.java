package com.fenlavex.games;

import static com.fenlavex.GameHarness.field;
import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.GameHarness;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

/** The arcade games in the menu's order: each opens, plays, pays into the reward bar, restarts its round and goes home. */
public class ArcadeGamesTest {
	GameHarness h;
	Game g;

	/** Opens game {@code i} from the house as the menu does and presses its play button. */
	<T extends AppHandler> T play(String save, int i) {
		return play(save, i, 1);
	}

	/** The same, with the chances of {@code seed}: the same game each run. */
	@SuppressWarnings("unchecked")
	<T extends AppHandler> T play(String save, int i, long seed) {
		// Seeded before the house starts, so the draws made while starting are fixed too.
		MathUtils.random.setSeed(seed);
		h = GameHarness.house("ArcadeGamesTest_" + save);
		g = h.g();
		h.open(true, i);
		if (g.app.landscape) h.tap(478, 65); else h.tap(312, 245);
		h.step(15);
		return (T) g.app;
	}

	/** The coins have filled the reward bar; the exit button at (x, y) brings the pet back to the house. */
	void leave(float x, float y) {
		assertTrue(h.progress() > 0);
		h.exit(x, y);
	}

	/** A quick swipe from the middle of the screen by (dx, dy). */
	void swipe(float dx, float dy) {
		h.press(240, 400);
		h.dragTo(240 + dx, 400 + dy, 2);
		h.release();
	}

	@Test
	public void snakeEatsFruitAndBitesItself() {
		Snake s = play("snake", 37);
		Object head = s.parts.get(0);
		for (int k = 0; k < 2; k++) { // up the column of a fruit until it is eaten
			// The fruit added last is the newest.
			Snake.Fruit f = s.fruit.get(s.fruit.size - 1); // the newest, not eaten yet
			h.stepUntil(() -> (int) field(head, "tileX") == f.tileX, 300);
			swipe(0, 150);
			h.stepUntil(() -> f.eaten, 300);
			if (k == 0) swipe(150, 0);
		}
		assertTrue(s.parts.size >= 5);
		h.stepUntil(() -> (int) field(head, "tileY") == 12, 300);
		int x = (int) field(head, "tileX"), y = (int) field(head, "tileY"), side = x < 12 ? 1 : -1;
		// Right, down, then left: a U-turn into its body. Turning right from a column left of 12
		// keeps clear of the edge.
		swipe(150 * side, 0); // a U-turn into its own body, away from the edge
		h.stepUntil(() -> (int) field(head, "tileX") == x + side, 20);
		swipe(0, -150);
		h.stepUntil(() -> (int) field(head, "tileY") == y - 1, 20);
		swipe(-150 * side, 0);
		h.stepUntil(() -> s.parts.size == 3, 200); // the next round starts short
		leave(443, 640);
	}
	@Test
	public void snakeRefusesATurnBackIntoItsNeckBetweenTwoMoves() {
		Snake s = play("snakeTurns", 37);
		Object head = s.parts.get(0);
		int x0 = (int) field(head, "tileX");
		// Both swipes fall after a move and before the next one.
		h.stepUntil(() -> (int) field(head, "tileX") != x0, 30); // it has just moved right
		int x = (int) field(head, "tileX"), y = (int) field(head, "tileY");
		for (int[] d : new int[][] {{0, 150}, {-150, 0}}) { // up, then left before the next move
			h.press(240, 400);
			h.dragTo(240 + d[0], 400 + d[1], 1);
			h.release();
		}
		// No move yet: turns wait for the next move.
		assertEquals(y, (int) field(head, "tileY"));
		h.stepUntil(() -> (int) field(head, "tileX") != x || (int) field(head, "tileY") != y, 30);
		assertEquals(x, (int) field(head, "tileX"));
		// The turn up took; the turn left, back into the neck, was refused.
		assertEquals(y + 1, (int) field(head, "tileY"));
	}

	@Test
	public void stackCutsLayersAndDropsOneBesideTheCake() {
		Stack s = play("stack", 4);
		for (int k = 0; k < 2; k++) { // each layer laid at the left edge loses what overhangs
			h.stepUntil(() -> s.currentBlock != null && s.currentBlock.posX == 0, 200);
			h.tap(240, 400);
		}
		// Two cuts leave a width of 120.
		assertEquals(120, s.blockWidth);
		h.stepUntil(() -> s.currentBlock != null && s.currentBlock.posX >= 300, 200);
		h.tap(240, 400); // beside the cake: the round ends
		// The new round starts with one layer 300 wide.
		h.stepUntil(() -> s.blocks.size == 1 && s.blockWidth == 300, 100);
		leave(443, 640);
	}

	@Test
	public void candyDropsIntoTheBagOrPastItEndingTheRound() {
		CandyDrop c = play("candyDrop", 38, 3);
		boolean missed = false, scored = false;
		for (int k = 0; k < 12 && !(missed && scored); k++) { // dropped at the end of its swing on the bag's side
			h.stepUntil(() -> !c.falling && !c.gameOver && c.candyAlpha >= 1 && c.bagOffset == 0, 300);
			float side = c.bagPos.x >= 240 ? 1 : -1;
			// Past 24° toward the bag's side.
			h.stepUntil(() -> c.ropeAngle * side > 24, 300);
			h.tap(240, 400);
			h.stepUntil(() -> c.scored || c.gameOver, 200);
			if (c.scored) scored = true; else missed = true;
		}
		assertTrue(scored && missed);
		h.stepUntil(() -> !c.gameOver && c.bagOffset == 0, 300); // a new bag after a miss
		leave(443, 640);
	}

	/** A bee in reach, calm or radioactive as asked, or null. */
	static Bees.Bee bee(Bees b, boolean radioActive) {
		for (Bees.Bee bee : b.bees)
			if (bee.radioActive == radioActive && !bee.smacked && bee.bounds.x > 40 && bee.bounds.x < 400 && bee.bounds.y < 560) return bee;
		return null;
	}

	@Test
	public void beesSmackedForCoinsUntilARadioactiveOne() {
		Bees b = play("bees", 1);
		h.stepUntil(() -> bee(b, false) != null, 1000);
		Bees.Bee calm = bee(b, false);
		h.tap(calm.bounds.x, calm.bounds.y);
		assertTrue(calm.smacked);
		h.stepUntil(() -> bee(b, true) != null, 3000);
		Bees.Bee radio = bee(b, true);
		h.tap(radio.bounds.x, radio.bounds.y); // the round ends
		assertTrue(b.gameOver);
		h.stepUntil(() -> !b.gameOver && b.bees.size == 0 && b.leavesConsumed == 0, 200); // a new flower grows
		leave(443, 632);
	}

	@Test
	public void goldMinerHooksEveryStoneAndGetsNewOnes() {
		GoldMiner m = play("goldMiner", 21);
		int left = m.stones.size;
		for (int k = 0; k < 40 && m.stones.size <= left; k++) { // the hook shot at a stone until none is left
			left = m.stones.size;
			GoldMiner.Stone s = m.stones.get(0);
			// Aimed from the pivot at (240, 615). Stones lie below it, so atan2 is negative and
			// adding 360 lifts it: a stone straight below gives 270.
			float aim = MathUtils.atan2(s.bound.y - 615, s.bound.x - 240) * MathUtils.radDeg + 360;
			// The rope turns 2.4° a frame, so this compares the next frame's angle.
			h.stepUntil(() -> Math.abs(m.angle + (m.ropeRight ? 2.4f : -2.4f) - aim) < 1.3f, 200);
			h.tap(240, 400);
			h.stepUntil(() -> m.readyToExtend, 500);
		}
		assertTrue(m.stones.size > left); // a new field of stones
		leave(443, 640);
	}

	/** Nothing runs the frog over at (x, y) on land for the next 0.6 s. */
	static boolean safe(Frogger f, float x, float y) {
		// The frog never hops into water. WATER objects are skipped; every other lane object is
		// checked against a radius-20 circle at 15 instants from 0 to 0.56 s.
		if (f.inWater(y)) return false;
		for (Frogger.Object o : f.objects)
			for (float t = 0; t < 0.6f; t += 0.04f)
				if (o.type != Frogger.WATER && Intersector.overlaps(new Circle(x, y, 20),
						new Rectangle(o.bounds).setX(o.bounds.x + t * o.speed * (o.moveRight ? 1 : -1)))) return false;
		return true;
	}

	@Test
	public void froggerHopsToACoinAndTheRoundEndsWhenItIsHit() {
		Frogger f = play("frogger", 18, 2);
		for (int k = 0; k < 300 && f.score == 0; k++) { // across the lanes to the nearest coin ahead
			h.stepUntil(() -> !f.moving, 50);
			float fx = f.frogBounds.x, fy = f.frogBounds.y, dx = 0, cy = 9999;
			for (Frogger.FroggerCoin c : f.coins)
				if (c.bounds.y > fy - 30 && c.bounds.y < cy) { cy = c.bounds.y; dx = c.bounds.x - fx; }
			// More than 30 off the coin, hop 60 sideways; otherwise hop 60 forward.
			if (Math.abs(dx) > 30 && safe(f, fx + Math.signum(dx) * 60, fy)) {
				h.press(240, 400);
				h.dragTo(240 + Math.signum(dx) * 60, 400, 2);
				h.release();
			} else if (Math.abs(dx) <= 30 && safe(f, fx, fy + 60)) h.tap(240, 400);
			else h.step();
		}
		assertEquals(1, f.score);
		for (int k = 0; k < 100 && !f.gameOver; k++) h.tap(240, 400); // on without looking
		assertTrue(f.gameOver);
		h.stepUntil(() -> !f.gameOver && f.score == 0, 200); // the frog back at the start
		leave(443, 640);
	}

	/** Holds the screen for {@code frames} frames, growing the stick 15.2 a frame, and lets it fall. */
	void growStick(Stick s, int frames) {
		h.stepUntil(() -> !s.stickActive && !s.walking && !s.reposition && !s.gameOver, 300);
		h.press(240, 400);
		// The press and the release frames make up the rest of the count.
		h.step(frames - 2);
		h.release();
	}

	@Test
	public void stickReachesTheNextPillarOrThePetFalls() {
		Stick s = play("stick", 10);
		// From the pillar edge at 105 to the next pillar's middle: a middle at 257 needs
		// (257-105)/15.2 = 10 frames.
		growStick(s, Math.round(((s.secondPlatform.startX + s.secondPlatform.endX) / 2 - 105) / 15.2f));
		h.stepUntil(() -> s.reposition, 300); // across to the next pillar
		assertEquals(1, s.score);
		growStick(s, 2); // too short
		h.stepUntil(() -> s.gameOver, 300);
		h.stepUntil(() -> !s.gameOver && s.score == 0 && s.moyY == 297, 200); // back on the first pillar
		leave(443, 640);
	}

	/** Waits for a fruit (or the stone) high in the air and swipes across it. */
	SliceFruit.Fruit swipeThrough(SliceFruit s, boolean stone) {
		SliceFruit.Fruit[] found = {null};
		h.stepUntil(() -> {
			for (SliceFruit.Fruit f : s.fruits)
				if (f.active && (f.type == 4) == stone && f.pos.y > 250 && f.pos.y < 550 && f.pos.x > 80 && f.pos.x < 400) found[0] = f;
			for (SliceFruit.Fruit f : s.fruits) // nothing else on the way
				if (found[0] != null && f != found[0] && f.pos.dst(found[0].pos) < 150) found[0] = null;
			return found[0] != null;
		}, 3000);
		SliceFruit.Fruit f = found[0];
		// An 80-wide stroke through the fruit's centre.
		h.press(f.pos.x - 40, f.pos.y);
		h.dragTo(f.pos.x + 40, f.pos.y, 2);
		h.release();
		return f;
	}

	@Test
	public void slicedFruitPaysAndTheStoneStartsAgain() {
		SliceFruit s = play("sliceFruit", 8);
		assertFalse(swipeThrough(s, false).active);
		assertTrue(s.score > 0);
		swipeThrough(s, true); // the round ends
		assertEquals(0, s.score);
		assertTrue(s.displayCountDown);
		h.stepUntil(() -> s.fruits.size > 0, 200); // the count down, and fruit again
		leave(443, 632);
	}

	/** Jumps off the ball when the pet faces {@code deg} (0: right, 90: up). */
	void jumpAt(BeachJump j, float deg) {
		// The difference is brought into -180..180: a difference of 350 gives (350+540)%360-180 =
		// -10. This uses the next frame's rotation; the pet faces deg when rotation + 90 equals
		// deg.
		h.stepUntil(() -> j.yToMoveDown <= 0 && Math.abs(((j.moyRotation + j.moyBall.actualRotationSpd + 90 - deg) % 360 + 540) % 360 - 180) < 5, 300);
		h.tap(240, 400);
	}

	@Test
	public void beachJumpFromBallToBallForCoinsAndOffTheScreen() {
		BeachJump j = play("beachJump", 11);
		BeachJump.Ball next = j.balls.get(1); // the one with coins around it
		jumpAt(j, MathUtils.atan2(next.bounds.y - j.moyBall.bounds.y, next.bounds.x - j.moyBall.bounds.x) * MathUtils.radDeg);
		h.stepUntil(() -> j.moyBall == next && !j.moyFlying, 100);
		h.stepUntil(() -> next.coins.size < 7, 200); // round it to its coins
		jumpAt(j, 0); // nothing to the side
		h.stepUntil(() -> j.gameOver, 100);
		h.stepUntil(() -> !j.gameOver && j.moyBall == j.balls.get(0), 200); // the first ball again
		leave(443, 640);
	}

	@Test
	public void tilesPlayTheSongUntilAWrongTile() {
		Tiles t = play("tiles", 15);
		// Columns are 120 wide, so column c's middle is c*120+60.
		for (int k = 0; k < 5; k++) h.tap(t.correctTile * 120 + 60, 300);
		assertEquals(5, t.score);
		// The column to the right, wrapping from 3 to 0.
		h.tap((t.correctTile + 1) % 4 * 120 + 60, 300); // a wrong one ends the round
		assertTrue(t.gameOver);
		h.stepUntil(() -> !t.gameOver && t.score == 0 && !t.started, 200);
		leave(443, 640);
	}

	@Test
	public void volleyBallOverTheNetForCoinsUntilItFallsOnThePetsSide() {
		VolleyBall v = play("volleyBall", 32);
		// Presses and releases only when the wanted direction changes.
		int coins = g.coins, held = 0; // the arrow held down: -1 left, 1 right
		for (int k = 0; k < 3000 && g.coins == coins; k++) { // under the ball on the pet's side
			// While the ball is beyond 400, the pet waits at 200.
			float target = v.ballBounds.x <= 400 ? v.ballBounds.x : 200;
			int want = v.heroBounds.x < target - 10 ? 1 : v.heroBounds.x > target + 10 ? -1 : 0;
			if (want == held) h.step();
			else {
				if (held != 0) h.release();
				if (want != 0) h.press(want < 0 ? v.leftCirc.x : v.rightCirc.x, v.leftCirc.y);
				held = want;
			}
		}
		if (held != 0) h.release();
		assertTrue(g.coins > coins);
		h.stepUntil(() -> v.gameOver, 3000); // the pet stands still until the ball falls on its side
		h.stepUntil(() -> !v.gameOver && v.heroBounds.x == 200, 200);
		leave(v.exitCirc.x, v.exitCirc.y);
	}

	@Test
	public void basketThrowsThroughTheMovingHoop() {
		Basket b = play("basket", 0);
		for (int k = 0; k < 5 && !b.scored; k++) { // pulled back so that the ball falls through the hoop in 30 frames
			h.stepUntil(() -> b.ballRdy, 300);
			// The hoop turns 2.4° a frame. This is its height 39 frames ahead, 80 either way
			// around 332.
			float hoopY = 80 * MathUtils.sinDeg(b.hoopDeg + 2.4f * 39), target = 332 + hoopY;
			// From (177, 131) to (408, target) in 30 frames (1.2 s). Gravity adds 980·0.04² a
			// frame, and 435 = 1+2+...+29 sums its effect on the height.
			float vx = (408 - 177) / 1.2f, vy = (target - 131 + 980 * 0.04f * 0.04f * 435) / 1.2f;
			h.press(240, 400);
			// A pull back of velocity/4.5 from (240, 500).
			h.dragTo(240 - vx / 4.5f, 500 - vy / 4.5f, 3);
			h.release();
			h.stepUntil(() -> b.scored || b.fadeOutTimer > 0, 200);
		}
		assertTrue(b.scored);
		h.stepUntil(() -> b.ballRdy && !b.scored, 300); // a new ball to throw
		leave(443, 640);
	}

	/** Holds the ball down for {@code frames} frames (6.4 of speed a frame) and lets it jump. */
	void chargeBall(BallJump j, int frames) {
		h.stepUntil(() -> j.preparedToFire && !j.lowerPlatforms, 200);
		h.press(240, 400);
		h.step(frames - 1);
		h.release();
	}

	@Test
	public void ballJumpsToTheNextPlatformAndBurstsOnTheSpikes() {
		BallJump j = play("ballJump", 30);
		h.stepUntil(() -> j.startT > 0.2f, 20);
		float rise = 0;
		int frames = 0;
		while (rise < j.platform1Y + 40 - j.ballY) { // just enough speed to land on the next platform
			frames++;
			rise = 0;
			// The ball leaves at 6.4 per held frame, minus 3.6, and moves 0.8·v a frame as v drops
			// by 3.6. Three frames: 15.6+12+8.4+4.8+1.2 = 42, a rise of 33.6.
			for (float v = 6.4f * frames - 3.6f; v > 0; v -= 3.6f) rise += 0.8f * v;
		}
		int coins = g.coins;
		chargeBall(j, frames);
		h.stepUntil(() -> j.lowerPlatforms, 100);
		assertTrue(g.coins > coins && !j.gameOver);
		chargeBall(j, 1); // too weak: down onto the spikes
		h.stepUntil(() -> j.gameOver, 200);
		h.stepUntil(() -> !j.gameOver && j.platform1Y == 400 && j.preparedToFire, 200);
		leave(443, 640);
	}

	/** The bait, cast now, meets a fish on its way. */
	static boolean onCourse(Fisherman f) {
		float a = f.angle + (f.ropeRight ? 2.4f : -2.4f);
		for (int n = 1; n < 40; n++) {
			// The bait starts 33 out from (450, 388) and goes 9.6 further each frame. Each fish is
			// moved back by its velocity over n frames.
			float d = 33 + 9.6f * n, x = 450 + MathUtils.cosDeg(a) * d, y = 388 + MathUtils.sinDeg(a) * d;
			for (Fisherman.Fish fish : f.fishes)
				if (Vector2.dst(x, y, fish.bounds.x - fish.velocity * 0.04f * n, fish.bounds.y) < fish.bounds.radius + 10) return true;
		}
		return false;
	}

	@Test
	public void fishermanCatchesFishUntilTheTimeRunsOut() {
		Fisherman f = play("fisherman", 52);
		for (int k = 0; k < 5 && f.score == 0; k++) {
			h.stepUntil(() -> f.readyToExtend && onCourse(f), 500);
			h.tap(400, 240);
			h.stepUntil(() -> f.readyToExtend, 200);
		}
		assertTrue(f.score > 0);
		h.stepUntil(() -> f.gameOver, 300); // no more fish: the time runs out
		h.stepUntil(() -> !f.gameOver && f.score == 0 && f.gameT > 9, 200);
		leave(f.exitCirc.x, f.exitCirc.y);
	}
}
