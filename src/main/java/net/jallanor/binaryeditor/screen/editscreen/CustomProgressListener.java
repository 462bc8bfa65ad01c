/*
 * Turns progress callbacks from a background load or save into updates of the edit screen's
 * progress panel. onStart records the maximum and the start time and posts setMax to the UI
 * thread. onProgress forwards at most about one update per second. onStop forces a final update at
 * the maximum, keeps a very short run on screen a little longer, then hides the panel. onError
 * shows an alert dialog unless the activity is finishing.
 */
package net.jallanor.binaryeditor.screen.editscreen;

import android.app.Activity;

import java.util.Calendar;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.BinaryEditScreen;
import net.jallanor.binaryeditor.view.ProgressListener;
import net.jallanor.util.dialog.UtilAlertDialog;

/**
 * Do progress action for binary edit view.
 */
public class CustomProgressListener implements ProgressListener {

    /**
     * Time in milliseconds of the last forwarded update; onStart sets it, and onProgress compares
     * against it to throttle.
     */
    private long mTimeOut = 0;
    private long mStartTime;
    private int mMax;
    private BinaryEditScreen binaryEditScreen;

    public CustomProgressListener(BinaryEditScreen binaryEditScreen) {
        this.binaryEditScreen = binaryEditScreen;
    }

    @Override
    public void onProgress(final int progress) {

        long time = Calendar.getInstance().getTimeInMillis();
        // If the last update was at 10000 ms, a call at 10800 is dropped and one at 11001 is
        // forwarded; because onStart sets this to the start time, updates in the first second are
        // dropped.
        if (mTimeOut + 1 * 1000 < time) {
            mTimeOut = time;
            updateProgress(progress);
        }
    }

    @Override
    public void onStart(final int max) {
        mMax = max;
        mStartTime =  mTimeOut = Calendar.getInstance().getTimeInMillis();
        binaryEditScreen.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                binaryEditScreen.getBinaryEditProgressSubScreen().setMax(max);
            }
        });
    }

    @Override
    public void onStop() {
        // Always pushes the bar to the maximum, so a throttled final step still shows as complete.
        updateProgress(mMax);
        // A run that finished in under a second sleeps for two seconds on the calling thread, so
        // the panel can be seen before it is hidden.
        if (Calendar.getInstance().getTimeInMillis() - mStartTime < 1000) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Can be called directly from this thread because setVisibleProgress posts its own work to
        // the UI thread.
        binaryEditScreen.getBinaryEditProgressSubScreen().setVisibleProgress(false, "", "", false);
    }

    private void updateProgress(final int progress) {
        binaryEditScreen.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                binaryEditScreen.getBinaryEditProgressSubScreen().setProgress(progress);
                // The screen is refreshed with every forwarded step, so partly loaded data shows
                // while the work goes on.
                binaryEditScreen.updateScreen();
            }
        });
    }

    @Override
    public void onError(final Error error) {
        binaryEditScreen.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Activity activity = binaryEditScreen.getActivity();
                // A finishing activity gets no dialog.
                if (!activity.isFinishing()) {
                    String title = activity.getString(R.string.error_dialog_title);
                    String baseMessage = activity.getString(R.string.error_dialog_title);
                    // Out-of-memory errors get their own message string; every other Error keeps
                    // the default set just above.
                    if (error instanceof OutOfMemoryError) {
                        baseMessage = activity.getString(R.string.error_dialog_no_memory_msg);
                    }
                    UtilAlertDialog dialog = new UtilAlertDialog(activity);
                    dialog.create(title, baseMessage);
                    dialog.show();
                }
            }
        });
    }

}
