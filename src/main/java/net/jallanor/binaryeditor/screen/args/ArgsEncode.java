/*
 * Pairs a FileMenuItem with an untyped extra object. Both are set only in the constructor, so
 * callers must know and cast the extra's real type themselves.
 */
package net.jallanor.binaryeditor.screen.args;

import net.jallanor.binaryeditor.screen.common.FileMenuItem;

public class ArgsEncode extends Args {
    private FileMenuItem mFileMenuItem;
    private Object mExtra;

    public ArgsEncode(FileMenuItem item, Object extra) {
        mFileMenuItem = item;
        mExtra = extra;
    }

    public Object getExtra() {
        return mExtra;
    }

    public FileMenuItem getFileMenuItem() {
        return mFileMenuItem;
    }
}
