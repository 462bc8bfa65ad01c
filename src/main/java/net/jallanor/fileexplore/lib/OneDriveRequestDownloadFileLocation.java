/*
 * Downloads an item through GET items/{id}/content, which Graph can answer with a 302 and a
 * Location header or with the content itself. isSuccessCode also accepts 302, so request() calls
 * parseResponse for either reply. With a Location header, the returned JSON holds it under
 * "Location" and mData stays null. Without one, the body is read as file bytes into mData,
 * getData() returns them, and the returned JSON is empty.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveRequestDownloadFileLocation extends OneDriveRequestBase {
  /**
   * The same key names both the response header that is read and the field in the returned JSON.
   */
  public static final String KEY_LOCATION = "Location";

  private final int TIMEOUT_READ = 5000;
  private final int TIMEOUT_CONNECT = 30000;
  private final int BUFFER_SIZE = 1024;
  private byte[] buffer = new byte[BUFFER_SIZE];

  private byte[] mData;

  public OneDriveRequestDownloadFileLocation(OneDriveFile file) {
    super(file);
  }

  @Override
  protected void buildUrl(Uri.Builder urlBuilder) {
    urlBuilder
        .appendPath("me")
        .appendPath("drive")
        .appendPath("items")
        .appendPath(getFile().getID())
        .appendPath("content");
  }

  /**
   * Reads the whole response body into a byte array, or returns null on an IOException.
   */
  public byte[] downloadFile(HttpURLConnection connection) {
    try {
      InputStream is = connection.getInputStream();
      BufferedInputStream binstr = new BufferedInputStream(is, BUFFER_SIZE);
      ByteArrayOutputStream outStr = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(outStr);
      int endFile = -1;
      connection.getContentLength();
      while (true) {
        int read = binstr.read(buffer);
        if (read == endFile) {
          break;
        }
        dataOut.write(buffer, 0, read);
      }
      dataOut.flush();
      dataOut.close();
      binstr.close();
      return outStr.toByteArray();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected JSONObject parseResponse(HttpURLConnection connection) {
    JSONObject jsonObject = new JSONObject();
    String location = connection.getHeaderField(KEY_LOCATION);
    // No Location header means the body is taken to be the file content itself.
    if (location == null) {
      mData = downloadFile(connection);
    } else {
      try {
        jsonObject.put(KEY_LOCATION, location);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return jsonObject;
  }

  @Override
  protected boolean isSuccessCode(int responseCode) {
    // For example, 200 passes through the base check, 302 is accepted here, and 404 stays false.
    boolean success = super.isSuccessCode(responseCode);
    if (!success){
      if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP){ // a redirect to the download location also counts as success
        success = true;
      }else{
        success = false;
      }
    }
    return success;
  }

  @Override
  protected String getMethod() {
    return "GET";
  }

  public byte[] getData() {
    return mData;
  }
}
