/*
 * Base for audio-rate nodes: flags the module as audio and allocates one output buffer of
 * band-count samples.
 */
package unnamed;

import com.ellaro.autofugue.engine.EngineSettings;

public class AudioBufferNode extends Module
{
    public float[] outputBuffer;

    public AudioBufferNode(Voice root)
    {
        super(root);
        isAudio = true;
        outputBuffer = new float[EngineSettings.getInstance().getBandCount()];
    }
}
