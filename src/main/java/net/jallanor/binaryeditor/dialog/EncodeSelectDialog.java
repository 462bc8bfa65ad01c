/*
 * Fills the list dialog with four encoding entries whose ids 0 to 3 equal their positions. None is
 * marked checked. Tapping one passes its position and ItemData to the listener and closes the
 * dialog.
 */
package net.jallanor.binaryeditor.dialog;

import android.app.Activity;

import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;

public class EncodeSelectDialog extends CommonListDialog {
    public EncodeSelectDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity, preferenceDataUtil);
    }

    public void show(OnItemSelectListener listener) {
        super.show(R.string.screen_setting_view_encode_ascii_title, listener);
    }

    @Override
    protected void populateItems(ArrayList<ItemData> items) {
        // Ids follow the insertion order, so a caller can switch on either getID() or the reported
        // position.
        items.add(new ItemData(0, false, getString2(R.string.screen_setting_view_encode_ascii_list_utf_8)));
        items.add(new ItemData(1, false, getString2(R.string.screen_setting_view_encode_ascii_list_utf_16)));
        items.add(new ItemData(2, false, getString2(R.string.screen_setting_view_encode_ascii_list_utf_sjis)));
        items.add(new ItemData(3, false, getString2(R.string.screen_setting_view_encode_ascii_list_utf_euc)));
    }
}
