/*
 * Runs a slingshot mini-game on a Box2D world measured in meters at 30 pixels each: the player
 * drags from a circle around a resting ball, and on release it is fired with an impulse at
 * randomly built plank forts while rotating crosses drift down through the middle of the screen.
 * Each update reads touch state in 800×480 landscape pixels, fades the instruction overlay, and
 * steps physics only after the instructions are dismissed. Fort parts that fall below y = 0 pay
 * coins once each, and a restart tap rebuilds the level through reset. reset needs the world and
 * ball built in the constructor, and load calls it before queueing the assets that updateAssets
 * polls.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class AngryBirds extends AppHandler
{
		/**
		 * Logical screen size in pixels; divided by worldScl it gives the camera's 26.67 by 16
		 * meter view.
		 */
		final static int WIDTH = 800;
		final static int HEIGHT = 480;
		
		TextureRegion[] horizontalBeamR = new TextureRegion[2];
		TextureRegion arrowR;
		TextureRegion verticalBeamR;
		TextureRegion groundR;
		TextureRegion backgroundR;
		TextureRegion foregroundR;
		TextureRegion obstacleR;
		TextureRegion instructionsR;
		TextureRegion ballR;
		
		/**
		 * Part type codes set in createPart and switched on in Part.draw; OBSTACLES is a separate
		 * count of crosses that merely shares GROUND's value 3.
		 */
		static final int V_PLANK = 0;
		static final int H_PLANK = 1;
		static final int BALL = 2;
		static final int GROUND = 3;
		static final int MUSIC = 4;
		static final int OBSTACLES = 3;
		private Body ball; 
		/**
		 * Touch areas for the overlay's play and close buttons and the exit button, in the same
		 * landscape pixel space as x and y.
		 */
		Circle playCirc = new Circle(WIDTH-322,65,60);
		Circle closeCirc = new Circle(332,65,60);
		Circle exitCirc = new Circle(WIDTH-40,355,34);
		
		/**
		 * Grab and restart area in pixels; integer arithmetic gives centre (150, 100) and radius
		 * 50, the ball's rest point (5, 3.33 m) times worldScl.
		 */
		Circle ballArea = new Circle(WIDTH*150/800, HEIGHT*100/HEIGHT, WIDTH*50/800);
		float instrAlpha;
		float x, y;
		boolean instructions, isTouched, justTouched, preparingShot, petLaunched;
		 boolean gameOver;
		float delta;
		OrthographicCamera cam;
		 /**
		  * Pixels per meter; pixel values passed to Box2D are divided by it, and texture scales
		  * multiply by its reciprocal.
		  */
		 float worldScl = 30f;
		static final String folder = "angryBirds";
		Sound sound;
		AssetManager manager;
		
		Array<Obstacle> obstacles = new Array<Obstacle>(); 
		Array<Part> parts = new Array<Part>(); 
		/**
		 * Wraps one fort body with its draw type and pays coins the first time it drops below the
		 * bottom of the world.
		 */
		class Part {
			Body body;
			boolean valuable = true; 
			int type, subType;
			
			Part(Body body, int type) {
				this.body = body; 
				this.type = type;
				// MathUtils.random(1) yields 0 or 1, choosing one of the two horizontal beam
				// regions.
				subType = MathUtils.random(1);
			}
			
			/**
			 * Runs each frame after input handling; clearing valuable after paying means a body
			 * lying below y = 0 pays once, and static foundations never move so never pay.
			 */
			void update() {
				if (body.getPosition().y < 0 && valuable) {
					int value;
					// Balls are worth 3 coins, planks 1; the loop below spawns one flying coin per
					// coin added.
					if (type == 2) value = 3; else value = 1; 
					g.addCoins(value);
					g.playSound(a.coinS);
					
					for (int i = 0; i < value; i++) {
						g.coinArray.add(new Coin(g, body.getPosition().x , body.getPosition().y,0.8f/worldScl, true));
					}
					
					valuable = false;
				}
			}
			
			/**
			 * Each scale turns region pixels into meters with a per-type factor, and the body
			 * angle is converted from radians to degrees.
			 */
			void draw() {
				switch (type) {
				case V_PLANK :
					m.drawTexture(verticalBeamR, body.getPosition().x, body.getPosition().y, false,false, 1/ worldScl * 0.24f, body.getAngle() * MathUtils.radiansToDegrees);
					break;
					
				case H_PLANK :
					m.drawTexture(horizontalBeamR[subType], body.getPosition().x, body.getPosition().y, false,false, 1/worldScl * 0.225f, body.getAngle() * MathUtils.radiansToDegrees);
					break;
					
				case BALL :
					m.drawTexture(ballR, body.getPosition().x, body.getPosition().y, false,false, 1/worldScl * 0.31f, body.getAngle() * MathUtils.radiansToDegrees);
					break;
					
				// The foundation is drawn 0.1 m lower and unrotated, since its static body never
				// turns.
				case GROUND : 
					m.drawTexture(groundR, body.getPosition().x, body.getPosition().y-0.1f, false,false, 1/worldScl * 0.31f, 0);
				}
			}
		}

		/**
		 * Draws one cross bar; its tilt is baked into the fixture shape rather than the body
		 * angle, so it is kept here and added to the body's spin when drawing.
		 */
		class Obstacle {
			Body body;
			float initRot;
			Obstacle(Body body, float initRot) {
				this.body = body;
				this.initRot = initRot;
			}
			
			void draw() {
				m.drawTexture(obstacleR, body.getPosition().x, body.getPosition().y, false,false, 1/worldScl * 0.65f, (initRot +body.getAngle()) * MathUtils.radiansToDegrees);
			}
		}
		
        /**
         * Kinematic bar bodies: index i and i + OBSTACLES are the two perpendicular bars of cross
         * i, sharing one position.
         */
        Body[] gap = new Body[OBSTACLES * 2];
		/**
		 * Half length of each bar in pixels (1.33 m); also the wrap margin above and below the
		 * screen.
		 */
		float MAX_OBSTACLE_HEIGHT = 40;
		
		Vector3 mouse = new Vector3();
		
		/**
		 * Rebuilds the level when the transition reports it is done.
		 */
		TransitionListener listener = new TransitionListener() {
			@Override
			public void transitionDone(int user) {
				reset();
			}
		};
		float restartA;
		Transition transition;
		 float flightTimer;
		public AngryBirds(Game g) {
			super(g);
			cam = new OrthographicCamera();
			// The camera works in meters, so world sprites are drawn straight at body positions.
			cam.setToOrtho(false,WIDTH / worldScl, HEIGHT / worldScl);
			debug = new ShapeRenderer();
			this.manager = new AssetManager();
			landscape = true;
			debugRenderer = new Box2DDebugRenderer();
			
			transition = new Transition(g);
			transition.setSpeed(0.7f);
			transition.setBlackoutDuration(0.6f);
			transition.setListener(listener);
			
			// Gravity of 10 m/s² downward; sleeping is allowed, which keeps forts at rest until
			// something hits them.
			world = new World(new Vector2(0,-10), true);
			BodyDef bd = new BodyDef();
			PolygonShape shape = new PolygonShape();
			
			FixtureDef fixture = new FixtureDef();
			bd.type = BodyType.StaticBody;
			// The ceiling spans the full width at y = 16 m and the same box def then makes walls
			// at x = 0 and 26.67 m; with no floor here, bodies can fall below y = 0, which
			// Part.update turns into coins.
			shape.setAsBox(400/worldScl, 0.1f);
			fixture.shape = shape;
			fixture.density = 1;
			bd.position.set(400/worldScl, HEIGHT/worldScl);
			ceiling = world.createBody(bd);
			ceiling.createFixture(fixture);
			
			bd.position.set(0, HEIGHT/2/worldScl);
			shape.setAsBox(0.1f,HEIGHT/2/worldScl);
			fixture.shape = shape;
			leftWall = world.createBody(bd);
			leftWall.createFixture(fixture);
			
			bd.position.set(WIDTH/worldScl, HEIGHT/2/worldScl);
			rightWall = world.createBody(bd);
			rightWall.createFixture(fixture);
			
			// Box2D copies the shape into each fixture, so one PolygonShape can be reshaped
			// between bodies and then disposed.
			shape.dispose();
			
			bd = new BodyDef();
			
			// Same rest point as ballArea converted to meters: (5, 3.33).
			bd.position.set(WIDTH*150/800/worldScl, HEIGHT*100/HEIGHT/worldScl);
			bd.type = BodyDef.BodyType.DynamicBody; 
			// Asleep, the ball holds its rest point until the launch impulse wakes it; bullet
			// enables continuous collision so a fast ball does not pass through thin planks.
			bd.awake = false;
			bd.bullet = true;
			
			CircleShape ballShape = new CircleShape();
			ballShape.setRadius(15/worldScl);
			fixture = new FixtureDef();
			fixture.shape = ballShape;
			fixture.density = 0.3f;
			fixture.restitution = 0.5f;
			ball = world.createBody(bd);
			ball.createFixture(fixture);
		}
		
		/**
		 * Called from load, the transition listener and the restart tap; the lists are cleared
		 * because the bodies they reference are destroyed below.
		 */
		void reset() {
			petLaunched = false; 
			flightTimer = 0;
			gameOver = false;
			
			world.clearForces();
			obstacles.clear();
			parts.clear();
			
			// Putting the ball to sleep also zeroes its velocity, so each shot starts from a still
			// ball.
			ball.setTransform(WIDTH*150/800/worldScl, HEIGHT*100/HEIGHT/worldScl, 0);
			ball.setAwake(false);
			Array<Body> bodies = new Array<Body>();
			world.getBodies(bodies);
			// Walks a copy gathered by getBodies, keeping the ball, ceiling and walls and
			// destroying everything else.
			for (int i = bodies.size-1; i  >= 0; i--) {
				Body body = bodies.get(i);
				if (body == ball) continue;
				if (body == ground) continue;
				if (body == ceiling) continue;
				if (body == leftWall) continue;
				if (body == rightWall) continue;
				world.destroyBody(body);
			}
			
			// The x ranges 14–18 m and 21–24 m keep the forts at least 3 m apart, wider than a 2.5
			// m foundation.
			createFort(MathUtils.random(14f,18f));
			createFort(MathUtils.random(21f,24f));
			
			// Must follow the destroy loop, since it refills gap with fresh bodies.
			createObstacles();
			
			ball.setAwake(false);
			world.clearForces();
		}

		private Body ground;
		private Body ceiling;
		private Body leftWall;
		private Body rightWall;
		Box2DDebugRenderer debugRenderer;
		World world;
		ShapeRenderer debug;
		
		@Override
		public void update(float delta) {
			this.delta = delta;
			isTouched = g.m.isTouched;
			justTouched = g.m.justTouched;
			x = g.m.xLand;
			y = g.m.yLand;
			
			mouse.set(x,Gdx.input.getY() * HEIGHT/Gdx.graphics.getHeight(),0);
			cam.unproject(mouse, 0,0,WIDTH,HEIGHT);
			
			// While assets load nothing else in update runs; updateAssets clears loadingAssets
			// when finished.
			if (loadingAssets) {
				updateAssets();
				return;
			}
			
			if (!instructions) {
				// Crosses move down at 1 m/s and spin at -1 rad/s; one whose centre passes 1.33 m
				// below the bottom jumps to 17.33 m, just above the top, keeping x and angle.
				for (int i = 0; i < OBSTACLES * 2; i++) {
					gap[i].setLinearVelocity(0,-1);
					gap[i].setAngularVelocity(-1);
					if (gap[i].getPosition().y < -MAX_OBSTACLE_HEIGHT/worldScl) {
						gap[i].setTransform(gap[i].getPosition().x, (HEIGHT+MAX_OBSTACLE_HEIGHT)/worldScl, gap[i].getAngle());
					}
				}
				
				// Fires on the first frame after the finger lifts while aiming.
				if (preparingShot && !isTouched) {
					// The impulse is twice the pull from the rest point in meters, pointing back
					// toward it: releasing at (90, 70) gives (2·60/30, 2·30/30) = (4, 2); the pull
					// is not capped.
					ball.applyLinearImpulse((150-x)/worldScl*2, 2*((100-y)/worldScl), ball.getPosition().x, ball.getPosition().y, true);
					ball.applyAngularImpulse(MathUtils.random(-0.13f, -0.07f), true);
					preparingShot = false;
					g.playSound(a.slideS, 1f);
					petLaunched = true;
					restartA = 0;
				}
					
					// The restart button fades in at 1 per second once the flight passes half a
					// second, capped at 1.
					if (petLaunched && restartA < 1 && flightTimer > 0.5f) {
						restartA += delta;
						if (restartA > 1) restartA = 1;
					}
				
				for (Part part : parts) {
					part.update();
				}
				
				if (petLaunched) {
					flightTimer += delta;
				}
				
				// Aiming starts only on a new touch inside ballArea before launch.
				if (!petLaunched && justTouched && !preparingShot && ballArea.contains(x,y)) {
					preparingShot = true;
				}
				
				// Fixed 1/50 s step with 4 velocity and 6 position iterations, independent of
				// delta.
				world.step(1f/50,4,6);
			}
			
			// Restart taps count only once the button's alpha passes 0.7.
			if (petLaunched && restartA > 0.7f) {
				if (justTouched && ballArea.contains(x,y)) reset();
			}
			
			transition.update(delta);
			
			// Exit is ignored while instructions show; the overlay's close button leaves instead.
			if (justTouched && exitCirc.contains(x,y) && !instructions) leave();
			updateInstructions();
		}
		
		@Override
		public void draw() {
			cam.update();
			b.setProjectionMatrix(cam.combined);
			b.begin();
			// The background covers the whole view opaquely, so blending is off just for it.
			b.disableBlending();
			b.draw(backgroundR, 0, 0, WIDTH/worldScl, HEIGHT/worldScl);
			b.enableBlending();
			
			for (Obstacle ob : obstacles)
				ob.draw();
			
			for (Part part : parts) {
				part.draw();
			}
			
	
			m.drawTexture(groundR, 5f, 2.56f, false,false, 1/worldScl * 0.31f, 0);
			
			// The pet sprite follows the ball body's position and angle, drawn 0.6 m lower.
			g.pet.setSize(0.2f/worldScl);
			g.pet.setRotation(ball.getAngle()*MathUtils.radiansToDegrees);
			g.pet.draw(ball.getPosition().x, ball.getPosition().y-0.6f,delta);
			
			b.draw(foregroundR, 0,-0.6f, a.w(foregroundR) / worldScl, a.h(foregroundR) / worldScl);	
		
			// The arrow angle runs from the rest point to the touch; the arrow sits 1.5 m the
			// opposite way, where the ball will fly, and its length is stretched by a factor
			// clamped to 0.5–1.5.
			if (preparingShot) {
				float ang = Tools.getAngle(WIDTH*150/WIDTH/worldScl,HEIGHT*100/HEIGHT/worldScl, x/worldScl, y/worldScl);
				float scl = MathUtils.clamp(Vector2.dst2(HEIGHT*100/HEIGHT/worldScl,WIDTH*150/WIDTH/worldScl, x/worldScl, y/worldScl) / 10,0.5f,1.5f);
	
				b.draw(arrowR, WIDTH*150/WIDTH/worldScl+MathUtils.cosDeg(ang)*-1.5f-a.w(arrowR)/2, HEIGHT*100/HEIGHT/worldScl + MathUtils.sinDeg(ang)*-1.5f-a.h(arrowR)/2, a.w(arrowR) /2, a.h(arrowR) / 2, a.w(arrowR), a.h(arrowR) * scl, 1/worldScl * 0.2f, 1/worldScl * 0.2f, ang+90); 
			}			
			
			g.renderFlyingCoins();
		
			
			// The restart button sits over ballArea, where the restart tap is tested, with alpha
			// restartA.
			if (petLaunched) {
				b.setColor(1,1,1,restartA);
				m.drawTexture(a.button_restartR, ballArea.x/worldScl, ballArea.y/worldScl+0.1f, false,false, 1/worldScl * 0.8f, 0);
				b.setColor(Color.WHITE);
			}
			
			b.end();
			// Switches the same batch to pixel coordinates for the HUD and instructions.
			b.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
			b.begin();
			drawDefaultUI();
			drawInstructions();
			b.end();
			
			// Called after the batch ends because it begins its own batch for the game-over text.
			drawGameOver();
		}
		
		/**
		 * Builds OBSTACLES crosses at x = 10 m, each from two kinematic bars at right angles
		 * sharing one random tilt.
		 */
		private void createObstacles() {
			 BodyDef bd = new BodyDef();
			 PolygonShape shape = new PolygonShape();
			 
			 FixtureDef fixture = new FixtureDef();
			 float y = 0;
			 // Gaps between crosses are random from 130 px (two bar lengths plus 50) to 220 px;
			 // starting at 0, three crosses land at 0, 130–220 and 260–440 px.
			 float MARGIN = MAX_OBSTACLE_HEIGHT*2 + 50;
			 
			 for (int i = 0; i < OBSTACLES; i++) {
				 float h = MAX_OBSTACLE_HEIGHT;
				 bd.position.set(300/worldScl,y/worldScl);
				 bd.type = BodyType.KinematicBody;
				 
				 float rotation = MathUtils.random(MathUtils.PI2);
				 // Half extents: each bar is 0.4 m wide and 2.67 m long, rotated about the body
				 // centre.
				 shape.setAsBox(0.2f,h/worldScl,new Vector2(0,0), rotation);
				 fixture.shape = shape;
				 gap[i] = world.createBody(bd);
				 gap[i].createFixture(fixture);
				 obstacles.add(new Obstacle(gap[i], rotation));
				 
				 shape.setAsBox(0.2f,h/worldScl,new Vector2(0,0), rotation + MathUtils.PI/2);
				 fixture.shape = shape;
				 gap[i+OBSTACLES] = world.createBody(bd);
				 gap[i+OBSTACLES].createFixture(fixture);
				 
				 obstacles.add(new Obstacle(gap[i+OBSTACLES], rotation + MathUtils.PI/2));
				 
				 y += MathUtils.random(MARGIN,(HEIGHT-MAX_OBSTACLE_HEIGHT)/2);
			 }
			
			 shape.dispose();
		}

		/**
		 * Stacks a fort at x meters: a static slab, then levels of two walls and a roof plank;
		 * each level adds 0.735 + 0.35 = 1.085 m, so 3 levels rise 3.255 m above the slab.
		 */
		private void createFort(float x) {
			//Foundation
			float y = 2.65f + MathUtils.random(6f);
			// The base lies 2.65 to 8.65 m up; sp is the slab thickness.
			float sp = 0.3f; 
			
			float half = sp/2;
			
			// A 0.3 by 2.5 box turned 90° makes a flat slab 2.5 m wide; being static it is typed
			// GROUND.
			createPart(x,y+half,sp,2.5f,90, BodyType.StaticBody);
			y += sp;
			
			// random(2, 5) includes both ends; with numBalls 1, one random level holds the ball.
			int numQuads = MathUtils.random(2,5);
			int numBalls = 1;
			
			boolean[] ball = new boolean[numQuads];
			
			for (int i = 0; i < numBalls; i++) {
				ball[MathUtils.random(numQuads-1)] = true;
			}
			
			// each level: ball (optional), two walls and a ceiling plank on top
			for (int i = 0; i < numQuads; i++) {
					if (ball[i]) {
						createBall(x, y+0.35f, 0.35f, BodyType.DynamicBody);
					}
					
					// Walls are 0.21 by 0.735 m, centred half their height above the floor; at x ±
					// 0.7 their inner faces are 0.595 m out, room for the 0.35 m ball.
					float wallHeight = 0.73499995f;
					float yCenter = y + 0.36749998f;
					 
			       	float a1 = 0.21000001f;
			       	float a2 = 0.73499995f;
			       	
					createPart(x+0.7f, yCenter, a1, a2);
					createPart(x-0.7f, yCenter, a1, a2);
					
					float ceilingHeight = 0.35f;
					// The 1.68 m roof plank, turned flat, spans past both walls' outer faces at
					// ±0.805 m and is centred 0.175 m above their tops.
					createPart(x, y+wallHeight+0.175f, ceilingHeight, 1.6800001f, 90, BodyType.DynamicBody);
					
					// The next level's floor is this roof's top.
					y = y + wallHeight + ceilingHeight;		
			}
		}
		
		/**
		 * The ball rests on the floor at y + radius; type BALL makes it worth 3 coins.
		 */
		private void createBall(float x, float y, float radius, BodyType type) {
			BodyDef bd = new BodyDef();
			bd.type = type;
			bd.awake = false;
			bd.position.set(x,y);
			
			CircleShape ballShape = new CircleShape();
			ballShape.setRadius(radius);
			FixtureDef fixture = new FixtureDef();
			fixture.shape = ballShape;
			fixture.density = 1.5f;
			fixture.restitution = 0.5f;
			Body body = world.createBody(bd);
			body.createFixture(fixture);
			parts.add(new Part(body, BALL));
		}
		
		/**
		 * width and height are full sizes, halved for setAsBox; angle is in degrees.
		 */
		private void createPart(float x, float y, float width, float height, float angle, BodyType type) {
			BodyDef bodyDef = new BodyDef();
	     	bodyDef.type = type;
	     	bodyDef.awake = false;
     	
	     	bodyDef.position.set(x,y);
	     	
     		PolygonShape shape = new PolygonShape();
     		if (angle != 0)
     			shape.setAsBox(width/2/1, height/2, new Vector2(0,0), angle * MathUtils.degreesToRadians);
     		else
     			shape.setAsBox(width/2/1, height/2);
     		
     		FixtureDef fixture = new FixtureDef();	
     		fixture.shape = shape;
     		fixture.density = 1.5f;
     		fixture.restitution = 0f;

     		Body body = world.createBody(bodyDef);
     		body.createFixture(fixture);
     		
     		// Angle 90 gives H_PLANK, any static body GROUND, everything else V_PLANK.
     		int t = 0;
     		if (angle == 90) t = 1; 
     		if (type == BodyType.StaticBody) t = 3;  
     		parts.add(new Part(body, t));
		}
		
		private void createPart(float x, float y, float width, float height) {
			createPart(x,y,width,height,0,BodyType.DynamicBody);
		}
		
		private void drawDebug() {
			Gdx.gl.glEnable(GL20.GL_BLEND);
			debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
			debug.updateMatrices();
			
			debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
			debug.begin(ShapeType.Filled);
			
			debug.end();
			
		Gdx.gl.glDisable(GL20.GL_BLEND);
		}
		
		/**
		 * Fades the overlay toward its state at 2 per second, clamped to 0–1.
		 */
		void updateInstructions() {
			if (instructions) {
				if (this.instrAlpha < 1) {
					this.instrAlpha += delta * 2;
					if (instrAlpha > 1) instrAlpha = 1;
				} 
			} 
			
			if (!instructions) {
				if (this.instrAlpha > 0) {
					this.instrAlpha -= delta * 2;
					if (instrAlpha < 0) instrAlpha = 0;
				} 
			} 
			
			// Overlay buttons answer only when it is nearly opaque, so taps during the fade are
			// ignored.
			if (justTouched) {
				if (instrAlpha >= 0.95f) {
					if (playCirc.contains(x,y)) {
						instructions = false;
					} else if (closeCirc.contains(x,y)) {
						leave();
					}
				}
			}
		}
		
		@Override
		public void leave() {
			g.appTransition.start(1);
		}
		
		@Override
		public void load() {
			g.app = this;
			g.m.setOrientation(false);
			instrAlpha = 1;
			instructions = true;
			reset();
			loadAssets();
		}
		
		private void loadAssets() {
			loadingAssets = true;
			Tools.setupLoadingScreen(g.pet);
			manager.load("music/music4.mp3", Music.class);
			manager.load("games/"+folder+"/items.atlas",TextureAtlas.class);
		}
		
		private void updateAssets() {
			this.loadingProgress = manager.getProgress();
			// manager.update returns true once every queued asset has loaded, and only then are
			// the regions looked up.
			if (manager.update()) {
				a.setMusic(manager.get("music/music4.mp3",Music.class));
				
				TextureAtlas atlas = manager.get("games/"+folder+"/items.atlas", TextureAtlas.class);
				 backgroundR = atlas.findRegion("background");
				 instructionsR = atlas.findRegion("instructions");
				 foregroundR = atlas.findRegion("foreground");
				 ballR = atlas.findRegion("ball");
				 groundR = atlas.findRegion("ground");
				 verticalBeamR = atlas.findRegion("verticalBeam");
				 obstacleR = atlas.findRegion("obstacle");
				 arrowR = atlas.findRegion("arrow");
				 Tools.loadArray(atlas,horizontalBeamR,"horizontalBeam");
				
				loadingAssets = false;
			}
		}
		
	/**
	 * Shows the game-over text and starts a transition whose completion runs reset through
	 * listener.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

		@Override
		public void dispose() {
			manager.clear();
		}
		
		private void drawGameOver() {
			transition.draw();
			
			if (gameOver) {
				b.begin();
				a.font.setColor(1,1,1,1);
				a.font.getData().setScale(1f);
				a.font.draw(b, "Game\nOver", 0,HEIGHT*7/12,WIDTH,Align.center,true);
				b.end();
			}
		}
		
		void drawDefaultUI() {
			// The exit button fades in as the instructions fade out.
			float alpha = 1-instrAlpha;
			b.setColor(1,1,1,alpha);
			
			m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false,false, 1, 0);
			b.setColor(1,1,1,1);
			
			g.drawCoins(-2, -124);
		}
		
		void drawInstructions() {
			// Skipped once faded out; otherwise centred near x 405 and scaled by its alpha about
			// its centre, so it shrinks as it fades.
			if (instrAlpha == 0) return;
			b.setColor(1,1,1,instrAlpha);
			b.draw(instructionsR, 405-a.w(instructionsR)/2, 25, a.w(instructionsR)/2,a.h(instructionsR)/2,a.w(instructionsR),a.h(instructionsR),instrAlpha,instrAlpha,0);
			b.setColor(1,1,1,1);
		}	
	}
