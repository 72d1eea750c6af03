/*
 * Runs a cupcake-throwing minigame at four seats, each with an optional pet and a cupcake that
 * fades in once its seat is filled. start seats the player's pet in the first empty seat in
 * positionOrder, takes input away from the room's handler and links that seat's unthrown cupcake.
 * update then sweeps a power value, aims while the screen is held and throws on release. Each
 * throw queues a replacement cupcake in cupcakeToAdd, which the next update merges, so the
 * for-each in throwFriendCupcake never adds to the list it walks. A hit on the sliding target pays
 * coins, and exit frees the seat and returns input.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.BaseClass;

public class Cupcakes extends BaseClass {

    Pet[] pets = new Pet[4];

    Array<Cupcake> cupcakes = new Array<>();
    Array<Cupcake> cupcakeToAdd = new Array<>();

    Rectangle targetRect = new Rectangle(-915, 180, 25, 120);
    float targetDeg;

    boolean active;
    float power;

    boolean readyToThrow;
    float throwAngle;

    float powerDeg;
    Highschool h;
    int playerPos;

    Cupcake cupcakeToThrow;

    //Seat positions of the pets; cupcakes spawn relative to them
    float[] positionX = {-267, -255, -242, -232};
    float[] positionY = {230, 170, 110, 50};
    int[] positionOrder = {1, 0, 2, 3};

    public Cupcakes(Game game, Highschool h){
        super(game);
        this.h = h;

        for(int i = 0; i < 4; i++) cupcakes.add(new Cupcake(i));
    }

    public void update(float x, float y, boolean justTouched, boolean isTouched, float delta){
        this.x = x;
        this.y = y;
        this.isTouched = isTouched;
        this.justTouched = justTouched;
        this.delta = delta;

        if(active && justTouched && h.multiFeatureCirc.contains(x, y)) exit();

        for(int i = cupcakes.size - 1; i >= 0; i--){
            Cupcake c = cupcakes.get(i);
            c.update();
            // A fresh cupcake starts with alpha 0 and visible false, so only one that has faded in
            // and then fully faded out is removed.
            if(c.alpha <= 0 && c.visible) cupcakes.removeIndex(i);
        }

        for(int i = 0; i < cupcakeToAdd.size; i++) {
            Cupcake c = cupcakeToAdd.get(i);
            cupcakes.add(c);
            // The replacement cupcake for the player's seat becomes the next one to throw.
            if(c.index == playerPos) cupcakeToThrow = c;
        }
        cupcakeToAdd.clear();

        if(active) {
            powerDeg += 150 * delta;
            // Power swings between 0 and 1 once every 2.4 seconds (360 / 150).
            power = MathUtils.sinDeg(powerDeg) * 0.5f + 0.5f;

            // Aiming needs a fully faded-in cupcake and a hold outside the exit circle, and the
            // first frame without that hold throws.
            if(cupcakeToThrow != null && cupcakeToThrow.alpha == 1 && isTouched && !h.multiFeatureCirc.contains(x, y)) {
                readyToThrow = true;
                // The angle runs from the point (490, 170) to the touch, and the extra 180 for
                // touches to the right means every throw heads left. For example, a touch at (590,
                // 270) gives 45 degrees, which becomes 225, down and to the left.
                throwAngle = MathUtils.atan2(y - 170, x - 490) * MathUtils.radDeg;
                if (x > 490) throwAngle += 180;
            }else if(readyToThrow){
                readyToThrow = false;
                cupcakeToThrow.throwCupcake();
                cupcakeToThrow = null;
            }
        }

        targetDeg += 40 * delta;
        // The target slides between y 180 and 420 over a nine-second cycle.
        targetRect.y = 300+MathUtils.sinDeg(targetDeg) * 120;
    }

    void exit(){
        active = false;
        h.interractCD = 0.5f;
        removePet(playerPos);
        h.input.setActive();
        h.bounds.setPosition(positionX[1], positionY[1]);
    }

    public void draw(){
        b.draw(h.targetR, targetRect.x - 29, targetRect.y);
        for(int i = 0; i < 4; i++) {
            Pet pet = pets[i];
            if(pet != null) pet.draw(positionX[i], positionY[i], delta);
        }
        for(int i = 0; i < cupcakes.size; i++)cupcakes.get(i).draw();
    }

    public void drawUI(){
        if(!active) return;
        m.drawTexture(h.powerbarBackR, 350, 25);
        // The bar's fill is drawn from its left edge, with the width scaled by the current power.
        b.draw(h.powerbarR, 350 - a.w(h.powerbarR) / 2f, 25 - a.h(h.powerbarR) / 2f,
                a.w(h.powerbarR) * power, a.h(h.powerbarR));
        m.drawTexture(h.powerbarFrontR, 350, 25);
    }

    public void setPet(int index, Pet pet){
        pets[index] = pet;
    }

    public void removePet(int index){pets[index] = null;}

    public void start() {
        active = true;
        h.pet.setIdle();
        h.input.resetPointers();
        // With no input processor set, touches reach this game only through the values passed to
        // update.
        Gdx.input.setInputProcessor(null);
        int petsOnScreen = 0;
        int i = 0;
        // The loop stops at the first seat in positionOrder whose pet is null. With seats 1 and 0
        // filled, i ends at 2, so playerPos is positionOrder[2] = 2.
        for(;petsOnScreen < 4 && pets[positionOrder[i]] != null; i++, petsOnScreen++);
        playerPos = positionOrder[i];
        for(int j = 0; j < cupcakes.size; j++) {
            Cupcake c = cupcakes.get(j);
            if(playerPos == c.index && !c.thrown) {
                cupcakeToThrow = c;
                break;
            }
        }
        setPet(playerPos, h.pet);
    }


    public void throwFriendCupcake(int index, int angle, int velX, int velY) {
        for(Cupcake c: cupcakes) if(c.index == index && !c.thrown) c.throwFriendCupcake(angle, velX, velY);
    }

    class Cupcake{
        int index;
        float alpha;
        float velX;
        float velY;
        float angle;
        float countdownT;
        float prevX, prevY;
        boolean landed;
        int type;
        Circle bounds = new Circle(0, 0, 1);
        float tarY;
        boolean visible;
        boolean hitTarget;
        float hitOffset;
        boolean thrown;

        Cupcake(int index){
            this.index = index;

            // The cupcake spawns 15 units left of its seat and 80 units above it.
            bounds.setPosition(positionX[index] - 15,  positionY[index] + 80);
            type = MathUtils.random(2);
            // tarY is the floor height at which a missed cupcake stops.
            tarY = MathUtils.random(43, 174);
        }

        void update(){
            // Cupcakes at empty seats are frozen until thrown, and draw skips them the same way.
            if(pets[index] == null && !thrown) return;

            // The cupcake fades in over about one second.
            if(!visible && alpha < 1) if((alpha += delta) > 1){
                visible = true;
                alpha = 1;
            }

            if(!thrown){
                if(index == playerPos){
                    angle = throwAngle;
                }
                return;
            }

            if(!landed){
                bounds.x += delta * velX;
                bounds.y += delta * velY;
                // The sprite turns to face its direction of travel, and this is skipped on the
                // first frame while the previous position is still zero.
                if(prevX != 0 && prevY != 0) angle = MathUtils.atan2(bounds.y - prevY, bounds.x - prevX) * MathUtils.radDeg;
                prevX = bounds.x;
                prevY = bounds.y;

                float gravity = 300;
                velY -= gravity * delta;

                if(Intersector.overlaps(bounds, targetRect)){
                    landed = true;
                    hitTarget = true;
                    hitOffset = bounds.y - targetRect.y;
                    if(active && playerPos == index) g.playSound(h.splatS, 0.5f);

                    if(index == playerPos){
                        // The payout depends on the distance from the target's centre. With the
                        // target at y 300 and height 120, the centre is 360, so a cupcake at y 350
                        // is 10 away and earns 5 coins; under 5 earns 10, and 30 or more earns 3.
                        float dst = Math.abs(bounds.y - (targetRect.y + targetRect.height / 2f));
                        int coinsEarnt = 3;
                        if(dst < 30) coinsEarnt = 5;
                        if(dst < 5) coinsEarnt = 10;

                        countdownT = MathUtils.random(1f, 2f);
                        h.coinManager.addCoins(coinsEarnt, bounds.x, bounds.y);
                        g.addCoins(coinsEarnt);
                        g.playSound(a.coinS);
                    }
                }

                if(bounds.y < tarY){
                    if(active && playerPos == index) g.playSound(h.splatS, 0.5f);
                    landed = true;
                    countdownT = MathUtils.random(3f, 6f);
                }

                // A cupcake that passes the target's left edge fades quickly after 0.3 seconds.
                if(bounds.x < -915 - 23){
                    if(active && playerPos == index) g.playSound(h.splatS, 0.5f);
                    landed = true;
                    countdownT = 0.3f;
                }
                return;
            }

            if(landed){
                countdownT -= delta;
                // Once its countdown runs out, a landed cupcake fades out over two seconds.
                if(countdownT <= 0) alpha -= delta / 2f;

                // A cupcake that hit the target keeps its offset, so it rides along with the
                // moving target.
                if(hitTarget) bounds.y = targetRect.y + hitOffset;
            }
        }

        void throwFriendCupcake(int angle, int powerX, int powerY){
            thrown = true;
            velX = powerX;
            velY = powerY;
            this.angle = angle;

            cupcakeToAdd.add(new Cupcake(index));
        }

        void throwCupcake() {
            g.playSound(a.throwS[0]);
            thrown = true;
            // Launch speed runs from 300 at zero power to 600 at full power; for example, power
            // 0.5 gives 450.
            float powerX = MathUtils.cosDeg(angle) * 600 * (power / 2f + 0.5f);
            float powerY = MathUtils.sinDeg(angle) * 600 * (power / 2f + 0.5f);
            velX = powerX;
            velY = powerY;

            cupcakeToAdd.add(new Cupcake(index));
        }

        void draw(){
            if(pets[index] == null && !thrown) return;
            b.setColor(1,1,1,alpha);
            m.drawTexture(h.cupcakeR[type], bounds.x, bounds.y, 1, angle - 90);
            b.setColor(Color.WHITE);
        }
    }
}
