/*
 * Runs the gym scene: a Box2D ball enclosed by static walls, a treadmill the pet runs on when it
 * is tapped, and an optional tutorial hand. update copies the touch state, kicks the ball when it
 * is touched, updates the guide, slows the run, steps the physics world at a fixed 1/30 s, and may
 * schedule the shared random event. Physics units are pixels divided by worldScl. drawInFront
 * switches the batch to the physics camera to draw the ball, then switches back to a 480x800 pixel
 * projection. The contact listener plays a sound when the ball hits something hard.
 */
package com.fenlavex.moy6;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;

public class Gym extends BaseClass{

	OrthographicCamera cam;
	boolean treadmillActive;
	static final int[] POSSIBLE_EVENTS = {0, 2};
	World world;
	/**
	 * Pixels per physics metre, so the 480-pixel-wide screen spans 16 metres.
	 */
	static float worldScl=30;
	float setIdleT, runSpeed;

	/**
	 * Treadmill tap area, as x,y pixel pairs of a six-sided outline.
	 */
	Polygon treadmillBounds = new Polygon(new float[]{84, 170, 399, 170, 415, 259, 337, 428, 148, 427, 60, 257});
	Circle ballBounds = new Circle();
	private Body ball;
	
	SpineObject hand;
	
	public Gym(Game game) {
		super(game);
		cam = new OrthographicCamera();
		// The camera shows 16 by about 26.7 metres, centred on the middle of the screen.
		cam.setToOrtho(false, 480f / worldScl, 800f / worldScl);
		cam.position.set(240f / worldScl, 400f / worldScl, 0);

		// Gravity points down at 9.8; the true argument lets resting bodies sleep.
		world = new World(new Vector2(0, -9.8f), true);
		world.setContactListener(contactListener);
		BodyDef bdef = new BodyDef();
		// Thin side walls sit just outside the screen, at x -0.1 and 480.1/30 metres.
		bdef.position.set(-0.1f, 400f/worldScl);
		bdef.type = BodyDef.BodyType.StaticBody;
		PolygonShape pshape = new PolygonShape();
		pshape.setAsBox(0.1f, 600f/worldScl);
		FixtureDef fdef = new FixtureDef();
		fdef.shape = pshape;
		world.createBody(bdef).createFixture(fdef);
		bdef.position.set(480.1f/worldScl, 400f/worldScl);
		world.createBody(bdef).createFixture(fdef);
		bdef.position.set(240f/worldScl, 126f/worldScl);
		pshape.setAsBox(240f, 0.1f);
		fdef.shape = pshape;
		world.createBody(bdef).createFixture(fdef);
		bdef.position.set(240f/worldScl, 800f/worldScl);
		world.createBody(bdef).createFixture(fdef);
		pshape.dispose();
		bdef.type = BodyDef.BodyType.DynamicBody;
		// The dynamic ball has a radius of 36 px, which is 1.2 m, with some bounce and friction.
		bdef.position.set(240f/worldScl, 400f/worldScl);
		CircleShape cs = new CircleShape();
		cs.setRadius(36f/worldScl);
		fdef.shape = cs;
		fdef.restitution = 0.4f;
		 fdef.friction = 0.7f;
		fdef.density = 1f;
		ball = world.createBody(bdef);
		// postSolve uses this tag to pick out contacts that involve the ball.
		ball.setUserData("ball");
		ball.createFixture(fdef);
		
		if(game.treadmillGuide)createTreadmillGuide();
	}
	
	public void createTreadmillGuide(){
		hand = new SpineObject(g, a.tutorialD, "push");
		hand.setSize(0.7f);
	}
	
	public void update(float delta){
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;
		updateBasketBall();
		updateTreadmillGuide();
		updateRunning();
		world.step(1 / 30f, 4, 6);
		updateRandomEvents();
	}
	
	private void updateBasketBall(){
		// The tap radius of 45 px is larger than the 36 px ball, which makes the ball easier to
		// hit.
		ballBounds.set(ball.getPosition().x*worldScl, ball.getPosition().y*worldScl, 45);
		if(justTouched && ballBounds.contains(x, y)){
			g.playSound(a.throwS[MathUtils.random(a.throwS.length-1)]);
			// The impulse acts at the ball's centre, so it adds no spin: a random sideways push of
			// -50..50 and an upward push of 60..150.
			ball.applyLinearImpulse(MathUtils.random(-50, 50), MathUtils.random(60, 150), ball.getPosition().x, ball.getPosition().y, true);
		}
	}
	
	private void updateTreadmillGuide(){
		if(hand==null)return;
		hand.update(delta*3);
		//Remove the guide if the user has run for a bit
		if(g.stats.stat[3]>0.95f){
			g.treadmillGuide = false;
			hand=null;
		}
	}
	
	private void updateRandomEvents(){
		if(g.mainRoom.randomEventT<=0){
			//It is time for a new random event, set up one up!
			g.mainRoom.randomEventT = MathUtils.random(60, 60*3);
			g.mainRoom.roomWithEvent = 3;
			int eventType = POSSIBLE_EVENTS[MathUtils.random(POSSIBLE_EVENTS.length-1)];
			g.mainRoom.randomEvent.getSkel().setSlotsToSetupPose();
			g.mainRoom.randomEvent.setAnimation(MainRoom.EVENT_NAMES[eventType], false);
		}
	}
	
	private void updateRunning(){
		if(runSpeed>0){
			g.pet.setAnimation("treadmill", true);
			// Stat gain grows with speed, and speed decays by 0.2 per second, so a capped 1.5
			// lasts 7.5 s before the 1.5 s idle delay.
			g.stats.modifyStat(3, 0.004f*runSpeed);
			runSpeed-=0.2f*delta;
			if(runSpeed<=0){
				runSpeed=0;
				setIdleT = 1.5f;
			}
		}
		if(setIdleT>0){
			setIdleT-=delta;
			if(setIdleT<=0){
				treadmillActive = false;
				g.pet.setIdle();
			}
		}
	}
	
	private void handleAccelerometer(){
		float xAccel = Gdx.input.getAccelerometerX();
		xAccel*=-12;
		xAccel = MathUtils.clamp(xAccel, -25, 25);
		ball.applyForceToCenter(xAccel, 0, true);
	}
	
	void tap(float cx, float cy){
		if(treadmillBounds.contains(cx, cy)){
			this.treadmillActive=true;
			this.setIdleT=0;
			// The first tap gives 0.17 and each later tap adds 0.1, so the 1.5 cap is hit on the
			// 15th tap; setIdleT 0 cancels any pending switch to idle.
			this.runSpeed += runSpeed == 0 ? 0.17f : 0.1f;
			if(this.runSpeed>1.5f)this.runSpeed=1.5f;
		}
	}
	
	public void draw(float left, TextureRegion[] atlas){
		b.disableBlending();
		b.draw(atlas[0], left, 0);
		b.draw(atlas[1], left, 380);
		b.enableBlending();
		m.drawTexture(atlas[MainRoom.MIRROR], left+151, 336+205);
		b.draw(atlas[MainRoom.WALL_BARS], 240+104+left, 364);
		
		b.draw(atlas[MainRoom.TREADMILL], left+240-atlas[MainRoom.TREADMILL].getRegionWidth()/2f, 296-165);
	}

	public void drawInFront(float left, TextureRegion ball){
		//Draw the ball using box2D's camera
		b.end();
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		m.drawTexture(ball, this.ball.getPosition().x+left/worldScl, this.ball.getPosition().y, 1/worldScl, (this.ball.getAngle()*MathUtils.radiansToDegrees));
		
		b.end();
		// Restores the pixel projection for the hand and event drawn after this.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		if(hand!=null){
			hand.setPosition(270+left, 800-560);
			hand.draw();
		}
		if(g.mainRoom.randomEvent.active() && g.mainRoom.roomWithEvent==3){
			g.mainRoom.randomEvent.render(delta);
			g.mainRoom.randomEvent.setPosition(240+left, 400);
		}
	}
	
	public void onLeaveRoom(){
		treadmillActive=false;
		setIdleT = 0f;
		runSpeed = 0f;
		g.pet.setIdle();
	}
	
	ContactListener contactListener = new ContactListener(){
		@Override
		public void beginContact(Contact c){
			
		}
		@Override
		public void endContact(Contact c){
			
		}
		@Override
		public void preSolve(Contact c, Manifold arg1){
			
		}
		@Override
		public void postSolve(Contact c, ContactImpulse ci){
			// Contacts that do not involve the ball are ignored.
			if(!(c.getFixtureB().getBody().getUserData().equals("ball") || c.getFixtureA().getBody().getUserData().equals("ball")))return;
			//Play a pling sound if the basketball has hit something
			float impulseScl = ci.getNormalImpulses()[0]; 
			if(impulseScl>10){
				g.playSound(a.basketS[MathUtils.random(a.basketS.length-1)], MathUtils.clamp(impulseScl/30f, 0, 1));
			}
		}
	};
}
