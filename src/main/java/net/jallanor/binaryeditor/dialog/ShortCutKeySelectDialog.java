/*
 * Captures a shortcut key. mKeyCode, mAltPress and mCtrlPress are seeded by setShortCutKey and
 * overwritten by each key press the dialog sees. updateText shows them in the dialog's text view.
 * On OK, the current values are wrapped in a ShortCutKeyData for the listener. Calling
 * setShortCutKey before show makes the dialog open with the existing shortcut; otherwise it starts
 * from key code 0 with no modifiers.
 */
package net.jallanor.binaryeditor.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.util.HKKeyCodeMap;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.binaryeditor.util.ShortCutKeyData;
import net.jallanor.util.dialog.UtilAlertDialog;

public class ShortCutKeySelectDialog extends CommonDialog {
    /**
     * Captured key state shared by setShortCutKey, the key listener and the OK handler.
     */
    private int mKeyCode;
    private boolean mAltPress;
    private boolean mCtrlPress;

    private TextView mTextView;

    public ShortCutKeySelectDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity, preferenceDataUtil);
    }

    public interface OnShortCutKeyListener {
        void onShortCutKey(ShortCutKeyData shortCutKeyData);
    }

    private void updateText() {
        String text = "";
        // Ctrl is always written before Alt; for example, both held with a key gives "Ctrl + Alt +
        // " followed by HKKeyCodeMap's name for that code.
        if(mCtrlPress) {
            text += "Ctrl + ";
        }
        if(mAltPress) {
            text += "Alt + ";
        }
        text += HKKeyCodeMap.nameOf(mKeyCode);

        mTextView.setText(text);
    }

    /**
     * Only the fields are set here, not the view; show's updateText call makes these values
     * appear.
     */
    public void setShortCutKey(ShortCutKeyData shortCutKeyData) {
        mKeyCode = shortCutKeyData.getKeyCode();
        mAltPress = shortCutKeyData.isAltPress();
        mCtrlPress = shortCutKeyData.isCtrlPress();
    }

    public void show(int title, OnShortCutKeyListener listener) {
        UtilAlertDialog dialog = createDialog();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_short_cut_key_select, null);
        mTextView = (TextView) layout.findViewById(R.id.dialog_short_cut_key_select_text);
        // Must follow the view lookup, since updateText writes to mTextView.
        updateText();

        // リスナー設定
        dialog.create(
                title,
                layout,
                R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Built from the fields at the moment OK is pressed, so it reflects the
                        // last key seen.
                        ShortCutKeyData data = new ShortCutKeyData(mKeyCode, mAltPress, mCtrlPress);
                        if(listener != null) {
                            listener.onShortCutKey(data);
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

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are recorded, so the matching key-up does not overwrite or
                // repeat the capture.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    mKeyCode = event.getKeyCode();
                    mAltPress = event.isAltPressed();
                    mCtrlPress = event.isCtrlPressed();
                    updateText();
                }

                // Returning false leaves the key unconsumed, so the dialog's own handling still
                // runs for it.
                return false;
            }
        });

        showDialog();
    }
}
