package unnamed;

/**
 * A name with its position in the name table. value is the progress value that
 * MapManager.setMainHero clears.
 */
public final class NamedRecord {
	public int index;
	public String name;
	public int value;

	public NamedRecord(int index, String name) {
		this.index = index;
		this.name = name;
	}
}
