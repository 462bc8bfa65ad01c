/*
 * Callbacks for a long task: the maximum at start, percent progress, stop, and an Error on
 * failure.
 */
package net.jallanor.binaryeditor.view;

public interface ProgressListener {

	public void onStart(int max);
	public void onProgress(int percent);
	public void onStop();
	public void onError(Error error);
}
