/*
 * A one-octave touch keyboard screen with eight white and five black keys laid out in an 800x480
 * landscape space, each key tied to one of thirteen samples in either a piano or an alternate
 * sound set. load queues assets, and update polls the AssetManager until they are ready; only then
 * is the gesture detector installed, so the touch handlers never reach unloaded sounds or regions.
 * The handlers map touch points into layout units, hit-test the keys and call playWhite/playBlack.
 * Those set a 0.2 timer that draw reads to show a pressed key and that update counts down; leave
 * and dispose both detach input and set MUSIC_VOLUME back to 0.4.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;

public class Piano extends AppHandler{
	
	/**
	 * Picks, for each white key, one of the four white-key regions (indices 0-3) in
	 * tangentR/tangentDownR; index 4 holds the black-key region.
	 */
	static final int[] order = new int[] {0,3,2,0,3,3,2,1};

	/**
	 * Sample indices: white keys take 0,2,4,5,7,9,11,12 and black keys fill 1,3,6,8,10, so
	 * together they use each of the 13 samples once.
	 */
	static final int[] whiteTangentIndex = new int[] {0,2,4,5,7,9,11,12};
	static final int[] blackTangentIndex = new int[] {1,3,6,8,10};
	
	static final String[] settingName = new String[] {"Piano","Music Box"};
	/**
	 * Index into settingName; update clamps it to 0..1.
	 */
	int soundSetting; //0 = piano, 1 = music box
	
	TextureRegion backgroundR;
	Texture backgroundT;
	TextureRegion[] tangentR = new TextureRegion[5], tangentDownR = new TextureRegion[5];
	/**
	 * Set when a key sounds and cleared by pan once the finger is outside it, so a drag sounds a
	 * key once each time it enters.
	 */
	boolean[] whitePlayed = new boolean[8], blackPlayed = new boolean[5];;
	/**
	 * Seconds left to show the pressed image; any value above 0 means pressed.
	 */
	float[] whiteT = new float[8], blackT = new float[5];
	Sound[] funnyS = new Sound[13], pianoS = new Sound[13];
	
	// black keys overlapping each white key
	int[] 	neighbourTangents0 = {0}, neighbourTangents1 = {0,1}, neighbourTangents2 = {1}, neighbourTangents3 = {2}, neighbourTangents4 = {2,3}, neighbourTangents5 = {3,4}, neighbourTangents6 = {4}, neighbourTangents7 = {};
	/**
	 * Indexed by white key. For example, white key 1 spans x 100..200 and overlaps black key 0
	 * (74..128) and black key 1 (174..228).
	 */
	int[][] tangentsToCheck = new int[][] {neighbourTangents0, neighbourTangents1, neighbourTangents2, neighbourTangents3, neighbourTangents4, neighbourTangents5, neighbourTangents6, neighbourTangents7};
	
	Circle exitCirc = new Circle(752,383,40);
	
	Rectangle[] whiteRect = new Rectangle[8], blackRect = new Rectangle[5];
	Circle nextSoundCirc = new Circle(531,357,40);
	Circle prevSoundCirc = new Circle(267,357,40);
	float x,y,delta;
	boolean isTouched, justTouched;
	
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		
		// Gesture coordinates are pixels with a top-left origin, so they are divided by the Tools
		// scale and y is flipped to match the bottom-left layout. A tap always replays the key,
		// even if it is already marked.
		public boolean touchDown(float x, float y, int pointer, int button) {
			x = x/Tools.Sx;
			y = (Gdx.graphics.getHeight() - y)/Tools.Sy;
			
			for (int i=0; i<whiteRect.length; i++){
				// A point inside an overlapping black key is left out of the white key, so only
				// the black one sounds.
				if (whiteRect[i].contains(x,y) && !onBlackTile(i,x,y)){
					playWhite(i);
				}
			}
			for (int i=0; i<blackRect.length; i++){
				if (blackRect[i].contains(x,y)){
					playBlack(i);
				}
			}
			return false;
		}
		
		// Same mapping as touchDown, but a key sounds only if it is not already marked.
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			x = x/Tools.Sx;
			y = (Gdx.graphics.getHeight() - y)/Tools.Sy;
			for (int i=0; i<whiteRect.length; i++){
				if (whiteRect[i].contains(x,y) && !onBlackTile(i,x,y)){
					if (!whitePlayed[i]) playWhite(i);
				}
				else whitePlayed[i] = false;
			}
			for (int i=0; i<blackRect.length; i++){
				if (blackRect[i].contains(x,y)){
					if (!blackPlayed[i]) playBlack(i);
				}
				else blackPlayed[i] = false;
			}
			return false;
		}
	};
	AssetManager manager = new AssetManager();
	ShapeRenderer debug;
	GestureDetector detector;
	
	public Piano(Game game) {
		super(game);
		landscape = true;
		debug = new ShapeRenderer();
		detector = new GestureDetector(adapter);
		for (int i=0; i<8; i++){
			whiteRect[i] = new Rectangle(i*100,0,100,290);
		}
		for (int i=0; i<5; i++){
			// For i = 0..4 this gives x = 74, 174, 374, 474, 574; the i>1 shift leaves no black
			// key between white keys 2 and 3.
			blackRect[i] = new Rectangle(74+(i>1?i+1:i)*100,112,54,177);
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		
		// Key timers and buttons stay idle until loading finishes.
		if (loadingAssets) updateAssets();
		else {
			for (int i=0; i<8; i++){
				if (whiteT[i] > 0) whiteT[i] -= delta;
			}
			for (int i=0; i<5; i++){
				if (blackT[i] > 0) blackT[i] -= delta;
			}
			
			// Acts only while g.backInputT is negative, and sets it to 0.5 before leaving.
			if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0){
				g.backInputT = 0.5f;
				leave();
			}
			
			if (justTouched){
				if (exitCirc.contains(x,y)){
					leave();
				}
				if (nextSoundCirc.contains(x,y)){
					if (soundSetting < 1) soundSetting++;
				}
				else if (prevSoundCirc.contains(x,y)){
					if (soundSetting > 0) soundSetting--;
				}
			}
		}
	}

	@Override
	public void load() {
		g.m.setOrientation(false);
		communicator.showBanners(false);
		g.app = this;
		// Music stays muted while on this screen.
		m.MUSIC_VOLUME = 0;
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("rooms/piano/items.atlas",TextureAtlas.class);
		
		manager.load("rooms/piano/piano.png",Texture.class);
		// Each index 0..12 loads one file from each sample set, with matching numbers.
		for (int i=0; i<pianoS.length; i++){
			manager.load("rooms/piano/sounds/piano/piano" + i + ".mp3", Sound.class);
			manager.load("rooms/piano/sounds/funny/funny" + i + ".mp3", Sound.class);
		}
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update() returns true once every queued asset has loaded; the arrays are filled only
		// then.
		if (manager.update()){
			TextureAtlas atlas = manager.get("rooms/piano/items.atlas", TextureAtlas.class);
			// Uses the 800x480 region at the texture's top-left corner.
			backgroundR = new TextureRegion(manager.get("rooms/piano/piano.png", Texture.class),0,0,800,480);
			for (int i=0; i<pianoS.length; i++){
				pianoS[i] = manager.get("rooms/piano/sounds/piano/piano" + i + ".mp3", Sound.class);
				funnyS[i] = manager.get("rooms/piano/sounds/funny/funny" + i + ".mp3", Sound.class);
			}
			for (int i=0; i<5; i++){
				tangentR[i] = atlas.findRegion("tangent"+i);
				tangentDownR[i] = atlas.findRegion("tangentDown"+i);
			}
			loadingAssets = false;
			// Input starts only now, after the sounds and regions are assigned.
			Gdx.input.setInputProcessor(detector);
		}
	}
	
	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		m.MUSIC_VOLUME = 0.4f;
		// Unloads every asset the manager loaded for this screen.
		manager.clear();
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
		m.MUSIC_VOLUME = 0.4f;
	}
	
	@Override
	public void draw() {
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR,0,0,800,480);
		b.enableBlending();
		
		for (int i=0; i<8; i++){
			TextureRegion[] region = (whiteT[i] > 0) ? tangentDownR : tangentR;
			// Each white key sits at i*100, shifted by half a unit.
			b.draw(region[order[i]], -0.5f+i*100, 0);
		}
		for (int i=0; i<5; i++){
			b.draw((blackT[i]>0) ? tangentDownR[4] : tangentR[4], 74+(i>1?i+1:i)*100, 112);
		}
		a.font.setColor(.105882354f, .39215687f, .3372549f, 1);
		a.font.getData().setScale(.38f);
		// Draws the current setting name centred across the full 800-unit width.
		a.font.draw(b, settingName[soundSetting], 0,369,800,1,true);
		b.draw(a.button_exitR,exitCirc.x-a.w(a.button_exitR)/2f,exitCirc.y-a.h(a.button_exitR)/2f);
		
		b.end();
	}
	
	/**
	 * Fills white-key hit areas in translucent red and black-key areas in yellow, in the same
	 * 800x480 space.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0,0,800,480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,.6f);
		debug.begin(ShapeType.Filled);
		for (int i=0; i<whiteRect.length; i++) debug.rect(whiteRect[i].x, whiteRect[i].y, whiteRect[i].width, whiteRect[i].height);
		debug.setColor(Color.YELLOW.r,Color.YELLOW.g,Color.YELLOW.b,.6f);
		for (int i=0; i<blackRect.length; i++) debug.rect(blackRect[i].x, blackRect[i].y, blackRect[i].width, blackRect[i].height);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
	}
	
	/**
	 * i must be 0..7; the key number is mapped to its sample through whiteTangentIndex.
	 */
	private void playWhite(int i){
		whitePlayed[i] = true;
		whiteT[i] = .2f;
		if (soundSetting == 0) pianoS[whiteTangentIndex[i]].play();
		else if (soundSetting == 1) funnyS[whiteTangentIndex[i]].play();
	}
	
	/**
	 * i must be 0..4; the sample comes from blackTangentIndex.
	 */
	private void playBlack(int i){
		blackPlayed[i] = true;
		blackT[i] = .2f;
		if (soundSetting == 0) pianoS[blackTangentIndex[i]].play();
		else if (soundSetting == 1) funnyS[blackTangentIndex[i]].play();
	}
	
	/**
	 * Checks only the black keys listed for this white key in tangentsToCheck, so index must be
	 * 0..7.
	 */
	boolean onBlackTile(int index, float x, float y){
		for (int i=0; i<tangentsToCheck[index].length; i++){
			if (blackRect[tangentsToCheck[index][i]].contains(x, y)) return true;
		}
		return false;
	}
}
