/*
 * A vertical rope-jump mini-game. The player rolls back and forth on the current bridge, hops in
 * place with the jump button, or climbs to the next bridge with the ascend button, which scrolls
 * the whole world down. Cars patrol the bridges, and touching one ends the game. load starts asset
 * loading, and update polls the AssetManager until it finishes. onAssetsLoaded then calls reset,
 * which builds the first five bridges. After that, update reads input from g.m and runs movement,
 * scrolling, bridge recycling and buttons, and draw renders the result. gameOver starts a
 * transition whose listener calls reset.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class RopeJump extends AppHandler {
	static final int MUSIC = 18;
	static final String folder = "ropeJump";
	
	static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * BRIDGE_DST is both the vertical gap between bridges and the scroll owed per ascend;
	 * BRIDGE_PLAYER_OFFSET is how far above a bridge's posY the player rests.
	 */
	static final float BRIDGE_DST = 200, GRAVITY = 25, SPEED = 250, CAM_MOVEMENT = 340, BRIDGE_PLAYER_OFFSET = 26;
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;

	TextureRegion backgroundR, instructionsR, carWheelR, bridgeR, btnAscendR, btnJumpR;
	TextureRegion[] carR = new TextureRegion[4];
	Sound impactS;
	/**
	 * distanceToMoveEverything is scroll still owed after ascends; nextBridgeY is where the next
	 * Bridge constructor places its bridge.
	 */
	float delta, nextBridgeY, velocityY, distanceToMoveEverything, instrAlpha, x, y;
	Vector2 playerPos = new Vector2();
	Circle playerBounds = new Circle(0, 0, 27);
	float gap = BRIDGE_DST;
	/**
	 * Jump and ascend buttons sit gap/2 either side of centre x 240, so jump is at x 340 and
	 * ascend at x 140.
	 */
	Circle jumpCirc = new Circle(240 + gap / 2, 65, 70), ascendCirc = new Circle(240 - gap / 2, 65, 70),
			playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 640, 34);
	Array<Bridge> bridges = new Array<Bridge>();
	Bridge currentBridge;
	CoinManager coinManager;
	Transition transition;
	/**
	 * bridgesCreated counts bridges built since reset and doubles as the next bridge's index;
	 * currentBridgeIndex is the bridge the player lands on.
	 */
	int bridgesCreated = 0, currentBridgeIndex;
	boolean isTouched, justTouched, gameOver, instructions, movingRight, ascending, jumping, onBridge;
	TransitionListener listener = new TransitionListener(){
		@Override
		public void transitionDone(int index){
			reset();
		}
	};

	public RopeJump(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// While loading, nothing else runs, including the transition and the instructions fade.
		if(loadingAssets){ updateAssets(); return; }
		
		// Gameplay is frozen while instructions show or after game over.
		if(!instructions && !gameOver){
			playerPos.x += SPEED * delta * (movingRight ? 1 : -1);
			
			// The direction flips once x passes 450 or 30, so the player can overshoot by one
			// frame's step.
			if(playerPos.x >= 450){
				movingRight = false;
			} else if(playerPos.x <= 30){
				movingRight = true;
			}
			
			// A grounded player follows the bridge's posY, so swaying carries them along.
			if(onBridge){
				g.pet.spine.setAnimation("roller_idle", true);
				playerPos.y = currentBridge.posY + BRIDGE_PLAYER_OFFSET;
			}
			
			coinManager.update(delta);
			moveVertically();
			
			if(distanceToMoveEverything > 0){
				// Scroll speed scales with remaining distance and has a 5% floor. Right after an
				// ascend, 200/200 gives 340 px/s, and 20 left gives 34 px/s. Below 10 left, the
				// floor keeps it at 17 px/s so it still finishes.
				float moveAmount = CAM_MOVEMENT * delta * Math.max(0.05f, distanceToMoveEverything / BRIDGE_DST);
				for(Bridge bridge : bridges){
					bridge.posY -= moveAmount;
					bridge.origY -= moveAmount;
				}
				nextBridgeY -= moveAmount;
				playerPos.y -= moveAmount;
				distanceToMoveEverything -= moveAmount;
				coinManager.move(0, -moveAmount);
				
				// The last step can overshoot, so clamp at zero.
				if(distanceToMoveEverything < 0) distanceToMoveEverything = 0;
			}
			
			// The loop walks backwards so removals don't skip entries. Each bridge that falls
			// below -BRIDGE_DST is replaced by a new one at the top, keeping the count at five.
			for(int i = bridges.size - 1; i >= 0; i--){
				Bridge bridge = bridges.get(i);
				bridge.update();
				if(bridge.posY < -BRIDGE_DST){
					bridges.removeIndex(i);
					bridges.add(new Bridge(bridgesCreated));
				}
			}
			
			if(justTouched){
				if(jumpCirc.contains(x, y)){
					jump();
				} else if(ascendCirc.contains(x, y)){
					ascend();
				}
			}
			
			// The collision circle (radius 27) is centred 23 above the player's feet position.
			playerBounds.setPosition(playerPos.x, playerPos.y + 23);
		}
		
		transition.update(delta);
		
		// Exit also works during game over, but not while instructions are active.
		if(justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}
		
		updateInstructions();
	}
	
	void moveVertically(){
		if(onBridge) return;
		// Gravity is 60*25 = 1500 units/s², with velocity no longer reduced once at or below -700.
		// A jump at 550 peaks about 550²/3000 ≈ 101 high, and an ascend at 850 about 241, enough
		// to clear the 200 gap.
		if(velocityY > -700) velocityY -= delta * 60 * GRAVITY;
		playerPos.y += delta * velocityY;
		
		// Landing only counts while falling, and only on currentBridge: the same bridge for a
		// jump, the next one for an ascend.
		if(velocityY < 0 && playerPos.y < currentBridge.posY + BRIDGE_PLAYER_OFFSET){
			playerPos.y = currentBridge.posY + BRIDGE_PLAYER_OFFSET;
			g.pet.setRotation(0);
			
			// Ascend landings pay 3 coins and sway the bridge twice as hard as a jump landing.
			if(ascending){
				currentBridge.sway(20);
				g.addCoins(3);
				g.playSound(a.coinS);
				g.playSound(impactS, 0.7f);
				coinManager.addCoins(3, playerPos.x, playerPos.y);
			} else {
				currentBridge.sway(10);
				g.playSound(impactS, 0.3f);
			}
			jumping = false;
			ascending = false;
			onBridge = true;
		}
	}
	
	void jump(){
		// Both actions are ignored while already airborne.
		if(!jumping && !ascending){
			onBridge = false;
			velocityY = 550;
			g.pet.spine.setAnimation("roller_jump_single", false);
			jumping = true;
			g.playSound(a.jumpS[MathUtils.random(2)]);
		}
	}
	
	void ascend(){
		if(!jumping && !ascending){
			// This owes another 200 px of scroll and retargets landing to the next index before
			// launch.
			distanceToMoveEverything += BRIDGE_DST;
			currentBridge = getBridge(++currentBridgeIndex);
			velocityY = 850;
			g.pet.spine.setAnimation("roller_jump_double", false);
			onBridge = false;
			ascending = true;
			g.playSound(a.jumpS[MathUtils.random(2)]);
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
			// The background covers the screen, so it is drawn without blending.
			b.disableBlending();
			b.draw(backgroundR, 0, 0);
			b.enableBlending();
			
			for(Bridge bridge : bridges){
				bridge.draw();
			}
			
			//Draw character
			g.pet.moveEyes(movingRight ? 0 : 180, 10.2f);
			g.pet.setSize(0.3f);
			// Jump animations play faster (1.5x single, 1.9x double) so they fit the short
			// airtime.
			float animDelta = delta;
			if(g.pet.spine.isAnimationActive("roller_jump_single")){
				animDelta = delta * 1.5f;
			} else if(g.pet.spine.isAnimationActive("roller_jump_double")){
				animDelta = delta * 1.9f;
			}
			g.pet.draw(playerPos.x, playerPos.y, animDelta);
			coinManager.draw();
			
			// Game buttons fade in as the instructions fade out.
			m.drawTexture(btnAscendR, ascendCirc.x, ascendCirc.y, 1 - instrAlpha, 0);
			m.drawTexture(btnJumpR, jumpCirc.x, jumpCirc.y, 1 - instrAlpha, 0);
			
			drawDefaultUI();
			drawInstructions();
		b.end();
		
		drawGameOver();
	}
	
	/**
	 * Draws the player circle in red and car rectangles in blue, at 60% alpha, in the fixed
	 * 480x800 space.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
	
			debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
			debug.updateMatrices();
			setDebugColor(Color.RED);
			debug.begin(ShapeType.Filled);
				debug.circle(playerBounds.x, playerBounds.y, playerBounds.radius);
				setDebugColor(Color.BLUE);
				
				for(Bridge bridge : bridges){
					Car car = bridge.car;
					if(car != null){
						debug.rect(car.bounds.x, car.bounds.y, car.bounds.width, car.bounds.height);
					}
				}
			debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color color){
		debug.setColor(color.r, color.g, color.b, .6f);
	}
	
	/**
	 * instrAlpha moves toward 1 or 0 at 2 per second, so a full fade takes half a second.
	 */
	void updateInstructions(){
		if(instructions){
			if(instrAlpha < 1){
				instrAlpha += delta * 2;
				if(instrAlpha > 1) instrAlpha = 1;
			}
		}
		
		if(!instructions){
			if(instrAlpha > 0){
				instrAlpha -= delta * 2;
				if(instrAlpha < 0) instrAlpha = 0;
			}
		}
		
		// Panel buttons respond only once the panel is nearly fully visible.
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
			} else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}
	
	@Override
	public void leave(){
		g.appTransition.start(1);
	}
	
	/**
	 * nextBridgeY starts at 180, so the five bridges sit at 180, 380, 580, 780 and 980 with
	 * indices 0 to 4.
	 */
	void reset(){
		gameOver = false;
		nextBridgeY = 180;
		bridgesCreated = 0;
		distanceToMoveEverything = 0;
		bridges.clear();
		
		for(int i = 0; i < 5; i++){
			bridges.add(new Bridge(bridgesCreated));
		}
		
		currentBridgeIndex = 0;
		currentBridge = getBridge(0);
		playerPos.set(240, currentBridge.posY + BRIDGE_PLAYER_OFFSET);
		onBridge = true;
		ascending = false;
		jumping = false;
		coinManager.clear();
	}
	
	/**
	 * This is a linear search by bridge index and returns null when no bridge has that index.
	 */
	Bridge getBridge(int index){
		for(int i = 0; i < bridges.size; i++){
			Bridge bridge = bridges.get(i);
			if(bridge.index == index) return bridge;
		}
		return null;
	}
	
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}
	
	/**
	 * Each key built here must match the one used in updateAssets to fetch the asset.
	 */
	private void loadAssets(){
		//Load assets for this mini-game
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/impact.mp3", Sound.class);
	}
	
	private void updateAssets(){
		// Progress is read before update, so the loading screen shows the value from before this
		// frame's loading step.
		loadingProgress = manager.getProgress();
		
		if(manager.update()){
			//Assign the loaded assets to their fields
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = (TextureAtlas) manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			impactS = manager.get("games/" + folder + "/impact.mp3", Sound.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			carWheelR = atlas.findRegion("carWheel");
			bridgeR = atlas.findRegion("bridge");
			btnAscendR = atlas.findRegion("btnAscend");
			btnJumpR = atlas.findRegion("btnJump");
			Tools.loadArray(atlas, carR, "car");
			loadingAssets = false; //Don't forget to set this to false
			
			onAssetsLoaded();
		}
	}
	
	private void onAssetsLoaded(){
		Skeleton skel = g.pet.spine.getSkel();
		// Puts roller shoes on the pet; dispose clears the slot again.
		skel.findSlot("Shoe").setAttachment(skel.getAttachment("Shoe", "roller"));
		
		reset();
	}
	
	/**
	 * Index 0 goes to the transition, whose listener then calls reset.
	 */
	private void gameOver(){
		gameOver = true;
		transition.start(0);
		g.pet.setAnimation("food_refuse", false);
		g.playSound(a.ouchS);
	}

	@Override
	public void dispose() {
		manager.clear();
		g.pet.spine.getSkel().findSlot("Shoe").setAttachment(null);
	}
	
	private void drawGameOver(){
		transition.draw();
		
		if(gameOver){
			b.begin();
				a.font.setColor(1, 1, 1, 1);
				a.font.getData().setScale(1);
				// The text is centred across the full WIDTH, starting at y 460.
				a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
			b.end();
		}
	}
	
	void drawDefaultUI(){
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions(){
		if(instrAlpha == 0) return;
		
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha around its centre, so it shrinks while it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, 
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	class Bridge {
		Car car;
		float posY, origY, swayDeg, swayAmplitude;
		int index;
		boolean swaying;
		
		/**
		 * Each new bridge takes nextBridgeY and advances it by BRIDGE_DST. Car odds are none for
		 * indices 0 and 1, 60% for 2 to 5, and 80% after that.
		 */
		Bridge(int index){
			this.index = index;
			origY = posY = nextBridgeY;
			nextBridgeY += BRIDGE_DST;
			
			if(index > 1){
				float chance = 0;
				if(index < 6){
					chance = 0.6f;
				} else {
					chance = 0.8f;
				}
				
				if(MathUtils.randomBoolean(chance)){
					car = new Car(this);
				}
			}
			
			bridgesCreated++;
		}
		
		void update(){
			if(car != null) car.update();
			if(swaying){
				// The sway advances 12 degrees per 1/60 s, a full cycle in 0.5 s. The first half
				// dips by the full amplitude and the second half rises by half. With amplitude 20,
				// posY is origY-20 at 90° and origY+10 at 270°.
				swayDeg += delta * 60 * 12;
				if(swayDeg > 360){
					swaying = false;
					swayDeg = 360;
				}
				posY = origY + MathUtils.sinDeg(swayDeg) * (swayDeg > 180 ? -swayAmplitude / 2 : -swayAmplitude);
			}
		}
		
		void draw(){
			m.drawTexture(bridgeR, 240, posY);
			if(car != null) car.draw();
		}
		
		/**
		 * A new sway is ignored until the current one finishes.
		 */
		public void sway(float swayAmplitude){
			if(swaying) return;
			this.swayDeg = 0;
			this.swayAmplitude = swayAmplitude;
			swaying = true;
		}
	}
	
	class Car {
		/**
		 * This SPEED shadows the game's player SPEED inside Car.
		 */
		static final float SPEED = 200, EDGE_PADDING = 40;
		Rectangle bounds = new Rectangle(0, 0, 60, 40);
		Bridge bridge;
		int type;
		float vel, wheelRot, posX, speedMult;
		boolean movingRight;
		
		Car(Bridge bridge){
			this.bridge = bridge;
			type = MathUtils.random(carR.length - 1);
			speedMult = MathUtils.random(0.45f, 1);
			posX = MathUtils.random(EDGE_PADDING, 480 - EDGE_PADDING);
			updateBounds();
		}
		
		void updateBounds(){
			bounds.x = posX - bounds.width / 2;
			// The hitbox starts 20 above the bridge, so it follows sway.
			bounds.y = bridge.posY + 20;
		}
		
		void update(){
			// Slow down near the screen edges
			float speedMult = 1;
			if(posX < 90){
				speedMult = Math.max(0.1f, posX / 90);
			} else if(posX > 390){
				speedMult = Math.max(0.1f, (90 - (posX - 390)) / 90);
			}
			
			vel = delta * SPEED * (movingRight ? 1 : -1) * this.speedMult * speedMult;
			posX += vel;
			updateBounds();
			wheelRot -=vel * 2;
			// Cars turn at x 440 on the right and EDGE_PADDING (40) on the left.
			if(posX >= 440) movingRight = false;
			if(posX <= EDGE_PADDING) movingRight = true;
			
			// Bridge updates stop once gameOver is set, so an overlap triggers gameOver just once.
			if(Intersector.overlaps(playerBounds, bounds)){
				gameOver();
			}
		}
		
		void draw(){
			// The body is mirrored when moving left and drawn 22 above the wheels, which spin with
			// distance travelled.
			m.drawTexture(carR[type], posX, bridge.posY + 30 + 22, vel < 0, false, 0.7f, 0);
			m.drawTexture(carWheelR, posX - 25, bridge.posY + 30, 0.8f, wheelRot);
			m.drawTexture(carWheelR, posX + 25, bridge.posY + 30, 0.8f, wheelRot);
		}
	}
}
