/*
 * Wraps a Mixer so it can be passed to AudioAnalyzer.startRecovery.
 */
package com.ellaro.autofugue.engine;

final class MixerHolder {
    final Mixer mixer;

    MixerHolder(Mixer mixer) {
        this.mixer = mixer;
    }
}
