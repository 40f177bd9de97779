package unnamed;

/**
 * A label of a ".sc" file. Loaded into Message.labels; the interpreter jumps by line number, so
 * nothing reads these records.
 */
public final class Jump {
    public String name;
    public byte kind;
    public short line;

    public Jump(String name, byte kind, short line) {
        this.name = name;
        this.kind = kind;
        this.line = line;
    }
}
