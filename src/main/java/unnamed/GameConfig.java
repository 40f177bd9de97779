/*
 * Holds the game's shared static state and performs one-time startup loading. init loads
 * the Settings first, then reads binary resources through TextRenderer.openResource into
 * namedRecords, itemRecords and textRecords, probes the three save slots in the record store, and
 * initializes the other tables. The key helpers test bits of KeyBindingScreen.pressedFlags or
 * compare the current keyCode, and clearKeys and releaseKey change that same shared input state.
 * Every loader swallows its exceptions, so a missing or short resource leaves a field null or
 * partly filled instead of stopping startup.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameConfig {

	// ======== 字体 ========
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Both measurements are taken once from the small font when the class loads. TextRenderer uses
	 * charWidth to work out how many characters fit on a line, and drawWrappedText uses lineHeight
	 * as its line step.
	 */
	public static int lineHeight = font.getHeight();
	public static int charWidth = font.charWidth('丫');

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	// ======== 游戏状态 ========
	public static int gameState;
	public static int nextState;
	public static long lastTickTime;
	public static String[] menuItems;
	public static int[] menuValues;
	public static int[] menuFlags;
	public static boolean paused;
	public static boolean loading;
	public static String[] messageLines;
	public static String message;
	public static String title;
	public static boolean messageVisible;
	public static boolean messageDone;
	public static int messageIndex;
	public static int messageTimer;
	public static boolean inBattle;
	public static int selectedIndex;
	public static boolean inputLocked;
	public static int keyCode;                 // 当前按键码
	public static int screenWidth = 320;       // 屏幕宽
	public static int screenHeight = 240;      // 屏幕高
	public static Vector actors = new Vector();
	public static SceneData scene;
	public static Vector messages = new Vector();
	public static PlatformerActor currentHero;
	public static int frameInterval = 1000;    // 毫秒
	public static boolean mapChanged;
	public static TextRecord[] textRecords;
	public static int mapId;
	public static int levelNum;
	public static boolean shaking;
	public static int shakeTimer;
	public static boolean autoSave = false;
	public static int tickCounter = 0;
	public static boolean musicOn = true;

	// ======== 玩家数据 ========
	public static int score = 0;
	public static int gold = 0;
	public static int exp = 0;
	public static int level = 1;
	public static int stage = 1;
	public static int[] optionFlags = new int[]{1, 1, 1, 1};
	public static int[] itemCounts = new int[6];
	public static int playerX = 0;
	public static int playerY = 0;
	public static int playerDir = 0;
	public static boolean jumping = false;
	public static boolean falling = false;
	public static int difficulty = 1;
	public static int lives = 5;
	public static int kills = 0;
	public static int combo = 0;
	public static int maxCombo = 0;
	public static int hitCount = 0;
	public static int bonus = 0;
	public static int timeLeft = 0;
	public static int bossHp = 0;
	public static boolean bossMode = false;
	public static boolean bossDead = false;
	public static boolean stageClear = false;
	public static boolean gameOver = false;
	public static boolean victory = false;
	public static int[] stageScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int totalScore = 0;
	public static boolean hintShown = false;
	public static Hashtable imageCache = new Hashtable();
	public static ItemRecord[] itemRecords;
	public static ItemRecord[] ownedItems;
	public static int healIndex = -1;
	public static NamedRecord[] namedRecords;
	public static int pageIndex = 0;

	// ======== 事件开关 ========
	public static boolean eventFlag1 = false;
	public static boolean eventFlag2 = false;
	public static boolean eventFlag3 = false;
	public static boolean eventFlag4 = false;
	public static boolean eventFlag5 = false;
	public static boolean eventFlag6 = false;
	public static boolean eventFlag7 = false;
	public static boolean eventFlag8 = false;
	public static boolean eventFlag9 = false;
	public static boolean eventFlag10 = false;
	public static boolean eventFlag11 = false;
	public static boolean eventFlag12 = false;
	public static boolean eventFlag13 = false;
	public static boolean eventFlag14 = false;
	public static boolean eventFlag15 = false;
	public static int[] cursor = new int[]{0, 0};
	public static int cursorIndex = 0;
	public static int[] chapterFlags = new int[]{1, 1, 0, 0, 0, 0, 0, 0};
	public static boolean vibrationOn = false;
	public static boolean tipsShown = false;
	public static int[] modeUnlocked = new int[]{1, 1, 0, 0};
	public static int[] modeCleared = new int[]{1, 1, 0, 0};

	// ======== 任务状态表 ========
	public static int[][][] taskStates = new int[][][]{{{0, 1}},
			{{0, 1}, {0, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 0}},
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 0}},
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 0}}};
	public static int[][][] defaultTaskStates = new int[][][]{{{0, 1}},
			{{0, 1}, {0, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 0}},
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 0}},
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 0}}};
	public static int targetX = -1;
	public static int targetY = -1;
	public static int targetId = -1;
	public static int waitTimer = 0;
	public static int maxWait = 80;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int scrollSpeed = 0;

	// ======== 存档 ========
	public static String savePrefix = "rpg_wlyw";   // 存档记录名前缀
	/**
	 * slotCount sizes slotNames and bounds init's probing loop, but slotUsed and saveStrings are
	 * fixed at three entries. Raising slotCount alone would make that loop index past the end of
	 * slotUsed.
	 */
	public static int slotCount = 3;
	public static boolean[] slotUsed = new boolean[3];
	private static String[] slotNames = new String[slotCount];
	private static String[] recordTitle = new String[1];
	private static String[] recordTime = new String[1];
	public static boolean[] recordLoaded = new boolean[1];
	/**
	 * Each slot starts with the same label and empty time that readRecordHeader writes when a
	 * record cannot be read.
	 */
	public static String[][] saveStrings = new String[][]{{"无记录", ""}, {"无记录", ""}, {"无记录", ""}};
	public static String soundFile = null;
	public static SaveSlot[] saveSlots;
	/**
	 * Set as soon as init begins and never cleared.
	 */
	private static boolean initialized;            // 是否已加载全局配置

	// -- screen, text, input --
	public static int keyA, keyB, defaultKeyA, defaultKeyB;
	public static boolean capturing;
	public static int capturedKey;
	public static boolean awaitingKey;
	// -- hero, money, stats --
	public static int currentHeroIndex;
	public static int reward;
	/** Below 100 the reward formula gives 0. */
	public static int rewardScale = 100;
	/** Hero max HP = (level - 1) * hpGrowth + hpBonus. */
	public static int hpGrowth = 10;
	public static int hpBonus = 500;
	public static int mpBonus = 0;
	public static int agility, luck, stamina, strength;
	/** Price step of a bought HP raise; 0 would print a zero price. */
	public static int hpLevel = 1;
	public static int stageLevel;
	public static int smallCoins, mediumCoins, largeCoins;
	public static boolean useFrames = true;
	public static boolean doubleJump, freeSpecial, infiniteAmmo, cheatMode, forceIdle, autoRun;
	public static int lastType, lastHp, lastMaxHp, lastFlag;
	public static boolean done100, done302, done703_1, done703_2, done703_3;
	// -- weapons, items --
	public static int weaponIndex = 0;
	public static int[] weaponLevels = new int[]{1, 1, 1, 1};
	/**
	 * Attack power of each weapon slot: base power plus the upgrade bonus of its level. Nothing
	 * recomputes it at a new game, so it starts at the level-1 value (bonus 0).
	 */
	public static int[] weaponPower = new int[]{WeaponLoader.weapons[0].basePower, WeaponLoader.weapons[1].basePower,
			WeaponLoader.weapons[2].basePower, WeaponLoader.weapons[3].basePower};
	public static int[] weaponOwned = new int[]{1, 1, 0, 0};
	public static int[] skillLevels = new int[3];
	public static boolean swapRequested, cooldownReady;
	// -- shop and purchase --
	public static boolean buyPending;
	public static int[] shopStock = new int[0];
	public static int[] defaultShopStock = new int[0];
	/** Element amounts are cleared at setMainHero; the stock table itself has no data. */
	public static ItemRecord[] stock = new ItemRecord[0];
	/** Element values are cleared at setMainHero; the progress table itself has no data. */
	public static NamedRecord[] progress = new NamedRecord[0];
	public static int soundPaused;
	public static int pendingAction;
	public static boolean hasPendingAction;
	/** False only while the payment screen runs. */
	public static boolean logicEnabled = true;
	// -- save slots, persisted tables --
	public static MenuOption[] tasks = new MenuOption[0];
	public static MenuOption[] shownTasks;
	public static int pageCount;
	public static Hashtable variables = new Hashtable();
	/** Kept in the save slot and cleared for a new game; nothing else reads them (the shop and map
	 * gates are shopLocked and mapLocked). */
	public static boolean shopUnlocked, mapUnlocked, skillUnlocked, bossCleared, gameCleared;
	public static boolean flagF, flagG, flagH, flagI, flagJ, flagK, flagL, flagM, flagN, flagO, flagP, flagQ;
	public static int[] switches = new int[4];
	public static int counterA;
	/** Kept in the save slot and cleared for a new game; nothing else reads them. */
	public static int potionCount, keyCount, killTotal, bossKills, deathCount, playFrames;
	public static int chapter, selectedMap, currentRoom, elapsedTime;
	public static boolean loadingGame;
	public static boolean returnRequested;
	// -- script / event state --
	public static boolean inGame;
	public static boolean spriteMoving;
	public static int coinCount;
	public static boolean won, collected, lost, frozen, alarmed, hit, flipped, locked, hidden, landed,
			attacking, blinking, exploded, hasBoss, hasTimer;
	public static int[] positions = new int[10];
	public static int[] weights = new int[4];
	public static int lastIndex;
	public static int currentTaskId;
	public static int selectedPoint;
	// -- dialog, panels, menus, credits, wipe --
	public static Vector overlays = new Vector();
	public static boolean panelShowing;
	public static TextPanel currentPanel;
	public static long panelStartTime;
	public static int panelDuration;
	public static boolean dialogActive, promptActive, menuActive, creditsActive;
	public static String leftLabel = "", rightLabel = "";
	public static String[] textLines = new String[0];
	/** An empty colorBreaks draws all text in one colour. */
	public static int[] colorBreaks = new int[0];
	public static int[] textColors = new int[0];
	public static int creditsX, creditsY;
	public static boolean wipeOutActive, wipeInActive;
	public static boolean shopTabRequested;
	public static boolean requestMenu, playing;
	public static Object activeMenu;
	// -- sound / music --
	/** Music file handed to MidiPlayer, with its ".mid" suffix. */
	public static String musicFile;
	public static int soundFlag;
	public static boolean bgmFlag;
	// -- map-screen controls --
	public static int pauseTicks, fadeTicks;
	public static int pendingScene;
	public static boolean sceneReady;
	public static boolean menuLocked, shopLocked, mapLocked, weaponLocked, healLocked;
	public static int menuMode;
	public static int spawnX, spawnY;

	/**
	 * 读取指定序号的关卡信息，序号越界时返回 null
	 */
	public static StageInfo loadStageInfo(int index) {
		StageInfo result = null;
		try {
			// The stage file is laid out as a header string and a record count, then per record: a
			// name string, another string, three ints, a text string and a description string.
			DataInputStream stream = TextRenderer.openResource("/" + Settings.stageFile + ".bin");
			stream.readUTF();
			// An index at or past the stored count returns null. An exception thrown before the
			// StageInfo is created also leaves result null.
			if (index >= stream.readInt()) {
				stream.close();
				return null;
			}
			// 跳过前面的记录
			for (int i = 0; i < index; i++) {
				stream.readUTF();
				stream.readUTF();
				stream.skip(12L);
				stream.readUTF();
				stream.readUTF();
			}
			StageInfo info = new StageInfo(index);
			// result is assigned before the fields are read, so an exception partway through
			// returns a StageInfo holding only the fields read so far.
			result = info;
			info.name = stream.readUTF();
			stream.readUTF();
			stream.readInt();
			// The stored value is the second of the three ints plus one, so a stored 0 becomes 1.
			info.number = stream.readInt() + 1;
			stream.readInt();
			info.text = stream.readUTF();
			info.description = stream.readUTF();
			stream.close();
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Reads a header string and a count, then three strings per TextRecord. A failure midway
	 * leaves textRecords sized to the count, with the later entries null.
	 */
	private static void loadTextRecords() {
		try {
			DataInputStream stream = TextRenderer.openResource("/" + Settings.textFile + ".bin");
			stream.readUTF();
			int count = stream.readInt();
			textRecords = new TextRecord[count];
			for (int i = 0; i < count; i++) {
				textRecords[i] = new TextRecord(stream.readUTF(), stream.readUTF(), stream.readUTF());
			}
			stream.close();
		} catch (Exception e) {}
	}

	/**
	 * 读取声音表，并查找与 key 对应的声音文件
	 */
	public static void loadSound(String key) {
		// Unlike the other files, PlaySound.bin has no header string. It holds an int count, that
		// many bytes for soundTypes, then an entry count followed by key and fileName pairs.
		SoundPlayer.currentFile = null;
		try {
			DataInputStream stream = TextRenderer.openResource("/PlaySound.bin");
			int count = stream.readInt();
			SoundPlayer.soundTypes = new int[count];
			for (int i = 0; i < SoundPlayer.soundTypes.length; i++) {
				SoundPlayer.soundTypes[i] = stream.readByte();
			}
			int entryCount = stream.readInt();
			SoundPlayer.entries = new SoundEntry[entryCount];
			for (int i = 0; i < entryCount; i++) {
				SoundEntry entry = new SoundEntry();
				entry.key = stream.readUTF();
				entry.fileName = stream.readUTF();
				SoundPlayer.entries[i] = entry;
				// Reading stops at the first matching key, so every entry after it stays null in
				// SoundPlayer.entries.
				if (entry.key.equals(key)) {
					SoundPlayer.currentFile = "" + entry.fileName;
					break;
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// soundFile copies SoundPlayer.currentFile, which stays null when no key matched.
		soundFile = null;
		soundFile = SoundPlayer.currentFile;
	}

	/**
	 * Each item record holds two ints followed by two strings.
	 */
	private static void loadItemRecords() {
		try {
			DataInputStream stream = TextRenderer.openResource("/" + Settings.itemFile + ".bin");
			stream.readUTF();
			int count = stream.readInt();
			itemRecords = new ItemRecord[count];
			for (int i = 0; i < count; i++) {
				itemRecords[i] = new ItemRecord(stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF());
			}
			stream.close();
		} catch (Exception e) {}
	}

	/**
	 * 全局初始化，只执行一次
	 */
	public static void init() {
		// The flag is set before any loading, so a later call does not retry loading that failed.
		if (!initialized) {
			initialized = true;
			// Runs before the reads below, which build their resource names from Settings
			// fields such as nameFile, itemFile and textFile.
			Settings.loadSettings();
			try {
				DataInputStream stream = TextRenderer.openResource("/" + Settings.nameFile + ".bin");
				stream.readUTF();
				int count = stream.readInt();
				namedRecords = new NamedRecord[count];
				for (int i = 0; i < count; i++) {
					// Each NamedRecord receives its position in the file as its index.
					namedRecords[i] = new NamedRecord(i, stream.readUTF());
				}
				stream.close();
			} catch (Exception e) {}
			loadItemRecords();
			loadTextRecords();
			// Slot store names are savePrefix plus the slot index, for example "rpg_wlyw0"
			// through "rpg_wlyw2".
			for (int i = 0; i < slotCount; i++) {
				slotUsed[i] = recordExists(i, savePrefix + i);
			}
			SkillTable.init();
			ItemTable.init();
			TaskTable.init();
			ShopTable.init();
			MonsterTable.init();
			EffectTable.init();
		}
	}

	/**
	 * 读取存档的标题和时间，不存在时填入默认值
	 */
	public static boolean readRecordHeader(String name) {
		// Record 1 holds the title and then the time as two UTF strings. Only element 0 of
		// recordTitle and recordTime is written, so each call overwrites the previous result. Any
		// exception writes the defaults and returns false.
		RecordStore store = null;
		try {
			// Opening with create set to false throws when the store is absent. Control then jumps
			// to the catch before the second open could create the store.
			RecordStore.openRecordStore(name, false).closeRecordStore();
			store = RecordStore.openRecordStore(name, true);
			byte[] record = store.getRecord(1);
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
			recordTitle[0] = stream.readUTF();
			recordTime[0] = stream.readUTF();
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			try { store.closeRecordStore(); } catch (Exception notOpen) {}
			recordTitle[0] = "无记录";
			recordTime[0] = "";
			return false;
		}
	}

	/**
	 * True when the store exists and record 1 can be fetched.
	 */
	public static boolean recordExists(String name) {
		return recordExists(0, name);
	}

	private static boolean recordExists(int index, String name) {
		RecordStore store = null;
		try {
			// Returns true only when the store already exists and record 1 can be fetched.
			RecordStore.openRecordStore(name, false).closeRecordStore();
			store = RecordStore.openRecordStore(name, true);
			byte[] record = store.getRecord(1);
			new DataInputStream(new ByteArrayInputStream(record));
			if (Settings.debugEnabled) {
				System.out.println(name + " exists:" + slotNames[index]);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			try { store.closeRecordStore(); } catch (Exception notOpen) {}
			return false;
		}
	}

	// ======== 按键位掩码判定 ========
	public static final boolean isKey1() {
		// Each of these helpers tests bits of KeyBindingScreen.pressedFlags through isPressed. A
		// helper that checks two or three bits returns true when any one of them is set.
		if (isPressed(2)) {
			return true;
		}
		return false;
	}

	public static final boolean isKey3() {
		if (isPressed(8)) {
			return true;
		}
		return false;
	}

	public static final boolean isUp() {
		if (!isPressed(4096) && !isPressed(4)) {
			return false;
		}
		return true;
	}

	public static final boolean isBackKey() {
		// Unlike the bit-based helpers, this compares keyCode directly, so it still sees the key
		// after releaseKey has cleared that key's bit.
		if (keyCode != -2 && keyCode != 98) {
			return false;
		}
		return true;
	}

	public static final boolean isLeft() {
		if (!isPressed(16384) && !isPressed(16)) {
			return false;
		}
		return true;
	}

	public static final boolean isRight() {
		if (!isPressed(32768) && !isPressed(64)) {
			return false;
		}
		return true;
	}

	public static final boolean isDown() {
		if (!isPressed(256) && !isPressed(8192)) {
			return false;
		}
		return true;
	}

	public static final boolean isKey0() {
		if (isPressed(1)) {
			return true;
		}
		return false;
	}

	public static final boolean isKey7() {
		if (isPressed(128)) {
			return true;
		}
		return false;
	}

	public static final boolean isHealPressed() {
		if (isPressed(512)) {
			return true;
		}
		return false;
	}

	public static final boolean isFire() {
		if (!isPressed(32) && !isPressed(65536)) {
			return false;
		}
		return true;
	}

	public static final boolean isConfirmPressed() {
		// Accepts the 262144 bit that isLeftSoftPressed tests, plus both bits that isFire accepts.
		if (!isPressed(262144) && !isPressed(32) && !isPressed(65536)) {
			return false;
		}
		return true;
	}

	public static final boolean isLeftSoftPressed() {
		if (isPressed(262144)) {
			return true;
		}
		return false;
	}

	public static final boolean isRightSoftPressed() {
		// isRightSoftPressed and isMenuKey test the same 131072 bit, so they always return the same
		// result.
		if (isPressed(131072)) {
			return true;
		}
		return false;
	}

	public static final boolean isMenuKey() {
		if (isPressed(131072)) {
			return true;
		}
		return false;
	}

	public static final boolean isAnyKeyDown() {
		// Checks keyCode rather than pressedFlags, so it stays true until clearKeys sets keyCode back
		// to 0.
		if (keyCode != 0) {
			return true;
		}
		return false;
	}

	private static boolean isPressed(int mask) {
		// Returns true when any bit of mask is set in the shared state.
		if ((KeyBindingScreen.pressedFlags & mask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 清除所有按键状态
	 */
	public static void clearKeys() {
		// Empties the queued keys as well as zeroing keyCode and the bit state, so no buffered
		// press is handled afterwards.
		KeyBindingScreen.pressedKeys.removeAllElements();
		keyCode = 0;
		KeyBindingScreen.pressedFlags = 0;
	}

	/**
	 * 释放当前按键对应的位
	 */
	public static void releaseKey() {
		// Clears only the bits that keyToFlag maps the current code to. keyCode itself is
		// unchanged, so isBackKey and isAnyKeyDown still report it.
		KeyBindingScreen.pressedFlags &= ~KeyBindingScreen.keyToFlag(keyCode);
	}
}
