package unnamed;

/**
 * A region of the map (bounds in map pixels). When the main hero enters it, it either changes the
 * map (map non-empty, hero put on tile tileX, tileY) or starts a script. It fires on entering
 * only, so standing inside does not fire it again.
 */
public final class Trigger {
    public CursorFrame bounds;
    public String map;
    public int tileX;
    public int tileY;
    public String script;
    /** The hero was inside at the last check (set on arrival too, so an exit does not fire back). */
    boolean inside;

    final boolean contains(Sprite hero) {
        return hero.posX >= this.bounds.offsetX && hero.posX < this.bounds.offsetX + this.bounds.width
                && hero.posY >= this.bounds.offsetY && hero.posY < this.bounds.offsetY + this.bounds.height;
    }

    /** True when the trigger fired; MapManager then stops checking for this frame. */
    public final boolean check(MapManager manager) {
        Sprite hero = manager.getMainHero();
        boolean in = contains(hero);
        boolean entered = in && !this.inside;
        this.inside = in;
        if (!entered) {
            return false;
        }
        if (this.map != null && this.map.length() > 0) {
            manager.context.changeMap(this.map, this.tileX, this.tileY, false, true);
            return true;
        }
        if (this.script != null && this.script.length() > 0) {
            SceneLoader.play(SceneLoader.loadScript("/" + this.script, hero, true));
            return true;
        }
        return false;
    }
}
