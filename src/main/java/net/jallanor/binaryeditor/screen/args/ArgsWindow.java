/*
 * Bundles a checked position with a list of BinaryFileData entries. The list reference is stored
 * and returned exactly as given, so any change made through it by the caller or by a reader is
 * seen by both sides.
 */
package net.jallanor.binaryeditor.screen.args;

import java.util.ArrayList;

import net.jallanor.binaryeditor.screen.BinaryFileData;

public class ArgsWindow extends Args {
    private int mCheckedPosition;
    private ArrayList<BinaryFileData> mBinaryFileDataList;

    public ArgsWindow(int checkedPosition, ArrayList<BinaryFileData> binaryFileDataList) {
        mCheckedPosition = checkedPosition;
        mBinaryFileDataList = binaryFileDataList;
    }

    public int getCheckPosition() {
        return mCheckedPosition;
    }

    public ArrayList<BinaryFileData> getBinaryFileDataList() {
        return mBinaryFileDataList;
    }
}
