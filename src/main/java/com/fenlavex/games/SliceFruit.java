/*
 * A fruit-slicing minigame on a 480x800 y-up camera. Fruits launch from below the screen, arc
 * under gravity, and are cut when a touch moves more than 15 units in one frame over them. Each
 * frame, update reads the pointer from g.m and then advances spawning, combo tracking, fruit and
 * splash physics and the instructions panel, in that order. draw then renders the scene, the swipe
 * trail and the overlays. Assets are queued in load() and polled by updateAssets, and update
 * returns early until they are ready. Cutting a type 4 fruit ends the run: the record is saved and
 * reset(3) starts a countdown.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;

import java.util.Random;

import mdesl.swipe.SwipeHandler;
import mdesl.swipe.SwipeTriStrip;

public class SliceFruit extends AppHandler {
	
	Random gen;
	/**
	 * Applied as GRAVITY*delta*60, which is a constant 540 units/s² whatever the frame rate.
	 */
	protected static final float GRAVITY = 9;
	/**
	 * fruit mirrors fruits.size; spawning stops while it is 7 or more.
	 */
	int score, fruit, combo, record;
	static final int MUSIC = 4;
	/**
	 * swipeDelta is pointer travel since the previous frame and serves as swipe speed; comboT is
	 * the remaining display time of the combo text.
	 */
	float x, y, spawnFruitCD, swipeAlpha, instrAlpha, redOverlayT, delta, swipeDelta, comboT;
	Circle playCirc, exitCirc, closeCirc;
	boolean instructions, displayCountDown, justTouched, isTouched, recordingCombo;
	String comboString;
	AssetManager manager;
	
	Sound sliceStoneS;
	Sound[] sliceS;
	TextureRegion[] fruitR, fruit0SplashR, fruit1SplashR, fruit2SplashR, fruit3SplashR, 
		fruit4SplashR, fruitTopR, fruitBottomR;
	/**
	 * Indexed by fruit type, then by one of three splash variants; filled from the per-type arrays
	 * once the atlas loads.
	 */
	TextureRegion[][] fruitSplashR;
	TextureRegion backgroundR, instructionsR, scoreR;
	Array<Fruit> fruits;
	Array<Splash> splash;
	
	Vector2 loc, prevLoc;
	OrthographicCamera cam;
	SwipeTriStrip tris;
	SwipeHandler swipe;
	Texture tex;

	public SliceFruit(Game game) {
		super(game);
		gen = new Random();
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 632, 34);
		sliceS = new Sound[4];
		fruitR = new TextureRegion[5];
		fruit0SplashR = new TextureRegion[3];
		fruit1SplashR = new TextureRegion[3];
		fruit2SplashR = new TextureRegion[3];
		fruit3SplashR = new TextureRegion[3];
		fruit4SplashR = new TextureRegion[3];
		fruitTopR = new TextureRegion[4];
		fruitBottomR = new TextureRegion[4];
		fruitSplashR = new TextureRegion[5][3];
		fruits = new Array<Fruit>();
		splash = new Array<Splash>();
		
		loc = new Vector2();
		prevLoc = new Vector2();
		
		manager = new AssetManager();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		tris = new SwipeTriStrip();
		swipe = new SwipeHandler(10);
		swipe.minDistance = 10;
		swipe.initialDistance = 10;
		
		tex = new Texture("data/gradient.png");
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// libGDX Preferences returns 0 for a missing key, so the first run starts with a record of
		// 0.
		record  = game.prefs.getInteger("fruitRecord");
	}
	
	/**
	 * Fades instrAlpha at 2 per second, so a full fade takes 0.5 s; the buttons react only once
	 * the panel is at least 95% visible.
	 */
	void updateInstructions(){
		if (instructions)
			if (instrAlpha < 1){
				instrAlpha += 2*delta;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		if (!instructions)
			if (instrAlpha > 0){
				instrAlpha -= 2*delta;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		if (justTouched && instrAlpha >= 0.95f)
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
	}
	
	@Override
	public void leave(){
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}
	
	/**
	 * time is the delay before the first spawn; the countdown shows only when it exceeds 1, so
	 * reset(1) shows none and reset(3) shows 3, 2, 1.
	 */
	void reset(int time){
		fruit = 0;
		fruits.clear();
		splash.clear();
		score = 0;
		comboT = 0;
		combo = 0;
		
		loc.set(0, 0);
		prevLoc.set(0, 0);
		
		spawnFruitCD = time;
		displayCountDown = time > 1;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;
		if (loadingAssets){
			updateAssets();
			return;
		}
		
		loc.set(x, y);
		// prevLoc is overwritten right away, so next frame measures only that frame's movement.
		swipeDelta = loc.dst(prevLoc);
		prevLoc.set(x, y);
		
		g.pet.lookAt(x, y);
		// The timer is frozen while instructions are up, so the pre-game delay starts only after
		// Play.
		if (spawnFruitCD >= 0 && fruit < 7 && !instructions){
			spawnFruitCD -= delta;
			
			if (spawnFruitCD < 0){
				displayCountDown = false;
				spawnFruit();
			}
		}
		// A stroke starts once the pointer moves more than 10 units in a frame; combo then counts
		// the fruits cut during it.
		if (swipeDelta > 10 && !recordingCombo){
			recordingCombo = true;
			combo = 0;
		}
		
		redOverlayT -= delta;
		
		if (recordingCombo && swipeDelta < 10){
			recordingCombo = false;
			
			// When the stroke slows, two or more cuts add a bonus equal to the count, e.g. three
			// fruits give 3 points plus 3 bonus, 6 in all.
			if (combo > 1){
				score += combo;
				comboT = 1.5f;
				comboString = combo + "x Combo!";
			}
		}
		
		// Walks backwards so removeIndex doesn't shift unvisited fruits.
		for (int i = fruits.size - 1; i >= 0; i --){
			Fruit f = fruits.get(i);
			f.update();
			if (f.active && f.bounds.contains(x, y))
				if (isTouched && swipeDelta > 15){
					if (f.type == 4){
						if (score > record){
							record = score;
							g.prefs.putInteger("fruitRecord", record); 
						}
						
						// reset empties both arrays; the stone's splash is spawned afterwards so
						// it survives, and break is required because index i no longer exists.
						reset(3);
						redOverlayT = 0.8f;
						g.playSound(sliceStoneS, 1);
						spawnSplash(f.pos.x, f.pos.y, f.type);
						
						break;
					}else{
						combo ++;
						score ++;
						g.addCoins (1);
						spawnSplash(f.pos.x, f.pos.y, f.type);
						// Halves exist only for types 0–3, which matches the four entries in
						// fruitTopR and fruitBottomR.
						spawnHalves(f);
						f.active = false;
						g.playSound(sliceS[gen.nextInt(sliceS.length)], 1);
					}
				}
			if (!f.active){
				fruits.removeIndex(i);
				// Keeps the counter in step with the array so spawning can resume.
				fruit --;
			}
		}
		
		for (int i = splash.size - 1; i >= 0; i --){
			Splash s = splash.get(i);
			s.update();
			if (!s.active)
				splash.removeIndex(i);
		}
		
		// Exit works only while the instructions are hidden, since the button is invisible under
		// them.
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();
		updateInstructions();
	}
	
	/**
	 * Places the top half 25 units from the centre along the fruit's rotation and the bottom half
	 * opposite it; both keep the fruit's angle.
	 */
	void spawnHalves(Fruit f){
		splash.add(new Splash(f.pos.x + MathUtils.cosDeg(f.rotation)*25, 
				f.pos.y + MathUtils.sinDeg(f.rotation)*25, f.type, 
				f.rotation, true));
		splash.add(new Splash(f.pos.x + MathUtils.cosDeg(f.rotation + 180)*25, 
				f.pos.y + MathUtils.sinDeg(f.rotation + 180)*25, f.type, 
				f.rotation, false));
	}
	
	void spawnFruit(){
		// The next spawn comes after a random 0 to 0.8 seconds.
		spawnFruitCD = gen.nextFloat()*0.8f;
		fruits.add(new Fruit());
		fruit ++;
	}

	@Override
	public void load() {
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		// reset(1) gives a one-second pause after Play with no countdown digits.
		reset(1);
		
		loadAssets();
		// The swipe handler receives raw input so it can build the trail path.
		Gdx.input.setInputProcessor(swipe);
	}
	
	private void loadAssets() {
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("games/sliceFruit/items.atlas", TextureAtlas.class);
		manager.load("music/music4.mp3", Music.class);
		manager.load("games/sliceFruit/sliceStone.mp3", Sound.class);
		for (int i = 0; i < 4; i ++)
			manager.load("games/sliceFruit/slice" + i + ".mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress(); 
		// update() returns true only when every queued asset is loaded; only then is it safe to
		// call get.
		if (manager.update()){
			TextureAtlas atlas = manager.get("games/sliceFruit/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			scoreR = atlas.findRegion("score");
			
			Tools.loadArray(atlas, fruitR, "fruit");
			Tools.loadArray(atlas, fruit0SplashR, "fruit0_splash");
			Tools.loadArray(atlas, fruit1SplashR, "fruit1_splash");
			Tools.loadArray(atlas, fruit2SplashR, "fruit2_splash");
			Tools.loadArray(atlas, fruit3SplashR, "fruit3_splash");
			Tools.loadArray(atlas, fruit4SplashR, "fruit4_splash");
			Tools.loadArray(atlas, fruitTopR, "fruitTop");
			Tools.loadArray(atlas, fruitBottomR, "fruitBottom");
			
			fruitSplashR[0] = fruit0SplashR;
			fruitSplashR[1] = fruit1SplashR;
			fruitSplashR[2] = fruit2SplashR;
			fruitSplashR[3] = fruit3SplashR;
			fruitSplashR[4] = fruit4SplashR;
			
			a.setMusic(manager.get("music/music" + 4 + ".mp3", Music.class));
			sliceStoneS = manager.get("games/sliceFruit/sliceStone.mp3", Sound.class);
			for (int i = 0; i < 4; i ++)
				sliceS[i] = manager.get("games/sliceFruit/slice" + i + ".mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void draw() {
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn first, without blending; blending is re-enabled for everything
		// drawn over it.
		b.disableBlending(); 
		b.draw(backgroundR, 0, 0);
		b.enableBlending(); 
		b.draw(scoreR, 36 - scoreR.getRegionWidth()/2, 500);
		a.font.getData().setScale(.5f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, Integer.toString(record), 73, 539);
		a.font.draw(b, Integer.toString(score), 73, 589);
		if (displayCountDown){
			a.font.getData().setScale(.8f);
			// The digit uses ceil, so 2.3 s shows "3"; alpha is the remaining time capped at 1, so
			// the last digit fades out.
			float f = spawnFruitCD;
			if (f > 1)
				f = 1;
			a.font.setColor(1, 1, 1, f);
			a.font.draw(b, Integer.toString(MathUtils.ceil(spawnFruitCD)), 0, 400, 480, 1, true);
		}
		if (comboT > 0){
			// The timer counts down here in draw, so 1.5 s gives half a second at full opacity and
			// then a one-second fade.
			comboT -= delta;
			// only the alpha is clamped, the timer itself keeps running
			float alpha = MathUtils.clamp(comboT, 0, 1);
			a.font.getData().setScale(.8f);
			a.font.setColor(1, 1, 1, alpha);
			a.font.draw(b, comboString, 0, 400, 480, 1, true);
		}
		for (Fruit f : fruits)
			f.draw();
		for (Splash s : splash)
			s.draw();
		// The batch is closed because the trail renders with its own GL state and camera; a second
		// batch then draws the overlays above it.
		b.end();
		
		if (!instructions)
			renderSwipe();
		
		b.begin();
		if (redOverlayT > 0){
			// The overlay alpha is the remaining time, fading from 0.8 to 0 over 0.8 s after a
			// stone is cut.
			b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT);
			b.draw(a.whiteR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
		}
		drawDefaultUI();
		drawInstructions();
		b.end();
	}
	
	void renderSwipe(){
		// setup blending
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		

		// First bind the texture we wish to use:
		tex.bind();

		tris.thickness = 30;
		
		// Now compute the tristrip data:
		tris.update(swipe.path());

		
		// The trail is fully opaque during a fast drag and fades over one second otherwise.
		if (swipeDelta > 15 && Gdx.input.isTouched())
			swipeAlpha = 1;
		else if (swipeAlpha > 0){
			swipeAlpha -= delta;
			if (swipeAlpha < 0)
				swipeAlpha = 0;
		}
		tris.color.a = swipeAlpha;
		
		// And finally render the meshes with our camera:
		tris.draw(cam);
		
		//cleanup blending
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float f = 1 - instrAlpha;
		b.setColor(1, 1, 1, f);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	void spawnSplash(float x, float y, int type){
		for (int j = 0; j < 10; j ++)
			splash.add(new Splash(x, y, type, -1, false));
	}
	
	void drawInstructions(){
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		// Both the alpha and the scale follow instrAlpha around the panel's centre, so it shrinks
		// as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200,
				a.w(instructionsR)/2, a.h(instructionsR)/2,
				a.w(instructionsR), a.h(instructionsR),
				instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		// clear() unloads every asset the manager loaded, including the music and sounds.
		manager.clear();
	}
	
	/**
	 * A launched fruit; types 0–3 each have 22.5% odds and the 10% override gives type 4. Starting
	 * 130 below the screen with an upward speed of 580–920, it peaks at about y 181–654, since
	 * v²/1080 gives 311 to 784 of rise.
	 */
	class Fruit{
		Circle bounds;
		Vector2 pos, vel;
		TextureRegion texture;
		int type;
		boolean active, clockwise;
		private float rotation, rotationVel;
		
		Fruit(){
			this.bounds = new Circle();
			this.pos = new Vector2();
			this.vel = new Vector2();
			this.type = gen.nextInt(4);
			if (gen.nextFloat() < 0.1f)
				type = 4;
			this.texture = fruitR[type];
			active = true;
			pos.set(gen.nextFloat()*300 + 90, -130);
			bounds.set(pos.x, pos.y, a.w(texture)/2);
			vel.x = gen.nextFloat()*70 + 20;
			if (gen.nextInt(2) == 0)
				vel.x *= -1;
			vel.y = gen.nextFloat()*340 + 580;
			if (gen.nextInt(2) == 0)
				clockwise = true;
			// The rotation speed is 20–50 degrees per second, in the direction chosen by
			// clockwise.
			rotationVel = gen.nextFloat()*30 + 20;
		}
		
		public void update(){
			vel.y -= GRAVITY*delta*60;
			// The check uses the position before this frame's move; a new fruit at -130 is above
			// the -140 cutoff, so it isn't culled at once.
			if (pos.y < -140)
				active = false;
			if (clockwise)
				rotation += delta*rotationVel;
			else
				rotation -= delta*rotationVel;
			pos.x += vel.x*delta;
			pos.y += vel.y*delta;
			// The hit circle follows the fruit, with a radius of half the texture width.
			bounds.set(pos.x, pos.y, a.w(texture)/2);
		}
		
		public void draw(){
			b.draw(texture, pos.x - a.w(texture)/2, pos.y - a.h(texture)/2,
					a.w(texture)/2, a.h(texture)/2,
					a.w(texture), a.h(texture),
					1, 1, rotation);
		}
	}
	
	/**
	 * A splash droplet or fruit half that hops up at 120–300 units/s, drifts sideways at 60–230
	 * and falls until it drops below -140.
	 */
	class Splash{
		Vector2 pos, vel;
		TextureRegion texture;
		boolean active, clockwise;
		private float rotation, rotationVel;
		
		Splash(float x, float y, int type, float rotation, boolean top){
			this.pos = new Vector2();
			this.vel = new Vector2();
			// -1 marks a droplet; any other value is the fruit's angle, and top chooses which
			// half.
			if (rotation == -1)
				this.texture = fruitSplashR[type][gen.nextInt(3)];
			else{
				this.texture = top ? fruitTopR[type] : fruitBottomR[type];
				this.rotation = rotation;
			}
			active = true;
			pos.set(x, y);
			vel.x = gen.nextFloat()*170 + 60;
			if (gen.nextInt(2) == 0)
				vel.x *= -1;
			vel.y = gen.nextFloat()*180 + 120;
			if (gen.nextInt(2) == 0)
				clockwise = true;
			rotationVel = gen.nextFloat()*30 + 20;
		}
		
		public void update(){
			// Uses the same gravity as fruits, so splashes and halves fall at the same rate.
			vel.y -= GRAVITY*delta*60;
			if (pos.y < -140)
				active = false;
			if (clockwise)
				rotation += delta*rotationVel;
			else
				rotation -= delta*rotationVel;
			pos.x += vel.x*delta;
			pos.y += vel.y*delta;
		}
		
		public void draw(){
			b.draw(texture, pos.x - a.w(texture)/2, pos.y - a.h(texture)/2,
					a.w(texture)/2, a.h(texture)/2,
					a.w(texture), a.h(texture),
					1, 1, rotation);
		}
	}
}
