package unnamed;

/**
 * Holds a voice's output frame and the modulator that drives it.
 */
public final class Instrument {

    private EffectConfig config;
    private OutputFrame state;
    private boolean inverted;
    private Modulator modulator;

    /**
     * Starts with a SineSwayModulator over -45..45 degrees until setAlgorithm is called.
     */
    public Instrument(EffectConfig config) {
        this.config = config;
        this.state = new OutputFrame();
        this.state.minAngle = -45f;
        this.state.maxAngle = 45f;
        this.inverted = config.inverted;
        this.modulator = new SineSwayModulator();
    }

    /**
     * Returns the current angle, negated when inverted.
     *
     * @return
     */
    public final float getLevel() {
        // Mirrors the angle around 0, e.g. 30 becomes -30.
        if (this.inverted) {
            return -1 * this.state.angle;
        } else {
            return this.state.angle;
        }
    }

    /**
     * getLevel, getAmp and getColor reflect the frame only as of the last update.
     */
    public final void update(float deltaTime) {
        this.modulator.applyTo(this.state, deltaTime);
    }

    /**
     * Called from LazerController onBeat.
     */
    public final void onTick(int tick) {
        this.modulator.onTick(tick);
    }

    /**
     * Each call builds a fresh modulator, even for the same type, so earlier bpm, octave, enabled
     * and hold settings are dropped.
     */
    public final void setAlgorithm(AlgorithmType key) {
        switch (key) {
            case GENTLE_WAVE:
                this.modulator = new SineSwayModulator();
                break;
            case ALIASED_THROBBING:
                this.modulator = new TempoModulator();
                break;
            case PULSE_AND_SWAY:
                this.modulator = new PulseAndSwayModulator();
                break;
            default:
                // Any value not listed keeps the current modulator.
                return;
        }
    }

    public final void shiftOctave(boolean up) {
        this.modulator.shiftOctave(up);
    }

    public final float getAmp() {
        return this.state.amplitude;
    }

    public final void setBpm(float bpm) {
        this.modulator.setBpm(bpm);
    }

    /**
     * @param enable Paused state.
     */
    public final void setEnabled(boolean enable) {
        this.modulator.setEnabled(enable);
    }

    /**
     * Current color of the output frame.
     *
     * @return ARGB color
     */
    public final int getColor() {
        return this.state.color;
    }

    public final void setHold(boolean value) {
        this.modulator.setHold(value);
    }

    public final EffectConfig getConfig() {
        return this.config;
    }

    public final int getColorValue() {
        return this.state.color;
    }
}
