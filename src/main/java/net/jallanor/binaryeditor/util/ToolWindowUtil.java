/*
 * Builds a movable, resizable tool window that shows a local file in a WebView bridged to
 * JsBinaryEdit. create must run before show: it inflates the layout, makes the title text
 * drag-to-move and the drag button drag-to-resize, registers the JavaScript object and loads the
 * file. show records the close listener and applies the rectangle saved in PreferenceDataUtil.
 * mWindowRect stores left and top as the position and right and bottom as the width and height,
 * and lifting a finger after either drag writes it back to preferences. The close button only
 * notifies the listener.
 */
package net.jallanor.binaryeditor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.jallanor.binaryeditor.R;

/**
 * Toolウィンドウを制御するクラス
 */
public class ToolWindowUtil implements View.OnClickListener{

    // 本体アクティビティ
    private Activity mActivity;
    private View mRootView = null;
    private WebView mWebView = null;
    private TextView mTextView;
    private LinearLayout mRootLinearLayout;
    private ImageView mDragImageView;

    // ウィンドウポジション(左上と幅・高さ)
    private Rect mWindowRect = new Rect(0,0,0,0);
    private JsBinaryEdit mJsBinaryEdit;
    private PreferenceDataUtil mPreferenceDataUtil;

    /**
     * Invoked by close when the close button is pressed.
     */
    public interface OnCloseListener {        void OnCloseToolWindow();
    }
    /**
     * Set in show; until then close does nothing.
     */
    OnCloseListener closeListener;
    /**
     * コンストラクタ
     */
    public ToolWindowUtil(Activity activity, JsBinaryEdit jsBinaryEdit, PreferenceDataUtil preferenceDataUtil) {
        mActivity = activity;
        mJsBinaryEdit = jsBinaryEdit;
        mPreferenceDataUtil = preferenceDataUtil;
    }

    /**
     * Applied just before the page loads. JavaScript is enabled so the page can call the object
     * registered in create. Several settings are set twice with the same value.
     */
    void configureSettings(WebSettings settings) {
        // ファイルアクセスを許可
        settings.setAllowFileAccess(true);

        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // ファイルアクセスが可能か否か
        settings.setAllowFileAccess(true);


        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        // The geolocation database path is built from the app's package name under its data
        // directory.
        settings.setGeolocationDatabasePath(new String("/data/data/"
                + mActivity.getPackageName() + "/databases/"));
        settings.setDomStorageEnabled(true);

        // Scales the default font by scaledDensity; for example, 2.0 gives (int)(2.0 * 32) = 64.
        settings.setDefaultFontSize((int)(mActivity.getResources()
                .getDisplayMetrics().scaledDensity * 32.0F));

        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setSavePassword(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Viewの作成
     * @param title
     * @param listPath
     * @return
     */
    public View create(String title, String listPath) {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.window_tool, null);
        mRootView.findViewById(R.id.close_button).setOnClickListener(this);
        mRootLinearLayout = (LinearLayout)mRootView.findViewById(R.id.window_tool_root);
        mWebView = (WebView)mRootView.findViewById(R.id.tool_webView);

        if (mPreferenceDataUtil.isDebug()) {
            // This is a static WebView switch, so it applies to every WebView in the process, not
            // only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mTextView = (TextView)mRootView.findViewById(R.id.textView);
        // Dragging the title text moves the whole window.
        mTextView.setOnTouchListener(new View.OnTouchListener(){
            float downX;
            float downY;
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                boolean ret = false;
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_DOWN :
                        ret = true;
                        // Coordinates are relative to the touched view, which moves with the
                        // window, so each later delta from this point tracks the finger's motion
                        // since the previous move.
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ret = true;
                        float moveX = motionEvent.getX();
                        float moveY = motionEvent.getY();
                        // The int cast truncates toward zero, so a 2.7-pixel delta moves the
                        // window 2 pixels.
                        addWindowPosition((int)(moveX-downX), (int)(moveY-downY));
                        break;
                    case MotionEvent.ACTION_UP:
                        ret = true;
                        // The position is saved only on lift; a cancelled gesture saves nothing.
                        saveWindowPosition();
                        break;
                }
                return ret;
            }
        });
        mDragImageView = (ImageView)mRootView.findViewById(R.id.drag_button);
        // Dragging this button resizes the window and uses the same delta scheme as the title
        // text.
        mDragImageView.setOnTouchListener(new View.OnTouchListener(){
            float downX;
            float downY;
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                boolean ret = false;
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_DOWN :
                        ret = true;
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ret = true;
                        float moveX = motionEvent.getX();
                        float moveY = motionEvent.getY();
                        // Adds to width and height, never below the drag button's size.
                        addWindowSize((int)(moveX-downX), (int)(moveY-downY));
                        break;
                    case MotionEvent.ACTION_UP:
                        ret = true;
                        saveWindowPosition();
                        break;
                }
                return ret;
            }
        });


        mTextView.setText(title);
        // Registered before loadUrl so the page can reach the object as soon as it loads.
        mWebView.addJavascriptInterface(mJsBinaryEdit, mJsBinaryEdit.getName());
        // The loaded file is listPath joined with title by the platform separator.
        loadWebData(listPath + File.separator + title);

        return mRootView;
    }

    /**
     * ツールウィンドウ終了
     */
    public void close() {
        if (closeListener != null) {
            closeListener.OnCloseToolWindow();
        }
    }

    /**
     * ボタン押下のイベント
     */
    @Override
    public void onClick(View view) {
        // Only the close button is handled; other ids fall through.
        switch (view.getId()) {
            case R.id.close_button:
                close();
                break;
        }
    }

    /**
     * WebData読み込み
     * @param fileName
     */
    private void loadWebData(String fileName) {
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setVerticalScrollbarOverlay(true);
        configureSettings(mWebView.getSettings());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl("file://" + fileName);
    }

    /**
     * 表示する
     */
    public void show(OnCloseListener listener) {
        closeListener = listener;
        // Must follow create: setWindowPosition uses mRootLinearLayout, which is null before
        // create and would throw a NullPointerException.
        setWindowPosition(mPreferenceDataUtil.getToolWindowSize());
    }

    /**
     * ウィンドウ位置を変更する
     */
    private void addWindowPosition(int addX, int addY){
        // The position accumulates in mWindowRect and is not read back from the view, so each call
        // moves the window relative to the last stored value.
        mWindowRect.left += addX;
        mWindowRect.top += addY;
        mRootLinearLayout.setX(mWindowRect.left);
        mRootLinearLayout.setY(mWindowRect.top);
    }
    /**
     * ウィンドウサイズを変更する
     */
    private void addWindowSize(int addWidth, int addHeight){
        // Width and height never drop below the drag button's size, or 1 if it is not yet
        // measured; for example, width 100 with a -80 drag and a 48-pixel button gives 48.
        mWindowRect.right = Math.max(mWindowRect.right + addWidth, Math.max(1, mDragImageView.getWidth()));
        mWindowRect.bottom = Math.max(mWindowRect.bottom + addHeight, Math.max(1, mDragImageView.getHeight()));
        ViewGroup.LayoutParams param = mRootLinearLayout.getLayoutParams();
        // right and bottom are used as width and height, not as edge coordinates.
        param.width = mWindowRect.right;
        param.height = mWindowRect.bottom;
        mRootLinearLayout.setLayoutParams(param);
    }

    /**
     * ウィンドウポジションを変更する
     */
    private void setWindowPosition(Rect rect){

        // Values are copied field by field, so later drags change mWindowRect without touching the
        // passed rect.
        mWindowRect.right = rect.right;
        mWindowRect.bottom = rect.bottom;
        mWindowRect.left = rect.left;
        mWindowRect.top = rect.top;
        ViewGroup.LayoutParams param = mRootLinearLayout.getLayoutParams();
        param.width = rect.right;
        param.height = rect.bottom;
        mRootLinearLayout.setLayoutParams(param);
        mRootLinearLayout.setX(rect.left);
        mRootLinearLayout.setY(rect.top);
    }

    /**
     * 位置情報を保存する
     */
    private void saveWindowPosition(){
        mPreferenceDataUtil.setToolWindowSize(mWindowRect);
    }
    /**
     * Returns null until create has run.
     */
    public View getView() {
        return mRootView;
    }
}
