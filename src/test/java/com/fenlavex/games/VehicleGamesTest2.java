package com.fenlavex.games;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

/** More vehicle games of the menu, each opened as the menu does, played, and left for the house. */
public class VehicleGamesTest2 {
	GameHarness h;
	Game g;

	/** Opens game {@code i} from the house as the menu does and waits until it shows. */
	void open(String save, int i) {
		h = GameHarness.house(save);
		g = h.g();
		g.appLoader.loadGame(i);
		h.stepUntil(() -> g.app != null && !g.app.loadingAssets && !g.appTransition.active(), 2000);
	}

	/** A field of a game's class, which the games keep to their own package. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no field " + name);
	}

	/** The reward bar's fill, which Game.addCoins raises in a game. */
	float progress() {
		return get(g, "miniGameProgress");
	}

	boolean down;

	/** One frame with the finger held at (x, y) or lifted. */
	void touch(boolean hold, float x, float y) {
		if (hold && !down) h.press(x, y);
		else if (!hold && down) h.release();
		else h.step();
		down = hold;
	}

	/** Taps the exit button and waits for the house. */
	void leave(float x, float y) {
		h.tap(x, y);
		h.stepUntil(() -> g.app == null && !g.appTransition.active(), 2000);
	}

	/** Holds the propeller, which lifts the car, while it is below the coins' height, until the condition holds. */
	void hover(Object cartoon, BooleanSupplier until, int frames) {
		for (int i = 0; i < frames && !until.getAsBoolean(); i++) touch((float) get(cartoon, "carY") < 260, 400, 240);
		assertTrue(until.getAsBoolean());
	}

	@Test
	public void cartoon() {
		open("VehicleGamesTest2_cartoon", 51);
		Object c = g.appLoader.cartoon;
		((Random) get(c, "gen")).setSeed(2);
		h.tap(478, 65); // play
		float before = progress();
		hover(c, () -> progress() > before, 3000); // coins on the way
		hover(c, () -> get(c, "crashed"), 5000); // something on the way hits
		touch(false, 0, 0);
		h.stepUntil(() -> !(boolean) get(c, "crashed"), 500); // the pet falls off, the screen goes dark and the next run starts
		assertEquals(200, (float) get(c, "carY"), 5);
		assertFalse(get(c, "gameOver"));
		assertTrue(((List<?>) get(c, "objects")).stream().allMatch(o -> o.getClass().getSimpleName().equals("Coin")));
		leave(760, 355);
	}

	/** Taps to swing the copter back when it would stop past the gap under the lowest pipe still to pass. */
	void steer(SwingCopter s) {
		float target = 240;
		for (SwingCopter.Pipe p : s.pipes) if (!p.rightSide && p.valuable) { target = p.posX + 95; break; }
		int direction = get(s, "direction");
		float stop = s.posX + 0.7f * s.accX * Math.abs(0.7f * s.accX) / 0.48f;
		if (direction > 0 ? stop > target : stop < target) h.tap(240, 600);
		else h.step();
	}

	@Test
	public void swingCopter() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest2_swingCopter", 33);
		SwingCopter s = g.appLoader.swingCopter;
		h.tap(312, 245); // play
		float before = progress();
		for (int i = 0; i < 2000 && progress() <= before; i++) steer(s); // through the gaps between the pipes
		assertTrue(progress() > before);
		h.stepUntil(() -> s.gameOver, 2000); // left alone it swings into a pipe or a mace
		h.stepUntil(() -> !s.gameOver, 200); // the next round starts
		assertEquals(0, s.pipes.size);
		assertEquals(240, s.posX, 1); // from the middle
		leave(443, 640);
	}

	/** Holds the finger over the next falling blob, so the umbrella under it bounces it on. */
	void catchBlobs(Bouncy b) {
		Bouncy.Blob next = null;
		for (Bouncy.Blob blob : b.blobs) if (blob.yVel < 0 && blob.pos.y > 218 && blob.pos.x > 60 && (next == null || blob.pos.y < next.pos.y)) next = blob;
		if (next == null) h.step();
		else if (down) h.dragTo(next.pos.x, 500, 1);
		else touch(true, next.pos.x, 500);
	}

	@Test
	public void bouncy() {
		open("VehicleGamesTest2_bouncy", 2);
		Bouncy b = g.appLoader.bouncy;
		b.gen.setSeed(1);
		h.tap(312, 245); // play
		float before = progress();
		for (int i = 0; i < 3000 && progress() <= before; i++) catchBlobs(b); // three bounces carry a blob to the right side
		assertTrue(progress() > before);
		assertEquals(1, b.score);
		touch(false, 0, 0);
		h.stepUntil(() -> b.gameOverT > 0, 1000); // a blob missed falls
		assertEquals(b.score, b.record); // the best score is kept
		h.stepUntil(() -> b.gameOverT == 0, 100); // the next round starts afresh
		assertEquals(0, b.score);
		assertEquals(0, b.blobs.size);
		leave(443, 632);
	}

	/** Holds the left or the right half of the screen, or lets go, to bring the balloon to x and stop there. */
	void steer(Balloon b, float x) {
		float stop = b.posX + b.speed * Math.abs(b.speed) / 700;
		if (Math.abs(stop - x) < 5) touch(false, 0, 0);
		else if (down) h.dragTo(stop < x ? 400 : 80, 300, 1);
		else touch(true, stop < x ? 400 : 80, 300);
	}

	@Test
	public void balloon() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest2_balloon", 17);
		Balloon b = g.appLoader.balloon;
		h.tap(312, 245); // play
		float before = progress();
		for (int i = 0; i < 3000 && progress() <= before; i++) { // beside the next coin, clear of the walls
			float x = 240;
			for (Balloon.BalloonCoin c : b.coins) if (c.bounds.y > b.posY + 100) { x = c.bounds.x < 240 ? c.bounds.x + 45 : c.bounds.x - 45; break; }
			steer(b, x);
		}
		assertTrue(progress() > before);
		touch(true, 80, 300); // into the left wall
		h.stepUntil(() -> b.gameOver, 500);
		touch(false, 0, 0);
		h.stepUntil(() -> !b.gameOver, 200); // the next round waits for play
		assertTrue(b.instructions);
		assertEquals(240, b.posX, 0);
		assertEquals(0, b.coins.size);
		h.tap(312, 245);
		assertFalse(b.instructions);
		leave(443, 640);
	}

	/** Holds the side to turn to: away from a tree or rock just ahead, else towards the next coin down the slope. */
	void ski(Skiis s) {
		float px = s.playerBounds.x, py = s.playerBounds.y, target = px;
		for (Skiis.SkiCoin c : s.coins) if (c.active && c.bounds.y < py && c.bounds.y > py - 300) { target = c.bounds.x; break; }
		for (Skiis.Obstacle o : s.obstacles) if (o.type != Skiis.JUMP && o.bounds.y < py + 30 && o.bounds.y > py - 160
				&& Math.abs(o.bounds.x - px) < o.bounds.radius + 45) target = px + Math.signum(px - o.bounds.x + 0.1f) * 200;
		if (Math.abs(target - px) < 8) touch(false, 0, 0);
		else if (down) h.dragTo(target > px ? 480 : 0, 300, 1);
		else touch(true, target > px ? 480 : 0, 300);
	}

	@Test
	public void skiis() {
		MathUtils.random.setSeed(1);
		open("VehicleGamesTest2_skiis", 45);
		Skiis s = g.appLoader.skiis;
		h.tap(312, 245); // play
		float before = progress();
		for (int i = 0; i < 3000 && progress() <= before; i++) ski(s); // down the slope through the coins
		assertTrue(progress() > before);
		touch(false, 0, 0);
		h.stepUntil(() -> s.gameOver, 3000); // straight on into a tree or a rock
		h.stepUntil(() -> !s.gameOver, 200); // the next run starts at the top
		assertEquals(512, s.playerBounds.x, 0);
		for (Skiis.Obstacle o : s.obstacles) assertTrue(o.tileY < 0); // a new slope below the screen
		leave(443, 640);
	}
}
