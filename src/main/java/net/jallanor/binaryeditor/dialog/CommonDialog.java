/*
 * Base for the editor's dialogs: it passes the activity up to the library dialog class and keeps
 * the given PreferenceDataUtil in a private field.
 */
package net.jallanor.binaryeditor.dialog;

import android.app.Activity;

import net.jallanor.binaryeditor.util.PreferenceDataUtil;

// ダイアログの基底クラス
public class CommonDialog extends net.jallanor.util.dialog.CommonDialog {
    private PreferenceDataUtil mPreferenceDataUtil;

    public CommonDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity);
        mPreferenceDataUtil = preferenceDataUtil;
    }
}
