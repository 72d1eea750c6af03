/*
 * Runs a water-tank room where fish swim across a 480x800 scene and can be dragged onto a fish of
 * the same level to merge into the next level, with a scrollable menu of pet levels and a sliding
 * tutorial panel. update copies the touch state from g.m once per frame, polls asset loading until
 * it finishes, and lets an open tutorial or evolution overlay take all input before it moves fish,
 * bubbles, spawning, menu scrolling and the buttons. The fields x, y, isTouched and delta are
 * shared by the inner Fish and Bubble classes and by the gesture adapter. Fish restored from
 * preferences in the constructor get their size and smoke skeleton only after updateAssets has
 * loaded the atlases.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class EvolutionWater extends AppHandler {

    TextureAtlas atlas;
    TextureRegion backgroundR;

    SpineObject evolution;
    SpineObject tutorial;
    TextureAtlas smokeA, evolutionA, tutorialA;
    SkeletonData smokeD, evolutionD, tutorialD;

    /**
     * The promptTutorial tween runs from 0 (hidden) to this value (fully shown), and
     * drawPromptTutorial uses it both as a vertical slide distance and as the scale for the
     * backdrop opacity.
     */
    static final float TUTORIAL_DST = 800;

    TextureRegion button_tutorialR, questionMarkR, poopR;
    Sound bubbleS, evolveS, evolve_stageS;
    /**
     * Stored by update so that draw and the inner classes can use the frame time without it being
     * passed in.
     */
    float delta;

    /**
     * The manager's clear unloads the atlases and the two sounds it loaded, but bubbleS was made
     * directly through Gdx.audio, so it has to be disposed separately. Fish spines are dropped
     * because their skeleton data came from the cleared atlas.
     */
    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        manager.clear();
        evolution = null;
        tutorial = null;
        for (Fish fish : pets) fish.setSpine(false);
        bubbleS.dispose();
    }

    @Override
    public void leave() {
        // The input processor is removed so that gestures are not handled while the transition
        // plays.
        g.appTransition.start(1);
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void draw() {
        // Blending is off only for the full-screen background and is switched back on for
        // everything drawn after it.
        b.begin();
        b.disableBlending();
        {
            b.draw(backgroundR, 0, 0, 480, 800);
        }
        b.enableBlending();

        for (Bubble bubble : bubbles) bubble.draw();

        // The dragged fish is skipped in this loop and drawn afterwards, so it always appears on
        // top of the others.
        for (Fish fish : pets) {
            if (fish == fishBeingDragged) continue;
            fish.draw();
        }
        if (fishBeingDragged != null)
            fishBeingDragged.draw();

        // As the menu tween goes from 0 to 1, the menu icon turns one full 360-degree rotation.
        float petopediaYTween = fishopediaTween.getValue();

        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);

        b.draw(button_tutorialR, tutorialCirc.x - a.w(button_tutorialR) / 2, tutorialCirc.y - a.h(button_tutorialR) / 2);

        m.drawTexture(petopediaR, petopediaCirc.x, petopediaCirc.y, false, false, 1, 360 * petopediaYTween);

        drawMenu();

        drawPromptTutorial();

        // evolution overlay
        if (evolution.active()) {
            // Dims the scene with 70% black and renders the evolve skeleton. It then draws the
            // newly unlocked pet scaled by the Y scale of the Text_Evolution bone, so the pet
            // grows and shrinks along with the animation.
            b.setColor(1, 1, 1, 0.7f);
            b.draw(a.blackR, 0, 0, 480, 800);
            b.setColor(Color.WHITE);

            evolution.render(delta);
            m.drawTexture(petR[evolutionsUnlocked], 240, 400, false, false, evolution.getSkel().findBone("Text_Evolution").getScaleY(), 0);
        }

        b.end();
    }

    private void drawPromptTutorial() {
        // A value above 0 means the panel is shown or moving. For example, at 400 the panel is
        // drawn 400 lower than its rest height of 400, so at y 0, and the backdrop alpha is
        // 400/800 × 0.7 = 0.35.
        if (promptTutorial.getValue() > 0) {
            float promptTutorialY = promptTutorial.getValue() - TUTORIAL_DST;

            b.setColor(1, 1, 1, (promptTutorial.getValue() / TUTORIAL_DST) * 0.7f);
            b.draw(a.blackR, 0, 0, 480, 800);
            b.setColor(Color.WHITE);

            tutorial.setPosition(250, 400 + promptTutorialY);

            // The tutorial animation only advances once the panel has fully slid in, although it
            // is still drawn while moving.
            if (promptTutorial.getValue() == TUTORIAL_DST)
                tutorial.update(delta);
            tutorial.draw();
        }
    }

    /**
     * Counts the fish still at level 0, and update stops the spawn timer while there are ten or
     * more.
     */
    int noobPetCount() {
        int count = 0;
        for (Fish fish : pets) {
            if (fish.level == 0) count++;
        }
        return count;
    }

    private void drawMenu() {
        // menuY maps the tween from 0 to -212, which is fully below the screen, and from 1 to 0.
        // For example, at 0.5 the menu box sits at -106.
        if (fishopediaTween.getValue() == 0) return;

        final float menuY = fishopediaTween.getValue() * 212f + -212f;

        // draw menu box
        b.draw(menuR, 0, menuY);

        // Each level gets a 120-wide slot shifted by the scroll offset menuPos, so slot 2 is
        // centred at x 300 + menuPos. Levels above evolutionsUnlocked get a question mark, and
        // their pet is drawn as a black silhouette before the color is reset.
        for (int i = 0; i < petR.length; i++) {

            if (evolutionsUnlocked < i) {
                b.setColor(Color.BLACK);
                b.draw(questionMarkR, i * 120 + 90 + menuPos, 45 + 70 + menuY);
            }
            b.draw(petR[i], i * 120 + 60 - a.w(petR[i]) / 2 + menuPos, 45 + menuY);

            b.setColor(Color.WHITE);
        }
    }

    /**
     * Gates the menu scrolling in pan, fling and touchDown: the menu must be fully open, the touch
     * must be in the bottom 144 units, and the tutorial must be hidden.
     */
    boolean petopediaActive() {
        return (fishopediaTween.getValue() == 1 && y <= 144 && !promptTutorial());
    }

    /**
     * Returns false while the menu is even partly open and the touch is below y 170, which keeps
     * taps and drags on the menu from reaching the fish.
     */
    private boolean outsidePetopedia() {
        return !(fishopediaTween.getValue() > 0 && y < 80 + 90);
    }

    /**
     * Sizes petR, whose index is a fish's level. Levels therefore run from 0 to 9, and level 9
     * fish cannot merge any further.
     */
    public static final int EVOLUTIONS_MADE = 10;
    TextureRegion[] petR = new TextureRegion[EVOLUTIONS_MADE];

    float yOffset = 0;

    /**
     * Hit circles in the same 480x800 coordinates used for drawing. The three top buttons sit at y
     * 634 with radius 40.
     */
    Circle tutorialCirc = new Circle(352, 634, 40);
    Circle exitCirc = new Circle(432, 634, 40);
    Circle petopediaCirc = new Circle(48, 634, 40);
    Circle closePetopedia = new Circle(443, 185, 35);
    Circle closeTutorial = new Circle(392, 562, 45);
    Circle promptDeclineCirc = new Circle(367, 484, 45);
    Circle promptCoinsCirc = new Circle(313, 244, 50);
    Circle promptDiamondsCirc = new Circle(167, 244, 50);

    int petToPurchase;

    /**
     * Prefix for every preferences key, giving keys such as "waterEvolutionpetLevel3".
     */
    String savePrep = "waterEvolution";

    public EvolutionWater(final Game game) {
        super(game);

        // Runs before any assets exist, so the fish rebuilt here have no sprite size or spine
        // until updateAssets completes.
        loadData();
    }

    /**
     * Writes the pet count and then the level, x and y of each pet under an index suffix, and
     * loadData reads back exactly these keys.
     */
    public void saveData() {
        prefs.putBoolean(savePrep + "shownInstructions", shownInstructions);
        prefs.putInteger(savePrep + "evolutionsUnlocked", evolutionsUnlocked);
        prefs.putInteger(savePrep + "petSize", pets.size);

        for (int i = 0; i < pets.size; i++) {
            Fish fish = pets.get(i);
            prefs.putInteger(savePrep + "petLevel" + i, fish.level);
            prefs.putFloat(savePrep + "petX" + i, fish.bounds.x);
            prefs.putFloat(savePrep + "petY" + i, fish.bounds.y);
        }
    }

    public void loadData() {
        // On the first run the Preferences defaults (false and 0) give no tutorial shown, no
        // evolutions unlocked and no pets.
        shownInstructions = prefs.getBoolean(savePrep + "shownInstructions");
        evolutionsUnlocked = prefs.getInteger(savePrep + "evolutionsUnlocked");

        for (int i = 0; i < prefs.getInteger(savePrep + "petSize"); i++) {
            Fish fish = new Fish(false);
            fish.setSavedValues(prefs.getInteger(savePrep + "petLevel" + i), prefs.getFloat(savePrep + "petX" + i), prefs.getFloat(savePrep + "petY" + i));
            pets.add(fish);
        }
    }

    boolean isTouched, justTouched;
    float x, y;

    @Override
    public void update(float delta) {
        EvolutionWater.this.delta = delta;

        // The touch state is copied once per frame, so the fish, the gesture handlers and the
        // buttons all use the same position, even where the gesture callbacks receive their own
        // coordinates.
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // Nothing else updates until every queued asset has loaded and been assigned.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // While the tutorial is visible it takes all input, and the close button only works once
        // the panel is fully in, so a toggle cannot reverse it mid-slide.
        if (promptTutorial.getValue() > 0) {
            if (justTouched) {
                if (closeTutorial.contains(x, y))
                    if (promptTutorial.getValue() == TUTORIAL_DST) {
                        toggleTutorial();
                    }
            }
            return;
        }

        // The evolution overlay also blocks the room. A touch clears its animations only after the
        // one-shot evolve has given way to the looping idle.
        if (evolution.active()) {
            if (evolution.isAnimationActive("idle") && justTouched)
                evolution.clearAnimations();
            return;
        }

        // On the first visit the tutorial opens once the app transition has finished, and the flag
        // is persisted by saveData.
        if (!shownInstructions && !g.appTransition.active()) {
            toggleTutorial();
            shownInstructions = true;
        }

        updateSwipe();

        // Iterating backwards keeps removeIndex from skipping the next fish. Fish marked inActive
        // by a merge are removed here.
        for (int i = pets.size - 1; i >= 0; i--) {
            Fish fish = pets.get(i);
            fish.update();
            if (fish.inActive) pets.removeIndex(i);
        }

        // Bubbles start at alpha 3 and lose 0.7 per second, so each one lasts about 4.3 seconds.
        for (int i = bubbles.size - 1; i >= 0; i--) {
            Bubble bubble = bubbles.get(i);
            bubble.update();
            if (bubble.alpha <= 0) bubbles.removeIndex(i);
        }

        // The fish are re-sorted for drawing once per second rather than every frame.
        if ((sortT -= delta) < 0) {
            sortT = 1;
            arrangeDrawOrder();
        }

        // spawnCD starts at 0, so the first fish appears on the first frame after loading, and new
        // ones follow every 2.8–3.6 seconds while there are fewer than ten level-0 fish.
        if (noobPetCount() < 10)
            spawnCD -= delta;
        if (spawnCD < 0) {
            spawnCD = MathUtils.random(2.8f, 3.6f);
            pets.add(new Fish(true));
        }

        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            // g.backInputT acts as a 0.5 second debounce, so a held back key leaves only once.
            if (g.backInputT < 0) {
                g.backInputT = 0.5f;
                leave();
            }
        }

        if (justTouched) {
            float petopediaYTween = fishopediaTween.getValue();

            // The else-if order puts exit first. The menu opens only from fully closed and closes
            // only from fully open, so taps made during its 1 second tween are ignored.
            if (exitCirc.contains(x, y)) {
                leave();
            } else if (tutorialCirc.contains(x, y)) {
                toggleTutorial();
            } else if (petopediaCirc.contains(x, y) && petopediaYTween <= 0) {
                Tween.to(fishopediaTween, 0, 1)
                        .target(1)
                        .ease(TweenEquations.easeInOutQuint)
                        .start(m.tweenManager);
            } else if ((closePetopedia.contains(x, y) || petopediaCirc.contains(x, y)) && petopediaYTween == 1) {
                Tween.to(fishopediaTween, 0, 1)
                        .target(0)
                        .ease(TweenEquations.easeInOutQuint)
                        .start(m.tweenManager);
            }
        }
    }

    boolean shownInstructions;
    int evolutionsUnlocked;

    float spawnCD;

    /**
     * A swimming pet whose bounds circle is both its position and its touch area. Its level
     * selects its sprite in petR.
     */
    class Fish {
        SpineObject spine;
        /**
         * deg is the bobbing phase, degSpd its rate in degrees per second, yDiff the bob
         * amplitude, and yOff the current bob offset, which is set in draw and used by tap.
         */
        float deg = 0, height, width, spdMult, yDiff, degSpd, touchedT, yOff;
        Tweenable tween = new Tweenable();
        int level;
        boolean fromLeft;
        Circle bounds = new Circle();
        float minX, maxX, minY, maxY;
        boolean inActive;

        DragableObject dragable;

        /**
         * On release the drag is cleared and a merge is tried at the drop point.
         */
        DragableListener listener = new DragableListener() {
            @Override
            public void releasedObject(float x, float y) {
                fishBeingDragged = null;
                checkForEvolution(x, y);
            }
        };

        /**
         * Only newly spawned fish set their size and spine here, because restored fish are built
         * before the textures are loaded.
         */
        Fish(boolean spawn) {
            if (spawn) {
                setSize();
                setSpine(true);
            }
            resetPosition();
            startAnimation();

            dragable = new DragableObject(g, bounds.x, bounds.y);
            dragable.setListener(listener);
        }

        /**
         * Each fish gets its own smoke skeleton. Its "change" event, fired during levelUp, raises
         * the level, resizes the fish and restarts the pulse. The first time a level is reached,
         * it adds 50 experience, records the new level as unlocked and plays the evolve overlay.
         */
        void setSpine(boolean bool) {
            if (bool) {
                spine = new SpineObject(g, smokeD);
                spine.setListener(new SpineListener() {
                    @Override
                    public void onEvent(String event) {
                        if (event.equals("change")) {
                            level++;
                            setSize();
                            startAnimation();

                            if (level > evolutionsUnlocked) {
                                g.stats.addExperience(50);
                                evolutionsUnlocked = level;

                                if (evolutionsUnlocked > 0) {
                                    g.playSound(evolve_stageS, 1);
                                    evolution.setAnimation("evolve", false);
                                    evolution.addAnimation("idle", true);
                                }
                            }
                        }
                    }
                });
            } else spine = null;
        }

        /**
         * Overrides the random position that the constructor picked in resetPosition.
         */
        void setSavedValues(int savedLevel, float savedX, float savedY) {
            this.level = savedLevel;
            startAnimation();
            bounds.x = savedX;
            bounds.y = savedY;
        }

        /**
         * Killing the tweens on the target first keeps restarts from stacking. The value then
         * yoyos forever between 0 and a random 0.8–1.2, taking 0.4–0.8 seconds each way, and
         * drives both the squash in draw and the speed in move.
         */
        void startAnimation() {
            m.tweenManager.killTarget(tween);
            tween.setValue(0);
            Tween.to(tween, 0, MathUtils.random(0.4f, 0.8f))
                    .target(MathUtils.random(0.8f, 1.2f))
                    .repeatYoyo(-1, 0)
                    .ease(TweenEquations.easeOutBack)
                    .start(m.tweenManager);
        }

        /**
         * Needs petR loaded. The hit radius is half the larger side plus 25, so a 100x60 sprite
         * gets a radius of 75, and maxY is fixed at 570, below the top buttons.
         */
        void setSize() {
            width = a.w(petR[level]);
            height = a.h(petR[level]);
            minX = width / 2;
            maxX = 480 - width / 2;
            minY = height / 2;
            maxY = 570;
            bounds.radius = Math.max(width, height) / 2 + 25;
        }

        void update() {
            // The drag target's y is kept no lower than 170 while the menu is out and no higher
            // than maxY, so a dragged fish stays in the water area.
            float tY = y;
            if (fishopediaTween.getValue() > 0 && y < 80 + 90) tY = 80 + 90;
            else if (y > maxY) tY = maxY;

            dragable.update(delta, x, tY, isTouched);
            if (dragable.draging()) {
                bounds.x = dragable.getX();
                bounds.y = dragable.getY();
            }
            if (!dragable.draging())
                move();
        }

        /**
         * The speed falls as the pulse tween rises: at t 0.5 it is 1.8 + 0.3 × 3 = 2.7, which with
         * spdMult 1 gives 2.7 × 60 = 162 units per second. Once a fish is a full width past the
         * far edge, it respawns.
         */
        private void move() {
            float spd = 1.8f + (0.8f - tween.getValue()) * 3;
            if (spd < 0) spd = 0;
            bounds.x += delta * 60 * spd * spdMult * (fromLeft ? 1 : -1);
            if (fromLeft && bounds.x > 480 + width) resetPosition();
            if (!fromLeft && bounds.x < 0 - width) resetPosition();
        }

        /**
         * The fish starts one sprite width outside the side it swims from, and gets a new speed
         * multiplier, bob amplitude and bob rate.
         */
        private void resetPosition() {
            fromLeft = MathUtils.randomBoolean();
            bounds.x = fromLeft ? 0 - width : 480 + width;
            bounds.y = MathUtils.random(minY + 50, maxY);
            spdMult = MathUtils.random(0.6f, 1.2f);
            yDiff = MathUtils.random(10, 30);
            degSpd = MathUtils.random(80, 120);
        }

        private void tap() {
            // The bubble starts at the fish's current bobbed height.
            bubbles.add(new Bubble(bounds.x, bounds.y + yOff));
            g.playSound(bubbleS);
        }

        /**
         * The drop point must lie inside a different fish of the same level, and the level must be
         * below the last one. This fish plays levelUp, and its level rises on the "change" event,
         * while the other fish is flagged and removed on the next update. Only the first match
         * merges.
         */
        void checkForEvolution(float x, float y) {
            for (Fish fish : pets) {
                if (fish != this) {
                    if (fish.bounds.contains(x, y)) {
                        if (fish.level == level && level < petR.length - 1) {
                            spine.clearAnimations();
                            spine.setPosition(bounds.x, bounds.y);
                            spine.setAnimation("levelUp", false);
                            g.playSound(evolveS, 1);
                            fish.inActive = true;
                            break;
                        }
                    }
                }
            }
        }

        void draw() {
            // Scaling pivots at the bottom centre. With pulse t 0, the scale is 1.0 wide by 0.4
            // tall; with t 1, it is 0.8 by 0.8. The x scale is negated for fish swimming left, and
            // the rotation tilts with the bob.
            yOff = MathUtils.sinDeg(deg += delta * degSpd) * yDiff;
            b.draw(petR[level], bounds.x - width / 2, bounds.y - height / 2 + yOff,
                    width / 2, 0, width, height,
                    ((1 - tween.getValue()) * 0.2f + 0.8f) * (fromLeft ? 1 : -1),
                    0.4f + tween.getValue() * 0.4f,
                    -yOff * 0.2f);

            if (spine.active()) spine.render(delta);
        }
    }

    /**
     * menuPos is the menu's horizontal scroll offset and is kept between -720 and 0. flingVel is
     * the per-frame scroll step left after a fling.
     */
    float menuPos;
    float flingVel;

    /**
     * Installed through detector as the input processor in load. Every handler returns false, and
     * tap and pan test fish against the per-frame x and y snapshot.
     */
    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean tap(float x, float y, int count, int button) {
            if (outsidePetopedia() && !promptTutorial()) {

                for (Fish fish : pets)
                    if (fish.bounds.contains(EvolutionWater.this.x, EvolutionWater.this.y)) {
                        fish.tap();
                        break;
                    }
            }
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {

            // start dragging object
            if (outsidePetopedia() && !promptTutorial()) {
                // A drag only starts when no fish is already held, and it picks the first fish in
                // draw order under the touch.
                for (Fish fish : pets)
                    if (fish.bounds.contains(EvolutionWater.this.x, EvolutionWater.this.y) && fishBeingDragged == null) {
                        fish.dragable.startDraging();
                        fishBeingDragged = fish;
                        break;
                    }
            }

            // Pan deltas are divided by Tools.Sx, which suggests a conversion into the 480-wide
            // layout.
            if (petopediaActive()) menuPos += deltaX / Tools.Sx;
            return false;
        }

        @Override
        public boolean fling(float velX, float velY, int button) {
            // The fling velocity is divided by 35 to get the per-frame step that updateSwipe
            // applies.
            if (petopediaActive()) flingVel = velX / 35 / Tools.Sx;
            return false;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // Touching the open menu stops any fling still running.
            if (petopediaActive()) flingVel = 0;
            return false;
        }
    };

    void updateSwipe() {
        // Steps with a magnitude of 3.5 or less are not applied, and the step decays by 7% each
        // frame. The clamp of -(10 - 4) × 120 = -720 stops scrolling when the last slot reaches
        // the right edge.
        if (flingVel > 3.5f || flingVel < -3.5f) menuPos += flingVel;
        flingVel *= 0.93f;
        if (menuPos > 0) {
            menuPos = 0;
            flingVel = 0;
        }
        if (menuPos < -(petR.length - 4) * 120) {
            menuPos = -(petR.length - 4) * 120;
            flingVel = 0;
        }
    }

    private void toggleTutorial() {
        g.playSound(a.swoshS, 1);
        // Any value above 0, including one mid-slide, counts as open, so the call slides the panel
        // back out.
        boolean in = promptTutorial.getValue() > 0;
        Tween.to(promptTutorial, 0, 0.6f)
                .target(in ? 0 : TUTORIAL_DST)
                .ease(in ? TweenEquations.easeInBack : TweenEquations.easeOutBack)
                .start(m.tweenManager);
    }

    /**
     * A rising bubble that sways sideways by up to 60 × size. It is fully opaque until alpha drops
     * below 1, roughly 2.9 seconds in, and then fades.
     */
    class Bubble {
        float deg, degMult;
        float posX, posY, alpha, size;

        Bubble(float x, float y) {
            posX = x;
            posY = y;
            alpha = 3;
            size = MathUtils.random(0.8f, 1);
            degMult = MathUtils.random(0.7f, 1.3f);
        }

        void update() {
            deg += 140 * delta * size * degMult;
            posY += 70 * delta * size * degMult;
            alpha -= 0.7f * delta;
        }

        void draw() {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            m.drawTexture(a.bubbleR, posX + MathUtils.sinDeg(deg) * 60 * size, posY, false, false, size, 0);
            b.setColor(Color.WHITE);
        }
    }

    @Override
    public void load() {
        // Sets this room as the current app, then queues the assets and installs the gesture
        // detector. update then polls the loading each frame.
        g.m.setOrientation(true);
        g.app = this;

        loadAssets();

        Gdx.input.setInputProcessor(detector);
    }

    /**
     * Owns the atlases and the two sounds queued in loadAssets, and dispose clears it.
     */
    AssetManager manager = new AssetManager();

    protected static final String folder = "rooms/evolution_water";

    private void loadAssets() {
        // Only queues the assets; the loading itself happens across frames in updateAssets.
        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);

        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/animations/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/evolution/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/tutorial/skeleton.atlas", TextureAtlas.class);
        manager.load("sounds/evolve_stage.mp3", Sound.class);
        manager.load("sounds/evolve.mp3", Sound.class);
    }

    Array<Bubble> bubbles = new Array<Bubble>();
    public Array<Fish> pets = new Array<Fish>();

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true once every queued asset has loaded. Only then are the assets
        // fetched, the skeleton data built, the overlays and regions set up and petR filled. The
        // fish restored earlier then get their size and spine.
        if (manager.update()) {
            atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            smokeA = manager.get(folder + "/animations/skeleton.atlas", TextureAtlas.class);
            smokeD = a.createSkeletonData(smokeA, folder + "/animations", 1);
            evolutionA = manager.get(folder + "/evolution/skeleton.atlas", TextureAtlas.class);
            evolutionD = a.createSkeletonData(evolutionA, folder + "/evolution", 1);
            tutorialA = manager.get(folder + "/tutorial/skeleton.atlas", TextureAtlas.class);
            tutorialD = a.createSkeletonData(tutorialA, folder + "/tutorial", 1);
            evolve_stageS = manager.get("sounds/evolve_stage.mp3", Sound.class);
            evolveS = manager.get("sounds/evolve.mp3", Sound.class);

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

            bubbleS = Gdx.audio.newSound(Gdx.files.internal(folder + "/bubble.mp3"));

            questionMarkR = atlas.findRegion("questionMark");

            button_tutorialR = atlas.findRegion("button_tutorial");

            Tools.loadArray(atlas, petR, "pet");

            loadingAssets = false;

            for (Fish fish : pets) {
                fish.setSize();
                fish.setSpine(true);
            }
        }
    }

    /**
     * Counts down to the next draw-order sort, and is reset to 1 second each time.
     */
    float sortT;

    Sort sorter = new Sort();

    // fish higher on screen are drawn first
    void arrangeDrawOrder() {
        sorter.sort(pets, new Comparator<Fish>() {
            @Override
            public int compare(Fish lhs, Fish rhs) {
                // Sorts by descending y: fish higher on screen are drawn first, so lower fish
                // overlap them.
                return Float.compare(rhs.bounds.y, lhs.bounds.y);
            }
        });
    }

    private boolean promptTutorial() {
        return promptTutorial.getValue() > 0;
    }

    TextureRegion petopediaR, menuR, separatorR;

    Fish fishBeingDragged;

    GestureDetector detector = new GestureDetector(adapter);

    /**
     * Menu slide progress from 0 (closed) to 1 (open). It also drives the menu's y, the rotation
     * of the menu icon and the touch cut-offs.
     */
    Tweenable fishopediaTween = new Tweenable();
    Tweenable promptTween = new Tweenable();
    Tweenable promptTutorial = new Tweenable();
}
