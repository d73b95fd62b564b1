package unnamed;

import java.util.Arrays;

import com.ellaro.autofugue.engine.EngineSettings;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic oscillator class that
 * generates the wavetables that go into the most basic synthesizer elements. 
 * 
 */
public class Oscillator 
	extends AudioBufferNode 
	implements NoteListener
{
    
    /**
     * Position in table entries, kept in [0, 1024).
     */
    float phase = 0;

    // Oscillator tuning in semitones
    float tuning = 0;
    /**
     * Glide time in seconds; 0 means no glide.
     */
    float portamento = 0;

    // interpreting zero as "very fast" 
    float portamentoPos = 0;

    // Tables for three pitch ranges, with two extra entries for interpolation.
    float tableLow [] = new float[1026];
    /**
     * 1024 wave entries plus two wrap copies, so interpolation can read one past the last index.
     */
    float tableMid [] = new float[1026];
    float tableHigh [] = new float[1026];

    // Engine buffer size and sample rate
    final int bufferSize = EngineSettings.getInstance().getBandCount();
    final int sampleRate = EngineSettings.getInstance().getSampleRate();

    public Oscillator(Voice voice) 
    {
		super(voice);
		voice.addListener(this);
	}

    /**
     * Linear interpolation on an array of values
     * @param theArray
     * @param index
     * @return
     */
    public final  static float interpolate(float [] theArray, float index) {
        // Reads arrayIndex + 1, so the index must stay below length - 1.
        int arrayIndex = (int) index;
        return theArray[arrayIndex] + (index - arrayIndex)*
                (theArray[arrayIndex + 1] - theArray[arrayIndex]);
    }
    /**
     * Builds wavetable of desired number of harmonics
     * 
     * @param sampleData
     * @param desiredHarmonics
     * @return
     */
     protected static float [] resampleTable(float [] sampleData, int desiredHarmonics ) {
        
        float [] tempWaveTable = WavetableBuilder.buildWavetable(
                Math.min(desiredHarmonics, sampleData.length),
                1024,
                sampleData, -.5f);
        // Copy first two elements to last two for interpolation
        tempWaveTable[1024] = tempWaveTable[0];
        // Wrap copies: reading at 1023.x interpolates into entry 1024, which equals entry 0.
        tempWaveTable[1025] = tempWaveTable[1];
        return tempWaveTable;
    }

    protected static float [] createWaveform(int waveform) {
        // Single-harmonic default, also used for unknown waveform numbers.
        float [] waveformSamples = {1};
        switch (waveform) {
            case 0: {
                // fundamental only - default value
                break;
            }
            case 1: {
                // all harmonics at 1/n
                int maxHarmonics =
                      EngineSettings.getInstance().getSampleRate() / 2 / 100;
                // sampleRate/2/100 harmonics. At 44100 Hz that is 220, with the top harmonic of a
                // 100 Hz tone at 22000 Hz.
                waveformSamples = new float[maxHarmonics];
                Arrays.fill(waveformSamples, 0);
                // Populate array
                for (int j = 0; j < maxHarmonics; j++) {
                    waveformSamples[j] =  1.0f / (float)(j+1);
                }
                break;
            }
            case 2: {
                // odd harmonics at 1/n
                
                int maxHarmonics = 
                   EngineSettings.getInstance().getSampleRate() / 2 / 100;
                waveformSamples = new float[maxHarmonics];
                Arrays.fill(waveformSamples, 0);
                // Populate array
                for (int j = 0; j < maxHarmonics; j+=2) {
                    // Index j holds harmonic j+1, so stepping by 2 fills harmonics 1, 3, 5... with
                    // 1, 1/3, 1/5.
                    waveformSamples[j] =  1.0f / (float)(j+1);
                }
                break;
            }
            case 3: {
                // single harmonic
                waveformSamples = new float[1];
                Arrays.fill(waveformSamples, 0);
                
                for (int j = 0; j <= 0; j++) {
                    waveformSamples[0] =  1.0f;
                }
                break;
            }
     
        }
        return waveformSamples;
    }
     
     final float computeFrequency(float inputNote) 
     {
        
        // Portamento: glide from the previous note to the current note.
        // this.portamentoPos is reset to 0 whenever a new note is received. 
        
        float nf = 0;
        // With portamento 0 this is NaN or Infinity; the == 0 test below catches the NaN case,
        // which fails > 1.
        float portaFrac = this.portamentoPos / this.portamento;
        if (portaFrac > 1 || this.portamento == 0) {
            // Clamps at the glide end so later calls stay at the target note.
            this.portamentoPos = this.portamento;
            portaFrac = 1;
        }
        // Interpolate between the previous note and the current note
        nf = ((1.0f - portaFrac) * this.voice.previousNote) + (portaFrac * inputNote);
        
        // Every call advances the glide by one buffer's duration; a render that calls this twice
        // glides twice as fast.
        this.portamentoPos += this.bufferSize / (float) EngineSettings.getInstance().getSampleRateFloat();
        
        // Add frequency modulation from children targeting "tuning"
        float freqMod = 0;
        for (int modSource = 0; modSource < this.children.size(); modSource++) {
            if ("tuning".equals(this.children.get(modSource).target)) {
                freqMod += this.children.get(modSource).output;
            }
        }
        // MIDI pitch with note 69 at 440 Hz and 12 semitones per octave: note 81 gives 880 Hz.
        // tuning and "tuning" modulation are in semitones.
        float fOsc = (float) (440.0 * Math.pow(2, (this.tuning + freqMod + nf - 69.0f) / 12.0));
        return fOsc;

	}

    /**
     * The glide restarts from previousNote on every new note.
     */
    @Override
    public void noteOn()
    {
        // Don't allow a portamento.
        this.portamentoPos = 0;
        
    }

    /**
     * Render wavetable oscillator node 
     */
    @Override
    public void render(int bufferSize) {
            super.render(bufferSize);
            
            float frequency = computeFrequency((float)this.voice.note);
            
            // Table entries per sample: 440 Hz at 44100 Hz is about 10.2.
            float step = frequency / ((float)EngineSettings.getInstance().getSampleRateFloat() / 1024.0f);

            // Select appropriate table
            float [] theTable = selectTable(frequency);

            // Loop over our output buffer
            for (int i = 0; i < bufferSize; i++) {
                // Integer table index; we interpolate between this value and the next one over.
                    
                int lowIndex = (int) this.phase;
                
                // Reads lowIndex + 1 up to entry 1024, which is covered by the wrap copies.
                this.outputBuffer[i] =  theTable[lowIndex] + (phase - lowIndex)*
                        (theTable[lowIndex + 1] - theTable[lowIndex]);

                // Jump ahead to next position in oscillator table. 
                // this -can- change depending on the changes in the current frequency
                this.phase += step;
                
                // Loop rather than one subtraction, so steps of 1024 or more still wrap.
                while (this.phase >= 1024.0f) {
                    this.phase -= 1024.0f;
                    }
            }
        }
    
    final float [] selectTable(float frequency) {
        
        // Select appropriate table
        float [] theTable;
        // Each table is band-limited for the top of its range. The high table serves every
        // frequency from 250 Hz up.
        if (frequency < 100) {
            theTable = this.tableLow;
        } else if (frequency < 250) {
            theTable = this.tableMid;
        } else {
            theTable = this.tableHigh;
        }
        return theTable;
    }
    
    /*
     *  Load JSON object definition and inits this instance
     */
    @Override
    public void loadJson(JSONObject def, LoadContext context) throws JSONException {
        
        super.loadJson(def, context);

        // Depending on the waveform parameter, wavetables with limited
        // harmonics for the different pitch ranges are generated.
        // Default waveform is a single harmonic.
        int waveform = def.getInt("waveform");
        // "tuning" is required, in semitones.
        this.tuning = (float) def.getDouble("tuning");
        
        if (def.has("portamento")) {
            this.portamento = (float) def.getDouble("portamento");
        }
        else {
            this.portamento = 0;
        }
        
        // waveform -> wavetable conversion section. First create a waveform 
        // structure, which provides the maximal number of harmonics for the table.
        // Then, create down-sampled wavetables for target pitch ranges.
        
        float [] theWaveform = createWaveform(waveform);
            
        // Harmonic count is sampleRate/2 divided by the table's pitch limit. At 44100 Hz that
        // gives 220, 88 and 29, capped by the waveform's own length.
        this.tableLow = resampleTable(theWaveform, EngineSettings.getInstance().getSampleRate() / 2 / 100);
        this.tableMid = resampleTable(theWaveform, EngineSettings.getInstance().getSampleRate() / 2 / 250);
        this.tableHigh = resampleTable(theWaveform, EngineSettings.getInstance().getSampleRate() / 2 / 750);

    }

	@Override
	public final void noteOff() 
	{
	}

}
