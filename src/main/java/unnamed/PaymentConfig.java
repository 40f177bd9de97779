package unnamed;

import cat.platform.j2me.MainLet;

/**
 * Purchase settings for the order screen (Config): the pay code of each of the 7 items and the
 * two SMS ports, read once from the JAD (keys payCode0..payCode6, smsPortPrimary,
 * smsPortSecondary). A missing key stays null, and the order screen then refuses to order.
 */
public final class PaymentConfig {
	public static final int ITEM_COUNT = 7;
	/** Text shown before the first message of each item (GameCanvas2 fills items 0-3). */
	public static String[] purchasePrompts = new String[ITEM_COUNT];
	/** Text shown before the later messages of each item. */
	public static String[] followUpPrompts = new String[ITEM_COUNT];
	public static String[] payCodes = new String[ITEM_COUNT];
	public static String smsPortPrimary;
	public static String smsPortSecondary;

	static {
		for (int i = 0; i < ITEM_COUNT; i++) {
			purchasePrompts[i] = "";
			followUpPrompts[i] = "";
			payCodes[i] = property("payCode" + i);
		}
		smsPortPrimary = property("smsPortPrimary");
		smsPortSecondary = property("smsPortSecondary");
	}

	private PaymentConfig() {
	}

	private static String property(String key) {
		if (MainLet.instance == null) {
			return null;
		}
		return MainLet.instance.getAppProperty(key);
	}
}
