/*
 * Fades one on-screen control button toward a target alpha, placing it on the centre of the
 * matching input circle. update picks the target from the player's powerup state, draw tints the
 * batch with it, and onPressedButton briefly raises it.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass {

    /**
     * These values index both arrays below, so their order must stay LEFT, RIGHT, PWR, UP.
     */
    static final int LEFT = 0, RIGHT = 1,
                     PWR = 2, UP = 3;

    int index;
    float alpha, tarAlpha;
    boolean increment;
    TextureRegion texture;
    Vector2 pos = new Vector2();
    FunRun room;

    public Button(Game mainGame, FunRun room, Input input, int index){
        super(mainGame);
        this.room = room;
        this.index = index;

        Circle buttonCircs[] = {
                input.leftCirc,
                input.rightCirc,
                input.powerupCirc,
                input.upCirc
        };

        // The button sits at the centre of the input circle chosen by index.
        pos.set(buttonCircs[this.index].x, buttonCircs[this.index].y);
    }

    public void setTextures(){
        TextureRegion textureRs[] = {
            a.moveLeftR,
            a.moveRightR,
            room.powerupButtonR,
            a.moveUpR
        };

        // texture is set only here, so setTextures must run before draw.
        texture = textureRs[index];
    }

    public void update(float delta){
        this.delta = delta;

        updateAlpha();

        // While a press flash is rising, the target stays at 0.8 until alpha reaches it. For PWR,
        // alpha is 0.1 with no powerup (-1), 0.6 while cyclePowerT runs, and 1.0 otherwise.
        if(!increment){
            if(index == 2){
                if(room.player.currentPowerup == -1){
                    tarAlpha = 0.1f;
                } else if(room.player.cyclePowerT > 0){
                    tarAlpha = 0.6f;
                } else {
                    tarAlpha = 1.0f;
                }
            } else {
                tarAlpha = 0.4f;
            }
        }
    }

    private void updateAlpha(){
        // Alpha moves 2 units per second toward the target; going from 0.4 to 0.8 takes 0.2 s.
        // Only the rising branch clears increment.
        if(alpha <= tarAlpha){
            alpha += delta * 2;
            if(alpha >= tarAlpha){
                alpha = tarAlpha;
                increment = false;
            }
        } else if(alpha > tarAlpha) {
            alpha -= delta * 2;
            if (alpha <= tarAlpha) {
                alpha = tarAlpha;
            }
        }
    }

    void draw(){
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(texture, pos.x, pos.y);
        b.setColor(Color.WHITE);
    }

    public void onPressedButton(){
        tarAlpha = 0.8f;
        increment = true;
    }
}
