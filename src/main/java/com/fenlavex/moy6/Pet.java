/*
 * Drives one animated character through a Spine skeleton: it plays mood-prefixed animations,
 * steers the pupil bones, applies clothing attachments and tints, and saves its appearance to
 * preferences. Each frame, update stores the frame time, aims or wanders the pupils, counts down
 * to a random special animation and pokes the pet on a touch inside BOUNDS. draw then starts any
 * queued animation and renders. Skeleton events come back through onEvent and turn into sounds or
 * game actions. setAnimation clears the queue, so a follow-up animation must be queued after it,
 * and the static BOUNDS is shared by every Pet.
 */
package com.fenlavex.moy6;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.shop.Colored;
import com.fenlavex.utils.shop.Helper;

import java.util.Random;

public class Pet extends BaseClass implements SpineListener {
    /**
     * Hit area for pokes, shared by every Pet. setLevelSize assigns it from Helper.PET_BOUNDS for
     * the current growth step, and update reads it only on a fresh touch while idle, so it must be
     * set before such a touch.
     */
    public static Polygon BOUNDS;

    /**
     * Full mood-prefixed names, matched exactly, so only these mood variants let the pupils follow
     * the touch point; glad_poked0 does, sad_poked0 does not.
     */
    public static String[] specificMoveEyesAnims = {
            "glad_poked0",
            "glad_poked1",
            "glad_poked2",
            "neutral_poked0",
            "sad_special1",
            "sad_special2",
            "sad_special3",
            "glad_special3"
    };
    /**
     * Bare names, checked under all three mood prefixes through isAnimationTypeActive, so any mood
     * of these animations lets lookAt drive the pupils.
     */
    public static String[] moveEyesAnims = {
            "idle0",
            "food_chew",
            "food_idle",
            "food_open",
            "talking",
            "walk",
            "jump0",
            "jump1",
            "jump2",
            "jump3",
            "treadmill"
    };

    /**
     * The pet must be in one of these before a poke or a special animation can start.
     */
    public static String[] idleAnimations = {
            "idle0",
    };
    public static String[] jumpingAnimations = {
            "jump0",
            "jump1",
            "jump2",
            "jump3",
            "jump_mouth0",
            "jump_mouth1",
            "jump_mouth2",
            "jump_mouth3",
    };
    public static String[] pokeAnimations = {
            "poked0",
            "poked1",
            "poked2",
            "poked3"
    };
    /**
     * Passed to MathUtils.random(int), which includes its bound, so special0 through special4 can
     * be chosen.
     */
    private static final int SPECIAL_ANIMATIONS = 4;
    /**
     * Same inclusive bound, so poke picks a suffix from 0 to 4.
     */
    private static final int POKED_ANIMATIONS = 4;

    public static final int ANIMS_JUMP = 4;

    /**
     * Largest pupil offset from eye_origin. moveEyes caps distances to it, and eyesLookAt always
     * uses the full radius.
     */
    public static final float EYE_RAD = 10.2f;

    /**
     * Prefix of the dirt timer's preference key, giving "chickenDirtT".
     */
    static final String savePrep = "chicken";

    /**
     * Glasses ids drawn in the Eyelashes slot instead of the Glasses slot; see equipGlasses.
     */
    final static int[] EYELASHES = {21, 22, 23, 24, 25};

    Random gen = new Random();
    /**
     * eyeT counts up to the random cooldown eyeCD between wander targets, and eyeTouchedT counts
     * seconds since the last touch. specialT counts down to the next special animation, the first
     * after 15 seconds. dirtT is persisted and grown by elapseTime, and delta keeps the latest
     * frame time for eyesLookAt.
     */
    float eyeT, eyeCD, eyeTouchedT, specialT = 15, dirtT, delta;
    public SpineObject spine; // this class is a wrapper for the spine library and adds some functionality

    /**
     * Item ids per clothing slot, each turned into an attachment name such as "hat/hat" + id. The
     * visible flags decide whether that attachment is shown at all.
     */
    public int hat, shirt, glasses, beard, skin, pupils;
    public boolean hatVisible, shirtVisible, beardVisible, glassesVisible;
    /**
     * Each tint starts as a random entry of Colors.CLOTHES_COLORS, wrapped in a new Color so later
     * set() calls change only this pet's copy.
     */
    public Color shirtColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color hatColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color glassesColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color beardColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color skinColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public float size;
    public int mood; // 0 for sad, 1 for neutral, 2 for glad
    /**
     * queuedAnim and its name and loop flag hold an animation that draw starts when the current
     * one completes. shadowActive remembers whether the shadow is shown, so setFat can redraw it
     * in the matching variant.
     */
    boolean fat, queuedAnim, queuedAnimLoop, shadowActive = true;
    String queuedAnimName;

    /**
     * eye is the current left pupil position, eye_target the point it eases toward, and eye_origin
     * the rest point that targets are offset from, all in the pupil bone's local coordinates.
     */
    Vector2 eye = new Vector2(), eye_target = new Vector2(), eye_origin = new Vector2();

    public static final int DIRT_SPOTS = 3;
    private static final float EYE_DISTANCE = 100; // the distance between pet's eyes

    public final static String[] moodPrepend = {"sad", "neutral", "glad"};

    /**
     * Only the player's pet loads saved appearance and takes its fat and dirt state from g.stats.
     */
    boolean player;

    public Pet(Game g, boolean player) {
        super(g);
        this.player = player;

        // Starts on glad_idle0 with skin0. Registering as listener routes skeleton events to
        // onEvent.
        spine = new SpineObject(g, a.moyD, "glad_idle0", 0, "skin0");
        spine.setListener(this);


        // Cached once: every eye update writes the two pupil bones, and eyesLookAt reads the world
        // position of Eyes.
        pupilLeftBone = spine.getSkel().findBone("Pupil_Left");
        pupilRightBone = spine.getSkel().findBone("Pupil_Right");
        eyeCenter = spine.getSkel().findBone("Eyes");

        // The pupil's setup position becomes both the starting eye position and the rest point
        // that wander and look targets are placed around.
        eye.x = eye_origin.x = eye_target.y = eye_origin.x = pupilLeftBone.getX();
        eye.y = eye_origin.y = eye_target.y = eye_origin.y = pupilLeftBone.getY();

        if (player) loadData();
        // Runs after loading, so the pet starts without the Fat attachment even if
        // equipDefaultSkin chose it. Because shadowActive starts true, it also shows the shadow0
        // attachment.
        setFat(false);
    }

    /**
     * The "shirt" key marks that an appearance was saved. Without it, the random tints and zero
     * ids stay and no slots are touched; dirtT is read either way.
     */
    public void loadData() {
        if (prefs.contains("shirt")) {
            shirt = prefs.getInteger("shirt");
            shirtColor.set(tryToLoadColor("shirtColor")); // falls back to a random color if none can be loaded
            skinColor.set(tryToLoadColor("skinColor"));
            hat = prefs.getInteger("hat");
            hatColor.set(tryToLoadColor("hatColor"));
            glasses = prefs.getInteger("glasses");
            glassesColor.set(tryToLoadColor("glassesColor"));
            // Only beard passes its current value as the fallback for a missing key.
            beard = prefs.getInteger("beard", beard);
            beardColor.set(tryToLoadColor("beardColor"));
            skin = prefs.getInteger("skin");
            pupils = prefs.getInteger("pupils");

            shirtVisible = prefs.getBoolean("shirtVisible");
            hatVisible = prefs.getBoolean("hatVisible");
            beardVisible = prefs.getBoolean("beardVisible");
            glassesVisible = prefs.getBoolean("glassesVisible");

            // Pushes the loaded ids, visibilities and tints onto the skeleton.
            resetClothes();
        }

        dirtT = prefs.getFloat(savePrep + "DirtT");
    }

    /**
     * Parses the hex string that saveData wrote with Color.toString. An empty string or any parse
     * failure falls through to a random clothes color, which callers copy in with set() rather
     * than keep.
     */
    Color tryToLoadColor(String str) {
        try {
            String colorString = prefs.getString(str);
            if (colorString.length() > 0)
                return Color.valueOf(colorString);
        } catch (Exception e) {

        }
        return Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
    }

    /**
     * Uses the same keys loadData reads; tints are stored as hex strings through toString.
     */
    public void saveData() {
        prefs.putInteger("shirt", shirt);
        prefs.putString("shirtColor", shirtColor.toString());
        prefs.putInteger("hat", hat);
        prefs.putString("hatColor", hatColor.toString());
        prefs.putInteger("glasses", glasses);
        prefs.putString("glassesColor", glassesColor.toString());
        prefs.putInteger("beard", beard);
        prefs.putString("beardColor", beardColor.toString());
        prefs.putInteger("skin", skin);
        prefs.putString("skinColor", skinColor.toString());
        prefs.putInteger("pupils", pupils);

        prefs.putBoolean("shirtVisible", shirtVisible);
        prefs.putBoolean("hatVisible", hatVisible);
        prefs.putBoolean("beardVisible", beardVisible);
        prefs.putBoolean("glassesVisible", glassesVisible);

        prefs.putFloat(savePrep + "DirtT", dirtT);
    }

    public void elapseTime(int dt) {
        // Adds 60 per unit of dt, so dt 3 adds 180.
        dirtT += 60 * dt;
    }

    /**
     * Each name is checked under all three mood prefixes. Returns true on the first match and
     * false for an empty array.
     */
    public boolean isAnimationTypeActive(String[] _anims) {
        for (int i = 0; i < _anims.length; i++)
            if (isAnimationActive(_anims[i])) return true;
        return false;
    }

    public void poke() {
        // Ignored while chewing or while a poke already plays, so a poke never restarts itself. In
        // mood 1, "poked2" plays as "neutral_poked2".
        if (isAnimationActive("food_chew") || isAnimationTypeActive(pokeAnimations)) return;
        setAnimation("poked" + MathUtils.random(POKED_ANIMATIONS), false);
        // Must follow setAnimation, which clears any queued animation; draw starts idle0 once the
        // poke finishes.
        queueIdle();
    }

    /**
     * Every eyeCD seconds, picks a target at a random angle and a distance up to EYE_RAD around
     * eye_origin. Between picks, eye moves 5% of the remaining gap per call, so the speed depends
     * on the call rate. eyeCD starts at 0, so the first call picks a target at once.
     */
    public void moveEyesRandomly(float delta) {
        eyeT += delta;
        if (eyeT > eyeCD) {
            eyeT = 0;
            // Cooldown between 1.5 and 4 seconds.
            eyeCD = gen.nextFloat() * 2.5f + 1.5f;
            int angle = MathUtils.random(360);
            float distance = MathUtils.random(EYE_RAD);
            eye_target.set(eye_origin.x + distance * MathUtils.cosDeg(angle), eye_origin.y + distance * MathUtils.sinDeg(angle));
        }
        eye.lerp(eye_target, 0.05f);
        updateEyePosition();
    }

    Bone pupilLeftBone, pupilRightBone, eyeCenter;

    public void setIdle() {
        setAnimation("idle0", true);
    }

    public void setShadowActive(boolean active) {
        shadowActive = active;
        // shadow1 when fat, shadow0 otherwise; null hides the shadow.
        spine.getSkel().setAttachment("moy/body/shadow", active ? "moy/body/shadow" + (fat ? 1 : 0) : null);
    }

    /**
     * The touch check short-circuits, so BOUNDS is read only when a new touch arrives while idle,
     * and the poke is skipped in room 2, with the fridge open or with an app window open.
     */
    public void update(float delta) {
        this.delta = delta;

        // set eye position
        lookAt(g.x, g.y);

        // The timer runs only while specials are allowed. Once it drops below zero, it rearms to
        // 18–35 seconds, plays one of special0 to special4 and queues idle.
        if (specialAnimationPossible()) {
            specialT -= delta;
            if (specialT < 0) {
                specialT = MathUtils.random(18f, 35f);
                setAnimation("special" + MathUtils.random(SPECIAL_ANIMATIONS), false);
                queueIdle();
            }
        }

        // touching it
        if (m.justTouched
                && isAnimationTypeActive(idleAnimations)
                && BOUNDS.contains(m.x, m.y)
                && g.mainRoom.room != 2
                && !g.mainRoom.kitchen.fridgeOpen
                && !g.menu.appWindowOpen) poke();
    }

    /**
     * Specials need the pet idle, the room neither 2 nor 3, the sponge inactive and no static
     * bubbles left.
     */
    boolean specialAnimationPossible() {
        return isAnimationTypeActive(idleAnimations)
                && g.mainRoom.room != 2
                && !g.mainRoom.bathroom.sponge.active()
                && g.mainRoom.bathroom.staticBubbles.size == 0
                && g.mainRoom.room != 3;
    }

    /**
     * Takes the same stat that getHygiene returns. Below 0.6, each of the three dirt spots shows
     * with alpha 1 - dirt / 0.6, so 0.3 gives 0.5 and 0 gives fully opaque. At 0.6 or more, the
     * spots are removed.
     */
    public void setDirt(float dirt) {
        for (int i = 0; i < DIRT_SPOTS; i++) {
            Skeleton skel = spine.getSkel();
            if (dirt < 0.6f) {
                skel.findSlot("moy/misc/dirt" + i).setAttachment(skel.getAttachment("moy/misc/dirt" + i, "moy/misc/dirt" + i));
                skel.findSlot("moy/misc/dirt" + i).getColor().a = 1f - dirt / 0.6f;
            } else if (skel.findSlot("moy/misc/dirt" + i).getAttachment() != null)
                skel.findSlot("moy/misc/dirt" + i).setAttachment(null);
        }
    }

    public float getHygiene() {
        return g.stats.stat[1];
    }

    public void setAnimation(String anim, boolean loop) {
        setAnimation(anim, 0, loop);
    }

    /**
     * Prefixes the current mood and, when variations > 0, adds a random suffix below it; mood 0,
     * "special" and 3 variations can give "sad_special2". Clears any queued animation, so callers
     * must queue afterwards.
     */
    public void setAnimation(String anim, int variations, boolean loop) {
        queuedAnim = false;
        spine.setAnimation(moodPrepend[mood] + "_" + anim + (variations > 0 ? MathUtils.random(variations - 1) : ""), loop);
    }

    public void addAnimation(String anim, boolean loop) {
        addAnimation(anim, 0, loop);
    }

    public void addAnimation(String anim, int variations, boolean loop) {
        // Builds names like setAnimation but appends to the spine's queue and leaves queuedAnim
        // untouched.
        spine.addAnimation(moodPrepend[mood] + "_" + anim + (variations > 0 ? MathUtils.random(variations - 1) : ""), loop);
    }

    /**
     * Pupils are driven by code only during the listed animations. Otherwise eye copies the
     * position the animation gives the bone, so a later switch back starts easing from there.
     */
    public void lookAt(float x, float y) {
        if (isAnimationTypeActive(moveEyesAnims) || specificAnimation(specificMoveEyesAnims))
            eyesLookAt(x, y);
        else {
            eye.x = pupilLeftBone.getX();
            eye.y = pupilLeftBone.getY();
        }
    }

    /**
     * Unlike isAnimationTypeActive, matches names exactly, without adding mood prefixes.
     */
    private boolean specificAnimation(String[] anims) {
        for (String s : anims) if (spine.isAnimationActive(s)) return true;
        return false;
    }

    /**
     * Both pupils share eye.y, and the right one sits EYE_DISTANCE further along x.
     */
    public void updateEyePosition() {
        pupilLeftBone.setX(eye.x);
        pupilLeftBone.setY(eye.y);
        pupilRightBone.setX(eye.x + EYE_DISTANCE);
        pupilRightBone.setY(eye.y);
    }

    /**
     * Returns false while spine is unset. Otherwise it is true if the name is active under any
     * mood prefix, so callers need not know the mood.
     */
    public boolean isAnimationActive(String filter) {
        if (spine == null) return false;
        return spine.isAnimationActive(moodPrepend[0] + "_" + filter) ||
                spine.isAnimationActive(moodPrepend[1] + "_" + filter) ||
                spine.isAnimationActive(moodPrepend[2] + "_" + filter);
    }

    public void draw(float x, float y, float delta) {
        // Fires only once, because setAnimation clears queuedAnim. The mood prefix is added now,
        // from the mood current at this moment.
        if (spine.isComplete() && queuedAnim) setAnimation(queuedAnimName, queuedAnimLoop);
        spine.setPosition(x, y);
        spine.render(delta);
    }

    public void setSize(float size) {
        this.size = size;
        spine.setSize(size);
    }

    public void setRotation(float angle) {
        spine.setRotation(angle, "rotation");
    }

    public float getRotation() {
        return spine.getRotation("rotation");
    }

    /**
     * Distance is made non-negative and capped at EYE_RAD, so -15 becomes 10.2. The eye eases 10%
     * per call, twice the rate of the look and wander paths.
     */
    public void moveEyes(float angle, float distance) {
        distance = Math.min(EYE_RAD, Math.abs(distance));
        eye_target.set(eye_origin.x + distance * MathUtils.cosDeg(angle), eye_origin.y + distance * MathUtils.sinDeg(angle));
        eye.lerp(eye_target, 0.1f);
        updateEyePosition();
    }

    void eyesLookAt(float x, float y) {
        // Any ongoing touch resets the timer. For 3 seconds after the last touch, the pupils aim
        // at (x, y) from the Eyes bone's world position at full EYE_RAD; after that they wander.
        if (Gdx.input.isTouched()) eyeTouchedT = 0;
        eyeTouchedT += delta;
        if (eyeTouchedT < 3) {
            float angle = Tools.getAngle(eyeCenter.getWorldX(), eyeCenter.getWorldY(), x, y);
            eye_target.set(eye_origin.x + EYE_RAD * MathUtils.cosDeg(angle), eye_origin.y + EYE_RAD * MathUtils.sinDeg(angle));
            eye.lerp(eye_target, 0.05f);
            updateEyePosition();
        } else
            moveEyesRandomly(delta);
    }

    @Override
    public void onEvent(String event) {
        // Stops at the first matching name. Food-refuse sounds play only while g.app is null,
        // "grow" starts level-up growth, and "basket" throws the ball only while the basket app is
        // current.
        if (event.equals("glad_food_refuse") && g.app == null) g.playSound(a.glad_food_refuseS, 1);
        else if (event.equals("glad_poked0")) g.playSound(a.glad_poked0S, 1);
        else if (event.equals("glad_poked1")) g.playSound(a.glad_poked1S, 1);
        else if (event.equals("glad_poked2")) g.playSound(a.glad_poked2S, 1);
        else if (event.equals("glad_poked3")) g.playSound(a.glad_poked3S, 1);
        else if (event.equals("glad_poked4")) g.playSound(a.glad_poked4S, 1);
        else if (event.equals("glad_special0")) g.playSound(a.glad_special0S, 1);
        else if (event.equals("glad_special1")) g.playSound(a.glad_special1S, 1);
        else if (event.equals("glad_special2")) g.playSound(a.glad_special2S, 1);
        else if (event.equals("glad_special3")) g.playSound(a.glad_special3S, 1);
        else if (event.equals("glad_special4")) g.playSound(a.glad_special4S, 1);
        else if (event.equals("glad_special5")) g.playSound(a.glad_special5S, 1);
        else if (event.equals("neutral_food_refuse") && g.app == null) g.playSound(a.neutral_food_refuseS, 1);
        else if (event.equals("neutral_poked0")) g.playSound(a.neutral_poked0S, 1);
        else if (event.equals("neutral_poked2")) g.playSound(a.neutral_poked2S, 1);
        else if (event.equals("neutral_poked3")) g.playSound(a.neutral_poked3S, 1);
        else if (event.equals("neutral_special0")) g.playSound(a.neutral_special0S, 1);
        else if (event.equals("sad_food_refuse") && g.app == null) g.playSound(a.sad_food_refuseS, 1);
        else if (event.equals("grow")) g.levelUp.startGrowing();
        else if (event.equals("sad_poked0")) g.playSound(a.sad_poked0S, 1);
        else if (event.equals("sad_poked1")) g.playSound(a.sad_poked1S, 1);
        else if (event.equals("sad_poked2")) g.playSound(a.sad_poked2S, 1);
        else if (event.equals("sad_poked4")) g.playSound(a.sad_poked4S, 1);
        else if (event.equals("sad_special0")) g.playSound(a.sad_special0S, 1);
        else if (event.equals("sad_special3")) g.playSound(a.sad_special3S, 1);
        else if (event.equals("sad_special4")) g.playSound(a.sad_special4S, 1);
        else if (event.equals("sad_special5")) g.playSound(a.sad_special5S, 1);
        else if (event.equals("thud")) g.playSound(a.thudS, 1);
        else if (event.equals("bling")) g.playSound(a.blingS, 1);
        else if (event.equals("treadmill")) g.playSound(a.treadmillS, 1);
        else if (event.equals("fart")) g.playSound(a.fartS, 1);
        else if (event.equals("sleep_idle")) g.playSound(a.sleep_idleS, 1);
        else if (event.equals("basket") && g.app == g.appLoader.basket) g.appLoader.basket.throwBall();
        else if (event.equals("lvlup_long0")) g.playSound(a.lvlup_long0S, 1);
        else if (event.equals("lvlup_long1")) g.playSound(a.lvlup_long1S, 1);
        else if (event.equals("intro_part2")) g.playSound(a.intro_part2S, 1);
        else if (event.equals("blow")) g.playSound(a.blowS, 1);

        // These loops run whatever the chain matched. "evolution" + i and "lvlup" + i pick the
        // sound at index i, so "lvlup2" plays a.levelupS[2].
        for (int i = 0; i < a.evolutionS.length; i++)
            if (event.equals("evolution" + i))
                g.playSound(a.evolutionS[i]);

        for (int i = 0; i < a.levelupS.length; i++)
            if (event.equals("lvlup" + i))
                g.playSound(a.levelupS[i]);
    }

    /**
     * Reapplies every stored id, with the skin first and then each clothing slot.
     */
    public void resetClothes() {
        equipDefaultSkin();
        equipDefaultShirt();
        equipDefaultHat();
        equipDefaultGlasses();
        equipDefaultBeard();
        equipDefaultPupils();
    }

    public void equipDefaultBeard() {
        equipBeard(beard);
    }

    public void equipDefaultShirt() {
        equipShirt(shirt);
    }

    public void equipDefaultHat() {
        equipHat(hat);
    }

    public void equipDefaultGlasses() {
        equipGlasses(glasses);
    }

    public void equipDefaultPupils() {
        equipPupils(pupils);
    }

    public void equipDefaultSkin() {
        equipSkin(skin);
        // Once g.stats exists, the player's pet is also made fat when stat[3] is below 0.5 and
        // gets its dirt from stat[1].
        if (player && g.stats != null) {
            setFat(g.stats.stat[3] < 0.5f);
            setDirt(g.stats.stat[1]);
        }
    }

    /**
     * Tint applies only to ids in Colored.SHIRT; other ids reset to white, so a tint from an
     * earlier shirt does not carry over.
     */
    public void equipShirt(int id) {
        Skeleton skel = spine.getSkel();
        skel.setAttachment("Shirt", shirtVisible ? "shirt/shirt" + id : null);
        if (Tools.arrayContainsValue(Colored.SHIRT, id))
            skel.findSlot("Shirt").getColor().set(shirtColor);
        else skel.findSlot("Shirt").getColor().set(Color.WHITE);
    }


    public void equipSkin(int id) {
        Skeleton skel = spine.getSkel();
        spine.setSkin("skin" + id);
        // Body, both lids and Fat get the same tint, so the fat overlay and eyelids match the
        // body.
        if (Tools.arrayContainsValue(Colored.SKIN, id)) {
            skel.findSlot("Body").getColor().set(skinColor);
            skel.findSlot("Lid_Left").getColor().set(skinColor);
            skel.findSlot("Lid_Right").getColor().set(skinColor);
            skel.findSlot("Fat").getColor().set(skinColor);
        } else {
            skel.findSlot("Body").getColor().set(Color.WHITE);
            skel.findSlot("Lid_Left").getColor().set(Color.WHITE);
            skel.findSlot("Lid_Right").getColor().set(Color.WHITE);
            skel.findSlot("Fat").getColor().set(Color.WHITE);
        }
    }

    public void equipGlasses(int id) {
        Skeleton skel = spine.getSkel();
        // Ids 21–25 go to the Eyelashes slot and all others to Glasses. The unused slot is
        // cleared, so at most one holds an attachment; id 22 puts "glasses/glasses22" in Eyelashes
        // and empties Glasses.
        String eyelashSlot = Tools.arrayContainsValue(EYELASHES, id) ? "Eyelashes" : "Glasses";
        String otherSlot = Tools.arrayContainsValue(EYELASHES, id) ? "Glasses" : "Eyelashes";

        skel.findSlot(eyelashSlot).setAttachment(glassesVisible ? skel.getAttachment(eyelashSlot, "glasses/glasses" + id) : null);
        skel.findSlot(otherSlot).setAttachment(null);

        if (Tools.arrayContainsValue(Colored.GLASSES, id))
            skel.findSlot(eyelashSlot).getColor().set(glassesColor);
        else skel.findSlot(eyelashSlot).getColor().set(Color.WHITE);
    }

    public void equipHat(int id) {
        Skeleton skel = spine.getSkel();
        skel.findSlot("Hat").setAttachment(hatVisible ? skel.getAttachment("Hat", "hat/hat" + id) : null);
        // Same white reset as the shirt for ids outside Colored.HAT.
        if (Tools.arrayContainsValue(Colored.HAT, id))
            skel.findSlot("Hat").getColor().set(hatColor);
        else skel.findSlot("Hat").getColor().set(Color.WHITE);
    }

    public void equipBeard(int id) {
        Skeleton skel = spine.getSkel();
        skel.findSlot("Beard").setAttachment(beardVisible ? skel.getAttachment("Beard", "beard/beard" + id) : null);
        if (Tools.arrayContainsValue(Colored.BEARD, id))
            skel.findSlot("Beard").getColor().set(beardColor);
        else skel.findSlot("Beard").getColor().set(Color.WHITE);
    }

    public void equipPupils(int id) {
        Skeleton skel = spine.getSkel();
        // Both pupils use the same image and are never hidden or tinted here.
        skel.findSlot("Pupil_Left").setAttachment(skel.getAttachment("Pupil_Left", "eyes/pupil" + id));
        skel.findSlot("Pupil_Right").setAttachment(skel.getAttachment("Pupil_Right", "eyes/pupil" + id));
    }

    /**
     * Held until draw sees the current animation complete; any later setAnimation call drops it.
     */
    public void queueAnimation(String animName, boolean loop) {
        queuedAnim = true;
        queuedAnimName = animName;
        queuedAnimLoop = loop;
    }

    public void queueIdle() {
        queueAnimation("idle0", true);
    }

    /**
     * Copies the current slot colors, so only alpha changes and the tint stays. Only the shirt and
     * hat are affected.
     */
    public void setClothesAlpha(float alpha) {
        Color shirtColor = spine.getSkel().findSlot("Shirt").getColor().cpy();
        Color hatColor = spine.getSkel().findSlot("Hat").getColor().cpy();
        hatColor.a = alpha;
        shirtColor.a = alpha;
        spine.setSlotColor("Shirt", shirtColor);
        spine.setSlotColor("Hat", hatColor);
    }

    public void reset() {
        // Clears running animations before re-equipping, idling and turning the shadow back on.
        spine.clearAnimations();
        resetClothes();
        setIdle();
        setShadowActive(true);
    }

    public void setShadowAlpha(float alpha) {
        // Copies the current color so only alpha changes.
        Color color = spine.getSkel().findSlot("moy/body/shadow").getColor().cpy();
        color.a = alpha;
        spine.setSlotColor("moy/body/shadow", color);
    }

    public void setLevelSize() {
        // Growth step is min(ceil((level - 1) / 3), 5): 0 at level 1, 2 at level 5 and 5 from
        // level 16. Size is 0.5 + 0.1 per step, from 0.5 to 1.0, and the same step indexes the
        // mouth circle and hit-area arrays.
        int interval = Math.min(MathUtils.ceil((g.stats.level - 1) / 3f), 5);
        float s = MathUtils.clamp(0.5f + interval * .1f, .5f, 1f);
        g.mainRoom.kitchen.mouthCircle = Helper.MOUTH_BOUNDS[interval];
        Pet.BOUNDS = Helper.PET_BOUNDS[interval];
        m.out("Level Size: " + s + " Interval: " + interval);
        setSize(s);
        g.mainRoom.bathroom.toiletScale = s;
    }

    public void setFat(boolean f) {
        // fat must be stored before setShadowActive reads it to pick shadow0 or shadow1. Passing
        // shadowActive keeps the shadow's current on or off state.
        spine.getSkel().setAttachment("Fat", f ? "Fat" : null);
        fat = f;
        setShadowActive(shadowActive);
    }

}
