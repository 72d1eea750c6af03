/*
 * Runs an outdoor play area. It loads the themed house and background at once, queues the other
 * assets, then moves the pet by running, jumping, gravity, ladders, a slide and a trampoline, and
 * steps its helper objects. load() starts the asset loading, and update() only advances the loader
 * until the AssetManager finishes. Then onAssetsLoaded() resets input and places the camera, and
 * normal frames begin. The helper objects, Input and Shop all receive this instance, and movement
 * state lives in package-visible fields such as bounds, velY, timesJumped and the on* flags.
 * draw() renders the world through the follow camera first, then the buttons, coins, input and
 * shop in fixed 800x480 screen space.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

public class Outdoor extends AppHandler {

	protected static final String folder = "rooms/outdoor";
	static final float TWEEN_DURATION = 0.3f;

	/**
	 * Horizontal world limits. moveRight keeps the pet's right edge at or below MAX_X, moveLeft
	 * keeps its left edge at or above MIN_X, and the camera gets the same range.
	 */
	static final int MAX_X = 1792;
	static final int MIN_X = -2000;
	static final float TWEEN_DST = 145f;
	/**
	 * Lowest y of the pet's bounds. Falling, sliding and climbing down all snap to it, and set
	 * onGround where their code does so.
	 */
	static final float GROUND = 170;
	/**
	 * When the pet climbs the slide ladder to this height it switches to the slide. Above it, near
	 * LADDER_SLIDE, the ladder no longer counts.
	 */
	static final float SLIDE_TOP = 391;
	/**
	 * Highest y a ladder climb reaches. Above it, checkForLadders always reports no ladder.
	 */
	static final float LADDER_TOP = 546;
	static final float LADDER_LEFT = -1905;
	static final float LADDER_RIGHT = 1700;
	static final float LADDER_SLIDE = 1371;
	/**
	 * Centre x of each ladder, all tested when checkForLadders gets ignoreX 0.
	 */
	static final float[] LADDERS = { LADDER_SLIDE, LADDER_LEFT, LADDER_RIGHT };

	static final float RUN_SPEED = 260;
	/**
	 * Subtracted as delta * 60 * GRAVITY, so velY drops 1500 units per second at any frame rate.
	 */
	public static final float GRAVITY = 25;
	static final float JUMP_FORCE = 550;

	static final String savePrep = "outdoor_";

	static final float PET_SCALE = 0.8f;
	/**
	 * Themed region arrays get one slot per outdoor theme price, and theme indexes them.
	 */
	static final int THEMES = Prices.OUTDOOR_THEME.length;

	static final float PVP_INACTIVITY = 2.5f;
	static final float PVP_ITEM_ALPHA = 0.5f;

	static final int TEETER = 0, SKATEBOARD = 1, SLIDE = 2, NONE = 3;

	/**
	 * Number spliced into the music path, giving "music/music23.mp3".
	 */
	static final int MUSIC = 23;

	//Textures
	Texture houseT, backgroundT;
	TextureRegion houseR, pvpArrowR, pvpChatR, ropeR, globeR, magnifyGlassR,
	chatBubbleR, pvpMoveR, chatBarR, tabActiveR, tabR, skateboardWheelR, teeterEnterR, teeterExitR,
	chestOpenBackR, chestOpenFrontR,chestClosedR, pvpRandomR, pvpFriendR, pvpConnectR, pvpDisconnectR, backgroundR;
	TextureRegion[] ballR, basketR, hoopR, grassBotR, timberBotR, indianBotR, christmasBotR, slideR, trampolineR, 
	teeterR, skateboardR, teeterSupportR, cloudR, platformR, ladderR, birdNormalR, birdTimberR, birdIndianR, birdStreetR, birdChristmasR,
	flagR, textR, symbolR, subjectR, emojiR, chatCatR;
	/**
	 * Arrays of arrays. skipBotR and birdR are picked by theme, and chatR is picked by chat
	 * category and then by subject when the bubble is drawn.
	 */
	TextureRegion[][] skipBotR, birdR, chatR;

	//Sounds
	Sound teeterS, pickUpChestS;

	//Players
	Pet pet;
	Skateboard skateboard;
	JumpingRope jumpingRope;
	Teeter teeter;
	Chest chest;

	//Variables
	Circle exitCirc, shopCirc, multiFeatureCirc, basketGoalLeft, basketGoalRight;
	float basketGoalX, basketGoalY;
	Rectangle basketGoalBottom;

	/**
	 * Pet hitbox in world space, with x,y at the bottom-left. Drawing and ladder tests use its
	 * horizontal centre.
	 */
	Rectangle bounds, trampolineRect;
	/**
	 * lastMovedT counts seconds since the last move or jump input and picks the eye mode.
	 * chatBubbleT is the bubble's remaining time, and its final second fades the alpha.
	 */
	float velY, lastMovedT, chatBubbleT;

	/**
	 * timesJumped counts jumps since last landing. jump() refuses at 2, which allows a double
	 * jump.
	 */
	int timesJumped, theme;
	float slideAngle;

	/**
	 * Its value divided by TWEEN_DST is the scale and spin factor of the exit, shop and teeter
	 * buttons, so starting at TWEEN_DST means full size.
	 */
	Tweenable moveTween;
	boolean tweening, onGround, onSlide, onLadder, onSkateboard, skateboardAllowed, onPlatform, onTeeter;

	Array<Friend> friends;
	/**
	 * Last frame's skeleton position, used by moveEyes to measure how far the pet moved this
	 * frame.
	 */
	float prevSkelX, prevSkelY, playerDeltaX, absDeltaX, playerDeltaY, absDeltaY;
	Array<Ball> balls;
	Array<Platform> platforms;
	Array<Bird> birds;
	Array<Cloud> clouds;
	Platform currentPlatform;

	/**
	 * Touch point converted into world coordinates each frame.
	 */
	Vector3 mouse;

	float delta;
	/**
	 * x,y are this frame's landscape touch coordinates. pvpArrowDeg turns 200 degrees per second.
	 */
	float x, y, magDeg, pvpArrowDeg, searchStringT;
	boolean multiplayer, multiplayerSearch, isTouched, justTouched;
	int peersConnected, searchStringDots, chatCategory, chatDisplayCategory, chatSubject;

	//Classes
	CamHandler camHandler;
	ShapeRenderer debug;
	Input input;
	Shop shop;
	/**
	 * Owns every queued asset. dispose() clears it, while the house and background textures are
	 * made directly and freed separately.
	 */
	AssetManager manager;
	OrthographicCamera cam;
	ObjectShaker hoopShaker;

	//======================================= Methods =============================================================================================

	public Outdoor(Game game) {
		// Sizes the region arrays that updateAssets fills, builds hit shapes and collections,
		// reads the saved theme and spawns the world objects. Asset loading waits for load().
		super(game);

		ballR = new TextureRegion[THEMES];
		basketR = new TextureRegion[THEMES];
		hoopR = new TextureRegion[THEMES];
		grassBotR = new TextureRegion[6];
		timberBotR = new TextureRegion[6];
		indianBotR = new TextureRegion[6];
		christmasBotR = new TextureRegion[6];
		slideR = new TextureRegion[THEMES];
		trampolineR = new TextureRegion[THEMES]; 
		teeterR = new TextureRegion[THEMES];
		skateboardR = new TextureRegion[THEMES]; 
		teeterSupportR = new TextureRegion[THEMES];
		cloudR =  new TextureRegion[2]; 
		platformR = new TextureRegion[THEMES];
		ladderR = new TextureRegion[THEMES];
		birdNormalR = new TextureRegion[4];
		birdTimberR = new TextureRegion[4];
		birdIndianR = new TextureRegion[4];
		birdStreetR = new TextureRegion[4];
		birdChristmasR = new TextureRegion[4];
		flagR = new TextureRegion[14];
		textR = new TextureRegion[8];
		symbolR = new TextureRegion[14];
		subjectR = new TextureRegion[7];
		emojiR = new TextureRegion[10];
		chatCatR = new TextureRegion[5];

		// Slot 3 reuses grassBotR, so the five theme entries share four image sets.
		skipBotR = new TextureRegion[][] { grassBotR, timberBotR, indianBotR, grassBotR, christmasBotR }; 
		birdR = new TextureRegion[][] { birdNormalR, birdTimberR, birdIndianR, birdStreetR, birdChristmasR };
		// Order fixes the category index: 0 emoji, 1 subject, 2 symbol, 3 text, 4 flag.
		chatR = new TextureRegion[][] { emojiR, subjectR, symbolR, textR, flagR };
		basketGoalX = -482;
		basketGoalY = 392;

		exitCirc = new Circle(750, 440, 40);
		shopCirc = new Circle(30, 350, 40);
		bounds = new Rectangle(0, GROUND, 55, 85);
		trampolineRect = new Rectangle(560, 257, 265, 27);

		multiFeatureCirc = new Circle(750, GROUND, 35);

		// Rims are circles 70 apart. The bottom rectangle runs from -474 to -427 at y 377 to 387,
		// between the rims and just below them.
		basketGoalLeft = new Circle(basketGoalX, basketGoalY, 5);
		basketGoalRight = new Circle(basketGoalX + 70, basketGoalY, 5);
		basketGoalBottom = new Rectangle(basketGoalLeft.x + 8, basketGoalY - 15, 47, 10);

		friends = new Array<Friend>();
		balls = new Array<Ball>();
		platforms = new Array<Platform>();
		birds = new Array<Bird>();
		clouds = new Array<Cloud>();

		mouse = new Vector3();

		manager = new AssetManager(); 
		input = new Input(game, this);
		shop = new Shop(game, this);

		landscape = true;
		// atan2(-208, -397) is about -152.4 degrees, and adding 360 gives about 207.6. Both its
		// cosine and sine are negative, so sliding heads left and down.
		slideAngle = MathUtils.atan2(-208, -397) * MathUtils.radiansToDegrees + 360;
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800, 480);
		moveTween = new Tweenable();
		moveTween.setValue(TWEEN_DST);
		debug = new ShapeRenderer();
		hoopShaker = new ObjectShaker();

		// Scales the 55x85 hitbox to 44x68.
		bounds.width *= PET_SCALE;
		bounds.height *= PET_SCALE;

		camHandler = new CamHandler(cam, true);
		camHandler.setScreenLimits(MIN_X, MAX_X, 0, 1024);

		// Reads the saved theme here so loadHouse and loadBackground in load() pick the matching
		// files. A missing key reads as 0.
		loadData();

		balls.add(new Ball(game, this, 100, 500, 0, true));
		balls.add(new Ball(game, this, -200, 300, 1, true));
		balls.add(new Ball(game, this, -644, 300, 2, true));

		createBirds();
		createClouds();
		createPlatforms();

		skateboard = new Skateboard(game, this, null);
		jumpingRope = new JumpingRope(game, this);
		teeter = new Teeter(game, this, -1500);
		chest = new Chest(game, this);
	}

	void createClouds() {
		// MathUtils.random(int, int) includes both ends, so 2 to 5 clouds. The local count shadows
		// the field, hence this.clouds.
		int clouds = MathUtils.random(2, 5);
		for (int i = 0; i < clouds; i++)
			this.clouds.add(new Cloud(g, this));
	}

	void createBirds() {
		int birds = MathUtils.random(2, 5);
		for (int i = 0; i < birds; i++)
			this.birds.add(new Bird(g, this));
	}

	void createPlatforms() {
		platforms.add(new Platform(g, this, -1836, 487));
		platforms.add(new Platform(g, this, -1504, 616));
		platforms.add(new Platform(g, this, -1098, 702));
		platforms.add(new Platform(g, this, -747, 665));
		platforms.add(new Platform(g, this, 1495, 475));
		platforms .add(new Platform(g, this, 1198, 594));
		platforms.add(new Platform(g, this, 876, 669));
		platforms.add(new Platform(g, this, 584, 612));
		platforms.add(new Platform(g, this, 290, 568));
		platforms.add(new Platform(g, this, 90, 724));
		platforms.add(new Platform(g, this, -218, 677));
		platforms.add(new Platform(g, this, -460, 621));
	}

	/**
	 * Key is "outdoor_theme".
	 */
	private void loadData() {
		theme = prefs.getInteger(savePrep + "theme");
	}

	public void saveData() {
		shop.save();
		prefs.putInteger(savePrep + "theme", theme);
	}

	@Override
	public void update(float delta) {
		// The touch state is copied before the loading check so each frame holds one snapshot of
		// input.
		this.delta = delta;

		isTouched = m.isTouched;
		justTouched = m.justTouched;
		this.x = m.xLand;
		this.y = m.yLand;

		// Nothing else runs until updateAssets sees the manager finish, because the regions and
		// sounds used below are still unset.
		if (loadingAssets){
			updateAssets();
			return;
		}

		hoopShaker.update(delta);

		// y is flipped to the top-down form unproject takes, so mouse ends up in world
		// coordinates.
		mouse.set(x, 480 - y, 0);
		camHandler.getCam().unproject(mouse);
		pvpArrowDeg += 200 * delta;
		chatBubbleT -= delta;
		lastMovedT += delta;

		// Shadow is full on the ground and fades linearly up to 50 units above it. For example, y
		// 195 gives alpha 0.5. It is hidden higher up, on the teeter or on a ladder.
		if (bounds.y <= GROUND) {
			pet.setShadowActive(true);
			pet.setShadowAlpha(1f);
		} else if (bounds.y < 220 && !onTeeter && !onLadder) {
			pet.setShadowAlpha(1f - (bounds.y - GROUND) / 50f);
		} else
			pet.setShadowActive(false);

		jumpingRope.update(delta);
		skateboard.update(delta);
		teeter.update(delta);
		chest.update(delta);
		shop.update(justTouched, x, y, delta);

		for (Bird bird : birds)
			bird.update(delta);
		for (Cloud cloud : clouds)
			cloud.update(delta);
		for (Platform platform : platforms)
			platform.update(delta);
		for (Ball ball : balls)
			ball.update(delta);

		// Runs after the helpers and before movement, so updateMovement reads this frame's
		// pointers.
		input.update(x, y, delta);

		for (Friend friend : friends)
			if (friend.active)
				friend.update(delta);

		camHandler.update();
		// Aims 100 units above the pet's feet. update() runs first, so the camera moves toward
		// last frame's target.
		camHandler.setTarget(bounds.x + bounds.width / 2, bounds.y + 100, 1);
		moveEyes();

		// The local result is compared with the field so setOnLadder runs only when the ladder
		// state changes.
		boolean onLadder = checkForLadders(bounds, velY, 0);
		if (onLadder && !this.onLadder) setOnLadder(true);
		else if (!onLadder && this.onLadder) setOnLadder(false);

		// Slide, teeter and free movement are exclusive. Gravity and run or jump input apply only
		// in the last case.
		if (onSlide)
			updateSlide();
		else if (onTeeter) 
			teeter.updateOnTeeter();
		else {
			updateMovement();
			updateVerticalMovement();
		}

		// backInputT debounces back presses for half a second. A press closes the shop if it is
		// open and otherwise leaves.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = .5f;
			if (shop.active) shop.toggle();
			else leave();
		}

		if (justTouched) {
			// The exit button doubles as the shop close button. The shop and teeter buttons are
			// ignored while the shop is open, and the teeter button is also ignored during the
			// shop tween.
			if (exitCirc.contains(x, y)) {
				if (shop.active) {
					g.playSound(a.menuButton1S);
					shop.toggle();
				}else leave();
			} else if (!shop.active && shopCirc.contains(x, y)){
				g.playSound(a.menuButton1S);
				shop.toggle();
			} else if (!shop.active && !shop.tweenActive && multiFeatureCirc.contains(x, y)) {
				if (teeter.available()) {
					g.playSound(a.menuButton1S);
					teeter.onEnter();				
				} else if (onTeeter) {
					g.playSound(a.menuButton1S);
					teeter.onLeave();
				}	
			}
		}	
	}

	/**
	 * On entering or leaving a ladder, velY is zeroed and onGround cleared, so gravity takes over
	 * after stepping off mid-air. Leaving above ground sets timesJumped to 1, so one more jump
	 * remains.
	 */
	private void setOnLadder(boolean onLadder) {
		this.onLadder = onLadder;
		velY = 0;
		onGround = false;
		skateboardAllowed = true;
		if (bounds.y > GROUND) timesJumped = 1;
	}

	/**
	 * True when the bounds centre is within 35 units of a ladder. For example, bounds.x 1340 and
	 * width 44 give centre 1362, which is 9 from LADDER_SLIDE.
	 */
	boolean checkForLadders(Rectangle bounds, float velY, float ignoreX) {
		float centerX = bounds.x + bounds.width / 2;

		//On top of ladder
		if (bounds.y > LADDER_TOP) return false;

		//On slide
		if (bounds.y > SLIDE_TOP && Math.abs(centerX - LADDER_SLIDE) < 35) return false;

		//For each ladder on screen
		if (ignoreX == 0) {
			for (int i = 0; i < LADDERS.length; i++)			
				if (Math.abs(centerX - LADDERS[i]) < 35) return true;
			return false;
		}

		//Only one ladder is checked and its X is specified in ignoreX
		return Math.abs(centerX - ignoreX) < 35;
	}

	/**
	 * Moves at twice the run speed along slideAngle, about -461 x and -241 y per second, so
	 * dropping 221 units from SLIDE_TOP to GROUND takes about 0.92 s.
	 */
	private void updateSlide() {
		bounds.x += delta * RUN_SPEED * 2 * MathUtils.cosDeg(slideAngle);
		bounds.y += delta * RUN_SPEED * 2 * MathUtils.sinDeg(slideAngle);

		// Landing undoes the 30 degree root rotation moveUp applied and restores a full double
		// jump.
		if (bounds.y < GROUND) {
			bounds.y = GROUND;
			pet.spine.setRotation(0, "root");
			onGround = true;
			onSlide = false;
			velY = 0;
			timesJumped = 0;
		}
	}

	/**
	 * Right wins over left when both are held. Up jumps unless on a ladder, where it climbs, and
	 * down only climbs on a ladder above ground.
	 */
	private void updateMovement() {
		boolean moving = false;

		if (input.rightPointer > -1) {
			moveRight();
			moving = true;
		} else {
			if (input.leftPointer > -1) {
				moveLeft();
				moving = true;
			}
		}

		if (input.upPointer > -1) {
			if (!onLadder) jump();
			else {
				moveUp();
				moving = true;
			}
		} else {
			if (input.downPointer > -1 && onLadder && bounds.y > GROUND) {
				moveDown();
				moving = true;
			}
		}

		// Idle starts only if no jump or idle animation is already playing, so those are not
		// restarted every frame.
		if (!moving && !pet.isAnimationTypeActive(Pet.jumpingAnimations) && !pet.isAnimationTypeActive(Pet.idleAnimations))
			pet.setAnimation("idle0", true);
	}

	boolean onWalkableSurface() {
		if (onGround || onLadder || onPlatform || onSkateboard) return true;
		return false;
	}

	void moveRight() {
		lastMovedT = 0;
		// The walk animation only plays on a surface, so a jump animation keeps playing mid-air.
		if (onWalkableSurface()) pet.setAnimation("walk", 0, true);
		input.onPressedButton(1);
		bounds.x += delta * RUN_SPEED;
		// Keeps the right edge within MAX_X. For example, width 44 caps x at 1748.
		bounds.x = Math.min(bounds.x, MAX_X - bounds.width);
	}

	void moveLeft() {
		lastMovedT = 0;
		if (onWalkableSurface()) pet.setAnimation("walk", 0, true);
		input.onPressedButton(0);
		bounds.x -= delta * RUN_SPEED;
		bounds.x = Math.max(bounds.x, MIN_X);
	}

	private void moveDown() {
		velY = 0;
		input.onPressedButton(2);
		pet.setAnimation("walk", 0, true);
		bounds.y -= delta * RUN_SPEED;

		// Stepping below GROUND ends the descent on the ground, which stops updateVerticalMovement
		// from applying gravity.
		if (bounds.y < GROUND) {
			onGround = true;
			bounds.y = GROUND;
		}
	}

	private void moveUp() {
		velY = 0;
		input.onPressedButton(3);
		pet.setAnimation("walk", 0, true);
		bounds.y += delta * RUN_SPEED;

		if (bounds.y > LADDER_TOP) {
			bounds.y = LADDER_TOP;
			pet.setAnimation("idle0", true);
		}

		//Climbing the slide ladder up to the slide top puts the pet on the slide
		if (bounds.y >= SLIDE_TOP - 5 && bounds.y < SLIDE_TOP && !onSlide && checkForLadders(bounds, velY, LADDER_SLIDE)) {
			bounds.y = SLIDE_TOP;
			onSlide = true;
			bounds.x = 1360;

			g.playSound(a.slideS, 1f);
			pet.spine.setRotation(30, "root");
			pet.setAnimation("idle0", true);
		}
	}

	private void moveEyes() {
		// Direction is the skeleton's movement since the previous frame. The strength is that
		// distance times 8.2, so a (3, 4) step gives 41.
		float moyDeg = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
		playerDeltaX = pet.spine.getX() - prevSkelX;
		playerDeltaY = pet.spine.getY() - prevSkelY;
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(playerDeltaY);

		//Should the eyes move with player or random
		if (lastMovedT < 1)
			pet.moveEyes(moyDeg, (float)Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) * 8.2f);
		else
			pet.moveEyesRandomly(delta);

		prevSkelX = pet.spine.getX();
		prevSkelY = pet.spine.getY();
	}

	@Override
	public void load() {
		pet = g.pet;

		communicator.showBanners(false);
		pet.reset();
		m.setOrientation(false);
		// Registers this room as the game's current app before asset loading starts.
		g.app = this;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		// House and background are read straight from the themed files, for example house0.png for
		// theme 0. The rest is queued and finishes over later update calls.
		loadHouse();
		loadBackground();
		manager.load("music/music" + MUSIC + ".mp3", Music.class);

		manager.load(folder + "/items.atlas", TextureAtlas.class);

		manager.load(folder + "/pickUpChest.mp3", Sound.class);
		manager.load(folder + "/teeter.mp3", Sound.class);
	}

	void loadBackground() {
		backgroundT = new Texture(folder + "/backgrounds/background" + theme + ".png");
		backgroundR = new TextureRegion(backgroundT);
	}

	void loadHouse() {
		houseT = new Texture(folder + "/house/house" + theme + ".png");
		houseR = new TextureRegion(houseT);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update() returns true once every queued asset is loaded, and only then are
		// regions and sounds taken from it.
		if (manager.update()) {		
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);

			pvpRandomR = atlas.findRegion("pvpRandom");
			pvpFriendR = atlas.findRegion("pvpFriend");
			pvpConnectR = atlas.findRegion("pvpConnect");
			pvpDisconnectR = atlas.findRegion("pvpDisconnect");

			globeR = atlas.findRegion("globe");
			magnifyGlassR = atlas.findRegion("magnifyGlass");
			chatBubbleR = atlas.findRegion("chatBubble");
			pvpChatR = atlas.findRegion("pvpChat");
			pvpMoveR = atlas.findRegion("pvpMove");
			chatBarR = atlas.findRegion("chatBar");
			skateboardWheelR = atlas.findRegion("skateboardWheel");
			ropeR = atlas.findRegion("rope");
			pvpArrowR = atlas.findRegion("pvpArrow");

			teeterEnterR = atlas.findRegion("teeterEnter");
			teeterExitR = atlas.findRegion("teeterExit");

			chestOpenFrontR = atlas.findRegion("chestOpenFront");
			chestOpenBackR = atlas.findRegion("chestOpenBack");
			chestClosedR = atlas.findRegion("chestClosed");

			tabR = atlas.findRegion("tab");
			tabActiveR = atlas.findRegion("tabActive");

			Tools.loadArray(atlas, ballR, "ball");
			Tools.loadArray(atlas, basketR, "basket");
			Tools.loadArray(atlas, hoopR, "hoop");
			Tools.loadArray(atlas, grassBotR, "grassBot");
			Tools.loadArray(atlas, timberBotR, "timberBot");
			Tools.loadArray(atlas, indianBotR, "indianBot");
			Tools.loadArray(atlas, christmasBotR, "christmasBot");
			Tools.loadArray(atlas, slideR, "slide");
			Tools.loadArray(atlas, trampolineR, "trampoline");
			Tools.loadArray(atlas, teeterR, "teeter");
			Tools.loadArray(atlas, skateboardR, "skateboard");
			Tools.loadArray(atlas, teeterSupportR, "teeterSupport");
			Tools.loadArray(atlas, cloudR, "cloud");
			Tools.loadArray(atlas, ladderR, "ladder");
			Tools.loadArray(atlas, platformR, "platform");
			Tools.loadArray(atlas, birdNormalR, "birdNormal");
			Tools.loadArray(atlas, birdTimberR, "birdTimber");
			Tools.loadArray(atlas, birdIndianR, "birdIndian");
			Tools.loadArray(atlas, birdStreetR, "birdStreet");
			Tools.loadArray(atlas, birdChristmasR, "christmasBird");
			Tools.loadArray(atlas, flagR, "flag");
			Tools.loadArray(atlas, textR, "text");
			Tools.loadArray(atlas, symbolR, "symbol");
			Tools.loadArray(atlas, subjectR, "subject");
			Tools.loadArray(atlas, emojiR, "emoji");
			Tools.loadArray(atlas, chatCatR, "chatCat");

			pickUpChestS = manager.get(folder + "/pickUpChest.mp3", Sound.class);
			teeterS = manager.get(folder + "/teeter.mp3", Sound.class);
			// Cleared before onAssetsLoaded so the next update runs a full frame.
			loadingAssets= false;

			onAssetsLoaded();
		}
	}

	void onAssetsLoaded() {
		pet.setAnimation("idle0", true);
		pet.setSize(0.35999998f);

		// -1 means no pointer, since movement tests each pointer with > -1.
		input.rightPointer = -1;
		input.leftPointer = -1;
		input.upPointer = -1;

		// Snaps the camera onto the pet's centre at height 300 so the first frame doesn't pan in
		// from elsewhere.
		camHandler.setValues(bounds.x + bounds.width / 2, 300, 1);

		camHandler.update();
		input.setActive();
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		// Unloads everything the manager loaded. The two directly made textures need their own
		// dispose.
		manager.clear();
		backgroundT.dispose();
		houseT.dispose();
	}

	@Override
	public void leave() {
		// Input is detached before the transition starts, so this room takes no input during it.
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}

	void updateVerticalMovement() {
		// Gravity only acts when nothing supports the pet.
		if (onSlide || onLadder || onSkateboard || onGround || onPlatform) return;

		// A jump at 550 against 1500 per second of gravity peaks after about 0.37 s, roughly 101
		// units up. Gravity stops adding once velY falls past -700.
		if (velY > -700) velY -= delta * 60 * GRAVITY;
		bounds.y += delta * velY;

		if (bounds.y < GROUND) {
			bounds.y = GROUND;
			onGround = true;
			skateboardAllowed = true;
			velY = 0;
			timesJumped = 0;
		}

		// Falling onto the trampoline from above its bottom edge (y 257) bounces at a random 450
		// to 800. Setting timesJumped to 2 blocks mid-air jumps until landing.
		if (Intersector.overlaps(bounds, trampolineRect) && bounds.y > trampolineRect.y && velY < 0) {
			velY = MathUtils.random(450, 800);
			pet.setAnimation("jump", 4, false);
			g.playSound(a.boingS[MathUtils.random(0, 3)], .3f);
			timesJumped = 2;
		}
	}

	void jump() {
		// A third press before landing does nothing.
		if (timesJumped >= 2) return;

		lastMovedT = 0;
		input.onPressedButton(3);

		// One jump in four plays a sound and the mouth animation.
		if (MathUtils.randomBoolean(.25f)) {
			g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], .5f);
			pet.setAnimation("jump_mouth", 4, false);
		} else
			pet.setAnimation("jump", 4, false);

		// The up pointer is cleared so holding the button does not jump again every frame.
		input.upPointer = -1;
		// Clears every support flag so updateVerticalMovement applies gravity from the next call.
		onGround = false;
		onSkateboard = false;
		skateboardAllowed = true;
		currentPlatform = null;
		onPlatform = false;
		velY = JUMP_FORCE;
		timesJumped++;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.begin();

		// Eight opaque 512-wide tiles from x -2048 cover -2048 to 2048. Blending is off for them
		// and back on for everything drawn over them.
		b.disableBlending();
		for (int i = 0; i < 8; i++)
			m.drawTexture(backgroundR, i * 512 - 2048, 512);
		b.enableBlending();

		for (Cloud cloud : clouds) cloud.draw();

		b.draw(houseR, -200, 230);

		b.draw(ladderR[theme], LADDER_LEFT - a.w(ladderR[theme]) / 2, GROUND);
		b.draw(ladderR[theme], LADDER_RIGHT - a.w(ladderR[theme]) / 2, GROUND);

		for (Platform platform : platforms) platform.draw();

		b.draw(trampolineR[theme], trampolineRect.x - 12, trampolineRect.y - 64);

		m.drawTexture(basketR[theme], basketGoalX + 35, basketGoalY - 55, 0.8f, 0);

		teeter.draw();
		for (Friend friend : friends) if (friend.active) friend.drawSkateboard();
		jumpingRope.drawShadow();
		skateboard.draw();
		chest.draw();

		// The rope draws behind the players in the first half of its turn and in front after 180
		// degrees.
		if (jumpingRope.deg >= 180) jumpingRope.drawRope();		

		// The pet and friends draw in four layers, teeter, skateboard, slide and none, so the
		// slide image covers riders of the slide but not others.
		drawFriends(0);
		if (onTeeter) drawMoy();

		drawFriends(1);
		if (onSkateboard) drawMoy();

		drawFriends(2);
		if (onSlide) drawMoy();

		b.draw(slideR[theme], 980, SLIDE_TOP - 216);
		drawFriends(3);
		if (!onSlide && !onTeeter && !onSkateboard) drawMoy();

		for (Ball ball : balls) ball.draw();
		for (Friend friend : friends) if (friend.active) friend.drawBalls();

		if (jumpingRope.deg < 180) jumpingRope.drawRope();
		g.renderFlyingCoins();

		m.drawTexture(hoopR[theme], basketGoalX + 35 + hoopShaker.x, basketGoalY - 18 + hoopShaker.y, 0.8f, 0);

		float petCenter = bounds.x + bounds.width / 2;

		if (chatBubbleT > 0) {
			// Bubble opacity follows chatBubbleT clamped to 0 to 1, so it fades in its final
			// second. The colour is reset to white afterward.
			b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
			m.drawTexture(chatBubbleR, petCenter + 60, bounds.y + 90);
			m.drawTexture(chatR[chatDisplayCategory][chatSubject], petCenter + 60, bounds.y + 98);
			b.setColor(Color.WHITE);
		}

		for (Bird bird : birds) bird.draw();

		b.end();

		// The second pass draws UI in fixed 800x480 space, which matches the screen-space button
		// circles.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		drawButtons();
		g.drawCoins(0, -58);

		input.draw();

		shop.draw();

		b.end();	
	}

	private void drawButtons() {
		// The exit and shop buttons scale and spin with moveTween. The return button, drawn on the
		// exit position, uses the shop tween instead.
		float tweenValue = shop.tween.getValue(), x = moveTween.getValue() / TWEEN_DST;

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, x, -360 * x);
		m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y, x, -360 * x);
		m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, tweenValue, 360 * tweenValue);

		// While moveTween is below full size, the teeter button shrinks by the same gap, never
		// below 0. For example, x 0.6 with buttonScale 1 gives 0.6, and buttonScale 0.3 gives 0.
		x = x < 1 ? Math.max(0, teeter.buttonScale - (1 - x)) : teeter.buttonScale;
		m.drawTexture(onTeeter ? teeterExitR : teeterEnterR, multiFeatureCirc.x, multiFeatureCirc.y, x, -360 * x);
	}

	private void drawMoy() {
		// The pet is drawn at the hitbox's horizontal centre and its feet.
		pet.draw(bounds.x + bounds.width / 2, bounds.y, delta);
	}

	private void drawFriends(int layer) {
		if (!multiplayer) return;

		for (Friend friend : friends) {				
			if (!friend.active)
				continue;

			// Layer 0 is the teeter, 1 the skateboard, 2 the slide and 3 everyone else, matching
			// the order the pet is drawn in draw().
			if ((layer == 0 && friend.onTeeter) || (layer == 1 && friend.onSkateboard) || (layer == 2 && friend.onSlide) || layer == 3 && !friend.onTeeter && !friend.onSkateboard && !friend.onSlide)
				friend.draw();
		}
	}

	public void drawDebug() {
		// Blending is enabled so the half-transparent shapes show what is under them, and disabled
		// again at the end.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .5f);
		debug.begin(ShapeType.Filled);
		debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
		debug.rect(trampolineRect.x, trampolineRect.y, trampolineRect.width, trampolineRect.height);
		debug.rect(skateboard.bounds.x, skateboard.bounds.y, skateboard.bounds.width, skateboard.bounds.height);

		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, .8f);
		debug.circle(basketGoalLeft.x, basketGoalLeft.y, basketGoalLeft.radius);
		debug.circle(basketGoalRight.x, basketGoalRight.y, basketGoalRight.radius);
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, .5f);

		debug.rect(basketGoalBottom.x, basketGoalBottom.y, basketGoalBottom.width, basketGoalBottom.height);

		for (Platform platform : platforms) platform.debug(debug);
		for (Ball ball : balls) ball.debug(debug);

		teeter.debug(debug);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	public void onPause() {
		// Pausing is forwarded to the shop.
		shop.onPause();
	}
}
