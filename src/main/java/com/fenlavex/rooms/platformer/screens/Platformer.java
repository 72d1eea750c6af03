/*
 * Runs a tile-map platformer screen that switches between a level menu and play, and carries a
 * level from loading through play to the victory screen. loadLevel reads a Tiled map, picks the
 * level type from the level number, tags tiles and cuts scatter textures, then calls reset, which
 * fills the shared objects array from the map's "objects" and "enemies" layers. Each frame update
 * stores delta and the touch position, then advances the menu or the player, objects and floating
 * texts, and draw reuses that delta to paint map layers, sprites, HUD and victory overlay.
 * Restart, next level, menu and game starts go through the overlay transition, whose id comes back
 * to transitionDone.
 */
package com.fenlavex.rooms.platformer.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.entities.Barnacle;
import com.fenlavex.rooms.platformer.entities.Coin;
import com.fenlavex.rooms.platformer.entities.CoinBox;
import com.fenlavex.rooms.platformer.entities.Elephant;
import com.fenlavex.rooms.platformer.entities.Fireball;
import com.fenlavex.rooms.platformer.entities.Fish;
import com.fenlavex.rooms.platformer.entities.Ghost;
import com.fenlavex.rooms.platformer.entities.Platform;
import com.fenlavex.rooms.platformer.entities.Player;
import com.fenlavex.rooms.platformer.entities.RandomBox;
import com.fenlavex.rooms.platformer.entities.Snail;
import com.fenlavex.rooms.platformer.entities.Spring;
import com.fenlavex.rooms.platformer.entities.Tenta;
import com.fenlavex.rooms.platformer.entities.TileScatter;
import com.fenlavex.rooms.platformer.entities.Treasure;
import com.fenlavex.rooms.platformer.entities.Worm;
import com.fenlavex.rooms.platformer.utils.CamHandler;
import com.fenlavex.rooms.platformer.utils.FloatingText;
import com.fenlavex.rooms.platformer.utils.PlatformerAssets;
import com.fenlavex.rooms.platformer.utils.RemovedTile;
import com.fenlavex.rooms.platformer.utils.TiledHelper;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Platformer extends AppHandler implements TransitionListener {
	/**
	 * Level types; each value is an index into MUSIC_BY_LEVEL_TYPE and selects tiles and
	 * background colour in loadLevel and updateBkColor.
	 */
	public static final int GRASS = 0, DESERT = 1, DUNGEON = 2, ICE = 3;
	public static final int MENU = 2, GAME = 3;
	/**
	 * Music index per level type, passed to a.loadMusic; the menu plays index 0.
	 */
	public static final int[] MUSIC_BY_LEVEL_TYPE = { 1, 2, 3, 7 };
	/**
	 * Transition ids; with MENU and GAME they form the ids 0 to 3 that transitionDone switches on.
	 */
	public static final int RESTART = 0, VICTORY_NEXT = 1;

	/**
	 * Level loaded by loadNextLevel after the last level, number 31.
	 */
	public static final int LEVEL_TO_PLAY = 0;

	public static final int SCATTER_FRG = 3;

	public TiledMapTileLayer mapLayer, waterLayer, grassLayer, undergroundLayer, backgroundLayer;
	/**
	 * Indices into buttonAlpha and buttonTarAlpha, both of length 5.
	 */
	public static final int B_LEFT = 0, B_RIGHT = 1, B_DOWN = 2, B_UP = 3, B_ATK = 4;
	/**
	 * redOverlayT drops by delta each frame, and draw shows the red border only while it is above
	 * zero, using it as the alpha.
	 */
	public float redOverlayT, fallSpd, gameTime;
	float gameOverT, victoryAlpha, coinBoxOffsetY, coinBoxVelocity;
	Skeleton victorySkel;

	public int starsCollected, level, levelType;

	boolean justTouched, isTouched, started, instructions;
	public boolean shirtVis, hatVis;

	/**
	 * Touch position and frame delta copied in update; draw and the helper methods read delta from
	 * here, not from a parameter.
	 */
	float x, y, delta, time;
	MapLayer objectLayer, enemiesLayer;
	/**
	 * Water animation state: a pixel scroll that wraps at 70 and a sine bob driven by waterDeg.
	 */
	float waterXOffset, waterYOffset, waterDeg, waterAccum;
	ParticleEffectPool fxPool;
	public boolean lastMovedRight = true;
	public static boolean DEBUG_MODE = false;
	public static boolean INVINCIBLE = false;

	public TextureRegion coinBoxDepletedR;
	/**
	 * Each buttonAlpha entry eases toward its buttonTarAlpha entry in updateButtonAlpha, and draw
	 * uses it as the touch button's opacity.
	 */
	public float[] buttonAlpha = new float[5], buttonTarAlpha = new float[5];

	public boolean menuActive = true, victoryScreen;

	/**
	 * Background colours as 0 to 255 RGB triples; draw divides them by 255 for glClearColor.
	 */
	static final float[] BK_GRASS_TOP = { 99, 223, 255 };
	static final float[] BK_GRASS_BOT = { 136, 229, 222 };
	static final float[] BK_ICE_TOP = { 61, 116, 201 };
	static final float[] BK_ICE_BOT = { 124, 206, 236 };
	float[] bkColor = new float[3];

	/**
	 * Exit and menu buttons in the fixed 800x480 screen space used by the HUD.
	 */
	Circle exitCirc = new Circle(770, 450, 35), menuCirc = new Circle(700, 450, 35);
	public Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), downCirc = new Circle(), shootCirc = new Circle();
	/**
	 * Level numbers per type, 32 levels from 0 to 31; loadLevel tests membership to set levelType.
	 */
	int[] grassLevel = { 0, 1, 2, 3, 4, 5, 6, 7 };
	int[] desertLevel = { 8, 9, 10, 11, 12, 13, 14, 15 };
	int[] dungeonLevel = { 16, 17, 18, 19, 20, 21, 22, 23 };
	int[] iceLevel = { 24, 25, 26, 27, 28, 29, 30, 31 };
	
	/**
	 * Nine 23x23 pieces per block, cut in loadLevel and given to TileScatter by destroyBlock.
	 */
	public TextureRegion[] boxScatterR = new TextureRegion[9], weakScatterR = new TextureRegion[9];
	public Array<DynamicObject> objects = new Array<DynamicObject>();
	TextureRegion[] platformTextureR = new TextureRegion[4];

	Vector3 mouse = new Vector3();
	/**
	 * Top-right touch area that skips to the next level, checked only in DEBUG_MODE.
	 */
	Rectangle loadNextRect = new Rectangle(800 - 60, 420, 60, 60);
	/**
	 * Victory screen buttons, centred at 400 + 115, 400 and 400 - 118 on the same row.
	 */
	Circle nextCircle = new Circle(800 / 2 + 115, 111, 54);
	Circle restartCircle = new Circle(800 / 2, 111, 54);
	Circle menuCircle = new Circle(800 / 2 - 118, 111, 54);

	Array<FloatingText> texts = new Array<FloatingText>();
	Array<RemovedTile> removedTiles = new Array<RemovedTile>();
	public PlatformerAssets a = new PlatformerAssets(this);

	public OrthographicCamera cam;
	public CamHandler camHandler;
	Menu menu;
	public SkeletonRenderer renderer;

	Tweenable iconTween, victoryTween;
	AnimationState victoryState;

	public Transition overlay;
	OrthogonalTiledMapRenderer mapRenderer;
	public TiledHelper th;
	public Player player;

	public ShapeRenderer debug;

	/**
	 * Sets up an 800x480 y-up camera and the overlay transition, which reports to this screen. It
	 * also places the touch circles: left and right at the bottom left, down and up at the bottom
	 * right (150 apart, radius 70), and shoot on the right edge.
	 */
	public Platformer(Game g) {
		super(g);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800, 480);
		camHandler = new CamHandler(cam);
		landscape = true;
		menu = new Menu(this);
		renderer = new SkeletonRenderer();
		iconTween = new Tweenable();
		victoryTween = new Tweenable();

		overlay = new Transition(g);
		overlay.setSpeed(2);
		overlay.setBlackoutDuration(0.1f);
		overlay.setListener(this);
		th = new TiledHelper();
		leftCirc.set(80, 50, 70);
		rightCirc.set(leftCirc.x + 150, 50, 70);
		downCirc.set(580, 50, 70);
		upCirc.set(downCirc.x + 150, 50, 70);
		shootCirc.set(800 - 60, 480 - 300, 60);
		player = new Player(this);

		debug = new ShapeRenderer();
	}

	/**
	 * Walks objects in array order and returns the first HorizontalEnemy that is solid and whose
	 * bounding box overlaps the player's, or null if none does.
	 */
	public HorizontalEnemy enemyCollision() {
		for (DynamicObject object : objects) {
			if (object instanceof HorizontalEnemy) {
				if (Intersector.overlaps(player.boundingBox, ((HorizontalEnemy) object).boundingBox) && ((HorizontalEnemy) object).solid) {
					return ((HorizontalEnemy) object);
				}
			}
		}
		return null;
	}

	/**
	 * Scores under five digits come back unchanged, so 1234 stays "1234". Longer ones get a dot
	 * every three digits from the right: for 1234567, i goes 4 then 1, giving "1234.567" and then
	 * "1.234.567", and the loop stops when i reaches -2.
	 */
	public String convertScore(int score) {
		if (Integer.toString(score).length() < 5) {
			return Integer.toString(score);
		}
		StringBuilder scoreText = new StringBuilder(Integer.toString(score));
		int i = scoreText.length();
		while ((i -= 3) > 0) {
			scoreText.insert(i, ".");
		}
		return scoreText.toString();
	}

	/**
	 * Saves the cell's tile before clearing it so that reset(true) can put it back. The world
	 * layer must have a cell at (x, y).
	 */
	public void removeTile(int x, int y) {
		removedTiles.add(new RemovedTile(x, y, mapLayer.getCell(x, y).getTile()));
		mapLayer.getCell(x, y).setTile(null);
	}

	/**
	 * Clears the tile and spawns nine TileScatter pieces over it in a 3x3 grid of 23-pixel steps
	 * from the tile's pixel origin. Ids 0 to 8 run row by row from the bottom, matching the order
	 * of the texture arrays built in loadLevel.
	 */
	public void destroyBlock(int x, int y, TextureRegion[] textures, float TILE_SIZE) {
		removeTile(x, y);
		int id = 0;
		for (int yy = 0; yy < 3; yy++) {
			for (int xx = 0; xx < 3; xx++) {
				objects.add(new TileScatter(this, id, mapLayer.getTileWidth() * x + xx * 23, mapLayer.getTileHeight() * y + yy * 23, textures, TILE_SIZE));
				id++;
			}
		}
	}

	boolean arrayContainsValue(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the victory skeleton, centred at (400, 280), and its animation state from
	 * a.victoryData, so that data must be loaded before this runs; it also starts the menu music.
	 */
	public void postConstruct() {
		victorySkel = new Skeleton(a.victoryData);
		victorySkel.setX(400);
		victorySkel.setY(280);
		AnimationStateData stateData = new AnimationStateData(a.victoryData);
		victoryState = new AnimationState(stateData);
		g.pet.setSize(0.28f);
		a.loadMusic(0);
	}

	/**
	 * level is set from the argument and then replaced by the value a.loadLevel returns. The
	 * "world", "water", "objects" and "enemies" layers are used later without null checks, so
	 * every map needs them; the other layers are optional. A level outside 0 to 31 matches no list
	 * and keeps the previous levelType, so 18, for example, picks DUNGEON and tiles 45, 15, 23 and
	 * 16.
	 */
	public void loadLevel(int levelNo) {
		level = levelNo;
		level = a.loadLevel(levelNo);
		player.handleMultiTouch();
		if (mapRenderer == null) {
			mapRenderer = new OrthogonalTiledMapRenderer(a.map);
		} else {
			mapRenderer.setMap(a.map);
		}
		mapLayer = (TiledMapTileLayer) a.map.getLayers().get("world");
		waterLayer = (TiledMapTileLayer) a.map.getLayers().get("water");
		grassLayer = (TiledMapTileLayer) a.map.getLayers().get("grass");
		backgroundLayer = (TiledMapTileLayer) a.map.getLayers().get("background");
		undergroundLayer = (TiledMapTileLayer) a.map.getLayers().get("underground");
		objectLayer = a.map.getLayers().get("objects");
		enemiesLayer = a.map.getLayers().get("enemies");
		mapLayer.setOpacity(1.0f);
		if (waterLayer != null) {
			waterLayer.setOpacity(1.0f);
		}
		if (grassLayer != null) {
			grassLayer.setOpacity(1.0f);
		}
		if (backgroundLayer != null) {
			backgroundLayer.setOpacity(0.3f);
		}
		th.setMapLayer(mapLayer);
		coinBoxDepletedR = a.map.getTileSets().getTile(21).getTextureRegion();
		if (arrayContainsValue(grassLevel, level)) {
			levelType = GRASS;
			for (int i = 0; i < 4; i++) {
				platformTextureR[i] = a.map.getTileSets().getTile(25 + i).getTextureRegion();
			}
		} else if (arrayContainsValue(dungeonLevel, level)) {
			levelType = DUNGEON;
			platformTextureR[0] = a.map.getTileSets().getTile(45).getTextureRegion();
			platformTextureR[1] = a.map.getTileSets().getTile(15).getTextureRegion();
			platformTextureR[2] = a.map.getTileSets().getTile(23).getTextureRegion();
			platformTextureR[3] = a.map.getTileSets().getTile(16).getTextureRegion();
		} else if (arrayContainsValue(iceLevel, level)) {
			levelType = ICE;
			for (int i = 0; i < 4; i++) {
				platformTextureR[i] = a.map.getTileSets().getTile(50 + i).getTextureRegion();
			}
		} else if (arrayContainsValue(desertLevel, level)) {
			levelType = DESERT;
			for (int i = 0; i < 4; i++) {
				platformTextureR[i] = a.map.getTileSets().getTile(56 + i).getTextureRegion();
			}
		}
		// Sets "blocked", "destructible" and "weak" properties on tile ids 167 to 175 of the
		// loaded tile sets.
		a.map.getTileSets().getTile(167).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(168).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(169).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(170).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(170).getProperties().put("destructible", "");
		a.map.getTileSets().getTile(171).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(171).getProperties().put("destructible", "");
		a.map.getTileSets().getTile(172).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(172).getProperties().put("destructible", "");
		a.map.getTileSets().getTile(173).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(173).getProperties().put("weak", "");
		a.map.getTileSets().getTile(174).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(174).getProperties().put("weak", "");
		a.map.getTileSets().getTile(175).getProperties().put("blocked", "");
		a.map.getTileSets().getTile(175).getProperties().put("weak", "");
		// split the level type's tiles into 3x3 scatter pieces
		TextureRegion textures = a.map.getTileSets().getTile(19).getTextureRegion();
		if (levelType == DESERT) {
			textures = a.map.getTileSets().getTile(170).getTextureRegion();
		} else if (levelType == Platformer.DUNGEON) {
			textures = a.map.getTileSets().getTile(171).getTextureRegion();
		} else if (levelType == Platformer.ICE) {
			textures = a.map.getTileSets().getTile(172).getTextureRegion();
		}
		int id = 0;
		// y runs from 2 down to 0 because texture rows count downward, so ids 0 to 2 take the
		// image's bottom row, and destroyBlock places ids 0 to 2 lowest in the world.
		for (int y = 2; y >= 0; y--) {
			for (int x = 0; x < 3; x++) {
				boxScatterR[id] = new TextureRegion(textures, x * 23, y * 23, 23, 23);
				id++;
			}
		}
		// Same 3x3 cut for the weak-block pieces, from tile 22 by default or tiles 173 to 175 for
		// desert, dungeon and ice.
		textures = a.map.getTileSets().getTile(22).getTextureRegion();
		if (levelType == DESERT) {
			textures = a.map.getTileSets().getTile(173).getTextureRegion();
		} else if (levelType == Platformer.DUNGEON) {
			textures = a.map.getTileSets().getTile(174).getTextureRegion();
		} else if (levelType == Platformer.ICE) {
			textures = a.map.getTileSets().getTile(175).getTextureRegion();
		}
		id = 0;
		for (int y = 2; y >= 0; y--) {
			for (int x = 0; x < 3; x++) {
				weakScatterR[id] = new TextureRegion(textures, x * 23, y * 23, 23, 23);
				id++;
			}
		}
		a.loadMusic(Platformer.MUSIC_BY_LEVEL_TYPE[levelType]);
		updateBkColor();
		// reset(false) only empties removedTiles without writing those tiles into the map just
		// loaded.
		reset(false);
	}

	/**
	 * The loop bounds are float quotients, so a part cell still adds a coin: a 100-pixel height
	 * gives rows 0 and 1. A 210x70 rectangle gives three coins, centred 35 pixels into each
	 * 70-pixel cell.
	 */
	void createCoins(Rectangle rect) {
		for (int y = 0; y < rect.height / 70; y++) {
			for (int x = 0; x < rect.width / 70; x++) {
				objects.add(new Coin(this, rect.x + 35 + x * 70, rect.y + 35 + y * 70));
			}
		}
	}

	/**
	 * Clears victory, stars and timer state and rebuilds every dynamic object from the map, so
	 * collected items and beaten enemies come back. With hardReset, destroyed tiles are first
	 * written back into the world layer. Objects whose name matches no branch are skipped.
	 */
	public void reset(boolean hardReset) {
		victoryScreen = false;
		victoryAlpha = 0;
		victoryTween.setValue(0);
		redOverlayT = 0;
		starsCollected = 0;
		time = 0;
		objects.clear();
		if (hardReset) {
			for (RemovedTile tile : removedTiles) {
				mapLayer.getCell(tile.tileX, tile.tileY).setTile(tile.tile);
			}
		}
		removedTiles.clear();

		for (MapObject object : objectLayer.getObjects()) {
			if (object instanceof RectangleMapObject) {
				if (object.getName().equals("spawn")) {
					if (object.getProperties().containsKey("type")) {
						if (object.getProperties().get("type").equals("player")) {
							Rectangle rect = ((RectangleMapObject) object).getRectangle();
							// The player box is 40x46, centred on the spawn rectangle horizontally
							// and resting on its bottom edge.
							player.boundingBox.set(rect.x + rect.width / 2 - 20, rect.y, 40, 46);
						}
					}
				} else if (object.getName().equals("platform")) {
					objects.add(new Platform(this, object, platformTextureR));
				} else if (object.getName().equals("spring")) {
					objects.add(new Spring(this, object));
				} else if (object.getName().equals("coinBox")) {
					objects.add(new CoinBox(this, object));
				} else if (object.getName().equals("coins")) {
					createCoins(((RectangleMapObject) object).getRectangle());
				} else if (object.getName().equals("treasure")) {
					objects.add(new Treasure(this, object));
				} else if (object.getName().equals("randomBox")) {
					objects.add(new RandomBox(this, object));
				}
			}
		}
		for (MapObject object : enemiesLayer.getObjects()) {
			if (object instanceof RectangleMapObject) {
				if (object.getName().equals("snail")) {
					objects.add(new Snail(this, object));
				} else if (object.getName().equals("fish")) {
					objects.add(new Fish(this, object));
				} else if (object.getName().equals("worm")) {
					objects.add(new Worm(this, object));
				} else if (object.getName().equals("barnacle")) {
					objects.add(new Barnacle(this, object));
				} else if (object.getName().equals("fireball")) {
					objects.add(new Fireball(this, object));
				} else if (object.getName().equals("fly")) {
					objects.add(new Tenta(this, object));
				} else if (object.getName().equals("mouse")) {
					objects.add(new Elephant(this, object));
				} else if (object.getName().equals("ghost")) {
					objects.add(new Ghost(this, object));
				}
			}
		}
		waterXOffset = 0;
		player.reset();
		// The camera starts 50 pixels ahead of the player in the last facing direction and 40
		// pixels above the box bottom, clamped to the map's pixel size.
		camHandler.setValues(player.boundingBox.x + player.boundingBox.width / 2 + (lastMovedRight ? 50 : -50), player.boundingBox.y + 40, 1);
		camHandler.setScreenLimits(0, mapLayer.getWidth() * mapLayer.getTileWidth(), 0,
				mapLayer.getHeight() * mapLayer.getTileHeight());
	}



	/**
	 * Moves the water sideways by at most one pixel per call, once waterAccum reaches 1, which is
	 * about 40 pixels a second, wrapping at 70. Vertically it bobs between -6 and 0 with a period
	 * of 2.25 seconds (360 / 160). The offsets are set on each cell's tile.
	 */
	void animateFluids() {
		waterAccum += delta * 40;
		if (waterAccum >= 1) {
			waterAccum -= 1;
			waterXOffset++;
			if (waterXOffset >= 70) {
				waterXOffset -= 70;
			}
		}
		waterYOffset = MathUtils.round((MathUtils.sinDeg(waterDeg += delta * 160) * 3 - 3));
		for (int y = 0; y < waterLayer.getHeight(); y++) {
			for (int x = 0; x < waterLayer.getWidth(); x++) {
				TiledMapTileLayer.Cell cell = waterLayer.getCell(x, y);
				if (cell != null) {
					if (cell.getTile() != null) {
						cell.getTile().setOffsetX(waterXOffset);
						cell.getTile().setOffsetY(waterYOffset);
					}
				}
			}
		}
	}

	/**
	 * Dungeon is black, ice uses the ice bottom colour, desert has its own fixed colour, and any
	 * other type falls back to the grass top colour.
	 */
	void updateBkColor() {
		if (levelType == DUNGEON) {
			bkColor[0] = bkColor[1] = bkColor[2] = 0;
		} else if (levelType == ICE) {
			bkColor[0] = BK_ICE_BOT[0];
			bkColor[1] = BK_ICE_BOT[1];
			bkColor[2] = BK_ICE_BOT[2];
		} else if (levelType == DESERT) {
			bkColor[0] = 212;
			bkColor[1] = 252;
			bkColor[2] = 239;
		} else {
			bkColor[0] = BK_GRASS_TOP[0];
			bkColor[1] = BK_GRASS_TOP[1];
			bkColor[2] = BK_GRASS_TOP[2];
		}
	}

	@Override
	public void update(float delta) {
		// Input and delta are stored first because the victory-screen logic and draw read these
		// fields afterwards.
		this.delta = delta;
		x = m.xLand;
		y = m.yLand;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		if (loadingAssets) {
			loadingProgress = a.manager.getProgress();
			a.update(delta);
		} else {
			overlay.update(delta);
			if (menuActive) {
				menu.update(delta);
			} else {
				// The exit button wins over the menu button when both contain the touch.
				if (justTouched) {
					if (exitCirc.contains(x, y)) {
						leave();
					} else {
						if (menuCirc.contains(x, y)) {
							overlay.start(MENU);
						}
					}
				}
				updateButtonAlpha();
				redOverlayT -= delta;
				// The player freezes while the victory screen shows, but redOverlayT and the
				// button fades keep running.
				if (!victoryScreen) {
					player.update(delta);
				}
				updateVictoryScreen();
				if (DEBUG_MODE) {
					if (Gdx.input.isKeyJustPressed(Keys.N) || (justTouched && loadNextRect.contains(x, y))) {
						loadNextLevel();
					}
				}
				// Objects, texts, water and camera only advance while the player is alive and no
				// victory is shown, so the world stands still on death.
				if (player.alive && !victoryScreen) {
					animateFluids();
					// set cams values
					camHandler.setTarget(player.boundingBox.x + player.boundingBox.width / 2 + (lastMovedRight ? 50 : -50),
							player.boundingBox.y + 40, 1);
					camHandler.update();
					// objects update
					for (int i = objects.size - 1; i >= 0; i--) {
						DynamicObject obj = objects.get(i);
						obj.update(delta);
						if (!obj.active) {
							objects.removeIndex(i);
						}
					}
					// text update
					for (int i = texts.size - 1; i >= 0; i--) {
						FloatingText text = texts.get(i);
						text.update(delta);
						if (text.alpha <= 0) {
							texts.removeIndex(i);
						}
					}
				}
			}
		}

	}

	/**
	 * Fades in over one second and ignores touches until the fade is complete. Next is refused on
	 * level 31, the last, so only restart and menu work there.
	 */
	void updateVictoryScreen() {
		if (!victoryScreen) {
			return;
		}
		if (victoryAlpha < 1) {
			if ((victoryAlpha += delta) >= 1) {
				victoryAlpha = 1;
			}
		}
		if (justTouched && victoryAlpha >= 1) {
			if (nextCircle.contains(x, y) && level < 31) {
				overlay.start(VICTORY_NEXT);
			} else if (restartCircle.contains(x, y)) { //replay
				overlay.start(RESTART);
			} else if (menuCircle.contains(x, y)) {
				overlay.start(MENU);
			}
		}
	}

	public void playSound(Sound s, float vol) {
		g.playSound(s, vol);
	}

	/**
	 * The early return keeps a second call from replaying the sound and tweens. The best star
	 * count per level is kept, and the next level is unlocked only if it exists in
	 * menu.levelUnlocked.
	 */
	public void levelCompleted() {
		if (victoryScreen) {
			return;
		}
		victoryScreen = true;
		playSound(a.victoryS, 0.5f);
		m.MUSIC_VOLUME = 0;
		g.pet.setAnimation("idle0", true);

		if (starsCollected > menu.starsCollected[level]) {
			menu.starsCollected[level] = starsCollected;
		}
		if (level + 1 < menu.levelUnlocked.length) {
			menu.levelUnlocked[level + 1] = true;
		}
		// victoryTween drops the panel in over one second with a bounce. iconTween is reset and
		// then starts two seconds later.
		Tween.to(victoryTween, 0, 1).target(1).ease(TweenEquations.easeOutBounce).start(m.tweenManager);
		iconTween.setValue(0);
		Tween.to(iconTween, 0, 1f).target(1).delay(2).ease(TweenEquations.easeOutBack).start(m.tweenManager);

		victorySkel.setSlotsToSetupPose();
		// The animation names carry the star count, so 2 stars play "action2" once and then loop
		// "idle2".
		victoryState.setAnimation(0, "action" + starsCollected, false);
		victoryState.addAnimation(0, "idle" + starsCollected, true, 0);
		// Slot "b0" is dimmed on level 31, the level where updateVictoryScreen refuses the next
		// button.
		if (level == 31) {
			victorySkel.findSlot("b0").getColor().a = 0.3f;
		} else {
			victorySkel.findSlot("b0").getColor().a = 1;
		}
	}

	/**
	 * After level 31 play wraps to LEVEL_TO_PLAY; otherwise the following number is loaded.
	 */
	void loadNextLevel() {
		int nextLevel = level + 1;
		if (nextLevel >= 32) {
			loadLevel(LEVEL_TO_PLAY);
		} else {
			loadLevel(nextLevel);
		}
	}

	@Override
	public void draw() {
		// The menu draws alone and the overlay goes over it so transitions stay visible.
		if (menuActive) {
			menu.draw();
			overlay.draw();
			return;
		}
		Gdx.gl.glClearColor(bkColor[0] / 255f, bkColor[1] / 255f, bkColor[2] / 255f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		b.setProjectionMatrix(camHandler.getCam().combined);
		b.setColor(1, 1, 1, 1);

		// set the renderer's view with a widened zoom
		camHandler.getCam().zoom = 1.2f;
		// setView takes the camera's combined matrix, which is not rebuilt without cam.update(),
		// and the view bounds from viewportWidth times zoom. The 1.2 zoom therefore only widens
		// the tile culling area, and zoom is restored straight away.
		mapRenderer.setView(camHandler.getCam());
		camHandler.getCam().zoom = 1;
		mapRenderer.getBatch().begin();
		// Outside dungeons the background layer is drawn through the parallax camera and the main
		// view is then restored for the other layers.
		if (backgroundLayer != null) {
			if (levelType != DUNGEON) {
				mapRenderer.setView(camHandler.getParallaxCam());
			}
			mapRenderer.renderTileLayer(backgroundLayer);
			if (levelType != DUNGEON) {
				// reset the cam to main
				camHandler.getCam().zoom = 1.2f;
				mapRenderer.setView(camHandler.getCam());
				camHandler.getCam().zoom = 1;
			}
		}
		if (undergroundLayer != null) {
			mapRenderer.renderTileLayer(undergroundLayer);
		}
		mapRenderer.getBatch().end();
		// Objects with drawOrder -1 are drawn before the water and world layers so those layers
		// cover them.
		b.begin();
		for (DynamicObject object : objects) {
			if (object.drawOrder == -1) {
				object.draw();
			}
		}
		b.end();
		// draw player behind the water layer when in water
		if (player.inWater) {
			b.begin();
			player.draw(delta);
			b.end();
		}
		// The water is drawn over a player who is in it, and the world and grass layers over the
		// water.
		mapRenderer.getBatch().begin();
		mapRenderer.renderTileLayer(waterLayer);
		mapRenderer.renderTileLayer(mapLayer);
		if (grassLayer != null) {
			mapRenderer.renderTileLayer(grassLayer);
		}
		mapRenderer.getBatch().end();
		b.begin();
		for (DynamicObject object : objects) {
			if (object.drawOrder == 0) {
				object.draw();
			}
		}
		if (!player.inWater) {
			player.draw(delta);
		}
		for (FloatingText text : texts) {
			text.draw();
		}
		b.end();
		// draw HUD
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		for (int i = 0; i < 4; i++) {
			if (player.keyObtained[i]) {
				b.draw(a.keyR[i], 3, (i * 40 + 220));
			}
		}
		for (int i = 0; i < 3; i++) {
			// The first starsCollected stars are drawn plain and the rest half-transparent black:
			// with 1 star, the stars at x 400 and 470 are dark.
			if (starsCollected <= i) {
				b.setColor(0, 0, 0, 0.5f);
				b.draw(a.starR, (i * 70 + 330) - a.w(a.starR) / 2, 432);
				b.setColor(Color.WHITE);
			} else {
				b.draw(a.starR, (i * 70 + 330) - a.w(a.starR) / 2, 432);
			}
		}
		// The heart and life count fade with the pet skeleton's alpha.
		b.setColor(1, 1, 1, g.pet.spine.getSkel().getColor().a);
		m.drawTexture(a.heartR, 155, 443, 0.75f, 0);
		b.setColor(1, 1, 1, 1);
		a.fontSimple.setColor(1, 1, 1, g.pet.spine.getSkel().getColor().a);
		a.fontSimple.getData().setScale(0.55f);
		a.fontSimple.draw(b, Integer.toString(player.lives), 130, 454, 50, Align.center, false);

		if (DEBUG_MODE) {
			a.font.getData().setScale(0.6f);
			time += delta;
			a.font.draw(b, Integer.toString(MathUtils.floor(time)), 0, 380, 800 - 12, Align.right, false);
			a.font.draw(b, Integer.toString(Gdx.graphics.getFramesPerSecond()), 0, 420, 800 - 12, Align.right, false);
			a.font.draw(b, "lvl " + level, 0, 475, 800 - 120, Align.right, false);
		}
		if (!victoryScreen) {
			b.setColor(1, 1, 1, buttonAlpha[0]);
			b.draw(a.arrowLeftR, leftCirc.x - a.w(a.arrowLeftR) / 2, leftCirc.y - a.h(a.arrowLeftR) / 2);
			b.setColor(1, 1, 1, buttonAlpha[1]);
			b.draw(a.arrowRightR, rightCirc.x - a.w(a.arrowRightR) / 2, rightCirc.y - a.h(a.arrowRightR) / 2);
			b.setColor(1, 1, 1, buttonAlpha[3]);
			b.draw(a.arrowUpR, upCirc.x - a.w(a.arrowUpR) / 2, upCirc.y - a.h(a.arrowUpR) / 2);
			// Down and shoot are skipped at zero alpha, while left, right and up are always
			// submitted.
			if (buttonAlpha[B_DOWN] > 0) {
				b.setColor(1, 1, 1, buttonAlpha[B_DOWN]);
				b.draw(a.arrowDownR, downCirc.x - a.w(a.arrowDownR) / 2, downCirc.y - a.h(a.arrowDownR) / 2);
			}
			if (buttonAlpha[B_ATK] > 0) {
				b.setColor(1, 1, 1, buttonAlpha[B_ATK]);
				b.draw(a.buttonShootR, shootCirc.x - a.w(a.buttonShootR) / 2, shootCirc.y - a.h(a.buttonShootR) / 2);
			}
			b.setColor(1, 1, 1, 1);
		}
		g.drawCoins(-2, -58);
		if (redOverlayT > 0) {
			b.setColor(1, 1, 1, redOverlayT);
			// Four edge strips make the red border; negative width or height mirrors the strip at
			// the right and top edges.
			b.draw(a.overlayVerticalR, 0, 0, 50, 480);
			b.draw(a.overlayVerticalR, 800, 0, -50, 480);
			b.draw(a.overlayHorizontalR, 50, 0, 700, 50);
			b.draw(a.overlayHorizontalR, 50, 480, 700, -50);
			b.setColor(1, 1, 1, 1);
		}
		if (victoryScreen) {
			b.setColor(1, 1, 1, victoryAlpha * 0.7f);
			b.draw(g.a.blackR, 0, 0, 800, 480);
			b.setColor(1, 1, 1, 1);
			if (victoryAlpha >= 1) {
				victoryState.update(delta);
			}
			// With the tween at 0 the skeleton sits at y 730, above the 480-high screen, and at 1
			// it lands at 280.
			victorySkel.setY(450 - victoryTween.getValue() * 450 + 280);
			victoryState.apply(victorySkel);
			victorySkel.updateWorldTransform();
			renderer.draw(b, victorySkel);
		}
		g.m.drawTexture(g.a.button_exitR, exitCirc.x, exitCirc.y, 1, 0);
		g.m.drawTexture(g.a.button_menuR, menuCirc.x, menuCirc.y, 1, 0);
		b.end();
		overlay.draw();
	}

	@Override
	public void load() {
		// The pet's shirt and hat visibility is saved here so that dispose can restore it.
		communicator.showBanners(false);
		g.m.setOrientation(false);
		g.app = this;
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		shirtVis = g.pet.shirtVisible;
		hatVis = g.pet.hatVisible;
		menuActive = true;
		menu.load();
		a.load();
	}

	/**
	 * Puts back the pet clothing saved in load and the music volume that levelCompleted sets to
	 * zero.
	 */
	@Override
	public void dispose() {
		g.pet.shirtVisible = shirtVis;
		g.pet.hatVisible = hatVis;
		g.pet.resetClothes();
		m.MUSIC_VOLUME = 0.4f;
		a.dispose();
	}

	@Override
	public void leave() {
		// Clears the input processor before starting app transition 1.
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}

	/**
	 * Each alpha moves toward its target at 1.5 per second, twice that for up and down, and is
	 * clamped so it stops on the target. At delta 0.1, up moves 0.3 and left 0.15.
	 */
	public void updateButtonAlpha() {
		for (int i = 0; i < 5; i++) {
			if (buttonAlpha[i] < buttonTarAlpha[i]) {
				if ((buttonAlpha[i] += delta * 1.5f * ((i == B_UP || i == B_DOWN) ? 2 : 1)) > buttonTarAlpha[i]) {
					buttonAlpha[i] = buttonTarAlpha[i];
				}
			} else if (buttonAlpha[i] > buttonTarAlpha[i]) {
				if ((buttonAlpha[i] -= delta * 1.5f * ((i == B_UP || i == B_DOWN) ? 2 : 1)) < buttonTarAlpha[i]) {
					buttonAlpha[i] = buttonTarAlpha[i];
				}
			}
		}
	}

	/**
	 * Converts a raw amount to coins at one per 50, never below one: 120 gives 2 and 30 gives 1.
	 * The floating text shows the coins added.
	 */
	public void addScore(float x, float y, int coins) {
		coins = Math.max(coins / 50, 1);
		texts.add(new FloatingText(this, x, y, Integer.toString(coins), 0.7f));
		g.addCoins(coins);
	}

	/**
	 * Draws the player box in half-transparent yellow and lets each object add its own shapes with
	 * red set; blending is turned on only for this pass.
	 */
	void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(player.boundingBox.x, player.boundingBox.y, player.boundingBox.width, player.boundingBox.height);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		for (DynamicObject object : objects) {
			object.drawDebug();
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	@Override
	public void transitionDone(int id) {
		// The MENU case also does a hard reset, so destroyed tiles are restored before the menu
		// music and the menu return.
		switch (id) {
		case RESTART:
			reset(true);
			break;
		case VICTORY_NEXT:
			loadNextLevel();
			break;
		case MENU:
			reset(true);
			menu.updateTotalStars();
			a.loadMusic(0);
			menuActive = true;
			break;
		case GAME:
			loadLevel(menu.levelToLoad);
			menuActive = false;
			break;
		}
	}

	public void saveData() {
		menu.saveData();
	}
}
