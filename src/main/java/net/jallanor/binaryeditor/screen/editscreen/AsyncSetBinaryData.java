/*
 * Loads a given byte array into a BinaryEditView on a background thread, reporting through the
 * progress listener. start stores the array before the base start launches the thread, so run sees
 * it. This class itself gives no completion callback.
 */
package net.jallanor.binaryeditor.screen.editscreen;

import net.jallanor.binaryeditor.screen.BinaryEditScreen;
import net.jallanor.binaryeditor.view.BinaryEditView;
import net.jallanor.binaryeditor.view.ProgressListener;

/**
 * Set binary data to binary edit view by progress listener.
 */
public class AsyncSetBinaryData extends AsyncBinaryData {

    private byte[] mData;
    private BinaryEditScreen binaryEditScreen;

    public AsyncSetBinaryData(BinaryEditScreen binaryEditScreen) {
        this.binaryEditScreen = binaryEditScreen;
    }

    public void start(BinaryEditView binaryEditView, ProgressListener progressListener, byte[] data) {
        mData = data;
        super.start(binaryEditView, progressListener);
    }

    @Override
    public void run() {
        getBinaryEditView().setBinaryData(mData, getProgressListener());
    }

}
