/*
 * Adds an int setting to the title-and-summary row of the base class. init first lets the base
 * build the row, then reads the key, the bounds and the default from the XML attributes; these
 * fields are set before any click can arrive. A click reads the stored value, clamps it and shows
 * the picker. The chosen value leaves only through changeListener: the view never writes the
 * preference itself.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceManager;

import net.jallanor.util.R;
import net.jallanor.util.picker.IntPickerDialog;

/**
 * Preference row for an int between minValue and maxValue. A click opens an IntPickerDialog at
 * the value stored under key (defaultValue when none), and OK reports the chosen value through
 * OnChangeValueListener; the listener stores it under key.
 */
public class PreferenceItemUpDownView extends PreferenceItemView implements View.OnClickListener{

    // Set in init, which runs before field initialisers, so none of these has one.
    private String mKey;
    /**
     * A view built without attributes keeps min, max and default at 0 and a null key; a missing
     * attribute in XML also gives 0.
     */
    private int mMinValue;
    private int mMaxValue;
    private int mDefaultValue;

    /**
     * Null until setOnChangeValueListener is called; an OK with no listener drops the chosen
     * value.
     */
    OnChangeValueListener changeListener;

    public interface OnChangeValueListener{
        void onChangeValue(int value);
    }

    public PreferenceItemUpDownView(Context context){
        super(context);
    }

    public PreferenceItemUpDownView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public PreferenceItemUpDownView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    @TargetApi(21)
    public PreferenceItemUpDownView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
    }

    @Override
    protected void init(AttributeSet attrs){
        // super.init must run first: it inflates the row and sets the title and summary from the
        // same attributes.
        super.init(attrs);
        setOnClickListener(this);

        if(attrs!=null){
            TypedArray array=getContext().obtainStyledAttributes(attrs,R.styleable.PreferenceItemUpDownView,0,0);
            mKey=array.getString(R.styleable.PreferenceItemUpDownView_key);
            mMinValue=array.getInteger(R.styleable.PreferenceItemUpDownView_minValue,0);
            mMaxValue=array.getInteger(R.styleable.PreferenceItemUpDownView_maxValue,0);
            mDefaultValue=array.getInteger(R.styleable.PreferenceItemUpDownView_defaultValue,0);
            // The TypedArray goes back to the pool after all four reads; it must not be read after
            // this.
            array.recycle();
        }
    }

    /**
     * The stored value is read at each click, so a value stored by the listener or reset
     * elsewhere is the one the picker starts from. It is brought within min and max first:
     * NumberPicker wraps a value out of range, which can leave it below min.
     */
    @Override
    public void onClick(View v){
        int current=PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(mKey,mDefaultValue);
        // For example, with min 1 and max 16, a stored 20 becomes 16 and a stored 0 becomes 1.
        current=Math.max(mMinValue,Math.min(mMaxValue,current));
        // The cast needs the view to have been inflated with an Activity as its context; any other
        // context throws ClassCastException here.
        IntPickerDialog dialog=new IntPickerDialog((Activity)getContext());
        dialog.setOnClickListener(new IntPickerDialog.CallBack() {
            @Override
            public void OnClickListener(int value){
                if(changeListener!=null){
                    changeListener.onChangeValue(value);
                }
            }
        });
        dialog.show(current,mMaxValue,mMinValue);
    }

    public void setOnChangeValueListener(OnChangeValueListener listener){
        this.changeListener=listener;
    }
}
