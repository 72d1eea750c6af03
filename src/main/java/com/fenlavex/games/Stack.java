/*
 * A stacking mini-game. Each update reads pointer input, slides the current block between the
 * screen edges and, on a tap, slices it against the previous layer's span, dropping the overhang
 * as a falling piece and paying coins. Blocks share the outer state: delta, displayHeight,
 * blockSpeed, blockWidth, currentBlock and prevBlock. A new layer spawns 80 units higher whenever
 * no block is current, instructions are off and no game over is pending. A complete miss starts a
 * one-second timer, after which reset clears the tower. While assets load asynchronously, update
 * only polls the manager.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Stack extends AppHandler {

    /**
     * Numeric suffix in the music path, so the track loaded is "music/music7.mp3".
     */
    final static int MUSIC = 7;

    TextureRegion backgroundR, instructionsR, counterR, benchR;
    TextureRegion[] stackR = new TextureRegion[6];

    Random gen = new Random();

    /**
     * Hit circles in the 480x800 camera space; playCirc and closeCirc are checked only while the
     * instructions panel is nearly opaque, exitCirc only when the instructions flag is off.
     */
    Circle playCirc = new Circle(312, 245, 60),
            closeCirc = new Circle(443-275, 245, 60),
            exitCirc = new Circle(443, 640, 34);

    boolean instructions;

    AssetManager manager = new AssetManager();

    OrthographicCamera cam;

    /**
     * height is where the next block spawns; displayHeight trails height - 400 to scroll the view;
     * gameOverT counts seconds down after a miss, and zero means no game over is pending.
     */
    float height, prevHeight, displayHeight, heightDelta, delta, instrAlpha, gameOverT;
    /**
     * blockWidth carries the width left after each slice into the next spawned block.
     */
    int score, blockSpeed, blockWidth, record;
    float x, y;
    boolean isTouched, justTouched;

    Block currentBlock, prevBlock;

    Array<Block> blocks = new Array<Block>();
    Sound stackS;

    public Stack(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, 480, 800);

        record = prefs.getInteger("stackRecord");
    }

    /**
     * Fades the panel toward 1 or 0 at 2 per second, so a full fade takes half a second.
     */
    void updateInstructions() {

        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }

        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }

        // Buttons respond only while the panel is at least 95% opaque.
        if (!justTouched || instrAlpha < 0.95f) return;

        if (playCirc.contains(x, y)) instructions = false;
        else if (closeCirc.contains(x, y)) leave();

    }

    public void leave() {
        g.appTransition.start(1);
    }

    /**
     * First block spawns at y 167, width 300, speed 170; a null prevBlock makes the first tap
     * slice against 90..390.
     */
    void reset() {
        blocks.clear();

        blockWidth = 300;
        height = 80 + 87;
        score = 0;
        prevHeight = 0;
        displayHeight = 0;
        blockSpeed = 170;

        currentBlock = null;
        prevBlock = null;

        gameOverT = 0;
    }

    public void update(float delta) {
        this.delta = delta;

        x = g.m.x;
        y = g.m.y;
        justTouched = g.m.justTouched;
        isTouched = g.m.isTouched;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        g.pet.lookAt(x, y);

        if (justTouched) {

            if (exitCirc.contains(x, y) && !instructions) leave();
            else if (currentBlock != null) {

                // The first block is measured against a fixed 300-wide span, 90..390, centred on
                // the 480-wide screen.
                if (prevBlock == null) currentBlock.slice(90, 390);
                else
                    currentBlock.slice(prevBlock.posX, prevBlock.posX + prevBlock.width);


            }
        }

        // Scrolls up at 240 units per second toward 400 below the spawn height; after three spawns
        // height is 407, so displayHeight settles at 7.
        if (displayHeight < height - 400) {
            displayHeight += delta * 4 * 60;
            if (displayHeight > height - 400) {
                displayHeight = height - 400;
            }
        }

        updateClouds();

        // After a spawn, height advances by the 80-unit block height.
        if (currentBlock == null && !instructions && gameOverT == 0) {
            currentBlock = new Block(blockWidth, height);

            blocks.add(currentBlock);

            height += 80;
        }

        for (Block block : blocks) {
            block.update();
        }

        updateInstructions();

        if (gameOverT > 0) {
            gameOverT -= delta;

            if (gameOverT <= 0) reset();
        }
    }

    public void load() {
        g.app = this;
        instrAlpha = 1;
        instructions = true;

        reset();

        loadAssets();
    }

    /**
     * The loading flag makes update poll updateAssets instead of running the game.
     */
    private void loadAssets() {
        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);

        manager.load("games/cakeStack/items.atlas", TextureAtlas.class);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/cakeStack/stack1.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();

        // manager.update returns true once every queued asset is loaded; only then are regions and
        // sounds fetched.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("games/cakeStack/items.atlas", TextureAtlas.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            counterR = atlas.findRegion("counter");
            benchR = atlas.findRegion("bench");

            Tools.loadArray(atlas, stackR, "stack");

            stackS = manager.get("games/cakeStack/stack1.mp3", Sound.class);

            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            loadingAssets = false;
        }
    }


    /**
     * heightDelta is the scroll distance covered since the previous frame.
     */
    void updateClouds() {
        heightDelta = displayHeight - prevHeight;
        prevHeight = displayHeight;
    }

    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();

        b.disableBlending();

        b.draw(backgroundR, 0, -7-displayHeight);
        b.draw(backgroundR, 0, 0);

        b.enableBlending();

        // The counter moves at one eighth of the scroll speed, the bench at full speed.
        b.draw(counterR, 0, -displayHeight/8);
        b.draw(benchR, 0, -displayHeight);

        for (Block block : blocks)
            block.draw();

        b.draw(a.scoreR, 11, 581);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        // Shows the score followed by the record in parentheses.
        a.font.draw(b, score+"("+record+")", 50, 613);

        g.renderFlyingCoins();

        drawDefaultUI();

        drawInstructions();

        b.end();
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1-instrAlpha);

        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;

        b.setColor(1, 1, 1, instrAlpha);
        // Drawn scaled by its alpha around its centre, so the panel shrinks as it fades.
        b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * One layer of the stack; it slides while current, then stays put and may carry a falling
     * offcut.
     */
    class Block {

        int posX, width, slideWidth, dir, type, fallDir;
        float posY;
        float alpha, fallY, fallX, fallRot, fallAcc, fallAlpha;

        TextureRegion text, fallingTexture;

        Block(int width, float posY) {
            alpha = 0;
            fallAlpha = 1;

            this.width = width;
            this.posY = posY;
            type = gen.nextInt(stackR.length);

            // Starts at a random edge, moving toward the other.
            if (gen.nextBoolean()) {
                posX = 480 - width;
                dir = -1;
            } else {
                posX = 0;
                dir = 1;
            }

            // A 300-wide block uses the whole region; narrower ones crop it from the left, 80
            // units high.
            if (blockWidth == 300) text = stackR[type];
            else
                text = new TextureRegion(stackR[type], 0, 0, blockWidth, 80);
        }

        void update() {
            updateMovingBlock();
            updateFallingTexture();
            updateAlpha();
        }

        void updateMovingBlock() {
            if (this != currentBlock || gameOverT != 0) return;

            // The sum is cast back to int, so the fraction is lost: moving right 0 + 2.83 gives 2,
            // moving left 100 - 2.83 gives 97.
            posX += dir * blockSpeed * delta;

            if (posX > 480 - width) {
                posX = 480 - width;
                dir = -1;
            } else if (posX < 0) {
                posX = 0;
                dir = 1;
            }
        }

        void updateAlpha() {
            if (alpha < 1) {
                alpha += delta * 2;
                if (alpha > 1) alpha = 1;
            }
        }

        /**
         * The offcut falls with speed growing 450 per second, drifts and turns 40 per second by
         * fallDir, and after one second of fading is dropped.
         */
        void updateFallingTexture() {
            if (fallingTexture != null) {
                fallAcc += delta * 9 * 50;

                fallY -= delta * fallAcc;
                fallX += fallDir * delta * 40;
                fallRot -= fallDir * delta * 40;
                fallAlpha -= delta;

                if (fallAlpha < 0) {
                    fallAlpha = 0;
                    fallingTexture = null;
                }
            }
        }

        /**
         * Each coin adds to the score and the global count and spawns a flying coin at the block's
         * centre in screen space.
         */
        void rewardCoins(int coins) {
            score += coins;
            g.addCoins(coins);

            for (int k3 = 0; k3 < coins; k3++) {
                g.coinArray.add(new Coin(g, posX + width / 2, posY + 40 - displayHeight));
            }

            g.playSound(a.coinS);
            g.playSound(stackS, 1);
        }

        /**
         * l and h are the previous layer's left and right edges; since widths match, posX == l
         * means a perfect drop.
         */
        void slice(int l, int h) {
            int slideW = 0;

            if (posX == l) rewardCoins(3);
            else if (posX < l && posX + width > l) {
                slideW = l - posX;
                fallDir = -1;
                fallingTexture = new TextureRegion(stackR[type], 0, 0, slideW, 80);
                fallX = posX;
                posX += slideW;

                text = new TextureRegion(stackR[type], slideW, 0, width - slideW, 80);
            } else if (posX + width > h && posX < h) {
                slideW = posX + width - h;
                fallDir = 1;
                text = new TextureRegion(stackR[type], 0, 0, width - slideW, 80);
                fallingTexture = new TextureRegion(stackR[type], width - slideW, 0, slideW, 80);
                fallX = posX + width - slideW;
            } else {
                fallX = posX;
                fallingTexture = new TextureRegion(text);
                text = null;

                gameOverT = 1;

                fallDir = 0;

                if (score > record) {
                    record = score;

                    prefs.putInteger("stackRecord", record);
                }
            }

            // slideW is 0 on a perfect drop or a miss, so widths then stay unchanged.
            width -= slideW;
            blockWidth -= slideW;

            if (slideW > 0) {

                // Cuts under 5 units earn 2 coins and add 5 to speed; larger cuts earn 1 and add
                // 10.
                if (slideW < 5) {
                    rewardCoins(2);
                    blockSpeed += 5;
                } else {
                    blockSpeed += 10;
                    rewardCoins(1);
                }
            }

            // Clearing currentBlock lets update spawn the next layer, unless a game over is
            // pending.
            prevBlock = this;
            currentBlock = null;
        }

        void draw() {

            if (text != null) {
                b.setColor(1, 1, 1, alpha);

                b.draw(text, posX, posY - displayHeight);
            }

            if (fallingTexture != null) {
                b.setColor(1, 1, 1, fallAlpha);

                // Rotation pivots on the edge that was attached: bottom-left for a right cut,
                // bottom-right for a left cut.
                if (fallDir == 1) {
                    b.draw(fallingTexture, fallX, posY + fallY - displayHeight, 0, 0, a.w(fallingTexture), a.h(fallingTexture), 1, 1, fallRot);

                } else if (fallDir == -1) {
                    b.draw(fallingTexture, fallX, posY + fallY - displayHeight, a.w(fallingTexture), 0, a.w(fallingTexture), a.h(fallingTexture), 1, 1, fallRot);

                } else {
                    b.draw(fallingTexture, fallX, posY + fallY - displayHeight);
                }
            }

            // Restores the batch colour so later draws are not tinted.
            b.setColor(1, 1, 1, 1);

        }


    }

    /**
     * Clearing the manager unloads every asset it loaded.
     */
    public void dispose() {
        manager.clear();
    }
}
