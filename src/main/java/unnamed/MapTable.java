package unnamed;

/**
 * Destinations of the world map (MapSelectScreen): entry i belongs to the i-th open point,
 * i.e. to chapter i of GameCanvas2.sceneIds (GameConfig.chapterFlags opens 0 and 1 at start),
 * and names the map file (without ".map"), the label drawn beside the point and the hero's start
 * cell. The real table is not in the code: the labels are the map numbers; the shipped maps 100
 * and 101 (40 x 15 cells, ground from row 13) start next to their left edge, 303 and 400 where
 * SceneLoader and the full-version grant (GameCanvas2) enter them; the other maps are not shipped.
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

    public static Entry[] entries = new Entry[] { new Entry("100", "100", 3, 12), new Entry("101", "101", 2, 12),
            new Entry("200", "200", 2, 12), new Entry("303", "303", 55, 19), new Entry("400", "400", 7, 36),
            new Entry("500", "500", 2, 12), new Entry("600", "600", 2, 12), new Entry("700", "700", 2, 12) };
}
