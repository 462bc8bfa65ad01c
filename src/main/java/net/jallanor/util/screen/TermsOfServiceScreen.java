/*
 * Abstract screen that shows a local terms page in a WebView with agree and decline buttons.
 * onCreateView inflates the layout, configures the WebView through loadWebData and
 * applyWebSettings, and loads the file path returned by getTermsUrl. Agree calls the subclass's
 * onAgree, and decline finishes the activity, so subclasses supply only the path and the agree
 * action.
 */
package net.jallanor.util.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import net.jallanor.util.R;

public abstract class TermsOfServiceScreen extends BaseScreen {
	/** ルートとなるViewのレイアウト */
	private View mRootLayout;
	
	/** 登録Webページ表示領域 */
	private WebView mWebView;
	
	/** 同意するボタン */
	private Button mAgreeButton;
	
	/** 同意しないボタン */
	private Button mNoButton;
	
	private void loadWebData(WebView webView, String htmlfile) {
		webView.setVisibility(View.VISIBLE);
		webView.setWebViewClient(new WebViewClient());
		webView.setVerticalScrollbarOverlay(true);

		WebSettings settings = webView.getSettings();
		// Settings are applied before loading starts, so they hold for the first page shown.
		applyWebSettings(settings);
		webView.setWebChromeClient(new WebChromeClient());

		String url = "file://" + htmlfile;
		mWebView.loadUrl(url);
	}
	
	/**
	 * Needs the screen's activity to be set already, because the default font size reads its
	 * display metrics.
	 */
	void applyWebSettings(WebSettings settings) {
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(false);
	    //	viewportの指定に合わせた幅で表示する
	    settings.setUseWideViewPort(true);
	    // 画面サイズに合わせて広げる
	    settings.setLoadWithOverviewMode(true);
	    //	ローカルデータにアクセス
	    settings.setAllowFileAccess(true);
	    //	ズームを無効にする
	    settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        // The font size is 32 scaled by the display's scaledDensity and truncated to an int; for
        // example, a scaledDensity of 2.0 gives 64.
        settings
                .setDefaultFontSize((int) (32 * this.getActivity()
                        .getResources().getDisplayMetrics().scaledDensity));
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setSavePassword(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
	}
	
	/**
	 * The manager calls this after setActivity and onCreate in both push and replace, so
	 * getActivity is available to the WebView settings and the decline button.
	 */
	@Override
	public View onCreateView(LayoutInflater layoutInflater) {
		// レイアウトを生成
		mRootLayout = layoutInflater.inflate(R.layout.screen_terms_of_screen, null);
		//　WebViewの取得
		mWebView = (WebView)mRootLayout.findViewById(R.id.screen_terms_of_screen_webView);
		// WebViewにローカルからデータをセットします
		this.loadWebData(mWebView, getTermsUrl());
		// 同意するボタン
		mAgreeButton = (Button)mRootLayout.findViewById(R.id.screen_terms_of_screen_button_agree);
		mAgreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 同意する時の初回起動処理はこちらにコーディングしてください
				onAgree();
			}
		});
		// 同意しないボタン
		mNoButton = (Button)mRootLayout.findViewById(R.id.screen_terms_of_screen_button_no);
		mNoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Declining finishes the whole activity rather than popping this screen from the
				// manager's stack.
				getActivity().finish();
			}
		});
		sendAnalyticsScreen("利用規約画面");
		return mRootLayout;
	}
	
	/** 表示する利用規約のローカルファイルのパス */
	protected abstract String getTermsUrl();
	/** 同意するボタンが押されたときの処理 */
	protected abstract void onAgree();
}
