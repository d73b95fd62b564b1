package com.ellaro.autofugue.engine;

public interface PlaybackListener {

    public void onTempoChanged(int bpm);

    public void onPlaybackStarted();

    public void onMeasureStarted(int beat);
}
