/*
 * A ski minigame in which the world scrolls upward past a pet that stays at a fixed height and
 * only moves sideways. Each frame, update reads touch input, moves the background, obstacles,
 * coins and trail marks up by SPEED * delta, and steers the player toward the touched half of the
 * screen. load queues assets; update then polls updateAssets until they finish, and onAssetsLoaded
 * calls reset to seed four rows of obstacles. After that, one new row is spawned for every
 * OBJ_VERT_GAP of scroll. Hitting a solid obstacle calls gameOver, whose transition listener calls
 * reset again. The inner classes read the shared playerBounds, obstacles and coins lists to
 * resolve collisions and placement.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Skiis extends AppHandler{
	
	/**
	 * Screen size of the camera view; the playing field is OBJ_HOR_GAP * OBJ_PER_ROW = 1024 wide,
	 * so the camera pans sideways inside it.
	 */
	static final int WIDTH = 480, HEIGHT = 800;
	static final float OBJ_HOR_GAP = 256;
	static final float OBJ_VERT_GAP = 256;
	static final float OBJ_PER_ROW = 4;
	static final float PLAYER_OFFSET = -5;
	
	/**
	 * LEFT, RIGHT and NONE are steering values; JUMP doubles as the ramp obstacle type, one past
	 * the four obstacle sprite indices 0..3, and indexes the fifth entry of Obstacle's offset
	 * arrays.
	 */
	static final int NONE = 0, LEFT = 1, RIGHT = 2, JUMP = 4;
	static final String folder = "skiis";
	static final float SPEED = 260;
	static final float MAX_TURN_SPEED = 280;
	static final int MUSIC = 24;
	
	CoinManager coinManager;

	OrthographicCamera cam;
	CamHandler camHandler;
	ShapeRenderer debug;
	
	AssetManager manager;
	
	Sound hitS;
	
	Transition transition;
	
	float x, y, delta;
	boolean isTouched, justTouched;
	TextureRegion backgroundR, trailR, jumpR;
	/**
	 * Filled by Tools.loadArray and indexed by Obstacle.type 0..3.
	 */
	TextureRegion[] obstacleR = new TextureRegion[4];
	
	//Background variables
	float bk0Y, bk1Y, bk2Y;
	
	/**
	 * reset places the circle at y = HEIGHT * 0.625 = 500, and only x changes afterwards, so draw
	 * can sort obstacles around y 500.
	 */
	Circle playerBounds = new Circle(0, 0, 25);
	int turnDir;
	/**
	 * areaStartX/areaStartY form the spawn cursor over 256x256 tiles; screenScrolled counts scroll
	 * since the last spawned row.
	 */
	float areaStartX, areaStartY, jumpHeight, jumpDeg, jumpTurnMult, screenScrolled;
	boolean jumping, gameOver;	//gameOver = the state when player hits obstacle
	Array<Obstacle> obstacles = new Array<Obstacle>(); 
	
	/**
	 * Trail marks are recycled here; freeing one calls Trail.reset, which parks it at 9999.
	 */
	private final Pool<Trail> trailPool = new Pool<Trail>() {
		@Override
		protected Trail newObject () {
			return new Trail();
		}
	};
	
	
	Array<Trail> trail = new Array<Trail>();
	Array<SkiCoin> coins = new Array<SkiCoin>();
	/**
	 * Set to 1 and pre-decremented, so while grounded a trail mark is added on every frame.
	 */
	int trailF;
	
	Obstacle lastCreatedObstacle;
	
	float instrAlpha;
	
	boolean instructions;
	TextureRegion instructionsR;
	/**
	 * Button hit areas in screen coordinates, for example 428 - 116 = 312 and 800 - 555 = 245.
	 */
	Circle playCirc = new Circle(428 - 116, 800 - 555, 60);
	Circle closeCirc = new Circle(284 - 116, 800 - 555, 60);
	Circle exitCirc = new Circle(443, 640, 34);
	
	//UI
	void updateInstructions() {
		// Fades at 2 units per second, so a full fade takes half a second; buttons respond only
		// once the overlay is at least 95% visible.
		if(instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		if(justTouched && instrAlpha >= 0.95f) {
			if(playCirc.contains(x, y)) {
				instructions = false;
			} else if(closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
	
	/**
	 * Runs when the game-over transition finishes, which starts a fresh round.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int tag) {
			reset();
		}
	};
	
	public Skiis(final Game game) {
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		// The limit keeps the camera inside the 0..1024 field.
		camHandler = new CamHandler(cam, true);
		camHandler.setHorizontalLimit(0, OBJ_HOR_GAP * OBJ_PER_ROW);
		coinManager = new CoinManager(game);
		
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched; justTouched = g.m.justTouched;
		x = g.m.x; y = g.m.y;
		
		// While assets load, nothing else runs, because the regions used below are still null.
		if(loadingAssets) {
			updateAssets();
			return;
		}

		// The world freezes during instructions and after game over, but coin effects, the camera
		// and the transition still update below.
		if(!instructions && !gameOver) {
			float scroll = SPEED * delta;
			
			//Move background
			bk0Y += scroll;
			bk1Y += scroll;
			bk2Y += scroll;
			// Three 512-high tiles cycle: a tile that passes the top is moved 512 below the one
			// under it. From the reset values 512, 0, -512, after 288 px bk0Y reaches 800 and
			// becomes -224 - 512 = -736.
			if(bk0Y >= HEIGHT) bk0Y = bk2Y - 512;
			if(bk1Y >= HEIGHT) bk1Y = bk0Y - 512;
			if(bk2Y >= HEIGHT) bk2Y = bk1Y - 512;

			screenScrolled += scroll;
				
			// Resetting to 0 discards any overshoot; spawnObstacles re-anchors rows on the last
			// obstacle, so gaps do not drift.
			if(screenScrolled >= OBJ_VERT_GAP) {
				screenScrolled = 0;
				spawnObstacles(false);
			}
			
			areaStartY += scroll;

			// This local shadows the field; in the air, the strength captured at take-off is used
			// instead of the live touch.
			float jumpTurnMult = 1;
			if(jumping)
				jumpTurnMult = this.jumpTurnMult;
			
			//Control
			if(!jumping) {
				if(isTouched) {
					// Steering strength is the touch's distance from the centre as a fraction of
					// half the width; x = 360 gives 120 / 240 = 0.5, or 140 px/s to the right.
					jumpTurnMult = Math.abs(x - WIDTH / 2) / (WIDTH / 2);
					if(x >= WIDTH / 2) {
						turnDir = RIGHT;
					} else {
						turnDir = LEFT;
					}
				}
				else if(!g.pet.spine.isAnimationActive("ski_jump")) {
					g.pet.spine.setAnimation("ski_idle", true);
					turnDir = NONE;
				}
			}
			if(turnDir == RIGHT) {
				setSpineLean(jumpTurnMult);
				playerBounds.x += MAX_TURN_SPEED * delta * jumpTurnMult;
			} else if(turnDir == LEFT) {
				setSpineLean(-jumpTurnMult);
				playerBounds.x -= MAX_TURN_SPEED * delta * jumpTurnMult;
			} else setSpineLean(0);
			
			// Keeps the player inside the 1024-wide field.
			playerBounds.x = MathUtils.clamp(playerBounds.x, 24, 1000);
			
			//Jump animation
			if(jumping) {
				// jumpDeg rises 180° per second, so a jump lasts one second and jumpHeight peaks
				// at 1 halfway through.
				jumpHeight = MathUtils.sinDeg(jumpDeg += delta * 180);
				if(jumpDeg >= 180) {
					jumping = false;
					jumpHeight = 0;
				}
			}
			
			//Obstacles
			for(int i = obstacles.size - 1; i >= 0; i--) {
				Obstacle obstacle = obstacles.get(i);
				obstacle.update(scroll);
				if(obstacle.outOfScreen) {
					obstacles.removeIndex(i);
				}
			}
			
			//Coins
			for(int i = coins.size - 1; i >= 0; i--) {
				SkiCoin co = coins.get(i);
				co.update(scroll);
				if(!co.active) {
					coins.removeIndex(i);
				}
			}
			
			//Skii Trail
			for(int i = trail.size - 1; i >= 0; i--) {
				Trail r = trail.get(i);
				r.update(scroll);
				// Marks that are 10 px past the top go back to the pool.
				if(r.posY > Skiis.HEIGHT + 10) {
					trail.removeIndex(i);
					trailPool.free(r);
				}
			}
			
			if(--trailF <= 0 && !jumping) {
				trailF = 1;
				Trail trail = trailPool.obtain();
				trail.init();
				this.trail.add(trail); 
			}
			
			// Floating coin effects scroll with the world.
			coinManager.move(0, scroll);
		}
		
		coinManager.update(delta);
		
		camHandler.setTarget(playerBounds.x, HEIGHT / 2);
		camHandler.update();
		
		transition.update(delta);
		
		if(justTouched && exitCirc.contains(x, y) && !instructions) leave();
		
		updateInstructions();
	}
	
	/**
	 * dir ranges from -1 to 1 and sets the Shoe shear (±40), the Body rotation (90 ± 10) and the
	 * eye direction together.
	 */
	private void setSpineLean(float dir) {
		float shearX = 40 * dir;
		Skeleton skel = g.pet.spine.getSkel();
		skel.findBone("Shoe").setShearX(shearX);
		skel.findBone("Body").setRotation(90 + dir * 10);
		skel.findBone("Body").setShearX(shearX * 0.2f);
		g.pet.moveEyes(-90 + dir * 45, 10.2f);
	}
	
	private void jump() {
		// The ramp rectangle contains the player for several frames, so repeated calls during a
		// jump are ignored.
		if(jumping) return;
		// The jump animation plays only when the player is not steering; otherwise the lean pose
		// stays.
		if(turnDir == NONE)
			g.pet.spine.setAnimation("ski_jump", false);
		g.playSound(a.jumpS[MathUtils.random(2)]);
		jumping = true;
		// The last touch x fixes the sideways speed for the whole jump.
		jumpTurnMult = Math.abs(x - WIDTH / 2) / (WIDTH / 2);
		jumpDeg = 0;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, MathUtils.round(bk0Y));
		b.draw(backgroundR, 0, MathUtils.round(bk1Y));
		b.draw(backgroundR, 0, MathUtils.round(bk2Y));
		b.enableBlending();
		
		for(Trail t : trail) {
			t.draw();
		}
		
		// Ramps and obstacles above the player's y of 500 are drawn behind the pet; the rest are
		// drawn after it, so they overlap the pet.
		for(Obstacle obstacle : obstacles) {
			if(obstacle.type == JUMP || obstacle.bounds.y > 500)
				obstacle.draw();
		}
		
		//Player
		g.pet.setSize(0.3f + jumpHeight * 0.2f);
		// The shadow drops and shrinks as the pet rises: at jumpHeight 1, it is drawn 30 px lower
		// at scale 0.3 * 0.4 = 0.12.
		m.drawTexture(a.petShadowR, playerBounds.x, playerBounds.y + PLAYER_OFFSET - 30 * jumpHeight, 0.3f * (1 - 0.6f * jumpHeight), 0);
		g.pet.draw(playerBounds.x, playerBounds.y + PLAYER_OFFSET, delta);
		
		for(Obstacle obstacle : obstacles) {
			if(obstacle.type != JUMP && obstacle.bounds.y <= 500)
				obstacle.draw();
		}
		
		for(SkiCoin c : coins) {
			c.draw();
		}
		
		coinManager.draw();
		
		b.end();
		
		// A second pass draws the UI in fixed screen coordinates, independent of the camera pan.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		drawDefaultUI();
		drawInstructions();
		b.end();
		
		// Called after end because drawGameOver begins its own batch for the text.
		drawGameOver();
	}
	
	
	
	private void drawDebug() {
		// Blending is enabled so the 0.6 alpha set by setDebugColor shows the sprites underneath.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for(Obstacle rock : obstacles) {
			rock.debug();
		}
		
		//Debug player
		setDebugColor(Color.BLUE);
		debug.circle(playerBounds.x, playerBounds.y, playerBounds.radius);
		
		for(SkiCoin c : coins) {
			c.debug();
		}
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	/**
	 * Trail marks are freed to the pool before the list is cleared. The player is centred at x =
	 * 512 before the camera snaps to it, and all lists are emptied before the initial rows are
	 * spawned.
	 */
	void reset() {
		jumping = false;
		gameOver = false;
		playerBounds.setPosition(512, HEIGHT * 0.625f);
		bk0Y = 512; bk1Y = 0; bk2Y = -512;
		setSpineLean(0);
		camHandler.setValues(playerBounds.x, HEIGHT / 2, 1);
		areaStartX = 0;
		jumpHeight = jumpDeg = 0;
		// Initial rows start at -512 and continue downward, below the screen, so they scroll into
		// view.
		areaStartY = -512;
		obstacles.clear();
		screenScrolled = 0;
		for(Trail t : trail) {
			trailPool.free(t);
		}
		trail.clear();
		coins.clear();
		coinManager.clear();
		spawnObstacles(true);
	}
	
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}
	
	public void spawnObstacles(boolean isStart) {
		// Four rows at the start of a round, then one row per 256 px of scroll.
		int rows = isStart ? 4 : 1;
		
		// Places the new row one gap below the last obstacle's scrolled tile row.
		if(!isStart && lastCreatedObstacle != null)
			areaStartY = lastCreatedObstacle.tileY - OBJ_VERT_GAP;
			
		areaStartX = 0;
		
		for(int i = 0; i < rows * OBJ_PER_ROW; i++) {
			// Each tile has a 20% chance of staying empty.
			if(MathUtils.randomBoolean(0.2f)) {
				incrementTile();
				continue;
			}
			
			int xMin = 56;
			int xMax = 56;
			// Position inside the tile with margins: x in [start + 56, start + 200] and y in
			// [start + 40, start + 176].
			float x = MathUtils.random(areaStartX + xMin, areaStartX + OBJ_HOR_GAP - xMax);
			float yMin = 40;
			float yMax = 80;
			float y = MathUtils.random(areaStartY + yMin, areaStartY + OBJ_VERT_GAP - yMax);
			lastCreatedObstacle = new Obstacle(x, y, areaStartY);
			obstacles.add(lastCreatedObstacle);
			incrementTile();
		}
		
		// After a row is spawned, 1 to 4 coins are spread across equal slices of the field, 128
		// above the row; with 2 coins, each slice is 512 wide and the first coin lands in [25,
		// 487].
		if(!isStart && lastCreatedObstacle != null) {
			//Spawn credits
			int nCoins = MathUtils.random(1, 4);
			float jumpH = 128;
			float y = lastCreatedObstacle.tileY + jumpH;
			float xPart = OBJ_HOR_GAP * OBJ_PER_ROW / nCoins;
			for(int i = 0; i < nCoins; i++) {
				float coinXMin = 25;
				float coinXMax = 25;
				float x = MathUtils.random(xPart * i + coinXMin, xPart * (i + 1) - coinXMax);
				coins.add(new SkiCoin(x, y, 1));
			}
		}
	}
	
	/**
	 * Moves the cursor one column, wrapping to the next lower row after four columns.
	 */
	void incrementTile() {
		areaStartX += OBJ_HOR_GAP;
		if(areaStartX >= OBJ_HOR_GAP * OBJ_PER_ROW) {
			areaStartX = 0;
			areaStartY -= OBJ_VERT_GAP;
		}
	}
	
	private void loadAssets() {
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/background.png", Texture.class);
		manager.load("games/" + folder + "/hit.mp3", Sound.class);
	}
	
	private void updateAssets() {
		// Progress is read for the loading screen before manager.update advances the queue.
		loadingProgress = manager.getProgress();
		
		if(manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			
			hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);
			
			// Uses the 1024x512 top-left area of the texture as one background tile.
			backgroundR = new TextureRegion(manager.get("games/" + folder + "/background.png", Texture.class), 1024, 512);

			instructionsR = atlas.findRegion("instructions");
			jumpR = atlas.findRegion("jump");
			
			trailR = atlas.findRegion("trail");

			Tools.loadArray(atlas, obstacleR, "obstacle");
			
			loadingAssets = false;
			onAssetsLoaded();
		}
	}
	
	private void onAssetsLoaded() {
		g.pet.spine.setAnimation("ski_idle", true);
		Skeleton skel = g.pet.spine.getSkel();
		// Puts the ski on the pet's Shoe slot; dispose removes it again.
		skel.findSlot("Shoe").setAttachment(skel.getAttachment("Shoe", "ski"));
		reset();
	}

	@Override
	public void dispose() {
		// Restores the pet's pose and shoe, because the pet object outlives this game.
		manager.clear();
		Skeleton skel = g.pet.spine.getSkel();
		setSpineLean(0);
		skel.findSlot("Shoe").setAttachment(null);
	}
	
	private void gameOver() {
		g.pet.setAnimation("food_refuse", false);
		g.playSound(hitS);
		g.playSound(a.ouchS);
		gameOver = true;
		// Tag 0 is passed, and the listener resets on completion whatever the tag.
		transition.start(0);
	}
	
	private void drawGameOver() {
		transition.draw();
		if(gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, HEIGHT - 340, WIDTH, 1, true);
			b.end();
		}
	}
	
	
	
	
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float UIAlpha = (1 - instrAlpha);
		b.setColor(1, 1, 1, UIAlpha);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if(instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The instructions image is scaled by instrAlpha around its centre, so it shrinks as it
		// fades.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 1024 - 824, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	
	/**
	 * Types 0..3 are solid and collide through the circle; JUMP is a ramp using rectBounds.
	 * nonCoinBounds marks the area where coins may not stay.
	 */
	class Obstacle {
		
		Circle bounds;
		Rectangle nonCoinBounds, rectBounds;
		boolean outOfScreen;
		float rad[] = new float[] {27, 27, 30, 18};
		float xOffset[] = new float[] {0, 0, 0, -10, 0};
		float yOffset[] = new float[] {-54, -54, -36, -22, 10};
		int type; 
		float paddingX = 5;
		float paddingY = 15;
		float tileY;
		
		Obstacle(float x, float y, float tileY) {
			bounds = new Circle(); nonCoinBounds = new Rectangle(); rectBounds = new Rectangle();
			this.tileY = tileY;
			
			// 75% chance of type 0 or 1, 15% of type 2 or 3 and 10% of a ramp.
			float rand = MathUtils.random();
			if(rand < 0.75f) {
				type = MathUtils.random(1);
			} else if(rand < 0.9f){
				type = MathUtils.random(2, 3);
			} else {
				type = JUMP;
			}
			
			if(type < JUMP) {
				bounds.set(x, y, rad[type]);
				nonCoinBounds.set(x - a.w(obstacleR[type]) / 2 - xOffset[type], y - a.h(obstacleR[type]) / 2 - yOffset[type], a.w(obstacleR[type]), a.h(obstacleR[type]));
				// Coins already placed under the sprite's rectangle are deactivated and removed on
				// their next update.
				for(int i = 0; i < coins.size; i++) {
					SkiCoin coin = coins.get(i);
					if(Intersector.overlaps(coin.bounds, nonCoinBounds)) {
						coin.active = false;
					}
				}
			}
			else {
				// The trigger rectangle is 10 px narrower and 30 px shorter than the sprite. Three
				// coins follow the ramp at 86.7 px steps, with scales 1.15, 1.05 and 0.95.
				rectBounds.set(x - a.w(jumpR) / 2, y - a.h(jumpR) / 2, a.w(jumpR) - paddingX * 2, a.h(jumpR) - paddingY * 2);
				nonCoinBounds.set(x - a.w(jumpR) / 2 - paddingX, y - a.h(jumpR) / 2 - yOffset[type] - paddingY, a.w(jumpR), a.h(jumpR));
				for(int i = 0; i < 3; i++) {
					float coinX = rectBounds.x + rectBounds.width / 2;
					float coinY = rectBounds.y + rectBounds.height / 2 - 25;
					coins.add(new SkiCoin(coinX, coinY - 260 / 3f * i, 1.15f - 0.1f * i));
				}
			}
		}
		
		void update(float scroll) {
			bounds.y += scroll;
			rectBounds.y += scroll;
			nonCoinBounds.y += scroll;
			tileY += scroll;
			
			if(type == JUMP) {
				// Entering a ramp starts a jump; jump() ignores repeats.
				if(rectBounds.contains(playerBounds.x, playerBounds.y)) {
					jump();
				}
				if(rectBounds.y > HEIGHT + 10)
					outOfScreen = true;
			}
			else {
				//Check for player collision
				if(Intersector.overlaps(playerBounds, bounds)) {
					gameOver();
				}
				// Solid obstacles are kept until 75 px past the top, so their sprites leave the
				// screen fully.
				if(bounds.y > HEIGHT  + 75)
					outOfScreen = true;
			}
		}
		
		void draw() {
			if(type < JUMP) {
				m.drawTexture(obstacleR[type], bounds.x - xOffset[type], bounds.y - yOffset[type]);
			} else {
				m.drawTexture(jumpR, rectBounds.x + rectBounds.width / 2, rectBounds.y + rectBounds.height / 2 - yOffset[type]);
			}
		}
		
		public void debug() {
			setDebugColor(Color.RED);
			if(type < JUMP) {
				debug.circle(bounds.x, bounds.y, bounds.radius);
			} else {
				debug.rect(rectBounds.x, rectBounds.y, rectBounds.width, rectBounds.height);
			}
			setDebugColor(Color.YELLOW);
			debug.rect(nonCoinBounds.x, nonCoinBounds.y, nonCoinBounds.width, nonCoinBounds.height);
		}
	}
	
	class SkiCoin {
		
		static final float SCL = 1;
		float scale;
		Circle bounds;
		Coin coin;
		//Shrinking coin for effect =)
		boolean shrinking, active;
		
		/**
		 * A new coin deactivates itself if it overlaps another coin or an obstacle's
		 * nonCoinBounds; ramp coins, whose scale is not 1, skip ramps.
		 */
		SkiCoin(float x, float y, float scale) {
			bounds = new Circle();
			this.scale = scale;
			bounds.setRadius(23 * scale);
			bounds.setPosition(x, y);
			coin = new Coin(g, x, y);
			
			//Prevent coin spawning near with obstacles
			active = true;
			for(int i = 0; i < obstacles.size; i++) {
				Obstacle rock = obstacles.get(i);
				if((scale != 1 && rock.type == JUMP)) continue;
				if(Intersector.overlaps(bounds, rock.nonCoinBounds)) {
					active = false;
					break;
				}
			}
			for(int i = 0; i < coins.size; i++) {
				SkiCoin c = coins.get(i);
				if(c == this) continue;
				if(Intersector.overlaps(bounds, c.bounds)) {
					active = false;
					break;
				}
			}
		}
		
		void update(float scroll) {
			bounds.y += scroll;
			coin.pos.set(bounds.x, bounds.y);
			// The shrinking flag makes the 5-coin reward happen only once per coin.
			if(!shrinking && Intersector.overlaps(bounds, playerBounds)) {
				shrinking = true;
				coinManager.addCoins(5, bounds.x, bounds.y, scale * 0.8f);
				g.addCoins(5);
				g.playSound(a.coinS);
			}
			
			// The scale drops by 1 per second, so a coin of scale 1 vanishes after a second.
			if(shrinking) scale -= delta;
			
			if(scale <= 0 || coin.pos.y > HEIGHT + 25)
				active = false;
		}
		
		void draw() {
			if(!active) return;
			// Passing 0 as the time step freezes the coin animation on game over.
			coin.render(0, gameOver ? 0 : delta, Math.max(SCL * scale, 0));
		}
		
		void debug() {
			setDebugColor(Color.BROWN);
			debug.circle(bounds.x, bounds.y, bounds.radius);
		}
		
	}
	
	/**
	 * A pair of ski marks 9 px either side of the player, 5 px below its centre, that scroll up
	 * with the world.
	 */
	class Trail implements Pool.Poolable{
		
		boolean active;
		float posX, posY;
		
		void init() {
			active = true;
			posX = playerBounds.x;
			posY = playerBounds.y - 5;
		}
		
		void update(float scroll) {
			posY += scroll;
		}
		
		void draw() {
			float offset = 9;
			m.drawTexture(trailR, posX - offset, posY + 2);
			m.drawTexture(trailR, posX + offset, posY + 2);
		}

		@Override
		public void reset () {
			active = false;
			posX = posY = 9999;
		}
		
	}

}
