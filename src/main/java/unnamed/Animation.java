package unnamed;

/**
 * One action of a sprite sheet: a sequence of frames, each shown for durations[i] ms (a tick is
 * 50 ms; 0 ms marks the one-tick fire trigger frame).
 */
public final class Animation {
    public Frame[] frames;
    public int[] durations;

    /** Frame j of the sequence, wrapping, so one frame is shown per scene tick. */
    public Frame getFrame(int j) {
        return frames[j % frames.length];
    }
}
