package unnamed;

import com.ellaro.autofugue.util.ValueCallback;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Owns the folder of recordings (tracks keep only their file names), captures the engine's output
 * as raw 16-bit big-endian mono samples, and converts recordings to other formats.
 */
public enum Recorder {
    INSTANCE;

    private static final Logger log = Logger.getLogger(Recorder.class);
    private static final String CAPTURE_FILE = "capture.pcm";

    private StorageBackend storage;
    private RecordingConverter converter;
    private DataOutputStream capture;
    private long capturedSamples;

    public void initialize(final StorageProvider provider, final RecordingConverter recordingConverter) {
        final StorageBackend external = provider.externalStorage();
        storage = external.isAvailable() ? external : provider.internalStorage();
        converter = recordingConverter;
        converter.init();
    }

    public File fileFor(final Track track) {
        return storage.getFile(track.getFileName());
    }

    /**
     * Converts the recording into a new file named after name in the given format.
     */
    public boolean convertTo(final String name, final File input, final AudioFormat format,
                             final ValueCallback<File> callback) {
        return converter.convert(input, storage.getFile(uniqueFileName(name, format)), callback);
    }

    /**
     * @return name with the format's extension, numbered when a file of that name exists
     */
    public String uniqueFileName(final String name, final AudioFormat format) {
        final String extension = format == AudioFormat.MP3 ? ".mp3" : ".pcm";
        String fileName = name + extension;
        for (int i = 2; storage.getFile(fileName).exists(); i++) {
            fileName = name + " (" + i + ")" + extension;
        }
        return fileName;
    }

    public static String stripControlChars(final String text) {
        return text.replaceAll("\\p{Cntrl}", "");
    }

    public boolean deleteFile(final String fileName) {
        return storage.getFile(fileName).delete();
    }

    public synchronized boolean isRecording() {
        return capture != null;
    }

    /**
     * Starts capturing output into a fresh raw file.
     */
    public synchronized void startCapture() throws IOException {
        finishCapture();
        capture = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(storage.getFile(CAPTURE_FILE))));
        capturedSamples = 0;
    }

    public synchronized void writeSamples(final short[] samples, final int count) {
        try {
            for (int i = 0; i < count; i++) {
                capture.writeShort(samples[i]);
            }
            capturedSamples += count;
        } catch (IOException e) {
            log.warn("Failed to write captured samples: " + e);
        }
    }

    /**
     * Ends the capture.
     *
     * @return the raw file, or null when nothing was captured
     */
    public synchronized File finishCapture() {
        if (capture == null) {
            return null;
        }
        try {
            capture.close();
        } catch (IOException e) {
            log.warn("Failed to close the capture: " + e);
        }
        capture = null;
        return capturedSamples > 0 ? storage.getFile(CAPTURE_FILE) : null;
    }
}
