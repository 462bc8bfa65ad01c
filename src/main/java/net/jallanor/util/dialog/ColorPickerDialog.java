/*
 * Builds the picker's layout in code each time show is called: a preview strip on top, then a
 * label and a 0-255 SeekBar for each channel. Every bar change rebuilds mColor from all four bars,
 * so the colour reported is always the one the preview shows. OK reports mColor to the listener.
 * The Cancel button and the dialog's own cancel both report onCancel, and the listener may be
 * null.
 */
package net.jallanor.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.jallanor.util.R;

/**
 * Lets the user set the alpha, red, green and blue of a colour with four bars. The preview shows
 * the colour as it is set, and OK reports it as one ARGB int.
 */
public class ColorPickerDialog {
    private Activity mActivity;
    /**
     * Starts as the initial colour and is overwritten on every bar change; OK reports it, while a
     * cancel simply leaves it unused.
     */
    private int mColor;
    private OnSelectColorListener mListener;

    private View mPreviewView;
    /**
     * Indexed 0 alpha, 1 red, 2 green, 3 blue, which is the argument order of Color.argb.
     */
    private SeekBar[] mSeekBars = new SeekBar[4];

    public interface OnSelectColorListener {
        void onOk(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    public ColorPickerDialog(Activity activity, int initialColor, OnSelectColorListener listener) {
        mActivity = activity;
        mColor = initialColor;
        mListener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        mPreviewView = new View(mActivity);
        mPreviewView.setBackgroundColor(mColor);
        // The preview spans the full width and is three paddings tall, 48 dp at any density (96 px
        // at density 2.0).
        layout.addView(mPreviewView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3));

        // Bar order: alpha, red, green, blue; each holds one 0-255 channel of the colour.
        String[] labels = {"A", "R", "G", "B"};
        int[] values = {Color.alpha(mColor), Color.red(mColor), Color.green(mColor), Color.blue(mColor)};
        for (int i = 0; i < 4; i++) {
            TextView label = new TextView(mActivity);
            label.setText(labels[i]);
            layout.addView(label);
            mSeekBars[i] = new SeekBar(mActivity);
            mSeekBars[i].setMax(255);
            // The progress is set before the listener is attached on the next line. Otherwise
            // onProgressChanged would fire while the later bars are still null and fail reading
            // them.
            mSeekBars[i].setProgress(values[i]);
            mSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reads all four bars, not just the one that moved; for example, bars at 255,
                    // 255, 0, 0 give 0xFFFF0000, opaque red.
                    mColor = Color.argb(mSeekBars[0].getProgress(), mSeekBars[1].getProgress(),
                            mSeekBars[2].getProgress(), mSeekBars[3].getProgress());
                    mPreviewView.setBackgroundColor(mColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(mSeekBars[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(layout);
        builder.setPositiveButton(R.string.util_common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mColor here is the last bar position, or the initial colour if no bar was moved.
                if (mListener != null) mListener.onOk(ColorPickerDialog.this, mColor);
            }
        });
        builder.setNegativeButton(R.string.util_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) mListener.onCancel(ColorPickerDialog.this);
            }
        });
        // Back and a touch outside close the dialog without a button; they count as cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) mListener.onCancel(ColorPickerDialog.this);
            }
        });
        // The dialog that AlertDialog.Builder.show creates is not kept, so this class has no way
        // to close it later.
        builder.show();
    }
}
