/*
 * Kinds of Event; MetaEvent passes META_EVENT to its base constructor.
 */
package com.ellaro.autofugue.engine;

public enum EventType {
    ABSTRACT_EVENT,
    NOTE_EVENT,
    META_EVENT,
    DRUM_EVENT,
    HARMONY_EVENT,
    SYNTH_NOTE,
    AUTOMATION_EVENT
}
