/*
 * Popup result for the Edit menu, pairing the target BaseScreen held by PopResult with the
 * EditMenuItem that was picked.
 */
package net.jallanor.binaryeditor.screen.popresult;

import net.jallanor.binaryeditor.screen.common.EditMenuItem;
import net.jallanor.util.screen.BaseScreen;

/**
 * 弹出菜单的Edit结果返回
 */
public class PopResultEdit extends PopResult
{
    private EditMenuItem mEditMenuItem;

    public PopResultEdit(BaseScreen baseScreen, EditMenuItem editMenuItem)
    {
        super(baseScreen);
        mEditMenuItem = editMenuItem;
    }

    /**
     * 求取Edit菜单项
     *
     * @return the EditMenuItem
     */
    public EditMenuItem getEditMenuItem()
    {
        return mEditMenuItem;
    }
}
