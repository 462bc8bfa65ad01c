/*
 * Runs an OAuth2 authorization-code sign-in inside a WebView and returns the code to the caller as
 * the activity result. onCreate clears all WebView cookies and calls show, which builds the
 * authorize URL and passes it to loadWebData. That installs a CustomWebViewClient, which first
 * restores cookies saved in SharedPreferences for the email hint. After every finished page the
 * client saves that page's cookies back to the same preferences. When a finished page is the
 * redirect path on the login host, its code or error query parameter goes to popActivity, which
 * sets the result and finishes.
 */
package net.jallanor.fileexplore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.jallanor.fileexplore.R;
import net.jallanor.fileexplore.lib.OneDriveConfig;
import net.jallanor.util.develop.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveAuthActivity extends Activity
{
	/**
	 * Extra key under which popActivity stores the authorization code; callers read it from the
	 * result Intent on RESULT_OK.
	 */
	public static final String RESULT_KEY_CODE = "code";

    private WebView mWebView;

    /**
     * Clear the cookie
     */
    private void clearCookie()
    {
        // A null callback starts removal without waiting for a result; flush then writes the
        // cookie store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Load the authentication url data into the webview and set the client
     *
     * @param url        - The url to load
     * @param mEmailHint - The email hint
     */
    private void loadWebData(String url, String mEmailHint)
    {
        mWebView.setVisibility(View.VISIBLE);
        // A new client is built on every call, so cookies for the given email hint are restored
        // each time before the page load below starts.
        mWebView.setWebViewClient(new CustomWebViewClient(mWebView.getContext(), mEmailHint));
        mWebView.setVerticalScrollbarOverlay(true);
        configureWebSettings(mWebView.getSettings());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(url);
    }

    /**
     * With a non-null code the activity finishes with RESULT_OK and the code under
     * RESULT_KEY_CODE; with null it finishes with RESULT_CANCELED and an Intent carrying no
     * extras.
     */
    private void popActivity(String code)
    {
    	int resultCode = Activity.RESULT_CANCELED;
    	
    	Intent resultData = new Intent();
    	if(code != null)
    	{
    		Bundle bundle = new Bundle();
    		bundle.putString(RESULT_KEY_CODE, code);
    		resultData.putExtras(bundle);
    		resultCode = Activity.RESULT_OK;
    	}
    	setResult(resultCode, resultData);
    	finish();
    }

    /**
     * Configure the web view
     * @param webSettings   The settings of the web view to configure
     */
    void configureWebSettings(final WebSettings webSettings)
    {
        // Called from loadWebData before each load; LOAD_NO_CACHE makes the authorize pages come
        // from the network rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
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
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(new String("/data/data/" + getPackageName() + "/databases/"));
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_onedrive_auth);
        mWebView = (WebView) findViewById(R.id.dialog_onedrive_auth_web);
        // Clearing comes before show, so the cookies the client restores from preferences for its
        // email are set after the clear.
        clearCookie();
        show(null);
    }

    /**
     * Display the authentication UI
     *
     * @param emailHint The email hint
     */
    public void show(final String emailHint)
    {
        // The query asks for response_type=code, so the server sends the code back in the redirect
        // URL's query, which onPageFinished parses.
        String url = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize?client_id=" + OneDriveConfig.getMsClientID();

        url += "&scope=" + OneDriveConfig.getMsScope();
        url += "&response_type=code";
        url += "&redirect_uri=" + OneDriveConfig.getMsReDirect();
        // Only a non-null hint adds username and login_hint; onCreate passes null, so neither is
        // sent on that path.
        if (emailHint != null)
        {
            url += "&username=" + emailHint;
            url += "&login_hint=" + emailHint;
        }
        if (url != null)
        {
            loadWebData(url, emailHint);
        }
    }
    
    class CustomWebViewClient extends WebViewClient 
    {
    	/**
    	 * Preferences key holding the JSON of saved cookies, shaped as {email: {pageUrl:
    	 * {"cookies": cookieString}}}.
    	 */
    	public static final String MS_COOKIES_KEY = "ms_login_cookies";
        public static final String KEY_COOKIES = "cookies";
        public static final String COOKIE_DELIMITER =  ",";
        
	    String authResult;
	    private Context mContext;
        /**
         * Both host and redirectPath must match a finished page's URL authority and path before
         * its query is parsed; getAuthority includes any explicit port, so a URL that carries one
         * does not match.
         */
        String host = "login.microsoftonline.com";
        String redirectPath = "/common/oauth2/nativeclient";
        String codeKey = "code"; //the key we are searching for in the url parameters
        String errorKey = "error";//the key we are searching for in the url parameters
        String eMail = "";
    	private final CookieManager cookieManager;
    	private final Set<String> cookieKeys;
        /**
         * Prefix of the SharedPreferences file name, with the email appended after a dot, so each
         * email hint gets its own file; with the null hint from onCreate the name ends in ".null".
         */
        String preferencesPrefix = "com.microsoft.live";

    	
		public CustomWebViewClient(Context context, String eMail)
		{
			super();
            mContext = context;
            // eMail must be set before loadPreferencesToCookies, which uses it for both the file
            // name and the top-level JSON key.
            setEMail(eMail);
            CookieSyncManager.createInstance(mContext);
            cookieManager = CookieManager.getInstance();
            cookieKeys = new HashSet<String>();
            loadPreferencesToCookies();
		}

	    private void loadPreferencesToCookies() 
	    {
	        final SharedPreferences preferences = mContext.getSharedPreferences(preferencesPrefix + "." + eMail, Context.MODE_PRIVATE);
	        // The default "" fails to parse, so on a first run the JSONException is caught and no
	        // cookies are restored.
	        final String cookiesJson = preferences.getString(MS_COOKIES_KEY, "");
	        
	        try 
	        {
	            // Any JSONException, including a missing email entry or an entry without
	            // "cookies", stops restoring the remaining URLs; cookies already set stay set.
	            final JSONObject jsonObject = new JSONObject(cookiesJson).getJSONObject(eMail);
	            final Iterator<String> keys = jsonObject.keys();

	            while (keys.hasNext()) 
	            {
	                final String key = keys.next();
	                final String cookiesKey = jsonObject.getJSONObject(key)
	                                                    .getString(KEY_COOKIES);
	                // Each key is a page URL recorded by saveCookiesToPreferences, and its value
	                // is the cookie string the CookieManager returned for that URL.
	                cookieManager.setCookie(key, cookiesKey);
	            }
	        }
	        catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }

		private void saveCookiesToPreferences(final String key) 
		{
            final String cookie = cookieManager.getCookie(key);
            final SharedPreferences preferences = mContext.getSharedPreferences(preferencesPrefix + "." + eMail, Context.MODE_PRIVATE);
            // The "{}" default lets a first save start from an empty object; a missing email or
            // URL entry is caught and replaced by a new object below, so saved entries for other
            // URLs are kept.
            final String savedCookiesJson = preferences.getString(MS_COOKIES_KEY, "{}");
            JSONObject cookiesObject = null;
            JSONObject jsonObject2 = null;
            try {
                cookiesObject = new JSONObject(savedCookiesJson);
                jsonObject2 = cookiesObject.getJSONObject(eMail);
            } 
            catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject2 == null) {
                jsonObject2 = new JSONObject();
            }

            JSONObject jsonObject;
            try {
                jsonObject = jsonObject2.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            try {
                jsonObject.put(KEY_COOKIES, cookie);
                jsonObject2.put(key, jsonObject);
                cookiesObject.put(eMail, jsonObject2);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString(MS_COOKIES_KEY, cookiesObject.toString());
                editor.commit();

            } 
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

		/**
		 * Each override in this class except onPageFinished only calls the WebViewClient default
		 * and logs through Debug.Develop.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
		{
			super.doUpdateVisitedHistory(view, url, isReload);
			Debug.Develop("doUpdateVisitedHistory: " + url);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend)
		{
			super.onFormResubmission(view, dontResend, resend);
			Debug.Develop("onFormResubmission: " + dontResend);
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
			Debug.Develop("onLoadResource: " + url);
		}
		
		@Override
		public void onPageCommitVisible(WebView view, String url)
		{
			super.onPageCommitVisible(view, url);
			Debug.Develop("onPageCommitVisible: " + url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			Debug.Develop("onPageFinished: " + url);
    		URL urlFormData = null;
			try {
				urlFormData = new URL(url);
				if(urlFormData.getAuthority().equals(host))
				{
					final String path = urlFormData.getPath();
					Debug.Develop("onPageFinished path: " + path);
					if ( path.equals(redirectPath) ) 
					{
						//reached the redirect page
						final String query = urlFormData.getQuery();
						if(query != null)
						{
							String[] parameters = query.split("&");
							for (int i = 0; i < parameters.length; i++)
							{
								String[] keyValue = parameters[i].split("=");
								if (keyValue[0].equals(codeKey)){ //get authorization code
									authResult = keyValue[1];
									popActivity(authResult);
								}
								else if (keyValue[0].equals(errorKey)){
									authResult = keyValue[1];
									popActivity(null);
								}
							}
						}
					} 
				}
			} 
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// Runs for every finished URL, including non-login pages, malformed URLs and the
			// redirect page after popActivity, so cookies are saved under each page URL.
			saveCookiesToPreferences(url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favIcon)
		{
			super.onPageStarted(view, url, favIcon);
			Debug.Develop("onPageStarted: " + url);
		}
		
		@Override
		public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
		{
			super.onReceivedClientCertRequest(view, request);
			Debug.Develop("onReceivedClientCertRequest: " + request);
		}
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			Debug.Develop("onReceivedError: " + request);
			super.onReceivedError(view, request, error);
		}
	    	
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
		{
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			Debug.Develop("onReceivedHttpAuthRequest: " + host);
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
		{
			super.onReceivedHttpError(view, request, errorResponse);
			Debug.Develop("onReceivedHttpError: " + request);
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args)
		{
			super.onReceivedLoginRequest(view, realm, account, args);
			Debug.Develop("onReceivedLoginRequest: " + realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			super.onReceivedSslError(view, handler, error);
			Debug.Develop("onReceivedSslError: " + error);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			Debug.Develop("onRenderProcessGone: " + detail.toString());
			return super.onRenderProcessGone(view, detail);
		}

		@Override
		public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback)
		{
			super.onSafeBrowsingHit(view, request, threatType, callback);
			Debug.Develop("onSafeBrowsingHit: " + request.toString());
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale)
		{
			super.onScaleChanged(view, oldScale, newScale);
			Debug.Develop("onScaleChanged: " + newScale);
		}

		@Nullable
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
		{
			Debug.Develop("shouldInterceptRequest: " + request);
			return super.shouldInterceptRequest(view, request);
		}
		
		/**
		 * Returning the default lets the WebView load the redirect itself, which gives
		 * onPageFinished the redirect URL to parse.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			Debug.Develop("shouldOverrideUrlLoading :" + request.toString());
			return super.shouldOverrideUrlLoading(view, request);
		}

	    /**
	     * Changes only the email used for later saves; cookies were already restored in the
	     * constructor with the value passed there.
	     */
	    public void setEMail(final String eMail2) 
	    {
	        eMail = eMail2;
	    }
    }
}
