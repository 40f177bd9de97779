package unnamed;

/**
 * Helpers under the names Enemy uses; each one forwards to the same helper in TextRenderer.
 */
public final class Utils {
	public static int randomBelow(int max) {
		return TextRenderer.nextInt(max);
	}

	public static int randomRange(int min, int max) {
		return TextRenderer.randomRange(min, max);
	}

	public static boolean inRange(int a, int b, int c, int d, int x1, int x2) {
		return TextRenderer.inRange(a, b, c, d, x1, x2);
	}

	public static int indexOf(byte b, byte[] bytes) {
		return TextRenderer.indexOfByte(b, bytes);
	}
}
