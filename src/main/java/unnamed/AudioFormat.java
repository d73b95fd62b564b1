package unnamed;

/**
 * How a track's audio is stored: a raw recording, an MP3 file, or a SoundCloud stream.
 */
public enum AudioFormat {
    PCM,
    MP3,
    SOUNDCLOUD_STREAM
}
