/*
 * Event of type META_EVENT with numerator, denominator and ticksPerBeat fields, set directly by
 * package code and printed by toString.
 */
package com.ellaro.autofugue.engine;

final class MetaEvent extends Event {

    int numerator;
    int denominator;
    int ticksPerBeat;

    public MetaEvent() {
        super(EventType.META_EVENT);
    }

    @Override
    public final String toString() {
        return "MetaEvent [numerator=" + this.numerator + ", denominator=" + this.denominator + ", ticksPerBeat=" + this.ticksPerBeat + "]";
    }
}
