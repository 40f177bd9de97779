package unnamed;

/**
 * The parsed tables of a sprite-sheet file: the frame table and the actions (sequences) that
 * index into it.
 */
public final class AnimBank {
    public Frame[] frames;
    public Animation[] sequences;
    /** Header byte of the file (SpriteSheet.kind). */
    public int kind;
}
