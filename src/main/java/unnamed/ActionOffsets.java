package unnamed;

/**
 * Per-frame hero draw offsets, indexed [action][axis][frame]. The original data is not in the
 * code, so the table is zero-filled.
 */
public final class ActionOffsets {
	public static int[][][] offsets = new int[48][2][32];
}
