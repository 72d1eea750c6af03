/*
 * A lane-dodging driving minigame in which the player's car steers toward the touch point while
 * two background tiles scroll up ever faster and traffic rises through the view, paying coins once
 * each car gets past a set height. load must run first: it shows the instructions, queues the
 * assets and resets state. update then polls loading until done, and afterwards steps sound, road,
 * player car, traffic, wind, collisions and side streaks in that order while no crash is playing.
 * A crash freezes those steps for two seconds, shakes the camera, then reset starts a new run;
 * draw renders everything in one batch pass through the 480 by 800 camera.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Cars extends AppHandler {
	/**
	 * street0 and street1 are the y offsets of two stacked copies of the background; carWindX and
	 * carWindY hold the side streaks, whose loops use the literal 8 that matches MAX_WIND.
	 */
	float x, y, delta, street0, roadSpeed, carX, carY, carWindX[] = new float[MAX_WIND];
	float instrAlpha, roadAcc, crashT;
	static final int RIGHT = 0, LEFT = 1, MAX_WIND = 8, MUSIC = 1;
	boolean justTouched, isTouched, instructions;
	float wheelAng, spawnCarT;
	Random gen = new Random();
	/**
	 * Touch targets in camera units: play and close act only on the instructions panel, exit only
	 * once it is dismissed.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 632, 34);
	float street1 = -800, carWindY[] = new float[MAX_WIND], wheelRotSpd = 35f;
	float windDeg[] = new float[7], windAlpha[] = new float[7], windAlphaSpd[] = new float[7];
	int carWindType[] = new int[MAX_WIND];
	ScreenShaker screenShaker;
	/**
	 * -1 means no engine loop is playing; both stopEngineSound and updateEngineSound test for it.
	 */
	long engineSound = -1L;
	
	TextureRegion backgroundR, instructionsR, moyCarR, moyCarWheelR, moyWindshieldR;
	TextureRegion carR[] = new TextureRegion[3], windR[] = new TextureRegion[7], carWindR[] = new TextureRegion[3];
	Array<Car> cars = new Array<Car>();
	Rectangle carBound = new Rectangle();
	Sound carCrashS, engineS;
	OrthographicCamera cam;
	AssetManager manager;
	ParticleEffect tireSmoke, tireSmoke2;
	
	public Cars(Game game){
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false,480,800);
		manager = new AssetManager();
		tireSmoke = new ParticleEffect();
		tireSmoke2 = new ParticleEffect();
		tireSmoke.load(Gdx.files.internal("particles/tireSmoke"),Gdx.files.internal("particles"));
		tireSmoke2.load(Gdx.files.internal("particles/tireSmoke"),Gdx.files.internal("particles"));
		screenShaker = new ScreenShaker(cam);
	}
	
	/**
	 * roadAcc climbs 20 per second up to 10 and then 0.2 per second. At delta 1/60 and roadAcc 10
	 * the step is round(14.17) = 14 px per frame. Once a tile reaches 800 it jumps back 1600 (two
	 * tile heights), which keeps the pair stacked.
	 */
	void updateRoads(){
		if(roadAcc<10) roadAcc += delta * 20f;
		else roadAcc+=delta*.2f;
		roadSpeed = MathUtils.round(delta*85*roadAcc);
		street0 += roadSpeed;
		street1 += roadSpeed;
		if(street0>=800) street0-=1600;
		if(street1>=800) street1-=1600;
		
		
	}
	
	/**
	 * The panel fades in half a second, and taps count only at alpha 0.95 or more, so a fading
	 * panel cannot be pressed.
	 */
	void updateInstructions(){
		if(instructions && instrAlpha<1f){
			if((instrAlpha+=delta*2f)>1f) instrAlpha = 1;
		}
		if(!instructions && instrAlpha>0f){
			if((instrAlpha-=delta*2f)<0f) instrAlpha = 0;
		}
		if(justTouched && instrAlpha>=.95f){
			if(playCirc.contains(x, y)) instructions = false;
			else if(closeCirc.contains(x, y)) leave();
		}
	}
	
	@Override
	public void leave(){
		g.appTransition.start(1);
	}
	
	void stopEngineSound(){
		if(engineSound>-1){
			engineS.stop(engineSound);
			engineSound = -1;
		}
	}
	
	/**
	 * Each wind sprite gets a random phase and a speed factor of 0.8 to 1.2. The first car spawns
	 * after 3 to 8 s, and the player's car restarts above the screen at y 810.
	 */
	void reset(){
		for(int t=0;t<7;t++){
			windDeg[t] = gen.nextInt(360);
			windAlphaSpd[t] = .8f+gen.nextFloat()*.4f;
		}
		roadAcc = 0;
		crashT = 0;
		spawnCarT = gen.nextFloat()*5+3;
		cars.clear();
		tireSmoke.reset();
		tireSmoke2.reset();
		carY = 810;
		carX = 240;
	}
	
	void updateCar(){
		if(instructions) return;
		wheelRotSpd = 45f;
		//handle carY
		if(carY>480){
			carY-=delta*200f*((carY-480)/330f);
		}
		
		
		if(isTouched){
			// Both branches move by 550 px/s times wheelAng/10, so the car follows the sign of the
			// wheel angle and can keep drifting one way until the wheels turn back. The angle
			// builds only while the touch is more than 15 px away; inside that band the wheels
			// straighten.
			if(x>carX){//accelerate right
				carX += 550*delta*wheelAng/10f;
				if(wheelAng<10 && x>carX+15) wheelAng+=delta*wheelRotSpd;
				else steadyWheels();
			}
			else if(x<carX){
				carX -= 550*delta*-wheelAng/10f;
				if(wheelAng>-10 && x<carX-15) wheelAng-=delta*wheelRotSpd;
				else steadyWheels();
			}
			// Clamps the car to the road edges and zeroes the angle so it does not push against
			// the edge.
			if(carX>398){
				carX = 398;
				wheelAng=0;
			} else if(carX<82){
				carX = 82;
				wheelAng=0;
			}
		} else {
			steadyWheels();
		}
		// Hitbox of 95 by 118 inset from the sprite; the two smoke emitters trail the rear wheels.
		carBound.set(carX-a.w(moyCarR)/2+8,carY+34,95,118);
		tireSmoke.setPosition(carX-22,carY+160);
		tireSmoke.update(delta);
		tireSmoke2.setPosition(carX+22,carY+160);
		tireSmoke2.update(delta);
	}
	
	/**
	 * Straightens at three times the steering rate and clamps at zero so the angle never
	 * overshoots to the other side.
	 */
	void steadyWheels(){
		if(wheelAng>0){
			if((wheelAng-=delta*wheelRotSpd*3f)<0) wheelAng = 0;
		} else if(wheelAng<0){
			if((wheelAng+=delta*wheelRotSpd*3f)>0) wheelAng = 0;
		}
	}
	
	/**
	 * The spawn timer pauses while instructions show; after each spawn the next comes in 1 to 2 s.
	 * The loop runs backwards so removeIndex does not skip a car.
	 */
	void updateOtherCars(){
		if(!instructions)spawnCarT-=delta;
		if(spawnCarT<=0){
			spawnCarT = 1+gen.nextFloat()*1;
			cars.add(new Car());
		}
		for(int t=cars.size-1;t>=0;t--){
			Car car = cars.get(t);
			car.update();
			if(car.carY>810) cars.removeIndex(t);
		}
	}
	
	void updateWind(){
		for(int t=0;t<7;t++){
			windDeg[t]+=delta*400f*windAlphaSpd[t];
			// Alpha swings between 0.3 and 0.9.
			windAlpha[t] = .3f*MathUtils.sinDeg(windDeg[t])+.6f;
		}
	}
	
	void updateEngineSound(){
		// The loop starts at volume 0.6 once sound is on and the instructions are gone. Pitch is
		// roadAcc/10 capped at 2, so a roadAcc of 15 gives 1.5.
		if(g.soundOn && engineSound == -1 && !instructions) engineSound = engineS.loop(.6f);
		
		if(engineSound>-1){
			float ratio;
			float pitch=(ratio=roadAcc/10f)>2 ? 2 : ratio;
			engineS.setPitch(engineSound, pitch);
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;
		if(loadingAssets){
			updateAssets();
			return;
		}
		// A positive crashT means a crash is playing, and all gameplay steps are skipped until
		// updateCrash resets.
		if(crashT<=0){
			g.pet.lookAt(x,y);
			updateEngineSound();
			updateRoads();
			updateCar();
			updateOtherCars();
			updateWind();
			updateCollisions();
			updateCarWind();
		}
		screenShaker.update(delta);
		updateCrash();
		
		if(justTouched && exitCirc.contains(x,y) && !instructions){
			leave();
		}
		updateInstructions();
	}
	
	void updateCrash(){
		if(crashT>0){
			// When the timer crosses zero the whole run is reset.
			if((crashT-=delta)<=0){
				reset();
			}
		}
	}
	
	void updateCarWind(){
		for(int t=0;t<8;t++){
			// An x of 0 marks a streak never placed. The first four go on the left (2 to 62) and
			// the rest on the right (400 to 460), restarting 500 to 1400 px below the screen and
			// moving at 2.5 times the road speed.
			if(carWindX[t]==0 || carWindY[t]>810){
				if(t<MAX_WIND/2){
					carWindX[t] = 2+gen.nextFloat()*60;
				} else carWindX[t] = 400+gen.nextFloat()*60;
				carWindType[t] = gen.nextInt(3);
				carWindY[t] = -500-gen.nextFloat()*900;
			}
			carWindY[t]+=roadSpeed*2.5f;
		}
	}
	
	void crash(){
		stopEngineSound();
		screenShaker.rumbleScreen(1.7f, 14);
		// Two seconds of crashT, which stops all gameplay updates.
		crashT = 2;
		g.playSound(carCrashS, 1);
	}
	
	void updateCollisions(){
		for(Car car:cars){
			if(Intersector.overlaps(carBound,car.bounds)){
				crash();
			}
			for(int t=0;t<cars.size;t++){
				Car car1 = cars.get(t);
				if(car1!=car){
					// For an overlapping pair, the earlier car copies the later one's speed and
					// the later one then copies that same value, so both move together.
					if(Intersector.overlaps(car.bounds, car1.bounds)){
						car.carSpeed = car1.carSpeed;
					}
				}
			}
		}
	}
	
	/**
	 * One traffic car. Its lane fixes x at 86, 240 or 394, and its speed is 0.25 to 0.45 of the
	 * road speed.
	 */
	class Car {
		float carX=240, carY;
		int lane, type;
		Rectangle bounds = new Rectangle();
		boolean collected;
		float carSpeed;
		Car(){
			lane = gen.nextInt(3);
			if(lane==0) carX = 86;
			else if(lane==2) carX = 394;
			type = gen.nextInt(3);
			carSpeed = .25f + gen.nextFloat()*.2f;
			// Starts 10 px below the bottom edge.
			carY = -a.h(carR[type])-10;
			bounds.width = a.w(carR[type]);
			bounds.height = a.h(carR[type]);
			bounds.x = carX-a.w(carR[type])/2;
		};
		
		void update(){
			// Only y changes, because lanes are fixed, so bounds.x set in the constructor stays
			// valid.
			bounds.y = (carY+=roadSpeed*carSpeed);
			// Pays out once per car as it passes y 488: two coins added, plus two flying Coin
			// objects launched from the car.
			if(carY>810-322 && !collected){
				collected = true;
				g.addCoins(2);
				g.playSound(a.coinS);
				for(int t=0;t<2;t++){
					g.coinArray.add(new Coin(g,carX,carY+30));
				}
			}
		}
		
		void draw(){
			b.draw(carR[type],carX-a.w(carR[type])/2,carY);
		}
	}

	@Override
	public void load(){
		g.app = this;
		// Instructions start fully opaque and loadAssets comes before reset, so update only polls
		// loading at first.
		instrAlpha = 1;
		instructions = true;
		loadAssets();
		reset();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/cars/items.atlas", TextureAtlas.class);
		manager.load("games/cars/background.png",Texture.class);
		manager.load("music/music1.mp3",Music.class);
		manager.load("games/cars/carCrash.mp3", Sound.class);
		manager.load("games/cars/engine.wav", Sound.class);
	}
	
	private void updateAssets(){
		// Polled every update. Once manager.update reports done, every region and sound is
		// fetched, and clearing loadingAssets lets gameplay run.
		loadingProgress = manager.getProgress();
		if(manager.update()){
			TextureAtlas atlas = manager.get("games/cars/items.atlas",TextureAtlas.class);
			backgroundR = new TextureRegion(manager.get("games/cars/background.png", Texture.class));
			instructionsR = atlas.findRegion("instructions");
			moyCarWheelR = atlas.findRegion("moyCarWheel");
			moyWindshieldR = atlas.findRegion("moyWindshield");
			moyCarR = atlas.findRegion("moyCar");
			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, windR, "wind");
			Tools.loadArray(atlas, carWindR, "carWind");

			a.setMusic(manager.get("music/music1.mp3",Music.class));
			carCrashS = manager.get("games/cars/carCrash.mp3", Sound.class);
			engineS = manager.get("games/cars/engine.wav", Sound.class);
			loadingAssets = false;
			g.pet.setSize(.35f);
		}
	}
	
	@Override
	public void draw(){
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn with blending off; the wheels are drawn before the body so it
		// covers them, and the second wheel is mirrored by a scaleX of -1.
		b.disableBlending();
		b.draw(backgroundR,0,(int)street0);
		b.draw(backgroundR,0,(int)street1);
		b.enableBlending();
		tireSmoke.draw(b);
		tireSmoke2.draw(b);
		b.draw(moyCarWheelR,carX-a.w(moyCarWheelR)/2+49,carY+30,a.w(moyCarWheelR)/2,a.h(moyCarWheelR)/2,a.w(moyCarWheelR),
				a.h(moyCarWheelR),1,1,wheelAng);
		b.draw(moyCarWheelR,carX-a.w(moyCarWheelR)/2-49,carY+30,a.w(moyCarWheelR)/2,a.h(moyCarWheelR)/2,a.w(moyCarWheelR),
				a.h(moyCarWheelR),-1,1,wheelAng);
		b.draw(moyCarR,carX-a.w(moyCarR)/2,carY);
		drawWind();
		g.pet.setSize(.35f);
		g.pet.draw(carX, carY+65, delta);
		b.draw(moyWindshieldR,carX-a.w(moyWindshieldR)/2,carY+54);
		
		for(Car car:cars) car.draw();
		if(crashT<=0) drawCarWind();
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		b.end();
	}
	
	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		b.setColor(1, 1, 1,1-instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1,1,1,1);
		g.drawCoins(-2,165);
	}
	
	void drawCarWind(){
		for(int t=0;t<8;t++){
			b.draw(carWindR[carWindType[t]],carWindX[t],carWindY[t]);
		}
	}
	
	void drawInstructions(){
		if(instrAlpha==0) return;
		b.setColor(1,1,1,instrAlpha);
		// The panel is also scaled by instrAlpha, so it shrinks as it fades.
		b.draw(instructionsR,245-a.w(instructionsR)/2,200,a.w(instructionsR)/2,a.h(instructionsR)/2,
				a.w(instructionsR),a.h(instructionsR),instrAlpha,instrAlpha,0);
		b.setColor(1,1,1,1);
	}
	
	void drawWind(){
		// Each wind sprite's position relative to the car, paired by index with windR.
		float windOffsetX[] = {-58,-52,-42,15,25,42,48};
		float windOffsetY[] = {125,50,145,137,143,45,52};
		for(int t=0;t<7;t++){
			b.setColor(1, 1, 1,windAlpha[t]);
			b.draw(windR[t],carX+windOffsetX[t],carY+windOffsetY[t]);
		}
		b.setColor(1,1,1,1);
	}
	@Override
	public void dispose() {
		// Stops the engine loop and unloads every asset the manager holds.
		stopEngineSound();
		manager.clear();
	}

}
