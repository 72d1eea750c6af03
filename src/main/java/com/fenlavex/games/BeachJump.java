/*
 * A libGDX minigame where the pet rides the rim of a spinning ball and, on a tap, launches outward
 * toward other balls stacked up the screen. update copies touch input from g.m, finishes asset
 * loading, then advances the transition, ball spin, flight and landing checks; draw renders the
 * background, balls, pet, coins, UI and instructions overlay. Landing adds the height gap to
 * yToMoveDown, which scrolls every ball down and replaces balls that fall below -120 with new ones
 * at nextBallY. Flying off screen starts a transition whose completion callback calls reset. load
 * sets up state and queues assets, and update polls the AssetManager until loading finishes before
 * any play logic runs.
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
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class BeachJump extends AppHandler{
	final static boolean PORTRAIT = true;
	final static int WIDTH = 480, HEIGHT = 800, MUSIC = 5;
	
	Random gen = new Random();
	
	Ball moyBall;
	/**
	 * Counts balls built since reset; the Ball constructor gives coins only to even-numbered
	 * balls.
	 */
	static int ballsMade;
	TextureRegion backgroundR;
	boolean isTouched, gameOver, justTouched, instructions, flipMoy, moyFlying;
	float x, y, nextBallY, yToMoveDown, timePlayed, moyRotation, flyDeg, delta, instrAlpha;
	Sound beach_jumpS, beach_impactS;
	TextureRegion[] ballR = new TextureRegion[3];
	TextureRegion instructionsR;
	/**
	 * playCirc and closeCirc are the buttons on the instructions panel; exitCirc is the
	 * always-present exit button.
	 */
	Circle playCirc = new Circle(312, 245, 60),
			closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 640, 34);
	
	Array<Ball> balls = new Array<Ball>();
	/**
	 * moyBounds gets radius 10 in the constructor; pickupCoinBounds sits 30 units from the pet,
	 * and any coin overlapping it is collected.
	 */
	Circle moyBounds = new Circle(), pickupCoinBounds = new Circle(0,0,25);
	
	/**
	 * Fires when the game-over transition completes, starting a fresh round; the id is ignored.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}	
	};
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
	
	public BeachJump(Game game){
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		manager = new AssetManager();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		moyBounds.radius = 10;
	}
	
	/**
	 * Fades instrAlpha toward 1 or 0 at 2 per second, so a full fade takes half a second (about
	 * 0.032 per frame at delta 0.016). Panel buttons react only once alpha reaches 0.95, so taps
	 * during a fade are ignored.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += (delta*2);
				if (instrAlpha > 1) 
					instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= (delta*2);
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x,y))
				instructions = false;
			else if (closeCirc.contains(x,y))
				leave();
		}
	}
	
	@Override
	public void leave(){
		g.appTransition.start(1);
	}
	
	/**
	 * Each Ball constructor advances nextBallY by 330–420 from its start of 120, so the three
	 * balls stack upward. moyRotation is not reset, so the pet starts at its previous angle on the
	 * new first ball.
	 */
	void reset(){
		ballsMade = 0;
		timePlayed = 0;
		nextBallY = 120;
		gameOver = false;
		
		balls.clear();
		for (int i=0; i<3; i++){
			balls.add(new Ball(nextBallY));
		}
		moyBall = balls.get(0);
		moyBounds.x = moyBall.bounds.x + MathUtils.cosDeg(moyRotation+90)*moyBall.size*60;
		moyBounds.y = moyBall.bounds.y + MathUtils.sinDeg(moyRotation+90)*moyBall.size*60;
		moyFlying = false;
	}

	@Override
	public void update(float delta){
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		if (loadingAssets){
			updateAssets();
			return;
		}
		
		transition.update(delta);
		g.pet.moveEyesRandomly(delta);
		
		// While riding, the pet's angle advances by the ball's per-frame spin so it stays on the
		// same spot, 60*size from the centre, inside the 80*size ball radius.
		if (!moyFlying){
			moyRotation += moyBall.actualRotationSpd;
			moyBounds.x = moyBall.bounds.x + MathUtils.cosDeg(moyRotation+90)*moyBall.size*60;
			moyBounds.y = moyBall.bounds.y + MathUtils.sinDeg(moyRotation+90)*moyBall.size*60;
			pickupCoinBounds.x = moyBounds.x + MathUtils.cosDeg(moyRotation+90)*30;
			pickupCoinBounds.y = moyBounds.y + MathUtils.sinDeg(moyRotation+90)*30;
		}
		
		for (Ball ball : balls){
			ball.update();
		}
		if (!gameOver && !instructions){
			timePlayed += delta;
			if (justTouched){
				// A jump needs scrolling to be finished and the pet to be on a ball; taps on the
				// exit button never launch.
				if (yToMoveDown <= 0){
					if (!moyFlying){
						if (!exitCirc.contains(x,y)){
							moyFlying = true;
							g.playSound(beach_jumpS, 1);
							flipMoy = true;
							// flyDeg freezes the launch angle, so the flight direction stays fixed
							// while moyRotation changes during the flip.
							flyDeg = moyRotation;
						}
					}
				}
			}
			// Scrolls at 650 units per second; a 360-unit climb takes about 0.55 s. Iterating
			// backward keeps indices valid when removing, and nextBallY moves down too, so new
			// balls keep their spacing.
			if (yToMoveDown > 0){
				float rate = 650*delta;
				yToMoveDown -= rate;
				nextBallY -= rate;
				for (int i=balls.size-1; i>=0; i--){
					Ball ball = balls.get(i);
					ball.bounds.y -= rate;
					if (ball.bounds.y < -120){
						balls.removeIndex(i);
						balls.add(new Ball(nextBallY));
					}
				}
			}
			if (moyFlying){
				// Turns the pet half a turn at 550 degrees per second, clamped exactly at
				// flyDeg+180.
				if (flipMoy){
					if (moyRotation < flyDeg+180){
						moyRotation += 550 * delta;
						if (moyRotation > flyDeg+180){
							moyRotation = flyDeg+180;
							flipMoy = false;
						}
					}
				}
				// The pet moves at 420 units per second, and the pickup circle trails 30 units
				// opposite the direction of travel.
				moyBounds.x += MathUtils.cosDeg(flyDeg+90) * delta * 420;
				moyBounds.y += MathUtils.sinDeg(flyDeg+90) * delta * 420;
				pickupCoinBounds.x = moyBounds.x + MathUtils.cosDeg(flyDeg-90)*30;
				pickupCoinBounds.y = moyBounds.y + MathUtils.sinDeg(flyDeg-90)*30;
				
				if (!gameOver){
					// Ends the round once the pet is 62 units beyond the 480x800 view on any side.
					if (moyBounds.x > 542 || moyBounds.x < -62 || 
							moyBounds.y < -62 || moyBounds.y > 862){
						gameOver();
					}
				}
				
				// The launch ball is skipped, so the first other overlapping ball captures the
				// pet. The new angle subtracts 90 because positions are computed from
				// moyRotation+90.
				for (Ball ball : balls){
					if (ball == moyBall) continue;
					if (Intersector.overlaps(moyBounds, ball.bounds)){
						moyFlying = false;
						g.playSound(beach_impactS, 1);
						yToMoveDown += ball.bounds.y - moyBall.bounds.y;
						moyRotation = Tools.getAngle(ball.bounds.x, ball.bounds.y, moyBounds.x, moyBounds.y)-90;
						moyBall = ball;
						break;
					}
				}
			}
		}
		
		// Exit also works after game over, but not while instructions are showing.
		if (justTouched){
			if (exitCirc.contains(x, y)){
				if (!instructions)
					leave();
			}
		}
		
		updateInstructions();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		instrAlpha = 1;
		instructions = true;
		reset();
		
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/beachJump/items.atlas", TextureAtlas.class);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/beachJump/beach_impact.mp3", Sound.class);
		manager.load("games/beachJump/beach_jump.mp3", Sound.class);
	}
	
	/**
	 * manager.update returns true once everything queued in loadAssets is ready; only then are
	 * regions, music and sounds fetched and loading cleared.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get("games/beachJump/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			
			Tools.loadArray(atlas, ballR, "ball");
			
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			beach_impactS = manager.get("games/beachJump/beach_impact.mp3", Sound.class);
			beach_jumpS = manager.get("games/beachJump/beach_jump.mp3", Sound.class);
			
			loadingAssets = false;
			g.pet.setSize(.3f);
			g.pet.setAnimation("idle0", true);
		}
	}
	
	/**
	 * Setting gameOver stops jumps, scrolling and timePlayed; transition id 0 leads to reset
	 * through the listener.
	 */
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}
	
	@Override
	public void draw(){
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// Blending is off only for the background and back on for every sprite after it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		for (Ball ball : balls)
			ball.draw();
		g.pet.spine.setRotation(moyRotation, "root");
		g.pet.draw(moyBounds.x, moyBounds.y, delta);
		
		g.renderFlyingCoins();
		
		drawDefaultUI();
		drawInstructions();
		b.end();
		// Called after b.end because the transition draws on its own and the text opens a separate
		// batch.
		drawGameOver();
	}
	
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver",0, 460, 480, 1, true);
			b.end();
		}
	}
	
	/**
	 * Semi-transparent collision circles: red for the pet, blue for balls, yellow for coins, green
	 * for the pickup area.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(moyBounds.x, moyBounds.y, moyBounds.radius);
		
		for (Ball ball : balls){
			debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.3f);
			debug.circle(ball.bounds.x, ball.bounds.y, ball.bounds.radius);
			debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.4f);
			ball.debugCoins();
		}
		debug.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.6f);
		debug.circle(pickupCoinBounds.x, pickupCoinBounds.y, pickupCoinBounds.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1,1,1,1);
		
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1,1,1,instrAlpha);
		// The panel is scaled by instrAlpha around its centre, so it shrinks as it fades.
		b.draw(instructionsR, 245-a.w(instructionsR)/2,200, a.w(instructionsR)/2, 
				a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}
	
	class Ball{
		Circle bounds = new Circle();
		float size, rotation, rotationSpd, actualRotationSpd;
		Array<BeachCoin> coins = new Array<BeachCoin>();
		int texture;
		
		/**
		 * Advances the outer nextBallY for the next ball. Coin balls get 7 coins, 360/7 ≈ 51.4
		 * degrees apart. Spin is 0.7–1.3 with a random sign, times 1+min(timePlayed/80, 2): 1.5x
		 * at 40 s, capped at 3x from 160 s.
		 */
		Ball(float nextYpos){
			ballsMade++;
			
			bounds.x = MathUtils.random(130, 350);
			bounds.y = nextYpos;
			nextBallY += MathUtils.random(330f, 420f);
			size = MathUtils.random(0.85f, 1.1f);
			bounds.radius = size * 80;
			
			texture = MathUtils.random(0,2);
			if (ballsMade % 2 == 0){
				for (int i=0; i<7; i++){
					coins.add(new BeachCoin(bounds.x, bounds.y, i * (360f/7), bounds.radius));
				}
			}
			
			rotationSpd = MathUtils.random(0.7f, 1.3f);
			rotationSpd *= MathUtils.randomBoolean()?1:-1;
			float rotSpdUp = Math.min(timePlayed/80, 2);
			rotationSpd *= (1+rotSpdUp);
		}
		
		public void debugCoins() {
			for (BeachCoin coin : coins)
				debug.circle(coin.bounds.x, coin.bounds.y, coin.bounds.radius);
		}

		void update(){
			// Degrees turned this frame; at delta 0.016 and speed 1 that is 0.016*1*80 = 1.28. The
			// pet reads this same value, and wrapping keeps rotation in 0–360.
			actualRotationSpd = delta*rotationSpd*80;
			rotation +=actualRotationSpd;
			if (rotation > 360) rotation-=360;
			if (rotation < 0) rotation+=360;
			
			for (int i=coins.size-1; i>=0; i--){
				BeachCoin coin = coins.get(i);
				coin.update(bounds.y, actualRotationSpd);
				if (coin.collected) coins.removeIndex(i);
			}
		}
		
		void draw(){
			m.drawTexture(ballR[texture], bounds.x, bounds.y, false, false, size, rotation);
			for (BeachCoin coin : coins)
				coin.draw();
		}
	}
	
	class BeachCoin{
		float rotation, ballRadius, origX, origY, coinTime;
		int coinFrame;
		boolean collected;
		Circle bounds = new Circle();
		
		BeachCoin(float origX, float origY, float rotation, float ballRadius){
			this.rotation = rotation;
			// Coins orbit 15 units outside the ball's edge.
			this.ballRadius = ballRadius + 15;
			bounds.radius = 18;
			this.origX = origX;
			this.origY = origY;
			bounds.x = this.origX + MathUtils.cosDeg(rotation)*(this.ballRadius);
			bounds.y = this.origY + MathUtils.sinDeg(rotation)*(this.ballRadius);
		}
		
		/**
		 * Only origY is refreshed, since balls move only vertically when scrolling. Coins turn
		 * opposite to the ball at 0.3 of its spin. The pickup test uses the previous frame's
		 * position, checked before bounds are recomputed.
		 */
		void update(float origY, float rotationSpd){
			this.origY = origY;
			rotation += rotationSpd*-0.3f;
			if (Intersector.overlaps(bounds, pickupCoinBounds)){
				g.addCoins(1);
				for (int i=0; i<5; i++){
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}
				g.playSound(a.coinS);
				collected = true;
			}
			
			bounds.x = origX + MathUtils.cosDeg(rotation)*(ballRadius);
			bounds.y = this.origY + MathUtils.sinDeg(rotation)*(ballRadius);
			
			// Advances one of 20 animation frames every 0.04 s, wrapping from 19 to 0.
			coinTime+=delta;
			if(coinTime >= 0.04f){
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19){
					coinFrame = 0;
				}
			}
		}
		
		void draw(){
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 0.8f, rotation-90);
		}
	}

}
