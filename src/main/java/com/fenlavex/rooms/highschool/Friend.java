/*
 * Drives one other player's pet in the high-school room, with position, jumps and cannon flights
 * all set from outside through setPosition, stopMoving, jump and firePet. Each frame, update
 * advances the chat-bubble timer, steers the eyes from how far the skeleton moved, spins the pet
 * while it flies, and then calls move, which applies gravity and walking and picks the walk or
 * idle animation. The shared bounds rectangle holds the position that update changes and draw
 * reads. The cannon flight ends when moveVertically sees the pet reach the ground line at y 170.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.BaseClass;

public class Friend extends BaseClass{
	float stoodStillT, prevSkelX, prevSkelY, deltaX, deltaY;
	float velX, velY;
	boolean onGround, movingLeft, movingRight;
	boolean cannonFlying;
	float petRotation;
	Pet pet;
	static int instancesCreated;
	int index, chatCategory, chatSubject;
	float chatBubbleT;
	int cupcakePosition;
	boolean active;
	Bone jumpBone;
	String name;
	
	boolean dancing, inCannon, usingBucket, throwingCupcakes;
	
	Highschool h;
	
	Rectangle bounds = new Rectangle(-999,-999,0,0);
	
	Friend(Game game, Highschool h){
		super(game);
		this.h = h;
		// Each new friend takes the next number from the static counter, so the first one gets 0.
		index = instancesCreated++;
		pet = new Pet(game, false);
		pet.setIdle();
		pet.resetClothes();
		pet.setSize(0.40499997f);
		pet.mood = 2;
		// Only the size is copied from the room's bounds; x and y start off-screen at -999 until a
		// position arrives.
		bounds.width = h.bounds.width;
		bounds.height = h.bounds.height;
		onGround = true;
	}
	
	void displayChat(int category, int subject){
		// The bubble shows for three seconds; draw fades it out during the last second.
		chatBubbleT = 3;
		chatCategory = category;
		chatSubject = subject;
	}

	void setAppearence(int mood, int dirtPercent, int shirt, int glasses, int hat, int beard, int skinColor, int pupilType){
		pet.mood = mood;
		// The percentage is turned into a 0..1 fraction, so 45 becomes 0.45 and 150 is clamped to
		// 1.
		pet.setDirt(MathUtils.clamp((float)dirtPercent / 100, 0, 1));
		pet.shirt = shirt;
		pet.hat = hat;
		pet.glasses = glasses;
		pet.beard = beard;
		pet.skin = skinColor;
		pet.pupils = pupilType;
		pet.resetClothes();
		pet.setIdle();
	}
	
	void setAppearenceExtra(int shirtVisible, int glassesVisible, int hatVisible, int beardVisible, int shirtColor, int glassesColor, int hatColor, int beardColor, int skinColor){
		pet.shirtVisible = shirtVisible == 1;
		pet.glassesVisible = glassesVisible == 1;
		pet.hatVisible =hatVisible == 1;
		pet.beardVisible =beardVisible == 1;
		pet.shirtColor.set(shirtColor);
		pet.glassesColor.set(glassesColor);
		pet.hatColor.set(hatColor);
		pet.beardColor.set(beardColor);
		pet.skinColor.set(skinColor);
		pet.resetClothes();
		pet.setIdle();
	}
	
	void setPosition(float x, float y){
		bounds.x = x;
		bounds.y = y;
	}

	void update(float delta){
		this.delta = delta;
		// The shadow only shows at or below the ground line of 170, so it disappears while the pet
		// is in the air.
		pet.setShadowActive(bounds.y <= 170);
		chatBubbleT -= delta;
		// This checks the movement that moveEyes measured on the previous frame, so the idle time
		// only grows while the skeleton stays still.
		if(deltaX == 0 && deltaY == 0)
			stoodStillT += delta;
		moveEyes();
		if(cannonFlying)
			updateCannonFlying();
		move();
	}
	
	void startMoving(boolean right){
		stoodStillT = 0;
		movingRight = right;
		movingLeft = !right;
	}
	
	void stopMoving(int newX, int newY){
		if(dancing)
			return;
		movingLeft = movingRight = false;
		setPosition(newX, newY);
	}

	void move(){
		if(dancing)
			return;
		moveVertically();
		if(cannonFlying)
			velX -= delta * 60 * 2.5f;
		else if(movingLeft){
			// Walks at 260 units per second, or 416 with the bucket, and stops at -280 on the
			// left.
			bounds.x -= delta * 260 * (usingBucket ? 1.6f : 1);
			bounds.x = Math.max(bounds.x, -280);
		}else if(movingRight){
			bounds.x += delta * 260 * (usingBucket ? 1.6f : 1);
			// The right limit keeps the whole width inside 3274.
			bounds.x = Math.min(bounds.x, 3274 - bounds.width);
		}
		if(cannonFlying)
			bounds.x += delta * velX * 0.65f;
		else if(movingRight || movingLeft){
			if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround){
				pet.setAnimation("walk", 0, true);
			}
		}else{
			if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround){
				pet.setAnimation("idle0", true);
			}
		}
	}

	private void moveEyes() {
		// The angle and distance come from how far the skeleton moved since the last call, so the
		// eyes look in the direction of travel.
		float angle = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radDeg;
		deltaX = Math.abs(pet.spine.getX() - prevSkelX);
		deltaY = Math.abs(pet.spine.getY() - prevSkelY);

		// After more than two seconds without moving, the eyes wander instead of following the
		// motion.
		if(stoodStillT > 2){
			pet.moveEyesRandomly(delta);
		}else{
			pet.moveEyes(angle, (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY) * 3.2f);
		}
		prevSkelX = pet.spine.getX();
		prevSkelY = pet.spine.getY();
	}

	void moveVertically(){
		if(onGround)
			return;
		float scale;
		if(cannonFlying){
			scale = 0.65f;
		}else
			scale = 1;
		// Gravity takes away 25 per frame at 60 fps (0.65 times that in flight), and stops once
		// the fall speed passes 700.
		if(velY > -700)
			velY -= delta * 60 * 25 * scale;
		bounds.y += delta * velY * scale;
		// Requiring velY < 0 lets a jump that starts below 170 rise before it can land.
		if(bounds.y <= 170 && velY < 0){
			bounds.y = 170;
			velY = 0;
			onGround = true;
			if(cannonFlying)
				onPetLanded();
		}
	}

	private void onPetLanded() {
		velX = 0;
		pet.setRotation(0);
		cannonFlying = false;
	}

	void jump(float newX, float newY){
		if(dancing)
			return;
		setPosition(newX, newY);
		onGround = false;
		// With 550 upward and 25 taken away per frame at 60 fps, the jump peaks after about 22
		// frames.
		velY = 550;
		pet.setAnimation("jump", 4, false);
	}

	void draw(){
		if(throwingCupcakes)
			return;
		float x = bounds.x + bounds.width / 2;
		if(!inCannon)
			pet.draw(x, bounds.y, delta * (usingBucket ? 1.6f : 1));
		
		if(usingBucket)
			m.drawTexture(h.bucketR, bounds.x + bounds.width / 2 + jumpBone.getX() * 0.405f, bounds.y + 80 + jumpBone.getY() * 0.405f);
		
		// Both indexes are checked against the chat texture table before drawing; when no bubble
		// is showing, the name is drawn instead.
		if(chatBubbleT > 0 && chatCategory < h.chatR.length && chatSubject < h.chatR[chatCategory].length){
			b.setColor(1,1,1, MathUtils.clamp(chatBubbleT,0,1));
			m.drawTexture(h.chatBubbleR, x + 60, bounds.y + 90);
			m.drawTexture(h.chatR[chatCategory][chatSubject], x + 60, bounds.y + 98);
			b.setColor(Color.WHITE);
		}else if(name != null){
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(0.5f);
			a.font.draw(b, name, pet.spine.getX() - 150, bounds.y + 120, 300, Align.center, true);
		}
	}

	private void prepareCannon() {
		h.cannon.setAnimation("fire", false);
		h.cannon.addAnimation("idle", true);
		h.cannonBeingUsed = true;
		inCannon = true;
	}

	void firePet(){
		h.cannonBeingUsed = false;
		inCannon = false;
		cannonFlying = true;
		onGround = false;
		pet.setRotation(-56);
		// The flight starts at the cannon mouth, tilted -56 degrees, and turns by a further 130
		// degrees per second in updateCannonFlying.
		bounds.setPosition(147, 131);
		petRotation = -56;
		velY = 1100;
		velX = 1900;
	}

	private void updateCannonFlying() {
		pet.setRotation(petRotation -= delta * 130);
	}

	private void resetStuff(){
		active = true;
		dancing = inCannon = usingBucket = throwingCupcakes = cannonFlying = false;
		pet.setRotation(0);
	}

	private void onPlayerLeft(){
		communicator.showToast("Player " + index + " left", false);
		active = false;
		// Frees the shared cannon and the cupcake slot that this player held.
		if(inCannon)
			h.cannonBeingUsed = false;
		if(throwingCupcakes){
			h.cupcakes.removePet(cupcakePosition);
		}
	}

	public void onAssetsLoaded() {
		jumpBone = pet.spine.getSkel().findBone("Jump_Bone");
	}
}
