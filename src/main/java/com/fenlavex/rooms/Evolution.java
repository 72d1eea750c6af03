/*
 * Runs a merge-and-evolve room in which pets drop in from above, wander, poop when tapped, and can
 * be dragged onto an equal-level pet to merge into the next level. Each frame, update copies
 * pointer state from the host; the tutorial prompt and the evolution overlay each block the rest
 * of the room while shown. Otherwise it advances pets and poops, re-sorts draw order, spawns
 * level-0 pets and handles the button taps. A gesture adapter drives tapping, dragging and
 * petopedia scrolling from the same copied pointer fields. Progress and pet positions persist in
 * preferences under one key prefix.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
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

public class Evolution extends AppHandler {
	
	protected static final String folder = "rooms/evolution";
	/**
	 * Number of pet levels; petR holds one region per level, so valid levels are 0..9 and 9 can no
	 * longer merge.
	 */
	public static final int EVOLUTIONS_MADE = 10;
	
	AssetManager manager;
	TextureAtlas atlas, smokeA, evolutionA, tutorialA;
	Sound evolve_fartS, evolve_impactS, evolve_stageS, evolveS;
	SkeletonData smokeD, evolutionD, tutorialD;
	TextureRegion backgroundR, button_tutorialR, menuR, petopediaR, separatorR, poopR, questionMarkR;
	TextureRegion[] petR = new TextureRegion[EVOLUTIONS_MADE];
	SpineObject evolution, tutorial;
	
	GestureDetector detector;
	
	float delta, x, y;
	boolean justTouched, isTouched, shownInstructions;
	
	float yOffset = 0; 
	/**
	 * Tween value of the tutorial prompt when fully shown; it is also its slide distance and the
	 * divisor for its dim alpha.
	 */
	static final float TUTORIAL_DST = 800;
	/**
	 * Hit areas in the 480x800 room space; several also serve as the centres the buttons are drawn
	 * at.
	 */
	Circle tutorialCirc = new Circle(32  + 320, 94 + 540, 40)
		 , exitCirc = new Circle(112 + 320, 94 + 540, 40)
		 , petopediaCirc = new Circle(-384 + 432, 94 + 540, 40)
		 , closePetopedia = new Circle(123 + 320, 355 - 170, 35)
		 , closeTutorial = new Circle(72 + 320, 672 - 110, 45)
		 , promptDeclineCirc = new Circle(47 + 320, 556 - 72, 45)
		 , promptCoinsCirc = new Circle(-7 + 320, 796 - 552, 50)
		 , promptDiamondsCirc = new Circle(-153 + 320, 796 - 552, 50);
	
	int petToPurchase;
	
	/**
	 * petopediaTween runs 0 (closed) to 1 (open); promptTutorial runs 0 to TUTORIAL_DST.
	 */
	Tweenable petopediaTween, promptTween, promptTutorial;
	int evolutionsUnlocked;
	/**
	 * menuPos is the petopedia's horizontal scroll, kept in [-720, 0] by updateSwipe; flingVel is
	 * added to it each frame.
	 */
	float  menuPos, flingVel;
	Sort sorter = new Sort();
	/**
	 * sortT counts down to the next draw-order sort; spawnCD counts down to the next spawn and
	 * starts at 0, so the first eligible frame spawns.
	 */
	float sortT, spawnCD;
	
	/**
	 * Prefix for every preference key, e.g. petLevel3 is stored as landEvolutionpetLevel3.
	 */
	String savePrep = "landEvolution";
	
	public Array<Pet> pets = new Array<Evolution.Pet>();
	Array<Poop> poops = new Array<Evolution.Poop>();

	/**
	 * Non-null while a pet is held; blocks a second drag from starting and makes that pet draw
	 * last.
	 */
	Pet petBeingDragged;
	
	/**
	 * The callbacks ignore their own coordinates and use the room's x and y, which update copies
	 * from g.m each frame.
	 */
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean tap(float x, float y, int count, int button) {
			// Taps on pets are ignored over the open menu strip and while the tutorial is up; only
			// the first landed pet under the pointer poops.
			if(outsidePetopedia() && !promptTutorial()) {
				for(Pet pet : pets) {
					if(pet.bounds.contains(Evolution.this.x, Evolution.this.y)) {
						if(!pet.falling) {
							pet.poop();
							break;
						}
					}
				}
			}
			return false;
		}
		
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if(outsidePetopedia() && !promptTutorial()) {
				for(Pet pet : pets) {
					if(pet.bounds.contains(Evolution.this.x, Evolution.this.y)) {
						if(petBeingDragged == null) {
							if(!pet.falling) {
								pet.dragable.startDraging();
								petBeingDragged = pet;
								break;
							}
						}
					}
				}
			} 
			
			if(petopediaActive()) {
				// Screen delta is divided by Tools.Sx to convert it to room units before scrolling
				// the menu.
				menuPos += deltaX / Tools.Sx;
			}
			
			return false;
		}
		
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			// Scales fling speed into per-frame scroll; updateSwipe decays it and applies it only
			// above 3.5.
			if(petopediaActive())
				flingVel = velocityX / 35 / Tools.Sx;

			return false;
		}
		
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if(petopediaActive())
				flingVel = 0;

			return false;
		}
	};

	
	/**
	 * loadData runs here, before any assets exist, so restored pets get their sizes and smoke
	 * skeletons later in updateAssets.
	 */
	public Evolution(Game game) {
		super(game);
		manager = new AssetManager();
		detector = new GestureDetector(adapter);
		
		petopediaTween = new Tweenable();
		promptTween = new Tweenable();
		promptTutorial = new Tweenable();
		
		loadData();
	}
	
	public void saveData() {
		prefs.putBoolean(savePrep + "shownInstructions", shownInstructions);
		prefs.putInteger(savePrep + "evolutionsUnlocked", evolutionsUnlocked);

		prefs.putInteger(savePrep + "petSize", pets.size);
		for(int i = 0; i < pets.size; i++) {
			Pet pet = pets.get(i);
			prefs.putInteger(savePrep + "petLevel" + i, pet.level);
			prefs.putFloat(savePrep + "petX" + i, pet.bounds.x);
			// A pet still falling is saved at its landing height, so it reloads resting rather
			// than mid-air.
			prefs.putFloat(savePrep + "petY" + i, pet.falling ? pet.dropY : pet.bounds.y);
		}
	}
	
	public void loadData() {
		shownInstructions = prefs.getBoolean(savePrep + "shownInstructions");
		evolutionsUnlocked = prefs.getInteger(savePrep + "evolutionsUnlocked");		
		
		for(int i = 0; i < prefs.getInteger(savePrep + "petSize"); i++) {
			// Without a skeleton, setSize is not run, so the random x and drop height come from
			// zero ranges; setSavedValues overwrites them right after.
			Pet pet = new Pet(false);
			pet.setSavedValues(prefs.getInteger(savePrep + "petLevel" + i), prefs.getFloat(savePrep + "petX" + i), prefs.getFloat(savePrep + "petY" + i));
			pets.add(pet);
		}

	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// Nothing else runs until the manager finishes, because every region, sound and skeleton
		// is fetched in updateAssets.
		if(loadingAssets) {
			updateAssets();
			return;
		}
		
		if(promptTutorial.getValue() > 0) {
			if(justTouched) {
				if(closeTutorial.contains(x, y)) {
					// Closing only at exactly TUTORIAL_DST keeps a tap from reversing the prompt
					// mid-slide.
					if(promptTutorial.getValue() == TUTORIAL_DST)
						toggleTutorial();
				}
			}
			return;
		}
		// While the evolution overlay runs, pets freeze; a tap clears its animations only once it
		// has reached the looping idle.
		if(evolution.active()) {
			if(evolution.isAnimationActive("idle")) {
				if(justTouched)
					evolution.clearAnimations();
			}
			
			return;
		}
		
		// Auto-opens the tutorial once on first visit, after the entry transition, and marks it
		// shown for saveData.
		if(!shownInstructions && !g.appTransition.active()) {
			toggleTutorial();
			shownInstructions = true;
		}
		
		updateSwipe();
		
		
		// Iterates backwards so removeIndex does not skip the next element; pets flagged inActive
		// by a merge are removed here.
		for(int i = pets.size - 1; i >= 0; i--) {
			Pet pet = pets.get(i);
			pet.update();
			if(pet.inActive)
				pets.removeIndex(i);
		}
			
		for(int i = poops.size - 1; i >= 0; i--) {
			Poop poop = poops.get(i);
			poop.update();
			if(poop.alpha <= 0)
				poops.removeIndex(i);
		}
		
		// Re-sorts once per second rather than every frame.
		if((sortT -= delta) < 0) {
			sortT = 1;
			arrangeDrawOrder();
		}
		
		// The countdown pauses while ten or more level-0 pets exist; merged pets do not count
		// toward the cap.
		if(noobPetCount() < 10)
			spawnCD -= delta;
		
		if(spawnCD < 0) {
			spawnCD = MathUtils.random(2.8f, 3.6f);
			pets.add(new Pet(true));
		}
		
		if(Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.BACK) && g.backInputT < 0) {
			g.backInputT = .5f;
			leave();
		}
		
		if(justTouched) {
			if(exitCirc.contains(x, y)) {
				leave();
			} else if(tutorialCirc.contains(x, y)) {
				toggleTutorial();
			} else if(petopediaCirc.contains(x, y) && petopediaTween.getValue() <= 0) {
				Tween.to(petopediaTween, 0, 1).target(1).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
				
			} else if(closePetopedia.contains(x, y) || petopediaCirc.contains(x, y)) {
				if(petopediaTween.getValue() == 1) {
					Tween.to(petopediaTween, 0, 1).target(0).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
				}
			}
		}
	}
	
	/**
	 * Sorts by descending y so pets higher on screen are drawn first and those lower overlap them.
	 */
	void arrangeDrawOrder() {
		sorter.sort(pets, new Comparator<Pet>() {
			@Override
			public int compare(Pet p1, Pet p2) {
				return Float.compare(p2.bounds.y, p1.bounds.y);
			}
		});
	}
	
	@Override
	public void load() {
		g.m.setOrientation(true);
		
		g.app = this;
		
		loadAssets();
		
		Gdx.input.setInputProcessor(detector);
	}
	
	private void loadAssets() {
		loadingAssets = true;
		

		Tools.setupLoadingScreen(g.pet);
		
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/animations/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/evolution/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/tutorial/skeleton.atlas", TextureAtlas.class);

		manager.load("sounds/evolve_fart.mp3", Sound.class);
		manager.load("sounds/evolve_impact.mp3", Sound.class);
		manager.load("sounds/evolve_stage.mp3", Sound.class);
		manager.load("sounds/evolve.mp3", Sound.class);

	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// update returns true once all queued assets are loaded; the fields are filled only then.
		if(manager.update()) {

			atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			smokeA = manager.get(folder + "/animations/skeleton.atlas", TextureAtlas.class);
			smokeD = a.createSkeletonData(smokeA, folder + "/animations", 1);

			evolve_fartS = manager.get("sounds/evolve_fart.mp3", Sound.class);
			evolve_impactS = manager.get("sounds/evolve_impact.mp3", Sound.class);
			evolve_stageS = manager.get("sounds/evolve_stage.mp3", Sound.class);
			evolveS = manager.get("sounds/evolve.mp3", Sound.class);

			evolutionA = manager.get(folder + "/evolution/skeleton.atlas", TextureAtlas.class);
			evolutionD = a.createSkeletonData(evolutionA, folder + "/evolution", 1);
			tutorialA = manager.get(folder + "/tutorial/skeleton.atlas", TextureAtlas.class);
			tutorialD = a.createSkeletonData(tutorialA, folder + "/tutorial", 1);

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
			questionMarkR = atlas.findRegion("questionMark");

			button_tutorialR = atlas.findRegion("button_tutorial");
			
			Tools.loadArray(atlas, petR, "pet");

			loadingAssets = false;

			// Pets restored by loadData or kept after dispose get their sizes and new smoke
			// skeletons only now.
			for(Pet pet : pets) {
				pet.setSize();
				pet.setSpine(true);
			}
		}
	}
	
	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
		evolution = null;
		tutorial = null;
		// Drops each pet's skeleton, which was built from skeleton data loaded by the now-cleared
		// manager.
		for(Pet pet : pets)
			pet.setSpine(false);
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}
	
	@Override
	public void draw() {
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();
		
		for(Poop poop : poops)
			poop.draw();

		// Three passes layer landed pets, then falling ones, then the dragged pet on top.
		for(Pet pet : pets) {
			if(pet != petBeingDragged)
				if(!pet.falling)
					pet.draw();
		}
		for(Pet pet : pets) {
			if(pet != petBeingDragged)
				if(pet.falling)
					pet.draw();
		}
		if(petBeingDragged != null)
			petBeingDragged.draw();		
		
		float tutorialAndPetopediaValue = petopediaTween.getValue();

		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.draw(button_tutorialR, tutorialCirc.x - a.w(button_tutorialR) / 2, tutorialCirc.y - a.h(button_tutorialR) / 2);
		m.drawTexture(petopediaR, petopediaCirc.x, petopediaCirc.y, false, false, 1, 360 * tutorialAndPetopediaValue);

		drawMenu();
		drawPromptTutorial();
		
		if(evolution.active()) {
			b.setColor(1, 1, 1, .7f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			
			evolution.render(delta);
		
			// Shows the newest unlocked level's image, scaled with the Text_Evo bone so it follows
			// the animation.
			m.drawTexture(petR[evolutionsUnlocked], 240, 400, false, false, evolution.getSkel().findBone("Text_Evo").getScaleY(), 0);
		}
		
		b.end();
	}
	
	private void drawPromptTutorial() {
		if(promptTutorial.getValue() > 0) {
			// Offset slides the tutorial from 400 units below its rest point (value 0) up to y 400
			// (value 800); the dim grows to 0.7 alpha.
			float yPos = promptTutorial.getValue() - TUTORIAL_DST;
			b.setColor(1, 1, 1, promptTutorial.getValue()/ TUTORIAL_DST * .7f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			tutorial.setPosition(250, 400 + yPos);
			if(promptTutorial.getValue() == TUTORIAL_DST)
				tutorial.update(delta);
			tutorial.draw();
		}
	}
	
	/**
	 * One wandering pet; bounds is both its position and a touch circle 25 units wider than half
	 * its larger side.
	 */
	class Pet {
		Circle bounds = new Circle();
		float minX, maxX, minY, maxY;
		float angle, angleT;
		int level;
		float width, height;
		SpineObject spine;
		float touchedT;
		boolean inActive;
		float velocityY;
		Tweenable tween;
		boolean falling;
		float dropY;
		DragableObject dragable;
		
		/**
		 * New pets start at y 900, above the 800-high view, and fall to a random dropY between
		 * minY and maxY.
		 */
		Pet(boolean spine) {
			if(spine) {
				setSize();
				setSpine(true);
			}
			bounds.x = MathUtils.random(minX, maxX);
			bounds.y = 900;
			tween = new Tweenable();
			falling = true;
			dropY = MathUtils.random(minY, maxY);
			
			dragable = new DragableObject(g, bounds.x, bounds.y);
			dragable.setListener(listener);
		}
		
		DragableListener listener = new DragableListener() {
			@Override
			public void releasedObject(float x, float y) {
				// On release the drag lock is freed before checking for a merge at the drop point.
				petBeingDragged = null;
				checkForEvolution(x, y);
			}
		};
		
		void setSpine(boolean needSpine) {
			if(needSpine) {
				spine = new SpineObject(g, smokeD);
				spine.setListener(new SpineListener() {
					@Override
					public void onEvent(String event) {
						// The level rises when the smoke skeleton emits change during levelUp, not
						// at drop time; reaching a new highest level grants 50 experience and
						// plays the evolution overlay.
						if(event.equals("change")) {
							level++;
							setSize();
							setAnimation();
							
							if(level > evolutionsUnlocked) {
								g.stats.addExperience(50);
								evolutionsUnlocked = level;
								if(evolutionsUnlocked > 0) {
									g.playSound(evolve_stageS, 1);

									evolution.setAnimation("evolve", false);
									evolution.addAnimation("idle", true);
									
								}
							}
						}
					}
				});
			} else
				spine = null;
		}
		
		void setSavedValues(int level, float x, float y) {
			this.level = level;
			setAnimation();
			falling = false;
			bounds.x = x;
			bounds.y = y;
		}
		
		void setAnimation() {
			m.tweenManager.killTarget(tween);
			tween.setValue(0);
			Tween.to(tween, 0, MathUtils.random(.4f, .8f)).target(MathUtils.random(.8f, 1.2f)).repeatYoyo(Tween.INFINITY, 0).ease(TweenEquations.easeOutBack).start(m.tweenManager);
		}
		
		/**
		 * Ranges keep the pet's centre on screen horizontally and between half its height and y
		 * 540 vertically.
		 */
		void setSize() {
			width = a.w(petR[level]);
			height = a.h(petR[level]);
			minX = width/2;
			maxX = 480 - width/2;
			minY = height/2;
			maxY = 540;
			bounds.radius = Math.max(width, height)/2 + 25;
		}
		
		void update() {
			// The drag target is the pointer capped at 540, or lifted to at least 170 while the
			// petopedia is visible so a pet cannot be held under the menu.
			float drawY = y;
			
			if(petopediaTween.getValue() > 0 && y < 170)
				drawY = 170;
			else if(drawY > maxY)
				drawY = maxY;
			
			dragable.update(delta, x, drawY, isTouched);

			if(dragable.draging()) {
				bounds.x = dragable.getX();
				bounds.y = dragable.getY();
			}
			if(falling) {
				// Gravity of 450 units/s² until the speed passes 600 units/s downward; landing
				// snaps to dropY, plays impact and starts the squash loop.
				if(velocityY > -30 * 20) velocityY = velocityY - delta * 30 * 15;
				bounds.y = bounds.y + delta * velocityY;
				if(bounds.y < dropY) {
					bounds.y = dropY;
					falling = false;
					g.playSound(evolve_impactS, 1);
					setAnimation();
					spine.setPosition(bounds.x, bounds.y - 20);
					spine.setAnimation("fallSmoke", false);
				}
			} else if(!dragable.draging())
				move();
		}
		
		private void move() {
			// Level-0 pets never wander or poop.
			if(level == 0) return;
			// The squash tween swings between 0 and 0.8 to 1.2, so a pet moves only in the part of
			// the cycle below 0.8; at 0.3 it moves 0.5 × 60 = 30 units/s.
			float adjSpeed = 0.8f - tween.getValue();
			if(adjSpeed < 0) adjSpeed = 0;
			bounds.x = bounds.x + delta * 60 * adjSpeed * MathUtils.cosDeg(angle);
			bounds.y = bounds.y + delta * 60 * adjSpeed * MathUtils.sinDeg(angle);

			bounds.x = MathUtils.clamp(bounds.x, minX, maxX);
			bounds.y = MathUtils.clamp(bounds.y, minY, maxY);
			
			if((angleT -= delta) < 0) {
				angleT = MathUtils.random(5f, 12f);
				// A new random heading every 5 to 12 seconds.
				angle = MathUtils.random(360);
			}
		}
		
		private void poop() {
			if(level == 0) return;
			poops.add(new Poop(bounds.x, bounds.y));
			g.playSound(evolve_fartS, 1);

		}
		
		/**
		 * Only the dragged pet calls this; it merges with the first other pet under the release
		 * point.
		 */
		void checkForEvolution(float x, float y) {
			for(Pet pet : pets) {
				if(pet != this) {
					if(pet.bounds.contains(x, y)) {
						// Target must be the same level, landed, and below the top level, since
						// level 9 has no next image.
						if(pet.level == level && pet.falling == false && level < petR.length - 1) {
							spine.clearAnimations();
							spine.setPosition(bounds.x, bounds.y);
							spine.setAnimation("levelUp", false);
							g.playSound(evolveS, 1);
							// The target is removed on the next update; this pet becomes the
							// evolved one.
							pet.inActive = true;
							break;
						}
					}
				}
			}
		}
		
		void draw() {
			// Scales from the bottom centre: tween 0 gives 1.0 wide by 0.4 tall, tween 1 gives 0.8
			// by 0.8.
			b.draw(petR[level], bounds.x - width / 2, bounds.y - height / 2, width / 2, 0, width, height, (1 - tween.getValue()) * .2f + .8f, tween.getValue() * .4f + .4f, 0);

			if(spine.active())
				spine.render(delta);
		}
	}
	
	class Poop {
		float origX, origY, posX, posY, scale, deg;
		float alpha, poopDst, poopAngle;
		
		Poop(float x, float y) {
			origX = posX = x;
			origY = posY = y;
			// Alpha starts at 4 and drops 1 per second, but draw clamps it to 1, so a poop stays
			// opaque for 3 s, fades over the last, and is removed at 0.
			alpha = 4;
			poopDst = MathUtils.random(30, 55);
			poopAngle = MathUtils.random(45, 135);
		}
		
		void update() {
			alpha -= delta;
			scale = .9f + MathUtils.sinDeg(deg += delta * 150) * .1f;
			// Drifts at 120 units/s at 45° to 135° until it is 30 to 55 units from where it was
			// dropped.
			if(Tools.dst(posX, posY, origX, origY) < poopDst) {
				posX += delta * 120 * MathUtils.cosDeg(poopAngle);
				posY += delta * 120 * MathUtils.sinDeg(poopAngle);
			}	
		}
		
		void draw() {
			float alphaAdj = MathUtils.clamp(alpha, 0, 1);
			
			b.setColor(1, 1, 1, alphaAdj);
			
			m.drawTexture(poopR, posX, posY, false, false, scale, 0);
			
			b.setColor(1, 1, 1, 1);
		}
	}


	/**
	 * Counts level-0 pets for the spawn cap in update.
	 */
	int noobPetCount() {
		int count = 0;
		for(Pet pet : pets) {
			if(pet.level == 0) count++;
		}
		return count;
	}


	private void drawMenu() {

		if(petopediaTween.getValue() == 0) return;
		
		float dstven = 212;
		// The 212-unit menu slides from fully below the screen (tween 0) to resting at y 0 (tween
		// 1).
		float yPos = -dstven + dstven * petopediaTween.getValue();
		b.draw(menuR, 0, yPos);
		
		for(int i = 0; i < petR.length; i++) {

			// Levels above evolutionsUnlocked are drawn as black silhouettes with a question mark;
			// the colour is reset to white after each entry.
			if(evolutionsUnlocked < i) {
				b.setColor(Color.BLACK);
				
				b.draw(questionMarkR, 90 + i * 120 + menuPos, 160 - 45 + yPos);
			}
			b.draw(petR[i], -a.w(petR[i])/ 2 + 120 * i + 60 + menuPos, 90 - 45 + yPos);
			
			b.setColor(Color.WHITE);
			
		}
	}
	
	boolean petopediaActive() {
		// Menu scrolling needs the menu fully open, the pointer in its bottom 144 units and no
		// tutorial.
		return petopediaTween.getValue() == 1 && y <= 800 - 656 && !promptTutorial();
	}
	
	private boolean outsidePetopedia() {
		// Blocks pet taps and drags in the lowest 170 units whenever the menu is at all visible.
		return !(petopediaTween.getValue() > 0 && y < 800 - 630);
	}

	void updateSwipe() {
		
		// Drift under 3.5 per frame is not applied, so a decaying fling stops cleanly.
		if(flingVel > 3.5f || flingVel < -3.5f) {
			menuPos = menuPos + flingVel;
		}
		
		flingVel *= .93f;

		if(menuPos > 0) {
			menuPos = 0;
			flingVel = 0;
		}
		// Ten 120-unit slots with four visible leave 6 × 120 = 720 units of scroll.
		if(menuPos < -(petR.length - 4) * 120) {
			menuPos = -(petR.length - 4) * 120;
			flingVel = 0;
		}
		
	}
	
	private void toggleTutorial() {
		g.playSound(a.swoshS, 1);
		// Any visible prompt eases out to 0; a hidden one eases in to TUTORIAL_DST over 0.6 s.
		boolean dontToggle = promptTutorial.getValue() > 0;
		Tween.to(promptTutorial, 0, .6f).target(dontToggle ? 0 : TUTORIAL_DST).ease(dontToggle ? TweenEquations.easeInBack : TweenEquations.easeOutBack).start(m.tweenManager);

	}
	
	private boolean promptTutorial() {
		return promptTutorial.getValue() > 0;
	}
	
}
