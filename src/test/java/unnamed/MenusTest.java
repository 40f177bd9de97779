/*
 * Drives one running game through its menus by injecting key presses and stepping frames through
 * Harness, then checks the static GameConfig and GameCanvas2 values and the scene's private
 * fields, which are read by reflection. The game is booted once for the class, so every test
 * inherits the screen and globals the previous one left behind; inPlay undoes that before each
 * test. Tests that swap a shared static (an upgrade table, a task's flags, the loading tips) put
 * it back themselves. The helpers at the end read private state or sample pixels of a freshly
 * drawn frame.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus reached from play: the system menu (left soft key) with its tabs, the pause menu
 * (the system menu's last tab), the premium shop (right soft key) and the world map (key 7).
 * Every test starts in play on the first map with a known purse and stock.
 */
public class MenusTest {
	/**
	 * Short aliases for the Harness key codes, so that long key sequences stay readable.
	 */
	private static final int L = Harness.LEFT, R = Harness.RIGHT, U = Harness.UP, D = Harness.DOWN,
			FIRE = Harness.FIRE, LS = Harness.LEFT_SOFT, RS = Harness.RIGHT_SOFT;

	/**
	 * Runs once for the class: every test shares this booted game and the first map that newGame
	 * enters.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
		Harness.newGame();
	}

	/**
	 * The order of the resets matters: an open purchase has to end before the scene switch, and
	 * the globals have to be set before the frames that apply them.
	 */
	@Before
	public void inPlay() throws Exception {
		// Back to play from wherever the previous test left the game, with no queued message.
		if (purchasing()) {
			// A zero result, seen on the next frame, ends the purchase that
			// tooLittleGoldSaysSoOrOffersGoldWhenTheFullVersionIsOwned deliberately leaves open.
			Config.result = 0;
			Harness.frames(1);
		}
		if (!(Harness.currentScene() instanceof MapManager)) {
			// Puts the map scene back directly, whatever menu or title screen the last test ended
			// on.
			Harness.game.setGameState(Harness.game.gameState, -1, false, false, false);
		}
		// no enemy on the map to knock the hero about (a hit hero takes no menu key)
		Harness.game.gameState.context.setupHeroes();
		// Full health is the starting point; the potion tests lower it themselves.
		GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
		GameConfig.messages.removeAllElements();
		GameConfig.panelShowing = false;
		// With all three locks off, the left soft key, the right soft key and key 7 open their
		// screens instead of refusing.
		GameConfig.menuLocked = GameConfig.shopLocked = GameConfig.mapLocked = false;
		GameConfig.buyPending = false;
		// No item is owned, so the branches that depend on item 0 (the full version) stay off
		// unless a test sets them.
		for (int i = 0; i < GameCanvas2.unlockedItems.length; i++) GameCanvas2.unlockedItems[i] = false;
		// The known purse and stock that the exact gold and count assertions rely on: 0 gold,
		// health level 1, all four weapons at level 1, and no items in any of the six slots.
		GameConfig.gold = 0;
		GameConfig.hpLevel = 1;
		for (int i = 0; i < 4; i++) GameConfig.weaponLevels[i] = 1;
		for (int i = 0; i < 6; i++) GameConfig.itemCounts[i] = 0;
		// The frames let the game act on the reset before the scene check.
		Harness.frames(2);
		assertTrue(Harness.currentScene() instanceof MapManager);
	}

	// ---- system menu ----

	@Test
	public void leftSoftOpensTheSystemMenuAndRightSoftReturnsToPlay() throws Exception {
		Harness.press(LS);
		assertTrue(Harness.currentScene() instanceof OptionScreen);
		// State 0 is the first tab, the one that raises maximum health.
		assertEquals(0, Harness.intField(Harness.currentScene(), "state"));
		Harness.press(RS);
		assertTrue(Harness.currentScene() instanceof MapManager);
	}

	@Test
	public void aLockedSystemMenuShopOrWorldMapOnlySaysSoUnlessTheFullVersionOpensTheShop() throws Exception {
		GameConfig.menuLocked = GameConfig.shopLocked = GameConfig.mapLocked = true;
		int[] keys = { LS, RS, '7' };
		// Each key is refused the same way: play stays on screen, the message shows, and FIRE
		// clears it before the next key.
		for (int i = 0; i < keys.length; i++) {
			Harness.press(keys[i]);
			assertTrue(Harness.currentScene() instanceof MapManager);
			assertEquals("功能暂未开启", Harness.shownMessage());
			Harness.press(FIRE); // closes the message
			assertEquals("", Harness.shownMessage());
		}
		// Owning item 0 overrides shopLocked, even though the lock is still set.
		GameCanvas2.unlockedItems[0] = true;
		Harness.press(RS);
		assertTrue(Harness.currentScene() instanceof MenuScreen);
	}

	@Test
	public void tab0RaisesMaxHealthForItsPriceAfterAConfirm() throws Exception {
		GameConfig.gold = 250;
		int max = GameConfig.currentHero.health[1];
		Harness.press(LS);
		Harness.press(FIRE);
		// The first FIRE only opens the confirm box (subState 2). The gold check just below shows
		// that nothing has been charged yet.
		assertEquals(2, Harness.intField(Harness.currentScene(), "subState"));
		assertEquals(250, GameConfig.gold);
		Harness.press(FIRE);
		assertEquals(150, GameConfig.gold);
		assertEquals(2, GameConfig.hpLevel);
		assertEquals(max + 10, GameConfig.currentHero.health[1]);
		// the next raise costs 200 and gives 20
		Harness.frames(1);
		Harness.press(FIRE);
		Harness.press(FIRE);
		assertEquals(150, GameConfig.gold);
		assertEquals("金币不足", Harness.shownMessage());
		assertEquals(2, GameConfig.hpLevel);
	}

	@Test
	public void tab1UpgradesAWeaponForItsTableCostAndGivesTheNewPower() throws Exception {
		GameConfig.gold = 1000;
		Harness.press(LS);
		Harness.press(R);
		assertEquals(1, Harness.intField(Harness.currentScene(), "state"));
		Harness.press(D);
		Harness.press(FIRE);
		Harness.press(FIRE);
		assertEquals(2, GameConfig.weaponLevels[1]);
		assertEquals(1000 - WeaponUpgradeLoader.upgradesLv1[1].cost, GameConfig.gold);
		assertEquals(WeaponUpgradeLoader.upgradesLv1[1].power + WeaponLoader.weapons[1].basePower, GameConfig.weaponPower[1]);
		assertEquals("升级成功", Harness.shownMessage());
		Harness.press(FIRE);
		// After FIRE closes the message, R reaches tab 2, which shows that the upgrade left the
		// tab row working.
		Harness.press(R);
		assertEquals(2, Harness.intField(Harness.currentScene(), "state"));
	}

	@Test
	public void aWeaponAtTheTopLevelCannotBeUpgraded() throws Exception {
		GameConfig.gold = 100000;
		Harness.press(LS);
		Harness.press(R);
		// the upgrade mark beside the first weapon's level is gone at the top level
		int[] mark = upgradeMark();
		GameConfig.weaponLevels[0] = 21;
		assertFalse(java.util.Arrays.equals(mark, upgradeMark()));
		Harness.press(FIRE);
		// At the top level FIRE does not open the confirm box, and neither the level nor the gold
		// changes.
		assertEquals(0, Harness.intField(Harness.currentScene(), "subState"));
		assertEquals(21, GameConfig.weaponLevels[0]);
		assertEquals(100000, GameConfig.gold);
		// while the next weapon still asks
		Harness.press(D);
		Harness.press(FIRE);
		assertEquals(2, Harness.intField(Harness.currentScene(), "subState"));
		// unless it is at the top of its own table, here one shorter than the first weapon's
		Harness.press(RS);
		// The replacement table has three entries and the weapon is at level 2, so the next entry
		// is the one with cost -1, and the upgrade is expected to be refused.
		CellPosition[] table = WeaponUpgradeLoader.upgradesLv1;
		CellPosition top = new CellPosition();
		top.cost = -1;
		WeaponUpgradeLoader.upgradesLv1 = new CellPosition[] { table[0], table[1], top };
		GameConfig.weaponLevels[1] = 2;
		try {
			Harness.frames(1);
			Harness.press(FIRE);
			assertEquals(0, Harness.intField(Harness.currentScene(), "subState"));
			assertEquals(2, GameConfig.weaponLevels[1]);
		} finally {
			// The upgrade table is a shared static, so it is restored even if an assertion fails.
			WeaponUpgradeLoader.upgradesLv1 = table;
		}
	}

	@Test
	public void tooLittleGoldSaysSoOrOffersGoldWhenTheFullVersionIsOwned() throws Exception {
		// 50 gold is below weapon 0's upgrade price; two FIREs open the confirm box and accept it.
		GameConfig.gold = 50;
		Harness.press(LS);
		Harness.press(R);
		Harness.press(FIRE);
		Harness.press(FIRE);
		assertEquals("金币不足", Harness.shownMessage());
		assertEquals(1, GameConfig.weaponLevels[0]);
		Harness.press(FIRE); // closes the message
		// With item 0 owned, the same shortfall becomes an offer of gold (buyPending) instead of a
		// plain refusal.
		GameCanvas2.unlockedItems[0] = true;
		Harness.press(FIRE);
		assertTrue(GameConfig.buyPending);
		// Declining the offer clears it and starts no purchase.
		Harness.press(RS);
		assertFalse(GameConfig.buyPending);
		assertFalse(purchasing());
		Harness.frames(1);
		// Open, accept, and take the offer: the purchase is now open and no gold has been added.
		// The purchase is left open on purpose for inPlay to close.
		Harness.press(FIRE);
		Harness.press(FIRE);
		Harness.press(FIRE);
		assertTrue(purchasing());
		assertEquals(50, GameConfig.gold);
	}

	@Test
	public void tab2EquipsAndUsesAPotion() throws Exception {
		GameConfig.itemCounts[4] = 2;
		int max = GameConfig.currentHero.health[1];
		GameConfig.currentHero.health[0] = 1;
		Harness.press(LS);
		Harness.press(R);
		Harness.press(R);
		assertEquals(2, Harness.intField(Harness.currentScene(), "state"));
		Harness.press(FIRE);
		// The first FIRE equips slot 4, the only potion slot with a count.
		assertEquals(4, GameConfig.healIndex);
		Harness.press(D);
		Harness.press(FIRE);
		assertEquals(1 + max * 50 / 100, GameConfig.currentHero.health[0]);
		assertEquals(1, GameConfig.itemCounts[4]);
		// At full health the same potion is refused and its count stays at 1.
		GameConfig.currentHero.health[0] = max;
		Harness.press(FIRE);
		assertEquals("血已经满了", Harness.shownMessage());
		assertEquals(1, GameConfig.itemCounts[4]);
	}

	@Test
	public void tab2WithoutPotionsSaysSo() throws Exception {
		Harness.press(LS);
		Harness.press(R);
		Harness.press(R);
		Harness.press(FIRE);
		assertEquals("当前没有药剂，不能装备和使用", Harness.shownMessage());
	}

	@Test
	public void tab3ListsTheTaskOnceTakenInTheColourOfItsState() throws Exception {
		// tasks[0] is a shared static, so its flags are reset at the end of the test.
		MenuOption task = GameConfig.tasks[0]; // the task the game loads
		task.flags = 0;
		Harness.press(LS);
		for (int i = 0; i < 3; i++) Harness.press(R);
		assertEquals(3, Harness.intField(Harness.currentScene(), "state"));
		// not taken: not listed; taken: listed in yellow; finished: listed faded
		for (int f = 0; f <= 2; f++) {
			task.flags = f;
			// One frame lets the tab rebuild its list after a flag change, before visibleCount and
			// the pixels are read.
			Harness.frames(1);
			assertEquals(f == 0 ? 0 : 1, Harness.intField(Harness.currentScene(), "visibleCount"));
			assertEquals(f == 1, textPixels(0xFFFF00) > 0);
			assertEquals(f == 2, textPixels(0xA19964) > 0);
		}
		Harness.press(RS);
		task.flags = 0;
	}

	@Test
	public void tab4BuysTheChosenQuantityAndAHeldKeyRepeats() throws Exception {
		GameConfig.gold = 100000;
		Harness.press(LS);
		for (int i = 0; i < 4; i++) Harness.press(R);
		assertEquals(4, Harness.intField(Harness.currentScene(), "state"));
		// Three downs select entry 3, the stock slot that is checked after the buy.
		Harness.press(D);
		Harness.press(D);
		Harness.press(D);
		Harness.press(FIRE);
		assertEquals(2, Harness.intField(Harness.currentScene(), "subState"));
		// held right: one step at once, then one a frame after the 8th frame
		Harness.canvas.keyPressed(R);
		Harness.frames(12);
		Harness.canvas.keyReleased(R);
		Harness.frames(1);
		// Holding the key raises the quantity from 1 to 7, six steps in all; one L then brings it
		// to 6, so the charge is 6 × the entry's price.
		assertEquals(7, quantity());
		Harness.press(L);
		assertEquals(6, quantity());
		Harness.press(FIRE);
		assertEquals(6, GameConfig.itemCounts[3]);
		assertEquals(100000 - 6 * Assets.prices[3].cost, GameConfig.gold);
		assertEquals("购买成功", Harness.shownMessage());
	}

	@Test
	public void theShopQuantityStaysBetween1And999() throws Exception {
		GameConfig.gold = 5;
		Harness.press(LS);
		for (int i = 0; i < 4; i++) Harness.press(R);
		Harness.press(FIRE);
		// At 1, L leaves the quantity at its lower bound.
		Harness.press(L);
		assertEquals(1, quantity());
		// quantity is a private static field, so it is set without an instance (null).
		java.lang.reflect.Field f = OptionScreen.class.getDeclaredField("quantity");
		f.setAccessible(true);
		f.setInt(null, 998);
		Harness.press(R);
		Harness.press(R);
		// Two R presses from 998 stop at 999, the upper bound.
		assertEquals(999, quantity());
		Harness.press(FIRE);
		// 999 units cost far more than the 5 gold available, so the buy is refused and the stock
		// is unchanged.
		assertEquals("金币不足", Harness.shownMessage());
		assertEquals(0, GameConfig.itemCounts[0]);
		Harness.press(FIRE);
		Harness.press(RS);
		Harness.frames(1);
		// Leaving the shop and coming back resets the quantity to 1.
		assertEquals(1, quantity());
	}

	// ---- pause menu ----

	@Test
	public void thePauseMenuIsTheLastTabAndResumes() throws Exception {
		Harness.press(LS);
		// L on tab 0 wraps to the last tab, which is the pause menu.
		Harness.press(L);
		Harness.frames(1);
		assertTrue(Harness.currentScene() instanceof GameMenu);
		Harness.press(FIRE);
		Harness.frames(1);
		assertTrue(Harness.currentScene() instanceof MapManager);
	}

	@Test
	public void thePauseMenuTogglesSoundAndPagesTheHelp() throws Exception {
		boolean music = GameConfig.musicOn;
		openPauseMenu();
		// The fourth entry toggles the music, and pressing FIRE twice restores the original
		// setting.
		for (int i = 0; i < 3; i++) Harness.press(D);
		Harness.press(FIRE);
		assertEquals(!music, GameConfig.musicOn);
		Harness.press(FIRE);
		assertEquals(music, GameConfig.musicOn);
		Harness.press(D);
		Harness.press(FIRE);
		// The next entry opens the help screen (state 4). D turns the page to 1, and two U presses
		// stop at page 0.
		assertEquals(4, Harness.intField(Harness.currentScene(), "state"));
		Harness.press(D);
		assertEquals(1, Harness.game.titleState.helpPage);
		Harness.press(U);
		Harness.press(U);
		assertEquals(0, Harness.game.titleState.helpPage);
		Harness.press(RS);
		// The first RS returns to the entry list (state 6), and the second returns to play.
		assertEquals(6, Harness.intField(Harness.currentScene(), "state"));
		Harness.press(RS);
		assertTrue(Harness.currentScene() instanceof MapManager);
	}

	@Test
	public void backOnTheSaveSuccessBoxKeepsTheSlotsLabel() throws Exception {
		// The label is put back to the empty-slot text first, so the assertions below can only
		// pass if the save wrote the label.
		GameConfig.saveStrings[0][0] = "无记录";
		openPauseMenu();
		Harness.press(D);
		Harness.press(FIRE); // the save list
		Harness.press(FIRE);
		Harness.press(FIRE); // "保存成功"
		Harness.press(RS);
		// Backing out of the success box still leaves the written label in place.
		assertEquals(-1, Harness.intField(Harness.currentScene(), "subState"));
		assertEquals("存档1", GameConfig.saveStrings[0][0]);
		// The label is cleared in memory again, so the reread proves that the shared record holds
		// it.
		GameConfig.saveStrings[0][0] = "无记录";
		SaveManager.loadGlobals(); // the shared record has it too
		assertEquals("存档1", GameConfig.saveStrings[0][0]);
	}

	@Test
	public void thePauseMenuReturnsToTheTitleAfterAsking() throws Exception {
		openPauseMenu();
		// U from the first entry wraps to the last one, return to title; FIRE asks first (state 5)
		// and RS cancels the question.
		Harness.press(U);
		Harness.press(FIRE);
		assertEquals(5, Harness.intField(Harness.currentScene(), "state"));
		Harness.press(RS);
		assertEquals(6, Harness.intField(Harness.currentScene(), "state"));
		Harness.press(FIRE);
		Harness.press(FIRE);
		assertTrue(Harness.currentScene() instanceof MainMenu);
		// a new game from the title
		while (Harness.game.titleState.state != 2) Harness.press(U);
		Harness.press(FIRE);
		Harness.frames(20);
		assertTrue(Harness.currentScene() instanceof MapManager);
	}

	// ---- premium shop ----

	@Test
	public void rightSoftOpensThePremiumShopAndReturnsToPlay() throws Exception {
		Harness.press(RS);
		assertTrue(Harness.currentScene() instanceof MenuScreen);
		Harness.press(RS);
		assertTrue(Harness.currentScene() instanceof MapManager);
	}

	@Test
	public void ownedItemsAndTheGoldCapAreRefused() throws Exception {
		// 99999999 is the gold cap, so the first entry, which sells gold, is refused.
		GameConfig.gold = 99999999;
		GameCanvas2.unlockedItems[5] = true;
		Harness.press(RS);
		Harness.press(FIRE);
		assertEquals("金钱达到上限", Harness.shownMessage());
		Harness.press(FIRE);
		// The fifth entry sells item 5, which is already owned, so it is refused as well, and no
		// purchase starts.
		for (int i = 0; i < 4; i++) Harness.press(D);
		Harness.press(FIRE);
		assertEquals("已经激活成功", Harness.shownMessage());
		assertFalse(purchasing());
	}

	// ---- world map ----

	@Test
	public void key7OpensTheWorldMapWhichTravelsToThePlacesMapAndCell() throws Exception {
		Harness.press('7');
		assertTrue(Harness.currentScene() instanceof MapSelectScreen);
		// the two open places, the cursor on the last one: map 101
		assertEquals(1, Harness.intField(Harness.currentScene(), "cursor"));
		Harness.press(FIRE);
		Harness.throughLoading();
		assertTrue(Harness.currentScene() instanceof MapManager);
		assertEquals(101, GameConfig.mapId);
		// Each place has its own entry cell: x = 2 tiles on map 101, and x = 3 tiles on map 100.
		assertEquals(2 * Context.tileSize, Harness.game.gameState.getMainHero().posX);
		Harness.press('7');
		Harness.press(D);
		assertEquals(0, Harness.intField(Harness.currentScene(), "cursor"));
		// the loading screen splits a tip three lines long into lines of one length
		String[] tips = Harness.game.gameState.tips;
		String tip = tips[1] + tips[2] + tips[3];
		// The joined tip stays in place only for the FIRE that starts loading. The real tips are
		// restored right after, while the split lines are checked.
		Harness.game.gameState.tips = new String[] { tip };
		Harness.press(FIRE);
		Harness.game.gameState.tips = tips;
		StringBuffer shown = new StringBuffer();
		for (int i = 0; i < TextRenderer.lineCount; i++) shown.append(TextRenderer.lines[i]);
		assertEquals(tip, shown.toString());
		assertEquals(TextRenderer.lines[0].length(), TextRenderer.lines[1].length());
		Harness.throughLoading();
		assertEquals(100, GameConfig.mapId);
		assertEquals(3 * Context.tileSize, Harness.game.gameState.getMainHero().posX);
		Harness.press('7');
		// RS on the world map cancels without travelling, so the map stays 100.
		Harness.press(RS);
		assertTrue(Harness.currentScene() instanceof MapManager);
		assertEquals(100, GameConfig.mapId);
	}


	/**
	 * Reads a private instance field of the running game; it is true while an order that was taken
	 * up is still open.
	 */
	private static boolean purchasing() throws Exception {
		java.lang.reflect.Field f = GameCanvas2.class.getDeclaredField("purchasing");
		f.setAccessible(true);
		return f.getBoolean(Harness.game);
	}

	private static void openPauseMenu() throws Exception {
		Harness.press(LS);
		Harness.press(L);
		Harness.frames(1);
		assertTrue(Harness.currentScene() instanceof GameMenu);
	}

	/** Pixels of the colour in the tasks tab's first row. */
	private static int textPixels(int colour) throws Exception {
		// The row's offsets are added to (160, 120), and only exact colour matches are counted.
		CursorFrame row = ((CursorFrame[]) Harness.field(Harness.currentScene(), "itemPositions"))[0];
		javax.microedition.lcdui.Image img = Harness.draw();
		int n = 0;
		for (int y = 120 + row.offsetY; y < 120 + row.offsetY + row.height; y++)
			for (int x = 160 + row.offsetX; x < 160 + row.offsetX + row.width; x++)
				if (Harness.pixel(img, x, y) == colour) n++;
		return n;
	}

	/** The pixels drawn in the box of the upgrade tab's mark beside the first weapon. */
	private static int[] upgradeMark() throws Exception {
		// Entry [2] of upgradePositions is the box of the mark; getRGB fills the array row by row,
		// with the box width as the scan length.
		CursorFrame box = ((CursorFrame[]) Harness.field(Harness.currentScene(), "upgradePositions"))[2];
		int[] rgb = new int[box.width * box.height];
		Harness.draw().getRGB(rgb, 0, box.width, 160 + box.offsetX, 120 + box.offsetY, box.width, box.height);
		return rgb;
	}

	/**
	 * Reads the private static quantity of OptionScreen, so no instance is needed.
	 */
	private static int quantity() throws Exception {
		java.lang.reflect.Field f = OptionScreen.class.getDeclaredField("quantity");
		f.setAccessible(true);
		return f.getInt(null);
	}


}
