/*
 * A rhythm mini-game in which arrow symbols slide right along a bar at y 550 and the player taps
 * one of four bottom buttons while a symbol is in the hit zone between x 200 and 280. load resets
 * state and queues assets, and update polls the asset manager until everything is loaded. After
 * that, update handles exit, instructions and the transition, then moves, spawns and judges
 * symbols. A correct tap awards coins, plays that arrow's sound and a pet dance animation. A wrong
 * tap, an empty tap or a symbol passing x 280 unjudged costs a life, and losing all three lives
 * starts the game-over transition, whose listener calls reset.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;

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
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.Random;

public class Dance extends AppHandler {
	
	TextureRegion backgroundR, heartR, discoR, instructionsR, overlayR;
	
	TextureRegion[] arrowR = new TextureRegion[4];
	TextureRegion[] moyR = new TextureRegion[5];
	TextureRegion arrowBarR;
	TextureRegion sparkleR;
	TextureRegion overlayGreenR;
	TextureRegion cordR;
	/**
	 * Per-button scale offsets: pressBtn tweens one to 0.2 and back, and draw adds it to 1 when
	 * scaling that button.
	 */
	Tweenable[] btnTween = {new Tweenable(), new Tweenable(), new Tweenable(), new Tweenable()};
	
	Random gen = new Random();
	int pose;
	Array<Symbol> symbols = new Array<Symbol>();
	float symbolCD;
	/**
	 * Green flash alpha, set to 1.5 on a match and lowered by 3 per second; draw clamps it to 1,
	 * so the flash stays opaque for about 0.17 s and then fades over 0.33 s.
	 */
	float greenA;
	/**
	 * Speed multiplier kept between 1 and 4, rising by 1 every 40 s, so it reaches 4 after 120 s
	 * of play.
	 */
	float gameDifficulty;
	float cordAngle, cordY, cordDeg;
	float sparkleDeg;
	float arrowX;
	
	int lives;
	/**
	 * Set to 0.5 when a life is lost and drawn with alpha redOverlayT * 2, so the red flash fades
	 * from 1 to 0 over half a second.
	 */
	float redOverlayT;
	
	/**
	 * Counts down from 0.3 and is reset once below -0.3; the background is mirrored while it is
	 * negative, giving a 0.6 s flip cycle.
	 */
	float flipFloorT;
	
	
	float delta;
	
	float x, y;
	boolean isTouched, justTouched;
	
	boolean instructions;
	float instrAlpha;
	
	/**
	 * Suffixes of the arrow sound files; the index is also the button column and the symbol type.
	 */
	static final String[] arrowSound = { "l", "d", "u", "r"};
	Sound[] symbolSound = new Sound[4];

	/** the resolution of the screen */
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final String folder = "dance";
	/** number of the music track */
	static final int MUSIC = 22;

	/**
	 * Positions are in the 480x800 camera space; playCirc and closeCirc are only checked while the
	 * instructions panel is shown.
	 */
	Circle playCirc = new Circle(312, 245, 60),
			closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(443, 640, 34);
	/**
	 * Four touch columns, each 120 wide and 140 tall, along the bottom of the screen; update only
	 * looks at taps below y 130.
	 */
	Rectangle[] symbolBounds = new Rectangle[4];
	
	boolean gameOver;
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
	CoinManager coinManager;
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int i) {
			reset();
		}
	};
	
	public Dance(final Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		for (int i = 0; i < 4; i++) {
			symbolBounds[i] = new Rectangle(i * 120, 0, 120, 140);
		}
	}

	@Override
	public void update(float f) {
		delta = f;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		coinManager.update(f);

		updateInstructions();
		transition.update(f);
		// While the instructions are up or the game is over, symbols, spawning and timers freeze,
		// but the transition keeps running.
		if (instructions || gameOver) return;

		// Iterating backwards lets removeIndex drop a symbol without skipping the next one.
		for (int i = symbols.size - 1; i >= 0; i--) {
			Symbol s = symbols.get(i);
			s.update();
			
			if (!s.active) symbols.removeIndex(i);
		}
		
		greenA -= 3f * f;
		// cordDeg advances 60 degrees per second, so the cord swings between -15 and +15 degrees
		// over a 6-second period.
		cordAngle = MathUtils.cosDeg((cordDeg += 60f * f)) * 15f;
		sparkleDeg += 100f * f;
		redOverlayT -= f;
		
		gameDifficulty += f / 40f;
		gameDifficulty = MathUtils.clamp(gameDifficulty, 1f, 4f);
		
		
		if ((symbolCD -= f) < 0) {
			symbols.add(new Symbol());
			// At difficulty 1 the gap is 2.5 s, or 1.3 s with a 20% chance; at 2.5 it is 1.0 s, or
			// -0.2 s raised to 0.5 s; from difficulty 3 upwards it is always 0.5 s.
			symbolCD = Math.max(0.5f, 2.5f - (gameDifficulty - 1f) - (MathUtils.randomBoolean(0.2f) ? 1.2f : 0f));
		}
		
		if ((flipFloorT -= f) < -0.3f) flipFloorT = 0.3f;
		
		// For the tapped column, the oldest unjudged symbol in the hit zone is judged and the scan
		// stops. If no symbol is in the zone, the loop goes on to the other columns.
		if (justTouched && y < 130) {	
			Symbol clear = null;
			boolean judged = false;
			for(int i = 0; i < 4; i++) {
				if (symbolBounds[i].contains(x, y)) {
					pressBtn(i);
					for (Symbol s : symbols) {
						if (!s.matched && s.posX > 200 && s.posX < 280) {
							s.setMatched();
							judged = true;
							
							if (s.type == i) {
								clear = s;
								break;
							} else {
								s.setShrink();
								break;
							}
						}
					}
					// no symbol in the hit zone: keep checking the remaining buttons
					if (judged) break;
				}
			}
			// clear stays null both for a wrong symbol and for a tap with nothing in the zone, so
			// either case costs a life.
			if (clear != null) {
				greenA = 1.5f;
				g.addCoins(5);
				coinManager.addCoins(5, 240, 550);
				g.playSound(symbolSound[clear.type]);
				
				// Maps each symbol type to the number of its pet dance animation.
				int[] dance = {2, 0, 3, 1};
				g.pet.spine.setAnimation("dance" + dance[clear.type], false);
				g.pet.spine.addAnimation("dance_idle", true);
			} else {
				lostLife();
			}
		}
	}

	private void pressBtn(int i) {
		Tween.to(btnTween[i], 0, 0.1f)
		.target(0.2f).repeatYoyo(1, 0f)
		.start(m.tweenManager);
		
	}
	
	private void lostLife() {
		redOverlayT = 0.5f;
		if (--lives <= 0) gameOver();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		// When flipped, the background is mirrored by drawing it from x 480 with a negative width.
		if (flipFloorT >= 0) {
			b.draw(backgroundR, 0, 0);
		} else {
			b.draw(backgroundR, 480, 0, -a.w(backgroundR), a.h(backgroundR));
		}
		b.enableBlending();
		
		
		// The cord rotates about its top centre, so cordAngle swings its lower end.
		b.draw(cordR, 320 - a.w(cordR) / 2f, cordY, a.w(cordR) / 2f, a.h(cordR), 
				a.w(cordR), a.h(cordR), 1f, 1f, cordAngle);
		
		cordY = 437;
		float cordEndX = 320;
		float cordEndY = cordY + a.h(cordR);
		// Rotating the vector (0, -cord height) by cordAngle and adding it to the top of the cord
		// gives the free end, where the sparkle and disco ball hang.
		float sparkleX = cordEndX + MathUtils.cosDeg(cordAngle - 90) * a.h(cordR);
		float sparkleY = cordEndY + MathUtils.sinDeg(cordAngle - 90) * a.h(cordR);
		
		m.drawTexture(sparkleR, sparkleX, sparkleY, 1 + MathUtils.sinDeg(sparkleDeg) * .1f, sparkleDeg * 0.7f);
		m.drawTexture(discoR, sparkleX, sparkleY, 1, MathUtils.sinDeg(cordAngle) * 55f);
		
		//bar
		m.drawTexture(arrowBarR, 240, 550);
		// Symbols are drawn between the bar and its overlay, so the overlay covers them.
		for (Symbol s : symbols) {
			s.draw();
		}
		m.drawTexture(overlayR, 240, 550);
		
		if (greenA > 0) {
			b.setColor(1, 1, 1, MathUtils.clamp(greenA, 0, 1));
			m.drawTexture(overlayGreenR, 240, 550);
			b.setColor(Color.WHITE);
		}
		g.pet.setSize(1);
		g.pet.draw(240, 150, delta);
		//buttons
		for (int i = 0; i < 4; i++) {
			m.drawTexture(arrowR[i], i * 120 + 60, 66, btnTween[i].getValue() + 1, 0);
		}
		coinManager.draw();
		for (int i = 0; i < 3; i++) {
			// Hearts with an index at or above the remaining lives are tinted black.
			if (lives <= i) b.setColor(0, 0, 0, 1);
			m.drawTexture(heartR, i * 40 + 200, 625, 0.7f, 0);
		}
		b.setColor(Color.WHITE);
		if (redOverlayT > 0f && !gameOver) {
			b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT * 2f);
			b.draw(a.whiteR, 0, 0, 480, 800);
			
			b.setColor(Color.WHITE);
		}

		drawDefaultUI();
		drawInstructions();

		b.end();

		// Called after b.end() because drawGameOver opens its own batch pass after the transition
		// draws.
		drawGameOver();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();

		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	/**
	 * Alpha and scale both follow instrAlpha, so the panel grows while it fades in.
	 */
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, 
				a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	/**
	 * The panel fades at 2 per second, taking half a second. Its buttons only respond once alpha
	 * reaches 0.95, so taps during a fade are ignored.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1f) {
			if ((instrAlpha += delta * 2f) > 1f)
				instrAlpha = 1f;
		}
		if (!instructions && instrAlpha > 0f) {
			if ((instrAlpha -= delta * 2f) < 0f)
				instrAlpha = 0f;
		}

		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	/**
	 * Restores lives, difficulty and an empty symbol list; it runs from load and again when the
	 * game-over transition finishes.
	 */
	void reset() {
		gameOver = false;
		lives = 3;
		gameDifficulty = 1f;
		redOverlayT = 0f;
		symbols.clear();
		coinManager.clear();
		g.pet.spine.setAnimation("dance_idle", true);
	}

	@Override
	public void load() {
		g.app = this;
		communicator.showBanners(false);

		g.m.setOrientation(true);

		instrAlpha = 1;
		instructions = true;

		reset();
		
		loadAssets();
		g.pet.spine.setAnimation("dance_idle", true);
	}

	/**
	 * Sets loadingAssets so update does nothing but poll updateAssets until the queue is done.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/dance/items.atlas", TextureAtlas.class);
		for (int i = 0; i < 4; i++) {
			manager.load("games/"  + folder  + "/arrow_" + arrowSound[i] + ".mp3", Sound.class);
		}
	}

	/**
	 * manager.update returns true only when every queued asset has loaded; only then are the
	 * music, sounds and atlas regions read.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			/** getting music */
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/dance/items.atlas", TextureAtlas.class);
			for (int i = 0; i < 4; i++) symbolSound[i] = manager.get("games/"  + folder  + "/arrow_" + arrowSound[i] + ".mp3", Sound.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			heartR = atlas.findRegion("heart");
			discoR = atlas.findRegion("disco");
			overlayR = atlas.findRegion("overlay");
			sparkleR = atlas.findRegion("sparkle");
			arrowBarR = atlas.findRegion("arrowBar");
			cordR = atlas.findRegion("cord");
			overlayGreenR = atlas.findRegion("overlayGreen");
			
			Tools.loadArray(atlas, arrowR, "arrow");
			Tools.loadArray(atlas, moyR, "bear");

			loadingAssets = false;
		}
	}
	
	/**
	 * Starts transition 0, and its listener resets the game when that transition finishes.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			b.end();
		}
	}

	/** draws the exit button and the coins */
	void drawDefaultUI() {
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}
	
	class Symbol {
		
		
		boolean matched; // set once a button press or a miss has judged this symbol
		boolean shrink;
		boolean active = true;
		float size = 1;
		
		int type;
		float posX;
		
		public void setMatched() {
			this.matched = true;
		}
		
		void setShrink() {
			this.shrink = true;
		}
		
		public Symbol() {
			// MathUtils.random(3) is inclusive, giving types 0 to 3, one per button.
			type = MathUtils.random(3);
			// Starts half its width left of x 0, so the symbol slides in from off screen.
			posX = -a.w(arrowR[type]) / 2f;
		}
		
		void update() {
			// Moves 100 px per second times the difficulty; a shrinking symbol stops where it was
			// judged.
			if (!shrink) posX += delta * 100f * gameDifficulty;
			if (posX > (480 + a.w(arrowR[type]) / 2f)) {
				active = false;
			}
			// A symbol passing x 280 without being judged costs exactly one life, because matched
			// is set straight away.
			if (!matched && posX > 280) {
				lostLife();
				matched = true;
			}
			// A shrinking symbol loses size at 2 per second, so it vanishes after half a second
			// and is then removed.
			if (shrink) {
				if ((size -= delta * 2f) < 0) {
					size = 0;
					active = false;
				}
			}
		}
		
		void draw() {
			m.drawTexture(arrowR[type], posX, 550, size * 0.75f, 0);
		}
		
	}
	
	
}
