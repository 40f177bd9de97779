package unnamed;

/** 菜单选项数据模型。 */
public final class MenuOption {
    public int id;
    public String label;
    public String hint;
    public int flags;

    /**
     * flags is not stored, so the field always stays 0.
     */
    public MenuOption(int flags, int id, String label, String hint) {
        this.id = id;
        this.label = label;
        this.hint = hint;
    }

    public final String toString() {
        return this.label;
    }
}
