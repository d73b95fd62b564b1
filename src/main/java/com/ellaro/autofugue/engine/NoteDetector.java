/*
 * Finds notes in a span of the frame ring by level thresholding and then enriches them.
 * detectNotes derives a threshold from the quietest frames, collects runs above it as DetectedNote
 * objects, and calls splitNotesAtPeaks until no note lasts 300 ms or more. It then calls
 * computeNoteStats on each note. The frame's pitch field is used as its level throughout, and a
 * note's track field marks the frame after its last one.
 */
package com.ellaro.autofugue.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteDetector implements ItemProvider
{
  List notes = new ArrayList();
  /**
   * Triangular weights that spread each change value over five neighbouring positions.
   */
  static final float[] smoothingKernel = { 0.33F, 0.66F, 1.0F, 0.66F, 0.33F };
  /**
   * Reused between calls; holds one level per frame of the span being analysed.
   */
  List sortedRms = new ArrayList();
  private static com.ellaro.autofugue.util.Logger log = com.ellaro.autofugue.util.LoggerFactory.getLogger(NoteDetector.class); 

  /**
   * Stores in note.pitch how many frames from the start stay more than 6 dB below the note's peak;
   * the loop stops at the peak frame at the latest.
   */
  private static void computeAttackTime(DetectedNote note, SynthState[] frames)
  {
    float peak = -200.0F;
    int index = note.startFrame;
    for (int j = 0; j < note.frameLength; j++)
    {
      SynthState frame = frames[((j + note.startFrame) % 1380)];
      if (frame.pitch > peak)
        peak = frame.pitch;
    }
    SynthState current = frames[index];
    int attackFrames = 0;
    float threshold;
    for (threshold = peak - 6.0F; current.pitch < threshold; threshold = peak - 6.0F)
    {
      index = (index + 1) % 1380;
      current = frames[index];
      attackFrames++;
    }
    note.pitch = attackFrames;
  }

  /**
   * Walks from startFrame to the frame before track, but divides every average by frameLength;
   * only amplitudes above 2 are summed into accent.
   */
  private static void computeNoteStats(DetectedNote note, SynthState[] frames)
  {
    float centroidSum = 0.0F;
    float rmsSum = 0.0F;
    float amplitudeSum = 0.0F;
    float peak = -200.0F;
    int index = note.startFrame;
    while (index != note.track)
    {
      SynthState frame = frames[index];
      peak = Math.max(peak, frame.pitch);
      centroidSum += frame.pan;
      if (frame.pan == 0.0F)
        log.error("Bad centroid at index " + index + " note start " + note.startFrame + " note end " + note.track);
      rmsSum += frame.pitch;
      index = (index + 1) % 1380;
      if (frame.amplitude > 2.0F)
        amplitudeSum = amplitudeSum + frame.amplitude;
    }
    note.duration = (note.frameLength * 11.61F);
    int attackIndex = note.startFrame;
    int attackFrames = 0;
    // Same attack count as computeAttackTime, but also bounded by the note's end.
    while ((attackIndex != note.track) && !(frames[attackIndex].pitch > peak - 6.0F))
    {
      attackIndex = (attackIndex + 1) % 1380;
      attackFrames++;
    }
    note.loudness = peak;
    note.accent = (amplitudeSum / note.frameLength);
    note.pitch = attackFrames;
    note.confidence = (centroidSum / note.frameLength);
    note.energy = (rmsSum / note.frameLength);
  }

  // Splits notes of 300 ms or more at the frame where spectral and level changes peak
  private static void splitNotesAtPeaks(List noteList, SynthState[] frames)
  {
    int longNotes;
    do
    {
      // A new tail is inserted at j + 1, so the same pass checks it next and splits it again if it
      // is still long.
      for (int j = 0; j < noteList.size(); j++)
      {
        DetectedNote note = (DetectedNote)noteList.get(j);
        if (!(note.duration < 300.0F))
        {
          // Each change combines the spectral value change / 1000, the level change / 10 and 1
          // when voicing stops.
          float[] changes = new float[note.frameLength];
          float[] smoothed = new float[note.frameLength];
          SynthState previous = frames[note.startFrame];
          for (int offset = 1; offset < note.frameLength; offset++)
          {
            SynthState current = frames[((offset + note.startFrame) % 1380)];
            float centroidChange = (current.pan - previous.pan) / 1000.0F;
            float rmsChange = Math.abs(current.pitch - previous.pitch) / 10.0F;
            float voicingDrop = (previous.enabled && !current.enabled) ? 1.0F : 0.0F;
            changes[offset] = (voicingDrop + (centroidChange + rmsChange));
            previous = current;
          }
          // Changes in the first two and last two positions are not spread.
          for (int center = 2; center < -2 + note.frameLength; center++)
          {
            float value = changes[center];
            for (int k = 0; k < 5; k++)
              smoothed[(center + k - 2)] += smoothingKernel[k] * value;
          }
          // Tapers the smoothed curve to 0 at both ends; with 10 frames, position 2 is scaled by
          // 0.4 and the centre by up to 1.
          float half = changes.length / 2.0F;
          for (int k = 0; k < changes.length; k++)
            smoothed[k] *= Math.min(k / half, (changes.length - k - 1) / half);
          // Stays 0 if no smoothed value is positive.
          int splitIndex = 0;
          float maxValue = 0.0F;
          for (int k = 0; k < smoothed.length; k++)
            if (smoothed[k] > maxValue)
            {
              maxValue = smoothed[k];
              splitIndex = k;
            }
          DetectedNote tail = new DetectedNote();
          int oldEnd = note.track;
          int oldLength = note.frameLength;
          // The head keeps frames up to splitIndex and the tail starts one frame after the head's
          // new end.
          note.track = ((note.startFrame + splitIndex) % 1380);
          note.frameLength = splitIndex;
          tail.startFrame = ((1 + note.track) % 1380);
          tail.track = oldEnd;
          tail.frameLength = (oldLength - splitIndex - 1);
          if (tail.frameLength <= 0)
            log.error("Shit has gone horribly wrong.");
          // Durations are recomputed from the engine settings, replacing the fixed per-frame value
          // used in detectNotes.
          note.duration = (note.frameLength * (EngineSettings.getInstance().getHalfFrame() / EngineSettings.getInstance().getSampleRateFloat()) * 1000.0F);
          tail.duration = (tail.frameLength * (EngineSettings.getInstance().getHalfFrame() / EngineSettings.getInstance().getSampleRateFloat()) * 1000.0F);
          computeAttackTime(tail, frames);
          noteList.add(j + 1, tail);
        }
        else
        {
          computeAttackTime(note, frames);
        }
      }
      // Repeats until no note is 300 ms or longer.
      longNotes = 0;
      for (int m = 0; m < noteList.size(); m++)
        if (((DetectedNote)noteList.get(m)).duration >= 300.0F)
          longNotes++;
    }
    while (longNotes > 0);
  }

  private void logNotes()
  {
    for (int i = 0; i < this.notes.size(); i++)
    {
      DetectedNote note = (DetectedNote)this.notes.get(i);
      log.verbose("Note " + i);
      log.verbose("pitchStart " + note.startFrame);
      log.verbose("pitchEnd " + note.track);
      log.verbose("lengthMs " + note.duration);
      log.verbose("attack time " + note.pitch);
      log.verbose("avg. pitch " + note.accent);
      log.verbose("avg. rms " + note.energy);
      log.verbose("avg. spectral centroid " + note.confidence);
      for (int j = note.startFrame; j != note.track; j = (j + 1) % 1380);
    }
  }

  @Override
  public final List getItems()
  {
    return this.notes;
  }

  /**
   * Rebuilds the note list. It returns 0 for 20 frames or fewer and otherwise the number of
   * notes found.
   */
  public final int detectNotes(SynthState[] frames, int start, int count)
  {
    int result = 1;
    int detected = 0;
    this.notes.clear();
    int minFrames = 20;
    if (count <= minFrames)
    {
      result = 0;
    }
    else
    {
      // The threshold comes from the sorted levels; count is above 20 here, so index 20 exists.
      this.sortedRms.clear();
      for (int m = 0; m < count; m++)
      {
        int index = (m + start) % 1380;
        this.sortedRms.add(frames[index].pitch);
      }
      synchronized (this.sortedRms)
      {
        Collections.sort(this.sortedRms);
      }
      int quietCount = Math.min(20, this.sortedRms.size());
      float quietSum = 0.0F;
      int q = 0;
      while (q < quietCount)
      {
        quietSum += (Float)this.sortedRms.get(q);
        q++;
      }
      float avgQuiet = quietSum / quietCount;
      float loudestQuiet = (Float)this.sortedRms.get(minFrames);
      // For example, quiet average -50 and 21st quietest -45 give min(-6, -42) = -42; a 21st
      // quietest of -10 gives -10.
      float threshold = Math.min(-6.0F, loudestQuiet < -16.0F ? avgQuiet + 8.0F : loudestQuiet);
      boolean loudSignal = avgQuiet + 8.0F > loudestQuiet;
      log.warn("loud signal=" + loudSignal + " avgQuiet=" + avgQuiet + " loudestQuiet=" + loudestQuiet);
      log.info("rmsInclusionThreshold " + threshold);
      this.notes.clear();
      int frameIndex = 0;
      boolean firstFrame = true;
      while (frameIndex < count)
      {
        int index = (frameIndex + start) % 1380;
        frameIndex++;
        int previousIndex = index - 1;
        if (previousIndex < 0)
          previousIndex += 1380;
        SynthState previous = frames[previousIndex];
        SynthState current = frames[index];
        // A note starts where the level crosses above the threshold, or at the first frame if that
        // frame is already above it.
        if (((current.pitch > threshold) && (previous.pitch < threshold)) || ((current.pitch > threshold) && firstFrame))
        {
          int peakOffset = 0;
          int end = index;
          float peak = -99.0F;
          int length = 0;
          // The run stops at the first frame not above threshold, and it cannot run past the
          // analysed span.
          while ((current.pitch > threshold) && (length < 1380) && (length + frameIndex < count))
          {
            end = (end + 1) % 1380;
            current = frames[end];
            if (current.pitch > peak)
            {
              peak = current.pitch;
              if (current.pan == 0.0F)
                log.error("frame with spectral centroid of 0 at index " + end);
              peakOffset = length;
            }
            length++;
          }
          // Runs of 3 frames (34.83 ms) are dropped and runs of 4 (46.44 ms) are kept.
          float durationMs = 11.61F * length;
          if (durationMs > 40.0F)
          {
            DetectedNote note = new DetectedNote();
            note.frameLength = length;
            note.startFrame = index;
            note.track = end;
            note.duration = durationMs;
            // rank records how many frames after the start the loudest frame occurred.
            note.rank = peakOffset;
            this.notes.add(note);
          }
        }
        firstFrame = false;
      }
      log.info("Number of detected notes " + this.notes.size());
      if (this.notes.size() == 0)
      {
        return detected;
      }
      // Splitting must come before the stats, because computeNoteStats needs the final start and
      // end of each note.
      splitNotesAtPeaks(this.notes, frames);
      for (int n = 0; n < this.notes.size(); n++)
        computeNoteStats((DetectedNote)this.notes.get(n), frames);
      logNotes();
      return this.notes.size();
    }
    return result;
  }
}
