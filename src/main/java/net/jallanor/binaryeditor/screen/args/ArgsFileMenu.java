/*
 * Wraps a single FileInfo given at construction and hands it back through its getter.
 */
package net.jallanor.binaryeditor.screen.args;

import net.jallanor.binaryeditor.screen.common.FileInfo;

public class ArgsFileMenu {
    private FileInfo mFileInfo;

    public ArgsFileMenu(FileInfo fileInfo) {
        mFileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }
}
