package unnamed;

/**
 * Three strings of one text-table record, in file order.
 */
public final class TextRecord {
	public String first;
	public String second;
	public String third;

	public TextRecord(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
