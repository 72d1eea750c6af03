/*
 * Runs one player-controlled pet in the fun run room. Each update call first moves the eyes,
 * advances the goal dance and the powerup roulette, then applies horizontal input, gravity and
 * tile collisions, and finally counts down the damage, stun and speed timers. Collisions are
 * tested against tiles carrying the "blocked" or "topBlocked" property through TiledHelper and the
 * FunRun ground layer. FunRun is shared for input, textures, sounds, spawned objects and restartT.
 * The pet is not set by the constructor, so it must be assigned before update, draw or reset. Draw
 * reuses the delta stored by update, so update should run first each frame.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.rooms.funrun.objects.BananaPeel;
import com.fenlavex.rooms.funrun.objects.Duck;
import com.fenlavex.rooms.funrun.objects.Respawn;
import com.fenlavex.rooms.funrun.objects.Wellington;
import com.fenlavex.utils.BaseClass;

public class Player extends BaseClass {

    public int index;

    Pet pet;

    FunRun funRun;
    TiledHelper tiledHelper;

    Vector2 spawnLocation = new Vector2();
    public Respawn lastRespawn;

    public float playerSpeed, velY;
    public boolean onGround;
    public boolean jumping, lastMovedRight;
    public float playerDeltaX, playerDeltaY, prevSkelX, prevSkelY;

    int timesJumped;
    int ccFrame;
    public float ccDuration, ccT;

    public Rectangle bounds = new Rectangle();

    public float speedT;
    public boolean speedBoost;
    ParticleEffect speedTrail = new ParticleEffect();

    public float cyclePeriodT, cyclePowerT;
    public int currentPowerup;

    int crashF;
    public boolean inGoal, movementDisabled, crashCloud;
    public float danceT, damagedT, moveEyesRandomlyCD;

    public float crashX, crashY, crashT;

    public Player(Game game, FunRun funRun, TiledHelper tiledHelper) {
        super(game);
        this.funRun = funRun;
        this.tiledHelper = tiledHelper;
    }

    /**
     * Stores delta for the whole frame, because draw and every helper read this.delta rather than
     * taking a parameter.
     */
    public void update(float delta) {
        this.delta = delta;

        moveEyes();
        updateGoalDance();
        updatePowerups();

        updateMovement();
        updateTimers();
    }

    private void updateGoalDance() {
        if (inGoal) {
            // Every 2.5 seconds in the goal it plays one of dance0 to dance3, since
            // MathUtils.random(3) includes both ends, then queues the looping dance_idle.
            if ((danceT += delta) > 2.5f) {
                danceT = 0;
                pet.spine.setAnimation("dance" + MathUtils.random(3), false);
                pet.spine.addAnimation("dance_idle", true);
            }
        }
    }

    public void draw() {
        drawSpeedTrail();
        // Draws the pet at the horizontal centre of bounds, 5 units below its bottom edge.
        pet.draw(bounds.x + bounds.width/2, bounds.y - 5,delta);

        renderCCAnimation();

        drawCrashCloud();
    }

    private void renderCCAnimation() {
        if (ccDuration > 0) {
            // Advances one stun frame every 0.12 seconds and wraps around over stunnedR, for as
            // long as ccDuration stays positive.
            if ((ccT += delta) > 0.12f) {
                ccT = 0;
                if (++ccFrame > funRun.stunnedR.length-1) {
                    ccFrame = 0;
                }
            }
            m.drawTexture(funRun.stunnedR[ccFrame], bounds.x + bounds.width/2, bounds.y + 120);
        }
    }

    private void drawCrashCloud() {
        if (crashCloud) {
            // Shows frames 0 to 4 at 0.1 seconds each, then hides the cloud, so crashR needs at
            // least five entries.
            m.drawTexture(funRun.crashR[crashF],crashX, crashY, .8f, 0);
            if ((crashT += delta) > .1f) {
                crashT = 0;
                if (++crashF == 5) {
                    crashCloud = false;
                }
            }
        }
    }

    private void drawSpeedTrail() {
        if (speedBoost && !movementDisabled) {
            speedTrail.setPosition(bounds.x + bounds.width/2, bounds.y+3);
            speedTrail.draw(b, delta);
        }
    }

    void moveVertically() {
        // Applies gravity of delta*60*25, which is 1500 units per second squared, only while velY
        // is above -500. At delta 1/60 a jump starting at 500 loses 25 per frame and peaks after
        // 20 frames.
        if (velY > -500) {
            velY -= delta*60*25;
        }
        bounds.y += velY*delta;
        verticalCollision();
    }

    boolean jumpingAnimation() {
        return pet.isAnimationTypeActive(Pet.jumpingAnimations);
    }

    void jump() {
        if (timesJumped >= 2) return;

        if (timesJumped == 0) {
            if (!onGround) timesJumped++;
        }

        pet.setAnimation("jump", 4, false);
        jumping = true;
        onGround = false;

        g.playSound(funRun.jumpS, .4f);

        velY = 500;
        timesJumped++;
    }

    /**
     * Resets the jump count and vertical speed. Every landing, snap to y=0 and respawn goes
     * through here.
     */
    public void playerOnGround() {
        onGround = true;
        jumping = false;
        timesJumped = 0;
        velY = 0;
    }

    void updateMovement() {
        // Speeds are in units per second: 320 with the boost and 260 without.
        if (speedBoost) {
            playerSpeed = 320;
        } else {
            playerSpeed = 260;
        }

        // Right input wins when both pointers are held. The idle animation is set only when
        // neither is held, no jump animation is playing and movement is enabled.
        if (funRun.input.rightPointer > -1) {
            moveRight();
        } else if (funRun.input.leftPointer > -1){
            moveLeft();
        } else {
            if (!jumpingAnimation() && !movementDisabled) {
                pet.setAnimation("idle0", true);
            }
        }
        // Vertical motion runs every frame, even with no input, so gravity and landing always
        // apply.
        moveVertically();
    }

    void moveLeft() {
        if (!jumping) {
            pet.setAnimation("walk", true);
        }
        bounds.x -= delta*playerSpeed;
        lastMovedRight = false;
        funRun.input.buttons.get(0).onPressedButton();
        checkLeftSideCollision();
    }

    void moveRight() {
        if (!jumping) {
            pet.setAnimation("walk", true);
        }
        funRun.input.buttons.get(1).onPressedButton();
        bounds.x += delta*playerSpeed;
        lastMovedRight = true;
        checkRightSideCollision();
    }


    /**
     * Samples the vertical line at x at the bottom, the middle and the top of the rectangle.
     */
    boolean horizontalTileCollision(Rectangle player, float x, String check) {
        return tiledHelper.tileContainsProperty(x, player.y, check) || tiledHelper.tileContainsProperty(x, player.y+player.height/2, check) || tiledHelper.tileContainsProperty(x, player.y+player.height, check);
    }

    void checkLeftSideCollision() {
        // Because && binds tighter than ||, a "blocked" tile always stops the player. A
        // "topBlocked" tile stops them only when their top is above that tile's centre. On a hit,
        // x snaps to the right edge of the tile under the left side: with tile width 32 and x 70,
        // that is tile 2, giving x 96.
        if (horizontalTileCollision(bounds, bounds.x, "blocked") || horizontalTileCollision(bounds, bounds.x, "topBlocked") && bounds.y + bounds.height > getTopBlockedCenterY(bounds, bounds.x)) {
            bounds.x = (tiledHelper.getTileXFromPosX(bounds.x)+1) * funRun.groundLayer.getTileWidth();
        }
        if (bounds.x < 0) bounds.x = 0;
    }

    /**
     * Returns the vertical centre of the first "topBlocked" tile found, checking the bottom,
     * middle and top in that order, or 0 if there is none. With tile height 32 and y 70 this gives
     * 2*32+16 = 80.
     */
    private float getTopBlockedCenterY(Rectangle player, float x) {
        float tileHeight = funRun.groundLayer.getTileHeight();

        if (tiledHelper.tileContainsProperty(x, player.y, "topBlocked")) {
            return tiledHelper.getTileYFromPosY(player.y) * tileHeight + tileHeight/2;
        } else if (tiledHelper.tileContainsProperty(x, player.y + player.height/2, "topBlocked")) {
            return tiledHelper.getTileYFromPosY(player.y + player.height/2) * tileHeight + tileHeight/2;
        } else if (tiledHelper.tileContainsProperty(x, player.y + player.height, "topBlocked")) {
            return tiledHelper.getTileYFromPosY(player.y + player.height) * tileHeight + tileHeight/2;
        }
        return 0;
    }

    void checkRightSideCollision() {
        if (horizontalTileCollision(bounds, bounds.x + bounds.width, "blocked") || horizontalTileCollision(bounds, bounds.x + bounds.width, "topBlocked") && bounds.y + bounds.height > getTopBlockedCenterY(bounds, bounds.x + bounds.width)) {
            // Snaps the right edge to the left edge of the tile that was hit: with tile width 32
            // and a right edge of 100, that is tile 3, giving x = 96 - width. The next check
            // clamps x to the map width in pixels.
            bounds.x = tiledHelper.getTileXFromPosX(bounds.x+ bounds.width) *funRun.groundLayer.getTileWidth()-bounds.width;
        }

        if (bounds.x > funRun.groundLayer.getWidth() * funRun.groundLayer.getTileWidth() - bounds.width) {
            bounds.x = funRun.groundLayer.getWidth() * funRun.groundLayer.getTileWidth() - bounds.width;
        }
    }

    void verticalCollision() {
        // onGround is cleared every frame, so it stays true only when this frame's collision or
        // floor check lands the player.
        onGround = false;
        if (velY <= 0) {
            if (verticalTileCollision(bounds, bounds.y, "blocked") || verticalTileCollision(bounds, bounds.y, "topBlocked")) {
                // When falling, either tile kind is landable. The bottom snaps to the top of the
                // tile: with tile height 32 and y 70, that is tile 2, giving y 96.
                bounds.y = (funRun.th.getTileYFromPosY(bounds.y)) * funRun.groundLayer.getTileHeight() + funRun.groundLayer.getTileHeight();
                playerOnGround();
            }
        } else {
            if (verticalTileCollision(bounds, bounds.y + bounds.height, "blocked")) {
                // Hitting a "blocked" tile while rising puts the top 1 unit below that tile's
                // bottom, e.g. a top of 100 with height 32 leads to 96 - height - 1, and stops the
                // rise.
                bounds.y = (funRun.th.getTileYFromPosY(bounds.y+bounds.height)) * funRun.groundLayer.getTileHeight() - bounds.getHeight() - 1;
                velY = 0;
            } else if (verticalTileCollision(bounds, bounds.y + bounds.height - 35, "topBlocked")) {
                bounds.y = (funRun.th.getTileYFromPosY(bounds.y+bounds.height)) * funRun.groundLayer.getTileHeight() - bounds.getHeight() + 35 - 1;
                velY = 0;
            }
        }

        // Below y=0 the map edge acts as ground.
        if (bounds.y < 0) {
            playerOnGround();
            bounds.y = 0;
        }
    }

    boolean verticalTileCollision(Rectangle player, float y, String check) {
        // Samples the row y at the left edge+1, the centre and the right edge-1. The 1-unit inset
        // keeps a tile that only touches a side from counting as under or above the player.
        return tiledHelper.tileContainsProperty(player.x+1, y, check) || tiledHelper.tileContainsProperty(player.x+player.width/2, y, check) || tiledHelper.tileContainsProperty(player.x+player.width-1, y, check);
    }

    private void updateTimers() {
        // Each timer is decremented only while positive and fires once when it reaches zero:
        // damage leads to respawn, stun re-enables movement, and speed ends the boost.
        if (damagedT > 0) {
            damagedT -= delta;
            if (damagedT <= 0) {
                respawnPlayer();
            }
        }

        if (ccDuration > 0) {
            ccDuration -= delta;
            if (ccDuration <= 0) {
                enableMovement();
            }
        }

        if (speedT > 0) {
            speedT -= delta;
            if (speedT <= 0) {
                speedBoost = false;
            }
        }
    }

    private void updatePowerups() {
        if (cyclePowerT > 0) {
            cyclePowerT -= delta;
            // While cyclePowerT runs, currentPowerup steps 0,1,2,3,0 every 0.12 seconds. Whatever
            // value it has when the time runs out is the one the player keeps.
            if ((cyclePeriodT += delta) >= 0.12f) {
                cyclePeriodT = 0;
                if (++currentPowerup > 3) {
                    currentPowerup = 0;
                }
            }
        }
    }

    public void usePowerup() {
        // Works only when a powerup is held (-1 means none) and the roulette has stopped. Objects
        // are spawned at the centre of bounds, and the Wellington and Duck also use the facing
        // direction.
        if (currentPowerup == -1 || cyclePowerT > 0) return;

        switch (currentPowerup) {
            case 0:
                g.playSound(funRun.wellingtonS);
                funRun.objects.add(new Wellington(funRun, bounds.x + bounds.width/2, bounds.y + bounds.height/2, false, lastMovedRight));
                break;
            case 1:
                g.playSound(funRun.wellingtonS);
                funRun.objects.add(new BananaPeel(funRun, bounds.x + bounds.width/2, bounds.y + bounds.height/2, false));
                break;
            case 2:
                g.playSound(funRun.speedS);
                speedTrail.reset();
                speedBoost = true;
                // The speed boost lasts 5 seconds and is ended by updateTimers.
                speedT = 5;
                break;
            case 3:
                g.playSound(funRun.duckS);
                funRun.objects.add(new Duck(funRun, bounds.x + bounds.width/2, bounds.y + bounds.height/2, false, lastMovedRight));
                break;
        }
        currentPowerup = -1;
    }

    public void collectedPowerup() {
        // A second pickup is ignored once the roulette has produced an index. Within the first
        // 0.12 seconds currentPowerup is still -1, so another pickup just restarts the spin time.
        if (currentPowerup >= 0) return;
        g.playSound(a.menuButtonS);
        cyclePowerT = MathUtils.random(2.7f, 3.5f);
    }

    public void loadParticles() {
        // Must run before a speed boost is drawn, otherwise speedTrail has no emitters.
        speedTrail.load(Gdx.files.internal("particles/speedTrail"), Gdx.files.internal("particles"));
    }

    public void reset() {
        // Clears the powerup, damage and goal state, and returns the pet to size .3 and its idle
        // pose. Position and the stun timer are not touched.
        pet.setSize(.3f);
        pet.setIdle();
        lastRespawn = null;
        speedBoost = false;
        damagedT = 0;
        cyclePowerT = 0;
        cyclePeriodT = 0;
        currentPowerup = -1;
        inGoal = false;
    }

    public void respawnPlayer()  {
        enableMovement();

        // spawnLocation.x and the respawn object's x are used as the horizontal centre of bounds,
        // and their y as its bottom.
        if (lastRespawn == null) {
            bounds.setPosition(spawnLocation.x - bounds.width/2, spawnLocation.y);
        } else {
            bounds.setPosition(lastRespawn.bounds.x - bounds.width/2, lastRespawn.bounds.y);
        }
        playerOnGround();
    }

    void moveEyes() {
        // The countdown runs only while idle on the ground. After 0.5 seconds the eyes wander
        // randomly and tracking is skipped.
        if (pet.isAnimationActive("idle0") && onGround  ) {
            moveEyesRandomlyCD -= delta;
        } else {
            moveEyesRandomlyCD = 0.5f;
        }

        if (moveEyesRandomlyCD < 0) {
            pet.moveEyesRandomly(delta);
            return;
        }

        // Otherwise the eyes look along the skeleton's movement since the last tracked frame. A
        // move of 3 right and 4 up gives about 53 degrees and a power of 5*3.2 = 16.
        float deg = MathUtils.atan2(pet.spine.getSkel().getY() - prevSkelY, pet.spine.getSkel().getX() - prevSkelX) * MathUtils.radiansToDegrees;
        playerDeltaX = Math.abs(pet.spine.getSkel().getX() - prevSkelX);
        playerDeltaY = Math.abs(pet.spine.getSkel().getY() - prevSkelY);


        float power = (float) Math.sqrt(playerDeltaX * playerDeltaX + playerDeltaY * playerDeltaY) * 3.2f;
        pet.moveEyes(deg, power);
        prevSkelX = pet.spine.getSkel().getX();
        prevSkelY = pet.spine.getSkel().getY();
    }

    public void incapacitate(float length) {
        // Input stays disabled until updateTimers sees ccDuration reach zero. While it is
        // positive, renderCCAnimation also draws stun frames.
        disableMovement();
        ccDuration = length;
        pet.spine.setAnimation("timber_fall", true);
    }

    public void showCrashCloud(float x, float y) {
        crashX = x;
        crashY = y;
        crashCloud = true;
        // Restarts the cloud animation from frame 0, even if a cloud is already showing.
        crashT = 0;
        crashF = 0;
    }

    public void damaged() {
        // Hits are ignored while one is pending. One second later updateTimers respawns the
        // player, which also re-enables movement.
        if (damagedT > 0) return;

        disableMovement();
        g.playSound(funRun.hitS);
        damagedT = 1;
        pet.spine.setAnimation("timber_fall", true);
    }

    /**
     * Keeps movementDisabled and the FunRun input state in step. The flag also hides the speed
     * trail and blocks the idle animation.
     */
    public void enableMovement() {
        funRun.input.enable();
        movementDisabled = false;
    }

    public void disableMovement() {
        movementDisabled = true;
        funRun.input.disable();
    }

    public void victory() {
        // With inGoal set, updateGoalDance starts cycling dances. FunRun's restartT is set to 5.
        disableMovement();
        pet.spine.setAnimation("dance_idle", true);
        inGoal = true;
        funRun.restartT = 5.0f;
    }
}
