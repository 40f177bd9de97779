package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of a sprite sheet: image pieces (regions of the sheet image, each drawn at the anchor
 * plus its offset) and typed boxes.
 */
public final class Frame {
    public Image image;
    /** Six values per piece: sx, sy, w, h, dx, dy. */
    public int[] pieces;
    public CursorFrame[] boxes;

    /** Draws every piece at (x + dx, y + dy), anchor TOP | LEFT. */
    public void draw(Graphics g, int x, int y) {
        if (image == null) {
            return;
        }
        for (int i = 0; i < pieces.length; i += 6) {
            g.drawRegion(image, pieces[i], pieces[i + 1], pieces[i + 2], pieces[i + 3], 0,
                    x + pieces[i + 4], y + pieces[i + 5], 20);
        }
    }

    /** Draws the frame mirrored about the anchor's vertical axis (transform 2 = TRANS_MIRROR). */
    public void drawMirrored(Graphics g, int x, int y) {
        if (image == null) {
            return;
        }
        for (int i = 0; i < pieces.length; i += 6) {
            g.drawRegion(image, pieces[i], pieces[i + 1], pieces[i + 2], pieces[i + 3], 2,
                    x - pieces[i + 4] - pieces[i + 2], y + pieces[i + 5], 20);
        }
    }

    /** The typed boxes, in file order. */
    public CursorFrame[] getCursors() {
        return boxes;
    }

    /** Union rectangle of the pieces, anchor-relative. */
    public CursorFrame getBounds() {
        CursorFrame r = new CursorFrame();
        if (pieces.length == 0) {
            return r;
        }
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
        for (int i = 0; i < pieces.length; i += 6) {
            x0 = Math.min(x0, pieces[i + 4]);
            y0 = Math.min(y0, pieces[i + 5]);
            x1 = Math.max(x1, pieces[i + 4] + pieces[i + 2]);
            y1 = Math.max(y1, pieces[i + 5] + pieces[i + 3]);
        }
        r.offsetX = x0;
        r.offsetY = y0;
        r.width = x1 - x0;
        r.height = y1 - y0;
        return r;
    }
}
