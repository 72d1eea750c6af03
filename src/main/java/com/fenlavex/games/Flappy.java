/*
 * Runs a tap-to-jump mini game on a 480x800 camera, where the bird is steered between two recycled
 * pipe pairs and a crash ends the run. update moves through a fixed sequence of states. Assets
 * load first, then an instructions panel shows, then the bird hovers until a tap, then it flies.
 * After a crash it plays a fall, and a countdown starts a transition whose listener calls reset
 * for the next run. Each frame, updateBounds rebuilds the collision shapes from the pipe and bird
 * fields, and draw reads the same fields, offsetting the camera while the shaker is active.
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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Flappy extends AppHandler {
	/**
	 * WIDTH and HEIGHT match the camera viewport; MUSIC is spliced into the music asset path in
	 * both loadAssets and updateAssets.
	 */
	final static int WIDTH = 480, HEIGHT = 800, MUSIC = 19;
	final static String folder = "flappy";
	/**
	 * GRAVITY is multiplied by delta*60, so it is a per-frame change at 60 frames per second;
	 * PIPE_GAP is the distance from a bottom pipe's y to the lower edge of its top pipe.
	 */
	protected static final float GRAVITY = -28, JUMP_FORCE = 456, PIPE_HOR_DST = 360, PIPE_START = 900, PIPE_GAP = 650;
	/**
	 * Rotation speeds are degrees per second; the limits clamp tilt only while flying, not during
	 * the crash fall.
	 */
	protected static final float ROT_SPEED_UP = 130, ROT_SPEED_DOWN = 80, ROT_LIMIT_DOWN = 50, ROT_LIMIT_UP = 20;
	protected static final float SCALE_HIGH = 0.95f, SCALE_LOW = 0.85f, BIRD_RAD = 30;
	
	Circle birdBounds = new Circle();
	OrthographicCamera cam;
	ShapeRenderer debug;
	Sound flapS, dieS;
	TextureRegion instructionsR, backgroundR, pipeR, cloudR, groundR;
	TextureRegion[] wingR = new TextureRegion[4];
	AssetManager manager;
	boolean isTouched, instructions, gameOver, waitingToStart, clearedpipe, justTouched, crashed, pipeCollected, pipe1Collected;
	/**
	 * birdAcc is really the vertical velocity: it is added to birdY each frame and gravity lowers
	 * it.
	 */
	float delta, x, y, speed, birdRot, birdY, instrAlpha, crashedT;
	/**
	 * Offsets of two 480-wide tiles laid side by side for the ground and the background.
	 */
	float ground0, ground1, bk0, bk1, birdAcc;
	int frame;
	float frameT;
	Rectangle bottomPipeBounds = new Rectangle(), topPipeBounds = new Rectangle(), bottomPipe2Bounds = new Rectangle(), topPipe2Bounds = new Rectangle();
	/**
	 * Each vector is the lower-left corner of a bottom pipe; the second pipe starts PIPE_HOR_DST
	 * further right.
	 */
	Vector2 pipe = new Vector2(PIPE_START, -PIPE_GAP), pipe1 = new Vector2(PIPE_START + PIPE_HOR_DST, -PIPE_GAP);
	/**
	 * Button hit circles are compared directly with the input x and y, so they are in camera
	 * coordinates.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 640, 34);
	int wingFlaps, wingIndex;
	float flapT;
	Array<Coin> coins = new Array<Coin>();
	Array<Cloud> clouds = new Array<Cloud>();
	ObjectShaker shaker;
	Transition transition;
	
	public Flappy(Game game){
		super(game);		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480,800);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		shaker = new ObjectShaker();
		
		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(0.6f);
		// listener is a field initializer, so it is already assigned when this constructor body
		// runs.
		transition.setListener(listener);
		
		for (int i = 0; i < 4; i++)
			clouds.add(new Cloud());
	}
	@Override
	public void update(float delta) {
		this.delta = delta;
		// Input is copied once per frame so every check below sees the same touch state.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets)
			updateAssets();
		else {
			shaker.update(delta);
			transition.update(delta);
			
			if(!crashed && !gameOver) {
				ground0 += delta * speed;
				ground1 += delta * speed;
				
				bk0 += delta * speed/3f;
				bk1 += delta * speed/3f;
				
			    // Wrapping moves a tile that is fully off the left edge 960 units right, behind
			    // its partner; for example -481 becomes 479.
			    if(ground0 <= -480) ground0 += 480*2;
				if(ground1 <= -480) ground1 += 480*2;
				
			    if(bk0 <= -480) bk0 += 480*2;
				if(bk1 <= -480) bk1 += 480*2;
			}
			// Exit responds in every state except while the instructions panel is up.
			if (justTouched && exitCirc.contains(x, y) && !instructions)
				leave();
			// Crash fall: the velocity was set to JUMP_FORCE at impact, so the bird bounces up and
			// then drops until below -100, tilting down to -80 degrees. The return skips all
			// flying logic.
			if(crashed) {
				if (frame != 0)
					frame = 0;

				if(birdAcc > -800)
					birdAcc += GRAVITY * delta * 60;

				if(birdY > -100) {
					birdY += birdAcc * delta;
					birdRot -= ROT_SPEED_DOWN * delta;
					if(birdRot < -80)
						birdRot = -80;
				}

				// The transition starts only once, because crashedT stays at or below zero after
				// the 1.5 second countdown ends.
				if(crashedT > 0) {
					crashedT -= delta;
					if (crashedT <= 0)
						transition.start(0);
				}

				return;
			}

			// The frame toggles every 0.1 s while rising in flight and every 0.28 s otherwise.
			// While waiting, each return to frame 0 (every 0.56 s) gives a small hop and one wing
			// cycle.
			if(birdAcc > 0 && !waitingToStart) {
				frameT += delta;

				if (frameT > 0.1f) {
					frameT = 0;
					if (++frame > 1)
						frame = 0;
				}
			} else {
				frameT += delta;
				if (frameT > 0.28f) {
					frameT = 0;
					
					if (++frame > 1)
						frame = 0;
					
					if (waitingToStart && frame == 0) {
						birdAcc = 82.08f;
						startWingAnimation();
						g.playSound(flapS);
					}
				}
			}

			// Tilt eases toward the velocity, read as degrees, clamped to the range -50 to 20.
			// After a flap the velocity is 456, so the tilt climbs at 130 per second and stops at
			// 20.
			if(birdRot > birdAcc) {
				birdRot -= ROT_SPEED_DOWN * delta;
				if(birdRot < birdAcc)
					birdRot = birdAcc;

				if(birdRot < -ROT_LIMIT_DOWN)
					birdRot = -ROT_LIMIT_DOWN;
			} else if(birdRot < birdAcc) {
				birdRot += ROT_SPEED_UP * delta;
				if(birdRot > birdAcc)
					birdRot = birdAcc;

				if(birdRot > ROT_LIMIT_UP)
					birdRot = ROT_LIMIT_UP;
			}
			
			updateInstructionsAlpha();
			updateBounds();
			flapWings();

			// Hover: the velocity decays by 5.04*60 = 302.4 per second, and birdY is held inside
			// the band 353..380.
			if (waitingToStart || instructions) {//Start
				birdY += delta * birdAcc;
				birdAcc += delta * -5.04f * 60f;
				if (birdY > 380)
					birdY = 380;
				if (birdY < 353)
					birdY = 353;

				// The same tap that ends waiting also flaps.
				if (justTouched && !instructions && !exitCirc.contains(x,y)) {
					waitingToStart = false;
					flap();
				}

				if (instructions)
					updateInstructions();
			} else {//Flying
				// Iterating backwards keeps removeIndex from skipping the element after a removed
				// coin.
				for (int i = coins.size-1; i >= 0; i--) {
					Coin coin = coins.get(i);
					coin.update(delta);
					if (coin.alpha <= 0)
						coins.removeIndex(i);
				}

				pipe.x += speed * delta;
				pipe1.x += speed * delta;

				// A pipe passing -100 is placed 325 right of the other one, with a new height in
				// [-250, 50). Clearing clearedpipe re-enables scoring.
				if(pipe.x <= -100) {
					pipe.x = pipe1.x + 325;
					pipe.y = MathUtils.random() * 300 - 250;
					clearedpipe = false;
					pipeCollected = false;
				}

				if(pipe1.x <= -100) {
					pipe1.x = pipe.x + 325;
					pipe1.y = MathUtils.random() * 300 - 250;
					clearedpipe = false;
					pipe1Collected = false;
				}

				if(justTouched && !exitCirc.contains(x,y))
					flap();

				// The bird moves only at or above 70, with a floor of 70 and a ceiling of 702; the
				// ground crash test at 95 fires before the floor is reached.
				if(birdY >= 70) {
					birdY += birdAcc * delta;
					if(birdY < 70) birdY = 70;
				}
				if(birdY > 702) birdY = 702;
				// Gravity stops once the velocity is at or below -800, so the fall speed caps near
				// that value.
				if(birdAcc > -800)
					birdAcc += GRAVITY * delta * 60;

				// Scoring fires when either pipe's x plus half of a.w(pipeR) reaches BIRD_RAD*4 =
				// 120. clearedpipe then blocks further scoring until a pipe is recycled. Each
				// score plays a sound, calls addCoins(3) and spawns three Coin effects at the
				// bird.
				if ( (pipe.x + a.w(pipeR)*0.5f <= BIRD_RAD*4 || pipe1.x + a.w(pipeR)*0.5f <= BIRD_RAD*4) && !clearedpipe) {
					if (pipe.x + a.w(pipeR)*0.5f <= BIRD_RAD*4)
						pipeCollected = true;
					
					if (pipe1.x + a.w(pipeR)*0.5f <= BIRD_RAD*4)
						pipe1Collected = true;
					
					clearedpipe = true;
					g.playSound(a.coinS);
					g.addCoins(3);
					
					for (int i = 0; i < 3; i++)
						coins.add(new Coin(g, birdBounds.x, birdBounds.y));
				}

				// A crash is any overlap with the four pipe rectangles, or birdY at or below 80 +
				// 15 = 95.
				if(Intersector.overlaps(birdBounds, bottomPipeBounds) || Intersector.overlaps(birdBounds, topPipeBounds)
				|| Intersector.overlaps(birdBounds, bottomPipe2Bounds) || Intersector.overlaps(birdBounds, topPipe2Bounds)
				|| birdY <= 80 + BIRD_RAD*0.5f) {
					birdAcc = JUMP_FORCE;
					crashedT = 1.5f;
					g.playSound(a.ouchS);
					
					crashed = true;
					
					shaker.shake(crashedT, 15f);
				}
			}
		}
	}
	/**
	 * Fading runs at 2 per second, so a full fade takes half a second.
	 */
	private void updateInstructionsAlpha() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2f;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2f;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
	}
	@Override
	public void draw() {
		if(shaker.active) {
			cam.position.set(shaker.x + WIDTH / 2, shaker.y + HEIGHT / 2, 0);
			cam.update();
		}
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, bk0,0);
		b.draw(backgroundR, bk1,0);
		b.enableBlending();
		for (Cloud cloud : clouds)
			cloud.render();
		b.draw(pipeR, pipe.x, pipe.y);//BOTTOM PIPE
		// The negative height flips the pipe vertically, and its lower edge sits at pipe.y +
		// PIPE_GAP.
		b.draw(pipeR, pipe.x, pipe.y + PIPE_GAP + a.h(pipeR), a.w(pipeR), -a.h(pipeR));//TOP PIPE
		b.draw(pipeR, pipe1.x, pipe1.y);//BOTTOM PIPE
		b.draw(pipeR, pipe1.x, pipe1.y + PIPE_GAP + a.h(pipeR), a.w(pipeR), -a.h(pipeR));//TOP PIPE
		b.draw(groundR, ground0, -30);
		b.draw(groundR, ground1, -30);

		// The wing is placed 30 units from (55, rotY) at 90+rot degrees, so with no rotation it
		// sits directly above.
		float rotY = birdY - 28;
		float rot = g.pet.spine.getRotation("root");
		
		float wingX = 55 + MathUtils.cosDeg(90+rot)*30;
		float wingY = rotY + MathUtils.sinDeg(90+rot)*30;
		m.drawTexture(wingR[wingIndex], wingX, wingY, 0.6f, rot);
		g.pet.setSize(0.3f);
		g.pet.draw(55, rotY, delta);
		// The rotation is set after drawing, so it takes effect on the next frame, with a fixed
		// -15 degree offset.
		g.pet.spine.setRotation(birdRot - 15, "root");
		
		for (Coin coin : coins)
			coin.draw();
		
		cam.position.set(WIDTH / 2, HEIGHT / 2, 0);
		cam.update();
		
		drawDefaultUI();
		drawInstructions();
		b.end();

		drawGameOver();
	}
	/**
	 * A flap replaces the velocity instead of adding to it, so every jump has the same strength.
	 */
	void flap() {
		flapS.play();
		birdAcc = JUMP_FORCE;
		startWingAnimation();
	}
	/**
	 * Queued wing cycles are capped at two, so rapid taps do not build up a long animation.
	 */
	void startWingAnimation() {		
		if (++wingFlaps > 2)
			wingFlaps = 2;
	}
	/**
	 * One cycle steps wingIndex through 0..3 at 0.07 s each, about 0.28 s in total, and the queue
	 * shrinks by one when the index wraps.
	 */
	private void flapWings() {
		flapT -= delta;
		if (flapT < 0 && wingFlaps > 0) {
			flapT = 0.07f;
			
			if (++wingIndex > 3) {
				wingIndex = 0;
				wingFlaps--;
			}
		}
	}
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(bottomPipeBounds.x, bottomPipeBounds.y, bottomPipeBounds.width, bottomPipeBounds.height);
		debug.rect(topPipeBounds.x, topPipeBounds.y, topPipeBounds.width, topPipeBounds.height);
		debug.rect(bottomPipe2Bounds.x, bottomPipe2Bounds.y, bottomPipe2Bounds.width, bottomPipe2Bounds.height);
		debug.rect(topPipe2Bounds.x, topPipe2Bounds.y, topPipe2Bounds.width, topPipe2Bounds.height);
		debug.circle(birdBounds.x, birdBounds.y, birdBounds.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	void updateInstructions() {
		// Buttons are ignored until the panel is at least 0.95 opaque.
		if (!justTouched || instrAlpha < 0.95f) return;
		
		if (playCirc.contains(x, y))
			instructions = false;
		else if (closeCirc.contains(x, y))
			leave();
	}
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	/**
	 * reset restores the run state but leaves the instructions flags alone, so after a transition
	 * play resumes in waiting mode.
	 */
	void reset() {		
		coins.clear();
		
		gameOver = false;
		waitingToStart = true;
		speed = -205;
		birdY = 360;
		bk0 = 0; ground0 = 0; bk1 = 480; ground1 = 480;
		pipe1Collected = false;
		pipeCollected = false;
		
		birdRot = ROT_LIMIT_UP;
		pipe.y = MathUtils.random() * 300 - 250;
		pipe1.y = MathUtils.random() * 300 - 250;
		birdRot = ROT_LIMIT_UP;
		pipe.x = PIPE_START;
		pipe1.x = PIPE_START + PIPE_HOR_DST;
		clearedpipe = false;
		crashed = false;
		birdAcc = 0;
		frame = 0;
		
		frameT = 0;
		birdY = 360;
	}
	public void updateBounds() {
		// Each rectangle is 78 wide and 650 - 205 = 445 tall, leaving a 205-unit opening between
		// the rectangles of a pair.
		bottomPipeBounds.set(pipe.x, pipe.y, 78, PIPE_GAP - 205);
		topPipeBounds.set(pipe.x, pipe.y + PIPE_GAP, 78, PIPE_GAP - 205);
		bottomPipe2Bounds.set(pipe1.x, pipe1.y, 78, PIPE_GAP - 205);
		topPipe2Bounds.set(pipe1.x, pipe1.y + PIPE_GAP, 78, PIPE_GAP - 205);
		
		// The bird circle's x stays fixed at 60; only y follows birdY.
		birdBounds.set(70 - 10, birdY, BIRD_RAD);
	}
	@Override
	public void load() {
		// load must run before update: it shows the instructions, resets the run and queues the
		// assets that update waits on.
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/" + "flap.mp3", Sound.class);
		manager.load("games/" + folder + "/" + "die.mp3", Sound.class);
		manager.load("games/" + folder + "/" + "items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/" + "background.png", Texture.class);
		manager.load("games/" + folder + "/" + "ground.png", Texture.class);
	}
	/**
	 * manager.update() loads step by step and returns true once everything is done; only then are
	 * assets fetched. updateBounds fills the shapes before the first flying frame.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			flapS = manager.get("games/" + folder + "/" + "flap.mp3", Sound.class);
			dieS = manager.get("games/" + folder + "/" + "die.mp3", Sound.class);
			
			TextureAtlas atlas = manager.get("games/" + folder + "/" + "items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			pipeR = atlas.findRegion("pipe");
			cloudR = atlas.findRegion("cloud");
			backgroundR = new TextureRegion(manager.get("games/" + folder + "/" + "background.png", Texture.class));
			groundR = new TextureRegion(manager.get("games/" + folder + "/" + "ground.png", Texture.class));
			
			Tools.loadArray(atlas, wingR, "wing");

			loadingAssets = false;
			updateBounds();
		}
	}
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	@Override
	public void dispose() {
		manager.clear();
	}
	/**
	 * The transition and the Game Over text are drawn after the main batch ends, in their own
	 * begin/end pair.
	 */
	private void drawGameOver() {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 230 + 230, 480, Align.center, true);
			b.end();
		}
	}
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	void drawInstructions() {
		if (instrAlpha == 0) return;
		 
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is also scaled by instrAlpha, so it grows while fading in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
				a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha,  0);
		b.setColor(1, 1, 1, 1);
	}
	/**
	 * A cloud starts at a random position across the screen and drifts left at 30*speed per
	 * second. Once it is past -110 it reappears at 590 with a new height, size and speed.
	 */
	class Cloud {
		float posX = MathUtils.random(480), posY = MathUtils.random(300, 760),
				size = MathUtils.random(0.5f,0.9f), speed = MathUtils.random(0.3f, 1f);

		void render() {
			posX -= delta * 30 * speed;
			if (posX < -110) {
				posX = 480 + 100 + 10;
				posY = MathUtils.random(300, 760);
				size = MathUtils.random(0.5f,0.9f);
				speed = MathUtils.random(0.3f, 1f);
			}

			draw();
		}
		void draw() {
			b.setColor(1,1,1,0.7f);
			m.drawTexture(cloudR, posX, posY, size, 0);
			b.setColor(Color.WHITE);
		}
	}
	/**
	 * Every completed transition resets the run, including the one started after a crash; the
	 * transition number is ignored.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int transition) {
			reset();
		}};

}
