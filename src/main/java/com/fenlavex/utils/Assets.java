/*
 * Loads and holds the game's textures, atlas regions, font, Spine skeletons and sounds, and draws
 * a progress screen while they stream in. The constructor reads a small loading atlas at once and
 * queues everything else on a libGDX AssetManager. update() must then be called each frame: it
 * draws the loading bar and pumps the manager, and on completion it runs createTextures, which
 * chains into createSounds and createPetSounds to copy every queued asset into public fields, then
 * sets done. Region fields and array slots filled by that chain stay null until done is true.
 * Music and a few one-off textures (room extras, menu windows, rate prompt) are created on demand
 * outside the manager and released by calling the same methods with -1 or false.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.moy6.Main;
import com.fenlavex.moy6.Menu;
import com.fenlavex.utils.shop.Prices;

public class Assets {
    /**
     * UNLOAD and DISPOSE both equal -1, the literal value that loadRoomExtra and loadWindowTexture
     * test to release textures instead of creating them.
     */
    public static final int UNLOAD = -1;
    public static final int DISPOSE = -1;
    /**
     * SETTINGS and IAP share the values 0 and 1 with BED and FRIDGE, so the meaning of an int
     * depends on whether it is passed to loadWindowTexture or loadRoomExtra.
     */
    public static final int SETTINGS = 0;
    public static final int IAP = 1;
    public static final int BED = 0;
    public static final int FRIDGE = 1;
    /**
     * Kept as a float so 480/STRIPES divides without truncation (480/10 = 48 px spacing); it is
     * cast to int where it sizes stripeX.
     */
    static final float STRIPES = 10;
    /**
     * These three regions come from loadingA, which is read directly rather than through the
     * manager, so they can be drawn on the very first frame.
     */
    public TextureRegion loadingBackgroundR;
    public TextureRegion loadingBarR;
    public TextureRegion loadingStripeR;


    /**
     * music is the track currently playing; mainMusic is the last track created by setMainMusic,
     * and after that call both fields refer to the same object.
     */
    public Music music;
    public Music mainMusic;
    Main main;

    /**
     * ratePromptT is only assigned by loadRatePrompt(true).
     */
    public Texture fontT, whiteT, blackT, statBarT, ratePromptT;
    public BitmapFont font;
    public TextureRegion fridgePriceR;
    public TextureRegion shopCoinR, coinBkR, shopPurchaseBkR, shopVideoBkR, breadcrumbR, shopEquippedR, shopUnequippedR, shopLockedR, fridgeR;
    public TextureRegion starR, emptySlotR, brushR, brushBubbleR,brushIdleR, newR, shopLockR, statsBkR, statsFrontR, statsStrokeR, statsParticleR, glassR, glassBkR, lvlBkR, wallFrontR;
    public TextureRegion settingsOffR, settingsOnR;
    public TextureRegion arrowLeftR, arrowRightR, showerR, waterDropR, scoreR;
    public TextureRegion whiteR, blackR, bedR, ratePromptR, gameRecordR;
    public TextureRegion appCategoriesR, appCategoriesHighlightR;
    public TextureRegion miniGameProgressR, miniGameProgressBarR;
    public TextureRegion pvpConnectR, pvpQuickmatchR, pvpLeaderboardsR, wallBkR;
    public TextureRegion button_shopR, moveRightR, moveLeftR, moveUpR, moveDownR, bubbleR, cloudR, glareR;
    public TextureRegion loading_gearR, loading_shadowR, loading_barR, loading_bkR;
    public TextureRegion button_exitR, button_restartR, expBarR, expBkR, fridgeShelfR;

    public TextureRegion expEndR, spongeR, menuCloseR, menuOpenR, petShadowR;
    /**
     * gameIconR has one slot per entry across the four Menu order arrays, and fridgeFoodR one per
     * Prices.FOOD entry; loadArray fills them from regions "gameIcon0".. and "food0".., so the
     * atlas needs a region for every index.
     */
    public TextureRegion[] coinR = new TextureRegion[20], statR = new TextureRegion[4], flyR = new TextureRegion[2], menuButtonR = new TextureRegion[5],
            gameIconR = new TextureRegion[Menu.actionOrder.length + Menu.arcadeOrder.length + Menu.puzzleOrder.length + Menu.vehicleOrder.length],
            fridgeFoodR = new TextureRegion[Prices.FOOD.length];
    /**
     * Each room shop holds six regions, filled from "bedroomShop0".."bedroomShop5" and the like.
     */
    public TextureRegion bedroomShopR[] = new TextureRegion[6], kitchenShopR[] = new TextureRegion[6], bathroomShopR[] = new TextureRegion[6], gymShopR[] = new TextureRegion[6];
    public TextureRegion[] pastryR = new TextureRegion[10];
    /**
     * These tables hold the same array objects declared above, so filling kitchenShopR and the
     * others through loadArray also fills them; row order is kitchen, bathroom, bedroom, gym, and
     * reassigning one of the inner arrays would leave the table pointing at the old one.
     */
    public TextureRegion[][] mainRoomShopR = {kitchenShopR, bathroomShopR, bedroomShopR, gymShopR}, foodR = {fridgeFoodR, pastryR};

    public Texture bedT, fridgeT, menuWindowT;
    public TextureRegion menuWindowR;

    public TextureRegion poopR, bucketR;
    public TextureRegion button_returnR;
    /**
     * Sized to the recreation plus casual room counts in Menu, one region "roomN" per slot.
     */
    public TextureRegion[] roomIconR = new TextureRegion[Menu.recreationOrder.length + Menu.casualOrder.length];
    public TextureRegion button_menuR, plateR;
    /**
     * loadingA is not owned by the manager, so manager.clear() leaves it alone; it is released
     * only by disposeLoading.
     */
    TextureAtlas loadingA;
    /**
     * items is the main atlas; loadArray reads from this field, so it must be assigned before any
     * loadArray call.
     */
    TextureAtlas items;

    /**
     * Each skeleton is built in createTextures from its own atlas and JSON under a folder name.
     */
    public SkeletonData moyD, tutorialD, gameRewardD, giftD, micD, dreamD, randomEventD;

    public Sound eatS, coinS, timberFallS,changeRoomS,ouchS, soap_bubblesS, stickers_normalS, roomConnectS, slideS,
            knockOnGlassS, lightSwitchS, menuButton1S,menuButtonS, levelUpS, purchaseS, washingMachineS, washerCompleteS, swoshS, showerS, openGiftS, fridgeOpenS, fridgeCloseS,
            //PET SOUNDS!!
            glad_food_refuseS, glad_poked0S, glad_poked1S, glad_poked2S, glad_poked3S, glad_poked4S,
    glad_special0S, glad_special1_1S, glad_special2S, glad_special3S, glad_special4S, glad_special5S, neutral_food_refuseS,
            neutral_poked0S, neutral_poked2S, neutral_poked3S, neutral_special0S, sad_food_refuseS, sad_poked0S, sad_poked1S,
            sad_poked2S, sad_special0S, sad_special3S, sad_special4S, sleep_idleS, blingS, intro_part2S, glad_special1S,
            lvlup_long0S, lvlup_long1S, sad_poked4S, sad_special5S, thudS, treadmillS, brush_teethS,blowS, fartS, peeS,rimS, basketball_netS;
    public Sound[] basketS = new Sound[3], throwS = new Sound[3], boingS = new Sound[4];
    public Sound[] evolutionS = new Sound[5], jumpS = new Sound[3], levelupS = new Sound[4];

    /**
     * Set once by update after createTextures has run; drawLoading also stops moving the stripes
     * once it is true.
     */
    public boolean done;
    AssetManager manager;
    SpriteBatch batch;

    /**
     * Builds skeleton data from an atlas supplied by the caller and the JSON at path +
     * "/skeleton.json"; the scale multiplies every coordinate in the skeleton. Unlike
     * getSkeletonData it does not need the manager.
     */
    public SkeletonData createSkeletonData(TextureAtlas atlas, String path, float scale)
    {
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("" + path + "/skeleton.json"));
        return  skeletonData;
    }

    /**
     * Current x of each stripe on the loading bar.
     */
    float[] stripeX = new float[(int)STRIPES];

    /**
     * Expects main.b to already exist, since drawLoading uses it. Only queues assets; the manager
     * reads nothing until update pumps it.
     */
    public Assets(Main main)
    {
        this.main = main;
        batch = main.b;
        manager = new AssetManager();

        // Loaded synchronously so drawLoading has its regions before any queued asset is ready.
        loadingA = new TextureAtlas("loading/items.atlas");
        loadingBackgroundR = loadingA.findRegion("background");
        loadingBarR = loadingA.findRegion("bar");
        loadingStripeR = loadingA.findRegion("stripe");


        // Spreads the stripes evenly over 480 px: stripe 0 at 0, stripe 3 at 3*48 = 144, stripe 9
        // at 432.
        for(int i = 0; i<STRIPES; i++) {
            stripeX[i] = i*(480/STRIPES);
        }


        // Each queued path must match the string used in the later manager.get call exactly, or
        // get throws.
        manager.load("font.png", Texture.class);
        manager.load("extra/white.png", Texture.class);
        manager.load("extra/black.png", Texture.class);
        manager.load("stats/statBar.png", Texture.class);

        manager.load("items.atlas", TextureAtlas.class);
        // Skeleton atlases are queued as name + "/skeleton.atlas"; getSkeletonData rebuilds that
        // path from the same name.
        manager.load("pet" + "/skeleton.atlas", TextureAtlas.class);

        manager.load("game_reward" + "/skeleton.atlas", TextureAtlas.class);
        manager.load("tutorial" + "/skeleton.atlas", TextureAtlas.class);
        manager.load("gift" + "/skeleton.atlas", TextureAtlas.class);
        manager.load("mic" + "/skeleton.atlas", TextureAtlas.class);
        manager.load("dream" + "/skeleton.atlas", TextureAtlas.class);
        manager.load("event" + "/skeleton.atlas", TextureAtlas.class);

        loadSounds();
    }

    /**
     * Queues every non-pet sound. The numbered loops take their count from the array length, so
     * basketS of length 3 queues basket0.mp3 through basket2.mp3, and resizing an array changes
     * which files are needed.
     */
    private void loadSounds()
    {
        manager.load("sounds4/rim.mp3", Sound.class);
        manager.load("sounds4/basketball_net.mp3", Sound.class);
        for (int i = 0; i<basketS.length; i++)  manager.load("sounds4/basket"+ i+".mp3", Sound.class);
        for (int i = 0; i<throwS.length; i++)  manager.load("sounds4/throw"+ i+".mp3", Sound.class);
        for (int i = 0; i<boingS.length; i++)  manager.load("sounds4/boing"+ i+".mp3", Sound.class);

        manager.load("sounds3/ouch.mp3", Sound.class);

        manager.load("sounds2/timberFall.mp3", Sound.class);
        manager.load("sounds2/changeRoom.mp3", Sound.class);


        manager.load("sounds1/coin.mp3", Sound.class);
        manager.load("sounds/roomConnect.mp3", Sound.class);


        manager.load("sounds/eat.mp3", Sound.class);
        manager.load("sounds/soap_bubbles.mp3", Sound.class);
        manager.load("sounds/stickers_normal.mp3", Sound.class);
        manager.load("sounds/slide.mp3", Sound.class);

        manager.load("sounds5/fridgeClose.mp3", Sound.class);
        manager.load("sounds5/fridgeOpen.mp3", Sound.class);
        manager.load("sounds5/knockOnGlass.mp3", Sound.class);
        manager.load("sounds5/levelUp.mp3", Sound.class);
        manager.load("sounds5/lightSwitch.mp3", Sound.class);
        manager.load("sounds5/menuButton.mp3", Sound.class);
        manager.load("sounds5/menuButton1.mp3", Sound.class);
        manager.load("sounds5/openGift.mp3", Sound.class);
        manager.load("sounds5/purchase.mp3", Sound.class);
        manager.load("sounds5/shower.mp3", Sound.class);
        manager.load("sounds5/washingMachine.mp3", Sound.class);
        manager.load("sounds5/swosh.mp3", Sound.class);
        manager.load("sounds5/washerComplete.mp3", Sound.class);
        //PET SOUNDS
        loadPetSounds();
    }

    /**
     * Queues the pet's voice and effect sounds; createPetSounds fetches the same paths once
     * loading finishes.
     */
    private void loadPetSounds()
    {
        manager.load("pet_sounds/glad_food_refuse.mp3", Sound.class);
        manager.load("pet_sounds/glad_poked0.mp3", Sound.class);
        manager.load("pet_sounds/glad_poked1.mp3", Sound.class);
        manager.load("pet_sounds/glad_poked2.mp3", Sound.class);
        manager.load("pet_sounds/glad_poked3.mp3", Sound.class);
        manager.load("pet_sounds/glad_poked4.mp3", Sound.class);
        manager.load("pet_sounds/glad_special0.mp3", Sound.class);
        manager.load("pet_sounds/glad_special1_1.mp3", Sound.class);
        manager.load("pet_sounds/glad_special2.mp3", Sound.class);
        manager.load("pet_sounds/glad_special3.mp3", Sound.class);
        manager.load("pet_sounds/glad_special4.mp3", Sound.class);
        manager.load("pet_sounds/glad_special5.mp3", Sound.class);
        manager.load("pet_sounds/neutral_food_refuse.mp3", Sound.class);
        manager.load("pet_sounds/neutral_poked0.mp3", Sound.class);
        manager.load("pet_sounds/neutral_poked2.mp3", Sound.class);
        manager.load("pet_sounds/neutral_poked3.mp3", Sound.class);
        manager.load("pet_sounds/neutral_special0.mp3", Sound.class);
        manager.load("pet_sounds/sad_food_refuse.mp3", Sound.class);
        manager.load("pet_sounds/sad_poked0.mp3", Sound.class);
        manager.load("pet_sounds/sad_poked1.mp3", Sound.class);
        manager.load("pet_sounds/sad_poked2.mp3", Sound.class);
        manager.load("pet_sounds/sad_special0.mp3", Sound.class);
        manager.load("pet_sounds/sad_special3.mp3", Sound.class);
        manager.load("pet_sounds/sad_special4.mp3", Sound.class);
        manager.load("pet_sounds/sleep_idle.mp3", Sound.class);
        manager.load("pet_sounds/bling.mp3", Sound.class);
        manager.load("pet_sounds/intro_part2.mp3", Sound.class);
        manager.load("pet_sounds/glad_special1.mp3", Sound.class);
        manager.load("pet_sounds/lvlup_long0.mp3", Sound.class);
        manager.load("pet_sounds/lvlup_long1.mp3", Sound.class);
        manager.load("pet_sounds/sad_poked4.mp3", Sound.class);
        manager.load("pet_sounds/sad_special5.mp3", Sound.class);
        manager.load("pet_sounds/thud.mp3", Sound.class);
        manager.load("pet_sounds/treadmill.mp3", Sound.class);
        manager.load("pet_sounds/brush_teeth.mp3", Sound.class);
        manager.load("pet_sounds/blow.mp3", Sound.class);
        manager.load("pet_sounds/fart.mp3", Sound.class);
        manager.load("pet_sounds/pee.mp3", Sound.class);
        // Queues evolution0..4, jump0..2 and lvlup0..3; the file prefix "lvlup" differs from the
        // field name levelupS, and createPetSounds must use the same prefix.
        for (int i = 0; i<evolutionS.length; i++)  manager.load("pet_sounds/evolution"+ i+".mp3", Sound.class);
        for (int i = 0; i<jumpS.length; i++)  manager.load("pet_sounds/jump"+ i+".mp3", Sound.class);
        for (int i = 0; i<levelupS.length; i++)  manager.load("pet_sounds/lvlup"+ i+".mp3", Sound.class);
    }

    /**
     * Call once per frame during loading. manager.update() loads a chunk of the queue and returns
     * true once it is empty, and it keeps returning true on later frames, so the done check keeps
     * createTextures from running twice.
     */
    public void update()
    {
        drawLoading();
        if(manager.update() && !done) {
            createTextures();
            done = true;
        }
    }

    /**
     * Draws the background and a bar whose length follows the manager's progress, with stripes
     * scrolling inside the filled part.
     */
    void drawLoading()
    {
        batch.begin();
        // With blending off, the background's pixels replace what is in the framebuffer regardless
        // of alpha; blending is turned back on for the bar.
        batch.disableBlending();
        batch.draw(loadingBackgroundR, 0, 0);
        batch.enableBlending();
        // Bar width is the region width times progress in 0..1: a 350 px region at progress 0.4
        // draws 140 px wide at (65, 210).
        batch.draw(loadingBarR, 65, 210, (int)w(loadingBarR)*manager.getProgress(), h(loadingBarR));
        // Flushing here sends the background and bar to the GPU before the scissor test is
        // enabled, so they are not clipped.
        batch.flush();

        // clip the scrolling stripes to the filled part of the bar
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // The scissor box takes scaled pixel values, so the bar's origin (65, 210) and its filled
        // width and height are multiplied by Tools.Sx and Tools.Sy; ceil keeps a partial last
        // pixel of the width instead of dropping it.
        Gdx.gl.glScissor((int)((65)*Tools.Sx), (int)((210)*Tools.Sy), MathUtils.ceil(w(this.loadingBarR)*manager.getProgress()*Tools.Sx), (int)(h(loadingBarR)*Tools.Sy));

        for(int i = 0; i < STRIPES; i++)
        {
            // Stripes slide left at 100 units per second, scaled by frame time, and freeze once
            // done is set.
            if(!done)stripeX[i]-=100 * Gdx.graphics.getDeltaTime();
            // A stripe that reaches x <= 0 jumps 480 ahead, for example -1.6 becomes 478.4. All
            // stripes move by the same amount, so the 48-unit spacing is kept.
            if(stripeX[i]<=0)stripeX[i]+=480;
            // Drawn at y 202, below the bar's bottom at 210, and the scissor box trims them to the
            // bar's filled area.
            batch.draw(loadingStripeR, stripeX[i], 202);
        }
        // The stripes must be flushed while the scissor test is still on; disabling it before this
        // flush would draw them unclipped.
        batch.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        batch.end();
    }
    /**
     * Runs once, after the manager reports every queued asset loaded; manager.get throws for
     * anything not yet loaded.
     */
    void createTextures()
    {
        fontT = manager.get("font.png", Texture.class);
        fontT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The font uses the 512×512 region at the texture's top-left for glyph images and reads
        // glyph layout from font.fnt. markupEnabled makes color tags inside drawn strings change
        // color instead of being printed.
        TextureRegion fontR = new TextureRegion(fontT, 512, 512);
        font = new BitmapFont(Gdx.files.internal("font.fnt"), fontR, false);
        font.getData().markupEnabled = true;
        whiteT = manager.get("extra/white.png", Texture.class);
        // 2×2 regions of plain white and black, for drawing stretched solid fills.
        whiteR = new TextureRegion(whiteT, 2, 2);
        blackT = manager.get("extra/black.png", Texture.class);
        blackR = new TextureRegion(blackT, 2, 2);
        statBarT = manager.get("stats/statBar.png", Texture.class);

        // findRegion returns null for a name missing from the atlas, so a typo here shows up later
        // as a null region rather than an error.
        items = manager.get("items.atlas", TextureAtlas.class);
        button_shopR = items.findRegion("button_shop");
        moveRightR = items.findRegion("moveRight");
        moveLeftR = items.findRegion("moveLeft");
        moveUpR = items.findRegion("moveUp");
        moveDownR = items.findRegion("moveDown");

        bubbleR = items.findRegion("bubble");
        starR = items.findRegion("star");
        emptySlotR = items.findRegion("emptySlot");
        newR = items.findRegion("new");

        arrowLeftR = items.findRegion("arrowLeft");
        arrowRightR = items.findRegion("arrowRight");
        showerR = items.findRegion("shower");
        waterDropR = items.findRegion("waterDrop");

        pvpConnectR = items.findRegion("pvpConnect");
        pvpQuickmatchR = items.findRegion("pvpQuickmatch");
        pvpLeaderboardsR = items.findRegion("pvpLeaderboards");
        wallBkR = items.findRegion("wallBk");
        wallFrontR = items.findRegion("wallFront");
        statsParticleR = items.findRegion("statsParticle");
        statsFrontR = items.findRegion("statsFront");
        statsStrokeR = items.findRegion("statsStroke");
        gameRecordR = items.findRegion("gameRecord");
        button_restartR = items.findRegion("button_restart");
        cloudR = items.findRegion("cloud");
        poopR = items.findRegion("poop");
        bucketR = items.findRegion("bucket");

        button_returnR = items.findRegion("button_return");
        button_menuR = items.findRegion("button_menu");
        plateR = items.findRegion("plate");
        loading_gearR = items.findRegion("loading_gear");
        loading_shadowR = items.findRegion("loading_shadow");
        loading_barR = items.findRegion("loading_bar");
        loading_bkR = items.findRegion("loading_bk");
        expEndR = items.findRegion("expEnd");
        spongeR = items.findRegion("sponge");
        menuCloseR = items.findRegion("menuClose");
        menuOpenR = items.findRegion("menuOpen");
        statsBkR = items.findRegion("statsBk");
        expBarR = items.findRegion("expBar");
        expBkR = items.findRegion("expBk");
        coinBkR = items.findRegion("coinBk");
        shopPurchaseBkR = items.findRegion("shopPurchaseBk");
        shopVideoBkR = items.findRegion("shopVideoBk");
        breadcrumbR = items.findRegion("breadcrumb");
        shopCoinR = items.findRegion("shopCoin");
        shopEquippedR = items.findRegion("shopEquipped");
        shopUnequippedR = items.findRegion("shopUnequipped");
        shopLockedR = items.findRegion("shopLocked");
        shopLockR = items.findRegion("shopLock");
        glassR = items.findRegion("glass");
        glassBkR = items.findRegion("glassBk");
        brushR = items.findRegion("brush");
        brushBubbleR = items.findRegion("brushBubble");
        brushIdleR = items.findRegion("brushIdle");
        miniGameProgressR = items.findRegion("miniGameProgress");
        miniGameProgressBarR = items.findRegion("miniGameProgressBar");
        appCategoriesR = items.findRegion("appCategories");
        appCategoriesHighlightR = items.findRegion("appCategoriesHighlight");
        lvlBkR = items.findRegion("lvlBk");
        scoreR = items.findRegion("score");
        fridgeShelfR = items.findRegion("fridgeShelf");
        fridgePriceR = items.findRegion("fridgePrice");
        settingsOffR = items.findRegion("settingsOff");
        settingsOnR = items.findRegion("settingsOn");
        button_exitR = items.findRegion("button_exit");

        // Each slot gets the region named prefix + index, for example statR of length 4 gets stat0
        // through stat3.
        loadArray(statR, "stat");

        loadArray(coinR, "coin");
        loadArray(flyR, "fly");

        loadArray(menuButtonR, "menuButton");
        loadArray(gameIconR, "gameIcon");

        loadArray(bedroomShopR, "bedroomShop");

        loadArray(bathroomShopR, "bathroomShop");

        loadArray(kitchenShopR, "kitchenShop");

        loadArray(gymShopR, "gymShop");
        loadArray(fridgeFoodR, "food");

        loadArray(roomIconR, "room");

        loadArray(pastryR, "pastry");

        // Every name here must match an atlas queued in the constructor, and each needs a matching
        // name/skeleton.json file.
        moyD = getSkeletonData("pet", 1f);
        tutorialD = getSkeletonData("tutorial", 1f);
        gameRewardD = getSkeletonData("game_reward", 1f);
        giftD = getSkeletonData("gift", 1f);
        micD = getSkeletonData("mic", 1f);
        dreamD = getSkeletonData("dream", 1f);
        randomEventD = getSkeletonData("event", 1f);

        // The pet's shadow is taken from the pet skeleton atlas, not from items.
        petShadowR =  manager.get("pet" + "/skeleton.atlas", TextureAtlas.class).findRegion("moy/body/shadow0");
        // Sound fetching comes last in the chain, so done is only set after every sound field is
        // filled.
        createSounds();
    }

    /**
     * The paths mirror those queued in loadSounds; a get here without a matching load call would
     * throw.
     */
    private void createSounds()
    {
        eatS = manager.get("sounds/eat.mp3", Sound.class);
        soap_bubblesS = manager.get("sounds/soap_bubbles.mp3", Sound.class);
        coinS = manager.get("sounds1/coin.mp3", Sound.class);
        timberFallS = manager.get("sounds2/timberFall.mp3", Sound.class);
        changeRoomS = manager.get("sounds2/changeRoom.mp3", Sound.class);
        ouchS = manager.get("sounds3/ouch.mp3", Sound.class);
        rimS = manager.get("sounds4/rim.mp3", Sound.class);
        basketball_netS = manager.get("sounds4/basketball_net.mp3", Sound.class);
        for (int i = 0; i<basketS.length; i++)  basketS[i] = manager.get("sounds4/basket"+ i+ ".mp3", Sound.class);
        for (int i = 0; i<throwS.length; i++)  throwS[i] = manager.get("sounds4/throw"+ i+".mp3", Sound.class);
        for (int i = 0; i<boingS.length; i++)  boingS[i] = manager.get("sounds4/boing"+ i+".mp3", Sound.class);
        stickers_normalS = manager.get("sounds/stickers_normal.mp3", Sound.class);
        roomConnectS = manager.get("sounds/roomConnect.mp3", Sound.class);
        slideS = manager.get("sounds/slide.mp3", Sound.class);
        fridgeCloseS = manager.get("sounds5/fridgeClose.mp3", Sound.class);
        fridgeOpenS = manager.get("sounds5/fridgeOpen.mp3", Sound.class);
        knockOnGlassS = manager.get("sounds5/knockOnGlass.mp3", Sound.class);
        levelUpS = manager.get("sounds5/levelUp.mp3", Sound.class);
        lightSwitchS = manager.get("sounds5/lightSwitch.mp3", Sound.class);
        menuButtonS = manager.get("sounds5/menuButton.mp3", Sound.class);
        menuButton1S = manager.get("sounds5/menuButton1.mp3", Sound.class);
        openGiftS = manager.get("sounds5/openGift.mp3", Sound.class);
        purchaseS = manager.get("sounds5/purchase.mp3", Sound.class);
        showerS = manager.get("sounds5/shower.mp3", Sound.class);
        washingMachineS = manager.get("sounds5/washingMachine.mp3", Sound.class);
        swoshS = manager.get("sounds5/swosh.mp3", Sound.class);
        washerCompleteS = manager.get("sounds5/washerComplete.mp3", Sound.class);
        createPetSounds();
    }

    private void createPetSounds()
    {
        glad_food_refuseS = manager.get("pet_sounds/glad_food_refuse.mp3", Sound.class);
        glad_poked0S = manager.get("pet_sounds/glad_poked0.mp3", Sound.class);
        glad_poked1S = manager.get("pet_sounds/glad_poked1.mp3", Sound.class);
        glad_poked2S = manager.get("pet_sounds/glad_poked2.mp3", Sound.class);
        glad_poked3S = manager.get("pet_sounds/glad_poked3.mp3", Sound.class);
        glad_poked4S = manager.get("pet_sounds/glad_poked4.mp3", Sound.class);
        glad_special0S = manager.get("pet_sounds/glad_special0.mp3", Sound.class);
        glad_special1_1S = manager.get("pet_sounds/glad_special1_1.mp3", Sound.class);
        glad_special2S = manager.get("pet_sounds/glad_special2.mp3", Sound.class);
        glad_special3S = manager.get("pet_sounds/glad_special3.mp3", Sound.class);
        glad_special4S = manager.get("pet_sounds/glad_special4.mp3", Sound.class);
        glad_special5S = manager.get("pet_sounds/glad_special5.mp3", Sound.class);
        neutral_food_refuseS = manager.get("pet_sounds/neutral_food_refuse.mp3", Sound.class);
        neutral_poked0S = manager.get("pet_sounds/neutral_poked0.mp3", Sound.class);
        neutral_poked2S = manager.get("pet_sounds/neutral_poked2.mp3", Sound.class);
        neutral_poked3S = manager.get("pet_sounds/neutral_poked3.mp3", Sound.class);
        neutral_special0S = manager.get("pet_sounds/neutral_special0.mp3", Sound.class);
        sad_food_refuseS = manager.get("pet_sounds/sad_food_refuse.mp3", Sound.class);
        sad_poked0S = manager.get("pet_sounds/sad_poked0.mp3", Sound.class);
        sad_poked1S = manager.get("pet_sounds/sad_poked1.mp3", Sound.class);
        sad_poked2S = manager.get("pet_sounds/sad_poked2.mp3", Sound.class);
        sad_special0S = manager.get("pet_sounds/sad_special0.mp3", Sound.class);
        sad_special3S = manager.get("pet_sounds/sad_special3.mp3", Sound.class);
        sad_special4S = manager.get("pet_sounds/sad_special4.mp3", Sound.class);
        sleep_idleS = manager.get("pet_sounds/sleep_idle.mp3", Sound.class);
        blingS = manager.get("pet_sounds/bling.mp3", Sound.class);
        intro_part2S = manager.get("pet_sounds/intro_part2.mp3", Sound.class);
        glad_special1S = manager.get("pet_sounds/glad_special1.mp3", Sound.class);
        lvlup_long0S = manager.get("pet_sounds/lvlup_long0.mp3", Sound.class);
        lvlup_long1S = manager.get("pet_sounds/lvlup_long1.mp3", Sound.class);
        sad_poked4S = manager.get("pet_sounds/sad_poked4.mp3", Sound.class);
        sad_special5S = manager.get("pet_sounds/sad_special5.mp3", Sound.class);
        thudS = manager.get("pet_sounds/thud.mp3", Sound.class);
        treadmillS = manager.get("pet_sounds/treadmill.mp3", Sound.class);
        brush_teethS = manager.get("pet_sounds/brush_teeth.mp3", Sound.class);
        blowS = manager.get("pet_sounds/blow.mp3", Sound.class);
        fartS = manager.get("pet_sounds/fart.mp3", Sound.class);
        peeS = manager.get("pet_sounds/pee.mp3", Sound.class);
        for (int i = 0; i<evolutionS.length; i++)  evolutionS[i] = manager.get("pet_sounds/evolution"+ i+".mp3", Sound.class);
        for (int i = 0; i<jumpS.length; i++)  jumpS[i] = manager.get("pet_sounds/jump"+ i+".mp3", Sound.class);
        for (int i = 0; i<levelupS.length; i++)  levelupS[i] = manager.get("pet_sounds/lvlup"+ i+".mp3", Sound.class);
    }

    /**
     * File number of the last main track, used to avoid an immediate repeat. It starts at 0, so
     * the first random pick in setMainMusic never chooses music0.
     */
    int lastMainMusicIndex = 0;

    /**
     * Passing the current track rewinds it to the start. Any other track replaces the old one,
     * which is disposed, and starts playing at volume 0 with Main's completion listener attached.
     */
    public void setMusic(Music music)
    {
        if(music == this.music) {
            this.music.setPosition(0);
        } else {
            disposeCurrentMusic();
            this.music = music;
            this.music.setOnCompletionListener(main.onMusicCompletedListener);
            this.music.setVolume(0);
            this.music.play();
        }
    }
    /**
     * With dispose false the old track is only stopped, so it stays usable and can be passed back
     * in later.
     */
    public void setMusic(Music music, boolean dispose)
    {
        if(music == this.music) {
            this.music.setPosition(0);
        } else {
            if(dispose)disposeCurrentMusic();
            else this.music.stop();
            this.music = music;
            this.music.setOnCompletionListener(main.onMusicCompletedListener);
            this.music.setVolume(0);
            this.music.play();
        }
    }
    /**
     * File numbers for the main tracks, giving music0, music15 and music16.
     */
    int[] mainMusicIDs = new int[]{0,15,16};

    /**
     * count <= -1 picks a random id from mainMusicIDs and rerolls while it equals the last one:
     * with last 15 and a first pick of 15, it rolls again until it gets 0 or 16. A count of 0 or
     * more plays music{count} directly. With play false the track is created and set up but not
     * started.
     */
    public void setMainMusic(int count, boolean play)
    {
        disposeCurrentMusic();
        // MathUtils.random(n) returns 0..n inclusive, so length - 1 covers every index.
        int music = mainMusicIDs[MathUtils.random(mainMusicIDs.length-1)];
        if(count<=-1) {
            while (music == lastMainMusicIndex) music = mainMusicIDs[MathUtils.random(mainMusicIDs.length-1)];
        } else {
            music = count;
        }

        // Any exception while creating the track is swallowed; lastMainMusicIndex and the music
        // fields are only updated when creation succeeds.
        try {
            mainMusic = Gdx.audio.newMusic(Gdx.files.internal("music/music"+music+ ".mp3"));
            lastMainMusicIndex = music;
            this.music = mainMusic;
            this.music.setOnCompletionListener(main.onMusicCompletedListener);
            this.music.setVolume(0);
            if(play)this.music.play();
        } catch (Exception ex) {
        }
    }

    /**
     * Releases whichever tracks are set. The fields still point at the released objects
     * afterwards, and each caller assigns a new track right after.
     */
    void disposeCurrentMusic(){

        if(mainMusic != null) mainMusic.dispose();
        if(music != null) music.dispose();
    }


    /**
     * Takes the atlas already loaded under name/skeleton.atlas and reads name/skeleton.json from
     * internal files, applying the scale to every coordinate.
     */
    SkeletonData getSkeletonData(String name, float scale) {
        TextureAtlas atlas = manager.get(name + "/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);
        SkeletonData data = json.readSkeletonData(Gdx.files.internal(name + "/skeleton.json"));
        return data;
    }

    /**
     * Fills every slot of the array from items, in index order, with the region named name +
     * index.
     */
    void loadArray(TextureRegion[] TA, String name) {
        for (int i = 0; i < TA.length; i++) {
            TA[i] = items.findRegion(name + i);
        }
    }

    /**
     * w and h return the region's pixel size as a float for drawing math.
     */
    public float w(TextureRegion TR){
        return TR.getRegionWidth();
    }
    public float h(TextureRegion TR){
        return TR.getRegionHeight();
    }


    /**
     * clear() unloads and disposes everything the manager loaded, including the items atlas,
     * skeleton atlases and sounds; loadingA, music and the on-demand textures are outside it.
     */
    public void dispose()
    {
        manager.clear();
    }

    /**
     * Releases the loading atlas; drawLoading can no longer be used after this.
     */
    public void disposeLoading()
    {
        loadingA.dispose();
    }

    /**
     * true creates the rate prompt texture and its full-size region; false disposes the texture,
     * which assumes an earlier true call.
     */
    public void loadRatePrompt(boolean load)
    {
        if(!load){
            ratePromptT.dispose();
        }
        else {
            ratePromptT = new Texture("extra/rate_prompt.png");
            ratePromptR = new TextureRegion(ratePromptT);
        }
    }

    /**
     * -1 releases whichever room textures exist; BED or FRIDGE creates that texture with linear
     * filtering and a full-size region.
     */
    public void loadRoomExtra(int type)
    {
        if(type == -1){
            if(fridgeT != null)fridgeT.dispose();
            if(bedT != null)bedT.dispose();
        }
        else if(type == BED) {
            bedT = new Texture(Gdx.files.internal("extra/bed.png"));
            bedT.setFilter(Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
            bedR = new TextureRegion(bedT);
        } else if(type == FRIDGE) {
            fridgeT = new Texture(Gdx.files.internal("extra/fridge.png"));
            fridgeT.setFilter(Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
            fridgeR = new TextureRegion(fridgeT);
        }
    }

    public Texture glareT;
    /**
     * SETTINGS or IAP loads the window image, and IAP also loads the glare texture; -1 disposes
     * the window and, if present, the glare.
     */
    public void loadWindowTexture(int type)
    {
        if(type == -1) {
            menuWindowT.dispose();

            if(glareT != null) { glareT.dispose(); }
        }
        else if(type == SETTINGS) {
            menuWindowT = new Texture("extra/settings.png");
        } else if(type == IAP) {
            menuWindowT = new Texture("extra/inapp.png");

            glareT = new Texture("extra/glare.png");
            glareT.setFilter(Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
            glareR = new TextureRegion(glareT);
        }

        // Shared by both creating branches: the region covers the top-left 334×382 pixels of the
        // window image.
        if(type != -1) {
            menuWindowT.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
            menuWindowR = new TextureRegion(menuWindowT, 334, 382);
        }
    }
}
