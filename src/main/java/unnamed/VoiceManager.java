/*
 * Owns the voice pool and routes notes, parameter changes and rendering to it. noteOn picks voices
 * round-robin, skipping active ones; releaseNote and releaseByFrame send note-off to matching
 * voices; render sums every voice into one buffer. load rebuilds the whole pool from instrument
 * JSON.
 */
package unnamed;

import java.util.Arrays;

import com.ellaro.autofugue.engine.EngineSettings;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceManager
{
    private static final Logger log = LoggerFactory.getLogger(VoiceManager.class);

    int voiceCount;

    volatile Voice[] voices;

    int nextVoice;

    /**
     * Note last started on any voice, handed to the next voice as its previousNote; starts at 60.
     */
    int lastNote;

    public VoiceManager()
    {
        lastNote = 60;
        nextVoice = 0;
        voiceCount = 1;
        voices = new Voice[voiceCount];
        for (int i = 0; i < voiceCount; i++)
        {
            voices[i] = new Voice(EngineSettings.getInstance().getBandCount());
        }
    }

    public final void releaseNote(int note)
    {
        //release all voices with the matching note
        for (int i=0; i < voiceCount; i++)
        {
            if (voices[i].note == note)
            {
                voices[i].noteOff();
            }
        }
    }

    public final synchronized void noteOn(int note, int velocity, int frame)
    {
        // At most voiceCount steps: if every voice is active the search returns to where it began
        // and that voice is restarted. For example with three idle voices, the first note takes
        // voice 0 and the next, finding it active, moves to voice 1.
        for (int attempts = 0; voices[nextVoice].isActive() && attempts < voiceCount; attempts++)
        {
            nextVoice++;
            nextVoice %= voiceCount;
        }

        Voice voice = voices[nextVoice];
        voice.setActive(true);
        voice.noteOn(note, velocity, frame);
        voice.previousNote = lastNote;
        lastNote = note;
    }

    public final void setParam(int nodeId, String param, float value)
    {
        for (Voice curVoice: voices)
        {
            curVoice.setParam(nodeId, param, value);
        }
    }

    public final synchronized void load(JSONObject json, LoadContext loader) throws JSONException
    {
        int count;
        if (json.has("num_voices"))
        {
            count = json.getInt("num_voices");
        } else
        {
            count = 1;
        }

        //on instrument load, check for number of voices and recreate them accordingly. They
        // replace the old voices only once all of them have loaded.
        Voice[] loaded = new Voice[count];
        for (int i=0; i < count; i++)
        {
            loaded[i] = new Voice(EngineSettings.getInstance().getBandCount());
            loaded[i].load(json, loader);
        }
        voiceCount = count;
        // voices is volatile, so setParam, which takes no lock, sees the fully loaded array.
        voices = loaded;
        nextVoice = 0;
    }

    public final synchronized void render(float[] outputBuffer)
    {
        int bufferLength = outputBuffer.length;
        Arrays.fill(outputBuffer, 0f);
        for (int i = 0; i < voiceCount; i++)
        {
            Voice curVoice = voices[i];

            // Samples are read from curVoice.buffer by index, so outputBuffer must be no longer
            // than a voice's band-count buffer.
            curVoice.render(bufferLength);
            for (int j=0; j < bufferLength; j++)
            {
                // Voices are summed without scaling, so several loud voices can exceed ±1.
                outputBuffer[j] += curVoice.buffer[j];
            }
        }
    }

    public final synchronized void releaseByFrame(int frame)
    {
        //release all voices whose note started at this frame
        for (int i=0; i < voiceCount; i++)
        {
            if (voices[i].getFrame() == frame)
            {
                voices[i].noteOff();
            }
        }
    }
}
