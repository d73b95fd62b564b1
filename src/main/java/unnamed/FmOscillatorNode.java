/*
 * Frequency-modulation oscillator that reads one wavetable twice per sample: a modulator phase
 * stepping at the note's base frequency, and a carrier phase whose step is that frequency plus the
 * modulator value times base frequency times modulation index. Control children targeting modIndex
 * add to the loaded index for the block. Both phases live in fields and wrap at 1024 table
 * positions, so the waveform continues across render calls.
 */
package unnamed;

import com.ellaro.autofugue.engine.EngineSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class FmOscillatorNode extends Oscillator
{
    private float modIndex = 1.0f;
    private float readPhase = 0.0f;
    private float carrierPhase = 0.0f;
    private final float tableScale;

    public FmOscillatorNode(Voice voice)
    {
        super(voice);
        tableScale = EngineSettings.getInstance().getBinWidthScale();
    }

    @Override
    public final void render(int numSamples)
    {
        //render child nodes
        for (int i = 0; i < children.size(); i++)
        {
            Module child = (Module) children.get(i);
            child.render(numSamples);
        }

        float currentModIndex = modIndex;

        for (int i = 0; i < children.size(); i++)
        {
            Module child = (Module) children.get(i);
            if (!child.isAudio && child.target.equals("modIndex"))
            {
                currentModIndex += child.output;
            }
        }

        float baseFreq = computeFrequency(voice.note);
        float[] table_ = selectTable(baseFreq);
        // tableScale turns a frequency into table positions advanced per sample, as both phase
        // updates below use it.
        final float baseStep = tableScale * baseFreq;

        for (int i=0; i < numSamples; i++)
        {
            //wavetable read mod freq
            int readIndex = (int) readPhase;
            float y1 = table_[readIndex];
            float y2 = table_[readIndex+1];
            // Linear interpolation; reading readIndex+1 needs the table to hold an entry past
            // position 1023.
            float cubic = y1 + (y2-y1)*(readPhase-readIndex);

            //scale the modulator by the base frequency
            float modulatedBaseFreq = cubic * baseFreq;

            readPhase += baseStep; //base note phase (freq domain)

            //wrap wavetable phase
            while (readPhase >= 1024f)
            {
                readPhase -= 1024f;
            }

            float prevPhase = carrierPhase;
            // For example base 220 Hz, modulator value 0.5 and index 2 give a step worth 0.5·220·2
            // + 220 = 440 Hz for this sample.
            carrierPhase = (modulatedBaseFreq * currentModIndex + baseFreq) * tableScale + prevPhase;
            while (carrierPhase >= 1024f)
            {
                carrierPhase -= 1024f;
            }

            // When modulator value times index falls below -1 the step is negative and the phase
            // runs backwards, so it is wrapped upward too.
            while (carrierPhase < 0)
            {
                carrierPhase += 1024f;
            }

            int carrierIndex = (int) carrierPhase;
            float z1 = table_[carrierIndex];
            float z2 = table_[carrierIndex+1];

            outputBuffer[i] = z1 + (z2-z1)*(carrierPhase - carrierIndex);
        }
    }

    @Override
    public final void loadJson(JSONObject elem, LoadContext loader) throws JSONException
    {
        super.loadJson(elem, loader);
        modIndex = (float) elem.getDouble("modIndex");

        int id = this.id;
        Float.valueOf(modIndex);
    }
}
