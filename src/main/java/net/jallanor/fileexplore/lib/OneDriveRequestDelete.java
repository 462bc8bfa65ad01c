/*
 * Deletes the item by sending DELETE to items/{id}, with no body.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class OneDriveRequestDelete extends OneDriveRequestBase {
  @Override
  protected void buildUrl(Uri.Builder urlBuilder) {
    urlBuilder
        .appendPath("me")
        .appendPath("drive")
        .appendPath("items")
        .appendPath(getFile().getID());
  }

  public OneDriveRequestDelete(OneDriveFile file) {
    super(file);
  }

  @Override
  protected String getMethod() {
    return "DELETE";
  }

  /**
   * A successful delete has no JSON body, so the base parse would give null; returning an empty
   * object makes success non-null and failure null.
   */
  @Override
  protected JSONObject parseResponse(HttpURLConnection connection) {
    return new JSONObject();
  }
}
