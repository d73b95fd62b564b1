package unnamed;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sums audio children and scales them by a smoothed velocity gain and an envelope ramp. After
 * note-off, it deactivates the voice once a block's peak falls below the silence threshold.
 */
public final class AmpNode extends AudioBufferNode implements NoteListener
{
    private boolean listenForSilence = false;
    private float envelope = 0f;
    private float smoothedGain = 0.25f;

    public AmpNode(Voice voice)
    {
        super(voice);
        // Registering with the voice lets note-on and note-off toggle silence detection.
        voice.addListener(this);
    }

    @Override
    public final void onNoteOn()
    {
        // A retriggered voice must not be deactivated by a pending release.
        listenForSilence = false;
    }

    @Override
    public final void render(int numSamples)
    {
        super.render(numSamples);

        envelope = 0f;
        Envelope env = null;

        Arrays.fill(outputBuffer, 0f);

        //copy input from all input nodes
        for (int i = 0; i < children.size(); i++)
        {
            Module child = (Module) children.get(i);
            // An order-3 child is cast to Envelope; any other type there throws.
            if (child.order == 3) // assuming the only node that outputs at order 3 is an envelope.
            {
                env = (Envelope) child;
                envelope += env.output;
            } else if (child.isAudio)
            {
                AudioBufferNode audioNode = (AudioBufferNode) child;
                for (int j = 0; j < numSamples; j++)
                {
                    outputBuffer[j] += audioNode.outputBuffer[j];
                }
            }
        }

        //clamp envelope to 0-0.99
        envelope = Math.min(0.99f, envelope);
        envelope = Math.max(0f, envelope);//greater than 0

        //velocity to gain: 0 dB at 128, 1 dB less per 8 steps below
        float velocityGain = AudioMath.dbToGain((voice.velocity - 128) / 8.0f);

        float gain = smoothedGain;
        // An Envelope child is required, or env is null here.
        float lastEnvelope = env.getLastLevel();

        //iterate through our buffer
        for (int i = 0; i < numSamples; i++)
        {
            // Time constant of roughly 100 samples. Starting at 0.25, the gain glides to the
            // velocity gain, which is about 0.398 for velocity 64.
            gain = 0.99f * gain + 0.01f * velocityGain; // one-pole smoothing of the velocity gain
            // Linear ramp across the block from the previous level to the new one. With 32 samples
            // going from 0.2 to 0.6, sample 16 gets 0.4.
            float envInterp = AudioMath.interpolate(0f, lastEnvelope, numSamples, envelope, i);

            outputBuffer[i] *= gain * envInterp;
        }

        // Kept so the next block continues smoothly.
        smoothedGain = gain;

        //This node pair (envelope+amp) is responsible to know if the note has finished (and whether to listen for silence)
        if (listenForSilence)
        {
            float amplitude = 0f;
            for (int i = 0; i < numSamples; i++)
            {
                amplitude = Math.max(amplitude, Math.abs(outputBuffer[i]));
            }

            // Uses only this block's peak.
            if (amplitude < AudioConstants.silenceThreshold)
            {
                voice.setActive(false);
            }
        }
    }

    @Override
    public final void onNoteOff()
    {
        listenForSilence = true;
    }

    @Override
    public final void loadJson(JSONObject node, LoadContext loader) throws JSONException
    {
        // Sets the initial state, before any note-off arrives.
        if (node.has("listenForSilence"))
        {
            listenForSilence = node.getBoolean("listenForSilence");
        }
    }
}
