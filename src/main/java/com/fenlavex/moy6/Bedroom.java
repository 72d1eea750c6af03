/*
 * Runs the bedroom scene, where the pet can be put to sleep by tapping the lamp. Each update
 * copies the touch flags and coordinates from m, eases the bed sheet toward a target height, fades
 * a dark overlay in or out, and starts dreams while asleep. draw paints the background and bed,
 * and drawInFront paints the sheet, lamp, shared random event, overlay and dream on top.
 * setSleeping is the single switch for sleep: it plays the sound, sets the pet animation and
 * tweens the lamp.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tweenable;

public class Bedroom extends BaseClass{

	/**
	 * Indexes into MainRoom.EVENT_NAMES that this room may pick; one is chosen at random when the
	 * shared timer runs out.
	 */
	static final int[] POSSIBLE_EVENTS = {0, 2, 3, 4};
	
	SpineObject dream;
	Tweenable lampTween = new Tweenable();
	/**
	 * sheetHeight moves toward sheetTarHeight at 1 unit per second and scales the sheet's drawn
	 * height, so 0.6 draws it at 60% of the texture height.
	 */
	float sheetHeight = 0.6f, sheetTarHeight = 0.6f;
	boolean sleeping;
	/**
	 * Lamp hit area centred at (240, 616) with radius 60, in the same coordinates as the copied
	 * tap position.
	 */
	Circle lampBounds = new Circle(240, 494+122, 60);
	/**
	 * sleepAlpha is the overlay opacity, clamped to 0.6 when drawn; dreamT counts down the seconds
	 * to the next dream.
	 */
	float sleepAlpha, dreamT;
	
	public Bedroom(Game game) {
		super(game);
		dream = new SpineObject(game, a.dreamD);
	}
	
	public void update(float delta){
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;
		updateSheet();
		updateSleep();
		updateRandomEvents();
	}

	/*
	 * If a random event is needed, performs it and sets up a new event
	 */
	private void updateRandomEvents(){
		if(g.mainRoom.randomEventT<=0){
			//It is time for a new random event, set up one up!
			g.mainRoom.randomEventT = MathUtils.random(60, 60*3);
			// Room 2 marks the event as the bedroom's, so only this class's drawInFront renders
			// it.
			g.mainRoom.roomWithEvent = 2;
			int eventType = POSSIBLE_EVENTS[MathUtils.random(POSSIBLE_EVENTS.length-1)];
			g.mainRoom.randomEvent.getSkel().setSlotsToSetupPose();
			g.mainRoom.randomEvent.setAnimation(MainRoom.EVENT_NAMES[eventType], false);
		}
	}
	
	void tap(){
		if(!sleeping && lampBounds.contains(x, y)){
			setSleeping(true);
		}else if(sleeping){
			//Wake up
			setSleeping(false);
		}
	}
	
	void updateSleep(){
		if(sleeping && sleepAlpha < 0.6f){
			sleepAlpha += delta*3;
		}
		if(!sleeping && sleepAlpha > 0){
			sleepAlpha -= delta*3;
		}
		if(sleeping){
			g.stats.modifyStat(2, 0.0012f);
			// The countdown pauses while a dream plays, so the 5–10 s set in onStartDreaming
			// starts only after the dream ends.
			if(!dream.active())dreamT -= delta;
			if(dreamT <= 0){
				//Start a dream!
				onStartDreaming();
			}
		}
	}
	
	void onStartDreaming(){
		dream.setAnimation("dream"+MathUtils.random(3), false);
		dreamT = MathUtils.random(5f,10f);
	}
	
	public void setSleeping(boolean val){
		sleeping = val;
		g.playSound(a.lightSwitchS, 0.7f);
		if(sleeping){
			g.menu.forceCloseMenu();
			dreamT = MathUtils.random(2f,5f);
			g.pet.spine.setAnimation("sleep_idle", true);
			// The lamp scale is 1 minus a tenth of the tween value, so a value of 0.5 draws the
			// lamp at 0.95 size.
			if(lampTween.getValue() == 0)g.startItemTween(lampTween, TweenEquations.easeOutQuint, .3f, 0.5f);
		}else{
			dream.clearAnimations();
			if(lampTween.getValue() == 0)g.startItemTween(lampTween, TweenEquations.easeOutQuint, 0.2f, -1f);
			g.pet.setIdle();
		}
	}
	
	private void updateSheet(){
		if(sheetHeight<sheetTarHeight){
			sheetHeight += delta*1f;
			// Snapping to the target stops the height from overshooting and then stepping back and
			// forth.
			if(sheetHeight>=sheetTarHeight)sheetHeight = sheetTarHeight;
		}else if(sheetHeight>sheetTarHeight){
			sheetHeight-=delta*1f;
			if(sheetHeight<=sheetTarHeight)sheetHeight=sheetTarHeight;
		}
	}
	
	public void draw(float left, TextureRegion[] atlas){
		// The background is drawn opaque, and blending is then restored for the textures that have
		// transparency.
		b.disableBlending();
		b.draw(atlas[0], left, 0);
		b.draw(atlas[1], left, 380);
		b.enableBlending();
		b.draw(atlas[MainRoom.LEFT], left-9, 360);
		b.draw(atlas[MainRoom.RIGHT], left+480+9-atlas[MainRoom.RIGHT].getRegionWidth(), 360);
	
		m.drawTexture(a.bedR, left+240, 364);
	}
	
	public void landed(){
		sheetTarHeight = 1;
	}
	
	public void leaving(){
		sheetTarHeight=0.6f;
	}
	
	public void drawInFront(float left, TextureRegion[] atlas){
		TextureRegion t = atlas[MainRoom.SHEETS];
		b.draw(t, left+240-a.w(t)/2, 291, a.w(t), sheetHeight*a.h(t));
		
		TextureRegion lamp = sleeping ? atlas[MainRoom.LAMP] : atlas[MainRoom.LAMP_ON];
		
		// The origin is the lamp's top centre, so when the lamp shrinks its top edge stays in
		// place.
		b.draw(lamp, left+240-a.w(lamp)/2.0f, 800-a.h(lamp), a.w(lamp)/2.0f, a.h(lamp), a.w(lamp), a.h(lamp), 1-lampTween.getValue()*0.1f, 1-lampTween.getValue()*0.1f, 0);
	
		//Random events
		if(g.mainRoom.randomEvent.active() && g.mainRoom.roomWithEvent==2){
			g.mainRoom.randomEvent.render(delta);
			g.mainRoom.randomEvent.setPosition(left+240, 400);
		}
		
		// The overlay covers the fixed 480x800 screen, not offset by left, and the colour is reset
		// so later draws are not tinted.
		if(sleepAlpha>0){
			b.setColor(1, 1, 1, MathUtils.clamp(sleepAlpha, 0, 0.6f));
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
		}
		if(dream.active()){
			dream.setPosition(190, 500);
			dream.render(delta);
		}
	}
	
	public void onLeaveRoom(){
		if(sleeping)setSleeping(false);
	}
	
	public void fixSleeping(){
		if(sleeping)g.pet.spine.setAnimation("sleep_idle", true);
	}
	
	/**
	 * Starts the pet already asleep, with the sheet and overlay at full values, so no fade, sound
	 * or lamp tween runs.
	 */
	public void continueIntroduction(){
		sheetTarHeight = 1;
		sheetHeight = 1;
		sleeping = true;
		sleepAlpha = 0.6f;
		dreamT = MathUtils.random(2f,5f);
		g.pet.spine.setAnimation("sleep_idle", true);
	}
}
