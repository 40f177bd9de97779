package unnamed;

/** One-time loading of the game tables, run when GameCanvas2 is built. */
public final class Startup {
	public Startup() {
		GameConfig.init();
		WeaponUpgradeLoader.load();
		EnemyData.loadEnemyData();
		WeaponLoader.loadWeapons();
	}
}
