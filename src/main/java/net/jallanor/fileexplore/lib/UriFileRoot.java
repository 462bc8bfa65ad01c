/*
 * A UriFile used as a drive root, holding a drive name and numeric root ID that the caller sets.
 * It always reports itself as a folder, so the folder-only paths in UriFile such as creating
 * folders and listing run whatever isDirectory says.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

public class UriFileRoot extends UriFile implements DriveRoot {
    @Override
    public boolean isFolder(){
        return true;
    }

    private String mDriveName;
    private long mRootID;

    @Override
    public String getDriveName() {
        // While no name has been set, the name is built from the document name, e.g. "Uri Drive@"
        // plus getName(); mRootID stays 0 until setRootID runs.
        if (mDriveName == null) {
            return "Uri Drive@" + this.getName();
        }
        return mDriveName;
    }

    @Override
    public long getRootID() {
        return mRootID;
    }

    @Override
    public void setDriveName(String name) {
        mDriveName = name;
    }

    @Override
    public void setRootID(long rootID) {
        mRootID = rootID;
    }

    public UriFileRoot(Context context, final DocumentFile uriFile) {
        super(context, uriFile);
    }
}
