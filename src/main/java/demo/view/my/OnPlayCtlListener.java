/*
 * Callback from the program list to request playback of an item or a volume change.
 */
package demo.view.my;

public interface OnPlayCtlListener {
	
	void AskPlay(int pos);
	void VolumeChange(int volume);
}
