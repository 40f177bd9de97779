package unnamed;

/**
 * One enemy kind from the monster table: the AI type (0 to 11), the sprite sheet name without
 * the leading "/", the base level, the script run on death ("0" for none) and the gold a kill pays.
 */
public final class EnemyConfig {
	public int typeId;
	public String spriteFile;
	public int level;
	public String deathScript;
	public int reward;
}
