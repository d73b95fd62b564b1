/*
 * Contract every algorithm implements; Instrument forwards tempo, ticks, frame updates and toggles
 * to it.
 */
package unnamed;

public interface Modulator {
    void setBpm(float bpm);
    void onTick(int tick);
    void applyTo(OutputFrame frame, float deltaTime);
    void setEnabled(boolean enable);
    void setHold(boolean value);
    void shiftOctave(boolean up);

}
