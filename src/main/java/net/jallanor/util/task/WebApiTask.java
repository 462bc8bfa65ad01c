/*
 * Subclasses supply the URL and a parser. doBackground opens a GET connection, parses the body of
 * a successful reply, and always closes the stream and disconnects afterwards. The JSONObject that
 * parseResponse returns is not used here, so a subclass must keep any result itself.
 */
package net.jallanor.util.task;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.jallanor.util.develop.Debug;

import org.json.JSONObject;

/**
 * ApiTask that GETs getServerUrl() on the worker thread and hands the reply body to parseResponse.
 */
public abstract class WebApiTask extends ApiTask {

    public WebApiTask(Context context) {
        super(context);
    }

    protected abstract String getServerUrl();

    /**
     * Receives the body of a 2xx reply and the HTTP response message.
     */
    protected abstract JSONObject parseResponse(InputStream in, String message);

    @Override
    public void doBackground() {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            String serverUrl = getServerUrl();
            Debug.Develop("serverUrl=" + serverUrl);
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // getResponseCode sends the request if it has not been sent and reads the status line;
            // a network failure throws an IOException that is caught below.
            int code = connection.getResponseCode();
            Debug.Develop("mResponseCode=" + code);
            // Only 2xx is parsed; any other code is only logged.
            if (200 <= code && code < 300) {
                in = connection.getInputStream();
                parseResponse(in, connection.getResponseMessage());
            }
        } catch (IOException e) {
            // A failure is printed and otherwise dropped, and parseResponse is not called.
            e.printStackTrace();
        } finally {
            // The stream is closed before disconnect, so the body is released before the
            // connection is.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
