/*
 * A preference-style row showing a title, a summary and an image, built from an inflated layout
 * inside this vertical LinearLayout. init, an override from PreferenceItemView, inflates the
 * layout, keeps its three child views and applies the XML attributes. setImage and getImageView
 * change the picture afterwards.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import net.jallanor.util.R;

public class PreferenceItemImageView extends PreferenceItemView{

    ImageView imageView;
    String key;

    private SharedPreferences mPrefs;
    private boolean mDetachingSwitchChecked;



    public PreferenceItemImageView(Context context){
        super(context);
    }

    public PreferenceItemImageView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public PreferenceItemImageView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    @TargetApi(21)
    public PreferenceItemImageView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
    }


    @Override
    protected void init(AttributeSet attrs){

        mPrefs= PreferenceManager.getDefaultSharedPreferences(getContext());
        setClickable(true);
        setFocusable(true);
        setOrientation(LinearLayout.VERTICAL);
        // The layout is inflated with no parent, so the root's own layout_ attributes are dropped
        // and addView gives it this layout's default params.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.view_preference_item_image,null);

        // titleView and summaryView are inherited fields; they are set here before setTitle and
        // setSummary run below.
        titleView=(TextView)view.findViewById(R.id.view_preference_item_image_title);
        summaryView=(TextView)view.findViewById(R.id.view_preference_item_image_summary);
        imageView=(ImageView)view.findViewById(R.id.view_preference_item_image_image);

        addView(view);
        if(attrs!=null){

            // The TypedArray must be recycled once it has been read, which the end of this block
            // does; nothing may read it after that.
            TypedArray array=getContext().obtainStyledAttributes(attrs,R.styleable.PreferenceItemImageView,0,0);
            setTitle(array.getString(R.styleable.PreferenceItemImageView_title));
            setSummary(array.getString(R.styleable.PreferenceItemImageView_summary));

            key=array.getString(R.styleable.PreferenceItemSwitchView_key);

            // ないと0が帰ってくる。
            int image=array.getResourceId(R.styleable.PreferenceItemImageView_image,0);
            // When the image attribute is absent, the image the layout itself sets is kept.
            if(image!=0){
                imageView.setImageResource(image);
            }

            array.recycle();
        }

    }

    public ImageView getImageView(){
        return imageView;
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    /**
     * resourceId is a drawable resource id, applied the same way as the image attribute.
     */
    public void setImage(int resourceId){
        imageView.setImageResource(resourceId);
    }

}
