/*
 * Callback reporting whether writing bytes to a file succeeded.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExWriteListener {
	void onWriteSuccess(FileEx file);
	void onWriteFailed(FileEx file);
}
