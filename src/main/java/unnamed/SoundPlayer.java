package unnamed;

/**
 * Static holder for the sound table read by GameConfig.loadSound.
 */
public final class SoundPlayer {
	public static int[] soundTypes;
	public static SoundEntry[] entries;
	/** File of the key last looked up, null when it was not found; GameConfig.soundFile copies it. */
	public static String currentFile;

	private SoundPlayer() {
	}
}
