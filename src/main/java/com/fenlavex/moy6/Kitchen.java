/*
 * Runs a kitchen room: a plate of owned food that the player drags to the pet's mouth, a fridge
 * shop that opens over the room, a microphone recorder, a tappable window and the room's random
 * events. update is meant to run each frame: it copies pointer state from m and then steps swipe
 * scrolling, the plate, purchase ghosts and random events, while draw, drawInFront and drawFridge
 * paint the room, the plate layer and the shop layer. Opening the fridge is a chain of tweens:
 * fridgeShopTween brings in the shop, its callback slides the shelves in, and only once
 * shelvesInPlace is true does the gesture detector receive input for scrolling and buying.
 * Purchases become category-0 entries in the food list, which the plate cycles through and which
 * saveData and loadData write to and read from prefs.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.VoiceListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Ghost;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.VoiceRecorder;
import com.fenlavex.utils.shop.Prices;

public class Kitchen extends BaseClass{

    /**
     * Each Tweenable holds a value driven by the tween manager; fridgeShopTween and shelfTween run
     * from 0 (hidden) to 1 (fully shown) and drive both drawing and input gating.
     */
    Tweenable foodArrow = new Tweenable();
    Tweenable fridgeShopTween = new Tweenable();
    Tweenable shelfTween = new Tweenable();
    Tweenable fridgeTween = new Tweenable();
    Tweenable windowTween = new Tweenable();

    /**
     * menuPos is the shop's vertical scroll in world units, clamped by updateSwipe; flingVel is
     * the per-frame scroll step left over from a fling; chewDuration is the seconds left of the
     * current chew.
     */
    float chewDuration, flingVel, menuPos;

    public boolean fridgeOpen;
    private boolean shelvesInPlace, fridgeTweening, eatingUnhealthy;

    public static final int FRIDGE = 0,
                            PASTRY = 1;

    /**
     * Food indexes that count as unhealthy; only the index is checked, not the category.
     */
    static final int[] UNHEALTHY_FOOD = {9, 10, 11, 12, 13, 14, 15, 16, 17};

    int currentFoodIndex;
    Food currentFood;
    Array<Food> food = new Array<>();

    Array<Ghost> ghosts = new Array<>();

    Circle mouthCircle = new Circle();
    Rectangle openFridgeBounds = new Rectangle(317, 362, 155, 302);
    Circle closeFridgeBounds = new Circle(240, 574, 40);

    ParticleEffect fridgeSmoke = new ParticleEffect(), fridgeRightSmoke = new ParticleEffect(),
            fridgeLeftSmoke = new ParticleEffect();

    Rectangle fridgeWindowBounds = new Rectangle(93, 216, 295, 324), windowBounds = new Rectangle(267, 449, 179, 179);
    Circle micBounds = new Circle(408, 297, 35);

    Circle foodCircle = new Circle(240, 159, 45), nextFoodCircle, prevFoodCircle;

    public DragableObject dragableFood;

    float arrowGap = 85;

    /**
     * Dropping the food tests the room's current pointer fields x and y against the mouth, not the
     * release arguments. A bite is taken only when stat 0 is below 1 and no chew is already
     * playing; otherwise the pet refuses.
     */
    DragableListener dragFoodListener = new DragableListener() {
        @Override
        public void releasedObject(float releaseX, float releaseY) {
            if(mouthCircle.contains(x, y)){
                if(g.stats.stat[0] < 1) {
                    if(g.pet.isAnimationActive("food_chew")) return;

                    eatingUnhealthy =
                            Tools.arrayContainsValue(UNHEALTHY_FOOD, currentFood.index);

                    currentFood.quantity--;
                    // The chew timer is set from the length of the mood-specific chew animation,
                    // so stat changes in updateFood last exactly as long as that animation.
                    chewDuration = g.pet.spine.getAnimationDuration
                            (Pet.moodPrepend[g.pet.mood] + "_food_chew");
                    g.pet.setAnimation("food_chew", false);
                    g.pet.queueIdle();
                    g.playSound(a.eatS, 1f);
                    dragableFood.reset();
                    // When the last unit is eaten the entry is removed and setFood picks another
                    // item, wrapping currentFoodIndex if it now points past the end.
                    if(currentFood.quantity <= 0){
                        food.removeValue(currentFood, true);
                        currentFood = null;
                        setFood(false, false);
                    }
                } else {
                    g.pet.setAnimation("food_refuse", false);
                    g.pet.queueIdle();
                }
            }
            else if(!g.pet.isAnimationActive("food_chew")) g.pet.setIdle();
        }
    };

    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter(){
        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            // Dragging scrolls by the screen delta converted to world units; a drag down (positive
            // deltaY) lowers menuPos.
            if(canSwipeFridge()) menuPos -= (deltaY / Tools.Sy);
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            // A fling leaves a velocity that updateSwipe applies and decays each frame; touchDown
            // zeroes it so a touch stops the scroll.
            if(canSwipeFridge()) flingVel = velocityY / 35f / Tools.Sy;
            return false;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if(canSwipeFridge()) flingVel = 0;
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            if(canSwipeFridge()){
                // Converts the tap into a grid slot three items wide. For example x = 200, y = 400
                // and menuPos = 0 give column floor(107 / 98.3) = 1 and row floor(128 / 95) = 1,
                // so item 1 + 3 = 4.
                int xItem = MathUtils.floor((Kitchen.this.x - 93) / 98.3f);
                int yItem = MathUtils.floor((800 - Kitchen.this.y - 272 + menuPos) / 95f) * 3;
                int item = xItem + yItem;

                if(item >= 0 && item < a.fridgeFoodR.length) buyFood(item);
            }
            return false;
        }
    };

    /**
     * Drives the mic animation through the recorder's lifecycle; on failure it asks for microphone
     * permission, and onMicPermissionGranted restarts recording afterwards.
     */
    VoiceListener voiceListener = new VoiceListener() {
        @Override
        public void startRecording() {
            spineMic.setAnimation("rec", true);
        }

        @Override
        public void failedToRecord() {
            communicator.requestPermissionMicrophone();
            g.pet.setIdle();
            spineMic.setAnimation("idle", true);
            m.MUSIC_VOLUME = 0.4f;
        }

        @Override
        public void startPlayback() {
            spineMic.setAnimation("play", true);
            g.pet.setAnimation("talking", false);
        }

        @Override
        public void finished() {
            m.MUSIC_VOLUME = 0.4f;
            spineMic.setAnimation("idle", true);
            g.pet.setIdle();
        }
    };

    VoiceRecorder voiceRecorder;
    SpineObject spineMic;

    GestureDetector detector;

    public Kitchen(Game game){
        super(game);

        // When the API value is 21 the recorder and mic are never created, so every use of them
        // below sits behind the same check.
        if(communicator.getAPI() != 21) {
            (voiceRecorder = new VoiceRecorder(game)).setListener(voiceListener);
            spineMic = new SpineObject(game, a.micD, "idle");
        }
        detector = new GestureDetector(adapter);

        (dragableFood = new DragableObject(game)).setListener(dragFoodListener);
        fixFoodOrigin();

        // The arrow hit circles sit arrowGap units left and right of the plate and 8 units above
        // its centre.
        nextFoodCircle = new Circle(240 + arrowGap, foodCircle.y + 8, 35);
        prevFoodCircle = new Circle(240 - arrowGap, foodCircle.y + 8, 35);

        fridgeSmoke.load(Gdx.files.internal("particles/fridgeSmoke"), Gdx.files.internal("particles"));
        fridgeSmoke.setPosition(240, 210);
        fridgeRightSmoke.load(Gdx.files.internal("particles/fridgeRightSmoke"), Gdx.files.internal("particles"));
        fridgeRightSmoke.setPosition(398, 390);
        fridgeLeftSmoke.load(Gdx.files.internal("particles/fridgeLeftSmoke"), Gdx.files.internal("particles"));
        fridgeLeftSmoke.setPosition(82, 390);

    }

    /**
     * pointer state is copied from m first because every step below and the gesture adapter read
     * these fields.
     */
    public void update(float delta){
        this.delta = delta;

        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;

        if(communicator.getAPI() != 21) {
            spineMic.update(delta);
            voiceRecorder.update(delta);
        }

        updateSwipe();
        updateFood();
        updateGhost();
        updateRandomEvents();

        // backInputT debounces the back key for half a second; the fridge closes only after its
        // shelves have finished sliding in, which keeps the tween chain from being reversed
        // part-way.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0){
            g.backInputT = 0.5f;
            if(fridgeOpen && shelvesInPlace) toggleFridge();
        }

        if(justTouched && fridgeOpen && closeFridgeBounds.contains(x, y) && shelvesInPlace) toggleFridge();
    }

    /**
     * Once the shared timer has run out it is reset to a random 60 to 180 and event 0 to 5
     * inclusive is started in this room, so EVENT_NAMES needs at least six entries.
     */
    private void updateRandomEvents(){
        if(g.mainRoom.randomEventT <= 0){
            g.mainRoom.randomEventT = MathUtils.random(60, 180);
            g.mainRoom.roomWithEvent = 0;
            int eventNum = MathUtils.random(5);
            g.mainRoom.randomEvent.getSkel().setSlotsToSetupPose();
            g.mainRoom.randomEvent.setAnimation(MainRoom.EVENT_NAMES[eventNum], false);
        }
    }

    /**
     * Taps go first to the fridge door, then to an empty plate, which also opens the fridge when
     * nothing is owned; the mic and window respond only while the menu is closed.
     */
    void tap() {
        if(fridgeOpen) return;

        if (openFridgeBounds.contains(x, y) && !Pet.BOUNDS.contains(x, y)) {
            toggleFridge();
        }
        else if(!Pet.BOUNDS.contains(x, y) && currentFood == null && food.size == 0 && foodCircle.contains(x, y)){
            toggleFridge();
        }
        else if(!g.menu.open()){
            if(micBounds.contains(x, y) && communicator.getAPI() != 21){ //start mic
                voiceRecorder.start();
            }
            else if(windowBounds.contains(x, y) && windowTween.getValue() == 0){
                g.startItemTween(windowTween, TweenEquations.easeNone, 0.7f);
                g.playSound(a.knockOnGlassS);
            }
        }
    }

    public void onMicPermissionGranted(){
        if(communicator.getAPI() == 21) return;

        voiceRecorder.start();
    }

    private void updateGhost(){
        // Iterates backwards so removing a faded ghost does not skip the next one.
        for (int i = ghosts.size - 1; i >= 0; i--){
            Ghost ghost = ghosts.get(i);

            ghost.update(delta);

            if(ghost.alpha <= 0){
                ghosts.removeIndex(i);
            }
        }
    }

    public boolean fridgeActive(){
        return fridgeShopTween.getValue() > 0;
    }

    private void setupFridge(){
        toggleShelves();
        fridgeSmoke.reset(); fridgeSmoke.start();
        fridgeRightSmoke.reset(); fridgeRightSmoke.start();
        fridgeLeftSmoke.reset(); fridgeLeftSmoke.start();
    }

    private void toggleShelves(){
        // Slides the shelves out quickly with ease-in when they are in place, or in with an
        // overshoot when they are not; the flag flips only when the tween ends, and the gesture
        // detector is installed only after an inward slide.
        Tween.to(shelfTween, 0, shelvesInPlace ? 0.5f : 0.6f).ease(shelvesInPlace ? TweenEquations.easeInCubic :
                TweenEquations.easeOutBack).target(shelvesInPlace ? 0f : 1f).
                setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        shelvesInPlace = !shelvesInPlace;
                        if(shelvesInPlace) setInputAdapter();
                    }
                }).start(m.tweenManager);
    }

    private void setInputAdapter(){
        Gdx.input.setInputProcessor(detector);
    }

    /**
     * fridgeTweening blocks re-entry until the shop tween finishes. Closing starts the shelves
     * sliding out and drops input at once, then fades the shop after a 0.5 s delay so the shelves
     * leave first; opening fades the shop in with no delay.
     */
    private void toggleFridge(){
        if(fridgeTweening) return;

        fridgeTweening = true;

        if(fridgeOpen) {
            toggleShelves();
            Gdx.input.setInputProcessor(null);
            g.playSound(a.fridgeCloseS);
        }
        else {
            a.loadRoomExtra(1);

            g.playSound(a.fridgeOpenS);

            if(g.menu.openingMenu) g.menu.toggleMenu();

            g.startItemTween(fridgeTween, TweenEquations.easeOutCirc, 0.2f);
        }

        Tween.to(fridgeShopTween, 0, 0.5f).target(fridgeOpen ? 0f : 1f).delay(fridgeOpen ? 0.5f : 0).
                setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        fridgeTweening = false;
                        // fridgeOpen changes only here, after the shop tween ends; opening then
                        // starts the shelves and smoke, while closing releases the extra room
                        // assets and hands input back to the main room.
                        fridgeOpen = !fridgeOpen;
                        if(fridgeOpen) setupFridge();
                        else {
                            a.loadRoomExtra(-1);
                            g.mainRoom.setInputProcessor();
                        }
                    }
                }).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
    }

    private void updateFood(){
        if(currentFood == null && food.size > 0) setFood(false, true);

        // The stat changes are fixed amounts per frame rather than scaled by delta, so the total
        // gain depends on the frame rate.
        if(chewDuration > 0){
            chewDuration -= delta;
            g.stats.modifyStat(0, 0.003f);

            if(eatingUnhealthy) g.stats.modifyStat(3, -0.0011f);
        }

        dragableFood.update(delta, x, y, isTouched);

        if(justTouched){
            if(foodCircle.contains(x, y) && currentFood != null){
                dragableFood.startDraging();
                // The open-mouth animation is skipped while chewing so the drag does not cut a
                // bite short.
                if(!g.pet.isAnimationActive("food_chew")) {
                    g.pet.setAnimation("food_open", false);
                    g.pet.queueAnimation("food_idle", true);
                }
            }
            else if(food.size > 1){
                if(prevFoodCircle.contains(x, y)){
                    g.playSound(a.menuButton1S);
                    setFood(true, false);
                }
                else if(nextFoodCircle.contains(x, y)){
                    g.playSound(a.menuButton1S);
                    setFood(true, true);
                }
            }
        }
    }

    /**
     * The constructor clamps category and index into the bounds of a.foodR, so bad saved values
     * still select an existing texture.
     */
    class Food{
        int category, index, quantity;

        Food(int index, int category, int quantity){
            this.category = MathUtils.clamp(category, 0, a.foodR.length-1);
            this.index = MathUtils.clamp(index, 0, a.foodR[this.category].length-1);
            this.quantity = quantity;
        }
    }

    /**
     * Only category 0, the category buyFood adds, is counted, which is what the shop shows as
     * owned quantities.
     */
    public int getFoodQuantity(int index){
        for(Food f: food){
            if(f.index == index && f.category == 0) return f.quantity;
        }
        return 0;
    }

    /**
     * Merges duplicates: an existing entry with the same category and index gains one unit, and
     * otherwise a new entry with quantity 1 is appended.
     */
    public void addFood(int category, int index){
        for(Food f: food){
            if(f.index == index && f.category == category){
                f.quantity++;
                return;
            }
        }
        food.add(new Food(index, category, 1));
    }

    public void fixFoodOrigin(){
        dragableFood.forcePosition(240, foodCircle.y);
    }

    /**
     * Without move this only fills an empty slot. With move it steps the index and wraps: with
     * three items, index 2 moved forward becomes 3 and wraps to 0, and index 0 moved back becomes
     * 2.
     */
    public void setFood(boolean move, boolean addOne){
        if(currentFood != null && !move) return;

        if(food.size > 0){
            if(move) {
                currentFoodIndex += (addOne ? 1 : -1);
            }
            if(currentFoodIndex < 0) currentFoodIndex = food.size-1;
            else if(currentFoodIndex >= food.size) currentFoodIndex = 0;
            currentFood = food.get(currentFoodIndex);
        }
    }

    public void draw(float camX, TextureRegion[] kitchenR){

        b.disableBlending();

        b.draw(kitchenR[0], camX, 0);
        b.draw(kitchenR[1], camX, 800-420);

        b.enableBlending();

        b.draw(kitchenR[MainRoom.CABINETS], camX, 342);
        b.draw(kitchenR[MainRoom.STOVE], camX + 168, 342);
        m.drawTexture(kitchenR[MainRoom.FAN], camX + 236, 538 + kitchenR[MainRoom.FAN].getRegionHeight() / 2f);

        // The fridge is scaled about its bottom centre by 1 - 0.2 * fridgeTween, so a value of 1
        // squashes it to 80 percent.
        b.draw(kitchenR[MainRoom.FRIDGE], camX + 312, 344, a.w(kitchenR[MainRoom.FRIDGE]) / 2f, 0,
                a.w(kitchenR[MainRoom.FRIDGE]), a.h(kitchenR[MainRoom.FRIDGE]), 1 - 0.2f * fridgeTween.getValue(),
                1 - 0.2f * fridgeTween.getValue(), 0);

        if(communicator.getAPI() != 21) {
            spineMic.setPosition(camX + 410, 190);
            spineMic.draw();
        }
    }

    void drawFood(float camX){
        m.drawTexture(a.plateR, 240 + camX, 162);

        if(currentFood != null){
            TextureRegion foodRegion = a.foodR[currentFood.category][currentFood.index];

            b.draw(foodRegion, dragableFood.getX() - a.w(foodRegion)/2f  + camX,  dragableFood.getY(),
                    a.w(foodRegion)/2f, 0, a.w(foodRegion), a.h(foodRegion), 1f, 1f, 0f);

            // The count appears only for stacks of two or more and only while the food rests on
            // the plate, not during a drag.
            if(currentFood.quantity > 1 && dragableFood.atOrigin()) {
                a.font.getData().setScale(0.4f);
                a.font.setColor(Color.WHITE);

                a.font.draw(b, Integer.toString(currentFood.quantity), dragableFood.getX() + 10 + camX,
                        dragableFood.getY() + 15);
            }
            if(food.size > 1){
                m.drawTexture(a.arrowLeftR, prevFoodCircle.x + camX, prevFoodCircle.y, 0.8f, 0);
                m.drawTexture(a.arrowRightR, nextFoodCircle.x + camX, nextFoodCircle.y, 0.8f, 0);
            }
        }
    }

    /**
     * Each entry is written as "index,category,quantity" under food0 up to food(n-1), with the
     * count under foodSize; loadData reads the same layout back.
     */
    public void saveData(){
        prefs.putInteger("foodSize", food.size);

        for(int i = 0; i < food.size; i++){
            Food foodItem = food.get(i);
            prefs.putString("food" + i, Integer.toString(foodItem.index) + ","
                    + Integer.toString(foodItem.category) + ","
                    + Integer.toString(foodItem.quantity));

        }
    }

    public void loadData(){
        // Entries are appended to whatever is already in the list, and a missing or malformed
        // string throws when split or parsed.
        for(int i = 0; i < prefs.getInteger("foodSize"); i++){
            String str = prefs.getString("food" + i);
            String[] strArr = str.split(",");
            int index = Integer.parseInt(strArr[0]);
            int category = Integer.parseInt(strArr[1]);
            int quantity = Integer.parseInt(strArr[2]);

            food.add(new Food(index, category, quantity));
        }
    }

    public void drawInFront(float camX){
        drawFood(camX);

        if (g.mainRoom.randomEvent.active() && g.mainRoom.roomWithEvent == 0) {
            g.mainRoom.randomEvent.setPosition(camX + 240, 400);
            g.mainRoom.randomEvent.render(delta);
        }
    }

    public void drawFridge(){
        // The overlay darkens and the fridge image moves and scales with the shop tween; at value
        // 1 it sits at about (265.8, 318) at full size.
        if(fridgeShopTween.getValue() <= 0) return;

        m.drawOverlay(Colors.OVERLAY_BLUE, 0.8f * fridgeShopTween.getValue());

        m.drawTexture(a.fridgeR, 391.814f - 126 * fridgeShopTween.getValue(),
                    537 - 219 * fridgeShopTween.getValue(), (fridgeShopTween.getValue()), 0);

        // The batch is flushed before the scissor is enabled and again before it is disabled, so
        // only the shop items are clipped to the fridge window, converted to screen pixels with
        // Tools.Sx and Tools.Sy.
        b.flush();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int)(fridgeWindowBounds.x * Tools.Sx), (int)(fridgeWindowBounds.y * Tools.Sy),
                (int)(fridgeWindowBounds.width * Tools.Sx), (int)((fridgeWindowBounds.height + 2) * Tools.Sy));

        // As shelfTween goes from 0 to 1, shelves and price tags slide in from 310 units to the
        // left while the food slides in from 310 units to the right, both meeting at their rest
        // positions.
        float offsetX = -310 + 310 * shelfTween.getValue(), xIncrease = 310 - 310 * shelfTween.getValue();

        a.font.getData().setScale(0.3f);
        a.font.setColor(Color.WHITE);

        for (int i = 0; i < a.fridgeFoodR.length; i ++){
            // Items are laid out three per row, 105 units apart horizontally and 95 units between
            // rows, shifted by menuPos.
            int xW = i % 3;

            if(xW == 0) m.drawTexture(a.fridgeShelfR, 240 + offsetX, 465 - MathUtils.floor((i / 3)) * 95 + menuPos);

            b.draw(a.fridgeFoodR[i], 105*xW + 135 - a.w(a.fridgeFoodR[i])/2f + xIncrease,
                    465 - MathUtils.floor((i / 3)) * 95 + menuPos);

            m.drawTexture(a.fridgePriceR, offsetX + xW*105 + 139, 448 - MathUtils.floor((i / 3)) * 95 + menuPos);

            a.font.draw(this.b, Integer.toString(Prices.FOOD[i]), 36 + xW*105 + xIncrease,
                    454.5f - MathUtils.floor((i / 3)) * 95 + menuPos, 200, 1, false);

            // Only the first price is drawn at scale 0.3; later prices and all quantity labels use
            // 0.35.
            a.font.getData().setScale(0.35f);
        }

        for(Ghost ghost: ghosts){
            ghost.draw(xIncrease, 0);
        }

        for(int i = 0; i < a.fridgeFoodR.length; i++){
            int quantity = getFoodQuantity(i);
            if(quantity > 0){
                a.font.draw(this.b, Integer.toString(quantity), 58 + (i % 3)*105 + offsetX
                        , 484 - MathUtils.floor((i / 3)) * 95 + menuPos, 200, 1, false);
            }
        }

        if(fridgeShopTween.getValue() == 1){
            fridgeSmoke.draw(b, delta);
            fridgeRightSmoke.draw(b, delta);
            fridgeLeftSmoke.draw(b, delta);
        }

        b.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

    }

    protected void buyFood(int index){
        if(g.coins >= Prices.FOOD[index]){
            g.playSound(a.purchaseS);
            g.coins -= Prices.FOOD[index];
            addFood(0, index);
            // The ghost starts at the bought item's rest position; drawFridge adds the same
            // horizontal shelf offset when drawing it.
            ghosts.add(new Ghost(g, 105 * (index % 3) + 135 , 465 - MathUtils.floor((index / 3)) * 95 + menuPos
                    , a.fridgeFoodR[index]));
        }
    }

    protected boolean canSwipeFridge(){
        return shelvesInPlace && fridgeWindowBounds.contains(x, y);
    }

    void updateSwipe() {
        // Fling steps below 3.5 units are ignored, and the 0.93 factor shrinks the velocity each
        // frame.
        if(flingVel > 3.5f || flingVel < -3.5f) menuPos -= flingVel;
        flingVel *= 0.93f;

        // The scroll limit leaves three rows visible: 18 items give ceil(9 / 3) * 95 = 285. With
        // nine or fewer items the limit is 0 or below, and the clamp below returns menuPos to 0.
        if(menuPos > MathUtils.ceil((a.fridgeFoodR.length - 9)/3f)*95) {
            menuPos = MathUtils.ceil((a.fridgeFoodR.length - 9)/3f)*95;
            flingVel = 0;
        }
        if(menuPos < 0){
            menuPos = 0;
            flingVel = 0;
        }
    }
}
