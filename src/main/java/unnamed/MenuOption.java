package unnamed;

/** 菜单选项数据模型。 */
public final class MenuOption {
    public int id;
    public String label;
    public String hint;
    public int flags;

    /**
     * flags is the task's state: 0 not taken, 1 taken, 2 finished.
     */
    public MenuOption(int flags, int id, String label, String hint) {
        this.id = id;
        this.label = label;
        this.hint = hint;
        this.flags = flags;
    }

    public final String toString() {
        return this.label;
    }
}
