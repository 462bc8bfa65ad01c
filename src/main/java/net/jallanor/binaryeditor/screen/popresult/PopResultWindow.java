/*
 * Window-menu popup result that pairs the target BaseScreen with an int position, which the
 * getter's doc calls the window ID.
 */
package net.jallanor.binaryeditor.screen.popresult;

import net.jallanor.util.screen.BaseScreen;

/**
 * 弹出菜单的Window结果返回
 */
public class PopResultWindow extends PopResult
{
    private int mPosition;

    public PopResultWindow(BaseScreen baseScreen, int position)
    {
        super(baseScreen);
        mPosition = position;
    }

    /**
     * 求取窗口ID
     *
     * @return the Position
     */
    public int getPosition()
    {
        return mPosition;
    }
}
