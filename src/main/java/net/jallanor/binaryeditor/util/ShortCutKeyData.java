/*
 * An immutable shortcut binding: a key code plus whether Alt and Ctrl must be held, set once in
 * the constructor and read through getters.
 */
package net.jallanor.binaryeditor.util;

/**
 * ショートカットキーの設定情報
 */
public class ShortCutKeyData {
    private int mKeyCode;    // 押下したときのキーコード
    private boolean mAltPress; // 押下するときにALTキーが押されているかの情報
    private boolean mCtrlPress; // 押下するときにCONTROLキーが押されているかの情報

    /**
     * Argument order is Alt before Ctrl; swapping them silently swaps the required modifiers.
     */
    public ShortCutKeyData(int keyCode, boolean altPress, boolean ctrlPress) {
        super();
        mKeyCode = keyCode;
        mAltPress = altPress;
        mCtrlPress = ctrlPress;
    }

    public int getKeyCode() {
        return mKeyCode;
    }

    /**
     * 押下するときにALTキーが押されているかの情報
     */
    public boolean isAltPress() {
        return mAltPress;
    }

    /**
     * 押下するときにCONTROLキーが押されているかの情報
     */
    public boolean isCtrlPress() {
        return mCtrlPress;
    }
}
