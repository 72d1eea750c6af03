/*
 * Runs the platformer's player character: it reads arrow keys, SPACE, V or on-screen touch
 * circles, applies gravity and jumps, and resolves collisions against tile properties and the
 * platforms, boxes, springs and enemies in platformer.objects. Each frame update stores delta in a
 * field that every helper reads, then runs power-ups, ladder or normal movement, shooting, blink
 * timing, tile pickups and eye motion in that order. Button highlight slots, lastMovedRight and
 * the pet's outfit are shared with Platformer, so the slot indices must stay in step with it.
 * reset must run before the first update, and handleMultiTouch installs the touch adapter.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.moy6.Pet;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.rooms.platformer.utils.PlatformerAssets;
import com.fenlavex.rooms.platformer.utils.TiledHelper;

public class Player {
	/**
	 * Each pointer field holds the touch index currently pressing that circle, or -1 when none;
	 * movement code treats any value above -1 as a held button.
	 */
	public int rightPointer = -1;
	public int leftPointer = -1;
	public int upPointer = -1;
	public int downPointer = -1;
	public int shootPointer = -1;
	
	/**
	 * Indexed by the integer value of a "key" tile property and consumed by a matching "chest"
	 * tile, so map values must lie in 0..3 or the array write throws.
	 */
	public boolean[] keyObtained = new boolean[4]; 
	
	Rectangle boxCollision = new Rectangle();
	/**
	 * Compared by reference with the standing platform's own Rectangle to detect the same platform
	 * on two consecutive vertical checks.
	 */
	Rectangle prevBoxColl = new Rectangle();
	/**
	 * Launch speed in units per second; its negative is also the falling speed past which
	 * moveVertically stops adding gravity.
	 */
	private static final float JUMP_VEL = 500;
	public Rectangle boundingBox = new Rectangle();
	public boolean jumping, onGround, highJump, alive, onVerticalPlatformGoingDown, gameOver, inWater;
	public float velocityY, fadeTimer, powerUpInvinsibleT, powerUpSpeedT, powerUpCannonsT;
	float immortalTimer, holdJumpTime, jumpAlphaResetT, singleTileTimer, highJumpTime,
		dtBasedExtraJump, cloudT, delta, playerSpd, prevSkelX, prevSkelY, moveEyesRandomlyCD;
	/**
	 * tileX and tileY are the tile under the box's horizontal centre, 21 units above its bottom,
	 * refreshed each update after movement.
	 */
	public int lives, tileX, tileY, highJumpFrame, timesJumped;
	Platform playerPlatform, platformGoingDown;
	Platformer platformer;
	TiledHelper tiledHelper;
	Skeleton skel;
	PlatformerAssets assets;
	public int prevSingleTile;
	
	/**
	 * Converts screen pixels to an 800x480 space with y pointing up before testing the circles;
	 * e.g. on a 1600x960 screen a touch at (400, 960) maps to (200, 0).
	 */
	InputAdapter inputAdapter = new InputAdapter() {
		@Override
    	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
			if(pointer < 5) {       		
				float x = screenX * 800f / Gdx.graphics.getWidth();
		       	float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
		      	// No else between tests, so a touch landing where circles overlap claims every one
		      	// of them.
		      	if(platformer.leftCirc.contains(x, y))
		       		leftPointer = pointer;
		       	if(platformer.rightCirc.contains(x, y))
		       		rightPointer = pointer;
		       	if(platformer.upCirc.contains(x, y))
		       		upPointer = pointer;
		       	if(platformer.downCirc.contains(x, y))
		       		downPointer = pointer;
		       	if(platformer.shootCirc.contains(x, y))
		       		shootPointer = pointer;
			}
	       
	        return true;
	   		}
		
	   		  @Override
	   		    public boolean touchUp (int screenX, int screenY, int pointer, int button) {  
		  		if(pointer < 5) {
			  		// Lifting a finger releases every button that finger was holding.
			  		if(leftPointer == pointer) leftPointer = -1;
			       	if(rightPointer == pointer) rightPointer = -1;
			       	if(upPointer == pointer) upPointer = -1;
			       	if(downPointer == pointer) downPointer = -1;
			       	if(shootPointer == pointer) shootPointer = -1;
		  		}

		        return true;
		    }
	   		  
	   		  @Override
	   		  public boolean touchDragged(int screenX, int screenY, int pointer) {
		  		if(pointer < 5) {
			        float x = screenX * 800f / Gdx.graphics.getWidth();
			    	float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
				    // Dragging only slides a finger between left and right or between up and down;
				    // reaching any other circle requires a fresh touchDown.
				    if(pointer == rightPointer) {
				       	if(platformer.leftCirc.contains(x, y)) {
				       		leftPointer = pointer;
				       		rightPointer = -1;
				       	}
				    } else if(pointer == leftPointer) {
				      	if(platformer.rightCirc.contains(x, y)) {
				       		rightPointer = pointer;
				       		leftPointer = -1;
				      	}
				    }
				    
			   		if(pointer == upPointer) {
				       	if(platformer.downCirc.contains(x, y)) {
				       		downPointer = pointer;
				       		upPointer = -1;
				       	}
				    } else if(pointer == downPointer) {
				      	if(platformer.upCirc.contains(x, y)) {
				       		upPointer = pointer;
				       		downPointer = -1;
				      	}
				    }
		  		}
		    	return true;
	   	}};

	/**
	 * alive defaults to false, so until reset sets it, update runs only the death fall.
	 */
	public Player(Platformer platformer) {
		this.platformer = platformer;
		tiledHelper = platformer.th;
		skel = platformer.g.pet.spine.getSkel();
		assets = platformer.a;
		prevSingleTile = -9999;
	}
	
	/**
	 * Slots are 0 left, 1 right, 2 down, 3 jump/up, 4 shoot; shown=true dims slots 0-3 to 0.4,
	 * shown=false dims 0 and 1 and hides 2, leaving 3 to updateJump.
	 */
	void setLowButtonAlpha(boolean shown) {
		for(int i = 0; i < (shown ? 4 : 3); i++) {
			if(!shown && i == 2) {			
				platformer.buttonTarAlpha[i] = 0;
			} else
				platformer.buttonTarAlpha[i] = 0.4f;
		}
	}
	
	public void update(float delta) {	
		this.delta = delta;
		// A dead player skips input and collisions and only falls.
		if(!alive) {
			updateDeathAnimation();
			return;
		}
		
		updatePowerUps();
		
		//MOVE
		if(onLadder()) moveOnLadder();
		else move();
		
		updateShooting();
		updateImmortality();
		//-----------------
		tileX = tiledHelper.getTileX(boundingBox.x + boundingBox.width / 2f);
		tileY = tiledHelper.getTileY(boundingBox.y + 21);
		checkForInterractableTiles();
		
		//EYES
		if(platformer.g.pet.isAnimationActive("idle0") && onGround && moveEyesRandomlyCD < 0) {
			platformer.g.pet.moveEyesRandomly(delta);
		} else {
			moveEyes();
		}

	}
	
	void updateShooting() {
		// Shooting is possible only while the cannon power-up timer runs.
		if(powerUpCannonsT <= 0) 
			return;

		// Zeroing buttonAlpha[4] blocks further shots until that slot is back at 0.8 or above,
		// which acts as the refire delay.
		if((shootPointer > -1 || Gdx.input.isKeyJustPressed(Keys.V)) && platformer.buttonAlpha[4] >= 0.8f) {
			platformer.buttonAlpha[4] = 0;
			// The projectile starts 20 units above the skeleton origin, aimed 0 degrees when the
			// last move was rightward and 180 otherwise.
			platformer.objects.add(new PlayerProjectile(platformer, platformer.g.pet.spine.getSkel().getX(), platformer.g.pet.spine.getSkel().getY() + 20, platformer.lastMovedRight ? 0 : 180));
			platformer.playSound(assets.cannonS, 1);
		}
	}
	
	void moveEyes() {
		if(platformer.g.pet.isAnimationActive("idle0") && onGround) {
			// Any state other than idling on the ground rewinds the cooldown to 0.5 s, so random
			// eyes need 0.5 s of unbroken idling.
			moveEyesRandomlyCD -= delta;
		} else {
			moveEyesRandomlyCD = 0.5f;
		}
		//MOVE EYES
		float deg = MathUtils.atan2(platformer.g.pet.spine.getSkel().getY() - prevSkelY, platformer.g.pet.spine.getSkel().getX() - prevSkelX) * MathUtils.radDeg;
		float distance = (float) Math.sqrt(Math.abs((platformer.g.pet.spine.getSkel().getX() - prevSkelX)) *  Math.abs((platformer.g.pet.spine.getSkel().getX() - prevSkelX)) +  Math.abs((platformer.g.pet.spine.getSkel().getY() - prevSkelY)) *  Math.abs((platformer.g.pet.spine.getSkel().getY() - prevSkelY)));
		platformer.g.pet.moveEyes(deg, distance * 3.2f);
		
		// Saved after use so the next frame measures a fresh displacement.
		prevSkelX = platformer.g.pet.spine.getSkel().getX();
		prevSkelY = platformer.g.pet.spine.getSkel().getY();
	}
	
	void updateImmortality() {
		// While immortal, fadeTimer restarts at 0.25 each time it drops below zero, giving a cycle
		// of about 0.13 s visible then 0.12 s hidden.
		if(immortalTimer > 0) {
			immortalTimer -= delta;
			if(fadeTimer < 0) {
				fadeTimer = 0.25f;
			}
		}
		if(fadeTimer >= 0)
			fadeTimer -= delta;
		if(fadeTimer > 0 && fadeTimer < 0.12f) {
			platformer.g.pet.spine.getSkel().getColor().a = 0;
		} else {
			platformer.g.pet.spine.getSkel().getColor().a = 1;
		}
	}
	
	void checkForInterractableTiles() {
		// The else-if chain handles at most one of key, door, lethal water or star per frame, in
		// that priority.
		if(tiledHelper.tileContainsProperty(tileX, tileY, "key")) {
			int index = Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, tileY, "key"));
			keyObtained[index] = true;
			platformer.playSound(assets.keyS, 1);
			platformer.removeTile(tileX, tileY);
		} else if(tiledHelper.tileContainsProperty(boundingBox.x, platformer.g.pet.spine.getSkel().getY() + 15, "leftDoor") &&
				tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width, platformer.g.pet.spine.getSkel().getY() + 15, "rightDoor")) {
			platformer.levelCompleted();
		} else if(tiledHelper.tileContainsProperty(platformer.waterLayer, tileX, tileY, "lethal")) {
			// died(true) clears alive, so the splash plays once even though the water test repeats
			// on later frames.
			if(alive) platformer.playSound(assets.splashS, 1);
			died(true);
		} else if(tiledHelper.tileContainsProperty(tileX, tileY, "star")) {
			platformer.playSound(assets.starS, 1);
			platformer.starsCollected++;
			platformer.removeTile(tileX, tileY);
		}
		
		// Evaluated separately from the chain above, so it is refreshed every frame.
		if(tiledHelper.tileContainsProperty(platformer.waterLayer, tileX, tileY, "water"))
			inWater = true;
		else
			inWater = false;
	}

	
	void updateDeathAnimation() {
		// Gravity while dead is 1000 instead of 1500, giving a slower upside-down fall.
		moveVertically();
		platformer.g.pet.setRotation(180);
		platformer.g.pet.setAnimation("idle0", true);
		
		// Once the box's top is 80 units below the camera's lower edge, the overlay starts;
		// gameOver keeps that to one call.
		if(boundingBox.y + boundingBox.height + 80 < platformer.camHandler.getCam().position.y - platformer.camHandler.getCam().viewportHeight / 2 && !gameOver) {
			gameOver = true;
			platformer.overlay.start(0);
		}
	}
	
	/**
	 * Ladder motion ignores gravity and jumping; timesJumped = 2 also keeps jump refusing after
	 * leaving the ladder until playerOnGround runs.
	 */
	void moveOnLadder() {
		setLowButtonAlpha(true);
		boolean animationSet = false;
		jumping = false;
		velocityY = 0;
		timesJumped = 2; //no jump
		if(Gdx.input.isKeyPressed(Keys.RIGHT) || rightPointer > -1) {
			moveRight();
			animationSet = true;
		} else if(Gdx.input.isKeyPressed(Keys.LEFT) || leftPointer > -1) {
			moveLeft();
			animationSet = true;
		}
		// Checked independently of the horizontal branch, so diagonal ladder motion in one frame
		// is possible.
		if(Gdx.input.isKeyPressed(Keys.UP) || upPointer > -1) {
			moveUp();
			animationSet = true;
		} else if(Gdx.input.isKeyPressed(Keys.DOWN) || downPointer > -1) {
			moveDown();
			animationSet = true;
		}
		
		if(!animationSet) {
			platformer.g.pet.setAnimation("idle0", true);
		}
	}
	
	void moveVertically() {
		// Adds 1500 units/s² downward while alive, e.g. 25 per frame at 1/60 s, and stops adding
		// once velocity reaches -500.
		if(velocityY > -JUMP_VEL) {
			if (alive)
				velocityY -= delta * 60 * 25;
			else
				velocityY -= delta * 40 * 25;
		}
		boundingBox.y += delta * velocityY;
	}
	
	/**
	 * up=true probes the bottom edge and lands the player on a tile; up=false probes the top edge
	 * and pushes the player below it. Each probes three points: 1 in from the left, the centre,
	 * and 1 in from the right.
	 */
	void verticalCollision(boolean up) {
		float y = boundingBox.y + boundingBox.getHeight();
		float x1 = boundingBox.x + 1;
		if(up) y = boundingBox.y;
		float x2 = boundingBox.x + boundingBox.width / 2;
		float x3 = boundingBox.x + boundingBox.width - 1;

		int tileY = tiledHelper.getTileY(y);
		
		// onGround is cleared on every call and set again only through playerOnGround.
		onGround = false;
		if(tiledHelper.tileContainsProperty(x2, y, "blocked") || tiledHelper.tileContainsProperty(x1, y, "blocked") || tiledHelper.tileContainsProperty(x3, y, "blocked")) { //If Solid tile
			if(up) {
				// E.g. tile height 32 and tileY 3 put the bottom at 128, the tile's top.
				boundingBox.y = (tileY * platformer.mapLayer.getTileHeight()) + platformer.mapLayer.getTileHeight(); //Snap player on top of tile
				velocityY = 0;
				playerOnGround();
				checkForWeakBlock(y);
			} else {
				// The extra 1 unit keeps the top edge out of the tile on the next check.
				boundingBox.y = (tileY * platformer.mapLayer.getTileHeight()) - boundingBox.getHeight() - 1; //Snap player below tile
				velocityY = 0;
				// Only bumping from below breaks destructible tiles.
				checkSmashableTiles(tileY);
			}
		}
		
		playerPlatform = null;
		
		
		RandomBox randomBox = null;
		HorizontalEnemy enemy = null;
		Spring spring = null;
		CoinBox coinBox = null;	
		//Only the first overlapping object is handled
		for(DynamicObject o : platformer.objects) {
			if(o instanceof HorizontalEnemy) {
				if(Intersector.overlaps(boundingBox, ((HorizontalEnemy) o).boundingBox) && ((HorizontalEnemy) o).solid) {
					enemy = (HorizontalEnemy) o;
					break;
				}
			} else if(o instanceof Platform) {
				if(Intersector.overlaps(((Platform) o).boundingBox, boundingBox)) {
					playerPlatform = (Platform) o;
					break;
				}
			} else if(o instanceof Spring) {
				if(Intersector.overlaps(((Spring) o).boundingBox, boundingBox)) {
					spring = (Spring) o;
					break;
				}
			} else if(o instanceof CoinBox) {
				if(Intersector.overlaps(((CoinBox) o).boundingBox, boundingBox)) {
					coinBox = (CoinBox) o;
					break;
				}
			} else if(o instanceof RandomBox) {
				if(Intersector.overlaps(((RandomBox) o).boundingBox, boundingBox)) {
					randomBox = (RandomBox) o;
					break;
				}
			}
		}
		if(coinBox != null) {	
			float collY = coinBox.boundingBox.y + coinBox.boundingBox.height / 2;
			
			// Centre comparison decides the side: above the box's middle lands on top, otherwise
			// the head bumps it, calls hit and cancels upward speed.
			if(boundingBox.y + boundingBox.height / 2 > collY) {
				boundingBox.y = coinBox.boundingBox.y + coinBox.boundingBox.height;
				playerOnGround();
				velocityY = 0;
			} else {
				boundingBox.y = coinBox.boundingBox.y - boundingBox.getHeight() - 1;
				coinBox.hit();
				if(velocityY > 0) velocityY = 0;
			}
		}
		
		if(randomBox != null) {
			float collY = randomBox.boundingBox.y + randomBox.boundingBox.height / 2;
			
			if(boundingBox.y + boundingBox.height / 2 > collY) {
				boundingBox.y = randomBox.boundingBox.y + randomBox.boundingBox.height;
				playerOnGround();
				velocityY = 0;
			} else {
				boundingBox.y = randomBox.boundingBox.y - boundingBox.getHeight() - 1;
				randomBox.hit();
				if(velocityY > 0) velocityY = 0;
			}
		}
		
		if(playerPlatform != null) {
			// bB is the platform's own Rectangle, not a copy, which is why the reference
			// comparison with prevBoxColl works.
			Rectangle bB = boxCollision = playerPlatform.boundingBox;
			
			float collY = bB.y + bB.height / 2;
			
			if(boundingBox.y + boundingBox.height / 2 > collY) {
				boundingBox.y = bB.y + bB.height;
				
				// The second consecutive check on the same horizontal platform sets its movePlayer
				// flag.
				if(prevBoxColl == bB && playerPlatform.horizontal) {
					playerPlatform.movePlayer = true;
				} else {
					prevBoxColl = bB;
				}
				
				// On a descending platform the speed is left alone so gravity keeps pulling the
				// player down with it, and the platform is remembered.
				if(playerPlatform.moveUp || playerPlatform.horizontal) {
					velocityY = 0;
				} else {
					platformGoingDown = playerPlatform;
				}
				
				playerOnGround();
			} else {
				boundingBox.y = bB.y - boundingBox.getHeight() - 1;
				if(velocityY > 0) velocityY = 0;
			}
		} else {
			// If a descending platform moved out of overlap, a non-jumping player is snapped back
			// onto its top instead of detaching.
			if(platformGoingDown != null) { //If went outside of collision area, but was going down earlier
				if(!jumping) {
					velocityY = 0;
					boundingBox.y = platformGoingDown.boundingBox.y + platformGoingDown.boundingBox.height;
				}
				platformGoingDown = null;
			}
			prevBoxColl = null;
		}
		
		//SPRING
		if(spring != null && velocityY < 0) {
			spring.hit();
			platformer.playSound(assets.springS, 0.8f);
			
			timesJumped = 2;
			velocityY = spring.force;
		}
		
		//SNAIL
		if(enemy != null && (enemy instanceof Snail || enemy instanceof Elephant) && playerAlive() && velocityY < 0 && powerUpInvinsibleT <= 0) {
			timesJumped = 2;
			velocityY = 350;
			boundingBox.y = enemy.boundingBox.y + enemy.boundingBox.height;
			enemy.hit();
		}
	}
	
	
	/**
	 * A ladder_end tile still counts only while the box's bottom is at or below tile top minus box
	 * height; e.g. tile height 32, tileY 5, height 40 allows y up to 152.
	 */
	public boolean onLadder() {
		return (tiledHelper.tileContainsProperty(tileX, tileY, "ladder") && (!tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") 
					|| boundingBox.y <= tileY * platformer.mapLayer.getTileHeight() + platformer.mapLayer.getTileHeight() - boundingBox.height));
	}
	
	/**
	 * These helpers each return the first overlapping object of their type in list order, or null.
	 */
	Platform platformCollision() {
		for(DynamicObject o : platformer.objects) {
			if(o instanceof Platform) {
				Platform p = (Platform)o;
				if(Intersector.overlaps(p.boundingBox, boundingBox))
					return p;
			}
		}
		
		return null;
	}
	
	RandomBox randomBoxCollision() {
		for(DynamicObject o : platformer.objects) {
			if(o instanceof RandomBox) {
				RandomBox r = (RandomBox)o;
				if(Intersector.overlaps(r.boundingBox, boundingBox))
					return r;
			}
		}
		
		return null;
	}
	
	CoinBox coinBoxCollision() {
		for(DynamicObject o : platformer.objects) {
			if(o instanceof CoinBox) {
				CoinBox c = (CoinBox)o;
				if(Intersector.overlaps(c.boundingBox, boundingBox))
					return c;
			}
		}
		
		return null;
	}

	public boolean powerUpActive() {
		return powerUpInvinsibleT > 0 || powerUpSpeedT > 0 || powerUpCannonsT > 0;
	}
	
	/**
	 * Indices 0 speed (12 s), 1 invincibility (15 s), 2 cannons (23 s); other values do nothing,
	 * and a repeat pickup restarts the timer instead of adding.
	 */
	public void addPowerUp(int index) {
		switch(index) {
		case 0: //SPEED UP
			powerUpSpeedT = 12;
			equipTemporaryOutfit(0, true);
			break;
		case 1: //INVINCIBLE
			powerUpInvinsibleT = 15;
			equipTemporaryOutfit(1, true);
			break;
		case 2:
			powerUpCannonsT = 23;
			platformer.buttonTarAlpha[4 /*SHOOT ICON MENU SLOT*/] = 0.8f;
			equipTemporaryOutfit(2, true);
			break;
		}
	}
	
	void equipTemporaryOutfit(int index, boolean on) {
		if(on) {
			// Passing -1 removes glasses, beard and hat so only the power-up outfit shows.
			platformer.g.pet.equipGlasses(-1);
			platformer.g.pet.equipBeard(-1);
			platformer.g.pet.equipHat(-1);
			platformer.g.pet.shirtVisible = true;

			switch(index) {
			case 0:
				platformer.g.pet.equipShirt(16);
				assets.loadMusic(6);
				break;
			case 1:
				platformer.g.pet.hatVisible = true;
				platformer.g.pet.equipShirt(15);
				platformer.g.pet.equipHat(18);		
				assets.loadMusic(4);
				break;
			case 2:
				platformer.g.pet.hatVisible = true;
				platformer.g.pet.equipShirt(14);
				platformer.g.pet.equipHat(17);			
				assets.loadMusic(5);
				break;
			}
		} else {
			// Turning off ignores index and restores the visibility flags, clothes and the level's
			// music.
			platformer.g.pet.shirtVisible = platformer.shirtVis;
			platformer.g.pet.hatVisible = platformer.hatVis;
			platformer.g.pet.resetClothes();
			
			assets.loadMusic(Platformer.MUSIC_BY_LEVEL_TYPE[platformer.levelType]);
		}
		platformer.playSound(assets.power_takeS, 1);
		// Starts the 1.1 s cloud puff drawn by draw.
		cloudT = 1.1f;
	}
	
	/**
	 * Each timer counts down on its own, and any one reaching zero runs the restore path.
	 */
	public void updatePowerUps() {
		if(powerUpInvinsibleT > 0) {
			powerUpInvinsibleT -= delta;
			if(powerUpInvinsibleT <= 0) {
				equipTemporaryOutfit(0, false);
			}
		}
		if(powerUpSpeedT > 0) {
			powerUpSpeedT -= delta;
			if(powerUpSpeedT <= 0 ) {
				equipTemporaryOutfit(0, false);
			}
		}
		if(powerUpCannonsT > 0) {
			powerUpCannonsT -= delta;
			if(powerUpCannonsT <= 0) {
				equipTemporaryOutfit(0, false);
				platformer.buttonTarAlpha[4] = 0;
			}
		}
	}
	
	public void playerOnGround() {
		onGround = true;
		highJump = false;
		highJumpFrame = 0;
		jumping = false;
		// Resets to zero so a ground jump and one air jump are available again.
		timesJumped = 0;
	}
	
	/**
	 * Finds the single blocked tile under the feet: both probes in the same tile or only one probe
	 * on a blocked tile; two different blocked tiles leave tileX at -999.
	 */
	void checkForWeakBlock(float y) {
		float x1 = boundingBox.x + 1;
		float x2 = boundingBox.x + boundingBox.width - 1;
		
		int tileY = tiledHelper.getTileY(y);
		int tileX1 = -999, tileX2 = -999;
		
		if(tiledHelper.tileContainsProperty(tiledHelper.getTileX(x1), tileY, "blocked"))
			tileX1 = tiledHelper.getTileX(x1);
		if(tiledHelper.tileContainsProperty(tiledHelper.getTileX(x2), tileY, "blocked"))
			tileX2 = tiledHelper.getTileX(x2);
		
		int tileX = -999;
		if(tileX1 > -999 && tileX1 == tileX2) {
			tileX = tileX1;
		} else if(tileX1 > -999 && tileX2 == -999) {
			tileX = tileX1;
		} else if(tileX1 == -999 && tileX2 > -999) {
			tileX = tileX2;
		}
		
		if(tiledHelper.tileContainsProperty(tileX, tileY, "weak")) {
			// Time accumulates only while the player stays on the same weak tile; after 0.2 s it
			// is destroyed, and the first frame on a new tile just records it.
			if(prevSingleTile == tileX) {
				singleTileTimer += delta;
				if(singleTileTimer >= 0.2f) {
					platformer.destroyBlock(tileX, tileY, platformer.weakScatterR, 0.2f);
					platformer.playSound(assets.breakWeakS, 1);
				}
			} else {
				singleTileTimer = 0;
				prevSingleTile = tileX;
			}
		} else {
			prevSingleTile = -999;
			singleTileTimer = 0;
		}
	}
	
	/**
	 * Probes the centre, left edge and right edge against the tile row above the head, destroying
	 * each destructible tile found and scoring 50 at the tile's centre.
	 */
	void checkSmashableTiles(int tileY) {
		int tileX;
		tileX = tiledHelper.getTileX(boundingBox.x + boundingBox.width / 2);
		if(tiledHelper.tileContainsProperty(tileX, tileY, "destructible")) {
			platformer.playSound(assets.blockS, 1);
			platformer.destroyBlock(tileX, tileY, platformer.boxScatterR, 0.8f);
			// E.g. tileX 4 with width 32 places the score at x = 144.
			platformer.addScore((tileX + 0.5f) * platformer.mapLayer.getTileWidth(), (tileY + 0.5f) * platformer.mapLayer.getTileHeight(), 50);
		}
		tileX = tiledHelper.getTileX(boundingBox.x);
		if(tiledHelper.tileContainsProperty(tileX, tileY, "destructible")) {
			platformer.playSound(assets.blockS, 1);
			platformer.destroyBlock(tileX, tileY, platformer.boxScatterR, 0.8f);
			platformer.addScore((tileX + 0.5f) * platformer.mapLayer.getTileWidth(), (tileY + 0.5f) * platformer.mapLayer.getTileHeight(), 50);
		}
		tileX = tiledHelper.getTileX(boundingBox.x + boundingBox.width);
		if(tiledHelper.tileContainsProperty(tileX, tileY, "destructible")) {
			platformer.playSound(assets.blockS, 1);
			platformer.destroyBlock(tileX, tileY, platformer.boxScatterR, 0.8f);
			platformer.addScore((tileX + 0.5f) * platformer.mapLayer.getTileWidth(), (tileY + 0.5f) * platformer.mapLayer.getTileHeight(), 50);
		}
	}
	
	public void checkRightSideTileCollision() {
		float x = boundingBox.x + boundingBox.width;
		if(tiledHelper.tileContainsProperty(x, boundingBox.y, "blocked") 
				||  tiledHelper.tileContainsProperty(x, boundingBox.y + boundingBox.getHeight() / 2, "blocked")
				|| 	tiledHelper.tileContainsProperty(x, boundingBox.y + boundingBox.getHeight(), "blocked")) {
			// Moves the right edge to the blocked tile's left edge; e.g. tile width 32 and tile 10
			// give a right edge of 320.
			boundingBox.x = tiledHelper.getTileX(x) * platformer.mapLayer.getTileWidth() - boundingBox.width;
		}
	}
	
	public void checkLeftSideTileCollision() { 
		float x = boundingBox.x;
		if(tiledHelper.tileContainsProperty(boundingBox.x, boundingBox.y, "blocked") 
				||  tiledHelper.tileContainsProperty(x, boundingBox.y + boundingBox.getHeight() / 2, "blocked")
				|| 	tiledHelper.tileContainsProperty(x, boundingBox.y + boundingBox.getHeight(), "blocked")) {
			// Moves the left edge to the right edge of the blocked tile.
			boundingBox.x = (tiledHelper.getTileX(x) + 1) * platformer.mapLayer.getTileWidth();
		}
	}
	
	/**
	 * Steps run in order tiles, platform, coin box, random box, enemy, chest, map edge, so a later
	 * push overrides an earlier one.
	 */
	void checkRightSideCollision() {
		checkRightSideTileCollision();
		
		//RIGHT SIDE
		playerPlatform = platformCollision();
		if(playerPlatform != null)
			boundingBox.x = playerPlatform.boundingBox.x - boundingBox.width;
		
		CoinBox c = coinBoxCollision();
		if(c != null)
			boundingBox.x = c.boundingBox.x - boundingBox.width;
		
		RandomBox r = randomBoxCollision();
		if(r != null)
			boundingBox.x = r.boundingBox.x - boundingBox.width;
		
		//SNAIL
		HorizontalEnemy s = platformer.enemyCollision();
		if(s != null && playerAlive()) {
			// Shells block like walls; any other enemy touching a vulnerable player costs a life
			// through died(false).
			if(s.shell) {
				boundingBox.x = s.boundingBox.x - boundingBox.width;
			} else
				died(false);
		}
		
		//LOCKED
		int tX = tiledHelper.getTileX(boundingBox.x + boundingBox.width), index, tY;
		int[] rt = horizontalLockedTileCollision(tX);
		index = rt[0];
		tY = rt[1];
		if(index > -1) {
			// A held key of the matching index opens the chest tile and is used up; otherwise the
			// tile blocks.
			if(keyObtained[index]) {
				platformer.removeTile(tX, tY);
				keyObtained[index] = false;
				platformer.playSound(assets.lockS, 1);
			} else
				boundingBox.x = tX * platformer.mapLayer.getTileWidth() - boundingBox.width;
		}
		
		
		//----------

		if(boundingBox.x > platformer.mapLayer.getWidth() * platformer.mapLayer.getTileWidth() - boundingBox.width)
			boundingBox.x = platformer.mapLayer.getWidth() * platformer.mapLayer.getTileWidth() - boundingBox.width;
	}
	
	/**
	 * Returns {chest value, tileY} for the first "chest" tile found at the bottom, middle or top
	 * of the box in that column, else {-1, -1}.
	 */
	int[] horizontalLockedTileCollision(int tileX) {
		int tY = tiledHelper.getTileY(boundingBox.y);
		if(tiledHelper.tileContainsProperty(tileX, tY, "chest"))
			return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, tY, "chest")), tY};
		tY = tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight() / 2);
		if(tiledHelper.tileContainsProperty(tileX, tY, "chest"))
			return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, tY, "chest")), tY};
		tY = tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight());
		if(tiledHelper.tileContainsProperty(tileX, tY, "chest"))
			return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, tY, "chest")), tY};
		else
			return new int[]{-1, -1};
	}
	
	void checkLeftSideCollision() {
		checkLeftSideTileCollision();
		
		//LEFT SIDE
		playerPlatform = platformCollision();
		if(playerPlatform != null)
			boundingBox.x = playerPlatform.boundingBox.x + playerPlatform.boundingBox.width;
		
		CoinBox c = coinBoxCollision();
		if(c != null)
			boundingBox.x = c.boundingBox.x + c.boundingBox.width;
		
		RandomBox r = randomBoxCollision();
		if(r != null)
			boundingBox.x = r.boundingBox.x + r.boundingBox.width;
		
		//SNAIL
		HorizontalEnemy s = platformer.enemyCollision();
		if(s != null && playerAlive()) {
			if(s.shell) {
				boundingBox.x = s.boundingBox.x + s.boundingBox.width;
			} else
				died(false);
		}

		//LOCKED
		int tX = tiledHelper.getTileX(boundingBox.x), index, tY;
		int[] rt = horizontalLockedTileCollision(tX);
		index = rt[0];
		tY = rt[1];
		
		if(index > -1) {
			if(keyObtained[index]) {
				platformer.removeTile(tX, tY);
				keyObtained[index] = false;
				platformer.playSound(assets.lockS, 1);
			} else {
				boundingBox.x = (tX + 1) * platformer.mapLayer.getTileWidth();
			}
		}
		
		
		
		
		// Keeps the player from leaving the map on the left.
		if(boundingBox.x < 0) boundingBox.x = 0;
	}
	
	/**
	 * Excludes the post-hit immortality window; invincibility from the power-up is checked
	 * separately.
	 */
	public boolean playerAlive() {
		return alive && immortalTimer <= 0;
	}
	
	public void handleMultiTouch() {
		// Replaces whatever input processor was installed before.
		Gdx.input.setInputProcessor(inputAdapter);
	}

	void move() {
		// Base speed 260 units/s, raised to 390 by the speed power-up in moveLeft and moveRight.
		playerSpd = 260;
		setLowButtonAlpha(false);
		
		// Touch pointers steer on every other platform; arrow keys steer on desktop.
		if(Gdx.app.getType() != Application.ApplicationType.Desktop) {
			if(rightPointer > -1)
				moveRight();
			else if(leftPointer > -1) {
				moveLeft();
			} else {
				platformer.g.pet.setRotation(0);
				if(!jumpingAnimation()) {
					platformer.g.pet.setAnimation("idle0", true);
				}
			}
		} else {
			if(Gdx.input.isKeyPressed(Keys.RIGHT)) {
				moveRight();
			} else if(Gdx.input.isKeyPressed(Keys.LEFT)) {
				moveLeft();
			} else if(!platformer.g.pet.isAnimationActive("idle0") && !jumpingAnimation()) {
				platformer.g.pet.setAnimation("idle0", true);
			}	
		}
		
		// Jump input sets velocity before gravity; the bottom is checked only while falling and
		// the top only if that did not land.
		updateJump();
		moveVertically();
		if(velocityY < 0) verticalCollision(true);
		if(!onGround) verticalCollision(false);
	}
	
	boolean jumpingAnimation() {
		return platformer.g.pet.isAnimationTypeActive(Pet.jumpingAnimations);
	}
	
	void updateJump() {
		// Because && binds tighter than ||, a fresh SPACE press always calls jump while a held up
		// button calls it only when highJump is false.
		if(Gdx.input.isKeyJustPressed(Keys.SPACE) || upPointer > -1 && !highJump) {
			jump();
		}
		
		/*BEGIN High Jump*/
		if (Gdx.input.isKeyPressed(Keys.SPACE) || upPointer > -1) {
			if (jumping && highJump) {
				holdJumpTime += delta;
				jumpAlphaResetT = 0.15f;
				if (holdJumpTime >= 0.28f) {
					highJump = false;
					holdJumpTime = 0;
				}

				// Holding between 0.15 and 0.28 s after a ground jump forces an upward speed; e.g.
				// at 1/60 s, dtBasedExtraJump 5.83 gives about 420.4.
				if (holdJumpTime > 0.15f && holdJumpTime < 0.28f) { //If he is extra jumping
					timesJumped = 2;
					velocityY = 400 + dtBasedExtraJump * 3.5f;
				}
			}
		} else {
			if (highJump) {
				highJump = false;
				holdJumpTime = 0;
			}
		}/*END High Jump*/
		
		// The jump button returns to 0.4 alpha 0.15 s after the last jump input.
		if(jumpAlphaResetT <= 0) platformer.buttonTarAlpha[3] = 0.4f;
		else jumpAlphaResetT -= delta;
	}
	
	void jump() {
		// At most two jumps, and the second is refused once falling faster than 300 units/s.
		if(timesJumped >= 2) return;
		else if(timesJumped == 1 && velocityY <= -JUMP_VEL * 0.6f) return;
		
		if(timesJumped == 0 && onGround)
			highJump = true;
		// Walking off a ledge counts as the first jump, so only one air jump remains.
		if(timesJumped == 0 && !onGround) 
			timesJumped++;
		
		platformer.buttonTarAlpha[3] = 0.8f;
		jumpAlphaResetT = 0.15f;
		
		platformer.g.pet.setAnimation("jump", 4, false);
		jumping = true;
		onGround = false;
		platformer.playSound(assets.jumpS, 0.3f);
		// E.g. at 1/60 s the launch speed is 500 + 5.83 = 505.83, the bonus also kept for the high
		// jump.
		velocityY = JUMP_VEL + (dtBasedExtraJump = delta * 350);
		
		timesJumped++;
	}
	
	void moveLeft() {
		if(!jumping) {
			platformer.g.pet.setAnimation("walk", true);
		}
		boundingBox.x -= delta * playerSpd * (powerUpSpeedT > 0 ? 1.5f : 1);
		platformer.lastMovedRight = false;
		platformer.buttonTarAlpha[0] = 0.8f;
		checkLeftSideCollision();
	}

	void moveRight() {
		if(!jumping) {
			platformer.g.pet.setAnimation("walk", true);
		}
		platformer.buttonTarAlpha[1] = 0.8f;
		boundingBox.x += delta * playerSpd * (powerUpSpeedT > 0 ? 1.5f : 1);
		platformer.lastMovedRight = true;
		checkRightSideCollision();
	}

	void moveUp() {
		platformer.g.pet.setAnimation("walk", true);
		platformer.buttonTarAlpha[3] = 0.8f;
		boundingBox.y += delta * playerSpd * (powerUpSpeedT > 0 ? 1.5f : 1); 
		// Stops climbing at ladder_end so the box's top stays 1 unit under the tile's top.
		if(tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") && boundingBox.y > ((tileY * platformer.mapLayer.getTileHeight()) + platformer.mapLayer.getTileHeight()) - boundingBox.height - 1) {
			boundingBox.y = (tileY * platformer.mapLayer.getTileHeight()) + platformer.mapLayer.getTileHeight() - boundingBox.height - 1;
		}
		// The top edge is checked since the player moved up.
		verticalCollision(false);
	}

	void moveDown() {
		platformer.g.pet.setAnimation("walk", true);
		boundingBox.y -= delta * playerSpd;
		platformer.buttonTarAlpha[2] = 0.8f *  (powerUpSpeedT > 0 ? 1.5f : 1);
		// The bottom edge is checked, so reaching a blocked tile lands the player through
		// playerOnGround.
		verticalCollision(true);
	}
	
	public void draw(float delta) {
		// Drawn at the box's horizontal centre 4 units below its bottom, with walking animated 1.3
		// times faster.
		platformer.g.pet.draw(boundingBox.x + boundingBox.width / 2, 
				boundingBox.y - 4, delta * (platformer.g.pet.isAnimationActive("walk") ? 1.3f:1));
		
		float a;
		if(cloudT > 0) {
			// cloudT is counted down here; alpha stays 1 for the first 0.1 s of 1.1, then fades
			// while the scale 2 - a grows from 1 to 2.
			a = MathUtils.clamp(cloudT -= delta, 0, 1);
			platformer.b.setColor(1, 1, 1, a);
			platformer.b.draw(assets.cloudR, boundingBox.x + boundingBox.width / 2 - assets.w(assets.cloudR) / 2, 
					boundingBox.y + boundingBox.height / 2 - assets.h(assets.cloudR) / 2, assets.w(assets.cloudR) / 2, 
					assets.h(assets.cloudR) / 2, assets.w(assets.cloudR), assets.h(assets.cloudR), 1 - a + 1, 1 - a + 1, 0);
			platformer.b.setColor(1, 1, 1, 1);
		}

		if(powerUpInvinsibleT > 0)
			platformer.b.draw(assets.bubbleR, boundingBox.x + boundingBox.width / 2 - assets.w(assets.bubbleR) / 2, 
					boundingBox.y + boundingBox.height / 2 - assets.h(assets.bubbleR) / 2, assets.w(assets.bubbleR) / 2, 
					assets.h(assets.bubbleR) / 2, assets.w(assets.bubbleR), assets.h(assets.bubbleR), 1, 1, 0);

	}

	public void died(boolean falling) {
		// A fall kills at once, ignoring lives, immortality and invincibility.
		if(falling) {
			alive = false;
			return;
		}
		
		if(!alive || immortalTimer > 0 || Platformer.INVINCIBLE) return;
		
		if(powerUpInvinsibleT > 0) return;
		
		lives--;
		// With lives left the player blinks through 1 s of immortality; at zero the player dies
		// with an upward pop of 300 before falling.
		if(lives > 0) {
			immortalTimer = 1;
			platformer.redOverlayT = 1f;
			platformer.playSound(platformer.g.a.ouchS, 1);			
		} else {			
			platformer.playSound(assets.fallS, 1);
			alive = false;
			velocityY = 300;
		}
	}

	/**
	 * Restores a fresh attempt: no power-ups or keys, three lives, grounded, visible and upright,
	 * with the level's music.
	 */
	public void reset() {
		//POWERUPS
		platformer.buttonTarAlpha[4] = platformer.buttonAlpha[4] = 0;
		powerUpInvinsibleT = powerUpSpeedT = powerUpCannonsT = 0;
		assets.loadMusic(Platformer.MUSIC_BY_LEVEL_TYPE[platformer.levelType]);
		cloudT = 0;
		
		gameOver = false;
		
		jumpAlphaResetT = 0;
		
		playerOnGround();
		for(int i = 0; i < 4; i++)
			keyObtained[i] = false;
		velocityY = 0;
		singleTileTimer = 0;
		alive = true;
		lives = 3;
		immortalTimer = 0;
		
		fadeTimer = 0;
		
		platformer.g.pet.shirtVisible = platformer.shirtVis;
		platformer.g.pet.hatVisible = platformer.hatVis;
		platformer.g.pet.resetClothes();
		platformer.g.pet.setRotation(0);
	}	
}
