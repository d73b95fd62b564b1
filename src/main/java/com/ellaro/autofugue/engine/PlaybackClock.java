/*
 * Tracks a musical position of tick (0–95), beat and measure, and moves it one step on each
 * `advance()` call. Slow mode halves the rate by skipping every other call, and a pause toggle
 * only changes the speed when tick is 0. With looping on, passing the last measure first raises
 * `loopRestart`. One measure later it clears the analyzer's active notes, sets the measure to -1
 * and sets `atEnd`. Free-running mode keeps ticks cycling but holds beat and measure still.
 */
package com.ellaro.autofugue.engine;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

public class PlaybackClock {
    private static Logger log = LoggerFactory.getLogger(PlaybackClock.class);
    /**
     * Its active-note collection is cleared on pause and when the loop wraps.
     */
    AudioAnalyzer analyzer;
    private int currentMeasure;
    private int totalMeasures;
    private int beat;
    private int tick;
    private final boolean loops;
    private boolean halfStep = false;
    private boolean slowMode = false;
    private boolean paused = false;
    /**
     * Volatile so that a toggle made on another thread is seen by the synchronized advance.
     */
    private volatile boolean pendingToggle = false;
    private int beatsPerMeasure = 4;
    private volatile boolean freeRunning = false;
    private boolean loopRestart = false;
    private boolean atEnd = false;

    public PlaybackClock(AudioAnalyzer analyzer, boolean loops) {
        this.analyzer = analyzer;
        this.loops = loops;
    }

    public final synchronized void advance() {
        // A paused clock does not stop: advance copies paused into slowMode, so from the next tick
        // 0 it runs at half speed.
        if (pendingToggle && tick == 0) {
            pendingToggle = false;
            slowMode = paused;
        }
        // halfStep flips on each call, and the call that turns it true returns early, so tick
        // moves only on every second call.
        if (slowMode) {
            halfStep = !halfStep;
            if (halfStep) {
                return;
            }
        }
        // Wraps through 0..95; for example tick 95 becomes 0, and that is the only moment beat can
        // advance.
        tick = ++tick % 96;
        if (tick == 0 && !freeRunning) {
            // With 4 beats, beat 3 wraps to 0 and the measure count goes up by one.
            beat = ++beat % beatsPerMeasure;
            if (beat == 0) {
                ++currentMeasure;
                if (loops) {
                    // Example with totalMeasures 10: measure 11 sets loopRestart. Measure 12
                    // clears the notes, sets the measure to -1 and sets atEnd. At the next
                    // measure, 0, the else branch clears both flags, so atEnd lasts for one
                    // measure.
                    if (currentMeasure >= totalMeasures + 2
                            && loops) {
                        log.warn("looping around to start of piece. total measures " + totalMeasures);
                        analyzer.getActiveNotes().clear();
                        currentMeasure = -1;
                        loopRestart = false;
                        atEnd = true;
                    } else if (currentMeasure >= totalMeasures + 1) {
                        loopRestart = true;
                    } else {
                        loopRestart = false;
                        atEnd = false;
                    }
                }
            }
        }
    }

    /**
     * Must be positive, because advance takes beat modulo this value.
     */
    public final void setBeatsPerMeasure(int beats) {
        beatsPerMeasure = beats;
    }

    /**
     * advance and reset also overwrite this flag.
     */
    public final void setAtEnd(boolean atEnd) {
        this.atEnd = atEnd;
    }

    public final void setTotalMeasures(int totalMeasures) {
        log.info("Total measures " + totalMeasures);
        this.totalMeasures = totalMeasures;
    }

    public final void setFreeRunning(boolean freeRunning) {
        this.freeRunning = freeRunning;
    }

    public final boolean isAtEnd() {
        return atEnd;
    }

    /**
     * Leaves beat and tick as they are.
     */
    public final void setCurrentMeasure(int currentMeasure) {
        this.currentMeasure = currentMeasure;
    }

    public final boolean isLoopRestart() {
        return loopRestart;
    }

    /**
     * Reads the same field as isAtEnd.
     */
    public final boolean hasReachedEnd() {
        return atEnd;
    }

    /**
     * Leaves paused, slowMode, halfStep and any pending toggle as they are.
     */
    public final void reset() {
        beat = 0;
        currentMeasure = 0;
        tick = 0;
        loopRestart = false;
        atEnd = false;
    }

    /**
     * Returns the new paused state. Active notes are cleared at once when pausing, but the speed
     * change waits for tick 0 inside advance.
     */
    public final boolean togglePause() {
        paused = !paused;
        pendingToggle = true;
        if (paused) {
            analyzer.getActiveNotes().clear();
        }
        return paused;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final int getTick() {
        return tick;
    }

    public final int getBeat() {
        return beat;
    }

    public final int getMeasure() {
        return currentMeasure;
    }

    public final boolean isHalfStep() {
        return halfStep;
    }
}
