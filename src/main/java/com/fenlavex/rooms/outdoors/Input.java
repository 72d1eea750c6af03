/*
 * Holds the outdoor room's four on-screen buttons and the touch zones behind them: left and right
 * circles at the bottom left, up and down circles at the bottom right of an 800x480 view.
 * movementHandler records which pointer holds each circle, and -1 means none. It takes effect only
 * after setActive installs it as the input processor. onPressedButton forwards a press to every
 * Button with that index.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Input extends BaseClass{
	Array<Button> buttons = new Array<Button>();
	Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), downCirc = new Circle();
	/**
	 * Each holds the id of the finger on that circle, or -1 when no finger is on it.
	 */
	int leftPointer = -1, rightPointer = -1, upPointer = -1, downPointer = -1;
	
	Input(Game game, Outdoor outdoor){
		super(game);
		leftCirc.set(55, 50, 70);
		rightCirc.set(leftCirc.x + 150, 50, 70);
		upCirc.set(740, 50, 70);
		downCirc.set(upCirc.x - 150, 50, 70);
		
		for(int i = 0; i < 4; i++){
			buttons.add(new Button(game, outdoor, this, i));
		}
	}
	
	public void update(float x, float y, float delta){
		this.x = x;
		this.y = y;
		this.delta = delta;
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
			// Maps the touch into the 800x480 view, with y flipped to point up.
			float x = screenX * 800 / Gdx.graphics.getWidth();
			float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
			// Centres are 150 apart with radius 70, so a touch falls in at most one circle.
			if(leftCirc.contains(x, y))
				leftPointer = pointer;
			if(rightCirc.contains(x, y))
				rightPointer = pointer;
			if(upCirc.contains(x, y))
				upPointer = pointer;
			if(downCirc.contains(x, y))
				downPointer = pointer;
			return true;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button){
			// Lifting a finger frees only the circles that this pointer held.
			if(leftPointer == pointer)
				leftPointer = -1;
			if(rightPointer == pointer)
				rightPointer = -1;
			if(upPointer == pointer)
				upPointer = -1;
			if(downPointer == pointer)
				downPointer = -1;
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer){
			float x = screenX * 800 / Gdx.graphics.getWidth();
			float y = (Gdx.graphics.getHeight() - screenY) * 480 / Gdx.graphics.getHeight();
			// Sliding a finger from one horizontal circle onto the other hands that direction over
			// without lifting; up and down never switch this way.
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
	
	public void setActive(){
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
