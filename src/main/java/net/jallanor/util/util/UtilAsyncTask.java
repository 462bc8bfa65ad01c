/*
 * Runs a caller's per-step work a fixed number of times on a background thread while a progress
 * dialog counts the steps. onPreExecute shows the dialog with loopCount as its maximum and a
 * button that sets the cancelled flag. doInBackground calls onLoop for each index, advancing the
 * bar and checking the flag after each step, and onPostExecute calls onEnd and then dismisses the
 * dialog.
 */
package net.jallanor.util.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.jallanor.util.dialog.UtilProgressDialog;

public class UtilAsyncTask extends AsyncTask<String, Void, ArrayList<Object>>{
    /**
     * Checked after each step, so a cancel takes effect only once the current onLoop call has
     * returned.
     */
    boolean cancelled;
    CallBack callBack;
    Context context;
    ArrayList<Object> items;
    UtilProgressDialog progressDialog;
    int loopCount;
    int option;
    int titleResId;
    int messageResId;

    public interface CallBack {
        void onLoop(UtilAsyncTask task, ArrayList<Object> items, int loopIndex);
        void onEnd();
    }

    public UtilAsyncTask(Context context, ArrayList<Object> items, CallBack callBack, int titleResId, int messageResId, int option, int loopCount) {
        super();

        this.cancelled = false;
        this.context = context;
        this.items = items;
        this.callBack = callBack;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        this.loopCount = loopCount;
        this.option = option;
    }

    @Override
    protected ArrayList<Object> doInBackground(String... params) {

        long lStart=System.currentTimeMillis();

        int i = 0;
        for (i = 0; i < loopCount; i++) {
            if( callBack != null ) {
                callBack.onLoop(this, items, i);
            }
            // Advance by one per pass, so the total reaches loopCount.
            progressDialog.incrementProgressBy(1);

            if( cancelled ) {
                break;
            }
        }
        if( ! cancelled ) {
            // show the dialog for at least one second
            long lDiff = System.currentTimeMillis() - lStart;
            // A 300 ms run sleeps the remaining 700 ms; a run of 1000 ms or more does not sleep.
            if (lDiff < 1000) {
                lDiff = 1000 - lDiff;
            } else {
                lDiff = 0;
            }
            try {
                Thread.sleep(lDiff);
            } catch (InterruptedException e) {
            }
        }

        // The result is always null; the items list handed to every onLoop call is the only data
        // passed through.
        return null;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel(), once doInBackground has
        // returned.
        cancelled = true;
    }

    @Override
    protected void onPostExecute(ArrayList<Object> result) {
        if (callBack != null) {
            callBack.onEnd();
        }
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelled = true;
            }
        };
        progressDialog = new UtilProgressDialog(context);
        progressDialog.create(titleResId, messageResId, loopCount, option, listener);
        progressDialog.show();
    }

    /**
     * Lets onLoop add progress on top of the one step added per pass; onPreExecute must already
     * have created the dialog.
     */
    public void incrementProgress(int progress) {
        progressDialog.incrementProgressBy(progress);
    }
}
