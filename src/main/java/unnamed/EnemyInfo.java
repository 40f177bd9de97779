package unnamed;

/**
 * One entry of /EnemyLv.bin: a level (map) name and its level multiplier.
 */
public final class EnemyInfo {
	public String name;
	public int level;
}
