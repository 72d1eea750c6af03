/*
 * A walking Spine character in one of three variants chosen by type, each with its own skeleton
 * data, speed range and size. The constructor builds the skeleton and a looping Walk animation.
 * update moves it with the world, places the skeleton and circle bounds, and stores delta. draw
 * then advances the animation by that delta times animSpeed, poses the skeleton and renders it.
 * Walking off the left side clears active and decrements the game's fatsoCounter; destroy reports
 * a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class Fatso extends Object {
    Cartoon cartoon;
    SpriteBatch batch;
    SkeletonRenderer renderer;

    Skeleton skeleton;
    AnimationState anim;

    Vector2 pos;
    Circle bounds;
    Random gen;

    /**
     * walkSpeed scales world speed for movement; animSpeed scales how fast the walk cycle plays.
     */
    float walkSpeed; float animSpeed;
    /**
     * delta is the last update step, kept so draw can advance the animation by the same time.
     */
    float delta; float scale;

    /**
     * Selects the variant: 0, 1 or 2.
     */
    int type;

    protected static final float BOUND_RAD = 36;

    public Fatso(Cartoon cartoon, float x, float y, int type, SkeletonRenderer renderer) {
        this.renderer = renderer;
        this.cartoon = cartoon;
        batch = cartoon.b;
        bounds = new Circle();
        pos = new Vector2();
        gen = new Random();

        this.type = type;

        active = true;
        pos.set(x, y);

        if(type == 0) {
            //Set skeleton
            skeleton = new Skeleton(cartoon.fatsoData);
            //Set animation
            anim = new AnimationState(cartoon.fatsoAnimData);

            //Flip
            skeleton.setScaleX(-1);

            //Change speeds
            walkSpeed = (gen.nextFloat()*0.3f + 0.85f)*0.8f;
            // The random factor is 0.85 to 1.15, drawn separately for each speed, so this variant
            // walks at 0.68 to 0.92 times world speed and animates at 1.87 to 2.53.
            animSpeed = (gen.nextFloat()*0.3f + 0.85f)*2.2f;

            scale = 1;
        }
        else if(type == 1) {
            //Set skeleton
            skeleton = new Skeleton(cartoon.fatsoRedData);
            //Set animation
            anim = new AnimationState(cartoon.fatsoRedAnimData);

            //Change speeds
            walkSpeed = (gen.nextFloat()*0.3f + 0.85f)*1.6f;
            animSpeed = (gen.nextFloat()*0.3f + 0.85f)*4.5f;

            // scale shrinks the bounds offset and radius in update; the skeleton itself is not
            // scaled here.
            scale = 0.6f;
        }
        else if(type == 2) {
            //Set skeleton
            skeleton = new Skeleton(cartoon.fatsoPinkData);
            //Set animation
            anim = new AnimationState(cartoon.fatsoPinkAnimData);

            //Change speeds
            walkSpeed = (gen.nextFloat()*0.3f + 0.85f)*1.3f;
            animSpeed = (gen.nextFloat()*0.3f + 0.85f)*2.9f;

            scale = 0.8f;
        }

        anim.setAnimation(0, "Walk", true);
    }

    @ Override
    public void update(float delta) {
        this.delta = delta;

        pos.x += delta*cartoon.speed*walkSpeed;

        skeleton.setX(pos.x);
        skeleton.setY(pos.y);

        // The circle sits above the feet; offsets 8 and 70 and radius 36 shrink with scale, so
        // type 1 at 0.6 gets offsets 4.8 and 42 and radius 21.6.
        bounds.set(pos.x + 8*scale, pos.y + 70*scale, BOUND_RAD*scale);

        //Check if fatso is gone
        if(pos.x <= -100) {
            // Deactivated at a fixed x of -100 rather than at a sprite width.
            active = false;

            cartoon.fatsoCounter--;
        }
    }

    @ Override
    public void draw() {
        // Animation time advances here rather than in update, using the delta saved there.
        anim.update(delta*animSpeed);
        anim.apply(skeleton);
        skeleton.updateWorldTransform();

        renderer.draw(batch, skeleton);
    }

    @ Override
    public boolean collided(Rectangle r1, Rectangle r2) {
        return Intersector.overlaps(bounds, r1) || Intersector.overlaps(bounds, r2);
    }

    @ Override
    public void destroy() {
        cartoon.hasCrashed();
    }
}
