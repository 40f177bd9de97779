/*
 * Holds only static fields shared across the program; it declares no methods.
 */
package unnamed;

public final class SaveSlotData {
    public static String savePath;
    public static boolean activeFlag;
    public static int[] saveSlots;
    public static SaveSlot[] slotData;
}
