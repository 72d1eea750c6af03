/*
 * Runs a restaurant room screen in landscape. Its sounds, atlases and three Spine skeletons load
 * in steps through an AssetManager. After that, each frame maps touch input to an 800x480 space,
 * then updates the shop, customers, timers, player and dirt spots, and draws the scene back to
 * front. The interior array picks which texture variant is used for the floor, wall, door,
 * counter, stoves and blender. The dirty flags and their alphas track five dirt spots that the
 * player wipes off by dragging a duster. While the shop tween is above zero, physics, customers,
 * timers, player, customer spawning and dirt are paused.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Restaurant extends AppHandler{
	protected static final int MENU_ROTATION = 0;
	protected static final int SETTINGS_ROTATION = 1;
	protected static final int SHOP_DROP = 2;
	protected static final int PLAYER = 3;
	AssetManager manager = new AssetManager();
	/**
	 * Each ordinal indexes interior[], so the seven values match interior's length of 7.
	 */
	public enum Category {FLOOR, BLENDER, STOVEL, STOVER, WALL, COUNTER, DOOR}
	
	/**
	 * spawnCustomerT counts down seconds until the next customer and starts at 1. delta is cached
	 * each frame so the helpers that take no argument can use it.
	 */
	private float spawnCustomerT = 1, delta;
	int customersActive;
	/**
	 * dirtCD is the number of seconds until a clean spot turns dirty. dusterDeg drives the
	 * duster's wobble angle while it is being dragged.
	 */
	float dirtCD = 60f, dusterDeg;
	float blenderShake;
	/**
	 * alpha eases toward targetAlpha at ALPHA_SPEED units per second in updateAlpha. updateAlpha
	 * loops over alpha's length, so all three arrays must stay the same length.
	 */
	float[] ALPHA_SPEED = {1, 1.5f, 1, 1, 1, 1};
	/**
	 * Opacity of each dirt spot, from 0 to 1, indexed the same way as dirty, dirtyR and
	 * dirtCircle.
	 */
	float[] dirtAlpha = new float[5];
	float[] alpha = {0, 0, 0, 1, 0, 1};
	float[] targetAlpha = {0, 0, 0, 1, 0, 1};
	Random gen = new Random();
	
	Timer[] timer = new Timer[4];
	boolean[] dirty = new boolean[5];
	TextureRegion[] ingredientR = new TextureRegion[11];
	TextureRegion[] doorR = new TextureRegion[4];
	TextureRegion[] stoveR = new TextureRegion[4];
	TextureRegion[] blenderR = new TextureRegion[4];
	TextureRegion[] counterR = new TextureRegion[4];
	TextureRegion[] dishR = new TextureRegion[Player.DISHES.length];
	TextureRegion[] upgradeIconR = new TextureRegion[7];
	TextureRegion[] ingredientPreparedR = new TextureRegion[11];
	TextureRegion[] dirtyR = new TextureRegion[5];
	TextureRegion[] foodCrumbR = new TextureRegion[3];
	TextureRegion[] smileyR = new TextureRegion[3];
	private boolean dusting;
	TextureRegion preparationCounterR, shelfR, ingredientPlateR, potLidR, potR, fryingPanR, moyPlateR,
		customerPlateEatenR, hourglassR, customerBubbleR, customerPlateR, ballR, soupEmptyR, dusterR, 
		cuttingR, timerOutlineR, dirtySpiderR, hourglassExperimentR, wallR, floorR;
	SkeletonData cuttingBoardData, potData, fryingData;
	Skeleton cuttingSkel, potSkel, fryingSkel;
	AnimationState cuttingState, potState, fryingState;
	Sound blenderS, lvl_upS, buy_itemS, food_readyS, eat_soundS, scribbleS,
		door_openS, door_closeS, poke_soundS, fryS, boilS, cut_foodS, buttonS,
		cashS;
	
	Texture floorT, wallT;
	/**
	 * Both the area where a touch picks up the duster and the duster's resting position.
	 */
	Circle dusterCircle = new Circle(182, 392, 60);
	/**
	 * Scrub hit areas, one per dirt spot, with the same index as dirtAlpha.
	 */
	Circle[] dirtCircle = new Circle[5];
	Circle exitCirc = new Circle(770, 449, 45);
	Circle shopCirc = new Circle(35, 350, 40);
	/**
	 * Variant number for each Category ordinal, read from prefs. It indexes the region arrays and
	 * is used in the floor and wall texture file names.
	 */
	int[] interior = new int[7];
	Customer[] customer = new Customer[3];
	/**
	 * Gravity points down at 10 units per second squared, and bodies are allowed to sleep.
	 */
	World world = new World(new Vector2(0, -10), true);
	Box2DDebugRenderer debugRenderer = new Box2DDebugRenderer();
	CoinManager coinManager;
	Storage storage;
	DragableObject duster;
	ShapeRenderer shapeRenderer;
	Player player;
	public Shop shop;
	SkeletonRenderer renderer;
	/**
	 * Customers and dirt circles get their fixed slot indexes here. loadData fills dirty and
	 * interior before the timers are built.
	 */
	public Restaurant(Game game){
		super(game);
		landscape=true;
		coinManager = new CoinManager(game);
		storage = new Storage(game, "restaurant");
		duster = new DragableObject(game, dusterCircle.x, dusterCircle.y);
		shapeRenderer = new ShapeRenderer();
		player = new Player(this);
		shop = new Shop(game, this);
		renderer = new SkeletonRenderer();
		customer[0] = new Customer(this, 0);
		customer[1] = new Customer(this, 1);
		customer[2] = new Customer(this, 2);
		dirtCircle[0] = new Circle(147, 189, 20);
		dirtCircle[1] = new Circle(722, 262, 20);
		dirtCircle[2] = new Circle(323, 288, 30);
		dirtCircle[3] = new Circle(775, 454, 50);
		dirtCircle[4] = new Circle(478, 399, 30);
		loadData();
		for (int i=0; i<4; i++)timer[i]=new Timer(this, i);
	}
	
	/**
	 * Returns true as soon as the shop tween leaves 0, so the shop counts as open while it opens,
	 * stays open and closes.
	 */
	public boolean shopOpen(){
		return shop.tween.getValue()>0;
	}
	/**
	 * libGDX Preferences return false and 0 for missing keys, so a first run starts with no dirt
	 * and variant 0 of every interior item.
	 */
	private void loadData(){
		for (int i=0; i<5; i++)dirty[i] = prefs.getBoolean("restaurant/dirty"+i);
		for (int i=0; i<7; i++)interior[i] = prefs.getInteger("restaurant/interior"+i);
	}
	
	/**
	 * Disposes the previous floor texture first. A value of -1 only frees it, which is how dispose
	 * uses this. The region takes the top-left 804x240 pixels of the image.
	 */
	public void loadFloor(int floor){
		if (floorT != null){
			floorT.dispose();
			if (floor == -1)return;
		}
		floorT = new Texture(Gdx.files.internal("rooms/restaurant/floors/floor"+floor+".png"));
		floorT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		floorR = new TextureRegion(floorT, 804, 240);
	}
	/**
	 * Works the same way as loadFloor, with a 802x312 region taken from the wall image.
	 */
	public void loadWall(int wall){
		if (wallT != null){
			wallT.dispose();
			if (wall == -1)return;
		}
		wallT = new Texture(Gdx.files.internal("rooms/restaurant/walls/wall"+wall+".png"));
		wallT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		wallR = new TextureRegion(wallT, 802, 312);
	}
	
	/**
	 * Needs the skeleton data read in updateAssets. Each skeleton is placed at a fixed spot and
	 * loops "Idle" on track 0.
	 */
	void initiateSpineData(){
		cuttingSkel = new Skeleton(cuttingBoardData);
		cuttingSkel.setX(750);
		cuttingSkel.setY(200);
		cuttingState = new AnimationState(new AnimationStateData(cuttingBoardData));
		cuttingState.setAnimation(0, "Idle", true);
		
		fryingSkel = new Skeleton(fryingData);
		fryingSkel.setX(543);
		fryingSkel.setY(320);
		fryingState = new AnimationState(new AnimationStateData(fryingData));
		fryingState.setAnimation(0, "Idle", true);
		
		potSkel = new Skeleton(potData);
		potSkel.setX(636);
		potSkel.setY(327);
		potState = new AnimationState(new AnimationStateData(potData));
		potState.setAnimation(0, "Idle", true);
	}
	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void dispose() {
		blenderS.stop();
		fryS.stop();
		boilS.stop();
		manager.clear();
		loadWall(-1);
		loadFloor(-1);
	}

	@Override
	public void load() {
		g.m.setOrientation(false);
		communicator.showBanners(false);
		g.app = this;
		loadAssets();
	}
	/**
	 * Only queues the files. The actual loading happens step by step in updateAssets, which update
	 * calls for as long as loadingAssets is true.
	 */
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("rooms/restaurant/items.atlas", TextureAtlas.class);
		manager.load("rooms/restaurant/cutting/skeleton.atlas", TextureAtlas.class);
		manager.load("rooms/restaurant/pot/skeleton.atlas", TextureAtlas.class);
		manager.load("rooms/restaurant/frying/skeleton.atlas", TextureAtlas.class);
		
		manager.load("rooms/restaurant/sounds/music.mp3", Music.class);
		manager.load("rooms/restaurant/sounds/blender.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/boil.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/buy_item.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/cut_food.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/door_close.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/door_open.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/food_ready.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/fry.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/lvl_up.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/poke_sound.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/eat_sound.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/scribble.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/button.mp3", Sound.class);
		manager.load("rooms/restaurant/sounds/cash.mp3", Sound.class);
	}
	/**
	 * Progress is read before manager.update(), so the value shown lags one step. update() returns
	 * true only once every queued asset is finished, and only then are assets fetched and the
	 * skeleton JSON files parsed synchronously against their atlases.
	 */
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		if (manager.update()){
			blenderS = manager.get("rooms/restaurant/sounds/blender.mp3", Sound.class);
			boilS = manager.get("rooms/restaurant/sounds/boil.mp3", Sound.class);
			buy_itemS = manager.get("rooms/restaurant/sounds/buy_item.mp3", Sound.class);
			cut_foodS = manager.get("rooms/restaurant/sounds/cut_food.mp3", Sound.class);
			
			door_closeS = manager.get("rooms/restaurant/sounds/door_close.mp3", Sound.class);
			door_openS = manager.get("rooms/restaurant/sounds/door_open.mp3", Sound.class);
			food_readyS = manager.get("rooms/restaurant/sounds/food_ready.mp3", Sound.class);
			fryS = manager.get("rooms/restaurant/sounds/fry.mp3", Sound.class);
			lvl_upS = manager.get("rooms/restaurant/sounds/lvl_up.mp3", Sound.class);
			
			poke_soundS = manager.get("rooms/restaurant/sounds/poke_sound.mp3", Sound.class);
			scribbleS = manager.get("rooms/restaurant/sounds/scribble.mp3", Sound.class);
			eat_soundS = manager.get("rooms/restaurant/sounds/eat_sound.mp3", Sound.class);
			buttonS = manager.get("rooms/restaurant/sounds/button.mp3", Sound.class);
			cashS = manager.get("rooms/restaurant/sounds/cash.mp3", Sound.class);
			
			TextureAtlas atlas = manager.get("rooms/restaurant/cutting/skeleton.atlas", TextureAtlas.class);
	        SkeletonJson json = new SkeletonJson(atlas);
	        cuttingBoardData = json.readSkeletonData(Gdx.files.internal("rooms/restaurant/cutting/skeleton.json"));
			
			TextureAtlas atlas2 = manager.get("rooms/restaurant/pot/skeleton.atlas", TextureAtlas.class);
	        SkeletonJson json2 = new SkeletonJson(atlas2);
	        potData = json2.readSkeletonData(Gdx.files.internal("rooms/restaurant/pot/skeleton.json"));
			
			TextureAtlas atlas3 = manager.get("rooms/restaurant/frying/skeleton.atlas", TextureAtlas.class);
	        SkeletonJson json3 = new SkeletonJson(atlas3);
	        fryingData = json3.readSkeletonData(Gdx.files.internal("rooms/restaurant/frying/skeleton.json"));
			
			// items must be set before loadTextureArray runs, because that method reads the field.
			items = manager.get("rooms/restaurant/items.atlas", TextureAtlas.class);
			preparationCounterR = items.findRegion("preparationCounter");
			shelfR = items.findRegion("shelf");
			ingredientPlateR = items.findRegion("ingredientPlate");
			potLidR = items.findRegion("potLid");
			potR = items.findRegion("pot");
			fryingPanR = items.findRegion("fryingPan");
			moyPlateR = items.findRegion("moyPlate");
			customerPlateEatenR = items.findRegion("customerPlateEaten");
			customerPlateR = items.findRegion("customerPlate");
			hourglassR = items.findRegion("hourglass");
			customerBubbleR = items.findRegion("customerBubble");
			ballR = items.findRegion("ball");
			soupEmptyR = items.findRegion("soupEmpty");
			cuttingR = items.findRegion("cutting");
			timerOutlineR = items.findRegion("timerOutline");
			dusterR = items.findRegion("duster");
			dirtySpiderR = items.findRegion("dirtySpider");
			hourglassExperimentR = items.findRegion("hourglassExperiment");
			loadTextureArray(counterR, "counter");
			loadTextureArray(upgradeIconR, "upgradeIcon");
			loadTextureArray(dishR, "dish");
			loadTextureArray(ingredientR, "ingredient");
			loadTextureArray(ingredientPreparedR, "ingredientPrepared");
			loadTextureArray(doorR, "door");
			loadTextureArray(stoveR, "stove");
			loadTextureArray(blenderR, "blender");
			loadTextureArray(smileyR, "smiley");
			loadTextureArray(dirtyR, "dirty");
			loadTextureArray(foodCrumbR, "foodCrumb");
			// Clearing loadingAssets after onAssetsLoaded means the next update runs game logic
			// against fully built assets.
			onAssetsLoaded();
			loadingAssets = false;
		}
	}
	/**
	 * Relies on interior having been loaded in the constructor to choose the floor and wall files.
	 */
	private void onAssetsLoaded(){
		initiateSpineData();
		loadFloor(interior[Category.FLOOR.ordinal()]);
		loadWall(interior[Category.WALL.ordinal()]);
	}
	/**
	 * Fills the array with regions named name0 to name(n-1). findRegion returns null for a name
	 * the atlas does not contain.
	 */
	private void loadTextureArray(TextureRegion[] array, String name){
		for (int i=0; i<array.length; i++)array[i] = items.findRegion(name+i);
	}
	TextureAtlas items;
	
	/**
	 * The countdown runs only while fewer than three customers are active. When it drops below
	 * zero, it restarts at a random 3 to 8 seconds (for example, nextFloat 0.4 gives 5). Random
	 * slots are then drawn until one with alpha 0 is found.
	 */
	void spawnCustomers(){
		if (customersActive == 3)return;
		spawnCustomerT -= delta;
		if (spawnCustomerT < 0){
			spawnCustomerT = gen.nextFloat()*5+3;
			int i = gen.nextInt(3);
			while (customer[i].alpha > 0){
				i=gen.nextInt(3);
			}
			customer[i].start();
		}
	}
	boolean isTouched, justTouched;
	float x, y;
	/**
	 * Touch is scaled to 800x480 with y flipped. On a 1600x960 screen, a touch at (800, 240)
	 * becomes x 400, y 480*(960-240)/960 = 360.
	 */
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = (800f * Gdx.input.getX()) / Gdx.graphics.getWidth();
	    y = (480f * (Gdx.graphics.getHeight() - Gdx.input.getY())) / Gdx.graphics.getHeight();
	    justTouched = Gdx.input.justTouched();
	    isTouched = Gdx.input.isTouched();
	    if (loadingAssets){
	    	updateAssets();
	    	return;
	    }
		// backInputT debounces the back key for 0.5 s. The key closes the shop if it shows,
		// otherwise it leaves the room.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0){
			g.backInputT = 0.5f;
			if (shop.tween.getValue()>0)shop.toggle();
			else leave();
		}
		// The shop button works only when the shop is fully closed. The exit button closes a
		// showing shop instead of leaving.
		if (justTouched){
			if (shopCirc.contains(x, y)){
				if (shop.tween.getValue() == 0)shop.toggle();
			}
			if (exitCirc.contains(x, y)){
				if (shop.tween.getValue() > 0)shop.toggle();
				else leave();
			}
		}
		// The duster, the alphas and the shop keep updating while the shop is open. Everything
		// after the early return is frozen.
		duster.update(delta, x, y, isTouched);
		updateAlpha();
		shop.update(delta);
		if (shop.tween.getValue()>0) return;
		// Physics always steps a fixed 1/30 s with 6 velocity and 2 position iterations, whatever
		// the frame delta is.
		world.step(0.0333333333f, 6, 2);
		coinManager.update(delta);
		for (Customer c : customer)c.update(delta);
		for (Timer t : timer)if (t.active)t.update(delta);
		player.update(delta, x, y, justTouched);
		spawnCustomers();
		updateDirt();
	}
	/**
	 * While the duster is held, dirt neither fades in nor spawns. Dirty spots fade in at 0.5 per
	 * second, so they are fully visible after 2 s.
	 */
	void updateDirt(){
		// Releasing the touch ends dusting here, so the dirt logic below resumes on the same
		// frame.
		if (dusting && !isTouched)dusting = false;
		if (dusting) return;
		for (int i=0; i<5; i++){
			if (dirty[i] && dirtAlpha[i]<1){
				dirtAlpha[i] += delta*0.5f;
				if (dirtAlpha[i] > 1)dirtAlpha[i] = 1;
			}
		}
		boolean allDirty = true;
		for (int i=0; i<5; i++)if (dirty[i]==false)allDirty = false;
		// With all five spots dirty, the cooldown stops, which also keeps the retry loop below
		// from searching forever.
		if (allDirty)return;
		dirtCD-=delta;
		if (dirtCD < 0){
			// The next spot appears after 60 to 75 s. The loop draws random indexes until it hits
			// a clean spot.
			dirtCD = 60 + gen.nextFloat()*15;
			int i = gen.nextInt(5);
			while (dirty[i] == true)i = gen.nextInt(5);
			dirty[i] = true;
		}
	}
	/**
	 * Painter's order: things drawn later cover earlier ones. Dirt spots are interleaved at
	 * different depths, and customer overheads are drawn near the end so their bubbles sit above
	 * the counter and stations.
	 */
	@Override
	public void draw() {
		b.begin();
		b.draw(floorR, 0, -4, a.w(floorR), a.h(floorR));
		b.draw(wallR, 0, 168, a.w(wallR), a.h(wallR));
		
		// Centres the chosen door variant horizontally on x 67, whatever its width.
		b.draw(doorR[interior[Category.DOOR.ordinal()]], 67-a.w(doorR[interior[Category.DOOR.ordinal()]])/2, 179);
		
		drawDirt(0, 130, 170);
		// A customer with alpha 0 is inactive and is skipped, the same test spawnCustomers uses.
		for (Customer c : customer)if (c.alpha > 0)c.draw();
		b.draw(counterR[interior[Category.COUNTER.ordinal()]], 272-a.w(counterR[interior[Category.COUNTER.ordinal()]])/2, 0);
		
		drawDirt(2, 310, 275);
		b.draw(stoveR[interior[Category.STOVEL.ordinal()]], 523-a.w(stoveR[interior[Category.STOVEL.ordinal()]])/2, 215);
		b.draw(stoveR[interior[Category.STOVER.ordinal()]], 635-a.w(stoveR[interior[Category.STOVER.ordinal()]])/2, 215);
		
		b.draw(shelfR, 270, 358);
		b.draw(shelfR, 270, 420);
		
		b.draw(shelfR, 375, 297);
		b.draw(shelfR, 375, 358);
		b.draw(shelfR, 375, 420);
		
		b.draw(shelfR, 480, 420);
		b.draw(shelfR, 585, 420);
		b.draw(shelfR, 690, 297);
		
		b.draw(ingredientR[0], 396, 434);
		b.draw(ingredientR[1], 499, 434);
		b.draw(ingredientR[2], 610, 433);
		b.draw(ingredientR[3], 295, 434);
		b.draw(ingredientR[4], 397, 373);
		b.draw(ingredientR[5], 299, 373);
		b.draw(ingredientR[6], 396, 313);
		b.draw(ingredientR[7], 713, 310);
		
		drawFryingPan();
		drawPot();
		
		drawDirt(3, 740, 422);
		drawDirt(4, 452, 371);
		timer[0].draw();
		timer[1].draw();
		
		player.draw();
		
		b.draw(preparationCounterR, 800-a.w(preparationCounterR), 0);
		
		drawDirt(1, 710, 245);
		drawBlender();
		drawCuttingBoard();
		b.draw(ingredientPlateR, 610, 27, a.w(ingredientPlateR), a.h(ingredientPlateR));
		b.draw(ingredientPlateR, 718, 27, a.w(ingredientPlateR), a.h(ingredientPlateR));
		b.draw(ingredientPlateR, 718, 86, a.w(ingredientPlateR), a.h(ingredientPlateR));
		
		b.draw(ingredientR[8], 737, 97, a.w(ingredientR[8]), a.h(ingredientR[8]));
		b.draw(ingredientR[9], 619, 38, a.w(ingredientR[9]), a.h(ingredientR[9]));
		b.draw(ingredientR[10], 740, 38, a.w(ingredientR[10]), a.h(ingredientR[10]));
		timer[2].draw();
		timer[3].draw();
		
		drawDuster();
		
		for (Customer c : customer)if (c.alpha > 0)c.drawOverhead();
		
		coinManager.draw();
		drawGUI();
		b.end();
	}
	/**
	 * Tints the batch with the spot's alpha, then resets it to opaque so later draws are not
	 * faded.
	 */
	void drawDirt(int dirt, float x, float y){
		b.setColor(1, 1, 1, dirtAlpha[dirt]);
		b.draw(dirtyR[dirt], x, y, a.w(dirtyR[dirt]), a.h(dirtyR[dirt]));
		b.setColor(1, 1, 1, 1);
	}
	/**
	 * Duster input is handled here in draw, not in update. While dragging, the angle grows 800
	 * degrees per second, giving a sine wobble of plus or minus 15 degrees and a lift of 60.
	 */
	void drawDuster(){
		if (dusting)dusterDeg += 800*delta;
		else dusterDeg = 0;
		duster.draw(dusterR, 0, dusting?60:0, 1, MathUtils.sinDeg(dusterDeg)*15, a.w(dusterR)/2, 0);
		// Picking up the duster needs a fresh touch inside dusterCircle while the shop is closed.
		if (!dusting && justTouched && dusterCircle.contains(x, y) && !shopOpen()){
			duster.startDraging();
			dusting = true;
		}
		if (dusting && isTouched){
			// Every frame of scrubbing resets the cooldown to 90, so no new dirt appears for 90 s
			// after the last scrub.
			dirtCD = 90;
			for (int i=0; i<5; i++)if (dirtAlpha[i]>0 ){
				// Tests a point 85 units above the finger against each spot. A fully dirty spot
				// loses 0.8 per second and snaps clean below 0.1, so it takes about (1 - 0.1) /
				// 0.8 = 1.1 s of scrubbing.
				if (dirtCircle[i].contains(x, y+20+65)){
					dirtAlpha[i]-=delta*0.8f;
					if (dirtAlpha[i] < 0.1f){
						dirtAlpha[i] = 0;
						dirty[i] = false;
					}
				}
			}
		}
	}
	/**
	 * As the tween goes from 0 to 1, the shop and exit buttons shrink and spin away while the
	 * return button grows in at the exit's spot. At 0.5, both are drawn at half scale.
	 */
	private void drawGUI(){
		shop.draw();
		m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y, 1-shop.tween.getValue(), -360*shop.tween.getValue());
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1-shop.tween.getValue(), -360*shop.tween.getValue());
		m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, shop.tween.getValue(), 360*shop.tween.getValue());
	}
	/**
	 * Advances the animation by the frame delta, poses the skeleton, and draws it into the open
	 * batch. The pot and frying pan follow the same steps.
	 */
	void drawCuttingBoard(){
		cuttingState.update(delta);
        cuttingState.apply(cuttingSkel);
        cuttingSkel.updateWorldTransform();
        renderer.draw(b, cuttingSkel);
	}
	private void drawPot() {
		potState.update(delta);
        potState.apply(potSkel);
        potSkel.updateWorldTransform();
        renderer.draw(b, potSkel);
	}
	private void drawFryingPan() {
		fryingState.update(delta);
        fryingState.apply(fryingSkel);
        fryingSkel.updateWorldTransform();
        renderer.draw(b, fryingSkel);
	}
	private void drawBlender(){
		b.draw(blenderR[interior[Category.BLENDER.ordinal()]], 547-a.w(blenderR[interior[Category.BLENDER.ordinal()]])/2+blenderShake, 25);
	}
	
	/**
	 * Writes the same keys that loadData reads, so dirt flags and interior choices survive
	 * restarts.
	 */
	public void saveData() {
		storage.save();
		for (int i=0; i<5; i++)prefs.putBoolean("restaurant/dirty"+i, dirty[i]);
		for (int i=0; i<7; i++)prefs.putInteger("restaurant/interior"+i, interior[i]);
	}
	
	/**
	 * Moves each alpha toward its target and clamps it there, so it never overshoots. For example,
	 * alpha[1] at speed 1.5 goes from 0 to 1 in about 0.67 s.
	 */
	public void updateAlpha(){
		for (int i=0; i<alpha.length; i++){
			if (targetAlpha[i] < alpha[i]){
				alpha[i] -= delta*ALPHA_SPEED[i];
				if (alpha[i] <= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
					// When fade 0 finishes lowering while the shop is showing, fade 2 is started,
					// chaining the two fades.
					if (i==0 && shop.tween.getValue()>0){
						if (targetAlpha[2]==0)targetAlpha[2] = 1;
					}
				}
			} else if (targetAlpha[i] > alpha[i]){
				alpha[i] += delta*ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i])alpha[i] = targetAlpha[i];
			}
		}
	}
}
