/*
 * Skeleton minigame screen with the same lifecycle as the others but no gameplay: load() shows the
 * instruction card and queues music and an atlas, update() polls loading and then runs the
 * transition, the exit button and the card fade, and draw() paints the background, UI, card and
 * game-over overlay. gameOver() and the transition listener form the crash-and-reset cycle, with
 * reset() running when the transition completes.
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
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TEMPLATE extends AppHandler {
   /**
    * Unlike a bare folder name, this already holds the full asset prefix including games/;
    * loadAssets and updateAssets must build the same path from it.
    */
   static final String folder = "games/replace";
    final static int WIDTH = 480;
    final static int HEIGHT = 800;
    static final int MUSIC = 6;
    OrthographicCamera cam;
   TextureRegion backgroundR, instructionsR;

    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    /**
     * Exit button, usable only once instructions is false.
     */
    Circle exitCirc = new Circle(443, 660, 34);

    Sound sound;

    boolean justTouched, isTouched, instructions, gameOver;
    float x, y, instrAlpha;
    float delta;

   AssetManager manager;

   Transition transition;
    //Debug
    ShapeRenderer debug;

    /**
     * Invoked when the transition ends; reset() is where per-run state gets cleared.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int type) {
            reset();
        }
    };
    public TEMPLATE(Game game) {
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
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // Returns early until loading is done, because backgroundR and instructionsR stay null
        // until updateAssets fetches them.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // The transition must be updated every frame for its listener to fire; here it runs before
        // the exit and instruction checks.
        transition.update(delta);
        if (justTouched && exitCirc.contains(x,y) && !instructions)
            leave();

        updateInstructions();



    }


    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        drawDefaultUI();
        drawInstructions();
        b.end();
        drawGameOver();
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

    /**
     * Applies a colour at a fixed 0.6 alpha so debug shapes are translucent.
     */
    private void setDebugColor(Color c) {
        debug.setColor(c.r, c.g, c.b, 0.6f);
    }


    /**
     * The card fades at 2 per second, and taps on play or close count only once its alpha reaches
     * 0.95.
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
     * Runs on load and after every game-over transition, so any per-run field reset here is
     * restored at both points.
     */
    void reset() {
        gameOver = false;
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        // reset() comes before loadAssets(), so state is already clean while the loading screen
        // shows.
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        //Music
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        //Graphics
        manager.load(folder + "/items.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true only once all queued assets are loaded, so get() is called
        // only after that point.
        if (manager.update()) {

            //Music
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            //Graphics
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");

            loadingAssets = false;
        }
    }

    /**
     * Flags the overlay and starts the transition; the transition's end calls reset().
     */
    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
    }


    private void drawGameOver() {
        // The transition is drawn outside the main batch, and the game-over text opens its own
        // batch afterwards.
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, HEIGHT / 2 + 60, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI(){
        // The exit button's alpha is the complement of the card's, so one fades in as the other
        // fades out.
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
        // Scaled by instrAlpha about its centre, so it shrinks as it fades; at zero alpha it is
        // skipped entirely.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2,
                200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2,
                a.w(instructionsR),
                a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);

    }
}
