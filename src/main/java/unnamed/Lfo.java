package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import com.ellaro.autofugue.engine.EngineSettings;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

/**
 * The Lfo is a low-frequency oscillator used as a modulation source.
 * 
 */


public class Lfo 
    extends Module 
    implements EventHandler, NoteListener 
{

    private static final Logger log = LoggerFactory.getLogger(Lfo.class);
    
    int shape = 0;
    
    /** Linear phase between 0 and 1 */
    float phase = 0;

    /**
     * Registered in params as "lfoRate" so setParam can change the rate render reads.
     */
    ValueHolder rateParam = new ValueHolder(.1f);
    
    Float amp = 1.0f;
    Float offset = 0.0f;
    
    boolean retrigger = true;
    
    // LFO can emit unipolar (0 - 1), or bipolar signal, default unipolar
    boolean positiveOnly = true;
    
    boolean tempoSync = false;
    int tempo = 120;
 
    final int sampleRate = EngineSettings.getInstance().getSampleRate();
    private final int bufferSize = EngineSettings.getInstance().getBandCount();
    

    public Lfo(Voice voice) 
    {
        super(voice);
        
        voice.addListener(this);
        EventBus.subscribe(this, TempoEvent.class);
        
        this.params.put("lfoRate", this.rateParam);
        
    }

    @Override
    public final void noteOn() {
        if (this.retrigger) {
            // LFO is only aware of an attack event when retrigger mode is in effect
            this.phase = 0;
        }
        
    }

    @Override
    public final void render(int bufferSize) {
        
        super.render(bufferSize);
        
        float rateOffset = 0;
        float ampOffset = 0;
        for (int kidNum = 0; kidNum < this.children.size(); kidNum++) {
            Module child = this.children.get(kidNum);
            // Check for overlap with LFO parametrs
            if (child.target.equals("lfoRate")) {
                // Assigned, not summed: the last "lfoRate" child wins.
                rateOffset = child.output;
            }
            else if (child.target.equals("lfoAmp")) {
            	// amplitude modulation is not applied
            }
        }
        float currentRate = (Float) this.rateParam.getValue() + rateOffset;
        float currentAmp = this.amp + ampOffset;
        
        // Calculate current value 
        switch (this.shape) {
        case 0: {
            // sine wave
            this.output = (float) Math.sin(2.0f * (float) Math.PI * this.phase);
            break;
        }
        
        case 1: {
            // square wave
            if (this.phase > .5) {
                // Phase exactly 0.5 still gives +1.
                this.output = -1.0f;
            }
            else {
                this.output = 1.0f;
            }
            break;
        }
        
        
        case 2: {
            // triangle wave
            if (this.phase <= .25) {
                // Triangle in four linear quarters: phase 0.25 gives 1, 0.5 gives 0, 0.75 gives
                // -1, 1 gives 0.
                this.output = this.phase * 4;
            }
            else if (this.phase <= .5) {
                this.output = 1 - (this.phase -.25f) * 4;
            }
            else if (this.phase <= .75) {
                this.output = (this.phase - .5f) * -4;
            }
            else {
                this.output = -1 + (this.phase - .75f) * 4;
            }
            break;
        }
                
        }

        // If LFO is configured to only send positive values, re-scale stuff
        // Positive-only assumes the defined waveform is bipolar.
        if (this.positiveOnly) this.output = (this.output + 1) * .5f;
        
        // Multiply output by amp and add offset
        this.output = (this.output * currentAmp) + this.offset;
        
        // If we are syncing to a tempo, derive the rate from beats
        if (this.tempoSync) {
            float beatLength = 60.0f / this.tempo;
            // The rate is rounded to whole cycles per beat, and 0 becomes half a cycle. At tempo
            // 120 a beat is 0.5 s, so rate 2 gives 4 Hz.
            float syncRate = Math.round(currentRate);
            // Disallow a rate of 0
            if (syncRate == 0) syncRate = 0.5f;
            currentRate = syncRate / beatLength;
        }

        // Update phase
         
        this.phase += currentRate *  ((float) bufferSize / (float) this.sampleRate);
        // Phase may end exactly at 1; only values above 1 wrap.
        while (this.phase > 1) {
            this.phase -= 1;
        }
        
        
    }

    @Override
    public final void handle(Event e) {

        // Record tempo from incoming events
        TempoEvent tempoEvent = (TempoEvent) e;
        this.tempo = tempoEvent.getBpm();
        log.debug("new tempo in LFO " + tempoEvent);
    }

    
    // Load JSON object definition and init this instance
    @Override
    public final void loadJson(JSONObject definition, LoadContext context) throws JSONException { 
        
        super.loadJson(definition, context);
        
        if (definition.has("target")) {
            this.target = definition.getString("target");
        }
        
        if (definition.has("tempoSync")) {
            this.tempoSync = definition.getBoolean("tempoSync");
        }
        
        // Only shapes 0 (sine), 1 (square) and 2 (triangle) are computed.
        this.shape = definition.getInt("lfoType");
        this.rateParam = new ValueHolder((float)definition.getDouble("lfoRate"));
        this.amp = (float) definition.getDouble("lfoAmp");
        this.offset = (float) definition.getDouble("offset");
        
        // rateParam was replaced just above, so it is registered again; otherwise setParam would
        // change the discarded holder.
        this.params.put("lfoRate", this.rateParam);
        
        // "retrigger" and "positiveOnly" are required; getBoolean throws when they are absent.
        this.retrigger = definition.getBoolean("retrigger");
        
        this.positiveOnly = definition.getBoolean("positiveOnly");
        
    }
    

    @Override
    public final void noteOff() {
        // We don't really do anything here

    }


}
