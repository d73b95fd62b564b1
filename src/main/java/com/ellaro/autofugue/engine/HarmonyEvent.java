package com.ellaro.autofugue.engine;

final class HarmonyEvent extends Event {

    final int position;
    final EventData payload;

    public HarmonyEvent(int position, EventData payload) {
        super(EventType.HARMONY_EVENT);
        this.position = position;
        this.payload = payload;
    }
}
