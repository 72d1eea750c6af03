/*
 * Runs a platform race room. Assets are queued in an AssetManager and polled until they are
 * loaded; then a randomly chosen Tiled map is built into tile layers plus a list of game objects.
 * Each update runs asset polling first, then the restart and start timers, touch input, the
 * player, the transition, any pending map load, the dummies and the objects, and last the camera.
 * draw paints a fixed background, then the map layers, objects and characters in world space, then
 * the HUD in 800x480 screen space. When the restart timer runs out it starts the transition, and
 * the transition's listener loads a fresh random map.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.rooms.funrun.objects.Chest;
import com.fenlavex.rooms.funrun.objects.Goal;
import com.fenlavex.rooms.funrun.objects.Powerup;
import com.fenlavex.rooms.funrun.objects.Respawn;
import com.fenlavex.rooms.funrun.objects.Spawn;
import com.fenlavex.rooms.funrun.objects.Spring;
import com.fenlavex.rooms.funrun.objects.Trap;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class FunRun extends AppHandler {
	/**
	 * Four powerup ids, 0 to 3. powerupR holds one frame for each index, and draw indexes it with
	 * player.currentPowerup.
	 */
	public static final int WELLINGTON = 0, BANANA = 1, SPEED = 2, DUCK = 3;

	/**
	 * Number of map files. Random picks pass MAPS_MADE-1 as an inclusive bound, so the choice is
	 * among map0 to map7.
	 */
	static final int MAPS_MADE = 8;
	static final int MUSIC = 28;
	public static final float RUN_SPEED = 260, BOOST_SPEED = 320, JUMP_VEL = 500;
	static final float PET_SCALE = 0.3f;
	float delta;
	float x, y;
	float magDeg;
	/**
	 * Seconds left before a restart. It only counts down while positive, and it starts the
	 * transition when it reaches zero.
	 */
	float restartT;
	/**
	 * Start countdown in seconds. It keeps falling until it passes -2, and at zero or below the
	 * player's movement is enabled.
	 */
	float startCountdown;
	public boolean isTouched, justTouched;
	public boolean countdownStarted;
	String countdownStr;
	float startCountdownSize;
	int peersConnected;
	int playersDoneLoadingMap;
	protected static final String folder = "funrun";
	public boolean multiplayer, multiplayerSearch;
	public int searchStringDots;
	float searchStringT;
	public TextureRegion[] powerupR = new TextureRegion[4], stunnedR = new TextureRegion[3], crashR = new TextureRegion[5];
	public Sound hitS, springS, jumpS, itemHitS, respawnS, speedS, wellingtonS, duckS, victoryS;
	public TextureRegion shieldR, globeR, magnifyGlassR, backgroundR, powerupPickupR, powerupButtonR, spikesR, springR,
	springTopR, flagR, flagPoleR, prizeSignR, chestClosedR, chestOpenBackR, chestOpenFrontR, pvpRandomR, pvpFriendR, pvpConnectR, pvpDisconnectR, goalR;
	public TiledMapTileLayer backgroundLayer, groundLayer, foregroundLayer;
	Goal goal;
	MapLayer objectLayer;
	/**
	 * Index of a map to load on the next update. -1 means nothing is pending, and loadTiledMap
	 * sets it back to -1.
	 */
	int mapToLoad = -1;

	/**
	 * Hit circles in 800x480 screen coordinates, the same space draw uses for the HUD.
	 */
	Circle exitCirc = new Circle(750, 440, 40);
	Circle pvp0Circ = new Circle(660, 440, 35);
	public TiledMap map;
	OrthogonalTiledMapRenderer mapRenderer;
	public Array<Dummy> dummies = new Array<Dummy>();
	public Array<BaseObject> objects = new Array<BaseObject>();
	Color countdownClr = new Color();

	AssetManager manager = new AssetManager();
	Transition transition;
	OrthographicCamera cam;
	CamHandler camHandler;
	public TiledHelper th;
	ShapeRenderer debug;
	public Player player;
	Input input;

	public FunRun(Game parent) {
		super(parent);
		transition = new Transition(parent);
		// When the transition finishes, a new random map is loaded; this is how a restart started
		// by updateRestart completes.
		transition.setListener(new TransitionListener() {

			@Override
			public void transitionDone(int id) {
				loadNewGame();
			}
		});
		landscape = true;
		cam = new OrthographicCamera();
		// World camera with an 800x480 viewport; the map bounds are applied later, in
		// loadTiledMap.
		cam.setToOrtho(false, 800, 480);
		camHandler = new CamHandler(cam, true);
		th = new TiledHelper();
		debug = new ShapeRenderer();	
		player = new Player(parent, this, th);
		input = new Input(parent, this);
	}

	void loadNewGame() {
		// MathUtils.random(7) returns an int from 0 to 7 inclusive.
		loadTiledMap((MathUtils.random(MAPS_MADE-1)));
	}


	@Override
	public void update(float delta) {
		this.delta = delta;

		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.xLand;
		y = m.yLand;

		// Nothing else runs until every queued asset is in memory, because the objects and the
		// drawing code use the loaded regions and sounds.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		// The back key is only honoured while g.backInputT is below zero. Setting it to 0.5 right
		// after leaving keeps one press from being read again.
		if (justTouched && exitCirc.contains(x, y) || (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0)) {
			leave();
			g.backInputT = 0.5f;
			return;
		}

		updateRestart();
		updateStart();
		input.update(x, y, delta);
		player.update(delta);
		transition.update(delta);

		// A map load requested through mapToLoad happens here, after the player update, not at the
		// moment it is requested.
		if (mapToLoad > -1) {
			loadTiledMap(mapToLoad);
		}

		for (Dummy dummy : dummies) {
			if (dummy.active) {
				dummy.update(delta);
			}
		}

		// Walks backward so that removeIndex on an inactive object cannot shift an unvisited entry
		// into the current slot and skip it.
		for (int i = objects.size - 1; i >= 0; i--) {
			BaseObject object = objects.get(i);
			object.update(delta);
			if (!object.active) objects.removeIndex(i);
		}


		updateCameraTarget(false);
	}

	private void updateRestart() {
		// For example, restartT = 1.5 with 60 fps frames reaches zero after about 90 updates. The
		// inner check fires once, because on the next frame restartT is no longer positive.
		if (restartT > 0) {
			restartT -= delta;
			if (restartT <= 0) {
				transition.start();
			}
		}
	}

	private void updateStart() {
		// The -2 floor leaves two seconds after zero in which "GO !!" can still be drawn. During
		// that window enableMovement is called on each frame only while movement is still
		// disabled.
		if (startCountdown > -2) {
			startCountdown -= delta;
			if (startCountdown <= 0) {
				if (player.movementDisabled) {
					player.enableMovement();
				}
			}
		}
	}

	@Override
	public void load() {
		communicator.showBanners(false);
		
		m.setOrientation(false);
		g.app = this;
		player.pet = g.pet;
		// Only queues the assets; update then polls them through updateAssets until loading
		// finishes.
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		// With MUSIC = 28 the path is music/music28.mp3, the same string updateAssets uses to
		// fetch the track.
		manager.load("music/music" + MUSIC + ".mp3", Music.class);	
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/hit.mp3", Sound.class);
		manager.load(folder + "/spring.mp3", Sound.class);
		manager.load(folder + "/jump.mp3", Sound.class);
		manager.load(folder + "/victory.mp3", Sound.class);
		manager.load(folder + "/itemHit.mp3", Sound.class);
		manager.load(folder + "/respawn.mp3", Sound.class);
		manager.load(folder + "/speed.mp3", Sound.class);
		manager.load(folder + "/wellington.mp3", Sound.class);
		manager.load(folder + "/duck.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update loads a little more on each call and returns true once everything queued
		// is done, so this block runs a single time.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			// This local atlas shadows the field a; the setMusic call above still goes to the
			// field.
			TextureAtlas a = manager.get(folder + "/items.atlas", TextureAtlas.class);
			player.loadParticles();
			for (int i = 0; i < dummies.size; i++) {
				dummies.get(i).loadParticles();
			}
			pvpDisconnectR = a.findRegion("pvpDisconnect");
			pvpConnectR = a.findRegion("pvpConnect");
			pvpRandomR = a.findRegion("pvpRandom");
			pvpFriendR = a.findRegion("pvpFriend");
			shieldR = a.findRegion("shield");
			globeR = a.findRegion("globe");
			magnifyGlassR = a.findRegion("magnifyGlass");
			backgroundR = a.findRegion("background");
			powerupPickupR = a.findRegion("powerupPickup");
			powerupButtonR = a.findRegion("powerupButton");
			spikesR = a.findRegion("spikes");
			springR = a.findRegion("spring");
			springTopR = a.findRegion("springTop");
			flagR = a.findRegion("flag");
			flagPoleR = a.findRegion("flagPole");
			prizeSignR = a.findRegion("prizeSign");
			chestClosedR = a.findRegion("chestClosed");
			chestOpenBackR = a.findRegion("chestOpenBack");
			chestOpenFrontR = a.findRegion("chestOpenFront");
			goalR = a.findRegion("goal");
			hitS = manager.get(folder + "/hit.mp3", Sound.class);
			springS = manager.get(folder + "/spring.mp3", Sound.class);
			jumpS = manager.get(folder + "/jump.mp3", Sound.class);
			victoryS = manager.get(folder + "/victory.mp3", Sound.class);
			itemHitS = manager.get(folder + "/itemHit.mp3", Sound.class);
			respawnS = manager.get(folder + "/respawn.mp3", Sound.class);
			speedS = manager.get(folder + "/speed.mp3", Sound.class);
			wellingtonS = manager.get(folder + "/wellington.mp3", Sound.class);
			duckS = manager.get(folder + "/duck.mp3", Sound.class);
			Tools.loadArray(a, powerupR, "powerup");
			Tools.loadArray(a, crashR, "crash");
			Tools.loadArray(a, stunnedR, "stunned");
			// Cleared before onAssetsLoaded so that the next update skips the loading branch.
			loadingAssets = false;
			onAssetsLoaded();
		}
	}

	void onAssetsLoaded() {
		g.pet.setAnimation("idle0", true);
		g.pet.setSize(0.6f);
		// Input is enabled only after the first map is loaded and the player has been placed.
		loadTiledMap(MathUtils.random(MAPS_MADE-1));
		// Both movement pointers start as released (-1).
		input.leftPointer = input.rightPointer = -1;
		input.enable();
		// Button textures are set here and not in the Input constructor, because the atlas regions
		// exist only once loading has finished.
		input.postConstruct();
	}

	public void loadTiledMap(int level) {
		// The previous map is disposed before the new one replaces it; the renderer is kept and
		// pointed at the new map.
		if (map != null) map.dispose(); 
		String path = folder + "/maps/map" + level + ".tmx";
		map = new TmxMapLoader().load(path);		
		if (mapRenderer == null) {
			mapRenderer = new OrthogonalTiledMapRenderer(map);
		} else {
			mapRenderer.setMap(map);
		}
		// Layers are looked up by name. A missing background or foreground layer is left null and
		// drawLayer skips it, but the ground and objects layers are used directly.
		backgroundLayer = (TiledMapTileLayer) map.getLayers().get("background");
		groundLayer = (TiledMapTileLayer) map.getLayers().get("ground");
		foregroundLayer = (TiledMapTileLayer) map.getLayers().get("foreground");
		objectLayer = map.getLayers().get("objects");
		th.setMapLayer(groundLayer);
		// Objects from the previous map are dropped before the new object layer is read.
		objects.clear();
		for (MapObject o : objectLayer.getObjects()) {
			if (o instanceof RectangleMapObject) {				
				String name = o.getName();
				MapProperties p = o.getProperties();
				Rectangle r = ((RectangleMapObject)o).getRectangle();
				// Objects are anchored at the bottom centre of their Tiled rectangle: a rectangle
				// at x 100, y 64 with width 32 gives (116, 64).
				float x = r.x + r.width/2;
				float y = r.y;
				if (name.equals("spawn")) {
					player.spawnLocation.set(x, y);
					// The player and the dummies get a 50x55 box centred on the spawn point; a
					// spawn x of 116 gives a box from 91 to 141.
					player.bounds.set(x-25, y, 50, 55);
					for (int i = 0; i < dummies.size; i++) {
						dummies.get(i).bounds.set(x-25, y, 50, 55);
					}
					objects.add(new Spawn(this, x, y));
				} else if (name.equals("jump")) {
					// A jump object must carry an integer force property, which is unboxed into an
					// int. Respawn objects likewise need id and goal objects need chestLeftSide.
					int force = p.get("force", Integer.class);
					objects.add(new Spring(this, x, y, force));
				} else if (name.equals("trap")){
					objects.add(new Trap(this, x, y));
				} else if (name.equals("respawn")){
					int id = p.get("id", Integer.class);
					objects.add(new Respawn(this, x, y, id));
				} else if (name.equals("powerup")){
					objects.add(new Powerup(this, x, y));
				} else if (name.equals("goal")){
					boolean chestLeftSide = p.get("chestLeftSide", Boolean.class);
					goal = new Goal(this, x, y, chestLeftSide);
					objects.add(goal);
				} else if (name.equals("chest")) {
					objects.add(new Chest(this, x, y));
				}
			}				
		}

		// true makes the camera take the new position through setValues instead of setTarget.
		updateCameraTarget(true);
		// The limits are in pixels: a ground layer 200 tiles wide with 32-pixel tiles gives an x
		// range of 0 to 6400.
		camHandler.setScreenLimits(0, groundLayer.getWidth()*groundLayer.getTileWidth(),
				0, groundLayer.getHeight()*groundLayer.getTileHeight());
		// Clears any pending request, including the one that made update call this method.
		mapToLoad = -1;
		player.reset();
		for (int i = 0; i < dummies.size; i++) {
			dummies.get(i).reset();
		}
		// Called last, after the resets above.
		player.enableMovement();
	}

	private void updateCameraTarget(boolean priority) {
		float x = player.bounds.x + player.bounds.width/2;
		// The camera aims at the horizontal centre of the player's box, 80 units above its bottom
		// edge.
		float y = player.bounds.y + 80;
		if (priority) {
			camHandler.setValues(x, y, 1.3f);
		} else {
			camHandler.setTarget(x, y, 1.3f);
		}
		camHandler.update();
	}

	@Override
	public void dispose() {
		// The input processor is cleared so the movement handler stops receiving touches.
		Gdx.input.setInputProcessor(null);
		map.dispose();
		manager.clear();
	}

	@Override
	public void leave() {
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}

	@Override
	public void draw() {

		// The background region is drawn in fixed 800x480 screen space with blending off, so it
		// does not scroll with the camera.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.disableBlending();
		b.begin();
		b.draw(backgroundR, 0, 0);
		b.end();
		b.enableBlending();
		
		camHandler.getCam().update();
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.setColor(Color.WHITE);
		
		//Begin mapRenderer
		mapRenderer.setView(camHandler.getCam());
		// Each layer is rendered in its own batch begin/end, back to front.
		drawLayer(backgroundLayer);
		drawLayer(groundLayer);
		drawLayer(foregroundLayer);

		b.begin();
		// Objects with drawOrder 0 are drawn before the dummies and the player, and those with 1
		// after them, so the latter appear in front.
		for (BaseObject object : objects) {
			if (object.drawOrder == 0) object.draw();
		}
		for (int i = 0; i < dummies.size; i++) {
			Dummy dummy = dummies.get(i);
			if (dummy.active) dummy.draw();
		}
		player.draw();
		for (BaseObject object : objects) {
			if (object.drawOrder == 1) object.draw();
		}
		
		
		b.end();
		// Switches back to 800x480 screen space for the HUD, which is drawn over the world.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, -58);
		input.draw();
		drawStartCountdown();
		
		// No icon is drawn when currentPowerup is negative or the player is in the goal. While
		// cyclePowerT is positive the icon is drawn at 30% alpha, and the colour is reset to white
		// afterwards.
		if (player.currentPowerup >= 0 && !player.inGoal) {
			if (player.cyclePowerT > 0) {
				b.setColor(1, 1, 1, 0.3f);
			}
			m.drawTexture(powerupR[player.currentPowerup], input.powerupCirc.x, input.powerupCirc.y);
			b.setColor(Color.WHITE);
		}
		b.end();
		transition.draw();
	}

	private void drawStartCountdown() {
		// The countdown text is drawn only in multiplayer.
		if (!multiplayer) return;
		//Drawing countdown stuffs
		if (startCountdown > -2) {
			// The phase follows the time left: above 1 is "Ready..", from 1 down to 0 is "Set..",
			// and from 0 down to -2 is "GO !!". Starting at 3, the phases last 2 s, 1 s and 2 s.
			if (startCountdown > 1) {
				if (startCountdownSize < 0.7f) {
					startCountdownSize += delta;
				}
				countdownClr = Color.RED;
				countdownStr = "Ready..";
			} 
			
			if (startCountdown > 0 && startCountdown <= 1){
				// Comparing with the previous phase's colour constant finds the first frame of a
				// new phase. There the size is reset to 0 so the new word grows again.
				if (countdownClr == Color.RED) startCountdownSize = 0;
				// "Set.." grows three times as fast as "Ready.." and reaches 0.7 in about 0.23 s.
				// "GO !!" grows four times as fast and reaches 0.9 in about 0.23 s.
				if (startCountdownSize < 0.7f) {
					startCountdownSize += delta * 3f;
				}
				countdownClr = Color.YELLOW;
				countdownStr = "Set..";
			} else if (startCountdown <= 0) {
				if (countdownClr == Color.YELLOW) startCountdownSize = 0;
				if (startCountdownSize < 0.9f) {
					startCountdownSize += delta * 4f;
				}
				countdownClr = Color.GREEN;
				countdownStr = "GO !!";
			} 
			if (startCountdownSize > 0) {
				a.font.setColor(countdownClr);
				a.font.getData().setScale(startCountdownSize);
				// Drawn centred across the 800-unit width, at height 270.
				a.font.draw(b, countdownStr, 0, 270, 800, Align.center, false);
			}
			// The font colour is reset so that later text using the font is not tinted.
			a.font.setColor(Color.WHITE);
		}
	}

	/**
	 * Null entries are skipped, so callers may pass a layer the map does not have.
	 */
	private void drawLayer(TiledMapTileLayer... layers) {
		mapRenderer.getBatch().begin();
		for (int i = 0; i < layers.length; i++) {
			TiledMapTileLayer layer = layers[i];
			if (layer == null) continue;		
			mapRenderer.renderTileLayer(layer);
		}
		mapRenderer.getBatch().end();
	}

	public void drawDebug() {
		// Blending is turned on so the red box's 0.5 alpha shows what lies beneath it, then turned
		// off again.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		debug.begin(ShapeType.Filled);
		debug.rect(player.bounds.x, player.bounds.y, player.bounds.width, player.bounds.height);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	public void onPause() {

	}
}
