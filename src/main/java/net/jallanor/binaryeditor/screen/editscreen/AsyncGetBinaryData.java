/*
 * Reads the whole buffer of a BinaryEditView on a background thread and passes the bytes to a
 * completion listener. The three-argument start stores that listener before calling the base
 * start, so run always sees it. run calls getBinaryData with the progress listener and then calls
 * onComplete on that same background thread.
 */
package net.jallanor.binaryeditor.screen.editscreen;

import net.jallanor.binaryeditor.screen.BinaryEditScreen;
import net.jallanor.binaryeditor.screen.OnAsyncGetBinaryDataListener;
import net.jallanor.binaryeditor.view.BinaryEditView;
import net.jallanor.binaryeditor.view.ProgressListener;

/**
 * Get binary data by progress listener.
 */
public class AsyncGetBinaryData extends AsyncBinaryData {

    private OnAsyncGetBinaryDataListener mOnAsyncGetBinaryDataListener;
    private BinaryEditScreen binaryEditScreen;

    public AsyncGetBinaryData(BinaryEditScreen binaryEditScreen) {
        this.binaryEditScreen = binaryEditScreen;
    }

    @Override
    public void run() {
        byte[] data = getBinaryEditView().getBinaryData(getProgressListener());
        // Reading the field once into a local means the same value is both null-checked and
        // called.
        OnAsyncGetBinaryDataListener listener = mOnAsyncGetBinaryDataListener;
        if (listener != null) {
            listener.onComplete(data);
        }
    }

    public void start(BinaryEditView binaryEditView,ProgressListener progressListener, OnAsyncGetBinaryDataListener onAsyncGetBinaryDataListener) {
        mOnAsyncGetBinaryDataListener = onAsyncGetBinaryDataListener;
        super.start(binaryEditView, progressListener);
    }
}
