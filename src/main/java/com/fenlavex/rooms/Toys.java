/*
 * Runs a toy workshop room in which the player spends coins on materials that fly out of a machine
 * and bounce to rest, then crafts toys from a sliding blueprint panel that lists each toy's
 * material needs. The constructor restores saved state through loadData, load() queues the
 * atlases, and update() does nothing but poll updateAssets until they are ready, because skeleton
 * data, and so each toy's SpineObject, exists only after that. Once loaded, each update moves
 * materials and toys, handles taps and the back key, and applies blueprint scrolling, while draw()
 * paints the layered scene and repositions the craft buttons that the next update tests. Crafting
 * marks materials and sometimes a prerequisite toy as consumed, so update removes them later, and
 * it unlocks follow-up toys; saveData writes everything under keys starting with "toys_".
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

/**
 * Screen handler for the toy room; all positions are in an 800 by 480 landscape space, with y
 * growing upward.
 */
public class Toys extends AppHandler {

    /**
     * Prefixed to every preference key read in loadData and written in saveData.
     */
    static final String save_prep = "toys_";

    TextureRegion constructR, machineBaseR, machineCogR, machineTopR,
            machinePumpR, inventoryR, spinnerR, blueprintR, retractR,
            retractButtonR, backgroundR, machineR;
    /**
     * Both arrays get six slots in the constructor, indexed by material type: matR supplies the
     * icons in blueprint rows, and machineMatR the flying pieces and the purchase preview.
     */
    TextureRegion[] matR, machineMatR;
    /**
     * Eleven toy types, 0 to 10; this length also sizes toyLocked and blueprintCraftCirc and sets
     * the scroll limit in updateSwipe.
     */
    TextureRegion[] toyR = new TextureRegion[11];

    /**
     * Virtual screen size, used for the polygon batch and debug projections and as the height of
     * one blueprint page.
     */
    static final int WIDTH = 800, HEIGHT = 480;
    static final boolean PORTRAIT = false;

    float delta;
    /**
     * Angle in degrees, advanced 160 per second in drawMachine; its sine drives the pump's
     * stretch.
     */
    float pumpDeg = 0F;

    boolean isTouched, justTouched;
    /**
     * Touch position copied in update each frame; blueprintActive reads x, so gesture callbacks
     * see the value from the latest update.
     */
    float x, y;

    Circle exitCirc, nextMatCirc, prevMatCirc, blueprintCirc;

    protected static final String folder = "rooms/toys";

    //matToCraft = materialType which the player wants to buy
    int matToCraft;
    /**
     * Vertical scroll of the blueprint list; updateSwipe keeps it between -1280 and 50, and every
     * blueprint element subtracts it from its y.
     */
    float menuPos = 50;

    Array<Toy> toys;
    Array<Material> materials;

    //Which toys are not currently accessible
    boolean[] toyLocked;

    /**
     * Each callback returns false, so no gesture event is reported as handled, and each acts only
     * while blueprintActive holds.
     */
    GestureDetector.GestureAdapter adapter;
    GestureDetector detector;
    Sort sorter;
    ShapeRenderer debug;
    /**
     * Countdown in seconds until the toys and materials are re-sorted for drawing.
     */
    float drawOrderT;

    //Rectangle for purchase of next material
    Rectangle purchaseBounds;

    /**
     * One hit circle per toy type; drawBlueprintItem moves each to its construct button every
     * frame, and update tests them on taps.
     */
    Circle[] blueprintCraftCirc;

    /**
     * Scroll amount added to menuPos each frame by updateSwipe, decaying by 7 percent per frame.
     */
    float flingVel;

    /**
     * Used only when drawing type 7 toys, through the SpineObject draw overload that takes a
     * polygon batch.
     */
    PolygonSpriteBatch polyBatch;

    /**
     * While true, update ignores taps on the purchase area and the material arrows; the flag is
     * saved and restored with the rest of the state.
     */
    boolean craftingMaterial;

    TextureAtlas atlas;
    /**
     * Toy type t uses the skeleton in folder toy(t-1), so these ten slots cover types 1 to 10;
     * type 0 has no skeleton.
     */
    TextureAtlas[] toyA = new TextureAtlas[10];
    TextureAtlas machineA;

    /**
     * Filled in updateAssets from the matching atlas; createSpineObject reads toyD[type - 1].
     */
    SkeletonData[] toyD = new SkeletonData[10];
    SkeletonData machineD;

    //The yPos for the ground
    static float MAX_GROUND_Y = 282;

    //Cost to purchase each material
    int[] cost = {250, 500, 500, 750, 250, 500};

    //Materials used for each toy, amount per material type

    static final int[] toy0Mats = {2, 0, 0, 1, 0, 0};
    /**
     * Each row has six counts indexed by material type; for example, toy 1 needs one of material
     * 0, one of material 1 and two of material 4.
     */
    static final int[] toy1Mats = {1, 1, 0, 0, 2, 0};
    static final int[] toy2Mats = {1, 1, 0, 0, 1, 2};
    static final int[] toy3Mats = {2, 3, 2, 0, 0, 0};
    static final int[] toy4Mats = {3, 0, 1, 0, 2, 3};
    static final int[] toy5Mats = {0, 4, 2, 0, 2, 0};
    static final int[] toy6Mats = {4, 5, 2, 0, 0, 0};
    static final int[] toy7Mats = {5, 3, 2, 0, 3, 0};
    static final int[] toy8Mats = {0, 0, 2, 3, 4, 0};
    static final int[] toy9Mats = {0, 3, 1, 2, 0, 3};
    static final int[] toy10Mats = {4, 3, 0, 0, 3, 0};

    /**
     * Despite the name, each entry is a toy type, or -1 for none: crafting the toy at that index
     * needs one existing toy of this type and consumes it. For example, toy 3 needs a toy 2, and
     * toy 10 needs a toy 9.
     */
    static final int[] SPEC_MATERIAL =
            {-1, 0, -1, 2, -1, 4, 5, -1, 0, -1, 9};

    //All toyMats
    static final int[][] TOY_MATERIALS = {
            toy0Mats, toy1Mats, toy2Mats, toy3Mats, toy4Mats,
            toy5Mats, toy6Mats, toy7Mats, toy8Mats, toy9Mats,
            toy10Mats
    };

    /**
     * Runs from 0 (panel hidden) to 1 (panel open); the slide offset 210 * value, the toggle
     * circle's x and the retract button's rotation all follow it.
     */
    Tweenable menuTween;

    /**
     * Owns every atlas this room loads; dispose clears it.
     */
    AssetManager manager;

    /**
     * Builds hit shapes in the 800 by 480 space, plus the gesture detector and the batches, then
     * restores saved state. The craft circles start at a placeholder position until the first draw
     * places them.
     */
    public Toys(Game game) {
        super(game);

        matR = new TextureRegion[6];
        machineMatR = new TextureRegion[matR.length];

        toyLocked = new boolean[toyR.length];

        exitCirc = new Circle(770, 450, 40);
        blueprintCirc = new Circle(53, 32, 40);
        nextMatCirc = new Circle(725, 138, 35);
        prevMatCirc = new Circle(622, 137, 35);
        purchaseBounds = new Rectangle(622, 49, 135, 50);

        toys = new Array<Toy>();
        materials = new Array<Material>();

        blueprintCraftCirc = new Circle[toyR.length];

        adapter = new GestureDetector.GestureAdapter() {
            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                // Dragging down on screen gives a positive deltaY, which raises menuPos and so
                // lowers the blueprint drawings, making the list follow the finger.
                if (blueprintActive())
                    menuPos += (deltaY / Tools.Sy);
                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                // Scales the fling speed down into a per-frame step; updateSwipe only applies it
                // while its size is above 3.5.
                if (blueprintActive())
                    flingVel = (velocityY / 35)
                            / Tools.Sy;
                return false;
            }

            @Override
            public boolean touchDown(float x, float y, int pointer,
                                     int button) {
                // Any touch inside the open panel stops a running fling, so tapping halts the
                // scroll.
                if (blueprintActive())
                    flingVel = 0;
                return false;
            }
        };


        sorter = new Sort();

        polyBatch = new PolygonSpriteBatch();
        // Fixes the polygon batch to the same 800 by 480 space that every other position here
        // uses.
        polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH,
                HEIGHT);
        detector = new GestureDetector(adapter);

        menuTween = new Tweenable();

        manager = new AssetManager();

        debug = new ShapeRenderer();

        landscape = true;

        // All craft circles share a placeholder until drawBlueprintItem positions them.
        for (int i = 0; i < blueprintCraftCirc.length; i++) {
            blueprintCraftCirc[i] = new Circle(190, 0, 35);
        }

        // Restored toys get no SpineObject here; updateAssets creates them once skeleton data
        // exists.
        loadData();
    }

    /**
     * Reads back what saveData wrote. The two count keys set how many toys and materials are
     * rebuilt, in saved order.
     */
    void loadData() {
        matToCraft = prefs.getInteger(save_prep + "matToCraft");
        craftingMaterial = prefs.getBoolean(save_prep + "craftingMaterial");

        // The loop bound rereads the stored count on every pass.
        for (int i = 0; i < prefs.getInteger(save_prep + "toysMade"); i++) {
            toys.add(new Toy(prefs.getInteger(save_prep + "toyType" + i)));
        }

        for (int i = 0; i < toyLocked.length; i++)
            toyLocked[i] = prefs.getBoolean(save_prep + "toyLocked" + i);

        for (int i = 0; i < prefs.getInteger(save_prep + "materialSize"); i++) {
            int type = prefs.getInteger(save_prep + "matType" + i);
            float posX = prefs.getFloat(save_prep + "matPosX" + i),
                    posY = prefs.getFloat(save_prep + "matPosY" + i),
                    velX = prefs.getFloat(save_prep + "matVelX" + i),
                    velY = prefs.getFloat(save_prep + "matVelY" + i),
                    ground = prefs.getFloat(save_prep + "matGround" + i);

            // Passing false skips the launch setup, so setValues restores the saved flight or
            // resting state exactly.
            Material m = new Material(false, type);
            m.setValues(posX, posY, velX, velY, ground);
            materials.add(m);
        }

        // The firstTime key is written only by saveData, so these default locks apply only before
        // the first save; afterwards the saved toyLocked values win. The locked toys are exactly
        // those with a prerequisite in SPEC_MATERIAL.
        if (!prefs.contains(save_prep + "firstTime")) {
            //Make levelled toys inaccessible
            toyLocked[1] = true; toyLocked[3] = true;
            toyLocked[5] = true; toyLocked[6] = true;
            toyLocked[8] = true; toyLocked[10] = true;
        }
    }


    /**
     * The firstTime key written here is what stops loadData from locking toys again next time.
     * Materials are saved with position, velocity and ground height, so one in mid-flight resumes
     * its arc.
     */
    public void saveData() {
        prefs.putBoolean(save_prep + "firstTime", false);
        prefs.putInteger(save_prep + "matToCraft", matToCraft);
        prefs.putBoolean(save_prep + "craftingMaterial", craftingMaterial);

        for (int i = 0; i < toyLocked.length; i++)
            prefs.putBoolean(save_prep + "toyLocked" + i, toyLocked[i]);

        prefs.putInteger(save_prep + "materialSize", materials.size);
        for (int i = 0; i < materials.size; i++) {
            Material mat = materials.get(i);
            prefs.putInteger(save_prep + "matType" + i, mat.type);
            prefs.putFloat(save_prep + "matPosX" + i, mat.pos.x);
            prefs.putFloat(save_prep + "matPosY" + i, mat.pos.y);
            prefs.putFloat(save_prep + "matVelX" + i, mat.vel.x);
            prefs.putFloat(save_prep + "matVelY" + i, mat.vel.y);
            prefs.putFloat(save_prep + "matGround" + i, mat.ground);
        }

        prefs.putInteger(save_prep + "toysMade", toys.size);
        // The bound rereads the count just stored, which equals toys.size.
        for (int i = 0; i < prefs.getInteger(save_prep + "toysMade"); i++) {
            prefs.putInteger(save_prep + "toyType" + i, toys.get(i).type);
        }
    }



    /**
     * Per-frame logic. While assets load it only polls the loader; afterwards it sorts, moves
     * objects, applies scrolling and handles taps.
     */
    @Override
    public void update(float delta) {
        this.delta = delta;

        isTouched = m.isTouched;
        justTouched = m.justTouched;

        x = m.xLand;
        y = m.yLand;

        // Toy.update calls into spine for every type above 0, and those objects only exist once
        // updateAssets finishes, so nothing else may run first.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // Decrements and tests in one step; re-sorting every 0.5 seconds instead of every frame
        // keeps draw order roughly matched to depth.
        if ((drawOrderT -= delta) < 0) {
            drawOrderT = 0.5F;
            arrangeDrawOrder();
        }

        // Walks backwards so removeIndex does not skip the next element. Alpha only falls once a
        // material is consumed, so only consumed pieces are removed, after they fade.
        for (int i = materials.size - 1; i >= 0; i--) {
            Material m = materials.get(i);
            m.update();

            if (m.alpha <= 0)
                materials.removeIndex(i);
        }

        updateSwipe();

        // Keeps the toggle button on the sliding panel edge: x is 56 when closed and 266 when
        // open.
        blueprintCirc.x = 56 + menuTween.getValue() * 210;

        // Consumed toys vanish at once with no fade, again walking backwards so removal is safe.
        for (int i = toys.size - 1; i >= 0; i--) {
            Toy t = toys.get(i);
            t.update();

            if (t.consumed)
                toys.removeIndex(i);
        }

        // backInputT is a shared cooldown; setting it to 0.5 stops one key press from leaving
        // repeatedly.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5F;
            leave();
        }

        if (justTouched) {
            if (exitCirc.contains(x, y))
                leave();
            else if (blueprintCirc.contains(x, y)) {
                g.playSound(a.menuButtonS);
                toggleBlueprints();
            }

            // Craft taps count only when the panel is fully open and the toy is affordable, so a
            // tap on a dimmed construct button does nothing.
            if (menuTween.getValue() == 1) {
                for (int i = 0; i < blueprintCraftCirc.length; i++) {
                    if (gotMatsForItem(i))
                        if (blueprintCraftCirc[i].contains(x, y)) {
                            g.playSound(a.menuButton1S);
                            craftToy(i);
                        }
                }
            }

            // Material selection wraps in both directions, so stepping back from 0 lands on 5 and
            // stepping forward from 5 lands on 0.
            if (!craftingMaterial) {
                if (purchaseBounds.contains(x, y))
                    purchaseMaterial();
                else if (prevMatCirc.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    matToCraft--;
                    if (matToCraft < 0)
                        matToCraft = matR.length - 1;
                } else if (nextMatCirc.contains(x, y)) {
                    g.playSound(a.menuButton1S);
                    matToCraft++;
                    if (matToCraft >= matR.length)
                        matToCraft = 0;
                }

            }
        }

    }


    /**
     * Buys only if coins cover the price, otherwise nothing happens; for example, 600 coins cannot
     * buy material 3, which costs 750.
     */
    private void purchaseMaterial() {
        if (g.coins >= cost[matToCraft]) {
            g.playSound(a.purchaseS);
            g.coins -= cost[matToCraft];
            addMaterial();
        }
    }


    /**
     * The new piece is launched from the machine's mouth with a random arc.
     */
    private void addMaterial() {
        materials.add(new Material(true, matToCraft));

    }

    /**
     * Callers check gotMatsForItem first. Materials and the prerequisite toy are only flagged
     * here; update removes them later, so the counts drop at once while the visuals fade.
     */
    private void craftToy(int toyType) {

        int[] matAmounts = TOY_MATERIALS[toyType];

        //First reduce materials used.
        for (int i = 0; i < 6; i++) {
            consumeMaterials(i, matAmounts[i]);
        }

        // Only the first matching toy in the list is consumed, so one toy pays for one craft.
        int matType = SPEC_MATERIAL[toyType];

        if (matType > -1) {
            //Get specific toy
            for (Toy t : toys) {
                if (t.type == matType) {
                    t.consumed = true;
                    break;
                }
            }
        }

        // Assets are loaded by the time taps are handled, so the skeleton can be built right away.
        Toy toy = new Toy(toyType);
        toy.createSpineObject();
        //Now create the toy and add it to the array
        toys.add(toy);

        // Each craft unlocks the toys that need it: toy 0 opens 1 and 8, toy 2 opens 3, toy 4
        // opens 5, toy 5 opens 6, and toy 9 opens 10.
        if (toyType == 0) {
            toyLocked[1] = false;
            toyLocked[8] = false;
        }
        else if (toyType == 2) {
            toyLocked[3] = false;
        }
        else if (toyType == 4) {
            toyLocked[5] = false;
        }
        else if (toyType == 5) {
            toyLocked[6] = false;
        }
        else if (toyType == 9) {
            toyLocked[10] = false;
        }
    }

    /**
     * Flags the first amount unconsumed pieces of the given type, in current list order. If fewer
     * exist, it flags all of them without error. A zero amount returns before scanning.
     */
    void consumeMaterials(int matType, int amount) {
        if (amount == 0)
            return;
        int count = 0;
        for (Material m : materials) {
            if (m.type == matType && !m.consumed) {
                m.consumed = true;
                count++;
                if (count >= amount)
                    break;
            }
        }
    }

    /**
     * Sorts both lists by descending y, so objects higher up, which are farther back, are drawn
     * first and lower ones overlap them.
     */
    void arrangeDrawOrder() {
        sorter.sort(toys, new Comparator<Toy>() {
            @Override
            public int compare(Toy o1, Toy o2) {
                return Float.compare(o2.pos.y, o1.pos.y);
            }
        });

        sorter.sort(materials, new Comparator<Material>() {
            @Override
            public int compare(Material o1, Material o2) {
                return Float.compare(o2.pos.y, o1.pos.y);
            }
        });
    }

    /**
     * Entering the room: the gesture detector becomes the input processor so panning and flinging
     * can scroll the blueprints, then asset loading starts.
     */
    @Override
    public void load() {
        communicator.showBanners(false);
        g.m.setOrientation(PORTRAIT);
        g.app = this;

        Gdx.input.setInputProcessor(detector);

        loadAssets();
    }

    /**
     * Queues twelve atlases: toy0 to toy9, the shared items atlas and the machine skeleton;
     * updateAssets picks them up when done.
     */
    private void loadAssets() {
        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);

        for (int i = 0; i < toyA.length; i++)
            manager.load(folder + "/toy" + i + "/skeleton.atlas",
                    TextureAtlas.class);

        manager.load(folder + "/items" + ".atlas", TextureAtlas.class);

        manager.load(folder + "/machine/skeleton.atlas",
                TextureAtlas.class);
    }

    /**
     * Any value above 0, even mid-slide, closes the panel, and only a fully closed panel opens.
     * Each slide takes one second with a slight overshoot.
     */
    private void toggleBlueprints() {
        Tween.to(menuTween, 0, 1F).ease(TweenEquations.easeOutBack)
                .target((menuTween.getValue() > 0) ? 0 : 1).start(m.tweenManager);
    }

    /**
     * manager.update() returns true only once every queued asset is loaded; until then only the
     * progress value changes.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            // A local variable; the atlas field is left as it was.
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);

            machineA = manager.get(folder + "/machine/skeleton.atlas",
                    TextureAtlas.class);
            machineD = a.createSkeletonData(machineA,
                    folder + "/machine", 1F);

            for (int i = 0; i < toyA.length; i++) {
                toyA[i] = manager.get(folder + "/toy" + i + "/skeleton.atlas",
                        TextureAtlas.class);
                toyD[i] = a.createSkeletonData(toyA[i], folder + "/toy" + i, 1F);
            }

            spinnerR = atlas.findRegion("spinner");
            backgroundR = atlas.findRegion("background");
            inventoryR = atlas.findRegion("inventory");
            constructR = atlas.findRegion("construct");
            retractButtonR = atlas.findRegion("retractButton");
            machineR = atlas.findRegion("machine");
            retractR = atlas.findRegion("retract");
            blueprintR = atlas.findRegion("blueprint");
            machineBaseR = atlas.findRegion("machineBase");
            machineCogR = atlas.findRegion("machineCog");
            machinePumpR = atlas.findRegion("machinePump");
            machineTopR = atlas.findRegion("machineTop");

            Tools.loadArray(atlas, matR, "mat");
            Tools.loadArray(atlas, machineMatR, "machineMat");
            Tools.loadArray(atlas, toyR, "toy");

            // Toys restored by loadData get their skeletons now that toyD is filled.
            for (Toy t : toys)
                t.createSpineObject();

            loadingAssets = false;
        }
    }


    /**
     * Momentum scrolling: a fling of 10 adds 10, then 9.3, and so on, until it falls below 3.5
     * after about 15 frames, even though decay continues. The lower bound is -(11 - 3) * 480 / 3 =
     * -1280, so the last page can scroll fully into view; either bound also kills the fling.
     */
    void updateSwipe() {
        if (flingVel > 3.5F || flingVel < -3.5F) {
            menuPos += flingVel;
        }
        flingVel *= 0.93F;

        if (menuPos > 50) {
            menuPos = 50;
            flingVel = 0;
        }

        if (menuPos < -(toyR.length - 3) * HEIGHT / 3F) {
            menuPos = -(toyR.length - 3) * HEIGHT / 3F;
            flingVel = 0;
        }
    }

    /**
     * Detaches input and unloads every asset the manager holds.
     */
    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        manager.clear();
    }


    /**
     * Input is detached at once, so gestures stop reaching this room during the transition.
     */
    @Override
    public void leave() {
        g.appTransition.start(1);
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Cog angles in degrees, accumulated in drawMachine.
     */
    float upperCogDeg, lowerCogDeg;

    /**
     * Paints back to front: background, materials, toys behind the machine, the machine and price,
     * toys in front, types 9 and 10, then the blueprint panel and buttons. A toy counts as in
     * front once its y is below 21, while types 9 and 10 always draw last.
     */
    @Override
    public void draw() {
        b.begin();

        //Draw background insides
        b.disableBlending();
        // Drawn with blending off, so the background's alpha is ignored.
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        //Draw materials
        for (Material m : materials)
            m.draw();

        //Draw toys
        for (Toy t : toys)
            if (t.pos.y >= 21 && t.type < 9)
                t.draw();

        //Draw machine
        drawMachine();

        //First draw purchasable material
        m.drawTexture(machineMatR[matToCraft], 688, 141);
        // Font scale and color are shared state; drawBlueprintItem sets its own, so each text draw
        // sets them first.
        a.font.getData().setScale(0.33F);
        a.font.setColor(Color.WHITE);
        a.font.draw(b, Integer.toString(cost[matToCraft]),
                633, 83, 114, Align.center, false);

        //Draw toys
        for (Toy t : toys)
            if (t.pos.y < 21 && t.type < 9)
                t.draw();

        //Draw toys 9 and 10 on top
        for (Toy t : toys)
            if (t.type >= 9 && t.type <= 10)
                t.draw();

        //Blueprint slide offset
        float dist = 210 * menuTween.getValue();

        //Draw blueprints
        for (int i = 0; i < MathUtils.ceil((float) toyR.length / 3F) + 1; i++) {
            // With 11 toys the loop runs 5 pages, i = 0 to 4, each 480 units apart. Page 0 is a
            // bare header, and pages 1 to 4 hold toys (i - 1) * 3 + j, which reaches index 11, so
            // drawBlueprintItem skips past the end.
            b.draw(blueprintR, -230 + dist, HEIGHT * i * -1 + HEIGHT
                    - menuPos);

            if (i > 0) {
                for (int j = 0; j < 3; j++) {
                    drawBlueprintItem(dist, (i - 1) * 3 + j);
                }
            }
        }

        //Draw retracted blueprint
        b.draw(retractR, 20 + dist, 0);

        //Draw retract button
        m.drawTexture(retractButtonR, 53 + dist, 29, false, false, 1,
                180 + menuTween.getValue() * 180);

        //Draw coins
        g.drawCoins(0, -58);

        //Draw exit button
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2F,
                exitCirc.y - a.h(a.button_exitR) / 2F);

        b.end();
    }

    /**
     * Spins the cogs in opposite directions, at 40 and -60 degrees per second, and stretches the
     * pump. scaleY swings between 0.6 and 1.0, a full cycle every 2.25 seconds. The top sits 0.2
     * of the pump height below the pump's stretched top edge, so it rides up and down with it.
     */
    private void drawMachine() {
        //Draw cogs
        upperCogDeg += delta * 40;
        lowerCogDeg -= delta * 60;

        m.drawTexture(machineCogR, 619, 152, 1, upperCogDeg);
        m.drawTexture(machineCogR, 612, 104, 0.8F, lowerCogDeg);

        m.drawTexture(machineBaseR, 688, 120);

        
        pumpDeg += delta * 160;
        float scaleY = 0.8F + MathUtils.sinDeg(pumpDeg) * 0.2F;
        
        b.draw(machinePumpR, 690 - a.w(machinePumpR) / 2F, 211,
                a.w(machinePumpR), scaleY * a.h(machinePumpR));
        float topScale = scaleY * a.h(machinePumpR);
        topScale += -0.2F * a.h(machinePumpR);
        b.draw(machineTopR, 686 - a.w(machinePumpR) / 2F, 211 + topScale);
    }

    //Returns the number of existing toys of the given type
    int getToyQuantity(int specType) {
        int count = 0;
        for (Toy t : toys) {
            if (t.type == specType)
                count++;
        }

        return count;
    }

    /**
     * Requires at least one toy of the prerequisite type and enough unconsumed pieces of every
     * material. For example, toy 3 needs a toy 2 plus 2, 3 and 2 of materials 0, 1 and 2.
     */
    boolean gotMatsForItem(int index) {
        int[] matAmounts = TOY_MATERIALS[index];

        int specType = SPEC_MATERIAL[index];

        if (specType > -1) {
            if (getToyQuantity(specType) == 0)
                return false;
        }

        for (int i = 0; i < 6; i++) {
            if (getMaterialQuantity(i) < matAmounts[i])
                return false;
        }

        return true;
    }


    /**
     * Counts only unconsumed pieces, so materials still fading after a craft are not counted
     * again.
     */
    int getMaterialQuantity(int matType) {
        int count = 0;
        for (Material m : materials) {
            if (m.type == matType && !m.consumed)
                count++;
        }

        return count;
    }

    /**
     * A crafted toy wandering the room; its type selects both its motion in update and how it is
     * drawn.
     */
    class Toy {
        int type;
        SpineObject spine;
        Vector2 pos = new Vector2();
        /**
         * Random speed factors; types 2 and 3 redraw them whenever they turn.
         */
        float hMult, vMult;
        boolean moveRight, moveUp;
        boolean flip;
        boolean consumed;
        float deg;

        Toy(int type) {
            this.type = type;

            hMult = MathUtils.random(0.6F, 1.4F);
            vMult = MathUtils.random(0.6F, 1.4F);

            flip = MathUtils.randomBoolean();

            // Spawns anywhere between x 262 and 588, and between y 20 and the ground limit of 282.
            pos.set(MathUtils.random(262F, 588F), MathUtils.random(20, MAX_GROUND_Y));
        }

        /**
         * Type 0 is drawn from spinnerR and gets no skeleton; every other type uses toyD[type - 1]
         * and may be mirrored.
         */
        void createSpineObject() {
            if (type <= 0)
                return;
            spine = new SpineObject(g, toyD[type - 1], pos.x,
                    pos.y, "action", 0, null);

            if (flip)
                spine.setFlipX(true);
        }

        /**
         * Type 0 only turns its sway angle, at 90 degrees per second. Type 1 walks 25 units per
         * second and wraps from 850 to -50, or back, at a new height. Types 7 and 8 have no motion
         * branch and only animate in place.
         */
        void update() {
            if (type == 0) {
                deg += delta * 90;
            }
            else if (type == 1) {
                if (!flip) {
                    pos.x += delta * 25;
                    if (pos.x > 850) {
                        pos.x = -50;
                        pos.y = MathUtils.random(12F, 282F);
                    }
                }
                else {
                    pos.x -= delta * 25;
                    if (pos.x < -50) {
                        pos.x = 850;
                        pos.y = MathUtils.random(12F, 282F);
                    }
                }
            }

            else if (type >= 2 && type <= 3) {
                //Z-index
                spine.setSize(0.5F + (1 - (pos.y / MAX_GROUND_Y)) * 0.5F);

                if (moveRight) {
                    pos.x += delta * 20 * hMult;
                    if (pos.x > 580) {
                        moveRight = false;
                        hMult = MathUtils.random(0.6F, 1.4F);
                    }
                }
                else {
                    pos.x -= delta * 20 * hMult;
                    if (pos.x < 40) {
                        moveRight = true;
                        hMult = MathUtils.random(0.6F, 1.4F);
                    }
                }

                if (moveUp) {
                    pos.y += delta * 20 * vMult;
                    if (pos.y > MAX_GROUND_Y) {
                        moveUp = false;
                        vMult = MathUtils.random(0.8F, 1.2F);
                    }
                }
                else {
                    pos.y -= delta * 20 * vMult;
                    if (pos.y < 40) {
                        moveUp = true;
                        vMult = MathUtils.random(0.8F, 1.2F);
                    }
                }
            }
            else if (type >= 4 && type <= 6) {
                // Speed grows with type: 65, 81.25 and 97.5 units per second for types 4, 5 and 6.
                // They wrap between -70 and 870.
                if (!flip) {
                    pos.x += delta * 65 * (type / 4F);
                    if (pos.x > 870) {
                        pos.x = -70;
                        pos.y = MathUtils.random(12, MAX_GROUND_Y);
                    }
                }
                else {
                    pos.x -= delta * 65 * (type / 4F);
                    if (pos.x < -70) {
                        pos.x = 870;
                        pos.y = MathUtils.random(12, MAX_GROUND_Y);
                    }
                }
            }

            else if (type >= 9 && type <= 10) {
                // Type 9 moves 125 and type 10 about 138.9 units per second, in a higher band, y
                // 76 to 380.
                if (!flip) {
                    pos.x += delta * 125 * (type / 9F);
                    if (pos.x > 870) {
                        pos.x = -70;
                        pos.y = MathUtils.random(76F, 380F);
                    }
                }
                else {
                    pos.x -= delta * 125 * (type / 9F);
                    if (pos.x < -70) {
                        pos.x = 870;
                        pos.y = MathUtils.random(76F, 380F);
                    }
                }
            }

            // Keeps the skeleton on the logical position and advances its animation.
            if (type > 0) {
                spine.setPosition(pos.x, pos.y);
                spine.update(delta);
            }
        }

        /**
         * The spinner pivots on its bottom center, squashes between 0.9 and 1.0 of its height and
         * swings plus or minus 40 degrees. Type 7 draws through the polygon batch.
         */
        void draw() {
            if (type == 0)
                b.draw(spinnerR, pos.x -
                        a.w(spinnerR) / 2F, pos.y, a.w(spinnerR) / 2F, 0,
                        a.w(spinnerR), a.h(spinnerR), 1, 0.9F +
                                MathUtils.sinDeg(deg) * 0.1F,
                        MathUtils.sinDeg(deg - 90) * 40);

            else if (type != 7)
                spine.draw();

            else
                spine.draw(b, polyBatch, delta);
        }
    }

    /**
     * A purchased material piece with simple projectile physics; once consumed it fades out and
     * update removes it.
     */
    class Material {
        int type;
        Vector2 pos = new Vector2();
        Vector2 vel = new Vector2();

        /**
         * The y where this piece lands, so pieces settle at different depths on the floor.
         */
        float ground;

        /**
         * Starts opaque and drops only after the piece is consumed, at 2 per second, so it fades
         * in half a second.
         */
        float alpha = 1;
        boolean consumed;

        Material(boolean approach, int type) {
            this.type = type;

            //Launch from the machine towards a random ground height
            if (approach) {
                pos.set(642, 125);

                // Launches left at 104 to 260 units per second and upward at 300 to 500.
                vel.x = MathUtils.random(0.4F, 1) * -260;
                vel.y = MathUtils.random(0.6F, 1) * 500;

                ground = MathUtils.random(7, 170);
            }
        }

        void setValues(float x, float y, float xVel, float yVel, float ground) {
            pos.set(x, y);
            vel.set(xVel, yVel);

            this.ground = ground;
        }

        /**
         * Gravity is 588 units per second squared. On landing, horizontal speed keeps 30 percent
         * and vertical speed reverses at 30 percent. A 500 impact rebounds at 150, then 45; a 45
         * impact rebounds at 13.5, below 20, so the piece stops. A resting piece re-enters this
         * branch each frame and snaps back to its ground height.
         */
        void update() {
            //Apply gravity
            vel.y -= delta * 60 * 9.8F;

            pos.x += delta * vel.x;
            pos.y += delta * vel.y;

            if (consumed)
                alpha -= delta * 2;

            //Do collision checks:
            if (pos.y < ground && vel.y < 0) {
                vel.x *= 0.3F;
                vel.y *= -0.3F;
                pos.y = ground;
                if (vel.y < 20)
                    vel.x = vel.y = 0;
                else
                    g.playSound(a.boingS[
                            MathUtils.random(a.boingS.length - 1)], 0.5F);
            }
        }

        void draw() {
            // Alpha can go below zero before removal, so it is clamped. The color is reset
            // afterwards so later draws are not tinted.
            b.setColor(1, 1, 1, Math.max(alpha, 0));
            m.drawTexture(machineMatR[type], pos.x, pos.y);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Draws one blueprint row, 160 units below the previous one: the toy image, which is darkened
     * when locked, the construct button, which is half transparent when unaffordable, and then the
     * requirement icons with have/need counts.
     */
    private void drawBlueprintItem(float dist, int index) {
        // The page loop asks for index 11, one past the last toy.
        if (index >= toyR.length)
            return;

        if (toyLocked[index])
            b.setColor(0, 0, 0, 0.5F);

        //Draw toy
        m.drawTexture(toyR[index], dist + -102, 425 + index * -160 - menuPos);

        b.setColor(Color.WHITE);

        if (!gotMatsForItem(index))
            b.setColor(1, 1, 1, 0.5F);

		//Draw construct
        m.drawTexture(constructR, dist + -19, 448 + index * -160 - menuPos);

        b.setColor(Color.WHITE);

        // Moves the craft hit circle onto the construct button just drawn, so the next update
        // tests taps against the current scroll and slide.
        blueprintCraftCirc[index].y = 448 + index * -160 - menuPos;
        blueprintCraftCirc[index].x = dist + -19;

        float startOffset = 50;

        a.font.getData().setScale(0.3F);

        // Only materials with a nonzero need get an icon, placed 60 units apart from offset 50. A
        // count turns green once the unconsumed amount meets the need.
        for (int i = 0; i < 6; i++) {
            if (TOY_MATERIALS[index][i] > 0) {
                int quantity = getMaterialQuantity(i);
                if (quantity >= TOY_MATERIALS[index][i])
                    a.font.setColor(Color.GREEN);
                else
                    a.font.setColor(Color.WHITE);
                //Draw required materials:
                m.drawTexture(matR[i], dist + -239 + startOffset,
                        340 + index * -160 - menuPos);
                a.font.draw(b, quantity +
                        "/" + TOY_MATERIALS[index][i], dist + -263 + startOffset,
                        375 + index * -160 - menuPos, 50, Align.center, false);

                startOffset += 60;
            }
        }

        int specType = SPEC_MATERIAL[index];

        // The prerequisite toy follows the last material at 0.45 scale, with a count out of one.
        if (specType > -1) {
            int quantity = getToyQuantity(specType);
            if (quantity >= 1)
                a.font.setColor(Color.GREEN);
            else
                a.font.setColor(Color.WHITE);

            if (toyLocked[specType])
                b.setColor(0, 0, 0, 0.5F);

            //Draw toy
            m.drawTexture(toyR[specType], dist + -239 + startOffset,
                    340 + index * -160 - menuPos, false, false, 0.45F, 0);
            b.setColor(Color.WHITE);
            a.font.draw(b, quantity +
                    "/1", dist + -263 + startOffset, 375 +
                    index * -160 - menuPos, 50, Align.center, false);
        }
    }



    /**
     * Overlays translucent red discs on the craft and toggle hit circles to check their placement.
     * GL blending is switched on around it so the 0.6 alpha shows.
     */
    @SuppressWarnings("unused")
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);

        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6F);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        //draw shapes:
        for (int i = 0; i < blueprintCraftCirc.length; i++) {
            debug.circle(blueprintCraftCirc[i].x, blueprintCraftCirc[i].y,
                    blueprintCraftCirc[i].radius);
        }

        debug.circle(blueprintCirc.x, blueprintCirc.y, blueprintCirc.radius);

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Gestures scroll the list only while the panel is fully open and the last touch was left of x
     * 225, inside the panel.
     */
    boolean blueprintActive() {
        return menuTween.getValue() == 1 && x < 225;
    }
}
