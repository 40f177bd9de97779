package unnamed;

import javax.microedition.lcdui.Graphics;

/** Text drawing in the Graphics' current colour and font. */
public final class TextUtil {
	private TextUtil() {
	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		if (text != null) {
			g.drawString(text, x, y, anchor);
		}
	}
}
