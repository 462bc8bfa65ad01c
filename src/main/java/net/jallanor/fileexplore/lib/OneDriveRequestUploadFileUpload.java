/*
 * Uploads a byte array with HTTP PUT to a preset upload URL, splitting it into pieces of at most
 * chunkSize bytes. request works out the pieces and calls requestUploadData once per piece, in
 * order, stopping at the first piece that yields no JSON. Each PUT carries a bearer token from the
 * file's OneDrive client and a Content-Range header placing the piece within the whole array.
 * requestUploadData returns parsed JSON only for a code that isSuccessCode accepts; any other
 * status or any exception gives null, with details logged.
 */
package net.jallanor.fileexplore.lib;

import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import net.jallanor.util.develop.Debug;

import org.json.JSONObject;

public class OneDriveRequestUploadFileUpload extends OneDriveRequestBase {
    private String mUploadUrl;
    /**
     * Shared by every instance. With Integer.MAX_VALUE, any non-empty array smaller than that
     * gives count 1 in request, so the whole array goes in one PUT.
     */
    static int chunkSize = Integer.MAX_VALUE;

    public OneDriveRequestUploadFileUpload(OneDriveFile file, String uploadUrl){
        super(file);
        mUploadUrl = uploadUrl;
    }

    @Override
    protected void buildUrl(Uri.Builder builder){

    }

    @Override
    protected String getMethod(){
        return "PUT";
    }

    /**
     * The URL comes straight from mUploadUrl, so buildUrl's builder plays no part here; returns
     * null on an error status or on any exception.
     */
    private JSONObject requestUploadData(byte[] data, int start, int length){
        JSONObject jobj = null;
        OneDriveClient client = getFile().getOneDriveClient();

        String serverUrl = mUploadUrl;
        Debug.Develop("serverUrl=" + serverUrl);
        HttpURLConnection httpUrlConn = null;
        try {
            URL	url	= new URL(serverUrl);
            httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setRequestMethod(getMethod());
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setRequestProperty("Authorization", "Bearer " + client.getAccessToken());
            httpUrlConn.setRequestProperty("Content-Length", length + "");
            // The range end is inclusive: start 4 and length 4 of a 10-byte array give "bytes
            // 4-7/10".
            int sLen = start+length-1;
            String range = start+"-"+sLen+"/"+data.length;
            httpUrlConn.setRequestProperty("Content-Range", "bytes "+ range);
            try {
                BufferedOutputStream out = new BufferedOutputStream(httpUrlConn.getOutputStream());
                out.write(data, start, length);
                out.flush();
            }catch (IOException ex){
                ex.printStackTrace();
            }

            httpUrlConn.connect();
            int responseCode = httpUrlConn.getResponseCode();
            Debug.Develop("responseCode=" + responseCode);
            if (isSuccessCode(responseCode)){
                jobj = parseResponse(httpUrlConn);
            }else{
                Debug.Develop(String.valueOf(responseCode));
                InputStream errorIs = null;
                try{
                    errorIs = httpUrlConn.getErrorStream();
                    String s = readStream(errorIs);
                    Debug.Develop("errorMsg=" + s);
                }catch(IOException ex){
                    System.err.println(ex);
                }finally{
                    if (errorIs != null){
                        try {errorIs.close();}catch(IOException ex){}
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
            if (httpUrlConn != null) {
                // Disconnects in every path, including after a parse or an exception, so each
                // piece gets its own connection.
                httpUrlConn.disconnect();
            }
        }

        return jobj;
    }

    public boolean request(byte[] data) {
        int start = 0;
        final int total = data.length;
        // Ceiling division: total 10 and chunkSize 4 give 2 + 1 = 3 pieces (0-3, 4-7, 8-9); an
        // empty array gives 0 pieces, so the loop is skipped and true is returned.
        int count = total / chunkSize + (total % chunkSize == 0 ? 0 : 1);
        int left = total;
        boolean notError = true;
        for (int i = 0; i < count; i++) {
            start = i * chunkSize;
            left = total - start;
            int len = chunkSize;
            // Only the last piece can be shorter: in the example above left is 2 when start is 8.
            if (left < len) {
                len = left;
            }
            JSONObject json = requestUploadData(data, start, len);
            // A null result means an error status or exception for this piece; later pieces are
            // not sent.
            if (json == null) {
                notError = false;
                break;
            }
        }
        return notError;
    }
}
