package unnamed;

/**
 * Told when a voice's note starts and ends. Callers use onNoteOn/onNoteOff; implementers write
 * either those or noteOn/noteOff.
 */
public interface NoteListener {
    default void onNoteOn() {
        noteOn();
    }

    default void onNoteOff() {
        noteOff();
    }

    default void noteOn() {
    }

    default void noteOff() {
    }
}
