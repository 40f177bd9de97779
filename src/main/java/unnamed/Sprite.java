package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every object in a map's sprite list (heroes, enemies, coin drops, script animations).
 * update() runs the scripted move and the subclass hooks, then steps the body animation once.
 */
public class Sprite {
	public Sprite next;
	public HeroController follower;
	public int id;
	public String name;
	public int posX, posY, targetX, targetY, startX, startY, moveX, moveY;
	public int width, height, padding, layer;
	/** 2 = left, 3 = right (art as stored). */
	public int dir = 3;
	/** 1 hero, 2 neutral, 3 enemy. */
	public int team;
	public int state;
	public int[] timers = new int[5];
	public boolean active;
	public boolean visible = true;
	public boolean enabled = true;
	public boolean dead, moving, busy, playing;
	public boolean hurt, inputHeld, comboQueued, actionActive, targetFound, blocked;
	public int orientation, maxHp, maxMp, collisionMask, queuedState, mode, reward;
	public int[] velocity = new int[2];
	public int[] speeds = new int[2];
	public Sprite player;
	public SpriteSheet animator;
	public int frameDelay = 1, frameTimer;
	public Sprite followTarget;
	public int followSpeed;

	public Sprite() {}

	public Sprite(int id, Sprite next, HeroController ctrl, Context ctx) {
		this.next = next;
		this.follower = ctrl;
	}

	public void init(int id) {
		visible = true;
		enabled = true;
	}

	public void update(Context ctx) {
		// Teleports (scripts, map changes) leave the targets behind; movement code expects them equal.
		targetX = posX;
		targetY = posY;
		if (GameConfig.currentHero != null) player = GameConfig.currentHero;
		moving = moveX != 0 || moveY != 0;
		if (moving) {
			int sx = moveX > 4 ? 4 : (moveX < -4 ? -4 : moveX);
			int sy = moveY > 4 ? 4 : (moveY < -4 ? -4 : moveY);
			posX += sx;
			posY += sy;
			moveX -= sx;
			moveY -= sy;
			targetX = posX;
			targetY = posY;
		}
		updateAI(ctx);
		updateBullets(ctx);
		updateFrame(ctx);
		// Actors pick their action every frame with play(), and AnimSprite replays its action in
		// paint(); both already step the sheet, so only plain script sprites are stepped here.
		if (!(this instanceof Actor) && !(this instanceof AnimSprite)) tick();
	}

	public void updateAI(Context ctx) {}

	public void updateBullets(Context ctx) {}

	public void updateFrame(Context ctx) {}

	public void paint(Graphics g, int camX, int camY) {
		if (visible && animator != null) {
			if (dir == 3) animator.frame().draw(g, posX - camX, posY - camY);
			else animator.frame().drawMirrored(g, posX - camX, posY - camY);
		}
	}

	public void tick() {
		if (++frameTimer >= frameDelay) {
			frameTimer = 0;
			if (animator != null) animator.step();
		}
	}

	public void restartAnim() {
		frameTimer = 0;
	}

	public void setFrameDelay(int n) {
		frameDelay = n;
	}

	public void startAnim(int n) {
		if (animator != null) animator.play(n, -1);
		restartAnim();
	}

	public int centerX() {
		return posX;
	}

	public int centerY() {
		return posY - height / 2;
	}

	public int distanceTo(Sprite s) {
		return (int) TextRenderer.integerSqrt(TextRenderer.squaredDistance(posX, posY, s.posX, s.posY));
	}

	public void setSize(int n) {
		width = height = n;
	}

	public void setMode(int m) {
		mode = m;
	}

	public void initTiles() {
		restartAnim();
	}

	public void move(int x, int y) {
		posX = targetX = x;
		posY = targetY = y;
	}

	public void refresh() {
		targetX = posX;
		targetY = posY;
		moveX = moveY = 0;
	}

	public void setSpeed(int s) {
		followSpeed = s;
	}

	public void setFollowTarget(Sprite s) {
		followTarget = s;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isBusy() {
		return busy;
	}

	public void onDeath() {
		visible = false;
	}
}
