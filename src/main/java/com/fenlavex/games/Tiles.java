/*
 * Runs a timed piano-tile tapping game in a 480x800 portrait view. The player taps the single tile
 * in each row as the rows scroll down, and each correct tap plays the next note of a randomly
 * picked melody. load resets the state and queues the assets, and update only polls the
 * AssetManager until loading finishes. After that, update handles taps, scrolling, the 30-second
 * clock and the instructions overlay. Five row slots share the parallel arrays tileY, tilesUsed,
 * tileTapped and tileScale, and each slot is recycled to the top once it leaves the bottom. A
 * wrong tap or running out of time calls gameOver, whose transition calls reset when it is done.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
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
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Tiles extends AppHandler {
	
    static final int WIDTH = 480, HEIGHT = 800;
    static final boolean PORTRAIT = true;
    /**
     * Each value is used directly as an index into pianoS, so it must stay in 0..29.
     */
    static final int[] SONG0 = {28,27,28,27,28,23,26,24,21,12,16,21,23,16,20,23,24,16,28,27,28,27,28,23,26,24,21,12,16,21,23,16,24,23,21,23,24,26,28,19,29,28,26,17,28,26,24,16,26,24,23,16,28,27,28,27,28,23,26,24,21,12,16,21,23,16,20,23,24,16,28,27,28,27,28,23,26,24,21,12,16,21,23,16,24,23,21};
    static final int[] SONG1 = {16,16,16,14,12,19,19,17,16,16,16,14,12,19,19,17,16,17,19,17,16,14,12,19,17,16,17,19,21,19,12,19,17,16,17,19,21,19,12,21,19,17,16,14,12,14,12,14};
    static final int[] SONG2 = {7,7,14,14,16,16,14,12,12,11,11,9,9,7,14,14,12,12,11,11,9,14,14,12,12,11,11,9,7,7,14,14,16,16,14,12,12,11,11,9,9,7};
    static final int[] SONG3 = {16,16,16,16,16,16,16,19,12,14,16,17,17,17,17,17,16,16,16,16,16,14,14,16,14,19,16,16,16,16,16,16,16,19,12,14,16,17,17,17,17,17,16,16,16,16,19,19,17,14,12};
    static final int[] SONG4 = {22,21,22,26,24,22,24,26,24,22,21,19,21,22,26,26,24,22,21,19,26,28,26,25,21,24,22,21,24,26,27,24,21,22,26,21,24,21,19,23,26,29,26,23,24,19,21,22,21,19,17,17,24,24,24,23,24,26,24,26,22,22,24,24,24,23,24,27,26,24,22,22,24,24,26,26,26,24,26,29,27,19,26,24,24,22,21,22,25,24,22,24,22,21,22,26,24};
    static final int[] SONG5 = {12,16,16,16,14,16,17,16,16,14,14,14,12,14,16,12,12,16,16,16,14,16,17,21,21,19,19,19,17,14,12,16,19,19,19,21,21,19,16,19,19,19,21,21,19,12,16,16,16,14,16,17,16,16,14,14,14,12,14,16,12,12,16,16,16,14,16,17,21,21,19,19,19,17,14,12};
    static final int[] SONG6 = {14,19,23,19,23,21,19,16,14,14,19,23,19,23,21,26,23,26,23,26,23,19,14,16,19,19,16,14,14,19,23,19,23,21,19};
    /**
     * Note names that convertNotesToInt looks up in notes to find the piano sound index.
     */
    static final String[] songText0 = {"g-","c","c","c","d","e","e","e","d","c","d","e","c","e","e","f","g-","g-","f","e","f","g-","e","c","c","d","e","e","d","c","d","e","c","g","g-","c","c","c","d","e","e","e","d","c","d","e","c"};
    static final String[] songText1 = {"c","c","c","g-","a-","a-","g-","e","e","d","d","c","g-","c","c","c","g-","a-","a-","g-","e","e","d","d","c","g-","g-","c","c","c","g-","g-","c","c","c","c","c","c","c","c","c","c","c","c","c","c","c","c","c","c","g-","a-","a-","g-","e","e","d","d","c"};
    static final String[] songText2 = {"d","d","d","e","f#","f#","e","f#","g","a","d+","d+","d+","a","a","a","f#","f#","f#","d","d","d","a","g","f#","e","d"};
    static final String[] songText3 = {"c","c","d","e","c","e","d","g-","c","c","d","e","c","b","g-","c","c","d","e","f","e","d","c","b","g-","a-","b","c","c","a-","b","a-","g-","a-","b","c","g-","a-","g-","f-","e-","g-","a-","b","a-","g-","a-","b","c","a-","g-","c","b","d","c","c"};
    static final String[] songText4 = {"g-","c","c","d","c","b-","a-","a-","a-","d","d","e","d","c","b-","g-","g-","e","e","f","e","d","c","a-","g-","g-","a-","d","b-","c"};
    static final String[][] SONGS_TEXT = {songText0, songText1, songText2, songText3, songText4};
    static final int[][] SONGS = {SONG0, SONG1, SONG2, SONG3, SONG4, SONG5, SONG6};
	static final String folder = "tiles";
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	TextureRegion backgroundR, verticalLineR, clockR, scoreR, instructionsR, tileR, filledR, wrongR;
	TextureRegion[] clockPartR = new TextureRegion[3];
	Sound[] pianoS = new Sound[30];
	Sound pianoWrongS;
	
	/**
	 * Slots 0..4 sit 200 px apart, so five rows cover the 800 px height plus one extra row;
	 * tileScale animates the filled overlay of a tapped row.
	 */
	float tileY[] = {0,200,400,600,800}, tileScale[] = new float[5];
	float yDstToMove, backgroundY0, backgroundY1, time_remaining, clockDeg, redScale, instrAlpha, delta, x, y;
	int[] tilesUsed = new int[5]; boolean[] tileTapped = new boolean[5]; 
	boolean started, gameOver, instructions, text ;
	/**
	 * currentTile is the slot of the row to tap next and correctTile is that row's column 0..3;
	 * redTile is the column of a wrong tap, or -1 when there is none.
	 */
	int score, song, note, currentTile, correctTile, redTile;
	int record, scoreUploaded;
	boolean clickedTile,isTouched,justTouched;
	Transition transition;
	/**
	 * The position of a name here is the piano sound index it plays, so the order must match the
	 * files piano0 to piano29.
	 */
	String[] notes = {"c-","c#-","d-","d#-","e-","f-","f#-","g-","g#-","a-","a#-","b-","c","c#","d","d#","e","f","f#","g","g#","a","a#","b","c+","c#+","d+","d#+","e+","f+"};
	
	//BUTTONS
	Circle playCirc = new Circle(156f*2f,245f,60f);
	Circle closeCirc = new Circle(168,245,60);
	Circle exitCirc = new Circle(443,640,35);
	
	/**
	 * Fires when the game-over transition finishes and starts a fresh round with a new song and
	 * new tiles.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int x) {
			reset();
		}
	};
	
	public Tiles(final Game g) {
		super(g);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = false;
		
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		// The best score and the stored upload value persist in preferences between sessions.
		record = prefs.getInteger("tilesRecord");
		scoreUploaded = prefs.getInteger("pianoScoreUploaded");
	}
	
	/**
	 * Scans notes for the name at SONGS_TEXT[musicName][note] and returns its position; for
	 * example, "e" is found at 16.
	 */
	private int convertNotesToInt(int musicName, int note) {
		String nYText = SONGS_TEXT[musicName][note];
		for (int i = 0; i < notes.length; i++) { //Index of the note name in notes, 0 if not found.
		    if (nYText.equals(notes[i])) {
		    	return i;
		    }
		}
		return 0;
	}
	/**
	 * Fades the instructions in or out at 2 units per second, so a full fade takes half a second.
	 * The play and close buttons only react once alpha is at least 0.95, which keeps them inactive
	 * during the fade.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha<1) { //FADE IN
			instrAlpha += delta*2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) { //FADE OUT
			instrAlpha -= delta*2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x,y))
				instructions = false;
			else if (closeCirc.contains(x,y)) {
				leave();
			}
		}
	}
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	/**
	 * Restores every per-round value, picks a new song and lays out fresh rows. The instructions
	 * flag and record are left untouched.
	 */
	void reset() {
		gameOver = false;
		time_remaining = 30;
		started = false;
		redScale=0;
		redTile = -1;
		score = 0;
		clockDeg = 0;
		note = 0;
		backgroundY0 = 0;
		backgroundY1 = 800;
		yDstToMove= 0;
		
		// Chooses a song list weighted by its size: with 7 numeric and 5 text songs, the numeric
		// list is taken with probability 7/12. A song is then drawn uniformly from the chosen
		// list.
		if (MathUtils.randomBoolean(SONGS.length/(float)(SONGS.length+SONGS_TEXT.length))) {
			song = MathUtils.random(SONGS.length-1);	
			text = false;
		}
		else {
			song = MathUtils.random(SONGS_TEXT.length-1);		
			text = true;
		}
		
		for (int i = 0; i < 5; i++) {
			tileY[i] = i*200;
			tileTapped[i] = false;
		}

		// Slot 0 starts at the bottom with no tile (-1), so the first target is slot 1 at y 200.
		tilesUsed[0] = -1;
		for (int i = 1; i < 5; i++) {
			tilesUsed[i] = MathUtils.random(3);
		}
		correctTile = tilesUsed[1];
		currentTile = 1;
		
	}
	@Override
	public void update(float delta) {
		// Input is copied into fields first, so the tap logic and updateInstructions read the same
		// frame's touch.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// Nothing else updates while assets load, so taps are ignored until every sound and region
		// is ready.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		if (!gameOver) {
			if (!instructions && justTouched) {
				// Only taps inside the band y 160..460 count. The column is x divided by 120, so x
				// 250 gives column 2.
				if (y>160&&y<460) {
					int tile = MathUtils.floor(x/120.0f);
					if (correctTile == tile) {
						// The clock only starts on the first correct tap, not when the round
						// resets.
						if (!started) started = true;
						g.addCoins(1);
						score++;
						int curtone;
						if (text) {
							curtone = convertNotesToInt(song, note);
						} else {
							curtone = SONGS[song][note];
						}
						g.playSound(pianoS[curtone],1f);
						note++;
						// The melody index wraps back to 0 once it reaches the array length minus
						// one.
						if (text) {
							if (note >= SONGS_TEXT[song].length - 1) {
								note = 0;
							}	
						} else  {
							if (note >= SONGS[song].length - 1) {
								note = 0;
							}
						
						}
						clickedTile = false;
						// Each correct tap queues 200 px of scrolling, exactly one row.
						yDstToMove +=200;
						tileTapped[currentTile] = true;
						// currentTile cycles 1, 2, 3, 4, 0, the same order in which slots reach
						// the tap band.
						currentTile++;
						if (currentTile > 4) {
							currentTile = 0;
						}
						correctTile = tilesUsed[currentTile];
						
					} else {
						gameOver();
						g.playSound(pianoWrongS, 1.0f);
						redTile = tile;
					}
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (tileTapped[i]) {
				
				if (tileScale[i] < 1) {
					tileScale[i] += delta*5;
					if (tileScale[i] > 1) tileScale[i] = 1;
				}
			}
		}
		if (yDstToMove > 0) {
			float previousDst = yDstToMove;
			float speed = 1000f;
			// Scrolls at 1000 px per second, faster when taps pile up: a 400 px backlog moves at
			// 2000 px per second.
			if (yDstToMove > 200) {
				speed = yDstToMove / 200f * speed;
			}
			yDstToMove -= speed *delta;
			if (yDstToMove < 0) {
				yDstToMove = 0;
			}
			// Movement is the rounded decrease of the backlog, so tiles and background shift by
			// whole pixels each frame.
			int amountToMove = MathUtils.round(previousDst-(yDstToMove));
			backgroundY0 -= amountToMove;
			backgroundY1 -= amountToMove;
			// The two background copies stack 800 px apart, and one that passes fully below the
			// view jumps 1600 px up above the other.
			if (backgroundY0 <= -800) {
				backgroundY0 += 800*2;
			}
			if (backgroundY1 <= -800) {
				backgroundY1 += 800*2;
			}
			for (int i = 0; i < 5; i++) {
				tileY[i] -= amountToMove;
				// A row leaving the bottom moves 1000 px up to the top of the stack, gets a new
				// random column and loses its tapped state.
				if (tileY[i] <= -200) {
					tileY[i] += 200*5;
					tilesUsed[i] = MathUtils.random(3);
					tileTapped[i] = false;
					tileScale[i] = 0;
				}
			}
		}
		
		if (redTile>-1) {
			if (redScale < 1) {
				redScale += delta*5;
				if (redScale > 1)
					redScale = 1;
			}
		}
		
		if (started && !gameOver && !instructions) {
			// The minute hand turns 90 degrees per second, so a full 30-second round sweeps 2700
			// degrees.
			clockDeg -= 90*delta;
			time_remaining -= delta;
			if (time_remaining <= 0) {
				gameOver();
			}
		}
		// The exit button only works while the instructions are hidden.
		if (justTouched && !instructions && exitCirc.contains(x,y))
			leave();
			
		
		updateInstructions();
		
	}
	

	@Override
	public void load() {
		// Shows the instructions at full opacity, mutes the music for the game and starts
		// asynchronous loading.
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		m.MUSIC_VOLUME = 0f;
		loadAssets();
	}
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/"+folder+"/background.png",Texture.class);
		manager.load("games/"+folder+"/items.atlas",TextureAtlas.class);
		manager.load("games/"+folder+"/sounds/pianoWrong.mp3",Sound.class);
		
		// The files piano0 to piano29 fill pianoS by index.
		for (int i = 0; i < pianoS.length; i++) {
			manager.load("games/"+folder+"/sounds/piano" + i + ".mp3",Sound.class);
		}
	}
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is loaded; only then are the regions
		// cut and loadingAssets cleared.
		if (manager.update()) {
			TextureAtlas t = manager.get("games/"+folder+"/items.atlas",TextureAtlas.class);
			Texture sheet = manager.get("games/"+folder+"/background.png",Texture.class);
			// The background sheet holds the full background at the origin, a 1 px divider strip
			// at x 495 and three 119x199 tile images along y 825.
			backgroundR = new TextureRegion(sheet,0,0,480,800);
			verticalLineR = new TextureRegion(sheet,0+480+15,0,1,800);
			instructionsR = t.findRegion("instructions");
			clockR = t.findRegion("clock");
			scoreR = t.findRegion("score");
			Tools.loadArray(t,clockPartR,"clockPart");
			tileR = new TextureRegion(sheet,10 + 120,825,119,199);
			filledR = new TextureRegion(sheet,0,825,119,199);
			wrongR = new TextureRegion(sheet,260,825,119,199);
			pianoWrongS = manager.get("games/"+folder+"/sounds/pianoWrong.mp3",Sound.class);
			for (int i = 0; i < pianoS.length; i++) {
				pianoS[i] = manager.get("games/"+folder+"/sounds/piano" + i + ".mp3",Sound.class);
			}
			loadingAssets = false;
		}
	}
	
	/**
	 * Called on a wrong tap or when the clock runs out. It starts the blackout transition, whose
	 * listener later calls reset. It also saves a new record and raises pianoScoreUploaded to it.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
		if (score > record) {
			record = score;
			prefs.putInteger("tilesRecord",record);
		}
		if (record>scoreUploaded) {
			scoreUploaded = record;
			prefs.putInteger("pianoScoreUploaded",record);
		}
	}
	@Override
	public void dispose() {
		manager.clear();
		// Restores the music volume that load muted.
		m.MUSIC_VOLUME = 0.4f;
	}
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn without blending because it covers the whole view; blending is
		// turned back on for the tiles.
		b.disableBlending();
		b.draw(backgroundR,0,backgroundY0);
		b.draw(backgroundR,0,backgroundY1);
		b.enableBlending();
		for (int i = 0; i < 5; i++) {
			if (tilesUsed[i]>-1) {
				b.draw(tileR,1+tilesUsed[i]*120,1+tileY[i]);
				if (tileTapped[i])
					b.draw(filledR,1+tilesUsed[i]*120,1+tileY[i],tileR.getRegionWidth()/2f,tileR.getRegionHeight()/2f,tileR.getRegionWidth(),tileR.getRegionHeight(),tileScale[i],tileScale[i],0);
				if (redTile > -1) {
					// The red tile sits in the wrongly tapped column, on the row of the current
					// target.
					b.draw(wrongR,1+redTile*120,1+tileY[currentTile],tileR.getRegionWidth()/2f,tileR.getRegionHeight()/2f,tileR.getRegionWidth(),tileR.getRegionHeight(),redScale,redScale,0);
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			// Lines are drawn at x 0, 120, 240 and 360, with the last one at 479 so it stays
			// inside the 480 px view.
			b.draw(verticalLineR,i*120-(i==4?1:0),0);
		}
		
		b.draw(clockR,9,800-200-66);
		b.draw(clockPartR[0],9+16,800-250,a.w(clockPartR[0])/2f,1,a.w(clockPartR[0]),a.h(clockPartR[0]),1,1,clockDeg);
		// The second hand turns 3.5 times as fast as the minute hand.
		b.draw(clockPartR[1],9+16,800-250,a.w(clockPartR[1])/2f,1,a.w(clockPartR[1]),a.h(clockPartR[1]),1,1,clockDeg*3.5f);
		b.draw(clockPartR[2],9+16,800-250);
		
		
		b.draw(a.scoreR,11,581);
		a.font.getData().setScale(0.4f);
		a.font.setColor(1,1,1,1);
		// Shows whole seconds left, rounded up, so 29.2 displays as 30.
		a.font.draw(b, Integer.toString(MathUtils.ceil(time_remaining)), 50, 563);
		a.font.draw(b, score+"(" +record + ")", 50, 613);
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		// Runs after b.end because drawGameOver draws the transition and opens its own batch pass
		// for the text.
		drawGameOver();
	}
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			b.end();
		}
	}
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		m.drawTexture(a.button_exitR,exitCirc.x,exitCirc.y,1-instrAlpha);
		g.drawCoins(-2,165);
	}
	void drawInstructions() {
		// Skips drawing once the overlay has fully faded out.
		if (instrAlpha == 0) return;
		b.setColor(1,1,1,instrAlpha);
		// Scaled about its centre by alpha, so the overlay grows as it fades in.
		b.draw(instructionsR,245 - a.w(instructionsR)/2,200,a.w(instructionsR)/2,a.h(instructionsR)/2,a.w(instructionsR),a.h(instructionsR),instrAlpha,instrAlpha,0);
		// Resets the tint so that later draws are not faded.
		b.setColor(1,1,1,1);
	}

}
