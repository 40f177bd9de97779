package unnamed;

/**
 * A named int used by the scene scripts: globals live in GameConfig.variables, file and call
 * locals in a Message's lists.
 */
public final class Variable {
    public String name;
    private int value;

    public Variable(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
