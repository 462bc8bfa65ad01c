/*
 * Holds one editor page: an inflated root view, the BinaryEditView inside it and the file
 * information for whatever is loaded, which starts out null.
 */
package net.jallanor.binaryeditor.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.jallanor.binaryeditor.screen.common.FileInfo;
import net.jallanor.binaryeditor.view.BinaryEditView;
import net.jallanor.fileexplore.lib.FileEx;

public class BinaryFileData {
    private BinaryEditView mBinaryEditView;
    private View mRootView;
    FileInfo fileInfo;

    /**
     * Returns null until setFileInfo has given a FileInfo whose FileEx is non-null; otherwise
     * returns that FileEx's name.
     */
    public String getFileName() {
        if (fileInfo != null) {
            FileEx fileEx = fileInfo.getFileEx();
            if (fileEx != null) {
                return fileEx.getName();
            }
        }
        return null;
    }

    public BinaryFileData(View rootView, BinaryEditView binaryEditView) {
        mRootView = rootView;
        mBinaryEditView = binaryEditView;
        fileInfo = null;
    }

    /**
     * Removing before adding lets the page be attached to this same parent again without a second
     * copy; the page fills the parent in both directions.
     */
    public void setParent(FrameLayout parent) {
        parent.removeView(mRootView);
        parent.addView(mRootView, createParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private ViewGroup.LayoutParams createParam(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }

    public BinaryEditView getBinaryEditView() {
        return mBinaryEditView;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public View getRootView() {
        return mRootView;
    }


    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
