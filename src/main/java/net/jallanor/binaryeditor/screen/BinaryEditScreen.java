/*
 * Runs the binary editor screen. A BinaryFileManager holds the open buffers, mTextEditOverLayout
 * shows them, and mCurrentBinaryFileData is the visible one that most actions target. Menu icons
 * and shortcut keys push menu screens with request codes, and onResult switches on those codes to
 * open, save, print, close, edit, switch windows, show tools or reapply settings. File reads and
 * writes go through FileEx callbacks while mBinaryEditProgressSubScreen is shown, and successful
 * reads and all write results are moved to the UI thread. Shortcuts come from preferences into two
 * maps: one for keys the edit view reports, one for screen-level and web-dialog keys.
 */
package net.jallanor.binaryeditor.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

import net.jallanor.binaryeditor.MainActivity;
import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.dialog.GoLineDialog;
import net.jallanor.binaryeditor.dialog.GoOffsetDialog;
import net.jallanor.binaryeditor.dialog.NewFileDialog;
import net.jallanor.binaryeditor.dialog.SaveAsNameDialog;
import net.jallanor.binaryeditor.screen.args.ArgsEdit;
import net.jallanor.binaryeditor.screen.args.ArgsFileMenu;
import net.jallanor.binaryeditor.screen.args.ArgsFileSelect;
import net.jallanor.binaryeditor.screen.args.ArgsWindow;
import net.jallanor.binaryeditor.screen.common.FileInfo;
import net.jallanor.binaryeditor.screen.common.FileMenuItem;
import net.jallanor.binaryeditor.screen.edit.ToolDialogView;
import net.jallanor.binaryeditor.screen.edit.WebDialogView;
import net.jallanor.binaryeditor.screen.editscreen.AsyncGetBinaryData;
import net.jallanor.binaryeditor.screen.editscreen.AsyncSetBinaryData;
import net.jallanor.binaryeditor.screen.editscreen.BinaryEditProgressSubScreen;
import net.jallanor.binaryeditor.screen.editscreen.CustomProgressListener;
import net.jallanor.binaryeditor.screen.editscreen.JsBinaryEditImp;
import net.jallanor.binaryeditor.screen.event.WindowResetEvent;
import net.jallanor.binaryeditor.screen.popresult.PopResult;
import net.jallanor.binaryeditor.screen.popresult.PopResultEdit;
import net.jallanor.binaryeditor.screen.popresult.PopResultEditInsertData;
import net.jallanor.binaryeditor.screen.popresult.PopResultFile;
import net.jallanor.binaryeditor.screen.popresult.PopResultSelectFile;
import net.jallanor.binaryeditor.screen.popresult.PopResultTool;
import net.jallanor.binaryeditor.screen.popresult.PopResultWindow;
import net.jallanor.binaryeditor.screen.print.TextPrintDocumentAdapter;
import net.jallanor.binaryeditor.screen.shortcut.SHORT_CUT_KEY_KIND;
import net.jallanor.binaryeditor.screen.shortcut.ShortCutKeyAction;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.binaryeditor.util.ShortCutKeyData;
import net.jallanor.binaryeditor.view.BinaryEditView;
import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.LocalFile;
import net.jallanor.fileexplore.lib.OnFileExCreateListener;
import net.jallanor.fileexplore.lib.OnFileExReadListener;
import net.jallanor.fileexplore.lib.OnFileExWriteListener;
import net.jallanor.fileexplore.lib.UriFile;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.screen.BaseScreen;

public class BinaryEditScreen extends BaseScreen {

    /**
     * Holds the list of open buffers and is the lock object for the blocks that create, close,
     * list or switch buffers. It is created in onCreate, so none of those blocks may run before
     * that.
     */
    private BinaryFileManager mBinaryFileManager;

    /**
     * カレント編集中テキストファイル
     */
    private BinaryFileData mCurrentBinaryFileData;

    /**
     * テキスト編集用のレイアウト
     */
    private FrameLayout mTextEditOverLayout;

    /**
     * ツール用のレイアウト
     */
    private FrameLayout mToolOverLayout;

    /**
     * メニューバー用のレイアウト
     */
    private LinearLayout mMenuBarLayout;

    /**
     * PINバー用のレイアウト
     */
    private LinearLayout mPinBarLayout;

    /**
     * ルートレイアウトビュー
     */
    private View mRootLayout;

    /**
     * 処理進捗表示サブ画面サブスクリーン
     */
    private BinaryEditProgressSubScreen mBinaryEditProgressSubScreen;
    /**
     * Single instances reused for every load and save. mAsyncSetBinaryData is given read bytes and
     * a target view in doSetDataFromOpenFile. mAsyncGetBinaryData pulls bytes from a view in
     * doSaveOverWrite and hands them to its onComplete. Both report through
     * mCustomProgressListener.
     */
    private CustomProgressListener mCustomProgressListener = new CustomProgressListener(this);
    private AsyncSetBinaryData mAsyncSetBinaryData = new AsyncSetBinaryData(this);
    private AsyncGetBinaryData mAsyncGetBinaryData = new AsyncGetBinaryData(this);

    /**
     * ファイルメニューのアイコンビュー
     */
    private ImageView mMenuFile;

    /**
     * 編集メニューのアイコンビュー
     */
    private ImageView mMenuEdit;

    /**
     * ウィンドウメニューのアイコンビュー
     */
    private ImageView mMenuWin;

    /**
     * ツールメニューのアイコンビュー
     */
    private ImageView mMenuTool;

    /**
     * 設定メニューのアイコンビュー
     */
    private ImageView mMenuSetting;

    /**
     * バーを固定するアイコンビュー
     */
    private ImageView mPin;

    /**
     * アイコンの幅
     */
    private int mIconWidth;

    /**
     * アイコンの高さ
     */
    private int mIconHeight;

    /**
     * Created in onCreate. It supplies the background color, menu icon scale, shortcut bindings,
     * window title colors and tool folder path used throughout the screen.
     */
    private PreferenceDataUtil mPreferenceDataUtil;

    /**
     * Go line and go offset are kept in fields as well as in mShortCutKey, so the GO_LINE and
     * GO_OFFSET edit-menu results in onResult run the same instances the keys do.
     */
    private ShortCutKeyActionFunctionGoLine mShortCutKeyActionFunctionGoLine;
    private ShortCutKeyActionFunctionGoOffset mShortCutKeyActionFunctionGoOffset;
    private ShortCutKeyActionWindowFocusForward mShortCutKeyActionWindowFocusForward;

    /**
     * リザルトコードを定義する。
     */
    final int fileResultCode = 1;
    /**
     * These request codes must stay final with literal initializers, because onResult uses them as
     * switch case labels. Those labels need compile-time constants, and duplicate values would not
     * compile.
     */
    final int editResultCode = 2;
    final int settingResultCode = 10;
    final int toolResultCode = 20;
    final int windowResultCode = 30;
    final int saveAsCode = 100;

    /**
     * プログレスバー
     */
    private ProgressBar mProgressBar;

    /**
     * プログレスバー表示用レイアウト
     */
    private LinearLayout mProgressLinearLayout;

    /**
     * 印刷ジョブ
     */
    private PrintJob mPrintJob = null;

    /**
     * プログレス表示の開始・終了処理
     */
    private ProgressStartRunnable mProgressStartRunnable = new ProgressStartRunnable();
    /**
     * Both runnables are posted by ShortCutKeyActionThread through its main-looper Handler. The
     * start runnable is delayed 300 ms and is removed if the work ends sooner. The stop runnable
     * is posted after each threaded action that wants progress.
     */
    private ProgressStopRunnable mProgressStopRunnable = new ProgressStopRunnable();

    /**
     * ショートカットキーの一覧
     */
    private HashMap<SHORT_CUT_KEY_KIND, ShortCutKeyAction> mShortCutKey = new HashMap<SHORT_CUT_KEY_KIND, ShortCutKeyAction>();

    /**
     * メニュー名ショートカットキーの一覧
     */
    private HashMap<SHORT_CUT_KEY_KIND, ShortCutKeyAction> mMenuShortCutKey = new HashMap<SHORT_CUT_KEY_KIND, ShortCutKeyAction>();

    public BinaryEditScreen() {
        super();
    }

    /**
     * メニューバーの切り替え
     */
    private void changeMenuBar() {
        // The pin must stay last in this array, because its visibility is the state that gets
        // toggled. If the pin is visible, all six icons become GONE, otherwise all six become
        // VISIBLE. The pin and the bar-tap handler call this in onCreateView, and so does the pin
        // shortcut.
        ImageView[] menuButton = new ImageView[]
                {
                        mMenuFile,
                        mMenuEdit,
                        mMenuTool,
                        mMenuWin,
                        mMenuSetting,
                        mPin,
                };

        int visibleId = (menuButton[menuButton.length - 1].getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
        for (ImageView btn : menuButton) {
            btn.setVisibility(visibleId);
        }

    }

    /**
     * 新しい画面を追加する。
     *
     * @param fileInfo ファイル情報
     * @return BinaryFileData
     */
    private BinaryFileData createNewBinaryFileData(FileInfo fileInfo) {
        // The buffer is allocated from the manager and attached under the manager's lock. It gets
        // the edit layout as parent, the given file info and the preference background color. The
        // buffer is returned but not made current: each caller assigns mCurrentBinaryFileData and
        // sets visibility itself.
        BinaryFileData binaryFileData;
        synchronized (mBinaryFileManager) {
            binaryFileData = mBinaryFileManager.createNewBinaryFileData();
            binaryFileData.setParent(mTextEditOverLayout);
            binaryFileData.setFileInfo(fileInfo);
            BinaryEditView binaryEditView = binaryFileData.getBinaryEditView();
            int bgColor = mPreferenceDataUtil.getBackgroundColor();
            binaryEditView.setBackgroundColor(bgColor);
            // Every key the edit view reports goes to doShortCut with the full map, so editing,
            // navigation and menu shortcuts all work while the editor has focus. The return value
            // tells the view whether the key was consumed.
            binaryEditView.setOnKeyDownListener(new BinaryEditView.OnKeyDownListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    BinaryEditView be = mCurrentBinaryFileData.getBinaryEditView();
                    return doShortCut(mShortCutKey, keyCode, event);
                }
            });
        }
        return binaryFileData;
    }

    /**
     * ファイルを閉じる。
     */
    private void doCloseFile() {
        // Nothing happens when no buffer is current. Otherwise the view is detached before the
        // buffer leaves the manager, so getChildCount and getChildAt then see only the remaining
        // buffers' views.
        if (mCurrentBinaryFileData != null) {
            synchronized (mBinaryFileManager) {
                //  カレントのビューを削除する。
                mTextEditOverLayout.removeView(mCurrentBinaryFileData.getRootView());
                //  リストから削除する。
                mBinaryFileManager.closeBinaryFileData(mCurrentBinaryFileData);
                //  次のカレントファイルを設定する。
                int count = mTextEditOverLayout.getChildCount();
                // The child at the highest index becomes current, is made visible and takes focus.
                // With no children left, no buffer is current, and the menus that need one (edit,
                // window, save-as) do nothing until a file is created or opened.
                if (count > 0) {
                    View currentTextView = mTextEditOverLayout.getChildAt(count - 1);
                    mCurrentBinaryFileData = mBinaryFileManager.getBinaryFileData(currentTextView);
                    // getBinaryFileData can return null for a child it does not manage; the current
                    // file then stays null even though views remain.
                    if (mCurrentBinaryFileData != null) {
                        BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
                        binaryEditView.setVisibility(View.VISIBLE);
                        binaryEditView.requestFocus();
                    }
                } else {
                    mCurrentBinaryFileData = null;
                }
            }
        }
    }

    /**
     * ファイルを開く
     *
     * @param fileEx ローカルファイル
     */
    private void doOpenSelectFile(final FileEx fileEx) {
        // The overlay is shown with the download message before the asynchronous read starts.
        // doShortCut sees the overlay as visible and swallows every key until one of the callbacks
        // hides or replaces it.
        mBinaryEditProgressSubScreen.setVisibleProgress(true, getResources().getString(R.string.screen_file_read_download_msg), fileEx.getName(), true);

        // On failure the overlay is hidden and the error is shown directly from the callback. On
        // success, building the buffer needs views, so the work moves to the UI thread.
        fileEx.read(new OnFileExReadListener() {
            @Override
            public void onReadFailed(FileEx fileEx) {
                //  処理進捗サブ画面
                mBinaryEditProgressSubScreen.setVisibleProgress(false, "", "", false);
                showErrorDialog2(R.string.error_dialog_read_file_error_msg);
            }

            @Override
            public void onReadSuccess(final FileEx aFileEx, final byte[] bytes) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The true passed here marks the info as created. doSaveOverWrite reads
                        // this through isCreated() and saves an opened file in place even when a
                        // link is required. New buffers and buffers from the initial screen pass
                        // false.
                        FileInfo fileInfo = new FileInfo(true, aFileEx);
                        mBinaryEditProgressSubScreen.setVisibleProgress(true, getResources().getString(R.string.screen_file_read_go_msg), aFileEx.getName(), false);
                        doSetDataFromOpenFile(fileInfo, bytes);
                    }
                });
            }
        });
    }

    /**
     * オープンファイルの結果
     *
     * @param popResult
     */
    private void doResultOpenFile(PopResult popResult) {
        // Only a PopResultSelectFile carries a FileEx. Any other PopResultFile returned for
        // OPEN_FILE is ignored without a message.
        if (popResult instanceof PopResultSelectFile) {
            doOpenSelectFile(((PopResultSelectFile) popResult).getFileEx());
        }
    }

    /**
     * Runs on the UI thread after a write attempt ends, whether it succeeded or failed, once the
     * overlay is hidden. doSaveOverWrite takes null to skip it.
     */
    interface OnSaveCompleteListener {
        void onSaveComplete();
    }

    /**
     * Receives the name for a save into a chosen folder. The PopResultFile from the folder picker
     * has to be a PopResultSelectFile. For any other type only an error is logged and
     * mPopResultSelectFile stays null.
     */
    class CustomOnSaveAsNameListener implements SaveAsNameDialog.OnSaveAsNameListener {

        private PopResultSelectFile mPopResultSelectFile = null;

        public CustomOnSaveAsNameListener(PopResultFile popResultFile) {
            if (popResultFile instanceof PopResultSelectFile) {
                mPopResultSelectFile = (PopResultSelectFile) popResultFile;
            } else {
                Debug.Error("戻りがおかしい");
            }
        }

        @Override
        public void onSaveAsName(String saveAsFileName) {
            //  対象のフォルダ
            FileEx selectFileEx = mPopResultSelectFile.getFileEx();
            // The picked FileEx is treated as the folder: a file with the given name is created in
            // it. On success that file becomes the current buffer's target with isCreated false.
            // doSaveOverWrite(null, false) then writes it, and the false lets the not-yet-created
            // target be written instead of sending the save back to the folder picker.
            FileEx targetFolder = selectFileEx;
            //  ファイルを生成する。
            targetFolder.createFile(targetFolder, saveAsFileName, new OnFileExCreateListener() {
                @Override
                public void onSuccess(FileEx targetFolder, FileEx targetFile) {
                    mCurrentBinaryFileData.setFileInfo(new FileInfo(false, targetFile));
                    doSaveOverWrite(null, false);
                }

                @Override
                public void onFailed(FileEx fileEx) {
                    // If the file cannot be created, the buffer's file info is left as it was, so
                    // a later SAVE takes the same route again.
                    showErrorDialog2(R.string.error_dialog_save_file_error_msg);
                }
            });
        }
    }

    /**
     * 上書き保存<br>
     * 書き込み先がない場合は、名前を付けて保存となる。
     *
     * @param onSaveCompleteListener 完了リスナー
     */
    private void doSaveOverWrite(final OnSaveCompleteListener onSaveCompleteListener, boolean isLinkRequired) {

        // With no current buffer the save request is dropped silently, including any completion
        // listener.
        if (mCurrentBinaryFileData == null) {
            return;
        }
        FileInfo fileInfo = mCurrentBinaryFileData.getFileInfo();
        // The save-as route is taken when there is no file info or no FileEx, or when a link is
        // required and the file was never created. Example: a buffer from the New dialog holds
        // FileInfo(false, LocalFile), so SAVE (isLinkRequired true) opens the folder picker. After
        // one successful write isCreated is true and SAVE writes in place.
        if (fileInfo == null || (!fileInfo.isCreated() && isLinkRequired) || fileInfo.getFileEx() == null) {
            showSaveAsNameDialog(FileMenuItem.SAVE, onSaveCompleteListener);
            return;
        }
        //  書き込み先は決まっているので、そのまま書き出す
        final FileEx targetFileEx = fileInfo.getFileEx();

        //  処理進捗サブ画面
        mBinaryEditProgressSubScreen.setVisibleProgress(true, getResources().getString(R.string.screen_file_write_go_msg), targetFileEx.getName(), false);
        // Saving has two phases. First the bytes are read out of the view. Only in onComplete does
        // the overlay switch to the upload message and the write begin. targetFileEx is a final
        // local, so the write goes to the file chosen when the save started.
        BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
        mAsyncGetBinaryData.start(binaryEditView, mCustomProgressListener, new OnAsyncGetBinaryDataListener() {

            @Override
            public void onComplete(byte[] bytes) {

                //  処理進捗サブ画面
                mBinaryEditProgressSubScreen.setVisibleProgress(true, getResources().getString(R.string.screen_file_write_upload_msg), targetFileEx.getName(), true);
                //  書き出し
                targetFileEx.write(bytes, new OnFileExWriteListener() {

                    @Override
                    public void onWriteFailed(FileEx fileEx) {
                        //  処理進捗サブ画面
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileInfo fileInfo = mCurrentBinaryFileData.getFileInfo();

                                String msg = getString(R.string.common_save_ng_message);
                                UtilAlertDialog utilAlertDialog = new UtilAlertDialog(getActivity());
                                utilAlertDialog.create(msg, fileInfo.getFileEx().getName());
                                if (!getActivity().isFinishing()) {
                                    utilAlertDialog.show();
                                }
                                mBinaryEditProgressSubScreen.setVisibleProgress(false, "", "", false);
                                if (onSaveCompleteListener != null) {
                                    onSaveCompleteListener.onSaveComplete();
                                }
                            }
                        });
                    }

                    @Override
                    public void onWriteSuccess(FileEx fileEx) {
                        //  処理進捗サブ画面
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileInfo fileInfo = mCurrentBinaryFileData.getFileInfo();
                                // Marking the current info as created lets later SAVE requests
                                // (isLinkRequired true) write in place instead of opening the
                                // folder picker.
                                fileInfo.setCreated();

                                String msg = getString(R.string.common_save_ok_message);
                                UtilAlertDialog utilAlertDialog = new UtilAlertDialog(getActivity());
                                utilAlertDialog.create(msg, fileInfo.getFileEx().getName());
                                if (!getActivity().isFinishing()) {
                                    utilAlertDialog.show();
                                }
                                mBinaryEditProgressSubScreen.setVisibleProgress(false, "", "", false);
                                if (onSaveCompleteListener != null) {
                                    onSaveCompleteListener.onSaveComplete();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * ファイルからの読み込みデータをセットする。
     *
     * @param fileInfo ファイル情報
     * @param bytes    ファイルデータ
     */
    private void doSetDataFromOpenFile(FileInfo fileInfo, byte[] bytes) {

        if (mCurrentBinaryFileData != null) {
            FileInfo currentFileInfo = mCurrentBinaryFileData.getFileInfo();
            if (currentFileInfo.getFileEx() == null && !currentFileInfo.isCreated()) {
                BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
            }
        }

        //  アクティブなビューの表示を消す。
        if (mCurrentBinaryFileData != null) {
            // The previous buffer stays in the manager and the layout. It is only hidden, so
            // doActiveWindow can show it again from the window menu.
            mCurrentBinaryFileData.getBinaryEditView().setVisibility(View.INVISIBLE);
        }

        //  紐づくテキストカレントを生成する。
        mCurrentBinaryFileData = createNewBinaryFileData(fileInfo);
        mCurrentBinaryFileData.getBinaryEditView();
        mCurrentBinaryFileData.setFileInfo(fileInfo);
        // ファイルからのデータ
        BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();

        // The bytes go to mAsyncSetBinaryData with the progress listener. The lines that follow
        // show, focus and redraw the new view in this same call, while loading progress is
        // reported through the listener.
        mAsyncSetBinaryData.start(binaryEditView, mCustomProgressListener, bytes);

        //  アクティブにする。
        binaryEditView.setVisibility(View.VISIBLE);
        binaryEditView.requestFocus();
        binaryEditView.invalidateUiView();
    }

    /**
     * ショートカット
     *
     * @param shortCutKeyHashMap ショートカットキーリスト
     * @param keyCode            キーコード
     * @param event              イベント
     * @return キーを処理した場合 true
     */
    private boolean doShortCut(HashMap<SHORT_CUT_KEY_KIND, ShortCutKeyAction> shortCutKeyHashMap, int keyCode, KeyEvent event) {
        // Returns whether an action ran. The editor's key listener and onKeyDown both pass this
        // result on, so a true result consumes the key.
        boolean isShortCut = false;

        //  進捗表示中はキーを消費する
        if (isProgressVisible()) {
            return true;
        }

        // Only Ctrl and Alt are compared, and both must match exactly. Shift and other modifiers
        // are ignored. Example: an action bound to Ctrl+S fires for Ctrl+S and for Ctrl+Shift+S,
        // but not for S alone or Ctrl+Alt+S.
        boolean isCtrlKey = ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0x00);
        boolean isAltKey = ((event.getMetaState() & KeyEvent.META_ALT_ON) != 0x00);
        Collection<ShortCutKeyAction> shortCutKeyActionCollection = shortCutKeyHashMap.values();
        // The first match in HashMap iteration order runs and the loop stops. If two kinds share
        // the same key and modifiers, which one wins is not fixed by this code.
        for (ShortCutKeyAction shortCutKeyAction : shortCutKeyActionCollection) {
            int shortCutKeyCode = shortCutKeyAction.getKeyCode();
            if (shortCutKeyCode == keyCode) {
                if (shortCutKeyAction.isCtrlPress() == isCtrlKey) {
                    if (shortCutKeyAction.isAltPress() == isAltKey) {
                        isShortCut = true;
                        // このアクションを実行する
                        shortCutKeyAction.onAction();
                        break;
                    }
                }
            }
        }
        return isShortCut;
    }

    /**
     * ウィンドウをリセットする
     */
    private void doWindowReset() {
        // The array holds only the web dialog action. hide posts the view's removal to the UI
        // thread and drops the held dialog, so the next show builds a new one.
        ToolDialogAction[] toolDialogActions = {
                webDialogAction,
        };
        for (ToolDialogAction tda : toolDialogActions) {
            tda.reset();
            tda.hide();
        }
    }

    /**
     * ショートカットキーのセットアップ
     */
    private void setupShortCutKey() {
        // Runs from onCreate and again when the settings screen returns, so edited bindings take
        // effect. mShortCutKey is cleared first. mMenuShortCutKey is not cleared; its puts replace
        // the previous action for each kind it holds.
        mShortCutKey.clear();

        SHORT_CUT_KEY_KIND shortCutKeyKind;
        ShortCutKeyData shortCutKeyData;

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MOVE_PAGE_UP;
        // Each binding is read from preferences at the moment this runs. Each action is built from
        // that data, and doShortCut then matches against its key code and Ctrl/Alt flags.
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionPageUp(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MOVE_PAGE_DOWN;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionPageDown(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MOVE_BEGIN_OF_LINE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionBeginOfLine(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MOVE_END_OF_LINE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionEndOfLine(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MOVE_BEGIN_OF_FILE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionBeginOfFile(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MOVE_END_OF_FILE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionEndOfFile(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MENU_OF_FILE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        // The menu, pin and window-focus kinds go into both maps as separate objects. So they fire
        // from the editor's key listener, from the screen's onKeyDown and from keys typed in the
        // web dialog. The other kinds fire only from the editor.
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfFile(shortCutKeyData));
        mMenuShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfFile(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MENU_OF_EDIT;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfEdit(shortCutKeyData));
        mMenuShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfEdit(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MENU_OF_TOOL;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfTool(shortCutKeyData));
        mMenuShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfTool(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MENU_OF_WINDOW;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfWindow(shortCutKeyData));
        mMenuShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfWindow(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MENU_OF_SETTING;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfSetting(shortCutKeyData));
        mMenuShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfSetting(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.MENU_OF_PIN;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfPin(shortCutKeyData));
        mMenuShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionMenuOfPin(shortCutKeyData));

        //  機能
        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_SAVE;
        // Save, copy, copy as text, paste, overwrite paste, cut and select all extend
        // ShortCutKeyActionThread and run on a worker thread. Undo, paging, line/file moves, go
        // line and go offset run on the thread that delivered the key.
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionSave(shortCutKeyData));


        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_COPY;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionCopy(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_COPY_AS_TEXT;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionCopyAsText(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_PASTE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionPaste(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_PASTE_OVERWRITE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionPasteOverWrite(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_CUT;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionCut(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_UNDO;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionUndo(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_ALL_SELECT;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionAllSelect(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_GO_LINE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        // Stored in a field as well as in the map, so the GO_LINE result from the edit menu calls
        // the same action.
        mShortCutKeyActionFunctionGoLine = new ShortCutKeyActionFunctionGoLine(shortCutKeyData);
        mShortCutKey.put(shortCutKeyKind, mShortCutKeyActionFunctionGoLine);

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_GO_OFFSET;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKeyActionFunctionGoOffset = new ShortCutKeyActionFunctionGoOffset(shortCutKeyData);
        mShortCutKey.put(shortCutKeyKind, mShortCutKeyActionFunctionGoOffset);

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_REPLACE_DIALOG_SHOW;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionFindReplaceDialogShow(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_NEXT;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionFindForward(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_FORWARD;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionFindBackward(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_REPLACE;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionReplace(shortCutKeyData));

        shortCutKeyKind = SHORT_CUT_KEY_KIND.FUNCTION_OF_SPEECH_RECORD_DIALOG_SHOW;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionFunctionSpeechRecordDialogShow(shortCutKeyData));
        //  特殊文字
        shortCutKeyKind = SHORT_CUT_KEY_KIND.SPECIAL_CODE_OF_CR;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionSpecialCodeCR(shortCutKeyData));
        //  ウィンドウ切り替え
        shortCutKeyKind = SHORT_CUT_KEY_KIND.WINDOW_FOCUS_FORWARD;
        shortCutKeyData = mPreferenceDataUtil.getShortCutSettingData(shortCutKeyKind).get();
        // mMenuShortCutKey gets the instance stored in mShortCutKeyActionWindowFocusForward.
        // mShortCutKey gets a second instance built from the same data, and both run the same
        // focus cycling.
        mShortCutKeyActionWindowFocusForward = new ShortCutKeyActionWindowFocusForward(shortCutKeyData);
        mShortCutKey.put(shortCutKeyKind, new ShortCutKeyActionWindowFocusForward(shortCutKeyData));
        mMenuShortCutKey.put(shortCutKeyKind, mShortCutKeyActionWindowFocusForward);
    }

    /**
     * 編集メニューを表示するためにオーバーレイする。
     */
    private void showEditMenu() {
        // Unlike the file, tool, window and setting menus, this one stops scrolling but leaves the
        // selection alone. ArgsEdit carries the current view's undo count and select-mode flag.
        // Nothing is pushed when no buffer is current.
        stopScroll();
        if (mCurrentBinaryFileData != null) {
            BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
            push(MainActivity.SCREEN_ID_MENU_EDIT, new ArgsEdit(binaryEditView.undoCount(), binaryEditView.isSelectMode()), editResultCode);
        }
    }

    /**
     * ファイルメニューを表示するためにオーバーレイする。
     */
    private void showFileMenu() {
        // The file menu is pushed even with no current buffer, and then ArgsFileMenu gets null.
        stopScroll();
        stopSelect();
        FileInfo fileInfo = null;
        if (mCurrentBinaryFileData != null) {
            fileInfo = mCurrentBinaryFileData.getFileInfo();
        }
        push(MainActivity.SCREEN_ID_MENU_FILE, new ArgsFileMenu(fileInfo), fileResultCode);

    }

    /**
     * 新しいファイル名を聞く。
     */
    private void showNewFileDialog() {
        //  ファイル名を聞くダイアログを出す。
        NewFileDialog newFileDialog = new NewFileDialog(getActivity(), mPreferenceDataUtil);
        // After a name is entered, the current view is hidden and a new buffer holding an
        // unwritten LocalFile with isCreated false becomes current. Nothing is written here, so
        // its first SAVE goes through the folder picker.
        newFileDialog.show(new NewFileDialog.OnNewFileListener() {

            @Override
            public void onNewFile(String fileName) {
                if (mCurrentBinaryFileData != null) {
                    BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
                    binaryEditView.setVisibility(View.INVISIBLE);
                }
                LocalFile fileEx = new LocalFile(getActivity(), fileName);
                mCurrentBinaryFileData = createNewBinaryFileData(new FileInfo(false, fileEx));
                BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
                binaryEditView.setVisibility(View.VISIBLE);
                binaryEditView.requestFocus();
                binaryEditView.invalidateUiView();
            }
        });
    }

    /**
     * 名前をつけて保存を表示するためにオーバーレイする。
     *
     * @param fileMenuItem 閉じたときのメニューアイテム
     */
    private void showSaveAsNameDialog(FileMenuItem fileMenuItem, OnSaveCompleteListener onSaveCompleteListener) {
        // Only the folder picker is pushed. The onResult branch for saveAsCode reads the returned
        // result's getFileMenuItem() to choose between the SAVE and SAVE_AD_NAME handling.
        if (mCurrentBinaryFileData != null) {
            push(MainActivity.SCREEN_ID_MENU_SELECT_FOLDER, new ArgsFileSelect(fileMenuItem), saveAsCode);
        }
    }

    /**
     * 設定メニューを表示する。
     */
    private void showSettingMenu() {
        stopScroll();
        stopSelect();
        push(MainActivity.SCREEN_ID_SETTING, null, settingResultCode);
    }

    /**
     * ツールメニューを表示する
     */
    private void showToolMenu() {
        stopScroll();
        stopSelect();
        push(MainActivity.SCREEN_ID_MENU_TOOL, null, toolResultCode);
    }

    /**
     * ウィンドウメニューを表示する。
     */
    private void showWindowMenu() {
        stopScroll();
        stopSelect();

        if (mCurrentBinaryFileData != null) {
            // The current index and the manager's list are taken under the lock, so both describe
            // the same state when the window menu opens. The position it returns is applied by
            // doActiveWindow.
            synchronized (mBinaryFileManager) {
                push(MainActivity.SCREEN_ID_MENU_WINDOW, new ArgsWindow(mBinaryFileManager.searchIndex(mCurrentBinaryFileData), mBinaryFileManager.getBinaryFileDataList()), windowResultCode);
            }
        }
    }

    /**
     * スクロールを停止する
     */
    private void stopScroll() {
        // Called before any menu is pushed, so a scroll in progress does not keep moving under the
        // menu.
        if (mCurrentBinaryFileData != null) {
            BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
            binaryEditView.stopScroll();
        }
    }

    /**
     * 選択を停止する。
     */
    private void stopSelect() {
        if (mCurrentBinaryFileData != null) {
            BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
            binaryEditView.clearSelectMode();
        }
    }

    /**
     * 設定のメニューサイズに合わせて、メニューアイコンのサイズを設定する。
     */
    private void updateMenuIconSize() {
        // Menu size is a percentage of the file-menu bitmap size measured in onCreate, computed
        // with integer division. Example: a 96-pixel icon at size 75 gives 96*75/100 = 72 pixels.
        // The pin is not in the array and keeps its layout size.
        int menuSize = mPreferenceDataUtil.getMenuSize();
        int menuWidth = mIconWidth * menuSize / 100;
        int menuHeight = mIconHeight * menuSize / 100;

        ImageView[] fileMenu = {
                mMenuFile,
                mMenuEdit,
                mMenuWin,
                mMenuTool,
                mMenuSetting,
        };
        for (ImageView imageView : fileMenu) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = menuWidth;
            layoutParams.height = menuHeight;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Documentを印刷する。<br>
     * 印刷ジョブを流す。
     */
    protected void printDocument() {
        // A new job starts only when there has been no job yet, or the last one completed, was
        // cancelled or failed. Otherwise the wait dialog is shown. If there is no current buffer
        // and no busy job, nothing is shown at all.
        boolean isStartable = false;


        if (mPrintJob == null) {
            isStartable = true;
        } else if (mPrintJob.isCompleted() || mPrintJob.isCancelled() || mPrintJob.isFailed()) {
            isStartable = true;
        }
        if (mCurrentBinaryFileData != null) {
            if (isStartable) {
                //  印刷サービスを取得
                PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                //  アダプターを作成
                TextPrintDocumentAdapter printAdapter = new TextPrintDocumentAdapter(getActivity(), mCurrentBinaryFileData);

                // The job name is the app name, " Document_" and 17 digits: four for the year,
                // then two each for month, day, 24-hour hour, minute and second, then three for
                // milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Calendar calendar = Calendar.getInstance();
                String now = sdf.format(calendar.getTime());
                //  タイトル
                String jobName = getActivity().getString(R.string.app_name) + " Document_" + now;
                //  印刷ジョブを実行する。
                try {
                    // If print throws, mPrintJob keeps its previous value, so the next attempt
                    // checks the older job's state.
                    mPrintJob = printManager.print(jobName, printAdapter, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilAlertDialog utilAlertDialog = new UtilAlertDialog(getActivity());
                    utilAlertDialog.create(R.string.error_dialog_title, R.string.error_dialog_print_msg);
                    utilAlertDialog.show();
                }
            }
        }
        if (!isStartable) {
            UtilAlertDialog utilAlertDialog = new UtilAlertDialog(getActivity());
            utilAlertDialog.create(R.string.dialog_print_wait_title, R.string.dialog_print_wait_msg);
            utilAlertDialog.show();
        }
    }

    /**
     * プログレスを生成する。
     *
     * @param visible 表示
     */
    protected void showProgress(boolean visible) {
        // The maximum is reset to 100 each time. When hiding, progress is first set to 100 so the
        // bar reads full. Only the progress runnables call this, with empty texts.
        mBinaryEditProgressSubScreen.setMax(100);
        if (!visible) {
            mBinaryEditProgressSubScreen.setProgress(100);
        }
        mBinaryEditProgressSubScreen.setVisibleProgress(visible, "", "", false);
    }

    /**
     * アクティブなウィンドウに切り替える。
     *
     * @param position ウィンドウ一覧の位置
     */
    public void doActiveWindow(int position) {
        // position indexes the manager's list as passed to the window menu. ArrayList.get throws
        // for an index outside it. Choosing the current buffer again changes nothing. Otherwise
        // the old view is hidden, and the chosen buffer is re-parented, shown, focused and
        // redrawn.
        BinaryFileData binaryFileData;
        synchronized (mBinaryFileManager) {
            ArrayList<BinaryFileData> binaryFileDataList = mBinaryFileManager.getBinaryFileDataList();
            binaryFileData = binaryFileDataList.get(position);
            if (mCurrentBinaryFileData != binaryFileData) {
                mCurrentBinaryFileData.getBinaryEditView().setVisibility(View.INVISIBLE);
                binaryFileData.setParent(mTextEditOverLayout);
                mCurrentBinaryFileData = binaryFileData;
                mCurrentBinaryFileData.getBinaryEditView().setVisibility(View.VISIBLE);
                mCurrentBinaryFileData.getBinaryEditView().requestFocus();
                mCurrentBinaryFileData.getBinaryEditView().invalidateUiView();
            }
        }
    }

    /**
     * ウィンドウの設定情報をセットアップする
     */
    public void doSetUpSettingForWindow() {
        // The background color is read once and applied to every open buffer's view, then
        // updateConfig lets each view pick up other changed settings.
        synchronized (mBinaryFileManager) {
            int bgColor = mPreferenceDataUtil.getBackgroundColor();
            ArrayList<BinaryFileData> binaryFileDataList = mBinaryFileManager.getBinaryFileDataList();
            for (int i = 0; i < binaryFileDataList.size(); i++) {
                BinaryFileData binaryFileData = binaryFileDataList.get(i);
                BinaryEditView binaryEditView = binaryFileData.getBinaryEditView();
                binaryEditView.setBackgroundColor(bgColor);
                binaryEditView.updateConfig();
            }
        }
    }

    @Override
    public void onCreate(Object data) {
        super.onCreate(data);
        // The preference helper and manager must exist before anything else here: the Intent open,
        // createNewBinaryFileData and setupShortCutKey all use them.
        mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
        mBinaryFileManager = new BinaryFileManager(getActivity());

        //  アイコンのサイズを取得する。
        Resources resources = getResources();
        // The file-menu bitmap is decoded only to read its pixel size. updateMenuIconSize scales
        // these two values for all five menu icons.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.mipmap.main_menu_file);
        mIconWidth = bitmap.getWidth();
        mIconHeight = bitmap.getHeight();

        // ロード直後のUri
        if (data instanceof Intent) {
            Intent intent = (Intent) data;
            Uri uri = intent.getData();
            onNewFileLoad(uri);
        }

        // Shortcuts are read from preferences only after mPreferenceDataUtil exists; the key
        // listeners set up by createNewBinaryFileData consult mShortCutKey, which stays empty until
        // here.
        setupShortCutKey();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater) {
        super.onCreateView(layoutInflater);
        // Inflated without a parent. The fields found below are used by almost every method, so
        // this has to run before any menu, file or key handling.
        mRootLayout = layoutInflater.inflate(R.layout.screen_text_edit, null);

        mMenuBarLayout = (LinearLayout) mRootLayout.findViewById(R.id.menu_bar_linear_layout);
        // Tapping the menu bar background gives focus back to the edit view through
        // currentTextEditorAction.
        mMenuBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTextEditorAction.requestFocus();
            }
        });
        // When the bar itself takes focus, it passes focus on to the file icon, so keyboard
        // navigation lands on a usable icon.
        mMenuBarLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mMenuFile.requestFocus();
                }
            }
        });

        mTextEditOverLayout = (FrameLayout) mRootLayout.findViewById(R.id.screen_text_edit_over_layout);
        // The global focus listener repaints the menu bar's title color whenever focus moves
        // anywhere in the tree.
        mTextEditOverLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusListener);

        mToolOverLayout = (FrameLayout) mRootLayout.findViewById(R.id.screen_tool_over_layout);


        //  初期表示ファイル
        mCurrentBinaryFileData = createNewBinaryFileData(new FileInfo(false, null));

        //  ファイルメニュー
        mMenuFile = (ImageView) mRootLayout.findViewById(R.id.menu_file_image_view);
        mMenuFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScroll();
                stopSelect();
                FileInfo fileInfo = null;
                if (mCurrentBinaryFileData != null) {
                    fileInfo = mCurrentBinaryFileData.getFileInfo();
                }
                push(MainActivity.SCREEN_ID_MENU_FILE, new ArgsFileMenu(fileInfo), fileResultCode);
            }
        });

        //  編集メニュー
        mMenuEdit = (ImageView) mRootLayout.findViewById(R.id.menu_edit_image_view);
        mMenuEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScroll();
                if (mCurrentBinaryFileData != null) {
                    BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
                    push(MainActivity.SCREEN_ID_MENU_EDIT, new ArgsEdit(binaryEditView.undoCount(), binaryEditView.isSelectMode()), editResultCode);
                }

            }
        });

        //  ウィンドウメニュー
        mMenuWin = (ImageView) mRootLayout.findViewById(R.id.menu_win_image_view);
        mMenuWin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScroll();
                stopSelect();
                if (mCurrentBinaryFileData != null) {
                    synchronized (mBinaryFileManager) {
                        push(MainActivity.SCREEN_ID_MENU_WINDOW, new ArgsWindow(mBinaryFileManager.searchIndex(mCurrentBinaryFileData), mBinaryFileManager.getBinaryFileDataList()), windowResultCode);
                    }
                }
            }
        });

        //  ツールメニュー
        mMenuTool = (ImageView) mRootLayout.findViewById(R.id.menu_tool_image_view);
        mMenuTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScroll();
                stopSelect();
                push(MainActivity.SCREEN_ID_MENU_TOOL, null, toolResultCode);
            }
        });

        //  設定メニュー
        mMenuSetting = (ImageView) mRootLayout.findViewById(R.id.menu_setting_image_view);
        mMenuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScroll();
                stopSelect();
                push(MainActivity.SCREEN_ID_SETTING, null, settingResultCode);
            }
        });

        //  PINボタン
        mPin = (ImageView) mRootLayout.findViewById(R.id.screen_text_edit_pin_image_view);
        // The pin icon toggles the whole bar. Once it is GONE it cannot be tapped, so the pin bar
        // handler below brings the bar back.
        mPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMenuBar();
            }
        });

        mPinBarLayout = (LinearLayout) mRootLayout.findViewById(R.id.screen_text_edit_pin_layout);
        // Taps on the pin bar only re-show the hidden menu. While the pin is visible they do
        // nothing, so hiding is done only with the pin icon or its shortcut.
        mPinBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPin.getVisibility() != View.VISIBLE) {
                    changeMenuBar();
                }
            }
        });

        //  処理進捗サブ画面
        mBinaryEditProgressSubScreen = new BinaryEditProgressSubScreen(getActivity(), mRootLayout);

        // プログレスバー
        mProgressLinearLayout = (LinearLayout) mRootLayout.findViewById(R.id.screen_text_edit_progress_layout);
        // The empty listener makes the progress layout clickable, so taps on it are consumed there
        // and do not reach the views underneath.
        mProgressLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mProgressBar = (ProgressBar) mRootLayout.findViewById(R.id.screen_text_edit_progress_bar);
        // This depends on mIconWidth and mIconHeight from onCreate and on the icon views found
        // above, so it must stay at the end.
        updateMenuIconSize();
        return mRootLayout;
    }

    @Override
    public void onEvent(Object data) {
        super.onEvent(data);
        // A WindowResetEvent closes and resets the tool dialogs. Other events are left to
        // BaseScreen only.
        if (data instanceof WindowResetEvent) {
            doWindowReset();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSupport;
        // At screen level only the menu map is checked; editor shortcuts come in through each edit
        // view's listener. While progress is visible, doShortCut returns true, so BaseScreen does
        // not see the key.
        isSupport = doShortCut(mMenuShortCutKey, keyCode, event);
        if (!isSupport) {
            isSupport = super.onKeyDown(keyCode, event);
        }
        return isSupport;
    }

    public void onNewFileLoad(Uri uri) {
        if (uri != null) {
            // The URI is wrapped as a single DocumentFile inside a UriFile, so reading goes
            // through the same FileEx path as a file picked from the menu.
            DocumentFile documentFile = DocumentFile.fromSingleUri(getActivity(), uri);
            UriFile fileEx = new UriFile(getActivity(), documentFile);

            /**
             * ロード直後の状態はやっかい<br>
             * 作成処理待機してから、ファイルを開く。
             */
            class NewFileLoadRunnable implements Runnable {

                /**
                 * new Handler() binds to the looper of the thread that creates it. Reposts
                 * therefore run on the thread that called onNewFileLoad, which needs a looper.
                 */
                private Handler mHandler = new Handler();
                private FileEx mFileEx;

                public NewFileLoadRunnable(FileEx fileEx) {
                    mFileEx = fileEx;
                }

                @Override
                public void run() {
                    STATE state = getState();
                    // While the screen is in CREATE or CREATE_VIEW state the runnable reposts
                    // itself, because doOpenSelectFile needs the progress sub-screen and edit
                    // layout from onCreateView. In any later state it opens the file.
                    if (state == STATE.CREATE || state == STATE.CREATE_VIEW) {
                        mHandler.post(this);
                    } else {
                        doOpenSelectFile(mFileEx);
                    }
                }
            }
            NewFileLoadRunnable newFileLoadRunnable = new NewFileLoadRunnable(fileEx);
            // The first check runs at once. If the screen is already past view creation, the file
            // opens without waiting.
            newFileLoadRunnable.run();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCurrentBinaryFileData != null) {
            // The soft keyboard is hidden on pause so it does not stay open for the current edit
            // view while the screen is in the background.
            mCurrentBinaryFileData.getBinaryEditView().hideIME();
        }
    }

    @Override
    public void onResult(int requestCode, Object data) {

        // The request codes pair with the push calls above: edit results come back as
        // editResultCode, settings as settingResultCode, tools as toolResultCode, the window list as
        // windowResultCode and location choice as saveAsCode.
        switch (requestCode) {
            case fileResultCode:
                // ファイルメニュー
                PopResultFile popResultFile = (PopResultFile) data;
                // Each file menu item maps to one handler. SAVE passes true, so a buffer whose
                // file was never created goes through the folder picker. SAVE_AD_NAME always asks
                // for a location.
                switch (popResultFile.getFileMenuItem()) {
                    case NEW:
                        showNewFileDialog();
                        break;
                    case OPEN_FILE:
                        doResultOpenFile(popResultFile);
                        break;
                    case SAVE:
                        doSaveOverWrite(null, true);
                        break;
                    case SAVE_AD_NAME:
                        showSaveAsNameDialog(FileMenuItem.SAVE_AD_NAME, null);
                        break;
                    case PRINT:
                        printDocument();
                        break;
                    case CLOSE:
                        doCloseFile();
                        break;
                }
                break;

            case editResultCode:
                //  編集メニュー
                PopResultEdit popResultEdit = (PopResultEdit) data;
                // Edit results act on whichever buffer is current when the result arrives, which
                // is the one whose state was passed in ArgsEdit.
                BinaryEditView binaryEditView = mCurrentBinaryFileData.getBinaryEditView();
                switch (popResultEdit.getEditMenuItem()) {
                    case UNDO:
                        binaryEditView.undo();
                        break;

                    case PASTE:
                        binaryEditView.paste();
                        break;

                    case PASTE_OVERWRITE:
                        binaryEditView.pasteOverWrite();
                        break;

                    case COPY:
                        binaryEditView.copy();
                        break;

                    case COPY_AS_TEXT:
                        binaryEditView.copyAsText();
                        break;

                    case CUT:
                        binaryEditView.copyAndCut();
                        break;
                    case INSERT:
                        // The INSERT result must be a PopResultEditInsertData. A new Java byte
                        // array is zero-filled, so a size of 16 inserts sixteen 0x00 bytes.
                        PopResultEditInsertData popResultEditInsertData = (PopResultEditInsertData) popResultEdit;
                        byte[] zeroBytes = new byte[popResultEditInsertData.getSize()];
                        binaryEditView.insertData(zeroBytes);
                        break;
                    // These reuse the shortcut instances stored in setupShortCutKey, so the menu
                    // and the keys open the same jump dialogs.
                    case GO_LINE:
                        mShortCutKeyActionFunctionGoLine.onAction();
                        break;
                    case GO_OFFSET:
                        mShortCutKeyActionFunctionGoOffset.onAction();
                        break;
                    default:
                        break;
                }
                break;

            // settingResultCode here is the result of the settings screen (pushed from
            // showSettingMenu), so every change in settings is reapplied to all views, icons and
            // shortcuts.
            case settingResultCode:
                //  設定画面からの戻り
                if (mCurrentBinaryFileData != null) {
                    // The current view gets setUpConfig. Then every buffer gets the background
                    // color and updateConfig, icons are rescaled, and the shortcut maps are
                    // rebuilt from the possibly edited preferences.
                    mCurrentBinaryFileData.getBinaryEditView().setUpConfig();
                }
                doSetUpSettingForWindow();
                updateMenuIconSize();
                setupShortCutKey();
                break;

            case toolResultCode:
                PopResultTool popResultTool = (PopResultTool) data;
                // The tool file's name becomes the dialog title and the preference tool folder its
                // load path. show builds a dialog only when none is held, so with one already open
                // these new values wait until it is hidden.
                File toolFile = popResultTool.getFile();

                String scriptPath = mPreferenceDataUtil.getToolFolderPathName();
                //  ダイアログ表示
                webDialogAction.setTitle(toolFile.getName());
                webDialogAction.setLoadFolderPath(scriptPath);
                webDialogAction.show();
                break;

            case windowResultCode:
                PopResultWindow popResultWindow = (PopResultWindow) data;

                int position = popResultWindow.getPosition();

                // The position refers to the list passed in ArgsWindow when the window menu was
                // pushed.
                doActiveWindow(position);
                break;


            case saveAsCode:
                // The folder picker's result becomes the listener that creates the file in the
                // chosen folder. Whether a name dialog appears first depends on the menu item.
                PopResultFile resultPopResultFile = (PopResultFile) data;
                SaveAsNameDialog.OnSaveAsNameListener customOnSaveAsNameListener = new CustomOnSaveAsNameListener(resultPopResultFile);

                String saveAsFileName = null;
                int resId = 0;
                boolean isFileExsist = false;
                // For SAVE, a non-empty name on the current buffer's FileEx is reused and creation
                // happens without asking. Example: a New buffer named a.bin saved with SAVE
                // creates a.bin in the picked folder and writes it directly.
                if (resultPopResultFile.getFileMenuItem() == FileMenuItem.SAVE) {
                    resId = R.string.menu_file_save;
                    FileInfo fileInfo = mCurrentBinaryFileData.getFileInfo();
                    if (fileInfo != null) {
                        FileEx fileEx = fileInfo.getFileEx();
                        if (fileEx != null) {
                            saveAsFileName = fileEx.getName();
                            if (saveAsFileName != null && !saveAsFileName.equals("")) {
                                isFileExsist = true;
                            }
                        }
                    }
                } else if (resultPopResultFile.getFileMenuItem() == FileMenuItem.SAVE_AD_NAME) {
                    resId = R.string.menu_file_save_as_name;
                }
                // The name dialog is shown for SAVE_AD_NAME and for a SAVE without a usable name.
                // resId picks its title: the save label, the save-as-name label, or 0 for any
                // other item.
                if (isFileExsist) {
                    customOnSaveAsNameListener.onSaveAsName(saveAsFileName);
                } else {
                    //  ファイル名を聞くダイアログを出す。
                    SaveAsNameDialog saveAsNameDialog = new SaveAsNameDialog(getActivity(), mPreferenceDataUtil);
                    saveAsNameDialog.show(resId, customOnSaveAsNameListener);
                }
                break;
        }
        // BaseScreen gets the result only after this screen has handled it, for every request
        // code.
        super.onResult(requestCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentBinaryFileData != null) {
            // Coming back from a pushed menu or from the background returns focus to the current
            // edit view and redraws it.
            mCurrentBinaryFileData.getBinaryEditView().requestFocus();
            mCurrentBinaryFileData.getBinaryEditView().invalidateUiView();
        }
    }

    /**
     * 画面の更新する。
     */
    public void updateScreen() {
        if (mCurrentBinaryFileData != null) {
            mCurrentBinaryFileData.getBinaryEditView().invalidateUiView();
        }
    }

    /**
     * 各処理で共通で使われる処理系
     */

    /**
     * 進捗画面が表示中かどうかの判定
     *
     * @return true : 表示中
     */
    protected boolean isProgressVisible() {
        // doShortCut uses this to swallow keys while a load, save or slow threaded action shows
        // the overlay.
        return mBinaryEditProgressSubScreen.isVisible();
    }

    /**
     * バイナリ編集用の進捗Screenを返す。
     *
     * @return バイナリ編集用の進捗Screen
     */
    public BinaryEditProgressSubScreen getBinaryEditProgressSubScreen() {
        return mBinaryEditProgressSubScreen;
    }

    /**
     * ファイルデータを管理するオブジェクトを返す。
     *
     * @return ファイルデータを管理するオブジェクト
     */
    public BinaryFileManager getBinaryFileManager() {
        return mBinaryFileManager;
    }

    /**
     * 現在編集しているテキスト動的ファイルデータを返す。
     *
     * @return 現在編集しているテキスト動的ファイルデータ
     */
    public BinaryFileData getCurrentBinaryFileData() {
        return mCurrentBinaryFileData;
    }

    /**
     * プリファレンスユーティリティーを返す。<br>
     * プリファレンスにアクセスするためのユーティリティー。
     *
     * @return プリファレンスユーティリティー
     */
    public PreferenceDataUtil getPreferenceDataUtil() {
        return mPreferenceDataUtil;
    }

    /**
     * メインスレッドで処理開始を行うRunnableInterface
     */
    class ProgressStartRunnable implements Runnable {
        @Override
        public void run() {
            showProgress(true);
        }
    }

    /**
     * メインスレッドで処理終了を行うRunnableInterface
     */
    class ProgressStopRunnable implements Runnable {
        @Override
        public void run() {
            showProgress(false);
        }
    }

    /****************************************************************
     *  ショートカットアクションクラス
     ****************************************************************/

    /**
     * ファイルメニューを表示するショートカットキー
     */
    class ShortCutKeyActionMenuOfFile extends ShortCutKeyAction {

        /**
         * コンストラクタ
         *
         * @param shortCutKeyData
         */
        public ShortCutKeyActionMenuOfFile(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        /**
         * Menu actions sit in both shortcut maps, so this runs from the editor, from the screen's
         * onKeyDown and from the web dialog's pre-key listener.
         */
        @Override
        public void onAction() {
            showFileMenu();
        }
    }

    /**
     * 編集メニューを表示するショートカットキー
     */
    class ShortCutKeyActionMenuOfEdit extends ShortCutKeyAction {
        public ShortCutKeyActionMenuOfEdit(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            showEditMenu();
        }
    }


    /**
     * ツールメニューを表示するショートカットキー
     */
    class ShortCutKeyActionMenuOfTool extends ShortCutKeyAction {

        public ShortCutKeyActionMenuOfTool(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            showToolMenu();
        }
    }

    /**
     * ウィンドウメニューを表示するショートカットキー
     */
    class ShortCutKeyActionMenuOfWindow extends ShortCutKeyAction {
        public ShortCutKeyActionMenuOfWindow(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            showWindowMenu();
        }
    }

    /**
     * 設定メニューを表示するショートカットキー
     */
    class ShortCutKeyActionMenuOfSetting extends ShortCutKeyAction {
        public ShortCutKeyActionMenuOfSetting(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            showSettingMenu();
        }
    }

    /**
     * PINを表示するショートカットキー
     */
    class ShortCutKeyActionMenuOfPin extends ShortCutKeyAction {
        public ShortCutKeyActionMenuOfPin(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            changeMenuBar();
        }
    }

    /**
     * スレッドでアクションを実行する<br>
     * 一定時間を過ぎた場合、プログレスを出し、操作を禁止する。<br>
     * スレッドが完了したら、プログレス表示を解除する。
     */
    abstract class ShortCutKeyActionThread extends ShortCutKeyAction implements Runnable {
        /**
         * The Handler is bound to the main looper, so the progress runnables it posts run on the
         * UI thread even though run() executes on the worker.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Guarded by this instance's lock. It is non-null from onAction until the worker finishes
         * onRun.
         */
        private Thread mThread;

        /**
         * プログレスは、イベントが起動してから、一定時間レスポンスがない場合に、表示する。
         *
         * @param shortCutKeyData ショートカットキーデータ
         */
        public ShortCutKeyActionThread(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            // While a previous run of this same action is still going, further presses are
            // dropped, not queued. The progress start waits 300 ms; if run() ends sooner it
            // removes the pending start, so quick actions never show the overlay.
            synchronized (this) {
                if (mThread == null) {
                    mThread = new Thread(this);
                    mThread.start();
                    if (isProgressNeeded()) {
                        mHandler.postDelayed(mProgressStartRunnable, 300);
                    }
                }
            }

        }

        /**
         * 実行ルーチン
         */
        public abstract void onRun();

        @Override
        public void run() {
            //  本処理を実行する
            onRun();
            synchronized (this) {
                if (isProgressNeeded()) {
                    // The stop is posted even if the start has already fired, which hides an
                    // overlay that appeared after the 300 ms. Clearing mThread under the lock lets
                    // the next press start a new thread.
                    mHandler.removeCallbacks(mProgressStartRunnable);
                    mHandler.post(mProgressStopRunnable);
                }
                mThread = null;
            }
        }

        /**
         * プログレス処理を行うかどうかの判定
         *
         * @return true : 必要
         */
        protected boolean isProgressNeeded() {
            // The default asks for the delayed progress overlay. Save turns it off.
            return true;
        }
    }

    /**
     * ファイルを保存
     */
    class ShortCutKeyActionFunctionSave extends ShortCutKeyActionThread {
        public ShortCutKeyActionFunctionSave(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onRun() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The save runs on the UI thread, and the worker only posts it. Progress is
                    // off here because doSaveOverWrite shows its own overlay with file messages.
                    doSaveOverWrite(null, true);
                }
            });
        }

        @Override
        protected boolean isProgressNeeded() {
            return false;
        }
    }

    /**
     * コピー
     */
    class ShortCutKeyActionFunctionCopy extends ShortCutKeyActionThread {

        public ShortCutKeyActionFunctionCopy(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onRun() {
            // Called on the worker thread started by ShortCutKeyActionThread. If copy takes longer
            // than 300 ms, the progress overlay appears and blocks further keys.
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().copy();
            }
        }
    }

    /**
     * テキストとしてコピー
     */
    class ShortCutKeyActionFunctionCopyAsText extends ShortCutKeyActionThread {

        public ShortCutKeyActionFunctionCopyAsText(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onRun() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().copyAsText();
            }
        }
    }

    /**
     * ペースト
     */
    class ShortCutKeyActionFunctionPaste extends ShortCutKeyActionThread {

        public ShortCutKeyActionFunctionPaste(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onRun() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().paste();
            }
        }
    }

    /**
     * 上書きペースト
     */
    class ShortCutKeyActionFunctionPasteOverWrite extends ShortCutKeyActionThread {

        public ShortCutKeyActionFunctionPasteOverWrite(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onRun() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().pasteOverWrite();
            }
        }
    }

    /**
     * 切り取り
     */
    class ShortCutKeyActionFunctionCut extends ShortCutKeyActionThread {

        public ShortCutKeyActionFunctionCut(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onRun() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().copyAndCut();
            }
        }
    }

    /**
     * 元に戻す
     */
    class ShortCutKeyActionFunctionUndo extends ShortCutKeyAction {

        public ShortCutKeyActionFunctionUndo(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            // Undo runs directly on the key thread, with no worker and no progress overlay, unlike
            // the clipboard actions.
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().undo();
            }
        }
    }

    /**
     * 指定行へ移動
     */
    class ShortCutKeyActionFunctionGoLine extends ShortCutKeyAction {
        public ShortCutKeyActionFunctionGoLine(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            if (mCurrentBinaryFileData != null) {
                GoLineDialog goLineDialog = new GoLineDialog(getActivity(), mPreferenceDataUtil);
                goLineDialog.show(new GoLineDialog.OnJumpListener() {
                    @Override
                    public void onJump(long line1) {
                        int line = (int) (line1 - 1);
                        if (line >= 0) {
                            mCurrentBinaryFileData.getBinaryEditView().jumpLine(line);
                        } else {
                            UtilAlertDialog utilAlertDialog = new UtilAlertDialog(getActivity());
                            utilAlertDialog.create(R.string.error_dialog_title, R.string.error_dialog_go_line_input_over);
                            utilAlertDialog.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * オフセット指定
     */
    class ShortCutKeyActionFunctionGoOffset extends ShortCutKeyAction {
        public ShortCutKeyActionFunctionGoOffset(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            if (mCurrentBinaryFileData != null) {
                GoOffsetDialog goOffsetDialog = new GoOffsetDialog(getActivity(), mPreferenceDataUtil);
                goOffsetDialog.show(new GoOffsetDialog.OnJumpListener() {
                    @Override
                    public void onOffset(boolean fromStart, String offsetText) {
                        // Offset text is parsed as hexadecimal, so "1A" becomes 26. Text that is
                        // not hex, or exceeds the int range, shows the input error instead.
                        int offset;
                        try {
                            offset = Integer.parseInt(offsetText, 16);
                        } catch (NumberFormatException e) {
                            UtilAlertDialog utilAlertDialog = new UtilAlertDialog(getActivity());
                            utilAlertDialog.create(R.string.error_dialog_title, R.string.error_dialog_go_line_input_over);
                            utilAlertDialog.show();
                            return;
                        }
                        // fromStart is passed through as the dialog returned it, and the parsed
                        // value goes to the view as is.
                        mCurrentBinaryFileData.getBinaryEditView().jumpOffset(fromStart, offset);
                    }
                });
            }
        }
    }

    /**
     * 検索・置換ダイアログ表示のショートカットキー（処理なし）
     */
    class ShortCutKeyActionFunctionFindReplaceDialogShow extends ShortCutKeyAction {
        public ShortCutKeyActionFunctionFindReplaceDialogShow(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        /**
         * Even with an empty body, a matching key makes doShortCut return true, so the bound key
         * is consumed instead of reaching the view or BaseScreen.
         */
        @Override
        public void onAction() {
        }
    }

    /**
     * 検索進むのショートカットキー（処理なし）
     */
    class ShortCutKeyActionFunctionFindForward extends ShortCutKeyAction {
        public ShortCutKeyActionFunctionFindForward(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        /**
         * A matching key is consumed here too, even though nothing happens.
         */
        @Override
        public void onAction() {
        }
    }

    /**
     * 検索戻るのショートカットキー（処理なし）
     */
    class ShortCutKeyActionFunctionFindBackward extends ShortCutKeyAction {
        public ShortCutKeyActionFunctionFindBackward(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
        }
    }

    /**
     * 置換のショートカットキー（処理なし）
     */
    class ShortCutKeyActionFunctionReplace extends ShortCutKeyAction {
        public ShortCutKeyActionFunctionReplace(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
        }
    }

    /**
     * 音声認識録音ダイアログ表示のショートカットキー（処理なし）
     */
    class ShortCutKeyActionFunctionSpeechRecordDialogShow extends ShortCutKeyAction {
        public ShortCutKeyActionFunctionSpeechRecordDialogShow(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
        }
    }

    /**
     * 全選択を行う
     */
    class ShortCutKeyActionFunctionAllSelect extends ShortCutKeyActionThread {

        public ShortCutKeyActionFunctionAllSelect(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onRun() {
            if (mCurrentBinaryFileData != null) {
                // Select all runs on the worker thread with the delayed progress overlay, like the
                // clipboard actions.
                mCurrentBinaryFileData.getBinaryEditView().allSelect();
            }
        }
    }

    /**
     * ページアップ
     */
    class ShortCutKeyActionPageUp extends ShortCutKeyAction {
        public ShortCutKeyActionPageUp(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().goPageUp();
            }
        }
    }

    /**
     * ページダウン
     */
    class ShortCutKeyActionPageDown extends ShortCutKeyAction {
        public ShortCutKeyActionPageDown(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().goPageDown();
            }
        }
    }

    /**
     * 行の先頭へ移動
     */
    class ShortCutKeyActionBeginOfLine extends ShortCutKeyAction {
        public ShortCutKeyActionBeginOfLine(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().goBeginOfLine();
            }
        }
    }

    /**
     * 行の末尾へ移動
     */
    class ShortCutKeyActionEndOfLine extends ShortCutKeyAction {
        public ShortCutKeyActionEndOfLine(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().goEndOfLine();
            }
        }
    }

    /**
     * 最初の行頭へ移動
     */
    class ShortCutKeyActionBeginOfFile extends ShortCutKeyAction {
        public ShortCutKeyActionBeginOfFile(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().goBeginOfFile();
            }
        }
    }

    /**
     * 最後の行末へ移動
     */
    class ShortCutKeyActionEndOfFile extends ShortCutKeyAction {
        public ShortCutKeyActionEndOfFile(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().goEndOfFile();
            }
        }
    }

    /**
     * アクティブウィンドウを切り替えるショートカットキー
     */
    class ShortCutKeyActionWindowFocusForward extends ShortCutKeyAction {

        public ShortCutKeyActionWindowFocusForward(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
            // ipos stops at the first focused action, or at the array length when none has focus.
            // The search then starts at ipos+1 modulo the length and tries each slot once. Example
            // with two slots: editor focused (ipos 0) tries index 1 then 0; nothing focused (ipos
            // 2) also tries 1 then 0.
            ToolDialogAction[] toolDialogActions = {
                    BinaryEditScreen.this.currentTextEditorAction,
                    BinaryEditScreen.this.webDialogAction,
            };
            //  フォーカスを持つアクションの位置を探す。
            int ipos = 0;
            for (ipos = 0; ipos < toolDialogActions.length; ipos++) {
                ToolDialogAction toolDialogAction = toolDialogActions[ipos];
                if (toolDialogAction != null && toolDialogAction.isFocused()) {
                    break;
                }
            }
            //  次の有効なアクションへフォーカスを移す。
            int negotiateLength = toolDialogActions.length;
            for (int i = 0; i < negotiateLength; i++) {
                int targetIpos = (ipos + 1 + i) % toolDialogActions.length;
                ToolDialogAction toolDialogAction = toolDialogActions[targetIpos];
                // The web dialog is enabled only while it holds a view, and the editor only while
                // a buffer is current. If neither is, focus does not move.
                if (toolDialogAction != null) {
                    if (toolDialogAction.isEnable()) {
                        toolDialogAction.requestFocus();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 改行追加のショートカットキー（処理なし）
     */
    class ShortCutKeyActionSpecialCodeCR extends ShortCutKeyAction {

        public ShortCutKeyActionSpecialCodeCR(ShortCutKeyData shortCutKeyData) {
            super(shortCutKeyData);
        }

        @Override
        public void onAction() {
        }
    }

    /**
     * ツールビューを取り除き、編集ビューへフォーカスを戻す。
     */
    private class HideViewRunnable implements Runnable {

        private View mToolView;

        public HideViewRunnable(View toolView) {
            mToolView = toolView;
        }

        @Override
        public void run() {
            // The tool view is removed from the tool overlay, then focus goes back to the current
            // edit view so keys reach the editor again.
            if (mToolView != null) {
                mToolOverLayout.removeView(mToolView);
            }
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().requestFocus();
            }
        }
    }

    /**
     * ツールダイアログViewのホルダー
     */
    class ToolDialogAction implements View.OnFocusChangeListener {

        /**
         * ツールダイアログViewホルダー
         */
        private ToolDialogView mToolDialogView;

        /**
         * The removal goes through runOnUiThread, which runs it at once when already on the UI
         * thread and posts it otherwise. So hide can be called from any thread.
         */
        protected void hideDialogView(ToolDialogView toolDialogView) {
            if (toolDialogView != null) {
                toolDialogView.getView();
                HideViewRunnable hideViewRunnable = new HideViewRunnable(toolDialogView.getView());
                getActivity().runOnUiThread(hideViewRunnable);
            }
        }

        /**
         * onDialogHidden still gets the old dialog before the field is cleared. Afterwards
         * isEnable returns false and the next show builds a new dialog.
         */
        public void hide() {
            hideDialogView(mToolDialogView);
            onDialogHidden(mToolDialogView);
            mToolDialogView = null;
        }

        /**
         * Reports focus only while a dialog is held. The window focus action uses it to find where
         * to start cycling.
         */
        public boolean isFocused() {
            if (mToolDialogView != null) {
                return mToolDialogView.hasFocus();
            }
            return false;
        }

        /**
         * Nothing happens while a dialog is held, or when createDialogView returns null as in the
         * base class. The new view is added to the tool overlay first. Its close listener calls
         * hide, and the focus listener set last brings it to the front when focused.
         */
        public void show() {
            if (mToolDialogView == null) {
                mToolDialogView = createDialogView();
                if (mToolDialogView != null) {
                    View view = mToolDialogView.create();
                    //  レイアウトに登録しておく。
                    mToolOverLayout.addView(view);
                    // Hideリスナーの登録
                    View.OnClickListener toolDialogHideListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hide();
                        }
                    };
                    mToolDialogView.show(toolDialogHideListener);
                    onDialogShown(mToolDialogView);
                    mToolDialogView.setonFocusChangeListener(this);
                }

            }
        }

        /**
         * Returning null makes show a no-op. Only WebDialogAction overrides this to build a real
         * dialog.
         */
        protected ToolDialogView createDialogView() {
            return null;
        }

        protected void onDialogShown(ToolDialogView toolDialogView) {

        }

        protected void onDialogHidden(ToolDialogView toolDialogView) {
        }

        public boolean isEnable() {
            // Enabled only while a dialog is held, so focus cycling skips a tool that is not open.
            return mToolDialogView != null;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Bringing the focused view to the front keeps it drawn above other tool views in
                // mToolOverLayout.
                mToolOverLayout.bringChildToFront(view);
            }
        }

        public void onReset(ToolDialogView toolDialogView) {

        }

        public void requestFocus() {
            // This expects a held dialog. The window focus action calls it only after isEnable
            // returned true.
            mToolDialogView.requestFocus();
        }

        public void reset() {
            onReset(mToolDialogView);
        }
    }

    /**
     *  WEBダイアログアクション定義
     */
    public class WebDialogAction extends ToolDialogAction implements View.OnKeyListener {

        private String mTitle;
        private String mLoadFolderPath;

        @Override
        protected ToolDialogView createDialogView() {
            // The script bridge is bound to this screen and the current title. mTitle and
            // mLoadFolderPath must be set before show, as the toolResultCode branch does.
            JsBinaryEditImp jsBinaryEditImp = new JsBinaryEditImp(BinaryEditScreen.this, mTitle);
            WebDialogView webDialogView = new WebDialogView(BinaryEditScreen.this.getActivity(), jsBinaryEditImp, BinaryEditScreen.this.mPreferenceDataUtil);
            webDialogView.setFileData(mTitle, mLoadFolderPath);
            return webDialogView;
        }

        @Override
        protected void onDialogShown(ToolDialogView toolDialogView) {
            super.onDialogShown(toolDialogView);
            WebDialogView webDialogView = (WebDialogView) toolDialogView;
            // Keys typed into the web dialog go to onKey before the dialog handles them, so menu
            // shortcuts still work while it has focus.
            webDialogView.setOnPreKeyListener(this);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are checked. The result is false in every case, so the web view
            // still gets the key even after a menu shortcut has run.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                BinaryEditScreen.this.doShortCut(mMenuShortCutKey, event.getKeyCode(), event);
            }
            return false;
        }

        @Override
        public void onReset(ToolDialogView toolDialogView) {
            super.onReset(toolDialogView);
            WebDialogView webDialogView = new WebDialogView(getActivity(), new JsBinaryEditImp(BinaryEditScreen.this, mTitle), mPreferenceDataUtil);
            webDialogView.reset();
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setLoadFolderPath(String loadFolderPath) {
            mLoadFolderPath = loadFolderPath;
        }
    }

    /**
     *  テキスト編集用
     */
    public class CurrentTextEditorDialogAction extends ToolDialogAction {

        @Override
        public boolean isFocused() {
            // This action has no dialog view of its own. Focus, focus requests and enablement all
            // go to the current edit view, and with no current buffer it is unfocused and
            // disabled.
            return mCurrentBinaryFileData != null ? mCurrentBinaryFileData.getBinaryEditView().isFocused() : false;
        }

        @Override
        public void requestFocus() {
            if (mCurrentBinaryFileData != null) {
                mCurrentBinaryFileData.getBinaryEditView().requestFocus();
            }
        }

        @Override
        public boolean isEnable() {
            return mCurrentBinaryFileData != null;
        }
    }

    /**
     * On every focus change in the tree, the bar gets the active title color when focus is inside
     * the edit layout or the menu bar, and the inactive color otherwise. The do-while(false) only
     * gives a block that break can leave early.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            int color;
            View view;
            do {
                view = BinaryEditScreen.this.mTextEditOverLayout.findFocus();
                if (view != null) {
                    color = BinaryEditScreen.this.mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.WINDOW_TITLE_ACTIVE).get();
                    break;
                }
                view = BinaryEditScreen.this.mMenuBarLayout.findFocus();
                if (view != null) {
                    color = BinaryEditScreen.this.mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.WINDOW_TITLE_ACTIVE).get();
                    break;
                }
                color = BinaryEditScreen.this.mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.WINDOW_TITLE_IN_ACTIVE).get();

            } while (false);
            mMenuBarLayout.setBackgroundColor(color);
        }
    };

    /**
     * Both actions are instance fields created during construction, before onCreateView and any
     * key handling. doWindowReset, onResult, the menu bar click and focus cycling all use these
     * same two instances.
     */
    WebDialogAction webDialogAction = new WebDialogAction();
    CurrentTextEditorDialogAction currentTextEditorAction = new CurrentTextEditorDialogAction();
}
