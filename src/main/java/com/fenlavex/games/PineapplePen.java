/*
 * A tap-to-fire mini-game: a pen at the bottom shoots upward at a fruit that swings left and right
 * along a sine path. A hit strips the fruit's outermost armor or knocks the bare fruit down, and
 * either way pays coins. A pen that flies past the top ends the round. update caches touch input,
 * waits for asset loading, then moves the fruit, the pen, the falling pieces, the transition and
 * the instructions panel, and draw renders from the same shared fields. load must run first so
 * that reset sets up the pen and fruit and the assets get queued; after game over, the transition
 * listener calls reset.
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
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class PineapplePen extends AppHandler {
    /**
     * Input and frame time are copied here once per update, so every helper reads the same values
     * within a frame.
     */
    float x, y, delta;
    boolean isTouched, justTouched;
    OrthographicCamera cam;
    ShapeRenderer debug;
    /**
     * Index spliced into the music path used both when queuing and when fetching the track, so
     * both paths must match.
     */
    static final int MUSIC = 0;

    AssetManager manager;
    static final String folder = "pineapple";
    Sound armorS, lostWingsS;
    Sound[] dieS = new Sound[3];

    static final int WIDTH = 480, HEIGHT = 800;
    boolean gameOver;
    /**
     * Fade-in of a freshly spawned fruit, from 0 to 1; firing is allowed only once it has reached
     * exactly 1.
     */
    float fruitAlpha;

    // fruits
    TextureRegion[] fruitR = new TextureRegion[3];
    int fruit1Type;
    TextureRegion backgroundR, armorR, helmetR;
    /**
     * fruitDeg is the phase angle in degrees fed to sinDeg; fruitSpeed scales how fast the phase
     * advances.
     */
    float fruitSpeed, fruitDeg;
    int fruitType;
    /**
     * Fruit x before the latest move; the sign of the difference sets which way falling pieces are
     * thrown.
     */
    float prevFruitX;

    // pens
    TextureRegion[] penR = new TextureRegion[5];
    int penType;
    /**
     * readyToFire stops a second shot until newPen rearms it; penFired makes the pen move each
     * frame.
     */
    boolean penFired, readyToFire;

    // wings
    TextureRegion[] wingR = new TextureRegion[4];
    int wingIndex;
    float flapT;

    // smiles
    TextureRegion[] smileR = new TextureRegion[3];
    int smileI;
    float smileF;

    // armor & rewards
    boolean helmet, wings, armor;
    /**
     * These four-slot arrays are indexed by piece: 0 wings, 1 helmet, 2 armor, 3 the pen that
     * struck them.
     */
    float[] fallArmorRotSpd = new float[4];
    float[] fallArmorRot = new float[4];
    float[] fallArmorScale = new float[4];
    int[] fallArmorType = new int[4];
    boolean[] armorFalling = new boolean[4];
    TextureRegion[] armorTypesR = new TextureRegion[4];

    // falling objects
    boolean fruitFalling;
    float fallPenDeg, fallPenDst, fallRotation, fallRotationSpeed;
    float fallScale;
    int fallingFruitType, fallingPenType;

    // positions
    Circle fruitBounds = new Circle(0, 0, 46);
    Circle penBounds = new Circle();
    Vector2 fallPosition = new Vector2();
    Vector2 fallSpeed = new Vector2();

    // falling armor positions
    Vector2[] fallArmorPos = { new Vector2(), new Vector2(), new Vector2(), new Vector2() };
    Vector2[] fallArmorSpeed = { new Vector2(), new Vector2(), new Vector2(), new Vector2() };
    /**
     * Vertical offsets from the fruit centre for wings, helmet and armor; slot 3 has no entry, so
     * the pen piece takes its start height from the pen instead.
     */
    int[] armorOffset = { -8, 33, -29 };

    // UI
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(443, 640, 34);
    boolean instructions;
    TextureRegion instructionsR;
    float instrAlpha;

    Transition transition;
    CoinManager coinManager;

    /**
     * Sets a 480x800 camera and routes the end of the transition to the listener, which calls
     * reset.
     */
    public PineapplePen(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, 480, 800);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        coinManager = new CoinManager(game);

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    /**
     * Every 0.12 s of accumulated delta advances the wing frame, wrapping from 3 back to 0.
     */
    private void flapWings() {
        flapT -= delta;
        if (flapT < 0) {
            flapT = 0.12f;
            wingIndex++;
            if (wingIndex > 3) wingIndex = 0;
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        coinManager.update(delta);
        if (!instructions && !gameOver) {
            updateSmile();
            updateFruitPosition();

            if (fruitAlpha < 1) {
                fruitAlpha += delta * 1.3f;
                if (fruitAlpha > 1) fruitAlpha = 1;
            }

            flapWings();

            // The exit button is excluded so that tapping it leaves the game without also firing.
            if (justTouched && readyToFire && fruitAlpha == 1 && !exitCirc.contains(x, y)) {
                g.playSound(a.swoshS);
                readyToFire = false;
                penFired = true;
            }

            if (penFired) {
                // At 1200 units per second the pen goes from its start at y=100 past the 901 limit
                // in about 0.67 s.
                penBounds.y += delta * 1200;
                if (fruitBounds.contains(penBounds.x, penBounds.y)) {
                    penFired = false;
                    // Only the outermost layer is removed per hit, in the order wings, helmet,
                    // armor; the pen falls away with it, and newPen(false) keeps the same fruit
                    // swinging.
                    if (wings) {
                        wings = false;

                        g.addCoins(8);
                        g.playSound(a.coinS, 0.5f);
                        g.playSound(lostWingsS);
                        coinManager.addCoins(8, penBounds.x, penBounds.y);

                        createFallingArmor(0);
                        createFallingArmor(3);
                        newPen(false);
                    } else if (helmet) {
                        helmet = false;

                        g.addCoins(8);
                        g.playSound(a.coinS, 0.5f);
                        g.playSound(armorS, 0.8f);
                        coinManager.addCoins(8, penBounds.x, penBounds.y);

                        createFallingArmor(1);
                        createFallingArmor(3);
                        newPen(false);
                    } else if (armor) {
                        armor = false;

                        g.addCoins(8);
                        g.playSound(a.coinS, 0.5f);
                        g.playSound(armorS);
                        coinManager.addCoins(8, penBounds.x, penBounds.y);

                        createFallingArmor(2);
                        createFallingArmor(3);
                        newPen(false);
                    } else {
                        g.addCoins(5);
                        g.playSound(a.coinS, 0.4f);
                        g.playSound(dieS[MathUtils.random(2)]);
                        coinManager.addCoins(5, penBounds.x, penBounds.y);

                        createFallingFruit();
                        newPen(true);
                    }
                }
                // Reaching y > 901 without a hit counts as a miss.
                if (penBounds.y > 901) gameOver();
            }

            // falling armor animation
            for (int i = 0; i < 4; i++) {
                if (armorFalling[i]) {
                    // Gravity of 35 is taken off the speed each frame; delta scales only the
                    // position step.
                    fallArmorSpeed[i].y -= 35;

                    fallArmorRot[i] += fallArmorRotSpd[i] * 2;
                    fallArmorPos[i].add(fallArmorSpeed[i].x * delta, fallArmorSpeed[i].y * delta);
                    // A piece is dropped once it is 200 below the screen bottom.
                    if (fallArmorPos[i].y < -200) armorFalling[i] = false;
                }
            }

            // falling fruit animation
            if (fruitFalling) {
                fallSpeed.y -= 35;
                fallRotation += fallRotationSpeed * 2;
                fallPenDeg += fallRotationSpeed * 2;

                // The falling fruit shrinks until it drops below 0.7, its smallest scale.
                if (fallScale > 0.7f) {
                    fallScale -= delta * 2;
                }

                fallPosition.add(fallSpeed.x * delta, fallSpeed.y * delta);
                if (fallPosition.y < -100) {
                    fruitFalling = false;
                }
            }
        }

        transition.update(delta);
        // Exit works only while the instructions panel is hidden, since the panel has its own
        // close button.
        if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
        updateInstructions();
    }

    /**
     * The pen piece (type 3) starts at the pen's drawn centre, and the others start at the fruit
     * plus their offset. The x speed is 140 to 260 in the direction the fruit was moving, and the
     * launch is 585 to 715 upward. Spin runs opposite to the x speed; for example, a fruit moving
     * left gives a negative x speed and a positive spin.
     */
    private void createFallingArmor(int type) {
        armorFalling[type] = true;
        fallArmorRot[type] = 0;
        fallArmorScale[type] = 1;
        fallArmorPos[type].set(fruitBounds.x, type == 3 ? penBounds.y - a.h(penR[penType]) / 2 : fruitBounds.y + armorOffset[type]);
        fallArmorSpeed[type].set(MathUtils.random(0.7f, 1.3f) * 200 * (fruitBounds.x - prevFruitX < 0 ? -1 : 1),
                MathUtils.random(0.9f, 1.1f) * 650);
        fallArmorRotSpd[type] = MathUtils.random(0.7f, 1.4f) * (fallArmorSpeed[type].x > 0 ? -1 : 1);

        // Regions are captured at launch, so a falling wing keeps the frame it had and a falling
        // pen keeps its type even after newPen.
        armorTypesR[0] = wingR[wingIndex];
        armorTypesR[3] = penR[penType];
    }

    /**
     * Counts frames, not time: the counter runs from 10 down past 0, so the face toggles between
     * smileR[0] and smileR[1] every 11 frames.
     */
    private void updateSmile() {
        smileF--;
        if (smileF < 0) {
            smileF = 10;
            smileI = smileI == 0 ? 1 : 0;
        }
    }

    /**
     * The pen's distance and angle from the fruit are stored so that draw can keep the pen lodged
     * in the fruit while both spin and shrink.
     */
    private void createFallingFruit() {
        fallRotation = 0f;
        fallScale = 1f;
        fruitFalling = true;
        fallingFruitType = fruitType;
        fallingPenType = penType;
        fallPosition.set(fruitBounds.x, fruitBounds.y);
        fallPenDst = Tools.dst(penBounds.x, penBounds.y, fruitBounds.x, fruitBounds.y);
        fallPenDeg = Tools.getAngle(fruitBounds.x, fruitBounds.y, penBounds.x, penBounds.y);
        fallSpeed.set(MathUtils.random(0.7f, 1.3f) * 200 * (fruitBounds.x - prevFruitX < 0 ? -1 : 1),
                MathUtils.random(0.9f, 1.1f) * 650);
        fallRotationSpeed = MathUtils.random(0.7f, 1.4f) * (fallSpeed.x > 0 ? -1 : 1);
    }

    /**
     * With false, only the pen is rearmed at y=100. With true, a new fruit is also rolled: falling
     * armor is cleared, and a start phase of 90 or 270 degrees places it at x=425 or x=55. Each of
     * helmet, wings and armor gets its own 3% chance, so a fruit can carry several.
     */
    public void newPen(boolean newFruit) {
        penFired = false;
        readyToFire = true;
        penBounds.y = 100;
        if (!newFruit) return;
        fruitType = MathUtils.random(2);
        for (int i = 0; i < 4; i++) {
            armorFalling[i] = false;
        }
        fruitDeg = MathUtils.randomBoolean(0.5f) ? 90 : 270;
        fruitSpeed = MathUtils.random(0.7f, 1.3f);
        fruitBounds.y = MathUtils.random(280, 500);

        // chance of getting new armor
        helmet = MathUtils.randomBoolean(0.03f);
        wings = MathUtils.randomBoolean(0.03f);
        armor = MathUtils.randomBoolean(0.03f);
        // Sets x at once, so that the first frame of the fade-in is not drawn at the old position.
        updateFruitPosition();
        fruitAlpha = 0;
    }

    /**
     * x = 240 + 185·sin(fruitDeg), so x ranges from 55 to 425; the phase turns at 190·fruitSpeed
     * degrees per second, which is 133 to 247.
     */
    private void updateFruitPosition() {
        prevFruitX = fruitBounds.x;
        fruitDeg += delta * fruitSpeed * 190;
        fruitBounds.x = MathUtils.sinDeg(fruitDeg) * 185 + 240;
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // background
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        // falling fruit
        if (fruitFalling) {
            // The pen is placed at the stored polar offset scaled by fallScale; its origin is at
            // its top centre, so it turns about the point where it entered the fruit.
            b.draw(penR[fallingPenType],
                    fallPosition.x + MathUtils.cosDeg(fallPenDeg) * fallPenDst * fallScale - a.w(penR[fallingPenType]) / 2,
                    fallPosition.y + MathUtils.sinDeg(fallPenDeg) * fallPenDst * fallScale - a.h(penR[fallingPenType]),
                    a.w(penR[fallingPenType]) / 2.0f,
                    a.h(penR[fallingPenType]), a.w(penR[fallingPenType]),
                    a.h(penR[fallingPenType]), fallScale, fallScale, fallRotation);
            m.drawTexture(fruitR[fallingFruitType], fallPosition.x, fallPosition.y, fallScale, fallRotation);
            m.drawTexture(smileR[2], fallPosition.x, fallPosition.y, fallScale, fallRotation);
        }

        // The fade-in alpha covers the pen, the fruit and its attached armor, but not the falling
        // pieces.
        b.setColor(1, 1, 1, fruitAlpha);
        // pen
        m.drawTexture(penR[penType], penBounds.x, penBounds.y - a.h(penR[penType]) / 2);

        // fruit
        m.drawTexture(fruitR[fruitType], fruitBounds.x, fruitBounds.y);
        m.drawTexture(smileR[smileI], fruitBounds.x, fruitBounds.y);

        // armor
        if (armor) m.drawTexture(armorR, fruitBounds.x, fruitBounds.y + armorOffset[2]);
        if (helmet) m.drawTexture(helmetR, fruitBounds.x, fruitBounds.y + armorOffset[1]);
        if (wings) m.drawTexture(wingR[wingIndex], fruitBounds.x, fruitBounds.y + armorOffset[0]);
        b.setColor(1, 1, 1, 1);

        // falling armor
        for (int i = 0; i < 4; i++) {
            if (armorFalling[i]) {
                m.drawTexture(armorTypesR[i], fallArmorPos[i].x, fallArmorPos[i].y, fallArmorScale[i], fallArmorRot[i]);
            }
        }

        coinManager.draw();
        drawDefaultUI();
        drawInstructions();

        b.end();

        // Called after b.end() because drawGameOver opens its own batch pass.
        drawGameOver();
    }

    /**
     * Sets a 480x800 projection and a 0.6-alpha red for a filled shape pass; blending is switched
     * on around the pass so that alpha takes effect.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();
        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color) {
        debug.setColor(color.r, color.g, color.b, 0.6f);
    }

    /**
     * The panel fades in or out at 2 per second, about 0.5 s end to end; its buttons respond only
     * once alpha is at least 0.95.
     */
    void updateInstructions() {
        if (instructions) {
            if (instrAlpha < 1) {
                instrAlpha += delta * 2f;
                if (instrAlpha > 1) instrAlpha = 1;
            }
        }

        if (!instructions) {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2f;
                if (instrAlpha < 0) instrAlpha = 0;
            }
        }

        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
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
     * Rolls one of the five pen types for the whole round and recentres the pen before spawning a
     * fruit.
     */
    void reset() {
        penType = MathUtils.random(4);
        penBounds.x = 240;
        gameOver = false;
        newPen(true);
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

    /**
     * Only queues the files; updateAssets polls the manager each frame until they have loaded.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/pineapple/armor.mp3", Sound.class);
        manager.load("games/pineapple/lostWings.mp3", Sound.class);

        for (int i = 0; i < 3; i++) {
            manager.load("games/pineapple/die" + i + ".mp3", Sound.class);
        }
    }

    /**
     * Regions and sounds can be fetched only after update() reports that everything has loaded.
     * Slots 1 and 2 of armorTypesR are fixed here, while slots 0 and 3 are filled at each launch.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            armorR = atlas.findRegion("armor");
            helmetR = atlas.findRegion("helmet");

            Tools.loadArray(atlas, fruitR, "fruit");
            Tools.loadArray(atlas, wingR, "wing");
            Tools.loadArray(atlas, penR, "pen");
            Tools.loadArray(atlas, smileR, "smile");

            armorTypesR[1] = helmetR;
            armorTypesR[2] = armorR;

            armorS = manager.get("games/pineapple/armor.mp3", Sound.class);
            lostWingsS = manager.get("games/pineapple/lostWings.mp3", Sound.class);

            for (int i = 0; i < 3; i++) {
                dieS[i] = manager.get("games/pineapple/die" + i + ".mp3", Sound.class);
            }
            loadingAssets = false;
        }
    }

    /**
     * Freezes play and starts transition 0; when it finishes, the listener's reset begins a new
     * round.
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
     * The transition is drawn every frame, and the game-over text only while gameOver is set.
     */
    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
            b.end();
        }
    }

    /**
     * The exit button fades in as the instructions fade out, matching the rule that exit works
     * only when the panel is hidden.
     */
    void drawDefaultUI() {
        b.setColor(1, 1, 1, 1 - instrAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 165);
    }

    /**
     * The scale equals the alpha, so the panel grows as it fades in and shrinks as it fades out
     * around its centre.
     */
    void drawInstructions() {
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
                a.w(instructionsR) / 2, a.h(instructionsR) / 2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * Called when a transition finishes, so a new round starts after the game-over fade.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int ID) {
            reset();
        }
    };
}
