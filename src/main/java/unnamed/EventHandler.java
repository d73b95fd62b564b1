/*
 * Callback that EventBus invokes once per posted event of a subscribed class.
 */
package unnamed;

public interface EventHandler
{
    public abstract void handle(final Event event);
}
