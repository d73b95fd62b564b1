/*
 * Drum hit stored in a TimeSlice: which voice slot to fire and at what velocity.
 */
package com.ellaro.autofugue.engine;

final class DrumEvent extends Event
{
  public DrumEvent(DrumMachine drumMachine) {
    super(EventType.DRUM_EVENT);
    this.owner = drumMachine;
  }

  /// Index in DrumMachine.voices
  int sampleIndex;
  int velocity;
  final DrumMachine owner;
}
