package unnamed;

/**
 * Element type of GameConfig.saveSlots and SaveSlotData.slotData; no member is used.
 */
public final class SaveSlot {
}
