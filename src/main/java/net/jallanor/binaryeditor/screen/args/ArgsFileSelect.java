/*
 * Carries a single FileMenuItem value that is fixed at construction and read back through its only
 * getter.
 */
package net.jallanor.binaryeditor.screen.args;

import net.jallanor.binaryeditor.screen.common.FileMenuItem;

public class ArgsFileSelect extends Args {
    private FileMenuItem mFileMenuItem;

    public ArgsFileSelect(FileMenuItem item) {
        mFileMenuItem = item;
    }

    public FileMenuItem getFileMenuItem() {
        return mFileMenuItem;
    }
}
