/*
 * Runs a top-down naval game on a 2048 by 1024 sea that wraps at its edges. The player steers with
 * a left virtual joystick and fires with a right one, sinking drifting debris and pirate ships to
 * earn coins. update() first polls asset loading, then handles the instructions panel and the exit
 * button, then each frame moves the player, spawns shots and wakes, and updates every entity list,
 * removing inactive entries by reverse index. The inner classes read and write the outer state
 * directly (delta, playerPos, playerBounds and the shared arrays), so a debris or cannonball
 * update can add explosions, waves or coins. draw() renders the world under the camera and then
 * the HUD in fixed 800 by 480 coordinates; game over starts a transition whose listener calls
 * reset().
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Pirates extends AppHandler {

	static final String folder = "pirates";
	/**
	 * Virtual screen size used for the camera and the UI pass; the world itself is 2048 by 1024,
	 * set in the constructor.
	 */
	static final int WIDTH = 800, HEIGHT = 480;
	/**
	 * Selects the music file, which is loaded as music/music11.mp3.
	 */
	static final int MUSIC = 11;

	CamHandler camHandler;
	Transition transition;
	ShapeRenderer debug;
	AssetManager manager;

	// Textures
	TextureRegion hpBarR;
	TextureRegion waterR;
	TextureRegion cannonR;
	TextureRegion cannonBallR;
	TextureRegion playerShipR;
	TextureRegion joystickBkR;
	TextureRegion moveR;
	TextureRegion shootR;
	TextureRegion hpBkR;
	TextureRegion hpSkullR;
	TextureRegion waveR;
	TextureRegion instructionsR;
	TextureRegion[] debrisR = new TextureRegion[3];
	TextureRegion[] explosionR = new TextureRegion[7];
	TextureRegion[] islandR = new TextureRegion[3];
	TextureRegion[] shipR = new TextureRegion[5];
	TextureRegion[] cloudR = new TextureRegion[2];

	// Sounds
	Sound cannonS, explosionS;

	/**
	 * Hit circles for the instructions panel buttons and the exit button, in 800 by 480 screen
	 * coordinates and tested against the touch point x, y.
	 */
	Circle closeCirc = new Circle(332, 65, 60);
	Circle playCirc = new Circle(478, 65, 60);
	Circle exitCirc = new Circle(760, 440, 34);

	/**
	 * Joystick centres with a 300 radius catch area, so a touch over a wide part of either screen
	 * half counts; the knob offset itself is clamped to 60 units.
	 */
	Circle leftJoystick = new Circle(100, 90, 300);
	Circle rightJoystick = new Circle(700, 90, 300);
	Vector2 playerPos = new Vector2(), cannonPos = new Vector2();
	Polygon playerBounds = new Polygon();
	Array<CannonBall> cannonBalls = new Array<CannonBall>();
	Array<Debris> debris = new Array<Debris>();
	Array<Explosion> explosions = new Array<Explosion>();
	Array<Wave> waves = new Array<Wave>();
	Array<Island> islands = new Array<Island>();
	Array<Pirate> pirates = new Array<Pirate>();
	Array<Cloud> clouds = new Array<Cloud>();

	/**
	 * Circle around the player's spawn point that islands, the starting large debris and pirates
	 * are kept out of when they are created.
	 */
	Circle playerStartArea = new Circle(1024, 512, 130);

	boolean instructions, gameOver, victory, justTouched, isTouched;
	/**
	 * Called when this screen's transition finishes, so every game over leads to a fresh level
	 * through reset().
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int mode) {
			reset();
		}
	};

	/**
	 * x and y hold this frame's touch point; delta is cached so the inner classes can read it;
	 * visualHp trails playerHp for the health bar.
	 */
	float x, y, shootAngle, shipAngle, gameStartT, delta, instrAlpha, visualHp, playerHp;
	float shootCD, shootDst, shipSpeed, waveCD;

	/**
	 * Rebuilds the level: clears every entity list, puts the player back at the world centre and
	 * creates random islands, pirates, debris and clouds. Islands must be added first because the
	 * Debris and Pirate constructors check their positions against the islands list.
	 */
	void reset() {
		gameOver = false;
		victory = false;
		gameStartT = .5f;
		playerPos.x = 1024;
		playerPos.y = 512;
		// Places the camera on the spawn point before the first frame is drawn.
		camHandler.setValues(playerPos.x, playerPos.y, 1);
		camHandler.update();
		debris.clear();
		clouds.clear();
		explosions.clear();
		waves.clear();
		pirates.clear();
		cannonBalls.clear();
		islands.clear();
		updateCannonPosition();
		visualHp = playerHp = 100;

		for (int i = 0; i < MathUtils.random(1, 2); i++) {
			islands.add(new Island());
		}

		for (int i = 0; i < MathUtils.random(3, 6); i++) {
			pirates.add(new Pirate());
		}

		for (int i = 0; i < MathUtils.random(7, 11); i++) {
			// Starting debris is all size 2, the largest; its constructor re-rolls this random
			// position until it clears the islands and the spawn circle.
			debris.add(new Debris(MathUtils.random(0f, 2048f), MathUtils.random(0f, 1024f), 2));
		}

		for (int i = 0; i < MathUtils.random(4, 9); i++) {
			clouds.add(new Cloud());
		}
	}

	/**
	 * Sets up a camera limited to the 2048 by 1024 world, the transition and the player's
	 * collision polygon.
	 */
	public Pirates(Game game) {
		super(game);

		OrthographicCamera camera = new OrthographicCamera();
		camera.setToOrtho(false, WIDTH, HEIGHT);
		camHandler = new CamHandler(camera, true);
		camHandler.setScreenLimits(0, 2048, 0, 1024);
		debug = new ShapeRenderer();

		manager = new AssetManager();

		landscape = true;

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		float width = 25 * 2;
		// Five-point outline of a ship 50 wide, from -50 at the stern to a bow tip at 55 along
		// local y; update rotates it by shipAngle - 90 so that local y points along the heading.
		float vertices[] = { -width * .5f, -50, width * .5f, -50, width * .5f, 25, 0, 55, -width * .5f, 25 };
		playerBounds.setVertices(vertices);
		playerBounds.setPosition(1024, 512);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		// Touch input
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		if (loadingAssets) {
			updateAssets();
		} else {
			updateInstructions();

			transition.update(delta);

			// Exit is ignored while instructions are shown because updateInstructions handles taps
			// then.
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}

			if (!(gameOver || instructions)) {
				if (gameStartT > 0) {
					gameStartT -= delta;
					return;
				}

				// The health bar drains at 60 points per second toward playerHp, and the game ends
				// when the displayed value, not playerHp, reaches zero. Example: a 30 point hit
				// from large debris takes half a second to show.
				if (visualHp > playerHp) {
					visualHp -= delta * 60;
					if (visualHp <= 0) {
						visualHp = 0;
						gameOver();
					}
				}

				// Victory needs both lists empty; sinking pirates stay in the list until they
				// fade, so when a pirate is sunk last the game ends about a second after its final
				// hit.
				if (debris.size == 0 && pirates.size == 0) {
					victory = true;
					gameOver();
				}

				shootCD -= delta;
				// Reset each frame so the fire knob springs back unless a finger is on the right
				// joystick.
				shootDst = 0;

				boolean touchedLeftJoystick = false;
				// Polls the first five pointers directly so both joysticks can be held at once;
				// coordinates are flipped to a bottom-left origin and divided by Tools.Sx and
				// Tools.Sy.
				for (int i = 0; i < 5; i++) {
					float touchX = Gdx.input.getX(i) / Tools.Sx;
					float touchY = (Gdx.graphics.getHeight() - Gdx.input.getY(i)) / Tools.Sy;

					if (Gdx.input.isTouched(i)) {
						if (leftJoystick.contains(touchX, touchY)) {
							// The knob distance, clamped to 60, is the speed; movement is
							// shipSpeed * 3 per second, so at most 180 world units per second.
							shipSpeed = MathUtils.clamp(Vector2.dst(leftJoystick.x, leftJoystick.y, touchX, touchY), 0, 60);
							shipAngle = Tools.getAngle(leftJoystick.x, leftJoystick.y, touchX, touchY);

							// Checks the next step and a point 35 steps ahead; if either lies in
							// an island the ship stops instead of moving.
							boolean collision = islandCollision(playerPos.x, playerPos.y, MathUtils.cosDeg(shipAngle) * shipSpeed * delta * 3,
									MathUtils.sinDeg(shipAngle) * shipSpeed * delta * 3);
							if (!collision) {
								playerPos.x += MathUtils.cosDeg(shipAngle) * shipSpeed * delta * 3;
								playerPos.y += MathUtils.sinDeg(shipAngle) * shipSpeed * delta * 3;
							} else {
								shipSpeed = 0;
							}

							touchedLeftJoystick = true;
						}

						if (rightJoystick.contains(touchX, touchY)) {
							shootDst = MathUtils.clamp(Vector2.dst(rightJoystick.x, rightJoystick.y, touchX, touchY), 0, 60);
							shootAngle = Tools.getAngle(rightJoystick.x, rightJoystick.y, touchX, touchY);

							// One shot per 0.35 seconds while the right joystick is held. The
							// ship's per-frame displacement is passed in and added to the ball on
							// every update, so shots carry the ship's motion.
							if (shootCD < 0) {
								shootCD = .35f;
								float spdX = MathUtils.cosDeg(shipAngle) * shipSpeed * 3 * delta;
								float spdY = MathUtils.sinDeg(shipAngle) * shipSpeed * 3 * delta;
								// The ball starts 6 units beyond the cannon along the aim
								// direction.
								cannonBalls.add(new CannonBall(cannonPos.x + MathUtils.cosDeg(shootAngle) * 6, cannonPos.y
										+ MathUtils.sinDeg(shootAngle) * 6, shootAngle, true, spdX, spdY));
							}
						}
					}
				}

				// With no finger on the left joystick the ship stops, which also stops wakes and
				// centres the move knob.
				if (!touchedLeftJoystick) {
					shipSpeed = 0;
				}

				waveCD -= delta;
				// A wake every 0.3 seconds while moving, placed 35 units behind the ship and
				// moving forward at 1.5 times shipSpeed.
				if (waveCD < 0 && shipSpeed > 0) {
					waveCD = .3f;
					float spd = shipSpeed * 1.5f;
					waves.add(new Wave(playerPos.x + MathUtils.cosDeg(shipAngle - 180) * 35, playerPos.y + MathUtils.sinDeg(shipAngle - 180) * 35,
							shipAngle, spd, 1, 1));
				}

				// Reverse loops let removeIndex run without skipping entries; split pieces are
				// appended past index i, so they first update next frame.
				for (int i = debris.size - 1; i >= 0; i--) {
					Debris deb = debris.get(i);
					deb.update();
					if (!deb.active) {
						// A piece shot by the player splits into two of the next size down at its
						// position; size 0 pieces and pieces that hit the player just vanish.
						if (deb.size > 0 && deb.split) {
							for (int j = 0; j < 2; j++) {
								debris.add(new Debris(deb.bounds.x, deb.bounds.y, deb.size - 1));
							}
						}
						debris.removeIndex(i);
					}
				}

				for (Cloud cloud : clouds) {
					cloud.update();
				}

				for (int i = pirates.size - 1; i >= 0; i--) {
					Pirate p = pirates.get(i);
					p.update();
					if (!p.active) {
						pirates.removeIndex(i);
					}
				}

				for (int i = cannonBalls.size - 1; i >= 0; i--) {
					CannonBall cannonBall = cannonBalls.get(i);
					cannonBall.update();
					if (!cannonBall.active) {
						cannonBalls.removeIndex(i);
					}
				}

				for (int i = waves.size - 1; i >= 0; i--) {
					Wave wave = waves.get(i);
					wave.update();
					if (!wave.active) {
						waves.removeIndex(i);
					}
				}

				for (Island island : islands) {
					island.update();
				}

				for (int i = explosions.size - 1; i >= 0; i--) {
					Explosion ex = explosions.get(i);
					ex.update();
					// An explosion advances one stage every 0.07 seconds and is removed once its
					// stage reaches 6.
					if (ex.stage >= 6) {
						explosions.removeIndex(i);
					}
				}

				// Polygon and cannon are synced after movement so the next frame's collision tests
				// see the current pose.
				playerBounds.setPosition(playerPos.x, playerPos.y);
				playerBounds.setRotation(shipAngle - 90);

				updateCannonPosition();

				// The player wraps to the opposite side once 60 units past any world edge.
				if (playerPos.y < -60) {
					playerPos.y = 1024 + 60;
				} else if (playerPos.y > 1024 + 60) {
					playerPos.y = -60;
				}

				if (playerPos.x > 2048 + 60) {
					playerPos.x = -60;
				} else if (playerPos.x < -60) {
					playerPos.x = 2048 + 60;
				}

				camHandler.setTarget(playerPos.x, playerPos.y, 1);
				camHandler.update();
			}
		}
	}

	/**
	 * The cannon mount sits 40 units ahead of the ship centre along shipAngle.
	 */
	private void updateCannonPosition() {
		cannonPos.set(playerPos.x + MathUtils.cosDeg(shipAngle) * 40, playerPos.y + MathUtils.sinDeg(shipAngle) * 40);
	}

	private boolean islandCollision(float posX, float posY, float spdX, float spdY) {
		float frontX = posX + spdX;
		float frontY = posY + spdY;
		float front2X = posX + spdX * 35;
		float front2Y = posY + spdY * 35;
		for (Island island : islands) {
			if (island.bounds.contains(frontX, frontY) || island.bounds.contains(front2X, front2Y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);

		b.begin();

		// Water
		b.disableBlending();
		b.draw(waterR, 0, 0);
		b.draw(waterR, 1024, 0);
		b.draw(waterR, 0, 512);
		b.draw(waterR, 1024, 512);
		b.enableBlending();

		for (Wave wave : waves) {
			wave.draw();
		}

		for (Island island : islands) {
			island.draw();
		}

		for (Debris deb : debris) {
			deb.draw();
		}

		for (Pirate pirate : pirates) {
			pirate.draw();
		}

		// Player
		m.drawTexture(playerShipR, playerPos.x, playerPos.y, false, false, 1, shipAngle - 90);

		for (CannonBall cannonBall : cannonBalls) {
			cannonBall.draw();
		}

		b.draw(cannonR, cannonPos.x - a.w(cannonR) / 2f, cannonPos.y - 3, a.w(cannonR) / 2f, 3, a.w(cannonR),
				a.h(cannonR), 1, 1, shootAngle - 90);

		for (Pirate pirate : pirates) {
			pirate.drawCannon();
		}

		g.renderFlyingCoins();

		for (Explosion ex : explosions) {
			ex.draw();
		}

		for (Cloud cloud : clouds) {
			cloud.draw();
		}

		b.end();

		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();

		drawDefaultUI();

		// Joystick centres are restored here every frame, keeping the touch tests in update
		// aligned with where the joysticks are drawn.
		rightJoystick.setPosition(700, 90);
		leftJoystick.setPosition(100, 90);

		b.draw(hpBkR, 400 - a.w(hpBkR) / 2, 420);
		// Both the drawn width and the source region width scale with visualHp / 100, so the bar
		// is cropped, not squashed. Example: at 40 HP a bar 200 wide shows its left 80 pixels.
		b.draw(hpBarR.getTexture(), 400 - a.w(hpBarR) / 2, 432, 0, 0, (int) (a.w(hpBarR) * (visualHp / 100f)), a.h(hpBarR),
				1, 1, 0, hpBarR.getRegionX(), hpBarR.getRegionY(), (int) (hpBarR.getRegionWidth() * (visualHp / 100f)), hpBarR.getRegionHeight(),
				false, false);
		m.drawTexture(hpSkullR, 292, 438, .8f, 0);

		m.drawTexture(joystickBkR, leftJoystick.x, leftJoystick.y);
		m.drawTexture(joystickBkR, rightJoystick.x, rightJoystick.y);
		// Knobs are offset from the joystick centres by the current speed or aim distance, up to
		// 60 units.
		m.drawTexture(moveR, leftJoystick.x + MathUtils.cosDeg(shipAngle) * shipSpeed, leftJoystick.y + MathUtils.sinDeg(shipAngle) * shipSpeed);
		m.drawTexture(shootR, rightJoystick.x + MathUtils.cosDeg(shootAngle) * shootDst, rightJoystick.y + MathUtils.sinDeg(shootAngle) * shootDst);

		drawInstructions();
		b.end();

		// Drawn after the batch ends because drawGameOver begins its own batch for the text.
		drawGameOver();
	}

	/**
	 * Outlines the player, island and pirate polygons in red at 60 percent alpha with the shape
	 * renderer.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeRenderer.ShapeType.Line);

		if (playerBounds.getVertices().length > 0) {
			debug.polygon(playerBounds.getTransformedVertices());
		}

		for (Island island : islands) {
			if (island.bounds.getVertices().length > 0) {
				debug.polygon(island.bounds.getTransformedVertices());
			}
		}

		for (Pirate pirate : pirates) {
			if (pirate.bounds.getVertices().length > 0) {
				debug.polygon(pirate.bounds.getTransformedVertices());
			}
		}

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Fades the instructions panel in or out at 2 per second, so a full fade takes half a second.
	 * Taps count only once the panel is almost fully shown: play hides it and close leaves the
	 * screen.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += 2 * delta;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}

		if (!instructions && instrAlpha > 0) {
			instrAlpha -= 2 * delta;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}

		if (justTouched && instrAlpha >= .95f) {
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
	public void load() {
		g.app = this;

		communicator.showBanners(false);

		g.m.setOrientation(false);

		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		// While this is true, update does nothing but poll the asset manager.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/water.png", Texture.class);

		// Sounds
		manager.load("games/" + folder + "/cannon.mp3", Sound.class);
		manager.load("games/" + folder + "/explosion.mp3", Sound.class);
	}

	/**
	 * Stores progress, then advances loading; once the manager reports everything loaded, it
	 * fetches sounds, atlas regions and music and clears loadingAssets, which lets gameplay
	 * updates start.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();

		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

			cannonS = manager.get("games/" + folder + "/cannon.mp3", Sound.class);
			explosionS = manager.get("games/" + folder + "/explosion.mp3", Sound.class);

			hpBarR = atlas.findRegion("hpBar");
			instructionsR = atlas.findRegion("instructions");
			cannonR = atlas.findRegion("cannon");
			cannonBallR = atlas.findRegion("cannonBall");
			joystickBkR = atlas.findRegion("joystickBk");
			moveR = atlas.findRegion("move");
			shootR = atlas.findRegion("shoot");
			waveR = atlas.findRegion("wave");
			playerShipR = atlas.findRegion("playerShip");
			hpBkR = atlas.findRegion("hpBk");
			hpSkullR = atlas.findRegion("hpSkull");

			Tools.loadArray(atlas, debrisR, "debris");
			Tools.loadArray(atlas, explosionR, "explosion");
			Tools.loadArray(atlas, islandR, "island");
			Tools.loadArray(atlas, shipR, "ship");
			Tools.loadArray(atlas, cloudR, "cloud");

			// The water texture is wrapped in a 1024 by 512 region taken from its top-left corner,
			// matching the tile placement in draw.
			waterR = new TextureRegion(manager.get("games/" + folder + "/water.png", Texture.class), 1024, 512);

			loadingAssets = false;
		}
	}

	/**
	 * Stops gameplay updates and starts the transition whose listener calls reset.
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

			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			// Text is centred across the 800 wide UI at height 280, with line wrapping on.
			a.font.draw(b, victory ? "Victory!" : "Game\nOver", 0, 280, 800, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions panel fades out.
		float alpha = 1 - instrAlpha;

		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1, 0);

		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, -58);
	}

	void drawInstructions() {
		// Skipped when fully faded, so the batch colour is left untouched.
		if (instrAlpha == 0) {
			return;
		}

		b.setColor(1, 1, 1, instrAlpha);

		// Scaled around its centre by instrAlpha, so the panel grows as it fades in.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(1, 1, 1, 1);
	}

	public void playerHit(int type) {
		// Each damage type costs 10 HP: enemy cannonballs pass 1 and debris passes its size plus
		// 1, so up to 3 for 30 HP.
		playerHp -= 10 * type;
	}

	/**
	 * Polygon-circle overlap in world space: true if any edge, including the closing edge from the
	 * last vertex to the first, touches the circle, or if the circle's centre lies inside the
	 * polygon, which covers a circle wholly inside.
	 */
	public static boolean overlaps(Polygon polygon, Circle circle) {
		float[] vertices = polygon.getTransformedVertices();
		Vector2 center = new Vector2(circle.x, circle.y);
		float squareRadius = circle.radius * circle.radius;
		for (int i = 0; i < vertices.length; i += 2) {
			if (i == 0) {
				if (Intersector.intersectSegmentCircle(new Vector2(vertices[vertices.length - 2], vertices[vertices.length - 1]), new Vector2(
						vertices[i], vertices[i + 1]), center, squareRadius))
					return true;
			} else {
				if (Intersector.intersectSegmentCircle(new Vector2(vertices[i - 2], vertices[i - 1]), new Vector2(vertices[i], vertices[i + 1]),
						center, squareRadius))
					return true;
			}
		}
		return polygon.contains(circle.x, circle.y);
	}

	/**
	 * Adds the amount through g.addCoins, plays the coin sound and spawns one flying Coin per unit
	 * at the given world point.
	 */
	public void earnedCoins(int amount, float x, float y) {
		g.addCoins(amount);
		g.playSound(a.coinS);

		for (int i = 0; i < amount; i++) {
			g.coinArray.add(new Coin(g, x, y, .8f, true));
		}
	}

	/**
	 * Checks the island's 220 radius keep-out circle against every other island's, so island
	 * centres end up more than 440 units apart.
	 */
	boolean islandOverlap(Island island) {
		for (int i = islands.size - 1; i >= 0; i--) {
			Island other = islands.get(i);
			if (other != island && Intersector.overlaps(other.restrictedArea, island.restrictedArea)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Static obstacle: a polygon used for collisions and a keep-out circle used only for spacing
	 * at creation.
	 */
	class Island {
		Polygon bounds = new Polygon();
		Circle restrictedArea = new Circle();
		Vector2 pos = new Vector2();
		int type;

		Island() {
			type = MathUtils.random(2);
			if (type == 0) {
				// One fixed outline per type in local coordinates around pos; type also picks the
				// islandR image.
				float[] vertices = { -80, -130, 0, -105, 110, -140, 150, -50, 150, -10, 100, 40, 50, 130, -10, 140, -100, 80, -150, 20, -120, -80 };
				bounds.setVertices(vertices);
			} else if (type == 1) {
				float[] vertices = { -130, -120, 0, -110, 50, -115, 150, -50, 160, 10, 100, 45, 50, 80, -10, 120, -60, 110, -160, 40, -160, -80 };
				bounds.setVertices(vertices);
			} else if (type == 2) {
				float[] vertices = { 20, -65, 60, -75, 95, 60, 50, 85, -85, 30, -85, 10 };
				bounds.setVertices(vertices);
			}

			// Centres are kept at least 300 units from every world edge and re-rolled until they
			// clear the spawn circle and the other islands.
			pos.set(MathUtils.random(300f, 2048 - 300f), MathUtils.random(300f, 1024 - 300f));
			float radius = 220;
			restrictedArea.set(pos.x, pos.y, radius);
			while (Intersector.overlaps(playerStartArea, restrictedArea) || islandOverlap(this)) {
				pos.set(MathUtils.random(300f, 2048 - 300f), MathUtils.random(300f, 1024 - 300f));
				restrictedArea.setPosition(pos.x, pos.y);
			}
			bounds.setPosition(pos.x, pos.y);
		}

		void update() {
			bounds.setPosition(pos.x, pos.y);
		}

		void draw() {
			m.drawTexture(islandR[type], pos.x, pos.y);
		}
	}

	/**
	 * Short animation: stage indexes explosionR, and the explosion sound plays once at creation.
	 */
	class Explosion {
		float posX, posY;
		int stage;
		float timer;

		Explosion(float xPos, float yPos) {
			posX = xPos;
			posY = yPos;

			g.playSound(explosionS, 1);
		}

		void update() {
			timer += delta;
			if (timer > .07f) {
				timer = 0;
				stage++;
				if (stage > 6) {
					stage = 6;
				}
			}
		}

		void draw() {
			m.drawTexture(explosionR[stage], posX, posY);
		}
	}

	/**
	 * Floating debris in sizes 0 to 2 that drifts, wraps, bounces off islands, damages the player
	 * on contact and splits when shot.
	 */
	class Debris {
		Circle bounds;
		boolean active = true;
		int size;
		boolean split;

		float angle, velX, velY;
		float speed, rotation, rotationSpd;
		/**
		 * Collision radius, indexed by size.
		 */
		float[] RAD = { 15, 20, 32 };
		float waveCD, islandCollisionCD;

		Debris(float xPos, float yPos, int type) {
			bounds = new Circle();
			size = type;
			bounds.set(xPos, yPos, RAD[type]);
			// Only size 2 pieces re-roll their position; split pieces keep the parent's spot even
			// inside a keep-out area.
			if (size == 2) {
				while (restrictedOverlap()) {
					bounds.setPosition(MathUtils.random(0f, 2048f), MathUtils.random(0f, 1024f));
				}
			}

			rotation = MathUtils.random(360);
			rotationSpd = MathUtils.random(-1f, 1);
			angle = MathUtils.random(360);
			velX = MathUtils.cosDeg(angle);
			velY = MathUtils.sinDeg(angle);

			// Smaller pieces are faster: size 2 gets speed 10 to 30, size 1 gets 20 to 40 and size
			// 0 gets 30 to 50.
			int base = (2 - type) * 10;
			speed = MathUtils.random(base + 10, base + 30);
		}

		boolean restrictedOverlap() {
			if (Intersector.overlaps(playerStartArea, bounds)) {
				return true;
			}

			for (Island island : islands) {
				if (Intersector.overlaps(island.restrictedArea, bounds)) {
					return true;
				}
			}

			return false;
		}

		boolean islandOverlap() {
			for (Island island : islands) {
				if (overlaps(island.bounds, bounds)) {
					return true;
				}
			}

			return false;
		}

		void update() {
			rotation += rotationSpd * delta * 20;

			bounds.x += velX * delta * speed;
			bounds.y += velY * delta * speed;

			if (bounds.y < -40) {
				bounds.y = 1024 + 40;
			} else if (bounds.y > 1024 + 40) {
				bounds.y = -40;
			}

			if (bounds.x > 2048 + 40) {
				bounds.x = -40;
			} else if (bounds.x < -40) {
				bounds.x = 2048 + 40;
			}

			// On island contact the drift reverses, and a 2 second cooldown prevents reversing
			// again while the piece still overlaps.
			islandCollisionCD -= delta;
			if (islandCollisionCD <= 0 && islandOverlap()) {
				velX *= -1;
				velY *= -1;
				angle += 180;
				islandCollisionCD = 2;
			}

			// Touching the player deals (size + 1) * 10 damage and destroys the piece without
			// splitting, since split stays false.
			if (overlaps(playerBounds, bounds)) {
				playerHit(size + 1);

				active = false;
				explosions.add(new Explosion(bounds.x, bounds.y));
			}

			waveCD -= delta;
			if (waveCD < 0) {
				waveCD = .4f;
				// Negative speed sends the wake backwards along angle; its scale follows the
				// radius, 1 for the largest piece.
				waves.add(new Wave(bounds.x, bounds.y, angle, -speed * .5f, RAD[size] / 32, .5f));
			}
		}

		void draw() {
			m.drawTexture(debrisR[size], bounds.x, bounds.y, false, false, 1, rotation);
		}
	}

	/**
	 * Enemy ship. Type 2 circles the player at attackDistance and fires at it; other types wander,
	 * picking a new heading every 10 to 20 seconds and wrapping at the world edges.
	 */
	class Pirate {
		Vector2 pos = new Vector2(), cannonPos = new Vector2(), attackPos = new Vector2();
		Polygon bounds = new Polygon();
		boolean active = true;
		boolean turnRight = MathUtils.randomBoolean(), sinking;
		int type;
		int hp;
		float shipAngle, newAngle, speed, origSpeed;
		float changeAngleCD;
		float waveCD;
		float size = 1, alpha = 1;
		float attackDistance;
		float cannonAngle, cannonCD;
		float collisionT, attackAngle;

		Pirate() {
			type = MathUtils.random(4);
			shipAngle = newAngle = MathUtils.random(360);
			speed = origSpeed = MathUtils.random(50f, 120f);
			changeAngleCD = MathUtils.random(5f, 10f);
			attackDistance = MathUtils.random(220f, 240f);
			// Takes 5 to 8 player hits to sink.
			hp = MathUtils.random(5, 8);

			float width = 25 * 2;
			// Same outline as the player's ship, used for polygon collision with islands, the
			// player and cannonballs.
			float vertices[] = { -width * .5f, -50, width * .5f, -50, width * .5f, 25, 0, 55, -width * .5f, 25 };
			bounds.setVertices(vertices);
			pos.set(MathUtils.random(0, 2048), MathUtils.random(0, 1024));
			bounds.setPosition(pos.x, pos.y);

			while (!possibleSpawn()) {
				pos.set(MathUtils.random(0, 2048), MathUtils.random(0, 1024));
				bounds.setPosition(pos.x, pos.y);
			}
		}

		/**
		 * A spawn is valid when the hull overlaps no island polygon and stays clear of the
		 * player's start circle.
		 */
		boolean possibleSpawn() {
			for (Island island : islands) {
				if (Intersector.overlapConvexPolygons(island.bounds, bounds)) {
					return false;
				}
			}

			return !overlaps(bounds, playerStartArea);
		}

		void update() {
			// A sinking ship only shrinks at 0.5 per second and fades at 1 per second, becoming
			// inactive after one second at half size.
			if (sinking) {
				size -= delta * .5f;
				alpha -= delta;
				if (alpha <= 0) {
					active = false;
				}
				return;
			}

			bounds.setPosition(pos.x, pos.y);
			bounds.setRotation(shipAngle - 90);

			pos.x += MathUtils.cosDeg(shipAngle) * speed * delta;
			pos.y += MathUtils.sinDeg(shipAngle) * speed * delta;

			collisionT -= delta;

			// Looks 50 frames of movement ahead; on a hit it steers 10 degrees further each frame
			// in its fixed turn direction and turns faster for the next second.
			if (islandCollision(pos.x, pos.y, MathUtils.cosDeg(shipAngle) * 50 * speed * delta, MathUtils.sinDeg(shipAngle) * 50 * speed * delta)) {
				collisionT = 1;
				newAngle += turnRight ? 10 : -10;
			}

			// The attack point orbits the player at 10 degrees per second, opposite to the turn
			// direction.
			attackAngle += delta * 10 * (turnRight ? -1 : 1);
			attackPos.set(playerPos.x + MathUtils.cosDeg(attackAngle) * attackDistance, playerPos.y + MathUtils.sinDeg(attackAngle) * attackDistance);

			waveCD -= delta;
			if (waveCD < 0 && speed > 0) {
				waveCD = .3f;
				float spd = speed * .5f;
				waves.add(new Wave(pos.x + MathUtils.cosDeg(shipAngle - 180) * 35, pos.y + MathUtils.sinDeg(shipAngle - 180) * 35, shipAngle, spd, 1,
						1));
			}

			float distance = Vector2.dst(pos.x, pos.y, attackPos.x, attackPos.y);
			if (type == 2) {
				if (distance > 1) {
					newAngle = Tools.getAngle(pos.x, pos.y, attackPos.x, attackPos.y);
					// Speed eases off within 20 units of the attack point. Example: 10 units away
					// gives half of origSpeed.
					speed = origSpeed * MathUtils.clamp(distance / 20, 0, 1);
				} else {
					speed = 0;
				}
			} else {
				changeAngleCD -= delta;
				if (changeAngleCD < 0) {
					changeAngleCD = MathUtils.random(10f, 20f);
					newAngle = MathUtils.random(360);
				}
			}

			// shipAngle moves toward newAngle at 30 degrees per second, times 4 while collisionT
			// is positive and times 2 for type 2, and stops exactly on it.
			if (shipAngle > newAngle) {
				shipAngle -= delta * 30 * (collisionT > 0 ? 4 : 1) * (type == 2 ? 2 : 1);
				if (shipAngle < newAngle) {
					shipAngle = newAngle;
				}
			} else if (shipAngle < newAngle) {
				shipAngle += delta * 30 * (collisionT > 0 ? 4 : 1) * (type == 2 ? 2 : 1);
				if (shipAngle > newAngle) {
					shipAngle = newAngle;
				}
			}

			// Ramming the player ends the game at once, whatever its health.
			if (Intersector.overlapConvexPolygons(playerBounds, bounds)) {
				gameOver();
			}

			if (type == 2) {
				cannonPos.set(pos.x + MathUtils.cosDeg(shipAngle) * 40, pos.y + MathUtils.sinDeg(shipAngle) * 40);
				cannonAngle = Tools.getAngle(cannonPos.x, cannonPos.y, playerPos.x, playerPos.y);

				cannonCD -= delta;
				// Fires every 2.2 seconds at the player's centre from the bow cannon; the first
				// shot comes on the first update because cannonCD starts at 0.
				if (cannonCD < 0) {
					cannonCD = 2.2f;
					cannonBalls.add(new CannonBall(cannonPos.x + MathUtils.cosDeg(cannonAngle) * 6, cannonPos.y + MathUtils.sinDeg(cannonAngle) * 6,
							cannonAngle, false, 0, 0));
				}
			} else {
				// Only ships other than type 2 wrap, 65 units past the edges; type 2 follows its
				// attack point instead.
				if (pos.y < -65) {
					pos.y = 1024 + 65;
				} else if (pos.y > 1024 + 65) {
					pos.y = -65;
				}

				if (pos.x > 2048 + 65) {
					pos.x = -65;
				} else if (pos.x < -65) {
					pos.x = 2048 + 65;
				}
			}
		}

		void draw() {
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(shipR[type], pos.x, pos.y, false, false, size, shipAngle - 90);
			b.setColor(Color.WHITE);
		}

		void drawCannon() {
			if (type == 2) {
				b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
				b.draw(cannonR, cannonPos.x - a.w(cannonR) / 2f, cannonPos.y - 3, a.w(cannonR) / 2f, 3, a.w(cannonR),
						a.h(cannonR), size, size, cannonAngle - 90);
				b.setColor(Color.WHITE);
			}
		}

		/**
		 * Each hit removes 1 HP; at zero the ship starts sinking and pays 5 coins. The only caller
		 * skips sinking ships, so the payout happens once.
		 */
		public void takeDmg() {
			hp--;

			if (hp <= 0) {
				sinking = true;
				earnedCoins(5, pos.x, pos.y);
			}
		}
	}

	/**
	 * Fading wake sprite: it moves at constant velocity, grows by 1.5 per second and fades at 0.5
	 * per second, so a wake starting at alpha 1 lasts 2 seconds and one at 0.5 lasts 1.
	 */
	class Wave {
		float posX, posY, angle, velX, velY, size, alpha;
		boolean active = true;

		Wave(float xPos, float yPos, float angl, float speed, float size, float alpha) {
			angle = angl;
			this.alpha = alpha;
			this.size = size;
			posX = xPos;
			posY = yPos;
			velX = MathUtils.cosDeg(angle) * speed;
			velY = MathUtils.sinDeg(angle) * speed;
		}

		void update() {
			posX += velX * delta;
			posY += velY * delta;
			size += delta * 1.5f;
			alpha -= delta * .5f;
			if (alpha <= 0) {
				active = false;
			}
		}

		void draw() {
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(waveR, posX, posY, false, false, size, angle - 90);
			b.setColor(Color.WHITE);
		}
	}

	/**
	 * Projectile fired by the player or by a type 2 pirate; the player flag decides what it can
	 * hit.
	 */
	class CannonBall {
		Circle bounds = new Circle();
		boolean active = true;
		float speed;
		float velX, velY;
		float shipVelX, shipVelY;
		boolean player;

		CannonBall(float xPos, float yPos, float angle, boolean player, float spdX, float spdY) {
			this.player = player;
			shipVelX = spdX;
			shipVelY = spdY;
			velX = MathUtils.cosDeg(angle);
			velY = MathUtils.sinDeg(angle);

			// Player shots always make a sound; enemy shots only when fired inside the 800 by 480
			// view around the camera.
			if (player || (xPos > camHandler.getCam().position.x - 400 && xPos < camHandler.getCam().position.x + 400
					&& yPos > camHandler.getCam().position.y - 240 && yPos < camHandler.getCam().position.y + 240)) {
				g.playSound(cannonS, .7f);
			}

			bounds.set(xPos, yPos, 10);
			// Player balls travel 300 units per second, enemy balls 200.
			speed = player ? 300 : 200;
		}

		void update() {
			// shipVel is added unscaled each frame because it already holds a per-frame
			// displacement taken when the ball was fired.
			bounds.x += (velX * speed * delta) + shipVelX;
			bounds.y += (velY * speed * delta) + shipVelY;

			// Expires once it moves more than 10 units past the view around the camera.
			if (bounds.x < camHandler.getCam().position.x - 410 || bounds.x > camHandler.getCam().position.x + 410
					|| bounds.y < camHandler.getCam().position.y - 250 || bounds.y > camHandler.getCam().position.y + 250) {
				active = false;
			}

			for (Debris deb : debris) {
				// A player ball hitting debris marks it to split, pays 1 coin and explodes; the
				// split and removal happen in the outer debris loop.
				if (player && active && deb.active && Intersector.overlaps(bounds, deb.bounds)) {
					deb.split = true;
					deb.active = false;
					earnedCoins(1, bounds.x, bounds.y);
					explode();
				}
			}

			for (Pirate pirate : pirates) {
				if (player && pirate.active && !pirate.sinking) {
					if (overlaps(pirate.bounds, bounds)) {
						pirate.takeDmg();
						earnedCoins(1, bounds.x, bounds.y);
						explode();
					}
				}
			}

			// Enemy balls cost the player 10 HP on contact.
			if (!player && overlaps(playerBounds, bounds)) {
				playerHit(1);
				explode();
			}
		}

		private void explode() {
			active = false;
			explosions.add(new Explosion(bounds.x, bounds.y));
		}

		void draw() {
			m.drawTexture(cannonBallR, bounds.x, bounds.y);
		}
	}

	/**
	 * Decorative cloud drifting right at 10 to 20 units per second; once it is 100 units past the
	 * right edge it restarts at -100 with a new height.
	 */
	class Cloud {
		int type = MathUtils.random(1);
		float size = MathUtils.random(.6f, 1);
		float posX = MathUtils.random(-100, 2048 + 100);
		float posY = MathUtils.random(50, 1024 - 50);
		float speed = MathUtils.random(.5f, 1f);

		void update() {
			posX += delta * speed * 20;
			if (posX > 2048 + 100) {
				posX = -100;
				posY = MathUtils.random(50, 1024 - 50);
			}
		}

		void draw() {
			m.drawTexture(cloudR[type], posX, posY, false, false, size, 0);
		}
	}
}
