package unnamed;

/**
 * Immutable event carrying the tempo in beats per minute. EventBus delivers it by exact class.
 */
public class TempoEvent extends Event
{
    private final int bpm;

    public TempoEvent(int bpm)
    {
        this.bpm = bpm;
    }

    public final int getBpm()
    {
        return bpm;
    }
}
