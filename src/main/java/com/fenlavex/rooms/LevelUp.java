/*
 * Plays a portrait level-up scene in which a Spine animation is shown over the pet and the level
 * number is drawn on the animation's star bone until the animation's duration has passed. load
 * decides through checkIfGrowLevel whether this level also grows the pet, which selects the longer
 * animation, and it sets the displayed number one below the current level. The animation's "lvlup"
 * event advances that number, and once startGrowing is called, update eases the pet's size toward
 * the computed target for two seconds.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.SpineObject;

public class LevelUp extends AppHandler {
	TextureAtlas atlas, animationA;
	Texture backgroundT;
	TextureRegion backgroundR;
	SpineObject animation;
	SkeletonData animationD;
	float duration,timer, delta, targetSize, petSize, growthTimer;
	Bone starBone;
	
	static final boolean PORTRAIT = true;
	int level;
	boolean growing, shouldGrow;
	
	SpineListener listener = new SpineListener() {
		@Override
		public void onEvent(String string) {
			// The displayed level begins one below g.stats.level, so this event makes it tick up
			// to the new value.
			if (string.equals("lvlup")) {
				level++;
			}
		}
	};
	
	public LevelUp(Game g) {
		super(g);
		landscape = false;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		
		animation.update(delta * 1);
		timer += delta * 1;
		
		if (timer >= duration) {
			leave();
		}
		
		if (growing) {
			growthTimer += delta;
			// Adds 0.05 per second, then snaps to targetSize after two seconds so the final size
			// is exact.
			petSize += (delta/2f * 0.1f);
			
			if (growthTimer >= 2) {
				growing = false;
				petSize = targetSize;
			}
			
			g.pet.setSize(petSize);
		}
	}
	
	private void checkIfGrowLevel() {
		level = g.stats.level - 1;
		int currentLevel = g.stats.level;
		shouldGrow = false;
		growing = false;
		growthTimer = 0;
		
		// Because && binds tighter than ||, levels 2, 5, 8, 11 and 14 grow.
		if (currentLevel == 2 || (currentLevel+1)%3 == 0 && currentLevel < 15) {
			shouldGrow = true;
		}
		
		if (!shouldGrow) return;
		
		petSize = g.pet.size;
		targetSize = 0.5f;
		// Level 2 gives ceil(1/3) = 1 and a target of 0.6; level 5 gives 2 and 0.7; level 14 gives
		// 5 and 1.0.
		int times = MathUtils.ceil((currentLevel-1)/3f);
		times = Math.min(times, 5);
		
		targetSize += (times * 0.1f);
		targetSize = MathUtils.clamp(targetSize, 0.5f, 1f);
	}

	@Override
	public void load() {
		m.MUSIC_VOLUME = 0;
		g.m.setOrientation(PORTRAIT);
		
		g.app = this;
		backgroundT = new Texture("levelUp/background.png");
		backgroundR = new TextureRegion(backgroundT);
		checkIfGrowLevel();
		
		String animStr;
		// The pet and the overlay play the same animation name, and that animation's duration sets
		// when update leaves.
		if (shouldGrow) {
			animStr = "lvlup_long";
		} else {
			animStr = "lvlup";
		}
		
		g.pet.spine.setAnimation(animStr, false);
		
		animationA = new TextureAtlas("levelUp/animation/skeleton.atlas");
		animationD = a.createSkeletonData(animationA, "levelUp/animation", 1);
		animation = new SpineObject(g, animationD);
		animation.setAnimation(animStr, false);
		animation.setPosition(240, 220);
		animation.setListener(listener);
		
		starBone = animation.getSkel().findBone("Star_BG");
		
		duration = animation.getAnimationDuration(animStr);
		
		g.playSound(a.levelUpS, 0.8f);
		
		timer = 0;
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void draw() {
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		g.pet.draw(240, 220, delta);
		
		animation.draw();
		
		// The label scales with the star bone and is centred in a 100-wide box around the bone's
		// world position.
		a.font.getData().setScale(starBone.getScaleX() * 0.45f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, Integer.toString(level), starBone.getWorldX() - 50, starBone.getWorldY() + 9, 100, 1, false);
		
		b.end();
	}

	@Override
	public void dispose() {
		backgroundT.dispose();
		animationA.dispose();
		
		m.MUSIC_VOLUME = 0.4f;
		
		g.pet.reset();
	}
	
	public void startGrowing() {
		growing = true;
	}
}
