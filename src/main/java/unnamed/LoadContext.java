package unnamed;

/**
 * Marks the context a beat, synth part or module is loaded in.
 */
public interface LoadContext {
}
