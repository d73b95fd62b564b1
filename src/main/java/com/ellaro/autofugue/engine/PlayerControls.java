package com.ellaro.autofugue.engine;

import unnamed.Identifier;

public interface PlayerControls {

    public String getName();

    public void play();
    public void pause();
    public void stop();
    public void rewind();

    public boolean hasSequence();

    public void clearSequence();

    public boolean isLooping();

    public void setLooping(boolean looping);

    public boolean isReady();

    public boolean isPlaying();

    public boolean isRecording();
    public void startRecording();

    public void addListener(PlaybackListener listener);
    public void removeListener(PlaybackListener listener);

    public boolean isFinished();

    public void setSubdivision(int subdivision);

    public void setSpeed(float speed);

    public boolean isTrackMuted(int i);

    public float getLevel();

    public boolean isMuted();

    public void setVolume(float volume);

    public void mute();

    public boolean isBusy();

    public int getCurrentStep();

    public boolean isStepEnabled(int i);

    public void setPan(float pan);

    public boolean isEnabled();

    public void selectContent(Identifier id);

    public Identifier lookupContent(String str);

    public void queueContent(Identifier id);

    /**
     * Toggles the mute of track i and returns whether it is now muted.
     */
    public boolean toggleMute(int i);

    /**
     * Saves the captured performance as a track with the given title.
     */
    public void saveTrack(String title);
}
