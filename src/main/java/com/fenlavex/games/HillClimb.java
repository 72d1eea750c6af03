/*
 * Runs a side-scrolling hill-driving minigame on Box2D. A car made of a chassis and two wheel
 * joints drives over endless terrain built from hills, and each hill is a row of thin slices;
 * every slice is one static body plus a dirt mesh and a grass mesh. Each update reads input,
 * drives the wheel motors, burns fuel and steps the world by a fixed 1/30 s. It then removes
 * terrain far behind the camera and builds new hills ahead, so terrainWidth never stays below
 * TERRAIN_MIN_WIDTH. Coins and fuel tanks are sensor bodies spawned by slice counters while
 * terrain is built, and beginContact collects them or ends the run. load must come before update
 * and draw, because it builds the car that reset and draw use and starts the asset loading that
 * update waits on.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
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
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Physics runs in metres and art in pixels; worldScl (30 pixels per metre) converts between them,
 * so the 800x480 view spans about 26.7 x 16 world units.
 */
public class HillClimb extends AppHandler implements ContactListener {

    /**
     * Dust thrown from the left wheel while it drives on the ground; spawned by createParticles
     * and removed by update once alpha reaches 0.
     */
    class Particle {
        float x, y, velY, velX, alpha, scale;

        /**
         * Spawns just under the left wheel's centre (radius 0.5, so 0.43 is near the tyre bottom);
         * left is true when braking and false when accelerating.
         */
        Particle(boolean left) {
            alpha = 1.5f;
            x = leftWheel.getPosition().x;
            y = leftWheel.getPosition().y - 0.43f;
            scale = MathUtils.random(0.6f, 1.0f);

            // Upward speed is twice the car's horizontal speed, randomised and clamped to 10..15;
            // at speed 4 this gives 8, times 0.75 is 6, clamped up to 10.
            velY = chassi.getLinearVelocity().x * 2;
            if (velY < 0) velY *= -1;
            velY *= MathUtils.random(0.5f, 1.0f);
            velY = MathUtils.clamp(velY, 10, 15);

            // Horizontal speed points backward (negative) when accelerating, gets a magnitude of
            // at least 20 and at most 30, then a random 30..100% of that; at speed 5 accelerating:
            // -5, raised to -20, times 0.5 is -10. At speed exactly 0 neither floor applies and
            // velX stays 0.
            velX = Math.abs(chassi.getLinearVelocity().x);
            if (!left) velX *= -1;
            if (velX > 0 && velX < 20) velX = 20;
            if (velX < 0 && velX > -20) velX = -20;
            velX = MathUtils.clamp(velX, -30, 30);
            velX *= MathUtils.random(0.3f, 1.0f);
        }

        /**
         * Gravity of 30 units/s² pulls the particle down; alpha starts at 1.5 and drops 2 per
         * second, so draw's clamp keeps it opaque for 0.25 s and it is gone after 0.75 s.
         */
        void update() {
            velY -= 30 * delta;
            y += delta * velY;
            x += delta * velX * scale;
            alpha -= 2 * delta;
        }

        /**
         * The sprite region depends on the selected terrain, so the dust matches the ground
         * texture.
         */
        void draw() {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            int id = g.garage.terrain;
            float w = particleR[id].getRegionWidth();
            float h = particleR[id].getRegionHeight();
            // The quad is placed at pixel size minus half its size and scaled by 1/worldScl around
            // its centre origin, which lands the shrunk sprite centred on (x, y) in world units;
            // the car and wheel draws use the same trick.
            b.draw(particleR[id], x - w / 2, y - h / 2, w / 2, h / 2, w, h, 1/worldScl * scale, 1/worldScl * scale, 0);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Collectible coin: a static sensor circle whose user data points back at this object so
     * beginContact can recognise it.
     */
    class HillCoin {
        int coinFrame;
        float coinTime, posX, posY;
        boolean active = true;
        Body body;

        HillCoin(float x, float y) {
            posX = x;
            posY = y;
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            // The body stays at the origin and the circle is offset to (x, y), so posX/posY hold
            // the drawing position.
            body = world.createBody(bodyDef);

            CircleShape circleShape = new CircleShape();
            circleShape.setPosition(new Vector2(x, y));
            circleShape.setRadius(15 / worldScl);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = circleShape;
            fixtureDef.isSensor = true;
            body.createFixture(fixtureDef);
            body.setUserData(this);
            circleShape.dispose();
        }

        /**
         * A coin more than 1000 px (about 33 m) left of the camera centre is deactivated; update
         * then destroys its body and drops it from the list.
         */
        void update() {
            if (posX < cam.position.x - (1000/worldScl)) active = false;

            // Steps through 20 animation frames every 0.04 s, one full spin each 0.8 s.
            coinTime += delta;
            if (coinTime >= 0.04f) {
                coinTime = 0;
                coinFrame ++;
                if (coinFrame > 19) coinFrame = 0;
            }
        }

        void draw() {
            m.drawTexture(a.coinR[coinFrame], posX, posY, false, false, 1/worldScl, 0);
        }

        /**
         * Runs from beginContact during world.step, when Box2D forbids destroying bodies, so it
         * only marks the coin inactive and update destroys the body afterwards. Each pickup adds 2
         * coins and launches 3 flying coin effects.
         */
        public void collected() {
            g.addCoins(2);
            g.playSound(a.coinS);
            for (int i = 0; i < 3; i++) g.coinArray.add(new Coin(g, posX, posY, 0.8f/worldScl, true));
            active = false;
        }
    }

    /**
     * Background star placed randomly in an 800x680 pixel area, with one of two sprites, a random
     * size and rotation; draw only shows stars on terrain 2.
     */
    class Star {
        float x, y, size, rotation;
        int type;

        Star() {
            x = MathUtils.random(800f);
            y = MathUtils.random(680f);
            size = MathUtils.random(0.15f,0.5f);
            type = MathUtils.random(1);
            rotation = MathUtils.random(360f);
        }

        void draw() {
            // Horizontal position is taken relative to the camera centre, so stars keep their
            // screen x while the car moves, but y is fixed in the world and shifts as the camera
            // rises or falls.
            m.drawTexture(starR[type], (x - 400) / worldScl + cam.position.x, y / worldScl, false, false, size/worldScl, rotation);
        }
    }

    /**
     * One vertical slice of terrain from the ground line y = 0 up to the hill surface. All slices
     * of one hill share index, and only the rightmost has lastSlice, which drives removal and
     * terrainWidth bookkeeping.
     */
    class Hill {
        boolean destroyed, lastSlice;
        float posX;
        int index, hillWidth;
        Body body;
        Mesh mesh, grassMesh;

        /**
         * verts holds bottom-left, bottom-right, top-left, top-right in world units, so posX is
         * the slice's right edge and (verts[4], verts[5]) its top-left surface point, where
         * pickups are placed.
         */
        Hill(Body body, float[] verts, int width, boolean last) {
            posX = verts[2];
            hillWidth = width;

            index = hillIndex;
            lastSlice = last;
            this.body = body;
            body.setUserData(this);

            createCoins(verts[4], verts[5]);
            createFuel(verts[4], verts[5]);

            // Four vertices with no indices, drawn as a triangle strip in the order bottom-left,
            // bottom-right, top-left, top-right, which forms the quad from two triangles.
            mesh = new Mesh(true, 4, 0,
                new VertexAttribute(Usage.Position, 2, "a_position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord"));
            grassMesh = new Mesh(true, 4, 0,
                new VertexAttribute(Usage.Position, 2, "a_position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord"));

            // Texture coordinates are world position divided by 10, so the dirt texture repeats
            // every 10 m and lines up across neighbouring slices; this relies on the Repeat wrap
            // set in updateAssets.
            float tx = 10,
                x0 = verts[0], y0 = verts[1],
                x1 = verts[2], y1 = verts[3],
                x2 = verts[4], y2 = verts[5],
                x3 = verts[6], y3 = verts[7];
            //@off
            float[] dirtVertices = {
                x0, y0, x0/tx, y0/tx,
                x1, y1, x1/tx, y1/tx,
                x2, y2, x2/tx, y2/tx,
                x3, y3, x3/tx, y3/tx
            };
            // The grass is a 20-pixel strip hanging below the surface edge; u runs 0..1 across the
            // slice and v from 1 at the bottom to 0 at the top, so each slice shows the whole
            // grass image.
            float shift = 20/worldScl;
            float[] grassVertices = {
                x2, y2 - shift, 0, 1,
                x3, y3 - shift, 1, 1,
                x2, y2, 0, 0,
                x3, y3, 1, 0
            };
            //@on
            mesh.setVertices(dirtVertices);
            grassMesh.setVertices(grassVertices);
        }

        /**
         * Counts every slice built; the first tank comes on the 375th slice (left edge at 3740 px
         * if counting began at x = 0), then every 500 slices (5000 px), 35 px above the surface.
         */
        private void createFuel(float x, float y) {
            fuelSliceCounter ++;
            // add a new fuel tank above this slice every fuelGap slices
            if (fuelSliceCounter >= fuelGap) {
                fuelGap = 500;
                fuelSliceCounter = 0;
                fuelTanks.add(new FuelTank(x, y + 35/worldScl));
            }
        }

        /**
         * Every coinSectionGap slices a new batch of 3..9 coins begins. Because the batch start
         * sets coinGapCounter to 0, the decrement below makes it -1 and the first coin appears on
         * that same slice; later coins follow every 6th slice (60 px apart) until the batch runs
         * out.
         */
        private void createCoins(float x, float y) {
            coinSliceCounter ++;
            // wait a certain amount of slices to create a new coin batch of random quantity
            // in a gapped row
            if (coinSliceCounter >= coinSectionGap) {
                coinSectionGap = 250;
                coinsToCreate = MathUtils.random(3,9);
                coinSliceCounter = 0;
                coinGapCounter = 0;
            }

            // Between batches nothing is created; reset sets coinsToCreate to 0, so the first
            // batch waits for slice 250.
            if (coinsToCreate <= 0) return;

            coinGapCounter --;
            if (coinGapCounter > 0) return;

            // create a new coin here and see if there are more to be made
            coins.add(new HillCoin(x, y + 35/worldScl));
            coinGapCounter = 6;
            coinsToCreate --;
        }

        /**
         * Expects draw to have begun the shader and bound the dirt texture to unit 0.
         */
        public void drawDirt() {
            mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
        }

        public void drawGrass() {
            grassMesh.render(shader, GL20.GL_TRIANGLE_STRIP);
        }
    }

    /**
     * Fuel pickup built like HillCoin as a static sensor circle at (x, y) with a back-reference in
     * user data.
     */
    class FuelTank {
        float posX, posY;
        boolean active = true;
        Body body;

        FuelTank(float x, float y) {
            posX = x; posY = y;
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            body = world.createBody(bodyDef);

            CircleShape circleShape = new CircleShape();
            circleShape.setPosition(new Vector2(x, y));
            circleShape.setRadius(15 / worldScl);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = circleShape;
            fixtureDef.isSensor = true;
            body.createFixture(fixtureDef);
            body.setUserData(this);
            circleShape.dispose();
        }

        void update() {
            // Same 1000 px cull distance as coins; the tank has no animation.
            if (posX < cam.position.x - (1000/worldScl)) active = false;
        }

        void draw() {
            m.drawTexture(fuelR, posX, posY, false, false, 1 / worldScl, 0);
        }

        /**
         * Refills the tank completely; like coin pickups it only flags the tank, and update
         * destroys the body outside the physics step.
         */
        public void collected() {
            g.playSound(fuelS, 0.8f);
            fuel = 1;
            active = false;
        }
    }

    /**
     * Subfolder under games/ for this minigame's atlas, textures, sounds and shaders.
     */
    static final String folder = "hillClimb";
    /**
     * TERRAIN_MIN_WIDTH is in pixels (60 m) of terrain kept built; MUSIC picks the music track
     * file; SLICE_WIDTH is the width of one terrain slice in pixels.
     */
    static final int TERRAIN_MIN_WIDTH = 1800, MUSIC = 4, COIN_SECTION_GAP = 250, SLICE_WIDTH = 10;
    /**
     * Wheel motor speed in radians per second before engine upgrades.
     */
    static final float BASE_SPEED = 35;

    /**
     * accelerating and braking are recomputed each update and drive the HUD pedal sprites;
     * leftOnGround and rightOnGround come from checkForGroundCollision.
     */
    boolean gameOver, accelerating, braking, leftOnGround, rightOnGround,
        wheelParticleActive, instructions, isTouched, justTouched, left, right;
    boolean garageExit;
    /**
     * x and y are the current touch point in 800x480 landscape coordinates; fuel runs from 0 to 1;
     * camMinX only moves forward and is the lowest x the camera may take.
     */
    float x, y, delta, fuel, particleCD, instrAlpha, camMinX = 400 / 30.0f;
    /**
     * Terrain generation state in pixels plus the pickup spawn counters used by Hill; reset puts
     * all of them back to these starting values.
     */
    int carID, terrainWidth, nextHillX, hillIndex, nextHillY = 200, fuelSliceCounter, fuelGap = 375,
        coinSliceCounter, coinSectionGap = 250, coinGapCounter, coinsToCreate;

    /**
     * leftWheel is the rear wheel and is driven both forward and backward, while rightWheel is
     * only driven when accelerating; leftWall is a static barrier moved behind the camera.
     */
    private Body chassi, leftWheel, rightWheel, leftWall;
    /**
     * Sensor box on top of the chassis; any contact between it and a hill slice ends the run.
     */
    Fixture moyCrashFixture;
    private ShaderProgram shader;
    Texture dirtT, grassT, skyT;
    /**
     * carR and wheelR are indexed by carID, particleR by terrain and starR by Star.type.
     */
    TextureRegion[] carR = new TextureRegion[6], wheelR = new TextureRegion[6],
        particleR = new TextureRegion[4], starR = new TextureRegion[2];
    TextureRegion instructionsR, fuelR, fuelBkR, gasR, gasActiveR, brakeR, brakeActiveR, fuelBarR;
    /**
     * Scratch list rebuilt for every slice in drawHill.
     */
    Array<Vector2> hillVector = new Array<Vector2>();
    Sound engineS, fuelS;
    /**
     * Set in load from the engine upgrade level.
     */
    private float motorSpeed = BASE_SPEED;

    /**
     * leftAxis joins the chassis to the rear wheel, rightAxis to the front wheel.
     */
    private WheelJoint leftAxis, rightAxis;

    /**
     * Slices are appended left to right as terrain is built, so the oldest terrain is at the front
     * of hills.
     */
    Array<Hill> hills = new Array<Hill>();
    Array<Particle> particles = new Array<Particle>();
    Array<HillCoin> coins = new Array<HillCoin>();
    Array<FuelTank> fuelTanks = new Array<FuelTank>();
    Array<Star> stars = new Array<Star>();

    /**
     * Hit areas for the instructions' play and close buttons and the exit button, in 800x480
     * screen coordinates.
     */
    Circle playCirc = new Circle(478,65,60), closeCirc = new Circle(332, 65, 60),
        exitCirc = new Circle(760, 355, 34);
    /**
     * Whatever id the transition reports, the course and car are rebuilt with reset; gameOver
     * starts this transition.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    float worldScl = 30.0f;
    /**
     * Id returned by Sound.loop for the engine loop; -1 means no loop is playing.
     */
    long engineSound = -1;
    /**
     * Shared accumulator that findCentroid writes into and returns.
     */
    Vector2 centroid = new Vector2();
    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    Box2DDebugRenderer debugRenderer;
    Transition transition;
    World world;

    /**
     * Sets up the camera in world units, stars, the game-over transition, a world with gravity
     * -10, a thin static wall at x = -0.1 m and the first terrain. reset is not called here
     * because the car and its joints are only made in load.
     */
    public HillClimb(Game g) {
        super(g);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, (800 / worldScl), (480 / worldScl));
        debug = new ShapeRenderer();
        manager = new AssetManager();
        debugRenderer = new Box2DDebugRenderer();
        landscape = true;

        for (int i = 0; i < 40; i ++) stars.add(new Star());

        transition = new Transition(g);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
        world = new World(new Vector2(0, -10), true);
        world.setContactListener(this);

        BodyDef wallBodyDef = new BodyDef();
        // The wall is 0.2 m wide and 16 m tall, centred at 8 m height, so it covers the whole view
        // vertically.
        wallBodyDef.position.set(-0.1f, 240 / worldScl);
        wallBodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape wallShape = new PolygonShape();
        wallShape.setAsBox(0.1f, 240 / worldScl);

        FixtureDef wallFixtureDef = new FixtureDef();
        wallFixtureDef.shape = wallShape;
        leftWall = world.createBody(wallBodyDef);
        leftWall.createFixture(wallFixtureDef);
        wallShape.dispose();

        // drawHill returns the height where the next hill starts and advances nextHillX and
        // terrainWidth itself.
        while(terrainWidth < TERRAIN_MIN_WIDTH) {
            nextHillY = drawHill(nextHillX, nextHillY);
        }
    }

    /**
     * Wheels are 1.5 times as dense as the chassis (7.5), and their friction grows with the wheel
     * upgrade: level 0 gives 2, level 8 gives 7.
     */
    private void createVehicle() {
        FixtureDef chassiDef = new FixtureDef();
        FixtureDef wheelDef = new FixtureDef();
        chassiDef.density = 5.0f;
        chassiDef.friction = 0.4f;
        chassiDef.restitution = 0.3f;
        wheelDef.density = chassiDef.density * 1.5f;
        wheelDef.friction = 2 + (g.garage.levelWheels / 8.0f) * 5;
        wheelDef.restitution = 0.4f;

        //@off
        createCar(chassiDef, wheelDef, 80 / worldScl, 240 / worldScl,
            3.2f, 0.75f);
        //@on
    }

    /**
     * Fades the instructions panel in or out at 2 alpha per second (half a second for a full
     * fade). Taps count only once it is at least 0.95 opaque: play hides it, close leaves the
     * game.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }

        if (!justTouched) return;
        if (instrAlpha < 0.95f) return;
        if (playCirc.contains(x, y)) instructions = false;
        else if (closeCirc.contains(x, y)) leave();
    }

    /**
     * Starts app transition 2 and queues the garage when setGarageExit was called, otherwise
     * transition 1; the flag is cleared so the next leave uses the default again.
     */
    @Override
    public void leave() {
        if (garageExit) {
            g.appTransition.start(2);
            g.appToLoad = g.garage;
        } else g.appTransition.start(1);
        stopEngineSound();
        garageExit = false;
    }

    /**
     * Order within a frame: read input, wait for assets, advance the transition, test wheel ground
     * contact, age effects and pickups, move the wall, apply input and fuel, step physics, recycle
     * terrain, then handle buttons.
     */
    @Override
    public void update(float dt) {
        delta = dt;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;

        // Until every asset is loaded nothing else runs, although input is still read above.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        transition.update(delta);
        checkForGroundCollision();

        // Walks backwards so removeIndex does not skip the element that moves into the freed slot;
        // the coin and tank loops do the same.
        for (int i = particles.size - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.update();
            if (p.alpha <= 0) particles.removeIndex(i);
        }

        for (int i = coins.size - 1; i >= 0; i--) {
            HillCoin c = coins.get(i);
            c.update();
            if (!c.active) {
                // Bodies are destroyed here, outside world.step, because collected runs inside the
                // contact callback.
                world.destroyBody(c.body);
                coins.removeIndex(i);
            }
        }

        for (int i = fuelTanks.size - 1; i >= 0; i--) {
            FuelTank t = fuelTanks.get(i);
            t.update();
            if (!t.active) {
                world.destroyBody(t.body);
                fuelTanks.removeIndex(i);
            }
        }

        // camMinX trails the camera by 600 px (20 m) and only ever grows, so draw lets the camera
        // back up at most 20 m from its furthest point. The wall follows 1000 px behind the
        // camera, the same distance at which terrain and pickups are removed, which keeps the car
        // off deleted ground.
        if (cam.position.x - (600/worldScl) > camMinX) {
            camMinX = cam.position.x - (600/worldScl);
            leftWall.setTransform(
                cam.position.x - (1000/worldScl) - 0.1f,
                240/worldScl, 0);
        }

        // Cleared every frame so the pedal sprites show only this frame's input.
        accelerating = braking = false;
        if (!instructions && !gameOver && fuel > 0) {
            // On desktop the right arrow accelerates and the left arrow brakes or reverses; with
            // neither pressed both motors are released and the car coasts.
            if (Gdx.app.getType() == ApplicationType.Desktop) {
                if (Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT)) {
                    // Negative motor speed turns the wheels clockwise, moving the car toward +x;
                    // the front wheel gets 60% of the rear wheel's speed.
                    rightAxis.enableMotor(true);
                    rightAxis.setMotorSpeed(-motorSpeed * 0.6f);
                    leftAxis.enableMotor(true);
                    leftAxis.setMotorSpeed(-motorSpeed);

                    // With both wheels in the air a torque of -2 tips the nose down while
                    // accelerating, and +2 below tips it up while braking.
                    if (!leftOnGround && !rightOnGround) chassi.applyTorque(-2, true);
                    playEngineSound();
                    createParticles(false);
                    accelerating = true;
                }
                else if (Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT)) {
                    leftAxis.enableMotor(true);
                    leftAxis.setMotorSpeed(motorSpeed);

                    if (!leftOnGround && !rightOnGround) chassi.applyTorque(2, true);
                    playEngineSound();
                    createParticles(true);
                    braking = true;
                }
                else {
                    leftAxis.enableMotor(false);
                    rightAxis.enableMotor(false);
                    stopEngineSound();
                }
            }
            else {
                // On touch devices up to 5 pointers are checked, with x scaled to an 800-wide
                // screen; touches on the right half mean gas and on the left half brake, and
                // touching both halves counts as neither.
                int rightTouch = -1;
                int leftTouch = -1;
                for (int i = 0; i < 5; i++) {
                    // This local x shadows the touch field x for the rest of the loop.
                    float x = Gdx.input.getX(i) * 800f / Gdx.graphics.getWidth();
                    if (Gdx.input.isTouched(i)) {
                        if (x > 400) rightTouch = i;
                        else leftTouch = i;
                    }
                }

                if (rightTouch > -1 && leftTouch == -1) {
                    rightAxis.enableMotor(true);
                    rightAxis.setMotorSpeed(-motorSpeed * 0.6f);
                    leftAxis.enableMotor(true);
                    leftAxis.setMotorSpeed(-motorSpeed);

                    if (!leftOnGround && !rightOnGround) chassi.applyTorque(-2, true);
                    playEngineSound();
                    createParticles(false);
                    accelerating = true;
                }
                else if (leftTouch > -1 && rightTouch == -1) {
                    leftAxis.enableMotor(true);
                    leftAxis.setMotorSpeed(motorSpeed);

                    if (!leftOnGround && !rightOnGround) chassi.applyTorque(2, true);
                    createParticles(true);
                    playEngineSound();
                    braking = true;
                }
                else {
                    leftAxis.enableMotor(false);
                    rightAxis.enableMotor(false);
                    stopEngineSound();
                }
            }
        }
        // Fuel drains 0.08 per second while a pedal is held, so a full tank lasts 12.5 seconds of
        // input; at empty the motors are released.
        if (accelerating || braking) {
            fuel -= delta * 0.08f;
            if (fuel < 0) {
                fuel = 0;
                stopEngineSound();
                leftAxis.enableMotor(false);
                rightAxis.enableMotor(false);
            }
        }
        // if leftWheel is spinning, give it another chance to start moving
        if (fuel <= 0 && Math.abs(leftWheel.getAngularVelocity()) < 0.5f) gameOver();

        // Physics advances a fixed 1/30 s per update whatever dt is, with 4 velocity and 6
        // position iterations.
        world.step(1 / 30f, 4, 6);
        // Finds the first hill whose last slice lies more than 1000 px behind the camera, so at
        // most one whole hill is removed per frame.
        int removeIndex = -1;
        for (Hill h : hills) {
            if (!h.lastSlice) continue;
            if (h.posX < cam.position.x - (1000/worldScl)) {
                removeIndex = h.index;
                break;
            }
        }
        if (removeIndex > -1) flagHillForRemoval(removeIndex);
        removeDestroyedHills();

        // The exit button is ignored while the instructions are showing.
        if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
        updateInstructions();
    }

    /**
     * engineS is null until assets finish loading, and reset calls this before that happens in
     * load.
     */
    private void stopEngineSound() {
        if (engineS == null) return;
        engineS.stop();
        engineSound = -1;
    }

    /**
     * Starts the loop at volume 0.35 once, then sets its pitch from horizontal speed: 0.18 per m/s
     * clamped to 1.2..2, so 5 m/s gives 0.9, raised to 1.2, and 10 m/s gives 1.8.
     */
    private void playEngineSound() {
        if (!g.soundOn) return;
        if (engineSound == -1) engineSound = engineS.loop(0.35f);
        else {
            engineS.setPitch(engineSound, MathUtils.clamp((Math.abs(chassi.getLinearVelocity().x) * 0.18f), 1.2f, 2));
        }
    }

    @Override
    public void load() {
        // Each engine upgrade level adds 2.5 rad/s to the wheel motors.
        motorSpeed = BASE_SPEED + (g.garage.levelEngine * 2.5f);
        carID = g.garage.car;
        g.app = this;
        g.m.setOrientation(false);
        instrAlpha = 1;
        instructions = true;

        // The car must exist before reset, which moves its bodies and joints; loadAssets comes
        // last and makes update wait for the loader.
        createVehicle();
        reset();
        loadAssets();
    }

    /**
     * The shader is compiled right away, while the other assets are only queued on the
     * AssetManager and picked up by updateAssets; ground, top and sky images are chosen by the
     * garage's terrain number.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        createMeshShader();
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/ground" + g.garage.terrain + ".png", Texture.class);
        manager.load("games/" + folder + "/top" + g.garage.terrain + ".png", Texture.class);
        manager.load("games/" + folder + "/sky" + g.garage.terrain + ".png", Texture.class);
        manager.load("games/" + folder + "/fuel.mp3", Sound.class);
        manager.load("games/cars/engine.wav", Sound.class);
    }

    /**
     * Called each update while loading; manager.update() returns true once everything queued has
     * loaded, and only then are the assets fetched and loadingAssets cleared.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            Tools.loadArray(atlas, wheelR, "wheel");
            Tools.loadArray(atlas, carR, "car");
            Tools.loadArray(atlas, particleR, "particle");
            Tools.loadArray(atlas, starR, "star");
            instructionsR = atlas.findRegion("instructions");
            fuelR = atlas.findRegion("fuel");
            fuelBkR = atlas.findRegion("fuelBk");
            gasR = atlas.findRegion("gas");
            gasActiveR = atlas.findRegion("gasActive");
            brakeR = atlas.findRegion("brake");
            brakeActiveR = atlas.findRegion("brakeActive");
            fuelBarR = atlas.findRegion("fuelBar");

            dirtT = manager.get("games/" + folder + "/ground" + g.garage.terrain + ".png", Texture.class);
            // Repeat wrapping is needed because the dirt texture coordinates built in Hill go far
            // beyond 0..1.
            dirtT.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
            grassT = manager.get("games/" + folder + "/top" + g.garage.terrain + ".png", Texture.class);
            grassT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            skyT = manager.get("games/" + folder + "/sky" + g.garage.terrain + ".png", Texture.class);
            engineS = manager.get("games/cars/engine.wav", Sound.class);
            fuelS = manager.get("games/" + folder + "/fuel.mp3", Sound.class);

            loadingAssets = false;
        }
    }

    /**
     * Runs at most once per run; transition 0 ends in the listener, which calls reset and clears
     * gameOver.
     */
    private void gameOver() {
        if (gameOver) return;
        gameOver = true;
        transition.start(0);
        stopEngineSound();
    }

    /**
     * Removes only the car from the world: the crash fixture, then the joints before the bodies
     * they connect, since destroying a body also removes its joints. Terrain and pickups stay in
     * the world until the next reset.
     */
    @Override
    public void dispose() {
        manager.clear();
        shader.dispose();
        stopEngineSound();
        garageExit = false;
        chassi.destroyFixture(moyCrashFixture);
        world.destroyJoint(leftAxis);
        world.destroyJoint(rightAxis);
        world.destroyBody(chassi);
        world.destroyBody(leftWheel);
        world.destroyBody(rightWheel);
    }

    /**
     * The transition is drawn every frame; the text appears only after the run has ended and uses
     * the 800x480 projection set at the end of draw.
     */
    private void drawGameOver() {
        transition.draw();
        if (!gameOver) return;

        b.begin();
        a.font.setColor(1, 1, 1, 1);
        a.font.getData().setScale(1);
        a.font.draw(b, "Game\nOver", 0, 280, 800, Align.center, true);
        b.end();
    }

    /**
     * The exit button fades in as the instructions panel fades out.
     */
    void drawDefaultUI() {
        float invA = (1 - instrAlpha);
        b.setColor(1, 1, 1, invA);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, -124);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        b.setColor(1, 1, 1, instrAlpha);
        // The panel is centred at x = 405 and shrinks with its alpha as it fades.
        b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
            a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * Builds the chassis, its crash sensor and two wheels at (x, y). The wheels are created with
     * the same BodyDef, so all three bodies start at one point and only the joint anchors place
     * the wheels.
     */
    private void createCar(FixtureDef chassiDef, FixtureDef wheelDef,
        float x, float y, float width, float height) {
        BodyDef bd = new BodyDef();
        bd.type = BodyType.DynamicBody;
        bd.position.set(x, y);

        PolygonShape chassiShape = new PolygonShape();
        float hw = width / 2, hh = height / 2;

        // Six-sided chassis outline from the half sizes; with width 3.2 and height 0.75 (hw 1.6,
        // hh 0.375) the front reaches 1.76 m at mid-height and the roof rises to 0.375 m.
        chassiShape.set(new float[] {
            -hw, -hh,
            hw, -hh,
            hw * 1.1f, 0f,
            hw * 0.7f, hh,
            hw * -0.9f, hh * 0.8f,
            hw * -1.05f, 0f
        });

        chassiDef.shape = chassiShape;
        chassi = world.createBody(bd);
        chassi.createFixture(chassiDef);
        chassiShape.dispose();

        // A 1x1 m box centred 0.5 m above the chassis origin.
        PolygonShape crashShape = new PolygonShape();
        crashShape.setAsBox(0.5f, 0.5f, new Vector2(0, 0.5f) ,0);
        FixtureDef moyFixDef = new FixtureDef();
        moyFixDef.isSensor = true;
        moyFixDef.shape = crashShape;
        moyCrashFixture = chassi.createFixture(moyFixDef);

        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(0.5f);
        wheelDef.shape = circleShape;

        leftWheel = world.createBody(bd);
        leftWheel.createFixture(wheelDef);
        rightWheel = world.createBody(bd);
        rightWheel.createFixture(wheelDef);

        WheelJointDef wheelJointDef = new WheelJointDef();
        wheelJointDef.bodyA = chassi;
        wheelJointDef.bodyB = leftWheel;
        // per-car multipliers of the chassis half size for the rear wheel anchor
        float[] posX = {0.87f, 0.87f, 0.95f, 0.95f, 0.89f, 0.83f };
        // posY multiplies the chassis half height for the anchor's depth; for car 0 the rear
        // anchor is (-1.6*0.87+0.5, -0.375*1.45) = (-0.892, -0.544).
        float[] posY = {1.45f, 1.45f, 2.15f, 2.15f, 2.35f, 2.05f };
        wheelJointDef.localAnchorA.set(-hw * posX[carID] + circleShape.getRadius(), -hh * posY[carID]);
        // Works out to 0.4 + 0.05 per suspension level, so the spring frequency (times density 5)
        // runs from 2 Hz at level 0 to 4 Hz at level 8; maximum motor torque is 50.
        float suspension = 0.8f - ((0.4f - (g.garage.levelSuspension / 8.0f) * 0.4f));
        wheelJointDef.frequencyHz = suspension * chassiDef.density;
        // The spring moves along the chassis's local Y axis, so the wheels travel up and down
        // relative to the car body.
        wheelJointDef.localAxisA.set(Vector2.Y);
        wheelJointDef.maxMotorTorque = 10 * chassiDef.density;
        leftAxis = (WheelJoint) world.createJoint(wheelJointDef);

        wheelJointDef.bodyB = rightWheel;
        float[] posX2 = {-0.89f, -0.89f, -0.62f, -0.62f, -0.84f, -1.06f };
        // The front anchor x is the rear anchor x times a negative per-car factor, while the y,
        // axis and spring settings are reused; for car 0 this gives -0.892 * -0.89 = 0.794.
        wheelJointDef.localAnchorA.x = wheelJointDef.localAnchorA.x * posX2[carID];
        rightAxis = (WheelJoint) world.createJoint(wheelJointDef);
    }

    protected void createMeshShader() {
        // With pedantic off, setting a uniform the shader lacks does not throw.
        ShaderProgram.pedantic = false;
        shader = new ShaderProgram(
            Gdx.files.internal("games/" + folder + "/mesh.vsh"),
            Gdx.files.internal("games/" + folder + "/mesh.fsh"));

        if (!shader.isCompiled()) leave();
    }

    /**
     * Builds one hill starting at pixel x with surface height y and returns the height where it
     * ends. Its width is 12..40 slices of 10 px (always an even count), or 30 flat slices when x
     * is 0. The surface follows a cosine over 360° across the hill: the first half bends from y to
     * a turning point, the second half from there to the end height.
     */
    int drawHill(float x, int y) {
        int sliceWidth = SLICE_WIDTH;
        int width = MathUtils.random(6, 20) * sliceWidth * 2;
        if (x == 0) width = sliceWidth * 30; // <- keep first hill flat and wide
        terrainWidth += width;
        nextHillX += width;
        // terrainWidth and nextHillX are advanced before any slice exists, so the hill counts
        // toward the minimum width as soon as it is built.
        int slices = (int)(width / (float) sliceWidth);
        int newY = 0;
        // The largest rise or fall of each half is a sixth of the hill width; random draws of
        // 10..100% of it are repeated until the half's end height lies between 100 and 400 px. For
        // width 240, newY is within ±4..40, and from y = 200 with newY = 30 the first half drops
        // to 140.
        float slopeDivisor = 6;
        float slope = width / slopeDivisor;
        if (x != 0) {
            do {
                newY = (int) (MathUtils.random(0.1f, 1) *
                    (MathUtils.randomBoolean() ? 1 : -1) * slope);
            } while (y - newY * 2 > 400 || y - newY * 2 < 100);
        }
        // Moving y down by newY makes newY*cos(0) bring the first slice back to the starting
        // height, so neighbouring hills join without a step.
        y -= newY;

        for (int i = 0; i < slices / 2; i ++) {
            hillVector.clear();
            // At i = slices/2 the angle reaches 180°, so the first half ends at y - newY, the
            // turning point.
            float nx = i * sliceWidth + x, ny = y + newY * MathUtils.cosDeg((360 / (float) slices) * i),
                nx2 = (i + 1) * sliceWidth + x, ny2 = y + newY * MathUtils.cosDeg((360 / (float) slices) * (i + 1));
            // Slice corners in world units, bottom edge on y = 0, in the order Hill expects.
            float[] verts = new float[] {
                nx / worldScl, 0,
                nx2 / worldScl, 0,
                nx / worldScl, ny / worldScl,
                nx2 / worldScl, ny2 / worldScl
            };

            hillVector.add(new Vector2(verts[0], verts[1]));
            hillVector.add(new Vector2(verts[4], verts[5]));
            hillVector.add(new Vector2(verts[6], verts[7]));
            hillVector.add(new Vector2(verts[2], verts[3]));

            BodyDef bodyDef = new BodyDef();
            // The body is placed at the polygon's centroid and the vertices are shifted by it, so
            // the fixture sits at the same world position as verts; the meshes still use the
            // unshifted verts.
            Vector2 centroid = findCentroid(hillVector.toArray(Vector2.class), hillVector.size);
            bodyDef.position.set(centroid.x, centroid.y);
            for (int j=0; j<hillVector.size; j++) hillVector.get(j).sub(centroid);

            PolygonShape hillShape = new PolygonShape();
            hillShape.set(hillVector.toArray(Vector2.class));

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = hillShape;

            Body body = world.createBody(bodyDef);
            body.createFixture(fixtureDef);
            hills.add(new Hill(body, verts, width, false));
        }
        // y is now the turning point, where the second half starts.
        y -= newY;

        newY = 0;
        slope = width / slopeDivisor;
        if (x != 0) {
            do {
                newY = (int) (MathUtils.random(0.1f, 1) *
                    (MathUtils.randomBoolean() ? 1 : -1) * slope);
            } while (y + newY * 2 > 400 || y + newY * 2 < 100);
        }
        // With cos(180°) = -1 the second half starts at the turning point and at 360° ends at y +
        // newY, which is what the method returns.
        y += newY;

        for (int i = slices / 2; i < slices; i ++) {
            hillVector.clear();
            float nx = i * sliceWidth + x, ny = y + newY * MathUtils.cosDeg((360 / (float) slices) * i),
                nx2 = (i + 1) * sliceWidth + x, ny2 = y + newY * MathUtils.cosDeg((360 / (float) slices) * (i + 1));
            float[] verts = new float[] {
                nx / worldScl, 0,
                nx2 / worldScl, 0,
                nx / worldScl, ny / worldScl,
                nx2 / worldScl, ny2 / worldScl
            };

            hillVector.add(new Vector2(verts[0], verts[1]));
            hillVector.add(new Vector2(verts[4], verts[5]));
            hillVector.add(new Vector2(verts[6], verts[7]));
            hillVector.add(new Vector2(verts[2], verts[3]));

            BodyDef bodyDef = new BodyDef();
            Vector2 centroid = findCentroid(hillVector.toArray(Vector2.class), hillVector.size);
            bodyDef.position.set(centroid.x, centroid.y);
            for (int j=0; j<hillVector.size; j++) hillVector.get(j).sub(centroid);

            PolygonShape hillShape = new PolygonShape();
            hillShape.set(hillVector.toArray(Vector2.class));

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = hillShape;

            Body body = world.createBody(bodyDef);
            body.createFixture(fixtureDef);
            // Only the last slice of the hill is flagged, which marks the hill's right end for
            // removal and for terrainWidth.
            hills.add(new Hill(body, verts, width, i == slices - 1));
        }
        // Every slice of this hill took the old value as its index, which flagHillForRemoval
        // matches on.
        hillIndex ++;
        return y + newY;
    }

    /**
     * Restarts the run: clears state, parks the car at (80, 240) px with no motion, destroys all
     * pickups and terrain with their meshes, and builds fresh terrain from x = 0. Needs the car
     * and joints from createVehicle.
     */
    void reset() {
        gameOver = false;
        leftAxis.enableMotor(false);
        rightAxis.enableMotor(false);
        hillIndex = 0;
        fuel = 1;
        fuelSliceCounter = 0;
        fuelGap = 375;
        terrainWidth = 0;
        nextHillX = 0   ;
        nextHillY = 200;
        camMinX = 400 / worldScl;

        coinSliceCounter = 0;
        coinSectionGap = 250;
        coinGapCounter = 0;
        coinsToCreate = 0;

        stopEngineSound();

        leftWall.setTransform(- 0.1f, 240 / worldScl, 0);
        leftWheel.setTransform(80 / worldScl, 240 / worldScl, 0);
        rightWheel.setTransform(80 / worldScl, 240 / worldScl, 0);
        chassi.setTransform(80 / worldScl, 240 / worldScl, 0);
        leftAxis.setMotorSpeed(0);
        rightAxis.setMotorSpeed(0);
        chassi.setLinearVelocity(0, 0);
        leftWheel.setLinearVelocity(0, 0);
        rightWheel.setLinearVelocity(0, 0);
        chassi.setAngularVelocity(0);
        leftWheel.setAngularVelocity(0);
        rightWheel.setAngularVelocity(0);
        // Puts the camera 200 px ahead of the car, as draw does every frame.
        cam.position.x = chassi.getWorldCenter().x + (200 / worldScl);

        for (int i = coins.size - 1; i >= 0; i--) {
            HillCoin c = coins.get(i);
            world.destroyBody(c.body);
        }
        coins.clear();

        for (int i = fuelTanks.size - 1; i >= 0; i--) {
            FuelTank c = fuelTanks.get(i);
            world.destroyBody(c.body);
        }
        fuelTanks.clear();

        for (int i = hills.size - 1; i >= 0; i--) {
            Hill hill = hills.get(i);
            world.destroyBody(hill.body);
            hill.mesh.dispose();
            hill.grassMesh.dispose();
        }
        hills.clear();

        while(terrainWidth < TERRAIN_MIN_WIDTH) {
            nextHillY = drawHill(nextHillX, nextHillY);
        }
    }

    /**
     * Throws dust only while the rear wheel touches ground, at most one particle per call, with a
     * random 0..0.04 s wait between particles.
     */
    private void createParticles(boolean left) {
        if (!leftOnGround) return;
        particleCD -= delta;
        if (particleCD < 0) {
            particleCD = MathUtils.random(0.0f, 0.04f);
            particles.add(new Particle(left));
        }
    }

    /**
     * For each wheel, queries a 0.2 m wide box just under the tyre (radius 0.5 plus a 0.2 m
     * margin) and tests whether the point 0.7 m below the wheel centre lies inside a hill slice.
     */
    private void checkForGroundCollision() {
        leftOnGround = rightOnGround = false;
        for (int i = 0; i < 2; i++) {
            final Body wheel = i == 0 ? leftWheel : rightWheel;
            world.QueryAABB(new QueryCallback() {
                @Override
                public boolean reportFixture(Fixture fixture) {
                    // Returning true skips bodies with no user data or that are not hill slices
                    // and keeps the query going.
                    if (fixture.getBody().getUserData() == null) return true;
                    if (!(fixture.getBody().getUserData() instanceof Hill)) return true;
                    if (fixture.testPoint(
                        wheel.getPosition().x,
                        wheel.getPosition().y - 0.5f - 0.2f)) {
                        if (wheel == leftWheel) leftOnGround = true;
                        else rightOnGround = true;
                    }
                    // The query stops at the first hill fixture found, whether or not the test
                    // point was inside it.
                    return false;
                }
            }, wheel.getPosition().x - 0.1f,
                wheel.getPosition().y - 0.5f - 0.2f,
                wheel.getPosition().x + 0.1f,
                wheel.getPosition().y - 0.5f);
        }
    }

    /**
     * Marks every slice of the given hill; removeDestroyedHills deletes them in the same frame.
     */
    void flagHillForRemoval(int index) {
        for (Hill h : hills) {
            if (h.index != index) continue;
            h.destroyed = true;
        }
    }

    /**
     * Deletes flagged slices with their bodies and meshes, subtracting each hill's width once (on
     * its last slice), then builds new hills ahead until 1800 px is covered again; removing a 240
     * px hill from 1900 px leaves 1660, so one more hill is built.
     */
    private void removeDestroyedHills() {
        for (int i = hills.size - 1; i >= 0; i--) {
            Hill hill = hills.get(i);
            if (!hill.destroyed) continue;
            if (hill.lastSlice) terrainWidth -= hill.hillWidth;
            world.destroyBody(hill.body);
            hill.mesh.dispose();
            hill.grassMesh.dispose();
            hills.removeIndex(i);
        }
        while(terrainWidth < TERRAIN_MIN_WIDTH) {
            nextHillY = drawHill(nextHillX, nextHillY);
        }
    }

    @Override
    public void draw() {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The camera stays 200 px ahead of the chassis, with y kept between 8 and 13.3 m and x no
        // lower than camMinX.
        cam.zoom = 1;
        cam.position.x = chassi.getWorldCenter().x + (200 / worldScl);
        cam.position.y = chassi.getWorldCenter().y;
        if (cam.position.y < 240 / worldScl) cam.position.y = 240 / worldScl;
        if (cam.position.y > 400 / worldScl) cam.position.y = 400 / worldScl;
        if (cam.position.x < camMinX) cam.position.x = camMinX;

        cam.update();

        b.setProjectionMatrix(cam.combined);
        // The sky is drawn opaque across the view, 800x640 px tall from the ground line, then
        // blending is turned back on for the stars.
        b.disableBlending();
        b.begin();
        b.draw(skyT, cam.position.x - (400 / worldScl), 0, 800 / worldScl, 640 / worldScl);
        b.enableBlending();
        if (g.garage.terrain == 2)
            for (Star s : stars) s.draw();
        b.end();

        // Terrain is drawn with the custom shader outside the SpriteBatch: first every dirt mesh
        // with the dirt texture on unit 0, then every grass strip blended over it with the grass
        // texture.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        dirtT.bind();

        shader.begin();
        shader.setUniformi("u_texture", 0);
        shader.setUniformMatrix("u_proj", cam.combined);
        for (Hill h : hills) h.drawDirt();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        grassT.bind();
        for (Hill h : hills) h.drawGrass();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        shader.end();
        b.begin();

        // Pickups, particles, the pet, car and wheels are drawn in world units with the camera
        // projection.
        g.renderFlyingCoins();
        for (HillCoin c : coins) c.draw();
        for (FuelTank t : fuelTanks) t.draw();
        for (Particle p : particles) p.draw();

        // The pet looks ahead of the car in the direction it is moving and rides at a per-car
        // polar offset from the chassis: offY holds an angle in degrees and offX a distance in
        // metres, both turned with the chassis angle.
        g.pet.setSize(0.23f / worldScl);
        g.pet.lookAt(
            (chassi.getLinearVelocity().x > 0) ?
                chassi.getPosition().x + 30 :
                chassi.getPosition().x - 30,
            240 / worldScl);
        float angle = chassi.getAngle() * MathUtils.radiansToDegrees;
        float[] offX = {0.9f, 0.9f, 0.9f, 0.9f, 0.7f, 0.75f };
        float[] offY = {115, 115, 115, 125, 106, 84 };
        g.pet.draw(
            chassi.getPosition().x + MathUtils.cosDeg(offY[carID] + angle) * offX[carID],
            chassi.getPosition().y - (22.885f / worldScl) + MathUtils.sinDeg(offY[carID] + angle)  * offX[carID],
            delta);
        g.pet.setRotation(angle);

        float cw = carR[carID].getRegionWidth();
        float ch = carR[carID].getRegionHeight();

        // Shifts the car sprite 0.15 m along the chassis's own up direction.
        float xOff = MathUtils.cosDeg(chassi.getAngle() * MathUtils.radiansToDegrees + 90) * 0.15f;
        float yOff = MathUtils.sinDeg(chassi.getAngle() * MathUtils.radiansToDegrees + 90) * 0.15f;

        b.draw(carR[carID], chassi.getPosition().x - (cw / 2) + xOff, chassi.getPosition().y - (ch / 2) + yOff,
            cw / 2, ch / 2, cw, ch, 1 / worldScl, 1 / worldScl, angle);

        float ww = wheelR[carID].getRegionWidth();
        float wh = wheelR[carID].getRegionHeight();

        b.draw(wheelR[carID], leftWheel.getPosition().x - ww / 2, leftWheel.getPosition().y - wh / 2,
            ww / 2, wh / 2, ww, wh, 1/worldScl, 1/worldScl, leftWheel.getAngle() * MathUtils.radiansToDegrees);
        b.draw(wheelR[carID], rightWheel.getPosition().x - ww / 2, rightWheel.getPosition().y - wh / 2,
            ww / 2, wh / 2, ww, wh, 1/worldScl, 1/worldScl, rightWheel.getAngle() * MathUtils.radiansToDegrees);

        b.end();
        // Switches the batch to 800x480 screen coordinates for the HUD, which drawGameOver also
        // uses.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        //@off
        b.draw(fuelBkR, 400 - a.w(fuelBkR) / 2, 10);
        // The fuel bar width scales with the fuel fraction, so half a tank draws half the bar.
        b.draw(fuelBarR, 312.6f, 29.7f, a.w(fuelBarR) * fuel, a.h(fuelBarR));
        b.draw(accelerating ? gasActiveR : gasR, 714, 10);
        b.draw(braking ? brakeActiveR : brakeR, 20, 10);
        //@on
        drawDefaultUI();
        drawInstructions();

        b.end();

        drawGameOver();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    // Shoelace formula, as a fan of triangles around the origin;
    // the sums are added onto the previous result held in centroid
    private Vector2 findCentroid(Vector2[] polygon, int numPoints) {
        // refX and refY are zero, so each edge forms a triangle with the origin; its signed area
        // is half the cross product of the two vertices, and its centroid is (p1 + p2) / 3,
        // weighted by that area.
        float area = 0.0f;
        float refX = 0, refY = 0;
        final float inv3 = 1.0f / 3.0f;
        for (int i = 0; i < numPoints; i++) {
            Vector2 p1 = polygon[i];
            Vector2 p2;
            if (i + 1 < numPoints) p2 = polygon[i + 1];
            else p2 = polygon[0];

            float e1x = p1.x - refX, e1y = p1.y - refY;
            float e2x = p2.x - refX, e2y = p2.y - refY;
            float triangleArea = (e1x * e2y - e1y * e2x) * 0.5f;
            area += triangleArea;
            float weight = triangleArea * inv3;
            centroid.x += (p1.x + refX + p2.x) * weight;
            centroid.y += weight * (p1.y + refY + p2.y);
        }
        // Dividing by the total signed area turns the weighted sum into the centroid; the sign
        // cancels, so clockwise and counter-clockwise vertex order give the same point.
        double invArea = 1.0 / area;
        centroid.x = (float) (centroid.x * invArea);
        centroid.y = (float) (centroid.y * invArea);
        return centroid;
    }

    @Override
    public void beginContact(Contact c) {
        // Box2D may report either fixture as A, so every test is made for both orders.
        Body aBody = c.getFixtureA().getBody();
        Body bBody = c.getFixtureB().getBody();

        // Pickups count only when they touch the chassis body; wheels and other bodies pass
        // through them.
        if (aBody.getUserData() instanceof HillCoin && bBody == chassi)
            ((HillCoin)aBody.getUserData()).collected();
        else if (bBody.getUserData() instanceof HillCoin && aBody == chassi)
            ((HillCoin)bBody.getUserData()).collected();
        if (aBody.getUserData() instanceof FuelTank && bBody == chassi)
            ((FuelTank)aBody.getUserData()).collected();
        else if (bBody.getUserData() instanceof FuelTank && aBody == chassi)
            ((FuelTank)bBody.getUserData()).collected();
        // Once the run is over, further crash contacts are ignored so the ouch sound plays only
        // once.
        if (gameOver) return;
        if (aBody.getUserData() instanceof Hill && c.getFixtureB() == moyCrashFixture) {
            gameOver();
            g.playSound(a.ouchS, 0.7f);
        }
        else if (bBody.getUserData() instanceof Hill && c.getFixtureA() == moyCrashFixture) {
            gameOver();
            g.playSound(a.ouchS, 0.7f);
        }
    }

    @Override
    public void endContact(Contact c) {
        Body aBody = c.getFixtureA().getBody();
        Body bBody = c.getFixtureB().getBody();
    }

    @Override
    public void preSolve(Contact arg0, Manifold arg1) {}

    @Override
    public void postSolve(Contact arg0, ContactImpulse arg1) {}

    /**
     * Makes the next leave go to the garage through app transition 2.
     */
    public void setGarageExit() {
        garageExit = true;
    }
}
