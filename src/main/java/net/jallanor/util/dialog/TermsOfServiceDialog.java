/*
 * Shows a dialog whose body is a web page loaded from a given path, with agree and decline buttons
 * that report the choice to a listener. show posts the work to the activity's UI thread and drops
 * it if the activity is finishing. doShow then inflates the layout, builds the buttons on the
 * alert dialog from getAlertDialog, registers a close listener that reports onCancel, loads the
 * page and shows the dialog. After reporting, each button passes null to setOnDialogCloseListener,
 * replacing the close listener that doShow registered.
 */
package net.jallanor.util.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jallanor.util.R;

public class TermsOfServiceDialog extends CommonDialog {
    /**
     * Root of the inflated layout. It is set on each doShow and returned by getView, and stays
     * null until the first show has run.
     */
    private View mRootView = null;
    /**
     * WebView inside mRootView. loadWebData and configureWebSettings read it, so doShow must
     * assign it before either runs.
     */
    private WebView mWebView = null;

    public interface OnTermsOfServiceListener {
        public void onOk();

        public void onCancel();
    }

    /**
     * Runs on the UI thread, which show arranges. termsListener may be null, and every callback
     * checks it before use.
     */
    private void doShow(final String path, final OnTermsOfServiceListener termsListener) {
        UtilAlertDialog dialog = getAlertDialog();
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_terms_of_service, null);
        mRootView = rootView;
        mWebView = (WebView) rootView.findViewById(R.id.view_terms_of_service_web_view);
        // A title id of 0 makes create leave the title unset. The positive button reports onOk and
        // the negative button reports onCancel.
        dialog.create(0, rootView,
                R.string.common_terms_of_service_agree,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (termsListener != null)
                            termsListener.onOk();
                        setOnDialogCloseListener(null);
                    }
                },

                R.string.common_terms_of_service_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (termsListener != null)
                            termsListener.onCancel();
                        setOnDialogCloseListener(null);
                    }
                }
        );

        // Registered after create, so closing the dialog without pressing either button still
        // reports onCancel.
        setOnDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void onDialogClose() {
                if (termsListener != null)
                    termsListener.onCancel();
            }
        });
        // Uses mWebView, which is assigned above, so this call must stay after the findViewById
        // step.
        loadWebData(path);
        showDialog();
    }

    /**
     * Installs a plain WebViewClient, so links open inside this view rather than being handed to
     * another app, then applies the settings and loads path as a URL.
     */
    private void loadWebData(String path) {
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setVerticalScrollbarOverlay(true);
        configureWebSettings(mWebView.getSettings());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(path);
    }

    /**
     * Enables JavaScript, DOM storage and geolocation, fits wide pages to the screen with zoom
     * off, and keeps geolocation data under the app's databases directory. The default font size
     * is 32 times scaledDensity, truncated to int, so a density of 2.0 gives 64 and 1.5 gives 48.
     */
    void configureWebSettings(WebSettings webSettings) {
        // 기본 속성
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        // Geolocation
        webSettings.setGeolocationEnabled(true);
        // The path comes from the package name: a package named x.y gives
        // /data/data/x.y/databases/.
        webSettings.setGeolocationDatabasePath(new String("/data/data/" + getActivity().getPackageName() + "/databases/"));

        // HTML5 API flags
        webSettings.setDomStorageEnabled(true);

        // Font size scaled to the display density
        webSettings.setDefaultFontSize((int) (32 * getActivity().getResources()
                .getDisplayMetrics().scaledDensity));

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setSavePassword(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

    }

    /**
     * Returns null until the first doShow has run, because show only posts that work to the UI
     * thread.
     */
    public View getView() {
        return mRootView;
    }

    /**
     * May be called from any thread. If the activity is finishing when the Runnable runs, nothing
     * is shown and the listener gets no callback.
     */
    public void show(final String path, final OnTermsOfServiceListener listener) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getActivity().isFinishing())
                    doShow(path, listener);
            }
        });
    }

    public TermsOfServiceDialog(Activity activity) {
        super(activity);
    }
}
