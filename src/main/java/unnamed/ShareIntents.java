/*
 * Builds ACTION_SEND intents wrapped in a system chooser. shareFile attaches a file as an MPEG
 * audio stream and titles the chooser with the file name. shareText sends plain text with no
 * chooser title.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Chooser intents that share a file or a text with another app.
 */
public final class ShareIntents {

    private ShareIntents() {
    }

    public static Intent shareFile(final File file) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("audio/mpeg");
        // The stream is a file: URI built from the path.
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return Intent.createChooser(send, file.getName());
    }

    public static Intent shareText(final Context context, final String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, null);
    }
}
