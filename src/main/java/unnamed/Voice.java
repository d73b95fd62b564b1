package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One voice: a node graph built from JSON whose root renders into buffer. Listeners hear note-on
 * and note-off.
 */
public class Voice
{
    private static final Logger log = LoggerFactory.getLogger(Voice.class);
    private final int bufferLength;
    private boolean active = false;
    AudioBufferNode root;
    public float level = 0f;
    public int note;
    public int previousNote;
    public int velocity;
    List listeners;
    float[] buffer;
    private int frame;
    private final Map nodesById = new HashMap();

    public Voice(int bufferLength)
    {
        buffer = new float[bufferLength];
        this.bufferLength = bufferLength;
        listeners = new ArrayList();
    }

    /**
     * Builds a node of the given type, loads its JSON, then resolves its "arcs" ids into children.
     * Children are created recursively and cached by id, so a child shared by several parents is
     * built once. An unknown type or a JSONException fails the load with a JSONException.
     */
    private Module createNode(JSONObject nodeObject, JSONArray nodeList, LoadContext loader) throws JSONException
    {
        Module node = null;

        try
        {
            String nodeType = nodeObject.getString("type");

            //new up a node of appropriate type
            if (nodeType.equals("OSC"))
            {
                node = new Oscillator(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("WAVETABLE_OSC"))
            {
                node = new WavetableBase(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("RING_MOD_OSC"))
            {
                node = new RingModulator(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("AMP"))
            {
                node = new AmpNode(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("ENV"))
            {
                node = new Envelope(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("FILTER"))
            {
                node = new FilterModule(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("LFO"))
            {
                node = new Lfo(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("DISTORTION"))
            {
                node = new DistortionNode(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("BasicFM"))
            {
                node = new FmOscillatorNode(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("KS"))
            {
                node = new KarplusStrong(this);
                node.loadJson(nodeObject, loader);
            }
            else if (nodeType.equals("CONTROL_RATE_REMAPPER"))
            {
                node = new ControlRateRemapperNode(this);
                node.loadJson(nodeObject, loader);
            }
            else
            {
                log.debug("Unknown node type");

                throw new JSONException("Unknown node type " + nodeType);
            }

            //add node children, new up if necessary or otherwise looking back up in cache
            if (nodeObject.has("arcs"))
            {
                JSONArray arcList = nodeObject.getJSONArray("arcs");
                for (int i = 0; i < arcList.length(); i++)
                {
                    int nodeId = arcList.getInt(i);
                    // Arcs must not form a cycle. A child enters the cache only after its own
                    // subtree is built, so a cycle recurses until the stack overflows.
                    if (nodesById.containsKey(nodeId)) //already created
                    {
                        node.addChild((Module) nodesById.get(nodeId));
                    }
                    else
                    {
                        // Every entry with a matching id is built and added. With duplicate ids,
                        // the last one built stays in the cache.
                        for (int j=0; j < nodeList.length(); j++)
                        {
                            JSONObject nodeArrayObject = nodeList.getJSONObject(j);
                            if (nodeArrayObject.getInt("id") == nodeId)
                            {
                                Module childNode = createNode(nodeArrayObject, nodeList, loader); //recursion
                                nodesById.put(nodeId, childNode);
                                node.addChild(childNode);
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            throw ex;
        }

        return node;
    }

    //returns the audio-rate frame counter for when the note started
    protected final int getFrame()
    {
        return frame;
    }

    /**
     * Synchronized with load so the graph is not replaced mid-render. With no root, the voice
     * outputs silence.
     */
    protected final synchronized void render(int numSamples)
    {
        if (root == null)//FIXME avoid by loading non-null dummy source on Voice alloc (and instrument activate)
        {
            Arrays.fill(buffer, 0f);
        }
        else
        {
            root.render(numSamples);

            //have root audio output for this voice, now copy into our buffer
            System.arraycopy(root.outputBuffer, 0, buffer, 0, bufferLength);
        }
    }

    /**
     * Sets every field before notifying listeners, so they see the new note and velocity.
     * previousNote becomes this voice's own prior note; VoiceManager then sets it to the last
     * note played on any voice, which is where the glide starts.
     */
    protected final void noteOn(int newNote, int newVelocity, int newFrame)
    {
        frame = newFrame;
        previousNote = note;
        note = newNote;
        velocity = newVelocity;

        for (NoteListener listener: (List<NoteListener>) listeners)
        {
            listener.onNoteOn();
        }
    }

    final void setParam(int nodeId, String param, float value)
    {
        // Unknown ids are ignored. The root is never cached, so it cannot be addressed here.
        Module node = (Module) nodesById.get(nodeId);
        if (node != null) //maybe should log
        {
            node.setParam(param, value);
        }
    }

    public final void addListener(NoteListener listener)
    {
        listeners.add(listener);
    }

    protected final synchronized void load(JSONObject instrument, LoadContext loader) throws JSONException
    {
        // Cleared so ids from a previous instrument do not resolve to old nodes.
        nodesById.clear();

        JSONArray nodeList = instrument.getJSONArray("nodes");
        // The first "nodes" entry is the root and must build an AudioBufferNode, or the cast
        // throws.
        root = (AudioBufferNode) createNode(nodeList.getJSONObject(0), nodeList, loader);
    }

    /**
     * AmpNode clears this once a released note falls silent.
     */
    public final void setActive(boolean active_)
    {
        active = active_;
    }

    /**
     * Does not clear active. The voice stays allocated until AmpNode detects silence.
     */
    protected final void noteOff()
    {
        for (NoteListener listener: (List<NoteListener>) listeners)
        {
            listener.onNoteOff();
        }
    }

    public final boolean isActive()
    {
        return active;
    }
}
