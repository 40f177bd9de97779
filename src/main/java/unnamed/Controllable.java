package unnamed;

/** Marker for the player-driven actor. */
public interface Controllable {
}
