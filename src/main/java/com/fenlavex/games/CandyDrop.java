/*
 * A tap-to-drop candy game: a candy swings on a rope, and a tap releases it so it falls toward a
 * randomly placed bag. load() shows the instructions, calls reset() and queues the assets.
 * update() only polls loading until it finishes; after that it swings the rope, moves the candy
 * along the rope or through its fall, and checks for walls, bag rims, the goal and a miss. draw()
 * renders the scene and then rebuilds every collision shape from bagPos, so update() tests against
 * the shapes from the previous frame. A goal slides the bag away, fades the candy back in and
 * calls reset(); a miss runs a transition whose listener calls reset() when it ends.
 */
package com.fenlavex.games;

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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class CandyDrop extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800; // ширина экрана 480, высота 800
	static final String folder = "candyDrop"; // папка кандидроп
	static final int MUSIC = 18; // номер музыкального трека

	/**
	 * Kept so updateInstructions() can use the frame time without a parameter.
	 */
	float delta;

	boolean isTouched, justTouched; // было нажатие экрана в текущем кадре или просто удерживает
	float x, y; // позиция тача


	ObjectShaker shaker = new ObjectShaker();

	boolean gameOver;
	float gameOverT;

	/**
	 * Fades toward 1 while instructions is true and toward 0 otherwise, at twice the frame time,
	 * so a full fade takes half a second.
	 */
	float instrAlpha;
	boolean instructions;

	TextureRegion instructionsR, backgroundR, ropeR, bagR, bagBkR; // регион текстуры
	TextureRegion[] candyR = new TextureRegion[3];
	/**
	 * Index into candyR, from 0 to 2, as picked by MathUtils.random(2).
	 */
	int type; // тип кандейки 3
	/**
	 * Below 1 the candy is hidden or fading in, and it follows the rope even while falling is
	 * true.
	 */
	float candyAlpha = 1f; // прозрачность кандейки
	Vector2 candyVel = new Vector2(); // скорость кандейки падения
	Vector2 bagPos = new Vector2(); // позиция мешка

	/**
	 * 0 means the bag is at rest and -300 means it is fully lowered; a drop is only allowed at
	 * exactly 0.
	 */
	float bagOffset; // смещение мешка по вертикали
	boolean bounced, scored, falling; // ударение, очки и падает ли
	Circle bagLeftBound = new Circle(), bagRightBound = new Circle(), candyBound = new Circle(); // границы мешка лам конфеты
	Rectangle goalBound = new Rectangle(), bagBound = new Rectangle(), poleBound = new Rectangle(); // границы гола прямоугольник добавляем как прямоугольник все
	float ropeAngle, ropeDeg, ropeSwingSpeed; // угол веревки, фаза качания, скорость качания
	/**
	 * Seconds left before each rim can bounce the candy again, so a touch that lasts several
	 * frames bounces it only once.
	 */
	float bounceLeftCD, bounceRightCD;

	/**
	 * Touch areas in world units for the instruction buttons and the exit button.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 640, 34);

	OrthographicCamera cam; // рисует все на экране
	ShapeRenderer debug;

	AssetManager manager;
	CoinManager coinManager;
	Sound bounceS;

	Transition transition;
	/**
	 * Fires after the game-over transition, so a new round begins once the screen has blacked out.
	 */
	TransitionListener listener = new TransitionListener() { // что происходит когда переход кончился
		@Override
		public void transitionDone(int index) {
			reset();
		}
	};

	public CandyDrop(Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT); // устанавливаем размер камеры

		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener); // связкка события переход и лисенера
	}

	@Override
	public void update(float delta) {
		// Touch state is copied once per frame so every check below sees the same values.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// Until loading is done the texture regions are null, so nothing else may run.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		// The cooldowns keep falling below zero, and the rim checks only need them to be negative.
		bounceLeftCD -= delta;
		bounceRightCD -= delta;
		coinManager.update(delta);
		shaker.update(delta);
		transition.update(delta);

		ropeDeg += ropeSwingSpeed * delta;
		// Swings ±25 degrees; for example, ropeDeg 60 gives cos 0.5, so the angle is 12.5.
		ropeAngle = MathUtils.cosDeg(ropeDeg) * 25;

		if (scored) { // если очки заработаны
			// The bag only sinks after the candy has landed and been hidden (alpha 0), at 300
			// units per second, so the trip takes about one second.
			if (bagOffset > -300 && candyAlpha == 0) { 
				bagOffset -= 300*delta;
			}
			// Once the bag is fully lowered, the candy fades in over about one second, and then
			// reset() starts a new round with the bag at -300.
			if (bagOffset <= -300 && candyAlpha < 1) {
				candyAlpha += delta;
				if (candyAlpha >= 1) {
					candyAlpha = 1;
					reset();
				}
			}
		} else { // мешок выезжает обратно на место
			// The bag rises at 450 units per second, so coming up from -300 takes about two thirds
			// of a second.
			if (bagOffset < 0) {
				bagOffset += 450*delta;
				if (bagOffset > 0)
					bagOffset = 0;
			}
		}

		// The rope is drawn from y 470 and rotates about its top, so this is the pivot height.
		float ropeY = a.h(ropeR) + 470;

		// The candy sits at the rope's lower end; at angle 0, cos(-90) is 0 and sin(-90) is -1,
		// which gives (240, 470).
		if (!falling || candyAlpha < 1) { // если не упала кадейна
			// позиции веревки где прикреплена кандейка
			candyBound.setPosition(MathUtils.cosDeg(ropeAngle-90)*a.h(ropeR) + 240, ropeY + MathUtils.sinDeg(ropeAngle-90)*a.h(ropeR));
		} else { // если кандейка упала
			// Update candy position, velocity and collision
			candyVel.y += 9.8f * delta * 60;
			// A positive y velocity means falling, and gravity adds 588 units per second each
			// second; x velocity is counted in units per 1/60 second, hence the factor 60 on the
			// next line.
			candyBound.y -= candyVel.y * delta;
			candyBound.x += candyVel.x * delta * 60;

			// Walls only bounce the candy while it is above the bottom edge, and the candy is
			// clamped so it never sinks into the wall.
			if (candyBound.x > WIDTH - a.w(candyR[type])/2f && candyBound.y > 0) { // если кандейка ударилась о правый край,
				// то она отражается влево
				candyVel.x *= -0.8f;
				candyBound.x = WIDTH - a.w(candyR[type])/2f;

				shaker.shake(0.5f, 2);
				bounced = true;
				g.playSound(bounceS);
			} else if (candyBound.x < a.w(candyR[type])/2f && candyBound.y > 0) {
				candyBound.x = a.w(candyR[type])/2f;
				candyVel.x *= -0.8f;

				shaker.shake(0.5f, 2);
				bounced = true;
				g.playSound(bounceS);
			}

			// Scores once per round; the sideways speed is cut to a tenth so the candy drops into
			// the bag. A clean drop earns 20 coins, and any earlier bounce earns 10.
			if (goalBound.contains(candyBound.x, candyBound.y) && !scored) {
				candyVel.x *= 0.1f;

				scored = true;

				int coins = bounced ? 10 : 20;
				g.addCoins(coins);
				g.playSound(a.coinS);
				coinManager.addCoins(coins, candyBound.x, candyBound.y);
			}
			// Hiding the candy here starts the bag's slide down, and the next candy type is chosen
			// for the next round.
			if (scored && candyBound.y < bagBound.y + 40) { // если кандейка попала в мешок
				// рандомизируем кандейку
				candyAlpha = 0;
				type = MathUtils.random(2);
			}

			// The candy is pushed away on the side of the rim center it is on, and its vertical
			// speed is reversed and kept at 15%, so a fall speed of 300 becomes an upward 45.
			if (Intersector.overlaps(bagLeftBound, candyBound) && bounceLeftCD < 0) {
				if (candyBound.x >= bagLeftBound.x) {
					candyVel.x = MathUtils.random(1, 3);
				} else {
					candyVel.x = -MathUtils.random(1, 3);
				}

				bounceLeftCD = 0.1f;
				candyVel.y *= -0.15f;
				bounced = true;

				g.playSound(bounceS);
			}
			if (Intersector.overlaps(bagRightBound, candyBound) && bounceRightCD < 0) {
				if (candyBound.x >= bagRightBound.x) {
					candyVel.x = MathUtils.random(1, 3);
				} else {
					candyVel.x = -MathUtils.random(1, 3);
				}

				bounceRightCD = 0.1f;
				candyVel.y *= -0.15f;
				bounced = true;

				g.playSound(bounceS);
			}

			// A miss is when the candy's center drops below its own height without a goal; the
			// gameOver check stops the transition from being restarted.
			if (candyBound.y < a.h(candyR[type]) && !gameOver && !scored) { // если кандейка упала мимо мешка
				gameOver();
			}
		}

		// Dropping needs the instructions hidden, the candy fully visible and hanging, and the bag
		// at rest.
		if (!instructions && !gameOver && justTouched && !falling && candyAlpha >= 1 && bagOffset == 0) {
			if (!exitCirc.contains(x, y)) {
				g.playSound(a.menuButtonS);
				// The x velocity below is the candy's x offset over one rope step, which matches
				// the per-frame units used in the fall.
				falling = true;

				/*
				 * Make the candy fall down, but shifted to the side depending on the rope's angle.
				 * At a very crude level we can approximate this effect by simply calculting the target X position
				 * of the candy based on the rope's angle in the next frame.
				 */
				candyVel.x = MathUtils.cosDeg(MathUtils.cosDeg(ropeDeg+ropeSwingSpeed*delta)*25-90) * a.h(ropeR)+240 - candyBound.x;
				candyVel.y = 0;
			}

		}

		// A tap on exit never drops the candy, and exit is blocked while the instructions are up.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}

		updateInstructions();
	}

	@Override
	public void draw() {
		// The camera is moved by the shaker's offset, which shakes the whole scene.
		cam.position.set(shaker.x + 240, shaker.y + 400, 0); // центрируем камеру к позиции тряски
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// The background is opaque, so it is drawn without blending.
		b.disableBlending();
		m.drawTexture(backgroundR, 240, 400, 1.05f, 0);
		b.enableBlending();
		
		// координаты , высота ширина, вращение, размер
		b.draw(ropeR, 240-a.w(ropeR)/2f, 470, a.w(ropeR)/2f, a.h(ropeR), a.w(ropeR), a.h(ropeR), 1, 1, ropeAngle);
		
		// The back of the bag is drawn before the candy and the front after it, so the candy
		// appears to sit inside the bag.
		m.drawTexture(bagBkR, bagPos.x, bagPos.y+180+bagOffset);
		
		b.setColor(1,1,1,candyAlpha);
		m.drawTexture(candyR[type], candyBound.x, candyBound.y, 1, ropeAngle); // кандейка
		b.setColor(Color.WHITE);
		
		coinManager.draw();
		
		m.drawTexture(bagR, bagPos.x, bagPos.y + bagOffset);
		
		// The collision shapes are rebuilt from bagPos on every draw, so a bag moved by reset()
		// gets matching bounds on the next frame.
		candyBound.radius = 32; // устанавливаем Радиус кандейки
		bagLeftBound.set(bagPos.x - 60, bagPos.y + 169, 15);
		bagRightBound.set(bagPos.x + 60, bagPos.y + 169, 15);
		bagBound.set(bagPos.x - 60, bagPos.y + 50, 120, 100);
		goalBound.set(bagPos.x - 45, bagPos.y + 145, 90, 25);
		poleBound.set(bagPos.x - 10, bagPos.y - 80, 20, 130);

		drawDefaultUI();
		drawInstructions();

		b.end();

		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		// Fixed to the screen without the shake offset, so the overlay ignores camera shake.
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(bagLeftBound.x, bagLeftBound.y, bagLeftBound.radius);
		debug.circle(bagRightBound.x, bagRightBound.y, bagRightBound.radius);
		debug.circle(candyBound.x, candyBound.y, candyBound.radius); // кандейка
		setDebugColor(Color.YELLOW);
		debug.rect(bagBound.x, bagBound.y, bagBound.width, bagBound.height);
		setDebugColor(Color.BLUE);
		debug.rect(goalBound.x, goalBound.y, goalBound.width, goalBound.height);
		debug.rect(poleBound.x, poleBound.y, poleBound.width, poleBound.height);
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color c) {
		// Every debug shape is drawn at 60% opacity, so overlapping shapes stay visible.
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta*2;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta*2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}

		// The buttons only respond once the instructions are almost fully opaque, which stops taps
		// during the fade.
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

	void reset() {
		// Starting fully lowered makes the bag rise into place. The bag x falls in 160 to 320, y
		// in -40 to 80, and the swing speed in 70 to 150 degrees per second, so a full swing takes
		// about 2.4 to 5.1 seconds.
		bagOffset = -300;
		bounced = scored = gameOver = falling = false;

		bagPos.x = MathUtils.random(-80, 80) + 240;
		bagPos.y = MathUtils.random(-40, 80);
		ropeSwingSpeed = MathUtils.random(70, 150);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// показываем инструкции
		instrAlpha = 1;
		instructions = true;

		reset();
		loadAssets();
	}
	
	private void loadAssets() {
		// This makes update() poll the manager instead of running the game.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class); // музыка

		String dir = "games/" + folder;
		manager.load(dir + "/items.atlas", TextureAtlas.class); // атлас текстур
		manager.load(dir + "/bounce.mp3", Sound.class); // звук отскока
	}
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// Returns true once every queued asset has loaded, and only then are the regions and sound
		// taken.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class); // берем раскадровку из файла
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			ropeR = atlas.findRegion("rope");
			bagR = atlas.findRegion("bag");
			bagBkR = atlas.findRegion("bagBk");

			Tools.loadArray(atlas, candyR, "candy");

			bounceS = manager.get("games/" + folder + "/bounce.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		// When this transition finishes, the listener calls reset().
		transition.start(0);
	}


	@Override
	public void dispose() {
		manager.clear();
	}


	private void drawGameOver() {
		// Drawn after the main batch has ended so it covers the whole scene, with the game-over
		// text on top.
		transition.draw(); // рисуем затемнение перехода

		if (gameOver) {
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float alpha = 1-instrAlpha;
		b.setColor(1,1,1,alpha);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		
		b.setColor(1,1,1,1);
		g.drawCoins(-2, WIDTH - 315);
	}

	void drawInstructions() {
		// Nothing is drawn once the instructions have fully faded.
		if (instrAlpha == 0) return;

		b.setColor(1,1,1,instrAlpha);
		// The scale follows the alpha too, so the panel grows as it fades in and shrinks as it
		// fades out.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2f, 200, a.w(instructionsR)/2f, a.h(instructionsR)/2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(1,1,1,1);
	}
}
