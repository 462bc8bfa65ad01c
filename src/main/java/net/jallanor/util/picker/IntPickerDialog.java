/*
 * Shows an AlertDialog holding a NumberPicker with a unit label, and reports the chosen integer to
 * a CallBack when OK is pressed. One show overload uses the picker's own values directly. The
 * other lists evenly spaced values and maps the picked index back to a value. Title, unit text and
 * callback are read when show runs or OK is pressed, so set them beforehand. The picker field
 * holds the picker from the latest show call, and both OK handlers read it.
 */
package net.jallanor.util.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import net.jallanor.util.R;

public class IntPickerDialog {
    Activity activity;
    NumberPicker picker;
    CallBack mCallBack;
    String unitString = "";
    String title = "";


    public IntPickerDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * maxValue comes before minValue in the parameters. The range is set before the value, so
     * setValue is applied against the new bounds.
     */
    public void show(int defaultValue, int maxValue, int minValue) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_int_picker, null, false);
        TextView unitTextView = view.findViewById(R.id.dialog_int_picker_unit_textview);
        unitTextView.setText(this.unitString);
        picker = view.findViewById(R.id.dialog_int_picker_numberPicker);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(defaultValue);
        // Keeps the picker's inner text field from taking focus, so no soft keyboard opens for
        // typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        alertDialog.setPositiveButton(R.string.util_common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value = picker.getValue();
                if (mCallBack != null) {
                    mCallBack.OnClickListener(value);
                }
            }
        });
        // The cancel button has no listener, so it only closes the dialog.
        alertDialog.setNegativeButton(R.string.util_common_cancel, null);
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * defaultValue is an index into the list, not a displayed number. With base 10, step 5 and
     * size 4, the picker shows 10, 15, 20, 25 on indices 0 to 3, and defaultValue 2 preselects 20.
     */
    public void show(int base, int step, int size, int defaultValue) {
        String[] displayedValues = new String[size];
        for (int i = 0; i < size; i += 1) {
            displayedValues[i] = Integer.toString(i * step + base);
        }
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_int_picker, null, false);
        TextView unitTextView = view.findViewById(R.id.dialog_int_picker_unit_textview);
        unitTextView.setText(this.unitString);
        picker = view.findViewById(R.id.dialog_int_picker_numberPicker);
        picker.setMinValue(0);
        // The range 0..size-1 is set before the labels so it matches displayedValues, which holds
        // exactly size entries.
        picker.setMaxValue(size - 1);
        picker.setDisplayedValues(displayedValues);
        picker.setValue(defaultValue);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        alertDialog.setPositiveButton(R.string.util_common_ok, new OKOnClickListener(base, step));
        alertDialog.setNegativeButton(R.string.util_common_cancel, null);
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Keeps base and step so the OK click can turn the picked index back into a value. Index 2
     * with base 10 and step 5 gives 2 * 5 + 10 = 20.
     */
    class OKOnClickListener implements DialogInterface.OnClickListener {
        int base;
        int step;

        OKOnClickListener(int base, int step) {
            this.base = base;
            this.step = step;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int value = picker.getValue() * step + base;
            if (mCallBack != null) {
                mCallBack.OnClickListener(value);
            }
        }
    }

    public void setOnClickListener(CallBack callBack) {
        mCallBack = callBack;
    }

    public interface CallBack {
        void OnClickListener(int value);
    }

    public void setTitle(int resID) {
        title = activity.getString(resID);
    }

    public void setUnitString(int resID) {
        unitString = activity.getString(resID);
    }
}
