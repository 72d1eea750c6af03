/*
 * A skeleton room that loads one texture atlas and shows a background with an exit button. The
 * constructor creates the AssetManager and sets the inherited landscape flag. load() sets the
 * orientation, registers the room as g.app and queues the atlas. While loadingAssets is set,
 * update() only advances the loader. After that it handles the back key and taps on the exit
 * circle, and both of those call leave(). draw() paints the background region, which stays null
 * until updateAssets() finishes, and then the exit button.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;

public class TEMPLATE extends AppHandler {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;
    static final boolean PORTRAIT = true;

    /**
     * Asset path prefix, so the atlas is read from folder + "/items.atlas".
     */
    protected static final String folder = "replace";
    AssetManager manager;
    TextureAtlas atlas;
    ShapeRenderer debug = new ShapeRenderer();

    float delta;
    boolean isTouched, justTouched;
    float x, y;

    TextureRegion backgroundR;

    /**
     * Hit area of the exit button: centre (432, 660), radius 40, in the same WIDTH×HEIGHT space as
     * the touch coordinates; draw() centres the button texture on it.
     */
    Circle exitCirc = new Circle(432, 660, 40);

    public TEMPLATE(Game game) {
        super(game);

        manager = new AssetManager();
        // With PORTRAIT true, landscape is false.
        landscape = !PORTRAIT;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        // Input handling is skipped while assets load, so nothing reads backgroundR before it is
        // set.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // The key is honoured only while g.backInputT is below zero, and it is set to 0.5 here so
        // a held key does not fire leave() again at once.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            leave();
        }

        if (justTouched && exitCirc.contains(x, y)) {
            leave();
        }

    }

    @Override
    public void load() {
        g.m.setOrientation(PORTRAIT);
        g.app = this;

        loadAssets();
    }

    /** Assets */

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load(folder + "/items.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true once every queued asset is loaded; only then is the region
        // looked up and loading cleared.
        if (manager.update()) {
            backgroundR = manager.get(folder + "/items.atlas", TextureAtlas.class).findRegion("background");

            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    /** Draw **/

    @Override
    public void draw() {
        b.begin();

        // The background is drawn without blending, and blending is turned back on before the
        // button is drawn over it.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        /** GUI **/
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);
        b.end();
    }

    @SuppressWarnings("unused")
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // The projection is set to WIDTH×HEIGHT so debug shapes line up with exitCirc and the
        // touch coordinates.
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
}
