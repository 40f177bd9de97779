package unnamed;

/**
 * A coin dropped by a dying enemy (a pool of 15 per enemy). Enemy.updateBullets moves it and
 * Actor.collectBounty pays and removes it.
 */
public class Minion extends Actor {
	/** -1 none, 0/1/2 coin tier. */
	public int dropType = -1;
	/** Non-zero while in flight. */
	public int flying;
	/** Fall acceleration per frame. */
	public int accel = 1;

	public Minion(int type, Sprite next, HeroController ctrl, Context ctx) {
		super(type, next, ctrl, ctx);
	}

	public void launch(int x, int y, int tier) {
		posX = targetX = x;
		posY = targetY = y;
		dropType = tier;
		velocity[1] = -6;
		// No coin sheet is named in the code: the tiers use actions 6/7/8 of the first effect sheet.
		if (animator == null) animator = new SpriteSheet("/" + Settings.effectNames[0]);
		animator.play(tier + 6, 0);
	}
}
