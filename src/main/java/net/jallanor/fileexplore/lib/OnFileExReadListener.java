/*
 * Callback for reads, delivering the bytes read on success.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExReadListener {
	void onReadSuccess(FileEx file, byte[] data);
	void onReadFailed(FileEx file);
}
