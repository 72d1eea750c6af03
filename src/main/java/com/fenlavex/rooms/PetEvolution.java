/*
 * Runs a merge game on a 480x800 field: level-0 pets drop in at intervals, and dropping a dragged
 * pet onto another settled pet of the same level removes that pet and raises the dragged one a
 * level. Each frame update() copies the pointer state from g.m into the x, y and touch fields,
 * which the gesture adapter, Pet and Poop all read. It then steps pets and poops, re-sorts draw
 * order and handles the buttons. While the tutorial overlay or the evolution animation is showing,
 * it returns before any of that. load() must run before update() or draw(), because it builds the
 * textures and spine objects they use.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class PetEvolution extends AppHandler
{
    //*********Variables*********\\
    TextureRegion[] petR = new TextureRegion[10];
    TextureRegion question;
    float yOffset = 0.0f;
    TextureAtlas atlas;
    Circle tutorialCirc = new Circle(352,634,40);
    Circle exitCirc = new Circle(432,634,40);
    Circle petopediaCirc = new Circle(48,634,40);
    Circle closePetopedia = new Circle(443,185,35);
    Circle closeTutorial = new Circle(392,562,45);
    Circle promptDeclineCirc = new Circle(367,484,45);
    Circle promptCoinsCirc = new Circle(313,244,50);
    Circle promptDiamondsCirc = new Circle(167,244,50);

    float x;
    float y;
    float delta;

    boolean isTouched;
    boolean justTouched;

    /**
     * Runs as the input processor installed in load(); every callback returns false, and the pet
     * checks use the x and y fields stored by update() rather than the coordinates passed in.
     */
    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter()
    {
        @Override
        public boolean tap(float newX, float newY, int count, int button)
        {
            // A tap reaches pets only when it is outside the open menu and the tutorial is hidden;
            // only the first settled pet in list order that contains the pointer is tested, and
            // poop() ignores level 0.
            if (outsidePetopedia() && !promptTutorial())
            {
                for (Pet pet : pets)
                {
                    if (pet.bounds.contains(x,y) && pet.falling == false)
                    {
                        pet.poop();
                        break;
                    }
                }
            }

            return false;
        }

        @Override
        public boolean pan(float newX, float newY, float deltaX, float deltaY)
        {
            if (outsidePetopedia() && !promptTutorial())
            {
                for (Pet pet : pets)
                {
                    if (pet.bounds.contains(x,y))
                    {
                        // A drag starts only when no pet is already held; petBeingDragged stays
                        // set until the drag listener's release callback clears it.
                        if (petBeingDragged == null && pet.falling == false)
                        {
                            pet.dragable.startDraging();
                            petBeingDragged = pet;
                            break;
                        }
                    }
                }
            }

            // Pan and fling both divide by Tools.Sx before changing menuPos, and both act only
            // when petopediaActive() holds.
            if (petopediaActive())
                menuPos += deltaX / Tools.Sx;
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button)
        {
            if (petopediaActive())
                flingVel = (velocityX / 35f) / Tools.Sx;

            return false;
        }

        @Override
        public boolean touchDown(float newX, float newY, int pointer, int button)
        {
            if (petopediaActive())
                flingVel = 0f;
            return false;
        }

        /**
         * True unless the touch is on the open petopedia menu
         */
        private boolean outsidePetopedia()
        {
            // Below y 170 counts as menu area as soon as the menu tween is above 0, even while it
            // is still sliding in.
            return (!(petopediaTween.getValue() > 0 && y < 170));
        }
    };

    GestureDetector detector = new GestureDetector(adapter);

    public static final int EVOLUTIONS_MADE = 10;
    /**
     * Seconds left until the next draw-order sort.
     */
    float sortT;
    /**
     * Seconds until the next level-0 spawn; it starts at 0, so the first spawn comes on the first
     * counted frame.
     */
    float spawnCD;
    TextureRegion background;
    TextureRegion menuR;
    /**
     * Horizontal scroll of the menu, kept between 0 and -(petR.length-4)*120 by updateSwipe().
     */
    float menuPos;
    TextureRegion petopediaR;
    TextureRegion separatorR;
    float flingVel;
    /**
     * Runs from 0 when the menu is closed to 1 when it is open; it drives the menu slide and the
     * rotation of the menu button.
     */
    Tweenable petopediaTween = new Tweenable();
    /**
     * The held pet is drawn after all the others, so it stays on top.
     */
    Pet petBeingDragged;
    TextureRegion poopR;
    boolean shownInstructions;
    int petToPurchase;

    /** Amount of evolutions we've unlocked */
    int evolutionsUnlocked;

    /**
     * List order is draw order; arrangeDrawOrder() reorders it.
     */
    public Array<Pet> pets = new Array<Pet>();
    Array<Poop> poops = new Array<Poop>();

    /**
     * Prefix for every preference key this room reads or writes.
     */
    String savePrep = "landEvolution";

    SkeletonData evolutionD;
    TextureAtlas evolutionA;
    SkeletonData tutorialD;
    TextureAtlas tutorialA;
    SkeletonData smokeD;
    TextureAtlas smokeA;

    SpineObject evolution;
    SpineObject tutorial;

    public PetEvolution(final Game g)
    {
        super(g);
        loadData();
    }

    /**
     * Saves one level and position per pet, keyed by list index; a pet still falling is saved at
     * its landing height dropY, so it reloads on the ground.
     */
    public void saveData()
    {
        prefs.putBoolean(savePrep+"shownInstructions", shownInstructions);
        prefs.putInteger(savePrep+"evolutionsUnlocked", evolutionsUnlocked);
        prefs.putInteger(savePrep+"petSize", pets.size);

        for (int i = 0; i < pets.size; i++)
        {
            Pet pet = pets.get(i);
            prefs.putInteger(savePrep+"petLevel"+i, pet.level);
            prefs.putFloat(savePrep+"petX"+i, pet.bounds.x);
            prefs.putFloat(savePrep+"petY"+i, pet.falling ? pet.dropY : pet.bounds.y);
        }
    }

    public void loadData()
    {
        // Missing preference keys read as false and 0, so a first run creates no pets and leaves
        // the tutorial pending.
        shownInstructions = prefs.getBoolean(savePrep+"shownInstructions");
        evolutionsUnlocked = prefs.getInteger(savePrep+"evolutionsUnlocked");

        for (int i = 0; i < prefs.getInteger(savePrep+"petSize"); i++)
        {
            // Pet(false) skips size and spine setup, which load() supplies later; setSavedValues
            // marks the pet as settled.
            Pet pet = new Pet(false);
            pet.setSavedValues(prefs.getInteger(savePrep+"petLevel"+i),prefs.getFloat(savePrep+"petX"+i),prefs.getFloat(savePrep+"petY"+i));
            pets.add(pet);
        }
    }

    public void update(float delta)
    {
        this.delta = delta;

        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // While any part of the tutorial shows, nothing else updates; it can only be closed once
        // fully slid in, not mid-tween.
        if (promptTutorial.getValue() > 0)
        {
            if (justTouched)
            {
                if (closeTutorial.contains(x,y) && promptTutorial.getValue() == PetEvolution.TUTORIAL_DST)
                    toggleTutorial();
            }
            return;
        }
        else if (evolution.active())
        {
            // While the evolution animation is up, the only action is that a touch clears its
            // animations once the looping idle track is playing.
            if (evolution.isAnimationActive("idle") && justTouched)
                evolution.clearAnimations();
            return;
        }
        else if (!shownInstructions && !g.appTransition.active())
        {
            toggleTutorial();
            shownInstructions = true;
        }

        updateSwipe();

        // Both loops run backwards so removeIndex() does not skip the element that follows a
        // removed one.
        for (int i = pets.size -1; i >= 0; --i)
        {
            Pet pet = pets.get(i);
            pet.update();
            if (pet.inActive)
                pets.removeIndex(i);
        }
        for (int i = poops.size -1; i >= 0; --i)
        {
            Poop poop = poops.get(i);
            poop.update();
            if (poop.alpha <= 0)
                poops.removeIndex(i);
        }

        sortT -= delta;
        if (sortT < 0)
        {
            sortT = 1; //second
            arrangeDrawOrder();
        }

        // The spawn timer pauses while 10 or more level-0 pets exist, falling ones included, so
        // merging frees room for more.
        if (noobPetCount() < 10)
            spawnCD -= delta;

        if (spawnCD < 0)
        {
            spawnCD = MathUtils.random(2.8f,3.6f);
            pets.add(new Pet(true));
        }

        // Setting g.backInputT to 0.5 makes this check fail until that timer drops below zero
        // again, so a held key does not fire every frame.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0)
        {
            g.backInputT = 0.5f;
            leave();
        }

        // Only the first matching button acts on a touch; the menu button opens the menu only when
        // it is fully closed and closes it only at exactly 1, so presses during the slide do
        // nothing.
        if (justTouched)
        {
            if (exitCirc.contains(x,y))
            {
                leave();
            }
            else if (tutorialCirc.contains(x, y))
            {
                toggleTutorial();
            }
            else if (petopediaCirc.contains(x,y) && petopediaTween.getValue() <= 0)
            {
                Tween.to(petopediaTween, 0, 1)
                    .target(1)
                    .ease(TweenEquations.easeInOutQuint)
                    .start(m.tweenManager);
            }
            else if (((closePetopedia.contains(x,y) || petopediaCirc.contains(x,y)) && petopediaTween.getValue() == 1))
            {
                Tween.to(petopediaTween, 0, 1)
                    .target(0)
                    .ease(TweenEquations.easeInOutQuint)
                    .start(m.tweenManager);
            }
        }
    }

    /** Highest y == first (bottom) */
    void arrangeDrawOrder()
    {
        sorter.sort(pets, new Comparator<Pet>()
        {
            public int compare(Pet o1, Pet o2) {
                // The arguments are swapped to sort by descending y; a pet at y 500 comes before
                // one at y 200, so lower pets are drawn later and overlap higher ones.
                return Float.compare(o2.bounds.y, o1.bounds.y);
            }
        });
    }

    /**
     * Installs the gesture detector and gives each pet its size and a new smoke spine, which pets
     * restored by loadData() do not yet have.
     */
    public void load()
    {
        g.m.setOrientation(true);
        g.app = this;
        loadTextures();
        Gdx.input.setInputProcessor(detector);

        for (Pet pet : pets)
        {
            pet.setSize();
            pet.setSpine(true);
        }
    }

    /**
     * Each of the three spine assets has its own atlas, which dispose() releases.
     */
    private void loadTextures()
    {
        atlas = new TextureAtlas(Gdx.files.internal("pet_evolve/items.atlas"));
        smokeA = new TextureAtlas(Gdx.files.internal("pet_evolve/animations/skeleton.atlas"));
        smokeD = a.createSkeletonData(smokeA,"pet_evolve/animations", 1);
        evolutionA = new TextureAtlas(Gdx.files.internal("pet_evolve/evolution/skeleton.atlas"));
        evolutionD = a.createSkeletonData(evolutionA,"pet_evolve/evolution", 1);
        tutorialA = new TextureAtlas(Gdx.files.internal("pet_evolve/tutorial/skeleton.atlas"));
        tutorialD = a.createSkeletonData(tutorialA,"pet_evolve/tutorial", 1);
        evolution = new SpineObject(g, evolutionD);
        evolution.setPosition(240, 400);
        tutorial = new SpineObject(g, tutorialD);
        tutorial.setPosition(240, 400);
        tutorial.setAnimation("animation", true);
        background = atlas.findRegion("background");
        menuR = atlas.findRegion("menu");
        petopediaR = atlas.findRegion("petopedia");
        separatorR = atlas.findRegion("separator");
        poopR = atlas.findRegion("poop");
        question = atlas.findRegion("questionMark");

        button_tutorialR =  atlas.findRegion("button_tutorial");
        Tools.loadArray(atlas,petR,"pet");
    }

    /**
     * The pets stay in the list without spines, so a later load() can rebuild them.
     */
    public void dispose()
    {
        Gdx.input.setInputProcessor(null);
        atlas.dispose();
        smokeA.dispose();
        evolutionA.dispose();
        tutorialA.dispose();
        evolution = tutorial = null;

        for (Pet pet : pets)
            pet.setSpine(false);
    }

    public void leave()
    {
        // Input is detached so gestures stop acting during the transition.
        g.appTransition.start(1);
        Gdx.input.setInputProcessor(null);
    }

    public void draw()
    {
        // Blending is off for the opaque full-screen background only. Layers follow: poops,
        // settled pets, falling pets, the held pet, buttons, menu, tutorial and the evolution
        // overlay.
        b.begin();
        b.disableBlending();
        b.draw(background, 0,0,480,800);
        b.enableBlending();

        for (Poop poop : poops)
            poop.draw();

        for (Pet pet : pets)
        {
            if (pet != petBeingDragged && pet.falling == false)
                pet.draw();
        }
        for (Pet pet : pets)
        {
            if (pet != petBeingDragged && pet.falling)
                pet.draw();
        }

        if (petBeingDragged != null)
            petBeingDragged.draw();

        // This local shadows the field a, so the rest of the method reaches the field as this.a;
        // the menu button turns a full 360 degrees as the menu opens.
        float a = petopediaTween.getValue();
        b.draw(this.a.button_exitR, exitCirc.x - this.a.w(this.a.button_exitR)/2f, exitCirc.y - this.a.h(this.a.button_exitR)/2f);
        b.draw(button_tutorialR, tutorialCirc.x - this.a.w(button_tutorialR)/2f, tutorialCirc.y - this.a.h(button_tutorialR)/2f);
        m.drawTexture(petopediaR, petopediaCirc.x, petopediaCirc.y, false, false, 1, a * 360);
        drawMenu();
        drawPromptTutorial();

        if (evolution.active())
        {
            b.setColor(1,1,1,0.7f);
            b.draw(this.a.blackR,0,0,480,800);
            b.setColor(Color.WHITE);
            evolution.render(delta);

            // The new pet image scales with the Text_Evo bone, and evolutionsUnlocked already
            // holds the level just reached.
            m.drawTexture(petR[evolutionsUnlocked],240,400,false,false, evolution.getSkel().findBone("Text_Evo").getScaleY(),0f);
        }
        b.end();
    }

    /** Draws the dimmed overlay and the tutorial animation */
    private void drawPromptTutorial()
    {
        if (promptTutorial.getValue() > 0)
        {
            // The tween runs from 0 to 800, so yOffset runs from -800 to 0. At a value of 400 the
            // overlay alpha is 0.35 and the tutorial sits at y 0.
            float yOffset = promptTutorial.getValue() - TUTORIAL_DST;
            b.setColor(1, 1, 1, (promptTutorial.getValue() / TUTORIAL_DST) * 0.7f);
            b.draw(a.blackR, 0, 0, 480, 800);
            b.setColor(Color.WHITE);
            tutorial.setPosition(250, 400 + yOffset);

            // The tutorial animation advances only once it is fully in place.
            if (promptTutorial.getValue() == TUTORIAL_DST)
                tutorial.update(delta);

            tutorial.draw();
        }
    }

    int noobPetCount()
    {
        int count = 0;

        for (Pet pet : pets)
        {
            // Falling pets count too, which limits how many level-0 pets exist at once.
            if (pet.level == 0)
                ++count;
        }

        return count;
    }

    private void drawMenu()
    {
        if (petopediaTween.getValue() == 0)
            return;

        // Slides the menu from y -212 when closed to 0 when open.
        float yOffset = petopediaTween.getValue() * 212f + -212f;
        b.draw(menuR,0,yOffset);

        for(int i = 0; i < petR.length; i++)
        {
            // Slots above evolutionsUnlocked get a question mark, and the colour stays black for
            // the pet drawn after it, which shows as a silhouette; with evolutionsUnlocked 2,
            // slots 3 to 9 are dark.
            if (evolutionsUnlocked < i)
            {
                b.setColor(Color.BLACK);
                b.draw(question, i * 120 + 90 + menuPos, 115 + yOffset);
            }
            // Slot i is 120 wide, centred at i*120+60 plus menuPos.
            b.draw(petR[i], i * 120 + 60 - a.w(petR[i])/2f + menuPos, 45 + yOffset);
            b.setColor(Color.WHITE);
        }
    }

    boolean petopediaActive()
    {
        // Menu scrolling needs the menu fully open, the pointer in the bottom 144 units and the
        // tutorial hidden.
        return petopediaTween.getValue() == 1 && y <= 144 && !promptTutorial();
    }

    void updateSwipe()
    {
        // A velocity between -3.5 and 3.5 keeps decaying but no longer moves the list, so the list
        // comes to rest.
        if (flingVel > 3.5f || flingVel < -3.5f)
            menuPos += flingVel;

        flingVel *= 0.93f;

        if (menuPos > 0)
        {
            menuPos = 0;
            flingVel = 0f;
        }

        // With 10 images the limit is -720, which puts the last slot's centre at 9*120+60-720 =
        // 420, inside the last of four visible slots.
        if (menuPos < -(((petR.length-4) * 120)))
        {
            menuPos = -(((petR.length-4) * 120));
            flingVel = 0f;
        }
    }

    Sort sorter = new Sort();
    TextureRegion button_tutorialR;

    private void toggleTutorial()
    {
        g.playSound(a.swoshS,1f);
        // The direction comes from the current value, so a press while sliding in reverses the
        // slide.
        boolean toggleOff = promptTutorial.getValue() > 0;
        Tween.to(promptTutorial, 0, 0.6f)
                .target(toggleOff ? 0 : TUTORIAL_DST)
                .ease(toggleOff ? TweenEquations.easeInBack : TweenEquations.easeOutBack)
                .start(m.tweenManager);
    }

    private boolean promptTutorial()
    {
        return promptTutorial.getValue() > 0;
    }

    /** Y offset */
    static final float TUTORIAL_DST = 800;
    /**
     * Runs from 0 when hidden to TUTORIAL_DST when fully shown; the method promptTutorial() is
     * true for any value above 0.
     */
    Tweenable promptTutorial = new Tweenable();

    class Poop
    {
        float scale;
        float origX;
        float origY;
        float posX;
        float posY;
        float alpha;
        /** Distance to move over time */
        float poopDst;
        float poopAngle;
        float deg;

        Poop(float x, float y)
        {
            this.origX = x;
            posX = x;
            this.origY = y;
            posY = y;
            // Lives for 4 seconds; draw() clamps alpha to 1, so it stays opaque and fades only in
            // its last second.
            alpha = 4;
            // Travels 30 to 55 units at 120 per second, at an angle between 45 and 135 degrees,
            // then stays put.
            poopDst = MathUtils.random(30,55);
            poopAngle = MathUtils.random(45,135);
        }

        void update()
        {
            alpha -= delta;
            deg += delta * 150;
            // Scale pulses between 0.8 and 1.0, one cycle every 2.4 seconds at 150 degrees per
            // second.
            scale = 0.9f + MathUtils.sinDeg(deg) * 0.1f;

            // Distance is checked before each step, so the last step can pass poopDst by one
            // frame's movement.
            if (Tools.dst(posX, posY, origX, origY) < poopDst)
            {
                posX += (delta * 120) * MathUtils.cosDeg(poopAngle);
                posY += (delta * 120) * MathUtils.sinDeg(poopAngle);
            }
        }

        void draw()
        {
            float tempAlpha = MathUtils.clamp(alpha, 0, 1);
            b.setColor(1,1,1,tempAlpha);
            m.drawTexture(poopR, posX, posY, false, false, scale, 0);
            b.setColor(1, 1, 1, 1);
        }
    }

    class Pet
    {
        /**
         * The fall speed grows by 30*15 = 450 per second and stops growing once it passes -600.
         */
        final static float GRAVITY = 15;
        //*********Gameplay*********\\
        boolean inActive;
        float minX;
        float maxX;
        float minY;
        float maxY;
        float width;
        float height;
        /** Level of evolution */
        int level;
        Circle bounds = new Circle();
        float velocityY;
        DragableObject dragable;
        float dropY;
        boolean falling;
        float angle;
        float angleT;
        //*********Animations*********\\
        SpineObject spine;
        float touchedT;
        Tweenable tween;

        /** Spawn */
        Pet(boolean spawn)
        {
            if (spawn)
            {
                setSize();
                setSpine(true);
            }

            // For Pet(false) the limits are still 0 here, so x and dropY are placeholders that
            // setSavedValues() overwrites.
            bounds.x = MathUtils.random(minX, maxX);
            // Spawned pets start above the 800-unit-tall view.
            bounds.y = 900;
            tween = new Tweenable();
            falling = true;
            dropY = MathUtils.random(minY, maxY);
            dragable = new DragableObject(g, bounds.x, bounds.y);
            dragable.setListener(listener);
        }

        DragableListener listener = new DragableListener()
        {
            public void releasedObject(float x, float y)
            {
                petBeingDragged = null;
                checkForEvolution(x, y);
            }
        };

        void setSpine(boolean active)
        {
            if (active)
            {
                spine = new SpineObject(g, smokeD);
                SpineListener listener = new SpineListener()
                {
                    public void onEvent(String name)
                    {
                        // The level rises on the levelUp animation's change event, not on the drop
                        // itself. The first time any level is reached, it adds 50 experience and
                        // plays the evolution overlay.
                        if (name.equals("change"))
                        {
                            level++;
                            setSize();
                            setAnimation();

                            if (level > evolutionsUnlocked)
                            {
                                g.stats.addExperience(50);
                                evolutionsUnlocked = level;
                                if (evolutionsUnlocked > 0)
                                {
                                    g.unlockAchievement("CgkI7MmKkaMMEAIQBQ");
                                    g.playSound(a.evolve_stageS,1f);
                                    evolution.setAnimation("evolve",false);
                                    evolution.addAnimation("idle",true);
                                }
                            }
                        }
                    }
                };
                spine.setListener(listener);
            }
            else
                spine = null;
        }

        /**
         * Restores a settled pet and starts its breathing tween.
         */
        void setSavedValues(int level, float x, float y)
        {
            this.level = level;
            setAnimation();
            falling = false;
            bounds.x = x;
            bounds.y = y;
        }

        /**
         * Replaces any running tween on this pet with an endless yoyo from 0 to a random 0.8–1.2,
         * lasting 0.4–0.8 seconds; draw() and move() both read its value.
         */
        void setAnimation()
        {
            m.tweenManager.killTarget(tween);
            tween.setValue(0.0f);
            Tween.to(tween, 0, MathUtils.random(0.4f, 0.8f))
                    .target(MathUtils.random(0.8f,1.2f))
                    .repeatYoyo(-1, 0f)
                    .ease(TweenEquations.easeOutBack)
                    .start(m.tweenManager);
        }

        /**
         * For a 100x80 image: minX 50, maxX 430, minY 40, and a radius of 75; the extra 25
         * enlarges the touch area beyond the sprite.
         */
        void setSize()
        {
            width = a.w(petR[level]);
            height = a.h(petR[level]);
            minX = width/2f;
            maxX = 480 - width/2f;
            minY = height/2f;
            maxY = 540f;
            bounds.radius = Math.max(width, height)/2f + 25;
        }

        void update()
        {
            // While the menu shows, the pointer is held at y 170 or above, and always at maxY or
            // below, so a held pet cannot enter the menu or go above the field.
            float touchedY = y;
            if (petopediaTween.getValue() > 0 && y < 170)
                touchedY = 170;
            else if (y > maxY)
                touchedY = maxY;

            dragable.update(delta, x, touchedY, isTouched);

            if (dragable.draging())
            {
                bounds.x = dragable.getX();
                bounds.y = dragable.getY();
            }

            if (falling)
            {
                if (velocityY > -600) velocityY -= delta * 30f *  GRAVITY;

                bounds.y += delta * velocityY;

                // On landing the pet snaps to dropY, plays the impact sound, and shows smoke 20
                // units below.
                if (bounds.y < dropY)    //Reached bottom
                {
                    bounds.y = dropY;
                    falling = false;

                    g.playSound(a.evolve_impactS,1f);
                    setAnimation();
                    spine.setPosition(bounds.x, bounds.y -20);
                    spine.setAnimation("fallSmoke", false);
                }
            }
            else if (!dragable.draging())
            {
                move();
            }
        }

        private void move()
        {
            if (level == 0)
                return;

            // Speed is 60*(0.8 - tween) units per second, for example 48 at tween 0, and stops
            // whenever the tween is at 0.8 or above.
            float tempAngleV = 0.8f - tween.getValue();
            if (tempAngleV < 0) tempAngleV = 0;

            bounds.x += (delta * 60) * tempAngleV * MathUtils.cosDeg(angle);
            bounds.y += (delta * 60) * tempAngleV * MathUtils.sinDeg(angle);

            bounds.x = MathUtils.clamp(bounds.x, minX, maxX);
            bounds.y = MathUtils.clamp(bounds.y, minY, maxY);

            angleT -= delta;

            // angleT starts at 0, so the first call picks a heading; after that it changes every 5
            // to 12 seconds.
            if (angleT < 0)
            {
                angleT = MathUtils.random(5f,12f);
                angle = MathUtils.random(360);
            }
        }

        private void poop()
        {
            if (level == 0)
                return;

            poops.add(new Poop(bounds.x, bounds.y));
            g.playSound(a.evolve_fartS,1f);
        }

        void checkForEvolution(float nX, float nY)
        {
            //Check for other pets acting as drop zones
            for (Pet pet : pets)
            {
                if (pet == this) continue;

                // The target must be another settled pet of the same level that contains the
                // release point. The matching pet is flagged at once and removed on the next
                // update, while this pet is raised later by the change event.
                if (pet.bounds.contains(nX, nY) && pet.level == level && pet.falling == false)
                {
                    // A top-level pet can match but never merges, and the loop still stops at the
                    // first match.
                    if (level < petR.length -1)
                    {
                        spine.clearAnimations();
                        spine.setPosition(bounds.x, bounds.y);

                        spine.setAnimation("levelUp",false);
                        g.playSound(a.evolveS,1f);

                        pet.inActive = true;
                    }
                    break;
                }
            }
        }

        void draw()
        {
            // Scaled about the bottom centre: at tween 0 it is 1.0 wide by 0.4 tall, and at tween
            // 1 it is 0.8 by 0.8.
            b.draw(petR[level], bounds.x - width/2f, bounds.y - height/2f, width/2f, 0, width, height, (1 - tween.getValue()) * 0.2f + 0.8f, tween.getValue() * 0.4f + 0.4f, 0);

            if (spine.active())
                spine.render(delta);
        }
    }
}
