/*
 * Replaces the contents of an existing item by PUTting the byte array in mData to
 * items/{id}/content with a text/plain type. The base class returns the server's JSON reply.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class OneDriveRequestUploadFile extends OneDriveRequestBase {
  private byte[] mData;

  public OneDriveRequestUploadFile(OneDriveFile mainItem, byte[] data) {
    super(mainItem);
    mData = data;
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

  @Override
  protected void writeBody(HttpURLConnection connection) {
    try {
      connection.setDoOutput(true);
      OutputStream os = connection.getOutputStream();
      try {
        BufferedOutputStream out = new BufferedOutputStream(os);
        // All of mData goes in one write; a null mData throws a NullPointerException here, and
        // request() catches it and returns null.
        out.write(mData, 0, mData.length);
        out.flush();
        // Closing the buffered stream also closes the connection's output, which ends the body
        // before the status is read.
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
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
}
