/*
 * A ball-jumping mini-game: the ball rests on a lower platform, holding a touch squashes it and
 * charges launch speed, and releasing launches it toward an upper platform that carries a coin.
 * update reads the input snapshot, loads assets until they are ready, and then steps through the
 * phases that the flags select: platforms sliding into place, charging, flight and collision with
 * the spikes. draw renders from the same fields. On game over a Transition starts, and its
 * listener resets the round. load must run first, because it shows the instructions, resets the
 * state and queues the assets.
 */
package com.fenlavex.games;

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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class BallJump extends AppHandler {

    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "ballJump";
    /**
     * Vertical distance from the upper platform's y to its coin, kept when the coin is placed or
     * moved.
     */
    static final float COIN_PLATFORM_OFF = 50;
    static final int MUSIC = 12;

    TextureRegion backgroundR, instructionsR, spikesR, platformR, ballR;
    TextureRegion[] burstR = new TextureRegion[5];

    Sound burstS, jumpS;

    float delta, x, y;
    boolean isTouched, justTouched;
    float ballVelY, accAccumulated;

    Array<Coin> coinScatter = new Array<Coin>();

    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(443, 640, 34);

    /**
     * platform0Y is the platform the ball stands on, platform1Y is the one it must reach, and
     * platform1Target is where a new upper platform stops sliding.
     */
    float startT, instrAlpha, burstT, platform0Y, platform1Y, platform1Target;

    int burstF;
    boolean gameOver;

    float acc, ballScl, ballY;
    boolean firing;

    boolean preparedToFire, ballInAir, canLand, lowerPlatforms;
    boolean instructions;

    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    Transition transition;
    Coin coin;

    public BallJump(Game g) {
        super(g);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();

        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        coin = new Coin(g, -200, -200);
    }

    /**
     * Fires after the game-over transition, so each loss starts a fresh round without replaying
     * the instructions, because reset leaves instrAlpha alone.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int dir) {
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

        // Nothing else runs while assets load, because the texture regions and sounds are still
        // unassigned.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        transition.update(delta);

        // After a loss, only the burst animation advances, one frame every 0.06 s; draw stops
        // showing it once burstF reaches 5.
        if (gameOver) {
            burstT += delta;
            if (burstT > 0.06f) {
                burstT = 0;
                burstF++;
            }
            return;
        }

        // The exit button only responds after the instructions are dismissed, while it is faded
        // in.
        if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
        if (!instructions) startT += delta;

        for (Coin c : coinScatter) {
            c.update(delta);
        }

        // After a landing, the old platform sinks to y 200 at 200 units/s carrying the ball, while
        // the new one drops from 900 at 400 units/s carrying its coin; from 900 to a target of 450
        // takes about 1.1 s. Returning early blocks charging and physics until both are in place.
        if (lowerPlatforms) {
            if (platform0Y > 200) {
                float dec = 200 * delta;
                platform0Y -= dec;
                ballY -= dec;
                if (platform0Y < 200) {
                    platform0Y = 200;
                    // Snaps the ball to its resting offset so per-frame rounding doesn't leave it
                    // floating or sunk.
                    ballY = 200 + a.h(platformR) / 2 - 10;
                }
            }

            if (platform1Y > platform1Target) {
                float dec = 400 * delta;
                platform1Y -= dec;
                coin.pos.y -= dec;
                if (platform1Y < platform1Target) {
                    platform1Y = platform1Target;
                    coin.pos.y = platform1Target + COIN_PLATFORM_OFF;
                }
            }

            if (platform0Y <= 200 && platform1Y <= platform1Target) {
                lowerPlatforms = false;
                preparedToFire = true;
            }

            return;
        }

        // Once ready and past a 0.2 s grace, ball and platform creep down at 15 units/s, so idling
        // drags the ball into the bottom spikes: from 200.5 down to 62 takes about 9.2 s.
        if (preparedToFire && startT > 0.2f) {
            float dec = 15 * delta;
            ballY -= dec;
            platform0Y -= dec;
        }

        // Each second held adds 160 to the charge and shrinks ballScl by 0.8; charging stops once
        // ballScl falls below 0.4, after about 0.75 s, which caps the charge near 120.
        if (isTouched && preparedToFire && startT > 0.2f) {
            firing = true;

            if (ballScl >= 0.4f) {
                accAccumulated += 160 * delta;
                ballScl -= 0.8f * delta;
            }
        }

        // Release turns the stored charge straight into upward velocity; canLand stays false until
        // the ball has risen past the target.
        if (!isTouched && firing) {
            ballVelY = accAccumulated;
            firing = false;
            preparedToFire = false;
            canLand = false;
            ballInAir = true;
            g.playSound(jumpS, 1.0f);
        }

        // The ball's top touching 652 or its bottom going below 62 counts as hitting the spikes
        // drawn at the top and bottom edges.
        if (ballY + a.h(ballR) >= 652 || ballY < 62) {
            if (!gameOver) {
                gameOver();
                g.playSound(burstS, 1.0f);
            }
        }

        // In flight, gravity removes 90 per second from ballVelY and ballY moves 20·ballVelY per
        // second. A 0.3 s charge gives a velocity of 48 and a rise of roughly 20·48²/180 ≈ 256,
        // while a full charge overshoots into the top spikes.
        if (ballInAir) {
            platform0Y -= 360 * delta;

            ballVelY -= 60 * delta * 1.5f;
            ballY += 20 * delta * ballVelY;

            if (ballScl < 1) ballScl += delta * 1.5f;

            // Passing the landing height while still rising collects the coin once: 3 coins are
            // credited and three scatter coins spawn at its spot.
            if (!canLand && ballVelY >= 0 && ballY > platform1Y + a.h(platformR) / 2 - 10) {
                canLand = true;
                coin.active = false;
                g.addCoins(3);
                g.playSound(a.coinS);
                for (int i = 0; i < 3; i++) {
                    Coin c = new Coin(g, coin.pos.x, coin.pos.y);
                    coinScatter.add(c);
                }
            }

            // Landing needs the earlier pass above, so a short jump that never clears the platform
            // keeps falling.
            if (canLand && ballVelY <= 0 && ballY <= platform1Y + a.h(platformR) / 2) {
                ballLandedOnPlatform();
            }
        }

        updateInstructions();
    }

    /**
     * The upper platform becomes the lower one, a new target spawns above the screen at 900 with a
     * random stop between 400 and 510, and the lowering phase begins.
     */
    private void ballLandedOnPlatform() {
        ballY = platform1Y + a.h(platformR) / 2 - 10;
        ballInAir = false;
        platform0Y = platform1Y;
        accAccumulated = 0;
        platform1Y = 900;
        coin.pos.set(WIDTH / 2, platform1Y + COIN_PLATFORM_OFF);
        coin.active = true;
        lowerPlatforms = true;
        platform1Target = MathUtils.random(400, 510);
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(.4745098f, .7764706f, .91764706f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        b.setProjectionMatrix(cam.combined);
        b.begin();

        // Blending is off only for the background and is turned back on before anything else is
        // drawn.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        // The upper platform and its coin are drawn before the lower platform, so the lower one
        // overlaps them.
        m.drawTexture(platformR, WIDTH / 2, platform1Y);
        if (coin.active) coin.render(0, delta, 1.3f);
        m.drawTexture(platformR, WIDTH / 2, platform0Y);

        m.drawTexture(spikesR, WIDTH / 2, 26, false, false, 1.0f, 0);
        m.drawTexture(spikesR, WIDTH / 2, 680, false, true, 1.0f, 0);

        // The ball is scaled vertically about its centre, and the y offset of (1−ballScl)·h/2
        // keeps its bottom edge at ballY. At ballScl 0.5, for example, it is half height and still
        // sits on the platform.
        if (gameOver) {
            if (burstF < 5)
                b.draw(burstR[burstF], WIDTH / 2 - a.w(burstR[burstF]) / 2, ballY);
        } else {
            // draw ball
            b.draw(ballR, WIDTH / 2 - a.w(ballR) / 2, ballY - (1 - ballScl) * a.h(ballR) / 2,
                    a.w(ballR) / 2, a.h(ballR) / 2, a.w(ballR), a.h(ballR), 1, ballScl, 0);
        }

        for (Coin c : coinScatter) {
            c.draw();
        }

        drawDefaultUI();

        drawInstructions();

        b.end();

        // Called after end() because it draws the transition and opens its own batch for the text.
        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Instruction alpha moves toward 1 or 0 at 2 per second. Taps count only when it is at least
     * 0.95, so a fading panel can't be pressed, and Play restarts the grace timer.
     */
    void updateInstructions() {
        if (instructions) if (instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }

        if (!instructions) if (instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }

        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
                startT = 0;
            } else if (closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    /**
     * Puts the ball on the 200 platform and the coin above the 400 platform, ready to charge.
     */
    void reset() {
        startT = 0;
        burstT = 0;
        burstF = 0;
        gameOver = false;
        firing = false;
        preparedToFire = true;
        ballInAir = false;
        lowerPlatforms = false;
        coinScatter.clear();
        ballScl = 1;
        platform0Y = 200;
        platform1Y = 400;
        ballY = 200 + 20.5f - 10;
        coin.pos.set(WIDTH / 2, platform1Y + COIN_PLATFORM_OFF);
        coin.active = true;
        accAccumulated = 0;
        ballVelY = 0.0f;
    }

    /**
     * The instructions start fully opaque, so they cover the first frame once loading ends.
     */
    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);

        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);

        manager.load("games/" + folder + "/burst.mp3", Sound.class);
        manager.load("games/" + folder + "/jump.mp3", Sound.class);
    }

    /**
     * manager.update() loads a step each frame and returns true only when everything queued is
     * done, and only then are the assets fetched.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            spikesR = atlas.findRegion("spikes");
            platformR = atlas.findRegion("platform");
            ballR = atlas.findRegion("ball");

            burstS = manager.get("games/" + folder + "/burst.mp3", Sound.class);
            jumpS = manager.get("games/" + folder + "/jump.mp3", Sound.class);

            Tools.loadArray(atlas, burstR, "burst");

            loadingAssets = false;
        }
    }

    /**
     * Starting direction 0 leads to the listener's reset when the transition completes.
     */
    private void gameOver() {
        gameOver = true;

        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    /**
     * The transition is drawn every frame, with the text over it only after a loss.
     */
    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, HEIGHT * 0.575f, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {

        // The exit button fades in as the instructions fade out.
        float uiAlpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, uiAlpha);

        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        b.setColor(1, 1, 1, 1);

        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        // The panel fades and also scales by instrAlpha about its centre, so it shrinks as it
        // disappears.
        if (instrAlpha == 0) return;

        b.setColor(1, 1, 1, instrAlpha);

        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

        b.setColor(1, 1, 1, 1);
    }
}
