package unnamed;

/**
 * The controller calls advance once per frame with the seconds elapsed.
 */
public interface Track2 {
    Instrument getInstrument();

    void advance(float deltaTime);

    int getColor();
}
