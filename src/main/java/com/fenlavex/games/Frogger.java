/*
 * Runs a vertically scrolling lane-crossing game in which a frog hops between seven 60-pixel
 * columns across bands of grass, water and road while the world slowly scrolls under it. load
 * queues the assets, then update polls them until they are ready and calls reset, which builds the
 * first terrain sections and attaches the gesture detector whose taps and pans call jump. Each
 * frame, update scrolls the world by lowering worldY, moves the frog, updates and culls terrain
 * strips, moving objects and coins, and appends a new section whenever the top strip of an old one
 * leaves the screen. The Terrain, Object and FroggerCoin inner classes share the outer fields
 * worldY, frogBounds, delta, nextPosY, nextPosX and lastTerrainType. Their constructors read these
 * fields and advance them, so objects must be created in bottom-to-top order. gameOver starts a
 * transition whose listener calls reset when it finishes.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Frogger extends AppHandler{
	/**
	 * Direction codes are used by jump, setTargetRotation and moveFrog. WIDTH and HEIGHT are the
	 * size of the virtual screen that the camera and all positions use.
	 */
	final static int FORWARD = 0, LEFT = 1, RIGHT = 2, BACK = 3, WIDTH = 480,
			HEIGHT = 800;
	/**
	 * TRAIN is only used as an object type. Terrain sections are drawn from random(2), so they are
	 * only GRASS, WATER or ROAD.
	 */
	final static int GRASS = 0, WATER = 1, ROAD = 2, TRAIN = 3;
	final static String folder = "frogger";

	/**
	 * yToMove is the scroll still owed from forward jumps. yToRecover counts the pixels of
	 * automatic scroll (plus any backward hops) since the last forward jump. Every world y
	 * coordinate is drawn at y + worldY, so lowering worldY moves everything down the screen.
	 */
	float x, y, rotation, moveAcc, frogFrameT, checkNoiseyObjectsT,
			frogScale, instrAlpha, delta, xToLandOn, dstToMove, nextPosY; 
	int direction, score, nextPosX, yToMove, yToRecover, frogFrame, record, worldY;
	boolean isTouched, justTouched, gameOver, lastTextureSideWalk,
			mowerOnScreen, carOnScreen, drowned, runOver, waterObjectDirection,
			performedGesture, started, instructions, moving;
	
	/**
	 * Holds a direction requested during a hop; -1 means nothing is queued, and moveFrog replays
	 * the value once the hop ends.
	 */
	int queueJump;
	/**
	 * Seconds until the next car horn; it only counts down while a car is visible.
	 */
	float honkCD;

	Random gen;

	TextureRegion backgroundR, instructionsR, stockR, stripesR, waveR,
			grassWaterR, trainTrackR, roadWaterR, waterR, waterGrassR, roadR, sidewalkR;
	TextureRegion[] grassR, carR, mowerR, trainR, leafR, frogR;

	Sound carS, mowerS, splashS, runOverS, jumpS[];
	/**
	 * This is the id returned by Sound.loop for the mower loop. A value of -1 means no loop is
	 * playing, which stops a second loop from being started.
	 */
	long mowerSound;

	/**
	 * exitCirc is the exit button's tap area. playCirc and closeCirc are the two buttons on the
	 * instructions panel.
	 */
	Circle exitCirc = new Circle(443, 640, 35), playCirc, closeCirc;
	/**
	 * The frog's world position. A radius of 20 is used for overlap tests against vehicles and
	 * coins.
	 */
	Circle frogBounds;

	/**
	 * Strips in the order they were created, from bottom to top. inWater, culling and drawing all
	 * walk this list.
	 */
	Array<Terrain> terrain;
	/**
	 * The type of the most recently built Terrain. createTerrainSection uses it to avoid two
	 * sections of the same kind in a row, and the Terrain constructor uses it to pick a transition
	 * strip.
	 */
	int lastTerrainType;
	Array<FroggerCoin> coins;
	Array<Object> objects;
	
	float targetRotation;
	/**
	 * The water object the frog is standing on, or null. Its per-frame movement is added to the
	 * frog's x, and its wrap-around moves the frog too.
	 */
	Object frogFloater;

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	GestureDetector detector;
	Transition transition;
	ParticleEffectPool carSmokePool, trainSmokePool, grassPool;
	
	/**
	 * The transition strip used where a road section begins directly above water.
	 */
	TextureRegion waterRoadR;

	public Frogger(Game g) {
		super(g);
		
		gen = new Random();
		grassR = new TextureRegion[2];
		// The array sizes match the random index ranges used later, such as carR[random(5)] and
		// mowerR[random(2)].
		carR = new TextureRegion[6];
		mowerR = new TextureRegion[3];
		trainR = new TextureRegion[2];
		leafR = new TextureRegion[3];
		frogR = new TextureRegion[3];
		jumpS = new Sound[3];
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		coins = new Array<FroggerCoin>();
		terrain = new Array<Frogger.Terrain>();
		objects = new Array<Frogger.Object>();
		mowerSound = -1;
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();

		frogBounds = new Circle();
		frogBounds.radius = 20;

		// Taps and pans from this detector drive all frog movement. It only becomes the input
		// processor once the assets are loaded.
		detector = new GestureDetector(adapter);
		
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		ParticleEffect carSmoke = new ParticleEffect();
		carSmoke.load(Gdx.files.internal("particles/carSmoke"), Gdx.files.internal("particles"));
		// The pool starts with 5 effects and keeps at most 15 freed ones. Each object that has a
		// particle takes one from a pool and returns it in freeParticle.
		carSmokePool = new ParticleEffectPool(carSmoke, 5, 15);
		
		ParticleEffect trainSmoke = new ParticleEffect();
		trainSmoke.load(Gdx.files.internal("particles/froggerTrainSmoke"), Gdx.files.internal("particles"));
		trainSmokePool = new ParticleEffectPool(trainSmoke, 1, 4);
		
		ParticleEffect grass = new ParticleEffect();
		grass.load(Gdx.files.internal("particles/froggerGrass"), Gdx.files.internal("particles"));
		grassPool = new ParticleEffectPool(grass, 5, 15);
		
		// The best score saved by earlier runs, shown next to the current score.
		record = prefs.getInteger("froggerRecord");
	}
	
	void jump(int direction){
		// A hop cannot be interrupted. A request made during one is stored, and only the most
		// recent request is kept.
		if(moving){
			queueJump = direction;
			return;
		}
		
		// Columns run from 60 to 420, so sideways hops from the outermost columns are ignored.
		if((direction == RIGHT && frogBounds.x >= 420) || (direction == LEFT && frogBounds.x <= 60)){
			return;
		}

		this.direction = direction;
		setTargetRotation();
		// Frame 2 is the start of the jump animation; moveFrog steps it back to 0 every 0.1 s.
		frogFrame = 2;
		dstToMove = 60;
		frogFrameT = 0;
		moving = true;

		if (direction == FORWARD) {
			// A forward hop scrolls the world by 60 minus the automatic scroll already done, which
			// keeps the frog at about the same height on screen. For example, after 10 px of
			// automatic scroll the hop scrolls 50 px. A negative balance carries over into later
			// hops.
			yToMove += 60 - yToRecover;
			frogFloater = null;
			yToRecover = 0;
			
			// Riding a floater leaves x off the grid, so a hop from water onto land also slides
			// the frog to the nearest column.
			if (inWater(frogBounds.y) && !inWater(frogBounds.y + 60)) {
				getClosestLandX();
			}
		} else if (direction == BACK) {
			// Backing up by one cell means the next forward hop owes 60 px less scroll.
			yToRecover += 60;
			frogFloater = null;
			
			if(inWater(frogBounds.y) && !inWater(frogBounds.y - 60)){
				getClosestLandX();
			}
		}
		
		g.playSound(jumpS[MathUtils.random(2)], 1);
	}
	
	/**
	 * Rotation is in degrees, with forward at 0, left at 90 or -270, right at -90 or 270, and back
	 * at 180 or -180. The target keeps the turn to 90 or 180 degrees. For example, right (-90),
	 * then back, gives -180; then left gives -270; then forward gives -360, which updateRotation
	 * wraps to 0.
	 */
	void setTargetRotation(){
		switch(direction){
		case FORWARD:
			if(rotation == -270){
				targetRotation = -360;
			}else if(rotation == 270){
				targetRotation = 360;
			}else{
				targetRotation = 0;
			}
			break;
		case LEFT:
			if(rotation == -270 || rotation == 90){
				return;
			}else if(rotation == -180){
				targetRotation = -270;
			}else{
				targetRotation = 90;
			}
			break;
		case RIGHT:
			if(rotation == 270 || rotation == -90){
				return;
			}else if(rotation == 180){
				targetRotation = 270;
			}else{
				targetRotation = -90;
			}
			break;
		case BACK:
			if(rotation == -90){
				targetRotation = -180;
			}else{
				targetRotation = 180;
			}
			break;
		}
	}
	
	void updateRotation(){
		// Turns at 900 degrees per second, so a 90-degree turn takes 0.1 s. The angle is clamped
		// at the target so it never overshoots.
		if(rotation < targetRotation){
			rotation += delta * 900;
			
			if(rotation > targetRotation){
				rotation = targetRotation;
				
				// A target of 360 or -360 is the same heading as 0, so both values are reset to 0.
				// This keeps the angle within -270..270 for the equality checks in
				// setTargetRotation.
				if(targetRotation == 360){
					targetRotation = 0;
					rotation = 0;
				}
			}
		}else if(rotation > targetRotation){
			rotation -= delta * 900;
			
			if(rotation < targetRotation){
				rotation = targetRotation;
				
				if(targetRotation == -360){
					targetRotation = 0;
					rotation = 0;
				}
			}
		}
	}

	void getClosestLandX() {
		float minDif = 999, closest = 999;

		// Finds the closest of the seven columns from 60 to 420. The strict comparison keeps the
		// lower column on a tie, so x = 90 picks 60.
		for (int i = 60; i <= 420; i += 60) {
			if (Math.abs(frogBounds.x - i) < minDif) {
				minDif = Math.abs(frogBounds.x - i);
				closest = i;
			}
		}

		xToLandOn = closest;
	}

	void updateInstructions() {
		// The panel fades in and out at 2 units per second, taking 0.5 s to go fully from one to
		// the other.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}

		// Buttons only respond once the panel is almost fully opaque. x and y are the touch
		// position copied in update.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
	
	@Override
	public void leave(){
		g.appTransition.start(1);
		// Detaching the detector stops gestures from moving the frog during the exit transition.
		Gdx.input.setInputProcessor(null);

		if(mowerS != null){
			mowerS.stop();
		}
		mowerSound = -1;
	}

	void reset() {
		gameOver = false;
		terrain.clear();
		objects.clear();
		moving = false;
		started = false;
		drowned = false;
		frogScale = 1;
		mowerSound = -1;
		lastTextureSideWalk = false;
		frogFloater = null;
		dstToMove = 0;
		runOver = false;
		direction = 0;
		score = 0;
		coins.clear();
		// The frog starts in the middle column (240 is the fourth of 60..420), 150 px up from the
		// bottom.
		frogBounds.x = 240;
		performedGesture = false;
		queueJump = -1;
		frogBounds.y = 150;
		honkCD = MathUtils.random(3f, 7f);
		frogFrame = 0;
		xToLandOn = 0;
		yToMove = 0;
		targetRotation = 0;
		rotation = 0;
		// nextPosY has to be 0 before the terrain is rebuilt, because each Terrain constructor
		// takes its posY from it.
		nextPosY = 0;
		yToRecover = 0;
		worldY = 0;
		moveAcc = 0;

		createInitialTerrain();
	}
	
	private void createInitialTerrain(){
		for(int i = 0; i < 7; i++){
			createTerrainSection();
		}
	}
	
	private void createTerrainSection(){
		int terrainType = 0;
		// The first section after a reset is always grass, because terrain is empty at that point.
		// Later sections draw 0..2 again until the type differs from the previous one.
		if(terrain.size > 0){
			terrainType = MathUtils.random(2);
			
			while(terrainType == lastTerrainType){
				terrainType = MathUtils.random(2);
			}
		}
		
		int numSegments = MathUtils.random(1, 3);
		
		// Creates numSegments + 1 strips. For example, numSegments = 2 gives segments 0, 1 and 2,
		// with only segment 2 marked last, so removing it triggers the next section.
		for(int i = 0; i < numSegments + 1; i++){
			terrain.add(new Terrain(terrainType, i, i == numSegments));
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		// Copies this frame's touch state so that every method reads the same values during this
		// update.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		if(!gameOver){
			updateRotation();
		}
		
		transition.update(delta);

		if (!gameOver && !instructions && started) {
			// Automatic scroll: once moveAcc passes 1 it resets to 0, dropping the excess. That
			// gives at most one pixel per frame and about 7.5 px per second at 60 fps.
			moveAcc += delta * 8;
			if (moveAcc > 1) {
				moveAcc = 0;
				yToRecover++;
				worldY--;
			}
			// Owed scroll from forward hops is paid at 4 px per frame, with the final remainder
			// paid one pixel at a time.
			if (yToMove > 0) {
				if (yToMove >= 4) {
					worldY -= 4;
					yToMove -= 4;
				} else {
					worldY--;
					yToMove--;
				}
			}

			// The game ends when the frog's centre is more than 20 px below the bottom edge of the
			// screen.
			if (frogBounds.y + worldY < -20) {
				gameOver();
			}

			// Checks once per second whether a car or mower is on screen. Mowers are GRASS-type
			// objects. Their loop starts only when none is already playing and stops when no mower
			// is visible.
			checkNoiseyObjectsT -= delta;
			if (checkNoiseyObjectsT < 0) {
				checkNoiseyObjectsT = 1;
				carOnScreen = itemOnScreen(ROAD);
				mowerOnScreen = itemOnScreen(GRASS);
				if (mowerOnScreen && g.soundOn && mowerSound == -1) {
					mowerSound = mowerS.loop(0.2f);
				}
				if (!mowerOnScreen) {
					mowerS.stop();
					mowerSound = -1;
				}
			}

			if (carOnScreen) {
				honkCD -= delta;
				if (honkCD < 0) {
					honkCD = MathUtils.random(4f, 12f);
					g.playSound(carS, 1);
				}
			}
			
			// The ride is applied before moveFrog, so a hop starts from the frog's carried
			// position.
			if(frogFloater != null){
				frogBounds.x += frogFloater.actualSpd;
			}

			moveFrog();
			
			// The list is walked backward so removeIndex does not skip an element. A strip is
			// culled 140 px below the screen, and culling a section's last strip appends a whole
			// new section above the current top.
			for (int i = terrain.size - 1; i >= 0; i--) {
				Terrain t = terrain.get(i);
				t.update();
				if(t.posY + worldY < -140){
					terrain.removeIndex(i);
					if(t.lastSegment){
						createTerrainSection();
					}
				}
			}
			for (int i = objects.size - 1; i >= 0; i--) {
				Object o = objects.get(i);
				o.update();

				if (o.bounds.y + worldY < -140) {
					// The particle goes back to its pool before the object is dropped.
					o.freeParticle();
					objects.removeIndex(i);
				}
			}
			for(int i = coins.size - 1; i >= 0; i--){
				FroggerCoin c = coins.get(i);
				c.update();
				
				if(c.collected || c.bounds.y + worldY < -140){
					coins.removeIndex(i);
				}
			}
		}

		// These shrink and grow animations run outside the gameOver check, so they keep playing
		// while the game-over transition runs.
		if (drowned && frogScale >= 0) {
			frogScale -= delta * 2;
			if (frogScale < 0) {
				frogScale = 0;
			}
		}
		if (runOver && frogScale <= 1.4f) {
			frogScale += delta * 2.5;
			if (frogScale > 1.4f) {
				frogScale = 1.4f;
			}
		}

		// The first touch after the instructions close starts the scrolling; until then taps and
		// pans do nothing.
		if (!gameOver && !instructions && !started && justTouched) {
			started = true;
		}

		// A new touch re-arms swiping, so each drag produces at most one hop.
		if (performedGesture && justTouched) {
			performedGesture = false;
		}

		if (justTouched && !instructions && exitCirc.contains(x, y)) {
			leave();
		}

		updateInstructions();
	}

	boolean itemOnScreen(int itemType) {
		// An object counts as visible when its bottom edge is between 0 and 800 on screen.
		for (Object o : objects) {
			if (o.type == itemType && o.bounds.y + worldY > 0
					&& o.bounds.y + worldY < 800) {
				return true;
			}
		}
		return false;
	}

	void moveFrog() {
		// Replays a queued hop once the previous one has finished.
		if(!moving && queueJump > -1){
			jump(queueJump);
			queueJump = -1;
		}
		
		
		frogFrameT += delta;
		if (frogFrame > 0 && frogFrameT > 0.1f) {
			frogFrame--;
			frogFrameT = 0;
		}

		if (moving) {
			// Hops move at 250 px per second, so a 60 px hop takes about 0.24 s.
			float moveSpd = delta * 250, leftover = 0;
			
			// On the last frame of a hop, leftover is the overshoot, and it is subtracted so the
			// frog moves exactly the remaining distance. For example, with dstToMove = 3 and
			// moveSpd = 4.2, leftover is 1.2 and the frog moves 3 px.
			if (dstToMove - moveSpd <= 0) {
				moving = false;
				leftover = moveSpd - dstToMove;
				
				boolean landedInWater = inWater(frogBounds.y);
				frogFloater = null;
				// Landing in water is only survived if a floater's rectangle contains the frog's
				// centre; otherwise the frog drowns and the game ends.
				if(landedInWater){
					for(Object o : objects){
						if(o.type == WATER && o.bounds.contains(frogBounds.x, frogBounds.y)){
							frogFloater = o;
							break;
						}
					}
					if(frogFloater == null){
						drowned = true;
						g.playSound(splashS, 1);
						gameOver();
					}
				}
			}
			// A value of 0 means there is no snap target, because valid columns start at 60. The
			// snap slides at hop speed and clears itself when it reaches the column.
			if (xToLandOn > 0) {
				if (frogBounds.x < xToLandOn) {
					frogBounds.x += moveSpd;
					if (frogBounds.x >= xToLandOn) {
						frogBounds.x = xToLandOn;
						xToLandOn = 0;
					}
				} else if (frogBounds.x > xToLandOn) {
					frogBounds.x -= moveSpd;
					if (frogBounds.x <= xToLandOn) {
						frogBounds.x = xToLandOn;
						xToLandOn = 0;
					}
				}
			}

			dstToMove -= moveSpd;

			switch (direction) {
			case FORWARD:
				frogBounds.y += moveSpd - leftover;
				break;
			case LEFT:
				frogBounds.x -= moveSpd - leftover;
				break;
			case RIGHT:
				frogBounds.x += moveSpd - leftover;
				break;
			case BACK:
				frogBounds.y -= moveSpd - leftover;
			}
			
		}
	}

	boolean inWater(float frogY) {
		// Only full water strips count; the 60 px transition strips are treated as land. A full
		// water strip covers 120 px above its posY.
		for (Terrain t : terrain) {
			if (t.texture == waterR && frogY > t.posY
					&& frogY < t.posY + 120) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);

		// The instructions panel starts fully visible each time the game is opened.
		instrAlpha = 1;
		instructions = true;

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music9.mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/terrain.png", Texture.class);

		manager.load("games/" + folder + "/frogger_car.mp3", Sound.class);
		manager.load("games/" + folder + "/frogger_mower.ogg", Sound.class);
		manager.load("games/" + folder + "/splash.mp3", Sound.class);
		manager.load("games/" + folder + "/runOver.mp3", Sound.class);

		for (int i = 0; i < 3; i++) {
			manager.load("games/" + folder + "/jump" + i + ".mp3", Sound.class);
		}
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is loaded, and only then are the
		// regions resolved.
		if (manager.update()) {
			a.setMusic(manager.get("music/music9.mp3", Music.class));

			TextureAtlas atlas = manager.get("games/" + folder
					+ "/items.atlas", TextureAtlas.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			waveR = atlas.findRegion("wave");
			stockR = atlas.findRegion("stock");
			stripesR = atlas.findRegion("stripes");
			
			Tools.loadArray(atlas, leafR, "leaf");
			Tools.loadArray(atlas, mowerR, "mower");
			Tools.loadArray(atlas, trainR, "train");
			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, frogR, "frog");
			
			Texture terrain = manager.get("games/" + folder + "/terrain.png", Texture.class);
			// Full strips are 120 px tall and transition strips are 60 px. The Terrain constructor
			// advances nextPosY by these heights, so they set the layout.
			grassR[0] = new TextureRegion(terrain, 0, 0, WIDTH, 120);
			grassR[1] = new TextureRegion(terrain, 544, 0, WIDTH, 120);
			
			waterR = new TextureRegion(terrain, 0, 137, WIDTH, 120);
			roadR = new TextureRegion(terrain, 544, 137, WIDTH, 120);
			
			sidewalkR = new TextureRegion(terrain, 544, 277, WIDTH, 60);
			trainTrackR = new TextureRegion(terrain, 0, 277, WIDTH, 60);
			
			roadWaterR = new TextureRegion(terrain, 0, 357, WIDTH, 60);
			waterRoadR = new TextureRegion(terrain, 0, 427, WIDTH, 60);
			grassWaterR = new TextureRegion(terrain, 544, 357, WIDTH, 60);
			waterGrassR = new TextureRegion(terrain, 544, 427, WIDTH, 60);

			carS = manager.get("games/" + folder + "/frogger_car.mp3",
					Sound.class);
			mowerS = manager.get("games/" + folder + "/frogger_mower.ogg",
					Sound.class);
			splashS = manager.get("games/" + folder + "/splash.mp3",
					Sound.class);
			runOverS = manager.get("games/" + folder + "/runOver.mp3",
					Sound.class);

			for (int i = 0; i < 3; i++) {
				jumpS[i] = manager.get("games/" + folder + "/jump" + i + ".mp3",
						Sound.class);
			}

			loadingAssets = false;
			// reset needs the texture regions, because the Terrain constructors compare and draw
			// them.
			reset();
			Gdx.input.setInputProcessor(detector);
		}
	}

	private void gameOver() {
		// The record is only written when the score beats it.
		if(score > record){
			record = score;
			prefs.putInteger("froggerRecord", record);
		}
		
		gameOver = true;
		// When this transition finishes, the listener calls reset to start a new run.
		transition.start(0);

		mowerS.stop();
		mowerSound = -1;
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		mowerS.stop();
		mowerSound = -1;
		manager.clear();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// Non-grass strips are drawn with blending off.
		for (Terrain t : terrain) {
			if(t.type != GRASS){
				b.disableBlending();
			}
			t.draw();
			if(t.type != GRASS){
				b.enableBlending();
			}
		}
		for(FroggerCoin coin : coins){
			coin.draw();
		}
		for (Terrain t : terrain) {
			t.drawObjects();
		}
		// Floaters are drawn before the frog and vehicles after it, so the frog appears on top of
		// logs and leaves but under cars, mowers and trains.
		for (Object o : objects) {
			o.drawBelow();
		}

		drawFrog();

		for (Object o : objects) {
			o.drawOnTop();
		}
		
		g.renderFlyingCoins(worldY);

		b.draw(a.scoreR, 11, 581);
		a.font.getData().setScale(0.4f);
		a.font.setColor(1, 1, 1, 1);
		// Shows the current score followed by the record in brackets.
		a.font.draw(b, score + "(" + record + ")", 50, 613);
		drawDefaultUI();

		drawInstructions();

		b.end();

		drawGameOver();
	}
	
	private void drawFrog(){
		// Squash and stretch over a hop: dstToMove goes from 60 to 0, so the sine is 0 at both
		// ends and adds a peak of 0.2 to the scale at the midpoint (30 px left).
		float weird = MathUtils.sinDeg((dstToMove / 60) * 180) * 0.2f;
		
		float yOffset = 0;
		if(frogFloater != null){
			yOffset = frogFloater.offset;
		}
		
		// Drawing at y - 52 with an origin of 52 puts the rotation and scale pivot exactly on the
		// frog's bounds point. A drowning frog also spins by 360 × frogScale.
		b.draw(frogR[frogFrame], frogBounds.x - a.w(frogR[0]) / 2, frogBounds.y + worldY - 52 + yOffset, a.w(frogR[0]) / 2, 52,
				a.w(frogR[0]), a.h(frogR[0]), (0.9f + weird) * frogScale, (0.9f + weird) * frogScale, rotation + (drowned ? 360 * frogScale : 0));
	}

	private void drawGameOver() {
		// Drawn after b.end, because the transition is drawn outside the main batch.
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, HEIGHT - 340, WIDTH, 1, true);
			b.end();
		}
	}
	
	void createObjects(int type, float posY) {
		// This is called from the Terrain constructor. Vehicles and mowers are skipped while fewer
		// than four strips exist, which leaves the starting area clear; water objects are always
		// created.
		if (terrain.size >= 4 || type == WATER) {
			boolean moveRight = MathUtils.randomBoolean();
			if (type == WATER) {
				moveRight = waterObjectDirection;
			}
			// The flag flips on every call, so the two calls a water strip makes give its two
			// lanes opposite directions.
			waterObjectDirection = !waterObjectDirection;

			float speed = MathUtils.random(60f, 100f);
			int amt = 3, minAmt = 0;
			if (type == WATER) {
				amt = 5;
				minAmt = 2;
			}

			if (type == ROAD) {
				speed = MathUtils.random(70f, 130f);
			} else if (type == TRAIN) {
				speed = MathUtils.random(120f, 160f);
				amt = 1;
			}

			// Right-movers start from x -120..20. Left-movers use 420..490 as their right edge,
			// because the Object constructor subtracts the width.
			if (moveRight) {
				nextPosX = MathUtils.random(-120, 20);
			} else {
				nextPosX = MathUtils.random(420, 490);
			}
			
			// Each new Object advances nextPosX, and the loop stops once a lane's objects would
			// start beyond x 320 (right-movers) or below 0 (left-movers).
			for (int i = 0; i < MathUtils.random(minAmt, amt)
					&& ((moveRight && nextPosX <= 320) || (!moveRight && nextPosX >= 0)); i++) {
				objects.add(new Object(type, posY, moveRight, speed));
			}
			
			if(type == GRASS || type == ROAD){
				// Grass and road lanes get one coin in a random column, centred on the 60 px lane.
				coins.add(new FroggerCoin(MathUtils.random(1, 7) * 60, posY + 30));
			}
		}

	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(frogBounds.x, frogBounds.y + worldY, frogBounds.radius);
		for (Object o : objects) {
			debug.rect(o.bounds.x, o.bounds.y + worldY + o.offset, o.bounds.width, o.bounds.height);
		}
		for (FroggerCoin coin : coins) {
			debug.circle(coin.bounds.x, coin.bounds.y + worldY, coin.bounds.radius);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) {
			return;
		}
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by its alpha around its own centre, so it shrinks as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	class Object {
		TextureRegion texture;
		float speed, deg, degSpd, offset, actualSpd;
		Rectangle bounds;
		boolean moveRight;
		int flipX, flipY, type;
		ParticleEffectPool.PooledEffect particle;

		/**
		 * Uses the shared nextPosX as its start and then advances it, so successive objects in a
		 * lane are spaced apart.
		 */
		Object(int type, float ySpawn, boolean moveRight, float speed) {
			bounds = new Rectangle();
			flipY = 1;

			this.moveRight = moveRight;
			this.speed = speed;
			this.type = type;
			// Right-movers are mirrored horizontally. Water objects then get a random flip on both
			// axes instead.
			if (moveRight) {
				flipX = -1;
			} else {
				flipX = 1;
			}

			switch (type) {
			case GRASS:
				texture = mowerR[MathUtils.random(2)];
				particle = grassPool.obtain();
				particle.reset();
				// For right-movers, the emitters' angle ranges are changed.
				if(moveRight){
					for(int i = 0; i < particle.getEmitters().size; i++){
						particle.getEmitters().get(i).getAngle().setHigh(150, 210);
					}
				}				
				break;
			case WATER:
				texture = MathUtils.randomBoolean() ? stockR
						: leafR[MathUtils.random(2)];
				
				if(MathUtils.randomBoolean()){
					flipX = 1;
				}else{
					flipX = -1;
				}
				
				if(MathUtils.randomBoolean()){
					flipY = 1;
				}else{
					flipY = -1;
				}

				break;
			case ROAD:
				texture = carR[MathUtils.random(5)];
				particle = carSmokePool.obtain();
				particle.reset();
				if(moveRight){
					for(int i = 0; i < particle.getEmitters().size; i++){
						ParticleEmitter emitter = particle.getEmitters().get(i);
						
						emitter.getAngle().setHigh(150, 210);
						emitter.getAngle().setLow(180);
					}
				}
				break;
			case TRAIN:
				texture = trainR[MathUtils.random(1)];
				particle = trainSmokePool.obtain();
				particle.reset();
				if(moveRight){
					for(int i = 0; i < particle.getEmitters().size; i++){
						particle.getEmitters().get(i).getAngle().setHigh(180);
					}
				}
			}

			bounds.width = texture.getRegionWidth();
			bounds.height = texture.getRegionHeight();

			bounds.x = nextPosX + (moveRight ? 0 : -bounds.width);
			// Centres the object vertically in its 60 px lane.
			bounds.y = ySpawn + 30 - bounds.height / 2;

			degSpd = MathUtils.random(50, 130);

			if (type == WATER) {
				// The gap to the next object is 10..50 px on water and 15..165 px elsewhere.
				nextPosX += (bounds.width + 10 + MathUtils.random(40f)) * (moveRight ? 1 : -1);
			} else {
				nextPosX += (bounds.width + 15 + MathUtils.random(150f)) * (moveRight ? 1 : -1);
			}
			
		}

		public void drawOnTop() {
			// Mower and car particles are drawn under the sprite; train smoke is drawn over it.
			// The offsets differ by direction because right-movers are drawn mirrored.
			if(type != WATER){
				//grass particle
				if(particle != null && type == GRASS){
					if(moveRight){
						particle.setPosition(bounds.x + 20, bounds.y + worldY + 10);
					}else{
						particle.setPosition(bounds.x + 40, bounds.y + worldY + 10);
					}
					particle.draw(b);
				}
				
				//car particle
				if(particle != null &&  type == ROAD){
					if(moveRight){
						particle.setPosition(bounds.x + 5, bounds.y + worldY + 34);
					}else{
						particle.setPosition(bounds.x + 70, bounds.y + worldY + 13);
					}
					particle.draw(b);
				}
				
				b.draw(texture, bounds.x, bounds.y + worldY, a.w(texture) / 2, a.h(texture) / 2, 
						a.w(texture), a.h(texture), flipX, flipY, 0);
				
				//train particle
				if(particle != null &&  type == TRAIN){
					if(moveRight){
						particle.setPosition(bounds.x + 75, bounds.y + worldY + 25);
					}else{
						particle.setPosition(bounds.x + 32, bounds.y + worldY + 25);
					}
					particle.draw(b);
				}
			}
		}
		
		void freeParticle(){
			if(particle != null){
				particle.free();
			}
		}

		void update() {
			if(particle != null){
				particle.update(delta);
			}
			
			deg += delta * degSpd;

			if (type == WATER) {
				// Water objects bob by ±2.5 px. drawBelow and drawFrog add this offset so a riding
				// frog bobs with its floater.
				offset = MathUtils.sinDeg(deg) * 2.5f;
			}

			actualSpd = delta * speed * (moveRight ? 1 : -1);
			bounds.x += actualSpd;

			// Any overlap with a non-water object kills the frog.
			if (type != WATER && Intersector.overlaps(frogBounds, bounds)) {
				runOver = true;
				g.playSound(runOverS, 1);
				gameOver();
			}
			
			// Objects wrap around over a 670 px loop, and a riding frog is shifted by the same
			// amount so it stays on its floater.
			if (moveRight && bounds.x > WIDTH + 10) {
				bounds.x -= 670;
				if(frogFloater == this){
					frogBounds.x -= 670;
				}
			} else if (!moveRight && bounds.x < -180) {
				bounds.x += 670;
				if(frogFloater == this){
					frogBounds.x += 670;
				}
			}

		}

		void drawBelow() {
			if (type == WATER) {
				b.draw(texture, bounds.x, bounds.y + offset + worldY, a.w(texture) / 2, a.h(texture) / 2, 
						a.w(texture), a.h(texture), flipX, flipY, 0);
			}
		}
	}

	class Terrain {

		int type, segment, flipX, flipY;
		boolean lastSegment;
		TextureRegion texture;
		float posY, waterDeg, wave0X, wave1X, trainY;
		boolean drawStripes;

		/**
		 * posY comes from the shared nextPosY, which is then advanced by this strip's texture
		 * height, so strips stack in the order they are built.
		 */
		Terrain(int type, int segment, boolean lastSegment) {
			this.flipY = 1;
			this.flipX = 1;
			this.wave1X = WIDTH;
			this.trainY = -1;
			this.type = type;
			this.segment = segment;
			this.lastSegment = lastSegment;

			posY = nextPosY;

			switch (type) {
			case GRASS:
				// The first strip of a new section is a 60 px transition strip chosen by the
				// previous section's type.
				if (segment == 0 && lastTerrainType != GRASS) {
					if(lastTerrainType == WATER){
						texture = waterGrassR;
					}else if(lastTerrainType == ROAD){
						texture = sidewalkR;
					}
				} else {
					texture = grassR[MathUtils.random(1)];

					if (!MathUtils.randomBoolean()) {
						flipX = -1;
					}

					// The lanes of full grass strips get mowers. There is a 20% chance that the
					// upper lane becomes a train lane instead, with its track drawn at trainY.
					if (segment > 0) {
						createObjects(GRASS, posY);
						if (MathUtils.randomBoolean(0.2f)) {
							trainY = posY + 60;
							createObjects(TRAIN, posY + 60);
						} else {
							createObjects(GRASS, posY + 60);
						}
					}
				}
				break;
			case WATER:
				if (segment == 0 && lastTerrainType != WATER) {
					if (lastTerrainType == GRASS) {
						texture = grassWaterR;
					} else if (lastTerrainType == ROAD) {
						texture = roadWaterR;
					}
				} else {
					texture = waterR;

					if (segment > 0) {
						createObjects(WATER, posY);
						createObjects(WATER, posY + 60);
					}
				}
				break;
			case ROAD:
				// A road that begins above water gets the water-to-road edge with stripes;
				// otherwise it begins with a sidewalk, and lastTextureSideWalk records this.
				if (segment == 0) {
					if(lastTerrainType == WATER){
						texture = waterRoadR;
						drawStripes = true;
					}else{
						texture = sidewalkR;
						lastTextureSideWalk = true;
					}
				} else {
					// Stripes are drawn along a road strip's lower edge only when the strip below
					// is also road, not sidewalk.
					if (!lastTextureSideWalk) {
						drawStripes = true;
					}
					lastTextureSideWalk = false;
					
					texture = roadR;
					if(MathUtils.randomBoolean()){
						flipX = 1;
					}else{
						flipX = -1;
					}

					createObjects(ROAD, posY);
					// The upper lane of a road section's last strip gets no cars.
					if (!lastSegment) {
						createObjects(ROAD, posY + 60);
					}
				}
				break;
			}

			nextPosY += texture.getRegionHeight();
			lastTerrainType = type;
		}

		public void drawObjects() {
			if (texture == waterR) {
				// Three rows of waves, each with its own sine phase, rock up and down by ±5 px.
				float weird = MathUtils.sinDeg(waterDeg) * 5;
				b.draw(waveR, wave0X + weird * 0.4f, posY + worldY + weird
						+ 10);
				b.draw(waveR, wave1X + weird * 0.4f, posY + worldY + weird
						+ 10);

				weird = MathUtils.sinDeg(waterDeg * 0.5f + 90) * 5;
				b.draw(waveR, wave0X + weird * 0.4f, posY + worldY + weird
						+ 50);
				b.draw(waveR, wave1X + weird * 0.4f, posY + worldY + weird
						+ 50);

				weird = MathUtils.sinDeg(waterDeg - 45) * 5;
				b.draw(waveR, wave0X + weird * 0.4f, posY + worldY + weird
						+ 100);
				b.draw(waveR, wave1X + weird * 0.4f, posY + worldY + weird
						+ 100);
			}
			
			if(texture == roadR){
				if(drawStripes){
					// Stripes are drawn on the strip's lower edge (when needed) and across its
					// middle.
					b.draw(stripesR, 30, posY + worldY);
				}
				b.draw(stripesR, 30, posY + worldY + 60);
			}
		}

		void update() {
			waterDeg += delta * 100;

			wave0X -= delta * 20;
			wave1X -= delta * 20;

			// Two wave copies one screen width apart scroll left at 20 px per second. A copy that
			// has gone fully off screen jumps right by 2 × WIDTH, which makes the waves seamless.
			if (wave0X < -WIDTH) {
				wave0X += WIDTH * 2;
			}
			if (wave1X < -WIDTH) {
				wave1X += WIDTH * 2;
			}

		}

		void draw() {
			// The origin at the centre of the strip makes flipX mirror the strip in place.
			b.draw(texture, 0, posY + worldY, WIDTH / 2, a.h(texture) / 2,
					WIDTH, a.h(texture), flipX, flipY, 0);
			if (trainY > -1) {
				b.draw(trainTrackR, 0, trainY + worldY);
			}
		}
	}
	
	class FroggerCoin{
		Circle bounds;
		boolean collected;
		
		FroggerCoin(float x, float y){
			bounds = new Circle();
			bounds.set(x, y, 25);
		}
		
		void update(){
			// Collecting a coin adds 1 to the score and 7 to the coin total, and spawns 7 flying
			// coin effects. The collected flag makes update remove the coin in the same pass, so
			// it is only counted once.
			if(Intersector.overlaps(bounds, frogBounds)){
				collected = true;
				score++;
				
				g.addCoins(7);
				g.playSound(a.coinS);
				for (int i = 0; i < 7; i++) {
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}
			}
		}
		
		void draw(){
			m.drawTexture(a.coinR[0], bounds.x, bounds.y + worldY, false, false, 1, 0);
		}
	}

	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int transitionType) {
			reset();
		}
	};

	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {

		public boolean tap(float x, float y, int count, int button) {
			// Taps are ignored while the frog is carried off screen on a floater.
			if (started && (frogBounds.x < 0 || frogBounds.x > 480) && frogFloater != null) {
				return false;
			}
			
			if(started){
				jump(FORWARD);
			}

			return false;
		};

		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if(started && performedGesture == false){
				// Horizontal swipes are checked first, with a threshold of 20 after dividing by
				// Tools.Sx. They are refused from the outermost columns.
				if (deltaX / Tools.Sx < -20
						&& frogBounds.x > 60) {
					performedGesture = true;
					jump(LEFT);
				} else if (deltaX / Tools.Sx > 20
						&& frogBounds.x < 420) {
					performedGesture = true;
					jump(RIGHT);
				} else {
					// Screen y grows downward, so an upward swipe has a negative deltaY; negating
					// it makes upward swipes move the frog forward.
					deltaY = -deltaY;
					if (deltaY / Tools.Sy > 20) {
						performedGesture = true;
						jump(FORWARD);
					} else if (deltaY / Tools.Sy < -20) {
						performedGesture = true;
						jump(BACK);
					}
				}

			}
			
			return false;
		}

	};

}
