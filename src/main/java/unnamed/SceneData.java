package unnamed;

/**
 * Type of GameConfig.scene; no member is used.
 */
public final class SceneData {
}
