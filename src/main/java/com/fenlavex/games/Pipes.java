/*
 * A tap-to-rotate pipe puzzle on a 4-column by 6-row grid of 120-pixel tiles, with a randomly
 * chosen target layout. load() shows the instructions, calls reset() to pick a map and scramble
 * the tiles, then queues assets; update() polls the AssetManager until it finishes. After that,
 * each tap rotates one tile, and victorious() compares every tile against the map's target
 * rotations. A win starts a 2.5-second countdown that hands out coins, sets gameOver and starts
 * the transition, whose listener calls reset() for a new round.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Pipes extends AppHandler
{
	float x, y, delta;
	boolean isTouched, justTouched, instructions, gameOver, coinsRewarded;
	float instrAlpha, gameOverT;
	Random gen = new Random();

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	
	TextureRegion backgroundR, instructionsR;
	Sound turnS, correctS;
	
	/**
	 * Both arrays are indexed as row * 4 + col, with row 0 as the top row; only indices 1 to 22
	 * are ever read or written.
	 */
	int pipeRotation[] = new int[24];
	int pipeType[] = new int[24];
	TextureRegion[] pipeR = new TextureRegion[2];
	
	static final int HEIGHT = 800,
			WIDTH = 480,
			MUSIC = 12;
	
	/**
	 * Per-map tile kinds: type 0 cycles through four rotations and type 1 through two; the -1
	 * entries sit at indices 0 and 23, which every loop skips.
	 */
	protected static int map0Type[] = {-1,1,1,0,
										1,0,0,1,
										0,1,0,1,
										1,1,0,0,
										0,1,0,1,
										1,1,0,-1};
	
	protected static int map1Type[] = {-1,0,1,1,
			1,0,0,0,
			0,1,0,0,
			0,1,0,1,
			0,1,0,0,
			0,1,0,-1};
	
	protected static int map2Type[] = {-1,0,0,1,
			0,0,1,0,
			0,1,1,0,
			0,1,1,0,
			0,1,1,0,
			0,1,1,-1};
	
	protected static int map3Type[] = {-1,1,1,0,
			0,0,0,1,
			0,0,1,0,
			0,0,1,0,
			0,1,0,1,
			0,1,0,-1};
	
	/**
	 * Target rotation per cell; a -1 means victorious() accepts any orientation there, and draw()
	 * fades that tile out after a win.
	 */
	protected static int map0Rotation[] = {-1,1,1,1,
			-1,-1,-1,0,
			0,1,1,0,
			0,-1,3,2,
			3,1,1,-1,
			-1,-1,3,-1};
	
	protected static int map1Rotation[] = {-1,1,-1,-1,
			-1,3,1,-1,
			-1,-1,3,1,
			-1,-1,-1,0,
			-1,-1,0,2,
			-1,-1,3,-1};
	
	protected static int map2Rotation[] = {-1,1,-1,-1,
			-1,3,1,1,
			0,1,1,2,
			3,1,1,1,
			0,1,1,2,
			3,1,1,-1}; 
	
	protected static int map3Rotation[] = {-1,1,1,1,
			-1,-1,-1,0,
			-1,0,1,2,
			0,2,-1,-1,
			3,1,1,-1,
			-1,-1,3,-1};
	
	int currentMap;
	
	/**
	 * currentMap picks the same row from both tables, so a map's type and rotation arrays must
	 * stay at matching positions.
	 */
	int mapType[][] = {map0Type, map1Type, map2Type, map3Type};
	int mapRotation[][] = {map0Rotation, map1Rotation, map2Rotation, map3Rotation};
	
	static final String folder = "pipes";
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(440, 760, 35);
	
	Array<Coin> coins = new Array<Coin>();
	Transition transition;
	/**
	 * Runs when the game-over transition completes and starts a new random round.
	 */
	TransitionListener listener = new TransitionListener()
	{
		@Override
		public void transitionDone(int state)
		{
			Pipes.this.reset();
		}
	};
	
	public Pipes(Game game) 
	{
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	public void update(float delta) 
	{	
		this.delta = delta;
		// Input is copied into fields because updateInstructions() reads x, y and justTouched
		// later in the same frame.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// Nothing else runs until updateAssets() has fetched every region and sound that draw()
		// and the tap handler use.
		if(loadingAssets) 
		{
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		if(justTouched) 
		{
			// The exit button is ignored while the instructions are up, matching drawDefaultUI,
			// which fades it out by 1 - instrAlpha.
			if(exitCirc.contains(x, y) && !instructions) 
			{
				leave();
			}
		}
		
		// Starting from 2.5, coins are paid once the countdown drops below 1 (after about 1.5 s),
		// and gameOver() fires at 0; coinsRewarded stops the payout from repeating.
		if(gameOverT > 0) 
		{
			gameOverT -= delta;
			
			if(!coinsRewarded && gameOverT < 1) 
			{
				g.playSound(a.coinS);
				g.addCoins(25);
				coinsRewarded = true;
				
				for(int j = 0; j < 25; j++) 
				{
					coins.add(new Coin(g, MathUtils.random(0, WIDTH), MathUtils.random(0, HEIGHT)));
				}
			}
			
			if(gameOverT <= 0 && !gameOver) 
			{
				gameOver();
			}
		}
		
		// Walking backwards lets removeIndex drop a faded coin without skipping the next one.
		for(int i = coins.size-1; i >= 0; i--) 
		{
			Coin coin = coins.get(i);
			coin.update(delta);
			
			if(coin.alpha <= 0) 
			{
				coins.removeIndex(i);
			}
		}
		
		// The board is frozen during the countdown and after game over; coins above still animate.
		if(gameOver || gameOverT > 0) 
		{
			return;
		}
		
		// Taps at y 720 and above land in the strip that holds the exit button, not on the grid.
		if(justTouched && y < 720) 
		{
			if(!instructions) 
			{
				// Example: a tap at (130, 650) gives col 1, floor(650/120) = 5, so row 0 and index
				// 1, the second tile of the top row.
				int col = MathUtils.floor(x / 120),
						row = 5 - MathUtils.floor(y / 120);
						
				int index = row * 4 + col;
				
				// Indices 0 and 23 are the untypable corner cells, so taps there do nothing.
				if(index > 0 && index < 23) 
				{
					g.playSound(turnS);
					// A type-1 tile steps 0, 1, 0, and a type-0 tile steps 0, 1, 2, 3, 0, keeping
					// values within the ranges reset() produces.
					++pipeRotation[index];
					if(pipeType[index] == 0 && pipeRotation[index] > 3) 
					{
						pipeRotation[index] = 0;
					}
					if(pipeType[index] == 1 && pipeRotation[index] > 1) 
					{
						pipeRotation[index] = 0;
					}
				
					if(victorious()) 
					{
						gameOverT = 2.5f;
						g.playSound(correctS);
					}
				}
			}
		}
		
		updateInstructions();
	}
	
	boolean victorious() 
	{
		// Only the cells from 1 to 22 that have a target are compared; a single mismatch means the
		// puzzle is not solved.
		for(int i = 1; i < 23; i++) 
		{
			if(mapRotation[currentMap][i] > -1 && mapRotation[currentMap][i] != pipeRotation[i]) 
			{
				return false;
			}
		}
		return true;
	}
	
	public void draw() 
	{
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		//backgrounds, etc.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		for(int i = 0, p = 0; i < 6; i++) 
		{
			for(int j = 0; j < 4; j++, p++) 
			{
				if(p > 0 && p < 23) 
				{
					// Alpha is gameOverT - 1 clamped to 0..1: 1 at the start of the countdown, 0.5
					// at 1.5, and 0 from 1 down and after game over.
					if((gameOverT > 0 || gameOver) && mapRotation[currentMap][p] == -1) 
					{
						b.setColor(1, 1, 1, MathUtils.clamp(gameOverT - 1f, 0, 1));
					}
					// Rotation is about the tile centre (60, 60), clockwise by 90 degrees per
					// step; row i is drawn at y = 600 - i * 120, the inverse of the tap mapping.
					b.draw(pipeR[pipeType[p]], j * 120, 600 - i * 120, 60, 60, 120, 120, 1, 1, pipeRotation[p] * -90);
					b.setColor(Color.WHITE);
				}
			}
		}
		
		for(Coin coin : coins) 
		{
			coin.draw();
		}
		
		drawDefaultUI();
		drawInstructions();
		b.end();
		
		
		drawGameOver();
	}
	
	private void drawDebug() 
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * instrAlpha moves 2 per second, so a full fade in or out takes half a second.
	 */
	void updateInstructions() 
	{
		if(instructions) 
		{
			if(instrAlpha < 1) 
			{
				instrAlpha += 2 * delta;
				if(instrAlpha > 1) 
				{
					instrAlpha = 1;
				}
			}
		}
		
		if(!instructions) 
		{
			if(instrAlpha > 0) 
			{
				instrAlpha -= 2 * delta;
				if(instrAlpha < 0) 
				{
					instrAlpha = 0;
				}
			}
		}
		
		// Buttons respond only when the panel is almost fully shown, so taps during a fade are
		// ignored.
		if(justTouched && instrAlpha >= 0.95f) 
		{
			if(playCirc.contains(x, y)) 
			{
				instructions = false;
			} 
			else if(closeCirc.contains(x, y)) 
			{
				leave();
			}
		}
	}

	public void leave() 
	{
		 g.appTransition.start(1);
	}

	void reset()
	{
		coinsRewarded = false;
		gameOver = false;
		coins.clear();
		
		// Rotations are random within each type's range, so the board starts scrambled against the
		// targets.
		currentMap = gen.nextInt(mapType.length);
		
		for(int i = 1; i < 23; i++) 
		{
			pipeType[i] = mapType[currentMap][i];
			
			if(pipeType[i] == 0) 
			{
				pipeRotation[i] = gen.nextInt(4);
			} 
			else 
			{
				pipeRotation[i] = gen.nextInt(2);
			}
		}
	}
	
	public void load() 
	{
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		
		reset();
		
		loadAssets();
		communicator.showBanners(false);
	}
	
	private void loadAssets() 
	{
		// Setting this flag makes update() only poll loading until every queued asset is ready.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC +".mp3", Music.class);
		manager.load("games/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("games/"+folder+"/correct.mp3", Sound.class);
		manager.load("games/"+folder+"/turn.mp3", Sound.class);
		
	}
	
	private void updateAssets() 
	{
		loadingProgress = manager.getProgress();
		// manager.update() returns true once all queued assets are loaded, so the lookups below
		// cannot miss.
		if(manager.update()) 
		{
			a.setMusic(manager.get("music/music" + MUSIC +".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("games/"+folder+"/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			
			Tools.loadArray(atlas, pipeR, "pipe");
			
			correctS = manager.get("games/"+folder+"/correct.mp3", Sound.class);
			turnS = manager.get("games/"+folder+"/turn.mp3", Sound.class);
			
			loadingAssets = false;
		}
		
	}
	
	private void gameOver() 
	{
		gameOver = true;
		// State 0 is passed to the listener, which calls reset(), when the transition finishes.
		transition.start(0);
	}
	
	public void dispose() 
	{
		manager.clear();
	}
	private void drawGameOver() 
	{
		transition.draw();
		
		// The transition is drawn every frame; the text is drawn only after gameOver is set.
		if(!gameOver) 
		{
			return;
		}
		
		b.begin();
		a.font.setColor(1, 1, 1,1);
		a.font.getData().setScale(1);
		a.font.draw(b, "Good Job!", 0, 460, 480, Align.center, true);
		b.end();
	}
	
	void drawDefaultUI() 
	{
		float alpha = 1 - instrAlpha;
		b.setColor(1,1,1,alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1,1,1,1);
		
		g.drawCoins(-2, 245);
	}
	
	void drawInstructions() 
	{
		if(instrAlpha == 0) 
		{
			return;
		}
		
		b.setColor(1,1,1,instrAlpha);
		// The panel is centred on x 245 and scaled by instrAlpha around its middle, so it grows in
		// and shrinks out as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 
									200, 
									a.w(instructionsR)/2,
									a.h(instructionsR)/2,
									a.w(instructionsR),
									a.h(instructionsR),
									instrAlpha,
									instrAlpha,
									0);
		b.setColor(1,1,1,1);
	}
}
