/*
 * Runs the skeleton of a landscape mini-game screen on an 800x480 camera. load() resets state and
 * queues a music track and a texture atlas, and update() only polls loading until both are ready,
 * after which it lifts the background and instruction regions from the atlas. After that, each
 * frame advances the transition, handles the exit button and fades the instructions panel in or
 * out, while draw() renders the background, the fading UI, the instructions and then the
 * transition and game-over text. When a transition finishes, its listener clears the game-over
 * flag.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TEMPLATE_LANDSCAPE extends AppHandler {

	float delta, x, y;
	final static int MUSIC = 6;
	final static int WIDTH = 800, HEIGHT = 480;
	boolean instructions, gameOver;
	Sound sound;
	final static String folder = "games/replace";
	boolean isTouched, justTouched;
	float instrAlpha;
	/**
	 * Hit areas are in camera coordinates: play is centered at (478, 65) and close at (332, 65),
	 * both with radius 60.
	 */
	Circle playCirc = new Circle(WIDTH - 322f, 65f, 60f), closeCirc = new Circle(332f, 65f, 60f), exitCirc = new 
			Circle(WIDTH - 40, HEIGHT - 110f, 34f);
	/**
	 * reset() runs for any transition id, so a finished game-over transition clears gameOver.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
	TextureRegion backgroundR, instructionsR;

	public TEMPLATE_LANDSCAPE (Game g) {
		super(g);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	void reset () {
		gameOver = false;
	}

	@Override
	public void update (float deltatime) {
		// Touch state and landscape coordinates are copied once per frame so every check in this
		// frame uses the same values.
		delta = deltatime;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		// The background and instruction regions stay null until loading completes, so nothing
		// else may run yet.
		if (loadingAssets) {
			updateAssets();
			return;
		} else {
			transition.update(delta);

			// Exit is ignored while the instructions are on screen.
			if (justTouched && exitCirc.contains(x, y) && !instructions) leave();

			updateInstructions();
		}

	}

	@Override
	public void draw () {
		b.setProjectionMatrix(cam.combined);

		b.begin();
		/* Background */
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		drawDefaultUI();

		drawInstructions();
		b.end();

		// This is called after end() because drawGameOver opens its own begin/end pair.
		drawGameOver();
	}

	private void drawDebug () {
		Gdx.gl.glEnable(GL30.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);

		debug.end();
		Gdx.gl.glDisable(GL30.GL_BLEND);
	}

	private void setDebugColor (Color c) {
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}

	void updateInstructions () {
		if (instructions && instrAlpha < 1) {
			// Alpha changes by 2 per second, so a full fade takes 0.5 s; at delta 0.016 it moves
			// by 0.032 per frame.
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		// Taps on play or close count only once the panel is almost fully visible.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

	@Override
	public void leave () {
		g.appTransition.start(1);
	}

	@Override
	public void load () {
		g.app = this;
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets () {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets () {
		loadingProgress = manager.getProgress();
		// update() returns true once every queued asset has finished, and only then are they
		// fetched.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			loadingAssets = false;
		}
	}

	private void gameOver () {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose () {
		manager.clear();
	}

	private void drawGameOver () {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1f);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}

	private void drawDefaultUI () {
		// The main UI fades opposite to the instructions: at instrAlpha 0.25 it draws at alpha
		// 0.75.
		float mainAlpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, mainAlpha);

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0);

		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 480 - 356);
	}

	private void drawInstructions () {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is centered on x 405 with its origin at the region center, and its scale
		// equals its alpha, so it grows while fading in.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
			a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

}
