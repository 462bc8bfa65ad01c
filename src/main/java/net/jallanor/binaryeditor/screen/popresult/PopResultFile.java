/*
 * Popup result for the File menu, holding the picked FileMenuItem beside the target BaseScreen;
 * the encode, file-select and URI-open results extend it.
 */
package net.jallanor.binaryeditor.screen.popresult;

import net.jallanor.binaryeditor.screen.common.FileMenuItem;
import net.jallanor.util.screen.BaseScreen;

/**
 * 弹出菜单的File结果返回
 */
public class PopResultFile extends PopResult
{
    private FileMenuItem mFileMenuItem;

    public PopResultFile(BaseScreen baseScreen, FileMenuItem fileMenuItem)
    {
        super(baseScreen);
        mFileMenuItem = fileMenuItem;
    }

    /**
     * 求取File菜单项
     *
     * @return the FileMenuItem
     */
    public FileMenuItem getFileMenuItem()
    {
        return mFileMenuItem;
    }
}
