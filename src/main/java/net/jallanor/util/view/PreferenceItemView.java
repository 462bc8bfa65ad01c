/*
 * Builds a settings row as a vertical LinearLayout that holds a single inflated
 * view_preference_item, and hands its title and summary TextViews to the setters and to
 * subclasses. Every constructor ends in init, the one place a subclass can hook in to read more
 * attributes, after calling super.init.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jallanor.util.R;

/**
 * Settings row with a title and a summary. init runs inside the constructor, before a subclass's
 * field initialisers, so subclasses must not give initialisers to fields that init sets.
 */
public class PreferenceItemView extends LinearLayout{

    /**
     * Null until init has run; protected so subclasses can reach the texts directly.
     */
    protected TextView titleView;
    protected TextView summaryView;

    public PreferenceItemView(Context context){
        super(context);
        init(null);
    }

    public PreferenceItemView(Context context,AttributeSet attrs){
        super(context,attrs);
        init(attrs);
    }

    public PreferenceItemView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public PreferenceItemView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
        init(attrs);
    }

    protected void init(AttributeSet attrs){
        setOrientation(LinearLayout.VERTICAL);

        // With a null parent the inflated root gets no layout params from the layout file; addView
        // then gives it this layout's defaults.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.view_preference_item,null);

        titleView=(TextView)view.findViewById(R.id.view_preference_item_title);
        summaryView=(TextView)view.findViewById(R.id.view_preference_item_summary);

        addView(view);

        // A view built in code passes null attrs, so its title and summary stay empty until the
        // setters are called.
        if(attrs!=null){
            TypedArray array=getContext().obtainStyledAttributes(attrs,R.styleable.PreferenceItemView,0,0);
            // getString gives null for an attribute that is absent, and setText shows that as
            // empty text.
            setTitle(array.getString(R.styleable.PreferenceItemView_title));
            setSummary(array.getString(R.styleable.PreferenceItemView_summary));
            array.recycle();
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setSummary(String summary){
        summaryView.setText(summary);
    }

    public void setTitleColor(int color){
        titleView.setTextColor(color);
    }

    public void setSummaryColor(int color){
        summaryView.setTextColor(color);
    }
}
