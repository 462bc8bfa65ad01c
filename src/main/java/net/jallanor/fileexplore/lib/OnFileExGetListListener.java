/*
 * Callback for folder listings: the entries on success, the folder on failure, or an Intent on
 * authorisation failure.
 */
package net.jallanor.fileexplore.lib;

import android.content.Intent;

import java.util.ArrayList;

public interface OnFileExGetListListener {
	void onFileExGetListSuccess(FileEx folder, ArrayList<FileEx> files);
	void onFileExGetListFailed(FileEx folder);
	void onFileExGetListAuthFailed(FileEx folder, Intent intent);
}
