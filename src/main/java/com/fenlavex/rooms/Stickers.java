/*
 * A sticker album screen with five swipeable pages of seven slots each. The player opens a pack
 * through a Spine animation, receives a random sticker not yet obtained, and drags it onto its own
 * slot. Each frame, update copies touch state and waits for assets to finish loading. Gesture
 * callbacks then shift menuPos, updateSwipe applies fling and snapping and derives page, and taps
 * open or buy packs. The pack animation's "done" event chooses the sticker. A matching drop marks
 * it obtained and plays the place animation. Progress lives in preferences under keys prefixed
 * "stickers_", and load must run before update or draw because spine, spinePlace and the regions
 * are created only when loading completes.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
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

public class Stickers extends AppHandler {
	protected static final String folder = "rooms/stickers";
	float x, y;
	boolean isTouched, justTouched;
	float delta;
	AssetManager manager = new AssetManager();
	TextureRegion[] pageR = new TextureRegion[5];
	/**
	 * Thirty-five stickers fill five pages of seven slots, so sticker id = page * 7 + slot and the
	 * index matches stickerObtained and the slot arrays.
	 */
	TextureRegion[] stickerR = new TextureRegion[35];
	TextureRegion pageDotR;
	/**
	 * Horizontal offset of the page strip; page i is centred when menuPos equals i * -520, and
	 * updateSwipe clamps it between -2160 and 80.
	 */
	float menuPos;
	/**
	 * Per-frame offset added to menuPos by updateSwipe while its magnitude exceeds 3.5; it decays
	 * by 0.93 each frame.
	 */
	float flingVel;
	TextureRegion cardR;
	static final int RARE = 0, EPIC = 1;
	TextureAtlas atlas;
	TextureRegion cardsAvailableR;
	TextureRegion buyCoinsR;
	TextureRegion buyVideoR;
	
	float cardDeg;
	
	public int stickersAvailable;
	
	Circle exitCirc = new Circle(432, 660, 40);
	boolean[] stickerObtained = new boolean[stickerR.length];
	/**
	 * Id of the sticker currently held by the draggable, or NO_STICKER when none is pending; it
	 * gates both the take area and dragging.
	 */
	int stickerBeingPlaced = NO_STICKER;
	/**
	 * Pack area at the bottom left; tapping it opens or buys a pack.
	 */
	Rectangle takeStickerRect = new Rectangle(0, 0, 107, 119);
	/**
	 * Covers the draggable's rest position (420, 40), so a tap here picks up the pending sticker.
	 */
	Rectangle stickerRect = new Rectangle(355, 0, 125, 126);
	
	
	/**
	 * Slot positions only; width and height stay zero until onAssetsLoaded sizes each slot to its
	 * sticker texture, so no drop can match before then.
	 */
	Rectangle[] page0 = { new Rectangle(76,534,0,0), new Rectangle(261,512,0,0), new Rectangle(40,326,0,0), new Rectangle(253,315,0,0), new Rectangle(42,135,0,0), new Rectangle(287,114,0,0), new Rectangle(176,24,0,0) };
	Rectangle[] page1 = { new Rectangle(37,496,0,0), new Rectangle(250,489,0,0), new Rectangle(31,306,0,0), new Rectangle(282,277,0,0), new Rectangle(46,88,0,0), new Rectangle(286,147,0,0), new Rectangle(221,10,0,0) };
	Rectangle[] page2 = { new Rectangle(24,480,0,0), new Rectangle(274,529,0,0), new Rectangle(236,294,0,0), new Rectangle(12,250,0,0), new Rectangle(286,148,0,0), new Rectangle(38,42,0,0), new Rectangle(261,5,0,0) };
	Rectangle[] page3 = { new Rectangle(37,513,0,0), new Rectangle(244,502,0,0), new Rectangle(71,288,0,0), new Rectangle(314,336,0,0), new Rectangle(15,102,0,0), new Rectangle(260,135,0,0), new Rectangle(192,28,0,0) };
	Rectangle[] page4 = { new Rectangle(28,528,0,0), new Rectangle(230,539,0,0), new Rectangle(61,315,0,0), new Rectangle(271,357,0,0), new Rectangle(22,56,0,0), new Rectangle(242,167,0,0), new Rectangle(250,15,0,0) };
	
	Rectangle[][] pageBounds;

	static final int NO_STICKER = -1;
	static final int THEMES = 5;
	float videoAdCooldown;
	int page;

	String savePrep = "stickers_";
	
	Tweenable promptTween;
	
	/**
	 * loadData runs last because restoring a pending sticker reactivates the draggable created
	 * just above.
	 */
	public Stickers(Game game) {
		super(game);
		
		pageBounds = new Rectangle[][] { page0, page1, page2, page3, page4 };

		landscape = false;
		
		detector = new GestureDetector(adapter);
		dragable = new DragableObject(game, 480*0.875f, 40);
		dragable.setListener(dragableListener);
		debug = new ShapeRenderer();
		
		promptTween = new Tweenable();
		
		loadData();
	}

	DragableListener dragableListener = new DragableListener() {
		@Override
		public void releasedObject(float x, float y) {
			// A drop counts only inside the slot reserved for that sticker: sticker 9 belongs to
			// page 1 slot 2, so it must be released there while page is 1; any other drop leaves
			// all state unchanged here.
			for (int i = 0; i < 7; i++) {
				// only the slot reserved for this sticker on the current page accepts it
				if (pageBounds[page][i].contains(x, y) && page * 7 + i == stickerBeingPlaced) {
					stickerObtained[stickerBeingPlaced] = true;
					dragable.setActive(false);
					spinePlace.clearAnimations();
											
					g.stats.addExperience(50);
					// Centres the place animation on the slot that just received the sticker.
					spinePlace.setPosition(pageBounds[page][i].x + pageBounds[page][i].width / 2, pageBounds[page][i].y + pageBounds[page][i].height / 2);
					
					
					// Quality depends only on the slot, so the matching sound and animation follow
					// from the sticker id.
					if (checkQuality(RARE, stickerBeingPlaced)) {
						spinePlace.setAnimation("rare", false);
						g.playSound(stickers_rareS, 1f);
					} else if (checkQuality(EPIC, stickerBeingPlaced)) {
						spinePlace.setAnimation("epic", false);
						g.playSound(stickers_epicS, 1f);
					} else {
						spinePlace.setAnimation("normal", false);
						g.playSound(a.stickers_normalS, 1f);
					}
					
					// Clearing the pending sticker makes the pack area tappable again and
					// refreshes the collected count used by draw.
					stickerBeingPlaced = NO_STICKER;
					getStickersCollected();
					
					break;
				}
			}
		}
	};

	Sound sticker_openS, stickers_epicS, stickers_rareS;
	TextureAtlas animationA, placeAnimationA;
	SkeletonData animationD, placeAnimationD;
	SpineObject spine, spinePlace;
	
	SpineListener spineListener = new SpineListener() {
		@Override
		public void onEvent(String event) {
			// Fired by the pack animation once it has opened; the loop re-rolls until it hits a
			// sticker not yet obtained.
			if (event.equals("done")){
				// pick a random sticker that has not been obtained yet
				do {
					stickerBeingPlaced = MathUtils.random(stickerR.length-1);
				} while (stickerObtained[stickerBeingPlaced]);
				// Sends the new sticker to screen centre; from there the draggable returns to its
				// origin for pickup.
				dragable.reset();
				dragable.setPosition(240, 400);
				dragable.setActive(true);
				
				getStickersCollected();
			}
		}
	};
	
	GestureDetector detector;
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// Converts the pan distance with Tools.Sx so paging speed matches the finger.
			if (canSwipeMenu())
				menuPos += deltaX/Tools.Sx;
			if (spine.isAnimationActive("idle")) {
				// Uses the outer field y, the last touch position copied in update, because the
				// parameter y shadows it; a fast rightward pan (over 20 units in one event) across
				// the pack's band breaks it open.
				if (Stickers.this.y > 293 && Stickers.this.y < 505) {
					if (deltaX/Tools.Sx > 20) {
						spine.setAnimation("break", false);
						g.playSound(sticker_openS, 1f);
					}
				}
			}
			return false;
		}
		
		@Override
		public boolean fling (float velocityX, float velocityY, int button) {
			if (canSwipeMenu())
				flingVel = velocityX /35f / Tools.Sx;
			return false;
		}
		
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if (canSwipeMenu()) {
				// Touching the screen stops any running fling so the strip follows the finger.
				flingVel = 0;
			}
			return false;
		}
	};

	DragableObject dragable;
	TextureRegion cardsCollectedR;
	@Override
	public void update(float delta) {
		// Stored for draw, which advances the Spine animations by the same delta.
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// Nothing else may run until loading ends, since spine and the regions are still null.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		if (videoAdCooldown > 0)
			videoAdCooldown -= delta;

		// Phase in degrees for the idle bob of the waiting sticker, advancing 340 degrees per
		// second.
		cardDeg += 340 * delta;
		
		// The draggable is frozen while the pack animation plays.
		if (!spine.active()) {
			dragable.update(delta, x, y, isTouched);
		}
		
		updateSwipe();
		
		// Bobs the resting sticker 5 units up and down; once moved, the phase resets so the bob
		// restarts from rest.
		if (dragable.atOrigin())
			dragable.setPosition(dragable.getOrigX(), dragable.getOrigY() + MathUtils.sinDeg(cardDeg) * 5);
		else
			cardDeg = 0;
		
		// backInputT acts as a half-second debounce so one press leaves only once.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0 && !spine.active()) {
			g.backInputT = 0.5f;
			leave();
		}

		if (justTouched && !spine.active()) {
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (takeStickerRect.contains(x, y) && stickerBeingPlaced == NO_STICKER) {
				if (stickersAvailable > 0) {
					pickUpSticker();
					stickersAvailable--;
				} else if (stickersAvailable == 0) {
					// With no packs left, buying is offered only while the collection is not
					// already covered.
					if (canObtainMoreStickers())
						purchaseSticker();
				}
			} else if (dragable.atOrigin() && stickerBeingPlaced != NO_STICKER) {
					if (stickerRect.contains(x, y)) {
						dragable.startDraging();
					}
			}
		}
	}
	
	/**
	 * Looping idle waits for the swipe in pan that plays "break".
	 */
	private void pickUpSticker() {
		spine.clearAnimations();
		spine.setAnimation("idle", true);
	}

	/**
	 * Costs 1250 coins; without enough coins a rewarded ad is requested, with a 20-second cooldown
	 * between requests.
	 */
	private void purchaseSticker() {
		if (g.coins >= 1250) {
			g.playSound(a.purchaseS);
			g.coins -= 1250;
			stickersAvailable++;
		} else if (videoAdCooldown <= 0) {
			videoAdCooldown = 20;
			g.showRewarded(3);
		}
	}

	/**
	 * Grants the pack once a rewarded ad completes.
	 */
	public void onCompletedVideoAd() {
		g.playSound(a.stickers_normalS);
		stickersAvailable++;
	}

	public void saveData() {
		prefs.putInteger(savePrep + "cardBeingPlaced", stickerBeingPlaced);
		prefs.putInteger(savePrep + "cardsAvailable", stickersAvailable);
		prefs.putInteger(savePrep + "page", page);
		for (int i = 0; i < stickerObtained.length; i++) {
			prefs.putBoolean(savePrep + "cardObtained" + i, stickerObtained[i]);
		}
	}

	public void loadData() {
		// A missing key means a first run, which starts with three packs and nothing else
		// restored.
		if (!prefs.contains(savePrep + "cardBeingPlaced")) {
			stickersAvailable = 3;
			return;
		}
		
		stickerBeingPlaced = prefs.getInteger(savePrep + "cardBeingPlaced");
		stickersAvailable = prefs.getInteger(savePrep + "cardsAvailable");
		// Restores the strip to the saved page's centred position, e.g. page 3 gives -1560.
		menuPos = prefs.getInteger(savePrep + "page") * -520;
		for (int i = 0; i < stickerObtained.length; i++) {
			stickerObtained[i] = prefs.getBoolean(savePrep + "cardObtained" + i);
		}
		// A sticker left pending at save time becomes draggable again.
		if (stickerBeingPlaced != -1) {
			dragable.setActive(true);
		}
		
		getStickersCollected();
	}

	private void loadAssets() {
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.pet);
		
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/animation/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
		
		manager.load("sounds/sticker_open.mp3", Sound.class);
		manager.load("sounds/stickers_epic.mp3", Sound.class);
		manager.load("sounds/stickers_rare.mp3", Sound.class);
	}

	private void updateAssets() {
		// Progress is read before update() so the loading screen shows the value before this step.
		loadingProgress = manager.getProgress();
		// update() returns true only once every queued asset has loaded, then each asset is
		// fetched and the Spine objects are built.
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			animationA = manager.get(folder + "/animation/skeleton.atlas", TextureAtlas.class);
			placeAnimationA = manager.get(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
			sticker_openS = manager.get("sounds/sticker_open.mp3", Sound.class);
			stickers_epicS = manager.get("sounds/stickers_epic.mp3", Sound.class);
			stickers_rareS = manager.get("sounds/stickers_rare.mp3", Sound.class);
			
			animationD = a.createSkeletonData(animationA, folder + "/animation", 1f);
			placeAnimationD = a.createSkeletonData(placeAnimationA, folder + "/placeAnimation", 1f);
			
			spine = new SpineObject(g, animationD);
			spine.setListener(spineListener);
			spine.setPosition(240, 400);
			spinePlace = new SpineObject(g, placeAnimationD);
			
			cardsCollectedR = atlas.findRegion("cardsCollected");
			pageDotR = atlas.findRegion("pageDot");
			cardR = atlas.findRegion("card");
			buyVideoR = atlas.findRegion("buyVideo");
			buyCoinsR = atlas.findRegion("buyCoins");
			cardsAvailableR = atlas.findRegion("cardsAvailable");
			Tools.loadArray(atlas, pageR, "page");
			Tools.loadArray(atlas, stickerR, "sticker");
			
			onAssetsLoaded();
			
			loadingAssets = false;
		}
	}
	
	private void onAssetsLoaded() {
		// Gestures are routed here only after loading, because the callbacks use spine.
		Gdx.input.setInputProcessor(detector);
		
		// size each sticker slot to its texture
		for (int i = 0; i < pageBounds.length; i++) {
			for (int j = 0; j < pageBounds[i].length; j++) {
				// Uses the same id mapping as releasedObject, so slot (i, j) takes the size of
				// sticker i * 7 + j.
				TextureRegion texReg = stickerR[i*7+j];
				pageBounds[i][j].setSize(texReg.getRegionWidth(), texReg.getRegionHeight());
			}
		}
	}

	@Override
	public void load() {
		communicator.showBanners(false);
		g.m.setOrientation(true);
		g.app = this;

		loadAssets();
	}
	
	// slots 4 and 5 of each page are rare, slot 6 is epic
	boolean checkQuality(int quality, int id) {
		// Reduces to the slot index: id 11 gives slot 4 (rare), id 13 gives slot 6 (epic).
		id = id % 7;
		if (quality == RARE && (id == 4 || id == 5))
			return true;
		else if (quality == EPIC && id == 6)
			return true;
		return false;
	}
	
	int stickersCollected;
	/**
	 * Recounts from stickerObtained and caches the result for the counter drawn by draw.
	 */
	int getStickersCollected() {
		stickersCollected = 0;
		for (int i = 0; i < stickerObtained.length; i++) {
			if (stickerObtained[i])
				stickersCollected++;
		}
		return stickersCollected;
		
	}
	
	public boolean canObtainMoreStickers() {
		stickersCollected = getStickersCollected();
		// Counts obtained, held and pending stickers against the total: 30 + 4 + 1 = 35 returns
		// false, so no more packs are offered.
		if (stickersCollected + stickersAvailable + (stickerBeingPlaced != -1 ? 1 : 0) < stickerR.length)
			return true;
		else {
			return false;
		}
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
		
		spine = null;
		spinePlace = null;
	}

	@Override
	public void leave() {
		g.appTransition.start(1);

		Gdx.input.setInputProcessor(null);
	}
	
	@Override
	public void draw() {
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		b.begin();
		
		// Page backgrounds are drawn opaque, 520 apart (480 wide plus a 40-unit gap), shifted by
		// menuPos.
		b.disableBlending();
		for (int i = 0; i < 5; i++) {
			b.draw(pageR[i], menuPos + i * 520, 0, 480, 800);
		}
		b.enableBlending();
		
		TextureRegion texReg;
		
		for (int i = 0; i < pageR.length; i++) {
			float alpha;
			if (page == i) {
				// The current page's dot fades with distance from centre: at menuPos -130 on page
				// 0 it is (1 - 0.5) * 0.7 + 0.3 = 0.65, reaching 0.3 at 260 away.
				alpha = (1f - Math.abs(i*-520 - menuPos)/260f) * 0.7f + 0.3f;
				b.setColor(1f, 1f, 1f, alpha);
			} else {
				b.setColor(1f, 1f, 1f, 0.3f);
			}
			// Dots sit 35 apart, with dot 2 centred on x = 240.
			b.draw(pageDotR, MathUtils.round((240 + 0 - a.w(pageDotR)/2f) + i * 35 - 70), 20);
			b.setColor(Color.WHITE);
		}
		
		// count walks sticker ids in the same page * 7 + slot order used elsewhere.
		int count = 0;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 7; j++) {
				if (stickerObtained[count]) {
					texReg = stickerR[count];
					b.draw(texReg, pageBounds[i][j].x + i * 520 + menuPos, pageBounds[i][j].y);
				}
				
				count++;
			}
		}
		
		// The pack card stays visible while packs are held or more can still be obtained.
		if (canObtainMoreStickers() || stickersAvailable > 0) {
			b.draw(cardR, 5, 5);
				m.drawTexture(cardsAvailableR, 79, 89);
				a.font.setColor(Color.WHITE);
				a.font.getData().setScale(0.4f);
				a.font.draw(b, Integer.toString(stickersAvailable), 30, 100, 100, Align.center, true);
			if (stickersAvailable <= 0) {
				// The coin button is shown when affordable or while the ad is cooling down;
				// otherwise the video button is shown.
				if (g.coins >= 1250 || videoAdCooldown > 0)
					m.drawTexture(buyCoinsR, 53, 24);
				else {
					m.drawTexture(buyVideoR, 60, 24);
				}
			}
		}
		
		if (dragable.active()) {
			dragable.draw(stickerR[stickerBeingPlaced], 1, 0);
		}
		
		if (spinePlace.active()) {
			spinePlace.render(delta);
		}
		
		b.draw(cardsCollectedR, 300, 638);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.55f);
		a.font.draw(b, stickersCollected + "/" + stickerR.length, 88, 680, 200, Align.right, true);

		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, 160);
		
		if (spine.active()) {
			// The dark overlay's opacity follows the animation's "bottom" slot alpha at 80%, so it
			// fades with the pack animation.
			b.setColor(1, 1, 1, spine.getSkel().findSlot("bottom").getColor().a * 0.8f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			spine.render(delta);
		}

		b.end();
	}

	ShapeRenderer debug;
	/**
	 * Fills the current page's slot rectangles in translucent red.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f );
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for (int i = 0; i < 9; i++) {
			debug.rect(pageBounds[page][i].x, pageBounds[page][i].y, pageBounds[page][i].width, pageBounds[page][i].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	boolean canSwipeMenu() {
		// Swiping is blocked while the pack animation plays or a sticker is being dragged.
		return (!spine.active() && !dragable.draging());
	}

	void updateSwipe() {
		//check for page position, fling
		if (flingVel > 3.5f || flingVel < -3.5f)
			menuPos += flingVel;
		flingVel *= 0.93f;
		
		if (menuPos > 40*2) {
			menuPos = 40*2;
			flingVel = 0;
		}
		// -2160 is page 4's centre (-2080) plus the same 80-unit overshoot allowed past page 0.
		if (menuPos < -2160) {
			menuPos = -2160;
			flingVel = 0;
		}
		
		// page becomes whichever page centre is nearest menuPos.
		int tempPage = -1;
		float tempVal = 999;
		for (int i = 0; i < 5; i++) {
			float realPos = i * -520;
			if (Math.abs(menuPos-realPos) < tempVal) {
				tempVal = Math.abs(menuPos-realPos);
				tempPage = i;
			}
		}
		page = tempPage;
		
		// snap to the nearest page once the swipe has slowed down
		if (!isTouched || dragable.draging()) {
			if (flingVel < -3.5f || flingVel > 3.5f) {
				return;
			}
			
			float realPos = page * -520;
			float lSpeed = delta * 60;
			if (menuPos > realPos) {
				menuPos -= lSpeed*(0.1f + Math.abs(realPos-menuPos)/20f);
				if (menuPos < realPos)
					menuPos = realPos;
			} else if (menuPos < realPos) {
				menuPos += lSpeed*(0.1f + Math.abs(realPos-menuPos)/20f);
				if (menuPos > realPos)
					menuPos = realPos;
			}
			
		}
	}

}
