/*
 * Renames the item by sending {"name": newName} to items/{id} as a POST that carries a PATCH
 * override header. The JSON text is built once so that Content-Length and the written body match.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveRequestRename extends OneDriveRequestBase {
  private String mName;
  private String mRequestJsonData;

  /**
   * A JSONException while building the body is only logged, which leaves the body as "{}" or with
   * the name missing.
   */
  public OneDriveRequestRename(OneDriveFile file, String name) {
    super(file);
    mName = name;

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("name", mName);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    mRequestJsonData = jsonObject.toString();
  }

  @Override
  protected void buildUrl(Uri.Builder urlBuilder) {
    urlBuilder
        .appendPath("me")
        .appendPath("drive")
        .appendPath("items")
        .appendPath(getFile().getID());
  }

  @Override
  protected String getMethod() {
    return "POST";
  }

  @Override
  protected void setHeaders(HttpURLConnection connection) {
    connection.setRequestProperty("Content-Type", "application/json");
    // HttpURLConnection refuses PATCH, so it is sent as POST with the override Graph accepts.
    connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
    // The length is the byte count of the default-charset encoding, the same one writeBody's
    // writer uses; for a body of {"name":"a.txt"} this is 16.
    connection.setRequestProperty("Content-Length", String.valueOf(mRequestJsonData.getBytes().length));
  }

  @Override
  protected void writeBody(HttpURLConnection connection) {
    try {
      // doOutput must be true before getOutputStream, or the connection refuses to give an output
      // stream.
      connection.setDoOutput(true);
      OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
      writer.write(mRequestJsonData);
      writer.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
