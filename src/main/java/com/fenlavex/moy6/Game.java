/*
 * Game is the central hub of the pet app. The constructor copies shared objects from Main and
 * loads saved preferences. postConstruct then builds the pet, stats and every room, replays the
 * time that passed while the app was closed, and starts either the introduction or a possible rate
 * prompt. postConstruct reads `a` and prefs-derived fields, so it must run after the constructor.
 * Each frame, update hands input to the rate prompt, the settings window, the active app or the
 * main room, in that order of priority; draw then renders either the app alone or the main room
 * with its HUD. appTransition reports back through transitionDone, which autosaves, disposes the
 * old screen and loads the new one.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.rooms.Aquarium;
import com.fenlavex.rooms.Beach;
import com.fenlavex.rooms.Blocks;
import com.fenlavex.rooms.Cards;
import com.fenlavex.rooms.Christmas;
import com.fenlavex.rooms.Closet;
import com.fenlavex.rooms.Cooking;
import com.fenlavex.rooms.Drums;
import com.fenlavex.rooms.Evolution;
import com.fenlavex.rooms.EvolutionWater;
import com.fenlavex.rooms.Garage;
import com.fenlavex.rooms.Garden;
import com.fenlavex.rooms.Guitar;
import com.fenlavex.rooms.Introduction;
import com.fenlavex.rooms.LevelUp;
import com.fenlavex.rooms.Paint;
import com.fenlavex.rooms.Piano;
import com.fenlavex.rooms.Stickers;
import com.fenlavex.rooms.Toys;
import com.fenlavex.rooms.Zoo;
import com.fenlavex.rooms.bomber.Bomber;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.rooms.highschool.Highschool;
import com.fenlavex.rooms.outdoors.Outdoor;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.rooms.restaurant.Restaurant;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.Breadcrumb;
import com.fenlavex.utils.CircleTrailParticles;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;

/**
 * Registered as appTransition's listener in the constructor, so every finished transition comes
 * back through transitionDone.
 */
public class Game implements TransitionListener{
    //constants
    public static final int MAIN_TO_APP = 0, APP_TO_MAIN = 1, APP_TO_APP = 2;
    
    public Main m;
	public Assets a;
	public SpriteBatch b;
	public Communicator communicator;
	public MainRoom mainRoom;
    public MainShop roomShop;
    public Menu menu; 
    public Pet pet;
    public Stats stats;
    public Guitar guitar;
    public Garden garden;
    public Closet closet;
    public Aquarium aquarium;
    public Drums drums;
    public Cards cards;
    public Garage garage;
    public Outdoor outdoor;
    public Toys toys;
    public Piano piano;
    public Blocks blocks;
    public Cooking cooking;
    public Zoo zoo;
    public Bomber bomber;
    public Highschool highschool;
    public Christmas christmas;
    public Beach beach;

    public Restaurant restaurant;
    public Paint paint;
    public Evolution petEvolve;
    public Stickers stickers;
    public EvolutionWater petEvolveWater;
    public Platformer platformer;
    public LevelUp levelUp;

    public Terraria terraria;
    public FunRun funrun;
    public Introduction introduction;
    /**
     * soundOn gates every playSound call, and treadmillGuide defaults to true on first load; both
     * are persisted by save.
     */
    public boolean soundOn, treadmillGuide;
    boolean musicOn, notifOn, rated, twoHoursRated;
    /**
     * miniGameProgress is the real fill of the mini-game reward bar in 0..1, and
     * visualMiniGameProgress is the animated value that is drawn; while resettingProgressBar is
     * set, addCoins adds no progress so the draining bar is not refilled.
     */
    float miniGameProgress;
    float visualMiniGameProgress;
    Bone miniGameBone;
    boolean resettingProgressBar;
    public CircleTrailParticles circleTrailParticles;
    
    /**
     * iconPulse swings between -0.075 and 0.075 from pulseTween; showInterstitial only fires while
     * adTimer is below zero and then resets it to m.adsCd.
     */
    public float delta, iconPulse, adTimer;
    float timePlayed;
    /**
     * autoSave writes only once this reaches zero or below, then restarts it at 30.
     */
    public float autoSaveTimer = 30f;
    boolean coinsVisible = true;
    public String name = "";
    
    public float x, y;
    
    /**
     * Vertical lift applied to the pet in drawPet when room 3 is involved.
     */
    static float GYM_OFFSET = 110f;
    float glareRot;
    
    public Preferences prefs;
    boolean showRatePrompt;
    /**
     * Debounce for the back key: it is only honoured while this is negative and is set to 0.5 on
     * each accepted press.
     */
    public float backInputT;
    
    //tweens
    Tweenable settingsTween, coinTween, pulseTween;
    public SkeletonRenderer renderer;
    public AppHandler app, appToLoad;
    
    /**
     * Hit areas in the 480 by 800 virtual space that draw sets with setToOrtho2D; they are tested
     * against x and y, which update copies from m each frame.
     */
    Circle promptAccept, promptDeny, closeMenuWindowCirc, soundCirc, privacyCirc, musicCirc, notifCirc, rateCirc;
    Rectangle changeNameBounds;
    
    public SpineObject miniGameReward;
    
    public Array<Coin> coinArray;
    public Array<Breadcrumb> breadcrumbs;
    
    CoinManager coinManager, iapCoinManager;
    
    /**
     * coins is the real balance; visualCoins is the number shown, which updateVisualCoins eases
     * toward coins; coinT and coinF drive a 20-frame currency animation counter.
     */
    public int coins;
    int coinsEarned;
    float visualCoins, coinT;
    /**
     * Offsets from the last drawCoins call, stored so other code can read where the counter was
     * last placed.
     */
    public float lastCoinXOffset, lastCoinYOffset;
    int coinF;
    public Transition appTransition;
    public AppLoader appLoader;

    /**
     * Takes the asset, batch, communicator and prefs references from Main, builds the HUD hit
     * areas and tweens, then restores saved values; rooms are not created here.
     */
    Game(Main m){
    	this.m = m;
    	a = m.a;

    	// The first interstitial waits the initial cooldown from Main rather than the regular
    	// m.adsCd.
    	adTimer = m.adsInitialCd;
    	b = m.b;
    	communicator = m.communicator;
    	prefs = m.prefs;
    	renderer = new SkeletonRenderer();
        
        coinArray = new Array<Coin>();
        breadcrumbs = new Array<Breadcrumb>();
        
        coinManager = new CoinManager(this);
        iapCoinManager = new CoinManager(this);

        promptAccept = new Circle(240, 272, 55);
        promptDeny = new Circle(387, 444, 35);
        closeMenuWindowCirc = new Circle(240, 569, 40);
        changeNameBounds = new Rectangle(118, 486, 223, 64);
        soundCirc = new Circle(139, 329, 35);
        musicCirc = new Circle(240, 329, 35);
        notifCirc = new Circle(341, 329, 35);
        privacyCirc = new Circle(372, 540, 20);
        rateCirc = new Circle(140, 256, 40);

        settingsTween = new Tweenable();
        coinTween = new Tweenable();
        pulseTween = new Tweenable();

        appTransition = new Transition(this);
        appTransition.setListener(this);
        // Speed and blackout length of the fade used for every app change.
        appTransition.setSpeed(5);
        appTransition.setBlackoutDuration(0.1f);

        // Must follow the prefs assignment above, since loadData reads everything from prefs.
        loadData();

        // Runs forever, going from 0 to 1 and back with one-second legs; update turns its value
        // into iconPulse.
        Tween.to(pulseTween, 0, 1f).target(1).ease(TweenEquations.easeOutSine).repeatYoyo(-1, 0).start(m.tweenManager);
    }
    /**
     * Creates the pet and stats before the rooms, because the offline catch-up below reads
     * stats.time_elapsed and calls into pet and several rooms.
     */
    void postConstruct(){
        pet = new Pet(this, true);
    	stats = new Stats(this);
        //game rooms and apps

        mainRoom = new MainRoom(this);
        garden = new Garden(this);
        outdoor = new Outdoor(this);
        blocks = new Blocks(this);
        aquarium = new Aquarium(this);
        paint = new Paint(this);
        petEvolve = new Evolution(this);
        petEvolveWater = new EvolutionWater(this);
        cards = new Cards(this);
        stickers = new Stickers(this);
        closet = new Closet(this);
        levelUp = new LevelUp(this);
        drums = new Drums(this);
        piano = new Piano(this);
        appLoader = new AppLoader(this);
        guitar = new Guitar(this);
        menu = new Menu(this);
        cooking = new Cooking(this);
        garage = new Garage(this);
        toys = new Toys(this);
        bomber = new Bomber(this);
        zoo = new Zoo(this);
        christmas = new Christmas(this);
        restaurant = new Restaurant(this);
        roomShop = new MainShop(this);
        circleTrailParticles = new CircleTrailParticles(this);
        platformer = new Platformer(this);
        terraria = new Terraria(this);
        funrun = new FunRun(this);
        beach = new Beach(this);
        highschool = new Highschool(this);
        
    	// apply the time that passed while the app was closed
    	int time_elapsed = stats.time_elapsed;
        aquarium.elapseTime(time_elapsed);
        garden.elapseTime(time_elapsed);
        pet.elapseTime(time_elapsed);
        mainRoom.elapseTime(time_elapsed);

        pet.setLevelSize();
        pet.setIdle();

        miniGameReward = new SpineObject(this, a.gameRewardD);
        // The bone is looked up once; the listener reads its world position at event time, so
        // coins spawn wherever the reward animation currently puts it.
        miniGameBone = miniGameReward.getSkel().findBone("Reward");
        miniGameReward.setListener(new SpineListener() {
            @Override
            public void onEvent(String event) {
                // The spawn_coins event launches 20 flying coins from the bone for show and
                // separately credits 100 real coins through addCoins.
                if(event.equals("spawn_coins")) {
                    coinManager.addCoins(20, miniGameBone.getWorldX(), miniGameBone.getWorldY(), 0.6f);
                    addCoins(100);
                }
            }
        });

        // During the introduction the rate prompt is never considered and music track 0 is forced.
        if(m.introduction){
            introduction = new Introduction(this);
        	a.setMainMusic(0, true);
        	introduction.load();
        }else{
        	// The first prompt comes after 1800 seconds of play, the second after 7200. With
        	// timePlayed at 8000 and rated still false, only the first branch runs, so the second
        	// prompt waits for a later launch.
        	if(communicator.getAPI() != 19){
        		if(timePlayed >= 1800 && !rated){
        			rated = true;
        			showRatePrompt = true;
                    a.loadRatePrompt(true);
        		}else if(timePlayed >= 7200 && !twoHoursRated){
        			showRatePrompt = true;
            		twoHoursRated = true;
        			a.loadRatePrompt(true);
        		}
        	}
        	a.setMainMusic(-1, true);
        }

    }
    /**
     * Ignores the call if the target is already tweening, so repeated taps don't stack;
     * repeatYoyo(1, 0) goes to targetV and back once.
     */
    public void startItemTween(Tweenable target, TweenEquation equation, float duration, float targetV){
    	if(m.tweenManager.containsTarget(target))return;
    	Tween.to(target, 0, duration).ease(equation).repeatYoyo(1, 0).target(targetV).start(m.tweenManager);
    }
    public void startItemTween(Tweenable target, TweenEquation equation, float duration){
    	startItemTween(target, equation, duration, 1);
    }
    /**
     * Opens the platform text dialog; with password true the dialog starts empty instead of
     * showing the current name.
     */
    public void setName(boolean password){
    	String name = this.name;
    	if(password)name = "";
    	Input.TextInputListener listener = new Input.TextInputListener() {
    		@Override
    		public void input(String text) {
    			// Names are cut to 8 characters and an empty entry becomes "Moy"; for example
    			// "Alexander12" is stored as "Alexande".
    			if(text.length() > 8)text = text.substring(0, 8);
    			if(text.length() == 0)text = "Moy";
    			Game.this.name = text;
    			// The introduction is told the name is set only when it is the running app, so
    			// that it can move on.
    			if(introduction != null && app == introduction)introduction.onSetName();
    		}
    		@Override
    		public void canceled() {
    			// Cancelling keeps the existing name unless none was ever set.
    			if(Game.this.name.equals(""))Game.this.name = "Moy";
    			if(introduction != null && app == introduction)introduction.onSetName();
    		}
    	};
    	Gdx.input.getTextInput(listener, Language.NAMING, name, "");
    }
    public void playSound(Sound sound){
    	playSound(sound, 1f);
    }
    public void playSound(Sound sound, float pitch){
    	// The second argument is clamped to 0..1 and passed as Sound.play's only float, and
    	// nothing plays when sound is off.
    	if(soundOn)sound.play(MathUtils.clamp(pitch, 0, 1));
    }
    /**
     * Background simulation runs first on every frame. After that each modal layer returns early,
     * so only one of the rate prompt, the settings window, the active app or the main room handles
     * input on a given frame.
     */
    void update(float delta){
    	this.delta = delta;

    	x = m.x;
    	y = m.y;
    	// For example, a pulse value of 0.5 gives 0, and 1 gives 0.075.
    	iconPulse = (pulseTween.getValue() * 0.15f) - 0.075f;
    	
    	timePlayed += delta;
    	
    	// These rooms keep ticking even while the rate prompt, settings or an app is in front.
    	mainRoom.updateAlways(delta);
    	garden.updateAlways(delta);
    	zoo.updateAlways(delta);

        // The rate prompt blocks everything below, including coin managers and stats.
        if(showRatePrompt) {
            updateRatePrompt();
            return;
        }
        coinManager.update(delta);
        iapCoinManager.update(delta);

        updateCurrencyVisuals();
    	stats.update(delta);


        // The transition is frozen while an app is still loading assets, so the fade does not
        // finish before the app can draw.
        if(app == null || !app.loadingAssets)appTransition.update(delta);

    	// While the settings window is open at all, even mid-animation, the main room and apps get
    	// no updates.
    	if(settingsTween.getValue() > 0){
    		updateSettings();
    		return;
    	}

    	// The app also updates while it is loading assets, so it can advance its loading even
    	// though the transition is running.
    	if(app != null && (!appTransition.active() || app.loadingAssets)){
    		app.update(delta);
            if(appLoader.inApp) {
                updateMiniGameRewards();
                // Back leaves the mini-game only in app mode, with the same 0.5 second debounce as
                // the settings window.
                if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0) {
                    backInputT = 0.5f;
                    app.leave();
                }
            }
    		return;
    	}

        // During a transition out of the main room, nothing below is updated, so the room and pet
        // freeze under the fade.
        if(appTransition.active())return;

    	mainRoom.update(delta);

        menu.update(delta);
    	roomShop.update(delta);
        // The pet stops updating while the app window is even partly open.
        if(menu.appWindowTween.getValue() == 0)pet.update(delta);
    }
    /**
     * A tap inside neither circle does nothing, so the prompt stays until accepted or denied.
     * Accepting marks both prompts as done, while denying leaves the flags alone.
     */
    void updateRatePrompt(){
        if(m.justTouched){
            if(promptAccept.contains(x, y)){
                twoHoursRated = true;
                showRatePrompt = false;
                a.loadRatePrompt(false);
                communicator.openURL("market://details?id=com.example.petgame");
            }else if(promptDeny.contains(x, y)){
                showRatePrompt = false;
                a.loadRatePrompt(false);
            }
        }
    }

    /**
     * coinsVisible flips only when the tween completes. A visible HUD tweens coinTween to 1, which
     * draw turns into slide-out offsets of -120 for the level and -180 for coins.
     */
    public void toggleCoins(){
        Tween.to(coinTween, 0, 0.5f).target(coinsVisible ? 1 : 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                coinsVisible = !coinsVisible;
            }
        }).ease(TweenEquations.easeInOutCubic).start(m.tweenManager);
    }
    
    /**
     * Nothing is saved while the introduction is the running app. This only writes into prefs;
     * autoSave is what calls flush.
     */
    public void save(boolean saveNotification){
    	if(app != null)if(app == introduction)return;
    	
    	prefs.putBoolean("soundOn", soundOn);
    	prefs.putBoolean("treadmillGuide", treadmillGuide);
    	prefs.putString("name", name);
    	prefs.putBoolean("rated", rated);
    	prefs.putInteger("coins", coins);
		prefs.putBoolean("twoHoursRated", twoHoursRated);
		prefs.putBoolean("musicOn", musicOn);
		prefs.putBoolean("notificationsOn", notifOn);
		prefs.putFloat("timePlayed", timePlayed);
		prefs.putInteger("coinsEarned", coinsEarned);
        prefs.putFloat("miniGameProgress", miniGameProgress);

		christmas.saveData();
    	aquarium.saveData();
    	garden.saveData();
    	stats.saveData();
    	platformer.saveData();
    	paint.saveData();
    	petEvolve.saveData();
    	petEvolveWater.saveData();
    	stickers.saveData();
    	cards.saveData();
    	closet.saveData();
    	pet.saveData();
    	mainRoom.saveData();
    	roomShop.saveData();
        outdoor.saveData();
        garage.saveData();
        toys.saveData();
        bomber.saveData();
        zoo.saveData();
        restaurant.saveData();
        terraria.saveData();
        beach.saveData();

        // The notification is only scheduled when the caller asks for it and the user has
        // notifications on.
        if(saveNotification && notifOn)stats.setNotification();
    }

    /**
     * A fresh install starts with 500 coins, sound, music and notifications on, the treadmill
     * guide shown, and zero play time.
     */
    void loadData(){
    	name = prefs.getString("name");
    	rated = prefs.getBoolean("rated");
    	twoHoursRated = prefs.getBoolean("twoHoursRated");
        // The visible bar starts at the saved value, so it does not animate up on launch.
        miniGameProgress = visualMiniGameProgress = prefs.getFloat("miniGameProgress");
    	soundOn = prefs.getBoolean("soundOn", true);
    	musicOn = prefs.getBoolean("musicOn", true);
    	notifOn = prefs.getBoolean("notificationsOn", true);
    	coins = prefs.getInteger("coins", 500);
    	visualCoins = coins;
    	timePlayed = prefs.getFloat("timePlayed");
    	coinsEarned = prefs.getInteger("coinsEarned");
    	treadmillGuide = prefs.getBoolean("treadmillGuide", true);
    }
    public void showInterstitial(){
        if(adTimer < 0){
            communicator.showInterstitial();
            adTimer = m.adsCd;
        }
    }

    /**
     * An app, once chosen, draws itself with its own batch setup; nothing is drawn while it is
     * still loading assets.
     */
    void draw(){
        if(app != null){
            if(!app.loadingAssets)app.draw();
            return;
        }

        // All main-room coordinates, including the hit areas, assume this 480 by 800 space.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        b.begin();

        mainRoom.draw();
        drawPet();
        mainRoom.drawInFront();
        menu.draw();
        roomShop.draw();
        stats.draw(delta);
        // The fridge is drawn over stats and menu, and the level, coin and settings layers then go
        // on top of it.
        mainRoom.kitchen.drawFridge();
        drawLevel(-coinTween.getValue() * 120.0f);
        drawCoins(-coinTween.getValue() * 180.0f, 120f);
        drawSettings();

        if(showRatePrompt){
            m.drawOverlay(Color.BLACK, 0.8f);
            b.draw(a.ratePromptR, 240 - (a.w(a.ratePromptR) / 2), 220);
        }

        menu.drawAppWindow();
        renderFlyingCoins();
        b.end();
    }
    /**
     * Lifts and hops the pet when moving to or from rooms 2 and 3, and freezes its animation while
     * the app window is open.
     */
    private void drawPet(){
        float appTween = menu.appWindowTween.getValue();
        float offSet;
        if(appTween > 0)offSet = 0; else offSet = 1;
        float t = 0;
        float yOffset = 0;
        // roomTween is used as 0..1 progress of a room change; when already in the room and not
        // changing, a is forced to 1.
        float a = Math.abs(mainRoom.roomTween.getValue());
        
        if(mainRoom.newRoom == 2 || mainRoom.room == 2){
        	if(mainRoom.room == 2)a = mainRoom.changingRoom ? 1-a : 1;
        	// The lift shrinks with pet size. For example, size 1 gives 222 - 55 = 167 units at
        	// full progress.
        	float scale = 222 - (pet.size * 55);
    		t = a*scale;

    		yOffset = 0;
    		// Going between rooms 2 and 3 blends in the gym lift by 1 - a, so the height is
    		// continuous across the change.
    		if((mainRoom.room == 3 || mainRoom.newRoom == 3))yOffset = GYM_OFFSET * (1-a);
    		
    		t += yOffset;
    		// The hop peaks at 300 units halfway (sin 90) and is 0 at both ends (sin 0 and sin
    		// 180).
    		a = MathUtils.sinDeg(a * 180);
    		yOffset = a  * 300;
    	}else if(mainRoom.newRoom == 3 || mainRoom.room == 3){
    		if(mainRoom.room == 3)a = mainRoom.changingRoom ? 1-a : 1;
    		t = GYM_OFFSET*a;

    		a = MathUtils.sinDeg(a * 180);
    		yOffset = a  * 300;
    	}


        // The shadow fades over the first 50 units of the hop; at yOffset 25 its alpha is 0.5.
        // Above 50 it is not updated here.
        if(yOffset > 0 && yOffset < 50){
            pet.setShadowAlpha(1 - (yOffset/50));
        }

        pet.spine.setSize(mainRoom.bathroom.toiletScale);
        // On an active treadmill the animation speed follows runSpeed, with a floor of 0.05 so the
        // pet never fully stops animating.
        pet.draw(240, 200 + t + mainRoom.bathroom.toiletY + yOffset, delta * offSet * (mainRoom.gym.treadmillActive ? Math.max(mainRoom.gym.runSpeed, 0.05f) : 1));
    }
    /**
     * The back key only closes the window once it is fully open, and taps are ignored during the
     * open or close animation.
     */
    private void updateSettings(){
    	if(Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0){
    		backInputT = 0.5f;
    		if(settingsTween.getValue() == 1){
    			toggleMenuWindow(settingsTween, -1);
    		}
    	}
    	
    	if(!m.justTouched || settingsTween.getValue() != 1)return;
        if(closeMenuWindowCirc.contains(x, y)){
            toggleMenuWindow(settingsTween, -1);
            playSound(a.menuButtonS);
        }
        else if(soundCirc.contains(x, y)) {
            soundOn = !soundOn;
            playSound(a.menuButton1S);
        }else if(musicCirc.contains(x, y)) {
            musicOn = !musicOn;
            playSound(a.menuButton1S);
        }else if(notifCirc.contains(x, y)) {
            notifOn = !notifOn;
            playSound(a.menuButton1S);
        }else if(privacyCirc.contains(x, y) && communicator.getAPI() != 19){
        	ConfirmInterface listener = new ConfirmInterface(){
        		@Override
        		public void yes() {
        			communicator.openURL("http://www.petgameapps.example/privacy-policy");
        		}
        		@Override
        		public void no() {}
        	};
        	communicator.confirm(listener, "Would you like to view the Privacy Policy?", "Privacy Policy");
        }else if(rateCirc.contains(x, y) && communicator.getAPI() != 19){
            communicator.openURL("market://details?id=com.example.petgame");
            twoHoursRated = true;
            rated = true;
            playSound(a.menuButton1S);
        }else if(changeNameBounds.contains(x, y)){
            setName(false);
            playSound(a.menuButton1S);
        }
    }
    /**
     * Toggles and labels slide into place as settingsT goes from 0 to 1. At 0 the sound toggle is
     * drawn 101 right and 200 above its hit circle, and at 1 it sits exactly on it.
     */
    private void drawSettings(){
    	float settingsT = settingsTween.getValue();
        if(settingsT <= 0)return;
        m.drawOverlay(Color.BLACK, 0.7f * settingsT);
        m.drawTexture(a.menuWindowR, 240, 400, settingsTween.getValue(), 0);

        m.drawTexture((soundOn ? a.settingsOnR : a.settingsOffR), soundCirc.x + 101 - (101*settingsT), soundCirc.y + 200 - (200*settingsT), settingsT, 0);
        m.drawTexture((musicOn ? a.settingsOnR : a.settingsOffR), musicCirc.x, musicCirc.y + 200 - (200*settingsT), settingsT, 0);
        m.drawTexture((notifOn ? a.settingsOnR : a.settingsOffR), notifCirc.x - 101 + (101*settingsT), notifCirc.y + 200 - (200*settingsT), settingsT, 0);
        a.font.getData().setScale(0.38f);
        a.font.setColor(Color.WHITE);
        // The name slides from x -160 to 140, and the birth text from 440 to 140.
        a.font.draw(b, name, -160 + (300*settingsT), 519, 200, Align.center, false);
        a.font.draw(b, stats.birth, 440 - (300*settingsT), 452, 200, Align.center, false);
    }
    /**
     * Opens the window when the tween is at 0, and closes it otherwise. Opening plays a swoosh,
     * detaches input and loads the asset's window texture; closing returns input to the main room.
     * The local b shadows the batch field.
     */
    public void toggleMenuWindow(Tweenable tween, final int asset){
    	boolean b = tween.getValue() > 0;
    	float targetV = 0;
    	if(!b){
    		b = true;
    		targetV = 1;
    	}else{
    		b = false;
    	}
    	if(b){
    		playSound(a.swoshS, 1f);
    		Gdx.input.setInputProcessor(null);
    		a.loadWindowTexture(asset);
    	}else{
    		mainRoom.setInputProcessor();
    	}
    	Tween.to(tween, 0, 1).target(targetV).ease(b ? TweenEquations.easeOutBack : TweenEquations.easeInBack).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// The texture is unloaded only when asset is -1, which is what the closing calls
				// in updateSettings pass, and only after the close animation ends.
				if(asset == -1){
					m.out("unload texture");
					a.loadWindowTexture(-1);
				}
			}
    	}).start(m.tweenManager);
    }

    public void drawCoins(float xOffset, float yOffset){
        // The mini-game progress bar and reward animation are drawn only inside a loaded
        // mini-game.
        if(app != null){
            if(!app.loadingAssets && appLoader.inApp){
                b.draw(a.miniGameProgressR, 37 + xOffset, 466 + yOffset);
                // The bar is stretched horizontally by the visible progress, so 0.5 draws half its
                // texture width.
                b.draw(a.miniGameProgressBarR, 56.5f + xOffset, 473.6f + yOffset, a.w(a.miniGameProgressBarR) * visualMiniGameProgress, a.h(a.miniGameProgressBarR));
                miniGameReward.setSize(0.8f);
                miniGameReward.setPosition(169 + xOffset, 491 + yOffset);
                if(!miniGameReward.isComplete())miniGameReward.render(delta);
                coinManager.draw();
            }
        }
        // Coin easing is advanced here rather than in update, so it only moves on frames where the
        // counter is drawn.
        updateVisualCoins();
        m.drawTexture(a.coinBkR, 74 + xOffset, 502 + yOffset);
        lastCoinXOffset = xOffset;
        lastCoinYOffset = yOffset;
        a.font.getData().setScale(0.32f);
        a.font.setColor(Color.WHITE);
        a.font.draw(b, Integer.toString((int)visualCoins), xOffset - 14, yOffset + 512, 200, Align.center, false);
    }
    public void drawLevel(float xOffset){
        m.drawTexture(a.lvlBkR, 30 + xOffset, 680);
        a.font.getData().setScale(0.4f);
        a.font.draw(b, Integer.toString(stats.level), xOffset - 70, 688, 200, Align.center, false);
    }
    void updateVisualCoins(){
    	// Speed is 20 per second times a tenth of the gap, never less than 1. A gap of 1000 moves
    	// at 2000 per second; a gap of 5 moves at 20 per second, and the value snaps onto coins so
    	// it never overshoots.
    	float a = Math.max(Math.abs(visualCoins - coins) / 10f, 1f);
    	if(visualCoins < coins){
    		visualCoins += delta * 20f * a;
    		if(visualCoins > coins)visualCoins = coins;
    	}else if(visualCoins > coins){
    		visualCoins -= delta * 20f * a;
    		if(visualCoins < coins)visualCoins = coins;
    	}
    }
    public void renderFlyingCoins(){
        renderFlyingCoins(0);
    }
    
    /**
     * Iterates backwards so removeIndex does not skip the coin that slides into the removed slot;
     * coins are dropped once faded or shrunk to zero.
     */
    public void renderFlyingCoins(float yOffset){
        for(int i = coinArray.size-1; i >= 0; i--){
            Coin c = coinArray.get(i);
            c.update(delta);
            c.draw(0, yOffset);
            if(c.alpha <= 0 || c.scale <= 0)coinArray.removeIndex(i);
        }
    }
    /**
     * Each coin also gives 2 experience. Inside a mini-game, 300 coins fill the reward bar, so 100
     * coins add about 0.333, capped at 1.
     */
    public void addCoins(int amount){
    	coins += amount;
        stats.addExperience(amount * 2);
        coinsEarned += amount;

        if(app != null && appLoader.inApp && !resettingProgressBar){
            miniGameProgress += ((float)amount / 300f);
            if(miniGameProgress > 1)miniGameProgress = 1;
        }
    }
    /**
     * coinF advances every 0.04 seconds and wraps after 19, giving a 0.8 second loop.
     */
    void updateCurrencyVisuals(){
    	coinT += delta;
    	if(coinT >= 0.04f){
    		coinT = 0;
    		coinF++;
        	if(coinF > 19)coinF = 0;
    	}
    }
    /**
     * Flying coins are cleared and an autosave is tried on every transition, whatever its type.
     * appToLoad must be set before a MAIN_TO_APP or APP_TO_APP transition finishes.
     */
    @Override
	public void transitionDone(int transitionType) {
    	
    	coinArray.clear();
    	autoSave();
        pet.reset();
    	switch(transitionType){
    	case MAIN_TO_APP:
    		Gdx.input.setInputProcessor(null);
    		// Main-room resources are released before the app loads, and input stays detached
    		// until something sets a processor again.
    		mainRoom.disposeAll();
    		communicator.showBanners(true);
    		appToLoad.load();
    		break;
    	case APP_TO_MAIN:
    		app.dispose();
            pet.setLevelSize();
    		app = null;
            // Main music is restarted only if an app switched tracks, and portrait orientation is
            // restored.
            if(a.music != a.mainMusic)a.setMainMusic(-1, true);
            m.setOrientation(true);

    		appLoader.inApp = false;
    		if(menu.appWindowOpen){
                communicator.showBanners(false);
    		}
    		mainRoom.activate();
    		// Returning to the main room in portrait is the point where an interstitial may be
    		// shown, still subject to adTimer.
    		if(m.portrait)showInterstitial();
    		break;
    	case APP_TO_APP:
            // The null check lets APP_TO_APP also work when no app is active.
            if(app != null) {
                app.dispose();
                app = null;
            }
    		appToLoad.load();
    		break;
    	}
	}
	void autoSave(){
		if(autoSaveTimer <= 0){
			save(false);
			prefs.flush();
			autoSaveTimer = 30f;
		}
	}
	public boolean menuWindowOpen(){
		return settingsTween.getValue() > 0;
	}
	/**
	 * Type 0 credits 250 real coins plus 50 flying coins for show; types 1 to 4 let the matching
	 * screen grant its own reward, and other types do nothing.
	 */
	public void onCompletedVideoAd(int type){
		switch(type){
        case 0: //free coins
            addCoins(250);
            iapCoinManager.addCoins(50, 190f, 350f, 100f, 100f);
            break;
        case 1:
            closet.onCompletedVideoAd();
            break;
        case 2:
            roomShop.onCompletedVideoAd();
            break;
        case 3:
            stickers.onCompletedVideoAd();
            break;
        case 4:
            cards.onCompletedVideoAd();
            break;
        }
	}
    /**
     * The visible bar fills at 0.3 per second, about 3.3 seconds from empty to full, and the
     * reward fires only when both values reach 1. After the reward animation completes, the bar
     * drains at 1 per second and progress can accrue again.
     */
    private void updateMiniGameRewards(){
        if(miniGameProgress > visualMiniGameProgress){
            visualMiniGameProgress += (delta * 0.3f);
            if(visualMiniGameProgress > miniGameProgress)visualMiniGameProgress = miniGameProgress;
            if(visualMiniGameProgress >= 1){
                if(miniGameProgress >= 1){
                    visualMiniGameProgress = 1;
                    createMiniGameReward();
                }
            }
        }else{
            if(miniGameReward.isComplete() && resettingProgressBar){
                visualMiniGameProgress -= delta;
                if(visualMiniGameProgress < 0){
                    visualMiniGameProgress = 0;
                    resettingProgressBar = false;
                }
            }
        }
    }
    private void createMiniGameReward(){
        // Real progress is zeroed at once, and resettingProgressBar keeps addCoins from refilling
        // it until the visible bar has drained.
        miniGameProgress = 0;
        resettingProgressBar = true;

        int chosenType = 0;
        // 70% chance of coins; otherwise cards or stickers with equal odds. If the chosen kind
        // cannot be obtained, the loop rerolls over 0..2, and since 0 is always allowed it ends.
        if(MathUtils.randomBoolean(0.7f))chosenType = 0;else chosenType = MathUtils.random(1, 2);
        while((!cards.canObtainMoreCards() && chosenType == 1) || (!stickers.canObtainMoreStickers() && chosenType == 2))chosenType = MathUtils.random(2);
        miniGameReward.clearAnimations();
        switch(chosenType){
            // Coins are not credited here; the only reward coin grant shown is the spawn_coins
            // event handler set in postConstruct.
            case 0: miniGameReward.setAnimation("win_coin", false);break;
            case 1: miniGameReward.setAnimation("win_cards", false);
                cards.cardsAvailable++;
                break;
            case 2: miniGameReward.setAnimation("win_stickers", false);
                stickers.stickersAvailable++;
                break;
        }
    }
    public void showRewarded(int type){
        communicator.showRewardedVideo(type);
    }
    /**
     * Adds a breadcrumb for each clothes or main-room entry where Tools.getPositionInArray finds
     * the current level. Clothes are filed under room 22 with category i, and main-room items
     * under room i with category j.
     */
    public void createBreadcrumbs(){
        for(int i = 0; i < Level.CLOTHES.length; i++){
            int position = Tools.getPositionInArray(Level.CLOTHES[i], stats.level);
            if(position != -1){
                breadcrumbs.add(new Breadcrumb(this, 22, i, position));
            }
        }
        for(int i = 0; i < Level.MAIN_ROOM.length; i++){
            for(int j = 0; j < Level.MAIN_ROOM[i].length; j++){
                int position = Tools.getPositionInArray(Level.MAIN_ROOM[i][j], stats.level);
                if(position != -1){
                    breadcrumbs.add(new Breadcrumb(this, i, j, position));
                }
            }
        }
    }
    /**
     * Searches from the end and removes only the first match found there, so a duplicate entry
     * would remain.
     */
    public void removeBreadcrumb(int room, int category, int item){
        for(int i = breadcrumbs.size-1; i >= 0; i--){
            Breadcrumb b = breadcrumbs.get(i);
            if(b.room == room && b.category == category && b.item == item){
                breadcrumbs.removeIndex(i);
                break;
            }
        }
    }

}
