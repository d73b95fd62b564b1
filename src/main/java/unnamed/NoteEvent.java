package unnamed;

/**
 * Immutable event carrying one note number. EventBus delivers it by exact class.
 */
public class NoteEvent extends Event
{
    private final int note;

    public NoteEvent(int note)
    {
        this.note = note;
    }

    public final int getNote()
    {
        return note;
    }
}
