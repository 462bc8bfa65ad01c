/*
 * Tracks a FileEx together with a created flag. After construction the flag can only be switched
 * to true, through setCreated. The file can be replaced at any time, and isUriFile checks the
 * current file's runtime type on each call.
 */
package net.jallanor.binaryeditor.screen.common;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.UriFile;

public class FileInfo {
    private FileEx mFileEx;
    private boolean mFileCreated;

    public FileInfo(boolean fileCreated, FileEx fileEx) {
        mFileEx = fileEx;
        mFileCreated = fileCreated;
    }

    public FileEx getFileEx() {
        return mFileEx;
    }

    public boolean isCreated() {
        return mFileCreated;
    }

    public boolean isUriFile() {
        return mFileEx instanceof UriFile;
    }

    public void setCreated() {
        mFileCreated = true;
    }

    public void setFileEx(FileEx fileEx) {
        mFileEx = fileEx;
    }
}
