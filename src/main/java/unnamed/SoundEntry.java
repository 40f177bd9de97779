package unnamed;

/**
 * One PlaySound.bin entry: a sound key and the file it plays.
 */
public final class SoundEntry {
	public String key;
	public String fileName;

	public SoundEntry() {
	}
}
