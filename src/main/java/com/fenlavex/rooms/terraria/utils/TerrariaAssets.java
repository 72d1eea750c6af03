/*
 * Queues the room's atlas, music track and sound effects on a libGDX AssetManager, then fades an
 * alpha value to zero once the manager reports everything loaded, and only then resolves regions
 * and sounds into public fields. Callers must call load() and then update() every frame; the
 * region and sound fields stay null until both loading and the fade finish. The tile map is loaded
 * separately and synchronously by loadTmxMap(), which picks a small or full map from saved
 * preferences.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class TerrariaAssets {
	/**
	 * Owning room; its prefs, communicator, shared asset object a and loading flag are read or set
	 * here.
	 */
	Terraria game;

	public TerrariaAssets(Terraria terraria){
		game = terraria;
		manager = new AssetManager();
	}

	public TextureRegion joystickR, jackhammerR;

	public Sound jumpS, craftS, jackhammerS, pickaxe_coalS, pickaxe_dirtS, pickaxe_goldS, pickaxe_iceS, pickaxe_metalS, waterS, woodS, addInventoryS;

	public TextureRegion whiteR, blackR, joystickButtonR, arrowLeftR, arrowRightR, arrowUpR, arrowDownR, inventorySlotR, tileMarkerR, inventoryToggleR;
	public TextureRegion buttonInventoryR, buttonJackhammerR, buttonHandR, buttonHomeR, objectPlaceR, objectCancelR, craftingSlotR, craftingBarR, buttonCraftingR, springBoardR;
	public TextureRegion springR, trashR, buttonShootR, inventorySlotSelectedR;
	public TextureRegion[] matR = new TextureRegion[12];
	public TextureRegion buttonGatherR, objectChangeR;
	public TiledMap map;
	public Sound[] plant_pickS = new Sound[2];
	/**
	 * Filled in a fixed order: 0 coal, 1 dirt, 2 gold, 3 ice, 4 metal, 5 and 6 plant picks, 7
	 * wood.
	 */
	public Sound[] gatherSounds = new Sound[8];
	TextureAtlas items;
	/**
	 * alpha starts opaque and is faded to 0 by update(); alphaCD is a delay counted down before
	 * the fade, zero here so the fade starts at once.
	 */
	float alpha = 1f;
	float alphaCD = 0f;

	public AssetManager manager;
	/**
	 * Appended to the music file name, so the track queued is "music/music27.mp3".
	 */
	public static final int MUSIC = 27;

	public void load() {
		// Load all of the items in the atlas
		manager.load("terraria/items.atlas", TextureAtlas.class);

		// Load music
		manager.load("music/music" + MUSIC  + ".mp3", Music.class);
		manager.load("terraria/sounds/jump.mp3", Sound.class);
		manager.load("terraria/sounds/craft.mp3", Sound.class);
		manager.load("terraria/sounds/jackhammer.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_coal.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_dirt.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_gold.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_ice.mp3", Sound.class);
		manager.load("terraria/sounds/pickaxe_metal.mp3", Sound.class);
		manager.load("terraria/sounds/water.mp3", Sound.class);
		manager.load("terraria/sounds/wood.mp3", Sound.class);
		manager.load("terraria/sounds/addInventory.mp3", Sound.class);
		// Queues plant_pick0.mp3 and plant_pick1.mp3, one per slot of plant_pickS.
		for (int i = 0; i < 2; i++) manager.load("terraria/sounds/plant_pick" + i + ".mp3", Sound.class);
	}

	/**
	 * manager.update() loads a step per call and returns true once every queued asset is ready.
	 */
	public void update(float delta){
		manager.update();
		if (manager.update()) {
			// Fade out once loading is done, then build the regions and start the room
			if ((alphaCD-=delta) <= 0 && ((alpha-=delta*1.2f) < 0)) {
				alpha = 0f;
				// Fields are built before postConstruct() so the room can use them there.
				createTextures();
				game.postConstruct();
				game.loadingAssets = false;
			}
		}
	}

	public void loadTmxMap() {
		try {
			// The tiny map is chosen when the flag was ever stored or no player X is saved;
			// setting the flag keeps later runs on the tiny map, though it is flushed here only on
			// the out-of-memory path.
			if (game.prefs.contains("terrariaShouldLoadTinyMap") || !game.prefs.contains("terrariaPlayerX")) {
				map = new TmxMapLoader().load("terraria/map/map_tiny.tmx");
				game.prefs.putBoolean("terrariaShouldLoadTinyMap", true);
			} else map = new TmxMapLoader().load("terraria/map/map.tmx");
		} catch (SerializationException e) {
			// A map file that fails to parse makes the room leave instead of running without a
			// map.
			game.leave();
		} catch (OutOfMemoryError e) {
			// The flag is flushed before exiting so the next launch takes the tiny-map branch.
			game.prefs.putBoolean("terrariaShouldLoadTinyMap", true);
			game.prefs.flush();
			game.communicator.showToast("Please restart the app!", true);
			Gdx.app.exit();
		}
	}

	/**
	 * AssetManager.get throws for an asset that is not loaded, and findRegion returns null for a
	 * name missing from the atlas.
	 */
	void createTextures(){
		items = manager.get("terraria/items.atlas", TextureAtlas.class);
		joystickR = items.findRegion("joystick");
		joystickButtonR = items.findRegion("joystickButton");
		arrowLeftR = items.findRegion("arrowLeft");
		arrowRightR = items.findRegion("arrowRight");
		arrowUpR = items.findRegion("arrowUp");
		arrowDownR = items.findRegion("arrowDown");
		inventorySlotR = items.findRegion("inventorySlot");
		inventoryToggleR = items.findRegion("inventoryToggle");
		tileMarkerR = items.findRegion("tileMarker");

		buttonGatherR = items.findRegion("buttonGather");
		buttonInventoryR = items.findRegion("buttonInventory");
		jackhammerR = items.findRegion("jackhammer");
		objectChangeR = items.findRegion("objectChange");

		buttonJackhammerR = items.findRegion("buttonJackhammer");
		buttonHandR = items.findRegion("buttonHand");
		buttonHomeR = items.findRegion("buttonHome");

		objectPlaceR = items.findRegion("objectPlace");
		objectCancelR = items.findRegion("objectCancel");

		craftingSlotR = items.findRegion("craftingSlot");
		craftingBarR = items.findRegion("craftingBar");
		buttonCraftingR = items.findRegion("buttonCrafting");
		springBoardR = items.findRegion("springBoard");
		springR = items.findRegion("spring");
		trashR = items.findRegion("trash");

		buttonShootR = items.findRegion("buttonShoot");

		inventorySlotSelectedR = items.findRegion("inventorySlotSelected");



		loadArray(matR, "mat");

		// Black and white come from the game's shared asset object, not this atlas.
		blackR = game.a.blackR;
		whiteR = game.a.whiteR;

		jumpS = manager.get("terraria/sounds/jump.mp3", Sound.class);
		craftS = manager.get("terraria/sounds/craft.mp3", Sound.class);
		jackhammerS = manager.get("terraria/sounds/jackhammer.mp3", Sound.class);
		pickaxe_coalS = manager.get("terraria/sounds/pickaxe_coal.mp3", Sound.class);
		pickaxe_dirtS = manager.get("terraria/sounds/pickaxe_dirt.mp3", Sound.class);
		pickaxe_goldS = manager.get("terraria/sounds/pickaxe_gold.mp3", Sound.class);
		pickaxe_iceS = manager.get("terraria/sounds/pickaxe_ice.mp3", Sound.class);
		pickaxe_metalS = manager.get("terraria/sounds/pickaxe_metal.mp3", Sound.class);
		waterS = manager.get("terraria/sounds/water.mp3", Sound.class);
		woodS = manager.get("terraria/sounds/wood.mp3", Sound.class);
		addInventoryS = manager.get("terraria/sounds/addInventory.mp3", Sound.class);
		for (int i = 0; i < 2; i++) plant_pickS[i] = manager.get("terraria/sounds/plant_pick" + i + ".mp3", Sound.class);

		gatherSounds[0] = pickaxe_coalS;
		gatherSounds[1] = pickaxe_dirtS;
		gatherSounds[2] = pickaxe_goldS;
		gatherSounds[3] = pickaxe_iceS;
		gatherSounds[4] = pickaxe_metalS;
		gatherSounds[5] = plant_pickS[0];
		gatherSounds[6] = plant_pickS[1];
		gatherSounds[7] = woodS;
	}

	/**
	 * The folder's skeleton.atlas must already be loaded in the manager; scale multiplies every
	 * skeleton dimension read from skeleton.json.
	 */
	SkeletonData getSpineData(String atlas, float scale){
		TextureAtlas atlas2 = manager.get(atlas+"/skeleton.atlas", TextureAtlas.class);
		SkeletonJson json = new SkeletonJson(atlas2);
		json.setScale(scale);
		return json.readSkeletonData(Gdx.files.internal(atlas+"/skeleton.json"));
	}

	/**
	 * Uses name plus index, so a 12-slot array with "mat" receives mat0 to mat11; items must
	 * already be set.
	 */
	void loadArray(TextureRegion[] array, String name){
		for (int i = 0; i < array.length; i++) array[i] = items.findRegion(name+i);
	}

	public float w(TextureRegion region){return region.getRegionWidth();}
	public float h(TextureRegion region){return region.getRegionHeight();}

	/**
	 * The map is disposed by hand because the manager does not hold it; clear() unloads and
	 * disposes every managed asset.
	 */
	public void dispose() {
		if (map != null) map.dispose();
		manager.clear();
	}


}
