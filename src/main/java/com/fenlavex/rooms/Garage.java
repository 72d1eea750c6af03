/*
 * Runs the garage screen, where the player browses cars, equips unlocked cars and terrains, and
 * spends coins on locked items or upgrade levels through a sliding purchase prompt. update copies
 * touch state from m, handles the open prompt first, then the back key, then hit-tests the screen
 * controls only while the prompt is closed. promptTween is the state that update and draw share: 0
 * means closed, PROMPT_DST means fully open, and in-between values mean it is sliding. Atlas
 * regions stay null until updateAssets finishes loading, and loadData and saveData move purchase
 * state through prefs.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Garage extends AppHandler {
	float delta;
	/**
	 * Sizes the car arrays and wraps previewCar, so every per-car table (carCost, wheel offsets,
	 * pet positions) must hold this many entries.
	 */
	public static final int CARS_MADE = 6;
	static final boolean PORTRAIT = false;
	static final int WIDTH = 800, HEIGHT = 480;
	static final String save_prep = "garage_";
	/**
	 * Category codes stored in promptCategory; unlockItem and drawPromptPurchase both switch on
	 * them.
	 */
	static final int CAR = 0, TERRAIN = 1, UPGRADE_ENGINE = 2, UPGRADE_WHEELS = 3,
			UPGRADE_SUSPENSION = 4;
	/**
	 * The prompt is drawn shifted by tween value minus PROMPT_DST, so it sits in place at 530 and
	 * 530 units below its position when the tween is 0.
	 */
	static final float PROMPT_DST = 530, PROMPT_OFFSET_Y = -150, PROMPT_OFFSET_X = 160;
	/**
	 * Upgrade levels run from 0 to 8, and the update checks stop new prompts at 8.
	 */
	public int car, terrain, levelEngine, levelWheels, levelSuspension;
	/**
	 * Terrain index chosen when the prompt opened; unlockItem and the prompt drawing read it
	 * later.
	 */
	int terrainToUnlock;

	// -- Assets --
	TextureAtlas atlas;
	TextureRegion[] wheelR = new TextureRegion[CARS_MADE],
			carR = new TextureRegion[CARS_MADE],
			landscapeR = new TextureRegion[4];
	TextureRegion playR, upgEngineR, upgTireR, upgSuspensionR, equippedR, backgroundR,
			lampR, padlockR, promptR, promptEngineR, promptTireR, promptSuspensionR;
	ParticleEffect smoke;

	/**
	 * Index 0 starts true and loadData never overwrites it.
	 */
	boolean[] terrainUnlocked = { true, false, false, false };
	boolean[] carUnlocked = { true, false, false, false, false, false };
	int[] carCost = { 0, 5000, 7500, 12500, 15000, 20000 };
	/**
	 * Only indices 0 to 3 are read, because the terrain loop covers four rectangles.
	 */
	int[] terrainCost = { 0, 3000, 5000, 7000, 10000 };
	/**
	 * Indexed by the current level, so the next level's cost is read here; for example, a level of
	 * 3 asks 1500. The eight entries cover levels 0 to 7.
	 */
	int[] upgradeCost = { 200, 500, 1000, 1500, 2500, 4000, 6000, 9000 };

	boolean isTouched, justTouched;
	float x, y, lampDeg;
	static float ARROW_GAP = 155f;

	/**
	 * Hit areas use the 800x480 landscape coordinates supplied by m.xLand and m.yLand.
	 */
	Circle exitCirc = new Circle(752, 383, 40),
			upEngineCirc = new Circle(610, 256, 45),
			upWheelsCirc = new Circle(555, 134, 45),
			upSuspensionCirc = new Circle(240, 169, 45),
			playCirc = new Circle(747, 50, 50);
	Rectangle[] terrainRect;
	ShapeRenderer renderer;

	// -- Purchase Symbol --
	Rectangle purchaseBounds = new Rectangle(293, 24, 214, 53);
	/**
	 * The arrows are centred ARROW_GAP either side of x 400 and at the vertical middle of
	 * purchaseBounds: 24 + 53/2 = 50.5.
	 */
	Circle leftArrow = new Circle(400 - ARROW_GAP,
			purchaseBounds.y + purchaseBounds.height / 2, 50);
	Circle rightArrow = new Circle(ARROW_GAP + 400,
			purchaseBounds.y + purchaseBounds.height / 2, 50);
	/**
	 * These are only tested while the prompt is fully open.
	 */
	Circle promptDeclineCirc = new Circle(541, 348, 45);
	Circle promptCoinsCirc = new Circle(396, 86, 50);

	// -- Tween --
	Tweenable promptTween;
	ShapeRenderer debug;

	// -- Selected for purchase --
	int previewCar;
	int promptCategory;
	/**
	 * Set when a prompt opens; after an upgrade purchase unlockItem moves it to the next level's
	 * price.
	 */
	int coinCost;
	AssetManager manager;

	public Garage(Game g) {
		super(g);
		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("particles/garageSmoke"),
				Gdx.files.internal("particles"));

		// Rows step down about 85 units, matching the landscape icons drawn at 296.5 - 85*i.
		terrainRect = new Rectangle[4];
		terrainRect[0] = new Rectangle(0, 262, 78, 75);
		terrainRect[1] = new Rectangle(0, 173, 78, 75);
		terrainRect[2] = new Rectangle(0, 91, 78, 75);
		terrainRect[3] = new Rectangle(0, 5, 78, 75);

		renderer = new ShapeRenderer();

		promptTween = new Tweenable();

		debug = new ShapeRenderer();

		manager = new AssetManager();

		landscape = true;
		loadData();
	}

	void loadData() {
		// Libgdx Preferences returns 0 for a missing integer key, so a fresh save starts on car 0,
		// terrain 0 and level 0 upgrades.
		car = prefs.getInteger(save_prep + "car");
		previewCar = car;
		terrain = prefs.getInteger(save_prep + "terrain");
		levelEngine = prefs.getInteger(save_prep + "levelEngine");
		levelWheels = prefs.getInteger(save_prep + "levelWheels");
		levelSuspension = prefs.getInteger(save_prep + "levelSuspension");

		// Note: car 0 is always unlocked!
		for (int i = 1; i < CARS_MADE; ++i) {
			// Missing keys read as false, so only car 0 starts unlocked.
			carUnlocked[i] = prefs.getBoolean(save_prep + "carUnlocked" + i);
		}
		// Note: terrain 0 is always unlocked!
		for (int i = 1; i < 4; ++i) {
			terrainUnlocked[i] = prefs.getBoolean(save_prep + "terrainUnlocked" + i);
		}
	}

	public void saveData() {
		prefs.putInteger(save_prep + "car", car);
		prefs.putInteger(save_prep + "terrain", terrain);
		prefs.putInteger(save_prep + "levelEngine", levelEngine);
		prefs.putInteger(save_prep + "levelWheels", levelWheels);
		prefs.putInteger(save_prep + "levelSuspension", levelSuspension);

		// Index 0 is written too, although loadData skips it.
		for (int i = 0; i < CARS_MADE; ++i) {
			prefs.putBoolean(save_prep + "carUnlocked" + i, carUnlocked[i]);
		}
		for (int i = 0; i < 4; ++i) {
			prefs.putBoolean(save_prep + "terrainUnlocked" + i, terrainUnlocked[i]);
		}
	}

	@Override
	public void update(float delta) {
		// Kept for draw, which advances the smoke, the lamp swing and the pet animation with it.
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.xLand;
		y = m.yLand;

		// Input is ignored until loading finishes.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		// Taps count only once the tween sits exactly at PROMPT_DST, so taps during the slide are
		// dropped. With too few coins a tap on the price does nothing and the prompt stays open.
		if (justTouched && promptTween.getValue() == PROMPT_DST) {
			if (promptCoinsCirc.contains(x, y) && g.coins >= coinCost) {
				g.coins -= coinCost;
				unlockItem();
				g.playSound(a.purchaseS);
				// Car and terrain purchases are one-off, so the prompt closes. Upgrade prompts
				// stay open for the next level, and unlockItem closes them at level 8.
				if (promptCategory == CAR || promptCategory == TERRAIN) {
					togglePromptPurchase();
				}
			}

			else if (promptDeclineCirc.contains(x, y)) {
				togglePromptPurchase();
			}
		}

		// backInputT debounces the key for half a second. The key closes an open prompt before it
		// leaves the screen.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = .5f;
			if (promptTween.getValue() == PROMPT_DST) {
				togglePromptPurchase();
			} else {
				leave();
			}
		}
		// promptPurchase is true while the tween is above 0, so the controls stay dead during both
		// slides as well.
		if (justTouched && !promptPurchase()) {
			if (exitCirc.contains(x, y)) {
				leave();
			}

			else if (leftArrow.contains(x, y)) {
				// Wraps around, so pressing left from car 0 shows car 5.
				--previewCar;
				if (previewCar < 0) {
					previewCar = CARS_MADE - 1;
				}
			}

			else if (rightArrow.contains(x, y)) {
				++previewCar;
				if (previewCar >= CARS_MADE) {
					previewCar = 0;
				}
			}

			else if (purchaseBounds.contains(x, y)) {
				// An unlocked car is simply equipped; a locked one opens the prompt at its price.
				if (carUnlocked[previewCar]) {
					car = previewCar;
				} else {
					promptCategory = CAR;
					coinCost = carCost[previewCar];
					togglePromptPurchase();
				}
			}

			else if (playCirc.contains(x, y)) {
				g.appTransition.start(2);
				g.appToLoad = g.appLoader.hillClimb;
				g.appLoader.hillClimb.setGarageExit();
			}

			else if (upEngineCirc.contains(x, y) && levelEngine < 8) {
				coinCost = upgradeCost[levelEngine];
				promptCategory = UPGRADE_ENGINE;
				togglePromptPurchase();
			}

			else if (upWheelsCirc.contains(x, y) && levelWheels < 8) {
				coinCost = upgradeCost[levelWheels];
				promptCategory = UPGRADE_WHEELS;
				togglePromptPurchase();
			}

			else if (upSuspensionCirc.contains(x, y) && levelSuspension < 8) {
				coinCost = upgradeCost[levelSuspension];
				promptCategory = UPGRADE_SUSPENSION;
				togglePromptPurchase();
			}

			// Runs after the else-if chain rather than inside it, and the break stops at the first
			// rectangle hit.
			for (int i = 0; i < 4; ++i) {
				if (terrainRect[i].contains(x, y)) {
					if (terrainUnlocked[i]) {
						terrain = i;
					} else {
						terrainToUnlock = i;
						coinCost = terrainCost[i];
						promptCategory = TERRAIN;
						togglePromptPurchase();
					}
					break;
				}
			}
		}
	}

	/**
	 * Applies a purchase after the coins are deducted. An upgrade raises its level and reprices
	 * coinCost; for example, engine level 2 becomes 3 and the next cost is 1500. At level 8 no
	 * price is left in upgradeCost, so the prompt closes instead.
	 */
	private void unlockItem() {
		switch (promptCategory) {
		case CAR:
			car = previewCar;
			carUnlocked[car] = true;
			break;
		case TERRAIN:
			terrain = terrainToUnlock;
			terrainUnlocked[terrain] = true;
			break;
		case UPGRADE_ENGINE:
			++levelEngine;
			if (levelEngine == 8) {
				togglePromptPurchase();
			} else {
				coinCost = upgradeCost[levelEngine];
			}
			break;
		case UPGRADE_WHEELS:
			++levelWheels;
			if (levelWheels == 8) {
				togglePromptPurchase();
			} else {
				coinCost = upgradeCost[levelWheels];
			}
			break;
		case UPGRADE_SUSPENSION:
			++levelSuspension;
			if (levelSuspension == 8) {
				togglePromptPurchase();
			} else {
				coinCost = upgradeCost[levelSuspension];
			}
			break;
		}
	}

	@Override
	public void load() {
		communicator.showBanners(false);
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("rooms/garage/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		// manager.update() returns true once all queued assets are loaded; until then only the
		// progress value is updated.
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get("rooms/garage/items.atlas",
					TextureAtlas.class);

			upgEngineR = atlas.findRegion("engine");
			upgTireR = atlas.findRegion("tire");
			upgSuspensionR = atlas.findRegion("suspension");
			equippedR = atlas.findRegion("equipped");
			backgroundR = atlas.findRegion("background");
			lampR = atlas.findRegion("lamp");
			padlockR = atlas.findRegion("padlock");
			playR = atlas.findRegion("play");
			promptR = atlas.findRegion("prompt");
			promptEngineR = atlas.findRegion("promptEngine");
			promptTireR = atlas.findRegion("promptTire");
			promptSuspensionR = atlas.findRegion("promptSuspension");

			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, landscapeR, "landscape");
			Tools.loadArray(atlas, wheelR, "wheel");

			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		// Unloads every asset the manager holds, so a later load() must queue the atlas again.
		manager.clear();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void draw() {
		b.begin();

		// The full-screen background is drawn first, with nothing beneath it, so blending is
		// switched off for it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		smoke.setPosition(600, 395);
		smoke.draw(b, delta);

		// lampDeg grows 40 degrees per second. The cosine gives a swing of plus or minus 10
		// degrees about the lamp's top-centre origin (w/2, h).
		lampDeg += delta * 40;
		b.draw(lampR, 100, 280, a.w(lampR) / 2,
				a.h(lampR), a.w(lampR), a.h(lampR), 1, 1,
				MathUtils.cosDeg(lampDeg) * 10);

		g.pet.lookAt(x, y);
		g.pet.setSize(.8f);
		// Per-car seat positions, indexed by previewCar, so the pet sits in whichever car is on
		// display.
		g.pet.draw(new float[] { 365, 365, 355, 345, 380, 395 }[previewCar],
				new float[] { 210, 210, 245, 245, 230, 215 }[previewCar], delta);

		// Per-car wheel offsets added to the two axle x positions, 306 and 484; each wheel is then
		// centred by half its width.
		float[] wheelX = { 0, 0, -17, -18, -3, 7 };
		float[] wheelY = { 0, 0, 0, 0, 0, -6 };
		b.draw(carR[previewCar], 400 - a.w(carR[previewCar]) / 2, 150);
		b.draw(wheelR[previewCar], 306 + wheelX[previewCar]
				- a.w(wheelR[previewCar]) / 2, 106 + wheelY[previewCar]);
		b.draw(wheelR[previewCar], 484 + wheelX[previewCar]
				- a.w(wheelR[previewCar]) / 2, 106 + wheelY[previewCar]);

		m.drawTexture(a.shopPurchaseBkR, 400, 50);
		// A locked car shows its price and a coin; an unlocked car shows an equipped or unequipped
		// badge.
		if (!carUnlocked[previewCar]) {
			a.font.getData().setScale(.5f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, Integer.toString(carCost[previewCar]), 0, 63, 800,
					Align.center, false);
			m.drawTexture(a.shopCoinR, 495, 70);
		} else {
			m.drawTexture(car == previewCar ? a.shopEquippedR
					: a.shopUnequippedR, 400, 50);
		}

		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y);

		for (int i = 0; i < 4; ++i) {
			m.drawTexture(landscapeR[i], 40.5f, 296.5f - 85 * i);
			// The equipped badge marks the current terrain and the padlock marks locked ones;
			// other unlocked terrains get no badge.
			TextureRegion lock = null;
			if (terrainUnlocked[i]) {
				if (i == terrain) {
					lock = equippedR;
				}
			} else {
				lock = padlockR;
			}

			if (lock != null) {
				m.drawTexture(lock, 65, 325 - 85 * i, .75f, 0);
			}
		}

		m.drawTexture(playR, 748, 50);

		drawUpgradeLevel(611, 252, levelEngine);
		m.drawTexture(upgEngineR, 611, 254);
		drawUpgradeLevel(557, 132, levelWheels);
		m.drawTexture(upgTireR, 557, 134);
		drawUpgradeLevel(242, 166, levelSuspension);
		m.drawTexture(upgSuspensionR, 242, 168);

		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2,
				exitCirc.y - a.h(a.button_exitR) / 2);

		drawPromptPurchase();
		g.drawCoins(0, -105);

		b.end();
	}

	/**
	 * The sprite batch is ended so the ShapeRenderer can draw with the same projection, then begun
	 * again so draw() can go on. The arc starts at 90 degrees (top) and runs clockwise by level/8
	 * of a turn; for example, level 4 gives -180, a half circle.
	 */
	void drawUpgradeLevel(float x, float y, int level) {
		b.end();
		renderer.setProjectionMatrix(b.getProjectionMatrix());
		renderer.begin(ShapeType.Filled);
		renderer.setColor(.6f, 0.20392157f, 1, 1);
		renderer.arc(x, y, 37, 90, (float) level / 8 * -360, 20);
		renderer.end();
		b.begin();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * The direction depends on the current value: above 0 it slides back to 0 with easeInBack,
	 * otherwise it opens to PROMPT_DST with easeOutBack, over 0.6 seconds.
	 */
	private void togglePromptPurchase() {
		g.playSound(a.swoshS, 1);
		boolean purchasing = promptPurchase();

		Tween.to(promptTween, 0, .6f)
				.target(purchasing ? 0 : PROMPT_DST)
				.ease(purchasing ? TweenEquations.easeInBack : TweenEquations.easeOutBack)
				.start(m.tweenManager);
	}

	private boolean promptPurchase() {
		return promptTween.getValue() > 0;
	}

	private void drawPromptPurchase() {
		if (promptPurchase()) {
			// tweenValue is 0 when the prompt is open and -530 when closed, and it moves every
			// prompt element together. The dimming overlay's alpha rises to 0.5 at the same time.
			float tweenValue = promptTween.getValue() - PROMPT_DST;
			b.setColor(1, 1, 1, promptTween.getValue() / PROMPT_DST * 0.5f);
			b.draw(a.blackR, 0, 0, 800, 480);
			b.setColor(Color.WHITE);
			m.drawTexture(promptR, 400, 200 + tweenValue, false, false,
					1, 0);

			a.font.getData().setScale(.4f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, Integer.toString(coinCost), 0, 306 + tweenValue
					+ PROMPT_OFFSET_Y, 800, Align.center, false);

			float texX = 400f;
			switch (promptCategory) {
			case CAR:
				// The car is drawn at half scale, so the wheel offsets are scaled to match. These
				// Y offsets differ from the main view because the prompt positions the wheels
				// around y 230.
				float[] wheelX = { 0, 0, -17, -18, -3, 7 };
				float[] wheelY = { 0, 0, -28, -28, -35, -27 };
				float scale = .5f;
				m.drawTexture(carR[previewCar], texX, 260 + tweenValue, false, false,
						scale, 0);
				m.drawTexture(
						wheelR[previewCar],
						texX + 5 + wheelX[previewCar] * scale
								- a.w(wheelR[previewCar]) / 2,
						230 + wheelY[previewCar] * scale + tweenValue, false, false, scale,
						0);
				m.drawTexture(
						wheelR[previewCar],
						texX + 94 + wheelX[previewCar] * scale
								- a.w(wheelR[previewCar]) / 2,
						230 + wheelY[previewCar] * scale + tweenValue, false, false, scale,
						0);
				break;
			case TERRAIN:
				m.drawTexture(landscapeR[terrainToUnlock], texX, 252 + tweenValue,
						false, false, 1.3f, 0);
				break;
			case UPGRADE_ENGINE:
				m.drawTexture(promptEngineR, texX, 260 + tweenValue);
				a.font.getData().setScale(.35f);
				// Shows the level this purchase would give, one above the current level.
				a.font.draw(b, "Engine " + (levelEngine + 1), 0,
						PROMPT_OFFSET_X + 52 + tweenValue, 800, Align.center, false);
				break;

			case UPGRADE_WHEELS:
				m.drawTexture(promptTireR, texX, 260 + tweenValue);
				a.font.getData().setScale(.35f);
				a.font.draw(b, "Wheels " + (levelWheels + 1), 0,
						PROMPT_OFFSET_X + 52 + tweenValue, 800, Align.center, false);
				break;

			case UPGRADE_SUSPENSION:
				m.drawTexture(promptSuspensionR, texX, 260 + tweenValue);
				a.font.getData().setScale(.35f);
				a.font.draw(b, "Suspension " + (levelSuspension + 1), 0,
						PROMPT_OFFSET_X + 52 + tweenValue, 800, Align.center, false);
				break;
			default:
			}
		}
	}
}
