/*
 * A computer opponent that steers one Player around a 9×9 board, tiles 0–8. Each frame update()
 * records the current tile and makes a new decision every 0.1 s. It then moves the player at
 * direction × 90 degrees, or idles once it is centred on its tile. takeDecision() builds the
 * walkable directions and removes those facing a threatening bomb. If the bot is in danger, it
 * flees. Otherwise it drops a bomb when an opponent is in line within 2 tiles or a crate is next
 * to it, heads toward crates up to 3 tiles away, or walks randomly for 2–5 tiles, using a short
 * tile history to catch back-and-forth pacing.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class Bot {
    /**
     * Direction codes. Multiplied by 90 they give the movement angle: RIGHT 0°, UP 90° (tileY +
     * 1), LEFT 180°, DOWN 270°.
     */
    static final int RIGHT = 0;
    static final int UP = 1;
    static final int LEFT = 2;
    static final int DOWN = 3;
    /**
     * Serves both as the crate search range and as the size of the tilesVisited history.
     */
    static final int TILES_TO_SEARCH = 3;

    /**
     * Values stored in action, which takeDecision() reads to decide whether to keep its current
     * course.
     */
    static int MOVE_TO_CRATE = 1;
    static int MOVE_RANDOMLY = 2;
    static int STAND_STILL = 3;
    static int WAITING_TO_DROP_BOMB = 4;
    static int AVOID_BOMB = 5;

    Bomber bomber;
    Player player;

    /**
     * Raised by dropBomb() and zeroed by reset(); canDropBomb() requires it to be zero or less, so
     * the bot places one bomb at a time.
     */
    int bombsActive;

    float decisionT;

    int tileX, tileY;

    int solution;

    int prevTileX, prevTileY;

    /**
     * For each direction, the threatening bomb's fuse plus 0.32, or 0 when there is none; only the
     * "greater than 0" test is read.
     */
    float[] blacklistT = new float[4];

    int direction;
    boolean moving;

    Array<Integer> possibleDirections = new Array<>(), nearbyCrates = new Array<>();

    /**
     * The first three new tiles are appended in order. After that, each new tile is inserted at
     * index 0 and the last entry is popped.
     */
    Array<TileVisited> tilesVisited = new Array<>();

    int action;

    /**
     * tilesMovedRandomly counts tile changes made during MOVE_RANDOMLY, and the random walk goes
     * on until it reaches tilesToMoveRandomly.
     */
    int tilesMovedRandomly, tilesToMoveRandomly;

    /**
     * Re-rolled with a 70% chance each time the bot starts fleeing; when false, getSafeDir()
     * returns -1 and the flight direction is random.
     */
    boolean shouldAvoidOtherBombs;

    Bot(Bomber room, Player player) {
        this.bomber = room;
        this.player = player;
    }

    void update(float delta) {
        if (player.dead) {
            return;
        }

        setCurrentTile();

        decisionT -= delta;
        // Resets to a flat 0.1 s, but the back-and-forth branch pushes the next decision out to
        // 1.3 s.
        if (decisionT < 0) {
            decisionT = 0.1f;
            takeDecision();
        }

        if (moving) {
            player.moveInDirection(direction * 90);
        } else {
            // Even when stopped, the player keeps walking until it is within delta × 120 of the
            // tile centre, for example 2 units at delta = 1/60. Only then does it play the idle
            // animation.
            if (player.pos.dst(player.tCenterX, player.tCenterY) > delta * 2 * 60) {
                player.moveInDirection(direction * 90);
            } else {
                player.charActive.setAnimation("idle", true);
            }
        }
    }

    private void takeDecision() {
        possibleDirections.clear();
        addPossibleDirections();

        // bombInProximity() both detects danger and removes the threatened directions, so it must
        // run after addPossibleDirections().
        boolean inDanger = bombInProximity();

        if (inDanger && player.immortalT <= 0) {
            debugLog("-------------------");
            debugLog("!! inDanger !!");

            int safeDirection = getSafeDir();

            // Keeps the current flight direction while it is still open and either no safe
            // direction exists or it already is the safe one. This stops the heading from being
            // re-rolled every 0.1 s.
            if (action == AVOID_BOMB && possibleDirections.contains(direction, true)) {
                if (safeDirection == -1 || direction == safeDirection)
                    return;
            }

            if (possibleDirections.size == 0) {
                moving = false;
                action = STAND_STILL;
                return;
            }

            shouldAvoidOtherBombs = MathUtils.randomBoolean(0.7f);

            // A random open direction is the fallback, overridden below when a safe neighbour was
            // found.
            direction = possibleDirections.random();

            if (safeDirection != -1) {
                direction = safeDirection;
            }

            action = AVOID_BOMB;
            moving = true;

            return;
        }

        // Outside danger, directions into any bomb's cross are dropped first, so crate hunting and
        // random walks avoid blast tiles.
        removeHarmfulDirections();

        boolean nearbyPlayers = scanForNearbyPlayers();
        boolean nextToCrate = nextToCrate();
        boolean nearbyCrates = checkForCrates();

        debugLog("-------------------");
        if (nearbyPlayers) {
            debugLog("-- Player Nearby");
        }
        if (nextToCrate) {
            debugLog("-- Next To Crate");
        }
        if (nearbyCrates) {
            debugLog("-- Crate Nearby");
        }
        debugLog("-- Action: " + action);

        // Priority: opponent in range, then an adjacent crate (both only if a bomb can be placed),
        // then crates further away, then a random walk.
        if (nearbyPlayers && canDropBomb()) {
            dropBomb();

        } else if (nextToCrate && canDropBomb()) {
            dropBomb();

        } else if (nearbyCrates) {
            // Keeps walking if it is already heading to a crate and the current direction still
            // leads to one.
            if (action == MOVE_TO_CRATE) {
                if (this.nearbyCrates.contains(direction, true)) {
                    return;
                }
            }

            action = MOVE_TO_CRATE;
            moving = true;

            direction = this.nearbyCrates.random();

        } else {
            if (possibleDirections.size == 0) {
                moving = false;
                action = STAND_STILL;
                return;
            }

            if (action == MOVE_RANDOMLY) {
                // Continues the random walk while the direction is open and the target tile count
                // has not been reached.
                if (possibleDirections.contains(direction, true) && tilesMovedRandomly < tilesToMoveRandomly)
                    return;
            }

            /** Check if we're walking back and forth */
            if (tilesVisited.size > TILES_TO_SEARCH - 1) {
                // Example: after moving A → B → A the history is [A, B, A]. Entries 0 and 2 match,
                // so the bot pauses for 1.3 s. The blacklisted flag stops that same entry from
                // triggering again.
                if (!tilesVisited.get(0).blacklisted && tilesVisited.get(0).sameTileAs(tilesVisited.get(TILES_TO_SEARCH - 1))) {
                    debugLog("We were walking back and forth, waiting some time to decide new action");
                    tilesVisited.get(0).blacklisted = true;
                    decisionT = 1.3f;
                    action = STAND_STILL;
                    moving = false;
                    return;
                }
            }

            tilesMovedRandomly = 0;
            // Walk length is 2 to 5 tiles, both ends included.
            tilesToMoveRandomly = MathUtils.random(2, 5);

            action = MOVE_RANDOMLY;
            moving = true;

            direction = possibleDirections.random();
        }
    }

    void reset() {
        bombsActive = 0;
    }

    private boolean canDropBomb() {
        if (player.constipatedT > 0)
            return false;

        // No bomb while constipatedT is positive, while another of its bombs counts as active, or
        // on a tile that is already blocked.
        return bombsActive <= 0 && !bomber.tileBlocked[tileX][tileY];
    }

    private void dropBomb() {
        bomber.addBomb(tileX, tileY, player.index, player.bombPower);
        ++bombsActive;
    }

    /**
     * Checks neighbours in the order right, left, up, down, and returns the first open one outside
     * every bomb's cross, or -1.
     */
    private int getSafeDir() {
        if (!shouldAvoidOtherBombs)
            return -1;

        if (possibleDirections.contains(RIGHT, true)) {
            if (tileSafe(tileX + 1, tileY)) {
                return RIGHT;
            }
        }

        if (possibleDirections.contains(LEFT, true)) {
            if (tileSafe(tileX - 1, tileY)) {
                return LEFT;
            }
        }

        if (possibleDirections.contains(UP, true)) {
            if (tileSafe(tileX, tileY + 1)) {
                return UP;
            }
        }

        if (possibleDirections.contains(DOWN, true)) {
            if (tileSafe(tileX, tileY - 1)) {
                return DOWN;
            }
        }

        return -1;
    }

    private void removeHarmfulDirections() {
        if (!tileSafe(tileX + 1, tileY)) {
            possibleDirections.removeValue(RIGHT, true);
        }
        if (!tileSafe(tileX - 1, tileY)) {
            possibleDirections.removeValue(LEFT, true);
        }
        if (!tileSafe(tileX, tileY + 1)) {
            possibleDirections.removeValue(UP, true);
        }
        if (!tileSafe(tileX, tileY - 1)) {
            possibleDirections.removeValue(DOWN, true);
        }
    }

    private boolean nextToCrate() {
        // The four neighbours are left, right, down and up; block type 1 is the only type treated
        // as a crate.
        int[] x = new int[]{tileX - 1, tileX + 1, tileX, tileX};
        int[] y = new int[]{tileY, tileY, tileY - 1, tileY + 1};

        for (int i = 0; i < 4; ++i) {
            Block block = getBlock(x[i], y[i]);
            if (block != null && block.type == 1) {
                return true;
            }
        }

        return false;
    }

    private boolean scanForNearbyPlayers() {
        for (int i = 0; i < 4; ++i) {
            if (i == player.index)
                continue;

            Player p = bomber.players.get(i);
            if (p.dead)
                continue;

            // Matches any living opponent in the same row or column within 2 tiles with no block
            // on the tiles between.
            if (inLoS(p.tileX, p.tileY, 2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For each open direction, looks up to TILES_TO_SEARCH tiles ahead and collects the directions
     * that lead to a crate.
     */
    boolean checkForCrates() {
        nearbyCrates.clear();

        if (possibleDirections.contains(RIGHT, true)) {
            if (crateInDirection(true, 1, TILES_TO_SEARCH)) {
                nearbyCrates.add(RIGHT);
            }
        }

        if (possibleDirections.contains(LEFT, true)) {
            if (crateInDirection(true, -1, TILES_TO_SEARCH)) {
                nearbyCrates.add(LEFT);
            }
        }

        if (possibleDirections.contains(UP, true)) {
            if (crateInDirection(false, 1, TILES_TO_SEARCH)) {
                nearbyCrates.add(UP);
            }
        }

        if (possibleDirections.contains(DOWN, true)) {
            if (crateInDirection(false, -1, TILES_TO_SEARCH)) {
                nearbyCrates.add(DOWN);
            }
        }

        return nearbyCrates.size > 0;
    }

    private Integer getDirection(int tileX, int tileY) {
        if (this.tileX == tileX) {
            return tileY > this.tileY ? UP : DOWN;

        } else {
            return tileX > this.tileX ? RIGHT : LEFT;
        }
    }

    private void addPossibleDirections() {
        if (canMoveRight()) {
            possibleDirections.add(RIGHT);
        }
        if (canMoveLeft()) {
            possibleDirections.add(LEFT);
        }
        if (canMoveUp()) {
            possibleDirections.add(UP);
        }
        if (canMoveDown()) {
            possibleDirections.add(DOWN);
        }
    }

    private boolean bombInProximity() {
        // Standing on a bomb counts as danger even though no direction gets blacklisted for it.
        Bomb bomb = getBomb(tileX, tileY);
        if (bomb != null) {
            return true;
        }

        blacklistT[RIGHT] = bombInDirection(true, 1);
        blacklistT[LEFT] = bombInDirection(true, -1);
        blacklistT[UP] = bombInDirection(false, 1);
        blacklistT[DOWN] = bombInDirection(false, -1);

        boolean inProximity = false;

        for (int i = 0; i < 4; ++i) {
            if (blacklistT[i] > 0) {
                if (possibleDirections.removeValue(i, true)) {
                    debugLog("Removed value from possibleDirections: " + i);
                }
                inProximity = true;
            }
        }

        return inProximity;
    }

    /**
     * Off-board and empty tiles are skipped. The first block found decides the result, so a crate
     * behind another block is not reported.
     */
    private boolean crateInDirection(boolean horizontal, int direction, int distance) {
        for (int i = 1; i < distance + 1; ++i) {
            int tileX = this.tileX;
            if (horizontal) {
                tileX += i * direction;
            }

            int tileY = this.tileY;
            if (!horizontal) {
                tileY += i * direction;
            }

            if (tileExists(tileX, tileY)) {
                Block b = getBlock(tileX, tileY);
                if (b != null) {
                    // The first block in this direction decides whether a crate is reachable
                    return b.type == 1;
                }
            }
        }

        return false;
    }

    private float bombInDirection(boolean horizontal, int direction) {
        // Scans steps 0–8 from the bot's own tile. The 0.32 added to the fuse equals the 4 lethal
        // frames × 0.08 s of Bomb.Explosion.
        for (int i = 0; i < 9; ++i) {
            int tileX = this.tileX;
            if (horizontal) {
                tileX += i * direction;
            }

            int tileY = this.tileY;
            if (!horizontal) {
                tileY += i * direction;
            }

            if (tileExists(tileX, tileY)) {
                Bomb b = getBomb(tileX, tileY);

                if (b != null) {
                    if (inLoS(b.tileX, b.tileY, 9)) {
                        if (inLethalRange(b)) {
                            return b.fuseT + 0.32f;
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * True for the same tile, or for the same row or column within distance with no block on the
     * scanned tiles. Example: from (2,2) to (2,4) with distance 2, it checks (2,3) and (2,4).
     */
    private boolean inLoS(int tileX, int tileY, int distance) {
        if (this.tileX == tileX && this.tileY == tileY)
            return true;

        if (this.tileX != tileX && this.tileY != tileY)
            return false;

        if (tileX == this.tileX) {
            int direction = tileY > this.tileY ? 1 : -1;

            int tiles = Math.min(distance, Math.abs(this.tileY - tileY));
            for (int i = 1; i < tiles + 1; ++i) {
                if (getBlock(this.tileX, this.tileY + i * direction) != null)
                    return false;
            }
        }

        if (tileY == this.tileY) {
            int direction = tileX > this.tileX ? 1 : -1;

            int tiles = Math.min(distance, Math.abs(this.tileX - tileX));
            for (int i = 1; i < tiles + 1; ++i) {
                if (getBlock(this.tileX + i * direction, this.tileY) != null)
                    return false;
            }
        }

        if (this.tileX == tileX && Math.abs(this.tileY - tileY) <= distance)
            return true;

        if (this.tileY == tileY && Math.abs(this.tileX - tileX) <= distance)
            return true;

        return false;
    }

    /**
     * Each axis is tested on its own; callers pass only bombs in line with the bot. Example: a
     * bomb at (4,4) with power 2 and the bot at (6,4) gives 6 > 4 and 6 ≤ 6, so true.
     */
    private boolean inLethalRange(Bomb bomb) {
        if (tileX > bomb.tileX && tileX <= bomb.tileX + bomb.power)
            return true;

        if (tileX < bomb.tileX && tileX >= bomb.tileX - bomb.power)
            return true;

        if (tileY > bomb.tileY && tileY <= bomb.tileY + bomb.power)
            return true;

        if (tileY < bomb.tileY && tileY >= bomb.tileY - bomb.power)
            return true;

        return false;
    }

    private Bomb getBomb(int x, int y) {
        for (Bomb bomb : bomber.bombs) {
            if (bomb.tileX == x && bomb.tileY == y) {
                return bomb;
            }
        }

        return null;
    }

    private void setCurrentTile() {
        tileX = player.tileX;
        tileY = player.tileY;

        // The history and the random-walk count change only on a tile change. prevTileX/Y start at
        // 0, so a start at (0,0) is not recorded until the bot moves.
        if (prevTileX != tileX || prevTileY != tileY) {
            if (tilesVisited.size < TILES_TO_SEARCH) {
                tilesVisited.add(new TileVisited(tileX, tileY));

            } else {
                tilesVisited.insert(0, new TileVisited(tileX, tileY));
                tilesVisited.pop();
            }

            if (action == MOVE_RANDOMLY) {
                ++tilesMovedRandomly;
            }

            prevTileX = tileX;
            prevTileY = tileY;
        }
    }

    /**
     * An immortal bot treats every tile as safe. Otherwise a tile is unsafe if it lies in any
     * bomb's cross of arm length power, bomb tile included, using coordinates only. Example: a
     * bomb at (4,4) with power 1 covers (3..5, 4) and (4, 3..5).
     */
    private boolean tileSafe(int x, int y) {
        if (player.immortalT > 0)
            return true;

        for (Bomb b : bomber.bombs) {
            for(int c = (b.tileX - b.power); c <= b.tileX + b.power; ++c) {
                if (x == c && y == b.tileY) {
                    return false;
                }
            }

            for(int r = (b.tileY - b.power); r <= b.tileY + b.power; ++r) {
                if (x == b.tileX && y == r) {
                    return false;
                }
            }
        }

        return true;
    }

    /** Collision */

    boolean canMoveRight() {
        return canWalkOnTile(tileX + 1, tileY);
    }

    boolean canMoveLeft() {
        return canWalkOnTile(tileX - 1, tileY);
    }

    boolean canMoveDown() {
        return canWalkOnTile(tileX, tileY - 1);
    }

    boolean canMoveUp() {
        return canWalkOnTile(tileX, tileY + 1);
    }

    boolean canWalkOnTile(int x, int y) {
        return tileEmpty(x, y);
    }

    /**
     * Off-board tiles are never walkable and unblocked tiles always are. A blocked tile is
     * walkable only while godWalkT is positive and the tile holds a bomb.
     */
    boolean tileEmpty(int x, int y) {
        if (!tileExists(x, y))
            return false;

        if (!bomber.tileBlocked[x][y])
            return true;

        if (player.godWalkT > 0) {
            if (bomber.tileIsBomb(x, y))
                return true;
        }

        return false;
    }

    /**
     * Linear search of bomber.blocks; returns null off the board or when no block is on the tile.
     */
    Block getBlock(int x, int y) {
        if (!tileExists(x, y)) {
            return null;
        }

        for (int i = 0; i < bomber.blocks.size; ++i) {
            Block b = bomber.blocks.get(i);

            if (b.tileX == x && b.tileY == y)
                return b;
        }

        return null;
    }

    /**
     * The board is 9×9, with indices 0 to 8 on both axes.
     */
    boolean tileExists(int x, int y) {
        return x >= 0 && x <= 8 && y >= 0 && y <= 8;
    }

    class TileVisited {
        int tileX, tileY;
        boolean blacklisted;

        TileVisited(int tileX, int tileY) {
            this.tileX = tileX;
            this.tileY = tileY;
        }

        /**
         * Compares coordinates only and ignores the blacklisted flag.
         */
        public boolean sameTileAs(TileVisited tile) {
            return tileX == tile.tileX && tileY == tile.tileY;
        }
    }

    // Debug output is disabled
    void debugLog(String string) {
    }
}
