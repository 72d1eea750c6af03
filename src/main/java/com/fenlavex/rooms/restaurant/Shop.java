/*
 * Lets the player browse, buy and equip interior themes for each restaurant category while
 * previewing them live in the room. toggle animates a 0–1 tween that gates input in update and
 * drives the slide, fade and spin in draw. Browsing writes the candidate theme straight into
 * restaurant.interior, and original keeps the equipped theme so restoreOriginal can put it back on
 * closing, on changing category or on pause. Buying deducts g.coins and records the unlock in
 * storage; equipping just adopts the previewed theme as the new original.
 */
package com.fenlavex.rooms.restaurant;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;

public class Shop extends BaseClass {

    /**
     * tween runs 0 (closed) to 1 (open); lockTween and coinTween pulse the lock and coin icons
     * when a purchase is refused.
     */
    public Tweenable tween = new Tweenable(), lockTween = new Tweenable(), coinTween = new Tweenable();
    Restaurant restaurant;

    /**
     * tweenActive blocks toggle during the open/close animation; scaleTweenActive stops refusal
     * pulses from overlapping.
     */
    boolean shopOpen, unlocked, equipped, tweenActive, lowLevel, scaleTweenActive;
    float iconPulse, iconDeg;
    /**
     * original is the theme index in place when the current category was selected or last
     * equipped.
     */
    int level, price, currentItem, original;
    Storage storage;

    /**
     * A theme whose LEVEL and PRICE entries are both 0 counts as unlocked without a storage check,
     * e.g. theme 0 reads [0][0] = 0 in both tables.
     */
    int[][] LEVEL = {
            {0, 3, 8, 12},
            {0, 2, 5, 11},
            {0, 2, 5, 11},
            {0, 3, 8, 12},
            {0, 2, 5, 11},
            {0, 3, 8, 12}
    };
    int[][] PRICE = {
            {0, 500, 1500, 4000},
            {0, 400, 1200, 3200},
            {0, 400, 1200, 3200},
            {0, 500, 1500, 4000},
            {0, 400, 1200, 3200},
            {0, 500, 1500, 4000}
    };

    static float ARROW_GAP = 155f;

    /**
     * Each slot is filled in the constructor at its category's ordinal, so loop indexes match
     * Category.ordinal().
     */
    Circle[] categoryBounds = new Circle[7];
    Rectangle purchaseBounds = new Rectangle(293, 24, 214, 53);
    /**
     * Arrows sit at x 400 ± 155 (245 and 555) and y 24 + 53 / 2 = 50.5, the vertical centre of the
     * purchase button.
     */
    Circle leftArrow = new Circle(400 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50), rightArrow = new Circle(400 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    Restaurant.Category currentCategory = Restaurant.Category.STOVEL;

    Shop(Game game, Restaurant restaurant) {
        super(game);

        this.restaurant = restaurant;
        this.storage = restaurant.storage;
        categoryBounds[Restaurant.Category.FLOOR.ordinal()] = new Circle(409, 167, 45);
        categoryBounds[Restaurant.Category.BLENDER.ordinal()] = new Circle(598, 139, 45);
        categoryBounds[Restaurant.Category.STOVEL.ordinal()] = new Circle(470, 308, 45);
        categoryBounds[Restaurant.Category.STOVER.ordinal()] = new Circle(591, 308, 45);
        categoryBounds[Restaurant.Category.WALL.ordinal()] = new Circle(244, 391, 45);
        categoryBounds[Restaurant.Category.COUNTER.ordinal()] = new Circle(309, 244, 45);
        categoryBounds[Restaurant.Category.DOOR.ordinal()] = new Circle(88, 356, 45);
    }

    protected static final int THEMES = 4;

    //Various calc methods
    public void toggle() {
        // Ignoring taps mid-animation makes shopOpen flip exactly once per animation.
        if (tweenActive) { return; }

        if (!shopOpen) {
            restaurant.targetAlpha[3] = 0f;
            setupShop();
        }
        else {
            restoreOriginal();
            restaurant.targetAlpha[3] = 1f;
        }

        g.playSound(a.menuButton1S);
        tweenActive = true;
        // The target is picked before shopOpen changes; shopOpen flips only in the COMPLETE
        // callback, so it stays false throughout opening.
        Tween.to(tween, 0, 0.5f).target(!shopOpen ? 1 : 0).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    tweenActive = false;
                    shopOpen = !shopOpen;
                }
            }
        }).start(m.tweenManager);
    }

    private void setupShop() {
        // original must be captured before changeItem(0) so it records the equipped theme;
        // changeItem(0) then reloads that theme and refreshes the price and lock fields.
        setOriginal();
        changeItem(0);
        updateCurrentItem();
    }

    void changeItem(int amount) {
        int current = restaurant.interior[currentCategory.ordinal()];
        // Wraps by one step; with THEMES = 4, theme 3 + 1 becomes 0 and 0 - 1 becomes 3.
        restaurant.interior[currentCategory.ordinal()] = getIndex(current + amount, THEMES);

        // Only FLOOR and WALL reload their assets here; other categories just change the stored
        // index.
        changeLoadedInterior();
        updateCurrentItem();
    }

    void updateCurrentItem() {
        currentItem = restaurant.interior[currentCategory.ordinal()];
        price = PRICE[currentItem][currentItem];
        level = LEVEL[currentItem][currentItem];

        // && binds tighter than ||, so a free, level-0 theme is unlocked even if storage has no
        // record of it.
        unlocked = price == 0 && level == 0 || storage.isUnlocked(currentCategory.ordinal(), currentItem);
        equipped = (original == currentItem);
        lowLevel = g.stats.level < level;
    }

    //Game loop
    void update(float delta) {
        this.delta = delta;
        x = m.xLand;
        y = m.yLand;
        justTouched = m.justTouched;
        isTouched = m.isTouched;

        // Touches are ignored unless the shop is fully open, including while it is closing.
        if (tween.getValue() != 1) { return; }

        //Button logic
        if (justTouched) {
            //Category change
            for (int i = 0; i < categoryBounds.length; i++) {
                if (categoryBounds[i].contains(x, y) && currentCategory.ordinal() != i) {
                    g.playSound(a.menuButtonS);
                    changeCategory(i);
                }
            }

            //Arrows
            if (rightArrow.contains(x, y)) {
                g.playSound(a.menuButton1S);
                changeItem(1);
                // Returning makes one tap act on a single arrow and never also reach the purchase
                // button.
                return;
            }
            if (leftArrow.contains(x, y)) {
                g.playSound(a.menuButton1S);
                changeItem(-1);
                return;
            }

            //If equip/purchase
            if (purchaseBounds.contains(x, y)) {
                equipItem();
            }
        }
    }

    private void changeCategory(int category) {
        // The preview in the old category is undone before switching, then original is captured
        // for the new category.
        restoreOriginal();

        currentCategory = Restaurant.Category.values()[category];
        setOriginal();

        updateCurrentItem();
    }

    private void equipItem() {
        //Unlock
        if (!unlocked && unlockedItem() || unlocked) {
            setOriginal();
            updateCurrentItem();
        }
    }

    private boolean unlockedItem() {
        // The level check comes first, so a player below the required level is never charged and
        // sees the lock pulse rather than the coin pulse.
        if (lowLevel) {
            scaleReq(lockTween);
            return false;
        }

        //Check if can buy
        if (g.coins < price) {
            scaleReq(coinTween);
            return false;
        }

        g.coins -= price;
        g.playSound(a.purchaseS);
        storage.unlock(currentCategory.ordinal(), currentItem);
        return true;
    }

    private void scaleReq(Tweenable tween) {
        if (scaleTweenActive) { return; }

        scaleTweenActive = true;
        // From 0 the value goes to 1 and yoyos three more times (0→1→0→1→0), ending back at 0; the
        // callback uses the engine's default COMPLETE trigger.
        Tween.to(tween, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                scaleTweenActive = false;
            }
        }).start(m.tweenManager);
    }

    //Theme calculations
    private void setOriginal() {
        original = restaurant.interior[currentCategory.ordinal()];
    }

    private void restoreOriginal() {
        // Does nothing unless the restaurant is the active screen.
        if (g.app != restaurant) {return;}
        if (restaurant.interior[currentCategory.ordinal()] != original) {
            restaurant.interior[currentCategory.ordinal()] = original;
            changeLoadedInterior();
        }
    }

    private void changeLoadedInterior() {
        switch (currentCategory) {
            case FLOOR:
                restaurant.loadFloor(restaurant.interior[Restaurant.Category.FLOOR.ordinal()]);
                break;
            case WALL:
                restaurant.loadWall(restaurant.interior[Restaurant.Category.WALL.ordinal()]);
                break;
        }
    }

    public void onPause() {
        // Reverts any previewed but unequipped theme so it is not left in interior while paused.
        if (g.app == restaurant && shopOpen) {
            restoreOriginal();
        }
    }

    //Graphics
    void draw() {
        float iconSize = 0.8f;
        g.drawCoins(0, -58);
        // Coins are always drawn; everything else only while the shop is at least partly open.
        if (tween.getValue() <= 0) { return; }

        for (int i = 0; i < categoryBounds.length; i++) {
            // Icons grow and make one full turn as the shop opens; the selected one also adds
            // g.iconPulse to its scale.
            m.drawTexture(restaurant.upgradeIconR[i], categoryBounds[i].x, categoryBounds[i].y, (tween.getValue() + (currentCategory.ordinal() == i ? g.iconPulse : 0)) * iconSize, 360 * tween.getValue());
            if (i == currentCategory.ordinal()) {
                g.circleTrailParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, 27 * tween.getValue(), tween.getValue() * iconSize);
            }
        }

        // Slides the purchase panel from 120 below its place when closed to its place when fully
        // open.
        float height = -120 + (120 * tween.getValue());

        m.drawTexture(a.shopPurchaseBkR, 400, 50 + height);
        a.font.setColor(Color.WHITE);

        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 400, 50 + height);
        } else {
            if (lowLevel) {
                m.drawTexture(a.shopLockedR, 344, 95 + height);
                // At lockTween = 1 the lock is drawn 1.3× larger and rotated -28 degrees.
                m.drawTexture(a.shopLockR, 307, 99 + height, lockTween.getValue() * 0.3f + 1, lockTween.getValue() * -28);
                a.font.getData().setScale(0.35f);
                a.font.draw(b, Integer.toString(level), 298, 105 + height, 100, 1, false);
            }
            a.font.getData().setScale(0.5f);
            a.font.draw(b, Integer.toString(price), 300, 63 + height, 200, 1, false);
            m.drawTexture(a.shopCoinR, 495, 70 + height, coinTween.getValue() * 0.3f + 1, coinTween.getValue() * 10);
        }

        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + height);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + height);
    }

    /**
     * Wraps only one step past either end, enough for the ±1 and 0 steps changeItem receives.
     */
    private int getIndex(int index, int length) {
        if (index < 0) { return length - 1; }
        if (index >= length) { return 0; }
        return index;
    }
}
