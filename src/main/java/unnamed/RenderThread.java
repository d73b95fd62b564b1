/*
 * Background renderer with a handshake on its own monitor: requestRender sets ready and wakes run,
 * which fills output by mixing the voices 32 samples at a time, then sets done and notifies. A
 * caller polls isBlockReady and collects the reused buffer with getOutput.
 */
package unnamed;

import java.util.Arrays;

import com.ellaro.autofugue.engine.EngineSettings;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

public class RenderThread implements Runnable
{
    private static final Logger log = LoggerFactory.getLogger(RenderThread.class);

    private final VoiceManager voices;
    private volatile boolean ready = false, done = false;
    private final int bufferSize;
    private float[] block = new float[32], output;

    public RenderThread(VoiceManager vm)
    {
        voices = vm;
        bufferSize = EngineSettings.getInstance().getHopSize();
        output = new float[bufferSize];
    }

    public final synchronized void requestRender()
    {
        ready = true;
        // Clearing done makes isBlockReady report false until this request's buffer is finished.
        done = false;
        notify();
    }

    public final synchronized boolean isBlockReady()
    {
        return done;
    }

    public final synchronized float[] getOutput()
    {
        return output;
    }

    public final void renderBlocks()
    {
        // The hop size is split into whole 32-sample blocks; for example 256 gives 8 blocks.
        int numBlocks = bufferSize / 32;
        for (int i=0; i < numBlocks; i++)
        {
            Arrays.fill(block, 0f);
            voices.render(block);
            System.arraycopy(block, 0, output, i*32, 32);
        }
    }

    @Override
    public void run()
    {
        while (true)
        {
            synchronized (this)
            {
                // Waiting in a loop on the flag handles spurious wakeups and a request made before
                // this thread reached wait.
                while (ready == false)
                {
                    try
                    {
                        wait();//Thread sleep until we get notified there is rendering to do
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Rendering runs while holding the monitor, so the three synchronized methods
                // block until the whole buffer is done.
                renderBlocks(); //do the rendering
                ready = false;
                done = true;
                notify();//notify the waiting caller that it can wake up and collect the output
            }
        }
    }
}
