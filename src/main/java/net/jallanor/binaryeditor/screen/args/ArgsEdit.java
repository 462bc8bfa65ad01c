/*
 * Holds an undo count and a selecting flag, both set once in the constructor and only read
 * afterward through the two getters.
 */
package net.jallanor.binaryeditor.screen.args;

public class ArgsEdit extends Args {
    private int mUndoCount;
    private boolean mSelecting;

    public ArgsEdit(int undoCount, boolean selecting) {
        mUndoCount = undoCount;
        mSelecting = selecting;
    }

    public int getUndoCount() {
        return mUndoCount;
    }

    public boolean isSelect() {
        return mSelecting;
    }
}
