package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import cat.platform.j2me.MainLet;

/**
 * The title screen (MainMenu) as a player meets it: splash, music prompt, cover menu and its entries.
 * One game per class, so the methods run in name order: the splash first, quitting last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleScreenTest {
	private static final int CX = 160, CY = 120;
	/** Boxes of the title sheets, relative to the screen centre: highlight, help box, credits box. */
	private static CursorFrame highlight, helpBox, creditsBox;

	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
		highlight = new SpriteSheet("/Cover", false).getSprite(0).getCursors()[0];
		SpriteSheet u03 = new SpriteSheet("/U03", false);
		helpBox = u03.getSprite(3).getCursors()[0];
		creditsBox = u03.getSprite(4).getCursors()[0];
	}

	private static MainMenu title() {
		return Harness.game.titleState;
	}

	/** Down (or up) on the cover menu until the entry of the given state is highlighted. */
	private static void toEntry(int state) {
		if (title().state < 2 || title().state > 7) title().state = 3; // after a failed test: back on the menu
		for (int i = 0; i < 6 && title().state != state; i++) Harness.press(Harness.DOWN);
		assertEquals(state, title().state);
	}

	/** The colour drawn in the middle of the cover menu's highlight box. */
	private static int highlightColour() {
		return Harness.pixel(Harness.draw(), CX, CY + highlight.offsetY + (highlight.height >> 1));
	}

	/** One frame drawn, as 320x240 RGB pixels. */
	private static int[] screen() {
		int[] rgb = new int[320 * 240];
		Harness.draw().getRGB(rgb, 0, 320, 0, 0, 320, 240);
		return rgb;
	}

	/** Pixels of the colour inside the box (relative to the screen centre). */
	private static int count(int[] screen, CursorFrame box, int colour) {
		int n = 0;
		for (int y = CY + box.offsetY; y < CY + box.offsetY + box.height; y++)
			for (int x = CX + box.offsetX; x < CX + box.offsetX + box.width; x++)
				if ((screen[y * 320 + x] & 0xFFFFFF) == colour) n++;
		return n;
	}

	/** The top row of black (text) pixels inside the box, or -1. */
	private static int topText(int[] screen, CursorFrame box) {
		for (int y = CY + box.offsetY; y < CY + box.offsetY + box.height; y++)
			for (int x = CX + box.offsetX; x < CX + box.offsetX + box.width; x++)
				if ((screen[y * 320 + x] & 0xFFFFFF) == 0) return y;
		return -1;
	}

	/** The pixels drawn inside the box (relative to the screen centre). */
	private static int[] drawn(CursorFrame box) {
		int[] rgb = new int[box.width * box.height];
		Harness.draw().getRGB(rgb, 0, box.width, CX + box.offsetX, CY + box.offsetY, box.width, box.height);
		return rgb;
	}


	@Test
	public void a_splashShowsTheLogoThenTheMusicPrompt() throws Exception {
		assertEquals(0, title().state);
		Image logo = Image.createImage("/logo_0.png");
		assertEquals(Harness.pixel(logo, logo.getWidth() >> 1, logo.getHeight() >> 1), Harness.pixel(Harness.draw(), CX, CY));
		for (int i = 0; i < 70 && title().state == 0; i++) Harness.frames(1);
		assertEquals(14, title().state);
		assertEquals(0, Harness.pixel(Harness.draw(), CX, CY + 40));
	}

	@Test
	public void b_rightSoftAtThePromptTurnsMusicOffSavesAndHighlightsNewGame() {
		GameCanvas2.unlockedItems[2] = true;
		Harness.press(Harness.RIGHT_SOFT);
		assertFalse(GameConfig.musicOn);
		assertNull(Harness.game.midiPlayer);
		assertEquals(2, title().state);
		// the shared record was written: loading it brings the flag back
		GameCanvas2.unlockedItems[2] = false;
		SaveManager.loadGlobals();
		assertTrue(GameCanvas2.unlockedItems[2]);
		GameCanvas2.unlockedItems[2] = false;
	}

	@Test
	public void c_fireAtThePromptPlaysTheLoopingMusicAndHighlightsContinueWhenASlotIsSaved() throws Exception {
		title().state = 14;
		GameConfig.slotUsed[1] = true;
		Harness.press('5');
		GameConfig.slotUsed[1] = false;
		assertTrue(GameConfig.musicOn);
		assertEquals(3, title().state);
		assertEquals("0.mid", GameConfig.musicFile);
		Player player = (Player) Harness.field(Harness.game.midiPlayer, "player");
		assertEquals(Player.STARTED, player.getState());
		assertEquals(new Integer(-1), Harness.field(player, "iLoopCount"));
	}

	@Test
	public void d_coverMenuMovesTheHighlightWithUpDownAndTwoEight() {
		int[] order = { 2, 3, 4, 5, 6, 7 };
		toEntry(2);
		int[] colours = new int[6];
		for (int i = 0; i < 6; i++) {
			assertEquals(order[i], title().state);
			colours[i] = highlightColour();
			Harness.press(i % 2 == 0 ? Harness.DOWN : '8');
		}
		for (int i = 0; i < 6; i++)
			for (int j = i + 1; j < 6; j++)
				assertTrue("entries " + i + " and " + j + " look alike", colours[i] != colours[j]);
		Harness.press('2');
		assertEquals(7, title().state);
		Harness.press(Harness.UP);
		assertEquals(6, title().state);
		assertEquals(colours[4], highlightColour());
	}

	@Test
	public void f_musicEntryTogglesTheMusicAndShowsTheOffPicture() {
		toEntry(4);
		boolean on = GameConfig.musicOn;
		int before = highlightColour();
		Harness.press(Harness.FIRE);
		assertEquals(!on, GameConfig.musicOn);
		assertEquals(!on, Harness.game.midiPlayer != null);
		assertTrue(before != highlightColour());
		Harness.press(Harness.FIRE);
		assertEquals(on, GameConfig.musicOn);
		assertEquals(on, Harness.game.midiPlayer != null);
		assertEquals(before, highlightColour());
		assertEquals(4, title().state);
	}

	@Test
	public void g_helpShowsTheWrappedTextPagedAndReturnsOnPageZero() {
		toEntry(5);
		Harness.press(Harness.FIRE);
		assertEquals(10, title().state);
		for (int i = 0; i < MainMenu.helpLines.length; i++)
			assertTrue(MainMenu.helpLines[i], GameConfig.font.stringWidth(MainMenu.helpLines[i]) <= helpBox.width);
		assertTrue(count(screen(), helpBox, 0) > 0);
		Harness.press(Harness.DOWN);
		assertEquals(1, title().helpPage);
		assertEquals(0, count(screen(), helpBox, 0));
		Harness.press('2');
		assertEquals(0, title().helpPage);
		Harness.press('8');
		Harness.press(Harness.FIRE);
		assertEquals(5, title().state);
		assertEquals(0, title().helpPage);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(5, title().state);
	}

	@Test
	public void h_helpPagesStopAtBothEnds() {
		toEntry(5);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.UP);
		assertEquals(0, title().helpPage);
		for (int i = 0; i <= MainMenu.helpPageCount + 1; i++) Harness.press(Harness.DOWN);
		assertEquals(MainMenu.helpPageCount, title().helpPage);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(0, title().helpPage);
	}

	@Test
	public void i_aboutScrollsTheCreditsInsideTheBoxAndStartsAgain() {
		toEntry(6);
		Harness.press(Harness.FIRE);
		assertEquals(11, title().state);
		// two pixels up per frame (the first line is still inside the box here)
		int top = topText(screen(), creditsBox);
		Harness.frames(10);
		assertEquals(top - 22, topText(screen(), creditsBox));
		// out at the top of the box, then in again from below; never drawn above the box
		int phase = 0;
		for (int i = 0; i < 400 && phase < 2; i++) {
			int[] shown = screen();
			boolean text = topText(shown, creditsBox) >= 0;
			if (phase == 0 && !text || phase == 1 && text) phase++;
			assertEquals(0, count(shown, above(creditsBox), 0));
		}
		assertEquals(2, phase);
		Harness.press(Harness.FIRE);
		assertEquals(6, title().state);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(6, title().state);
	}

	private static CursorFrame above(CursorFrame box) {
		CursorFrame a = new CursorFrame();
		a.offsetX = box.offsetX;
		a.width = box.width;
		a.offsetY = -CY;
		a.height = CY + box.offsetY;
		return a;
	}

	@Test
	public void j_continueOpensTheSlotListWithTheSavedLabels() {
		toEntry(3);
		Harness.press(Harness.FIRE);
		assertEquals(8, title().state);
		CursorFrame[] slots = new SpriteSheet("/U03", false).getSprite(0).getCursors();
		// slot 2's label box shows the label of the saves, and nothing without one
		String label = GameConfig.saveStrings[1][0];
		int[] shown = drawn(slots[4]);
		GameConfig.saveStrings[1][0] = "";
		int[] blank = drawn(slots[4]);
		GameConfig.saveStrings[1][0] = label;
		assertFalse(java.util.Arrays.equals(shown, blank));
		// the highlighted slot moves, wrapping 0 -> 2 -> 0
		int[] bg = new int[3];
		for (int i = 0; i < 3; i++) bg[i] = Harness.pixel(Harness.draw(), CX, CY + slots[i].offsetY + 2);
		assertTrue(bg[0] != bg[1]);
		Harness.press(Harness.UP);
		for (int i = 0; i < 3; i++) assertEquals(bg[(i + 1) % 3], Harness.pixel(Harness.draw(), CX, CY + slots[i].offsetY + 2));
		Harness.press(Harness.DOWN);
		assertEquals(bg[0], Harness.pixel(Harness.draw(), CX, CY + slots[0].offsetY + 2));
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(3, title().state);
	}

	@Test
	public void z_quitAsksAndFireEndsTheMidlet() {
		toEntry(7);
		Harness.press(Harness.FIRE);
		assertEquals(12, title().state);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(7, title().state);
		Harness.press(Harness.FIRE);
		assertSame(MainLet.instance, MIDletBridge.getCurrentMIDlet());
		Harness.press(Harness.FIRE);
		assertNotSame(MainLet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
