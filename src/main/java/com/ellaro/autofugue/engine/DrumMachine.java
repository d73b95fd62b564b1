/*
 * Plays a looping drum pattern loaded from a JSON song file. load reads the tempo, decodes the
 * samples into sixteen DrumVoice slots, configures the synth part, and has loadEvents file each
 * event into a TimeSlice keyed by encoded measure, beat and tick. Meter changes arrive through the
 * MeterListener callbacks and set meterType, which processFrame uses to map each clock position
 * onto a pattern beat and tick before triggerDrums starts or retriggers the matching voices.
 * render then mixes every active voice into the caller's buffer and also copies mute group 0 into
 * outBuffer. load has to run first: until then eventsByKey is empty and no voice has samples.
 */
package com.ellaro.autofugue.engine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.LoadContext;
import unnamed.StorageBackend;

/**
 * DrumMachine is a backing rhythm track which plays back a drum pattern loaded from JSON.
 */
public class DrumMachine implements MeterListener {
  private static final com.ellaro.autofugue.util.Logger log = com.ellaro.autofugue.util.LoggerFactory.getLogger(DrumMachine.class);

  JSONObject rootJson;
  JSONObject beatConfig;
  /**
   * Maps TimeSlice.encode(measure, beat, tick) keys to the TimeSlice holding every DrumEvent at
   * that position; loadEvents fills it and triggerDrums reads it.
   */
  Map eventsByKey = new HashMap();
  /**
   * Sixteen playback slots, indexed by the "num" field of each sample entry and by
   * DrumEvent.sampleIndex.
   */
  DrumVoice[] voices = new DrumVoice[16];
  /**
   * Sample name to voice slot, rebuilt on each loadSamples call.
   */
  HashMap sampleIndices;
  float[] fadeRamp;
  /**
   * Receives a second copy of the voices in mute group 0; it is cleared at the start of every
   * render.
   */
  float[] outBuffer;
  int bufferSize;
  int beatsPerMeasure;
  int minMeasures = 1;
  /**
   * Pattern length in measures; processFrame takes the measure modulo this value, so it must be
   * positive.
   */
  int maxMeasures = 2;
  /**
   * Holds numerator * 100 + denominator of the current time signature; it stays 0 until a meter
   * arrives, which selects the default mapping in processFrame.
   */
  int meterType = 0;
  /**
   * Maps a mute group number to its Boolean muted flag; only groups 0 to 3 are created.
   */
  Map muteGroups;
  final PlayerControls controls;
  String songPath;
  final StorageBackend assets;
  private final SynthPart synth;
  private final VoiceProcessor processor;

  // Playhead of previous tick
  int lastFrame = 0;

  /**
   * Constructs a new DrumMachine.
   *
   * @param bufSize   the buffer size
   * @param synthPart the SynthPart to be controlled by the DrumMachine.
   */
  public DrumMachine(int bufSize, SynthPart synthPart, PlayerControls controls, StorageBackend assets, VoiceProcessor processor) {
    log.info("DrumMachine init. vecSize " + bufSize);
    this.sampleIndices = new HashMap();
    this.voices = new DrumVoice[16];
    this.muteGroups = new HashMap();
    this.processor = processor;

    this.bufferSize = bufSize;
    this.synth = synthPart;
    this.controls = controls;
    this.assets = assets;
    this.outBuffer = new float[bufSize];
    this.fadeRamp = new float[bufSize];

    // Linear fade from 1 down to 1/bufSize, used when a voice is retriggered; with bufSize 4 the
    // ramp is 1, 0.75, 0.5, 0.25.
    for (int i = 0; i < bufSize; i++)
      this.fadeRamp[i] = ((float) bufSize - i) / (float) bufSize;

    for (int i = 0; i < 16; i++)
      this.voices[i] = new DrumVoice(this);

    // Every mute group starts unmuted, and toggleMute and isMuted rely on these four entries
    // existing.
    this.muteGroups.put(0, false);
    this.muteGroups.put(1, false);
    this.muteGroups.put(2, false);
    this.muteGroups.put(3, false);
  }

  private static float velocityToGain(float velocity) {
    // Maps velocity linearly onto -16..0 dB and converts that to amplitude: 128 gives 0 dB (1.0),
    // 64 gives -8 dB (about 0.40), and 0 gives -16 dB (about 0.16).
    return (float) Math.pow(10, ((velocity / 128f) * 16 - 16) * 0.05);
  }

  /**
   * Offsets the values 24 and 72 by up to 8 according to the given amount.
   */
  public static int shiftDrumNote(int note, float intensity) {
    // loadEvents uses this to move tick 24 or 72 later by the integer part of intensity * 8, so
    // the default swing of 0.4 turns 24 into 27 and 72 into 75; every other tick passes through
    // unchanged.
    return note == 24 || note == 72 ? note + (int) (intensity * 8) : note;
  }

  /**
   * Looks up the DrumEvents at the given measure, beat and tick and triggers them on their DrumVoices.
   */
  private void triggerDrums(int measure, int beat, int tick, float swing) {
    int lastKey = TimeSlice.encode(measure, beat, tick);

    // Positions without events have no entry in the map.
    if (eventsByKey.containsKey(lastKey)) {
      TimeSlice ts = (TimeSlice) eventsByKey.get(lastKey);

      for (int i = 0; i < ts.timeSlices.size(); i++) {
        Event element = (Event) ts.timeSlices.get(i);

        if (element.type != EventType.DRUM_EVENT)
          continue;

        DrumEvent de = (DrumEvent) ts.timeSlices.get(i);
        int idx = de.sampleIndex;
        DrumVoice voice = this.voices[idx];

        // Skips any voice whose mute group is currently flagged as muted.
        if ((Boolean) muteGroups.get(voice.muteGroup))
          continue;

        voice.setVelocity(de.velocity);
        // A voice that is already sounding is not restarted here; the flag makes render fade out
        // the old playback and then rewind to the start.
        if (voice.active) {
          voice.retrigger = true;
        } else {
          voice.active = true;
          voice.playhead = 0;
          // A fresh hit starts late within the next rendered buffer by swing times the buffer
          // size, e.g. 64 frames for swing 0.25 and a 256-frame buffer.
          voice.delay = (int) (bufferSize * swing);
        }
      }
    }
  }

  /**
   * Parses a JSON array containing drum events and loads the
   * events into the engine's playback map.
   *
   * @param eventArray  the JSON event data
   * @param rhythmSwing the swing amount
   * @throws JSONException
   */
  private void loadEvents(JSONArray eventArray, float rhythmSwing) throws JSONException {
    // Stores the event array back on the active rhythm config.
    beatConfig.put("event_array", eventArray);
    // Events from a previous load are dropped before the new ones are filed.
    eventsByKey.clear();

    for (int i = 0; i < eventArray.length(); i++) {
      JSONArray event = eventArray.getJSONArray(i);

      // Each entry is [step, tick, sample slot, velocity]; the step packs four beats per measure,
      // so step 6 becomes measure 1, beat 2.
      int step = event.getInt(0);
      int m = step / 4;
      int b = step % 4;
      int note = shiftDrumNote(event.getInt(1), rhythmSwing);
      int sampleIndex = event.getInt(2);
      int velocity = event.getInt(3);

      int key = TimeSlice.encode(m, b, note);

      // Events that share a position are appended to the same TimeSlice, so one trigger can fire
      // several voices.
      if (!eventsByKey.containsKey(key)) {
        TimeSlice ts = new TimeSlice(m, b, note);
        DrumEvent de = new DrumEvent(this);

        de.sampleIndex = sampleIndex;
        de.velocity = velocity;

        ts.timeSlices.add(de);
        eventsByKey.put(key, ts);
      } else {
        TimeSlice ts = (TimeSlice) eventsByKey.get(key);
        DrumEvent de = new DrumEvent(this);

        de.sampleIndex = sampleIndex;
        de.velocity = velocity;

        ts.timeSlices.add(de);
      }
    }
  }

  private void loadSamples(JSONObject samples) throws EngineException, IOException {
    sampleIndices.clear();

    try {
      Iterator<String> keys = samples.keys();

      while (keys.hasNext()) {
        String key = keys.next();
        JSONObject sample = samples.getJSONObject(key);

        // Load the PCM samples.
        String path = sample.getString("path");
        // num picks the voice slot and must lie within the 16 slots of voices; a later entry with
        // the same num replaces the earlier sample.
        int num = sample.getInt("num");
        int muteGroup = sample.getInt("muteGroup");
        float runningGainDb = 0;

        // Gain is optional, given in dB, and defaults to 0.
        if (sample.has("gain"))
          runningGainDb = (float) sample.getDouble("gain");

        sampleIndices.put(key, num);
        DrumVoice voice = voices[num];

        log.info("sample " + path);

        InputStream in;

        // Absolute paths, or paths containing a colon, are read from the file system; every other
        // path is resolved through the asset storage.
        if (path.startsWith("/") || path.contains("/Users") || path.contains(":"))
          in = new FileInputStream(path);
        else
          in = assets.openInput(path);

        try {
          SampleReader sr = SampleReader.open(in);

          // Buffer overhead because we need to trigger this voice with a possible swing offset.
          int duration = (int) sr.length();
          voice.length = duration;
          // The extra bufferSize zero frames let render read a whole buffer from any playhead up
          // to length without running past the array.
          voice.samples = new float[duration + bufferSize];
          voice.active = false;

          sr.read(voice.samples, 0, duration, in);
        } finally {
          // The stream is closed even if decoding fails.
          in.close();
        }

        // Gain is applied after decoding because it scales the stored samples in place.
        voice.applyGainDb(runningGainDb);
        voice.muteGroup = muteGroup;
      }
    } catch (JSONException exc) {
      // Malformed JSON in a sample entry surfaces as an EngineException, while IO failures pass
      // through unchanged.
      throw new EngineException("Bad sample entry: " + exc.getMessage());
    }
  }

  private void mixInto(float[] dest, float[] input, int dstOffset, int srcOffset, int length, float volume) {
    processor.mixSegment(dest, input, dstOffset, srcOffset, length, volume);
  }

  public final SynthPart getSynth() {
    return synth;
  }

  @Override
  public final void onTotalMeasuresChanged(int totalMeasures) {
  }

  @Override
  public final void onBeatsPerMeasureChanged(int beatsPerMeasure) {
    log.info("Setting beatsPerMeasure " + beatsPerMeasure);
    this.beatsPerMeasure = beatsPerMeasure;
  }

  @Override
  public final void onTimeSignatureChanged(int numerator, int denominator) {
    log.info("Setting meter type in drum machine. Numerator " + numerator + " denominator " + denominator);
    // Encodes the meter as one number for the switch in processFrame; for example, 3/4 becomes 304
    // and 12/16 becomes 1216.
    meterType = numerator * 100 + denominator;
  }

  /**
   * Triggers drum voices for the current measure, beat, and
   * subdivision where the playhead is set to.
   */
  final void processFrame(PlaybackClock frame, float swing) {
    // Nothing is triggered once the clock reports its end.
    if (frame.hasReachedEnd())
      return;

    int measure = frame.getMeasure();
    int beat = frame.getBeat();
    int b, mb, tick = frame.getTick();

    // Maps the clock's beat onto the pattern beat mb and its tick onto b. In 3/4, beat 1 reads
    // pattern beat 2 and beat 2 reads pattern beat 3; beats not listed keep their own number.
    switch (meterType) {
      // 3/2
      case 302:
        switch (beat) {
          case 0:
            mb = 0;
            b = tick;
            break;
          case 1:
            mb = 2;
            b = tick;
            break;
          case 2:
            mb = 1;
            b = tick;
            break;
          default:
            mb = beat;
            b = tick;
            break;
        }
        ;
        break;
      // 3/4
      case 304:
        switch (beat) {
          case 1:
            mb = 2;
            b = tick;
            break;
          case 2:
            mb = 3;
            b = tick;
            break;
          default:
            mb = beat;
            b = tick;
            break;
        }
        ;
        break;
      // 3/8
      case 308:
        mb = beat;
        b = tick;
        break;
      // 6/4
      case 604:
        switch (beat) {
          case 0:
            mb = 0;
            b = tick;
            break;
          case 1:
            mb = 2;
            b = tick;
            break;
          case 2:
            mb = 1;
            b = tick;
            break;
          case 3:
            mb = 0;
            b = tick;
            break;
          case 4:
            mb = 2;
            b = tick;
            break;
          case 5:
            mb = 3;
            b = tick;
            break;
          default:
            mb = beat;
            b = tick;
            break;
        }
        ;
        break;
      // 6/8
      case 608:
        mb = beat;
        b = tick;
        break;
      // 12/8
      case 1208:
        mb = beat;
        b = tick;
        break;
      // 24/16
      case 2416:
        mb = beat;
        // Scales the tick by 3/2 and folds overflow back by 48; for example, tick 70 becomes 105
        // and then 57.
        b = (tick * 3) / 2;
        if (b >= 96) {
          b = b - 48;
        }
        break;
      // 9/8
      case 908:
        switch (beat) {
          case 0:
            mb = 0;
            b = tick;
            break;
          case 1:
            mb = 0;
            b = tick;
            break;
          case 2:
            mb = 1;
            b = tick;
            break;
          default:
            mb = beat;
            b = tick;
            break;
        }
        break;
      // 12/16: the scaled tick only takes part in the span check below
      case 1216:
        mb = beat;
        b = tick;
        // Tick 80 becomes 106 and then 58; this value feeds only the gap check and lastFrame.
        tick = (tick * 4) / 3;
        if (tick >= 96) {
          tick = tick - 48;
        }
        break;
      default:
        mb = beat;
        b = tick;
        break;
    }

    measure = measure >= 0 ? measure : 0;

    // Loop the pattern after x measures.
    measure = measure % maxMeasures;
    triggerDrums(measure, mb, b, swing);

    // If the previous call was not on the immediately preceding tick, the tick right after it is
    // triggered too; for example, lastFrame 10 and tick 12 also fire tick 11. A larger gap
    // recovers only that one tick, and the catch-up uses the tick value rather than the mapped b.
    if (tick != (lastFrame + 1) % 96) {
      triggerDrums(measure, mb, (lastFrame + 1) % 96, swing);
    }

    lastFrame = tick;
  }

  /**
   * Opens a JSON file from the assets and loads its contents into DrumMachine's internal data structures.
   */
  public final void load(String songPath, String rhythm, LoadContext context) throws EngineException, IOException, JSONException {
    InputStream fis = assets.openInput(songPath);
    Scanner s = new Scanner(fis);

    String json;

    try {
      // The \A delimiter matches only at the start of input, so next() returns the whole file as
      // one string.
      json = s.useDelimiter("\\A").next();
    } finally {
      s.close();
    }

    JSONTokener tokener = new JSONTokener(json);

    try {
      this.rootJson = new JSONObject(tokener);
    } catch (JSONException exc) {
      // The raw text is logged before the parse error is rethrown.
      log.error("Bad json: " + json);

      throw exc;
    }

    JSONObject beats = rootJson.getJSONObject("beats");

    // rhythm selects one named config under "beats", and its tempo is pushed to the player
    // controls right away.
    beatConfig = beats.getJSONObject(rhythm);

    JSONObject board = beatConfig;
    JSONArray eventArray = null;
    final int BPM = board.getInt("tempo");
    log.debug("drum machine tempo " + BPM);
    controls.setTempo(BPM);

    // First load samples, keeping a map of sample names to sample indexes.
    JSONObject samples = board.getJSONObject("samples");

    // Samples are loaded before events so that the voice slots the events refer to are filled.
    loadSamples(samples);

    // Number of measures before the pattern loops.
    if (board.has("max_measures"))
      maxMeasures = board.getInt("max_measures");
    else
      maxMeasures = 2;

    // A synth_part entry is required; without one, load throws after the tempo and samples have
    // already been applied.
    Object synth = board.opt("synth_part");

    // Initialize the layer.
    if (synth != null) {
      JSONObject jsonObject = board.getJSONObject("synth_part");

      this.synth.configure(jsonObject, context);
    } else {
      log.warn("Missing synth defs!");

      throw new JSONException("Missing synth defs");
    }

    // Swing defaults to 0.4 and reaches loadEvents as the shift amount for ticks 24 and 72; it is
    // not the trigger delay that processFrame receives.
    float drumSwing = 0.4f;

    if (board.has("swing"))
      drumSwing = (float) board.getDouble("swing");

    eventArray = board.getJSONArray("event_array");
    loadEvents(eventArray, drumSwing);
    // songPath is recorded only after every step above has succeeded.
    this.songPath = songPath;
  }

  /**
   * Renders the DrumMachine layer onto the output buffer.
   */
  public final void render(float[] buffer) {
    // outBuffer is rebuilt from scratch on each call, while buffer is only added to and never
    // cleared here.
    Arrays.fill(outBuffer, 0f);

    for (int i = 0; i < voices.length; i++) {
      final DrumVoice voice = this.voices[i];

      if (voice.active) {
        // An active voice without samples ends the whole render call, leaving later voices unmixed
        // for this buffer.
        if (voice.samples == null || fadeRamp == null) {
          log.warn("null sample");

          return;
        }

        if (voice.retrigger) {
          // Fade out the running playback before restarting the voice
          float gain = velocityToGain(voice.getVelocity());

          // Fades at most one buffer of the remaining tail, starting at the old playhead, and adds
          // it straight to buffer without going through the processor.
          int iter = Math.min(bufferSize, voice.length - voice.playhead);
          for (int j = 0; j < iter; j++) {
            buffer[j] += voice.samples[voice.playhead + j] * fadeRamp[j] * gain;
          }

          voice.retrigger = false;

          // Reset the playhead to the beginning
          voice.playhead = 0;
        }

        // A voice started in this buffer begins at offset delay and fills the rest; for example,
        // delay 64 in a 256-frame buffer mixes 192 frames.
        int iter = bufferSize - voice.delay;
        float gain = velocityToGain(voice.getLevel());
        mixInto(buffer, voice.samples, voice.delay, voice.playhead, iter, gain);

        // Mute group 0 is also mixed into the separate output buffer.
        if (voice.muteGroup == 0) {
          mixInto(outBuffer, voice.samples, voice.delay, voice.playhead, iter, gain);
        }

        voice.playhead += iter;
        // Only the first buffer after a trigger is delayed.
        voice.delay = 0;

        // Disable the voice if it has played out
        if (voice.playhead > voice.length) {
          // The voice stops once its playhead passes length, so the last buffer can read into the
          // zero padding added by loadSamples.
          voice.active = false;
          voice.playhead = 0;
        }
      }
    }
  }

  public final boolean toggleMute(int i) {
    // Flips the flag for group i and returns the new muted state; only groups 0 to 3 exist in the
    // map.
    boolean nm = !((Boolean) muteGroups.get(i));
    muteGroups.put(i, nm);

    return nm;
  }

  public final boolean isMuted(int i) {
    return (Boolean) muteGroups.get(i);
  }
}
