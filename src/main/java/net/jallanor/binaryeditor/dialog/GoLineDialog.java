/*
 * Asks for a line number in a text field. On OK, non-empty text is parsed as a long and passed to
 * the listener. Empty text, or a null listener, reports nothing; cancel does nothing.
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

// 行番号でカーソル移動するダイアログ
public class GoLineDialog extends CommonDialog {
    public GoLineDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity, preferenceDataUtil);
    }

    public interface OnJumpListener {
        void onJump(long lineNo);
    }

    public void show(OnJumpListener listener) {
        UtilAlertDialog dialog = createDialog();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_line_no, null);

        EditText editText = layout.findViewById(R.id.dialog_line_no_edit_text);
        dialog.create(
                R.string.menu_edit_go_line,
                layout,
                R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dataStr = editText.getText().toString();
                        // 値をチェック
                        if(listener != null && dataStr != null && dataStr.length() > 0) {
                            // This value stays if parsing fails. For example, "12a", or a number
                            // beyond the long range, reaches onJump as Long.MAX_VALUE, while "-5"
                            // arrives as -5.
                            long lineNo = Long.MAX_VALUE;
                            try {
                                lineNo = Long.parseLong(dataStr);
                            }catch (Exception e) {
                            }
                            // The line number is passed without any range check; the listener must
                            // handle out-of-range values.
                            listener.onJump(lineNo);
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
