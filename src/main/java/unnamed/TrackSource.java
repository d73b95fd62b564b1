/*
 * What a player controller needs from a track: format, pending deletion and change notices.
 */
package unnamed;

import com.ellaro.autofugue.util.CompletionCallback;

public interface TrackSource {
	public String takeFileToDelete();
	public void setFileChangedListener(CompletionCallback listener);
	public AudioFormat getEncodingFormat();
}
