package unnamed;

/** Delegates to TextRenderer's helpers (DECISIONS J3). */
public final class Util {
	public static int random(int max) { return TextRenderer.nextInt(max); }
	public static int indexOf(byte b, byte[] a) { return TextRenderer.indexOfByte(b, a); }
}
