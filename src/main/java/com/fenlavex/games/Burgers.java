/*
 * Runs a timed burger-stacking mini-game: an order of four to seven ingredients is shown on the
 * left, and the player taps six buttons to drop the matching ingredient onto a stack. update reads
 * touch state each frame and drives the countdown, the button press animation and the falling
 * Ingredient objects, while draw renders them in layers with the instructions panel and game-over
 * text on top. A correct tap builds an Ingredient whose constructor advances the shared stack
 * height, the order position and the timer, and a wrong tap costs half a second. When the last
 * ingredient finishes its landing squash, coins are paid, the burger slides away and reset builds
 * a new order; the timer reaching zero starts a transition whose completion also calls reset.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Burgers extends AppHandler{

    final static int WIDTH = 480, HEIGHT = 800, MUSIC = 4;
    static final String folder = "burgers";
    /**
     * Ingredient ids index ingredientR, orderIngredientR and INGREDIENT_OFFSET; the random
     * fillings are drawn from the range MEAT to ONION (1 to 5), with the two breads at 0 and 6
     * outside it.
     */
    static int MEAT = 1, CHEESE = 2, SALAD = 3, TOMATO = 4, ONION = 5, BREAD_TOP = 6, BREAD_BOTTOM = 0;
    OrthographicCamera cam;
    TextureRegion buttonR, buttonShadowR, backgroundR, timerR, instructionsR, timerBkR;
    /**
     * buttonIngredientR is indexed by button position, not by ingredient id;
     * getIngredientFromButton maps between the two.
     */
    TextureRegion[] buttonIngredientR = new TextureRegion[6], ingredientR = new TextureRegion[(BREAD_TOP + 1)], orderIngredientR = new TextureRegion[(BREAD_TOP + 1)];
    ShapeRenderer debug;
    AssetManager manager;
    CoinManager coinManager;
    Sound cheeringS;
    float delta, x, y;
    boolean isTouched, justTouched, gameOver, instructions, orderComplete, removingBurger;
    int currentIngredient;
    // Height each ingredient adds to the stack
    float[] INGREDIENT_OFFSET ={51, 42, 37, 24, 18, 14, 0};
    IntArray order = new IntArray();
    Array<Ingredient> ingredients = new Array<Ingredient>();
    float ingredientTargetY, burgerX;
    float[] buttonOffset = new float[6];
    /**
     * Tap areas in camera coordinates for the exit button and the instructions panel's play and
     * close buttons.
     */
    Circle exitCirc = new Circle(443, 640, 34), playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60);

    Rectangle[] button = new Rectangle[6];
    float gameT, whiteOverlayT, pulseDeg;
    /**
     * Also the cap for gameT, so the timer bar is never drawn wider than full.
     */
    final static float GAME_T_START = 4.5f;
    Transition transition;
    boolean overlayRed = false;

    float instrAlpha;

    public Burgers(Game g) {
        super(g);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH,HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        coinManager = new CoinManager(g);

        // Placeholder rectangles so button[i] is never null; onAssetsLoaded replaces them with the
        // real layout.
        for (int i = 0; i < 6; i++){
            button[i] = new Rectangle();
        }
        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    /**
     * Runs once the game-over transition finishes, starting a fresh order with a full timer.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int index) {
            reset();
        }
    };

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        // Nothing else runs until the atlas, music and sound are available.
        if (loadingAssets) { updateAssets(); return;}
        // Game logic is frozen while the instructions panel is up or after game over; the
        // transition and instructions still update below.
        if (!instructions && !gameOver) {
            coinManager.update(delta);
            whiteOverlayT -= delta;
            pulseDeg += 360 * delta;
            // The countdown pauses while a finished burger slides off and while a transition
            // plays.
            if (!removingBurger && !transition.active()) gameT -= delta;
            if (gameT <= 0) gameOver();
            if (removingBurger) {
                // Moves at 313 / 0.4 = 782.5 units per second, so the burger clears the 313-unit
                // slide in 0.4 s before reset.
                burgerX += delta * 313 / 0.4f;
                if (burgerX > 313) reset();
            }
            // Runs once per burger, because removingBurger is set in the same step and stays true
            // until reset.
            if (orderComplete && !removingBurger){
                // Each placed ingredient is worth 3 coins, e.g. a 6-item order pays 18; the
                // per-ingredient coinManager calls show those coins at their own positions.
                g.addCoins(ingredients.size * 3);
                g.playSound(MathUtils.randomBoolean(0.3f) ? cheeringS : a.coinS);

                for (int i = 0; i < ingredients.size; i++){
                    Ingredient ingredient = ingredients.get(i);
                    coinManager.addCoins(3, ingredient.posX, ingredient.posY + a.h(ingredientR[ingredient.ingredient])/2f);
                }
                removingBurger = true;
            }

            updateButtons();
            for (Ingredient i : ingredients) i.update();

            if (justTouched) {
                for (int i = 0; i < 6; i++){
                    if (button[i].contains(x, y)) {
                        buttonOffset[i] = -12;
                        g.playSound(a.menuButtonS);
                        // Once every ordered item is placed, a press only animates and plays its
                        // sound, and the rest of this frame's update is skipped.
                        if (currentIngredient >= order.size) return;
                        int ingredient = getIngredientFromButton(i);
                        if (order.get(currentIngredient) == ingredient) addIngredient(ingredient);
                        else changeGameT(-0.5f);
                    }
                }
            }

        }
        transition.update(delta);
        if (justTouched){
            // The exit button works only while the instructions panel is hidden.
            if (exitCirc.contains(x, y) && !instructions) leave();
        }
        updateInstructions();

    }

    private void addIngredient(int ingredient){
        ingredients.add(new Ingredient(ingredient));
    }

    private int getIngredientFromButton(int i) {
        switch (i){
            case 1: return SALAD;
            // The same button gives the bottom bread for the first item of an order and the top
            // bread for every later one.
            case 0: return currentIngredient == 0 ? BREAD_BOTTOM : BREAD_TOP;
            case 2: return MEAT;
            case 3: return ONION;
            case 4: return TOMATO;
            case 5: return CHEESE;
        }
        return 0;
    }

    void updateButtons(){
        for (int i = 0; i < 6; i++){
            if (buttonOffset[i] < 0){
                // Recovers the 12-unit press depth in 0.3 s (40 units per second), then clamps to
                // rest at 0.
                buttonOffset[i] += 12 * delta / 0.3f;
                if (buttonOffset[i] > 0) buttonOffset[i] = 0;
            }
        }
    }


    @Override
    public void draw() {

        b.setProjectionMatrix(cam.combined);
        b.begin();
        // The background covers the whole screen opaquely, so it is drawn without blending.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        for (Ingredient i : ingredients) i.draw();
        drawButtons();
        drawOrder();
        drawTimer();
        coinManager.draw();
        drawDefaultUI();
        drawInstructions();

        b.end();
        drawGameOver();
    }

    private void drawTimer(){
        m.drawTexture(timerBkR, 240, 225);
        // Bar width scales with remaining time, e.g. gameT 2.25 of 4.5 draws it at half width.
        b.draw(timerR, 240 - a.w(timerR)/2, 225 - a.h(timerR) / 2, a.w(timerR) * gameT / GAME_T_START, a.h(timerR));
        if (whiteOverlayT > 0){
            Color c = overlayRed ?  Color.RED : Color.WHITE;
            // whiteOverlayT starts at 0.2 in changeGameT, so alpha goes from 1 to 0 over 0.2 s.
            b.setColor(c.r, c.g, c.b, whiteOverlayT * 5);
            b.draw(a.whiteR, 240 - a.w(timerR)/2, 225 - a.h(timerR) / 2, a.w(timerR) * gameT / GAME_T_START, a.h(timerR));
            b.setColor(Color.WHITE);
        }
    }

    private void drawOrder() {
        // pulseDeg gains 360 per second, so the current item pulses once a second by up to 8
        // percent in scale.
        float pulse = MathUtils.sinDeg(pulseDeg) * 0.08f;
        // Items stack upward from y 340, bottom bread first, matching the build order.
        float y = 340;
        for (int i = 0; i < order.size; i++){
            int ingredient = order.get(i);
            // Items already placed are drawn dimmed by the batch colour, which is restored right
            // after.
            if (currentIngredient > i)
                b.setColor(0, 0, 0, 0.6f);
            m.drawTexture(orderIngredientR[ingredient], 66, y + a.h(orderIngredientR[ingredient])/ 2, currentIngredient == i ? 1 + pulse : 1, 0);
            b.setColor(Color.WHITE);
            y += a.h(orderIngredientR[ingredient]) + 5;
        }
    }

    private void drawButtons() {
        for (int i = 0; i < 6; i++){
            // The shadow stays fixed 30.5 below the button centre while the button and icon move
            // down by buttonOffset when pressed.
            m.drawTexture(buttonShadowR, button[i].x + button[i].width / 2, button[i].y + button[i].height / 2 - 30.5f);
            m.drawTexture(buttonR, button[i].x + button[i].width / 2, button[i].y + button[i].height / 2 + buttonOffset[i]);
            m.drawTexture(buttonIngredientR[i], button[i].x + button[i].width / 2, button[i].y + button[i].height / 2 + buttonOffset[i]);
        }
    }

    private void drawDebug() {

        // Blending is enabled because setDebugColor uses 0.6 alpha.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Positive values add time and flash white, negative ones flash red; the result is clamped to
     * 0 through GAME_T_START. Example: gameT 0.3 with -0.5 gives -0.2, clamped to 0, which ends
     * the game.
     */
    private void changeGameT(float seconds){
        gameT += seconds;
        whiteOverlayT = 0.2f;
        overlayRed = seconds < 0;
        if (gameT > GAME_T_START) gameT = GAME_T_START;
        if (gameT <= 0) {
            gameT = 0;
            gameOver();
        }
    }

    private void setDebugColor(Color c) {
        debug.setColor(c.r, c.g, c.b, 0.6f);
    }

    void updateInstructions(){
        if (instructions && instrAlpha < 1) {
            // Fades at 2 per second, so the panel fully appears or disappears in 0.5 s.
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }
        // Taps are only taken while the panel is almost fully shown, so the hidden panel's play
        // and close areas never react.
        if (!justTouched || instrAlpha < .95f) return;
        if (playCirc.contains(x, y)) {
            instructions = false;

        }
        else if (closeCirc.contains(x, y)) leave();
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        // The instructions start fully visible, so the first game waits for the play tap.
        instrAlpha = 1;
        instructions = true;
        loadAssets();
    }

    void reset(){
        gameOver = false;
        createOrder();
        ingredients.clear();
        currentIngredient = 0;
        // The bottom bread always lands at y 304; each Ingredient then raises this value for the
        // next one.
        ingredientTargetY = 304;
        burgerX = 0;
        orderComplete = false;
        removingBurger = false;
        gameT = GAME_T_START;
    }

    private void createOrder() {
        order.clear();
        order.add(BREAD_BOTTOM);
        // Two to five fillings plus the two breads give an order of four to seven items.
        int count = MathUtils.random(2, 5);

        // Pick and order, never two cheeses in a row
        boolean prevCheese = false;
        for (int i = 0; i < count; i++){
            int ingredient = MathUtils.random(MEAT, ONION);
            if (ingredient == CHEESE){
                if (!prevCheese) prevCheese = true;
                else {
                    ingredient = getNonCheeseIngredient();
                    prevCheese = false;
                }
            }
            else prevCheese = false;

            order.add(ingredient);
        }

        // Always contains meat
        if (!order.contains(MEAT)){
            // Index 1 to count covers only the fillings, never the bottom bread at index 0, and
            // replacing with meat cannot create two cheeses in a row.
            int index = MathUtils.random(1, count);
            order.removeIndex(index);
            order.insert(index, MEAT);
        }

        order.add(BREAD_TOP);
    }

    private int getNonCheeseIngredient() {
        // Draws again until the result is not cheese, in the same MEAT to ONION range as
        // createOrder.
        int ingredient = MathUtils.random(MEAT, ONION);
        while (ingredient == CHEESE)
            ingredient = MathUtils.random(MEAT, ONION);
        return ingredient;
    }

    private void loadAssets(){
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("music/music"+MUSIC+".mp3", Music.class);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/cheering.mp3", Sound.class);
    }

    /**
     * Polled every frame until manager.update reports all queued assets loaded; then the regions
     * are fetched and the game set up once.
     */
    private void updateAssets(){
        loadingProgress = manager.getProgress();
        if (manager.update()){
            a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            cheeringS = manager.get("games/" + folder + "/cheering.mp3", Sound.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            buttonR = atlas.findRegion("button");
            buttonShadowR = atlas.findRegion("buttonShadow");
            timerR = atlas.findRegion("timer");
            timerBkR = atlas.findRegion("timerBk");
            Tools.loadArray(atlas, ingredientR, "ingredient");
            Tools.loadArray(atlas, buttonIngredientR, "buttonIngredient");
            Tools.loadArray(atlas, orderIngredientR, "orderIngredient");

            onAssetsLoaded();
            loadingAssets = false;

        }
    }

    private void onAssetsLoaded(){

        int k = 0;
        for (int i = 0; i < 2; i++){
            for (int j = 0; j < 3; j++){
                // Two rows of three buttons: columns centred at x 80, 240 and 400, rows at y 150
                // and 60, with k running left to right along the top row first.
                button[k] = new Rectangle((j * 160 + 80) - (a.w(buttonR) / 2), 150 - i * 90 - (a.h(buttonR) / 2), a.w(buttonR), a.h(buttonR));
                k++;
            }
        }

        reset();
    }

    private void gameOver(){
        gameOver = true;
        // gameOver stops game logic in update; the transition's listener calls reset when it
        // finishes, which clears the flag.
        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    private void drawGameOver(){
        // Drawn after the main batch has ended, so the transition covers the whole scene.
        transition.draw();

        if (gameOver){
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            // Drawn centred across the full 480-unit width.
            a.font.draw(b, "Game\nOver",0, 460, 480, 1, true);
            b.end();
        }
    }

    void drawDefaultUI(){
        // The exit button fades in as the instructions fade out.
        float alpha = 1 - instrAlpha;

        b.setColor(1, 1, 1, alpha);
            m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0);
            b.setColor(1,1,1,1);

        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1,1,1,1);
    }

    class Ingredient {
        float posX = 317, posY, targetY, acc;
        boolean landed, lastIngredient;
        int ingredient;
        Tweenable tween = new Tweenable();

        /**
         * Construction has side effects on the game: it takes the current stack height as its
         * landing point, raises that height, adds 0.75 s to the timer and moves currentIngredient
         * to the next order item.
         */
        Ingredient(int ingredient) {
            this.ingredient = ingredient;
            targetY = ingredientTargetY;
            // Starts just above the top of the 800-unit screen.
            posY = 800 + a.h(ingredientR[ingredient])/ 2;
            ingredientTargetY += INGREDIENT_OFFSET[ingredient];
            changeGameT(0.75f);
            currentIngredient++;

            if (currentIngredient < order.size){
                if (order.get(currentIngredient) == CHEESE){
                    // A cheese next in the order lands 40 units lower so it overlaps this item.
                    // Example: meat at 355 raises the height to 397, and a following cheese lands
                    // at 357.
                    ingredientTargetY -= 40;
                }
            }
            else lastIngredient = true;
        }

        void update(){
            if (!landed){
                // Accelerates downward at 2000 units per second squared until the speed reaches
                // about 1000 units per second, which then holds.
                if (acc > -1000) acc += (-10 * 1000) * delta / 10 / 0.5f;
                posY += acc * delta;
            }

            // Snaps to the target so a fast fall cannot pass through the stack.
            if (posY <= targetY && !landed) {
                posY = targetY;
                onLanded();
            }

        }

        void onLanded(){
            landed = true;
            startTween();
        }

        private void startTween(){
            // Squash of 0.4 in 0.05 s, then a second tween starting at 0.055 s returns it to 0;
            // draw shrinks the height by this value, to 60 percent at its deepest.
            Tween.to(tween, 0, 0.05f).target(0.4f).ease(TweenEquations.easeOutQuint).start(m.tweenManager);
            Tween.to(tween, 0, 0.05f).delay(0.055f).target(0f).ease(TweenEquations.easeInQuart).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    // The order counts as complete only after the last ingredient's squash
                    // finishes, so update pays out after the landing animation.
                    if (type == COMPLETE && lastIngredient) {
                        orderComplete = true;
                    }
                }
            }).start(m.tweenManager);
        }

        void draw(){
            TextureRegion r = ingredientR[ingredient];
            float w = a.w(r), h = a.h(r);
            // burgerX shifts every ingredient together as the finished burger slides off to the
            // right.
            b.draw(r,  (posX - w/2)+ burgerX, posY, w, h * (1 - tween.getValue()));
        }
    }


















}
