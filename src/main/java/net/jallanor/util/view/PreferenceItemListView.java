/*
 * A preference-style row that picks one value from a list and stores it as a string in the default
 * SharedPreferences. init reads title, summary, key, entries, entryValues and defaultEntry from
 * XML and finds the current index. A click opens ListPickerDialog with the entries. A pick saves
 * the matching entry value, updates mIndex and then calls the listener given to
 * setOnClickListener.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import net.jallanor.util.R;
import net.jallanor.util.picker.ListPickerDialog;

public class PreferenceItemListView extends PreferenceItemView implements View.OnClickListener{

    private String mKey;
    /**
     * mEntries and mEntryValues must line up by index, because the dialog shows mEntries while the
     * picked index is read from mEntryValues.
     */
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    /**
     * Index of the current entry; 0 unless init or a pick changes it.
     */
    private int mIndex;

    private SharedPreferences mPrefs;
    View.OnClickListener userClickListener;


    public PreferenceItemListView(Context context){
        super(context);
    }

    public PreferenceItemListView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public PreferenceItemListView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    @TargetApi(21)
    public PreferenceItemListView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
    }


    @Override
    protected void init(AttributeSet attrs){
        mPrefs= PreferenceManager.getDefaultSharedPreferences(getContext());

        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        setFocusable(true);
        // This calls the superclass directly, because this class's own setOnClickListener only
        // stores a user listener and would not register this as the click handler.
        super.setOnClickListener(this);

        View view= LayoutInflater.from(getContext()).inflate(R.layout.view_preference_item,null);

        titleView=(TextView)view.findViewById(R.id.view_preference_item_title);
        summaryView=(TextView)view.findViewById(R.id.view_preference_item_summary);


        addView(view);

        if(attrs!=null){
            TypedArray array=getContext().obtainStyledAttributes(attrs,R.styleable.PreferenceItemListView,0,0);


            setTitle(array.getString(R.styleable.PreferenceItemListView_title));
            setSummary(array.getString(R.styleable.PreferenceItemListView_summary));

            mKey=array.getString(R.styleable.PreferenceItemListView_key);
            mEntries=array.getTextArray(R.styleable.PreferenceItemListView_entries);
            mEntryValues=array.getTextArray(R.styleable.PreferenceItemListView_entryValues);

            String defEntry=array.getString(R.styleable.PreferenceItemListView_defaultEntry);
            mIndex=0;
            // The stored value is looked up only when defaultEntry is set; without it mIndex stays
            // 0 whatever the preferences hold, and with it entryValues must be present. With
            // entryValues a, b and c, defaultEntry b and a stored c, mIndex becomes 2; a value
            // that matches none leaves 0.
            if(defEntry!=null) {
                String storedValue=mPrefs.getString(mKey,defEntry);

                for(int i=0;i<mEntryValues.length;i++){
                    if(mEntryValues[i].equals(storedValue)){
                        mIndex=i;
                        break;
                    }
                }
            }


            array.recycle();
        }
    }



    @Override
    public void onClick(View v){
        final ListPickerDialog dialog=new ListPickerDialog(getContext());

        dialog.setTitle(titleView.getText().toString());
        dialog.setEntries(mEntries);
        dialog.setOnClickListener(new ListPickerDialog.CallBack() {
            public void OnClickListener(int which){
                // Without a key nothing is saved, but mIndex and the listener still update.
                if(mKey!=null) {
                    String entryValue= mEntryValues[which].toString();
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString(mKey, entryValue);
                    // commit writes synchronously on this thread before the listener runs, so the
                    // listener can read the new value.
                    editor.commit();
                }

                mIndex=which;
                dialog.dismiss();

                if(userClickListener!=null){
                    userClickListener.onClick(PreferenceItemListView.this);
                }

            }
        });
        dialog.show(mIndex);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener){
        this.userClickListener=listener;
    }

}
