/*
 * File-menu popup result that adds an encoding name and an untyped extra object to the picked
 * FileMenuItem and the target BaseScreen.
 */
package net.jallanor.binaryeditor.screen.popresult;

import net.jallanor.binaryeditor.screen.common.FileMenuItem;
import net.jallanor.util.screen.BaseScreen;

/**
 * 弹出菜单的Encode结果返回
 */
public class PopResultEncode extends PopResultFile
{
    private String mEncode;
    /**
     * Stored as given and returned as an Object, so the reader must know and cast its type.
     */
    private Object mExtra;

    public PopResultEncode(BaseScreen baseScreen, FileMenuItem fileMenuItem, String encode, Object extra)
    {
        super(baseScreen, fileMenuItem);
        mEncode = encode;
        mExtra = extra;
    }

    /**
     * 求取编码
     *
     * @return the Encode
     */
    public String getEncode()
    {
        return mEncode;
    }

    /**
     * 求取附件
     *
     * @return the Extra
     */
    public Object getExtra()
    {
        return mExtra;
    }
}
