package unnamed;

/**
 * A timed cut-scene effect, fired once when MapScene's clock reaches startTime. No data defines
 * effects, so the movie loader leaves MapScene.events null and this does nothing.
 */
public class Effect {
    public int startTime;

    public void update() {
    }
}
