/*
 * Runs an in-game shop for outdoor themes. The arrow buttons step outdoor.theme through
 * Outdoor.THEMES and reload the background and house, so each theme is previewed live. The
 * purchase button buys a locked theme or equips an unlocked one. toggle opens and closes the
 * panel. Opening records the current theme as original, slides the room UI away and cuts off
 * normal input. Closing writes original back, so only a theme that equipItem made the new original
 * stays in place. Unlocks are kept in a Storage named "outdoorShop", and save persists them.
 */
package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

public class Shop extends BaseClass
{
    /**
     * Category key passed with currentItem to every Storage unlock and lookup.
     */
    int currentCategory;
    int currentItem;
    /**
     * Theme in effect outside the preview; restoreOriginal writes it back, and equipItem replaces
     * it with the previewed theme.
     */
    int original;
    Outdoor outdoor;
    Storage storage;

    /**
     * Arrows sit 155 units either side of x 400, at the purchase button's vertical centre (24 +
     * 53/2 = 50.5), each with a 50-unit touch radius.
     */
    Rectangle purchaseBounds = new Rectangle(293, 24, 214, 53);
    static float ARROW_GAP = 155;
    /**
     * Slide progress of the panel, 0 closed to 1 open, read by draw to compute the offset.
     */
    Tweenable tween = new Tweenable();
    boolean active;
    /**
     * True while a toggle slide runs; it blocks touches in update and blocks further toggles.
     */
    boolean tweenActive;
    boolean unlocked;
    boolean equipped;
    boolean lowLevel;
    /**
     * Lets only one requirement pulse (lock or coin) run at a time.
     */
    boolean scaleTweenActive;
    Tweenable lockTween = new Tweenable();
    Tweenable coinTween = new Tweenable();
    boolean chatActive;
    Circle leftArrow = new Circle(400 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2,50);
    Circle rightArrow = new Circle(400 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2,50);
    int price;
    int level;

    Shop(Game game, Outdoor outdoor)
    {
        super(game);
        this.outdoor = outdoor;
        storage = new Storage(game, "outdoorShop");
    }

    void save()
    {
        storage.save();
    }

    void update(boolean justTouched, float x, float y, float delta)
    {
        // Touch state is stored on the base fields every frame, even when the shop ignores the
        // touch.
        this.justTouched = justTouched;
        this.x = x;
        this.y = y;
        this.delta = delta;
        if(!justTouched || !active || tweenActive)
            return;
        // Right arrow is tested first, then left, then the purchase button, so an overlapping
        // touch takes only the first match.
        if(rightArrow.contains(x,y))
        {
            g.playSound(a.menuButton1S);
            changeItem(1);
        }
        else if(leftArrow.contains(x,y))
        {
            g.playSound(a.menuButton1S);
            changeItem(-1);
        }
        else if(purchaseBounds.contains(x,y))
        {
            equipItem();
        }
    }

    void setOriginal()
    {
        original = outdoor.theme;
    }

    void restoreOriginal() {
        outdoor.theme = original;
        outdoor.loadBackground();
        outdoor.loadHouse();
    }

    void onPause()
    {
        // Reverts the live preview to the equipped theme only while the outdoor room is the
        // current app and the shop is open.
        if(g.app == g.outdoor && active)
            restoreOriginal();
    }

    void equipItem()
    {
        // Short-circuit means unlockedItem, which can spend coins, runs only for locked items; an
        // unlocked item goes straight to being equipped.
        if(!unlocked && unlockedItem() || unlocked)
        {
            setOriginal();
            // Called after setOriginal so equipped comes out true and, after a purchase, unlocked
            // is re-read from storage.
            updateCurrentItem();
        }
    }

    boolean unlockedItem()
    {
        // Level is checked before coins, so an under-level item pulses the lock even when coins
        // are short too. For example, price 300 and 250 coins pulses the coin and deducts nothing.
        if (lowLevel)
        {
            scaleReq(lockTween);
            return false;
        }
        else if (g.coins < price)
        {
            scaleReq(coinTween);
            return false;
        }
        g.coins -= price;
        g.playSound(a.purchaseS);
        storage.unlock(currentCategory, currentItem);
        return true;
    }

    void scaleReq(Tweenable tweenable)
    {
        if (scaleTweenActive)
            return;
        scaleTweenActive = true;
        // Swings the value toward 1 and back with yoyo repeats; draw uses it to enlarge and rotate
        // the lock or coin. The callback clears the guard when the tween ends.
        Tween.to(tweenable, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3,0).setCallback(new TweenCallback()
        {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                scaleTweenActive = false;
            }
        }).start(m.tweenManager);
    }

    void changeItem(int i)
    {
        // Wraps by one step, for example with 5 themes, 4 + 1 gives 0 and 0 - 1 gives 4.
        outdoor.theme = getIndex(outdoor.theme + i, Outdoor.THEMES);
        outdoor.loadBackground();
        outdoor.loadHouse();
        updateCurrentItem();
    }

    void updateCurrentItem()
    {
        currentItem = outdoor.theme;
        price = Prices.OUTDOOR_THEME[currentItem];
        level = Level.OUTDOOR_THEME[currentItem];
        // A theme with price 0 and level 0 counts as free and unlocked without a storage entry.
        unlocked = price == 0 && level == 0 || storage.isUnlocked(currentCategory, currentItem);
        // Compares against original, so the previewed theme shows as equipped only once it is the
        // saved choice.
        equipped = currentItem == original;
        lowLevel = g.stats.level < level;
    }

    void onSetupShop()
    {
        setOriginal();
        updateCurrentItem();
        setUIVisible(false);
        // Setting a null input processor stops all normal room input while the shop handles its
        // own touches through update.
        setNormalInputActive(false);
    }

    void onCloseShop()
    {
        restoreOriginal();
        setUIVisible(true);
        setNormalInputActive(true);
    }

    void setNormalInputActive(boolean b) {
        if (b)
            outdoor.input.setActive();
        else
            Gdx.input.setInputProcessor(null);
    }

    private void setUIVisible(boolean b)
    {
        // Showing waits 0.5 s before raising moveTween to 145, while hiding starts at once toward
        // 0. Paired with toggle's delays, the room UI and the panel never slide at the same time.
        Tween.to(outdoor.moveTween, 0, 0.5f).delay(b ? 0.5f : 0).ease(b ? TweenEquations.easeOutQuint : TweenEquations.easeInQuint).target(b ? 145 : 0)
                .start(m.tweenManager);
    }

    public void toggle()
    {
        if (tweenActive)
            return;
        if(!active)
            onSetupShop();
        else
            onCloseShop();
        tweenActive = true;
        // target and delay read active before it flips, so opening slides in after 0.5 s and
        // closing slides out at once.
        Tween.to(tween, 0, 0.5f).target(active ? 0 : 1).delay(active ? 0f : 0.5f).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if(i == TweenCallback.COMPLETE) {
                    tweenActive = false;
                    // active changes only when the slide completes, so touches are ignored during
                    // the whole opening slide.
                    active = !active;
                }
            }
        }).start(m.tweenManager);
    }

    void draw()
    {
        if (tween.getValue() <= 0)
            return;
        // Maps progress to a vertical shift: 0 gives -120 (off screen), 0.5 gives -60, 1 gives 0.
        float offset = tween.getValue() * 120 - 120;
        m.drawTexture(a.shopPurchaseBkR, 400, offset + 50);
        a.font.setColor(Color.WHITE);
        if(unlocked)
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 400, offset + 50);
        else
        {
            // The lock and required level appear only when the player's level is too low, while
            // the price and coin appear for every locked item.
            if(lowLevel)
            {
                m.drawTexture(a.shopLockedR, 344, offset + 95);
                m.drawTexture(a.shopLockR,307,offset + 99,1 + lockTween.getValue() * 0.3f,lockTween.getValue()*-28);
                a.font.getData().setScale(0.35f);
                a.font.draw(b,Integer.toString(level),298,offset + 105,100,Align.center,false);
            }
            a.font.getData().setScale(0.5f);
            a.font.draw(b, Integer.toString(price), 300, offset + 63, 200, Align.center, false);
            m.drawTexture(a.shopCoinR, 495, offset + 70,1 + coinTween.getValue() * 0.3f,coinTween.getValue()*10);
        }
        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + offset);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + offset);
    }

    /**
     * Handles only single-step overruns: any negative index maps to the last item and any index at
     * or past the end maps to 0.
     */
    private int getIndex(int index, int totalSize) {
        if (index < 0)
            return totalSize - 1;
        else if (index >= totalSize)
            return 0;
        return index;
    }
}
