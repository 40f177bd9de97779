package unnamed;

/** Alias of GameConfig under the name Actor and PlatformerActor use (DECISIONS J1). */
public class Game extends GameConfig {
}
