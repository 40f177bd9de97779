package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message panel: text wrapped to a width and painted in a box centred on the screen.
 * GameCanvas2 shows queued panels one at a time for displayTime milliseconds; a visible panel
 * also holds the current state until it is closed.
 */
public class TextPanel {
	public boolean visible;
	public int displayTime = 3000;
	private String[] lines = new String[0];
	private int width;

	public void setText(String text, int width) {
		this.width = width;
		this.lines = TextRenderer.wrapText(GameConfig.font, text, width);
	}

	public void paint(Graphics g) {
		int pad = 6;
		int w = this.width + (pad << 1);
		int h = this.lines.length * GameConfig.lineHeight + (pad << 1);
		int x = (GameConfig.screenWidth - w) >> 1;
		int y = (GameConfig.screenHeight - h) >> 1;
		g.setFont(GameConfig.font);
		g.setColor(0);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w - 1, h - 1);
		for (int i = 0; i < this.lines.length; i++) {
			g.drawString(this.lines[i], GameConfig.screenWidth >> 1, y + pad + i * GameConfig.lineHeight, 0x11);
		}
	}
}
