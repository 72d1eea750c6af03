/*
 * Runs the platformer's world and level select screen. update reads the back key and touches to
 * open or close a world, start a level or leave. draw renders the map, a dimming overlay, the
 * sliding level boxes and the exit/return button. Opening and closing a world tween levelTween
 * between 0 and tweenLevelOffset, and tweenActive blocks touches until the tween ends. Stars and
 * unlock flags for 32 levels, eight per world, go through Preferences in loadData and saveData.
 */
package com.fenlavex.rooms.platformer.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.utils.PlatformerAssets;
import com.fenlavex.utils.Tweenable;

public class Menu {
	public static final int WORLDS_MADE = 4;

	/**
	 * A worldToLoad of -1 means no world is open. lastWorldSelected keeps the last opened world so
	 * its levels can still be drawn while closing.
	 */
	public int levelToLoad, worldToLoad, lastWorldSelected;
	
	/**
	 * Indexed as world * 8 + box, so 32 entries cover the four worlds.
	 */
	public boolean [] levelUnlocked = new boolean[32];
	public int [] starsCollected = new int[32];

	Platformer platformer;
	SpriteBatch batch;
	PlatformerAssets assets;
	Preferences prefs;

	Tweenable levelTween;
	boolean tweenActive;

	/**
	 * How far, in pixels, the level rows slide in. It is also the tween's end value, so value /
	 * 260 gives the progress from 0 to 1.
	 */
	float tweenLevelOffset = 260;

	Circle exitCirc = new Circle(750, 440, 40);
	Rectangle [] levelRect = new Rectangle[8], worldRect = { new Rectangle(33, 33, 260, 186), new Rectangle(84, 240, 337, 193),
			new Rectangle(384, 55, 334, 151), new Rectangle(480, 256, 277, 196) };
	
	/**
	 * Total stars needed per world, matched to worldRect. For example, 18 stars open world 1.
	 */
	static final int [] STARS_REQUIRED = { 0, 18, 40, 66 };

	protected static final float Sx = Gdx.graphics.getWidth() / 800f;

	private int totalStarsCollected;
	
	float delta;

	public Menu(Platformer p) {
		platformer = p;
		batch = p.b;
		assets = p.a;
		prefs = p.prefs;

		levelTween = new Tweenable();

		int level = 0;
		
		for(int y = 0; y < 2; y++)
			for(int x = 0; x < 4; x++) {
				// The top row sits at y 230 and the bottom row at y 30, the same grid that draw
				// uses at rest.
				levelRect[level] = new Rectangle(67 + x * 170, 230 - y * 200, 134, 187);
				level++;
			}
		
		loadData();
	}

	public void load() {
		worldToLoad = -1;
		levelTween.setValue(0f);
		updateTotalStars();
	}
	
	void updateTotalStars() {
		totalStarsCollected = 0;
		for(int i = 0; i < starsCollected.length; i++)
			totalStarsCollected += starsCollected[i];
	}

	public void update(float delta) {
		this.delta = delta;
		
		// Back closes an open world first and leaves the screen only from the world view.
		if(Gdx.input.isKeyJustPressed(Keys.BACK)) {
			if(worldToLoad == -1)
				platformer.leave();
			else
				toggleLevelSelect(-1);
		}

		if(platformer.justTouched && !tweenActive) {
			//A world is open: go back or pick one of its levels
			if(worldToLoad > -1) {
				if(exitCirc.contains(platformer.x, platformer.y)) {
					toggleLevelSelect(-1);
				}

				// Box i of world w starts level w * 8 + i. For example, world 2, box 5 gives level
				// 21.
				for(int i = 0; i < 8; i++)
					if(levelRect[i].contains(platformer.x, platformer.y))
						loadLevel(worldToLoad * 8 + i);

			} else {
				if(exitCirc.contains(platformer.x, platformer.y)) {
					platformer.leave();
				}

				for(int i = 0; i < WORLDS_MADE; i++)
					if(totalStarsCollected >= STARS_REQUIRED[i] && worldRect[i].contains(platformer.x, platformer.y))
						toggleLevelSelect(i);
			}
		}
	}

	void loadLevel(int i) {
		// Locked levels ignore the touch and play no sound.
		if(!levelUnlocked[i])
			return;
		platformer.g.playSound(platformer.g.a.menuButtonS);
		levelToLoad = i;
		platformer.overlay.start(3);
	}

	void toggleLevelSelect(int world) {
		worldToLoad = world;
		// Closing with -1 leaves lastWorldSelected unchanged, so the closing tween still draws the
		// right world's boxes.
		if(world > -1)
			lastWorldSelected = world;
		// Cleared only by the tween's completion callback. Until then update ignores touches.
		tweenActive = true;

		platformer.g.playSound(platformer.g.a.menuButtonS);
		Tween.to(levelTween, 0, 0.7f).target((world > -1) ? tweenLevelOffset : 0)
		.ease(TweenEquations.easeOutQuint).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tweenActive = false;
			}	
		}).start(platformer.m.tweenManager);
	}

	void loadData(){
		for(int i = 0; i < starsCollected.length; i++)
			starsCollected[i] = prefs.getInteger("platformerStarsCollected" + i);
		
		for(int i = 0; i < levelUnlocked.length; i++)
			levelUnlocked[i] =  prefs.getBoolean("platformerLevelUnlocked" + i);
		
		updateTotalStars();
		
		// Set after reading prefs, so the first level is always playable even on a fresh install.
		levelUnlocked[0] = true;
	}

	public void saveData() {
		for(int i = 0; i < starsCollected.length; i++)
			prefs.putInteger("platformerStarsCollected" + i, starsCollected[i]);
		
		for(int i = 0; i < levelUnlocked.length; i++)
			prefs.putBoolean("platformerLevelUnlocked" + i, levelUnlocked[i]);
	}

	public void draw() {
		batch.setColor(1, 1, 1, 1);
		
		batch.begin();
		// The full-screen background is drawn without blending. Blending is then restored for the
		// transparent layers on top.
		batch.disableBlending();
		batch.draw(assets.worldSelectionR, 0, 0);
		batch.enableBlending();

		//Mark worlds that are still locked
		for(int i = 0; i < WORLDS_MADE - 1; i++)
			if(totalStarsCollected < STARS_REQUIRED[i + 1])
				batch.draw(assets.worldLockedR[i], worldRect[i + 1].x, worldRect[i + 1].y);
		
		// The overlay darkens in step with the tween, up to 0.7 alpha when fully open.
		if(worldToLoad > -1 || tweenActive)
			platformer.m.drawOverlay(Color.BLACK, (levelTween.getValue() / tweenLevelOffset) * 0.7f);
		
		platformer.m.drawTexture(assets.starWorldR, 40, 440, 0.65f, 0);
		platformer.g.a.font.getData().setScale(0.4f);
		platformer.g.a.font.draw(batch, Integer.toString(totalStarsCollected), 16, 448, 50, 1, false);

		if(worldToLoad > -1 || tweenActive) {
			platformer.g.a.font.getData().setScale(0.7f);
			int level = 0;
			for(int y = 0; y < 2; y++)
				for(int x = 0; x < 4; x++) {
					
					// Top-row boxes start 260 above their rest spot and bottom-row boxes start 260
					// below. At a tween value of 260 both offsets reach 0.
					float offset;
					if(level < 4)
						offset = tweenLevelOffset - levelTween.getValue();
					else
						offset = -tweenLevelOffset + levelTween.getValue();
					batch.draw(assets.levelBoxR,  67 + x * 170, 230 - y * 200 + offset);
					
					//Draw the stars collected for each level
					
					for(int i = 0; i < starsCollected[lastWorldSelected * 8 + level]; i++)
						batch.draw(assets.starCollectedR,  80.8f + x * 170 + i * 39.4f, 239.7f - y * 200 + offset);
					
					if(!levelUnlocked[lastWorldSelected * 8 + level])
						batch.draw(assets.levelLockedR, 75 + x * 170, 310 - y * 200 + offset);
					else
						platformer.g.a.font.draw(batch, level + 1 + "", 121 + x * 170, 225 - y * 200 + offset + 140);

					level++;
				}
		}
		
		// As the tween goes from 0 to 1, the exit button shrinks and spins away while the return
		// button grows in its place.
		platformer.m.drawTexture(platformer.g.a.button_exitR, exitCirc.x, exitCirc.y, 1 - levelTween.getValue() / tweenLevelOffset, -(levelTween.getValue() / tweenLevelOffset) * 360);
		platformer.m.drawTexture(platformer.g.a.button_returnR, exitCirc.x, exitCirc.y, levelTween.getValue() / tweenLevelOffset, (levelTween.getValue() / tweenLevelOffset) * 360);
		
		batch.end();
	}
}
