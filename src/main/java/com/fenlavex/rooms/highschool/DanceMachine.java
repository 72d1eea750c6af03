/*
 * A dance machine on a 203-unit-wide stretch of the room floor, with machines 221 units apart by
 * index. While the player's centre is over it, a press on the feature circle starts dancing: input
 * is taken from the room's handler, the pet is snapped onto the machine and arrow symbols begin
 * scrolling across its screen. A direction press while a symbol sits in the hit window judges that
 * symbol, paying coins and playing a dance move on a match, or flashing the lines red otherwise.
 * Pressing the feature circle again stops the dance and returns input.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;

public class DanceMachine extends BaseClass {

    static final float WIDTH = 203;

    float posX;
    Highschool h;
    Array<Symbol> symbols = new Array<>();
    Circle[] buttonBounds = new Circle[4];

    boolean active;
    int index;

    float symbolCD;

    Color lineColor = new Color();
    float lineLight;

    Vector3 tmp = new Vector3();

    public DanceMachine(Game game, Highschool h, int index){
        super(game);
        this.index = index;
        this.h = h;
        // Index 0 starts at 1431 and index 1 at 1652.
        posX = 1431 + index * 221;

        buttonBounds[0] = h.input.leftCirc;
        buttonBounds[1] = h.input.rightCirc;
        buttonBounds[2] = h.input.downCirc;
        buttonBounds[3] = h.input.upCirc;
    }

    public void update(float x, float y, boolean justTouched, float delta){
        this.x = x;
        this.y = y;
        this.justTouched = justTouched;
        this.delta = delta;

        if(active) updateMachine();

        // While this machine is in use, only the exit press is checked, and the return skips the
        // start check below.
        if(h.dancing && active && index == h.danceMachineIndex){
            if(justTouched && h.multiFeatureCirc.contains(x, y)) stopDancing();
            return;
        }

        // The player's horizontal centre must lie inside the machine's width.
        if(!active && !h.cannonFlying && h.bounds.x + h.bounds.width / 2 > posX && h.bounds.x + h.bounds.width / 2 < posX + WIDTH) {
            h.canDance = true;
            if(justTouched && h.multiFeatureCirc.contains(x, y)) {
                h.dancing = true;
                h.danceMachineIndex = index;
                active = true;
                h.input.resetPointers();
                Gdx.input.setInputProcessor(null);
                g.pet.spine.setAnimation("dance_idle", true);
                h.bounds.setPosition(posX + WIDTH / 2f - h.bounds.width / 2, 245);
            }
        }
    }

    void stopDancing(){
        active = false;
        h.dancing = false;
        h.interractCD = 0.5f;
        h.input.setActive();
        h.jump();
    }

    private void updateMachine(){
        for(int i = symbols.size - 1; i >= 0; i--){
            Symbol s = symbols.get(i);
            s.update();
            if(!s.active) symbols.removeIndex(i);
        }

        lineLight -= delta * 3;

        if((symbolCD -= delta) < 0){
            symbols.add(new Symbol());
            // The gap before the next symbol is 2.3 seconds, or 0.7 seconds with a one-in-five
            // chance.
            symbolCD = Math.max(0.5f, 2.3f - (MathUtils.randomBoolean(0.2f) ? 1.6f : 0f) );
        }

        if(justTouched && active && h.dancing && h.danceMachineIndex == index){
            for(int i = 0; i < 4; i++){
                if(buttonBounds[i].contains(x, y)){
                    h.input.onPressedButton(i);
                    for(Symbol s: symbols){
                        if(s.matched) continue;
                        // The hit window of 29 to 89 on the 118-wide screen matches the two lines
                        // drawn 30 units either side of the screen's centre at 59.
                        if(s.symbolX > 29 && s.symbolX < 89){
                            s.setMatched();
                            s.setShrink();
                            lineLight = 1.5f;

                            if(s.type == i){
                                lineColor.set(0x26f92fff);
                                g.addCoins(5);
                                h.coinManager.addCoins(5, posX + 203/2f, 374);
                                g.playSound(a.coinS);
                                g.playSound(h.symbolSound[s.type]);
                                // This maps the symbol's direction to the number of the dance
                                // animation that gets played.
                                int pos = new int[]{2, 1, 3, 0}[s.type];
                                g.pet.spine.setAnimation("dance" + pos, false);
                                g.pet.spine.addAnimation("dance_idle", true);
                            }else{
                                lineColor.set(0xfd2222ff);
                            }
                            // Only the first unmatched symbol in the window is judged, and the
                            // return also skips the remaining buttons.
                            return;
                        }
                    }
                }
            }
        }
    }

    public void draw(){
        b.draw(h.dancemachineR, posX, 151);
        if(active){
            b.draw(a.blackR, posX + 42, 343, 118, 62);

            if(lineLight > 0){
                b.setColor(lineColor);
                m.drawTexture(h.danceLineR, posX + 203/2f - 30, 374, 1 + lineLight * 1.2f, 1 + lineLight * 0.1f, 0);
                m.drawTexture(h.danceLineR, posX + 203/2f + 30, 374, 1 + lineLight * 1.2f, 1 + lineLight * 0.1f, 0);
                b.setColor(Color.WHITE);
            }else{
                m.drawTexture(h.danceLineR, posX + 203/2f - 30, 374);
                m.drawTexture(h.danceLineR, posX + 203/2f + 30, 374);
            }

            // clip the symbols to the machine's screen
            b.flush();
            // Flushing before enabling the scissor test keeps earlier draws unclipped, and
            // flushing again before disabling it makes sure the symbols are drawn while the clip
            // is on.
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            tmp.set(posX +42, 343, 0);
            // The screen corner is projected into an 800 by 480 viewport and then scaled to
            // pixels. The clip size is divided by the camera zoom so that it matches the on-screen
            // size.
            Vector3 pos = h.cam.project(tmp, 0, 0, 800f, 480f);
            Gdx.gl.glScissor((int)(pos.x * Tools.Sx), (int)(pos.y * Tools.Sy), (int)(118 / h.cam.zoom * Tools.Sx),
                    (int)(62 / h.cam.zoom * Tools.Sy));
            for(Symbol s: symbols) {
                s.draw(posX + 42, 343 + 62 / 2f);
            }
            b.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        }
    }

    class Symbol{

        boolean matched, active = true;
        boolean shrink;
        float size = 1;

        //0 is left, 1 is right, 2 is down, 3 is up
        int type = MathUtils.random(3);

        /**
         * Each symbol starts just off the screen's left edge, with its right edge at 0.
         */
        float symbolX = -a.w(h.danceArrowR[type]) / 2f;

        public void setMatched(){
            matched = true;
        }

        void setShrink(){
            shrink = true;
        }

        void update(){
            // Symbols scroll at 100 units per second and stop moving once they begin shrinking.
            if(!shrink) symbolX += delta * 100;

            if(symbolX > a.w(h.danceArrowR[type]) / 2f + 118) active = false;
            // A symbol that leaves the hit window unjudged is marked matched, so it can no longer
            // be hit and gives no reward.
            if(!matched && symbolX > 118 - 29) matched = true;

            // A judged symbol shrinks away over half a second.
            if(shrink && (size -= delta * 2) < 0){
                size = 0;
                active = false;
            }
        }

        void draw(float x, float y){
            m.drawTexture(h.danceArrowR[type], symbolX + x, y, size * 0.95f, 0);
        }
    }
}
