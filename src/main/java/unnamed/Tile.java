package unnamed;

/** One piece of the screen for the tile transition: position and drift per frame. */
public final class Tile {
	public int x;
	public int y;
	public int dx;
	public int dy;
}
