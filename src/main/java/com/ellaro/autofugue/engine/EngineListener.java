/*
 * Forwards synth callbacks to the FugueEngine: a reset logs the current sylspan, and each note
 * event is fitted to the current sylspan using the engine's beat and tick.
 */
package com.ellaro.autofugue.engine;

final class EngineListener implements SynthEventListener {
    final FugueEngine engine;

    EngineListener(FugueEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onReset() {
        engine.logBadSylspan();
    }

    @Override
    public final void onEvent(NoteEvent noteEvent) {
        // dispatched as a NoteEvent hits the synth
        int m = engine.frame.getBeat();
        int b = engine.frame.getTick();
        FugueEngine.applyNoteEvent(noteEvent, engine.currentSylspan, m, b);
    }
}
