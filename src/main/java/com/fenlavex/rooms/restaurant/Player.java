/*
 * Drives the chef character in the restaurant room. A tap on a table, stove or ingredient spot
 * picks a target station, each update walks the pet toward that station's standing spot, and
 * arriving there moves the carried order through its recipe. A recipe is a list of station indices
 * visited in order. Reaching an appliance hands the order to the matching rest.timer and drops it,
 * and a later visit after the timer completes picks it back up. Only one customer's order is
 * carried at a time, with its progress in customer.step. draw renders the pet plus the partial
 * plate or finished dish, and getDishToOrder picks new orders, sharing appliances through
 * applianceUsed.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;

import java.util.ArrayList;
import java.util.Random;

public class Player {
    /**
     * Values 3 to 6 are the appliance stations and 7 to 17 the ingredient stations, each equal to
     * that spot's index in stations, so a recipe entry can be compared directly with
     * targetStation.
     */
    protected static final int BLENDING = 5;
    protected static final int CHOCOLATE = 16;
    protected static final int COLOR = 17;
    protected static final int CUTTING = 6;
    protected static final int EGG = 13;
    protected static final int FISH = 11;
    protected static final int FRYING = 4;
    protected static final int MEAT = 7;
    protected static final int ONION = 12;
    protected static final int PASTA = 9;
    protected static final int POT = 3;
    protected static final int POTATO = 8;
    protected static final int SALAD = 14;
    protected static final int SUGAR = 15;
    protected static final int TOMATO = 10;
    protected static final float[] LOCATION_ANGLE = {90, 90, 90, 180, 0, 180, 270, 270};
    /**
     * Each recipe lists stations in the order they must be visited, ending with the appliance that
     * finishes it; for DISH0 the chef collects egg (13), then tomato (10), and ends at the frying
     * pan (4).
     */
    protected static final int[] DISH0 = {EGG, TOMATO, FRYING};
    protected static final int[] DISH1 = {MEAT, EGG, FRYING};
    protected static final int[] DISH2 = {SALAD, TOMATO, ONION, CUTTING};
    protected static final int[] DISH3 = {EGG, SUGAR, FRYING};
    protected static final int[] DISH4 = {POTATO, CUTTING, FRYING};
    protected static final int[] DISH5 = {MEAT, TOMATO, SALAD, FRYING};
    protected static final int[] DISH6 = {POTATO, SALAD, CUTTING, MEAT, FRYING};
    protected static final int[] DISH7 = {POTATO, MEAT, TOMATO, SALAD, FRYING};
    protected static final int[] DISH8 = {FISH, SALAD, POTATO, FRYING};
    protected static final int[] DISH9 = {ONION, TOMATO, FISH, SALAD, FRYING};
    protected static final int[] DISH10 = {PASTA, TOMATO, POT};
    protected static final int[] DISH11 = {MEAT, CUTTING, PASTA, POT};
    protected static final int[] DISH12 = {FISH, CUTTING, PASTA, POT};
    protected static final int[] DISH13 = {SALAD, ONION, POT};
    protected static final int[] DISH14 = {ONION, SALAD, TOMATO, CUTTING, POT};
    protected static final int[] DISH15 = {FISH, MEAT, POT};
    protected static final int[] DISH16 = {SUGAR, COLOR, BLENDING};
    protected static final int[] DISH17 = {EGG, COLOR, SUGAR, BLENDING};
    protected static final int[] DISH18 = {SUGAR, CHOCOLATE, BLENDING};
    protected static final int[] DISH19 = {SUGAR, CHOCOLATE, COLOR, BLENDING};
    protected static final int[] DISH20 = {COLOR, SUGAR, BLENDING};
    protected static final int[] DISH21 = {SUGAR, COLOR, BLENDING};
    protected static final int[] DISH22 = {CHOCOLATE, SUGAR, EGG, BLENDING};
    protected static final int[] DISH23 = {SUGAR, COLOR, BLENDING};
    /**
     * Dish pools per appliance used by getDishToOrder; dish 2 is in no appliance pool and is only
     * ordered through its separate cutting-board branch.
     */
    protected static final int[] fryingDishes = {0, 1, 3, 4, 5, 6, 7, 8, 9};
    protected static final int[] potDishes = {10, 11, 12, 13, 14, 15};
    protected static final int[] blenderDishes = {16, 17, 18, 19, 20, 21, 22, 23};
    /**
     * Dishes whose recipe contains CUTTING, checked by usesCuttingBoard.
     */
    protected static final int[] cuttingDishes = {2, 4, 6, 11, 12, 14};
    /**
     * Indexed by a customer's dishToOrder.
     */
    protected static final int[][] DISHES = {DISH0, DISH1, DISH2, DISH3, DISH4, DISH5, DISH6, DISH7, DISH8, DISH9, DISH10, DISH11, DISH12, DISH13, DISH14, DISH15, DISH16, DISH17, DISH18, DISH19, DISH20, DISH21, DISH22, DISH23};
    /**
     * The single order the chef is carrying, or null when hands are empty; set and cleared in
     * arrivedAtTarget and serveCustomer.
     */
    Customer customer;
    Random gen = new Random();
    private float delta;
    private boolean justTouched;
    private int targetLocation;
    private int targetStation;
    private float walkMultiplier;
    private float[] sleepZY = {500f, 500f + 66.6f, 500f + 133.2f};
    private float[] sleepZDeg = {0, 120f, 240f};
    /**
     * Flags for pot, frying pan, blender and cutting board, set by getDishToOrder so concurrent
     * orders claim different appliances.
     */
    boolean[] applianceUsed = new boolean[4];
    Vector2 location0 = new Vector2(414, 184);
    Vector2 location1 = new Vector2(523, 184);
    Vector2 location2 = new Vector2(635, 184);
    Vector2 location3 = new Vector2(397, 94);
    Vector2 location4 = new Vector2(653, 120);
    Vector2 location5 = new Vector2(378, 8);
    Vector2 location6 = new Vector2(549, 46);
    Vector2 location7 = new Vector2(649, 46);
    /**
     * Standing spots the chef walks to, indexed by the row numbers of locationStations.
     */
    Vector2[] locations = {location0, location1, location2, location3, location4, location5, location6, location7};

    // indices into stations that are reached by walking to the matching location
    int[] location0Stations = {0, 7, 11, 13, 10, 12};
    int[] location1Stations = {4, 8};
    int[] location2Stations = {3, 9, 14};
    int[] location3Stations = {1};
    int[] location4Stations = {6};
    int[] location5Stations = {2};
    int[] location6Stations = {5};
    int[] location7Stations = {15, 16, 17};
    /**
     * Searched by getLocation, so each station index should appear in only one row; together the
     * rows cover stations 0 to 17.
     */
    int[][] locationStations = {location0Stations, location1Stations, location2Stations, location3Stations, location4Stations, location5Stations, location6Stations, location7Stations};

    ArrayList<Integer> stationsVisited = new ArrayList<Integer>();
    /**
     * True while standing still; update only calls move when this is false.
     */
    private boolean atTarget = true;
    Vector2 pos = new Vector2(515, 120);
    Vector2 target = new Vector2(pos.cpy());
    Vector2 dir = new Vector2();
    Vector2 startPos = new Vector2(pos.cpy());
    /**
     * Tap areas over the stoves in front of the frying pan and pot, checked by update before the
     * station circles.
     */
    Circle stove0Circ = new Circle(522, 261, 46);
    Circle stove1Circ = new Circle(634, 261, 46);
    Circle customer0Circle = new Circle(308, 250, 60);
    Circle customer1Circle = new Circle(285, 158, 60);
    Circle customer2Circle = new Circle(255, 48, 60);
    /**
     * Larger tap areas further out by each customer, routed to the same customer stations 0 to 2.
     */
    Circle cust0ExtraCircle = new Circle(228, 259, 50);
    Circle cust1ExtraCircle = new Circle(192, 169, 50);
    Circle cust2ExtraCircle = new Circle(161, 75, 50);
    Circle potCircle = new Circle(635, 326, 45);
    Circle fryingPanCircle = new Circle(523, 322, 45);
    Circle blenderCircle = new Circle(546, 83, 50);
    Circle preparationCircle = new Circle(752, 199, 45);
    Circle ingredient0Circle = new Circle(416, 446, 27);
    Circle ingredient1Circle = new Circle(522, 450, 27);
    Circle ingredient2Circle = new Circle(625, 449, 27);
    Circle ingredient3Circle = new Circle(308, 449, 27);
    Circle ingredient4Circle = new Circle(416, 385, 27);
    Circle ingredient5Circle = new Circle(308, 388, 27);
    Circle ingredient6Circle = new Circle(415, 326, 27);
    Circle ingredient7Circle = new Circle(731, 324, 27);
    Circle ingredient8Circle = new Circle(749, 112, 27);
    Circle ingredient9Circle = new Circle(642, 47, 27);
    Circle ingredient10Circle = new Circle(750, 45, 27);

    /**
     * Order matters: the array index is the station number used by recipes, timers and
     * locationStations, so 0 to 2 are customers, 3 pot, 4 frying pan, 5 blender, 6 preparation and
     * 7 to 17 ingredients.
     */
    Circle[] stations = {customer0Circle, customer1Circle, customer2Circle, potCircle, fryingPanCircle, blenderCircle, preparationCircle, ingredient0Circle, ingredient1Circle, ingredient2Circle, ingredient3Circle, ingredient4Circle, ingredient5Circle, ingredient6Circle, ingredient7Circle, ingredient8Circle, ingredient9Circle, ingredient10Circle};

    Restaurant rest;
    SpriteBatch batch;
    Bone platePosBone;

    public Player(Restaurant rest) {
        this.rest = rest;
        batch = rest.b;
        // The plate bone gives the point above the pet's head where draw places the carried plate.
        platePosBone = rest.g.pet.spine.getSkel().findBone("Restaurant_plate");
    }

    /**
     * Only a fresh tap retargets; a tap that hits nothing leaves the current walk unchanged.
     */
    public void update(float delta, float touchX, float touchY, boolean justTouched) {
        this.justTouched = justTouched;
        this.delta = delta;
        if (justTouched) {
            // the stove tops lead to the frying pan and pot stations
            if (stove0Circ.contains(touchX, touchY)) {
                moveToStation(4);
            } else if (stove1Circ.contains(touchX, touchY)) {
                moveToStation(3);
            } else if (cust0ExtraCircle.contains(touchX, touchY)) {
                moveToStation(0);
            } else if (cust1ExtraCircle.contains(touchX, touchY)) {
                moveToStation(1);
            } else if (cust2ExtraCircle.contains(touchX, touchY)) {
                moveToStation(2);
            } else {
                // First matching circle wins, so overlapping circles resolve to the lower station
                // index.
                for (int i = 0; i < stations.length; i++) {
                    if (stations[i].contains(touchX, touchY)) {
                        moveToStation(i);
                        break;
                    }
                }
            }
        }

        if (!atTarget) {
            move();
        } else {
            rest.g.pet.setIdle();
        }
    }

    void move() {
        rest.g.pet.setAnimation("walk", true);
        walkMultiplier = 1f;
        // Within 25 pixels the speed scales down linearly, e.g. 10 pixels away gives a multiplier
        // of 0.4; draw also scales animation time by this value.
        if (pos.dst(target) < 25) {
            walkMultiplier = pos.dst(target) / 25f;
        }
        // The 3 pixel arrival threshold also keeps length above zero for the normalisation below.
        if (pos.dst(target) > 3) {
            dir.x = target.x - pos.x;
            dir.y = target.y - pos.y;
            float length = (float) Math.sqrt(dir.x * dir.x + dir.y * dir.y);
            dir.x /= length;
            dir.y /= length;
            // Full speed is 200 pixels per second.
            pos.x += dir.x * delta * 200 * walkMultiplier;
            pos.y += dir.y * delta * 200 * walkMultiplier;
        } else {
            arrivedAtTarget();
        }
    }

    /**
     * Runs once per arrival because it sets atTarget, after which update stops calling move.
     */
    void arrivedAtTarget() {
        atTarget = true;
        if (targetStation == 0 || targetStation == 1 || targetStation == 2) {
            serveCustomer(targetStation);
        } else if (customer != null && customer.step < DISHES[customer.dishToOrder].length) {
            if (targetStation == DISHES[customer.dishToOrder][customer.step]) {
                // Appliance stations start the matching timer (station 3 uses timer 0, station 6
                // timer 3) and hand the order over, freeing the chef's hands.
                if (targetStation >= 3 && targetStation <= 6) {
                    rest.timer[targetStation - 3].startTimer(customer);
                    customer = null;
                    return;
                } else {
                    customer.step++;
                }
            } else {
                return;
            }
        }
        // With empty hands at an appliance whose timer has finished, the order is collected and
        // moved past that appliance step.
        if (customer == null) {
            if (targetStation >= 3 && targetStation <= 6) {
                if (rest.timer[targetStation - 3].completed) {
                    customer = rest.timer[targetStation - 3].getCustomer();
                    customer.step++;
                    return;
                }
            }
        }
        // Otherwise a new order is started, but only for a customer whose order was taken
        // (waitingToOrder false), not yet begun (step 0), and whose recipe starts at this station;
        // the lowest customer index wins.
        if(customer == null) {
            for (int i = 0; i < 3; i++) {
                if (rest.customer[i].atOrderDesk && !rest.customer[i].waitingToOrder && rest.customer[i].step == 0) {
                    if (targetStation == DISHES[rest.customer[i].dishToOrder][rest.customer[i].step]) {
                        customer = rest.customer[i];
                        customer.step++;
                        break;
                    }
                }
            }
        }
    }

    private void serveCustomer(int customerIndex) {  // this method handles taking orders as well as charging customers
        if (customer != null) {
            // A finished dish is delivered only to the customer it belongs to; step -1 then marks
            // that order as served.
            if (customer.step == DISHES[customer.dishToOrder].length && customer.index == customerIndex) {
                customer.step = -1;
                customer.eatDish();
                customer = null;
            } else if (rest.customer[customerIndex].atOrderDesk && rest.customer[customerIndex].waitingToOrder) {
                rest.customer[customerIndex].waitingToOrder = false;
                rest.g.playSound(rest.scribbleS);
            } else if (rest.customer[customerIndex].atOrderDesk && rest.customer[customerIndex].readyToPay) {
                rest.customer[customerIndex].leave();
                rest.customer[customerIndex].chargeCustomer();
            }
        } else {
            // With empty hands a customer can only have their order taken or be charged, and only
            // while at the order desk.
            if (rest.customer[customerIndex].atOrderDesk) {
                if (rest.customer[customerIndex].waitingToOrder) {  // taking customer order
                    rest.customer[customerIndex].waitingToOrder = false;
                    rest.g.playSound(rest.scribbleS);
                } else if (rest.customer[customerIndex].readyToPay) { // charging customer for last order and wishing them goodbye
                    rest.customer[customerIndex].leave();
                    rest.customer[customerIndex].chargeCustomer();
                }
            }
        }
    }

    /**
     * Returns the row of locationStations holding the station, e.g. station 14 is in row 2 and
     * maps to locations[2]; an index found in no row falls back to location 0.
     */
    private int getLocation(int station) {
        for (int locIndex = 0; locIndex < locationStations.length; locIndex++) {
            for (int i = 0; i < locationStations[locIndex].length; i++) {
                if (station == locationStations[locIndex][i]) {
                    return locIndex;
                }
            }
        }
        return 0;
    }

    /**
     * Only sets the goal; the walk itself happens in later update calls, and target refers to the
     * shared location vector itself, so move must not change it.
     */
    void moveToStation(int stationIndex) {
        targetStation = stationIndex;
        targetLocation = getLocation(stationIndex);
        target = locations[targetLocation];
        MathUtils.atan2(target.y - pos.y, target.x - pos.x);
        atTarget = false;
    }

    /**
     * Applies rest.alpha[3] as a fade to both the pet skeleton and the plate sprites.
     */
    public void draw() {
        rest.g.pet.spine.getSkel().setColor(new Color(1, 1, 1, rest.alpha[3]));
        rest.g.pet.setSize(0.45f);
        // Animation time is scaled by walkMultiplier and is zero while rest.shopOpen() returns
        // true, which passes no time to the pet's draw and eye movement.
        rest.g.pet.draw(pos.x, pos.y, delta * walkMultiplier * (rest.shopOpen() ? 0 : 1));
        rest.g.pet.moveEyesRandomly(delta * (rest.shopOpen() ? 0 : 1));
        // Step 0 means nothing has been collected yet, so nothing is drawn on the head.
        if (customer != null && customer.step > 0) {
            batch.setColor(1, 1, 1, rest.alpha[3]);
            int[] dishOrdered = DISHES[customer.dishToOrder];
            float platePosX = platePosBone.getWorldX();
            float platePosY = platePosBone.getWorldY();
            // Mid-recipe the empty plate is drawn with one sprite per collected ingredient, up to
            // five slots each with its own offset and scale.
            if (customer.step < dishOrdered.length) {
                batch.draw(rest.moyPlateR, platePosX - 40, platePosY);
                drawDishOnHead(0, platePosX, platePosY, 1, 11, 1);
                drawDishOnHead(1, platePosX, platePosY, 15, 7, 0.7f);
                drawDishOnHead(2, platePosX, platePosY, -10, 6, 0.7f);
                drawDishOnHead(3, platePosX, platePosY, 2, 4, 0.6f);
                drawDishOnHead(4, platePosX, platePosY, 9, 4, 0.7f);
            } else if (customer.step == dishOrdered.length) {
                batch.draw(rest.dishR[customer.dishToOrder], platePosX + 1 - rest.a.w(rest.dishR[customer.dishToOrder]) / 2f, platePosY + 98 - 105);
            }
            // Resets the shared batch tint so later draws are not faded.
            batch.setColor(Color.WHITE);
        }
    }

    /**
     * Draws recipe slot i only once it has been collected, that is while i is below customer.step.
     */
    void drawDishOnHead(int i, float posX, float posY, float xOffset, float yOffset, float sz) {
        if (i < customer.step && i <= DISHES[customer.dishToOrder].length) {
            // Subtracting 7 turns an ingredient station into an index of ingredientR, e.g. TOMATO
            // 10 becomes sprite 3; appliance entries fall outside 0 to 10 and are skipped.
            int ingredient = DISHES[customer.dishToOrder][i] - 7;  // 7 is the first ingredient
            if (ingredient < 0 || ingredient > 10) return;
            // Slots before customer.dishPrepared use the prepared sprite and later ones the raw
            // sprite, each scaled by sz around its own centre.
            if (i < customer.dishPrepared) {
                batch.draw(rest.ingredientPreparedR[ingredient], posX + xOffset - rest.a.w(rest.ingredientPreparedR[ingredient]) / 2f, posY + yOffset, rest.a.w(rest.ingredientPreparedR[ingredient]) / 2f, rest.a.h(rest.ingredientPreparedR[ingredient]) / 2f, rest.a.w(rest.ingredientPreparedR[ingredient]), rest.a.h(rest.ingredientPreparedR[ingredient]), sz, sz, 0);
            } else {
                batch.draw(rest.ingredientR[ingredient], posX + xOffset - rest.a.w(rest.ingredientR[ingredient]) / 2f, posY + yOffset, rest.a.w(rest.ingredientR[ingredient]) / 2f, rest.a.h(rest.ingredientR[ingredient]) / 2f, rest.a.w(rest.ingredientR[ingredient]), rest.a.h(rest.ingredientR[ingredient]), sz, sz, 0);
            }
        }
    }

    /**
     * Returns {dish index, appliance index, cutting-board flag}; with a 5% chance and a free
     * cutting board it returns dish 2 with appliance 3 and the flag set.
     */
    int[] getDishToOrder() {  // appliance 0 is the pot, 1 the frying pan, 2 the blender; index 3 marks the cutting board
        int appliance = gen.nextInt(3);
        int[] dishToOrder = new int[3];
        if (gen.nextFloat() < 0.05f && !applianceUsed[3]) {
            dishToOrder[0] = 2;
            dishToOrder[1] = 3;
            dishToOrder[2] = 1;
            applianceUsed[3] = true;
            return dishToOrder;
        }
        // Redraws until one of the first three appliances is free; if all three flags are set this
        // loop never ends, so callers must keep one of them clear.
        while (applianceUsed[appliance]) {
            appliance = gen.nextInt(3);
        }
        dishToOrder[1] = appliance;
        applianceUsed[appliance] = true;
        switch (appliance) {
            case 0:
                dishToOrder[0] = potDishes[gen.nextInt(potDishes.length)];
                // When the board is already claimed, dishes that need it are redrawn; each pool
                // holds dishes without cutting, so the loop can end, and blender dishes never use
                // the board.
                while(applianceUsed[3] && usesCuttingBoard(dishToOrder[0])) {
                    dishToOrder[0] = potDishes[gen.nextInt(potDishes.length)];
                }
                break;
            case 1:
                dishToOrder[0] = fryingDishes[gen.nextInt(fryingDishes.length)];
                while(applianceUsed[3] && usesCuttingBoard(dishToOrder[0])) {
                    dishToOrder[0] = fryingDishes[gen.nextInt(fryingDishes.length)];
                }
                break;
            case 2:
                dishToOrder[0] = blenderDishes[gen.nextInt(blenderDishes.length)];
                while(applianceUsed[3] && usesCuttingBoard(dishToOrder[0])) {
                    dishToOrder[0] = blenderDishes[gen.nextInt(blenderDishes.length)];
                }
                break;
        }
        // Claims the board and sets slot 2 to 1 for dishes that need it, e.g. pot dish 11 (meat,
        // cutting, pasta, pot).
        if(usesCuttingBoard(dishToOrder[0])) {
            applianceUsed[3] = true;
            dishToOrder[2] = 1;
        }
        return dishToOrder;
    }

    /**
     * Linear search over cuttingDishes; any dish index not listed, including out-of-range ones,
     * returns false.
     */
    boolean usesCuttingBoard(int dish) {
        for (int i = 0; i < cuttingDishes.length; i++) {
            if (dish == cuttingDishes[i]) return true;
        }
        return false;
    }
}
