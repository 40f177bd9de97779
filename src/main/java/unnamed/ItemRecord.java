package unnamed;

/**
 * One item-table record: two ints and two strings, in file order. amount is the shop-stock count
 * that MapManager.setMainHero clears.
 */
public final class ItemRecord {
	public int id;
	public int value;
	public String name;
	public String description;
	public int amount;

	public ItemRecord(int id, int value, String name, String description) {
		this.id = id;
		this.value = value;
		this.name = name;
		this.description = description;
	}
}
