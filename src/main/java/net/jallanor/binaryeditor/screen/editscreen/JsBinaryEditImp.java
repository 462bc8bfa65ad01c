/*
 * Implements the object that tool pages call from JavaScript. Each call names an editor window by
 * its index in the file manager's list, or by -1 for the current window. When that index finds
 * nothing, an action does nothing, or returns -1 or an empty string. Window IDs that stay stable
 * are "JsBinaryEditor:" plus a BinaryFileData's hash code: getWindowID builds one from an index
 * and getIndex maps it back. The methods run on the WebView's bridge thread, not the UI thread, so
 * reads of the file list lock on the file manager and switching windows is posted to the UI
 * thread.
 */
package net.jallanor.binaryeditor.screen.editscreen;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.ArrayList;

import net.jallanor.binaryeditor.screen.BinaryEditScreen;
import net.jallanor.binaryeditor.screen.BinaryFileData;
import net.jallanor.binaryeditor.util.JsBinaryEdit;
import net.jallanor.binaryeditor.view.BinaryUtil;

public class JsBinaryEditImp implements JsBinaryEdit {

    /**
     * With a hash code of 12345 a window ID reads "JsBinaryEditor:12345".
     */
    private static final String ID_HEADER = "JsBinaryEditor:";

    private BinaryEditScreen binaryEditScreen;
    /**
     * Prefix for this tool's preference keys, giving each site its own key space.
     */
    private String mSiteName;
    /**
     * Set on the bridge thread before posting the window switch and cleared by the UI runnable;
     * setActiveWindow polls it to wait for the switch.
     */
    boolean activePending;

    public JsBinaryEditImp(BinaryEditScreen binaryEditScreen, String siteName) {
        this.binaryEditScreen = binaryEditScreen;
        mSiteName = siteName;
    }

    @Override
    public String getName() {
        // WebDialogView registers this object under this name, so pages call it as
        // JsBinaryEditor.method(...).
        return "JsBinaryEditor";
    }

    @Override
    @JavascriptInterface
    public void showToast(String text) {
        Toast.makeText(binaryEditScreen.getActivity(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    @JavascriptInterface
    public void writeToolData(String key, String value) {
        // Site "calc" and key "last" store under "calc/last", so two sites using the same key do
        // not collide.
        binaryEditScreen.getPreferenceDataUtil().setToolData(mSiteName + '/' + key, value);
    }

    @Override
    @JavascriptInterface
    public String readToolData(String key) {
        return binaryEditScreen.getPreferenceDataUtil().getToolData(mSiteName + '/' + key);
    }

    /**
     * -1 means the current window; any other index is looked up under the file manager's lock, and
     * an index at or past the list size gives null.
     */
    private BinaryFileData getBinaryFileData(int windowId) {
        BinaryFileData ret;
        if (windowId == -1) {
            ret = binaryEditScreen.getCurrentBinaryFileData();
        } else {
            synchronized (binaryEditScreen.getBinaryFileManager()) {
                ret = (windowId < binaryEditScreen.getBinaryFileManager().getBinaryFileDataList().size()) ? binaryEditScreen.getBinaryFileManager().getBinaryFileDataList().get(windowId)
                        : null;
            }
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public void copy(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            binaryFileData.getBinaryEditView().copy();
        }
    }

    @Override
    @JavascriptInterface
    public void cut(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            binaryFileData.getBinaryEditView().copyAndCut();
        }
    }

    @Override
    @JavascriptInterface
    public int findData(int windowId, String hex, int start) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        int ret = -1;
        // A hex string shorter than two characters returns -1 without searching; start is passed
        // to findData unchanged.
        if (binaryFileData != null && hex.length() >= 2) {
            byte[] data = BinaryUtil.convertFromStringToByte(hex);
            ret = binaryFileData.getBinaryEditView().findData(data, start);
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public int getCursorPosition(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        int ret = -1;
        if (binaryFileData != null) {
            ret = binaryFileData.getBinaryEditView().getCursorPosition();
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public String getData(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        String hex = "";
        if (binaryFileData != null) {
            // Reads the whole buffer at once on the bridge thread with a null progress listener,
            // not through AsyncGetBinaryData.
            byte[] data = binaryFileData.getBinaryEditView().getBinaryData(null);
            hex = BinaryUtil.convertFromByteToString(data, false);
        }
        return hex;
    }

    @Override
    @JavascriptInterface
    public String getFileName(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        String ret = "";
        if (binaryFileData != null) {
            String fileName = binaryFileData.getFileName();
            // A missing file name is returned as an empty string, so JavaScript never gets null.
            if (fileName != null) {
                ret = fileName;
            }
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public int getIndex(String windowId) {
        // "-1" maps to the current window's position via searchIndex; any other ID is matched
        // against every window's built ID in order, and no match gives -1. Since the ID follows
        // the object, it still finds a window after others close and its index changes.
        synchronized (binaryEditScreen.getBinaryFileManager()) {
            int ret = -1;
            if (!windowId.equals("-1")) {
                ArrayList<BinaryFileData> list = binaryEditScreen.getBinaryFileManager().getBinaryFileDataList();
                for (int i = 0; i < list.size(); i++) {
                    BinaryFileData binaryFileData = list.get(i);
                    if ((ID_HEADER + binaryFileData.hashCode()).equals(windowId)) {
                        ret = i;
                        break;
                    }
                }
            } else {
                if (binaryEditScreen.getBinaryFileManager() != null) {
                    BinaryFileData binaryFileData = binaryEditScreen.getCurrentBinaryFileData();
                    ret = binaryEditScreen.getBinaryFileManager().searchIndex(binaryFileData);
                }
            }
            return ret;
        }
    }

    @Override
    @JavascriptInterface
    public String getWindowID(int windowId) {
        String ret = "";
        synchronized (binaryEditScreen.getBinaryFileManager()) {
            // An index at or past the list size gives an empty string.
            if (windowId < binaryEditScreen.getBinaryFileManager().getBinaryFileDataList().size()) {
                BinaryFileData binaryFileData = binaryEditScreen.getBinaryFileManager().getBinaryFileDataList().get(windowId);
                ret = ID_HEADER + binaryFileData.hashCode();
            }
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public int getWindowSize() {
        synchronized (binaryEditScreen.getBinaryFileManager()) {
            return binaryEditScreen.getBinaryFileManager().getBinaryFileDataList().size();
        }
    }

    @Override
    @JavascriptInterface
    public void paste(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            binaryFileData.getBinaryEditView().paste();
        }
    }

    @Override
    @JavascriptInterface
    public void selectNextChar(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            // Moves the selection cursor one position forward; selectPrevChar below does the same
            // with -1.
            binaryFileData.getBinaryEditView().moveSelectCursor(1);
        }
    }

    @Override
    @JavascriptInterface
    public void selectPrevChar(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            binaryFileData.getBinaryEditView().moveSelectCursor(-1);
        }
    }

    @Override
    @JavascriptInterface
    public void setActiveWindow(final int windowId) {
        // Resolves the window, posts the switch to the UI thread, then polls every 100 ms, so the
        // JavaScript call returns only after the window is active; an unknown index returns at
        // once.
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            activePending = true;
            binaryEditScreen.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The index is searched again when the runnable runs, so it reflects the list
                    // as it is at switch time, not at call time.
                    binaryEditScreen.doActiveWindow(binaryEditScreen.getBinaryFileManager().searchIndex(binaryFileData));
                    activePending = false;
                }
            });
            // wait until the UI thread has switched the window
            while (activePending) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    @JavascriptInterface
    public void setCursorPosition(int windowId, int pos) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            binaryFileData.getBinaryEditView().setCursorPosition(pos);
        }
    }

    @Override
    @JavascriptInterface
    public void setData(int windowId, String hex) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            byte[] data = BinaryUtil.convertFromStringToByte(hex);
            // Replaces the whole buffer on the bridge thread with a null progress listener, so the
            // progress panel shows nothing.
            binaryFileData.getBinaryEditView().setBinaryData(data, null);
        }
    }

    @Override
    @JavascriptInterface
    public void setMark(int windowId, int begin, int end) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            // begin and end go to setMark unchanged, with no range check here.
            binaryFileData.getBinaryEditView().setMark(begin, end);
        }
    }

    @Override
    @JavascriptInterface
    public void startSelect(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            binaryFileData.getBinaryEditView().setSelectMode();
        }
    }

    @Override
    @JavascriptInterface
    public void stopSelect(int windowId) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            binaryFileData.getBinaryEditView().clearSelectMode();
        }
    }

    @Override
    @JavascriptInterface
    public void writeData(int windowId, String hex) {
        BinaryFileData binaryFileData = getBinaryFileData(windowId);
        if (binaryFileData != null) {
            // The raw hex string goes to the view as-is; unlike setData and findData, it is not
            // converted to bytes here.
            binaryFileData.getBinaryEditView().writeData(hex);
        }
    }
}
