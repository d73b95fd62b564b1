package unnamed;

import com.ellaro.autofugue.engine.EngineSettings;

/**
 * A tempo-synced echo: while enabled, each sample is mixed with the signal an eighth note earlier,
 * with feedback.
 */
public final class DelayEffect {

    private static final float FEEDBACK = 0.45f;
    private static final float MIX = 0.5f;

    private final float[] line;
    private int delay;
    private int position;
    private boolean enabled;

    public DelayEffect(final int blockSize) {
        line = new float[EngineSettings.getInstance().getSampleRate() * 2 + blockSize];
        setTempo(120);
    }

    public void setTempo(final int bpm) {
        delay = Math.min(line.length - 1, EngineSettings.getInstance().getSampleRate() * 30 / Math.max(1, bpm));
    }

    /**
     * Switches the echo on or off.
     *
     * @return whether it is now on
     */
    public boolean toggle() {
        enabled = !enabled;
        if (!enabled) {
            java.util.Arrays.fill(line, 0f);
        }
        return enabled;
    }

    public void process(final float[] buffer) {
        if (!enabled) {
            return;
        }
        for (int i = 0; i < buffer.length; i++) {
            int read = position - delay;
            if (read < 0) {
                read += line.length;
            }
            final float echo = line[read];
            line[position] = buffer[i] + echo * FEEDBACK;
            buffer[i] += echo * MIX;
            position = (position + 1) % line.length;
        }
    }
}
