/*
 * Runs a card-collection screen: the player opens card packs and drags each revealed card into its
 * slot on one of four swipeable pages of 3×3 slots. update copies touch state from g.m, steps
 * asset loading until it finishes, then drives the dragged card, the page swipe and taps, while
 * draw renders pages, slots, counters, the dragged card and both Spine animations. A tap on the
 * stack plays "idle", a rightward pan over the pack plays "break", the animation's "done" event
 * picks a random unobtained card, and dropping it on the matching slot marks it obtained. Progress
 * is kept in prefs under the "cards_" prefix, and load must run before update or draw because
 * spine and the regions are created only when assets finish.
 */
package com.fenlavex.rooms;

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
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Cards extends AppHandler {

	AssetManager manager = new AssetManager();
	protected final static String folder = "rooms/cards";

	TextureRegion[] backgroundR = new TextureRegion[4];
	TextureAtlas atlas;
	TextureAtlas animationA, placeAnimationA;
	SkeletonData animationD, placeAnimationD;
	Texture backgroundT;

	SpineObject spine;
	SpineObject spinePlace;

	float delta;
	boolean justTouched, isTouched;
	float x, y;

	float videoAdCooldown;

	float cardDeg;
	TextureRegion cardR;
	/**
	 * One region per card; a card's index is page * 9 + slot, so the four pages hold 36 cards.
	 */
	TextureRegion[] cardsR = new TextureRegion[9 * THEMES];
	int page;

	// Items
	TextureRegion pageDotR, cardsAvailableR, outlineR, cardsCollectedR, buyCoinsR, buyVideoR;

	// Objects
	DragableObject dragable;
	public int cardsAvailable;

	// Options
	Circle exitCirc = new Circle(432, 660, 40);

	// Cards

	float menuPos;
	float flingVel;

	/**
	 * Parallel to cardsR; saved and restored one key per index.
	 */
	boolean[] cardObtained = new boolean[cardsR.length];
	/**
	 * Holds the index of the revealed card waiting to be dropped, or NO_CARD; while it is set,
	 * tapping the stack does nothing.
	 */
	int cardBeingPlaced = -1;
	int cardsCollected;
	static final int NO_CARD = -1;

	Rectangle takeCardRect = new Rectangle(0, 0, 107, 119);
	Rectangle cardRect = new Rectangle(355, 0, 125, 126);
	/**
	 * Screen-space slot rectangles shared by every page; releasedObject tells pages apart through
	 * the current page value rather than through positions.
	 */
	Rectangle[] placeCardRect = new Rectangle[9];

	static final int RARE = 0;
	static final int EPIC = 1;
	static final float[] CLR_RARE = { 193f, 169f, 230f };
	static final float[] CLR_EPIC = { 248f, 223f, 10f };

	static final int THEMES = 4;

	String savePrep = "cards_";

	DragableListener dragableListener = new DragableListener() {
		// A drop counts only when it lands in a slot and that slot's index on the current page
		// equals the pending card; for example card 13 needs page 1, slot 4. A drop anywhere else
		// changes no state here.
		public void releasedObject (float x, float y) {
			for (int i = 0; i < 9; i++) {
				if (placeCardRect[i].contains(x, y) && page * 9 + i == cardBeingPlaced) {
					// Success
					cardObtained[cardBeingPlaced] = true;

					dragable.setActive(false);

					spinePlace.clearAnimations();
					g.stats.addExperience(50);
					spinePlace.setPosition(placeCardRect[i].x + placeCardRect[i].width / 2f, placeCardRect[i].y
						+ placeCardRect[i].height / 2f);

					// Rare is tested before epic, and any other card gets the normal animation and
					// sound.
					if (checkQuality(RARE, cardBeingPlaced)) {
						spinePlace.setAnimation("rare", false);
						g.playSound(stickers_rareS, 1f);
					} else if (checkQuality(EPIC, cardBeingPlaced)) {
						spinePlace.setAnimation("epic", false);
						g.playSound(stickers_epicS, 1f);
					} else {
						spinePlace.setAnimation("normal", false);
						g.playSound(a.stickers_normalS, 1f);
					}

					// Clearing the pending card reopens the stack for the next tap.
					cardBeingPlaced = -1;

					getCardsCollected();
					return;
				}
			}

		}

	};

	SpineListener spineListener = new SpineListener() {
		public void onEvent (String event) {
			if (event.equals("done")) {

				// Draws random indices until it finds one that has not been obtained.
				cardBeingPlaced = MathUtils.random(cardsR.length - 1);
				while (cardObtained[cardBeingPlaced])
					cardBeingPlaced = MathUtils.random(cardsR.length - 1);

				// The revealed card appears at screen centre (240, 400) and becomes draggable.
				dragable.reset();
				dragable.setPosition(240, 400);
				dragable.setActive(true);

				getCardsCollected();
			}
		}

	};

	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean pan (float x, float y, float deltaX, float deltaY) {
			if (canSwipeMenu()) {
				// Pan deltas are divided by Tools.Sx before moving the page offset.
				menuPos += deltaX / Tools.Sx;
			}

			// Open card
			if (spine.isAnimationActive("idle") && Cards.this.y > 505 - 212 && Cards.this.y < 505 && deltaX / Tools.Sx > 20) {
				spine.setAnimation("break", false);
				g.playSound(sticker_openS, 1f);
			}

			return false;
		}

		@Override
		public boolean fling (float velocityX, float velocityY, int button) {
			if (canSwipeMenu()) {
				// The fling speed becomes a per-frame offset, which updateSwipe applies and
				// decays.
				flingVel = (velocityX / 35f / Tools.Sx);
			}
			return false;
		}

		@Override
		public boolean touchDown (float x, float y, int pointer, int button) {
			if (canSwipeMenu()) {
				// A new touch stops any inertia left from a fling.
				flingVel = 0;
			}
			return false;
		}

	};
	GestureDetector detector;

	// Debug
	ShapeRenderer debug;

	// Tweening
	Tweenable promptTween;

	// Sounds
	Sound sticker_openS, stickers_epicS, stickers_rareS;

	public Cards (Game game) {
		super(game);
		landscape = false;
		// The detector becomes the input processor only in onAssetsLoaded.
		detector = new GestureDetector(adapter);

		// The dragged card rests at (420, 40), inside cardRect, so a tap there can pick it up.
		dragable = new DragableObject(game, 420, 40);
		dragable.setListener(dragableListener);

		debug = new ShapeRenderer();

		promptTween = new Tweenable();

		// c = i * 3 + j numbers the slots row by row from the top left; slot 5 is row 1, column 2,
		// at (326, 312).
		int c = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				placeCardRect[c] = new Rectangle(46 + j * 140, 482 - i * 170, 102, 143);
				c++;
			}
		}

		// Runs before assets exist, so it touches only plain fields and dragable, not spine.
		loadData();
	}

	public void update (float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// spine and the regions are null until loading completes, so nothing else may run yet.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (videoAdCooldown > 0) {
			videoAdCooldown -= delta;
		}

		// Phase of the idle bob at 340 degrees per second; it adds up to 5 px of vertical sway
		// while the card is at its origin and restarts from 0 once it leaves.
		cardDeg += 340 * delta;

		// The dragged card is frozen while the opening animation plays.
		if (!spine.active())
			dragable.update(delta, x, y, isTouched);

		updateSwipe();

		if (dragable.atOrigin()) {
			dragable.setPosition(dragable.getOrigX(), dragable.getOrigY() + MathUtils.sinDeg(cardDeg) * 5f);
		} else {
			cardDeg = 0;
		}

		// backInputT debounces the back key for half a second.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0 && !spine.active()) {
			g.backInputT = 0.5f;
			leave();
		}

		if (justTouched && !spine.active()) {

			if (exitCirc.contains(x, y)) {
				leave();
			} else
			// Purchase card
			if (takeCardRect.contains(x, y) && cardBeingPlaced == NO_CARD) {
				if (cardsAvailable > 0) {
					pickUpCard();
					cardsAvailable--;
				} else if (cardsAvailable == 0 && canObtainMoreCards()) {
					purchaseCard();
				}
			} else
			// Pick up card
			if (dragable.atOrigin() && cardBeingPlaced != NO_CARD) {
				if (cardRect.contains(x, y)) {
					dragable.startDraging();
				}
			}
		}
	}

	private void pickUpCard () {
		spine.clearAnimations();
		spine.setAnimation("idle", true);
	}

	private void purchaseCard () {
		// Buys a card for 1250 coins; otherwise it offers a rewarded video at most once every 20
		// seconds, and its reward arrives through onCompletedVideoAd.
		if (g.coins >= 1250) {
			g.playSound(a.purchaseS);
			g.coins -= 1250;
			cardsAvailable++;
		} else if (videoAdCooldown <= 0) {
			videoAdCooldown = 20;
			g.showRewarded(4);
		}

	}

	public void onCompletedVideoAd () {
		g.playSound(a.stickers_normalS);
		cardsAvailable++;
	}

	public void saveData () {
		prefs.putInteger(savePrep + "cardBeingPlaced", cardBeingPlaced);
		prefs.putInteger(savePrep + "cardsAvailable", cardsAvailable);
		prefs.putInteger(savePrep + "page", page);

		for (int i = 0; i < cardObtained.length; i++) {
			prefs.putBoolean(savePrep + "cardObtained" + i, cardObtained[i]);
		}

	}

	public void loadData () {
		// A missing cardBeingPlaced key means no save exists yet, so a first visit starts with 3
		// free cards.
		if (!prefs.contains(savePrep + "cardBeingPlaced")) {
			cardsAvailable = 3;
			return;
		}

		cardBeingPlaced = prefs.getInteger(savePrep + "cardBeingPlaced");
		cardsAvailable = prefs.getInteger(savePrep + "cardsAvailable");
		// The saved page is restored as a scroll offset; page 2 becomes menuPos −1040, and
		// updateSwipe derives page from it.
		menuPos = prefs.getInteger(savePrep + "page") * -520;

		for (int i = 0; i < cardObtained.length; i++) {
			cardObtained[i] = prefs.getBoolean(savePrep + "cardObtained" + i);
		}

		// A card that was pending when saved comes back as a draggable card.
		if (cardBeingPlaced != NO_CARD) {
			dragable.setActive(true);
		}

		getCardsCollected();
	}

	boolean checkQuality (int type, int index) {
		// Quality depends only on the slot within a page: slots 5–7 are rare and slot 8 is epic,
		// so card 23 (slot 5) is rare and card 17 (slot 8) is epic.
		index %= 9;
		if (type == RARE && index >= 5 && index <= 7)
			return true;
		if (type == EPIC && index == 8)
			return true;
		return false;
	}

	// ------------------------------------------------------------
	// Assets
	// ------------------------------------------------------------

	private void loadAssets () {
		// update passes control to updateAssets while this flag is set.
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/backgrounds.png", Texture.class);
		manager.load(folder + "/animation/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
		manager.load("sounds/sticker_open.mp3", Sound.class);
		manager.load("sounds/stickers_epic.mp3", Sound.class);
		manager.load("sounds/stickers_rare.mp3", Sound.class);
	}

	private void updateAssets () {
		loadingProgress = manager.getProgress();

		// manager.update returns true once every queued asset is loaded, and only then are the
		// assets fetched.
		if (manager.update()) {

			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);

			animationA = manager.get(folder + "/animation/skeleton.atlas", TextureAtlas.class);
			placeAnimationA = manager.get(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
			backgroundT = manager.get(folder + "/backgrounds.png", Texture.class);
			sticker_openS = manager.get("sounds/sticker_open.mp3", Sound.class);
			stickers_epicS = manager.get("sounds/stickers_epic.mp3", Sound.class);
			stickers_rareS = manager.get("sounds/stickers_rare.mp3", Sound.class);

			for (int i = 0; i < THEMES; i++) {
				// backgrounds.png holds one 480×100 strip per theme, stacked vertically.
				backgroundR[i] = new TextureRegion(backgroundT, 0, i * 100, 480, 100);
			}

			animationD = a.createSkeletonData(animationA, folder + "/animation", 1f);
			placeAnimationD = a.createSkeletonData(placeAnimationA, folder + "/placeAnimation", 1f);
			spine = new SpineObject(g, animationD);
			spine.setListener(spineListener);
			spine.setPosition(240, 400);

			spinePlace = new SpineObject(g, placeAnimationD);

			cardsCollectedR = atlas.findRegion("cardsCollected");
			outlineR = atlas.findRegion("outline");
			pageDotR = atlas.findRegion("pageDot");
			cardR = atlas.findRegion("card");
			buyVideoR = atlas.findRegion("buyVideo");
			buyCoinsR = atlas.findRegion("buyCoins");
			cardsAvailableR = atlas.findRegion("cardsAvailable");

			// Card regions are looked up as "card0" through "card35".
			for (int i = 0; i < cardsR.length; i++) {
				cardsR[i] = atlas.findRegion("card" + i);
			}

			onAssetsLoaded();

			loadingAssets = false;
		}
	}

	private void onAssetsLoaded () {
		Gdx.input.setInputProcessor(detector);
	}

	// ------------------------------------------------------------
	// Overriden
	// ------------------------------------------------------------

	public void load () {
		// Entry point for the screen: it hides banners, sets orientation, registers as the current
		// app and queues the assets.
		communicator.showBanners(false);
		g.m.setOrientation(true);
		g.app = this;
		loadAssets();
	}

	int getCardsCollected () {
		int c = 0;
		for (int i = 0; i < cardObtained.length; i++) {
			if (cardObtained[i])
				c++;
		}
		cardsCollected = c;
		return cardsCollected;
	}

	public boolean canObtainMoreCards () {
		cardsCollected = getCardsCollected();
		// Counts collected, available and pending cards against the 36 total; with 30 collected, 5
		// available and 1 pending the sum is 36, so no more purchases are offered.
		return cardsCollected + cardsAvailable + (cardBeingPlaced != NO_CARD ? 1 : 0) < cardsR.length;
	}

	public void dispose () {
		Gdx.input.setInputProcessor(null);
		manager.clear();
		spine = null;
		spinePlace = null;
	}

	public void leave () {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}

	boolean canSwipeMenu () {
		return !spine.active() && !dragable.draging();
	}

	void updateSwipe () {
		// Friction is applied per call, not per second, and inertia moves the menu only above a
		// speed of 3.5.
		final float friction = 0.93f;

		if (flingVel > 3.5f || flingVel < -3.5f)
			menuPos += flingVel;

		flingVel *= friction;

		// Clamps the offset to 80 px of overscroll past the first page (0) and the last page
		// (−1560).
		if (menuPos > 80) {
			menuPos = 80;
			flingVel = 0;
		}
		if (menuPos < -520 * 3 - 80) {
			menuPos = -520 * 3 - 80;
			flingVel = 0;
		}

		int bestPos = -1;
		float bestAmount = 999;

		// Picks the nearest page offset among 0, −520, −1040 and −1560; menuPos −700 is 180 away
		// from page 1, so page 1 wins.
		for (int i = 0; i < 4; i++) {

			float pos = i * -520;

			if (Math.abs(menuPos - pos) < bestAmount) {
				bestAmount = Math.abs(menuPos - pos);
				bestPos = i;
			}
		}

		// Snap to closest
		page = bestPos;

		// Snaps when not touching, or while the touch is dragging a card, but not while a fling is
		// still moving.
		if (!isTouched || dragable.draging()) {

			// Moving
			if (flingVel < -3.5f || flingVel > 3.5f)
				return;

			float pos = bestPos * -520;
			if (menuPos > pos) {

				// Speed grows with distance: 200 px away gives a modifier of 10.1, about 10 px per
				// frame at 60 fps, clamped so it cannot overshoot.
				float modifier = 0.1f + (Math.abs(pos - menuPos) / 20);

				menuPos -= (60 * delta) * modifier;
				if (menuPos < pos)
					menuPos = pos;

			} else if (menuPos < pos) {

				float modifier = 0.1f + (Math.abs(pos - menuPos) / 20);

				menuPos += (60 * delta) * modifier;
				if (menuPos > pos)
					menuPos = pos;
			}

		}
	}

	// Drawing

	public void draw () {
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		b.begin();

		// Background
		b.disableBlending();
		// Each page tiles its theme strip eight times to fill the 800 px height; blending is off
		// while these opaque tiles are drawn.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 8; j++) {
				b.draw(backgroundR[i], menuPos + i * 520, j * 100, 480, 100);
			}
		}
		b.enableBlending();

		for (int i = 0; i < backgroundR.length; i++) {
			// The current page's dot fades from 1 when centred to 0.3 at 260 px away; 130 px gives
			// 0.65. The dots are spaced 35 apart and centred on x = 240.
			if (page == i) {
				int value = -520 * i;

				float dist = Math.abs(value - menuPos);

				float alpha = 0.3f + 0.7f * (1 - (dist / 260));
				b.setColor(1, 1, 1, alpha);
			} else {
				b.setColor(1, 1, 1, 0.3f);
			}
			b.draw(pageDotR, MathUtils.round(240 - a.w(pageDotR) / 2 + i * 35 - (((backgroundR.length - 1) * 35) / 2)), 20);
			b.setColor(Color.WHITE);
		}

		// Cards

		int c = 0;
		// Uses the same grid as placeCardRect, shifted by k * 520 plus the scroll offset, with c
		// running over all 36 cards in order.
		for (int k = 0; k < 4; k++) {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					if (!cardObtained[c])
						b.draw(outlineR, 46 + j * 140 + k * 520 + menuPos, 482 - i * 170);
					else
						b.draw(cardsR[c], 46 + j * 140 + k * 520 + menuPos, 482 - i * 170);

					if (!cardObtained[c])
						drawCardNumber(c, 46 + j * 140 + 51 + k * 520 + menuPos, 482 + 76 - i * 170 - 98, false);
					c++;
				}

			}
		}

		// Card getter
		if (canObtainMoreCards() || cardsAvailable > 0) {
			b.draw(cardR, 5, 5);
			m.drawTexture(cardsAvailableR, 79, 89);

			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(0.4f);
			a.font.draw(b, Integer.toString(cardsAvailable), 30, 100, 100, Align.center, true);

			if (cardsAvailable <= 0) {
				// The coin button also shows while the ad is cooling down, so the video button
				// appears only when an ad can be requested.
				if (g.coins >= 1250 || videoAdCooldown > 0) {
					m.drawTexture(buyCoinsR, 53, 24);
				} else
					m.drawTexture(buyVideoR, 60, 24);
			}
		}

		// Dragable card
		if (dragable.active()) {
			dragable.draw(cardsR[cardBeingPlaced], 1, 0);
			drawCardNumber(cardBeingPlaced, dragable.getX(), dragable.getY() + 36, true);
		}

		if (spinePlace.active()) {
			spinePlace.render(delta);
		}

		// Header
		m.drawTexture(cardsCollectedR, 320, 662);

		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.55f);
		a.font.draw(b, cardsCollected + "/" + cardsR.length, 88, 680, 200, Align.right, true);

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);

		g.drawCoins(0, 158);

		// Card opening animation over a dimmed screen
		if (spine.active()) {
			// The black overlay follows the alpha of the "card" slot, scaled by 0.8, and is drawn
			// last so the animation sits above everything.
			b.setColor(1, 1, 1, spine.getSkel().findSlot("card").getColor().a * 0.8f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
			spine.render(delta);
		}

		b.end();

	}

	private void drawDebug () {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		for (int i = 0; i < 9; i++) {
			debug.rect(placeCardRect[i].x, placeCardRect[i].y, placeCardRect[i].width, placeCardRect[i].height);
		}
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);

	}

	/**
	 * Shows index + 1: small, centred and tinted by quality over empty slots, or small and
	 * right-aligned on the dragged card. It resets the font colour to white so later text is not
	 * tinted.
	 */
	void drawCardNumber (int index, float x, float y, boolean bigNumber) {

		if (!bigNumber) {

			if (checkQuality(RARE, index)) {
				a.font.setColor(0.6156863f, 0.45490196f, 0.8509804f, 1f);
			} else if (checkQuality(EPIC, index)) {
				a.font.setColor(1f, 0.84313726f, 0.1882353f, 1f);
			}

			a.font.getData().setScale(0.5f);
			a.font.draw(b, Integer.toString(index + 1), x - 51, y + 108, 105, Align.center, true);
		} else {
			a.font.getData().setScale(0.35f);
			a.font.draw(b, Integer.toString(index + 1), x - 67, y + 28, 105, Align.right, true);
		}

		a.font.setColor(Color.WHITE);

	}

}
