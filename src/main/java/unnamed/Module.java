package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the superclass for all the signal-generating objects in the system, such as oscillators,
 * Lfos, etc.
 *
 */
public abstract class Module
{
    private static final Logger log = LoggerFactory.getLogger(Module.class);

    long lastTickTime = -99999999L;

    /**
     * Named parameters that can be set via setParam(). Stored as a map.
     */
    protected final Map params = new HashMap();

    /**
     * Read from the definition's "id" in loadJson.
     */
    public int id;

    /**
     * The parent voice that resulted in the creation of this object
     */
    Voice voice;

    public Module(Voice inVoice)
    {
        this.voice = inVoice;
        this.children = new ArrayList<Module>();
        // Control node by default; audio subclasses set isAudio themselves.
        this.isAudio = false;
    }

    /**
     * Execution order of this node.
     */
    int order;

    /**
     * The current output value of this node, as a single Float value. This is used for control sources.
     */
    float output;

    /**
     * The ID of this node's modulation target, read from the "target" field of the definition.
     */
    String target;
    
    /**
     * The child nodes that are rendered before this one.
     */
    ArrayList<Module> children;

    // Flag for whether this node outputs an array (so to speak) of values, in the form of a buffer.
    boolean isAudio;

    
    /**
     * Render this node with a buffer size of bufferSize. 
     */
    public void render(int bufferSize) {
        // Children render first so their output is current when this node reads it.
        renderChildren(bufferSize);
    }
    
    /**
     * Set this node's named parameter to the indicated float value. Only works if
     * the parameter is registered in params.
     */
    public final void setParam(String param, float value) {
        // Unregistered names are ignored without error; registered values must be ValueHolders.
        if (this.params.containsKey(param)) {
           ((ValueHolder) this.params.get(param)).setValue(value);
        }
    }
    
    /**
     * Adds the indicated node as a child (sub-node) of this node.
     */
    public final void addChild(Module newKid) {
        // Insertion order is render order. A node added under two parents renders twice per
        // buffer.
        this.children.add(newKid);
    }
    
    /**
     * Subclasses will override this method to init themselves from the definition.
     * 
     * The base class implementation restores the id field from the JSONObject definition.
     * @param def
     * @param context
     * @throws JSONException 
     */
    public void loadJson(JSONObject def, LoadContext context) throws JSONException {
        // "id" is required; getInt throws when it is absent.
        this.id = def.getInt("id");
    }

    /**
     * Renders this node's children
     */
    public final void renderChildren(int bufferSize) {
        
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).render(bufferSize);
        }
    }



}
