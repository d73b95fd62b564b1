/*
 * Plays one looping synth part. `configure` loads a synth definition into the `VoiceManager` and
 * indexes note and automation events by their encoded position. `processTick`, called once per
 * clock tick, ages the sounding notes and releases any that expired. It then fires the events at
 * the clock position, with the measure taken modulo the part's measure count. Pitch is register +
 * transpose + the scale interval for the note's degree. `setKeyAndScale` must run before any note
 * fires, or each note is skipped.
 */
package com.ellaro.autofugue.engine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import unnamed.LoadContext;
import unnamed.VoiceManager;

public class SynthPart {
    private static final Logger log = LoggerFactory.getLogger(SynthPart.class);
    private static final int[] scaleIntervals = {
            0,
            2,
            3,
            5,
            7,
            8,
            10
    };
    JSONObject synthDef;
    JSONObject synthScore;
    Scale scale;
    int transpose;
    SynthNoteEvent lastNote = null;
    private final VoiceManager synthesizer;
    private boolean muted = false;
    private int measureCount;
    /**
     * Keys are TimeSlice.encode(measure, beat, tick) for a position inside the loop.
     */
    HashMap eventsByPosition = new HashMap();
    /**
     * Notes currently sounding; each is removed once elapsed exceeds its duration.
     */
    ArrayList activeNotes = new ArrayList();

    /**
     * The loop length is 2 measures until configure reads num_measures.
     */
    public SynthPart(VoiceManager synthesizer) {
        this.synthesizer = synthesizer;
        this.measureCount = 2;
    }

    /**
     * Writes the array back into synthScore, so configure must have set synthScore first; the old
     * index is dropped.
     */
    private void loadEvents(JSONArray events) throws JSONException {
        synthScore.put("synth_score", events);
        eventsByPosition.clear();

        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (event.has("type")) {
                // automation event
                if (event.getInt("type") == 4) {
                    HashMap eventsByPosition = this.eventsByPosition;
                    log.info("adding automation event");
                    short measure = (short) event.getInt("measure");
                    short beat = (short) event.getInt("beat");
                    short tick = (short) event.getInt("tick");
                    int hash = TimeSlice.encode(measure, beat, tick);

                    short nodeId = (short) event.getInt("nodeId");
                    String paramName = event.getString("paramName");
                    float paramValue = (float) event.getDouble("paramVal");

                    if (eventsByPosition.containsKey(hash)) {
                        TimeSlice slice = (TimeSlice) eventsByPosition.get(hash);
                        AutomationEvent newEvent = new AutomationEvent(measure, beat, tick, nodeId, paramName, paramValue);
                        slice.timeSlices.add(newEvent);
                    } else {
                        TimeSlice slice = new TimeSlice(measure, beat, tick);
                        AutomationEvent newEvent = new AutomationEvent(measure, beat, tick, nodeId, paramName, paramValue);
                        slice.timeSlices.add(newEvent);
                        eventsByPosition.put(hash, slice);
                    }

                    continue;
                }
            }
            HashMap eventsByPosition = this.eventsByPosition;
            event.getInt("beat");
            DrumMachine.shiftDrumNote(event.getInt("tick"), 0.4f);
            // The key uses beat % 4, but the slice created below keeps the raw beat, so beat 5 is
            // filed under beat 1's key.
            int hash = TimeSlice.encode(event.getInt("measure"), event.getInt("beat") % 4, event.getInt("tick"));
            // these fields must be present; a missing one throws. velocity may be left out, and
            // SynthNoteEvent then uses its default.
            event.getInt("register");
            event.getInt("scale_degree");
            event.getDouble("duration");
            if (event.has("velocity")) event.getInt("velocity");
            if (eventsByPosition.containsKey(hash)) {
                TimeSlice slice = (TimeSlice) eventsByPosition.get(hash);
                SynthNoteEvent newEvent = new SynthNoteEvent(event);
                slice.timeSlices.add(newEvent);
            } else {
                TimeSlice slice = new TimeSlice(event.getInt("measure"), event.getInt("beat"), event.getInt("tick"));
                SynthNoteEvent newEvent = new SynthNoteEvent(event);
                slice.timeSlices.add(newEvent);
                eventsByPosition.put(hash, slice);
            }
        }
    }

    public final void setKeyAndScale(int transpose, Scale scale) {
        this.transpose = transpose;
        this.scale = scale;
    }

    /**
     * Must be called once per clock tick: it ages and expires notes first, then triggers.
     */
    public final void processTick(PlaybackClock clock) {
        SynthNoteEvent note;
        // After a removal i is stepped back, so the element that shifted into slot i is still
        // checked.
        for (int i = 0; i < activeNotes.size(); i++) {
            note = (SynthNoteEvent) activeNotes.get(i);
            ++note.elapsed;
            boolean expired = note.elapsed > note.duration;
            if (expired) {
                activeNotes.remove(i);
                i--;
                // Releases with the same hashCode key that noteOn was given.
                synthesizer.releaseByFrame(note.hashCode());
            }
        }
        // Nothing new fires while the clock is at its end, but sounding notes still expire.
        if (!clock.hasReachedEnd()) {

            int measure = clock.getMeasure();
            int beat = clock.getBeat();
            int tick = clock.getTick();
            // With measureCount 2, clock measure 5 maps to 1. The clock's -1 after a loop wrap is
            // never looked up, because atEnd is true then.
            measure = measure % measureCount;

            int hash = TimeSlice.encode(measure, beat, tick);

            if (eventsByPosition.containsKey(hash)) {
                TimeSlice slice = (TimeSlice) eventsByPosition.get(hash);
                for (int j = 0; j < slice.timeSlices.size(); j++) {
                    Event triggered = (Event) slice.timeSlices.get(j);
                    switch (triggered.type) {
                        case SYNTH_NOTE:
                            note = (SynthNoteEvent) triggered;
                            try {
                                if (scale == null) {
                                    log.warn("scale structure is null");
                                    throw new ScaleMissingException(this);
                                }
                                // The degree wraps over the scale's length: with 7 intervals,
                                // degree 9 uses index 2.
                                int degreeIndex = note.scaleDegree % scale.intervals.length;
                                // For example, register 60 with transpose 2 and an interval of 4
                                // gives pitch 66.
                                int pitch = note.register + transpose + scale.intervals[degreeIndex];
                                note.pitch = (short) pitch;
                                // Reset so a note fired again on a later loop counts its length
                                // from zero.
                                note.elapsed = 0;
                                // While muted the pitch is still worked out, but no noteOn is sent
                                // and the note is not tracked.
                                if (!this.muted) {
                                    synthesizer.noteOn(pitch, note.velocity, note.hashCode());
                                    activeNotes.add(note);
                                }
                            } catch (ScaleMissingException exception) {
                                break;
                            }
                            break;
                        case AUTOMATION_EVENT:
                            AutomationEvent autoEvent = (AutomationEvent) triggered;
                            // Automation still applies while the part is muted.
                            synthesizer.setParam(autoEvent.nodeId, autoEvent.paramName, autoEvent.paramValue);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * synth_score is read before synth_def is checked, so a missing synth_score throws first. If
     * synthesizer.load throws, the old event index stays in place.
     */
    public final void configure(JSONObject synthDef, LoadContext context) throws JSONException {
        synthScore = synthDef;
        JSONArray score = synthDef.getJSONArray("synth_score");
        if (!synthDef.has("synth_def")) {
            log.warn("No synth def");
            throw new JSONException("There's no synth def in this synthPart.");
        }
        log.info("SYNTH PRESET " + synthDef.getJSONObject("synth_def").toString());
        this.synthDef = synthDef.getJSONObject("synth_def");
        synthesizer.load(this.synthDef, context);

        // Without num_measures the loop stays 2 measures long.
        if (synthDef.has("num_measures")) {
            measureCount = synthDef.getInt("num_measures");
        } else {
            measureCount = 2;
        }
        loadEvents(score);
    }

    final boolean isMuted() {
        return muted;
    }

    /**
     * Returns the new muted state; notes already sounding play until they expire.
     */
    public final boolean toggleMute() {
        return (muted = !muted);
    }

    public final VoiceManager getSynth() {
        return synthesizer;
    }
}
