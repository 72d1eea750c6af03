/*
 * Tracks four pet needs, hunger, hygiene, sleep and fitness, as values clamped to 0..1, plus
 * experience and level, and persists them in prefs. loadData restores the saved values and adds
 * the minutes passed since the last save to each stat's minute counter, then statUpdate turns
 * whole tick periods into 0.05 drops; saveData writes the same keys back. update runs a 60-second
 * counter that feeds statUpdate, eases the displayed experience toward the earned amount while
 * spawning flying stars, and levels up when the bar is full. draw renders the four bars, a
 * particle circle around the current room's stat and the experience bar, all offset by up to 140
 * through the tween that toggle animates.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.FlyingObject;
import com.fenlavex.utils.Tweenable;

import java.util.Arrays;
import java.util.Calendar;

public class Stats extends BaseClass{
	
	/**
	 * The first four are indices into stat and mins; the TICKS values are the minutes each stat
	 * waits before dropping 0.05.
	 */
	public static final int HUNGER = 0,
							HYGIENE = 1,
							SLEEP = 2,
							FITNESS = 3,
							TICKS_HUNGER = 28,
							TICKS_HYGIENE = 35,
							TICKS_SLEEP = 38,
							TICKS_FITNESS = 45;
	public static final int[] TICKS_STAT = {TICKS_HUNGER, TICKS_HYGIENE, TICKS_SLEEP, TICKS_FITNESS};
	/**
	 * STAT_CENTER_X is the x of the first stat icon; stat i sits STAT_GAP * i to its right.
	 */
	static final float 	STAT_CENTER_X = 149.8f,
						STAT_CENTER_Y = 85.81f,
						STAT_GAP = 93;
	static final boolean REVERSE_PATH = true;
	public boolean statsVisible = true;
	/**
	 * Set to the wrapped spline time when a full-size particle of trail 0 or 1 passes the end of
	 * the loop; -1 until then.
	 */
	float syncTrail0 = -1, syncTrail1 = -1;
	
	//experience and leveling
	public int level;
	static final float INITIAL_TARGET_EXP = 1100;
	/**
	 * displayExperience lags behind experience so the bar fills gradually; targetExperience grows
	 * by 700 on each level up.
	 */
	float 	experience, targetExperience = INITIAL_TARGET_EXP,
			displayExperience;
	Array<FlyingObject> flyingStars = new Array<FlyingObject>();
	public float[] stat = new float[4];
	/**
	 * Minutes counted per stat since its last drop; statUpdate keeps only the remainder.
	 */
	int[] mins = new int[4];
	int time_elapsed, starF;
	float[] statFrontLight = new float[4];
	/**
	 * Running sum of stat increases times 60; passing 1 earns one experience point.
	 */
	float accum;
	float counter, pulseDeg;
	
	CatmullRomSpline<Vector2> myCatmull;
	
	public float tweenY;
	Tweenable tween = new Tweenable();
	public boolean tweenActive;
	
	//Particles
	Vector2[] nodes = {new Vector2(143, 60),
					   new Vector2(158, 44),
					   new Vector2(206, 44),
					   new Vector2(222, 60),
					   new Vector2(222, 110),
					   new Vector2(206, 123),
					   new Vector2(158, 123),
					   new Vector2(143, 110)};

	static final int PARTICLES = 40;
	/**
	 * GAP is the spline-time spacing between neighbouring particles and GROWTH the size lost per
	 * particle along a trail.
	 */
	static final float GAP = 0.01f, START_SCL = 1, GROWTH = 0.012f;
	Array<StatParticle> statParticles = new Array<Stats.StatParticle>();
	float delta;
	ShapeRenderer renderer = new ShapeRenderer();
	
	class StatParticle{
		int trail;
		float size, sizeDeg, sizeMult, time, speed = 0.1f;
		Vector2 out = new Vector2();
		
		StatParticle(float time, float startScl, int trailNumber){
			trail = trailNumber;
			size = Math.min(START_SCL * startScl, 1);
			this.time = time;
			sizeMult = MathUtils.random(0.5f, 1.5f);
		}
		
		void update(){
			sizeDeg += 200 * delta * sizeMult;
			speed = size == 1 ? 10 : 10;
			myCatmull.derivativeAt(out, time);
			// Dividing by the tangent length keeps on-screen speed steady; with speed 10, delta
			// 0.016 and a tangent length of 80, time advances 0.002.
			time += (delta * speed) / out.len();
			// The spline is closed, so time wraps back into 0..1.
			if(time >= 1){
				time -=1;
				if(size == 1 && trail == 0)
					syncTrail0 = time;
				else if(size == 1 && trail == 1)
					syncTrail1 = time;
			}

			myCatmull.valueAt(out, time);
		}
		
		void draw(){
			float roomTweenProg = Math.abs(g.mainRoom.roomTween.getValue());
			float xShift = 0, widthMult = 1;
			// Width shrinks to 0 at the halfway point of the room change and grows back, e.g.
			// progress 0.25 or 0.75 both give 0.5.
			if(roomTweenProg > 0 && roomTweenProg < 0.5f){
				widthMult = 1 - 2 * roomTweenProg;
			}else if(roomTweenProg >= 0.5f){
				widthMult = 2 * (roomTweenProg - 0.5f);
			}
			// Before halfway the current room decides the shift, after it the room being entered.
			if((roomTweenProg < 0.5f && g.mainRoom.room == 0) || (roomTweenProg >= 0.5f && g.mainRoom.newRoom == 0)){
				xShift = -120;
			}else if((roomTweenProg < 0.5f && g.mainRoom.room == 2) || (roomTweenProg >= 0.5f && g.mainRoom.newRoom == 2)){
				xShift = 120;
			}else if(roomTweenProg >= 0.5f){
			}
			
			m.drawTexture(a.statsParticleR, out.x + xShift, out.y - tweenY, size * 0.3f * widthMult, 0);
		}
	}
	
	Stats(Game passGame){
		super(passGame);
		createParticlePath();
		generateParticles();
		loadData();
	}
	
	/**
	 * Builds 40 particles per trail, trail 1 starting half a loop ahead; at i = 10 the times are
	 * 0.1 and 0.6 and the scale 0.88.
	 */
	private void generateParticles() {
		float time = 0, startScl = 1;
		for(int i = 0; i < PARTICLES; i++){
			statParticles.add(new StatParticle(time, startScl, 0));
			statParticles.add(new StatParticle(0.5f + time, startScl, 1));
			time += GAP;
			startScl -= GROWTH;
		}
		
	}

	private void createParticlePath() {
		if(REVERSE_PATH){
			//Reverse the order of the nodes
			for(int i = 0; i < nodes.length/2; i++){
				Vector2 tmp = nodes[i];
				nodes[i] = nodes[nodes.length - i - 1];
				nodes[nodes.length - i - 1] = tmp;
			}
		}
		
		// Passing true makes the spline a continuous loop joining the last node back to the first.
		myCatmull = new CatmullRomSpline<Vector2>(nodes, true);
		
	}

	public void loadData() {
		// No saved timestamp means no earlier save, so only fitness is set and the other stats
		// start at 0.
		if(!prefs.contains("lastTimePlayed")){
			//This is when a new game begins
			level = 1;
			stat[FITNESS] = 0.8f;
			Calendar calendar = Calendar.getInstance();
			birth = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
			prefs.putString("birth", birth);
		}else{
			//Load current data
			experience = prefs.getFloat("experience");
			targetExperience = prefs.getFloat("targetExperience");
			displayExperience = prefs.getFloat("displayExperience");
			level = prefs.getInteger("level");
			birth = prefs.getString("birth");
			
			//Update stats if need be
			time_elapsed = (int)((System.currentTimeMillis() / 1000 / 60) - prefs.getLong("lastTimePlayed"));
			if(time_elapsed < 0)
				time_elapsed = 0;
			for(int i = 0; i < 4; i++){
				mins[i] = prefs.getInteger("mins" + i) + time_elapsed;
				stat[i] = prefs.getFloat("stat" + i);
			}
		}
		statUpdate();
		updatePetAppearence();
	}	

	String birth;
	public void bottomStats() {
		Arrays.fill(stat, 0);
		updatePetAppearence();
		g.pet.setDirt(stat[HYGIENE]);
	}
	
	public void saveData(){
		prefs.putLong("lastTimePlayed", (System.currentTimeMillis() / 1000 / 60));
		prefs.putFloat("experience", experience);
		prefs.putFloat("targetExperience", targetExperience);
		prefs.putFloat("displayExperience", displayExperience);
		prefs.putInteger("level", level);
		prefs.putString("birth", birth);
		for(int i = 0; i < 4; i++){
			prefs.putInteger("mins" + i, mins[i]);
			prefs.putFloat("stat" + i, stat[i]);
		}
	}
	
	public void update(float passDelta){
		delta = passDelta;
		secCounter();
		updateExperience();
		// Iterating backwards keeps removeIndex from skipping the next star.
		for(int i = flyingStars.size-1; i >= 0; i--){
			FlyingObject fo = flyingStars.get(i);
			fo.update(delta);
			if(!fo.active)
				flyingStars.removeIndex(i);
		}
	}
	
	private void updateStatFrontClr(){
		for(int i = 0; i < statFrontLight.length; i++){
			// The stat whose index matches the shown room, or the target room while changing,
			// brightens by 1 per second; the rest fade.
			if((!g.mainRoom.changingRoom && g.mainRoom.room == i) || (g.mainRoom.changingRoom && g.mainRoom.newRoom == i))
				statFrontLight[i] += delta * 1;
			else
				statFrontLight[i] -= delta * 1;
			statFrontLight[i] = MathUtils.clamp(statFrontLight[i], 0, 1);
		}
	}
	
	void updateExperience(){
		// Experience only advances while no app, transition, prompt, menu or settings panel is
		// open and the stats are shown.
		if(g.app == null && !g.appTransition.active() && !g.showRatePrompt && !g.menuWindowOpen() && g.menu.appWindowTween.getValue() == 0 && 
				statsVisible && g.settingsTween.getValue() == 0){
			//Slowly fill up EXP bar
			if(displayExperience < experience){
				// Filling slows as the bar nears the earned value, with a floor of 0.1 so speed
				// never drops below 50; e.g. 500 of 1000 gives speed 250, scaled by target over
				// 1100.
				float divisor = Math.max(0.1f, 1 - (displayExperience / experience));
				float speed = 500 * divisor;
				displayExperience += delta * speed * (targetExperience / INITIAL_TARGET_EXP);
				if(displayExperience > experience)
					displayExperience = experience;
				
				if(--starF <= 0){
					// Since speed is at least 50, 5.5 / speed floors to 0 and the clamp yields 1,
					// so a star spawns every frame while filling, at an x that follows the bar's
					// fill.
					starF = MathUtils.clamp(MathUtils.floor(5.5f / speed), 1, PARTICLES);
					flyingStars.add(new FlyingObject(g, a.starR, MathUtils.floor((displayExperience / targetExperience) * 450 + 12), MathUtils.random(7, 20), 
							MathUtils.random(0.5f, 1), 1.5f, true, MathUtils.clamp(speed * 0.5f, 0.05f, 1)));
				}
			}
		
			//Level up when experience reaches full
			if(displayExperience >= targetExperience){
				// Excess carries over: with target 1100 and 1150 earned, 50 remains and the next
				// target is 1800.
				experience -= targetExperience;
				if(experience < 0)
					experience = 0;
				displayExperience = 0;
				level++;
				g.createBreadcrumbs();
				targetExperience += 700;
				
				g.appToLoad = g.levelUp;
				g.appTransition.start(0);
			}
		}
	}
	
	void updatePetAppearence(){
		if(g.pet != null){
			// Sum of stats over 1.7, clamped and floored, gives mood 0, 1 or 2; a sum of 3.0 gives
			// 1.76, so mood 1.
			g.pet.mood = MathUtils.floor(MathUtils.clamp((stat[HUNGER] + stat[HYGIENE] + stat[SLEEP] + stat[FITNESS] ) / 1.7f, 0, 2));
			g.pet.setFat(stat[FITNESS] < 0.5f);
			g.pet.setDirt(stat[HYGIENE]);
		}
	}

	public void secCounter() {
		counter += delta;
		// Subtracting 60 instead of resetting keeps the leftover seconds.
		if(counter >= 60){
			counter -= 60;		
			for(int i = 0; i < 4; i++)
				mins[i]++;
			statUpdate();
		}
	}
	
	public void draw(float passDelta){
		tweenY =  tween.getValue() * 140;
		drawHighlightParticles(tweenY);
		for(int i = 0; i < 4; i++){
			// Bars are drawn at least 10% tall even when the stat is lower.
			float barScl = MathUtils.clamp(stat[i], 0.1f, 1);
			float stat_height = barScl * a.statBarT.getHeight();
			int bar_height = -MathUtils.round(stat_height);
			float deg = STAT_GAP * i + STAT_CENTER_X;
			// This runs once per stat, so the phase advances 480 degrees per second; stats of 0.2
			// or less pulse between 0.94 and 1.
			pulseDeg += 120 * passDelta;
			float pulse = stat[i] > 0.2f ? 1 : MathUtils.sinDeg(pulseDeg + 60*i) * 0.03f + 0.97f;
			m.drawTexture(a.statsBkR, deg, STAT_CENTER_Y - tweenY);
			b.draw(a.statBarT, deg - a.statBarT.getWidth() / 2.0f, STAT_CENTER_Y - bar_height - a.statBarT.getHeight() / 2.0f - tweenY, 0, a.statBarT.getHeight(), a.statBarT.getWidth(), bar_height);
			
			//Draw top bar stroke
			if(stat_height < a.statBarT.getHeight()){
				// The stroke width follows a circle chord at the fill level: 0.5 gives 1, 0.9
				// gives 0.6, and the -0.8 floor keeps it at least 0.6.
				double angle = Math.asin(Math.max(stat[i] * 2 - 1, -0.8f));
				double cosine = Math.cos(angle);
				m.drawTexture(a.statsStrokeR, deg, STAT_CENTER_Y - a.statBarT.getHeight() / 2.0f - bar_height - a.h(a.statsStrokeR) / 2.0f - tweenY, (float)cosine, 1, 0);
			}
			
			m.drawTexture(a.statR[i], deg, STAT_CENTER_Y - tweenY, pulse, 0);
			m.drawTexture(a.statsFrontR, deg, STAT_CENTER_Y - tweenY);
			
		}
		drawExperience();
	}
	
	private void drawHighlightParticles(float tweenY){
		float roomTweenProg = Math.abs(g.mainRoom.roomTween.getValue());
		float trailClearF = 1, xShift = 0;
		if(roomTweenProg > 0 && roomTweenProg < 0.5f){
			trailClearF = 1 - 2 * roomTweenProg;
		}else if(roomTweenProg >= 0.5f){
			trailClearF = 2 * (roomTweenProg - 0.5f);
		}
		// Room 0 falls through to hunger's colour with no shift.
		Color trailColor = getColor(HUNGER);
		if((roomTweenProg < 0.5f && g.mainRoom.room == 1) || (roomTweenProg >= 0.5f && g.mainRoom.newRoom == 1)){
			trailColor = getColor(HYGIENE);
			xShift = 1 * STAT_GAP;
		}
		else if((roomTweenProg < 0.5f && g.mainRoom.room == 2) || (roomTweenProg >= 0.5f && g.mainRoom.newRoom == 2)){
			trailColor = getColor(SLEEP);
			xShift = 2 * STAT_GAP;
		}
		else if((roomTweenProg < 0.5f && g.mainRoom.room == 3) || (roomTweenProg >= 0.5f && g.mainRoom.newRoom == 3)){
			trailColor = getColor(FITNESS);
			xShift = 3 * STAT_GAP;
		}
		
		//Adjust for stat position
		xShift += STAT_CENTER_X;
		float circleRadius = 37;
		g.circleTrailParticles.render(delta, xShift, STAT_CENTER_Y - tweenY, circleRadius, trailClearF, false, false, 1, trailColor);
	}
	
	private Color getColor(int stat){
		// White above 0.7, otherwise the light purple.
		return this.stat[stat] > 0.7f ? Color.WHITE : Colors.MOY_PURPLE_LIGHT;
	}
	
	private void syncTrail(int trail, float time){
		float tmp = 0.01f;
		for(int i = 0; i < statParticles.size; i++){
			StatParticle sp = statParticles.get(i);
			// Non-full particles of the trail are placed just ahead of time in 0.01 steps.
			if(sp.trail == trail && sp.size < 1){
				sp.time = time + tmp;
				tmp +=  0.01f;
			}
		}
	}
	
	void drawExperience(){
		// Bar width is the fill ratio of the bar texture's width, floored to whole pixels.
		float w = MathUtils.floor((displayExperience / (float)targetExperience)*a.w(a.expBarR));
		b.draw(a.expBkR, 0, 0 - tweenY);
		b.draw(a.expBarR, 10, 8.29f - tweenY, w, a.h(a.expBarR));
		for(FlyingObject fo: flyingStars)
			fo.draw();
	}
	
	void statUpdate(){//This method run once a minute
		for(int i = 0; i < 4; i++){//checks all the stats
			if(mins[i] >= TICKS_STAT[i]){//if the stat is obliged to change
				// E.g. 90 minutes against 28 ticks gives 3 drops (0.15) and keeps 6 minutes.
				int multiples = mins[i] / TICKS_STAT[i];
				mins[i] = mins[i] % TICKS_STAT[i];
				
				modifyStat(i, -0.05f * multiples);
			}
		}
	}
	
	public void modifyStat(int stat, float change){
		this.stat[stat] += change;
		this.stat[stat] = MathUtils.clamp(this.stat[stat], 0, 1);
		
		//Add experience
		if(this.stat[stat] < 1 && change > 0){
			accum += change * 60;
			if(accum > 1){//Once the accumulated increase passes the threshold, 1 experience is added, only if the stat is not full yet
				accum = 0;
				addExperience(1);
			}
		}
		if(stat == HYGIENE)
			g.pet.setDirt(this.stat[stat]);
		updatePetAppearence();
	}
	
	
	public void setNotification(){
		float lowestTime = 999999; int lowestStat = -1;
		for(int i = 0; i < 4; i++){
			// Minutes until the stat reaches 0: its remaining 0.05 steps times its tick length,
			// e.g. hunger 0.5 gives 280.
			float ticks = (stat[i] / 0.05f) * TICKS_STAT[i];
			if(ticks < lowestTime){
				lowestTime = ticks;
				lowestStat = i;
			}
		}
		//Make sure lowest stat is at least 30 minutes away
		int time = MathUtils.ceil(lowestTime);
		// The notification is never scheduled sooner than 30 minutes.
		if(time <= 30)
			time = 30;
		
		g.communicator.setNotification("Moy", g.name + " " + Language.NOTIFICATION[lowestStat], time, lowestStat);
	}
	
	public void addExperience(int exp){
		experience += exp;
	}
	
	public void toggle(){
		// Calls during the animation are ignored; the callback flips statsVisible only once the
		// tween finishes.
		if(tweenActive)
			return;
		tweenActive = true;
		Tween.to(tween, 0, 0.5f).target(statsVisible ? 1 : 0).delay(0).ease(TweenEquations.easeInOutCubic)
		.setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tweenActive = false;
				statsVisible = !statsVisible;
			}
		}).start(m.tweenManager);
	}

}
