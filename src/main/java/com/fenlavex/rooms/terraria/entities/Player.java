/*
 * Drives the player character in a tile-based world and draws it, its jackhammer and its placement
 * preview. Each frame `update` runs either ladder movement or normal movement, then recomputes the
 * tile under the body, handles taps that toggle gathering or return to a bed, and then either
 * previews item placement or advances digging. Horizontal steps are followed at once by side
 * collision against blocked tiles, platforms and chest tiles. Vertical motion applies gravity and
 * then settles the body on tiles, water-layer tiles, topBlocked tiles and moving platforms. Touch
 * state is held in pointer ids set by the InputAdapter, and `tileX`, `tileY` and `gatherAngle` are
 * shared by placing, gathering and drawing.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.moy6.Pet;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;
import com.fenlavex.rooms.terraria.utils.Tile;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.Tools;

public class Player {

	/**
	 * World rectangle of the body; x,y is its bottom-left, since vertical collision lands bounds.y
	 * on tile tops and `draw` anchors the sprite at the bottom centre.
	 */
	public Rectangle bounds;
	public boolean onGround, jumping;
	public float velocityY, fadeTimer;
	/**
	 * Each pointer field holds the id of the finger currently on that on-screen control, or -1
	 * when none; touchDown and touchDragged set them, and touchUp clears them.
	 */
	public int tileX, tileY, rightPointer = -1, leftPointer = -1, upPointer = -1, downPointer = -1, gatherDirectionPointer = -1, gatherPointer = -1;
	public boolean inWater, highJump;
	public boolean onVerticalPlatformGoingDown, gameOver;
	/**
	 * Jumps since the last landing; jump refuses at 2, and the ladder and held high jump set it to
	 * 2 to block further air jumps.
	 */
	public int timesJumped, highJumpFrame;
	/**
	 * Degrees from the centre of the direction circle to the touch; 45-degree sectors centred on 0
	 * choose which neighbouring tile is dug or targeted.
	 */
	public float gatherAngle;
	public boolean gathering = true;
	
	/**
	 * 350*delta taken at jump time, reused to size the boost while a high jump is held.
	 */
	float dtBasedExtraJump;
    float highJumpTime;
    private final static float JUMP_VEL = 500;
	float playerSpd;
	float cloudT;
	float jumpAlphaResetT;
	float holdJumpTime;
	boolean canPlaceTile;
	
	float digTimer;
	int jackFrames;
	boolean forward;
	float jackVibration;
	boolean jackhammerSoundLooping;
	
	float immortalTimer;
	float delta;
	Rectangle boxCollision, prevBoxColl;
	Platform playerPlatform, platformGoingDown;
	Terraria t;
	TiledHelper th;
	Array<Tile> tilesToPlace;
	Skeleton skel;
	Bone bone;
	/**
	 * Seconds spent standing on the same weak tile column.
	 */
	float singleTileTimer;
	public float boneOriginY;
	TerrariaAssets a;
	Tile tileToLoot;
	
	float moveEyesRandomlyCD;
	float prevSkelX;
	float prevSkelY;
	
	/**
	 * Column of the weak tile stood on last; -9999 and -999 mean none.
	 */
	public int prevSingleTile;
	
	/**
	 * Expects the owning Terraria to have th, a and the pet skeleton ready; the skeleton and its
	 * Jump_Bone are looked up once here.
	 */
	public Player(Terraria t) {
		this.t = t;
		th = t.th;
		boxCollision = new Rectangle();
		prevBoxColl = new Rectangle();
		bounds = new Rectangle();
		tilesToPlace = new Array<Tile>();
		skel = t.g.pet.spine.getSkel();
		bone = skel.findBone("Jump_Bone");
		a = t.a;
		// One Tile that is re-aimed every frame by updateGatherDirection rather than allocated
		// again.
		tileToLoot = new Tile(t, 0,0);
		
		prevSingleTile = -9999;
	}
	
	public void onLoad() {
		// Rest height of the jump bone; `draw` subtracts it so the jackhammer rises and falls with
		// the bone.
		boneOriginY = bone.getY();
	}
	
	/**
	 * Sets idle button alphas: with l true, indexes 0-3 go to .4; with l false, 0 and 1 go to .4,
	 * 2 (down) to 0, and 3 is left to updateJump.
	 */
	void setLowButtonAlpha(boolean l){
		for(int i = 0; i < (l ? 4 : 3); i++) {
			if(!l && i == 2) t.buttonTarAlpha[i] = 0;
			else t.buttonTarAlpha[i] = .4f;
		}
	}
	
	public void postConstruct() {
		
	}
	
	public void update(float delta) {
		// Movement runs first so tileX and tileY describe the new position this frame.
		this.delta = delta;
		if(onLadder()) moveOnLadder();
		else move();
		tileX = th.getTileXFromPosX(bounds.x + bounds.width/2);
		// The row is sampled 21 units above the bottom edge, so the body's own tile is read rather
		// than the floor below it.
		tileY = th.getTileYFromPosY(bounds.y + 21);
		
		if(t.justTouched) {
			// The jackhammer toggle is only hit-tested while nothing is being placed; the home
			// circle is tested otherwise.
			if(t.placingItem == null && t.toggleJackhammerCirc.contains(t.x, t.y)) {
				gathering = !gathering;
			}else if(t.homeCirc.contains(t.x, t.y)){
				teleportToNearestBed();
			}
		}
		
		// Placement takes precedence; digging only advances when no item is being placed.
		if(t.placingItem != null) updatePlacingItem();
		else if(gathering) updateGathering();
		
		checkForInterractableTiles();
		
		// Random eye wander only starts when idle on the ground and after moveEyes has counted its
		// cooldown below zero.
		if(t.g.pet.isAnimationActive("idle0") && onGround && moveEyesRandomlyCD < 0) {
			t.g.pet.moveEyesRandomly(delta);
		}else {
			moveEyes();
		}
	}
	
	/**
	 * Linear search over respawnTiles for the one nearest the sprite anchor (centre x, y - 4); on
	 * ties the first wins, and with no beds the body stays put.
	 */
	private void teleportToNearestBed() {
		Tile bed = null;
		float distance = Float.MAX_VALUE;
		for(Tile tile : t.respawnTiles) {
			float dst = Vector2.dst(tile.getPosX(), tile.getPosY(), bounds.x + bounds.width/2, bounds.y - 4);
			if(dst < distance) {
				bed = tile;
				distance = dst;
			}
		}
		// Puts the body's bottom centre on the bed position.
		if(bed != null) bounds.setPosition(bed.getPosX() - bounds.getWidth()/2, bed.getPosY());
	}
	
	private void updatePlacingItem() {
		
		if(t.justTouched) {
			// Any tap invalidates the cached target, so checkTileAvailability recomputes after an
			// item type change or a placement alters which tiles are empty.
			prevXChecked = Integer.MIN_VALUE;
			if(t.cancelCirc.contains(t.x, t.y)) {
				donePlacingItem();
				return;
			}else if(t.possibleTiles != null && t.changeCirc.contains(t.x, t.y)) {
				// Multi-tile items place tileTypes[i] at tilesToPlace[i], so the two lists must
				// stay in the same order.
				t.placingItem.incrementItemType(t.possibleTiles);
			}else if(canPlaceTile) {
				if(tilesToPlace.size > 0 && t.placeCirc.contains(t.x, t.y)) {
					if(t.placingItem.multiTile) {
						for(int i = 0;i<tilesToPlace.size;i++){
							t.placeTile(tilesToPlace.get(i).tileX, tilesToPlace.get(i).tileY, t.placingItem.tileTypes[i]);
						}
					}else {
						t.placeTile(tilesToPlace.get(0).tileX, tilesToPlace.get(0).tileY, t.placingItem.type);
					}
					t.inventory.consumeItem(t.placingItem);
					// Returning here matters: checkTileAvailability below dereferences
					// placingItem, which donePlacingItem has just nulled.
					if(t.placingItem.quantity <= 0) {
						donePlacingItem();
						return;
					}
				}
			}
		}
		// Maps the angle to one of eight neighbours; for example 100 degrees falls in 67.5-112.5
		// and targets (tileX, tileY + 1). Near 180 a two-wide item extends leftwards, and near 270
		// a vertical item takes the target and the tile below it.
		if(gatherAngle <= 22.5f || gatherAngle > 337.5f) {
			checkTileAvailability(tileX + 1, tileY, false, false);
		}else if(gatherAngle > 22.5f && gatherAngle <= 67.5f){
			checkTileAvailability(tileX + 1, tileY + 1, false, false);
		}else if(gatherAngle > 67.5f && gatherAngle <= 112.5f) {
			checkTileAvailability(tileX, tileY + 1, false, false);
		}else if(gatherAngle > 112.5f && gatherAngle <= 157.5f) {
			checkTileAvailability(tileX - 1, tileY + 1, false, false);
		}else if(gatherAngle > 157.5f && gatherAngle <= 202.5f){
			checkTileAvailability(tileX - 1, tileY, true, false);
		}else if(gatherAngle > 202.5f && gatherAngle <= 247.5f) {
			checkTileAvailability(tileX - 1, tileY - 1, false, false);
		}else if(gatherAngle > 247.5f && gatherAngle <= 292.5f) {
			checkTileAvailability(tileX, tileY - 1, false, true);
		}else {
			checkTileAvailability(tileX + 1, tileY - 1, false, false);
		}
		
	}
	
	private void donePlacingItem() {
		t.placingItem = null;
		t.possibleTiles = null;
	}
	
	int prevXChecked, prevYChecked;
	/**
	 * Cached on the last target: when x,y are unchanged, tilesToPlace and canPlaceTile are kept
	 * from the earlier call. For example a horizontal item aimed at (5,3) with left set yields
	 * tiles (4,3) and (5,3), and it is only placeable if both are empty.
	 */
	void checkTileAvailability(int x, int y, boolean left, boolean up) {
		if(x == prevXChecked && y == prevYChecked) return;
		tilesToPlace.clear();
		if(t.placingItem.multiTile) {
			if(t.placingItem.vertical) {
				tilesToPlace.add(new Tile(t, x, (up ? y - 1 : y)));
				tilesToPlace.add(new Tile(t, x, (up ? y : y + 1)));
				canPlaceTile = th.tileEmpty(x, y) && th.tileEmpty(x, (up ? y - 1 : y + 1));
			}else {
				tilesToPlace.add(new Tile(t, (left ? x - 1 : x), y));
				tilesToPlace.add(new Tile(t, (left ? x : x + 1), y));
				canPlaceTile = th.tileEmpty(x, y) && th.tileEmpty((left ? x - 1 : x + 1), y);
			}
		}else {
			canPlaceTile = th.tileEmpty(x, y);
			tilesToPlace.add(new Tile(t, x, y));
		}
		prevXChecked = x;
		prevYChecked = y;
	}
	
	void updateGathering() {
		updateGatherDirection();
		// Runs only while a finger holds the gather button.
		if(gatherPointer > -1) {
			// The loop is started once per hold, guarded by jackhammerSoundLooping, and only when
			// sound is on.
			if(!jackhammerSoundLooping && t.g.soundOn) {
				a.jackhammerS.loop(.35f);
				jackhammerSoundLooping = true;
			}
			digTimer+=delta;
			jackFrames++;
			if(jackFrames>=3) {
				jackFrames = 0;
				// Every third frame the shake flips sign, taking a random value in [.2, 1] or [-1,
				// -.2]; draw stretches the jackhammer by a tenth of it.
				jackVibration = MathUtils.random((float)(forward ? .2f : -.2f), (float)(forward ? 1 : -1));
				forward = !forward;
			}
			// One dig per 0.6 s of holding; releasing resets digTimer, so a fresh press always
			// waits the full interval.
			if(digTimer>.6f) {
				digTimer = 0;
				dig();
			}
		}else {
			a.jackhammerS.stop();
			jackhammerSoundLooping = false;
			jackVibration = 0;
			jackFrames = 0;
			digTimer = 0;
		}
	}
	
	void dig() {
		t.lootTile(tileToLoot.tileX, tileToLoot.tileY);
	}
	
	/**
	 * Uses the same eight 45-degree sectors as placement, so the dug tile matches the marker drawn
	 * in `draw`.
	 */
	void updateGatherDirection(){
		float x = bounds.x;
		float w = bounds.width;
		float y = bounds.y;
		float h = bounds.height;
		
		if(gatherAngle <= 22.5f || gatherAngle > 337.5f){
			tileToLoot.setTile(tileX + 1, tileY);
		}else if(gatherAngle > 22.5f && gatherAngle <= 67.5f){
			tileToLoot.setTile(tileX + 1, tileY + 1);
		}else if(gatherAngle > 67.5f && gatherAngle <= 112.5f){
			tileToLoot.setTile(tileX, tileY + 1);
		}else if(gatherAngle > 112.5f && gatherAngle <= 157.5f){
			tileToLoot.setTile(tileX - 1, tileY + 1);
		}else if(gatherAngle > 157.5f && gatherAngle <= 202.5f){
			tileToLoot.setTile(tileX - 1, tileY);
		}else if(gatherAngle > 202.5f && gatherAngle <= 247.5f){
			tileToLoot.setTile(tileX - 1, tileY - 1);
		}else if(gatherAngle > 247.5f && gatherAngle <= 292.5f){
			tileToLoot.setTile(tileX, tileY - 1);
		}else {
			tileToLoot.setTile(tileX + 1, tileY - 1);
		}
		
		
	}
	
	void moveEyes() {
		// The cooldown only counts down while idle on the ground; any other state restarts it at
		// half a second.
		if(t.g.pet.isAnimationActive("idle0") && onGround) {
			moveEyesRandomlyCD -= delta;
		}else {
			moveEyesRandomlyCD = .5f;
		}
		// Eye direction and speed come from how far the skeleton moved since the last call. For
		// example a move of 3 right and 4 up gives about 53 degrees and speed 5 * 3.2 = 16.
		float ang = MathUtils.atan2(t.g.pet.spine.getSkel().getY() - prevSkelY, t.g.pet.spine.getSkel().getX() - prevSkelX) * MathUtils.radiansToDegrees;
		float dx = Math.abs(t.g.pet.spine.getSkel().getX() - prevSkelX);
		float dy = Math.abs(t.g.pet.spine.getSkel().getY() - prevSkelY);
		float spd = (float) Math.sqrt(dx * dx + dy * dy) * 3.2f;
		t.g.pet.moveEyes(ang, spd);
		prevSkelX = t.g.pet.spine.getSkel().getX();
		prevSkelY = t.g.pet.spine.getSkel().getY();
	}
	
	void checkForInterractableTiles() {
		// Key and star tiles are taken off the map as soon as the body's tile reaches them.
		if(th.tileContainsProperty(tileX, tileY, "key")) {
			int keyType = Integer.parseInt(th.getTilePropertyValue(tileX, tileY, "key"));
			t.removeTile(tileX, tileY);
		}else if(th.tileContainsProperty(tileX, tileY, "star")) {
			t.removeTile(tileX, tileY);
		}
		//Water check
		if(th.tileContainsProperty(t.waterLayer, tileX, tileY, "water")) {
			inWater = true;
		}else inWater = false;
	}
	
	/**
	 * Ladder mode switches gravity off: vertical speed is zeroed, and timesJumped = 2 keeps jump
	 * from firing until playerOnGround resets it.
	 */
	void moveOnLadder(){
		setLowButtonAlpha(true);
		jumping = false;
		velocityY = 0;
		timesJumped = 2;
		boolean choseOne = false;
		// Horizontal and vertical inputs are checked separately, so diagonal climbing works, and
		// both keyboard arrows and touch pointers count.
		if(Gdx.input.isKeyPressed(Keys.RIGHT) || rightPointer > -1) {
			moveRight();
			choseOne = true;
		}
		else if(Gdx.input.isKeyPressed(Keys.LEFT) || leftPointer > -1) {
			moveLeft();
			choseOne = true;
		}
		
		if(Gdx.input.isKeyPressed(Keys.UP) || upPointer > -1) {
			moveUp();
			choseOne = true;
		}
		else if(Gdx.input.isKeyPressed(Keys.DOWN) || downPointer > -1){
			moveDown();
			choseOne = true;
		}
		if(!choseOne) {
			t.g.pet.setAnimation("idle0", true);
		}
	}
	
	void moveVertically() {
		// Gravity is 60*25 = 1500 units/s², applied until speed reaches -500; the check runs
		// before subtracting, so it can overshoot slightly. At delta 1/60 each frame removes 25.
		if(velocityY > -500) velocityY -= 60*delta*25;
		bounds.y += velocityY*delta;
	}
	
	/**
	 * collisionOnTop true tests the bottom edge (landing); false tests the top edge (head). Each
	 * test probes three points: the centre and 1 unit inside each side.
	 */
	void verticalCollision(boolean collisionOnTop) {
		float y = bounds.y + bounds.getHeight();
		if(collisionOnTop) y = bounds.y;
		int tY = th.getTileYFromPosY(y);
		// onGround is cleared first and only set again by a landing snap, so walking off a ledge
		// starts a fall.
		onGround = false;
		if(th.tileContainsProperty(bounds.x + bounds.width/2, y, "blocked")
				|| th.tileContainsProperty(bounds.x + 1, y, "blocked")
				|| th.tileContainsProperty(bounds.x + bounds.width - 1, y, "blocked")) {
			if(collisionOnTop) {
				// Lands the bottom on the top of row tY; with tile height 70 and tY 1 this gives
				// bounds.y = 140.
				bounds.y = (tY) * t.mapLayer.getTileHeight() + t.mapLayer.getTileHeight();
				velocityY = 0;
				playerOnGround();
			}else {
				// A head hit puts the top edge 1 unit below the bottom of the blocking row.
				bounds.y = (tY) * t.mapLayer.getTileHeight() - bounds.getHeight() - 1;
				velocityY = 0;
			}
		}
		if(th.tileContainsProperty(t.waterLayer, bounds.x + bounds.width/2, y, "blocked")
				|| th.tileContainsProperty(t.waterLayer, bounds.x + 1, y, "blocked")
				|| th.tileContainsProperty(t.waterLayer, bounds.x + bounds.width - 1, y, "blocked")) {
			if(collisionOnTop) {
				bounds.y = (tY) * t.mapLayer.getTileHeight() + t.mapLayer.getTileHeight();
				velocityY = 0;
				playerOnGround();
			}else {
				bounds.y = (tY) * t.mapLayer.getTileHeight() - bounds.getHeight() - 1;
				velocityY = 0;
			}
		}
		//Head checks look 35 below the top edge
		int collisionY = collisionOnTop ? 0 : -35;
		if(th.tileContainsProperty(bounds.x + bounds.width/2, y + collisionY, "topBlocked")
		|| th.tileContainsProperty(bounds.x + 1, y + collisionY, "topBlocked")
		|| th.tileContainsProperty(bounds.x + bounds.width - 1, y + collisionY, "topBlocked")) {
			if(collisionOnTop) {//If collision on top
				bounds.y = (tY) * t.mapLayer.getTileHeight() + t.mapLayer.getTileHeight();
				velocityY = 0;
				playerOnGround();
			}else {
				// Head contact with a topBlocked tile leaves the body overlapping it by 35 units,
				// matching the lowered probe.
				bounds.y = (tY) * t.mapLayer.getTileHeight() - bounds.getHeight() + 35 - 1;
				velocityY = 0;
			}
		}
		playerPlatform = platformCollision();
        // Below the world's bottom edge the body is treated as standing on ground.
        if(bounds.y < 0) {
        	playerOnGround();
            bounds.y = 0;
        }
        if(playerPlatform != null) {
        	boxCollision = playerPlatform.boundingBox;
            float platformMidY = boxCollision.y + boxCollision.height/2;
            // A body whose centre is above the platform's middle stands on it; otherwise it is
            // pushed underneath and any upward speed is dropped.
            if(bounds.y + bounds.height/2 > platformMidY) {
                bounds.y = boxCollision.y + boxCollision.height;
                // prevBoxColl is compared by reference, so movePlayer is only flagged from the
                // second consecutive frame on the same horizontal platform.
                if(prevBoxColl == boxCollision && playerPlatform.horizontal){
                	playerPlatform.movePlayer = true;
                }else{
                    prevBoxColl = boxCollision;
                }
                if(playerPlatform.moveUp || playerPlatform.horizontal){
                    velocityY = 0;
                }else{
                	// Falling speed is kept on a downward platform, and the platform is remembered
                	// so the body can be put back on it once the overlap is lost.
                	platformGoingDown = playerPlatform;
                }
                playerOnGround();
            }else {
                bounds.y = boxCollision.y - bounds.getHeight() - 1;
                if(velocityY>0) velocityY = 0;
            }
        }else{
        	if(platformGoingDown != null){  //If player was just on platform going down
                // A jump off a downward platform is not undone; otherwise the body is snapped back
                // onto the platform's top.
                if(!jumping) {
                	velocityY = 0;
                    bounds.y = platformGoingDown.boundingBox.y + platformGoingDown.boundingBox.height;
                }
                platformGoingDown = null;
            }
            prevBoxColl = null;
        }
	}
	
	public boolean onLadder() {
		// True on a ladder tile, except on a ladder_end tile once the bottom is above tile top
		// minus body height. For example, with tile height 70, tileY 4 and body height 60 the
		// cutoff is bounds.y > 290.
		return th.tileContainsProperty(tileX, tileY, "ladder") && !(th.tileContainsProperty(tileX, tileY, "ladder_end") && bounds.y > tileY * t.mapLayer.getTileHeight() + t.mapLayer.getTileHeight() - bounds.height);
	}
	
	Platform platformCollision() {
		// Returns the first overlapping Platform in object order; any further overlaps are
		// ignored.
		for(DynamicObject dO : t.objects){
            if(dO instanceof Platform){
            	Platform p = (Platform) dO;
                if(Intersector.overlaps(p.boundingBox, bounds)) {
                	return p;
                }
            }
        }
		return null;
	}
	
	public void playerOnGround() {
		onGround = true;
		highJump = false;
		highJumpFrame = 0;
		jumping = false;
		timesJumped = 0;
	}
	
	void checkForWeakBlock(float y) {
		int tY = th.getTileYFromPosY(y);
		// -999 marks a probe that found no blocked tile.
		int tXT = -999;
        if(th.tileContainsProperty(th.getTileXFromPosX(bounds.x + 1), tY, "blocked"))tXT = th.getTileXFromPosX(bounds.x + 1);
        int tXR = -999;
        if(th.tileContainsProperty(th.getTileXFromPosX(bounds.x + bounds.width - 1), tY, "blocked"))tXR = th.getTileXFromPosX(bounds.x + bounds.width - 1);
        
        int tX = -999;
        // A column is chosen when both probes agree or only one is blocked; two blocked tiles in
        // different columns leave tX at -999.
        if(tXT > -999 && tXT == tXR) tX = tXT;
        else if(tXT == -999 && tXR > -999) tX = tXR;
        else if(tXT > -999 && tXR == -999) tX = tXT;
        
		if(th.tileContainsProperty(tX, tY, "weak")){
            // Staying on the same weak column for 0.2 s destroys it; moving to a new column
            // restarts the timer.
            if(prevSingleTile == tX) {
                singleTileTimer+=delta;
                if(singleTileTimer>=.2f) t.destroyBlock(tX, tY, t.weakScatterR, .2f);
            }else {
                singleTileTimer = 0;
                prevSingleTile = tX;
            }
        }else {
            prevSingleTile = -999;
            singleTileTimer = 0;
        }
	}
	
	void checkSmashableTiles(int tY) {
		//--Check smashable tiles
        int center = th.getTileXFromPosX(bounds.x + bounds.width/2);
        if(th.tileContainsProperty(center, tY, "destructible")) t.destroyBlock(center, tY, t.boxScatterR, .8f);
        int left = th.getTileXFromPosX(bounds.x);
        if(th.tileContainsProperty(left, tY, "destructible")) t.destroyBlock(left, tY, t.boxScatterR, .8f);
        // The right probe uses the exact right edge, so a body flush with a column boundary also
        // tests the next column.
        int right = th.getTileXFromPosX(bounds.x + bounds.width);
        if(th.tileContainsProperty(right, tY, "destructible")) t.destroyBlock(right, tY, t.boxScatterR, .8f);
	}
	
	public void checkRightSideTileCollision() {
		float x = bounds.x + bounds.width;
		// Probes the bottom, middle and top of the right edge; a hit puts the right edge on the
		// left boundary of that column.
		if(th.tileContainsProperty(x, bounds.y, "blocked") 
		|| th.tileContainsProperty(x, bounds.y + bounds.getHeight()/2, "blocked") 
		|| th.tileContainsProperty(x, bounds.y + bounds.getHeight(), "blocked")) {
			int tX = th.getTileXFromPosX(x);
            bounds.x = tX * t.mapLayer.getTileWidth() - bounds.width;
		}
	}
	
	public void checkLeftSideTileCollision() {
		float x = bounds.x;
		if(th.tileContainsProperty(bounds.x, bounds.y, "blocked") 
		|| th.tileContainsProperty(x, bounds.y + bounds.getHeight()/2, "blocked") 
		|| th.tileContainsProperty(x, bounds.y + bounds.getHeight(), "blocked")) {
			int tX = th.getTileXFromPosX(x);
            // Puts the left edge on the right boundary of the blocking column.
            bounds.x = (tX + 1) * t.mapLayer.getTileWidth();
		}
	}
	
	void checkRightSideCollision() {
		// Order of pushes: tiles, then a platform overlap, then chest tiles, then clamping inside
		// the map's right edge.
		checkRightSideTileCollision();
		playerPlatform = platformCollision();
		if(playerPlatform != null){
		bounds.x = playerPlatform.boundingBox.x - bounds.width;
		}
		int tX = th.getTileXFromPosX(bounds.x + bounds.width);
		int[] keyAndTile = horizontalLockedTileCollision(tX);
		int keyType = keyAndTile[0];
		int tY = keyAndTile[1];
		if(keyType > -1) {
			bounds.x = tX * t.mapLayer.getTileWidth() - bounds.width;
		}
		if(bounds.x > t.mapLayer.getWidth() * t.mapLayer.getTileWidth() - bounds.width) bounds.x = t.mapLayer.getWidth() * t.mapLayer.getTileWidth() - bounds.width;
	}
	
	/**
	 * Checks the bottom, middle and top rows of column tX and returns {chest value parsed as int,
	 * row} for the first chest found, or {-1, -1}. Integer.parseInt throws if the value is not a
	 * number.
	 */
	int[] horizontalLockedTileCollision(int tX) {
		int tY = th.getTileYFromPosY(bounds.y);
		if(th.tileContainsProperty(tX, tY, "chest")){
			return new int[] {Integer.parseInt(th.getTilePropertyValue(tX, tY, "chest")), tY};
		}else {
			tY = th.getTileYFromPosY(bounds.y + bounds.getHeight()/2);
			if(th.tileContainsProperty(tX, tY, "chest")){
				return new int[] {Integer.parseInt(th.getTilePropertyValue(tX, tY, "chest")), tY};
			}else {
				tY = th.getTileYFromPosY(bounds.y + bounds.getHeight());
				if(th.tileContainsProperty(tX, tY, "chest")){
					return new int[] {Integer.parseInt(th.getTilePropertyValue(tX, tY, "chest")), tY};
				}
			}
		}
		return new int[] {-1, -1};
	}
	
	void checkLeftSideCollision() {
		// Same order as the right side, with the final clamp at x = 0.
		checkLeftSideTileCollision();
		playerPlatform = platformCollision();
		if(playerPlatform != null){
			bounds.x = playerPlatform.boundingBox.x + playerPlatform.boundingBox.width;
		}
		int tX = th.getTileXFromPosX(bounds.x);
		int[] keyAndTile = horizontalLockedTileCollision(tX);
		int keyType = keyAndTile[0];
		int tY = keyAndTile[1];
		if(keyType > -1) {
			bounds.x = (tX + 1) * t.mapLayer.getTileWidth();
		}
		if(bounds.x < 0) bounds.x = 0;
	}
	
	void move() {
		// Walking speed is 260 units/s; right wins when both pointers are held, and only touch
		// pointers steer here.
		playerSpd = 260;
		setLowButtonAlpha(false);
		if(rightPointer > -1) moveRight();
		else if(leftPointer > -1) moveLeft();
		else{
			t.g.pet.setRotation(0);
			if(!jumpingAnimation()) t.g.pet.setAnimation("idle0", true);
		}
		updateJump();
		// Gravity runs even when standing, so velocityY turns negative each frame and the bottom
		// check lands the body again, keeping onGround true.
		moveVertically();
		if(velocityY < 0) verticalCollision(true);
		// Skipped after a landing in the line above; while rising it runs the head check.
		if(!onGround) verticalCollision(false);
	}
	
	boolean jumpingAnimation() {
		return t.g.pet.isAnimationTypeActive(Pet.jumpingAnimations);
	}
	
	void updateJump() {
		// && binds tighter than ||, so a held up button re-triggers jump each frame except during
		// a high jump; jump() itself limits the count.
		boolean clickedJump = Gdx.input.isKeyJustPressed(Keys.SPACE) || upPointer > -1 && !highJump;
		if(clickedJump) jump();
		if(Gdx.input.isKeyPressed(Keys.SPACE) || upPointer > -1) {
			if(jumping && highJump){
				holdJumpTime += delta;
				jumpAlphaResetT = 0.15f;
				if(holdJumpTime>=.28f) {
					highJump = false;
					holdJumpTime = 0;
				}
				// While holding between 0.15 and 0.28 s into a ground jump, speed is pinned at 400
				// + 3.5 * dtBasedExtraJump; at delta 1/60 that is about 420.4.
				if(holdJumpTime > 0.15f && holdJumpTime < 0.28f) {
					timesJumped = 2;
					velocityY = dtBasedExtraJump*3.5f + 400;
				}
			}
		}else{
			if(highJump) {
				highJump = false;
				holdJumpTime = 0;
			}
		}
		// The jump button alpha returns to .4 once 0.15 s pass without a new jump or hold.
		if(jumpAlphaResetT>0){
			jumpAlphaResetT-=delta;
		}else{
			t.buttonTarAlpha[3] = .4f;
		}
	}
	
	void jump() {
		// At most two jumps; the second only while velocityY is above -300, that is, not falling
		// fast.
		if(timesJumped >= 2){
			return;
		}else if(timesJumped == 1){
			if(!(velocityY > -300)) return;
		}
		if(timesJumped == 0 && onGround) {
			highJump = true;
		}
		// Leaving a ledge without jumping spends the first jump, so only one air jump remains.
		if(timesJumped == 0 && !onGround) {
			timesJumped++;
		}
		t.buttonTarAlpha[3] = 0.8f;
		jumpAlphaResetT = 0.15f;
		t.g.pet.setAnimation("jump", 4, false);
		jumping = true;
		onGround = false;
		t.playSound(t.g.a.jumpS[MathUtils.random(2)], .3f);
		dtBasedExtraJump = 350*delta;
		// Launch speed grows a little with frame time; at delta 1/60 it is about 505.8.
		velocityY = 500 + dtBasedExtraJump;
		timesJumped++;
	}
	
	void moveLeft() {
		if(!jumping) t.g.pet.setAnimation("walk", true);
		bounds.x -= playerSpd*delta;
		t.lastMovedRight = false;
		t.buttonTarAlpha[0] = .8f;
		// Collision runs right after each step so the body never stays inside a wall between
		// frames.
		checkLeftSideCollision();
	}
	
	void moveRight() {
		if(!jumping) t.g.pet.setAnimation("walk", true);
		t.buttonTarAlpha[1] = .8f;
		bounds.x += playerSpd*delta;
		t.lastMovedRight = true;
		checkRightSideCollision();
	}

	void moveUp() {
		t.g.pet.setAnimation("walk", true);
		t.buttonTarAlpha[3] = .8f;
		bounds.y += playerSpd*delta;
		// Clamps the top 1 unit below the top of a ladder_end tile, which is just under onLadder's
		// cutoff, so climbing stops there without leaving the ladder.
		if(th.tileContainsProperty(tileX, tileY, "ladder_end") && bounds.y > tileY * t.mapLayer.getTileHeight() + t.mapLayer.getTileHeight() - bounds.height - 1){
			bounds.y = tileY * t.mapLayer.getTileHeight() + t.mapLayer.getTileHeight() - bounds.height - 1;
		}
		verticalCollision(false);
	}
	
	void moveDown() {
		t.g.pet.setAnimation("walk", true);
		bounds.y -= playerSpd*delta;
		t.buttonTarAlpha[2] = .8f;
		// The bottom-edge check stops the descent on the floor.
		verticalCollision(true);
	}
	
	public void draw(float scale) {
		
		// The sprite is drawn at the bottom centre, 4 units lower, and scaled by 1.3 while
		// walking.
		t.g.pet.draw(bounds.x + bounds.width/2, bounds.y - 4, scale * (t.g.pet.isAnimationActive("walk") ? 1.3f : 1));
		if(t.placingItem != null && tilesToPlace.size > 0) {
			// Tiles are 70 units wide; a placeable preview draws the item texture centred (+35),
			// while a blocked one draws a red 70 by 70 square.
			if(canPlaceTile) t.b.setColor(1, 1, 1, .5f);
			else t.b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .4f);
			if(t.placingItem.multiTile) {
				for(int i = 0;i<tilesToPlace.size;i++){
					if(canPlaceTile) t.m.drawTexture(t.placingItem.textures[i], tilesToPlace.get(i).tileX * 70 + 35, tilesToPlace.get(i).tileY * 70 + 35);
					else t.b.draw(t.g.a.whiteR, tilesToPlace.get(i).tileX * 70, tilesToPlace.get(i).tileY * 70, 70, 70);
				}
			}else {
				if(canPlaceTile) t.m.drawTexture(t.placingItem.textures[0], tilesToPlace.get(0).tileX * 70 + 35, tilesToPlace.get(0).tileY * 70 + 35);
				else t.b.draw(t.g.a.whiteR, tilesToPlace.get(0).tileX * 70, tilesToPlace.get(0).tileY * 70, 70, 70);
			}
			t.b.setColor(Color.WHITE);
		}
		if(t.placingItem == null && gathering) {
			// The jackhammer pivots around (half width, 62), is rotated by gatherAngle + 90,
			// follows the jump bone's offset times the pet size, and stretches vertically by
			// jackVibration.
			t.b.draw(a.jackhammerR, skel.getX() - a.w(a.jackhammerR)/2f, skel.getY() - a.h(a.jackhammerR)/2f - 10 + (bone.getY() - boneOriginY) * t.g.pet.size, a.w(a.jackhammerR)/2f, 62, a.w(a.jackhammerR), a.h(a.jackhammerR), .7f, .7f + jackVibration*.1f, gatherAngle + 90);
			t.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, .5f);
			t.m.drawTexture(a.tileMarkerR, tileToLoot.tileX * 70 + 35, tileToLoot.tileY * 70 + 35);
			t.b.setColor(Color.WHITE);
		}
	}

	public void reset(){
		// Button 4 is hidden at once by zeroing both its target and current alpha.
		t.buttonTarAlpha[4] = 0;
		t.buttonAlpha[4] = 0;
		cloudT = 0;
		jumpAlphaResetT = 0;
		playerOnGround();
		velocityY = 0;
		singleTileTimer = 0;
		t.g.pet.setRotation(0);
	}
	
	InputAdapter inputAdapter = new InputAdapter() {
		public boolean touchDown(int x, int y, int pointer, int button) {
			if(pointer < 5){
				// Screen touches are mapped to an 800 by 480 space with y flipped; on a 1600 by
				// 960 screen, (400, 240) becomes (200, 360).
				float touchX = x * 800f/Gdx.graphics.getWidth();
				float touchY = (Gdx.graphics.getHeight() - y) * 480f/Gdx.graphics.getHeight();
				// The tests are independent, so a touch inside overlapping circles claims each of
				// those controls.
				if(t.leftCirc.contains(touchX, touchY)) leftPointer = pointer;
				if(t.rightCirc.contains(touchX, touchY)) rightPointer = pointer;
				if(t.upCirc.contains(touchX, touchY)) upPointer = pointer;
				if(t.downCirc.contains(touchX, touchY)) downPointer = pointer;
				if(t.gatherCirc.contains(touchX, touchY)) gatherPointer = pointer;
				if(t.gatherDirectionCirc.contains(touchX, touchY)) {
					gatherDirectionPointer = pointer;
					gatherAngle = Tools.getAngle(t.gatherDirectionCirc.x, t.gatherDirectionCirc.y, touchX, touchY);
				}
			}
			return true;
		};
		public boolean touchUp(int x, int y, int pointer, int button) {
			if(pointer < 5){
				// A release frees only the controls held by that same pointer id.
				if(leftPointer == pointer) leftPointer = -1;
				if(rightPointer == pointer) rightPointer = -1;
				if(upPointer == pointer) upPointer = -1;
				if(downPointer == pointer) downPointer = -1;
				if(gatherDirectionPointer == pointer) gatherDirectionPointer = -1;
				if(gatherPointer == pointer) gatherPointer = -1;
			}
			return true;
		};
		public boolean touchDragged(int x, int y, int pointer) {
			if(pointer < 5){
				float touchX = x * 800f/Gdx.graphics.getWidth();
				float touchY = (Gdx.graphics.getHeight() - y) * 480f/Gdx.graphics.getHeight();
				// A finger may slide between left and right or between up and down, but dragging
				// onto a control from outside does not claim it.
				if(pointer == rightPointer){
					if(t.leftCirc.contains(touchX, touchY)) {
						leftPointer = pointer;
						rightPointer = -1;
					}
				}else if(pointer == leftPointer){
					if(t.rightCirc.contains(touchX, touchY)) {
						rightPointer = pointer;
						leftPointer = -1;
					}
				}
				if(pointer == upPointer){
					if(t.downCirc.contains(touchX, touchY)) {
						downPointer = pointer;
						upPointer = -1;
					}
				}else if(pointer == downPointer){
					if(t.upCirc.contains(touchX, touchY)) {
						upPointer = pointer;
						downPointer = -1;
					}
				}
				if(pointer == gatherDirectionPointer){
					// The gather direction only updates while the finger stays inside the
					// direction circle.
					if(t.gatherDirectionCirc.contains(touchX, touchY)){
						gatherAngle = Tools.getAngle(t.gatherDirectionCirc.x, t.gatherDirectionCirc.y, touchX, touchY);
					}
				}
			}
			return true;
		};
	};
	
	public void enableInput() {
		// Replaces whatever input processor was active with this adapter alone.
		Gdx.input.setInputProcessor(inputAdapter);
	}
	
}
