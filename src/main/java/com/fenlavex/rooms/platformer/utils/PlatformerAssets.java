/*
 * Loads and hands out the platformer's art, fonts, Spine skeletons, sounds and music through one
 * libGDX AssetManager, and reads Tiled levels on demand. The owner calls load once to queue files,
 * then calls update repeatedly with the frame delta. Once the manager reports everything loaded,
 * update fades alpha down. When alpha passes zero, update calls createTextures to pull each asset
 * into public fields, then notifies the Platformer and clears its loading flag. The asset fields
 * are filled only from that point on. Levels come from TMX files through loadLevel, and dispose
 * unloads everything the manager holds.
 */
package com.fenlavex.rooms.platformer.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class PlatformerAssets
{
	public AssetManager manager;
	public BitmapFont font;
	public BitmapFont fontSimple;
	public TextureRegion springR, springBoardR, ballR;
	public TextureRegion arrowUpR, arrowDownR, arrowLeftR, arrowRightR, arrowR, bubbleR, fireballR, iceSkyR;
	public Sound jumpS, springS, coinS, coinBoxS, blockS, elephantHitS, snailHitS, keyS, breakWeakS;
	public Sound splashS, hitS, treasureS, fireballS, lockS, fallS, starS, victoryS, purchaseS;
	public Sound power_hitS, power_takeS, cannonS;
	public Sound barnacle_deathS, ghost_deathS, snail_deathS, deathS, worm_deathS, elephant_deathS;
	/**
	 * alpha starts at 1 and is faded toward 0 by update once loading is done; alphaCD is a
	 * countdown that must reach zero before that fade begins.
	 */
	float alpha, alphaCD;
	
	public TextureRegion randomBoxDepletedR;
	public TextureRegion[] shopIconR, snotR, coinBoxR, randomBoxR;
	public TextureRegion[] keyR;
	/**
	 * Assigned in createTextures before any loadArray call, because loadArray reads its regions
	 * from this atlas.
	 */
	TextureAtlas items;
	public TextureRegion starCollectedR, starWorldR;
	public TextureRegion levelBoxR;
	public TextureRegion[] worldLockedR;
	public TextureRegion levelLockedR;
	public TextureRegion fishRedR[], fishTealR[], fishR[];
	public TextureRegion worldSelectionR;
	//Spine
	public SkeletonData elephantData;
	public SkeletonData wormData, barnacleData, ghostData, snailData, tentaData;
	public SkeletonData treasureData, victoryData;
	public TextureRegion starR;
	public TextureRegion heartR;
	public TextureRegion overlayHorizontalR, overlayVerticalR;
	Platformer platformer;
	public TiledMap map;
	public TextureRegion skyR;
	public TextureRegion cloudR;
	public TextureRegion buttonShootR;
	
	//Music
	Music[] music;
	public TextureRegion powerSpeedR;
	public TextureRegion powerCannonR;
	public TextureRegion powerShieldR;
	
	/**
	 * The array lengths set here fix how many numbered regions loadArray fetches and how many
	 * tracks load queues. For example, a music length of 8 means music0.mp3 through music7.mp3.
	 * Nothing is loaded yet; only the AssetManager is created.
	 */
	public PlatformerAssets(Platformer platformer)
	{
		this.keyR = new TextureRegion[4];
		this.worldLockedR = new TextureRegion[3];
		this.shopIconR = new TextureRegion[5];
		this.snotR = new TextureRegion[4];
		this.fishR = new TextureRegion[2];
		this.fishRedR = new TextureRegion[2];
		this.fishTealR = new TextureRegion[2];
		this.coinBoxR = new TextureRegion[11];
		this.randomBoxR = new TextureRegion[9];
		alpha = 1;
		alphaCD = 0;
		music = new Music[8];
		this.platformer = platformer;
		manager = new AssetManager();
	}

	/**
	 * This only queues files with the manager, and none can be fetched until update sees the
	 * manager finish. Each queued Spine atlas pairs with a skeleton.json that getSpineData later
	 * reads directly from internal files.
	 */
	public void load()
	{
		manager.load("platformer/items.atlas", TextureAtlas.class);
		manager.load("platformer/font.png", Texture.class);
		manager.load("platformer/fontSimple.png", Texture.class);
		//Spine
		manager.load("platformer/worm/skeleton.atlas", TextureAtlas.class);
		manager.load("platformer/barnacle/skeleton.atlas", TextureAtlas.class);
		manager.load("platformer/elephant/skeleton.atlas", TextureAtlas.class);
		manager.load("platformer/ghost/skeleton.atlas", TextureAtlas.class);
		manager.load("platformer/snail/skeleton.atlas", TextureAtlas.class);
		manager.load("platformer/tenta/skeleton.atlas", TextureAtlas.class);
		manager.load("platformer/treasure/skeleton.atlas", TextureAtlas.class);
		manager.load("platformer/victory/skeleton.atlas", TextureAtlas.class);
		//Sounds
		manager.load("platformer/sounds/spring.mp3", Sound.class);
		manager.load("platformer/sounds/jump.mp3", Sound.class);
		manager.load("platformer/sounds/coin.mp3", Sound.class);
		manager.load("platformer/sounds/coinBox.mp3", Sound.class);
		manager.load("platformer/sounds/block.mp3", Sound.class);
		manager.load("platformer/sounds/elephantHit.mp3", Sound.class);
		manager.load("platformer/sounds/snailHit.mp3", Sound.class);
		manager.load("platformer/sounds/key.mp3", Sound.class);
		manager.load("platformer/sounds/breakWeak.mp3", Sound.class);
		manager.load("platformer/sounds/splash.mp3", Sound.class);
		manager.load("platformer/sounds/hit.mp3", Sound.class);
		manager.load("platformer/sounds/treasure.mp3", Sound.class);
		manager.load("platformer/sounds/fireball.mp3", Sound.class);
		manager.load("platformer/sounds/lock.mp3", Sound.class);
		manager.load("platformer/sounds/fall.mp3", Sound.class);
		manager.load("platformer/sounds/star.mp3", Sound.class);
		manager.load("platformer/sounds/victory.mp3", Sound.class);
		manager.load("platformer/sounds/purchase.mp3", Sound.class);
		manager.load("platformer/sounds/power_hit.mp3", Sound.class);
		manager.load("platformer/sounds/power_take.mp3", Sound.class);
		manager.load("platformer/sounds/cannon.mp3", Sound.class);
		manager.load("platformer/sounds/death0.mp3", Sound.class);
		manager.load("platformer/sounds/barnacle_death.mp3", Sound.class);
		manager.load("platformer/sounds/ghost_death.mp3", Sound.class);
		manager.load("platformer/sounds/snail_death.mp3", Sound.class);
		manager.load("platformer/sounds/worm_death.mp3", Sound.class);
		manager.load("platformer/sounds/tentacle_death.mp3", Sound.class);
		manager.load("platformer/sounds/death0.mp3", Sound.class);
		for(int i = 0; i < music.length; i++)
			manager.load("platformer/music/music" + i + ".mp3", Music.class);
	}

	/**
	 * AssetManager.update returns true only once every queued asset is loaded. From then on
	 * alphaCD counts down by delta, and once it is at or below zero alpha drops by 1.2 per second.
	 * Starting from 1 at 60 frames per second, that is 0.02 per frame, so about 50 frames pass
	 * before alpha goes negative, is clamped to 0 and the assets are built.
	 */
	public void update(float delta)
	{
		manager.update();
		if (manager.update())
		{
			if ((alphaCD -= delta) <= 0)
			if ((alpha -= delta * 1.2f) < 0)
			{
				alpha = 0;
				// createTextures calls manager.get on every queued file, which works only after
				// loading is complete. It runs before postConstruct, so the fields are already
				// filled when that call happens.
				createTextures();
				platformer.postConstruct();
				platformer.loadingAssets = false;
			}
		}
	}
	
	/**
	 * Tries the requested level and then each following index until one loads, wrapping from 31
	 * back to 0. It returns the index actually loaded into map. For example, loadLevel(31) with no
	 * level31.tmx tries 32, which wraps to 0, and returns 0 if level0.tmx loads.
	 */
	public int loadLevel(int level)
	{
		while (!getLevel(level))
		{
			level++;
			if (level >= 32)
				level = 0;
		}
		return level;
	}
	/**
	 * Reads the TMX file synchronously, outside the AssetManager, and replaces map on success.
	 * Only a SerializationException counts as failure and yields false; any other exception
	 * reaches the caller.
	 */
	boolean getLevel(int level)
	{
		try
		{
			map = new TmxMapLoader().load("platformer/levels/level" + level + ".tmx");
			return true;
		} catch (SerializationException e)
		{
			return false;
		}
	}

	/**
	 * Moves every queued asset out of the manager and into the public fields. manager.get fails
	 * for assets that are not loaded, so this runs from update only after loading completes.
	 */
	void createTextures()
	{
		items = manager.get("platformer/items.atlas", TextureAtlas.class);
		springR = items.findRegion("spring");
		springBoardR = items.findRegion("springBoard");
		fireballR = items.findRegion("fireball");
		skyR = items.findRegion("sky");
		iceSkyR = items.findRegion("iceSky");
		starR = items.findRegion("star");
		heartR = items.findRegion("heart");
		worldSelectionR = items.findRegion("worldSelection");
		levelLockedR = items.findRegion("levelLocked");
		arrowR = items.findRegion("arrow");
		overlayHorizontalR = items.findRegion("overlayHorizontal");
		overlayVerticalR = items.findRegion("overlayVertical");
		// findRegion returns the atlas's own region object, so these flips change it for every
		// holder: the horizontal overlay is mirrored top to bottom and the vertical overlay left
		// to right.
		this.overlayHorizontalR.flip(false, true);
		overlayVerticalR.flip(true, false);
		arrowLeftR = items.findRegion("arrowLeft");
		arrowRightR = items.findRegion("arrowRight");
		arrowUpR = items.findRegion("arrowUp");
		arrowDownR = items.findRegion("arrowDown");
		starCollectedR = items.findRegion("starCollected");
		starWorldR = items.findRegion("starWorld");
		powerSpeedR = items.findRegion("powerSpeed");
		powerCannonR = items.findRegion("powerCannon");
		powerShieldR = items.findRegion("powerShield");
		buttonShootR = items.findRegion("buttonShoot");
		ballR = items.findRegion("ball");
		bubbleR = items.findRegion("bubble");
		randomBoxDepletedR = items.findRegion("randomBoxDepleted");
		cloudR = items.findRegion("cloud");
		levelBoxR = items.findRegion("levelBox0");
		Texture texture = manager.get("platformer/font.png", Texture.class);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// The .fnt glyph coordinates are read relative to this region, the 512 by 512 pixels from
		// the page origin; flip false keeps y pointing up.
		TextureRegion region = new TextureRegion(texture, 0, 0, 512, 512);
		this.font = new BitmapFont(Gdx.files.internal("platformer/font.fnt"), region, false);
		texture = manager.get("platformer/fontSimple.png", Texture.class);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		region = new TextureRegion(texture, 0, 0, 512, 256);
		this.fontSimple = new BitmapFont(Gdx.files.internal("platformer/fontSimple.fnt"), region, false);
		// Each array is filled by index from regions named prefix plus index, so coinBoxR takes
		// coinBox0 to coinBox10 and randomBoxR takes power_up0 to power_up8.
		loadArray(coinBoxR, "coinBox");
		loadArray(fishR, "fish");
		loadArray(fishRedR, "fishRed");
		loadArray(fishTealR, "fishTeal");
		loadArray(keyR, "key");
		loadArray(shopIconR, "shopIcon");
		loadArray(snotR, "snot");
		loadArray(randomBoxR, "power_up");
		loadArray(worldLockedR, "worldLocked");
		//Spine
		elephantData = getSpineData("platformer/elephant", 1);
		wormData = getSpineData("platformer/worm", 1);
		barnacleData = getSpineData("platformer/barnacle", 1);
		ghostData = getSpineData("platformer/ghost", 1);
		snailData = getSpineData("platformer/snail", 1);
		// The tenta skeleton alone is scaled to 0.85 of its authored size; all the others load at
		// scale 1.
		tentaData = getSpineData("platformer/tenta", .85f);
		treasureData = getSpineData("platformer/treasure", 1);
		victoryData = getSpineData("platformer/victory", 1);
		//Sounds
		springS = manager.get("platformer/sounds/spring.mp3", Sound.class);
		jumpS = manager.get("platformer/sounds/jump.mp3", Sound.class);
		coinS = manager.get("platformer/sounds/coin.mp3", Sound.class);
		coinBoxS = manager.get("platformer/sounds/coinBox.mp3", Sound.class);
		blockS = manager.get("platformer/sounds/block.mp3", Sound.class);
		elephantHitS = manager.get("platformer/sounds/elephantHit.mp3", Sound.class);
		snailHitS = manager.get("platformer/sounds/snailHit.mp3", Sound.class);
		keyS = manager.get("platformer/sounds/key.mp3", Sound.class);
		breakWeakS = manager.get("platformer/sounds/breakWeak.mp3", Sound.class);
		splashS = manager.get("platformer/sounds/splash.mp3", Sound.class);
		hitS = manager.get("platformer/sounds/hit.mp3", Sound.class);
		treasureS = manager.get("platformer/sounds/treasure.mp3", Sound.class);
		fireballS = manager.get("platformer/sounds/fireball.mp3", Sound.class);
		lockS = manager.get("platformer/sounds/lock.mp3", Sound.class);
		fallS = manager.get("platformer/sounds/fall.mp3", Sound.class);
		starS = manager.get("platformer/sounds/star.mp3", Sound.class);
		victoryS = manager.get("platformer/sounds/victory.mp3", Sound.class);
		purchaseS = manager.get("platformer/sounds/purchase.mp3", Sound.class);
		power_hitS = manager.get("platformer/sounds/power_hit.mp3", Sound.class);
		power_takeS = manager.get("platformer/sounds/power_take.mp3", Sound.class);
		cannonS = manager.get("platformer/sounds/cannon.mp3", Sound.class);
		barnacle_deathS = manager.get("platformer/sounds/barnacle_death.mp3", Sound.class);
		ghost_deathS = manager.get("platformer/sounds/ghost_death.mp3", Sound.class);
		snail_deathS = manager.get("platformer/sounds/snail_death.mp3", Sound.class);
		deathS = manager.get("platformer/sounds/tentacle_death.mp3", Sound.class);
		worm_deathS = manager.get("platformer/sounds/worm_death.mp3", Sound.class);
		elephant_deathS = manager.get("platformer/sounds/death0.mp3", Sound.class);
		// Track order matters because loadMusic indexes this array directly.
		for(int i = 0; i < music.length; i++)
			music[i] = manager.get("platformer/music/music" + i + ".mp3", Music.class);
	}

	/**
	 * Builds SkeletonData from the atlas already loaded at path/skeleton.atlas and the JSON read
	 * from path/skeleton.json. The scale multiplies the skeleton's positions and sizes, and it is
	 * set before reading so that it takes effect.
	 */
	SkeletonData getSpineData(String path, float scale)
	{
		TextureAtlas atlas = manager.get(path + "/skeleton.atlas", TextureAtlas.class);
		SkeletonJson json = new SkeletonJson(atlas);
		json.setScale(scale);
		return json.readSkeletonData(Gdx.files.internal(path + "/skeleton.json"));
	}

	/**
	 * musicIndex must be 0 to 7 to fit the music array, and createTextures must already have run,
	 * or the entry is still null.
	 */
	public void loadMusic(int musicIndex)
	{
		platformer.g.a.setMusic(music[musicIndex], false);
		platformer.m.MUSIC_VOLUME = .4f;
	}
	
	/**
	 * findRegion returns null for a name the atlas lacks, so a missing frame leaves a null slot
	 * instead of failing here.
	 */
	void loadArray(TextureRegion[] arrayR, String name)
	{
		for(int i = 0; i < arrayR.length; i++)
			arrayR[i] = items.findRegion(name + i);
	}

	/**
	 * Returns the region's pixel width as a float; for example, a 32 by 16 region gives 32f here
	 * and 16f from h.
	 */
	public float w(TextureRegion r)
	{
		return r.getRegionWidth();
	}

	public float h(TextureRegion r)
	{
		return r.getRegionHeight();
	}

	/**
	 * clear unloads and disposes every asset the manager loaded, so fields filled by
	 * createTextures, including the textures behind both fonts, must not be used afterwards.
	 */
	public void dispose()
	{
		manager.clear();
	}
}
