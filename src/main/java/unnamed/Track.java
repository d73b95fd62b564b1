/*
 * Holds one recording's metadata and the name of its current audio file, and is the TrackSource a
 * player controller listens to. setFile swaps in a new file, remembers the old name for deletion
 * and notifies the listener. takeFileToDelete then hands that name out once. Both methods are
 * synchronized on the track, so a swap and a take cannot interleave.
 */
package unnamed;

import com.ellaro.autofugue.util.CompletionCallback;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class Track implements TrackSource {

    private final static Logger log = LoggerFactory.getLogger(Track.class);

    /**
     * Fixed at 1 and appears in toString output.
     */
    final int version = 1;
	final TrackId id;

    /**
	 * Name of the media file.
	 */
    String fileName;
	AudioFormat encodingFormat;
	String name;
	final Date created;
	final long duration;
	final Identifier composer;
	final Identifier beat;

    /**
     * These transient fields hold runtime state: the change listener and the file name awaiting
     * deletion.
     */
    transient boolean initialized;
    transient CompletionCallback fileChangedListener;
    transient String fileNameToDelete;

    public Track(final String fileName,
                 final AudioFormat encodingFormat,
                 final String name,
                 final Date created,
                 final long duration,
                 final Identifier composer,
                 final Identifier beat) {
        // Creates a fresh random id; the other constructor reuses a stored id string instead.
        this.id = new TrackId();
        this.fileName = fileName;
        this.encodingFormat = encodingFormat;
        this.name = name;
        this.created = created;
        this.duration = duration;
        this.composer = composer;
        this.beat = beat;

        this.initialized = true;
    }

    public Track(final String idString,
                 final String fileName,
                 final AudioFormat encodingFormat,
                 final String name,
                 final Date created,
                 final long duration,
                 final Identifier composer,
                 final Identifier beat) {
        this.id = new TrackId(idString);
        this.fileName = fileName;
        this.encodingFormat = encodingFormat;
        this.name = name;
        this.created = created;
        this.duration = duration;
        this.composer = composer;
        this.beat = beat;

        this.initialized = true;
    }

    public final String getName() { return name; }

    @Override
    public final void setFileChangedListener(final CompletionCallback listener) {
        // Replaces any earlier listener; only one is kept.
        log.verbose("setFileChangedListener listener="
                + listener.getClass().getSimpleName());
        fileChangedListener = listener;
    }

    /**
     * Replaces the file associated with the track and sets the encoding type, flags
     * the old file for deletion and notifies any fileChangeListener.
     *
     * @param file the new track file
     * @param encodingFormat the encoding type of the file
     */
    public synchronized final void setFile(File file, final AudioFormat encodingFormat) {
        log.debug("setFile=" + file.getAbsolutePath()
                        + " encodingFormat=" + encodingFormat);
        // indicate file deletion
        fileNameToDelete = fileName;
        log.debug("fileNameToDelete = " + fileNameToDelete);

        // Only the bare file name is stored, not its directory.
        this.fileName = file.getName();
        this.encodingFormat = encodingFormat;

        log.debug("notifyFileChangedListener");
        // notify listener file has changed
        if (fileChangedListener != null) {
            // Runs on the caller's thread while this track's lock is held; with
            // ControllerFileListener, this may swap the player and delete the old file right here.
            fileChangedListener.onCompleted();
        }
    }

    @Override
    public final AudioFormat getEncodingFormat() {
        return encodingFormat;
    }

    public final String formatDuration() {
        // The duration is in milliseconds: 125000 gives 2 minutes and 5 seconds, formatted as
        // 02:05.
        long minutes = duration / 1000 / 60;
        long secondsRemainder = (duration / 1000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, secondsRemainder);
    }

    public final String formatCreated() {
        // Uses the short date style of the default locale.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(created);
    }

    public final String getSummary() {
        // ContentManager's shared instance localizes the beat and composer names, which are joined
        // with a dash.
        return ContentManager.instance.getLocalizedBeatName(beat)
                + " - "
                + ContentManager.instance.getLocalizedComposerName(composer);
    }

    @Override
    public synchronized final String takeFileToDelete() {
        final String ret = (fileNameToDelete == null) ? null : fileNameToDelete;
        log.debug("takeFileToDelete=" + ret);

        // The name is cleared after reading, so a second call returns null until the next setFile.
        fileNameToDelete = null;
        return ret;
    }

    // getters
    public final String getDisplayName() {
        log.debug("getName=" + name);
        return name;
    }

    public final String getFileName() {
        log.debug("getFileName=" + ((fileName == null) ? null : fileName));
        return fileName;
    }

    public final TrackId getId() {
        log.debug("getId=" + id);
        return id;
    }

    public final Identifier getComposer() { return composer; }

    @Override
    public String toString() {
        return "Track [version=" + version + ", id=" + id + ", fileName=" + fileName +
                ", encodingFormat=" + encodingFormat + ", name=" + name + ", created="
                + created + ", duration=" + duration + ", composer=" + composer + ", beat="
                + beat + "]";
    }
}
