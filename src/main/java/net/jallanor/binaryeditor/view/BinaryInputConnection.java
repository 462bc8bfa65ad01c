/*
 * Links a soft keyboard to the binary editor view. Composing text is kept in a local string buffer
 * with composing-span and cursor indices, and each change is passed on to the view through
 * setComposingText or clearComposingText. Committed text, or the text left in the buffer when
 * finishComposingText runs, goes to the view's writeData. Deletions become DEL key events
 * dispatched straight to the view, and the query methods answer only from the local buffer, so the
 * keyboard never sees the edited data itself.
 */
package net.jallanor.binaryeditor.view;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

/**
 * バイナリエディタへの入力を受け付ける InputConnection
 */
public class BinaryInputConnection extends BaseInputConnection {
    // ****************************************************************************
    // log setting

    final String logTag = "BinaryInputConnection";

    /**
     * Gates every Log.w call below; while false, none of them runs.
     */
    private boolean LOG_IME = false;

    // ****************************************************************************
    // data member

    private BinaryEditView mBinaryEditView;

    private boolean mIsControlKeySent = false;

    private boolean mIsFnKeySent = false;

    private int mCursor;

    private int mSelectedTextStart;

    private int mSelectedTextEnd;

    private int mComposingTextStart;

    private int mComposingTextEnd;

    /**
     * Holds only the keyboard's pending text, not the file data; it is emptied by beginBatchEdit,
     * commitText and finishComposingText.
     */
    private String mImeBuffer = "";

    // ****************************************************************************
    // ctor/dtor

    /**
     * テキストエディタインプット
     *
     * @param targetView テキストエディタ
     * @param fullEditor フルエディタ
     */
    public BinaryInputConnection(BinaryEditView targetView, boolean fullEditor) {
        super(targetView, fullEditor);

        mBinaryEditView = targetView;
    }

    // ****************************************************************************
    // public method

    public boolean beginBatchEdit() {
        if (LOG_IME)
            Log.w(logTag, "beginBatchEdit");
        // Each batch starts from an empty buffer with cursor and composing span at 0, so no
        // earlier composing state carries over.
        setImeBuffer("");
        mCursor = 0;
        mComposingTextStart = 0;
        mComposingTextEnd = 0;
        return true;
    }

    public boolean clearMetaKeyStates(int states) {
        if (LOG_IME)
            Log.w(logTag, "clearMetaKeyStates " + states);
        return false;
    }

    public boolean commitCompletion(CompletionInfo text) {
        if (LOG_IME)
            Log.w(logTag, "commitCompletion " + text);
        return false;
    }

    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        if (LOG_IME)
            Log.w(logTag, "commitCorrection");
        return true;
    }

    /**
     * Commit text to the editor.
     * Delete the composing string and write the new string.
     *
     * @param text              The text to commit
     * @param newCursorPosition The cursor position after inserting the text.
     * @return Returns true.
     *
     */
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (LOG_IME)
            Log.w(logTag, "commitText(\"" + text + "\", " + newCursorPosition + ")");

        // The composing span is removed first, so committed text replaces the pending text rather
        // than being written after it.
        clearComposingText();
        sendText(text);
        setImeBuffer("");
        mCursor = 0;
        return true;
    }

    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        if (LOG_IME)
            Log.w(logTag, "deleteSurroundingText(" + leftLength + "," + rightLength + ")");

        // Only the left count is acted on: one DEL per character. A request with both counts 0
        // still sends one DEL, and a request for right-side deletion alone does nothing.
        if (leftLength > 0) {
            for (int i = 0; i < leftLength; i++) {
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        } else if (leftLength == 0 && rightLength == 0) {
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        return true;
    }

    public boolean endBatchEdit() {
        if (LOG_IME)
            Log.w(logTag, "endBatchEdit");
        return true;
    }

    public boolean finishComposingText() {
        if (LOG_IME)
            Log.w(logTag, "finishComposingText");
        // Pending text is written to the data as if committed before the buffer is cleared.
        if (mImeBuffer.length() > 0) {
            sendText(mImeBuffer);
        }
        clearComposingText();
        setImeBuffer("");
        mComposingTextStart = 0;
        mComposingTextEnd = 0;
        mCursor = 0;
        return true;
    }

    public int getCursorCapsMode(int reqModes) {
        if (LOG_IME)
            Log.w(logTag, "getCursorCapsMode(" + reqModes + ")");
        return 0;
    }

    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        if (LOG_IME)
            Log.w(logTag, "getExtractedText" + request + "," + flags);

        return null;
    }

    public CharSequence getSelectedText(int flags) {
        if (LOG_IME)
            Log.w(logTag, "getSelectedText " + flags);

        // The selection end is inclusive, hence end + 1 below; an end outside the buffer or a
        // start after the end yields an empty string.
        if (mImeBuffer.length() <= mSelectedTextEnd || mSelectedTextStart > mSelectedTextEnd)
            return "";
        return mImeBuffer.substring(mSelectedTextStart, mSelectedTextEnd + 1);
    }

    /**
     * 指定されたカーソルの後ろにあるテキストを取得する.取得文字数はn文字指定も可
     *
     * @param n     取得文字数
     * @param flags 使用しない
     * @return 取得文字列
     */
    public CharSequence getTextAfterCursor(int n, int flags) {
        if (LOG_IME)
            Log.w(logTag, "getTextAfterCursor(" + n + "," + flags + ")");

        // n is clamped to the characters left. With buffer "abcd", cursor 1 and n 10, n becomes 3
        // and "bcd" is returned.
        n = Math.min(n, mImeBuffer.length() - mCursor);
        if (n <= 0 || mCursor < 0 || mCursor >= mImeBuffer.length()) {
            return "";
        }
        return mImeBuffer.substring(mCursor, mCursor + n);
    }

    /**
     * 指定されたカーソルの前にあるテキストを取得する.取得文字数はn文字指定も可
     *
     * @param n     取得文字数
     * @param flags 使用しない
     * @return 取得文字列
     */
    public CharSequence getTextBeforeCursor(int n, int flags) {
        if (LOG_IME)
            Log.w(logTag, "getTextBeforeCursor(" + n + "," + flags + ")");

        // A cursor equal to the buffer length is rejected by the check below, so at the buffer's
        // end this returns an empty string.
        n = Math.min(n, mCursor);
        if (n <= 0 || mCursor < 0 || mCursor >= mImeBuffer.length()) {
            return "";
        }
        return mImeBuffer.substring(mCursor - n, mCursor);
    }

    public boolean performContextMenuAction(int id) {
        if (LOG_IME)
            Log.w(logTag, "performContextMenuAction" + id);
        return true;
    }

    /**
     * エディタアクションが未指定の場合は改行コードを送る
     */
    public boolean performEditorAction(int id) {
        if (LOG_IME)
            Log.w(logTag, "performEditorAction(" + id + ")");

        // Only the unspecified action sends a carriage return to the data; every other action id
        // is accepted and ignored.
        if (id == EditorInfo.IME_ACTION_UNSPECIFIED) {
            sendText("\r");
        }
        return true;
    }

    /**
     * Default implementation does nothing.
     */
    public boolean performPrivateCommand(String action, Bundle data) {
        if (LOG_IME)
            Log.w(logTag, "performPrivateCommand" + action + "," + data);
        return true;
    }

    /**
     * Default implementation does nothing.
     */
    public boolean reportFullscreenMode(boolean enabled) {
        if (LOG_IME)
            Log.w(logTag, "reportFullscreenMode " + enabled);
        return true;
    }

    public boolean sendKeyEvent(KeyEvent event) {
        if (LOG_IME)
            Log.w(logTag, "sendKeyEvent(" + event + ")");
        // Key events go straight to the view's dispatchKeyEvent rather than through the base
        // class.
        mBinaryEditView.dispatchKeyEvent(event);
        return true;
    }

    public boolean setComposingRegion(int start, int end) {
        if (LOG_IME)
            Log.w(logTag, "setComposingRegion " + start + "," + end);

        // A region is accepted only when 0 < start < end < buffer length; other ranges are ignored
        // but true is still returned.
        if (start < end && start > 0 && end < mImeBuffer.length()) {
            clearComposingText();
            mComposingTextStart = start;
            mComposingTextEnd = end;
        }
        return true;
    }

    /**
     * Replace the currently composing text with the given text, and set the cursor to the given position.
     *
     * @param text              string to be set
     * @param newCursorPosition cursor position
     */
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (LOG_IME)
            Log.w(logTag, "setComposingText(\"" + text + "\", " + newCursorPosition + ")");

        int length = mImeBuffer.length();
        if (mComposingTextStart > length || mComposingTextEnd > length) {
            return false;
        }
        // The new text replaces the current composing span. With an empty buffer and span 0–0,
        // composing "ab" makes the buffer "ab" and the span 0–2.
        setImeBuffer(mImeBuffer.substring(0, mComposingTextStart) + text + mImeBuffer.substring(mComposingTextEnd));
        mComposingTextEnd = mComposingTextStart + text.length();

        // A positive position counts from just after the span's end, so 1 puts the cursor at the
        // end (2 in the example above); zero or a negative value is subtracted from the span
        // start, so 0 puts it at the start.
        mCursor = newCursorPosition > 0 ?
                mComposingTextEnd + newCursorPosition - 1 :
                mComposingTextStart - newCursorPosition;

        mBinaryEditView.setComposingText(text + "");
        return true;
    }

    public boolean setSelection(int start, int end) {
        if (LOG_IME)
            Log.w(logTag, "setSelection" + start + "," + end);

        int length = mImeBuffer.length();
        // Both branches require start > 0, so a cursor or selection starting at 0 is ignored. A
        // collapsed selection moves only the cursor and resets the stored selection to 0–0.
        if ((start == end) && start > 0 && start < length) {
            mSelectedTextStart = mSelectedTextEnd = 0;
            mCursor = start;
        } else if ((start < end) && start > 0 && end < length) {
            mSelectedTextStart = start;
            mSelectedTextEnd = end;
            mCursor = start;
        }
        return true;
    }

    public boolean getKeypadApplicationMode() {
        return false;
    }

    // ****************************************************************************
    // private method

    private void clearComposingText() {
        int length = mImeBuffer.length();
        // A span running past the buffer is dropped without changing the buffer or telling the
        // view.
        if (mComposingTextStart > length || mComposingTextEnd > length) {
            mComposingTextStart = 0;
            mComposingTextEnd = 0;
            return;
        }
        setImeBuffer(mImeBuffer.substring(0, mComposingTextStart) + mImeBuffer.substring(mComposingTextEnd));
        // The cursor is moved to match the removed span. With buffer "abcde", span 1–3 and cursor
        // 4, the buffer becomes "ade" and the cursor becomes 2; a cursor inside the span moves to
        // its start.
        if (mCursor >= mComposingTextStart) {
            if (mCursor < mComposingTextEnd) {
                mCursor = mComposingTextStart;
            } else {
                mCursor = mCursor - (mComposingTextEnd - mComposingTextStart);
            }
        }
        mComposingTextStart = 0;
        mComposingTextEnd = 0;

        mBinaryEditView.clearComposingText();
    }

    private void sendText(CharSequence text) {
        // Text is passed to the view as a String, and a redraw is requested so the written bytes
        // appear.
        mBinaryEditView.writeData(text.toString());
        mBinaryEditView.invalidate();
    }

    private void setImeBuffer(String text) {
        // A redraw is requested only when the content actually changes.
        if (!text.equals(mImeBuffer)) {
            mBinaryEditView.invalidate();
        }
        mImeBuffer = text;
    }
}
