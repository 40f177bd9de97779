/*
 * Computes the standard reflected CRC-32 of a byte range. The 256-entry table is filled on the
 * first call, and synchronized keeps that lazy fill to one thread.
 */
package unnamed;

final class Crc32 {
    private static int[] crcTable;

    /**
     * Reads count bytes from index start.
     */
    static synchronized int crc32(byte[] bytes, int start, int count) {
        int crc = -1;
        if (crcTable == null) {
            crcTable = new int[256];
            int i = 0;
            while (i < 256) {
                int value = i;
                int bit = 0;
                while (bit < 8) {
                    value = (value & 1) == 1 ? 0xEDB88320 ^ value >>> 1 : value >>> 1;
                    ++bit;
                }
                Crc32.crcTable[i] = value;
                ++i;
            }
        }
        int pos = start;
        while (pos < count + start) {
            // Each byte, XORed with the low crc byte, indexes the table; crc starts at -1 and is
            // inverted on return.
            crc = crcTable[(crc ^ bytes[pos]) & 0xFF] ^ crc >>> 8;
            ++pos;
        }
        return ~crc;
    }
}
