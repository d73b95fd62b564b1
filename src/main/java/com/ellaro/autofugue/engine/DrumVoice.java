/*
 * Holds the per-slot playback state of one drum sample (samples, position, start delay, mute group
 * and trigger flags), which DrumMachine reads and writes directly.
 */
package com.ellaro.autofugue.engine;

final class DrumVoice {
  float[] samples;

  private int level, velocity;
  int length, playhead, delay, muteGroup;
  boolean retrigger, active;

  final DrumMachine drumMachine;

  DrumVoice(DrumMachine machine) {
    drumMachine = machine;
    velocity = 64;
    level = 64;

    active = false;
    retrigger = false;
  }

  final int getLevel() {
    return level;
  }

  protected final void applyGainDb(float db) {
    if (samples != null) {
      // Converts dB to amplitude, so -6 dB scales by about 0.5; does nothing before samples are
      // loaded.
      final float mul = (float) Math.pow(10, db * 0.05);

      for (int j = 0; j < samples.length; j++)
        samples[j] *= mul;
    }
  }

  final void setVelocity(int key) {
    velocity = key;
    level = key;
  }

  final int getVelocity() {
    return velocity;
  }
}
