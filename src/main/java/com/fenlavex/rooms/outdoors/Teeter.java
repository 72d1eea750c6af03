/*
 * Runs a seesaw pivoting at centerX, y 280, whose board angle lives in tween and swings between
 * ±15 degrees. jump bounces the angle to targetAngle, and onJumpComplete flips the target for the
 * next jump. In single player a bot pet sits on the left seat and jumps automatically;
 * enableMultiplayer removes it and onDisconnected restores it. Each update finds which entry zone
 * the player overlaps and recomputes both seat points from the angle. onEnter, updateOnTeeter and
 * onLeave seat the player on one side, pin them there and release them.
 */
package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tweenable;

public class Teeter extends BaseClass
{
    /**
     * Degrees, as used with cosDeg and sinDeg; the bot and seating logic test for exactly ±this
     * value.
     */
    final static float ANGLE_LIM = 15;
    static final float CENTER_Y = 280f;
    boolean leftOccupied;
    boolean rightOccupied;
    boolean botActive;
    float centerX;
    float botCD;
    Pet bot;
    Tweenable tween = new Tweenable();
    boolean jumping;
    float targetAngle;
    boolean rightAvailable;
    boolean leftAvailable;
    float buttonScale;
    Rectangle enterLeftBounds = new Rectangle();
    Rectangle enterRightBounds = new Rectangle();
    Outdoor outdoor;
    Vector2 leftSitPoint = new Vector2();
    Vector2 rightSitPoint = new Vector2();
    Rectangle playerBounds;
    boolean moyOnRightSide;
    /**
     * One shared callback for every jump tween, flipping direction when a jump ends.
     */
    TweenCallback callback = new TweenCallback()
    {
        @Override
        public void onEvent(int i, BaseTween<?> baseTween) {
            onJumpComplete();
        }
    };

    public Teeter(Game game, Outdoor outdoor, float x)
    {
        super(game);
        centerX = x;
        this.outdoor = outdoor;
        playerBounds = outdoor.bounds;
        bot = new Pet(game, false);
        bot.setSize(0.35999998f);
        bot.setShadowActive(false);
        bot.hatVisible = true;
        bot.shirtVisible = true;
        bot.equipShirt(27);
        bot.equipHat(30);
        bot.mood = 2;
        bot.setAnimation("idle0",true);
        enableBot();
        // Starts tilted to +15 with the first jump aimed at -15.
        tween.setValue(ANGLE_LIM);
        targetAngle = tween.getValue() * -1;
        // 100x140 entry zones spanning 85..185 units right of the pivot and the mirrored span on
        // the left.
        enterRightBounds.set(centerX + 85, 200, 100, 140);
        enterLeftBounds.set(centerX - 185, 200, 100, 140);
    }

    void enableBot()
    {
        leftOccupied = true;
        botActive = true;
    }

    void jump()
    {
        if (jumping)
            return;
        g.playSound(outdoor.teeterS);
        // Random 0.2 to 0.6 s delay before the bot answers the player's next landing.
        botCD = MathUtils.random(0.2f, 0.6f);
        jumping = true;
        Tween.to(tween, 0, 1).ease(TweenEquations.easeOutBounce).setCallback(callback).target(targetAngle).start(m.tweenManager);
    }

    protected void onJumpComplete()
    {
        targetAngle *= -1;
        jumping = false;
    }

    public void enableMultiplayer()
    {
        botActive = false;
        leftOccupied = false;
        jumping = false;
        tween.setValue(-ANGLE_LIM);
        targetAngle = ANGLE_LIM;
    }

    public void update(float delta)
    {
        this.delta = delta;
        if (botActive)
        {
            // At +15 the left seat is low, so the bot jumps after its delay when the player is
            // seated. With no player it keeps jumping back from -15, which relies on the tween
            // ending exactly on the limit.
            if (tween.getValue() == ANGLE_LIM && outdoor.onTeeter && (botCD -= delta) < 0)
                jump();
            if (!outdoor.onTeeter && tween.getValue() == -ANGLE_LIM)
                jump();
        }
        leftAvailable = false;
        rightAvailable = false;
        // Right is tested first, so at most one side is offered even when both zones overlap.
        if (!outdoor.onTeeter)
        {
            if (!rightOccupied && Intersector.overlaps(enterRightBounds, outdoor.bounds))
                rightAvailable = true;
            else if (!leftOccupied && Intersector.overlaps(enterLeftBounds, outdoor.bounds))
                leftAvailable = true;
        }
        updateTeeterBtnScl();
        // seats sit 150 units from the pivot, slightly offset from the board angle
        leftSitPoint.x = centerX - MathUtils.cosDeg(tween.getValue() + 6) * 150;
        // Example at angle 15: left seat is at about centerX - 140, y 226, and right seat at about
        // centerX + 148, y 303.
        leftSitPoint.y = CENTER_Y - MathUtils.sinDeg(tween.getValue() + 6) * 150;
        rightSitPoint.x = centerX + MathUtils.cosDeg(tween.getValue() - 6) * 150;
        rightSitPoint.y = MathUtils.sinDeg(tween.getValue() - 6) * 150 + CENTER_Y;
    }

    boolean available ()
    {
        return rightAvailable || leftAvailable;
    }

    void updateTeeterBtnScl()
    {
        // Grows or shrinks at 4 per second, so the button fully appears or hides in 0.25 s.
        buttonScale += delta * (available() || outdoor.onTeeter ? 1 : -1) * 4;
        buttonScale = MathUtils.clamp(buttonScale,0,1);
    }

    void draw()
    {
        m.drawTexture(outdoor.teeterR[outdoor.theme], centerX, CENTER_Y,1,tween.getValue());
        m.drawTexture(outdoor.teeterSupportR[outdoor.theme], centerX, 252);
        if (botActive)
        {
            // The bot's skeleton tilts with the board before it is drawn at the left seat.
            bot.spine.setRotation(tween.getValue(), "root");
            bot.draw(leftSitPoint.x, leftSitPoint.y, delta);
        }
    }

    void debug(ShapeRenderer renderer)
    {
        renderer.rect(enterLeftBounds.x, enterLeftBounds.y, enterLeftBounds.width, enterLeftBounds.height);
        renderer.rect(enterRightBounds.x, enterRightBounds.y, enterRightBounds.width, enterRightBounds.height);
        renderer.setColor(Color.YELLOW);
        renderer.circle(leftSitPoint.x, leftSitPoint.y, 5);
        renderer.circle(rightSitPoint.x, rightSitPoint.y, 5);
    }

    public void updateOnTeeter()
    {
        if (moyOnRightSide)
            outdoor.bounds.setPosition(rightSitPoint.x - outdoor.bounds.width/2, rightSitPoint.y);
        else
            outdoor.bounds.setPosition(leftSitPoint.x - outdoor.bounds.width/2, leftSitPoint.y);
        outdoor.pet.setRotation(0);
        outdoor.pet.spine.setRotation(tween.getValue(), "root");
        // A jump can start only from the player's low side: -15 for the right seat, +15 for the
        // left.
        if (outdoor.input.upPointer > -1 && !jumping)
            if (tween.getValue() == -ANGLE_LIM && moyOnRightSide || tween.getValue() == ANGLE_LIM && !moyOnRightSide)
            {
                outdoor.input.onPressedButton(3);
                jump();
            }
    }

    public void onEnter()
    {
        outdoor.onTeeter = true;
        outdoor.onGround = false;
        outdoor.velY = 0;
        // Must run while update's availability flags are current; if right is not available the
        // player takes the left seat.
        moyOnRightSide = rightAvailable;
    }

    public void onLeave()
    {
        outdoor.onTeeter = false;
        outdoor.pet.spine.setRotation(0, "root");
        // Marks the side just left as available again.
        if (moyOnRightSide)
            rightAvailable = true;
        else
            leftAvailable = true;
    }

    public void onDisconnected()
    {
        // A player seated on the left is dropped because the bot reclaims that seat. The right
        // seat is freed unless the player is still sitting on it.
        if (outdoor.onTeeter && !moyOnRightSide)
        {
            outdoor.onTeeter = false;
            outdoor.pet.spine.setRotation(0, "root");
        }
        if (!outdoor.onTeeter || !moyOnRightSide)
        {
            rightOccupied = false;
        }
        enableBot();
    }
}
