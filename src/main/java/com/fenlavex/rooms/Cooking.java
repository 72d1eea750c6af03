/*
 * Runs the cooking room, where the player builds a pastry from shelf ingredients and pays for it.
 * A tap on a shelf cell creates an Ingredient that is dragged into the basket; each drop adds its
 * price to the cost and is checked against every Recipe, which hides recipes that no longer fit
 * and flags the one that is complete. Buying takes the coins and slides the register off screen
 * while the machine slides in, and a tween callback then sends the ingredients to the machine.
 * Once they have faded out, a tap starts the machine and adds the pastry to the kitchen. A spine
 * event shows the pastry rising, and a restart button then runs the transition, whose callback
 * calls reset.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Cooking extends AppHandler {

    /**
     * Pastry count; the recipe list below uses pastry indices 0 to 9, each once.
     */
    public static final int PASTRIES = 10;

    /**
     * Ingredient ids double as indices into ingredientR, ingredientBound and PRICES, and run row
     * by row over the two shelf rows of four.
     */
    static final int MILK = 0;
    static final int EGG = 1;
    static final int BREAD = 2;
    static final int CHOCOLATE = 3;
    static final int BUTTER = 4;
    static final int FLOUR = 5;
    static final int SUGAR = 6;
    static final int COLOR = 7;

    /**
     * Start height of the pastry that rises out of the machine; draw moves it up to 600 and then
     * clears it.
     */
    static final float VISUAL_PASTRY_ORIG_Y = 490;

    /**
     * Price per ingredient id, so MILK, BUTTER and EGG together cost 25 + 35 + 30 = 90 coins.
     */
    static final int[] PRICES = {25, 30, 25, 40, 35, 30, 30, 40};

    protected static final String folder = "rooms/cooking";

    static final boolean PORTRAIT = true;
    static final int WIDTH = 480, HEIGHT = 800;

    TextureRegion[] ingredientR = new TextureRegion[8];
    TextureRegion wallR, backgroundR, basketR, basketBkR, buyR, priceR, resetR, registerR;
    Sound cooking_completeS, cooking_grindS, cooking_placeS;

    SkeletonData machineD;
    SpineObject machine;

    /**
     * Sum of PRICES for every ingredient dropped in the basket since the last reset.
     */
    int cost;
    boolean isTouched, justTouched;
    float x, y, delta;
    /**
     * Indices into recipes for the two recipes shown side by side; changeRecipes and
     * updateRecipeBook keep them apart and on visible recipes when any are left.
     */
    int rightRecipe = 1, leftRecipe, possibleRecipes;
    /**
     * Pastry index being drawn as it rises from the machine, or -1 when none is shown.
     */
    int visualPastry = -1;

    /**
     * Drop zone for the basket: an ingredient released inside it counts as bought.
     */
    Rectangle basketRect = new Rectangle(13, 201, 257, 152);

    /**
     * buttonDeg drives the pulse of the buy and reset buttons, and restartAlpha fades in the
     * restart button.
     */
    float visualPastryY = VISUAL_PASTRY_ORIG_Y, buttonDeg, restartAlpha;
    /**
     * machineReady turns true when the slide-in tween ends, completedRecipe when the player buys,
     * and startedMachine when the machine is tapped; reset clears all three.
     */
    boolean machineReady, startedMachine, completedRecipe;
    Circle exitCirc = new Circle(450, 670, 30),
            buyCirc = new Circle(418, 250, 35),
            resetCirc = new Circle(339, 250, 35),
            nextCirc = new Circle(460, 152, 30), prevCirc = new Circle(20, 150, 30),
            startMachineCirc = new Circle(116, 545, 45),
            restartCirc = new Circle(298, 359, 50);
    /**
     * Hit boxes for the eight shelf cells, filled in the constructor and indexed by ingredient id.
     */
    Rectangle[] ingredientBound = new Rectangle[8];
    /**
     * Every live ingredient, whether in the basket, being dragged or fading back; update removes
     * each one once its alpha reaches zero.
     */
    Array<Ingredient> ingredients = new Array<>();
    Array<Recipe> recipes = new Array<>();
    Recipe recipeComplete;

    Transition transition;
    SpineObject hand;
    Tweenable machineTween;
    ShapeRenderer debug;

    /**
     * Reacts to events fired by the machine's spine animation: "spawn" shows the bought pastry,
     * and "finish_start" plays the completion sound.
     */
    SpineListener spineListener = new SpineListener() {
        @Override
        public void onEvent(String event) {
            if (event.equals("spawn")) {
                //spawn pastry
                visualPastry = recipeComplete.pastry;
            } else if (event.equals("finish_start")) {
                g.playSound(cooking_completeS, 1);
            }
        }
    };

    /**
     * Runs when the 1.5 s slide tween ends: it points every ingredient at the machine intake at
     * (300, 359) and sets machineReady, which switches both input and drawing to the machine
     * stage.
     */
    TweenCallback machineCallback = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            //send ingredients to the machine
            for (int i = 0; i < ingredients.size; i++) {
                ingredients.get(i).dragable.setReturnSpeed(300);
                ingredients.get(i).dragable.setOrig(300, 359);
            }
            machineReady = true;
        }
    };

    AssetManager manager = new AssetManager();

    /**
     * Builds the shelf hit boxes, the restart transition, the tutorial hand, and the ten recipes
     * in their fixed display order.
     */
    public Cooking (final Game game) {
        super(game);
        landscape = false;

        // The counter g shadows the game field inside this loop; cell g = j * 4 + i, so FLOUR (5)
        // gets j = 1, i = 1, giving a box at (125, 398) of size 110 x 120.
        for (int j = 0, g = 0; j < 2; j++)
            for (int i = 0; i < 4; i++, g++)
                ingredientBound[g] = new Rectangle(i * 120 + 5, 523 - j * 125, 110, 120);

        transition = new Transition(game);
        // Whatever the transition id, its end puts the room back to its starting state.
        transition.setListener(new TransitionListener() {
            @Override
            public void transitionDone(int id) {
                reset();
            }
        });

        hand = new SpineObject(game, a.tutorialD);
        hand.setAnimation("push", true);
        hand.setSize(0.6f);
        hand.setPosition(138, 549);

        machineTween = new Tweenable();
        debug = new ShapeRenderer();

        //recipes
        recipes.add(new Recipe(6, MILK, BUTTER, EGG));
        // Each recipe lists the pastry index and then the ingredient ids it needs; a repeated id,
        // as in two SUGAR, needs that ingredient twice.
        recipes.add(new Recipe(0, CHOCOLATE, FLOUR, SUGAR));
        recipes.add(new Recipe(4, CHOCOLATE, MILK, SUGAR));
        recipes.add(new Recipe(8, CHOCOLATE, BUTTER, EGG, BREAD));
        recipes.add(new Recipe(2, FLOUR, BUTTER, SUGAR));
        recipes.add(new Recipe(3, COLOR, BUTTER, SUGAR));
        recipes.add(new Recipe(1, COLOR, MILK, BUTTER));
        recipes.add(new Recipe(5, COLOR, MILK, EGG));
        recipes.add(new Recipe(7, COLOR, SUGAR, SUGAR));
        recipes.add(new Recipe(9, COLOR, BREAD, BUTTER, MILK));
    }

    /**
     * Returns the room to shopping: it clears the basket and recipes, puts the machine back to
     * idle and off screen, and drops all machine-stage flags; it needs machine, which exists only
     * after updateAssets has finished.
     */
    protected void reset () {
        resetShopping();
        machineTween.setValue(0);
        visualPastryY = VISUAL_PASTRY_ORIG_Y;
        visualPastry = -1;
        machine.setAnimation("idle", true);
        restartAlpha = 0;
        startedMachine = false;
        completedRecipe = false;
        recipeComplete = null;
        machineReady = false;
    }

    /**
     * Empties the basket and cost, makes every recipe visible again, shows the first two, and
     * recounts the recipe status.
     */
    private void resetShopping () {
        ingredients.clear();
        cost = 0;
        leftRecipe = 0;
        rightRecipe = 1;
        for (Recipe r: recipes) {
            r.reset();
        }
        getRecipeStatus();
    }

    @Override
    public void load () {
        // Sets the orientation and makes this room the active app before queueing assets.
        g.m.setOrientation(PORTRAIT);
        g.app = this;

        loadAssets();
        getRecipeStatus();

        // A room left after the machine ran is put back to shopping when it is entered again.
        if (startedMachine) {
            reset();
        }
    }

    /**
     * Queues assets only; update then calls updateAssets every frame until the manager reports
     * that loading is done.
     */
    private void loadAssets () {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        //ingredient buying/putting into machine
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        //actual machine doing stuffs
        manager.load(folder + "/animation/skeleton.atlas", TextureAtlas.class);
        //room stuffs
        manager.load("main_room/kitchen_wall/wall" + g.mainRoom.interior[0][1] + ".png", Texture.class);
        manager.load(folder + "/cooking_complete.mp3", Sound.class);
        manager.load(folder + "/cooking_grind.mp3", Sound.class);
        manager.load(folder + "/cooking_place.mp3", Sound.class);
    }

    /**
     * Advances loading by one step; when manager.update() returns true, every asset is loaded, so
     * the regions, machine skeleton and sounds can be pulled out and loadingAssets cleared.
     */
    private void updateAssets () {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            // Uses the 480 x 420 region at the texture's top-left, drawn at y = 380 so it reaches
            // the top of the 800-high screen.
            wallR = new TextureRegion(manager.get("main_room/kitchen_wall/wall" + g.mainRoom.interior[0][1] + ".png", Texture.class), 480, 420);
            basketR = atlas.findRegion("basket");
            basketBkR = atlas.findRegion("basketBk");
            buyR = atlas.findRegion("buy");
            priceR = atlas.findRegion("price");
            registerR = atlas.findRegion("register");
            resetR = atlas.findRegion("reset");
            backgroundR = atlas.findRegion("background");
            Tools.loadArray(atlas, ingredientR, "ingredient");

            //initializing machine operation animation
            TextureAtlas machineA = manager.get(folder + "/animation/skeleton.atlas", TextureAtlas.class);
            machineD = a.createSkeletonData(machineA, folder + "/animation", 1);
            machine = new SpineObject(g, machineD);
            machine.setAnimation("idle", true);
            machine.setPosition(720, 150);
            // The machine starts at x = 720, off the right edge, until draw slides it in with the
            // tween.
            machine.setListener(spineListener);

            cooking_completeS = manager.get(folder + "/cooking_complete.mp3", Sound.class);
            cooking_grindS = manager.get(folder + "/cooking_grind.mp3", Sound.class);
            cooking_placeS = manager.get(folder + "/cooking_place.mp3", Sound.class);

            //asset progress is done
            loadingAssets = false;
        }
    }

    @Override
    public void dispose () {
        manager.clear();
    }

    @Override
    public void leave () {
        g.appTransition.start(1);
    }

    @Override
    public void update (float delta) {
        // Caches this frame's delta and touch state, which Ingredient.update and draw read later.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // Nothing below runs until every asset is loaded, because it uses the machine and the
        // regions.
        if (loadingAssets) {
            updateAssets();
            return; //assets are still loading
        }

        transition.update(delta);
        // Walks backwards so that removeIndex does not skip the element that shifts into the freed
        // slot.
        for (int i = ingredients.size-1; i >= 0; i--) {
            Ingredient ing = ingredients.get(i);
            ing.update();
            if (ing.alpha <= 0) {
                ingredients.removeIndex(i);
            }
        }

        //input
        if (!completedRecipe)
            for (int i = 0; i < 8; i++) {
                // A tap on a shelf cell spawns one ingredient already being dragged; the break
                // stops at the first cell that matches.
                if (justTouched && ingredientBound[i].contains(x, y)) {
                    ingredients.add(new Ingredient(x, y, i));
                    break;
                }
            }

        // backInputT acts as a debounce: setting it to 0.5 stops the back key from firing again at
        // once.
        if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            leave();
        }

        if (justTouched) {
            if (exitCirc.contains(x, y)) {
                leave();
            }

            // Shopping buttons work only before a purchase, and the first one hit in the order
            // reset, buy, next, previous wins.
            if (!machineReady && !completedRecipe) {
                if (resetCirc.contains(x, y)) {
                    resetShopping();
                }else if (recipeComplete != null && buyCirc.contains(x, y) && g.coins >= cost) {
                    // Buying needs a complete recipe and enough coins; the tween moves
                    // machineTween from 0 to 480 over 1.5 s, which draw uses to slide the scene.
                    g.coins -= cost;
                    g.playSound(a.purchaseS);
                    Tween.to(machineTween, 0, 1.5f).target(480).setCallback(machineCallback).ease(TweenEquations.easeInOutQuart).start(m.tweenManager);
                    completedRecipe = true;

                    // Ingredients first fly up to a row across the screen, and machineCallback
                    // then sends them on to the machine.
                    scatterIngredients();
                } else if (nextCirc.contains(x, y)) {
                    changeRecipes(true);
                } else if (prevCirc.contains(x, y)) {
                    changeRecipes(false);
                }
            } else if (ingredients.size == 0 && startMachineCirc.contains(x, y) && !startedMachine) {
                // The machine starts only after every ingredient has faded out and only once per
                // round; the pastry is given to the kitchen right away, before the animation ends.
                startedMachine = true;
                g.playSound(cooking_grindS, 1);

                //add pastry to the kitchen
                g.mainRoom.kitchen.addFood(1, recipeComplete.pastry);
                g.mainRoom.kitchen.setFood(false, false);

                // "finish" is queued to play after "active", and the spine events from both drive
                // the pastry display and the completion sound.
                machine.setAnimation("active", false);
                machine.addAnimation("finish", false);
            }

            // Restart works only after the animation has stopped and the rising pastry has gone,
            // the same test draw uses to show the button.
            if (startedMachine && !machine.active() && visualPastry == -1 && restartCirc.contains(x, y)) {
                transition.start(0);
            }
        }

    }

    /**
     * Spaces ingredients evenly across the 480 width at y = 570; three ingredients give a gap of
     * 160 and x = 80, 240, 400.
     */
    private void scatterIngredients () {
        int amount = ingredients.size;
        float gap = 480f / amount;
        for (int i = 0; i < amount; i++) {
            ingredients.get(i).dragable.setReturnSpeed(350);
            ingredients.get(i).dragable.setOrig (gap / 2 + gap * i, 570);
        }

    }

    @Override
    public void draw () {
        b.begin();
        // The wall is drawn opaque with blending off, and blending is switched back on for
        // everything drawn over it.
        b.disableBlending();
        b.draw(wallR, 0, 380);
        b.enableBlending();

        //behind register
        b.draw(backgroundR, 0, 0);

        // Each recipe checks its own visibility, so a hidden recipe in either slot draws nothing.
        recipes.get(leftRecipe).draw(false);
        recipes.get(rightRecipe).draw(true);
        // Arrows appear only when more than two recipes are left to page through.
        if (possibleRecipes > 2) {
            m.drawTexture(a.arrowLeftR, prevCirc.x, prevCirc.y, 0.8f, 0);
            m.drawTexture(a.arrowRightR, nextCirc.x, nextCirc.y, 0.8f, 0);
        }

        //the register
        float diffX = -machineTween.getValue();

        //the pastry in machine
        if (visualPastry > -1) {
            // Rises at 50 units per second, so 490 to 600 takes 2.2 s; alpha (600 - y) / 30 holds
            // at 1 until y = 570, is 0.5 at y = 585, and reaches 0 at 600.
            visualPastryY += delta * 50;
            b.setColor(1, 1, 1, MathUtils.clamp ((600 - visualPastryY) / 30, 0, 1));
            m.drawTexture(a.pastryR[visualPastry], 293, visualPastryY);
            b.setColor(Color.WHITE);
            if (visualPastryY >= 600)
                visualPastry = -1;
        }

        //machine
        machine.setY(220);
        // diffX runs from 0 to -480, moving the machine from x = 720 to 240 while the register and
        // shelf move off to the left.
        machine.setX(720 + diffX);
        machine.render(delta);

        // Until the tween ends, the shelf, register and basket are drawn shifted by diffX; after
        // that, only the ingredients heading to the machine are drawn.
        if (!machineReady) {

            drawIngredients(diffX, -30);
            b.draw(registerR, 280 + diffX, 187);

            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(0.55f);
            a.font.draw(b, Integer.toString(cost), 280 + diffX, 341, 200, 1, false);

            buttonDeg += delta * 280;
            // Pulse scale of 0.97 ± 0.07, one cycle every 360 / 280 ≈ 1.29 s; getRecipeStatus
            // zeroes buttonDeg so the pulse restarts at each change.
            float s = MathUtils.sinDeg(buttonDeg) * 0.07f + 0.97f;

            // The buy button pulses only when a purchase would pass the same test update uses, and
            // is dimmed to alpha 0.3 otherwise.
            if (recipeComplete != null && g.coins >= cost) {
                b.setColor(1, 1, 1, 1);
                m.drawTexture(buyR, 420 + diffX, 247, false, false, s, 0);
            } else {
                b.setColor(1, 1, 1, 0.3f);
                m.drawTexture(buyR, 420 + diffX, 247, false, false, 1, 0);
            }
            b.setColor(Color.WHITE);

            // Reset pulses when every recipe has been ruled out, which means the basket can no
            // longer make anything.
            if (possibleRecipes == 0) {
                m.drawTexture(resetR, 340 + diffX, 247, false, false, s, 0);
            } else {
                m.drawTexture(resetR, 340 + diffX, 247, false, false, 1, 0);
            }

            //behind basket
            b.draw(basketBkR, 5 + diffX, 325);

            // Basket contents are drawn between the basket's back and front images, so they appear
            // inside it, while loose ingredients are drawn on top.
            for (Ingredient i : ingredients) {
                if (i.inBasket) i.draw();
            }

            //basket
            b.draw(basketR, 0 + diffX, 182);

            for (Ingredient i : ingredients) {
                if (!i.inBasket) i.draw();
            }

        } else {

            // The tutorial hand points at the start button once all ingredients are gone and
            // before the machine starts.
            if (!startedMachine && machineReady && ingredients.size == 0 && !startedMachine) {
                hand.render(delta);
            }

            for (Ingredient i : ingredients) {
                i.draw();
            }
        }

        //coins
        g.drawCoins(-2, 168);

        //back button
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);

        // restartAlpha grows by 2 per second, so the button fades in over 0.5 s.
        if (startedMachine && !machine.active() && visualPastry == -1) {
            restartAlpha += delta * 2;
            b.setColor(1, 1, 1, MathUtils.clamp(restartAlpha, 0, 1));
            m.drawTexture(a.button_restartR, restartCirc.x, restartCirc.y, false, false, 1.1f, 0);
            b.setColor(Color.WHITE);
        }

        b.end();

        transition.draw();
    }

    /**
     * Draws the shelf icons, price tags and prices in the same 4 x 2 grid as ingredientBound,
     * moved by diffX and diffY.
     */
    private void drawIngredients (float diffX, float diffY) {
        //ingredients
        a.font.setColor(Color.WHITE);
        a.font.getData().setScale(0.5f);
        for (int j = 0, g = 0; j < 2; j++)
            for (int i = 0; i < 4; i++, g++) {
                // Icons are centred on x = i * 120 + 57, the same centre the Ingredient
                // constructor uses as the shelf origin.
                b.draw(ingredientR[g], i * 120 + 57 - a.w(ingredientR[g]) / 2 + diffX, 595 - j * 125 + diffY);
                b.draw(priceR, i * 120 + 8 + diffX, 545 - j * 125 + diffY);
                a.font.draw(b, Integer.toString(PRICES[g]), i * 120 + diffX, 580 - j * 125 + diffY, 120, 1, false);
            }
    }

    /**
     * Fills the shelf hit boxes in translucent red, using its own 480 x 800 projection so it works
     * outside the sprite batch.
     */
    private void drawDebug () {
        //debug rectangles
        Gdx.gl.glEnable(GL20.GL_BLEND);
        {
            debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
            debug.updateMatrices();
            debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
            debug.begin(ShapeRenderer.ShapeType.Filled);

            for (int i = 0; i < 8; i++)
                debug.rect(ingredientBound[i].x, ingredientBound[i].y, ingredientBound[i].width, ingredientBound[i].height);
            debug.end();
        }
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Recounts the visible recipes and picks the complete one; if several were complete, the last
     * in list order would win.
     */
    void getRecipeStatus () {
        recipeComplete = null;
        possibleRecipes = 0;
        buttonDeg = 0;
        for (Recipe r : recipes) {
            if (r.visible) possibleRecipes++;
            if (r.complete) {
                recipeComplete = r;
            }
        }
    }

    /**
     * Moves the shown pair one step forward or back, wrapping around, while skipping hidden
     * recipes and keeping the two slots different.
     */
    private void changeRecipes (boolean nextButton) {
        //get left recipe to next visible recipe
        int oldRecipe = leftRecipe;

        incrementLeftRecipe(nextButton ? 1 : -1);

        // Takes at most size - 1 extra steps, so the search ends even when no recipe qualifies.
        for (int i = recipes.size-1; i > 0; i--) {
            if (leftRecipe == rightRecipe || !recipes.get(leftRecipe).visible) {
                incrementLeftRecipe(nextButton ? 1 : -1);
            } else break;
        }

        //get right recipe that is different from left recipe
        incrementRightRecipe(nextButton ? 1 : -1);

        // The right slot also skips the old left index; with all ten visible, "next" from (0, 1)
        // gives (2, 3), and "previous" gives (9, 8).
        for (int i = recipes.size-1; i > 0; i--) {
            if (leftRecipe == rightRecipe || rightRecipe == oldRecipe || !recipes.get(rightRecipe).visible) {
                incrementRightRecipe(nextButton ? 1 : -1);
            } else break;
        }
    }

    /**
     * Wraps the index at both ends, so one step from 9 gives 0 and one step back from 0 gives 9.
     */
    private void incrementRightRecipe (int num) {
        rightRecipe += num;
        if (rightRecipe >= recipes.size) rightRecipe = 0;
        if (rightRecipe < 0) rightRecipe = recipes.size-1;
    }

    private void incrementLeftRecipe (int num) {
        leftRecipe += num;
        if (leftRecipe >= recipes.size) leftRecipe = 0;
        if (leftRecipe < 0) leftRecipe = recipes.size-1;
    }

    /**
     * Moves a slot holding a hidden recipe to the highest-index visible recipe that is not in the
     * other slot; if there is none, the slot stays as it is.
     */
    private void updateRecipeBook () {
        if (!recipes.get(leftRecipe).visible) {
            for (int r = 0; r < recipes.size; r++) {
                if (recipes.get(r).visible && r != rightRecipe) {
                    leftRecipe = r;
                }
            }
        }

        if (!recipes.get(rightRecipe).visible) {
            for (int r = 0; r < recipes.size; r++) {
                if (recipes.get(r).visible && r != leftRecipe) {
                    rightRecipe = r;
                }
            }
        }
    }

    /**
     * Every recipe sees each ingredient dropped in the basket, which can hide recipes or mark them
     * complete.
     */
    void updateRecipes (int type) {
        for (Recipe r: recipes) {
            r.addedIngredient(type);
        }
    }

    /**
     * One ingredient sprite, wrapping a DragableObject whose origin is where it springs back to
     * when released.
     */
    class Ingredient {
        int ingredient;
        DragableObject dragable;
        boolean inBasket;
        float alpha = 1;

        /**
         * Created already being dragged from the tap point; its origin is its own shelf cell, so a
         * drop outside the basket sends it back there to fade.
         */
        Ingredient (float x, float y, int ingredient) {
            this.ingredient = ingredient;

            dragable = new DragableObject(g, x, y);
            int xx = ingredient % 4;
            int yy = MathUtils.floor(ingredient / 4);
            // For SUGAR (6), xx = 2 and yy = 1, so the origin is (297, 440 + half the icon
            // height).
            dragable.setOrig(xx * 120 + 57, 565 - yy * 125 + a.h(ingredientR[ingredient]) / 2);

            dragable.startDraging();
            dragable.setListener(new DragableListener() {
                @Override
                public void releasedObject(float x, float y) {
                    //set location
                    if (basketRect.contains(x, y)) {
                        // Only drops inside the basket count, and each one adds its price and
                        // updates the recipes; inBasket is set before updateRecipes so
                        // addedIngredient counts this ingredient.
                        dragable.setReturnSpeed(120);
                        inBasket = true;
                        g.playSound(cooking_placeS, 1);

                        cost += PRICES[ingredient]; //increase cost
                        updateRecipes(ingredient);
                        updateRecipeBook();
                        getRecipeStatus();
                    }
                }
            });

        }

        /**
         * Moves the sprite with the touch, then keeps basket items in the basket, or fades items
         * that are back on the shelf or at the machine.
         */
        void update () {
            dragable.update(delta, x, y, isTouched);

            if (!completedRecipe) {
                if (inBasket) {
                    // Basket items rest at y = 336 and are kept between x = 30 and 253, so an icon
                    // 40 wide lands between x = 50 and 233.
                    if (dragable.getOrigY() != 336)
                        dragable.setOrig(dragable.getX(), 336);

                    float w = a.w(ingredientR[ingredient]);
                    if (dragable.getOrigX() - w / 2 < 30)
                        dragable.setOrig(30 + w / 2, dragable.getOrigY());

                    if (dragable.getOrigX() + w / 2 > 253)
                        dragable.setOrig(253 - w / 2, dragable.getOrigY());
                } else {
                    //return to shelf
                    if (dragable.atOrigin() && !dragable.draging()) {
                        // An item that is not in the basket has already returned to the shelf and
                        // fades over 0.5 s, after which update removes it.
                        alpha -= delta * 2;
                    }
                }
            } else {
                //fade out once at the machine
                if (machineReady && dragable.atOrigin() && !dragable.draging()) {
                    // After a purchase, items fade only once machineReady has sent them to the
                    // machine and they have arrived.
                    alpha -= delta * 2;
                }
            }
        }

        void draw () {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            dragable.draw(ingredientR[ingredient], 1, 0);
            b.setColor(Color.WHITE);
        }

    }

    /**
     * One recipe card: the pastry it makes, the ingredients it needs, and which of them the basket
     * already holds.
     */
    class Recipe {
        int pastry;
        int[] recipeIngredients;
        boolean visible, complete;
        boolean[] gotIngredient;

        /**
         * gotIngredient has one slot per listed ingredient, so duplicates are tracked apart.
         */
        Recipe (int pastry, int... i) {
            this.pastry = pastry;
            recipeIngredients = i;
            visible = true;
            gotIngredient = new boolean[i.length];
        }

        /**
         * Makes the recipe selectable again and clears every collected slot.
         */
        public void reset () {
            visible = true;
            complete = false;

            for (int i = 0; i < recipeIngredients.length; i++) {
                gotIngredient[i] = false;
            }
        }

        void draw (boolean right) {
            // After a purchase, only the bought recipe is drawn, so the other slot is left empty.
            if (!visible || (completedRecipe && recipeComplete != this)) return;

            // The left card is drawn at offset 0 and the right one 240 to the right.
            float diffX = (right ? 240 : 0);

            //draw pastry
            m.drawTexture(a.pastryR[pastry], 120 + diffX, 144, 0.9f, 0);

            //draw recipe
            for (int j = 0, k = 0; j < 2; j++)
                for (int i = 0; i < 2; i++, k++) {
                    // Ingredients fill a 2 x 2 grid in row order, and the loop stops once the list
                    // runs out, so a three-item recipe leaves the last cell empty.
                    if (k >= recipeIngredients.length) return;
                    //print out all the ingredients required
                    m.drawTexture(ingredientR[recipeIngredients[k]], i * 100 + 70 + diffX, 82 - j * 55, false, false, 0.6f, 0);

                    // Collected ingredients get a tick drawn over their icon.
                    if (gotIngredient[k]) {
                        m.drawTexture(a.settingsOnR, i * 100 + 85 + diffX, 70 - j * 55, false, false, 0.7f, 0);
                    }
                }
        }

        /**
         * Marks the first uncollected slot that matches; an ingredient with no free slot left,
         * such as a third SUGAR, hides the recipe.
         */
        void addedIngredient (int ingredient) {
            //check to see if right choice
            boolean good = false;
            for (int i = 0; i < recipeIngredients.length; i++) {
                if (recipeIngredients[i] == ingredient && !gotIngredient[i]) {
                    gotIngredient[i] = true;
                    good = true;
                    break;
                }
            }

            //check to see if more choices are left
            int numC = 0;
            for (int i = 0; i < gotIngredient.length; i++) {
                if (gotIngredient[i]) numC++;
            }
            int numB = 0;
            for (int i = 0; i < ingredients.size; i++) {
                if (ingredients.get(i).inBasket) numB++;
            }
            // Complete means every slot is filled and the basket holds exactly that many items;
            // with MILK, BUTTER, EGG, three drops give 3 and 3, which is complete.
            complete = numC == gotIngredient.length && numB == gotIngredient.length;

            //check if was not correct
            if (!good) {
                // A hidden recipe stays hidden until reset, even if later ingredients would fit
                // it.
                visible = false;
            }
        }
    }
}
