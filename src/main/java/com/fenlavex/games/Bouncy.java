/*
 * A mini-game screen where blobs enter from the left, hop off a left ledge and must be bounced on
 * an umbrella that the pet carries sideways on a jetpack. Three umbrella bounces and reaching the
 * right ledge scores one point and five coins. update copies input from m each frame and waits on
 * the AssetManager until the atlas and music are ready. It then advances clouds, the timer, pet
 * movement, spawning and blob physics, while draw layers the background, low blobs, the pet rig,
 * high blobs and the UI. A blob falling off the bottom starts a one-second game-over countdown
 * that ends in reset, and the instructions overlay blocks spawning, movement and the exit button
 * while shown.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Bouncy extends AppHandler {
	
	Random gen = new Random();
	TextureRegion backgroundR, instructionsR, smallArrowR, jetpackR, umbrellaPoleR, umbrellaR, bouncyScoreR;
	TextureRegion[] blobR = new TextureRegion[3], blobBlinkR = new TextureRegion[3];
	float x, y, delta, cloudX = -350;
	/**
	 * playCirc and closeCirc are checked only while instrAlpha is at least .95, and exitCirc only
	 * when instructions are off.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 632, 34);
	float instrAlpha, moyY = 180;
	boolean justTouched, isTouched, instructions;
	static final int MUSIC = 7;
	
	/**
	 * spawnT spaces blobs inside a burst and spawnIntermission is set once per burst; both must be
	 * negative before a blob spawns.
	 */
	float spawnCD, spawnT, spawnIntermission, gameTimer, gameOverT;
	int spawnCount, sharkDir = 1, score;
	Array<Blob> blobs = new Array<Blob>();
	/**
	 * The target keeps petPos.y, so the pet only ever moves horizontally at its starting height.
	 */
	Vector2 petPos = new Vector2(240, moyY), targetPos = new Vector2();
	
	AssetManager manager = new AssetManager();
	ParticleEffect thrust, thrust2;
	OrthographicCamera cam;
	ObjectShaker umbrellaShaker;
	
	Blob moyFixation;
	float fixationT;
	int record;
	
	public Bouncy(final Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		
		thrust = new ParticleEffect();
		thrust2 = new ParticleEffect();
		thrust.load(Gdx.files.internal("particles/thruster"), Gdx.files.internal("particles"));
		thrust2.load(Gdx.files.internal("particles/thruster"), Gdx.files.internal("particles"));
		
		umbrellaShaker = new ObjectShaker();
		record = game.prefs.getInteger("bouncyRecord");
	}
	
	/**
	 * Alpha changes by 2 per second, so a full fade in or out takes half a second.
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
		
		if (justTouched && instrAlpha >= .95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}	
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	/**
	 * Clears only the round state; record, gameOverT and the spawn timers keep their values.
	 */
	void reset() {
		blobs.clear();
		score = 0;
		gameTimer = 0;
		spawnCD = 2;
		spawnCount = 0;
	}
	
	void spawnBlobs() {
		if (instructions || gameOverT > 0) return;
		spawnT -= delta;
		spawnIntermission -= delta;
		
		// For example, at gameTimer 30 a burst of 3 to 5 blobs gets spawnCD between 1.5 and 2.5
		// seconds; after 120 seconds it drops to .1 to .6.
		if (spawnT < 0 && spawnIntermission < 0) {
			if (spawnCount == 0) {
				spawnCount = gen.nextInt(3) + 3;
				spawnCD = 0 + gen.nextFloat() * 1;
				
				if (gameTimer < 25) spawnCD += 2;
				else if (gameTimer < 45) spawnCD += 1.5f;
				else if (gameTimer < 70) spawnCD += 1;
				else if (gameTimer < 120) spawnCD += .5f;
				else spawnCD = .1f + gen.nextFloat() * .5f;
				
				spawnIntermission = 1 + gen.nextFloat() * 2;
			}
			
			// hold off while a young blob is close to the start or end of its bounce cycle
			for (Blob b : blobs) {
				// Before 25 seconds, a blob whose timeAlive modulo 2.53 is below .2 or above 2.33
				// blocks the spawn. Returning leaves spawnT negative, so the spawn is retried on
				// the next frame.
				if (b.timeAlive < 9.2f) {
					float window = .115f;
					if (gameTimer < 25) window = .2f;
					else if (gameTimer < 45) window = .18f;
					else if (gameTimer < 70) window = .15f;
					else if (gameTimer < 120) window = .13f;
					if (b.timeAlive % 2.53f < window || b.timeAlive % 2.53f > 2.53 - window) return;
				}
			}
			
			spawnT = spawnCD;
			blobs.add(new Blob());
			spawnCount--;
		}
	}
	
	void updateBlobs() {
		// Iterates backwards so removeIndex does not skip the element that shifts into slot i.
		for (int i=blobs.size-1; i>=0; i--) {
			Blob b = blobs.get(i);
			b.update();
			if (b.pos.x > 500) blobs.removeIndex(i);
			// The gameOverT == 0 test makes a fall end the round and save the record once; the
			// return leaves the remaining blobs un-updated for this frame.
			if (b.pos.y < -50 && gameOverT == 0) {
				gameOverT = 1;
				if (score > record) {
					record = score;
					prefs.putInteger("bouncyRecord", record);
				}
				return;
			}
		}
	}
	
	void moveMoy() {
		if (isTouched && !instructions) {
			targetPos.set(x, petPos.y);
			// Moves 30% of the remaining distance per frame, without scaling by delta: a pet at
			// 240 dragged toward 400 reaches 288, then 321.6.
			petPos.lerp(targetPos, .3f);
			if (petPos.x > 375) petPos.x = 375;
			else if (petPos.x < 116) petPos.x = 116;
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = m.x;
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		
		// Until loading finishes, no game state advances.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		cloudX += 5 * delta;
		if (cloudX > 500) cloudX = -350;
		gameTimer += delta;
		umbrellaShaker.update(delta);
		
		if (moyFixation != null) g.pet.lookAt(moyFixation.pos.x, moyFixation.pos.y);
		else g.pet.lookAt(x, y);
		moveMoy();
		spawnBlobs();
		updateBlobs();
		
		if (gameOverT > 0) {
			gameOverT -= delta;
			if (gameOverT <= 0) {
				gameOverT = 0;
				reset();
			}
		}
		
		// A new blob is picked every 3 seconds, and only when blobs is non-empty, so nextInt
		// always gets a positive bound.
		if ((fixationT -= delta) < 0 && blobs.size > 0) {
			fixationT = 3;
			setNewFixation();
		}
		
		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
		updateInstructions();
	}
	
	void setNewFixation() {
		int rand = gen.nextInt(blobs.size);
		this.moyFixation = blobs.get(rand);
	}

	@Override
	public void load() {
		// Shows the instructions at full opacity, so play starts only after the play circle is
		// tapped.
		g.app = this;
		loadAssets();
		
		instrAlpha = 1;
		instructions = true;
		reset();
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/bouncy/items.atlas", TextureAtlas.class);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		// manager.update returns true once both queued assets are loaded; only then are the
		// regions and music fetched.
		if (manager.update()) {
			TextureAtlas atlas = manager.get("games/bouncy/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			jetpackR = atlas.findRegion("jetpack");
			umbrellaPoleR = atlas.findRegion("umbrellaPole");
			umbrellaR = atlas.findRegion("umbrella");
			bouncyScoreR = atlas.findRegion("bouncyScore");
			Tools.loadArray(atlas, blobBlinkR, "blobBlink");
			Tools.loadArray(atlas, blobR, "blob");
			
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			loadingAssets = false;
			g.pet.setSize(.32f);
		}
	}
	
	@Override
	public void draw() {
		// Blobs at or below y 131 are drawn behind the pet rig and higher ones in front of it.
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		b.draw(a.cloudR, cloudX, 540);
		
		for (Blob blob : blobs) if (blob.pos.y <= 131) blob.draw();
		thrust.setPosition(petPos.x - 18, moyY - 30);
		thrust2.setPosition(petPos.x + 18, moyY - 30);
		thrust.draw(b, delta);
		thrust2.draw(b, delta);
		b.draw(jetpackR, petPos.x - (a.w(jetpackR) / 2), petPos.y - 28);
		b.draw(umbrellaPoleR, petPos.x - a.w(umbrellaPoleR) / 2, petPos.y + 22);
		g.pet.setSize(.3f);
		g.pet.draw(petPos.x, petPos.y - 22, delta);
		b.draw(umbrellaR, petPos.x - a.w(umbrellaR) / 2 + umbrellaShaker.x, petPos.y + 44 + umbrellaShaker.y);
		for (Blob blob : blobs) if (blob.pos.y > 131) blob.draw();
		
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		
		b.end();
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The scale equals the alpha around the region's centre, so the panel grows while fading
		// in.
		b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), 
				a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	void drawDebug() {
		
	}
	
	/**
	 * Spawns at (-50, 412) and drifts right at 44 pixels per second. Gravity is 480 per second
	 * squared, with a fall speed capped at 450.
	 */
	class Blob {
		Vector2 pos = new Vector2();
		int type = gen.nextInt(3);
		float yVel, timeAlive, degToRotate, blinkT, rotation;
		boolean saved;
		int umbrellaJumps;
		
		Blob() {
			pos.set(-50, 412);
		}
		
		void update() {
			if (yVel > -450) {
				yVel -= delta * 60 * 8;
				if (yVel < -450) yVel = -450;
			}
			// During game over, yVel still changes but position and timeAlive freeze.
			if (gameOverT == 0) {
				timeAlive += delta;
				pos.y += yVel * delta;
				pos.x += delta * 44;
			}
			
			// The left ledge holds the blob at y 380: before x 33 it makes small 200 hops, and
			// after that one spinning 400 jump launches it toward the umbrella.
			if (pos.y < 380 && pos.x < 60) {
				pos.y = 380;
				if (pos.x < 33) jump(200, false);
				else jump(400, true);
			}
			
			// Spins at 220 degrees per second, so a full turn takes about 1.6 seconds; rotation
			// then snaps back to 0.
			if (degToRotate > 0) {
				degToRotate -= delta * 220;
				rotation -= delta * 220;
				if (rotation < -360) {
					rotation = 0;
					degToRotate = 0;
				}
			}
			
			updateBlinking();
			
			// The right ledge catches only a blob with exactly three umbrella bounces. saved keeps
			// it scoring once while it hops on until x passes 500 and updateBlobs removes it.
			if (pos.y < 380 && umbrellaJumps == 3 && pos.x > 420) {
				pos.y = 380;
				jump(200, false);
				if (!saved) {
					score++;
					saved = true;
					g.addCoins(5);
					g.playSound(a.coinS);
					for (int i=0; i<5; i++) g.coinArray.add(new Coin(g, pos.x, pos.y + 20));
				}
			}
			
			// The hit band is y in (218, 245] within 62 pixels of the pet, and only while falling.
			// The first two bounces launch at 600 and the third at 520.
			if (pos.y > 218 && pos.y <= 245 && pos.x > petPos.x - 62 && pos.x < petPos.x + 62 && yVel < 0) {
				if (umbrellaJumps < 2) jump(600, true);
				else jump(520, true);
				umbrellaJumps++;
				umbrellaShaker.shake(.3f, 3);
				g.playSound(a.boingS[gen.nextInt(4)], .3f);
			}
		}
		
		void updateBlinking() {
			blinkT -= delta;
			// After each countdown the next blink comes 2 to 5.5 seconds later; draw shows the
			// blink frame for its last .22 seconds.
			if (blinkT < 0) blinkT = 2 + gen.nextFloat() * 3.5f;
		}
		
		void jump(float yVel, boolean spin) {
			this.yVel = yVel;
			if (spin) degToRotate = 360;
		}
		
		void draw() {
			// During game over, blobs shrink with gameOverT from full size to nothing.
			float s = gameOverT > 0 ? gameOverT : 1;
			if (blinkT <= .22f) {
				b.draw(blobBlinkR[type], pos.x - (a.w(blobR[type]) / 2), pos.y, a.w(blobR[type]) / 2, a.h(blobR[type]) / 2, 
						a.w(blobR[type]), a.h(blobR[type]), s, s, rotation);
			} else b.draw(blobR[type], pos.x - (a.w(blobR[type]) / 2), pos.y, a.w(blobR[type]) / 2, a.h(blobR[type]) / 2, 
					a.w(blobR[type]), a.h(blobR[type]), s, s, rotation);
		}
	}
}
