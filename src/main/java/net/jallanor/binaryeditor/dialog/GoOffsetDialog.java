/*
 * Asks for an offset as text, with a checkbox choosing the reference point. On OK, non-empty text
 * and the checkbox state go to the listener unparsed, so number format and validation are left to
 * the listener. Empty text or a null listener reports nothing; cancel does nothing.
 */
package net.jallanor.binaryeditor.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.dialog.UtilAlertDialog;

// オフセットアドレス系でカーソル移動するダイアログ
public class GoOffsetDialog extends CommonDialog {
    public GoOffsetDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity, preferenceDataUtil);
    }

    public interface OnJumpListener {
        /**
         * The raw text is passed on unparsed; fromStart tells whether it counts from the start of
         * the file or from the cursor.
         */
        void onOffset(boolean fromStart, String offsetStr);
    }

    public void show(OnJumpListener listener) {
        UtilAlertDialog dialog = createDialog();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_offset, null);

        EditText editText = layout.findViewById(R.id.dialog_offset_edit_text);
        CheckBox checkBox = layout.findViewById(R.id.dialog_offset_checkBox);
        dialog.create(
                R.string.menu_edit_go_offset,
                layout,
                R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String offsetStr = editText.getText().toString();
                        // 値をチェック
                        if(listener != null && offsetStr != null && offsetStr.length() > 0) {
                            // The checkbox is read at the moment OK is pressed, not when the
                            // dialog opens.
                            boolean fromStart = checkBox.isChecked();
                            listener.onOffset(fromStart, offsetStr);
                        }
                    }
                },
                R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );

        showDialog();
    }
}
