package com.fenlavex.games;

import static com.fenlavex.GameHarness.field;
import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;

import com.fenlavex.GameHarness;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

/** The action games of the menu: each opens, plays, pays into the reward bar, starts its next round and goes back. */
public class ActionGamesTest {
	GameHarness h;
	Game g;

	/** Opens game {@code i} from the house as the menu does and starts it by its play button. */
	AppHandler open(int i) {
		h = GameHarness.house("ActionGamesTest_game" + i);
		g = h.g();
		MathUtils.random.setSeed(i); // the same layout whatever ran before
		h.open(true, i);
		if (g.app.landscape) h.tap(478, 65); else h.tap(312, 245);
		h.step(15);
		return g.app;
	}

	@Test
	public void boxes() {
		Boxes game = (Boxes) open(3);
		game.gen.setSeed(3);
		h.stepUntil(() -> game.started, 200);
		// walk to a coin that has landed, climbing the crates on the way, and out from under falling ones
		for (int i = 0; i < 600 && h.progress() == 0 && !game.gameOver; i++) {
			float pet = game.groundBound.x + game.groundBound.width / 2, to = pet;
			for (Boxes.BoxCoin c : game.coins) if (c.collided) to = c.tileX * 80 + 50;
			boolean[] falling = new boolean[6];
			for (Boxes.Box b : game.boxes) if (!b.collided) falling[b.tileX] = true;
			if (falling[(int) (pet - 25) / 80] || falling[(int) (pet + 25) / 80] || falling[(int) to / 80]) {
				to = 1000;
				for (int c = 0; c < 6; c++) if (!falling[c] && Math.abs(c * 80 + 40 - pet) < Math.abs(to - pet)) to = c * 80 + 40;
			}
			if (Math.abs(to - pet) < 10) h.release();
			else h.press(to > pet ? 400 : 80, 400);
		}
		assertTrue(h.progress() > 0);
		h.release();
		h.stepUntil(() -> game.gameOver, 3000); // a crate falls on the pet standing still
		h.stepUntil(() -> !game.gameOver && game.started && game.crates == 0, 300);
		h.exit(443, 640);
	}

	@Test
	public void umbrella() {
		Umbrella game = (Umbrella) open(40);
		game.gen.setSeed(1); // the same pipes each run
		// close the umbrella to drop through each pair of pipes while it opens wide
		for (int i = 0; i < 2000 && h.progress() == 0 && !game.gameOver; i++) {
			Object pipe = null;
			for (Object p : game.pipes) if (pipe == null && (float) field(p, "posY") < 740) pipe = p;
			float deg = (float) field(pipe, "pipeDeg");
			if ((float) field(pipe, "posY") > 520 || MathUtils.sinDeg(deg) > 0 && MathUtils.cosDeg(deg) < 0.3f) h.press(240, 400);
			else h.release();
		}
		assertTrue(h.progress() > 0);
		h.release();
		h.stepUntil(() -> game.gameOver, 1000); // floating slowly, a pair of pipes closes on it
		h.stepUntil(() -> !game.gameOver && game.pipes.size == 2, 300);
		h.exit(443, 765);
	}

	@Test
	public void flappy() {
		Flappy game = (Flappy) open(28);
		// flap to keep through the gap of the next pair of pipes
		for (int i = 0; i < 1000 && h.progress() == 0 && !game.crashed; i++) {
			float gap = (game.pipe.x + 78 > 30 && game.pipe.x < game.pipe1.x || game.pipe1.x + 78 < 30 ? game.pipe.y : game.pipe1.y) + 547;
			if (game.birdY < gap - 20 && game.birdAcc <= 0) h.tap(240, 400);
			else h.step();
		}
		assertTrue(h.progress() > 0);
		h.stepUntil(() -> game.crashed, 300); // falls to the ground
		h.stepUntil(() -> !game.crashed && game.waitingToStart, 300);
		h.exit(443, 640);
	}

	@Test
	public void chopTree() {
		ChopTree game = (ChopTree) open(43);
		// chop on the side away from the twig of the bottom log and the one above it
		for (int i = 0; i < 10; i++) {
			boolean right = true;
			for (int k = 0; k < 5; k++) if (game.treeTargetY[k] <= 312 && game.twig[k] == 1) right = false;
			h.tap(right ? 380 : 100, 400);
			h.step(5);
		}
		assertFalse(game.gameOver);
		assertEquals(10 * 2 / 300f, h.progress(), 1e-4f);
		h.stepUntil(() -> game.gameOver, 200); // the time runs out
		h.stepUntil(() -> !game.gameOver && !game.gameStarted, 200);
		h.exit(443, 640);
	}

	@Test
	public void arrow() {
		Arrow game = (Arrow) open(36);
		// draw the bow, let go at full power aimed where the moving target will be when the arrow gets there
		h.press(400, 170);
		h.stepUntil(() -> (float) field(game, "power") > 0.98f, 200);
		float best = 0, miss = 1000;
		for (float deg = -10; deg < 40; deg += 0.5f) {
			float c = MathUtils.cosDeg(deg), s = MathUtils.sinDeg(deg), t = (game.targetRect.x - 180 - 38 * c) / (600 * c);
			float y = 170 + 38 * s + 600 * s * t - 150 * t * t;
			float target = MathUtils.sinDeg((float) field(game, "targetDeg") + 40 * t) * 130 + 183.5f + 49.5f;
			if (Math.abs(y - target) < miss) { miss = Math.abs(y - target); best = deg; }
		}
		h.dragTo(180 + 200 * MathUtils.cosDeg(best), 170 + 200 * MathUtils.sinDeg(best), 1);
		h.release();
		h.stepUntil(() -> h.progress() > 0, 100);
		for (int i = 0; i < 3; i++) { // three arrows into the ground
			h.stepUntil(() -> !(boolean) field(game, "firedArrow"), 100);
			h.tap(300, 40);
			h.step(30);
		}
		assertTrue((boolean) field(game, "gameOver"));
		h.stepUntil(() -> !(boolean) field(game, "gameOver") && (int) field(game, "lives") == 3, 200);
		h.exit(760, 355);
	}

	/** Whether a shot from {@code from} as it turns in the next frame falls into the cannon {@code to}. */
	static boolean lands(CannonLand.Pole from, CannonLand.Pole to) {
		float angle = MathUtils.sinDeg(from.deg + 4) * 60, fall = 0;
		float x = from.posX + MathUtils.cosDeg(angle) * 55, y = from.posY + MathUtils.sinDeg(angle) * 55;
		for (int i = 0; i < 40; i++) {
			x += MathUtils.cosDeg(angle) * 0.04f * 650;
			y += MathUtils.sinDeg(angle) * 0.04f * 650;
			fall += 0.4f;
			y -= fall * 0.04f * 60;
			if (Math.hypot(x - to.posX, y - to.posY) < 55) return true;
		}
		return false;
	}

	@Test
	public void cannonLand() {
		CannonLand game = (CannonLand) open(29);
		// fire when the cannon points into the next one
		for (int i = 0; i < 1000 && h.progress() == 0; i++) {
			CannonLand.Pole from = game.heroPole, to = null;
			if (from != null) for (CannonLand.Pole p : game.poles) if (p.posX > from.posX && (to == null || p.posX < to.posX)) to = p;
			if (from != null && lands(from, to)) h.tap(400, 240);
			else h.step();
		}
		assertTrue(h.progress() > 0);
		h.stepUntil(() -> MathUtils.sinDeg(game.heroPole.deg + 4) < -0.8f, 200);
		h.tap(400, 240); // fired at the ground
		h.stepUntil(() -> game.gameOver, 200);
		h.stepUntil(() -> !game.gameOver && game.heroPole == game.poles.first(), 200);
		h.exit(760, 355);
	}

	@Test
	public void grappling() {
		Grappling game = (Grappling) open(25);
		// hook the ceiling while falling, let go once swung past the hook going up
		for (int i = 0; i < 600 && h.progress() == 0 && !game.gameOver; i++) {
			com.badlogic.gdx.math.Vector2 v = game.hero.getLinearVelocity();
			if (game.rope == null && v.y <= 0) h.press(400, 240);
			else if (game.rope != null && v.x > 0 && v.y > 0 && game.hero.getPosition().x > game.rope.getAnchorB().x) h.release();
			else h.step();
		}
		assertTrue(h.progress() > 0);
		h.release(); // falls out of the cave
		h.stepUntil(() -> game.gameOver, 300);
		h.stepUntil(() -> !game.gameOver && game.hero.getPosition().x < 2, 200);
		h.exit(760, 355);
	}

	@Test
	public void birdJump() {
		BirdJump game = (BirdJump) open(12);
		h.tap(240, 400); // the first flap starts
		// flap to meet the next coin on the tree the bird flies to
		for (int i = 0; i < 1000 && h.progress() == 0 && !game.gameOver; i++) {
			float target = Float.MAX_VALUE;
			for (BirdJump.BirdCoin c : game.coins)
				if ((c.bounds.x > 240) == game.goingRight && c.bounds.y > game.bird.y - 60) target = Math.min(target, c.bounds.y);
			if (game.bird.y < target - 60 && game.velY < 0) h.tap(240, 400);
			else h.step();
		}
		assertTrue(h.progress() > 0);
		h.stepUntil(() -> game.gameOver, 300); // falls out of sight
		h.stepUntil(() -> !game.gameOver && game.waitingToStart, 200);
		h.exit(443, 632);
	}

	@Test
	public void barrelJump() {
		BarrelJump game = (BarrelJump) open(31);
		h.press(game.rightCirc.x, game.rightCirc.y); // walk right along the floor's coins
		h.stepUntil(() -> h.progress() > 0, 100);
		h.release();
		h.stepUntil(() -> game.gameOver, 1000); // standing still, a barrel rolls into the pet
		h.stepUntil(() -> !game.gameOver && game.heroPos.x == 50, 200);
		h.exit(760, 355);
	}

	@Test
	public void ninja() {
		Ninja game = (Ninja) open(42);
		// jump to the other wall when the next rack or crane comes down on the pet's side
		for (int i = 0; i < 1000 && h.progress() == 0 && !game.gameOver; i++) {
			com.badlogic.gdx.math.Rectangle next = null;
			for (Object o : game.obstacles) {
				com.badlogic.gdx.math.Rectangle r = (com.badlogic.gdx.math.Rectangle) field(o, "bounds");
				if (r.y + r.height > 260 && (next == null || r.y < next.y)) next = r;
			}
			if (!game.jumping && next != null && next.y < 520 && (next.x == 50) == game.leftSide) h.tap(240, 400);
			else h.step();
		}
		assertTrue(h.progress() > 0);
		h.stepUntil(() -> game.gameOver, 500); // staying on one wall, it runs into a rack or crane
		h.stepUntil(() -> !game.gameOver && game.obstacles.size == 0, 200);
		h.exit(443, 640);
	}

	/** Whether a jump now carries the slug through the gap between the trees as they slide past. */
	static boolean clears(SlugSlide game) {
		float tx = game.tree.x, ty = game.tree.y, y = 260, acc = 800;
		for (int k = 0; k < 60; k++) {
			tx -= 480 * 0.866f * 0.04f;
			ty += 480 * 0.5f * 0.04f;
			y = Math.max(260, y + acc * 0.04f);
			acc -= 36;
			if (tx + 56 > 73 && tx + 2 < 123 && (y + 36 < ty + 426 + 25 || y + 36 > ty + 570 - 25)) return false;
		}
		return true;
	}

	@Test
	public void slugSlide() {
		SlugSlide game = (SlugSlide) open(57);
		// jump when the jump goes through the gap of the coming trees
		for (int i = 0; i < 1000 && h.progress() == 0 && !game.gameOver; i++) {
			if (!game.snailAirborne && game.tree.x < 700 && clears(game)) h.tap(240, 400);
			else h.step();
		}
		assertTrue(h.progress() > 0);
		h.stepUntil(() -> game.gameOver, 300); // slides into the next tree
		h.stepUntil(() -> !game.gameOver && game.tree.x > 1000, 200); // the trees start far away again
		h.exit(443, 640);
	}

	/** Where the swinging fruit is from the pen's line when a pen shot now reaches its height. */
	static float fruitOffset(PineapplePen game) {
		float t = (game.fruitBounds.y - 100) / 1200;
		return Math.abs(MathUtils.sinDeg(game.fruitDeg + t * game.fruitSpeed * 190) * 185);
	}

	@Test
	public void pineapplePen() {
		PineapplePen game = (PineapplePen) open(53);
		h.stepUntil(() -> game.fruitAlpha == 1 && fruitOffset(game) < 20, 300);
		h.tap(240, 400); // the pen flies into the fruit
		h.stepUntil(() -> h.progress() > 0, 50);
		h.stepUntil(() -> game.readyToFire && game.fruitAlpha == 1 && fruitOffset(game) > 150, 300);
		h.tap(240, 400); // and past it
		h.stepUntil(() -> game.gameOver, 50);
		h.stepUntil(() -> !game.gameOver && game.readyToFire, 200);
		h.exit(443, 640);
	}

	@Test
	public void tinyWings() {
		TinyWings game = (TinyWings) open(50);
		h.press(400, 240); // press down into the hills and roll over the coins on them
		h.stepUntil(() -> h.progress() > 0, 1500);
		h.release();
		h.stepUntil(() -> game.gameOver, 1000); // the fuel runs out
		h.stepUntil(() -> !game.gameOver && game.fuel > 0.9f, 200); // full again
		h.exit(760, 355);
	}

	/** Tilts the device to bring the pet over the platform it is about to land on, or away from it. */
	void steer(com.fenlavex.games.jump.Jump game, boolean toward) {
		com.badlogic.gdx.math.Vector2 pet = (com.badlogic.gdx.math.Vector2) field(game, "player");
		float reach = pet.y + ((float) field(game, "vSpeed") > 0 ? 200 : 0);
		com.badlogic.gdx.math.Rectangle target = null;
		for (Object p : (java.util.List<?>) field(game, "platforms")) {
			com.badlogic.gdx.math.Rectangle r = (com.badlogic.gdx.math.Rectangle) field(p, "collBounds");
			if (r.y + r.height <= reach && (target == null || r.y > target.y)) target = r;
		}
		float tilt = target == null ? 0 : MathUtils.clamp((pet.x + 25 - target.x - 45) / 40, -2.4f, 2.4f);
		h.input.accelerometerX = toward ? tilt : tilt > 0 ? -2.4f : 2.4f;
	}

	@Test
	public void jump() {
		com.fenlavex.games.jump.Jump game = (com.fenlavex.games.jump.Jump) open(35);
		h.tap(90, 145); // the hand pushes the pet onto the spring
		for (int i = 0; i < 1500 && h.progress() == 0; i++) {
			steer(game, true);
			h.step();
		}
		assertTrue(h.progress() > 0);
		h.stepUntil(() -> { steer(game, false); return (float) field(game, "gameOverT") > 0; }, 1500); // steered past the platforms, it falls
		h.stepUntil(() -> (boolean) field(game, "moyIdle"), 100); // back at the start, waiting for the push
		h.exit(443, 640);
	}

	@Test
	public void jumpLetsAGingermansFlamesGoWhenItFallsBehind() throws Exception {
		com.fenlavex.games.jump.Jump game = (com.fenlavex.games.jump.Jump) open(35);
		h.tap(90, 145);
		h.step(10);
		int textures = com.badlogic.gdx.graphics.Texture.getNumManagedTextures();
		java.lang.reflect.Constructor<?> monster = Class.forName("com.fenlavex.games.jump.Monster").getDeclaredConstructor(
				com.fenlavex.games.jump.Jump.class, float.class, float.class, int.class);
		monster.setAccessible(true);
		java.util.List<Object> monsters = field(game, "monsters");
		monsters.add(monster.newInstance(game, 100f, -2000f, 1)); // a gingerman, its two flames, far below the view
		assertEquals(textures + 2, com.badlogic.gdx.graphics.Texture.getNumManagedTextures());
		h.step();
		assertTrue(monsters.isEmpty());
		assertEquals(textures, com.badlogic.gdx.graphics.Texture.getNumManagedTextures());
		h.exit(443, 640);
	}
}
