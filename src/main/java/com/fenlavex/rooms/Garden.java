/*
 * Runs a garden room with nine plant slots on a three-by-three grid and four draggable tools:
 * seed, fertilizer, bug spray and watering can. Planting drops a random species into an empty
 * slot. Each flower then needs the tool whose index equals its problem code, and enough cured
 * problems raise its age until it can be harvested for coins. The constructor restores flowers and
 * tool stock from preferences, and load queues assets. Update polls the loader until everything is
 * ready and only then runs tools, flowers and taps. Draw reads the per-frame flags and delta that
 * update leaves behind, so update must run first in each frame.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Particle;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

import java.util.Comparator;

import static com.badlogic.gdx.math.MathUtils.clamp;
import static com.badlogic.gdx.math.MathUtils.cosDeg;
import static com.badlogic.gdx.math.MathUtils.random;
import static com.badlogic.gdx.math.MathUtils.sinDeg;
import static com.fenlavex.utils.Tools.loadArray;
import static java.lang.Math.max;

/**
 * The inherited loadingAssets and loadingProgress fields are driven by this class's own
 * AssetManager, so the room shows a loading state until every atlas and sound it queues has
 * arrived.
 */
public class Garden extends AppHandler {
    // ================================================================================
    // Variables
    // ================================================================================

    // Constants
    protected static final String folder = "rooms/garden";
    /**
     * Tool indices double as problem codes: Flower.problem holds 1 to 3, which equals the index of
     * the tool that cures it, and NONE (-1) marks a healthy flower; SEED (0) never matches a
     * problem.
     */
    static final int SEED = 0, FERTILIZER = 1, SPRAY = 2, WATER = 3, NONE = -1;
    /**
     * TWO_HOURS is in seconds (7200), because flower timers are advanced by frame delta; the
     * rotation speeds are degrees per second, so at 300 the fertilizer tips to -150 in half a
     * second.
     */
    static final float TWO_HOURS = 60 * 60 * 2, FERT_ROT_SPEED = 300, CAN_ROT_SPEED = 130;
    /**
     * Size folder names; index i is used for flower age i + 1 (age 1 small, 2 middle, 3 big) when
     * spines are built.
     */
    static final String[] skelName = {"small", "middle", "big"};
    /**
     * Draw scale of the seed tool; planting sets it to 0 and updateTools grows it back at 3 per
     * second while the seed rests at its origin, so it takes about a third of a second.
     */
    float seedScale = 1;

    TextureRegion backgroundR, bugSprayR, canR, fertilizerR, fertilizerOpenR,
            fertilizerSeedR, flowerSeedlingR, mossR, seedR, bugSprayActiveR;

    /**
     * Hit-test tip of each tool, recomputed at the end of updateTools; index 0 is never set,
     * because the seed is never tested against treatment areas.
     */
    Vector2[] toolDot = {new Vector2(), new Vector2(), new Vector2(), new Vector2()};
    /**
     * notifR holds five icons: entries 0 to 2 for problems 1 to 3, entry 3 for ready to harvest,
     * entry 4 for the empty-garden hint over the seed.
     */
    TextureRegion[] notifR = new TextureRegion[5], shadowR = new TextureRegion[4],
            snailR = new TextureRegion[2];
    /**
     * Remaining uses of seed, fertilizer and spray; the watering can at index 3 has no count and
     * is always draggable.
     */
    int[] toolsAvailable = new int[3];
    /**
     * Coin price to restock a tool whose count is zero, indexed like toolsAvailable.
     */
    int[] price = {100, 50, 50};
    /**
     * Per-tool shadow scale, kept in 0..1 by drawTools.
     */
    float[] shadowScale = {1, 1, 1, 1};
    DragableObject[] tool = new DragableObject[4];
    SkeletonData dingData;
    SkeletonData[] sunflowerData = new SkeletonData[3],
            fleshplantData = new SkeletonData[3],
            mushroomData = new SkeletonData[3],
            rainbowData = new SkeletonData[3],
            roseData = new SkeletonData[3], shroomData = new SkeletonData[3],
            treeData = new SkeletonData[3], tubeData = new SkeletonData[3];
    TextureAtlas[] sunflowerAtlas = new TextureAtlas[3],
            fleshplantAtlas = new TextureAtlas[3], mushroomAtlas = new TextureAtlas[3],
            rainbowAtlas = new TextureAtlas[3], roseAtlas = new TextureAtlas[3],
            shroomAtlas = new TextureAtlas[3], treeAtlas = new TextureAtlas[3],
            tubeAtlas = new TextureAtlas[3];
    TextureAtlas atlas, dingAtlas;
    /**
     * Indexed by flower type, then size; the row order set in updateAssets (0 sunflower through 7
     * fleshplant) is what a saved type number refers to, so reordering rows changes the species of
     * saved flowers.
     */
    SkeletonData[][] flowerData = new SkeletonData[8][3];
    /**
     * Hit circle of the exit button; its centre is also where the button is drawn.
     */
    Circle exitCirc = new Circle(455, 640, 40);
    /**
     * Ids of looping sounds; -1 means not playing, so each loop is started only once per treatment
     * rather than every frame.
     */
    long fertSound = -1, waterSound = -1, spraySound = -1;

    // Track
    Array<Flower> flowers = new Array<Flower>();
    Array<FallingObject> fallingObjects = new Array<FallingObject>();
    /**
     * Planting areas in a 3x3 grid, with index = row * 3 + column and row 0 at the top of the
     * screen.
     */
    Rectangle[] flowerSlot = new Rectangle[9];
    /**
     * Smaller area above each slot that a tool tip must be inside to treat that slot's flower.
     */
    Rectangle[] flowerTreatmentBounds = new Rectangle[9];
    Rectangle[] toolBounds = new Rectangle[4];
    /**
     * treatmentT is shared by all tools and flowers: it counts seconds of continuous treatment and
     * is reset on any frame in which no tool treats.
     */
    float treatmentT, canRotation, fertRotation, canCD, emptyAlpha, insideGardenT;
    /**
     * The three *Active flags are cleared at the start of updateTools and set again by
     * treatFlower, so they describe the current frame only; drawTools reads sprayActive and the
     * rotation reset reads the other two.
     */
    boolean isTouched, justTouched, fertActive, sprayActive, fertShake, canActive,
            gardenEmpty;
    /**
     * Pointer position copied at the start of each update.
     */
    float x, y;
    DragableListener seedListener = new DragableListener() {
        @Override
        public void releasedObject(float x, float y) {
            // Plants in the first slot that contains the release point and holds no flower; if no
            // slot qualifies, no seed is used.
            for (int i = 0; i < 9; i++) {
                if (flowerSlot[i].contains(x, y) && getFlowerAt(i) == null) {
                    g.playSound(garden_plantS);
                    toolsAvailable[SEED]--;
                    // Type -1 picks a random species; create true loads its spine and gives it a
                    // first problem straight away.
                    flowers.add(new Flower(-1, i, true));
                    seedScale = 0;
                    gardenEmpty = false;
                    // Keeps the list in slot order, which the drawing relies on.
                    sortFlowerDrawOrder();
                    return;
                }
            }
        }
    };
    Sound garden_fertilizerS, garden_lvlS, garden_plantS, garden_sprayS,
            gardenWaterS;
    AssetManager manager = new AssetManager();
    Sort sorter = new Sort();
    CoinManager flyingCoins = new CoinManager(g);
    ShapeRenderer debug = new ShapeRenderer();
    Particle sprayParticle = new Particle(g, "sprayBlue", 0, 0);
    /**
     * Capacities are seconds of use left: treating subtracts frame delta, and a purchase refills
     * spray to 10.4 and fertilizer to 12.
     */
    float delta, fertCapacity, sprayCapacity;

    // ================================================================================
    // Main
    // ================================================================================
    public Garden(final Game game) {
        super(game);

        // Tools rest at x 60, 180, 300 and 420, y 60; only the seed gets a release listener, while
        // the others act while they are dragged over a flower.
        for (int i = 0; i < 4; i++) {
            tool[i] = new DragableObject(game, 60 + (i * 120), 60);
        }
        tool[0].setListener(seedListener);

        // Bounds
        float x[] = {80, 240, 400}, y[] = {495, 355, 211};
        for (int i = 0; i < 9; i++) {
            // Slot i uses column i % 3 and row i / 3. For slot 4, x is 240 and y is 355, giving a
            // slot of (182.5, 335, 115x110) and treatment bounds of (200, 390, 80x80), which start
            // 55 px above the slot's bottom.
            flowerSlot[i] = new Rectangle(x[i % 3] - 115 / 2f, y[(int) (i / 3f)] - 20, 115, 110);
            flowerTreatmentBounds[i] = new Rectangle(x[i % 3] - 80 / 2f, y[(int) (i / 3f)] + 35, 80, 80);
        }
        for (int i = 0; i < 4; i++) {
            // 100 / 2 is integer division; tool 2, for example, spans x 250..350 and y 5..135.
            toolBounds[i] = new Rectangle(60 + (i * 120) - 100 / 2, 5, 100, 130);
        }

        loadData();
    }

    private void sortFlowerDrawOrder() {
        // Ascending slot order puts the top row first, so flowers in lower rows are drawn later,
        // over the upper ones.
        sorter.sort(flowers, new Comparator<Flower>() {
            @Override
            public int compare(Flower o1, Flower o2) {
                return o1.slot - o2.slot;
            }
        });
    }

    // ================================================================================
    // Update
    // ================================================================================
    @Override
    public void update(float delta) {
        // Input is captured before the loading check so the fields stay current even while
        // loading.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // While loading, only the loader is polled, so no planting or treatment can happen before
        // the flowers have spines.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // insideGardenT gates level-ups in Flower.update, so none happens during the first second
        // in the room.
        insideGardenT += delta;
        updateTools();
        for (Flower flower : flowers) {
            flower.update();
        }

        // Back input
        if (Gdx.input.isKeyPressed(Keys.BACK)) {
            // The back key acts only while backInputT is below zero; setting it to 0.5 blocks
            // repeats until it drops below zero again.
            if (g.backInputT < 0) {
                g.backInputT = 0.5f;
                leave();
            }
        }

        // Tapping
        if (justTouched) {
            // leave only starts a transition, so the rest of the tap handling still runs this
            // frame.
            if (exitCirc.contains(x, y)) {
                leave();
            }
            tapFlowers();
            for (int i = 0; i < 4; i++) {
                // Only a tool resting at its origin reacts. A tool with zero uses is bought
                // instead of dragged: with 80 coins and an empty spray, 50 is paid, the count
                // becomes 1 and capacity 10.4 s. The can (i = 3) skips the count check.
                if (toolBounds[i].contains(x, y) && tool[i].atOrigin()) {
                    if (i < 3 && toolsAvailable[i] == 0) {
                        if (g.coins >= price[i]) {
                            g.playSound(a.purchaseS);
                            g.coins -= price[i];
                            toolsAvailable[i]++;
                            if (i == SPRAY) {
                                sprayCapacity = 10.4f;
                            } else if (i == FERTILIZER) {
                                fertCapacity = 12;
                            }
                        }
                    } else {
                        tool[i].startDraging();
                    }
                }
            }
        }
    }

    private void updateTools() {
        // The flags are cleared before the tools update so that treatFlower alone decides whether
        // each one is set this frame.
        canActive = false;
        fertActive = false;
        sprayActive = false;

        for (int i = 0; i < 4; i++) {
            // Pointer y is passed with an offset of 10 for the seed and 80 for the other tools.
            tool[i].update(delta, x, y + (i == 0 ? 10 : 80), isTouched);
            // The tip is tested against all nine treatment areas, and a flower is treated only
            // when its problem code equals the tool index. toolDot is refreshed at the end of this
            // method, so the test uses the previous frame's tips.
            if (i > 0 && tool[i].draging()) { // Flower treatment
                for (int j = 0; j < 9; j++) {
                    if (flowerTreatmentBounds[j].contains(toolDot[i])) {
                        Flower flower = getFlowerAt(j);
                        if (flower != null && flower.problem == i) {
                            treatFlower(flower, i, flowerTreatmentBounds[j].y);
                        }
                    }
                }
            }
        }

        // Update falling objects
        for (int i = fallingObjects.size - 1; i >= 0; i--) {
            // Iterating backwards keeps removeIndex from skipping the next element.
            fallingObjects.get(i).update();
            if (fallingObjects.get(i).alpha <= 0) {
                fallingObjects.removeIndex(i);
            }
        }

        // Rotation
        if (!fertActive && fertRotation < 0) { // Reset fertilizer rotation
            // A tool that is not treating swings back toward 0 and is clamped there; from -150 the
            // fertilizer returns in half a second at 300 degrees per second.
            if ((fertRotation += delta * FERT_ROT_SPEED) > 0) {
                fertRotation = 0;
            }
        }
        if (!canActive && canRotation < 0) { // Reset water can rotation
            if ((canRotation += delta * CAN_ROT_SPEED) > 0) {
                canRotation = 0;
            }
        }
        // With no tool treating, the timer restarts, so lifting a tool early loses progress, and
        // all looping sounds stop.
        if (!canActive && !fertActive && !sprayActive) {
            treatmentT = 0;
            stopSounds();
        }

        if (tool[0].atOrigin() && seedScale < 1) {
            seedScale += delta * 3;
        }
        // Tip offsets relative to each tool's position; they mark the spout or nozzle point used
        // for hit tests and for spawning drops.
        toolDot[SPRAY].set(tool[SPRAY].getX() + 40, tool[SPRAY].getY() + 70);
        toolDot[FERTILIZER].set(tool[FERTILIZER].getX() + 10, tool[FERTILIZER].getY());
        toolDot[3].set(tool[3].getX() + 30, tool[3].getY() - 30);
    }

    private void stopSounds() {
        if (garden_fertilizerS != null) {
            garden_fertilizerS.stop();
        }
        if (garden_sprayS != null) {
            garden_sprayS.stop();
        }
        if (gardenWaterS != null) {
            gardenWaterS.stop();
        }
        // Marks every id as not playing so the next treatment starts its loop again.
        fertSound = waterSound = spraySound = -1;
    }

    /**
     * Called once per frame for each flower under a matching tool; targetY is the bottom of that
     * treatment area, where drops and seeds fade.
     */
    private void treatFlower(Flower flower, int tool, float targetY) {
        float fX = toolDot[tool].x, fY = toolDot[tool].y;
        switch (tool) {
            case FERTILIZER:
                // Capacity drains in real seconds; at zero the drag is ended and the tool's count
                // drops.
                fertCapacity -= delta;
                if (fertCapacity <= 0) {
                    this.tool[1].draging = false;
                    toolsAvailable[1]--;
                }

                fertActive = true;
                treatmentT += delta;
                if (g.soundOn && fertSound == -1) {
                    fertSound = garden_fertilizerS.loop();
                }
                // treatedProblem only sets a flag, so calling it on every frame after 3 s of
                // treatment keeps it set.
                if (treatmentT > 3) {
                    flower.treatedProblem();
                }
                // First tips to -150, then shakes between -150 and -160.
                if (fertRotation > -150) {
                    fertRotation -= delta * FERT_ROT_SPEED;
                }
                // Each shake goes down at 80 degrees per second to -160 (0.125 s) and drops three
                // seeds, then back up at 40 to -150 (0.25 s), so three seeds fall every 0.375 s.
                // The int random(38) places them at fX - 18 to fX + 20.
                if (fertRotation <= -150) {
                    if (fertShake) {
                        if ((fertRotation -= delta * 80) < -160) { // Dropping seeds
                            fertRotation = -160;
                            fertShake = false;
                            for (int i = 0; i < 3; i++) {
                                fallingObjects.add(
                                    new FallingObject(
                                        fX - 18 + random(38),
                                        fY + 0 + random(5),
                                        targetY,
                                        fertilizerSeedR,
                                        1));
                            }
                        }
                    } else {
                        if ((fertRotation += delta * 40) > -150) {
                            fertRotation = -150;
                            fertShake = true;
                        }
                    }
                }
                break;
            case SPRAY:
                // A full spray lasts 10.4 s of contact.
                sprayCapacity -= delta;
                if (sprayCapacity <= 0) {
                    this.tool[2].draging = false;
                    toolsAvailable[2]--;
                }

                sprayActive = true;
                treatmentT += delta;
                if (g.soundOn && spraySound == -1) {
                    spraySound = garden_sprayS.loop();
                }
                // Spraying cures after 2.6 s of continuous treatment.
                if (treatmentT > 2.6f) {
                    flower.treatedProblem();
                }
                // The particle is moved and advanced only while spraying, and drawTools draws it
                // only when sprayActive is set.
                sprayParticle.setPosition(fX - 35, fY);
                sprayParticle.update(delta);
                break;
            case WATER:
                canActive = true;
                treatmentT += delta;
                if (g.soundOn && waterSound == -1) {
                    waterSound = gardenWaterS.loop();
                }
                // Watering takes the longest, at 4 s.
                if (treatmentT > 4) {
                    flower.treatedProblem();
                }
                // The can tips to -70 at 130 degrees per second, which takes about 0.54 s before
                // any water falls.
                if (canRotation > -70) {
                    canRotation -= delta * CAN_ROT_SPEED;
                }
                if (canRotation <= -70) {
                    canRotation = -70;
                    // Once fully tipped, a drop is spawned every 0.03 to 0.07 s, offset by the int
                    // random(-5, 5).
                    if ((canCD -= delta) < 0) {
                        canCD = random(0.03f, 0.07f);
                        fallingObjects.add(
                            new FallingObject(
                                fX - 2 + random(-5, 5),
                                fY + 24 + random(-5, 5),
                                targetY,
                                a.waterDropR,
                                0.5f));
                    }
                }
                break;
        }
    }

    /**
     * Finds the touched slot, then the last flower in the list at that slot. A healthy age-3
     * flower that is ready is removed and pays 100 coins. The method returns at the first flower
     * found in the touched slot, whether or not it was harvested.
     */
    void tapFlowers() {
        for (int i = 0; i < 9; i++) {
            if (flowerSlot[i].contains(x, y)) {
                for (int j = flowers.size - 1; j >= 0; j--) {
                    Flower f = flowers.get(j);
                    if (f.slot == i) {
                        if (f.problem == -1 && f.age >= 3 && f.readyForHarvest) {
                            flowers.removeValue(f, true);
                            flyingCoins.addCoins(100, f.posX, f.posY);
                            g.addCoins(100);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Advances flower timers by seconds; elapseTime below does the same for a span given in
     * minutes, so 30 minutes adds 1800 s.
     */
    public void updateAlways(float delta) {
        for (Flower flower : flowers) {
            flower.incrementTimer(delta);
        }
    }

    public void elapseTime(int minutes) {
        for (Flower flower : flowers) { flower.incrementTimer(minutes * 60); }
    }


    // ================================================================================
    // Assets
    // ================================================================================
    @Override
    public void load() {
        // Registers this room and queues assets; update then drives the loading.
        g.app = this;
        g.m.setOrientation(true);
        loadAssets();
    }

    private void loadAssets() {
        // While loadingAssets is true, update polls the manager instead of running the garden.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        // These calls only queue files; they arrive through manager.update() in updateAssets.
        manager.load("sounds/garden_fertilizer.mp3", Sound.class);
        manager.load("sounds/garden_lvl.mp3", Sound.class);
        manager.load("sounds/garden_plant.mp3", Sound.class);
        manager.load("sounds/garden_spray.mp3", Sound.class);
        manager.load("sounds5/gardenWater.mp3", Sound.class);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load("rooms/garden/ding/skeleton.atlas", TextureAtlas.class);
        for (int i = 0; i < 3; i++) {
            manager.load("rooms/garden/flowers/sunflower/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load("rooms/garden/flowers/fleshplant/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load("rooms/garden/flowers/mushroom/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load("rooms/garden/flowers/rainbow/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load("rooms/garden/flowers/rose/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load("rooms/garden/flowers/shroom/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load("rooms/garden/flowers/tree/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load("rooms/garden/flowers/tube/" + skelName[i] + ".atlas", TextureAtlas.class);
        }
    }

    private void updateAssets() {
        // Progress is read before update(), which returns true once everything queued is loaded;
        // only then are regions and spine data built, once.
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            garden_plantS = manager.get("sounds/garden_plant.mp3", Sound.class);
            garden_sprayS = manager.get("sounds/garden_spray.mp3", Sound.class);
            garden_fertilizerS = manager.get("sounds/garden_fertilizer.mp3", Sound.class);
            garden_lvlS = manager.get("sounds/garden_lvl.mp3", Sound.class);
            gardenWaterS = manager.get("sounds5/gardenWater.mp3", Sound.class);

            backgroundR = atlas.findRegion("background");
            bugSprayR = atlas.findRegion("bugspray");
            bugSprayActiveR = atlas.findRegion("bugsprayActive");
            canR = atlas.findRegion("can");
            fertilizerR = atlas.findRegion("fertilizer");
            fertilizerOpenR = atlas.findRegion("fertilizerOpen");
            fertilizerSeedR = atlas.findRegion("fertilizerSeed");
            flowerSeedlingR = atlas.findRegion("flowerSeedling");
            mossR = atlas.findRegion("moss");
            seedR = atlas.findRegion("seed");

            loadArray(atlas, notifR, "notif");
            loadArray(atlas, shadowR, "shadow");
            loadArray(atlas, snailR, "snail");

            dingAtlas = manager.get("rooms/garden/ding/skeleton.atlas", TextureAtlas.class);

            for (int i = 0; i < 3; i++) {
                sunflowerAtlas[i] = manager.get("rooms/garden/flowers/sunflower/" + skelName[i] + ".atlas", TextureAtlas.class);
                fleshplantAtlas[i] = manager.get("rooms/garden/flowers/fleshplant/" + skelName[i] + ".atlas", TextureAtlas.class);
                mushroomAtlas[i] = manager.get("rooms/garden/flowers/mushroom/" + skelName[i] + ".atlas", TextureAtlas.class);
                rainbowAtlas[i] = manager.get("rooms/garden/flowers/rainbow/" + skelName[i] + ".atlas", TextureAtlas.class);
                roseAtlas[i] = manager.get("rooms/garden/flowers/rose/" + skelName[i] + ".atlas", TextureAtlas.class);
                shroomAtlas[i] = manager.get("rooms/garden/flowers/shroom/" + skelName[i] + ".atlas", TextureAtlas.class);
                treeAtlas[i] = manager.get("rooms/garden/flowers/tree/" + skelName[i] + ".atlas", TextureAtlas.class);
                tubeAtlas[i] = manager.get("rooms/garden/flowers/tube/" + skelName[i] + ".atlas", TextureAtlas.class);
            }
            // Skeleton data is built after the atlases are fetched, since SkeletonJson resolves
            // attachments from its atlas.
            dingData = a.createSkeletonData(dingAtlas, "rooms/garden/ding", 1);
            flowerData[0] = sunflowerData = createData(sunflowerAtlas, "sunflower", 1f);
            flowerData[1] = rainbowData = createData(rainbowAtlas, "rainbow", 1);
            flowerData[2] = tubeData = createData(tubeAtlas, "tube", 1);
            flowerData[3] = mushroomData = createData(mushroomAtlas, "mushroom", 1);
            flowerData[4] = roseData = createData(roseAtlas, "rose", 1);
            flowerData[5] = treeData = createData(treeAtlas, "tree", 1);
            flowerData[6] = shroomData = createData(shroomAtlas, "shroom", 1);
            flowerData[7] = fleshplantData = createData(fleshplantAtlas, "fleshplant", 1);
            // Flowers restored in the constructor have no spine until this point.
            for (Flower flower : flowers) {
                flower.loadSpine(true);
            }
            loadingAssets = false;
            // gardenEmpty turns on the planting hint when no slot holds a flower.
            onAssetsLoaded();
        }
    }

    private void onAssetsLoaded() {
        gardenEmpty = true;
        for (int i = 0; i < 9; i++) {
            if (getFlowerAt(i) != null) {
                gardenEmpty = false;
            }
        }
    }

    /**
     * Builds one SkeletonData per size from name/size.json with the matching atlas, applying the
     * same scale to all three.
     */
    public SkeletonData[] createData(TextureAtlas[] atlas, String name, float scale) {
        SkeletonData[] data = new SkeletonData[3];
        for (int i = 0; i < 3; i++) {
            SkeletonJson json = new SkeletonJson(atlas[i]);
            json.setScale(scale);
            data[i] = json.readSkeletonData(Gdx.files.internal("rooms/garden/flowers/" + name + "/" + skelName[i] + ".json"));
        }
        return data;
    }

    // ================================================================================
    // Dispose
    // ================================================================================
    @Override
    public void dispose() {
        // Clears everything the manager loaded; spines are dropped because they were built from
        // that data, and insideGardenT is reset so the one-second level-up grace applies on the
        // next visit.
        manager.clear();
        for (Flower flower : flowers) {
            flower.loadSpine(false);
        }
        insideGardenT = 0;
    }

    // ================================================================================
    // Leave
    // ================================================================================
    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    // ================================================================================
    // Draw
    // ================================================================================
    @Override
    public void draw() {
        // The background is drawn with blending off, since it covers the whole screen opaquely.
        b.begin();

        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        // Flowers come in slot order, so lower rows overlap upper rows.
        for (Flower flower : flowers) { flower.draw(); }
        flyingCoins.render(delta);
        drawTools();
        g.drawCoins(0, 160);

        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 0.8f, 0);

        b.end();
    }

    private void drawTools() {
        // The texture follows tool state: open fertilizer while it is dragged, active spray while
        // spraying.
        TextureRegion toolTexture[] =
            new TextureRegion[]{
                seedR,
                tool[1].draging() ? fertilizerOpenR : fertilizerR,
                sprayActive ? bugSprayActiveR : bugSprayR,
                canR};
        // Per-tool vertical offsets used to place each shadow under its tool.
        float toolOffsetY[] = {20, 6, -3, 5};
        float toolRotation[] = {0, fertRotation, 0, canRotation};

        for (int i = 0; i < tool.length; i++) {
            // The shadow grows at 4 per second and shrinks at 3, clamped to 0..1, so from 0 it is
            // full after 0.25 s.
            shadowScale[i] +=
                (tool[i].shouldGrowShadow() ? 4 * delta : -3 * delta);
            shadowScale[i] = clamp(shadowScale[i], 0, 1);

            // Shadows and slot indicator
            if (i < 3 && toolsAvailable[i] == 0 && tool[i].atOrigin()) {
                // A tool resting with no uses left is drawn half transparent to mark it for
                // purchase; the colour covers both shadow and tool and is reset afterwards.
                b.setColor(1, 1, 1, 0.5f);
            }
            m.drawTexture(shadowR[i], tool[i].getOrigX(),
                tool[i].getOrigY()
                    + a.h(toolTexture[i]) / 2f
                    - 35
                    + toolOffsetY[i],
                shadowScale[i], 0);

            // Tool
            tool[i].draw(toolTexture[i], 0,
                a.h(toolTexture[i]) / 2f,
                i == 0 ? seedScale : 1, toolRotation[i]);
            b.setColor(Color.WHITE);
        }

        if (gardenEmpty) {
            // The hint fades in at 2 per second while the seed rests at its origin and fades out
            // while it is dragged.
            emptyAlpha += (tool[0].atOrigin() ? delta : -delta) * 2;
            emptyAlpha = clamp(emptyAlpha, 0, 1);
            b.setColor(1, 1, 1, emptyAlpha);
            m.drawTexture(notifR[4], tool[0].getX() + 45, tool[0].getY() + 60, 0.5f, 0);
            b.setColor(Color.WHITE);
        }
        if (sprayActive) {
            sprayParticle.draw();
        }

        // Falling objects
        for (FallingObject fo : fallingObjects) {
            // Falling objects are drawn last, over the tools.
            fo.draw();
        }
    }

    /**
     * Linear search returning the first flower in the slot, or null; planting checks this first,
     * so each slot holds at most one flower.
     */
    Flower getFlowerAt(int index) {
        for (Flower flower : flowers) { if (flower.slot == index) { return flower; } }
        return null;
    }

    /**
     * Drop or seed that falls at 120 px per second, fades near its target and is removed by
     * updateTools once alpha reaches 0.
     */
    class FallingObject {
        float posX, posY, targetY, size, alpha;
        TextureRegion texture;

        FallingObject(float x, float y, float h, TextureRegion r, float size) {
            texture = r;
            targetY = h;
            posX = x;
            posY = y;
            // Drawn at 60 to 100 percent of the given size: 1 for seeds, 0.5 for water.
            this.size = random(0.6f, 1) * size;
            alpha = 1;
        }

        void update() {
            float dY = delta * 120;
            // Short-circuit: alpha drops only once the object is below targetY + 10 and then fades
            // in 0.1 s; it is clamped to 0, which is the removal condition.
            if ((posY -= dY) < targetY + 10 && (alpha -= delta * 10) < 0) {
                alpha = 0;
            }
        }

        void draw() {
            b.setColor(1, 1, 1, alpha);
            m.drawTexture(texture, posX, posY, size, 0);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * One plant in a slot; age runs from 0 (seedling) to 3 (harvestable).
     */
    class Flower {
        int age, type, slot, problem, problemsTreated, problemType, bugFrame, skin;
        float problemT, problemAlpha, posX, posY;
        boolean problemTreated, readyForHarvest, flowerEvolving;
        SpineObject spine, ding;
        /**
         * Treatments needed to leave age 0, 1 and 2: 1, 3 and 5.
         */
        int[] PROBLEMS_TO_TREAT = {1, 3, 5};

        Flower(int type, int slot, boolean create) {
            problem = -1;
            this.slot = slot;
            // The int random(7) gives 0 to 7, matching the eight flowerData rows.
            if (type == -1) {
                this.type = random(7);
            } else {
                this.type = type;
            }
            setPosition();
            if (create) {
                // Skin is 0 or 1 and is passed to Spine as the skin name.
                skin = random(1);
                loadSpine(true);
                createProblem();
            }
        }

        /**
         * Restores saved state; type and slot have already come through the constructor.
         */
        void setData(int age, int skin, float problemT, int problem, int problemType, float problemAlpha, boolean readyForHarvest, int problemsTreated) {
            this.age = age;
            this.skin = skin;
            this.problem = problem;
            this.problemType = problemType;
            this.problemT = problemT;
            this.problemAlpha = problemAlpha;
            this.problemsTreated = problemsTreated;
            this.readyForHarvest = readyForHarvest;
        }

        /**
         * Problem 1 to 3 is the curing tool's index; problemType 0 to 2 only changes how a spray
         * problem looks; the timer restarts.
         */
        void createProblem() {
            problemAlpha = 1;
            problemT = 0;
            problem = random(1, 3);
            problemType = random(2);
        }

        /**
         * The timer runs only while the flower is healthy. At 7200 s a flower younger than 3 gets
         * a new problem, which zeroes the timer; an age-3 flower becomes ready, and its timer is
         * left as it is, so it stays ready.
         */
        void incrementTimer(float delta) {
            if (problem == NONE) {
                problemT += delta;
            }
            if (problemT >= TWO_HOURS) {
                if (age < 3) {
                    createProblem();
                } else {
                    readyForHarvest = true;
                }
            }
        }

        void update() {
            // After treatment the problem visuals fade at 2 per second (0.5 s) before the problem
            // is cleared.
            if (problemTreated) {
                if ((problemAlpha -= delta * 2) <= 0) {
                    problem = NONE;
                    problemTreated = false;
                    // The count rises even when the grace period or a transition blocks the
                    // level-up; age 1 needs 3 treatments. On a level-up the counter resets and the
                    // ding plays, and the spine itself changes only on the ding event.
                    if (++problemsTreated >= PROBLEMS_TO_TREAT[age] &&
                        insideGardenT > 1 && !g.appTransition.started()) {
                        if (age < 3) { // Level up
                            age++;
                            flowerEvolving = true;
                            problemsTreated = 0;
                            g.stats.addExperience(50);
                            ding.setAnimation("lvl_up", false);
                            g.playSound(garden_lvlS, 1);
                        }
                    }
                }
            }
        }

        private void setPosition() {
            posX =
                flowerSlot[slot].x + flowerSlot[slot].width / 2;
            posY = flowerSlot[slot].y + 58;
        }

        void loadSpine(boolean load) {
            if (load) {
                // Ages 0 and 1 both use the small data; age 0 is drawn as a seedling anyway.
                int animAge = max(0, age - 1);
                spine = new SpineObject(g, flowerData[type][animAge], posX, posY, "idle", 0.5f, Integer.toString(skin));
                ding = new SpineObject(g, dingData, posX, posY + 10, null, 0, null);
                ding.setListener(dingListener);
                flowerEvolving = false;
            } else {
                spine = null;
                ding = null;
            }
        }

        /**
         * The "ding" event in the level-up animation swaps in the spine for the new age, so age 2
         * switches to the middle data.
         */
        SpineListener dingListener = new SpineListener() {
            @Override
            public void onEvent(String event) {
                if (event.equals("ding")) {
                    flowerEvolving = false;
                    spine = new SpineObject(g, flowerData[type][age - 1], posX, posY, "idle", 0.5f, Integer.toString(skin));
                }
            }
        };

        public void treatedProblem() {
            problemTreated = true;
        }

        final int SNAIL = 0, FLIES = 1, MOSS = 2;
        float bugDeg = random(360), spd = 10, bugX = 0, bugFrameT, bugVel = spd;

        void draw() {
            // The seedling shows at age 0 and while evolving from age 0 to 1, until the ding event
            // arrives.
            if (age == 0 || (flowerEvolving && age == 1)) {
                m.drawTexture(flowerSeedlingR, posX, 6 + posY, false, false, 1, 0);
            } else {
                spine.render(delta);
            }

            if (ding.active()) {
                ding.render(delta);
            }

            // Problem visuals use problemAlpha so that they fade out after a treatment.
            b.setColor(1, 1, 1, MathUtils.clamp(problemAlpha, 0, 1));
            if (problem == 2) {
                renderInfestation();
            }

            if (problem > 0) {
                m.drawTexture(notifR[problem - 1], posX + 44, posY + 45, 0.5f, 0);
            }

            b.setColor(Color.WHITE);
            if (readyForHarvest) {
                m.drawTexture(notifR[3], posX + 44, posY + 45, 0.5f, 0);
            }
        }

        private void renderInfestation() {
            // The frame toggles between 0 and 1 every 0.25 s for the snail and every 0.2 s
            // otherwise.
            if ((bugFrameT += delta) > (problemType == 0 ? 0.25f : 0.2f)) {
                bugFrameT = 0;
                if (++bugFrame > 1) {
                    bugFrame = 0;
                }
            }

            switch (problemType) {
                case SNAIL:
                    // The snail patrols ±20 px at 10 px per second, reversing past either end and
                    // facing its direction of travel.
                    bugX += bugVel * delta;
                    if (bugX > 20) {
                        bugVel = -spd;
                    } else if (bugX < -20) {
                        bugVel = spd;
                    }
                    m.drawTexture(snailR[bugFrame], posX + bugX, posY + 3, bugVel > 0, false, 1, 0);

                    break;
                case FLIES:
                    bugDeg += delta * (problemType == 0 ? 20 : 120);
                    // Two flies move on 15x10 px elliptical paths; the second uses scaled negative
                    // angles, so it circles the other way at different rates.
                    b.draw(a.flyR[bugFrame], posX - 10 + cosDeg(bugDeg) * 15, posY + 5 + sinDeg(bugDeg) * 10);
                    b.draw(a.flyR[bugFrame], posX - 5 + cosDeg(bugDeg * -0.4f) * 15, posY + 10 + sinDeg(bugDeg * -0.6f) * 10);
                    break;
                case MOSS:
                    b.draw(mossR, posX - 27, posY - 6);
                    break;

            }

        }
    }

    /**
     * Overlay in a 480x800 projection: green slots, red treatment areas, yellow tool bounds and
     * blue tool tips.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.2f);
        for (int i = 0; i < 9; i++) {
            debug.rect(flowerSlot[i].x, flowerSlot[i].y, flowerSlot[i].width, flowerSlot[i].height);
        }
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
        for (int i = 0; i < 9; i++) {
            debug.rect(flowerTreatmentBounds[i].x, flowerTreatmentBounds[i].y, flowerTreatmentBounds[i].width, flowerTreatmentBounds[i].height);
        }
        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.3f);
        for (int i = 0; i < toolBounds.length; i++) {
            debug.rect(toolBounds[i].x, toolBounds[i].y, toolBounds[i].width, toolBounds[i].height);
        }
        debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.9f);
        for (int i = 1; i < 4; i++) {
            debug.circle(toolDot[i].x, toolDot[i].y, 5);
        }

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    // ================================================================================
    // Load
    // ================================================================================
    public void loadData() {
        // Missing keys give 0 for both capacities; tool counts default to one seed and nothing
        // else, so a new player can plant once.
        fertCapacity = prefs.getFloat("gardenFertCapacity");
        sprayCapacity = prefs.getFloat("gardenSprayCapacity");
        for (int i = 0; i < toolsAvailable.length; i++) {
            toolsAvailable[i] =
                prefs.getInteger("gardenToolsAvailable" + i, i == 0 ? 1 : 0);
        }

        // Flowers are stored under indexed keys, with their number in flowerSize. create is false,
        // so no random problem or spine is made, and setData restores the saved state.
        for (int i = 0; i < prefs.getInteger("flowerSize"); i++) {
            int type = prefs.getInteger("flowerType" + i),
                slot = prefs.getInteger("flowerSlot" + i),
                age = prefs.getInteger("flowerAge" + i),
                problem = prefs.getInteger("flowerProblem" + i),
                problemType = prefs.getInteger("flowerProblemType" + i),
                problemsTreated = prefs.getInteger("flowerTreatments" + i),
                skin = prefs.getInteger("flowerSkin" + i);
            float problemAlpha =
                    prefs.getFloat("flowerAlpha" + i),
                problemT = prefs.getFloat("flowerProblemT" + i);
            boolean readyForHarvest =
                prefs.getBoolean("flowerHarvest" + i);

            Flower flower = new Flower(type, slot, false);
            flower.setData(age, skin, problemT, problem, problemType, problemAlpha, readyForHarvest, problemsTreated);
            flowers.add(flower);
        }
        sortFlowerDrawOrder();
    }

    // ================================================================================
    // Save
    // ================================================================================
    public void saveData() {
        // The keys mirror loadData; index i is the flower's position in the list.
        prefs.putFloat("gardenFertCapacity", fertCapacity);
        prefs.putFloat("gardenSprayCapacity", sprayCapacity);
        for (int i = 0; i < toolsAvailable.length; i++) {
            prefs.putInteger("gardenToolsAvailable" + i, toolsAvailable[i]);
        }
        prefs.putInteger("flowerSize", flowers.size);
        for (int i = 0; i < flowers.size; i++) {
            Flower flower = flowers.get(i);
            prefs.putInteger("flowerAge" + i, flower.age);
            prefs.putInteger("flowerType" + i, flower.type);
            prefs.putInteger("flowerSlot" + i, flower.slot);
            prefs.putInteger("flowerProblem" + i, flower.problem);
            prefs.putInteger("flowerProblemType" + i, flower.problemType);
            prefs.putFloat("flowerAlpha" + i, flower.problemAlpha);
            prefs.putFloat("flowerProblemT" + i, flower.problemT);
            prefs.putInteger("flowerSkin" + i, flower.skin);
            prefs.putInteger("flowerTreatments" + i, flower.problemsTreated);
            prefs.putBoolean("flowerHarvest" + i, flower.readyForHarvest);
        }
    }
}
