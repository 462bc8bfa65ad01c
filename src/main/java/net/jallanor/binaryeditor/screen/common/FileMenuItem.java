/*
 * Lists the file actions, from creating a new file through saving and printing to closing.
 */
package net.jallanor.binaryeditor.screen.common;

public enum FileMenuItem {
    NEW,
    EDIT_FOLDER,
    OPEN_FILE,
    SAVE,
    SAVE_AD_NAME,
    PRINT,
    CLOSE
}
