/*
 * A visual output driven by an Instrument and stepped each frame.
 */
package unnamed;

public interface VisualEffect {
    Instrument getInstrument();

    void advance(float deltaTime);

    int getColor();
}
