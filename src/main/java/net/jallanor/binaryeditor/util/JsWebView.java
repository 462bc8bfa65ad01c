/*
 * A WebView that lets a listener see every key event before normal dispatch, and that wraps any
 * action mode started on it in its own callback. The pre-key listener's return value is ignored,
 * so the event always continues to normal dispatch. startActionMode stores the caller's callback
 * and starts the mode with a WebViewActionMode. That wrapper forwards all four callback methods to
 * the stored callback, but it reports true from create and prepare whatever the stored callback
 * returns.
 */
package net.jallanor.binaryeditor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

/**
 * キーイベントの事前処理とActionModeの差し替えを行うWebView
 */
public class JsWebView extends android.webkit.WebView {

    JsWebView webView = this;

    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback;
    private ActionMode.Callback mDefaltActionModeCallback;
    private ActionMode mDefaultActionMode;
    private boolean mIsTextSelected = true;
    private View.OnKeyListener mOnKeyListener;

    public JsWebView(Context context) {
        super(context);
    }

    public JsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // キーイベントの前に
        if (mOnKeyListener!=null) {
            // The listener's result is discarded, so super.dispatchKeyEvent runs even when the
            // listener handled the event.
            mOnKeyListener.onKey(this, 0, event);
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnPreKeyListener(View.OnKeyListener l) {
        mOnKeyListener = l;
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
        return super.startActionModeForChild(originalView, callback);
    }

    /**
     * Each call replaces the stored callback, so the wrapper always forwards to the callback from
     * the most recent call.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // 通常のactionmodeCallbackをここに保管
        mDefaltActionModeCallback = callback;
        // 新規にActionmodeCallbackを作成
        mActionModeCallback = new WebViewActionMode();
        // actionmodeを生成。
        mDefaultActionMode= super.startActionMode(mActionModeCallback);

        return mDefaultActionMode;
    }

    class WebViewActionMode implements ActionMode.Callback{

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            JsWebView.this.mDefaltActionModeCallback.onCreateActionMode(mode, menu);
            for (int i=0 ; i<menu.size(); i++) {
                menu.getItem(i).getItemId();
            }
            // Returns true even if the stored callback declined, so the mode is always created.
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Item clicks pass through unchanged, with the stored callback's result.
            return JsWebView.this.mDefaltActionModeCallback.onActionItemClicked(mode,item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            JsWebView.this.mDefaltActionModeCallback.onDestroyActionMode(mode);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            JsWebView.this.mDefaltActionModeCallback.onPrepareActionMode(mode,menu);
            // Returns true whatever the stored callback said, so the menu is always treated as
            // updated.
            return true;
        }
    }
}
