/*
 * Holds text as a linked list of characters that can be appended, read or removed one at a time,
 * and cuts text or files into such lists at a delimiter. Both loadFile methods read characters
 * through a buffered reader and end a piece after each delimiter, keeping the delimiter in it.
 * split works on an existing instance and drops the delimiter unless told to keep it.
 */
package net.jallanor.util.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;

import net.jallanor.util.develop.Debug;

public class StringUtil {

    /**
     * Non-static inner class, so each instance is tied to a StringUtil.
     */
    public class StringCharData {
        char value;

        StringCharData( char c ) {
            value = c;
        }
    }

    private LinkedList<StringCharData> mCharList;
    private String mEncode;

    public StringUtil ( ) {
        mCharList = new LinkedList<StringCharData>();
        mEncode = "UTF-8";
    }

    public StringUtil ( char c ) {
        mCharList = new LinkedList<StringCharData>();
        mEncode = "UTF-8";
        mCharList.add(new StringCharData(c));
    }

    public StringUtil ( String string ) {
        mCharList = new LinkedList<StringCharData>();
        mEncode = "UTF-8";
        for( int i = 0; i < string.length(); i++ ) {
            mCharList.add(new StringCharData(string.charAt(i)));
        }
    }

    /**
     * ファイルから読み込み
     * @param context コンテキスト
     * @param uri ファイルのURI
     * @param strCode 文字コード　指定なし：ＵＴＦ８
     * @param splitChar 区切り文字
     * @return 読み込み結果の行
     */
    public static ArrayList<StringUtil> loadFile(Context context, Uri uri, String strCode, char splitChar) {

        ArrayList<StringUtil> list = new ArrayList<StringUtil>();
        StringUtil work = new StringUtil();
        work.setEncode(strCode);
        try {
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);

                BufferedReader br = null;
                // With a null strCode the reader uses the platform default charset instead of a
                // named one.
                if (null == strCode){
                    br = new BufferedReader(new InputStreamReader(in));
                } else {
                    br = new BufferedReader(new InputStreamReader(in, strCode));
                }

                int iChar = 0;
                // read returns one UTF-16 unit per call, or -1 at the end; with ',' the text "a,b"
                // becomes "a," and "b".
                while (-1 != (iChar = br.read())) {
                    char c = (char)iChar;
                    work.add(c);
                    if (splitChar == c) {
                        list.add(work);
                        work = new StringUtil();
                    }
                }
                // Text after the last delimiter becomes the final piece; an empty file gives an
                // empty list.
                if (0 < work.size()) {
                    list.add(work);
                }

                br.close();

            } catch (FileNotFoundException e) {
                // Open and read failures are only printed, so the caller gets the pieces collected
                // before the failure.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new File(uri.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            Debug.Error("ファイル読み込み失敗");
        }

        return list;
    }

    /**
     * ファイルから読み込み
     * @param strFileName ファイルパス
     * @param strCode 文字コード　指定なし：ＵＴＦ８
     * @param splitChar 区切り文字
     * @return 読み込み結果の行
     */
    public static ArrayList<StringUtil> loadFile(String strFileName, String strCode, char splitChar) {

        ArrayList<StringUtil> list = new ArrayList<StringUtil>();
        StringUtil work = new StringUtil();
        work.setEncode(strCode);
        try {

            BufferedReader br = null;
            if (null == strCode){
                br = new BufferedReader(new InputStreamReader(new FileInputStream(strFileName)));
            } else {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(strFileName), strCode));
            }

            int iChar = 0;
            while (-1 != (iChar = br.read())) {
                char c = (char)iChar;
                work.add(c);
                if (splitChar == c) {
                    list.add(work);
                    work = new StringUtil();
                }
            }
            if (0 < work.size()) {
                list.add(work);
            }

            br.close();
        } catch (Exception e) {
            // Any failure, including an unknown charset name, is logged and ends reading; the
            // pieces read so far are returned.
            e.printStackTrace();
            Debug.Error("ファイル読み込み失敗");
        }

        return list;
    }

    public void add ( char c ) {
        mCharList.add(new StringCharData(c));
    }

    /**
     * Returns the internal list itself, so changes made through it change this object.
     */
    public LinkedList<StringCharData> getStringCharDataList() { return mCharList; }

    public int size() {
        return mCharList.size();
    }

    public char atChar( int iIndex ) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return mCharList.get(iIndex).value;
    }

    public void deleteChar( int iIndex ) {
        mCharList.remove(iIndex);
    }

    @Override
    public String toString() {
        String temp="";
        for( int i = 0; i < mCharList.size(); i++ ) {
            temp += mCharList.get(i).value;
        }
        return temp;
    }

    public ArrayList<StringUtil> split(char splitChar ) {
        return split( splitChar, false );
    }

    public ArrayList<StringUtil> split(char splitChar, boolean isContainDelimiter ) {
        ArrayList<StringUtil> list = new ArrayList<StringUtil>();
        StringUtil work = new StringUtil();

        for( int i = 0; i < mCharList.size(); i++ ) {
            StringCharData sc = mCharList.get(i);

            // Keeps every character that is not the delimiter, and the delimiter too when
            // isContainDelimiter is true.
            if( sc.value != splitChar || (sc.value == splitChar && isContainDelimiter) ) {
                work.add(sc.value);
            }

            //区切り文字で改行
            if( sc.value == splitChar ) {
                // Every delimiter closes a piece, even an empty one: "a,,b" gives "a", "", "b", or
                // "a,", ",", "b" when delimiters are kept.
                list.add(work);
                work = new StringUtil();
            }
        }
        //最後の区切り文字以降の残りを追加
        if( 0 < work.size() ) {
            // A trailing delimiter leaves no empty last piece: "a," gives only "a".
            list.add(work);
        }

        return list;
    }

    public String getEncode() {
        return mEncode;
    }

    public void setEncode(String encode) {
        this.mEncode = encode;
    }

}
