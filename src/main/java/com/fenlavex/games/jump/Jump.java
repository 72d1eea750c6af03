/*
 * Runs a vertical jumping minigame: the player is launched from a spring, lands on generated
 * platforms to bounce higher, and collects coins while avoiding monsters, spikes and pushing
 * particles until falling out of view. load() queues assets and shows the instructions, then each
 * update() first polls the asset manager and only runs gameplay after loading finishes and the
 * instructions are dismissed. Gameplay state (player position, speeds, maxY, difficulty, entity
 * lists) is shared by update(), createPlatform() and draw(), and reset() rebuilds it from scratch.
 * Entities are removed either by reverse index iteration or through deferred lists, so the lists
 * are never changed inside a for-each loop.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

public class Jump extends AppHandler {

	TextureRegion[] backgroundR = new TextureRegion[3];
	TextureRegion[] bkItemR = new TextureRegion[2],
			platformR = new TextureRegion[3], platformBrokenR = new TextureRegion[3],
			platformWeakR = new TextureRegion[3], sideItemR = new TextureRegion[4],
			bouncyR = new TextureRegion[3];

	TextureRegion instructionsR, starR, starShineR, jukeboxR, playR, rocketR,
			blackR, springTopR, springR, platformSpikesR, bandageR, groundR,
			gameOverR, alertR, snowR;

	/**
	 * BK_SPD is the parallax factor for the background: each unit the player climbs moves
	 * backgroundY down by 0.03.
	 */
	float FG_SPD = 0.08f, BK_SPD = 0.03f, SIDE_SPD = 0.2f;
	float deltaX, deltaY;

	/**
	 * Indices of the lower and upper stacked background tiles; they advance each time backgroundY
	 * wraps, and an index above 2 means the tile is drawn as a flat dark tint.
	 */
	int bkLow, bkHigh = 1;

	ShapeRenderer debug = new ShapeRenderer();
	Vector3 v3 = new Vector3();

	SkeletonData ballData, gingermanData, snowmanData, treeData, cannonData,
			catapultData;
	AnimationStateData cannonAnimData, catapultAnimData, gingerAnimData,
			ballAnimData, snowmanAnimData, treeAnimData;
	SkeletonRenderer renderer;

	ParticleEffectPool cannonEffectPool, catapultEffectPool;

	CoinManager coinManager;
	Foreground foreground;

	Random gen = new Random();

	int score, lastScore, bestScore, gingers;
	String rank;
	int theme, difficulty;

	ArrayList<Item> itemArray = new ArrayList<>();
	ArrayList<Monster> monsters = new ArrayList<>();
	ArrayList<Coin> coinArray = new ArrayList<>(), cToRemove = new ArrayList<>();
	ArrayList<Platform> platforms = new ArrayList<>(), toBeRemoved = new ArrayList<>();
	ArrayList<Particle> particleArray = new ArrayList<>();

	float playDeg, handOffset, time_remaining, sideForce;
	/**
	 * vSpeed is in units per second; maxY is the highest player y reached so far and drives the
	 * camera, score, difficulty and off-screen culling.
	 */
	float delta, hSpeed, vSpeed, vDelta, maxY, collisionT, springT;
	float gameOverT, gameOverX, blackOverlay, backgroundY;
	/**
	 * The rocket and monster cooldowns count down in seconds, and createPlatform only spawns one
	 * once its cooldown is below zero.
	 */
	float adTimer = 40, instrAlpha, tweenA,
			tweenTargetA, tweenOff, createRocketCD, starAlpha, createMonsterCD;

	boolean justTouched, crashed, isTouched, playing, moyIdle, gameOver,
			launchSpringActive, initialPlatforms, instructions;

	float launcherCliffDeg;

	Vector2 player = new Vector2();

	Platform pToBeRemoved;
	/**
	 * Y of the most recent main platform row; each createPlatform call raises it by
	 * PLATFORM_OFFSET before placing anything.
	 */
	float platformY;

	float jukeboxCD = 30;

	/**
	 * playerRect is a 10-unit-high strip at the feet, used for landing and item pickup;
	 * collisionRect covers the full 58-unit-high body and is used for hazards and coins.
	 */
	Rectangle playerRect = new Rectangle(), collisionRect = new Rectangle(); // one
																				// is
																				// shrunk

	Bone rotationBone; // Used to place bandages in the correct location

	static final int MUSIC = 20;
	static final String folder = "jump";
	protected static final float[] YELLOW = { 255, 221, 85 };
	protected static final float[] BLUE = { 46, 95, 168 };
	protected static final int PLATFORM_OFFSET = 220;

	Item rocket;

	float x, y;

	Sound moy_jumpS, spring_jumpS, jelly_jumpS, rocketS, rocket_finishS,
			hit_enemyS, platform_breakS, fallingS, gingerbreadS, ice_breakS,
			pushS;

	/**
	 * When the transition finishes, the round is reset so the next run starts from the launch pad.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int status) {
			reset();
		}
	};

	OrthographicCamera cam;

	AssetManager manager;

	/**
	 * Hit areas tested against the touch position: starting the launch, the instructions' play and
	 * close buttons, and the exit button (exitCirc also positions the exit button when drawn).
	 */
	Circle playGameCirc = new Circle(90, 145, 100),
			playCirc = new Circle(312, 245, 60),
			closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(443, 640, 34);

	float prevX, prevY;

	Transition transition;

	/**
	 * Builds the long-lived helpers once; per-run state is then set by reset(), and textures,
	 * sounds and skeletons arrive later through load() and updateAssets().
	 */
	public Jump(Game game) {
		super(game);

		coinManager = new CoinManager(game);

		manager = new AssetManager();

		foreground = new Foreground(this);

		cam = new OrthographicCamera(480, 800);

		renderer = new SkeletonRenderer();

		// Each pool starts with 2 effect copies and keeps at most 10 freed ones for reuse.
		ParticleEffect pe = new ParticleEffect();
		pe.load(Gdx.files.internal("games/jump/data/cannonFlame"),
				Gdx.files.internal("games/jump/data"));
		cannonEffectPool = new ParticleEffectPool(pe, 2, 10);

		ParticleEffect pe2 = new ParticleEffect();
		pe2.load(Gdx.files.internal("games/jump/data/catapultFlame"),
				Gdx.files.internal("games/jump/data"));
		catapultEffectPool = new ParticleEffectPool(pe2, 2, 10);

		reset();

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	void activateRocket(Item item) {
		rocket = item;
	}

	/**
	 * Leaving the rocket sets an upward speed of 500, so the player keeps rising briefly before
	 * gravity takes over again.
	 */
	void deactivateRocket() {
		rocket = null;
		vSpeed = 500;
	}

	/**
	 * Returns every run variable to its start value, disposes monsters and particles, and
	 * regenerates the opening platforms.
	 */
	void reset() {
		gameOver = false;

		difficulty = 0;

		foreground.reset();
		moyIdle = true;
		playing = false;
		crashed = false;
		launchSpringActive = false;
		springT = 0;
		initialPlatforms = true;
		backgroundY = 0;
		bkLow = 0;
		bkHigh = 1;
		createRocketCD = 0;
		handOffset = 0;
		sideForce = 0;

		// Particles are destroyed before the list is cleared so each one can release what it
		// holds.
		for (int i = 0; i < particleArray.size(); i++)
			particleArray.get(i).destroy();
		particleArray.clear();

		tweenA = 0;
		tweenTargetA = 1;

		cam.position.set(240, 400, 0);

		score = 0;
		player.set(105, 88);
		maxY = cam.position.y;

		hSpeed = 0;
		vSpeed = 0;
		starAlpha = 0;

		platforms.clear();
		coinArray.clear();
		itemArray.clear();
		rocket = null;
		for (Monster monster : monsters)
			monster.dispose();
		monsters.clear();
		// Starting at 380, the first call raises platformY to 600 and lays the three fixed launch
		// platforms; the next three calls add rows at 820, 1040 and 1260.
		platformY = 380;
		for (int i = 0; i < 4; i++) {
			createPlatform();
		}
	}

	@Override
	public void update(float delta) {
		// Input is copied into fields first so every step in this frame, including
		// updateInstructions(), sees the same touch state.
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// Until the asset manager reports completion, nothing else runs.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);

		updateInstructions();
		updatePlayerBounds();
		
		// While the instructions are showing, only the fade and button checks above have run.
		if (instructions) {
			return;
		}
		
		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// ////////////////////////////////// END INSTRUCTIONS
		// ///////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////


		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				leave();
			}
		}
		
		createRocketCD -= delta;
		createMonsterCD -= delta;

		jukeboxCD -= delta;

		// In the idle state the game waits for a tap inside playGameCirc, and nothing else moves
		// until then.
		if (moyIdle) {
			if (m.justTouched) {
				if (playGameCirc.contains(m.x, m.y)) {
					moyIdle = false;
				}
			}

			return;
		}

		// handOffset grows by 200 per second, so the push animation takes 0.075 s; when it reaches
		// 15 the player is pushed right at 150 and given a 400 upward jump.
		if (handOffset < 15) {
			handOffset += delta * 200;
			if (handOffset >= 15) {
				pushS.play();
				hSpeed = 150;
				jump(400);
			}
			return;
		} else {
			// Gravity of 1250 units/s² is applied only while vSpeed is above -600, which caps the
			// fall speed at about that value.
			if (vSpeed > -600)
				vSpeed -= (1250) * delta;
		}

		if (playing && gameOverT <= 0) {
			// Steering starts only once the launch has finished and no game over is pending: arrow
			// keys give ±380 on desktop, and the accelerometer's x axis scaled by -160 is used
			// elsewhere.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				if (Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT)) {
					hSpeed = -(160 * 2.375f);
				} else if (Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT)) {
					hSpeed = (160 * 2.375f);
				} else
					hSpeed = 0;
			} else
				hSpeed = (Gdx.input.getAccelerometerX() * -160);

			// While a rocket is active it takes the steering instead and is kept between x = 28
			// and x = 412.
			if (rocket != null) {
				rocket.bounds.x += hSpeed * delta;
				if (rocket.bounds.x > 480 - 68) {
					rocket.bounds.x = 480 - 68;
				} else if (rocket.bounds.x < 66 - 38) {
					rocket.bounds.x = 66 - 38;
				}
			}
		}

		if (!playing) {
			updateMoyLaunch();
		}

		// sideForce decays toward zero by 60 per second; it is added to x once per frame rather
		// than scaled by delta, so a push of 20 moves the player 20 units in the first frame and
		// dies out after one third of a second.
		if (sideForce > 0) {
			sideForce -= 60 * delta;
			if (sideForce < 0)
				sideForce = 0;
		} else if (sideForce < 0) {
			sideForce += 60 * delta;
			if (sideForce > 0)
				sideForce = 0;
		}

		// With a rocket active, the player's position is pinned to the rocket further down
		// instead.
		if (rocket == null) {
			player.y += vSpeed * delta;
			player.x += (hSpeed * delta) + sideForce;
		}

		// Horizontal wrap-around: leaving the left edge past -66 reappears at 480, and the
		// reverse.
		if (player.x < -66)
			player.x = 480;
		if (player.x > 480)
			player.x = -66;

		// Falling 500 units below the highest point ends the run; the gameOverT check makes this
		// fire once per run.
		if (player.y < maxY - 500 && gameOverT <= 0) {
			gameOver();
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// //////////////////////////////////// GAME OVER
		// ///////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////

		if (gameOverT > 0) {
			// After the 2-second game over countdown the round restarts.
			gameOverT -= delta;
			if (gameOverT <= 0) {
				reset();
			}
		}

		// Calculate Score and Velocity
		vDelta = 0;
		// Only new height counts: vDelta is how far maxY rose this frame, which feeds both score
		// and background scroll; difficulty steps up every 3000 units, e.g. maxY 6500 gives
		// difficulty 2.
		if (player.y > maxY) {
			vDelta = (player.y - maxY);
			maxY = player.y;
			difficulty = MathUtils.floor(maxY / 3000.0f);
		}

		score += vDelta;

		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// //////////////////////////////// BACKGROUND SCROLL
		// ///////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////

		foreground.update(delta);

		// When the tile offset passes -1024 it wraps back by one tile height and both indices
		// shift up, so one background lasts about 1024 / 0.03 ≈ 34,133 units of climb.
		backgroundY -= vDelta * BK_SPD;
		if (backgroundY < -1024) {
			backgroundY += 1024;
			if (bkLow == 0) {
				bkLow = 1;
				bkHigh = 2;
			} else if (bkLow == 1) {
				bkLow = 2;
				bkHigh = 3;
			} else if (bkLow == 2) {
				bkLow = 3;
			}
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// ////////////////////////////////////// CAMERA
		// ///////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////

		
		//Smooth camera movement
		v3.set(240, maxY, 0);
		// The camera moves half the remaining distance toward maxY each frame, so it follows the
		// highest point rather than the player and never scrolls back down.
		cam.position.lerp(v3, 0.5f);

		cam.update();

		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// ///////////////////////////////////// ITEM UPDATE
		// ///////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////

		for (int i = itemArray.size() - 1; i >= 0; i--) {
			// Reverse index iteration lets items be removed in place; an item is activated when
			// the feet strip touches it, but never during a crash, a pending game over or an
			// active rocket.
			Item item = itemArray.get(i);
			item.update(delta);
			if (rocket == null && item.active) {
				if (Intersector.overlaps(playerRect, item.bounds)) {
					if (!crashed && gameOverT <= 0) {
						item.activate();
					}
				}
			}
			// Items more than 650 units below the highest point are culled.
			if (item.bounds.y < maxY - 650) {
				itemArray.remove(i);
			}
		}

		// While riding a rocket the player sits at a fixed offset from it, and vSpeed is held at
		// 1500 so landing checks (vSpeed <= 0) cannot fire.
		if (rocket != null) {
			player.x = rocket.bounds.x + 2;
			player.y = rocket.bounds.y + 10;
			vSpeed = 1500;
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// ////////////////////////////////// PARTICLES
		// /////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////

		for (int i = particleArray.size() - 1; i >= 0; i--) {
			Particle particle = particleArray.get(i);
			particle.update(delta);
			if (rocket == null && particle.active) {
				if (Intersector.overlaps(particle.bounds, collisionRect)) {
					if (!crashed) {
						particle.hit();
						// Particle type 0 pushes the player right by 20 and type 1 left by 22.
						if (particle.type == 0)
							pushMoySideWays(20.0f);
						else if (particle.type == 1)
							pushMoySideWays(-22.0f);
					}
				}
			}
			// Particles that have moved past x = 550 or fallen 450 below maxY are destroyed and
			// removed.
			if (particle.bounds.x > 550 || particle.bounds.y < maxY - 450) {
				particle.destroy();
				particleArray.remove(i);
			}
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// /////////////////////////////////////// ENEMIES
		// ///////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////

		for (int i = monsters.size() - 1; i >= 0; i--) {
			Monster monster = monsters.get(i);
			monster.update(delta);

			// Any monster touch crashes the player unless a rocket is active; once crashed,
			// platforms no longer catch the player, so the fall leads to game over.
			if (Intersector.overlaps(monster.bounds, collisionRect)
					&& rocket == null) {
				if (!crashed && gameOverT <= 0) {
					crash();
				}
			}
			if (monster.bounds.y < maxY - 650) {
				monster.dispose();
				monsters.remove(i);
			}
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// /////////////////////////////////////// PLATFORM
		// ///////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////
		for (Platform p : platforms) {
			p.update(delta);

			// Spiked platforms crash the player on body contact unless already crashed or on a
			// rocket.
			if (Intersector.overlaps(collisionRect, p.collBounds)) {
				if (!p.spikes || crashed || rocket != null) {
				} else {
					if (gameOverT <= 0) {
						crash();
					}
				}
			}

			// A landing needs the player falling (vSpeed <= 0), the feet strip on the platform and
			// the platform fully opaque; broken platforms fall without a bounce, weak ones fall
			// but still give a jump of 800.
			if (vSpeed <= 0 && Intersector.overlaps(playerRect, p.collBounds)
					&& !crashed) {
				if (p.alpha == 1) {
					if (gameOverT <= 0) {
						if (p.broken) {
							p.startFalling();
							platform_breakS.play(1);
						} else if (p.weak) {
							p.startFalling();
							ice_breakS.play(0.5f);
							jump(800);
						} else {
							jump(800);
							moy_jumpS.play(0.5f);
						}
					}
				}
			}

			// Platforms are queued for removal instead of removed here because changing the list
			// inside this for-each loop would throw a ConcurrentModificationException.
			if (p.collBounds.y < maxY - 400 - 21 || p.alpha <= 0) {
				toBeRemoved.add(p);
			}
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// //////////////////////////////////////// COINS
		// ///////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////

		for (Coin c : coinArray) {
			c.update(delta);
			if (Intersector.overlaps(c.bounds, collisionRect)) {
				if (!crashed && gameOverT <= 0) {
					// A normal coin is worth 2 and a golden one 5, credited both to g and to the
					// floating coin display.
					int amount = 2;
					if (c.golden) {
						amount = 5;
					}

					g.addCoins(amount);
					coinManager.addCoins(amount, c.bounds.x, c.bounds.y);

					g.playSound(a.coinS);

					// Collected coins are removed after the loop for the same reason as platforms.
					cToRemove.add(c);
				}
			}

		}

		collisionT -= delta;
		coinManager.update(delta);

		if (cToRemove.size() > 0) {
			for (Coin c : cToRemove) {
				coinArray.remove(c);
			}

			cToRemove.clear();
		}

		// Only removing a type 0 or type 2 platform creates a new row, so each main row that
		// scrolls away is replaced by exactly one new row, while extra platforms of other types
		// are not replaced.
		if (toBeRemoved.size() > 0) {
			for (Platform p : toBeRemoved) {
				platforms.remove(p);
				if (p.type == 0 || p.type == 2) {
					createPlatform();
				}
			}

			toBeRemoved.clear();
		}

		// Bounds are refreshed again so draw() and the next frame's checks use the final position.
		updatePlayerBounds();
	}

	private void updatePlayerBounds() {
		// Both rectangles share the player's bottom-left corner and a 50-unit width and differ
		// only in height.
		playerRect.set(player.x, player.y, 50, 10);
		collisionRect.set(player.x, player.y, 50, 58);
	}

	/**
	 * Replaces any remaining push instead of adding to it; update() then decays it to zero.
	 */
	void pushMoySideWays(float force) {
		sideForce = (force);
	}

	/**
	 * Only sets the crashed flag and plays the hit sound; the fall to game over comes from
	 * gravity.
	 */
	void crash() {
		crashed = true;
		hit_enemyS.play();
	}

	/**
	 * A jump only ever raises vSpeed, so jump(800) while already rising at 1200 does nothing, and
	 * collisionT is reset only when the jump takes effect.
	 */
	public void jump(float force) {
		if (vSpeed < force) {
			vSpeed = (force);
			collisionT = 0.25f;
		}
	}

	/**
	 * Moves tweenA toward tweenTargetA at one unit per second, clamped to 0..1.
	 */
	void updateTweenAlpha() {
		if (tweenA < tweenTargetA) {
			tweenA += delta;
			if (tweenA > 1)
				tweenA = 1;
		} else if (tweenA > tweenTargetA) {
			tweenA -= delta;
			if (tweenA < 0)
				tweenA = 0;
		}
	}

	/**
	 * Records the score and best score and starts the 2-second countdown after which update()
	 * resets the round.
	 */
	void gameOver() {
		fallingS.play();

		gameOverX = player.x;
		// Keeps the game over banner fully on screen horizontally, between 0 and 480 minus its
		// width.
		if (gameOverX < 0)
			gameOverX = 0;
		else if (gameOverX > 480 - a.w(gameOverR))
			gameOverX = 480 - a.w(gameOverR);

		lastScore = score;

		if (lastScore > bestScore) {
			bestScore = lastScore;
		}

		gameOverT = 2;
		blackOverlay = 4;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////// PLATFORM CREATION
	// ///////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	public void createPlatform() {
		// Places one main row 220 units above the previous one at a random x in 0..390, then adds
		// at most one extra group: an item platform, a monster with its platforms, or a few plain
		// extra platforms.
		float x = gen.nextFloat() * 390;
		platformY += PLATFORM_OFFSET;
		Platform p;
		int platformCount = 0;
		float offset = 0;
		// The first row after reset lays three fixed platforms 100 units apart instead of a random
		// one, and p stays null so nothing is attached to it.
		if (initialPlatforms) {
			initialPlatforms = false;
			for (int i = 0; i < 3; i++) {
				platforms.add(new Platform(this, 93.5f + (i * 100), platformY,
						0));
			}
			p = null;
		} else if (difficulty > 1 && gen.nextFloat() < 0.05f
				&& createRocketCD < 0) {

			// From difficulty 2, a 5% chance (at most once every 20 seconds) makes the row a
			// single type 2 platform with nothing else on it.
			platforms.add(new Platform(this, x, platformY, 2));
			createRocketCD = 20;
			return;
		} else {
			p = new Platform(this, x, platformY, 0);
			platforms.add(p);
		}

		// Some platforms have certain items on them
		if (difficulty > 1 && gen.nextFloat() < 0.2f) {
			// A 20% chance adds a type 1 platform one third of the gap (about 73 units) above the
			// row.
			float tempx = gen.nextFloat() * 390;
			float tempY = platformY + (PLATFORM_OFFSET / 3f);
			platforms.add(new Platform(this, tempx, tempY, 1));
		} else if (difficulty > 1 && gen.nextFloat() < 0.5f
				&& createMonsterCD < 0) {
			// Monster types 0 to 5; types 4 and 5 are pinned to the left and right edges, and
			// types 2 to 5 also get a type 3 platform at the monster's position.
			int type = gen.nextInt(6);
			createMonsterCD = 10;
			float tempx = gen.nextFloat() * 390;
			float tempY = platformY + (PLATFORM_OFFSET / 3f) + gen.nextFloat();
			if (type == 4)
				tempx = 0;
			else if (type == 5)
				tempx = 399;

			if (type != 1 && type != 0) {
				platforms.add(new Platform(this, tempx, tempY, 3));
			}

			// The row's main platform is made to stay still while a monster is near it.
			if (p != null)
				p.moving = false;
			monsters.add(new Monster(this, tempx, tempY, type));
			float px;
			// A second type 3 platform goes 198 units to the side of the main one, to the left
			// when the main x is over 200 and to the right otherwise.
			if (x > 200)
				px = x - 198;
			else
				px = x + 198;
			platforms.add(new Platform(this, px, platformY, 3));
		} else {

			// Create "difficulty" amount of platforms, up to 3 since we already
			// made the main platform
			platformCount = (3 - (difficulty));

			// Extra plain platforms shrink with difficulty: 3 at difficulty 0, 2 at difficulty 1,
			// and from difficulty 2 there is a 40% chance of 1 and otherwise none.
			if (platformCount < 1) {
				if (gen.nextFloat() < 0.4f) {
					platformCount = 1;
				} else {
					platformCount = 0;
				}

			}

			// A single extra platform is lifted by 55; two get a random lift of 0 to 55
			// (PLATFORM_OFFSET / 4 is integer division); three get none.
			if (platformCount == 1) {
				offset = 55;
			} else if (platformCount < 3) {
				offset = 0 + (gen.nextFloat() * (PLATFORM_OFFSET / 4));
			}

			for (int i = 1; i <= platformCount; i++) {
				float tempx = gen.nextFloat() * 390;
				// Extras are stacked 55 units apart above the row with up to 5 units of jitter,
				// e.g. one extra lands about 110 above platformY.
				float tempY = platformY + (i * 55) + (gen.nextFloat() * 5);
				platforms.add(new Platform(this, tempx, tempY + offset, -1));
			}
		}
	}

	/**
	 * Works out the pet's movement since the last call as an angle and distance and passes them,
	 * the distance scaled by 3.2, to g.pet.moveEyes.
	 */
	private void moveEyes() {
		float degrees = MathUtils.atan2(g.pet.spine.getY() - prevY,
				g.pet.spine.getX() - prevX)
				* MathUtils.radiansToDegrees;

		deltaX = Math.abs(g.pet.spine.getX() - prevX);
		deltaY = Math.abs(g.pet.spine.getY() - prevY);

		float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

		g.pet.moveEyes(degrees, distance * 3.2f);

		prevX = g.pet.spine.getX();
		prevY = g.pet.spine.getY();
	}

	@Override
	public void draw() {
		// Drawing runs in three passes: the background and foreground in fixed 480x800 screen
		// space, the world through the following camera, then overlays and UI in screen space
		// again.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);

		b.begin();

		// Blending is off for the opaque background tiles and turned back on before anything
		// translucent is drawn.
		b.disableBlending();

		int round = MathUtils.round(backgroundY);

		// Tiles with an index above 2 are drawn as a.whiteR tinted to a fixed dark colour, and the
		// colour is reset to white afterwards.
		if (bkLow > 2)
			b.setColor(12.0f / 255, 31.0f / 255, 45.0f / 255, 1);
		b.draw(bkLow <= 2 ? backgroundR[bkLow] : a.whiteR, 0, round,
				480, 1024);

		if (bkHigh > 2)
			b.setColor(12.0f / 255, 31.0f / 255, 45.0f / 255, 1);

		b.draw(bkHigh <= 2 ? backgroundR[bkHigh] : a.whiteR, 0,
				round + 1024, 480, 1024);

		b.setColor(Color.WHITE);

		b.enableBlending();

		foreground.drawStars();

		foreground.draw();

		foreground.drawSideItem();

		b.end();

		cam.update();
		b.setProjectionMatrix(cam.combined);

		b.begin();
		b.draw(groundR, 0, 0);
		// The spring's height goes from half size at springT 0 to full size at springT 1,
		// following the elastic curve, and its top moves with it.
		b.draw(springR, 210, 30, a.w(springR), a.h(springR)
				* (0.5f + (computeElastic(springT) * 0.5f)));
		b.draw(springTopR, 206, (a.h(springR) * 0.5f)
				* computeElastic(springT) + 53);

		playDeg += 100 * delta;
		// The hand image bobs by up to 3 units and slides right by handOffset during the push.
		b.draw(playR, -100 + (3 * MathUtils.cosDeg(playDeg)) + handOffset,
				95);

		launcherCliffDeg += 40 * delta;

		// Draw platforms
		for (Platform p : platforms)
			p.draw();

		for (Item item : itemArray) {
			if (item != rocket)
				item.draw();
		}

		coinManager.draw();

		// Draw coins
		for (Coin c : coinArray) {
			c.draw();
		}

		for (Particle particle : particleArray) {
			particle.draw();
		}

		for (Monster monster : monsters)
			monster.draw();

		// Draw rocket
		if (rocket != null)
			rocket.draw();

		// Here, we should track what direction the player is moving and make
		// his eyes focus in that direction
		moveEyes();

		g.pet.setSize(0.30f);
		// The pet is drawn horizontally centred on the player's rectangle at 30% scale.
		g.pet.draw(playerRect.x + (playerRect.width / 2.0f), playerRect.y, delta);
		
		if (crashed) {
			// The bandage follows rotationBone, so it is drawn at the pet's current pose.
			b.draw(bandageR, rotationBone.getWorldX() - 5,
					rotationBone.getWorldY() + 4);
		}

		b.end();
		// Switching back to screen space so the alert, banner and UI stay fixed on screen.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();

		if (monsters.size() > 0) {
			// When the oldest monster is still more than 400 units above maxY, an alert is pinned
			// to the top edge at its x.
			if (monsters.get(0).skel.getY() > maxY + 400) {
				b.draw(alertR, monsters.get(0).skel.getX()
						- (a.w(alertR) / 2.0f), 800 - a.h(alertR));
			}
		}

		if (gameOverT > 0) {
			b.draw(gameOverR, gameOverX, 0);
		}
		
		
		drawDefaultUI();
		
		drawInstructions();


		b.end();

		// Called after the batch has ended because it begins its own batch for the text.
		drawGameOver();
	}

	@SuppressWarnings("unused")
	private void drawDebug() {
		// Draws semi-transparent rectangles over the feet strip, platform collision boxes and body
		// box, plus each monster's own debug shapes, using the camera's projection.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(playerRect.x, playerRect.y, playerRect.width,
				playerRect.height);
		for (Platform p : platforms) {
			debug.rect(p.collBounds.x, p.collBounds.y, p.collBounds.width,
					p.collBounds.height);
		}
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.rect(collisionRect.x, collisionRect.y, collisionRect.width,
				collisionRect.height);

		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.5f);
		for (Monster monster : monsters) {
			monster.drawDebug(debug);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Runs until playing is true: stops the push's drift past x = 200, fires the spring once the
	 * player drops to y 63, and animates it for one second.
	 */
	void updateMoyLaunch() {

		if (player.x > 200) {
			hSpeed = 0f;
		}

		// After the 400 push jump the player falls back below 63, which triggers the 1200 launch
		// jump; after that vSpeed is positive, so the jump does not repeat while rising.
		if (player.y <= 88 - 25) {
			jump(1200);
			spring_jumpS.play();

			launchSpringActive = true;
		}

		if (launchSpringActive) {
			springT += delta;

			// Play starts only once the spring animation reaches 1, so steering is disabled during
			// the launch.
			if (springT >= 1) {
				springT = 1;
				playing = true;
			}
		}
	}

	/**
	 * Elastic ease-out: returns exactly 0 and 1 at the ends and otherwise a decaying sine added to
	 * 1 that overshoots and settles; for example, progress 0.5 gives 2^-5 × sin(150°) + 1 ≈
	 * 1.0156.
	 */
	final float computeElastic(float progress) {
		float amplitude = 1;
		float period = 0.3f;
		return (progress == 0 || progress == 1 ? progress
				: (float) (amplitude
						* Math.pow(2, -10 * progress)
						* Math.sin((progress - (0.047746483f * (float) Math
								.asin(1.0f / amplitude))) * (2 * 3.1415927f)
								/ period) + 1));
	}

	@Override
	public void load() {
		// The instructions start fully visible, and assets are queued last; update() only polls
		// them until loading completes.
		g.app = this;

		g.m.setOrientation(true);
		
		instrAlpha = 1.0f;
		instructions = true;

		reset();

		loadAssets();
	}

	/**
	 * Only queues files; nothing can be read from the manager until updateAssets sees
	 * manager.update() return true.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		String folder = "games/" + this.folder;

		manager.load("music/music" + MUSIC + ".mp3", Music.class);

		manager.load(folder + "/items.atlas", TextureAtlas.class);

		for (int i = 0; i < 3; i++) {
			manager.load(folder + "/backgrounds/bk" + i + ".png", Texture.class);
		}

		manager.load(folder + "/ball/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/gingerman/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/snowman/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/tree/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/cannon/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/catapult/skeleton.atlas", TextureAtlas.class);

		manager.load(folder + "/sounds/falling.mp3", Sound.class);
		manager.load(folder + "/sounds/gingerbread.mp3", Sound.class);
		manager.load(folder + "/sounds/hit_enemy.mp3", Sound.class);
		manager.load(folder + "/sounds/ice_break.mp3", Sound.class);
		manager.load(folder + "/sounds/jelly_jump.mp3", Sound.class);
		manager.load(folder + "/sounds/moy_jump.mp3", Sound.class);
		manager.load(folder + "/sounds/platform_break.mp3", Sound.class);
		manager.load(folder + "/sounds/rocket.mp3", Sound.class);
		manager.load(folder + "/sounds/rocket_finish.mp3", Sound.class);
		manager.load(folder + "/sounds/spring_jump.mp3", Sound.class);
		manager.load(folder + "/sounds/push.mp3", Sound.class);
	}

	/**
	 * Frees monster skeleton resources and unloads everything held by the asset manager.
	 */
	@Override
	public void dispose() {
		for (Monster monster : monsters)
			monster.dispose();
		monsters.clear();
		manager.clear();
	}

	/**
	 * Polls loading each frame; once everything is loaded it copies the regions, textures, sounds
	 * and skeleton data into fields in one go.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));

			String folder = "games/" + this.folder;

			TextureAtlas items = manager.get(folder + "/items.atlas",
					TextureAtlas.class);

			instructionsR = items.findRegion("instructions");
			groundR = items.findRegion("ground");
			starR = items.findRegion("star");
			starShineR = items.findRegion("starShine");
			snowR = items.findRegion("snow");
			jukeboxR = items.findRegion("jukebox");
			playR = items.findRegion("play");
			rocketR = items.findRegion("rocket");
			springTopR = items.findRegion("springTop");
			springR = items.findRegion("spring");
			bandageR = items.findRegion("bandage");
			gameOverR = items.findRegion("gameOver");
			alertR = items.findRegion("alert");
			platformSpikesR = items.findRegion("platformSpikes");

			Tools.loadArray(items, platformR, "platform");
			Tools.loadArray(items, platformBrokenR, "platformBroken");
			Tools.loadArray(items, platformWeakR, "platformWeak");
			Tools.loadArray(items, bkItemR, "bkItem");
			Tools.loadArray(items, sideItemR, "sideItem");
			Tools.loadArray(items, bouncyR, "bouncy");

			for (int i = 0; i < 3; i++) {
				Texture texture = manager.get(folder + "/backgrounds/bk" + i
						+ ".png", Texture.class);
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				backgroundR[i] = new TextureRegion(texture, 0, 0, 480, 1024);
			}

			fallingS = manager.get(folder + "/sounds/falling.mp3",
					Sound.class);
			gingerbreadS = manager.get(folder + "/sounds/gingerbread.mp3",
					Sound.class);
			hit_enemyS = manager.get(folder + "/sounds/hit_enemy.mp3",
					Sound.class);
			ice_breakS = manager.get(folder + "/sounds/ice_break.mp3",
					Sound.class);
			jelly_jumpS = manager.get(folder + "/sounds/jelly_jump.mp3",
					Sound.class);
			moy_jumpS = manager.get(folder + "/sounds/moy_jump.mp3",
					Sound.class);
			platform_breakS = manager.get(
					folder + "/sounds/platform_break.mp3", Sound.class);
			rocketS = manager.get(folder + "/sounds/rocket.mp3",
					Sound.class);
			rocket_finishS = manager.get(
					folder + "/sounds/rocket_finish.mp3", Sound.class);
			spring_jumpS = manager.get(folder + "/sounds/spring_jump.mp3",
					Sound.class);
			pushS = manager.get(folder + "/sounds/push.mp3", Sound.class);

			ballData = loadSpineData("/ball");
			gingermanData = loadSpineData("/gingerman");
			snowmanData = loadSpineData("/snowman");
			treeData = loadSpineData("/tree");
			cannonData = loadSpineData("/cannon");
			catapultData = loadSpineData("/catapult");

			cannonAnimData = new AnimationStateData(cannonData);
			catapultAnimData = new AnimationStateData(catapultData);
			gingerAnimData = new AnimationStateData(gingermanData);
			treeAnimData = new AnimationStateData(treeData);
			ballAnimData = new AnimationStateData(ballData);
			snowmanAnimData = new AnimationStateData(snowmanData);

			// loadingAssets is cleared only after every field is set, so gameplay code never runs
			// with unfilled assets.
			loadingAssets = false;

			rotationBone = g.pet.spine.rotationBone;
		}
	}

	/**
	 * item starts with a slash, e.g. "/ball" gives games/jump/ball/skeleton.atlas, which must
	 * already be loaded, with skeleton.json read from the same folder.
	 */
	SkeletonData loadSpineData(String item) {
		TextureAtlas atlas = manager.get("games/" + folder + item
				+ "/skeleton.atlas", TextureAtlas.class);

		SkeletonJson json = new SkeletonJson(atlas);
		return json.readSkeletonData(Gdx.files.internal("games/" + folder
				+ item + "/skeleton.json"));
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out, its alpha being 1 - instrAlpha.
		float instructionsAlpha = (1 - instrAlpha);
		b.setColor(1, 1, 1, instructionsAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	/**
	 * Draws the transition and, only while gameOver is set, a centred Game Over caption.
	 */
	private void drawGameOver() {
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center,
					true);
			b.end();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////// INSTRUCTIONS
	// ///////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	
	void updateInstructions() {
		// instrAlpha moves toward 1 while instructions are shown and toward 0 after, at 2 per
		// second, so each fade takes half a second.
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1) {
					instrAlpha = 1;
				}
			}
		}

		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0) {
					instrAlpha = 0;
				}
			}
		}
		
		// Taps register only once the panel is at least 95% faded in: play hides the instructions
		// and close leaves the game.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
				
			} else if (closeCirc.contains(x,y)) {
				leave();
			}
		}
	}

	void drawInstructions() {		
		
		if (instrAlpha == 0) {
			return;
		}
		
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha about its centre, so it grows and shrinks as it fades.
		b.draw(instructionsR, 245 - (a.w(instructionsR) / 2.0f), 200,
				a.w(instructionsR) / 2.0f, a.h(instructionsR) / 2.0f,
				a.w(instructionsR), a.h(instructionsR) / 1.0f,
				instrAlpha, instrAlpha, 0);

		b.setColor(1, 1, 1, 1);
	}
	
	/**
	 * Leaving hands control to g.appTransition with status 1.
	 */
	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	public void newSong() {

	}
}
