/*
 * Simulates a rideable skateboard in the outdoor scene, belonging either to the player (friend is
 * null) or to a friend. Each update samples the pet's horizontal travel every 0.3 s, decays and
 * applies the board's velocity, runs rider logic, then bounces the board off fixed limits. The
 * player's pet mounts by landing on it from above and is carried until its bounds stop
 * overlapping. A friend's board is positioned through moveFriend and fades out after 2.5 s idle
 * without a rider.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;

public class Skateboard extends BaseClass
{
    Rectangle bounds = new Rectangle(0,212,150,22);
    float vel;
    Outdoor outdoor;
    Friend friend;
    boolean playerSkateboard;
    /**
     * prevSecX, secDeltaX and secAcc give the pet's X displacement over the last roughly 0.3 s
     * window, clamped to ±265.
     */
    float prevSecX;
    float secDeltaX;
    float secAcc;
    /**
     * Idle time of a friend board, reset only by moveFriend.
     */
    float inactiveT;
    float alphaMult;

    public Skateboard (Game game, Outdoor outdoor, Friend friend)
    {
        super(game);
        this.friend = friend;
        this.outdoor = outdoor;
        if (friend == null)
            playerSkateboard = true;
    }

    public void update(float delta)
    {
        this.delta = delta;
        SpineObject pet = playerSkateboard ? outdoor.pet.spine : friend.pet.spine;
        if ((secAcc += delta) > 0.30f)
        {
            secAcc = 0;
            secDeltaX = MathUtils.clamp(pet.getX() - prevSecX, -265, 265);
            prevSecX = pet.getX();
        }
        // Per-frame friction. Speeds under 5 snap to 0, which stops the wheels and lets the friend
        // idle timer start.
        vel *= 0.994f;
        bounds.x += vel * delta;
        if (Math.abs(vel) < 5)
            vel = 0;
        if (playerSkateboard)
            updatePlayer();
        else
            updateFriend();
        limitMovement();
    }

    private void updateFriend() {
        if (friend.onSkateboard)
        {
            // The rider moves by the same displacement as the board; once they no longer overlap,
            // the friend falls with zero vertical speed.
            friend.bounds.x += vel * delta;
            if (!Intersector.overlaps(friend.bounds, bounds))
            {
                friend.onSkateboard = false;
                friend.onGround = false;
                friend.velY = 0;
            }
        }
        if (vel == 0 && !friend.onSkateboard)
            inactiveT += delta;
        // Fades in at 2 per second until 2.5 s of idle, then fades out at the same rate, clamped
        // to 0..1.
        alphaMult += (inactiveT >= 2.5f ? -delta : delta)*2;
        alphaMult = MathUtils.clamp(alphaMult, 0, 1);
    }

    private void updatePlayer()
    {
        // Mounts only while falling with feet in the 12 units just above the board top. With the
        // board at y 212, that means y in (212, 224].
        if (!outdoor.onSkateboard &&
                Intersector.overlaps(outdoor.bounds, bounds) &&
                outdoor.bounds.y <= bounds.y + 12 && outdoor.bounds.y > bounds.y && outdoor.velY < 0 && outdoor.skateboardAllowed)
        {
            outdoor.onSkateboard = true;
            // Board speed comes from the player's own movement when it exceeds 1 per frame (3
            // gives 180), otherwise from the sampled pet drift.
            vel = outdoor.playerDeltaX > 1 || outdoor.playerDeltaX < -1 ? outdoor.playerDeltaX * 60 : secDeltaX;
            outdoor.timesJumped = 0;
            if (outdoor.bounds.y < bounds.y + 12)
                outdoor.bounds.y = bounds.y + 12;
        }
        if (outdoor.onSkateboard)
        {
            outdoor.bounds.x += vel * delta;
            if (!Intersector.overlaps(outdoor.bounds, bounds))
            {
                outdoor.onSkateboard = false;
                // Sliding off clears skateboardAllowed, and nothing in this class sets it back.
                outdoor.skateboardAllowed = false;
                outdoor.velY = 0;
            }
        }
    }

    private void limitMovement() {
        // Keeps x within -1860..405 and reverses velocity at either edge so the board bounces
        // back.
        if (bounds.x < -1860)
        {
            bounds.x = -1860;
            vel *= -1;
        }
        if (bounds.x > 405)
        {
            bounds.x = 405;
            vel *= -1;
        }
    }

    public void draw()
    {
        if (!playerSkateboard)
            b.setColor(1,1,1, alphaMult * 0.5f);
        b.draw(outdoor.skateboardR[outdoor.theme], bounds.x, bounds.y);
        // Wheel angle is proportional to current speed, not accumulated over time.
        m.drawTexture(outdoor.skateboardWheelR,bounds.x + 33, bounds.y - 5, false, false,1,vel * 10);
        m.drawTexture(outdoor.skateboardWheelR,bounds.x + 118, bounds.y - 5, false, false,1,vel * 10);
        b.setColor(Color.WHITE);
    }

    public void moveFriend(int x, int velocity)
    {
        vel = velocity;
        bounds.x = x;
        inactiveT = 0;
    }
}
