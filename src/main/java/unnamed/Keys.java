package unnamed;

/**
 * Names of the script globals that SceneLoader.initTables creates. [0] receives the key taken by
 * opcode 19, [2] the choice of the opcode-15 menu; [1] has no reader.
 */
public interface Keys {
    String[] keys = new String[] { "按键", "回答", "选择" };
}
