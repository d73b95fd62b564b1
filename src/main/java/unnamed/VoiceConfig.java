package unnamed;

public final class VoiceConfig {
    public final float speed;
    public final float offset;
    public final boolean inverted;

    public VoiceConfig(float speed, boolean inverted) {
        this.speed = speed;
        // This constructor always sets offset to 0.
        this.offset = 0.0F;
        this.inverted = inverted;
    }
}
