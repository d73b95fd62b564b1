package unnamed;

import com.ellaro.autofugue.engine.EngineSettings;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This node class implements the multiplication of two oscillators.
 * 
 *
 */
public final class RingModulator 
	extends WavetableBase {

	float modTransposition = 0;
	float modPhase = 0;
	
	// Sample rate used to scale the table step for a given frequency.
    private final int sampleRate2 = EngineSettings.getInstance().getSampleRate();
	
    public RingModulator(Voice voice) 
    {
		super(voice);
	}
	
	
	/**
	 * Only the children render here; outputBuffer is filled entirely by the loop below.
	 */
	@Override
	public final void render(int bufferSize) 
	{
		// refresh child values
		renderChildren(bufferSize);
		// Calculate pitch
		
		float frequency = computeFrequency((float)this.voice.note);
		
		
		// Table entries per sample; at 44100 Hz the divisor is about 43.07.
		float step = frequency / (this.sampleRate2/1024f); 

		super.chooseTables(frequency);
		
		
		// Modulator frequency, transposed by modTransposition semitones

		frequency = computeFrequency((float)(this.voice.note +  this.modTransposition));
		// Second computeFrequency call per buffer, so the glide advances twice. The modulator is
		// the carrier times 2^(modTransposition/12); 12 gives an octave above.
		float modStep = frequency / (this.sampleRate2/1024f); 		

		// Loop over our output buffer and multiply carrier and modulator table values
		for (int i = 0; i < bufferSize; i++) {
            // Interpolated carrier value
            
            int tableIndex = (int) this.phase;
            float carrierVal = activeTable1[tableIndex] 
                     + (this.phase - tableIndex)*
                     (activeTable1[tableIndex + 1] - activeTable1[tableIndex]);
            
            // calculate modulator value
            tableIndex = (int) this.modPhase;
            // The modulator has its own phase, so the two tables run independently.
            float modVal = activeTable2[tableIndex] 
                           + (this.modPhase - tableIndex)*
                       (activeTable2[tableIndex + 1] - activeTable2[tableIndex]);
    
            // Multiply carrier and mod table value
            this.outputBuffer[i] = carrierVal * modVal;

            // Circle the current table index
            this.phase += step;

            // wrap back to the beginning on crossing wavetable boundary
            while (this.phase >= 1024.0f) this.phase -= 1024.0f;
            
            // Advance modulator table index
            this.modPhase += modStep;
            
            // Kept below 1024 so the +1 read stays within the wrap copies.
            while (this.modPhase >= 1024.0f)
            	this.modPhase -= 1024.0f;
        }
    }
	
	
	@Override
	public final void loadJson(JSONObject def, LoadContext context) throws JSONException {
		
		super.loadJson(def, context);
		
        // Parse transposition in semitones
        if (def.has("modTransposition")) {
            // Absent means 0: the modulator plays at the carrier's pitch.
            this.modTransposition = (float) def.getDouble("modTransposition");
        }
		
	}
	
}
