/*
 * Runs a stair-climbing minigame in which a sheep hops up a zigzag of steps, either straight on or
 * after turning, and falls if it faces away from the next step. update reads touch from g.m and
 * does nothing more until assets finish loading. After that it moves the sheep, eases the camera
 * and fades the instructions. draw renders the clouds in screen space, the steps and sheep through
 * the camera, then the UI. load calls reset before queuing assets, and a fall ends in gameOver,
 * whose transition calls reset again through the listener.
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
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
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

public class Stairs extends AppHandler {

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;

	TextureRegion backgroundR, instructionsR;
	TextureRegion[] stepR = new TextureRegion[2], sheepR = new TextureRegion[2];
	TextureRegion cloudR, btnUpR, btnTurnR;
	
			// Coordinates
	Vector2 sheepPos = new Vector2();
	Vector2 camLerp = new Vector2();
	Vector2 camTarget = new Vector2();
	Vector2 prevPos = new Vector2();
	
	/**
	 * The button circles serve both as touch areas for g.m's x and y and as draw positions in the
	 * fixed 480x800 UI projection.
	 */
	Circle upBounds = new Circle(120, 60, 50);
	Circle turnBounds = new Circle(360, 60, 50);
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 640, 34);
	
	Array<Step> steps = new Array<Step>();
	Array<Cloud> clouds = new Array<Cloud>();
	
	Sound dieS, jumpS;
	
	/**
	 * lastX is the x of the most recently built step, which each Step constructor reads and
	 * advances. bkY drops the background 5 per hop, and acc is the fall acceleration.
	 */
	float x, y, delta, bkY, lastX, acc;
	float instrAlpha, sheepT;
	
	/**
	 * stepIndex is the index the next Step receives. sheepStep is the index of the step the next
	 * hop targets.
	 */
	int stepIndex, sheepStep;
	static final int WIDTH = 480, HEIGHT = 800;
	
	boolean isTouched, justTouched;
	/**
	 * lastStepRight holds the previous step's direction so that each new Step can usually continue
	 * it.
	 */
	boolean falling, instructions, gameOver, sheepFlip, prevFlip, lastStepRight;
	
	static final String folder = "stairs";
	static final int MUSIC = 2;
	
	public Stairs(Game g) {
		super(g);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	/**
	 * Fires when the game-over transition ends and starts a fresh run; the type is ignored.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};
	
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
		if (gameOver) {
			transition.update(delta);
			return;
		}
		
		// sheepT restarts at 0 on every hop; draw uses it for the 0.2 s jump frame and the fading
		// ghost.
		sheepT += delta;
		
		if (justTouched)
			if (!falling && !instructions && !gameOver)
				if (upBounds.contains(x, y))
					moveToNextStep(false);
				 else if (turnBounds.contains(x, y))
					moveToNextStep(true);
		
		// While falling, only x is tracked, so the camera holds its height and the sheep drops out
		// of view. Velocity grows by 1200 per second each second, giving about 600·t² units, so
		// the 500-unit game-over limit arrives after roughly 0.9 s.
		if (!falling)
			camTarget.set(sheepPos.x, sheepPos.y+150);
		else {
			camTarget.x = sheepPos.x;
			acc += delta*20;
			sheepPos.y -= delta*60*acc;
			if (sheepPos.y < cam.position.y - 500) {
				g.playSound(dieS, 1f);
				gameOver();
			}
		}
		// Closes 60% of the remaining gap each frame, so the step changes with frame rate.
		camLerp.lerp(camTarget, 0.6f);
		
		transition.update(delta);
		
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();
		
		updateInstructions();
	}

	@Override
	public void draw() {
		// The camera is positioned here rather than in update, from the eased point.
		cam.position.set(camLerp.x, camLerp.y, 0);
		cam.update();
		Gdx.gl.glClearColor(99f/255, 214f/255, 1f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
					// Background
		b.begin();
		// Uses whatever projection b holds, which after the first frame is the 480x800 screen
		// matrix set further down.
		b.draw(backgroundR, 0, bkY);
		// Clouds
		for (Cloud c : clouds)
			c.render();
		b.end();
		
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// Main stairs
		for (Step s : steps)
			s.draw();
		
		// sheepStep > 1 skips the placement made by reset. The ghost at the old spot fades from
		// alpha 0.5 to 0 over 0.2 s; at sheepT 0.1 it is (1-0.5)·0.5 = 0.25.
		if (sheepStep > 1 && sheepT < 0.2f) {
			float st = 1-sheepT*5;
			b.setColor(1, 1, 1, MathUtils.clamp(st*0.5f, 0, 1));
			m.drawTexture(sheepR[sheepT > 0.1f ? 0 : 1], 
								prevPos.x - 2, prevPos.y-15, 
								prevFlip, false, 0.8f, 0);
			b.setColor(Color.WHITE);
		}
		
		m.drawTexture(sheepR[sheepT > 0.1f ? 0 : 1], 
							sheepPos.x - 2, sheepPos.y-15, 
							sheepFlip, false, 0.8f, 0);
		
		// Coins go in a second pass so they sit on top of the sheep.
		for (Step s : steps)
			s.drawCoin();
		
		b.end();
		
		
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Alpha moves 2 per second, so a full fade takes 0.5 s. The play and close circles only react
	 * once alpha reaches 0.95.
	 */
	void updateInstructions() {
		if (instructions)
			if (instrAlpha < 1) {
				instrAlpha += delta*2;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		if (!instructions)
			if (instrAlpha > 0) {
				instrAlpha -= delta*2;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		
		if (justTouched) {
			if (instrAlpha >= 0.95f)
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
	 * Rebuilds the 30-step pool from index 0 at x 240. moveToNextStep then stands the sheep on
	 * step 0, leaving sheepStep at 1.
	 */
	void reset() {
		gameOver = false;
		steps.clear();
		acc = 0;
		bkY = 0;
		falling = false;
		sheepStep = 0;
		stepIndex = 0;
		lastX = 240;
		
		for (int i = 0; i < 30; i++)
			steps.add(new Step(stepIndex));
		moveToNextStep(false);
		
		clouds.clear();
		for (int i = 0; i < 4; i++)
			clouds.add(new Cloud());
	}
	
	private void moveToNextStep(boolean turn) {
		// Current step
		Step step = null;
		// A linear search, since the pool is kept in removal order rather than index order.
		for (Step s : this.steps) {
			if (s.index == sheepStep) {
				step = s;
				break;
			}
		}
		if (jumpS != null && sheepStep > 0)
			g.playSound(jumpS, 1);
		
		
		prevFlip = sheepFlip;
		// A copy is needed because sheepPos is changed in place just below.
		prevPos = sheepPos.cpy();
		sheepT = 0;
		
		// Flips
		if (turn)
			sheepFlip = !sheepFlip;
		
		if (sheepStep == 0) {
			// On the first placement the sheep faces step 1, so the first up tap lands.
			sheepFlip = !steps.get(1).right;
			sheepPos.set(step.pos.x, step.pos.y + 50);
		} else {
			// An unflipped sheep faces right. On a mismatch it steps 80 the way it faces, level
			// with the target step but off it, and falls.
			if (step.right == !sheepFlip) {
				sheepPos.set(step.pos.x, step.pos.y + 50);
				step.collectCoin();
			} else {
				falling = true;
				sheepPos.set(sheepPos.x + (step.right ? -80 : 80), 
							step.pos.y + 50);
			}
		}
		sheepStep++;
		// Background and clouds slide down a little per hop for parallax.
		bkY -= 5;
		for (Cloud c : clouds)
			c.posY -= 10;
		
		removeObsoleteSteps();
	}
	
	/**
	 * Any step more than 10 below sheepStep is replaced by a new one at the top, keeping 30 steps.
	 * For example, at sheepStep 11 step 0 goes and step 30 is added. Iterating backwards keeps
	 * removeIndex from skipping entries.
	 */
	private void removeObsoleteSteps() {
		int min = sheepStep - 10;
		for (int i = steps.size-1; i >= 0; i--) {
			Step s = steps.get(i);
			if (s.index < min) {
				steps.removeIndex(i);
				steps.add(new Step(stepIndex));
			}
		}
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// Instructions start fully shown. reset runs before loading, which is why moveToNextStep
		// checks jumpS for null.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music2.mp3", Music.class);
		
		manager.load("games/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("games/"+folder+"/die.mp3", Sound.class);
		manager.load("games/"+folder+"/jump.mp3", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update returns true once every queued asset is loaded; only then are regions and sounds
		// fetched and loadingAssets cleared.
		if (manager.update()) {
			a.setMusic(manager.get("music/music2.mp3", Music.class));
			
			TextureAtlas atlas = manager.get("games/"+folder+"/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			cloudR = atlas.findRegion("cloud");
			btnUpR = atlas.findRegion("btnUp");
			btnTurnR = atlas.findRegion("btnTurn");
			
			Tools.loadArray(atlas, sheepR, "sheep");
			Tools.loadArray(atlas, stepR, "step");
			
			dieS = manager.get("games/"+folder+"/die.mp3", Sound.class);
			jumpS = manager.get("games/"+folder+"/jump.mp3", Sound.class);
			loadingAssets = false;
		}
	}
	
	private void gameOver() {
		gameOver = true;
		// From here update only advances the transition until the listener resets the game.
		transition.start(0);
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	private void drawGameOver() {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			// Centred across the full 480 width, with wrapping on.
			a.font.draw(b, "Game\nOver", 0, HEIGHT-340, WIDTH, Align.center, true);
			b.end();
		}
	}
	
				// UI Drawings
	
	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in, while the up and turn buttons
		// stay opaque.
		float alpha = 1-instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
		
		
		m.drawTexture(btnUpR, upBounds.x, upBounds.y);
		m.drawTexture(btnTurnR, turnBounds.x, turnBounds.y);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		
		b.setColor(1, 1, 1, instrAlpha);
		
		// Drawn around x 245 and scaled by instrAlpha about its centre, so it shrinks as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, 
				a.w(instructionsR)/2, a.h(instructionsR)/2, 
				a.w(instructionsR), a.h(instructionsR), 
				instrAlpha, instrAlpha, 0);
		
		b.setColor(1, 1, 1, 1);
	}
	
	
	
	class Step {
		Vector2 pos = new Vector2();
		int index, type;
		boolean flip, right, coinCollected;
		Coin c;
		
		Step(int index) {
			this.index = index;
			type = MathUtils.random(1);
			flip = MathUtils.randomBoolean();
			
			// There is a 70% chance of continuing the previous step's direction.
			if (MathUtils.randomBoolean(0.7f))
				right = lastStepRight;
			else
				right = !lastStepRight;
			
			// Each step is 45 higher and 80 to the side of the last; step 3, for example, sits at
			// y 235.
			pos.y = index * 45 + 100;
			pos.x = lastX + (right ? 80 : -80);
			lastX = pos.x;
			
			// A coin sits on every even step except the first; stepIndex equals index here because
			// callers pass it in.
			if (stepIndex % 2 == 0 && stepIndex > 0)
				c = new Coin(g, pos.x, pos.y+20);
			
			stepIndex++;
			lastStepRight = right;
		}
		
		/**
		 * Pays 2 coins once per step, however often the sheep lands there.
		 */
		void collectCoin() {
			if (c != null && !coinCollected) {
				g.addCoins(2);
				g.playSound(a.coinS);
				coinCollected = true;
			}
		}
		
		void draw() {
			m.drawTexture(stepR[type], pos.x, pos.y, flip, false, 1, 0);
		}
		
		void drawCoin() {
			if (c != null)
				if (!coinCollected) {
					c.render(0, delta);
				} else {
					c.update(delta);
					c.draw();
				}
		}
	}
	
	/**
	 * Clouds drift left at 10·speed per second and respawn at x 620 with new height, size and
	 * speed after passing -140. Hops push them down 10 at a time, and below -51 they wrap to the
	 * top.
	 */
	class Cloud {
		float posX, posY, size, speed;
		
		Cloud() {
			posX = MathUtils.random(WIDTH);
			posY = MathUtils.random(400, 900);
			size = MathUtils.random(0.6f, 1f);
			speed = MathUtils.random(0.3f, 1f);
		}
		
		void render() {
			posX -= delta*10 * speed;
			if (posX < -140) {
				posX = WIDTH + 140;
				posY = MathUtils.random(400, 900);
				size = MathUtils.random(0.6f, 1f);
				speed = MathUtils.random(0.3f, 1f);
			}
			if (posY < -51)
				posY = HEIGHT + 51;
			draw();
		}
		
		void draw() {
			b.setColor(1, 1, 1, 0.7f);
			m.drawTexture(cloudR, posX, posY, size, 0);
			b.setColor(Color.WHITE);
		}
	}
	
}
