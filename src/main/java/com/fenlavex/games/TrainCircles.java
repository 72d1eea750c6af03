/*
 * A libGDX mini-game in which the player's train circles a fixed loop while other trains enter
 * from the right and circle a second loop that crosses it. Holding the right side of the screen
 * speeds up, holding the left side brakes, and touching another train ends the round. update()
 * reads touches, sets the speed, moves the angle, spawns trains and coins once per lap and checks
 * collisions, while draw() paints the scene from those fields. Assets load through an
 * AssetManager, and update() returns early until loading is done. A crash starts a transition
 * whose listener calls reset(), which brings back the instruction screen.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class TrainCircles extends AppHandler {

	final static int WIDTH = 800, HEIGHT = 480, MUSIC = 10;
	final static String folder = "train";

	// spawn new train on these laps
	final static int[] SPAWN_TRAIN_LAPS = { 0, 4, 8, 13, 15, 20, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80 };

	/**
	 * The player sprite's lower-left corner sits at ORIG + (cos, sin)(deg) * RAD; collision
	 * circles and particles add half the sprite size so they follow its center.
	 */
	final static float ORIG_X = 243, ORIG_Y = 173;
	final static float RAD = 177;

	Random gen = new Random();
	TextureRegion[] trainR = new TextureRegion[3];
	TextureRegion moyTrainR, backgroundR, instructionsR, speedFastR, speedSlowR, goalR;

	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60),
			exitCirc = new Circle(760, 355, 34);
	/**
	 * speed is in degrees per second along the loop. deg falls as the train moves and is wrapped
	 * into [-360, 0); instrAlpha runs from 0 to 1 and controls the instruction fade.
	 */
	float speed, deg, instrAlpha;
	float delta, trainCD, x, y;
	long chugSound;
	int laps;
	boolean instructions, gameOver, completedLap = false, isTouched, justTouched, braking;
	Circle moyBound0 = new Circle(), moyBound1 = new Circle();

	Sound brakeS, chugS, crashS, hornS, lapS;

	boolean playedHorn, playedBrake;

	Array<Train> trains = new Array<Train>();
	Array<TrainCoin> coins = new Array<TrainCoin>();

	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int mode) {
			reset();
		}

	};

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	ObjectShaker shaker;
	ParticleEffect smoke, brake0, brake1;
	Transition transition;

	public TrainCircles(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		shaker = new ObjectShaker();

		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("particles/trainSmoke"), Gdx.files.internal("particles"));
		brake0 = new ParticleEffect();
		brake0.load(Gdx.files.internal("particles/trainBrake"), Gdx.files.internal("particles"));
		brake1 = new ParticleEffect();
		brake1.load(Gdx.files.internal("particles/trainBrake"), Gdx.files.internal("particles"));

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	/**
	 * Fades the instructions in or out at 2 per second, so a full fade takes 0.5 s. Taps only
	 * count once the panel is at least 95% visible, so a half-faded panel cannot be clicked.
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

			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();

		}
	}

	@Override
	public void leave() {
		if (chugS != null)
			chugS.stop();
		g.appTransition.start(1);
	}

	/**
	 * Called from load() and after each game-over transition. Each train's own smoke effect is
	 * disposed before the list is cleared. deg = -180 puts the player at the lap trigger, so the
	 * first update counts lap 0.
	 */
	void reset() {
		instrAlpha = 1;
		instructions = true;
		gameOver = false;
		completedLap = false;
		for (Train t : trains)
			t.trainSmoke.dispose();
		trains.clear();
		coins.clear();
		chugSound = -1;
		laps = 0;
		deg = -180;
		smoke.reset();
		brake0.reset();
		brake1.reset();

	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		shaker.update(delta);

		if (!instructions && !gameOver) {

			int hornTouch = -1, brakeTouch = -1;
			// Checks up to five pointers and scales their x to the 800-wide view. Past 550 counts
			// as the horn/accelerate side, below 250 as the brake side, and the middle band is
			// ignored.
			for (int i = 0; i < 5; i++) {
				float xx = Gdx.input.getX(i) * (float) WIDTH / Gdx.graphics.getWidth();
				if (Gdx.input.isTouched(i)) {
					if (xx > 550)
						hornTouch = i;
					else if (xx < 250)
						brakeTouch = i;
				}
			}

			braking = false;

			// If both sides are held, neither branch here runs and the idle branch below is
			// skipped too, so the speed stays where it is.
			if (hornTouch > -1 && brakeTouch == -1 && speed < 120) {
				if (!playedHorn) {
					playedHorn = true;
					playedBrake = false;
					g.playSound(hornS, 1);
				}

				if ((speed += delta * 160f) > 120)
					speed = 120;
			}

			else if (brakeTouch > -1 && hornTouch == -1) {
				braking = true;

				if (speed > 15) {
					if (!playedBrake) {
						playedBrake = true;
						playedHorn = false;
						g.playSound(brakeS, 1);
					}

					if ((speed -= delta * 160f) < 15)
						speed = 15;
				}
			}

			// With no touch the speed drifts to 40, falling at 240/s and rising at 160/s. For
			// example, from 120 with delta 0.1 it drops to 96. Clearing the played flags lets the
			// horn or brake sound play again on the next press.
			if (brakeTouch == -1 && hornTouch == -1) {
				playedHorn = false;
				playedBrake = false;
				float target = 40;

				if (speed > target) {
					if ((speed -= delta * 160f * 1.5f) < target)
						speed = target;
				} else if (speed < target) {
					if ((speed += delta * 160f) > target)
						speed = target;
				}
			}

			if (g.soundOn) {

				// Starts the chug loop only once; reset() and gameOver() set chugSound back to -1
				// so it can start again.
				if (chugSound == -1)
					chugSound = chugS.loop(0.4f);

			}

			// Pitch scales with speed: 40 gives 1.0, 120 gives about 1.44, and 15 gives about
			// 0.86.
			if (chugSound > -1)
				chugS.setPitch(chugSound, 1 + (speed - 40) / (180));

			if ((deg -= speed * delta) < -360)
				deg += 360;

			// These are two radius-20 hit circles placed just ahead of and behind the sprite
			// angle. Trains test both of them, but coins only test moyBound1.
			moyBound0.set(ORIG_X + MathUtils.cosDeg(deg + 7) * RAD + a.w(moyTrainR) / 2,
					ORIG_Y + MathUtils.sinDeg(deg + 7) * RAD + a.h(moyTrainR) / 2, 20);
			moyBound1.set(ORIG_X + MathUtils.cosDeg(deg - 5) * RAD + a.w(moyTrainR) / 2,
					ORIG_Y + MathUtils.sinDeg(deg - 5) * RAD + a.h(moyTrainR) / 2, 20);

			smoke.setPosition(ORIG_X + MathUtils.cosDeg(deg - 6) * RAD + a.w(moyTrainR) / 2,
					ORIG_Y + MathUtils.sinDeg(deg - 6) * RAD + a.h(moyTrainR) / 2);
			smoke.update(delta);

			brake0.setPosition(ORIG_X + MathUtils.cosDeg(deg - 10) * (RAD - 17) + a.w(moyTrainR) / 2,
					ORIG_Y + MathUtils.sinDeg(deg - 10) * (RAD - 17) + a.h(moyTrainR) / 2);
			brake1.setPosition(ORIG_X + MathUtils.cosDeg(deg - 10) * (RAD + 18) + a.w(moyTrainR) / 2,
					ORIG_Y + MathUtils.sinDeg(deg - 10) * (RAD + 18) + a.h(moyTrainR) / 2);

			brake0.update(delta);
			brake1.update(delta);

			// A lap counts when deg first passes below -180. completedLap stays set until deg has
			// wrapped and risen above -90, so each lap fires once. Lap 0 fires on the first frame
			// and spawns a train without playing the lap sound.
			if (deg < -180 && !completedLap) {
				completedLap = true;

				if (Tools.arrayContainsValue(SPAWN_TRAIN_LAPS, laps)) {
					trains.add(new Train());
				}

				if (laps > 0)
					g.playSound(lapS, 0.5f);

				laps++;

				// Coins start at 210 degrees and are spaced 30 to 60 degrees apart. The player
				// reaches them after wrapping past 0.
				float cx = 210;
				for (int i = 0; i < MathUtils.random(1, 5); i++) {
					coins.add(new TrainCoin(cx));
					cx += MathUtils.random(30f, 60f);
				}
			}

			// Walks backwards so that removeIndex does not skip the element after a removed coin.
			for (int i = coins.size - 1; i >= 0; i--) {
				TrainCoin tc = coins.get(i);
				tc.update();

				if (tc.collected) {
					coins.removeIndex(i);
				}
			}

			if (deg > -90 && completedLap)
				completedLap = false;

			for (Train t : trains) {
				t.update();
			}
		}

		transition.update(delta);

		// The exit button responds only while the instructions are hidden.
		if (justTouched) {
			if (exitCirc.contains(x, y) && !instructions)
				leave();
		}
		updateInstructions();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		reset();
		loadAssets();
	}

	/**
	 * Queues the music, the atlas and the sounds. The actual loading happens step by step in
	 * updateAssets(), driven by update().
	 */
	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/brake.mp3", Sound.class);
		manager.load("games/" + folder + "/chug.ogg", Sound.class);
		manager.load("games/" + folder + "/crash.mp3", Sound.class);
		manager.load("games/" + folder + "/horn.mp3", Sound.class);
		manager.load("games/" + folder + "/lap.mp3", Sound.class);

	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true once everything is loaded. Only then are the regions and
		// sounds fetched, and the loadingAssets flag lets update() go past its early return.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			moyTrainR = atlas.findRegion("moyTrain");
			speedFastR = atlas.findRegion("speedFast");
			speedSlowR = atlas.findRegion("speedSlow");
			goalR = atlas.findRegion("goal");
			Tools.loadArray(atlas, trainR, "train");

			brakeS = manager.get("games/" + folder + "/brake.mp3", Sound.class);
			chugS = manager.get("games/" + folder + "/chug.ogg", Sound.class);
			crashS = manager.get("games/" + folder + "/crash.mp3", Sound.class);
			hornS = manager.get("games/" + folder + "/horn.mp3", Sound.class);
			lapS = manager.get("games/" + folder + "/lap.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	/**
	 * Sets gameOver, which freezes the game logic in update(), then shakes the view and starts the
	 * transition. When the transition finishes, the listener's reset() starts a new round.
	 */
	private void gameOver() {
		gameOver = true;
		shaker.shake(1f, 8);
		transition.start(0);
		chugS.stop();
		g.playSound(crashS, 1);
		chugSound = -1;
	}

	@Override
	public void dispose() {
		chugS.stop();
		manager.clear();
	}

	@Override
	public void draw() {
		// While shaking, the camera is moved off center by the shaker's offset.
		if (shaker.active)
			cam.position.set(shaker.x + WIDTH / 2, shaker.y + HEIGHT / 2, 0);
		cam.update();
		b.setProjectionMatrix(cam.combined);

		b.begin();
		// The background is drawn with blending off, so it overwrites the frame fully.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		if (braking) {
			brake0.draw(b);
			brake1.draw(b);
		}

		for (TrainCoin tc : coins)
			tc.draw();

		for (Train t : trains)
			t.draw();

		// The sprite is flipped vertically and rotated by deg, with its origin at the sprite
		// center.
		b.draw(moyTrainR, ORIG_X + MathUtils.cosDeg(deg) * RAD, ORIG_Y + MathUtils.sinDeg(deg) * RAD,
				a.w(moyTrainR) / 2, a.h(moyTrainR) / 2, a.w(moyTrainR), a.h(moyTrainR), 1, -1,
				deg);

		smoke.draw(b);

		g.renderFlyingCoins();

		b.draw(goalR, 19, 200);
		b.draw(speedFastR, 714, 20);
		b.draw(speedSlowR, 21, 20);

		drawDefaultUI();
		drawInstructions();

		b.end();

		// Runs after b.end(). The game-over text opens its own begin/end pair.
		drawGameOver();

	}

	private void drawGameOver() {
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, 1, true);
			b.end();
		}
	}

	/**
	 * Draws every train's and the player's hit circles in translucent red over the scene.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);

		for (Train t : trains) {
			debug.circle(t.bound0.x, t.bound0.y, t.bound0.radius);
			debug.circle(t.bound1.x, t.bound1.y, t.bound1.radius);
		}

		debug.circle(moyBound0.x, moyBound0.y, moyBound0.radius);
		debug.circle(moyBound1.x, moyBound1.y, moyBound1.radius);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	class TrainCoin {
		Circle bounds;
		boolean collected;
		float alpha;

		/**
		 * Here deg is the angle on the player's loop, not the outer field. The coin has a
		 * radius-30 bound.
		 */
		TrainCoin(float deg) {
			bounds = new Circle();

			bounds.set(ORIG_X + MathUtils.cosDeg(deg) * RAD + 21,
					ORIG_Y + MathUtils.sinDeg(deg) * RAD + 43.5f, 30);
		}

		void update() {
			// Fades the coin in at 3 per second. draw() clamps alpha, so going past 1 is harmless.
			if (alpha < 1)
				alpha += delta * 3;

			// A pickup adds 2 coins and launches 5 flying coin effects from the coin's position.
			if (Intersector.overlaps(bounds, moyBound1)) {
				collected = true;
				g.addCoins(2);
				g.playSound(a.coinS);

				for (int i = 0; i < 5; i++)
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
			}
		}

		void draw() {

			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(a.coinR[0], bounds.x, bounds.y, false, false, 1, 0);
			b.setColor(Color.WHITE);

		}
	}

	class Train {
		boolean inLoop, clockWise;
		int type;
		float posX, posY, origX = 531, origY = 175;
		Circle bound0, bound1;
		float deg, speed, rad = 177;
		ParticleEffect trainSmoke;

		/**
		 * Each train has its own smoke effect, which reset() disposes. A clockwise train gets deg
		 * -90 and posY -2, which is exactly origY + sin(-90) * 177, so it enters the loop at the
		 * bottom. A counter-clockwise train uses -270 and 352, the top of the loop.
		 */
		Train() {
			trainSmoke = new ParticleEffect();
			trainSmoke.load(Gdx.files.internal("particles/trainSmoke"), Gdx.files.internal("particles"));
			bound0 = new Circle();
			bound1 = new Circle();
			clockWise = MathUtils.randomBoolean();
			posX = 850;
			posY = clockWise ? -2 : 352;
			type = MathUtils.random(2);
			deg = clockWise ? -90 : -270;
			speed = MathUtils.random(15f, 110f);

			// The constructor runs before trains.add, so the first train of a round sees size 0
			// and gets a slow 15 to 35.
			if (trains.size == 0)
				speed = MathUtils.random(15f, 35f);
		}

		void update() {
			if (!inLoop) {
				// On the straight the train moves at twice its loop speed in pixels per second
				// until it reaches origX, where it snaps into the loop.
				posX -= delta * speed * 2;

				trainSmoke.setPosition(posX + a.w(trainR[type]) / 2 - 8, posY + a.h(trainR[type]) / 2);

				if (posX < origX) {
					posX = origX;
					inLoop = true;
				}
			}

			else {
				// Clockwise trains decrease deg, the same way the player moves. Collisions are
				// only checked once a train is in its loop.
				deg += delta * speed * (clockWise ? -1 : 1);
				posX = origX + MathUtils.cosDeg(deg) * rad;
				posY = origY + MathUtils.sinDeg(deg) * rad;

				bound0.set(origX + MathUtils.cosDeg(deg - 6) * rad + a.w(trainR[type]) / 2,
						origY + MathUtils.sinDeg(deg - 6) * rad + a.h(trainR[type]) / 2, 19);
				bound1.set(origX + MathUtils.cosDeg(deg + 5) * rad + a.w(trainR[type]) / 2,
						origY + MathUtils.sinDeg(deg + 5) * rad + a.h(trainR[type]) / 2, 19);

				trainSmoke.setPosition(
						origX + MathUtils.cosDeg(deg + (clockWise ? -3 : 4)) * rad + a.w(trainR[type]) / 2,
						origY + MathUtils.sinDeg(deg + (clockWise ? -3 : 4)) * rad + a.h(trainR[type]) / 2);

				if (Intersector.overlaps(bound0, moyBound0) || Intersector.overlaps(bound0, moyBound1)
						|| Intersector.overlaps(bound1, moyBound0) || Intersector.overlaps(bound1, moyBound1))
					gameOver();
			}
		}

		void draw() {
			// Clockwise trains are drawn flipped vertically so the sprite faces the way it moves.
			b.draw(trainR[type], posX, posY, a.w(trainR[type]) / 2, a.h(trainR[type]) / 2,
					a.w(trainR[type]), a.h(trainR[type]), 1, clockWise ? -1 : 1, deg);

			trainSmoke.draw(b, delta);
		}
	}

	void drawDefaultUI() {
		// The exit button fades in opposite to the instructions.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, -124);
	}

	void drawInstructions() {
		// Skipped once the fade-out is done. While fading, the panel's scale also follows
		// instrAlpha.
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2,
				a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha,
				instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

}
