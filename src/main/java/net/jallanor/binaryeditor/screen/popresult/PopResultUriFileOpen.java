/*
 * File-menu popup result that adds an Android Uri, kept as the tree URI, to the picked
 * FileMenuItem and target BaseScreen.
 */
package net.jallanor.binaryeditor.screen.popresult;

import android.net.Uri;

import net.jallanor.binaryeditor.screen.common.FileMenuItem;
import net.jallanor.util.screen.BaseScreen;

/**
 * 打开/更新文件的事件处理
 */
public class PopResultUriFileOpen extends PopResultFile
{
    private Uri mTreeUri;

    public PopResultUriFileOpen(BaseScreen baseScreen, FileMenuItem fileMenuItem, Uri treeUri)
    {
        super(baseScreen, fileMenuItem);
        mTreeUri = treeUri;
    }

    public Uri getTreeUri()
    {
        return mTreeUri;
    }
}
