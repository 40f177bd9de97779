/*
 * Checks saving and loading in two ways: by driving the pause and title menus with key presses,
 * and by calling SaveManager directly. The results are checked in the static GameConfig values, in
 * the record stores, and in drawn pixels. deleteRecords removes all four stores (slots 0 to 2 and
 * the shared record 3) before every test and after the class, and inPlayWithNoSaves also clears
 * the in-memory slot flags and labels, so memory and storage agree on "nothing saved". The key
 * helpers depend on the menu layout: the pause menu is the last system tab, save is entry 1, load
 * is entry 2, and return to title is entry 5.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving and loading: the pause menu's save and load entries (three slots), the title's "continue"
 * slot list, the slot record (SaveManager.saveSlot/loadSlot) and the shared record (suffix 3).
 * Every test starts in play on the first map with no saved slot.
 */
public class SaveTest {
	/**
	 * Short aliases for the Harness key codes used in the long key sequences.
	 */
	private static final int L = Harness.LEFT, U = Harness.UP, D = Harness.DOWN, FIRE = Harness.FIRE,
			LS = Harness.LEFT_SOFT, RS = Harness.RIGHT_SOFT;

	/**
	 * Boots once for the class; all the tests share this game, and the per-test reset returns it
	 * to play.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
		Harness.newGame();
	}

	/** The record stores outlive the test (the emulator keeps them in files): none is left for the next. */
	@AfterClass
	public static void deleteRecords() {
		// Indices 0 to 2 are the slot records and 3 is the shared record.
		for (int i = 0; i <= 3; i++) {
			try {
				// a store still open would refuse the delete: close it first
				RecordStore store = RecordStore.openRecordStore(GameConfig.savePrefix + i, false);
				// MIDP counts each open of a store, so the store is closed repeatedly until it is
				// fully closed; the next close then throws, which ends the loop through the catch.
				for (int k = 0; k < 1000; k++) store.closeRecordStore();
			} catch (Exception e) {
			}
			try {
				// A store that does not exist makes the delete throw, and that is ignored.
				RecordStore.deleteRecordStore(GameConfig.savePrefix + i);
			} catch (Exception e) {
			}
		}
	}

	@Before
	public void inPlayWithNoSaves() throws Exception {
		// Deleting the stores alone is not enough, because slotUsed and the labels are cached in
		// memory; both are reset, so the two agree.
		deleteRecords();
		for (int i = 0; i < 3; i++) {
			GameConfig.slotUsed[i] = false;
			GameConfig.saveStrings[i][0] = "无记录";
			GameConfig.saveStrings[i][1] = "";
		}
		// No purchases are owned, so the shared-record test starts from all items set to false.
		for (int i = 0; i < GameCanvas2.unlockedItems.length; i++) GameCanvas2.unlockedItems[i] = false;
		if (!(Harness.currentScene() instanceof MapManager)) {
			Harness.game.setGameState(Harness.game.gameState, -1, false, false, false);
		}
		GameConfig.messages.removeAllElements();
		// The menu lock is cleared so the left soft key opens the system menu in every helper.
		GameConfig.menuLocked = false;
		// the hero back where a new game puts it
		Harness.game.gameState.start();
		// The frames let the restarted hero settle on the floor before the test starts.
		Harness.frames(20);
		assertTrue(Harness.currentScene() instanceof MapManager);
	}

	// ---- the jobs, by keys ----

	@Test
	public void pauseMenuSavesASlotAndLoadsItBackToTheSameMapAndPlace() throws Exception {
		// Walking first makes the saved position differ from the entry tile, so a load that only
		// used the spawn would fail.
		walkRight();
		Sprite hero = GameConfig.currentHero;
		int map = GameConfig.mapId, x = hero.posX, y = hero.posY;
		GameConfig.gold = 1234;
		GameConfig.weaponLevels[1] = 3;

		toPauseMenuEntry(1);
		// Entry 1 opens the save list (state 1); on slot 1 the first FIRE asks (subState 0) and
		// the second saves and shows the success box (subState 1).
		assertEquals(1, Harness.intField(Harness.game.gameMenu, "state"));
		Harness.press(FIRE);
		assertEquals(0, Harness.intField(Harness.game.gameMenu, "subState"));
		Harness.press(FIRE);
		assertTrue(GameConfig.slotUsed[0]);
		assertEquals(1, Harness.intField(Harness.game.gameMenu, "subState")); // "保存成功"
		Harness.press(FIRE);
		assertEquals("存档1", GameConfig.saveStrings[0][0]);
		assertTrue(GameConfig.saveStrings[0][1].length() > 0);
		// Saving a slot also writes the shared record, which holds the labels.
		assertTrue(GameConfig.recordExists(GameConfig.savePrefix + 3));
		// a used slot asks before it is overwritten
		Harness.press(FIRE);
		assertEquals(0, Harness.intField(Harness.game.gameMenu, "subState"));
		assertTrue(GameConfig.slotUsed[0]);
		// Three RS presses leave the question, the list, and then the menu.
		Harness.press(RS);
		Harness.press(RS);
		Harness.press(RS);
		assertTrue(Harness.currentScene() instanceof MapManager);

		// play on: gold spent, the hero elsewhere, the weapon level lost
		GameConfig.gold = 5;
		GameConfig.weaponLevels[1] = 1;
		hero.move(GameConfig.spawnX * Context.tileSize, y);
		Harness.frames(10);
		// saved to slot 3: slot 1 keeps what it held
		toPauseMenuEntry(1);
		// U from slot 1 wraps to slot 3; the three FIREs ask, save, and close the success box.
		// This leaves slot 1's record as it was.
		Harness.press(U);
		Harness.press(FIRE);
		Harness.press(FIRE);
		Harness.press(FIRE);
		assertEquals("存档3", GameConfig.saveStrings[2][0]);
		Harness.press(RS);
		Harness.press(RS);

		toPauseMenuEntry(2);
		assertEquals(2, Harness.intField(Harness.game.gameMenu, "state"));
		// The empty slot 2 shows a notice (subState 1) instead of asking; FIRE closes it and U
		// returns to slot 1.
		Harness.press(D); // slot 2 is empty
		Harness.press(FIRE);
		assertEquals(1, Harness.intField(Harness.game.gameMenu, "subState")); // "空"
		Harness.press(FIRE);
		Harness.press(U);
		Harness.press(FIRE);
		assertEquals(0, Harness.intField(Harness.game.gameMenu, "subState")); // "读取存档？"
		Harness.press(FIRE);
		assertTrue(Harness.currentScene() instanceof MapManager);
		assertEquals(1234, GameConfig.gold);
		assertEquals(3, GameConfig.weaponLevels[1]);
		assertEquals(map, GameConfig.mapId);
		assertEquals(String.valueOf(map) + ".map", Harness.game.gameState.context.mapName);
		// The load enters the map at the tile column, so x is rounded down to a whole tile: with
		// 16-pixel tiles, x 203 becomes 192.
		assertEquals(x / Context.tileSize * Context.tileSize, GameConfig.currentHero.posX);
		// entered at the saved position's tile, the hero lands where it stood
		Harness.frames(10);
		assertEquals(y, GameConfig.currentHero.posY);
	}

	@Test
	public void titleContinueListsTheSavedLabelAndLoadsTheSlot() throws Exception {
		// Gold and exp are saved, then set to 0, so the values after the load can only come from
		// the slot.
		walkRight();
		int x = GameConfig.currentHero.posX;
		GameConfig.gold = 777;
		GameConfig.exp = 42;
		saveByKeys();
		GameConfig.gold = 0;
		GameConfig.exp = 0;

		MainMenu title = toTitleContinue();
		Harness.press(FIRE);
		// FIRE on "continue" opens the slot list (state 8).
		assertEquals(8, title.state);
		while (Harness.intField(title, "select") != 0) Harness.press(U);
		assertEquals("存档1", GameConfig.saveStrings[0][0]);
		// the label is drawn: slot 0's text differs from the "无记录" of slot 1
		javax.microedition.lcdui.Image img = Harness.draw();
		// Slot 0 shows its saved label, while slots 1 and 2 show the same empty-slot text.
		assertFalse(yellowText(img, 0).equals(yellowText(img, 1)));
		assertEquals(yellowText(img, 1), yellowText(img, 2));

		Harness.press(FIRE); // the dialog: "读取存档？"
		Harness.press(FIRE);
		Harness.frames(2);
		assertTrue(Harness.currentScene() instanceof MapManager);
		assertEquals(777, GameConfig.gold);
		assertEquals(42, GameConfig.exp);
		assertEquals(x / Context.tileSize * Context.tileSize, GameConfig.currentHero.posX);
	}

	@Test
	public void anEmptySlotOnTheTitleStartsANewGame() throws Exception {
		// Slot 1 is saved first, so the list has both a used slot and an empty one.
		saveByKeys();
		GameConfig.gold = 999;
		MainMenu title = toTitleContinue();
		Harness.press(FIRE);
		while (Harness.intField(title, "select") != 1) Harness.press(D); // slot 2: empty
		Harness.press(FIRE);
		// An empty slot offers a new game instead of a load, and it stays unused after the new
		// game.
		assertTrue(Harness.boolField(title, "dialog_Create")); // "开始新游戏？"
		assertFalse(GameConfig.slotUsed[1]);
		Harness.press(FIRE);
		Harness.frames(20);
		assertTrue(Harness.currentScene() instanceof MapManager);
		// A new game resets the gold that was set to 999 and starts on the initial map.
		assertEquals(0, GameConfig.gold);
		assertFalse(GameConfig.slotUsed[1]);
		assertEquals(Settings.initMap + ".map", Harness.game.gameState.context.mapName);
	}

	@Test
	public void theLoadListDrawsWhenASaveWasLeftAtItsSuccessBox() throws Exception {
		toPauseMenuEntry(1);
		Harness.press(FIRE);
		Harness.press(FIRE); // "保存成功": the slot, its label and the shared record are written
		assertTrue(GameConfig.slotUsed[0]);
		// RS twice leaves the success box and the save list for the entry list (state 6), with the
		// cursor still on save, so D reaches load.
		Harness.press(RS);
		Harness.press(RS);
		assertEquals(6, Harness.intField(Harness.game.gameMenu, "state"));
		Harness.press(D);
		Harness.press(FIRE);
		assertEquals(2, Harness.intField(Harness.game.gameMenu, "state"));
		// The frames draw the load list before its dialog opens.
		Harness.frames(3);
		Harness.press(FIRE);
		assertEquals(0, Harness.intField(Harness.game.gameMenu, "subState")); // "读取存档？"
		// the load list and its dialog are drawn (the dialog's inner box)
		assertEquals(0xF2E7CB, Harness.pixel(Harness.draw(), 240, 115));
	}

	// ---- the records ----

	@Test
	public void theSlotRecordRestoresEverySavedField() throws Exception {
		PlatformerActor hero = GameConfig.currentHero;
		// Each saved value gets its own number from a running counter, so two fields swapped in
		// the record would fail their checks.
		int n = 1;
		for (int i = 0; i < GameConfig.tasks.length; i++) GameConfig.tasks[i].flags = n++;
		GameConfig.gold = n++; GameConfig.level = n++; GameConfig.exp = n++;
		// 115 and 89 are 7 and 5 whole tiles plus an offset, so the spawn tile below is (7, 5)
		// with the offsets dropped.
		hero.posX = 16 * 7 + 3; hero.posY = 16 * 5 + 9;
		hero.health[0] = n++; hero.health[1] = n++; hero.charge[0] = n++; hero.power = n++; hero.armor = n++;
		GameConfig.mapId = 100;
		GameConfig.stamina = n++; GameConfig.strength = n++; GameConfig.agility = n++;
		setFlags(true);
		for (int i = 0; i < GameConfig.switches.length; i++) GameConfig.switches[i] = n++;
		GameConfig.counterA = n++;
		GameConfig.potionCount = n++; GameConfig.keyCount = n++; GameConfig.killTotal = n++;
		GameConfig.bossKills = n++; GameConfig.deathCount = n++; GameConfig.playFrames = n++;
		for (int i = 0; i < GameConfig.skillLevels.length; i++) GameConfig.skillLevels[i] = n++;
		// The weapon levels stay within each weapon's upgrade table, so the power lookup at level
		// − 1 can be checked after the load.
		int[] levels = {4, 3, 2, 5};
		for (int i = 0; i < 4; i++) GameConfig.weaponLevels[i] = levels[i];
		for (int i = 0; i < GameConfig.itemCounts.length; i++) GameConfig.itemCounts[i] = n++;
		int[] owned = {1, 1, 1, 0};
		for (int i = 0; i < 4; i++) GameConfig.weaponOwned[i] = owned[i];
		for (int i = 0; i < GameConfig.taskStates.length; i++)
			for (int k = 0; k < GameConfig.taskStates[i].length; k++) GameConfig.taskStates[i][k][1] = n++;
		GameConfig.weaponIndex = 2;
		GameConfig.pageIndex = n++; GameConfig.pageCount = n++;
		GameConfig.variables.put("saveTestVar", new Variable("saveTestVar", 4321));
		// The counter value after the last saved field; the reads must end on the same number.
		int saved = n;

		// saveSlot is static, while loadSlot is called on the game's SaveManager instance.
		SaveManager.saveSlot(1);
		assertTrue(GameConfig.slotUsed[1]);

		// everything changes before the load
		for (int i = 0; i < GameConfig.tasks.length; i++) GameConfig.tasks[i].flags = 0;
		GameConfig.gold = GameConfig.level = GameConfig.exp = 0;
		hero.posX = hero.posY = 0;
		hero.health[0] = hero.health[1] = hero.charge[0] = hero.power = hero.armor = 0;
		GameConfig.mapId = 0;
		GameConfig.stamina = GameConfig.strength = GameConfig.agility = 0;
		setFlags(false);
		for (int i = 0; i < GameConfig.switches.length; i++) GameConfig.switches[i] = 0;
		GameConfig.counterA = 0;
		GameConfig.potionCount = GameConfig.keyCount = GameConfig.killTotal = GameConfig.bossKills = GameConfig.deathCount = GameConfig.playFrames = 0;
		for (int i = 0; i < GameConfig.skillLevels.length; i++) GameConfig.skillLevels[i] = 0;
		for (int i = 0; i < 4; i++) GameConfig.weaponLevels[i] = 1;
		// weaponPower is cleared even though it is not saved: the load has to recompute it from
		// the restored levels.
		for (int i = 0; i < 4; i++) GameConfig.weaponPower[i] = 0;
		for (int i = 0; i < GameConfig.itemCounts.length; i++) GameConfig.itemCounts[i] = 0;
		for (int i = 0; i < 4; i++) GameConfig.weaponOwned[i] = 0;
		for (int i = 0; i < GameConfig.taskStates.length; i++)
			for (int k = 0; k < GameConfig.taskStates[i].length; k++) GameConfig.taskStates[i][k][1] = 0;
		GameConfig.weaponIndex = 0;
		GameConfig.pageIndex = GameConfig.pageCount = 0;
		GameConfig.variables.remove("saveTestVar");

		GameCanvas2.saveManager.loadSlot(1);

		// The hero is read again, so the checks follow whichever actor the load leaves as current.
		hero = GameConfig.currentHero;
		n = 1;
		for (int i = 0; i < GameConfig.tasks.length; i++) assertEquals(n++, GameConfig.tasks[i].flags);
		assertEquals(n++, GameConfig.gold); assertEquals(n++, GameConfig.level); assertEquals(n++, GameConfig.exp);
		assertEquals(16 * 7 + 3, hero.posX); assertEquals(16 * 5 + 9, hero.posY);
		// the map is entered at the saved position's tile
		assertEquals(7, GameConfig.spawnX); assertEquals(5, GameConfig.spawnY);
		assertEquals(n++, hero.health[0]); assertEquals(n++, hero.health[1]); assertEquals(n++, hero.charge[0]);
		assertEquals(n++, hero.power); assertEquals(n++, hero.armor);
		assertEquals(100, GameConfig.mapId);
		assertEquals(n++, GameConfig.stamina); assertEquals(n++, GameConfig.strength); assertEquals(n++, GameConfig.agility);
		assertTrue(GameConfig.shopUnlocked && GameConfig.mapUnlocked && GameConfig.skillUnlocked && GameConfig.bossCleared && GameConfig.gameCleared
				&& GameConfig.flagF && GameConfig.flagG && GameConfig.flagH && GameConfig.flagI && GameConfig.flagJ
				&& GameConfig.flagK && GameConfig.flagL && GameConfig.flagM && GameConfig.flagN && GameConfig.flagO
				&& GameConfig.flagP && GameConfig.flagQ);
		for (int i = 0; i < GameConfig.switches.length; i++) assertEquals(n++, GameConfig.switches[i]);
		assertEquals(n++, GameConfig.counterA);
		assertEquals(n++, GameConfig.potionCount); assertEquals(n++, GameConfig.keyCount); assertEquals(n++, GameConfig.killTotal);
		assertEquals(n++, GameConfig.bossKills); assertEquals(n++, GameConfig.deathCount); assertEquals(n++, GameConfig.playFrames);
		for (int i = 0; i < GameConfig.skillLevels.length; i++) assertEquals(n++, GameConfig.skillLevels[i]);
		CellPosition[][] upgrades = {WeaponUpgradeLoader.upgradesLv0, WeaponUpgradeLoader.upgradesLv1,
				WeaponUpgradeLoader.upgradesLv2, WeaponUpgradeLoader.upgradesLv3};
		for (int i = 0; i < 4; i++) {
			assertEquals(levels[i], GameConfig.weaponLevels[i]);
			// attack power follows the loaded level
			assertEquals(WeaponLoader.weapons[i].basePower + upgrades[i][levels[i] - 1].power, GameConfig.weaponPower[i]);
		}
		// The actor's upgrade bonus is the power of weapon 3's upgrade entry at its loaded level.
		assertEquals(upgrades[3][levels[3] - 1].power, hero.upgradeBonus);
		for (int i = 0; i < GameConfig.itemCounts.length; i++) assertEquals(n++, GameConfig.itemCounts[i]);
		for (int i = 0; i < 4; i++) assertEquals(owned[i], GameConfig.weaponOwned[i]);
		for (int i = 0; i < GameConfig.taskStates.length; i++)
			for (int k = 0; k < GameConfig.taskStates[i].length; k++) assertEquals(n++, GameConfig.taskStates[i][k][1]);
		assertEquals(2, GameConfig.weaponIndex);
		assertEquals(n++, GameConfig.pageIndex); assertEquals(n++, GameConfig.pageCount);
		// This confirms that every value set before the save was read back, so none was skipped.
		assertEquals(saved, n);
		assertEquals(4321, ((Variable) GameConfig.variables.get("saveTestVar")).getValue());
	}

	@Test
	public void theSharedRecordKeepsPurchasesAndLabelsOverARestart() throws Exception {
		GameConfig.saveStrings[2][0] = "存档3";
		GameConfig.saveStrings[2][1] = "12-18 10:11:12";
		GameCanvas2.unlockedItems[1] = true;
		GameCanvas2.unlockedItems[5] = true;
		SaveManager.saveGlobals();

		// a restart: the in-memory values are back to their defaults, the title reads the record
		GameConfig.saveStrings[2][0] = "无记录";
		GameConfig.saveStrings[2][1] = "";
		for (int i = 0; i < GameCanvas2.unlockedItems.length; i++) GameCanvas2.unlockedItems[i] = false;
		// Entering the title with the fourth flag set is what reads the shared record back into
		// memory.
		Harness.game.setGameState(Harness.game.titleState, -1, false, true, false);

		assertEquals("存档3", GameConfig.saveStrings[2][0]);
		assertEquals("12-18 10:11:12", GameConfig.saveStrings[2][1]);
		// Slot 0 was never saved in this test, so it keeps the empty-slot label.
		assertEquals("无记录", GameConfig.saveStrings[0][0]);
		for (int i = 0; i < GameCanvas2.unlockedItems.length; i++)
			assertEquals(i == 1 || i == 5, GameCanvas2.unlockedItems[i]);
	}

	@Test
	public void aSlotThatWasNeverSavedLoadsNothing() throws Exception {
		assertFalse(GameConfig.recordExists(GameConfig.savePrefix + 2));
		// no record: the load reads nothing and returns
		GameCanvas2.saveManager.loadSlot(2);
	}

	// ---- helpers ----

	/** From play: the system menu, its last tab (the pause menu), then the given pause-menu entry. */
	private static void toPauseMenuEntry(int entry) throws Exception {
		Harness.press(LS);
		Harness.press(L);
		// The message shows the actual scene if the left-then-wrap path does not reach the pause
		// menu.
		assertTrue("" + Harness.currentScene(), Harness.currentScene() instanceof GameMenu);
		for (int i = 0; i < entry; i++) Harness.press(D);
		Harness.press(FIRE);
	}

	/** The hero walks a few steps away from where the map was entered, and stands. */
	private static void walkRight() throws Exception {
		int x = GameConfig.currentHero.posX;
		Harness.canvas.keyPressed(Harness.RIGHT);
		Harness.frames(12);
		Harness.canvas.keyReleased(Harness.RIGHT);
		Harness.frames(20);
		// The hero must stand on a tile column other than the entry column.
		assertTrue(GameConfig.currentHero.posX / Context.tileSize != GameConfig.spawnX);
	}

	/** Saves slot 1 through the pause menu and returns to play. */
	private static void saveByKeys() throws Exception {
		toPauseMenuEntry(1);
		// The three FIREs ask about slot 1, save it, and close the success box; the two RS presses
		// then leave the list and the menu.
		Harness.press(FIRE);
		Harness.press(FIRE);
		Harness.press(FIRE);
		assertEquals("存档1", GameConfig.saveStrings[0][0]);
		Harness.press(RS);
		Harness.press(RS);
	}

	/** The title as the pause menu's "return to title" leaves it, on "continue". */
	private static MainMenu toTitleContinue() throws Exception {
		toPauseMenuEntry(5);
		// toPauseMenuEntry's FIRE asks the question, and this FIRE confirms the return to the
		// title.
		Harness.press(FIRE);
		MainMenu title = Harness.game.titleState;
		assertTrue(Harness.currentScene() == title);
		while (title.state != 3) Harness.press(U);
		return title;
	}

	private static void setFlags(boolean v) {
		// Sets all seventeen save flags to the same value, so a flag that is not restored shows up
		// as false.
		GameConfig.shopUnlocked = GameConfig.mapUnlocked = GameConfig.skillUnlocked = GameConfig.bossCleared = GameConfig.gameCleared = v;
		GameConfig.flagF = GameConfig.flagG = GameConfig.flagH = GameConfig.flagI = GameConfig.flagJ = v;
		GameConfig.flagK = GameConfig.flagL = GameConfig.flagM = GameConfig.flagN = GameConfig.flagO = v;
		GameConfig.flagP = GameConfig.flagQ = v;
	}

	/** The positions of the yellow label pixels in slot i's text box (as the slot list lays them out). */
	private static String yellowText(javax.microedition.lcdui.Image img, int slot) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Rows are 53 pixels apart and each box is 45 high; slot 2, for example, covers rows 151
		// to 195. Coordinates are recorded relative to the box's top, so the same text in two rows
		// gives equal strings.
		int top = 45 + slot * 53;
		for (int y = top; y < top + 45 && y < 240; y++)
			for (int x = 0; x < 320; x++)
				if (Harness.pixel(img, x, y) == 0xFFFF00) sb.append(x).append(',').append(y - top).append(' ');
		return sb.toString();
	}



}
