/*
 * Runs a timed match-three candy game on an 8 by 8 board, with each frame handled by update for
 * input, tweens and the clock and then by draw for rendering. A drag between two orthogonally
 * adjacent tiles tweens the pair past each other; once every tween settles, checkSwappedCandy
 * either swaps them back or hands each matching side to removeCandy. removeCandy gathers the run,
 * turns runs of four or five into special candies, fires the clears of specials it removes, then
 * drops candies with adjustCandy and refills gaps with replaceCandy. New and moved candies are
 * queued in candyToCheck so checkFallingCandy can chain further matches. The grid array maps tiles
 * to candies, while the candy list holds everything updated and drawn, including removed candies
 * still shrinking.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;

import java.util.ArrayList;
import java.util.Random;

public class Match3 extends AppHandler {

    /**
     * Allocates the grid as GRID_WIDTH by GRID_TOP, although the board logic only walks rows below
     * GRID_HEIGHT. It also sets up a 480x800 y-up camera that all the hard-coded layout numbers
     * assume, a pool for the burst effect holding 5 at start and at most 30, and the stored
     * record.
     */
    public Match3(Game game) {
        super(game);
        grid = new Candy[GRID_WIDTH][GRID_TOP];
        candy = new ArrayList<Candy>();
        candyToCheck = new ArrayList<Candy>();
        candyToRemove = new ArrayList<Candy>();
        hintArray = new ArrayList<Candy>();
        particles = new Array<Particle>();
        manager = new AssetManager();
        cam = new OrthographicCamera();
        cam.setToOrtho(false, 480, 800);
        ParticleEffect pe = new ParticleEffect();
        pe.load(Gdx.files.internal("particles/candyParticle"), Gdx.files.internal("particles"));
        particlePool = new ParticleEffectPool(pe, 5, 30);
        record = game.prefs.getInteger("candyRecord");
    }

    /**
     * Round length in seconds; update subtracts each frame's delta from time_remaining.
     */
    static final float TOTAL_TIME = 90;

    /**
     * Particle kinds: the two stripe sweeps use absolute screen coordinates, while PARTICLE is a
     * pooled burst placed relative to the board.
     */
    static final int STRIPE_VERT = 0;
    static final int STRIPE_HORIZ = 1;
    static final int PARTICLE = 2;
    static final int MUSIC = 7;
    /**
     * Values stored in Candy.type; 0 is a plain candy, and draw picks the region from this code.
     */
    protected static final int NO_COMBO = 0;
    protected static final int HORIZONTAL_COMBO = 1;
    protected static final int VERTICAL_COMBO = 2;
    protected static final int X_COMBO = 3;
    protected static final int COLOR_COMBO = 4;
    /**
     * Wildcard colour value: checkGem treats it as matching every colour, and it lies outside the
     * 0..4 range that new candies draw from.
     */
    protected static final int ALL_COLORS = 6;

    /**
     * Tile size in pixels and the board origin; tile (3,2) has its lower-left at 10 + 3*57 = 181,
     * 148 + 2*57.5 = 263. The board spans 148 to 608 vertically.
     */
    static final float TILE_W = 57f;
    static final float TILE_H = 57.5f;
    static final float X_OFFSET = 10;
    static final float Y_OFFSET = 148f;

    /**
     * RGB triples with components in 0..1.
     */
    protected static final float[] COLOR_CHOCOLATE = {0.470588f, 0.266666f, 0.129411f};
    protected static final float[] COLOR_SUN = {1f, 0.964705f, 0.835294f};

    protected static final float[] COLOR0 = {0.8392157f, 0.40392157f, 0.9529412f};
    protected static final float[] COLOR1 = {0.9607843f, 0.4117647f, 0.4117647f};
    protected static final float[] COLOR2 = {0.34901962f, 0.5137255f, 0.92941177f};
    protected static final float[] COLOR3 = {0.47058824f, 0.77254903f, 0.8509804f};
    protected static final float[] COLOR4 = {1f, 0.827451f, 0.45490196f};
    protected static final float[] COLOR5 = {0.6156863f, 0.8784314f, 0.4392157f};

    protected static final float[][] COLORS = {COLOR0, COLOR1, COLOR2, COLOR3, COLOR4, COLOR5};

    protected static final int GRID_WIDTH = 8;
    protected static final int GRID_HEIGHT = 8;
    protected static final int GRID_TOP = 16;

    /**
     * instrAlpha and combo_alpha are kept in 0..1; x, y and delta are copied from the input
     * handler and the frame at the start of update.
     */
    float instrAlpha, combo_alpha, combo_y, x, y, delta;
    /**
     * user_t is idle time in seconds, reset on touch-down and after a hint fires; gameOverT counts
     * down from 3 once the clock runs out and is 0 during play.
     */
    float time_remaining, user_t, gameOverT;
    /**
     * Touch targets in camera coordinates: play and close on the instructions overlay, and exit in
     * the main UI.
     */
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    Circle exitCirc = new Circle(443, 640, 34);
    /**
     * swappingGem is armed on touch-down and cleared after the single swap one drag may perform;
     * gemsToCheck means a swapped pair awaits checkSwappedCandy.
     */
    boolean instructions, justTouched, isTouched, hint_enlarge, showingHint, gemsToCheck, swappingGem;
    Random gen = new Random();
    TextureRegion backgroundR, instructionsR, candyOverlayR, candyBkR, candySkyR, skyR, candyBarR, candyStripesR;
    TextureRegion[] candyR = new TextureRegion[6];
    TextureRegion[] candySpecialR = new TextureRegion[5];
    Sound[] candyComboS = new Sound[3];
    public Candy[][] grid;
    ArrayList<Candy> candy, candyToCheck, candyToRemove, hintArray;
    Array<Particle> particles;
    /**
     * firstX and firstY are the tile where the current touch began; the toCheck fields hold the
     * pair given to gemsToBeChecked; pulses counts half-cycles of the hint animation.
     */
    private int combo, toCheckTx, toCheckTy, toCheckFx, toCheckFy, firstX, firstY, pulses;
    Sound candyClearS;

    /**
     * The two candies the hint pulses, taken from consecutive entries of hintArray.
     */
    Candy hintCandy1, hintCandy2, cToSwap;

    AssetManager manager;
    OrthographicCamera cam;
    ParticleEffectPool particlePool;
    private int score, record;
    private String tr;

    /**
     * Fades the instructions overlay at 2 per second, so a full fade takes half a second. Touches
     * count only while the overlay is at least 95 percent visible, so taps during the fade do
     * nothing.
     */
    void updateInstructions() {
        if (instructions) {
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1) {
                    instrAlpha = 1;
                }
            }
        } else {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) {
                    instrAlpha = 0;
                }
            }
        }
        if (justTouched) {
            if (instrAlpha >= 0.95f) {
                if (playCirc.contains(x, y))
                    instructions = false;
                else if (closeCirc.contains(x, y))
                    leave();
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    /**
     * Starts a fresh round: clears the score, clock, combo and queues, empties the board, then
     * populateGrid deals a board with no ready-made runs. It is called from load and again when
     * the game-over countdown ends.
     */
    void reset() {
        gameOverT = 0;
        score = 0;
        time_remaining = TOTAL_TIME;
        combo_alpha = 0;
        combo = 0;
        user_t = 0;
        hintArray.clear();
        for (int x = 0; x < GRID_WIDTH; x++) {
            for (int y = 0; y < GRID_HEIGHT; y++) {
                grid[x][y] = null;
            }
        }
        candy.clear();
        candyToCheck.clear();
        candyToRemove.clear();
        swappingGem = gemsToCheck = false;
        populateGrid();
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        this.x = g.m.x;
        this.y = g.m.y;
        this.justTouched = g.m.justTouched;
        isTouched = g.m.isTouched;
        // While assets stream in, nothing else runs, because the regions and sounds used below are
        // still unset.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        updateInstructions();
        g.pet.lookAt(x, y);
        uiAnimations();

        if (justTouched) {
            if (exitCirc.contains(x, y) && !instructions)
                leave();
        }

        if (showingHint) {
            showHint();
        }

        // Walks backwards so removing an entry does not skip the next one. Deactivated candies
        // shrink to scale 0 in Candy.update and are dropped here.
        for (int c = candy.size() - 1; c >= 0; c--) {
            if (candy.get(c).scale == 0)
                candy.remove(c);
        }

        // While instructions show, the board, clock and hint timer are frozen.
        if (instructions) return;

        for (Candy c : candy) {
            c.update(delta);
        }

        // During the 3 second countdown input is ignored; at its end a higher score is saved as
        // the record before the board resets.
        if (gameOverT > 0) {
            gameOverT -= delta;
            if (gameOverT <= 0) {
                if (score > record) {
                    record = score;
                    g.prefs.putInteger("candyRecord", record);
                }
                reset();
            }
            return;
        }

        time_remaining -= delta;
        if (time_remaining <= 0) {
            gameOverT = 3;
            return;
        }

        // Any moving candy blocks the idle timer, swaps and match checks, so the logic below only
        // ever sees a settled grid.
        for (Candy c : candy)
            if (c.tweening) return;

        user_t += delta;
        // After 3 idle seconds, getHint picks a pair, or reshuffles the board when no move exists,
        // and the pulse animation restarts.
        if (user_t > 3) {
            getHint();
            user_t = 0;
            showingHint = true;
            hint_enlarge = true;
            pulses = 0;
        }

        // Only pointer positions over the board area (x 10 to 470, y 148 to 608) reach swapping.
        if (x >= X_OFFSET && x <= 470) {
            if (y >= Y_OFFSET && y <= Y_OFFSET + TILE_H * GRID_HEIGHT) {
                if (!instructions)
                    swapping(x, y, justTouched);
            }
        }

        // The player's swap is resolved before cascade checks on falling candy.
        if (gemsToCheck) {
            checkSwappedCandy();
        }
        if (candyToCheck.size() > 0)
            checkFallingCandy();
    }

    /**
     * The combo banner fades over 1.25 seconds (0.8 per second) while rising 50 pixels per second.
     */
    void uiAnimations() {
        if (combo_alpha > 0) {
            combo_alpha -= delta * 0.8f;
            combo_y += delta * 50;
            if (combo_alpha < 0)
                combo_alpha = 0;
        }
    }

    /**
     * Every point scored also adds one coin of the same amount.
     */
    public void addScore(int amount) {
        score += amount;
        g.addCoins(amount);
    }

    /**
     * Scales both hint candies at 1 per second up to just over 1.3 and back down to 1, counting
     * each half as a pulse. Only hintCandy1's scale is tested, since both move together. Four
     * pulses make two full cycles, and the hint stops at scale 1.
     */
    void showHint() {
        if (hint_enlarge) {
            hintCandy1.scale += delta;
            hintCandy2.scale += delta;
            if (hintCandy1.scale > 1.3) {
                hint_enlarge = false;
                pulses++;
            }
        } else {
            hintCandy1.scale -= delta;
            hintCandy2.scale -= delta;
            if (hintCandy1.scale <= 1) {
                hintCandy1.scale = 1;
                hintCandy2.scale = 1;
                hint_enlarge = true;

                pulses++;
                if (pulses >= 4)
                    showingHint = false;
            }
        }
    }

    /**
     * Registers this screen as the active app, shows the instructions fully opaque, deals the
     * board, then queues assets; update does nothing else until updateAssets reports completion.
     */
    @Override
    public void load() {
        g.app = this;
        instrAlpha = 1f;
        instructions = true;
        reset();
        loadAssets();
    }

    /**
     * Queues the atlas, the music track chosen by MUSIC, the clear sound and three combo sounds
     * for asynchronous loading.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("games/match3/items.atlas", TextureAtlas.class);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/match3/candyClear.mp3", Sound.class);
        for (int i = 0; i < 3; i++)
            manager.load("games/match3/candyCombo" + i + ".mp3", Sound.class);
    }

    /**
     * manager.update loads a step and returns true only once everything queued is done; the
     * regions, music and sounds are fetched only then, and clearing loadingAssets lets update
     * proceed.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get("games/match3/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            skyR = atlas.findRegion("sky");
            candyOverlayR = atlas.findRegion("candyOverlay");
            candyBkR = atlas.findRegion("candyBk");
            candySkyR = atlas.findRegion("candySky");
            candyStripesR = atlas.findRegion("candyStripes");
            candyBarR = atlas.findRegion("candyBar");
            Tools.loadArray(atlas, candyR, "candy");
            Tools.loadArray(atlas, candySpecialR, "candySpecial");
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            candyClearS = manager.get("games/match3/candyClear.mp3", Sound.class);
            for (int i = 0; i < 3; i++) {
                candyComboS[i] = manager.get("games/match3/candyCombo" + i + ".mp3", Sound.class);
            }

            loadingAssets = false;
            g.pet.setSize(0.65f);
        }
    }

    @Override
    public void draw() {
        // The background is opaque, so blending is off for it and turned back on for everything
        // drawn above it.
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0, 480, 800);
        b.enableBlending();

        // Shows the countdown as a whole number rounded up (2.3 seconds shows 3), with alpha
        // capped at 0.5 and fading out over the final half second.
        if (gameOverT > 0) {
            a.font.getData().setScale(1);
            float alpha;
            float d = 0.5f;
            if (gameOverT > d) {
                alpha = d;
            } else
                alpha = gameOverT;
            a.font.setColor(1, 1, 1, alpha);
            a.font.draw(b, Integer.toString(MathUtils.ceil(gameOverT)), 0, 400, 480, 1, true);
        }

        for (Candy c : candy) {
            // Candy x and y are relative to the board, so the offsets and half-tile centring are
            // added here. The origin is the region's centre, so hint pulses and removal shrink
            // happen about the middle of the tile.
            if (c.type == 0)
                b.draw(candyR[c.color], c.x + TILE_W / 2 - a.w(candyR[c.color]) / 2 + X_OFFSET,
                        c.y + TILE_H / 2 - a.h(candyR[c.color]) / 2 + Y_OFFSET,
                        a.w(candyR[c.color]) / 2, a.h(candyR[c.color]) / 2,
                        a.w(candyR[c.color]), a.h(candyR[c.color]), c.scale, c.scale, 0);
            else if (c.type >= 1 && c.type <= 3) {
                // Types 1 to 3 use the special region of the candy's colour, which is 0..4 because
                // new candies only get those colours.
                b.draw(candySpecialR[c.color], c.x + TILE_W / 2 - a.w(candySpecialR[c.color]) / 2 + X_OFFSET,
                        c.y + TILE_H / 2 - a.h(candySpecialR[c.color]) / 2 + Y_OFFSET,
                        a.w(candySpecialR[c.color]) / 2, a.h(candySpecialR[c.color]) / 2,
                        a.w(candySpecialR[c.color]), a.h(candySpecialR[c.color]), c.scale, c.scale, 0);
            } else if (c.type == 4)
                b.draw(candyR[5], c.x + TILE_W / 2 - a.w(candyR[5]) / 2 + X_OFFSET,
                        c.y + TILE_H / 2 - a.h(candyR[5]) / 2 + Y_OFFSET,
                        a.w(candyR[5]) / 2, a.h(candyR[5]) / 2,
                        a.w(candyR[5]), a.h(candyR[5]), c.scale, c.scale, 0);
        }

        // Drawn after the candies at y 612, just above the board top of 608, so it overlaps
        // candies entering from rows above the board.
        b.draw(skyR, 0, 612 - 212 + 212f);
        g.pet.draw(240, -20, delta);

        // Iterates backwards so removeIndex is safe. Pooled bursts go back to the pool when
        // complete, and stripes are dropped once faded to 0.
        for (int i = particles.size - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.update();
            p.draw();
            if (p.type == PARTICLE && p.fx.isComplete()) {
                p.fx.free();
                particles.removeIndex(i);
            }
            if ((p.type == STRIPE_HORIZ || p.type == STRIPE_VERT) && p.alpha == 0)
                particles.removeIndex(i);
        }

        drawDefaultUI();
        drawInstructions();

        b.end();
    }

    /**
     * The exit button fades in as the instructions fade out.
     */
    void drawDefaultUI() {
        float alpha = 1 - instrAlpha;
        if (alpha > 1) alpha = 1;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 800 - 635);
    }

    /**
     * The overlay's scale follows its alpha, so it grows while fading in and shrinks while fading
     * out.
     */
    void drawInstructions() {
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2,
                200,
                a.w(instructionsR) / 2,
                a.h(instructionsR) / 2,
                a.w(instructionsR),
                a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * Handles at most one match per frame: the first settled queued candy that forms a run is
     * removed and the method returns, letting the cascade settle before checking again. Settled
     * candies without a run leave the queue, and moving ones stay.
     */
    public void checkFallingCandy() {
        for (int i = 0; i < candyToCheck.size(); i++) {
            Candy c = candyToCheck.get(i);
            if (!c.tweening) {
                if (isStreak(c.tileX, c.tileY)) {
                    removeCandy(c.tileX, c.tileY);
                    candyToCheck.remove(c);
                    return;
                }
                candyToCheck.remove(i);
            }
        }
    }

    /**
     * Requires a candy at (x, y). It returns early only when neither direction has a same-colour
     * neighbour, since streak counts include the candy itself.
     */
    public void removeCandy(int x, int y) {
        Candy c = grid[x][y];
        candyToRemove.add(c);
        int color = grid[x][y].color;
        int streakV = verticalStreak(x, y);
        int streakH = horizontalStreak(x, y);

        if (streakV < 2 && streakH < 2) {
            candyToRemove.remove(c);
            return;
        }

        // A plain candy in an exact run of four becomes a striped special, and one in a run of
        // five becomes an X or colour bomb (nextInt(2)+3 gives 3 or 4). Each upgraded candy stays
        // on the board and is requeued. Later checks override earlier ones, so vertical 4 with
        // horizontal 5 ends as type 3 or 4.
        if (c.type == 0) {
            if (streakV == 4) {
                particles.add(new Particle(PARTICLE, c.x + TILE_W / 2, c.y + TILE_H / 2));
                candyToRemove.remove(c);
                candyToCheck.add(c);
                c.type = VERTICAL_COMBO;
            }

            if (streakH == 4) {
                candyToRemove.remove(c);
                candyToCheck.add(c);
                particles.add(new Particle(PARTICLE, c.x + TILE_W / 2, c.y + TILE_H / 2));
                c.type = HORIZONTAL_COMBO;
            }

            if (streakH == 5 || streakV == 5) {
                candyToRemove.remove(c);
                candyToCheck.add(c);
                particles.add(new Particle(PARTICLE, c.x + TILE_W / 2, c.y + TILE_H / 2));
                c.type = gen.nextInt(2) + 3;
                if (c.type == COLOR_COMBO)
                    c.color = ALL_COLORS;
            }
        }

        //vertical checks
        if (streakV > 2) {
            // Collects the run by walking outward in each direction with checkGem, but only along
            // an axis whose run reaches three.
            int yy = y;
            while (checkGem(color, x, --yy))
                candyToRemove.add(grid[x][yy]);
            yy = y;
            while (checkGem(color, x, ++yy))
                candyToRemove.add(grid[x][yy]);
        }

        //horizontal checks
        if (streakH > 2) {
            int xx = x;
            while (checkGem(color, --xx, y))
                candyToRemove.add(grid[xx][y]);
            xx = x;
            while (checkGem(color, ++xx, y))
                candyToRemove.add(grid[xx][y]);
        }

        // combo counts removals since the last touch-down, which resets it in swapping; the second
        // and later removals show the banner.
        combo++;
        if (combo > 1) {
            combo_alpha = 1;
            combo_y = 0;
        }

        // Every collected candy scores a point, bursts and leaves the grid. Specials among them
        // also fire their clears, which skip candies in candyToRemove because this loop handles
        // those. The random combo sound plays only if no special fired.
        boolean nosfx = true;
        for (Candy t : candyToRemove) {
            int t_color = t.color;
            if (t.type == HORIZONTAL_COMBO) {
                g.playSound(candyClearS, 1f);
                clearHorizontal(t.tileY);
                nosfx = false;
            }
            if (t.type == VERTICAL_COMBO) {
                g.playSound(candyClearS, 1f);
                clearVertical(t.tileX);
                nosfx = false;
            }
            if (t.type == X_COMBO) {
                g.playSound(candyClearS, 1f);
                clearHorizontal(t.tileY);
                clearVertical(t.tileX);
                nosfx = false;
            }
            if (t.type == COLOR_COMBO) {
                g.playSound(candyClearS, 1f);
                clearColor(t.hiddenColor);
                nosfx = false;
            }
            addScore(1);
            particles.add(new Particle(PARTICLE, t.x + TILE_W / 2, t.y + TILE_H / 2));
            grid[t.tileX][t.tileY] = null;
            candyToCheck.remove(t);
            t.deActivate();
        }
        if (nosfx)
            g.playSound(candyComboS[gen.nextInt(3)], 1);
        // Gravity must run before the refill so that the empty cells are at the top of each column
        // when replaceCandy fills them.
        candyToRemove.clear();
        adjustCandy();
        replaceCandy();
    }

    /**
     * Removes every idle candy of the given colour. The colour comes from the bomb's hiddenColor,
     * which checkGem sets while the match is found.
     */
    public void clearColor(int color_toClear) {
        for (int i = 0; i < candy.size(); i++) {
            Candy c = candy.get(i);
            if (!candyToRemove.contains(c))
                if (!c.tweening)
                    if (c.color == color_toClear) {
                        particles.add(new Particle(PARTICLE, c.x + TILE_W / 2, c.y + TILE_H / 2));
                        addScore(1);
                        grid[c.tileX][c.tileY] = null;
                        c.deActivate();
                    }
        }
    }

    /**
     * The stripe is centred at x 240 on the row's centre; for row 2 that is 2*57.5 + 28.75 + 148 =
     * 291.75. Burst positions stay board-relative because Particle adds the offsets.
     */
    public void clearHorizontal(int y) {
        particles.add(new Particle(STRIPE_HORIZ, 240, y * TILE_H + TILE_H / 2 + Y_OFFSET));
        for (int x = 0; x < GRID_WIDTH; x++) {
            Candy c = grid[x][y];
            if (c != null)
                if (!candyToRemove.contains(c)) {
                    particles.add(new Particle(PARTICLE, c.x + TILE_W / 2, c.y + TILE_H / 2));
                    addScore(1);
                    grid[x][y] = null;
                    c.deActivate();
                }
        }
    }

    /**
     * The stripe sits on the column's centre at y 378, the board's vertical middle (148 + 460/2).
     */
    public void clearVertical(int x) {
        particles.add(new Particle(STRIPE_VERT, x * TILE_W + TILE_W / 2 + X_OFFSET, 378));
        for (int y = 0; y < GRID_HEIGHT; y++) {
            Candy c = grid[x][y];
            if (c != null) {
                if (!candyToRemove.contains(c)) {
                    particles.add(new Particle(PARTICLE, c.x + TILE_W / 2, c.y + TILE_H / 2));
                    addScore(1);
                    grid[x][y] = null;
                    c.deActivate();
                }
            }
        }
    }

    /**
     * For each empty cell, creates a plain candy of colour 0..4 that starts at row t+2 and bounces
     * down. t grows per empty cell in the column, so the first starts at row 10 and the next at
     * row 11, stacking in order above the board. The Candy constructor writes grid[i][j], so the
     * newly added candy is queued.
     */
    public void replaceCandy() {
        for (int i = 0; i < GRID_WIDTH; i++) {
            int t = GRID_HEIGHT;
            for (int j = 0; j < GRID_HEIGHT; j++) {
                if (grid[i][j] == null) {
                    candy.add(new Candy(i, t + 2, i, j, gen.nextInt(5), 0));
                    t++;
                    candyToCheck.add(grid[i][j]);
                }
            }
        }
    }

    public void cancelHint() {
        showingHint = false;
        hintCandy1.scale = 1;
        hintCandy2.scale = 1;
    }

    /**
     * Converts the pointer to a clamped tile; x 200, y 300 gives floor(190/57) = 3 and
     * floor(152/57.5) = 2. Touch-down records the start tile and arms one swap. Dragging into an
     * orthogonal neighbour then swaps and schedules the check, and diagonal moves never swap.
     */
    public void swapping(float x, float y, boolean justTouched) {
        int tx = (int) Math.floor((x - X_OFFSET) / TILE_W);
        int ty = (int) Math.floor((y - Y_OFFSET) / TILE_H);

        if (tx < 0) tx = 0;
        if (ty < 0) ty = 0;
        if (ty > GRID_HEIGHT - 1) ty = GRID_HEIGHT - 1;
        if (tx > GRID_WIDTH - 1) tx = GRID_WIDTH - 1;
        if (isTouched) {
            if (justTouched) {
                if (showingHint) cancelHint();
                combo = 0;
                user_t = 0;
                firstX = tx;
                firstY = ty;
                swappingGem = true;
            } else {
                if (isAdjacent(tx, ty, firstX, firstY)) {
                    if (swappingGem) {
                        swappingGem = false;
                        swapGem(tx, ty, firstX, firstY);
                        gemsToBeChecked(tx, ty, firstX, firstY);
                    }
                }
            }
        }
    }

    /**
     * Tests swaps only in the grid array, without tweening, and undoes each one, adding both
     * candies of any swap that forms a run as a consecutive pair. x runs up to GRID_WIDTH-2, and y
     * runs from the top down to 1, pairing each row with the row below.
     */
    public void getHint() {
        hintArray.clear();

        for (int y = GRID_HEIGHT - 1; y > 0; y--)
            for (int x = 0; x < GRID_WIDTH - 1; x++) {
                //horizontal first
                swapGrid(x, y, x + 1, y);
                if (isStreak(x, y) || isStreak(x + 1, y)) {
                    hintArray.add(grid[x][y]);
                    hintArray.add(grid[x + 1][y]);
                }
                swapGrid(x, y, x + 1, y);

                //Vertical second
                swapGrid(x, y, x, y - 1);
                if (isStreak(x, y) || isStreak(x, y - 1)) {
                    hintArray.add(grid[x][y]);
                    hintArray.add(grid[x][y - 1]);
                }
                swapGrid(x, y, x, y - 1);
            }

        // With no pairs found the board is redealt. Otherwise a random index is snapped to its
        // pair start: with six entries, a = 3 selects entries 2 and 3.
        int hintArraySize = hintArray.size();
        if (hintArraySize == 0) {
            rePopulateGrid();
        } else {
            int a = gen.nextInt(hintArraySize);

            if (a % 2 == 0) {
                hintCandy1 = hintArray.get(a);
                hintCandy2 = hintArray.get(a + 1);
            } else {
                hintCandy1 = hintArray.get(a - 1);
                hintCandy2 = hintArray.get(a);
            }
        }
    }

    /**
     * Redeals the board like reset but keeps the score, clock and combo state.
     */
    public void rePopulateGrid() {
        for (int x = 0; x < GRID_WIDTH; x++) {
            for (int y = 0; y < GRID_HEIGHT; y++) {
                grid[x][y] = null;
            }
        }
        candy.clear();
        user_t = 0;
        candyToCheck.clear();
        candyToRemove.clear();
        swappingGem = gemsToCheck = false;
        populateGrid();
    }

    /**
     * Swaps only the array references, leaving tile fields untouched, so getHint can test a move
     * and restore it.
     */
    public void swapGrid(int x1, int y1, int x2, int y2) {
        Candy temp = grid[x1][y1];
        grid[x1][y1] = grid[x2][y2];

        grid[x2][y2] = temp;
    }

    /**
     * Stores the swapped pair for checkSwappedCandy, which waits until both candies stop moving.
     */
    public void gemsToBeChecked(int tx, int ty, int fx, int fy) {
        toCheckTx = tx;
        toCheckTy = ty;
        toCheckFx = fx;
        toCheckFy = fy;
        gemsToCheck = true;
    }

    public void checkSwappedCandy() {
        int tx = toCheckTx;
        int ty = toCheckTy;
        int fx = toCheckFx;
        int fy = toCheckFy;
        // After the swap tweens end, Candy.update has rewritten the grid, so these cells hold the
        // exchanged candies. If neither side forms a run the pair is tweened back, and that return
        // trip is not rechecked because gemsToCheck is already false.
        if (!grid[tx][ty].tweening && !grid[fx][fy].tweening) {
            gemsToCheck = false;
            boolean pass1 = isStreak(tx, ty);
            boolean pass2 = isStreak(fx, fy);
            if (!pass1 && !pass2) {
                swapGem(tx, ty, fx, fy);
            } else {
                if (pass1)
                    removeCandy(tx, ty);
                if (pass2)
                    removeCandy(fx, fy);
            }
        }
    }

    /**
     * The grid changes only when each tween finishes, when Candy.update writes the candy into its
     * target cell; both finish in the same frame and the pair ends swapped.
     */
    public void swapGem(int tx, int ty, int fx, int fy) {
        int ttx = grid[tx][ty].tileX;
        int tty = grid[tx][ty].tileY;
        grid[tx][ty].tweenTo(grid[fx][fy].tileX, grid[fx][fy].tileY, Cubic.INOUT, 0.5f);
        grid[fx][fy].tweenTo(ttx, tty, Cubic.INOUT, 0.5f);
    }

    /**
     * Fills row by row, left to right, redrawing a cell's colour until it forms no run of three.
     * Only cells to the left and below exist yet, so those are all it can match. Candies start 10
     * rows up and bounce into place.
     */
    public void populateGrid() {
        for (int y = 0; y < GRID_HEIGHT; y++) {
            for (int x = 0; x < GRID_WIDTH; x++) {
                do {
                    int color = gen.nextInt(5);
                    if (grid[x][y] != null) {
                        candy.remove(grid[x][y]);
                        grid[x][y] = null;
                    }
                    candy.add(new Candy(x, y + 10, x, y, color, 0));
                } while (isStreak(x, y));
            }
        }
    }

    /**
     * Out-of-range or empty cells end a scan. A wildcard remembers the colour it was tested
     * against in hiddenColor, which clearColor later uses. A match means the same colour, a
     * wildcard cell, or a wildcard as the tested colour.
     */
    public boolean checkGem(int hiddenColor, int x, int y) {
        boolean temp = false;
        if (x >= GRID_WIDTH || x < 0 || y >= GRID_HEIGHT || y < 0)
            return temp;
        if (grid[x][y] == null) return temp;
        if (grid[x][y] != null) {
            if (grid[x][y].color == ALL_COLORS)
                grid[x][y].hiddenColor = hiddenColor;

            if (grid[x][y].color == hiddenColor || grid[x][y].color == ALL_COLORS || hiddenColor == ALL_COLORS) {
                temp = true;
            }
        }

        return temp;
    }

    /**
     * Counts the contiguous matching run through (x, y), itself included; for row colours
     * 1,3,3,3,0 and x = 2 it gives 1 + 1 + 1 = 3. Wildcards are delegated.
     */
    public int horizontalStreak(int x, int y) {
        if (grid[x][y].color == ALL_COLORS) {
            return horizontalAllColors(x, y);
        }

        int color = grid[x][y].color;
        int streak = 1;

        int xx = x;
        while (checkGem(color, --xx, y))
            streak++;

        xx = x;
        while (checkGem(color, ++xx, y))
            streak++;
        return streak;
    }

    public int verticalStreak(int x, int y) {
        if (grid[x][y].color == ALL_COLORS)
            return verticalAllColors(x, y);

        int color = grid[x][y].color;
        int streak = 1;
        int yy = y;
        while (checkGem(color, x, --yy))
            streak++;

        yy = y;
        while (checkGem(color, x, ++yy))
            streak++;
        return streak;
    }

    /**
     * The wildcard adopts its left neighbour's colour for the left scan and its right neighbour's
     * colour for the right scan, adding both counts. Two reds on the left and one blue on the
     * right give 4, and hiddenColor ends blue. Neighbour cells must be occupied.
     */
    public int horizontalAllColors(int x, int y) {
        int streak = 1;
        int color = x > 0 ? grid[x - 1][y].color : ALL_COLORS;

        int xx = x;
        while (checkGem(color, --xx, y))
            streak++;

        if (streak > 2) {
            grid[x][y].hiddenColor = color;
        }

        color = x < GRID_WIDTH - 1 ? grid[x + 1][y].color : color;

        xx = x;
        while (checkGem(color, ++xx, y))
            streak++;

        if (streak > 2) {
            grid[x][y].hiddenColor = color;
        }
        return streak;
    }

    /**
     * Same as horizontalAllColors along the column, using the candy below for the downward scan
     * and the candy above for the upward one.
     */
    public int verticalAllColors(int x, int y) {
        int streak = 1;
        int color = y > 0 ? grid[x][y - 1].color : ALL_COLORS;

        int yy = y;
        while (checkGem(color, x, --yy))
            streak++;

        if (streak > 2) {
            grid[x][y].hiddenColor = color;
        }

        color = y < GRID_HEIGHT - 1 ? grid[x][y + 1].color : color;

        yy = y;
        while (checkGem(color, x, ++yy))
            streak++;

        if (streak > 2) {
            grid[x][y].hiddenColor = color;
        }
        return streak;
    }

    /**
     * True when (x, y) lies in a run of three or more on either axis; the cell must hold a candy.
     */
    public boolean isStreak(int x, int y) {
        return (horizontalStreak(x, y) > 2 || verticalStreak(x, y) > 2);
    }

    /**
     * Scans rows from the bottom (y 0) up, and for each empty cell pulls down the nearest candy
     * above it in the column. setTile frees the old cell at once, so later rows see it empty;
     * empty rows 2 and 3 below candies at 4 and 5 take those two. Each moved candy is queued for
     * match checks.
     */
    public void adjustCandy() {
        for (int j = 0; j < GRID_HEIGHT; j++)
            for (int i = 0; i < GRID_WIDTH; i++)
                if (grid[i][j] == null)
                    for (int l = j; l < GRID_HEIGHT; l++)
                        if (grid[i][l] != null) {
                            grid[i][l].tweenTo(i, j, Bounce.OUT, 1);
                            grid[i][l].setTile(i, j);
                            candyToCheck.add(grid[i][j]);
                            break;
                        }
    }

    @Override
    public void dispose() {
        // Unloads everything the asset manager loaded.
        manager.clear();
    }

    /**
     * True only for orthogonal neighbours: (3,2) and (4,2) qualify, while (3,2) and (4,3) do not.
     */
    public boolean isAdjacent(int tx, int ty, int fx, int fy) {
        return ((tx - 1 == fx || tx + 1 == fx) && ty == fy) ||
                ((ty - 1 == fy || ty + 1 == fy) && tx == fx);
    }

    /**
     * One board piece. x and y are pixels relative to the board origin, type uses the combo codes,
     * and hiddenColor stays -1 until a wildcard match sets it. Each candy owns a TweenManager
     * advanced in its own update.
     */
    class Candy implements TweenAccessor<Candy> {
        private int tileX, tileY, color, type, targetTileX, targetTileY, hiddenColor = -1;
        private float x, y, scale = 1;
        TweenManager manager = new TweenManager();
        private boolean tweening, active;

        private Candy(int startX, int startY, int tileX, int tileY, int color, int type) {
            // Each construction registers itself as the Candy accessor; getValues and setValues
            // act only on their target argument, so any registered instance serves every candy.
            Tween.registerAccessor(getClass(), this);
            this.color = color;
            this.type = type;
            this.tileX = tileX;
            this.tileY = tileY;
            active = true;
            x = startX * TILE_W;
            y = startY * TILE_H;
            // Claims the cell immediately, replacing whatever reference it held, which
            // populateGrid and replaceCandy rely on.
            grid[tileX][tileY] = this;
            if (startX != tileX || startY != tileY)
                tweenTo(tileX, tileY, Bounce.OUT, 1);
        }

        /**
         * Once inactive, tweens stop advancing and update shrinks the candy at 3 per second, about
         * a third of a second, until Match3.update drops it at scale 0.
         */
        void deActivate() {
            active = false;
        }

        /**
         * Moves the grid entry at once rather than at tween end, so adjustCandy's scan sees the
         * vacated cell; it clears the old cell regardless of what it holds.
         */
        private void setTile(int x, int y) {
            grid[tileX][tileY] = null;
            tileX = x;
            tileY = y;
            grid[tileX][tileY] = this;
        }

        private void update(float delta) {
            if (!active) {
                scale -= delta * 3;
                if (scale < 0) scale = 0;
            } else {
                manager.update(delta);
                // When the last tween finishes, the target tile becomes the candy's tile and grid
                // entry, which completes a swap or fall.
                if (tweening && manager.getRunningTweensCount() == 0) {
                    tileX = targetTileX;
                    tileY = targetTileY;
                    grid[tileX][tileY] = this;
                    tweening = false;
                }
            }
        }

        /**
         * Tween type 0 drives x and y together to the target tile's pixel position; the target is
         * stored for update to commit.
         */
        private void tweenTo(int tx, int ty, TweenEquation equation, float duration) {
            tweening = true;
            Tween.to(this, 0, duration).target(tx * TILE_W, ty * TILE_H).ease(equation).start(manager);
            targetTileX = tx;
            targetTileY = ty;
        }

        @Override
        public int getValues(Candy target, int tweenType, float[] returnValues) {
            returnValues[0] = target.x;
            returnValues[1] = target.y;
            return 2;
        }

        @Override
        public void setValues(Candy target, int tweenType, float[] newValues) {
            target.x = newValues[0];
            target.y = newValues[1];
        }
    }

    /**
     * A visual effect: either a pooled burst or a stripe sweep that grows and then fades.
     */
    class Particle {
        private float y, x, alpha, scale;
        private int type;
        ParticleEffectPool.PooledEffect fx;

        Particle(int type, float x, float y) {
            this.y = y;
            this.x = x;
            this.type = type;
            // Bursts are given board-relative coordinates and offset here; stripes use screen
            // coordinates and start faint-scaled at 0.2 and fully opaque.
            if (type == Match3.PARTICLE) {
                fx = particlePool.obtain();
                fx.setPosition(x + X_OFFSET, y + Y_OFFSET);
            } else {
                alpha = 1;
                scale = 0.2f;
            }
        }

        /**
         * A stripe grows at 30 per second to 2.5, about 0.08 seconds, and only then fades at 3 per
         * second; draw removes it when alpha reaches 0.
         */
        void update() {
            if (scale < 2.5f) {
                scale += delta * 30;
                if (scale > 2.5f) scale = 2.5f;
            }
            if (scale == 2.5f) {
                alpha -= delta * 3;
                if (alpha < 0)
                    alpha = 0;
            }
        }

        void draw() {
            if (type == PARTICLE) {
                // The effect draw also advances the burst by the frame delta, so bursts need no
                // separate update.
                fx.draw(g.b, g.delta);
            } else {
                float angle = 0;
                // The stripe is stretched only along its height; horizontal sweeps are the same
                // sprite rotated 90 degrees.
                if (type == STRIPE_HORIZ)
                    angle = 90;
                b.setColor(1, 1, 1, alpha);
                b.draw(candyStripesR, x - a.w(candyStripesR) / 2, y - a.h(candyStripesR) / 2,
                        a.w(candyStripesR) / 2, a.h(candyStripesR) / 2,
                        a.w(candyStripesR), a.h(candyStripesR), 1, scale, angle);
                b.setColor(1, 1, 1, 1);
            }
        }
    }
}
