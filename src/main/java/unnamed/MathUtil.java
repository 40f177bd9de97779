package unnamed;

/**
 * Helpers under the names Actor uses; each one forwards to the same helper in TextRenderer.
 */
public final class MathUtil {
	public static int random(int max) {
		return TextRenderer.nextInt(max);
	}

	public static int randomRange(int min, int max) {
		return TextRenderer.randomRange(min, max);
	}

	public static int distance(int x0, int y0, int x1, int y1) {
		return TextRenderer.squaredDistance(x0, y0, x1, y1);
	}

	public static long isqrt(long n) {
		return TextRenderer.integerSqrt(n);
	}

	public static int indexOf(byte b, byte[] a) {
		return TextRenderer.indexOfByte(b, a);
	}
}
