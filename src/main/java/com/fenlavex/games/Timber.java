/*
 * Runs a log-hopping mini-game in which the pet stands on a diagonal chain of seven logs and jumps
 * one or two logs ahead, collecting coins and falling through holes. Each frame, update copies
 * touch input, finishes asset loading first, then scrolls logs, reads taps, and moves the pet in
 * that order. The seven logs are parallel arrays used as a ring: a log scrolled off the left is
 * reused at the far end with a fresh type, hole and coin. timberOffset slides the whole scene in
 * from below before play and back out after a fall, and reset runs once it is fully hidden.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Timber extends AppHandler {

	Random gen = new Random();

	float x;
	float y;

	boolean isTouched, justTouched;
	OrthographicCamera cam;

	static final int MUSIC = 2;
	AssetManager manager = new AssetManager();

	float delta;

	TextureRegion backgroundR;
	TextureRegion[] timberR = new TextureRegion[3];
	TextureRegion timberCoinR;
	TextureRegion[] timberControlR = new TextureRegion[2];
	TextureRegion instructionsR;

	Sound timberJumpS;
	Sound timberLandS;

	float cloudX = -350;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 640, 34);

	boolean instructions;
	float instrAlpha;

	// TIMBER
	boolean[] timberHole = new boolean[7];
	/**
	 * Parallel per-log arrays indexed by slot 0 to 6, so timberUnderMoy wraps from 6 back to 0 as
	 * the ring turns.
	 */
	boolean[] timberCoin = new boolean[7];
	int[] timberType = new int[7];
	float[] timberX = new float[7];
	float[] timberY = new float[7];

	/**
	 * Vertical shift of logs and pet; -600 hides them, and moving at 560 per second it takes about
	 * 1.07 s to reach 0, when input is accepted again.
	 */
	float timberOffset;
	int timberUnderMoy;

	/**
	 * Horizontal pixels left to scroll for the current jump; totalToMove keeps the starting value
	 * to tell a double hop.
	 */
	int timberToMove;
	int timberSinceLastHole;
	float moyY;

	boolean jumping, falling;

	float moyAcc;
	float timeWaited;

	float totalToMove;

	Circle jumpOneCirc = new Circle(120, 81, 70);
	Circle jumpTwoCirc = new Circle(360, 81, 70);

	public Timber(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
	}

	/**
	 * Fades at 2 per second (0.5 s); buttons react only once nearly opaque.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			if ((instrAlpha += delta * 2) > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			if ((instrAlpha -= delta * 2) < 0)
				instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;

		instrAlpha = 1;
		instructions = true;

		reset();

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load("games/timber/items.atlas", TextureAtlas.class);

		manager.load("music/music2.mp3", Music.class);

		manager.load("games/timber/timberJump.mp3", Sound.class);
		manager.load("games/timber/timberLand.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// update returns true only after every queued load finishes, so assets are fetched exactly
		// then.
		if (manager.update()) {
			a.setMusic((Music) manager.get("music/music2.mp3",
					Music.class));

			TextureAtlas atlas = manager.get("games/timber/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			timberCoinR = atlas.findRegion("timberCoin");
			Tools.loadArray(atlas, timberR, "timber");
			Tools.loadArray(atlas, timberControlR, "timberControl");

			timberJumpS = manager.get("games/timber/timberJump.mp3",
					Sound.class);
			timberLandS = manager.get("games/timber/timberLand.mp3",
					Sound.class);

			loadingAssets = false;
		}
	}

	void reset() {
		g.pet.setAnimation("idle0", true);

		moyY = 308;

		timeWaited = 0;

		jumping = false;
		falling = false;

		timberOffset = -600;

		timberToMove = 0;
		timberUnderMoy = 1;

		for (int i = 0; i < 7; i++) {
			// Logs sit 80 right and 50 up from each other, e.g. slot 0 at (-40, -240) and slot 6
			// at (440, 60).
			timberX[i] = 80 * i - 40;
			timberY[i] = 50 * i - 240;

			timberType[i] = gen.nextInt(3);
			timberCoin[i] = false;

			timberHole[i] = false;
		}

		timberHole[5] = true;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;

		// Nothing else runs while loading, since regions and sounds are still null.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		updateTimber();
		updateInput();
		updateMoy();

		if ((cloudX += delta * 5) > 500)
			cloudX = -350;

		updateInstructions();
	}

	void updateMoy() {
		g.pet.lookAt(139, 332);

		// Idle for 5 s with logs settled forces a random one- or two-log jump.
		if (!instructions && timberToMove <= 0 && !falling && timberOffset == 0
				&& !jumping) {
			if ((timeWaited += delta) > 5f) {
				jump(gen.nextInt(2) + 1);
			}
		}

		if (jumping) {
			// Gravity of 1080 per second squared against a start speed of 300 lands the pet back
			// at 308 after about 0.56 s.
			moyAcc -= 18 * delta * 60;
			moyY += moyAcc * delta;
			if (moyY <= 308) {
				jumping = false;
				moyY = 308;

				// Coins are paid before the hole check.
				if (timberCoin[timberUnderMoy]) {
					g.addCoins(5);
					g.playSound(a.coinS);
					for (int i = 0; i < 5; i++) {
						g.coinArray.add(new Coin(g, 68, moyY - 40));
					}
					timberCoin[timberUnderMoy] = false;
				}

				if (timberHole[timberUnderMoy]) {
					falling = true;
					g.playSound(a.timberFallS, 1);
					g.pet.spine.setAnimation("timber_fall", false);
				} else {
					g.playSound(timberLandS, 0.7f);
				}
			}
		}

		if (falling) {
			moyAcc -= 18 * delta * 60;
			moyY += moyAcc * delta;

			// Once the pet drops below -50 the scene slides down; reaching -600 calls reset, which
			// clears falling.
			if (moyY < -50) {
				if (timberOffset > -600) {
					if ((timberOffset -= delta * 560) <= -600) {
						reset();
					}
				}
			}
		}
	}

	void jump(int hops) {
		if (hops == 1) {
			g.pet.setAnimation("jump", 4, false);
			timberToMove = 80;
			totalToMove = 80;
		} else {
			g.pet.setAnimation("jump", 4, false);
			timberToMove = 160;
			totalToMove = 160;
		}
		g.pet.queueAnimation("idle0", true);

		// Wraps the index, e.g. 6 + 2 = 8 becomes 1.
		timberUnderMoy += hops;
		if (timberUnderMoy > 6)
			timberUnderMoy -= 7;

		moyAcc = 300;
		timeWaited = 0;
		jumping = true;

		g.playSound(timberJumpS, 0.7f);
	}

	void updateInput() {
		if (justTouched && !instructions) {
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (timberToMove <= 0 && !falling && timberOffset == 0
					&& !jumping) {
				if (jumpOneCirc.contains(x, y)) {
					jump(1);
				} else if (jumpTwoCirc.contains(x, y)) {
					jump(2);
				}
			}
		}
	}

	void updateTimber() {
		// move logs
		if (timberToMove > 0) {
			// At 60 fps, round(0.0167 * 200) = 3 pixels per frame, doubled for a two-log jump so
			// both take about the same time.
			int move = MathUtils.round(delta * 200);

			if (totalToMove > 80) {
				move *= 2;
			}

			timberToMove -= move;
			// Trims the last step so the total is exactly 80 or 160, e.g. an overshoot to -2 cuts
			// move by 2.
			move += timberToMove >= 0 ? 0 : timberToMove;

			for (int i = 0; i < 7; i++) {
				timberX[i] -= move;
				// Keeps the 50/80 slope of the chain.
				timberY[i] -= move * 50 / 80f;

				if (timberX[i] <= -80) {
					// Seven logs span 560 by 350, so this places the log just after the last one.
					timberX[i] += 560;
					timberY[i] += 350;
					timberType[i] = gen.nextInt(3);
					timberHole[i] = false;

					timberSinceLastHole++;
					// At least one solid log follows each hole; later ones get a 50% chance, and a
					// sixth wrap forces a hole, allowing at most five solid logs in a row.
					if ((timberSinceLastHole > 1 && gen.nextFloat() < 0.5f)
							|| timberSinceLastHole > 5) {
						timberSinceLastHole = 0;
						timberHole[i] = true;
					}

					// 40% chance of a coin, only on solid logs.
					if (!timberHole[i])
						if (MathUtils.randomBoolean(.4f)) {
							timberCoin[i] = true;
						}
				}
			}
		}

		// Slides in only after instructions close and not during a fall.
		if (timberOffset < 0 && !falling && !instructions) {
			if ((timberOffset += delta * 560) > 0) {
				timberOffset = 0;
			}
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		b.draw(a.cloudR, cloudX, 480);

		for (int i = 0; i < 7; i++) {
			// Holes are drawn as gaps.
			if (!timberHole[i]) {
				b.draw(timberR[timberType[i]], timberX[i] - 11, timberY[i]
						+ 421 + timberOffset);
				if (timberCoin[i])
					b.draw(timberCoinR, timberX[i] + 6, timberY[i] + 446
							+ timberOffset);
			}
		}

		g.pet.setSize(0.32f);
		g.pet.draw(68, moyY - 50 + timberOffset, delta);

		g.renderFlyingCoins();

		b.setColor(1, 1, 1, 0.8f);
		// Buttons are centred at x 120 and 360, matching the two jump circles.
		b.draw(timberControlR[0], 240 - a.w(timberControlR[0]) / 2 - 120,
				30);
		b.draw(timberControlR[1], 240 - a.w(timberControlR[1]) / 2 + 120,
				30);
		b.setColor(1, 1, 1, 1);

		drawDefaultUI();

		drawInstructions();

		b.end();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float transAlpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, transAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha about its centre, so it grows while fading in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
				a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR),
				instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void dispose() {
		// Unloads everything the manager loaded.
		manager.clear();
	}

}
