package unnamed;

/**
 * An OSC message or bundle.
 */
public abstract class OscPacket {
}
