/*
 * Runs one explorable room in which the player's pet walks, double-jumps, is fired from a cannon,
 * catches falling drops in a bucket and can start the cupcakes and dance-machine activities. load
 * starts asynchronous loading, and update polls the AssetManager until it finishes. After that,
 * onAssetsLoaded builds the cannon and resets input, and every later update steps each sub-system,
 * the camera and the pet's physics. The player's world hitbox is the shared bounds rectangle, and
 * flags such as inCannon, cannonFlying, usingBucket and dancing decide which movement,
 * interactions and drawing happen. draw renders the world through the camera first, then the UI in
 * a fixed 800x480 space.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

/**
 * The pet's position lives in bounds, with x as the left edge and y as the feet. Drawing and
 * interaction checks use the horizontal centre, bounds.x + bounds.width / 2.
 */
public class Highschool extends AppHandler {

    protected static final String folder = "rooms/highschool";
    /**
     * GRAVITY is subtracted per 1/60 s step, so it scales with delta * 60. At 60 fps, a JUMP_FORCE
     * of 550 loses 25 per frame and reaches its apex after about 22 frames. BUCKET_BOOST
     * multiplies walking speed from 260 to 416 px/s while carrying the bucket.
     */
    final static float GRAVITY = 25f, PET_SCALE = 0.9f, JUMP_FORCE = 550f, RUN_SPEED = 260, BUCKET_BOOST = 1.6f;
    /**
     * MIN_X and MAX_X limit the camera, and MAX_X also caps how far right the pet can walk. MUSIC
     * is the track number spliced into the music file path.
     */
    final static int MAX_X = 3274, MIN_X = -962, MUSIC = 29;
    /**
     * The letters are spliced into the arrow sound file names, and symbolSound is filled in the
     * same order.
     */
    static final String[] arrowSound = {"l", "d", "u", "r"};
    static final float TWEEN_DURATION = 0.3f, TWEEN_DST = 145;
    /**
     * The floor height in world units, where landing snaps the pet and where the shadow is fully
     * visible.
     */
    static final float GROUND = 170;
    int peersConnected, searchStringDots, timesJumped, danceMachineIndex, playerIndex, chatCategory, chatSubject, chatDisplayCategory;
    Array<Friend> friends;

    TextureRegion discoTetherR, discoGlareR, exitR, symbolR[], subjectR[], chatBubbleR, danceArrowR[], interactR, globeR, magnifyGlassR, powerbarBackR, banjoR, chatBarR, ropeR, tabR, tabActiveR, wallFrontR, bucketR, bathroomR, balloonsR, ballR, flagR[], danceLineR, stageR, logoR, dropR, powerbarFrontR, lockersR, windowR, dancemachineR, powerbarR, targetR, pvpRandomR, pvpFriendR, pvpMoveR, pvpConnectR, pvpDisconnectR, trumpetR, drumsR, emojiR[], textR[], pvpArrowR, discoBallR, pvpChatR, cannonR, hoopR, kitchenR, chatCatR[], cupcakeR[];
    /**
     * Each row is one of the arrays created in the constructor, so filling those arrays during
     * loading also fills the rows. chatDisplayCategory picks the row and chatSubject the entry.
     */
    TextureRegion[][] chatR;
    Sound[] symbolSound;
    SkeletonData cannonD;
    /**
     * Drops are recycled through this pool instead of being allocated each time one spawns.
     */
    private final Pool<Highschool.Drop> dropPool;
    Array<DanceMachine> dancemachines;
    /**
     * velX and velY are the pet's velocity in units per second. lastMovedT counts seconds since
     * the last walk or jump and decides whether the eyes follow movement or wander. prevSkelX and
     * prevSkelY hold last frame's skeleton position.
     */
    float lastMovedT, pvpArrowDeg, playerDeltaX, playerDeltaY, spawnDropT, prevSkelX, prevSkelY, searchStringT, x, y, delta, magDeg, interractCD, velY, velX, petRotation, absDeltaX, absDeltaY, discoRotation, discoFlipT, chatBubbleT;
    /**
     * flyCoinX and flyCoinY are paired by index (12 entries) and trace the arc the cannon shot
     * flies along. dropSpawnX and dropSpawnY are likewise paired (11 entries).
     */
    float[] flyCoinX, flyCoinY, dropSpawnX, dropSpawnY;

    ShapeRenderer debug;
    AssetManager manager;
    Input input;
    OrthographicCamera cam;
    Tweenable moveTween, chatTween;
    Rectangle bounds, bucketBounds;
    Circle exitCirc, pvp0Circ, multiFeatureCirc;
    CamHandler camHandler;
    Cupcakes cupcakes;
    Array<Coin> flyCoins;
    Array<Drop> drops;
    ObjectShaker hoopShaker;
    CoinManager coinManager;
    Pet pet, bandPet[];
    SpineObject cannon;
    Bone jumpBone;

    Texture floorT, wallT;
    Vector3 mouse;
    Sound cannonS, splatS;

    /**
     * onGround stops vertical physics until a jump or cannon shot clears it. Movement input is
     * ignored while dancing or inCannon. The can* flags are recomputed every frame and gate both
     * the interact icon and the tap handling.
     */
    boolean tweening, isTouched, justTouched, multiplayer, inCannon, cannonFlying, onGround, canDance, canUseCannon, canPickupBucket, cannonBeingUsed, dancing, canUseCupcakes, discoFlipX, discoFlipY, usingBucket, multiplayerSearch;
    int discoFlipTurn;

    public Highschool(Game game) {
        super(game);
        bandPet = new Pet[3];
        symbolSound = new Sound[4];

        flagR = new TextureRegion[14];
        textR = new TextureRegion[8];
        symbolR = new TextureRegion[14];
        subjectR = new TextureRegion[5];
        emojiR = new TextureRegion[10];
        chatCatR = new TextureRegion[5];
        danceArrowR = new TextureRegion[4];
        cupcakeR = new TextureRegion[3];
        // chatR keeps references to these arrays rather than copies, which is why it can be built
        // before the regions are loaded.
        chatR = new TextureRegion[][]{emojiR, subjectR, symbolR, textR, flagR};

        // These three circles are in screen coordinates (800x480), matching the UI pass in draw
        // and the untransformed touch x, y.
        exitCirc = new Circle(750, 440, 40);
        bounds = new Rectangle(1100, GROUND, 55, 85);
        bucketBounds = new Rectangle(0, 0, 56, 25);
        pvp0Circ = new Circle(660, 440, 35);
        multiFeatureCirc = new Circle(750, GROUND, 35);

        dancemachines = new Array<>();
        friends = new Array<>();

        flyCoins = new Array<>();
        drops = new Array<>();
        // Drop is an inner class, so the pool has to create it through this outer instance.
        dropPool = new Pool<Highschool.Drop>() {
            @Override
            protected Highschool.Drop newObject() {
                return new Highschool.Drop();
            }
        };

        mouse = new Vector3();

        // Twelve coin positions follow the cannon trajectory. prepareCannon lifts each one by 30
        // before placing it.
        flyCoinX = new float[]{345, 542, 736, 927, 1115, 1302, 1485, 1667, 1844, 2020, 2194, 2363};
        flyCoinY = new float[]{237, 327, 401, 457, 497, 521, 527, 517, 491, 447, 387, 314};
        dropSpawnX = new float[]{2475, 2574, 2537, 2644, 2780, 2798, 2832, 2880, 2979, 3122, 3215};
        dropSpawnY = new float[]{576, 579, 629, 640, 639, 574, 593, 628, 636, 639, 660};

        manager = new AssetManager();
        input = new Input(game, this);
        landscape = true;

        // The three stage band pets share a hat. Pet 0 keeps its default skin and plays
        // glad_idle0, while pets 1 and 2 get skin 1 tinted blue and green and play dance_idle.
        for (int i = 0; i < 3; i++) {
            bandPet[i] = new Pet(game, false);
            String animation = "dance_idle";
            if (i == 0) {
                animation = "glad_idle0";
            }
            bandPet[i].spine.setAnimation(animation, true);
            bandPet[i].setSize(0.45f * PET_SCALE);
            bandPet[i].mood = 2;
            bandPet[i].hat = 38;
            bandPet[i].hatVisible = true;
            if (i == 1) {
                bandPet[i].skin = 1;
                bandPet[i].skinColor = new Color(42 / 255f, 127 / 255f, 255 / 255f, 1);
            }
            if (i == 2) {
                bandPet[i].skin = 1;
                bandPet[i].skinColor = new Color(55 / 255f, 200 / 255f, 55 / 255f, 1);
            }
            bandPet[i].resetClothes();
        }
        cam = new OrthographicCamera();
        cam.setToOrtho(false, 800, 480);
        chatTween = new Tweenable();
        moveTween = new Tweenable();
        moveTween.setValue(TWEEN_DST);
        debug = new ShapeRenderer();
        hoopShaker = new ObjectShaker();
        coinManager = new CoinManager(game);

        // Shrinks the hitbox to 49.5 x 76.5, so the right walking limit becomes 3274 - 49.5 =
        // 3224.5.
        bounds.width *= 0.9f;
        bounds.height *= 0.9f;
        cupcakes = new Cupcakes(game, this);

        for (int i = 0; i < 4; i++) {
            dancemachines.add(new DanceMachine(game, this, i));
        }
        for (int i = 0; i < 4; i++) {
            friends.add(new Friend(game, this));
        }

        camHandler = new CamHandler(cam, true);
        camHandler.setScreenLimits(MIN_X, MAX_X, 0, 700);
        camHandler.setValues(400, 240);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        // The touch state and position are copied once per frame, so every sub-system below sees
        // the same values.
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;
        // Cleared at the start of every frame, so the interact icon only reflects what this
        // frame's update sets again.
        canDance = false;

        // Until the manager reports completion, nothing else runs. pet, cannon and the regions are
        // only ready after onAssetsLoaded.
        if (loadingAssets) {
            updateAssets();
        } else {
            interractCD -= delta;
            coinManager.update(delta);
            hoopShaker.update(delta);
            pvpArrowDeg += 200 * delta;
            chatBubbleT -= delta;
            lastMovedT += delta;

            updateDrops();
            updateDiscoBall();

            // The shadow fades linearly over the first 50 units above the ground. For example,
            // bounds.y = 195 gives alpha 1 - 25/50 = 0.5. At 220 or higher the shadow is switched
            // off.
            if (bounds.y <= GROUND) {
                pet.setShadowActive(true);
                pet.setShadowAlpha(1);
            } else if (bounds.y < GROUND + 50) {
                pet.setShadowAlpha(1 - ((bounds.y - GROUND) / 50));
            } else {
                pet.setShadowActive(false);
            }

            cupcakes.update(x, y, justTouched, isTouched, delta);

            for (int i = 0; i < dancemachines.size; i++) {
                dancemachines.get(i).update(x, y, justTouched, delta);
            }

            for (Coin coin : flyCoins) {
                coin.update();
            }

            input.update(x, y, delta);
            for (int i = 0; i < friends.size; i++) {
                if (friends.get(i).active) {
                    friends.get(i).update(delta);
                }
            }
            // The camera follows the pet's centre and is shifted 400 left during cupcakes. It
            // looks 50 above the feet while dancing and 180 otherwise, and the third argument
            // switches between 0.6 and 1.3 with dancing.
            camHandler.setTarget(bounds.x + bounds.width / 2 - (cupcakes.active ? 400 : 0), bounds.y + (dancing ? 50 : 180), dancing ? 0.6f : 1.3f);
            camHandler.update();

            // While flying, the pet spins each frame. The flight itself is moved by updateMovement
            // and updateVerticalMovement below.
            if (cannonFlying) {
                updateCannonFlying();
            }
            cannon.update(delta);
            moveEyes();

            if (!dancing && !inCannon) {
                updateMovement();
                updateVerticalMovement();
            }

            // backInputT debounces the back key for half a second, so one press does not trigger
            // leave on several frames.
            if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.BACK) && g.backInputT < 0) {
                g.backInputT = 0.5f;
                leave();
            }

            // Each interaction is offered only when the pet's centre lies in its zone. The cannon
            // needs x between 37 and 194 and an idle cannon animation, the bucket needs 3047 to
            // 3159, and cupcakes need the centre left of -145. The zones do not overlap, so at
            // most one of the three is true.
            canUseCannon = !cannonBeingUsed && !inCannon && !cannonFlying && cannon.isAnimationActive("idle") && bounds.x + bounds.width / 2 > 37 && bounds.x + bounds.width / 2 < 194;
            canPickupBucket = !usingBucket && bounds.x + bounds.width / 2 > 3047 && bounds.x + bounds.width / 2 < 3159;
            canUseCupcakes = !cupcakes.active && bounds.x + bounds.width / 2 < -145;


            if (justTouched) {
                // The y axis is flipped before unprojecting to get the touch's world position. The
                // button hit tests below use the screen-space x, y.
                mouse.set(x, 480 - y, 0);
                camHandler.getCam().unproject(mouse, 0, 600, 800, 480);
                if (exitCirc.contains(x, y)) {
                    leave();
                } else if (multiFeatureCirc.contains(x, y) && interractCD < 0) {
                    if (canUseCannon) {
                        prepareCannon();
                    } else if (canPickupBucket) {
                        usingBucket = true;
                    } else if (canUseCupcakes) {
                        cupcakes.start();
                    }
                }
            }
        }
    }

    /**
     * discoRotation turns the glare at 50 degrees per second. Every 0.4 s the flip state steps
     * through four turns: none, Y, X only, then X and Y. A full cycle therefore takes 1.6 s.
     */
    private void updateDiscoBall() {
        discoRotation += delta * 50;
        discoFlipT -= delta;
        if (discoFlipT < 0) {
            discoFlipT = 0.4f;
            discoFlipTurn++;
            if (discoFlipTurn > 3) {
                discoFlipTurn = 0;
            }
            switch (discoFlipTurn) {
                case 0:
                    discoFlipY = false;
                    discoFlipX = false;
                    break;
                case 1:
                    discoFlipY = true;
                    break;
                case 2:
                    discoFlipX = true;
                    discoFlipY = false;
                    break;
                case 3:
                    discoFlipY = true;
                    break;
            }
        }
    }

    private void updateDrops() {
        // Iterating backwards lets removeIndex drop finished drops without skipping the next one.
        // Each finished drop goes back to the pool.
        for (int i = drops.size - 1; i >= 0; i--) {
            Drop drop = drops.get(i);
            drop.update();
            if (!drop.active) {
                dropPool.free(drop);
                drops.removeIndex(i);
            }
        }
        spawnDropT -= delta;
        if (spawnDropT < 0) {
            spawnDrop();
        }

        // The bucket hitbox is centred on the pet and sits 85 above its feet, so it catches drops
        // falling onto the pet's head.
        bucketBounds.setPosition(bounds.x + bounds.width / 2 - bucketBounds.width / 2, bounds.y + 85);

        if (usingBucket) {
            // Carrying ends once the bucket's right edge passes left of x = 2424, where the
            // bathroom image begins.
            if (bucketBounds.x + bucketBounds.width < 2424) {
                usingBucket = false;
            }
        }
    }

    private void spawnDrop() {
        // Spawns happen at random intervals of 0.6 to 1.8 s, each at one of the 11 spawn points
        // chosen uniformly.
        spawnDropT = MathUtils.random(0.6f, 1.8f);
        int index = MathUtils.random(dropSpawnX.length - 1);
        Drop drop = dropPool.obtain();
        drop.initiate(dropSpawnX[index], dropSpawnY[index]);
        drops.add(drop);
    }

    private void updateCannonFlying() {
        petRotation -= delta * 130;
        g.pet.setRotation(petRotation);
    }

    /**
     * A right pointer takes priority over left when both are held. A pointer value of -1 is
     * treated as not pressed.
     */
    private void updateMovement() {
        boolean moving = false;
        if (input.rightPointer > -1) {
            moveRight();
            moving = true;
        } else if (input.leftPointer > -1) {
            moveLeft();
            moving = true;
        }

        // During a cannon flight the horizontal speed drops by 2.5 per 1/60 s step, or 150 per
        // second. Position advances at 65% of velX, so a shot starting at 1900 covers 1235 units
        // in its first second.
        if (cannonFlying) {
            velX -= delta * 60 * 2.5f;
            bounds.x += delta * velX * 0.65f;
        }

        if (input.upPointer > -1) {
            jump();
        }

        // Falls back to idle only when no walking, jumping or idle animation is already playing,
        // so a jump animation is allowed to finish.
        if (!moving && !pet.isAnimationTypeActive(Pet.jumpingAnimations) && !pet.isAnimationTypeActive(Pet.idleAnimations)) {
            pet.setAnimation("idle0", true);
        }
    }

    void updateVerticalMovement() {

        if (onGround) {
            return;
        }
        // Cannon flights use 65% of both gravity and vertical displacement, which gives a longer,
        // flatter arc than a normal jump.
        float scale = 1;
        if (cannonFlying) {
            scale = 0.65f;
        }

        // Gravity only accelerates while velY is above -700, so the fall speed stops growing near
        // there. One extra step can still take it slightly past, for example from -690 to -715 at
        // 60 fps.
        if (velY > -700) {
            velY -= delta * 60 * GRAVITY * scale;
        }
        bounds.y += delta * velY * scale;
        // The velY < 0 check matters for cannon shots. firePet starts the pet at y = 131, below
        // GROUND, with upward speed, so it must not snap to the floor at once. Landing also resets
        // the double-jump counter.
        if (bounds.y < GROUND && velY < 0) {
            bounds.y = GROUND;
            onGround = true;
            velY = 0;
            timesJumped = 0;
            if (cannonFlying) {
                onPetLanded();
            }
        }
    }

    /**
     * Ends a cannon flight: uncollected coins are discarded, rotation is reset and the input
     * processor that prepareCannon removed is reactivated.
     */
    private void onPetLanded() {
        flyCoins.clear();
        velX = 0;
        g.pet.setRotation(0);
        cannonFlying = false;
        input.setActive();
    }

    boolean onWalkableSurface() {
        return onGround;
    }

    void moveRight() {
        lastMovedT = 0;
        if (onWalkableSurface()) {
            pet.setAnimation("walk", 0, true);
        }
        input.onPressedButton(1);
        // Without the bucket this moves 260 * delta. With the bucket, at delta 1/60, it moves 6.93
        // units per frame. The position is clamped so the right edge stays within MAX_X.
        bounds.x += delta * RUN_SPEED * (usingBucket ? BUCKET_BOOST : 1);
        bounds.x = Math.min(bounds.x, MAX_X - bounds.width);
    }

    void moveLeft() {
        lastMovedT = 0;
        if (onWalkableSurface()) {
            pet.setAnimation("walk", 0, true);
        }
        input.onPressedButton(0);
        // The left limit is -280, not MIN_X. MIN_X only bounds the camera.
        bounds.x -= delta * RUN_SPEED * (usingBucket ? BUCKET_BOOST : 1);
        bounds.x = Math.max(bounds.x, -280);
    }

    /**
     * The eye direction comes from this frame's skeleton displacement. Its strength is that
     * distance times 8.2, so moving 3 units in a frame gives 24.6. After one second without
     * walking or jumping, the eyes wander randomly instead.
     */
    private void moveEyes() {
        float degrees = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radDeg;
        playerDeltaX = pet.spine.getX() - prevSkelX;
        playerDeltaY = pet.spine.getY() - prevSkelY;
        absDeltaX = Math.abs(playerDeltaX);
        absDeltaY = Math.abs(playerDeltaY);
        if (lastMovedT < 1) {
            pet.moveEyes(degrees, (float) Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) * 8.2f);
        } else {
            pet.moveEyesRandomly(delta);
        }
        // Stored after use so that the next frame measures movement relative to this one.
        prevSkelX = pet.spine.getX();
        prevSkelY = pet.spine.getY();
    }

    @Override
    public void load() {
        // The room drives the shared game pet directly and registers itself as the current app
        // before loading begins.
        pet = g.pet;
        communicator.showBanners(false);
        pet.reset();
        g.m.setOrientation(false);
        g.app = this;
        loadAssets();
    }

    /**
     * Only queues the assets. Loading proceeds in updateAssets, which calls manager.update once
     * per frame.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load(folder + "/cannon/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/floor.png", Texture.class);
        manager.load(folder + "/wall.png", Texture.class);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load(folder + "/items.atlas", TextureAtlas.class);

        manager.load(folder + "/sounds/cannon.mp3", Sound.class);
        manager.load(folder + "/sounds/splat.mp3", Sound.class);
        for (int i = 0; i < 4; i++) {
            manager.load(folder + "/sounds/arrow_" + arrowSound[i] + ".mp3", Sound.class);
        }
    }

    private void updateAssets() {
        // manager.update returns true once everything queued is loaded. Only then are the assets
        // fetched and loadingAssets cleared, so this block runs once.
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas itemAtlas = manager.get(folder + "/items.atlas", TextureAtlas.class);

            floorT = manager.get(folder + "/floor.png", Texture.class);
            wallT = manager.get(folder + "/wall.png", Texture.class);

            cannonS = manager.get(folder + "/sounds/cannon.mp3", Sound.class);
            splatS = manager.get(folder + "/sounds/splat.mp3", Sound.class);
            for (int i = 0; i < 4; i++) {
                symbolSound[i] = manager.get(folder + "/sounds/arrow_" + arrowSound[i] + ".mp3", Sound.class);
            }

            TextureAtlas cannonAtlas = manager.get(folder + "/cannon/skeleton.atlas", TextureAtlas.class);
            cannonD = a.createSkeletonData(cannonAtlas, folder + "/cannon", 1);

            powerbarR = itemAtlas.findRegion("powerbar");
            powerbarFrontR = itemAtlas.findRegion("powerbarFront");
            powerbarBackR = itemAtlas.findRegion("powerbarBack");
            targetR = itemAtlas.findRegion("target");
            kitchenR = itemAtlas.findRegion("kitchen");
            pvpRandomR = itemAtlas.findRegion("pvpRandom");
            pvpFriendR = itemAtlas.findRegion("pvpFriend");
            pvpConnectR = itemAtlas.findRegion("pvpConnect");
            pvpDisconnectR = itemAtlas.findRegion("pvpDisconnect");
            globeR = itemAtlas.findRegion("globe");
            magnifyGlassR = itemAtlas.findRegion("magnifyGlass");
            chatBubbleR = itemAtlas.findRegion("chatBubble");
            pvpChatR = itemAtlas.findRegion("pvpChat");
            pvpMoveR = itemAtlas.findRegion("pvpMove");
            chatBarR = itemAtlas.findRegion("chatBar");
            ropeR = itemAtlas.findRegion("rope");
            pvpArrowR = itemAtlas.findRegion("pvpArrow");
            tabR = itemAtlas.findRegion("tab");
            tabActiveR = itemAtlas.findRegion("tabActive");
            exitR = itemAtlas.findRegion("exit");
            interactR = itemAtlas.findRegion("interact");
            danceLineR = itemAtlas.findRegion("danceLine");
            banjoR = itemAtlas.findRegion("banjo");
            drumsR = itemAtlas.findRegion("drums");
            trumpetR = itemAtlas.findRegion("trumpet");
            discoBallR = itemAtlas.findRegion("discoBall");
            dropR = itemAtlas.findRegion("drop");
            discoTetherR = itemAtlas.findRegion("discoTether");
            discoGlareR = itemAtlas.findRegion("discoGlare");

            lockersR = itemAtlas.findRegion("lockers");
            cannonR = itemAtlas.findRegion("cannon");
            hoopR = itemAtlas.findRegion("hoop");
            stageR = itemAtlas.findRegion("stage");
            windowR = itemAtlas.findRegion("window");
            wallFrontR = itemAtlas.findRegion("wallFront");
            bucketR = itemAtlas.findRegion("bucket");
            bathroomR = itemAtlas.findRegion("bathroom");
            balloonsR = itemAtlas.findRegion("balloons");
            ballR = itemAtlas.findRegion("ball");
            logoR = itemAtlas.findRegion("logo");
            dancemachineR = itemAtlas.findRegion("dancemachine");

            // Fills the preallocated arrays from numbered atlas regions with each prefix. The
            // array sizes set in the constructor decide how many regions are read.
            Tools.loadArray(itemAtlas, cupcakeR, "muffin");
            Tools.loadArray(itemAtlas, flagR, "flag");
            Tools.loadArray(itemAtlas, textR, "text");
            Tools.loadArray(itemAtlas, symbolR, "symbol");
            Tools.loadArray(itemAtlas, subjectR, "subject");
            Tools.loadArray(itemAtlas, emojiR, "emoji");
            Tools.loadArray(itemAtlas, chatCatR, "chatCat");
            Tools.loadArray(itemAtlas, danceArrowR, "danceArrow");

            loadingAssets = false;
            onAssetsLoaded();
        }
    }

    /**
     * Called from the cannon's Spine "fire" event. It launches the pet from the muzzle at (147,
     * 131), tilted -56 degrees, with velX 1900 and velY 1100. The pet then spins in
     * updateCannonFlying until updateVerticalMovement detects landing.
     */
    private void firePet() {
        g.playSound(cannonS);
        cannonBeingUsed = false;
        inCannon = false;
        cannonFlying = true;
        onGround = false;
        g.pet.setRotation(-56);
        bounds.setPosition(147, 131);
        petRotation = -56;
        velY = 1100;
        velX = 1900;
    }

    /**
     * Plays the fire animation once and queues idle after it. The pet is hidden inside the cannon
     * until the animation's fire event calls firePet. The input processor is cleared so no
     * controls act during the shot, and the arc of collectable coins is spawned.
     */
    private void prepareCannon() {
        interractCD = 0.5f;
        cannon.setAnimation("fire", false);
        cannon.addAnimation("idle", true);
        cannonBeingUsed = true;
        inCannon = true;
        input.resetPointers();
        Gdx.input.setInputProcessor(null);
        for (int i = 0; i < flyCoinX.length; i++) {
            flyCoins.add(new Coin(flyCoinX[i], flyCoinY[i] + 30));
        }
    }

    void onAssetsLoaded() {
        // The pet's animation and size are set here because the room changed them only after
        // assets were ready.
        pet.setAnimation("idle0", true);
        pet.setSize(0.45f * PET_SCALE);
        jumpBone = pet.spine.getSkel().findBone("Jump_Bone");

        for (Friend friend : friends) {
            friend.onAssetsLoaded();
        }

        // Clears any pointer state left over from before loading, so the pet does not start
        // walking on its own.
        input.rightPointer = -1;
        input.leftPointer = -1;
        input.upPointer = -1;

        camHandler.setValues(bounds.x + bounds.width / 2, 300);
        camHandler.update();
        input.setActive();
        cannon = new SpineObject(g, cannonD);
        cannon.setPosition(80, 75);
        cannon.setAnimation("idle", true);
        // The same cannon serves the player and multiplayer friends. The fire event launches the
        // local pet if it is loaded, otherwise any friend marked as in the cannon.
        cannon.setListener(new SpineListener() {
            @Override
            public void onEvent(String event) {
                if (event.equals("fire")) {
                    if (inCannon) {
                        firePet();
                    } else if (multiplayer) {
                        for (Friend friend : friends) {
                            if (friend.inCannon) {
                                friend.firePet();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Clearing the input processor first keeps input events from reaching this room after its
        // assets are unloaded by manager.clear.
        Gdx.input.setInputProcessor(null);
        manager.clear();
    }

    @Override
    public void leave() {
        Gdx.input.setInputProcessor(null);
        g.appTransition.start(1);
    }

    /**
     * Allows a jump from the ground plus one more in the air, because landing resets timesJumped.
     * One jump in four plays a random jump sound at half volume together with the open-mouth
     * animation.
     */
    void jump() {
        if (timesJumped >= 2) {
            return;
        }
        lastMovedT = 0;
        input.onPressedButton(3);
        if (MathUtils.randomBoolean(0.25f)) {
            g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.5f);
            pet.setAnimation("jump_mouth", 4, false);
        } else {
            pet.setAnimation("jump", 4, false);
        }
        // The up pointer is consumed so that holding it does not fire the second jump on the next
        // frame.
        input.upPointer = -1;
        onGround = false;
        velY = JUMP_FORCE;
        timesJumped++;
    }

    @Override
    public void draw() {
        // The first pass draws in world coordinates through the following camera.
        b.setProjectionMatrix(camHandler.getCam().combined);
        b.begin();

        // Blending is off for the opaque floor, wall, bathroom and kitchen images. Eight 289-wide
        // tiles cover x from 0 to 2312.
        b.disableBlending();
        for (int i = 0; i < 8; i++) {
            b.draw(floorT, i * 289, 0);
            b.draw(wallT, i * 289, 443 - 166);
        }
        b.draw(bathroomR, 2424, 0);

        b.draw(kitchenR, -962, 0);

        b.enableBlending();
        b.draw(windowR, 115, 565 + 5);
        b.draw(windowR, 1482, 565 + 5);
        b.draw(windowR, 2028, 565 + 5);

        for (int i = 0; i < dancemachines.size; i++) {
            dancemachines.get(i).draw();
        }

        m.drawTexture(discoGlareR, 1850, 520, 1, discoRotation);
        m.drawTexture(discoBallR, 1850, 520, discoFlipX, discoFlipY, 1, 0);
        m.drawTexture(discoTetherR, 1850, 660);

        b.draw(ballR, 1277, 245);
        b.draw(hoopR, 1315, 475);
        b.draw(stageR, 310, 200);
        b.draw(logoR, 1300, 24);
        b.draw(balloonsR, 48, 407);
        b.draw(lockersR, 59, 200);

        bandPet[0].draw(570, 370, delta);
        bandPet[1].draw(796, 390, delta * 0.9f);
        bandPet[2].draw(946, 340, delta * 0.9f);

        b.draw(trumpetR, 504, 325);
        b.draw(drumsR, 676, 305);
        b.draw(banjoR, 916, 322);

        cupcakes.draw();

        // The pet is drawn behind friends while dancing and in front of them otherwise. It is
        // hidden while in the cannon or during cupcakes.
        if (dancing) {
            drawMoy();
        }
        drawFriends();
        if (!inCannon && !cupcakes.active && !dancing) {
            drawMoy();
        }

        if (!usingBucket) {
            b.draw(bucketR, 3071, 130);
        } else {
            // While carried, the bucket follows the pet's Jump_Bone, scaled by 0.405, so it bobs
            // with the jump and walk animations.
            m.drawTexture(bucketR, bounds.x + bounds.width / 2 + jumpBone.getX() * 0.405f, bounds.y + 80 + jumpBone.getY() * 0.405f);
        }

        for (Drop drop : drops) {
            drop.draw();
        }

        cannon.draw();
        coinManager.draw();

        float bubbleX = bounds.x + bounds.width / 2;
        // The bubble's alpha is chatBubbleT clamped to 0 to 1, so it fades out during its last
        // second.
        if (chatBubbleT > 0) {
            b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
            m.drawTexture(chatBubbleR, bubbleX + 60, bounds.y + 90);
            m.drawTexture(chatR[chatDisplayCategory][chatSubject], bubbleX + 60, bounds.y + 98);
            b.setColor(Color.WHITE);
        }

        for (Coin coin : flyCoins) {
            coin.draw();
        }

        // The front walls are drawn last at 70% opacity, so the pet stays visible behind them.
        b.setColor(1, 1, 1, 0.7f);
        b.draw(wallFrontR, -112, 0);
        b.draw(wallFrontR, 2312, 0);
        b.setColor(Color.WHITE);
        b.end();

        // The second pass resets the batch to fixed 800x480 screen space for UI elements, which
        // are hit-tested with screen coordinates in update.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();

        cupcakes.drawUI();

        drawUIButtons();
        g.drawCoins(0, -58);
        input.draw();

        // Both icons share the multiFeatureCirc spot: interact when an activity is available, exit
        // while one is running.
        if (canDance || canUseCannon || canPickupBucket || canUseCupcakes) {
            m.drawTexture(interactR, multiFeatureCirc.x, multiFeatureCirc.y);
        }
        if (dancing || cupcakes.active) {
            m.drawTexture(exitR, multiFeatureCirc.x, multiFeatureCirc.y);
        }

        b.end();
    }


    private void drawUIButtons() {
        // moveTween starts at TWEEN_DST, so scale is 1 and the rotation is a full -360 turn, which
        // looks unrotated. Smaller tween values shrink the button and rotate it proportionally.
        float scale = moveTween.getValue() / TWEEN_DST;
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, scale, -360 * scale);
    }


    private void drawMoy() {
        // Animation time is sped up by the same bucket boost as walking, so the walk cycle matches
        // the faster movement.
        pet.draw(bounds.x + bounds.width / 2, bounds.y, delta * (usingBucket ? BUCKET_BOOST : 1));
    }

    private void drawFriends() {
        if (!multiplayer) {
            return;
        }
        for (Friend friend : friends) {
            if (!friend.active) {
                continue;
            }
            friend.draw();
        }
    }

    /**
     * Coins collide with the outer player bounds. Each coin grows from scale 0 to 1 over one
     * second after it appears and pays out only once.
     */
    class Coin {
        Circle coinBounds;
        boolean active;
        float scale;

        Coin(float x, float y) {
            coinBounds = new Circle();
            active = true;
            coinBounds.set(x, y, 20);
        }

        void update() {
            if (scale < 1) {
                scale += delta;
                if (scale > 1) {
                    scale = 1;
                }
            }

            if (active) {
                if (Intersector.overlaps(coinBounds, bounds)) {
                    g.addCoins(1);
                    g.playSound(a.coinS);
                    coinManager.addCoins(1, coinBounds.x, coinBounds.y);
                    active = false;
                }
            }
        }

        void draw() {
            if (active) {
                m.drawTexture(a.coinR[0], coinBounds.x, coinBounds.y, scale, 0);
            }
        }
    }

    /**
     * Drop's own bounds field is the drop's circle and hides the player's bounds inside this
     * class. Catching uses the outer bucketBounds.
     */
    class Drop implements Pool.Poolable {
        Circle bounds;
        boolean active;
        float velY, targetY, scaleY, speedMod;

        Drop() {
            bounds = new Circle();
        }

        void initiate(float x, float y) {
            active = true;
            bounds.set(x, y, 2);
            // Each drop splashes at its own random floor height between 60 and 213.
            targetY = MathUtils.random(60, 213);
            scaleY = 1;
            speedMod = 1;
        }

        void update() {
            // Fall speed grows 25 per 1/60 s step and stops accelerating once it reaches 300.
            if (velY < 300) {
                velY += delta * 60 * GRAVITY;
            }
            bounds.y -= velY * delta * speedMod;

            // Below its target height the drop squashes at 5 per second, vanishing after 0.2 s,
            // and slows to 15% speed to look like a splash.
            if (bounds.y < targetY) {
                scaleY -= delta * 5;
                speedMod = 0.15f;
                if (scaleY < 0) {
                    active = false;
                }
            }

            // A drop caught by the carried bucket is worth 2 coins, twice a cannon coin.
            if (usingBucket && Intersector.overlaps(bounds, bucketBounds)) {
                active = false;
                coinManager.addCoins(2, bounds.x, bounds.y);
                g.addCoins(2);
                g.playSound(a.coinS);
            }
        }

        void draw() {
            // scaleY is clamped at 0 because the last update can push it negative before the drop
            // is removed.
            m.drawTexture(dropR, bounds.x, bounds.y, 1, Math.max(0, scaleY), 0);
        }

        @Override
        public void reset() {

        }
    }

    /**
     * Overlays the cupcakes target rectangle in translucent red, in world space, with GL blending
     * on only for this draw.
     */
    public void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(camHandler.getCam().combined);

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.rect(cupcakes.targetRect.x, cupcakes.targetRect.y, cupcakes.targetRect.width, cupcakes.targetRect.height);
        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.8f);

        debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.5f);

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
}
