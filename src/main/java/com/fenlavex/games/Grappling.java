/*
 * A side-scrolling Box2D mini-game in which a tap fires a grappling rope at a fixed upward angle
 * and holding the touch reels the hero in. Each update reads touch state, manages the rope joint,
 * recycles obstacle segments, steps the physics world and moves a camera that follows the furthest
 * x reached. Contact callbacks flag a crash against lethal blocks, and a crash or a fall ends the
 * round. The round then goes through a transition whose listener calls reset, which rebuilds the
 * segments and repositions the hero. Assets load asynchronously after load, and update does
 * nothing else until loading finishes.
 */
package com.fenlavex.games;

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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Grappling extends AppHandler implements ContactListener {

	final static int WIDTH = 800;
	final static int HEIGHT = 480;

	static final String folder = "grappling";

	final static int PILLAR_TOP = 4;
	final static int PILLAR_BOTTOM = 5;

	final static int MUSIC = 11;
	/**
	 * Pixel-to-world scale: block sizes and positions are given in pixels and multiplied by this
	 * to get Box2D units, so 30 pixels make one world unit.
	 */
	static final float SCL = 1/30f;

	float x, y;
	boolean isTouched;
	float delta;

	boolean gameOver;

	boolean hooked;
	Fixture rayFixture;

	float camDelta;
	float prevCam;

	float xReached;
	float initAngle;

	/**
	 * X offsets in pixels of two side-by-side background copies, scrolled and wrapped in update so
	 * one always fills the gap left by the other.
	 */
	float bk0, bk1;
	float overlay0, overlay1;

	boolean instructions;
	float instrAlpha;

	boolean crashed;
	int crashF;
	float crashT, crashX, crashY;
	float deathT;

	boolean justTouched;

	/**
	 * Pixel x where the next Segment's ceiling is centred; each Segment constructor advances it by
	 * two screen widths, so ceilings tile without gaps.
	 */
	float nextSegmentX;

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;

	TextureRegion backgroundR, pillarBottomR, pillarTopR;
	Sound ropeS, impactS;

	World world;
	Box2DDebugRenderer box2dDebug;

	Body hero;
	Block startBlock;

	TextureRegion[] obstacleR;
	/**
	 * Pixel sizes of the four obstacle types, indexed by the Block type used for obstacleR.
	 */
	static final float[] OBSTACLE_W = new float[]{150, 112, 108, 60};
	static final float[] OBSTACLE_H = new float[]{100, 63, 159, 60};

	DistanceJoint rope;
	TextureRegion instructionsR;
	TextureRegion overlayBottomR, overlayTopR;

	Transition transition;
	Circle playCirc, closeCirc, exitCirc;

	Vector2 pt1, pt2, camLerp, camTarget, rayPoint, ropeEnd;

	DistanceJointDef ropeDef;

	Vector3 tmp;

	Array<Coin> coins;
	Array<Segment> segments;

	TextureRegion[] crashR;

	TransitionListener listener;

	public Grappling(Game game) {
		super(game);

		cam = new OrthographicCamera();

		cam.setToOrtho(false, 800*SCL, 480*SCL);
		box2dDebug = new Box2DDebugRenderer();
		debug = new ShapeRenderer();
		manager = new AssetManager();

		landscape = true;

		bk0 = 0;
		bk1 = WIDTH;

		overlay0 = 0;
		overlay1 = WIDTH;

		obstacleR = new TextureRegion[4];
		crashR = new TextureRegion[5];

		playCirc = new Circle(478, 65, 60);
		closeCirc = new Circle(332, 65, 60);
		exitCirc = new Circle(760, 355, 34);

		listener = new TransitionListener() {
			// Runs when the game-over transition completes; it resets whatever the transition id
			// is.
			@Override
			public void transitionDone(int transitionId) {
				reset();
			}
		};

		pt1 = new Vector2();
		pt2 = new Vector2();
		camLerp = new Vector2();
		camTarget = new Vector2();

		rayPoint = new Vector2();
		ropeEnd = new Vector2();

		ropeDef = new DistanceJointDef();

		coins = new Array<Coin>();
		segments = new Array<Segment>();

		tmp = new Vector3();

		world = new World(new Vector2(0, -9.81f), true);
		world.setContactListener(this);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		// Static wall at the left edge of the level, with no user data, so touching it never
		// counts as a crash.
		createBox(0, HEIGHT/2, 5, HEIGHT/2);
		// The block at the start is a non-lethal obstacle of type 1, so the hero can rest on it
		// without crashing.
		startBlock = new Block(50, 160, OBSTACLE_W[1]/2, OBSTACLE_H[1]/2, 1);
		startBlock.lethal = false;

		BodyDef heroDef = new BodyDef();
		heroDef.position.set(50*SCL, 50*SCL);
		heroDef.type = BodyDef.BodyType.DynamicBody;

		PolygonShape heroShape = new PolygonShape();
		heroShape.setAsBox(16*SCL, 23*SCL);

		FixtureDef heroFix = new FixtureDef();
		heroFix.shape = heroShape;
		heroFix.density = 0.8f;
		heroFix.restitution = 0.6f;

		hero = world.createBody(heroDef);
		hero.createFixture(heroFix);
}

	/**
	 * Takes the centre and half extents in pixels and scales them by SCL; the caller keeps the
	 * returned body for later destruction.
	 */
	Body createBox(float x, float y, float hx, float hy){
		BodyDef def = new BodyDef();
		PolygonShape shape = new PolygonShape();
		FixtureDef fixture = new FixtureDef();
		
		def.type = BodyDef.BodyType.StaticBody;
		def.position.set(x*SCL, y*SCL);
		shape.setAsBox(hx*SCL, hy*SCL);
		fixture.shape = shape;
		fixture.density = 1f;
		
		Body body = world.createBody(def);
		body.createFixture(fixture);
		
		return body;
	}

	void reset(){

		gameOver = false;
		crashed = false;
		
		destroyRope();

		deathT = 0;
		
		hero.setLinearVelocity(0, 0);
		hero.setTransform(50*SCL, 180*SCL, 0);
		hero.setAngularVelocity(0);

		// The camera snaps straight to the target here, with no lerp, so a new round doesn't start
		// with a pan.
		camTarget.set(hero.getPosition().x, HEIGHT*SCL/2);
		camLerp.set(camTarget.cpy());
		cam.position.set(camTarget.x, camTarget.y, 0);

		camDelta = 0;
		prevCam = cam.position.x;

		xReached = 0;
		
		coins.clear();
		
		// With nextSegmentX at WIDTH and segments empty, the first Segment gets only a ceiling
		// spanning pixels 0 to 1600; the next three are given obstacles.
		nextSegmentX = WIDTH;
		clearSegments();
		for(int i=0;i<4;i++){
			segments.add(new Segment());
		}
	}

	/**
	 * Every block body has to be destroyed in the world before the list is cleared, or the bodies
	 * would stay in the simulation with no Segment to recycle them.
	 */
	private void clearSegments() {
		for(Segment segment : segments){
			for(Block block : segment.blocks){
				world.destroyBody(block.body);
			}
		}
		segments.clear();
	}

	@Override
	public void update(float delta) {

		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		// While assets load, nothing else runs: no physics step, no camera move, no input.
		if(loadingAssets){
			updateAssets();
			return;
		}
		
		// A new rope is fired only on the first frame of a touch, while no rope exists and outside
		// instructions, game over, a crash and the exit button.
		if(justTouched && !instructions && !gameOver && !crashed && !exitCirc.contains(x, y) && rope == null){
			tmp.set(x, HEIGHT-y, 0);
			cam.unproject(tmp, 0, 0, WIDTH, HEIGHT);
			
			pt1.set(hero.getPosition().x, hero.getPosition().y);
			// The ray always goes from the hero at 75 degrees, up and to the right, for 600 world
			// units, whatever the touch point.
			pt2.set(pt1.x + MathUtils.cosDeg(75)*600, pt1.y + MathUtils.sinDeg(75)*600);
			
			rayFixture = null;
			// rayCallback returns the hit fraction, which clips the ray at each report, so the
			// fixture and point left behind belong to the closest hit.
			world.rayCast(rayCallback, pt1, pt2);
			
			if(rayFixture!=null){
				// The joint starts at the current distance between the hero's centre and the hit
				// point, and ropeEnd starts at the hero so the drawn rope can grow out toward the
				// hook.
				ropeDef.initialize(hero, rayFixture.getBody(), hero.getWorldCenter(), rayPoint);
				ropeDef.collideConnected = true;
				rope = (DistanceJoint) world.createJoint(ropeDef);
				ropeEnd.set(hero.getWorldCenter());
				hooked = true;
				initAngle = hero.getAngle();
				hero.setAngularVelocity(0);
				g.playSound(ropeS, 1);
			}
		}
		
		if(isTouched && hooked){
			if(rope!=null){
				hero.setAwake(true);
				// Each update while held, the rope shrinks by 2 percent, so at about 30 updates
				// per second a length of 10 falls to about 5.5 within one second.
				rope.setLength(rope.getLength()*0.98f);
				hero.setAngularVelocity(hero.getAngularVelocity()+0.05f);
				if(ropeEnd.dst(rope.getAnchorB())>0){
					// Moves the drawn rope tip 60 percent of the way to the anchor each frame: a
					// 10 unit gap becomes 4, then 1.6, and so on.
					ropeEnd.lerp(rope.getAnchorB(), 0.6f);
				}
			}
		}
		
		// Letting go, or crashing, releases the rope at once; destroyRope does nothing when there
		// is no rope.
		if(!isTouched || crashed){
			destroyRope();
		}
		
		// Iterates backwards so removeIndex doesn't skip the coin that moves into the freed slot.
		for(int i=coins.size-1;i>=0;i--){
			Coin coin = coins.get(i);
			coin.update(delta);
			if(coin.alpha<=0){
				coins.removeIndex(i);
			}
		}

		// Far background parallax: the camera's x movement in world units, times 1.5 and 60*delta,
		// is taken as pixels, so it scrolls far slower than the world.
		bk0 -= 60*delta*camDelta*1.5f;
		bk1 -= 60*delta*camDelta*1.5f;

		// Wraps a copy that has gone fully off the left edge to the right of the other; for
		// example -805 becomes 795.
		if(bk0<=-WIDTH) bk0 += WIDTH*2;
		if(bk1<=-WIDTH) bk1 += WIDTH*2;

		// The overlay converts camDelta back to pixels with /SCL, so at 60 frames per second it
		// keeps pace with the world.
		overlay0 -= 60*delta*camDelta/SCL;
		overlay1 -= 60*delta*camDelta/SCL;

		if(overlay0<=-WIDTH) overlay0 += WIDTH*2;
		if(overlay1<=-WIDTH) overlay1 += WIDTH*2;
		
		for(int i=segments.size-1;i>=0;i--){
			Segment segment = segments.get(i);
			segment.update();
			// A segment is recycled once its ceiling's left edge is more than 3600 pixels left of
			// the camera centre (half a screen plus four screens), and a new Segment is appended
			// at nextSegmentX; walking backwards means the appended one isn't visited this frame.
			if(segment.top.posX < cam.position.x-WIDTH*SCL/2-WIDTH*4*SCL){
				for(Block block : segment.blocks){
					world.destroyBody(block.body);
				}
				segments.removeIndex(i);
				segments.add(new Segment());
			}
		}

		if(rope!=null){
			// While hooked, the hero's rotation is set directly to its rotation when hooked plus
			// the rope direction less 90 degrees, so it stays aligned with the rope and overrides
			// the physics rotation.
			float targetAngle = (Tools.getAngle(rope.getAnchorA().x, rope.getAnchorA().y, rope.getAnchorB().x, rope.getAnchorB().y)-90f)*MathUtils.degreesToRadians;
			float angle = hero.getAngle();
			float aux = hero.getAngularVelocity();

			hero.setTransform(hero.getPosition().x, hero.getPosition().y, initAngle+targetAngle);
		}

		// Falling 50 pixels below the world floor ends the round, and !gameOver keeps this from
		// firing again on later frames.
		if(hero.getPosition().y < -50*SCL && !gameOver){
			g.playSound(a.timberFallS);
			gameOver();
		}
		if(crashed){
			deathT += delta;
			// A crash ends the round only after its three second grace time, which leaves time for
			// the crash frames to play.
			if(deathT>3 && !gameOver){
				gameOver();
			}
		}

		// The world is stepped by a fixed 1/30 second each update whatever the frame delta, so
		// simulation speed follows the update rate.
		world.step(1/30f, 4, 6);

		if(hero.getPosition().x > xReached){
			xReached = hero.getPosition().x;
		}

		// The target is the furthest x reached, not the current x, so the camera never scrolls
		// back left when the hero swings back.
		camTarget.set(xReached, HEIGHT*SCL/2);
		camLerp.lerp(camTarget, 0.5f);
		cam.position.set(camLerp.x, camLerp.y, 0);
		limitCamera();

		// The camera's x movement this frame, read by next frame's parallax scrolling.
		camDelta = cam.position.x - prevCam;
		prevCam = cam.position.x;

		transition.update(delta);

		if(justTouched){
			if(exitCirc.contains(x, y)){ 
				if(!instructions){
					leave();
				}
			}
		}
		updateInstructions();
	}

	/**
	 * Clears hooked together with the joint, so the reel-in branch in update cannot run without a
	 * rope.
	 */
	private void destroyRope() {
		if(rope==null) return;
		
		world.destroyJoint(rope);
		rope = null;
		hooked = false;
	}

	private void limitCamera() {
		// Keeps the left edge of the view from going past world x 0.
		if(cam.position.x < WIDTH*SCL/2){
			cam.position.x = WIDTH*SCL/2;
		}
	}

	@Override
	public void draw() {
		
		cam.update();

		// Background drawn in screen pixel coordinates with blending off, since it is opaque and
		// fully covers the screen.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		{
			b.disableBlending();
			b.draw(backgroundR, (int) bk0, 0);
			b.draw(backgroundR, (int) bk1, 0);
			b.enableBlending();
		}
		b.end();

		// World pass: blocks, rope, hero, coins and the crash frames use the camera's world-unit
		// projection, in that draw order.
		b.setProjectionMatrix(cam.combined);
		b.begin();
		{
			startBlock.draw();

			for(Segment segment : segments){
				segment.draw();
			}
		}
		b.end();

		b.begin();
		{
			drawRope();
		}
		b.end();
		
		b.begin();
		{
			drawPet();

			for(Coin coin : coins){
				coin.draw();
			}
			
			drawCrash();
		}
		b.end();

		// Projection goes back to screen pixels for the overlays and UI drawn above the world.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		{
			b.draw(overlayTopR, (int) overlay0, HEIGHT-a.h(overlayTopR));
			b.draw(overlayBottomR, (int) overlay0, 0);
			b.draw(overlayTopR, (int) overlay1, HEIGHT-a.h(overlayTopR));
			b.draw(overlayBottomR, (int) overlay1, 0);
			
			drawDefaultUI();
			drawInstructions();
		}
		b.end();
		
		// Transition and game over text come last so they cover everything, including the UI.
		drawGameOver();
	}

	/**
	 * The crash frame counter advances here in draw, not in update: 5 frames at 0.1 seconds each,
	 * after which nothing is drawn.
	 */
	private void drawCrash() {
		if(crashed){
			if(crashF < 5){
				m.drawTexture(crashR[crashF], crashX, crashY, SCL, 0);
				crashT+=delta;
				if(crashT > 0.1f){
					crashT = 0;
					crashF++;
				}
			}
		}
	}

	private void drawBox2D() {
		b.end();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		box2dDebug.render(world, cam.combined);
		b.end();
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
	}

	/**
	 * The pet is drawn 0.9 world units along the hero's angle plus 270 degrees, so it hangs below
	 * the body in the body's own rotated frame.
	 */
	private void drawPet() {
		g.pet.setSize(SCL/4);
		float angle = hero.getAngle()*MathUtils.radiansToDegrees;
		g.pet.spine.setRotation(angle);
		
		g.pet.draw(hero.getPosition().x + MathUtils.cosDeg(angle+270)*0.9f, hero.getPosition().y + MathUtils.sinDeg(angle+270)*0.9f, delta);
		
		g.pet.moveEyesRandomly(delta);
	}

	private void drawRope() {
		// GL blending is turned on around the ShapeRenderer pass and off again once it ends.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();
		debug.begin(ShapeRenderer.ShapeType.Filled);
		if(rope!=null){
			// Each part is drawn twice, a wider dark shape under a narrower light one, which gives
			// the rope and hook an outline.
			debug.setColor(120/255f, 68/255f, 33/255f, 1);
			debug.rectLine(rope.getAnchorA(), ropeEnd, 0.1f);
			debug.setColor(211/255f, 141/255f, 95/255f, 1);
			debug.rectLine(rope.getAnchorA(), ropeEnd, 0.03f);

			debug.setColor(120/255f, 68/255f, 33/255f, 1);
			debug.circle(rope.getAnchorB().x, rope.getAnchorB().y, 0.13f, 20);
			debug.setColor(211/255f, 141/255f, 95/255f, 1);
			debug.circle(rope.getAnchorB().x, rope.getAnchorB().y, 0.09f, 20);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void updateInstructions(){
		// Instructions fade in or out at 2 alpha per second and are clamped to the range 0 to 1.
		if(instructions){
			if(instrAlpha<1){
				instrAlpha+=delta*2;
				if(instrAlpha>1){
					instrAlpha = 1;
				}
			}
		}
		if(!instructions){
			if(instrAlpha>0){
				instrAlpha-=delta*2;
				if(instrAlpha<0){
					instrAlpha = 0;
				}
			}
		}
		// Buttons react only when the panel is almost fully shown, so a tap during the fade does
		// nothing.
		if(justTouched && instrAlpha>=0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
			}
			else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}

	@Override
	public void leave(){
		// Transition id 1 is given to the app-wide transition, not to this game's own transition,
		// whose listener resets the round.
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);

		// Instructions start fully visible, so the first tap after loading is handled by the
		// instruction buttons.
		instrAlpha = 1;
		instructions = true;
		
		reset();

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", com.badlogic.gdx.audio.Music.class);
		manager.load("games/" + folder+ "/" + "items" + ".atlas", TextureAtlas.class);
		manager.load("games/" + folder+ "/" + "background" + ".png", Texture.class);
		manager.load("games/" + folder + "/rope.mp3", Sound.class);
		manager.load("games/" + folder + "/impact.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset has loaded; only then are regions
		// and sounds fetched and loading switched off.
		if(manager.update()){

			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			TextureAtlas atlas = manager.get("games/" + folder + "/" + "items" + ".atlas", TextureAtlas.class);
			Texture backTexture = manager.get("games/" + folder + "/" + "background" + ".png", Texture.class);
			
			backgroundR = new TextureRegion(backTexture);
			
			instructionsR = atlas.findRegion("instructions");
			
			overlayBottomR = atlas.findRegion("overlayBottom");
			overlayTopR = atlas.findRegion("overlayTop");
			
			pillarBottomR = atlas.findRegion("pillarBottom");
			pillarTopR = atlas.findRegion("pillarTop");
			
			Tools.loadArray(atlas, obstacleR, "obstacle");
			
			Tools.loadArray(atlas, crashR, "crash");
			
			ropeS = manager.get("games/" + folder + "/rope.mp3", Sound.class);
			impactS = manager.get("games/" + folder + "/impact.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}

	/**
	 * The transition with id 0 plays, and its listener's reset starts the next round once it
	 * finishes.
	 */
	private void gameOver() {
		destroyRope();
		
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		if(gameOver){
			b.begin();
			{
				a.font.setColor(1, 1, 1, 1);
				a.font.getData().setScale(1);
				a.font.draw(b, "Game\nOver", 0, 7*40, WIDTH, Align.center, true);
			}
			b.end();
		}
	}

	void drawDefaultUI(){
		// The exit button fades out as the instructions fade in.
		float alpha = 1-instrAlpha;
		b.setColor(1, 1, 1, alpha);

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, -124);
	}

	void drawInstructions(){
		if(instrAlpha==0) return;

		b.setColor(1, 1, 1, instrAlpha);

		b.draw(instructionsR, 405 - a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(1, 1, 1, 1);
	}
	
	/**
	 * Each call adds 5 coins to the total and spawns 5 Coin particles at the given world position.
	 */
	void collectCoins(float x, float y){
		g.addCoins(5);
		g.playSound(a.coinS);
		for(int i=0;i<5;i++){
			coins.add(new Coin(g, x, y, SCL, true));
		}
	}
	
	@Override
	public void beginContact(Contact contact) {
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		
		// A crash happens only when the hero touches a body whose user data is a Block with lethal
		// set; ceilings, the start block and the left wall are excluded.
		if((bodyA.getUserData()!=null && bodyA.getUserData() instanceof Block && (((Block) bodyA.getUserData()).lethal && bodyB == hero)) 
				|| (bodyB.getUserData()!=null && bodyB.getUserData() instanceof Block && (((Block) bodyB.getUserData()).lethal && bodyA == hero))){
			crashed = true;
			// The first world-manifold point of the contact is stored as the place to draw the
			// crash frames.
			crashX = contact.getWorldManifold().getPoints()[0].x;
			crashY = contact.getWorldManifold().getPoints()[0].y;
			crashF = 0;
			crashT = 0;
			g.playSound(impactS, 1);
		}
	}

	@Override
	public void endContact(Contact contact) {
		
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		
	}
	
	/**
	 * Called for each fixture hit; it records the fixture and a copy of the hit point, which
	 * update then reads straight after rayCast.
	 */
	RayCastCallback rayCallback = new RayCastCallback() {
		
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			rayFixture = fixture;
			rayPoint = point.cpy();
			return fraction;
		}
	};
	
	/**
	 * Sizes and corner positions are stored in world units, while the constructor takes its centre
	 * and half extents in pixels.
	 */
	class Block{
		float width, height;
		float posX, posY;
		Body body;
		int type;
		
		boolean lethal = true;
		
		Block(float x, float y, float hx, float hy, int type){
			this.width = hx*2*SCL;
			this.height = hy*2*SCL;
			
			this.type = type;
			
			// posX and posY are the lower-left corner, which is the origin used by the pillar draw
			// calls.
			posX = (x - hx)*SCL;
			posY = (y - hy)*SCL;
			
			body = createBox(x, y, hx, hy);
			body.setUserData(this);
		}
		
		void draw(){
			// Type -1 marks an invisible block such as a segment ceiling; 0 to 3 are obstacle
			// images, and 4 and 5 are pillar halves.
			if(type>-1){
				if(type==PILLAR_TOP){
					b.draw(pillarTopR, posX-0.2f, posY-0.1f, a.w(pillarTopR)*SCL, a.h(pillarTopR)*SCL);
				}
				else if(type==PILLAR_BOTTOM){
					b.draw(pillarBottomR, posX-0.37f, posY + 0.1f-a.h(pillarBottomR)*SCL + height, a.w(pillarBottomR)*SCL, a.h(pillarBottomR)*SCL);
				}
				else{
					m.drawTexture(obstacleR[type], body.getPosition().x, body.getPosition().y, SCL, 0);
				}
			}
		}
	}
	
	class Segment{
		Array<Block> blocks;
		Block top;
		boolean collectedCoin;
		
		Segment(){
			blocks = new Array<Block>();
			// Ceiling block with half width WIDTH, so it is 1600 pixels wide, matching the
			// nextSegmentX step so adjoining segments' ceilings touch.
			top = new Block(nextSegmentX, 450, WIDTH, 5, -1);
			top.lethal = false;
			blocks.add(top);
			// Only the first segment after a reset, built when the list is empty, skips obstacles.
			if(segments.size>0){
				if(MathUtils.randomBoolean(0.3f)){
					// Three pillar pairs sit 600 pixels apart, centred on the segment.
					float[] x = {nextSegmentX-WIDTH*3/4, nextSegmentX, nextSegmentX+WIDTH*3/4};
					
					for(int i=0;i<3;i++){
						float margin = MathUtils.random(120f, 320f);
						// For each pair, a 200 pixel gap is left between the heights margin-100
						// and margin+100; with margin 200, the upper block spans 300 to 435 and
						// the lower one 5 to 100.
						float bottomY = margin + 100;
						float bottomH = (435-bottomY)/2;
						
						float topY = margin - 100 - PILLAR_BOTTOM;
						float topH = (topY)/2;
						
						blocks.add(new Block(x[i], bottomY + bottomH, 20, bottomH, PILLAR_TOP));
						blocks.add(new Block(x[i], PILLAR_BOTTOM + topH, 20, topH, PILLAR_BOTTOM));
					}
				}
				else{
					int n = MathUtils.random(3, 6);
					for(int i=0;i<n;i++){
						int type = MathUtils.random(3);
						
						float hx = OBSTACLE_W[type]/2;
						float hy = OBSTACLE_H[type]/2;
						
						// n obstacles are spread evenly over 1400 pixels from 700 left of the
						// segment centre; with n = 4 they sit at -700, -350, 0 and +350.
						float x = nextSegmentX-700 + 1400f/n*i;
						// The random centre height keeps the whole obstacle between 5 and 435
						// pixels.
						float y = MathUtils.random(hy+PILLAR_BOTTOM, 435-hy);
						
						blocks.add(new Block(x, y, hx, hy, type));
					}
				}
			}
			nextSegmentX += WIDTH * 2;
		}
		
		void update(){			
			// Passing the ceiling's centre x, which is where the yellow line is drawn, awards the
			// coins once per segment.
			if(!collectedCoin && hero.getPosition().x >= top.body.getPosition().x){
				collectedCoin = true;
				collectCoins(hero.getPosition().x, hero.getPosition().y);
			}
		}
		
		void draw(){
			if(!collectedCoin){
				b.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
				b.draw(a.whiteR, top.body.getPosition().x, 0, 0.1f, HEIGHT*SCL);
				b.setColor(Color.WHITE);
			}
			for(Block block : blocks){
				block.draw();
			}
		}
	}
}
