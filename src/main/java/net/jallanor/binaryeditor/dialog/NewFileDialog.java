/*
 * Asks for a new file name, using the same layout as the save-as dialog and prefilling the field
 * with an optional earlier name. On OK, the field's text goes to the listener unchecked. Cancel
 * does nothing.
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

// 新規作成時のファイル入力ダイアログ
public class NewFileDialog extends CommonDialog {
    public NewFileDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity, preferenceDataUtil);
    }

    public interface OnNewFileListener {
        void onNewFile(String fileName);
    }

    public void show(OnNewFileListener listener) {
        // With no earlier name, the field starts empty.
        show(listener, "");
    }
    public void show(OnNewFileListener listener, String beforeFileName) {
        UtilAlertDialog dialog = createDialog();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_save_as_name, null);
        EditText editText = layout.findViewById(R.id.dialog_save_as_name_edit_text);
        editText.setText(beforeFileName);
        // リスナー設定
        dialog.create(
                R.string.menu_file_new,
                layout,
                R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This local shadows the method parameter and holds the current field
                        // text, not the prefilled name.
                        String beforeFileName = editText.getText().toString();
                        if(listener != null) {
                            // The text is passed as is; an empty or unchanged name still reaches
                            // the listener.
                            listener.onNewFile(beforeFileName);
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
