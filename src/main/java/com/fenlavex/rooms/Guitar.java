/*
 * Runs a landscape guitar room that loads its atlas and sounds in the background, then lets the
 * player strum six strings by touching or dragging across them and tap five chord buttons. While
 * assets load, update only polls the AssetManager; the gesture detector is installed only after
 * every texture and sound has been fetched, so touches cannot reach empty sound arrays. Touch
 * handlers and update share the per-string arrays: stringPlayed limits each string to one sound
 * per touch, and stringVibration, stringDeg and chordT drive the wobble that draw applies to each
 * string texture.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;

public class Guitar extends AppHandler{
	AssetManager manager;
	TextureRegion backgroundR, stringR[], chordR[];
	/**
	 * The string sound arrays hold one sound per string, while the chord-specific arrays are sized
	 * to match the lengths of the matching special-index tables below.
	 */
	Sound stringS[], chordS[], amS[], dS[], emS[], gS[], cS[];
	boolean stringPlayed[], isTouched, justTouched;
	/**
	 * Per string: stringVibration is the wobble amplitude, stringDeg its running sine phase, and
	 * chordT the seconds left before a chord tap sets that string vibrating.
	 */
	float delta, x, y, stringVibration[], stringDeg[], chordT[];
	Circle exitCirc, chordCirc[];
	Rectangle stringRect[];
	GestureAdapter adapter;
	GestureDetector detector;
	
	/**
	 * Each table lists the string indices that take the chord variant in that column; a string's
	 * position in the table picks the sound, so dSpecial string 4 plays dS[1].
	 */
	final static int emSpecial[] = {1, 2}, amSpecial[] = {2, 3, 4}, dSpecial[] = {3, 4, 5}, gSpecial[] = {0, 1, 5}, cSpecial[] = {1, 2, 4};
	
	ShapeRenderer debug;
	
	public Guitar(Game game) {
		super(game);
		landscape = true;
		
		stringR = new TextureRegion[6];
		chordR = new TextureRegion[5];
		stringS = new Sound[6];
		chordS = new Sound[5];
		amS = new Sound[3];
		dS = new Sound[3];
		emS = new Sound[2];
		gS = new Sound[3];
		cS = new Sound[3];
		stringPlayed = new boolean[6];
		stringVibration = new float[6];
		stringDeg = new float[6];
		chordT = new float[6];
		chordCirc = new Circle[5];
		stringRect = new Rectangle[6];
		
		manager = new AssetManager();
		
		exitCirc = new Circle(763, 385, 40);
		
		debug = new ShapeRenderer();
		
		adapter = new GestureAdapter() {
			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				// Divides by Tools.Sx and Tools.Sy and flips y so the touch is compared in the
				// same coordinates as stringRect.
				x/=Tools.Sx;
				y = (Gdx.graphics.getHeight() - y)/Tools.Sy;
				
				for (int i = 0; i < stringRect.length; i++) {
					if (stringRect[i].contains(x, y)) {
						if (!stringPlayed[i]) {
							playSound(i, x);
						}
					}
				}
				
				return false;
			};
			
			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				// Dragging reuses the touchDown test, so swiping across several strings sounds
				// each one as the finger enters its rectangle.
				x/=Tools.Sx;
				y = (Gdx.graphics.getHeight() - y)/Tools.Sy;
				
				for (int i = 0; i < stringRect.length; i++) {
					if (stringRect[i].contains(x, y)) {
						if (!stringPlayed[i]) {
							playSound(i, x);
						}
					}
				}
				
				return false;
			};
		};
		
		float startX = 80;
		for (int i = 0; i < chordCirc.length; i++) {
			// Chord buttons sit at x 80, 220, 360, 500 and 640 along y 385.
			chordCirc[i] = new Circle(startX + i * 140, 385, 26);
		}
		
		startX = 0;
		for (int i = 0; i < stringRect.length; i++) {
			// String i covers y from 295 - 55i to 340 - 55i, so string 0 spans 295 to 340, string
			// 5 spans 20 to 65, and a 10-unit gap separates neighbours.
			stringRect[i] =  new Rectangle(startX, 295 - i * 55, 714, 45);
		}
		
		detector = new GestureDetector(adapter);
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		// Releasing the screen re-arms every string so the next touch can sound it again.
		if (!isTouched) {
			for (int i = 0; i < 6; i++) {
				stringPlayed[i] = false;
			}
		}
		
		for (int i = 0; i < 6; i++) {
			if (chordT[i] > 0) {
				chordT[i] -= delta;
				
				if (chordT[i] <= 0) {
					chordT[i] = 0;
					// When a string's chord delay runs out it starts vibrating at the same
					// amplitude as a direct pluck.
					stringVibration[i] = 4;
				}
			}

			stringDeg[i] += 860 * delta * stringVibration[i];
			
			if (stringVibration[i] > 0) {
				// Amplitude falls by 1.8 per second, so a fresh value of 4 settles to zero after
				// about 2.2 seconds.
				stringVibration[i] -= 1.8f * delta;
				
				if (stringVibration[i] < 0) {
					stringVibration[i] = 0;
				}
			}
		}
		
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// Acts only while g.backInputT is below zero, then sets it to 0.5 before leaving.
			if (g.backInputT < 0) {
				g.backInputT = 0.5f;
				leave();
			}
		}
		
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				leave();
			}
			
			for (int i = 0; i < chordCirc.length; i++) {
				if (chordCirc[i].contains(x, y)) {
					chordS[i].play();
					
					for (int j = 0; j < 6; j++) {
						// Staggers the strings: string 0 starts after 0.1 s and string 5 after
						// 0.35 s, giving a strummed look.
						chordT[j] = 0.1f + 0.05f * j;
					}
					
					break;
				}
			}
		}
	}

	@Override
	public void load() {
		g.m.setOrientation(false);
		communicator.showBanners(false);
		
		g.app = this;
		m.MUSIC_VOLUME = 0;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("rooms/guitar/items.atlas", TextureAtlas.class);
		
		loadSound(stringS, "string");
		loadSound(chordS, "chord");
		loadSound(amS, "am");
		loadSound(dS, "d");
		loadSound(emS, "em");
		loadSound(gS, "g");
		loadSound(cS, "c");
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		// manager.update() returns true only once everything queued in loadAssets has finished, so
		// this block runs a single time per load.
		if (manager.update()) {
			TextureAtlas a = manager.get("rooms/guitar/items.atlas", TextureAtlas.class);
			backgroundR = a.findRegion("background");
			
			for (int i = 0; i < 6; i++) {
				stringR[i] = a.findRegion("string"+i);
			}
			
			for (int i = 0; i < 5; i++) {
				chordR[i] = a.findRegion("chord"+i);
			}
			
			getSound(stringS, "string");
			getSound(chordS, "chord");
			getSound(amS, "am");
			getSound(dS, "d");
			getSound(emS, "em");
			getSound(gS, "g");
			getSound(cS, "c");
			
			loadingAssets = false;
			
			Gdx.input.setInputProcessor(detector);
		}
	}
	
	void loadSound(Sound s[], String n) {
		for (int i = 0; i < s.length; i++) {
			// Builds names from prefix and index, such as am0.mp3 to am2.mp3; the array length
			// sets how many files are requested, and getSound must be called with the same arrays
			// and prefixes.
			manager.load("rooms/guitar/sounds/"+n+i+".mp3", Sound.class);
		}
	}
	
	void getSound(Sound s[], String n) {
		for (int i = 0; i < s.length; i++) {
			s[i] = manager.get("rooms/guitar/sounds/"+n+i+".mp3", Sound.class);
		}
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		m.MUSIC_VOLUME = 0.4f;
		// Unloads every asset the manager holds, including the atlas and all sounds.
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
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();
		
		for (int i = 0; i < 5; i++) {
			m.drawTexture(chordR[i], chordCirc[i].x, chordCirc[i].y, false, false, 1, 0);
		}
		
		for (int i = 0; i < 6; i++) {
			// Vertical offset is sin(stringDeg) times the amplitude; strings 3 to 5 move half as
			// far as strings 0 to 2.
			m.drawTexture(stringR[i], 400, 320 - i * 55 + MathUtils.sinDeg(stringDeg[i]) * (stringVibration[i]) * (i > 2 ? 0.5f : 1), false, false, 1, 0);
		}
		
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);
		
		b.end();
	}
	
	/**
	 * Fills each string's hit rectangle in translucent red over an 800 by 480 projection; blending
	 * is enabled around it so the 0.6 alpha shows.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		
		for (int i = 0; i < stringRect.length; i++) {
			debug.rect(stringRect[i].x, stringRect[i].y, stringRect[i].width, stringRect[i].height);
		}
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void playSound(int index, float x) {
		// The chord column under the touch decides which strings use the chord sounds
		int floor = MathUtils.floor(x/143f);
		stringPlayed[index] = true;
		// Marked before the sound plays so later pan events in the same touch skip this string.
		stringVibration[index] = 4;
		
		switch (floor) {
			case 1:
				int pos = Tools.getPositionInArray(amSpecial, index);
				if (pos == -1) {
					stringS[index].play();
				} else {
					amS[pos].play();
				}
				break;
			case 2:
				pos = Tools.getPositionInArray(dSpecial, index);
				if (pos == -1) {
					stringS[index].play();
				} else {
					dS[pos].play();
				}
				break;
			case 3:
				pos = Tools.getPositionInArray(gSpecial, index);
				if (pos == -1) {
					stringS[index].play();
				} else {
					gS[pos].play();
				}
				break;
			case 4:
				pos = Tools.getPositionInArray(cSpecial, index);
				if (pos == -1) {
					stringS[index].play();
				} else {
					cS[pos].play();
				}
				break;
			case 0:
				pos = Tools.getPositionInArray(emSpecial, index);
				if (pos == -1) {
					stringS[index].play();
				} else {
					emS[pos].play();
				}
				break;
		}
	}
}
