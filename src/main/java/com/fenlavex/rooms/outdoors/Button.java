/*
 * Draws one of four on-screen direction buttons at the matching Input circle, easing its alpha
 * toward a target at 2 per second. A press lifts the target to 0.8; once reached, increment clears
 * and the next update drops the target to the resting 0.4. Movement states override this with 0 to
 * hide buttons.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass{
	static final int LEFT = 0, RIGHT = 1, DOWN = 2, UP = 3;
	Vector2 pos = new Vector2();
	TextureRegion texture;
	float alpha, tarAlpha;
	boolean increment, active;
	int index;
	Outdoor outdoor;
	
	public Button(Game game, Outdoor outdoor, Input input, int index){
		super(game);
		this.outdoor = outdoor;
		this.index = index;
		// Both array orders must match the LEFT, RIGHT, DOWN, UP constants, since index selects
		// from them.
		Circle[] array = {input.leftCirc, input.rightCirc, input.downCirc, input.upCirc};
		pos.set(array[this.index].x, array[this.index].y);
		TextureRegion[] array2 = {a.moveLeftR,a.moveRightR,a.moveDownR,a.moveUpR};
		texture = array2[this.index];
	}
	
	public void update(float delta){
		this.delta = delta;
		// Runs before the target is chosen, so a target change first takes effect next frame.
		updateAlpha();
		if(!this.increment){
			tarAlpha = 0.4f;
		}
		// Down shows only on a ladder above ground (y over 170), up hides at the ladder top (546
		// or more), and left and right hide on the teeter.
		if(index == DOWN && (!outdoor.onLadder || outdoor.bounds.y <= 170))tarAlpha = 0f;
		if(outdoor.onTeeter){
			if(index == LEFT || index == RIGHT)tarAlpha = 0f;
		}
		if(index == UP && (outdoor.onLadder && outdoor.bounds.y >= 546))tarAlpha = 0f;
	}
	
	private void updateAlpha(){
		if(alpha <= tarAlpha){
			alpha += delta*2;
			if(alpha >= tarAlpha){
				alpha = tarAlpha;
				increment = false;
			}
		}
		else if(alpha > tarAlpha){
			alpha -= delta*2;
			if(alpha <= tarAlpha)alpha = tarAlpha;
		}
	}
	
	void draw(){
		float moveInput = outdoor.moveTween.getValue();
		// The button slides with the move tween, offset by -145.
		float yPos = moveInput - 145f;
		b.setColor(1,1,1,alpha);
		m.drawTexture(texture,pos.x,pos.y+yPos);
		b.setColor(Color.WHITE);
	}
	
	public void onPressedButton(){
		tarAlpha = 0.8f;
		increment = true;
	}
}
