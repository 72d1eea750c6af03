/*
 * Runs a Box2D sandbox room where the user drags block shapes from a left-hand menu into a walled
 * area, then grabs, drags or throws them. Each update snapshots the touch, converts it to world
 * coordinates, steps the physics and routes taps to the menu, colour picker, reset or exit. A
 * mouse joint anchored on mouseBody pulls either the sensor uiBody while a new block is being
 * placed, or an existing block that was grabbed. On release over the room, the placed Block gets
 * its own dynamic body with uiBody's velocity and joins the blocks list. draw renders the room
 * through the world camera and then the UI in a fixed 800x480 projection, so load must run first
 * to fill the texture regions and install the pan detector.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Blocks extends AppHandler {
	TextureAtlas atlas;
	OrthographicCamera cam;
	CamHandler camHandler;
	ShapeRenderer debug;
	Box2DDebugRenderer box2Ddebug;
	World world;
	Body uiBody, mouseBody, hitBody;
	float delta, x, y;
	boolean isTouched, justTouched, resetWarranted;
	TextureRegion wallR, floorR, menuR, colorIconR;
	/**
	 * Compared by reference against BROWN_CLRS to choose wood textures over plain ones.
	 */
	float[][] activeColor = BROWN_CLRS;
	/**
	 * Nine entries, one per shape constant from CIRCLE to BEAM_LONG_V; the menu reaches them as
	 * blockMenu * 3 + slot.
	 */
	TextureRegion[] blockShapeR = new TextureRegion[9], blockShapeWoodR = new TextureRegion[9];
	TextureRegion[] colorsR = new TextureRegion[4];
	/**
	 * The placing preview is drawn this many UI units above the finger; on drop it becomes 70 *
	 * SCL = 7 world units.
	 */
	float yOffset = 70f;
	Vector3 mouse = new Vector3();
	Vector2 target = new Vector2();
	Circle exitCirc = new Circle(752, 383, 35), resetCirc = new Circle(752, 303, 35);
	Array<Block> blocks = new Array<Blocks.Block>();
	Block blockBeingPlaced;
	MouseJoint mouseJoint;
	/**
	 * Menu strip in UI coordinates: three 100-unit slots from y 55 to 355, with next below and
	 * prev above.
	 */
	Rectangle blockTopRect = new Rectangle(0, 255, 100, 100);
	Rectangle blockMiddleRect = new Rectangle(0, 155, 100, 100);
	Rectangle blockBottomRect = new Rectangle(0, 55, 100, 100);
	Rectangle nextMenuRect = new Rectangle(0, 0, 100, 55);
	Rectangle prevMenuRect = new Rectangle(0, 355, 100, 55);
	Circle colorBtn = new Circle(149, 369, 40);
	Circle[] colorCirc = new Circle[4];
	float sclX, sclY;
	/**
	 * Menu page, kept in 0..2 by changeMenu.
	 */
	int blockMenu;
	float uiDeltaX, uiDeltaY;
	GestureDetector detector;

	public Blocks(Game game) {
		super(game);

		// create the box2d world
		Box2D.init();
		cam = new OrthographicCamera();
		// 80x48 world units, which is the 800x480 UI space scaled by SCL (0.1).
		cam.setToOrtho(false, 80, 48);
		camHandler = new CamHandler(cam, false);
		camHandler.setValues(.125f * 1000, .020f * 1000, 1);
		// Limits of 250x120 world units match the floor width and the wall tops.
		camHandler.setScreenLimits(0, 10 * 25, 0, 10 * 12);

		world = new World(new Vector2(0, -28f), true);
		box2Ddebug = new Box2DDebugRenderer();
		debug = new ShapeRenderer();

		// create the ground and side walls
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		// Centre x 125 with half-width 130 spans x -5..255; half-height 9 puts the floor top at y
		// 9.
		bodyDef.position.set(125, 0);
		Body ground = world.createBody(bodyDef);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(130, 9);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.friction = .9f;
		fixtureDef.shape = shape;
		ground.createFixture(fixtureDef);
		// Walls centred at x -2 and 252 with half-width 2 leave inner faces at 0 and 250, and span
		// y 9..129.
		bodyDef.position.set(-2, 69);
		Body leftWall = world.createBody(bodyDef);
		shape.setAsBox(2, 60);
		leftWall.createFixture(shape, 0);
		bodyDef.position.set(252, 69);
		Body rightWall = world.createBody(bodyDef);
		rightWall.createFixture(shape, 0);
		shape.dispose();

		bodyDef.type = BodyType.DynamicBody;
		bodyDef.position.set(80, 20);
		// uiBody starts inactive and is only enabled while a block is being placed. As a sensor it
		// collides with nothing, and the drag velocity is read from it on release.
		bodyDef.active = false;
		uiBody = world.createBody(bodyDef);
		CircleShape cShape = new CircleShape();
		cShape.setRadius(1);
		FixtureDef uiDef = new FixtureDef();
		uiDef.isSensor = true;
		uiDef.shape = cShape;
		uiBody.createFixture(uiDef);
		cShape.dispose();

		// A default BodyDef is static, so this fixture-less body is a fixed anchor for every mouse
		// joint.
		mouseBody = world.createBody(new BodyDef());

		// Swatches sit 60 UI units apart (59 for the last), matching the colorsR draw positions.
		colorCirc[0] = new Circle(149, 295, 30);
		colorCirc[1] = new Circle(149, 235, 30);
		colorCirc[2] = new Circle(149, 175, 30);
		colorCirc[3] = new Circle(149, 116, 30);

		// The adapter overrides only pan, so camera panning is the only gesture handled.
		detector = new GestureDetector(gestureAdapter);
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.begin();
		// Blending is off only for the opaque floor and walls, then back on for the tinted blocks.
		b.disableBlending();
		b.draw(floorR, 0, 0, 250, 21);
		b.draw(wallR, 0, 21, 80, 120);
		b.draw(wallR, 80, 21, 80, 120);
		b.draw(wallR, 160, 21, 80, 120);
		b.draw(wallR, 240, 21, 80, 120);
		b.enableBlending();

		for (Block block : blocks) {
			block.draw();
		}

		b.end();

		// Switches from world units to the fixed 800x480 UI space for the overlay.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();

		// The icon turns a full 360 degrees as colorTween goes from 0 to 1.
		m.drawTexture(colorIconR, 152.0f, 480.0f - 104.5f, false, false, 1, colorTween.getValue() * 360);
		for (int i = 0; i < colorsR.length; i++) {
			// Swatches slide from x 20 at tween 0 to x 120 at tween 1, each 60 units below the
			// previous one, starting at y 280.
			b.draw(colorsR[i], 120 + (100 * colorTween.getValue()) - 100, 280 - (60 * i));
		}

		drawBlockMenu();

		// The preview follows the finger, raised by yOffset so the finger doesn't hide it.
		if (blockBeingPlaced != null)
			blockBeingPlaced.drawPlacing(x, y + yOffset);
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2.0f,
				exitCirc.y - a.h(a.button_exitR) / 2.0f);
		b.draw(a.button_restartR, resetCirc.x - a.w(a.button_restartR) / 2.0f,
				resetCirc.y - a.h(a.button_restartR) / 2.0f);
		b.end();
	}

	/**
	 * Fills the next-page (red) and previous-page (blue) hit areas to show them.
	 */
	private void drawDebug() {
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 1);
		debug.begin(ShapeType.Filled);
		debug.rect(nextMenuRect.x, nextMenuRect.y, nextMenuRect.width, nextMenuRect.height);
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 1);
		debug.rect(prevMenuRect.x, prevMenuRect.y, prevMenuRect.width, prevMenuRect.height);
		debug.end();
	}

	private void drawBlockMenu() {
		b.draw(menuR, 0, 0);

		float scale;
		TextureRegion r;
		float w, h;
		int index;
		for (int i = 0; i < 3; i++) {

			// For example, page 1 and slot 2 give shape 5 (BEAM_H).
			index = blockMenu * 3 + i;
			r = activeColor == BROWN_CLRS ? blockShapeWoodR[index] : blockShapeR[index];
			w = a.w(r);
			h = a.h(r);

			// Shrinks large shapes so they fit their slot.
			scale = getScale(w, h, index);

			// shapeColor picks which of the palette's three RGB entries tints this shape; values
			// are divided by 255.
			b.setColor(activeColor[shapeColor[index]][0] / 255.0f, activeColor[shapeColor[index]][1] / 255.0f,
					activeColor[shapeColor[index]][2] / 255.0f, 1);

			// Centred at x 47 and rotated about its own centre; slots land at y 305, 205 and 105.
			b.draw(r, 47 - w / 2.0f, 305 - h / 2.0f - 100 * i, w / 2.0f, h / 2.0f, w, h, scale, scale, 0);

			b.setColor(1, 1, 1, 1);

		}
	}

	/**
	 * Returns the smaller of the two fit ratios and never enlarges. Beams (index > 4) get a
	 * 60-unit limit, the others 40; for example w 120, h 30, index 7 gives min(0.5, 1) = 0.5.
	 */
	private float getScale(float w, float h, int index) {
		float limit = index > 4 ? 60 : 40;
		float scaleW = 1, scaleH = 1;
		if (w > limit)
			scaleW = limit / (float) w;

		if (h > limit)
			scaleH = limit / (float) h;
		return Math.min(scaleW, scaleH);
	}

	/**
	 * World units per UI unit.
	 */
	static final float SCL = 0.1f;

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		// Runs before the step and hit tests so the joint target and query point use this frame's
		// touch.
		updateMouse();
		camHandler.update();
		// Fixed 1/45 s step whatever delta is, with 2 velocity and 6 position iterations.
		world.step(1 / 45f, 2, 6);

		// Only touches right of the menu strip and off the buttons may grab a body.
		if (justTouched && x > 100 && !exitCirc.contains(x, y)
				&& !resetCirc.contains(x, y)) {
			checkForMovableBlocks();
		}
		dragBlock();

		// if back button is pressed...
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		// The first matching area wins, but checkColorInput still runs for every tap.
		if (justTouched) {
			if (exitCirc.contains(x, y))
				leave();
			else if (blockTopRect.contains(x, y))
				createBlock(blockMenu * 3);
			else if (blockMiddleRect.contains(x, y))
				createBlock(blockMenu * 3 + 1);
			else if (blockBottomRect.contains(x, y))
				createBlock(blockMenu * 3 + 2);
			else if (nextMenuRect.contains(x, y))
				changeMenu(true);
			else if (prevMenuRect.contains(x, y))
				changeMenu(false);
			else if (resetCirc.contains(x, y))
				resetWarranted = true;
			
			checkColorInput();
		}
		
		// The reset is deferred through a flag and performed after input handling.
		if (resetWarranted)
			reset();

		// Releasing the touch ends the drag of an existing block.
		if (!isTouched && hitBody != null && mouseJoint != null)
			destroyMouseJoint();

	}

	private void checkColorInput() {

		if (colorBtn.contains(x, y)) {
			// Toggles the palette open or closed over one second; easeOutBack overshoots before
			// settling.
			Tween.to(colorTween, 0, 1f).ease(TweenEquations.easeOutBack)
					.target(colorTween.getValue() > 0 ? 0 : 1).start(m.tweenManager);
			return;
		}

		// Swatches respond only when the palette is nearly fully open.
		if (colorTween.getValue() < .9f)
			return;

		for (int i = 0; i < colorCirc.length; i++) {
			if (colorCirc[i].contains(x, y)) {
				// Swatch order from top to bottom is brown, guy, girl, red.
				switch (i) {
				case 0:
					activeColor = BROWN_CLRS;
					break;
				case 1:
					activeColor = GUY_CLRS;
					break;
				case 2:
					activeColor = GIRL_CLRS;
					break;
				case 3:
					activeColor = RED_CLRS;
					break;
				default:
					break;
				}
				return;
			}
		}
	}

	Tweenable colorTween = new Tweenable();
	GestureAdapter gestureAdapter = new GestureAdapter() {

		@Override
		public boolean pan(float panX, float panY, float deltaX, float deltaY) {

			// Pans only over the room, and not while placing or dragging.
			if (x > 100 && blockBeingPlaced == null && hitBody == null) {
				// These convert screen pixels to 800x480 UI units, and SCL then turns them into
				// world units. x is negated so the view follows the finger; screen y already grows
				// downward.
				sclY = 480.0f / (float) (Gdx.graphics.getHeight());
				sclX = 800.0f / (float) (Gdx.graphics.getWidth());

				cam.position.x += -1 * deltaX * sclX * SCL;
				cam.position.y += deltaY * sclY * SCL;
			}

			return false;
		}
	};

	QueryCallback callback = new QueryCallback() {

		@Override
		public boolean reportFixture(Fixture fixture) {

			// A hit requires the point to be inside the fixture, not just its bounding box;
			// returning false stops the query at the first hit.
			if (fixture.testPoint(mouse.x, mouse.y) == true) {
				hitBody = fixture.getBody();
				return false;
			} else
				return true;

		}
	};

	private void checkForMovableBlocks() {
		hitBody = null;
		// A tiny box around the touch point limits the query to fixtures under the finger.
		world.QueryAABB(callback, mouse.x - .0001f, mouse.y - .0001f, mouse.x + .0001f, mouse.y + .0001f);
		if (hitBody == mouseBody)
			hitBody = null;
		// Floor and walls are static and may not be dragged.
		if (hitBody != null && hitBody.getType() == BodyType.StaticBody) {
			hitBody = null;
			return;
		}

		if (hitBody != null) {
			// Force scales with mass so heavy and light blocks follow the finger alike.
			createMouseJoint(hitBody, hitBody.getMass() * 1000);
			hitBody.setAwake(true);
		}
	}

	static final int[] shapeColor = { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 };

	/** creates a block that can be dragged or thrown **/
	private void createBlock(int index) {
		if (index >= blockShapeR.length)
			return;
		// The new Block has no body until it is dropped.
		blockBeingPlaced = new Block(mouse.x, mouse.y, index);
		uiBody.setActive(true);
		// The proxy jumps to the finger so the joint starts without a pull.
		uiBody.setTransform(mouse.x, mouse.y, 0);
		createMouseJoint(uiBody, 2000);
	}

	private void createMouseJoint(Body bodyHit2, float force) {
		MouseJointDef def = new MouseJointDef();
		def.bodyA = mouseBody;
		def.bodyB = bodyHit2;
		def.collideConnected = true;
		def.target.set(mouse.x, mouse.y);

		mouseJoint = (MouseJoint) world.createJoint(def);
		mouseJoint.setMaxForce(force);
	}

	private void dragBlock() {
		if (blockBeingPlaced == null)
			return;
		
		if (!isTouched) {

			// drop the block into the room with the velocity of the drag
			if (x > 100) {
				// Adding yOffset * SCL matches the raised preview, and the proxy's velocity throws
				// the block.
				blockBeingPlaced.createBody(mouse.x, mouse.y + yOffset * 0.1f, uiBody.getLinearVelocity().x,
						uiBody.getLinearVelocity().y);
				blocks.add(blockBeingPlaced);
			}
			blockBeingPlaced = null;
			destroyMouseJoint();
			uiBody.setActive(false);
		}
	}

	private void destroyMouseJoint() {
		// Does nothing when there is no joint, so both release paths may call it.
		if (mouseJoint == null)
			return;
		world.destroyJoint(mouseJoint);
		mouseJoint = null;
	}

	private void updateMouse() {
		// y is flipped against the window height before unprojecting through an 800x480 viewport.
		mouse.set(x, Gdx.graphics.getHeight() - y, 0);
		cam.unproject(mouse, 0, 0, 800, 480);
		target.set(mouse.x, mouse.y);
		if (mouseJoint != null)
			mouseJoint.setTarget(target);
	}

	private void reset() {
		// Bodies are destroyed before the list is cleared so none stay in the world.
		for (Block block : blocks)
			world.destroyBody(block.body);
		blocks.clear();
		resetWarranted = false;
	}

	private void changeMenu(boolean isNext) {
		// Wraps around: next from page 2 goes to 0, previous from page 0 goes to 2.
		blockMenu += isNext ? 1 : -1;
		if (blockMenu < 0)
			blockMenu = 2;
		else if (blockMenu > 2)
			blockMenu = 0;
	}

	/**
	 * A placed block, or the one being placed, together with its size, texture and the palette it
	 * was made with.
	 */
	class Block {
		Body body;
		/**
		 * World-unit sizes indexed by shape constant, for example BEAM_H 12 wide and 3 high.
		 */
		final float[] HEIGHT = { 6, 6, 6, 6, 6, 3, 12, 4.5f, 18 };
		final float[] WIDTH = { 6, 6, 6, 6, 6, 12, 3, 18, 4.5f };
		float height, width;
		int shape;
		TextureRegion text;
		float[][] color;
		boolean polygonShape;

		Block(float x, float y, int shape) {
			this.shape = shape;
			width = WIDTH[shape];
			height = HEIGHT[shape];
			text = activeColor == BROWN_CLRS ? blockShapeWoodR[shape] : blockShapeR[shape];
			// Keeps the palette of creation so later picks don't recolour this block.
			color = activeColor;
			// Triangles and the blunt shape use custom vertices instead of a centred box.
			polygonShape = (shape == 3 || shape == 2 || shape == 4);
		}

		/**
		 * Looks up the region again after load reloads the atlas, using the palette active at that
		 * time.
		 */
		void setTexture() {
			text = activeColor == BROWN_CLRS ? blockShapeWoodR[shape] : blockShapeR[shape];
		}

		void createBody(float x, float y, float velX, float velY) {
			// Raises the centre by half the height so the block's bottom sits at the drop point.
			y = y + height / 2;
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyType.DynamicBody;
			// Polygon vertices start at the local origin (a corner), so the body is moved back by
			// half the texture size in world units to land centred.
			bodyDef.position.set(x - (polygonShape ? a.w(text) / 2.0f * SCL : 0),
					y - (polygonShape ? a.h(text) / 2.0f * SCL : 0));
			body = world.createBody(bodyDef);
			PolygonShape pShape = new PolygonShape();
			CircleShape cShape = new CircleShape();
			Shape shape = pShape;
			if (polygonShape) {
				pShape.set(getVertices());
			} else
				pShape.setAsBox(width / 2, height / 2);
			// Circles use half the width as radius, 3 for the 6-unit circle.
			cShape.setRadius(width / 2);

			FixtureDef fixtureDef = new FixtureDef();

			fixtureDef.shape = this.shape == CIRCLE ? cShape : shape;
			fixtureDef.restitution = .2f;
			fixtureDef.density = 1.5f;
			fixtureDef.friction = 0.7f;
			body.createFixture(fixtureDef);
			cShape.dispose();
			pShape.dispose();

			body.setLinearVelocity(velX, velY);
		}

		/**
		 * Vertices lie in a 6x6 box from the local origin; shapes other than these three return
		 * null.
		 */
		private float[] getVertices() {
			switch (shape) {
			case TRIANGLE_L:
				return new float[] { 0, 0, 6, 0, 6, 6 };
			case TRIANGLE_R:
				return new float[] { 0, 0, 6, 0, 0, 6 };
			case BLUNT:
				return new float[] { 0, 0, 6, 0, 6, 3.3f, 3, 6, 0, 3.3f };
			}
			return null;
		}

		void draw() {
			b.setColor(color[shapeColor[shape]][0] / 255.0f, color[shapeColor[shape]][1] / 255.0f,
					color[shapeColor[shape]][2] / 255.0f, 1);

			// Polygon textures rotate about the body origin, matching the corner-based vertices,
			// while others rotate about their centre.
			if (polygonShape)
				drawPolyTexture(text, body.getPosition().x, body.getPosition().y, width, height, body.getAngle()
						* MathUtils.radiansToDegrees);
			else
				drawTexture(text, body.getPosition().x, body.getPosition().y, width, height, body.getAngle()
						* MathUtils.radiansToDegrees);
			b.setColor(1, 1, 1, 1);
		}

		void drawPlacing(float tX, float tY) {
			// Raises the preview by half the height in UI units, for example 6 / 2 / 0.1 = 30.
			tY = tY + height / 2 / SCL;
			b.setColor(color[shapeColor[shape]][0] / 255.0f, color[shapeColor[shape]][1] / 255.0f,
					color[shapeColor[shape]][2] / 255.0f, .7f);

			if (polygonShape)
				drawPolyTexture(text, tX - a.w(text) / 2.0f, tY - a.h(text) / 2.0f, a.w(text),
						a.h(text), 0);
			else
				drawTexture(text, tX, tY, a.w(text), a.h(text), 0);
			b.setColor(1, 1, 1, 1);
		}

		private void drawPolyTexture(TextureRegion r, float x, float y, float width, float height, float angle) {
			// A 1.01 scale slightly oversizes the texture to hide gaps at the edges.
			b.draw(r, x, y, 0, 0, width, height, 1.01f, 1.01f, angle);
		}

		void drawTexture(TextureRegion r, float x, float y, float width, float height, float angle) {
			b.draw(r, x - width / 2, y - height / 2, width / 2, height / 2, width, height, 1.01f, 1.01f, angle);
		}

		void update(float delta) {

		}
	}

	/**
	 * The ids double as indices into WIDTH, HEIGHT and the texture arrays.
	 */
	static final int CIRCLE = 0, BOX = 1, TRIANGLE_R = 2, TRIANGLE_L = 3, BLUNT = 4, BEAM_H = 5, BEAM_V = 6,
			BEAM_LONG_H = 7, BEAM_LONG_V = 8;

	/**
	 * RGB components from 0 to 255, divided by 255 when tinting.
	 */
	static protected final float[] BROWN0 = new float[] { 171, 106, 62 };
	static protected final float[] BROWN1 = new float[] { 220, 166, 128 };
	static protected final float[] BROWN2 = new float[] { 187, 125, 90 };
	static protected final float[][] BROWN_CLRS = new float[][] { BROWN0, BROWN1, BROWN2 };
	static protected final float[] GUY0 = new float[] { 85, 153, 255 };
	static protected final float[] GUY1 = new float[] { 0, 217, 2 };
	static protected final float[] GUY2 = new float[] { 51, 215, 255 };
	static protected final float[][] GUY_CLRS = new float[][] { GUY0, GUY1, GUY2 };
	static protected final float[] GIRL0 = new float[] { 255, 51, 214 };
	static protected final float[] GIRL1 = new float[] { 153, 85, 255 };
	static protected final float[] GIRL2 = new float[] { 223, 102, 255 };
	static protected final float[][] GIRL_CLRS = new float[][] { GIRL0, GIRL1, GIRL2 };
	static protected final float[] RED0 = new float[] { 255, 221, 85 };
	static protected final float[] RED1 = new float[] { 255, 112, 61 };
	static protected final float[] RED2 = new float[] { 236, 0, 0 };
	static protected final float[][] RED_CLRS = new float[][] { RED0, RED1, RED2 };

	@Override
	public void load() {
		g.m.setOrientation(false);
		communicator.showBanners(false);
		g.app = this;
		// The gesture detector becomes the input processor so panning works in this room.
		Gdx.input.setInputProcessor(detector);

		loadTextures();

		// Existing blocks hold regions from an earlier atlas, so they look them up again.
		for (Block block : blocks) {
			block.setTexture();
		}
	}

	private void loadTextures() {
		atlas = new TextureAtlas(Gdx.files.internal("rooms/blocks/items.atlas"));

		menuR = atlas.findRegion("menu");
		floorR = atlas.findRegion("blockFloor");
		wallR = atlas.findRegion("blockWall");
		colorIconR = atlas.findRegion("blockColorIcon");

		Tools.loadArray(atlas, blockShapeR, "blockShape");
		Tools.loadArray(atlas, blockShapeWoodR, "blockShapeWood");
		Tools.loadArray(atlas, colorsR, "blockColor");
	}

	@Override
	public void dispose() {
		// unset input processor
		Gdx.input.setInputProcessor(null);
		// Only valid after load has created the atlas.
		atlas.dispose();
	}

	@Override
	public void leave() {
		// unset input processor
		Gdx.input.setInputProcessor(null);

		// Clears input first so no gestures reach this room during the transition.
		g.appTransition.start(1);
	}
}
