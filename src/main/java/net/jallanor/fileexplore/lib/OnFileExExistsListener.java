/*
 * Callback for existence checks: the found entry, or a bare notice.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExExistsListener {
	void onFileExists(FileEx file);
	void onFileNon();
}
