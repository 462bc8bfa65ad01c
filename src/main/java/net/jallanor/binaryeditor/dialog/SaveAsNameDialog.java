/*
 * Asks for a save-as file name. The field is prefilled with the text from CalendarUtil's
 * printOneWordString followed by ".txt", and the caller supplies the title string id. On OK, the
 * edited text goes to the listener without validation; cancel does nothing.
 */
package net.jallanor.binaryeditor.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.util.CalendarUtil;

// 名前を付けて保存用のファイル名入力ダイアログ
public class SaveAsNameDialog extends CommonDialog {
    public SaveAsNameDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity, preferenceDataUtil);
    }

    public interface OnSaveAsNameListener {
        void onSaveAsName(String fileName);
    }

    public void show(int titleId, OnSaveAsNameListener listener) {
        UtilAlertDialog dialog = createDialog();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_save_as_name, null);
        EditText editText = layout.findViewById(R.id.dialog_save_as_name_edit_text);
        CalendarUtil calendarUtil = new CalendarUtil();
        // This only sets the default; whatever the user leaves in the field is what OK reports.
        editText.setText(calendarUtil.printOneWordString() + ".txt");
        // リスナー設定
        dialog.create(
                titleId,
                layout,
                R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read at click time, so edits made to the default name are included; an
                        // empty field is passed as an empty string.
                        String fileName = editText.getText().toString();
                        if(listener != null) {
                            listener.onSaveAsName(fileName);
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
