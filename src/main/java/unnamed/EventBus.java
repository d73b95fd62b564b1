/*
 * Static publish-subscribe registry keyed by exact event class: post synchronously calls each
 * handler subscribed to event.getClass(), so handlers registered for a superclass or interface of
 * the event are not reached.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class EventBus
{
    static Map subscribers = new HashMap();

    public static void post(final Event event)
    {
        if (subscribers.containsKey(event.getClass()))
        {
            for (EventHandler handler: (Set<EventHandler>) subscribers.get(event.getClass()))
            {
                handler.handle(event);
            }
        }
    }

    public static void subscribe(EventHandler handler, Class eventType)
    {
        if (subscribers.containsKey(eventType))
        {
            ((Set)subscribers.get(eventType)).add(handler);
        }
        else
        {
            // Handlers sit in a HashSet, so subscribing the same handler twice still delivers
            // once, and delivery order is unspecified.
            Set<EventHandler> newSet = new HashSet<>();
            newSet.add(handler);
            subscribers.put(eventType, newSet);
        }
    }
}
