package com.ellaro.autofugue.engine;

public interface PlaybackListener {

    public void onStepChanged(int currentStep);

    public void onPlaybackStarted();

    public void onStepSkipped(int step);
}
