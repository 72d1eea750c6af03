/*
 * Runs a falling-ball minigame on Box2D. The player tilts the device or presses the arrow keys to
 * push a ball sideways through the gaps between pairs of static platforms, while the camera
 * scrolls down and ends the round if the ball is left above the top of the screen. The game object
 * calls load once, then update and draw each frame; update polls the asset manager and only runs
 * gameplay after loading finishes and the instructions overlay is dismissed. Platforms are
 * recycled below the lowest one through the shared nextY cursor, and physics contacts feed screen
 * shake, impact sounds and debris particles.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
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
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Iterator;
import java.util.Random;

public class FallDown extends AppHandler implements ContactListener{
	
	private Body leftWall, rightWall, ball;
	static final int MUSIC = 13;
	Sound[] impactS = new Sound[3];
	float instrAlpha;
	
	static final String folder = "fallDown";
	TextureRegion backgroundR, instructionsR, ballR, platformR;
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	
	/**
	 * Pixels per Box2D meter; every pixel layout value is divided by it, so the 480x800 view is 16
	 * by about 26.7 meters.
	 */
	static float worldScl = 30;
	
	World world;
	Box2DDebugRenderer debugRenderer;
	CamHandler camHandler;
	CoinManager coinManager;
	ObjectShaker shaker;
	
	Array<Platform> platforms = new Array<Platform>();
	Array<Particle> particles = new Array<Particle>();
	Array<QueuedParticle> particleQueue = new Array<QueuedParticle>();
	
	Array<Coin> coins = new Array<Coin>();
	
	Transition transition;
	
	Random gen = new Random();
	
	boolean gameOver, instructions;
	
	/**
	 * Y of the next platform pair to place; each Platform constructor or reposition uses it and
	 * then moves it 6 to about 8.3 meters lower.
	 */
	float nextY;
	
	public FallDown(Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480 / worldScl, 800 / worldScl);
		
		debug = new ShapeRenderer();
		manager = new AssetManager();
		debugRenderer = new Box2DDebugRenderer();
		camHandler = new CamHandler(cam, true);
		shaker = new ObjectShaker();
		
		coinManager = new CoinManager(game);
		
		world = new World(new Vector2(0, -9.8f), true);
		world.setContactListener(this);
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		// The listener field is initialized before this constructor body runs, as all instance
		// field initializers are, so it is not null here.
		transition.setListener(listener);
		
		BodyDef bdef = new BodyDef();
		
		bdef.position.set(0, 400 / worldScl);
		bdef.type = BodyType.StaticBody;
		
		PolygonShape wall = new PolygonShape();
		// Half extents: each wall is 0.2 m thick and 40 m tall, enough to cover the 26.7 m view
		// once update recenters it on the camera.
		wall.setAsBox(0.1f, 600 / worldScl);
		
		FixtureDef fdef = new FixtureDef();
		fdef.shape = wall;
		
		leftWall = world.createBody(bdef);
		leftWall.createFixture(fdef);
		
		bdef.position.set(480 / worldScl, 400 / worldScl);
		rightWall = world.createBody(bdef);
		rightWall.createFixture(fdef);
		
		wall.dispose();
		
		// === BALL DEF ===
		
		
		bdef.type = BodyType.DynamicBody;
		bdef.position.set(240 / worldScl, 400 / worldScl);
		
		CircleShape ballShape = new CircleShape();
		// Radius 1 m, which is 30 px, so a 60 px ball.
		ballShape.setRadius(30 / worldScl);
		
		fdef.shape = ballShape;
		// fdef is reused, so the walls were created before these material values were set and keep
		// the defaults.
		fdef.restitution = 0.4f;
		fdef.friction = 0.7f;
		fdef.density = 1f;
		
		ball = world.createBody(bdef);
		ball.createFixture(fdef);
	}
	
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int ID) {
			
			// Runs after any transition with this listener finishes, whatever its ID, so the
			// game-over transition restarts the round.
			reset();
		}
	};
	
	void reset(){
		gameOver = false;
		
		// Platform bodies must be destroyed through the world before the array is cleared, or they
		// would stay in the simulation.
		for(Platform p : platforms){
			world.destroyBody(p.leftPlatform);
			world.destroyBody(p.rightPlatform);
		}
		
		platforms.clear();
		
		// The first pair sits about 6.7 m up, 6.7 m below the ball's start at 13.3 m.
		nextY = 200 / worldScl;
		ball.setTransform(240 / worldScl, 400 / worldScl, 0);
		ball.setLinearVelocity(0, 0);
		ball.setAngularVelocity(0);
		
		camHandler.setValues(240 / worldScl, ball.getPosition().y, 1);
		
		// Eight pairs spaced 6 to 8.3 m apart span roughly 48 to 67 m; update recycles them so the
		// count stays fixed.
		for(int i = 0; i < 8; i++){
			platforms.add(new Platform());
		}
	}
	
	float delta, x, y;
	boolean isTouched, justTouched;
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		// Input is copied into fields so updateInstructions and the other handlers read one
		// snapshot per frame.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// Nothing else runs until every queued asset has loaded, since the regions and sounds are
		// still null until then.
		if(loadingAssets){
			updateAssets();
			return;
		}
		
		coinManager.update(delta);
		transition.update(delta);
		
		updateInstructions();
		
		// The exit button only reacts once the instructions are dismissed, matching its fade-in in
		// drawDefaultUI.
		if(justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}
		
		if(!gameOver && !instructions){
			for(Platform p: platforms){
				p.update();
			}
			
			shaker.update(delta);
			
			
			// When the ball is within 2 m below the camera center or above it, the camera scrolls
			// down on its own at 4 m/s; if the ball then falls behind by more than 15 m (450 px,
			// past the 13.3 m top edge) the round ends. Otherwise camHandler follows the ball.
			if(ball.getPosition().y + 2 >= cam.position.y){
				cam.position.y -= delta * 4;
				camHandler.setValues(cam.position.x, cam.position.y, 1f);
				
				if(ball.getPosition().y > cam.position.y + 450 / worldScl){
					gameOver();
				}
			}
			else{
				camHandler.setTarget(240 / worldScl, ball.getPosition().y);
				camHandler.update();
			}
			
			handleInput();
			// Physics advances a fixed 1/30 s per update call regardless of delta, with 4 velocity
			// and 6 position iterations.
			world.step(1 / 30f, 4, 6);
			
			// Walking backwards lets removeIndex drop finished particles without skipping the next
			// one.
			for(int i = particles.size - 1; i >= 0; i--){
				Particle p = particles.get(i);
				p.update();
				if(p.alpha <= 0){
					world.destroyBody(p.body);
					particles.removeIndex(i);
				}
			}
			
			// particles are created after the step, since bodies can't be created inside contact callbacks
			for(QueuedParticle p: particleQueue){
				particles.add(new Particle(p.pos, p.force, p.angle));
			}
			
			particleQueue.clear();
			
			// draw leaves the shake offset in cam.position.x, so it is set back to the view center
			// here.
			cam.position.x = 240 / worldScl;
			
			// Walls follow the camera vertically so the ball stays inside the 16 m column however
			// far it falls.
			leftWall.setTransform(0, cam.position.y, 0);
			rightWall.setTransform(480 / worldScl, cam.position.y, 0);
		}
	}
	
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	Vector2 tmp = new Vector2();
	
	private void handleInput() {
		// On desktop the arrow keys push with a fixed 20; holding both cancels out.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop){
			if(Gdx.input.isKeyPressed(Input.Keys.LEFT)){
				ball.applyForceToCenter(-20f, 0, true);
			}
			
			if(Gdx.input.isKeyPressed(Input.Keys.RIGHT)){
				ball.applyForceToCenter(20f, 0, true);
			}
		}
		
		else{
			// Force is -12 times the accelerometer X reading, capped at 25 either way; a reading
			// of -1.5 pushes right with 18, and readings beyond about 2.1 in magnitude hit the
			// cap.
			float acc = -12f;
			
			acc *= Gdx.input.getAccelerometerX();
			
			acc = MathUtils.clamp(acc, -25f, 25f);
			
			ball.applyForceToCenter(acc, 0, true);
		}
	}
	
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// The overlay starts fully visible and active, so the first touch after loading must be on
		// play or close.
		instrAlpha = 1f;
		instructions = true;
		// reset runs before loading so the ball and platforms exist while the loading screen
		// shows.
		reset();
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		
		for(int i = 0; i < impactS.length; i++){
			manager.load("games/" + folder + "/impact" + i + ".mp3", Sound.class);
		}
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	private void updateAssets(){
		// manager.update loads in steps and returns true only once all queued assets are done, so
		// this block runs each frame until then.
		loadingProgress = manager.getProgress();

		if(manager.update()){
			a.setMusic((Music)manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			// This local atlas shadows the field a for the rest of the block; the setMusic call
			// above still uses the field.
			TextureAtlas a = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			
			backgroundR = a.findRegion("background");
			
			instructionsR = a.findRegion("instructions");
			
			ballR = a.findRegion("ball");
			platformR = a.findRegion("platform");
			
			for(int i = 0; i < impactS.length; i++){
				impactS[i] = (Sound)manager.get("games/" + folder + "/impact" + i + ".mp3", Sound.class);
			}
			
			loadingAssets = false;
		}
	}
	
	@Override
	public void draw() {		
		// The background is drawn in 480x800 pixel space, offset by the shake, with blending
		// switched off.
		b.getProjectionMatrix().setToOrtho2D(0f, 0f, 480, 800);
		b.begin();
		
		b.disableBlending();
		m.drawTexture(backgroundR, 240 + shaker.x, 400 + shaker.y);
		b.enableBlending();
		b.end();
		
		float prevYPos = cam.position.y;
		// The shake offset is converted to meters and applied to the camera only for drawing;
		// prevYPos restores y afterwards so shake never accumulates into the scroll position.
		cam.position.y += shaker.y / worldScl;
		cam.position.x = (240 + shaker.x) / worldScl;
		
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		for(Platform p: platforms){
			p.draw();
		}
		
		// Scale 1/worldScl draws texture pixels at meter size; the body angle is converted from
		// radians.
		m.drawTexture(ballR, ball.getPosition().x, ball.getPosition().y, 1 / worldScl, ball.getAngle() * MathUtils.radiansToDegrees);
		
		for(Particle p: particles){
			p.draw();
		}
		
		coinManager.draw();
		
		b.end();
		
		cam.position.y = prevYPos;
		
		// Back to pixel space for the UI, which must not move with the camera.
		b.getProjectionMatrix().setToOrtho2D(0f, 0f, 480, 800);
		b.begin();
		drawDefaultUI();
		drawInstructions();
		b.end();
		
		// drawGameOver begins its own batch, so it is called after b.end.
		drawGameOver();
	}
	
	void drawDefaultUI(){
		// The exit button uses the complementary alpha, fading in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1f, 1f, 1f, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0);
		b.setColor(1f, 1f, 1f, 1f);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions(){
		if(instrAlpha == 0) return;
		b.setColor(1f, 1f, 1f, instrAlpha);
		// Alpha and scale both follow instrAlpha, so the card shrinks about its center while
		// fading.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0f);
		b.setColor(1f, 1f, 1f, 1);
	}
	
	private void drawGameOver(){
		transition.draw();
		if(gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			
			b.end();
		}
	}
	
	void createParticles(Vector2 pos, float power, float angle){
		// The impulse divided by 8 sets both the particle count and the push; as postSolve ignores
		// impulses under 10, strength is at least 1.25. An impulse of 40 gives 5 particles pushed
		// with force 5; 120 gives strength 15 but only 12 particles.
		float strength = power / 8;
		
		if(strength <= 1) return;
		
		int amount = MathUtils.clamp((int)strength, 2, 12);
		for(int i = 0; i < amount; i++){
			// Each direction is spread by a random whole number of degrees from -40 to 40 around
			// the given angle.
			particleQueue.add(new QueuedParticle(pos, strength, angle + MathUtils.random(-40, 40)));
		}
	}
	
	@Override
    public void beginContact(Contact contact) {
    	Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
    }
    
    @Override
    public void endContact(Contact contact) {
    	Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    	
    }
    
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		// These locals shadow the asset and batch fields a and b within this method.
		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
		
		float[] impulses = impulse.getNormalImpulses();
		float imp = impulses[0];
		Vector2 point = contact.getWorldManifold().getPoints()[0];
		
		// Only the first normal impulse is checked; below 10 there is no shake, sound or
		// particles.
		if(imp < 10) return;
		
		// Box2D gives the two fixtures in either order, so this branch and the mirrored one below
		// handle the ball as A or as B.
		if(a == ball){
			shakeScreen(imp);
			// Volume scales with the impulse, so 25 gives 0.5.
			g.playSound(impactS[MathUtils.random(impactS.length - 1)], imp / 50f);
			if(b == leftWall){
				// The sentinel x of 999 lies beyond any wall point, so the loop keeps the leftmost
				// contact point; particles then fly at 0 degrees, away from the left wall.
				tmp.set(999, -999);
				
				for(int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); i++){
					if(contact.getWorldManifold().getPoints()[i].x < tmp.x){
						tmp = contact.getWorldManifold().getPoints()[i];
					}
				}
				createParticles(tmp, imp, 0);
			}
			
			else if(b == rightWall){
				// Mirror of the left wall: keep the rightmost point and send particles at 180
				// degrees.
				tmp.set(-999, -999);
				
				for(int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); i++){
					if(contact.getWorldManifold().getPoints()[i].x > tmp.x){
						tmp = contact.getWorldManifold().getPoints()[i];
					}
				}
				
				createParticles(tmp, imp, 180);
			}
			
			else if(b.getUserData() != null && b.getUserData() instanceof Platform){
				Platform platform = (Platform) b.getUserData();
				if(b == platform.leftPlatform){
					// A ball more than 3 m (width/2) right of the left piece's center, toward the
					// gap, sends particles sideways at 0 degrees; elsewhere they go up at 90.
					if(ball.getPosition().x > platform.leftPlatform.getPosition().x + platform.width / 2f)
						createParticles(point, imp, 0);
					else
						createParticles(point, imp, 90);
				}
				
				else if(b == platform.rightPlatform){
					// Mirror for the right piece: more than 3 m left of its center sends particles
					// at 180 degrees.
					if(ball.getPosition().x < platform.rightPlatform.getPosition().x - platform.width / 2f)
						createParticles(point, imp, 180);
					else
						createParticles(point, imp, 90);
				}
			}
			
		}
		
		else if(b == ball){
			// Same handling as above with the two bodies' roles swapped.
			shakeScreen(imp);
			g.playSound(impactS[MathUtils.random(impactS.length - 1)], imp / 50f);
			if(a == leftWall){
				tmp.set(999, -999);
				
				for(int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); i++){
					if(contact.getWorldManifold().getPoints()[i].x < tmp.x){
						tmp = contact.getWorldManifold().getPoints()[i];
					}
				}
				createParticles(tmp, imp, 0);
			}
			
			else if(a == rightWall){
				tmp.set(-999, -999);
				
				for(int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); i++){
					if(contact.getWorldManifold().getPoints()[i].x > tmp.x){
						tmp = contact.getWorldManifold().getPoints()[i];
					}
				}
				
				createParticles(tmp, imp, 180);
			}
			
			else if(a.getUserData() != null && a.getUserData() instanceof Platform){
				Platform platform = (Platform) a.getUserData();
				if(a == platform.leftPlatform){
					if(ball.getPosition().x > platform.leftPlatform.getPosition().x + platform.width / 2f)
						createParticles(point, imp, 0);
					else
						createParticles(point, imp, 90);
				}
				
				else if(a == platform.rightPlatform){
					if(ball.getPosition().x < platform.rightPlatform.getPosition().x - platform.width / 2f)
						createParticles(point, imp, 180);
					else
						createParticles(point, imp, 90);
				}
			}
		}
	}
	
	private void shakeScreen(float imp){
		// Shake starts only above an impulse of 56; its strength is 0.7 times impulse/14, capped
		// at 8, for 0.5. An impulse of 70 gives 3.5, and 200 reaches the cap.
		float shake = imp / 14f;
		
		if(shake > 4){
			shaker.shake(0.5f, MathUtils.clamp(shake * 0.7f, 0, 8));
		}
	}
	
	/**
	 * A static sensor circle of radius 0.5 m whose shape is offset to (x, y) while the body stays
	 * at the origin, with the Coin stored as user data.
	 */
	class Coin{
		float posX, posY;
		Body body;
		
		boolean active = true;
		
		Coin(float x, float y){
			posX = x;
			posY = y;
			
			BodyDef bdef = new BodyDef();
			bdef.type = BodyType.StaticBody;
			
			body = world.createBody(bdef);
			
			CircleShape shape = new CircleShape();
			shape.setPosition(new Vector2(x, y));
			shape.setRadius(15 / worldScl);
			
			FixtureDef fdef = new FixtureDef();
			fdef.shape = shape;
			fdef.isSensor = true;
			
			body.createFixture(fdef);
			body.setUserData(this);
			shape.dispose();
		}
		
		void update(){
			// Goes inactive once its x is more than 33.3 m (1000 px) left of the camera center.
			if(posX < cam.position.x - 1000 / worldScl){
				active = false;
			}
		}
		
		void draw(){
			
		}
		
		public void collected(){
			active = false;
		}
	}
	
	class Platform{
		Body leftPlatform, rightPlatform;
		
		float leftOrigX, rightOrigX, moveDeg;
		/**
		 * setAsBox takes half extents, so each piece is 12 m (360 px) long and about 0.83 m thick.
		 */
		final float width = 180f / worldScl, height = 12.5f / worldScl;
		
		/**
		 * Stays set until the ball first drops below this pair, so each placement pays coins once.
		 */
		boolean valuable = true;
		float movementSpd;
		boolean moving;
		
		Platform(){
			// Degrees per second added to moveDeg, so one full swing takes 1.8 to 3.6 s; 40% of
			// pairs move.
			movementSpd = MathUtils.random(100, 200);
			moving = MathUtils.randomBoolean(0.4f);
			
			// The left center lies within 4.67 m of zero and the right one 15.67 to 17.33 m
			// further right, so the gap between inner edges is 3.67 to 5.33 m (110 to 160 px),
			// wider than the 2 m ball.
			float posX = MathUtils.random(-140 / worldScl, 140 / worldScl);
			float posX2 = posX +  MathUtils.random(470, 520) / worldScl;
			
			leftOrigX = posX;
			rightOrigX = posX2;
			
			BodyDef platformB = new BodyDef();
			platformB.type = BodyType.StaticBody;
			platformB.position.set(leftOrigX, nextY);
			
			PolygonShape platformS = new PolygonShape();
			platformS.setAsBox(width, height);
			
			FixtureDef platformF = new FixtureDef();
			platformF.shape = platformS;
			
			leftPlatform = world.createBody(platformB);
			leftPlatform.setUserData(this);
			
			leftPlatform.createFixture(platformF);
			
			platformB.position.set(rightOrigX, nextY);
			rightPlatform = world.createBody(platformB);
			rightPlatform.setUserData(this);
			
			rightPlatform.createFixture(platformF);
			
			// The next pair goes 6 to 8.3 m lower (180 to 250 px).
			nextY -= MathUtils.random(180, 250) / worldScl;
		}
		
		/**
		 * Moves this pair below the lowest one instead of creating new bodies, with a fresh random
		 * layout and motion; moveDeg carries over.
		 */
		void reposition(){
			valuable = true;
			movementSpd = MathUtils.random(100, 200);
			moving = MathUtils.randomBoolean(0.4f);
			
			float posX = MathUtils.random(-140 / worldScl, 140 / worldScl);
			float posX2 = posX +  MathUtils.random(470, 520) / worldScl;

			leftOrigX = posX;
			rightOrigX = posX2;
			
			leftPlatform.setTransform(posX, nextY, 0);
			rightPlatform.setTransform(posX2, nextY, 0);
			nextY -= MathUtils.random(180, 250) / worldScl;
		}
		
		void update(){
			// Recycled once the pair is 16.7 m above the camera center, past the 13.3 m top edge,
			// so it is already off screen.
			if(leftPlatform.getPosition().y > cam.position.y + 500 / worldScl){
				reposition();
			}
			
			// The ball passing below the pair's height pays 2 coins once, with the coin effect at
			// the ball.
			if(ball.getPosition().y < leftPlatform.getPosition().y && valuable){
				valuable = false;
				
				coinManager.addCoins(2, ball.getPosition().x, ball.getPosition().y, 1/worldScl);
				g.playSound(a.coinS);
				g.addCoins(2);
			}
			
			if(moving){
				moveDeg+= delta * movementSpd;
				// Pairs whose left piece starts right of zero swing left, others right, by (cos +
				// 1) times 60 px, from 0 to 120 px; at moveDeg 90 the shift is 60 px, 2 m. Both
				// pieces move together, so the gap keeps its width.
				if(leftOrigX > 0){
					leftPlatform.setTransform(leftOrigX + ((MathUtils.cosDeg(moveDeg) + 1) * -60f) / worldScl, leftPlatform.getPosition().y, 0);
					rightPlatform.setTransform(rightOrigX + ((MathUtils.cosDeg(moveDeg) + 1) * -60f) / worldScl, rightPlatform.getPosition().y, 0);
				}
				else{
					leftPlatform.setTransform(leftOrigX + ((MathUtils.cosDeg(moveDeg) + 1) * 60f) / worldScl, leftPlatform.getPosition().y, 0);
					rightPlatform.setTransform(rightOrigX + ((MathUtils.cosDeg(moveDeg) + 1) * 60f) / worldScl, rightPlatform.getPosition().y, 0);
				}
				
			}
		}
		
		void draw(){
			m.drawTexture(platformR, leftPlatform.getPosition().x, leftPlatform.getPosition().y, 1 / worldScl, 0);
			m.drawTexture(platformR, rightPlatform.getPosition().x, rightPlatform.getPosition().y, 1 / worldScl, 0);
		}
	}
	
	class Particle{
		/**
		 * alpha starts at 2.5 and loses delta per frame, so a particle stays opaque for 1.5 s
		 * (draw clamps to 1), fades over the last second and is removed at 0.
		 */
		float x, y, alpha = 2.5f;
		float scale = MathUtils.random(0.7f, 1.8f);
		
		Body body;
		
		Particle(Vector2 pos, float force, float angle){
			BodyDef bdef = new BodyDef();
			bdef.position.set(pos);
			bdef.type = BodyType.DynamicBody;
			
			CircleShape circle = new CircleShape();
			// Radius is 5 px times scale, so 3.5 to 9 px.
			circle.setRadius(5 / worldScl * scale);
			
			FixtureDef fdef = new FixtureDef();
			fdef.density = 0.5f;
			fdef.restitution = 0.6f;
			fdef.friction = 0.5f;
			fdef.shape = circle;
			
			body = world.createBody(bdef);
			body.createFixture(fdef);
			circle.dispose();
			
			// A single force along the angle whose magnitude is the strength from createParticles.
			body.applyForceToCenter(MathUtils.cosDeg(angle) * force, MathUtils.sinDeg(angle) * force, true);
		}
		
		void update(){
			alpha -= delta;
		}
		
		void draw(){
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(ballR, body.getPosition().x, body.getPosition().y, 1 / 6f * scale / worldScl, body.getAngle() * MathUtils.radiansToDegrees);
			b.setColor(Color.WHITE);
		}
	}
	
	/**
	 * Carries position, force and angle from postSolve until update builds the Particle.
	 */
	class QueuedParticle{
		Vector2 pos = new Vector2();
		float force, angle;
		
		QueuedParticle(Vector2 pos, float force, float angle){
			this.pos = pos;
			this.force = force;
			this.angle = angle;
		}
	}
	
	/**
	 * Button areas in the 480x800 layout: play and close on the instructions card, exit in the
	 * corner.
	 */
	Circle playCirc = new Circle(312f, 245f, 60f);
	Circle closeCirc = new Circle(168f, 245f, 60f);

	Circle exitCirc = new Circle(443, 640, 34);
	
	void updateInstructions(){
		if(instructions){
			if(instrAlpha < 1){
				// The fade runs at 2 per second, so the overlay takes 0.5 s to appear or vanish.
				instrAlpha += delta * 2;
				
				if(instrAlpha > 1) instrAlpha = 1;
			}
		}
		if(!instructions){
			if(instrAlpha > 0){
				instrAlpha -= delta * 2;
				
				if(instrAlpha < 0) instrAlpha = 0;
			}
		}
		
		// Buttons work only while the overlay is at least 95% visible, so taps during the fade are
		// ignored.
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
				return;
			}
			else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}
	
	@Override
	public void leave(){
		// Leaving goes through the game's app transition with ID 1; this game's own transition is
		// only started for game over.
		g.appTransition.start(1);
	}
}
