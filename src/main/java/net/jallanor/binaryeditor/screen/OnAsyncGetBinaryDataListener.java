/*
 * Callback that receives the byte array once an asynchronous fetch finishes.
 */
package net.jallanor.binaryeditor.screen;

public interface OnAsyncGetBinaryDataListener {

    /**
     * 取得完了時に呼び出される。
     *
     */
    public void onComplete(byte[] data);
}
