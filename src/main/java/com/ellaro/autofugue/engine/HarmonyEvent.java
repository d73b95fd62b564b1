package com.ellaro.autofugue.engine;

final class HarmonyEvent extends Event {

    final int position;
    final Scale scale;

    public HarmonyEvent(int position, Scale scale) {
        super(EventType.HARMONY_EVENT);
        this.position = position;
        this.scale = scale;
    }
}
