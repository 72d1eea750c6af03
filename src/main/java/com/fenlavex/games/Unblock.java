/*
 * A sliding-block puzzle minigame. Each level is picked at random from a table, with the player
 * block placed on row 3. Dragging moves the touched block along its own axis, held inside the
 * board and against other blocks. On release the block snaps to the 80-pixel grid with a short
 * tween. If nothing lies to the right of the player block, that block slides off the board and
 * coins are awarded. Once the coin animation finishes, a transition starts, and its listener calls
 * reset to build the next level.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Unblock extends AppHandler
{
	/**
	 * Evaluates to 1, the horizontal flag in the level tables. zeroValue keeps the default 0,
	 * which marks a vertical block.
	 */
	static int unitValue = -1+2;
	static int zeroValue;
	
	/**
	 * The board is a 6 by 6 grid of 80-pixel tiles: x runs from 0 to 480 and y from 100 to 580 in
	 * these camera units.
	 */
	final static int WIDTH = 480, HEIGHT = 800;
	final static int MUSIC = 6;
	final static String folder = "unblock";

	float delta;
	
	float x, y;
	boolean isTouched;
	boolean justTouched;
	
	boolean victorious;
	boolean gameOver;
	
	boolean instructions;
	float instrAlpha;
	
	Sound sound;
	
	/**
	 * On the first touched frame prevPos is set to the touch point, so the drag delta starts at
	 * zero.
	 */
	Vector2 prevPos = new Vector2();
	Vector2 deltaPos = new Vector2();
	Vector2 currPos = new Vector2();
	
	TextureRegion backgroundR;
	TextureRegion[] horiR = new TextureRegion[2];
	TextureRegion[] vertR = new TextureRegion[2];
	TextureRegion playerR;
	TextureRegion instructionsR;
	
	/**
	 * Play and close buttons on the instructions panel; they respond only while the panel is
	 * almost fully visible.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	
	Circle exitCirc = new Circle(443, 640, 34);
	
	/**
	 * Reused by solvedPuzzle for the strip between the player block and the right edge.
	 */
	Rectangle pathClear = new Rectangle();
	
	class Block
	{
		boolean player;
		
		boolean horizontal;
		boolean tweening;
		Rectangle bounds = new Rectangle();
		Tweenable tween = new Tweenable();
		
		int length;
		
		/**
		 * Converts a grid cell to pixels. For example, column 2, row 3, length 2, horizontal gives
		 * bounds (160, 340, 160, 80).
		 */
		Block(int x, int y, int length, boolean horizontal)
		{
			this.length = length;
			this.horizontal = horizontal;
			
			if (horizontal)
				bounds.set(x * 80, y * 80 + 100, length * 80, 80);
			else
				bounds.set(x * 80, y * 80 + 100, 80, length * 80);
		}
		
		/**
		 * While a tween runs, its value drives the single axis the block moves on. Otherwise,
		 * blocks that are not being dragged are rounded to whole pixels, so the modulo checks in
		 * moveToNearestTile can match exact tile edges.
		 */
		void update()
		{
			if (tweening)
			{
				if (horizontal)
					bounds.x = (float)tween.getValue();
				else
					bounds.y = (float)tween.getValue();
			}
			else if (activeBlock != this)
			{
				bounds.x = MathUtils.round(bounds.x);
				bounds.y = MathUtils.round(bounds.y);
			} // round to nearest whole number
		}
		
		void draw()
		{
			if (horizontal)
			{
				// Index length-2 maps length 2 to entry 0 and length 3 to entry 1. Each region
				// array has two entries, so only lengths 2 and 3 can be drawn.
				b.draw(player ? playerR : horiR[length-2], bounds.x, bounds.y);
			}
			else
			{
				b.draw(vertR[length-2], bounds.x, bounds.y);
			}
		}
		
		/**
		 * Snaps to the closer tile edge. At x=130 the remainder is 50, which is over 40, so the
		 * block tweens +30 to 160. At x=100 the remainder is 20, so it tweens -20 to 80. A
		 * remainder of exactly 40 goes back.
		 */
		void moveToNearestTile()
		{
			float value = 0;
			if (horizontal == true)
			{
				// For the player block, a clear path starts the exit tween in place of the snap.
				if (player && solvedPuzzle())
					return;
				if (bounds.x % 80 == 0)
					return;
				else
				{
					float stepsFromOrigin = bounds.x % 80;
					if (stepsFromOrigin > 40)
						value = 80 - stepsFromOrigin;
					else
						value = -stepsFromOrigin;					
					startTween(bounds.x, value, false);
					return;
				}
			}
			else
			{
				// Vertical positions are measured from the board's bottom at y=100.
				if ((bounds.y - 100) % 80 == 0)
					return;
				else
				{
					float stepsFromOrigin = (bounds.y - 100) % 80;
					if (stepsFromOrigin > 40)
						value = 80 - stepsFromOrigin;
					else
						value = -stepsFromOrigin;
					startTween(bounds.y, value, false);
					return;
				}
			}
		}
		
		boolean solvedPuzzle()
		{
			// Rectangle.overlaps uses strict comparisons, so a block that only touches the strip's
			// edge does not block it.
			pathClear.set(bounds.x + bounds.width, bounds.y, WIDTH - (bounds.x + bounds.width), bounds.height);

			for (Block b : blocks)
			{
				if (b == this)
					continue;
	
				if (pathClear.overlaps(b.bounds))
					return false;
			}
			
			// This relative offset works out to 490 - x, so the block always ends at x=490, past
			// the 480-pixel width. From x=320, for example, it moves 170.
			float toX = (480 - 80) - bounds.x + 80 + 10;
			startTween(bounds.x, toX, true);
			return true;
		}
		
		/**
		 * The tween is relative and lasts 0.15 s. The COMPLETE callback clears tweening, so update
		 * stops copying the value and the block can be snapped or rounded again.
		 */
		void startTween(float value, float toTarget, final boolean victory)
		{
			tweening = true;
			tween.setValue(value);
			Tween.to(tween, 0, 0.15f).ease(TweenEquations.easeOutQuad).targetRelative(toTarget)
			.setCallback(new TweenCallback()
			{
				@Override
				public void onEvent(int event, BaseTween<?> tween)
				{
					if (event == TweenCallback.COMPLETE)
					{
						if (player && victory)
						{
							victory();
						}
						tweening = false;
					}
				}
			})
			.start(m.tweenManager);
		}
	}
	
	/**
	 * generateLevel adds the player block first, so it always sits at index 0 and is hit-tested
	 * before the other blocks.
	 */
	Array<Block> blocks = new Array<Block>();
	/**
	 * Indexed by the same random level index as levels, giving the player's starting column.
	 */
	int[] playerSpawnX = new int[] {0,0,1,0,0,1,2,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	// Each block: column, row, length, horizontal flag
	int levelData0[] = {1,1,2,unitValue, 0,0,3,zeroValue, 3,1,3,zeroValue, 2,3,2,zeroValue, 2,5,3,unitValue};
	int levelData1[] = {0,1,2,zeroValue, 1,1,3,unitValue, 2,2,2,zeroValue, 3,2,2,zeroValue, 1,4,3,unitValue};
	int levelData2[] = {0,1,3,zeroValue, 1,2,3,unitValue, 3,3,3,zeroValue, 4,1,2,zeroValue, 4,0,2,unitValue};
	int levelData3[] = {0,2,3,unitValue, 1,0,2,zeroValue, 2,0,3,unitValue, 2,1,3,unitValue, 4,2,3,zeroValue};
	int levelData4[] = {0,0,2,unitValue, 3,0,3,zeroValue, 0,1,2,zeroValue, 1,2,2,unitValue, 2,3,3,zeroValue,
			3,3,2,zeroValue};
	int levelData5[] = {0,0,3,zeroValue, 1,0,3,unitValue, 4,0,3,zeroValue, 3,1,3,zeroValue, 4,3,2,zeroValue,
			3,5,3,unitValue};
	
	int levelData6[] = {2,0,2,zeroValue, 3,0,3,unitValue, 0,2,3,unitValue, 1,3,3,zeroValue, 4,3,3,zeroValue};
	
	int levelData7[] = {0,0,2,zeroValue, 1,0,2,unitValue, 3,0,2,unitValue, 5,0,2,zeroValue, 4,2,2,unitValue,
			2,3,3,zeroValue, 3,3,3,zeroValue};
	
	int levelData8[] = {0,0,3,zeroValue, 1,0,3,unitValue, 3,1,3,zeroValue, 2,2,2,zeroValue};
	int levelData9[] = {0,1,2,zeroValue, 2,1,3,unitValue, 2,2,2,zeroValue, 3,2,2,zeroValue, 2,5,3,unitValue};
	int levelData10[] = {2,0,3,unitValue, 3,1,2,zeroValue, 4,1,2,zeroValue, 0,2,3,unitValue, 2,3,3,zeroValue};
	int levelData11[] = {0,0,2,zeroValue, 2,1,3,unitValue, 2,2,2,zeroValue, 3,2,3,zeroValue};
	
	/**
	 * Each inner array holds groups of 4 ints. Any table with a length that is not a multiple of 4
	 * would overrun in generateLevel.
	 */
	int[][] levels = new int[][] 
			 {
			levelData0, levelData1, levelData2, levelData3, levelData4,
			levelData5, levelData6, levelData7, levelData8, levelData9,
			levelData10, levelData11
			};
	
	TransitionListener listener;
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
	
	Block activeBlock;
	
	CoinManager coinManager;
	
	public Unblock(Game game) 
	{
		super(game);

		// A finished transition rebuilds the level, which is how a new puzzle follows a win.
		this.listener = new TransitionListener() {

			@Override
			public void transitionDone(int id) {
				reset();
			}
			
		};
		
		(cam = new OrthographicCamera()).setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		coinManager = new CoinManager(game);
	}
	
	void generateLevel()
	{
		this.blocks.clear();
		// MathUtils.random(int) is inclusive, so this picks any index from 0 to levels.length - 1.
		int index = MathUtils.random(levels.length - 1);
		Block playerBlock = new Block(playerSpawnX[index], 3, 2, true);
		playerBlock.player = true;
		blocks.add(playerBlock);
		int[] levelData = levels[index];
		
		for (int i = 0; i < levelData.length; i += 4)
		{
			Block b = new Block(levelData[i], levelData[i+1], levelData[i+2], levelData[i+3] == 1 ? true : false);
			blocks.add(b);
		}
	}

	/**
	 * While assets load, only touch state is read. Otherwise input comes before block updates, so
	 * a release can start a snap tween that blocks then follow in the same frame.
	 */
	@Override
	public void update(float delta) 
	{
		this.delta = delta;
		
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		
		x = g.m.x;
		y = g.m.y;
		
		if (loadingAssets)
		{
			updateAssets();
			return;
		}
		
		coinManager.update(delta);
		
		handleInput();
		
		for (Block b : blocks)
		{
			b.update();
		}
		
		transition.update(delta);
		
		// gameOver sets gameOver, so the transition starts only once per win.
		if (coinManager.isComplete() && victorious && !gameOver)
		{
			gameOver();
		}
		
		if (justTouched && exitCirc.contains(x, y) && !instructions)
		{
			leave();
		}
		
		updateInstructions();
	}
	
	private void handleInput()
	{
		if (isTouched)
		{
			if (justTouched)
			{
				prevPos.set(x, y);
			}
			
			currPos.set(x, y);
			// Vector2.sub changes currPos and returns it, so deltaPos then refers to currPos. The
			// next touched frame sets currPos again before subtracting.
			deltaPos = currPos.sub(prevPos);
			
			prevPos.set(x, y);
		}
		
		// The labeled break stops at the first block that contains the touch point.
		find: {
		if (activeBlock == null && justTouched)
		{
			for (Block b : blocks)
			{
				if (b.bounds.contains(x, y))
				{
					activeBlock = b;
					break find;
				}
			}
		}
		}
		
		if (activeBlock != null)
		{
			if (isTouched)
			{
				if (activeBlock.horizontal)
				{
					activeBlock.bounds.x += deltaPos.x;
					// The drag direction tells limitMovement which side of a blocking block to
					// push back to.
					limitMovement(activeBlock, deltaPos.x > 0 ? true : false);
				}
				else
				{
					activeBlock.bounds.y += deltaPos.y;
					limitMovement(activeBlock, deltaPos.y > 0 ? true : false);
				}
			}
			else
			{
				activeBlock.moveToNearestTile();
				activeBlock = null;
			}
		}
	}
	
	/**
	 * First the block is held inside the board, then pushed out of any overlap. For example, a
	 * block moving right at x=150 with width 160, overlapping a block at x=240, is set to 80,
	 * flush against that block. Because the player block is also held inside the board, it can
	 * only leave through solvedPuzzle.
	 */
	private void limitMovement(Block a, boolean positive)
	{
		if (a.bounds.x < 0)
			a.bounds.x = 0;
		if (a.bounds.x + a.bounds.width > WIDTH)
			a.bounds.x = WIDTH - a.bounds.width;
		if (a.bounds.y < 100)
			a.bounds.y = 100;
		if (a.bounds.y + a.bounds.height > 580)
			a.bounds.y = 580- a.bounds.height;
		
		for (Block b : blocks)
		{
			if (b == a)
				continue;
			
			if (a.bounds.overlaps(b.bounds))
			{
				if (a.horizontal)
				{
					if (positive)
						a.bounds.x = b.bounds.x - a.bounds.width;
					else
						a.bounds.x = b.bounds.x + b.bounds.width;
				}
				else
				{
					if (positive)
						a.bounds.y = b.bounds.y - a.bounds.height;
					else
						a.bounds.y = b.bounds.y + b.bounds.height;
				}
			}
		}
	}

	@Override
	public void draw() 
	{		
		b.setProjectionMatrix(cam.combined);
		
		b.begin();

		// The background is drawn with blending turned off, then blending is turned back on for
		// the blocks and UI that are drawn over it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		for (Block b : blocks)
		{
			b.draw();
		}
		
		coinManager.draw();
		
		drawDefaultUI();
		
		drawInstructions();
		
		b.end();
		
		// The transition is drawn after the batch has ended.
		drawGameOver();
	}
	
	@SuppressWarnings("unused")
	private void drawDebug()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		this.debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		this.debug.updateMatrices();
		
		setDebugColor(Color.RED);
		{
			debug.begin(ShapeRenderer.ShapeType.Filled);
			
			debug.end();
		}
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color color)
	{
		// Keeps the color's RGB but fixes alpha at 0.6, so the shapes are translucent with GL
		// blending on.
		this.debug.setColor(color.r, color.g, color.b, 0.6f);
	}
	
	// Animate instructions dimming
	void updateInstructions()
	{
		// Alpha changes by 2 per second, so a full fade in or out takes 0.5 s, clamped to 0..1.
		if (instructions)
		{
			if (instrAlpha < 1)
			{
				instrAlpha += (delta * 2);
				
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}
		
		if (!instructions)
		{
			if (instrAlpha > 0)
			{
				instrAlpha -= (delta * 2);
				
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}
		
		if (justTouched)
		{
			// Taps count only near full opacity, so the buttons cannot be pressed while the panel
			// is fading.
			if (instrAlpha >= 0.95f)
			{
				if (playCirc.contains(x, y))
				{
					instructions = false;
				}
				else if (closeCirc.contains(x, y))
				{
					leave();
				}
			}
		}
	}
	
	@Override
	public void leave()
	{
		g.appTransition.start(1);
	}
	
	void reset()
	{
		victorious = false;
		gameOver = false;
		
		generateLevel();
	}

	@Override
	public void load() 
	{
		this.g.app = this;
		this.g.m.setOrientation(true);
		
		// The instructions panel starts fully shown and must be dismissed with the play button.
		instrAlpha = 1;
		instructions = true;
		
		reset();
		
		loadAssets();
	}
	
	private void loadAssets()
	{
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
	}
	
	private void updateAssets()
	{
		loadingProgress = this.manager.getProgress();
		// AssetManager.update returns true once every queued asset has loaded. Only then are the
		// regions fetched and loading ends.
		if (manager.update())
		{
			a.setMusic(this.manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas items = this.manager.get("games/" + folder + "/items.atlas", TextureAtlas.class); 
			
			backgroundR = items.findRegion("background");
			instructionsR = items.findRegion("instructions");
			playerR = items.findRegion("player");
			Tools.loadArray(items, vertR, "ver");
			Tools.loadArray(items, horiR, "hor");
			
			loadingAssets = false;
		}
	}
	
	private void gameOver()
	{
		this.gameOver = true;
		this.transition.start(0);
	}
	
	@Override
	public void dispose()
	{
		this.manager.clear();
	}
	
	private void drawGameOver()
	{
		transition.draw();
	}
	
	void drawDefaultUI()
	{
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		this.b.setColor(1,1,1,alpha);
		
		// EXIT BUTTON
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		this.b.setColor(1,1,1,1);
		
		// COINS COUNT
		this.g.drawCoins(-2, 165);
	}
	
	void drawInstructions()
	{
		if (this.instrAlpha == 0)
			return;
		
		this.b.setColor(1,1,1,this.instrAlpha);
		// Scaling by instrAlpha around the region's center makes the panel grow as it fades in.
		this.b.draw(this.instructionsR, 245 - (a.w(this.instructionsR)/2),
				200,
				a.w(this.instructionsR)/2, 
				a.h(this.instructionsR)/2,
				a.w(this.instructionsR), 
				a.h(this.instructionsR),
				instrAlpha,
				instrAlpha,
				0);
		this.b.setColor(1,1,1,1);
	}
	
	private void victory()
	{
		// The guard makes sure the reward is given only once per level.
		if (victorious)
			return;
		
		victorious = true;
		
		g.addCoins(50);
		g.playSound(a.coinS);
		coinManager.addCoins(25, 440, 380);
	}
}
