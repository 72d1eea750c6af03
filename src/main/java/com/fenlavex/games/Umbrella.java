/*
 * A minigame in which the pet hangs under a swaying umbrella while pairs of pipes rise from below;
 * the player holds a touch to close the umbrella, which speeds the pipes up. load() must run
 * first: it shows the instructions, seeds the first pipe pair and queues assets, and update() then
 * polls the AssetManager until loading finishes. update() reads input, moves pipes, awards coins
 * and tests collisions against rectangles that draw() rebuilds each frame, so collisions always
 * use the previous frame's positions. A collision starts a transition whose listener calls reset()
 * when it completes.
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
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Umbrella extends AppHandler {

    static final String folder = "umbrella";
    /**
     * WIDTH and HEIGHT size the camera's virtual screen; MUSIC is concatenated into the music file
     * path.
     */
    static final int WIDTH = 480, HEIGHT = 800, MUSIC = 20;

    TextureRegion backgroundR, cloudR, instructionsR, umbrellaR, umbrellaOpenR, pipeR;
    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    Sound sound;

    int score;

    /**
     * dropping mirrors isTouched on every active frame and selects the closed-umbrella pose in
     * draw().
     */
    boolean gameOver, justTouched, dropping, isTouched;
    boolean instructions;

    /**
     * swayDeg only advances while the umbrella is open; fallSpeed is how fast pipes rise, in units
     * per second.
     */
    float x, y, delta, instrAlpha, swayDeg, fallSpeed;

    /**
     * The rain arrays are parallel, one slot per drop; rainType picks which of the two dropR
     * regions to draw.
     */
    int MAX_RAIN = 30;
    private float[] rainX = new float[MAX_RAIN];
    private float[] rainY = new float[MAX_RAIN];
    private int[] rainType = new int[MAX_RAIN];
    /**
     * The cloud arrays are parallel per cloud; the starting x of -200 keeps them off the left edge
     * until they drift in.
     */
    private float[] cloudsY = new float[]{600, 400, 500};
    private float[] cloudsX = new float[]{-200, -200, -200};
    private float[] cloudsSpeed = new float[]{3, 5, 10};
    private float[] cloudsSize = new float[]{0.5f, 0.8f, 1f};
    TextureRegion[] dropR = new TextureRegion[2];
    Random gen = new Random();
    /**
     * Touch targets for the instruction panel's play and close buttons and for the exit button,
     * whose y is overwritten to 765 on every update.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(443, 640, 34);

    /**
     * Set in draw() from the current sway and pose, then read by the collision test in the next
     * update().
     */
    Rectangle umbrellaRect = new Rectangle();
    Rectangle umbrellaTopRect = new Rectangle();
    Rectangle bounds = new Rectangle();
    Array<Pipe> pipes = new Array<Pipe>();

    /**
     * Reacts to every completed transition regardless of id, so finishing the game-over blackout
     * restarts the round.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    CoinManager coinManager;
    Transition transition;

    public Umbrella(Game moy) {
        super(moy);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();
        manager = new AssetManager();
        coinManager = new CoinManager(moy);

        transition = new Transition(moy);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // Drops start scattered over the screen; x spans WIDTH + 100 because drops drift left as
        // they fall.
        for(int i = 0; i < MAX_RAIN; i++){
            rainY[i] = gen.nextFloat() * HEIGHT;
            rainX[i] = gen.nextFloat() * (WIDTH + 100);
            rainType[i] = gen.nextInt(2);
        }
    }


    @Override
    public void update(float delta) {

        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        exitCirc.y = 765;
        // Until assets finish loading, nothing else updates.
        if (loadingAssets) {
            updateAssets();
        } else {
            transition.update(delta);

            // The exit button ignores touches while the instructions are up, where it is drawn
            // faded out.
            if (justTouched && exitCirc.contains(x, y) && !instructions) {
                leave();
            }

            updateInstructions();

            if (!instructions && !gameOver) {
                dropping = isTouched;
                coinManager.update(delta);

                if (dropping) {
                    fallSpeed = 600f;
                } else {
                    fallSpeed = 80f;
                }

                if(!dropping) {
                    swayDeg += delta * 150f;
                }

                // Iterates backwards so removeIndex() does not skip the next pipe.
                for (int i = pipes.size - 1; i >= 0; i--) {

                    Pipe pipe = pipes.get(i);
                    pipe.update(fallSpeed);

                    // Only the right pipe of a pair is valuable, so each pair pays 10 coins once;
                    // the popup appears at the screen centre, level with the pipe's middle.
                    if(pipe.posY > 627 && pipe.valuable){
                        g.addCoins(10);
                        g.playSound(a.coinS);
                        coinManager.addCoins(10, 240, pipe.posY + pipe.pipeBound.height / 2);

                        pipe.valuable = false;
                    }
                
                    // Pipes start at y = -100, so the next pair spawns after the current one has
                    // risen 500 units, keeping pairs evenly spaced at any speed.
                    if(pipe.posY > 400 && pipe.canSpawnPipe){
                        spawnPipe();
                        pipe.canSpawnPipe = false;
                    }

                    // Hitting the pet's body or either umbrella rectangle ends the round.
                    if (Intersector.overlaps(bounds, pipe.pipeBound) || Intersector.overlaps(umbrellaRect, pipe.pipeBound)
                            || Intersector.overlaps(umbrellaTopRect, pipe.pipeBound)) {
                        gameOver();
                    }

                    // Pipes are discarded once they pass the top edge.
                    if (pipe.posY > HEIGHT + 5) {
                        pipes.removeIndex(i);
                    }
                }

            }
        }
    }

    /**
     * Both pipes share angle and speed and move as mirror images: the gap between them is 200 - 2
     * * 102 * cos(angle), ranging from -4 (closed) to 404 units; openSpeed is 140 to 260 degrees
     * per second.
     */
    void spawnPipe(){
        float openSpeed = gen.nextFloat() * 120 + 140;
        float angle = gen.nextFloat() * 360;
        pipes.add(new Pipe(140, false, angle, openSpeed));
        pipes.add(new Pipe(340, true, angle, openSpeed));
    }

    /**
     * Clouds drift right and rise at half that speed; once off screen a cloud restarts just past
     * the left edge with a random height (0-700), scale (0.3-0.7) and speed (2-10).
     */
    public void drawClouds() {
        for (int i = 0; i < 3; i++) {
            cloudsX[i] += cloudsSpeed[i] * delta;
            cloudsY[i] += (cloudsSpeed[i] * delta) / 2;
            if (cloudsX[i] > WIDTH + 5 || cloudsY[i] > (HEIGHT + 5)) {
                cloudsY[i] = (gen.nextFloat() * 700);
                cloudsSize[i] = (gen.nextFloat() * .4f + 0.3f);
                cloudsSpeed[i] = (gen.nextFloat() * 8 + 2);
                cloudsX[i] = -a.w(cloudR) * cloudsSize[i];
            }

            b.draw(cloudR, cloudsX[i], cloudsY[i], a.w(cloudR) * cloudsSize[i], a.h(cloudR) * cloudsSize[i]);
        }
    }


    /**
     * Drops move down 650 and left 280 units per second and are drawn tilted -20 degrees about
     * their centre; a drop below the bottom respawns above the top at x 0-750 so that leftward
     * drift still covers the screen.
     */
    void drawRain() {
        for (int i = 0; i < MAX_RAIN; i++) {
            rainY[i] -= 650 * delta;
            rainX[i] -= 280 * delta;
            if (rainY[i] < -a.h(dropR[rainType[i]])) {
                rainY[i] = a.h(dropR[rainType[i]]) + HEIGHT;
                rainX[i] = gen.nextFloat() * 750;
            }

            TextureRegion r = dropR[rainType[i]];
            b.draw(r, rainX[i], rainY[i], a.w(r) / 2, a.h(r) / 2, a.w(r), a.h(r), 1, 1, -20);
        }
    }
    
    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        // The background is drawn without blending, which is then turned back on for the
        // transparent sprites.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        drawClouds();

        // Sway swings the umbrella and pet up to 30 units either side of x = 240.
        float sway = MathUtils.cosDeg(swayDeg) * 30;
        if (!dropping) {
            // Open pose: two rectangles approximate the wide canopy and its narrower top.
            b.draw(umbrellaOpenR, WIDTH / 2 + sway - a.w(umbrellaOpenR) / 2, 650);
            umbrellaTopRect.set(WIDTH / 2 + sway - 34, 708, 68, 21);
            umbrellaRect.set(WIDTH / 2 + sway - 52, 685, 104, 25);
        } else {
            b.draw(umbrellaR, WIDTH / 2 + sway - (a.w(umbrellaR)) / 2, 650);
            // Closed pose: one narrow 35-wide rectangle, with the top rectangle shrunk to a 1x1
            // box.
            umbrellaRect.set(WIDTH / 2 + sway - 17.5f, 680, 35, a.h(umbrellaR) * 0.6f);
            umbrellaTopRect.set(WIDTH / 2 + sway - a.w(umbrellaR) / 2, 650, 1, 1);
        }

        g.pet.setSize(0.35f);
        g.pet.draw(WIDTH / 2 + sway, 600, delta);
        g.pet.moveEyesRandomly(delta);

        // The pet's hit box, 45x85 from y = 600, following the same sway as the umbrella.
        bounds.set(WIDTH / 2 + sway - 22.5f, 600, 45, 85);

        for(Pipe pipe : pipes){
            pipe.draw();
        }

        coinManager.draw();
        // Rain, then UI, then instructions are drawn last so they sit above the pipes.
        drawRain();
        drawDefaultUI();
        drawInstructions();
        b.end();
        // Runs after b.end() because it begins its own batch for the text.
        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();

        // Umbrella
        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.rect(umbrellaRect.x, umbrellaRect.y, umbrellaRect.width, umbrellaRect.height);
        debug.rect(umbrellaTopRect.x, umbrellaTopRect.y, umbrellaTopRect.width, umbrellaTopRect.height);

        // Player
        setDebugColor(Color.MAGENTA);
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);

        setDebugColor(Color.BLUE);
        for(Pipe pipe : pipes){
            debug.rect(pipe.pipeBound.x, pipe.pipeBound.y, pipe.pipeBound.width, pipe.pipeBound.height);
        }

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color color) {
        debug.setColor(color.r, color.g, color.b, 0.6f);
    }

    /**
     * Alpha moves 2 per second toward 1 or 0, so a full fade takes half a second.
     */
    void updateInstructions(){
        if(instructions){
            if(instrAlpha < 1){
                instrAlpha += delta * 2;
                if(instrAlpha > 1){
                    instrAlpha = 1;
                }
            }
        }
        if(!instructions){
            if(instrAlpha > 0){
                instrAlpha -= delta * 2;
                if(instrAlpha < 0){
                    instrAlpha = 0;
                }
            }
        }

        // Buttons respond only when the panel is at least 95% visible, so they cannot be hit
        // during a fade.
        if(justTouched && instrAlpha >= 0.95f){
            if(playCirc.contains(x, y)){
                instructions = false;
            }
            else if(closeCirc.contains(x, y)){
                leave();
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    /**
     * Clears the round and seeds the first pipe pair at y = -100.
     */
    void reset(){
        gameOver = false;
        score = 0;
        pipes.clear();
        spawnPipe();
        coinManager.clear();
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        communicator.showBanners(false);
        // The instructions start fully visible, so no fade-in plays on entry.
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
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // update() returns true only when every queued asset is loaded; regions are fetched after
        // that.
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            cloudR = atlas.findRegion("cloud");
            instructionsR = atlas.findRegion("instructions");
            umbrellaR = atlas.findRegion("umbrella");
            umbrellaOpenR = atlas.findRegion("umbrellaOpen");
            pipeR = atlas.findRegion("pipe");
            // Fills the two-slot dropR array indexed by rainType.
            Tools.loadArray(atlas, dropR, "drop");
            loadingAssets = false;
        }
    }

    /**
     * Setting gameOver halts the gameplay branch of update(); the transition's listener resets the
     * round when it finishes.
     */
    private void gameOver() {
        g.playSound(a.ouchS);
        gameOver = true;
        transition.start(0);

    }

    @Override
    public void dispose() {
        manager.clear();
    }

    private void drawGameOver(){
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            // Centred across the full width with wrapping enabled.
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
            b.end();
        }
    }


    void drawDefaultUI(){
        // The exit button fades in as the instructions fade out.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 265);
    }


    void drawInstructions(){
        // Nothing is drawn once the panel has fully faded.
        if(instrAlpha == 0){
            return;
        }
        b.setColor(1, 1, 1, instrAlpha);
        // The panel is scaled by its alpha about its centre, so it shrinks as it fades.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * One half of a pipe pair; its horizontal position oscillates with pipeDeg while it rises.
     */
    private class Pipe{

        float pipeDeg, openSpeed, posX, posY, xOffset;
        Rectangle pipeBound = new Rectangle();
        boolean valuable, canSpawnPipe, rightSide;

        Pipe(float posX, boolean rightSide, float pipeDeg, float openSpeed) {
            this.openSpeed = openSpeed;
            this.pipeDeg = pipeDeg;
            this.posX = posX;
            posY = -100;

            // Only the right pipe carries the coin and spawn flags, so each pair triggers them
            // once.
            if(rightSide){
                valuable = true;
                canSpawnPipe = true;
            }
            this.rightSide = rightSide;
        }

        void update(float fallSpeed){
            posY += fallSpeed * delta;
            pipeDeg += openSpeed * delta;

            // xOffset swings between -102 and 102; the left pipe adds it and the right subtracts
            // it.
            xOffset = MathUtils.cosDeg(pipeDeg) * 102;
            if(!rightSide) {
                // The left pipe's bounds extend leftward from posX + xOffset, matching its
                // mirrored drawing.
                pipeBound.set(posX + xOffset - a.w(pipeR), posY, a.w(pipeR), a.h(pipeR));
            }
            else{
                pipeBound.set(posX - xOffset, posY, a.w(pipeR), a.h(pipeR));
            }
        }

        void draw(){
            if(!rightSide) {
                // A negative width draws the texture flipped, extending left from posX + xOffset.
                b.draw(pipeR, posX + xOffset, posY, -a.w(pipeR), a.h(pipeR));
            }
            else{
                b.draw(pipeR, posX - xOffset, posY);
            }
        }
    }
}
