package unnamed;

/**
 * Weapon table: entries 0-3 are the four guns, entry 4 the melee attack used when out of ammo.
 * The original weapon file is not named anywhere in the code, so the table is built here with
 * plain values.
 */
public final class WeaponLoader {
	public static Weapon[] weapons;

	static {
		loadWeapons();
	}

	public static void loadWeapons() {
		weapons = new Weapon[] {
			new Weapon(20, 1), new Weapon(30, 1), new Weapon(40, 1), new Weapon(60, 1), new Weapon(15, 0)
		};
	}
}
