/*
 * Runs a drum-kit screen with eight tap zones, stored as polygons in an 800x480 coordinate space,
 * each tied to a sound and a drawn drum image. load sets the gesture detector as the input
 * processor, loads the atlas and eight sounds, and sets MUSIC_VOLUME to 0. dispose and leave clear
 * the input processor and set the volume back to 0.4. A touch inside a zone plays that zone's
 * sound and raises the drum's scale to 1.1; update shrinks it back to 1 each frame, and draw
 * renders the drum at that scale. update also leaves the screen on the back key or on a tap inside
 * the exit circle.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;

public class Drums extends AppHandler {
	float x, y, delta;
	boolean justTouched, isTouched;
	/**
	 * Indices into drumPoly and drumScale; these are not the sound file numbers, which playSound
	 * maps separately.
	 */
	static final int BASS = 0, HIHAT = 1, SNARE = 2, TOM0 = 3, TOM1 = 4, TOM2 = 5, CYMBAL0 = 6, CYMBAL1 = 7;
	TextureAtlas atlas;
	TextureRegion bassR, hihatR, hihatStandR, snareR, backgroundR;
	TextureRegion[] cymbalR = new TextureRegion[2], cymbalStandR = new TextureRegion[2], tomR = new TextureRegion[3];

	//Sounds
	Sound[] sound = new Sound[8];
	/**
	 * Per-drum draw scale: 1 is the resting size, and a hit sets it to 1.1.
	 */
	float[] drumScale = new float[] {1, 1, 1, 1, 1, 1, 1, 1};
	/**
	 * Exit button hit area in the 800x480 space, centred at (752, 383) with radius 35; draw
	 * centres the button image on it.
	 */
	Circle exitCirc = new Circle(752, 383, 35);
	Polygon[] drumPoly = new Polygon[8];
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter(){
		@Override
		public boolean touchDown(float screenX, float screenY, int pointer, int button) {
			float x = screenX / Tools.Sx;
			// Screen y runs downward, so it is flipped against the screen height to match the
			// polygons' bottom-up coordinates.
			float y = (Gdx.graphics.getHeight() - screenY) / Tools.Sy;
			// There is no break, so a point inside two overlapping zones plays both of them.
			for(int i = 0; i < drumPoly.length; i ++){
				if(drumPoly[i].contains(x, y)){
					playSound(i);
					drumScale[i] = 1.1f;
				}
			}
			// Returning false leaves the touch unclaimed by this handler.
			return false;
		}
	};
	//For debugging drum areas
	ShapeRenderer debug = new ShapeRenderer();
	GestureDetector detector = new GestureDetector(adapter);
	public Drums(Game game) {
		super(game);
		for(int i = 0; i < drumPoly.length; i ++){
			drumPoly[i] = new Polygon();
		}

		// Each array holds x,y pairs in the same 800x480 space that draw uses.
		drumPoly[HIHAT].setVertices(new float[]{78, 184, 175, 172, 251, 207, 251, 260, 168, 278, 89, 247, 70, 227});//Hihat
		drumPoly[BASS].setVertices(new float[]{301, 84, 352, 20, 439, 17, 486, 65, 498, 122, 487, 172, 398, 199, 311, 169, 300, 114});
		drumPoly[SNARE].setVertices(new float[]{158, 0, 283, 0, 309, 22, 321, 67, 290, 142, 239, 164, 150, 138, 120, 78});
		//Right cymbal
		drumPoly[CYMBAL1].setVertices(new float[]{618, 253, 708, 281, 725, 339, 658, 399, 575, 407, 512, 369, 508, 334, 541, 280, 577, 263});
		//Left cymbal
		drumPoly[CYMBAL0].setVertices(new float[]{189, 291, 262, 306, 301, 349, 276, 398, 178, 413, 102, 372, 105, 321});
		//Left middle tom
		drumPoly[TOM0].setVertices(new float[]{333, 199, 393, 226, 400, 251, 383, 318, 351, 336, 292, 322, 266, 286, 284, 218});
		//Right middle tom
		drumPoly[TOM1].setVertices(new float[]{451, 201, 512, 208, 521, 228, 539, 284, 510, 322, 452, 335, 415, 315, 403, 244, 428, 211});
		drumPoly[TOM2].setVertices(new float[]{495, 0, 644, 0, 705, 118, 651, 182, 563, 201, 514, 165, 475, 43});
	}
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		for(int i = 0; i < drumPoly.length; i ++){
			if(drumScale[i] > 1){
				// Shrinks by one unit per second: starting at 1.1 with delta 0.016, it reaches 1
				// after 7 frames, and the clamp below catches the overshoot.
				drumScale[i] -= delta;
				if(drumScale[i] < 1){
					drumScale[i] = 1;
				}
			}
		}
		// Acts only while backInputT is negative, and sets it to 0.5 when it fires.
		if(Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0){
			g.backInputT = 0.5f;
			leave();
		}
		if(justTouched && exitCirc.contains(x, y)){
			leave();
		}
	}

	private void playSound(int i){
		// The drum index and the sound file number differ: for example, HIHAT (1) plays drumSound7
		// and SNARE (2) plays drumSound1.
		switch(i){
			case BASS:
				sound[0].play();
				break;
			case HIHAT:
				sound[7].play();
				break;
			case SNARE:
				sound[1].play();
				break;
			case TOM0:
				sound[4].play();
				break;
			case TOM1:
				sound[3].play();
				break;
			case TOM2:
				sound[2].play();
				break;
			case CYMBAL0:
				sound[5].play();
				break;
			case CYMBAL1:
				sound[6].play();
				break;
		}
	}

	@Override
	public void load() {
		g.m.setOrientation(false);
		communicator.showBanners(false);
		g.app = this;
		loadTextures();
		// Touches reach touchDown only after this call; dispose and leave reset the processor to
		// null.
		Gdx.input.setInputProcessor(detector);
		m.MUSIC_VOLUME = 0;
	}

	private void loadTextures(){
		atlas = new TextureAtlas(Gdx.files.internal("rooms/drums/items.atlas"));
		for(int i = 0; i < sound.length; i ++){
			// Loads drumSound0 to drumSound7, so sound[n] is drumSoundn.mp3.
			sound[i] = Gdx.audio.newSound(Gdx.files.internal("rooms/drums/sounds/drumSound" + i + ".mp3"));
		}
		backgroundR = atlas.findRegion("background");

		bassR = atlas.findRegion("bass");
		hihatR = atlas.findRegion("hihat");
		hihatStandR = atlas.findRegion("hihatStand");
		snareR = atlas.findRegion("snare");
		Tools.loadArray(atlas, cymbalR, "cymbal");
		Tools.loadArray(atlas, cymbalStandR, "cymbalStand");
		Tools.loadArray(atlas, tomR, "tom");
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		m.MUSIC_VOLUME = 0.4f;
		atlas.dispose();
		for(int i = 0; i < sound.length; i ++){
			sound[i].dispose();
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
		m.MUSIC_VOLUME = 0.4f;
	}

	@Override
	public void draw() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		// The background fills the whole 800x480 view, so it is drawn without blending, and
		// blending is turned back on for the drums.
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();

		m.drawTexture(cymbalStandR[0], 225, 182, false, false, 1, 0);
		m.drawTexture(cymbalStandR[1], 599, 200, false, false, 1, 0);
		
		m.drawTexture(bassR, 401, 127, false, false, drumScale[BASS], 0);
		m.drawTexture(hihatStandR, 165, 172, false, false, 1, 0);
		m.drawTexture(hihatR, 164, 227, false, false, drumScale[HIHAT], 0);
		m.drawTexture(snareR, 220, 72, false, false, drumScale[SNARE], 0);
		
		m.drawTexture(tomR[0], 333, 267, false, false, drumScale[TOM0], 0);
		m.drawTexture(tomR[1], 471, 267, false, false, drumScale[TOM1], 0);
		m.drawTexture(cymbalR[0], 199, 352, false, false, drumScale[CYMBAL0], 0);
		m.drawTexture(cymbalR[1], 617, 330, false, false, drumScale[CYMBAL1], 0);
		m.drawTexture(tomR[2], 590, 80, false, false, drumScale[TOM2], 0);
		
		// Offsets by half the image size so the button sits centred on exitCirc.
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.end();
	}

	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Line);
		for(int i = 0; i < drumPoly.length; i ++){
			// Only polygons with more than one x,y pair are outlined.
			if(drumPoly[i].getVertices().length > 2){
				debug.polygon(drumPoly[i].getVertices());
			}
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
}
