package unnamed;

import java.io.DataInputStream;

/**
 * The enemy kinds, read from "/" + Settings.enemyFile + ".bin". The layout follows its sibling
 * files: an int count of bytes (skipped), then an int count of records, each a short typeId, a
 * UTF sprite file, a short level, a UTF death-script path and a short reward (gold paid for a
 * kill). On error the table keeps the records read so far and the stack trace is printed.
 */
public final class MonsterTable {
	public static EnemyConfig[] entries = new EnemyConfig[0];

	public static void init() {
		try {
			final DataInputStream s = TextRenderer.openResource("/" + Settings.enemyFile + ".bin");
			final int n = s.readInt();
			for (int i = 0; i < n; ++i) {
				s.readByte();
			}
			MonsterTable.entries = new EnemyConfig[s.readInt()];
			for (int i = 0; i < MonsterTable.entries.length; ++i) {
				final EnemyConfig config = new EnemyConfig();
				config.typeId = s.readShort();
				config.spriteFile = s.readUTF();
				config.level = s.readShort();
				config.deathScript = s.readUTF();
				config.reward = s.readShort();
				MonsterTable.entries[i] = config;
			}
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
