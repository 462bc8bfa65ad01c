/*
 * Shows the terms page from the app assets in a WebView over the screen's background. onCreate
 * creates the preference helper, which onCreateView later reads to tint the background.
 * onCreateView inflates the layout, makes the WebView transparent and hides the button layout. It
 * then calls loadWebData, which sets the view's clients and settings before loading the URL.
 */
package net.jallanor.binaryeditor.screen;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.screen.BaseScreen;

/**
 * 利用規約画面
 </br>
 * [機 能] </br>
 * 利用規約を表示します。
 * 
 */
public class TermOfServiceScreen extends BaseScreen {

	/**Webビュー*/
	private WebView mWebView;
	
	/**環境設定*/
	private PreferenceDataUtil mPreferenceDataUtil;

	/**ルートレイアウト*/
	private View mRootLayout;

	/**
	 * Load web content. <br>
	 * [機 能] webContentをロードする。 <br>
	 * [補 足] <br>
	 * 
	 * @param url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebData(String url) {
		
		// Makes the WebView visible before loading; the client and settings are applied before
		// loadUrl, so the first page load uses them.
		mWebView.setVisibility(View.VISIBLE);
		// With a plain WebViewClient set, links open inside this WebView instead of being handed
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setVerticalScrollbarOverlay(true);
		// Applies the settings below to this WebView's own WebSettings.
		configureWebSettings(mWebView.getSettings());
		mWebView.setWebChromeClient(new WebChromeClient());
		// Loads the given URL; here it is the asset file passed from onCreateView.
		mWebView.loadUrl(url);
	}

	/**
	 * 背景色を設定します。 <br>
	 * [機 能] 環境設定の透明度で背景色を設定する。 <br>
	 * [補 足] <br>
	 */
	private void setUpBackColor() {

		// Alpha from preferences is used as the alpha channel of a white fill. For example, 128
		// gives a half-transparent white, and 255 gives opaque white.
		int alpha = mPreferenceDataUtil.getAlpha();
		mRootLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
	}

	/**
	 * Webviewを設定します。 <br>
	 * [機 能] Webviewを設定します。 <br>
	 * [補 足] <br>
	 * 
	 * @param settings
	 */
	void configureWebSettings(WebSettings settings) {
	    // enable Web Storage, disable zooming
		settings.setAllowFileAccess(true);
	    // Lets scripts in the loaded page run.
	    settings.setJavaScriptEnabled(true);
	    settings.setPluginState(WebSettings.PluginState.ON);
	    settings.setBuiltInZoomControls(false);
	    settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
	    settings.setAllowFileAccess(true);
	    settings.setSupportZoom(false);
	    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	    settings.setSavePassword(true);
	    settings.setSaveFormData(true);
	    settings.setGeolocationEnabled(true);
	    // Builds the database path from the app's package name, under
	    // /data/data/<package>/databases/.
	    settings.setGeolocationDatabasePath(new String("/data/data/"  + getActivity().getPackageName() +  "/databases/"));
	    settings.setDomStorageEnabled(true);
	    // Default font is 32 scaled by the display's scaledDensity, truncated to int. For example,
	    // a scaledDensity of 2.0 gives 64.
	    settings.setDefaultFontSize((int) (32 * getActivity().getResources().getDisplayMetrics().scaledDensity));
	    settings.setTextSize(WebSettings.TextSize.NORMAL);
	    settings.setSavePassword(true);
	    settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
	  }

	/**
	 * {@inheritDoc } <br>
	 * [機 能] {@inheritDoc } <br>
	 * [補 足]
	 */
	@Override
	public void onCreate(Object argsObj) {

		//スーパクラスを実行
		super.onCreate(argsObj);

		// Created here so that it exists before onCreateView calls setUpBackColor.
		mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
	}

	/**
	 * {@inheritDoc } <br>
	 * [機 能] {@inheritDoc } <br>
	 * [補 足]
	 */
	@Override
	public View onCreateView(LayoutInflater inflater) {

		//スーパーのインスタンスを実行
		super.onCreateView(inflater);

		// The root must be inflated before setUpBackColor, which colors it.
		mRootLayout = inflater.inflate(R.layout.screen_terms_of_screen, null);

		// Needs both mRootLayout and mPreferenceDataUtil set.
		setUpBackColor();
		
		//要素を取得
		mWebView = (WebView) mRootLayout.findViewById(R.id.screen_terms_of_screen_webView);
		// A fully transparent WebView background lets the root's tinted color show through.
		mWebView.setBackgroundColor(0);
		// From Honeycomb (API 11) on, the WebView is given a software layer. The level is read by
		// parsing the Build.VERSION.SDK string.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
		    mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		
		((LinearLayout) mRootLayout.findViewById(R.id.screen_terms_of_screen_button_layout)).setVisibility(View.GONE);
		
		// The page comes from the app's bundled assets, not the network.
		String fileName = "file:///android_asset/agree.html";
		loadWebData(fileName);
		// The caller shows this root, which holds the WebView.
		return mRootLayout;
	}
}
