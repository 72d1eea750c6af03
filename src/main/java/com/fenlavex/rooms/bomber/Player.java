/*
 * Moves, animates and draws one bomber character on a grid of 50-unit tiles. The local player
 * moves through moveInDirection, which snaps movement to tile centers and slides around corners
 * using room.tileEmpty. Other players in a multiplayer room glide toward positions given to
 * setTargetPosition. update counts down timed buffs and curses, activatePowerup starts them, and
 * setVisualBuff sets display-only copies of their effects. loadSpineData must run before any
 * drawing, animation or skin call, since those use the three SpineObject views it creates.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

class Player extends Entity {
	/**
	 * Spawn points are the centers of the four corner tiles: (200,40) is tile (0,0) and (600,390)
	 * is tile (8,7). The index picks one, so it must be 0 to 3.
	 */
	final static float[] spawnLocX = {200,200,600,600};
	final static float[] spawnLocY = {40,390,390,40};
	final static String[] botNames = {"Luke", "Alice", "Claude", "Mary"};
	static final int DEFAULT_BOMB_POWER = 1, SPEED_DEFAULT = 110, SPEED_BOOST = 170, SPEED_CURSED = 50;
	/**
	 * Slide preferences for the corner-sliding helpers; 0 allows sliding either way. HORIZ_DOWN
	 * shares the value 1 with VERT_RIGHT and HORIZ_UP shares 2 with VERT_LEFT, and the helpers
	 * compare across these names.
	 */
	static final int VERT = 0, HORIZ = 0, HORIZ_DOWN = 1, HORIZ_UP = 2, VERT_RIGHT = 1, VERT_LEFT = 2;
	/**
	 * Type codes for setVisualBuff.
	 */
	static final int SHOW_SPEED = 0, SHOW_POISON = 1, SHOW_CLOUD = 2, SHOW_SHIELD = 3;
	static final int UP = 0, DOWN = 1, RIGHT = 2, LEFT = 3;
	float godWalkT, speedVisualVariation, constipatedT, invertT, immortalT, curseSpeedT, speedT, poisonT, speedSize,
			arrowT, arrowDeg, ghostDeg, angle, tCenterX, tCenterY;
	boolean showSpeed, showPoison, showCloud, showShield, active, dead, moving;
	int index, tileX, tileY, poisonF, bombPower = DEFAULT_BOMB_POWER, direction, score;
	Vector2 targetPos, pos, prevPos;
	Rectangle bounds;
	float speed = SPEED_DEFAULT;
	String name = "test";
	SpineObject charFront, charBack, charSide, charActive;

	Player (Bomber bomber, int index) {
		super(bomber);
		bounds = new Rectangle();
		targetPos = new Vector2();
		pos = new Vector2();
		prevPos = new Vector2();

		setIndex(index);

		active = true;
		name = game.g.name;
	}

	/**
	 * Puts the player on its spawn tile and lines up targetPos and the tile center with it; an
	 * index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public void setIndex (int index) {
		this.index = index;
		pos.set(spawnLocX[index], spawnLocY[index]);
		bounds.setPosition(pos.x, pos.y);
		targetPos.set(pos.x, pos.y);
		updateCurrentTile();
	}

	void loadSpineData () {
		// All three facing views start idle with the skin named after the index, and the front
		// view is shown first.
		charSide = new SpineObject(room.g, room.charSideD, "idle", 0.3f, "character" + index);
		charFront = new SpineObject(room.g, room.charFrontD, "idle", 0.3f, "character" + index);
		charBack = new SpineObject(room.g, room.charBackD, "idle", 0.3f, "character" + index);
		charActive = charFront;
		charActive.setPosition(pos.x, pos.y);
	}

	void setShadowActive (boolean active) {
		// A null attachment hides the shadow in every view; this is used while the walk-through
		// cloud is active.
		charSide.getSkel().setAttachment("side/shadow", (active ? "side/shadow" : null));
		charFront.getSkel().setAttachment("front/shadow", (active ? "front/shadow" : null));
		charBack.getSkel().setAttachment("back/shadow", (active ? "back/shadow" : null));
	}

	// Board tiles are 50 units wide; the tile center is derived from the tile index
	private void updateCurrentTile () {
		// Tile boundaries fall halfway between centers: x 224 gives tile 0 (center 200), while x
		// 225 gives tile 1 (center 250).
		tileX = MathUtils.floor((pos.x - 175) / 50);
		tileY = MathUtils.floor((pos.y - 15) / 50);
		tCenterX = tileX * 50 + 200;
		tCenterY = tileY * 50 + 40;
	}

	/**
	 * Maps an angle in degrees onto eight 45-degree sectors. Straight sectors move along one axis.
	 * Each diagonal sector tries its nearer axis first and falls back to the other when that move
	 * returns false. Example: 30 degrees tries moveRight(HORIZ_UP), then moveUp(VERT_RIGHT).
	 */
	public void moveInDirection (float angle) {
		this.angle = angle;
		// The invert curse turns the input around: 270 becomes 450, which is reduced to 90, so a
		// downward input moves up.
		if(invertT > 0) {
			this.angle += 180;
			if(this.angle > 360)
				this.angle %= 360;
		}
		if(this.angle > 337.5f || this.angle < 22.5f) {
			moveRight(HORIZ);
		} else if(this.angle >= 22.5f && this.angle < 67.5f) {
			if(this.angle < 45) {
				if(!moveRight(HORIZ_UP))
					moveUp(VERT_RIGHT);
			} else {
				if(!moveUp(VERT_RIGHT))
					moveRight(HORIZ_UP);
			}
		} else if(this.angle >= 67.5f && this.angle < 112.5f) {
			moveUp(VERT);
		} else if(this.angle >= 112.5f && this.angle < 157.5f) {
			if(this.angle < 135) {
				if(!moveUp(VERT_LEFT))
					moveLeft(HORIZ_UP);
			} else {
				if(!moveLeft(HORIZ_UP))
					moveUp(VERT_LEFT);
			}
		} else if(this.angle >= 157.5f && this.angle < 202.5f) {
			moveLeft(HORIZ);
		} else if(this.angle >= 202.5f && this.angle < 247.5f) {
			if(this.angle < 225) {
				if(!moveLeft(HORIZ_DOWN))
					moveDown(VERT_LEFT);
			} else {
				if(!moveDown(VERT_LEFT))
					moveLeft(HORIZ_DOWN);
			}
		} else if(this.angle >= 247.5f && this.angle < 292.5f) {
			moveDown(VERT);
		} else if(this.angle >= 292.5f && this.angle <= 337.5f) {
			if(this.angle < 315) {
				if(!moveDown(VERT_RIGHT))
					moveRight(HORIZ_DOWN);
			} else {
				if(!moveRight(HORIZ_DOWN))
					moveDown(VERT_RIGHT);
			}
		}
		// The walk animation is not started while the cloud is shown.
		if(godWalkT <= 0 && !showCloud)
			charActive.setAnimation("walk", true);
		// The bounds box is centered on pos.x with its bottom at pos.y. The tile is recomputed so
		// the next step checks the right neighbors.
		bounds.setPosition(pos.x - bounds.width / 2, pos.y);
		updateCurrentTile();
	}

	/**
	 * Nudges y toward the tile center so a horizontal move can enter the next row, clamping so it
	 * never overshoots. Returns false when y is already centered. It also returns false when the
	 * slide would go down and HORIZ_UP (same value as VERT_LEFT) was passed, or go up and
	 * HORIZ_DOWN was passed, which lets the caller try its other axis.
	 */
	boolean centerVertically (int horizPriority) {
		if(pos.y > tCenterY) {
			if(horizPriority == VERT_LEFT)
				return false;
			pos.y -= delta * speed;
			direction = Player.DOWN;
			charActive = charFront;
			if(pos.y < tCenterY)
				pos.y = tCenterY;
			return true;
		} else if(pos.y < tCenterY) {
			if(horizPriority == VERT_RIGHT)
				return false;
			pos.y += delta * speed;
			direction = Player.UP;
			charActive = charBack;
			if(pos.y > tCenterY)
				pos.y = tCenterY;
			return true;
		}
		return false;
	}

	/**
	 * Horizontal counterpart: slides x toward the tile center. It refuses a left slide when
	 * HORIZ_DOWN (equal to VERT_RIGHT) is passed and a right slide when HORIZ_UP (equal to
	 * VERT_LEFT) is passed.
	 */
	boolean centerHorizontally (int vertPriority) {
		if(pos.x > tCenterX) {
			if(vertPriority == HORIZ_DOWN)
				return false;
			charActive = charSide;
			direction = Player.LEFT;
			charSide.setFlipX(true);
			pos.x -= delta * speed;
			if(pos.x < tCenterX)
				pos.x = tCenterX;
			return true;
		} else if(pos.x < tCenterX) {
			if(vertPriority == HORIZ_UP)
				return false;
			charActive = charSide;
			direction = Player.RIGHT;
			charSide.setFlipX(false);
			pos.x += delta * speed;
			if(pos.x > tCenterX)
				pos.x = tCenterX;
			return true;
		}
		return false;
	}

	/**
	 * Steps right by delta * speed, judged against the tile held before the step. Up to the tile
	 * center the move always succeeds. Past it, the move succeeds only when the right tile is
	 * empty and y is centered. Otherwise x is clamped to the center: an open right tile turns the
	 * step into a vertical slide, and a blocked one returns false. Example: speed 110 at delta
	 * 0.05 moves 5.5, so x 195.5 passes, but in front of a wall 201 is pulled back to 200.
	 */
	boolean moveRight (int vertPriority) {
		direction = Player.RIGHT;
		boolean isRightEmpty = room.tileEmpty(tileX + 1, tileY);
		pos.x += delta * speed;
		charActive = charSide;
		charSide.setFlipX(false);
		if(pos.x < tCenterX) {
			return true;
		} else if(isRightEmpty && pos.y == tCenterY) {
			return true;
		} else {
			pos.x = tCenterX;
			if(pos.x == tCenterX && isRightEmpty) {
				return centerVertically(vertPriority);
			}
			return false;
		}
	}

	/**
	 * Mirror of moveRight, checking the left neighbor.
	 */
	boolean moveLeft (int vertPriority) {
		direction = Player.LEFT;
		boolean isLeftEmpty = room.tileEmpty(tileX - 1, tileY);
		pos.x -= delta * speed;
		charActive = charSide;
		charSide.setFlipX(true);
		if(pos.x > tCenterX) {
			return true;
		} else if(isLeftEmpty && pos.y == tCenterY) {
			return true;
		} else {
			pos.x = tCenterX;
			if(pos.x == tCenterX && isLeftEmpty) {
				return centerVertically(vertPriority);
			}
			return false;
		}
	}

	/**
	 * Same rules on the y axis, sliding toward the column center when the tile above is open.
	 */
	boolean moveUp (int horizPriority) {
		direction = Player.UP;
		boolean isUpEmpty = room.tileEmpty(tileX, tileY + 1);
		pos.y += delta * speed;
		charActive = charBack;
		if(pos.y < tCenterY) {
			return true;
		} else if(isUpEmpty && pos.x == tCenterX) {
			return true;
		} else {
			pos.y = tCenterY;
			if(pos.y == tCenterY && isUpEmpty) {
				return centerHorizontally(horizPriority);
			}
			return false;
		}
	}

	/**
	 * Downward counterpart of moveUp.
	 */
	boolean moveDown (int horizPriority) {
		direction = Player.DOWN;
		boolean isDownEmpty = room.tileEmpty(tileX, tileY - 1);
		pos.y -= delta * speed;
		charActive = charFront;
		if(pos.y > tCenterY) {
			return true;
		} else if(isDownEmpty && pos.x == tCenterX) {
			return true;
		} else {
			pos.y = tCenterY;
			if(pos.y == tCenterY && isDownEmpty) {
				return centerHorizontally(horizPriority);
			}
			return false;
		}
	}

	void setCharAnimation (String name) {
		charSide.setAnimation(name, true);
		charFront.setAnimation(name, true);
		charBack.setAnimation(name, true);
	}

	@Override
	void update (float delta) {
		this.delta = delta;
		// Other players in a multiplayer room glide toward targetPos instead.
		if(this != room.player && room.multiplayer) {
			enemyMovement();
		}
		comparableY = pos.y - 24;
		// Animation runs at double speed while a speed boost is active or shown.
		float animSpeed = (speedT > 0 || showSpeed) ? delta * 2 : delta;
		charActive.update(animSpeed);

		updatePowerups();
	}

	private void updatePowerups () {
		// Each timer counts down only while positive. When either speed effect expires, the
		// default speed comes back; when walk-through expires, the shadow comes back.
		if(speedT > 0) {
			speedT -= delta;
			if(speedT <= 0)
				speed = SPEED_DEFAULT;
		}
		if(curseSpeedT > 0) {
			curseSpeedT -= delta;
			if(curseSpeedT <= 0)
				speed = SPEED_DEFAULT;
		}
		if(constipatedT > 0) {
			constipatedT -= delta;
		}
		if(godWalkT > 0) {
			godWalkT -= delta;
			if(godWalkT <= 0) {
				setShadowActive(true);
			}
		}
		if(immortalT > 0) {
			immortalT -= delta;
		}
		if(invertT > 0) {
			invertT -= delta;
		}
		// The poison icon frame advances every 0.15 s through frames 0, 1 and 2, even when no icon
		// is shown.
		if((poisonT += delta) > 0.15f) {
			poisonT = 0;
			if(++poisonF > 2)
				poisonF = 0;
		}
	}

	private void enemyMovement () {
		if(moving) {
			// The stop distance scales with frame time: at delta 1/60 it is 2 units.
			float range = delta * 2 * 60;
			if(targetPos.dst(pos.x, pos.y) > range) {
				// The angle is treated as degrees, to match cosDeg and sinDeg below.
				angle = Tools.getAngle(pos.x, pos.y, targetPos.x, targetPos.y);
				setEnemyWalkAnimation();
				pos.x += MathUtils.cosDeg(angle) * delta * speed;
				pos.y += MathUtils.sinDeg(angle) * delta * speed;
			} else {
				moving = false;
				charActive.setAnimation("idle", true);
			}
		}
	}

	private void setEnemyWalkAnimation () {
		// Four 90-degree sectors pick the facing view; exactly 45 counts as right.
		if(angle >= 315 || angle <= 45) {
			direction = RIGHT;
			charActive = charSide;
			charSide.setFlipX(false);
		} else if(angle > 45 && angle <= 135) {
			charActive = charBack;
			direction = UP;
		} else if(angle > 135 && angle <= 225) {
			charActive = charSide;
			charSide.setFlipX(true);
			direction = LEFT;
		} else {
			charActive = charFront;
			direction = DOWN;
		}
		charActive.setAnimation("walk", true);
	}

	@Override
	void draw () {
		// A living player draws the cloud under the sprite, then the shield and poison icon above
		// it. Any active curse, or showPoison, shows the icon.
		if(!dead) {
			if(charActive != null) {
				charActive.setPosition(pos.x, pos.y);
				if(godWalkT > 0 || showCloud) {
					game.drawTexture(room.cloudR, pos.x, pos.y - 4);
				}
				charActive.draw();
				if(immortalT > 0 || showShield) {
					game.drawTexture(room.shieldR, pos.x, pos.y + 30);
				}
				if(constipatedT > 0 || invertT > 0 || curseSpeedT > 0 || showPoison)
					game.drawTexture(room.poisonR[poisonF], pos.x, pos.y + 32);
			}
		} else {
			// A dead player is drawn as a ghost facing its last direction in multiplayer unless
			// multiplayerSearch is set; otherwise it is drawn as a tombstone.
			if(room.multiplayer && !room.multiplayerSearch)
				drawGhost();
			else
				game.drawTexture(room.tombstoneR, pos.x, pos.y);
		}
		// Names are drawn for every player except the local one, centered in a 200-unit box. The
		// label sits lower over a single-player tombstone and is capped at y 475.
		if(name != null && this != room.player) {
			room.a.font.getData().setScale(0.3f);
			room.a.font.setColor(Color.WHITE);
			float namePosY;
			if(!dead || room.multiplayer)
				namePosY = pos.y + 95;
			else
				namePosY = pos.y + 45;
			if(namePosY > 475)
				namePosY = 475;
			room.a.font.draw(batch, name, pos.x - 100, namePosY, 200, Align.center, false);
		}
	}

	private void drawGhost () {
		// LEFT reuses the side ghost with the first flag set, matching how charSide is flipped for
		// left.
		switch (direction) {
			case UP:
				game.drawTexture(room.ghostBackR, pos.x, pos.y + 36);
				break;
			case DOWN:
				game.drawTexture(room.ghostFrontR, pos.x, pos.y + 36);
				break;
			case RIGHT:
				game.drawTexture(room.ghostSideR, pos.x, pos.y + 36);
				break;
			case LEFT:
				game.drawTexture(room.ghostSideR, pos.x, pos.y + 36, true, false, 1, 0);
				break;
		}
	}

	/**
	 * Shows a bobbing marker while arrowT is positive. Alpha equals the remaining time clamped to
	 * 1, so the marker fades over its last second, and it rises and falls 7 units as arrowDeg
	 * turns at 350 degrees per second.
	 */
	void drawArrow (float delta) {
		if(arrowT <= 0)
			return;
		arrowT -= delta;
		arrowDeg += delta * 350;
		room.b.setColor(1, 1, 1, MathUtils.clamp(arrowT, 0, 1));
		// Players 0 and 3 spawn at y 40 and get the marker 110 above; players 1 and 2 spawn at y
		// 390 and get it 40 below, with the second flag set.
		if(index == 0 || index == 3)
			game.drawTexture(room.arrowR, pos.x, pos.y + 110 + MathUtils.sinDeg(arrowDeg) * 7);
		else
			game.drawTexture(room.arrowR, pos.x, pos.y - 40 + MathUtils.sinDeg(arrowDeg) * 7, false, true, 1, 0);
		// The batch color is restored so later draws are not faded.
		room.b.setColor(Color.WHITE);
	}

	/**
	 * Sets the goal that enemyMovement steers toward on later updates.
	 */
	public void setTargetPosition (int x, int y) {
		active = true;
		moving = true;
		targetPos.set(x, y);
	}

	/**
	 * Returns the player to its spawn with default power and speed and no buffs. Bounds get a size
	 * only here (22 by 12, centered on pos.x), so reset must run before overlaps count. Animations
	 * are touched only once loadSpineData has created the views.
	 */
	public void reset () {
		bombPower = DEFAULT_BOMB_POWER;
		pos.set(spawnLocX[index], spawnLocY[index]);
		prevPos.set(pos.x, pos.y);
		bounds.setSize(22, 12);
		bounds.setPosition(pos.x - bounds.width / 2, pos.y);
		targetPos.set(pos.x, pos.y);
		speed = SPEED_DEFAULT;
		updateCurrentTile();
		dead = false;
		resetBuffs();
		if(charActive != null) {
			charActive = charFront;
			setCharAnimation("idle");
			setShadowActive(true);
		}
	}

	public void activatePowerup (int type) {
		// The sound plays before the checks below, so a curse blocked by the shield still plays
		// the curse sound.
		playPowerupSound(type);
		switch (type) {
			case PowerUp.MORE_BOMBS:
				// Extra bombs raise the room-wide limit, not a per-player value.
				room.bombLimit++;
				break;
			case PowerUp.FIREPOWER:
				bombPower++;
				break;
			case PowerUp.UP_SPEED:
				// A speed boost is ignored while the slow curse lasts.
				if(curseSpeedT > 0)
					return;
				speed = SPEED_BOOST;
				speedT = 6;
				break;
			case PowerUp.WALK_THROUGH:
				godWalkT = 12;
				setCharAnimation("idle");
				setShadowActive(false);
				break;
			case PowerUp.SHIELD:
				immortalT = 8;
				// The shield clears every curse and undoes the slow.
				if(curseSpeedT > 0)
					speed = SPEED_DEFAULT;
				constipatedT = invertT = curseSpeedT = 0;
				break;
			case PowerUp.CURSE_SLOW:
				// Curses have no effect while the shield lasts.
				if(immortalT > 0)
					return;
				speed = SPEED_CURSED;
				curseSpeedT = 6;
				break;
			case PowerUp.CURSE_CONSTIPATED:
				if(immortalT > 0)
					return;
				constipatedT = 5;
				break;
			case PowerUp.CURSE_INVERT:
				if(immortalT > 0)
					return;
				invertT = 8;
				break;
		}
	}

	private void playPowerupSound (int type) {
		// Only the local player hears pickups; a curse code selects the curse sound.
		int[] curseCodes = {PowerUp.CURSE_SLOW, PowerUp.CURSE_INVERT, PowerUp.CURSE_CONSTIPATED};
		if(this == room.player) {
			if(Tools.arrayContainsValue(curseCodes, type))
				game.g.playSound(room.curseS);
			else
				game.g.playSound(room.powerupS);
		}
	}

	/**
	 * Sets display-only flags that draw and update read alongside the real timers. Showing the
	 * cloud also idles the views and hides their shadows, and showing the shield hides the poison
	 * icon.
	 */
	public void setVisualBuff (int type, boolean active) {
		switch (type) {
			case SHOW_SPEED:
				showSpeed = active;
				break;
			case SHOW_POISON:
				showPoison = active;
				break;
			case SHOW_CLOUD:
				showCloud = active;
				if(active) {
					setCharAnimation("idle");
					setShadowActive(false);
				} else
					setShadowActive(true);
				break;
			case SHOW_SHIELD:
				if(active)
					showPoison = false;
				showShield = active;
				break;
		}
	}

	/**
	 * Clearing buffs also stops the arrow; only the local player's death plays a sound.
	 */
	public void died () {
		resetBuffs();
		arrowT = 0;
		dead = true;
		if(this == room.player)
			game.g.playSound(room.deathS);
	}

	private void resetBuffs () {
		// Clears the timers and display flags but leaves speed and bombPower unchanged; reset
		// restores those.
		showSpeed = showCloud = showShield = showPoison = false;
		constipatedT = curseSpeedT = invertT = godWalkT = immortalT = speedT = 0;
	}

	public void setSkin (int skin) {
		charSide.setSkin("character" + skin);
		charFront.setSkin("character" + skin);
		charBack.setSkin("character" + skin);
	}

	public void setBotName (int thisBot) {
		// thisBot must be 0 to 3 to index botNames.
		name = botNames[thisBot];
	}
}
