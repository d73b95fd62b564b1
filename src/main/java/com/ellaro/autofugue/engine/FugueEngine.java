package com.ellaro.autofugue.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FugueEngine is the primary controller for autofugue.
 */
@SuppressWarnings("unchecked")
public class FugueEngine
{
	private static final com.ellaro.autofugue.util.Logger log = com.ellaro.autofugue.util.LoggerFactory.getLogger(FugueEngine.class);

	/** The currently executing sylspan */
	ScoreSegment currentSylspan = new ScoreSegment();
	private volatile boolean beatRepeat;
	private boolean frozen;

	private int bpm = 120;
	private int currentIndex = 0;
	private int previousIndex = 0;


	float position;

	private final SynthPart harmonyTarget;
	private final List listeners;


	PlaybackClock frame;
	private final AudioAnalyzer analyzer;

	private float stretch = 1.0f;
	private final float crossfade = 0.3f;

	private boolean needsReset = true;
	private PlaybackListener listener;
	private boolean seekPending;
	private List detectedNotes;


	/** Maps sequenced values to the TimeSlices holding their events. */
	private final HashMap notesByKey = new HashMap();
	/**
	 * Ring of 32 preallocated segments reused in turn; a segment handed out at one beat start is
	 * rewritten 32 beat starts later.
	 */
	private final ScoreSegment[] sylspans = new ScoreSegment[32];
	private int sylspanIndex = 0;


	/**
	 * Constructs a new FugueEngine.
	 *
	 * @param analyzer      the analyzer that supplies frames and receives the triggered note events
	 * @param harmonyTarget receives key and scale changes from harmony events
	 * @param listeners     notified when a meta event changes the meter
	 */
	public FugueEngine(AudioAnalyzer analyzer, SynthPart harmonyTarget, List listeners)
	{
		this.analyzer = analyzer;
		this.analyzer.setListener(new EngineListener(this));
		this.harmonyTarget = harmonyTarget;
		this.listeners = listeners;

		for (int i = 0; i < 32; i++)
			sylspans[i] = new ScoreSegment();
	}

	/**
	 * Instructs the engine to notify listeners about a change of meter
	 *
	 * @param evt the meta event
	 */
	private void dispatchMeta(MetaEvent evt)
	{
		log.info("MetaEvent " + evt.toString());

		int n = evt.numerator, d = evt.denominator;

		for (MeterListener stepListener : (List<MeterListener>) listeners)
		{
			stepListener.onTimeSignatureChanged(n, d);
			stepListener.onBeatsPerMeasureChanged(ScoreParser.beatsPerMeasureFor(n, d));
		}
	}

	/**
	 * Applies incoming NoteEvents to a ScoreSegment.
	 *
	 * @param noteEvent incoming event
	 * @param ss        the Sylspan
	 * @param m         beat number
	 * @param b         tick within the beat
	 */
	static void applyNoteEvent(NoteEvent noteEvent, ScoreSegment ss, int m, int b)
	{
		// Fraction of the way through the segment. onFrame sets duration to the beat and endTime
		// to 1, so beat 2 at tick 48 gives (2 + 0.5 - 2) / 1 = 0.5. Earlier positions clamp to 0.
		float rampPos = (m + b / 96f - ss.duration) / ss.endTime;
		if (rampPos < 0)
			rampPos = 0;

		noteEvent.setNote(ss);
		noteEvent.setPosition(rampPos * ss.events.size());
		noteEvent.active = b == 0;

		float mul = ss.events.size() * Math.min(2, Math.max(1, noteEvent.weight));
		// start time plus the crossfade
		float start = ss.startTime + 0.3f;
		// With mul 40, startTime 2.0, tick 20 and start 2.3 this gives (80 - 46) / 20 = 1.7.
		float leg = (mul * ss.startTime - ss.tick * start) / (mul - ss.tick);
		noteEvent.setEndVolume(leg);
		noteEvent.setStartVolume(start);
	}

	/**
	 * Parses a JSON object containing a musical score and inserts its contents into the internal map of
	 * candidate events.
	 *
	 * @param j the JSON
	 * @return the parsed score
	 * @throws JSONException
	 */
	public final ParsedScore fromJson(JSONObject j) throws JSONException
	{
		return ScoreParser.parseScore(j, notesByKey);
	}

	public final void clearCache()
	{
		notesByKey.clear();
		Runtime.getRuntime().gc();
	}

	/**
	 * Forces an immediate seek of the engine's internal playhead.
	 *
	 * @param v playhead position between 0.0 and 1.0 of the detected notes.
	 */
	public final void setPosition(float v)
	{
		position = v;
		if (detectedNotes != null && detectedNotes.size() != 0)
		{
			// Maps 0..1 onto a note index: with 10 notes, 0.35 gives 3 and 1.0 wraps to 0.
			int prevI = (int) (detectedNotes.size() * v) % detectedNotes.size();

			previousIndex = currentIndex;
			currentIndex = prevI;
			// Tells the next even-tick update to treat a backward jump as no progress instead of a
			// wrap.
			seekPending = true;
		}
		else
		{
			log.info(" no detected notes");
		}
	}

	/**
	 * Sets the tempo for use during time compression/expansion.
	 *
	 * @param i tempo.
	 */
	public final void setBpm(int i)
	{
		bpm = i;
	}

	/**
	 * Called each tick with current metric position. Builds a new sylspan at the start of each beat and dispatches
	 * the events at the current position.
	 *
	 * @param frame the current step object
	 */
	public final void onFrame(PlaybackClock frame)
	{
		this.frame = frame;

		int measure = frame.getMeasure();
		int beat = frame.getBeat();
		int tick = frame.getTick();

		// Returning here also skips harmony and meta events at this tick, not only segment
		// building.
		if (detectedNotes == null || detectedNotes.size() == 0)
			return;

		if (needsReset || frame.hasReachedEnd())
		{
			currentIndex = 0;
			needsReset = false;

			analyzer.getActiveNotes().clear();
		}

		int key = TimeSlice.encode(measure, beat, tick);

		analyzer.removeFinishedNotes(key);

		if (tick == 0)
		{
			if (listener != null)
				listener.onMeasureStarted(frame.getBeat());
			// With beatRepeat set, the previous segment stays current and active notes are cleared
			// instead.
			if (!beatRepeat)
			{
				// create a new sylspan and trigger the voices upon which it operates
				currentSylspan = sylspans[sylspanIndex];
				sylspanIndex = ((sylspanIndex + 1) % 32);

				int minIndex = 999;
				int maxIndex = 0;
				boolean hasEvents = false;
				for (int offset = 0; offset < 96; offset++)
				{
					int offsetKey = TimeSlice.encode(measure, beat, offset);

					if (notesByKey.containsKey(offsetKey))
					{
						TimeSlice ts = (TimeSlice) notesByKey.get(offsetKey);

						for (Event element : (ArrayList<Event>) ts.timeSlices)
						{
							if (element instanceof NoteEvent)
							{
								NoteEvent e = (NoteEvent) element;

								hasEvents = true;
								minIndex = Math.min(minIndex, ts.tick);
								// A note ends weight beats after its tick: weight 0.5 at tick 24
								// ends at 72.
								maxIndex = Math.max(maxIndex, (int) (e.weight * 96f + (float) ts.tick));
							}
						}
					}
				}

				// Share of the beat spanned by note events: first tick 24 and end capped at 96
				// give 0.75.
				float expandRatio = !hasEvents ? 0 : ((Math.min(maxIndex, 96) - minIndex) / 96f);

				if (expandRatio == 0 && analyzer.getActiveNotes().size() > 0)
				{
					List notes = analyzer.getActiveNotes();

					int blockBase = TimeSlice.encode(measure, beat, 0);

					float highest = 0;

					for (NoteEvent note : (List<NoteEvent>) notes)
						highest = Math.max((note.index - blockBase) / 96f, highest);

					expandRatio = Math.min(highest, 1);
				}

				int chunkIdx = currentIndex;
				ScoreSegment sylspan = currentSylspan;

				// Target length in ms: at 120 bpm, ratio 0.75 and stretch 1 this is 500 * 0.75 =
				// 375.
				float write = 60000 / (float) bpm * expandRatio * stretch;

				// grab the next notes up to the target frame size
				int startIdx = chunkIdx % detectedNotes.size();

				float currentSize = 0;
				int currentStart = startIdx;
				int currentCount = 0;
				int nextStart;

				// Sums note durations from startIdx, wrapping around the list, until the sum
				// reaches write. At least one note is always taken.
				while (true)
				{
					float nextSize = currentSize + ((DetectedNote) detectedNotes.get(currentStart)).duration;
					nextStart = (currentStart + 1) % detectedNotes.size();
					currentCount++;

					if (!(nextSize < write))
					{
						// Compares by ratio: with write 375, current 300 and next 420 the diffs
						// are 1.25 and 1.12, so the last note is kept.
						float currentDiff = Math.max(write / currentSize, currentSize / write);
						float nextDiff = Math.max(nextSize / write, write / nextSize);

						// if the size without the last note is closer to the target, leave that note out
						if (currentDiff < nextDiff && currentCount > 1)
						{
							currentCount--;
							nextStart = currentStart;
						}
						break;
					}

					currentSize = nextSize;
					currentStart = nextStart;
				}

				// We should now have more or less how many notes we need
				sylspan.measure = beat;
				sylspan.beat = 0;
				// Setting duration to the beat and endTime to 1 makes applyNoteEvent's ramp the
				// fraction of this beat.
				sylspan.duration = beat;
				sylspan.endTime = 1;

				ArrayList events = sylspan.events;

				events.clear();

				boolean first = true;

				for (int i = 0; i < currentCount; i++)
				{
					int idx = (i + startIdx) % detectedNotes.size();
					DetectedNote note = (DetectedNote) detectedNotes.get(idx);

					if (first)
					{
						sylspan.tick = note.pitch;
						first = false;
					}

					if (note.frameLength == 0)
					{
						log.error("note with length of frames of 0. note #" + i);
					}

					for (int j = 0; j < note.frameLength; j++)
					{
						// Frame indices wrap modulo 1380, so a note running past the end continues
						// from frame 0.
						int index = (note.startFrame + j) % 1380;

						if (analyzer.getFrame(index).amplitude != 0)
						{
							events.add(index);
						}
					}
				}

				float elapsed = 60000 / (float) bpm / 11.61f;

				// At 120 bpm elapsed is 500 / 11.61 ≈ 43.07, so 86 events give startTime ≈ 2.0.
				sylspan.startTime = events.size() / elapsed;

				// assign cursor position
				if (!frozen)
				{
					if (expandRatio > 0)
					{
						previousIndex = currentIndex;
						currentIndex = nextStart;
					}
				}
			}
			else
			{
				analyzer.getActiveNotes().clear();
			}
		}

		if (tick % 2 == 0)
		{
			if (!frozen)
			{
				int ci = currentIndex - previousIndex;
				if (ci < 0)
				{
					if (seekPending)
						ci = 0;
					else
						ci += detectedNotes.size();
				}
				else
					seekPending = false;

				// Interpolates across the beat: previous 8, current 12, 20 notes and tick 48 give
				// (4 * 0.5 + 8) / 20 = 0.5.
				position = (ci * (tick / 96f) + previousIndex) % detectedNotes.size() / detectedNotes.size();
			}
		}

		// Runs every tick after any tick-0 rebuild, so note events ramp against this beat's
		// segment.
		if (notesByKey.containsKey(key))
		{
			// transition current harmonic region, if there is one coming up
			TimeSlice nextSlice = (TimeSlice) notesByKey.get(key);

			for (int i = 0; i < nextSlice.timeSlices.size(); i++)
			{
				Event ev = (Event) nextSlice.timeSlices.get(i);

				if (ev.type == EventType.HARMONY_EVENT)
				{
					HarmonyEvent hev = (HarmonyEvent) ev;

					harmonyTarget.setKeyAndScale(hev.position, hev.scale);
				}
				else if (ev.type == EventType.NOTE_EVENT)
				{
					NoteEvent noteEvent = (NoteEvent) ev;

					if (noteEvent.pan != 0)
					{
						applyNoteEvent(noteEvent, currentSylspan, beat, tick);
						analyzer.addNote(noteEvent);
					}
				}
				else if (ev.type == EventType.META_EVENT)
				{
					dispatchMeta(((MetaEvent) ev));
				}

			}
		}
	}

	public final void setListener(PlaybackListener listener)
	{
		this.listener = listener;
	}

	public final void setBeatRepeat(boolean b)
	{
		log.debug("aFug beatRepeat " + b);
		beatRepeat = b;
	}

	/**
	 * Sets the detected notes from which the sylspans are built.
	 *
	 * @param notes the detected notes.
	 * @return whether a non-empty list of notes was set
	 */
	public final boolean setDetectedNotes(List notes)
	{
		detectedNotes = notes;
		needsReset = true;

		return detectedNotes != null && !detectedNotes.isEmpty();
	}

	public final void reset()
	{
		analyzer.getActiveNotes().clear();

		currentIndex = 0;
		previousIndex = 0;

		needsReset = true;
		position = 0f;
	}

	final void notifyTempo(int bpm)
	{
		if (listener != null)
			listener.onTempoChanged(bpm);
	}

	public final void setFrozen(boolean b)
	{
		frozen = b;
	}

	public final int getNoteCount()
	{
		if (detectedNotes == null)
		{
			log.warn("detectedNotes is null");
			return 0;
		}
		return detectedNotes.size();
	}

	final void logBadSylspan()
	{
		StringBuffer msg = new StringBuffer();

		msg.append(", this.sylspan size " + currentSylspan.events.size());

		log.debug("Bad sylspan " + msg.toString());
	}

}
