package com.fenlavex.games;

import static com.fenlavex.GameHarness.field;
import static org.junit.Assert.*;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

/** The puzzle games, in the menu's order: each opens, starts by its play button, pays, ends and restarts, and goes home. */
public class PuzzleGamesTest {
	GameHarness h;
	Game g;

	/** Opens game {@code i} from the house as the menu does and waits until it shows. */
	void open(String save, int i) {
		h = GameHarness.house(save);
		g = h.g();
		MathUtils.random.setSeed(i); // the same layout whatever ran before
		h.open(true, i);
	}

	/** The game paid coins, and they went into the reward bar (Game.miniGameProgress, the bar's fill). */
	void paid(int coins) throws Exception {
		assertTrue("coins " + g.coins + " from " + coins, g.coins > coins);
		assertEquals((g.coins - coins) / 300f, h.progress(), 1e-4f);
	}

	@Test
	public void stairs() throws Exception {
		open("Stairs_test", 26);
		Stairs s = (Stairs) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		for (int i = 0; i < 8; i++) {
			Stairs.Step next = null;
			for (Stairs.Step st : s.steps) if (st.index == s.sheepStep) next = st;
			if (next.right == !s.sheepFlip) h.tap(120, 60); else h.tap(360, 60);
		}
		paid(coins);
		Stairs.Step next = null;
		for (Stairs.Step st : s.steps) if (st.index == s.sheepStep) next = st;
		if (next.right == !s.sheepFlip) h.tap(360, 60); else h.tap(120, 60); // the wrong way: it falls
		h.stepUntil(() -> s.gameOver, 200);
		h.stepUntil(() -> !s.gameOver && s.sheepStep == 1, 200);
		h.exit(443, 640);
	}

	@Test
	public void match3() throws Exception {
		open("Match3_test", 5);
		Match3 m = (Match3) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		h.stepUntil(() -> m.showingHint, 300); // the hint shows two candies that swap into a row
		float[] from = null, to = null;
		for (int x = 0; x < Match3.GRID_WIDTH; x++)
			for (int y = 0; y < Match3.GRID_HEIGHT; y++) {
				float[] centre = {Match3.X_OFFSET + (x + 0.5f) * Match3.TILE_W, Match3.Y_OFFSET + (y + 0.5f) * Match3.TILE_H};
				if (m.grid[x][y] == m.hintCandy1) from = centre;
				if (m.grid[x][y] == m.hintCandy2) to = centre;
			}
		h.drag(from[0], from[1], to[0], to[1]);
		h.step(50);
		paid(coins);
		h.stepUntil(() -> (float) field(m, "gameOverT") > 0, 90 * 25); // the round ends after ninety seconds
		h.stepUntil(() -> (float) field(m, "gameOverT") <= 0, 100);
		assertTrue(g.prefs.getInteger("candyRecord") > 0);
		h.exit(443, 640);
	}

	@Test
	public void pipes() throws Exception {
		open("Pipes_test", 34);
		Pipes p = (Pipes) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		int[] goal = p.mapRotation[p.currentMap];
		for (int i = 1; i < 23; i++) // turn each pipe until the water runs through
			while (goal[i] > -1 && p.pipeRotation[i] != goal[i]) h.tap(i % 4 * 120 + 60, (5 - i / 4) * 120 + 60);
		h.stepUntil(() -> p.gameOver, 200);
		paid(coins);
		h.stepUntil(() -> !p.gameOver, 200); // the next board
		assertFalse(p.victorious());
		h.exit(440, 760);
	}

	@Test
	public void twistyWheel() throws Exception {
		open("TwistyWheel_test", 39);
		TwistyWheel t = (TwistyWheel) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		h.stepUntil(() -> t.shouldStop, 500); // the stopper's colour is under it
		h.tap(240, 300);
		paid(coins);
		for (int i = 0; i < 5 && !t.gameOver; i++) { // a stop on another colour (the wheel may turn onto the right one meanwhile)
			h.stepUntil(() -> t.wheelSpinning && MathUtils.floor((360 + t.wheelRotation % 360) / 24) % 5 != t.currentColor, 100);
			h.tap(240, 300);
		}
		assertTrue(t.gameOver);
		h.stepUntil(() -> !t.gameOver && t.timesStopped == 0, 200);
		h.exit(443, 640);
	}

	@Test
	public void burgers() throws Exception {
		open("Burgers_test", 49);
		Burgers b = (Burgers) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		int[] button = {0, 2, 5, 1, 4, 3, 0}; // each ingredient's button: bread, meat, cheese, salad, tomato, onion, bread
		for (int i = 0; i < b.order.size; i++) {
			int k = button[b.order.get(i)];
			h.tap(80 + k % 3 * 160, 150 - k / 3 * 90);
		}
		h.stepUntil(() -> b.removingBurger, 100);
		paid(coins);
		h.stepUntil(() -> b.gameOver, 200); // no order taken in time
		h.stepUntil(() -> !b.gameOver && b.gameT == Burgers.GAME_T_START, 200);
		h.exit(443, 640);
	}

	/** FallDown's ball: the world's dynamic body of radius 30 px. */
	static Body ball(FallDown f) {
		Array<Body> bodies = new Array<>();
		f.world.getBodies(bodies);
		for (Body b : bodies)
			if (b.getType() == BodyType.DynamicBody && b.getFixtureList().first().getShape().getRadius() == 30 / FallDown.worldScl) return b;
		return null;
	}

	/** Tilts the device to roll FallDown's ball towards the gap under it, or onto the platform under it, for a frame. */
	void roll(FallDown f, boolean toGap) {
		Body ball = ball(f);
		FallDown.Platform next = null;
		for (FallDown.Platform p : f.platforms)
			if (p.leftPlatform.getPosition().y < ball.getPosition().y - 1 && (next == null || p.leftPlatform.getPosition().y > next.leftPlatform.getPosition().y)) next = p;
		float left = next.leftPlatform.getPosition().x + 6, right = next.rightPlatform.getPosition().x - 6, target;
		if (toGap) target = (left + right) / 2;
		else target = left > 16 - right ? left / 2 : (right + 16) / 2;
		h.input.accelerometerX = -((target - ball.getPosition().x) * 1.5f - ball.getLinearVelocity().x * 0.6f);
		h.step();
	}

	@Test
	public void fallDown() throws Exception {
		open("FallDown_test", 41);
		FallDown f = (FallDown) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		for (int i = 0; i < 300 && g.coins < coins + 6; i++) roll(f, true);
		paid(coins);
		for (int i = 0; i < 1000 && !f.gameOver; i++) roll(f, false); // stays on a platform: the top overtakes it
		assertTrue(f.gameOver);
		h.input.accelerometerX = 0;
		h.stepUntil(() -> !f.gameOver, 200);
		assertEquals(400 / FallDown.worldScl, ball(f).getPosition().y, 1); // back at the top
		h.exit(443, 640);
	}

	/** Shoots BubbleShooter's loaded ball at (x, y) and waits until it has landed. */
	void shoot(BubbleShooter s, float x, float y) {
		h.tap(x, y);
		h.stepUntil(() -> !(boolean) field(s, "ballActive"), 100);
	}

	@Test
	public void bubbleShooter() throws Exception {
		open("BubbleShooter_test", 47);
		BubbleShooter s = (BubbleShooter) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		for (int shot = 0; shot < 30 && g.coins == coins; shot++) { // at the lowest ball of the loaded colour, nearest the middle
			BubbleShooter.Ball target = null;
			for (int k = 0; k < 2 && target == null; k++) {
				int colour = (int) field(s, "first_color");
				for (BubbleShooter.Ball b : s.balls) {
					boolean lowest = true;
					for (BubbleShooter.Ball o : s.balls) if (o.x == b.x && o.y < b.y) lowest = false;
					if (lowest && b.color == colour && (target == null || Math.abs(b.x - 240) < Math.abs(target.x - 240))) target = b;
				}
				if (target == null) h.tap(160, 35); // swap for the other ball
			}
			if (target == null) shoot(s, 240, 600);
			else shoot(s, target.x, target.y);
		}
		paid(coins);
		for (int shot = 0; shot < 60 && !(boolean) field(s, "gameOver"); shot++) shoot(s, 240, 600); // a column down to the line
		h.stepUntil(() -> (boolean) field(s, "gameOver"), 100);
		h.stepUntil(() -> !(boolean) field(s, "gameOver") && s.balls.size() == 48, 200);
		h.exit(443, 738);
	}

	@Test
	public void bubbleShooterShotPastEveryBallParksAtTheTop() throws Exception {
		open("BubbleShooter_empty", 47);
		BubbleShooter s = (BubbleShooter) g.app;
		h.tap(312, 245);
		for (BubbleShooter.Ball b : s.balls) s.grid[b.tileX][b.tileY] = null; // matches have cleared the way up
		s.balls.clear();
		shoot(s, 240, 600);
		assertEquals(1, s.balls.size());
	}

	@Test
	public void garbage() throws Exception {
		open("Garbage_test", 14);
		Garbage gb = (Garbage) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		for (int i = 0; i < 1000 && g.coins == coins; i++) { // drags each piece onto its own colour's column
			Garbage.Trash wrong = null;
			for (Garbage.Trash t : gb.trash)
				if (!t.falling && t.type != t.slot.column && t.slot.bounds.y > 150 && t.slot.bounds.y < 600) wrong = t;
			if (wrong == null) {
				h.step();
				continue;
			}
			Garbage.Slot to = null;
			for (Garbage.Slot sl : gb.slots)
				if (sl.column == wrong.type && (to == null || Math.abs(sl.bounds.y - wrong.slot.bounds.y) < Math.abs(to.bounds.y - wrong.slot.bounds.y))) to = sl;
			Rectangle from = wrong.slot.bounds;
			h.press(from.x + 42, from.y + 42);
			h.dragTo(to.bounds.x + 42, to.bounds.y + 42, 5);
			h.release();
		}
		paid(coins);
		h.stepUntil(() -> gb.gameOver, 3000);
		h.stepUntil(() -> !gb.gameOver && gb.timePlayed == 0, 200);
		h.exit(450, 30);
	}

	@Test
	public void dance() throws Exception {
		open("Dance_test", 44);
		Dance d = (Dance) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		Dance.Symbol[] next = new Dance.Symbol[1];
		h.stepUntil(() -> {
			for (Dance.Symbol s : d.symbols) if (!s.matched && s.posX > 210 && s.posX < 270) next[0] = s;
			return next[0] != null;
		}, 500);
		h.tap(next[0].type * 120 + 60, 66); // its arrow's button
		paid(coins);
		h.stepUntil(() -> d.gameOver, 1000); // three arrows let through
		h.stepUntil(() -> !d.gameOver && d.lives == 3, 200);
		h.exit(443, 640);
	}

	@Test
	public void brickBreaker() throws Exception {
		open("BrickBreaker_test", 20);
		BrickBreaker bb = (BrickBreaker) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		h.press(240, 100);
		for (int i = 0; i < 2000 && g.coins == coins; i++) { // the paddle under a falling ball, else under the lowest coin
			float target = 240, low = 800;
			for (BrickBreaker.Item it : bb.items) if (it.active && it.bounds.y > 70 && it.bounds.y < low) { low = it.bounds.y; target = it.bounds.x; }
			for (BrickBreaker.Ball b : bb.ballArray) if (b.velY < 0 && b.bounds.y < 400) target = b.bounds.x;
			h.dragTo(target, 100, 1);
		}
		h.release();
		paid(coins);
		h.stepUntil(() -> bb.gameOver, 300); // the ball falls past the paddle
		h.stepUntil(() -> !bb.gameOver && !bb.gameStarted, 200);
		h.exit(450, 640);
	}

	/** No planet in orbit comes near the launch point at the bottom of the orbit in the next half second. */
	static boolean clear(Planets p) {
		for (Planets.Planet pl : p.planets)
			if (pl.inOrbit || pl.launched)
				for (float t = 0; t <= 0.5f; t += 0.05f) {
					float d = ((pl.deg + p.orbitSpd * t + 90) % 360 + 540) % 360 - 180;
					if (Math.abs(d) < 15 || pl.launched && !pl.inOrbit) return false;
				}
		return true;
	}

	@Test
	public void planets() throws Exception {
		open("Planets_test", 7);
		Planets p = (Planets) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		for (int i = 0; i < 1000 && p.level == 0; i++) { // each planet launched into a gap of the orbit
			boolean ready = false;
			for (Planets.Planet pl : p.planets) if (!pl.inOrbit && !pl.launched && pl.index == 0 && pl.pos.y > 100) ready = true;
			if (ready && clear(p)) h.tap(240, 400); else h.step();
			assertFalse(p.gameOver);
		}
		paid(coins);
		assertEquals(1, p.level); // the orbit full: the next level begins
		h.stepUntil(() -> p.planets.size == 10 && p.planets.get(0).scale == 1, 100);
		h.exit(443, 632);
	}

	/** Waits until the pet stands still on a log, then jumps one log or two. */
	void hop(Timber t, boolean two) {
		h.stepUntil(() -> t.timberToMove <= 0 && !t.falling && t.timberOffset == 0 && !t.jumping, 200);
		h.tap(two ? 360 : 120, 81);
	}

	@Test
	public void timber() throws Exception {
		open("Timber_test", 9);
		Timber t = (Timber) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		for (int i = 0; i < 60 && g.coins == coins; i++) hop(t, t.timberHole[(t.timberUnderMoy + 1) % 7]); // over the holes
		paid(coins);
		for (int i = 0; i < 60 && !t.falling; i++) { // into the next hole within reach
			hop(t, !t.timberHole[(t.timberUnderMoy + 1) % 7] && t.timberHole[(t.timberUnderMoy + 2) % 7]);
			h.stepUntil(() -> !t.jumping, 100);
		}
		assertTrue(t.falling);
		h.stepUntil(() -> !t.falling && t.timberUnderMoy == 1 && t.timberOffset == 0, 300);
		h.exit(443, 640);
	}

	/** The pet flung at (vx, vy) m/s from where it sits passes the turning crosses (arms of 40 px) and stays under the ceiling, if let go two frames from now. */
	static boolean clear(AngryBirds ab, Body pet, float vx, float vy) {
		float x = pet.getPosition().x, y = pet.getPosition().y, arm = 40 / ab.worldScl;
		if (y + vy * vy / 20 > 480 / ab.worldScl - 0.7f) return false;
		for (int n = 2; x < 10 + arm + 1; n++) { // world steps of 1/50 s, gravity 10
			vy -= 10 / 50f;
			x += vx / 50;
			y += vy / 50;
			for (Body cross : ab.gap) {
				float cy = cross.getPosition().y - n / 50f;
				if (cy < -arm) cy += (480 + 80) / ab.worldScl;
				if (Vector2.dst(x, y, 300 / ab.worldScl, cy) < arm + 0.75f) return false;
			}
		}
		return true;
	}

	/** Holds the pet pulled back from its ball area until a pull that throws it onto the top of the nearer fort has a clear way, and lets go. */
	void fling(AngryBirds ab) {
		Body pet = (Body) field(ab, "ball");
		AngryBirds.Part base = null, top = null;
		for (AngryBirds.Part p : ab.parts) if (p.type == 3 && (base == null || p.body.getPosition().x < base.body.getPosition().x)) base = p;
		for (AngryBirds.Part p : ab.parts)
			if (p.type != 3 && Math.abs(p.body.getPosition().x - base.body.getPosition().x) < 1.5f && (top == null || p.body.getPosition().y > top.body.getPosition().y)) top = p;
		h.press(150, 100);
		for (int i = 0; i < 500; i++) {
			for (float vx = 30; vx >= 8; vx -= 2) { // the impulse is the pull from (150, 100) in px * 2 / 30
				float t = (top.body.getPosition().x - pet.getPosition().x) / vx, vy = (top.body.getPosition().y - pet.getPosition().y) / t + 5 * t;
				float x = 150 - vx * pet.getMass() * 15, y = 100 - vy * pet.getMass() * 15;
				if (x >= 0 && y >= 0 && clear(ab, pet, vx, vy)) {
					h.dragTo(x, y, 1);
					h.release();
					return;
				}
			}
			h.step();
		}
		h.release();
	}

	@Test
	public void angryBirds() throws Exception {
		open("AngryBirds_test", 22);
		AngryBirds ab = (AngryBirds) g.app;
		h.tap(478, 65);
		int coins = g.coins;
		for (int shot = 0; g.coins == coins && shot < 10; shot++) { // flings the pet from its ball area between the crosses onto a fort
			if (shot > 0) {
				h.stepUntil(() -> ab.restartA > 0.7f, 200);
				h.tap(150, 100); // the restart button: new forts
			}
			fling(ab);
			for (int i = 0; i < 250 && g.coins == coins; i++) h.step();
		}
		paid(coins);
		h.stepUntil(() -> ab.restartA > 0.7f, 200);
		h.tap(150, 100);
		assertFalse(ab.petLaunched);
		h.exit(760, 355);
	}

	/** Holds ColorMixing's left or right button until the pet stands between {@code from} and {@code to}. */
	void walk(ColorMixing c, float from, float to) {
		if (c.posX >= from && c.posX <= to) return;
		h.press(c.posX < from ? 150 : 50, 50);
		h.stepUntil(() -> c.posX >= from && c.posX <= to, 200);
		h.release();
	}

	/** The colour is ColorMixing's target colour, as the game compares them. */
	static boolean target(ColorMixing c, Color colour) {
		return c.floatsEqual(colour.r, c.targetColor.r) && c.floatsEqual(colour.g, c.targetColor.g) && c.floatsEqual(colour.b, c.targetColor.b);
	}

	@Test
	public void colorMixing() throws Exception {
		open("ColorMixing_test", 54);
		ColorMixing c = (ColorMixing) g.app;
		h.tap(478, 65);
		int coins = g.coins;
		Array<ColorMixing.Bucket> bs = c.buckets;
		ColorMixing.Bucket[] recipe = null; // two buckets, else a mix of two and a third, that paint the target colour
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				for (int k = 0; k < 5; k++) {
					if (i == j || j == k || i == k) continue;
					Color two = bs.get(i).bucketColor.color.cpy().lerp(bs.get(j).bucketColor.color, 0.5f);
					if (target(c, two)) recipe = new ColorMixing.Bucket[] {bs.get(i), bs.get(j)};
					else if (recipe == null && target(c, two.lerp(bs.get(k).bucketColor.color, 0.5f))) recipe = new ColorMixing.Bucket[] {bs.get(i), bs.get(j), bs.get(k)};
				}
		for (ColorMixing.Bucket b : recipe) { // carries each bucket to the easel and paints with it
			walk(c, b.bounds.x + 14, b.bounds.x + 48);
			h.tap(750, 50);
			assertSame(b, c.playerBucket);
			walk(c, 380, 460);
			h.tap(750, 50);
		}
		assertTrue(c.restarting);
		h.stepUntil(() -> g.coins == coins + 30, 300);
		paid(coins);
		h.stepUntil(() -> !c.restarting && c.paintedColor == null, 200); // a new picture and full buckets
		for (ColorMixing.Bucket b : c.buckets) assertTrue(b.active);
		h.exit(760, 355);
	}

	/** The fewest one-tile slides ({block, -1 or +1}) that clear the way right of Unblock's red block (the first, in row 3). */
	static List<int[]> solve(Unblock u) {
		int[] start = new int[u.blocks.size];
		for (int i = 0; i < start.length; i++) {
			Unblock.Block b = u.blocks.get(i);
			start[i] = (int) (b.horizontal ? b.bounds.x : b.bounds.y - 100) / 80;
		}
		Map<String, List<int[]>> paths = new HashMap<>();
		paths.put(Arrays.toString(start), new ArrayList<>());
		ArrayDeque<int[]> queue = new ArrayDeque<>(List.of(start));
		while (true) {
			int[] s = queue.poll();
			boolean[][] taken = new boolean[6][6];
			for (int i = 0; i < s.length; i++) {
				Unblock.Block b = u.blocks.get(i);
				for (int k = 0; k < b.length; k++)
					if (b.horizontal) taken[s[i] + k][(int) (b.bounds.y - 100) / 80] = true; else taken[(int) b.bounds.x / 80][s[i] + k] = true;
			}
			boolean clear = true;
			for (int x = s[0] + 2; x < 6; x++) clear &= !taken[x][3];
			if (clear) return paths.get(Arrays.toString(s));
			for (int i = 0; i < s.length; i++)
				for (int d = -1; d <= 1; d += 2) {
					Unblock.Block b = u.blocks.get(i);
					int cell = d < 0 ? s[i] - 1 : s[i] + b.length;
					if (cell < 0 || cell > 5 || (b.horizontal ? taken[cell][(int) (b.bounds.y - 100) / 80] : taken[(int) b.bounds.x / 80][cell])) continue;
					int[] next = s.clone();
					next[i] += d;
					List<int[]> path = new ArrayList<>(paths.get(Arrays.toString(s)));
					path.add(new int[] {i, d});
					if (paths.putIfAbsent(Arrays.toString(next), path) == null) queue.add(next);
				}
		}
	}

	/** Drags an Unblock block by one tile along its way. */
	void slide(Unblock.Block b, int d) {
		float x = b.bounds.x + b.bounds.width / 2, y = b.bounds.y + b.bounds.height / 2;
		h.press(x, y);
		h.dragTo(b.horizontal ? x + 80 * d : x, b.horizontal ? y : y + 80 * d, 4);
		h.release();
	}

	@Test
	public void unblock() throws Exception {
		open("Unblock_test", 55);
		Unblock u = (Unblock) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		for (int[] move : solve(u)) slide(u.blocks.get(move[0]), move[1]);
		Unblock.Block red = u.blocks.first();
		slide(red, 1); // out through the clear way
		h.stepUntil(() -> u.victorious, 50);
		paid(coins);
		h.stepUntil(() -> u.gameOver, 300);
		h.stepUntil(() -> !u.gameOver && !u.victorious, 200); // the next board
		assertTrue(u.blocks.first().bounds.x <= 160);
		h.exit(443, 640);
	}

	@Test
	public void towerDefense() throws Exception {
		open("TowerDefense_test", 56);
		TowerDefense td = (TowerDefense) g.app;
		h.tap(478, 65);
		int coins = g.coins;
		h.press(760, 270); // the arrow tower from the menu, onto the grass beside the way in
		h.dragTo(60, 235, 5);
		h.release();
		assertEquals(1, td.towers.size);
		assertEquals(2, td.scrap);
		h.stepUntil(() -> g.coins > coins, 1000); // it shoots the balloons passing by
		paid(coins);
		h.tap(60, 300); // sells it
		h.tap(30, 270);
		assertEquals(0, td.towers.size);
		h.stepUntil(() -> td.gameOver, 4000); // five balloons get through
		h.stepUntil(() -> !td.gameOver && td.lives == 5 && td.wave == 0, 200);
		h.exit(760, 440);
	}
}
