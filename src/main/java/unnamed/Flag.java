package unnamed;

/**
 * A named switch kept by ScriptOps (script opcodes 34, 35, 68, 69); second in the lookup chain of
 * the conditional jumps, after the variables.
 */
public final class Flag {
    public String name;
    public int value;

    public Flag(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
