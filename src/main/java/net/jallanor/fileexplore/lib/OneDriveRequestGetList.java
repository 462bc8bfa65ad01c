/*
 * Lists the children of the item with GET items/{id}/children. The base class parses the JSON
 * reply, so the listing comes back from request() unchanged.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.net.HttpURLConnection;

class OneDriveRequestGetList extends OneDriveRequestBase {

  public OneDriveRequestGetList(OneDriveFile file) {
    super(file);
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
    return "GET";
  }

  @Override
  protected void setHeaders(HttpURLConnection connection) {
    connection.setRequestProperty("Content-Type", "application/json");
  }
}
