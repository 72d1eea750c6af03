/*
 * Runs a vertical scroller in which a balloon carrying the pet is steered left and right while
 * terrain walls scroll down both sides, with coins to collect and floating islands to avoid. load
 * resets the state and queues assets, and update polls the AssetManager until everything is ready
 * before gameplay starts. Each frame, update turns touches into a horizontal speed, scrolls the
 * terrain, coins and islands by one rounded pixel amount, and then rebuilds the balloon's
 * collision points. Terrain segments are recycled above the screen through changeType, which also
 * releases pending coins and nominates candidates for islands. A crash starts a transition whose
 * listener calls reset, and the instructions overlay must be dismissed before play resumes.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Balloon extends AppHandler {

	/**
	 * Coins still to place in the current batch; each terrain segment recycled by changeType
	 * consumes one until the count reaches zero.
	 */
	int coinsToCreate;
	float createCoinsCD;
	boolean createCoinsLeft;
	/**
	 * lastChangedLeft and lastChangedRight are the topmost segment of each side, so new segments
	 * stack on them; terrainToSpawnIsland is the most recently placed segment, which spawnIsland
	 * may pair with one on the opposite side.
	 */
	Terrain terrainToSpawnIsland, lastChangedLeft, lastChangedRight;
	float spawnIslandCD, posX, rotation;

	ObjectShaker shaker;
	Transition transition;
	ParticleEffect trail;
	TextureRegion backgroundR, instructionsR, islandR, balloonR;
	/**
	 * Terrain shapes; LOW, MID and HIGH are flat 100 px tall blocks, and the other four are 200 px
	 * slopes between those levels.
	 */
	static final int LOW = 0, LOW_MID = 1, MID = 2, MID_HIGH = 3, MID_LOW = 4, HIGH = 5, HIGH_MID = 6;
	TextureRegion[] terrainLeftR = new TextureRegion[5];
	TextureRegion[] terrainRightR = new TextureRegion[5];
	Sound crashS;
	float instrAlpha;
	AssetManager manager;
	boolean instructions, inSpace;
	Random gen = new Random();
	/**
	 * Seven points around the balloon, tested against every terrain and island bound; they are
	 * allocated once here and overwritten in place by updateCollisionPoints.
	 */
	Vector2[] collisionPoint = new Vector2[7];
	Array<Terrain> terrain;
	Array<BalloonCoin> coins;
	Array<Island> islands;
	Circle balloonBounds, playCirc, closeCirc, exitCirc;
	static final int MUSIC = 7;

	static final int WIDTH = 480, HEIGHT = 800;
	OrthographicCamera cam;
	ShapeRenderer debug;
	boolean isTouched, justTouched, gameOver;
	float delta, timePlayed, x, y;
	static final String folder = "balloon";
	float speed;

	public Balloon(Game game) {
		super(game);
		// Play and close sit on the instructions panel and exit is the in-game button, all in the
		// 480x800 camera space.
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 640, 34);
		cam = new OrthographicCamera();
		balloonBounds = new Circle();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		terrain = new Array();
		coins = new Array();
		islands = new Array();
		debug = new ShapeRenderer();
		debug.setAutoShapeType(true);
		manager = new AssetManager();
		shaker = new ObjectShaker();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		trail = new ParticleEffect();
		trail.load(Gdx.files.internal("particles/balloonTrail"), Gdx.files.internal("particles"));

		for (int i = 0; i < collisionPoint.length; i++) collisionPoint[i] = new Vector2();
		// Fixed vertical position of the balloon; only the world scrolls, so posY never changes.
		posY = 100;
	}

	class Terrain {

		float height;
		int width, type;
		TextureRegion[] texture;
		float posX, posY;
		boolean left;
		Polygon polyBounds = new Polygon();
		Rectangle rectBounds = new Rectangle();
		Vector2 coinOffset = new Vector2();
		float middlePointX;

		/**
		 * Callers must set lastChangedLeft/Right correctly first, because changeType stacks this
		 * segment on top of the last one on the same side.
		 */
		Terrain(boolean left, boolean start) {
			this.left = left;
			texture = (left) ? terrainLeftR : terrainRightR;
			changeType(start);
		}

		/**
		 * width acts as a level (0 low, 1 mid, 2 high) copied from the previous segment on this
		 * side. With a 30% chance the level shifts by one step through a slope: level 1 becomes
		 * MID_HIGH to level 2 or MID_LOW back to 0, each half the time. Otherwise a flat block at
		 * the same level is used.
		 */
		void changeType(boolean start) {
			Terrain last;
			if (left) last = lastChangedLeft;
			else last = lastChangedRight;
			if (last != null) width = last.width;
			else width = 0;
			boolean change = MathUtils.randomBoolean(0.3f);
			switch (width) {
				case 0:
					if (change) {
						type = LOW_MID;
						width = 1;
					} else type = LOW;
					break;
				case 1:
					if (change) {
						boolean b = MathUtils.randomBoolean();
						type = (b) ? MID_HIGH : MID_LOW;
						width = (b) ? 2 : 0;
					} else type = MID;
					break;
				case 2:
					if (change) {
						type = HIGH_MID;
						width = 1;
					} else type = HIGH;
					break;
			}
			// While instructions show, and for the initial segments from reset, only LOW blocks
			// are placed so the start is open.
			if (instructions || start) {
				type = 0;
				width = 0;
			}
			// width2 is the horizontal extent used to align right-side pieces to the 480 px edge;
			// slope polygons on the right are mirrored versions of the left ones.
			float width2 = 0;
			switch (type) {
				case 0:
					rectBounds.set(0, 0, width2 = 70, 100);
					coinOffset.set(120, 50);
					break; // low
				case 1:
					if (left) polyBounds.setVertices(new float[] {0,0, 70,0, 140, 200, 0,200});
					else polyBounds.setVertices(new float[] {70,0, 140,0, 140, 200, 0,200});
					coinOffset.set(155, 100);
					width2 = 138.2f;
					break; // low mid
				case 2: 
					rectBounds.set(0, 0, width2 = 140, 100);
					coinOffset.set(190, 50);
					break; // mid
				case 3:
					if (left) polyBounds.setVertices(new float[] {0,0, 140,0, 180,200, 0,200});
					else polyBounds.setVertices(new float[] {40,0, 180,0, 180,200, 0,200});
					coinOffset.set(210, 100);
					width2 = 176.6f;
					break; // mid high
				case 4:
					if (left) polyBounds.setVertices(new float[] {0,0, 140,0, 70,200, 0,200});
					else polyBounds.setVertices(new float[] {0,0, 140,0, 140,200, 70,200});
					coinOffset.set(155, 100);
					width2 = 138.2f;
					break; // mid low
				case 5: 
					rectBounds.set(0, 0, width2 = 180, 100);
					coinOffset.set(230, 50);
					width2 = 176.6f;
					break; // high
				case 6:
					if (left) polyBounds.setVertices(new float[] {0,0, 180,0, 140,200, 0,200});
					else polyBounds.setVertices(new float[] {0,0, 180,0, 180,200, 40,200});
					coinOffset.set(210, 100);
					width2 = 176.6f;
					break; // high mid
			}
			// Flat blocks are 100 tall and slopes 200, so stacking by posY + height leaves no
			// gaps.
			float targetHeight = (flat(type)) ? 100 : 200;
			height = targetHeight;			
			posX = (left) ? 0 : 480 - width2;
			posY = (last != null) ? last.posY + last.height : 0;
			// middlePointX is the coin column beside the wall. Left LOW gives 0 + 120 - 20 = 100;
			// right LOW has posX 410, so 410 - 120 + 70 + 20 = 380, the mirror image at 480 - 100.
			if (left) middlePointX = posX + coinOffset.x - 20;
			else middlePointX = posX - coinOffset.x + width2 + 20;
			if (coinsToCreate > 0) {
				coins.add(new BalloonCoin(middlePointX, posY + coinOffset.y));
				coinsToCreate--;
			}
			// Each recycled segment becomes the island candidate, replacing any earlier one that
			// was never paired.
			terrainToSpawnIsland = this;
			if (left) lastChangedLeft = this;
			else lastChangedRight = this;
		}

		/**
		 * delta here is the integer pixel scroll from Balloon.update, not seconds. A segment
		 * recycles only once it is entirely below y = 0, and the recycle happens before this
		 * frame's shift is applied.
		 */
		void update(int delta) {
			if (posY <= -height) {
				changeType(false);
			}
			posY -= delta;
			rectBounds.x = posX;
			rectBounds.y = posY;
			polyBounds.setPosition(posX,posY);
			for (int i = 0; i < collisionPoint.length; i++) {
				// Any single collision point inside the bound ends the game; flat types use the
				// rectangle and slopes use the polygon.
				if (flat(type)) {
					if (rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) gameOver();
				}
				else if (polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) gameOver(); 
			}
		}

		void draw() {
			// The five regions map to LOW, MID and HIGH blocks and two slope images; MID_LOW and
			// HIGH_MID reuse the LOW_MID and MID_HIGH images flipped vertically with scale -1
			// about their centre.
			switch (type) {
				case 0: b.draw(texture[0], posX, posY); break;
				case 1: b.draw(texture[3], posX, posY); break;
				case 2: b.draw(texture[1], posX, posY); break;
				case 3: b.draw(texture[4], posX, posY); break;
				case 4: b.draw(texture[3], posX, posY, a.w(texture[3])/2, a.h(texture[3])/2, a.w(texture[3]), a.h(texture[3]), 1, -1, 0); break;
				case 5: b.draw(texture[2], posX, posY); break;
				case 6: b.draw(texture[4], posX, posY, a.w(texture[4])/2, a.h(texture[4])/2, a.w(texture[4]), a.h(texture[4]), 1, -1, 0); break;

			}
		}
	}

	class BalloonCoin {

		Circle bounds;
		int coinFrame;
		float coinTime;
		boolean collected;

		BalloonCoin(float x, float y) {
			bounds = new Circle();
			bounds.set(x, y, 20);
		}

		/**
		 * delta is the pixel scroll distance, while the animation timer uses the frame time in
		 * seconds from Balloon.this.delta.
		 */
		void update(float delta) {
			bounds.y -= delta;
			// A hit awards 3 coins and spawns 5 flying coin effects; Balloon.update removes the
			// coin the same frame because collected is set.
			if (Intersector.overlaps(bounds, balloonBounds)) {
				collected = true;
				g.addCoins(3);
				g.playSound(a.coinS);
				for (int i = 0; i < 5; i++) g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
			}
			coinTime += Balloon.this.delta;
			// The animation advances one of 20 frames every 0.04 s, so a full spin takes 0.8 s.
			if (coinTime >= 0.04f) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19) coinFrame = 0;	
			}

		}

		void draw() {
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
		}
	}

	class Island {

		Polygon bounds;
		float posX, posY;

		Island(float x, float y) {
			bounds = new Polygon();
			this.posX = x;
			this.posY = y;
			// Outline in the island image's local coordinates; update offsets it by half the image
			// size so posX/posY act as the island's centre.
			bounds.setVertices(new float[] { 18,13, 43,1, 74,9, 92,41, 92,64, 0,64, 9,31 });
		}

		void update(float delta) {
			posY -= delta;
			bounds.setPosition(posX - a.w(islandR)/2, posY - a.h(islandR)/2);
			for (int i = 0; i < collisionPoint.length; i++) {
				if (bounds.contains(collisionPoint[i].x, collisionPoint[i].y)) gameOver();
			}
		}

		void draw() {
			m.drawTexture(islandR,posX,posY,false,false,1,0);
		}
	}

	/**
	 * Fades at 2 units per second, so a full fade takes 0.5 s. Buttons respond only when alpha is
	 * at least 0.95; the else belongs to the inner playCirc test, so close is checked only when
	 * play was not hit.
	 */
	void updateInstructions() {
		if (instructions) if (instrAlpha < 1) if ((instrAlpha += delta*2) > 1) instrAlpha = 1;
		if (!instructions) if (instrAlpha > 0) if ((instrAlpha -= delta*2) < 0) instrAlpha = 0;
		if (justTouched) {
			if (instrAlpha >= 0.95f) if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x,y)) leave();
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	/**
	 * Called when the crash transition finishes, so the round restarts behind the transition.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override public void transitionDone(int id) { reset(); }
	};

	/**
	 * Order matters: the last-changed references must be null before the new Terrain objects are
	 * built, so the left segments 0–9 and the right segments 10–19 each stack from y = 0 as LOW
	 * blocks, 0 to 900 in steps of 100.
	 */
	void reset() {
		lastChangedRight = lastChangedLeft = terrainToSpawnIsland = null;
		gameOver = false;
		trail.reset();
		speed = 0;
		instrAlpha = 1;
		instructions = true;
		spawnIslandCD = 5;
		islands.clear();
		timePlayed = 0;
		coins.clear();
		coinsToCreate = 0;
		createCoinsCD = 0;
		terrain.clear();
		for (int i = 0; i < 20; i++) {
			terrain.add(new Terrain(i < 10, true));
		}
		rotation = 0;
		posX = 240;
		// Collision points are refreshed so the first frame tests the centred, unrotated balloon.
		updateCollisionPoints();
	}

	float posY;

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		// Nothing else updates until every asset has loaded.
		if (loadingAssets) { updateAssets(); return; }
		shaker.update(delta);
		transition.update(delta);
		if (!gameOver && !instructions) {
			timePlayed += delta;
			// The cooldown runs only while no batch is pending; a new batch of 3–5 coins follows
			// after 1.5–3 s.
			if (coinsToCreate <= 0) {
				if ((createCoinsCD -= delta) < 0) {
					coinsToCreate = MathUtils.random(3,5);
					createCoinsCD = MathUtils.random(1.5f,3);
					createCoinsLeft = MathUtils.randomBoolean();
				}
			}	
			int touchIndex = -1;
			int touchIndex2 = -1;
			// Up to five pointers are checked, with x scaled from screen pixels to the 480 wide
			// camera; the last pointer found on each half wins.
			for (int i = 0; i < 5; i++) {
				float touchX = (float)Gdx.input.getX(i) * (float)WIDTH / (float)Gdx.graphics.getWidth();
				if (Gdx.input.isTouched(i)) {
					if (touchX > WIDTH/2) touchIndex2 = i;
					else touchIndex = i;
				}
			}
			// One side held accelerates toward it at 350/s up to ±200. Both sides held changes
			// nothing, and no touch decays speed to zero at the same rate.
			if (touchIndex > -1 && touchIndex2 == -1) {
				if ((speed -= delta * 350) < -200) speed = -200;
			} else if (touchIndex2 > -1 && touchIndex == -1) {
				if ((speed += delta * 350) > 200) speed = 200;
			}
			if (touchIndex == -1 && touchIndex2 == -1) {
				if (speed > 0) {
					if ((speed -= delta * 350) < 0) speed = 0;
				}
				if (speed < 0) {
					if ((speed += delta * 350) > 0) speed = 0;
				}
			}
			posX += speed * delta;
			spawnIslandCD -= delta;
			// Tilt follows speed: at ±200 the balloon leans ∓20 degrees.
			rotation = -speed/10;
			trail.setPosition(posX + MathUtils.cosDeg(-90+rotation) * 58,posY + 125+ MathUtils.sinDeg(-90+rotation) * 58);
			trail.update(delta);
			// The pickup circle is shifted ahead by the velocity, e.g. 16 px at speed 200, and
			// centred 175 px above posY.
			balloonBounds.set(posX + speed * 0.08f, posY + 175, 40);
			// This local value is the scroll speed and shadows the steering field: it is 250 px/s
			// growing by 2 per second played, capped at 450 after 100 s. At 60 fps and 250 px/s,
			// movement rounds to 4 px.
			float speed = 250 + Math.min(timePlayed * 2, 200);
			int movement = MathUtils.round(speed * delta);
			for (Terrain t : terrain) t.update(movement);			
			if (terrainToSpawnIsland != null) spawnIsland();
			// The lists are walked backwards so removeIndex does not skip the next element.
			for (int i = coins.size-1; i >= 0; i--) {
				BalloonCoin coin = coins.get(i);
				coin.update(movement);
				if (coin.collected || coin.bounds.y < -100) coins.removeIndex(i);
			}
			for (int i = islands.size-1; i >= 0; i--) {
				Island island = islands.get(i);
				island.update(movement);
				if (island.posY < -100) islands.removeIndex(i);
			}
			updateCollisionPoints();
		}
		if (justTouched) if (exitCirc.contains(x, y) && !instructions) leave(); 
		updateInstructions();
	}

	/**
	 * Each point lies at a fixed angle and radius around the pivot (posX, posY + 125), which is
	 * also the rotation origin used when drawing the balloon, so the points turn with the sprite.
	 */
	private void updateCollisionPoints() {
		collisionPoint[0].set(posX + MathUtils.cosDeg(90+rotation) * 84,posY + 125+ MathUtils.sinDeg(90+rotation) * 84);
		collisionPoint[1].set(posX + MathUtils.cosDeg(70+rotation) * 81,posY + 125+ MathUtils.sinDeg(70+rotation) * 81);
		collisionPoint[2].set(posX + MathUtils.cosDeg(110+rotation) * 81,posY + 125+ MathUtils.sinDeg(110+rotation) * 81);
		collisionPoint[3].set(posX + MathUtils.cosDeg(140+rotation) * 40,posY + 125 + MathUtils.sinDeg(140+rotation) * 40);
		collisionPoint[4].set(posX + MathUtils.cosDeg(40+rotation) * 38,posY + 125+ MathUtils.sinDeg(40+rotation) * 38);
		collisionPoint[5].set(posX + MathUtils.cosDeg(-64+rotation) * 55,posY + 125+ MathUtils.sinDeg(-64+rotation) * 55);
		collisionPoint[6].set(posX + MathUtils.cosDeg(245+rotation) * 55,posY + 125+ MathUtils.sinDeg(245+rotation) * 55);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		reset();
		// The theme picks between the two terrain, background and island image sets.
		inSpace = MathUtils.randomBoolean();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/balloon/" + "items.atlas", TextureAtlas.class);
		manager.load("games/balloon/" + (inSpace ? "terrain2Left.png" : "terrainLeft.png"), Texture.class);
		manager.load("games/balloon/" + (inSpace ? "terrain2Right.png" : "terrainRight.png"), Texture.class);
		manager.load("games/balloon/" + "crash.mp3", Sound.class);
	}

	/**
	 * The regions are cut from a fixed strip layout whose sizes match the bounds in changeType:
	 * 70, 140 and 180 wide blocks 100 tall, then 138 and 178 wide slopes 200 tall.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/balloon/" + "items.atlas", TextureAtlas.class);
			Texture texture = manager.get("games/balloon/" + (inSpace ? "terrain2Left.png" : "terrainLeft.png"), Texture.class);
			terrainLeftR[0] = new TextureRegion(texture, 0,0,70,100);
			terrainLeftR[1] = new TextureRegion(texture, 80,0,140,100);
			terrainLeftR[2] = new TextureRegion(texture, 230,0,180,100);
			terrainLeftR[3] = new TextureRegion(texture, 420,0,138,200);
			terrainLeftR[4] = new TextureRegion(texture, 570,0,178,200);
			texture = manager.get("games/balloon/" + (inSpace ? "terrain2Right.png" : "terrainRight.png"), Texture.class);
			terrainRightR[0] = new TextureRegion(texture, 0,0,70,100);
			terrainRightR[1] = new TextureRegion(texture, 80,0,140,100);
			terrainRightR[2] = new TextureRegion(texture, 230,0,180,100);
			terrainRightR[3] = new TextureRegion(texture, 420,0,138,200);
			terrainRightR[4] = new TextureRegion(texture, 570,0,178,200);
			backgroundR = atlas.findRegion(inSpace ? "background1" : "background");
			instructionsR = atlas.findRegion("instructions");
			islandR = atlas.findRegion(inSpace ? "island1" : "island");
			balloonR = atlas.findRegion("balloon");
			crashS = manager.get("games/balloon/" + "crash.mp3", Sound.class);
			loadingAssets = false;
			g.pet.setSize(0.23f);
		}
	}

	/**
	 * Starts transition id 0; its listener later calls reset.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
		shaker.shake(1,5);
		g.playSound(crashS, 1);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		// While shaking, the camera is offset from its centre (240, 400) by the shaker values.
		if (shaker.active) {
			cam.position.set(shaker.x + 240, shaker.y + 400, 0);
			cam.update();
		}
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn with blending off, then blending returns for the layers above
		// it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		trail.draw(b);
		for (BalloonCoin coin : coins) coin.draw();
		for (Island island : islands) island.draw();
		for (Terrain slope : terrain) slope.draw();
		// The pet hangs 24 px along the balloon's tilted axis below a point 102 px above posY, so
		// it swings with the rotation.
		float x = posX + MathUtils.cosDeg(-90+rotation) * 24;
		float y = posY + 102.115f + MathUtils.sinDeg(-90+rotation) * 24;
		g.pet.moveEyesRandomly(delta);
		g.pet.setRotation(rotation);
		g.pet.draw(x,y,delta);
		b.draw(balloonR, posX - a.w(balloonR)/2, posY, a.w(balloonR)/2, 125, a.w(balloonR), a.h(balloonR), 0.5f, 0.5f, rotation);
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		b.end();
		// Drawn after the batch ends because transition.draw handles its own drawing, then the
		// batch reopens for the text.
		drawGameOver();
	}

	/**
	 * The candidate waits until the cooldown ends. It is dropped if no opposite-side segment spans
	 * its coin height, and kept for a later frame if a segment spans that height but the pair of
	 * types does not match.
	 */
	private void spawnIsland() {
		if (spawnIslandCD > 0) return;
		float island1Y = terrainToSpawnIsland.posY + terrainToSpawnIsland.coinOffset.y;
		Terrain selected = null;
		for (Terrain slope : terrain) {
			if (terrainToSpawnIsland == slope || slope.left == terrainToSpawnIsland.left) continue;
			if (island1Y > slope.posY && island1Y < slope.posY + slope.height) {
				selected = slope;
				break;
			}
		}
		if (selected == null) {
			terrainToSpawnIsland = null;
			return;
		}
		// Islands appear only between narrow flat blocks: LOW with LOW or MID, or MID with LOW,
		// which leaves room to pass.
		if (terrainToSpawnIsland.type == LOW && (selected.type == LOW || selected.type == MID) ||
				(terrainToSpawnIsland.type == MID && selected.type == LOW)) {
			// Both branches place the island midway between the two middle points, e.g. 100 and
			// 380 give 240, before ±20 jitter.
			float island2X = selected.middlePointX + (terrainToSpawnIsland.middlePointX - selected.middlePointX)/2;
			if (terrainToSpawnIsland.left) island2X = terrainToSpawnIsland.middlePointX + (selected.middlePointX - terrainToSpawnIsland.middlePointX) / 2;
			islands.add(new Island(island2X + MathUtils.random(-20f,20f), island1Y));
			// After a spawn, the next island may appear only 2.5–4.5 s later.
			spawnIslandCD = MathUtils.random(2.5f,4.5f);
			terrainToSpawnIsland = null;
		} 
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
			b.end();
		}
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.circle(balloonBounds.x,balloonBounds.y,balloonBounds.radius);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		for (BalloonCoin coin : coins) debug.circle(coin.bounds.x, coin.bounds.y, coin.bounds.radius);
		for (int i = 0; i < collisionPoint.length; i++) debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.set(ShapeRenderer.ShapeType.Line);
		for (Terrain t : terrain) {
			if (!flat(t.type)) debug.polygon(t.polyBounds.getTransformedVertices());
			else debug.rect(t.rectBounds.x,t.rectBounds.y,t.rectBounds.width,t.rectBounds.height);
		}
		for (Island island : islands) debug.polygon(island.bounds.getTransformedVertices());
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1,1,1,alpha);
		m.drawTexture(a.button_exitR, exitCirc.x,exitCirc.y,false,false,1,0);
		b.setColor(1,1,1,1);
		g.drawCoins(-2,165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1,1,1,instrAlpha);
		// Both the alpha and the scale follow instrAlpha, so the panel shrinks as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}	

	boolean flat(int type) {
		return type == LOW || type == MID || type == HIGH;
	}

}
