package unnamed;

/**
 * One record of the stage table, filled by GameConfig.loadStageInfo.
 */
public final class StageInfo {
	public int index;
	public String name;
	public int number;
	public String text;
	public String description;

	public StageInfo(int index) {
		this.index = index;
	}
}
