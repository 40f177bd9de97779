package unnamed;

/**
 * Per-frame (dx, dy) offsets, indexed [enemy type][sequence][axis][frame]: the motion of enemy
 * projectiles (kinds 7-14) and the root motion of enemy bodies. The original data is not in the
 * code, so the table is zero-filled.
 */
public final class AttackFrames {
	public static int[][][][] offsets = new int[12][16][2][32];
}
