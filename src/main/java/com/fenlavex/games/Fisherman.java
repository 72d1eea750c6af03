/*
 * A fishing mini-game in which a rope swings below a bobbing boat, a tap casts it, and fish that
 * spawn past the right edge swim left until one overlaps the hook and is reeled in for coins and
 * extra time. Once loading ends, update() advances the game state and draw() renders it. draw()
 * also recomputes hookBound from angle and stretch, so the splash, edge and collision checks in
 * update() and Fish.update() use the hook position from the latest draw. When the countdown
 * reaches zero, gameOver() saves the record and starts a transition whose listener calls reset().
 * load() must run first, because it shows the instructions, resets state and queues assets.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Fisherman extends AppHandler {

    /**
     * WIDTH and HEIGHT set both the camera and the polygon batch to an 800x480 view, and MUSIC
     * selects the file music/music26.mp3.
     */
    static final int WIDTH = 800, HEIGHT = 480, MUSIC = 26;

    static final float GAME_T_START = 10;

    /**
     * angle is in degrees, and 270 points straight down. stretch is the rope length added in
     * pixels, with 1 meaning fully retracted, and returnMultiplier scales the reel-in speed.
     */
    float x, y, delta, angle = 270, boatMovement, stretch = 1, returnMultiplier = 200, gameT, spawnFishT, instrAlpha;
    boolean isTouched, justTouched, gameOver, readyToExtend = true, ropeRight, extendingRope, instructions, playedSplashS;

    /**
     * Each entry is the x offset of one 800-px copy of a scrolling strip, and the two copies sit
     * side by side so one always covers the gap the other leaves.
     */
    float[] water = new float[]{0, 800}, surface = new float[]{0, 800};

    Sound splashS, hitS, reelS;

    TextureRegion backgroundR, waterR, boatR, ropeR, instructionsR, barR, timerR, boatBkR, baitR;
    SkeletonData[] fishD = new SkeletonData[5];

    /**
     * playCirc and closeCirc are the buttons on the instructions panel and exitCirc is the exit
     * button. hookBound is the hook's hit circle, reset with radius 15 on every draw.
     */
    Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(760, 440, 35), hookBound = new Circle();

    Array<Fish> fishes = new Array<>();

    /**
     * Holds at most one fish, because Fish.update() only hooks a fish while this is null.
     */
    Fish hookedFish;
    int score, record;
    /**
     * Runs when the game-over transition reports done, which starts a fresh round.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int i) {
            reset();
        }
    };
    String[] fishNames = new String[]{"blue", "elvis", "piranha", "purple", "stripes"};

    static final String folder = "fisherman";

    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    PolygonSpriteBatch polyBatch;
    Transition transition;

    public Fisherman(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();

        manager = new AssetManager();

        landscape = true;

        polyBatch = new PolygonSpriteBatch();
        polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        transition = new Transition(game);
        transition.setSpeed(.7f);
        transition.setBlackoutDuration(.6f);
        transition.setListener(listener);

        record = prefs.getInteger("fishermanRecord");

    }

    /**
     * Leaves instructions, scroll offsets and rope angle untouched, so a new round picks up the
     * swing where it stopped.
     */
    void reset() {
        gameT = GAME_T_START;
        gameOver = false;
        spawnFishT = 0;
        returnMultiplier = 1;
        score = 0;
        stretch = 1;
        fishes.clear();
        readyToExtend = true;
        extendingRope = false;
        playedSplashS = false;
        hookedFish = null;
    }

    @Override
    public void update(float delta) {

        // Input is copied into fields so Fish and the instruction code read the same per-frame
        // values.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;

        // While assets load, nothing else runs, including the transition and the instructions.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        transition.update(delta);


        // Gameplay freezes during game over or while instructions show, but the exit and
        // instruction handling below still run.
        if (!gameOver && (!instructions)) {

            for (int i = 0; i <= 1; i++) {
                // The backdrop scrolls at 20 px/s and the surface at 60 px/s for parallax. For
                // example, water[0] reaches -800 after 40 s and jumps to 800, behind the other
                // copy.
                water[i] -= delta * 20;
                surface[i] -= delta * 60;

                if (water[i] <= -WIDTH) {
                    water[i] += 1600;
                }

                if (surface[i] <= -WIDTH) {
                    surface[i] += 1600;
                }
            }

            // boatMovement is a phase in degrees, and draw() turns it into a ±3 px bob with one
            // cycle every 2 s.
            boatMovement += 180 * delta;

            if (readyToExtend) {
                //Swing the rope between 200 and 340 degrees
                if (ropeRight) {
                    // The rope sweeps at 60°/s, so a 200°-to-340° pass takes about 2.3 s. The
                    // swing only happens while readyToExtend is true, so the angle stays fixed
                    // during a cast.
                    angle += 60 * delta;
                    if (angle > 340) {
                        ropeRight = false;
                    }
                } else {
                    angle -= 60 * delta;
                    if (angle < 200) {
                        ropeRight = true;
                    }
                }
            }

            // After gameOver() sets the flag, this whole block is skipped from the next frame on,
            // so the game ends only once.
            gameT -= delta;

            if (gameT <= 0) {
                gameOver();
            }

            spawnFishT -= delta;
            if (spawnFishT <= 0) {
                // The next spawn comes in 1 to 3 s, with a 30% chance of a second fish at the same
                // moment.
                spawnFishT = MathUtils.random(1f, 3f);
                fishes.add(new Fish());
                if (MathUtils.randomBoolean(0.3f)) {
                    fishes.add(new Fish());
                }
            }

            if (justTouched) {
                if (readyToExtend) {
                    extendingRope = true;
                    readyToExtend = false;

                }
            }

            // The loop runs backwards so removeIndex doesn't skip the fish that follows a removed
            // one. Fish.update() may also set hookedFish.
            for (int i = fishes.size - 1; i >= 0; i--) {
                Fish f = fishes.get(i);
                f.update();
                if (!f.active) {
                    fishes.removeIndex(i);
                }
            }

            if (extendingRope) {
                // The rope extends at 240 px/s. The splash plays once per cast, when the hook
                // drops below y 335, and the flag is cleared on full retraction.
                stretch += delta * 240;

                if (hookBound.y < 335 && !playedSplashS) {
                    playedSplashS = true;
                    g.playSound(splashS);
                }

                // A cast ends when a fish is hooked or when the hook comes within 10 px of the
                // left, right or bottom edge.
                if (hookedFish != null || hookBound.x < 10 || hookBound.x > 790 || hookBound.y < 10) {
                    extendingRope = false;
                    g.playSound(reelS);
                }
            }

            if (!extendingRope && (stretch > 1)) {
                // The rope retracts at 240 × returnMultiplier px/s. With a multiplier of 1, a
                // stretch of 301 takes 1.25 s to pull back.
                stretch -= delta * 240 * returnMultiplier;
                if (stretch <= 1) {
                    stretch = 1;
                    returnMultiplier = 1;
                    reelS.stop();
                    playedSplashS = false;
                    readyToExtend = true;

                    // Payment happens only on full retraction. Each coin of value spawns a flying
                    // Coin at the fish, and the 3.8 s bonus is capped at 10, so 7.5 s becomes 11.3
                    // s and is cut to 10.
                    if (hookedFish != null) {

                        if (hookedFish.value > 0) {
                            score += hookedFish.value;
                            g.addCoins(hookedFish.value);
                            g.playSound(a.coinS);
                            for (int i = 0; i < hookedFish.value; i++) {
                                g.coinArray.add(new Coin(g, hookedFish.bounds.x, hookedFish.bounds.y, 1, true));
                            }
                        }
                        // Marking the fish inactive makes the fish loop remove it on the next
                        // frame.
                        hookedFish.active = false;
                        hookedFish = null;

                        gameT += 3.8f;
                        if (gameT > GAME_T_START) {
                            gameT = GAME_T_START;
                        }
                    }
                }
            }
        }

        // Exit is allowed whenever instructions are hidden, including during game over.
        if (justTouched && !instructions && exitCirc.contains(x, y)) {
            leave();
        }
        updateInstructions();
    }

    /**
     * The record only changes when it is beaten. Reel audio is stopped in case time ran out
     * mid-reel.
     */
    private void gameOver() {
        if (score > record) {
            record = score;
            prefs.putInteger("fishermanRecord", record);
        }
        gameOver = true;
        reelS.stop();
        transition.start(0);
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void load() {
        g.app = this;

        communicator.showBanners(false);

        g.m.setOrientation(false);

        // The instructions start fully visible, so their buttons work at once.
        instrAlpha = 1;
        instructions = true;

        reset();
        loadAssets();
    }

    // ---------------------------------------
    // ************ ASSET LOADING ************
    // --------------------------------------

    private void loadAssets() {

        // update() then polls updateAssets() each frame until the manager reports that every
        // queued asset is loaded.
        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);

        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/background.png", Texture.class);
        manager.load("games/" + folder + "/splash.mp3", Sound.class);
        manager.load("games/" + folder + "/reel.mp3", Sound.class);
        manager.load("games/" + folder + "/hit.mp3", Sound.class);

        for (int i = 0; i < fishNames.length; i++) {
            String name = fishNames[i];
            manager.load("games/" + folder + "/fishy/" + name + "/skeleton.atlas", TextureAtlas.class);
        }
    }

    private void updateAssets() {

        loadingProgress = manager.getProgress();

        // Everything is fetched only after manager.update() returns true. Fish are only created
        // after this, because update() returns early while loading.
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            splashS = manager.get("games/" + folder + "/splash.mp3", Sound.class);
            reelS = manager.get("games/" + folder + "/reel.mp3", Sound.class);
            hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);

            baitR = atlas.findRegion("bait");
            ropeR = atlas.findRegion("rope");
            boatR = atlas.findRegion("boat");
            boatBkR = atlas.findRegion("boatBk");
            instructionsR = atlas.findRegion("instructions");
            barR = atlas.findRegion("bar");
            timerR = atlas.findRegion("timer");

            for (int i = 0; i < fishNames.length; i++) {
                String name = fishNames[i];
                // The fishD index matches fishNames, and Fish.type indexes into it.
                fishD[i] = a.createSkeletonData(manager.get("games/" + folder + "/fishy/" + name + "/skeleton.atlas", TextureAtlas.class),
                        "games/" + folder + "/fishy/" + name, 1);
            }

            Texture bktx = manager.get("games/" + folder + "/background.png", Texture.class);

            // The background texture holds the 800x480 backdrop at the top and a 52-px water strip
            // starting at y 572.
            backgroundR = new TextureRegion(bktx, 0, 0, 800, 480);
            waterR = new TextureRegion(bktx, 0, 572, 800, 52);

            loadingAssets = false;
        }
    }

    // ---------------------------------------
    // *************** DRAWING ***************
    // --------------------------------------

    @Override
    public void draw() {

        // Blending is off for the backdrop because it covers the whole view.
        b.setProjectionMatrix(cam.combined);

        b.begin();

        {
            //Background
            b.disableBlending();
            b.draw(backgroundR, (int) water[0], 0);
            b.draw(backgroundR, (int) water[1], 0);
            b.enableBlending();
        }

        /*
         * BOAT
         */

        float bOffset = MathUtils.sinDeg(boatMovement) * 3;
        // The boat back, the pet and the boat front are layered so the pet sits inside the boat.
        // All three share bOffset so they bob together.
        b.draw(boatBkR, 314, 349 + bOffset);
        {
            g.pet.setSize(.3f);
            g.pet.lookAt(x, y);
            g.pet.draw(380, 335 + bOffset, delta);
        }
        b.draw(boatR, 400 - a.w(boatR) / 2, 400 - a.h(boatR) + bOffset);

        // The rope is rotated around its left-middle origin by angle, and its width grows with
        // stretch.
        b.draw(ropeR, 450 - a.h(ropeR) / 2, 388 + bOffset, 0, a.h(ropeR) / 2,
                a.w(ropeR) + stretch - 1 + 25, a.h(ropeR), 1, 1, angle);

        // This is the hook's distance from the rope pivot at (450, 388+bOffset). At angle 270 and
        // stretch 1, the hook sits 33 px straight below the pivot.
        float baitOffset = 32 + stretch;

        b.draw(baitR, 450 - a.w(baitR) / 2 - a.h(ropeR) / 2 + MathUtils.cosDeg(angle) * baitOffset,
                388 + bOffset - a.h(baitR) / 2 + MathUtils.sinDeg(angle) * baitOffset,
                a.w(baitR) / 2, a.h(baitR) / 2, a.w(baitR), a.h(baitR), 1, 1, angle);

        // The next frame's update() reads this, so the hook position used for hits and the splash
        // comes from the last render.
        hookBound.set(450 + MathUtils.cosDeg(angle) * baitOffset, 388 + bOffset + MathUtils.sinDeg(angle) * baitOffset, 15);

        for (Fish f : fishes) f.draw();

        /*
         * WATER
         */

        b.draw(waterR, (int) surface[0], 296);
        b.draw(waterR, (int) surface[1], 296);
        // A translucent blue tint below the y-296 surface is drawn after the fish so they look
        // submerged.
        b.setColor(0 / 255f, 107 / 255f, 209 / 255f, 100 / 255f);
        b.draw(a.whiteR, 0, 0, 800, 296);
        b.setColor(Color.WHITE);

        /*
        * INTERFACE
        */
        m.drawTexture(timerR, 400, 450);
        // The bar width scales with gameT / 10, so it is full at 10 s and half at 5 s.
        b.draw(barR, 400 - a.w(barR) / 2, 447, a.w(barR) * gameT / 10, a.h(barR));

        b.draw(a.scoreR, 11, 376);
        a.font.getData().setScale(.4f);

        // The text is shown as score(record), for example 12(30).
        a.font.draw(b, score + "(" + record + ")", 50, 408);

        g.renderFlyingCoins();

        drawDefaultUI();
        drawInstructions();

        b.end();

        // Runs after b.end() because drawGameOver() draws the transition and opens its own batch
        // pass for the text.
        drawGameOver();

    }

    // ---------------------------------------
    // ************** INSTRUCTIONS ***********
    // --------------------------------------

    void updateInstructions() {

        // The panel fades at 2 units per second, taking about 0.5 s. Only load() sets instructions
        // back to true.
        if (instructions) {
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1) {
                    instrAlpha = 1;
                }
            }
        }

        if (!instructions) {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) {
                    instrAlpha = 0;
                }
            }
        }

        if (justTouched) {

            // The buttons respond only when the panel is almost fully visible, so taps during a
            // fade-in are ignored.
            if (instrAlpha >= .95f) {

                if (playCirc.contains(x, y)) {
                    instructions = false;

                } else if (closeCirc.contains(x, y)) {
                    leave();
                }

            }
        }

    }

    private void drawInstructions() {

        if (instrAlpha == 0) {
            return;
        }

        b.setColor(1, 1, 1, instrAlpha);

        // The panel is scaled by instrAlpha around its centre, so it shrinks as it fades out.
        b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25,
                a.w(instructionsR) / 2, a.h(instructionsR) / 2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

        b.setColor(1, 1, 1, 1);
    }

    // ---------------------------------------
    // ****************** HELPERS ************
    // --------------------------------------

    private void drawGameOver() {

        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);
            b.end();
        }
    }

    private void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, (1 - instrAlpha));

        g.drawCoins(-2, -55);

    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color) {
        // Every debug shape uses a fixed alpha of 0.6, which depends on GL blending being enabled.
        debug.setColor(color.r, color.g, color.b, 0.6f);
    }

    /**
     * A swimming fish that moves left at a fixed speed. While hooked, it is pinned to the hook.
     */
    class Fish {

        int type, value;
        /**
         * These are the coins paid per type, indexed by type in the same order as fishNames.
         */
        int[] fValue = new int[]{2, 3, 4, 2, 3};
        float size, velocity;
        SpineObject spine;
        boolean active = true;
        Circle bounds = new Circle();

        Fish() {
            // MathUtils.random(4) is inclusive, giving types 0 to 4.
            type = MathUtils.random(4);
            value = fValue[type];

            float y = MathUtils.random(35f, 250f);
            size = MathUtils.random(.6f, 1);
            velocity = MathUtils.random(80f, 130f);
            // The spine is created before bounds is set, so its start position is 0,0. draw()
            // moves it to the fish every frame anyway.
            spine = new SpineObject(g, fishD[type], bounds.x, bounds.y, "swim", .5f, null);
            spine.setFlipX(true);
            spine.setSize(size);
            // The fish starts 100 px past the right edge and is dropped at x -100, with a radius
            // of 15 to 25 px.
            bounds.set(900, y, 25 * size);
        }

        void update() {
            bounds.x -= delta * velocity;
            if (bounds.x <= -100) {
                active = false;
            }

            if (active) {
                // The overlap check against hookBound is the only way a fish gets hooked.
                if (hookedFish == null && Intersector.overlaps(bounds, hookBound)) {
                    hookedFish = this;
                    g.playSound(hitS);
                }
            }

            // A hooked fish follows the hook
            if (hookedFish == this) {
                // Once hooked, the fish copies the hook position each frame, so it is carried
                // along as the rope retracts.
                bounds.x = hookBound.x;
                bounds.y = hookBound.y;
            }
        }

        void draw() {

            spine.setPosition(bounds.x, bounds.y);
            if (type == 1) {
                // Animation speed scales with swim speed and is six times faster while hooked.
                // Type 1 draws through polyBatch and the other types use render().
                spine.draw(b, polyBatch, delta * velocity / 100 * (hookedFish != this ? 1 : 6));
            } else {
                spine.render(delta * velocity / 100 * (hookedFish != this ? 1 : 6));
            }

        }

    }
}
