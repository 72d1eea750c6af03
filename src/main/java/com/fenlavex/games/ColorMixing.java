/*
 * A landscape mini-game in which the pet walks along a floor, picks up paint buckets and carries
 * them to an easel to mix a color that matches a target. Each frame, update reads the touch state
 * and finishes asset loading before anything else runs. It then pays out reward coins, finds a
 * reachable bucket, and runs input, button fades, the transition and the instruction overlay. The
 * input adapter records which pointer holds each on-screen button, and handleInput polls those
 * fields every frame. A match pays coins in steps and then starts a transition whose listener
 * calls reset to begin a new round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class ColorMixing extends AppHandler {

	float prevX, deltaX;
	/**
	 * WIDTH and HEIGHT are the virtual screen size used by both the camera and the touch mapping;
	 * MUSIC selects the music file name in loadAssets and updateAssets.
	 */
	static final int WIDTH = 800, HEIGHT = 480, MUSIC = 16;
	static int PLAYER_Y = 105;
	Color paintedColor;
	float paintedSize, paintedRotation;
	static final float RUN_SPEED = 260;
	/**
	 * Pointer ids currently holding the left, right and use buttons; -1 means no finger holds that
	 * button.
	 */
	int rightPointer = -1, leftPointer = -1, usePointer = -1;
	/**
	 * posX is the pet's horizontal position, clamped to 26..774 by moveLeft and moveRight; coinCD
	 * accumulates time between coin payouts.
	 */
	float posX = 400, coinCD;
	float x, y;
	int paintedSplat, targetAnimal;
	int coinsToRecieve;
	boolean paintedTwice;
	boolean justTouched, isTouched;
	/**
	 * Current and target opacity of the on-screen buttons, indexed by B_LEFT, B_RIGHT and B_USE;
	 * only the first three entries are ever faded.
	 */
	public float[] buttonAlpha = new float[5], buttonTarAlpha = new float[5];
	static final String folder = "colormixing";
	boolean restarting, instructions;
	TextureRegion backgroundR, instructionsR, splatR[] = new TextureRegion[6], handR, eraseR, 
			bucketR, bubbleR, bucketClrR;
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(760, 355, 34);
	/**
	 * The pet counts as at the easel when its foot point (posX, PLAYER_Y) lies here, that is when
	 * posX is between 368 and 473.
	 */
	Rectangle easelBounds = new Rectangle(368, PLAYER_Y - 5, 105, 10);
	Color targetColor;
	float instrAlpha, delta, boneOriginY;
	/**
	 * Runs when the round-ending transition finishes, so the new round is set up behind the
	 * blackout.
	 */
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};
	Bucket bucketAvailable, playerBucket;
	Array<Bucket> buckets = new Array<Bucket>();
	Color black = new Color(0, 0, 0, 1);
	Color white = new Color(1, 1, 1, 1);
	Color red = new Color(1, 0, 0, 1);
	Color yellow = new Color(1, 1, 0, 1);
	Color blue = new Color(0, 0, 1, 1);
	/**
	 * The index order matches the BucketColor ids, so colors[colorId] gives a bucket's paint.
	 */
	Color[] colors = new Color[]{black, white, red, yellow, blue};
	Sound splatS, pickupS, sound;
	
	int B_LEFT = 0, B_RIGHT = 1, B_USE = 2;
	public Circle leftCirc = new Circle(50, 50, 50), rightCirc = new Circle(150, 50, 50), 
			useCirc = new Circle(750, 50, 50);
	
	InputAdapter inputAdapter = new InputAdapter() {
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// Only the first five pointers are tracked.
			if (pointer < 5) {
				// Maps screen pixels into the 800x480 space with y flipped upward; on a 1600x960
				// screen, a touch at (150, 860) maps to (75, 50), which is inside leftCirc.
				float x = screenX * (float) WIDTH / Gdx.graphics.getWidth();
				float y = (Gdx.graphics.getHeight() - screenY) * (float) HEIGHT / Gdx.graphics.getHeight();
				if (leftCirc.contains(x, y)) {
					leftPointer = pointer;
				}
				if (rightCirc.contains(x, y)) {
					rightPointer = pointer;
				}
				if (useCirc.contains(x, y)) {
					usePointer = pointer;
				}
			}
			return true;
		}
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			if (pointer < 5) {
				if (leftPointer == pointer) {leftPointer = -1;}
				if (rightPointer == pointer) {rightPointer = -1;}
				if (usePointer == pointer) {usePointer = -1;}
			}
			return true;
		}
		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			if (pointer < 5) {
				float x = screenX * (float) WIDTH / Gdx.graphics.getWidth();
				float y = (Gdx.graphics.getHeight() - screenY) * (float) HEIGHT / Gdx.graphics.getHeight();
				// Sliding a held finger from one arrow onto the other hands its pointer over, so
				// the direction changes without lifting the finger.
				if (pointer == rightPointer) {
					if (leftCirc.contains(x, y)) {
						leftPointer = pointer;
						rightPointer = -1;
					}
				}
				else if (pointer == leftPointer) {
					if (rightCirc.contains(x, y)) {
						rightPointer = pointer;
						leftPointer = -1;
					}
				}
			}
			return true;
		}
	};
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	CoinManager coinManager;
	Pet pet;
	Bone bone;
	Transition transition;

	public ColorMixing(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		coinManager = new CoinManager(game);
		pet = game.pet;
		bone = pet.spine.getSkel().findBone("Jump_Bone");
		transition = new Transition(game);
		transition.setSpeed(0.8f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	/**
	 * Moves each button's alpha toward its target at 1.5 per second and clamps it so it never
	 * overshoots.
	 */
	void updateButtonAlpha() {
		for (int i = 0; i < 3; i++) {
			if (buttonAlpha[i] < buttonTarAlpha[i]) {
				buttonAlpha[i] += delta * 1.5f;
				if (buttonAlpha[i] > buttonTarAlpha[i]) {
					buttonAlpha[i] = buttonTarAlpha[i];
				}
			}
			else if (buttonAlpha[i] > buttonTarAlpha[i]) {
				buttonAlpha[i] -= delta * 1.5f;
				if (buttonAlpha[i] < buttonTarAlpha[i]) {
					buttonAlpha[i] = buttonTarAlpha[i];
				}
			}
		}
	}
	/**
	 * Builds buckets before anything reads them, clears all carried and painted state, and picks
	 * one of the six splat shapes to paint.
	 */
	void reset() {
		buckets.clear();
		populateBuckets();
		coinManager.clear();
		bucketAvailable = null;
		paintedColor = null;
		playerBucket = null;
		paintedTwice = false;
		coinsToRecieve = 0;
		restarting = false;
		targetAnimal = MathUtils.random(splatR.length - 1);
		coinCD = 0;
		setTargetColor();
	}
	/**
	 * The target is always the midpoint of two different colors, or such a midpoint blended again
	 * with white or black. For example, red and blue give (0.5, 0, 0.5), and lightening that with
	 * white gives (0.75, 0.5, 0.75). That result is reached by painting red, then blue, then
	 * white.
	 */
	void setTargetColor() {
		// Choose colors
		Array<Color> chooseFrom = new Array<Color>();
		chooseFrom.addAll(new Color[]{red, blue, yellow});
		boolean primary = true;
		if (MathUtils.randomBoolean(0.45f)) {
			chooseFrom.addAll(new Color[]{white, black});
			primary = false;
		}
		// Shuffling and taking the first two entries guarantees two distinct colors; cpy keeps the
		// shared palette color unchanged by lerp.
		chooseFrom.shuffle();
		targetColor = chooseFrom.get(0).cpy().lerp(chooseFrom.get(1), 0.5f);
		if (primary && MathUtils.randomBoolean(0.35f)) {
			targetColor.lerp(MathUtils.randomBoolean() ? white : black, 0.5f);
		}
	}
	/**
	 * Each of the five buckets gets a distinct color. Then seven shuffled location groups are
	 * drawn, and the first five go to the buckets, so no two buckets share a group.
	 */
	private void populateBuckets() {
		// Randomize bucket colors
		Array<Integer> randColors = new Array<Integer>();
		randColors.addAll(new Integer[]{0,1,2,3,4});
		randColors.shuffle();
		for (int i = 0; i < 5; i++) {
			buckets.add(new Bucket(new BucketColor(randColors.get(i))));
		}
		// Randomize locations
		randColors.addAll(new Integer[]{5,6});
		randColors.shuffle();
		for (int i = 0; i < 5; i++) {
			buckets.get(i).setLocation(randColors.get(i));
		}
	}
	private void moveEyes() {
		deltaX = pet.spine.getX() - prevX;
		// For a second after lastMovedT was last reset, the eyes look in the walking direction:
		// angle 0 when moving right, 180 otherwise. After that they wander.
		if (lastMovedT < 1f) {
			float angle = deltaX > 0 ? 0 : 180;
			pet.moveEyes(angle, 7.14f);
		} else {
			pet.moveEyesRandomly(delta);
		}
		prevX = pet.spine.getX();
	}
	@Override
	public void update(float delta) {
		this.delta = delta;
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		this.x = g.m.xLand;
		this.y = g.m.yLand;
		if (loadingAssets) {
			updateAssets();
			return;
		}
		coinManager.update(delta);
		// Pays 5 coins every 0.6 seconds, popping them at a random spot around the easel; the 30
		// coins from victory take six payouts before the round restarts.
		if (coinsToRecieve > 0) {
			coinCD += delta;
			if (coinCD > 0.6f) {
				coinCD = 0;
				coinsToRecieve -= 5;
				coinManager.addCoins(5, MathUtils.random(107) + 345, MathUtils.random(125) + 236);
				g.addCoins(5);
				g.playSound(a.coinS);
				if (coinsToRecieve <= 0) {
					restart();
				}
			}
		}
		pet.update(delta);
		// The first active bucket whose strip contains the pet becomes available, and only while
		// the pet is empty-handed; otherwise each pass clears it.
		for (Bucket b: buckets) {
			if (b.bounds.contains(posX, PLAYER_Y) && b.active && playerBucket == null) {
				bucketAvailable = b;
				break;
			} else {
				bucketAvailable = null;
			}
		}
		handleInput();
		updateButtonAlpha();
		transition.update(delta);

		// The exit button is ignored while the instructions are showing.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		updateInstructions();
	}
	void setLowButtonAlpha() {
		for (int i = 0; i < 3; i++) {
			buttonTarAlpha[i] = 0.4f;
		}
	}
	float lastMovedT;
	private void handleInput() {
		lastMovedT += delta;
		moveEyes();
		setLowButtonAlpha();
		// During the coin payout, movement and the use button are blocked, but the eyes still
		// update.
		if (restarting) {return;}
		if (Gdx.input.isKeyPressed(Keys.RIGHT) || rightPointer > -1) {
			moveRight();
		} else if (Gdx.input.isKeyPressed(Keys.LEFT) || leftPointer > -1) {
			moveLeft();
		} else {
			pet.setAnimation("idle0", true);
		}
		// Use only acts on the frame a touch begins, so holding the button does not repeat pickups
		// or paints.
		if (usePointer > -1 && justTouched) {
			if (bucketAvailable != null && playerBucket == null) {
				playerBucket = bucketAvailable;
				bucketAvailable.active = false;
				g.playSound(pickupS);
			}
			if (easelBounds.contains(posX, PLAYER_Y)) {
				// This check comes before painting, so an empty-handed press after two paints
				// restarts the round, while a press with a bucket paints again.
				if (paintedTwice && playerBucket == null) {
					restart();
				}
				if (playerBucket != null) {
					paintColor(playerBucket.bucketColor);
					playerBucket = null;
				}
			}
		}
	}
	/**
	 * The first paint takes the bucket's color as is. Each later paint averages the current color
	 * with the new one, which makes the easel splat larger and checks for a match. For example,
	 * red then yellow gives (1, 0.5, 0).
	 */
	private void paintColor(BucketColor bucketColor) {
		if (paintedColor == null) {
			paintedColor = bucketColor.color;
			paintedSplat = MathUtils.random(1);
			paintedSize = MathUtils.random(0.5f, 0.7f);
		} else {
			paintedTwice = true;
			paintedSize = MathUtils.random(0.7f, 0.9f);
			paintedColor = paintedColor.cpy().lerp(bucketColor.color, 0.5f);
			// A single paint is never compared, which is fine because every target is a mix.
			if (floatsEqual(paintedColor.r, targetColor.r) && 
					floatsEqual(paintedColor.g, targetColor.g) && 
					floatsEqual(paintedColor.b, targetColor.b)) {
				victory();
			}
		}
		g.playSound(splatS);
		paintedRotation += MathUtils.random(-15, 15);
	}
	private void victory() {
		g.playSound(a.openGiftS);
		// Sets 30 coins to be paid out in the update loop, and restarting locks input until the
		// transition resets the round.
		coinsToRecieve = 30;
		restarting = true;
	}
	private void moveRight() {
		posX += delta * RUN_SPEED;
		buttonTarAlpha[B_RIGHT] = 0.8f;
		g.pet.setAnimation("walk", true);
		// Clamping to 26..774 keeps the pet inside the 800-wide view.
		if (posX > 774) {
			posX = 774;
		}
	}
	private void moveLeft() {
		posX -= delta * RUN_SPEED;
		buttonTarAlpha[B_LEFT] = 0.8f;
		g.pet.setAnimation("walk", true);
		if (posX < 26) {
			posX = 26;
		}
	}
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		for (Bucket b: buckets) {
			b.draw();
		}
		b.setColor(targetColor);
		// The same splat shape is drawn twice: small in the target color as the goal, and large at
		// the easel tinted with the painted color, or white before any paint.
		m.drawTexture(splatR[targetAnimal], 549, 325, 0.6f, 0);
		b.setColor(Color.WHITE);
		if (paintedColor != null) {
			b.setColor(paintedColor);
		}
		m.drawTexture(splatR[targetAnimal], 397, 296, 1f, 0);
		b.setColor(Color.WHITE);
		pet.draw(posX, PLAYER_Y, delta);
		if (playerBucket != null) {
			// The carried bucket is offset by how far Jump_Bone has moved from its rest height,
			// scaled by the pet's size, so it bobs with the walk and jump animation.
			m.drawTexture(bucketR, posX, PLAYER_Y + 20 + (bone.getY() - boneOriginY) * pet.size, 0.8f);
			b.setColor(playerBucket.bucketColor.color);
			m.drawTexture(bucketClrR, posX, PLAYER_Y + 23 + (bone.getY() - boneOriginY) * pet.size, 0.8f);
			b.setColor(Color.WHITE);
		}
		if (!restarting && !instructions) {
			b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
			m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);
			b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
			m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);
			b.setColor(Color.WHITE);
		}
		// The hand icon shows whenever the use button would pick up a bucket or paint the easel.
		if (bucketAvailable != null || 
				(playerBucket != null && easelBounds.contains(posX, PLAYER_Y))) {
			m.drawTexture(handR, useCirc.x, useCirc.y);
		}
		if (paintedTwice && playerBucket == null && easelBounds.contains(posX, PLAYER_Y)&& !restarting) {
			m.drawTexture(eraseR, useCirc.x, useCirc.y);
		}
		coinManager.draw();
		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}
	void updateInstructions() {
		// The overlay fades in or out at 2 per second.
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
		if (justTouched) {
			// Its buttons only respond once the overlay is almost fully shown, so taps during the
			// fade-out do nothing.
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
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		// The bone's rest height is recorded here, before setSize, because draw measures the
		// bucket's bob from it.
		boneOriginY = bone.getY();
		reset();
		Gdx.input.setInputProcessor(inputAdapter);
		
		loadAssets();
		pet.setSize(0.4f);
	}
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/pickup.mp3", Sound.class);
		manager.load("games/" + folder + "/splat.mp3", Sound.class);
	}
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// The manager is polled each frame; once everything has loaded, regions and sounds are
		// fetched and loadingAssets is cleared so update can proceed.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			bubbleR = atlas.findRegion("bubble");
			bucketClrR = atlas.findRegion("bucketClr");
			bucketR = atlas.findRegion("bucket");
			eraseR = atlas.findRegion("erase");
			handR = atlas.findRegion("hand");
			pickupS = manager.get("games/" + folder + "/pickup.mp3", Sound.class);
			splatS = manager.get("games/" + folder + "/splat.mp3", Sound.class);
			Tools.loadArray(atlas, splatR, "splat");
			loadingAssets = false;
		}
	}
	private void restart() {
		// The listener ignores the id and always calls reset when this transition finishes.
		transition.start(0);
	}
	@Override
	public void dispose() {
		manager.clear();
	}
	private void drawGameOver() {
		transition.draw();
	}
	private void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, -124);
	}
	private void drawInstructions() {
		if (instrAlpha == 0) {return;}
		b.setColor(1, 1, 1, instrAlpha);
		// The instructions are centered around x 405 and scaled by instrAlpha about their own
		// center, so they grow as they fade in.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, 
				a.w(instructionsR) / 2, a.h(instructionsR) / 2, 
				a.w(instructionsR), a.h(instructionsR), 
				instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	/**
	 * A paint pot placed at one of the preset floor spots; it stops drawing and cannot be picked
	 * up once active is false.
	 */
	class Bucket {
		float posX, posY;
		Rectangle bounds = new Rectangle();
		BucketColor bucketColor;
		boolean active;
		int location0[], location1[], location2[], location3[], location4[], location5[], location6[];
		/**
		 * Each row holds the x,y pairs of the candidate spots for one location group; the group
		 * index comes from populateBuckets.
		 */
		int locations[][] = {
				location0 = new int[]{53,194,9,121},
				location1 = new int[]{136,196,143,125},
				location2 = new int[]{246,121,278,121},
				location3 = new int[]{480,108,539,106,520,183},
				location4 = new int[]{594,110,626,107,615,181},
				location5 = new int[]{690,108,699,221},
				location6 = new int[]{748,111},
		};
		Bucket(BucketColor color) {
			bucketColor = color;
			active = true;
		}
		void draw() {
			if (!active) {return;}
			b.draw(bucketR, posX, posY);
			b.setColor(bucketColor.color);
			b.draw(bucketClrR, posX + 5.6f, posY + 8.8f);
			b.setColor(Color.WHITE);
		}
		void update() {
			
		}
		public void setLocation(Integer integer) {
			int availableLocations[] = locations[integer];
			// Picks a random pair from the group; a six-value row gives random(2) * 2, which is an
			// offset of 0, 2 or 4.
			int loc = MathUtils.random(availableLocations.length / 2 - 1) * 2;
			posX = availableLocations[loc];
			posY = availableLocations[loc + 1];
			// The bounds are a 62-by-10 strip at floor height spanning the bucket's x, so pickup
			// depends only on posX, while posY only affects drawing.
			bounds.set(posX - 5f, PLAYER_Y - 5, 52 + 10, 10);
		}
	}
	class BucketColor {
		static final int BLACK = 0, WHITE = 1, RED = 2, YELLOW = 3, BLUE = 4;
		Color color;
		int colorId;
		/**
		 * Links an id from 0 to 4 to its shared palette color.
		 */
		BucketColor(int colorId) {
			this.colorId = colorId;
			this.color = colors[colorId];
		}
	}
	/**
	 * Two channels match when they differ by less than 0.05, so 0.5 and 0.54 match but 0.5 and
	 * 0.55 do not.
	 */
	boolean floatsEqual(float a, float b) {
		return a > b - 0.05f && a < b + 0.05f;
	}
}
