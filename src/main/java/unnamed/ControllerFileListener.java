package unnamed;

import com.ellaro.autofugue.util.CompletionCallback;

/**
 * Runs on the thread that called Track.setFile, while that track's lock is held.
 */
final class ControllerFileListener implements CompletionCallback {

    final PlayerController controller;

    ControllerFileListener(final PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompleted() {
		PlayerController.log.debug("trackFileChanged");
        // While playing, the swap waits for pause, which calls swapFileIfNeeded itself.
        if (controller.isPlaying()) {
			// a player is playing, the file is swapped on pause
            PlayerController.log.debug("isPlaying, returning");
        } else {
            // file has been updated and can be deleted
            controller.swapFileIfNeeded();
        }
    }
}
