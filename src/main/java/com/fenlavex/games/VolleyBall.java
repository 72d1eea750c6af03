/*
 * Runs a one-player volleyball minigame on an 800x480 landscape view: the player's pet moves and
 * jumps on the left of a net, while a computer opponent on the right slides toward where the ball
 * is predicted to land. load resets positions, queues assets and installs the touch input
 * processor, and update then spends frames finishing the load before any gameplay runs. Each
 * gameplay frame moves the ball under gravity and checks whether it has landed. It then applies
 * input and jump physics, resolves collisions with both players, the pole and the walls, and
 * steers the enemy. A ball landing on the player's side starts a transition whose listener resets
 * the round, and one landing on the enemy's side pays ten coins and serves again.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class VolleyBall extends AppHandler {

    // libgdx
    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;

    // positions
    Circle heroBounds;
    Circle enemyBounds;
    Circle ballBounds;
    Array<Coin> coins;
    Rectangle poleBounds;
    /**
     * Predicted x where the ball will fall to GROUND+15, used by moveEnemy; recomputed when the
     * ball crosses right while moving right, after a pole bounce that sends it right, and after a
     * right-wall bounce.
     */
    float landingX;

    public final static int B_LEFT = 0;
    public final static int B_RIGHT = 1;
    public final static int B_UP = 2;
    /**
     * Current button opacities indexed by B_LEFT, B_RIGHT and B_UP, eased each frame toward the
     * matching entries of buttonTarAlpha by updateButtonAlpha.
     */
    public float[] buttonAlpha = new float[3];
    public float[] buttonTarAlpha = new float[3];

    static final int WIDTH = 800;
    static final int HEIGHT = 480;
    static final float SPEED = 260;
    /**
     * Resting y of the hero and enemy centers; the ball counts as landed once its center drops
     * below GROUND-57, i.e. 93.
     */
    static final float GROUND = 150;

    boolean gameOver;
    boolean onGround;
    float velocityY;
    static final float GRAVITY = 25;

    // ball movement
    Vector2 ballVel;
    /**
     * Vertical speed range given to the ball when the hero returns it; the enemy uses MAX_VEL+100
     * as its upper bound.
     */
    static final int MIN_VEL = 400;
    static final int MAX_VEL = 500;
    static final float BALL_GRAVITY = 14;
    /**
     * Latch so the landing prediction runs once per crossing onto the enemy half; cleared when the
     * ball returns left of x=400.
     */
    boolean calculatedLanding;
    float ballRotation;
    float ballRotSpd;

    // enemy
    float wheelRot;

    // touch
    float x, y, delta;
    boolean isTouched, justTouched;
    /**
     * Pointer id currently holding each on-screen button; set to -1 when that pointer lifts or
     * jump consumes the up press.
     */
    int leftPointer, rightPointer, upPointer, downPointer;

    // textures
    TextureRegion[] boatR;
    TextureRegion wheelR, ballR, enemyR, netR, backgroundR;
    TextureRegion instructionsR;

    // circles
    Circle playCirc, closeCirc, exitCirc;
    public Circle leftCirc, rightCirc, upCirc, downCirc; // on-screen movement buttons

    // sounds
    Sound bounceS, hitS, netS;

    // instructions
    float instrAlpha;
    boolean instructions;
    /**
     * Cooldown after a pole or wall bounce so a ball that still overlaps on the next frame is not
     * reflected straight back.
     */
    float collisionCD;
    /**
     * Limits hit, net and bounce sounds to at most one every 0.5 seconds.
     */
    float hitSoundT;
    /**
     * Time the up button stays highlighted after a jump before its target alpha drops back to 0.4.
     */
    float jumpAlphaResetT;

    // transition
    Transition transition;
    /**
     * Runs when the game-over transition finishes, restoring positions and serving a new ball.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int targetScreen) {
            reset();
        }
    };

    // music
    static final int MUSIC = 4;
    static final String folder = "volleyBall";


    // input processor to determine which pointer clicked what button
    InputAdapter inputAdapter = new InputAdapter() {
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Converts screen pixels to game space by dividing by the Tools scale factors and
            // flipping y, since screen y grows downward; with both factors 1, a touch at (55, 430)
            // becomes (55, 50), the center of leftCirc.
            float x = screenX / Tools.Sx;
            float y = HEIGHT - (screenY / Tools.Sy);
            // Each circle is tested on its own, so the pointer is recorded for whichever button it
            // lands in.
            if (leftCirc.contains(x, y)) {
                leftPointer = pointer;
            }
            if (rightCirc.contains(x, y)) {
                rightPointer = pointer;
            }
            if (upCirc.contains(x, y)) {
                upPointer = pointer;
            }
            if (downCirc.contains(x, y)) {
                downPointer = pointer;
            }
            return true;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            // Only buttons owned by the lifted pointer are released, so another finger still
            // holding a different button keeps it active.
            if (leftPointer == pointer) {
                leftPointer = -1;
            }
            if (rightPointer == pointer) {
                rightPointer = -1;
            }
            if (upPointer == pointer) {
                upPointer = -1;
            }
            if (downPointer == pointer) {
                downPointer = -1;
            }
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            float x = screenX / Tools.Sx;
            float y = HEIGHT - (screenY / Tools.Sy);

            // Sliding a finger from one button onto its neighbor hands the button over without
            // lifting (right to left, left to right, up to down, down to up); sliding elsewhere
            // keeps the original button held.
            if (pointer == rightPointer) {
                if (leftCirc.contains(x, y)) {
                    leftPointer = pointer;
                    rightPointer = -1;
                }
            } else if (pointer == leftPointer) {
                if (rightCirc.contains(x, y)) {
                    rightPointer = pointer;
                    leftPointer = -1;
                }
            }
            if (pointer == upPointer) {
                if (downCirc.contains(x, y)) {
                    downPointer = pointer;
                    upPointer = -1;
                }
            } else if (pointer == downPointer) {
                if (upCirc.contains(x, y)) {
                    upPointer = pointer;
                    downPointer = -1;
                }
            }
            return true;
        }
    };


    public VolleyBall(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();
        manager = new AssetManager();

        boatR = new TextureRegion[2];
        heroBounds = new Circle(0, 0, 25);
        enemyBounds = new Circle(0, 0, 25);
        ballBounds = new Circle(0, 0, 25);
        coins = new Array<Coin>();
        // Pole is 10 units wide, centered on x=400, rising from 0 to 210.
        poleBounds = new Rectangle( WIDTH/2-5, 0, 10, 210);

        ballVel = new Vector2();

        playCirc = new Circle(478, 65, 60);
        closeCirc = new Circle(332, 65, 60);
        exitCirc = new Circle(760, 480-125, 34);

        leftCirc = new Circle(55, 50, 70);
        // Left and right buttons sit 150 apart, and so do up and down, so circles of radius 70 do
        // not overlap.
        rightCirc = new Circle(leftCirc.x+150, leftCirc.y, 70);

        upCirc = new Circle(740, 50, 70);
        downCirc = new Circle(upCirc.x-150, upCirc.y, 70);



        landscape = true;

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    @Override
    public void update(float delta) {

        // Per-frame input is cached in fields so the helper methods read the same values during
        // this frame.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;

        // load assets and update progress bar
        if (loadingAssets) {
            updateAssets();
            return;
        }

        hitSoundT -= delta;

        // Left and right targets drop to 0.4 every frame; moveLeft and moveRight raise them back
        // to 0.8 only while held, so they dim after release.
        setButtonAlpha(0.4f);

        transition.update(delta);

        // update coins
        for (int i = coins.size - 1; i >= 0; i--) {
            Coin c = coins.get(i);
            c.update(delta);
            if (c.alpha <= 0) {
                coins.removeIndex(i);
            }
        }

        // if game over only update transition and coins
        if (gameOver) return;


        updateButtonAlpha();

        // do not update gameplay if instructions
        if (!instructions) {
            moveBall();
            // if below barrier
            if (ballBounds.y < GROUND - 57) {
                // if ball is on player side
                if (ballBounds.x <= WIDTH/2) {
                    gameOver();
                } else { // if ball is on enemies side
                    resetBall();

                    // give reward
                    g.playSound(a.coinS);
                    g.addCoins(10);
                    for (int i = 0; i < 10; i++) {
                        // Reward coins appear at the top of the net.
                        coins.add(new Coin(g, WIDTH/2f, 300));
                    }
                }
            }
            handleInput();
            moveVertically();
            handleBallCollision();// bounds
            moveEnemy();
            ballRotation += 160 * ballRotSpd * delta;
        }


        // back button
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }

        // update instructiosn
        updateInstructions();
    }

    /**
     * Simulates the ball's fall with the same gravity step and -700 speed cap as moveBall,
     * assuming every future frame lasts the current delta, and counts frames until y reaches
     * GROUND+15 (165); returns 0 if the ball is already at or below that height.
     */
    int getFramesToReachTarY() {
        int frames = 0;
        float velY = ballVel.y;
        float sy = ballBounds.y;
        while (sy > GROUND + 15) {
            frames++;
            if (velY > -700) {
                velY -= delta * 60 * BALL_GRAVITY;
            }
            sy += delta * velY;
        }
        return frames;
    }

    /**
     * Serves from above the hero at GROUND+5, heading right at 250 and upward at 500.
     */
    void resetBall() {
        ballBounds.setPosition(heroBounds.x, GROUND + 5);
        ballVel.set(250, 500);
    }

    /**
     * The enemy moves only when the predicted landing is on its half and the ball is falling, at
     * 100 units per second with no overshoot; with delta 1/60 it covers about 1.67 units per
     * frame, so reaching 650 from 600 takes about 30 frames.
     */
    private void moveEnemy() {
        // move enemy towards the predicted landing spot
        if (landingX > WIDTH/2 && ballVel.y < 0) {
            if (enemyBounds.x > landingX) {
                enemyBounds.x -= 100 * delta;
                wheelRot += delta * 100 * 2;
                if (enemyBounds.x < landingX) enemyBounds.x = landingX;
            } else if (enemyBounds.x < landingX) {
                enemyBounds.x += 100 * delta;
                wheelRot -= delta * 100 * 2;
                if (enemyBounds.x > landingX) enemyBounds.x = landingX;
            }
        }
    }

    private void handleBallCollision() {
        // The hero is tested first, so when both players overlap the ball only the hero's return
        // applies; a return sends the ball right at 200-300 and up at 400-500, and halves the
        // hero's own vertical speed.
        if (Intersector.overlaps(heroBounds, ballBounds)) {
            if (hitSoundT < 0) {g.playSound(hitS, 1f);hitSoundT = 0.5f;}
            ballVel.set(MathUtils.random(200f, 300f), MathUtils.random(MIN_VEL, MAX_VEL));
            ballRotSpd = MathUtils.random(0.2f, 1f);
            velocityY = velocityY / 2;

        } else if (Intersector.overlaps(enemyBounds, ballBounds)) {
            if (hitSoundT < 0) {g.playSound(hitS, 1f);hitSoundT = 0.5f;}
            // Enemy returns go left with a higher possible upward speed (up to 600) and spin the
            // other way.
            ballVel.set(-MathUtils.random(200f, 300f), MathUtils.random(MIN_VEL, MAX_VEL+100));
            ballRotSpd = MathUtils.random(0.2f, 1f) * -1;
        }
        // The cooldown ticks down every frame; pole and wall reflections are only checked once it
        // has expired.
        if ((collisionCD -= delta) < 0) {
            // pole
            if (Intersector.overlaps(ballBounds, poleBounds)) {
                ballVel.x *= -1;
                collisionCD = 0.5f;
                if (hitSoundT < 0) {g.playSound(netS, 1f);hitSoundT = 0.5f;}
                // A ball moving left that hits the pole bounces back onto the enemy side, so the
                // enemy needs a fresh landing target.
                if (ballVel.x > 0) landingX = getLandingX(getFramesToReachTarY());
            }
            else if (ballBounds.x - ballBounds.radius <= 0) {
                if (hitSoundT < 0) {g.playSound(bounceS, 1f);hitSoundT = 0.5f;}
                ballVel.x *= -1;
                collisionCD = 0.5f;
            } else if (ballBounds.x + ballBounds.radius >= WIDTH) {
                if (hitSoundT < 0) {g.playSound(bounceS, 1f);hitSoundT = 0.5f;}
                ballVel.x *= -1;
                collisionCD = 0.5f;
                landingX = getLandingX(getFramesToReachTarY());
            }
        }
    }

    /**
     * Velocity is updated before position: gravity removes 14*60 = 840 units per second squared
     * until the fall speed reaches -700.
     */
    private void moveBall() {
        if (ballVel.y > -700) {
            ballVel.y -= delta * 60 * BALL_GRAVITY;
        }
        ballBounds.y += delta * ballVel.y;
        ballBounds.x += delta * ballVel.x;

        // predict ball landing x
        if (ballBounds.x > WIDTH/2 && !calculatedLanding && ballVel.x > 0) {
            landingX = getLandingX(getFramesToReachTarY());
            calculatedLanding = true;
        }
        if (ballBounds.x < WIDTH/2 && calculatedLanding) {
            calculatedLanding = false;
        }

    }

    /**
     * Extrapolates x linearly over the given number of frames, ignoring walls and the pole; from
     * x=420 at 250 per second, 60 frames of 1/60 give 670.
     */
    private float getLandingX(int frames) {
        float sx = ballBounds.x;
        for (int i = 0; i < frames; i++) {
            sx += ballVel.x * delta;
        }
        return sx;
    }

    @Override
    public void draw() {

        // clear screen
        Gdx.gl.glClearColor(55 / 255f, 113 / 255f, 200 / 255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        b.begin();

        // draw static sprites
        b.disableBlending();
        b.draw(backgroundR, 0,0);
        b.enableBlending();


        // draw enemy
        m.drawTexture(wheelR, enemyBounds.x-2, enemyBounds.y - 52, 0.8f, wheelRot);
        m.drawTexture(enemyR, enemyBounds.x-2, enemyBounds.y - 15, 0.8f, 0);



        // draw ball if enemies side
        if (ballBounds.x > WIDTH / 2) {
            m.drawTexture(ballR, ballBounds.x, ballBounds.y, 1, ballRotation);
        }


        // draw net
        b.draw(netR,WIDTH/2 - a.w(netR)/2f, 10, a.w(netR)/2f, a.h(netR)/2f, a.w(netR), a.h(netR), 1, 1, 0);


        // draw moye
        g.pet.setSize(0.35f);
        // Passing 0 as the delta after game over freezes the pet's animation.
        g.pet.draw(heroBounds.x, heroBounds.y-45, gameOver ? 0 : delta);

        // draw ball if player side
        if (ballBounds.x <= WIDTH / 2) {
            m.drawTexture(ballR, ballBounds.x, ballBounds.y, 1, ballRotation);
        }

        // draw coins
        for (Coin c : coins) c.draw();

        drawDefaultUI();

        // draw movement buttons
        b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
        m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);
        b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
        m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);
        b.setColor(1, 1, 1, buttonAlpha[B_UP]);
        m.drawTexture(a.moveUpR, upCirc.x, upCirc.y);
        b.setColor(Color.WHITE);


        // draw instructions
        drawInstructions();


        b.end();



        // Drawn after the batch is ended because drawGameOver begins its own batch for the text.
        drawGameOver();
        
    }

    /**
     * Each alpha moves toward its target at 1.5 per second, or 3 for up, clamped so it never
     * passes the target; going from 0.4 to 0.8 at 1/60 takes about 16 frames for left and right
     * and 8 for up.
     */
    public void updateButtonAlpha() {
        // fade up button
        if (jumpAlphaResetT <= 0){
            buttonTarAlpha[B_UP] = 0.4f;
        }else jumpAlphaResetT-=delta;

        for (int i = 0; i < 3; i++) {
            if (buttonAlpha[i] < buttonTarAlpha[i]) {
                buttonAlpha[i] += delta*1.5f * (i==B_UP ? 2:1);
                if (buttonAlpha[i] > buttonTarAlpha[i]) buttonAlpha[i] = buttonTarAlpha[i];
            } else if (buttonAlpha[i] > buttonTarAlpha[i]) {
                buttonAlpha[i] -= delta*1.5f * (i==B_UP ? 2:1);
                if (buttonAlpha[i] < buttonTarAlpha[i]) buttonAlpha[i] = buttonTarAlpha[i];
            }
        }
    }

    /**
     * The up button is skipped because its target is driven by jump and jumpAlphaResetT.
     */
    void setButtonAlpha(float alpha) {
        for (int i = 0; i < 3; i++){
            if (i != B_UP){
                buttonTarAlpha[i] = alpha;
            }
        }
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.circle(heroBounds.x, heroBounds.y, heroBounds.radius);
        debug.circle(enemyBounds.x, enemyBounds.y, enemyBounds.radius);

        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
        debug.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
        debug.rect(poleBounds.x, poleBounds.y, poleBounds.width, poleBounds.height);


        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);


    }

    /**
     * Instructions fade at 2 per second; taps only count once they are at least 0.95 opaque, so
     * touches during the fade are ignored.
     */
    void updateInstructions() {

        // if instructions are enabled, increase instructions alpha
        if (instructions) {
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1) {
                    instrAlpha = 1;
                }
            }
        }

        // if instructions are disabled, decreae insturctions alpha
        if (!instructions) {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) {
                    instrAlpha = 0;
                }
            }
        }

        // if clicked on a button, hide instructions or leave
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

    // reset everything
    void reset() {
        gameOver = false;
        heroBounds.setPosition(200, GROUND);
        enemyBounds.setPosition(600, GROUND);
        resetBall();
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);
        instrAlpha = 1;
        // The round starts behind the instruction panel, so gameplay waits until the play circle
        // is tapped.
        instructions = true;

        reset();
        loadAssets();
        Gdx.input.setInputProcessor(inputAdapter);
    }

    /**
     * Queues the loads here; updateAssets polls the manager each frame until they finish.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("music/music"+MUSIC+".mp3", Music.class);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/bounce.mp3", Sound.class);
        manager.load("games/" + folder + "/hit.mp3", Sound.class);
        manager.load("games/" + folder + "/net.mp3", Sound.class);
    }

    private void updateAssets() {

        // Progress is read before update() so the loading bar shows the state at the start of the
        // frame.
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            wheelR = atlas.findRegion("wheel");
            ballR = atlas.findRegion("ball");
            enemyR = atlas.findRegion("enemy");
            netR = atlas.findRegion("net");
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");

            Tools.loadArray(atlas,  boatR,"boat");
            bounceS = manager.get("games/" + folder + "/bounce.mp3", Sound.class);
            hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);
            netS = manager.get("games/" + folder + "/net.mp3", Sound.class);

            loadingAssets = false;
        }

    }

    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        // Clearing the manager unloads every asset it loaded, including the music, atlas and
        // sounds.
        manager.clear();
    }

    private void drawGameOver() {
        transition.draw();

        // draw game over
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            // Text is centered across the full 800 width, starting at y=280.
            a.font.draw(b, "Game\nOver", 0, 240 + 40, 800, Align.center, true);
            b.end();
        }
    }

    // draw exit button and coin amount
    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out: instrAlpha 0.3 gives an exit
        // alpha of 0.7.
        float ft = 1-instrAlpha;

        b.setColor(1, 1, 1, ft);
        // draw back button
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        b.setColor(1, 1, 1, 1f);

        // draw coin and coin amount
        g.drawCoins(-2, -124);

    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        // The panel is also scaled by instrAlpha around its center, so it grows while fading in.
        b.draw(instructionsR, 400+5-a.w(instructionsR)/2f, 25, a.w(instructionsR)/2f, a.h(instructionsR)/2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    void jump() {
        // A jump only starts from the ground, which moveVertically sets on landing.
        if (!onGround) return;

        // show jump as if button was clicked
        buttonTarAlpha[B_UP] = 0.8f;
        jumpAlphaResetT = 0.15f;

        g.pet.setAnimation("jump", 4, false);
        // Clearing upPointer means a held up button does not jump again on landing; the button
        // must be touched again.
        upPointer = -1;
        onGround = false;
        // With gravity of 25*60 = 1500 units per second squared, 550 gives a peak of about
        // 550^2/3000, roughly 100 units above GROUND.
        velocityY = 550;
    }

    void moveVertically() {
        if (velocityY > -700) velocityY -= 60 * GRAVITY * delta;
        heroBounds.y += velocityY * delta;
        // Landing clamps the hero to GROUND, re-enables jumping and levels the pet.
        if (heroBounds.y < GROUND) {
            heroBounds.y = GROUND;
            onGround = true;
            g.pet.setRotation(0);
        }
    }

    private void handleInput() {


        boolean walking = false;
        // On touch devices the recorded pointers drive movement, and right wins when both left and
        // right are held; on desktop the arrow keys move and a fresh Space press jumps.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {

            // on mobile click to move
            if (rightPointer > -1) {
                walking = true;
                moveRight();
            } else if (leftPointer > -1) {
                walking = true;
                moveLeft();
            }
            if (upPointer > -1) {
                jump();
            }
        } else {
            // on desktop use keyboard to move
            if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                walking = true;
                moveRight();
            } else if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                walking = true;
                moveLeft();
            }
            if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
                jump();
            }
        }

        // Falls back to an idle animation only when neither a jump nor an idle animation is
        // already playing, so they are not restarted.
        if (!walking && !g.pet.isAnimationTypeActive(Pet.jumpingAnimations) && !g.pet.isAnimationTypeActive(Pet.idleAnimations)) g.pet.setAnimation("idle0", true);
    }

    void moveRight() {
        if (onGround) {
            g.pet.setAnimation("walk", 0, true);
        }
        buttonTarAlpha[B_RIGHT] = 0.8f;
        heroBounds.x += SPEED * delta;
        // Keeps the hero left of the net: 400 - 25 - 5 = 370 is the furthest right its center can
        // go.
        heroBounds.x = Math.min(heroBounds.x, WIDTH / 2f - heroBounds.radius - 5);
    }

    void moveLeft() {
        if (onGround) {
            g.pet.setAnimation("walk", 0, true);
        }
        heroBounds.x -= SPEED * delta;
        buttonTarAlpha[B_LEFT] = 0.8f;
        // The left clamp keeps the whole circle on screen, with its center at least 25 from the
        // edge.
        heroBounds.x = Math.max(heroBounds.x, heroBounds.radius);
    }
}
