package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import cat.platform.j2me.MainLet;

/**
 * The SMS order screen (Config) opened by an offer in the game. This host has no messaging API, so
 * every order ends unpaid; only the test itself sets a paid result, to check what it grants.
 */
public class PurchaseTest {
	private static final String PAY_REQUIRED = "您还未完成付费，建议你继续付费。";
	private static final String SEND_FAILED = "信息发送失败，请检查手机网络状态以及是否欠费。";

	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
		Harness.newGame();
	}


	private static Displayable shown() {
		return Display.getDisplay(MainLet.instance).getCurrent();
	}

	/** The shop's first entry (item 1, gold): the offer opens the order screen over the game. */
	private static Config offer() throws Exception {
		if (!(Harness.currentScene() instanceof MenuScreen)) Harness.press(Harness.RIGHT_SOFT);
		assertTrue(Harness.currentScene() instanceof MenuScreen);
		Harness.press(Harness.FIRE);
		for (int i = 0; i < 40 && !(shown() instanceof Config); i++) Thread.sleep(50);
		assertTrue(shown() instanceof Config);
		return (Config) shown();
	}

	/** The text on the order screen. */
	private static String text() {
		String[] lines = ScrollPanel.getInstance().lines;
		StringBuffer b = new StringBuffer();
		for (int i = 0; lines != null && i < lines.length; i++) b.append(lines[i]);
		return b.toString();
	}

	/** A key held over one of the order screen's polls (every 100 ms), then the screen's text once it shows want. */
	private static String key(Config order, int code, String want) throws Exception {
		order.keyPressed(code);
		Thread.sleep(250);
		order.keyReleased(code);
		for (int i = 0; i < 50 && text().indexOf(want) < 0 && Config.result == -1; i++) Thread.sleep(50);
		return text();
	}

	/** Right soft twice ("返回", then "退出") leaves the order screen; returns the text between. */
	private static String leave(Config order) throws Exception {
		String asked = key(order, Harness.RIGHT_SOFT, PAY_REQUIRED);
		key(order, Harness.RIGHT_SOFT, "\u0000");
		for (int i = 0; i < 50 && shown() != Harness.canvas; i++) Thread.sleep(50);
		return asked;
	}

	@Test
	public void anOfferOpensTheOrderScreenAndLeavingItReturnsToTheGameUnpaid() throws Exception {
		int gold = GameConfig.gold;
		Object scene = Harness.currentScene();
		Config order = offer();
		assertEquals(-1, Config.result);
		assertTrue(text().startsWith(PaymentConfig.purchasePrompts[1].substring(0, 10)));
		Harness.frames(3);
		assertSame(scene, Harness.currentScene());
		assertEquals(PAY_REQUIRED, leave(order));
		assertEquals(0, Config.result);
		assertSame(Harness.canvas, shown());
		Harness.frames(2);
		assertSame(scene, Harness.currentScene());
		assertEquals(gold, GameConfig.gold);
		assertFalse(GameCanvas2.unlockedItems[1]);
	}

	@Test
	public void theSendAttemptFailsOnThisHostAndGrantsNothing() throws Exception {
		int gold = GameConfig.gold;
		Config order = offer();
		assertEquals(SEND_FAILED, key(order, Harness.LEFT_SOFT, SEND_FAILED));
		assertTrue(key(order, Harness.LEFT_SOFT, "点击确定").startsWith(PaymentConfig.purchasePrompts[1].substring(0, 10)));
		leave(order);
		assertEquals(0, Config.result);
		Harness.frames(2);
		assertEquals(gold, GameConfig.gold);
		assertFalse(GameCanvas2.unlockedItems[1]);
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) assertFalse(stores[i].equals("SMS_DATA"));
	}

	@Test
	public void missingSettingsGiveTheConfigurationMessage() throws Exception {
		String port = PaymentConfig.smsPortSecondary;
		PaymentConfig.smsPortSecondary = null;
		try {
			Config order = offer();
			assertEquals("游戏配置文件读取失败，请检查jad文件中信息是否正确。", text());
			key(order, Harness.LEFT_SOFT, "\u0000");
		} finally {
			PaymentConfig.smsPortSecondary = port;
		}
		for (int i = 0; i < 50 && shown() != Harness.canvas; i++) Thread.sleep(50);
		assertEquals(0, Config.result);
		assertSame(Harness.canvas, shown());
		Harness.frames(1);
	}

	@Test
	public void aPaidResultForItemOneAddsGoldAndSavesTheSharedRecord() throws Exception {
		int gold = GameConfig.gold;
		Config order = offer();
		Config.result = 2; // paid: set by this test only
		Harness.frames(1);
		int granted = GameConfig.gold - gold;
		boolean owned = GameCanvas2.unlockedItems[1];
		boolean told = GameConfig.messages.size() > 0 || GameConfig.panelShowing;
		GameCanvas2.unlockedItems[1] = false;
		SaveManager.loadGlobals();
		boolean saved = GameCanvas2.unlockedItems[1];
		// the order screen itself still ends unpaid, and that grants nothing more
		leave(order);
		Harness.frames(2);
		int after = GameConfig.gold - gold;
		Harness.press(Harness.FIRE); // closes "购买成功请及时保存"
		GameCanvas2.unlockedItems[1] = false;
		GameConfig.gold = gold;
		SaveManager.saveGlobals();
		assertEquals(20000, granted);
		assertTrue(owned);
		assertTrue(told);
		assertTrue(saved);
		assertEquals(20000, after);
	}
}
