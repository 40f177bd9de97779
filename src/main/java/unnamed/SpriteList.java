package unnamed;

/**
 * Singly linked list of the map's sprites, chained through Sprite.next.
 */
public final class SpriteList {
    public Sprite head;

    /** Appends at the tail; the sprite's own link is kept, so callers clear it first when needed. */
    public final void add(Sprite sprite) {
        if (this.head == null) {
            this.head = sprite;
            return;
        }
        Sprite last = this.head;
        while (last.next != null) {
            last = last.next;
        }
        last.next = sprite;
    }

    /** First sprite with that id, or null. */
    public final Sprite findSprite(int id) {
        for (Sprite s = this.head; s != null; s = s.next) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }
}
