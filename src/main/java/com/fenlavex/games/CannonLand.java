/*
 * A side-scrolling minigame in which the hero sits in a swinging cannon on a pole, launches on
 * touch, and flies under gravity until it lands in another cannon or drops off the bottom of the
 * screen. update reads touch input from g.m, swings and recycles the poles, moves the hero and
 * scrolls the background. draw aims the camera from the hero's state, then renders the world and
 * the screen-space UI. The inner Pole class shares state with the game: its constructor reads and
 * advances nextX and prevTop, and its update tests heroBounds and can call setHeroPole. load must
 * run first, since it resets the level and queues the assets that update polls.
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
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class CannonLand extends AppHandler{

	final static String folder = "cannonLand";
	final static int WIDTH = 800, HEIGHT = 480;
	final static int MUSIC = 2;
		
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
		
	TextureRegion backgroundR, cannonR, poleR;
	TextureRegion instructionsR;
	/**
	 * Two copies of the 800-wide background sit side by side and wrap around to give endless
	 * scrolling.
	 */
	float backgroundX1, backgroundX2 = 800;
		
	/**
	 * These hit areas use the fixed 800x480 screen space of the UI pass, not world coordinates.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 355, 34);
	
	Circle heroBounds = new Circle(0, 0, 20);
	Pole heroPole, lastPole;
	Array<Pole> poles = new Array<Pole>();
	
	Vector2 camTarget = new Vector2(), camLerp = new Vector2();
	
	float delta, fallSpeed;
	float velX, velY;
	float camDelta, prevCamX;
	float x, y;
	float nextX;
	/**
	 * prevTop makes each new pole alternate between top and bottom placement.
	 */
	boolean instructions, prevTop;
	float instrAlpha;
	boolean isTouched, justTouched;
	boolean flying, canBounce;
	Sound landS, shootS, collisionS;
	float heroAngle;
	Transition transition;
	CamHandler camHandler;
	
	Array<Coin> coins = new Array<Coin>();
	
	boolean gameOver;
	
	/**
	 * Fires when the game-over transition finishes; the status is ignored and the level restarts.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int status) {
			reset();
		}
	};
	
	public CannonLand(Game g) {
		super(g);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		camHandler = new CamHandler(cam, true);
		camHandler.setVerticalLimit(0, HEIGHT);
	}
	
	void reset() {
		gameOver = false;
		heroBounds.setPosition(0, HEIGHT / 2);
		camHandler.setValues(heroBounds.x, heroBounds.y, 1);
		prevCamX = cam.position.x;
		camDelta = 0;
		// The first pole is placed at x = -200, and each later pole is placed 300 to 400 units
		// further right.
		nextX = -200;
		
		backgroundX1 = 0;
		backgroundX2 = 800;
		
		fallSpeed = 0;
		flying = false;
		lastPole = null;
		heroPole = null;
		poles.clear();
		
		// Each Pole constructor advances nextX, so the four poles come out in left-to-right order.
		for (int i = 0; i < 4; i++) poles.add(new Pole());
		setHeroPole(poles.get(0), false);
	}
	
	public void setHeroPole(Pole p, boolean withCoins) {
		this.flying = false;
		this.heroPole = p;
		// Places the hero 55 units from the cannon pivot along heroAngle + 90. For example,
		// heroAngle -90 gives cos(0) * 55, which is 55 units to the right.
		this.heroBounds.x = heroPole.posX + MathUtils.cosDeg(this.heroAngle + 90) * 55;
		this.heroBounds.y = heroPole.posY + MathUtils.sinDeg(this.heroAngle + 90) * 55;
		
		// A landing (withCoins) pays 3 coins and spawns 3 Coin effects at the cannon.
		if (withCoins) {
			g.addCoins(3);
			g.playSound(a.coinS);
			for (int i = 0; i < 3; i++) {
				coins.add(new Coin(g, heroPole.posX, heroPole.posY));
			}
		}
	}
	
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		// While assets load, nothing else runs, so the draw paths never meet null regions.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		// After game over the world freezes, but the transition keeps updating so its listener can
		// reset.
		if (gameOver) return;
		
		 // The loop runs backwards so removeIndex skips nothing. A pole more than 460 units (half
		 // the screen plus 60) left of the camera is replaced at nextX, which keeps the count at
		 // four.
		 for (int i = poles.size - 1; i >= 0; i--) {
			 Pole p = poles.get(i);
			 p.update();
			 if (p.posX < camHandler.getX() - 400 - 60) {
				 poles.removeIndex(i);
				 poles.add(new Pole());
			 }
		 }
		 
		 for (int i = coins.size - 1; i >= 0; i--) {
			 Coin c = coins.get(i);
			 c.update(delta);
			 if (c.alpha <= 0) {
				 coins.removeIndex(i);
			 }
		 }
		  
		 // A seated hero follows the swinging cannon. A touch fires it unless the instructions are
		 // showing or the touch is on the exit button.
		 if (heroPole != null) {
			 heroAngle = heroPole.angle - 90;
			 heroBounds.x = heroPole.posX + MathUtils.cosDeg(heroAngle + 90) * 55;
			 heroBounds.y = heroPole.posY + MathUtils.sinDeg(heroAngle + 90) * 55;
			 if (justTouched && !instructions && !exitCirc.contains(x, y)) {
				 flying = true;
				 g.playSound(shootS);
				 // The unit velocity points along the cannon. lastPole stops the launching cannon
				 // from catching the hero again at once.
				 velX = MathUtils.cosDeg(heroPole.angle);
				 velY = MathUtils.sinDeg(heroPole.angle);
				 fallSpeed = 0;
				 lastPole = heroPole;
				 canBounce = true;
				 heroPole = null;
			 }
		 }
		
		// The camera moves in draw, so this is the camera shift from the previous frame.
		camDelta = cam.position.x - prevCamX;
		prevCamX = cam.position.x;
		
		
		// The background scrolls opposite to the camera at 2 * delta * camDelta. A tile that
		// reaches -800 jumps 1600 ahead, so -805 becomes 795.
		backgroundX1 -= delta * camDelta * 2;
		backgroundX2 -= delta * camDelta * 2;
		
		if (backgroundX1 <= -800) backgroundX1 += 1600;
		if (backgroundX2 <= -800) backgroundX2 += 1600;
		
		// In flight the hero moves 650 units/s along the launch direction and spins 30 degrees/s.
		// fallSpeed grows 10 per second and sinks the hero by fallSpeed * 60 per second, so after
		// 1 s the hero falls at 600/s.
		if (flying) {
			heroAngle -= 30 * delta;
			heroBounds.x += velX * delta * 650;
			heroBounds.y += velY * delta * 650;
			
			fallSpeed += 10 * delta;
			heroBounds.y -= fallSpeed * delta * 60;
		}
		
		// Going below -40 triggers game over. The gameOver flag stops later updates, so this fires
		// once per fall.
		if (heroBounds.y < 0 - 40) {
			gameOver();
			g.playSound(a.timberFallS);
		}
		
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		
		updateInstructions();
	}
	
	public void draw() {
		
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, (int)backgroundX1, 0);
		b.draw(backgroundR, (int)backgroundX2, 0);
		b.enableBlending();
		// While flying the camera leads the hero by 200. While seated it looks 250 past the
		// current pole.
		camHandler.setTarget(((flying) ? heroBounds.x + 200 : heroPole.posX + 250), heroBounds.y);
		camHandler.update();
		b.setProjectionMatrix(cam.combined);
		b.end();
		
		b.begin();
		// Poles are drawn before the hero and cannons after it, so the hero appears between them.
		for (Pole p : poles) p.drawPole();
		
		g.pet.setSize(0.3f);
		g.pet.setRotation(heroAngle);
		g.pet.draw(heroBounds.x, heroBounds.y - 32, delta);
		
		for (Pole p : poles) p.draw();

		for (Coin c : coins) c.draw();
		b.end();
		
		// The projection is reset to fixed screen space so the UI ignores camera movement.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		
		b.begin();
		drawDefaultUI();
		drawInstructions();
		b.end();
		
		drawGameOver();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(heroBounds.x, heroBounds.y, heroBounds.radius);
		
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		for (Pole p : poles) debug.circle(p.bounds.x, p.bounds.y, p.bounds.radius);
		
		debug.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.6f);
		for (Pole p : poles) debug.rect(p.poleBounds.x, p.poleBounds.y, p.poleBounds.width, p.poleBounds.height);
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void updateInstructions() {
		// The instructions fade at 2 per second, which is a 0.5 s full fade.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		
		// The buttons respond only once the overlay is nearly opaque, so touches during the fade
		// are ignored.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	class Pole {
		
		static final float WIDTH = 39;
		static final float HEIGHT = 400;
		
		float posX, posY;
		Circle bounds;
		Rectangle poleBounds;
		float angle, deg;
		boolean top;
		
		ObjectShaker shaker;
		
		Pole() {
			bounds = new Circle(0, 0, 45);
			poleBounds = new Rectangle();
			shaker = new ObjectShaker();
			
			top = !prevTop;
			
			posX = nextX;
			deg = MathUtils.random(360);
			if (top) {
				// A top pole holds its cannon at 220 to 360 and rises above it. A bottom pole
				// holds it at 60 to 200 and hangs below it. poleBounds follows the same rule.
				posY = MathUtils.random(220, 360);
			} else {
				posY = MathUtils.random(60, 200);
			}
			bounds.setPosition(posX, posY);
			
			poleBounds.width = WIDTH;
			poleBounds.height = HEIGHT;
			poleBounds.x = posX - poleBounds.width / 2;
			poleBounds.y = posY - ((top) ? 0 : HEIGHT);
			
			nextX += MathUtils.random(300, 400);
			prevTop = top;
		}
		
		void update() {
			// deg advances 100 degrees per second, so the angle sways between -60 and 60 degrees
			// with a period of 3.6 s.
			deg += 100 * delta;
			if (deg > 360) deg -= 360;
			
			angle = MathUtils.sinDeg(deg) * 60;
			
			shaker.update(delta);
			
			// Collisions are tested only while the hero is airborne and away from its launch
			// cannon. A cannon catch wins over a pole hit. A pole hit mirrors the horizontal
			// velocity, at most once per flight.
			if (heroPole == null && lastPole != this) {
				if (Intersector.overlaps(heroBounds, bounds)) {
					setHeroPole(this, true);
					g.playSound(landS);
				} else if (Intersector.overlaps(heroBounds, poleBounds) && canBounce) {
					velX *= -1;	
					
					shaker.shake(0.7f, 5);
					g.playSound(collisionS);
					
					canBounce = false;
				}
			}
		}
		
		void draw() {
			m.drawTexture(cannonR, posX + shaker.x, posY + shaker.y, 1, angle);
		}
		
		void drawPole() {
			if (top) {
				// The pole texture is offset by half its height so that it extends from the cannon
				// up or down.
				m.drawTexture(poleR, posX + shaker.x, posY + shaker.y + a.h(poleR) / 2);
			} else {
				m.drawTexture(poleR, posX + shaker.x, posY + shaker.y - a.h(poleR) / 2);
			}
		}
	}
	
	public void leave() {
		g.appTransition.start(1);
	}
	
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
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
		manager.load("games/" + folder + "/background.png", Texture.class);
		manager.load("games/" + folder + "/land.mp3", Sound.class);
		manager.load("games/" + folder + "/shoot.mp3", Sound.class);
		manager.load("games/" + folder + "/die.mp3", Sound.class);
	}
	
	/**
	 * manager.update returns true once every queued asset is loaded. Only then are the assets
	 * fetched, using the same keys as loadAssets.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			Texture background = manager.get("games/" + folder + "/background.png", Texture.class);
			backgroundR = new TextureRegion(background);
			instructionsR = atlas.findRegion("instructions");
			poleR = atlas.findRegion("pole");
			cannonR = atlas.findRegion("cannon");
			landS = manager.get("games/" + folder + "/land.mp3", Sound.class);
			shootS = manager.get("games/" + folder + "/shoot.mp3", Sound.class);
			collisionS = manager.get("games/" + folder + "/die.mp3", Sound.class);
			loadingAssets = false;
		}
	}
	
	private void gameOver() {
		System.out.println("gameOver");
		gameOver = true;
		// Status 0 starts the fade. When it completes, the listener calls reset.
		transition.start(0);
	}
	
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		// The transition overlay is drawn every frame, and the game-over text is drawn on top of
		// it.
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	//
	//Draw Default UI
	//
	void drawDefaultUI() {
	    // The exit button fades out as the instructions fade in.
	    float alpha  = 1 - instrAlpha;
	    b.setColor(1, 1, 1, alpha);
	    m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
	    
	    b.setColor(1, 1, 1, 1);
	    g.drawCoins(-2, -124);
	}

	//
	//Draw Instructions
	//
	void drawInstructions() {
	    if (instrAlpha == 0) return;
	    b.setColor(1, 1, 1, instrAlpha);
	    // The instructions are centred on x = 405 and scaled about their middle by instrAlpha, so
	    // they shrink while fading out.
	    b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
	    b.setColor(1, 1, 1, 1);
	}
}
