/*
 * Runs work against a BinaryEditView on a new background thread. start saves the view and the
 * progress listener into fields that the subclass's run reads through the getters, then starts a
 * new Thread on this object. Each call makes a fresh thread; an earlier thread is not stopped,
 * only its reference is dropped.
 */
package net.jallanor.binaryeditor.screen.editscreen;

import net.jallanor.binaryeditor.view.BinaryEditView;
import net.jallanor.binaryeditor.view.ProgressListener;

public abstract class AsyncBinaryData implements Runnable {

    private BinaryEditView mBinaryEditView;

    private ProgressListener mProgressListener;

    private Thread mThread;

    public void start(BinaryEditView binaryEditView, ProgressListener progressListener) {
        mBinaryEditView = binaryEditView;
        mProgressListener = progressListener;
        if (mThread != null) {
            mThread = null;
        }
        mThread = new Thread(this);
        mThread.start();
    }

    protected BinaryEditView getBinaryEditView() {
        return mBinaryEditView;
    }

    protected ProgressListener getProgressListener() {
        return mProgressListener;
    }

}
