/*
 * A tap-to-fire mini-game in which planets queued below the screen rise one at a time into a ring
 * orbiting a central sun, and any overlap involving an orbiting planet ends the game. update
 * copies touch input from g.m, hands off to updateAssets until loading finishes, then fires the
 * front queued planet, updates every Planet and checks each pair for overlap. When every planet is
 * in orbit they all shrink to zero; that raises level (up to 4) and rebuilds the board through
 * nextLevel. Game over starts a Transition whose listener resets level to 0 and rebuilds. Planet
 * reads delta, orbitSpd and orbitDir from the outer class, so update stores delta before any
 * planet moves.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Planets extends AppHandler {
	static final int MUSIC = 8;

//	GAME
	int record, level, score;
	float orbitSpd, sunRot;
	int orbitDir, planetsToFire, planetsInOrbit, initOrbitPlanets;
	
	Random gen = new Random();
	/**
	 * Hit areas: play and close buttons on the instructions panel, and the exit button drawn by
	 * drawDefaultUI.
	 */
	Circle playCirc = new Circle(312,245,60), closeCirc = new Circle(168,245,60), exitCirc = new Circle(443,632,34);

//	ASSETS
	TextureRegion backgroundR, instructionsR, planetScoreR, sunR;
	TextureRegion spaceShuttleR, shuttleGlassR;
	TextureRegion[] planetR = new TextureRegion[6];

	Sound planetThrowS;
	Sound[] planetFitS = new Sound[4];
	
	Array<Planet> planets = new Array<Planet>();
//	CONTROLS
	float x, y;
	float delta;
	boolean isTouched, justTouched;
	
//	INSTRUCTIONS
	boolean instructions;
	float instrAlpha;

//	OTHER
	boolean gameOver;
	/**
	 * Runs once the game-over transition finishes, restarting from level 0.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int action) {
			reset();
			nextLevel();
		}
	};
	AssetManager manager = new AssetManager();
	OrthographicCamera cam;
	Transition transition;
	
	public Planets(Game main) {
		super(main);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		
		transition = new Transition(main);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		record = main.prefs.getInteger("planetRecord");
	}
	
	void updateInstructions() {
		// Fades instrAlpha toward 1 or 0 at 2 per second, clamped, so a full fade takes half a
		// second.
		if (instructions) if (instrAlpha < 1) if ((instrAlpha += delta * 2) > 1) instrAlpha = 1;
		if (!instructions) if (instrAlpha > 0) if ((instrAlpha -= delta * 2) < 0) instrAlpha = 0;
		
		// Taps count only once the panel is almost fully shown, so a fading panel cannot be
		// pressed.
		if (justTouched) if (instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			}else if (closeCirc.contains(x, y)) leave();
		}
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	void nextLevel() {
		gameOver = false;
		
		planetsInOrbit = 0;
		planets.clear();
		
		// Level 0 gives 5 planets to fire, 3 already in orbit and 60 degrees per second; level 4
		// gives 9, 7 and 80, each with a random direction.
		planetsToFire = level + 5;
		orbitDir = gen.nextBoolean() ? 1 : -1;
		orbitSpd = (level * 5 + 60) * orbitDir;
		initOrbitPlanets = level + 3;
		
		for (int a = 0; a < planetsToFire; a++) {
			Planet p = new Planet(-1, a);
			planets.add(p);
		}
		
		for (int a = 0; a < initOrbitPlanets; a++) {
			// Integer division spaces the ring: 3 planets sit at 120, 240 and 360 degrees, while 7
			// sit 51 degrees apart, leaving a 54-degree gap after 357.
			Planet p = new Planet(360/(initOrbitPlanets) + 360/(initOrbitPlanets) * a, 0);
			planets.add(p);
		}
		
		// New planets start at scale 0, so this makes them grow in.
		planetScale(1);
	}
	
	void planetScale(float scale) {
		for(Planet p : planets) p.targetScale = scale;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		x = g.m.x;
		y = g.m.y;
		this.justTouched = g.m.justTouched;
		this.isTouched = g.m.isTouched;
		
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		if (gameOver) return;
		
		g.pet.lookAt(x, y);
		
		// Fires the waiting planet with the greatest y, which is the front of the queue, and only
		// after it has risen above y = 0.
		if (justTouched && !instructions && !exitCirc.contains(x, y)) {
			Planet p = null;
			float maxY = -100;
			for(Planet pl : planets) if (pl.pos.y > maxY && !pl.inOrbit && !pl.launched) {
				maxY = pl.pos.y;
				p = pl;
			}
			
			if (p != null && p.pos.y > 0) p.launch();
		}
		
		// Stops after nextLevel because that clears and refills planets, which makes the indices
		// stale.
		for (int a = planets.size-1; a >= 0; a--) {
			Planet p = planets.get(a);
			p.update(delta);
			if (p.resetGame) {
				p.resetGame = false;
				nextLevel();
				break;
			}
			// Queued planets sit 45 apart with radius 18, so they never touch; only an overlap
			// involving an orbiting planet ends the game.
			for (int b = planets.size-1; b >= 0; b--) {
				if (a == b) continue;
				Planet p2 = planets.get(b);
				if (Intersector.overlaps(p.bounds, p2.bounds)) {
					if (p2.inOrbit || p.inOrbit) gameOver();
				}
			}
		}
		
		// The sun turns against the orbit direction at 20 degrees per second.
		sunRot += delta * 20 * -orbitDir;
		
		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
		updateInstructions();
	}
	
	void reset() {
		level = 0;
		gameOver = false;
	}

	@Override
	public void load() {
		g.app = this;
		
		instrAlpha = 1;
		instructions = true;
		
		reset();
		nextLevel();
		
		loadAssets();
	}
	
	private void loadAssets() {
		// While this flag is set, update does nothing but poll the manager.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("games/planets/items.atlas", TextureAtlas.class);
		manager.load("music/music8.mp3", Music.class);
		manager.load("games/planets/planetThrow.mp3", Sound.class);
		for(int a = 0; a < 4; a++) manager.load("games/planets/planetFit" + a + ".mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update loads in steps and returns true only once everything queued has loaded,
		// after which the regions and sounds can be fetched.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/planets/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			planetScoreR = atlas.findRegion("planetScore");

			sunR = atlas.findRegion("sun");
			
			shuttleGlassR = atlas.findRegion("shuttleGlass");
			spaceShuttleR = atlas.findRegion("spaceShuttle");
			Tools.loadArray(atlas, planetR, "planet");
			
			planetThrowS = manager.get("games/planets/planetThrow.mp3", Sound.class);
			for(int i = 0; i < 4; i++) planetFitS[i] = manager.get("games/planets/planetFit" + i + ".mp3", Sound.class);
			
			loadingAssets = false;
			g.pet.setSize(0.38f);
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		b.draw(spaceShuttleR, 320, -4);
		
		g.pet.draw(397, 24, delta);
		b.draw(shuttleGlassR, 347, 10);
		
		// The sun uses the first planet's scale, so it shrinks and regrows along with the planets
		// between levels.
		if (planets.size > 0) b.draw(sunR, 240 - a.w(sunR)/2, 473 - a.h(sunR)/2, a.w(sunR)/2, a.h(sunR)/2, a.w(sunR), a.h(sunR), planets.get(0).scale, planets.get(0).scale, sunRot);
		for(Planet p : planets) p.draw();

		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float uiAlpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, uiAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The panel scales with its alpha, so it also zooms as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);		
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	public void gameOver() {
		gameOver = true;
		
		transition.start(0);
	}
	
	/**
	 * Runs after the main batch has ended; the game-over text opens its own begin/end pair.
	 */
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
	
	/**
	 * A planet in one of three states: queued below the sun, launched and flying up, or in orbit.
	 */
	class Planet {
		static final float dstToSun = 195;
		static final float planetDst = 45;
		static final float planetRad = 18;
		
		int index, type;
		float rotation, deg, scale, targetScale;
		
		boolean inOrbit, launched, resetGame;
		
		Vector2 pos = new Vector2();
		Circle bounds = new Circle();
		
		Planet(float deg, int index) {
			type = gen.nextInt(6);
			// A deg of -1 marks a queued planet, which starts off-screen at y = -80 - index*45
			// (index 2 gives -170). Its deg of -90 is the bottom of the ring, where it will join
			// the orbit.
			if (deg == -1) {
				this.index = index;
				this.deg = -90;
				pos.x = 240;
				pos.y = -80 - index * planetDst;
			}else {
				inOrbit = true;
				this.deg = deg;
				planetsInOrbit++;
			}
		}
		
		void update(float delta) {
			scale();
			move();
			
			bounds.set(pos.x, pos.y, planetRad);
			
			rotation += delta * 50 * orbitDir;
		}
		
		void scale() {
			// Shrinks at 1 per second, and reaching 0 triggers the next level; grows at 2 per
			// second, clamped at 1.
			if (scale > targetScale) if ((scale -= delta * 1) <= 0) {
				if (level < 4) level++;
				resetGame = true;
			}
			if (scale < targetScale) if ((scale += delta * 1 * 2) >= 1) scale = 1;
		}
		
		void move() {
			if (inOrbit) {
				deg += delta * orbitSpd;
				// Circles at radius 195 around (240, 471).
				pos.x = MathUtils.cosDeg(deg) * dstToSun + 240;
				pos.y = MathUtils.sinDeg(deg) * dstToSun + 471;
			}else if (!launched) {
				// Slides up at 360 per second to its queue slot at y = 114 - index*45: index 0
				// rests at 114 and index 1 at 69.
				if (pos.y < 114 - index * planetDst) {
					pos.y += delta * 360;
					if (pos.y >= 114 - index*planetDst) pos.y = 114 - index*planetDst;
				}
			}else {
				pos.y += delta * 640;
				
				// Stopping at y = 275 is near the ring's bottom; the next move call sets y from
				// deg -90, so it becomes 471 - 195 = 276.
				if (pos.y >= 275) {
					g.playSound(planetFitS[gen.nextInt(4)], 0.5f);
					pos.y = 275;
					inOrbit = true;
					planetsInOrbit++;
					score++;
					g.addCoins(1);
					
					// Every planet is now in orbit, so shrinking them all ends the level.
					if (planetsInOrbit == initOrbitPlanets + planetsToFire) planetScale(0);
				}
			}
		}
		
		void launch() {
			launched = true;
			g.playSound(planetThrowS, 0.3f);
			
			// Each still-waiting planet moves up one slot (45 units); the launched planet is
			// skipped because it is already flagged launched.
			for(int i = planets.size-1; i >= 0; i--) {
				Planet p = planets.get(i);
				if (!p.launched && !p.inOrbit)p.index--;
			}
		}
		
		void draw() {
			b.draw(planetR[type], pos.x - a.w(planetR[type])/2, pos.y - a.h(planetR[type])/2, a.w(planetR[type])/2, a.h(planetR[type])/2, a.w(planetR[type]), a.h(planetR[type]), scale, scale, rotation);
		}
	}

}
