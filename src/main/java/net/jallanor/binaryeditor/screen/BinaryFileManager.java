/*
 * Creates editor pages and tracks each one it creates. createNewBinaryFileData inflates a page
 * layout, wires up its edit view and registers the resulting BinaryFileData in an ordered list.
 * The other methods find, index or drop entries by reference identity, never by equals.
 */
package net.jallanor.binaryeditor.screen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.view.BinaryEditView;

public class BinaryFileManager {
    private ArrayList<BinaryFileData> mBinaryFileDataList = new ArrayList<BinaryFileData>();
    private Activity mActivity;

    public BinaryFileManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Removes only the first entry that is the same object as data, and does nothing when data is
     * not in the list.
     */
    public void closeBinaryFileData(BinaryFileData data) {
        for (int index = 0; index < mBinaryFileDataList.size(); index++) {
            if (mBinaryFileDataList.get(index) == data) {
                mBinaryFileDataList.remove(index);
                return;
            }
        }
    }

    public BinaryFileData createNewBinaryFileData() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflating with a null parent leaves the page unattached; BinaryFileData.setParent places
        // it later.
        View rootView = inflater.inflate(R.layout.frame_text_edit, null);
        BinaryEditView binaryEditView = (BinaryEditView) rootView.findViewById(R.id.screen_text_edit_hy_text_edit_view);
        // Pointing every focus direction at the edit view itself keeps key-driven focus moves on
        // the editor.
        binaryEditView.setNextFocusUpId(R.id.screen_text_edit_hy_text_edit_view);
        binaryEditView.setNextFocusDownId(R.id.screen_text_edit_hy_text_edit_view);
        binaryEditView.setNextFocusRightId(R.id.screen_text_edit_hy_text_edit_view);
        binaryEditView.setNextFocusLeftId(R.id.screen_text_edit_hy_text_edit_view);
        binaryEditView.setNextFocusForwardId(R.id.screen_text_edit_hy_text_edit_view);

        final BinaryFileData data = new BinaryFileData(rootView, binaryEditView);
        mBinaryFileDataList.add(data);


        return data;
    }

    /**
     * Matches on the root view, so pass the page's root rather than the inner edit view; returns
     * null when nothing matches.
     */
    public BinaryFileData getBinaryFileData(View view) {
        for (int index = 0; index < mBinaryFileDataList.size(); index++) {
            if (mBinaryFileDataList.get(index).getRootView() == view) {
                return mBinaryFileDataList.get(index);
            }
        }
        return null;
    }

    /**
     * Returns the position in list order, or -1 when the page is not registered.
     */
    public int searchIndex(BinaryFileData binaryFileData) {
        for (int index = 0; index < mBinaryFileDataList.size(); index++) {
            if (mBinaryFileDataList.get(index) == binaryFileData) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the manager's own list, so changes made to it change what the manager tracks.
     */
    public ArrayList<BinaryFileData> getBinaryFileDataList() {
        return mBinaryFileDataList;
    }
}
