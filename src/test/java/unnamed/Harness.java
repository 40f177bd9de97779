package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

/**
 * Test helper: starts the MIDlet in MicroEmulator (headless, in this JVM, so the test shares the game's
 * statics), stops the canvas' own loop and then steps the game frame by frame as that loop would.
 * Each test class runs in a JVM of its own (see pom.xml), so boot() starts the game once per class.
 */
public final class Harness {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static GameCanvas2 game;
	public static GameCanvas canvas;

	public static void boot() throws Exception {
		if (game != null) return;
		Headless.main(new String[] { "--resizableDevice", "320", "240", "--appclassloader", "system",
				"--propertiesjad", "src/main/jad/game.jad", "cat.platform.j2me.MainLet" });
		for (int i = 0; i < 200 && (MainLet.instance == null || MainLet.instance.canvas == null); i++) Thread.sleep(20);
		canvas = (GameCanvas) MainLet.instance.canvas;
		java.lang.reflect.Field running = GameCanvas.class.getDeclaredField("running");
		running.setAccessible(true);
		running.setBoolean(canvas, false);
		Thread.sleep(300);
		game = GameCanvas2.instance;
	}

	private static Image screen;

	/** Runs n frames of the game loop: update, then paint (the splash and some screens advance in paint). */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.update();
			draw();
		}
	}

	/** Frames until the loading screen a map change puts up has run to 100% (10 a frame). */
	public static void throughLoading() {
		for (int i = 0; i < 10 && GameCanvas2.loadProgress < 100; i++) frames(1);
	}

	/** A key press of one frame, then its release, as the canvas hands them on. */
	public static void press(int key) {
		canvas.keyPressed(key);
		frames(1);
		canvas.keyReleased(key);
		frames(1);
	}

	/** Paints the current screen into a 320x240 image, as the canvas does, and returns it. */
	public static Image draw() {
		if (screen == null) screen = Image.createImage(320, 240);
		canvas.paint(screen.getGraphics());
		return screen;
	}

	/** From the start: through the splash, music off at the prompt, to the cover menu. */
	public static void toCoverMenu() {
		for (int i = 0; i < 400 && game.titleState.state != 14; i++) frames(1);
		press(RIGHT_SOFT);
		frames(2);
	}

	/** From the start: "new game" on the cover menu, then frames until the first map is the running scene. */
	public static void newGame() {
		toCoverMenu();
		while (game.titleState.state != 2) press(UP);
		press(FIRE);
		frames(20);
	}

	/** A field of the game's by name, private ones too (searched up the class chain). */
	public static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = null;
		for (Class c = owner.getClass(); f == null; c = c.getSuperclass()) {
			try {
				f = c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
		f.setAccessible(true);
		return f.get(owner);
	}

	public static int intField(Object owner, String name) throws Exception {
		return ((Integer) field(owner, name)).intValue();
	}

	public static boolean boolField(Object owner, String name) throws Exception {
		return ((Boolean) field(owner, name)).booleanValue();
	}

	/** The scene the game is running (GameCanvas2's current state). */
	public static GameScene currentScene() throws Exception {
		return (GameScene) field(game, "currentState");
	}

	/** The text of the message panel on screen (or the first queued), "" if none. */
	public static String shownMessage() throws Exception {
		Object p = GameConfig.panelShowing && GameConfig.currentPanel != null ? GameConfig.currentPanel
				: GameConfig.messages.isEmpty() ? null : GameConfig.messages.elementAt(0);
		if (p == null) return "";
		String[] lines = (String[]) field(p, "lines");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < lines.length; i++) b.append(lines[i]);
		return b.toString();
	}

	public static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
