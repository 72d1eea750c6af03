/*
 * Runs a minigame in which crates and coins fall into six 80-unit columns while the pet walks,
 * climbs crates and collects coins, and the round ends when a crate that is still falling touches
 * the pet's head. update snapshots input, counts down a spawn timer, eases the scroll offset
 * height, then moves the pet and updates boxes and coins; draw renders the world shifted by
 * height. The inner Box and BoxCoin classes read the outer delta, height, fallMultiplier, groundY
 * and boxes, so update must store delta before they run. load calls reset and queues assets, and
 * update only polls the AssetManager until loading ends. When the game-over transition completes,
 * its listener calls reset and a new round starts.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.PooledParticle;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Boxes extends AppHandler
{
    /**
     * Track number used to build the path "music/music3.mp3" in both loadAssets and updateAssets.
     */
    final static int MUSIC = 3;

    OrthographicCamera cam;
    ScreenShaker shaker;

    AssetManager manager;
    TextureRegion backgroundR, groundR, instructionsR;
    /**
     * Two crate textures; each Box picks index 0 or 1 at random.
     */
    TextureRegion[] crateR = new TextureRegion[2];
    Sound crate_impactS;
    /**
     * Crate smoke effects come from this pool, with an initial capacity of 5 and a maximum of 30;
     * draw and reset free them back.
     */
    ParticleEffectPool fxPool;

    //================================

    float instrAlpha;
    /**
     * Input and delta are copied at the start of update, so helpers and the inner classes all read
     * the same frame's values.
     */
    float x, y, delta;
    boolean justTouched, isTouched, instructions, gameOver;
    /**
     * height is the vertical scroll added when drawing. It starts at -200 with a target of 0, so
     * the scene slides into place and started is set on arrival. Each time a layer of twelve
     * column slots is used up, heightTarget drops by two crate heights.
     */
    float height, heightTarget;
    boolean started;

    //================================

    int crates;
    //for moy
    float groundY;
    /**
     * gameTime counts only while started and with instructions hidden; it shortens spawn intervals
     * and enlarges waves.
     */
    float gameTime;
    /**
     * Downward speed of the pet while it falls; set to zero whenever it stands or climbs.
     */
    float moyAcc;

    float fallMultiplier;

    /**
     * Set by sideCollision when a crate blocks the walking direction, so the pet climbs that
     * crate's side instead of stopping.
     */
    boolean climbing;
    /**
     * Shifts the pet sprite 4 units toward the wall while climbing.
     */
    float xOffset;

    //================================

    final static float BOX_HEIGHT = 71f;

    /**
     * Every crate, falling or landed; landed crates serve as platforms and walls, falling ones
     * hurt.
     */
    Array<Box> boxes = new Array<Box>();
    /**
     * Columns used in the current wave, so no wave drops two crates into one column.
     */
    Array<Integer> spawnLocations = new Array<Integer>();
    float spawnCD;
    Random gen = new Random();
    /**
     * Remaining column slots in the current layer, holding each of columns 0 to 5 twice.
     */
    Array<Integer> possibleCrateLoc = new Array<Integer>();

    //coins
    Array<BoxCoin> coins = new Array<BoxCoin>();

    //particle effects
    Array<PooledParticle> particles = new Array<PooledParticle>();

    /**
     * groundBound is the pet's feet and position. leftBound and rightBound are 10x10 probes beside
     * it that look for crates, and hurtBound sits 55 units above the feet as the head.
     */
    Rectangle leftBound = new Rectangle(), rightBound = new Rectangle(), groundBound = new Rectangle(), 
            hurtBound = new Rectangle();

    /**
     * playCirc and closeCirc are the tap areas of the instructions panel; exitCirc is the exit
     * button drawn by drawDefaultUI.
     */
    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(443, 640, 34);

    ShapeRenderer debug;

    /**
     * When the game-over blackout finishes, the round restarts.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int transitionID) {
            reset();
        }
    };

    /**
     * Best crate count, read from and written to preferences under "crateRecord".
     */
    int record;
    Transition transition;

    //================================

    public Boxes(Game g)
    {
        super(g);

        cam = new OrthographicCamera();
        // All positions in this class use this 480 by 800 virtual screen.
        cam.setToOrtho(false, 480, 800);
        shaker = new ScreenShaker(cam);
        manager = new AssetManager();
        
        ParticleEffect particleFx = new ParticleEffect();
        particleFx.load(Gdx.files.internal("particles/crateSmoke"), Gdx.files.internal("particles"));
        fxPool = new ParticleEffectPool(particleFx, 5, 30);

        debug = new ShapeRenderer();

        // Preferences.getInteger returns 0 when the key has never been stored.
        record = g.prefs.getInteger("crateRecord");
        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    void updateInstructions()
    {
        if(instructions && instrAlpha < 1f)
        {
            // Fades at 2 per second, so a full fade in or out takes half a second.
            instrAlpha += delta * 2f;
            if(instrAlpha > 1f)
                instrAlpha = 1f;
        }

        if(!instructions && instrAlpha > 0f)
        {
            instrAlpha -= delta * 2f;
            if(instrAlpha < 0f)
                instrAlpha = 0f;
        }

        // Taps count only once the panel is nearly opaque, so taps made during a fade are ignored.
        if(justTouched && instrAlpha >= 0.95f)
        {
            if(playCirc.contains(x, y))
                instructions = false;
            else if(closeCirc.contains(x, y))
            {
                leave();
            }
        }
    }

    @Override
    public void leave()
    {
        g.appTransition.start(1);
    }

    void reset()
    {
        // Effects are returned to the pool before the list is cleared, so they can be obtained
        // again.
        for(PooledParticle fx : particles)
            fx.fx.free();

        gameOver = false;
        particles.clear();
        started = false;
        crates = 0;

        // groundY is the floor line where crates and coins land.
        groundY = 75;
        gameTime = 0;
        g.pet.setRotation(0);

        fallMultiplier = 0.7f;

        coins.clear();
        possibleCrateLoc.clear();
        height = -200;
        heightTarget = 0;

        boxes.clear();

        // The pet starts at x 240 with its feet on the floor, and its probes start 20 units to
        // either side of its centre; moveMoy later repositions them 30 units out.
        groundBound.set(240, groundY, 55, 10);
        leftBound.set(groundBound.x - 20 + groundBound.width / 2, groundBound.y + 40, 10, 10);
        rightBound.set(groundBound.x + 20 + groundBound.width / 2, groundBound.y + 40, 10, 10);

        // Always true after the clear above, so the first layer gets columns 0 to 5 twice each.
        if(possibleCrateLoc.size == 0)
        {
            for(int i = 0; i < 12; ++i)
            {
                int val = ((i >= 6) ? i - 6 : i);//columns 0 to 5, each twice
                possibleCrateLoc.add(val);
            }
        }
    }
    
    private void gameOver()
    {
        if(crates > record)
        {
            record = crates;
            g.prefs.putInteger("crateRecord", record);
        }
        
        g.playSound(a.ouchS, 1);
        g.pet.setAnimation("idle0", true);
        gameOver = true;
        // Starts the blackout; the listener resets the round once it is done.
        transition.start(0);
    }

    //================================

    @Override
    public void update(float delta) 
    {
        this.delta = delta;

        x = g.m.x; y = g.m.y;
        justTouched = g.m.justTouched;
        isTouched = g.m.isTouched;

        // While assets load, only progress is polled and no game logic runs.
        if(loadingAssets) 
        {
            updateAssets();
            return;
        }
        
        transition.update(delta);
        shaker.update(delta);

        g.pet.lookAt(x, y);

        if(!instructions && started)
        {
            gameTime += delta;
        }

        // The countdown continues even while instructions are shown, so the first wave falls as
        // soon as play starts.
        spawnCD -= delta;

        if(spawnCD < 0f && !instructions && started)
        {
            // Intervals shrink with gameTime: 2.2 s below 20 s, 1.5 s below 35 s, 1.2 s below 50
            // s, then 0.95 s.
            if(gameTime < 20)
                spawnCD = 2.2f;
            else if(gameTime < 35)
                spawnCD = 1.5f;
            else if(gameTime < 50)
                spawnCD = 1.2f;
            else
                spawnCD = 0.95f;

            spawnBoxes();
        }

        // height moves down toward a lowered target at 360 units per second; it moves up at 250
        // per second only during the opening slide, which sets started when it arrives.
        if(height > heightTarget)
        {
            height -= delta * 360f;
            if(height < heightTarget)
                height = heightTarget;
        }

        else if(height < heightTarget && !instructions)
        {
            height += delta * 250f;
            if(height >= heightTarget)
            {
                height = heightTarget;
                started = true;
            }
        }

        // Nothing moves before the opening slide ends or after game over.
        if(started && !gameOver)
        {
            moveMoy();
            for(int i = boxes.size -1; i >= 0; --i)
            {
                boxes.get(i).update();
            }
            // Reverse order keeps indices valid while collected coins are removed.
            for(int i = coins.size -1; i >= 0; --i)
            {
                BoxCoin coin = coins.get(i);
                coin.update();

                // A coin is collected when it touches the pet's feet rectangle. It pays 2 coins
                // and launches 5 flying coins from its centre, shifted by height into screen
                // position.
                if(Intersector.overlaps(coin.bounds, groundBound))
                {
                    coins.removeIndex(i);
                    g.addCoins(2);
                    for(int j = 0; j < 5; ++j)
                        g.coinArray.add(new Coin(g, coin.bounds.x + coin.bounds.width / 2, coin.bounds.y + coin.bounds.height / 2 + height, 0.8f, true));
                    
                    g.playSound(a.coinS);
                }
            }
        }

        if(justTouched && exitCirc.contains(x, y) && !instructions)
        {
            leave();
        }

        updateInstructions();
    }

    /**
     * Returns true and snaps the feet either to the floor at height + groundY or onto the top of
     * an overlapping crate. The minus 1 keeps the feet overlapping that crate, so the next call
     * still finds it.
     */
    boolean onGround()
    {
        if(groundBound.y <= height + groundY)
        {
            groundBound.y = height + groundY;
            return true;
        }

        for(Box box : boxes)
        {
            if(Intersector.overlaps(groundBound, box.bounds))
            {
                groundBound.y = box.bounds.y + box.bounds.height - 1;
                return true;
            }
        }

        return false;
    }

    /**
     * On a hit, places the pet's centre 30 units outside the crate and sets climbing. For example,
     * a crate at x 81 blocking the right side gives x = 81 - 30 - 27.5 = 23.5, which puts the
     * centre at 51.
     */
    boolean sideCollision(boolean rightSide)
    {
        for(Box box : boxes)
        {
            if(rightSide)
            {
                if(Intersector.overlaps(rightBound, box.bounds))
                {
                    groundBound.x = box.bounds.x - 30 - groundBound.width / 2;
                    climbing = true;
                    return true;
                }
            }
            else
            {
                if(Intersector.overlaps(leftBound, box.bounds))
                {
                    groundBound.x = box.bounds.width + box.bounds.x + 30 - groundBound.width / 2;
                    climbing = true;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only crates still falling count; landed crates are harmless.
     */
    boolean hurtCollision()
    {
        for(Box box : boxes)
        {
            if(Intersector.overlaps(hurtBound, box.bounds) && !box.collided)
                return true;
        }

        return false;
    }

    void moveMoy()
    {
        // A tap on the exit button does not also steer the pet that frame.
        if(justTouched && exitCirc.contains(x, y))
            return;

        xOffset = 0;
        int leftInput = -1, rightInput = -1;

        // Up to five pointers are checked, with x scaled to the 480-wide screen. A touch right of
        // 240 steers right and any other touch steers left; if several touches are on one side,
        // the highest index is kept.
        for(int i = 0; i < 5; ++i)
        {
            float xInput = 480f * Gdx.input.getX(i) / Gdx.graphics.getWidth();

            if(!Gdx.input.isTouched(i)) continue;

            if(xInput > 240)
                rightInput = i;

            else
                leftInput = i;
        }

        // Touches on both sides, or none, stop the pet upright and end any climb.
        if((leftInput > -1 && rightInput > -1) || (leftInput == -1 && rightInput == -1))
        {
            g.pet.setAnimation("idle0", true);
            g.pet.setRotation(0);
            climbing = false;
        }

        if(leftInput == -1 && rightInput > -1)
        {
            g.pet.setAnimation("walk", 0, true);

            // sideCollision runs first and may set climbing. With no crate ahead and the pet
            // supported or climbing, it walks at 300 units per second; otherwise, while climbing,
            // it rises up the crate's side rotated 90 degrees. Once it rises past the crate, the
            // probe misses and the pet walks on top.
            if(!sideCollision(true) && (climbing || onGround()))
            {
                groundBound.x += delta * 300;
                g.pet.setRotation(0);
                climbing = false;
            }
            else
            {
                if(climbing)
                {
                    groundBound.y += delta * 300;
                    g.pet.setRotation(90);
                    xOffset = 4;
                }
            }
        }
        else if(leftInput > -1 && rightInput == -1)
        {
            g.pet.setAnimation("walk", 0, true);

            // Mirror of the right-hand case, using a 270-degree rotation and a negative sprite
            // offset.
            if(!sideCollision(false) && (climbing || onGround()))
            {
                groundBound.x -= delta * 300;
                climbing = false;
                g.pet.setRotation(0);
            }
            else
            {
                if(climbing)
                {
                    groundBound.y += delta * 300;
                    g.pet.setRotation(270);
                    xOffset = -4;
                }
            }
        }

        // Checked after moving, so walking or climbing into a falling crate ends the round on the
        // same frame.
        if(hurtCollision())
            gameOver();

        // Gravity applies only while the pet is upright and not climbing: speed grows by 2700
        // units per second each second, and the next block resets it otherwise.
        if(!onGround() && !climbing && g.pet.getRotation() == 0)
        {
            moyAcc += delta * 60f * 9f * 5f;
            groundBound.y -= moyAcc * delta;

            g.pet.setAnimation("idle0", true);
        }
        else
            moyAcc = 0;

        //side bounds check
        if(groundBound.x > 420)
            groundBound.x = 420;
        // Keeps the pet's x between 10 and 420 on the 480-wide screen.
        if(groundBound.x < 10)
            groundBound.x = 10;

        //snaps moy onto the ground or a crate
        onGround();

        // Probes and the head box are rebuilt from the final feet position for next frame's
        // checks.
        leftBound.set(groundBound.x - 30 + groundBound.width / 2 - leftBound.width / 2, groundBound.y + 5, 10, 10);
        rightBound.set(groundBound.x + 30 + groundBound.width / 2 - leftBound.width / 2, groundBound.y + 5, 10, 10);

        hurtBound.set(groundBound.x + groundBound.width / 2 - hurtBound.width / 2, groundBound.y + 55, 50, 10);
    }

    /**
     * Drops one wave of crates, each with a coin, into distinct columns taken from the current
     * layer's slots.
     */
    void spawnBoxes()
    {
        spawnLocations.clear();
        // Each wave has 1 or 2 crates, or 2 or 3 once gameTime passes 60.
        int num = gen.nextInt(2) + 1;
        if(gameTime > 60)
            num = gen.nextInt(2) + 2;

        for(int i = 0; i < num; ++i)
        {
            if(possibleCrateLoc.size == 0)
            {
                // When all twelve slots of a layer are used, the scroll target drops by 142 units
                // and the slots are refilled.
                heightTarget -= BOX_HEIGHT * 2;
                if(fallMultiplier < 1.12f)
                    fallMultiplier += 0.8f;

                for(int j = 0; j < 12; ++j)
                {
                    int val = ((j >= 6) ? j - 6 : j);//columns 0 to 5, each twice
                    possibleCrateLoc.add(val);
                }
            }

            int loc = possibleCrateLoc.get(gen.nextInt(possibleCrateLoc.size));

            // If the only slot left is a column already used in this wave, the wave ends early.
            if(possibleCrateLoc.size == 1 && spawnLocations.contains(loc, true) == true)
                break;

            //stop when every remaining location is already used in this wave
            boolean freeLoc = false;
            // If every remaining slot's column is already in this wave, the wave stops here; this
            // also guarantees that the reroll loop below ends.
            for(int j = 0; j < possibleCrateLoc.size; ++j)
            {
                if(!spawnLocations.contains(possibleCrateLoc.get(j), true))
                    freeLoc = true;
            }
            if(!freeLoc)
                break;

            while(spawnLocations.contains(loc, true))
            {
                loc = possibleCrateLoc.get(gen.nextInt(possibleCrateLoc.size));
            }

            // Removes one occurrence only, leaving the column's second slot for a later wave.
            possibleCrateLoc.removeValue(loc, true);
            spawnLocations.add(loc);

            // Each crate gets a coin in the same column, starting 120 units above it.
            boxes.add(new Box(loc));
            coins.add(new BoxCoin(loc));
        }
    }

    //================================

    @Override
    public void load() 
    {
        g.app = this;
        instrAlpha = 1f;
        instructions = true;

        // State is reset before loading, so play is ready the moment loading finishes.
        reset();
        loadAssets();
    }

    private void loadAssets()
    {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("games/boxes/items.atlas", TextureAtlas.class);
        manager.load("games/boxes/crateImpact.mp3", Sound.class);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
    }
    
    private void updateAssets() 
    {
        loadingProgress = manager.getProgress();
        // update loads a slice of the queue per call and returns true only when everything is
        // loaded; only then are regions and sounds looked up.
        if (manager.update()) //returns true if manager loaded all assets
        {
            TextureAtlas atlas = manager.get("games/boxes/items.atlas", TextureAtlas.class);

            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            groundR = atlas.findRegion("ground");

            Tools.loadArray(atlas, crateR, "crate");

            crate_impactS = manager.get("games/boxes/crateImpact.mp3", Sound.class);

            loadingAssets = false;
            g.pet.setSize(0.35f);
        }
    }

    @Override
    public void draw() 
    {
        
        Gdx.gl.glClearColor(128f / 255f, 229f / 255f, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.draw(backgroundR, 0, 0);
        // The ground and every world object are drawn shifted by height, so lowering height
        // scrolls the world down.
        b.draw(groundR, -3, height);

        for(BoxCoin coin : coins)
        {
            coin.draw();
        }
        
        for(Box tile : boxes)
        {
            tile.draw();
        }
        
        // Reverse order lets finished effects be freed to the pool and removed in the same pass.
        for(int i = particles.size - 1; i >= 0; --i)
        {
            PooledParticle ppar = particles.get(i);
            ppar.draw(b, delta, height);
            
            if(ppar.fx.isComplete())
            {
                ppar.fx.free();
                particles.removeIndex(i);
            }
        }

        g.pet.setSize(0.35f);
        g.pet.draw(groundBound.x + groundBound.width / 2 + xOffset, groundBound.y + height, delta);

        g.renderFlyingCoins();
        drawDefaultUI();
        drawInstructions();

        b.end();
        
        // Drawn after the main batch has ended; the game-over text opens its own begin and end.
        drawGameOver();
    }
    
    private void drawGameOver()
    {
        transition.draw();
        
        if(gameOver)
        {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
            b.end();
        }
    }

    void drawDebug()
    {
        debug.setColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.rect(groundBound.x, groundBound.y, groundBound.width, groundBound.height);

        debug.setColor(Color.YELLOW);
        debug.rect(leftBound.x, leftBound.y, leftBound.width, leftBound.height);
        debug.rect(rightBound.x, rightBound.y, rightBound.width, rightBound.height);

        debug.setColor(Color.BLUE);
        debug.rect(hurtBound.x, hurtBound.y, hurtBound.width, hurtBound.height);
        debug.end();
    }

    void drawDefaultUI()
    {
        // The exit button fades out as the instructions fade in.
        float alpha = 1f - instrAlpha;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        b.setColor(1, 1, 1, 1);

        g.drawCoins(-2, 165);
    }

    void drawInstructions()
    {
        if(instrAlpha == 0) return;

        b.setColor(1, 1, 1, instrAlpha);
        // The panel scales by instrAlpha as well as fading, so it grows from its centre as it
        // appears.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, 
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * Compares only crates in the same column and returns the first other crate that overlaps, or
     * null.
     */
    Box checkBoxCollision(Box boxCheck)
    {
        for(Box box : boxes)
        {
            if(box != boxCheck && boxCheck.tileX == box.tileX && Intersector.overlaps(box.bounds, boxCheck.bounds))
                return box;
        }

        return null;
    }

    /**
     * Returns the first crate in the coin's column that overlaps it, or null.
     */
    Box checkCoinCollision(BoxCoin coinCheck)
    {
        for(Box box : boxes)
        {
            if(coinCheck.tileX == box.tileX && Intersector.overlaps(box.bounds, coinCheck.bounds))
                return box;
        }

        return null;
    }

    /**
     * A falling crate that stops for good on the floor or on another crate, counting toward the
     * score when it lands.
     */
    class Box
    {
        int tileX;
        int type;
        Rectangle bounds = new Rectangle();
        float yAcc;
        boolean collided;

        Box(int x)
        {
            this.tileX = x;
            type = gen.nextInt(2);
            // Spawns just above the 800-unit screen, adjusted by height so it appears at the top
            // even after scrolling; column 2, for example, gives x 161.
            bounds.set(x * 80 + 1, 805 - height, 78, BOX_HEIGHT);
        }

        void update()
        {
            // Landed crates never move again.
            if(collided) return;

            // Speed grows by 540 units per second each second, and the fall is scaled by
            // fallMultiplier.
            yAcc += delta * 9f * 60f;
            bounds.y -= yAcc * delta * fallMultiplier;
            
            if(bounds.y <= groundY)
            {
                collided = true;
                bounds.y = groundY;
                particles.add(new PooledParticle(fxPool.obtain(), bounds.x, bounds.y));
                shaker.rumbleScreen(0.2f, 4);
                g.playSound(crate_impactS, 1);
                crates++;
            }

            Box boxCollided = checkBoxCollision(this);
            if(boxCollided != null)
            {
                // Rests directly on the crate below, one crate height of 71 above its y.
                bounds.y = boxCollided.bounds.y + bounds.height;
                collided = true;
                particles.add(new PooledParticle(fxPool.obtain(), bounds.x, bounds.y));
                shaker.rumbleScreen(0.2f, 4);
                g.playSound(crate_impactS, 1);
                crates++;
            }
        }

        void draw()
        {
            b.draw(crateR[type], bounds.x - 1, bounds.y + height);
        }
    }

    /**
     * A coin dropped with each crate in the same column; it falls the same way and stops on the
     * floor or on a crate.
     */
    class BoxCoin
    {
        int tileX;
        Rectangle bounds = new Rectangle();
        float yAcc;
        boolean collided;
        float coinTime;
        int coinFrame;

        BoxCoin(int x)
        {
            this.tileX = x;
            bounds.set(x * 80 + 25, 925 - height, 50, 50);
        }

        void update()
        {
            updateCoin();
            
            if(collided) return;

            yAcc += delta * 9f * 60f;
            bounds.y -= yAcc * delta * fallMultiplier;

            if(bounds.y <= groundY)
            {
                collided = true;
                bounds.y = groundY;
            }
            
            Box boxC = checkCoinCollision(this);
            if(boxC != null)
            {
                // Rests 5 units above the top of the crate it hits.
                bounds.y = boxC.bounds.y + boxC.bounds.height + 5;
                collided = true;
            }
        }
        
        /**
         * Advances one of 20 frames every 0.04 s, wrapping after frame 19, so a full spin takes
         * 0.8 s.
         */
        void updateCoin()
        {
            coinTime += delta;
            if(coinTime >= 0.04f)
            {
                coinTime = 0;
                coinFrame++;
                if(coinFrame > 19)
                    coinFrame = 0;
            }
        }

        void draw()
        {
            b.draw(a.coinR[coinFrame], bounds.x + 15 - a.w(a.coinR[coinFrame]) / 2, bounds.y + height + 10);
        }
    }

    @Override
    public void dispose() 
    {
        // Unloads every asset this manager has loaded.
        manager.clear();
    }    
}
