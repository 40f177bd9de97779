package unnamed;

/** One weapon: its base attack power and the ammo one shot costs. */
public final class Weapon {
	public int basePower;
	public int cost;

	public Weapon(int basePower, int cost) {
		this.basePower = basePower;
		this.cost = cost;
	}
}
