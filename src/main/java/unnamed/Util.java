package unnamed;

/**
 * Helpers under the names PlatformerActor uses; each one forwards to the same helper in TextRenderer.
 */
public final class Util {
	public static int random(int max) {
		return TextRenderer.nextInt(max);
	}

	public static int indexOf(byte b, byte[] a) {
		return TextRenderer.indexOfByte(b, a);
	}
}
