/*
 * Records a room, category and item triple under the shared game context; draw does nothing.
 */
package com.fenlavex.utils;

import com.fenlavex.moy6.Game;

public class Breadcrumb extends BaseClass {

    public int room, item, category;
    public static final int CLOSET = 22;

    /**
     * Arguments arrive as room, category, item, which is not the order the fields are declared in.
     */
    public Breadcrumb(Game game, int room, int category, int item) {
        super(game);
        this.room = room;
        this.category = category;
        this.item = item;
    }

    public void draw() {
    }
}
