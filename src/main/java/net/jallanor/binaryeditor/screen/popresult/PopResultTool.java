/*
 * Popup result that pairs the target BaseScreen with a java.io.File chosen for a tool.
 */
package net.jallanor.binaryeditor.screen.popresult;

import java.io.File;

import net.jallanor.util.screen.BaseScreen;

/**
 * 选择Tool工具
 */
public class PopResultTool extends PopResult
{
    private File mFile;

    public PopResultTool(BaseScreen baseScreen, File file)
    {
        super(baseScreen);
        mFile = file;
    }

    public File getFile()
    {
        return mFile;
    }
}
