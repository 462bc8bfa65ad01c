/*
 * Edit-menu popup result that adds a size to the picked EditMenuItem; the constructor stores the
 * size through setSize, and it can be changed afterwards.
 */
package net.jallanor.binaryeditor.screen.popresult;

import net.jallanor.binaryeditor.screen.common.EditMenuItem;
import net.jallanor.util.screen.BaseScreen;

/**
 * 弹出菜单的Edit结果返回
 */
public class PopResultEditInsertData extends PopResultEdit
{
    private int mSize;

    public PopResultEditInsertData(BaseScreen baseScreen, EditMenuItem editMenuItem, int size)
    {
        super(baseScreen, editMenuItem);

        setSize(size);
    }

    /**
     * 求取size
     *
     * @return the Size
     */
    public int getSize()
    {
        return mSize;
    }

    /**
     * 设置size
     *
     * @param size the Size
     */
    public void setSize(int size)
    {
        mSize = size;
    }
}
