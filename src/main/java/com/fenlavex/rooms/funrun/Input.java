/*
 * Turns touches into race controls. Four Buttons are updated and drawn, and movementHandler,
 * installed as the Gdx input processor by enable, maps raw screen touches into the 800x480 space
 * the circles use. It records which pointer holds the left circle and which holds the right one,
 * with -1 meaning released, and fires jump or powerup on touch down. disable removes the handler
 * and clears both pointers.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Input extends BaseClass {

	/**
	 * Ids of the pointers holding left and right, or -1 when that side is not held.
	 */
	int rightPointer, leftPointer;
	Player player;
	FunRun room;

	Array<Button> buttons = new Array<Button>();
	Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), powerupCirc = new Circle();

	Input(Game parent, FunRun room) {
		super(parent);
		this.room = room;
		player = room.player;
		// Left and right sit 150 apart at the bottom left, jump is at the bottom right, and
		// powerup is above jump; all four have radius 70.
		leftCirc.set(55, 50, 70);
		rightCirc.set(leftCirc.x + 150, 50, 70);
		upCirc.set(740, 50, 70);
		powerupCirc.set(upCirc.x + 10, 175, 70);
		for (int i = 0; i < 4; i++) {
			buttons.add(new Button(parent, room, this, i));
		}
	}

	public void postConstruct() {
		// Runs once the atlas regions are loaded.
		for (int i = 0; i < 4; i++) {
			buttons.get(i).setTextures();
		}
	}
	
	/**
	 * Stores the touch position and frame time in fields inherited from BaseClass, then updates
	 * each button.
	 */
	public void update(float x, float y, float delta) {
		this.x = x;
		this.y = y;
		this.delta = delta;
		for (Button button : buttons) {
			button.update(delta);
		}
	}

	void draw() {
		if (room.player.inGoal) return;
		for (Button button : buttons) {
			button.draw();
		}
	}

	void resetPointers() {
		rightPointer = leftPointer = -1;
	}

	InputAdapter movementHandler = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// Screen to 800x480 space with y flipped: on a 1600x960 screen, a touch at (110, 860)
			// becomes (55, 50), the centre of leftCirc.
			float x = screenX * 800/Gdx.graphics.getWidth();
			float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
			if (leftCirc.contains(x, y)) {
				leftPointer = pointer;
			}
			if (rightCirc.contains(x, y)) {
				rightPointer = pointer;
			}
			// upCirc and powerupCirc overlap (their centres are about 125 apart, with radius 70
			// each); the else makes jump win in that area.
			if (upCirc.contains(x, y)) {
				buttons.get(3).onPressedButton();
				player.jump();		
			} else if (powerupCirc.contains(x, y)) {
				buttons.get(2).onPressedButton();
				player.usePowerup();
			}
			return true;
		}
		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			// Only the side held by this pointer is released, so lifting another finger does not
			// stop movement.
			if (leftPointer == pointer) {
				leftPointer = -1;
			}
			if (rightPointer == pointer) {
				rightPointer = -1;
			}
			return true;
		}
		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			float x = screenX * 800/Gdx.graphics.getWidth();
			float y = (Gdx.graphics.getHeight() - screenY) * 480/Gdx.graphics.getHeight();
			// Sliding a finger from one arrow onto the other hands that pointer over without
			// lifting it.
			if (pointer == rightPointer) {
				if (leftCirc.contains(x, y)) {
					leftPointer = pointer;
					rightPointer = -1;
				}
			} else if (pointer == leftPointer) {
				if (rightCirc.contains(x, y)) {
					rightPointer = pointer;
					leftPointer = -1;
				}
			}
			return true;
		}
	};

	public void enable() {
		Gdx.input.setInputProcessor(movementHandler);
	}

	public void disable() {
		Gdx.input.setInputProcessor(null);
		// The pointers are reset so that no direction stays held after the handler is removed.
		resetPointers();
	}

}
