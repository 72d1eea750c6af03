/*
 * A bomb on a board tile and the flames it makes. The constructor blocks the tile, and update()
 * counts down a 2-second fuse before calling detonate() exactly once. detonate() frees the tile
 * and spreads out in four directions for up to power tiles. It adds an Explosion for each empty
 * tile and stops at the first non-empty one, where checkForExplosion() destroys a crate or chains
 * into another bomb. Each Explosion constructor detonates any bomb on its own tile, so chains
 * spread at once. Explosions advance one frame every 0.08 s and can kill during frames 0–3. Once
 * all have reached frame 7, the list is cleared and the bomb becomes inactive.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

class Bomb extends Entity {
    int tileX, tileY;
    int playerIndex;
    int power;
    boolean active;

    boolean exploded;

    Vector2 pos = new Vector2();

    /**
     * Fuse in seconds; the bomb detonates on the first update where this reaches zero or less.
     */
    float fuseT = 2;

    Array<Explosion> explosions = new Array<>();

    Bomb(Bomber room, int tileX, int tileY, int playerIndex, int power) {
        super(room);
        this.tileX = tileX;
        this.tileY = tileY;
        this.playerIndex = playerIndex;
        this.power = power;

        active = true;

        // Blocks the tile while the fuse burns; detonate() clears it again.
        room.tileBlocked[tileX][tileY] = true;

        pos.set(room.getX(tileX), room.getY(tileY));
        comparableY = pos.y;
    }

    public void drawExplosionDebug() {
        for (Explosion e : explosions) {
            e.drawDebug();
        }
    }

    @Override
    void update(float delta) {
        this.delta = delta;

        fuseT -= delta;
        if (fuseT <= 0 && !exploded) {
            detonate();
        }

        // Becomes false if any explosion is still below frame 7. An empty list leaves it true, so
        // the size check below keeps an unexploded bomb active.
        boolean explosionsFinished = true;
        for (Explosion e : explosions) {
            e.update();
            if (e.frame < 7) {
                explosionsFinished = false;
            }
        }

        if (explosionsFinished) {
            if (explosions.size > 0) {
                // In single player the room's per-player counter is reduced here; multiplayer
                // skips it.
                if (!room.multiplayer)
                    room.reduceBombsActive(playerIndex);

                explosions.clear();
                active = false;
            }
        }
    }

    private void detonate() {
        // Needed because the first Explosion sits on this bomb's own tile, and its constructor
        // calls detonate() on this bomb again. Since exploded is set before the loops, that nested
        // call returns at once.
        if (exploded) {
            return;
        }

        exploded = true;

        game.g.playSound(room.explosion1S, 0.7f);

        // Only bombs owned by the local player lower room.bombsActive.
        if (playerIndex == room.player.index) {
            --room.bombsActive;
        }

        // Cleared before the loops because the left loop starts at tileX itself and tests that
        // tile with tileEmpty.
        room.tileBlocked[tileX][tileY] = false;

        // Example: with power 2 at (4,4), the left loop covers x = 4, 3, 2, the right loop 5, 6,
        // and the vertical loops y = 3, 2 and 5, 6. Only the left loop includes the centre, so the
        // centre gets one flame. Each loop stops at the first non-empty tile, which gets a flame
        // only through checkForExplosion.
        for (int x = tileX; x >= tileX - power; --x) {
            if (!room.tileEmpty(x, tileY)) {
                checkForExplosion(x, tileY);
                break;

            } else {
                /** Spawn explosion */
                explosions.add(new Explosion(x, tileY));
            }
        }
        for (int x = tileX + 1; x <= tileX + power; ++x) {
            if (!room.tileEmpty(x, tileY)) {
                checkForExplosion(x, tileY);
                break;

            } else {
                /** Spawn explosion */
                explosions.add(new Explosion(x, tileY));
            }
        }
        for (int y = tileY - 1; y >= tileY - power; --y) {
            if (!room.tileEmpty(tileX, y)) {
                checkForExplosion(tileX, y);
                break;

            } else {
                /** Spawn explosion */
                explosions.add(new Explosion(tileX, y));
            }
        }
        for (int y = tileY + 1; y <= tileY + power; ++y) {
            if (!room.tileEmpty(tileX, y)) {
                checkForExplosion(tileX, y);
                break;

            } else {
                /** Spawn explosion */
                explosions.add(new Explosion(tileX, y));
            }
        }
    }

    private void checkForExplosion(int x, int y) {
        // A crate found there gives 5 coins only for the local player's bombs, and destroyCrate()
        // also puts a flame on the crate tile.
        Block block = room.getCrate(x, y);
        if (block != null) {
            if (playerIndex == room.player.index) {
                room.addCoins(5, room.getX(x), room.getY(y));
            }
            destroyCrate(block);
        }

        /** Explosion chain reaction. */
        if (room.tileIsBomb(x, y)) {
            explosions.add(new Explosion(x, y));
        }
    }

    private void destroyCrate(Block block) {
        block.destroyed= true;
        explosions.add(new Explosion(block.tileX, block.tileY));
    }

    @Override
    void draw() {
        if (!exploded) {
            // The fourth argument swings between 0.92 and 1.08 as the fuse burns, repeating every
            // 360/270 ≈ 1.33 s.
            game.drawTexture(room.bombR, 5 + pos.x, 3 + pos.y, 1 + MathUtils.cosDeg(fuseT * (45*6)) * .08f, 0);

        } else {
            for (Explosion e : explosions) {
                e.draw();
            }
        }
    }

    private void onPlayerDeath() {
        room.player.died();

        // A death in multiplayer waits 4 s and checks for a winner; single player waits 2 s.
        if (room.multiplayer) {
            room.playerDeathT = 4.0f;
            room.checkForVictory();

        } else {
            room.playerDeathT = 2.0f;
        }
    }

    class Explosion {
        /**
         * Collision circle of radius 23, centred on the flame's tile.
         */
        Circle bounds = new Circle(0, 0, 23);
        int tileX, tileY;
        float posX, posY;

        int frame;
        float frameT;


        Explosion(int tileX, int tileY) {
            this.tileX = tileX;
            this.tileY = tileY;

            posX = room.getX(tileX);
            posY = room.getY(tileY);

            bounds.setPosition(posX, posY);

            // An indexed loop over room.bombs, detonating every bomb on this tile as soon as the
            // flame is created.
            for (int i = 0; i < room.bombs.size; ++i) {
                Bomb bomb = room.bombs.get(i);

                if (bomb.tileX == tileX && bomb.tileY == tileY) {
                    bomb.detonate();
                }
            }
        }

        public void drawDebug() {
            room.debug.circle(bounds.x, bounds.y, bounds.radius);
        }

        void update() {
            frameT += delta;
            // At most one frame step per update, and frameT resets to 0 rather than carrying over.
            // Frames 0–6 are drawn and frame 7 marks the flame as finished, which takes at least 7
            // × 0.08 = 0.56 s.
            if (frameT > 0.08f) {
                ++frame;
                frameT = 0;
            }

            if (Intersector.overlaps(bounds, room.player.bounds)) {
                if (room.player.immortalT <= 0 && !room.player.dead) {
                    // Only frames 0–3, the first 0.32 s or more, are lethal.
                    if (frame < 4)
                        onPlayerDeath();
                }
            }

            if (!room.multiplayer)
                updateBots();
        }

        private void updateBots() {
            // Visits a fixed four player slots, so room.players must hold at least four entries.
            for (int i = 0; i < 4; ++i) {
                Player p = room.players.get(i);

                if (p != room.player && Intersector.overlaps(bounds, p.bounds)) {
                    if (p.immortalT <= 0 && !p.dead) {
                        if (frame < 4) {
                            p.died();

                            // The 25-coin reward for a bot kill goes only to the local player's
                            // bombs and is shown at the local player's position.
                            if (playerIndex == room.player.index) {
                                room.addCoins(25, room.player.pos.x, room.player.pos.y);
                            }

                            room.playerDeathT = 4.0f;
                            room.checkForVictory();
                        }
                    }
                }
            }
        }

        void draw() {
            if (frame < 7) {
                game.drawTexture(room.explosionR[frame], posX, posY);
            }
        }
    }
}
