/*
 * A synth note built from one JSON event. Its position, degree, register, velocity and duration in
 * ticks are fixed, while `elapsed` and `pitch` change during playback.
 */
package com.ellaro.autofugue.engine;

import org.json.JSONException;
import org.json.JSONObject;

public final class SynthNoteEvent extends Event {
    final short scaleDegree;
    final short measure;
    final short beat;
    final short tick;
    final short velocity;
    final short duration;
    final short register;
    short elapsed;
    short pitch;

    public SynthNoteEvent(JSONObject event) throws JSONException {
        super(EventType.SYNTH_NOTE);
        scaleDegree = (short) event.getInt("scale_degree");
        measure = (short) event.getInt("measure");
        beat = (short) event.getInt("beat");
        tick = (short) event.getInt("tick");
        // Velocity is optional and defaults to 72.
        if (event.has("velocity")) {
            velocity = (short) event.getInt("velocity");
        } else {
            velocity = 72;
        }
        // Beats become ticks and are truncated: 0.5 gives 48 and 1.25 gives 120.
        duration = (short) (event.getDouble("duration") * 96);
        register = (short) event.getInt("register");
        elapsed = 0;
    }
}
