/*
 * A stick-bridging minigame: holding a touch grows a stick from the current pillar, releasing lets
 * it swing flat, and the pet then walks across or falls depending on where the tip lands. update
 * moves through boolean phases in order: growing, rotating (stickActive), walking or falling, then
 * a reposition scroll that shifts the four platforms down one slot. Assets load asynchronously
 * through the AssetManager, and until they finish update only polls loading. On game over the
 * record is saved to prefs and a transition starts whose listener calls reset. load must run
 * first, since it shows the instructions, calls reset and queues the assets.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Stick extends AppHandler {

    Random gen = new Random();
    /**
     * Sentinel passed to Platform.setSize to request a random size instead of a fixed size index.
     */
    final static int RANDOM = -1;
    /**
     * MOY_START_X is where the pet is put back after each successful crossing; STICK_X is the x of
     * the stick's base.
     */
    final static float MOY_START_X = 51, STICK_X = 86;
    TextureRegion[] pillarR = new TextureRegion[4];

    final static int WIDTH = 480, HEIGHT = 800;
    final static boolean PORTRAIT = true;
    final static int MUSIC = 4;
    float moyX, moyY;
    boolean isTouched, justTouched;
    float x, y;
    /**
     * Hit areas in the 480x800 camera space; the play and close circles are only tested in
     * updateInstructions.
     */
    Circle playCirc = new Circle(480 * 0.65f, 490 * 0.5f, 60);
    Circle closeCirc = new Circle(480 * 0.35f, 490 * 0.5f, 60);
    Circle exitCirc = new Circle(443, 800 * 0.8f, 34);
    boolean instructions;
    float instrAlpha;
    /**
     * stickGrowing lasts while the touch is held; stickActive lasts from the first touch until the
     * stick lies flat at -90 degrees.
     */
    boolean stickGrowing, stickActive;
    float stickAngle, stickHeight;
    float accY;
    /**
     * falling is only acted on while walking is true; stickTooShort keeps the stick swinging on
     * down to -180.
     */
    boolean walking, falling, stickTooShort;
    boolean reposition;
    float targetX;
    int score;
    boolean gameOver;
    /**
     * Set once when the stick lands; they decide whether the walk ends at targetX or in a fall.
     */
    boolean tooLong, tooShort;

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int i) {
            // Runs when the game-over transition completes, so a new round starts; the int
            // argument is ignored.
            reset();
        }
    };

    AssetManager manager = new AssetManager();
    /**
     * The four platforms form a sliding window: first is under the pet, second is the target,
     * third and fourth are previews.
     */
    Platform firstPlatform, secondPlatform, thirdPlatform, fourthPlatform;
    OrthographicCamera cam;
    ShapeRenderer debug;
    ScreenShaker screenShaker;
    Transition transition;
    TextureRegion instructionsR, stickR,
            backgroundR, stickTopR;
    float delta;
    int record;
    Sound stickhero_impactS, stickhero_stickS;

    public Stick(Game g) {
        super(g);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();
        screenShaker = new ScreenShaker(cam);

        firstPlatform = new Platform(0);
        secondPlatform = new Platform(1);
        thirdPlatform = new Platform(2);
        fourthPlatform = new Platform(3);
        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // Read once here and written back only when gameOver finds a higher score.
        record = prefs.getInteger("stickRecord");
    }

    /**
     * instrAlpha moves toward 1 or 0 at 2 per second, e.g. at delta 0.016 it changes by 0.032 per
     * frame, so a full fade takes about half a second.
     */
    void updateInstructions() {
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
            // Taps count only when the panel is at least 95% visible, so taps during a fade are
            // ignored.
            if (instrAlpha >= 0.95f) {
                if (playCirc.contains(x, y)) {
                    instructions = false;
                } else if (closeCirc.contains(x, y)) {
                    leave();
                }
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    void reset() {
        // The first platform gets the small size at x 10 with no gap, so its endX is 94; each
        // later one starts a random 80 to 240 px past the previous end.
        firstPlatform.setSize(0);
        firstPlatform.setPosition(10, false);
        secondPlatform.setSize(RANDOM);
        secondPlatform.setPosition(firstPlatform.endX, true);
        thirdPlatform.setSize(RANDOM);
        thirdPlatform.setPosition(secondPlatform.endX, true);
        fourthPlatform.setSize(RANDOM);
        fourthPlatform.setPosition(thirdPlatform.endX, true);
        resetStick();
        score = 0;
        gameOver = false;
        walking = false;
        stickTooShort = false;
        reposition = false;
        accY = 0;
        falling = false;
        moyX = MOY_START_X;
        moyY = 297;
        g.pet.setAnimation("idle0", true);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        // While loading, inputs are still copied but nothing else advances.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        screenShaker.update(delta);
        transition.update(delta);

        // Game play freezes while the instructions are shown or after game over; only the pet's
        // eyes move.
        if (instructions || gameOver) {
            g.pet.moveEyesRandomly(delta);
        } else {
            // scroll everything left until Moy is back at his start position
            if (reposition && moyX > MOY_START_X) {
                // Everything scrolls left at 500 px per second; only startX moves here, endX is
                // recomputed when the platforms are copied.
                moyX -= 500 * delta;
                firstPlatform.startX -= (500 * delta);
                secondPlatform.startX -= (500 * delta);
                thirdPlatform.startX -= (500 * delta);
                fourthPlatform.startX -= (500 * delta);

                if (moyX <= MOY_START_X) {
                    reposition = false;
                    // dif is the overshoot, e.g. moyX 48 gives -3: the pet snaps to 51 and the
                    // three platforms are pushed 3 px right to keep their distance; the first is
                    // overwritten next anyway.
                    float dif = moyX - MOY_START_X;
                    moyX = MOY_START_X;
                    secondPlatform.startX += Math.abs(dif);
                    thirdPlatform.startX += Math.abs(dif);
                    fourthPlatform.startX += Math.abs(dif);

                    // shift platforms down one slot and spawn a new last one
                    firstPlatform.copyValuesFrom(secondPlatform);
                    secondPlatform.copyValuesFrom(thirdPlatform);
                    thirdPlatform.copyValuesFrom(fourthPlatform);
                    // The new last platform is placed a random 80 to 240 px after the third
                    // platform's end and then given a new random size.
                    fourthPlatform.setPosition(thirdPlatform.endX, true);
                    fourthPlatform.setSize(RANDOM);
                }
            }

            // A new stick starts only on a fresh touch with no stick, walk or scroll in progress,
            // and not on the exit button.
            if (justTouched && !stickGrowing && !stickActive && !walking && !reposition && !exitCirc.contains(x, y)) {
                g.playSound(stickhero_stickS, 1);
                stickGrowing = true;
                stickActive = true;
                stickAngle = 0;
                stickHeight = 0;
            }

            if (stickGrowing) {
                g.pet.lookAt(STICK_X, 295 + stickHeight);
                // Grows 380 px per second until release or until it passes 350, so it can end up
                // to one frame's growth above 350.
                stickHeight += 380 * delta;
                if (!isTouched || stickHeight > 350) {
                    stickGrowing = false;
                    stickhero_stickS.stop();
                }
            }

            if (walking) {
                if (falling) {
                    g.pet.spine.setAnimation("timber_fall", false);
                    // accY grows by 16*delta each frame and moyY drops by accY, so the fall speeds
                    // up; the gameOver guard makes the call happen once.
                    accY += 16 * delta;
                    moyY -= accY;
                    if (moyY < -55 && !gameOver) {
                        gameOver();
                    }
                } else {
                    moyX += 200 * delta;
                    g.pet.moveEyes(0, 12);
                    g.pet.setAnimation("walk", true);

                    // A short stick drops the pet once it walks past x 133.
                    if (tooShort && moyX > 133) {
                        stickTooShort = true;
                        falling = true;
                        g.playSound(a.timberFallS, 1);
                    }

                    // A long stick drops the pet after the walk passes the stick's end, e.g.
                    // stickHeight 200 gives 200+7+12+86+29 = 334.
                    if (tooLong && moyX > (stickHeight + 7 + 12 + STICK_X + 29)) {
                        falling = true;
                        g.playSound(a.timberFallS, 1);
                    }

                    if (!tooLong && !tooShort && moyX > targetX) {
                        walking = false;
                        g.pet.setAnimation("idle0", true);
                        // On success the pet snaps to targetX and reposition starts the scroll.
                        moyX = targetX;
                        reposition = true;
                        resetStick();
                    }
                }
            }

            if (stickTooShort) {
                stickAngle -= 450 * delta;
                if (stickAngle < -180) {
                    stickAngle = -180;
                }
            }

            // After release the stick swings clockwise at 250 degrees per second; clearing
            // stickActive at -90 makes the landing check run once.
            if (stickActive && (!stickGrowing)) {
                stickAngle -= 250 * delta;
                if (stickAngle < -90) {
                    stickAngle = -90;
                    stickActive = false;
                    // tip is the flat stick's far end, e.g. height 150 gives 255, a hit if
                    // secondPlatform.startX <= 255 <= endX; targetX leaves the pet 43 px short of
                    // the platform's right edge.
                    float tip = stickHeight + 105;
                    tooShort = tip < secondPlatform.startX;
                    tooLong = tip > secondPlatform.endX;
                    targetX = secondPlatform.endX - 43;
                    if (!tooShort && !tooLong) {
                        screenShaker.rumbleScreen(1, 2);
                        g.playSound(stickhero_impactS, 1);
                        g.addCoins(5);
                        score++;
                        g.playSound(a.coinS);
                        for (int i = 0; i < 5; i++) {
                            g.coinArray.add(new Coin(g, tip, 300));
                        }
                    }

                    // Walking starts on a hit or a miss; tooShort and tooLong choose how it ends.
                    walking = true;
                }
            }
        }

        // The exit check runs even after game over, but not while the instructions are up.
        if (justTouched && !instructions) {
            if (exitCirc.contains(x, y)) {
                leave();
            }
        }

        updateInstructions();
    }

    private void gameOver() {
        if (score > record) {
            record = score;
            prefs.putInteger("stickRecord", record);
        }
        gameOver = true;
        // transition.start(0) leads to the listener above, which resets the round.
        transition.start(0);
    }

    private void resetStick() {
        stickHeight = 0;
        stickAngle = 0;
        stickActive = false;
        stickGrowing = false;
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(PORTRAIT);
        // Instructions start fully visible, so the first tap goes to their buttons.
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("games/stick/stick.png", Texture.class);
        manager.load("games/stick/items.atlas", TextureAtlas.class);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/stick/stickhero_impact.mp3", Sound.class);
        manager.load("games/stick/stickhero_stick.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true once every queued asset is loaded; only then are regions and
        // sounds fetched.
        if (manager.update()) {
            TextureAtlas at = manager.get("games/stick/items.atlas", TextureAtlas.class);

            // The stick body is a 7x10 region at the top-left of stick.png, stretched in height
            // when drawn.
            stickR = new TextureRegion(manager.get("games/stick/stick.png", Texture.class), 7, 10);

            backgroundR = at.findRegion("background");
            instructionsR = at.findRegion("instructions");

            backgroundR = at.findRegion("background");
            instructionsR = at.findRegion("instructions");
            stickTopR = at.findRegion("stickTop");
            // draw uses pillarR indices 0, 1 and 3.
            Tools.loadArray(at, pillarR, "pillar");

            stickhero_impactS = manager.get("games/stick/stickhero_impact.mp3", Sound.class);
            stickhero_stickS = manager.get("games/stick/stickhero_stick.mp3", Sound.class);

            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            loadingAssets = false;
            g.pet.setSize(0.28f);
            g.pet.setAnimation("idle0", true);
        }
    }

    @Override
    public void dispose() {
        // Clearing the manager unloads every asset it loaded.
        manager.clear();
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        // The background is drawn opaque with blending off, then blending is restored for the
        // rest.
        b.disableBlending();
        m.drawTexture(backgroundR, 240, 400, 1.05f, 0);
        b.enableBlending();

        firstPlatform.draw();
        secondPlatform.draw();
        thirdPlatform.draw();
        fourthPlatform.draw();

        // The stick is hidden during scrolling; resetStick has already zeroed it.
        if (!reposition) {
            // The origin is the region's bottom-right corner at y 295, and the height grows by
            // stickHeight, so negative angles swing it clockwise to the right.
            b.draw(stickR, STICK_X, 295, a.w(stickR), 0, a.w(stickR), a.h(stickR) + stickHeight, 1, 1, stickAngle);
            // The cap follows the rotated tip: with angle -90 and height 100 it sits at x 186, y
            // 295.
            b.draw(stickTopR, STICK_X + MathUtils.sinDeg(-stickAngle) * stickHeight, 295 + MathUtils.cosDeg(stickAngle) * stickHeight, a.w(stickTopR), 0, a.w(stickTopR), a.h(stickTopR), 1, 1, stickAngle);
        }
        g.pet.draw(moyX, moyY, delta);

        b.draw(a.scoreR, 11, 800 - 219);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        a.font.draw(b, score + "(" + record + ")", 50, 800 - 187);

        g.renderFlyingCoins();
        drawDefaultUI();
        drawInstructions();

        b.end();
        // Called after b.end because it opens its own batch; transition.draw runs outside any
        // batch.
        drawGameOver();
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
            b.end();
        }
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // The shape renderer uses the same 480x800 coordinates; nothing is drawn between begin and
        // end.
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(-2, HEIGHT - 635);
    }

    /**
     * Inner class that reads the outer delta, b, a and pillarR.
     */
    class Platform {
        /**
         * Shadows the outer WIDTH; size 0 is 84 px wide and size 1 is 164 px.
         */
        final int[] WIDTH = {84, 164};
        int size, id;
        float pixelWidth, startX, endX, alpha = 1;

        Platform(int i) {
            id = i;
            // Slots 2 and 3 start faded at 0.2.
            if (id > 1) {
                alpha = 0.2f;
            }
        }

        /**
         * id is not copied, so a faded preview copied into slot 0 or 1 fades in through draw.
         */
        void copyValuesFrom(Platform p) {
            this.alpha = p.alpha;
            this.setSize(p.size);
            this.setPosition(p.startX, false);
        }

        void setSize(int random) {
            if (random == RANDOM) {
                // 85% of random platforms are the narrow size.
                size = MathUtils.randomBoolean(0.85f) ? 0 : 1;
            } else {
                size = random;
            }
            pixelWidth = WIDTH[size];
        }

        void setPosition(float newX, boolean random) {
            float rand = 0;
            if (random) {
                rand = MathUtils.random(80f, 240f);
            }
            startX = newX + rand;
            endX = startX + pixelWidth;
        }

        void draw() {
            // Only slots 0 and 1 fade in, at 3 per second, e.g. 0.2 reaches 1 after about 0.27 s.
            if (id < 2) {
                if (alpha < 1) {
                    alpha += delta * 3;
                }
            }
            b.setColor(1, 1, 1, Math.min(alpha, 1));
            if (size == 0) {
                b.draw(pillarR[0], (int) startX, 0);
            } else {
                // A wide platform is two pieces, the second drawn one pixel inside the first's
                // width so they overlap.
                b.draw(pillarR[1], (int) startX, 0);
                b.draw(pillarR[3], (int) (startX + a.w(pillarR[1]) - 1), 0);
            }
            b.setColor(Color.WHITE);
        }
    }

    void drawInstructions() {
        // Skipped once fully faded; otherwise the panel scales with its alpha around its center.
        if (instrAlpha == 0) {
            return;
        }
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }
}
