package unnamed;

import java.util.Arrays;

import com.ellaro.autofugue.engine.EngineSettings;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Filter takes in raw audio buffers as well as parameter direction from 
 * elsewhere in the signal chain and returns a filtered audio buffer, with 
 * filter type, cutoff, and resonance determined by raw value and accumulated 
 * parameter direction.
 * 
 */
public final class FilterModule 
	extends AudioBufferNode
	implements NoteListener 
{

	// Filter type. Type is not modulatable - only cutoff and resonance are.
	int filterType = 0;
	
	/**
	 * When true, every noteOn clears the filter's internal state; set by
	 * "zero_out_state_on_note_on".
	 */
	boolean zeroOnNoteOn = true;

	// Filter parameters as direct, unmodulated values 
	float cutoff = 10000;
	float resonance = 0; 
	
	// Filter implementation
	AudioFilter filter;
	
	/**
	 * The audio summing loop runs over this many samples, not over the render argument.
	 */
	final int bufferSize = EngineSettings.getInstance().getBandCount();
	
	public FilterModule(Voice voice) 
	{
		super(voice);

		this.filter = new BiquadFilter();
		// Placeholder settings until loadJson and render configure the filter.
		this.filter.configure(2000, 1);
		
		voice.addListener(this);
	}

	/**
	 * If so indicated by loaded config, the filter's internal state is reset 
	 * and ready to handle the new note.
	 */
	@Override
	public final void noteOn() 
	{
		if (this.zeroOnNoteOn) {
			this.filter.reset();
		}
	}
	
	@Override
	public final void render(int bufferSize) 
	{
		super.render(bufferSize);
		// Local copies, so modulation is re-added from the base values each buffer instead of
		// accumulating.
		float cutoff = this.cutoff;
		float resonance = this.resonance;
	
		// Clear output buffer
		Arrays.fill(this.outputBuffer, 0.0f);
		
		// Sum audio children into the output buffer; control children
		// modulate cutoff or resonance according to their target.
		
		for (int i = 0; i < this.children.size(); i++) {
			
			Module child = this.children.get(i);

			if (child.isAudio) {
				
				// Audio input. Each sample of the child buffer is added
				// to the corresponding sample in our output buffer.
				AudioBufferNode auto_child = ((AudioBufferNode)child); 
				for (int j = 0; j < bufferSize; j++) {
					this.outputBuffer[j] += auto_child.outputBuffer[j];
				}
			} 
			else {
				
				// Control-rate modulation - add the modulation into the filter's parameter.
				if ("cutoff".equals(child.target)) {
					// All control children aimed at "cutoff" add together; the same holds for
					// resonance.
					cutoff += child.output;
				} 
				else if ("resonance".equals(child.target)) {
					resonance += child.output;
				}
			}
		}

		// Configure the filter before applying it to the output
		this.filter.configure(cutoff, resonance);
		// Filters outputBuffer in place; the summed input is not kept.
		this.filter.process(this.outputBuffer, bufferSize);
		
	}

	// Don't need to do any releasing, since the filter just keeps on doing its thing.
	@Override
	public final void noteOff() {
	}

	
	// Load JSON object definition and init this instance
	@Override
	public final void loadJson(JSONObject definition, LoadContext context) throws JSONException 
	{
		
		super.loadJson(definition, context);
		
		// The JSON "Q" value becomes the resonance.
		this.resonance = (float) definition.getDouble("Q");
		this.cutoff = (float) definition.getDouble("cutoff");
		this.filterType = definition.getInt("filterType");
		this.filter.setMode(definition.getInt("filterType"));
		if (definition.has("zero_out_state_on_note_on")) {
			this.zeroOnNoteOn = definition.getBoolean("zero_out_state_on_note_on");
		}

	}
	
	
}
