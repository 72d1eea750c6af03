/*
 * Runs the sidebar menu and the full-screen app picker. update copies this frame's delta, touch
 * flag and touch position from m, then handleInput sends a tap either to the open app window
 * (close, launch an icon, pick a category) or to the sidebar (open or close it, press one of its
 * four buttons). Two Tweenables drive everything drawn: menuTween fans the sidebar buttons out,
 * and appWindowTween fades and slides the picker in. draw and drawAppWindow read them every frame.
 * appWindowOpen only flips when the window tween completes, so input switches modes only after the
 * animation ends.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Breadcrumb;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Menu extends BaseClass {
    /**
     * Ids listed here get the "New" badge in drawAppWindow; with this empty, no game shows one.
     */
    static final int[] GAMES_NEW = {};
    static final int[] ROOMS_NEW = {
            23,
    };

    /**
     * Sidebar buttons zigzag around x = 62, so their centres alternate between 83 and 41.
     */
    static float BTN_OFFSET = 21;

    ShapeRenderer renderer = new ShapeRenderer();

    public float delta;
    private boolean justTouched, tweenActive, appWindowTweening, closetCrumb, roomCrumb;

    public boolean openingMenu, appWindowOpen;
    private float x, y;
    int[] NEWS = GAMES_NEW;

    /**
     * Each entry is an icon id, and its position in the array is the icon slot in appIconBounds.
     * The first four orders hold game ids, which are passed to loadGame and index gameIconR.
     */
    public static final int[] arcadeOrder =
            {37,
                    4,
                    38,
                    1,
                    21,
                    18,
                    10,
                    8,
                    11,
                    15,
                    32,
                    0,
                    30,
                    52
            };

    public static final int[] actionOrder =
            {35,
                    3,
                    40,
                    25,
                    28,
                    12,
                    43,
                    31,
                    29,
                    42,
                    36,
                    50,
                    53,
                    57
            };

    public static final int[] vehicleOrder =
            {6,
                    19,
                    13,
                    16,
                    23,
                    48,
                    24,
                    27,
                    46,
                    45,
                    17,
                    2,
                    33,
                    51
            };

    public static final int[] puzzleOrder =
            {26,
                    5,
                    34,
                    39,
                    49,
                    41,
                    47,
                    14,
                    44,
                    20,
                    7,
                    9,
                    22,
                    54,
                    55,
                    56
            };

    /**
     * Recreation and casual orders hold room ids, which are passed to loadRoom and index roomIconR
     * instead of game icons.
     */
    public static final int[] recreationOrder =
            {1,
                    2,
                    4,
                    5,
                    7,
                    8,
                    10,
                    11,
                    12,
                    13,
                    14,
                    17,
                    22
            };

    public static final int[] casualOrder =
            {0,
                    3,
                    9,
                    6,
                    15,
                    16,
                    18,
                    19,
                    20,
                    21,
                    23
           };

    /**
     * Indexed by CATEGORY.ordinal(), so this order must match the enum declaration order.
     */
    public static final int[][] categoryOrder = {
            arcadeOrder,
            actionOrder,
            vehicleOrder,
            puzzleOrder,
            recreationOrder,
            casualOrder
    };

    /**
     * appIconsR stays null until the window is first opened or a category is tapped;
     * toggleAppsWindow fills it with game icons before anything is drawn.
     */
    int[] appOrder = arcadeOrder;
    TextureRegion[] appIconsR;
    CATEGORY category = CATEGORY.ARCADE;
    /**
     * The ordinal doubles as the 80-pixel segment of the top category bar, both for hit testing
     * and for the highlight position.
     */
    enum CATEGORY {
        ARCADE,
        ACTION,
        VEHICLE,
        PUZZLE,
        RECREATION,
        CASUAL,
    }

    //Bounds
    Rectangle menuBounds = new Rectangle(18, 47, 77, 78);
    Circle closeAppWindowBounds = new Circle(445, 765, 35);
    /**
     * The index of each circle selects the switch case in handleInput, the menuButtonR texture and
     * the breadcrumb check in draw (0 uses roomCrumb, 1 uses closetCrumb).
     */
    Circle[] menuBtnBounds = {
            new Circle(62 + BTN_OFFSET, 180, 40),
            new Circle(62 - BTN_OFFSET, 260, 40),
            new Circle(62 + BTN_OFFSET, 340, 40),
            new Circle(62 - BTN_OFFSET, 420, 40),
    };
    /**
     * handleInput and drawAppWindow index this by position in appOrder, so no category order may
     * exceed 100 entries.
     */
    Circle[] appIconBounds = new Circle[100]; //size must be greater than how many games we have

    //Temps
    Vector2 start = new Vector2(), end = new Vector2();

    //Tweens
    Tweenable menuTween = new Tweenable();
    Tweenable appWindowTween = new Tweenable();

    /**
     * Lays out icon slots in rows of 4 then 3. The second row is shifted 60 pixels right and each
     * row is 95 pixels lower. Trace: slots 0 to 3 sit at x 60, 180, 300, 420 with y 135. At slot 4
     * the column count hits 4, so x resets to 120 and y becomes 230. At slot 7 the count hits 3,
     * so x returns to 60 and y becomes 325.
     */
    public Menu(final Game game) {
        super(game);

        //Assign game icon bounds, rows alternate between 4 and 3 icons
        float x = 60;
        float y = 135;

        int offsetFactor = 0; //0-1
        int column = 0;
        for (int i = 0; i < appIconBounds.length; i++) {
            if (i > 0) {
                // The modulus uses 4 on unshifted rows and 3 on shifted rows. Column is at least 1
                // here because it is incremented after every slot.
                if (column % ((offsetFactor == 0 ? 4 : 3)) == 0) {
                    offsetFactor = (offsetFactor + 1) % 2;
                    x = 60 + (offsetFactor == 0 ? 0 : 60);
                    y += 95;
                    column = 0;
                }
            }

            appIconBounds[i] = new Circle(x, y, 46);
            x += 120;
            column++;
        }
    }

    /**
     * Snapshots input once per frame so every check in handleInput sees the same touch.
     */
    public void update(float dt) {
        delta = g.delta;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        handleInput();
    }

    /**
     * The menuTween check blocks taps only while tweenActive is set and the sidebar is less than
     * 80% open.
     */
    boolean inputDisabled() {
        return g.appTransition.active()
                || tweenActive && menuTween.getValue() < 0.8f
                || g.roomShop.active
                || g.roomShop.tweenActive
                || g.mainRoom.changingRoom
                || g.mainRoom.kitchen.fridgeActive()
                || g.mainRoom.bathroom.washerActive()
                || g.mainRoom.bathroom.toilet;
    }

    void handleInput() {
        if (inputDisabled()) return;

        // Setting g.backInputT to 0.5 means another back press is only taken once it has dropped
        // below zero again.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            if (appWindowOpen) toggleAppsWindow();

        }

        if (justTouched) {

            //Open app window input
            if (appWindowOpen) {

                //Escape menu
                if (closeAppWindowBounds.contains(x, y)) {
                    toggleAppsWindow();

                    g.playSound(a.menuButtonS);
                }

                //Loading games
                for (int i = 0; i < appOrder.length; i++) {
                    if (appIconBounds[i].contains(x, y)) {
                        g.playSound(a.menuButton1S);

                        if (category == CATEGORY.RECREATION || category == CATEGORY.CASUAL) {
                            g.appLoader.loadRoom(appOrder[i]);
                        } else {
                            g.appLoader.loadGame(appOrder[i]);
                        }
                    }
                }

                //Category selection
                if (y < 72) {
                    // The old ordinal is read before the new category is assigned, so the sound
                    // only plays when the category changes. Example: x = 430 gives floor(5.375) =
                    // 5, which is CASUAL. Larger x is clamped to 5.
                    if (category.ordinal() != (category = CATEGORY.values()[Math.min(5, MathUtils.floor(x / 80))]).ordinal()) {
                        g.playSound(a.menuButtonS);
                    }

                    // Swaps the icon set, order and badge list together so the drawn icons and the
                    // ids they launch match.
                    if (category == CATEGORY.RECREATION || category == CATEGORY.CASUAL) {
                        appIconsR = a.roomIconR;
                        appOrder = categoryOrder[category.ordinal()];
                        NEWS = ROOMS_NEW;
                    } else {
                        appIconsR = a.gameIconR;
                        appOrder = categoryOrder[category.ordinal()];
                        NEWS = GAMES_NEW;
                    }
                }
            }
            else //Main menu input
            {
                //Open menu input
                if (menuBounds.contains(x, y)) {
                    toggleMenu();
                }

                // The sidebar buttons only respond once the fan-out animation is more than 80%
                // complete.
                if (menuTween.getValue() > 0.8f && !appWindowOpen) {
                    for (int i = 0; i < menuBtnBounds.length; i++) {
                        if (menuBtnBounds[i].contains(x, y)) {

                            switch (i) {

                                case 0: //Shop button
                                    openShop();
                                    break;

                                case 1: //Closet button
                                    g.playSound(a.menuButtonS);
                                    // Queues the closet as the next app and starts the transition
                                    // instead of loading it directly.
                                    g.appToLoad = g.closet;
                                    g.appTransition.start(0);
                                    break;

                                case 2: //Apps window button
                                    toggleAppsWindow();
                                    break;

                                case 3: //Settings window button
                                    // Closes the sidebar first, then opens the settings window.
                                    toggleMenu();
                                    g.toggleMenuWindow(g.settingsTween, 0);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the sidebar, toggles the shop and the stats display, and clears the input processor.
     */
    private void openShop() {
        toggleMenu();
        g.roomShop.toggle();
        g.stats.toggle();
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Each call reverses direction and tweens from the current value, so calling it mid-animation
     * turns the buttons around smoothly over up to one second.
     */
    public void toggleMenu() {
        openingMenu = !openingMenu;

        Tween.to(menuTween, 0, 1).target(openingMenu ? 1 : 0).ease(TweenEquations.easeOutCubic).start(m.tweenManager);

        g.playSound(a.menuButtonS);
    }

    /**
     * Room 22 marks the closet button. Any other crumb matching the current room marks the shop
     * button. Flags are only set true here, never cleared.
     */
    private void checkForBreadcrumbs() {
        for (Breadcrumb bc : g.breadcrumbs) {
            if (bc.room == 22) closetCrumb = true;
            else if (bc.room == g.mainRoom.room) roomCrumb = true;
        }
    }

    /**
     * Calls made while the window is still animating are ignored, so the open and close steps
     * always alternate.
     */
    private void toggleAppsWindow() {
        if (appWindowTweening) return;

        appWindowTweening = true;
        Gdx.input.setInputProcessor(null);

        // The banners, coins and stats hidden here are restored in the completion callback when
        // the window closes.
        if (!appWindowOpen) {
            communicator.showBanners(false);
            toggleMenu(); //Turn sidebar button back into x button
            g.toggleCoins();
            g.stats.toggle();

            if (appIconsR == null) appIconsR = a.gameIconR;
        }

        // Opening waits 0.5 s so the sidebar can start folding away first. Closing starts at once.
        Tween.to(appWindowTween, 0, 0.5f)
                .target(appWindowOpen ? 0 : 1)
                .delay(appWindowOpen ? 0 : 0.5f)
                .ease(TweenEquations.easeOutCubic)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        // The open flag flips only when the tween finishes, so handleInput keeps
                        // treating taps as window input until then.
                        if (i == TweenCallback.COMPLETE) {
                            appWindowTweening = false;
                            appWindowOpen = !appWindowOpen;

                            if (!appWindowOpen) {
                                communicator.showBanners(true);
                                g.mainRoom.setInputProcessor();
                                g.stats.toggle();
                                g.toggleCoins();
                            }
                        }
                    }
                })
                .start(m.tweenManager);
    }

    //Draw Methods
    public void draw() {
        //Menu overlay buttons
        for (int i = menuBtnBounds.length - 1; i >= 0; i--) {

            //Divide up the menu tween into four different parts (because there are four buttons)
            //and manipulate value accordingly
            float t = menuTween.getValue(),
                  value = 0,
                  intervalRange, intervalStart, intervalEnd,
                  prevX, prevY,
                  destX, destY,
                  x, y;

            // Each of the four buttons takes a quarter of the tween range. Example: at t = 0.6,
            // button 2 spans 0.5 to 0.75, giving value = (0.6 - 0.5) / 0.25 = 0.4. Buttons 0 and 1
            // are at 1 and button 3 is at 0.
            intervalRange = 1 / (float) menuBtnBounds.length;
            intervalStart = intervalRange * i;
            intervalEnd = intervalRange + intervalStart;
            if (t >= intervalStart && t <= intervalEnd) {
                value = (t - intervalStart) / intervalRange;
            } else if (t > intervalEnd) {
                value = 1;
            }

            //Get path points
            prevX = i == 0 ? 56.8f : menuBtnBounds[i - 1].x;
            prevY = i == 0 ? 84 : menuBtnBounds[i - 1].y;
            destX = menuBtnBounds[i].x;
            destY = menuBtnBounds[i].y;

            // Linear interpolation: at value 0.5 the button sits halfway between the previous
            // point and its own resting place.
            x = (destX - prevX) * value + prevX;
            y = (destY - prevY) * value + prevY;

            //Show lines connecting buttons when opening
            drawConnectingLines(prevX, prevY, x, y, value);

            //Draw icons
            m.drawTexture(a.menuButtonR[i], x, y - g.stats.tweenY, value, value * 360);

            //Draw breadcrumbs
            if ((i == 0 && roomCrumb)|| (i == 1 && closetCrumb)) {
                m.drawTexture(a.breadcrumbR, x + 23, y + 20 - g.stats.tweenY, value, 0);
            }
        }

        //Draw titlebar menu button
        float time = menuTween.getValue();
        // The scale dips to 0.8 halfway through (sin 90° = 1) and returns to 1, while the icon
        // turns one full revolution.
        m.drawTexture(a.menuOpenR,
                a.w(a.menuOpenR) / 2 + 17.173f,
                a.h(a.menuOpenR) / 2 + 46.194f - g.stats.tweenY,
                1 - MathUtils.sinDeg(time * 180) * 0.2f,
                time * 360);

        // The close icon fades in over the open icon at the tween's alpha. The colour is reset
        // afterwards so later draws are not tinted.
        if (time > 0) {
            b.setColor(1, 1, 1, time);
            m.drawTexture(a.menuCloseR,
                    a.w(a.menuOpenR) / 2 + 17.173f,
                    a.h(a.menuOpenR) / 2 + 46.194f - g.stats.tweenY,
                    1 - MathUtils.sinDeg(time * 180) * 0.2f,
                    time * 360);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * b is ended before the shape renderer begins and resumed after, so the two never draw at the
     * same time. The line width grows from 0 to 4 with value.
     */
    private void drawConnectingLines(float ax, float ay, float bx, float by, float value) {
        start.set(ax, ay - g.stats.tweenY);
        end.set(bx, by - g.stats.tweenY);

        b.end();
        renderer.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(Color.BLACK);
        renderer.rectLine(start, end, value * 4);
        renderer.end();
        b.begin();
    }

    public void drawAppWindow() {
        // Nothing is drawn once the window is fully closed.
        if (appWindowTween.getValue() <= 0) return;

        m.drawOverlay(Color.BLACK, appWindowTween.getValue() * 0.85f);

        //Draw games
        for (int i = 0; i < appOrder.length; i++) {
            float
                    x = appIconBounds[i].x,
                    y = appIconBounds[i].y,
                    alpha = appWindowTween.getValue() * 0.85f;

            // Icons are drawn by id from the current order, using the slot that matches their
            // position in it.
            m.drawTexture(appIconsR[appOrder[i]], x, y, alpha, 0);

            //Draw "New" symbol
            if (i < appOrder.length && Tools.arrayContainsValue(NEWS, appOrder[i])) {
                m.drawTexture(a.newR, x + 35, y - 25, alpha, 0);
            }
        }

        //Top category bar
        b.draw(a.appCategoriesR, 0, -a.h(a.appCategoriesR) + a.h(a.appCategoriesR) * appWindowTween.getValue());

        //Highlight current category
        b.draw(a.appCategoriesHighlightR,
                category.ordinal() * 80,
                a.h(a.appCategoriesR) * appWindowTween.getValue() - a.h(a.appCategoriesHighlightR));

        //Exit
        m.drawTexture(a.button_exitR,
                closeAppWindowBounds.x,
                closeAppWindowBounds.y,
                appWindowTween.getValue(),
                0);
    }

    /**
     * Closes without a sound in half a second, starting from wherever the sidebar currently is.
     */
    public void forceCloseMenu() {
        tweenActive = false;
        openingMenu = false;

        Tween.to(menuTween, 0, 0.5f).target(0).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
    }

    /**
     * Stays true throughout closing, until the tween reaches exactly 0.
     */
    public boolean open() {
        return  menuTween.getValue() > 0;
    }
}
