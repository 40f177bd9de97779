package unnamed;

/**
 * One enemy kind from the monster table: the AI type (0 to 11), the sprite sheet name without
 * the leading "/", the base level, and the script run on death ("0" for none).
 */
public final class EnemyConfig {
	public int typeId;
	public String spriteFile;
	public int level;
	public String path;
}
