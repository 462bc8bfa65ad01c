/*
 * Callback for creating entries, passing the new FileEx on success.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExCreateListener {
	void onSuccess(FileEx parentFolder, FileEx file);

	void onFailed(FileEx parentFolder);

}
