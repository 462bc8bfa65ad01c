/*
 * Fetches the raw bytes at an absolute URL, such as a Location that
 * OneDriveRequestDownloadFileLocation returns. It uses a plain URLConnection with no Authorization
 * header and holds the whole content in memory.
 */
package net.jallanor.fileexplore.lib;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class OneDriveRequestDownloadFile {
  /**
   * Timeouts are in milliseconds: 5 s between reads and 30 s to connect.
   */
  private final int TIMEOUT_READ = 5000;
  private final int TIMEOUT_CONNECT = 30000;
  private final int BUFFER_SIZE = 1024;

  private String mLocation;
  private byte[] buffer = new byte[BUFFER_SIZE];

  public OneDriveRequestDownloadFile(OneDriveFile mainItem, String location) {
    mLocation = location;
  }

  /**
   * Returns the full body as one array, or null if the URL is malformed or any read fails.
   */
  public byte[] request() {
    try {
      URL url = new URL(mLocation);
      URLConnection rc = url.openConnection();
      rc.setReadTimeout(TIMEOUT_READ);
      rc.setConnectTimeout(TIMEOUT_CONNECT);
      InputStream is = rc.getInputStream();
      BufferedInputStream binstr = new BufferedInputStream(is, BUFFER_SIZE);
      ByteArrayOutputStream outStr = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(outStr);
      int endFile = -1;
      rc.getContentLength();
      // Copies buffer by buffer until read returns -1; each write uses only the count read, so a
      // short final chunk adds no stale bytes.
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
}
