/*
 * Scrolls decorative layers across x 0 to 480: one side item, two foreground items that leapfrog
 * each other, snow and stars. update moves the side and foreground items down by game.vDelta times
 * their speed factors and, once one falls below its own height, puts it back above the view with a
 * sprite chosen from game.bkLow and game.backgroundY. drawSnow and drawStars each draw and advance
 * their particles in the same pass, so these move only while drawn. The constructor calls reset,
 * which places everything at random.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

public class Foreground {
	protected final static int MAX_STARS = 50;
	protected final static int MAX_SNOW = 70;
	Jump game;
	SpriteBatch batch;
	int sideItem = -1;
	float sideItemY;
	boolean sideFlipped;
	int[] fgItem = new int[2];
	float foregroundY, foreground1Y;
	float fgX[] = new float[2];
	Random gen = new Random();
	float[] starX = new float[MAX_STARS];
	float[] starY = new float[MAX_STARS];
	float[] starSize = new float[MAX_STARS];
	float[] snowX = new float[MAX_SNOW];
	float[] snowY = new float[MAX_SNOW];
	float[] snowSize = new float[MAX_SNOW];
	float[] snowDeg = new float[MAX_SNOW];
	private float delta;
	Foreground(Jump game) {
		this.game = game;
		this.batch = game.b;
		reset();
	}
	
	void reset() {
		sideItem = MathUtils.random(0,1);
		sideFlipped = gen.nextBoolean();
		// Starts between 1024 and 1324, the same band above the view that snow and stars wrap back
		// into.
		sideItemY = gen.nextFloat()*300f+1024;
		//Set star items
		for(int x = 0;x<MAX_STARS;x++) {
			starX[x] = gen.nextFloat()*480;
			starY[x] = gen.nextFloat()*1024f+1024;
		
			// About 30% of stars get a scale from 0.05 to 0.65; the rest get a scale from 0.05 to
			// 0.35.
			if(gen.nextFloat()<0.3f) starSize[x] = gen.nextFloat()*0.6f+0.05f;
			else starSize[x] = gen.nextFloat()*0.3f+0.05f;
		}
		
		//Set snow items
		for(int x = 0;x<MAX_SNOW;x++) {
			snowX[x] = gen.nextFloat()*480;
			snowY[x] = gen.nextFloat()*1024f+1024;
			snowDeg[x] = gen.nextFloat()*360f;
			snowSize[x] = gen.nextFloat()*0.4f+0.2f;
		}
		
		foregroundY = gen.nextFloat()*500+150;
		// The second item starts 500 to 1000 above the first, so the pair begins staggered.
		foreground1Y = foregroundY+500+gen.nextFloat()*500;
		fgItem[0] = fgItem[1] = 0;
		for(int x = 0;x<2;x++) setForegroundX(x);
	}
	
	void update(float delta) {
		this.delta = delta;
		sideItemY-=game.vDelta*game.SIDE_SPD;
		if(sideItem>=0&&sideItemY<-game.a.h(game.sideItemR[sideItem])) {
			// bkLow 0 picks side sprite 0 or 1, while bkLow 1 or backgroundY below -600 picks 2 or
			// 3; any other state gives -1, which hides the item and, because the check needs
			// sideItem>=0, stops recycling until reset.
			if(game.bkLow==0) sideItem = MathUtils.random(0,1);
			else if(game.bkLow==1||game.backgroundY<-600) sideItem = MathUtils.random(2,3);
			else sideItem = -1;
			// Adds instead of setting, so the height moved past the bottom carries over into the
			// new spot, 1024 to 1824 higher.
			sideItemY+=gen.nextFloat()*800+1024;
			sideFlipped = gen.nextBoolean();
		}
		foregroundY-=game.vDelta*game.FG_SPD;
		foreground1Y-=game.vDelta*game.FG_SPD;
		
		if(fgItem[0]>=0&&foregroundY<-game.a.h(game.bkItemR[fgItem[0]])) {
			// Moves the item 800 to 1300 above the other slot so the two keep alternating; fgItem
			// -1 hides this slot and stops its recycling in the same way as the side item.
			foregroundY = foreground1Y+800+gen.nextFloat()*500;
			if(game.bkLow==0) fgItem[0] = 0;
			else if(game.bkLow==1||game.backgroundY<-600) fgItem[0] = 1;
			else fgItem[0] = -1;	
			setForegroundX(0);
		}
		if(fgItem[1]>=0&&foreground1Y<-game.a.h(game.bkItemR[fgItem[1]])) {
			foreground1Y = foregroundY+800+gen.nextFloat()*500;
			if(game.bkLow==0) fgItem[1] = 0;
			else if(game.bkLow==1||game.backgroundY<-600) fgItem[1] = 1;
			else fgItem[1] = -1;
			setForegroundX(1);
		}
	}
	
	public void drawSnow() {
		if(game.moyIdle) return;
		for(int x = 0;x<MAX_SNOW;x++) {
			batch.draw(game.snowR, snowX[x]+MathUtils.cosDeg(snowDeg[x])*30, snowY[x], game.a.w(game.snowR)/2, game.a.h(game.snowR)/2, game.a.w(game.snowR), game.a.h(game.snowR), snowSize[x],snowSize[x],0);
			// Each flake falls by the full scroll plus 100 units per second, while the cosine of
			// snowDeg, turning 60 degrees a second, sways its x by up to 30.
			snowY[x]-=game.vDelta+100*delta;
			snowDeg[x]+=delta*60;
			// Wraps only once the scaled flake is fully below the bottom, then rolls new x, phase
			// and size.
			if(snowY[x]<-game.a.h(game.snowR)*snowSize[x]) {
				snowY[x]+=1024;
				snowDeg[x] = gen.nextFloat()*360f;
				snowX[x] = gen.nextFloat()*480;
				snowSize[x] = gen.nextFloat()*0.4f+0.2f;
			}
		}
	}
	
	public void drawStars() {
		// Stars are shown and moved only when game.bkHigh is 2 or more.
		if(game.bkHigh<2) return;
		
		for(int x = 0;x<MAX_STARS;x++) {
			batch.draw(game.starR, starX[x], starY[x], game.a.w(game.starR)/2, game.a.h(game.starR)/2, game.a.w(game.starR), game.a.h(game.starR), starSize[x],starSize[x],0);
			
			// Stars move at 0.6 of game.BK_SPD times the scroll.
			starY[x]-=game.vDelta*game.BK_SPD*0.6f;
			if(starY[x]<-game.a.h(game.starR)*starSize[x]) {
				starY[x]+=1024;
				starX[x] = gen.nextFloat()*480;
				// Respawned stars use a 0.1 minimum scale, while reset uses 0.05.
				if(gen.nextFloat()<0.3f) starSize[x] = gen.nextFloat()*0.6f+0.1f;
				else starSize[x] = gen.nextFloat()*0.3f+0.1f;
			}
		}
	}
	
	void setForegroundX(int i) {
		// Random whole offset from -150 to 150, both ends included.
		fgX[i] = MathUtils.random(-150,150);		
	}
	
	void drawSideItem() {
		if(sideItem<0) return;
		// Unflipped, the item is drawn at x -2; flipped, it is drawn with a negative width from x
		// 482, mirroring it against the right edge.
		if(!sideFlipped)batch.draw(game.sideItemR[sideItem], -2, sideItemY);
		else batch.draw(game.sideItemR[sideItem], 2+480, sideItemY, -game.a.w(game.sideItemR[sideItem]), game.a.h(game.sideItemR[sideItem]));		
	}
	
	void draw() {
		// A slot is drawn only if it holds an item that has not yet moved fully below the bottom.
		if(fgItem[0]>=0&&foregroundY>-game.a.h(game.bkItemR[fgItem[0]])) game.m.drawTexture(game.bkItemR[fgItem[0]], fgX[0], foregroundY);
		if(fgItem[1]>=0&&foreground1Y>-game.a.h(game.bkItemR[fgItem[1]])) game.m.drawTexture(game.bkItemR[fgItem[1]], fgX[1], foreground1Y);		
	}
}
