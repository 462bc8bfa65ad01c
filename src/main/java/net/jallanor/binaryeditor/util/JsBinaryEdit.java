/*
 * Declares what a page's JavaScript may call on the binary editor. Only the methods marked
 * @JavascriptInterface are reachable from script, so getName serves only the Java side. Most
 * methods take a numeric window id that picks the editor window they act on. Data crosses the
 * bridge as hex strings, as in findData, setData and writeData.
 */
package net.jallanor.binaryeditor.util;

import android.webkit.JavascriptInterface;

/**
 * JavaScriptからバイナリエディターを操作するインターフェース。getName() is the name the object
 * is registered under with addJavascriptInterface.
 */
public interface JsBinaryEdit {
    String getName();

    @JavascriptInterface
    void showToast(String text);

    @JavascriptInterface
    void writeToolData(String key, String value);

    @JavascriptInterface
    String readToolData(String key);

    @JavascriptInterface
    void copy(int windowId);

    @JavascriptInterface
    void cut(int windowId);

    @JavascriptInterface
    int findData(int windowId, String hex, int start);

    @JavascriptInterface
    int getCursorPosition(int windowId);

    @JavascriptInterface
    String getData(int windowId);

    @JavascriptInterface
    String getFileName(int windowId);

    /**
     * This is the only method here that takes the window id as a String, where the others take an
     * int; getWindowID goes the other way, from int to String.
     */
    @JavascriptInterface
    int getIndex(String windowId);

    @JavascriptInterface
    String getWindowID(int windowId);

    @JavascriptInterface
    int getWindowSize();

    @JavascriptInterface
    void paste(int windowId);

    @JavascriptInterface
    void selectNextChar(int windowId);

    @JavascriptInterface
    void selectPrevChar(int windowId);

    @JavascriptInterface
    void setActiveWindow(int windowId);

    @JavascriptInterface
    void setCursorPosition(int windowId, int pos);

    @JavascriptInterface
    void setData(int windowId, String hex);

    @JavascriptInterface
    void setMark(int windowId, int begin, int end);

    @JavascriptInterface
    void startSelect(int windowId);

    @JavascriptInterface
    void stopSelect(int windowId);

    @JavascriptInterface
    void writeData(int windowId, String hex);
}
