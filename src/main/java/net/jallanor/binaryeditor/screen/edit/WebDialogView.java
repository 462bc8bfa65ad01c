/*
 * Hosts a local HTML tool page in a floating tool window and lets that page's JavaScript reach the
 * editor. setFileData must run before createRootView, because createRootView at once loads the
 * folder, a separator and the file name as a file URL. If it has not run, the path contains the
 * text "null". createRootView registers mJsBinaryEdit as a JavaScript interface under its own
 * getName(), then loadWebData sets up the WebView and starts the load. Links with a file scheme
 * stay inside the window, and every other URL goes to the system through an ACTION_VIEW intent.
 */
package net.jallanor.binaryeditor.screen.edit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.JsBinaryEdit;
import net.jallanor.binaryeditor.util.JsWebView;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;

public class WebDialogView extends ToolDialogView {

    /**
     * Passed to the ToolDialogView constructor as this window's prefix.
     */
    private static final String PREFIX = "ToolWindow";
    private JsBinaryEdit mJsBinaryEdit;
    /**
     * Stays null until createRootView runs, and setOnPreKeyListener and the delayed focus runnable
     * both dereference it, so neither may be used before the view is built.
     */
    private JsWebView mWebView = null;
    private PreferenceDataUtil mPreferenceDataUtil;

    private String mFolderPath;
    private String mFileName;

    public WebDialogView(Activity activity, JsBinaryEdit jsBinaryEdit, PreferenceDataUtil preferenceDataUtil) {
        super(activity, PREFIX);
        mJsBinaryEdit = jsBinaryEdit;
        mPreferenceDataUtil = preferenceDataUtil;
    }

    /**
     * Sets the client, the settings and the chrome client before loadUrl, so the very first page
     * load already uses them.
     */
    private void loadWebData(String path) {
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the WebView load file URLs itself, so links between local
                // tool pages stay in the window; the scheme check ignores case, so "FILE:" matches
                // too.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    return false;
                }
                // open other pages outside of the tool window
                try {
                    // If no app can handle the URI, the exception is only printed and true is
                    // still returned, so the WebView loads nothing and the link does nothing.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        mWebView.setVerticalScrollbarOverlay(true);
        configureWebSettings(mWebView.getSettings());

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl("file://" + path);
    }

    @Override
    protected View createRootView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.window_tool, null);
        mWebView = (JsWebView) view.findViewById(R.id.tool_webView);
        // Remote debugging of WebView content is a process-wide static switch, and it is turned on
        // only when the preferences report debug mode.
        if (mPreferenceDataUtil.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The interface is added before the first load because a newly added JavaScript object
        // becomes visible to pages only from the next page load on.
        mWebView.addJavascriptInterface(mJsBinaryEdit, mJsBinaryEdit.getName());

        loadWebData(mFolderPath + File.separator + mFileName);
        return view;
    }

    @Override
    protected LinearLayout findRootLinearLayout(View view) {
        LinearLayout root = (LinearLayout) view.findViewById(R.id.window_tool_root);
        // Only schedules focus; the actual requestFocus happens 100 ms later on the main thread.
        requestDefaultFocus();
        return root;
    }

    @Override
    protected View findTitleView(View parent) {
        TextView textView = (TextView) parent.findViewById(R.id.textView);
        // The title bar shows the file name passed to setFileData.
        textView.setText(mFileName);
        return textView;
    }

    /**
     * Stores the name and folder that createRootView joins into the page path and that
     * findTitleView shows; call it before the view is created.
     */
    public void setFileData(String fileName, String folderPath) {
        mFileName = fileName;
        mFolderPath = folderPath;
    }

    void configureWebSettings(WebSettings webSettings) {
        // enable JavaScript
        webSettings.setAllowFileAccess(true);
        // File access and JavaScript are both needed, because the tool page is loaded from a file
        // URL and calls the registered interface from script.
        webSettings.setJavaScriptEnabled(true);
        // enable plugins
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // display zoom button of WebView.
        webSettings.setBuiltInZoomControls(true);
        // automatically adjust WebView in zoom out mode
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // allow file access
        webSettings.setAllowFileAccess(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // save passwords and form data
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        // geolocation
        webSettings.setGeolocationEnabled(true);
        // Points the geolocation database at the app's own databases directory, built from the
        // package name.
        webSettings.setGeolocationDatabasePath(new String("/data/data/"
                + getActivity().getPackageName() + "/databases/"));
        webSettings.setDomStorageEnabled(true);

        // change font size
        final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // The default font size scales with the user's font scale: with scaledDensity 2.0 it
        // becomes (int)(32 * 2.0) = 64.
        webSettings.setDefaultFontSize((int) (32 * metrics.scaledDensity));
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        webSettings.setSavePassword(true);
        // automatically adjust WebView in zoom out mode
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    protected View createDragImageView(View view) {
        return (ImageView) view.findViewById(R.id.drag_button);
    }

    @Override
    protected View findTitleBarView(View view) {
        return view.findViewById(R.id.window_tool_title_bar);
    }

    @Override
    protected void requestDefaultFocus() {
        // The handler is bound to the main looper, so the focus change runs on the UI thread even
        // when this method is called from elsewhere.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mWebView.requestFocus();
            }
        }, 100);
    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener onClickListener) {
        // getView() must already return the inflated window, so this listener can only be set
        // after the root view exists.
        getView().findViewById(R.id.close_button).setOnClickListener(onClickListener);
    }

    public void setOnPreKeyListener(View.OnKeyListener onKeyListener) {
        // Forwards to the JsWebView, so this needs createRootView to have run first.
        mWebView.setOnPreKeyListener(onKeyListener);
    }
}
