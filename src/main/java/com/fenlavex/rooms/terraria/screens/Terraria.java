/*
 * Runs a tile-map sandbox room. It loads a Tiled map, lets the player dig and build tiles, and
 * keeps lists of tiles removed, tiles built and grass cells cleared. Those lists are saved to
 * preferences and replayed onto the freshly loaded map on the next start. update() reads touch
 * input, switches between the crafting panel, the inventory panel and play, and then advances the
 * player, camera, dynamic objects and floating texts; draw() paints the map layers and sprites in
 * a fixed back-to-front order, then the HUD in screen space. postConstruct() reads loaded assets,
 * so it needs loading done; it builds the level before loadData() edits its layers.
 */
package com.fenlavex.rooms.terraria.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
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
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.entities.Player;
import com.fenlavex.rooms.terraria.entities.Spring;
import com.fenlavex.rooms.terraria.entities.TileScatter;
import com.fenlavex.rooms.terraria.utils.CamHandler;
import com.fenlavex.rooms.terraria.utils.Crafting;
import com.fenlavex.rooms.terraria.utils.FloatingText;
import com.fenlavex.rooms.terraria.utils.Inventory;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;
import com.fenlavex.rooms.terraria.utils.Tile;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

/**
 * b, m, g, prefs, communicator, landscape, loadingAssets and loadingProgress are not declared
 * here, so they come from AppHandler.
 */
public class Terraria extends AppHandler{
	public static final int LEVEL_TO_PLAY = 0;

	public static final int MENU = 2,
			GAME = 3;

	public static final int SCATTER_FRG = 3;

	public static boolean DEBUG_MODE = false;
	/**
	 * RGB components on a 0 to 255 scale; draw() divides by 255 for glClearColor.
	 */
	static final float [] BK_GRASS_TOP = {99,223,255};
	static final float [] BK_GRASS_BOT = {136,229,222};

	//GLOBAL VALUES FOR TERRARIA
	public static final float HIGH_VERT_GRAV = 30;
	
	public static boolean INVINCIBLE = false;
	public static final float OBJ_GRAVITY = 15,
			PLAYER_GRAVITY = 25;
	
	//TOUCH BUTTONS
	public static final int B_LEFT = 0,
			B_RIGHT = 1,
			B_DOWN = 2,
			B_UP = 3,
			B_ATK = 4;
	
	//SCREEN
	public boolean menuActive = true;
	public boolean appLoaded;
	
	ParticleEffectPool fxPool;
	TextureRegion [] platformTextureR = new TextureRegion[4];
	Tweenable iconTween, inventoryTween;

	public TiledHelper th;

	/**
	 * respawnTiles holds bed positions. The other three lists form the saved edit log: saveData
	 * writes them and loadData replays them.
	 */
	public Array<Tile> respawnTiles = new Array<Tile>(),
			tilesBuilt = new Array<Tile>(),
			tilesRemoved = new Array<Tile>(),
			grassRemoved = new Array<Tile>();
	
	public float delta;
	/**
	 * x and y are the touch position copied from m each update. waterDeg is the phase of the water
	 * bob and waterAccum the fractional pixel carried between frames.
	 */
	public float x, y, fallSpd, waterDeg, waterAccum;
	public float waterXOffset, waterYOffset;
	
	public boolean
	victoryScreen,
	justTouched, isTouched;
	
	//Possible tiles to replace the current tile based on the current placing item
	public int [] possibleTiles;
	
	public Inventory.Item placingItem;
	
	/**
	 * Hit areas and draw centres for HUD buttons in the fixed 800x480 screen space, not world
	 * space.
	 */
	Circle exitCirc = new Circle(770, 450, 35),
			craftingToggle = new Circle(630, 450, 35);

	public Circle inventoryToggle = new Circle(700, 450, 35),
			leftCirc = new Circle(), rightCirc = new Circle(),
			upCirc = new Circle(), downCirc = new Circle(),
			gatherCirc = new Circle(745, 290, 37),
			gatherDirectionCirc = new Circle(),
			homeCirc = new Circle(176, 450, 35),
			toggleJackhammerCirc = new Circle(37, 165, 35),

			placeCirc = new Circle(767, 289, 25),
			cancelCirc = new Circle(687, 273, 25),
			changeCirc = new Circle(650, 199, 25);
	
	public TextureRegion
	coinBoxDepletedR,

	//BOXES BROKEN ANIMATION
	boxScatterR [] = new TextureRegion[9],
	weakScatterR [] = new TextureRegion[9];
	
	public TiledMapTileLayer mapLayer, waterLayer, grassLayer, backgroundLayer, undergroundLayer;
	MapLayer objectLayer, enemiesLayer;
	
	//OBJECTS TO BE DRAWN
	public Array<DynamicObject> objects = new Array<DynamicObject>();
	Vector3 mouse = new Vector3();
	public boolean lastMovedRight = true;
	
	/**
	 * Indexed by the B_ constants; updateButtonAlpha eases each buttonAlpha toward its
	 * buttonTarAlpha.
	 */
	public float [] buttonAlpha = new float[5], buttonTarAlpha = new float[5];
	
	float [] bkColor = new float[3];
	Array<FloatingText> texts = new Array<FloatingText>();
	
	public TerrariaAssets a;

	public Inventory inventory;

	public Crafting crafting;

	public OrthographicCamera cam;
	public CamHandler camHandler;
	public SkeletonRenderer renderer;
	
	OrthogonalTiledMapRenderer mapRenderer;
	public Player player;
	public ShapeRenderer debug;

	public Terraria(Game game){
		super(game);

		a = new TerrariaAssets(this);
		inventory = new Inventory(this);
		crafting = new Crafting(game, this);

		cam = new OrthographicCamera();
		// An 800x480 world view; draw() later reuses the same size for the HUD projection.
		cam.setToOrtho(false, 800, 480);
		camHandler = new CamHandler(cam);
		
		landscape = true;

		renderer = new SkeletonRenderer();

		iconTween = new Tweenable();

		th = new TiledHelper();
		
		// Arrow pads of radius 50, centred 100 apart so neighbouring circles just touch.
		leftCirc.set(50, 50, 50);
		rightCirc.set(leftCirc.x + 100, 50, 50);
		downCirc.set(650, 50, 50);
		upCirc.set(downCirc.x + 100, 50, 50);
		gatherDirectionCirc.set(740, 180, 60);

		player = new Player(this);
		debug = new ShapeRenderer();
	}

	/**
	 * Groups digits with dots only from five digits up. For 1234567 the loop inserts at 4 to give
	 * 1234.567, then at 1 to give 1.234.567, and stops when i reaches -2; 1234 is returned
	 * unchanged.
	 */
	public String convertScore(int score){
		if (Integer.toString(score).length() < 5){
			return Integer.toString(score);
		} else {
			StringBuilder tempString = new StringBuilder(Integer.toString(score));
			for (int i = tempString.length(); (i-=3)>0;){
				tempString.insert(i, ".");
			}
			return tempString.toString();
		}
	}

	/**
	 * Does nothing on a missing cell or an empty cell, so the removal log only records cells that
	 * really held a tile. A tile the player had built here is dropped from tilesBuilt, so it will
	 * not be rebuilt on load.
	 */
	public void removeTile(int tileX, int tileY){
		if (mapLayer.getCell(tileX, tileY) != null) {
			if (mapLayer.getCell(tileX, tileY).getTile() != null) {

				removeEntryFromArray(tileX, tileY, tilesBuilt);

				tilesRemoved.add(new Tile(this, tileX, tileY));

				mapLayer.getCell(tileX, tileY).setTile(null);
			}
		}
	}
	
	/**
	 * Clears the tile and spawns nine TileScatter fragments in a 3x3 grid, 23 px apart from the
	 * tile's lower-left corner. Inside the loop, a is the row-major fragment index 0 to 8,
	 * shadowing the assets field, and selects one of the nine regions.
	 */
	public void destroyBlock(int tileX, int tileY, TextureRegion [] regions, float value){
		removeTile(tileX, tileY);
		
		for(int i = 0, a = 0; i < 3; i++){
			for(int j = 0; j < 3; j++, a++){
				objects.add(new TileScatter(this,
						a,
						(tileX * mapLayer.getTileWidth() + j * 23),
						(tileY * mapLayer.getTileHeight() + i * 23),
						regions,
						value));
			}
		}
	}
	
	/**
	 * Linear search that returns true on the first element equal to value.
	 */
	boolean arrayContainsValue(int [] array, int value){
		for (int i = 0; i < array.length; i++){
			if (array[i] == value){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Order matters: loadLevel sets up the layers and the spawn, the sub-systems then initialise,
	 * and loadData overlays saved edits on that fresh map. Only after that does appLoaded allow
	 * saving.
	 */
	public void postConstruct(){
		g.pet.setSize(0.32f);
		g.a.setMusic(a.manager.get("music/music27.mp3", Music.class));
		loadLevel();
		crafting.postConstruct();
		inventory.postConstruct();
		player.postConstruct();
		
		loadData();
		
		appLoaded = true;
	}
	
	/**
	 * The Ground layer and the objects layer are dereferenced without a check, so the map must
	 * contain them; water, grass, background and underground are optional. The renderer is reused
	 * with the new map rather than created again.
	 */
	public void loadLevel(){
		a.loadTmxMap();

		player.enableInput();
		if (mapRenderer == null)
			mapRenderer = new OrthogonalTiledMapRenderer(a.map);
		else 
			mapRenderer.setMap(a.map); 
				
		mapLayer = (TiledMapTileLayer)a.map.getLayers().get("Ground");
		waterLayer = (TiledMapTileLayer)a.map.getLayers().get("water");
		grassLayer = (TiledMapTileLayer)a.map.getLayers().get("grass");
		backgroundLayer = (TiledMapTileLayer)a.map.getLayers().get("background");
		undergroundLayer = (TiledMapTileLayer)a.map.getLayers().get("underground");

		objectLayer = a.map.getLayers().get("objects");
		
		mapLayer.setOpacity(1);
		if (waterLayer != null) waterLayer.setOpacity(1);
		if (grassLayer != null) grassLayer.setOpacity(1);
		if (backgroundLayer != null) backgroundLayer.setOpacity(0.3f);
		
		th.setMapLayer(mapLayer);

		updateBkColor();
		
		objects.clear();
		
		// Only rectangle objects count. A spawn centres a 40x46 player box on the rectangle's x
		// centre at its bottom edge, and a default_bed registers the tile under the rectangle's
		// centre as a respawn point.
		for(MapObject object: objectLayer.getObjects()){
			if (object instanceof RectangleMapObject){
				if (object.getName().equals("spawn")){
					Rectangle tempRec = ((RectangleMapObject)object).getRectangle();
					player.bounds.set(tempRec.x + tempRec.width / 2 - 20, tempRec.y, 40, 46);
				} else if (object.getName().equals("default_bed")){
					Rectangle tempRec = ((RectangleMapObject)object).getRectangle();
					respawnTiles.add(new Tile(this,
							th.getTileXFromPosX(tempRec.x + tempRec.width / 2),
							th.getTileYFromPosY(tempRec.y + tempRec.height / 2)));
				} else if (object.getName().equals("spring")){
					objects.add(new Spring(this, object));
				}
			}
		}
		
		waterXOffset = 0;
		
		player.reset();
		// The camera aims 50 px ahead of the player's centre in the facing direction and 40 px
		// above the player's bottom.
		camHandler.setValues(player.bounds.x + player.bounds.width / 2 + (lastMovedRight ? 50 : -50),
				player.bounds.y + 40, 1f);
		camHandler.setScreenLimits(0,
				mapLayer.getWidth() * mapLayer.getTileWidth(),
				0,
				mapLayer.getHeight() * mapLayer.getTileHeight());
	}
	
	/**
	 * The horizontal drift advances in whole pixels at about 40 px per second and wraps at 70.
	 * With delta 0.016 the accumulator gains 0.64 per frame, so it steps on the second frame and
	 * keeps 0.28. The vertical bob is sin times 3 minus 3, rounded, which spans -6 to 0 at 160
	 * degrees per second.
	 */
	void animateFluids(){
		if ((waterAccum += delta * 40) >= 1){
			waterAccum--;
			if ((++waterXOffset) >= 70){
				waterXOffset -= 70;
			}
		}
		waterYOffset = MathUtils.round(MathUtils.sinDeg(waterDeg += delta * 160) * 3 - 3);
		for(int i = 0; i < waterLayer.getHeight(); i++){
			for(int j = 0; j < waterLayer.getWidth(); j++){
				TiledMapTileLayer.Cell tempCell = waterLayer.getCell(j, i);
				if (tempCell != null){
					if(tempCell.getTile() != null){
						// Offsets belong to the TiledMapTile, which cells of the same tile share,
						// so every cell using that tile moves together.
						tempCell.getTile().setOffsetX(waterXOffset);
						tempCell.getTile().setOffsetY(waterYOffset);
					}
				}
			}
		}
	}
	
	void updateBkColor(){
		bkColor[0] = BK_GRASS_TOP[0];
		bkColor[1] = BK_GRASS_TOP[1];
		bkColor[2] = BK_GRASS_TOP[2];
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = m.xLand;
		y = m.yLand;
		this.justTouched = m.justTouched;
		this.isTouched = m.isTouched;

		if (loadingAssets){
			loadingProgress = a.manager.getProgress();
			a.update(delta);
		} else {
			if (justTouched){
				if (exitCirc.contains(x, y)){
					if (crafting.active){
						crafting.toggle(false);
						player.enableInput();
					}
					else if (inventory.active) {
						inventory.toggle(false);
						player.enableInput();
					} else leave();
				} else if (craftingToggle.contains(x, y) && !crafting.active && !inventory.active){
					crafting.toggle(true);
				} else if (inventoryToggle.contains(x, y)){
					if (inventory.active) {
						inventory.toggle(false);
						crafting.toggle(true);
					} else if (crafting.active){
						crafting.toggle(false);
						inventory.toggle(true);
					} else inventory.toggle(true);
				}
			}

			updateButtonAlpha();
			
			animateFluids();
			
			// The player is frozen while either panel is open, but the camera and world objects
			// keep updating.
			if (!inventory.active && !crafting.active){
				player.update(delta);
			}

			inventory.update(delta);
			crafting.update(x, y, justTouched, delta);

			camHandler.setTarget(player.bounds.x + player.bounds.width / 2 + (lastMovedRight ? 50 : -50),
					player.bounds.y + 40, 1f);
			camHandler.update();
			
			// Iterating backwards lets removeIndex drop inactive objects without skipping the next
			// one.
			for (int i = objects.size - 1; i >= 0; i--){
				DynamicObject temp = objects.get(i);
				temp.update(delta);
				if (!temp.active){
					objects.removeIndex(i);
				}
			}

			for (int i = texts.size - 1; i >= 0; i--){
				FloatingText temp = texts.get(i);
				temp.update(delta);
				if (temp.alpha <= 0){
					texts.removeIndex(i);
				}
			}
		}
	}

	public void playSound(Sound sound, float pitch){
		g.playSound(sound, pitch);
	}
	
	@Override
	public void draw() {
		Gdx.gl.glClearColor(bkColor[0] / 255, bkColor[1] / 255, bkColor[2] / 255, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// set the projection matrix of the batch to the combined matrix of the cam
		b.setProjectionMatrix(camHandler.getCam().combined); 
		b.setColor(1,1,1,1);
		// Zoom is raised only while setView computes the culling bounds. Combined is not
		// recomputed, so the projection stays at zoom 1 while 20% more of the map around the view
		// is drawn.
		camHandler.getCam().zoom = 1.2f;
		mapRenderer.setView(camHandler.getCam());
		camHandler.getCam().zoom = 1;
		mapRenderer.getBatch().begin();
		if (backgroundLayer != null) {
			// The background is drawn through the parallax camera, then the main view is restored
			// for the layers after it.
			mapRenderer.setView(camHandler.getParallaxCam());
			mapRenderer.renderTileLayer(backgroundLayer);
			camHandler.getCam().zoom = 1.2f;
			mapRenderer.setView(camHandler.getCam());
			camHandler.getCam().zoom = 1;
		}
		if (undergroundLayer != null) mapRenderer.renderTileLayer(undergroundLayer);
		mapRenderer.getBatch().end();

		b.begin();
		for (DynamicObject dObj : objects){
			if (dObj.drawOrder == -1){
				dObj.draw();
			}
		}
		b.end();
		// A player in water is drawn before the water layer, so the water tiles cover the sprite;
		// otherwise the player is drawn after the ground and grass.
		if (player.inWater){
			b.begin();
			player.draw(delta);
			b.end();
		}
		mapRenderer.getBatch().begin();
		//DRAW THE FIRST LAYER OF THE MAP
		if (waterLayer != null) mapRenderer.renderTileLayer(waterLayer);
		mapRenderer.renderTileLayer(mapLayer);
		if (grassLayer != null) mapRenderer.renderTileLayer(grassLayer);
		mapRenderer.getBatch().end();
		
		b.begin();
		for (DynamicObject dObj : objects){
			if (dObj.drawOrder == 0){
				dObj.draw();
			}
		}
		
		//DRAW REGIONS ON THE SCREEN
		//NOTE: TEXTURE QUADS ARE DRAWN AUTOMATICALLY FROM THE ORDER OF THE SPRITES BEING DRAWN IN THIS CLASS
		if (!player.inWater) player.draw(delta);
		
		for (FloatingText txt : texts){
			txt.draw();
		}
		b.end();

		// Switches the batch to fixed screen coordinates for the HUD; the next draw sets the
		// camera projection again before the world is drawn.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();

		drawControls();
		if (crafting.active){
			crafting.draw();
		} else inventory.draw();
		g.drawCoins(-2, -58);

		//DRAW BUTTONS

		g.m.drawTexture(g.a.button_exitR, exitCirc.x, exitCirc.y, 1, 0);

		// Shows the crafting icon while the inventory is open, matching the panel swap in update.
		g.m.drawTexture(inventory.active ? a.buttonCraftingR : a.buttonInventoryR, inventoryToggle.x, inventoryToggle.y);

		if (!crafting.active && !inventory.active)
			g.m.drawTexture(a.buttonCraftingR, craftingToggle.x, craftingToggle.y);

		inventory.drawInventoryOverlay();

		b.end();
	}
	
	/**
	 * Touch controls appear only while no panel is open. The down arrow is skipped entirely at
	 * zero alpha.
	 */
	private void drawControls(){
		if (!inventory.active && !crafting.active){

			//DRAW BUTTONS
			b.setColor(1,1,1,buttonAlpha[B_LEFT]);
			b.draw(a.arrowLeftR,
					leftCirc.x - a.w(a.arrowLeftR) / 2,
					leftCirc.y - a.h(a.arrowLeftR) / 2);
			b.setColor(1,1,1,buttonAlpha[B_RIGHT]);
			b.draw(a.arrowRightR,
					rightCirc.x - a.w(a.arrowRightR) / 2,
					rightCirc.y - a.h(a.arrowRightR) / 2);
			b.setColor(1,1,1,buttonAlpha[B_UP]);
			b.draw(a.arrowUpR,
					upCirc.x - a.w(a.arrowUpR) / 2,
					upCirc.y - a.h(a.arrowUpR) / 2);
			if (buttonAlpha[B_DOWN] > 0){
				b.setColor(1,1,1,buttonAlpha[B_DOWN]);
				b.draw(a.arrowDownR,
						downCirc.x - a.w(a.arrowDownR) / 2,
						downCirc.y - a.h(a.arrowDownR) / 2);
			}
			b.setColor(Color.WHITE);
			
			if (player.gathering){
				m.drawTexture(a.joystickR, gatherDirectionCirc.x, gatherDirectionCirc.y);
				// The knob sits 40% of the pad radius from the centre, along the gather angle:
				// with radius 60 that is 24 px.
				float moveDist = gatherDirectionCirc.radius * 0.4f;
				m.drawTexture(a.joystickButtonR, gatherDirectionCirc.x + MathUtils.cosDeg(player.gatherAngle) * moveDist, gatherDirectionCirc.y + MathUtils.sinDeg(player.gatherAngle) * moveDist);
			}
			m.drawTexture(player.gathering ? a.buttonHandR : a.buttonJackhammerR, toggleJackhammerCirc.x, toggleJackhammerCirc.y);
			m.drawTexture(a.buttonHomeR, homeCirc.x, homeCirc.y);
			
			if (placingItem != null){
				m.drawTexture(a.objectPlaceR, placeCirc.x, placeCirc.y);
				m.drawTexture(a.objectCancelR, cancelCirc.x, cancelCirc.y);
				
				if (possibleTiles != null)
					m.drawTexture(a.objectChangeR, changeCirc.x, changeCirc.y);
			} else if (player.gathering){
				m.drawTexture(a.buttonGatherR, gatherCirc.x, gatherCirc.y);
			} 
		}
	}
	
	@Override
	public void load() {
		communicator.showBanners(false);
		g.m.setOrientation(false);
		g.app = this;
		
		player.onLoad();
		
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		menuActive = true;
		a.load();
	}

	@Override
	public void dispose() {
		m.MUSIC_VOLUME = 0.4f;
		saveData();
		prefs.flush();
		a.dispose();
	}
	
	@Override
	public void leave() {
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}
	
	/**
	 * Each alpha moves 1.5 per second toward its target, and the up and down buttons move twice as
	 * fast. From 0 to 1 that takes about 0.67 s, or 0.33 s for up and down; overshoot is clamped
	 * to the target.
	 */
	public void updateButtonAlpha(){
		for (int i = 0; i < buttonAlpha.length; i++){
			if (buttonAlpha[i] < buttonTarAlpha[i]){
				buttonAlpha[i] += i != B_DOWN && i != B_UP ? delta * 1.5f : delta * 1.5f * 2;
				if (buttonAlpha[i] > buttonTarAlpha[i]){
					buttonAlpha[i] = buttonTarAlpha[i];
				}
			} else if (buttonAlpha[i] > buttonTarAlpha[i]){
				buttonAlpha[i] -= i != B_DOWN && i != B_UP ? delta * 1.5f : delta * 1.5f * 2;
				if (buttonAlpha[i] < buttonTarAlpha[i]){
					buttonAlpha[i] = buttonTarAlpha[i];
				}
			}
		}
	}

	void drawDebug(){
		// Blending is enabled so the half-transparent debug rectangles show the scene beneath
		// them.
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(player.bounds.x, player.bounds.y, player.bounds.width, player.bounds.height);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		for (DynamicObject dynamicObject: objects){
			dynamicObject.drawDebug();
		}
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Skipped until postConstruct has run loadData; before that the edit lists are empty and would
	 * overwrite the stored edits. Each list stores its size plus one indexed key per entry, and
	 * loading reads only up to the stored size.
	 */
	public void saveData(){
		if (!appLoaded)
			return;
		prefs.putFloat("terrariaPlayerX", player.bounds.x);
		prefs.putFloat("terrariaPlayerY", player.bounds.y);
		prefs.putInteger("terrariaRemovedSize", tilesRemoved.size);
		prefs.putInteger("terrariaBuiltSize", tilesBuilt.size);
		for (int i = 0; i < tilesRemoved.size; i++){
			Tile tile = tilesRemoved.get(i);
			prefs.putString("terrariaRemoved" + i, tile.tileX + "," + tile.tileY);
		}
		for (int i = 0; i < tilesBuilt.size; i++){
			Tile tile = tilesBuilt.get(i);
			prefs.putString("terrariaBuilt" + i, tile.tileX + "," + tile.tileY + "," + tile.type);
		}
		prefs.putInteger("terrariaGrassRemovedSize", grassRemoved.size);
		for (int i = 0; i < grassRemoved.size; i++){
			Tile tile = grassRemoved.get(i);
			prefs.putString("terrariaGrassRemoved" + i, tile.tileX + "," + tile.tileY);
		}
		inventory.saveData();
	}

	/**
	 * Replays grass removals, then tile removals, then builds, so a coordinate that was dug out
	 * and rebuilt ends up built. removeTile and placeTile append to the logs again, which rebuilds
	 * the in-memory lists from the save. The camera assumes the player faces right.
	 */
	public void loadData(){
		player.bounds.setPosition(prefs.getFloat("terrariaPlayerX", player.bounds.x), prefs.getFloat("terrariaPlayerY", player.bounds.y));
		camHandler.setValues(player.bounds.x + player.bounds.width / 2 + 50,
				player.bounds.y + 40, 1f);
		for (int i = 0, val = prefs.getInteger("terrariaGrassRemovedSize", 0); i < val; i++){
			String [] parts = prefs.getString("terrariaGrassRemoved" + i).split(",");
			int tileX = Integer.parseInt(parts[0]);
			int tileY = Integer.parseInt(parts[1]);
			// Grass is cleared and logged only if the cell still holds grass on the fresh map.
			if (grassLayer.getCell(tileX, tileY) != null)
				if (grassLayer.getCell(tileX, tileY).getTile() != null){
					grassLayer.getCell(tileX, tileY).setTile(null);
					addEntryToArray(new Tile(this, tileX, tileY), grassRemoved);
				}
		}
		
		for (int i = 0, val = prefs.getInteger("terrariaRemovedSize", 0); i < val; i++){
			String [] parts = prefs.getString("terrariaRemoved" + i).split(",");
			removeTile(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		}
		
		for (int i = 0, val = prefs.getInteger("terrariaBuiltSize", 0); i < val; i++){
			String [] parts = prefs.getString("terrariaBuilt" + i).split(",");
			placeTile(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		}
	}

	/**
	 * Converts a world position to tile indices and delegates.
	 */
	public void lootTile(float px, float py){
		lootTile(th.getTileXFromPosX(px), th.getTileYFromPosY(py));
	}
	
	/**
	 * Empty and indestructible tiles only print a message. Otherwise the inventory gets the tile's
	 * mat value if it has one, or else the tile id itself.
	 */
	public void lootTile(int tileX, int tileY){
		if (th.tileEmpty(tileX, tileY))
			System.out.println("Tile is empty");
		else if (th.tileContainsProperty(tileX, tileY, "indestructible")){
			System.out.println("Immutable tile");
		} else {
			if (th.tileContainsProperty(tileX, tileY, "mat")){
				inventory.add(Inventory.Category.MAT, th.getTileIntValue(tileX, tileY, "mat"));
			} else {
				int tileType = th.getTileId(tileX, tileY);
				inventory.add(Inventory.Category.TILE, tileType);
				//IF TILE HAS GRASS
				if (th.tileContainsProperty(tileX, tileY, "grass")){
					// Grass for a tile lives in the grass layer one cell above it.
					TiledMapTileLayer.Cell cell = grassLayer.getCell(tileX, tileY + 1);
					if (cell != null){
						if (cell.getTile() != null){
							cell.setTile(null);	
							addEntryToArray(new Tile(this, tileX, tileY + 1), grassRemoved);
						}
					}
				}

				// For a two-cell item, tileTypes[0] is the lower half of a vertical pair or the
				// left half of a horizontal pair, and the partner cell is removed as well. Taking
				// the right half also removes a bed respawn entry on the left cell.
				Crafting.Craftable multiTile = crafting.isItemMultiTile(tileType);

				if (multiTile != null){
					if (multiTile.vertical){
						if (tileType == multiTile.tileTypes[0]){
							removeTile(tileX, tileY + 1);
						} else {
							removeTile(tileX, tileY - 1);
						}
					} else {
						if (tileType == multiTile.tileTypes[0]){
							removeTile(tileX + 1, tileY);
						} else {
							if (th.tileContainsProperty(tileX - 1, tileY, "bed")){
								removeEntryFromArray(tileX - 1, tileY, respawnTiles);
							}
							removeTile(tileX - 1, tileY);
						}
					}
				}
			}

			// Property checks run before removeTile below, because clearing the cell removes the
			// tile whose properties they read.
			if (th.tileContainsProperty(tileX, tileY, "gatherSound")){
				g.playSound(a.gatherSounds[th.getTileIntValue(tileX, tileY, "gatherSound")]);
			} else g.playSound(a.addInventoryS);

			if (th.tileContainsProperty(tileX, tileY, "bed")){
				removeEntryFromArray(tileX, tileY, respawnTiles);
			}
			removeTile(tileX, tileY);
		}
	}
	
	/**
	 * Removes only the first entry with matching coordinates.
	 */
	private void removeEntryFromArray(int tileX, int tileY, Array<Tile> array){
		for (int i = 0; i < array.size; i++){
			Tile temp = array.get(i);
			if (temp.tileX == tileX && temp.tileY == tileY){
				array.removeIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Deduplicates by coordinates only; an existing entry at the same cell is kept unchanged, even
	 * if its type differs.
	 */
	public void addEntryToArray(Tile tile, Array<Tile> array){
		boolean contained = false;
		for (int i = 0; i < array.size; i++){
			Tile temp = array.get(i);
			if (temp.tileX == tile.tileX && temp.tileY == tile.tileY){
				contained = true;
				break;
			}
		}
		if (!contained)
			array.add(tile);
	}
	
	/**
	 * Looks tileId up across the map's tilesets and places it through TiledHelper. A bed becomes a
	 * respawn point; a grass-bearing tile puts tile 50 into the grass layer above and clears any
	 * stored grass removal there, so the next load does not delete it again.
	 */
	public void placeTile(int tileX, int tileY, int tileId){
		TiledMapTile tileToAdd = a.map.getTileSets().getTile(tileId);
		th.placeItem(tileX, tileY, tileToAdd);
		if (th.tileContainsProperty(tileToAdd, "bed")){
			respawnTiles.add(new Tile(this, tileX, tileY));
		} else if (th.tileContainsProperty(tileToAdd, "grass")){
			TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
			cell.setTile(a.map.getTileSets().getTile(50));
			grassLayer.setCell(tileX, tileY + 1, cell);
			removeEntryFromArray(tileX, tileY + 1, grassRemoved);
		}
		// Logged with its id so loadData can place the same tile again.
		addEntryToArray(new Tile(this, tileX, tileY, tileId), tilesBuilt);
		g.playSound(g.a.menuButtonS);
	}
}
