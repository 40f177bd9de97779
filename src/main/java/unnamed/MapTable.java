package unnamed;

/**
 * Destinations of the world map (MapSelectScreen): entry i belongs to the i-th open point,
 * i.e. to chapter i of GameCanvas2.sceneIds, whose first map it opens. The real table is not in
 * the code; the start cells (0, 0) and the labels (the map id) are placeholders.
 */
public final class MapTable {
    public static final class Entry {
        public String fileName;
        public String label;
        public int startX;
        public int startY;

        public Entry(String fileName, String label, int startX, int startY) {
            this.fileName = fileName;
            this.label = label;
            this.startX = startX;
            this.startY = startY;
        }
    }

    public static Entry[] entries = new Entry[GameCanvas2.sceneIds.length];

    static {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Entry(GameCanvas2.sceneIds[i][0], GameCanvas2.sceneIds[i][0], 0, 0);
        }
    }
}
