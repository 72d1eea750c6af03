/*
 * Runs the bathroom room. Each frame, update copies the touch snapshot and then advances the
 * toilet jump, poop, washer, the three draggable tools and the shared random event. Separately,
 * tap starts either the washer or a toilet jump. Dragging the sponge, shower or toothbrush spawns
 * bubbles or drops and passes small amounts to modifyStat for stat 1, and shower drops fade the
 * static bubbles left on the pet. The particle lists are only advanced inside the render methods,
 * so they move during drawInFront, which runs after draw has painted the background and fixtures.
 * Poop spawning is driven by poopT in updateAlways, and both poopT and each poop's index persist
 * through prefs.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Poop;
import com.fenlavex.utils.Tweenable;

public class Bathroom extends BaseClass {

    /**
     * Poop cooldown in the units of poopT. Example: poopT 15000 gives floor(15000 / 7200) = 2, so
     * updateAlways adds up to two poops.
     */
    final static float POOP_CD = 7200f;
    float poopT;
    /**
     * Prefix for every prefs key this room writes, so the keys stay apart from other rooms' keys.
     */
    final static String savePrep = "bathroom_";
    /**
     * True from jumpOnToilet until the return jump lands at height 0. While it is set, brush and
     * sponge pickup and toilet taps are blocked.
     */
    boolean toilet;
    boolean onToilet;
    float toiletScale = 1;
    /**
     * tarScale is the scale that toiletScale eases toward. yVel is the vertical speed of the jump,
     * toiletTarY is the landing height above the start, and toiletY is the current height.
     */
    float tarScale, yVel, toiletTarY, toiletY;
    boolean washerActive;

    /**
     * Only the sponge path checks this cap. Bucket bubbles go into the same array without a check,
     * so the size can pass 40.
     */
    protected final static int MAX_BUBBLES = 40;

    /**
     * Each tool starts at the centre of its bounds circle. Only the brush gets a listener, so only
     * releasing the brush stops its sound and picks the pet's next animation.
     */
    public Bathroom(final Game game){
        super(game);
        sponge = new DragableObject(game, spongeBounds.x, spongeBounds.y);
        shower = new DragableObject(game, showerBounds.x, showerBounds.y);
        brush = new DragableObject(game, brushBounds.x, brushBounds.y);
        brush.setListener(brushListener);
        washerSmoke.load(Gdx.files.internal("particles/washer"), Gdx.files.internal("particles"));
    }

    /**
     * Writes poopT, the poop count and each poop's index under numbered keys, which loadData reads
     * back in the same order.
     */
    public void saveData() {
        prefs.putFloat(savePrep + "poopT", poopT);
        prefs.putInteger(savePrep + "poopSize", poop.size);
        for(int i=0; i<poop.size; i++) {
            prefs.putInteger(savePrep + "poopIndex" + i, poop.get(i).index);
        }
    }

    /**
     * Appends one Poop per saved index. With no saved data, the count and poopT read as 0, so
     * nothing is added.
     */
    public void loadData() {
        poopT = prefs.getFloat(savePrep + "poopT");
        for(int i=0; i<prefs.getInteger(savePrep + "poopSize"); i++) {
            poop.add(new Poop(g, prefs.getInteger(savePrep + "poopIndex" + i)));
        }
    }

    /**
     * The input is copied into fields first so every sub-update in this frame sees the same touch
     * state and position.
     */
    public void update(float delta) {
        this.delta = delta;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;

        updateToilet();
        updatePoop();
        updateWasher();
        updateCleaning();
        updateToothbrush();
        updateRandomEvents();
    }

    /**
     * Scale moves 0.5 per second and is clamped at the target. Example: going from 1.0 to 0.6
     * takes 0.8 s.
     */
    private void updateToilet() {
        if(!toilet) return;
        if(toiletScale > tarScale) {
            toiletScale -= delta * 0.5f;
            if(toiletScale < tarScale) {
                toiletScale = tarScale;
            }
        } else if(toiletScale < tarScale) {
            toiletScale += delta * 0.5f;
            if(toiletScale > tarScale) {
                toiletScale = tarScale;
            }
        }
        // While seated, stat 1 gets delta * 0.08 each frame until the glad_toilet duration runs
        // out, and then the pet jumps off.
        if(toiletAnimDuration > 0) {
            g.stats.modifyStat(1, delta * 0.08f);
            toiletAnimDuration -= delta;
            if(toiletAnimDuration <= 0) {
                jumpOffToilet();
            }
        }
        // This runs while rising toward the seat, or while the return jump is still above the
        // floor. Gravity is 2500 per second squared, so a 1200 launch peaks near 1200² / 5000 =
        // 288. If the seat is higher than that, the first falling frame snaps the pet up to it.
        if((toiletTarY > 0 && !onToilet) || (toiletTarY == 0 && toiletY > 0)) {
            toiletY += yVel * delta;
            yVel -= delta * 2500;
            // Only land once the jump is falling.
            if(yVel < 0 && toiletY < toiletTarY) {
                toiletY = toiletTarY;
                // A target of 0 means this was the return jump, so landing ends the toilet state.
                // Any other target means the pet has just sat down.
                if(toiletTarY == 0) {
                    toilet = false;
                } else {
                    onToilet = true;
                    g.playSound(a.peeS);
                    g.pet.setAnimation("toilet", false);
                    toiletAnimDuration = g.pet.spine.getAnimationDuration("glad_toilet");
                }
            }
        }
    }

    /**
     * The event indices this room may pick, each looked up in MainRoom.EVENT_NAMES. random(length
     * - 1) is inclusive, so all four entries can be chosen.
     */
    static final int[] POSSIBLE_EVENTS = {0, 1, 2, 4};
    /**
     * When the shared countdown is used up, it is re-armed with 60 to 180 and room 1 is marked as
     * the event owner. The skeleton slots are reset before the new animation is set so the
     * previous event's attachments do not carry over.
     */
    private void updateRandomEvents() {
        if(g.mainRoom.randomEventT <= 0) {
            g.mainRoom.randomEventT = MathUtils.random(60, 180);
            g.mainRoom.roomWithEvent = 1;
            int eventIndex = POSSIBLE_EVENTS[MathUtils.random(POSSIBLE_EVENTS.length-1)];
            g.mainRoom.randomEvent.getSkel().setSlotsToSetupPose();
            g.mainRoom.randomEvent.setAnimation(MainRoom.EVENT_NAMES[eventIndex], false);
        }
    }

    /**
     * Pickup needs the brush at rest, a touch that began this frame inside brushBounds, and no
     * toilet jump. Stat 1 above 0.5 chooses the clean animation pair over the dirty pair.
     */
    void updateToothbrush() {
        if(brush.atOrigin() && justTouched && brushBounds.contains(x, y) && !toilet) {
            brush.startDraging();
            if(g.stats.stat[1] > 0.5f) {
                g.pet.setAnimation("brushing_open", false);
                g.pet.addAnimation("brushing_idle", true);
            } else {
                g.pet.setAnimation("brushing_dirty_open", false);
                g.pet.addAnimation("brushing_dirty_idle", true);
            }
        }
        // brush.update is called every frame, whether or not the brush is being dragged.
        brush.update(delta, x, y, isTouched);
        if(brush.draging()) {
            // Offsets from the dragged position to the brush head. The x offset of -80 matches the
            // draw offset in drawInFront. The head point must fall inside the kitchen's mouth
            // circle for brushing to count.
            float brushX = brush.getX() - 80 - 49,
                    brushY = brush.getY() + 20 - 10;
            if(g.mainRoom.kitchen.mouthCircle.contains(brushX, brushY)) {
                // The loop starts only once: brushSound stays non-negative until the release
                // listener stops it and resets it to -1.
                if(brushSound == -1 && g.soundOn) brushSound = a.brush_teethS.loop();
                g.stats.modifyStat(1, delta * 0.15f);
                brushBubbleT -= delta;
                // Every 0.15 to 0.25 s, a burst of 2 to 4 bubbles is spread within ±15 in x and ±7
                // in y around the brush head.
                if(brushBubbleT < 0) {
                    brushBubbleT = MathUtils.random(0.15f, 0.25f);
                    for(int i=0, n=MathUtils.random(2, 4); i<n; i++) {
                        brushBubbles.add(new Bubble(brushX, brushY, 15, 7, a.brushBubbleR));
                    }
                }
            }
        }
    }

    /**
     * Sponge pickup follows the same rules as the brush, and the pet is set to idle so it does not
     * keep an older animation.
     */
    void updateCleaning() {
        if(sponge.atOrigin() && justTouched && spongeBounds.contains(x, y) && !toilet) {
            sponge.startDraging();
            g.pet.setIdle();
        }
        sponge.update(delta, x, y, isTouched);
        if(sponge.draging()) {
            if(Pet.BOUNDS.contains(x, y)) {
                bubbleT -= delta;
                // When the cap is reached, the timer is not re-armed. It stays negative, so the
                // static bubble attempts below run every frame until a rising bubble fades.
                if(bubbleT < 0) {
                    if(bubbles.size < MAX_BUBBLES) {
                        bubbleT = MathUtils.random(0.05f, 0.1f);
                        bubbles.add(new Bubble(x, y, 30, 0, a.bubbleR));
                    }
                    // Four random spots near the touch are tried. A spot is kept only if no
                    // existing static bubble covers it and it lies inside the pet bounds, which
                    // keeps the coverage from stacking.
                    for(int i=0; i<4; i++) {
                        float spotX = x + MathUtils.random(-28, 18),
                                spotY = y + MathUtils.random(-28, 18);
                        if(bubbleFreeSpot(spotX, spotY) && Pet.BOUNDS.contains(spotX, spotY)) {
                            staticBubbles.add(new StaticBubble(spotX, spotY));
                        }
                    }
                }
                g.stats.modifyStat(1, delta * 0.15f);
            }
            // -1 marks that no loop is playing. The loop is started once per drag and stopped once
            // after release.
            if(g.soundOn && spongeSound == -1) spongeSound = a.soap_bubblesS.loop();
        } else if(spongeSound != -1) {
            a.soap_bubblesS.stop();
            spongeSound = -1;
        }

        // The bucket emits bubbles at a fixed point every 0.15 to 0.35 s, whatever the input.
        bucketBubbleT -= delta;
        if(bucketBubbleT < 0) {
            bucketBubbleT = MathUtils.random(0.15f, 0.35f);
            bubbles.add(new Bubble(56, 257, 30, 5, a.bubbleR));
        }

        // Unlike the sponge and brush, the shower can be picked up during a toilet jump.
        if(shower.atOrigin() && justTouched && showerBounds.contains(x, y)) {
            shower.startDraging();
        }
        // Clamping the touch y to at least 478 keeps the shower from being dragged below that
        // height.
        shower.update(delta, x, Math.max(478, y), isTouched);
        if(shower.draging()) {
            spawnShowerDropT -= delta;
            if(g.soundOn && showerSound == -1) showerSound = a.showerS.loop();
            // Every 0.05 to 0.1 s, 3 to 6 drops spawn within ±40 in x and 10 to 30 below the
            // shower.
            if(spawnShowerDropT < 0) {
                spawnShowerDropT = MathUtils.random(0.05f, 0.1f);
                for(int i=0, n=MathUtils.random(3, 6); i<n; i++) {
                    showerDrops.add(new ShowerDrop(shower.getX() + MathUtils.random(-40, 40), shower.getY() + MathUtils.random(-10, 10) - 20));
                }
            }
        } else if(showerSound != -1) {
            a.showerS.stop();
            showerSound = -1;
        }
    }

    /**
     * Returns false when any static bubble's circle contains the point. It is a linear scan over
     * all static bubbles.
     */
    private boolean bubbleFreeSpot(float x, float y) {
        for(StaticBubble sb : staticBubbles) if(sb.bounds.contains(x, y)) return false;
        return true;
    }

    // Animations.
    float spawnShowerDropT;
    float bubbleT;
    float bucketBubbleT;
    float brushBubbleT;
    boolean cleanTweenActive;
    /**
     * Rising bubbles from the sponge and the bucket. They are removed in renderBubbles once faded.
     */
    Array<Bubble> bubbles = new Array<Bubble>();
    /**
     * Bubbles stuck on the pet. They are cleared on a toilet jump and on leaving the room, and
     * otherwise removed only after shower drops fade them out.
     */
    Array<StaticBubble> staticBubbles = new Array<StaticBubble>();
    Array<ShowerDrop> showerDrops = new Array<ShowerDrop>();
    Array<Bubble> brushBubbles = new Array<Bubble>();

    // Sounds ID.
    long spongeSound = -1;
    /**
     * After stop, the field is set back to -1 so the next drag starts a fresh loop.
     */
    long showerSound = -1;
    long brushSound = -1;

    // Cleaning objects.
    DragableObject sponge;
    DragableObject shower;
    DragableObject brush;

    // Cleaning stuff.
    Circle spongeBounds = new Circle(96, 171, 45);
    /**
     * These circles are both the pickup hit areas and the tools' resting positions passed to the
     * constructors.
     */
    Circle showerBounds = new Circle(240, 632, 50);
    Circle brushBounds = new Circle(376, 192, 40);
    /**
     * The pet size saved when jumping on, which becomes the scale target again when jumping off.
     */
    float origScale;

    /**
     * The washer needs the shop tween at 0, clothes fully shown and the menu closed. A toilet tap
     * is ignored when it also hits the pet.
     */
    void tap() {
        if(washerBounds.contains(x, y) && g.roomShop.tween.getValue() == 0 && clothesAlpha == 1 && !g.menu.open()) {
            washerInitiated = true;
        } else if(toiletRect.contains(x, y) && !Pet.BOUNDS.contains(x, y) && !toilet && g.roomShop.tween.getValue() == 0) {
            jumpOnToilet();
        }
    }

    /**
     * The target height is the seat height for the current toilet interior minus the pet's current
     * y. Example: seat 438 with the pet at 200 gives a 238 rise. The pet shrinks to 60% of its
     * size for the seat.
     */
    private void jumpOnToilet() {
        if(g.menu.openingMenu) g.menu.toggleMenu();
        g.playSound(a.jumpS[0]);
        toiletTarY = TOILET_SEAT[g.mainRoom.interior[1][MainRoom.TOILET]] - g.pet.spine.getY();
        origScale = g.pet.size;
        tarScale = g.pet.size * 0.6f;
        yVel = 1200;
        staticBubbles.clear();
        toilet = true;
    }

    /**
     * Launches at 800, which peaks near 128 above the seat, then falls back to height 0 and the
     * saved scale.
     */
    private void jumpOffToilet() {
        g.playSound(a.jumpS[1]);
        g.pet.setIdle();
        onToilet = false;
        toiletTarY = 0;
        tarScale = origScale;
        yVel = 800;
    }

    float clothesAlpha = 1;
    float toiletAnimDuration;
    /**
     * Clothes fade out at 1 per second, so a full fade takes 1 s. The fade ends early when neither
     * shirt nor hat is visible, and then the washer starts. While the washer runs neither branch
     * applies, so the clothes stay hidden. Afterwards they fade back in over 1 s.
     */
    public void updateWasher() {
        // CLOTHES ALPHA.
        if(washerInitiated && clothesAlpha > 0 && !washerActive) {
            clothesAlpha -= delta * 1;
            if(clothesAlpha <= 0 || (!g.pet.shirtVisible && !g.pet.hatVisible)) {
                washerInitiated = false;
                clothesAlpha = 0;
                startWasher();
            }
            g.pet.setClothesAlpha(clothesAlpha);
        } else if(!washerActive && clothesAlpha < 1) {
            clothesAlpha += delta * 1;
            if(clothesAlpha >= 1) clothesAlpha = 1;
            g.pet.setClothesAlpha(clothesAlpha);
        }

        // Stat 1 gets delta * 0.07 only while the washer runs and a shirt or hat is visible.
        if(washerActive && (g.pet.shirtVisible || g.pet.hatVisible)) g.stats.modifyStat(1, delta * 0.07f);
    }

    /**
     * The value of washerTween drives the washer's lift, squash and tilt in draw. The value of
     * toiletTween squashes the toilet's height by up to 20%.
     */
    Tweenable washerTween = new Tweenable();
    Tweenable toiletTween = new Tweenable();
    boolean washerInitiated;
    /**
     * repeatYoyo(13) gives 14 plays of 0.45 s, about 6.3 s in total. The even count ends the yoyo
     * back at 0, so the washer comes to rest. The callback fires on completion.
     */
    public void startWasher() {
        if(washerActive) return;
        g.playSound(a.washingMachineS);
        this.washerActive = true;
        Tween.to(washerTween, 0, 0.45f).target(1).repeatYoyo(13, 0).ease(TweenEquations.easeInOutBounce).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                a.washingMachineS.stop();
                g.playSound(a.washerCompleteS);
                washerActive = false;
                washerSmoke.reset();
                washerSmoke.start();
            }
        }).start(m.tweenManager);
    }

    /**
     * The list is walked backwards so that removeIndex does not skip the next element. A poop is
     * dropped once its scale reaches 0.
     */
    private void updatePoop() {
        for(int i=poop.size-1; i>=0; i--) {
            Poop p = poop.get(i);
            p.update();
            if(p.scale <= 0) {
                poop.removeIndex(i);
            }
        }
    }

    /**
     * Smoke emitter positions indexed by the right-side interior choice. They use the same 12
     * slots as TOILET_SEAT.
     */
    static final float[] SMOKE_X = {392, 392, 392, 381, 381, 392, 395, 395, 392, 392, 392, 392};
    static final float[] SMOKE_Y = {411, 411, 411, 428, 428, 411, 424, 424, 411, 411, 411, 411};
    ParticleEffect washerSmoke = new ParticleEffect();
    ShapeRenderer debug = new ShapeRenderer();
    /**
     * Tap hit areas for the washer and the toilet.
     */
    Rectangle washerBounds = new Rectangle(326, 354, 160, 139);
    Rectangle toiletRect = new Rectangle(183, 339, 100, 186);
    /**
     * Holds at most three poops, each with a distinct index from 0 to 2.
     */
    Array<Poop> poop = new Array<Poop>();
    public void draw(float offsetX, TextureRegion[] tex) {
        // The two background regions are drawn with blending off, so they paint as fully opaque.
        b.disableBlending();
        b.draw(tex[1], offsetX, 380);
        b.draw(tex[0], offsetX, 0);
        b.enableBlending();

        for(Poop p : poop) {
            if(!p.inFront) p.draw(offsetX);
        }

        m.drawTexture(tex[MainRoom.WINDOW], offsetX + 395, tex[MainRoom.WINDOW].getRegionHeight()/2 + 515);

        b.draw(tex[MainRoom.SINK], offsetX + 4, 383);
        TextureRegion toiletTexture = tex[MainRoom.TOILET];
        // The origin is at the bottom centre, so the toiletTween squash shrinks the toilet toward
        // its base.
        b.draw(toiletTexture, offsetX + 238 - a.w(toiletTexture)/2f, 330, a.w(toiletTexture)/2f, 0, a.w(toiletTexture), a.h(toiletTexture), 1, 1-(toiletTween.getValue())*0.2f, 0);

        TextureRegion tRegion = tex[MainRoom.WASHER], tWashOn = tex[MainRoom.WASHER_ON];
        // With tween value v, the washer rises 80v, widens by 10v and flattens by 10v, and tilts
        // by sin(360v) * 20. Example: v = 0.25 gives a 20 lift, scale 1.025 by 0.975 and a 20
        // degree tilt.
        b.draw(washerActive ? tWashOn : tRegion, offsetX + 395 - a.w(tRegion)/2f, 346 + washerTween.getValue()*80, a.w(tRegion)/2f, 0, a.w(tRegion), a.h(tRegion), 1+washerTween.getValue()*0.1f, 1+washerTween.getValue()*-0.1f, MathUtils.sinDeg(washerTween.getValue()*360)*20);

        if(!washerSmoke.isComplete()) {
            washerSmoke.setPosition(offsetX + SMOKE_X[g.mainRoom.interior[1][MainRoom.RIGHT]], SMOKE_Y[g.mainRoom.interior[1][MainRoom.RIGHT]]);
            washerSmoke.draw(b, delta);
        }
    }

    /**
     * Syncs the toilet scale to the pet's current size when the room opens.
     */
    public void onRoomLoaded() {
        toiletScale = g.pet.size;
    }

    public void onLeaveRoom() {
        staticBubbles.clear();
    }

    /**
     * A rising bubble that sways by sin(deg) * 10 * size. Bigger bubbles rise and spin faster.
     * Alpha drops 0.7 per second, so a bubble lives about 1.43 s.
     */
    class Bubble {
        float posX, posY, alpha = 1, deg, size; // Size multiplier, starts from 0.5 to 1.
        TextureRegion texture;

        Bubble(float x, float y, float xDim, float yDim, TextureRegion texture) {
            this.texture = texture;
            this.size = MathUtils.random(0.5f, 1f);
            this.deg = MathUtils.random(360);
            this.posX = x + MathUtils.random(-xDim, xDim);
            this.posY = y + MathUtils.random(-yDim, yDim);
        }

        void update() {
            deg += delta * 80 * size;
            posY += delta * 70 * size;
            alpha -= delta * 0.7f;
        }

        void draw(float offsetX) {
            b.setColor(1, 1, 1, Math.max(alpha, 0));
            m.drawTexture(texture, posX + MathUtils.sinDeg(deg) * 10 * size + offsetX, posY, false, false, size, 0);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Its radius is size * 14.5 - 5, so from 2.25 to 9.5. Alpha only falls, at 5 per second, once
     * shower hits have pushed tarAlpha below it.
     */
    class StaticBubble {
        Circle bounds = new Circle();
        float alpha = 1, tarAlpha = 1;
        float rotation;
        float size;

        StaticBubble(float x, float y) {
            size = MathUtils.random(0.5f, 1f);
            bounds.set(x, y, size / 2f * 29 - 5);
            rotation = MathUtils.random(-20, 20);
        }

        void update() {
            if(alpha > tarAlpha) alpha -= delta * 5;
        }

        void draw(float offsetX) {
            b.setColor(1, 1, 1, Math.max(0, alpha));
            m.drawTexture(a.bubbleR, bounds.x + offsetX, bounds.y, size, rotation);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * A drop with radius 5 that falls 280 to 520 per second. Each frame it overlaps a static
     * bubble costs 0.3 alpha, so a 0.8 drop is removed after three such hits.
     */
    class ShowerDrop {
        Circle bounds;
        float alpha, speedMult;

        ShowerDrop(float x, float y) {
            bounds = new Circle();
            bounds.set(x, y, 5);
            alpha = MathUtils.random(0.3f, 0.8f);
            speedMult = MathUtils.random(0.7f, 1.3f);
        }

        void update() {
            bounds.y -= delta * 400 * speedMult;
        }

        void draw(float offsetX) {
            b.setColor(1, 1, 1, Math.max(0, alpha));
            m.drawTexture(a.waterDropR, bounds.x + offsetX, bounds.y);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Each bubble is advanced and drawn before the fade check. The local b hides the outer field b
     * only inside this loop, while Bubble.draw still uses the field.
     */
    void renderBubbles(float offsetX) {
        for(int i=bubbles.size-1; i>=0; i--) {
            Bubble b = bubbles.get(i);
            b.update();
            b.draw(offsetX);
            if(b.alpha <= 0) bubbles.removeIndex(i);
        }
    }

    void renderBrushBubbles(float offsetX) {
        for(int i=brushBubbles.size-1; i>=0; i--) {
            Bubble b = brushBubbles.get(i);
            b.update();
            b.draw(offsetX);
            if(b.alpha <= 0) brushBubbles.removeIndex(i);
        }
    }

    /**
     * Each static bubble that fades out adds a fixed small amount to stat 1, so rinsing is
     * rewarded per bubble.
     */
    void renderStaticBubbles(float offsetX) {
        for(int i=staticBubbles.size-1; i>=0; i--) {
            StaticBubble b = staticBubbles.get(i);
            b.update();
            b.draw(offsetX);
            if(b.alpha <= 0) {
                staticBubbles.removeIndex(i);
                g.stats.modifyStat(1, 0.0033333336f);
            }
        }
    }

    /**
     * Every drop is checked against every static bubble each frame, so the cost grows with the
     * product of the two counts. Overlaps lower both the drop's alpha and the bubble's target
     * alpha.
     */
    void renderShowerDrops(float offsetX) {
        for(int i=showerDrops.size-1; i>=0; i--) {
            ShowerDrop d = showerDrops.get(i);
            d.update();
            d.draw(offsetX);
            for(StaticBubble sb : staticBubbles) {
                if(Intersector.overlaps(sb.bounds, d.bounds)) {
                    sb.tarAlpha -= 0.3f;
                    d.alpha -= 0.3f;
                }
            }
            if(d.bounds.y < -30 || d.alpha <= 0) showerDrops.removeIndex(i);
        }
    }

    /**
     * On release, the brush loop stops and brushSound is reset so the next contact restarts it.
     * Stat 1 at 0.95 or above plays brushing_done before looping idle0.
     */
    DragableListener brushListener = new DragableListener() {
        @Override
        public void releasedObject(float posX, float posY) {
            a.brush_teethS.stop();
            brushSound = -1;
            if(g.stats.stat[1] >= 0.95f) {
                g.pet.setAnimation("brushing_done", false);
                g.pet.addAnimation("idle0", true);
            } else {
                g.pet.setIdle();
            }
        }
    };

    /**
     * Draw order sets layering: the glass back, then the resting brush, then the glass front, so a
     * resting brush appears inside the glass. The dragged brush, bubbles, tools, front poop, drops
     * and the shared event are drawn on top.
     */
    public void drawInFront(float offsetX) {
        b.draw(a.bucketR, offsetX + 10, 170);
        m.drawTexture(a.glassBkR, offsetX + 378, 143 + a.h(a.glassR));

        if(brush.atOrigin) m.drawTexture(a.brushIdleR, offsetX + brushBounds.x + 10, brushBounds.y + 50, 1, 0);
        m.drawTexture(a.glassR, offsetX + 378, 143 + a.h(a.glassR)/2f);
        renderBrushBubbles(offsetX);

        if(!brush.atOrigin) brush.draw(a.brushR, offsetX - 80, 20, 1, 0);
        renderStaticBubbles(offsetX);
        renderBubbles(offsetX);
        sponge.draw(a.spongeR, offsetX, 0, 1, 0);
        shower.draw(a.showerR, offsetX, 240, 1, 0);

        for(Poop p : poop) {
            if(p.inFront) p.draw(offsetX);
        }

        renderShowerDrops(offsetX);
        // The shared event is drawn here only while room 1 owns it.
        if(g.mainRoom.randomEvent.active() && g.mainRoom.roomWithEvent == 1) {
            g.mainRoom.randomEvent.render(delta);
            g.mainRoom.randomEvent.setPosition(offsetX + 240, 400);
        }
    }

    /**
     * Ends the batch so the ShapeRenderer can draw, enables blending for the 0.6 alpha, outlines
     * the Pet.BOUNDS polygon in a 480 by 800 view, then restarts the batch.
     */
    private void drawDebug() {
        b.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Line);
        debug.polygon(Pet.BOUNDS.getTransformedVertices());
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        b.begin();
    }

    /**
     * Seat heights indexed by the toilet interior choice, used by jumpOnToilet for the landing
     * height.
     */
    float[] TOILET_SEAT = {409, 409, 438, 438, 438, 409, 419, 419, 409, 409, 409, 409};

    /**
     * When an already used index is drawn, the labelled continue retries the while loop. A retry
     * always finds a free index eventually, because fewer than three poops means one of 0 to 2 is
     * unused. Resetting poopT to 0 discards the leftover time beyond whole cooldowns.
     */
    public void updateAlways(float delta) {
        if(poopT >= POOP_CD) {
            int amount = Math.min(MathUtils.floor(poopT / POOP_CD), 3);
            outerloop:
            while(amount > 0 && poop.size < 3) {
                int index = MathUtils.random(2);
                for(Poop p : poop) {
                    if(p.index == index) continue outerloop;
                }
                poop.add(new Poop(g, index));
                amount--;
            }
            poopT = 0; // Reset for new cooldown.
        }
    }

    /**
     * Reports the washer as busy through the clothes fade-out, the run and the fade back in.
     */
    public boolean washerActive(){
        return (washerInitiated || clothesAlpha < 1 || washerActive);
    }
}
