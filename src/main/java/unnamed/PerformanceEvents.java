/*
 * Reports Performance screen actions in the Performance category. Drawer and randomize taps are
 * plain clicks. Each timed control has its own stopwatch: the activation method resets it and
 * sends a click, and the matching duration method sends the milliseconds since that reset as a
 * timing hit. Separate stopwatches let several controls, such as the kick and snare mutes, be
 * timed at once.
 */
package unnamed;

import com.ellaro.autofugue.util.Stopwatch;

/**
 * Analytics for the Performance screen.
 */
public final class PerformanceEvents
{
    private final AnalyticsEventSender sender;
    /**
     * Each stopwatch is used only by one control's activation method and its matching duration
     * method.
     */
    private final Stopwatch kickMuteTimer;
    private final Stopwatch hiHatMuteTimer;
    private final Stopwatch snareMuteTimer;
    private final Stopwatch bassMuteTimer;
    private final Stopwatch poofTimer;
    private final Stopwatch beatRepeatTimer;
    private final Stopwatch playTimer;
    private final Stopwatch recordTimer;
    final Analytics tracker;

    public PerformanceEvents( Analytics tracker )
    {
        this.tracker = tracker;
        this.sender = new AnalyticsEventSender( this.tracker, "Performance" );
        this.kickMuteTimer = new Stopwatch();
        this.hiHatMuteTimer = new Stopwatch();
        this.snareMuteTimer = new Stopwatch();
        this.bassMuteTimer = new Stopwatch();
        this.poofTimer = new Stopwatch();
        this.beatRepeatTimer = new Stopwatch();
        this.playTimer = new Stopwatch();
        this.recordTimer = new Stopwatch();
    }

    public final void onBeatDrawerClicked()
    {
        this.sender.sendClick( "beat drawer clicked" );
    }

    public final void onScoreDrawerClicked()
    {
        this.sender.sendClick( "score drawer clicked" );
    }

    public final void onRandomizeClicked()
    {
        this.sender.sendClick( "randomize" );
    }

    /**
     * Call this before onKickMuteDuration, which measures from this reset.
     */
    public final void onKickMuteActivated()
    {
        this.kickMuteTimer.reset();
        this.sender.sendClick( "kick mute activated" );
    }

    public final void onKickMuteDuration()
    {
        this.sender.sendTiming( "kick mute duration", this.kickMuteTimer.elapsedMillis() );
    }

    /**
     * The "high hat" wording is the label text the hit carries.
     */
    public final void onHighHatMuteActivated()
    {
        this.hiHatMuteTimer.reset();
        this.sender.sendClick( "high hat mute activated" );
    }

    public final void onHighHatMuteDuration()
    {
        this.sender.sendTiming( "high hat mute duration", this.hiHatMuteTimer.elapsedMillis() );
    }

    public final void onSnareMuteActivated()
    {
        this.snareMuteTimer.reset();
        this.sender.sendClick( "snare mute activated" );
    }

    public final void onSnareMuteDuration()
    {
        this.sender.sendTiming( "snare mute duration", this.snareMuteTimer.elapsedMillis() );
    }

    public final void onBassMuteActivated()
    {
        this.bassMuteTimer.reset();
        this.sender.sendClick( "bass mute activated" );
    }

    public final void onBassMuteDuration()
    {
        this.sender.sendTiming( "bass mute duration", this.bassMuteTimer.elapsedMillis() );
    }

    /**
     * Resets poofTimer, which onPoofDuration reads.
     */
    public final void onPoofActivated()
    {
        this.poofTimer.reset();
        this.sender.sendClick( "poof activated" );
    }

    public final void onPoofDuration()
    {
        this.sender.sendTiming( "poof duration", this.poofTimer.elapsedMillis() );
    }

    public final void onBeatRepeatActivated()
    {
        this.beatRepeatTimer.reset();
        this.sender.sendClick( "beat repeat activated" );
    }

    public final void onBeatRepeatDuration()
    {
        this.sender.sendTiming( "beat repeat duration", this.beatRepeatTimer.elapsedMillis() );
    }

    /**
     * Resets playTimer, which onPlayDuration reads.
     */
    public final void onPlayActivated()
    {
        this.playTimer.reset();
        this.sender.sendClick( "play activated" );
    }

    public final void onPlayDuration()
    {
        this.sender.sendTiming( "play duration", this.playTimer.elapsedMillis() );
    }

    public final void onRecordDuration()
    {
        this.sender.sendTiming( "record duration", this.recordTimer.elapsedMillis() );
    }
}
