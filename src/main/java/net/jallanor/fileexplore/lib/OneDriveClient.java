/*
 * Runs OAuth 2.0 token requests and a user-profile request on background threads, then hands the
 * parsed results to listener callbacks on those worker threads. The static getToken and
 * refreshToken entry points wrap a GetTokenRunnable subclass and start it through doFileExecute.
 * Each subclass supplies the form body through buildBody. run posts that body, parses a 200
 * response as JSON and builds a new OneDriveClient stamped with the time of receipt. A refresh
 * started from an existing client sends its success through that client, so the client's fields
 * are merged before the caller is told. getMeInfo later sends the stored access token as a bearer
 * credential.
 */
package net.jallanor.fileexplore.lib;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;

import net.jallanor.util.develop.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveClient {
    private String mTokenType;
    private String mScope;
    /**
     * Token lifetime in seconds, taken from "expires_in"; 0 when the key is absent.
     */
    private int mExpiresIn;
    private String mAccessToken;
    /**
     * Shared by every request: it holds the most recently started worker, and each run sets it
     * back to null when it finishes.
     */
    private static Thread mThread;

    private String mRefreshToken;
    private String mUserID;

    public OneDriveClient() {
    }

    /**
     * Starts a fresh thread for each call with no queue, so overlapping requests run in parallel
     * and mThread keeps only the last one.
     */
    private static void doFileExecute(Runnable runnable) {
        mThread = new Thread(runnable);
        mThread.start();
    }

    public static void refreshToken(String refreshToken, String scope, OnGetTokenListener listener) {
        Runnable runnable = new GetRefreshTokenRunnable(refreshToken, scope, listener);
        doFileExecute(runnable);
    }

    /**
     * Takes the refresh token from the given client at construction time; on success, the new
     * values are merged into that same client before the listener runs.
     */
    public static void refreshToken(OneDriveClient oneDriveClient, String scope, OnGetTokenListener listener) {
        Runnable runnable = new GetRefreshTokenRunnable(oneDriveClient, scope, listener);
        doFileExecute(runnable);
    }

    /**
     * Each key is read in its own try block, so a missing key clears only that field instead of
     * aborting the whole parse. For example, a response without "refresh_token" leaves
     * mRefreshToken null while the other fields are still set.
     */
    private void setResponseData(JSONObject response) {
        try {
            mTokenType = response.getString("token_type");
        } catch (JSONException e) {
            mTokenType = null;
        }

        try {
            mScope = response.getString("scope");
        } catch (JSONException e) {
            mScope = null;
        }

        try {
            mExpiresIn = response.getInt("expires_in");
        } catch (JSONException e) {
            mExpiresIn = 0;
        }

        try {
            mAccessToken = response.getString("access_token");
        } catch (JSONException e) {
            mAccessToken = null;
        }

        try {
            mRefreshToken = response.getString("refresh_token");
        } catch (JSONException e) {
            mRefreshToken = null;
        }

        try {
            mUserID = response.getString("user_id");
        } catch (JSONException e) {
            mUserID = null;
        }
    }

    /**
     * Copies string fields only when they are non-null, so a refresh response that omits
     * refresh_token or user_id keeps the old values. Lifetime and receipt time are always
     * overwritten because they describe the new access token.
     */
    protected void updateFrom(OneDriveClient oneDriveClient) {
        if (oneDriveClient.mTokenType != null) mTokenType = oneDriveClient.mTokenType;
        if (oneDriveClient.mScope != null) mScope = oneDriveClient.mScope;
        mExpiresIn = oneDriveClient.mExpiresIn;
        if (oneDriveClient.mAccessToken != null) mAccessToken = oneDriveClient.mAccessToken;
        if (oneDriveClient.mRefreshToken != null) mRefreshToken = oneDriveClient.mRefreshToken;
        if (oneDriveClient.mUserID != null) mUserID = oneDriveClient.mUserID;
        mGetTokenTimeMs = oneDriveClient.mGetTokenTimeMs;
    }

    /**
     * Wall-clock milliseconds at which the token response was received. It stays 0 for the
     * no-argument constructor, so such a client with a lifetime of 0 reports itself invalid.
     */
    private long mGetTokenTimeMs = 0;

    /**
     * Valid while the current time is before receipt time plus lifetime; e.g. received at
     * 1,000,000 ms with expires_in 3600 gives 1,000,000 + 3,600,000, so it stays valid until
     * 4,600,000 ms.
     */
    public boolean isValid() {
        return Calendar.getInstance().getTimeInMillis() < (mGetTokenTimeMs + mExpiresIn * 1000);
    }


    /**
     * When built from a client, this object acts as its own listener so it can intercept success.
     * When built from a plain refresh token, the base class calls the caller's listener directly
     * and mOneDriveClient stays null.
     */
    protected static class GetRefreshTokenRunnable extends GetTokenRunnable implements OnGetTokenListener {

        private String mRefreshToken;
        private String mScope;
        private OnGetTokenListener mOnGetTokenListener;
        private OneDriveClient mOneDriveClient;

        public GetRefreshTokenRunnable(OneDriveClient oneDriveClient, String scope, OnGetTokenListener listener) {
            // The delegated constructor stores the caller's listener in the base class;
            // setGetTokenListener(this) then replaces it, so run calls back into this object,
            // which forwards to the saved caller listener.
            this(oneDriveClient.getRefreshToken(), scope, listener);
            mOneDriveClient = oneDriveClient;
            setGetTokenListener(this);
        }

        public GetRefreshTokenRunnable(String refreshToken, String scope, OnGetTokenListener listener) {
            super(listener);
            mRefreshToken = refreshToken;
            mScope = scope;
            mOnGetTokenListener = listener;
        }

        @Override
        protected String buildBody() {
            String requestBody = "client_id=";
            requestBody += OneDriveConfig.getMsClientID();
            requestBody += "&refresh_token=";
            requestBody += mRefreshToken;
            requestBody += "&redirect_uri=";
            requestBody += OneDriveConfig.getMsReDirect();
            requestBody += "&grant_type=";
            requestBody += "refresh_token";
            return requestBody;
        }

        @Override
        public void onFailed() {
            if (mOnGetTokenListener != null) {
                mOnGetTokenListener.onFailed();
            }
        }

        @Override
        public void onSuccess(OneDriveClient oneDriveClient) {
            mOneDriveClient.updateFrom(oneDriveClient);
            if (mOnGetTokenListener != null) {
                mOnGetTokenListener.onSuccess(oneDriveClient);
            }
        }
    }

    /**
     * Exchanges an authorization code for tokens; the listener gets the new client directly, with
     * no merge.
     */
    protected static class GetNewTokenRunnable extends GetTokenRunnable {

        private String mCode;

        public GetNewTokenRunnable(String code, OnGetTokenListener listener) {
            super(listener);
            mCode = code;
        }

        @Override
        protected String buildBody() {
            String requestBody = "client_id=";
            requestBody += OneDriveConfig.getMsClientID();
            requestBody += "&redirect_uri=";
            requestBody += OneDriveConfig.getMsReDirect();
            requestBody += "&code=";
            requestBody += mCode;
            requestBody += "&grant_type=";
            requestBody += "authorization_code";
            return requestBody;
        }
    }

    /**
     * The base for token requests: subclasses provide only buildBody, while run does the POST,
     * parsing and callback.
     */
    protected abstract static class GetTokenRunnable implements Runnable {
        private OnGetTokenListener mOnGetTokenListener;

        public GetTokenRunnable(OnGetTokenListener listener) {
            mOnGetTokenListener = listener;
        }

        public void setGetTokenListener(OnGetTokenListener listener) {
            mOnGetTokenListener = listener;
        }

        /**
         * Reads in 1024-char chunks until read returns -1, decoding with the platform default
         * charset; the stream is not closed here.
         */
        protected String readStream(InputStream is) throws IOException {
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            StringBuilder back = new StringBuilder();

            char[] cc = new char[1024];
            int len;
            while ((len = inputStreamReader.read(cc)) >= 0) {
                back.append(cc, 0, len);
            }
            return back.toString();
        }

        /**
         * Returns null when reading or parsing fails, and run treats null as failure.
         */
        protected JSONObject readJson(InputStream is, String name) {

            try {
                String tmp = readStream(is);
                Debug.Develop(tmp);
                return new JSONObject(tmp);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        protected abstract String buildBody();

        @Override
        public void run() {
            String getTokenUrl = "https://login.live.com/oauth20_token.srf";
            Log.e("TokenWebApiTask ", "serverUrl=" + getTokenUrl);

            HttpURLConnection urlConnection = null;
            InputStream connStream = null;
            int responseCode = -1;
            String saveFileName = "";
            JSONObject responseJson = null;
            try {
                URL url = new URL(getTokenUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream,  "UTF-8"));

                // The body is written and both writer and stream are closed before the response
                // code is requested.
                String requestBody = buildBody();
                writer.write(requestBody);
                writer.flush();
                writer.close();
                outputStream.close();
                urlConnection.connect();

                responseCode = urlConnection.getResponseCode();
                Log.e("TokenWebApiTask ", "responseCode=" + responseCode);

                // Only HTTP 200 counts as success. Any other status, and any exception, leaves
                // responseJson null and leads to onFailed.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // When the header holds "=", the text between the first and second "=" is kept
                    // with its first and last characters removed. For example, attachment;
                    // filename="a.json" gives a.json.
                    String contentDispositionValue = urlConnection.getHeaderField("Content-Disposition");
                    if (contentDispositionValue != null) {
                        if (contentDispositionValue.indexOf("=") != -1) {
                            String fileName = contentDispositionValue.split("=")[1];
                            saveFileName = fileName.substring(1, fileName.length() - 1);
                        }
                    }

                    connStream = urlConnection.getInputStream();

                    responseJson = readJson(connStream, saveFileName);

                } else {
                    Debug.Develop(String.valueOf(responseCode));
                    connStream = urlConnection.getInputStream();
                    String errorMsg = readStream(connStream);
                    Log.e("TokenWebApiTask ", "errorMsg=" + errorMsg);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }

            // Success requires a 200 response whose body parsed as JSON. The receipt time is taken
            // here, after the read, and isValid measures from it.
            if (mOnGetTokenListener != null) {
                if (responseJson != null) {
                    long tm = Calendar.getInstance().getTimeInMillis();
                    OneDriveClient client = new OneDriveClient(responseJson, tm);
                    mOnGetTokenListener.onSuccess(client);
                } else {
                    mOnGetTokenListener.onFailed();
                }
            }
            // Clears the shared reference even if another request started after this one.
            mThread = null;
        }
    }

    /**
     * Starts the authorization-code exchange on a new thread; the result arrives only through the
     * listener.
     */
    public static void getToken(String code, OnGetTokenListener listener) {
        Runnable runnable = new GetNewTokenRunnable(code, listener);
        doFileExecute(runnable);
    }

    /**
     * The caller supplies the receipt time, which isValid uses as the start of the token's
     * lifetime.
     */
    public OneDriveClient(JSONObject response, long getTokenTimeMs) {
        setResponseData(response);
        mGetTokenTimeMs = getTokenTimeMs;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Uses an inner runnable, so the access token is read from this client when the request runs,
     * not when it is queued.
     */
    public void getMeInfo(OnGetMeInfoListener listener) {
        doFileExecute(new GetMeInfoRunnable(listener));
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setRefreshToken(String value) {
        mRefreshToken = value;
    }

    public void setUserID(String value) {
        mUserID = value;
    }

    public interface OnGetTokenListener {
        void onSuccess(OneDriveClient client);

        void onFailed();
    }

    public interface OnGetMeInfoListener {
        void onSuccess(OneDriveUserInfo user);

        void onFailed();
    }

    /**
     * Non-static so that run can call this client's getAccessToken.
     */
    protected class GetMeInfoRunnable implements Runnable {

        private OnGetMeInfoListener mOnGetMeInfoListener;

        public GetMeInfoRunnable(OnGetMeInfoListener listener) {
            mOnGetMeInfoListener = listener;
        }

        protected String readStream(InputStream is) throws IOException {
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            StringBuilder back = new StringBuilder();

            char[] cc = new char[1024];
            int len;
            while ((len = inputStreamReader.read(cc)) >= 0) {
                back.append(cc, 0, len);
            }
            return back.toString();
        }

        /**
         * Sends the serialized empty JSON object "{}" through the connection's output stream.
         */
        protected void writeRequestBody(HttpURLConnection urlConnection) {

            try {
                JSONObject body = new JSONObject();
                OutputStream os = urlConnection.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(os);
                writer.write(body.toString());
                writer.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        protected JSONObject readJson(InputStream is, String name) {

            try {
                String tmp = readStream(is);
                Debug.Develop(tmp);
                return new JSONObject(tmp);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void run() {

            String serverUrl = "https://graph.microsoft.com/v1.0" + "/me";

            HttpURLConnection urlConnection = null;
            InputStream connStream = null;
            int responseCode = -1;
            String saveFileName = "";
            JSONObject responseJson = null;
            try {
                Log.e("TokenWebApiTask ", "serverUrl=" + serverUrl);
                URL url = new URL(serverUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // The token is read at run time, so any value merged by an earlier refresh is the
                // one used.
                urlConnection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
                urlConnection.setRequestProperty("Content-Type", "application/json");
                writeRequestBody(urlConnection);

                urlConnection.connect();

                responseCode = urlConnection.getResponseCode();
                Log.e("TokenWebApiTask ", "responseCode=" + responseCode);

                // As with the token request, only 200 is success; any other status or exception
                // leaves responseJson null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String contentDispositionValue = urlConnection.getHeaderField("Content-Disposition");
                    if (contentDispositionValue != null) {
                        if (contentDispositionValue.indexOf("=") != -1) {
                            String fileName = contentDispositionValue.split("=")[1];
                            saveFileName = fileName.substring(1, fileName.length() - 1);
                        }
                    }

                    connStream = urlConnection.getInputStream();

                    responseJson = readJson(connStream, saveFileName);

                } else {
                    Debug.Develop(String.valueOf(responseCode));
                    try {
                        // For non-200 responses the body comes from the error stream, which is
                        // logged and then closed in the inner finally.
                        connStream = urlConnection.getErrorStream();
                        String errorMsg = readStream(connStream);
                        Log.e("TokenWebApiTask ", "errorMsg=" + errorMsg);
                    } catch (IOException e) {
                        System.err.println(e);
                    } finally {
                        if (connStream != null) {
                            try {
                                connStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }

            // A user record is built only from a parsed 200 response; every other outcome reports
            // onFailed.
            if (mOnGetMeInfoListener != null) {
                if (responseJson != null) {
                    OneDriveUserInfo userInfo = new OneDriveUserInfo(responseJson);
                    mOnGetMeInfoListener.onSuccess(userInfo);
                } else {
                    mOnGetMeInfoListener.onFailed();
                }
            }
            mThread = null;
        }
    }
}
