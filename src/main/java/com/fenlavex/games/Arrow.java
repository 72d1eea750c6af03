/*
 * An archery mini-game in which the player drags to aim a bow pivoting at (180,170) and releases
 * to shoot an arrow that arcs toward a target bobbing on the right. update() runs each frame in a
 * fixed order: it reads input, finishes asset loading, handles the instruction overlay, then
 * handles aiming, firing, flight and collisions. draw() renders the same shared state. A hit
 * awards coins by closeness to the target's centre. Hitting the ground or leaving the screen costs
 * one of three lives, and losing the last starts a transition whose listener calls reset().
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Arrow extends AppHandler {
	
	/**
	 * Virtual screen size, used for the camera and for the off-screen bounds checked during
	 * flight.
	 */
	static final int WIDTH = 800, HEIGHT = 480;
	static final String folder = "arrow";
	static final int MUSIC = 19;
	
	OrthographicCamera cam;
	
	protected static final float ASCEND = 18;
	protected static final float GRAVITY = -14;	
	
	/**
	 * powerDeg advances 150 degrees per second until the arrow is fired, and power =
	 * sin(powerDeg)*0.5+0.5 keeps power within 0 to 1.
	 */
	private float powerDeg, power;
	private float bowAngle;
	private float arrowAngle;
	private float x, y;
	private float delta;
	private boolean justTouched;
	private boolean preparingToFire;
	private boolean firedArrow;
	Vector2 arrow = new Vector2();
	Vector2 speed = new Vector2();
	Vector2 prevArrow = new Vector2();
	Rectangle playerRect = new Rectangle();
	Circle arrowHeadCirc = new Circle(0, 0, 0);
	private float targetDeg;
	/**
	 * Only x is fixed; y is overwritten every frame by the sine motion in update().
	 */
	Rectangle targetRect = new Rectangle(WIDTH - 72, 190.5f, 25, 99);
	Sound hitS;
	private boolean instructions;
	TextureRegion instructionsR;
	private float instrAlpha;
	Circle playCirc = new Circle(518 - 40, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	ShapeRenderer debug;
	AssetManager manager;
	private boolean isTouched;
	/**
	 * Seconds left in the pause after a hit. While it is positive, the arrow, the power bar and
	 * the target all stay frozen.
	 */
	private float hitTargetT;
	private boolean gameOver;
	public boolean active;
	CoinManager coinManager;
	private int lives;
	/**
	 * Half-second pause after the arrowhead drops below the ground line, before the life is taken.
	 */
	private float hitGroundT;
	TextureRegion heartR;
	private int score;
	Sound shootS;
	TextureRegion arrowR;
	TextureRegion targetR;
	TextureRegion barR;
	TextureRegion barBkR;
	TextureRegion bowR;
	TextureRegion bowSlackR;
	TextureRegion backgroundR;
	Transition transition;
	private int record;
	TextureRegion poleR;
	TextureRegion groundR;
	Circle exitCirc = new Circle(760, 355, 34);
	/**
	 * Restarts the round once the game-over transition reports that it is done.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int transitionIndex) {
			reset();
		}};
	
	public Arrow(Game game) {
		super(game);
		record = game.prefs.getInteger("arrow_record");
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	public void reset() {
		gameOver = false;
		preparingToFire = false;
		score = 0;
		lives = 3;
		resetArrow();
		coinManager.clear();
	}

	@Override
	public void dispose() {
		g.prefs.putInteger("arrow_record", record);
		manager.clear();
	}

	@Override
	public void update(float delta) {
		
		this.delta = delta;
		// Input is copied before the loading check, so these fields are current on the first frame
		// after loading.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		coinManager.update(delta);
		transition.update(delta);
		
		// The exit button only responds while the instruction overlay is closed.
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();
		updateInstructionAlpha();
		if (instructions) {
			updateInstructions();
			return;
		}
		
		// A press while no arrow is in flight arms the shot, and the following release fires it.
		// The release check comes before the aiming check, so the shot uses the angle from the
		// last held frame.
		if (justTouched && !firedArrow) {
			preparingToFire = true;
		}
		if (!isTouched && preparingToFire) {
			preparingToFire = false;
			fireArrow();
		}
		
		if (isTouched && preparingToFire) {
			// atan2 gives the angle from the bow pivot to the finger. Behind the bow it is flipped
			// by 180, so a touch at (100,170) gives 180+180 = 360, which aims right, like drawing
			// back a string.
			bowAngle = MathUtils.atan2(y - 170, x - 180) * MathUtils.radiansToDegrees;
			if (x < 180) bowAngle += 180;
		}
		
		if (!firedArrow) {
			powerDeg += 150 * delta;
			arrowAngle = bowAngle;
		}
		if (hitTargetT <= 0) {
			power = MathUtils.sinDeg(powerDeg) * 0.5f + 0.5f;
			targetDeg += 40 * delta;
			// The target's bottom edge swings between 53.5 and 313.5, moving 40 degrees per
			// second, which is a 9-second cycle.
			targetRect.y = MathUtils.sinDeg(targetDeg) * 130 + 183.5f;
		}
		
		if (hitTargetT > 0) {
			hitTargetT -= delta;
			if (hitTargetT <= 0) {
				resetArrow();
			}
		}
		if (hitGroundT > 0) {
			hitGroundT -= delta;
			if (hitGroundT <= 0) {
				resetArrow();
				lives--;
				if (lives <= 0) gameOver();
			}
		}
		
		if (firedArrow && hitTargetT <= 0 && hitGroundT <= 0) {
			arrow.x += speed.x * delta;
			arrow.y += speed.y * delta;
			// Constant downward acceleration of 300 units per second squared.
			speed.y -= delta * 300;
			// prevArrow is zeroed by resetArrow(), which marks the first flight frame, so the
			// angle is not measured from the origin.
			if (prevArrow.x != 0 && prevArrow.y != 0)
				arrowAngle = MathUtils.atan2(arrow.y - prevArrow.y, arrow.x - prevArrow.x) * MathUtils.radiansToDegrees;
			prevArrow.x = arrow.x;
			prevArrow.y = arrow.y;
			// The arrowhead is a circle of radius 10 placed 38 units ahead of the arrow centre
			// along its heading.
			arrowHeadCirc.set(arrow.x + MathUtils.cosDeg(arrowAngle) * 38,
					arrow.y + MathUtils.sinDeg(arrowAngle) * 38, 10);
			if (Intersector.overlaps(arrowHeadCirc, targetRect)) {
				g.playSound(hitS);
				hitTargetT = 1;
				// 30 minus half the rounded vertical distance from the target centre, using
				// integer division. A hit 20 above the centre gives 30 - 20/2 = 20 coins.
				int coins = 30 - Math.abs(MathUtils.round(arrowHeadCirc.y - (targetRect.y + targetRect.height / 2f))) / 2;
				g.addCoins(coins);
				coinManager.addCoins(coins, arrowHeadCirc.x, arrowHeadCirc.y);
			} else if (arrowHeadCirc.y < 34) {
				hitGroundT = 0.5f;
			}
			// Leaving past the right edge or below the screen costs a life at once, with no pause.
			if (arrow.x > WIDTH + 50 || arrow.y < -50) {
				resetArrow();
				lives--;
				if (lives <= 0) gameOver();
			}
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	private void resetArrow() {
		prevArrow.x = 0;
		prevArrow.y = 0;
		firedArrow = false;
		arrow.set(180, 170);
	}

	private void fireArrow() {
		g.playSound(shootS);
		firedArrow = true;
		// Launch speed is 600 times a factor from 0.5 to 1, so full power gives 600 and zero power
		// gives 300.
		speed.x = MathUtils.cosDeg(bowAngle) * 600 * (power / 2f + 0.5f);
		speed.y = MathUtils.sinDeg(bowAngle) * 600 * (power / 2f + 0.5f);
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		m.drawTexture(poleR, WIDTH - 65, 240);
		b.draw(groundR, 0, 0);
		b.draw(targetR, targetRect.x - 28, targetRect.y - 7);
		// A local copy shadows the field so the slack bow can be shown while an arrow is in
		// flight.
		TextureRegion bowR = this.bowR;
		if (firedArrow) bowR = bowSlackR;
		m.drawTexture(bowR, 180, 170, 1, bowAngle);
		b.draw(arrowR, arrow.x - a.w(arrowR) / 2f, arrow.y - a.h(arrowR) / 2f,
				a.w(arrowR) / 2f, a.h(arrowR) / 2f, a.w(arrowR), a.h(arrowR), 1, 1, arrowAngle);
		
		float sc = 0.8f;
		b.draw(barBkR, 110, 45, a.w(barBkR) * sc, a.h(barBkR) * sc);
		// The bar's width scales with power, so it grows and shrinks as power oscillates.
		b.draw(barR, 123.5f, 62, a.w(barR) * power * sc, a.h(barR) * sc);
		
		coinManager.draw();
		
		//MAKE BLACKOUT FOR LIVES
		for (int i = 0; i < 3; i++) {
			if (lives <= i) b.setColor(0, 0, 0, 1);
			m.drawTexture(heartR, 198 + i * 24, 97, 0.25f, 0);
		}
		b.setColor(Color.WHITE);
		
		drawDefaultUI();
		drawInstructions();
		b.end();
		// Called after end() because drawGameOver() opens its own batch.
		drawGameOver();
	}

	@Override
	public void load() {
		
		g.app = this;
		g.m.setOrientation(false);
		
		instrAlpha = 1;
		instructions = true;
		// The game state is reset before loading starts, and update() returns early until
		// updateAssets() finishes.
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("games/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("games/"+folder+"/hit.mp3", Sound.class);
		manager.load("games/"+folder+"/shoot.mp3", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update() returns true only once every queued asset has loaded; the regions and sounds
		// are fetched at that point.
		if (manager.update()) {
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/"+folder+"/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			arrowR = atlas.findRegion("arrow");
			barR = atlas.findRegion("bar");
			barBkR = atlas.findRegion("barBk");
			bowR = atlas.findRegion("bow");
			bowSlackR = atlas.findRegion("bowSlack");
			targetR = atlas.findRegion("target");
			heartR = atlas.findRegion("heart");
			poleR = atlas.findRegion("pole");
			groundR = atlas.findRegion("ground");
			hitS = manager.get("games/"+folder+"/hit.mp3", Sound.class);
			shootS = manager.get("games/"+folder+"/shoot.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	private void updateInstructions() {
		if (justTouched) {
			// Taps are ignored until the overlay has almost fully faded in.
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
				} else if (closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}

	/**
	 * Fades at 2 per second, so a full fade takes half a second, clamped to 0 to 1.
	 */
	void updateInstructionAlpha() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta * 2f;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2f;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}
	}
	
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 480 - 200, 800, 1, true);
			b.end();
		}
	}
	
	private void drawDefaultUI() {
		// The exit button fades in as the instruction overlay fades out.
		float alpha = 1 - instrAlpha;
		b.setColor(1,1,1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1,1,1,1);
		g.drawCoins(-2, -124);
	}

	private void drawInstructions() {
		// Skipped when fully hidden. The overlay is scaled by its alpha, so it shrinks as it
		// fades.
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 405 - a.w(instructionsR)/2f, 25, a.w(instructionsR)/2f,
				a.h(instructionsR)/2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
