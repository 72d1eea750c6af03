/*
 * Runs a gift box whose Spine animation plays a coin, card or sticker reward when opened, then
 * unlocks again after a countdown. The availability flag and remaining cooldown are read from
 * preferences on creation and written back by saveData. Coins appear only when the animation fires
 * a spawn_coins event, which the listener handles.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy6.Game;

public class Gift extends BaseClass {

    public int room;
    public SpineObject spine;
    public boolean opened;
    public boolean available;
    float cooldown, duration, totalDuration;
    Bone rewardBone;
    CoinManager coinManager;
    public Circle bounds = new Circle(240, 100, 100);

    public Gift(Game game) {
        super(game);
        spine = new SpineObject(game, a.giftD, "idle");
        spine.setListener(listener);
        rewardBone = spine.getSkel().findBone("Reward");
        coinManager = new CoinManager(game);
        available = prefs.getBoolean("giftAvailable", false);
        cooldown = prefs.getFloat("giftCooldown", 300);
    }

    public void saveData() {
        prefs.putBoolean("giftAvailable", available);
        prefs.putFloat("giftCooldown", cooldown);
    }

    /**
     * Falls from 1 toward 0 as the reward animation runs; for example, it returns 0.5 halfway
     * through.
     */
    public float getGlareScale() {
        if (duration > 0) return duration / totalDuration;
        else return 1;
    }

    public void open() {
        if (opened) return;
        // Picks coins with 70% chance and otherwise cards or stickers equally. If the chosen type
        // cannot be obtained, the loop rerolls across all three types; coins never fail the check.
        int reward = MathUtils.randomBoolean(.7f) ? 0 : MathUtils.random(1, 2);
        while ((!g.cards.canObtainMoreCards() && reward == 1) || (!g.stickers.canObtainMoreStickers() && reward == 2)) {
            reward = MathUtils.random(2);
        }
        // The next gift unlocks after 900 units of delta time, compared with the 300 used when no
        // saved value exists.
        cooldown = 15 * 60;
        opened = true;
        g.playSound(a.openGiftS);
        switch (reward) {
            case 0:
                spine.setAnimation("win_coin", false);
                duration = totalDuration = spine.getAnimationDuration("win_coin");
                break;
            case 1:
                spine.setAnimation("win_cards", false);
                duration = totalDuration = spine.getAnimationDuration("win_cards");
                g.cards.cardsAvailable++;
                break;
            case 2:
                spine.setAnimation("win_stickers", false);
                duration = totalDuration = spine.getAnimationDuration("win_stickers");
                g.stickers.stickersAvailable++;
                break;
        }
    }

    public void update(float delta) {
        this.delta = delta;
        if (cooldown > 0) {
            cooldown -= delta;
            if (cooldown <= 0) {
                opened = false;
                available = true;
            }
        }
        // Skips the animation and coin updates once nothing is playing or showing. The cooldown
        // above is still advanced first.
        if (!available && coinManager.isComplete() && spine.isComplete()) return;

        if (duration > 0) {
            duration -= delta;
            if (duration <= 0) available = false;
        }
        coinManager.update(delta);
        spine.update(delta);
    }

    public void render(float delta) {
        if (spine.active()) spine.render(delta);
        coinManager.draw();
    }

    SpineListener listener = new SpineListener() {
        @Override
        public void onEvent(String s) {
            // Spawns 10 coins at the Reward bone's world position and credits 50 coins to the
            // game.
            if (s.equals("spawn_coins")) {
                coinManager.addCoins(10, rewardBone.getWorldX(), rewardBone.getWorldY(), 1f);
                g.addCoins(50);
            }
        }
    };
}
