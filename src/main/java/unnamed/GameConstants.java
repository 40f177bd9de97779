package unnamed;

/**
 * Hit-stun limits per enemy type (0-11): how many hits an enemy takes in state 7 before its
 * follow-up state. The original table is not in the code; a uniform placeholder of 3 is used.
 */
public interface GameConstants {
	int[] LEVEL_LIMITS = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
}
