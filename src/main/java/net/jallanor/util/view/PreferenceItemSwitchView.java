/*
 * A preference-style row with a Switch bound to a boolean in the default SharedPreferences. init
 * loads the state from the preferences, or from the XML value when nothing is stored, and picks
 * the summary_on or summary_off text. CustomOnCheckedChangeListener then saves each change, swaps
 * the summary and tells OnChangeSwitchListener. While the view is off the window the listener is
 * detached and the checked state is held in mDetachingSwitchChecked, which onAttachedToWindow puts
 * back before reattaching.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import net.jallanor.util.R;

public class PreferenceItemSwitchView extends PreferenceItemView{

    Switch switchView;

    String summaryOn;
    String summaryOff;

    String key;

    private SharedPreferences mPrefs;
    /**
     * Checked state to restore on the next attach. It stays false when init had no attrs, so the
     * first attach then unchecks the switch unless setCheck ran first.
     */
    private boolean mDetachingSwitchChecked;

    OnChangeSwitchListener changeListener;

    /**
     * One listener instance, reused on every attach.
     */
    CustomOnCheckedChangeListener checkedListener=new CustomOnCheckedChangeListener();



    public PreferenceItemSwitchView(Context context){
        super(context);
    }

    public PreferenceItemSwitchView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public PreferenceItemSwitchView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    @TargetApi(21)
    public PreferenceItemSwitchView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
    }


    @Override
    protected void init(AttributeSet attrs){

        mPrefs= PreferenceManager.getDefaultSharedPreferences(getContext());
        setOrientation(LinearLayout.VERTICAL);
        View view= LayoutInflater.from(getContext()).inflate(R.layout.view_preference_item_switch,null);

        titleView=(TextView)view.findViewById(R.id.view_preference_item_switch_title);
        summaryView=(TextView)view.findViewById(R.id.view_preference_item_switch_summary);
        switchView=(Switch)view.findViewById(R.id.view_preference_item_switch_switch);

        addView(view);


        // checklisterをしっかりきる
        switchView.setOnCheckedChangeListener(null);

        Drawable background=getBackground();
        if(background!=null){
            // newDrawable builds a separate instance from the background's constant state, so the
            // switch does not share the row's drawable object.
            Drawable ds=background.getConstantState().newDrawable();
            switchView.setBackground(ds);
        }

        if(attrs!=null){
            TypedArray array=getContext().obtainStyledAttributes(attrs,R.styleable.PreferenceItemSwitchView,0,0);
            setTitle(array.getString(R.styleable.PreferenceItemSwitchView_title));
            key=array.getString(R.styleable.PreferenceItemSwitchView_key);
            if(key!=null) {
                // sp->check
                boolean defaultSw=array.getBoolean(R.styleable.PreferenceItemSwitchView_value,false);
                // The listener is still null here, so loading the state neither writes it back nor
                // calls changeListener.
                boolean isCheck=mPrefs.getBoolean(key,defaultSw);
                switchView.setChecked(isCheck);
            }
            mDetachingSwitchChecked=switchView.isChecked();


            summaryOn=array.getString(R.styleable.PreferenceItemSwitchView_summary_on);
            summaryOff=array.getString(R.styleable.PreferenceItemSwitchView_summary_off);

            if(switchView.isChecked()) {
                setSummary(summaryOn);
            }
            else{
                setSummary(summaryOff);
            }

            array.recycle();
        }

        // The listener is attached only after the initial state and summary are set.
        switchView.setOnCheckedChangeListener(checkedListener);

    }

    //
    // listener & checked
    //
    class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
            // Without a key the change is not saved, but the summary and listener still update.
            if(key!=null) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(key, isChecked);
                editor.commit();
            }
            if(isChecked){
                setSummary(summaryOn);
            }
            else{
                setSummary(summaryOff);
            }
            // changeListener sees the new value after it has been committed and the summary has
            // changed.
            if (changeListener != null) {
                changeListener.onChangeSwitcher(isChecked);
            }
        }
    }


    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();

        Switch switchView=(Switch)this.switchView;
        // setChecked runs before the listener is reattached, so restoring the state saves and
        // notifies nothing.
        switchView.setChecked(mDetachingSwitchChecked);
        switchView.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        Switch switchView=(Switch)this.switchView;
        // With the listener removed, setChecked calls made while detached, including setCheck,
        // neither save nor notify.
        mDetachingSwitchChecked=switchView.isChecked();
        switchView.setOnCheckedChangeListener(null);
    }

    public boolean isCheck(){
        return switchView.isChecked();
    }

    /**
     * This also updates the held state, so the next attach keeps it. While attached, a real change
     * goes through the listener, which saves it and notifies changeListener.
     */
    public void setCheck(boolean check){
        mDetachingSwitchChecked=check;
        switchView.setChecked(check);
    }

    //
    // listener & checked
    //
    public interface OnChangeSwitchListener{
        void onChangeSwitcher(boolean check);
    }

    public void setOnChangeSwitchListener(OnChangeSwitchListener listener){
        this.changeListener=listener;
    }

}
