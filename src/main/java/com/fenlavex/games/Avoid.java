/*
 * A swipe-driven dodging mini-game in which the pet steps between nine cells on a three-by-three
 * grid while tractors cross the grid's rows and columns and coins appear on its cells. Each frame
 * update spawns and moves tractors, handles coin pickup and queued swipes, then rebuilds the pet
 * position as an origin plus the current value of one of the two tweens. A collision starts the
 * transition, and its listener calls reset once it finishes, so a new round begins after the
 * blackout. load must run first: it installs the gesture detector, shows the instructions, resets
 * the round and starts asset loading, and until loading finishes update only polls the asset
 * manager.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Avoid extends AppHandler {
	
	/** World constants. */
	
	static final String folder = "avoid";	

	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	
	TextureRegion backgroundR;
	TextureRegion instructionsR;
	
	static final int MUSIC = 9;
	
	/** Game variables */

	float delta;
	boolean isTouched;
	boolean justTouched;
	float x, y;
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Sound sound;
	Transition transition;
	Tweenable horizontalTween;
	Tweenable verticalTween;
	
	boolean gameOver;
	
	/**
	 * Values for queueSwipe, which is -1 when no swipe is waiting.
	 */
	static final int Q_RIGHT = 0;
	static final int Q_LEFT = 1;
	static final int Q_UP = 2;
	static final int Q_DOWN = 3;
	
	boolean tweening;
	boolean moveRight;
	boolean moveUp;
	float origX, origY;
	float targetX;
	float targetY;
	Vector2 pos = new Vector2();
	int queueSwipe;
	GestureDetector detector;
	
	ParticleEffectPool grassPool;
	float spawnTractorT;
	float timeElapsed;
	TextureRegion[] tractorR = new TextureRegion[3];
	
	/**
	 * Hit circles in world units for the instruction screen's play and close buttons and for the
	 * exit button.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 640, 34);
	
	Circle coinBounds = new Circle(0, 0, 20);
	boolean coinActive;
	float coinT;
	float coinSize;
	Circle playerBounds = new Circle(0, 0, 20);
	
	Array<Tractor> tractors = new Array<Tractor>();
	
	/**
	 * Fling velocities are divided by the Tools scale factors, and the y sign is flipped so that
	 * positive means up, as in the camera. The larger axis wins and must exceed 100; for example,
	 * (150, -40) becomes a right swipe.
	 */
	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
		
		@Override
		public boolean fling(float velX, float velY, int button) {
			if (!gameOver && !instructions) {
				velX /= Tools.Sx;
				velY /= -Tools.Sy;
				if (Math.abs(velX) > Math.abs(velY)) {
					if (velX > 100) swipeHorizontal(true);
					else if (velX < -100) swipeHorizontal(false);
				} else {
					if (velY > 100) swipeVertically(true);
					else if (velY < -100) swipeVertically(false);
				}
			}
			return false;
		}
	};
	
	float instrAlpha;
	boolean instructions;
	
	/**
	 * One tractor that enters from off screen along a random row or column, trails a pooled grass
	 * effect and ends the round on contact with the pet.
	 */
	class Tractor {
		static final int RIGHT = 0;
		static final int LEFT = 1;
		static final int UP = 2;
		static final int DOWN = 3;
		
		Circle bounds = new Circle();
		boolean active;
		int color;
		int direction;
		int rotation;
		float speed;
		float delay;
		
		ParticleEffectPool.PooledEffect particle;
		
		/**
		 * The tractor starts 30 units beyond the edge it enters from, in one of three lanes spaced
		 * WIDTH/9 (about 53.3) apart, which roughly lines up with the pet's 53-unit steps. Each
		 * emitter's angle is set to point backwards, opposite the direction of travel.
		 */
		Tractor() {
			active = true;
			color = MathUtils.random(2);
			direction = MathUtils.random(3);
			speed = 192;
			particle = grassPool.obtain();
			particle.reset();
			for (int n = 0; n < particle.getEmitters().size; n++) {
				particle.getEmitters().get(n).getTint().setColors(new float[] { 0.7f, 0.7f, 0.7f, 1 });
			}
			switch(direction) {
			case RIGHT: {
				rotation = -90;
				bounds.set(-30, 305 + MathUtils.random(2) * WIDTH / 9f, 20);
				for (int n = 0; n < particle.getEmitters().size; n++) {
					particle.getEmitters().get(n).getAngle().setHigh(150, 210);
				}
			}
			break;
			case LEFT: {
				rotation = 90;
				bounds.set(510, 305 + MathUtils.random(2) * WIDTH / 9f, 20);
				for (int n = 0; n < particle.getEmitters().size; n++) {
					particle.getEmitters().get(n).getAngle().setHigh(-30, 30);
				}
			}
			break;
			case UP: {
				rotation = 0;
				bounds.set(187 + MathUtils.random(2) * WIDTH / 9f, -30, 20);
				for (int n = 0; n < particle.getEmitters().size; n++) {
					particle.getEmitters().get(n).getAngle().setHigh(240, 300);
				}
			}
			break;
			case DOWN: {
				rotation = 180;
				bounds.set(187 + MathUtils.random(2) * WIDTH / 9f, HEIGHT + 30, 20);
				for (int n = 0; n < particle.getEmitters().size; n++) {
					particle.getEmitters().get(n).getAngle().setHigh(60, 120);
				}
			}
			break;
			}
		}
		
		void update() {
			// While delay is positive the tractor neither moves nor collides; it counts down from
			// its default of zero.
			delay -= delta;
			if (delay > 0) return;
			particle.update(delta * 1.5f);
			// Overlap is tested before the move, against playerBounds as last positioned by
			// Avoid.update.
			if (Intersector.overlaps(playerBounds, bounds)) {
				gameOver();
				g.playSound(a.ouchS, 1);
			}
			switch(direction) {
			case RIGHT: {
				bounds.x += speed * delta;
				particle.setPosition(bounds.x - 10, bounds.y - 10);
				// Each tractor becomes inactive 150 units past the far edge, leaving room for its
				// grass trail, and Avoid.update then frees its effect.
				if (bounds.x > WIDTH + 150) {
					active = false;
				}
			} break;
			case LEFT: {
				bounds.x -= speed * delta;
				particle.setPosition(bounds.x + 10, bounds.y - 10);
				if (bounds.x < -150) {
					active = false;
				}
			} break;
			case UP: {
				bounds.y += speed * delta;
				particle.setPosition(bounds.x, bounds.y);
				if (bounds.y > HEIGHT + 150) {
					active = false;
				}
			} break;
			case DOWN: {
				bounds.y -= speed * delta;
				particle.setPosition(bounds.x, bounds.y);
				if (bounds.y < -150) {
					active = false;
				}
			} break;
			}
		}
		
		void drawGrass() {
			particle.draw(b);
		}
		
		void draw() {
			m.drawTexture(tractorR[color], bounds.x, bounds.y,
					false, false, 1, rotation);
		}	
	}
	
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};
	
	public Avoid(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		horizontalTween = new Tweenable();
		verticalTween = new Tweenable();
		detector = new GestureDetector(gestureAdapter);
		ParticleEffect particle = new ParticleEffect();
		particle.load(Gdx.files.internal("particles/froggerGrass"),
				Gdx.files.internal("particles"));
		// The pool starts with 5 effects and keeps at most 15 free ones. Each effect is returned
		// when its tractor is removed.
		grassPool = new ParticleEffectPool(particle, 5, 15);
	}
	
	void swipeHorizontal(boolean right) {
		// A swipe made while moving, or one that would leave the three columns (x of 187, 240 or
		// 293), is stored in queueSwipe rather than dropped. It is replayed once the pet reaches
		// its target.
		if (tweening || pos.x != targetX || pos.y != targetY ||
				(right && pos.x > 267) || (!right && pos.x < 212)) {
			queueSwipe = !right ? Q_LEFT : Q_RIGHT;
			return;
		}
		g.playSound(a.swoshS, 0.5f);
		moveRight = right;
		origX = pos.x;
		origY = pos.y;
		// Both tweens are zeroed and origX and origY are set to pos, so pos stays continuous. For
		// example, from (240, 362) the x value goes 240 to 293 over 0.21 s while y stays 362.
		verticalTween.setValue(0);
		horizontalTween.setValue(0);
		Tween.to(horizontalTween, 0, 0.21f).ease(TweenEquations.easeInOutSine)
			.target(53).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> arg1) {
					if (type == COMPLETE) {
						tweening = false;
					}
				}
			}).start(m.tweenManager);
		// targetX is what update compares pos with to decide that the move is over and a queued
		// swipe may run.
		targetX = origX + (right ? 53 : -53);
		tweening = true;
	}
	
	void swipeVertically(boolean up) {
		// Rows are limited in the same way: from the start y of 362 one step reaches 415 or 309,
		// and no further step is taken.
		if (tweening || pos.x != targetX || pos.y != targetY ||
				(up && pos.y > 389) || (!up && pos.y < 333)) {
			queueSwipe = up ? Q_UP : Q_DOWN;
			return;
		}
		g.playSound(a.swoshS, 0.5f);
		moveUp = up;
		origX = pos.x;
		origY = pos.y;
		horizontalTween.setValue(0);
		verticalTween.setValue(0);
		Tween.to(verticalTween, 0, 0.21f).ease(TweenEquations.easeInOutSine)
			.target(53).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> arg1) {
					if (type == COMPLETE) {
						tweening = false;
					}
				}
			}).start(m.tweenManager);
		targetY = origY + (up ? 53 : -53);
		tweening = true;
	}
	
	void spawnCoin() {
		coinSize = 0;
		coinActive = true;
		// The coin is placed on one of the three columns and on rows 56 apart. It is redrawn until
		// it does not overlap the pet, which ends because at most one of the nine spots can hold
		// the pet.
		coinBounds.setPosition(187 + MathUtils.random(2) * WIDTH / 9f, 305 + MathUtils.random(2) * 56);
		while (Intersector.overlaps(playerBounds, coinBounds)) {
			coinBounds.setPosition(187 + MathUtils.random(2) * WIDTH / 9f, 305 + MathUtils.random(2) * 56);
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if (loadingAssets) {
			updateAssets();
			return;
		}
		if (!instructions && !gameOver) {
			timeElapsed += delta;
			
			spawnTractorT -= delta;
			if (spawnTractorT < 0) {
				spawnTractorT = MathUtils.random(0.8f, 1.1f);
				// New tractors arrive every 0.8 to 1.1 seconds during play.
				tractors.add(new Tractor());
			}
			
			// The loop runs backwards so that removeIndex does not skip the tractor that moves
			// into the freed slot.
			for (int n = tractors.size - 1; n >= 0; n--) {
				Tractor tractor = tractors.get(n);
				tractor.update();
				if (!tractor.active) {
					tractor.particle.free();
					tractors.removeIndex(n);
				}
			}
			
			coinT -= delta;
			// coinT only counts down while no coin is shown. It is 2 after reset and 1 after a
			// pickup, so the next coin follows that many seconds later.
			if (coinT < 0 && !coinActive) {
				spawnCoin();
			}
			if (coinActive) {
				if (coinSize < 1) {
					// The coin scales in from 0 to full size over half a second, and draw uses
					// coinSize as its scale.
					coinSize += delta * 2;
					if (coinSize > 1) {
						coinSize = 1;
					}
				}
			}
			if (Intersector.overlaps(playerBounds, coinBounds)
					&& coinActive) {
				coinT = 1;
				coinActive = false;
				g.addCoins(3);
				g.playSound(a.coinS);
				for (int n = 0; n < 3; n++) {
					g.coinArray.add(new Coin(g, coinBounds.x, coinBounds.y, 1, true));
				}
			}
			playerBounds.setPosition(pos.x, pos.y);
			
			// A queued swipe runs only once the pet is at rest. queueSwipe is cleared afterwards,
			// so if the replayed swipe is refused again it is dropped rather than queued a second
			// time.
			if (queueSwipe > -1 && pos.x == targetX && pos.y == targetY) {
				switch(queueSwipe) {
				case Q_LEFT: {
					swipeHorizontal(false);
				} break;
				case Q_RIGHT: {
					swipeHorizontal(true);
				} break;
				case Q_UP: {
					swipeVertically(true);
				} break;
				case Q_DOWN: {
					swipeVertically(false);
				} break;
				}
				queueSwipe = -1;
			}
			// The sign flags pick the direction, so a tween value that only rises from 0 to 53 can
			// move the pet either way.
			pos.set(origX + horizontalTween.getValue() * (moveRight ? 1 : -1),
					origY + verticalTween.getValue() * (moveUp ? 1 : -1));
		}
		// The transition keeps updating after game over, and its completion is what triggers
		// reset.
		transition.update(delta);
		
		// The exit button is ignored while the instructions are up, since they cover it.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		
		updateInstructions();
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// The background is drawn with blending off, as an opaque layer beneath everything else.
		b.disableBlending();
		{
			b.draw(backgroundR, 0, 0);
		}
		b.enableBlending();
		
		if (coinActive) {
			m.drawTexture(a.coinR[0],
					coinBounds.x, coinBounds.y,
					false, false, coinSize, 0);
		}
		
		// The grass is drawn before the pet and the tractors after it, so trails pass under the
		// pet and tractors over it.
		for (Tractor tractor : tractors) {
			tractor.drawGrass();
		}
		
		g.pet.setSize(0.22f);
		g.pet.draw(pos.x, pos.y - 24, delta);
		g.pet.moveEyesRandomly(delta);
		
		for (Tractor tractor : tractors) {
			tractor.draw();
		}
		
		g.renderFlyingCoins();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		// Called after b.end because drawGameOver draws the transition itself and then runs its
		// own begin and end for the text.
		drawGameOver();
	}
	
	@SuppressWarnings("unused")
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				// The panel fades at 2 per second, so a full fade takes half a second in either
				// direction.
				instrAlpha += delta * 2;
				if (instrAlpha > 1) instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0) instrAlpha = 0;
			}
		}
		// Buttons respond only once the panel is almost fully visible, so taps during a fade are
		// ignored.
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
		// Detaching the detector stops further flings from moving the pet while the app transition
		// plays.
		Gdx.input.setInputProcessor(null);
	}
	
	void reset() {
		coinT = 2;
		gameOver = false;
		tweening = false;
		coinActive = false;
		coinSize = 0;
		// Running tweens are killed first; otherwise one left over from the last round could
		// finish, change the tween values and clear tweening after the reset.
		m.tweenManager.killTarget(horizontalTween);
		m.tweenManager.killTarget(verticalTween);
		horizontalTween.setValue(0);
		verticalTween.setValue(0);
		pos.set(240, 362);
		queueSwipe = -1;
		// origin and target both equal pos, so update reads the pet as at rest and a swipe is
		// accepted at once.
		origX = targetX = pos.x;
		origY = targetY = pos.y;
		timeElapsed = 0;
		tractors.clear();
	}
	
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		Gdx.input.setInputProcessor(detector);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update loads a bit more each call and returns true once both queued assets are
		// ready. Only then are the regions taken from the atlas and gameplay allowed to run.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas, tractorR, "tractor");
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b,
					"Game\nOver",
					0, 460, WIDTH, 1, true);
			b.end();
		}
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out, so the two never appear at full
		// strength together.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y,
				false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha about its own centre, so it grows and shrinks while it
		// fades.
		b.draw(instructionsR,
				245 - a.w(instructionsR)/2f,
				200,
				a.w(instructionsR)/2f,
				a.h(instructionsR)/2f,
				a.w(instructionsR),
				a.h(instructionsR),
				instrAlpha,
				instrAlpha,
				0);
		b.setColor(1, 1, 1, 1);
	}
}
