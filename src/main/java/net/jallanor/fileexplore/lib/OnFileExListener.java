/*
 * Plain success-or-failure callback used by delete, rename and parent lookup.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExListener {
	void onSuccess(FileEx file);
	void onFailed(FileEx file);
	
}
