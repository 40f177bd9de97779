/*
 * Runs the game's scene scripts and map triggers end to end through the Harness, which boots one
 * game for the whole class and drives it by ticking frames and pressing keys. All game state lives
 * in statics shared by every test, so reset puts the overlays, task 0, the meeting count, the
 * full-version flag and the current map back before each test, and tests that change more restore
 * it themselves. The first group of tests plays the shipped scripts and checks dialogs, menus,
 * prompts, map changes and the trial gate. The second group builds scripts in memory with script
 * and line, and checks the interpreter's ops one rule at a time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scene scripts and the shipped maps' script side, through the real .sc and .map
 * resources: map 100 (enemies 10 and 11, the elder 20 with script 100_1, exit to 101), map 101
 * (entry 101_0 completes task 0 "森林探查" with a reward call, /movie.sc trigger, trial end 101_2).
 * The branch rules run small scripts built in memory through SceneLoader.play and runAll.
 */
public class ScriptTest {
	/**
	 * TASK is task 0's label as the notices tab and the drop panel show it; MET is the global
	 * variable the elder's script reads to tell a first meeting from a later one.
	 */
	private static final String TASK = "森林探查", MET = "见面";

	/** Right after "new game": the map, its number, the hero's x and sprites 10, 11 and 20. */
	private static String startMap;
	private static int startMapId, startHeroX;
	/**
	 * Slots follow the ids array in boot: 0 and 1 hold the enemies, 2 holds the elder.
	 */
	private static Sprite[] startSprites = new Sprite[3];

	/**
	 * Runs once for the class, and the new-game state is copied out at once because later tests
	 * move the hero and change maps before the first test may run.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
		Harness.newGame();
		startMap = map().context.mapName;
		startMapId = GameConfig.mapId;
		startHeroX = hero().posX;
		int[] ids = { 10, 11, 20 };
		for (int i = 0; i < 3; i++) startSprites[i] = map().context.sprites.findSprite(ids[i]);
	}

	private static MapManager map() {
		return Harness.game.gameState;
	}

	private static Sprite hero() {
		return map().getMainHero();
	}

	/**
	 * getDeclaredField only finds fields declared on cls itself, so callers pass the class that
	 * declares the private field, not a subclass.
	 */
	private static Object get(Object owner, Class cls, String field) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** No overlay, no script, task 0 not taken, the elder met 0 times, on map 100 (or the given map). */
	@Before
	public void reset() throws Exception {
		// an order screen an earlier test left open ends unpaid
		if (((Boolean) get(Harness.game, GameCanvas2.class, "purchasing")).booleanValue()) {
			// The frame after result is set to 0 is the one that closes the order screen unpaid,
			// as the trial gate test does too.
			Config.result = 0;
			Harness.frames(1);
		}
		SceneLoader.clearPending();
		// Any overlay left up would take the next test's key presses, so all of them go down
		// together.
		GameConfig.dialogActive = GameConfig.menuActive = GameConfig.creditsActive = GameConfig.promptActive = false;
		GameConfig.spriteMoving = false;
		GameConfig.scrollX = GameConfig.scrollY = 0;
		GameConfig.messages.removeAllElements();
		GameConfig.panelShowing = false;
		// Task flags in these tests: 0 not taken, 1 claimed, 2 done, 3 dropped.
		ScriptOps.findTaskById(0).flags = 0;
		GameConfig.variables.remove(MET);
		// Slot 0 is the full-version flag the trial gate reads; false sends the gate to map 303.
		GameCanvas2.unlockedItems[0] = false;
		// Tile x 3 puts the hero at 3 * 16 = 48 px, the same x that new game gives.
		if (!"100.map".equals(map().context.mapName)) {
			map().context.changeMap("100", 3, 12, false, true);
		}
		Harness.frames(1);
		// The extra frame lets the map change start, and throughLoading then runs it until the map
		// can be played.
		Harness.throughLoading();
	}

	/** The elder's script started as its trigger starts it. */
	private static Message talk() {
		Message script = SceneLoader.loadScript("/100_1", hero(), true);
		SceneLoader.play(script);
		return script;
	}

	/** Confirms dialog pages until the elder's choice menu is up. */
	private static void toMenu() {
		talk();
		// The cap of 40 turns a script that never reaches the menu into a failed assert instead of
		// a hang; between dialogs, frames pass so the elder's walk can finish.
		for (int i = 0; i < 40 && !GameConfig.menuActive; i++) {
			if (GameConfig.dialogActive) Harness.press(Harness.FIRE);
			else Harness.frames(1);
		}
		assertTrue(GameConfig.menuActive);
	}

	private static int value(String name) {
		// findGlobal returns null for an unknown name (other tests assert exactly that), so use
		// value only for names that are already defined.
		return ScriptOps.findGlobal(name).getValue();
	}

	// ---- jobs

	@Test
	public void newGameEntersMap100WithTwoEnemiesNearTheHeroAndTheElder() {
		assertEquals("100.map", startMap);
		assertEquals(100, startMapId);
		assertEquals(48, startHeroX); // init.sc
		for (int i = 0; i < 2; i++) {
			assertTrue(startSprites[i] instanceof Enemy);
			// Both enemies start within 160 px to the right of the hero.
			assertTrue(startSprites[i].posX - startHeroX <= 160);
		}
		assertNotNull(startSprites[2]);
		assertFalse(startSprites[2] instanceof Enemy);
	}

	@Test
	public void dialogueTypesRevealsPagesAndCloses() {
		talk();
		Harness.frames(8); // one line per tick: count, test, the elder's walk, then the dialog
		assertTrue(GameConfig.dialogActive);
		// A page shows two lines, as the next checks show, so more than three lines means at least
		// two pages.
		assertTrue(GameConfig.textLines.length > 3); // more than a page
		int shown = GameCanvas2.charsShown;
		Harness.frames(3);
		assertTrue(GameCanvas2.charsShown > shown); // types out
		Harness.press(Harness.FIRE); // the rest of the page
		// The first FIRE fills the page instead of turning it: at least both of its lines are
		// shown.
		assertTrue(GameCanvas2.charsShown >= GameConfig.textLines[0].length() + GameConfig.textLines[1].length());
		Harness.press(Harness.FIRE); // next page, typing again
		assertTrue(GameConfig.dialogActive);
		// The second FIRE turns the page and the count starts over, so fewer characters than the
		// first line holds are shown.
		assertTrue(GameCanvas2.charsShown < GameConfig.textLines[0].length());
		for (int i = 0; i < 4 && GameConfig.dialogActive; i++) Harness.press(Harness.FIRE); // to the last page: closes
		assertFalse(GameConfig.dialogActive);
		Harness.frames(1);
		// Once the dialog closes, the next tick runs the script on to the elder's choice menu.
		assertTrue(GameConfig.menuActive);
	}

	@Test
	public void aDialogWithoutItsSheetStillTypesItsText() throws Exception {
		talk();
		Harness.frames(8);
		assertTrue(GameConfig.dialogActive);
		// as for a first dialog whose sheet is missing: no sheet and no text box read yet
		GameCanvas2.dialogSprite = null;
		Field frames = GameCanvas2.class.getDeclaredField("dialogFrames");
		frames.setAccessible(true);
		// dialogFrames is private, so it is nulled through reflection.
		frames.set(Harness.game, null);
		int shown = GameCanvas2.charsShown;
		Harness.frames(3);
		assertTrue(GameCanvas2.charsShown > shown);
		Harness.press(Harness.RIGHT_SOFT);
		assertFalse(GameConfig.dialogActive);
	}

	@Test
	public void dialogueRightSoftClosesAtOnce() {
		// With task 0 done and MET at 1, the script takes its thanks branch and ends after that
		// dialog, which the check on running confirms.
		ScriptOps.findTaskById(0).flags = 2; // done: the elder thanks
		GameConfig.variables.put(MET, new Variable(MET, 1));
		Message script = talk();
		Harness.frames(8);
		assertTrue(GameConfig.dialogActive);
		Harness.press(Harness.RIGHT_SOFT);
		assertFalse(GameConfig.dialogActive);
		Harness.frames(2);
		assertFalse(script.running);
	}

	@Test
	public void menuChoiceRefuseLeavesTheTask() {
		toMenu();
		Harness.press(Harness.DOWN);
		// The global named by Keys.keys[2] holds the highlighted entry: one DOWN moves it from 0
		// to 1, the second entry.
		assertEquals(1, value(Keys.keys[2]));
		Harness.press(Harness.FIRE);
		Harness.frames(2);
		assertTrue(GameConfig.dialogActive); // "唉……"
		Harness.press(Harness.RIGHT_SOFT);
		Harness.frames(3);
		assertEquals(0, ScriptOps.findTaskById(0).flags);
		// A refusal leaves MET at 0, so the next talk is again a first meeting.
		assertEquals(0, value(MET));
	}

	@Test
	public void menuChoiceAcceptClaimsTheTaskAndMovesTheElderAndTheView() {
		toMenu();
		assertEquals(340, map().context.sprites.findSprite(20).posX); // walked from 352
		Harness.press(Harness.FIRE); // "愿意"
		Harness.frames(4); // one line a tick
		assertEquals(1, ScriptOps.findTaskById(0).flags);
		assertEquals(0, GameConfig.currentTaskId);
		assertTrue(GameConfig.dialogActive);
		// Both the scroll and x are set to 0, so the check below expects exactly 160.
		int x = map().context.scrollX = 0;
		Harness.press(Harness.RIGHT_SOFT);
		Harness.frames(10); // the focus scrolls 20 px a tick
		// Ten ticks at 20 px would reach 200, but the scroll stops at its target of 160 after
		// eight ticks.
		assertEquals(x + 160, map().context.scrollX);
	}

	@Test
	public void promptWaitsForItsKeysAndDropsTheTask() throws Exception {
		// A claimed task with a meeting already on record sends the elder's script to the prompt
		// branch.
		ScriptOps.findTaskById(0).flags = 1;
		GameConfig.variables.put(MET, new Variable(MET, 1));
		talk();
		Harness.frames(6);
		assertTrue(GameConfig.promptActive);
		assertEquals("放弃", GameConfig.leftLabel);
		Harness.press(Harness.FIRE); // not one of its keys
		Harness.frames(2);
		assertTrue(GameConfig.promptActive);
		assertEquals(1, ScriptOps.findTaskById(0).flags);
		// Press and release happen a frame apart here, so the prompt sees the key while it is
		// held.
		Harness.canvas.keyPressed(Harness.LEFT_SOFT);
		Harness.frames(1);
		Harness.canvas.keyReleased(Harness.LEFT_SOFT);
		Harness.frames(4);
		assertFalse(GameConfig.promptActive);
		// Dropping the task sets its flags to 3.
		assertEquals(3, ScriptOps.findTaskById(0).flags);
		assertTrue(GameConfig.panelShowing); // the timed panel
		// The panel keeps its lines in a private field of TextPanel.
		String[] lines = (String[]) get(GameConfig.currentPanel, TextPanel.class, "lines");
		assertEquals("放弃任务：" + TASK, lines[0]);
		Harness.press(Harness.FIRE); // confirm closes it
		assertFalse(GameConfig.panelShowing);
	}

	@Test
	public void claimedAndCompletedTasksShowInTheSystemMenusNoticesTab() throws Exception {
		// Op 20 with argument 0 claims task 0 (flags 1); op 21 below completes it (flags 2), and
		// the open tab shows the change after one frame.
		SceneLoader.play(script(new Object[][] { line(20, NONE, new int[] { 0 }) }));
		Harness.frames(2);
		Harness.press(Harness.LEFT_SOFT); // the system menu
		assertTrue(get(Harness.game, GameCanvas2.class, "currentState") instanceof OptionScreen);
		// Three presses to the right reach the fourth tab.
		for (int i = 0; i < 3; i++) Harness.press(Harness.RIGHT); // to the notices tab
		assertEquals(TASK, GameConfig.shownTasks[0].label);
		assertEquals(1, GameConfig.shownTasks[0].flags);
		SceneLoader.play(script(new Object[][] { line(21, NONE, new int[] { 0 }) }));
		Harness.frames(1);
		assertEquals(TASK, GameConfig.shownTasks[0].label);
		assertEquals(2, GameConfig.shownTasks[0].flags);
		Harness.press(Harness.RIGHT_SOFT);
		Harness.frames(2);
	}

	@Test
	public void exitTriggerTakesTheHeroToMap101WhereTheTaskCompletesWithItsReward() {
		ScriptOps.findTaskById(0).flags = 1;
		int gold = GameConfig.gold;
		// x 620 is on the exit trigger, and two frames are enough for the trigger to fire and map
		// 101's entry script to run.
		hero().posX = 620;
		Harness.frames(2);
		assertEquals("101.map", map().context.mapName);
		assertEquals(101, GameConfig.mapId);
		// The entry tile is x 2, so the hero stands at 2 * 16 = 32 px and spawnX keeps the tile
		// number.
		assertEquals(2 * 16, hero().posX);
		assertEquals(2, GameConfig.spawnX);
		assertTrue(map().context.sprites.findSprite(12) instanceof Enemy);
		assertEquals(2, ScriptOps.findTaskById(0).flags);
		// The 100 gold shows that the reward call ran and control came back to the entry script.
		assertEquals(gold + 100, GameConfig.gold); // reward(100) called and returned
		assertTrue(GameConfig.dialogActive);
	}

	/** One frame whose paint only records the strings it draws, one a line. */
	private static String frameText() {
		final StringBuffer text = new StringBuffer();
		// update advances the game one tick before the paint, so each call moves the loading
		// progress on.
		Harness.game.update();
		// Only these four methods are overridden, and only drawString records anything; each
		// string becomes one line of the result.
		Harness.canvas.paint(new Graphics() {
			public void setFont(Font font) {
			}

			public void setColor(int rgb) {
			}

			public void fillRect(int x, int y, int w, int h) {
			}

			public void drawString(String str, int x, int y, int anchor) {
				text.append(str).append('\n');
			}
		});
		return text.toString();
	}

	@Test
	public void walkingOffMap100ShowsTheLoadingScreenWithATipThenPlayResumes() {
		Harness.throughLoading();
		hero().posX = 600;
		Harness.canvas.keyPressed(Harness.RIGHT);
		// Walking right keeps loadProgress at 100 until the exit trigger starts a load; at most 20
		// frames are allowed.
		for (int i = 0; i < 20 && GameCanvas2.loadProgress == 100; i++) Harness.frames(1);
		Harness.canvas.keyReleased(Harness.RIGHT);
		assertEquals("101.map", map().context.mapName); // the exit's frame drew 10%
		int x = hero().posX;
		// Each frame adds 10%, from 20 to 100; every frame shows a fixed title line first and the
		// percentage line last.
		for (int p = 20; p <= 100; p += 10) {
			String text = frameText();
			assertTrue(text, text.startsWith("武林异闻-玉女惊心\n") && text.endsWith("\n载入中" + p + "%\n"));
			// A tip can be drawn as several lines, so its lines are joined before it is looked up
			// in the map's tips.
			String tip = text.substring(text.indexOf('\n') + 1, text.indexOf("\n载入中")).replace("\n", "");
			assertTrue(tip, Arrays.asList(map().tips).contains(tip));
			// The hero's x stays the same while loading, even with RIGHT held.
			assertEquals("the map waits", x, hero().posX);
		}
		Harness.canvas.keyPressed(Harness.RIGHT);
		Harness.frames(5);
		Harness.canvas.keyReleased(Harness.RIGHT);
		assertTrue(hero().posX > x);
	}

	@Test
	public void movieTriggerOnMap101PlaysTheMovieAndReturns() throws Exception {
		// Tile x 2 on map 101; x 296 below stands on the movie trigger.
		map().context.changeMap("101", 2, 12, false, true);
		Harness.throughLoading();
		hero().posX = 296;
		Harness.frames(2);
		assertTrue(get(Harness.game, GameCanvas2.class, "currentState") instanceof MapScene);
		Harness.frames(80);
		// After the movie, the canvas goes back to the same map manager instance, not a new one.
		assertSame(map(), get(Harness.game, GameCanvas2.class, "currentState"));
	}

	/** The trial end: dialog, wait, credits (scroll, right soft skips), then the gate. */
	private static void trialEnd() {
		Message script = SceneLoader.loadScript("/101_2", hero(), true);
		SceneLoader.play(script);
		assertTrue(GameConfig.dialogActive);
		// Two FIRE presses go through the dialog's pages before the wait.
		Harness.press(Harness.FIRE);
		Harness.press(Harness.FIRE);
		Harness.frames(12); // the wait
		assertTrue(GameConfig.creditsActive);
		int y = GameConfig.creditsY;
		Harness.frames(4);
		// The credits scroll upward, so creditsY falls.
		assertTrue(GameConfig.creditsY < y); // scrolls
		Harness.press(Harness.RIGHT_SOFT); // skips
		assertFalse(GameConfig.creditsActive);
		// These two frames let the script reach the gate and change map.
		Harness.frames(2);
	}

	@Test
	public void trialGateWithoutTheFullVersionGoesTo303ResetsAndOffersThePurchase() throws Exception {
		GameConfig.gold = 500;
		trialEnd();
		assertEquals("303.map", map().context.mapName);
		// Without the full version the gate moves the hero to tile 55 on map 303 and takes all the
		// gold.
		assertEquals(55 * 16, hero().posX);
		assertEquals(0, GameConfig.gold);
		assertTrue(((Boolean) get(Harness.game, GameCanvas2.class, "purchasing")).booleanValue());
		Config.result = 0; // the order ends unpaid
		Harness.frames(1);
		assertFalse(GameCanvas2.unlockedItems[0]);
	}

	@Test
	public void trialGateWithTheFullVersionGoesTo400() throws Exception {
		// The finally block clears the flag again even if trialEnd fails, so later tests still see
		// the trial.
		GameCanvas2.unlockedItems[0] = true;
		GameConfig.gold = 500;
		try {
			trialEnd();
		} finally {
			GameCanvas2.unlockedItems[0] = false;
		}
		assertEquals("400.map", map().context.mapName);
		// With the full version the hero lands on tile 7 of map 400 and keeps the 500 gold.
		assertEquals(7 * 16, hero().posX);
		assertEquals(500, GameConfig.gold);
		assertFalse(((Boolean) get(Harness.game, GameCanvas2.class, "purchasing")).booleanValue());
	}

	// ---- rules the jobs rest on (scripts built in memory: line = {op, strings, ints})

	private static Message script(Object[][] lines) {
		Message m = new Message(null);
		int n = lines.length + 1; // the last line never runs
		m.commandCount = n;
		m.commands = new short[n];
		m.cmdStrings = new String[n][];
		m.cmdArgs = new int[n][];
		for (int i = 0; i < n; i++) {
			// Every line past the given ones is op 52 with no arguments, the same op the built
			// scripts use to stop.
			Object[] l = i < lines.length ? lines[i] : new Object[] { new Integer(52), new String[0], new int[0] };
			m.commands[i] = ((Integer) l[0]).shortValue();
			m.cmdStrings[i] = (String[]) l[1];
			m.cmdArgs[i] = (int[]) l[2];
		}
		// Loop mode lets one play call run the script through to its stop, so tests read results
		// right after play without ticking frames.
		m.loop = true;
		return m;
	}

	private static Object[] line(int op, String[] s, int[] i) {
		return new Object[] { new Integer(op), s, i };
	}

	private static String[] s(String a) {
		return new String[] { a };
	}

	private static final String[] NONE = new String[0];
	private static final int[] NO = new int[0];

	/** 2 when the comparison op (name, literal) jumped to line 3, else 1. */
	private static int branch(int op, String name, int literal) {
		// The old result is removed first so that a value left by an earlier call cannot pass the
		// check.
		GameConfig.variables.remove("结果");
		SceneLoader.play(script(new Object[][] {
				line(op, s(name), new int[] { literal, 3 }),
				line(0, s("结果"), new int[] { 1 }),
				line(52, NONE, NO),
				line(0, s("结果"), new int[] { 2 }),
				line(52, NONE, NO) }));
		return value("结果");
	}

	@Test
	public void eachComparisonJumpsOnItsRule() {
		GameConfig.variables.put("x", new Variable("x", 5));
		// A 2 means the op jumped, so each row is its condition checked against x = 5: for jle, 5
		// <= 4 gives 1, and 5 <= 5 and 5 <= 6 give 2.
		int[] ops = { 1, 2, 3, 73, 76, 77 }; // jne jle jge jeq jlt jgt
		int[][] jumps = { // literal 4, 5, 6
				{ 2, 1, 2 }, { 1, 2, 2 }, { 2, 2, 1 }, { 1, 2, 1 }, { 1, 1, 2 }, { 2, 1, 1 } };
		for (int i = 0; i < ops.length; i++) {
			for (int k = 0; k < 3; k++) {
				assertEquals("op " + ops[i] + " vs " + (4 + k), jumps[i][k], branch(ops[i], "x", 4 + k));
			}
		}
	}

	@Test
	public void lookupGoesVariableFlagTaskAndAMissingNameAlwaysJumps() {
		int[] ops = { 1, 2, 3, 73, 76, 77 };
		for (int i = 0; i < ops.length; i++) {
			// An unknown name makes every comparison op jump, whatever the literal.
			assertEquals(2, branch(ops[i], "没有这个名字", 0));
		}
		// Op 35 sets the flag 开关 to 1, and the comparisons below then read that flag by name; task
		// 0's label reads its flags.
		SceneLoader.play(script(new Object[][] { line(35, s("开关"), new int[] { 1 }) })); // flag on
		assertEquals(2, branch(73, "开关", 1));
		assertEquals(1, branch(73, "开关", 0));
		ScriptOps.findTaskById(0).flags = 2;
		assertEquals(2, branch(73, TASK, 2));
		assertEquals(1, branch(73, TASK, 1));
	}

	@Test
	public void postfixExpressionsComputeAndAMissingOperandCountsZero() {
		GameConfig.variables.put("x", new Variable("x", 5));
		GameConfig.variables.remove("新");
		SceneLoader.play(script(new Object[][] {
				line(4, new String[] { "r", "x", "4", "-", "3", "*", "7", "2", "/", "+" }, NO), // (5-4)*3 + 7/2
				line(4, new String[] { "新", "未定义", "3", "+" }, NO) }));
		assertEquals(6, value("r"));
		assertEquals(3, value("新"));
	}

	@Test
	public void callBindsArgumentsAsLocalsAndReturnDropsThem() {
		Message m = script(new Object[][] {
				line(61, s("4"), NO), // return line
				line(61, s("21"), NO), // argument
				line(14, NONE, new int[] { 6 }),
				line(52, NONE, NO),
				line(0, s("返回后"), new int[] { 1 }),
				line(52, NONE, NO),
				line(62, s("参数"), NO), // 6: pop the argument into a local
				line(60, s("局部"), new int[] { 2 }),
				line(4, new String[] { "结果", "参数", "局部", "*" }, NO),
				line(63, NONE, NO) });
		SceneLoader.play(m);
		assertEquals(42, value("结果"));
		assertEquals(1, value("返回后"));
		assertNull(m.findLocal("参数"));
		assertNull(m.findLocal("局部"));
		assertEquals(0, m.variables.size());
	}

	@Test
	public void returnWithAnEmptyStackEndsTheScript() {
		GameConfig.variables.remove("之后");
		Message m = script(new Object[][] { line(63, NONE, NO), line(0, s("之后"), new int[] { 1 }) });
		// With nothing pushed, op 63 stops the script at once, so the line that sets 之后 never
		// runs.
		SceneLoader.play(m);
		assertFalse(m.running);
		assertNull(ScriptOps.findGlobal("之后"));
	}

	@Test
	public void aCachedScriptRunsAgainFromItsFirstLine() {
		Message first = SceneLoader.loadScript("/100_0", hero(), true);
		// A second load of the same path returns the cached instance.
		assertSame(first, SceneLoader.loadScript("/100_0", hero(), true));
		int before = count(10);
		SceneLoader.play(first);
		Harness.frames(1);
		SceneLoader.play(first);
		assertEquals(before + 2, count(10)); // each run spawns enemy 10
		// The extra enemies stay on the map, and reset only reloads map 100 when another map is
		// loaded, so this test reloads it itself.
		map().context.changeMap("100", 3, 12, false, true);
	}

	private static int count(int id) {
		int n = 0;
		for (Sprite s = map().context.sprites.head; s != null; s = s.next) {
			if (s.id == id) n++;
		}
		return n;
	}

	@Test
	public void spritesAreDrawnByLayerWhichOp28Sets() {
		Harness.throughLoading();
		Context ctx = map().context;
		// The tile sits 160 px right of and below the scroll origin; the pixel is that tile's
		// top-left on screen, 8 px up, where both figures are drawn.
		int tx = (ctx.scrollX + 160) / 16, ty = (ctx.scrollY + 160) / 16;
		int x = tx * 16 - ctx.scrollX, y = ty * 16 - ctx.scrollY - 8; // in both figures
		// The two op 24 lines differ only in id, name and the seventh argument, the layer: the
		// elder gets 1 and the hero figure gets 0.
		SceneLoader.play(script(new Object[][] { // the elder on layer 1, then a hero figure on layer 0, on one tile
				line(24, s("Elder"), new int[] { 90, tx, ty, 0, 3, 0, 1, 1 }),
				line(24, s("Hero"), new int[] { 91, tx, ty, 0, 3, 0, 0, 1 }) }));
		assertEquals(0xE6A028, Harness.pixel(Harness.draw(), x, y));
		// Op 28 sets sprite 90's layer to -1, below the hero figure, so the hero figure's colour
		// now shows at that pixel.
		SceneLoader.play(script(new Object[][] { line(28, NONE, new int[] { 90, -1 }) }));
		assertEquals(0x00C000, Harness.pixel(Harness.draw(), x, y)); // the hero figure's first action
	}

	@Test
	public void randomStaysInItsRange() {
		GameConfig.variables.put("r", new Variable("r", 0));
		boolean[] seen = new boolean[3];
		// Sixty draws from 3 to 5 should show all three values.
		for (int i = 0; i < 60; i++) {
			SceneLoader.play(script(new Object[][] { line(30, s("r"), new int[] { 3, 5 }) }));
			int v = value("r");
			assertTrue(v >= 3 && v <= 5);
			seen[v - 3] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
	}

	@Test
	public void waitHoldsTheScriptForItsTime() {
		GameConfig.variables.remove("等完");
		SceneLoader.play(script(new Object[][] { line(13, NONE, new int[] { 120 }), line(0, s("等完"), new int[] { 1 }) }));
		Harness.frames(2); // 120 - 50 - 50 = 20 ms left
		assertNull(ScriptOps.findGlobal("等完"));
		Harness.frames(1);
		assertEquals(1, value("等完"));
	}

	@Test
	public void keyWaitGoesOnOnlyWithAKeyItNames() {
		GameConfig.variables.remove("按了");
		// loop mode off: in loop mode a waiting op 19 would call step again and again
		SceneLoader.play(script(new Object[][] {
				line(49, NONE, new int[] { 0 }),
				line(19, NONE, new int[] { Harness.LEFT_SOFT, Harness.RIGHT_SOFT }),
				line(0, s("按了"), new int[] { 1 }) }));
		// '5' is not one of the keys that op 19 lists, so the script keeps waiting.
		GameConfig.keyCode = '5'; // as keyPressed leaves it
		Harness.frames(2);
		assertNull(ScriptOps.findGlobal("按了"));
		GameConfig.keyCode = Harness.RIGHT_SOFT;
		Harness.frames(1);
		// The key that ends the wait is stored in the global named by Keys.keys[0] and cleared
		// from keyCode; the next line runs one frame later.
		assertEquals(Harness.RIGHT_SOFT, value(Keys.keys[0]));
		assertEquals(0, GameConfig.keyCode); // taken
		Harness.frames(1);
		assertEquals(1, value("按了"));
	}

	@Test
	public void negativeNumbersCountInExpressionsAndRandomDefinesANewVariable() {
		GameConfig.variables.put("x", new Variable("x", 2));
		GameConfig.variables.remove("新");
		GameConfig.variables.remove("骰子");
		SceneLoader.play(script(new Object[][] {
				line(4, new String[] { "r", "x", "5", "-", "3", "*" }, NO), // (2-5)*3
				line(4, new String[] { "新", "-4", "1", "+" }, NO),
				line(30, s("骰子"), new int[] { 7, 7 }) }));
		assertEquals(-9, value("r"));
		assertEquals(-3, value("新"));
		assertEquals(7, value("骰子"));
	}
}
