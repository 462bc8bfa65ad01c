/*
 * Drives the edit screen's progress panel: a layout holding a bar, a title, a file name and a
 * "current/max" counter. The constructor finds these views in the given parent and colours them
 * from the background and font colour preferences. setVisibleProgress posts its work to the UI
 * thread, so any thread may call it. setMax and setProgress touch views directly and must run on
 * the UI thread, which is how CustomProgressListener calls them.
 */
package net.jallanor.binaryeditor.screen.editscreen;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;

/**
 * Progress bar of edit screen.
 */
public class BinaryEditProgressSubScreen {

    /** The root layout of progress bar. */
    private LinearLayout mProgressLinearLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressTitle;
    private TextView mProgressFileName;
    private TextView mProgressMinMax;

    private Activity mActivity;
    private PreferenceDataUtil mPreferenceDataUtil;

    public BinaryEditProgressSubScreen(Activity activity, View parentView) {
        mActivity = activity;
        mPreferenceDataUtil = new PreferenceDataUtil(activity);
        //for progress
        mProgressLinearLayout = (LinearLayout) parentView.findViewById(R.id.screen_text_edit_progress_layout);
        // Disable click to progress bar layout.
        mProgressLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });

        // The background comes from the same preference as the editor, so the panel matches the
        // user's colour scheme.
        mProgressLinearLayout.setBackgroundColor(mPreferenceDataUtil.getBackgroundColor());
        mProgressBar = (ProgressBar) parentView.findViewById(R.id.screen_text_edit_progress_bar);

        int fontColor = mPreferenceDataUtil.getFontColor();
        mProgressTitle = (TextView) parentView.findViewById(R.id.screen_text_edit_progress_title);
        mProgressTitle.setTextColor(fontColor);

        mProgressFileName = (TextView) parentView.findViewById(R.id.screen_text_edit_progress_filename);
        mProgressFileName.setTextColor(fontColor);

        mProgressMinMax = (TextView) parentView.findViewById(R.id.screen_text_edit_progress_min_max);
        mProgressMinMax.setTextColor(fontColor);
    }

    /**
     * Sets the maximum of the progress bar.
     * @param max
     */
    public void setMax(int max) {
        mProgressBar.setMax(max);
        // Resets the counter to the start of the new range; for example setMax(500) shows "0/500".
        mProgressMinMax.setText("0/" + max);
    }

    /**
     * Sets the current progress.
     * @param progress
     */
    public void setProgress(int progress) {

        mProgressBar.setProgress(progress);
        // The max is read back from the bar so the counter always matches the last setMax;
        // setProgress(250) with max 500 shows "250/500".
        int max = mProgressBar.getMax();
        mProgressMinMax.setText(progress + "/" + max);

        mProgressBar.invalidate();
        mProgressMinMax.invalidate();
    }

    public boolean isVisible() {
        // Only VISIBLE counts as shown; both INVISIBLE and GONE report false.
        return mProgressLinearLayout.getVisibility() == View.VISIBLE;
    }

    public void setVisibleProgress(final boolean visible, final String title, final String fileName, final boolean indeterminate) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // On show, the counter text is cleared and the bar reset to 0, so values from a
                // previous run never appear before the first update.
                if (visible) {
                    mProgressTitle.setText(title);
                    mProgressTitle.setVisibility(View.VISIBLE);
                    mProgressFileName.setText(fileName);
                    mProgressFileName.setVisibility(View.VISIBLE);
                    mProgressMinMax.setText("");
                    mProgressMinMax.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setIndeterminate(indeterminate);
                    mProgressLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    // Hiding uses GONE on the layout and each child, so the panel takes no space
                    // until it is shown again.
                    mProgressLinearLayout.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mProgressTitle.setVisibility(View.GONE);
                    mProgressFileName.setVisibility(View.GONE);
                    mProgressMinMax.setVisibility(View.GONE);
                }
            }
        });
    }

}
