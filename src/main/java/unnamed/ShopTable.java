package unnamed;

/**
 * Startup hook called by GameConfig.init. No member of this table is read anywhere, so there is
 * nothing to load.
 */
public final class ShopTable {
	public static void init() {
	}
}
