/*
 * A basketball mini-game where the player presses to grab the ball, drags to aim and lets go,
 * while a dotted path previews the shot and the ball then flies under gravity against walls, floor
 * and a hoop that bobs on a sine wave. load must run first: it makes this the active app, queues
 * assets and resets state, and update does nothing else until updateAssets sees loading finish.
 * Each frame update reads input from m, handles aiming, scoring, collisions, fade-out and reset,
 * then moves the ball. draw renders everything with the shared batch b in the 480x800 camera space
 * that all literal positions use.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Basket extends AppHandler {
	static final int MUSIC = 6;
	static final int OLD_GAME_ID = 0;
	Random gen = new Random();
	boolean justTouched, isTouched;
	float x, y;

	/**
	 * Touch area of the exit button, also used as the centre where the button is drawn.
	 */
	Circle exitCirc = new Circle(443, 640, 34);
	/**
	 * Downward acceleration in units per second squared, used by both update and
	 * projectTrajectory.
	 */
	protected static final float GRAVITY = 980;

	/**
	 * Buttons on the instructions overlay, checked only in updateInstructions.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60);
	
	float ballRot, ballRotSpd;

	Bone eyeBone;
	/**
	 * bouncedLeft and bouncedRight stop one rim contact from firing on every frame the shapes
	 * overlap; wall and floor hits clear both.
	 */
	boolean ballInAir, ballRdy, grabbedBall, bouncedRight, bouncedLeft;

	/**
	 * Scales drag distance into velocity, e.g. a 40-unit drag gives 40 * 4.5 = 180.
	 */
	protected static final float BALL_VELOCITY = 4.5f;

	Circle goalRight, goalLeft, activeBall;
	Rectangle goalBottom;
	float goalX, goalY, ballVelX, ballVelY, hoopDeg, hoopY, gearDeg;

	/**
	 * Number of 1/60 s steps projectTrajectory simulates; a dot is drawn every fifth step, giving
	 * ten dots.
	 */
	protected static final float MAX_DOTS = 51;
	Sound[] throwS = new Sound[3];

	/**
	 * origin is where the aiming press started; ballOrigin is the ball's resting spot and the
	 * start of the preview path.
	 */
	Vector2 origin = new Vector2(), ballOrigin;

	boolean scored;

	OrthographicCamera cam;

	ObjectShaker hoopShaker;
	ShapeRenderer debug;
	AssetManager manager;

	// Particles
	ParticleEffect ballTrail;

	//Instructions:
	TextureRegion instructionsR;
	/**
	 * Opacity of the instructions overlay, also used as its scale; the default UI uses 1 minus
	 * this.
	 */
	float instrAlpha;
	boolean instructions;

	public Basket(final Game game) {
		super(game);

		goalX = 377;
		goalY = 342;
		// Rim ends are two small circles 63 apart, with the scoring rectangle between them; their
		// y stays 0 until update places them.
		goalLeft = new Circle(goalX, 0, 5);
		goalRight = new Circle(goalX + 63, 0, 5);
		goalBottom = new Rectangle(goalLeft.x + 8, 0, 47, 10);
		activeBall = new Circle(150, 350, 17);
		ballOrigin = new Vector2(activeBall.x, activeBall.y);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);

		hoopShaker = new ObjectShaker();
		debug = new ShapeRenderer();
		manager = new AssetManager();

		ballTrail = new ParticleEffect();
		ballTrail.load(Gdx.files.internal("particles/ballTrail"), Gdx.files.internal("particles"));

	}

	/**
	 * Moves instrAlpha toward 1 while instructions is set and toward 0 otherwise at 2 per second,
	 * so a full fade takes 0.5 s.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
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
		// Buttons respond only when the overlay is nearly opaque, so taps during the fade-out are
		// ignored.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	/**
	 * Resets the ball position and position variables
	 */
	void reset() {
		// Puts the ball back at its resting spot above the floor line of 107 and makes it
		// grabbable again.
		scored = false;
		ballRdy = true;

		// Reset Trackers
		bouncedRight = false;
		bouncedLeft = false;
		grabbedBall = false;
		ballInAir = false;

		// reset
		ballRot = 0;
		ballRotSpd = 0;

		// Sets the ball to a point where the player can grab it
		activeBall.x = 177;
		activeBall.y = 131;
		// Keeps the preview path starting where the ball actually rests.
		ballOrigin.set(activeBall.x, activeBall.y);

		alpha = 1;
		targetAlpha = 1;
	}

	/**
	 * fadeOutTimer counts down after the first floor contact; a targetAlpha of 0 starts the ball
	 * fading.
	 */
	float delta, fadeOutTimer, alpha, targetAlpha;

	@Override
	public void update(float delta) {
		// Stored so draw can pass the same frame time to the pet and the particles.
		this.delta = delta;

		// Converts position values
		x = m.x;
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;

		// Loading assets screen
		if (loadingAssets) {
			updateAssets();
			return;
		}
		hoopShaker.update(delta);

		if (ballInAir) {
			g.pet.lookAt(activeBall.x, activeBall.y);
		} else
			g.pet.lookAt(x, y);

		// A press starts aiming only when the ball is resting, instructions are hidden and the
		// press is not on the exit button.
		if (justTouched && !grabbedBall && ballRdy && !instructions && !exitCirc.contains(x, y)) {
			origin.set(x, y);
			ballRdy = false;
			grabbedBall = true;
		}

		// Adjustes the balls current velocity
		if (grabbedBall) {
			// Velocity points from the finger back to the press point, with 100 added to y so a
			// release without dragging still throws upward. Example: press at (200,300), finger at
			// (150,250) gives ballVelX = 50 * 4.5 = 225 and ballVelY = 150 * 4.5 = 675.
			ballVelX = (origin.x - x) * BALL_VELOCITY;
			ballVelY = (origin.y + 100 - y) * BALL_VELOCITY;

		}

		// If the ball hits the bottom of the goal
		if (Intersector.overlaps(activeBall, goalBottom) && ballVelY < 0 && !scored) {
			g.playSound(a.coinS);
			g.playSound(a.basketball_netS, 1);
			g.addCoins(10);
			for (int i = 0; i < 10; i++) {
				// 408 is about the hoop's centre, 377 + 63 / 2.
				g.coinArray.add(new Coin(g, 408, goalY + hoopY));
			}
			scored = true;
		}

		// Ball rotation
		ballRot += ballRotSpd * delta * 10;

		// Fades the ball at 2 per second; at zero reset restores alpha and the resting position.
		if (targetAlpha == 0 && alpha > 0) {
			alpha -= delta * 2;
			if (alpha <= 0) {
				alpha = 0;
				reset();
			}
		}

		// If the ball hits the left side of the goal
		if (Intersector.overlaps(activeBall, goalLeft) && !bouncedLeft) {
			// Setting this side and clearing the other allows alternating hits on the two rims.
			// Horizontal speed flips unless the ball is already past the rim's inner edge and
			// moving inward.
			bouncedLeft = true;
			bouncedRight = false;

			hoopShaker.shake(3, 1);

			// rim sound
			g.playSound(a.rimS, 1);

			// rim physics
			if (activeBall.x >= goalLeft.x + goalLeft.radius && ballVelX >= 0) {
			} else
				ballVelX *= -1;

			// Ensures the ball will continue to bounce on the rim
			if (!scored) {
				// Before scoring the bounce reverses and keeps 30%, e.g. -400 becomes 120; after
				// scoring the ball falls on through.
				ballVelY *= -0.3f;
			}
		}

		// If the ball hits the right side of the goal
		if (Intersector.overlaps(activeBall, goalRight) && !bouncedRight) {
			// Mirror of the left rim: speed is kept only when the ball is left of the rim's inner
			// edge and moving left.
			bouncedRight = true;
			bouncedLeft = false;

			hoopShaker.shake(3, 1);

			// rim sound
			g.playSound(a.rimS, 1);

			// rim physics
			if (activeBall.x <= goalRight.x - goalRight.radius && ballVelX <= 0) {
			} else
				ballVelX *= -1;

			// Ensures the ball will continue to bounce on the rim
			if (!scored) {
				ballVelY *= -0.3f;
			}
		}

		// If the ball collides with the right side of the screen
		if (activeBall.x > 480 - activeBall.radius) {
			// The wall keeps 80% of the speed, halves and reverses the spin, and clamps the ball
			// back inside.
			ballVelX *= -0.8f;
			ballRotSpd *= -0.5f;

			activeBall.x = 480 - activeBall.radius;

			// Allows the ball to bounce on the rim again if the player's shot
			// absolutely missed.
			bouncedRight = false;
			bouncedLeft = false;

			g.playSound(a.basketS[gen.nextInt(3)], 1);
		}
		if (activeBall.x < 0 + activeBall.radius) {
			ballVelX *= -0.8f;
			ballRotSpd *= -0.5f;

			activeBall.x = activeBall.radius;

			// Allows the ball to bounce on the rim again if the player's shot
			// absolutely missed.
			bouncedRight = false;
			bouncedLeft = false;

			g.playSound(a.basketS[gen.nextInt(3)], 1);
		}

		// If the ball collides with the floor
		if (activeBall.y < 107) {
			// Only an impact faster than a couple of frames of gravity makes a sound
			if (ballVelY < -2 * GRAVITY * delta)
				g.playSound(a.basketS[gen.nextInt(3)], 1);

			// Allows the ball to bounce on the rim again if the player's shot
			// absolutely missed.
			bouncedRight = false;
			bouncedLeft = false;

			// The floor keeps 70% of vertical speed and 90% of horizontal, e.g. -500 becomes 350.
			ballVelY *= -0.7f;
			ballVelX *= 0.9f;

			activeBall.y = 107;
			// Spin follows horizontal speed so the ball appears to roll.
			ballRotSpd = -ballVelX * 0.2f;

			// The timer starts only on the first contact of a fully visible ball, so later bounces
			// do not restart it.
			if (fadeOutTimer == 0 && alpha == 1) {
				fadeOutTimer = 1.5f;
			}
		}
		// Ball disappears into the floor
		if (fadeOutTimer > 0) {
			// 1.5 s after landing the ball starts fading.
			fadeOutTimer -= delta;
			if (fadeOutTimer <= 0) {
				fadeOutTimer = 0;
				targetAlpha = 0;
			}
		}

		// Adjusts the hoop height based of a sin wave
		if (!instructions)
			hoopY = MathUtils.sinDeg(hoopDeg += 60 * delta) * 80;
		goalLeft.setY(goalY + hoopY);
		goalRight.setY(goalY + hoopY);
		// The scoring rectangle sits 15 below the rim line.
		goalBottom.setY(goalY - 15 + hoopY);

		// Releasing ends aiming and plays the pet's throw animation; ballVel keeps its last drag
		// value. Only throwBall sets ballInAir.
		if (!isTouched && grabbedBall) {
			g.pet.setAnimation("basket", 0, false);
			g.pet.queueIdle();
			grabbedBall = false;
		}

		if (ballInAir) {
			// Position moves with the old velocity before gravity is applied, the same order as
			// the preview, so at 60 fps the path matches.
			activeBall.x += ballVelX * delta;
			activeBall.y += ballVelY * delta;
			ballVelY -= GRAVITY * delta;
		}

		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();
		updateInstructions();
	}

	public void throwBall() {
		// Ignored unless this screen is the active app; adds a random spin of 0 to 10.
		if (g.app != this)
			return;
		ballInAir = true;
		ballRotSpd = gen.nextFloat() * 10;

		g.playSound(throwS[gen.nextInt(3)], 1);
	}

	/**
	 * Steps the current velocity from ballOrigin at a fixed 1/60 s and draws dots, ignoring
	 * collisions.
	 */
	void projectTrajectory() {
		float tempX = ballOrigin.x;
		float tempY = ballOrigin.y;
		float tempYV = ballVelY;

		for (int i = 0; i < MAX_DOTS; i++) {

			tempX += ballVelX * ((float) 1 / 60);
			tempY += tempYV * ((float) 1 / 60);

			tempYV -= (GRAVITY * ((float) 1 / 60));

			if (i % 5 == 0 && i != 0) {
				// Fades along the path: i = 5 gives 45/51, about 0.88, and i = 50 gives 0, so the
				// last dot is invisible.
				float dotAlpha = (MAX_DOTS - 1 - i) / MAX_DOTS;
				b.setColor(1, 1, 1, dotAlpha);
				b.draw(dotR, tempX - a.w(dotR) / 2, tempY - a.h(dotR) / 2);
				b.setColor(1, 1, 1, 1);
			}
		}
	}

	@Override
	public void load() {
		g.app = this;
		loadAssets();
		instrAlpha = 1;
		instructions = true;
		reset();
		// The eye bone is looked up only once and reused on later loads.
		if (eyeBone == null)
			eyeBone = g.pet.spine.getSkel().findBone("Eye");
	}

	public void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		// The ten-frame throw animation is unrelated; these three throw sounds fill throwS in
		// updateAssets.
		manager.load("games/basket/items.atlas", TextureAtlas.class);
		manager.load("music/music6.mp3", Music.class);
		for (int i = 0; i < 3; i++)
			manager.load("games/basket/throw" + i + ".mp3", Sound.class);
	}

	TextureRegion backgroundR, dotR, ballR, hoopR, boardR, netR;

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is loaded; only then are regions and
		// sounds fetched.
		if (manager.update()) {
			TextureAtlas atlas = manager.get("games/basket/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			backgroundR = atlas.findRegion("background");
			ballR = atlas.findRegion("ball");
			dotR = atlas.findRegion("dot");
			boardR = atlas.findRegion("board");
			netR = atlas.findRegion("net");
			hoopR = atlas.findRegion("hoop");

			a.setMusic(manager.get("music/music6.mp3", Music.class));
			for (int i = 0; i < 3; i++)
				throwS[i] = manager.get("games/basket/throw" + i + ".mp3", Sound.class);
			loadingAssets = false;
			g.pet.setSize(0.45f);
			g.pet.setShadowActive(true);
		}
	}

	@Override
	public void dispose() {
		// Unloads everything the manager loaded for this game.
		manager.clear();
	}

	@Override
	public void draw() {
		// Background is opaque, so blending is off; the board goes under the ball and the net and
		// hoop over it, so the ball seems to pass through the hoop.
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// background
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		g.pet.draw(170, 95, delta);
		// Goal
		b.draw(boardR, goalX - 34, goalY - 7 + hoopY);

		b.setColor(1, 1, 1, alpha);

		// Ball Trail

		float oY = 0;
		// During the pet's basket animation the ball and trail move with the eye bone, offset by
		// the pet's size times 97.
		if (eyeBone != null && g.pet.isAnimationActive("basket"))
			oY = eyeBone.getWorldY() - g.pet.spine.getSize() * 97;

		ballTrail.setPosition(activeBall.x, activeBall.y + oY);
		ballTrail.draw(b, delta);

		// Drawn at 0.9 scale, rotated by ballRot about its centre, with alpha from the fade.
		b.draw(ballR, activeBall.x - a.w(ballR) / 2, activeBall.y - a.h(ballR) / 2 + oY, a.w(ballR)
				/ 2, a.h(ballR) / 2, a.w(ballR), a.h(ballR), 0.9f, 0.9f, ballRot);
		b.setColor(1, 1, 1, 1);
		b.draw(netR, goalX - 2 + hoopShaker.x, goalY - 42 + hoopY + hoopShaker.y);
		b.draw(hoopR, goalX - 9 + hoopShaker.x, goalY - 6 + hoopY + hoopShaker.y);

		// The preview shows only while aiming.
		if (grabbedBall) {
			projectTrajectory();
		}

		g.renderFlyingCoins();
		drawDefaultUI();

		drawInstructions();
		b.end();
	}

	void drawDebug() {
		// Draws the collision shapes: net rectangle red, rims blue, ball green.
		debug.setColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(goalBottom.x, goalBottom.y, goalBottom.width, goalBottom.height);
		debug.setColor(Color.BLUE);
		debug.circle(goalLeft.x, goalLeft.y, goalLeft.radius);
		debug.circle(goalRight.x, goalRight.y, goalRight.radius);
		debug.setColor(Color.GREEN);
		debug.circle(activeBall.x, activeBall.y, activeBall.radius);
		debug.end();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float uiAlpha = 1 - instrAlpha;
		// UI
		b.setColor(1, 1, 1, uiAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		// The overlay scales with its alpha, growing from its centre as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
