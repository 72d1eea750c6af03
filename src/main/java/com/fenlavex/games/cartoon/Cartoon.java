/*
 * Runs a side-scrolling propeller-car minigame: the player holds a touch to lift a car carrying
 * the pet, and releases it to let gravity pull the car down, while obstacles, coins and an
 * occasional mountain scroll in from the right. load queues assets and resets state. update then
 * polls the AssetManager each frame until loading finishes, and holds on the instructions panel
 * until play is pressed. After that it advances physics, background scroll, spawning and the
 * shared objects list. draw renders the world layers through the camera, then the UI under a fixed
 * 800x480 projection, then the transition and game-over text. A crash (hasCrashed, called from
 * drawMountain on overlap) switches update to a crash sequence that ends by starting the
 * transition, whose listener calls reset.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

/**
 * Game state lives in instance fields shared by update, draw and the object classes, which receive
 * this instance in their constructors.
 */
public class Cartoon extends AppHandler {

	/**
	 * Vertical limits for carY: the car starts at 200, is clamped to 410 at the top and to 60 at
	 * the ground, where landing resets the wheel spin.
	 */
	protected static final float START_Y = 200, TOP_COLLISION = 410, GROUND_COLLISION = 60;
	/**
	 * GRAVITY and ASCEND are per-frame velocity changes at 60 fps, since they are multiplied by
	 * delta * 60; holding a touch for one second adds about 960 to accY, and falling for one
	 * second subtracts about 756.
	 */
	protected static final float GRAVITY = -12.6f, ASCEND = 16, ROT_SPEED_UP = 130, ROT_SPEED_DOWN = 80;
	protected static final float MIN_ROT_SPEED = 8;
	/**
	 * Steady in-air wheel speed, in degrees per second, that the ground spin of ROT_SPEED decays
	 * toward.
	 */
	protected static final float SLOWEST_WHEEL_ACC = -80 - 2;
	protected static final float PROP_RET = 2f; 

	/**
	 * WHEEL_RETARDATION is how fast, per second, wheelAcc climbs back from ROT_SPEED (-450) to
	 * SLOWEST_WHEEL_ACC (-82) in the air: (450 - 82) / 122 gives about 3 seconds.
	 */
	protected static final float WHEEL_RETARDATION = 122, ROT_SPEED = -450, STONE_TARGET = 20;
	protected static final int ALPHA_MAIN = 0, ALPHA_MENU = 1, ALPHA_FONT = 2;
	protected static final int ALPHA_START = 3, ALPHA_SCALE = 4, ALPHA_POWERUP = 5;
	protected static final float SCALE_HIGH = 1.05f, SCALE_LOW = .85f;

	protected static final int NORMAL_COST = 10000;

	/**
	 * Selects the track file music/music13.mp3 queued in loadAssets.
	 */
	static final int MUSIC = 13;

	/**
	 * Subfolder under games/ from which every asset path in loadAssets and updateAssets is built.
	 */
	static final String folder = "cartoon";

	// coin layouts as x, y pairs relative to the spawn point
	protected static final float[] COIN_GROUP = {0, 200, 0, 150, 50, 200, 50, 150, 100, 200, 100, 150};
	protected static final float[] COIN_HOLE = {0, 250, 0, 200, 0, 150, 50, 250, 50, 150, 100, 250, 100, 200, 100, 150};
	protected static final float[] COIN_CROSS = {0, 250, 0, 150, 50, 200, 100, 250, 100, 150, 150, 200, 200, 250, 200, 150};
	protected static final float[] COIN_UU = {0, 250, 0, 200, 0, 150, 50, 200, 100, 250, 100, 200, 100, 150, 150, 200,
			200, 250, 200, 200, 200, 150};
	protected static final float[] COIN_FULL = {0, 250, 0, 200, 0, 150, 50, 250, 50, 200, 50, 150, 100, 250, 100, 200,
			100, 150, 150, 250, 150, 200, 150, 150};
	protected static final float[] COIN_FLAG = {0, 200, 50, 200, 100, 250, 100, 200, 100, 150, 150, 200, 200, 200};
	protected static final float[] COIN_LINES = {0, 250, 50, 250, 100, 250, 150, 200, 200, 200, 250, 200, 300, 150,
			350, 150, 400, 150};
	/**
	 * update picks one pattern at random and adds 850 to each x, just past the 800-wide view. It
	 * adds a random base in [0, 150) to each y, so coin heights span 150 to 400.
	 */
	protected static final float[][] COIN_PATTERN = {COIN_GROUP, COIN_HOLE, COIN_CROSS, COIN_UU, COIN_FULL, COIN_FLAG,
			COIN_LINES};
	
	/**
	 * Smoke emitter; controlCar and the crash sequence move it, and draw renders it.
	 */
	Particles particle;
	/**
	 * wheelRot integrates wheelAcc; hatRot is the propeller's horizontal scale, swinging between 0
	 * and 1 at hatRotSpeed per second.
	 */
	float delta, x, y, propCD, wheelAcc = SLOWEST_WHEEL_ACC, hatRot, hatRotSpeed = MIN_ROT_SPEED, wheelRot;
	/**
	 * carY is the car's height; crashCarY and crashMoyY are offsets added to it during a crash,
	 * for the car and for the pet and propeller. The bk fields are the x positions of two 800-wide
	 * copies of the back and front layers, placed side by side.
	 */
	float carY = START_Y, crashCarY, crashMoyY, crashAccY, bkFront0, bkBack0, bkBack1 = 800, bkFront1 = 800;

	public Cartoon(Game game) {
		super(game);

		landscape = true;
		cam = new OrthographicCamera();
		// World coordinates form a fixed 800x480 view, matching the sizes used for scrolling and
		// spawning.
		cam.setToOrtho(false, 800, 480);
		shaker = new ScreenShaker(cam, false);
		renderer = new SkeletonRenderer();

		particle = new Particles(this);
		// No smoke shows until the car is first lifted or lands.
		particle.removeSmoke();

		startMenu = true;
		// First diamond and power-up timers are 40 to 100 and 20 to 25 seconds; no mountain can
		// appear before a 10 to 30 second cooldown runs out.
		spawnDiamondT = gen.nextFloat() * 60 + 40;
		spawnPowerUpT = gen.nextFloat() * 5 + 20;
		mountainCD = gen.nextFloat()*20 + 10;
		
		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		// When the transition reports completion, the round is reset, which is how a crash leads
		// to a fresh run.
		transition.setListener(listener);
	}

	Sound wobbleS, diamondS, trainS, carHitS, crashedS, crownS;
	Sound rockImpactS, carSwitchS, counterS, flapS, trophyS, barrelS;
	Sound[] coinS = new Sound[3], propS = new Sound[3];
	Sound carLandS;
	TextureRegion[] diamondR = new TextureRegion[4], flyBrownR = new TextureRegion[2];
	TextureRegion[] trainR = new TextureRegion[2], rocketR = new TextureRegion[4], beeR = new TextureRegion[2];
	TextureRegion swordR, trapR[] = new TextureRegion[4], flyR[] = new TextureRegion[2];
	TextureRegion spikeR, cloudR, carR, wheelR, bkBackR, jungleTransR, jungleTopR, jungleGroundR;
	TextureRegion jungleTreeLargeR, jungleTreeR, jungleVegLeftR, jungleVegRightR, propellerR;
	TextureRegion mountainR, trainWheelLargeR, trainWheelR, blinkR, instructionsR, spikeBlackR, spiderR, spiderEyeR;
	TextureRegion barrelR, bkFrontR;
	SkeletonData fatsoData, fatsoRedData, fatsoPinkData, powerUpData;
	AnimationStateData fatsoAnimData, fatsoRedAnimData, fatsoPinkAnimData;

	ScreenShaker shaker;
	SkeletonRenderer renderer;

	/**
	 * instructions gates gameplay: while it is true, update stops right after the panel handling.
	 */
	boolean justTouched, isTouched, tutorial, clearedpipe, instructions, startMenu;
	/**
	 * speed is the scroll velocity in pixels per second shared by the front layer and the
	 * mountain; the back layer moves at a third of it.
	 */
	float speed = -340, distanceFloat, resultFloat, accY, stoneY = 500, mountainX = -500;
	int distance, fatsoCounter, transWorld, mountain, backToLoad;
	/**
	 * Countdown timers in seconds; spawnEnemyT = 3 gives a three-second grace before the first
	 * obstacle.
	 */
	float timePlayed, spawnEnemyT = 3, spawnDiamondT, spawnPowerUpT, spawnCoinsT, blingA, mountainCD, counterSoundT;
	boolean blingUp;

	/**
	 * Live obstacles and coins; update updates, tests and prunes them, and draw renders them in
	 * list order.
	 */
	ArrayList<Object> objects = new ArrayList<Object>();
	/**
	 * Play and close buttons of the instructions panel, as center and radius; they react only once
	 * the panel is nearly opaque.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	/**
	 * Exit button hit area, also used as the draw position of the exit icon.
	 */
	Circle exitCirc = new Circle(760, 355, 34);	
	/**
	 * carBounds covers the car body and wheels, bodyBounds the pet sitting in it; both follow carY
	 * through updateBounds.
	 */
	Rectangle carBounds = new Rectangle(), bodyBounds = new Rectangle(), mountainBounds = new Rectangle();
	
	
	Random gen = new Random();
	
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) { reset(); }
	};
	AssetManager manager = new AssetManager();
	OrthographicCamera cam;
	Transition transition;

	/**
	 * Restores a fresh run, both on load and after the game-over transition; the car returns to
	 * START_Y with no velocity, and all objects are dropped.
	 */
	public void reset() {
		gameOver = gameOverTransition = crashed = false;

		shaker.reset();

		fatsoCounter = 0;
		bkBack0 = 0;
		
		hatRot = .5f;

		bkBack1 = 800;
		spawnEnemyT = 3;
		bkFront0 = 0;
		bkFront1 = 800;
		stoneAcc = crashCarY = crashMoyY = 0;
		mountainX = -300;
		stoneY = 500;
		mountainCD = gen.nextFloat()*20 + 10;
		spawnDiamondT = gen.nextFloat()*50 + 30;
		// A power-up timer with 5 or more seconds left is kept; one below 5 seconds is pushed out
		// to 3 to 8 seconds.
		if (spawnPowerUpT < 5) spawnPowerUpT = gen.nextFloat() * 5 + 3;
		hatRotSpeed = MIN_ROT_SPEED;

		clearedpipe = false;
		
		tutorial = true;
		accY = 0;
		carY = START_Y;
		objects.clear();
		
		// Bounds must match the new carY before the first frame's collision checks.
		updateBounds();
	}

	/**
	 * Advances one frame. The order matters: input snapshot, asset polling, shake and transition,
	 * the exit button, the instructions panel, then either the crash sequence or normal play.
	 */
	@Override public void update(float delta) {
		// Input is copied once here so the rest of the frame reads one consistent snapshot.
		this.delta = delta;
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		this.x = g.m.xLand;
		this.y = g.m.yLand;

		if (loadingAssets) {
			updateAssets();
			// Nothing else runs until every queued asset has been fetched, because the regions and
			// sounds used below are still null.
			return;
		}

		shaker.update(delta);
		transition.update(delta);
		
		// Exit is ignored while the instructions are up, so only the panel's own close button
		// leaves then.
		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
		
		updateInstructions();
		if (instructions) return;

		// crash sequence
		if (crashed) {
			crashedT -= delta;
			
			// The crash sound follows the hit sound after 0.05 seconds and plays once per crash.
			if (!playedCrashedS && crashedT < 0.95f) {
				crashedS.play();
				playedCrashedS = true;
			}
			
			// crashAccY grows more negative each frame; it drives both the car's fall and,
			// negated, the pet's rise.
			crashAccY += GRAVITY * delta * 60;
			
			// the pet is thrown up off the screen
			if (carY + crashMoyY <= 800) {
				// Subtracting a negative velocity scaled by 0.8 sends the pet and propeller
				// upward; the motion stops once they pass y = 800, well above the 480-high view.
				crashMoyY -= crashAccY * delta * 0.8f;
				hatRotSpeed = 50;
				rotateHatPropeller();
				particle.setSmokePos(132, carY + crashMoyY + 60);
			}
			
			// The car falls from where it crashed until it reaches GROUND_COLLISION, then stays
			// there.
			if (carY + crashCarY > GROUND_COLLISION) {
				crashCarY += delta * crashAccY;
		
				if (carY + crashCarY <= GROUND_COLLISION) {
					// Clamps the car exactly onto the ground so later frames skip the fall branch.
					crashCarY = GROUND_COLLISION - carY;
					
					// hard crash
					if (crashAccY < -380) rumbleScreen(0.1f, 5);
				}
			}
			
			// end the game once the car is on the ground and the pet has left the screen
			if (crashedT <= 0 && carY + crashCarY <= GROUND_COLLISION && carY + crashMoyY > 800) {
				tweenX = 0;
				gameOver = true;
				
				// gameOverTransition keeps the transition from being restarted on each later frame
				// while it runs.
				if (!gameOverTransition) {
					gameOverTransition = true;
					transition.start();
				}
			}
			
			// Normal movement, spawning and object updates are skipped for the whole crash.
			return;
		}
		
		// slow the wheel spin down while the car is in the air
		if (carY > GROUND_COLLISION) {
			// In the air, wheelAcc climbs by 122 per second from the landing value of -450 and is
			// capped at -82, so the wheels slow over about three seconds and then keep turning
			// steadily.
			if (wheelAcc < -10) {
				wheelAcc += WHEEL_RETARDATION * delta;
				if (wheelAcc > SLOWEST_WHEEL_ACC) wheelAcc = SLOWEST_WHEEL_ACC;
			}
		}
		
		wheelRot += wheelAcc * delta;
		rotateHatPropeller();
		// Bounds are refreshed before controlCar moves the car, so the object checks below and
		// drawMountain use this frame's starting height.
		updateBounds();
		controlCar();
		updateBackground();
		
		// Distance grows by 10 units per second; after 12.34 seconds distanceFloat is 123.4 and
		// distance rounds to 123.
		distance = Math.round(distanceFloat += delta * 10);
		timePlayed += delta;

		if (mountainCD > 0) mountainCD -= delta;

		spawnEnemyT -= delta;
		if (spawnEnemyT < 0) {
			// The next obstacle comes in 1.85 to 2.8 seconds.
			spawnEnemyT = gen.nextFloat() * .95f + 1.85f;
			
			// spawn a random obstacle
			float random = gen.nextFloat();
			// Bands on one roll: 10% each for Fly, Spider, Bee and Rocket, 8% Sword, then 7%
			// Barrel, 7% Trap and 8% Spike, each sometimes with a companion. A roll in [0.70,
			// 0.76) gives a mountain only if its cooldown is over, otherwise it falls through. A
			// roll under 0.84 gives a Train only when fatsoCounter is 0 or less, and all other
			// rolls spawn a Fatso group.
			if (random < .1f) {
				objects.add(new Fly(this));
			} else if (random < .2f) {
				objects.add(new Spider(this));
			} else if (random < .3f) {
				objects.add(new Bee(this));
			} else if (random < .4f) {
				objects.add(new Rocket(this));
			} else if (random < .48f) {
				objects.add(new Sword(this));
			} else if (random < .55f) {
				objects.add(new Barrel(this));
				if (gen.nextFloat() < .2f) objects.add(new Rocket(this));
			} else if (random < .62f) {
				objects.add(new Trap(this));
				if (gen.nextFloat() < .3f) objects.add(new Fly(this));
			} else if (random < .7f) {
				objects.add(new Spike(this));
				if (gen.nextFloat() < .3f) objects.add(new Rocket(this));
			} else if (random < .76f && mountainCD <= 0) {
				mountainCD = gen.nextFloat()*20 + 10;
				// Starts the mountain just off the right edge with its base between -100 and -4,
				// so it rises from below the ground line; drawMountain moves it.
				mountainX = 820;
				mountainY = gen.nextFloat()*96 + -100;
			} else if (random < .84f && fatsoCounter <= 0) {
				objects.add(new Train(this));
			} else {
				// Spawns 1 to 4 Fatsos in a row, each 4 to 12 lower and 40 to 70 further right
				// than the last: for example y 42 at x 850, then y 34 at x 900.
				int group = gen.nextInt(4) + 1;
				float y = gen.nextFloat()*4 + 40, x = 850, change;
				for (int i = 0; i < group; i++) {
					objects.add(new Fatso(this, x, y, gen.nextInt(3), renderer));
					// fatsoCounter blocks Train spawns while it is above zero; here it is only
					// raised, and reset sets it back to 0.
					fatsoCounter++;

					change = gen.nextFloat()*8 + 4;
					y -= change;

					change = gen.nextFloat() * 30 + 40;
					x += change;
				}
			}
		}

		spawnCoinsT -= delta;
		if (spawnCoinsT <= 0f) {
			// Coin waves come every 3 to 6 seconds.
			spawnCoinsT = gen.nextFloat() * 3 + 3;

			float[] pattern = COIN_PATTERN[gen.nextInt(COIN_PATTERN.length)];

			float y = gen.nextFloat() * 150;
			for (int i = 0; i < pattern.length; i += 2) {
				objects.add(new Coin(this, pattern[i] + 850, pattern[i+1] + y));
			}
		}

		// Iterating backwards lets remove(i) drop an object without shifting the ones not yet
		// visited.
		for (int i = objects.size()-1; i >= 0; i--) {
			Object object = objects.get(i);
			object.update(delta);

			// Each object tests its own overlap with the car and pet bounds; on a hit it is
			// destroyed, and it is removed once it is inactive.
			if (object.collided(carBounds, bodyBounds)) object.destroy();

			if (!object.active) objects.remove(i);
		}


	}
	
	public void updateBounds() {
		// Example at carY 200: carBounds spans x 58 to 178 and y 186 to 230; bodyBounds spans x 85
		// to 140 and y 200 to 259.
		carBounds.set(58, carY - 14, 120, 44);
		bodyBounds.set(85, carY, 55, 59);
	}

	public void updateBackground() {
		// The back layer scrolls at a third of speed for parallax, about 113 pixels per second
		// against 340 for the front.
		bkBack0 += delta * speed /3f;
		bkBack1 += delta * speed /3f;
		bkFront0 += delta * speed;
		bkFront1 += delta * speed;

		// Each copy that has fully left on the left jumps 1600 to the right, landing behind the
		// other copy so the two tile without a gap.
		if (bkBack0 <= -800) bkBack0 += 1600;
		if (bkBack1 <= -800) bkBack1 += 1600;
		if (bkFront0 <= -800) bkFront0 += 1600;
		if (bkFront1 <= -800) bkFront1 += 1600;
	}

	@Override public void draw() {
		// World layers are drawn with the camera the shaker was given; the draw order is back
		// layer, front layer, car, objects, particles, then the mountain on top.
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.draw(bkBackR, bkBack0, 0);
		b.draw(bkBackR, bkBack1, 0);

		drawFront(bkFront0);
		drawFront(bkFront1);

		drawCar();

		for (Object object : objects) object.draw();

		particle.drawParticles(delta);
		
		// drawMountain also advances and collision-tests the mountain, so both happen only while
		// it is past -200.
		if (mountainX > -200) drawMountain();
		
		b.end();
		// UI is drawn under a fixed 800x480 projection set on the batch directly, not through cam.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		// Called after end because the transition is drawn by its own call and the game-over text
		// opens its own batch pass.
		drawGameOver();
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		
		b.setColor(1, 1, 1, instrAlpha);
		// Scale follows instrAlpha, so the panel shrinks as it fades; it is centered at x 405.
		b.draw(instructionsR, 405 - a.w(instructionsR)/2, 25, 
				a.w(instructionsR)/2, a.h(instructionsR)/2, 
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	void drawDefaultUI() {
		// The exit icon fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, -124);
	}
	
	private void drawGameOver() {
		transition.draw();
		
		// The text stays until reset clears gameOver when the transition finishes.
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);
			b.end();
		}
	}

	@Override public void load() {
		g.app = this;
		g.m.setOrientation(false);
		
		// Instructions start fully visible, so the player must press play once loading ends.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		// update calls updateAssets each frame while this flag is set.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		// load assets into asset managers. We can only retrieve them once all assets have been fully loaded
		manager.load("music/music" + MUSIC + ".mp3", Music.class);

		// Only the atlases, texture and sounds go through the manager; the Spine skeleton JSON
		// files are read directly in updateAssets.
		manager.load("games/" +folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" +folder + "/background/background.png", Texture.class);
		manager.load("games/" +folder + "/powerUp/skeleton.atlas", TextureAtlas.class);
		manager.load("games/" +folder + "/fatso/skeleton.atlas", TextureAtlas.class);
		manager.load("games/" +folder + "/fatsoRed/skeleton.atlas", TextureAtlas.class);
		manager.load("games/" +folder + "/fatsoPink/skeleton.atlas", TextureAtlas.class);

		manager.load("games/" +folder + "/diamond.ogg", Sound.class);
		manager.load("games/" +folder + "/train.ogg", Sound.class);
		manager.load("games/" +folder + "/car_hit.ogg", Sound.class);
		manager.load("games/" +folder + "/rock_impact.ogg", Sound.class);
		manager.load("games/" +folder + "/crashed.ogg", Sound.class);
		manager.load("games/" +folder + "/car_switch.ogg", Sound.class);
		manager.load("games/" +folder + "/counter.ogg", Sound.class);
		manager.load("games/" +folder + "/flap0.ogg", Sound.class);
		manager.load("games/" +folder + "/wobble.ogg", Sound.class);
		manager.load("games/" +folder + "/trophy.ogg", Sound.class);
		manager.load("games/" +folder + "/barrel.ogg", Sound.class);
		manager.load("games/" +folder + "/crown.ogg", Sound.class);
		manager.load("games/" +folder + "/carLand.mp3", Sound.class);
		// Queues prop0 to prop2 and coin0 to coin2, matching the arrays of three filled in
		// updateAssets.
		for (int i = 0; i < 3; i++) {
			manager.load("games/"+folder+"/prop" + i + ".ogg", Sound.class);
			manager.load("games/" +folder + "/coin" + i + ".ogg", Sound.class);
		}
	}

	// fetch objects from the asset managers
	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update loads a step and returns true only once every queued asset is done; until
		// then nothing is fetched.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			TextureAtlas items = manager.get("games/" +folder + "/items.atlas", TextureAtlas.class);
			jungleVegLeftR = items.findRegion("jungleVegLeft");
			jungleTransR = items.findRegion("jungleTrans");
			jungleVegRightR = items.findRegion("jungleVegRight");
			jungleTreeR = items.findRegion("jungleTree");
			jungleTreeLargeR = items.findRegion("jungleTreeLarge");
			carR = items.findRegion("car");
			propellerR = items.findRegion("propeller");
			wheelR = items.findRegion("wheel0");

			Texture background = manager.get("games/" +folder + "/background/background.png", Texture.class);
			// The background texture is cut by hand: its 800x480 top-left area is the back layer,
			// and two strips below it are the ground and top vegetation.
			bkBackR = new TextureRegion(background, 800, 480);
			jungleGroundR = new TextureRegion(background, 0, 674, 800, 83);
			jungleTopR = new TextureRegion(background, 0, 534, 800, 68);

			blinkR = items.findRegion("blink");
			trainWheelR = items.findRegion("trainWheel");
			trainWheelLargeR = items.findRegion("trainWheelLarge");
			instructionsR = items.findRegion("instructions");
			spikeR = items.findRegion("spike");
			cloudR = items.findRegion("cloud");
			swordR = items.findRegion("sword");
			spikeBlackR = items.findRegion("spikeBlack");
			spiderR = items.findRegion("spider");
			spiderEyeR = items.findRegion("spiderEye");
			barrelR = items.findRegion("barrel");

			TextureAtlas powerUpA = manager.get("games/" +folder + "/powerUp/skeleton.atlas", TextureAtlas.class);
			powerUpData = new SkeletonJson(powerUpA).readSkeletonData(Gdx.files.internal("games/" +folder + "/powerUp/skeleton.json"));

			TextureAtlas fatsoA = manager.get("games/" +folder + "/fatso/skeleton.atlas", TextureAtlas.class);
			fatsoData = new SkeletonJson(fatsoA).readSkeletonData(Gdx.files.internal("games/" +folder + "/fatso/skeleton.json"));

			TextureAtlas fatsoAredA = manager.get("games/" +folder + "/fatsoRed/skeleton.atlas", TextureAtlas.class);
			SkeletonJson fatsoRedJson = new SkeletonJson(fatsoAredA);
			// The red and pink fatsos are read at 0.6 and 0.8 scale; the plain one keeps the
			// file's scale.
			fatsoRedJson.setScale(.6f);
			fatsoRedData = fatsoRedJson.readSkeletonData(Gdx.files.internal("games/" +folder + "/fatsoRed/skeleton.json"));

			TextureAtlas fatsoApinkA = manager.get("games/" +folder + "/fatsoPink/skeleton.atlas", TextureAtlas.class);
			SkeletonJson fatsoPinkJson = new SkeletonJson(fatsoApinkA);
			fatsoPinkJson.setScale(.8f);
			fatsoPinkData = fatsoPinkJson.readSkeletonData(Gdx.files.internal("games/" +folder + "/fatsoPink/skeleton.json"));

			fatsoAnimData = new AnimationStateData(fatsoData);
			fatsoRedAnimData = new AnimationStateData(fatsoRedData);
			fatsoPinkAnimData = new AnimationStateData(fatsoPinkData);

			for (int i = 0; i < 2; i++) {
				flyR[i] = items.findRegion("fly" + i);
				trainR[i] = items.findRegion("train" + i);
				beeR[i] = items.findRegion("bee" + i);
				flyBrownR[i] = items.findRegion("flyBrown" + i);
			}

			mountainR = items.findRegion("mountain" + 0);

			for (int i = 0; i < 4; i++) {
				rocketR[i] = items.findRegion("rocket" + i);
				trapR[i] = items.findRegion("trap" + i);
				diamondR[i] = items.findRegion("diamond" + i);
			}

			for (int i = 0; i < 3; i++) {
				propS[i] = manager.get("games/" +folder + "/prop" + i + ".ogg", Sound.class);
				coinS[i] = manager.get("games/" +folder + "/coin" + i + ".ogg", Sound.class);
			}

			diamondS = manager.get("games/" +folder + "/diamond.ogg", Sound.class);
			trainS = manager.get("games/" +folder + "/train.ogg", Sound.class);
			carHitS = manager.get("games/" +folder + "/car_hit.ogg", Sound.class);
			crashedS = manager.get("games/" +folder + "/crashed.ogg", Sound.class);
			rockImpactS = manager.get("games/" +folder + "/rock_impact.ogg", Sound.class);
			carSwitchS = manager.get("games/" +folder + "/car_switch.ogg", Sound.class);
			counterS = manager.get("games/" +folder + "/counter.ogg", Sound.class);
			flapS = manager.get("games/" +folder + "/flap0.ogg", Sound.class);
			trophyS = manager.get("games/" +folder + "/trophy.ogg", Sound.class);
			wobbleS = manager.get("games/" +folder + "/wobble.ogg", Sound.class);
			barrelS = manager.get("games/" +folder + "/barrel.ogg", Sound.class);
			crownS = manager.get("games/" +folder + "/crown.ogg", Sound.class);

			carLandS = manager.get("games/" +folder + "/carLand.mp3", Sound.class);

			// Cleared last, so update resumes gameplay only after every field above is assigned.
			loadingAssets = false;
		}
	}


	public void drawMountain() {
		if (!gameOver && !crashed) {
			// The mountain moves here, in draw, at the front layer's speed, and stops once the
			// game is over or crashed.
			mountainX += delta * speed;
			
			// When mountain is 1, the leftmost 15 pixels are left out of the hit box.
			if (mountain == 1) mountainBounds.set(mountainX + 15, mountainY, a.w(mountainR)-15, a.h(mountainR));
			else mountainBounds.set(mountainX, mountainY, a.w(mountainR), a.h(mountainR));

			
			// Touching either the car box or the pet box ends the run.
			if (Intersector.overlaps(mountainBounds, carBounds) || Intersector.overlaps(mountainBounds, bodyBounds)) hasCrashed();
		}
		b.draw(mountainR, mountainX, mountainY);
	}
	
	
	float mountainY;
	
	
	/**
	 * Fades the panel in or out at 2 per second, taking half a second either way.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}

		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		
		// Buttons respond only when the panel is at least 95% visible, which also blocks presses
		// during the fade.
		if (justTouched && instrAlpha >= .95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}
	
	
	@Override public void dispose() {
		// Unloads everything the manager loaded for this minigame.
		manager.clear();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	public void drawCar() {
		g.pet.setSize(.3f);
		// The pet and propeller use crashMoyY while the car and wheels use crashCarY, so during a
		// crash the pet rises away from the falling car.
		g.pet.draw(120, carY - 15 + crashMoyY, delta);

		b.draw(carR, 62, carY - 22 + crashCarY);
		
		// Wheels at x 160 and 86 rotate around their centers by wheelRot, which only ever
		// decreases because wheelAcc stays negative.
		b.draw(wheelR, 160 - a.w(wheelR)/2, carY + crashCarY - 16 - a.h(wheelR)/2, 
				a.w(wheelR)/2, a.h(wheelR)/2, 
				a.w(wheelR), a.h(wheelR), 1, 1, wheelRot);
		b.draw(wheelR, 86 - a.w(wheelR)/2, carY + crashCarY - 16 - a.h(wheelR)/2, 
				a.w(wheelR)/2, a.h(wheelR)/2, 
				a.w(wheelR), a.h(wheelR), 1, 1, wheelRot);
		
		// hatRot scales the propeller horizontally from 0 to 1 and back, which reads as spinning.
		b.draw(propellerR, 96.5f, carY + 47 + crashMoyY, 
				a.w(propellerR)/2, a.h(propellerR)/2, 
				a.w(propellerR), a.h(propellerR), hatRot, 1, 0);
		
	}
	
	void drawFront(float x) {
		b.draw(jungleVegLeftR, x, 25, a.w(jungleVegLeftR), a.h(jungleVegLeftR));
		b.draw(jungleVegRightR, x + 366, 50, a.w(jungleVegRightR), a.h(jungleVegRightR));
		
		// Comparing x to bkFront0 tells the two tiles apart: the first gets a 1.5x large tree at
		// +55 and the second a normal one at +160, varying the repeat.
		if (x == bkFront0) b.draw(jungleTreeLargeR, x + 55, 45, a.w(jungleTreeLargeR) * 1.5f, a.h(jungleTreeLargeR) * 1.5f);
		else b.draw(jungleTreeLargeR, x + 160, 45, a.w(jungleTreeLargeR), a.h(jungleTreeLargeR));
		
		b.draw(jungleTreeR, x + 443, 45, a.w(jungleTreeR), a.h(jungleTreeR));
		
		b.draw(jungleGroundR, x, 0, a.w(jungleGroundR), a.h(jungleGroundR));
		b.draw(jungleTopR, x, 414, a.w(jungleTopR), a.h(jungleTopR));
	}
	
	public void controlCar() {
		// touching lifts the car with the propeller, otherwise gravity pulls it down
		if (isTouched) {
			// propCD limits propeller sounds to one every 0.1 seconds, picking one of three at
			// random.
			if (propCD <= 0) {
				propCD = .1f;
				g.playSound(propS[gen.nextInt(3)]);
			}
			
			particle.setSmokePos(132, carY + 60);
			
			// There is no upper cap while touching; only TOP_COLLISION stops the climb and zeroes
			// the velocity.
			accY += delta * ASCEND * 60;
			hatRotSpeed = 50;
		} else if (carY >= GROUND_COLLISION) {
			if (accY > -800) {
				accY += delta * GRAVITY * 60;
				if (hatRotSpeed > MIN_ROT_SPEED) {
					hatRotSpeed -= 2;
					if (hatRotSpeed < MIN_ROT_SPEED) hatRotSpeed = MIN_ROT_SPEED;
				}
			}
		}
		
		propCD -=delta;
		carY += delta * accY;
	
		if (carY > TOP_COLLISION) {
			carY = TOP_COLLISION;
			accY = 0;
		}
		
		// On the ground the wheels get the fast ROT_SPEED spin and velocity is zeroed each frame.
		// Falling from rest, accY passes -380 after about 0.5 seconds and 95 pixels, so drops from
		// above roughly y 155 shake the screen and play the landing sound.
		if (carY <= GROUND_COLLISION) {
			wheelAcc = ROT_SPEED;
			carY = GROUND_COLLISION;
			if (accY < -380) {
				rumbleScreen(0.1f, 5);
				g.playSound(carLandS);
			}
			accY = 0;
			particle.setSmokePos(80, carY - 35);
		} else if (!isTouched) particle.removeSmoke();
	}
	
	
	/**
	 * Bounces hatRot between 0 and 1; at hatRotSpeed 50 a sweep takes 0.02 seconds, at
	 * MIN_ROT_SPEED 0.125.
	 */
	public void rotateHatPropeller() {
		if (hatUp) {
			hatRot += delta * hatRotSpeed;
			if (hatRot >= 1f) {
				hatRot = 1f;
				hatUp = false;
			}
		} else {
			hatRot -= delta * hatRotSpeed;
			if (hatRot <= 0) {
				hatRot = 0;
				hatUp = true;
			}
		}
	}
	
	/**
	 * gameOver shows the text; gameOverTransition records that the end transition was started.
	 */
	boolean gameOver = false, gameOverTransition;
	boolean crashed;
	/**
	 * Seconds left before a crash may end the game.
	 */
	float crashedT;
	boolean hatUp;
	float tweenX, stoneAcc;
	/**
	 * Opacity and scale of the instructions panel, from 0 to 1.
	 */
	float instrAlpha;

	
	/**
	 * Enters the crash sequence run by update, which lasts at least one second: the fall starts
	 * from rest, the hit sound plays now and the crash sound shortly after, with a strong
	 * half-second shake.
	 */
	public void hasCrashed() {
		crashedT = 1f;
		g.playSound(carHitS);
		playedCrashedS = false;
		
		crashAccY = 0;
		crashed = true;
		rumbleScreen(.5f, 14);
	}

	boolean playedCrashedS = false;
	
	/**
	 * Pass-through to the shaker, used here by hard landings, crash impact and hasCrashed.
	 */
	public void rumbleScreen(float seconds, float intensity) {
		shaker.rumbleScreen(seconds, intensity);
	}
}
