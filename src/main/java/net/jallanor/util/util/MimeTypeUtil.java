/*
 * Splits a file name into a base name and an extension and finds its MIME type through Android's
 * MimeTypeMap. getInfo does the split, calls getMimeType on the lowercased name and falls back to
 * application/octet-stream when no type is found, then returns the three values in an Info holder.
 */
package net.jallanor.util.util;

import android.webkit.MimeTypeMap;

public class MimeTypeUtil {

    /**
     * Splits at the last dot. "a.tar.GZ" gives the name "a.tar", the extension "gz" and the type
     * looked up for "gz".
     */
    public Info getInfo(String strFilename) {
        String strMimeType = null;
        String strExt = null;
        // With no dot, the whole name is kept and the extension stays null.
        String pureFilename = strFilename;

        int dotPos = strFilename.lastIndexOf('.');
        // A dot at index 0, as in ".profile", still splits here into an empty name and the
        // extension "profile". getMimeType only accepts a dot after index 0, so that name gets the
        // octet-stream fallback.
        if (0 <= dotPos ) {
            pureFilename = strFilename.substring(0, dotPos);
            strExt = strFilename.substring(dotPos+1, strFilename.length()).toLowerCase();

            strMimeType = getMimeType(strFilename.toLowerCase());
        }

        if ( null == strMimeType ) {
            strMimeType = "application/octet-stream";
        }

        return new Info(pureFilename, strExt, strMimeType);
    }

    /**
     * Non-static inner class, so creating one needs a MimeTypeUtil instance.
     */
    public class Info {
        private String mPureFileName;
        private String mExtension;
        private String mMimeType;

        public Info(String strFilename, String strExt, String strMimeType) {
            mPureFileName = strFilename;
            mExtension =  strExt;
            mMimeType = strMimeType;
        }

        public String getExtension() {
            return mExtension;
        }

        public String getMimeType() {
            return mMimeType;
        }

        public String getPureFileName() {
            return mPureFileName;
        }
    }

    /**
     * Does not lowercase the extension; getInfo lowercases the name before calling. Returns null
     * when there is no dot after index 0 or the map does not know the extension.
     */
    public String getMimeType(String strFileName) {
        String strMimeType = null;
        String extension = null;
        int dotPos = strFileName.lastIndexOf(".");
        if (0 < dotPos) {
            extension = strFileName.substring(dotPos + 1);
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        strMimeType = null != extension ? mime.getMimeTypeFromExtension(extension) : null;

        return strMimeType;
    }
}
