/*
 * A water mini-game room where level-0 pets spawn and swim across the screen, and dragging one pet
 * onto another of the same level merges them into the next level. update copies touch state from
 * g.m each frame, then runs the tutorial overlay, the evolution overlay, the fish, the bubbles,
 * spawning and the buttons in that order; draw renders them in a matching order. The gesture
 * callbacks read the stored x and y fields rather than their own arguments, so they depend on
 * update having copied the latest touch. Progress is kept in prefs under keys prefixed with
 * savePrep. loadData runs in the constructor before any textures exist, so fish restored there
 * only get their size and spine later, in load.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

public class PetEvolutionWater extends AppHandler {
	/**
	 * Number of pet levels: it sizes petR and the petopedia strip, and it is also the count of
	 * level-0 pets at which spawning pauses.
	 */
	public static final int EVOLUTIONS_MADE = 10;

	boolean isTouched, justTouched;
	float x, y, delta;
	int evolutionsUnlocked;
	boolean shownInstructions;

	/**
	 * Set by pan when a drag starts and cleared by the release listener, so only one fish is
	 * dragged at a time; draw paints it last so it appears on top.
	 */
	Fish fishBeingDragged;
	Sound bubbleS;

	int petToPurchase;

	TextureAtlas atlas;
	TextureRegion backgroundR, menuR, petopediaR, separatorR, poopR, questionMarkR, button_tutorialR;
	TextureRegion[] petR = new TextureRegion[EVOLUTIONS_MADE];

	TextureAtlas evolutionA;
	SkeletonData evolutionD;
	SpineObject evolution;

	TextureAtlas tutorialA;
	SkeletonData tutorialD;
	SpineObject tutorial;

	TextureAtlas smokeA;
	SkeletonData smokeD;
	
	/**
	 * Countdown in seconds; reaching zero re-sorts the draw order, so sorting happens about once
	 * per second.
	 */
	float sortT;

	/**
	 * Starts at 0, so the first update that decrements it spawns a pet at once.
	 */
	float spawnCD; // spawning rate for pet.

	float yOffset = 0;
	// buttons
	Circle tutorialCirc = new Circle(352, 634, 40);
	/**
	 * Hit circles in the 480x800 layout; draw also centres the button images on them.
	 */
	Circle exitCirc = new Circle(432, 634, 40);
	Circle petopediaCirc = new Circle(48, 634, 40);
	Circle closePetopedia = new Circle(443, 185, 35);
	Circle closeTutorial = new Circle(392, 562, 45);
	Circle promptDeclineCirc = new Circle(367, 484, 45);
	Circle promptCoinsCirc = new Circle(313, 244, 50);
	Circle promptDiamondsCirc = new Circle(167, 244, 50);

	/**
	 * menuPos is the petopedia strip's horizontal offset, kept at or below 0 by updateSwipe;
	 * flingVel is added to it per frame and decays.
	 */
	float menuPos, flingVel;
	/**
	 * promptTutorial tweens between 0 and this value; the value serves as both the slide offset
	 * and the overlay alpha fraction.
	 */
	final static float TUTORIAL_DST = 800;
	public Array<Fish> pets = new Array<Fish>();
	Array<Bubble> bubbles = new Array<Bubble>();

	String savePrep = "waterEvolution";

	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean tap(float x, float y, int button1, int button2) {
			// Taps are ignored while the petopedia covers the bottom strip or the tutorial shows;
			// only the first fish found under the touch gets the tap.
			if (outsidePetopedia() && !promptTutorial())
				for (Fish fish : pets)
					if (fish.bounds.contains(PetEvolutionWater.this.x, PetEvolutionWater.this.y)) {
						fish.tap();
						break;
					}
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// only one pet can be dragged at a time
			if (outsidePetopedia() && !promptTutorial())
				for (Fish fish : pets)
					if (fish.bounds.contains(PetEvolutionWater.this.x, PetEvolutionWater.this.y) && fishBeingDragged == null) {
						fish.dragable.startDraging();
						fishBeingDragged = fish;
						break;
					}
			// Scrolling needs the petopedia fully open and the touch inside its strip (y <= 144).
			if (petopediaActive()) // scroll through petopedia
				menuPos += deltaX / Tools.Sx;
			return false;
		}

		@Override
		public boolean fling(float vX, float vY, int butt) {
			// pokedex screen
			if (petopediaActive())
				flingVel = vX / 35 / Tools.Sx;
			return false;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			// A new touch stops any ongoing fling.
			if (petopediaActive()) // stop petopedia from flinging when touched
				flingVel = 0;
			return false;
		}

	};
	/**
	 * The detector is installed in load and removed in leave and dispose.
	 */
	GestureDetector detector = new GestureDetector(adapter);

	Tweenable fishopediaTween = new Tweenable(), promptTween = new Tweenable(), promptTutorial = new Tweenable();
	Sort sorter = new Sort();

	public PetEvolutionWater(Game preference) {
		super(preference);
		loadData();
	}

	/**
	 * Writes the pet count, then each pet's level and position under index-suffixed keys; loadData
	 * reads the same keys back.
	 */
	public void saveData() {
		prefs.putBoolean(savePrep + "shownInstructions", shownInstructions);
		prefs.putInteger(savePrep + "evolutionsUnlocked", evolutionsUnlocked);
		prefs.putInteger(savePrep + "petSize", pets.size);
		for (int i = 0; i < pets.size; i++) {
			Fish pet = pets.get(i);
			prefs.putInteger(savePrep + "petLevel" + i, pet.level);
			prefs.putFloat(savePrep + "petX" + i, pet.bounds.x);
			prefs.putFloat(savePrep + "petY" + i, pet.bounds.y);
		}
	}

	public void loadData() {
		shownInstructions = prefs.getBoolean(savePrep + "shownInstructions");
		evolutionsUnlocked = prefs.getInteger(savePrep + "evolutionsUnlocked");

		// On a fresh start the prefs defaults give 0 here, so no pets are restored;
		// evolutionsUnlocked is 0 and shownInstructions is false.
		for (int i = 0; i < prefs.getInteger(savePrep + "petSize"); i++) {
			// Passing false skips setSize and setSpine because petR and smokeD are not loaded yet;
			// the saved position then replaces the random one from resetPosition.
			Fish fish = new Fish(false);
			fish.setSavedValues(prefs.getInteger(savePrep + "petLevel" + i), prefs.getFloat(savePrep + "petX" + i),
					prefs.getFloat(savePrep + "petY" + i));
			pets.add(fish);
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		// While the tutorial is visible at all, nothing else updates. Close is accepted only when
		// the tutorial is fully shown, so a tap during its tween is ignored.
		if (promptTutorial.getValue() > 0) {
			if (justTouched) {
				// exit button
				if (closeTutorial.contains(x, y)) {
					if (promptTutorial.getValue() == TUTORIAL_DST)
						toggleTutorial();
				}
			}
			return;
		}
		// The evolution overlay also pauses the room; only a tap during its looping idle phase,
		// not during "evolve", dismisses it.
		if (evolution.active()) {
			if (evolution.isAnimationActive("idle") && justTouched) {
				evolution.clearAnimations();
			}
			return;
		}
		// Shown once, after the room transition ends; the flag is saved, so later visits skip it.
		if (!shownInstructions && !g.appTransition.active()) {
			toggleTutorial();
			shownInstructions = true;
		}

		updateSwipe();
		// update fish
		Fish fish;
		// Iterating backwards lets removeIndex drop fish that were merged away without skipping
		// the next element.
		for (int i = pets.size - 1; i >= 0; i--) {
			fish = pets.get(i);
			fish.update();
			if (fish.inActive)
				pets.removeIndex(i);
		}

		// update bubbles
		for (int i = bubbles.size - 1; i >= 0; i--) {
			Bubble bubble = bubbles.get(i);
			bubble.update();

			if (bubble.alpha <= 0)
				bubbles.removeIndex(i);
		}

		sortT -= delta;
		if (sortT < 0) {
			sortT = 1;
			arrangeDrawOrder();
		}

		// if number of noobs is less than 10, then spawn a pet
		if (noobPetCount() < EVOLUTIONS_MADE)
			spawnCD -= delta;
		// Example: with 9 level-0 pets the timer runs and a pet spawns every 2.8 to 3.6 s; with 10
		// it freezes at its current value.
		if (spawnCD < 0) {
			spawnCD = MathUtils.random(2.8f, 3.6f);
			pets.add(new Fish(true));
		}

		// if pressing back button
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		// The else-if chain handles one button per touch. The petopedia opens only when fully
		// closed and closes only when fully open, so taps during its one-second tween do nothing.
		if (justTouched) {
			// exit button
			if (exitCirc.contains(x, y))
				leave();
			// tutorial button
			else if (tutorialCirc.contains(x, y))
				toggleTutorial();
			// pokedex button
			else if (petopediaCirc.contains(x, y) && fishopediaTween.getValue() <= 0) {
				Tween.to(fishopediaTween, 0, 1f).target(1).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
			} else if ((closePetopedia.contains(x, y) || petopediaCirc.contains(x, y)) && fishopediaTween.getValue() == 1)
				Tween.to(fishopediaTween, 0, 1f).target(0).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
		}
	}

	/**
	 * Sorts by descending y, so a fish at y 500 is drawn before one at y 200, and lower fish
	 * overlap higher ones.
	 */
	void arrangeDrawOrder() {
		sorter.sort(pets, new Comparator<Fish>() {
			public int compare(Fish o1, Fish o2) {
				return Float.compare(o2.bounds.y, o1.bounds.y);
			}
		});
	}

	/**
	 * Textures must load before the fish loop, since setSize reads petR and setSpine needs smokeD.
	 */
	@Override
	public void load() {
		g.m.setOrientation(true);
		g.app = this;
		loadTextures();
		Gdx.input.setInputProcessor(detector);

		for (Fish fish : pets) {
			fish.setSize();
			fish.setSpine(true);
		}
	}

	private void loadTextures() {
		atlas = new TextureAtlas(Gdx.files.internal("pet_evolve_water/items.atlas"));
		smokeA = new TextureAtlas(Gdx.files.internal("pet_evolve_water/animations/skeleton.atlas"));
		smokeD = a.createSkeletonData(smokeA, "pet_evolve_water/animations", 1.0f);
		
		evolutionA = new TextureAtlas(Gdx.files.internal("pet_evolve_water/evolution/skeleton.atlas"));
		evolutionD = a.createSkeletonData(evolutionA, "pet_evolve_water/evolution", 1.0f);
		
		tutorialA = new TextureAtlas(Gdx.files.internal("pet_evolve_water/tutorial/skeleton.atlas"));
		tutorialD = a.createSkeletonData(tutorialA, "pet_evolve_water/tutorial", 1.0f);

		evolution = new SpineObject(g, evolutionD);
		evolution.setPosition(240, 400);
		tutorial = new SpineObject(g, tutorialD);
		tutorial.setPosition(240, 400);
		tutorial.setAnimation("animation", true);
		
		backgroundR = atlas.findRegion("background");
		menuR = atlas.findRegion("menu");
		petopediaR = atlas.findRegion("petopedia");
		separatorR = atlas.findRegion("separator");
		poopR = atlas.findRegion("poop");
		bubbleS = Gdx.audio.newSound(Gdx.files.internal("pet_evolve_water/bubble.mp3"));
		questionMarkR = atlas.findRegion("questionMark");
		button_tutorialR = atlas.findRegion("button_tutorial");

		Tools.loadArray(atlas, petR, "pet");
	}

	/**
	 * Fish lose only their spines; they stay in pets with their level and position for saveData
	 * and the next load.
	 */
	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		atlas.dispose();
		smokeA.dispose();
		evolutionA.dispose();
		tutorialA.dispose();
		bubbleS.dispose();
		
		evolution = null;
		tutorial = null;
		for (Fish pet : pets)
			pet.setSpine(false);
	}


	/**
	 * Input is dropped at once so no gestures act during the exit transition.
	 */
	@Override
	public void leave() {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void draw() {
		b.begin();
		// The background is drawn with blending off because it fully covers the screen.
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();

		for (Bubble bubble : bubbles)
			bubble.draw();
		for (Fish fish : pets)
			if (fish != fishBeingDragged)
				fish.draw();
		if (fishBeingDragged != null)
			fishBeingDragged.draw();
		float visualPetopedia = fishopediaTween.getValue();

		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.draw(button_tutorialR, tutorialCirc.x - a.w(button_tutorialR) / 2, tutorialCirc.y - a.h(button_tutorialR) / 2);
		// The petopedia icon turns one full rotation as its tween goes from 0 to 1.
		m.drawTexture(petopediaR, petopediaCirc.x, petopediaCirc.y, false, false, 1, visualPetopedia * 360);

		drawMenu();
		drawPromptTutorial();

		if (evolution.active()) {
			b.setColor(1, 1, 1, 0.7f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);

			evolution.render(delta);
			// Shows the newest unlocked level, scaled by the "Text_Evolution" bone so the image
			// follows the animation.
			m.drawTexture(petR[evolutionsUnlocked], 240, 400, false, false,
					evolution.getSkel().findBone("Text_Evolution").getScaleY(), 0);
		}
		b.end();
	}

	/**
	 * Example: a value of 400 places the tutorial at y 0 with alpha 0.35; at 800 it sits at y 400
	 * with alpha 0.7. The skeleton animates only when it is fully in.
	 */
	private void drawPromptTutorial() {
		if (promptTutorial.getValue() > 0) {
			float tempY = promptTutorial.getValue() - TUTORIAL_DST;
			b.setColor(1, 1, 1, promptTutorial.getValue() / TUTORIAL_DST * 0.7f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);

			tutorial.setPosition(250, tempY + 400);
			if (promptTutorial.getValue() == TUTORIAL_DST) {
				tutorial.update(delta);
			}

			tutorial.draw();

		}
	}

	int noobPetCount() {
		int count = 0;
		for (Fish fish : pets)
			if (fish.level == 0)
				count++;
		return count;
	}

	/**
	 * The menu slides from y -212 up to 0. Slots are 120 wide, and levels above evolutionsUnlocked
	 * are tinted black with a question mark; the colour is reset on each pass.
	 */
	private void drawMenu() {
		if (fishopediaTween.getValue() == 0)
			return;

		float tempY = -212 + 212 * fishopediaTween.getValue();
		b.draw(menuR, 0, tempY);
		for (int i = 0; i < petR.length; i++) {
			if (evolutionsUnlocked < i) {
				b.setColor(Color.BLACK);
				b.draw(questionMarkR, 90 + i * 120 + menuPos, 115 + tempY);
			}
			b.draw(petR[i], 60 - a.w(petR[i]) / 2 + i * 120 + menuPos, 45 + tempY);
			b.setColor(Color.WHITE);

		}
	}

	boolean petopediaActive() {
		return fishopediaTween.getValue() == 1 && y <= 144 && !promptTutorial();
	}

	/**
	 * False while any of the menu is shown and the touch is below y 170.
	 */
	private boolean outsidePetopedia() {
		return !(fishopediaTween.getValue() > 0 && y < 170);
	}

	void updateSwipe() {

		if (flingVel > 3.5f || flingVel < -3.5f)
			menuPos += flingVel;
		flingVel *= 0.93f;
		if (menuPos > 0) {
			menuPos = 0;
			flingVel = 0;
		}
		// With 10 levels the limit is -120 * 6 = -720, which leaves the last four 120-wide slots
		// filling the 480 width.
		if (menuPos < -120 * (petR.length - 4)) {
			menuPos = -120 * (petR.length - 4);
			flingVel = 0;
		}
	}

	private void toggleTutorial() {
		g.playSound(a.swoshS, 1);

		// The direction comes from the current value, so toggling mid-slide reverses it toward the
		// other end.
		boolean shown = promptTutorial.getValue() > 0;
		Tween.to(promptTutorial, 0, 0.6f).target(shown ? 0 : TUTORIAL_DST)
				.ease(shown ? TweenEquations.easeInBack : TweenEquations.easeOutBack).start(m.tweenManager);

	}

	private boolean promptTutorial() {
		return promptTutorial.getValue() > 0;
	}

	/**
	 * One pet; bounds is both its centre position and its touch area.
	 */
	class Fish {
		int level;
		float height, width, minY, maxY, minX, maxX;
		SpineObject spine;
		Circle bounds = new Circle();

		Tweenable tween = new Tweenable();

		boolean fromLeft;
		float degSpd, spdMult, touchedT;
		float yDiff, yOff, deg;

		DragableObject dragable;

		boolean inActive;

		DragableListener listener = new DragableListener() {
			// Releasing ends the drag and tries a merge at the release point.
			public void releasedObject(float x, float y) {
				fishBeingDragged = null;
				checkForEvolution(x, y);
			}
		};

		Fish(boolean newPet) {

			if (newPet) {
				setSize();
				setSpine(true);
			}
			resetPosition();
			startAnimation();

			dragable = new DragableObject(g, bounds.x, bounds.y);
			dragable.setListener(listener);
		}

		/**
		 * The "change" event raises the level, resizes the fish and restarts its bob. Reaching a
		 * new highest level grants 50 experience and plays the evolution overlay.
		 */
		void setSpine(boolean add) {
			if (add) {
				spine = new SpineObject(g, smokeD);
				spine.setListener(new SpineListener() {
					public void onEvent(String name) {
						if (name.equals("change")) {
							level++;
							setSize();
							startAnimation();

							if (level > evolutionsUnlocked) {
								g.stats.addExperience(50);
								evolutionsUnlocked = level;

								if (evolutionsUnlocked > 0) {
									g.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
									g.playSound(a.evolve_stageS, 1);
									evolution.setAnimation("evolve", false);
									evolution.addAnimation("idle", true);
								}
							}
						}
					}
				});
			}
			else
				spine = null;
		}

		void setSavedValues(int level, float x, float y) {
			this.level = level;
			startAnimation();

			this.bounds.x = x;
			this.bounds.y = y;
		}

		/**
		 * Kills any previous tween first so only one runs; it yoyos forever from 0 to a random 0.8
		 * to 1.2.
		 */
		void startAnimation() {
			m.tweenManager.killTarget(tween);
			tween.setValue(0);
			Tween.to(tween, 0, MathUtils.random(0.4f, 0.8f)).target(MathUtils.random(0.8f, 1.2f)).repeatYoyo(-1, 0)
					.ease(TweenEquations.easeOutBack).start(m.tweenManager);
		}

		/**
		 * maxY 570 keeps fish below the top buttons. Example: a 100x80 image gives a bounds radius
		 * of 50 + 25 = 75.
		 */
		void setSize() {
			width = a.w(petR[level]);
			height = a.h(petR[level]);

			minX = width / 2;
			maxX = 480 - width / 2;

			minY = height / 2;
			maxY = 570;

			bounds.radius = (Math.max(width, height) / 2 + 25);
		}

		void update() {
			// Keeps a dragged fish out of the petopedia strip while it is showing, and no higher
			// than maxY.
			float tempY = PetEvolutionWater.this.y;
			if (fishopediaTween.getValue() > 0 && tempY < 170)
				tempY = 170;
			else if (tempY > maxY)
				tempY = maxY;
			dragable.update(delta, PetEvolutionWater.this.x, tempY, isTouched);
			if (dragable.draging()) {
				bounds.x = dragable.getX();
				bounds.y = dragable.getY();
			}

			if (!dragable.draging())
				move();
		}

		private void move() {
			// Example: a tween value of 0 gives 4.2 units per 60th of a second, and 1.2 gives 0.6,
			// both scaled by spdMult; the fish slows as it stretches.
			float xSpd = ((0.8f - tween.getValue()) * 3) + 1.8f;
			if (xSpd < 0)
				xSpd = 0;

			bounds.x += delta * 60 * xSpd * spdMult * (fromLeft ? 1 : -1);
			if (fromLeft && bounds.x > 480 + width)
				resetPosition();
			if (!fromLeft && bounds.x < -width)
				resetPosition();
		}

		private void resetPosition() {
			fromLeft = MathUtils.randomBoolean();
			// The fish starts one width off the chosen side, so it wraps after fully leaving the
			// other side.
			bounds.x = fromLeft ? -width : 480 + width;
			bounds.y = MathUtils.random(minY + 50, maxY);
			spdMult = MathUtils.random(0.6f, 1.2f);

			yDiff = MathUtils.random(10, 30);
			degSpd = MathUtils.random(80, 120);
		}

		private void tap() {
			// The bubble starts at the drawn position, including the bob offset.
			bubbles.add(new Bubble(bounds.x, bounds.y + yOff));
			g.playSound(bubbleS);
		}

		/**
		 * A merge needs a different fish under the release point at the same level, with this
		 * level below the last index. The other fish is removed on the next update, and this
		 * fish's level rises only when its levelUp spine fires "change".
		 */
		void checkForEvolution(float x, float y) {
			for (Fish fish : pets)
				if (fish != this && fish.bounds.contains(x, y) && fish.level == this.level && level < petR.length - 1) {

					spine.clearAnimations();
					spine.setPosition(bounds.x, bounds.y);
					spine.setAnimation("levelUp", false);

					g.playSound(a.evolveS, 1);

					fish.inActive = true;
					break;
				}
		}

		void draw() {
			// The bob angle advances in draw, not update. The x scale flips with direction, and
			// the tilt follows the bob.
			deg += delta * degSpd;
			yOff = MathUtils.sinDeg(deg) * yDiff;

			b.draw(petR[level], bounds.x - width / 2, bounds.y - height / 2 + yOff,
					width / 2, 0, width, height,
					((1 - tween.getValue()) * 0.2f + 0.8f)
							* (fromLeft ? 1 : -1), .4f + tween.getValue() * 0.4f,
					-yOff * 0.2f);
			
			if(spine.active())
				spine.render(delta);
		}
	}

	class Bubble {
		float alpha, posX, posY, deg, size, degMult;

		Bubble(float x, float y) {
			posX = x;
			posY = y;
			// Alpha starts at 3, so after clamping the bubble stays opaque for about 2.9 s, then
			// fades and is removed at about 4.3 s.
			alpha = 3;
			size = MathUtils.random(0.8f, 1f);
			degMult = MathUtils.random(0.7f, 1.3f);
		}

		void update() {
			deg += delta * 140 * size * degMult;
			posY += delta * 70 * size * degMult;
			alpha -= delta * 0.7f;
		}

		void draw() {
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(a.bubbleR, posX + MathUtils.sinDeg(deg) * 60 * size, posY, false, false, size, 0);
			b.setColor(Color.WHITE);
		}
	}
}
