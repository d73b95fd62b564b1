/*
 * Turns a score JSON into `TimeSlice` entries in a map the caller owns, keyed by
 * `TimeSlice.encode`, and returns a `ParsedScore` with the meter and the highest measure reached.
 * Event ticks are rescaled to 96 per beat. Each note gets an end position packed as measure*100000
 * + beat*1000 + tick. When a note lands in a new slice, short notes in the previous note slice are
 * stretched toward the gap. Time-signature events change `beatsPerMeasure` for the notes that come
 * after them.
 */
package com.ellaro.autofugue.engine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

public class ScoreParser {
    private static Logger log = LoggerFactory.getLogger(ScoreParser.class);
    /**
     * Every note duration in beats is multiplied by this, so 1 beat becomes 1.1.
     */
    private static float swingRatio = 1.1f;

    /**
     * Keys on numerator*100+denominator. For example 3/8 gives 308, so 3 beats; 6/8 gives 608,
     * which keeps the default 2; 12/8 gives 4. Any pair not listed, such as 5/4, gives 4.
     */
    static int beatsPerMeasureFor(int numerator, int denominator) {
        int beatsPerMeasure = 2;
        switch (numerator * 100 + denominator) {
            case 202:
            case 204:
            case 608:
                break;
            case 304:
                beatsPerMeasure = 3;
                break;
            case 308:
                beatsPerMeasure = 3;
                break;
            case 316:
                beatsPerMeasure = 1;
                break;
            case 402:
            case 404:
                beatsPerMeasure = 4;
                break;
            case 604:
                beatsPerMeasure = 6;
                break;
            case 908:
                beatsPerMeasure = 3;
                break;
            case 1208:
                beatsPerMeasure = 4;
                break;
            default:
                beatsPerMeasure = 4;
                break;
        }
        return beatsPerMeasure;
    }

    // Position where the note ends, packed as measure * 100000 + beat * 1000 + tick.
    private static int computeEventTick(NoteEvent note, TimeSlice slice, int beatsPerMeasure) {
        // Trace at measure 2, beat 3, tick 48, weight 1.5, 4 beats: tickOffset is 48, so tick
        // becomes 96. Beat becomes 3+1+1 = 5, tick wraps to 0, and the measure moves to 3 with
        // beat 1. Result: 301000.
        int tick = slice.tick;
        int offsetMeasure = 0;
        int beat = slice.beat;
        int measure = slice.measure;
        // The fractional part of weight turned into ticks, with any remainder truncated.
        int tickOffset = (int) (note.weight % 1.0 * 96.0);

        tick = tickOffset + tick;
        beat += tick / 96 + (int) note.weight;
        tick %= 96;
        offsetMeasure += beat / beatsPerMeasure;
        measure += offsetMeasure;
        beat %= beatsPerMeasure;
        int computed = (100000 * measure) + (1000 * beat) + tick;
        return computed;
    }

    /**
     * Clears timeSlices first, then fills it with Integer keys and TimeSlice values.
     */
    public static ParsedScore parseScore(JSONObject score, HashMap timeSlices) throws JSONException {
        NoteEvent note;
        TimeSlice slice;
        JSONObject currentEvent;
        JSONObject metaData = score.getJSONObject("metaData");
        int numerator = metaData.getInt("numerator");
        int denominator = metaData.getInt("denominator");
        String meter = "m_" + numerator + "_" + denominator;
        log.debug("num " + numerator + " denom " + denominator);
        // Compound meters (denominator 8 or 16, numerator not 3) divide the numerator by 3: 6/8
        // gives 2, 12/8 gives 4, and 5/8 gives 1 by integer division.
        int beatsPerMeasure = numerator;
        boolean oddSignature = (denominator == 8 || denominator == 16) && numerator != 3;

        if (oddSignature) {
            beatsPerMeasure = numerator / 3;
        }
        int originalTicksPerBeat = metaData.getInt("ticksPerBeat");
        // 48 ticks per beat gives 2.0, and 480 gives 0.2.
        float scaleTicks = 96f / originalTicksPerBeat;
        log.debug("beatsPerMeasure " + beatsPerMeasure);
        JSONArray events = score.getJSONArray("events");
        int eventCount = events.length();
        int eventType;
        int noteCount = 0;
        int tick;
        int bestBeat;
        int bestMeasure;
        int hash;
        int root;
        Scale scale;
        MetaEvent mEvent;
        log.debug("meter " + meter + ", meterDenominator " + denominator);
        // An explicit beatsPerMeasure replaces the derived value.
        if (metaData.has("beatsPerMeasure")) {
            beatsPerMeasure = metaData.getInt("beatsPerMeasure");
        }
        // Changes only the numerator and denominator that are returned; beatsPerMeasure stays as
        // it was.
        if (metaData.has("drumMachineMeter")) {
            JSONArray drumMeter = metaData.getJSONArray("drumMachineMeter");
            numerator = drumMeter.getInt(0);
            denominator = drumMeter.getInt(1);
        }

        timeSlices.clear();
        int highestMeasure = 0;
        // The slice of the previous note, whose notes adjustNoteDurations may lengthen.
        TimeSlice lastInsertedSlice = null;
        for (int i = 0; i < eventCount; i++) {
            currentEvent = events.getJSONObject(i);
            eventType = currentEvent.getInt("type");
            switch (eventType) {
                case 1: // note
                    note = new NoteEvent(noteCount++);
                    bestMeasure = currentEvent.getInt("measure");
                    bestBeat = currentEvent.getInt("beat");
                    tick = currentEvent.getInt("tick");
                    // For example, at 480 ticks per beat, tick 240 becomes 48.
                    tick = (int) (tick * scaleTicks);
                    hash = TimeSlice.encode(bestMeasure, bestBeat, tick);
                    if (timeSlices.containsKey(hash)) {
                        slice = (TimeSlice) timeSlices.get(hash);
                    } else {
                        slice = new TimeSlice(bestMeasure, bestBeat, tick);
                        timeSlices.put(hash, slice);
                    }
                    // The event's "velocity" goes into note.pan, defaulting to 72, and its "pitch"
                    // goes into note.velocity.
                    byte defPan = 72;
                    if (currentEvent.has("velocity")) {
                        defPan = (byte) currentEvent.getInt("velocity");
                    }
                    note.pan = defPan;
                    note.velocity = (byte) currentEvent.getInt("pitch");
                    // Duration in beats: 720 ticks at 480 per beat gives 1.5, and after swing it
                    // becomes 1.65.
                    note.weight = (float) currentEvent.getInt("duration") / (float) originalTicksPerBeat;
                    note.weight *= swingRatio;
                    slice.timeSlices.add(note);
                    // Needs the final weight, and adjustNoteDurations may rewrite it later when
                    // the next slice arrives.
                    note.index = computeEventTick(note, slice, beatsPerMeasure);
                    // Runs before lastInsertedSlice moves on, so the previous slice gets the gap
                    // up to this one.
                    ScoreParser.adjustNoteDurations(lastInsertedSlice, slice, beatsPerMeasure);
                    // Uses the end position, so a note that spills into the next measure counts
                    // that measure.
                    highestMeasure = Math.max(note.index / 100000, highestMeasure);
                    lastInsertedSlice = slice;
                    break;
                case 2: // time signature
                    mEvent = new MetaEvent();
                    mEvent.denominator = currentEvent.getInt("denominator");
                    mEvent.numerator = currentEvent.getInt("numerator");
                    mEvent.ticksPerBeat = (int) (currentEvent
                            .getInt("ticksPerBeat") * scaleTicks);
                    // Affects only notes parsed after this event; the returned value is whatever
                    // was in effect last.
                    beatsPerMeasure = beatsPerMeasureFor(mEvent.numerator,
                            mEvent.denominator);
                    log.info("TIME beatsPerMeasure: " + beatsPerMeasure);
                    bestMeasure = currentEvent.getInt("measure");
                    bestBeat = currentEvent.getInt("beat");
                    // Scaled like note and harmony events, so it shares their slice.
                    tick = (int) (currentEvent.getInt("tick") * scaleTicks);
                    hash = TimeSlice.encode(bestMeasure, bestBeat, tick);
                    if (timeSlices.containsKey(hash))
                        ((TimeSlice) timeSlices.get(hash)).timeSlices.add(mEvent);
                    else {
                        slice = new TimeSlice(bestMeasure, bestBeat, tick);
                        slice.timeSlices.add(mEvent);
                        timeSlices.put(hash, slice);
                    }
                    break;
                // Type 3 events are accepted and ignored.
                case 3:
                    break;
                case 4: // root and scale
                    bestMeasure = currentEvent.getInt("measure");
                    bestBeat = currentEvent.getInt("beat");
                    tick = currentEvent.getInt("tick");
                    tick = (int) (tick * scaleTicks);
                    hash = TimeSlice.encode(bestMeasure, bestBeat, tick);
                    scale = Scale.valueOf(currentEvent.getString("scale"));
                    root = currentEvent.getInt("root");
                    if (timeSlices.containsKey(hash)) {
                        ((TimeSlice) timeSlices.get(hash)).timeSlices.add(new HarmonyEvent(root, scale));
                    } else {
                        slice = new TimeSlice(bestMeasure, bestBeat, tick);
                        slice.timeSlices.add(new HarmonyEvent(root, scale));
                        timeSlices.put(hash, slice);
                    }

                    break;
                default:
                    log.warn("unrecognized event type! " + currentEvent.toString());
            }
        }
        log.debug("Total measures " + highestMeasure);
        // beatsPerMeasure here is the last value in effect after all events.
        return new ParsedScore(beatsPerMeasure, numerator, denominator, highestMeasure);
    }

    /**
     * Does nothing for the first note or when the new note shares the previous slice.
     */
    private static void adjustNoteDurations(TimeSlice lastSlice, TimeSlice insertedSlice, int beatsPerMeasure) {
        if (lastSlice == null || lastSlice.equals(insertedSlice)) {
            return;
        }
        float beatsToIntervene = 0;
        // For example, from measure 1 beat 3 tick 0 to measure 2 beat 0 tick 48 in 4/4: 4 − 3 +
        // 0.5 = 1.5 beats.
        beatsToIntervene += (insertedSlice.measure - lastSlice.measure) * beatsPerMeasure;
        beatsToIntervene += (insertedSlice.beat - lastSlice.beat);
        beatsToIntervene += ((insertedSlice.tick / 96.0f) - (lastSlice.tick / 96.0f));

        // A negative gap happens when events arrive out of time order; nothing is changed then.
        if (beatsToIntervene < 0) {
            return;
        }
        lastSlice.setBeatsToNextTimeSlice(beatsToIntervene);
        for (Event unknownEvent : (ArrayList<Event>) lastSlice.timeSlices) {
            if (unknownEvent instanceof NoteEvent) {
                NoteEvent noteEvent = (NoteEvent) unknownEvent;
                // Only notes under one beat and under three quarters of the gap are stretched.
                // With a 1.5 gap, weight 0.55 becomes 1.125, while weight 1.1 stays as it is.
                if (noteEvent.weight < beatsToIntervene * 0.75 && noteEvent.weight < 1) {
                    noteEvent.weight = beatsToIntervene * 0.75f;
                    // Recomputes the packed end position from the new weight.
                    noteEvent.index = ScoreParser.computeEventTick(noteEvent, lastSlice, beatsPerMeasure);
                }
            }
        }
    }
}
