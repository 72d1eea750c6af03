/*
 * Runs the first-run tutorial: the user taps an egg, names the hatched pet and closes a box in a
 * Spine opening, then in a room washes the pet, feeds it and turns off the lamp so it sleeps. Each
 * frame update copies touch state from m, then updateStages acts on the integer stage, which only
 * ever moves up by one through incrementStage: -1 egg and name, 0 box, 1 cleaning, 2 feeding, 3
 * lamp and sleep. Transition id 0 swaps the opening assets for the room assets and moves to stage
 * 1, and id 1 frees the room assets and calls leave. draw picks the opening or room renderer from
 * openingSequence. load has to run before update or draw, because it creates opening and moyBone.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Introduction extends AppHandler{
	
	final static boolean PORTRAIT = true;
	
	/**
	 * Stage -1 is the egg stage. updateStages has cases only for -1 to 3, so any other value does
	 * nothing.
	 */
	static final int STARTING_STAGE = -1;
	final static int TEST_STAGE = -1;
	
	int stage = STARTING_STAGE;
	
	SkeletonData openingD;
	TextureAtlas openingA;
	
	SpineObject opening;
	
	TextureAtlas introA;
	TextureRegion backgroundR;
	
	/**
	 * x, y and delta are copies of the touch point and frame time, taken at the start of update.
	 * openingCloseT counts down after the box is closed.
	 */
	float x, y, delta, openingCloseT;
	
	boolean drawHand, isTouched, justTouched;
	
	// Used to place the pet's name above the Moy during the opening
	Bone moyBone;
	
	float petSize = 0.5f;

	public Sound break0S;
	public Sound break1S;

	public Sound bring_home_closeS;
	public Sound bring_home_idleS;

	/**
	 * hatched is set by the opening's "spawn" event, setName by onSetName, and shownNamePrompt
	 * makes the name prompt open only once. namingPet freezes the opening animation while the
	 * prompt is up. sleepAlpha is the alpha of the black sleep overlay.
	 */
	boolean hatched;
	boolean setName;
	boolean shownNamePrompt;
	boolean namingPet;
	float sleepAlpha;
	
	/**
	 * Makes sure the leave transition starts only once.
	 */
	boolean leaveTransitionStarted;
	float dreamT;
	
	/**
	 * Only the sponge spawn checks this cap. Bucket bubbles are added whatever the count.
	 */
	protected static final int MAX_BUBBLES = 40;
	
	SpineObject box;
	SkeletonData boxD;
	TextureAtlas boxA;
	
	TextureRegion lampR, lampOnR;
	
	boolean usedBox;
	boolean lampOn = true;
	public Sound introQuestionS;
	public Sound introSlideS;
	public Sound introThudS;
	public Sound introSpawnS;
	public Sound introTapEggS;
	public Sound introHatchS;
	public Sound introPickNameS;
	
	Sound introScratchS[] = new Sound[3];
	
	// Maps out what the user has to do during this phase.
	boolean needSponge = true;
	/**
	 * The id returned by loop(), so that exact instance can be stopped later. -1 means no loop is
	 * playing.
	 */
	long spongeSound = -1;
	long showerSound = -1;
	
	float chewDuration, evolutionDuration, spawnShowerDropT;

	Array<Bubble> bubbles = new Array<Bubble>();
	
	Array<StaticBubble> staticBubbles = new Array<StaticBubble>();
	
	Array<ShowerDrop> showerDrops = new Array<ShowerDrop>();
	
	/**
	 * hygiene is a per-frame copy of g.stats.stat[1], read while cleaning.
	 */
	float bubbleT, bucketBubbleT, hygiene;
	
	/**
	 * Both go from 0 to 1. At 0 their tools are hidden, at 1 they are fully slid in and can be
	 * used.
	 */
	Tweenable cleanTween = new Tweenable();
	Tweenable foodTween = new Tweenable();
	
	DragableObject sponge;
	DragableObject shower;
	
	/**
	 * Hit areas in the 480x800 portrait space. boxBounds is the bottom 190 px strip of the screen.
	 */
	Circle spongeBounds = new Circle(96, 131, 45);
	Circle showerBounds = new Circle(240, 600, 50);
	Circle foodCircle = new Circle(240, 86, 45);
	Circle mouthCircle = new Circle(240, 240, 45);
	Circle lampBounds = new Circle(381, 160, 80);
	Circle eggBounds = new Circle(240, 281, 120);
	Rectangle boxBounds = new Rectangle(0, 0, 480, 190);
	Rectangle pokeBounds = new Rectangle(175, 202, 117, 147);
	
	public Introduction(Game g){
		super(g);

		g.stats.bottomStats();
		
		sponge = new DragableObject(g, spongeBounds.x, spongeBounds.y);
		shower = new DragableObject(g, showerBounds.x, showerBounds.y);
		
		openingSequence = true;
		
		
		transition = new Transition(g);
		transition.setBlackoutDuration(0.6f);
		transition.setSpeed(0.8f);
		// The id says which transition finished. For 0 the opening is freed before the room loads,
		// and setupIntroPart2 moves the stage from 0 to 1.
		transition.setListener(new TransitionListener(){
			public void transitionDone(int id) {
				if(id == 0){
					loadOpening(false);
					loadIntroduction(true);
					setupIntroPart2();
				}else if(id == 1){
					setIdle();
					loadIntroduction(false);
					leave();
				}
			}
		});
		hand = new SpineObject(g, a.tutorialD);
		
		dream = new SpineObject(g, a.dreamD);
		
		landscape = false;
		
		dragableFood = new DragableObject(g, 240, 75);
		
		dragableFood.setListener(foodListener);
	}
	
	void playSound(Sound s, float v){
		g.playSound(s, v);
	}
	
	private void setIdle(){
		g.pet.setIdle();
	}
	
	/**
	 * Plays the pet's intro_part2 clip and then loops idle0. Stage 1 waits for intro_part2 to end
	 * before the cleaning tools slide in.
	 */
	private void setupIntroPart2(){
		
		g.pet.spine.setAnimation("intro_part2", false);
		
		g.pet.addAnimation("idle0", true);
		openingSequence = false;
		
		incrementStage();
	}
	
	private void incrementStage(){
		stage++;
	}
	
	public void update(float delta){
		
		this.delta = delta;
		x = m.x;
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		
		transition.update(delta);
		
		if(isTouched)
					
			g.pet.lookAt(x, y);
		else
					
			g.pet.moveEyesRandomly(delta);
		
		// A poke only works once the room is showing, the lamp is on, the pet has hatched and it
		// is playing idle0.
		if(!openingSequence && lampOn &&
				justTouched && hatched && pokeBounds.contains(x, y) && g.pet.isAnimationActive("idle0"))
			g.pet.poke();
		
		updateStages();
	}
	
	private void updateStages(){
		
		switch(stage){
		case -1: // Egg hatching and naming
		{
			// Only a tap while the egg plays 1_idle starts the break. The tap sound plays on every
			// egg tap before hatching, even during the break.
			if(!hatched && justTouched && eggBounds.contains(x, y)){
				if(opening.isAnimationActive("1_idle")){
					opening.setAnimation("2_break", false);
					opening.addAnimation("3_bring_home_idle", true);
				}
					

				g.playSound(introTapEggS);
			}
			
			// The "spawn" event sets hatched. The name prompt then opens once, and namingPet
			// pauses the opening render until onSetName runs.
			if(hatched && !shownNamePrompt){
				g.setName(true);
				namingPet = true;
				shownNamePrompt = true;
			}
			
			// Leaves the egg stage only once a name is set and the bring-home idle loop is
			// running.
			if(setName && opening.isAnimationActive("3_bring_home_idle"))
				incrementStage();
		}
		break;
		case 0: // Closing the box
		{
			// The first tap in the bottom strip starts the close clip. usedBox ignores any later
			// taps.
			if (boxBounds.contains(x, y) && justTouched && !usedBox) {
				opening.setAnimation("4_bring_home_close", false);
				usedBox = true;
				// The fade starts 0.8 s before the close clip ends. For example, a 2.5 s clip
				// starts transition 0 after 1.7 s.
				openingCloseT = opening.getAnimationDuration("4_bring_home_close") - 0.8f;
			}

			// The > 0 test means the transition starts only once: after the countdown passes zero
			// it no longer runs.
			if (openingCloseT > 0 && (openingCloseT -= delta) <= 0) 
				transition.start(0);
		}
		break;
		case 1: // Cleaning
		{
			
			// Transition in
			if(cleanTween.getValue() == 0 && setName && !g.pet.spine.isAnimationActive("intro_part2")){
				g.playSound(a.swoshS);
				Tween.to(cleanTween, 0, 1).ease(TweenEquations.easeOutBack).target(1).start(m.tweenManager);
			}else if(cleanTween.getValue() == 1){
				
				updateCleaning();
				
				// hygiene is read after updateCleaning, so updateCleaning works with the previous
				// frame's value.
				hygiene = g.stats.stat[1];

				// The hand hint first shows a sponge drag from the bucket to the pet until
				// needSponge clears. It then shows a shower drag down to the pet until hygiene is
				// full and no foam is left. After that the tools slide out, and the callback moves
				// to stage 2.
				if(needSponge){
					if(sponge.draging())
						hideHand();
					else 
						moveHand(94, 131, 239, 265);
				}else {
					if(shower.draging())
						hideHand();
					else if(hygiene < 1 || staticBubbles.size > 0)
						moveHand(240, 595, 240, 478);
					else{
						
						// Transition out
						
						Tween.to(cleanTween, 0, 1).ease(TweenEquations.easeInBack).target(0).setCallback(new TweenCallback(){
							@Override
							public void onEvent(int type, BaseTween<?> source){
								incrementStage();
								g.pet.setIdle();
							}
						}).start(m.tweenManager);
					}
				}
			}
		}
		break;
		case 2: // Feed pet
		{
			if(foodTween.getValue() == 0){
				g.playSound(a.swoshS);
				// The hand starts over the plate, ready for the food hint.
				handPos.set(240, 96);
				Tween.to(foodTween, 0, 1).target(1).ease(TweenEquations.easeOutBack).start(m.tweenManager);
			}
			
			if(foodTween.getValue() == 1){
				
				updateFood();
				
				// The hint shows only while food is resting on the plate and the pet is not
				// chewing.
				if(!dragableFood.draging() && foodType != -1 && !(chewDuration > 0) && dragableFood.atOrigin()){
					moveHand(240, 96, 240, 250);
				}else
					hideHand();
				
				// foodType is -1 once the food is eaten. When chewing is done and hunger stat 0 is
				// full, the plate slides out and the stage becomes 3.
				if(foodType == -1 && chewDuration <= 0 && g.stats.stat[0] == 1){
					Tween.to(foodTween, 0, 1).target(0).ease(TweenEquations.easeInBack).setCallback(new TweenCallback(){
						@Override
						public void onEvent(int type, BaseTween<?> source){
							incrementStage();
						}
					}).start(m.tweenManager);
				}
			}	
		}
		break;
		case 3: // Ending
		{
			if(lampOn){
				
				// Points the push hint 10 px right of and 20 px above the lamp's centre.
				drawHandPush((int)lampBounds.x + 10, (int)lampBounds.y + 20);
				
				if(justTouched && lampBounds.contains(x, y)){
					lampOn = false;
					
					g.playSound(a.lightSwitchS);
					
					// The first dream plays 0.3 s after the lamp goes off.
					g.pet.spine.setAnimation("sleep_idle", true);

					dreamT = 0.3f;
				}
			}

			if (!lampOn) {
				
				hideHand();
				
				// Stat 2 rises by 0.25 per second of darkness. For example, from 0.5 it takes 2 s
				// to reach 1.
				g.stats.modifyStat(2, delta * 0.25f);

				// The timer only counts while no dream clip plays. When it runs out,
				// onStartDreaming plays a new clip and sets 1 to 3 s until the next.
				if (!dream.active())
					dreamT -= delta;
				if (dreamT <= 0)
					onStartDreaming();				
				// The overlay darkens by 1 per second and stops at 0.75, which takes 0.75 s.
				sleepAlpha = Math.min(0.75f, sleepAlpha += delta);

				// Start leave transition for introduction.
				if(g.stats.stat[2] == 1 && !leaveTransitionStarted){
					transition.start(1);
					leaveTransitionStarted = true;
				}
			}
			
			

		}
		break;
		}
	}
	
	private void drawHandPush(int x, int y){
		drawHand = true;
		handPos.set(x, y);
		hand.setAnimation("push", true);
	}
	
	void onStartDreaming(){
		// MathUtils.random(3) includes both ends, so one of dream0 to dream3 plays.
		dream.setAnimation("dream" + MathUtils.random(3), false);
		dreamT = MathUtils.random(1f, 3f);
	}
	
	/**
	 * Setting handPhase to 0 makes the next moveHand start its hint again from the start point.
	 */
	private void hideHand(){
		handPhase = 0;
		drawHand = false;
	}
	
	/**
	 * Loads the opening assets and makes this object the game's active app, in portrait, with the
	 * pet at half size wearing shirt 0.
	 */
	public void load(){
		
		loadOpening(true);
		
		communicator.showBanners(true);
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		g.pet.setSize(petSize);
		g.pet.shirtVisible = true;
		g.pet.shirt = 0;
		g.pet.equipShirt(0);
		
	}
	
	/**
	 * Sets stat 3 to 0.3, starts the app transition and hands control to the main room's
	 * continueIntroduction.
	 */
	public void leave(){
		g.stats.stat[3] = 0.3f;
		g.appTransition.start(1);
		g.mainRoom.continueIntroduction();
	}
	
	public void draw(){
		b.begin();
		if(openingSequence)
			drawOpening();
		else
			drawNormalStages();
		b.end();
		transition.draw();
	}
	
	private void drawOpening(){
		// While the name prompt is open the delta is 0, which holds the opening on its current
		// frame.
		opening.render(delta * (namingPet ? 0 : 1));
		// The name follows the Moy bone, 140 px above it, once the bone is above y 100. drawName
		// shows nothing until a name is set.
		if(moyBone.getWorldY() > 100)
			drawName(moyBone.getWorldY() + 140);
	}
	
	private void drawNormalStages(){
		// The background is drawn with blending off and switched back on for everything after it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		g.pet.draw(240, 220, delta);
		if(box.active()) box.render(delta);

		if(!g.pet.spine.isAnimationActive("intro_part2"))
			drawName(375);

		// The lamp is drawn at 80 % scale, centred on x 381, which is lampBounds' centre.
		b.draw(lampOn ? lampOnR : lampR,
				381 - 0.8f * a.w(lampR) / 2f,
				144, 0.8f * a.w(lampOnR), 0.8f * a.h(lampOnR));
		
		// Render clean
		float yOff;
		if(cleanTween.getValue() > 0){
			// Despite its name, yOff is a horizontal offset. It slides the bucket and sponge from
			// 140 px off the left edge to their place. For example, a tween value of 0.5 gives
			// -70. The shower slides in from 300 px to the right.
			yOff = ((-140) + 140 * cleanTween.getValue());
			
			b.draw(a.bucketR, 10 + yOff, 130);
			
			renderBubbles(yOff);
			renderStaticBubbles();
			renderShowerDrops();
			
			sponge.draw(a.spongeR, yOff, 0, 1, 0);
			shower.draw(a.showerR, 300 - 300 * cleanTween.getValue(), 240, 1, 0);
			
		}
		
		// Render food
		
		if(foodTween.getValue() > 0){
			// Moves the plate and food in from 320 px to the left.
			yOff = ((-320) + 320 * foodTween.getValue());
			
			drawFood(yOff);
		}
		
		hand.setPosition(handPos.x + 30, handPos.y);
		
		if(drawHand)
		hand.render(delta);
		

		// The black overlay is invisible while sleepAlpha is 0, which it stays until the lamp goes
		// off.
		b.setColor(1, 1, 1, sleepAlpha);
		b.draw(a.blackR, 0, 0, 480, 800);
		b.setColor(Color.WHITE);
		
		// Sleep zZzz
		
		if(dream.active()){
			dream.setPosition(200, 328);
			dream.render(delta);
		}
	}
	
	/**
	 * Draws the name centred across the 480 px width at 0.4 font scale, but only after a name is
	 * set.
	 */
	private void drawName(float y){
		if(!setName) return;

		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b,
				g.name, 0, y, 480, Align.center, false);
	}
	
	/**
	 * Lets the opening animation play again and lets stage -1 advance.
	 */
	public void onSetName(){
		namingPet = false;
		setName = true;
	}
	
	public void dispose(){
		m.musicIntermissionT = 3;
		m.MUSIC_VOLUME = 0.4f;
		m.introduction = false;
		
		g.pet.reset();
		
		// Saves the introductionCompleted flag and flushes it to storage at once.
		prefs.putBoolean("introductionCompleted", true);
		prefs.flush();
	}
	
	boolean openingSequence;
	Transition transition;
	SpineObject hand, dream;
	
	/**
	 * An index into a.foodR[0]. -1 means the one piece of food has been eaten and the plate is
	 * empty.
	 */
	int foodType = 2;

	
	void drawFood(float yOff){
		m.drawTexture(a.plateR, 240 + yOff, 77);
		if(foodType > -1){
			TextureRegion r = a.foodR[0][foodType];
			b.draw(r, yOff + (dragableFood.getX() - a.w(r)/2),
					dragableFood.getY(), a.w(r)/2, 0, a.w(r), a.h(r), 1, 1, 0);
		}
	}
	
	/**
	 * While chewing, hunger rises by about 0.6 per second, so a 1.5 s chew adds about 0.9. A tap
	 * on the food starts the drag and opens the pet's mouth, unless it is already chewing.
	 */
	private void updateFood(){
		
		if(chewDuration > 0){
			chewDuration -= delta;
			g.stats.modifyStat(0, delta * 0.59999996f);
		}
		
		dragableFood.update(delta, x, y, isTouched);

		if (justTouched && foodCircle.contains(x, y) && foodType > -1) {
			dragableFood.startDraging();

			// Check for animation.
			if(!g.pet.isAnimationActive("food_chew")){
				g.pet.setAnimation("food_open", false);
				g.pet.queueAnimation("food_idle", true);
			}
		}

	}
	
	/**
	 * On release the listener tests the last touch point, not the x and y passed in. A drop in the
	 * mouth feeds the pet if hunger is below 1 and it is not chewing, or makes it refuse if hunger
	 * is full. A drop anywhere else returns the pet to idle.
	 */
	DragableListener foodListener = new DragableListener(){
		public void releasedObject(float x, float y){
			if (mouthCircle.contains(Introduction.this.x, Introduction.this.y)){

				if(g.stats.stat[0] < 1){
					if(g.pet.isAnimationActive("food_chew"))
						return;
					
					// The chew time comes from the mood-prefixed clip, the mood prefix followed by
					// "_food_chew", so it matches what the pet plays.
					chewDuration = g.pet.spine.getAnimationDuration(
							Pet.moodPrepend[g.pet.mood] + "_" + "food_chew");
					g.pet.setAnimation("food_chew", false);
					g.pet.queueIdle();
					g.playSound(a.eatS, 1);
					dragableFood.reset();
					foodType = -1;
				}else{
					g.pet.setAnimation("food_refuse", false);
					g.pet.queueIdle();
				}

			} else {
				if(!g.pet.isAnimationActive("food_chew"))
					g.pet.setIdle();
			}
		}
	};
	
	/**
	 * A foam bubble that rises and fades. Its size is 0.5 to 1 and it spawns within ±x0, ±y0 of
	 * the given point. It rises 70*size px per second, sways ±10*size px and loses 0.7 alpha per
	 * second, so it lasts about 1.43 s.
	 */
	class Bubble{
		float size, posX, posY, alpha = 1, deg;
		
		Bubble(float x, float y, float x0, float y0){
			size = MathUtils.random(0.5f, 1f);
			this.deg = MathUtils.random(360);
			
			posX = x + MathUtils.random(-x0, x0); 
			posY = y + MathUtils.random(-y0, y0); 
			
		}
		
		void update(){
			deg += 80 * delta * size;
			posY += 70 * delta * size;
			alpha -= 0.7f * delta;
		}
		
		void draw(float xOff){
			b.setColor(1, 1, 1, Math.max(alpha, 0));
			m.drawTexture(a.bubbleR, posX + 10 * MathUtils.sinDeg(deg) * size + xOff,
					posY, false, false, size, 0);
			b.setColor(Color.WHITE);
		}
	}
	
	/**
	 * Bubbles move in the render pass. The loop runs backward so removeIndex skips none.
	 */
	void renderBubbles(float xOff){
		for(int i = bubbles.size - 1; i >= 0; i--){
			Bubble b = bubbles.get(i);
			b.update();
			b.draw(xOff);
			if(b.alpha <= 0) bubbles.removeIndex(i);
		}
	}
	
	void renderStaticBubbles(){
		for(int i = staticBubbles.size - 1; i >= 0; i--){
			StaticBubble b = staticBubbles.get(i);
			b.update();
			b.draw();
			if(b.alpha <= 0){
				staticBubbles.removeIndex(i);
				// Once hygiene is at least 0.5, each foam bubble washed away adds 0.025. For
				// example, 20 rinsed bubbles add 0.5.
				if(hygiene >= 0.5f) g.stats.modifyStat(1, 0.025f);
			}
		}
	}
	
	/**
	 * Each overlap lowers the bubble's target alpha and the drop's alpha by 0.3. A fresh bubble
	 * needs four hits to reach a target of -0.2 and be removed. A drop with 0.5 alpha is gone
	 * after two hits.
	 */
	void renderShowerDrops(){
		for(int i = showerDrops.size - 1; i >= 0; i--){
			ShowerDrop b = showerDrops.get(i);
			b.update();
			b.draw();
			
			for(StaticBubble sb : staticBubbles)
				if(Intersector.overlaps(sb.bounds, b.bounds)){
					sb.tarAlpha -= 0.3f;
					b.alpha -= 0.3f;
				}

			if(b.bounds.y < -30 || b.alpha <= 0) 
				showerDrops.removeIndex(i);
		}
	}
	
	/**
	 * Foam stuck to the pet. Its radius is 9.5*size, for example 3.8 px at size 0.4.
	 */
	class StaticBubble{
		Circle bounds = new Circle();
		float size, rotation;
		float alpha = 1, tarAlpha = 1;
		
		StaticBubble(float x, float y){
			size = MathUtils.random(0.3f, 0.6f);
			bounds.set(x, y, 29 * size / 2 - 5 * size);
			rotation = MathUtils.random(-20, 20);
		}
		
		/**
		 * Alpha drops 5 per second toward tarAlpha and may go a little past it in the last frame.
		 */
		void update(){
			if(alpha > tarAlpha)
				alpha -= delta * 5;
		}
		
		void draw(){
			b.setColor(1, 1, 1, Math.max(0, alpha));
			m.drawTexture(a.bubbleR, bounds.x, bounds.y, size, rotation);
			b.setColor(Color.WHITE);
		}
	}
	
	/**
	 * A drop falls at 400*speedMult px per second, that is 280 to 520, and has a 5 px hit radius.
	 */
	class ShowerDrop{
		Circle bounds;
		float alpha, speedMult;
		
		ShowerDrop(float x, float y){
			bounds = new Circle();
			bounds.set(x, y, 5);
			alpha = MathUtils.random(0.3f, 0.8f);
			speedMult = MathUtils.random(0.7f, 1.3f);
		}
		
		void update(){
			bounds.y -= delta * 400 * speedMult;
		}
		
		void draw(){
			b.setColor(1, 1, 1, Math.max(0, alpha));
			m.drawTexture(a.waterDropR, bounds.x, bounds.y);
			b.setColor(Color.WHITE);
		}
	}
	
	void updateCleaning(){
		// The sponge can be picked up only while it rests at its origin.
		if (sponge.atOrigin() && justTouched && spongeBounds.contains(x, y)) {
			sponge.startDraging();
			
			g.pet.setIdle();
		}
		sponge.update(delta, x, y, isTouched);
		
		if(sponge.draging()){
			// BOUNDS is the pet's body. Each spawn tick adds a rising bubble while under the cap,
			// then tries four random nearby spots and adds foam at each one that is free and
			// inside the body.
			if(BOUNDS.contains(x, y)){
				if((bubbleT -= delta) < 0){
					if(bubbles.size < MAX_BUBBLES){
						bubbleT = MathUtils.random(0.05f, 0.1f);
						bubbles.add(new Bubble(x, y, 30, 0));
					}
					
					for(int i = 0; i < 4; i++){
						float x0, y0;
						x0 = x + MathUtils.random(-28, 18);
						y0 = y + MathUtils.random(-28, 18);
						if(bubbleFreeSpot(x0, y0) && BOUNDS.contains(x0, y0))
							staticBubbles.add(new StaticBubble(x0, y0));
					}
				}
				
				// Scrubbing raises hygiene by 0.2 per second until 0.5, which takes 2.5 s from 0.
				// After that, 20 foam bubbles end the sponge step.
				if(hygiene < 0.5f) g.stats.modifyStat(1, delta * 0.2f);
				else if(staticBubbles.size >= 20) needSponge = false;
			}
			
			if(g.soundOn && spongeSound == -1) 
				spongeSound = a.soap_bubblesS.loop();
				
				
		}else{
			if(spongeSound != -1){
				a.soap_bubblesS.stop(spongeSound);
				spongeSound = -1;
			}
		}
		
		// The bucket gives off a bubble every 0.15 to 0.35 s while the cleaning stage is active.
		if((bucketBubbleT -= delta) < 0){
			bucketBubbleT = MathUtils.random(0.15f, 0.35f); 
			bubbles.add(new Bubble(56, 227, 30, 5));
		}
		
		if (shower.atOrigin() && justTouched && showerBounds.contains(x, y)) {
			shower.startDraging();
		}
		// Clamping y keeps the shower head at or above 478, in the top part of the screen.
		shower.update(delta, x, Math.max(478, y), isTouched);
		
		if(shower.draging()){
			if((spawnShowerDropT -= delta) < 0){
				spawnShowerDropT = MathUtils.random(0.05f, 0.1f);
				
				if(g.soundOn && showerSound == -1) 
					showerSound = a.showerS.loop();
				
				// Each burst spawns 3 to 6 drops, within ±40 px of the head and 10 to 30 px below
				// it.
				for(int i = 0, max = MathUtils.random(3, 6); i < max; i++){
					showerDrops.add(new ShowerDrop(shower.getX() + MathUtils.random(-40, 40), shower.getY() + MathUtils.random(-10, 10) - 20));
				}
			}
		}else{
			a.showerS.stop();
			showerSound = -1;
		}
			
	}
	
	/**
	 * A spot is free when no foam bubble's circle contains it, which keeps foam from stacking.
	 */
	private boolean bubbleFreeSpot(float x, float y){
		for(StaticBubble sb : staticBubbles)
			if(sb.bounds.contains(x, y))
				return false;
		return true;
	}
	
	/**
	 * The hint phase: 0 places the hand and waits for drag_idle, 1 moves it to the target, 2
	 * brings it back hidden.
	 */
	int handPhase;
	
	Vector2 handPos = new Vector2();
	Vector2 target = new Vector2();
	
	DragableObject dragableFood;
	
	Polygon BOUNDS = new Polygon(new float[]{205, 241,
			215, 219,
			262, 217,
			276, 247,
			276, 313,
			204, 318});
	
	/**
	 * Each frame the hand covers LERP_SPEED (5 %) of the distance left. For example, the 197 px
	 * sponge path from (94,131) to (239,265) gets within 5 px after about 72 frames. Callers run
	 * this every frame and reset it with hideHand.
	 */
	void moveHand(float startX, float startY, float x, float y) {
		if (handPhase == 0) { 
			// Set hand above start
			if(!drawHand){
				handPos.set(startX, startY);
				target.set(handPos.cpy());
				drawHand = true;
				hand.setAnimation("drag_down", false);
				hand.addAnimation("drag_idle", true);
			}
			
			if(hand.isAnimationActive("drag_idle")){
				handPhase++;
				target.set(x, y);
			}
		} else if (handPhase == 1) {

			if (handPos.dst(target) > 5) {
				handPos.lerp(target, LERP_SPEED);

				if (handPos.dst(target) <= 5)
					hand.setAnimation("drag_up", false);

			} else if (hand.isComplete()) {
				handPhase++;
				target.set(startX, startY);
				// The hand is hidden while it returns, and then the loop starts over.
				drawHand = false;
				hand.clearAnimations();
			}
		} else if (handPhase == 2) {
			if (handPos.dst(target) > 5)
				handPos.lerp(target, LERP_SPEED);
			else
				handPhase = 0;
		}
	}
	
	/**
	 * true loads the opening's skeleton, sounds and event listener. false frees the atlas and
	 * sounds. The listener plays the sound for each event, and "spawn" marks the pet as hatched.
	 */
	private void loadOpening(boolean b){
		if(b){
			openingA = new TextureAtlas(Gdx.files.internal("rooms/intro/opening/skeleton.atlas"));
			openingD = a.createSkeletonData(openingA, "rooms/intro/opening", 1);
			
			introTapEggS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/tapEgg.mp3"));
			introHatchS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/hatch.mp3"));
			introPickNameS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/pickName.mp3"));
			break0S = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/opening/2_break0.mp3"));
			break1S = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/opening/2_break1.mp3"));
			bring_home_idleS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/opening/3_bring_home_idle.mp3"));
			bring_home_closeS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/opening/4_bring_home_close.mp3"));

			
			for(int i = 0; i < introScratchS.length; i++)
				introScratchS[i] = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/scratch" + i + ".mp3"));
			
			opening = new SpineObject(g, openingD);
			opening.setAnimation("0_intro", false);
			opening.addAnimation("1_idle", true);
			opening.setPosition(240, 400);
			
			opening.setListener(new SpineListener(){
				@Override
				public void onEvent(String event) {
					if(event.equals("spawn")){
						hatched = true;
					}else if(event.equals("2_break0")){
						playSound(break0S, 1);
					}else if(event.equals("2_break1")){
						playSound(break1S, 1);
					}else if(event.equals("breakEgg")){
						
						playSound(introPickNameS, 1);
						
					}else if(event.equals("3_bring_home_idle0")){
						playSound(bring_home_idleS, 1);
					}else if(event.equals("4_bring_home_close")){
						playSound(bring_home_closeS, 1);
					}else if(event.equals("wow")){
						playSound(a.glad_special1_1S, 1);
						
					}else if(event.equals("scratch")){
						playSound(introScratchS[MathUtils.random(introScratchS.length - 1)], 1);
					}
				}
				
			});
			
			// drawOpening reads this bone's world Y each frame.
			moyBone = opening.getSkel().findBone("Moy");
			
		}else{
			openingA.dispose();
			introTapEggS.dispose();
			introPickNameS.dispose();
			introHatchS.dispose();
			break0S.dispose();
			break1S.dispose();
			bring_home_closeS.dispose();
			bring_home_idleS.dispose();
			for(int i = 0; i < introScratchS.length; i++)
				introScratchS[i].dispose();
		}
	}
	
	@SuppressWarnings("deprecation")
	void loadIntroduction(boolean b){
		if(b){
			introA = new TextureAtlas(Gdx.files.internal("rooms/intro/items.atlas"));
			backgroundR = introA.findRegion("background");
			lampR = introA.findRegion("lamp");
			lampOnR = introA.findRegion("lampOn");
			
			boxA = new TextureAtlas(Gdx.files.internal("rooms/intro/box/skeleton.atlas"));
			boxD = a.createSkeletonData(boxA, "rooms/intro/box", 1);
			box = new SpineObject(g, boxD);
			box.setAnimation("intro_part2", false);
			box.setPosition(240, 400);
			
			introQuestionS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/question.mp3"));
			introSlideS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/slide.mp3"));
			introThudS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/crate_thud.mp3"));
			introSpawnS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/spawn.mp3"));
		
			
			
		}else{
			introA.dispose();
			boxA.dispose();
			
			introQuestionS.dispose();
			introSlideS.dispose();
			introThudS.dispose();
			introSpawnS.dispose();
		}
	}
	
	final static float LERP_SPEED = 0.05f;
	
}
