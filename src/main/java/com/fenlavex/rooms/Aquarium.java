/*
 * Runs the aquarium room: its sounds, atlases and fish skeletons load asynchronously, then each
 * frame update() reads the landscape touch point and advances fish, bubbles, food, dirt, the
 * draggable towel and food dispenser, and handles shop and glass taps, while draw() paints the
 * tank back to front with the shop overlay last. The chosen sand and decorations, the dirt timer,
 * leftover dirt and the fish list persist through prefs keys prefixed with savePrep. The shop
 * slides in through shopTween (0 closed, 1 open); browsing changes the live left/right/sand index
 * for preview, and restoreOriginal reverts it unless equipItem committed it through setOriginal.
 * The inner Fish, Food, Bubble, TapCircle and Dirt classes read the outer delta, touch point and
 * batch.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.Random;

public class Aquarium extends AppHandler {

	protected static final String folder = "rooms/aquarium";
	static final String savePrep="aquarium_";

	/**
	 * Category indices; they index categoryBounds, categoryR, the rows of Prices.AQUARIUM and
	 * Level.AQUARIUM, and storage unlock calls.
	 */
	public static final int LEFT=0;
	public static final int RIGHT=1;
	public static final int SAND=2;
	public static final int FISH=3;
	//Fish
	static final int BLUE=0;
	/**
	 * Fish type indices; their order must match fishNames, fishD and Fish.WIDTH/HEIGHT.
	 */
	static final int ELVIS=1;
	static final int JELLY=2;
	static final int OCTO=3;
	static final int ORANGE=4;
	static final int PIRANHA=5;
	static final int PURPLE=6;
	static final int SHARK=7;
	static final int STRIPES=8;

	//Movement
	static final int MAX_X=680;
	/**
	 * Swim limits equal tankRect's edges: 120+560=680 and 123+164=287.
	 */
	static final int MAX_Y=287;
	static final int MIN_X=120;
	static final int MIN_Y=123;

	private float delta;
	Sound aq_bubblesS,aq_foodS,aq_wipeS,aq_knockS;
	long wipeSound;
	AssetManager manager;
	TextureRegion backgroundR,glassR,circleR,bubbleR,towelR,towelActiveR,waterR,waveR,dispenserR;
	TextureRegion towelShadowR,dispenserShadowR;
	TextureRegion[] sandR=new TextureRegion[Prices.AQ_SAND.length],leftR=new TextureRegion[Prices.AQ_LEFT.length],
			rightR=new TextureRegion[Prices.AQ_RIGHT.length],categoryR=new TextureRegion[4],tubeR=new TextureRegion[2],
			dirtR=new TextureRegion[3],foodR=new TextureRegion[3];
	Circle exitCirc=new Circle(770,449,45),shopCirc=new Circle(30,449,45),towelBounds=new Circle(78,40,60),
			dispenserBounds=new Circle(754,65,60),categoryBounds[]={new Circle(),new Circle(),new Circle(),new Circle()};
	/**
	 * wave1 starts at 400-659=-259, exactly one 659 px strip behind wave0, so the two strips tile
	 * the surface.
	 */
	private float wave0=400;
	private float wave1=wave0-659;
	private float waveDeg;
	/**
	 * dirtT counts seconds toward TIME_TO_GET_DIRTY; original holds the committed index of the
	 * current category while another is previewed.
	 */
	int dirtT,currentItem,original,price,currentCategory=SAND;
	//Shop
	private float towelShadow=1,dispenserShadow=1;
	private boolean equipped,unlocked,lowLevel;
	private boolean shopOpen,active;
	Tweenable shopTween=new Tweenable(),lockTween=new Tweenable(),coinTween=new Tweenable();
	Rectangle purchaseBounds=new Rectangle(293,24,214,53);
	/**
	 * Arrows sit at x 245 and 555, vertically centred on the purchase button (24+53/2=50.5).
	 */
	static float ARROW_GAP=155;
	Circle leftArrow=new Circle(400-ARROW_GAP,purchaseBounds.y+purchaseBounds.height/2,50),
				rightArrow=new Circle(400+ARROW_GAP,purchaseBounds.y+purchaseBounds.height/2,50);
	int level;
	public int shopFishType;
	SpineObject shopFish;
	private boolean scaleTweenActive;
	public boolean tweenActive;

	Rectangle tankRect=new Rectangle(120,123,560,164);
	public int left,right,sand;
	private boolean justTouched,isTouched;
	private float x,y,dispenserRot,ragDeg,tapCD;
	Array<Bubble> bubbles=new Array<Bubble>();
	Array<Fish> fish=new Array<Fish>();
	Array<TapCircle> circles=new Array<TapCircle>();
	Array<Dirt> dirt=new Array<Dirt>();
	static final int TIME_TO_GET_DIRTY=1080;
	/**
	 * foodEaten collects food eaten during this frame so that, once all fish have moved, update
	 * can clear any other fish still chasing it.
	 */
	Array<Food> food=new Array<Food>(),foodEaten=new Array<Food>();

	Storage storage;
	Helper helper;
	/**
	 * Inner area (x 150..650, y 153..257) where fish spawn and where their idle-event countdown
	 * runs.
	 */
	Rectangle eventArea=new Rectangle(150,153,500,104);
	SkeletonData[] fishD=new SkeletonData[9];
	String[] fishNames={"blue","elvis","jelly","octo","orange","piranha","purple","shark","stripes"};
	DragableObject towel,dispenser;
	private boolean dispenserShake,drawDispenserBehind;
	PolygonSpriteBatch polyBatch;

	public Aquarium(Game game){
		super(game);
		landscape=true;
		manager=new AssetManager();
		storage=new Storage(game,"aquarium");
		helper=new Helper(game);
		towel=new DragableObject(game,towelBounds.x,towelBounds.y);
		dispenser=new DragableObject(game,dispenserBounds.x,dispenserBounds.y);
		polyBatch=new PolygonSpriteBatch();
		// Separate batch with its own 800x480 projection, used only for drawing the ELVIS
		// skeleton.
		polyBatch.getProjectionMatrix().setToOrtho2D(0,0,800,480f);
		//Generate bubbles
                int x1 = 278;
		// Two bubble columns at x 278 and 469; the last argument is the height a bubble returns to
		// after fading out at the top.
		bubbles.add(new Bubble(x1,126,0,126));
		bubbles.add(new Bubble(x1,161,MathUtils.random(360),126));
		bubbles.add(new Bubble(x1,196,MathUtils.random(360),126));
		bubbles.add(new Bubble(x1,211,MathUtils.random(360),126));
		bubbles.add(new Bubble(x1,241,MathUtils.random(360),126));
                int x2 = 469;
		bubbles.add(new Bubble(x2,139,0,139));
		bubbles.add(new Bubble(x2,164,MathUtils.random(360),139));
		bubbles.add(new Bubble(x2,199,MathUtils.random(360),139));
		bubbles.add(new Bubble(x2,229,MathUtils.random(360),139));
		bubbles.add(new Bubble(x2,264,MathUtils.random(360),139));

		// Category buttons are indexed by category constant; the FISH button at 400,180 also
		// anchors the shop fish preview.
		categoryBounds[2].x=177;
		categoryBounds[2].y=122;
		categoryBounds[2].radius=50;
		categoryBounds[3].x=400;
		categoryBounds[3].y=180;
		categoryBounds[3].radius=50;
		categoryBounds[0].x=185;
		categoryBounds[0].y=271;
		categoryBounds[0].radius=50;
		categoryBounds[1].x=665;
		categoryBounds[1].y=265;
		categoryBounds[1].radius=50;

		// Runs before any assets exist and while active is false, so loaded fish get no skeleton
		// until onAssetsLoaded.
		loadData();
	}

	/**
	 * Fish positions are not stored, only type and size, so restored fish reappear at random
	 * spots.
	 */
	public void saveData(){
		storage.save();

		prefs.putInteger(savePrep+"Sand", sand);
		prefs.putInteger(savePrep+"DecLeft", left);
		prefs.putInteger(savePrep+"DecRight", right);
		prefs.putInteger(savePrep+"DirtT", dirtT);

		// The count goes first so loadData knows how many indexed keys to read; keys above the
		// count from an earlier, larger save are ignored.
		prefs.putInteger(savePrep+"DirtSize", dirt.size);
		for(int i=0;i<dirt.size;i++){
			prefs.putInteger(savePrep+"DirtID"+i,dirt.get(i).id);
			prefs.putFloat(savePrep+"DirtAlpha"+i,dirt.get(i).alpha);
		}

		prefs.putInteger(savePrep+"Size",fish.size);
		for(int i=0;i<fish.size;i++){
			Fish fi=fish.get(i);
			prefs.putFloat(savePrep+"Size"+i,fi.size);
			prefs.putInteger(savePrep+"Type"+i,fi.type);
		}
	}

	/**
	 * Appends to dirt and fish instead of replacing them, so it relies on the empty arrays it gets
	 * in the constructor; with no saved keys the Preferences getters return 0, giving sand 0 and
	 * no dirt or fish.
	 */
	public void loadData(){
		sand=prefs.getInteger(savePrep+"Sand");
		left=prefs.getInteger(savePrep+"DecLeft");
		right=prefs.getInteger(savePrep+"DecRight");
		dirtT=prefs.getInteger(savePrep+"DirtT");

		int dirtAmount=prefs.getInteger(savePrep+"DirtSize");
		for(int i=0;i<dirtAmount;i++){
			dirt.add(new Dirt(prefs.getInteger(savePrep+"DirtID"+i),prefs.getFloat(savePrep+"DirtAlpha"+i)));
		}

		int size=prefs.getInteger(savePrep+"Size");
		for(int i=0;i<size;i++){
			Fish f=new Fish(prefs.getInteger(savePrep+"Type"+i));
			f.size=prefs.getFloat(savePrep+"Size"+i);
			fish.add(f);
		}
	}

        @Override
	public void update(float delta){
		// Delta and the touch state are kept in fields because the inner classes read them.
		this.delta=delta;
		x=m.xLand;
		y=m.yLand;
		justTouched=m.justTouched;
		isTouched=m.isTouched;

		// While assets load, nothing else runs, since the texture regions, skeleton data and
		// sounds are still null.
		if(loadingAssets){
			updateAssets();
			return;
		}

		// The shop fish is scaled by shopTween, so it grows and shrinks with the panel.
		if(shopFish!=null){
			shopFish.setSize(shopTween.getValue());
			shopFish.update(delta);
		}

		// Towel and dispenser are updated before dirt and food, so the towel's drag state and the
		// food list are current for this frame.
		updateShadows();
		updateCleaning();
		updateFoodBottle();

		for(Fish f:fish)
			f.update(delta);

		for(Bubble b:bubbles)
			b.update();
		for(Food fo:food)
			fo.update();

		// Iterates backwards so removeIndex does not skip the element that moves into the freed
		// slot.
		for(int i=dirt.size-1;i>=0;i--){
			Dirt d=dirt.get(i);
			d.update();

			if(d.alpha<=0)
				dirt.removeIndex(i);
		}

		//reset any fish that are chasing the eaten food
		for(Food f:foodEaten){
			for(Fish fi:fish){
				fi.stopChasingThisFood(f);
			}
		}
		// Cleared each frame so eaten food is reported once.
		foodEaten.clear();

		//Input
		if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT<0){
			// backInputT debounces the back key for half a second; back closes the shop first,
			// otherwise leaves the room.
			g.backInputT=0.5f;
			if(shopOpen)toggle();
			else leave();
		}

		// The exit circle doubles as the shop's return button; towel and dispenser can only be
		// grabbed while the shop is fully closed.
		if(justTouched){
			if(exitCirc.contains(x,y)){
				if(shopOpen)
					toggle();
				else
					leave();
			}else if(shopTween.getValue()==0&&towelBounds.contains(x,y)){
				towel.startDraging();
			}else if(shopTween.getValue()==0&&dispenserBounds.contains(x,y)){
				dispenser.startDraging();
			}else if(shopCirc.contains(x,y))
				toggle();

			//check if button for category was pressed
			if(shopTween.getValue()==1){
				// Shop buttons respond only when the panel is fully open, not while it slides.
				for(int i=0;i<categoryBounds.length;i++){
					if(categoryBounds[i].contains(x, y)&&currentCategory!=i) {
						g.playSound(a.menuButtonS);
						changeCategory(i);
					}
				}

				if(rightArrow.contains(x, y)){
					g.playSound(a.menuButton1S);
					changeItem(1);
				}else if(leftArrow.contains(x, y)){
					g.playSound(a.menuButton1S);
					changeItem(-1);
				}else if(purchaseBounds.contains(x, y)){
					equipItem();
				}

			}
		}
		updateWaves();

		// Holding a finger on the glass repeats a knock every 0.2 s, and a fresh touch knocks at
		// once.
		tapCD-=delta;
		// Excludes the shop button, the towel and dispenser areas and any active drag, so dragging
		// a tool over the glass does not knock.
		if(shopTween.getValue()==0&&isTouched && tankRect.contains(x,y) && !shopCirc.contains(x,y) && 
                        !towelBounds.contains(x, y) && !towel.draging() && !dispenserBounds.contains(x, y)
                        && !dispenser.draging()){
                    if(justTouched||tapCD<=0)//Instantly tap 
                        tapTheGlass();
		}
	}

	/**
	 * Snapshots the live index as the committed choice; FISH has no case, so original keeps the
	 * value from the previous category.
	 */
	private void setOriginal(){
		switch(currentCategory){
		case LEFT:
			original=left;
			break;
		case RIGHT:
			original=right;
			break;
		case SAND:
			original=sand;
			break;
		}
	}

	/**
	 * Does nothing once another app is current, so a paused or left room is not rolled back.
	 */
	private void restoreOriginal(){
		if(g.app!=this)return;

		switch(currentCategory){
		case LEFT:
			left=original;
			break;
		case RIGHT:
			right=original;
			break;
		case SAND:
			sand=original;
			break;
		}
	}

	/**
	 * Proceeds if the item is already unlocked or unlockedItem manages to charge for it; since
	 * updateCurrentItem keeps fish locked, every fish purchase is paid again and adds another
	 * fish.
	 */
	private void equipItem(){
		if((unlocked==false&&unlockedItem())||unlocked){
			if(currentCategory==FISH)
				addFish(currentItem);
			else 
				setOriginal();
			updateCurrentItem();
		}
	}

	/**
	 * The old category's preview is reverted before switching, then the new category's committed
	 * value is snapshotted.
	 */
	private void changeCategory(int to){
		restoreOriginal();
		currentCategory=to;
		setOriginal();
		updateCurrentItem();
	}

	/**
	 * The level requirement is checked before coins, and a failure pulses the lock or coin icon;
	 * fish purchases are not recorded in storage.
	 */
	private boolean unlockedItem(){
		if(lowLevel){
			scaleReq(lockTween);
			return false;
		}else if(g.coins<price){
			scaleReq(coinTween);
			return false;
		}else{
			g.coins-=price;
			g.playSound(a.purchaseS);
			if(currentCategory!=FISH)
				storage.unlock(currentCategory, currentItem);
			return true;
		}
	}

	/**
	 * Only one pulse runs at a time: target 1 over 0.25 s repeated as a yoyo three times gives
	 * four legs, up, down, up, down, ending at 0, and the completion callback releases the flag.
	 */
	private void scaleReq(Tweenable block){
		if(scaleTweenActive)return;

		scaleTweenActive=true;

		Tween.to(block,0,0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3,0)
		.setCallback(new TweenCallback(){
			@Override
			public void onEvent(int arg0, BaseTween<?> arg1) {
				scaleTweenActive=false;
			}
		}).start(m.tweenManager);
	}

	/**
	 * d is +1, -1 or 0 and getIndex wraps it, e.g. sand 0 with d=-1 gives AQ_SAND.length-1;
	 * changing the live field previews the item in the tank, and d=0 from setupShop reloads the
	 * shop fish.
	 */
	void changeItem(int d){
		switch(currentCategory){
		case SAND:
			sand=getIndex(sand+d,Prices.AQ_SAND.length);
			break;
		case LEFT:
			left=getIndex(left+d,Prices.AQ_LEFT.length);
			break;
		case RIGHT:
			right=getIndex(right+d,Prices.AQ_RIGHT.length);
			break;
		case FISH:
			shopFishType=getIndex(shopFishType+d,Prices.FISH.length);
			loadShopFish(shopFishType);
			break;
		}

		updateCurrentItem();
	}

	/**
	 * shopOpen flips only when the slide completes, so it keeps the old state mid-slide while
	 * tweenActive blocks a second toggle; opening snapshots the originals, closing reverts an
	 * unequipped preview.
	 */
	public void toggle(){
		if(tweenActive)return;

		if(!shopOpen)
			setupShop();
		else
			restoreOriginal();

		g.playSound(a.menuButton1S);
		tweenActive=true;
		Tween.to(shopTween,0,0.5f).target(shopOpen?0:1).ease(TweenEquations.easeInOutCubic)
		.setCallback(new TweenCallback(){
			@Override
			public void onEvent(int arg0, BaseTween<?> arg1) {
				if(arg0==TweenCallback.COMPLETE){
					tweenActive=false;
					shopOpen=!shopOpen;
				}
			}
		}).start(m.tweenManager);

	}

	private void setupShop(){
		setOriginal();
		changeItem(0);
		updateCurrentItem();
	}

	/**
	 * Reverts the preview if the shop is open when the app pauses, so left/right/sand keep the
	 * committed choice.
	 */
	public void onPause(){
		if(g.app==this&&shopOpen)
			restoreOriginal();
	}

	/**
	 * Free items at level 0 count as unlocked without asking storage; equipped compares the
	 * committed original, not the previewed item.
	 */
	void updateCurrentItem(){
		currentItem=helper.getAquariumIndex(currentCategory);
		price=Prices.AQUARIUM[currentCategory][currentItem];
		level=Level.AQUARIUM[currentCategory][currentItem];
		unlocked=(price==0&&level==0)?true:storage.isUnlocked(currentCategory,currentItem);
		if(currentCategory==FISH)
			unlocked=false;
		equipped=helper.isAquariumItemEquipped(currentCategory, original);
		lowLevel=g.stats.level<level;
	}

	/**
	 * Both strips move 20 px/s; when one reaches 1059 (400+659) it jumps back 1318, two strip
	 * widths, landing one width behind the other, e.g. when wave0 hits 1059, wave1 is at 400 and
	 * wave0 becomes -259.
	 */
	private void updateWaves(){
		wave0+=delta*20;
		wave1+=delta*20;

		if(wave0>=400+659)
			wave0-=659*2;
		if(wave1>=400+659)
			wave1-=659*2;
	}


	public void addFish(int type){
		Fish f=new Fish(type);
		fish.add(f);
	}

	/**
	 * The dispenser follows the touch raised 80 px. Held over x 281..589 above y 347, it tilts to
	 * 100 degrees at 200 deg/s, then swings up to 110 at 60 deg/s dropping one food and eases back
	 * to 100 at 20 deg/s, about 0.67 s per pellet. Released, it returns at 220 deg/s to 0.
	 */
	private void updateFoodBottle(){
		dispenser.update(delta,x,y+80,isTouched);
		drawDispenserBehind=false;
		if(x>281&&x<589&&y>347&&dispenser.draging()){
			if(dispenserRot<100)
				dispenserRot+=delta*200;

			if(dispenserRot>=100){
				drawDispenserBehind=true;
				if(dispenserShake){
					dispenserRot+=delta*60;
					if(dispenserRot>110){
						dispenserRot=110;
						dispenserShake=false;
						g.playSound(aq_foodS,1);
						spawnFood();
					}
				}else{
					dispenserRot-=delta*20;

					if(dispenserRot<100){
						dispenserRot=100;
						dispenserShake=true;
					}
				}
			}
		}else if(dispenserRot>0){
			dispenserRot-=delta*220;
			if(dispenserRot<0)
				dispenserRot=0;
		}
	}

	/**
	 * Food appears just left of and above the touch point, near the tilted dispenser's spout.
	 */
	private void spawnFood(){
		food.add(new Food(x-MathUtils.random(38,45),y+MathUtils.random(50,70)));
	}


	/**
	 * The towel follows the touch raised 50 px, the same offset Dirt uses; wipeSound of -1 means
	 * no loop is playing, so the loop starts once per drag and stops on release.
	 */
	private void updateCleaning(){
		towel.update(delta,x,y+50,isTouched);
		if(towel.draging()){
			if(g.soundOn&&wipeSound==-1)
				wipeSound=aq_wipeS.loop();

			ragDeg+=delta*600;
		}else{
			aq_wipeS.stop();
			wipeSound=-1;
			ragDeg=0;
		}
	}

	/**
	 * Every fish within range turns away, and the ripple marks the knock.
	 */
	private void tapTheGlass(){
		tapCD=0.2f;

		g.playSound(aq_knockS,1);
		circles.add(new TapCircle(x,y));
		for(Fish f:fish)
			f.fleeFrom(x,y);
	}

	/**
	 * Stops the looping bubble sound, which keeps playing otherwise.
	 */
	@Override
	public void leave() {
		g.appTransition.start(1);
		aq_bubblesS.stop();
	}

	@Override
	public void load() {
		g.m.setOrientation(false);
		communicator.showBanners(false);
		g.app=this;
		loadAssets();
	}

	private void loadAssets(){
		loadingAssets=true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("sounds/aquarium_bubbles.mp3",Sound.class);
		manager.load("sounds/aquarium_food.mp3",Sound.class);
		manager.load("sounds/aquarium_wipe.mp3",Sound.class);
		manager.load("sounds/aquarium_knock.mp3",Sound.class);
		manager.load(folder+"/water.png",Texture.class);
		manager.load(folder+"/items.atlas",TextureAtlas.class);

		for(int i=0;i<fishNames.length;i++){
			manager.load(folder+"/fish/"+fishNames[i]+"/skeleton.atlas",TextureAtlas.class);
		}
	}

	/**
	 * manager.update() returns true once every queued asset has loaded; only then are regions and
	 * sounds fetched.
	 */
	private void updateAssets(){
		loadingProgress=manager.getProgress();
		if(manager.update()){
			TextureAtlas atlas=manager.get(folder+"/items.atlas",TextureAtlas.class);
			//assets
			aq_bubblesS=manager.get("sounds/aquarium_bubbles.mp3",Sound.class);
			aq_foodS=manager.get("sounds/aquarium_food.mp3",Sound.class);
			aq_wipeS=manager.get("sounds/aquarium_wipe.mp3",Sound.class);
			aq_knockS=manager.get("sounds/aquarium_knock.mp3",Sound.class);
			backgroundR=atlas.findRegion("background");
			glassR=atlas.findRegion("glass");
			circleR=atlas.findRegion("circle");
			bubbleR=atlas.findRegion("bubble");
			towelR=atlas.findRegion("rag");
			towelActiveR=atlas.findRegion("ragActive");
			dispenserR=atlas.findRegion("dispenser");
			towelShadowR=atlas.findRegion("towelShadow");
			dispenserShadowR=atlas.findRegion("dispenserShadow");

			Tools.loadArray(atlas,leftR,"left");
			Tools.loadArray(atlas,rightR,"right");
			Tools.loadArray(atlas,categoryR,"category");
			Tools.loadArray(atlas,sandR,"sand");
			Tools.loadArray(atlas,tubeR,"tube");
			Tools.loadArray(atlas,dirtR,"dirt");
			Tools.loadArray(atlas,foodR,"aqFood");

			Texture tex=manager.get(folder+"/water.png",Texture.class);

			// The water texture holds the 659x225 water body at the top and a 659x25 wave strip
			// starting at y 231.
			waterR=new TextureRegion(tex,659,225);
			waveR=new TextureRegion(tex,0,231,659,25);

			for(int i=0;i<fishNames.length;i++)
				fishD[i]=a.createSkeletonData(manager.get(folder+"/fish/"+fishNames[i]+"/skeleton.atlas",
						TextureAtlas.class),folder+"/fish/"+fishNames[i],1);

			// Runs before loadingAssets is cleared, so fish skeletons exist before the first
			// regular update.
			onAssetsLoaded();

			loadingAssets=false;
		}
	}

	/**
	 * Shadows grow at 4 per second and shrink at 3 per second within 0..1, and draw uses the value
	 * as the shadow's scale.
	 */
	void updateShadows(){
		dispenserShadow+=dispenser.shouldGrowShadow()?delta*4:-delta*3;
		towelShadow+=towel.shouldGrowShadow()?delta*4:-delta*3;
		dispenserShadow=MathUtils.clamp(dispenserShadow,0,1);
		towelShadow=MathUtils.clamp(towelShadow,0,1);
	}
	
	/**
	 * Fish restored before loading have no skeleton, so one is built now; setting active makes
	 * fish created later build theirs at once.
	 */
	private void onAssetsLoaded(){
		for(Fish f:fish)
			f.loadSpineFile(true);
		if(g.soundOn)aq_bubblesS.loop();
		loadShopFish(0);
		active=true;
	}

	/**
	 * Builds a new preview skeleton each call, placed 70 px above the FISH category button.
	 */
	private void loadShopFish(int type){
		shopFish=new SpineObject(g,fishD[type]);
		shopFish.setPosition(categoryBounds[3].x,categoryBounds[3].y+70);
		shopFish.setAnimation("idle",true);
	}

	@Override
	public void dispose() {
		active=false;
	    manager.clear();
        if(aq_bubblesS!=null)
        	aq_bubblesS.stop();
        shopFish=null;

        for(Fish f:fish){
        	f.loadSpineFile(false);
        }
	}

	@Override
	public void draw() {
		// Layers run back to front: background, water, waves, sand, decorations, bubbles, tubes,
		// pouring dispenser, food, fish, glass, dirt, ripples, tools, shop.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();

		// The background is opaque, so blending is off just for it.
		b.disableBlending();
		b.draw(backgroundR,0,0,800,480);
		b.enableBlending();
		m.drawTexture(waterR,400,191);
		// Flushing first keeps earlier draws out of the scissor clip.
		b.flush();

		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
                int r = 70;
		// The clip is in screen pixels, so the 800x480 layout box (x 70, y 303, 659x35) is scaled
		// by Tools.Sx and Sy.
		Gdx.gl.glScissor((int)(r*Tools.Sx),(int)(303*Tools.Sy),(int)(659*Tools.Sx),(int)(35*Tools.Sy));
		// Wave height oscillates between 0.85 and 1.15 at 150 deg/s.
		float waveScale=MathUtils.sinDeg(waveDeg+=delta*150)*0.15f+1;
		// Subtracting 330, about half the strip width, centres each strip on its wave position.
		b.draw(waveR,(int)wave0-330,303,a.w(waveR),a.h(waveR)*waveScale);
		b.draw(waveR,(int)wave1-330,303,a.w(waveR),a.h(waveR)*waveScale);
		b.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);//reset the scissor
                int y = 150;
		//sand
		m.drawTexture(sandR[sand],400,y);
		//decs
		m.drawTexture(leftR[left],250,y+a.h(leftR[left])/2);
		b.draw(rightR[right],615-a.w(rightR[right]),155);

		for(Bubble bubble:bubbles)
			bubble.draw();

		//tubes
		b.draw(tubeR[0],260,110);
		b.draw(tubeR[1],450,120);

		//Food bottle
		if(drawDispenserBehind)
			dispenser.draw(dispenserR, 0.9f,dispenserRot);
		// Food is drawn after a pouring dispenser and before the fish, so fish appear in front of
		// pellets.
		for(Food f:food)
			f.draw();

		//fish
		for(Fish f:fish)
			f.draw();

		//glass top
		m.drawTexture(glassR,400,233);
		//dirt
		for(Dirt d:dirt)
			d.draw();

		// Ripples advance inside render, so faded ones are removed here.
		for(int i=circles.size-1;i>=0;i--){
			TapCircle c=circles.get(i);
			c.render();

			if(c.alpha<=0)
				circles.removeIndex(i);
		}

		// Shadows stay at each tool's resting point and scale with their shadow value.
		m.drawTexture(towelShadowR,towel.getOrigX(),towel.getOrigY()-5,towelShadow,0);
		m.drawTexture(dispenserShadowR,dispenser.getOrigX(),dispenser.getOrigY()-40,dispenserShadow,0);
		

		// The rag wobbles up to 20 degrees either way while dragged.
		towel.draw(towel.draging()?towelActiveR:towelR,1f,MathUtils.sinDeg(ragDeg)*20);

		if(!drawDispenserBehind)
			dispenser.draw(dispenserR, 0.9f,dispenserRot);

		drawShop();

		// As the shop opens, the shop and exit buttons shrink and spin away while the return
		// button grows into the exit's place.
		m.drawTexture(a.button_shopR,shopCirc.x,shopCirc.y,1-shopTween.getValue(),shopTween.getValue()*-360);
		m.drawTexture(a.button_exitR,exitCirc.x,exitCirc.y,1-shopTween.getValue(),shopTween.getValue()*-360);
		m.drawTexture(a.button_returnR,exitCirc.x,exitCirc.y,shopTween.getValue(),shopTween.getValue()*360);
		b.end();
	}

	private void drawShop(){
		if(shopTween.getValue()<=0)return;

		// Coins slide in from x -200 to 0 with the panel.
		g.drawCoins(-200+shopTween.getValue()*200,-58);

		//categories
		for(int i=0;i<categoryBounds.length;i++){
			// The selected category pulses by adding iconPulse to its scale.
			m.drawTexture(categoryR[i],categoryBounds[i].x,categoryBounds[i].y,
					 (shopTween.getValue()+(currentCategory==i?g.iconPulse:0))*0.8f,shopTween.getValue()*360);
			if(i==currentCategory)
				g.circleTrailParticles.render(delta,categoryBounds[i].x,categoryBounds[i].y,
						27*shopTween.getValue(),shopTween.getValue()*0.8f);
		}

		//Shop fish
		if(shopFish!=null&&shopTween.getValue()>0){
			// ELVIS uses the polygon batch, as in Fish.draw.
			if (shopFishType==1)
				shopFish.draw(b,polyBatch,delta);
			else
				shopFish.draw();

		}

		// offsetY rises from -120 to 0, sliding the purchase bar up from below the screen.
		float offsetY=shopTween.getValue()*120+-120;
		m.drawTexture(a.shopPurchaseBkR,400,50+offsetY);

		a.font.setColor(Color.WHITE);

		// Unlocked items show their equipped state; locked ones show the price and, if the level
		// is too low, the lock with the level required.
		if(unlocked){
			m.drawTexture(equipped?a.shopEquippedR:a.shopUnequippedR,400,50+offsetY);
		}else{
			if(lowLevel){
				m.drawTexture(a.shopLockedR,344,95+offsetY);
				m.drawTexture(a.shopLockR,307,99+offsetY,1+lockTween.getValue()*0.3f,-28*lockTween.getValue());
				a.font.getData().setScale(0.35f);
				a.font.draw(b,Integer.toString(level),298,105+offsetY,100,Align.center,false);
			}
			a.font.getData().setScale(0.5f);
			a.font.draw(b,Integer.toString(price),300,63+offsetY,200,Align.center,false);
			m.drawTexture(a.shopCoinR,495,70+offsetY,1+coinTween.getValue()*0.3f,coinTween.getValue()*10);
		}

		//Arrows
		m.drawTexture(a.arrowLeftR,leftArrow.x,leftArrow.y+offsetY);
		m.drawTexture(a.arrowRightR,rightArrow.x,rightArrow.y+offsetY);
	}


	/**
	 * Crossing 1080 seconds resets the timer to 0, dropping any surplus (1000+200 gives 0, not
	 * 120), and adds dirt at all five spots without removing dirt already there.
	 */
	public void elapseTime(int seconds) {
		dirtT+=seconds;
		
		if(dirtT>=TIME_TO_GET_DIRTY){
			dirtT=0;
			for(int i=0;i<5;i++)
				dirt.add(new Dirt(i,1));
		}
	}


	class Fish{
		Random generator=new Random();
		/**
		 * Sprite sizes per fish type; half of each, times size, keeps the fish inside the tank
		 * walls.
		 */
		final float[] WIDTH={50,61,58,50,57,72,63,58,65};
		final float[] HEIGHT={48,59,58,72,36,48,30,50,64};
		Vector2 pos=new Vector2();
		private float angle,velocity,modifier,eventCD,eventT,eventDuration;
		float size;
		boolean eventActive,swimingLeft,goingForFood,sprint;
		int type;
		private float foodCD,fleeT;
		Food targetFood;
		Circle bounds=new Circle();
		Array<Food> possibleFood=new Array<Food>();
		SpineObject spine;
		private float delta;

		/**
		 * Starts at a random point in eventArea with size 0.5..1 and a heading within 20 degrees
		 * of straight right (-20..20) or straight left (160..200).
		 */
		public Fish(int type){
			this.type=type;
			pos.set(MathUtils.random(eventArea.x,eventArea.x+eventArea.width),MathUtils.random(eventArea.y,eventArea.y+eventArea.height));
			size=MathUtils.random(0.5f,1f);
			eventCD=MathUtils.random(5f,10f);
			modifier=MathUtils.random(0.8f,1.2f);
			velocity=MathUtils.random(18f,22f);
			int min=0;
			int max=0;

			if(MathUtils.randomBoolean()){
                            int val = 160;
				min=val;
				max=200;
			}else{
                            int val = -20;
				min=val;
				max=20;
			}

			angle=MathUtils.random(min,max);

			// A skeleton is built only once the room's assets are loaded.
			loadSpineFile(active);
		}

		void loadSpineFile(boolean upload){
			if(upload){
				spine=new SpineObject(g,fishD[type],pos.x,pos.y,"swim",0.5f,null);
				spine.setSize(size);
			}else
				spine=null;
		}

		/**
		 * Within 110 px, a first knock sets speed to 5 and ends any event, while repeated knocks
		 * add 1 up to 20; fleeing lasts 1.5..3.5 s and drops any food target.
		 */
		public void fleeFrom(float x,float y){
			if(Tools.dst(pos.x,pos.y,x,y)<110){
				if(fleeT<=0){
					wakeFishy();
					modifier=5;
				}else if(modifier<20)
					modifier+=1;

				//need to face the other way
				if((swimingLeft&&pos.x>x)||(!swimingLeft&&pos.x<x)){
					int min=0;
					int max=0;

					// A fish right of the tap heads right, one left of it heads left.
					if(pos.x>x){
						min=-20;
						max=20;
					}else{
						int val = 160; min=val;
						max=200;
					}

					angle=MathUtils.random(min,max);
				}

				fleeT=MathUtils.random(1.5f,3.5f);
				targetFood=null;
			}

		}

		/**
		 * Ends any event and restarts the 5..10 s cooldown; it needs the skeleton, so fish are
		 * updated only after assets load.
		 */
		private void wakeFishy(){
			eventT=0;
			eventActive=false;
			eventCD=MathUtils.random(5f,10f);
			sprint=false;
			spine.setAnimation("swim",true);
		}

		/**
		 * Angles strictly between 90 and 270 count as swimming left; the skeleton is then flipped
		 * and its rotation mirrored, so angle 180 draws with rotation 0.
		 */
		public void update(float delta){
			this.delta=delta;
			isTouched=Gdx.input.isTouched();
			swimingLeft=angle>90&&angle<270;

			if(foodCD>0)foodCD-=delta;

			lookForFood();
			updateFleeing();
			move();
			limits();

			spine.setFlipX(swimingLeft);
			spine.setPosition(pos.x,pos.y);
			spine.setRotation(swimingLeft?-angle+180:angle);
			bounds.set(pos.x, pos.y, 10);
		}

		/**
		 * Only a fish with no target, not fleeing and off its eating cooldown picks food, chosen
		 * at random among available pellets, and speeds up to 2.5..4.5.
		 */
		private void lookForFood(){
			if(targetFood==null&&!(fleeT>0)&&!(foodCD>0)){//check if there is any food floating down
				possibleFood.clear();
				for(Food f:food){
					if(f.available)
						possibleFood.add(f);
				}

				if(possibleFood.size>0){
					targetFood=possibleFood.get(MathUtils.random(possibleFood.size-1));
					wakeFishy();
					modifier=MathUtils.random(2.5f,4.5f);
				}
			}
		}

		/**
		 * When the flee timer crosses zero the speed returns to cruising.
		 */
		private void updateFleeing(){
			if(fleeT>0){
				if((fleeT-=delta)<=0)
					modifier=MathUtils.random(0.8f,1.2f);
			}
		}

		/**
		 * During a non-sprint event the fish holds still, returning before the move; the event
		 * countdown runs only while cruising inside eventArea.
		 */
		private void move(){
			if(eventActive){
				if((eventT+=delta)>eventDuration){
					modifier=MathUtils.random(0.8f,1.2f);
					wakeFishy();
				}

				if(!sprint) return;
			}
			if(eventArea.contains(pos.x,pos.y)&&!sprint&&fleeT<=0&&targetFood==null) eventCD-=delta;

			if(targetFood!=null){
				// atan2 gives -180..180, so negatives get 360 added to keep the left/right test in
				// update valid.
				angle=MathUtils.atan2(targetFood.posY-pos.y,targetFood.posX-pos.x)*MathUtils.radiansToDegrees;
				if(angle<0)angle+=360;

				// The fish eats once the food is within its 10 px radius.
				if(bounds.contains(targetFood.posX, targetFood.posY)){
					food.removeValue(targetFood,true);
					foodEaten.add(targetFood);
					targetFood=null;
					modifier=MathUtils.random(0.8f,1.2f);

					foodCD=MathUtils.random(1.5f,4f);
				}
			}

			if(eventCD<0&&!sprint){
				eventActive=true;

				// random(3) returns 0 to 3; a jelly rolling sleep gets no event, and since eventCD
				// is still negative it rolls again next frame.
				switch(MathUtils.random(3)){
				case 0: //Idle
					eventDuration=MathUtils.random(3.5f,8.5f);
					spine.setAnimation("idle",true);
					break;
				case 1: //Sleep
					if(type==JELLY) eventActive=false;
					else{
						eventDuration=MathUtils.random(6.5f,16.5f);
						spine.setAnimation("sleep",true);
					}
					break;
				case 2: //Special
					eventDuration=spine.getAnimationDuration("special");
					spine.setAnimation("special",false);
					break;
				case 3: //Sprint
					sprint=true;
					modifier=2.8f;
					eventDuration=MathUtils.random(2.5f,5.2f);
					break;
				}
			}

			// Speed is velocity times modifier in px/s, e.g. 20 at modifier 1, or 56 when
			// sprinting at 2.8.
			pos.x+=MathUtils.cosDeg(angle)*velocity*delta*modifier;
			pos.y+=MathUtils.sinDeg(angle)*velocity*delta*modifier;
		}

		public void stopChasingThisFood(Food food) {
			if(targetFood==food){
				targetFood=null;
				modifier=MathUtils.random(0.8f,1.2f);
			}
		}

		/**
		 * Skipped while chasing food so the fish can reach it; near a wall the heading is turned
		 * back inward, and the position is clamped, e.g. a SHARK (72 wide) at size 1 stays within
		 * x 156..644.
		 */
		private void limits(){
			if(targetFood!=null) return;
			if(pos.x+(WIDTH[type]/2*size)>=MAX_X)
				angle=MathUtils.random(160, 200);
			else if(pos.x-(WIDTH[type]/2*size)<=MIN_X)
				angle=MathUtils.random(-20,20);

			if(pos.y+(HEIGHT[type]/2*size)>=MAX_Y)
				angle=swimingLeft?MathUtils.random(180,200):MathUtils.random(-20,0);

			else if(pos.y-(HEIGHT[type]/2*size)<=MIN_Y)
				angle=swimingLeft?MathUtils.random(160,180):MathUtils.random(0,20);

			pos.x=MathUtils.clamp(pos.x,MIN_X+WIDTH[type]/2*size,MAX_X-WIDTH[type]/2*size);
			pos.y=MathUtils.clamp(pos.y,MIN_Y+HEIGHT[type]/2*size,MAX_Y-HEIGHT[type]/2*size);
		}

		/**
		 * Animation speed follows swimming speed, except during a still event, where it plays at
		 * normal rate.
		 */
		public void draw(){
                    float m = 1;
			if (type==1) //elvis needs polybatch
				spine.draw(b,polyBatch,delta*(eventActive&&!sprint?m:modifier));
			else
				spine.render(delta*(eventActive&&!sprint?m:modifier));
		}
	}

	/**
	 * Food drops fast above the water, then sinks slowly and sways until it rests at a random
	 * floor height minY (143..190).
	 */
	class Food{
		float deg,posX,posY,multi,degMulti,minY;
		boolean available;
		int type;

		Food(float x,float y){
			posX=x;
			posY=y;
			type=MathUtils.random(2);
			multi=MathUtils.random(0.8f,1.2f);
			degMulti=MathUtils.random(-1f,1f);
			minY=MathUtils.random(143,190);
		}

		void update(){
			// Pellets become available only below y 310, so fish chase food only inside the water.
			if(posY<310){
				available=true;
				float fallMulti=1;
				if(posY-minY<40)
					fallMulti=Math.max((posY-minY)/40,1);

				if(posY>minY){
					deg+=delta*60*multi;
					posY-=delta*20*fallMulti;
				}

				if(posY<minY)
					posY=minY;
			}
			else
				posY-=delta*190;
		}

		void draw(){
			m.drawTexture(foodR[type],posX+MathUtils.sinDeg(deg*degMulti)*20*multi,posY,
					false,false,1,MathUtils.sinDeg(deg)*-30);
		}
	}

	/**
	 * The ripple grows by 5 scale per second from 0.3; after passing 0.7 (about 0.08 s) it fades
	 * at 3 per second.
	 */
	class TapCircle{
		float posX,posY,scale,alpha;

		TapCircle(float x,float y){
			posX=x;
			posY=y;
			scale=0.3f;
			alpha=1;
		}

		void render(){
			scale+=delta*5;

			if(scale>0.7f)
				alpha-=delta*3;

			if(alpha<0)alpha=0;

			b.setColor(1,1,1,alpha);
			m.drawTexture(circleR,posX,posY,false,false,scale,0);
			b.setColor(1,1,1,1);
		}
	}

	/**
	 * Bubbles rise 24..36 px/s while swaying; above y 259 they fade at 1 per second, then restart
	 * at their origin with new random speed, sway and scale.
	 */
	class Bubble{
		float posX,posY,deg,origY,yVelMulti,degMulti,alpha,multi,scale;

		Bubble(float x,float y,float d,float o){
			posX=x;
			posY=y;
			deg=d;
			origY=o;
			yVelMulti=MathUtils.random(0.8f,1.2f);
			degMulti=MathUtils.random(-1f,1f);
			alpha=1;
			multi=MathUtils.random(0.8f,1.2f);
			scale=MathUtils.random(0.4f,0.7f);
		}

		void update(){
			posY+=delta*30*yVelMulti;
			deg+=delta*70*multi;

			if(posY>259){
				if((alpha-=delta)<0){
					alpha=1;
					posY=origY;
					deg=0;
					yVelMulti=MathUtils.random(0.8f,1.2f);
					degMulti=MathUtils.random(-1f,1f);
					scale=MathUtils.random(0.45f,0.7f);
					multi=MathUtils.random(0.8f,1.2f);
				}
			}
		}

		void draw(){
			b.setColor(1,1,1,alpha);
			m.drawTexture(bubbleR,posX+MathUtils.sinDeg(deg*degMulti)*20*multi,posY,false,false,scale,0);
			b.setColor(1,1,1,1);
		}
	}

	/**
	 * Five fixed spots chosen by id 0..4, each with a texture index and a 60 px wipe radius.
	 */
	class Dirt {
		Circle bounds=new Circle();
		float dirtX[]={164,268,406,535,609},dirtY[]={163,282,168,275,168};
		int texture,type[]={2,1,1,0,2};
		int id;
		float alpha;

		Dirt(int id,float alpha){
			this.id=id;
			this.alpha=alpha;

			texture=type[id];
			bounds.set(dirtX[id],dirtY[id],60);
		}

		void update() {
			// Rubbing with the towel fades dirt by 1 per second; below 0.05 it snaps to 0, and
			// update then removes it.
			if(towel.draging()&&bounds.contains(x,y+50)){
				if((alpha-=delta)<0.05f)
					alpha=0;
			}
		}

		void draw() {
			b.setColor(1,1,1,alpha);
			b.draw(dirtR[texture],bounds.x-a.w(dirtR[texture])/2,bounds.y-a.h(dirtR[texture])/2);
			b.setColor(1,1,1,1);
		}
	}

	/**
	 * Wraps only one step past either end: -1 gives length-1, length gives 0.
	 */
	private int getIndex(int id,int length){
		return (id<0)?length-1:(id>=length)?0:id;
	}
}
