/*
 * Lists the edit actions, from undo and the paste and copy variants to the line and offset jumps.
 */
package net.jallanor.binaryeditor.screen.common;

public enum EditMenuItem {
    UNDO,
    PASTE,
    PASTE_OVERWRITE,
    COPY,
    COPY_AS_TEXT,
    CUT,
    INSERT,
    GO_LINE,
    GO_OFFSET
}
