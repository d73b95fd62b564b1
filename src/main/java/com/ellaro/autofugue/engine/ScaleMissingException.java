/*
 * Checked exception that carries the SynthPart whose scale was null when a note fired.
 */
package com.ellaro.autofugue.engine;

final class ScaleMissingException extends Exception {
    final SynthPart part;
    String message = "";

    ScaleMissingException(SynthPart synthPart) {
        this.part = synthPart;
    }
}
