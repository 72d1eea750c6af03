/*
 * Runs a portrait minigame in which bees fly at a potted flower and eat its ten petals, while
 * tapping a bee knocks it down for a coin, except a radioActive bee, whose smack ends the round.
 * load() resets the round and queues assets; update() first finishes loading, then steps through
 * the instructions overlay, stem growth and flower-centre scale-in before bees spawn. The inner
 * Bee and Leaf classes read the outer delta, leaves list and leavesConsumed, so they must only be
 * updated from update(). Game over starts a transition whose listener calls reset() to begin a
 * fresh round.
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
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Bees extends AppHandler {

	static final int HEIGHT = 800;
	static final int WIDTH = 480;
	static final boolean PORTRAIT = true;
	/**
	 * Builds the track path by concatenation, giving "music/music5.mp3".
	 */
	static final int MUSIC = 5;
	
	TextureAtlas atlas;
	Texture backgroundT, instructionsT;
	TextureRegion backgroundR, instructionsR, flowerR, flowerCenterR, flowerFallenR, potR, stemR;
	TextureAtlas beesA;
	SkeletonData beesD;
	Sound bee_smackS;
	
	Circle playCirc, closeCirc, exitCirc;
	
	boolean instructions, justTouched, isTouched, gameOver;
	/**
	 * delta is written at the start of each update() and read by every Bee and Leaf method in that
	 * frame.
	 */
	float instrAlpha, spawnBeeT, timePlayed, x, y, stemGrow, centerSize, delta;
	
	Random gen;
	
	int leavesConsumed;
	
	Array<Bee> bees;
	Array<Leaf> leaves;
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	Transition transition;
	
	AssetManager manager;

	public Bees(Game game) {
		super(game);
		gen = new Random();
		// Hit areas are in the 480x800 world space that the camera sets up below.
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 632, 34);
		bees = new Array<Bee>();
		leaves = new Array<Leaf>();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		manager = new AssetManager();
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		
		debug = new ShapeRenderer();
	}
	
	/**
	 * Runs when the game-over transition ends, so the round restarts with the instructions already
	 * dismissed.
	 */
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int number) {
			reset();
		}
	};
	
	/**
	 * Fades instrAlpha toward 1 or 0 at 2 per second, a full fade in 0.5 s; taps act only once
	 * alpha reaches 0.95, so the buttons are dead while fading.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1) instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0) instrAlpha = 0;
			}
		}
		
		if (justTouched) {
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
				}
				else if (closeCirc.contains(x, y)) {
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
	public void update(float delta) {
		// Input is copied once per frame, so bees, buttons and instructions all test the same
		// touch point.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// While loading, nothing else advances, including the transition.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		if (justTouched) {
			// The exit button is faded out under the instructions, so it is ignored while they
			// show.
			if (exitCirc.contains(x, y) && !instructions) leave();
		}
		
		updateInstructions();
		
		if (instructions) return;
		
		// Stem grows at 220 per second to 160, about 0.73 s; returning early keeps bees from
		// spawning during this intro.
		if (stemGrow < 160) {
			stemGrow += delta * 220;
			if (stemGrow > 160) stemGrow = 160;
			return;
		}
		
		// Flower centre scales from 0 to 1 over 0.5 s before play begins.
		if (centerSize < 1) {
			centerSize += delta * 2;
			if (centerSize > 1) centerSize = 1;
			return;
		}
		
		timePlayed += delta;
		spawnBeeT -= delta;
		if (spawnBeeT < 0) {
			bees.add(new Bee());
			// Spawn interval shrinks with play time: at 10 s it is 5 - 2 = 3 s, and from 22.5 s on
			// it stays at the 0.5 s floor.
			spawnBeeT = Math.max(5 - (timePlayed / 5), 0.5f);
		}
		
		// only one bee can be smacked per touch
		boolean touchUsed = false;
		// Iterating backwards lets removeIndex drop a bee without skipping the next one.
		for (int i = bees.size - 1; i >= 0; i --) {
			Bee bee = bees.get(i);
			bee.update();
			
			if (justTouched) {
				// The gameOver check stops coins being earned after the round is lost.
				if (bee.bounds.contains(x, y) && !touchUsed && !bee.smacked && !gameOver) {
					bee.smack();
					touchUsed = true;
					// A radioActive bee already triggered gameOver() inside smack(), so it pays no
					// coin.
					if (!bee.radioActive) {
						g.playSound(a.coinS);
						g.addCoins(1);
						g.coinArray.add(new Coin(g, bee.bounds.x, bee.bounds.y));
					}
				}
			}
			
			// Bees leave when they fall below the screen or pass 100 units beyond the edge
			// opposite their start.
			if (bee.bounds.y < -100 || (bee.fromRightSide && bee.bounds.x < -100) || (!bee.fromRightSide && bee.bounds.x > 480 + 100)) bees.removeIndex(i);
		}
		
		for (int i = leaves.size - 1; i >= 0; i --) {
			Leaf leaf = leaves.get(i);
			leaf.update();
			// Only fallen petals move downward, so only they are ever removed here.
			if (leaf.posY < -100) leaves.removeIndex(i);
		}
		
		// Ten consumed petals means the whole flower is gone.
		if (leavesConsumed >= 10 && !gameOver) gameOver();
	}
	
	void reset() {
		leaves.clear();
		// Ids 0 to 9 place the petals evenly around the flower centre.
		for (int i = 0; i < 10; i ++) {
			leaves.add(new Leaf(i));
		}
		
		stemGrow = 0;
		timePlayed = 0;
		gameOver = false;
		centerSize = 0;
		// The first bee arrives one second after active play begins.
		spawnBeeT = 1;
		bees.clear();
		leavesConsumed = 0;
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		
		instrAlpha = 1;
		instructions = true;
		
		reset();
		
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("games/bees/items.atlas", TextureAtlas.class);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/bees/bee_smack.mp3", Sound.class);
		
		manager.load("games/bees/animation/skeleton.atlas", TextureAtlas.class);
	}
	
	private void updateAssets() {
		// Progress is read before update() so the loading screen shows the last completed
		// fraction.
		loadingProgress = manager.getProgress();
		// update() returns true once every queued asset is loaded; regions are then looked up once
		// and loading ends.
		if (manager.update()) {
			TextureAtlas atlas = manager.get("games/bees/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			flowerR = atlas.findRegion("flower");
			flowerCenterR = atlas.findRegion("flowerCenter");
			flowerFallenR = atlas.findRegion("flowerFallen");
			potR = atlas.findRegion("pot");
			stemR = atlas.findRegion("stem");
			
			// The local atlas variable is reused for the skeleton atlas that backs the bee
			// animation data.
			atlas = manager.get("games/bees/animation/skeleton.atlas", TextureAtlas.class);
			beesD = a.createSkeletonData(atlas, "games/bees/animation", 1);
			
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			bee_smackS = manager.get("games/bees/bee_smack.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn with blending off since it covers the whole screen.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		// The stem rises from y 125 to 285 as stemGrow goes from 0 to 160.
		b.draw(stemR, 206, 125 + stemGrow);
		b.draw(potR, 130, 100);
		
		// Attached petals are drawn behind the centre and fallen ones in front of it.
		for (Leaf leaf : leaves) {
			if (!leaf.fallen) leaf.draw();
		}
		
		m.drawTexture(flowerCenterR, 230, 466, false, false, centerSize, 0);
		
		for (Leaf leaf : leaves) {
			if (leaf.fallen) leaf.draw();
		}
		
		for (Bee bee : bees) {
			bee.draw();
		}
		
		drawDefaultUI();
		drawInstructions();
		
		g.renderFlyingCoins();
		
		b.end();
		
		// Called after b.end() because it draws the transition and begins its own batch for the
		// text.
		drawGameOver();
	}
	
	private void drawGameOver() {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			a.font.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a);
			a.font.getData().setScale(1);
			// Centres the text across the 480-wide screen with wrapping on.
			a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
			b.end();
		}
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	void drawDefaultUI() {
		// The exit button fades in exactly as the instructions fade out.
		float uiAlpha = 1 - instrAlpha;
		b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, uiAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a);
		
		g.drawCoins(-2, 800 - 635);
	}
	
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	class Leaf {
		float angle, deg, posX, posY, size, accY, consumeT;
		boolean fallen, beingEaten;
		
		Leaf(int id) {
			// Ten ids at 36 degrees cover the full circle on a 40 by 35 ellipse; id 2 gives 72
			// degrees, posX about 217.4, posY about 498.3.
			angle = 36 * id;
			posX = MathUtils.cosDeg(angle) * 40 + 205;
			posY = MathUtils.sinDeg(angle) * 35 + 465;
		}
		
		void update() {
			if (fallen) {
				// A fallen petal speeds up downward by 120 per second until it reaches 300 per
				// second.
				if (accY > -300) accY -= delta * 60 * 2;
				posY += delta * accY;
				
				deg += delta * 140;
			}
			
			// New petals grow from 0 to full size over 0.5 s.
			if (size < 1) {
				size += delta * 2;
				if (size > 1) size = 1;
			}
		}
		
		void draw() {
			TextureRegion texture = fallen ? flowerFallenR : flowerR;
			// Sideways sway scales with fall speed, reaching 80 units at -300; the petal rotates
			// about its bottom centre, pointing outward with up to 30 degrees of wobble.
			b.draw(texture,
					posX + MathUtils.sinDeg(deg) * (-accY * 80 / 300), posY,
					a.w(texture) / 2f, 0,
					a.w(texture), a.h(texture),
					size, size,
					angle - 90 + MathUtils.sinDeg(deg) * 30);
		}

		/**
		 * Called each frame by the eating bee; consumeT is never reset, so time from an
		 * interrupted bee carries over, and the fallen check counts each petal only once.
		 */
		public void consume() {
			consumeT += delta;
			
			if (consumeT > 1 && !fallen) {
				fallen = true;
				leavesConsumed ++;
			}
		}
	}
	
	class Bee {
		Circle bounds;
		float startX, startY, targetX, targetY, speed, angle, accY;
		boolean fromRightSide, smacked, radioActive, eaten;
		Leaf eatingLeaf;
		SpineObject spine;
		
		Bee() {
			bounds = new Circle();
			radioActive = MathUtils.randomBoolean(0.2f);
			// Speed ramps 60 plus 3 per second, hitting the 240 cap at 60 s; radioActive bees get
			// 1.5 times that, up to 360.
			speed = Math.min(240, 60 + (timePlayed * 3));
			if (radioActive) speed *= 1.5f;
			
			fromRightSide = MathUtils.randomBoolean();
			// radioActive bees aim off the far edge and cross the screen, while others aim at the
			// flower centre within 15 units.
			if (radioActive) targetX = fromRightSide ? -100 : 480 + 100;
			else targetX = 228 + MathUtils.random(-15f, 15f);
			targetY = 465 + MathUtils.random(-15f, 15f);
			
			startX = bounds.x = fromRightSide ? 480 + 100 : -100;
			startY = bounds.y = MathUtils.random(100, 600);

			spine = new SpineObject(g, beesD, "fly", 0, radioActive ? "Radio" : "Normal");
			spine.setFlipX(!fromRightSide);
			
			// Travel angle is fixed at spawn; rotation is mirrored for right-side bees to match
			// the flip.
			angle = Tools.getAngle(startX, startY, targetX, targetY);
			spine.setRotation(fromRightSide ? angle - 180 : -angle);
			bounds.radius = 40;
		}
		
		public void smack() {
			// The rest still runs, so the radioActive bee also falls.
			if (radioActive) gameOver();
			
			// Freeing the petal lets another bee claim it.
			if (eatingLeaf != null) {
				eatingLeaf.beingEaten = false;
				eatingLeaf = null;
			}
			
			g.playSound(bee_smackS, 1);
			smacked = true;
			spine.setAnimation("hit", false);
			spine.setRotation(0);
		}

		void update() {
			if (smacked) {
				// A smacked bee falls with downward acceleration 600 per second until 700 per
				// second.
				if (accY > -700) accY -= delta * 60 * 10;
				bounds.y += delta * accY;
			}
			else {
				// Bees keep flying along their spawn angle unless they are within 4 units of the
				// target; after eating they continue past the flower and off screen.
				if (eaten || radioActive || Tools.dst(bounds.x, bounds.y, targetX, targetY) >= 4) {
					bounds.x += delta * speed * MathUtils.cosDeg(angle);
					bounds.y += delta * speed * MathUtils.sinDeg(angle);
				}
				else {
					// Claims the first free, attached petal; if none is free the bee hovers and
					// retries next frame.
					if (eatingLeaf == null) {
						for (int i = 0; i < leaves.size; i ++) {
							Leaf leaf = leaves.get(i);
							if (!leaf.beingEaten && !leaf.fallen) {
								eatingLeaf = leaf;
								leaf.beingEaten = true;
								break;
							}
						}
					}
					else {
						eatingLeaf.consume();
						if (eatingLeaf.fallen) {
							eatingLeaf = null;
							eaten = true;
						}
					}
				}
			}

			spine.setPosition(bounds.x, bounds.y);
		}
		
		void draw() {
			// The animation is frozen while the bee is eating.
			spine.render(eatingLeaf != null ? 0 : delta);
		}
	}
	
	void drawInstructions() {
		// Nothing is drawn once the instructions have fully faded.
		if (instrAlpha == 0) return;
		b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, instrAlpha);
		
		// The instructions scale with their alpha about their own centre, horizontally centred on
		// x 245.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		
		b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a);
	}

}
