/*
 * Runs a one-button dodging minigame: the player's pet rides a bubble near the bottom of a 480 by
 * 800 view while pairs of pipes with swinging maces fall past, and each tap reverses the sideways
 * acceleration. load() shows the instruction card, resets state and queues assets. update() only
 * polls loading until the assets are in; after that it fades the card, spawns and moves pipes,
 * coins and trail bubbles, and tests the bubble circle against each pipe. A hit sets gameOver and
 * starts the transition, and the transition's listener calls reset(), so play resumes only after
 * the transition ends.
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class SwingCopter extends AppHandler {
    /**
     * Subfolder under games/ from which loadAssets() and updateAssets() build identical paths; the
     * two must stay in step, or manager.get will fail for an asset that was never queued.
     */
    static final String folder = "swingCopter";
    final static int WIDTH = 480;
    final static int HEIGHT = 800;
    static final int MUSIC = 2;
    /**
     * Seconds between trail bubbles, so about five are spawned per second of play.
     */
    static final float TRAIL_COOLDOWN = 0.2f;
    OrthographicCamera cam;
    TextureRegion backgroundR, instructionsR, bubbleR, maceR;
    TextureRegion[] pipeR = new TextureRegion[2];

    /**
     * Play and close buttons of the instruction card; they are only tested once instrAlpha reaches
     * 0.95.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(443, 640, 34);

    /**
     * Collision circle of the bubble, radius 40, repositioned from posX on every play frame; trail
     * bubbles and coins spawn at its centre.
     */
    Circle bounds = new Circle();
    Array<Pipe> pipes = new Array<>();
    Array<Coin> coins = new Array<>();
    Array<Trail> trail = new Array<>();

    boolean justTouched, isTouched, instructions, gameOver;
    float x, y, instrAlpha;
    /**
     * accX is a per-frame displacement, not a per-second speed: it grows by 6 * delta each frame
     * and is added to posX without scaling.
     */
    float delta, posX, trailT, spawnPipeT, accX;
    /**
     * +1 or -1 once reset() has run; it starts at 0, and flipping 0 gives 0, so reset() must set
     * it before play.
     */
    private int direction;

    AssetManager manager;
    Sound moveS, checkpointS, dieS;

    Transition transition;
    //Debug
    ShapeRenderer debug;

    /**
     * Called when the game-over transition finishes; resetting here rather than in gameOver()
     * keeps the crashed scene on screen under the transition.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int type) {
            reset();
        }
    };

    public SwingCopter(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);


        debug = new ShapeRenderer();

        manager = new AssetManager();

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

    }

    @Override
    public void update(float delta) {
        // Input is copied into fields once per frame so the helpers, Pipe and Trail all read the
        // same snapshot.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // Nothing else advances until every queued asset has loaded, because the regions and
        // sounds used below are null until then.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        updateInstructions();

        // The exit button is ignored while the instruction card is up, matching drawDefaultUI,
        // which fades the button in as the card fades out.
        if (justTouched && exitCirc.contains(x, y) && !instructions)
            leave();

        transition.update(delta);
        // The simulation halts while instructions show or after a crash; the transition is updated
        // above this check so it can still reach its listener.
        if (!instructions && !gameOver) {
            spawnPipeT -= delta;
            if (spawnPipeT < 0) {
                // The left pipe edge falls in [50, 220) and the right pipe sits 200 further on, so
                // the gap is always 200 wide; for example, numX 100 leaves an opening from 100 to
                // 300 for a bubble of radius 40.
                float numX = (MathUtils.random() * 170) + 50;
                // a1 sets the mace swing speed and a2 its amplitude; both pipes of a pair share
                // them, so their maces swing in step.
                float a1 = MathUtils.random(.8f, 1.8f);
                float a2 = MathUtils.random(.6f, 2);

                pipes.add(new Pipe(numX, false, a1, a2));
                pipes.add(new Pipe(numX + 200, true, a1, a2));
                // Pipes enter at y 940 and fall 150 units per second, so a 2.5 s interval puts
                // pairs 375 units apart.
                spawnPipeT = 2.5f;
            }

            //coin stuff
            for (int i = coins.size - 1; i >= 0; i--) {
                Coin coin = coins.get(i);
                coin.update(delta);
                if (coin.alpha <= 0)
                    coins.removeIndex(i);
            }

            // Iterating backwards, as for coins, lets removeIndex drop entries without skipping
            // the next one; a trail's alpha reaches zero after about 0.59 s, long before its scale
            // would.
            for (int i = trail.size - 1; i >= 0; i--) {
                Trail t = trail.get(i);
                t.update();
                if (t.scale <= 0 || t.alpha <= 0) {
                    trail.removeIndex(i);
                }
            }

            if (justTouched) {
                g.playSound(moveS);
                // Each tap reverses the acceleration but keeps 70% of the current velocity, so the
                // copter slows before swinging the other way instead of snapping.
                direction *= -1;
                accX *= 0.7f;
                //dampen speed on direction change
            }


            trailT -= delta;
            if (trailT < 0) {
                trailT = TRAIL_COOLDOWN;
                trail.add(new Trail());
            }

            for (int i = pipes.size - 1; i >= 0; i--) {
                Pipe p = pipes.get(i);
                p.update();

                // Both pipes of a pair cross y 219 on the same frame and each is valuable, so
                // passing a pair pays 6 coins and spawns 6 coin sprites; clearing valuable makes
                // each pipe pay once.
                if (p.posY < 219 && p.valuable) {
                    g.addCoins(3);
                    g.playSound(a.coinS);
                    for (int j = 0; j < 3; j++)
                        coins.add(new Coin(g, bounds.x, bounds.y));
                    p.valuable = false;
                }

                // Touching either the pipe rectangle or the mace circle ends the run.
                if (Intersector.overlaps(bounds, p.pipeBound)
                        || Intersector.overlaps(bounds, p.mazeBound)) {
                    gameOver();
                    g.playSound(dieS);
                }

                if (p.posY < -100)
                    pipes.removeIndex(i);
            }
            // The y coordinate is fixed, so posX alone moves the player.
            bounds.set(posX, a.h(bubbleR) / 2 + 179, 40f);

            // Example at 60 fps: accX gains 0.1 per frame, so after one second of steady push posX
            // moves 6 units per frame.
            accX += 6 * delta * direction;
            posX += accX;

            // Clamping also zeroes accX, so the copter stops at the wall instead of carrying
            // momentum back after a flip.
            if (posX < a.w(bubbleR) / 2) {
                posX = a.w(bubbleR) / 2;
                accX = 0;
            } else if (posX > WIDTH - a.w(bubbleR) / 2) {
                posX = WIDTH - a.w(bubbleR) / 2;
                accX = 0;
            }
        }

    }


    @Override
    public void draw() {
        // The background is drawn opaque with blending off, then blending is restored for the
        // sprites.
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        for (Pipe p : pipes) {
            p.draw();
        }

        // The pet tilts against its drift and its eyes shift with accX, so faster sideways motion
        // reads as a stronger lean.
        g.pet.setSize(0.27f);
        g.pet.setRotation(-accX * 3);
        g.pet.draw(posX, 194, delta);
        g.pet.moveEyes(90 - accX * 12, 10.2f);
        for (Trail t : trail) {
            t.draw();
        }
        b.draw(bubbleR, posX - a.w(bubbleR) / 2, 179);

        for (Coin c : coins) {
            c.draw();
        }

        drawDefaultUI();
        drawInstructions();
        b.end();
        // Runs after b.end() because drawGameOver begins its own batch for the text.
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
     * Fades the card at 2 per second (0.5 s for a full fade) and accepts play or close taps only
     * at alpha 0.95 or more, so taps during a fade do nothing.
     */
    void updateInstructions() {
        if (instructions)
            if (instrAlpha < 1)
                if ((instrAlpha += delta * 2) > 1)
                    instrAlpha = 1;
        if (!instructions)
            if (instrAlpha > 0)
                if ((instrAlpha -= delta * 2) < 0)
                    instrAlpha = 0;
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y))
                instructions = false;
            else if (closeCirc.contains(x, y))
                leave();
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }


    /**
     * Restores start-of-run state on load and after each game-over transition; instructions is
     * left alone, so a restart goes straight back into play.
     */
    void reset() {
        trailT = TRAIL_COOLDOWN;
        gameOver = false;
        posX = WIDTH / 2;
        accX = 0;
        direction = 1;

        coins.clear();
        pipes.clear();
        trail.clear();
    }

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
        //Music
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        //Graphics
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);


        //Sound
        manager.load("games/" + folder + "/checkpoint.mp3", Sound.class);
        manager.load("games/" + folder + "/die.mp3", Sound.class);
        manager.load("games/" + folder + "/move.mp3", Sound.class);

    }

    /**
     * Polls once per frame; manager.update() returns true only when every queued asset is loaded,
     * and only then are the regions and sounds fetched under the same paths used in loadAssets().
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            //Music
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            //Graphics
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            bubbleR = atlas.findRegion("bubble");
            maceR = atlas.findRegion("mace");

            // pipeR has two slots, matching Pipe.type, which is 0 or 1.
            Tools.loadArray(atlas, pipeR, "pipe");


            //Sound
            checkpointS = manager.get("games/" + folder + "/checkpoint.mp3", Sound.class);
            dieS = manager.get("games/" + folder + "/die.mp3", Sound.class);
            moveS = manager.get("games/" + folder + "/move.mp3", Sound.class);


            loadingAssets = false;
        }
    }

    /**
     * Only flags the crash and starts the transition; cleanup waits for the listener's reset().
     */
    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        // Unloads everything the manager holds, including the music and the atlas.
        manager.clear();
    }


    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, HEIGHT / 2 + 60, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        if (instrAlpha == 0)
            return;
        b.setColor(1, 1, 1, instrAlpha);
        // The card is scaled by instrAlpha about its centre, so it shrinks as it fades.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2,
                200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2,
                a.w(instructionsR),
                a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);

    }


    /**
     * Bubble particle left behind the player: it spawns 55 below the collision circle, sinks 250
     * units per second, shrinks and fades; draw clamps alpha to 1, so starting at 1.7 it stays
     * opaque for about 0.24 s before fading.
     */
    class Trail {
        float posX, posY, alpha, scale;

        Trail() {
            posX = bounds.x;
            posY = bounds.y - 55;
            alpha = 1.7f;
            scale = .5f;
        }

        void update() {
            alpha -= delta * 2.9f;
            scale -= delta * .3f;
            posY -= delta * 250;
        }

        void draw() {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            m.drawTexture(bubbleR, posX, posY, scale, 0);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * One half of a pipe pair plus its mace: rightSide picks whether the pipe extends right from
     * posX or left of it, and the mace hangs from a pivot near the inner end.
     */
    class Pipe {
        float posX, posY, deg, rot;
        boolean rightSide, valuable;
        int type;
        Rectangle pipeBound = new Rectangle();
        Circle mazeBound = new Circle();
        float degMult, rotMult;

        Pipe(float x, boolean r, float deg, float rot) {
            rightSide = r;
            degMult = deg;
            rotMult = rot;
            // MathUtils.random(1) is inclusive, giving 0 or 1 to index pipeR.
            type = MathUtils.random(1);
            this.posX = x;
            posY = HEIGHT + 140f;
            valuable = true;
        }


        void update() {
            deg += (100 * delta * degMult);
            posY -= delta * 150;
            // rot swings between -10*rotMult and +10*rotMult degrees; deg advances 100*degMult per
            // second, so degMult 1 gives a 3.6 s swing period.
            rot = (MathUtils.sinDeg(deg) * 10) * rotMult;
            if (rightSide) {
                pipeBound.set(posX, posY, a.w(pipeR[type]), a.h(pipeR[type]));
            } else
                pipeBound.set(posX - a.w(pipeR[type]), posY,
                        a.w(pipeR[type]), a.h(pipeR[type]));

            // px and py reproduce the pivot that draw() rotates the mace about: posX - 61 (posX -
            // 16 on the right side) plus a.w(maceR)/2, and posY - 140 plus a.h(maceR).
            float px = posX - 45 - 16;
            px += a.w(maceR) / 2;
            float py = posY - 140;
            py += a.h(maceR);
            if (rightSide)
                px += 45;
            // The hit circle sits 103 units from the pivot along angle rot - 90, straight below it
            // at rot 0, so it follows the mace as it swings.
            px += MathUtils.cosDeg(rot - 90) * 103;
            py += MathUtils.sinDeg(rot - 90) * 103;
            mazeBound.set(px, py, 33);
        }

        void draw() {

            // Left pipes are drawn with a negated width, covering the same range left of posX that
            // pipeBound covers.
            if (!rightSide) {
                b.draw(maceR, posX - 48 - 13, posY - 140,
                        a.w(maceR) / 2, a.h(maceR),
                        a.w(maceR), a.h(maceR), 1, 1, rot);
                b.draw(pipeR[type], posX, posY, -a.w(pipeR[type]), a.h(pipeR[type]));
            } else {
                b.draw(maceR, posX - 16, posY - 140,
                        a.w(maceR) / 2, a.h(maceR),
                        a.w(maceR), a.h(maceR), 1, 1, rot);
                b.draw(pipeR[type], posX, posY, a.w(pipeR[type]), a.h(pipeR[type]));
            }
        }
    }

}
