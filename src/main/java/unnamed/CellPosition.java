package unnamed;

/**
 * One weapon-upgrade level: the attack power it adds and its gold cost (-1 = maximum level).
 */
public final class CellPosition {
	public int power;
	public int cost;
}
