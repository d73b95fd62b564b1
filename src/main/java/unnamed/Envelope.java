package unnamed;

import java.util.ArrayList;

import com.ellaro.autofugue.engine.EngineSettings;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Envelope class implements an envelope module that can be used for outputing control signals in response
 * to note on and off events.
 * 
 */
public final class Envelope 
	extends Module 
	implements NoteListener
{

	// Curve data. These are parsed from JSON representation.
	
	/** 
	 * An array that stores the breakpoints of the curve. It is used to specify the 
	 * amplitude envelope and modulation curves.
	 */
	private ArrayList<EnvelopePoint> points;
	/** Loop settings. Data points are parsed from JSON description. */
	private boolean loop, retrigger = true;
	float lastSustainVal = 0, releaseTime = 0;
	/** Transfer function to be applied to breakpoint values. For enveloping amplitude. */
	TransferFunction transferFunction;
	
	
	// Miscellaneous state attributes.
	private EnvelopeState state = EnvelopeState.OFF;
	private boolean gradualReset = true;	// Whether a rapidly repeated envelope will move gradually or start over
	private float time;					// Time since the envelope started, in seconds
	private boolean changed = false;	// Set whenever the output is recomputed
	/**
	 * Start point of the retrigger glide: a negative time and the output level at the moment of
	 * retrigger.
	 */
	private final EnvelopePoint resetStart = new EnvelopePoint(0, 0);
	private float lastLevel;

	/**
	 * Read once at construction; a later engine sample-rate change does not reach this envelope.
	 */
	private final int sampleRate = EngineSettings.getInstance().getSampleRate();
	
	/**
	 * Indices into points, not times; both are required in the definition even when loop is false.
	 */
	int loopStart = 0, loopEnd = 0;
	/**
	 * Cached times of the loopStart and loopEnd breakpoints, set only by loadJson.
	 */
	float startLoopTime = 0, endLoopTime = 0;


	
	public Envelope(Voice voice) 
	{
		super(voice);
		
		order = 3;
		
		voice.addListener(this);
		
		this.transferFunction = new TransferFunction(1.0);
	}

	/**
	 * An envelope has different modes when a noteOn event is registered. 
	 * In retrigger mode, every time a note is played, the envelope starts over 
	 * from the beginning.
	 * In non-retrigger mode, the envelope only is retriggered from the beginning
	 * if it has been 'off'.
	 * If the envelope has NOT been 'off' and it is not in retrigger mode, then
	 * the envelope just keeps on doing its thing.
	 * In gradual reset mode, a retriggered envelope that is still sounding moves
	 * from its current output to the first breakpoint instead of jumping.
	 */
	@Override
	public final void noteOn() 
	{
		if (!this.retrigger)
		{
			if (this.state == EnvelopeState.OFF) 
			{
				// If we are in a rest state, we can just turn the envelope back on.
				// If we are currently in some other mode, we can keep on going.
				this.time = 0;
				this.state = EnvelopeState.ON;
			}
		}
		else 
		{
			// In this case, we do retrigger the envelope
			if ((this.gradualReset) && (this.state != EnvelopeState.OFF)) 
			{
				// In case where we already have a note playing and we are using
				// gradual reset mode, the output of the reset portion will 
				// start at the current output, with the beginning breakpoint
				// at a negative time. 
				this.resetStart.time = -1 * AudioConstants.mixAmount;
				// Time starts below zero so render glides for mixAmount seconds before reaching
				// the first breakpoint at its normal time.
				this.time = -1 * AudioConstants.mixAmount;
				// The glide starts from the current output, so the retrigger does not jump. It is kept
				// like the breakpoints, as level^(1/exponent).
				this.resetStart.value = (float) Math.pow(this.output, 1.0 / this.transferFunction.exponent);
				this.state = EnvelopeState.RESETTING;
			}
			else 
			{
				// No gradual reset needed, so just start over.
				this.time = 0;
				this.state = EnvelopeState.ON;
			}
		}
	}

	/**
	 * Render an array of envelope values.
	 * @param bufferSize
	 */
	@Override
	public final void render(int bufferSize) 
	{
		super.render(bufferSize);

		// Compute envelope. The EnvelopeState determines the transitions between
		// the moving and the resting cycle.

		// Advance time. This is time relative to the beginning of this envelope. 
		this.time +=   (float)bufferSize / (float)this.sampleRate;
		this.lastLevel = this.output;
		
		// OFF always renders 0, even on the buffer right after the envelope held its last value.
		if (this.state == EnvelopeState.OFF) 
		{
			this.output = 0;
			return;
		}
		
		// If we are in gradual reset mode, then we might have just entered it.
		// If so, we need to calculate the envelope transition.
		if ((this.state == EnvelopeState.RESETTING) && (this.gradualReset)) 
		{
			// Time has already been advanced for this buffer, so the first glide buffer is one
			// buffer into the glide.
			if (this.time < 0) 
			{
				// We are in the segment that does the transition towards the first breakpoint.
				this.changed = true;
				this.output = (float) Math.pow(AudioMath.interpolate(
						this.resetStart.time, this.resetStart.value, 
						this.points.get(0).time, this.points.get(0).value, this.time), this.transferFunction.exponent);
				return;
			}
			// Glide finished; fall through so this buffer is already rendered from the
			// breakpoints.
			this.state = EnvelopeState.ON;
		}
		
		// While not released, a looping envelope wraps back to the start of the loop.
		// Once released, time is pushed on to the end of the loop. After the last
		// breakpoint the envelope holds its final value and turns off.
		if ((this.state != EnvelopeState.RELEASE) && (this.loop) && (this.time > this.endLoopTime))
		{
			// Reset time to the beginning of the loop.
			this.time = this.startLoopTime + (this.time - this.endLoopTime);
		}
		else if ((this.state == EnvelopeState.RELEASE) && (this.time < this.endLoopTime))
		{
			// While released inside the loop, time gains an extra 2% of the loop length per
			// buffer, capped at endLoopTime. For a loop from 0.5 s to 1.5 s that is 0.02 s more
			// per buffer.
			this.time = Math.min(this.endLoopTime, this.time + .02f*(this.endLoopTime - this.startLoopTime));
		}
		else if (this.time > this.points.get(this.points.size() - 1).time)
		{
			// Past the last breakpoint: hold its value for this buffer only, then OFF renders 0.
			this.output = this.points.get(this.points.size() - 1).value;
			this.state = EnvelopeState.OFF;
			return;
		}
		
		// If we haven't exited, it means we are safely within the envelope and can just interpolate.
		
		// Find the first breakpoint after the current time.
		int index = 1;
		// Needs at least two breakpoints. The search stops at the last index, so index stays in
		// 1..size-1.
		while (this.points.get(index).time <= this.time && index < this.points.size() - 1) {
			index++;
		}
		
		// Determine change and set new output

		// prev and next bracket the current time; past the last point they are the final segment.
		EnvelopePoint prev = this.points.get(index - 1);
		EnvelopePoint next = this.points.get(index);
		float valueDiff = next.value - prev.value;
		
		float timeDiff = next.time - prev.time;
		
		float slope = Math.abs(valueDiff / (timeDiff*this.sampleRate));
		this.changed = true;
		 		
		double pre_t_func_output = AudioMath.interpolate(prev.time, prev.value, next.time, next.value, this.time);
		
		TransferFunction tfunc = this.transferFunction;
		// Raising to the exponent undoes the 1/exponent applied at load, so breakpoint levels are
		// met exactly and only the path between them bends. With exponent 2, levels 0 and 0.25 are
		// stored as 0 and 0.5; the midpoint 0.25 comes out as 0.0625 instead of 0.125. A negative
		// level with a non-integer exponent gives NaN.
		this.output = (float)Math.pow(pre_t_func_output, tfunc.exponent);
		
	}
	
	// Load JSON object definition and init this instance
	@Override
	public final void loadJson(JSONObject def, LoadContext context) throws JSONException {

		super.loadJson(def, context);
 
		// Any JSONException below is printed and fails the load.
		try 
		{
			// retrigger defaults to true when not given
			this.retrigger = true;

			// An Integer counts as true only when it is 1; a missing "loop" key throws.
			Object obj = def.get("loop");
			if (obj instanceof Integer) 
				this.loop = ((Integer) obj).intValue() == 1 ? true : false;
			else
				this.loop = def.getBoolean("loop");
			
			// retrigger may be given as an integer or a boolean, like loop.
			if (def.has("retrigger"))
			{
				obj = def.get("retrigger");
				if (obj instanceof Integer)
					this.retrigger =  ((Integer) obj).intValue() == 1 ? true : false;
				else 
					this.retrigger = def.getBoolean("retrigger"); // retrigger can be left out - defaults to true
			}

			
			// Read the target ID, if present.
			if (def.has("target"))
				this.target = def.getString("target");
			
			// Read the transfer function. If not present, assume linear. This value will be used to warp the
			// breakpoint values so that they match some other transfer function. The default is the linear
			// function, so the exponent would be 1.0. 
			if (def.has("transfer_function")) {
				// Must be read before bps, because every breakpoint value is warped with the
				// exponent in effect at parse time.
				this.transferFunction = new TransferFunction(def.getDouble("transfer_function"));
			}
			
			this.loopStart = def.getInt("loopStart");

			this.loopEnd = def.getInt("loopEnd");

			// The data to read is a list of breakpoints, indicated in the json file by duration/level pairs
			//  ["bps": [[dur1, lvl1], [dur2, lvl2], ...]]

			JSONArray bps = def.getJSONArray("bps");
			this.points = new ArrayList <EnvelopePoint>();
			int numParsed = 0;
			float lastTime = 0;
			
			
			while (numParsed < bps.length()) {
				JSONArray currentPoint = bps.getJSONArray(numParsed);
				// Durations accumulate into absolute times: [[0.1, 1], [0.4, 0.5]] gives times 0.1
				// and 0.5, so the first point sits at its own duration, not at 0.
				lastTime += currentPoint.getDouble(0);
				TransferFunction fun = this.transferFunction;

				// Stores level^(1/exponent); render raises it back by the exponent.
				EnvelopePoint ep = new EnvelopePoint((float)lastTime, (float)Math.pow(((float)currentPoint.getDouble(1)),1.0 / fun.exponent));
				this.points.add(ep);
				numParsed++;
			}

			
			// An out-of-range loop index throws IndexOutOfBoundsException, which the JSONException
			// catch does not handle.
			this.startLoopTime = this.points.get(this.loopStart).time; 
			this.endLoopTime = this.points.get(this.loopEnd).time; 
			
			// The default model for an envelope is for a new one to gradually adjust to a changed target when
			// retriggered. To change this default behavior, add the following line to your preset
			// json file:
			//	  "gradual_reset" : false,
			if (def.has("gradual_reset")) {
				// Replace the default value with the specified configuration
				this.gradualReset = def.getBoolean("gradual_reset"); 
			}
	
	
		}
		catch (JSONException j) 
		{
			j.printStackTrace();
			throw j;
		}

		return;
		
		
	}
	

	@Override
	public final void noteOff() {
		// RELEASE makes render stop wrapping the loop and run on to the last breakpoint.
		this.state = EnvelopeState.RELEASE;
	}

	/**
	 * The output of the previous buffer.
	 */
	public final float getLastLevel() {
		return this.lastLevel;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		// Includes playback state (state, time), so equality and the hash change while the
		// envelope renders.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Envelope other = (Envelope) obj;
		if (this.loopEnd != other.loopEnd)
			return false;
		if (Float.floatToIntBits(this.endLoopTime) != Float.floatToIntBits(other.endLoopTime))
			return false;
		if (this.points == null) {
			if (other.points != null)
				return false;
		} else if (!this.points.equals(other.points))
			return false;
		if (Float.floatToIntBits(this.lastSustainVal) != Float.floatToIntBits(other.lastSustainVal))
			return false;
		if (this.loop != other.loop)
			return false;
		if (Float.floatToIntBits(this.releaseTime) != Float.floatToIntBits(other.releaseTime))
			return false;
		if (this.retrigger != other.retrigger)
			return false;
		if (this.loopStart != other.loopStart)
			return false;
		if (Float.floatToIntBits(this.startLoopTime) != Float.floatToIntBits(other.startLoopTime))
			return false;
		if (this.state != other.state)
			return false;
		if (this.transferFunction == null) {
			if (other.transferFunction != null)
				return false;
		} else if (!this.transferFunction.equals(other.transferFunction))
			return false;
		if (Float.floatToIntBits(this.time) != Float.floatToIntBits(other.time))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// Built from the same fields as equals so equal envelopes hash alike; 1231/1237 are the
		// Boolean.hashCode values.
		final int prime = 31;
		int result = 1;
		result = prime * result + this.loopEnd;
		result = prime * result + Float.floatToIntBits(this.endLoopTime);
		result = prime * result + ((this.points == null) ? 0 : this.points.hashCode());
		result = prime * result + Float.floatToIntBits(this.lastSustainVal);
		result = prime * result + (this.loop ? 1231 : 1237);
		result = prime * result + Float.floatToIntBits(this.releaseTime);
		result = prime * result + (this.retrigger ? 1231 : 1237);
		result = prime * result + this.loopStart;
		result = prime * result + Float.floatToIntBits(this.startLoopTime);
		result = prime * result + ((this.state == null) ? 0 : this.state.hashCode());
		result = prime * result + ((this.transferFunction == null) ? 0 : this.transferFunction.hashCode());
		result = prime * result + Float.floatToIntBits(this.time);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "EnvNode [state=" + this.state + ", env=" + this.points + ", loop=" + this.loop + ", retrigger=" + this.retrigger
				+ ", time=" + this.time + ", startLoopPoint=" + this.loopStart + ", endLoopPoint=" + this.loopEnd + ", startLoopTime="
				+ this.startLoopTime + ", endLoopTime=" + this.endLoopTime + ", lastSustainVal=" + this.lastSustainVal + ", releaseTime="
				+ this.releaseTime + ", tFunc=" + this.transferFunction + "]";
	}

	
	
}
