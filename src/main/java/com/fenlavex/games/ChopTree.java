/*
 * A tap-to-chop tree minigame on a 480 by 800 camera: each tap on the left or right half of the
 * play area chops the bottom of a five-log tree. A chop adds time to a countdown, slides every log
 * down one step, recycles the log that drops off to the top, and ends the game when a twig sits on
 * the player's side. update first finishes asset loading, then runs the transition, timer, debris,
 * log sliding, chop input and instruction fade in that order. draw renders the scene in one batch
 * and the game-over overlay in another. Game over starts a transition whose listener calls reset
 * to rebuild the starting tree.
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

public class ChopTree extends AppHandler{
	static final String folder = "chopTree";
	
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	
	/**
	 * Both the starting time and the cap on the countdown; the timer bar's width is scaled by
	 * gameT over this value.
	 */
	static final float GAME_T_START = 3f;
	static final int MUSIC = 3;
	float gameT, instrAlpha;
	
	AssetManager manager;
	
	ShapeRenderer debug;
	boolean isTouched, justTouched, instructions,
	gameOver, gameStarted;
	float x, y, delta;
	
	TextureRegion backgroundR, instructionsR, barR, 
	timerR, twigR, axeR, treeR, axeSwungR, rootR;
	TextureRegion[] debrisR;
	
	/**
	 * Drawn and target heights of the five logs; twig holds 0 for none, 1 for a right twig and 2
	 * for a left one, as draw shows.
	 */
	float[] treeY, treeTargetY;
	float chopT;
	int[] twig;
	int currentLog;
	boolean chopperRightSide, nextHasTwig;
	Random gen;
	Array<Debris> debris;
	
	Sound breakS, ouchS;
	
	Circle playCirc, closeCirc, exitCirc;
	int score, record;
	float whiteOverlayT;
	Transition transition;
	
	/**
	 * Whatever the action code, the finished transition restores the starting tree through reset.
	 */
	TransitionListener listener = new TransitionListener(){

		@Override
		public void transitionDone(int action) {
			reset();
		}
	
	};
	
	OrthographicCamera cam;
	
	public ChopTree(Game game){
		super(game);
		
		treeY = new float[5];
		treeTargetY = new float[5];
		twig = new int[5];
		gen = new Random();
		debrisR = new TextureRegion[4];
		debris = new Array<Debris>();
		
		// Button areas are in camera units and are tested against the touch coordinates from g.m.
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 640, 34);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		manager = new AssetManager();
		
		record = game.prefs.getInteger("timber_record");
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		
		
		// Nothing else runs, not even the transition, until every queued asset is loaded.
		if (loadingAssets){
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		// The exit button is checked before the game-over return, so the player can still leave
		// after losing.
		if (justTouched){
			if (exitCirc.contains(x, y) && !instructions){
				leave();
			}
		}
		
		if (gameOver){
			return;
		}
		
		// The countdown only runs once the instructions are gone and the first chop has set
		// gameStarted.
		if (!instructions){
			if (gameStarted){
				gameT -= delta;
				if (gameT <= 0){
					gameOver();
				}
			}
		}
		
		// Iterating backwards keeps removeIndex from skipping the element after a removed one.
		for (int i = debris.size - 1; i >= 0; i--){
			Debris o = debris.get(i);
			
			o.update();
			if (!o.active){
				debris.removeIndex(i);
			}
		}
		
		// Logs fall at 930 units per second, so one 130-unit step takes about 0.14 s; the clamp
		// stops them overshooting the target.
		float treeYInc = 930;
		
		for (int i = 0; i < 5; i++){
			if (treeY[i] > treeTargetY[i]){
				treeY[i] -= treeYInc * delta;
				if (treeY[i] < treeTargetY[i]){
					treeY[i] = treeTargetY[i];
				}
			}
		}
		
		whiteOverlayT -= delta;
		chopT -= delta;
		
		// The tap that starts the game also chops; only taps between heights 120 and 700 count,
		// split at the screen's centre line x = 240.
		if (justTouched){
			if (!exitCirc.contains(x, y) && !instructions){
				gameStarted = true;
				if (y < 700 && y > 120){
					if (x < 240){
						chop(false); //left side 
					} else {
						chop(true); //right side 
					}
				}
			}
		}
		
		// This runs after the chop check, so the tap that hides the instructions does not also
		// chop.
		updateInstructions();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		// A left twig is the same region drawn with negative width from x 180, which mirrors it to
		// grow leftwards.
		for (int i = 0; i < 5; i++){
			int w = twig[i];
			if (w == 1){
				//right
				b.draw(twigR, 300, (int)(treeY[i] + 20));
			} else if (w == 2){
				//left
				b.draw(twigR, 
						180, (int)(treeY[i] + 20), 
						-a.w(twigR), a.h(twigR));
			}
			b.draw(treeR, 240 - a.w(treeR)/2, (int)(treeY[i]));
		}
		
		// For 0.1 s after a chop the swung axe shows; the right-side axe is mirrored with a
		// negative width from x 465.
		if (chopperRightSide){
			//right side
			b.draw(chopT > 0 ? axeSwungR : axeR, 
				465, 140, -a.w(axeSwungR), a.h(axeSwungR));
		} else {
			//left side
			b.draw(chopT > 0 ? axeSwungR : axeR, 
				15, 140, a.w(axeSwungR), a.h(axeSwungR));
		}
		m.drawTexture(rootR, 230, 137);
		
		for (Debris o : debris){
			o.draw();
		}
		
		m.drawTexture(timerR, 240, 70);
		// The bar shrinks with the time left, e.g. gameT 1.5 of 3 draws it at half width.
		b.draw(barR, 240 - a.w(barR)/2, 66,
				a.w(barR) * gameT/GAME_T_START, a.h(barR));
		if (whiteOverlayT > 0){
			
			// Alpha starts at 0.6 (3 × 0.2) right after a chop and reaches 0 as whiteOverlayT runs
			// out.
			b.setColor(1, 1, 1, 3 * whiteOverlayT);
			b.draw(a.whiteR, 240 - a.w(barR)/2, 66,
					a.w(barR) * gameT/GAME_T_START, a.h(barR));
			b.setColor(Color.WHITE);
		}
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		// Called after end because drawGameOver draws the transition and opens its own batch.
		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		// The shape renderer uses the same 480 by 800 space, and blending is enabled so the 0.6
		// alpha colour shows.
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		
		instrAlpha = 1;
		instructions = true;
		
		// reset must run before the first update, since it fills the log arrays that update and
		// draw read.
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/tree.png", Texture.class);
		
		manager.load("games/" + folder + "/break.mp3", Sound.class);
		manager.load("games/" + folder + "/ouch.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is ready; only then are regions and
		// sounds fetched.
		if (manager.update()){
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			barR = atlas.findRegion("bar");
			timerR = atlas.findRegion("timer");
			twigR = atlas.findRegion("twig");
			axeR = atlas.findRegion("axe");
			treeR = new TextureRegion(manager.get("games/" + folder + "/tree.png", Texture.class));
			axeSwungR = atlas.findRegion("axeSwung");
			rootR = atlas.findRegion("root");
			
			// Four debris regions match the 0 to 3 range chosen in Debris.
			Tools.loadArray(atlas, debrisR, "debris");
			
			breakS = manager.get("games/" + folder + "/break.mp3", Sound.class);
			ouchS = manager.get("games/" + folder + "/ouch.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}
	
	/**
	 * Instructions fade at 2 per second, about half a second; the buttons respond only once the
	 * alpha reaches 0.95.
	 */
	void updateInstructions(){
		if (instructions){
			if (instrAlpha < 1){
				instrAlpha += delta * 2;
				if (instrAlpha > 1){
					instrAlpha = 1;
				}
			}
		}
		if (!instructions){
			if (instrAlpha > 0){
				instrAlpha -= delta * 2;
				if (instrAlpha < 0){
					instrAlpha = 0;
				}
			}
		}

		if (justTouched){
			if (instrAlpha >= 0.95f){
				if (playCirc.contains(x, y)){
					instructions = false;
				} else if (closeCirc.contains(x, y)){
					this.leave();
				}
			}
		}
	}
	
	/**
	 * Loses if the current log has a twig on the tapped side, both before and after the shift.
	 * Example from reset: targets 182, 312, 442, 572, 702 become 52, 182, 312, 442, 572; log 1
	 * becomes current, and log 0 jumps to y 832 with target 702 so it slides in from the top.
	 */
	void chop(boolean rightSide){
		chopperRightSide = rightSide;
		
		chopT = 0.1f;
		whiteOverlayT = 0.2f;
		// Each chop gives back 0.25 s, never more than the cap.
		gameT += 0.25f;
		
		if (gameT > GAME_T_START){
			gameT = GAME_T_START;
		}
		
		int step = 130;
		
		if (twig[currentLog] == 1 && rightSide
				|| twig[currentLog] == 2 && !rightSide){
			g.playSound(ouchS);
			gameOver();
			return;
		}
		
		for (int i = 0; i < 5; i++){
			treeTargetY[i] -= step;
			// An exact float comparison works because every target is 182 plus a whole multiple of
			// 130.
			if (treeTargetY[i] == 182){
				currentLog = i;
			}
			if (treeTargetY[i] < 182){
				treeY[i] = 832;
				treeTargetY[i] = 702;
				// Recycled logs alternate between a random twig side (1 or 2) and none.
				if (nextHasTwig){
					twig[i] = gen.nextInt(2) + 1;
				} else {
					twig[i] = 0;
				}
				nextHasTwig = !nextHasTwig;
			}
		}
		
		if (twig[currentLog] == 1 && rightSide
				|| twig[currentLog] == 2 && !rightSide){
			g.playSound(ouchS);
			gameOver();
			return;
		}
		
		g.playSound(breakS, 0.8f);
		addScore(2);
		createDebris();
	}
	
	private void createDebris() {
		int count = 2;
		for (int i = 0; i < count; i++){
			// Each chop spawns two pieces from the same point above the axe.
			debris.add(new Debris(240, 280));
		}
		
	}

	private void gameOver(){
		gameOver = true;
		transition.start(0);
	
	}
	
	/**
	 * The same amount is also credited to the game's coins.
	 */
	void addScore(int add){
		score += add;
		g.addCoins(add);
	}
	
	/**
	 * Logs start at 182, 312, 442, 572 and 702 with twigs on logs 1 and 3; score and instructions
	 * are kept.
	 */
	void reset(){		
		gameOver = false;
		gameStarted = false;
		for (int i = 0; i < 5; i++){
			treeY[i] = 182 + i * 130;
			treeTargetY[i] = treeY[i];
			if (i == 1 || i == 3){
				twig[i] = gen.nextInt(2) + 1;
			} else {
				twig[i] = 0;
			}
		}
		nextHasTwig = true;
		chopT = 0;
		currentLog = 1;
		gameT = GAME_T_START;
		debris.clear();
	}

	@Override
	public void dispose() {
		manager.clear();
	}
	
	private void drawGameOver(){
		transition.draw();
		if (gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			b.end();
		}
	}
	
	void drawInstructions(){
		if (instrAlpha == 0){
			return;
		}
		
		b.setColor(1, 1, 1, instrAlpha);
		
		// The instructions panel is scaled by its alpha about its centre, so it shrinks as it
		// fades.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, 
				a.w(instructionsR)/2, a.h(instructionsR)/2, 
				a.w(instructionsR), a.h(instructionsR), 
				instrAlpha, instrAlpha, 0);
		
		b.setColor(1, 1, 1, 1);
	}
	
	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	/**
	 * Pieces use the enclosing handler's delta, random generator and drawing helper, so they only
	 * live inside a running game.
	 */
	public class Debris {
		Vector2 pos, vel;
		boolean active;
		private float rotation, gravity;
		private int type;
		private float rotSpd;
		
		Debris(float x, float y){
			pos = new Vector2();
			vel = new Vector2();
			
			a = g.a;
			active = true;
			//choose debris type
			type = MathUtils.random(3);
			pos.set(x, y);
			gravity = 9f;
			boolean dir = MathUtils.randomBoolean();
			
			// Horizontal speed is 30 to 170 in a random direction, upward speed 220 to 320, and
			// the spin runs against the drift.
			vel.x = (30 + gen.nextFloat() * 140) * (dir ? 1 : -1);
			vel.y = 220 + gen.nextFloat() * 100;
			
			rotSpd = MathUtils.random(0.6f, 1.4f) * (dir ? -1 : 1);
		}
		
		public void update() {
			// Gravity pulls at 450 units per second squared, falling speed is capped at 600, and a
			// piece is dropped once it is below -140, off the screen.
			vel.y -= gravity * delta * 50;
			rotation += rotSpd * delta * 100;
			if (vel.y < -600){
				vel.y = -600;
			}
			if (pos.y < -140){
				active = false;
			}
			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
		}

		public void draw() {
			m.drawTexture(debrisR[type], pos.x, pos.y, 1, rotation);
		}
	}
}
