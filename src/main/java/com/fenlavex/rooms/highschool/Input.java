/*
 * Reads on-screen touch controls for the local player's pet and scrolls the chat menu. Touches are
 * scaled to an 800x480 space and tested against four circles, and the handler tracks a pointer id
 * for left, right and up, where -1 means the control is not held. update stores the position and
 * frame time, applies the fling scroll, and then updates the four buttons, whose presses are
 * routed by index through onPressedButton.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Input extends BaseClass{
	float menuPos, flingVel;
	Highschool h;
	Rectangle playerBounds;
	Array<Button> buttons = new Array<Button>();
	Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), downCirc = new Circle();
	Rectangle[] chatCategoryBounds = new Rectangle[5];
	int leftPointer, rightPointer, upPointer;
	
	Input(Game game, Highschool h){
		super(game);
		this.h = h;
		playerBounds = h.bounds;
		// Left and right sit 150 apart on the left side of the screen, and up and down sit 150
		// apart on the right side; each has a radius of 70.
		leftCirc.set(55, 50, 70);
		rightCirc.set(leftCirc.x + 150, 50, 70);
		upCirc.set(740, 50, 70);
		downCirc.set(upCirc.x - 150, 50, 70);

		for(int i = 0; i < chatCategoryBounds.length; i++)
			chatCategoryBounds[i] = new Rectangle(20 + i * 120, 100, 106, 50);
		
		for(int i = 0; i < 4; i++){
			buttons.add(new Button(game, h, this, i));
		}
	}
	
	public void update(float x, float y, float delta){
		this.x = x;
		this.y = y;
		this.delta = delta;
		updateSwipe();
		for(Button button : buttons){
			button.update(delta);
		}
	}
	
	void draw(){
		for(Button button : buttons){
			button.draw();
		}
	}
	
	InputAdapter movementHandler = new InputAdapter() {
		
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button){
			// Flips y because screen coordinates start at the top, while the 800x480 space starts
			// at the bottom.
			float x = screenX * 800 / Gdx.graphics.getWidth();
			float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
			if(leftCirc.contains(x, y))
				leftPointer = pointer;
			if(rightCirc.contains(x, y))
				rightPointer = pointer;
			if(upCirc.contains(x, y))
				upPointer = pointer;
			return true;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button){
			if(leftPointer == pointer)
				leftPointer = -1;
			if(rightPointer == pointer)
				rightPointer = -1;
			if(upPointer == pointer)
				upPointer = -1;
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer){
			float x = screenX * 800 / Gdx.graphics.getWidth();
			float y = (Gdx.graphics.getHeight() - screenY) * 480 / Gdx.graphics.getHeight();
			// Sliding a held finger from one arrow to the other hands the pointer over, so turning
			// around needs no new tap.
			if(pointer == rightPointer){
				if(leftCirc.contains(x, y)){
					leftPointer = pointer;
					rightPointer = -1;
				}
			}else if(pointer == leftPointer){
				if(rightCirc.contains(x, y)){
					rightPointer = pointer;
					leftPointer = -1;
				}
			}
			return true;
		}
	};
	
	void resetPointers(){
		rightPointer = leftPointer = upPointer = -1;
	}
	
	
	protected void setChatCategory(int category) {
		// Switching category resets the scroll position and any fling.
		h.chatCategory = MathUtils.clamp(category, 0, h.chatCatR.length - 1);
		menuPos = flingVel = 0;
	}
	
	boolean chatAreaActive(){
		// The touch only counts when it is in the bottom strip and the chat tween sits at exactly
		// 145.
		return y < 100 && h.chatTween.getValue() == 145;
	}
	
	void updateSwipe(){
		// Small flings below 3.5 are not applied but still decay, at 0.93 per call.
		if(flingVel > 3.5f || flingVel < -3.5f)
			menuPos += flingVel;
		flingVel *= 0.93f;
		if(menuPos > 0){
			menuPos = flingVel = 0;
		}else if(menuPos < -(Math.max(h.chatR[h.chatCategory].length, 8) - 8) * 100){
			menuPos = -(Math.max(h.chatR[h.chatCategory].length, 8) - 8) * 100;
			flingVel = 0;
		}
	}
	
	public void setActive(){
		// Makes movementHandler the only input processor, replacing any processor that was set
		// before.
		Gdx.input.setInputProcessor(movementHandler);
	}

	public void onPressedButton(int screenButtonIndex){
		for(Button button : buttons){
			if(button.index == screenButtonIndex){
				button.onPressedButton();
			}
		}
	}
}
