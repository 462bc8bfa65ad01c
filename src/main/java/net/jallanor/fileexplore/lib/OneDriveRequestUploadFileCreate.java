/*
 * Starts an upload session for the file. It POSTs to items/{id}:/{name}:/createUploadSession,
 * addressed by the file's own name relative to its ID, with a body that asks to replace any
 * existing item. The base class parses the JSON reply.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveRequestUploadFileCreate extends OneDriveRequestBase {
  @Override
  protected void buildUrl(Uri.Builder urlBuilder) {
    try {
      String name = getFile().getName();
      // URLEncoder does form encoding, so a space becomes "+"; turn it into "%20" and append the
      // already encoded segment as is, e.g. "a b" becomes "a%20b".
      name = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
      // The name is added with appendEncodedPath because it is already percent-encoded; appendPath
      // would turn "%20" into "%2520". The trailing "%3A" is the encoded colon that closes the
      // path address.
      urlBuilder
          .appendPath("me")
          .appendPath("drive")
          .appendPath("items")
          .appendPath(getFile().getID() + ":")
          .appendEncodedPath(name + "%3A")
          .appendPath("createUploadSession");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void writeBody(HttpURLConnection connection) {
    JSONObject jsonData = new JSONObject();
    try {
      JSONObject item = new JSONObject();
      // "replace" makes the upload overwrite a file already at that name instead of failing or
      // renaming.
      item.put("@microsoft.graph.conflictBehavior", "replace");
      jsonData.put("item", item);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
      writer.write(jsonData.toString());
      // Flushing without closing sends the JSON before request() connects and reads the response
      // code.
      writer.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public OneDriveRequestUploadFileCreate(OneDriveFile file) {
    super(file);
  }

  @Override
  protected String getMethod() {
    return "POST";
  }

  @Override
  protected void setHeaders(HttpURLConnection connection) {
    connection.setRequestProperty("Content-Type", "application/json");
  }
}
