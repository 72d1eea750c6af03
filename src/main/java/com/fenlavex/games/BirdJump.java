/*
 * A vertical jumping game in which a bird moves sideways on its own between two tree trunks and
 * reverses at each trunk, while taps give it upward speed. The camera follows the highest point
 * reached, and branches spawn on each side with coins in the gaps between them. The bird crashing
 * into a branch or falling out of view ends the run. load() queues assets, and update() polls them
 * until they are ready, then calls reset() to build the first branches. draw() renders the
 * background in screen space, the world through the camera, then the bushes and UI in screen space
 * again, and game over starts a transition whose completion calls reset().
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class BirdJump extends AppHandler {
    static final int MUSIC = 2, WIDTH = 480, HEIGHT = 800;
    static final boolean PORTRAIT = true;
    /**
     * Counts Branch constructions since the last reset and sets the difficulty and coin count in
     * increaseBranchGap; it is static, so every instance shares it.
     */
    static int branchesCreated;
    Random gen = new Random();
    ShapeRenderer debug;

    TextureRegion bushesR, backgroundR, instructionsR,
            starR, treeLeftR, treeRightR, branchLeftR[] = new TextureRegion[2],
            branchRightR[] = new TextureRegion[2], birdR[] = new TextureRegion[4];
    Sound bird_jumpS, crashS;
    /**
     * x and y hold this frame's touch position, and delta holds the frame time, which the inner
     * classes read. nextBranchLeft and nextBranchRight are the world y of the next branch on each
     * side, and maxY is the camera's target y.
     */
    float x, y, instrAlpha, velY, delta, nextBranchRight, birdT, trailCD, nextBranchLeft, gameOverCamX, gameOverCamY, maxY;
    /**
     * birdF is the bird frame from 0 to 3, tree0Y and tree1Y are the bottoms of the two stacked
     * trunk images, and wingFlaps counts queued flap animations, capped at 2.
     */
    int birdF, tree0Y, tree1Y, wingFlaps;

    OrthographicCamera cam;
    /**
     * playCirc, closeCirc and exitCirc are hit areas in screen coordinates, while bird is the hit
     * circle in world coordinates.
     */
    Circle playCirc = new Circle(312,245,60), closeCirc = new Circle(168,245,60),
        exitCirc = new Circle(443, 632, 34), bird = new Circle(0, 0, 28);

    /**
     * Reused as the camera lerp target each frame instead of allocating a new vector.
     */
    Vector3 lerp = new Vector3();

    Array<Branch> branches = new Array<Branch>();
    Array<BirdCoin> coins = new Array<BirdCoin>();
    Array<Trail> trail = new Array<Trail>();

    boolean instructions, isTouched, justTouched,
            goingRight, gameOver, waitingToStart;

    Transition transition;
    ObjectShaker shaker;

    public BirdJump(Game g) {
        super(g);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();

        shaker = new ObjectShaker();

        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        // Field initializers run before this constructor body, so listener is already assigned
        // here.
        transition.setListener(listener);
    }

    /**
     * Starts a fresh round by calling reset when the transition reports completion, whatever its
     * type.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int type) {
            reset();
        }
    };

    /**
     * Fades instrAlpha toward 1 while the instructions are shown and toward 0 once they are
     * dismissed, at 2 per second, so a full fade takes 0.5 s.
     */
    void updateInstructions() {
        if (instructions) {
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1) instrAlpha = 1;
            }
        }
        if (!instructions) {
            if(instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) instrAlpha = 0;
            }
        }

        // The buttons respond only when the panel is almost fully opaque, so taps during a fade
        // are ignored.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) instructions = false;
            else if (closeCirc.contains(x, y)) leave();
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    /**
     * The bird starts at (100,180) heading right and stays still until the first tap. Left
     * branches begin at y 300–500 and right ones at 50–200.
     */
    void reset() {
        trail.clear();
        gameOver = false;
        goingRight = true;
        coins.clear();
        waitingToStart = true;
        bird.x = 100;
        bird.y = 180;
        trailCD = 0;
        tree0Y = 0;
        velY = 0;
        wingFlaps = 0;
        tree1Y = HEIGHT;
        branchesCreated = 0;
        nextBranchLeft = MathUtils.random(300f, 500f);
        nextBranchRight = MathUtils.random(50f, 200f);
        // The camera is centred on the first screen (400), and maxY matches it, so the lerp does
        // not move the camera before the bird climbs.
        cam.position.y = HEIGHT / 2;
        cam.update();
        maxY = HEIGHT / 2;

        // Both steps must come after branchesCreated is zeroed and the branch list is cleared,
        // because each Branch constructor counts the existing right branches and reads the
        // nextBranch positions.
        branches.clear();
        // Each constructor takes the current nextBranch y for its side and then advances it, so
        // the 30 branches stack upward.
        createBranches(30);
    }

    void createBranches(int amt) {
        for (int i = 0; i < amt; i++)
            branches.add(new Branch());
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // While loading, the frame only polls the asset manager.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        shaker.update(delta);
        transition.update(delta);

        // After a branch crash, the camera jitters by the shaker offset around the position
        // recorded at impact.
        if (gameOver) {
            if (shaker.active)
                cam.position.set(gameOverCamX + shaker.x, gameOverCamY + shaker.y, 0);
        }

        if (!instructions && !gameOver) {
            if (waitingToStart) {
                // The first tap outside the exit button launches the bird.
                if (justTouched && !exitCirc.contains(x, y)) {
                    waitingToStart = false;
                    flap();
                }
            }
            else {
                // Gravity is 780 units/s², so a flap at 450 units/s rises about 450²/(2·780) ≈ 130
                // units before falling.
                velY -= 60 * delta * 13;
                bird.y += velY * delta;

                // The countdown is decremented inside the condition, which adds one star every 0.2
                // s.
                if ((trailCD -= delta) < 0) {
                    trailCD = 0.2f;
                    trail.add(new Trail());
                }

                // Iterating backward keeps removeIndex from skipping entries, and each removed
                // branch is replaced so the list stays at 30. For example, with the camera at y
                // 1000, branches below 520 are recycled.
                for (int i = branches.size - 1; i >= 0; i--) {
                    Branch branch = branches.get(i);
                    branch.update();

                    //  remove branch once out of screen & create new
                    if (branch.bounds.y < cam.position.y - HEIGHT / 2 - 80) {
                        branches.removeIndex(i);
                        branches.add(new Branch());
                    }
                }

                // move camera
                lerp.set(WIDTH/2, maxY, 0);
                // Each frame the camera moves 8% of the remaining distance toward (240, maxY),
                // with y rounded to whole units.
                cam.position.lerp(lerp, 0.08f);
                cam.position.y = MathUtils.round(cam.position.y);

                // The bird moves sideways at 220 units per second.
                bird.x += (delta * 220) * (goingRight ? 1 : -1);

                // update max y
                if (bird.y + 150 > maxY) {
                    // maxY only ever increases, so the camera never scrolls down, and a falling
                    // bird leaves the view.
                    maxY = bird.y + 150;
                }

                // tree loop
                if (tree0Y <= cam.position.y - HEIGHT/2 - HEIGHT) {
                    tree0Y += HEIGHT * 2;
                }
                if (tree1Y <= cam.position.y - HEIGHT/2-HEIGHT) {
                    tree1Y += HEIGHT * 2;
                }

                // The bird is clamped 82.5 units inside each edge, and its direction flips there.
                if (bird.x > WIDTH-82.5f) {
                    bird.x = WIDTH-82.5f;
                    goingRight = false;
                }
                else if (bird.x < 82.5f) {
                    bird.x = 82.5f;
                    goingRight = true;
                }

                for (int i = trail.size - 1; i >= 0; i--) {
                    Trail t = trail.get(i);
                    t.update();

                    // With alpha starting at 2 and falling at 1.9/s, alpha reaches 0 (about 1.05
                    // s) before the scale does (0.8 at 0.7/s is about 1.14 s).
                    if (t.scale <= 0 || t.alpha <= 0)
                        trail.removeIndex(i);
                }

                for (int i = coins.size - 1; i >= 0; i--) {
                    BirdCoin c = coins.get(i);
                    c.update();

                    // Coins are dropped once collected or once they are 50 units below the view.
                    if (c.collected || c.bounds.y < cam.position.y - HEIGHT / 2 - 50)
                        coins.removeIndex(i);
                }

                // end game if fall below camera
                if (bird.y < cam.position.y - HEIGHT/2-38) {
                    // The round ends when the bird is 38 units below the view's bottom edge. The
                    // rest of this frame still runs.
                    gameOver();
                }

                flapWings();

                // Taps in mid-air flap again.
                if (justTouched && !exitCirc.contains(x, y))
                    flap();
            }
        }

        // Exit works during play, while waiting and after game over, but not while the
        // instructions are showing.
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }

        updateInstructions();
    }

    /**
     * Every 0.05 s while flaps are queued, the frame advances, and a flap is consumed after frame
     * 3 wraps to 0, so one flap animation lasts 4 frames, about 0.2 s.
     */
    private void flapWings() {
        // wings down animation
        if ((birdT -= delta) < 0 && wingFlaps > 0) {
            birdT = 0.05f;
            if (++birdF == 3 && waitingToStart)
                velY = 100;
            if (birdF > 3) {
                birdF = 0;
                wingFlaps--;
            }
        }
    }

    private void flap() {
        g.playSound(bird_jumpS, 1);
        // The vertical speed is replaced rather than added to, so a flap while falling fast
        // restores the full upward speed.
        velY = 450;
        wingFlaps++;
        if (wingFlaps > 2) wingFlaps = 2;
    }

    /**
     * Registers this game as the current app, switches to portrait, shows the instructions fully
     * opaque and starts loading.
     */
    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(PORTRAIT);
        instrAlpha = 1;
        instructions = true;
        loadAssets();
    }

    AssetManager manager = new AssetManager();

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("games/birdJump/items.atlas", TextureAtlas.class);
        manager.load("music/music2.mp3", Music.class);
        manager.load("games/birdJump/bird_jump.mp3", Sound.class);
        manager.load("games/birdJump/crash.mp3", Sound.class);
        manager.load("games/birdJump/trees.png", Texture.class);
    }

    /**
     * manager.update() returns true once every queued asset has loaded. Only then are the regions
     * taken, and reset runs last because Branch construction needs the branch textures.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get("games/birdJump/items.atlas", TextureAtlas.class);

            // texture regions
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");

            Texture t = manager.get("games/birdJump/trees.png", Texture.class);
            // Both trunks are cut from one texture as 56×800 strips at x 0 and x 66.
            t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            treeLeftR = new TextureRegion(t, 0, 0, 56, 800);
            treeRightR = new TextureRegion(t, 66, 0, 56, 800);

            starR = atlas.findRegion("star");
            bushesR = atlas.findRegion("bushes");

            Tools.loadArray(atlas, birdR, "bird");
            Tools.loadArray(atlas, branchLeftR, "branchLeft");
            Tools.loadArray(atlas, branchRightR, "branchRight");

            // music
            a.setMusic(manager.get("music/music2.mp3", Music.class));

            // sounds
            crashS = manager.get("games/birdJump/crash.mp3", Sound.class);
            bird_jumpS = manager.get("games/birdJump/bird_jump.mp3", Sound.class);

            loadingAssets = false;

            reset();
        }
    }

    /**
     * The flag stops all gameplay updates, and the transition's completion callback then resets
     * the round.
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
     * The more branches have been built, the narrower the gap range. For example, branch 45 gets
     * 240–380 and branch 75 gets 175–220. A coin sits halfway up the gap, and past 50 branches a
     * second coin sits 40 units inward and 20 lower, before that side's next y is advanced.
     */
    private void increaseBranchGap(boolean right) {
        float amt = 0;
        float low = 0, high = 0;
        if (branchesCreated > 70) { low = 175; high = 220; }
        else if (branchesCreated > 60) { low = 180; high = 250; }
        else if (branchesCreated > 50) { low = 210; high = 320; }
        else if (branchesCreated > 40) { low = 240; high = 380; }
        else { low = 260; high = 450; }

        amt = MathUtils.random(low, high);

        if (right) {
            if (branchesCreated > 50) {
                coins.add(new BirdCoin(400, nextBranchRight + (amt / 2)));
                coins.add(new BirdCoin(360, nextBranchRight + (amt / 2) - 20));
            }
            else coins.add(new BirdCoin(400, nextBranchRight + (amt / 2)));
            nextBranchRight += amt;
        }
        else {
            if (branchesCreated > 50) {
                coins.add(new BirdCoin(80, nextBranchLeft + (amt / 2)));
                coins.add(new BirdCoin(120, nextBranchLeft + (amt / 2) - 20));
            }
            else coins.add(new BirdCoin(80, nextBranchLeft + (amt / 2)));
            nextBranchLeft += amt;
        }
    }

    private int getBranchesOnRight() {
        int count = 0;
        for (Branch branch : branches) if (branch.rightSide) count++;
        return count;
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, HEIGHT - 340,
                    WIDTH, Align.center, true);
            b.end();
        }
    }

    @Override
    public void draw() {
        // The background and bushes use fixed screen coordinates plus the shake offset, so they do
        // not scroll.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        // draw background
        b.begin();
        // The background is drawn with blending off, so it overwrites the frame instead of mixing
        // with it.
        b.disableBlending();
        b.draw(backgroundR, 0 + shaker.x, 0 + shaker.y);
        b.enableBlending();
        b.end();

        cam.update();
        // World objects below are drawn through the scrolling camera.
        b.setProjectionMatrix(cam.combined);

        // draw stuff
        b.begin();
        for (Branch branch : branches) branch.draw();
        for (Trail t : trail) t.draw();
        for (BirdCoin c : coins) c.draw();

        // draw trees
        b.draw(treeLeftR, -10, tree0Y);
        b.draw(treeRightR, WIDTH + 10 - a.w(treeRightR), tree0Y);
        b.draw(treeLeftR, -10, tree1Y);
        b.draw(treeRightR, WIDTH + 10 - a.w(treeRightR), tree1Y);

        // draw bird
        m.drawTexture(birdR[birdF], bird.x + (goingRight ? -8 : 8), bird.y + 3,
                !goingRight, false, 1, (velY / 20 + 30) * (goingRight ? 1 : -1));

        g.renderFlyingCoins();

        b.end();

        // draw bushes, UI and instructions
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();

        b.draw(bushesR, 0 + shaker.x, 0 + shaker.y);

        drawDefaultUI();
        drawInstructions();
        b.end();

        // draw game over
        drawGameOver();
    }

    /**
     * Fills the bird and branch hit circles in translucent red in world coordinates, enabling GL
     * blending only for the duration.
     */
    private void drawDebug() {
        // DEBUG
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.circle(bird.x, bird.y, bird.radius);
        for (Branch branch : branches) {
            debug.circle(branch.bounds.x, branch.bounds.y, branch.bounds.radius);
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void drawDefaultUI() {
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        // The exit button's alpha is the inverse of instrAlpha, so it appears as the instructions
        // fade out.
        b.setColor(1, 1, 1, 1 - instrAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        b.setColor(1, 1, 1, 1);

        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        // Nothing is drawn when the panel is fully transparent. Otherwise it is scaled by
        // instrAlpha about its centre, so it shrinks as it fades.
        if (instrAlpha == 0) return;

        b.setColor(1,1,1,instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200,
                a.w(instructionsR)/2, a.h(instructionsR)/2,
                a.w(instructionsR), a.h(instructionsR),
                instrAlpha,instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * A branch on one trunk at a set height, used for collision and drawing.
     */
    class Branch {
        TextureRegion texture;
        Circle bounds = new Circle();
        boolean rightSide;

        Branch() {
            branchesCreated++;

            // choose side to place branch on, keeping both sides balanced
            int rightBranches = getBranchesOnRight();
            // This keeps 11 to 19 of the 30 branches on the right. At 20 or more the new branch
            // goes left, and at 10 or fewer it goes right.
            if (rightBranches >= 20) rightSide = false;
            else if (rightBranches <= 10) rightSide = true;
            else rightSide = MathUtils.randomBoolean();

            // set texture
            texture = rightSide ? branchRightR[0] : branchLeftR[0];

            // position branch
            bounds.x = rightSide ? WIDTH - 38 - a.w(texture) : 38;
            bounds.y = rightSide ? nextBranchRight : nextBranchLeft;
            bounds.radius = 22;

            // update next branch position
            increaseBranchGap(rightSide);
        }

        void update() {
            bounds.radius = 18;
            // Every update resets the hit circle to a fixed x of 83 or 397 with radius 18,
            // overriding the constructor's placement.
            bounds.x = rightSide ? WIDTH - 20 - 63 : 83;
            // On overlap the crash sound plays, the screen shakes, and the current camera position
            // is saved for the shake to orbit.
            if (Intersector.overlaps(bird, bounds)) {
                g.playSound(crashS, 1);
                shaker.shake(1, 10);
                gameOverCamX = cam.position.x;
                gameOverCamY = cam.position.y;
                gameOver();
            }
        }

        /**
         * The sprite is drawn at 80% size, 24 units below the hit centre.
         */
        void draw() {
            if (!rightSide)
                b.draw(texture, 32, bounds.y - 24,
                        a.w(texture) * 0.8f, a.h(texture) * 0.8f);
            else
                b.draw(texture, WIDTH - 106, bounds.y - 24,
                        a.w(texture) * 0.8f, a.h(texture) * 0.8f);
        }
    }

    /**
     * A collectible with a radius of 30. When collected it adds 3 coins and spawns 5 flying coins,
     * and the update loop removes it the same frame.
     */
    class BirdCoin {
        Circle bounds;
        boolean collected;
        int coinFrame;
        float coinTime;

        BirdCoin(float x, float y) {
            bounds = new Circle();
            bounds.set(x, y, 30);
        }

        void update() {
            if (Intersector.overlaps(bounds, bird)) {
                collected = true;
                g.addCoins(3);
                g.playSound(a.coinS);
                for (int i = 0; i < 5; i++)
                    g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
            }

            // The 20 frames advance every 0.04 s, so one spin takes 0.8 s.
            if ((coinTime += delta) >= 0.04f) {
                coinTime = 0;
                if (++coinFrame > 19)
                    coinFrame = 0;
            }
        }

        void draw() {
            m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
        }
    }

    class Trail {
        float posX, posY, alpha, scale, rotation;

        /**
         * Alpha starts at 2 and draw clamps it to 1, so a star stays fully opaque for about 0.53 s
         * before fading, while it spins at 200° per second.
         */
        Trail() {
            posX = bird.x;
            posY = bird.y;
            alpha = 2;
            scale = 0.8f;
        }

        void update() {
            alpha -= 1.9f * delta;
            scale -= 0.7f * delta;
            rotation += 200 * delta;
        }

        void draw() {
            b.setColor(1,1,1, MathUtils.clamp(alpha, 0, 1));
            m.drawTexture(starR, posX, posY, false, false,
                    scale, rotation);
            b.setColor(Color.WHITE);
        }
    }
}
