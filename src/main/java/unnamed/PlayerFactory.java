/*
 * Creates a Player for a track, handing it the completion and progress callbacks.
 */
package unnamed;

import com.ellaro.autofugue.util.CompletionCallback;
import com.ellaro.autofugue.util.ValueCallback;

public interface PlayerFactory {
	public Player createPlayer(TrackSource track,
							   CompletionCallback callback,
							   ValueCallback progressListener);
}
