/*
 * Shared instructions panel and game-over overlay for a mini game, reporting to a
 * MiniGameListener. update(dt) stores dt in delta and runs updateInstructions, which fades alpha
 * toward the instructions flag and reads taps. Drawing reuses alpha: the exit button fades
 * inversely, and the panel scales with it.
 */
package com.fenlavex.handlers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.fenlavex.interfaces.MiniGameListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Transition;

public class MiniGameHandler extends BaseClass {

    MiniGameListener listener;
    float delta;
    boolean gameOver;
    Transition transition;
    Circle closeCirc = new Circle(168,245,60);
    Circle playCirc = new Circle(312,245,60);
    Circle exitCirc = new Circle(443,660,34);
    boolean instructions;
    float alpha;

    /**
     * With appImage false, the play and close hit circles move to a bottom row; exitCirc stays
     * put.
     */
    MiniGameHandler(Game game, boolean appImage, MiniGameListener listener){
        super(game);
        this.listener = listener;
        transition = new Transition(game);
        if (!appImage){
            playCirc.setPosition(478,65);
            closeCirc.setPosition(332,65);
        }
    }

    void updateInstructions(){
        if (instructions && alpha < 1) {
            // Rate of 2 per second, so a full fade takes 0.5 s; alpha stays clamped to 0..1.
            alpha += delta * 2;
            if (alpha > 1) alpha = 1;
        }
        if (!instructions && alpha > 0) {
            alpha -= delta * 2;
            if (alpha <= 0) {
                alpha = 0;
                // Fires only on the frame alpha reaches 0; after that the alpha > 0 test fails, so
                // onPlay runs once per fade-out.
                listener.onPlay();
            }
        }
        if (justTouched){
            // Taps count only once the panel is at least 95% visible, so touches during the fade
            // are ignored.
            if (alpha >= 0.95f) {
                if (playCirc.contains(x, y)) {
                    instructions = false;
                } else if (closeCirc.contains(x,y)) {
                    listener.onLeave();
                }
            }
        }
    }

    public void update(float dt) {
        delta = dt;
        updateInstructions();
    }

    private void drawGameOver(){
        transition.draw();
        if (gameOver){
            b.begin();
            a.font.setColor(1,1,1,1);
            a.font.getData().setScale(1);
            a.font.draw(b,"Game\nOver",0,460,480,1,true);
            b.end();
        }
    }

    void draw(TextureRegion line){
        drawDefaultUI();
        drawGameOver();
    }

    void drawDefaultUI(){
        float buttonAlpha = 1-alpha;
        b.setColor(1, 1, 1, buttonAlpha);
        m.drawTexture(a.button_exitR,exitCirc.x,exitCirc.y,false,false,1,0);

        b.setColor(1,1,1,1);

        g.drawCoins(-2,165);
    }

    void drawInstructions(TextureRegion instructionPanel){
        if (alpha == 0) return;
        b.setColor(1, 1, 1, alpha);
        // Centered on x 245 and scaled by alpha about its own middle, so the panel grows from
        // nothing as it fades in.
        b.draw(instructionPanel, 245 - a.w(instructionPanel) / 2, 200, a.w(instructionPanel) / 2, a.h(instructionPanel) / 2, a.w(instructionPanel), a.h(instructionPanel), alpha, alpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    private void gameOver(){
        gameOver = true;
        transition.start(0);
    }
}
