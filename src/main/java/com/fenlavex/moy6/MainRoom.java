/*
 * Runs the main room screen, which holds four rooms (kitchen, bathroom, bedroom, gym) that the
 * player moves between by tapping a round button or by flinging sideways. Each frame, update
 * copies the shared input state and passes it to the active room, then watches for a room change.
 * A room change loads the target room's textures, slides both rooms with a tween, and on
 * completion disposes the old room's textures and switches room. Per-room furniture choices are
 * stored in interior, saved to prefs, and turned into texture file names by loadTexture.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

public class MainRoom extends BaseClass {
	GestureDetector detector;

	/**
	 * Room indices select rows of interiorT, interiorR, txtPath and interior; the item constants
	 * below select columns within a row.
	 */
	public static final int FLOOR = 0, WALL = 1, BEDROOM = 2, BATHROOM = 1, KITCHEN = 0, GYM = 3;
	public static final int FURN0 = 2, FURN1 = 3, FURN2 = 4, FURN3 = 5;
	static final int UNCHANGED = -1;
	public int room;
	public static final int LAMP_ON = 6;
	public static final int LEFT = 2, RIGHT = 3, LAMP = 5, TOILET = 5, MIRROR = 3, SHEETS = 4;
	public static final int SINK = 2, WINDOW = 3, WASHER = 4, WALL_BARS = 4, FAN = 5;
	public static final int FRIDGE = 2, STOVE = 3, CABINETS = 4, BALL = 2, TREADMILL = 5;
	public static final int WASHER_ON = 6;
	public float giftT;
	/**
	 * 43200 seconds is twelve hours, as long as giftT counts seconds the way updateAlways adds
	 * delta to it.
	 */
	static final float GIFT_CD = 43200;
	SpineObject hand;
	boolean handVisible;
	public boolean introduction;
	public int roomWithEvent;
	public static final String[] EVENT_NAMES = {"bird0", "bird1", "joy0", "joy1", "meep0", "meep1"};
	public float randomEventT = 50;
	public static final float RANDOM_EVENT_Y = 400;
	SpineObject randomEvent;
	
	/**
	 * Seven slots per room: items 0 to 5, plus slot 6 for the washer-on texture in the bathroom
	 * and the lamp-on texture in the bedroom.
	 */
	Texture[] kitchenT = new Texture[7];
	Texture[] bathroomT = new Texture[7];
	Texture[] bedroomT = new Texture[7];
	Texture[] gymT = new Texture[7];
	Texture[][] interiorT = {kitchenT, bathroomT, bedroomT, gymT};

	TextureRegion[] kitchenR = new TextureRegion[7];
	TextureRegion[] bathroomR = new TextureRegion[7];
	TextureRegion[] bedroomR = new TextureRegion[7];
	TextureRegion[] gymR = new TextureRegion[7];
	TextureRegion[][] interiorR = {kitchenR, bathroomR, bedroomR, gymR};
	
	String[] pathKitchen = {
			"kitchen_floor/floor", 
			"kitchen_wall/wall", 
			"kitchen_fridge/fridge", 
			"kitchen_stove/stove",
			"kitchen_cabinets/cabinets",
			"kitchen_fan/fan",
			null
	};
	String[] pathBathroom = {
			"bathroom_floor/floor", 
			"bathroom_wall/wall", 
			"bathroom_sink/sink",
			"bathroom_window/window",
			"bathroom_washer/washer",
			"bathroom_toilet/toilet",
			"bathroom_washer/washerOn" //7th item (index 6) is special and out of the loop
	};
	String[] pathBedroom = {
			"bedroom_floor/floor", 
			"bedroom_wall/wall", 
			"bedroom_left/left", 
			"bedroom_right/right", 
			"bedroom_sheets/sheets", 
			"bedroom_lamp/lamp",
			"bedroom_lamp/lampOn" //7th item is special and out of the loop
	};
	String[] pathGym = {
			"gym_floor/floor", 
			"gym_wall/wall", 
			"gym_ball/ball", 
			"gym_mirror/mirror",
			"gym_wall_bars/wall_bars",
			"gym_treadmill/treadmill",
			null
	};
	
	String[][] txtPath = {pathKitchen, pathBathroom, pathBedroom, pathGym};
	/**
	 * interior[room][item] is the chosen variant number for each of the six regular items; slot 6
	 * reuses the variant of its base item.
	 */
	public int[][] interior = {new int[6], new int[6], new int[6], new int[6]};
	Tweenable roomTween = new Tweenable();
	public int newRoom;
	public boolean changingRoom;
	/**
	 * Four room buttons on one row at y 86, 93 units apart, each with radius 39.
	 */
	Circle
		kitchenBounds = new Circle(150, 86, 39), 
		bathroomBounds = new Circle(243, 86, 39), 
		bedroomBounds = new Circle(336, 86, 39), 
		gymBounds = new Circle(429, 86, 39);
	
	public Kitchen kitchen;
	public Bathroom bathroom;
	public Bedroom bedroom;
	public Gym gym;
	
	static final String savePrep = "mainroom_";
	
	MainRoom(Game game){
		super(game);
		kitchen = new Kitchen(game);
		bathroom = new Bathroom(game);
		bedroom = new Bedroom(game);
		gym = new Gym(game);
		
		hand = new SpineObject(game, a.tutorialD, "push");
		hand.setPosition(270, 611);
		
		randomEvent = new SpineObject(game, a.randomEventD);
		randomEvent.setPosition(240, 238);
		detector = new GestureDetector(gestureAdapter);
		loadData();
		
		// During the introduction no textures load and no input processor is set here;
		// continueIntroduction and activate take over later.
		if(!m.introduction){
			loadTextures(0);
			setInputProcessor();
		}
	}
	
	public void updateAlways(float delta){
		bathroom.poopT += delta;
		giftT += delta;
		bathroom.updateAlways(delta);
	}
	
	/**
	 * Converts minutes to seconds so time spent away advances the gift and poop timers at the same
	 * rate as updateAlways.
	 */
	public void elapseTime(int minutes){
		giftT += 60*minutes;
		bathroom.poopT += 60*minutes;
	}
	
	private void loadData(){
		// Keys like "interior25" (room 2, item 5) carry no savePrep prefix, so they must match the
		// keys used in saveData exactly.
		giftT = prefs.getFloat(savePrep + "giftT");
		for(int i = 0; i < 4; i++)
			for(int n = 0; n < 6; n++)
				interior[i][n] = prefs.getInteger("interior" + i + n, getInitialInterior(i, n));
		kitchen.loadData();
		bathroom.loadData();
	}
	
	/**
	 * Gives the first variant whose price in Prices.MAIN_ROOM is 0, so a new player starts with a
	 * free item; for prices {50, 0, 0} it returns 1, and with no free variant it falls back to 0.
	 */
	private int getInitialInterior(int i, int n){
		int len = Prices.MAIN_ROOM[i][n].length;
		for(int c = 0; c < len; c++){
			if(Prices.MAIN_ROOM[i][n][c] == 0) return c;
		}
		return 0;
	}
	
	public void saveData(){
		prefs.putFloat(savePrep + "giftT", giftT);
		for(int i = 0; i < 4; i++)
			for(int n = 0; n < 6; n++)
				prefs.putInteger("interior" + i + n, interior[i][n]);
		kitchen.saveData();
		bathroom.saveData();
	}
	
	void update(float delta){
		this.delta = delta;
		x = m.x; y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		// While the room shop or an app window is open, the room, its event timer and room
		// switching all stay frozen.
		if(g.roomShop.active || g.menu.appWindowTween.getValue() > 0)
			return;
		randomEventT -= delta;
		updateIntro();
		switch(room){
		case KITCHEN: 
			kitchen.update(delta);
			break;
		case BATHROOM: 
			bathroom.update(delta);
			break;
		case BEDROOM: 
			bedroom.update(delta);
			break;
		case GYM:
			gym.update(delta);
			break;
		}
		// Room buttons only respond when the stats bar is fully shown and not tweening.
		if(!g.stats.tweenActive && g.stats.statsVisible) checkForRoomChange();
	}
	
	private void updateIntro(){
		if(!introduction) return;

		hand.update(delta);
		// The first touch after any app transition ends the introduction, hides the hand, and
		// toggles the coins and stats back in.
		if(justTouched && !g.appTransition.active()){
			handVisible = false;
			hand.clearAnimations();
			introduction = false;
			g.appTransition.setSpeed(5f);
			g.toggleCoins();
			g.stats.toggle();
		}
	}
	
	private void checkForRoomChange(){
		if(!justTouched) return;
		if(kitchenBounds.contains(x, y)) changeRoom(KITCHEN, false);
		else if(bathroomBounds.contains(x, y)) changeRoom(BATHROOM, false);
		else if(bedroomBounds.contains(x, y)) changeRoom(BEDROOM, false);
		else if(gymBounds.contains(x, y)) changeRoom(GYM, false);
	}
	
	/**
	 * Returns false with no effect when the target is already the current room, a slide is
	 * running, or a washer, fridge or toilet action is in progress; fling relies on this when it
	 * clamps to the current room.
	 */
	private boolean changeRoom(int newRoom, boolean dontPlaySound){
		if(this.room == newRoom || changingRoom || bathroom.washerActive() ||
				kitchen.fridgeActive() || bathroom.toilet) return false;
		if(!dontPlaySound)
			g.playSound(a.menuButton1S);
		changingRoom = true;
		
		if(this.room == BEDROOM) bedroom.onLeaveRoom();
		if(this.room == BATHROOM) bathroom.onLeaveRoom();
		if(this.room == GYM) gym.onLeaveRoom();
		g.menu.forceCloseMenu();
		this.newRoom = newRoom;
		loadTextures(newRoom);
		// toX is -1 when moving to a higher-index room, so the current room slides left and the
		// new one comes in from the right.
		float toX = newRoom > room ? -1 : 1;
		// Going up to the bedroom or gym plays a jump; coming down from them plays a different
		// jump, and anything else plays a walk.
		if(newRoom == BEDROOM || newRoom == GYM){
			g.pet.setAnimation(MathUtils.randomBoolean() ? 
				"jump_mouth3" : 
				"jump_mouth0"	, false);
			g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)]);
		}else if(this.room == BEDROOM || this.room == GYM){
			g.pet.setAnimation(MathUtils.randomBoolean() ? 
				"jump_mouth2" : 
				"jump_mouth1", false);
			g.mainRoom.bedroom.leaving();		
			g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)]);
		}else{
			g.pet.setAnimation("walk", true);
			g.playSound(a.changeRoomS);
		}
		// roomTween goes from 0 to toX; only on COMPLETE does onRoomChanged make newRoom current,
		// so room stays the old room for the whole slide.
		Tween.to(roomTween, 0, 1).target(toX).setCallback(new TweenCallback(){
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if(type == TweenCallback.COMPLETE){
					onRoomChanged();
				}
			}
		}).start(m.tweenManager);
		return true;
	}
	
	/**
	 * Resetting roomTween to 0 before room is switched means the new room is drawn at offset 0
	 * from the next frame.
	 */
	private void onRoomChanged(){
		changingRoom = false;
		randomEvent.clearAnimations();
		g.pet.setShadowAlpha(1);
		roomTween.setValue(0);
		g.pet.setIdle();
		// Disposes the old room's textures only now, since draw still needed them during the
		// slide.
		disposeOld(room);
		room = newRoom;
		if(room == BEDROOM){
			bedroom.landed();
		}else if(room == BATHROOM){
			bathroom.onRoomLoaded();
		}
	}

	public void draw(){
		// The tween value times 580 gives the pixel offset; halfway through a move to a higher
		// room the value is -0.5, so the old room is drawn at -290 and the new one at 290.
		float x = roomTween.getValue() * 580;
		switch(room){
		case KITCHEN: 
			kitchen.draw(x, interiorR[KITCHEN]);
			break;
		case BATHROOM: 
			bathroom.draw(x, interiorR[BATHROOM]);
			break;
		case BEDROOM: 
			bedroom.draw(x, interiorR[BEDROOM]);
			break;
		case GYM: 
			gym.draw(x, interiorR[GYM]);
			break;
		}
		if(changingRoom){
			boolean posTween = newRoom > room;
			float newX = x + (posTween ? 580 : -580);
			switch(newRoom){
			case KITCHEN: 
				kitchen.draw(newX, interiorR[KITCHEN]);
				break;
			case BATHROOM: 
				bathroom.draw(newX, interiorR[BATHROOM]);
				break;
			case BEDROOM: 
				bedroom.draw(newX, interiorR[BEDROOM]);
				break;
			case GYM:
				gym.draw(newX, interiorR[GYM]);
				break;
			}
			// Draws a wall piece at the seam between the two sliding rooms, 480 to the right of
			// the old room's offset or 100 to its left, depending on the direction.
			b.draw(a.wallBkR, 
					((x + (posTween ? 480 : -100))), 
					0);
		}
	}
	
	public void drawFrontWall(){
		float x = roomTween.getValue() * 580;
		if(changingRoom){
			boolean posTween = newRoom > room;
			b.draw(a.wallFrontR, 
					((x + (posTween ? 480 : -100))), 
					0);
		}
	}
	
	/**
	 * Same offsets and room order as draw, so the front layers line up with the backgrounds; the
	 * hand and front wall are drawn last so they sit on top.
	 */
	void drawInFront(){
		float x = roomTween.getValue() * 580;
		switch(room){
		case KITCHEN: 
			kitchen.drawInFront(x);
			break;
		case BATHROOM: 
			bathroom.drawInFront(x);
			break;
		case BEDROOM: 
			bedroom.drawInFront(x, interiorR[BEDROOM]);
			break;
		case GYM: 
			gym.drawInFront(x, interiorR[GYM][BALL]);
			break;
		}
		if(changingRoom){
			boolean posTween = newRoom > room;
			x += posTween ? 580 : -580;
			switch(newRoom){
			case KITCHEN: 
				kitchen.drawInFront(x);
				break;
			case BATHROOM: 
				bathroom.drawInFront(x);
				break;
			case BEDROOM: 
				bedroom.drawInFront(x, interiorR[BEDROOM]);
				break;
			case GYM: 
				gym.drawInFront(x, interiorR[GYM][BALL]);
				break;
			}
		}
		if(handVisible && !g.appTransition.active())
			hand.draw();
		drawFrontWall();
	}
	
	public void disposeAll(){
		for(int r = 0; r < 4; r++)
			for(int i = 0; i < 7; i++)
				if(interiorT[r][i] != null)
					interiorT[r][i].dispose();
	}
	
	/**
	 * Pairs with loadTextures, which calls loadRoomExtra(0) on entering the bedroom; leaving it
	 * calls loadRoomExtra with UNCHANGED.
	 */
	public void disposeOld(int oldRoom){
		if(oldRoom == BEDROOM)
			a.loadRoomExtra(UNCHANGED);
		for(int i = 0; i < 7; i++){
			if(interiorT[oldRoom][i] != null)
				interiorT[oldRoom][i].dispose();
		}
	}
	
	public void loadTextures(int currentRoom){
		// Loads items 0 to 5 in order and stops at the first null path; the on-state textures in
		// slot 6 load through loadTexture.
		for(int i = 0; i < 6; i++){
			if(txtPath[currentRoom][i] != null)
				loadTexture(currentRoom, i);
			else break;
		}
		if(currentRoom == BEDROOM)
			a.loadRoomExtra(0);
	}
	
	
	/**
	 * Builds the file name from path and variant, for example kitchen fridge variant 2 gives
	 * "main_room/kitchen_fridge/fridge2.png". Any old texture in the slot is disposed before it is
	 * replaced.
	 */
	public void loadTexture(int currentRoom, int item){
		if(interiorT[currentRoom][item] != null)
			interiorT[currentRoom][item].dispose();
		interiorT[currentRoom][item] = new Texture("main_room/" + 
				txtPath[currentRoom][item] + interior[currentRoom][item] + ".png");
		interiorR[currentRoom][item] = new TextureRegion(interiorT[currentRoom][item]);
		// The washer-on and lamp-on textures take the same variant number as their base item, so
		// they must be reloaded whenever that item changes.
		if(currentRoom == BATHROOM && item == WASHER){
			if(interiorT[currentRoom][WASHER_ON] != null)
				interiorT[currentRoom][WASHER_ON].dispose();
			interiorT[currentRoom][WASHER_ON] = new Texture("main_room/" + 
					txtPath[currentRoom][WASHER_ON] + interior[currentRoom][item] + ".png");
			interiorR[currentRoom][WASHER_ON] = new TextureRegion(interiorT[currentRoom][WASHER_ON]);
		}else if(currentRoom == BEDROOM && item == LAMP){
			if(interiorT[currentRoom][LAMP_ON] != null)
				interiorT[currentRoom][LAMP_ON].dispose();
			interiorT[currentRoom][LAMP_ON] = new Texture("main_room/" + 
					txtPath[currentRoom][LAMP_ON] + interior[currentRoom][item] + ".png");
			interiorR[currentRoom][LAMP_ON] = new TextureRegion(interiorT[currentRoom][LAMP_ON]);
		}
	}

	/**
	 * Leaves input alone while an app window is open, so the window keeps its own input processor.
	 */
	public void setInputProcessor(){
		if(g.menu == null || !g.menu.appWindowOpen)
			Gdx.input.setInputProcessor(detector);
	}

	/**
	 * original holds the equipped variant of one item in the current room while the shop previews
	 * other variants.
	 */
	int original;
	public void saveOriginalItem(int item){
		original = interior[room][item];
	}
	
	/**
	 * Puts the saved variant back and reloads that item's texture through setInterior with
	 * UNCHANGED.
	 */
	public void restoreOriginal(int item){
		interior[room][item] = original;
		for(int i = 0; i < 6; i++)
			setInterior(item, UNCHANGED);
	}
	
	/**
	 * UNCHANGED keeps the stored variant and only reloads the texture; the parameter shadows the
	 * interior field, hence this.interior.
	 */
	public void setInterior(int item, int interior){
		if(interior != UNCHANGED) this.interior[room][item] = interior;
		loadTexture(room, item);;
	}

	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter(){
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			// Velocity is divided by the horizontal scale so the 1200 threshold applies in virtual
			// units on any screen size.
			velocityX /= Tools.Sx;
			// A leftward fling (negative velocity) moves to the next room; the clamp to GYM or
			// KITCHEN means a fling past either end asks for the current room, which changeRoom
			// ignores.
			if(velocityX < -FLING_THRESHOLD){
				int newRoom = room + 1; 
				if(newRoom > GYM) newRoom = GYM;
				changeRoom(newRoom, true);
			}else if(velocityX > FLING_THRESHOLD){
				int newRoom = room - 1;
				if(newRoom < KITCHEN) newRoom = KITCHEN;
				changeRoom(newRoom, true);
			}
			return false;
		}
		@Override
		public boolean tap(float x, float y, int count, int button) {
			x /= Tools.Sx;
			// Converts screen coordinates to virtual ones with the origin at the bottom, flipping
			// y within an 800-unit height; only the gym uses the position.
			y = 800 - y / Tools.Sy;
			switch(room){
			case KITCHEN: 
				kitchen.tap();
				break;
			case BATHROOM: 
				bathroom.tap();
				break;
			case BEDROOM: 
				bedroom.tap();
				break;
			case GYM: 
				gym.tap(x, y);
				break;
			}
			return false;
		}
		static final float FLING_THRESHOLD = 1200;
	};

	/**
	 * Restores room state and reloads the current room's textures, which disposeAll or a room
	 * change may have released.
	 */
	public void activate() {
		kitchen.fixFoodOrigin();
		bedroom.fixSleeping();
		setInputProcessor();
		loadTextures(room);
	}

	public void setOriginal(int item) {
		original = interior[room][item];
		// Also moves the shop's cursor to the equipped variant, so browsing starts from what is in
		// place.
		g.roomShop.currentIndex = g.roomShop.getOrderFromItem(original);
	}
	
	public boolean isItemEquipped(int item){
		return original == item;
	}

	/**
	 * Puts the player in the bedroom with the hand shown and the coins and stats hidden, with
	 * their tweens set to 1, so the toggles in updateIntro can bring them back.
	 */
	public void continueIntroduction() {
		introduction = true;
		room = BEDROOM;
		g.appTransition.setSpeed(0.75f);
		bedroom.continueIntroduction();
		handVisible = true;
		g.coinTween.setValue(1);
		g.stats.tween.setValue(1);
		g.coinsVisible = false;
		g.stats.statsVisible = false;
	}
}
