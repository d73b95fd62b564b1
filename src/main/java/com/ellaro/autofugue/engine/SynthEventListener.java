/*
 * Receives note events one at a time, plus a reset notice with no arguments.
 */
package com.ellaro.autofugue.engine;

interface SynthEventListener {

    void onReset();

    void onEvent(NoteEvent noteEvent);
}
