/*
 * Sets a frame's angle from a wandering base position. On beats where toggled is set, each tick
 * steps base and bounces it inside 0.05..0.95; otherwise a triangle LFO at a quarter of the beat
 * rate adds sway. Color follows the shared palette every fourth beat. voices (1..3) spreads
 * successive frames apart and picks the amplitude rule.
 */
package unnamed;

public final class PulseAndSwayModulator implements Modulator {

    private int voices = 1;
    /** 0, ..., voices-1 */
    private int voiceIndex = 0;
    /** Random spread between voices, 0..1 */
    private float value = 0.1f;
    private float base = 0.5f;
    /** Beats per second */
    private float rate = 130f / 60f;
    private int counter = 0;
    /** Flips every other beat. */
    private boolean toggled = false;
    private int range = 3;
    private float step = 0.1f;
    private float decay = 1f;
    private ColorPalette palette = ColorPalette.getInstance();
    private ModulationOscillator lfo = new ModulationOscillator(OscillatorType.TRI, this.rate * 0.25f);
    private RgbColor color = this.palette.currentColor();

    public PulseAndSwayModulator() {
    }

    @Override
    public final void setBpm(float bpm) {
        this.rate = bpm / 60f;
        this.lfo.setRate(this.rate * 0.25f);
    }

    @Override
    public final void onTick(int tick) {
        if (tick == 0) {
            this.counter++;
            // counter counts only tick 0, so color refreshes every 4th beat and toggled flips
            // every 2nd: on for two beats, then off for two.
            if (this.counter % 4 == 0) {
                this.color = this.palette.currentColor();
            }

            if (this.counter % 2 == 0) {
                this.toggled = !this.toggled;
                // Drawn in 0.02..0.12 and always positive, so a fresh step first moves base
                // upward.
                this.step = ColorPalette.getInstance().nextRandom() * 0.1f + 0.02f;
            }
        }

        // Runs on every tick, not only tick 0.
        this.value = ColorPalette.getInstance().nextRandom();
        if (this.toggled) {
            this.base += this.step;
            // An overshooting step is reversed and applied again, e.g. 0.9 + 0.08 = 0.98 returns
            // to 0.9. The clamp below bounds base to 0..1.
            if (this.base < 0.05 || this.base > 0.95) {
                this.step *= -1;
                this.base += this.step;
            }

            this.base = Math.min(1, Math.max(0, this.base));
        }

        // Restarts at 1 on each tick and falls by 2 per second in applyTo, reaching 0 half a
        // second after a tick.
        this.decay = 1;
    }

    @Override
    public final void applyTo(OutputFrame frame, float deltaTime) {
        Float delta;
        // Spacing between voices, in 0.05..0.225.
        delta = MathUtils.lerp(this.value, 0.05f, 0.225f);
        float mod;
        mod = this.base;
        /** Sway only while not toggled */
        if (!this.toggled) {
            mod += MathUtils.lerp(this.lfo.next(deltaTime), 0, 0.225f);
        } else {
            // The sway restarts from the triangle's low point once toggled clears.
            this.lfo.resetPhase();
        }

        // Each call serves the next voice in turn. With 3 voices, successive calls add 0, delta
        // and 2·delta, then repeat. pos above 1 extrapolates past maxAngle.
        float pos = mod + delta * (float)this.voiceIndex;
        this.voiceIndex = (this.voiceIndex + 1) % this.voices;
        frame.angle = MathUtils.lerp(pos, frame.minAngle, frame.maxAngle);
        frame.color = this.color.toArgb();
        if (this.voices > 1) {
            frame.amplitude = 1;
        } else if (this.toggled) {
            this.decay -= 2 * deltaTime;
            frame.amplitude = this.decay;
        } else {
            frame.amplitude = 0.6f;
        }

    }

    @Override
    public final void setEnabled(boolean enable) {
        if (enable) {
            this.voices += 1;
        } else
            this.voices -= 1;
        // Pause and hold both change this one count, clamped to 1..3.
        this.voices = Math.min(3, Math.max(1, this.voices));
    }

    @Override
    public final void setHold(boolean value) {
        if (value) {
            this.voices += 1;
        } else
            this.voices -= 1;
        this.voices = Math.min(3, Math.max(1, this.voices));
    }

    @Override
    public final void shiftOctave(boolean up) {
        if (up) {
            this.range += 1;
        } else {
            this.range -= 1;
        }

        this.range = Math.min(3, Math.max(0, this.range));
    }
}
