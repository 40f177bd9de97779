package unnamed;

import java.io.DataInputStream;

/**
 * Builds the task list GameConfig.tasks from /<missionFile>.bin. The file is laid out like the
 * other GameConfig tables: a header string and a record count, then per task a label string and
 * a hint string. A task's id is its position, which is how SaveManager.loadSlot and the scripts
 * look tasks up. A missing or short file leaves GameConfig.tasks unchanged (empty by default),
 * so no entry is ever null.
 */
public final class TaskTable {
	public static void init() {
		try {
			DataInputStream stream = TextRenderer.openResource("/" + Settings.missionFile + ".bin");
			stream.readUTF();
			int count = stream.readInt();
			MenuOption[] tasks = new MenuOption[count];
			for (int i = 0; i < count; i++) {
				tasks[i] = new MenuOption(0, i, stream.readUTF(), stream.readUTF());
			}
			stream.close();
			GameConfig.tasks = tasks;
		} catch (Exception e) {}
	}
}
