/*
 * Runs a four-player bomb-dropping mini game on a 9x9 tile grid drawn in an 800x480 landscape
 * space, with a skin-selection menu in front of it. Each update first finishes asset loading, then
 * either handles the menu or advances the match: death and victory timers, the start countdown,
 * bots, touch input, destroyed blocks turning into power-ups, then power-ups and bombs. reset
 * rebuilds the grid and the entity state. Only the player whose index equals hostIndex randomizes
 * hard blocks and removed crates, and each change is recorded in createdBlocks and removedCrates.
 * draw rebuilds one entity list per frame, sorts it by comparableY and layers the HUD, the menu
 * and the transition on top.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Comparator;

public class Bomber extends AppHandler{
	final static boolean DEBUG = false;
	public final static float VICTORY_SCREEN_DURATION = 4;
	final static int WIDTH = 800;
	final static int HEIGHT = 480;
	final static boolean PORTRAIT = false;
	public boolean multiplayer, multiplayerSearch;
	boolean menu;
	float searchStringT;
	int searchStringDots, peersConnected;
	final static int MUSIC = 21;
	final static float TICKRATE = 10;
	final static int DEFAULT_HOST_INDEX = 0, DEFAULT_BOMB_LIMIT = 1;
	
	/**
	 * Twelve (x, y) pairs read two at a time by reservedTile. They keep three tiles at each corner
	 * of rows 0 to 7 free of crates at reset, for example (0,0), (1,0) and (0,1) at the bottom
	 * left.
	 */
	static final int[] RESERVED_TILES = new int[]{0,0,1,0, 0,1,0,6, 0,7,1,7, 7,0,8,0, 8,1,8,6, 8,7,7,7};

	protected final static String folder = "rooms/bomber";
	SkeletonData charBackD, charSideD, charFrontD;
	SpineObject[] menuChar = new SpineObject[4];
	TextureRegion backgroundR, joystickR, joystickBkR, menuR, fireR, bombR, tombstoneR, wallFrontR, cloudR, shieldR,
	speedBoostR, arrowR, charHighlightR, ghostFrontR, ghostSideR, ghostBackR;
	TextureRegion[] powerupR = new TextureRegion[6], crateR=new TextureRegion[2], blockR=new TextureRegion[3],
			explosionR=new TextureRegion[7], poisonR=new TextureRegion[3];
	Sound crateExplosionS, curseS, deathS, explosionS, placeBombS, powerupS, explosion1S, explosion2S, victoryS;
	
	float x, y, placeBombCD, walkAngle, delta, startCountdown, playerDeathT, victoryCoinT, magDeg;
	int broadcastLocF, bombLimit, bombsActive, victoryCoinCount, playerSkin;
	boolean isTouched, justTouched, matchEnded;
	/**
	 * Indexed [tileX][tileY] and read by dropBomb and tileEmpty. A tile's flag is cleared when
	 * removeCrate takes its block away, and the whole grid is cleared in reset.
	 */
	boolean[][] tileBlocked = new boolean[9][9];
	int hostIndex = DEFAULT_HOST_INDEX;
	/**
	 * Lower-left 280x280 area where a touch drives the joystick; the knob rests at (100,100), held
	 * in joystickCenter.
	 */
	Rectangle joystickBounds = new Rectangle(0,0,280,280);
	Circle fireBounds = new Circle(700,100,75), exitCirc = new Circle(770, 450, 40), playBounds = new Circle(400, 289, 75);
	Vector2 joystick = new Vector2(100,100), joystickCenter = new Vector2(joystick.x, joystick.y);
	Rectangle[] characterRect = new Rectangle[4];
	String victoryMessage = "Someone won!";
	
	Array<Entity> entities = new Array<>();
	Array<Block> blocks = new Array<>();
	Array<Player> players = new Array<>();
	Array<Bomb> bombs = new Array<>();
	Array<PowerUp> powerups = new Array<>();
	Array<Bot> bots = new Array<>();
	Array<Tile> createdBlocks = new Array<>(), removedCrates = new Array<>(),
			cratePowerUp = new Array<>();

	Player player;
	Transition resetTransition;
	/**
	 * Calls reset whenever the reset transition reports it is done, so starting resetTransition
	 * leads into a fresh round.
	 */
	TransitionListener resetListener = new TransitionListener() {
		
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	CoinManager coinManager;
	AssetManager manager;
	ShapeRenderer debug;
	Sort sorter;
	
	public Bomber(Game game){
		super(game);
		// Menu boxes step 109.578 apart from x 194: box 0 spans 194 to 276, and box 3 starts near
		// 522.7.
		for(int i = 0; i < characterRect.length; i++)
			characterRect[i] = new Rectangle(i * 109.578f + 194, 65, 82, 89);
		
		coinManager = new CoinManager(game);
		manager = new AssetManager();
		debug = new ShapeRenderer();
		sorter = new Sort();
		resetTransition = new Transition(game, resetListener);
		landscape = true;

		for(int i = 0; i < 4; i++)
			players.add(new Player(this, i));
		for(int i = 1; i < 4; i++)
			bots.add(new Bot(this, players.get(i)));
		// Player 0 is the local player. reset runs before the saved skin is read, so the first
		// board is already laid out as host.
		player = players.get(0);
		player.active = true;
		reset();
		//load data
		playerSkin = prefs.getInteger("bomber_playerSkin",0);
	}
	
	public void saveData(){
		prefs.putInteger("bomber_playerSkin",playerSkin);
	}
	
	/**
	 * Sorts by comparableY in descending order, so entities higher on screen draw first and lower
	 * ones overlap them.
	 */
	void arrangeDrawOrder()
	{
		sorter.sort(entities, new Comparator<Entity>() {

			@Override
			public int compare(Entity o1, Entity o2) {
				return Float.compare(o2.comparableY, o1.comparableY);
			}
		});
	}
	/**
	 * Fills row 8 with nine type 0 blocks and every non-reserved tile of rows 0 to 7 with a type 1
	 * crate, which gives 60 crates.
	 */
	private void resetBlocks(){
		blocks.clear();
		cratePowerUp.clear();

		for(int y = 0; y < 9; y++)
		for(int x = 0; x < 9; x++)
			if(y == 8) blocks.add(new Block(this, x, y,0));
			else if(!reservedTile(x,y)) blocks.add(new Block(this, x, y,1));
	}
	/**
	 * Linear scan over the pairs; returns true only when both coordinates match the same pair.
	 */
	private boolean reservedTile(int x, int y){
		for(int i = 0; i < RESERVED_TILES.length;i+=2){
			if(RESERVED_TILES[i] == x && RESERVED_TILES[i+1] == y)
				return true;
		}
		return false;
	}
	@Override
	public void update(float delta){
		this.delta=delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		this.x = m.xLand;
		this.y = m.yLand;

		// While loading, nothing else runs, not even exit handling.
		if(loadingAssets){
			updateAssets();
			return;
		}
		if(justTouched) {
			if (exitCirc.contains(x, y)) leave();
		}
		// Acts only while g.backInputT is negative and then sets it to .5, so a held key does not
		// call leave on every frame while that value stays positive.
		if(Gdx.input.isKeyPressed(Keys.BACK))
			if (g.backInputT < 0) {
				g.backInputT = .5f;
				leave();
			}
		if(menu) {
			updateMenu();
			return;
		}
		coinManager.update(delta);
		resetTransition.update(delta);

		updatePlayerDeath();
		// After the match ends, only the coin drip runs. With victoryCoinCount 10 and a .4 s step,
		// a 5-coin award is paid at 0.4, 0.8 and so on up to 4.0 s, 50 coins in all.
		if(matchEnded){
			if(victoryCoinCount > 0){
				if((victoryCoinT += delta) >= .4f){
					victoryCoinCount--;
					victoryCoinT = 0;
					addCoins(5,player.pos.x, player.pos.y);
				}
			}
			return;
		}
		// The countdown pauses while the reset transition is still playing, so the 3 seconds start
		// only once it finishes.
		if(startCountdown > 0){
			if(!resetTransition.active())
				startCountdown-= delta;
			return;
		}
		updateBots();
		broadcastLocF--;
		placeBombCD-= delta;
		handlePlayerInput();
		// Iterated backwards because removeCrate removes from blocks. Each destroyed block first
		// drops its power-up, or none when powerupToDrop is -1.
		for(int i = blocks.size-1;i>=0;i--)
		{
			Block block = blocks.get(i);
			if(block.destroyed) {
				spawnPowerup(block.tileX, block.tileY, block.powerupToDrop);
				removeCrate(block.tileX, block.tileY);
			}
		}
		for(int i = powerups.size-1;i>=0;i--)
		{
			PowerUp powerUp = powerups.get(i);
			powerUp.update(delta);
			if(powerUp.collected) powerups.removeIndex(i);
		}
		for(int i = bombs.size-1;i>=0;i--)
		{
			Bomb bomb = bombs.get(i);
			bomb.update(delta);
			if(!bomb.active) bombs.removeIndex(i);
		}
		// In search mode the board restarts through the transition once no type 1 crates remain.
		if(multiplayerSearch && cratesActive() == 0)
			resetTransition.start();
		for(Player player : players)
            if(this.player.active) player.update(delta);
	}
	/**
	 * Acts only on the frame playerDeathT drops from positive to zero or below; the && stops
	 * further counting once it has expired. Offline, the round restarts when the local player is
	 * dead or fewer than two players are alive. Online, only the host restarts it, and only when
	 * fewer than two are alive.
	 */
	private void updatePlayerDeath(){
		if(playerDeathT > 0 && (playerDeathT -= delta) <= 0){
			if(!multiplayer){
				if(player.dead || getPlayersAlive() < 2) resetTransition.start();
			}else{
				if(getPlayersAlive() < 2 && player.index == hostIndex) resetTransition.start();
			}
		}
	}
	private void updateBots(){
		// Bots act only in offline play.
		if(multiplayer || multiplayerSearch) return;

		for(Bot bot : bots)
			bot.update(delta);
	}
	int cratesActive(){
		int i=0;
		for(int c = 0; c < blocks.size; c++)
			if(blocks.get(c).type ==1)i++;
		return i;
	}
	private void setMenuActive(){
		resetTransition.reset();
		menu = true;
	}
	/**
	 * A tap on the play circle starts an offline game. A tap on a character box other than the
	 * current skin selects that skin and plays a click; tapping the current one does nothing.
	 */
	private void updateMenu(){
		if(justTouched) {
			if(playBounds.contains(x,y)) {
				g.playSound(a.menuButtonS);
				onStartOfflineGame();
			}
			for(int i = 0; i < 4; i++)
				if(characterRect[i].contains(x,y)){
					if(playerSkin != i) {
						g.playSound(a.menuButton1S);
						playerSkin = i;
						break;
					}
				}
		}
	}
	/**
	 * Bots take their skin and name from their own index, except the bot whose index equals the
	 * chosen skin, which takes 0 instead. This keeps skins unique: with playerSkin 2, bots 1, 2
	 * and 3 get 1, 0 and 3.
	 */
	private void onStartOfflineGame(){
		hostIndex = 0;
		player = players.first();
		player.setSkin(playerSkin);
		player.arrowT = 5;
		reset();
		for(int i = 0; i < 4; i++){
			Player player = players.get(i);
			player.active = true;
			if(i > 0){
				int index = i;
				if(i == playerSkin) index = 0;
				player.setBotName(index);
				player.setSkin(index);
			}
		}
		menu = false;
	}
	private void handlePlayerInput(){
		// The knob snaps back to centre each frame and moves only when a pointer lies inside
		// joystickBounds.
		joystick.x = joystickCenter.x;
		joystick.y = joystickCenter.y;
		if(player.dead && (!multiplayer || multiplayerSearch)) return;
		boolean touch = false;
		// Checks up to five pointers. Screen pixels map into the 800x480 space with integer
		// arithmetic and Y flipped: on a 1600x960 screen, a touch at (400, 160) gives (200, 400).
		for(int i = 0; i < 5; i ++){
			float newX = Gdx.input.getX(i) * WIDTH / Gdx.graphics.getWidth();
			float	newY = (Gdx.graphics.getHeight() - Gdx.input.getY(i)) * HEIGHT / Gdx.graphics.getHeight();
			if(Gdx.input.isTouched(i)) {
				if(joystickBounds.contains(newX,newY)){
					joystick.x = newX;
					joystick.y = newY;
					touch = true;

					walkAngle = Tools.getAngle(joystickCenter.x,joystickCenter.y,joystick.x,joystick.y);
					// The drawn knob is clamped to 30 units from centre along walkAngle, while
					// movement uses the same angle at any distance.
					if(Vector2.dst(joystickCenter.x,joystickCenter.y,joystick.x,joystick.y)>30){
						joystick.x = joystickCenter.x + MathUtils.cosDeg(walkAngle) * 30;
						joystick.y = joystickCenter.y + MathUtils.sinDeg(walkAngle) * 30;
					}
					player.moveInDirection(walkAngle);
				}
                // Gdx.input.justTouched reports a new touch on any pointer, so this check combines
                // it with pointer i lying inside fireBounds.
                if(!player.dead && Gdx.input.justTouched() && fireBounds.contains(newX,newY)){
                    dropBomb();
				}
			}
		}
		// With no pointer on the joystick, the local character plays its looping idle animation.
		if(!touch) player.charActive.setAnimation("idle",true);
	}
	/**
	 * Counts players that are both active and alive; inactive seats never count as survivors.
	 */
	private int getPlayersAlive(){
		int i = 0;
		for(int c = 0; c < 4; c++){
			Player player = players.get(c);
			if(!player.dead && player.active)
				i++;
		}
		return i;
	}
	private void spawnPowerup(int tileX, int tileY, int type){
		if(type == -1) return;
		powerups.add(new PowerUp(this, tileX, tileY, type));
	}
	/**
	 * Refused when the local player already has bombLimit bombs out (1 by default), when the tile
	 * is blocked, or while constipatedT runs. bombsActive is raised only here; bot counters are
	 * lowered separately through reduceBombsActive.
	 */
	private void dropBomb(){
		int x = player.tileX;
		int y = player.tileY;

		if(bombsActive >= bombLimit || tileBlocked[x][y] || player.constipatedT > 0) return;

		bombsActive++;
		g.playSound(placeBombS);
		addBomb(x,y, player.index, player.bombPower);
	}
	void reduceBombsActive(int playerIndex)
	{
		for(Bot bot : bots)
			if(bot.player.index == playerIndex)
				bot.bombsActive--;
	}
	void addBomb(int tileX, int tileY, int ownerId, int power){
		bombs.add(new Bomb(this, tileX, tileY, ownerId, power));
	}
	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		communicator.showBanners(PORTRAIT);
		g.app = this;
		
		loadAssets();
		reset();
		setMenuActive();
	}
	/**
	 * Only queues the files; updateAssets fetches them once the manager reports they have all
	 * loaded.
	 */
	private void loadAssets(){
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music21.mp3",Music.class);
		manager.load(folder+"/items.atlas",TextureAtlas.class);
		manager.load(folder+"/char_back/skeleton.atlas",TextureAtlas.class);
		manager.load(folder+"/char_side/skeleton.atlas",TextureAtlas.class);
		manager.load(folder+"/char_front/skeleton.atlas",TextureAtlas.class);
		manager.load(folder+"/crateExplosion.mp3", Sound.class);
		manager.load(folder+"/curse.mp3", Sound.class);
		manager.load(folder+"/death.mp3", Sound.class);
		manager.load(folder+"/explosion.mp3", Sound.class);
		manager.load(folder+"/placeBomb.mp3", Sound.class);
		manager.load(folder+"/powerup.mp3", Sound.class);
		manager.load(folder+"/explosion1.mp3", Sound.class);
		manager.load(folder+"/explosion2.mp3", Sound.class);
		manager.load(folder+"/victory.mp3", Sound.class);
	}
	private void updateAssets(){
		loadingProgress = manager.getProgress();

		// manager.update returns true once every queued file is loaded; until then only
		// loadingProgress advances. Skeleton data is built before onTexturesLoaded, which needs
		// charFrontD.
		if(manager.update()) {
			a.setMusic(manager.get("music/music21.mp3", Music.class));
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			bombR = atlas.findRegion("bomb");
			fireR = atlas.findRegion("fire");
			joystickR = atlas.findRegion("joystick");
			joystickBkR = atlas.findRegion("joystickBk");
			menuR = atlas.findRegion("menu");
			tombstoneR = atlas.findRegion("tombstone");
			wallFrontR = atlas.findRegion("wallFront");
			cloudR = atlas.findRegion("cloud");
			shieldR = atlas.findRegion("shield");
			speedBoostR = atlas.findRegion("speedBoost");
			charHighlightR = atlas.findRegion("charHighlight");
			arrowR = atlas.findRegion("arrow");
			ghostFrontR = atlas.findRegion("ghostFront");
			ghostSideR = atlas.findRegion("ghostSide");
			ghostBackR = atlas.findRegion("ghostBack");

			Tools.loadArray(atlas, powerupR, "powerup");
			Tools.loadArray(atlas, blockR, "block");
			Tools.loadArray(atlas, crateR, "crate");
			Tools.loadArray(atlas, explosionR, "exp");
			Tools.loadArray(atlas, poisonR, "poison");

			TextureAtlas sideAtlas = manager.get(folder + "/char_side/skeleton.atlas", TextureAtlas.class);
			TextureAtlas backAtlas = manager.get(folder + "/char_back/skeleton.atlas", TextureAtlas.class);
			TextureAtlas frontAtlas = manager.get(folder + "/char_front/skeleton.atlas", TextureAtlas.class);

			charFrontD = a.createSkeletonData(frontAtlas, folder + "/char_front", 1);
			charSideD = a.createSkeletonData(sideAtlas, folder + "/char_side", 1);
			charBackD = a.createSkeletonData(backAtlas, folder + "/char_back", 1);

			crateExplosionS = manager.get(folder + "/crateExplosion.mp3", Sound.class);
			curseS = manager.get(folder + "/curse.mp3", Sound.class);
			deathS = manager.get(folder + "/death.mp3", Sound.class);
			explosionS = manager.get(folder + "/explosion.mp3", Sound.class);
			placeBombS = manager.get(folder + "/placeBomb.mp3", Sound.class);
			powerupS = manager.get(folder + "/powerup.mp3", Sound.class);
			explosion1S = manager.get(folder + "/explosion1.mp3", Sound.class);
			explosion2S = manager.get(folder + "/explosion2.mp3", Sound.class);
			victoryS = manager.get(folder + "/victory.mp3", Sound.class);

			loadingAssets = false;
			onTexturesLoaded();
		}
	}
	/**
	 * Each menu figure uses the front skeleton with skins "character0" to "character3", which
	 * match the index picked in the menu.
	 */
	private void onTexturesLoaded(){
		for(int i = 0; i < 4; i++){
			players.get(i).loadSpineData();
			menuChar[i] = new SpineObject(g, charFrontD, "idle");
			menuChar[i].setSkin("character"+i);
		}
	}
	@Override
	public void dispose(){
		// Unloads everything the AssetManager holds.
		manager.clear();
	}
	@Override
	public void leave(){
		g.appTransition.start(1);
	}
	/**
	 * The coin animation shows between 5 and 10 coins whatever the amount: an amount of 5 shows 5
	 * coins, and 20 shows 10.
	 */
	void addCoins(int amount, float x, float y){
		g.playSound(a.coinS);
		g.addCoins(amount);
		coinManager.addCoins(MathUtils.clamp(amount, 5, 10), x, y, .8f);
	}
	@Override
	public void draw(){
		b.begin();
		// The background is drawn with blending off, then blending is restored for the sprites
		// layered above it.
		b.disableBlending();
		b.draw(backgroundR,0,0);
		b.enableBlending();
		// The list is rebuilt from the four collections every frame, so added or removed bombs,
		// power-ups and blocks show up without extra bookkeeping.
		entities.clear();
		entities.addAll(players);
		entities.addAll(bombs);
		entities.addAll(powerups);
		entities.addAll(blocks);
		arrangeDrawOrder();
		for(Entity entity : entities)
		{
			// Players are hidden while the menu is open and skipped while inactive.
			if(entity instanceof Player){
				if(menu) continue;
				Player player = (Player) entity;
				if(player.active) player.draw();
				continue;
			}
			entity.draw();

		}
		m.drawTexture(wallFrontR,400,-2.5f);
		coinManager.draw();
		// Controls show outside the menu while the local player lives, or after death in an online
		// match outside search mode. The fire button shows only while the player is alive.
		if(!menu && ((multiplayer && !multiplayerSearch) || !player.dead)){
			m.drawTexture(joystickBkR,joystickCenter.x,joystickCenter.y);
			m.drawTexture(joystickR,joystick.x,joystick.y);
			if(!player.dead) m.drawTexture(fireR,660+40,100);
		}
		player.drawArrow(delta);
		a.font.getData().setScale(.45f);
		a.font.setColor(Color.WHITE);
		// ceil turns 2.3 remaining seconds into "Starting in 3".
		if(startCountdown > 0)
			a.font.draw(b,"Starting in " + MathUtils.ceil(startCountdown),0,270,WIDTH,1, false);
		if(matchEnded){
			a.font.draw(b,victoryMessage,0,270,WIDTH,1, false);
			a.font.getData().setScale(.32f);
			a.font.draw(b,"New game starting soon...",0,210,WIDTH,1, false);
		}
		g.drawCoins(0,-58);
		if(menu) {
			m.drawOverlay(Colors.OVERLAY_GREEN, .6f);
			m.drawTexture(menuR, WIDTH / 2, 220);
			for(int i = 0; i < 4; i++){
				menuChar[i].setPosition(characterRect[i].x + characterRect[i].width / 2,characterRect[i].y + 7.5f);
				// Only the selected character is animated and highlighted; the others are drawn
				// without being advanced.
				if(playerSkin == i) {
					menuChar[i].update(delta);
					m.drawTexture(charHighlightR, characterRect[i].x + characterRect[i].width / 2 + .5f,characterRect[i].y + characterRect[i].height / 2);
				}
				menuChar[i].draw();
			}
		}
		m.drawTexture(a.button_exitR,exitCirc.x, exitCirc.y);
		b.end();
		resetTransition.draw();
	}
	
	/**
	 * Draws the local player's bounds and each bomb's explosion debug shapes in translucent red,
	 * with an orthographic projection over the 800x480 space.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r , Color.RED.g , Color.RED.b , 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(player.bounds.x,player.bounds.y,player.bounds.width,player.bounds.height);
		for (Bomb bomb : bombs) bomb.drawExplosionDebug();
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	/**
	 * Indices outside the grid are never empty. Because && binds before ||, a blocked tile counts
	 * as empty only while the local player's godWalkT runs and a bomb sits there.
	 */
	boolean tileEmpty(int xIndex, int yIndex)
	{
		if(xIndex > 8 || yIndex > 8 || xIndex < 0 || yIndex < 0) // out of bounds
            return false;

		return !tileBlocked[xIndex][yIndex] || player.godWalkT > 0 && tileIsBomb(xIndex, yIndex);
	}
	boolean tileIsBomb(int xIndex, int yIndex){
			for(int i = 0; i < bombs.size; i++){
				Bomb bomb = bombs.get(i);
				if(bomb.tileX == xIndex && bomb.tileY == yIndex)
					return true;
			}
			return false;
	}
	/**
	 * Fires once per match: the first call with fewer than two players alive sets matchEnded,
	 * which blocks later calls. A surviving local player gets "You won!" and ten coin payouts;
	 * otherwise the first live player's name is shown.
	 */
	void checkForVictory(){
		if(getPlayersAlive() <2 && !matchEnded){
			matchEnded = true;
			g.playSound(victoryS);
			if(!player.dead){
				victoryMessage = "You won!";
				victoryCoinCount = 10;
				victoryCoinT = 0;
			} else {
				victoryMessage = getLastPlayerName() + " has won!";
			}
		}
	}
	/**
	 * Falls back to "Player " plus the index when the name is null or empty. Returns "unknown"
	 * when nobody is alive, for example when the last two die together.
	 */
	String getLastPlayerName(){
		for(int i = 0; i < 4; i++){
			Player player = players.get(i);
			if(player.active && !player.dead){
				if(player.name != null && player.name.length() > 0) return player.name;
				else return "Player " + player.index;
			}
		}
		return "unknown";
	}
	/**
	 * Blocks are rebuilt before the host converts crates to blocks and then removes crates.
	 * Converted tiles are therefore type 0, and removeRandomCrates skips them. The countdown is 3
	 * seconds except in search mode.
	 */
	private void reset(){
		for(int y = 0; y < 9; y++)
			for(int x = 0; x < 9; x++)
				tileBlocked[x][y] = false;
		for(int i = 0; i < 4; i++)
			players.get(i).reset();
		for(Bot bot : bots)
			bot.reset();
		victoryCoinCount = 0;
		coinManager.clear();
		matchEnded = false;
		joystick.set(joystickCenter.x, joystickCenter.y);
		startCountdown = multiplayerSearch ? 0 : 3;
		playerDeathT = 0;
		bombsActive = 0;
		if(multiplayer)
			player.arrowT = 5;
		powerups.clear();
		bombs.clear();
		resetBlocks();
		bombLimit = DEFAULT_BOMB_LIMIT;
		if(player.index == hostIndex) createBlocks();
		if(player.index == hostIndex) removeRandomCrates();
	}
	/**
	 * Converts between 8 and 16 distinct crates in x 1 to 7 and y 1 to 6 into type 0 blocks. A
	 * tile already converted fails getCrate's type check and is re-rolled without counting.
	 */
	private void createBlocks(){
		createdBlocks.clear();
		int c = MathUtils.random(8, 16);

		while(c > 0){
			int x = MathUtils.random(1, 7);
			int y = MathUtils.random(1, 6);	

			if (reservedTile(x,y) || !convertCrateToBlock(x, y)) continue;

			createdBlocks.add(new Tile(x,y));
			c--;
		}
	}
	/**
	 * Draws random indices over all blocks and retries on non-crates, so between 5 and 10 crates
	 * vanish. Each removal shrinks blocks, and the next draw uses the new size.
	 */
	private void removeRandomCrates(){
		removedCrates.clear();
		int c = MathUtils.random(5,10);

		while(c > 0){
			Block crate = blocks.get(MathUtils.random(blocks.size-1));

			if(crate.type != 1) continue;

			removedCrates.add(new Tile(crate.tileX, crate.tileY));
			removeCrate(crate.tileX, crate.tileY);
			c--;
		}
	}
	/**
	 * Returns false when no type 1 block sits on the tile.
	 */
	private boolean convertCrateToBlock(int tileX, int tileY){
		Block crate = getCrate(tileX, tileY);
		if (crate != null) {
			crate.type = 0;
			return true;
		}
		return false;
	}
	/**
	 * Removes every block on the tile whatever its type and clears its tileBlocked flag. Backwards
	 * iteration keeps the indices valid.
	 */
	void removeCrate(int tileX, int tileY)
	{
		for(int i = blocks.size-1;i>=0;i--){
			Block block = blocks.get(i);
			if(block.tileX != tileX || block.tileY != tileY) continue;
			tileBlocked[tileX][tileY] = false;
			blocks.removeIndex(i);
		}
	}
	/**
	 * Only type 1 blocks match; a type 0 block on the same tile yields null.
	 */
	public Block getCrate(int tileX, int tileY){
		for(int i = 0; i < blocks.size; i++){
			Block block = blocks.get(i);
			if(block.type == 1 && block.tileX == tileX && block.tileY == tileY) return block;
		}
		return null;
	}
	/**
	 * Tiles are 50 units apart. Columns start at x 200, so tile 8 sits at 600; rows start at y 40,
	 * so row 8 sits at 440.
	 */
	float getX(int xIndex){return xIndex*50+200;}
	float getY(int yIndex){return yIndex*50+40;}
}
