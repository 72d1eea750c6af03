/*
 * Runs a zoo room with two parts: a swipeable row of animal habitats, where animals wander and
 * drop coins the player taps, and a lottery machine drawn as a Box2D wheel that tumbles ten balls.
 * Paying the lever cost slows the wheel. Once it stops, the ball nearest a target point picks the
 * environment, and after a short delay a random animal from that environment is added to a
 * habitat. Each update copies the touch state from m, scrolls and snaps the menu, runs the wheel
 * and prize timers, and steps the physics world; draw then renders the habitats, page dots,
 * machine and buttons. Assets load asynchronously: load queues them, and update only polls the
 * manager until they are ready. Habitats and the wheel cost are saved to prefs under keys prefixed
 * by savePrep.
 */
package com.fenlavex.rooms;

import static com.badlogic.gdx.math.MathUtils.PI;
import static com.badlogic.gdx.math.MathUtils.clamp;
import static com.badlogic.gdx.math.MathUtils.cos;
import static com.badlogic.gdx.math.MathUtils.round;
import static com.badlogic.gdx.math.MathUtils.sin;
import static java.lang.Math.abs;
import static java.lang.Math.max;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

public class Zoo extends AppHandler {

	/**
	 * Starting lever cost. Each pull adds 100 while the cost is below 2000, so it tops out at 2000
	 * after 16 pulls.
	 */
	final static int INITIAL_ANIMAL_COST = 400;
	static final boolean PORTRAIT = true;
	static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * Pixels per Box2D metre. Pixel positions are divided by SCL for the physics world and
	 * multiplied back for drawing; for example, 240 px becomes 8 m.
	 */
	static float SCL = 30;
	/**
	 * Screen y, in pixels, where the winning ball is parked and where the smoke and the won animal
	 * are drawn.
	 */
	static final float WIN_BALL_Y = 62; // for particle effect
	/**
	 * Angular velocity in radians per second, applied to the kinematic wheel every frame.
	 */
	static final float DEF_WHEEL_SPEED = -1.2f;

	protected static final String folder = "rooms/zoo";
	static final String savePrep = "Zoo_";
	/**
	 * Frame time and touch state, copied from m at the start of update so the inner classes can
	 * read them.
	 */
	float delta;
	boolean isTouched, justTouched;
	float x, y;

	TextureAtlas atlas;
	Sound pigS, cowS, horseS, elephantS, ballBounceS, prizeS, pullLeverS;
	ParticleEffect smoke = new ParticleEffect();

	Box2DDebugRenderer debugRenderer = new Box2DDebugRenderer();
	TextureRegion[] ballR = new TextureRegion[3], backgroundR = new TextureRegion[3], grassR = new TextureRegion[5],
			desertR = new TextureRegion[5], iceR = new TextureRegion[5];
	/**
	 * Indexed by environment (0 grass, 1 desert, 2 ice). Its rows are the same arrays that
	 * updateAssets fills, so this table fills with them.
	 */
	TextureRegion[][] animalR = new TextureRegion[][] { grassR, desertR, iceR };
	TextureRegion fenceR, machineR, wheelR, shadowR, spakenR, pageDotR;
	OrthographicCamera cam = new OrthographicCamera();
	Tweenable lotteryTween = new Tweenable();
	/**
	 * wonAnimalAlpha counts down from 3 seconds, and drawing clamps it to 0..1, so the prize stays
	 * fully opaque for two seconds and fades in the last. flingVel is menu drift in pixels per
	 * frame.
	 */
	float wheelSpeed = DEF_WHEEL_SPEED, wonAnimalAlpha, wheelOffset, wheelRadius, wheelPieces, flingVel, particleTimer;
	/**
	 * Flipped only when the open or close tween completes, so it describes the finished state, not
	 * the animation.
	 */
	boolean lotteryActive;
	/**
	 * True while the overlay tween runs; it blocks taps and further toggles.
	 */
	private boolean lotteryTweenActive;
	/**
	 * Set by a paid lever pull and cleared by resetWheel; while set, the wheel decelerates and the
	 * exit tap cannot close the machine.
	 */
	boolean stoppedWheel;
	int wheelCost = INITIAL_ANIMAL_COST;
	int wonAnimal;
	int winningEnvironment;
	float menuPos;

	// Circles
	Circle exitCirc, lotteryBounds;
	Rectangle leverBounds;

	World world;
	AssetManager manager;
	ShapeRenderer debug;
	CoinManager coinManager;
	Body wheel;
	Vector2 wheelCenter, tmpBall;
	float[] ball_x, ball_y;
	Array<Ball> balls = new Array<Ball>();
	Array<Habitat> habitats = new Array<Habitat>();

	GestureDetector detector;
	Ball winningBall;
	Sort sorter = new Sort();

	ContactListener contactListener = new ContactListener() {

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
			// Play bounce SFX
			if (contact.getFixtureA().getBody().getUserData() instanceof Ball
					|| contact.getFixtureB().getBody().getUserData() instanceof Ball) {
				// Only the first normal impulse is checked. Impulses above 10 play the bounce,
				// with volume force/16 clamped to 1; an impulse of 12 plays at 0.75.
				float force = impulse.getNormalImpulses()[0];
				if (force > 10 && lotteryActive) {
					g.playSound(ballBounceS, clamp(force / 16f, 0, 1));
				}
			}
		}

		@Override
		public void endContact(Contact contact) {
		}

		@Override
		public void beginContact(Contact contact) {
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {
		}
	};
	GestureAdapter adapter = new GestureAdapter() {

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if (canSwipeMenu()) {
				// Dragging moves menuPos directly. Page i rests at menuPos i*-530, so dragging
				// right moves toward earlier habitats.
				menuPos += deltaX / Tools.Sx;
			}
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if (canSwipeMenu()) {
				// Converts the fling into per-frame drift; updateSwipe applies it while it exceeds
				// 3.5 and decays it each frame.
				flingVel = velocityX / 35 / Tools.Sx;
			}
			return false;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if (canSwipeMenu()) {
				// A new touch stops any drift so the finger takes over the menu.
				flingVel = 0;
			}
			return false;
		}
	};

	public Zoo(Game game) {
		super(game);

		// Downward gravity in m/s², with sleeping bodies allowed.
		world = new World(new Vector2(0, -9.8f), true);
		world.setContactListener(contactListener);

		// Camera viewport in metres: 480/30 by 800/30, that is 16 by about 26.7.
		cam.setToOrtho(false, WIDTH / SCL, HEIGHT / SCL);
		// Hit areas in screen pixels, placed where the shop, exit and lever graphics are drawn.
		exitCirc = new Circle(432, 640, 40);
		lotteryBounds = new Circle(31, 560, 40);
		leverBounds = new Rectangle(347, 256, 133, 282);
		manager = new AssetManager();
		debug = new ShapeRenderer();
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);

		// Wheel
		wheelOffset = -95;
		// wheelOffset shifts the whole machine down 95 px, so the centre sits at (240, 305) px, or
		// (8, about 10.17) m.
		wheelCenter = new Vector2(240 / SCL, (wheelOffset + 400) / SCL);
		float r = wheelRadius = 140.5f;

		// Initial ball positions
		ball_x = new float[] { 159, 159, 256, 249, 325, 287, 231, 332, 204, 280 };
		ball_y = new float[] { 444, 381, 473, 395, 443, 339, 324, 376, 424, 430 };

		tmpBall = new Vector2();

		wheelPieces = 24;
		float angle = 2f * PI / wheelPieces;
		// Half-length of each rim box, sized so 24 boxes close the circle: 140.5 * tan(7.5°) is
		// about 18.5 px, or 0.617 m.
		float length = (float) (r * Math.tan(angle / 2f) / SCL);

		// 1 - create wheel circle
		BodyDef bdef = new BodyDef();
		bdef.position.set(wheelCenter);
		// Kinematic, so the wheel turns at exactly the set velocity and balls cannot push it.
		bdef.type = BodyType.KinematicBody;
		wheel = world.createBody(bdef);

		detector = new GestureDetector(adapter);

		/** CREATE WALL OF BOXES FOR THE WHEEL **/

		PolygonShape shape = new PolygonShape();
		FixtureDef fdef = new FixtureDef();
		fdef.restitution = .8f;
		fdef.friction = .8f;
		fdef.density = 1f;
		fdef.shape = shape;

		for (int i = 0; i < wheelPieces; i++) {
			float a = 2f * PI / wheelPieces * i;
			// Each box sits on the rim at angle a and is rotated by a, so its thin 0.1 m side
			// points along the radius and its long side lies along the rim.
			shape.setAsBox(.1f, length, new Vector2(r / SCL * cos(a), r / SCL * sin(a)), a);
			wheel.createFixture(fdef);

			// Create little segment wall
			if (i % MathUtils.ceil(wheelPieces / 3f) == 0) {
				shape.setAsBox(12.5f / SCL, 68 / SCL, new Vector2(r / SCL * cos(a), r / SCL * sin(a)), a + PI / 2f);
				wheel.createFixture(fdef);
			}
		}

		// Box2D copies the shape into each fixture, so the native shape can be freed once all
		// fixtures exist.
		shape.dispose();

		/** CIRCLE CREATION **/
		CircleShape circShape = new CircleShape();
		// Ball radius is 15 px.
		circShape.setRadius(15 / SCL);

		// Update BodyDef / Create balls
		bdef.type = BodyType.DynamicBody;

		// Balls keep the rim's friction and density but bounce more.
		fdef.restitution = .9f;
		fdef.shape = circShape;

		for (int i = 0; i < ball_x.length; i++) {
			// Start positions get the same wheelOffset as the wheel centre. After the shift, y
			// runs from 229 to 378 px, inside the wheel's 164 to 445 px span.
			bdef.position.set(ball_x[i] / SCL, (ball_y[i] + wheelOffset) / SCL);
			Body body = world.createBody(bdef);
			body.createFixture(fdef);
			// The index sets the ball type: balls 0–3 are type 0, 4–6 type 1 and 7–9 type 2.
			balls.add(new Ball(body, i));
		}
		circShape.dispose();

		// Particles
		smoke.load(Gdx.files.internal("particles/zoo"), Gdx.files.internal("particles"));

		// Runs last, because addAnimal fills the habitats array created above.
		loadData();
	}

	private void loadData() {
		// Each saved habitat replays addAnimal once per stored animal. The first call creates the
		// habitat, which already holds one animal, and later calls add to it, so the saved count
		// comes back exactly.
		wheelCost = prefs.getInteger(savePrep + "wheelCost", INITIAL_ANIMAL_COST);

		int size = prefs.getInteger(savePrep + "habitatSize");
		for (int i = 0; i < size; i++) {
			int env = prefs.getInteger(savePrep + "habitat" + i + "Environment");
			int type = prefs.getInteger(savePrep + "habitat" + i + "Animal");
			int quantity = prefs.getInteger(savePrep + "habitat" + i + "Quantity");
			for (int ii = 0; ii < quantity; ii++) {
				addAnimal(env, type, false);
			}
		}

		// On a first run, or when the saved size is 0, one grass habitat with a random animal is
		// created, so the menu always has a page.
		if (habitats.size == 0) {
			habitats.add(new Habitat(0, MathUtils.random(grassR.length - 1)));
		}

	}

	/**
	 * Habitats are stored by list position. Habitat.order is the list size at creation, so
	 * reloading in the same order restores each page position.
	 */
	public void saveData() {
		prefs.putInteger(savePrep + "wheelCost", wheelCost);
		prefs.putInteger(savePrep + "habitatSize", habitats.size);

		int i = 0;
		for (Habitat h : habitats) {
			prefs.putInteger(savePrep + "habitat" + i + "Environment", h.environment);
			prefs.putInteger(savePrep + "habitat" + i + "Animal", h.animalType);
			prefs.putInteger(savePrep + "habitat" + i + "Quantity", h.animals.size);
			i++;
		}
	}

	/** Prepares the ball and wheel for another spin **/
	void resetWheel() {
		wheelSpeed = DEF_WHEEL_SPEED;
		stoppedWheel = false;
		if (winningBall != null) {
			winningBall.body.setActive(true);
			// The winner was deactivated and parked for display; this wakes it and drops it at
			// (240, 301) px, near the wheel centre.
			winningBall.body.setTransform(240 / SCL, 301 / SCL, 0);
		}
		winningBall = null;
		// -1 hides the prize drawing. wonAnimalAlpha starts at 0, so the first updateWinningAlpha
		// call runs this once.
		wonAnimal = -1;
	}

	public void updateAlways(float delta) {
		for (Habitat h : habitats) {
			h.updateAlways(delta);
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;

		// While assets load, only the manager is polled; no input, physics or drawing state
		// advances.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		// Leaving needs g.backInputT below zero and then sets it to 0.5, so a held key does not
		// trigger leave on every frame.
		if ((Gdx.input.isKeyPressed(Keys.BACK)) && g.backInputT < 0) {
			g.backInputT = .5f;
			leave();
		}

		updateSwipe();

		// After a paid pull, the speed rises by 0.25 rad/s each second. From -1.2 that takes 4.8
		// s; it is then clamped to 0 and the winner is chosen once.
		if (stoppedWheel && wheelSpeed < 0) {
			if ((wheelSpeed += 0.25f * delta) >= 0) {
				wheelSpeed = 0;

				// Check for winning ball
				checkForWinningBall();
			}
		}

		// Update coin manager
		coinManager.update(delta);

		// Habitat sorting, coins and sounds run only while the lottery overlay is fully closed.
		if (lotteryTween.getValue() == 0) {
			for (Habitat h : habitats) {
				h.update();
			}
		}

		// Holding a finger steers every animal in the visible habitat toward it, but only when the
		// menu is not drifting.
		if (currentHabitat != null && isTouched && canSwipeMenu() && abs(flingVel) < 1) {
			currentHabitat.moveAnimalsToward(x, y);
		}

		/** Post-Lottery particle effect **/
		if (particleTimer > 0 && (particleTimer -= delta) <= 0) {
			// Move the ball out of sight
			winningBall.body.setTransform(-999, -999, 0);
			// Start the smoke
			smoke.reset();
			smoke.start();
			winningEnvironment = winningBall.type;
			wonAnimal = getWonAnimal();

			g.playSound(prizeS);
			wonAnimalAlpha = 3;

			// animate is true, so a new habitat also scrolls the menu to its page.
			addAnimal(winningEnvironment, wonAnimal, true);
		}

		// Applied every frame, so both the deceleration and resetWheel's speed reach the kinematic
		// body.
		wheel.setAngularVelocity(wheelSpeed);

		/** Clicked events **/
		if (justTouched && !lotteryTweenActive) {

			// If player exits
			if (exitCirc.contains(x, y)) {

				// If leaves the zoo
				if (!lotteryActive) {
					leave();
				} else {
					// If leaves lottery menu
					if (!stoppedWheel) {
						// Closing is refused while a paid spin is in progress.
						toggleLotteryMachine();
					}
				}

			}

			// If enters lottery
			else if (!lotteryActive && lotteryBounds.contains(x, y)) {
				toggleLotteryMachine();
			}

			// If pull lever
			else if (lotteryActive) {
				if (!stoppedWheel) {
					if (leverBounds.contains(x, y)) {

						// With too few coins, the tap does nothing.
						if (g.coins >= wheelCost) {
							// Start slowing the wheel down
							stoppedWheel = true;
							g.playSound(pullLeverS);

							// Charge and increase cost
							g.coins -= wheelCost;
							if (wheelCost < 2000) {
								wheelCost += 100;
							}
						}

					}
				}
			}
		}

		updateWinningAlpha();

		// Update world
		world.step(1 / 30f, 4, 6);
	}

	/**
	 * A negative value means idle. Otherwise it counts down, and reaching 0 resets the wheel for
	 * another spin.
	 */
	private void updateWinningAlpha() {
		if (wonAnimalAlpha < 0) {
			return;
		}
		if ((wonAnimalAlpha -= delta) <= 0) {
			resetWheel();
		}

	}

	/**
	 * Picks a random index within the chosen environment's row of animal regions; an environment
	 * outside 0–2 yields 0.
	 */
	private int getWonAnimal() {
		switch (winningEnvironment) {
		case 0: // Grass
			return MathUtils.random(grassR.length - 1);
		case 1: // Desert
			return MathUtils.random(desertR.length - 1);
		case 2: // Ice
			return MathUtils.random(iceR.length - 1);
		default:
			return 0;
		}
	}

	private void checkForWinningBall() {
		winningBall = null;

		for (Ball ball : balls) {
			tmpBall.set(ball.body.getPosition().x * SCL, ball.body.getPosition().y * SCL);

			// Chooses the ball closest to (240, 180) px, 125 px below the wheel centre near the
			// rim bottom. Positions are compared in pixels, and on a tie the earlier ball is kept.
			if (winningBall == null || (tmpBall.dst(240, 180) < winningBall.body.getPosition().scl(SCL).dst(240, 180))) {
				winningBall = ball;
			}
		}

		// Starts the one-second wait handled in update before the prize appears.
		particleTimer = 1;

		// Lift up the ball and paint it
		winningBall.body.setActive(false);
		winningBall.body.setTransform(240 / SCL, WIN_BALL_Y / SCL, 0);

	}

	@Override
	public void load() {
		// The input processor is the gesture detector, so pans and flings reach the adapter, while
		// taps are read from m.
		g.m.setOrientation(PORTRAIT);
		g.app = this;

		// Set input for swipe gestures
		Gdx.input.setInputProcessor(detector);

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;

		// Queues every asset. updateAssets then keeps polling until manager.update reports all are
		// loaded.
		Tools.setupLoadingScreen(g.pet);
		manager.load("rooms/zoo/items.atlas", TextureAtlas.class);
		manager.load("rooms/zoo/pig.mp3", Sound.class);
		manager.load("rooms/zoo/cow.mp3", Sound.class);
		manager.load("rooms/zoo/horse.mp3", Sound.class);
		manager.load("rooms/zoo/elephant.mp3", Sound.class);
		manager.load("rooms/zoo/ballBounce.mp3", Sound.class);
		manager.load("rooms/zoo/prize.mp3", Sound.class);
		manager.load("rooms/zoo/pullLever.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// Fills all regions and sounds in one go once loading ends. Until then, Animal.walk falls
		// back to a 150 px size.
		if (manager.update()) {

			TextureAtlas atlas = manager.get("rooms/zoo/items.atlas", TextureAtlas.class);
			spakenR = atlas.findRegion("spaken");
			machineR = atlas.findRegion("machine");
			wheelR = atlas.findRegion("wheel");
			fenceR = atlas.findRegion("fence");
			shadowR = atlas.findRegion("shadow");
			pageDotR = atlas.findRegion("pageDot");

			Tools.loadArray(atlas, ballR, "ball");
			Tools.loadArray(atlas, backgroundR, "background");
			Tools.loadArray(atlas, grassR, "grass");
			Tools.loadArray(atlas, iceR, "ice");
			Tools.loadArray(atlas, desertR, "desert");

			pigS = manager.get("rooms/zoo/pig.mp3", Sound.class);
			cowS = manager.get("rooms/zoo/cow.mp3", Sound.class);
			horseS = manager.get("rooms/zoo/horse.mp3", Sound.class);
			elephantS = manager.get("rooms/zoo/elephant.mp3", Sound.class);
			ballBounceS = manager.get("rooms/zoo/ballBounce.mp3", Sound.class);
			prizeS = manager.get("rooms/zoo/prize.mp3", Sound.class);
			pullLeverS = manager.get("rooms/zoo/pullLever.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		// Unloads everything this manager loaded.
		manager.clear();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void draw() {
		b.begin();

		// Each habitat draws at its page offset (order*530) plus menuPos.
		for (Habitat h : habitats) {
			h.draw(menuPos);
		}

		// Draw Coins
		coinManager.draw();

		for (int i = 0; i < habitats.size; i++) {
			if (currentHabitat == habitats.get(i)) {
				// Only the current dot varies: alpha is 0.3 + 0.7*(1 - distance/265). For example,
				// menuPos -400 on page 1 gives a distance of 130 and an alpha of about 0.66; at
				// its resting point it reaches 1.
				float alpha = .3f + (.7f * (1 - Math.abs(i * -530 - menuPos) / 265f));
				b.setColor(1, 1, 1, alpha);
			} else {
				b.setColor(1, 1, 1, .3f);
			}
			// Dots are 30 px apart, with the row centred on x 240; three habitats put them at -30,
			// 0 and +30 from centre.
			b.draw(pageDotR, round(240 - a.w(pageDotR) / 2f + i * 30 - ((habitats.size - 1) * 30 / 2)), 15);
			b.setColor(Color.WHITE);
		}

		drawLotteryMachine();

		// Draw Buttons
		m.drawTexture(a.button_shopR, lotteryBounds.x, lotteryBounds.y, 1 - lotteryTween.getValue(),
				-lotteryTween.getValue() * -360);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - lotteryTween.getValue(), -lotteryTween.getValue() * -360);
		m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, lotteryTween.getValue(), lotteryTween.getValue() * -360);

		g.drawCoins(0, 160f);

		b.end();

	}

	/** Opens or closes lottery menu transition **/
	void toggleLotteryMachine() {
		if (lotteryTweenActive) {
			return;
		}
		lotteryTweenActive = true;
		g.playSound(a.menuButtonS);
		// Tweens lotteryTween over one second to 1 when opening or 0 when closing. The flag only
		// flips when the tween completes.
		Tween.to(lotteryTween, 0, 1).target(!lotteryActive ? 1 : 0).setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
				lotteryActive = !lotteryActive;
				lotteryTweenActive = false;
			}
		}).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
	}

	private void drawLotteryMachine() {
		float t = lotteryTween.getValue();

		// Nothing to draw while hidden
		if (t <= 0) {
			return;
		}

		// Background Transition
		m.drawOverlay(Colors.OVERLAY_GREEN, .7f * t);
		// Shift down for animation
		float shift = HEIGHT - t * HEIGHT;

		// Spaken
		b.draw(spakenR, 355, shift + 300, a.w(spakenR) / 2f, 11, a.w(spakenR), a.h(spakenR), 1,
				1 * (stoppedWheel ? -1 : 1), 0);

		// Lottery Machine
		m.drawTexture(machineR, 226, 330 + shift);

		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(.45f);
		// Current lever cost, centred across the full screen width.
		a.font.draw(b, Integer.toString(wheelCost), 0, (530 - 6) + shift, WIDTH, Align.center, false);

		// Wheel
		m.drawTexture(wheelR, wheelCenter.x * SCL, wheelCenter.y * SCL + shift, 1, wheel.getAngle() * MathUtils.radDeg);

		// Draw balls
		for (Ball ball : balls) {
			ball.draw(shift);
		}

		if (wonAnimal > -1) {
			// Alpha is clamped, so values above 1 keep the prize fully opaque.
			b.setColor(1, 1, 1, clamp(wonAnimalAlpha, 0, 1));
			switch (winningEnvironment) {
			case 0: // Grass
				m.drawTexture(grassR[wonAnimal], 240, shift + WIN_BALL_Y, .8f, 0);
				break;
			case 1: // Desert
				m.drawTexture(desertR[wonAnimal], 240, shift + WIN_BALL_Y, .8f, 0);
				break;
			case 2: // Ice
				m.drawTexture(iceR[wonAnimal], 240, shift + WIN_BALL_Y, .8f, 0);
				break;
			}
			b.setColor(Color.WHITE);
		}

		// Draw particles
		if (!smoke.isComplete()) {
			// Smoke follows the slide offset so it stays on the machine during the transition.
			smoke.setPosition(240, shift + WIN_BALL_Y);
			smoke.draw(b, delta);
		}
	}

	/**
	 * Adds an animal to the habitat with the given environment and type, creating the habitat if none exists
	 * 
	 * @param environment
	 * @param animalType
	 * @param animate
	 *            - whether or not the menu should scroll to a newly created habitat
	 */
	void addAnimal(int environment, int animalType, boolean animate) {
		// A habitat matches only when both environment and animal type agree; adding to an
		// existing one never scrolls the menu.
		for (Habitat h : habitats) {
			if (h.environment == environment && h.animalType == animalType) {
				h.addAnimal(); // Add to an existing habitat with the specified theme
				return;
			}
		}

		// If no habitat with the specified theme exists, create one
		habitats.add(new Habitat(environment, animalType));
		if (animate) {
			// The new habitat is last, so for example the third page snaps to -1060.
			menuPos = (habitats.size - 1) * -530;
			flingVel = 0;
		}

	}

	Habitat currentHabitat;
	void updateSwipe() {
		float timeSpeedUp = 60;

		// Move freely
		if (flingVel > 3.5f || flingVel < -3.5f) {
			menuPos += flingVel;
		}

		// The drift decays by 7% per frame, not per second.
		flingVel = flingVel * .93f;

		// Prevent going out of bounds
		int size = habitats.size;

		// right side
		if (menuPos > 50) {
			menuPos = 50;
			flingVel = 0;
		}
		// left side
		if (menuPos < (size - 1) * -530 - 50f) {
			menuPos = (size - 1) * -530 - 50f;
			flingVel = 0;
		}

		// Finds the page whose resting point is nearest menuPos. After clamping, the nearest page
		// is within 265 px whenever a habitat exists.
		int closest = -1;
		float closestDistance = 999;
		float upwards = -530;
		for (int i = 0; i < size; i++) {
			if (abs(menuPos - (i * upwards)) < closestDistance) {
				closestDistance = abs(menuPos - (i * upwards));
				closest = i;
			}
		}

		// Matches by order, which equals the list index.
		for (Habitat h : habitats) {
			if (h.order == closest) {
				currentHabitat = h;
				break;
			}
		}

		// Snaps when untouched and slow. The step is 60*delta*(0.3 + distance/10); 100 px away at
		// 1/60 s moves 10.3 px, clamped so it cannot overshoot.
		if (!isTouched && (flingVel >= -3.5f && flingVel <= 3.5f)) {
			float desiredMenuPos = closest * upwards;
			if (menuPos > desiredMenuPos) {
				menuPos -= delta * timeSpeedUp
						* (.3f + (abs(desiredMenuPos - menuPos) / 10f));
				if (menuPos < desiredMenuPos) {
					menuPos = desiredMenuPos;
				}
			} else if (menuPos < desiredMenuPos) {
				menuPos += delta * timeSpeedUp
						* (.3f + (abs(desiredMenuPos - menuPos) / 10f));
				if (menuPos > desiredMenuPos) {
					menuPos = desiredMenuPos;
				}
			}
		}
	}

	/**
	 * The menu can be swiped only when the lottery overlay is fully closed.
	 */
	boolean canSwipeMenu() {
		return (lotteryTween.getValue() == 0);
	}

	class Coin {

		boolean collected;
		static final float SIZE = 0.9f;
		Circle bounds;
		float scale = 1, velX, velY, targetY, coinTime;
		int coinFrame;
		boolean flying = true;

		/**
		 * Positions are local to the habitat page. The coin launches toward screen centre at
		 * 40–120 px/s horizontally and 250–350 px/s upward.
		 */
		Coin(float x, float targetY) {
			bounds = new Circle();
			bounds.setRadius(25);
			bounds.setPosition(x, targetY);
			this.targetY = targetY;

			velX = MathUtils.random(40f, 120f) * ((x > WIDTH / 2f) ? -1 : 1);
			velY = MathUtils.random(250f, 350f);
		}

		void update() {
			spinCoin();

			if (flying) {

				bounds.x += delta * velX;
				bounds.y += delta * velY;

				// Gravity of 600 px/s².
				velY -= delta * 60 * 10; // gravity
			}
			// Lands once it falls back below its spawn height.
			if (bounds.y < targetY && velY < 0) {
				bounds.y = targetY;
				flying = false;
			}
			if (collected && scale > 0) {
				// Shrinks at 4 per second after collection, so about 0.25 s; Habitat.update
				// removes it at scale 0.
				scale -= delta * 4;
			}
		}

		void spinCoin() {
			coinTime += delta;
			// Advances one of 20 frames every 0.04 s, so a full spin takes 0.8 s.
			if (coinTime >= .04f) {
				coinTime = 0;
				if (++coinFrame > 19) {
					coinFrame = 0;
				}
			}
		}

		void draw(float offset) {
			m.drawTexture(a.coinR[coinFrame], bounds.x + offset, bounds.y, max(0, scale * SIZE), 0);
		}

		/**
		 * A second call does nothing. The first pays 5 coins and hands a fly-off animation to
		 * coinManager.
		 */
		public void collect() {
			if (collected) {
				return;
			}

			collected = true;
			g.playSound(a.coinS);
			g.addCoins(5);
			coinManager.addCoins(5, bounds.x, bounds.y, .8f * SIZE);
		}
	}

	class Ball {

		Body body;
		int type;

		Ball(Body b, int num) {
			// The user data lets the contact listener recognise contacts involving balls.
			b.setUserData(this);
			body = b;

			// Assign type based on position of creation
			if (num < 4) {
				type = 0;
			} else if (num < 7) {
				type = 1;
			} else {
				type = 2;
			}
		}

		void draw(float spacing) {
			m.drawTexture(ballR[type], body.getPosition().x * SCL, body.getPosition().y * SCL + spacing, (winningBall == this ? .8f
					: .5f), body.getAngle() * MathUtils.radiansToDegrees);
		}

	}

	class Habitat {

		Array<Animal> animals = new Array<Animal>();
		Array<Coin> coins = new Array<Coin>();
		float animalSoundT = MathUtils.random(15f, 30f);
		float arrangeT;
		int animalType, environment, order;

		Habitat(int environment, int type) {
			this.animalType = type;
			this.environment = environment;
			// Order is the list index at creation, so it fixes this habitat's page position.
			order = habitats.size;

			// Add the first animal in the habitat
			addAnimal();

		}

		/**
		 * Sorts by descending y, so animals higher on screen are drawn first and lower ones
		 * overlap them.
		 */
		void arrangeDrawOrder() {
			sorter.sort(animals, new Comparator<Animal>() {

				@Override
				public int compare(Animal animal1, Animal animal2) {
					return Float.compare(animal2.pos.y, animal1.pos.y);
				}
			});
		}

		void addAnimal() {
			animals.add(new Animal(this, environment, animalType));
		}

		void update() {

			// Re-sorts at most every 0.3 s.
			if ((arrangeT += delta) > 0.3f) {
				arrangeT = 0;
				arrangeDrawOrder();
			}

			for (Animal a : animals) {
				a.update();
			}

			// Update coins and check for tap
			for (int i = coins.size - 1; i >= 0; i--) {
				Coin c = coins.get(i);
				c.update();
				// Bounds are page-local; once the current page is snapped, its offset is 0, so
				// they match the screen tap.
				if (currentHabitat == this && justTouched && c.bounds.contains(x, y)) {
					c.collect();
				}
				if (c.scale <= 0) {
					coins.removeIndex(i);
				}
			}

			/** Play random animal noises **/
			if ((animalSoundT -= delta) < 0) {
				if (environment == 0) {
					if (animalType == 2) {
						g.playSound(horseS);
					} else if (animalType == 3) {
						g.playSound(pigS);
					} else if (animalType == 4) {
						g.playSound(cowS);
					}
				} else if (environment == 1) {
					if (animalType == 3) {
						g.playSound(elephantS);
					}
				}

				animalSoundT = MathUtils.random(15f, 30f);
			}
		}

		void draw(float shift) {
			// The opaque background and fence are drawn without blending; page 0 also gets a fence
			// at its left edge.
			b.disableBlending();
			if (order == 0) {
				b.draw(fenceR, -50 + shift, 0);
			}
			b.draw(backgroundR[environment], (order * 530) + shift, 0);
			// Pages are 530 px apart: 480 px of background plus the fence gap.
			b.draw(fenceR, (order * 530) + WIDTH + shift, 0);
			b.enableBlending();

			for (Animal a : animals) {
				a.draw((order * 530) + shift);
			}
			for (Coin c : coins) {
				c.draw(order * 530 + shift);
			}
		}

		public void updateAlways(float delta) {
			for (Animal a : animals) {
				a.updateAlways(delta);
			}

		}

		public void spawnCoin(float x, float y) {

			// Check to make sure not too many coins
			if (coins.size >= animals.size * 2) {
				return;
			}

			Coin coin = new Coin(x, y);

			coins.add(coin);
		}

		public void moveAnimalsToward(float x, float y) {
			for (Animal a : animals) {
				a.moveTowards(x, y);
			}
		}
	}

	class Animal {

		Vector2 pos;
		float spawnCoinT, walkAngle, walkT, restT, walkDuration, restDurationT, speed, deg;
		static final float SIZE = 0.4f;
		int type, environment;
		Habitat habitat;
		boolean walking;

		Animal(Habitat h, int env, int type) {
			pos = new Vector2();
			habitat = h;
			environment = env;
			this.type = type;

			walking = MathUtils.randomBoolean();
			restDurationT = MathUtils.random(3f, 6f);
			walkDuration = MathUtils.random(5f, 8f);
			walkAngle = MathUtils.random(360);
			spawnCoinT = MathUtils.random(35, 55);
			speed = MathUtils.random(20f, 40f);

			// Starting position in page pixels: x from 80 to 400, y from 80 to 600.
			pos.set(MathUtils.random(80, 480 - 80), MathUtils.random(80, 600));

		}

		private void rest(float delta) {
			if (walking) {
				return;
			}

			// Not rotating when standing still
			deg = 0;

			restT += delta;
			if (restT >= restDurationT) {
				restDurationT = MathUtils.random(3f, 6f);
				restT = 0;
				walking = true;
				walkAngle = MathUtils.random(360);
			}
		}

		private void walk(float delta) {
			if (!walking) {
				return;
			}

			// Drives the ±8° wobble in draw at 900 degrees per second while walking.
			deg += 150 * 6 * delta;

			pos.add(MathUtils.cosDeg(walkAngle) * delta * speed, MathUtils.sinDeg(walkAngle) * delta * speed);
			// Half the drawn width, since draw scales by 0.4, with a 150 px fallback before the
			// atlas loads.
			float widthRadius = (animalR[0][0] == null ? 150 : a.w(animalR[environment][type])) / 2f * 0.4f;
			float heightRadius = (animalR[0][0] == null ? 150 : a.h(animalR[environment][type])) / 2f * 0.4f;

			// Check for bounds
			if (pos.x + widthRadius >= WIDTH) {
				pos.x = WIDTH - widthRadius;
				walkAngle += (walkAngle >= 0 && walkAngle <= 90 ? 90 : -90);
			} else if (pos.x - widthRadius <= 0) {
				pos.x = widthRadius;
				walkAngle += (walkAngle >= 90 && walkAngle <= 180) ? -90 : 90;
			} else if (pos.y + (heightRadius * 2) >= 700) {
				pos.y = 700 - (heightRadius * 2);
				walkAngle += (walkAngle >= 0 && walkAngle <= 90 ? -90 : 90);
			} else if (pos.y <= 0) {
				pos.y = 0;
				walkAngle += (walkAngle >= 180 && walkAngle <= 270 ? -90 : 90);
			}

			// Keeps the angle in 0..360 after a turn.
			if (walkAngle > 360) {
				walkAngle -= 360;
			} else if (walkAngle < 0) {
				walkAngle += 360;
			}

			walkT += delta;
			if (walkT >= walkDuration) {
				walkT = 0;
				walkDuration = MathUtils.random(5f, 8f);
				walking = false;
			}
		}

		void update() {

		}

		/**
		 * Pivots at the bottom centre and mirrors horizontally when heading left (between 90° and
		 * 270°).
		 */
		void draw(float shift) {
			TextureRegion reg = animalR[environment][type];
			b.draw(reg, pos.x + shift - a.w(reg) / 2f, (float) pos.y, a.w(reg) / 2f, 0, a.w(reg), a.h(reg),
					SIZE * ((walkAngle > 90 && walkAngle < 270) ? -1 : 1), SIZE, MathUtils.sinDeg(deg) * 8);
		}

		public void updateAlways(float delta) {
			if (lotteryTween.getValue() == 0) {
				// walk runs before rest, so a walk that ends this frame starts its rest at once.
				walk(delta);
				rest(delta);

				if ((spawnCoinT -= delta) < 0) {
					// The first coin comes after 35–55 s, and each later one after 45–85 s.
					spawnCoinT = MathUtils.random(45, 85);
					habitat.spawnCoin(pos.x, pos.y);
				}
			}
		}

		public void moveTowards(float x, float y) {
			if (Vector2.dst(x, y, pos.x, pos.y) > 5) {
				walking = true;
				restT = 0;
				// Forces walking toward the touch. Setting walkT one second short of walkDuration
				// ends the walk about a second after the last steering.
				walkT = walkDuration - 1;
				walkAngle = Tools.getAngle(pos.x, pos.y, x, y);
			}
		}
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

		debug.begin(ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
}
