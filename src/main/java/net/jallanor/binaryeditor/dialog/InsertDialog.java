/*
 * Lets the user pick a count with up and down buttons before inserting. mSize is shared by both
 * buttons, the title text and the OK handler, so OK reports whatever value the buttons last left.
 * updateTitle needs mTextView, so show looks up the text view before the first update. Cancel does
 * nothing.
 */
package net.jallanor.binaryeditor.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.dialog.UtilAlertDialog;

// データ挿入ダイアログ
public class InsertDialog extends CommonDialog {
    /**
     * Current count. It is set by show, changed by the buttons and read by OK.
     */
    private int mSize;
    private TextView mTextView;

    public InsertDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity, preferenceDataUtil);
    }

    public interface OnSelectSizeListener {
        void onSelectSize(int size);
    }

    public void show(OnSelectSizeListener listener) {
        // Starts the count at 1.
        show(listener, 1);
    }
    public void show(OnSelectSizeListener listener, int size) {
        // The starting size is not clamped here. show(l, 0) displays 0 until a button is pressed;
        // down then gives -1, which is raised to 1.
        mSize = size;
        UtilAlertDialog dialog = createDialog();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_data_insert, null);
        mTextView = layout.findViewById(R.id.dialog_data_insert_title);
        updateTitle();

        // 上ボタン
        ImageView upButton = layout.findViewById(R.id.dialog_data_insert_up_button);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit on the count.
                mSize ++;
                updateTitle();
            }
        });
        // 下ボタン
        ImageView downButton = layout.findViewById(R.id.dialog_data_insert_down_button);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSize --;
                // Keeps the count at least 1; for example, from 1 a press gives 0, which is reset
                // to 1.
                if(mSize < 1) mSize = 1;
                updateTitle();
            }
        });
        dialog.create(
                R.string.menu_edit_insert,
                layout,
                R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null) {
                            // Sends the count as it stands when OK is pressed.
                            listener.onSelectSize(mSize);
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

    private void updateTitle() {
        // Concatenating with "" turns the int into its decimal text, for example 12 into "12".
        mTextView.setText("" + mSize);
    }
}
