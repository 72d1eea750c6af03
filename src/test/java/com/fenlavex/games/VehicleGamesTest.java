package com.fenlavex.games;

import static com.fenlavex.GameHarness.field;
import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

/** The vehicle games of the menu, each opened as the menu does, played, and left for the house. */
public class VehicleGamesTest {
	GameHarness h;
	Game g;

	/** Opens game {@code i} from the house as the menu does and waits until it shows. */
	void open(String save, int i) {
		h = GameHarness.house(save);
		g = h.g();
		h.open(true, i);
	}

	/** Waits for coins paid by the game into the reward bar. */
	void earn(int frames) {
		float before = h.progress();
		h.stepUntil(() -> h.progress() > before, frames);
	}

	boolean down;

	/** One frame with the finger held at (x, y) or lifted. */
	void touch(boolean hold, float x, float y) {
		// Presses or releases only when the wanted state changes. If the finger is already down,
		// it stays where it was pressed; hold moves it.
		if (hold && !down) h.press(x, y);
		else if (!hold && down) h.release();
		else h.step();
		down = hold;
	}

	/** One frame with the finger held at (x, y), moved there if already down. */
	void hold(float x, float y) {
		if (down) h.dragTo(x, y, 1);
		else h.press(x, y);
		down = true;
	}

	@Test
	public void cars() {
		open("VehicleGamesTest_cars", 6);
		Cars c = g.appLoader.cars;
		// The game's own generator is seeded after opening and before play, so the traffic
		// repeats.
		c.gen.setSeed(3);
		h.tap(312, 245); // play
		h.press(400, 300); // steer into the right lane
		earn(2000); // cars overtaken
		h.stepUntil(() -> c.crashT > 0, 3000); // one from behind hits
		h.release();
		h.stepUntil(() -> c.crashT <= 0, 100);
		assertTrue(c.cars.size == 0 && c.carY > 480); // the next round drives in
		h.exit(443, 632);
	}

	@Test
	public void hillClimb() {
		MathUtils.random.setSeed(1); // the same hills each run
		open("VehicleGamesTest_hillClimb", 19);
		HillClimb c = g.appLoader.hillClimb;
		h.tap(478, 65); // play
		h.press(600, 240); // the gas pedal: the right half of the screen
		earn(3000); // coins along the hills
		h.stepUntil(() -> c.gameOver, 3000); // out of fuel, or upside down
		h.release();
		h.stepUntil(() -> !c.gameOver, 200);
		assertEquals(1, c.fuel, 0); // the next round starts with a full tank
		h.exit(760, 355);
	}

	@Test
	public void retry() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_retry", 13);
		Retry r = g.appLoader.retry;
		h.tap(478, 65); // play
		h.tap(400, 240); // the propeller starts
		float before = h.progress();
		for (int i = 0; i < 3000 && h.progress() <= before; i++) { // hold to climb towards the next coin, lift to sink
			float target = 240;
			for (Retry.RetryCoin c : r.coins) if (c.bounds.x > r.planeBounds.x - 20) { target = c.bounds.y; break; }
			// Holds while the plane is below the first coin ahead of it in list order, and only
			// while velY is under 2, so it does not overshoot.
			touch(r.planeBounds.y < target && r.velY < 2, 400, 240);
		}
		assertTrue(h.progress() > before);
		touch(false, 0, 0);
		h.stepUntil(() -> r.gameOver, 500); // the plane falls on the ground
		h.stepUntil(() -> !r.gameOver && r.waitingToStart, 200);
		h.tap(400, 240); // the next flight
		assertFalse(r.waitingToStart);
		h.exit(760, 355);
	}

	@Test
	public void train() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_train", 16);
		TrainCircles t = g.appLoader.train;
		h.tap(478, 65); // play
		h.press(700, 240); // full steam: the right side
		earn(500); // coins along the loop
		h.stepUntil(() -> t.gameOver, 5000); // a train from the other loop hits
		h.release();
		h.stepUntil(() -> !t.gameOver && t.instructions, 200); // the next round asks to play again
		assertTrue(t.laps == 0 && t.trains.size == 0);
		h.tap(478, 65);
		assertFalse(t.instructions);
		h.exit(760, 355);
	}

	/** Where the nearest pirate ship (or floating debris too) is, from the player's ship. */
	Vector2 nearest(Pirates p, boolean debris) {
		Vector2 best = null;
		// Sinking ships are never aimed at.
		for (Pirates.Pirate s : p.pirates) if (!s.sinking && (best == null || s.pos.dst(p.playerPos) < best.dst(p.playerPos))) best = s.pos;
		if (debris) for (Pirates.Debris d : p.debris) {
			Vector2 pos = new Vector2(d.bounds.x, d.bounds.y);
			if (best == null || pos.dst(p.playerPos) < best.dst(p.playerPos)) best = pos;
		}
		return best.cpy().sub(p.playerPos);
	}

	@Test
	public void pirates() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_pirates", 23);
		Pirates p = g.appLoader.pirates;
		h.tap(478, 65); // play
		h.step(20);
		float before = h.progress();
		for (int i = 0; i < 3000 && h.progress() <= before; i++) { // sail to the nearest target, shoot it when near
			Vector2 to = nearest(p, true);
			// The stick is held 50 px from its centre in the target's direction. For a target due
			// right, that is (150, 90) to sail or (750, 90) to fire.
			float stickX = to.len() > 300 ? 100 : 700; // the left stick sails, the right one fires
			to.nor();
			hold(stickX + to.x * 50, 90 + to.y * 50);
		}
		assertTrue(h.progress() > before);
		for (int i = 0; i < 3000 && !p.gameOver; i++) { // ram a pirate ship: the round is lost
			Vector2 to = nearest(p, false).nor();
			hold(100 + to.x * 50, 90 + to.y * 50);
		}
		touch(false, 0, 0);
		assertTrue(p.gameOver);
		h.stepUntil(() -> !p.gameOver, 200);
		assertTrue(p.playerHp == 100 && p.playerPos.x == 1024 && p.pirates.size > 0); // a new sea
		h.exit(760, 440);
	}

	@Test
	public void doubleLanes() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_doubleLanes", 48);
		DoubleLanes d = g.appLoader.doubleLanes;
		h.tap(312, 245); // play
		float before = h.progress();
		for (int i = 0; i < 2000 && h.progress() <= before; i++) { // each car dodges the next block into its coin's lane
			for (int side = 0; side < 2; side++) {
				DoubleLanes.RoadObject next = null;
				for (DoubleLanes.RoadObject o : d.roadObjects)
					if (!o.isCoin && o.lane / 2 == side && o.bounds.y + o.bounds.height > d.carBounds[side].y && (next == null || o.bounds.y < next.bounds.y)) next = o;
				if (next != null && next.lane == d.carLane[side]) h.tap(side == 0 ? 100 : 380, 400);
			}
			h.step();
		}
		assertTrue(h.progress() > before);
		h.stepUntil(() -> d.gameOver, 1000); // left alone, a car hits a block
		h.stepUntil(() -> !d.gameOver, 200);
		assertTrue(d.roadObjects.size == 0 && d.roadSpeed < 1); // the next round starts from still
		h.exit(443, 640);
	}

	@Test
	public void avoid() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_avoid", 24);
		Avoid v = g.appLoader.avoid;
		h.tap(312, 245); // play
		float before = h.progress();
		for (int i = 0; i < 500 && h.progress() <= before; i++) { // one square towards the coin, out of the tractors' way
			float dx = v.coinBounds.x - v.pos.x, dy = v.coinBounds.y - v.pos.y;
			// hop swipes as part of these tests, so short-circuiting makes at most one swipe per
			// pass. The horizontal hop is tried first, then the vertical one. If the square is
			// clear, or no hop is possible, one frame is stepped instead.
			if (v.tweening) h.step();
			else if (v.coinActive && Math.abs(dx) >= 10 && hop(v, Math.signum(dx) * 53, 0)) continue;
			else if (v.coinActive && Math.abs(dx) < 10 && Math.abs(dy) >= 10 && hop(v, 0, Math.signum(dy) * 53)) continue;
			else if (clear(v, v.pos.x, v.pos.y) || !hop(v, 53, 0) && !hop(v, -53, 0) && !hop(v, 0, 53) && !hop(v, 0, -53)) h.step();
		}
		assertTrue(h.progress() > before);
		h.stepUntil(() -> v.gameOver, 1000); // standing still, a tractor runs over the pet
		h.stepUntil(() -> !v.gameOver, 200);
		assertTrue(v.pos.x == 240 && v.pos.y == 362 && v.tractors.size <= 1); // back in the middle of a new field
		h.exit(443, 640);
	}

	/** No tractor of Avoid runs over the square at (x, y) in the next 0.6 s. */
	static boolean clear(Avoid v, float x, float y) {
		for (Avoid.Tractor t : v.tractors) {
			boolean across = t.direction == Avoid.Tractor.RIGHT || t.direction == Avoid.Tractor.LEFT;
			float side = across ? t.bounds.y - y : t.bounds.x - x, ahead = across ? x - t.bounds.x : y - t.bounds.y;
			// Flipped so that ahead is positive in the tractor's direction of travel.
			if (t.direction == Avoid.Tractor.LEFT || t.direction == Avoid.Tractor.DOWN) ahead = -ahead;
			// A tractor blocks within 42 px sideways, and from 60 px behind to 60 px plus 0.6 s of
			// travel ahead: at speed 100, that is 120 px.
			if (Math.abs(side) < 42 && ahead > -60 && ahead < 60 + t.speed * 0.6f) return false;
		}
		return true;
	}

	/** Swipes Avoid's pet one square by (dx, dy) if that square is in the field and no tractor comes over it. */
	boolean hop(Avoid v, float dx, float dy) {
		float x = v.pos.x + dx, y = v.pos.y + dy;
		if (x < 180 || x > 300 || y < 300 || y > 420 || !clear(v, x, y)) return false;
		// The swipe always starts at (240, 500) and moves 100 px in the sign's direction, wherever
		// the pet stands.
		swipe(240, 500, Math.signum(dx) * 100, Math.signum(dy) * 100);
		return true;
	}

	/** A quick swipe from (x, y) by (dx, dy). */
	void swipe(float x, float y, float dx, float dy) {
		h.press(x, y);
		h.dragTo(x + dx, y + dy, 3);
		h.release();
	}

	@Test
	public void surfer() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_surfer", 27);
		Surfer s = g.appLoader.surfer;
		h.tap(478, 65); // play
		float before = h.progress();
		for (int i = 0; i < 2000 && h.progress() <= before; i++) { // swipe the wave up or down to the next one's height
			if (s.currentWave.transition || s.currentWave.height == s.nextWave.height) h.step();
			else swipe(400, 240, 0, s.currentWave.height < s.nextWave.height ? 150 : -150);
		}
		assertTrue(h.progress() > before);
		h.stepUntil(() -> s.gameOver, 1000); // left alone, the board hits a wave of another height
		h.stepUntil(() -> !s.gameOver, 200);
		assertTrue(s.wavesRelocated == 8 && s.currentWave == s.waves.get(1)); // a new row of waves
		h.exit(760, 355);
	}

	@Test
	public void ropeJump() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_ropeJump", 46);
		RopeJump r = g.appLoader.ropeJump;
		h.tap(312, 245); // play
		h.step(15);
		h.tap(140, 65); // up to the next bridge, which has no car yet
		earn(100); // landing from a climb pays
		for (int i = 0; i < 1500 && !r.gameOver; i++) { // keep climbing until a car runs into the pet
			if (r.onBridge) h.tap(140, 65);
			else h.step();
		}
		assertTrue(r.gameOver);
		h.stepUntil(() -> !r.gameOver, 200);
		assertTrue(r.currentBridgeIndex == 0 && r.onBridge); // back on the lowest bridge
		h.exit(443, 640);
	}

	/** Steers the skier towards the x of the nearest coin (or tree, rock...) coming up the slope. */
	void steer(Skiis s, boolean coin) {
		float tx = -1, ty = -1e9f;
		if (coin) {
			// The nearest coin below the player is the one with the greatest y still under
			// playerBounds.y.
			for (Skiis.SkiCoin c : s.coins) if (c.active && !c.shrinking && c.bounds.y < s.playerBounds.y && c.bounds.y > ty) { tx = c.bounds.x; ty = c.bounds.y; }
		} else {
			for (Skiis.Obstacle o : s.obstacles) if (o.type < Skiis.JUMP && o.bounds.y < s.playerBounds.y && o.bounds.y > ty) { tx = o.bounds.x; ty = o.bounds.y; }
		}
		// No target, or one within 8 px, lifts the finger.
		if (tx < 0 || Math.abs(tx - s.playerBounds.x) < 8) touch(false, 0, 0);
		else hold(tx > s.playerBounds.x ? 470 : 10, 300);
	}

	@Test
	public void skiis() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_skiis", 45);
		Skiis s = g.appLoader.skiis;
		h.tap(312, 245); // play
		float before = h.progress();
		for (int i = 0; i < 3000 && h.progress() <= before; i++) steer(s, true);
		assertTrue(h.progress() > before);
		for (int i = 0; i < 3000 && !s.gameOver; i++) steer(s, false); // into a tree
		touch(false, 0, 0);
		assertTrue(s.gameOver);
		h.stepUntil(() -> !s.gameOver, 200);
		assertTrue(s.playerBounds.x == 512 && s.trail.size <= 1); // the next run starts at the top, no tracks yet
		h.exit(443, 640);
	}

	@Test
	public void balloon() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_balloon", 17);
		Balloon b = g.appLoader.balloon;
		h.tap(312, 245); // play
		float before = h.progress();
		for (int i = 0; i < 3000 && h.progress() <= before; i++) { // hold a side to drift the balloon under the next coin
			// The balloon would come to rest at speed·|speed| / 700, a stop at deceleration 350:
			// speed 70 drifts 7 px further.
			float target = 240, stop = b.posX + b.speed * Math.abs(b.speed) / 700;
			Balloon.BalloonCoin next = null;
			// The next coin is the lowest one above the balloon's y - 20.
			for (Balloon.BalloonCoin c : b.coins) if (c.bounds.y > b.balloonBounds.y - 20 && (next == null || c.bounds.y < next.bounds.y)) next = c;
			if (next != null) target = next.bounds.x;
			if (Math.abs(target - stop) < 10) touch(false, 0, 0);
			else hold(target < stop ? 100 : 380, 300);
		}
		assertTrue(h.progress() > before);
		for (int i = 0; i < 500 && !b.gameOver; i++) hold(100, 300); // into the left cliffs
		touch(false, 0, 0);
		assertTrue(b.gameOver);
		h.stepUntil(() -> !b.gameOver, 200);
		assertTrue(b.instructions && b.posX == 240); // the next flight starts from the middle, asking to play
		h.tap(312, 245);
		assertFalse(b.instructions);
		h.exit(443, 640);
	}

	@Test
	public void bouncy() {
		open("VehicleGamesTest_bouncy", 2);
		Bouncy b = g.appLoader.bouncy;
		b.gen.setSeed(1);
		h.tap(312, 245); // play
		float before = h.progress();
		for (int i = 0; i < 3000 && h.progress() <= before; i++) { // hold the umbrella under the lowest blob still bouncing across
			Bouncy.Blob low = null;
			// Only blobs past x 60 with fewer than 3 umbrella bounces are covered.
			for (Bouncy.Blob o : b.blobs) if (o.pos.x > 60 && o.umbrellaJumps < 3 && (low == null || o.pos.y < low.pos.y)) low = o;
			if (low == null) touch(false, 0, 0);
			else hold(low.pos.x, 300);
		}
		assertTrue(h.progress() > before);
		touch(false, 0, 0);
		h.stepUntil(() -> b.gameOverT > 0, 2000); // a blob falls past the umbrella
		h.stepUntil(() -> b.gameOverT == 0, 100);
		assertTrue(b.blobs.size == 0 && b.score == 0); // the next round starts empty
		h.exit(443, 632);
	}

	@Test
	public void swingCopter() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest_swingCopter", 33);
		SwingCopter s = g.appLoader.swingCopter;
		h.tap(312, 245); // play
		float accX = s.accX;
		h.step();
		// One frame tells which way the copter swings, by how accX moved.
		boolean right = s.accX > accX; // which way it swings now
		float before = h.progress();
		for (int i = 0; i < 3000 && h.progress() <= before; i++) { // tap to swing towards the gap of the next pipes
			float target = 240;
			// The first left-side pipe in list order not yet below the copter sets the target,
			// with its gap 100 px right of posX.
			for (SwingCopter.Pipe p : s.pipes) if (!p.rightSide && p.posY + 40 > s.bounds.y - 40) { target = p.posX + 100; break; }
			// It would stop at accX·|accX| / 0.48 from posX: accX = 2.4 drifts 12 px further. A
			// tap is needed only when that side differs from the target's.
			boolean wantRight = target > s.posX + s.accX * Math.abs(s.accX) / 0.48f; // where it would come to rest
			if (wantRight != right) {
				h.tap(240, 400);
				right = wantRight;
			} else h.step();
		}
		assertTrue(h.progress() > before);
		h.stepUntil(() -> s.gameOver, 1000); // left alone, it swings into a pipe
		h.stepUntil(() -> !s.gameOver, 200);
		assertTrue(s.pipes.size == 0 && s.posX > 230 && s.posX < 250); // the next flight starts in the middle
		h.exit(443, 640);
	}

	@Test
	public void cartoon() {
		open("VehicleGamesTest_cartoon", 51);
		com.fenlavex.games.cartoon.Cartoon c = g.appLoader.cartoon;
		h.tap(478, 65); // play
		float before = h.progress();
		// The finger is down 8 frames out of every 20.
		for (int i = 0; i < 3000 && h.progress() <= before; i++) touch(i % 20 < 8, 400, 240); // propeller on and off: up and down through the coins
		assertTrue(h.progress() > before);
		touch(false, 0, 0);
		h.stepUntil(() -> (Boolean) field(c, "gameOver"), 3000); // rolling along the ground until something hits the car
		h.stepUntil(() -> !(Boolean) field(c, "gameOver"), 200);
		float carY = (Float) field(c, "carY");
		// The next run is expected to start with carY above 190 and at most 200.
		assertTrue(!(Boolean) field(c, "crashed") && carY > 190 && carY <= 200); // the next run starts in the air
		h.exit(760, 355);
	}
}
