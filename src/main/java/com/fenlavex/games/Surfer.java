/*
 * Runs a landscape surfing mini-game in which the hero rides a chain of eight recycled waves that
 * scroll left, and an up or down fling moves the wave under the hero between three heights so it
 * matches the wave ahead. load() shows the instructions overlay, builds the waves and queues
 * assets; update() only polls the AssetManager until loading ends, then advances the scrolling,
 * the waves, the camera and the overlay each frame. draw() renders a screen-space background, then
 * the board, pet and waves through the camera, then screen-space UI. Reaching a wave of another
 * height, or one still moving, plays a crash and starts a transition whose completion calls
 * reset().
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Iterator;

public class Surfer extends AppHandler {
	
	static final String folder = "surfer";
	static final int MUSIC = 13;
	
	final static int WIDTH = 800;
	final static int HEIGHT = 480;

	/**
	 * Base leftward speed per second shared by the waves and nextX; speedMultiplier can halve it.
	 */
	private final static float WAVE_SPD = 170f;
	
	boolean gameOver;
	OrthographicCamera cam;
	
	TextureRegion backgroundR;
	float backgroundScrollA;
	/**
	 * Two copies of the background sit one WIDTH apart and leapfrog each other to tile endlessly.
	 */
	float backgroundScrollB = 800f;
	float waveOffset, waveOffsetT, waveSpeedT;
	float waveBob;
	
	TextureRegion boardR, instructionsR;
	
	float sunX = 700;
	TextureRegion sunR;
	
	TextureRegion cloudR;
	
	/**
	 * X at which the next relocated wave is placed; it scrolls by the same step as the waves, so
	 * relocated waves stay 240 apart.
	 */
	float nextX;
	float speedMultiplier = 1f;
	
	float x, y;
	float delta;
	boolean isTouched, justTouched;
	
	Sound swipeS, crashS;
	
	/**
	 * Button circles are in the fixed 800x480 screen space, not camera space.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 355, 34);
	
	Vector2 camLerp = new Vector2();
	Vector2 camTarget = new Vector2();
	
	boolean instructions;
	float instrAlpha;
	
	/**
	 * Hero hit circle in camera space, placed each frame in update() and tested against wave
	 * coins.
	 */
	Circle bounds = new Circle();
	ShapeRenderer debug;
	
	Array<Wave> waves = new Array<Wave>();
	Wave currentWave, nextWave;
	float heroY;
	
	/**
	 * Drifts left at 30 * speed per second; past x -110 it wraps to 910 with a new random row,
	 * size and speed.
	 */
	class Cloud {
		float posX = MathUtils.random(WIDTH);
		float posY = MathUtils.random(300, 460);
		float size = MathUtils.random(0.5f, 0.9f);
		float speed = MathUtils.random(0.3f, 1f);
		
		void render() {
			posX -= delta * 30f * speed;
			if (posX < -110) {
				posX = 910;
				posY = MathUtils.random(300, 460);
				size = MathUtils.random(0.5f, 0.9f);
				speed = MathUtils.random(0.3f, 1f);
			}
			draw();
		}
		
		void draw() {
			b.setColor(1, 1, 1, 0.7f);
			m.drawTexture(cloudR, posX, posY, size, 0f);
			b.setColor(Color.WHITE);
		}
	}
	Array<Cloud> clouds = new Array<Cloud>();
	
	/**
	 * Each wave is a 240-wide column whose level 0..2 maps to posY = height * 120 - 240, so -240,
	 * -120 or 0.
	 */
	class Wave {
		float posX, posY, targetHeight;
		int height;
		boolean transition;
		boolean lower, raise;
		boolean complete;
		int index;
		Array<Coin> coins = new Array<Coin>();
		Coin coin;
		Wave(int index) {
			this.index = index;
			// The coin must exist before relocate(), which sets its active flag.
			coin = new Coin(g, posX, posY, 0, 0, false);
			relocate();
			// Waves built here start without a coin; only later relocations activate one.
			coin.active = false;
			coin.pos.set(posX, posY);
		}
		
		void relocate() {
			// During instructions every wave is level 1, and otherwise the first four relocations
			// after a reset are level 1 too; reset() builds eight waves, so waves 0-3 are level 1
			// and waves 4-7 are random.
			if (wavesRelocated < 4 || instructions)
				height = 1;
			else
				height = MathUtils.random(2);
			
			posX = nextX;
			posY = height * 120 - 240;
			nextX += 240;
			complete = false;
			
			if (!instructions) {
				wavesRelocated++;
				coin.active = true;
			}
		}
		
		void update() {
			
			// Slides 500 units per second toward targetHeight; height changes only on arrival, so
			// mid-slide the old level still counts and changeCurrentWave treats a sliding wave as
			// a crash.
			if (transition) {
				if (posY < targetHeight) {
					posY += delta * 500f;
					
					if (posY >= targetHeight) {
						posY = targetHeight;
						height++;
						transition = false;
					}
				} else if (posY > targetHeight) {
					posY -= delta * 500;
					if (posY <= targetHeight) {
						posY = targetHeight;
						height--;
						transition = false;
					}
				}
			}
			
			// Iterates backwards so removeIndex does not skip the following coin; burst coins
			// drift left at the wave speed until they fade out.
			for (int i = coins.size - 1; i >= 0; i--) {
				Coin coin = coins.get(i);
				coin.pos.x -= delta * 170f;
				coin.update(delta);
				if (coin.alpha <= 0)
					coins.removeIndex(i);
			}
			
			// coin.pos is refreshed in draw() and bounds later in update(), so this test uses last
			// frame's values for both.
			if (coin.active && bounds.contains(coin.pos.x, coin.pos.y))
				collectCoin();
		}
		
		void collectCoin() {
			coin.active = false;
			g.addCoins(4);
			g.playSound(a.coinS);
			
			for (int i = 0; i < 4; i++)
				coins.add(new Coin(g, coin.pos.x, coin.pos.y));
		}
		
		// Height is between 0 to 2; there are 3 states altogether
		void lower() {
			// Ignored mid-slide or during instructions; the target is one 120-unit level below the
			// current posY.
			if (height > 0 && !transition && !instructions) {
				transition = true;
				g.playSound(a.swoshS, 1f);
				targetHeight = posY - 120;
			}
		}
		
		void raise() {
			if (height < 2 && !transition && !instructions) {
				g.playSound(a.swoshS, 1f);
				transition = true;
				targetHeight = posY + 120;
			}
		}
		
		void draw() {
			b.setColor(1, 1, 1, 0.8f);
			// Draws a 240x420 window of the texture starting at source x waveOffset, which scrolls
			// the pattern; the green texture marks waves already reached.
			b.draw(complete ? waveGreenT : waveT, (int) posX, (int) posY, (int) waveOffset, 0, 240, 420);
			b.setColor(Color.WHITE);
			
			if (coin.active) {
				// The coin floats 450 above the wave base, centred on its 240 width.
				coin.pos.y = posY + 450;
				coin.pos.x = posX + 120;
				coin.render(0, delta);
			}
			
			for (Iterator<Coin> it = coins.iterator(); it.hasNext();)
				it.next().draw();
		}
	}
	
	Texture waveT, waveGreenT;

	AssetManager manager;
	
	Transition transition;
	
	int wavesRelocated;

	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int code) {
			// Ignores the code; any finished transition restarts the run.
			reset();
		}
	};
	
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if (currentWave == null)
				return false;
			// Dividing by -Tools.Sx flips the sign so an upward fling gives a positive velY; only
			// speeds beyond 800 either way move the wave, yet any fling is consumed.
			float velY = velocityY / -Tools.Sx;
			if (velY > 800)
				currentWave.raise();
			else if (velY < -800)
				currentWave.lower();
			
			return true;
		}
	};
	
	GestureDetector detector;
	
	public Surfer(Game game) {
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		landscape = true;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		for (int i = 0; i < 4; i++)
			clouds.add(new Cloud());
		
		detector = new GestureDetector(adapter);
	}
	
	/**
	 * Rebuilds the eight waves at x 0, 240 ... 1680, leaving nextX at 1920; the hero rides wave 1,
	 * wave 2 is the one to match, and waves 0 and 1 start green.
	 */
	void reset() {
		gameOver = false;
		waves.clear();
		wavesRelocated = 0;
		waveOffset = 0;
		speedMultiplier = 1;
		nextX = 0;
		
		for (int i = 0; i < 8; i++)
			waves.add(new Wave(i));
		
		currentWave = waves.get(1);
		nextWave = waves.get(2);
		waves.get(0).complete = true;
		currentWave.complete = true;
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		
		// Input is still sampled while loading, but nothing else advances.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		// After a crash only the transition runs, freezing the waves until the listener resets
		// them.
		if (gameOver)
			return;
		
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();
		
		// waveBob is an angle in degrees feeding the sine and cosine bob in draw().
		waveBob += 260f * delta * speedMultiplier;
		waveOffset += 50 * delta * speedMultiplier;
		
		// Keeps the texture source offset within 0..60.
		if (waveOffset > 60)
			waveOffset = 0;
		
		sunX -= 5 * delta;
		if (sunX < -170)
			sunX = WIDTH + 5;
		
		backgroundScrollA -= 30f * delta * speedMultiplier;
		backgroundScrollB -= 30f * delta * speedMultiplier;
		// For example, A reaching -800 jumps to +800, just right of B.
		if (backgroundScrollA <= -WIDTH)
			backgroundScrollA += 2 * WIDTH;
		if (backgroundScrollB <= -WIDTH)
			backgroundScrollB += 2 * WIDTH;
		
		// Step uses the multiplier from before this frame's slowdown check
		float waveStep = WAVE_SPD * delta * speedMultiplier;
		nextX -= waveStep;
		
		// Halving takes effect from the next frame's step while the hero's wave nears x 105 and
		// the heights still differ.
		if (currentWave.height != nextWave.height && currentWave.posX < 105)
			speedMultiplier = 0.5f;
		else
			speedMultiplier = 1;
		
		for (int i = waves.size - 1; i >= 0; i--) {
			Wave wave = waves.get(i);
			wave.update();
			wave.posX -= waveStep;
			
			// A wave leaving at x -250 is moved to the far right and the hero advances one wave;
			// from reset, wave 0 leaves after 250 units, with wave 7 at 1430 and nextX at 1670.
			if (wave.posX < -250) {
				wave.relocate();
				changeCurrentWave();
			}
		}
		
		// Example: level 1 gives posY -120, so the hero rides at 280.
		heroY = currentWave.posY + 400;
		
		camTarget.set(400, heroY);
		// The camera eases 7 percent of the gap per frame and never shows below y 0.
		camLerp.lerp(camTarget, 0.07f);
		
		bounds.radius = 26;
		bounds.setPosition(160, heroY + 45);
		
		cam.position.y = camLerp.y;
		if (cam.position.y < 240)
			cam.position.y = 240;
		
		updateInstructions();
	}
	
	private void changeCurrentWave() {
		// Indices wrap around the wave count: with eight waves, current 7 gives next 0 and
		// after-next 1, and current 6 gives 7 and 0.
		int nextWave = currentWave.index + 1, nextNextWave = currentWave.index + 2;
		
		if (nextWave > waves.size - 1)
			nextWave = 0;
		if (nextNextWave > waves.size - 1)
			nextNextWave -= waves.size;
		
		for (Iterator<Wave> it = waves.iterator(); it.hasNext();) {
			Wave wave = it.next();
			if (wave.index == nextWave) {
				// Compares against the field currentWave before it is replaced; the local nextWave
				// shadows the field, hence this.nextWave below.
				if (currentWave.height != wave.height || currentWave.transition) {
					g.playSound(crashS);
					gameOver();
					return;
				}
				
				currentWave = wave;
				wave.complete = true;
			}
			if (wave.index == nextNextWave)
				this.nextWave = wave;
		}
	}
	
	@Override
	public void draw() {
		//First, draw the background scrolling
		b.begin();
		// The background is opaque, so it is drawn without blending.
		b.disableBlending();
		b.draw(backgroundR, (int) backgroundScrollA, 0);
		b.draw(backgroundR, (int) backgroundScrollB, 0);
		b.enableBlending();
		
		b.draw(sunR, sunX, 360);
		for (Iterator<Cloud> it = clouds.iterator(); it.hasNext();)
			it.next().render();
		b.end();

		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// Board bobs by up to 3 units and tilts 5 plus or minus 6 degrees.
		float bobY = MathUtils.sinDeg(waveBob) * 3;
		float angle = MathUtils.cosDeg(waveBob) * 6 + 5;
		m.drawTexture(boardR, 183, heroY + 12 + bobY, 1, angle);
		
		g.pet.moveEyes(-angle*3, 10.2f);
		g.pet.setSize(0.3f);
		g.pet.spine.setRotation(angle, "root");
		// The pet sits 12 units from the board point at angle + 170 degrees, following the tilt.
		g.pet.draw(183 + MathUtils.cosDeg(angle + 170) * 12, heroY + 12 + bobY + MathUtils.sinDeg(angle + 170) * 12,
				delta);
		
		for (Iterator<Wave> it = waves.iterator(); it.hasNext();)
			it.next().draw();
		
		b.end();
		
		// Returns the batch to fixed screen space for the UI, which the next frame's background
		// pass also uses.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}
	
	/**
	 * Draws the hero hit circle as translucent red in camera space, with GL blending on just for
	 * this shape.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		debug.circle(bounds.x, bounds.y, bounds.radius);
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	void updateInstructions() {
		// Fades the overlay over half a second each way, clamping inside the condition.
		if (instructions && instrAlpha < 1 && (instrAlpha += delta * 2) > 1)
			instrAlpha = 1;
		if (!instructions && instrAlpha > 0 && (instrAlpha -= delta * 2) < 0)
			instrAlpha = 0;
		// Buttons react only once the overlay is almost fully opaque.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}
	
	//-------------LOAD/UNLOAD/UPDATE ASSETS--------
	
	@Override
	public void leave() {
		// Dropping the gesture detector stops flings during the exit transition.
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}
	
	@Override
	public void load() {
		Gdx.input.setInputProcessor(detector);
		g.app = this;
		g.m.setOrientation(false);
		
		instrAlpha = 1;
		instructions = true;
		reset();
		// Set after reset() so relocations after the instructions are random straight away.
		wavesRelocated = 4;
		
		loadAssets();
	}
	
	private void loadAssets() {
		// Only queues the assets; updateAssets() polls them each frame.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/wave.png", Texture.class);
		manager.load("games/" + folder + "/waveGreen.png", Texture.class);
		manager.load("games/" + folder + "/background.png", Texture.class);
		manager.load("games/" + folder + "/swipe.mp3", Sound.class);
		manager.load("games/" + folder + "/crash.mp3", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update() returns true once every queued asset is loaded, so lookups below cannot miss.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas items = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			Texture background = manager.get("games/" + folder + "/background.png", Texture.class);
			backgroundR = new TextureRegion(background, 0, 0, WIDTH, 550);
			boardR = items.findRegion("board");
			instructionsR = items.findRegion("instructions");
			sunR = items.findRegion("sun");
			cloudR = items.findRegion("cloud");

			waveT = manager.get("games/" + folder + "/wave.png", Texture.class);
			waveGreenT = manager.get("games/" + folder + "/waveGreen.png", Texture.class);
			swipeS = manager.get("games/" + folder + "/swipe.mp3", Sound.class);
			crashS = manager.get("games/" + folder + "/crash.mp3", Sound.class);
			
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
		// Unloads everything the manager loaded.
		manager.clear();
	}
	
	private void drawGameOver() {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions overlay fades out.
		float invAlpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, invAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, -124);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		
		b.setColor(1, 1, 1, instrAlpha);
		// Centred near x 405 and scaled by instrAlpha about its centre, so the overlay grows as it
		// fades in.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
