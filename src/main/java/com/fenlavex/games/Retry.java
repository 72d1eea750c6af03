/*
 * Runs a side-scrolling plane mini-game. Touch makes the plane climb, and releasing lets it sink.
 * Terrain pieces along the top and bottom edges, coins and a two-copy background scroll left each
 * frame. Assets load asynchronously: update polls the AssetManager each frame until loading
 * finishes, then builds the texture regions and calls reset. Terrain pieces recycle when they
 * leave the left edge, continuing the outline of the previous piece on the same side and dropping
 * coins while a batch count remains. Four circles around the rotated plane are tested against
 * every piece; a hit calls gameOver, whose transition listener resets the round.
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

public class Retry extends AppHandler{
	/**
	 * Virtual screen size, also used as the wrap distance for the two background copies.
	 */
	static final int WIDTH = 800, HEIGHT = 480;
	static final boolean PORTRAIT = false;
	static final int MUSIC = 5;
	OrthographicCamera cam;
	ShapeRenderer debug;
	ObjectShaker shaker;
	TextureRegion instructionsR;
	/**
	 * instrAlpha fades between 0 and 1 at 2 units per second, so a full fade takes half a second.
	 */
	float instrAlpha, x, y, delta;
	long propSound;
	boolean instructions, justTouched, isTouched, waitingToStart;
	Circle playCirc, closeCirc, exitCirc;
	AssetManager manager;
	Random gen;
	ParticleEffect smoke;
	
	 // backgrounds
	TextureRegion backgroundR;
	/**
	 * The x offsets of two background copies placed one WIDTH apart that leapfrog each other.
	 */
	int bk0, bk1 = WIDTH;
	/**
	 * The throttle is clamped to this range and passed directly as the propeller sound pitch.
	 */
	final float propThrottleMax = 2.4f, propThrottleMin = 1.4f;
	float propRot, propThrottle, velY, rotation, createCoinsCD;
	boolean gameOver;
	
	/**
	 * Terrain shape types; topR and bottomR have only five slots, and Terrain.draw picks regions
	 * by its own index mapping, not by these constants.
	 */
	static final int LOW = 0, LOW_MID = 1, MID = 2, MID_HIGH = 3, MID_LOW = 4, HIGH = 5, HIGH_MID = 6;
	TextureRegion bottomR[] = new TextureRegion[5], topR[] = new TextureRegion[5], planeR, propellerR; 
	/**
	 * planeBounds.x stays at 150 and only y moves; its radius 25 is used for coin pickup.
	 */
	Circle planeBounds, collisionPoint[] = new Circle[4];
	Array<Terrain> terrain;
	Array<RetryCoin> coins;
	/**
	 * The most recently changed piece on each side; the next piece on that side starts at its
	 * right edge and continues its height level.
	 */
	Terrain lastChangedTop, lastChangedBottom;
	/**
	 * The coins still to place in the current batch, decremented as pieces on the chosen side
	 * change type.
	 */
	int coinsToCreate;
	boolean createCoinsTop;
	Sound propellerS, crashS;
	
	/**
	 * When the game-over transition finishes, the round restarts; the id is ignored.
	 */
	TransitionListener listener = new TransitionListener(){
		public void transitionDone(int id){
			reset();
		}
	};
	Transition transition;
	
	public Retry(final Game game){
		super(game);
		gen = new Random();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800,480);
		debug = new ShapeRenderer();
		debug.setAutoShapeType(true); 
		shaker = new ObjectShaker();
		manager = new AssetManager();
		
		terrain = new Array<Terrain>();
		coins = new Array<RetryCoin>();
		
		// Button hit circles in camera coordinates, tested against the touch point.
		exitCirc = new Circle(760, 355, 34);
		playCirc = new Circle(400+78, 65, 60);
		closeCirc = new Circle(400-68, 65, 60);
		
		landscape = true;
		
		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("particles/planeSmoke"), Gdx.files.internal("particles"));
		
		planeBounds = new Circle(150, 0, 25);
		for (int i=0; i < 4; i++){
			collisionPoint[i] = new Circle();
		}
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	/**
	 * Fades the instructions panel, and accepts its buttons only once the alpha reaches 0.95; at
	 * 60 fps that takes about 29 frames from 0.
	 */
	void updateInstructions(){
		if (instructions && instrAlpha < 1.0f){
			instrAlpha += delta * 2;
			if (instrAlpha > 1.0f){
				instrAlpha = 1.0f;
			}
		}
		if (!instructions && instrAlpha > 0.0f){
			instrAlpha -= delta * 2;
			if (instrAlpha < 0.0f){
				instrAlpha = 0.0f;
			}
		}
		if (justTouched && instrAlpha >= 0.95f){ // dont allow touchings until almost full instructions open
			if (playCirc.contains(x, y)){
				instructions = false;
			}else if (closeCirc.contains(x, y)){ 
				leave();
			}
		}
	}
	/**
	 * The null check matters because propellerS is only assigned once loading completes.
	 */
	public void leave(){
		g.appTransition.start(1);
		if (propellerS != null){
			propellerS.stop();
		}
	}
	/**
	 * The last-changed links are cleared first so that the first new piece on each side starts at
	 * x 0. Indexes 0 to 9 build top pieces and 10 to 19 build bottom pieces, all flat LOW 100 px
	 * wide. Each side therefore spans x 0 to 1000, which covers the 800 px screen.
	 */
	void reset(){
		lastChangedTop = null;
		lastChangedBottom = null;
		gameOver = false;
		waitingToStart = true; 
		smoke.reset();
		propRot = 90.0f;
		coins.clear();
		coinsToCreate = 0;
		createCoinsCD = 0.0f;
		terrain.clear();
		for (int i=0; i < 20; i++){
			terrain.add(new Terrain(i < 10, true));
		}
		rotation = 0;
		propThrottle = 1.4f;
		planeBounds.y = HEIGHT / 2.0f;
		velY = 1.0f;
		updateCollisionPoints();
	}
	private void updateCollisionPoints(){
		// The points sit at fixed distances along angles relative to the heading: the nose at 42
		// px, then 34, 30 and 17 px at +85, -30 and -90 degrees.
		collisionPoint[0].setPosition(planeBounds.x + MathUtils.cosDeg(rotation) * 42, planeBounds.y + MathUtils.sinDeg(rotation) * 42);
		collisionPoint[1].setPosition(planeBounds.x + MathUtils.cosDeg(rotation + 85) * 34, planeBounds.y + MathUtils.sinDeg(rotation + 85) * 34);
		collisionPoint[2].setPosition(planeBounds.x + MathUtils.cosDeg(rotation - 30) * 30, planeBounds.y + MathUtils.sinDeg(rotation - 30) * 30);
		collisionPoint[3].setPosition(planeBounds.x + MathUtils.cosDeg(rotation - 90) * 17, planeBounds.y + MathUtils.sinDeg(rotation - 90) * 17);
	}

	/**
	 * The input is snapshotted into fields so that the nested Terrain and RetryCoin classes and
	 * the helpers read the same values this frame.
	 */
	public void update(float dl){
		delta = dl;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		// Until loading finishes, nothing else runs; assets and the terrain do not exist yet.
		if (loadingAssets){
			updateAssets();
			return;
		}
		
		shaker.update(dl);
		transition.update(dl);
		// The first touch starts play, but only when the instructions are hidden and no game over
		// is showing; the propeller loop starts only when sound is on.
		if (waitingToStart){
			if (justTouched && !instructions && !gameOver){
				waitingToStart = false;
				if (g.soundOn){
					propSound = propellerS.loop(0.4f);
				}
			}
		}
		if (!gameOver && !instructions && !waitingToStart){
			if (isTouched){
				// velY is in pixels per frame and is added to y below without dl. Holding climbs
				// at 15 per second up to about 4. Releasing sinks at 7 per second while velY is
				// above -5. Example: from -5, holding reaches 4 in 0.6 s.
				propThrottle += dl * 1.4f;
				propellerS.setPitch(propSound, 1.2f);
				propRot += 2800 * dl;
				if (velY < 4){
					velY += 15 * dl; 
				}
			}else {
				if (velY > -5.0f){
					propThrottle -= dl;
					velY -= 7 * dl; 
					propRot += 1400 * dl;
				}
			}
			planeBounds.y += velY;
			
			
			// A new batch is scheduled only after the previous batch is fully placed: 3 to 5 coins
			// after a cooldown of 1.5 to 3 s, on a randomly chosen side.
			if (coinsToCreate <= 0){
				createCoinsCD -= dl;
				if (createCoinsCD < 0){ 
					coinsToCreate = MathUtils.random(3,5);
					createCoinsCD = MathUtils.random(1.5f, 3.0f);
					createCoinsTop = MathUtils.randomBoolean();
				}
			}
		} 
		// Scrolling and the other per-frame updates run during any frame that is not waiting to
		// start and not over.
		if (!gameOver && !waitingToStart){
			
			propThrottle = MathUtils.clamp(propThrottle, propThrottleMin, propThrottleMax);
			propellerS.setPitch(propSound, propThrottle);
			
			// Speeds are rounded to whole pixels; at 60 fps, 300 * 0.0167 gives 5 px, and the
			// background's 155 * 0.0167 gives 3 px.
			final int velX = MathUtils.round(300.0f * dl);
			for (Terrain item : terrain){
				item.update(velX);
			}
			// The nose tilts 2 degrees per unit of vertical speed; for example, velY 4 gives 8
			// degrees up.
			rotation = velY * 2;
			// The loop iterates backwards because removeIndex shifts the later elements.
			for (int i=coins.size - 1; i >= 0; i--){
				RetryCoin item = coins.get(i);
				item.update(velX);
				
				if (item.collected || item.bounds.x < -100){ 
					coins.removeIndex(i);
				}
			}
			if (instructions){
				propRot += 1400 * dl;
			}
			
			// The smoke follows the nose point, the same offset as collisionPoint[0].
			smoke.setPosition(planeBounds.x + MathUtils.cosDeg(rotation) * 42, planeBounds.y + MathUtils.sinDeg(rotation) * 42);
			smoke.update(dl);
			
			final int velBk = MathUtils.round(dl * 155);
			bk0 -= velBk;
			bk1 -= velBk;
			
			// A copy that has fully left the screen jumps 1600 px to sit behind the other copy;
			// for example, -802 becomes 798.
			if (bk0 <= -(WIDTH)){
				bk0 += WIDTH * 2; 
			}
			if (bk1 <= -(WIDTH)){
				bk1 += WIDTH * 2;
			} 
			// The terrain loop above tested the previous frame's points; these new points are
			// checked on the next frame.
			updateCollisionPoints();
		}
		// The exit button is hit-tested only while the instructions are hidden, matching its
		// fade-out in drawDefaultUI.
		if (justTouched && !instructions && exitCirc.contains(x,y)){
			leave(); 
		}
		updateInstructions();
	}

	public void load(){
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		instrAlpha = 1.0f;
		instructions = true;
		loadAssets();
	}
	/**
	 * Only queues the assets; none can be fetched until manager.update returns true in
	 * updateAssets.
	 */
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music5.mp3", Music.class);
		manager.load("games/retry/background.png", Texture.class); 
		manager.load("games/retry/bottom.png", Texture.class);
		manager.load("games/retry/top.png", Texture.class);
		manager.load("games/retry/items.atlas", TextureAtlas.class);
		manager.load("games/retry/propeller.ogg", Sound.class);
		manager.load("games/retry/crash.mp3", Sound.class);
		
	}
	/**
	 * Polled once per frame. When the manager finishes, it builds every region and sound, clears
	 * loadingAssets and starts the first round through reset.
	 */
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		if (manager.update()){ 
			a.setMusic(manager.get("music/music5.mp3", Music.class));

			TextureAtlas atlas = manager.get("games/retry/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			planeR = atlas.findRegion("plane");
			propellerR = atlas.findRegion("propeller");
			
			backgroundR = new TextureRegion(manager.get("games/retry/background.png", Texture.class), 0, 0, 800, 480);
			
			
			Texture texture = manager.get("games/retry/bottom.png", Texture.class);
			texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			
			// Each region is a fixed rectangle in the strip; the widths 100 and 200 match the flat
			// and sloped piece widths used by Terrain.
			bottomR[LOW] = new TextureRegion(texture, 0, 0, 100, 70);
			bottomR[LOW_MID] = new TextureRegion(texture, 110, 0, 100, 140);
			bottomR[MID] = new TextureRegion(texture, 220, 0, 100, 180);
			bottomR[MID_HIGH] = new TextureRegion(texture, 330, 0, 200, 140);
			bottomR[MID_LOW] = new TextureRegion(texture, 540, 0, 200, 180);
			
			texture = manager.get("games/retry/top.png", Texture.class);
			texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			
			topR[LOW] = new TextureRegion(texture, 0, 0, 100, 70);
			topR[LOW_MID] = new TextureRegion(texture, 110, 0, 100, 140);
			topR[MID] = new TextureRegion(texture, 220, 0, 100, 180);
			topR[MID_HIGH] = new TextureRegion(texture, 330, 0, 200, 140);
			topR[MID_LOW] = new TextureRegion(texture, 540, 0, 200, 180);
			
			propellerS = manager.get("games/retry/propeller.ogg", Sound.class);
			crashS = manager.get("games/retry/crash.mp3", Sound.class);
			
			loadingAssets = false;
			g.pet.setSize(0.2f);
			reset();
		}
	}
	
	/**
	 * Several points or pieces can hit in the same frame, so the early return stops a repeated
	 * shake, crash sound and transition restart.
	 */
	private void gameOver(){
		if (gameOver){
			return;
		}
		gameOver = true;
		shaker.shake(1.0f, 15.0f);
		g.playSound(crashS, 0.7f);
		transition.start(0);
		propellerS.stop();
	}
	
	public void dispose(){
		propellerS.stop();
		manager.clear();
	}
	
	/**
	 * The camera only moves while the shaker is active, and it is recentered before the UI so that
	 * it rests at the screen center once shaking ends.
	 */
	public void draw(){
		if (shaker.active){
			cam.position.set(shaker.x + WIDTH / 2, shaker.y + HEIGHT / 2, 0);
			cam.update();
		}
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		
		// Blending is off for the two background copies and back on for everything drawn over
		// them.
		b.disableBlending();
		b.draw(backgroundR, bk0, 0);
		b.draw(backgroundR, bk1, 0);
		
		b.enableBlending();
		
		for (RetryCoin item : coins){
			item.draw();
		}
		for (Terrain item : terrain){
			item.draw();
		}
		g.pet.lookAt(x, y);
		// The pet sits 20 px from the plane centre at 79 degrees past the heading; a delta of 0
		// while waiting holds its animation still.
		g.pet.draw(planeBounds.x + MathUtils.cosDeg(rotation + 79) * 20, -19.9f + planeBounds.y + MathUtils.sinDeg(rotation + 79) * 20, (waitingToStart ? 0 : delta));
		g.pet.setRotation(rotation);
		
		m.drawTexture(this.planeR, planeBounds.x, planeBounds.y, PORTRAIT, false, 1.0f, rotation);
		// The propeller sits 43 px along the heading. Its y scale of sin(propRot) swings between
		// -1 and 1, which makes the blade appear to spin around its centre.
		b.draw(propellerR, planeBounds.x + MathUtils.cosDeg(rotation - 2) * 43 - a.w(propellerR) / 2.0f, planeBounds.y + MathUtils.sinDeg(rotation - 2) * 43 - a.h(propellerR) / 2.0f,
				 a.w(propellerR) / 2.0f,  a.h(propellerR) / 2.0f,  a.w(propellerR), a.h(propellerR), 1, MathUtils.sinDeg(propRot), rotation);
		
		smoke.draw(b);
		g.renderFlyingCoins();
		
		cam.position.set(WIDTH / 2, HEIGHT / 2, 0);
		cam.update();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		// Called after b.end(); it begins a separate batch pass for the text.
		drawGameOver();
	}
	private void drawGameOver(){
		transition.draw();
		if (gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1.0f);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, 1, true);
			b.end();
		}
	}
	/**
	 * Draws the four collision points and the outlines of the sloped pieces; flat pieces'
	 * rectangles are not drawn.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0,0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		for (int i=0; i < 4; i++){
			debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);
		}
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		for (Terrain item : terrain){
			if (!flat(item.type)){
				debug.set(ShapeRenderer.ShapeType.Line);
				debug.polygon(item.polyBounds.getTransformedVertices());
			}
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	/**
	 * A single top or bottom edge piece. Flat types collide through rectBounds, while sloped types
	 * collide through polyBounds.
	 */
	class Terrain{
		Vector2 coinOffset;
		float posX, posY;
		boolean top;
		Polygon polyBounds;
		Rectangle rectBounds;
		int type, height;
		float width; 
		TextureRegion texture[];
		Terrain(boolean top, boolean flatOnly){
			polyBounds = new Polygon();
			rectBounds = new Rectangle();
			coinOffset = new Vector2();
			this.top = top;
			this.texture = top ? topR : bottomR;
			changeType(flatOnly);
		}
		/**
		 * The field height is a level from 0 to 2, inherited from the previous piece on this side,
		 * with a 30% chance of changing. Level 0 can rise through LOW_MID to level 1. Level 1 goes
		 * up to 2 with MID_HIGH or down to 0 with MID_LOW. Level 2 drops through HIGH_MID to level
		 * 1. Sloped pieces therefore always join two adjacent levels.
		 */
		void changeType(boolean flatOnly){
			Terrain lastChanged = (top ? lastChangedTop : lastChangedBottom);
			if (lastChanged != null){
				height = lastChanged.height;
			}else {
				height = 0;
			}
			boolean changeType = MathUtils.randomBoolean(0.3f);
			switch(height){
			case 0:
				if (changeType){
					type = LOW_MID;
					height = 1;
				}else 
					type = LOW;
				break;
			case 1:
				if (changeType){
					boolean changeHeight = MathUtils.randomBoolean();
					type = changeHeight ? MID_HIGH : MID_LOW; // MID_HIGH or MID_LOW
					height = changeHeight ? 2 : 0;
				}else {
					type = MID;
				}
				break;
			case 2:
				if (changeType){
					type = HIGH_MID;
					height = 1;
				}else {
					type = HIGH;
				}
				break;
			}
			// During the instructions, and for reset's initial pieces, the terrain is forced to
			// flat LOW at level 0.
			if (instructions || flatOnly){
				type = LOW;
				height = 0;
			}
			
			final float MIN_WIDTH = 100, MAX_WIDTH = 200;
			// This local variable shadows the field: the field keeps the level, and the local
			// holds the pixel height used for posY and coin placement.
			float height = 0;
			switch (type){
			case LOW:
				rectBounds.set(0, 0, 100, 70);
				coinOffset.set(50, 120);
				height = 70;
				break;
			case LOW_MID:
				// The top vertices are mirrored vertically so that the slope faces down into the
				// playfield.
				if (top) polyBounds.setVertices(new float[]{0, 70, 200, 0, 200, 140, 0, 140}); 
				else polyBounds.setVertices(new float[]{0, 0, 200, 0, 200, 140, 0, 70}); 
				coinOffset.set(100, 155);
				height = 140;
				break;
			case MID:
				rectBounds.set(0, 0, 100, 140);
				coinOffset.set(50, 190);
				height = 140;
				break;
			case MID_HIGH: 
				if (top) polyBounds.setVertices(new float[]{0, 40, 200, 0, 200, 180, 0, 180}); 
				else polyBounds.setVertices(new float[]{0, 0, 200, 0, 200, 180, 0, 140}); 
				coinOffset.set(100, 210);
				height = 180;
				break;
			case MID_LOW:
				if (top) polyBounds.setVertices(new float[]{0, 0, 200, 70, 200, 140, 0, 140}); 
				else polyBounds.setVertices(new float[]{0, 0, 200, 0, 200, 70, 0, 140}); 
				coinOffset.set(100, 155);
				height = 140;
				break;
			case HIGH:
				rectBounds.set(0, 0, 100, 180);
				coinOffset.set(50, 230);
				height = 180;
				break;
			case HIGH_MID:
				if (top) polyBounds.setVertices(new float[]{0, 0, 200, 40, 200, 180, 0, 180}); 
				else polyBounds.setVertices(new float[]{0, 0, 200, 0, 200, 140, 0, 180}); 
				coinOffset.set(100, 210);
				height = 180;
				break;
			}
			
			// Flat pieces are 100 px wide and sloped pieces 200 px, matching their regions.
			width = flat(type) ? MIN_WIDTH : MAX_WIDTH  ;
			posX = (lastChanged == null ? 0 : lastChanged.posX + lastChanged.width); // GENERATE POSX
			// Top pieces hang from the top edge; for example, HIGH at 180 px gives posY 300.
			posY = (top ? HEIGHT - height : 0);
			
			
			// A coin is placed in the open space beyond this piece. On a top LOW, 410 + 70 - 120 +
			// 10 gives y 360; on a bottom LOW, 120 - 10 gives y 110.
			if (coinsToCreate > 0){
				if (createCoinsTop && top){
					coins.add(new RetryCoin(posX + coinOffset.x, posY + height - (coinOffset.y) + 10));
					coinsToCreate--;
				}else if (!createCoinsTop && !top){
					coins.add(new RetryCoin(posX + coinOffset.x, posY + coinOffset.y - 10));
					coinsToCreate--;
				}
					
			}
			if (top){
				lastChangedTop = this;
			}else {
				lastChangedBottom = this;
			}
		}
		/**
		 * A piece recycles once it is fully past the left edge, then moves. Its bounds follow it
		 * before the collision test.
		 */
		void update(int velX){
			if (posX <= -width){
				changeType(false);
			}
			posX -= velX;
			rectBounds.x = posX;
			rectBounds.y = posY;
			polyBounds.setPosition(posX, posY);
			
			for (int i=0; i < 4; i++){
				if (flat(type)){
					if (rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y)){
						gameOver();
					}
				}else if (polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y)){
					gameOver();
				}
			}
		}
		/**
		 * Region indexes are chosen per type; MID_LOW and HIGH_MID reuse regions 3 and 4, mirrored
		 * horizontally by an x scale of -1 about their centre.
		 */
		void draw(){
			switch (type){
			case LOW: 
				b.draw(texture[0], posX, posY);
				break;
			case LOW_MID: 
				b.draw(texture[3], posX, posY);
				break;
			case MID:
				b.draw(texture[1], posX, posY);
				break;
			case MID_HIGH:
				b.draw(texture[4], posX, posY);
				break;
			case MID_LOW:
				b.draw(texture[3], posX, posY, a.w(texture[3]) / 2, a.h(texture[3]) / 2, a.w(texture[3]), a.h(texture[3]), -1, 1, 0);
				break;
			case HIGH:
				b.draw(texture[2], posX, posY);
				break;
			case HIGH_MID: 
				b.draw(texture[4], posX, posY, a.w(texture[4]) / 2, a.h(texture[4]) / 2, a.w(texture[4]), a.h(texture[4]), -1, 1, 0);
				break;
			}
		}
	}
	/**
	 * LOW, MID and HIGH use rectangle bounds; every other type uses a polygon.
	 */
	boolean flat(int type){
		switch(type){
		case LOW:
		case MID:
		case HIGH:
			return true;
		default:
			return false;
		}
	}
	class RetryCoin{
		boolean collected;  
		Circle bounds;
		float coinTime;
		int coinFrame;
		RetryCoin(float x, float y){
			bounds = new Circle();
			bounds.set(x,y,30);
		}
		/**
		 * Coin and plane radii of 30 and 25 mean a pickup happens when the centres come within 55
		 * px; the caller removes collected coins in the same frame. The animation steps every 0.04
		 * s through 20 frames, a 0.8 s loop.
		 */
		void update(float velX){
			bounds.x -= velX;
			if (Intersector.overlaps(bounds, planeBounds)){
				collected = true;
				g.addCoins(3);
				g.playSound(a.coinS);
				for (int i=0; i < 5; i++){
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}
			}
			coinTime += delta;
			if (coinTime >= 0.04f){
				coinTime = 0.0f;
				if (++coinFrame > 19){
					coinFrame = 0;
				}
			}
		}
		void draw(){
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, PORTRAIT, false, 1.0f, 0.0f);
		}
	}
	/**
	 * The exit button's alpha is the inverse of the panel's, so it fades in as the instructions
	 * fade out.
	 */
	void drawDefaultUI(){ 
		float opposite = 1-instrAlpha;
		b.setColor(1,1,1,opposite);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, PORTRAIT, false, 1, 0);
		
		b.setColor(1,1,1,1);
		g.drawCoins(-2, -124);
	}
	/**
	 * The panel is scaled as well as faded by instrAlpha, so it grows in as it opens; at alpha 0
	 * nothing is drawn.
	 */
	void drawInstructions(){
		if (instrAlpha == 0){
			return;
		}
		b.setColor(1,1,1,instrAlpha);
		
		b.draw(instructionsR, 400+5-a.w(instructionsR)/2.0f, 25, a.w(instructionsR)/2.0f,a.h(instructionsR)/2.0f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		
		b.setColor(1,1,1,1);
	}
}
