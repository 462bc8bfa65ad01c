/*
 * Carries the BaseScreen that a popup menu result is returned to; subclasses add the chosen item
 * or value.
 */
package net.jallanor.binaryeditor.screen.popresult;

import net.jallanor.util.screen.BaseScreen;

/**
 * Interface结果返回基本类
 */
public class PopResult
{
    private BaseScreen mBaseScreen;

    public PopResult(BaseScreen baseScreen)
    {
        mBaseScreen = baseScreen;
    }

    /**
     * 求取目标窗口
     *
     * @return the BaseScreen
     */
    public BaseScreen getBaseScreen()
    {
        return mBaseScreen;
    }
}
