/*
 * Owns the game's particle effects: pooled star bursts for coins, plus one diamond, one
 * stone-smoke and one smoke effect loaded from internal files. The create methods place and start
 * effects. drawParticles scrolls the coin bursts and the diamond effect with the world, draws
 * them, and returns finished coin bursts to the pool. drawSmoke draws the stone smoke separately.
 * Coin burst positions live in arrays kept index-aligned with the effects list.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class Particles {
    Cartoon cartoon;
    SpriteBatch batch;

    ParticleEffect diamondEffect;
    ParticleEffect stoneSmoke;
    ParticleEffect smoke;

    ParticleEffectPool effectPool;
    /**
     * Active coin bursts; entry i's position is coinX[i], coinY[i].
     */
    Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();

    /**
     * The 40 slots match MAX_EFFECTS, and createCoinEffect refuses new bursts at that count, so
     * writes at effects.size stay in range.
     */
    private float[] coinX = new float[40];
    private float[] coinY = new float[40];

    float diamondX; float diamondY;

    protected static final int MAX_EFFECTS = 40;

    public Particles(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;

        //Create particle effects
        diamondEffect = new ParticleEffect();
        // The second path is the folder the effect's images are loaded from.
        diamondEffect.load(Gdx.files.internal("games/cartoon/data/diamondParticle"), Gdx.files.internal("games/cartoon/data"));

        stoneSmoke = new ParticleEffect();
        stoneSmoke.load(Gdx.files.internal("games/cartoon/data/stoneSmoke"), Gdx.files.internal("games/cartoon/data"));

        smoke = new ParticleEffect();
        smoke.load(Gdx.files.internal("games/cartoon/data/smoke"), Gdx.files.internal("games/cartoon/data"));

        //Set up effects
        ParticleEffect starParticle = new ParticleEffect();
        starParticle.load(Gdx.files.internal("games/cartoon/data/starParticle"), Gdx.files.internal("games/cartoon/data"));
        // The pool starts with capacity for 2 star effects and keeps at most 5 freed ones for
        // reuse.
        effectPool = new ParticleEffectPool(starParticle, 2, 5);
    }

    public void createCoinEffect(float x, float y) {
        // At 40 active bursts a new one is dropped silently.
        if(effects.size >= MAX_EFFECTS) return;

        ParticleEffectPool.PooledEffect effect = effectPool.obtain();
        effect.setPosition(x, y);
        effect.start();

        // The position is stored at the index the effect is about to take in effects, keeping both
        // aligned.
        coinX[effects.size] = x;
        coinY[effects.size] = y;
        effects.add(effect);
    }

    public void createDiamondEffect(float x, float y) {
        // Only one diamond effect exists, so a new call restarts it at the new spot.
        diamondX = x;
        diamondY = y;

        diamondEffect.setPosition(x, y);
        diamondEffect.start();
    }

    public void createStoneSmoke(float x, float y) {
        // Calling reset before start restarts the single stone smoke even if it is still playing.
        stoneSmoke.reset();
        stoneSmoke.setPosition(x, y);
        stoneSmoke.start();
    }

    public void removeSmoke() {
        // The smoke keeps running and drawing; it is only moved far off-screen.
        smoke.setPosition(-999, -999);
    }

    public void setSmokePos(float x, float y) {
        smoke.setPosition(x, y);
    }

    public void drawParticles(float delta) {
        //Draw particle effect
        for(int i = effects.size - 1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect effect = effects.get(i);

            // Bursts move with the world scroll so they stay where the coin was picked up.
            coinX[i] += cartoon.speed*delta;
            effect.setPosition(coinX[i], coinY[i]);

            effect.draw(batch, delta);
            if(effect.isComplete()) {
                effect.free();
                effects.removeIndex(i);
                // Shifts the positions after i down one slot, with the copy length taken from the
                // already reduced size: with 3 bursts, removing i=1 leaves size 2 and copies one
                // entry from index 2 to 1.
                System.arraycopy(coinX, i + 1, coinX, i, effects.size - i);
                System.arraycopy(coinY, i + 1, coinY, i, effects.size - i);
            }
        }

        //Draw smoke particles
        smoke.draw(batch, delta);

        //Draw diamond particles
        if(!diamondEffect.isComplete()) {
            // The diamond effect scrolls only while unfinished.
            diamondX += cartoon.speed*delta;
            diamondEffect.setPosition(diamondX, diamondY);
            diamondEffect.draw(batch, delta);
        } 
    }

    public void drawSmoke(float delta) {
        if(!stoneSmoke.isComplete()) stoneSmoke.draw(batch, delta);
    }
}
