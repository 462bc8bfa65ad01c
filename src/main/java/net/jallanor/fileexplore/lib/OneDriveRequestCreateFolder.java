/*
 * Creates a subfolder under the item by POSTing a JSON description to its children collection. The
 * JSON is built once in the constructor and reused by both setHeaders and writeBody.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveRequestCreateFolder extends OneDriveRequestBase {
  private String mName;
  private String mRequestJsonData;

  public OneDriveRequestCreateFolder(OneDriveFile file, String name) {
    super(file);
    mName = name;

    // The body is {"name":…, "folder":{}, "@microsoft.graph.conflictBehavior":"rename"}. The empty
    // folder object marks the new item as a folder, and "rename" lets the server pick another name
    // if one is taken.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("name", mName);
      jsonObject.put("folder", new JSONObject());
      jsonObject.put("@microsoft.graph.conflictBehavior", "rename");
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
        .appendPath(getFile().getID())
        .appendPath("children");
  }

  @Override
  protected String getMethod() {
    return "POST";
  }

  @Override
  protected void setHeaders(HttpURLConnection connection) {
    connection.setRequestProperty("Content-Type", "application/json");
    connection.setRequestProperty("X-Api-Key", OneDriveConfig.getMsClientID());
    // Content-Length counts the bytes in the default charset, the same charset the
    // OutputStreamWriter in writeBody uses, so the two agree; a five-letter ASCII name such as
    // "Notes" gives 61 bytes for the whole body.
    connection.setRequestProperty("Content-Length", String.valueOf(mRequestJsonData.getBytes().length));
  }

  @Override
  protected void writeBody(HttpURLConnection connection) {
    try {
      connection.setDoOutput(true);
      OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
      writer.write(mRequestJsonData);
      // Flushing without closing pushes the whole JSON to the connection before request() calls
      // connect and reads the status.
      writer.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
