/*
 * A two-car lane-dodging minigame on a 480x800 view split into four 120-unit lanes, where the left
 * car toggles between lanes 0 and 1 and the right car between lanes 2 and 3 when that half of the
 * screen is tapped. Each update copies touch state from g.m, waits on asynchronous asset loading,
 * and then, once the instructions are dismissed and no crash has happened, scrolls the background,
 * spawns and moves obstacles and coins, and slides both cars toward their target x. Touching an
 * obstacle sets crashed and gameOver and starts a transition whose completion callback calls reset
 * for a new run. reset reads carR, so it first runs after assets have loaded.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class DoubleLanes extends AppHandler {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	static final String folder = "doubleLanes";
	static final int MUSIC = 5;

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;

	/**
	 * These spawn distances are world units, counted down by roadSpeed once per frame in
	 * updateObstacles.
	 */
	static float MIN_OBJ_DISTANCE = 420f;
	static float OBJ_DISTANCE_VARIANCE = 180f;
	static float COIN_SPAWN_VARIANCE = 80f;

	/**
	 * The slide speed is CAR_Y / SECONDS_TO_SWITCH_LANE = 120 / 0.1 = 1200 units per second, and
	 * lane width is also 120, so one lane switch takes 0.1 s.
	 */
	static float SECONDS_TO_SWITCH_LANE = 0.1f;

	static final float CAR_Y = 120;

	/**
	 * street0 defaults to 0 and street1 starts at HEIGHT, so the two background copies stack
	 * vertically and scroll as one strip.
	 */
	float street0, street1 = HEIGHT;
	float roadSpeed, roadVelocity;
	float distanceSpawnLeftRoadObject, distanceSpawnRightRoadObject;

	CoinManager coinManager;

	TextureRegion backgroundR, instructionsR;
	TextureRegion[] carR = new TextureRegion[2], obstacleR = new TextureRegion[2];
	Sound swipeS, crashS;

	float[] targetCarX = new float[2];
	int[] carLane = new int[2];
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 640, 34);

	Array<RoadObject> roadObjects = new Array<RoadObject>();
	Rectangle[] carBounds = new Rectangle[2];

	/**
	 * These track the previous spawn lane and its repeat count for each side, so obstacle
	 * placement cannot stay in one lane for long.
	 */
	int lastLeftLane;
	int leftLaneSame;
	int lastRightLane;
	int rightLaneSame;

	float delta, x, y, instrAlpha;
	boolean isTouched, justTouched, instructions, crashed, gameOver;

	Transition transition;

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int transitionType) {
			reset();
		}
	};

	InputAdapter touchInput = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// This scales the screen x to world x. For example, a tap at 600 on a 1080-pixel-wide
			// screen gives 266.7, which is above 240 and so moves the right car.
			final float tx = screenX * (float) WIDTH / Gdx.graphics.getWidth();
			if (!crashed && !instructions) {
				if (tx > WIDTH / 2) {
					// right tap
					g.playSound(swipeS, 0.4f);
					// targetCarX holds the car's left edge, so subtracting half the sprite width
					// centres the car on its new lane.
					carLane[1] = (carLane[1] == 2) ? 3 : 2;
					targetCarX[1] = getLaneCenter(carLane[1]) - a.w(carR[1]) / 2f;
				} else {
					// left tap
					g.playSound(swipeS, 0.4f);
					carLane[0] = (carLane[0] == 0) ? 1 : 0;
					targetCarX[0] = getLaneCenter(carLane[0]) - a.w(carR[0]) / 2f;
				}
			}
			// The event is reported as handled even when the tap is ignored during a crash or the
			// instructions.
			return true;
		};
	};

	public DoubleLanes(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = new ShapeRenderer();
		manager = new AssetManager();

		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		for (int i = 0; i < 2; i++)
			carBounds[i] = new Rectangle();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		this.x = g.m.x;
		this.y = g.m.y;

		// Until every asset is loaded, nothing below runs, because textures and sounds are still
		// null.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);

		if (!crashed && !instructions) {
			updateRoads();
			updateObstacles();
			updateCarPosition();
			coinManager.update(delta);
		}
		// The exit button stays active after a crash, but not while the instructions are in use.
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();

		updateInstructions();
	}

	private void updateObstacles() {
		distanceSpawnLeftRoadObject -= roadSpeed;
		distanceSpawnRightRoadObject -= roadSpeed;

		// add object to left lanes if there will be a half distance gap between
		// right lanes or no gap "race against each other"
		if (distanceSpawnLeftRoadObject < 0) {
			int left = MathUtils.random(1);
			if (left == lastLeftLane) {
				// Because the threshold is 1, any repeat is flipped, so left obstacles strictly
				// alternate: with last 0 and a roll of 0, the counter reaches 1 and the lane
				// becomes 1.
				if (++leftLaneSame == 1) {
					if (left == 1)
						left = 0;
					else
						left = 1;
					leftLaneSame = 0;
				}
			} else {
				leftLaneSame = 0;
			}
			lastLeftLane = left;

			// Obstacles spawn at y 1000, above the 800-unit view, so they scroll in from off
			// screen.
			roadObjects.add(new RoadObject(left, 1000, false));

			// coin spawning
			int mid = left == 1 ? 0 : 1;
			// The coin goes in the other lane of the same pair, about 100 units below the obstacle
			// plus or minus 80, so its y falls between 820 and 980.
			float variance = COIN_SPAWN_VARIANCE;
			roadObjects.add(new RoadObject(mid, 900 + MathUtils.random(-variance, variance), true));

			// The next spawn on this side comes after 420 to 600 more units.
			distanceSpawnLeftRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
		}
		if (distanceSpawnRightRoadObject < 0) {
			int right = MathUtils.random(2, 3);
			if (right == lastRightLane) {
				// With a threshold of 2, the same right lane may appear twice in a row. A third
				// roll of that lane is flipped to the other one.
				if (++rightLaneSame == 2) {
					if (right == 2)
						right = 3;
					else
						right = 2;
					rightLaneSame = 0;
				}
			} else {
				rightLaneSame = 0;
			}
			lastRightLane = right;

			roadObjects.add(new RoadObject(right, 1000, false));

			// coin spawning
			int mid = right == 2 ? 3 : 2;
			float variance = COIN_SPAWN_VARIANCE;
			roadObjects.add(new RoadObject(mid, 900 + MathUtils.random(-variance, variance), true));

			distanceSpawnRightRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
		}

		// Iterating backward keeps indices valid when removeIndex shifts the later items.
		for (int i = roadObjects.size - 1; i >= 0; i--) {
			RoadObject roadObject = roadObjects.get(i);
			roadObject.update();

			if (roadObject.outOfBounds)
				roadObjects.removeIndex(i);
		}
	}

	void updateRoads() {
		// The speed grows by 4 per second up to 5, reached in about 1.25 s, then by 0.08 per
		// second toward 8. The check comes before the add, so it can pass 8 by one small step.
		if (roadSpeed < 5)
			roadSpeed += delta * 4;
		else if (roadSpeed < 8)
			roadSpeed += delta * 0.08f;

		// Movement per frame is scaled to a 60 fps baseline and rounded to whole units. At delta
		// 1/60 and speed 5, this gives 5 units per frame.
		roadVelocity = MathUtils.round(delta * 60 * roadSpeed);
		street0 -= roadVelocity;
		street1 -= roadVelocity;

		// Once a copy has scrolled fully below the view, it jumps up 1600 units to sit above the
		// other copy.
		if (street0 <= -HEIGHT)
			street0 += HEIGHT * 2;
		if (street1 <= -HEIGHT)
			street1 += HEIGHT * 2;
	}

	void updateCarPosition() {
		for (int i = 0; i < 2; i++) {
			// Each car steps toward its target and is clamped to it, so it never overshoots and
			// jitters.
			if (carBounds[i].x > targetCarX[i]) {
				carBounds[i].x -= delta * CAR_Y / SECONDS_TO_SWITCH_LANE;
				if (carBounds[i].x < targetCarX[i])
					carBounds[i].x = targetCarX[i];
			}
			if (carBounds[i].x < targetCarX[i]) {
				carBounds[i].x += delta * CAR_Y / SECONDS_TO_SWITCH_LANE;
				if (carBounds[i].x > targetCarX[i])
					carBounds[i].x = targetCarX[i];
			}
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);

		b.begin();
		// The background is opaque, so blending is switched off while it is drawn and switched
		// back on for sprites.
		b.disableBlending();
		b.draw(backgroundR, 0, (int) street0);
		b.draw(backgroundR, 0, (int) street1);

		b.enableBlending();

		for (RoadObject p : roadObjects)
			p.draw();

		for (int i = 0; i < 2; i++)
			m.drawTexture(carR[i], carBounds[i].x + a.w(carR[i]) / 2f, CAR_Y);

		coinManager.draw();

		drawDefaultUI();
		drawInstructions();
		b.end();

		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}

	void updateInstructions() {
		// The instructions fade in or out over 0.5 s.
		if (instructions && instrAlpha < 1)
			if ((instrAlpha += delta * 2) > 1)
				instrAlpha = 1;
		if (!instructions && instrAlpha > 0)
			if ((instrAlpha -= delta * 2) < 0)
				instrAlpha = 0;

		// The buttons respond only when the panel is at least 95% visible, which stops taps during
		// the fade.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				// start
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				// leave
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	void reset() {
		for (int i = 0; i < 2; i++)
			carBounds[i].y = CAR_Y - a.h(carR[0]) / 2f;
		gameOver = false;
		crashed = false;
		roadSpeed = 0;

		roadObjects.clear();
		coinManager.clear();
		distanceSpawnLeftRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);
		distanceSpawnRightRoadObject = MIN_OBJ_DISTANCE + MathUtils.random(OBJ_DISTANCE_VARIANCE);

		carLane[0] = 0;
		carLane[1] = 2;
		// Lane 2's centre is 300, so the right car's left edge starts at 300 minus half its width.
		carBounds[1].x = getLaneCenter(2) - a.w(carR[1]) / 2f;
		carBounds[0].x = getLaneCenter(carLane[0]) - a.w(carR[0]) / 2f;
		targetCarX[0] = carBounds[0].x;
		targetCarX[1] = carBounds[1].x;
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1f;
		instructions = true;

		// Taps are read through touchInput for steering, while buttons are read from g.m in
		// update.
		Gdx.input.setInputProcessor(touchInput);

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/background.png", Texture.class);

		manager.load("games/" + folder + "/carCrash.mp3", Sound.class);
		manager.load("games/" + folder + "/swipe.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update returns true only when every queued asset has finished. Until then, only
		// the progress value advances.
		if (manager.update()) {
			// assets done loading
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			TextureAtlas itemsAtlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

			crashS = manager.get("games/" + folder + "/carCrash.mp3", Sound.class);
			swipeS = manager.get("games/" + folder + "/swipe.mp3", Sound.class);

			backgroundR = new TextureRegion(manager.get("games/" + folder + "/background.png", Texture.class));

			instructionsR = itemsAtlas.findRegion("instructions");
			Tools.loadArray(itemsAtlas, carR, "car");
			Tools.loadArray(itemsAtlas, obstacleR, "obstacle");

			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	private void onAssetsLoaded() {
		reset();
		// The bounds sizes are set after reset, because reset sets only x and y.
		for (int i = 0; i < 2; i++)
			carBounds[i].setSize(carR[i].getRegionWidth(), carR[i].getRegionHeight());
	}

	private void gameOver() {
		g.playSound(crashS);
		crashed = true;
		gameOver = true;
		// Transition type 0 ends by calling the listener, which calls reset.
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			// The text is centred horizontally across the full WIDTH, just above the middle of the
			// screen.
			a.font.draw(b, "Game\nOver", 0, HEIGHT / 2 + 60, WIDTH, 1, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1f - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0f);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha around its own centre, so it grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f,
				a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha,
				0f);
		b.setColor(1, 1, 1, 1);
	}

	/**
	 * Lane centres are 60, 180, 300 and 420 for lanes 0 to 3.
	 */
	float getLaneCenter(int lane) {
		float left = 0;
		return left + 60 + lane * 120;
	}

	class RoadObject {
		int lane;
		boolean isCoin, outOfBounds;
		boolean collected;
		TextureRegion texture;
		Rectangle bounds;

		RoadObject(int lane, float y, boolean isCoin) {
			this.lane = lane;
			this.isCoin = isCoin;
			if (isCoin)
				texture = a.coinR[0];
			else
				texture = obstacleR[MathUtils.random(1)];

			float centerX = getLaneCenter(lane) - a.w(texture) / 2f;
			// The hitbox is inset 10% on each side horizontally and 15% vertically, keeping 80% of
			// the sprite's width and 70% of its height.
			bounds = new Rectangle(centerX + a.w(texture) * 0.1f, y + a.h(texture) * 0.15f,
					a.w(texture) * 0.8f, a.h(texture) * 0.7f);
		}

		void update() {
			// Objects move by the rounded roadVelocity, while the spawn counters count down by
			// roadSpeed.
			bounds.y -= roadVelocity;

			for (int i = 0; i < 2; i++) {
				// Each object is tested against both cars every frame, so either car can collect a
				// coin or hit an obstacle.
				if (Intersector.overlaps(bounds, carBounds[i])) {
					// collided with car
					if (isCoin) {
						if (!collected) {
							// collected coin
							g.addCoins(5);
							g.playSound(a.coinS);
							// The collected flag stops the same coin from paying out again while
							// it overlaps a car across later frames.
							collected = true;
							coinManager.addCoins(5, bounds.x + a.w(texture) / 2f, bounds.y + a.h(texture) / 2f);
						}
					} else {
						// crashed into obstacle
						gameOver();
					}
				}
			}

			// Objects are dropped once they are 150 units below the view.
			if (bounds.y < -150)
				outOfBounds = true;
		}

		void draw() {
			// Collected coins stay in the list and keep scrolling until they leave the view, but
			// they are no longer drawn.
			if (collected)
				return;
			m.drawTexture(texture, bounds.x + bounds.getWidth() / 2f, bounds.y + bounds.getHeight() / 2f);
		}
	}

}
