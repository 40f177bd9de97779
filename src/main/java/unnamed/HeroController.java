package unnamed;

/** Link from a map's sprites back to the play screen that owns them. */
public final class HeroController {
	public MapManager owner;

	public HeroController(MapManager owner) {
		this.owner = owner;
	}
}
