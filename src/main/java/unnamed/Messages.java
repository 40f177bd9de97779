package unnamed;

/** Message panels queued for GameCanvas2, and the dialog layout chosen by the script. */
public final class Messages {
	/** Dialog box layout: 0 uses action 0 of the dialog sprite, others action 2 when present. */
	public static int dialogLayout;

	private Messages() {
	}

	/** Queues a message panel; a visible one holds the game until it is closed. */
	public static void show(String text, boolean visible) {
		GameConfig.messages.addElement(new MessageDialog(text, visible));
	}
}
