/*
 * Shows an arrow overlay for one of four directional input circles, placed at that circle's centre
 * with its matching arrow texture. Each update picks a target opacity from the room's state, and
 * updateAlpha moves the current opacity toward it at two units per second. A press raises the
 * target and sets increment, which stops update from replacing that target until the rising fade
 * reaches it.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass{
    static final int LEFT = 0;
    static final int RIGHT = 1;
    static final int DOWN = 2;
    static final int UP = 3;

    int index;

    Vector2 pos = new Vector2();
    TextureRegion texture;
    float alpha;
    float tarAlpha;
    boolean increment;
    Highschool h;

    public Button(Game game, Highschool h, Input input, int index){
        super(game);
        this.h = h;
        this.index = index;

        Circle[] circles = {
                input.leftCirc,
                input.rightCirc,
                input.downCirc,
                input.upCirc
        };
        // index selects the circle, so it must be 0 to 3 in the order of the constants above.
        this.pos.set(circles[index].x, circles[index].y);

        TextureRegion[] r = { a.moveLeftR, a.moveRightR, a.moveDownR, a.moveUpR};
        texture = r[index];
    }

    public void update(float delta){
        this.delta = delta;
        updateAlpha();

        if(!increment) {
            if(h.dancing) tarAlpha = 0.7f;
            else if (h.cannonFlying || h.inCannon || h.cupcakes.active) tarAlpha = 0f;
            else tarAlpha = 0.4f;
        }
        // The down arrow is shown only while dancing, and this applies even during a press flash.
        if(index == DOWN && !h.dancing) tarAlpha = 0f;
    }

    private void updateAlpha(){
        if(alpha <= tarAlpha){
            alpha += delta * 2f;
            if(alpha >= tarAlpha){
                alpha = tarAlpha;
                increment = false;
            }
            return;
        }

        if(alpha > tarAlpha){
            alpha -= delta * 2f;
            if(alpha <= tarAlpha) alpha = tarAlpha;
        }
    }

    void draw(){
        // The vertical offset follows the room's move tween minus 145, so the buttons slide
        // together with it.
        float y = h.moveTween.getValue() - 145f;
        b.setColor(1,1,1,alpha);
        m.drawTexture(texture, pos.x, pos.y + y );
        b.setColor(Color.WHITE);
    }

    public void onPressedButton() {
        tarAlpha = h.dancing ? 1f : 0.8f;
        increment = true;
    }
}
