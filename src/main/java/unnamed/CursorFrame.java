package unnamed;

/**
 * One typed box of a sprite-sheet frame, anchor-relative. Types: 0 body/hurt box, 1 attack box,
 * 2 projectile box that stuns, 3 projectile spawn point, 4 collision/bounding box. The UI sheets
 * use the boxes as layout anchors regardless of type.
 */
public final class CursorFrame {
    public int type, offsetX, offsetY, width, height;
}
