/*
 * Builds a portrait holiday room that the player decorates by buying one piece at a time.
 * Seventeen decorations hold 49 pieces between them. Each piece is a Spine bone parked one screen
 * height away and tweened into place with a bounce when bought. Call order matters: load() queues
 * the atlases, update() polls the AssetManager until they finish, and onAssetsLoaded() then builds
 * the skeletons, sorts draw order and restores saved levels. saveData() writes nothing until that
 * restore has happened. The shared counters upgradeLevel and nextDecorationToUpgrade tie the
 * purchase button, the price table and the decoration list together.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

public class Christmas extends AppHandler {
	static final boolean PORTRAIT = true;
	static final int WIDTH = 480, HEIGHT = 800;

	protected final static String folder = "rooms/christmas";

	static final String savePrep = "christmas_";

	//Decorations
	static final int CANE = 0, ELF = 1, HOUSE = 2, PRESENT_BLUE = 3, PRESENT_RED = 4, SNOWMAN = 5;
	/**
	 * These type codes choose the skeleton data and bone-name list in Decoration.loadSpine().
	 */
	static final int TREE0 = 6, TREE1 = 7, XMAS_TREE = 8;

	// @formatter:off
	static final String[] CANE_BONES = {"Body"},
			ELF_BONES = {"Body","Mustach"},
			HOUSE_BONES = {"House","Door","Window","Krans","Light0","Light1"},
			PRESENT_BLUE_BONES = {"Body","Ribbon"},
			PRESENT_RED_BONES = {"Body","Ribbon"},
			SNOWMAN_BONES = {"Body","Head","Arm_back","Arm_front","Face","Hat","Scarf"},
			TREE0_BONES = {"Body"},
			TREE1_BONES = {"Body"},
			XMAS_TREE_BONES = {"Tree_Body","Krims0","Krims1","Krims2","Krims3","Ball_Blue0","Ball_Blue1","Ball_Blue2","Ball_Red0","Ball_Red1","Ball_Red2","Ball_Red3","Ginger0","Ginger1","Ginger2","Star"};

	/**
	 * A piece whose bone is named here is hidden and dropped along its bone's local X instead of
	 * Y.
	 */
	static final String[] 
			ELF_INVERTED = {"Mustach"},
			HOUSE_INVERTED = {"Krans"},
			PRESENT_INVERTED = {"Ribbon"},
			SNOWMAN_INVERTED = {"Head","Arm_back","Arm_front","Face","Hat","Scarf"},
			XMAS_TREE_INVERTED = {"Krims0","Krims1","Krims2","Krims3","Ball_Blue0","Ball_Blue1","Ball_Blue2","Ball_Red0","Ball_Red1","Ball_Red2","Ball_Red3","Ginger0","Ginger1","Ginger2","Star"};
	// @formatter:on

	static final int[] COST = new int[]{50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650, 700, 750, 800, 850, 900, 950, 1000, 1050, 1100, 1150, 1200, 1250, 1300, 1350, 1400, 1450, 1500, 1550, 1600, 1650, 1700, 1750, 1800, 1850, 1900, 1950, 2000, 2050, 2100, 2150, 2200, 2250, 2300, 2350, 2400, 2450, 2500};

	/**
	 * After sortDrawOrder() runs, the list's order is both the upgrade order and the index used in
	 * the saved preference keys.
	 */
	Array<Decoration> decorations = new Array<>();
	/**
	 * upgradeLevel counts every piece bought so far and indexes COST. nextDecorationToUpgrade
	 * indexes the decoration whose next piece is for sale, and equals decorations.size when all
	 * are bought.
	 */
	int upgradeLevel, nextDecorationToUpgrade;
	//skeleton data
	SkeletonData caneD, elfD, houseD, presentBlueD, presentRedD, snowmanD, tree0D, tree1D, xmasTreeD;
	//atlas/textures
	TextureAtlas atlas;
	AssetManager manager;
	TextureRegion backgroundR, upgradeIconR;

	//input
	Circle exitCirc;
	Rectangle purchaseBounds;
	float delta;
	boolean isTouched, justTouched;
	float x, y;
	/**
	 * The piece whose drop tween is still running, or null; the pet's eyes follow it.
	 */
	Piece pieceFalling;

	//Animation
	boolean tweenActive, appLoaded;
	/**
	 * Runs from 0 to 1 and back to shake the coin icon when the player cannot afford an upgrade.
	 */
	Tweenable coinTween = new Tweenable();

	Sort sorter = new Sort();

	//Debug
	ShapeRenderer debug;

	public Christmas(final Game game) {
		super(game);
		// Hit areas in the 480x800 portrait space, checked in update(): the purchase button and
		// the exit button.
		purchaseBounds = new Rectangle(133, 24, 214, 53);
		exitCirc = new Circle(432, 640, 40);
		manager = new AssetManager();
		debug = new ShapeRenderer();

		landscape = !PORTRAIT;
		// Only positions are recorded here; spines are built later, once the skeleton data has
		// loaded.
		createDecorations();
	}

	/**
	 * The second argument is x and the third is groundY, which is both the spine position and the
	 * draw-order key.
	 */
	private void createDecorations() {
		//spiky
		decorations.add(new Decoration(TREE0, 35, 337));
		decorations.add(new Decoration(TREE1, 139, 338));
		decorations.add(new Decoration(TREE0, 239, 352));
		decorations.add(new Decoration(TREE1, 285, 336, true, 1.f));
		decorations.add(new Decoration(TREE0, 366, 336));
		decorations.add(new Decoration(TREE1, 441, 336));
		//big things
		decorations.add(new Decoration(XMAS_TREE, 225, 175));
		decorations.add(new Decoration(HOUSE, 380, 245));
		decorations.add(new Decoration(ELF, 170, 98));
		//presents/items
		decorations.add(new Decoration(SNOWMAN, 90, 235));
		decorations.add(new Decoration(PRESENT_BLUE, 447, 113));
		decorations.add(new Decoration(PRESENT_RED, 412, 89, false, .9f));
		decorations.add(new Decoration(CANE, 36, 125));
		decorations.add(new Decoration(CANE, 85, 95, true, .9f));
		//presents
		decorations.add(new Decoration(PRESENT_BLUE, 18, 204));
		decorations.add(new Decoration(PRESENT_RED, 46, 180, false, .9f));
		decorations.add(new Decoration(PRESENT_RED, 123, 207, false, .9f));
	}

	void loadData() {
		// The current field value is the default, so a missing key leaves the level at 0.
		upgradeLevel = prefs.getInteger(savePrep + "upgradeLevel", upgradeLevel);
		nextDecorationToUpgrade = prefs.getInteger(savePrep + "nextDecorationToUpgrade", nextDecorationToUpgrade);

		for (int i = 0; i < decorations.size; i++) {
			// A missing key reads as 0, so that decoration starts with no pieces unlocked.
			int data = prefs.getInteger(savePrep + "decorationLevel" + i);
			decorations.get(i).setSavedData(data);
			System.out.println("loading dec: " + i + " level: " + data);
		}
	}

	public void saveData() {
		// Skipping the save before loadData() has run stops zeroed levels from overwriting real
		// progress, for example when the room is disposed mid-load.
		if (!appLoaded)
			return;
		prefs.putInteger(savePrep + "upgradeLevel", upgradeLevel);
		prefs.putInteger(savePrep + "nextDecorationToUpgrade", nextDecorationToUpgrade);

		for (int i = 0; i < decorations.size; i++) {
			Decoration dec = decorations.get(i);
			prefs.putInteger(savePrep + "decorationLevel" + i, dec.level);
			System.out.println("saving dec: " + i + " level: " + dec.level);
		}
		prefs.flush();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		// Input is copied once per frame, so Decoration and Piece read the same values during this
		// update.
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;

		// Until every asset is ready, the decorations have no spines, so nothing else may run.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		for (Decoration dec : decorations)
			dec.update();

		// backInputT debounces the key: leaving sets it to 0.5, so a held BACK key does not fire
		// again straight away.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		if (pieceFalling != null) {
			// A bone's position is local to its skeleton, so the skeleton's position is added to
			// get the point on screen.
			g.pet.lookAt(pieceFalling.spineRef.getX() + pieceFalling.bone.getX(), pieceFalling.spineRef.getY() + pieceFalling.bone.getY());
		} else if (isTouched) {
			g.pet.lookAt(x, y);
		} else {
			g.pet.moveEyesRandomly(delta);
		}

		if (justTouched) {
			if (purchaseBounds.contains(x, y)) {
				this.purchaseUpgrade();
			} else if (exitCirc.contains(x, y)) {
				leave();
			}
		}
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;

		loadAssets();
	}

	private void loadAssets() {
		// This flag makes update() poll the manager instead of running the room.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/cane/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/elf/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/house/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/presentBlue/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/presentRed/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/snowman/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/tree0/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/tree1/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/xmasTree/skeleton.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once every queued asset has finished. Until then only
		// the progress value moves.
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			upgradeIconR = atlas.findRegion("upradeIcon");

			TextureAtlas caneA = manager.get(folder + "/cane/skeleton.atlas", TextureAtlas.class);
			TextureAtlas elfA = manager.get(folder + "/elf/skeleton.atlas", TextureAtlas.class);
			TextureAtlas houseA = manager.get(folder + "/house/skeleton.atlas", TextureAtlas.class);
			TextureAtlas presentBlueA = manager.get(folder + "/presentBlue/skeleton.atlas", TextureAtlas.class);
			TextureAtlas presentRedA = manager.get(folder + "/presentRed/skeleton.atlas", TextureAtlas.class);
			TextureAtlas snowmanA = manager.get(folder + "/snowman/skeleton.atlas", TextureAtlas.class);
			TextureAtlas tree0A = manager.get(folder + "/tree0/skeleton.atlas", TextureAtlas.class);
			TextureAtlas tree1A = manager.get(folder + "/tree1/skeleton.atlas", TextureAtlas.class);
			TextureAtlas xmasTreeA = manager.get(folder + "/xmasTree/skeleton.atlas", TextureAtlas.class);

			// Each decoration type gets its own skeleton data, built from its atlas and folder at
			// scale 1.
			caneD = a.createSkeletonData(caneA, folder + "/cane", 1);
			elfD = a.createSkeletonData(elfA, folder + "/elf", 1);
			houseD = a.createSkeletonData(houseA, folder + "/house", 1);
			presentBlueD = a.createSkeletonData(presentBlueA, folder + "/presentBlue", 1);
			presentRedD = a.createSkeletonData(presentRedA, folder + "/presentRed", 1);
			snowmanD = a.createSkeletonData(snowmanA, folder + "/snowman", 1);
			tree0D = a.createSkeletonData(tree0A, folder + "/tree0", 1);
			tree1D = a.createSkeletonData(tree1A, folder + "/tree1", 1);
			xmasTreeD = a.createSkeletonData(xmasTreeA, folder + "/xmasTree", 1);

			// The flag is cleared before onAssetsLoaded(), so the next update() runs the room.
			loadingAssets = false;
			onAssetsLoaded();
		}
	}

	private void onAssetsLoaded() {
		g.pet.setShadowActive(true);

		// loadSpine() needs the skeleton data set above, so this cannot run before loading
		// finishes.
		for (Decoration dec : decorations)
			dec.loadSpine();

		// The sort must come before loadData(), because the saved level keys are indexed by
		// position in the sorted list.
		sortDrawOrder();

		loadData();
		appLoaded = true;
	}

	private void sortDrawOrder() {
		sorter.sort(decorations, new Comparator<Decoration>() {
			@Override
			public int compare(Decoration o1, Decoration o2) {
				// Descending groundY: a decoration with a larger groundY is drawn earlier, so ones
				// with a smaller groundY paint over it.
				return Float.compare(o2.groundY, o1.groundY);
			}
		});
	}

	void purchaseUpgrade() {
		// Every piece is already bought.
		if (nextDecorationToUpgrade >= decorations.size)
			return;

		// The price rises by 50 per purchase: the first costs COST[0] = 50 and the tenth COST[9] =
		// 500. With 49 pieces, the highest index read is 48.
		if (g.coins >= COST[upgradeLevel]) {
			g.coins -= COST[upgradeLevel];
			unlockUpgrade();
			g.playSound(a.purchaseS);
		} else {
			insufficientFunds();
		}
	}

	private void unlockUpgrade() {
		if (nextDecorationToUpgrade >= decorations.size)
			return;

		// upgrade() advances nextDecorationToUpgrade itself once this decoration's last piece is
		// placed.
		decorations.get(nextDecorationToUpgrade).upgrade();
		upgradeLevel++;
	}

	void insufficientFunds() {
		// The guard keeps repeated failed taps from stacking shake tweens on coinTween.
		if (tweenActive)
			return;

		tweenActive = true;
		// The value goes 0 to 1 in 0.25 s and yoyos back three times. The callback fires at the
		// end and allows the next shake.
		Tween.to(coinTween, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tweenActive = false;
			}
		}).start(m.tweenManager);
	}

	@Override
	public void dispose() {
		// saveData() still has the decorations' levels to write after the assets are released.
		manager.clear();
		saveData();
	}

	@Override
	public void leave() {
		// The room does not close itself; it starts the app transition.
		g.appTransition.start(1);
	}

	@Override
	public void draw() {
		b.begin();

		// Blending is off for the background so it draws opaque, then back on for the spines.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Decoration dec : decorations)
			dec.draw();

		//pet
		g.pet.setSize(.5f);
		g.pet.draw(385, 176, delta);

		// The price and button are shown only while a piece is still for sale, which also keeps
		// COST[upgradeLevel] in range here.
		if (nextDecorationToUpgrade < decorations.size) {
			//purchase button
			m.drawTexture(a.shopPurchaseBkR, 240, 50);
			a.font.getData().setScale(0.5f);
			a.font.draw(b, Integer.toString(COST[upgradeLevel]), 140, 63, 200, Align.center, false);
			// At rest the two extra arguments are 1 and 0; at the tween's peak they are 1.3 and
			// 10.
			m.drawTexture(a.shopCoinR, 335, 70, 1 + coinTween.getValue() * .3f, coinTween.getValue() * 10);
			m.drawTexture(upgradeIconR, 140, 71);
		}

		g.drawCoins(0, 160);

		// The texture is offset by half its width and height so it is centred on the exit hit
		// circle.
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);

		b.end();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * A placed decoration: one spine plus one Piece per bone name. level counts its unlocked
	 * pieces, which unlock in bone-list order.
	 */
	class Decoration {
		int type, level;
		SpineObject spine;
		float scale = 1, posX, posY, groundY, animT;
		boolean flip;
		Rectangle rectBounds = new Rectangle();
		Circle bounds = new Circle();
		Array<Piece> pieces = new Array<>();

		/**
		 * posY starts equal to groundY. animT, a whole number of seconds from 5 to 12, delays the
		 * first poke animation.
		 */
		Decoration(int type, float posX, float groundY) {
			this.type = type;
			this.posX = posX;
			posY = this.groundY = groundY;

			animT = MathUtils.random(5, 12);
		}

		Decoration(int type, float posX, float groundY, boolean flip, float scale) {
			this(type, posX, groundY);
			this.flip = flip;
			this.scale = scale;
		}

		/**
		 * Marks the first level pieces as already placed, so their next update() puts each bone
		 * straight at its rest position.
		 */
		void setSavedData(int level) {
			this.level = level;
			for (int i = 0; i < level; i++)
				pieces.get(i).setAlreadyUnlocked();
		}

		/**
		 * Rebuilds the spine and its pieces from scratch. Each Piece moves its bone one screen
		 * height away when it is built.
		 */
		void loadSpine() {
			spine = null;
			pieces.clear();

			int boneCount;
			switch (type) {
				case CANE:
					spine = new SpineObject(g, caneD, "idle");
					boneCount = CANE_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, CANE_BONES[i], null));
					break;
				case ELF:
					spine = new SpineObject(g, elfD, "idle");
					boneCount = ELF_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, ELF_BONES[i], ELF_INVERTED));
					break;
				case HOUSE:
					spine = new SpineObject(g, houseD, "idle");
					boneCount = HOUSE_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, HOUSE_BONES[i], HOUSE_INVERTED));
					break;
				case PRESENT_BLUE:
					spine = new SpineObject(g, presentBlueD, "idle");
					boneCount = PRESENT_BLUE_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, PRESENT_BLUE_BONES[i], PRESENT_INVERTED));
					break;
				case PRESENT_RED:
					spine = new SpineObject(g, presentRedD, "idle");
					boneCount = PRESENT_RED_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, PRESENT_RED_BONES[i], PRESENT_INVERTED));
					break;
				case SNOWMAN:
					spine = new SpineObject(g, snowmanD, "idle");
					boneCount = SNOWMAN_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, SNOWMAN_BONES[i], SNOWMAN_INVERTED));
					break;
				case TREE0:
					spine = new SpineObject(g, tree0D, "idle");
					boneCount = TREE0_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, TREE0_BONES[i], null));
					break;
				case TREE1:
					spine = new SpineObject(g, tree1D, "idle");
					boneCount = TREE1_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, TREE1_BONES[i], null));
					break;
				case XMAS_TREE:
					spine = new SpineObject(g, xmasTreeD, "idle");
					boneCount = XMAS_TREE_BONES.length;
					for (int i = 0; i < boneCount; i++)
						pieces.add(new Piece(spine, XMAS_TREE_BONES[i], XMAS_TREE_INVERTED));
					break;
			}
			// Starting the idle animation at a random time in its length stops identical
			// decorations from moving in step.
			spine.setPosition(posX, posY);
			spine.setSize(scale);
			spine.update(MathUtils.random(spine.getAnimationDuration("idle")));
			if (flip)
				spine.setFlipX(flip);
		}

		void update() {
			spine.update(delta);
			for (Piece p : pieces) p.update();

			// Only decorations with at least one piece play pokes. Each poke picks "poked0" or
			// "poked1", then queues idle again, and the next poke comes 2 to 10 whole seconds
			// later.
			if (level > 0) {
				animT -= delta;
				if (animT < 0) {
					animT = MathUtils.random(2, 10);
					spine.setAnimation("poked" + MathUtils.random(1), false);
					spine.addAnimation("idle", true);
				}
			}
		}

		void draw() {
			spine.draw();
		}

		/**
		 * The piece at the current level drops next. For example, an elf with two pieces passes
		 * the turn to the next decoration on its second upgrade.
		 */
		public void upgrade() {
			pieces.get(level).startTween();
			level++;
			if (level >= pieces.size)
				nextDecorationToUpgrade++;
		}
	}

	/**
	 * One bone of a decoration. origY is its rest coordinate, on the Y axis or on X when inverted,
	 * and tween 0 to 1 moves it from one screen height away back to rest.
	 */
	class Piece {
		SpineObject spineRef;
		Bone bone;
		boolean inverted, pieceUnlocked = false;
		Tweenable tween = new Tweenable();
		float origY;

		Piece(SpineObject s, String b, String[] inverted) {
			spineRef = s;
			bone = spineRef.getSkel().findBone(b);
			// A null list means every bone slides on Y.
			if (inverted == null || !Tools.arrayContainsValue(inverted, b)) {
				origY = bone.getY();
				bone.setY(origY + HEIGHT);
			} else {
				this.inverted = true;
				// Here origY holds the bone's X rest value.
				origY = bone.getX();
				bone.setX(origY + HEIGHT);
			}
		}

		void setAlreadyUnlocked() {
			pieceUnlocked = true;
			tween.setValue(1);
		}

		/**
		 * The drop takes 2 s with a bouncing ease. On completion, the callback clears pieceFalling
		 * and plays the sticker sound.
		 */
		void startTween() {
			Tween.to(tween, 0, 2).ease(TweenEquations.easeOutBounce).target(1).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					if (type == TweenCallback.COMPLETE){
						pieceFalling = null;
                        g.playSound(a.stickers_normalS);
                    }
				}
			}).start(m.tweenManager);
			// From this point the pet's eyes track this bone until the drop completes.
			pieceFalling = this;
			pieceUnlocked = true;
		}

		/**
		 * Offset = HEIGHT × (1 − value): 800 at value 0, 400 at 0.5, and 0 at rest.
		 */
		void update() {
			if (inverted) {
				bone.setX(origY + HEIGHT - tween.getValue() * HEIGHT);
			} else {
				bone.setY(origY + HEIGHT - tween.getValue() * HEIGHT);
			}
		}
	}
}
