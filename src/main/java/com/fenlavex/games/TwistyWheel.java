/*
 * A color-matching reflex minigame: a wheel spins, and the player taps when the segment under the
 * stopper matches the stopper's tint. update copies input from g.m, runs asset loading, the
 * instructions fade, wheel motion and scoring, and draw renders everything with the shared batch.
 * A correct stop awards coins, picks a new color, and reverses and speeds up the wheel. A wrong
 * tap, or letting a matching color pass, ends the round, and the transition's callback then calls
 * reset. load must run first; until loading finishes, update does nothing else.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TwistyWheel extends AppHandler
{
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "twisty";

	/**
	 * stopValue is the coins paid per correct stop, and currentColor indexes CLR.
	 */
	int stopValue, timesStopped, currentColor;
	/**
	 * resumeWheelT counts down the pause after a correct stop, and accum is the rotation since the
	 * last missed-color check.
	 */
	float wheelRotation, wheelSpeed, resumeWheelT, accum;
	boolean shouldStop, wheelSpinning;

	/**
	 * Touch areas in camera units; play and close only respond while the instructions overlay is
	 * shown.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, HEIGHT - 160, 34);
	Transition transition;

	static final int MUSIC = 19;
	/**
	 * RGB channels in the 0..255 range, divided by 255 when the stopper is tinted.
	 */
	static final float CLR0[] = {255, 0, 0};
	static final float CLR1[] = {42, 127, 255};
	static final float CLR2[] = {55, 200, 55};
	static final float CLR3[] = {255, 212, 42};
	static final float CLR4[] = {255, 102, 0};
	static final float CLR[][] = {CLR0, CLR1, CLR2, CLR3, CLR4};

	float x, y;
	float delta;
	boolean justTouched, isTouched;
	boolean gameOver;

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;

	TextureRegion stopperR, wheelR, backgroundR, instructionsR;
	Sound correctS, wrongS;

	float instrAlpha;
	boolean instructions;

	CoinManager coinManager;

	/**
	 * Once a transition completes, the round restarts with fresh state.
	 */
	TransitionListener listener = new TransitionListener()
	{
		@Override
		public void transitionDone(int id)
		{
			reset();
		}
	};

	public TwistyWheel(Game g)
	{
		super(g);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = new ShapeRenderer();

		manager = new AssetManager();

		coinManager = new CoinManager(g);

		transition = new Transition(g);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);
	}

	@Override
	public void update(float delta)
	{
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets)
		{
			updateAssets();
			return;
		}

		// When the 0.2 second pause set by a correct stop runs out, the wheel resumes.
		if (resumeWheelT > 0)
		{
			resumeWheelT -= delta;
			if (resumeWheelT <= 0)
				wheelSpinning = true;
		}

		coinManager.update(delta);

		// The wheel is frozen while any trace of the instructions overlay remains or a transition
		// runs.
		if (wheelSpinning && instrAlpha == 0 && !transition.active())
		{
			// wheelSpeed is in degrees per second; the starting value of -50 makes wheelRotation
			// grow.
			wheelRotation -= wheelSpeed * delta;
			accum += Math.abs(wheelSpeed) * delta;

			// The segment under the stopper is sampled about every 5 degrees of travel, several
			// times per 24-degree segment.
			if (accum > 5)
				checkForMissedColor();

			// A tap on the exit button is not read as a stop attempt.
			if (justTouched && !exitCirc.contains(x, y))
			{
				evaluateResults();

				wheelSpinning = false;
			}
		}

		transition.update(delta);

		if (justTouched && exitCirc.contains(x, y) && instructions == false)
			leave();

		updateInstructions();
	}

	private void checkForMissedColor()
	{
		accum = 0;

		if (getActiveColor() == currentColor)
			shouldStop = true;

		else if (shouldStop)
		{
			g.playSound(wrongS);
			wheelSpinning = false;
			gameOver();
		}
	}

	// The wheel has 15 segments of 24 degrees, cycling through the 5 colors
	private int getActiveColor()
	{
		// Java groups this as (wheelRotation % 360) * -1. Rotation 0 gives 360 / 24 = 15, and 15 %
		// 5 = 0. Rotation 30 gives 390 / 24 = 16.25, floored to 16, and 16 % 5 = 1. Results always
		// fall in 0..4.
		return (MathUtils.floor(((360 - wheelRotation % 360 * -1) / 24)) % 5);
	}

	private void evaluateResults()
	{
		if (getActiveColor() == currentColor)
		{
			shouldStop = false;
			g.addCoins(stopValue);
			g.playSound(correctS);
			coinManager.addCoins(stopValue, 240, HEIGHT - 250);

			timesStopped++;

			// Payout rises every third stop: 1 for one or two stops, 2 from three, 3 from six.
			stopValue = MathUtils.floor(timesStopped / 3f) + 1;

			int oldColor = currentColor;

			// random(4) returns 0..4 inclusive; the loop repeats until the color differs from the
			// previous one.
			while (currentColor == oldColor)
				currentColor = MathUtils.random(4);

			// The wheel reverses and gains 2.2 in magnitude: -50 becomes 52.2, then -54.4.
			wheelSpeed *= -1;
			wheelSpeed += wheelSpeed > 0 ? 2.2f : -2.2f;
			resumeWheelT = .2f;
		}
		else
		{
			g.playSound(wrongS);
			wheelSpinning = false;
			gameOver();
		}
	}

	@Override
	public void draw()
	{
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		m.drawTexture(wheelR, WIDTH / 2, HEIGHT / 2, 1, wheelRotation);

		// The stopper is tinted with the color the player must match.
		b.setColor(CLR[currentColor][0] / 255f, CLR[currentColor][1] / 255f, CLR[currentColor][2] / 255f, 1);
		m.drawTexture(stopperR, WIDTH / 2, HEIGHT - 215);

		// The tint is reset so that later draws are not colored.
		b.setColor(Color.WHITE);

		coinManager.draw();

		drawDefaultUI();
		drawInstructions();

		b.end();

		// This runs after b.end because drawGameOver opens its own batch pass.
		drawGameOver();
	}

	private void drawDebug()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		setDebugColor(Color.RED);

		debug.begin(ShapeRenderer.ShapeType.Filled);

		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color c)
	{
		debug.setColor(c.r, c.g, c.b, .6f);
	}

	void updateInstructions()
	{
		if (instructions)
		{
			// Alpha changes at 2 per second, so a full fade takes half a second.
			if (instrAlpha < 1)
			{
				instrAlpha += delta * 2;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}

		if (!instructions)
		{
			if (instrAlpha > 0)
			{
				instrAlpha -= delta * 2;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}

		// The buttons only react once the overlay is at least 95% opaque; the else belongs to the
		// playCirc test.
		if (justTouched && instrAlpha >= .95f)
			if (playCirc.contains(x, y))
				instructions = false;
			else
				if (closeCirc.contains(x, y))
					leave();
	}

	@Override
	public void leave()
	{
		g.appTransition.start(1);
	}

	void reset()
	{
		stopValue = 1;
		timesStopped = 0;

		wheelRotation = 0;

		gameOver = false;

		// Gives 1..4, so a round never starts on the first color.
		currentColor = MathUtils.random(3) + 1;
		shouldStop = false;
		wheelSpinning = true;
		wheelSpeed = -50;
	}

	@Override
	public void load()
	{
		g.app = this;

		g.m.setOrientation(true);
		// The instructions start fully shown, which keeps the wheel still until play is tapped.
		instrAlpha = 1;
		instructions = true;

		reset();
		loadAssets();
	}

	private void loadAssets()
	{
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class);

		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/correct.mp3", Sound.class);
		manager.load("games/" + folder + "/wrong.mp3", Sound.class);
	}

	private void updateAssets()
	{
		loadingProgress = manager.getProgress();
		// update returns true only once every queued asset is loaded; only then are regions and
		// sounds fetched.
		if (manager.update())
		{
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			stopperR = atlas.findRegion("stopper");
			wheelR = atlas.findRegion("wheel");

			correctS = manager.get("games/" + folder + "/correct.mp3", Sound.class);
			wrongS = manager.get("games/" + folder + "/wrong.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	private void gameOver()
	{
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose()
	{
		manager.clear();
	}

	private void drawGameOver()
	{
		transition.draw();

		if (gameOver)
		{
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			// The text is centered across the full width, with wrapping.
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
			b.end();
		}
	}

	void drawDefaultUI()
	{
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;

		b.setColor(1, 1, 1, alpha);

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}

	void drawInstructions()
	{
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);

		// The overlay is scaled by its alpha about its own center, so it grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(1, 1, 1, 1);
	}
}
