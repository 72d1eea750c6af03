/*
 * Runs a simplified runner in the FunRun room: a Pet skeleton drawn at a Rectangle. Callers set
 * its position through startMoving, stopMoving, jump and setPosition. Each frame it moves on its
 * own under gravity, at a horizontal speed and with tile collision through room.th. update counts
 * down the stun timer, tracks idle time, steers the eyes, then moves. draw renders the optional
 * speed trail, the pet, the stun and crash-cloud animations and a name label. Each instance takes
 * its index from a static counter shared by all instances.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.BaseClass;

public class Dummy extends BaseClass {

    /**
     * Only ever incremented here, so indexes keep rising across rooms.
     */
    static int instancesCreated;

    FunRun room;
    public Rectangle bounds = new Rectangle();
    Pet pet;
    int index;
    boolean speedBoost, onGround,
        movingLeft, movingRight,
        crashCloud, inGoal;
    float velY, stoodStillT, ccT, ccDuration;
    float crashT, crashX, crashY;
    int ccFrame, crashF;
    String name;
    public boolean active;
    ParticleEffect speedTrail = new ParticleEffect();
    float prevSkelX, prevSkelY;
    float deltaX, deltaY;

    Dummy(Game mainGame, FunRun room){
        super (mainGame);
        this.room = room;
        // Takes the count before incrementing, so the first Dummy gets 0.
        this.index = instancesCreated;
        instancesCreated++;
        pet = new Pet(mainGame, false);
        pet.resetClothes();
        pet.setIdle();
        pet.setSize(0.3f);
        pet.mood = 2;
        onGround = true;
    }

    void reset(){
        pet.setIdle();
        ccFrame = 0;
        ccT = 0;
        ccDuration = 0;
        crashCloud = false;
        inGoal = false;
        speedBoost = false;
        movingLeft = false;
        movingRight = false;
        onGround = true;
    }

    void setAppearence(int mood, int dirt, int shirt, int glasses, int hat, int beard, int skin, int pupils){
        pet.mood = mood;
        // Dirt arrives as a percentage: 50 becomes 0.5, and 150 is clamped to 1.
        float modifiedDirt = MathUtils.clamp(dirt / 100.0f, 0, 1);
        pet.setDirt(modifiedDirt);
        pet.shirt = shirt;
        pet.hat = hat;
        pet.glasses = glasses;
        pet.beard = beard;
        pet.skin = skin;
        pet.pupils = pupils;
        pet.resetClothes();
        pet.setIdle();
    }

    void setAppearenceExtra(int shirtV, int glassesV, int hatV, int beardV,
                       int shirtCol, int glassesCol, int hatCol, int beardCol,
                                 int skinAlt){
        // Each visibility flag is true only for the value 1.
        pet.shirtVisible = (shirtV == 1);
        pet.glassesVisible = (glassesV == 1);
        pet.hatVisible = (hatV == 1);
        pet.beardVisible = (beardV == 1);
        pet.shirtColor.set(shirtCol);
        pet.glassesColor.set(glassesCol);
        pet.hatColor.set(hatCol);
        pet.beardColor.set(beardCol);
        pet.skinColor.set(skinAlt);
        pet.resetClothes();
        pet.setIdle();
    }

    void setPosition(float x, float y){
        bounds.x = x;
        bounds.y = y;
    }

    void update(float delta){
        this.delta = delta;

        // ccDuration is the stun time left; renderCCAnimation shows the stun frames while it is
        // positive.
        if(ccDuration > 0){
            ccDuration -= delta;
        }

        // deltaX and deltaY still hold last frame's skeleton motion, because moveEyes runs after
        // this check.
        if(deltaX == 0 && deltaY == 0) stoodStillT += delta;

        moveEyes();

        move();

    }

    void startMoving(boolean dir, float x, float y){

        if(inGoal) return;
        stoodStillT = 0;
        movingRight = dir;
        movingLeft = !dir;

        // Each move command snaps the box to the caller's coordinates, and local motion continues
        // from there.
        bounds.setPosition(x, y);

    }

    void stopMoving(int x, int y){

        movingLeft = false;
        movingRight = false;

        bounds.setPosition(x, y);

    }

    void move(){
        // Vertical motion runs before the inGoal return, so a dummy in the goal still falls and
        // lands.
        moveVertically();

        if(inGoal) return;

        // Horizontal speed in pixels per second: at delta 0.02 a normal step is 5.2 px and a
        // boosted one 6.4 px.
        float speed = 260;
        if(speedBoost) speed = 320;
        float distance = delta * speed;

        if(movingLeft){
            bounds.x -= distance;

            bounds.x = Math.max(bounds.x, room.camHandler.minX);

            // TILE COLLISION LEFT
            if (room.th.tileContainsProperty(bounds.x, bounds.y, "blocked") ||
                    room.th.tileContainsProperty(bounds.x, bounds.y + bounds.getHeight() / 2, "blocked") ||
                    room.th.tileContainsProperty(bounds.x, bounds.y + bounds.getHeight(), "blocked")) {

                // Pushes x to one column past the column room.th reports, times tile width. For
                // column 2 at width 32, x becomes 96.
                bounds.x = (room.th.getTileXFromPosX(bounds.x) + 1) * room.groundLayer.getTileWidth();

            }

        } else if(movingRight){
            bounds.x += distance;

            // Clamps so the right edge, not x, stays within maxX.
            bounds.x = Math.min(bounds.x, room.camHandler.maxX - bounds.width);

            // TILE COLLISION RIGHT
            float x = bounds.x + bounds.width;
            if (room.th.tileContainsProperty(x, bounds.y, "blocked") ||
                    room.th.tileContainsProperty(x, bounds.y + bounds.getHeight() / 2, "blocked") ||
                    room.th.tileContainsProperty(x, bounds.y + bounds.getHeight(), "blocked")) {

                // Puts the right edge on the reported column's left edge. Column 5, tile width 32
                // and box width 40 give x = 120.
                bounds.x = room.th.getTileXFromPosX(x) * room.groundLayer.getTileWidth() - bounds.width;

            }

        }

        // ANIMATION
        if(movingRight || movingLeft){
            // Ground animations never replace a running jump animation while airborne.
            if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround)
                pet.setAnimation("walk", 0, true);
        } else {
            if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround)
                pet.setAnimation("idle0", true);
        }

    }

    private void moveEyes(){
        // EYE MOVING (Follow Movement Direction)
        float angle = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX()  - prevSkelX)
                * MathUtils.radiansToDegrees;

        // Per-frame skeleton movement; the eye offset below is 3.2 times its length.
        deltaX = Math.abs(pet.spine.getX() - prevSkelX);
        deltaY = Math.abs(pet.spine.getY() - prevSkelY);

        // EYE MOVING (Move Eyes Randomly)
        if(stoodStillT > 2){
            pet.moveEyesRandomly(delta);
        } else pet.moveEyes(angle, 3.2f * (float)Math.sqrt((deltaX * deltaX + deltaY * deltaY)));

        prevSkelX = pet.spine.getX();
        prevSkelY = pet.spine.getY();
    }

    void moveVertically(){
        // Gravity of 1500 px/s² while above -500. The check comes before the subtraction, so one
        // step may go slightly below. At delta 1/60 a jump at 500 peaks after 20 frames.
        if(velY > -500) velY -= delta * 60 * 25;

        bounds.y += velY * delta;

        // Cleared every frame; only a landing below sets it again.
        onGround = false;
        if(velY <= 0){
            if(tileCollision(bounds, bounds.y, "blocked") ||
                tileCollision(bounds, bounds.y, "topBlocked")){
                // Lands on top of the hit tile row. Falling hits both blocked and topBlocked, so
                // topBlocked tiles act as floors.
                bounds.y = room.th.getTileYFromPosY(
                        bounds.y) * room.groundLayer.getTileHeight() +
                        room.groundLayer.getTileHeight();
                velY = 0;
                onGround = true;
            }
        } else {
            if (tileCollision(bounds, bounds.y + bounds.height, "blocked")) {
                // Hitting a blocked ceiling puts the head one pixel below the tile row and stops
                // the rise.
                bounds.y = room.th.getTileYFromPosY(bounds.y + bounds.height) * room.groundLayer.getTileHeight()
                        - bounds.getHeight() - 1; // Offset
                velY = 0;
            } else if (tileCollision(bounds, bounds.y + bounds.height - 35, "topBlocked")) {
                bounds.y = room.th.getTileYFromPosY(bounds.y + bounds.height) * room.groundLayer.getTileHeight()
                        - bounds.getHeight() + 35 - 1; // Offset
                velY = 0;
            }
        }

    }

    boolean tileCollision(Rectangle r, float y, String property){

        // Samples the left edge and right edge, each inset 1 px, plus the centre, all at height y.
        return (room.th.tileContainsProperty(r.x + 1, y, property) ||
                room.th.tileContainsProperty(r.x + r.width / 2, y, property) ||
                room.th.tileContainsProperty(r.x + r.width - 1, y, property)
        );

    }

    void jump(float x, float y){

        setPosition(x, y);
        onGround = false;
        // Fixed upward speed; gravity then ends the rise after 1/3 s.
        velY = 500;
        pet.setAnimation("jump", 4, false);

    }

    void draw(){

        // The trail is drawn only during a boost, and loadParticles must have run first.
        if(speedBoost) {
            speedTrail.setPosition(bounds.x + bounds.width / 2, bounds.y + 3);
            speedTrail.draw(b, delta);
        }

        // The pet is centred on the box and drawn 5 px below its bottom.
        pet.draw(bounds.x + bounds.width / 2, bounds.y - 5, delta);

        renderCCAnimation();

        drawCrashCloud();

        if (name != null) {
            // The colour and scale set here stay on the shared font for whatever draws with it
            // next.
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(0.4f);
            // The label is 300 px wide and centred on the skeleton's x.
            a.font.draw(b, name, pet.spine.getX() - 150, bounds.y + 140, 300, Align.center, true);
        }

    }

    private void renderCCAnimation(){
        if(ccDuration > 0){
            ccT += delta;
            if(ccT > 0.12f){
                ccT = 0;
                ccFrame++;
                // Advances one stun frame every 0.12 s and wraps to 0 after the last one.
                if(ccFrame > room.stunnedR.length - 1) ccFrame = 0;
            }
            m.drawTexture(room.stunnedR[ccFrame], bounds.x + bounds.width / 2f, bounds.y + 120);
        }
    }

    private void drawCrashCloud(){
        if(crashCloud) {
            m.drawTexture(room.crashR[crashF], crashX, crashY, 0.8f, 0);
            crashT += delta;
            if(crashT > 0.1f){
                crashT = 0;
                crashF++;
                // Frames 0 to 4 each show for 0.1 s; reaching 5 hides the cloud before index 5 is
                // drawn.
                if(crashF == 5) crashCloud = false;
            }
        }
    }

    private void setInGoal(){
        // Coordinates are truncated to int because stopMoving takes ints.
        stopMoving((int)bounds.x, (int)bounds.y);
        inGoal = true;
        if(room.goal != null)
            room.goal.value -= 50;
        pet.spine.setAnimation("dance_idle", true);
    }

    private void incapacitated(int time){

        // time is in tenths of a second: 25 stuns for 2.5 s.
        ccDuration = time/10f;
        pet.spine.setAnimation("timber_fall", true);

    }

    private void showCrashCloud(float x, float y){
        crashCloud = true;
        crashT = 0;
        crashF = 0;
        crashX = x;
        crashY = y;
    }

    private void jumpOnSpring(int force, int x, int y){

        // The force is used as is; gravity only starts reducing it next frame.
        velY = force;
        onGround = false;
        bounds.setPosition(x, y);

    }
    public void loadParticles(){
        // Loads the effect file; its images come from the particles directory.
        speedTrail.load(Gdx.files.internal("particles/speedTrail"), Gdx.files.internal("particles"));
    }
}
