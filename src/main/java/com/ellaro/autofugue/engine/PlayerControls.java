package com.ellaro.autofugue.engine;

import unnamed.Identifier;

public interface PlayerControls {

    public String getName();

    public void stopPlayback();
    public void pause();
    public void stop();
    public void rewind();

    public boolean stopRecording();

    public void startPlayback();

    public boolean stopCapture();

    public void setLooping(boolean looping);

    public boolean isReady();

    public boolean isPlaying();

    public boolean isRecording();
    public void startRecording();

    public void addListener(PlaybackListener listener);
    public void removeListener(PlaybackListener listener);

    public boolean isFinished();

    public void setTempo(int bpm);

    public void setSpeed(float speed);

    public float getLevel();

    public boolean isMuted();

    public void setVolume(float volume);

    public void releaseVoice();

    public boolean toggleFilterEffect();

    public int getTempo();

    public boolean isTrackMuted(int i);

    public void holdVoice(float position);

    public boolean toggleBeatRepeat();

    public void loadScore(Identifier id);

    public Identifier lookupContent(String str);

    public void loadBeat(Identifier id);

    /**
     * Toggles the mute of track i and returns whether it is now muted.
     */
    public boolean toggleMute(int i);

    /**
     * Saves the captured performance as a track with the given title.
     */
    public void saveTrack(String title);
}
