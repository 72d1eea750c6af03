/*
 * Runs a single-screen brick breaker game in a 480 by 800 world. Each update copies touch input
 * from the shared manager, then moves the paddle, balls, cannon projectiles, falling items and
 * bricks, and draw renders them all in one sprite batch pass. Bricks sit on a 6 by 8 grid, laid
 * out from one of eleven random patterns; each brick tests every ball for overlap in its own
 * update, so balls must move before bricks within a frame. Broken bricks drop items that give
 * coins, an extra ball or a timed cannon. After load(), update only polls the asset manager until
 * everything is ready, and losing every ball starts a transition whose completion listener
 * rebuilds the board.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class BrickBreaker extends AppHandler{
	
	/**
	 * BRICK_W and BRICK_H are the grid cell size, so six 80-wide columns span the 480-wide world.
	 */
	protected static final float BALL_R = 10, 
			PADDLE_W = 125, PADDLE_H = 19
			, BRICK_W = 80, BRICK_H = 40;

	OrthographicCamera cam;
	
	ShapeRenderer debug;
	
	static final int WIDTH = 480, HEIGHT = 800;

	static final String folder = "brickBreaker";

	static final int MUSIC = 5;
	
	static final float BOUNCE_VOL = 0.9f;

	/**
	 * Steering zone is the bottom 3/8 of the screen (y from 0 to 300); touches above it never move
	 * the paddle.
	 */
	Rectangle paddleAreaRect = new Rectangle(0,0, WIDTH, HEIGHT*3f/8f);
	float paddleX = WIDTH / 2f;
	/**
	 * Only x follows paddleX; the y of 70.5 stays fixed, so the paddle top is at 89.5.
	 */
	Rectangle paddleRect = new Rectangle(paddleX - PADDLE_W/2, 70.5f, PADDLE_W, PADDLE_H);
	
	TextureRegion backgroundR, paddleR, powerPadleR, instructionsR, ballR, 
	projectileR, powerBallR, powerFireR;
	/**
	 * Two looks per health level; Brick.updateTexture maps health to an index.
	 */
	TextureRegion[] brickR = new TextureRegion[6];
	Particles particles;
	Sound bounceS;
	Sound[] impactS = new Sound[2];
	
	/**
	 * 0 means hidden and 1 fully shown; updateInstructions moves it toward the current value of
	 * instructions at 2 per second.
	 */
	float instrAlpha;
	/**
	 * Cached each frame so the nested Ball, Projectile and Particles code can use it without a
	 * parameter.
	 */
	float delta;
	
	boolean justTouched;
	boolean isTouched;
	float x, y;
	
	/**
	 * Tap targets on the instructions panel, in world coordinates.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc =  new Circle(168, 245, 60);
	Circle exitCirc = new Circle(WIDTH - 30, HEIGHT-160, 35);
	
	boolean instructions;
	boolean gameStarted;
	boolean gameOver;
	
	Array<Ball> ballArray = new Array<Ball>();
	Array<Brick> brickArray = new Array<Brick>();
	Array<Item> items = new Array<Item>();
	Array<Projectile> projectiles = new Array<Projectile>();
	
	/**
	 * cannonTimer is the power-up time left in seconds; cannonCD is the time until the next shot.
	 */
	float cannonTimer, cannonCD;

	Transition transition;
	
	AssetManager manager;
	
	/**
	 * Builds everything that needs no queued assets: Particles loads its effect files
	 * synchronously here, and the transition's listener resets the board whenever a transition
	 * finishes.
	 */
	public BrickBreaker(Game game) {
		super(game);
	
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		particles = new Particles();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	/**
	 * MathUtils.random(10) includes 10, so there are eleven layouts. i is the column 0..5 and j
	 * the row 0..7, with row 0 at the top; the third argument is starting health 1..3. Every case
	 * adds at least one brick, which matters because an empty brickArray makes update call reset
	 * again.
	 */
	public void populateGrid(){
		switch(MathUtils.random(10)){
		case 0: 
			for(int i = 0; i < 6; i+=2)
			for(int j = 0; j < 8; j++){
				brickArray.add(new Brick(i, j, j % 2 == 0? 1:2));
			} break;
		case 1: 
			for(int i = 0; i < 6; i++)
			for(int j = 0; j < 8; j+=2){
				brickArray.add(new Brick(i, j, i % 2 == 0? 1:2));
			} break;
		case 2: 
			for(int i = 0; i < 6; i++)
			for(int j = 0; j < 8; j++){
				// Keeps the outer column on each side plus the top two and bottom two rows,
				// leaving a 4 by 4 hole.
				if(i<1 || i> 4 || j<2 || j> 5)
				brickArray.add(new Brick(i, j, 2));
			} break;
		case 3: 
			for(int i = 0; i < 6; i+=2)
			for(int j = 0; j < 8; j+=2){
				brickArray.add(new Brick(i, j, j % 4 == 0? 3:1));
			} break;
		case 4: 
			for(int i = 1; i < 5; i++)
			for(int j = 0; j < 8; j++){
				if(j >= 0 && j <= 1 || j >= 6 && j <= 7)
					brickArray.add(new Brick(i,j,
							i == 1 || i == 4? 3 : 2));
				
			} break;
		case 5: 
			for(int i = 0; i < 6; i++)
			for(int j = 0; j < 8; j++){
				
				// Example: i=2, j=3 gives 6 and adds a brick; i=2, j=2 gives 4 and skips the cell.
				if( (j*i) % 3 == 0){
					brickArray.add(new Brick(i, j, 1));
				}
			} break;
		case 6: 
			for(int i = 0; i < 6; i++)
			for(int j = 0; j < 8; j++){
				int x = i*j;
				if( x % 2 == 0){
					brickArray.add(new Brick(i, j,
						x % 4 == 0? 2 : 3));
				}
			} break;
		case 7: 
			for(int i = 0; i < 6; i++)
			for(int j = 0; j < 8; j++){
				int x = i*j;
				// Example: i=3, j=5 gives 15 and health 2; i=4, j=6 gives 24 and health 3.
				if( x > 12 && x < 36){
					brickArray.add(new Brick(i, j,
						x > 20 && x < 28 ? 3 : 2));
				}
			} break;
		case 8:
			for(int i = 0; i < 6; i++)
			for(int j = 0; j < 8; j++){
				// Integer division pairs rows. Example: j=5 gives x=2, so column 2 (x==i) and
				// column 5 (x==i-3) both get health 1.
				int x = j/2;
				if(x == i || x == i-3 || x == i-6 ||
						x == i+3 || x == i+6){
					brickArray.add(new Brick(i, j,
						x == i || x == i-3? 1:2));
				}
			} break;
		case 9:
			for(int i = 0; i < 6; i++)
			for(int j = 0; j < 8; j++){
				// Within the grid this keeps every cell whose column and row share parity, a
				// checkerboard. Example: i=0, j=2 matches i==j-2 and gets health 3; i=1, j=1 gets
				// health 1.
				if(i == j || i == j-2 ||
						i == j-4 || i == j-6 || i == j-8||
						i == j+2 || i == j+4 || i == j+6
						|| i == j+8){
					brickArray.add(new Brick(i, j,
						i == j-2 || i == j-4 || i == j+2
						|| i == j+2? 3:1));
				}
			} break;
		case 10: 
			for(int i = 0; i < 6; i++)
			for(int j = 0; j < 8; j++){
				
				// Integer division first. Example: i=3, j=3 gives 9/2=4, 4%3=1, so it is skipped;
				// i=2, j=3 gives 3, 3%3=0, so it gets a brick.
				if( (j*i)/2 % 3 == 0){
					brickArray.add(new Brick(i, j, 2));
				}
			} break;
		}
	}
	
	void updateInstructions(){
		if(instructions && instrAlpha < 1){
			instrAlpha += delta*2;
			if(instrAlpha > 1)
				instrAlpha = 1;
		} if(!instructions && instrAlpha > 0 ){
			instrAlpha -= delta*2;
			if(instrAlpha < 0)
				instrAlpha = 0;
		}
		
		// Taps are ignored until the panel is almost opaque, so a tap during a fade does nothing.
		// This runs last in update, so the tap that closes the panel cannot also start the game in
		// the same frame.
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
			} else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}
	
	@Override
	public void leave(){
		g.appTransition.start(1);
	}
	
	/**
	 * Gives a fresh layout, a centred paddle, one ball and no power-ups, and holds the ball until
	 * the next tap. Called from load, when the last brick breaks, and when a transition finishes.
	 */
	void reset(){
		brickArray.clear();
		populateGrid();
		projectiles.clear();
		items.clear();
		cannonTimer = 0;
		paddleX = WIDTH/2;
		paddleRect.x = paddleX - paddleRect.width / 2;
		ballArray.clear();
		spawnBall();
		gameStarted = false;
		gameOver = false;
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// Nothing below runs until every queued asset is ready.
		if(loadingAssets){
			updateAssets();
			return;
		}
		if(!instructions && justTouched && !gameStarted){
			gameStarted = true;
		}
	
		// The paddle chases the touch x at up to 2200 px/s without overshooting. At delta 1/60
		// that is about 36.7 px per frame, so a touch 100 px away is reached on the third frame.
		if(isTouched && paddleAreaRect.contains(x, y) && gameStarted){
			if(x > paddleX){
				paddleX += 2200*delta;
				if(paddleX > x)
					paddleX = x;
			} else if(x < paddleX){
				paddleX -= 2200*delta;
				if(paddleX < x)
					paddleX = x;
			}
			paddleRect.set(paddleX - PADDLE_W/2,
					70.5f, PADDLE_W, PADDLE_H);
		}
		
		// Short-circuiting means cannonCD only counts down while power time remains. Shots leave
		// the paddle centre every 0.6 s.
		if( (cannonTimer -= delta) > 0 && (cannonCD -= delta) < 0){
			cannonCD = 0.6f;
			 projectiles.add(new Projectile(
					paddleRect.x + paddleRect.width/2,
					paddleRect.y));
		}
		
		if(gameStarted){
			// Reverse order keeps removeIndex from skipping the next element.
			for(int i = ballArray.size-1; i >= 0; i--){
				Ball b = ballArray.get(i);
				if(b.active){
					b.update();
					if(Intersector.overlaps(b.bounds, paddleRect)){
						g.playSound(impactS[MathUtils.random(1)],
								BOUNCE_VOL);
						// Flips only a falling ball, so a ball still overlapping next frame is not
						// sent back down.
						if(b.velY < 0) b.velY *= -1;
						// Hit offset sets horizontal speed. Example: a ball 62.5 px right of
						// centre gives 62.5/125/2*800 = 200 px/s; a centre hit gives 0.
						b.velX = (b.bounds.x - paddleX) / PADDLE_W / 2 * 800;
						particles.create(b.bounds.x, 89.5f, particles.paddle);
					}
				} else {
					ballArray.removeIndex(i);
				}
			}
		}
		
		for(int i = projectiles.size -1; i>= 0; i--){
			Projectile p = projectiles.get(i);
			p.update();
			if(!p.active)
				projectiles.removeIndex(i);
		}
		
		for(int i = items.size - 1; i >= 0; i--){
			Item item = items.get(i);
			item.update(delta);
			if(item.active && Intersector.overlaps(item.bounds, paddleRect)){
				if(item.isCoin){
					g.addCoins(4);
					g.playSound(a.coinS);
				} else if(item.type == 0){
					spawnBall(item.bounds.x);
				} else {
					cannonTimer = 5;
				}
				item.active = false;
			}
			if(!item.active)
				items.removeIndex(i);
		}
		
		// Brick.update runs the ball collisions, which is why it comes after the ball loop.
		for(int i = brickArray.size-1; i >= 0; i--){
			Brick brick = brickArray.get(i);
			brick.update();
			if(!brick.active){
				brickArray.removeIndex(i);
			}
		}
		
		
		// The !gameOver check keeps the transition from restarting every frame while it plays.
		if(ballArray.size <= 0 && !gameOver){
			gameOver();
		}
		
		// A cleared board resets at once, with no transition.
		if(brickArray.size == 0){
			reset();
		}
		
		transition.update(delta);
		
		if(justTouched && exitCirc.contains(x, y)
				&& !instructions){
			leave();
		}
		
		
		updateInstructions();
	}


	/**
	 * The starting ball sits over the paddle centre with velX 0, so it rises straight up.
	 */
	public void spawnBall(){
		ballArray.add(new Ball(WIDTH / 2, 97.5f,false));
	}

	/**
	 * An extra ball starts where the item was caught, with a random horizontal speed between -180
	 * and 180.
	 */
	public void spawnBall(float x){
		ballArray.add(new Ball(x, 102.5f,true));
	}

	/**
	 * reset runs before loadAssets, so the board exists while assets stream in; Ball's constructor
	 * reads g.a.
	 */
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
	
	
		instrAlpha = 1;
		instructions = true;

		reset();
		
		loadAssets();
	}
	
	/**
	 * Only queues the files; updateAssets polls until they finish.
	 */
	private void loadAssets(){
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas",
				TextureAtlas.class);
		manager.load("games/" + folder + "/bounce.mp3",
				Sound.class);
		manager.load("games/" + folder + "/impact0.mp3",
				Sound.class);
		manager.load("games/" + folder + "/impact1.mp3",
				Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update() returns true once the whole queue is loaded, and only then are the
		// regions and sounds fetched.
		if(manager.update()){
			a.setMusic(manager.get("music/music"+MUSIC+".mp3",
					Music.class));
			TextureAtlas atlas = manager.get(
					"games/" + folder + "/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			ballR = atlas.findRegion("ball");
			Tools.loadArray(atlas, brickR, "brick");
			paddleR = atlas.findRegion("paddle");
			powerPadleR = atlas.findRegion("powerPaddle");
			projectileR = atlas.findRegion("projectile");
			powerBallR = atlas.findRegion("powerBall");
			powerFireR = atlas.findRegion("powerFire");
			
			bounceS = manager.get("games/" + folder + "/bounce.mp3",
					Sound.class);
			impactS[0] = manager.get("games/" + folder + "/impact0.mp3",
					Sound.class);
			impactS[1] = manager.get("games/" + folder + "/impact1.mp3",
					Sound.class);
			
			// Clearing the flag lets update run the game on the next frame.
			loadingAssets = false;
		}
	}
	
	/**
	 * Any finished transition resets the board, including the one gameOver starts.
	 */
	TransitionListener listener = new TransitionListener(){
		@Override
		public void transitionDone(int transition) {
			reset();
		}
	};

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		// Clearing the manager unloads every asset it loaded.
		manager.clear();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// The background covers the whole screen, so it is drawn with blending off; blending comes
		// back on for the sprites.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		// The powered paddle look shows while the cannon timer runs; the sprite is centred on
		// paddleX at y 80.
		b.draw(cannonTimer>0? powerPadleR : paddleR,
				paddleX - a.w(paddleR)/2,
				80-a.h(paddleR)/2);
		
		// Draw order sets the layering: later items appear on top.
		for(Ball b : ballArray)
			b.draw();
		for(Projectile p: projectiles)
			p.draw();
		
		for(Brick b : brickArray){
			b.draw();
		}
		
		for(Item i : items){
			i.draw();
		}
		particles.draw();
		
		drawDefaultUI();
		drawInstructions();
		
		// The batch is ended first because transition.draw is called outside it; the game-over
		// text opens its own batch.
		b.end();
		
		drawGameOver();
		
	}
	
	private void drawGameOver() {
		transition.draw();
		
		if(gameOver){
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			// Centres the text in a 480-wide box at y 460, wrapping on the line break.
			a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
			b.end();
		}
	}

	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r,
				Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1,1,1,alpha);
		m.drawTexture(a.button_exitR,
				exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1,1,1,1);
		g.drawCoins(-2, 168);
	}
	
	void drawInstructions(){
		// Scale equals alpha with the origin at the region centre, so the panel shrinks toward its
		// middle as it fades.
		if(instrAlpha == 0) return;
		b.setColor(1,1,1,instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR)/2,
				200,
				a.w(instructionsR)/2,
				a.h(instructionsR)/2,
				a.w(instructionsR), a.h(instructionsR),
				instrAlpha, instrAlpha,
				0);
		b.setColor(1, 1, 1, 1);
	}
	
	public void spawnItem(float x, float y){
		items.add(new Item(x, y));
	}
	
	/**
	 * A grid brick that checks balls against itself, bounces them off one face per hit, loses one
	 * health per hit and drops an item when broken.
	 */
	public class Brick{
		int gridX, gridY, health, textureIndex;
		Vector2 pos = new Vector2();
		Rectangle bounds = new Rectangle();
		boolean active;
		
		Brick(int x, int y, int t){
			gridX = x;
			gridY = y;
			health = t;
			active = true;
			// Example: gridX 2, gridY 3 gives centre (200, 490); row 0 sits at y 610 and each row
			// is 40 lower.
			pos.set(x*BRICK_W+BRICK_W/2, HEIGHT-190-y*BRICK_H);
			updateTexture();
			// Insetting one pixel per side (78 by 38) keeps neighbouring hit boxes from touching.
			bounds.set(pos.x-BRICK_W/2+1, pos.y-20+1, BRICK_W - 2, BRICK_H - 2);
		}
		
		private void updateTexture(){
			// Health 2 uses index 2 or 3, health 3 uses 4 or 5, anything else uses 0 or 1.
			if(health == 2) textureIndex = MathUtils.random(2,3);
			else if(health == 3) textureIndex = MathUtils.random(4,5);
			else textureIndex = MathUtils.random(1);
		}
		
		public void update(){
			checkCollisions();
			// Uses <= because several hits in one frame can push health below zero.
			if(health <= 0){
				active = false;
				spawnItem(pos.x,pos.y);
			}
		}
		
		public void bounceBottom(Ball b){
			// Each bounce method acts only when the ball moves into that face, so an overlap that
			// lasts several frames costs one health, not one per frame.
			if(b.velY > 0){
				g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
				b.velY *= -1;
				particles.create(b.bounds.x, pos.y-20, particles.brickBottom);
				impact();
			}
		}
		
		public void bounceRight(Ball b){
			if(b.velX < 0){
				g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
				b.velX *= -1;
				particles.create(pos.x+40, b.bounds.y, particles.brickRight);
				impact();
			}
		}
		
		public void bounceTop(Ball b){
			if(b.velY < 0){
				g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
				b.velY *= -1;
				particles.create(b.bounds.x, pos.y+20, particles.brickTop);
				impact();
			}
		}
		
		public void bounceLeft(Ball b){
			if(b.velX > 0){
				g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
				b.velX *= -1;
				particles.create(pos.x-40, b.bounds.y, particles.brickLeft);
				impact();
			}
		}
		
		void impact(){
			health--;
			updateTexture();
		}
		
		void impactProjectile(float x){
			particles.create(x, bounds.y - 20, particles.brickBottom);
			impact();
		}
		
		/**
		 * Out-of-grid cells count as empty; otherwise every brick in brickArray is scanned.
		 */
		public boolean brickExists(int x, int y){
			if(x<0 || x>5 || y < 0 || y > 7)
				return false;
			for(Brick b : brickArray)
				if(b.gridX == x && b.gridY == y)
					return true;
			return false;
		}
		
		/**
		 * Splits the brick into four quadrants around its centre. In each quadrant the ball hits
		 * the top or bottom face only if it lies in the wedge toward that face, is moving into it,
		 * and no brick sits in the neighbouring row (gridY+1 is below, gridY-1 above); otherwise
		 * it bounces off the side.
		 */
		public void checkCollisions(){
			for(Ball b : ballArray){
				if(Intersector.overlaps(b.bounds, bounds)){
					if(b.bounds.x > pos.x && b.bounds.y < pos.y){
						// Example: ball at (pos.x+25, pos.y-15) gives 25-20=5 <= 15, so a
						// falling... rising ball with no brick below bounces off the bottom.
						if(b.bounds.x - (pos.x + BRICK_W/2 - BRICK_H/2) <=
								pos.y - b.bounds.y && b.velY > 0 && 
								!brickExists(gridX, gridY+1)){
							bounceBottom(b);
						} else {
							bounceRight(b);
						}
					} else if(b.bounds.x > pos.x && b.bounds.y >= pos.y){
						if(b.bounds.x - (pos.x + BRICK_W/2 - BRICK_H/2) <=
								b.bounds.y - pos.y && b.velY < 0 && 
								!brickExists(gridX, gridY-1)){
							bounceTop(b);
						} else {
							bounceRight(b);
						}
					} else if(b.bounds.x <= pos.x && b.bounds.y < pos.y){
						if(pos.x - (BRICK_W/2 - BRICK_H/2) - b.bounds.x <=
								pos.y - b.bounds.y && b.velY > 0 
								&& !brickExists(gridX, gridY+1)){
							bounceBottom(b);
						} else {
							bounceLeft(b);
						}
					} else if(b.bounds.x <= pos.x && b.bounds.y >= pos.y){
						if(pos.x - (BRICK_W/2 - BRICK_H/2) - b.bounds.x <=
								b.bounds.y - pos.y && b.velY < 0
								&& !brickExists(gridX, gridY-1)){
							bounceTop(b);
						} else {
							bounceLeft(b);
						}
					}
				}
			}
		}
		
		public void draw(){
			m.drawTexture(brickR[textureIndex], pos.x, pos.y);
		}
	}
	
	class Projectile{
		Circle bounds;
		boolean active;
		Projectile(float x, float y){
			bounds = new Circle();
			bounds.set(x, y, 7);
			active = true;
		}
		
		void update(){
			// Moves up 500 px/s and damages only the first overlapping brick before deactivating.
			bounds.y += delta * 500;
			for(Brick b : brickArray){
				if(Intersector.overlaps(bounds, b.bounds)){
					b.impactProjectile(bounds.x);
					active = false;
					break;
				}
			}
		}
		
		void draw(){
			b.draw(projectileR,
					bounds.x-a.w(projectileR)/2,
					bounds.y-a.h(projectileR)/2,
					a.w(projectileR)/2,
					a.h(projectileR)/2,
					a.w(projectileR),
					a.h(projectileR),
					1, 1, 1);
		}
	}
	
	public class Ball{
		
		/**
		 * Number of trail slots.
		 */
		protected static final int GHOSTS = 45;
		
		public Ball(float x, float y, boolean randomVelX){
			a = g.a;
			velY = 250;
			// Without the random flag, velX stays 0.
			if(randomVelX)
				velX = MathUtils.random(-180f, 180f);
			bounds.set(x, y, BALL_R);
			active = true;
			
			for(int i = 0; i < GHOSTS; i++){
				ghostBalls[i] = new Vector2(0, 0);
			}
		}
		
		Circle bounds = new Circle();
		Vector2[] ghostBalls = new Vector2[GHOSTS];
		float[] ghostAlpha = new float[GHOSTS];
		
		public float velY, velX;
		public boolean active;
		
		public void update() {
			move();
			updateGhosts();
		}

		public void move() {
			// Walls are checked before the move and the position is clamped back inside, so a ball
			// past a wall cannot flip again next frame and stick.
			if (bounds.x > WIDTH-BALL_R) {
				g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
				bounds.x = WIDTH-BALL_R;
				velX *= -1;
				particles.create(482.5f, bounds.y, particles.rightWall);
			}
			if (bounds.x < BALL_R) {
				g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
				bounds.x = BALL_R;
				velX *= -1;
				particles.create(-2.5f, bounds.y, particles.leftWall);
			}
			// The ceiling is at y 646, below the top of the 800-high world.
			if (bounds.y > HEIGHT - 154) {
				g.playSound(impactS[MathUtils.random(1)], BOUNCE_VOL);
				bounds.y = HEIGHT - 154;
				velY *= -1;
				particles.create(bounds.x, HEIGHT - 134, particles.topWall);
			}

			bounds.x += velX * delta;
			bounds.y += velY * delta;
			
			// A ball 100 px below the screen goes inactive and the update loop removes it.
			if(bounds.y < -100)
				active = false;
		}

		/**
		 * A ghost starts at alpha 0.2 and fades 0.3 per second, so it lasts about 0.67 s. Each
		 * frame, the first empty slot takes the current position; at 60 fps about 40 of the 45
		 * slots are in use.
		 */
		public void updateGhosts() {
			for(int i = 0; i < GHOSTS; i++){
				if(ghostAlpha[i] > 0)
					ghostAlpha[i] -= delta*0.3f;
			}
			for(int i = 0; i < GHOSTS; i++){
				if(ghostAlpha[i] <= 0){
					ghostAlpha[i] = 0.2f;
					ghostBalls[i].x = bounds.x;
					ghostBalls[i].y = bounds.y;
					break;
				}
			}
		}

		public void drawGhosts() {
			for (int j = 0; j < GHOSTS; j++) {
				if (ghostAlpha[j] > 0) {
					// At alpha 0.2 a ghost is 0.4 grey at scale 0.5, lightening and shrinking as
					// it fades.
					g.b.setColor(1 - 3 * ghostAlpha[j], 1 - 3 * ghostAlpha[j], 1 - 3 * ghostAlpha[j], ghostAlpha[j]);
					m.drawTexture(ballR, ghostBalls[j].x, ghostBalls[j].y, false, false, ghostAlpha[j] * 0.5f * 5, 0);
				}
			}
			g.b.setColor(1, 1, 1, 1);
		}
		
		public void removeGhosts(){
			// Zeroing every alpha empties the trail; updateGhosts refills one slot per frame.
			for(int i = 0; i < GHOSTS; i++){
				if(ghostAlpha[i] > 0)
					ghostAlpha[i] = 0;
			}
		}

		public void draw() {
			drawGhosts();
			m.drawTexture(ballR, bounds.x, bounds.y, false, false, 1, 0);
		}
		
	}
	
	public class Item{
		static final int EXTRA_BALL = 0, FIRE = 1;
		
		int type, coinFrame;
		/**
		 * This delta shadows the outer one and is set on each update call.
		 */
		float velY, coinTime, delta;
		boolean isCoin, active;
		Circle bounds = new Circle();
		
		public Item(float x, float y){
			// 96% of drops are coins; the remaining 4% are an extra ball 80% of the time,
			// otherwise the cannon.
			isCoin = MathUtils.randomBoolean(0.96f);
			velY = -150;
			if(!isCoin){
				type = MathUtils.randomBoolean(0.8f) ?
						EXTRA_BALL : FIRE;
			}
			bounds.set(x, y, 10);
			active = true;
		}
		
		public void update(float delta) {
			this.delta = delta;
			move();
			
			// Steps through 20 coin frames, one every 0.04 s, a full cycle every 0.8 s.
			if ((coinTime += delta) >= 0.04f) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19) {
					coinFrame = 0;
				}
			}
		}
		
		public void move(){
			bounds.y += delta * velY;
		}
		
		public void draw(){
			if(isCoin){
				m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 0.6f, 0);
			} else {
				if(type == EXTRA_BALL)
					m.drawTexture(powerBallR, bounds.x, bounds.y, false, false, 0.9f, 0);
				else
					m.drawTexture(powerFireR, bounds.x, bounds.y, false, false, 0.9f, 0);
			}
		}
		
	}
	
	public class Particles {

		/**
		 * Effects requested past this many live ones are dropped.
		 */
		static final int MAX_EFFECTS = 40;
		
		ParticleEffectPool rightWall, brickBottom, brickLeft, brickRight,
				brickTop, topWall, leftWall, paddle;
		
		Array<PooledEffect> effects = new Array<PooledEffect>();

		public Particles() {
			ParticleEffect effect;
			
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal("games/" + folder + "/rightWall"),
					Gdx.files.internal("games/" + folder));
			// Each pool starts with room for 2 effects and keeps at most 10 freed ones for reuse.
			rightWall = new ParticleEffectPool(effect, 2, 10);
			
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal("games/" + folder + "/brickBottom"),
					Gdx.files.internal("games/" + folder));
			brickBottom = new ParticleEffectPool(effect, 2, 10);
			
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal("games/" + folder + "/brickLeft"),
					Gdx.files.internal("games/" + folder));
			brickLeft = new ParticleEffectPool(effect, 2, 10);
			
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal("games/" + folder + "/brickRight"),
					Gdx.files.internal("games/" + folder));
			brickRight = new ParticleEffectPool(effect, 2, 10);
			
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal("games/" + folder + "/brickTop"),
					Gdx.files.internal("games/" + folder));
			brickTop = new ParticleEffectPool(effect, 2, 10);
			
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal("games/" + folder + "/topWall"),
					Gdx.files.internal("games/" + folder));
			topWall = new ParticleEffectPool(effect, 2, 10);
			
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal("games/" + folder + "/leftWall"),
					Gdx.files.internal("games/" + folder));
			leftWall = new ParticleEffectPool(effect, 2, 10);
			
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal("games/" + folder + "/paddle"),
					Gdx.files.internal("games/" + folder));
			paddle = new ParticleEffectPool(effect, 2, 10);
		}
		
		void create(float x, float y, ParticleEffectPool pool){
			if(effects.size >= MAX_EFFECTS) 
				return;
			PooledEffect e = pool.obtain();
			e.setPosition(x, y);
			e.start();
			effects.add(e);
		}
		
		void draw(){
			// Each effect advances by the outer frame delta while drawing; finished ones go back
			// to their pool, iterating backward so removal is safe.
			for(int i = effects.size-1; i >= 0; i--){
				PooledEffect e = effects.get(i);
				e.draw(b, delta);
				if(e.isComplete()){
					e.free();
					effects.removeIndex(i);
				}
			}
		}
		
	}
}
