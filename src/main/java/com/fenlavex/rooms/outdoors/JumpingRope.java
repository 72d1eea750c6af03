package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Coin;

public class JumpingRope extends BaseClass{
	static final float CENTER_X = -940, SPAN = 240, HAND_Y = Outdoor.GROUND + 80, DEPTH = HAND_Y - Outdoor.GROUND;
	static final float SPEED = 300, BOT_OFFSET = 25, SHADOW_DEPTH = 8;
	//0 - 180: the rope is in front of the jumper, going down; 180 - 360: behind it, going up
	float deg;
	Outdoor outdoor;
	
	public JumpingRope(Game game, Outdoor outdoor){
		super(game);
		this.outdoor = outdoor;
	}
	
	void update(float delta){
		this.delta = delta;
		float prevDeg = deg;
		deg += SPEED * delta;
		
		//The rope sweeps the ground under the jumper
		if(prevDeg < 180 && deg >= 180)
			checkSkip();
		
		if(deg >= 360)
			deg -= 360;
	}
	
	private void checkSkip(){
		float playerCenter = outdoor.bounds.x + outdoor.bounds.width/2;
		if(Math.abs(playerCenter - CENTER_X) > SPAN/2 || outdoor.onWalkableSurface())
			return;
		
		g.playSound(a.coinS);
		g.addCoins(1);
		g.coinArray.add(new Coin(g, playerCenter, outdoor.bounds.y));
	}
	
	void drawShadow(){
		b.setColor(0, 0, 0, 0.3f - 0.1f * (1 + MathUtils.cosDeg(deg)));
		b.draw(outdoor.ropeR, CENTER_X - SPAN/2, Outdoor.GROUND - MathUtils.sinDeg(deg) * SHADOW_DEPTH, SPAN, 4);
		b.setColor(Color.WHITE);
		
		//The two bots turning the rope, one frame per sixth of a turn
		int frame = (int)(deg / 60) % 6;
		float botH = a.h(outdoor.skipBotR[outdoor.theme][frame]);
		m.drawTexture(outdoor.skipBotR[outdoor.theme][frame], CENTER_X - SPAN/2 - BOT_OFFSET, Outdoor.GROUND + botH/2, false, false, 1, 0);
		m.drawTexture(outdoor.skipBotR[outdoor.theme][frame], CENTER_X + SPAN/2 + BOT_OFFSET, Outdoor.GROUND + botH/2, true, false, 1, 0);
	}
	
	void drawRope(){
		//Hangs from the hands down to the ground at 180, flipped above the hands at 0
		b.draw(outdoor.ropeR, CENTER_X - SPAN/2, HAND_Y - DEPTH, 0, DEPTH, SPAN, DEPTH, 1, -MathUtils.cosDeg(deg), 0);
	}
}
