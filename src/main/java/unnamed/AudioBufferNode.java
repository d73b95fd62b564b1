package unnamed;

import com.ellaro.autofugue.engine.EngineSettings;

public class AudioBufferNode extends Module
{
    public float[] output2;

    public AudioBufferNode(Voice root)
    {
        super(root);
        isAudio = true;
        // render callers must pass numSamples no larger than bandCount.
        output2 = new float[EngineSettings.getInstance().getBandCount()];
    }
}
