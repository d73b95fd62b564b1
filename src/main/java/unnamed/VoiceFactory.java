package unnamed;

public interface VoiceFactory {
    /**
     * Called once for each spec entry when the controller is built.
     */
    Track2 create(Object key, VoiceConfig config, int octaveRange);
}
