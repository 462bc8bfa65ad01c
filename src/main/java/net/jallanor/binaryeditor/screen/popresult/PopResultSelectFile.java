/*
 * File-menu popup result that also carries the FileEx chosen for the picked FileMenuItem, returned
 * as the constructor received it.
 */
package net.jallanor.binaryeditor.screen.popresult;

import net.jallanor.binaryeditor.screen.common.FileMenuItem;
import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.util.screen.BaseScreen;

/**
 * 选择文件
 */
public class PopResultSelectFile extends PopResultFile
{
    private FileEx mFileEx;

    public PopResultSelectFile(BaseScreen baseScreen, FileMenuItem fileMenuItem, FileEx fileEx)
    {
        super(baseScreen, fileMenuItem);
        mFileEx = fileEx;
    }

    /**
     * 求取文件
     *
     * @return the FileEx
     */
    public FileEx getFileEx()
    {
        return mFileEx;
    }
}
