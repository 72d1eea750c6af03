/*
 * Models one on-screen enemy. The constructor uses the type code to pick a Spine skeleton, an
 * animation, a skin and a collision circle, and places the skeleton at a fixed offset from the
 * spawn point. update must run before draw each frame, because draw reuses the time step that
 * update stores. draw keeps the skeleton and the circle in step, then advances, poses and renders
 * the animation. Cannon and catapult animations fire a "fire" event that adds a Particle to the
 * game's shared list.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import java.util.Random;

public class Monster {
	/**
	 * Codes passed as t; a value outside these leaves skel and anim unset.
	 */
	protected final static int BALL = 0, GINGERMAN = 1, SNOWMAN = 2, TREE = 3, CANNON = 4, CATAPULT = 5;
	Jump game;
	SpriteBatch batch;
	AnimationState anim;
	Skeleton skel;
	Circle bounds = new Circle();
	private int type;
	private float timer;
	boolean timerActive, rocketActive;
	private float delta;
	Random gen = new Random();
	ParticleEffect flame,flame2;
	Monster(Jump game, float x, float y, int t) {
		this.game = game;
		type = t;
		batch = game.b;
		switch(type) {
		case BALL:
			// The circle centre shares the skeleton's x (x+40) and sits 36 above its base (y+20),
			// with radius 35.
			bounds.set(x+40,y+20+36, 35);
			skel = new Skeleton(game.ballData);
			if(gen.nextBoolean()) skel.setSkin("Blue");
			else skel.setSkin("Red");
			skel.setSlotsToSetupPose();
			skel.setX(x+40);
			skel.setY(y+20);
			anim = new AnimationState(game.ballAnimData);
			anim.setAnimation(0,"animation", true);
			break;
		case GINGERMAN:
			bounds.set(x+40,y+20+35, 30);
			skel = new Skeleton(game.gingermanData);
			skel.setX(x+40);
			skel.setY(y+20);
			anim = new AnimationState(game.gingerAnimData);
			anim.setAnimation(0, "animation", true);
			flame = new ParticleEffect();
			flame.load(Gdx.files.internal("games/jump/data/gingerFlame"),Gdx.files.internal("games/jump/data"));
			flame2 = new ParticleEffect();
			flame2.load(Gdx.files.internal("games/jump/data/gingerFlame"),Gdx.files.internal("games/jump/data"));
			break;
		case SNOWMAN:
			bounds.set(x+40,y+20+34, 26);
			skel=new Skeleton(game.snowmanData);
			skel.setX(x+40);
			skel.setY(y+20);
			anim = new AnimationState(game.snowmanAnimData);
			anim.setAnimation(0, "animation", true);
			break;
		case TREE:
			bounds.set(x+40,y+15+56, 36);
			skel=new Skeleton(game.treeData);
			skel.setX(x+40);
			skel.setY(y+15);
			anim = new AnimationState(game.treeAnimData);
			anim.setAnimation(0,"animation", true);
			break;	
		case CANNON:
			bounds.set(x+40,y+18+24, 24);
			skel=new Skeleton(game.cannonData);
			skel.setX(x+40);
			skel.setY(y+18);
			anim = new AnimationState(game.cannonAnimData);
			anim.setAnimation(0,"animation", true);
			anim.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void event (AnimationState.TrackEntry entry, Event event) {
					if(event.getData().getName().equals("fire")) {
						shootParticle();
					}
				}
			});
			break;
		case CATAPULT:
			bounds.set(x+40,y+18+24, 24);
			skel=new Skeleton(game.catapultData);
			skel.setX(x+40);
			skel.setY(y+18);
			// A negative x scale mirrors the catapult horizontally.
			skel.setScaleX(-1);
			anim = new AnimationState(game.catapultAnimData);
			anim.setAnimation(0,"animation", true);
			anim.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void event (AnimationState.TrackEntry entry, Event event) {
					if(event.getData().getName().equals("fire")) {
						shootParticle();
					}
				}
			});
			break;
		}
	}
	
	void shootParticle() {
		// Cannon shots start 40 right and 15 up from the skeleton origin with kind 0; catapult
		// shots start at (+20, +42) with kind 1.
		if(type == CANNON) game.particleArray.add(new Particle(game,skel.getX()+40, skel.getY()+15,0));
		else if(type == CATAPULT) game.particleArray.add(new Particle(game,skel.getX()+20, skel.getY()+42,1));
	}
	
	public void update(float delta) {
		this.delta = delta;
		// The Body bone's local x plus the skeleton x gives a world x, so the hit circle follows
		// the body's sway sideways while its y stays put.
		if(type==GINGERMAN) bounds.setX(skel.findBone("Body").getX()+skel.getX());
	}
	public void draw() {
		if(type==GINGERMAN) {
			// The skeleton takes its height from the circle, while the circle takes its x from the
			// skeleton in update.
			skel.setY(bounds.y);
			// The two flames sit 8 px either side of the body, 10 px above the skeleton base.
			flame.setPosition(skel.findBone("Body").getX()+skel.getX()+8,skel.getY()+10);		
			flame.draw(batch, delta);
			flame2.setPosition(skel.findBone("Body").getX()+skel.getX()-8,skel.getY()+10);		
			flame2.draw(batch, delta);
		}
		else if(type == SNOWMAN) skel.setY(bounds.y-19);
		else if(type == BALL) {
			// The bone is read before this frame's updateWorldTransform, so the circle tracks the
			// previous frame's pose.
			bounds.x = skel.findBone("Eyes").getWorldX();
			bounds.y = skel.findBone("Eyes").getWorldY();
		}
		
		// The cannon animation plays at double speed.
		if(type==CANNON) anim.update(delta*2);
		else anim.update(delta);
		anim.apply(skel);
		skel.updateWorldTransform();
		game.renderer.draw(batch, skel);
	}
	
	void dispose() {
		// Only the gingerman creates flames, and it creates both together, so one null check
		// covers flame2.
		if(flame != null) {
			flame.dispose();
			flame2.dispose();
		}
	}
	
	public void drawDebug(ShapeRenderer rend) {
		rend.circle(bounds.x,bounds.y,bounds.radius);
	}
}
