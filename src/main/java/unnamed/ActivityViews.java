/*
 * Sets text on an activity's TextView found by id; a missing view or a view that is not a TextView
 * makes the call throw.
 */
package unnamed;

import android.app.Activity;
import android.widget.TextView;

public final class ActivityViews {

    private ActivityViews() {
    }

    public static void setTextById(final Activity activity, final int id, final CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
