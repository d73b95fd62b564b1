package unnamed;

/**
 * A stage that shapes the voice's output.
 */
public interface OutputFilter {
}
