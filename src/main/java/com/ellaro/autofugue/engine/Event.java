/*
 * Base event that keeps the EventType its subclass passes in at construction.
 */
package com.ellaro.autofugue.engine;

public class Event {
    final EventType type;

    public Event(EventType type) {
        this.type = type;
    }
}
