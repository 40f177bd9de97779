/*
 * Plain record of one sprite's image, position, size, frame, visibility and kind, tied to the
 * Context given to the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteData {
	public String name;
	public Image image;
	public int posX, posY, width, height, frame;
	public boolean visible;
	public Context owner;
	public int kind;

	public SpriteData(Context owner) {
		this.owner = owner;
	}
}
