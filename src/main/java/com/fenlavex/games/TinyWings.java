/*
 * Runs a side-scrolling hill-riding minigame on a Box2D world, where pixel sizes are divided by
 * worldScl (30) to get meters. Terrain is built as a chain of hills, each made of 10-pixel slices
 * that carry a static polygon body and a textured mesh, and whole hills are destroyed once they
 * leave the screen on the left, then regenerated ahead. The hero is a circle body; holding a touch
 * pushes it down and forward, fuel drains each frame, and sensor coins on the hills refill it.
 * When fuel runs out, a transition starts, and its listener calls reset to rebuild terrain and
 * reposition the hero. The update method loads assets first, then fades the instructions, then
 * steps physics and recycles hills; draw renders the world camera pass and then a screen-pixel
 * HUD.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Serves as its own ContactListener, so coin pickups and crashes are detected inside world.step.
 */
public class TinyWings extends AppHandler implements ContactListener {
    private Body hero;
    Fixture moyCrashFixture;
    OrthographicCamera cam;
    Circle playCirc, closeCirc, exitCirc;
    boolean instructions, left, right, isTouched, justTouched, gameOver, onGround, slopeFound;
    boolean nextIsHill;
    /**
     * x and y are touch coordinates in the 800x480 landscape screen space, and delta is cached
     * each frame for the inner classes to read.
     */
    float x = 0, y = 0, wheelRotation, startSlopeX, rotationVelocity, fuel, instrAlpha, delta, fuelToppedT, particleCD;
    /**
     * Generation counters shared between createHill and HillSegment.createCoins; nextHillX is the
     * pixel x where the next hill begins.
     */
    int nextHillX, nextHillY = 250, hillIndex, terrainWidth, coinSliceCounter, coinSliceSectionGap = 250,
            fuelSliceCounter, coinGapCounter, coinsToCreate,
            fuelGap = 375;
    /**
     * camMinX starts at 400/30, about 13.33 m.
     */
    float worldScl = 30, camMinX = 400f / worldScl;
    /**
     * Scratch list refilled for every slice in createHill.
     */
    Array<Vector2> hillVector = new Array<>();
    Pool<HillSegment> hillPool;
    Array<HillSegment> hillSegments;
    ShapeRenderer debug;
    ShaderProgram shader;
    Array<Particle> activeParticles;
    Pool<Particle> particlePool;
    Array<HillCoin> coins;
    Array<Star> stars;
    int carID;
    Texture landscapeT, skyT, dirtT;
    TransitionListener listener;
    static final String folder = "tinyWings";
    /**
     * SLICE_WIDTH and TERRAIN_MIN_WIDTH are in pixels; hills keep being created until at least
     * 4000 px of terrain exists.
     */
    static final int COIN_SECTION_GAP = 250, MUSIC = 5, SLICE_WIDTH = 10, TERRAIN_MIN_WIDTH = 4000;
    SkeletonData bearData;
    SpineObject bear;
    Box2DDebugRenderer debugRenderer;

    TextureRegion[] carR = new TextureRegion[6];
    TextureRegion[] wheelR = new TextureRegion[6];
    TextureRegion[] particleR = new TextureRegion[4];
    TextureRegion instructionsR,fuelBkR,fuelBarR,fuelR;
    TextureRegion[] starR = new TextureRegion[2];

    Sound engineS,fuelS;

    World world;
    Transition transition;
    AssetManager manager;

    public TinyWings(Game g) {
        super(g);
        cam = new OrthographicCamera();
        // An 800x480 pixel view becomes 26.67 x 16 meters of world.
        cam.setToOrtho(false, 800 / worldScl, 480 / worldScl);
        // The circles are hit areas in screen pixels, tested against x and y.
        playCirc = new Circle(478, 65, 60);
        closeCirc = new Circle(332, 65, 60);
        exitCirc = new Circle(760, 355, 34);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        debugRenderer = new Box2DDebugRenderer();
        landscape = true;
        coins = new Array<>();
        stars = new Array<>();
        for (int i = 0; i < 40; i++) {
            stars.add(new Star());
        }
        particlePool = new Pool<Particle>() {
            @Override
            protected Particle newObject() {
                return new Particle();
            }
        };

        activeParticles = new Array<>();
        hillPool = new Pool<HillSegment>() {
            @Override
            protected HillSegment newObject() {
                return new HillSegment();
            }
        };
        hillSegments = new Array<>();

        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener = new TransitionListener() {
            @Override
            public void transitionDone(int number) {
                // Any transition completion rebuilds the level, whatever number it reports.
                reset();
            }
        });
        // The true flag lets bodies sleep.
        world = new World(new Vector2(0, -9.8f), true);
        world.setContactListener(this);
        // Builds initial terrain before the hero exists; each createHill adds at least 450 px, so
        // the loop ends.
        while (terrainWidth < TERRAIN_MIN_WIDTH) {
            nextHillY = createHill(nextHillX, nextHillY);
        }

    }

    /**
     * Spawns at (10, 11.33) m with a 0.5 m (15 px) radius; fixedRotation keeps the body from
     * spinning, so wheel spin is only drawn through wheelRotation.
     */
    private void createHero() {
        BodyDef def = new BodyDef();
        def.position.set(300 / worldScl, 340 / worldScl);
        def.type = BodyDef.BodyType.DynamicBody;
        def.fixedRotation = true;
        def.linearDamping = .1f;
        CircleShape shape = new CircleShape();
        shape.setRadius(0.5f);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        fixtureDef.friction = 0.2f;
        fixtureDef.restitution = 0f;
        hero = world.createBody(def);
        hero.createFixture(fixtureDef);
        // Box2D copies the shape into the fixture, so the shape can be disposed here.
        shape.dispose();
    }

    /**
     * Fades the panel at 2 per second, so a full fade takes 0.5 s.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            if ((instrAlpha += delta * 2) > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            if ((instrAlpha -= delta * 2) < 0) instrAlpha = 0;
        }
        // Taps count only once the panel is nearly opaque, so a panel that is still fading in
        // ignores them.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
            } else if (closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
    }

    @Override
    public void update(float delta) {
        // Input is copied before the loading check, so touch flags stay current while assets load.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;
        if (loadingAssets) {
            updateAssets();
            return;
        }
        transition.update(delta);
        // Physics and gameplay freeze while instructions show or after game over; the transition
        // still advances.
        if (!instructions && !gameOver) {
            limitVel();
            checkForGroundCollision();
            createParticles();
            if (onGround) {
                // For example, vx 8 and vy -3 give 11; the bear animation then runs at min(11*0.2,
                // 2.5) = 2.2 times delta.
                rotationVelocity = hero.getLinearVelocity().x + Math.abs(hero.getLinearVelocity().y);
                bear.update(Math.min(rotationVelocity * .2f, 2.5f) * delta);
                bear.setAnimation("ground", true);
            } else {
                // In the air, the spin decays by 2% per frame instead of following the velocity.
                rotationVelocity *= 0.98f;
                bear.update(delta);
                bear.setAnimation("air", true);
            }
            // Decreasing degrees give a clockwise spin, for example 11*1.6 = 17.6 degrees per
            // frame.
            wheelRotation -= rotationVelocity * 1.6f;
            // Without coins, a full tank drains in about 1/0.0019 = 526 frames, near 8.8 s at 60
            // fps; after an overflow refill, drain pauses while fuelToppedT counts down.
            if (fuelToppedT <= 0) {
                changeFuel(-0.0019f);
            } else {
                fuelToppedT -= delta;
            }

            for (int i = 0; i < activeParticles.size; i++) {
                Particle p = activeParticles.get(i);
                p.update();
                if (p.alpha <= 0) {
                    activeParticles.removeIndex(i);
                    particlePool.free(p);
                }
            }

            // Iterates backwards so removeIndex does not skip the next coin; bodies are destroyed
            // here, outside the physics step.
            for (int i = coins.size - 1; i >= 0; i--) {
                HillCoin coin = coins.get(i);
                coin.update();
                if (!coin.active) {
                    world.destroyBody(coin.body);
                    coins.removeIndex(i);
                }
            }

            // Only ever raised, so camMinX holds the furthest point 600 px behind the camera so
            // far.
            if (cam.position.x - 600 / worldScl > camMinX) {
                camMinX = cam.position.x - 600 / worldScl;
            }
            if (!instructions && !gameOver) {
                if (isTouched) {
                    // The force points mostly down, so holding a touch makes the hero dive onto
                    // slopes.
                    hero.applyForceToCenter(new Vector2(15, -130), true);
                }
            }
            // A fixed 1/60 s step is used whatever the real delta is, so simulation speed follows
            // frame rate.
            world.step(1/60f, 4, 6);
            int toBeRemoved = -1;
            // A hill is finished when its last slice's right edge (posX) lies left of the visible
            // left edge, which is 400 px times zoom from the center; at most one hill is flagged
            // per frame.
            for (HillSegment hs : hillSegments) {
                if (hs.lastSlice && hs.posX < cam.position.x - 400f / worldScl * cam.zoom) {
                    toBeRemoved = hs.index;
                    break;
                }
            }
            if (toBeRemoved > -1) {
                flagHillForRemoval(toBeRemoved);
            }
            // Also refills terrain ahead, so the removed width is regenerated in the same frame.
            removeDestroyedHills();
        }
        // The exit button works only while instructions are hidden.
        if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
        updateInstructions();
    }

    /**
     * Going over 1 pauses the drain for 0.5 s; for example, 0.98 + 0.035 = 1.015 sets the pause
     * and then clamps to 1, while reaching 0 ends the game.
     */
    void changeFuel(float change){
        if((fuel += change)>1){
            fuelToppedT = 0.5f;
        }
        fuel = MathUtils.clamp(fuel,0,1);
        if(fuel<=0) gameOver();
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(false);
        instrAlpha = 1;
        instructions = true;
        // The hero must exist before reset, because reset reads its position and moves it.
        createHero();
        reset();
        // Until loading finishes, update returns right after updateAssets.
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen( g.pet);
        // The shader is built synchronously, apart from the AssetManager queue.
        createMeshShader();

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/tinyWings/items.atlas", TextureAtlas.class);
        manager.load("games/tinyWings/landscape.png", Texture.class);
        manager.load("games/tinyWings/sky3.png", Texture.class);
        manager.load("games/tinyWings/bear/skeleton.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        // manager.update returns true only when every queued asset is loaded; regions and the
        // skeleton are fetched after that.
        loadingProgress = manager.getProgress();//0-1
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("games/tinyWings/items.atlas", TextureAtlas.class);
            Tools.loadArray(atlas, wheelR, "wheel");
            Tools.loadArray(atlas, carR, "car");
            Tools.loadArray(atlas, particleR, "particle");
            Tools.loadArray(atlas, starR, "star");
            TextureAtlas t = manager.get("games/tinyWings/bear/skeleton.atlas", TextureAtlas.class);
            bearData = a.createSkeletonData(t, "games/tinyWings/bear", 1f);
            bear = new SpineObject(g,bearData,"ground");

            instructionsR = atlas.findRegion("instructions");
            fuelBkR = atlas.findRegion("fuelBk");
            fuelBarR= atlas.findRegion("fuelBar");
            landscapeT = manager.get("games/tinyWings/landscape.png",Texture.class);
            landscapeT.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            skyT = manager.get("games/tinyWings/sky3.png",Texture.class);

            loadingAssets = false;
        }
    }

    private void gameOver() {
        // Guards against restarting the transition when fuel or a crash reports game over again.
        if (gameOver) return;
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        manager.clear();
        shader.dispose();
        world.destroyBody(hero);
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            // Alignment 1 centers the text across the 800 px width.
            a.font.draw(b, "Game\nOver", 0, 280, 800, 1, true);
            b.end();
        }
    }
    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        b.setColor(1, 1, 1, 1 - instrAlpha);
        m.drawTexture(a.button_exitR,exitCirc.x,exitCirc.y,false,false,1,0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2,-124);
    }
    void drawInstructions() {
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        // Centered on x 405 and scaled by instrAlpha, so the panel grows while it fades in.
        b.draw(instructionsR,405-a.w(instructionsR)/2,25,a.w(instructionsR)/2,a.h(instructionsR)/2,a.w(instructionsR), a.h(instructionsR),instrAlpha,instrAlpha,0);
        b.setColor(1, 1, 1, 1);
    }

    protected void createMeshShader() {
        // With pedantic off, setting a uniform the shader does not declare does not throw.
        ShaderProgram.pedantic = false;
        shader = new ShaderProgram(Gdx.files.internal("games/"+folder+"/mesh.vsh"),
                Gdx.files.internal("games/"+folder+"/mesh.fsh"));
        if (!shader.isCompiled()) leave();
    }

    /**
     * Widths range from 450 to 700 px in steps of 10, giving 45 to 70 slices. The height is
     * random(0.45,1) times width/6, so a 600 px hill rises 45 to 100 px. Each slice top follows
     * one full sine period, so a hill starts and ends at startY and joins the next one smoothly.
     */
    int createHill(float startX, int startY) {
        int sliceCount = MathUtils.random(45, 70) * 10;
        terrainWidth += sliceCount;
        // nextHillX advances before the loop, but slices use the startX passed in, which is the
        // old value.
        nextHillX += sliceCount;
        sliceCount /= SLICE_WIDTH;
        int hillHeight = (int) (MathUtils.random(0.45f, 1f)*((float)(sliceCount*SLICE_WIDTH)/6f));

        for (int i = 0; i < sliceCount; i++) {
            hillVector.clear();
            float[] v = new float[]{
                    (i * SLICE_WIDTH + startX) / worldScl, 0,
                    ((i + 1) * SLICE_WIDTH + startX) / worldScl, 0,

                    (i * SLICE_WIDTH + startX) / worldScl, (startY + hillHeight * MathUtils.sinDeg((360f / sliceCount) * i)) / worldScl,
                    ((i + 1) * SLICE_WIDTH + startX) / worldScl, (startY + hillHeight * MathUtils.sinDeg((360f / sliceCount) * (i + 1))) / worldScl
            };
            // Corners are added bottom-left, top-left, top-right, bottom-right; the bottom edge
            // sits at y 0.
            hillVector.add(new Vector2(v[0], v[1]));
            hillVector.add(new Vector2(v[4], v[5]));
            hillVector.add(new Vector2(v[6], v[7]));
            hillVector.add(new Vector2(v[2], v[3]));
            BodyDef def = new BodyDef();
            // The body is placed at the quad's centroid and the vertices are made relative to it,
            // so the shape is local to its body.
            Vector2 centroid = findCentroid(hillVector.toArray(Vector2.class), hillVector.size);
            def.position.set(centroid.x, centroid.y);

            for (int ii = 0; ii < hillVector.size; ii++) {
                hillVector.get(ii).sub(centroid);
            }
            PolygonShape shape = new PolygonShape();
            shape.set(hillVector.toArray(Vector2.class));
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            Body body = world.createBody(def);
            body.createFixture(fixtureDef);
            HillSegment hillSegment = hillPool.obtain();
            // Every slice gets the full hill width, and only the final slice is marked lastSlice,
            // so removal subtracts the width once.
            hillSegment.init(body, v, sliceCount * SLICE_WIDTH, i == sliceCount - 1);
            hillSegments.add(hillSegment);
        }
        // The first hill ending past x 0 marks its crest, a quarter period in, as the spawn x; for
        // example, a 500 px hill ending at 200 gives 200 - 500 + 125 = -175 px.
        if (nextHillX > 0 && !slopeFound) {
            slopeFound = true;
            startSlopeX = nextHillX - sliceCount * SLICE_WIDTH + sliceCount * SLICE_WIDTH / 4f;
        }
        // Slices created above share hillIndex, because init reads it before this increment.
        hillIndex++;
        // Returns startY unchanged, so every hill starts on the same baseline.
        return startY;
    }

    void limitVel() {
        // Changes to this vector do not reach the body by themselves, which is why
        // setLinearVelocity follows.
        Vector2 vel = hero.getLinearVelocity();
        // Keeps a forward speed of at least 6 m/s and caps falling at 60 m/s.
        if (vel.x < 6) {
            vel.x = 6;
        }
        if (vel.y < -60) {
            vel.y = -60;
        }
        hero.setLinearVelocity(vel);
    }

    void reset() {
        slopeFound = false;
        gameOver = false;
        hillIndex = 0;
        fuelToppedT = 0;
        fuelGap = 375;
        fuel = 1;
        terrainWidth = 0;
        // Terrain starts 1800 px (60 m) left of the origin, so the spawn crest lands near x 0.
        nextHillX = -1800;
        nextHillY = 250;
        camMinX = 400f / worldScl;
        coinSliceCounter = 0;
        coinSliceSectionGap = 250;
        coinGapCounter = 0;
        coinsToCreate = 0;
        cam.position.x = hero.getWorldCenter().x + 200f / worldScl;
        activeParticles.clear();
        particlePool.freeAll(activeParticles);
        // Coin and hill bodies are destroyed outside any physics step.
        for(int i = coins.size-1;i >= 0;i--){
            HillCoin coin = coins.get(i);
            world.destroyBody(coin.body);
        }
        coins.clear();
        for (int i = hillSegments.size - 1; i >= 0; i--) {
            HillSegment hs = hillSegments.get(i);
            world.destroyBody(hs.body);
        }
        hillSegments.clear();
        while (terrainWidth < TERRAIN_MIN_WIDTH) {
            nextHillY = createHill(nextHillX, nextHillY);
        }
        // Places the hero 420 px up, above the crest found during regeneration, with its motion
        // zeroed.
        hero.setTransform(startSlopeX / worldScl, 420f / worldScl, 0);
        hero.setLinearVelocity(0, 0);
    }

    private void createParticles() {
        if (!onGround) return;
        // Emits 5 particles per frame while grounded and moving faster than 2.5 m/s.
        if (hero.getLinearVelocity().x > 2.5f) {
            for (int i = 0; i < 5; i++) {
                Particle p = particlePool.obtain();
                p.init();
                activeParticles.add(p);
            }
        }
    }


    private void checkForGroundCollision() {
        onGround = false;
        for (int i = 0; i < 2; i++) {
            Body b  = hero;
            // Checks a 0.4 m wide, 0.2 m tall box just under the circle's bottom; returning false
            // stops the query at the first hill fixture, and coin fixtures are skipped.
            world.QueryAABB(new QueryCallback() {
                @Override
                public boolean reportFixture(Fixture fixture) {
                    if (fixture.getBody().getUserData() != null) {
                        if (fixture.getBody().getUserData() instanceof HillSegment) {
                            onGround = true;
                            return false;
                        }
                    }
                    return true;
                }
            }, b.getPosition().x - 0.2f, b.getPosition().y - 0.5f - .2f, b.getPosition().x + 0.2f, b.getPosition().y - 0.5f);
        }
    }

    /**
     * One slice of a hill: its physics body plus a 4-vertex static mesh with position and texture
     * coordinates. The mesh is created once per pooled object and reused through setVertices.
     */
    class HillSegment implements Pool.Poolable {
        Mesh mesh;
        int hillWidth, index;
        float posX;
        Body body;
        boolean lastSlice, destroyed;

        HillSegment() {
            mesh = new Mesh(true, 4, 0, new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));
        }

        public void init(Body b, float[] v, int hillWidth, boolean lastSlice) {
            // v[2] is the slice's right x in meters, used for off-screen checks.
            posX = v[2];
            this.hillWidth = hillWidth;
            this.index = hillIndex;
            this.lastSlice = lastSlice;
            body = b;
            // User data lets the ground query and contact callbacks recognise hill bodies.
            b.setUserData(this);
            createCoins(v[4], v[5]);

            // Builds a strip from the slice's top edge down 512 px (17.07 m), with texture v 0 at
            // the surface and 1 at the bottom; the order forms two triangles for
            // GL_TRIANGLE_STRIP.
            float[] gv = {
                    v[4], v[5] - 512 / worldScl, 0, 1,
                    v[6], v[7] - 512 / worldScl, 1, 1,
                    v[4], v[5], 0, 0,
                    v[6], v[7], 1, 0
            };
            mesh.setVertices(gv);
        }

        /**
         * Pool.free calls this, so a reused segment starts unflagged.
         */
        @Override
        public void reset() {
            destroyed = false;
        }

        /**
         * Runs once per slice. After coinSliceSectionGap slices (250 at first, then 100 to 200), a
         * run of 4 to 12 coins begins. The gap counter is reset to 0, so the first coin appears on
         * that slice and later ones every 6 slices (60 px), 35 px above the surface.
         */
        private void createCoins(float x, float y) {
            coinSliceCounter++;
            if (coinSliceCounter >= coinSliceSectionGap) {
                coinSliceSectionGap = MathUtils.random(100, 200);
                coinsToCreate = MathUtils.random(4, 12);
                coinSliceCounter = 0;
                coinGapCounter = 0;
            }
            if (coinsToCreate <= 0) return;
            coinGapCounter--;
            if(coinGapCounter > 0) return;
            coins.add(new HillCoin(x, y + 35 / worldScl));
            coinGapCounter = 6;
            coinsToCreate--;
        }

        public void drawGrass() {
            mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
        }
    }

    /**
     * Shared result of findCentroid, overwritten on each call.
     */
    Vector2 centroid = new Vector2();

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // zoom out as the hero climbs higher
        cam.zoom = MathUtils.clamp((hero.getWorldCenter().y * worldScl - 280) / 260f + 1, 1, 4);

        // The camera sits 200 px ahead of the hero.
        cam.position.x = hero.getWorldCenter().x + 200f / worldScl;
        cam.position.y = hero.getWorldCenter().y;
        // With an 8 m half-height, this puts the view's bottom edge 40 px times zoom below y 0.
        if (cam.position.y < 200f / worldScl * cam.zoom) {
            cam.position.y = 200f / worldScl * cam.zoom;
        }
        cam.update();

        b.setProjectionMatrix(cam.combined);

        // The sky is opaque, so it is drawn without blending and sized to the zoomed view.
        b.disableBlending();
        b.begin();
        //sky
        b.draw(skyT,cam.position.x-400f/worldScl*cam.zoom, 0f/worldScl, 800/worldScl*cam.zoom, 640 / worldScl*cam.zoom);

        b.enableBlending();
        // Stars are drawn only for terrain setting 2.
        if (g.garage.terrain == 2) {
            for (Star s : stars) {
                s.draw();
            }
        }
        b.end();

        // The mesh pass runs between batch sessions, with the landscape texture on unit 0 and the
        // camera matrix as u_proj.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        shader.begin();
        shader.setUniformi("u_texture", 0);
        shader.setUniformMatrix("u_proj", cam.combined);
        landscapeT.bind();
        for (HillSegment hs : hillSegments) {
            hs.drawGrass();
        }
        shader.end();
        b.begin();

        g.renderFlyingCoins();

        for (HillCoin c : coins) {
            c.draw();
        }
        for (Particle p : activeParticles) {
            p.draw();
        }


        float wheelWidth = wheelR[carID].getRegionWidth();
        float wheelHeight = wheelR[carID].getRegionHeight();
        // Region pixel sizes are scaled by 1/worldScl into meters, and the wheel rotates in
        // degrees around its center.
        b.draw(wheelR[carID], hero.getPosition().x - wheelWidth / 2, hero.getPosition().y - wheelHeight / 2 + 5 / worldScl,
                wheelWidth / 2, wheelHeight / 2, wheelWidth, wheelHeight, 1 / worldScl, 1 / worldScl, wheelRotation);
        bear.setSize(1/worldScl);
        // Draws the bear 35 px below the hero's center.
        bear.setPosition(hero.getPosition().x,hero.getPosition().y-40/worldScl+5/worldScl);
        bear.draw();
        b.end();
        // Switches to screen pixels for the HUD; the fuel bar width scales with fuel from 0 to 1.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        b.draw(fuelBkR,400-a.w(fuelBkR)/2,10);
        b.draw(fuelBarR,279,23.5f,a.w(fuelBarR)*fuel,a.h(fuelBarR));

        drawDefaultUI();
        drawInstructions();
        b.end();
        // Called after the HUD batch ends, because it begins its own.
        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }


    /**
     * Short-lived dust behind the hero. Its sprite type is picked once at construction, so a
     * pooled particle keeps the same sprite.
     */
    class Particle implements Pool.Poolable {
        float alpha, x, y, velX, velY, scale;
        int type;

        Particle() {
            type = MathUtils.random(0, 3);
        }

        void init() {
            // Alpha starts at 1.5 but is clamped when drawn, so the particle stays opaque for 0.25
            // s and is gone after 0.75 s.
            alpha = 1.5f;
            x = hero.getPosition().x;
            y = hero.getPosition().y - 0.57f;
            velX = hero.getLinearVelocity().x;
            // At vx 8: scale is 0.8 times 0.24 to 0.4, giving 0.19 to 0.32; velY is clamped to 6
            // to 16; velX becomes -0.8 to -2.8, so particles fly backward.
            scale = MathUtils.random(0.6f, 1f) * Math.min(velX * 0.1f, 1f) *.4f;
            velY = MathUtils.clamp(MathUtils.random(0.5f, 1.6f) * velX, 6f, 16f);
            velX = Math.min(velX * -1, 20f) * MathUtils.random(0.1f, 0.35f);
        }

        @Override
        public void reset() {

        }

        void update() {
            // Falls at 30 m/s²; horizontal drift is scaled by size.
            velY -= delta * 30;
            y += delta * velY;
            x += delta * velX * scale;
            if ((alpha -= delta * 2) < 0) alpha = 0;
        }

        void draw() {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            float w = particleR[type].getRegionWidth();
            float h = particleR[type].getRegionHeight();
            b.draw(particleR[type], x - w / 2, y - h / 2, w / 2, h / 2, w, h, 1 / worldScl * scale, 1 / worldScl * scale, 0);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Stars sit at fixed screen-pixel positions that follow the camera horizontally only.
     */
    class Star {
        float x, y, size;
        float rotation;
        int type;

        Star() {
            x = MathUtils.random(800f);
            y = MathUtils.random(680f);
            size = MathUtils.random(0.15f, 0.5f);
            type = MathUtils.random(1);
            rotation = MathUtils.random(360f);
        }

        void draw() {
            m.drawTexture(starR[type], (x-400)/worldScl+cam.position.x, y/worldScl, false, false, size/worldScl, rotation);
        }
    }

    /**
     * A static sensor body stays at the origin, and the circle shape is offset to the coin's
     * location. Its user data routes contacts to collected.
     */
    class HillCoin {
        float posX, posY;
        boolean active = true;
        Body body;
        int coinFrame;
        float coinTime;

        HillCoin(float x, float y) {
            posX = x;
            posY = y;
            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.StaticBody;
            body = world.createBody(def);
            CircleShape shape = new CircleShape();
            shape.setPosition(new Vector2(x, y));
            shape.setRadius(15 / worldScl);
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.isSensor = true;
            body.createFixture(fixtureDef);
            body.setUserData(this);
            shape.dispose();
        }

        void update() {
            // Becomes inactive once more than 1000 px times zoom behind the camera center.
            if (posX < cam.position.x - 1000f / worldScl * cam.zoom) {
                active = false;
            }
            // Cycles 20 frames at 0.04 s each, a 0.8 s loop.
            if ((coinTime += delta) >= 0.04f) {
                coinTime = 0;
                if (++coinFrame > 19) {
                    coinFrame = 0;
                }
            }
        }

        void draw() {
            m.drawTexture(a.coinR[coinFrame], posX, posY, false, false, 1 / worldScl, 0);
        }

        /**
         * Runs inside world.step, where bodies can't be destroyed, so it only marks the coin
         * inactive; the update loop destroys the body on the next frame. It adds 2 coins, 0.035
         * fuel and three flying coins.
         */
        public void collected() {
            g.addCoins(2);
            g.playSound(a.coinS);
            changeFuel(0.035f);
            for (int i = 0; i < 3; i++) {
                g.coinArray.add(new Coin(g, posX, posY, 0.8f / worldScl, true));
            }
            active = false;
        }
    }

    /**
     * Flags every slice of the hill with that hillIndex.
     */
    void flagHillForRemoval(int index) {
        for (HillSegment hs : hillSegments) {
            if (hs.index == index) {
                hs.destroyed = true;
            }
        }
    }

    /**
     * Iterates backwards for safe removal, and subtracts a hill's width only through its last
     * slice; then it refills terrain to the minimum width.
     */
    private void removeDestroyedHills() {
        for (int i = hillSegments.size - 1; i >= 0; i--) {
            HillSegment hs = hillSegments.get(i);
            if (hs.destroyed) {
                if (hs.lastSlice) {
                    terrainWidth -= hs.hillWidth;
                }
                world.destroyBody(hs.body);
                hillSegments.removeIndex(i);
                hillPool.free(hs);
            }
        }
        while (terrainWidth < TERRAIN_MIN_WIDTH) {
            nextHillY = createHill(nextHillX, nextHillY);
        }
    }

    /**
     * Computes the area-weighted centroid by fanning triangles from the origin and summing signed
     * areas, so winding direction cancels out. For example, the unit square
     * (0,0),(0,1),(1,1),(1,0) gives (0.5, 0.5). A polygon with zero area makes the division
     * invalid.
     */
    private Vector2 findCentroid(Vector2[] vs, final int count)
    {
        centroid.set(0, 0);
        float area = 0;
        float p1x = 0;
        float p1y = 0;

        float  inv3 = 1.0f / 3.0f;

        for (int i = 0; i < count; ++i)
        {
            // Triangle vertices, first vertex at the origin
            float p2x = vs[i].x;
            float p2y = vs[i].y;
            float p3x, p3y;
            if (i + 1 < count)
            {
                p3x = vs[i+1].x;
                p3y = vs[i+1].y;
            }
            else
            {
                p3x = vs[0].x;
                p3y = vs[0].y;
            }

            float e1x = p2x - p1x;
            float e1y = p2y - p1y;

            float e2x = p3x - p1x;
            float e2y = p3y - p1y;

            float D = (e1x * e2y - e1y * e2x);

            float triangleArea = 0.5f * D;
            area += triangleArea;

            // Area weighted centroid
            centroid.x += triangleArea * inv3 * (p1x + p2x + p3x);
            centroid.y += triangleArea * inv3 * (p1y + p2y + p3y);
        }

        // Centroid
        centroid.x *= 1.0 / area;
        centroid.y *= 1.0 / area;

        return centroid;
    }

    @Override
    public void beginContact(Contact contact) {
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();

        // Checks both fixture orders, because Box2D may report the hero as either A or B.
        if(bodyA.getUserData() instanceof HillCoin && bodyB == hero){
            ((HillCoin)bodyA.getUserData()).collected();
        }
        else if(bodyB.getUserData() instanceof HillCoin && bodyA == hero){
            ((HillCoin)bodyB.getUserData()).collected();
        }

        // A hill touching moyCrashFixture ends the game and plays the ouch sound at 0.7 volume.
        if (!gameOver) {
            if (bodyA.getUserData() instanceof HillSegment && contact.getFixtureB() == moyCrashFixture) {
                gameOver();
                g.playSound(a.ouchS,0.7f);
            } else if(bodyB.getUserData() instanceof HillSegment && contact.getFixtureA() == moyCrashFixture){
                gameOver();
                g.playSound(a.ouchS,0.7f);
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
