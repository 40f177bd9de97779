package unnamed;

/**
 * State holder for the extension commands of script opcode 71 (SceneLoader.setListener).
 */
public final class Listener {
    public GameCanvas2 view;
    /** Sprite picked by sub-command 0. */
    public Sprite sprite;

    public Listener(GameCanvas2 view) {
        this.view = view;
    }
}
