/*
 * A hook-and-rope coin game: the hook swings below a reel, a touch sends it out, and a stone it
 * touches rides back with it and pays its coin value once the rope is fully reeled in. update
 * reads input, swings the hook, updates stones, extends or retracts the rope, then handles the
 * exit button and instructions. draw renders the scene and recomputes hookBound from angle and
 * stretch, so the collision checks in the next update use that position. Stones share stretch,
 * angle, hookBound, hookedStone and returnMultiplier with the outer class. load must run first;
 * until its assets finish loading, update only polls input.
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

public class GoldMiner extends AppHandler {
	
	OrthographicCamera cam;
	AssetManager manager;
	ShapeRenderer debug;
	Transition transition;
	static final String folder = "gold";
	
	boolean isTouched;
	boolean justTouched;
	float x, y;
	float delta;
	/**
	 * Rope length added to the rope texture, in world units; 1 means fully reeled in.
	 */
	float stretch = 1f;
	/**
	 * Rope direction in degrees from the reel point (240, 615); 270 points straight down.
	 */
	float angle = 270;
	/**
	 * Scales the retraction speed; a hooked stone sets it, and reset or full retraction puts it
	 * back to 1.
	 */
	float returnMultiplier = 200f;
	
	boolean readyToExtend = true;	// This allows us to shoot the hook again
	boolean extendingRope;			// This gets turned on when we're out shooting the hook
	
	TextureRegion backgroundR;
	TextureRegion instructionsR;
	TextureRegion bombR;
	TextureRegion hookR;
	TextureRegion hookClosedR;
	TextureRegion ropeR;
	TextureRegion reelR;
	TextureRegion reelSupportR;
	TextureRegion[] stoneR = new TextureRegion[6];
	Sound gripS;
	
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 640, 34);
	/**
	 * Radius-15 hook circle, repositioned only in draw, so stone collisions in update use the
	 * previous frame's hook position.
	 */
	Circle hookBound = new Circle();
	
	Array<Stone> stones = new Array<Stone>();
	
	/**
	 * At most one stone is caught at a time, since Stone.update only hooks while this is null.
	 */
	Stone hookedStone;
	
	boolean gameOver;
	
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final int MUSIC = 10;
	
	boolean instructions;
	boolean ropeRight;
	float instrAlpha;

	
	/* Transition */			
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int code) {
			// Any finished transition restarts the round, whatever the code.
			reset();
		}
	};
	
	public GoldMiner(Game game)	{
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		
		/* Transition */			
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
	}
	
	/**
	 * Returns the rope to its ready state and builds a fresh set of stones; also runs when every
	 * stone has been collected.
	 */
	void reset()	{
		gameOver = false;
		
		returnMultiplier = 1f;
		stretch = 1f;
		readyToExtend = true;
		extendingRope = false;
		
		// Create the stones
		stones.clear();
		// The list is cleared first because each new Stone checks for overlap against the stones
		// already in it.
		createStones();
		hookedStone = null;
		
	}

	private void createStones() {
		// Create a random number of stones
		int howMany = MathUtils.random(8, 15);
		for (int i = 0; i < howMany; i++) {
			stones.add(new Stone());
		}
		
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		// Handle Input
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// Handle Loading
		if (loadingAssets)	{
			updateAssets();
			return;
		}
		
		// While the hook is idle it sweeps at 60 degrees per second, reversing above 340 or below
		// 200, so it stays in the lower arc; at 60 fps that is one degree per frame.
		if (readyToExtend && !instructions)	{
			
			if (ropeRight)	{
				angle += 60*delta;
				if (angle > 340)	{
					ropeRight = false;
				}
			} else	{
				angle -= 60*delta;
				if (angle < 200)	{
					ropeRight = true;
				}
			}
		}
		
		if (!instructions)	{
			if (justTouched && readyToExtend)	{
				extendingRope = true;
				readyToExtend = false;
			}
		}
		
		// Update the stones
		for (int i = stones.size-1; i >= 0; i--) {
			Stone stone = stones.get(i);
			stone.update();
			if (!stone.active)	{
				stones.removeIndex(i);
			}
		}
		
		// Make sure that we have stones left
		if (stones.size == 0)	{
			reset();
		}
		
		// Pull in or push out the hook
		if (extendingRope)	{
			stretch += 180*delta;
			// When the hook stops, return it
			if (stretch > 550 || hookedStone != null || (hookBound.x < 10 || hookBound.x > WIDTH-10)) {
				extendingRope = false;
			}
		}
		if (!extendingRope)	{
			if (stretch > 1)	{
				// Retracts at 240 units per second times the multiplier: an empty hook pulls 550
				// units back in about 2.3 s, while a type-4 stone (0.2) takes about 11.5 s.
				stretch -= 240*delta*returnMultiplier;
				// Clamping to 1 makes the hook ready again, and only here does a hooked stone pay
				// out and get removed.
				if (stretch <= 1)	{
					stretch = 1;
					returnMultiplier = 1f;
					readyToExtend = true;
					
					if (hookedStone != null)	{
						// GET COINS
						int coinsHas = hookedStone.value;
						if (coinsHas > 0)	{
							g.addCoins(coinsHas);
							g.playSound(a.coinS);
							// One flying coin per point of value, each starting at the stone's
							// position.
							for (int i = 0; i < coinsHas; i ++)	{
								g.coinArray.add(new Coin(g, hookedStone.bound.x, hookedStone.bound.y, 1f, true));
							}
						}
						
						hookedStone.active = false;
						hookedStone = null;
					}
					
				}
			}
		}
		
		/* Transition */
		transition.update(delta);
		
		// The exit button ignores touches while the instructions are shown.
		if (justTouched && !instructions)	{
			// Exit button
			if (exitCirc.contains(x, y))	{
				leave();
			}
		}
		
		// Handle instructions
		updateInstructions();
		
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		g.pet.lookAt(hookBound.x, hookBound.y);
		g.pet.setSize(0.45f);
		g.pet.draw(330, 596, delta);
		
		for (Stone s : stones)	{
			s.draw();
		}
	
		/* DRAW HOOK ROPE */
		b.draw(reelSupportR, 240-a.w(reelSupportR)/2f, 590);
		// The rope rotates about its left middle, and its drawn length grows with stretch.
		b.draw(ropeR, 240-a.h(ropeR)/2f, 615, 0, a.h(ropeR)/2f, a.w(ropeR)+stretch-1+25, a.h(ropeR), 1, 1, angle);
		b.draw(reelR, 240-a.w(reelR)/2f, 612);
		
		// The hook sits 44 units beyond stretch; caught stones sit 35 plus their radius beyond it,
		// in Stone.update.
		float distance = stretch + 44;
		TextureRegion drawR = hookR;
		if (hookedStone != null)	{
			drawR = hookClosedR;
		}
		b.draw(drawR, 240-a.w(hookR)/2f - a.h(ropeR)/2f+MathUtils.cosDeg(angle)*distance, 615-a.h(hookR)/2f+MathUtils.sinDeg(angle)*distance, a.w(hookR)/2f, a.h(hookR)/2f, a.w(hookR), a.h(hookR), 1, 1, angle);
		hookBound.set(MathUtils.cosDeg(angle)*(distance)+240, MathUtils.sinDeg(angle)*(distance)+615, 15f);
		
		g.renderFlyingCoins();
		
		/* UI */
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		// Called after b.end() because drawGameOver opens its own batch.
		drawGameOver();
		
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(hookBound.x, hookBound.y, hookBound.radius);
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);		
	}

	/**
	 * instrAlpha moves at 2 per second toward 1 while instructions are shown and toward 0
	 * otherwise, so each fade takes half a second.
	 */
	void updateInstructions()	{
		if (instructions)	{
			if (instrAlpha < 1)	{
				instrAlpha += 2*delta;
				if (instrAlpha > 1)	{
					instrAlpha = 1;
				}
			}
		}
		if (!instructions)	{
			if (instrAlpha > 0)	{
				instrAlpha -= 2*delta;
				if (instrAlpha < 0)	{
					instrAlpha = 0;
				}
			}
		}
		// Buttons react only once the panel is at least 95% visible: play hides the instructions,
		// close leaves the game.
		if (justTouched && instrAlpha >= 0.95f)	{
			if (playCirc.contains(x, y))	{
				instructions = false;
			} else if (closeCirc.contains(x, y))	{
				leave();
			}
		}
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		
		reset();
		
		/* Load assets */
		loadAssets();
		
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/grip.mp3", Sound.class);
		
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		// manager.update() returns true once every queued asset is loaded; only then are regions
		// looked up and loading ended.
		if (manager.update())	{
			// Load music
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			// Regions
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			bombR = atlas.findRegion("bomb");
			hookR = atlas.findRegion("hook");
			hookClosedR = atlas.findRegion("hookClosed");
			ropeR = atlas.findRegion("rope");
			reelR = atlas.findRegion("reel");
			reelSupportR = atlas.findRegion("reelSupport");
			
			gripS = manager.get("games/"+folder + "/grip.mp3", Sound.class);
			
			Tools.loadArray(atlas, stoneR, "stone");
			
			loadingAssets = false;
		}
		
	}


	private void gameOver()	{
		gameOver = true;
		transition.start(0);
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	private void drawGameOver()	{
		transition.draw();
		if (gameOver)	{
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
			b.end();
		}
	}
	
	void drawDefaultUI()	{
		// The exit button fades in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1-instrAlpha);

		g.drawCoins(-2, 165);
		
	}
	
	void drawInstructions()	{
		if (instrAlpha == 0)	return;
		b.setColor(1, 1, 1, instrAlpha);
		// Scaling by instrAlpha makes the panel shrink as it fades.
		b.draw(instructionsR, 245-a.w(instructionsR)/2f, 200, a.w(instructionsR)/2f, a.h(instructionsR)/2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	/**
	 * Each stone picks a type that indexes its size, pull-back multiplier and coin value.
	 */
	class Stone	{
		Circle bound = new Circle();
		final float[] SIZE = {45, 68, 40, 70, 100, 31};
		final float[] returnMult = {1.2f, 0.3f, 1.2f, 0.3f, 0.2f, 1.2f};
		int[] stoneValue = {1, 1, 3, 5, 8, 15};
		int value;
		/**
		 * random(4) gives 0 to 4 inclusive; the constructor then switches 5% of stones to type 5,
		 * the smallest and worth 15.
		 */
		int type = MathUtils.random(4);
		boolean active = true;
		
		Stone()	{
			if (MathUtils.randomBoolean(0.05f))	{
				type = 5;
			}
			value = stoneValue[type];
			float x = MathUtils.random(35f, WIDTH-35f);
			// Centers stay between 35 and 485 vertically and 35 units from the sides.
			float y = MathUtils.random(35f, HEIGHT-315f);
			bound.set(x, y, SIZE[type]/2f);
			// Picks new positions until the circle overlaps no stone already in the list.
			while (stoneOverlapzation())	{
				x = MathUtils.random(35f, WIDTH-35f);
				y = MathUtils.random(35f, HEIGHT-315f);
				bound.set(x, y, SIZE[type]/2f);
			}
		}
		
		private boolean stoneOverlapzation() {
			// Make sure that we don't have overlapping stones
			for (int i = 0; i < stones.size; i++) {
				Stone s = stones.get(i);
				if (s != this && Intersector.overlaps(bound, s.bound))	{
					return true;
				}
			}
			return false;
		}

		void update()	{
			// Check for overlap with the hook
			if (active && hookedStone == null)	{
				if (Intersector.overlaps(bound, hookBound))	{
					hookedStone = this;
					g.playSound(gripS, 1f);
					// The value here determines how fast the hook is pulled back
					returnMultiplier = returnMult[type];
				}
			}
			// A caught stone's center is placed its radius beyond the hook, so its edge meets the
			// hook as it is reeled in.
			float distance = stretch + 35 + bound.radius;
			if (hookedStone == this)	{
				bound.x = MathUtils.cosDeg(angle)*(distance)+240;
				bound.y = MathUtils.sinDeg(angle)*(distance)+615;
			}
		}
		
		void draw() {
			m.drawTexture(stoneR[type], bound.x, bound.y, false, false, 1, 0);
		}
		
		
	}
}
