package com.ellaro.autofugue.engine;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.ValueCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppLogger;
import unnamed.RecordingConverter;

/**
 * Converts raw recordings to MP3 through the native mp3lame library. init() must run before
 * convert(), and cleanUp() releases the native encoder.
 */
public class MP3Wrapper implements RecordingConverter {

    final static AppLogger log = AppLogger.getLogger(MP3Wrapper.class);
    public final static int NUM_CHANNELS = 1;
    public final static int SAMPLE_RATE = 22050;
    public final static int BITRATE = 160;
    public final static int MODE = 3; // MONO
    public final static int QUALITY = 5;

    static {
        // Loaded in the static initializer so the native methods are bound before any instance can
        // call them. A missing library makes class loading fail with UnsatisfiedLinkError.
        System.loadLibrary("mp3lame");
    }

    /**
     * Initialize the JNI mp3lame wrapper
     *
     * @param numChannels the number of channels
     * @param sampleRate  the sample rate
     * @param bitRate     the bitrate
     * @param mode        the encoding mode
     * @param quality     the quality
     */
    private native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);

    /**
     * Closes the mp3 lame wrapper.
     */
    private native void destroyEncoder();

    /**
     * Encode a file using mp3 lame.
     * @param context    the Context
     * @param inputPath  the input raw file path
     * @param outputPath the mp3 file path
     * @return a non-negative value on success
     */
    final native int encodeFile(Context context, String inputPath, String outputPath);

    /**
     * Reads the raw notification resource byte by byte into a fixed 74240-byte buffer. Any bytes
     * past the end of the resource stay zero.
     */
    private byte[] getNotification() {
        byte[] buffer = new byte[74240];
        InputStream stream = AutoFugueApplication.getAppContext().getResources().openRawResource(R.raw.notification);

        int i = 0;
        try {
            while (stream.available() > 0) {
                buffer[i++] = (byte) stream.read();
            }
        } catch (IOException e) {
            // return what was read so far
        }
        return buffer;
    }

    /**
     * Close encoders.
     */
    @Override
    public void cleanUp() {
        this.destroyEncoder();
    }

    @Override
    public boolean convert(File input, File output, ValueCallback listener) {
        log.debug("convert");
        // An existing output file is deleted first so the encoder starts from a fresh file. If the
        // delete fails, no task is started and false is returned.
        if (output.exists() && !output.delete()) {
            log.error("Failed to delete output file=" + output.getAbsolutePath());
            return false;
        } else {
            String inputPath = input.getAbsolutePath();
            String outputPath = output.getAbsolutePath();
            log.debug("paths set. inPath=" + inputPath + " outPath=" + outputPath);
            // Encoding runs on the shared thread pool, so true only means the task was started.
            // The listener is called later, and only if encoding succeeds.
            new ConvertTask(this, inputPath, outputPath, output, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            log.debug("executed");
            return true;
        }
    }

    /**
     * Initializes the encoder.
     *
     */
    @Override
    public void init() {
        // These arguments equal NUM_CHANNELS, SAMPLE_RATE, BITRATE, MODE and QUALITY; change both
        // together.
        this.initEncoder(1, 22050, 160, 3, 5);
    }
}
