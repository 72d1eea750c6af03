/*
 * Runs the libGDX application: create builds the preferences, a SpriteBatch with a fixed 480x800
 * projection, the Assets, the tween manager and the Game, and render then runs every frame. The
 * screen field starts at 0 (LOADING), so render polls asset loading until it is done and then
 * starts assetTransition. When that transition finishes, its listener calls onAssetsLoaded, which
 * switches to GAME, and from then on render updates and draws the Game. Each frame also fades the
 * music and maps touch input into the virtual coordinates. Pause and resume forward to the game's
 * parts only after initialization has finished.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.TweenableAccessor;

public class Main extends ApplicationAdapter {
    /**
     * Values of the screen field; a new int is 0, so the app begins in LOADING.
     */
    static final int LOADING = 0;

    static final int GAME = 2;

    public Game g;

    public final static boolean MUSIC_ENABLED = true;
    public final static float DEFAULT_MUSIC_VOLUME = 0.4f;
    public final static float MUSIC_INTERMISSION = 3f;

    public final static boolean DEBUG_INTRO = false;
    public final static boolean TEST_STATS = false;
    public final static boolean BOTTOM_STATS = false;
    public final static boolean TEST_POOP = false;
    public final static boolean SKIP_STUFF = false;

    public static final boolean TEST_LEVELUP = false;
    public static final int TEST_LVL = 55;
    public static final int TEST_COINS = 80000;
    public static final boolean TEST_ROOM = false;


    public float adsInitialCd = 100;
    public float adsCd = 220;

    ShapeRenderer adRenderer;
    public boolean introduction;

    /**
     * Target volume that playMusic fades toward.
     */
    public float MUSIC_VOLUME = DEFAULT_MUSIC_VOLUME;

    /**
     * Starts equal to MUSIC_INTERMISSION, so the first frame that adds a positive delta pushes it
     * past the limit and the music starts at once.
     */
    public float musicIntermissionT = MUSIC_INTERMISSION;
    public float delta;
    public float x,y;
    public float xLand, yLand;
    public boolean justTouched, isTouched;
    public boolean portrait = true;
    public boolean initializationDone;
    public static final boolean PRINT_STUFF = false;
    public static final boolean SHOW_BANNERS = true;
    public static final boolean TEST_ADS = false;
    public static final boolean TEST_IN_HOUSE = false;
    public static final boolean SHOW_INTERSTITIALS = true;
    public SpriteBatch b;
    public Assets a;

    public Music.OnCompletionListener onMusicCompletedListener = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            // Resetting to 0 makes playMusic wait a further MUSIC_INTERMISSION seconds before it
            // plays the track again.
            if (g.app == null || !g.appLoader.inApp) musicIntermissionT = 0;
            if (g.app == null && !g.appTransition.active()) a.setMainMusic(-1, false);
        }
    };
    public Transition assetTransition;
    /**
     * Called when assetTransition finishes, which moves the app from loading to the game.
     */
    TransitionListener assetTransListener = new TransitionListener(){
        @Override
        public void transitionDone(int transitionId) {
             onAssetsLoaded();
        }
    };
    public Communicator communicator;

    public Preferences prefs;
    public TweenManager tweenManager;
    public boolean showingGDPR;


    public Main(Communicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public void create() {
        Gdx.app.setLogLevel(Gdx.app.LOG_DEBUG);
        prefs = Gdx.app.getPreferences("cat");
        // Stays true until the "introductionCompleted" key is stored; while true, render does not
        // count down the game's ad timer.
        introduction = !prefs.contains("introductionCompleted");
        b = new SpriteBatch();
        // All drawing uses 480x800 world units whatever the real screen size is.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 480,800);
        a = new Assets(this);
        Language.setLanguage(communicator.getLanguage());
        setOrientation(true);

        // The accessor must be registered before any tween on a Tweenable is updated.
        Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
        tweenManager = new TweenManager();
        adRenderer = new ShapeRenderer();

        g = new Game(this);

        // Built after the Game because the Transition constructor takes it.
        assetTransition = new Transition(g);
        assetTransition.setListener(assetTransListener);

        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    int screen;
    @Override
    public void render() {
        // Caps the step at 40 ms, so a long stall such as a 0.5 s frame advances timers and tweens
        // by only 0.04 s.
        delta = Math.min(0.04f,Gdx.graphics.getDeltaTime());
        // Scales pixels to the 480x800 portrait space and flips y, because input counts from the
        // top. For example, touch x 540 on a 1080-wide screen gives 240.
        x = Gdx.input.getX()*480f/Gdx.graphics.getWidth(); y = (Gdx.graphics.getHeight()-Gdx.input.getY())*800f/Gdx.graphics.getHeight();
        // Same mapping for the 800x480 landscape space.
        xLand = Gdx.input.getX()*800f/Gdx.graphics.getWidth(); yLand = (Gdx.graphics.getHeight()-Gdx.input.getY())*480f/Gdx.graphics.getHeight();
        justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();
        // The asset transition is frozen while the GDPR dialog is showing.
        if (!showingGDPR) assetTransition.update(delta);
        tweenManager.update(delta);
        inputDelay-=delta;
        Gdx.gl.glClearColor(0, 0, 0, 1f);
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
        playMusic();

        switch (screen) {
            case LOADING:
                a.update();
                // The started() check keeps the transition from being restarted on every frame
                // after loading is done.
                if (a.done && !assetTransition.started()) {
                    assetTransition.start(0);
                }
                break;
            case GAME:
                g.update(delta); g.draw();
                g.appTransition.draw();
                if (g.app != null && g.app.loadingAssets) Tools.drawLoadingAsyncProgress(this, g.app.loadingProgress,g.app.landscape);

                drawTestAds();
                if (!introduction) g.adTimer-=delta;
                g.autoSaveTimer -= delta;
                g.backInputT-=delta;
                timeSinceResume+=delta;

                break;
        }
        // Drawn last, so the transition covers the screen content.
        assetTransition.draw();
    }

    float inputDelay;
    float timeSinceResume;

    /**
     * Shows the dialog only when "shownGDPR" is absent; answering yes stores that key, so the
     * dialog is not shown again.
     */
    private void checkGDPR(){
        if (prefs.contains("shownGDPR")) return;
        showingGDPR = true;
        communicator.showGDPR(new ConfirmInterface() {
            @Override
            public void yes() {
                showingGDPR = false;
                prefs.putBoolean("shownGDPR", true);
                prefs.flush();
            }
            @Override
            public void no() {

            }
        });
    }

    /**
     * Moves the volume toward MUSIC_VOLUME by 0.25 per second and snaps it to the target if it
     * overshoots. For example, a fade from 0 to 0.4 takes 1.6 s.
     */
    private void playMusic(){
        if (a.music == null) return;
        if (g.musicOn) {
            if (a.music.getVolume() < MUSIC_VOLUME) {
                a.music.setVolume(MathUtils.clamp(a.music.getVolume() + delta / 4f, 0, 1));
                if (a.music.getVolume() > MUSIC_VOLUME) a.music.setVolume(MUSIC_VOLUME);
            }
            else if (a.music.getVolume() > MUSIC_VOLUME) {
                a.music.setVolume(MathUtils.clamp(a.music.getVolume() - delta / 4f, 0, 1));
                if (a.music.getVolume() < MUSIC_VOLUME) a.music.setVolume(MUSIC_VOLUME);
            }
        }

        boolean playing = a.music.isPlaying();

        // Silent time builds up only while music is enabled and not playing; disabling music
        // pauses a track that is playing.
        if (g.musicOn && !playing) {
            musicIntermissionT += delta;
            if (musicIntermissionT > MUSIC_INTERMISSION) {
                a.music.play();
                // Setting the volume to 0 makes the code above fade the track in on the following
                // frames.
                a.music.setVolume(0);
            }
        }
        else if (!g.musicOn && playing) a.music.pause();
    }

    /**
     * The portrait flag also picks the overlay size in drawOverlay and the scaling mode in resize.
     */
    public void setOrientation(boolean portrait) {
        this.portrait = portrait;
        communicator.setOrientation(portrait);
    }

    public void drawTexture(TextureRegion tr, float x, float y) {
        drawTexture(tr, x,y,false, false,1,0);
    }

    public void drawTexture(TextureRegion tr, float x, float y, float scale) {
        drawTexture(tr, x,y,false, false,scale,0);
    }

    public void drawTexture(TextureRegion tr, float x, float y, float scale, float rotation) {
        drawTexture(tr, x,y,false, false,scale,rotation);
    }

    /**
     * Centres the region on x,y with its origin in the middle, so scaling and rotation pivot on
     * that centre; a negative scale mirrors the region on that axis.
     */
    public void drawTexture(TextureRegion tr, float x, float y, boolean flipX, boolean flipY, float scale, float rotation){
        b.draw(tr,x-a.w(tr)/2,y-a.h(tr)/2,
                a.w(tr)/2,a.h(tr)/2,
                a.w(tr),a.h(tr),
                (flipX?-1:1)*scale,scale*(flipY?-1:1), rotation);
    }

    public void drawTexture(TextureRegion tr, float x, float y, float scaleX, float scaleY, float rotation){
        b.draw(tr,x-a.w(tr)/2,y-a.h(tr)/2,
                a.w(tr)/2,a.h(tr)/2,
                a.w(tr),a.h(tr),
                scaleX,scaleY, rotation);
    }

    /**
     * Frees the loading assets before the game starts, then calls postConstruct on the
     * communicator and then on the game after the screen has switched.
     */
    void onAssetsLoaded(){
        a.disposeLoading();
        screen = GAME;
        setOrientation(true);
        initializationDone = true;
        communicator.postConstruct();
        g.postConstruct();
    }

    @Override
    public void resume() {
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        communicator.cancelNotification();
        // Before assets have loaded, a resume only re-catches the back key and cancels the
        // notification.
        if (!initializationDone) return;
        g.closet.onResume();
        g.paint.onResume();

    }

    @Override
    public void resize(int width, int height) {
        Tools.setScaling(portrait);
    }

    /**
     * Tints the whole screen at the current orientation's size; restoring white keeps the tint off
     * later draws.
     */
    public void drawOverlay(Color color, float alpha){
        b.setColor(color.r,color.g, color.b, alpha);
        b.draw(a.whiteR, 0,0,portrait?480:800,portrait?800:480);
        b.setColor(Color.WHITE);
    }

    /**
     * Nothing is paused or saved before onAssetsLoaded has run. After that, the game's parts are
     * paused, the game is saved and the preferences are flushed to storage.
     */
    @Override
    public void pause() {
        if (!initializationDone) return;
        out("Pause");
        timeSinceResume = 0;
        // The paint part is paused only when it is the current app.
        if (g.app == g.paint) g.paint.onPause();
        g.roomShop.onPause();
        g.closet.onPause();
        g.outdoor.onPause();
        g.aquarium.onPause();
        g.restaurant.shop.onPause();
        if (a.music != null) a.music.pause();
        g.save(true);
        prefs.flush();
    }

    @Override
    public void dispose() {
        a.dispose();
    }

    void drawTestAds(){
    }
    /**
     * Logging is switched on only by the PRINT_STUFF constant.
     */
    public void out(String s){
        if (PRINT_STUFF) {
            Gdx.app.log("g", s);
        }
    }
}
