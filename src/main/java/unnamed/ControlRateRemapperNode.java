/*
 * Control-rate node that sums its children's scalar outputs and maps the sum linearly, leaving the
 * result in output for a parent to read. loadJson fills the multiplier, the offset and the target
 * name that tells the parent which parameter the result drives.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

public class ControlRateRemapperNode extends Module
{
    private static final Logger log = LoggerFactory.getLogger(ControlRateRemapperNode.class);
    float multiplier;
    float offset;

    public ControlRateRemapperNode(Voice voice)
    {
        super(voice);
    }

    @Override
    public final void render(int numSamples)
    {
        super.render(numSamples);
        float input = 0;

        for (int i=0; i < children.size(); i++)
        {
            Module child = (Module) children.get(i);
            input += child.output;
        }

        // For example multiplier 2, offset 1 and children summing to 0.5 give 2; with no children
        // the output is just the offset.
        output = multiplier * input + offset;
    }

    @Override
    public final void loadJson(JSONObject elem, LoadContext loader) throws JSONException
    {
        super.loadJson(elem, loader);
        // A missing multiplier, offset or target fails the load with the JSONException.
        try
        {
            multiplier = (float) elem.getDouble("multiplier");

            int id = this.id;
            Float.valueOf(multiplier);

            offset = (float) elem.getDouble("offset");
            int offsetId = this.id;
            Float.valueOf(offset);

            target = elem.getString("target");
        }
        catch (JSONException ex)
        {
            // Rethrows after logging so the load still fails for the caller.
            log.debug("Exception constructing ControlRateRemapper " + ex.getMessage());

            throw ex;
        }
    }
}
