/*
 * Runs one of three restaurant customers through a visit. start picks an order and fades the
 * customer in. move walks it from the door to its seat, with customers 1 and 2 passing a
 * checkpoint, and leave routes it back out so it fades at the door. While it waits to order, a
 * Box2D kinematic hourglass filled with sand balls turns in the restaurant's world and is drawn
 * overhead. After that the bubble shows the order, then the dish being eaten with crumbs, then an
 * empty plate. update stores the frame delta that draw and the crumbs reuse, so it runs before
 * them each frame.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Pet;
import com.fenlavex.rooms.restaurant.Restaurant.Category;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.shop.Prices;

import java.util.Random;

public class Customer {
	/**
	 * Number of sand balls poured into the hourglass; also sets the length of balls.
	 */
	static final int BALLS_TO_CREATE = 25;
	/**
	 * Ball size in world units; createBalls halves it both for the circle radius and for the spawn
	 * spacing.
	 */
	static final float BALL_DIAMETER = 4.5f;

    Random gen = new Random();

	int customerTexture;
	int index;
	float alpha;
    /**
     * Seconds before the hourglass first starts turning; set to 2 again after each half turn.
     */
    float hourGlassHoldTimer = 4;
	int dishPrepared;
	boolean cuttingUsed;
	int applianceUsed;

	boolean leaving;
	boolean usingAppliance;
	boolean eatingDish;
	boolean readyToPay;
	boolean atOrderDesk;
	boolean checkpointComplete;
	boolean drawSmiley;
    boolean waitingToOrder;

    /**
     * Countdown and rotation in degrees for a separate 180-degree turn cycle driven by
     * updateHourglass.
     */
    float hgCD;
    float hgRot;

	float eatDishT = 0;

	/**
	 * Seconds spent at the order desk; chargeCustomer turns it into the smiley and the coin
	 * reward.
	 */
	float timeWaited;
	int dishToOrder;
	/**
	 * Position in the ordered dish's ingredient list shown in the bubble; set to 0 on reaching the
	 * desk.
	 */
	int step;

	float coinX;
	float coinY;
	float coinAlpha;
	float coinFloatY;
	int smile;

	/**
	 * Waypoint that customers 1 and 2 pass on the way in and on the way out.
	 */
	float[] checkpoint = new float[] {0f, 85f};
	/**
	 * Spawn point and exit; reaching it while leaving starts the fade-out.
	 */
	float[] door = new float[] {12f, 175f};

	float targetAlpha;

	Vector2 pos = new Vector2();
	Vector2 target = new Vector2();
	Vector2 dir = new Vector2();

	float delta;

    Pet pet;
    /**
     * Bubble opacity, dimmed to 0.5 while the player is serving a different customer.
     */
    float overheadAlpha;
    /**
     * Horizontal shift of the plate and crumbs: -10 for seat 0, +10 for seat 2, 0 for seat 1.
     */
    float plateOffset;
    Array<Crumble> crumble = new Array<>();
    float crumbleCD;

    Body balls[] = new Body[BALLS_TO_CREATE];
    Body hourGlass;

    boolean waitingForFood;
    int frame;

	Restaurant rest;

	/**
	 * Builds the pet and the hourglass body with its sand once; start reuses the same object for
	 * each new visit.
	 */
	Customer(Restaurant rest, int index) {
		this.rest = rest;
		this.index = index;

        if(index == 0)
            plateOffset = -10;
        else if(index == 2)
            plateOffset = 10;

        pet = new Pet(rest.g, false);
        pet.setAnimation("idle0", true);
        pet.setSize(0.6f);

        randomizeAppearence();

		pos.set(door[0], door[1]);

        // hour glass sits above the customer's seat at the order desk
        float ingredientX = 65, hgY = 110;
        // Each offset equals the seat position that start and move target, so the hourglass lands
        // at seat + (65, 110); for index 1 that is (195, 206).
        if (index == 1) {
            ingredientX += 130;
            hgY += 96;
        } else if (index == 2) {
            ingredientX += 96;
            hgY += 10;
        } else {
            ingredientX += 165;
            hgY += 184;
        }

        //create hour glass
        BodyDef def = new BodyDef();
        // Kinematic, so it ignores gravity and contacts but turns under the angular velocity that
        // update sets.
        def.type = BodyType.KinematicBody;
        def.position.set(ingredientX, hgY);
        hourGlass = rest.world.createBody(def);

        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        // Top and bottom caps, 18.5 half-width by 5 half-height, centred 27.5 above and below the
        // body origin.
        shape.setAsBox(18.5f, 5f, new Vector2(0, -27.5f), 0);
        fdef.shape = shape;
        fdef.friction = 1;
        fdef.restitution = 0.8f;
        hourGlass.createFixture(fdef);
        shape.setAsBox(18.5f, 5f, new Vector2(0, 27.5f), 0);
        hourGlass.createFixture(fdef);

        // Corner wedges joining the caps to the side walls, mirrored left and right and top and
        // bottom.
        shape.set(new float[]{18.5f, -22.5f, 18.5f, -8.8f, 14.2f, -8.8f});
        hourGlass.createFixture(fdef);
        shape.set(new float[]{-18.5f, -22.5f, -18.5f, -8.8f, -14.2f, -8.8f});
        hourGlass.createFixture(fdef);

        shape.set(new float[]{18.5f, 22.5f, 18.5f, 8.8f, 14.2f, 8.8f});
        hourGlass.createFixture(fdef);
        shape.set(new float[]{-18.5f, 22.5f, -18.5f, 8.8f, -14.2f, 8.8f});
        hourGlass.createFixture(fdef);

        // Side walls slope inward to the neck at x = ±5.2, y = 0, so the sand has to funnel
        // through the middle.
        shape.set(new float[]{18.5f, -8.8f, 18.5f, 8.8f, 14.2f, 8.8f, 5.2f, 0, 14.2f, -8.8f});
        hourGlass.createFixture(fdef);
        shape.set(new float[]{-18.5f, -8.8f, -14.2f, -8.8f, -5.2f, 0, -14.2f, 8.8f, -18.5f, 8.8f});
        hourGlass.createFixture(fdef);

        // Box2D copies the shape into each fixture, so the shape can be released once all fixtures
        // exist.
        shape.dispose();

        createBalls(ingredientX, hgY);
	}

    /**
     * Stacks the sand as dynamic circles at the hourglass centre; gravityScale 3.5 makes each ball
     * fall 3.5 times as fast under the world gravity.
     */
    void createBalls(float x, float y) {
        BodyDef def2;

        def2 = new BodyDef();
        def2.type = BodyType.DynamicBody;
        def2.position.set(x, y);
        def2.gravityScale = 3.5f;

        CircleShape shape2 = new CircleShape();
        shape2.setRadius(BALL_DIAMETER / 2);

        FixtureDef fdef2 = new FixtureDef();
        fdef2.restitution = 0.1f;
        fdef2.friction = 0.2f;
        fdef2.density = 1;
        fdef2.shape = shape2;

        for (int i = 0; i < balls.length; i++) {
            // Ball i starts at y - 28.125 + 2.25 * i for 25 balls of 4.5, which spans about ±28
            // around the centre, and x is jittered by up to 0.5.
            def2.position.set(MathUtils.random(-0.5f, 0.5f) + x, y - balls.length * BALL_DIAMETER / 2 / 2f + BALL_DIAMETER / 2 * i);
            balls[i] = rest.world.createBody(def2);
            balls[i].createFixture(fdef2);
        }

        shape2.dispose();
    }

    /**
     * Rolls a new outfit for the pet; skin changes only 30% of the time and pupils only 20%,
     * otherwise both keep their previous values.
     */
    private void randomizeAppearence() {
        pet.mood = MathUtils.random(2);

        pet.shirt = MathUtils.random(Prices.SHIRT.length - 1);
        pet.shirtColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        // Shirt and hat each show with probability 0.8, glasses with 0.4 and beard with 0.2.
        pet.shirtVisible = MathUtils.randomBoolean(0.8f);
        pet.hat = MathUtils.random(Prices.HAT.length - 1);
        pet.hatColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        pet.hatVisible = MathUtils.randomBoolean(0.8f);

        if (MathUtils.random() < 0.3f) {
            pet.skin = MathUtils.random(Prices.SKIN.length - 1);
            pet.skinColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        }

        if (MathUtils.random() < 0.2f) { pet.pupils = MathUtils.random(Prices.PUPILS.length - 1); }

        pet.glasses = MathUtils.random(Prices.GLASSES.length - 1);
        pet.glassesVisible = MathUtils.randomBoolean(0.4f);
        pet.glassesColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];

        pet.beard = MathUtils.random(Prices.BEARD.length - 1);
        pet.beardVisible = MathUtils.randomBoolean(0.2f);
        pet.beardColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];

        pet.resetClothes();
    }
	
	/**
	 * Advances one frame in order: fade, hourglass spin, desk wait time, crumbs, bubble dimming,
	 * eating, and finally either walking or idling.
	 */
	void update(float delta) {
		this.delta = delta;
		setAlpha();

        // After half a turn (-π radians) the mirrored glass looks upright again, so it is snapped
        // back to 0 and held for 2 seconds.
        if (hourGlass.getAngle() <= -Math.PI) {
            hourGlass.setAngularVelocity(0);
            hourGlass.setTransform(hourGlass.getPosition().x, hourGlass.getPosition().y, 0);
            hourGlassHoldTimer = 2;
        }

        if (hourGlassHoldTimer > 0) {
            hourGlassHoldTimer -= delta;
            // When the hold runs out the glass turns at -0.9 rad/s, about 3.5 seconds per half
            // turn.
            if (hourGlassHoldTimer <= 0) {
                hourGlass.setAngularVelocity(-0.9f);
            }
        }

		if(atOrderDesk)
			timeWaited += delta;

        if (eatingDish && atOrderDesk)
            updateCrumbles();

        // Fades at 1 per second toward 0.5 while the player has another customer, and otherwise
        // back up to 1.
        if (rest.player.customer != null && rest.player.customer != this) {
            if (overheadAlpha > 0.5f)
                overheadAlpha -= delta;

            if (overheadAlpha < 0.5f)
                overheadAlpha = 0.5f;
        } else {
            if (overheadAlpha < 1) {
                overheadAlpha += delta;
                if (overheadAlpha > 1)
                    overheadAlpha = 1;
            }
        }

        updateHourglass();
		updateEatingDish();
		
		// Walks only once fully visible; at the desk the idle animation is kept unless the chew
		// animation is playing.
		if(alpha == 1 && !atOrderDesk)
			move();
		else if(!eatingDish)
			pet.setAnimation("idle0", true);
	}
	
	/**
	 * Moves alpha toward targetAlpha at 1 per second; reaching a lower target lowers
	 * rest.customersActive, matching the increment in start.
	 */
	void setAlpha() {
		if(alpha > targetAlpha) {
			alpha -= delta;
			if(alpha <= targetAlpha) {
				alpha = targetAlpha;
                rest.customersActive--;
            }
		}
		
		if(alpha < targetAlpha) {
			alpha += delta;
			
			if(alpha >= targetAlpha)
				alpha = targetAlpha;
		}
	}
	
	void updateEatingDish() {
		if(!eatingDish)
			return;

        eatDishT += delta;
        // Eating lasts 2.86 seconds, and then the customer waits to be charged.
        if (eatDishT >= 2.86f) {
            eatingDish = false;
            readyToPay = true;
        }
	}

    /**
     * Runs only while waiting to order: hgRot drops 120 degrees per second, so a 180-degree turn
     * takes 1.5 seconds and is followed by a 1.8-second pause.
     */
    void updateHourglass() {
        if (!waitingToOrder)
            return;

        if (hgCD > 0) {
            hgCD -= delta;
        } else {
            hgRot -= delta * 120;
        }

        // Adding 180 instead of resetting keeps the overshoot from the last frame.
        if (hgRot <= -180) {
            hgCD = 1.8f;
            hgRot += 180;
        }
    }
	
	void move() {
        pet.setAnimation("walk", true);

        // Slows linearly inside 20 units: at 10 units speed is 0.5, which gives 75 units per
        // second instead of 150.
        float speed = 1;
		if(pos.dst(target) < 20) {
			speed = pos.dst(target) / 20;
		}
		// Within 3 units the waypoint counts as reached and the else branch picks what comes next.
		if(pos.dst(target) > 3) {
			dir.x = target.x - pos.x;
			dir.y = target.y - pos.y;
			// Normalised by hand; len is above 3 here, so the division is never by zero.
			float len = (float)Math.sqrt((dir.x * dir.x + dir.y * dir.y));
			dir.x /= len;
			dir.y /= len;
			pos.x += dir.x * delta * 150 * speed;
			pos.y += dir.y * delta * 150 * speed;
			
		} else {
			// A leaving customer fades out at the door; seat 0's leave target is already the door.
			if(leaving && (index == 0 || (target.x == door[0] && target.y == door[1]))) {
				targetAlpha = 0;
			} else if(leaving || (index != 0 && !checkpointComplete)) {
				if(leaving)
					target.set(door[0], door[1]);
				else if(index == 1) {
					target.set(130, 96);
				} else {
					target.set(96, 10);
                }

				checkpointComplete = true;
			} else {
				// Arrived at the seat: the hourglass shows and the order starts at its first step.
				atOrderDesk = true;
                waitingForFood = true;
                waitingToOrder = true;

				step = 0;
			}

            frame = 0;
		}
	}	
	
	void draw() {
        // Tints the whole skeleton with alpha so the fade applies to the pet.
        pet.spine.getSkel().setColor(new Color(1, 1, 1, alpha));

        // A zero time step while rest.shopOpen() is true freezes both the animation and the eyes.
        pet.draw(pos.x + 65, pos.y + 5, delta * (rest.shopOpen() ? 0 : 1));
        pet.moveEyesRandomly(delta * (rest.shopOpen() ? 0 : 1));
	}
	
	void eatDish() {
		eatingDish = true;

        pet.setAnimation("food_chew", false);
	}
	
	/**
	 * Draws by state: the hourglass while waiting to order, then the order bubble, then the dish
	 * with crumbs while eating, then the finished plate; the smiley comes after payment.
	 */
	void drawOverhead() {
        if(waitingToOrder) {
            // The projection is edited in place, so the batch is ended and begun again for it to
            // apply; 1040x624 is 1.3 times 800x480, so positions times 1.3 stay put while textures
            // come out smaller.
            rest.b.end();
            rest.b.getProjectionMatrix().setToOrtho2D(0, 0, 1040, 624);
            rest.b.begin();

            // 57.295776 converts the body's radians to degrees; y is raised by 15 before scaling.
            for (Body b : balls)
                rest.m.drawTexture(rest.ballR, b.getPosition().x * 1.3f, (b.getPosition().y + 15) * 1.3f, 0.675f, b.getAngle() * 57.295776f);

            rest.m.drawTexture(rest.hourglassExperimentR, hourGlass.getPosition().x * 1.3f, (hourGlass.getPosition().y + 15) * 1.3f, 1f, hourGlass.getAngle() * 57.295776f);

            rest.b.end();
            rest.b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
            rest.b.begin();
        } else if(!eatingDish && atOrderDesk && !readyToPay) {
            rest.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, overheadAlpha);
            rest.b.draw(rest.customerBubbleR, pos.x + 45 + -100f, pos.y + 100 + -10f);
			int[] dishIngredients = Player.DISHES[dishToOrder];
			// Step ids 7 to 17 are ingredients taken from ingredientR at id - 7 (id 9 uses
			// ingredientR[2]) and centred in the bubble.
			if(step < dishIngredients.length && dishIngredients[step] >= 7 && dishIngredients[step] <= 17)
				rest.b.draw(rest.ingredientR[dishIngredients[step] - 7],
				pos.x + 98 + -100f - rest.a.w(rest.ingredientR[dishIngredients[step] - 7]) / 2,
				pos.y + -10f + 151 - rest.a.h(rest.ingredientR[dishIngredients[step] - 7]) / 2,
                rest.a.w(rest.ingredientR[dishIngredients[step] - 7]),
                rest.a.h(rest.ingredientR[dishIngredients[step] - 7])
			);
			else if(step < dishIngredients.length && dishIngredients[step] >= 3 && dishIngredients[step] <= 6) {
				// Step ids 3 to 6 are appliances.
				drawAppliance(dishIngredients[step], -100f, -10f);
            }
			else if(!eatingDish) {
                // Past the last step, or for any other id, the finished dish is shown instead.
                rest.b.draw(rest.dishR[dishToOrder],
				pos.x + 98 + -100f - rest.a.w(rest.dishR[dishToOrder]) / 2,
				pos.y + -10f + 151 - rest.a.h(rest.dishR[dishToOrder]) / 2,
                rest.a.w(rest.dishR[dishToOrder]),
                rest.a.h(rest.dishR[dishToOrder])
			    );
            }

			// Restores full opacity for the later draws in this batch.
			rest.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1f);
		} else if(eatingDish && atOrderDesk) {
            rest.b.draw(rest.dishR[dishToOrder], pos.x + 159 + plateOffset - rest.a.w(rest.dishR[dishToOrder]) / 2, pos.y + 66);
            for (Crumble c : crumble)
                c.draw();
		} else if(readyToPay && atOrderDesk) {
            // Dishes 10 to 15 leave an empty soup bowl; every other dish leaves an eaten plate.
            if (dishToOrder >= 10 && dishToOrder <= 15) {
                rest.b.draw(rest.soupEmptyR, pos.x + 127 + plateOffset, pos.y + 55, rest.a.w(rest.soupEmptyR), rest.a.h(rest.soupEmptyR));
            } else
                rest.b.draw(rest.customerPlateEatenR, pos.x + 127 + plateOffset, pos.y + 66);
		}
		if(drawSmiley) {
            rest.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha);
			// smile, which is 0 to 2 and set by chargeCustomer, picks the smiley.
			rest.b.draw(rest.smileyR[smile], 54 + pos.x, 110 + pos.y, rest.a.w(rest.smileyR[smile]), rest.a.h(rest.smileyR[smile]));
            rest.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1f);
		}
	}
	
	/**
	 * Draws appliance id 3 to 6 at the bubble position; any other id draws nothing.
	 */
	void drawAppliance(int id, float xOff, float yOff) {
		switch(id) {
			case 3:
				rest.b.draw(rest.potR, pos.x + 69 + xOff, pos.y + 132 + yOff, rest.a.w(rest.potR), rest.a.h(rest.potR));
				break;
			case 4:
				rest.b.draw(rest.fryingPanR, pos.x + 64 + xOff, pos.y + 143 + yOff, rest.a.w(rest.fryingPanR) * 0.8f, rest.a.h(rest.fryingPanR) * 0.8f);
				break;

			case 5:
				// The blender sprite follows the restaurant's current blender level stored in
				// rest.interior.
				rest.b.draw(rest.blenderR[rest.interior[Category.BLENDER.ordinal()]], pos.x + 84 + xOff, pos.y + 128 + yOff,
                        rest.a.w(rest.blenderR[rest.interior[Category.BLENDER.ordinal()]]) * 0.4f, rest.a.h(rest.blenderR[rest.interior[Category.BLENDER.ordinal()]]) * 0.4f);
				break;

			case 6:
				rest.b.draw(rest.cuttingR, pos.x + 84 + xOff, pos.y + 128 + yOff, rest.a.w(rest.cuttingR) * 0.4f, rest.a.h(rest.cuttingR) * 0.4f);
				break;
		}
	}
	
	/**
	 * Resets the customer for a new visit: sets its first waypoint, rolls an outfit and takes the
	 * dish, appliance and cutting flag from rest.player.getDishToOrder(); customersActive rises
	 * here and falls when the fade-out ends.
	 */
	void start() {
		
		switch(index) {
			case 0:
				// Seat 0 walks straight from the door, while seats 1 and 2 go through the
				// checkpoint first.
				target.set(165, 184);
				break;
			case 1:
				target.set(checkpoint[0], checkpoint[1]);
				break;
			case 2:
				target.set(checkpoint[0], checkpoint[1]);
				break;
		}
		
		randomizeAppearence();
		rest.customersActive++;
		checkpointComplete = false;
		readyToPay = false;
		leaving = false;
		eatDishT = 0;
		drawSmiley = false;
        // Marks the appliance slot as held so that leave releases it.
        usingAppliance = true;
		alpha = 0;
        dishPrepared = -1;
        timeWaited = 0;
		targetAlpha = 1;
		customerTexture = gen.nextInt(5);
		int[] info = rest.player.getDishToOrder();
		dishToOrder = info[0];
		applianceUsed = info[1];
		cuttingUsed = (info[2] == 1);
	}
	
	/**
	 * Rewards by wait: under 60 seconds gives smile 2, under 120 gives smile 1, otherwise 0; for
	 * example, 90 seconds gives 16 coins and (1+1)*2 = 4 flying coins.
	 */
	void chargeCustomer() {
		rest.g.playSound(rest.cashS);

		if(timeWaited < 60)
			smile = 2;
		else if(timeWaited < 120)
			smile = 1;
		else
			smile = 0;


		rest.g.addCoins(smile + 15);
		rest.coinManager.addCoins((smile + 1) * 2, pos.x + 65, pos.y + 100);


		drawSmiley = true;
	}
	
	/**
	 * Frees the held appliance slot and, when cutting was needed, slot 3; the flags make each
	 * release happen only once. Then it routes the customer out.
	 */
	void leave() {
		if(usingAppliance) {
            rest.player.applianceUsed[applianceUsed] = false;

			usingAppliance = false;
		}
		if(cuttingUsed) {
            rest.player.applianceUsed[3] = false;
			cuttingUsed = false;
		}

        leaving = true;
		atOrderDesk = false;
        waitingToOrder = false;

		switch(index) {
			case 0:
				target.x = door[0];
				target.y = door[1];
				break;
			case 1:
				// Customers who reached their seat through the checkpoint go back through it, and
				// move then sends them on to the door.
				if(checkpointComplete) {
					target.x = checkpoint[0];
					target.y = checkpoint[1];
				}
				else {
					target.x = door[0];
					target.y = door[1];
				}
				break;
			case 2:
				if(checkpointComplete) {
					target.x = checkpoint[0];
					target.y = checkpoint[1];
				}
				else {
					target.x = door[0];
					target.y = door[1];
				}
                break;
		}
	}

    /**
     * Walks backwards so that removeIndex does not skip the next crumb.
     */
    private void updateCrumbles() {
        for (int i = crumble.size - 1; i >= 0; i--) {
            Crumble c = crumble.get(i);
            c.update();

            if (!c.active)
                crumble.removeIndex(i);
        }

        // Every 0.3 seconds two crumbs spawn within ±10 of a point 160 right of and 87 above pos,
        // shifted by plateOffset.
        if ((crumbleCD -= delta) < 0) {
            crumble.add(new Crumble(pos.x + plateOffset + 160 + (-10 + gen.nextFloat() * 20), pos.y + 87 + (-10 + gen.nextFloat() * 20)));
            crumble.add(new Crumble(pos.x + plateOffset + 160 + (-10 + gen.nextFloat() * 20), pos.y + 87 + (-10 + gen.nextFloat() * 20)));
            crumbleCD = 0.3f;
        }
    }

    /**
     * A food crumb tossed from the plate that falls under fixed gravity, using the owning
     * customer's delta and random generator.
     */
    private class Crumble {

        private Vector2 pos = new Vector2(), vel = new Vector2();
        private int type;
        boolean active;
        private float originY;

        Crumble(float x, float y) {
            type = gen.nextInt(3);

            active = true;
            pos.set(x, y);
            originY = y;
            // Launch speed is 35 to 115 sideways, in either direction, and 120 to 200 upward.
            vel.x = (80 * gen.nextFloat() + 35);
            if (gen.nextInt(2) == 0)
                vel.x *= -1;
            vel.y = (80 * gen.nextFloat() + 120);
        }

        public void update() {
            // Gravity of 540 per second squared, with the fall speed capped at 600.
            vel.y -= delta * 9 * 60;
            if (vel.y < -600)
                vel.y = -600;

            // Dropped once it falls 50 below its start.
            if (pos.y < originY - 50)
                active = false;

            pos.x += vel.x * delta;
            pos.y += vel.y * delta;
        }

        public void draw() {
            // Fades from full at 10 below the start to zero at 50 below; at 30 below, alpha is 1 -
            // 20/40 = 0.5.
            if (pos.y < originY - 10) {
                float a = 1 - ((originY - 10 - pos.y) / 40);
                if (a < 0)
                    a = 0;
                if (a > 1)
                    a = 1;

                rest.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, a);
            }

            rest.b.draw(
                    rest.foodCrumbR[type],
                    pos.x - rest.a.w(rest.foodCrumbR[type]) / 2,
                    pos.y - rest.a.h(rest.foodCrumbR[type]) / 2,
                    rest.a.w(rest.foodCrumbR[type]) / 2,
                    rest.a.h(rest.foodCrumbR[type]) / 2,
                    rest.a.w(rest.foodCrumbR[type]),
                    rest.a.h(rest.foodCrumbR[type]), 1, 1, 0
            );
            rest.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1f);
        }
    }
}
