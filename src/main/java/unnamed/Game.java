package unnamed;

/** GameConfig under the name Actor and PlatformerActor use. */
public class Game extends GameConfig {
}
