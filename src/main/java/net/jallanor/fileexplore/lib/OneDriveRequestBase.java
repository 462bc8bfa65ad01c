package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import net.jallanor.util.develop.Debug;

import org.json.JSONException;
import org.json.JSONObject;

abstract class OneDriveRequestBase {
  private OneDriveFile mOneDriveFile;

  public OneDriveRequestBase(OneDriveFile oneDriveFile) {
    mOneDriveFile = oneDriveFile;
  }

  protected abstract void buildUrl(Uri.Builder urlBuilder);

  protected abstract String getMethod();

  /**
   * Reads the stream to its end in 1024-char chunks, stopping when read returns -1, and decodes
   * with the platform default charset; an empty body yields "".
   */
  protected String readStream(InputStream stream) throws IOException {
    InputStreamReader isr = new InputStreamReader(stream);
    StringBuilder sb = new StringBuilder();
    char[] buffer = new char[1024];
    for (; ; ) {
      int len = isr.read(buffer);
      if (len < 0) {
        break;
      }
      sb.append(buffer, 0, len);
    }
    return sb.toString();
  }

  /**
   * A read or JSON parse failure returns null, the same value request() gives for an error status,
   * so callers cannot tell the two apart.
   */
  protected JSONObject parseResponse(HttpURLConnection connection) {
    InputStream stream;
    try {
      stream = connection.getInputStream();
      final String response = readStream(stream);
      Debug.Develop(response);
      return new JSONObject(response);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Only 200–299 pass, for example 201 or 204; a 302 fails here unless a subclass widens the
   * range.
   */
  protected boolean isSuccessCode(int responseCode) {
    return (200 <= responseCode && responseCode < 300);
  }

  /**
   * Returns null whenever the status is rejected or any exception is thrown along the way.
   */
  public JSONObject request() {
    OneDriveClient client = getFile().getOneDriveClient();
    Uri.Builder urlBuilder = new Uri.Builder();
    urlBuilder
        .scheme("https")
        .authority("graph.microsoft.com")
        .appendPath("v1.0");

    buildUrl(urlBuilder);

    String serverUrl = urlBuilder.build().toString();
    HttpURLConnection connection = null;
    InputStream errorStream = null;
    JSONObject jsonObject = null;

    try {
      Debug.Develop("serverUrl=" + serverUrl);
      connection = (HttpURLConnection) new URL(serverUrl).openConnection();
      connection.setRequestMethod(getMethod());
      connection.setRequestProperty(
          "Authorization", "Bearer " + client.getAccessToken());
      // Headers go on before writeBody because opening the output stream sends the request
      // headers, and setting a request property after that throws an IllegalStateException.
      setHeaders(connection);
      writeBody(connection);
      connection.connect();

      int code = connection.getResponseCode();
      Debug.Develop("mResponseCode=" + code);
      if (isSuccessCode(code)) {
        jsonObject = parseResponse(connection);
      } else {
        Debug.Develop(String.valueOf(code));
        try {
          errorStream = connection.getErrorStream();
          String errorMsg = readStream(errorStream);
          Debug.Develop("errorMsg=" + errorMsg);
        } catch (IOException e) {
          System.err.println(e);
        } finally {
          if (errorStream != null) {
            try {
              errorStream.close();
            } catch (IOException ignored) {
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
      connection.disconnect();
    }

    return jsonObject;
  }

  protected OneDriveFile getFile() {
    return mOneDriveFile;
  }

  protected void setHeaders(HttpURLConnection connection) {
  }

  protected void writeBody(HttpURLConnection connection) {
  }
}
