/*
 * Runs a tower defense mini-game inside the host app. Each frame, update() copies the landscape
 * touch state into fields and waits until the queued assets have loaded. It then advances wave
 * timers, enemy movement along a fixed route, tower targeting and projectile flight, after which
 * draw() renders everything in fixed layers. The inner Tower, Enemy and Projectile classes read
 * and change the outer state directly: scrap, lives, wave, delta and the three arrays. Enemies and
 * projectiles are recycled through pools. When lives reach zero a transition starts, and its
 * listener calls reset().
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pool.Poolable;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Comparator;

public class TowerDefense extends AppHandler {

	/**
	 * Virtual landscape resolution, shared by the camera and the shape renderer so both use the
	 * same coordinates as the touch input.
	 */
	static final int WIDTH = 800, HEIGHT = 480;
	/**
	 * Used only while dragging a tower: with the tower below the finger, it flips back above once
	 * the finger passes CHANGE_Y + BUILD_OFFSET = 195.
	 */
	static final float CHANGE_Y = 130f;
	/**
	 * Vertical gap between the finger and the dragged tower, added when the tower sits above the
	 * finger and subtracted when it sits below.
	 */
	static final float BUILD_OFFSET = 65f;
	
	//VARIABLES
	float delta, drawOrderT;
	/**
	 * topHalfOffset is true while the dragged tower is drawn above the finger.
	 */
	boolean topHalfOffset, isTouched, justTouched, gameOver;
	/**
	 * wave is a zero-based index into enemiesPerWave; scrap pays for towers and upgrades; lives
	 * drops by one per escaped enemy.
	 */
	int wave, enemiesToSpawn, enemiesSpawned, scrap, lives;
	/**
	 * A negative waveCountdownT means a wave is running; spawnT > 0 means another spawn is
	 * pending.
	 */
	float waveCountdownT, spawnT;
	Tower towerBeingBuilt, towerBeingUpgraded;
	/**
	 * Touch position copied once per frame so every inner class reads the same values.
	 */
	float x, y;
	
	/**
	 * Play and close buttons on the instructions screen; exitCirc is the in-game exit button.
	 */
	Circle playCirc = new Circle(478f, 65f, 60f);
	Circle closeCirc = new Circle(332f, 65f, 60f);
	Circle exitCirc = new Circle(760f, 440f, 34f);
	
	//ARRAYS
	Array<Tower> towers;
	Array<Enemy> enemies;
	Array<Projectile> projectiles;
	/**
	 * Freed enemies are reused by spawnEnemy; Enemy.reset is empty, so initialize() must set their
	 * state again.
	 */
	private final Pool<Enemy> enemyPool = new Pool<Enemy>() {
		protected Enemy newObject() {
			return new Enemy();
		}
	};
	private final Pool<Projectile> projectilePool = new Pool<Projectile>() {
		protected Projectile newObject() {
			return new Projectile();
		}
	};
	
	/**
	 * One reusable sorter for arrangeDrawOrder.
	 */
	Sort sorter = new Sort();
	
	//BOUNDS ARRAYS
	Rectangle[] pathBounds = {
			new Rectangle(0f, 202f, 121f, 60f), 
			new Rectangle(112f, 76f, 53f, 314f), 
			new Rectangle(164f, 346f, 193f, 43f), 
			new Rectangle(164f, 75f, 200f, 50f), 
			new Rectangle(301f, 124f, 59f, 222f), 
			new Rectangle(359f, 245f, 146f, 56f),
			new Rectangle(450f, 301f, 55f, 107f),
			new Rectangle(505f, 361f, 142f, 47f),
			new Rectangle(591f, 108f, 56f, 253f),
			new Rectangle(447f, 109f, 144f, 51f),
			new Rectangle(447f, 0f, 54f, 110f)
	};
	/**
	 * Five build slots stacked 60 units high along the right edge; slot i builds tower type i at
	 * towerCost[i].
	 */
	Rectangle buildTower0Bounds = new Rectangle(720f, 240f, 80f, 60f);
	Rectangle buildTower1Bounds = new Rectangle(720f, 180f, 80f, 60f);
	Rectangle buildTower2Bounds = new Rectangle(720f, 120f, 80f, 60f);
	Rectangle buildTower3Bounds = new Rectangle(720f, 60f, 80f, 60f);
	Rectangle buildTower4Bounds = new Rectangle(720f, 0f, 80f, 60f);
	/**
	 * The whole right-hand UI column, where towers may not be placed.
	 */
	Rectangle UIBounds = new Rectangle(720f, 0f, 80f, 384f);
	Circle[] treeBounds = {
			new Circle(667f, 36f, 30f), new Circle(746f, 427f, 30f), new Circle(42f, 439f, 30f)
	};
	Rectangle throneRect = new Rectangle(0f, 0f, 78f, 102f);
	Rectangle[] buildTowerBounds = {
			buildTower0Bounds, buildTower1Bounds, buildTower2Bounds, buildTower3Bounds, buildTower4Bounds
	};
	
	//WAVE VARIABLES
	int[] enemiesPerWave = {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 20, 21, 22, 23, 24, 25, 26, 27};
	
	//GAME VARIABLES
	static final int ARROW = 0;
	/**
	 * Tower type ids 0 to 4, starting with ARROW above; they index towerCost, towerR, the per-type
	 * arrays in Tower and Projectile, and the skin and animation names.
	 */
	static final int BOMB = 1;
	static final int FROST = 2;
	static final int TAR = 3;
	static final int BOOMERANG = 4;
	/**
	 * Deducted only in onPlaced; a placed tower's sale value starts at half this cost.
	 */
	int[] towerCost = {3, 4, 10, 15, 25};
	
	//TEXTURES
	TextureRegion shadowR, backgroundR, instructionsR, sludgeR, upgradeR, sellR;
	TextureRegion[] towerR = new TextureRegion[5];
	
	//SFX
	Sound arrowS, cannonS, explosionS, boomerangS, sludgeS, frostImpactS, frostS, upgradeS;
	/**
	 * One of these is picked at random for each enemy death.
	 */
	Sound[] balloonS = new Sound[3];

	//INSTRUCTIONS
	boolean instructions;
	/**
	 * Fades between 0 and 1 at 2 per second; the exit button uses 1 - instrAlpha.
	 */
	float instrAlpha;
	
	//ASSETS
	SkeletonData projectileD, towerD, enemyD;
	
	//DEFAULT VARS
	static final String folder = "games/towerDefense";
	AssetManager manager;
	/**
	 * Resets the game whenever the transition finishes; the id is ignored.
	 */
	TransitionListener listener = new TransitionListener(){
		public void transitionDone(int id) {
			reset();
		}
	};
	Transition transition;
	
	//OTHER
	CoinManager coinManager;
	/**
	 * Selects which file in the shared music folder is loaded.
	 */
	static final int MUSIC = 6;
	OrthographicCamera cam;
	/**
	 * Separate renderer with its own 2D projection, used only for the translucent range circles.
	 */
	ShapeRenderer renderer;
	
	//CONSTRUCTORS
	public TowerDefense(Game game) {
		super(game);
		towers = new Array<Tower>();
		enemies = new Array<Enemy>();
		projectiles = new Array<Projectile>();
		coinManager = new CoinManager(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		renderer = new ShapeRenderer();
		renderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		manager = new AssetManager();
		
		landscape = true;
		transition = new Transition(game);
		// Timing of the game-over transition, whose completion triggers reset().
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	//UPDATE AND HELPER METHODS
	public void update(float delta) {
		//SETUP
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		
		//LOAD ASSETS
		if (loadingAssets) {
			// Nothing else runs until loading finishes, not even the transition.
			updateAssets();
			return;
		}
		
		// Kept running during instructions and after game over, so the transition can still finish
		// and reset the game.
		transition.update(delta);
		
		//UPDATE
		if (!instructions) {
			if (justTouched && exitCirc.contains(x, y))
				leave();
			
			// Order matters: the upgrade and sell tap is handled before the menu sees the same
			// tap, and a tower chosen from the menu is positioned by updatePlacingTower in this
			// same frame.
			if (!gameOver) {
				updateMoyEyes();
				coinManager.update(delta);
				updateUpgradingTower();
				updateTowerMenu();
				updateSpawnTimers();
				updateUnits();
				updatePlacingTower();
				updateDrawOrder();			
			}
		}
		// Runs on every frame so the fade continues both while instructions are shown and while
		// they are hidden.
		updateInstructions();
	}
	
	private void updateMoyEyes() {
		if (isTouched)
			g.pet.lookAt(x, y);
		else g.pet.moveEyesRandomly(delta);
	}

	private void updateDrawOrder() {
		// Enemies are re-sorted every 0.2 s rather than every frame.
		drawOrderT -= delta;
		if (drawOrderT < 0) {
			arrangeDrawOrder();
			drawOrderT = 0.2f;
		}
	}

	private void updateUpgradingTower() {
		// Tapping sell sells the tower and clears the selection. Tapping upgrade keeps the tower
		// selected so it can be upgraded again. Any other tap deselects it.
		if (towerBeingUpgraded != null && justTouched) {
			if (towerBeingUpgraded.sellBounds.contains(x, y))
				towerBeingUpgraded.sellTower();
			else if (towerBeingUpgraded.upgradeBounds.contains(x, y)) {
				towerBeingUpgraded.upgradeTower();
				return;
			}
				
			towerBeingUpgraded = null;
		}
	}

	private void updateTowerMenu() {
		//UPDATE TOWER SELECTION AND STARTING BUILD
		if (justTouched) {
			for (int i = 0; i < buildTowerBounds.length; i++) 
				if (buildTowerBounds[i].contains(x, y) && scrap >= towerCost[i]) {
					towerBeingBuilt = new Tower(i);
					
					topHalfOffset = false;
					// Touches at y >= 65 start with the tower above the finger, lower ones with it
					// below.
					if (y >= BUILD_OFFSET) 
						topHalfOffset = true;
					
					// Returning here stops the same tap from also selecting a placed tower.
					return;
				}
			
			//UPGRADE SELECTION
			for (Tower tower : towers) {
				if (tower.bounds.contains(x, y)) {
					towerBeingUpgraded = tower;
					break;
				}
			}
		}
	}

	private void updatePlacingTower() {
		//UPDATE TOWER CLICK AND DRAG
		if (towerBeingBuilt != null) {		
			// Checked against the position set on the previous frame, so on release it reflects
			// the last drag position.
			boolean spotAvailable = spotAvailable();
			
			if (isTouched) {
				// Default position is above the finger. The lines below use hysteresis: the tower
				// moves below the finger once y < 65 and only returns above once y > 195, so it
				// does not flicker between 65 and 195.
				float yT = y + BUILD_OFFSET;
				
				//UPDATE OFFSET Y VALUE
				if (topHalfOffset) {
					if (y < BUILD_OFFSET) 
						topHalfOffset = false;
				} else {
					yT = y - BUILD_OFFSET;
					if (y > CHANGE_Y + BUILD_OFFSET) {
						topHalfOffset = true;
					}
				}
				
				// This position drives both the preview drawing and the overlap test in
				// spotAvailable.
				towerBeingBuilt.bounds.setPosition(x, yT);
				towerBeingBuilt.canBuild = spotAvailable;
			} else {
				// On release the tower is built only on a free spot; otherwise it is dropped and
				// no scrap is spent.
				if (spotAvailable) {
					towerBeingBuilt.onPlaced();
					towers.add(towerBeingBuilt);
				}

				towerBeingBuilt = null;
			}
		}
	}

	private void updateUnits() {
		//UPDATE ENTITIES
		for (int i = towers.size - 1; i >= 0; i--) {
			Tower t = towers.get(i);
			t.update();
			if (!t.active) towers.removeIndex(i);
		}
		
		for (int i = enemies.size - 1; i >= 0; i--) {
			Enemy e = enemies.get(i);
			e.update();
			if (!e.alive) {
				enemies.removeIndex(i);
				// Returned to the pool only after removal, so a pooled object is never still in
				// the array.
				enemyPool.free(e);
			}
		}

		for (int i = projectiles.size - 1; i >= 0; i--) {
			Projectile p = projectiles.get(i);
			p.update();
			if (!p.active) {
				projectiles.removeIndex(i);
				projectilePool.free(p);
			}
		}
	}

	private void updateSpawnTimers() {
		//COUNTDOWN TILL NEXT WAVE
		if (enemies.size == 0 && enemiesSpawned == enemiesToSpawn && waveCountdownT < 0) {
			wave ++;
			waveCountdownT = 6f;
		}
		
		//UPDATE WAVE COUNTDOWN AND START SPAWNING ENEMIES
		if (waveCountdownT >= 0) {
			// When the countdown crosses zero, spawning starts and the value stays negative, which
			// hides the "Wave in" label and marks the wave as running.
			waveCountdownT -= delta;
			if (waveCountdownT < 0)
				startSpawningEnemies();
		}
	
		//UPDATE SPAWNING ENEMIES AND SPAWN THEM
		if (spawnT > 0) {
			spawnT -= delta;
			if (spawnT <= 0) {	
				// The first spawn happens when the 0.1 s delay set in startSpawningEnemies runs
				// out.
				spawnEnemy();
			}
		}
	}
	
	/**
	 * Sets the delay before the next spawn. Even waves below 5 pause 2.2 s after every third enemy
	 * and 0.6 s otherwise, so wave 0 spawns at intervals of 0.6, 0.6, 2.2, 0.6. Odd waves below 5
	 * use a steady 1.2 s. In waves 5 to 9, waves 6 and 9 use a steady 1.3 s and the others pause
	 * 2.1 s after every fourth. From wave 10 on, multiples of 3 pause 1.9 s after every third and
	 * the others 2.1 s after every fifth.
	 */
	private void spawnEnemy() {
		Enemy enemy = enemyPool.obtain();
		enemy.initialize();
		enemies.add(enemy);
		
		enemiesSpawned ++;
		
		// Left at 0 after the last enemy, so the spawn timer stays idle.
		spawnT = 0;
		if (enemiesSpawned < enemiesToSpawn) {
			if (wave < 5) {
				if (wave % 2 == 0)
					spawnT = enemiesSpawned % 3 == 0 ? 2.2f : 0.6f;
				else spawnT = 1.2f;
			}
			else if (wave < 10) {
				if (wave % 3 == 0)
					spawnT = 1.3f;
				else spawnT = enemiesSpawned % 4 == 0 ? 2.1f : 0.5f;
			} else {
				if (wave % 3 == 0)
					spawnT = enemiesSpawned % 3 == 0 ? 1.9f : 0.5f;
				else spawnT = enemiesSpawned % 5 == 0 ? 2.1f : 0.6f;
			}
		}
	}

	private void startSpawningEnemies() {
		// The table covers waves 0 to 20; every later wave spawns 30 enemies.
		enemiesToSpawn = 30;
		if (wave < enemiesPerWave.length)
			enemiesToSpawn = enemiesPerWave[wave];
		enemiesSpawned = 0;
		spawnT = 0.1f;
	}

	/**
	 * A spot is rejected if the tower circle overlaps the path, a tree, another tower, the UI
	 * column or the throne.
	 */
	private boolean spotAvailable() {
		for (int i = 0; i < pathBounds.length; i++) {
			if (Intersector.overlaps(towerBeingBuilt.bounds, pathBounds[i])) {
				return false;
			}
		}
		for (int i = 0; i < treeBounds.length; i ++) {
			if (Intersector.overlaps(towerBeingBuilt.bounds, treeBounds[i]))
				return false;
		}
		for (int i = 0; i < towers.size; i++) {
			Tower t = towers.get(i);
			if (Intersector.overlaps(t.bounds, towerBeingBuilt.bounds))
				return false;
		}
		if (Intersector.overlaps(towerBeingBuilt.bounds, UIBounds))
			return false;
		return !Intersector.overlaps(towerBeingBuilt.bounds, throneRect);
	}
	
	//DRAW AND HELPER METHODS
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// The background is drawn without blending; blending is turned back on for everything
		// drawn after it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);

		b.enableBlending();
		g.pet.setSize(0.2f);
		g.pet.draw(48, 37, delta);
		
		if (waveCountdownT >= 0) {
			a.font.getData().setScale(0.3f);
			a.font.setColor(0, 0, 0, 0.5f);
			// Rounded up, so 5.2 s left shows "Wave in 6".
			a.font.draw(b, "Wave in " + MathUtils.ceil(waveCountdownT), 8, 240);
			a.font.setColor(Color.WHITE);
		}
	
		for (int i = 0; i < buildTowerBounds.length; i ++) {
			float x = buildTowerBounds[i].x + buildTowerBounds[i].width / 2;
			float y = buildTowerBounds[i].y + buildTowerBounds[i].height / 2;

			a.font.getData().setScale(0.3f);
			// Cost label for each slot, left-aligned and placed from the slot's center.
			a.font.draw(b, Integer.toString(towerCost[i]), x - 38, y - 10, 
					80, 8, false);
		}
		
		a.font.getData().setScale(0.35f);
		// Centered in a 100-unit box starting at 727: scrap on the lower line, lives above it.
		a.font.draw(b, Integer.toString(scrap), 727f, 340f, 100, 1, false);
		a.font.draw(b, Integer.toString(lives), 727f, 370f, 100, 1, false);
		
		//DRAW UNITS
		for (Projectile p : projectiles)
			if (p.drawOrder == -1) p.draw();
		coinManager.draw();
		for (Enemy e : enemies) {
			e.drawShadow();
		}
		for (Tower t : towers)
			t.draw();
		for (Enemy e : enemies) {
			e.draw();
		}
		for (Projectile p : projectiles)
			if (p.drawOrder == 0) p.draw();
		for (Tower t : towers)
			t.drawUpgradeButton();
		if (towerBeingBuilt != null)
			towerBeingBuilt.draw();
		
		drawDefaultUI();
		drawInstructions();
		b.end();
		// Called after b.end() because it draws the transition and then opens its own batch for
		// the text.
		drawGameOver();
	}
	
	void arrangeDrawOrder() {
		sorter.sort(enemies, new Comparator<Enemy>() {
			public int compare(Enemy o1, Enemy o2) {
				// Descending y, so enemies lower on screen are drawn later and overlap those above
				// them.
				return Float.compare(o2.bounds.y, o1.bounds.y);
			}
		});
	}
	
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				// At 2 per second a full fade takes 0.5 s.
				instrAlpha += delta * 2;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}
			
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		} 
		
		// The buttons respond only while the panel is almost fully visible.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y))
				leave();
		}
	}
	
	public void leave() {
		g.appTransition.start(1);
	}
	
	/**
	 * Shows the instructions at full alpha and resets the state before queuing assets; update()
	 * returns early until they load.
	 */
	public void load() {
		g.app = this;
		communicator.showBanners(false);
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	//ASSETSMANAGER
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		// Only queued here; manager.update() in updateAssets loads them step by step.
		manager.load("music" + "/" + "music" + MUSIC + ".mp3", Music.class);
		manager.load(folder + "/items.atlas", TextureAtlas.class);	
		manager.load(folder + "/projectiles" + "/" + "skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/towers" + "/" + "skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/enemies" + "/" + "skeleton.atlas", TextureAtlas.class);
		
		manager.load(folder + "/sfx" + "/" + "arrow" + ".mp3", Sound.class);
		manager.load(folder + "/sfx" + "/" + "cannon" + ".mp3", Sound.class);
		manager.load(folder + "/sfx" + "/" + "explosion" + ".mp3", Sound.class);
		manager.load(folder + "/sfx" + "/" + "boomerang" + ".mp3", Sound.class);
		manager.load(folder + "/sfx" + "/" + "sludge" + ".mp3", Sound.class);
		manager.load(folder + "/sfx" + "/" + "frostImpact" + ".mp3", Sound.class);
		manager.load(folder + "/sfx" + "/" + "frost" + ".mp3", Sound.class);
		manager.load(folder + "/sfx" + "/" + "upgrade" + ".mp3", Sound.class);
		for (int i = 0; i < 3; i ++) {
			manager.load(folder + "/sfx" + "/" + "balloon" + Integer.toString(i) + ".mp3", Sound.class);
		}
	}

	private void updateAssets() {
		// Progress feeds the loading screen; handles are fetched only after manager.update()
		// reports everything done, using the same paths as loadAssets.
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music" + "/" + "music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas items = manager.get(folder + "/items.atlas", TextureAtlas.class);
			TextureAtlas projectile = manager.get(folder + "/projectiles" + "/" + "skeleton.atlas", TextureAtlas.class);
			TextureAtlas tower = manager.get(folder + "/towers" + "/" + "skeleton.atlas", TextureAtlas.class);
			TextureAtlas enemy = manager.get(folder + "/enemies" + "/" + "skeleton.atlas", TextureAtlas.class);
			
			// The last argument is a per-set scale factor for the skeleton data.
			projectileD = a.createSkeletonData(projectile, folder + "/projectiles", 0.8f);
			towerD = a.createSkeletonData(tower, folder + "/towers", 0.9f);
			enemyD = a.createSkeletonData(enemy, folder + "/enemies", 1f);	
			
			// The shadow region comes from the enemy atlas, not the items atlas.
			shadowR = enemy.findRegion("shadow");
			backgroundR = items.findRegion("background");
			instructionsR = items.findRegion("instructions");
			sludgeR = items.findRegion("sludge");
			upgradeR = items.findRegion("upgrade");
			sellR = items.findRegion("sell");
			
			Tools.loadArray(items, towerR, "tower");
			
			arrowS = manager.get(folder + "/sfx" + "/" + "arrow" + ".mp3", Sound.class);
			cannonS = manager.get(folder + "/sfx" + "/" + "cannon" + ".mp3", Sound.class);
			explosionS = manager.get(folder + "/sfx" + "/" + "explosion" + ".mp3", Sound.class);
			boomerangS = manager.get(folder + "/sfx" + "/" + "boomerang" + ".mp3", Sound.class);
			sludgeS = manager.get(folder + "/sfx" + "/" + "sludge" + ".mp3", Sound.class);
			frostImpactS = manager.get(folder + "/sfx" + "/" + "frostImpact" + ".mp3", Sound.class);
			frostS = manager.get(folder + "/sfx" + "/" + "frost" + ".mp3", Sound.class);
			upgradeS = manager.get(folder + "/sfx" + "/" + "upgrade" + ".mp3", Sound.class);
			for (int i = 0; i < 3; i ++)
				balloonS[i] = manager.get(folder + "/sfx" + "/" + "balloon" + Integer.toString(i) + ".mp3", Sound.class);

			// Cleared last, so game logic and drawing never run with unassigned assets.
			loadingAssets = false;
		}
	}
	
	private void gameOver() {
		// The flag stops all game logic in update(); when the transition completes, the listener
		// calls reset().
		gameOver = true;
		transition.start(0);
	}
	
	public void dispose() {
		manager.clear();
	}
	
	private void drawGameOver() {
		transition.draw();		
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1f);
			a.font.getData().setScale(1f);
			
			// Centered across the full width, with wrapping enabled for the line break.
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}

	//AUXILIARY DRAW METHODS
	private void drawDefaultUI() {
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(2, -50);
	}
	private void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// Centered at x = 405 and scaled by instrAlpha around its own center, so the panel grows
		// while it fades in and shrinks while it fades out.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, 
				a.w(instructionsR) / 2, a.h(instructionsR) / 2, 
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0); 
		b.setColor(1, 1, 1, 1);
	}
	
	//CLASSES
	class Tower {
		/**
		 * bounds (radius 20) is both the footprint and the tap target; the upgrade and sell
		 * buttons sit 30 units right-down and left-down of it.
		 */
		Circle bounds, upgradeBounds, sellBounds;
		
		boolean active, canBuild;
		/**
		 * fireT keeps counting down while there is no target, so a tower fires at once on
		 * acquiring a target if its cooldown has already passed.
		 */
		float fireCD, fireT;
		float[] towerFireCD = {
				0.9f, 3.3f, 2.5f, 3.8f, 3.0f
		};
		int type, level, upgradeCost, baseUpgradeCost[] = {
			4, 6, 15, 20, 30	
		};
		/**
		 * Fixed at the placed position; upgradeTower must resize it when range grows.
		 */
		Circle rangeCheck;
		float baseRange[] = {
			120f, 90f, 80f, 100f, 160f	
		}, range;
		float damage[] = {
				1.3f, 4f, 0.4f, 2.5f, 3.9f
		};
		float dmg, value;
		Enemy target;
		SpineObject spine;
		Bone muzzle;
		/**
		 * Range grows 10% only while below this cap, so it can end above it: 160 becomes 176,
		 * 193.6, 212.96 and then 234.26, after which it stops.
		 */
		static final float MAX_RANGE = 220f;

		Tower(int type) {
			bounds = new Circle(0, 0, 20);
			upgradeBounds = new Circle(0,  0, 25);
			sellBounds = new Circle(0,  0, 25);
			rangeCheck = new Circle();
			
			this.type = type;
			range = baseRange[type];
			dmg = damage[type];
			fireCD = towerFireCD[type];
			
			// Starts with the "tower<type>_0" skin; upgrades switch the suffix.
			spine = new SpineObject(g, towerD, "idle", 0.2f, "tower" + type + "_0");
			spine.setRotation(-90, "rotation");
			muzzle = spine.getSkel().findBone("muzzle");
		}

		public void onPlaced() {
			scrap -= towerCost[type];
			// For example, a frost tower costs 10 and is first worth 5.
			value = towerCost[type] / 2f;
			active = true;	
			
			upgradeCost = baseUpgradeCost[type];
			
			// Range circle, buttons and skeleton are all fixed here, because a placed tower never
			// moves.
			rangeCheck.set(bounds.x, bounds.y, range);
			upgradeBounds.setPosition(bounds.x + 30, bounds.y - 30);
			sellBounds.setPosition(bounds.x - 30, bounds.y - 30);
			
			spine.setPosition(bounds.x, bounds.y);
		}
	
		void update() {
			spine.update(delta);		
			
			if (!active) return;
			
			fireT -= delta;
			
			// A target is acquired in one frame and fired at from the next.
			if (target == null) {
				checkForEnemy();
			} else {
				fireAtTarget();
			}
		}

		private void fireAtTarget() {
			// The target is dropped if it is dying or dead, still off-screen (x or y <= 0), or out
			// of range; a new search follows next frame.
			if (!target.alive() || target.pos.x <= 0 || target.pos.y <= 0 || !rangeCheck.contains(target.pos)) {
				target = null;
			} else {
				float degrees = Tools.getAngle(bounds.x, bounds.y, target.pos.x, target.pos.y);
				spine.setRotation(degrees, "rotation");
				spine.update(delta);
				
				if (fireT <= 0) {
					spine.setAnimation("shoot", false);
					spine.addAnimation("idle", true);
					
					Projectile proj = projectilePool.obtain();
					// The shot starts at the muzzle bone's world position and carries the tower's
					// current, upgraded damage.
					proj.init(muzzle.getWorldX(), muzzle.getWorldY(), target, type, dmg);
					projectiles.add(proj);
					
					fireT = fireCD;
				}
			}
		}

		private void checkForEnemy() {
			// Takes the first in-range enemy in array order, which arrangeDrawOrder keeps sorted
			// by descending y; enemies still off-screen after spawning at x = -60 are skipped.
			for (Enemy e : enemies) {
				if (rangeCheck.contains(e.pos)) {
					if (e.pos.x <= 0 || e.pos.y <= 0) continue;
					target = e;
					break;
				}
			}
		}
		
		void draw() {
			// Preview shading: dark at half alpha where building is blocked, with the range circle
			// shown where it is allowed.
			if (towerBeingBuilt == this) {
				if (!canBuild)
					b.setColor(0, 0, 0, 0.5f);
				else {
					drawRange();
				}
				m.drawTexture(towerR[type], bounds.x, bounds.y);	
				b.setColor(Color.WHITE);
			} else {
				if (towerBeingUpgraded == this)
					drawRange();
				spine.draw();
			}
		}

		void drawUpgradeButton() {
			if (towerBeingUpgraded == this) {
				// The button is dimmed while scrap cannot cover the upgrade, though the tap is
				// still checked in upgradeTower.
				if (scrap < upgradeCost) 
					b.setColor(1, 1, 1, 0.2f);
				
				m.drawTexture(upgradeR, upgradeBounds.x, upgradeBounds.y);
				b.setColor(Color.WHITE);
				m.drawTexture(sellR, sellBounds.x, sellBounds.y);
				a.font.getData().setScale(0.3f);
				a.font.draw(b, Integer.toString(upgradeCost), 
						upgradeBounds.x - 50 + 13f, upgradeBounds.y - 13f, 100, 1, false);
			}
		}
		
		private void drawRange() {
			// The batch is ended first because ShapeRenderer draws separately, then restarted, so
			// callers must already be inside b.begin().
			b.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			renderer.updateMatrices();
				
			renderer.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.2f);
			
			renderer.begin(ShapeType.Filled);
			renderer.circle(bounds.x, bounds.y, range);
			renderer.end();
			
			Gdx.gl.glDisable(GL20.GL_BLEND); 
			b.begin();
		}
		
		public void upgradeTower() {
			// Each upgrade adds half its cost to the sale value, multiplies damage by 2.15, grows
			// range by 10% below the cap and doubles the next cost. For example, an arrow tower
			// goes from value 1.5 to 3.5, damage 1.3 to 2.795, range 120 to 132, with the next
			// upgrade costing 8.
			if (scrap >= upgradeCost) {
				g.playSound(upgradeS);
				value += upgradeCost * 0.5f;
				scrap -= upgradeCost;
				level ++;
				// The skin changes only for levels 1 and 2; later upgrades change stats only.
				if (level < 3)
					spine.setSkin("tower" + type + "_" + level);
				dmg *= 2.15f;
				if (range < MAX_RANGE) {
					range *= 1.1f;
				}
				rangeCheck.setRadius(range);
				upgradeCost *= 2;
			}
		}

		public void sellTower() {
			// The value is truncated, so an arrow tower worth 3.5 sells for 3; it is removed in
			// the next updateUnits pass.
			scrap += (int) value;
			active = false;
		}
	}
	
	/**
	 * Pooled enemy that walks one of two fixed ten-leg routes, each leg a direction and a
	 * distance. It escapes, costing a life, once it passes y = -60. When killed it stays in the
	 * array until its death animation ends, then alive turns false and it is freed.
	 */
	class Enemy implements Poolable{
		boolean alive;
		boolean lowPath;
		Vector2 pos;
		Circle bounds;
		float movementSpeed, deathT, dstWalked;
		/**
		 * Actual speed is this plus 2 per wave.
		 */
		final static float BASE_SPEED = 40f;
		
		float hp;
		int type;
		/**
		 * Scrap and coin reward per enemy type.
		 */
		int value[] = new int[]{
				1, 2, 3, 5	
		};
		int baseHitpoints[] = {
				2, 5, 8, 25	
		};
		
		static final int RIGHT = 0, LEFT = 1, UP = 2, DOWN = 3;
		/**
		 * step indexes both the direction and the distance tables; the two routes differ only in
		 * legs 1 and 3.
		 */
		int[] directionUpper = {RIGHT, UP, RIGHT, DOWN, RIGHT, UP, RIGHT, 
				DOWN, LEFT, DOWN};
		float[] dstToTargetUpper = {137, 136, 189, 83, 143, 109, 142, 251, 141, 500};
		
		int[] directionLower = {RIGHT, DOWN, RIGHT, UP, RIGHT, UP, RIGHT, 
				DOWN, LEFT, DOWN};		
		float[] dstToTargetLower = {137, 127, 189, 171, 143, 109, 142, 251, 141, 500};
		float dstToTarget;
		int direction;
		int step;
		SpineObject spine;
		
		/**
		 * Tar checks are throttled to once every 0.2 s.
		 */
		float checkTarT;
		boolean onTar;
		float frozenT;
		
		Enemy() {
			pos = new Vector2();
			bounds = new Circle(0, 0, 10);
			spine = new SpineObject(g, enemyD);
		}

		/**
		 * Sets every per-run field again, because pooled enemies keep the values from their last
		 * use.
		 */
		private void initialize() {
			deathT = 0;
			alive = true;
			
			//SPAWN TYPE
			float r = MathUtils.random();
			// Type rolls: at wave 8 and later, r < 0.07 gives type 3 (7%), r < 0.15 gives type 2
			// (8%), r < 0.27 gives type 1 (12%), and the rest type 0. At lower waves the higher
			// types drop out in turn.
			type = 0;
			if (r < 0.07f && wave > 7) {
				type = 3;
			} else if (r < 0.15f && wave > 4) {
				type = 2;
			} else if (r < 0.27f && wave > 1){
				type = 1;
			} 
			
			//SPAWN HP
			hp = baseHitpoints[type] + wave * 2.3f + wave * baseHitpoints[type] * 0.45f;
			
			//MOVEMENT SPEED
			movementSpeed = BASE_SPEED + wave * 2;
			// The HP formula above grows with wave; for example, a type 1 enemy at wave 3 has 5 +
			// 6.9 + 6.75 = 18.65 hp and speed 46, and type 3 moves at half speed.
			if (type == 3) {
				movementSpeed *= 0.5f;
			}
			
			step = 0;
			// Each enemy picks one of the two routes at random.
			lowPath = MathUtils.randomBoolean();
			updateTarget();
			
			// Spawns off-screen at x = -60 with y from 244 to 254; dstWalked only counts once x >=
			// 0, so the first 137-unit leg is measured from the screen edge.
			pos.set(-60, MathUtils.random(230, 240) + 14);
			
			spine.getSkel().setSlotsToSetupPose();
			spine.setSkin("enemy" + type);
			spine.setPosition(pos.x, pos.y);
			
			spine.setAnimation("moving", true);
			
			// The skeleton's own shadow is hidden; drawShadow draws a separate region instead.
			spine.getSkel().setAttachment("shadow", null);
		}

		private void updateTarget() {
			dstWalked = 0;
			dstToTarget = lowPath ? dstToTargetLower[step] : dstToTargetUpper[step];
			direction = lowPath ? directionLower[step] : directionUpper[step];				
		}

		private boolean alive() {
			// False as soon as the death animation starts, even though alive stays true until that
			// animation ends.
			return alive && deathT <= 0;
		}

		void update() {
			// A dying enemy only animates; when deathT runs out, alive turns false and updateUnits
			// frees it.
			if (deathT > 0) {
				updateSpine();
				
				deathT -= delta;
				if (deathT <= 0) alive = false;
				return;
			}
			
			checkIfOnTar();
			move();
			updateDebuffs();
			updateSpine();
		}

		private void updateSpine() {
			spine.update(delta);	
			spine.setPosition(pos.x, pos.y);
		}

		private void checkIfOnTar() {
			checkTarT -= delta;
			if (checkTarT <= 0) {
				checkTarT = 0.2f;
				onTar = false;
				
				for (Projectile p : projectiles) {
					if (p.type == TAR && p.tarBounds.contains(pos.x, pos.y)) {
						onTar = true;
						break;
					}
				}
			}
		}

		private void updateDebuffs() {
			if (frozenT > 0) {
				frozenT -= delta;
				if (frozenT <= 0) {
					spine.setAnimation("moving", true);
				}
			}
		}

		private void move() {
			float dis = delta * movementSpeed;
			// Frost slows to 30% and tar to 60%, and the two stack: at speed 50 with both, the
			// enemy moves 9 units per second.
			dis *= frozenT > 0 ? 0.3f : 1f;
			dis *= onTar ? 0.6f : 1f;
			switch (direction) {
			case RIGHT	:
				pos.x += dis;
				break;
			case LEFT	:
				pos.x -= dis;
				break;
			case UP		:
				pos.y += dis;
				break;
			case DOWN	:
				pos.y -= dis;
				break;
			}
			
			if (pos.x >= 0)
				dstWalked += dis;
			
			// Escaping the bottom edge costs one life; reaching zero lives starts the game-over
			// transition.
			if (pos.y <= -60) {
				alive = false;
				lives --;
				if (lives <= 0) {
					gameOver();
				}
			}
			// Overshoot is discarded when dstWalked resets, so each leg may run slightly past its
			// table distance.
			if (dstWalked >= dstToTarget) {
				step ++;
				updateTarget();
			}
			
			bounds.setPosition(pos.x, pos.y);
		}
		
		void draw() {
			spine.draw();
		}
		
		void drawShadow() {
			if (deathT > 0) return;
			b.setColor(1, 1, 1, 0.5f);
			m.drawTexture(shadowR, pos.x, pos.y - 32);
			b.setColor(Color.WHITE);
		}

		public void takeDmg(float damage) {
			// an enemy that is already dying must not be killed (and rewarded) again
			if (!alive()) return;
			hp -= damage;
			if (hp <= 0) onDied();
		}

		/**
		 * Kill rewards: full type value in scrap, while app-wide coins are capped at 3, so a type
		 * 3 enemy worth 5 gives 3. deathT keeps the enemy in the array for the length of the death
		 * animation.
		 */
		private void onDied() {
			scrap += value[type];
			spine.setAnimation("death", false);
			deathT = spine.getAnimationDuration("death");
			g.playSound(balloonS[MathUtils.random(balloonS.length - 1)]);
			
			coinManager.addCoins(value[type], pos.x, pos.y);
			g.addCoins(Math.min(3, value[type]));
			g.playSound(a.coinS, 0.8f);
		}

		public void applyEffect(int type) {
			// Only FROST has an effect; each frost hit restarts the 2 s slow.
			switch (type) {
			case FROST	:	
				g.playSound(frostImpactS);
				spine.setAnimation("frozen", true);
				frozenT = 2f;
				break;
			}
		}

		public void reset() {
			
		}
	}
	
	/**
	 * Pooled shot that homes on its target's current position every frame. On a hit it damages one
	 * enemy or an area, depending on type. Bombs and tar then stay for an impact phase, tar as a
	 * slowing puddle, while boomerangs may retarget up to three times, hitting at most four
	 * enemies.
	 */
	class Projectile implements Poolable{
		Vector2 pos, dir;
		float speed, impactEffectT;
		SpineObject projectile;
		int[] projectileSpeed = {400, 180, 250, 200, 250};
		int type, drawOrder;
		Enemy target;
		float dmg;
		boolean active;
		int bounces;
		
		/**
		 * Follows the projectile in flight and stays at the impact point during the 4 s tar
		 * puddle, where checkIfOnTar tests against it.
		 */
		Circle tarBounds = new Circle(0, 0, 24);
		
		Projectile() {
			pos = new Vector2();
			dir = new Vector2();
			projectile = new SpineObject(g, projectileD);

		}
		

		private void init(float startX, float startY, Enemy target, int type, float dmg) {
			this.target = target;
			this.type = type;
			this.dmg = dmg;
			
			// The firing sound plays as the shot is created.
			playSoundEffect();
			bounces = 0;
			impactEffectT = 0;
			active = true;
			pos.set(startX, startY);
			speed = projectileSpeed[type];
			
			projectile.getSkel().setSlotsToSetupPose();
			projectile.setAnimation("projectile" + type, true);
		}


		private void playSoundEffect() {
			switch (type) {
			case ARROW: g.playSound(arrowS); break;
			case BOMB: g.playSound(cannonS); break;
			case FROST: g.playSound(frostS); break;
			case TAR: g.playSound(sludgeS); break;
			case BOOMERANG: g.playSound(boomerangS, 0.7f); break;
			}
		}


		void update() {
			updateSpine();
			
			// During the impact phase the projectile no longer moves; it stays active until the
			// timer runs out.
			if (impactEffectT > 0) {
				impactEffectT -= delta;
				if (impactEffectT <= 0)
					active = false;
				return;
			}

			move();
			
			// A dying target deactivates the shot, but the hit test below still runs this frame.
			if (!target.alive()) active = false;
			if (target.bounds.contains(pos)) {
				target.applyEffect(type);
				
				// Bomb and tar damage every enemy within 40 units of the impact point; other types
				// damage only the target. The target gets applyEffect either way.
				if (type == BOMB || type == TAR)
					dmgEnemiesWithinRadius();
				else target.takeDmg(dmg);
				
				if (type == TAR) {
					// drawOrder -1 moves the puddle to the lowest draw layer.
					drawOrder = -1;
					impactEffectT = 4f;
				} else if (type == BOMB) {
					g.playSound(explosionS);
					projectile.setAnimation("explosionBomb", false);
					impactEffectT = projectile.getAnimationDuration("explosionBomb");
				} else if (type == BOOMERANG && bounces < 3) {
					bounces ++;
					
					// The shot ends if no other on-screen enemy is within 120 units.
					active = foundNewTarget();
				} else active = false;	
			}
		}


		private void updateSpine() {
			// Faces along the direction computed in the last move.
			projectile.setRotation(dir.angle(), "rotation");
			
			projectile.update(delta);
		}


		private void move() {
			// Recomputed toward the target every frame, which makes the shot home in.
			dir = target.pos.cpy().sub(pos);
			dir.nor();
			
			pos.x += dir.x * delta * speed;
			pos.y += dir.y * delta * speed;
			tarBounds.setPosition(pos.x, pos.y);
		}

		private void dmgEnemiesWithinRadius() {
			for (Enemy e : enemies) {
				float dst = Vector2.dst(pos.x, pos.y, e.pos.x, e.pos.y);
				
				if (dst < 40f) {
					e.takeDmg(dmg);
				}
			}
		}
		
		private boolean foundNewTarget() {
			for (Enemy e : enemies) {
				if (e == target) continue;
				// Picks the first other on-screen enemy in array order within range.
				if (e.pos.x <= 0 || e.pos.y <= 0) continue;
				float dis = Vector2.dst(pos.x, pos.y, e.pos.x, e.pos.y);
				if (dis < 120) {
					playSoundEffect();
					target = e;
					return true;
				}
			}
			return false;
		}


		private void draw() {
			// During the impact phase, tar is drawn as a static sludge region instead of its
			// skeleton.
			if (type == TAR && impactEffectT > 0) {
				m.drawTexture(sludgeR, pos.x, pos.y);
				return;
			}
			
			projectile.setPosition(pos.x, pos.y);
			projectile.draw();
		}


		public void reset() {
			// Drops the target reference when the projectile returns to its pool.
			target = null;
		}
	}
	
	void reset() {
		gameOver = false;
		towerBeingBuilt = null;
		towerBeingUpgraded = null;
		waveCountdownT = 8f;
		spawnT = 0;
		wave = 0;
		lives = 5;
		// Pooled objects are freed before the arrays are cleared so they can be reused; towers are
		// not pooled and are simply dropped. Starting scrap of 5 buys an arrow or a bomb tower.
		projectilePool.freeAll(projectiles);
		enemyPool.freeAll(enemies);
		towers.clear();
		enemies.clear();
		projectiles.clear();
		scrap = 5;
	}
}
