/*
 * Runs a beach room screen where the player spends coins to unlock seventeen scenery pieces one at
 * a time, each dropping or rising into place with a tween. Assets load asynchronously through an
 * AssetManager that update polls. Once loading finishes, every Decoration builds its Spine
 * skeleton, the list is sorted for drawing and the saved purchase count restores earlier unlocks.
 * update copies the shared input into fields that Decoration.update reads in the same frame,
 * handles the purchase button, the exit button and the back key, and steers the pet's gaze. The
 * stored purchase count doubles as the type id of the next decoration to unlock and as the index
 * into COST.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

public class Beach extends AppHandler {
	final static boolean PORTRAIT = true;
	final static int WIDTH = 480, HEIGHT = 800;
	protected final static String folder = "rooms/beach";
	
	float x, y, delta;
	boolean isTouched, justTouched, appLoaded;

	/**
	 * Type ids also set the purchase order: the decoration whose type equals upgradeLevel is the
	 * next one sold, so SEA is bought first and SEAGULL last.
	 */
	final static int SEA = 0, PALM_TREE2 = 1, CLOUD0 = 2, SAND_CASTLE = 3, HOUSE = 4, PALM_TREE1 = 5, BALL = 6,
			CLOUD1 = 7, BUCKET = 8, DUCK = 9, MATTRESS = 10, PALM_TREE0 = 11, CLOUD2 = 12,
			UMBRELLA = 13, SURF = 14, TOWEL = 15, SEAGULL = 16;
	final static String savePrep = "beach_";
	/**
	 * Price of the next purchase, indexed by upgradeLevel. With seventeen decorations only entries
	 * 0 to 16 are read, so the first buy costs 250 and the last, the seagull, costs 1050.
	 */
	final static int[] COST = { 250, 300, 350, 400, 450, 500, 550, 600, 650, 700, 750, 800,
			850, 900, 950, 1000, 1050, 1100,
			1150, 1200, 1250, 1300, 1350, 1400, 1450,
			1500, 1550, 1600, 1650, 1700, 1750, 1800, 1850,
			1900, 1950, 2000, 2050, 2100, 2150, 2200, 2250,
			2300, 2350, 2400, 2450, 2500, 2550, 2600, 2650,
			2700, 2750, 2800};
	// Decorations drawn from plain textures instead of spine skeletons
	final static int[] NOT_SPINE = { SEA, CLOUD0, CLOUD1, CLOUD2 };
	/**
	 * Width of one sea strip. Two strips placed one width apart scroll together and wrap, so the
	 * water stays continuous.
	 */
	final static float WATER_WIDTH = 960;
	
	/**
	 * Number of decorations bought so far, saved under the beach_ prefix.
	 */
	int upgradeLevel;

	/**
	 * Skeleton of the decoration whose purchase tween is running, or null. While it is set, the
	 * pet's eyes follow it.
	 */
	SpineObject objFalling;

	Sort sorter;
	TextureRegion[] cloudR;
	SkeletonData palmTree2D, palmTree1D, palmTree0D, ballD, bucketD, houseD,
			umbrellaD, duckD, mattressD, seagullD, surfD, towelD, sand_castleD;
	TextureRegion backgroundR, upgradeIconR;
	Texture seaT;
	Tweenable coinTween;
	Rectangle purchaseBounds;

	Array<Decoration> decorations;
	/**
	 * Serves as both the tap area and the centre of the drawn exit button.
	 */
	Circle exitCirc;
	Sound seagullS, onClickS;

	AssetManager manager;
	TextureAtlas atlas;
	
	ShapeRenderer debug;
	
	public Beach(Game game) {
		super(game);
		
		sorter = new Sort();
		cloudR = new TextureRegion[3];
		coinTween = new Tweenable();
		purchaseBounds = new Rectangle(133, 24, 214, 53);
		decorations = new Array<Decoration>();
		exitCirc = new Circle(432, 640, 40);
		manager = new AssetManager();
		debug = new ShapeRenderer();
		
		landscape = !PORTRAIT;
		
		// Decorations exist from construction, before any asset is loaded; loadSpine attaches
		// their skeletons later.
		createDecorations();
	}

	/**
	 * Restores earlier purchases without the drop animation: every decoration whose type is below
	 * the saved level is unlocked outright, so a saved level of 3 unlocks SEA, PALM_TREE2 and
	 * CLOUD0.
	 */
	void loadData() {
		upgradeLevel = prefs.getInteger(savePrep + "upgradeLevel", 0);
		for(int i = 0; i < upgradeLevel; i++) {
			for(Decoration deco : decorations) {
				if(deco.type == i) {
					deco.setUnlocked();
				}
			}
		}
	}
	
	public void saveData() {
		// Before loadData has run, upgradeLevel is still 0, so saving at that point would
		// overwrite the stored progress.
		if (!appLoaded)
			return;
		prefs.putInteger(savePrep + "upgradeLevel", upgradeLevel);
		prefs.flush();
	}
	
	@Override
	public void update(float delta) {
		// Decoration.update and draw read these fields rather than m, so they must be refreshed
		// before the decorations update below.
		this.delta = delta;
		
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;
		
		if(loadingAssets) {
			updateAssets();
		} else {
			for(Decoration deco : decorations) {
				deco.update();
			}
			
			// A back press counts only while backInputT is negative, and setting it to 0.5
			// suppresses repeated presses here.
			if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
				g.backInputT = 0.5f;
				leave();
			}
			
			// Gaze priority: the falling decoration first, then the finger, then random eye
			// movement.
			if(objFalling != null) {
				g.pet.lookAt(objFalling.getX(), objFalling.getY());
			} else if(isTouched) {
				g.pet.lookAt(x, y);
			} else {
				g.pet.moveEyesRandomly(delta);
			}
			
			if(justTouched) {
				if(purchaseBounds.contains(x, y)) {
					purchaseUpgrade();
				} else if(exitCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}
	
	@Override
	public void load() {
		// Switches the orientation and registers this screen as the active app before starting the
		// asynchronous load.
		g.m.setOrientation(PORTRAIT);
		
		g.app = this;
		
		loadAssets();
	}
	
	private void loadAssets() {
		// While loadingAssets is set, update only advances the loader and leaves the decorations
		// untouched.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load(folder + "/seagull.mp3", Sound.class);
		manager.load(folder + "/onClick.mp3", Sound.class);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/sea.png", Texture.class);
		manager.load(folder + "/ball/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/bucket/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/duck/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/house/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/mattress/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/palmTree0/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/palmTree1/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/palmTree2/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/sand_castle/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/seagull/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/surf/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/towel/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/umbrella/skeleton.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		// manager.update loads a slice per call and returns true once everything queued is ready.
		// Assets are fetched only after that, because get fails for files that have not finished
		// loading.
		loadingProgress = manager.getProgress();
		if (manager.update()) {

			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			seaT = manager.get(folder + "/sea.png", Texture.class);
			seagullS = manager.get(folder + "/seagull.mp3", Sound.class);
			onClickS = manager.get(folder + "/onClick.mp3", Sound.class);

			backgroundR = atlas.findRegion("background");
			upgradeIconR = atlas.findRegion("upradeIcon");
			TextureAtlas ballA = manager.get(folder + "/ball/skeleton.atlas", TextureAtlas.class);
			TextureAtlas bucketA = manager.get(folder + "/bucket/skeleton.atlas", TextureAtlas.class);
			TextureAtlas duckA = manager.get(folder + "/duck/skeleton.atlas", TextureAtlas.class);
			TextureAtlas houseA = manager.get(folder + "/house/skeleton.atlas", TextureAtlas.class);
			TextureAtlas mattressA = manager.get(folder + "/mattress/skeleton.atlas", TextureAtlas.class);
			TextureAtlas palmTree0A = manager.get(folder + "/palmTree0/skeleton.atlas", TextureAtlas.class);
			TextureAtlas palmTree1A = manager.get(folder + "/palmTree1/skeleton.atlas", TextureAtlas.class);
			TextureAtlas palmTree2A = manager.get(folder + "/palmTree2/skeleton.atlas", TextureAtlas.class);
			TextureAtlas sand_castleA = manager.get(folder + "/sand_castle/skeleton.atlas", TextureAtlas.class);
			TextureAtlas seagullA = manager.get(folder + "/seagull/skeleton.atlas", TextureAtlas.class);
			TextureAtlas surfA = manager.get(folder + "/surf/skeleton.atlas", TextureAtlas.class);
			TextureAtlas towelA = manager.get(folder + "/towel/skeleton.atlas", TextureAtlas.class);
			TextureAtlas umbrellaA = manager.get(folder + "/umbrella/skeleton.atlas", TextureAtlas.class);
			
			ballD = a.createSkeletonData(ballA, folder + "/ball", 1f);
			bucketD = a.createSkeletonData(bucketA, folder + "/bucket", 1f);
			duckD = a.createSkeletonData(duckA, folder + "/duck", 1f);
			houseD = a.createSkeletonData(houseA, folder + "/house", 1f);
			mattressD = a.createSkeletonData(mattressA, folder + "/mattress", 1f);
			palmTree0D = a.createSkeletonData(palmTree0A, folder + "/palmTree0", 1f);
			palmTree1D = a.createSkeletonData(palmTree1A, folder + "/palmTree1", 1f);
			palmTree2D = a.createSkeletonData(palmTree2A, folder + "/palmTree2", 1f);
			sand_castleD = a.createSkeletonData(sand_castleA, folder + "/sand_castle", 1f);
			seagullD = a.createSkeletonData(seagullA, folder + "/seagull", 1f);
			surfD = a.createSkeletonData(surfA, folder + "/surf", 1f);
			towelD = a.createSkeletonData(towelA, folder + "/towel", 1f);
			umbrellaD = a.createSkeletonData(umbrellaA, folder + "/umbrella", 1f);
			
			Tools.loadArray(atlas, cloudR, "cloud");
			
			// Cleared before onAssetsLoaded, so from the next frame update runs the scene instead
			// of the loader.
			loadingAssets = false;
			onAssetsLoaded();
		}
	}

	private void onAssetsLoaded() {
		g.pet.setShadowActive(true);
		
		for(Decoration deco : decorations) {
			deco.loadSpine();
		}
		
		// Must follow loadSpine, which lowers groundY for the surf board, mattress and duck and so
		// changes their place in the order.
		sortDrawOrder();
		
		loadData();
		// Set only after the level is loaded, so saveData can no longer write a stale 0.
		appLoaded = true;
	}

	// Decorations with a higher ground position are drawn first
	private void sortDrawOrder() {
		sorter.sort(decorations, new Comparator<Decoration>() {
			@Override
			public int compare(Decoration o1, Decoration o2) {
				// Descending groundY means lower items are drawn later and overlap higher ones.
				// The duck and mattress end at -99 and -91, below the sea at 0, so they appear on
				// top of the water.
				return Float.compare(o2.groundY, o1.groundY);
			}
		});
	}

	void purchaseUpgrade() {
		// Once all seventeen are unlocked nothing is left to buy, and this guard also keeps COST
		// from being indexed past the list.
		if(upgradeLevel >= decorations.size)
			return;
		
		// Without enough coins the tap does nothing.
		if(g.coins >= COST[upgradeLevel]) {
			g.coins -= COST[upgradeLevel];
			unlockUpgrade();
			g.playSound(a.purchaseS);
		}
	}
	
	private void unlockUpgrade() {
		if(upgradeLevel >= decorations.size)
			return;
		
		// The lookup matches on the current level, so the decoration must be upgraded before the
		// level is incremented.
		upgradeNextDecoration();
		upgradeLevel++;
	}

	private void upgradeNextDecoration() {
		// Each type appears once in createDecorations, so at most one decoration matches.
		for(Decoration deco : decorations) {
			if(deco.type == upgradeLevel) {
				deco.upgrade();
				break;
			}
		}
	}

	private void createDecorations() {
		// Coordinates are resting spots. Insertion order does not matter, because sortDrawOrder
		// reorders the list after loading.
		decorations.add(new Decoration(SEA, 0, 0));
		decorations.add(new Decoration(PALM_TREE2, 410, 378));
		decorations.add(new Decoration(CLOUD0, 334, 613));
		decorations.add(new Decoration(SAND_CASTLE, 428, 248));
		decorations.add(new Decoration(HOUSE, 387, 348));
		decorations.add(new Decoration(PALM_TREE1, 208, 365));
		decorations.add(new Decoration(BALL, 134, 289));
		decorations.add(new Decoration(CLOUD1, 192, 661));
		decorations.add(new Decoration(PALM_TREE0, 90, 363));
		decorations.add(new Decoration(BUCKET, 61, 209));
		decorations.add(new Decoration(DUCK, 326, 51));
		decorations.add(new Decoration(MATTRESS, 153, 59));
		decorations.add(new Decoration(CLOUD2, 341, 689));
		decorations.add(new Decoration(UMBRELLA, 291, 248));
		decorations.add(new Decoration(SURF, 172, 371));
		decorations.add(new Decoration(TOWEL, 185, 239));
		decorations.add(new Decoration(SEAGULL, 156, 606));
	}

	@Override
	public void dispose() {
		// Unloads every asset held by this room's manager, then stores the purchase count.
		manager.clear();
		
		saveData();
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	@Override
	public void draw() {
		b.begin();
		
		// Blending is off only for the background and is switched back on for everything drawn
		// over it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		for(Decoration deco : decorations) {
			deco.draw();
		}
		
		g.pet.setSize(0.5f);
		g.pet.draw(395, 140, delta);
		
		// The price panel is hidden once every decoration is bought.
		if(upgradeLevel < decorations.size) {
			m.drawTexture(a.shopPurchaseBkR, 240, 50);
			a.font.getData().setScale(0.5f);
			a.font.draw(b, Integer.toString(COST[upgradeLevel]), 140, 63, 200, Align.center, false);
			// At a coinTween value of 0 the coin gets 1 and 0 for the last two arguments; at 1 it
			// gets 1.3 and 10.
			m.drawTexture(a.shopCoinR, 335, 70, 1f + coinTween.getValue() * 0.3f, 10f * coinTween.getValue());
			m.drawTexture(upgradeIconR, 140, 71);
		}
		
		g.drawCoins(0, 160);
		// Offset by half the texture size so the button is centred on exitCirc, keeping the drawn
		// button and its tap area aligned.
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		
		b.end();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * One scenery piece holding its resting position, unlock state and a 0-to-1 drop tween. It is
	 * drawn either from a Spine skeleton or, for the sea and clouds, from plain textures.
	 */
	class Decoration {
		
		boolean unlocked, falling;
		int type;
		
		/**
		 * tween runs from 0, displaced, to 1, resting. tweenOffset is how far above posY a piece
		 * starts.
		 */
		float animT, posX, posY, groundY, waterDeg, water0X, water1X, tweenOffset;
		
		Circle bounds;
		Tweenable tween;
		SpineObject spine;
		
		Decoration(int type, float posX, float groundY) {
			tween = new Tweenable();
			bounds = new Circle();

			// The second sea strip starts one strip width left of the first, so together they span
			// 1920 units.
			water1X = -WATER_WIDTH;
			this.type = type;
			this.posX = posX;
			this.groundY = groundY;
			
			posY = groundY;
			
			animT = MathUtils.random(5, 12);
			
			// Drop distance measured from 950, above the 800-high screen: the ball at 289 gets
			// 661, so it is drawn at 950 when tween is 0 and at 289 when tween is 1. This uses the
			// original groundY, so the later shifts in loadSpine change only the sort order, not
			// where a piece is drawn.
			tweenOffset = 950 - groundY;
		}
		
		void loadSpine() {
			// The sea and clouds keep spine null and are drawn from textures.
			if(Tools.arrayContainsValue(NOT_SPINE, type))
				return;
			
			spine = null;
			switch(type) {
			// Palm tree 2 keeps the default circle from the constructor, as do the sea and clouds.
			// The seagull's circle is set every frame in update.
			case PALM_TREE2:
				spine = new SpineObject(g, palmTree2D, "idle");
			break;
			case PALM_TREE1:
				bounds.set(239, 518, 35);
				spine = new SpineObject(g, palmTree1D, "idle");
			break;
			case PALM_TREE0:
				bounds.set(70, 497, 35);
				spine = new SpineObject(g, palmTree0D, "idle");
				break;
			case BALL:
				bounds.set(132, 306, 15);
				spine = new SpineObject(g, ballD, "idle");
			break;
			case BUCKET:
				bounds.set(60, 236, 20);
				spine = new SpineObject(g, bucketD, "idle");
			break;
			case HOUSE:
				bounds.set(381, 434, 50);
				spine = new SpineObject(g, houseD, "idle");
			break;
			case UMBRELLA:
				bounds.set(287, 289, 50);
				spine = new SpineObject(g, umbrellaD, "idle");
			break;
			case TOWEL:
				bounds.set(185, 238, 30);
				spine = new SpineObject(g, towelD, "idle");
			break;
			case SURF:
				bounds.set(162, 391, 35);
				spine = new SpineObject(g, surfD, "idle");
				// groundY shifts here alter only the draw order, since drawing positions use posY.
				groundY -= 30;
			break;
			case SAND_CASTLE:
				bounds.set(424, 275, 20);
				spine = new SpineObject(g, sand_castleD, "idle");
			break;
			case MATTRESS:
				bounds.set(150, 61, 35);
				spine = new SpineObject(g, mattressD, "idle");
				groundY -= 150;
			break;
			case DUCK: 
				bounds.set(324, 57, 20);
				spine = new SpineObject(g, duckD, "idle");
				groundY -= 150;
			break;
			case SEAGULL:
				spine = new SpineObject(g, seagullD, "flying");
			break;
			}
			
			// update repeats this placement every frame, so the skeleton tracks the drop tween.
			spine.setPosition(posX, posY + tweenOffset - tweenOffset * tween.getValue());
			// Advances each skeleton by a random time within its idle animation, so identical
			// loops start at different points.
			spine.update(MathUtils.random(spine.getAnimationDuration("idle")));
		}
		
		void update() {
			if(spine != null) {
				spine.setPosition(posX, posY + tweenOffset - tweenOffset * tween.getValue());
				spine.update(delta);
				
				// Once unlocked, the seagull flies left at 40 units a second with its tap circle
				// following it, and it reappears at 530 after passing -50.
				if(type == SEAGULL && unlocked) {
					bounds.set(posX, posY, 25);
					posX -= delta * 40;
					if(posX < -50) {
						posX = WIDTH + 50;
					}
				}
				
			} else {
				// The sea moves even before purchase; until then its tween keeps it 160 units
				// lower.
				if(type == SEA) {
					waterDeg += delta * 70;
					water0X += delta * 50;
					water1X += delta * 50;
					// Each strip wraps by twice the strip width: strip 0 reaches 960 after 19.2
					// seconds and jumps to -960, just behind strip 1, which is then at 0.
					if(water0X >= WATER_WIDTH) {
						water0X -= WATER_WIDTH * 2;
					}
					if(water1X >= WATER_WIDTH) {
						water1X -= WATER_WIDTH * 2;
					}
				} else if(unlocked) {
					if(type == CLOUD0 || type == CLOUD1 || type == CLOUD2) {
						// Clouds drift left at 8 units a second, CLOUD0 at 6.4, and restart at 490
						// once they are fully past -190.
						posX -= delta * 8 * (type == CLOUD0 ? 0.8f : 1f);
						if(posX < -190) {
							posX = WIDTH + 10;
						}
					}
				}
			}
			
			// Taps are ignored on locked pieces and during the drop. A poke plays poke0 or poke1
			// and then loops idle again, while the seagull goes back to flying.
			if(bounds.contains(x, y) && justTouched && unlocked && !falling) {
				if(type == SEAGULL) {
					g.playSound(seagullS);
					spine.setAnimation("sound", false);
					spine.addAnimation("flying", true);
				} else {
					g.playSound(onClickS);
					spine.setAnimation("poke" + MathUtils.random(1), false);
					spine.addAnimation("idle", true);
				}
			}
		}

		void onPurchased() {
			// Eases tween to 1 over two seconds, bouncing for most pieces and overshooting
			// slightly for the sea. On completion the pet stops following the piece and taps work
			// again.
			Tween.to(tween, 0, 2f).ease(type == SEA ? TweenEquations.easeOutBack : TweenEquations.easeOutBounce).target(1f).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int eventType, BaseTween<?> source) {
					if(eventType == TweenCallback.COMPLETE) {
						objFalling = null;
						falling = false;
						g.playSound(a.stickers_normalS);
					}
				}
			}).start(m.tweenManager);
			// This is null for the sea and clouds, so the pet does not track those pieces.
			objFalling = spine;
		}

		void draw() {
			if(spine != null) {
				spine.draw();
			} else {
				if(type == SEA) {
					// The back layer is shifted 80 units left, runs half a wave out of phase and
					// swings 13 units against 9 for the front layer. The -160 + 160 * tween term
					// raises the water into place on purchase.
					b.draw(seaT, water0X - 80, -15 + MathUtils.sinDeg(waterDeg + 180) * 13 - 160 + 160 * tween.getValue());
					b.draw(seaT, water1X - 80, -15 + MathUtils.sinDeg(waterDeg + 180) * 13 - 160 + 160 * tween.getValue());
					b.draw(seaT, water0X, -15 + MathUtils.sinDeg(waterDeg) * 9 - 160 + 160 * tween.getValue());
					b.draw(seaT, water1X, -15 + MathUtils.sinDeg(waterDeg) * 9 - 160 + 160 * tween.getValue());
				} else {
					if(type == CLOUD0) {
						b.draw(cloudR[0], posX, posY + tweenOffset - tweenOffset * tween.getValue());
					} else if(type == CLOUD1) {
						b.draw(cloudR[1], posX, posY + tweenOffset - tweenOffset * tween.getValue());
					} else if(type == CLOUD2) {
						b.draw(cloudR[2], posX, posY + tweenOffset - tweenOffset * tween.getValue());
					}
				}
			}			
		}

		public void upgrade() {
			onPurchased();
			// Blocks taps on this piece until the completion callback clears it.
			falling = true;
			
			unlocked = true;
		}
		
		public void setUnlocked() {
			// Puts pieces restored from save straight at their rest position, with no fall and no
			// sound.
			unlocked = true;
			tween.setValue(1f);
		}
	}
}
