/*
 * Runs a vertical wall-jumping minigame: the player circle hops between two walls while racks and
 * cranes scroll down, with coins and shield power-ups spawned next to each obstacle. Each frame,
 * update copies the input from g.m and polls asset loading until it finishes. It then advances the
 * transition, the instructions fade, the spawn timers, the jump, the obstacles, the pickups, the
 * debris and two wrapping wall strips, and draw renders that state back to front. The inner Coin,
 * Obstacle and Debris classes read the shared delta and wallSpeed fields that update sets before
 * it calls them. A hit without a shield sets gameOver and starts a transition whose listener calls
 * reset.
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Ninja extends AppHandler {

    Random gen = new Random();
    
    /**
     * Touch areas tested only while the instructions are almost fully visible: playCirc dismisses
     * them and closeCirc leaves.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    /**
     * Exit button hit area; the button texture is drawn at this centre in drawDefaultUI.
     */
    Circle exitCirc = new Circle(443, 640, 34);
    
    static final String folder = "ninja";
    static final int MUSIC = 21;
    static final int WIDTH = 480, HEIGHT = 800;
    
    /**
     * invincibleDeg only grows and drives the shield pulse; invincibleT is the remaining shield
     * time in seconds, and the player is vulnerable at zero or below.
     */
    float invincibleDeg, invincibleT;
    
    TextureRegion[] craneDebrisR = new TextureRegion[3], rackDebrisR = new TextureRegion[4];
    TextureRegion instructionsR, craneR, backgroundR, rackR, shieldR, wallLeftR, wallRightR,
    powerupR, powerupShineR;
    Circle player = new Circle(0, 300, 35);
    
    /**
     * inputCD blocks jumps after a reset; spawnPowerUpCD must be below zero before a coin may
     * become a power-up.
     */
    float inputCD, spawnPowerUpCD;
    Sound breakS, shieldS, jumpS;
    /**
     * leftSide is flipped as soon as a jump starts, so during a jump it names the wall being
     * jumped towards, not the one left behind.
     */
    boolean jumping, leftSide = true;
    boolean started;
    
    /**
     * Counts down to the next obstacle spawn.
     */
    float obstacleT;
    Array<Obstacle> obstacles = new Array<Obstacle>();
    Array<Coin> coins = new Array<Coin>();
    Array<Debris> debris = new Array<Debris>();
    
    /**
     * Player x positions when clinging to each wall; a jump crosses 310 px.
     */
    static final float LEFT_WALL = 85, RIGHT_WALL = 395;
    /**
     * Bottom y of the two stacked wall strips, each one screen tall, which leapfrog each other as
     * they scroll.
     */
    float wall0, wall1 = 800;
    float wallSpeed;
    
    /**
     * Per-frame copies of delta and the touch state, so helper methods and inner classes read the
     * same values.
     */
    float delta, x, y;
    boolean isTouched;
    boolean justTouched;
    
    ShapeRenderer debug;
    OrthographicCamera cam;
    
    AssetManager manager;
    
    Transition transition;
    
    public Ninja(Game game) {
        super(game);
        
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        coinManager = new CoinManager(game);

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }
    
    @Override
    public void update(float delta) {

        // The input is copied before the loading check so that updateInstructions and the inner
        // classes never see stale values once play begins.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        
        // While assets load, nothing else runs, not even the transition.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        
        transition.update(delta);
        if (justTouched) {
            if (exitCirc.contains(x, y) && !instructions) {
                leave();
            }
        }
        updateInstructions();
        
        // Instructions and game over freeze gameplay, but the transition and instruction fade
        // above still advance, which lets the game over transition finish and trigger reset.
        if (instructions || gameOver)
            return;
        
        if (inputCD > 0)
            inputCD -= delta;
        
        spawnPowerUpCD -= delta;
        
        coinManager.update(delta);
        
        obstacleT -= delta;
        // After the first 1 second from reset, an obstacle spawns every 0.7 s.
        if (obstacleT < 0) {
            obstacleT = 0.7f;
            createObstacle();
        }
        
        // Touches on the exit button never count as jumps, and a new jump cannot start until the
        // current one lands.
        if (justTouched && !jumping && inputCD <= 0 && !exitCirc.contains(x, y)) {
            g.playSound(jumpS, 0.5f);
            jumping = true;
            g.pet.setAnimation(leftSide ? "jump2" : "jump3", false);
            leftSide = !leftSide;
        }
        if (jumping) {
            if (!leftSide) {
                // At 700 px/s the 310 px crossing takes about 0.44 s; the position is clamped to
                // the wall on arrival so that it cannot overshoot.
                player.x += 700 * delta;
                if (player.x > RIGHT_WALL) {
                    player.x = RIGHT_WALL;
                    onLanded();
                }
            }
            if (leftSide) {
                player.x -= 700 * delta;
                if (player.x < LEFT_WALL) {
                    player.x = LEFT_WALL;
                    onLanded();
                }
            }
        }
        
        player.radius = 32;
        // The scroll step is rounded to whole pixels per frame, so at delta 1/60 it is -420/60 =
        // -7, and the speed per second depends on the frame time.
        wallSpeed = MathUtils.round(-420 * delta);
        
        // Update obstacles
        for (int i = obstacles.size - 1; i >= 0; i--) {
            Obstacle obstacle = obstacles.get(i);
            obstacle.update(delta);
            if (obstacle.bounds.y < -obstacle.texture.getRegionHeight()) {
                obstacles.removeIndex(i);
            }
            if (Intersector.overlaps(player, obstacle.bounds)) {
                // With a shield active, the obstacle is destroyed instead: it pays 10 coins and
                // bursts into debris at its lower-left corner.
                if (invincibleT <= 0) {
                    gameOver();
                } else {
                    obstacles.removeIndex(i);
                    g.addCoins(10);
                    coinManager.addCoins(10, player.x, player.y);
                    g.playSound(breakS);
                    createDebris(obstacle.bounds.x, obstacle.bounds.y, obstacle.type);
                }
            }
        }
        
        invincibleDeg += 150 * delta;
        invincibleT -= delta;
        
        // Update coins
        for (int i = coins.size - 1; i >= 0; i--) {
            Coin coin = coins.get(i);
            coin.update();
            if (coin.bounds.y < -a.h(a.coinR[0]))
                coins.removeIndex(i);
            if (Intersector.overlaps(player, coin.bounds)) {
                // Type 0 is an ordinary coin worth 5; any other type is the shield power-up, which
                // sets invincibility to a fresh 5 s and does not stack.
                if (coin.type == 0) {
                    coinManager.addCoins(5, coin.bounds.x, coin.bounds.y);
                    g.addCoins(5);
                    g.playSound(a.coinS);
                } else {
                    g.playSound(shieldS);
                    invincibleT = 5;
                }
                coins.removeIndex(i);
            }
        }
        
        // Update debris
        for (int i = debris.size - 1; i >= 0; i--) {
            Debris effect = debris.get(i);
            effect.update();
            // Debris is dropped once it has fallen 100 px below the screen bottom.
            if (effect.pos.y < -100) {
                debris.removeIndex(i);
            }
        }
        
        // Move walls
        wall0 += wallSpeed;
        wall1 += wallSpeed;
        // When a strip has scrolled fully below the screen it jumps up two screen heights; for
        // example, wall0 = -800 with wall1 = 0 puts wall0 at 800, directly above wall1.
        if (wall0 <= -HEIGHT) {
            wall0 += 1600;
        }
        if (wall1 <= -HEIGHT) {
            wall1 += 1600;
        }
    }
    
    private void onLanded() {
        jumping = false;
        g.pet.setAnimation("walk", true);
    }

    /**
     * Scatters 10 random debris pieces over an area the size of the rack or crane region, offset
     * from the given corner; type 0 uses rack pieces and any other type uses crane pieces.
     */
    private void createDebris(float x, float y, int type) {
        for (int i = 0; i < 10; i++) {
            if (type == 0) {
                float offX = gen.nextFloat() * a.w(rackR);
                float offY = gen.nextFloat() * a.h(rackR);
                debris.add(new Debris(x + offX, y + offY,
                        rackDebrisR[MathUtils.random(rackDebrisR.length - 1)]));
            } else {
                float offX = gen.nextFloat() * a.w(craneR);
                float offY = gen.nextFloat() * a.h(craneR);
                debris.add(new Debris(x + offX, y + offY, 
                        craneDebrisR[MathUtils.random(craneDebrisR.length - 1)]));
            }
        }
    }

    private void createObstacle() {
        obstacles.add(new Obstacle());
    }

    @Override
    public void draw() {
        // The drawing order sets the layering: background, coins, obstacles, then the walls on top
        // of them, then debris, pet, shield, coin effects and UI.
        b.setProjectionMatrix(cam.combined);
        b.begin();
        
        // The background is drawn with blending off, so its pixels replace whatever was there.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        

        for (Coin coin : coins) {
            coin.draw();
        }
        
        for (Obstacle obstacle : obstacles) {
            obstacle.draw();
        }
        
        b.draw(wallLeftR, -1, wall0);
        b.draw(wallLeftR, -1, wall1);
        
        b.draw(wallRightR, 414, wall0);
        b.draw(wallRightR, 414, wall1);

        for (Debris effect : debris) {
            effect.draw();
        }
        
        // The pet is rotated to face the wall it is on; the screen's middle x of 240 decides the
        // side.
        g.pet.setRotation(player.x > 240 ? 90 : -90);
        g.pet.setSize(0.38f);
        // The animation time is 0 while instructions show, so the pet freezes; it plays 1.3x
        // faster when not jumping.
        g.pet.draw(player.x, player.y - 41, instructions ? 0 : jumping ? delta : delta * 1.3f);
        g.pet.moveEyes(player.x > 240 ? 0 : 180, 20);
        
        if (invincibleT > 0) {
            // The scale oscillates between 0.88 and 1.04 with a 2.4 s period, because
            // invincibleDeg advances 150 degrees per second.
            float scale = 0.96f + MathUtils.sinDeg(invincibleDeg) * 0.08f;
            // The shield fades over its last 2 seconds, for example reaching alpha 0.5 with 1 s
            // left.
            if (invincibleT < 2)
                b.setColor(1, 1, 1, invincibleT / 2);
            b.draw(shieldR, player.x - a.w(shieldR) / 2, player.y - a.h(shieldR) / 2,
                    a.w(shieldR) / 2, a.h(shieldR) / 2,
                    a.w(shieldR), a.h(shieldR), scale, scale, 0);
            b.setColor(1, 1, 1, 1);
        }
        
        coinManager.draw();
        
        drawDefaultUI();
        
        drawInstructions();

        // b is ended here because drawGameOver begins its own pass.
        b.end();
        
        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        for (Obstacle obstacle : obstacles) {
            debug.rect(obstacle.bounds.x, obstacle.bounds.y, obstacle.bounds.width, obstacle.bounds.height);
        }
        
        
        setDebugColor(Color.GOLD);
        debug.circle(player.x, player.y, player.radius);
        
        
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
    
    private void setDebugColor(Color c) {
        debug.setColor(c.r, c.g, c.b, 0.6f);
    }

    boolean instructions;
    float instrAlpha;

    /**
     * Fades instrAlpha towards 1 or 0 at 2 per second, a 0.5 s fade, clamping at both ends.
     */
    void updateInstructions() {

        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1)
                instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0)
                instrAlpha = 0;
        }

        // The buttons respond only once the panel is at least 95 % visible, so touches during a
        // fade are ignored.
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

    boolean active;

    private class Coin {
        int type;

        int flip = 1;
        private int coinF;
        private float coinT;

        Circle bounds = new Circle();
        private float powerDeg;

        /**
         * Starts as a normal coin of radius 25; with a 5 % chance and an expired cooldown it
         * becomes a power-up of radius 32, which blocks further power-ups for 15 s.
         */
        Coin(float x, float y) {
            bounds.set(x, y, 25);
            // generate type
            if (gen.nextFloat() < 0.05f && spawnPowerUpCD < 0) {
                spawnPowerUpCD = 15;
                type = 1;
                bounds.set(x, y, 32);
                // The power-up is nudged 10 px away from its wall towards the middle, and it is
                // mirrored on the right wall.
                if (x > 240) {
                    flip = -1;
                    bounds.x -= 10;
                } else {
                    bounds.x += 10;
                }
            }
        }

        public void update() {
            bounds.y += wallSpeed;

            coinT += delta;
            powerDeg += delta * 100;
            // Advances one of 20 frames every 0.04 s, a 0.8 s loop; the leftover time is discarded
            // on each step.
            if (coinT > 0.04f) {
                coinT = 0;
                coinF++;
                if (coinF > 19)
                    coinF = 0;
            }
        }

        public void draw() {
            if (type == 0) {
                m.drawTexture(a.coinR[coinF], bounds.x, bounds.y);
            } else {
                // The shine spins at 100 degrees per second while the icon pulses between 0.7 and
                // 1.1 scale.
                m.drawTexture(powerupShineR, bounds.x, bounds.y, 1, powerDeg);
                float scale = 0.9f + MathUtils.sinDeg(powerDeg) * 0.2f;
                b.draw(powerupR, bounds.x - a.w(powerupR) / 2, bounds.y - a.h(powerupR) / 2,
                        a.w(powerupR) / 2, a.h(powerupR) / 2, a.w(powerupR), a.h(powerupR),
                        flip * scale, scale, 0);
            }
        }
    }

    private class Obstacle {

        Rectangle bounds = new Rectangle();

        // type (random)
        // 0 = rack
        // 1 = crane
        private int type = gen.nextInt(2);
        TextureRegion texture;
        private int flip;

        /** randomly spawns on the left side or right side */
        Obstacle() {
            // With side 0, the obstacle sits on the left and its coin goes on the right wall; with
            // side 1, the reverse, so the coin is always across from the obstacle.
            int side = gen.nextInt(2);
            // The obstacle spawns 10 px above the top edge, and its coin a further 70 px higher.
            bounds.y = HEIGHT + 10;

            if (type < 2 && gen.nextFloat() < 0.6f) {
                if (side == 0)
                    coins.add(new Coin(RIGHT_WALL - 5, HEIGHT + 80));
                else
                    coins.add(new Coin(LEFT_WALL + 5, HEIGHT + 80));
            }

            if (side == 0) {
                flip = -1;
                if (type == 0) {
                    bounds.x = 50;
                } else {
                    bounds.x = 50;
                }
            } else {
                if (type == 0) {
                    // The right-side x depends on the type because the two textures differ in
                    // width.
                    bounds.x = 262;
                } else {
                    bounds.x = 215;
                }
                flip = 1;
            }

            if (type == 0) {
                texture = rackR;
            } else if (type == 1) {
                texture = craneR;
            }

            // The bounds take the region size unmirrored; the flip applied in draw is about the
            // texture centre, so the drawn image covers the same rectangle.
            bounds.width = texture.getRegionWidth();
            bounds.height = texture.getRegionHeight();
        }

        void update(float delta) {
            bounds.y += wallSpeed;
        }

        void draw() {
            b.draw(texture, bounds.x, bounds.y, a.w(texture) / 2, a.h(texture) / 2,
                    a.w(texture), a.h(texture), flip, 1, 0);
        }
    }

    private class Debris {
        Vector2 pos = new Vector2();
        Vector2 vel = new Vector2();
        private float rotation;
        private float rotationVel;
        boolean clockwise;
        TextureRegion texture;

        Debris(float x, float y, TextureRegion texture) {
            this.texture = texture;
            active = true;
            pos.set(x, y);
            // The horizontal speed is 60–230 px/s to either side; the upward speed is 120–300
            // px/s.
            vel.x = 60 + gen.nextFloat() * 170;
            if (gen.nextInt(2) == 0) // random chance
                vel.x = -vel.x;
            // The spin rate set below is 20–50 degrees per second, in a random direction.
            vel.y = 120 + gen.nextFloat() * 180;
            if (gen.nextInt(2) == 0) {
                clockwise = true;
            }
            rotationVel = 20 + gen.nextFloat() * 30;
        }

        public void update() {
            // Gravity of 540 px/s² is applied per frame, and the pieces also scroll down with the
            // walls.
            vel.y -= 9 * delta * 60;
            if (clockwise)
                rotation += rotationVel * delta;
            else
                rotation -= rotationVel * delta;
            pos.x += vel.x * delta;
            pos.y += (vel.y * delta + wallSpeed);
        }

        public void draw() {
            b.draw(texture, pos.x - a.w(texture) / 2, pos.y - a.h(texture) / 2,
                    a.w(texture) / 2, a.h(texture) / 2,
                    a.w(texture), a.h(texture), 1, 1, rotation);
        }
    }
    
    TransitionListener listener = new TransitionListener() {

        @Override
        public void transitionDone(int value) {
            reset();
        }
    };
    CoinManager coinManager; 
    
    /** sets walls back to original position, clears effects & resets game board */
    void reset() {
        gameOver = false;
        coinManager.clear();
        
        wall0 = 0;
        wall1 = HEIGHT;
        player.x = LEFT_WALL;
        g.pet.setAnimation("walk", true);

        leftSide = true;
        // Blocks jumping for half a second after a reset.
        inputCD = 0.5f;
        invincibleT = 0;
        obstacles.clear();
        debris.clear();
        coins.clear();

        // The first obstacle arrives after 1 s, a longer gap than the 0.7 s between later spawns.
        obstacleT = 1; // 1 second to prepare
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        // Instructions start fully visible, which also freezes play until the player presses play.
        instrAlpha = 1;
        instructions = true;
        loadAssets();
    }
    
    /**
     * Only queues the assets; they finish loading asynchronously while update keeps calling
     * updateAssets.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/break.mp3", Sound.class);
        manager.load("games/" + folder + "/jump.mp3", Sound.class);
        manager.load("games/" + folder + "/shield.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true only once every queued asset is loaded, so the regions and
        // sounds are fetched exactly once, before loadingAssets is cleared.
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            craneR = atlas.findRegion("crane");
            powerupR = atlas.findRegion("powerup");
            powerupShineR = atlas.findRegion("powerupShine");
            rackR = atlas.findRegion("rack");
            shieldR = atlas.findRegion("shield");
            wallLeftR = atlas.findRegion("wallLeft");
            wallRightR = atlas.findRegion("wallRight");

            Tools.loadArray(atlas, craneDebrisR, "craneDebris");
            Tools.loadArray(atlas, rackDebrisR, "rackDebris");
            
            breakS = manager.get("games/" + folder + "/break.mp3", Sound.class);
            jumpS = manager.get("games/" + folder + "/jump.mp3", Sound.class);
            shieldS = manager.get("games/" + folder + "/shield.mp3", Sound.class);

            loadingAssets = false;
            onAssetsLoaded();
        }
    }

    private void onAssetsLoaded() {
        reset();
    }

    boolean gameOver;

    private void gameOver() {
        g.pet.setAnimation("food_refuse", false); 
        gameOver = true;
        // The transition listener calls reset when this transition completes, which clears
        // gameOver again.
        transition.start(0);
    }

    @Override
    public void dispose() {
        // Unloads every asset that the manager loaded.
        manager.clear();
    }

    private void drawGameOver() {
        // The transition is drawn over the finished frame before the game over text.
        transition.draw();
        
        if (gameOver) {

            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        float alpha = 1 - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        // Nothing is drawn once the instructions are fully hidden.
        if (instrAlpha == 0)
            return;

        b.setColor(1, 1, 1, instrAlpha);

        // The panel scales with its alpha, so it shrinks as it fades; it is centred on x = 245 and
        // sits at y = 200.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha,
                instrAlpha, 0);

        b.setColor(1, 1, 1, 1);
    }
}
