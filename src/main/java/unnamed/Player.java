/*
 * Playback contract the controller drives; positions pass as track percentages.
 */
package unnamed;

public interface Player {
	public boolean init();
	public boolean isPlaying();
	public void seek(int percent);
	public void play();
	public void pause();
	public int getSeekPercent();
	public void release();
}
