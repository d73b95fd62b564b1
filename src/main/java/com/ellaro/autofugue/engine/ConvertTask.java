/*
 * Encodes one file to MP3 on an AsyncTask worker, then reports back on the UI thread.
 * doInBackground calls the wrapper's native encodeFile with the two stored paths. Only when that
 * succeeds does onPostExecute ask the media scanner to index the output File and then hand that
 * File to the listener. outPath is the string given to native code, while output is the File used
 * for scanning and the callback.
 */
package com.ellaro.autofugue.engine;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.util.ValueCallback;

import java.io.File;

import unnamed.MediaScanner;

final class ConvertTask extends AsyncTask {
    private final String inPath;
    private final String outPath;
    private final File output;
    private final ValueCallback listener;
    final MP3Wrapper wrapper;

    ConvertTask(MP3Wrapper wrapper, String inPath, String outPath, File output, ValueCallback listener) {
        this.wrapper = wrapper;
        this.inPath = inPath;
        this.outPath = outPath;
        this.output = output;
        this.listener = listener;
    }

    /**
     * Catches Throwable rather than Exception, so an Error raised by the native call, such as a
     * link failure, also ends as a false result instead of ending the worker.
     */
    private Boolean encode() {
        MP3Wrapper.log.info("conversion start: in=" + this.inPath + " out=" + this.outPath);
        boolean encoded = false;

        try {
            Context context = AutoFugueApplication.getAppContext();
            int status = this.wrapper.encodeFile(context, this.inPath, this.outPath);
            // A negative status counts as failure, so 0 or 1 is encoded and -1 is not.
            encoded = status >= 0;
        } catch (Throwable t) {
            MP3Wrapper.log.debugWithThrowable("Exception during conversion", t);
        }

        return encoded;
    }

    @Override
    protected final Object doInBackground(Object ... params) {
        return this.encode();
    }

    @Override
    protected final void onPostExecute(Object value) {
        Boolean result = (Boolean)value;
        MP3Wrapper.log.info("conversion complete. encoded=" + result);
        if(!result) {
            MP3Wrapper.log.debug("file was not encoded");
        } else {
            try {
                // The scan runs before the listener, so if the scan throws, the listener is
                // skipped and the exception is only logged.
                MediaScanner.scanCallback.apply(new File[]{this.output});
                this.listener.accept(this.output);
            } catch (Exception error) {
                MP3Wrapper.log.debugWithThrowable("Exception in callback", error);
            }
        }

    }
}
