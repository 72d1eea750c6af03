/*
 * Runs a tap-to-jump minigame in which a snail stays near the left edge while two ground tiles and
 * one tree pair slide diagonally up-left past it. load() shows the instructions panel and queues
 * assets, and update() only polls the AssetManager until they are ready, then reset() places
 * everything. While neither the instructions nor game over is active, update() moves the world,
 * applies the jump physics, scores each passed tree and checks the snail's circle against both
 * tree rectangles. A crash sets gameOver and starts a transition, whose listener calls reset()
 * when it finishes. The best score is kept in prefs under "slugRecord".
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class SlugSlide extends AppHandler {
	static final String folder = "games/slugSlide";
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final int MUSIC = 13;
	
	// Textures and regions declared here
	Texture groundT;
	TextureRegion[] slugR = new TextureRegion[9];
	TextureRegion backgroundR, tree_bottomR, tree_topR, instructionsR;
	
	/**
	 * Spacing of the two ground tiles along the 330 degree slope; each tile leaps forward by twice
	 * this when it scrolls off.
	 */
	protected static final float GAP = 650;
	protected static final float TREE_GAP = 570;
	/**
	 * Added to the vertical velocity as GRAVITY*delta*60, so about -900 units per second squared;
	 * a jump of 800 peaks after about 0.89 s, roughly 356 units up.
	 */
	protected static final float GRAVITY = -15;
	protected static final float JUMP_FORCE = 800;
	protected static final float ROT_SPEED = 3.4f;
	float speed = 480;
	float snailY = 360;
	float snailAcc;
	float snailRot;
	boolean frontFlip;
	boolean snailAirborne;
	Circle slugBounds = new Circle();
	Rectangle bottomTreeBounds = new Rectangle(), topTreeBounds = new Rectangle();
	Vector2 ground = new Vector2(-200, -300);
	/**
	 * cos 330 is about 0.866 and sin 330 is -0.5, so this tile starts near (363, -625), one GAP
	 * down the slope from the first.
	 */
	Vector2 ground2 = new Vector2(-200 + MathUtils.cosDeg(330)*GAP, -300 + MathUtils.sinDeg(330)*GAP);
	Vector2 tree = new Vector2(1400, -750);
	boolean crashed, gameOver, instructions, isTouched, justTouched, clearedTree;
	float delta, x, y, frameT, instrAlpha, crashedT;
	int skin, frame, score, record;
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 640, 34);
	
	CoinManager coinManager;
	Transition transition;
	OrthographicCamera cam;
	ScreenShaker shaker;
	ShapeRenderer debug;
	AssetManager manager;
	Sound jumpS, treeS;

	public SlugSlide(Game g) {
		super(g);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		shaker = new ScreenShaker(cam);
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		coinManager = new CoinManager(g);
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		record = prefs.getInteger("slugRecord");
	}
	
	@Override
	public void update(float delta) {
		// Input is copied once per frame so every check below sees the same touch state.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// Nothing else runs while loading, since the regions and sounds are still unset.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		coinManager.update(delta);
		transition.update(delta);
		shaker.update(delta);
		
		// The world is frozen while the instructions are up or after a crash; the exit check and
		// instruction fading below still run.
		if (!instructions && !gameOver) {
			// Moving along 150 degrees shifts x by about -416 and y by +240 per second at speed
			// 480.
			ground.x += MathUtils.cosDeg(150)*delta*speed;
			ground.y += MathUtils.sinDeg(150)*delta*speed;
			ground2.x += MathUtils.cosDeg(150)*delta*speed;
			ground2.y += MathUtils.sinDeg(150)*delta*speed;
			
			if (ground.x <= -750) {
				// Moves the tile forward about (+1126, -650), past its partner, so the two tiles
				// alternate endlessly.
				ground.x += MathUtils.cosDeg(330)*GAP*2;
				ground.y += MathUtils.sinDeg(330)*GAP*2;
			}
			if (ground2.x <= -750) {
				ground2.x += MathUtils.cosDeg(330)*GAP*2;
				ground2.y += MathUtils.sinDeg(330)*GAP*2;
			}
			
			// Two-frame walk cycle, swapping between frames 0 and 1 every 0.22 s; frame 2 is kept
			// for the airborne pose.
			if ((frameT += delta) > 0.22f) {
				frameT = 0;
				if (++frame > 1) frame = 0;
			}
			
			tree.x += MathUtils.cosDeg(150)*delta*speed;
			tree.y += MathUtils.sinDeg(150)*delta*speed;
			
			// A respawned tree appears at x 785 with y between -410 and -260, because random(150)
			// returns 0 to 150 inclusive, and it can score again.
			if (tree.x <= -200) {
				tree.x = 480 + 305;
				tree.y = MathUtils.random(150) - 410;
				clearedTree = false;
			}
			
			// The bottom trunk ends at y+426 and the top one starts at y+570, leaving a 144 unit
			// opening.
			bottomTreeBounds.set(tree.x + 2, tree.y, 54, 426);
			topTreeBounds.set(tree.x, tree.y + TREE_GAP, 56, 400);
			slugBounds.set(73 + a.w(slugR[2])/2, snailY + 11 + a.h(slugR[2])/2, 25);
			
			// Jumping only works from the ground, and a tap on the exit button is excluded so
			// leaving does not also jump.
			if (justTouched && !snailAirborne && !exitCirc.contains(x, y)) {
				snailAirborne = true;
				g.playSound(jumpS);
				snailAcc = JUMP_FORCE;
				snailRot = 0;
				frontFlip = MathUtils.randomBoolean();
			}
			
			if (snailAirborne) {
				// snailAcc serves as the vertical velocity here.
				snailY += snailAcc*delta;
				snailAcc += GRAVITY*delta*60;
				
				if (frontFlip) snailRot += ROT_SPEED;
				else snailRot -= ROT_SPEED;
				
				// 260 is the ground line, the same height reset() uses.
				if (snailY <= 260) {
					snailY = 260;
					snailAirborne = false;
				}
			}
			
			// clearedTree latches after the first point so a tree scores once until it respawns.
			if (tree.x <= 90 && !clearedTree) { // ADD POINT
				clearedTree = true;
				a.coinS.play();
				score ++;
				g.addCoins(5);
				coinManager.addCoins(5, slugBounds.x, slugBounds.y);
			}
			
			if (Intersector.overlaps(slugBounds, bottomTreeBounds) || Intersector.overlaps(slugBounds, topTreeBounds)) {
				crashedT = 1;
				crashed = true;
				g.playSound(treeS, 0.8f);
				shaker.rumbleScreen(1, 5);
				gameOver();
				// The record is compared and saved only at a crash.
				if (score > record) {
					record = score;
					prefs.putInteger("slugRecord", record);
				}
			}
		}
		// Exit is ignored while the instructions show; the panel's own close button handles
		// leaving then.
		if (justTouched && !instructions && exitCirc.contains(x, y)) {
			leave();
		}
		updateInstructions();
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// Background
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		// These offsets line the tree art up with the rectangles set in update().
		b.draw(tree_bottomR, tree.x - 28, tree.y - 10);
		b.draw(tree_topR, tree.x - 2, tree.y - 5 + TREE_GAP);
		b.draw(groundT, ground.x, ground.y);
		b.draw(groundT, ground2.x, ground2.y);
		
		// Draw the snail
		if (!snailAirborne) {
			// frame + skin*3 picks a walk frame inside the current skin's group of three regions.
			b.draw(slugR[frame + skin*3], 60, 70 + snailY - a.h(slugR[frame]));
		}
		else {
			// The airborne pose, index 2 of the skin's group, spins about its centre by snailRot.
			b.draw(slugR[2 + skin*3], 73, snailY + 11, a.w(slugR[2])/2, a.h(slugR[2])/2, a.w(slugR[2]), a.h(slugR[2]), 1, 1, snailRot);
		}
		
		b.draw(a.scoreR, 11, 581);
		a.font.getData().setScale(0.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score + "(" + record + ")", 50, 613);
		
		coinManager.draw();
		drawDefaultUI();
		
		drawInstructions();
		b.end();
		
		// Called after b.end() because it opens its own batch.
		drawGameOver();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		// Draw debug elements here
		debug.rect(topTreeBounds.x, topTreeBounds.y, topTreeBounds.width, topTreeBounds.height);
		debug.rect(bottomTreeBounds.x, bottomTreeBounds.y, bottomTreeBounds.width, bottomTreeBounds.height);
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 1);
		debug.circle(slugBounds.x, slugBounds.y, slugBounds.radius);
		
		debug.end();
		Gdx.gl.glDisable(Gdx.gl.GL_BLEND);
	}
	
	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}
	
	void updateInstructions() {
		// Fades at 2 per second, so a full fade takes 0.5 s, clamped to the 0 to 1 range.
		if (instructions) if (instrAlpha < 1 && (instrAlpha += delta*2) > 1) instrAlpha = 1;
		if (!instructions) if (instrAlpha > 0 && (instrAlpha -= delta*2) < 0) instrAlpha = 0;
		
		// The buttons only answer once the panel is almost fully opaque; Play hides it and so
		// unfreezes the world.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	void reset() {
		// slugR holds nine regions, three per skin, so skin 0 to 2 selects a group.
		skin = MathUtils.random(2);
		gameOver = false;
		coinManager.clear();
		score = 0;
		// The first tree starts further away than a respawned one at 785, giving a longer lead-in.
		tree.set(1400, -750);
		clearedTree = false;
		snailAirborne = false;
		snailY = 260;
		bottomTreeBounds.set(tree.x, tree.y, 56, 428);
		topTreeBounds.set(tree.x, tree.y + TREE_GAP, 56, 400);
		slugBounds.set(73 + a.w(slugR[2])/2, snailY + 11 + a.h(slugR[2])/2, 26);
	}
	
	@Override
	public void load() {
		g.app = this;
		
		g.m.setOrientation(true);

		// The panel starts fully visible, so the world stays frozen until Play is tapped.
		instrAlpha = 1;
		instructions = true;
		
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/ground.png", Texture.class);
		manager.load(folder + "/jump.mp3", Sound.class);
		manager.load(folder + "/tree.mp3", Sound.class);
	}
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		// update() returns true once every queued asset is loaded, and only then are they fetched.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			
			jumpS = manager.get(folder + "/jump.mp3", Sound.class);
			treeS = manager.get(folder + "/tree.mp3", Sound.class);
			
			groundT = manager.get(folder + "/ground.png", Texture.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			tree_bottomR = atlas.findRegion("tree_bottom");
			tree_topR = atlas.findRegion("tree_top");
			Tools.loadArray(atlas, slugR, "slug");
			
			onAssetsLoaded();
			// Cleared after reset(), so the first normal frame already has positions set.
			loadingAssets = false;
		}
	}
	
	private void onAssetsLoaded() {
		
		reset();
	}
	
	/**
	 * Resets the round when the transition ends; reset() does not bring the instructions back, so
	 * play resumes at once.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int i) {
			reset();
		}
	};
	
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	@Override
	public void dispose() {
		// Unloads every asset this manager loaded.
		manager.clear();
	}
	
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			// Centred across the 480 wide screen with wrapping on.
			a.font.draw(b, "Game\nOver", 0, 200 + 260, 480, 1, true);
			b.end();
		}
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The panel scales with its alpha as well, so it grows in while fading in.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
