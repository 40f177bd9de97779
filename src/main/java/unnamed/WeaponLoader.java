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
			new Weapon(100, 1), new Weapon(120, 1), new Weapon(150, 1), new Weapon(200, 1), new Weapon(80, 0)
		};
	}
}
