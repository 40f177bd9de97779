/*
 * Loads two enemy tables from /EnemyLv.bin in one pass: an int count and that many level bytes,
 * then an int count and that many records, each a UTF name followed by a short level. Any read
 * error is printed, and the arrays keep whatever was filled before it.
 */
package unnamed;

import java.io.DataInputStream;

public final class EnemyData {
    private static int[] enemyLevels;
    public static EnemyInfo[] enemyInfos;

    public static void loadEnemyData() {
        try {
            final DataInputStream s = TextRenderer.openResource("/EnemyLv.bin");
            EnemyData.enemyLevels = new int[s.readInt()];
            for (int i = 0; i < EnemyData.enemyLevels.length; ++i) {
                // readByte is signed, so stored levels range from -128 to 127.
                EnemyData.enemyLevels[i] = s.readByte();
            }
            EnemyData.enemyInfos = new EnemyInfo[s.readInt()];
            for (int i = 0; i < EnemyData.enemyInfos.length; ++i) {
                final EnemyInfo enemyInfo = new EnemyInfo();
                enemyInfo.name = s.readUTF();
                enemyInfo.level = s.readShort();
                EnemyData.enemyInfos[i] = enemyInfo;
            }
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
