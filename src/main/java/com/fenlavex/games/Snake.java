/*
 * Runs a tile-based Snake game on a 480x800 camera. Each frame, update snapshots touch input and
 * polls asset loading until it finishes. After that it advances the transition and the
 * instructions fade, ages fading fruit, and steps the snake once every move_cd seconds. A step
 * shifts each body part into its predecessor's tile, moves and wraps the head, then checks for
 * fruit and self-collision. Fling gestures change the heading but cannot reverse the direction the
 * last step used. draw slides each part from its prev tile to its current tile, so reset must not
 * run before updateAssets has fetched the texture regions it flips.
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
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Snake extends AppHandler {

	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final String folder = "snake";
	/**
	 * Pixel height of the board's bottom edge; tile row y is centred at y*20+10+Y_OFFSET, so row 0
	 * is centred at 123.
	 */
	static final float Y_OFFSET = 113f;
	static final int MUSIC = 18;

	protected static final int LAST = 4;
	protected static final int HEAD = 1;
	protected static final int BODY = 2;
	protected static final int APPLE = 3;

	Vector2 pos = new Vector2();
	TextureRegion backgroundR, instructionsR, headR, bodyR, fruitR[] = new TextureRegion[3];
	Random gen = new Random();
	/**
	 * Heading in degrees (0, 90, 180 or 270), changed by swipes at any time.
	 */
	private int direction;
	/**
	 * Heading actually used by the most recent step, so reversal checks hold even after several
	 * swipes within one step.
	 */
	private int lastDirection;
	private boolean gameOver;
	private int score, record, fruitToPlace;
	/**
	 * Seconds since the last step; drawMap uses move_t/move_cd as the 0..1 slide fraction.
	 */
	private float move_t;
	private float move_cd;
	private float delta;
	Array<SnakePart> parts = new Array<SnakePart>();
	Array<Fruit> fruit = new Array<Fruit>();

	private boolean isTouched;
	private boolean justTouched;
	private float x, y;

	Rectangle rightRect = new Rectangle(240,0,240,120), leftRect = new Rectangle(0,0,240,120);

	Sound biteS[] = new Sound[2], dieS;
	private int applesNeeded;
	private int applesEaten;
	CoinManager coinManager;

	/**
	 * Hit areas in camera coordinates, tested against the copied touch position.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 640, 34);
	private boolean instructions;
	private float instrAlpha;

	public boolean active;

	/**
	 * Called when the game-over transition finishes (started with code 0), and starts a fresh
	 * round; the code is ignored.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int code) {
			reset();
		}
	};
	Transition transition;

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;

	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter(){
		@Override
		public boolean fling(float velX, float velY, int button) {
			if(!gameOver && !instructions){
				if(!outOfBounds()) {
					// Scales velocities to game units and negates Y so that an upward swipe is
					// positive; the larger axis wins and must exceed 100 units per second.
					velX = velX /= Tools.Sx;
					velY = velY /= -Tools.Sy;
					if (Math.abs(velX) > Math.abs(velY)) {
						if (velX > 100) swipeHorizontal(true);
						else if (velX < -100) swipeHorizontal(false);
					} else {
						if (velY > 100) swipeVertically(true);
						else if (velY < -100) swipeVertically(false);
					}
				}
			}

			return false;
		}
	};
	GestureDetector detector;

	/**
	 * The detector is created here but only becomes the input processor in load.
	 */
	public Snake(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		record = prefs.getInteger("snake_record");

		detector = new GestureDetector(gestureAdapter);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		// Copies the shared touch state once so every helper this frame sees the same values.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// Nothing else may run while loading, because the regions and snake parts do not exist
		// yet.
		if(loadingAssets){
			updateAssets();
			return;
		}
		transition.update(delta);

		if(justTouched){
			if(exitCirc.contains(x, y) && !instructions) leave();
		}

		updateInstructions();

		// Play freezes while the instructions are shown or after death, but the transition and
		// fades keep running.
		if(instructions || gameOver) return;

		// Iterates backwards so removeIndex does not skip the next fruit.
		for(int i = fruit.size - 1; i >= 0; i --){
			Fruit f = fruit.get(i);
			f.update();
			if(f.alpha <= 0) fruit.removeIndex(i);
		}

		coinManager.update(delta);

			move_t += delta;
			if (move_t >= move_cd) {
				// Any leftover time past move_cd is dropped rather than carried into the next
				// step.
				move_t = 0;
				moveSnake();
			}
	}

	@Override
	public void draw() {

		b.setProjectionMatrix(cam.combined);

		b.begin();
		// The background is opaque, so blending is switched off only for it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		drawMap();
		coinManager.draw();
		drawDefaultUI();
		drawInstructions();
		b.end();

		// Runs after end because it draws the transition and begins its own batch.
		drawGameOver();
	}

	public void moveSnake() {

		SnakePart head = parts.get(0);

		// Goes from the tail toward the head so each part copies its predecessor's tile before
		// that predecessor moves.
		for (int i = parts.size - 1; i > 0; i--) {
			SnakePart s1 = parts.get(i - 1);
			SnakePart s2 = parts.get(i);
			// A gap larger than 1 means the predecessor just wrapped; setting prev to the new tile
			// makes the part jump there instead of sliding across the board.
			if (Math.abs(s1.tileX - s2.tileX) > 1) {
				s2.prevX = s1.tileX;
			} else
				s2.prevX = s2.tileX;
			if (Math.abs(s1.tileY - s2.tileY) > 1) {
				s2.prevY = s1.tileY;
			} else
				s2.prevY = s2.tileY;

			s2.tileX = s1.tileX;
			s2.tileY = s1.tileY;
		}
		head.prevX = head.tileX;
		head.prevY = head.tileY;

		// Recorded here so swipe checks compare against the heading this step really took.
		lastDirection = direction;
		switch (direction) {
		case 0:
		case 360:
			head.tileX++;
			break;
		case 180:
			head.tileX--;
			break;
		case 90:
			head.tileY++;
			break;
		case 270:
			head.tileY--;
			break;
		}

		// wrap the head around the edges of the board
		if (head.tileX > 24){
			// Columns -1 and 24 and rows -1 and 26 lie one tile off the board; a head leaving
			// column 24 reappears at -1 with prev equal to tile, so it is drawn in place.
			head.prevX = -1;
			head.tileX = -1;
		}
		if (head.tileX < -1){
			head.prevX = 24;
			head.tileX = 24;
		}

		if (head.tileY > 26){
			head.prevY = -1;
			head.tileY = -1;
		}
		if (head.tileY < -1){
			head.prevY = 26;
			head.tileY = 26;
		}

		checkTile();
	}

	/**
	 * Eaten fruit stays in the list until its fade ends, hence the eaten check.
	 */
	public void checkTile() {

		SnakePart head = parts.get(0);

		for(Fruit f : fruit){
			if (head.tileX == f.tileX && head.tileY == f.tileY && !f.eaten) {
				eatFruit();
				f.onEaten();
			}
		}

		checkBitten();
	}

	/**
	 * Runs after the move, so the head is compared with every other part's new tile.
	 */
	public void checkBitten() {
		int size = parts.size;
		SnakePart head = parts.get(0);
		for (int i = 1; i < size; i++) {
			SnakePart body = parts.get(i);
			if (body.tileX == head.tileX && body.tileY == head.tileY) {
				gameOver();
				g.playSound(dieS);
				break;
			}
		}
	}

	/**
	 * Draws uneaten fruit, then the snake clipped to the 520-pixel field, then eaten fruit fading
	 * on top.
	 */
	public void drawMap() {

		for(Fruit f : fruit){
			if(!f.eaten) m.drawTexture(fruitR[f.type], f.tileX * 20 + 10, f.tileY * 20 + 10 + Y_OFFSET, f.scale * 0.5f, 0);
		}

		// Flushes so earlier draws are not clipped, and the flush after the loop sends the snake
		// before the scissor is disabled.
		b.flush();

		// clip the snake to the playing field
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor(0,(int)((Y_OFFSET + 1) * Tools.Sy),(int)(480 * Tools.Sx),(int)(520 * Tools.Sy));

		for (int i = parts.size - 1; i >= 0; i--) {
			SnakePart part = parts.get(i);
			int x = part.tileX;
			int y = part.tileY;
			// Rows -1 and 26 are the off-board wrap rows.
			if(y == -1 || y == 26) continue;

			// Example: prevX 5, tileX 6, move_t/move_cd 0.5 gives drawX 110, and the sprite is
			// centred at x 120.
			float drawX = part.prevX * 20 + (part.tileX > part.prevX ? (move_t / move_cd) * 20 : (move_t / move_cd) * -20);
			if(part.prevX == part.tileX) drawX = x * 20;
			float drawY = part.prevY * 20 + (part.tileY > part.prevY ? (move_t / move_cd) * 20 : (move_t / move_cd) * -20);
			if(part.prevY == part.tileY) drawY = y * 20;


			if (i > 0)
				m.drawTexture(bodyR, drawX + 10, drawY + 10 + Y_OFFSET, 0.475f, 0);
			else
				m.drawTexture(headR, drawX + 10, drawY + 10 + Y_OFFSET, 0.45f, direction == 180 ? 0 : direction);
		}

		b.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

		for(Fruit f : fruit){
			if(f.eaten){
				b.setColor(1,1,1,f.alpha);
				m.drawTexture(fruitR[f.type], f.tileX * 20 + 10, f.tileY * 20 + 10 + Y_OFFSET, f.scale * 0.5f, 0);
			}
		}

		b.setColor(Color.WHITE);
	}

	public void eatFruit() {
			// The new part shares the tail's tile; on the next step it copies that same tile, so
			// the snake grows by one.
			SnakePart last = parts.get(parts.size - 1);
			parts.add(new SnakePart(last.tileX, last.tileY));
			fruitToPlace++;
			placeFruits();
			g.addCoins(5);
			coinManager.addCoins(5, parts.get(0).tileX * 20 + 10, parts.get(0).tileY * 20 + 10 + Y_OFFSET, 0.8f);
			g.playSound(biteS[MathUtils.random(1)]);
			incrementSpeed();
	}
	
	/**
	 * Every applesNeeded apples, the step interval drops by 0.025 and the quota rises by one. From
	 * reset: 2 apples give 0.225, 3 more give 0.2. Reductions stop once move_cd is below 0.06,
	 * near 0.05.
	 */
	public void incrementSpeed(){
		applesEaten++;
		if(applesEaten >= applesNeeded){
			applesEaten = 0;
			applesNeeded++;
			if(move_cd >= 0.06f) move_cd -= 0.025f;
		}
	}

	public void placeFruits() {

		while (fruitToPlace > 0) {
			// Columns 0..23 and rows 0..24; fruitOnTile also counts fruit that is still fading.
			int x = gen.nextInt(24);
			int y = gen.nextInt(25);

			for (int i = 0; i < parts.size; i++) {
				int sX = parts.get(i).tileX;
				int sY = parts.get(i).tileY;
				while ((x == sX && y == sY) || fruitOnTile(x,y)){
					x = gen.nextInt(24);
					y = gen.nextInt(25);
				}
			}

			fruit.add(new Fruit(x,y));

			fruitToPlace--;
		}
	}

	private boolean fruitOnTile(int x, int y) {

		for(int i = 0; i < fruit.size; i++){
			Fruit f = fruit.get(i);
			if(f.tileX == x && f.tileY == y) return true;
		}
		
		return false;
	}
	
	/**
	 * tile is the current cell and prev is where drawing slides from; the constructor sets them
	 * equal so a new part does not slide.
	 */
	private class SnakePart {
		public int tileX, tileY, prevX, prevY;

		public SnakePart(int x, int y) {
			this.tileX = x;
			this.tileY = y;
			this.prevX = x;
			this.prevY = y;
		}
	}

	@Override
	public void dispose() {
		// Saves the record and unloads every asset the manager loaded.
		prefs.putInteger("snake_record", record);
		manager.clear();
	}

	/**
	 * Starts a three-part snake at row 10 heading right with the head at index 0, and places three
	 * fruits.
	 */
	public void reset() {
		gameOver = false;
		parts.clear();
		move_cd = 0.25f;
		score = 0;
		move_t = 0;
		fruitToPlace = 3;
		applesNeeded = 2;
		applesEaten = 0;
		direction = 0;
		lastDirection = 0;

		// Leaves headR unflipped to match direction 0.
		if (headR.isFlipX()) headR.flip(true, false);

		parts.add(new SnakePart(12, 10));
		parts.add(new SnakePart(11, 10));
		parts.add(new SnakePart(10, 10));
		fruit.clear();

		placeFruits();
	}

	private void drawGameOver() {

		transition.draw();

		if(gameOver){
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver" , 0,
					460, WIDTH, Align.center, true);
			b.end();
		}
	}

	/**
	 * Fades at 2 per second, so about half a second.
	 */
	void updateInstructions() {
		if(instructions && instrAlpha < 1){
			instrAlpha += delta * 2;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2;
			if(instrAlpha < 0) instrAlpha = 0;
		}

		// Taps are ignored until the panel is nearly opaque.
		if(!justTouched || instrAlpha < 0.95f) return;

		if(playCirc.contains(x, y)) instructions = false;
		else if(closeCirc.contains(x, y)) leave();

	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		b.setColor(1,1,1,1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x,exitCirc.y,false,false,1,0);

		b.setColor(1,1,1,1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;

		b.setColor(1,1,1,instrAlpha);
		// Scales the panel about its centre by instrAlpha, so it grows while fading in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200,
				a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}

	/**
	 * The flag stops update from stepping; the transition listener then calls reset.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// Instructions appear immediately at full opacity.
		instrAlpha = 1;
		instructions = true;

		Gdx.input.setInputProcessor(detector);
		loadAssets();
	}

	/**
	 * True only while the head sits on a wrap row or column.
	 */
	protected boolean outOfBounds(){
		SnakePart head = parts.get(0);

		if(head.tileX < 0 || head.tileX > 23 || head.tileY < 0 || head.tileY > 25) return true;

		return false;
	}

	void updateHead(){
		// Unflips and then flips only for 180, so the region is flipped exactly when heading left.
		if (headR.isFlipX()) headR.flip(true, false);

		if(direction == 180) headR.flip(true, false);
	}

	protected void swipeHorizontal(boolean positive){
		// Refuses to turn right after a leftward step, or left after a rightward step.
		if((positive && lastDirection == 180) || (!positive && lastDirection == 0)) return;

		direction = positive ? 0 : 180;
		updateHead();
	}

	protected void swipeVertically(boolean positive){
		// Refuses to turn up after a downward step, or down after an upward step.
		if((positive && lastDirection == 270) || (!positive && lastDirection == 90)) return;

		direction = positive ? 90 : 270;
		updateHead();
	}

	/**
	 * Only queues the loads; updateAssets polls them each frame.
	 */
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music"+ MUSIC +".mp3", Music.class);

		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);

		manager.load("games/" + folder + "/die.mp3", Sound.class);
		for(int i = 0; i < 2; i++) manager.load("games/" + folder + "/bite" + i + ".mp3", Sound.class);
	}

	private void updateAssets(){
		loadingProgress = manager.getProgress();

		// update returns true once everything has loaded; only then are regions fetched and reset
		// run, since reset flips headR.
		if(manager.update()){
			a.setMusic(manager.get("music/music"+ MUSIC +".mp3", Music.class));

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			headR = atlas.findRegion("head");
			bodyR = atlas.findRegion("body");

			Tools.loadArray(atlas, fruitR, "fruit");

			dieS = manager.get("games/" + folder + "/die.mp3", Sound.class);
			for(int i = 0; i < 2; i++) biteS[i] = manager.get("games/" + folder + "/bite"+ i +".mp3", Sound.class);

			loadingAssets = false;
			reset();
		}

	}

	class Fruit {
		int tileX, tileY;
		float scale = 1, alpha = 1;
		boolean eaten;
		int type;

		Fruit(int x, int y){
			tileX = x;
			tileY = y;
			// Picks one of the three fruit regions, 0 to 2 inclusive.
			type = MathUtils.random(2);
		}

		/**
		 * Once eaten, scale grows by 4 and alpha falls by 2 per second; after about 0.5 s alpha
		 * reaches 0 and update removes the fruit.
		 */
		void update(){
			if(eaten){
				scale += delta * 4;
				if(scale < 0) scale = 0;
				alpha -= delta * 2;
				if(alpha < 0) alpha = 0;
			}
		}

		void onEaten(){
			eaten = true;
		}
	}
}
