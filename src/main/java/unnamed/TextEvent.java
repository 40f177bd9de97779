package unnamed;

/**
 * Cut-scene event of any type other than 1. MapScene draws no text and reads nothing more, so it
 * behaves as a TriggerEvent.
 */
public final class TextEvent extends TriggerEvent {
}
