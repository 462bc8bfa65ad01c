/*
 * Creates an empty file called mName under the item whose ID the given file holds. It does this
 * with a PUT of a zero-length text/plain body to that path's content URL.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;

class OneDriveRequestCreateFile extends OneDriveRequestBase {
  private String mName;

  public OneDriveRequestCreateFile(OneDriveFile file, String name) {
    super(file);
    mName = name;
  }

  @Override
  protected void buildUrl(Uri.Builder urlBuilder) {
    // The path items/{id}:/{name}:/content addresses the new file by name relative to the item,
    // and appendPath percent-encodes each segment.
    urlBuilder
        .appendPath("me")
        .appendPath("drive")
        .appendPath("items")
        .appendPath(getFile().getID() + ":")
        .appendPath(mName + ":")
        .appendPath("content");
  }

  @Override
  protected void writeBody(HttpURLConnection connection) {
    try {
      connection.setDoOutput(true);
      OutputStream os = connection.getOutputStream();
      PrintStream ps = new PrintStream(os);
      // Printing "" still opens and closes the output stream, so the PUT carries an empty body and
      // the server stores a zero-byte file.
      ps.print("");
      ps.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected String getMethod() {
    return "PUT";
  }

  @Override
  protected void setHeaders(HttpURLConnection connection) {
    connection.setRequestProperty("Content-Type", "text/plain");
  }

  protected String getName() {
    return mName;
  }
}
