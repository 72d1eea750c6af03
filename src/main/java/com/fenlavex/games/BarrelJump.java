/*
 * A vertical climbing minigame played in landscape. The hero walks along stacked floors, climbs
 * each floor's ladder to the next one, avoids barrels that roll or bounce across every floor, and
 * picks up coins. update snapshots touch state and polls the asset manager until loading finishes.
 * After that it applies input, gravity and the ladder check, moves the current floor up when the
 * hero climbs past it, and recycles floors left far below the camera. draw aims the camera,
 * renders the world, then draws buttons and overlays in fixed 800x480 coordinates. A barrel hit
 * sets gameOver and starts a transition whose listener calls reset to rebuild the floors.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class BarrelJump extends AppHandler
{

	final static String folder = "barrelJump";

	/**
	 * moveVertically subtracts delta*60*GRAVITY, so at 60 fps velocity drops 25 per frame, about
	 * 1500 units per second squared. SPEED is units per second for walking and climbing.
	 */
	final static float GRAVITY = 25;
	final static float SPEED = 260;
	final static int WIDTH = 800, HEIGHT = 480;
	final static int MUSIC = 12;
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;

	TextureRegion barrelR, groundR, ladderR, backgroundR, instructionsR;

	/**
	 * A rolling window of floors. floorIndex is the index the next Floor receives. nextSideRight
	 * and nextHeight are read and advanced by the Floor constructor, so floors must be built in
	 * climbing order.
	 */
	Array<Floor> floors = new Array<Floor>();
	Floor currentFloor;
	int floorIndex, currentFloorIndex;
	boolean nextSideRight;
	float nextHeight;

	boolean onGround, onLadder;

	float x, y;
	boolean justTouched, isTouched;
	float delta;

	float velocityY;
	Vector2 heroPos = new Vector2();
	/**
	 * Each update places the centre 30 units above heroPos.
	 */
	Circle heroBounds = new Circle(0, 0, 25);
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332,
			65, 60), exitCirc = new Circle(760, 355, 34);

	/**
	 * Touch areas in 800x480 coordinates; rightCirc sits at x 205 and downCirc at x 590.
	 */
	public Circle leftCirc = new Circle(55, 50, 70), rightCirc = new Circle(
			leftCirc.x + 150, 50, 70), upCirc = new Circle(740, 50, 70),
			downCirc = new Circle(upCirc.x - 150, 50, 70);

	float instrAlpha;
	boolean instructions, gameOver;

	Sound hitS, bounceS;

	public final static int B_LEFT = 0, B_RIGHT = 1, B_UP = 2, B_DOWN = 3;
	/**
	 * buttonAlpha eases toward buttonTarAlpha every frame in updateButtonAlpha.
	 */
	public float[] buttonAlpha = new float[4], buttonTarAlpha = new float[4];

	ObjectShaker shaker = new ObjectShaker();
	CamHandler camHandler;

	/**
	 * Seconds the up button stays highlighted after a jump before its target drops back to 0.4.
	 */
	float jumpAlphaResetT;

	/**
	 * Any finished transition of this object rebuilds the world through reset, including the one
	 * gameOver starts.
	 */
	TransitionListener listener = new TransitionListener(){

		@Override
		public void transitionDone (int id)
		{
			reset();
		}

	};
	Transition transition;

	public BarrelJump (final Game game)
	{
		super(game);
		// Setup cam
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = new ShapeRenderer();
		manager = new AssetManager();

		camHandler = new CamHandler(cam, true);
		camHandler.setHorizontalLimit(0, WIDTH);

		camHandler.setLerpSpeed(0.04f);
		landscape = true;
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	@Override
	public void update (float delta)
	{
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		if (loadingAssets)
		{
			updateAssets();
			return;
		}

		// Resets the button targets to idle each frame; the move methods called later raise them
		// to 0.8, so a button stays bright only while it is held.
		setButtonAlpha(0.4f);
		shaker.update(delta);
		transition.update(delta);
		// After a hit only the shake and the transition keep running, and the world freezes until
		// reset.
		if (gameOver)
			return;

		if (!instructions)
			handleInput();
		moveVertically();

		// Runs after moveVertically, so the early return in moveVertically uses the previous
		// frame's ladder state.
		checkForLadders();

		heroBounds.setPosition(heroPos.x, heroPos.y + 30);
		updateButtonAlpha();

		// Floors are 200 apart and the hero stands 38 above a floor. A floor at 100 has its
		// standing height at 138, and the next floor's is 338, so rising past 338 makes the next
		// floor current.
		if (heroPos.y > currentFloor.posY + 238)
		{
			setNextFloor();
		}

		// Iterates backwards so removeIndex skips nothing. A floor more than 590 below the camera
		// y is replaced by a new top floor, which keeps the count constant. Appended floors are
		// not visited in this pass.
		for (int i = floors.size - 1; i >= 0; i--)
		{
			Floor floor = floors.get(i);
			floor.update();
			if (floor.posY < camHandler.getY() - 240 - 350)
			{
				floors.removeIndex(i);
				floors.add(new Floor(floorIndex));
			}
		}

		// Button Handles
		if (justTouched)
			if (exitCirc.contains(x, y) && !instructions)
				leave();

		// Handle instructions
		updateInstructions();

	}

	private void checkForLadders ()
	{
		// Only the current floor's ladder counts: x must lie strictly between ladderX and ladderX
		// + a.w(ladderR).
		onLadder = heroPos.x > currentFloor.ladderX
				&& heroPos.x < currentFloor.ladderX + a.w(ladderR);
	}

	@Override
	public void draw ()
	{

		// x is fixed at 240 plus shake. y follows the hero while climbing; otherwise it stays on
		// the current floor, so jumps do not move the view.
		camHandler.setTarget(240 + shaker.x * 10, (onLadder ? heroPos.y + 122
				: currentFloor.posY + 160)
				+ shaker.y * 10);
		camHandler.update();

		b.begin();
		b.disableBlending();
		b.draw(backgroundR, shaker.x, shaker.y);
		b.enableBlending();
		b.end();

		b.setProjectionMatrix(camHandler.getCam().combined);

		b.begin();

		// Two passes put every ground strip beneath every ladder, coin and barrel, whatever order
		// recycling has left in the array.
		for (Floor floor : floors)
			floor.draw();
		for (Floor floor : floors)
			floor.drawLadder();

		g.pet.setSize(0.3f);
		// Passing 0 freezes the pet's animation once the game is over.
		g.pet.draw(heroPos.x, heroPos.y, gameOver ? 0 : delta);
		moveEyes();

		b.end();

		// Switches back to fixed screen coordinates for the UI, which the next frame's background
		// also uses.
		b.getProjectionMatrix()
				.setToOrtho2D(0, 0, WIDTH, HEIGHT);

		b.begin();
		drawDefaultUI();

		b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
		m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);

		b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
		m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);

		b.setColor(1, 1, 1, buttonAlpha[B_UP]);
		m.drawTexture(a.moveUpR, upCirc.x, upCirc.y);

		b.setColor(1, 1, 1, buttonAlpha[B_DOWN]);
		m.drawTexture(a.moveDownR, downCirc.x, downCirc.y);

		b.setColor(Color.WHITE);

		drawInstructions();

		b.end();

		drawGameOver();
	}

	float prevX, prevY;

	private void moveEyes ()
	{
		// Turns the spine's movement since the last frame into an angle and a magnitude. For
		// example, moving 3 right and 4 up gives about 53.13 degrees and 5*3.2 = 16.
		float angle = MathUtils.atan2(g.pet.spine.getY() - prevY,
				g.pet.spine.getX() - prevX) * MathUtils.radDeg;
		deltaX = Math.abs(g.pet.spine.getX() - prevX);
		deltaY = Math.abs(g.pet.spine.getY() - prevY);
		g.pet.moveEyes(angle,
				(float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) * 3.2f);
		prevX = g.pet.spine.getX();
		prevY = g.pet.spine.getY();
	}

	private float deltaX, deltaY;

	public void updateButtonAlpha ()
	{
		// setButtonAlpha never touches B_UP, so its target returns to idle only when this timer
		// runs out.
		if (jumpAlphaResetT <= 0)
			buttonTarAlpha[B_UP] = 0.4f;
		else
			jumpAlphaResetT -= delta;
		for (int i = 0; i < 4; i++)
		{
			if (buttonAlpha[i] < buttonTarAlpha[i])
			{
				// Up and down fade at 3 per second, left and right at 1.5, clamped so they never
				// overshoot. Going from 0.4 to 0.8 at 60 fps takes 8 frames for up and 16 for
				// left.
				buttonAlpha[i] += (i == B_UP || i == B_DOWN)
						? 1.5f * delta * 2
						: 1.5f * delta;
				if (buttonAlpha[i] > buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			} else if (buttonAlpha[i] > buttonTarAlpha[i])
			{
				buttonAlpha[i] -= (i == B_UP || i == B_DOWN)
						? 1.5f * delta * 2
						: 1.5f * delta;
				if (buttonAlpha[i] < buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			}
		}
	}

	void setButtonAlpha (float alpha)
	{
		for (int i = 0; i < 4; i++)
		{
			// The down button is hidden unless the hero is on a ladder.
			if (!onLadder && i == B_DOWN)
				buttonTarAlpha[i] = 0;
			else if (i != B_UP)
				buttonTarAlpha[i] = alpha;
		}
	}

	private void drawDebug ()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);

		debug.circle(heroBounds.x, heroBounds.y, heroBounds.radius);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void updateInstructions ()
	{

		// Handle instructions alpha
		if (instructions && instrAlpha < 1)
		{
			instrAlpha += delta * 2;

			if (instrAlpha > 1)
				instrAlpha = 1;
		}

		if (!instructions && instrAlpha > 0)
		{
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}

		// Instructions buttons
		if (justTouched && instrAlpha >= 0.95f)
		{
			// Touches count only once the panel is at least 0.95 visible, so a half-faded panel
			// ignores taps.
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	@Override
	public void leave ()
	{
		g.appTransition.start(1);
	}

	void reset ()
	{
		gameOver = false;
		// The first floor is built at height 100 with its ladder on the right. The hero starts at
		// its standing height, 100 + 38 = 138.
		nextHeight = 100;
		floors.clear();

		nextSideRight = true;
		floorIndex = 0;
		for (int i = 0; i < 6; i++)
			floors.add(new Floor(floorIndex));

		heroPos.set(50, 138);
		currentFloorIndex = 0;
		currentFloor = floors.get(0);
		camHandler.setValues(400, currentFloor.posY + 160, 1);
	}

	void setNextFloor ()
	{
		currentFloorIndex++;
		// Searches by index because recycling reorders the array. If no floor matches,
		// currentFloor stays unchanged.
		for (Floor floor : floors)
			if (floor.index == currentFloorIndex)
			{
				currentFloor = floor;
				break;
			}
	}

	@Override
	public void load ()
	{
		g.app = this;
		g.m.setOrientation(false);
		// The instructions start fully shown, which also pauses barrel spawning and movement
		// input.
		instrAlpha = 1;
		instructions = true;

		reset();

		loadAssets();

		Gdx.input.setInputProcessor(inputAdapter);
	}

	private void loadAssets ()
	{
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		// These paths must match the ones read back in updateAssets.
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/bounce.mp3", Sound.class);
		manager.load("games/" + folder + "/hit.mp3", Sound.class);
	}

	private void updateAssets ()
	{
		loadingProgress = manager.getProgress();
		// update returns true once every queued asset is loaded. Until then, BarrelJump.update
		// returns right after this call.
		if (manager.update())
		{
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			TextureAtlas itemAtlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

			barrelR = itemAtlas.findRegion("barrel");
			groundR = itemAtlas.findRegion("ground");
			ladderR = itemAtlas.findRegion("ladder");
			backgroundR = itemAtlas.findRegion("background");
			instructionsR = itemAtlas.findRegion("instructions");

			bounceS = manager.get("games/" + folder + "/bounce.mp3", Sound.class);
			hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	class Floor
	{
		Array<Barrel> barrels = new Array<Barrel>();
		Array<BarrelCoin> coins = new Array<BarrelCoin>();
		int index;
		float spawnBarrelCD, posY, ladderX;
		boolean ladderRightSide;

		Floor (int index)
		{
			this.index = index;
			// Ladder sides alternate. A right-side ladder gets an integer x from 450 to 600, a
			// left-side one from 100 to 250.
			this.ladderRightSide = nextSideRight;
			ladderX = MathUtils.random(
					ladderRightSide
							? 450
							: 100,
					ladderRightSide
							? 600
							: 250);

			posY = nextHeight;
			// Integer bounds, so the first barrel comes after 1, 2 or 3 seconds; later cooldowns
			// use floats from 2 to 3.
			spawnBarrelCD = MathUtils.random(1, 3);

			// Spawn coins, evenly spaced across the screen width
			for (int i = 0; i < 6; i++)
				coins.add(new BarrelCoin(
						114.28571f + i * 114.28571f,
						posY + 65));

			nextSideRight = !nextSideRight;
			nextHeight += 200;
			floorIndex++;
		}

		void update ()
		{

			// The cooldown is frozen while the instructions are open, so no barrels spawn.
			if (!instructions)
				spawnBarrelCD -= delta;

			// Spawn new barrels
			if (spawnBarrelCD < 0)
			{
				spawnBarrelCD = MathUtils.random(2f, 3f);
				// Barrels enter from the floor's ladder side and move away from it.
				barrels.add(new Barrel(ladderRightSide, posY));
			}

			// Update barrels
			for (int i = barrels.size - 1; i >= 0; i--)
			{
				Barrel barrel = barrels.get(i);
				// The floor index lets only the hero's current floor play bounce sounds.
				barrel.update(index);

				if (barrel.inactive)
					barrels.removeIndex(i);
			}

			// Update coins
			for (int i = coins.size - 1; i >= 0; i--)
			{
				BarrelCoin coin = coins.get(i);
				coin.update();
				if (coin.inactive)
					coins.removeIndex(i);
			}
		}

		void draw ()
		{
			b.draw(groundR, -2, posY);
		}

		void drawLadder ()
		{
			b.draw(ladderR, ladderX, posY + 35);

			for (BarrelCoin coin : coins)
				coin.draw();

			for (Barrel barrel : barrels)
				barrel.draw();
		}
	}

	class Barrel
	{
		Circle bounds;
		float speed, rotation, rotSpd, groundY, velY;
		boolean inactive, bounce;

		static final float BARREL_GROUND_OFFSET = 60;

		/**
		 * Bouncing barrels move at 150 and start 150 above the floor. Rolling barrels move at 250
		 * along groundY. Spin direction follows the entry side.
		 */
		Barrel (boolean onRightSide, float floorY)
		{
			bounds = new Circle(0, 0, 26);

			groundY = floorY + BARREL_GROUND_OFFSET;

			rotSpd = 10 * (onRightSide
					? 1
					: -1);
			bounce = MathUtils.randomBoolean();
			speed = (bounce
					? 150
					: 250) * (onRightSide
							? -1
							: 1);

			// Both sides start 60 units beyond the screen edge, which matches the removal
			// thresholds below.
			bounds.x = onRightSide
					? WIDTH + 60
					: -BARREL_GROUND_OFFSET;
			bounds.y = bounce
					? floorY + 150
					: floorY + BARREL_GROUND_OFFSET;
		}

		void update (int floor)
		{
			rotation += delta * 40 * rotSpd;
			bounds.x += speed * delta;

			if (bounce)
			{
				// Gravity of 600 units per second squared. With the 370 rebound, a bounce peaks
				// about 370²/1200 ≈ 114 above groundY.
				velY -= delta * 60 * 10;
				bounds.y += velY * delta;

				if (bounds.y <= groundY)
				{
					velY = 370;
					bounds.y = groundY;
					if (bounds.x > 0 && bounds.x < 800
							&& currentFloorIndex == floor)
						g.playSound(bounceS, 1);
				}
			}

			// Barrels on every floor are tested. The gameOver check stops a second barrel from
			// triggering again in the same frame.
			if (Intersector.overlaps(bounds, heroBounds) && !gameOver)
			{
				BarrelJump.this.gameOver();
				shaker.shake(1.5f, 10);
				g.playSound(a.ouchS, 1);
			}

			if ((speed > 0 && bounds.x > WIDTH + 60)
					|| (speed < 0 && bounds.x < -60))
				inactive = true;
		}

		void draw ()
		{
			m.drawTexture(barrelR, bounds.x, bounds.y, false, false, 1,
					rotation);
		}
	}

	class BarrelCoin
	{
		Coin coin;
		Circle bounds = new Circle(0, 0, 20);
		boolean collected, inactive;

		BarrelCoin (float x, float y)
		{
			coin = new Coin(g, x, y);
			bounds.setPosition(x, y);
		}

		void update ()
		{
			// Each coin pays 2 once. Afterwards coin.update runs, and the entry is removed when
			// coin.alpha reaches 0.
			if (!collected && Intersector.overlaps(bounds, heroBounds))
			{
				collected = true;
				g.playSound(a.coinS);
				g.addCoins(2);
			}

			if (collected)
				coin.update(delta);

			inactive = coin.alpha <= 0;
		}

		void draw ()
		{
			if (!collected)
				coin.render(0, delta);
			else
				coin.draw();
		}
	}

	private void gameOver ()
	{
		gameOver = true;
		// Id 0 is this game's own transition; leaving the game uses a separate transition with id
		// 1.
		transition.start(0);
	}

	@Override
	public void dispose ()
	{
		manager.clear();
	}

	private void drawGameOver ()
	{
		transition.draw();

		if (gameOver)
		{
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData()
					.setScale(1);
			// Alignment 1 centres the text across the 800-wide line, with wrapping on.
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH,
					1,
					true);
			b.end();
		}
	}

	void drawDefaultUI ()
	{
		// The exit button fades in as the instructions fade out, and update ignores exit taps
		// while instructions are on.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y,
				false, false, 1, 0);
		b.setColor(1, 1, 1, 1);

		// Coins
		g.drawCoins(-2, -124);
	}

	void drawInstructions ()
	{
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);
		// The scale equals instrAlpha, so the panel shrinks about its centre, at x 405, as it
		// fades.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25,
				a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha,
				instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	InputAdapter inputAdapter = new InputAdapter()
	{

		@Override
		public boolean touchDown (int screenX, int screenY, int pointer,
				int button)
		{
			// Turns screen pixels into 800x480 coordinates by dividing by Tools.Sx and Tools.Sy
			// and flipping y.
			float xC = screenX / Tools.Sx, yC = (HEIGHT
					- screenY / Tools.Sy);

			// Each pointer remembers the button it went down on, so one finger can move while
			// another climbs or jumps.
			if (leftCirc.contains(xC, yC))
				leftPointer = pointer;
			if (rightCirc.contains(xC, yC))
				rightPointer = pointer;
			if (upCirc.contains(xC, yC))
				upPointer = pointer;
			if (downCirc.contains(xC, yC))
				downPointer = pointer;

			return true;
		}

		@Override
		public boolean touchUp (int screenX, int screenY, int pointer,
				int button)
		{
			if (leftPointer == pointer)
				leftPointer = -1;

			if (rightPointer == pointer)
				rightPointer = -1;

			if (upPointer == pointer)
				upPointer = -1;

			if (downPointer == pointer)
				downPointer = -1;

			return true;
		}

		@Override
		public boolean touchDragged (int screenX, int screenY, int pointer)
		{
			float xC = screenX / Tools.Sx, yC = (HEIGHT
					- screenY / Tools.Sy);

			// Sliding from right to left, or from up to down, hands the button over in either
			// direction; any other drag keeps the original button.
			if (pointer == rightPointer)
			{
				if (leftCirc.contains(xC, yC))
				{
					leftPointer = pointer;
					rightPointer = -1;
				}
			} else if (pointer == leftPointer && rightCirc.contains(xC, yC))
			{
				rightPointer = pointer;
				leftPointer = -1;
			}

			if (pointer == upPointer)
			{
				if (downCirc.contains(xC, yC))
				{
					downPointer = pointer;
					upPointer = -1;
				}
			} else if (pointer == downPointer && upCirc.contains(xC, yC))
			{
				upPointer = pointer;
				downPointer = -1;
			}

			return true;
		}
	};

	/**
	 * -1 means the button is not held; handleInput treats any value above -1 as held.
	 */
	int leftPointer, rightPointer, upPointer, downPointer;

	void jump ()
	{
		if (!onGround)
			return;
		// 35% of jumps play a random jump sound with the mouth animation.
		if (MathUtils.randomBoolean(0.35f))
		{
			g.playSound(a.jumpS[(MathUtils.random(a.jumpS.length
					- 1))],
					0.5f);
			g.pet.setAnimation("jump_mouth", 4, false);
		} else
			g.pet.setAnimation("jump", 4, false);

		buttonTarAlpha[B_UP] = 0.8f;
		jumpAlphaResetT = 0.15f;
		// Clears the up button so the finger must touch again before it counts as up.
		upPointer = -1;
		onGround = false;
		// At about 1500 units per second squared, this lifts the hero roughly 550²/3000 ≈ 100
		// units.
		velocityY = 550;

	}

	void moveVertically ()
	{
		if (onLadder)
			return;

		// Caps the fall speed near 700. The test comes before the subtraction, so velocity can dip
		// slightly below -700.
		if (velocityY > -700)
			velocityY -= delta * 60 * GRAVITY;

		heroPos.y += velocityY * delta;

		// Landing at 38 above the floor snaps the hero there and re-enables jumping.
		if (heroPos.y < currentFloor.posY + 38)
		{
			heroPos.y = currentFloor.posY + 38;
			g.pet.setRotation(0);
			onGround = true;
		}
	}

	private void handleInput ()
	{
		boolean moving = false;
		// Desktop uses arrow keys and space; other platforms read the pointer fields set by
		// inputAdapter.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop)
		{

			if (rightPointer > -1)
			{
				moveRight();
				moving = true;
			} else if (leftPointer > -1)
			{
				moveLeft();
				moving = true;
			}

			if (upPointer > -1)
			{
				// Jump
				if (!onLadder)
				{
					if (justTouched)
						jump();
				} else
				{
					// On ladder
					velocityY = 0;

					moveUp();
					moving = true;
				}
			} else if (downPointer > -1 && onLadder && heroPos.y > currentFloor.posY + 38)
			{
				moveDown();
				moving = true;
			}
		} else
		{

			if (Gdx.input.isKeyPressed(Input.Keys.RIGHT))
			{
				moveRight();
				moving = true;
			} else if (Gdx.input.isKeyPressed(Input.Keys.LEFT))
			{
				moveLeft();
				moving = true;
			}

			if (!onLadder)
			{
				if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE))
					jump();
			} else
			{
				// On ladder
				velocityY = 0;

				if (Gdx.input.isKeyPressed(Input.Keys.UP))
				{
					moveUp();
					moving = true;
				} else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)
						&& heroPos.y > currentFloor.posY + 38)
				{
					moveDown();
					moving = true;
				}
			}

		}
		// Idle starts only when the hero is still and no jump or idle animation is playing, so
		// idle is not restarted every frame.
		if (!moving && !g.pet.isAnimationTypeActive(Pet.jumpingAnimations)
				&& !g.pet.isAnimationTypeActive(Pet.idleAnimations))
			g.pet.setAnimation("idle0", true);
	}

	void moveDown ()
	{
		buttonTarAlpha[B_DOWN] = 0.8f;
		g.pet.setAnimation("walk", 0, true);
		heroPos.y -= delta * SPEED;
		if (heroPos.y < currentFloor.posY + 38)
		{
			onGround = true;
			heroPos.y = currentFloor.posY + 38;
		}
	}

	void moveUp ()
	{
		buttonTarAlpha[B_UP] = 0.8f;
		g.pet.setAnimation("walk", 0, true);
		// There is no upper bound here. Past posY + 238, update switches to the next floor; if the
		// hero is not over that floor's ladder, gravity drops the hero onto it.
		heroPos.y += delta * SPEED;
	}

	void moveRight ()
	{
		if (onGround)
			g.pet.setAnimation("walk", 0, true);
		buttonTarAlpha[B_RIGHT] = 0.8f;
		heroPos.x += delta * SPEED;
		// Keeps the hero between 25 and 775, the bounds radius from each edge.
		heroPos.x = Math.min(heroPos.x, WIDTH - heroBounds.radius);
	}

	void moveLeft ()
	{
		if (onGround)
			g.pet.setAnimation("walk", 0, true);
		heroPos.x -= delta * SPEED;
		buttonTarAlpha[B_LEFT] = 0.8f;
		heroPos.x = Math.max(heroPos.x, heroBounds.radius);
	}

}
