package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap number text for the status pages, the shop and the damage labels. The code names no
 * image for the digits, so they come from "/Number.png", a blank placeholder shipped with the
 * project: one row of glyph cells "0123456789/" per style (rows 0-5: the callers' six cell sizes,
 * 6x9, 8x14, 6x8, 16x21 enemy and hero damage, 8x14), rows ROW pixels apart.
 */
public final class Hud {
    /** Row pitch of the digit image: the tallest cell (16 x 21). */
    private static final int ROW = 21;
    private static Image digits;
    private static boolean loaded = false;

    /**
     * Draws s with glyph cells of w x h pixels. Cell i of a string character is taken from
     * column i (0-9 for the digits, 10 for "/") of the given row (at y = row * ROW) of the digit
     * image; glyphCount is the number of glyphs in that row, so "/" is drawn only when glyphCount
     * is 11. anchor 0 puts the top-left corner of the text at (x, y), anchor 1 its bottom-right
     * corner (a count in the corner of an icon).
     */
    public static void drawText(Graphics g, String s, int x, int y, int w, int h, int glyphCount, int row, int anchor) {
        if (!loaded) {
            loaded = true;
            digits = TextRenderer.loadImage("/Number.png");
        }
        if (digits == null || s == null) {
            return;
        }
        if (anchor == 1) {
            x -= s.length() * w;
            y -= h;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int cell = c == '/' ? 10 : (c >= '0' && c <= '9' ? c - '0' : -1);
            if (cell >= 0 && cell < glyphCount) {
                g.setClip(x + i * w, y, w, h);
                g.clipRect(cx, cy, cw, ch);
                g.drawImage(digits, x + i * w - cell * w, y - row * ROW, Graphics.TOP | Graphics.LEFT);
                g.setClip(cx, cy, cw, ch);
            }
        }
    }
}
