/*
 * Runs a portrait sorting game in which five columns of slots scroll down the screen carrying
 * trash of five types, and the player drags items between slots so that each one drops into the
 * can whose column matches its type. Garbage first polls an AssetManager until loading finishes,
 * then each frame updates the cans, slots and trash in that order, but only while the game is not
 * over, the instructions are closed and fully faded, and no transition is running. The inner
 * classes read the frame fields delta, x, y, justTouched and isTouched, which update sets first. A
 * wrong drop starts a transition whose listener calls reset to rebuild every slot, item and can.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.Random;

public class Garbage extends AppHandler {
	/**
	 * WIDTH and HEIGHT size the camera's virtual screen, and MUSIC picks the track number in the
	 * path "music/music" + MUSIC + ".mp3".
	 */
	final static int WIDTH = 480, HEIGHT = 800, MUSIC = 9;
	final static boolean PORTRAIT = true;

	OrthographicCamera cam;
	ShapeRenderer debug;

	Transition transition;
	static final String folder = "garbage";

	Random gen = new Random();
	TextureRegion[] trashR = new TextureRegion[5];
	TextureRegion[] trashCanR = new TextureRegion[5];
	TextureRegion[] trashCanBkR = new TextureRegion[5];
	TextureRegion[] trashCanLidR = new TextureRegion[5];
	TextureRegion[] beamR = new TextureRegion[5];
	TextureRegion backgroundR, instructionsR;
	Sound laserS;
	Sound[] trashS = new Sound[3];
	static final int SLOTS_PER_COLUMN = 11;
	/**
	 * Slots are 85 units square, and this half-size is added to a slot's corner to find the centre
	 * that trash follows.
	 */
	static final float SLOT_HALF_WIDTH = 85f / 2f;
	float x, y, delta, instrAlpha, beamScale, slotSpeed, timePlayed;
	boolean justTouched, isTouched, instructions, playedBeamSound, gameOver;
	Circle playCirc, closeCirc, exitCirc;

	/**
	 * Holds, for each column, the slot most recently placed at the top, so the next recycled slot
	 * in that column stacks 85 units above it.
	 */
	Slot[] lastChangedSlot = new Slot[5];

	AssetManager manager;

	Array<Slot> slots;
	Array<Trash> trash;
	TrashCan[] trashCan;

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	public Garbage(Game game) {
		super(game);

		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(450, 30, 35);

		slots = new Array<Slot>();
		trash = new Array<Trash>();
		trashCan = new TrashCan[5];

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = new ShapeRenderer();
		manager = new AssetManager();

		landscape = !PORTRAIT;

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		// The cans and their particle effects are built only once; reset repositions them for each
		// new round.
		for (int i = 0; i < 5; i++)
			trashCan[i] = new TrashCan(i);
	}

	void updateInstructions() {
		// Fading runs at 0.8 per second, so a full fade in or out takes 1.25 seconds.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 0.8f;

			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 0.8f;

			if (instrAlpha < 0)
				instrAlpha = 0;
		}

		// The play and close circles react only once the panel is nearly opaque, so taps made
		// during a fade are ignored.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	void reset() {
		timePlayed = 0;

		// This has to be cleared before slots are rebuilt, because the Slot constructor stacks
		// each new slot on lastChangedSlot; stale entries would stack new slots above the old
		// ones.
		for (int i = 0; i < lastChangedSlot.length; i++)
			lastChangedSlot[i] = null;

		beamScale = 0;
		slots.clear();
		trash.clear();
		playedBeamSound = false;
		g.coinArray.clear();

		// Row-major order stacks each column at y = 20, 105, ... 870. Only row 10 may spawn trash,
		// and because trash was just cleared, columns 0 and 1 always get an item while the rest
		// get one by chance.
		for (int r = 0; r < SLOTS_PER_COLUMN; r++)
			for (int w = 0; w < 5; w++)
				slots.add(new Slot(w, r));

		for (int i = 0; i < 5; i++)
			trashCan[i].reset();

		gameOver = false;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);

		if (!gameOver && !instructions && instrAlpha == 0
				&& !transition.active()) {
			for (int i = 0; i < 5; i++)
				trashCan[i].update();

			// For one second after reset the beam grows (beamScale rises by delta) and the slots
			// stay still; the laser sound plays once per round.
			if (beamScale < 1f) {
				if (!playedBeamSound) {
					playedBeamSound = true;
					g.playSound(laserS, 1f);
				}

				beamScale += delta;
			} else {
				timePlayed += delta;
				
				// Speed starts at 55 units per second and rises by 1 every 1.8 seconds, for
				// example to 75 after 36 s, until it caps at 125 after 126 s.
				slotSpeed = 55f + Math.min(timePlayed/1.8f, 70f);
				for (Slot s : slots)
					s.update();

				// Iterating backwards lets removeIndex drop inactive items without skipping the
				// next one.
				for (int i = trash.size - 1; i >= 0; i--) {
					Trash t = trash.get(i);
					t.update();

					if (!t.active)
						trash.removeIndex(i);
				}
			}
		}

		if (justTouched)
			if (exitCirc.contains(x, y) && !instructions)
				leave();
		
		updateInstructions();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		instrAlpha = 1;
		instructions = true;

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/laser.mp3", Sound.class);
		
		for(int i=0;i<3;i++)
			manager.load("games/" + folder + "/trash"+i+".mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			// All loads have finished here; reset must run after the regions are assigned, since
			// TrashCan.reset measures trashCanLidR.
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas",
					TextureAtlas.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas,trashCanBkR,"trashCanBk");
			Tools.loadArray(atlas,trashR,"trash");
			Tools.loadArray(atlas,trashCanR,"trashCan");
			Tools.loadArray(atlas,trashCanLidR,"trashCanLid");
			Tools.loadArray(atlas,trashCanLidR,"trashCanLid");
			Tools.loadArray(atlas,beamR,"beam");
			
			for(int i=0;i<3;i++)
				trashS[i] = manager.get("games/" + folder + "/trash"+i+".mp3", Sound.class);
			
			laserS = manager.get("games/" + folder + "/laser.mp3", Sound.class);
			loadingAssets = false;
			reset();
		}
	}
	
	private void gameOver() {
		// The flag freezes game logic until the transition ends and its listener calls reset.
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Layering puts the can backs behind the trash and the can fronts and lids over it, so
		// items appear to drop inside the cans.
		for (int i = 0; i < 5; i++)
			trashCan[i].drawBehind();

		for (int i = 0; i < 5; i++) {
			// Each beam is centred on its column at 47.5 + i * 96.25, and its height grows with
			// beamScale.
			b.draw(
					beamR[i],
					47.5f + i * 96.25f - a.w(beamR[i]) / 2,
					40,
					a.w(beamR[i]), beamScale * a.h(beamR[i]));
		}

		for(Trash t : trash)
			t.draw();
		
		g.renderFlyingCoins();

		for (int i = 0; i < 5; i++)
			trashCan[i].drawFront();

		for (int i = 0; i < 5; i++)
			trashCan[i].drawLid();

		drawDefaultUI();
		drawInstructions();

		b.end();
		
		// This runs after b.end because drawGameOver draws the transition and opens its own batch
		// for the text.
		drawGameOver();
	}
	
	private void drawGameOver() {
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1f);
			a.font.getData().setScale(1);
			// The text is centred across the 480-wide screen, and wrapping splits it onto two
			// lines.
			a.font.draw(b, "Game\nOver", 0, 460, 480, 1,
					true);
			b.end();
		}
	}

	private void drawDebug() {
		// Fills each slot's bounds in translucent red to show where drops land.
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.2f);
		debug.begin(ShapeRenderer.ShapeType.Filled);

		for (Slot s : slots)
			debug.rect(s.bounds.x, s.bounds.y, s.bounds.width, s.bounds.height);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void drawDefaultUI() {
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		// While instrAlpha falls from 1 to 0, the exit button slides from (172, 240) at 1.5x scale
		// to its circle at (450, 30) at 1x scale, fading in as it goes.
		m.drawTexture(a.button_exitR, 278 * alpha + (exitCirc.x - 278),
				exitCirc.y + 210 - 210 * alpha, false, false, 1 + instrAlpha * 0.5f, 0);

		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, -484);

	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);
		// The panel is centred on x = 245 and scales about its own centre along with its opacity.
		b.draw(instructionsR,
				245 - a.w(instructionsR) / 2,
				200, a.w(instructionsR) / 2,
				a.h(instructionsR) / 2, a.w(instructionsR),
				a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	class Trash {
		int type;
		Slot slot;
		DragableObject dragable;
		boolean falling, active;
		float scale;

		DragableListener listener = new DragableListener() {
			@Override
			public void releasedObject(float x, float y) {
				// The first slot containing the release point takes the item; if none does, the
				// item keeps its slot and returns to it.
				for (Slot s : slots)
					if (s.bounds.contains(x, y)) {
						setNewSlot(s);
						return;
					}
			}
		};

		Trash(Slot slot) {
			this.slot = slot;
			// The type is a random value from 0 to 4, matching the column number of the can that
			// accepts it.
			type = MathUtils.random(0, 4);
			active = true;
			dragable = new DragableObject(g, slot.bounds.x + SLOT_HALF_WIDTH,
					slot.bounds.y + SLOT_HALF_WIDTH);
			dragable.setReturnSpeed(800);
			dragable.setListener(listener);
			scale = 1;
		}

		void setNewSlot(Slot s) {
			Slot newS = s;
			Slot oldS = slot;

			// Dropping onto an occupied slot swaps the two items; dropping back on its own slot
			// leaves everything unchanged.
			if (newS.trashOnSlot != null) {
				Trash t = newS.trashOnSlot;

				t.slot = oldS;
				oldS.trashOnSlot = t;
			} else {
				oldS.trashOnSlot = null;
			}

			slot = newS;
			newS.trashOnSlot = this;
		}

		void update() {
			// Keeping the return speed 30 above the slot speed lets a released item catch up with
			// its moving slot.
			dragable.setMinReturnSpeed(slotSpeed + 30f);
			
			if (falling) {
				// Falling items shrink to nothing in 0.25 s while heading to y = 0. The landing
				// column is floor(x / 96) clamped to 0..4, so x = 250 lands in can 2.
				scale -= delta * 4f;

				if (scale < 0)
					scale = 0;

				dragable.setOrig(dragable.getX(), 0);

				if (dragable.getY() <= 80 || scale == 0) {
					dragable.setPosition(dragable.getX(), 70);

					trashCan[MathUtils.clamp(
							MathUtils.floor(dragable.getX() / 96f), 0, 4)]
							.collectedItem(type);
					active = false;
				}
			} else {
				if (!dragable.draging()) {
					dragable.setOrig(slot.bounds.x + SLOT_HALF_WIDTH,
							slot.bounds.y + SLOT_HALF_WIDTH);

					// When an undragged item's slot centre goes below 136 (bounds.y below 93.5),
					// the item starts falling and frees the slot.
					if (dragable.getY() < 106 + 30) {
						dragable.setReturnSpeed(400);
						falling = true;
						slot.trashOnSlot = null;
					}
				}

				// A drag starts from a touch inside the item's slot bounds, not from the item's
				// drawn position.
				if (justTouched
						&& slot.bounds.contains(x, y))
					dragable.startDraging();
			}

			// The touch y passed here is never below 106, so a dragged item is held above the can
			// area.
			dragable.update(delta, x,
					Math.max(y,106), isTouched);

		}

		void draw() {
			dragable.draw(trashR[type], scale, 0);
		}
	}

	class Slot {
		int column;
		/**
		 * This is the y where each column's first slot starts and where a slot is sent back to the
		 * top.
		 */
		static final float yLimit = 20f;
		Rectangle bounds;
		Trash trashOnSlot;

		Slot(int col, int row) {
			bounds = new Rectangle();
			column = col;
			changePosition(row);
		}

		void changePosition(int row) {
			float newY = lastChangedSlot[column] == null ? yLimit : 
				lastChangedSlot[column].bounds.y + SLOT_HALF_WIDTH * 2;
			bounds.set(5+column*96.25f, newY,
					SLOT_HALF_WIDTH*2, SLOT_HALF_WIDTH * 2);

			lastChangedSlot[column] = this;
			
			// Spawning is certain while fewer than two items exist. Otherwise the chance is 0.05 +
			// min(timePlayed / 320, 0.18), for example 0.15 at 32 s, with a cap of 0.23 after 57.6
			// s. Only top-row slots with no item can spawn.
			if((trash.size < 2 ? true : MathUtils.randomBoolean(0.05f+Math.min(timePlayed/320f,0.18f))) && trashOnSlot == null)
				if (row == SLOTS_PER_COLUMN - 1) {
					trashOnSlot = new Trash(this);
					trash.add(trashOnSlot);
				}
		}

		void update() {
			// The check runs before the move, so a slot can dip one frame's distance below yLimit
			// before it is recycled.
			if (bounds.y <= yLimit) {
				changePosition(SLOTS_PER_COLUMN - 1);
			}

			bounds.y -= slotSpeed * delta;
		}
	}
	
	class TrashCan {
		int column;
		ParticleEffect smoke;
		boolean blownLid;
		float lidX, lidY, lidVelX, lidVelY, lidAcc, lidRotation, lidRotSpd;
		Tweenable tween;
		boolean tweening;
		
		TrashCan(int c) {
			column = c;
			smoke = new ParticleEffect();
			smoke.load(Gdx.files.internal("particles/garbage"+column), 
					Gdx.files.internal("particles"));
			
			tween = new Tweenable();
		}
		
		void update() {
			smoke.update(delta);
			
			if(!blownLid) {
				// The first update after reset launches the lid with a random sideways speed,
				// upward speed and spin.
				blownLid = true;
				lidVelX = MathUtils.random(70f,200f) * (MathUtils.randomBoolean() ? 1 : -1);
				lidVelY = MathUtils.random(350f,500f);
				lidRotSpd = MathUtils.random(0.8f,1.5f) * (MathUtils.randomBoolean() ? 1 : -1);
			}
			else {
				// After launch the lid flies under a gravity of 600 units/s² while spinning, and
				// stops moving once it is below y = -100; drawLid skips it from then on.
				if(lidY > -100) {
					lidRotation += delta * lidRotSpd * 460f;
					lidX += lidVelX * delta;
					lidY += lidVelY * delta;
					
					lidVelY -= 50*delta * 12f;
				}
			}
		}
		
		void reset() {
			blownLid = false;
			lidRotation = 0;
			// The lid starts centred over its can at y = 90.
			lidX = 47.5f + column*96.25f - a.w(trashCanLidR[column])/2;
			lidY = 90;
			smoke.setPosition(47.5f + column*96.25f - 48f/2, 90);
		}
		
		void collectedItem(int type) {
			// A match pays 3 coins, plays a random trash sound and releases three flying coins; a
			// mismatch ends the game.
			if(type == column) {
				g.addCoins(3);
				g.playSound(trashS[MathUtils.random(2)], 1f);
				
				for(int i=0;i<3;i++)
					g.coinArray.add(new Coin(g,47.5f+column*96.25f,90+2f));
				
				g.playSound(a.coinS);
			}
			else gameOver();
			
			// A bounce already running for this can is not restarted or stacked.
			if(m.tweenManager.containsTarget(tween)) return;

			// The value eases to -0.1 and back, 0.2 s each way. The draw code then widens the can
			// to 1.1x and squashes it to 0.9x, and drops its back by 7 units.
			Tween.to(tween, 0, 0.2f).ease(TweenEquations.easeInOutSine)
					.target(-0.1f).repeatYoyo(1, 0).start(m.tweenManager);
		}
		
		void drawBehind() {
			b.draw(trashCanBkR[column], 
					47.5f + column * 96.25f - a.w(trashCanBkR[column])/2, 
					90f+2f+tween.getValue()*70f, 
					a.w(trashCanBkR[column])/2, 0, 
					a.w(trashCanBkR[column]), a.h(trashCanBkR[column]), 
					1 - tween.getValue(), 1 + tween.getValue(), 0);
			
			// Smoke appears only once the lid has been launched.
			if(blownLid)
				smoke.draw(b);
		}
		
		void drawFront() {
			b.draw(trashCanR[column], 
					47.5f + column * 96.25f - a.w(trashCanR[column])/2, 
					33+4f, 
					a.w(trashCanR[column])/2, 0, 
					a.w(trashCanR[column]), a.h(trashCanR[column]), 
					1 - tween.getValue(), 1 + tween.getValue(), 0);
		}
		
		void drawLid() {
			if(lidY > -100)
			b.draw(trashCanLidR[column], lidX, lidY, 
					a.w(trashCanLidR[column])/2, 
					a.h(trashCanLidR[column])/2, 
					a.w(trashCanLidR[column]),
					a.h(trashCanLidR[column]),
					1 - tween.getValue(), 1 + tween.getValue(), lidRotation);
		}
	}
}
