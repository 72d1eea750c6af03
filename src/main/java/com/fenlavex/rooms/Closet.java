/*
 * Runs the closet room, where the player previews, buys, equips and recolours the pet's shirt,
 * hat, glasses, pupils, skin and beard. Each frame, update reads the shared touch snapshot and
 * turns taps on the category icons, arrows, purchase panel and colour button into changes on
 * g.pet, while draw renders the pet, the sliding purchase panel and the sliding colour spectrum.
 * Items of the current category are kept in sortedItemArray, ordered by unlock level and then
 * price, and currentIndex walks that order while the spine index addresses the Prices and Level
 * tables. The pet's committed item per category is kept in original and originalVisibility so that
 * a preview can be undone by restoreOriginal. Assets load asynchronously, and update does nothing
 * else until onDoneLoadingAssets has built the item list.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.Comparator;

public class Closet extends AppHandler {

    static final boolean PORTRAIT = true;
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    Pixmap pixmap;
    Color tmp;
    TextureAtlas atlas;
    TextureRegion backgroundR,  colorPickerR, colorAimR, colorButtonR;

    /**
     * Each Tweenable holds a 0..1 value: colorTween slides the colour picker in, priceTween slides
     * the purchase panel and scales the icons, and lockTween and coinTween pulse the lock and coin
     * icons.
     */
    Tweenable colorTween, priceTween, lockTween, coinTween;
    Vector2 colorPos;
    /**
     * Integer touch position of the last applied colour, so holding a finger still does not
     * reapply the same pixel every frame.
     */
    int prevColX, prevColY;

    TextureRegion[] iconR;
    static float ARROW_GAP = 155.0f;
    boolean originalVisibility;

    /**
     * original is the spine index the pet had committed for the current category before
     * previewing, and currentIndex is the position of the previewed item in sortedItemArray, not a
     * spine index.
     */
    int currentCategory, original, currentIndex;
    /**
     * tweenActive blocks all button input except the exit circle while the picker/panel slide
     * runs, and scaleTweenActive stops a pulse from being restarted mid-animation.
     */
    boolean colorable, equipped, unlocked, lowLevel, colorPickerActive, scaleTweenActive, tweenActive;

    /**
     * Cached by updateCurrentItem for the previewed item. A price of -1 marks an item unlocked by
     * a rewarded video instead of coins.
     */
    int price, level, currentSpineIndex;

    float delta;
    boolean isTouched, justTouched;
    float x, y;

    Rectangle purchaseBounds;
    Circle leftArrow, rightArrow, changeColorBounds, exitCirc, exitColorPickerBounds;
    Circle[] categoryBounds;

    Helper helper;
    Sort sorter;
    Array<Item> sortedItemArray;
    AssetManager manager;
    ShapeRenderer debug;
    Storage storage;

    public static final int SHIRT = 0;
    public static final int HAT = 1;
    public static final int GLASSES = 2;
    public static final int PUPILS = 3;
    public static final int SKIN = 4;
    public static final int BEARD = 5;
    protected static final String folder = "rooms/closet";

    public Closet(Game game) {
        super(game);

        tmp = new Color();
        sorter = new Sort();
        sortedItemArray = new Array<Item>();
        colorTween = new Tweenable();
        priceTween = new Tweenable();
        lockTween = new Tweenable();
        coinTween = new Tweenable();
        colorPos = new Vector2();

        iconR = new TextureRegion[6]; // 6 == # categories
        currentCategory = SHIRT;

        // Both arrows sit on the purchase panel's vertical centre, 24 + 53 / 2 = 50.5, and 155
        // units either side of x = 240, giving centres at 85 and 395.
        purchaseBounds = new Rectangle(133, 24, 214, 53);
        leftArrow = new Circle(240 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2f, 50);
        rightArrow = new Circle(240 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2f, 50);
        changeColorBounds = new Circle(240, 155, 40);
        categoryBounds = new Circle[6];
        exitColorPickerBounds = new Circle(457, 212, 20);

        helper = new Helper(game);
        manager = new AssetManager();
        debug = new ShapeRenderer();
        landscape = false;

        // Unlock state is kept per category and spine index in this store and written out by
        // saveData.
        storage = new Storage(game, "closet");

        setBounds();
    }

    public void saveData() {
        storage.save();
    }

    /**
     * Icon circles form two columns at x = 65 and x = 415 on rows 250, 370 and 490, indexed by the
     * category constants so the loop in update can compare the hit index with currentCategory.
     */
    private void setBounds() {
        categoryBounds[SHIRT] = new Circle(65, 370, 40);
        categoryBounds[HAT] = new Circle(415, 490, 40);
        categoryBounds[GLASSES] = new Circle(65, 490, 40);
        categoryBounds[PUPILS] = new Circle(415, 370, 40);
        categoryBounds[SKIN] = new Circle(65, 250, 40);
        categoryBounds[BEARD] = new Circle(415, 250, 40);
        exitCirc = new Circle(432, 640, 40);
    }

    @Override
    public void update(float delta) {
        // Copies the shared input state into fields so that draw and the helper methods see the
        // same values for the whole frame.
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        // Until both assets are loaded, sortedItemArray and the texture regions are not ready, so
        // no input is handled.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // backInputT acts as a shared half-second debounce. While the picker is open, back only
        // closes the picker instead of leaving the room.
        if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            g.backInputT = .5f;
            if (colorPickerActive)
                toggleColorPicker();
            else
                leave();
        }

        // The exit circle is tested before the tweenActive guard, so it still works during a slide
        // animation.
        if (justTouched) {
            if (exitCirc.contains(x, y))
                leave();
        }

        if (justTouched && !tweenActive) {
            if (!colorPickerActive) {
                for (int i = 0; i < categoryBounds.length; i++) {
                    if (categoryBounds[i].contains(x, y)) {
                        // Tapping the category already shown does nothing, which avoids restoring
                        // and rebuilding the same list.
                        if (currentCategory != i) {
                            g.playSound(a.menuButtonS);
                            changeCategory(i);
                        }
                    }
                }
                if (rightArrow.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    changeItem(1);
                } else if (leftArrow.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    changeItem(-1);
                } else if (purchaseBounds.contains(x, y)) {
                    // The panel button equips or hides an owned item and otherwise tries to buy
                    // it.
                    if (unlocked)
                        equipItem();
                    else
                        purchaseItem();

                } else if (colorable && changeColorBounds.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    toggleColorPicker();
                }
            } else {
                if (exitColorPickerBounds.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    toggleColorPicker();
                }
            }
        }

        // Dragging inside the spectrum strip, y from 1 to 189 and x from 1 to 479, recolours the
        // item continuously while the finger is down.
        if (colorPickerActive) {
            if (isTouched && !tweenActive && y >= 1 && y <= 189) {

                if (x >= 1 && x <= 479) {
                    if ((int) x != prevColX || (int) y != prevColY) {
                        // getColor returns the shared tmp instance, so a copy is passed in case
                        // the helper keeps the reference.
                        helper.setItemColor(currentCategory, getColor((int) x, (int) (190 - y)).cpy());
                        // A zero step keeps the same item and re-equips it, which applies the new
                        // colour to the pet immediately.
                        changeItem(0);
                        colorPos.set(x, y);
                        prevColX = (int) x;
                        prevColY = (int) y;
                    }
                }
            }
        }
    }

    /**
     * Touch y counts up from the bottom while pixmap rows count down from the top. For example,
     * touch y = 100 becomes 190 - 100 = 90 in update and then row 90 + 41 = 131 here.
     */
    private Color getColor(int x, int y) {
        tmp.set(pixmap.getPixel(x, y + 41));
        return tmp;
    }

    /**
     * Opening the picker slides the purchase panel out first and then the picker in after 0.5 s,
     * and closing does the reverse. The tween that finishes last clears tweenActive, at 1 s in
     * both directions.
     */
    private void toggleColorPicker() {
        if (tweenActive)
            return;
        tweenActive = true;
        // colorPickerActive still holds its old value here. When opening (false), the picker tween
        // targets 1 with a 0.5 s delay. When closing (true), it targets 0 at once.
        Tween.to(colorTween, 0, .5f).target(colorPickerActive ? 0 : 1).delay(colorPickerActive ? 0 : .5f)
                .ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int arg0, BaseTween<?> arg1) {
                        if (colorPickerActive)
                            tweenActive = false;
                    }
                }).start(m.tweenManager);
        Tween.to(priceTween, 0, .5f).target(!colorPickerActive ? 0 : 1).delay(!colorPickerActive ? 0 : .5f)
                .ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int arg0, BaseTween<?> arg1) {
                        if (!colorPickerActive)
                            tweenActive = false;
                    }
                }).start(m.tweenManager);
        // The flip comes after both tweens are built because their targets, delays and callback
        // checks depend on the old and new values respectively.
        colorPickerActive = !colorPickerActive;
    }

    /**
     * Pulses an icon for four 0.25 s yoyo legs to show why a purchase was refused. A second
     * request is ignored until the callback clears the flag.
     */
    private void scaleReq(Tweenable t) {
        if (scaleTweenActive)
            return;
        scaleTweenActive = true;
        Tween.to(t, 0, .25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int arg0, BaseTween<?> arg1) {
                        scaleTweenActive = false;
                    }
                }).start(m.tweenManager);
    }

    /**
     * The level requirement is checked before the price, so an item above the player's level
     * pulses the lock even when it is affordable.
     */
    private void purchaseItem() {
        if (lowLevel)
            scaleReq(lockTween);
        else {
            // A video item is not unlocked here. It is unlocked by onCompletedVideoAd once the
            // reward arrives.
            if (price == -1) // video ad
                g.showRewarded(1);
            else if (g.coins < price)
                scaleReq(coinTween);
            else {
                g.playSound(a.purchaseS);
                g.coins -= price;
                unlockItem();
            }
        }
    }

    /**
     * Unlocks whatever category and spine index are current when the callback fires, so it relies
     * on the selection not changing while the ad plays.
     */
    public void onCompletedVideoAd() {
        g.playSound(a.stickers_normalS);
        unlockItem();
    }

    /**
     * Buying also equips, which commits the purchased item as the new original.
     */
    private void unlockItem() {
        storage.unlock(currentCategory, currentSpineIndex);
        equipItem();
    }

    /**
     * For hideable categories, this flips visibility depending on whether the committed item is
     * equipped. It then records the pet's current state as the new original, so the previewed item
     * stays after leaving the category.
     */
    private void equipItem() {
        // toggles visibility of the current category's item
        boolean changed = setVisibility(!helper.isItemEquipped(currentCategory, original));
        // PUPILS and SKIN have no visibility flag, so setVisibility returns false and no switch
        // sound plays, though the item is still committed below.
        if (changed)
            g.playSound(a.lightSwitchS);
        setOriginalAndCurrentIndex();
        updateCurrentItem();
    }

    // sets visibility when base item active, returns true if effective

    private boolean setVisibility(boolean b) {
        switch (currentCategory) {
            case SHIRT:
                g.pet.shirtVisible = b;
                g.pet.equipDefaultShirt();
                return true;
            case HAT:
                g.pet.hatVisible = b;
                g.pet.equipDefaultHat();
                return true;
            case GLASSES:
                g.pet.glassesVisible = b;
                g.pet.equipDefaultGlasses();
                return true;
            case BEARD:
                g.pet.beardVisible = b;
                g.pet.equipDefaultBeard();
                return true;
            default:
                return false;
        }
    }

    // Returns index within sorted array from original array index

    int getItemOrderFromSpineIndex(int spineIndex) {
        for (int i = 0; i < sortedItemArray.size; i++) {
            if (sortedItemArray.get(i).spineIndex == spineIndex) {
                return i;
            }
        }
        // not found
        return -1;
    }

    // Returns spine index from order in sorted array

    int getSpineIndexFromItemOrder(int itemOrder) {
        for (int i = 0; i < sortedItemArray.size; i++) {
            Item item = sortedItemArray.get(i);
            if (i == itemOrder) {
                return item.spineIndex;
            }
        }
        // not found
        return -1;
    }

    /**
     * Moves the preview by deltaIndex with wrap-around, writes the chosen spine index onto the pet
     * and re-equips that slot. A step of 0 only refreshes the current item, for example after a
     * colour change or resume.
     */
    void changeItem(int deltaIndex) {
        switch (currentCategory) {
            case SHIRT:
                currentIndex = getClampedValue(currentIndex + deltaIndex, Prices.SHIRT.length);
                g.pet.shirt = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultShirt();
                break;
            case HAT:
                currentIndex = getClampedValue(currentIndex + deltaIndex, Prices.HAT.length);
                g.pet.hat = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultHat();
                break;
            case GLASSES:
                currentIndex = getClampedValue(currentIndex + deltaIndex, Prices.GLASSES.length);
                g.pet.glasses = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultGlasses();
                break;
            case PUPILS:
                currentIndex = getClampedValue(currentIndex + deltaIndex, Prices.PUPILS.length);
                g.pet.pupils = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultPupils();
                break;
            case SKIN:
                currentIndex = getClampedValue(currentIndex + deltaIndex, Prices.SKIN.length);
                g.pet.skin = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultSkin();
                break;
            case BEARD:
                currentIndex = getClampedValue(currentIndex + deltaIndex, Prices.BEARD.length);
                g.pet.beard = getSpineIndexFromItemOrder(currentIndex);
                g.pet.equipDefaultBeard();
                break;
            default :
        }

        // Previewing an item forces hideable categories visible. restoreOriginal puts back
        // originalVisibility if the preview is not committed.
        setVisibility(true);
        updateCurrentItem();
    }

    /**
     * Rebuilds the list for currentCategory from the price and level tables. It must run before
     * any index conversion, because both lookups search only this list.
     */
    private void createSortedItemArray() {
        sortedItemArray.clear();
        switch (currentCategory) {
            case SHIRT:
                for (int i = 0; i < Prices.SHIRT.length; i++)
                    sortedItemArray.add(new Item(i, Prices.SHIRT[i] + 100000 * Level.SHIRT[i]));
                break;
            case HAT:
                for (int i = 0; i < Prices.HAT.length; i++)
                    sortedItemArray.add(new Item(i, Prices.HAT[i] + 100000 * Level.HAT[i]));
                break;
            case GLASSES:
                for (int i = 0; i < Prices.GLASSES.length; i++)
                    sortedItemArray.add(new Item(i, Prices.GLASSES[i] + 100000 * Level.GLASSES[i]));
                break;
            case PUPILS:
                for (int i = 0; i < Prices.PUPILS.length; i++)
                    sortedItemArray.add(new Item(i, Prices.PUPILS[i] + 100000 * Level.PUPILS[i]));
                break;
            case SKIN:
                for (int i = 0; i < Prices.SKIN.length; i++)
                    sortedItemArray.add(new Item(i, Prices.SKIN[i] + 100000 * Level.SKIN[i]));
                break;
            case BEARD:
                for (int i = 0; i < Prices.BEARD.length; i++)
                    sortedItemArray.add(new Item(i, Prices.BEARD[i] + 100000 * Level.BEARD[i]));
                break;
            default :
        }
        sortItemArray();
    }

    // sorts array by price and 'level'

    void sortItemArray() {
        sorter.sort(sortedItemArray, new Comparator<Item>(){
            @Override
            public int compare(Item a, Item b) {
                return (a.value - b.value);
            }
        });
    }

    /**
     * The old category is restored before currentCategory changes, because restoreOriginal uses
     * currentCategory and original to decide what to undo.
     */
    private void changeCategory(int category) {
        restoreOriginal();
        currentCategory = category;
        createSortedItemArray();
        setOriginalAndCurrentIndex();
        changeItem(0);
        updateCurrentItem();
    }

    /** original array index */

    private void setOriginalAndCurrentIndex() {

        switch (currentCategory) {
            case SHIRT:
                original = g.pet.shirt;
                originalVisibility = g.pet.shirtVisible;
                break;
            case HAT:
                original = g.pet.hat;
                originalVisibility = g.pet.hatVisible;
                break;
            case GLASSES:
                original = g.pet.glasses;
                originalVisibility = g.pet.glassesVisible;
                break;
            case PUPILS:
                original = g.pet.pupils;
                originalVisibility = true;
                break;
            case SKIN:
                original = g.pet.skin;
                originalVisibility = true;
                break;
            case BEARD:
                original = g.pet.beard;
                originalVisibility = g.pet.beardVisible;
                break;
        }
        // Converts the committed spine index into a position in the sorted list, so the arrows
        // start from the item the pet wears.
        currentIndex = getItemOrderFromSpineIndex(original);
    }

    /**
     * Undoes any uncommitted preview for the current category and then reloads the pet's clothes.
     */
    private void restoreOriginal() {
        // Skipped when another room is active, so a late pause or dispose cannot overwrite the pet
        // with this room's stale snapshot.
        if (g.app != this) return;
        switch (currentCategory) {
            case SHIRT:
                g.pet.shirt = original;
                g.pet.shirtVisible = originalVisibility;
                break;
            case HAT:
                g.pet.hat = original;
                g.pet.hatVisible = originalVisibility;
                break;
            case GLASSES:
                g.pet.glasses = original;
                g.pet.glassesVisible = originalVisibility;
                break;
            case PUPILS:
                g.pet.pupils = original;
                break;
            case SKIN:
                g.pet.skin = original;
                break;
            case BEARD:
                g.pet.beard = original;
                g.pet.beardVisible = originalVisibility;
                break;
        }
        g.pet.resetClothes();
    }

    /** Depends on spine index */

    void updateCurrentItem() {
        currentSpineIndex = getSpineIndexFromItemOrder(currentIndex);
        price = Prices.CLOTHES[currentCategory][currentSpineIndex];
        level = Level.CLOTHES[currentCategory][currentSpineIndex];
        unlocked = (price == 0 && level == 0) ? true : storage.isUnlocked(currentCategory, currentSpineIndex);

        equipped = helper.isItemEquipped(currentCategory, original);
        // A hidden committed item is shown as not equipped, so the panel offers equip and not
        // unequip.
        if (equipped && !originalVisibility)
            equipped = false;
        lowLevel = g.stats.level < level;

        colorable = false;

        // Pupils are never offered the colour button, and other categories are colourable only
        // when the helper lists the spine index.
        if (currentCategory != PUPILS) {
            colorable = Tools.arrayContainsValue(helper.getColoredItemsArray(currentCategory), currentSpineIndex);
        }
    }

    /**
     * Puts the committed look back before pausing so a preview is not kept as the pet's state.
     */
    public void onPause() {
        restoreOriginal();
    }

    /**
     * Re-applies the previewed item that onPause reverted, but only if this room is still the
     * active one.
     */
    public void onResume() {
        if (g.app != this) return;
        changeItem(0);
    }

    @Override
    public void load() {
        g.m.setOrientation(PORTRAIT);
        g.app = this;
        loadAssets();
    }

    /**
     * Queues both files on the room's own AssetManager. updateAssets then polls it from update
     * each frame.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/colorSpectrum.png", Texture.class);
    }

    /**
     * manager.update() returns true once everything queued has finished loading. Until then, only
     * loadingProgress advances.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            colorAimR = atlas.findRegion("colorAim");
            colorButtonR = atlas.findRegion("colorButton");
            Tools.loadArray(atlas, iconR, "icon");
            Texture colorSpectrum = manager.get(folder + "/colorSpectrum.png", Texture.class);
            // Uses the top-left 480 by 231 area of the spectrum texture as the drawable picker.
            colorPickerR = new TextureRegion(colorSpectrum, 480, 231);
            // Pixel colours are read from a separate Pixmap loaded from the same file, and any
            // earlier Pixmap is disposed first so its native memory is released on reload.
            if (pixmap != null)
                pixmap.dispose();
            pixmap = new Pixmap(Gdx.files.internal(folder + "/colorSpectrum.png"));
            loadingAssets = false;
            onDoneLoadingAssets();
        }
    }

    /**
     * Builds the list and the snapshot before changeItem(0), because changeItem resolves the item
     * through sortedItemArray and currentIndex.
     */
    private void onDoneLoadingAssets() {
        createSortedItemArray();
        setOriginalAndCurrentIndex();
        g.pet.setShadowActive(true);
        g.pet.setSize(1);
        // Starts the purchase panel fully in view, since the picker is closed on entry.
        priceTween.setValue(1);
        changeItem(0);
        updateCurrentItem();
    }

    @Override
    public void dispose() {
        restoreOriginal();
        manager.clear();
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    @Override
    public void draw() {

        b.begin();
        // The background is drawn opaque with blending off, and blending is turned back on for
        // everything after it.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        g.pet.draw(240, 230, delta);
        g.pet.moveEyesRandomly(delta);

        for (int i = 0; i < categoryBounds.length; i++) {
            if (i == currentCategory) {
                // Only the selected category gets the particle ring. Its radius and alpha shrink
                // with priceTween, so it fades out while the picker is open.
                g.circleTrailParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, 0.95f * (34 * priceTween.getValue()), 0.85f *
                        priceTween.getValue(), true, false, .8f, Colors.MOY_PURPLE);
            }
            m.drawTexture(iconR[i], categoryBounds[i].x, categoryBounds[i].y,
                    priceTween.getValue() * (1f + (currentCategory == i ? g.iconPulse : 0)), priceTween.getValue() * 360);
        }

        // Offsets the whole panel vertically. priceTween = 1 gives 0, fully in view, and 0 gives
        // -120, which pushes it below the screen.
        float heightToDraw = -120f + priceTween.getValue() * 120f;

        // An unowned video item gets the video backdrop, and every other item gets the coin
        // backdrop.
        if (!unlocked && price == -1)// video ad
            m.drawTexture(a.shopVideoBkR, 240, 50 + heightToDraw);
        else
            m.drawTexture(a.shopPurchaseBkR, 240, 50 + heightToDraw);

        a.font.setColor(Color.WHITE);

        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240, 50 + heightToDraw);
        } else {
            // The lock badge shows the required level, and its lock icon grows and tilts with
            // lockTween when scaleReq pulses it.
            if (lowLevel) {
                m.drawTexture(a.shopLockedR, 184, 95 + heightToDraw);
                m.drawTexture(a.shopLockR, 147, 99 + heightToDraw, 1f + .3f * lockTween.getValue(), -28 * lockTween.getValue());

                a.font.getData().setScale(.35f);
                a.font.draw(b, Integer.toString(level), 138, 105 + heightToDraw, 100, 1, false);
            }
            // The coin price is hidden for free items and for video items, whose price is -1.
            if (price > 0) {
                a.font.getData().setScale(.5f);
                a.font.draw(b, Integer.toString(price), 140, 63 + heightToDraw, 200, 1, false);
                m.drawTexture(a.shopCoinR, 335, 70 + heightToDraw, 1f + .3f * coinTween.getValue(), 10 * coinTween.getValue());
            }
        }

        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + heightToDraw);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + heightToDraw);

        if (colorable)
            m.drawTexture(colorButtonR, changeColorBounds.x, changeColorBounds.y, priceTween.getValue(),
                    priceTween.getValue() * 360);

        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2,
                exitCirc.y - a.h(a.button_exitR) / 2);

        g.drawLevel(0);
        g.drawCoins(0, 120);
        drawColorPicker();
        b.end();
    }

    /**
     * The picker slides from y = -240 at colorTween = 0 up to 0 at 1. The aim marker keeps its
     * touch position and moves with the strip.
     */
    private void drawColorPicker() {
        float heightToDraw = -240f + colorTween.getValue() * 240f;

        b.draw(colorPickerR, 0, heightToDraw);
        m.drawTexture(colorAimR, colorPos.x, colorPos.y + heightToDraw);
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Pairs an item's index in the price and level tables with its sort key.
     */
    class Item {
        int spineIndex;
        int value;

        Item(int s, int v) {
            spineIndex = s;
            value = v;
        }
    }

    /**
     * Wraps instead of clamping: with length 5, -1 becomes 4 and 5 becomes 0. Only one step out of
     * range is corrected, which is enough for the deltas of -1, 0 and 1 used here.
     */
    private int getClampedValue(int value, int length) {
        if (value < 0)
            value = length - 1;
        else if (value >= length)
            value = 0;
        return value;
    }
}
