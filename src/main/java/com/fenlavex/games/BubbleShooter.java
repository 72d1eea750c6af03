/*
 * Runs a bubble shooter mini-game. The player drags above the cannon to aim and releases to fire
 * the loaded colour. The shot bounces off the side walls until it overlaps a grid ball or reaches
 * the top, where parkBall snaps it into a hex-offset cell. Every ball lives both in the balls list
 * (used for drawing and collision) and in grid, indexed by column and row. After parking, getChain
 * collects same-colour neighbours; three or more are removed, then removeUnlinked drops groups cut
 * off from row 0. load must run first: it resets state and queues assets that update polls until
 * ready.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

public class BubbleShooter extends AppHandler{
	/**
	 * Set once any ball sinks to y 256 or lower; it stops aiming, shooting and grid movement in
	 * update until the transition resets the game.
	 */
	private boolean gameOver;
	
	protected static final float CANNON_BALL_OFFSET_Y = 5f;
	protected static final float CANNON_CENTER_Y = 90f;
	/**
	 * Aim in degrees, where 90 points straight up; draw rotates the cannon sprites by this minus
	 * 90.
	 */
	private float cannon_angle_degrees = 90;
	
	//vertical distance between grid rows
	protected static final float D = 41.8f;
	
	/**
	 * GRID_MAX (21) is the row count parkBall subtracts from to turn a height into a row index
	 * counted from the top.
	 */
	protected static final int GRID_HEIGHT = 19;
	protected static final int GRID_MAX = GRID_HEIGHT+2;
	protected static final int GRID_WIDTH = 10;
	
	Bone handBone;
	
	/**
	 * Pixels per second of the shot; velX and velY are scaled from it.
	 */
	private float BALL_SPEED = 730;
	protected static final float MAX_DOTS = 70;
	
	/**
	 * Live velocity of the ball in flight, copied from velX/velY at release; only this X component
	 * flips on wall bounces, so the aim preview is unaffected.
	 */
	private float ballVelX, ballVelY;
	//ball radius
	protected static final float R = 24;
	/**
	 * One region per colour 0..5; every colour field indexes this array.
	 */
	TextureRegion[] ballR = new TextureRegion[6];
	/**
	 * Indexed as grid[column][row], with row 0 at the top; odd rows are shifted right by R and use
	 * one column fewer.
	 */
	public Ball[][] grid = new Ball[GRID_WIDTH][GRID_HEIGHT];
	
	Random gen = new Random();
	Sound shootS;
	Sound[] landS = new Sound[4];
	
	/**
	 * center is the pivot for the aim angle, origin the spawn point of each shot; ball_pos is
	 * moved during flight and reset to origin.
	 */
	Vector2 center = new Vector2(240, 95), ball_pos = new Vector2();
	Vector2 origin = new Vector2(240, 95);
	
	/**
	 * first_color is loaded in the cannon and second_color is the next ball, drawn near the pet's
	 * hand.
	 */
	private int first_color, second_color;
	/**
	 * Fade-in levels raised by ballsAlpha after a swap or reload.
	 */
	private float second_alpha, first_alpha;
	/**
	 * Colour of the ball in flight, captured at fire time because loadCannon immediately advances
	 * first_color.
	 */
	private int color;
	/**
	 * Aim velocity, recomputed while dragging and used for the trajectory preview.
	 */
	private float velX, velY;
	Circle player_ball = new Circle();
	private boolean holdBall,justTouched;
	private boolean ballActive;
	
	private int score;
	
	/**
	 * combo_t is the seconds left to show the combo text (negative hides it); combo_offset lifts
	 * that text 30 px per second.
	 */
	private float combo_t, combo_offset;
	private String combo_text;
	private int combo;
	/**
	 * How far the grid has slid down from its rest positions; kept within [0, 2*D) by moveBalls.
	 */
	private float grid_offset;
	/**
	 * Distance to slide this frame, already multiplied by delta.
	 */
	private float vel_balls;
	
	/**
	 * Touch areas in screen coordinates, tested with Circle.contains.
	 */
	Circle swap = new Circle(160, 35, 70);
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 738, 34);
	
	static final String folder = "bubbleShooter";
	private float pausedDelay;

	/**
	 * balls holds every live grid ball. connArray and chainArray are scratch lists for the two
	 * searches, and linkedArray holds balls already proven anchored during one removeUnlinked
	 * pass.
	 */
	ArrayList<Ball> balls = new ArrayList<Ball>();
	ArrayList<Ball> connArray = new ArrayList<Ball>();
	ArrayList<Ball> chainArray = new ArrayList<Ball>();
	ArrayList<Ball> linkedArray = new ArrayList<Ball>();
	
	TextureRegion backgroundR;
	AssetManager manager;
	CoinManager coinManager;
	
	private float animTimer;
	private boolean instructions;
	private float instrAlpha;
	TextureRegion instructionsR, trajectoryR, swapR, cannonOverR, cannonUnderR, cannonSupportR;
	
	Particles particles;
	private float delta;
	private boolean isTouched;
	private float x;
	private float y;
	public boolean active;
	
	static final int MUSIC = 20;
	
	Transition transition;
	/**
	 * Called when a transition finishes; the game-over transition therefore restarts the game.
	 */
	TransitionListener listener = new TransitionListener(){
		public void transitionDone(int id){reset();}
	};
	public BubbleShooter(Game game){
		super(game);
		
		manager = new AssetManager();
		
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		particles = new Particles();
		
		ball_pos.set(origin);
		// One pixel under a grid ball's radius, so the shot must actually touch a ball to stop.
		player_ball.radius = R-1;
		
		populateGrid();

	}
	public void reset(){
		gameOver = false;
		cannon_angle_degrees = 90;
		ballActive = false;
		combo_t = -1;
		
		balls.clear();
		
		first_color = MathUtils.random(5);
		second_color = MathUtils.random(5);
		
		// The grid must be emptied before populateGrid, because each Ball constructor writes
		// itself into grid and stale references would survive otherwise.
		for(int y=0; y<GRID_HEIGHT; y++)
		for(int x=0; x<GRID_WIDTH; x++)
			grid[x][y] = null;
		
		second_alpha = 1;
		first_alpha = 1;
		
		grid_offset = 0;

		score = 0;
		
		coinManager.clear();
		populateGrid();
	}
	@Override
	public void dispose(){
		
		manager.clear();
		active = false;
	}
	public void update(float delta){
		this.delta = delta;
		// Input is snapshotted once per frame so every method sees the same touch state.
		this.isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		this.x = g.m.x;
		this.y = g.m.y;
		
		// Nothing else runs until updateAssets reports that every queued asset is loaded.
		if(loadingAssets){
			updateAssets();
			return;
		}
		
		coinManager.update(delta);
		transition.update(delta);
		
		if(!gameOver && !instructions){
			
			// Touches above y = 227 (160+67) start aiming; a touch on the swap circle exchanges
			// the two colours and restarts both fades instead.
			if(justTouched){
				if(swap.contains(x, y)){
					int tmp = first_color;
					first_color = second_color;
					second_color = tmp;
					
					first_alpha = 0;
					second_alpha = 0;
				}//swap colors
				else if(y > 160+67 && !holdBall)
					holdBall = true;
			}

			if(holdBall){
				if(isTouched && y>160+67){
					// atan2 gives radians and 57.2957795 converts them to degrees. For example, a
					// touch at (340, 195) with center (240, 95) gives 45, so velX = velY ≈
					// 730*0.707 ≈ 516.
					cannon_angle_degrees = MathUtils.atan2(y-center.y, x-center.x)*57.2957795f;
					velX = BALL_SPEED*MathUtils.cosDeg(cannon_angle_degrees);
					velY = BALL_SPEED*MathUtils.sinDeg(cannon_angle_degrees);
					
				}
				// Release fires only when no shot is in flight; otherwise holdBall stays true and
				// the shot fires with the last aim on the first frame after the previous ball
				// parks.
				if(!isTouched && !ballActive){
					holdBall = false;
					ballVelX = velX;
					ballVelY = velY;
					fireCannon(x, y);
				}
			}

			if(combo_t>=0){
				combo_offset += 30*delta;
				combo_t -= delta;
			}
			if(ballActive)shootBall();

			ballsAlpha();
			moveBalls();

		}
		// The exit button is checked outside the play block, so it still works after game over.
		if(justTouched && exitCirc.contains(x, y) && !instructions)leave();
		updateInstructions();
	}
	/**
	 * Only queues the loads; updateAssets, called from update, pumps the manager and takes the
	 * results.
	 */
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("games/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("games/"+folder+"/shoot.mp3", Sound.class);
		for(int i=0; i<4; i++)manager.load("games/"+folder+"/land"+i+".mp3", Sound.class);

		
	}
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		if(manager.update()){
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));

			TextureAtlas atlas = manager.get("games/"+folder+"/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			trajectoryR = atlas.findRegion("trajectory");
			
			cannonOverR = atlas.findRegion("cannonOver");
			cannonUnderR = atlas.findRegion("cannonUnder");
			cannonSupportR = atlas.findRegion("cannonSupport");
			
			swapR = atlas.findRegion("swap");

			Tools.loadArray(atlas, ballR, "ball");

			shootS = manager.get("games/"+folder+"/shoot.mp3", Sound.class);
			for(int i=0; i<4; i++)landS[i] = manager.get("games/"+folder+"/land"+i+".mp3", Sound.class);

			// The flag is cleared before onAssetsLoaded so the next update runs normal play.
			loadingAssets = false;onAssetsLoaded();
		}
	}
	private void onAssetsLoaded(){
		g.pet.setIdle();
		g.pet.setShadowActive(true);
		// Used in draw to place the next ball; draw checks it for null, so frames before loading
		// finishes still render.
		handBone = g.pet.spine.getSkel().findBone("Arm");
	}
	public void load(){
		communicator.showBanners(false);
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	/**
	 * Fades at 1.3 per second, so a full fade-in takes about 0.77 s.
	 */
	public void ballsAlpha(){
		if(first_alpha<1){
			first_alpha += delta*1.3f;
			if(first_alpha>1)first_alpha = 1;
		}
		if(second_alpha<1){
			second_alpha += delta*1.3f;
			if(second_alpha>1)second_alpha = 1;
		}
	}
	public void fireCannon(float targX, float targY){
		color = first_color;
		ballActive = true;
		g.playSound(shootS);
		
		ball_pos.set(origin);
		loadCannon();
	}
	/**
	 * Shifts the queue: the next colour becomes loaded (fading in) and a new random next colour in
	 * 0..5 is drawn.
	 */
	public void loadCannon(){
		first_alpha = 0;
		first_color = second_color;
		second_color = gen.nextInt(6);
		ball_pos.set(origin);
	}
	public void moveBalls(){
		//the grid moves fast while the watched row has a gap, otherwise at a score-based speed
		if(grid_offset <= D){
			// While offset is at most D, row 3 is watched; it is an odd row with 9 slots, hence
			// the GRID_WIDTH-1 bound. The speed branch is reached only when no gap was found.
			// Example: score 2500 gives delta*3.5, i.e. 3.5 px per second. From 20000 up no branch
			// matches, and the previous frame's value is kept.
			for(int x=0; x<GRID_WIDTH-1; x++){
				if(grid[x][3] == null){
					vel_balls = (delta*40);
					break;
				}
				if(x==GRID_WIDTH-2){
					if(score<1000)vel_balls = (delta*2.5f);
					else if(score<5000)vel_balls = (delta*3.5f);
					else if(score<10000)vel_balls = (delta*5f);
					else if(score<20000)vel_balls = (delta*7f);
				}
			}
		}else{
			// Past D, row 2 is watched instead; it is an even row with all 10 slots.
			for(int x=0; x<GRID_WIDTH; x++){
				if(grid[x][2] == null){
					vel_balls = (delta*40);
					break;
				}
				if(x==GRID_WIDTH-1){
					if(score<1000)vel_balls = (delta*2.5f);
					else if(score<5000)vel_balls = (delta*3.5f);
					else if(score<10000)vel_balls = (delta*5f);
					else if(score<20000)vel_balls = (delta*7f);
				}
			}
		}
		
		grid_offset += vel_balls;
		// Two rows span 2*D = 83.6 px. Subtracting rather than zeroing carries the remainder into
		// the next cycle.
		if(grid_offset>=D*2){
			grid_offset -= D*2;
			// Every ball moves down two rows before insertNewRows, so rows 0 and 1 are vacant when
			// the new balls register there.
			for(Ball b: balls)b.moveGridPosDown();

			insertNewRows();
		}
		
		// The freshly inserted rows also move this frame, which keeps them aligned with the rest.
		for(Ball b: balls)b.moveBallsDown(vel_balls);
	}
	public void insertNewRows(){
		float ball_x, ball_y;
		int ball_color;
		for(int y=0; y<2; y++)
		for(int x=0; x<GRID_WIDTH; x++){
			ball_color = gen.nextInt(6);
			// Placed at rest height minus the current offset so the new rows line up with the
			// shifted grid. Example: row 0 with offset 1 gives y = 877.8+24-1 = 900.8.
			ball_y = 877.8f-D*y+R - grid_offset;
			
			if(y%2==0)ball_x = x*R*2+R;
			else{
				ball_x = x*R*2+R*2;
				if(x == GRID_WIDTH-1)break;
			}
			
			Ball newball = new Ball(ball_x, ball_y, ball_color, x, y);
			balls.add(newball);
		}
	}
	public void shootBall(){
		ball_pos.add(ballVelX*delta, ballVelY*delta);
		
		// 25 and 455 are one radius plus a pixel from the 480-wide edges; the position is clamped
		// and the X velocity reflected.
		if(ball_pos.x > 455) {ball_pos.x = 455; ballVelX *= -1;}
		else if(ball_pos.x < 25) {ball_pos.x = 25; ballVelX *= -1;}
		
		player_ball.set(ball_pos.x, ball_pos.y, R-1);
		for(int i=0; i<balls.size(); i++){
			Ball b = balls.get(i);
			if(Intersector.overlaps(player_ball, b.circ)){
				parkBall();
				return;
			}
		}
		//park at the top row when nothing is hit on the way up
		if(ball_pos.y >= 877.8f+R-grid_offset){
			ball_pos.y = 877.8f+R-grid_offset;
			parkBall();
		}

	}
	public void parkBall(){
		int tileX, tileY;
		
		// Converts height to a row counted from the top. Example: y+offset = 901.8 gives
		// floor(21.57) = 21, so the row is 21-21 = 0; y+offset = 820 gives floor(19.6) = 19, so
		// the row is 2.
		tileY = (int)(GRID_MAX - Math.floor((ball_pos.y + grid_offset)/D));
		
		if(tileY%2==0){
			// Even rows have centres at R + 2R*column; x = 100 gives floor(100/48) = 2, snapping x
			// to 120.
			tileX = (int)Math.floor(ball_pos.x/(R*2));
			ball_pos.x = tileX*R*2+R;
		}
		else{
			// Odd rows are offset by R and clamped to columns 0..8; x = 100 gives floor(76/48) =
			// 1, snapping x to 96.
			tileX = (int)Math.floor((ball_pos.x-R)/(R*2));
			if(tileX <0)tileX = 0;
			if(tileX>GRID_WIDTH-2)tileX = GRID_WIDTH-2;
			ball_pos.x = tileX*R*2+R*2;
		}
		
		ball_pos.y = 877.8f-tileY*D+R-grid_offset; 

		Ball newball = new Ball(ball_pos.x, ball_pos.y, color, tileX, tileY);
		balls.add(newball);
		g.playSound(landS[MathUtils.random(landS.length-1)]);
		
		//CHECK CONNECTIONS
		chainArray.clear();
		// The search starts with the parked ball itself, so a size above 2 means three or more
		// matching balls.
		getChain(tileX, tileY, color);
		if(chainArray.size()> 2){
			combo = 0;
			int x, y;
			for(int i=0; i<chainArray.size(); i++){
				x = chainArray.get(i).tileX;
				y = chainArray.get(i).tileY;
				particles.createParticle(grid[x][y].x, grid[x][y].y);
				coinManager.addCoins(1, grid[x][y].x, grid[x][y].y, 1);
				balls.remove(grid[x][y]);
				grid[x][y] = null;
				combo++;
			}
			// Falling balls also increment combo, so dropping a cut-off group raises the combo
			// tier and reward in showCombo.
			removeUnlinked();
			showCombo();
		}
		
		ballActive = false;
	}
	public void projectTrajectory(){
		float projX = origin.x;
		float projY = origin.y;
		float calc;
		// Simulates 0.01 s steps of the aim velocity, mirroring x at the walls. Every third dot
		// after the twelfth is drawn, with alpha (MAX_DOTS-1-d)/MAX_DOTS: d=12 gives 57/70 ≈ 0.81
		// and d=69 gives 0.
		for(int d=0; d<MAX_DOTS; d++){
			projX += velX*0.01f;
			
			//mirror the dots off the side walls
			if(projX>455)
				calc = 455-(projX-455);
			else if(projX<25&&projX>0)
				calc = 25+(25-projX);
			else if(projX<0)
				calc = 25+(projX-25)*-1;
			else calc = projX;

			projY += velY*0.01f;
			
			if(d%3 == 0 && d>11){
				// Must run between b.begin() and b.end(); draw calls it there.
				b.setColor(1, 1, 1, (d-MAX_DOTS+1)*-1/MAX_DOTS);
				m.drawTexture(trajectoryR, calc, projY);
				b.setColor(1, 1, 1, 1);}
		}
	}
	public void showCombo(){
		// More than 3 removed shows text and awards combo*15 points and combo+3 coins; combo 6
		// gives 90 points and 9 coins. Smaller removals give combo coins and a flat 30 points.
		if(combo>3){
			switch(combo){
			case 4: combo_text = "Good Job!"; break;
			case 5: combo_text = "Heavenly!"; break;
			case 6: combo_text = "Smashing!"; break;
			case 7: combo_text = "Unbelievable!"; break;
			case 8: combo_text = "Exquisite!"; break;
			case 9: combo_text = "Superb!"; break;
			case 10: combo_text = "Awesome!"; break;
			case 11: combo_text = "Outstanding!"; break;
			case 12: combo_text = "Incredible!"; break;
			default: combo_text = "Exceptional!";
			}
			score += combo*15;
			g.addCoins(combo+3);
			combo_t = 1.5f;
			combo_offset = 0;

		}
		else{
			g.addCoins(combo);
			score += 30;
		}
		
		g.playSound(a.coinS);
	}
	/**
	 * Rejects empty cells and balls already in connArray; contains is a linear scan by equality.
	 */
	public boolean isNewConnection(int tx, int ty){
		Ball b = grid[tx][ty];
		if(b==null)return false;
		
		if(connArray.contains(b)) return false;
		else return true;
	}
	public boolean isNewChain(int tx, int ty){
		Ball b = grid[tx][ty];
		if(b==null)return false;
		
		if(chainArray.contains(b))return false;
		else return true;
	}
	/**
	 * Depth-first search over the six hex neighbours. Even rows skip the two right-hand diagonals
	 * and odd rows the two left-hand ones, leaving 6 of the 3x3 box. On reaching a row-0 neighbour
	 * it flags the starting ball (connArray's first entry) as connected and stops expanding at
	 * that level.
	 */
	private void getConnections(int tx, int ty){
		connArray.add(grid[tx][ty]);
		
		for(int y = ty-1; y<ty+2; y++)
		for(int x = tx-1; x<tx+2; x++){
			if(y>=0 && x>=0 && x<=GRID_WIDTH-1)
			if(! (x==tx && y==ty)){
				if(ty%2==0){
					if(x!=tx+1 || y!=ty-1)
					if(x!=tx+1 || y!=ty+1)
					if(isNewConnection(x, y)){
						if(y==0){
							connArray.get(0).connected = true;
							return;
						}
						getConnections(x, y);}
				}else{
					if(x!=tx-1 || y!=ty-1)
					if(x!=tx-1 || y!=ty+1)
					if(isNewConnection(x, y)){
						if(y==0){
							connArray.get(0).connected = true;
							return;
						}
						getConnections(x, y);}
				}
			}
		}
	}
	/**
	 * Same neighbour rule as getConnections, but it only follows balls whose colour matches
	 * chain_color, collecting them in chainArray.
	 */
	public void getChain(int tx, int ty, int chain_color){
		chainArray.add(grid[tx][ty]);
		
		Ball b;
		for(int y = ty-1; y<ty+2; y++)
		for(int x = tx-1; x<tx+2; x++){
			if(y>=0 && x>=0 && x<=GRID_WIDTH-1)
			if(! (x==tx && y==ty)){
				if(ty%2==0){
					if(x!=tx+1 || y!=ty-1)
					if(x!=tx+1 || y!=ty+1){
						b = grid[x][y];
						if(b!=null)
						if(chain_color==b.color)
						if(isNewChain(x, y))getChain(x, y, chain_color);}
				}else{
					if(x!=tx-1 || y!=ty-1)
					if(x!=tx-1 || y!=ty+1){
						b = grid[x][y];
						if(b!=null)
						if(chain_color==b.color)
						if(isNewChain(x, y))getChain(x, y, chain_color);}
				}
			}
		}
	}
	
	
	/**
	 * For each ball below row 1 not yet known to be anchored, collects its group. A group with no
	 * row-0 contact is removed as falling. Otherwise every member joins linkedArray so it is
	 * skipped later, and the flag is cleared so the next search starts fresh.
	 */
	public void removeUnlinked(){
		Ball b;
		linkedArray.clear();
		for(int y=0; y<GRID_HEIGHT; y++)
		for(int x=0; x<GRID_WIDTH; x++){
			b = grid[x][y];
			if(b!=null)
			if(y>1)
			if(!linkedArray.contains(b)){
				connArray.clear();
				getConnections(x, y);
				if(!connArray.get(0).connected){
					for(int i=0; i<connArray.size(); i++){
						particles.createParticle(connArray.get(i).x, connArray.get(i).y);
						coinManager.addCoins(1, connArray.get(i).x, connArray.get(i).y, 1);
						balls.remove(connArray.get(i));
						grid[connArray.get(i).tileX][connArray.get(i).tileY] = null;
						combo++;
					}
				}
				else{
					connArray.get(0).connected = false;
					for(int i=0; i<connArray.size(); i++){
						linkedArray.add(connArray.get(i));
					}
				}
					
			}
		}
	}
	
	
	/**
	 * Builds the five opening rows at rest height; no offset is subtracted because reset and the
	 * constructor start with grid_offset at 0.
	 */
	public void populateGrid(){
		float ball_x, ball_y;
		int ball_color;
		for(int y=0; y<5; y++)
		for(int x=0; x<GRID_WIDTH; x++){
			ball_color = gen.nextInt(6);
			ball_y = 877.8f-D*y+R;
			
			if(y%2==0)ball_x = x*R*2+R;
			else{
				ball_x = x*R*2+R*2;
				if(x == GRID_WIDTH-1)break;
			}
			
			Ball newball = new Ball(ball_x, ball_y, ball_color, x, y);
			balls.add(newball);
		}

	}
	/**
	 * Draws from back to front. drawGameOver runs after b.end() because it starts its own batch
	 * for the text.
	 */
	public void draw(){
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		g.pet.draw(70,20, delta);
		g.pet.setSize(0.7f);
		if(ballActive)g.pet.lookAt(ball_pos.x, ball_pos.y);
		else g.pet.moveEyesRandomly(delta);
		
		m.drawTexture(cannonSupportR, 240, 50);
		//cannon under
		b.draw(cannonUnderR, 240-a.w(cannonUnderR)/2, 56.5f, a.w(cannonUnderR)/2, a.h(cannonUnderR)/2-19, a.w(cannonUnderR), a.h(cannonUnderR), 1, 1, cannon_angle_degrees-90);
		//first ball
		b.setColor(1, 1, 1, first_alpha);
		b.draw(ballR[first_color], origin.x-25, origin.y-25, 25, 25, 50, 50, 1, 1, cannon_angle_degrees-90);
		b.setColor(1, 1, 1, second_alpha);
		
		//second ball
		b.draw(ballR[second_color], 50, -4+(handBone!=null?handBone.getWorldY():0), 40, 40);
		b.setColor(1, 1, 1, 1);
		if(ballActive)b.draw(ballR[color], ball_pos.x-25, ball_pos.y-25, 50, 50);

		//balls
		Ball ball;
		for(int i=0; i<balls.size(); i++){
			ball = balls.get(i);
			b.draw(ballR[ball.color], ball.circ.x-25, ball.circ.y-25, 50, 50);
		}
		b.draw(cannonOverR, 240-a.w(cannonOverR)/2, 56.5f, a.w(cannonOverR)/2, a.h(cannonOverR)/2-19, a.w(cannonOverR), a.h(cannonOverR), 1, 1, cannon_angle_degrees-90);
		particles.drawParticles(b, delta);
		
		if(holdBall)projectTrajectory();
		
		coinManager.draw();
		
		// Fully opaque for the first 0.5 s of the 1.5 s display, then fades as combo_t falls to 0.
		if(combo_t>0){
			float calc;
			if(combo_t>1)calc = 1;
			else calc=combo_t;
			a.font.setColor(1,1,1, calc);
			a.font.getData().setScale(0.6f);
			a.font.draw(b, combo_text, 0, 600+combo_offset,480, Align.center, true);
		}
		
		m.drawTexture(swapR, swap.x, swap.y);
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		drawGameOver();
	}
	private void drawGameOver(){
		transition.draw();
		
		if(gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);	
			b.end();
		}
	}
	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float alpha = 1-instrAlpha;
		b.setColor(1,1,1,alpha);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1,1,1,1);
		g.drawCoins(-2, 263);
	}
	void drawInstructions(){
		if(instrAlpha==0)return;
		
		b.setColor(1,1,1, instrAlpha);
		b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}
	
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}
	/**
	 * Fades at 2 per second toward shown or hidden. Taps register only once the panel is at least
	 * 95% opaque, so a half-faded panel can't be dismissed.
	 */
	void updateInstructions(){
		if(instructions){
			if(instrAlpha<1){
				instrAlpha += delta*2;
				if(instrAlpha>1)instrAlpha = 1;
			}
		}
		if(!instructions){
			if(instrAlpha>0){
				instrAlpha -= delta*2;
				if(instrAlpha<0)instrAlpha = 0;
			}
		}
		
		if(!justTouched)return;
		if(instrAlpha<0.95f)return;
		
		if(playCirc.contains(x,y)){
			instructions = false;
			return;
		}
		if(closeCirc.contains(x,y)){
			leave();
			return;
		}
	}
	@Override
	public void leave(){g.appTransition.start(1);}
	
	/**
	 * The pool preallocates 5 effects and caps at 20; createParticle silently drops requests while
	 * 20 are active.
	 */
	public class Particles{
		protected static final int MAX_EFFECTS = 20;
		protected static final float particleCD = 0.4f;
		ParticleEffectPool effectPool;
		float[] colors = new float[3];
		
		Array<PooledEffect> effects = new Array<PooledEffect>();
		public Particles(){
			ParticleEffect pe = new ParticleEffect();
			pe.load(Gdx.files.internal("data/particle"), Gdx.files.internal("data"));
			effectPool = new ParticleEffectPool(pe, 5, MAX_EFFECTS);
		}
		public void createParticle(float x, float y){
			if(effects.size >= MAX_EFFECTS)return;
			PooledEffect effect = effectPool.obtain();
			effect.setPosition(x, y);
			effect.start();
			effects.add(effect);
		}

		public void drawParticles(SpriteBatch batch, float delta){
			PooledEffect effect;
			for (int i = 0; i < effects.size; i++) {
				effect = effects.get(i);
				effect.draw(batch, delta);
				if (effect.isComplete()) {
					// Completed effects go back to the pool and are removed in place; decrementing
					// i keeps the next effect from being skipped.
					effect.free();
					effects.removeIndex(i);
					i--;
				}
			}
		}
	}
	/**
	 * x and y track the drawn position, circ is the collision shape, and connected is a scratch
	 * flag used by getConnections.
	 */
	public class Ball{
		Circle circ = new Circle();
		int tileX, tileY;
		float y, x;
		boolean connected;
		int color;
		
		public Ball(float x, float y, int cloor, int tx, int ty){
			color = cloor;
			tileX = tx;
			tileY = ty;
			this.y = y;
			this.x = x;
			
			// Constructing a Ball registers it in grid immediately, so creation alone claims the
			// cell.
			grid[tx][ty] = this;
			circ.set(x, y, R);
		}
		
		public void moveBallsDown(float amount){
			y -= amount;
			circ.y = y;
			
			if(y<=256){
				gameOver();
			}
		}
		public void moveGridPosDown(){
			// A ball two rows above may already have moved into this cell during the same pass, so
			// the cell is cleared only if this ball still owns it.
			if(grid[tileX][tileY] == this)
				grid[tileX][tileY] = null;
			tileY += 2;
			grid[tileX][tileY] = this;
		}
	}//Ball

}
