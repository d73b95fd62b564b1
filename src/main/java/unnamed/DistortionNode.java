/*
 * Soft-clipping distortion: mixes its audio children into its buffer, adds each control child's
 * output in decibels to the pre- or post-gain chosen by its target name, then shapes every sample
 * as postFactor times atan of preFactor times the sample. The stored gains are base values and
 * modulation is re-added each render, so it never accumulates.
 */
package unnamed;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class DistortionNode extends AudioBufferNode
{
    float preGain = 1f;
    float postGain = 1f;

    public DistortionNode(Voice voice)
    {
        super(voice);

        postGain = 0.63661975f;
    }

    @Override
    public final void render(int numSamples)
    {
        super.render(numSamples);

        //combine from child outputs
        float preDB = preGain;
        float postDB = postGain;

        Arrays.fill(outputBuffer, 0f);

        for (int i=0; i < children.size(); i++)
        {
            Module child = (Module) children.get(i);
            if (child.isAudio)
            {
                AudioBufferNode asNode = (AudioBufferNode)child;
                for (int j=0; j < numSamples; j++)
                {
                    outputBuffer[j] += asNode.outputBuffer[j];
                }
            }
            else
            {
                // Control children aimed at any other target are ignored.
                if ("preGain".equals(child.target))
                {
                    preDB += child.output;
                }
                else if ("postGain".equals(child.target))
                {
                    postDB += child.output;
                }
            }
        }

        float preFactor = AudioMath.dbToGain(preDB);
        float postFactor = AudioMath.dbToGain(postDB);

        for (int i=0; i < numSamples; i++)
        {
            // atan stays within ±π/2, so the output magnitude is bounded by postFactor times π/2
            // however loud the input.
            outputBuffer[i] = (float) (postFactor * Math.atan(preFactor * outputBuffer[i]));
        }
    }

    @Override
    public final void loadJson(JSONObject elem, LoadContext loader) throws JSONException
    {
        super.loadJson(elem, loader);
        // Both keys are required; either one missing throws JSONException.
        preGain = (float) elem.getDouble("preGain");
        postGain = (float) elem.getDouble("postGain");

        int preGainId = this.id;
        Float.valueOf(preGain);
        int postGainId = this.id;
        Float.valueOf(postGain);
    }
}
