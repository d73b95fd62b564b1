package unnamed;

/**
 * Something posted on the EventBus; subscribers are keyed by its exact class.
 */
public class Event {
}
