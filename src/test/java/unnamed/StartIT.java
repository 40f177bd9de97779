/*
 * Boots the packaged game in a headless emulator and checks its title screen by reading fields
 * through reflection. get reads a named field, waitFor polls that field until it matches, and
 * press sends a key to the canvas; the test waits for the title state, expects the prompt, then
 * presses fire.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the packaged game (target/game.jar + target/game.jad) in MicroEmulator, as a player would. */
public class StartIT {

	/**
	 * Walks up the superclasses to find the field; a Class owner means the field is read as
	 * static.
	 */
	private static Object get(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = null;
		for (; f == null && c != null; c = c.getSuperclass()) {
			try { f = c.getDeclaredField(name); } catch (NoSuchFieldException e) { }
		}
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	/**
	 * Polls every 50 ms, up to 200 times; a null value waits for any non-null, and the last read
	 * is returned even without a match.
	 */
	private static Object waitFor(Object owner, String name, Object value) throws Exception {
		Object v = null;
		for (int i = 0; i < 200; i++) {
			v = get(owner, name);
			if (value == null ? v != null : value.equals(v)) return v;
			Thread.sleep(50);
		}
		return v;
	}

	private static void press(Object canvas, int key) throws Exception {
		Method down = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyPressed", new Class[] { int.class });
		Method up = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyReleased", new Class[] { int.class });
		down.setAccessible(true);
		up.setAccessible(true);
		down.invoke(canvas, new Object[] { new Integer(key) });
		Thread.sleep(150);
		up.invoke(canvas, new Object[] { new Integer(key) });
	}

	@Test
	public void startsAtTheMusicPromptAndFireOpensTheCoverMenu() throws Exception {
		Headless.main(new String[] { "--resizableDevice", "320", "240", "--propertiesjad", "target/game.jad",
				"--appclasspath", "target/game.jar", "cat.platform.j2me.MainLet" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		assertNotNull(midlet);
		ClassLoader loader = midlet.getClass().getClassLoader();
		// The class must come from the MIDlet's loader, because the game's classes load from the
		// jar.
		Object game = waitFor(loader.loadClass("unnamed.GameCanvas2"), "instance", null);
		Object title = waitFor(game, "titleState", null);
		assertEquals(new Integer(14), waitFor(title, "state", new Integer(14)));
		press(get(midlet, "canvas"), -5);
		Object state = waitFor(title, "state", new Integer(2));
		// Polling may see 3 instead of 2 and still pass; any other state fails.
		if (!new Integer(3).equals(state)) assertEquals(new Integer(2), state);
	}
}
