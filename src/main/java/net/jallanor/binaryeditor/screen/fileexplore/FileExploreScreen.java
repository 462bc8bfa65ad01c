/*
 * Lets the user browse four storage roots (an app folder on the device, a user-picked document
 * tree, Google Drive and OneDrive) as an expandable tree. From that tree the user picks a file or
 * folder, creates folders, deletes or renames entries, and signs in to or out of the cloud roots.
 * Opened folders are kept as a tree of FileMenuItemData nodes under mRootFileMenuItemData, and
 * every change rebuilds the flat on-screen list from that tree with createList. Folder listings,
 * sign-in and account steps finish in callbacks, so list rebuilds, dialogs and progress changes
 * are routed to the UI thread. The chosen entry goes back to the caller through pop with a
 * PopResultSelectFile.
 */
package net.jallanor.binaryeditor.screen.fileexplore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.jallanor.binaryeditor.MainActivity;
import net.jallanor.binaryeditor.MainConfig;
import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.dialog.NewFileDialog;
import net.jallanor.binaryeditor.screen.BaseMenuScreen;
import net.jallanor.binaryeditor.screen.args.ArgsFileSelect;
import net.jallanor.binaryeditor.screen.popresult.PopResultSelectFile;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.GoogleDriveClient;
import net.jallanor.fileexplore.lib.GoogleDriveRoot;
import net.jallanor.fileexplore.lib.LocalFileRoot;
import net.jallanor.fileexplore.lib.OnFileExCreateListener;
import net.jallanor.fileexplore.lib.OnFileExGetListListener;
import net.jallanor.fileexplore.lib.OnFileExListener;
import net.jallanor.fileexplore.lib.OneDriveClient;
import net.jallanor.fileexplore.lib.OneDriveFileRoot;
import net.jallanor.fileexplore.lib.OneDrivePreference;
import net.jallanor.fileexplore.lib.OneDriveUserInfo;
import net.jallanor.fileexplore.lib.UriFileRoot;
import net.jallanor.fileexplore.util.DriveUtil;
import net.jallanor.fileexplore.util.GoogleDriveUtil;
import net.jallanor.fileexplore.util.OneDriveUtil;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;

/**
 * Screen whose mode comes from the ArgsFileSelect given to onCreate. onCreate must run before
 * onLoadTitle and the footer's done button, which both read mArgsFileSelect. onLoadFooterView must
 * run before any selection, because updateButton uses the footer views it assigns.
 */
public class FileExploreScreen extends BaseMenuScreen {

    //----------------------------------
    // 引数
    //----------------------------------
    private ArgsFileSelect mArgsFileSelect;

    //----------------------------------
    // フッターのボタン
    //----------------------------------
    private ImageView mCreateFolderImageView;
    /**
     * Delete and rename are shown only for non-root entries (see updateButton). Their handlers
     * re-list the parent node afterwards, and roots have no parent node.
     */
    private ImageView mDeleteImageView;
    private ImageView mRenameImageView;
    /**
     * Done button, which returns the selected entry to the caller. For a signed-in folder it shows
     * only in folder-only mode, and for a file only when file selection is allowed.
     */
    private TextView mSelectTextView;

    //----------------------------------
    // ファイルリストにパディング
    //----------------------------------
    private int PADDING = 10;

    //----------------------------------
    // フォルダ選択のみか
    //----------------------------------
    private boolean mFolderOnly = false;

    //----------------------------------
    //ファイルの選択を許可しないか
    //----------------------------------
    private boolean mNoSelectFile = false;


    //----------------------------------
    // プリファレンスデータアクセス
    //----------------------------------
    private PreferenceDataUtil mPreferenceDataUtil;

    //----------------------------------
    // OneDrive
    //----------------------------------
    private OneDrivePreference mOneDrivePreference;


    //----------------------------------
    // ハンドラ
    //----------------------------------
    private Handler mHandler = new Handler();

    //----------------------------------
    // ベースフォルダ
    //----------------------------------
    private FileMenuItemData mRootFileMenuItemData = new FileMenuItemData(0, 0, "", null, null, 0, null);

    //----------------------------------
    // 別インテントで処理する内部Util
    //----------------------------------
    DriveUtil driveUtil = null;

    //----------------------------------
    // ドライブのサインイン結果リスナ
    //----------------------------------
    private GoogleDriveUtilOnActivityResultListener mGoogleDriveUtilOnActivityResultListener = new GoogleDriveUtilOnActivityResultListener();
    /**
     * Sign-in result handlers. selectMenuItem hands one to a new GoogleDriveUtil or OneDriveUtil
     * each time a signed-out cloud root is tapped, and onActivityResult forwards the activity
     * result to that helper.
     */
    private OneDriveUtilOnActivityResultListener mOneDriveUtilOnActivityResultListener = new OneDriveUtilOnActivityResultListener();

    //----------------------------------------------------------------------
    // Method
    //----------------------------------------------------------------------
    // 開いているフォルダの子を再帰的に展開して表示リストを作成
    private void createList(final int depth,
                            FileMenuItemData rootItemData,
                            final ArrayList<MenuItemData> menuDatas) {
        // Pre-order walk: each child is added, then, if it is an open folder, its visible children
        // follow right after it. Example: root children [Local (open, children a and b), Uri] give
        // [Local, a, b, Uri]. A folder closed by selectMenuItem has its children cleared, so
        // collapsed branches add nothing.
        final ArrayList<FileMenuItemData> childList = rootItemData.getChildFileList();
        for (int i = 0; i < childList.size(); ++i) {
            FileMenuItemData fileMenuItemData = childList.get(i);
            menuDatas.add(fileMenuItemData);
            if (fileMenuItemData.isOpenFolder()) {
                createList(depth + 1, fileMenuItemData, menuDatas);
            }
        }
    }

    //----------------------------------
    // ルートフォルダかを取得
    //----------------------------------
    private boolean isRootFileEx(final FileEx fileEx) {
        // True only for the four root kinds that onLoadItemList places at the top level. These get
        // no delete or rename button, and updateButton checks their sign-in state.
        boolean result = false;

        if (fileEx instanceof LocalFileRoot) {
            result = true;
        } else if (fileEx instanceof UriFileRoot) {
            result = true;
        } else if (fileEx instanceof GoogleDriveRoot) {
            result = true;
        } else if (fileEx instanceof OneDriveFileRoot) {
            result = true;
        }

        return result;
    }

    //----------------------------------
    //  FileItem選択時の処理
    //----------------------------------
    private void selectMenuItem(final FileMenuItemData card) {
        // Footer buttons are updated first so they match the tapped entry, even when the tap only
        // starts a sign-in or folder pick and returns early.
        final FileEx fileEx = card.getFileEx();

        updateButton(fileEx);

        if (fileEx instanceof UriFileRoot) {
            final UriFileRoot uriFileRoot = (UriFileRoot)fileEx;
            // A null document file means no tree has been granted yet, or a long press released
            // it. The tap therefore asks the user to pick a folder instead of listing.
            if (uriFileRoot.getDocumentFile() == null) {
                final MainActivity activity = (MainActivity)getActivity();
                activity.requestSelectUriFolder(new MainActivity.OnUriFile() {

                    @Override
                    public void onSelectUriFile(Uri uri) {
                        // Read and write grants are made persistable, so the tree URI saved to
                        // preferences below can still be opened by onLoadItemList in a later
                        // session.
                        final int takeFlags = (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                        // フォルダ設定
                        uriFileRoot.setDocumentFile(DocumentFile.fromTreeUri(getActivity(), uri));

                        // プリファレンスに保存
                        mPreferenceDataUtil.setUriFolder(uri);

                        // Rebuilds the list and runs selectMenuItem again on the same card. Now
                        // that the document file is set, that call falls through and opens the
                        // folder.
                        updateListAndOpenFolder(card);
                    }
                    @Override
                    public void onSelectCancelFile() {
                    }
                });
                // Nothing is listed yet; listing resumes in onSelectUriFile once a folder is
                // picked.
                return;
            }
        } else if(fileEx instanceof GoogleDriveRoot) {
            GoogleDriveRoot googleDriveRoot = (GoogleDriveRoot)fileEx;
            // No client means signed out. A GoogleDriveUtil starts sign-in in another activity and
            // is kept in driveUtil, so onActivityResult can give it the result, which reaches
            // mGoogleDriveUtilOnActivityResultListener.
            if (googleDriveRoot.getClient() == null) {
                driveUtil = new GoogleDriveUtil(getActivity());
                GoogleDriveUtil googleDriveUtil = (GoogleDriveUtil)driveUtil;
                googleDriveUtil.setDriveUtilOnActivityResultListener(mGoogleDriveUtilOnActivityResultListener);
                googleDriveUtil.signIn();
                return;
            }
        }
        else if (fileEx instanceof OneDriveFileRoot) {
            OneDriveFileRoot oneDriveFileRoot = (OneDriveFileRoot)fileEx;
            // Same flow for OneDrive; a successful result carries an auth code that the OneDrive
            // listener exchanges for a client.
            if (oneDriveFileRoot.getOneDriveClient() == null) {
                driveUtil = new OneDriveUtil(getActivity());
                OneDriveUtil oneDriveUtil = (OneDriveUtil) driveUtil;
                oneDriveUtil.setDriveUtilOnActivityResultListener(mOneDriveUtilOnActivityResultListener);
                oneDriveUtil.signIn();
                return;
            }
        }

        // Tapping an open folder closes it and drops its children, so the next open lists it
        // afresh; tapping a closed folder lists it asynchronously. Progress is shown here and
        // hidden again by updateList, which both paths reach.
        if (fileEx.isFolder()) {
            setProgressVisible(true);
            if (card.isOpenFolder()) {
                card.clearChildFileList();
                card.changeOpenFolder(false);
                updateList();
            } else {
                updateFolderList(card);
            }
        } else {
            // ファイル選択
            PopResultSelectFile popResultSelectFile = new PopResultSelectFile(this, mArgsFileSelect.getFileMenuItem(), card.getFileEx());
            if (!mNoSelectFile) {
                pop(popResultSelectFile);
            } else {
                refreshItems();
            }
        }
    }

    //----------------------------------
    //  GoogleDriveMenuのセットアップ
    //----------------------------------
    private void setUpGoogleDriveMenu(final boolean isLogin, final boolean isOpenFolder) {
        // Replaces the Google Drive root entry in place. The old node is removed and its index
        // remembered, so the new node goes back at the same position; if no such node exists, the
        // new one is appended.
        ArrayList<FileMenuItemData> rootFolderList = mRootFileMenuItemData.getChildFileList();

        int targetIndex = -1;
        for (int i = 0; i < rootFolderList.size(); ++i) {
            final FileMenuItemData folder = rootFolderList.get(i);
            FileEx fileEx = folder.getFileEx();
            if (fileEx instanceof GoogleDriveRoot) {
                rootFolderList.remove(i);
                targetIndex = i;
                break;
            }
        }

        // Signed out leaves the client null, which updateButton and selectMenuItem treat as not
        // signed in.
        GoogleDriveClient googleDriveClient = null;
        if (isLogin) {
            final String accountName = mPreferenceDataUtil.getGoogleAccountName();
            if (accountName.isEmpty()) {
                Debug.Develop("アカウントなし");
            }
            googleDriveClient = new GoogleDriveClient(getActivity(), accountName, MainConfig.PACKAGE_NAME);
        }

        final String googleDriveFolderName = getString(R.string.dialog_folder_google_drive_name);
        final GoogleDriveRoot googleDriveRoot = new GoogleDriveRoot(getActivity(), googleDriveClient);
        final FileMenuItemData newMenuItemData =
                new FileMenuItemData(0, R.mipmap.folder, googleDriveFolderName, null, googleDriveRoot, 0, null);

        // Example: with roots [Local, Uri, Google Drive, OneDrive], the old entry is found at
        // index 2, removed, and the new one inserted at 2, so the order is unchanged.
        if (targetIndex != -1) {
            mRootFileMenuItemData.addChildFileList(targetIndex, newMenuItemData);
        } else {
            mRootFileMenuItemData.addChildFileList(newMenuItemData);
        }

        // After sign-in the new root is selected and opened at once; after sign-out the list is
        // only redrawn. Either way the old node's children are gone, because the new node starts
        // with an empty child list.
        if (isOpenFolder) {
            updateListAndOpenFolder(newMenuItemData);
        } else {
            updateList();
        }
    }

    //----------------------------------
    // OneDriveの設定
    //----------------------------------
    private void setUpOneDriveRoot(final OneDriveClient oneDriveClient, final String loginAccountName) {
        // Same in-place replacement as setUpGoogleDriveMenu, for the OneDrive root. A null client
        // builds a signed-out root, which the long-press sign-out uses.
        final OneDriveFileRoot oneDriveFileRoot = new OneDriveFileRoot(getActivity(), oneDriveClient, loginAccountName);

        ArrayList<FileMenuItemData> rootFolderList = mRootFileMenuItemData.getChildFileList();

        int targetIndex = -1;
        for (int i = 0; i < rootFolderList.size(); ++i) {
            final FileMenuItemData folder = rootFolderList.get(i);
            FileEx fileEx = folder.getFileEx();
            if (fileEx instanceof OneDriveFileRoot) {
                rootFolderList.remove(i);
                targetIndex = i;
                break;
            }
        }

        final String folderTitle = getString(R.string.dialog_folder_one_drive_name);
        final FileMenuItemData folder =
            new FileMenuItemData(0, R.mipmap.folder, folderTitle, null, oneDriveFileRoot, 0, null);

        if (targetIndex != -1) {
            mRootFileMenuItemData.addChildFileList(targetIndex, folder);
        } else {
            mRootFileMenuItemData.addChildFileList(folder);
        }

        // A non-null client means sign-in just succeeded, so the root is opened right away.
        if (oneDriveClient != null) {
            updateListAndOpenFolder(folder);
        } else {
            updateList();
        }
    }

    //----------------------------------
    //  ファイルリストのソート
    //----------------------------------
    private ArrayList<FileEx> sortFileList(final ArrayList<FileEx> fileExList) {
        // Splits the entries into folders and files, sorts each group by name with
        // FileExComparator, and returns folders first. Example: [b.txt, Zdir, a.bin, Adir] gives
        // [Adir, Zdir, a.bin, b.txt]. In folder-only mode files are dropped, so only folders can
        // be shown or chosen. A new list is returned and the input is left as it is.
        ArrayList<FileEx> result = new ArrayList<>();
        ArrayList<FileEx> fileList = new ArrayList<>();
        ArrayList<FileEx> folderList = new ArrayList<>();

        for (int i = 0; i < fileExList.size(); ++i) {
            FileEx fileEx = fileExList.get(i);
            if (fileEx.isFolder()) {
                folderList.add(fileEx);
            } else {
                if (!mFolderOnly) {
                    fileList.add(fileEx);
                }
            }
        }

        Collections.sort(folderList, new FileExComparator());
        Collections.sort(fileList, new FileExComparator());

        for (int i = 0; i < folderList.size(); ++i) {
            result.add(folderList.get(i));
        }

        for (int i = 0; i < fileList.size(); ++i) {
            result.add(fileList.get(i));
        }

        return result;
    }

    //----------------------------------
    // フッターの各ボタンの設定
    //----------------------------------
    private void updateButton(final FileEx fileEx) {
        // ボタン
        if (isRootFileEx(fileEx)) {
            // Roots cannot be deleted or renamed, so both buttons are hidden for them.
            mDeleteImageView.setVisibility(View.INVISIBLE);
            mRenameImageView.setVisibility(View.INVISIBLE);
        } else {
            mDeleteImageView.setVisibility(View.VISIBLE);
            mRenameImageView.setVisibility(View.VISIBLE);
        }

        if (fileEx.isFolder()) {
            // A non-root folder always counts as signed in. A root counts as signed out while it
            // has no document file or cloud client, matching the checks in selectMenuItem.
            boolean isLogin = true;
            if (isRootFileEx(fileEx)) {
                // ログイン状態
                if (fileEx instanceof UriFileRoot) {
                    UriFileRoot uriFileRoot = (UriFileRoot)fileEx;
                    if (uriFileRoot.getDocumentFile() == null) {
                        isLogin = false;
                    }
                } else if(fileEx instanceof GoogleDriveRoot) {
                    GoogleDriveRoot googleDriveRoot = (GoogleDriveRoot)fileEx;
                    if (googleDriveRoot.getClient() == null) {
                        isLogin = false;
                    }
                }
                else if (fileEx instanceof OneDriveFileRoot) {
                    final OneDriveFileRoot oneDriveFileRoot = (OneDriveFileRoot)fileEx;
                    if (oneDriveFileRoot.getOneDriveClient() == null) {
                        isLogin = false;
                    }
                }
            }

            // A folder can take a new folder only when it is reachable. The done button shows for
            // a folder only in folder-only mode.
            if (isLogin) {
                mCreateFolderImageView.setVisibility(View.VISIBLE);
                if (mFolderOnly) {
                    mSelectTextView.setVisibility(View.VISIBLE);
                } else {
                    mSelectTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                mCreateFolderImageView.setVisibility(View.INVISIBLE);
                mSelectTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            // A file can never hold a new folder. Done is shown for a file only when neither
            // mNoSelectFile nor mFolderOnly is set.
            mCreateFolderImageView.setVisibility(View.INVISIBLE);
            if (mNoSelectFile) {
                mSelectTextView.setVisibility(View.INVISIBLE);
            } else if (mFolderOnly) {
                mSelectTextView.setVisibility(View.INVISIBLE);
            } else {
                mSelectTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    // フォルダファイルリストの更新
    final void updateFolderList(final FileMenuItemData rootFile) {
        // Clears the node, then asks its FileEx for its children. On success each sorted child
        // becomes a node one level deeper, the node is marked open and the list is redrawn.
        // Besides opening a folder, this also refreshes a folder after a create, delete or rename
        // inside it.
        rootFile.clearChildFileList();
        rootFile.getFileEx().getList(new OnFileExGetListListener() {

            @Override
            public void onFileExGetListSuccess(FileEx fileEx, ArrayList<FileEx> fileExList) {
                final ArrayList<FileEx> resultFileExList = sortFileList(fileExList);

                for (int i = 0; i < resultFileExList.size(); ++i) {
                    final FileEx childFileEx = resultFileExList.get(i);

                    int resId;
                    if (childFileEx.isFolder()) {
                        resId = R.mipmap.folder;
                    } else {
                        resId = R.mipmap.file;
                    }
                    // ID is the parent's ID plus one and padding is the parent's padding plus
                    // PADDING, so both grow with depth. With a 96-pixel folder icon, PADDING is
                    // 48: a root's children get ID 1 and padding 48, and grandchildren get ID 2
                    // and padding 96. The parent link lets delete and rename re-list the
                    // containing folder.
                    rootFile.addChildFileList(new FileMenuItemData(rootFile.getID() + 1, resId, childFileEx.getName(), null, childFileEx, rootFile.getLeftPadding() + PADDING, rootFile));
                }
                // The node is marked open only after all children are added, so createList in
                // updateList sees the whole branch.
                rootFile.changeOpenFolder(true);
                updateList();
            }

            @Override
            public void onFileExGetListFailed(FileEx fileEx) {
                Debug.Develop("フォルダのリスト取得失敗");
                // updateList also hides the progress shown by selectMenuItem. The error dialog is
                // shown on the UI thread, like the list.
                updateList();
                showErrorDialog(R.string.error_dialog_title, R.string.error_dialog_get_file_list_error_msg);
            }

            @Override
            public void onFileExGetListAuthFailed(FileEx fileEx, final Intent intent) {
                // The listing needs user consent. The given intent is started with request code
                // 101 through mHandler, which is bound to the looper of the thread that built the
                // screen. onActivityResult answers code 101 with RESULT_OK by rebuilding the
                // Google Drive root as signed in and opening it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().startActivityForResult(intent, 101);
                    }
                });
            }
        });
    }

    //====================================================================================
    // Public
    //====================================================================================

    //--------------------------------------
    // 戻り値の受信処理
    //--------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pending drive helper gets the result first. It is cleared after one result, so later
        // results never reach a stale helper, and progress is hidden whatever the outcome.
        boolean isResult = false;
        if (driveUtil != null) {
            isResult = driveUtil.onActivityResult(requestCode, resultCode, data);

            // プログレス表示を解除
            setProgressVisible(false);
            driveUtil = null;
        }

        // isResult stays false when no helper was pending, as for code 101 from the consent intent
        // in updateFolderList; then the code is matched here or passed to the base class.
        if (!isResult) {
            switch (requestCode) {
                case 101:// ユーザーログインから戻ってきた
                    if (resultCode == Activity.RESULT_OK) {
                        setUpGoogleDriveMenu(true, true);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

   //--------------------------------------
    // 画面起動時のコールバック
    //--------------------------------------
    @Override
    public void onCreate(final Object arg) {
        super.onCreate(arg);

        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.folder);

        mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
        mOneDrivePreference = new OneDrivePreference(getActivity());

        // Half the folder icon's pixel width replaces the initial 10 as the indent added per tree
        // level.
        PADDING = bitmap.getWidth()/2;


        // データ設定
        if (arg instanceof ArgsFileSelect) {
            mArgsFileSelect = (ArgsFileSelect)arg;
            // Saving picks a folder, so files are hidden and cannot be chosen. EDIT_FOLDER shows
            // files but returns none on a tap. Other values keep both flags false, so tapping a
            // file returns it.
            switch (mArgsFileSelect.getFileMenuItem()) {
            case SAVE:
            case SAVE_AD_NAME:
                mFolderOnly = true;
                mNoSelectFile = true;
                break;
            case EDIT_FOLDER:
                mFolderOnly = false;
                mNoSelectFile = true;
                break;
            }
        } else {
            Debug.Error("引数不正");
        }
    }

    //--------------------------------------
    // アイテムの長押し時の処理
    //--------------------------------------
    @Override
    public void onItemLongSelect(int selectIndex, MenuItemData menuItemData) {
        // A long press signs a root out; other entries are ignored.
        FileMenuItemData fileMenuItemData = (FileMenuItemData)menuItemData;

        FileEx fileEx = fileMenuItemData.getFileEx();

        if (fileEx instanceof UriFileRoot) {
            // For the document-tree root, the children are dropped and the grant is forgotten in
            // memory and in preferences, so the next tap asks for a folder again.
            fileMenuItemData.clearChildFileList();
            UriFileRoot uriFileRoot = (UriFileRoot)fileEx;
            uriFileRoot.setDocumentFile(null);

            // プリファレンスから消去
            mPreferenceDataUtil.setUriFolder(null);

            UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
            dialog.create(R.string.screen_file_explore_uri_out_title, R.string.screen_file_explore_uri_out_msg);
            dialog.show();
            updateList();
        } else if(fileEx instanceof GoogleDriveRoot) {
            GoogleDriveRoot googleDriveRoot = (GoogleDriveRoot)fileEx;
            // Only a signed-in root is signed out. The stored account name is emptied, so
            // onLoadItemList builds a signed-out root next time, and the node is replaced by a
            // client-less one at the same index.
            if (googleDriveRoot.getClient() != null) {
                fileMenuItemData.clearChildFileList();
                mPreferenceDataUtil.setGoogleAccountName("");

                // サインアウトしたのでメニューを更新
                setUpGoogleDriveMenu(false, false);

                UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
                dialog.create(R.string.screen_file_explore_sign_out_title, R.string.screen_file_explore_sign_out_msg);
                dialog.show();
                updateList();
            }
        } else if (fileEx instanceof OneDriveFileRoot) {
            OneDriveFileRoot oneDriveFileRoot = (OneDriveFileRoot)fileEx;
            if (oneDriveFileRoot.getOneDriveClient() != null) {
                fileMenuItemData.clearChildFileList();

                // Only the first stored account, the one onLoadItemList restores, is deleted. With
                // no stored account, nothing changes.
                ArrayList<String> accounts = mOneDrivePreference.loadAccount();
                if (accounts.size() > 0) {
                    // 先頭のアカウントのみ対象
                    final String account = accounts.get(0);
                    mOneDrivePreference.deleteAccount(account);

                    // クライアントを停止。空にしてフォルダを再構成
                    setUpOneDriveRoot(null, "");

                    UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
                    dialog.create(R.string.screen_file_explore_sign_out_title, R.string.screen_file_explore_sign_out_one_drive_msg);
                    dialog.show();
                    updateList();
                }
            }
        }
    }

    //--------------------------------------
    //各アイテムの選択時の処理
    //--------------------------------------
    @Override
    public void onItemSelect(int selectIndex, MenuItemData menuItemData) {
        // The position is stored before handling, so updateList and the footer checks read the
        // tapped item.
        setSelectPosition(selectIndex);
        FileMenuItemData fileMenuItemData = (FileMenuItemData)menuItemData;
        selectMenuItem(fileMenuItemData);
    }


    //--------------------------------------
    // footer部分の作成
    //
    //  フォルダ作成ボタン
    //      ログイン済みのフォルダ選択時
    //  削除ボタン
    //      ルートフォルダ以外
    //  決定ボタン
    //      選択可能なフォルダ・ファイル
    //--------------------------------------
    @Override
    public View onLoadFooterView(final LayoutInflater inflater) {
        // Inflates the footer and wires its four buttons; each handler acts on the item selected
        // at the moment of the click.
        View view = inflater.inflate(R.layout.footer_folder_select_screen, null);

        // 新しいフォルダ
        mCreateFolderImageView = (ImageView)view.findViewById(R.id.footer_folder_select_screen_new_folder_imageView);
        mCreateFolderImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The selected node is read when the button is pressed and captured for the async
                // callbacks, so the refresh targets that folder even if the selection changes.
                final FileMenuItemData selectFileData = (FileMenuItemData)getSelectMenuItemData();

                NewFileDialog newFileDialog = new NewFileDialog(getActivity(), getPreferenceDataUtil());
                newFileDialog.show(new NewFileDialog.OnNewFileListener() {
                    @Override
                    public void onNewFile(String newFileName) {
                        // An empty name is ignored. On success the selected folder is re-listed so
                        // the new folder appears.
                        if (newFileName.length() > 0) {
                            selectFileData.getFileEx().createFolder(newFileName, new OnFileExCreateListener() {

                                @Override
                                public void onSuccess(FileEx parentFileEx, FileEx createFolderFileEx) {
                                    updateFolderList(selectFileData);
                                }

                                @Override
                                public void onFailed(FileEx parentFileEx) {
                                    Debug.Develop("フォルダ作成失敗");
                                    showErrorDialog(R.string.error_dialog_title, R.string.error_dialog_create_folder_error_msg);
                                }
                            });
                        }
                    }
                });
            }
        });

        // 削除
        mDeleteImageView = (ImageView)view.findViewById(R.id.footer_folder_select_screen_delete_imageView);
        mDeleteImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
                dialog.create(
                        R.string.dialog_delete_title,
                        R.string.dialog_delete_msg,
                        R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Runs only after the user confirms. On success the parent folder
                                // is re-listed; roots have no parent, but the button is hidden for
                                // them. On failure the list is redrawn to hide progress, then the
                                // error dialog is shown.
                                setProgressVisible(true);
                                final FileMenuItemData selectFileData = (FileMenuItemData)getSelectMenuItemData();
                                selectFileData.getFileEx().delete(new OnFileExListener() {

                                    @Override
                                    public void onSuccess(FileEx fileEx) {
                                        FileMenuItemData parentFileData = selectFileData.getParent();
                                        if (parentFileData != null) {
                                            updateFolderList(parentFileData);
                                        }
                                    }

                                    @Override
                                    public void onFailed(FileEx fileEx) {
                                        updateList();
                                        showErrorDialog(R.string.error_dialog_title, R.string.error_dialog_delete_folder_error_msg);
                                    }
                                });
                            }
                        },
                        R.string.common_cancel,
                        new NonOnClickListener()
                );
                dialog.show();
            }
        });

        // 名前変更
        mRenameImageView = (ImageView)view.findViewById(R.id.footer_folder_select_screen_rename_imageView);
        mRenameImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final FileMenuItemData selectFileData = (FileMenuItemData)getSelectMenuItemData();
                final FileEx fileEx = selectFileData.getFileEx();

                // Checked again because the handler does not depend on the button being visible.
                // The current name is passed to the dialog along with the listener.
                if (!isRootFileEx(fileEx)) {
                    NewFileDialog newFileDialog = new NewFileDialog(getActivity(), getPreferenceDataUtil());
                    newFileDialog.show(new NewFileDialog.OnNewFileListener() {

                        @Override
                        public void onNewFile(String newName) {
                            setProgressVisible(true);
                            fileEx.rename(newName, new OnFileExListener() {

                                @Override
                                public void onSuccess(FileEx fileEx) {
                                    // On success the parent is re-listed, which replaces this node
                                    // with one carrying the new name.
                                    FileMenuItemData parentFileData = selectFileData.getParent();
                                    if (parentFileData != null) {
                                        updateFolderList(parentFileData);
                                    }
                                }

                                @Override
                                public void onFailed(FileEx fileEx) {
                                    updateList();
                                    showErrorDialog(R.string.error_dialog_title, R.string.error_dialog_rename_file_error_msg);
                                }
                            });
                        }
                    }, fileEx.getName());
                }
            }
        });

        // 決定
        mSelectTextView = (TextView)view.findViewById(R.id.footer_folder_select_screen_done_textView);
        mSelectTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns the selected FileEx together with the requested mode. The list holds
                // only FileMenuItemData, so the else branch is not expected to run.
                MenuItemData selectItem = getSelectMenuItemData();
                if (selectItem instanceof FileMenuItemData) {
                    FileMenuItemData selectFileData = (FileMenuItemData)selectItem;
                    FileEx fileEx = selectFileData.getFileEx();
                    pop(new PopResultSelectFile(FileExploreScreen.this, mArgsFileSelect.getFileMenuItem(), fileEx));
                } else {
                    Debug.Error("クラス未定はおかしい");
                }
            }
        });

        // フッターの状態設定
        String path = getPreferenceDataUtil().getSaveFileFolderPathName();
        // Before anything is selected, the footer is set as for the local root, which is a
        // signed-in root folder: create-folder shows, and delete and rename are hidden.
        FileEx fileEx = new LocalFileRoot(getActivity(), path);
        updateButton(fileEx);

        return view;
    }

    //--------------------------------------
    // 一覧リストの作成
    //--------------------------------------
    @Override
    public void onLoadItemList(final ArrayList<MenuItemData> menuDatas) {
        // データの選定
        final String applicationFolderPath = getPreferenceDataUtil().getSaveFileFolderPathName();

        // Builds the four roots in a fixed order: app folder, document tree, Google Drive,
        // OneDrive. Their nodes get ID 0, padding 0 and no parent, which marks them as top level.
        final String localFolderName = getString(R.string.dialog_folder_inner_name);
        final LocalFileRoot localFileRoot = new LocalFileRoot(getActivity(), applicationFolderPath);
        final FileMenuItemData localMenuItemData =
                new FileMenuItemData(0, R.mipmap.folder, localFolderName, null, localFileRoot, 0, null);
        mRootFileMenuItemData.addChildFileList(localMenuItemData);

        // Uri用フォルダ確認
        DocumentFile documentFile = null;
        // A tree URI saved by an earlier pick is reopened. With none, the root is built with a
        // null document file and counts as signed out.
        final Uri folderUri = getPreferenceDataUtil().getUriFolder();
        if (folderUri != null) {
            documentFile = DocumentFile.fromTreeUri(getActivity(), folderUri);
        }

        final String uriFolderName = getString(R.string.dialog_folder_uri_name);
        final UriFileRoot uriFileRoot = new UriFileRoot(getActivity(), documentFile);
        // フォルダユーザ操作用フォルダ(フォルダのみ)
        final FileMenuItemData uriFolder =
                new FileMenuItemData(0, R.mipmap.folder, uriFolderName, null, uriFileRoot, 0, null);
        mRootFileMenuItemData.addChildFileList(uriFolder);

        // GoogleDriveのログイン情報を取得
        final String accountName = mPreferenceDataUtil.getGoogleAccountName();
        GoogleDriveRoot googleDriveFileRoot;
        // An empty stored account name means signed out, so the root gets no client.
        if (accountName.isEmpty()) {
            googleDriveFileRoot = new GoogleDriveRoot(getActivity(), null);
        } else {
            GoogleDriveClient googleDriveClient = new GoogleDriveClient(getActivity(), accountName, MainConfig.PACKAGE_NAME);
            googleDriveFileRoot = new GoogleDriveRoot(getActivity(), googleDriveClient);
        }
        final String googleDriveFolderName = getString(R.string.dialog_folder_google_drive_name);
        final FileMenuItemData googleDriveFolder =
                new FileMenuItemData(0, R.mipmap.folder, googleDriveFolderName, null, googleDriveFileRoot, 0, null);
        mRootFileMenuItemData.addChildFileList(googleDriveFolder);

        // OneDriveのログイン情報を取得
        String oneDriveAccountName = null;
        OneDriveClient oneDriveClient = null;

        ArrayList<String> accounts = mOneDrivePreference.loadAccount();
        // Only the first saved OneDrive account is used, and its client is restored from
        // preferences. With no account, both values stay null.
        if (accounts.size() > 0) {
            // 先頭のアカウントのみ使用
            oneDriveAccountName = accounts.get(0);
            oneDriveClient = mOneDrivePreference.loadOneDriveClientFromPreference(oneDriveAccountName);
        }

        final OneDriveFileRoot oneDriveChildFileRoot = new OneDriveFileRoot(getActivity(), oneDriveClient, oneDriveAccountName);
        final String oneDriveFolderName = getString(R.string.dialog_folder_one_drive_name);
        final FileMenuItemData oneDriveFolder =
                new FileMenuItemData(0, R.mipmap.folder, oneDriveFolderName, null, oneDriveChildFileRoot, 0, null);
        mRootFileMenuItemData.addChildFileList(oneDriveFolder);

        // Flattens the tree into the given list; no root is open yet, so only the roots appear.
        createList(0, mRootFileMenuItemData, menuDatas);
    }

    //--------------------------------------
    // タイトルの取得
    //--------------------------------------
    @Override
    public String onLoadTitle() {
        // Default is the file-select title; saving modes show the folder-select title and
        // EDIT_FOLDER shows the edit title.
        int nameId = R.string.screen_file_select_title;
        switch (mArgsFileSelect.getFileMenuItem()) {
        case SAVE:
        case SAVE_AD_NAME:
            nameId = R.string.screen_folder_select_title;
            break;
        case EDIT_FOLDER:
            nameId = R.string.screen_edit_title;
            break;
        }
        return getString(nameId);
    }

    //----------------------------------
    // OneDriveサインイン結果の受信
    //----------------------------------
    private class OneDriveUtilOnActivityResultListener implements DriveUtil.DriveUtilOnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
            // A successful sign-in carries its auth code in the code extra, which
            // getOneDriveTokenStart exchanges for a client. Any other result is dropped. Returns
            // true in every case.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    final String authCode = intent.getStringExtra("code");
                    getOneDriveTokenStart(authCode);
                }
            }

            return true;
        }

    }

    //----------------------------------
    // GoogleDriveサインイン結果の受信
    //----------------------------------
    private class GoogleDriveUtilOnActivityResultListener implements DriveUtil.DriveUtilOnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Reads the account name from the GoogleDriveUtil still held in driveUtil, so
            // driveUtil must be set whenever this runs. The name is stored so onLoadItemList can
            // restore the client later, then the root is rebuilt signed in and opened.
            GoogleDriveUtil googleDriveUtil = (GoogleDriveUtil)driveUtil;
            String accountName = googleDriveUtil.getAccountName();
            // 後で使える用に保存
            mPreferenceDataUtil.setGoogleAccountName(accountName);

            setUpGoogleDriveMenu(true, true);

            return true;
        }
    }

    /**
     * Tree node for one entry: its FileEx, whether it is open, its child nodes in display order,
     * and a link to its parent node. Roots and the base node mRootFileMenuItemData have no parent.
     */
    protected class FileMenuItemData extends MenuItemData {
        //----------------------------------------------------------------------
        // 場所情報
        //----------------------------------------------------------------------
        private FileEx mFileEx;
        /**
         * updateFolderList sets the open state after listing, and a second tap clears it;
         * createList descends only into open nodes.
         */
        private boolean mIsOpenFolder = false;
        private ArrayList<FileMenuItemData> mChildFileList = new ArrayList<>();
        private FileMenuItemData mParentFileMenuItemData;

        //----------------------------------------------------------------------
        // Method
        //----------------------------------------------------------------------
        public FileMenuItemData(int iconId, int fileIconId, String menuName, Object fileInfo, FileEx fileEx, int leftPadding, FileMenuItemData parentFileMenuItemData) {
            // leftPadding indents the row; updateFolderList passes the parent's padding plus
            // PADDING.
            super(iconId, fileIconId, true, menuName, null, fileInfo);
            mFileEx = fileEx;
            mParentFileMenuItemData = parentFileMenuItemData;
            setLeftPadding(leftPadding);
        }

        public void addChildFileList(FileMenuItemData fileMenuItemData) {
            mChildFileList.add(fileMenuItemData);
        }

        /**
         * Inserting at an index lets a cloud root be replaced without changing its position among
         * the roots.
         */
        public void addChildFileList(int index, FileMenuItemData fileMenuItemData) {
            mChildFileList.add(index, fileMenuItemData);
        }

        //----------------------------------------------------------------------
        // フォルダの開閉状態
        //----------------------------------------------------------------------
        public void changeOpenFolder(boolean isOpen) {
            mIsOpenFolder = isOpen;
        }

        //----------------------------------------------------------------------
        // リストをクリア「ファイル・フォルダすべて対象」
        //----------------------------------------------------------------------
        public void clearChildFileList() {
            // Drops all children but leaves the open flag as it is, so callers set that
            // separately.
            mChildFileList.clear();
        }

        //----------------------------------------------------------------------
        // 子供のファイル・フォルダリスト
        //----------------------------------------------------------------------
        public ArrayList<FileMenuItemData> getChildFileList() {
            // Returns the live list, not a copy; setUpGoogleDriveMenu and setUpOneDriveRoot remove
            // from it directly.
            return mChildFileList;
        }

        //----------------------------------------------------------------------
        // 場所情報
        //----------------------------------------------------------------------
        public FileEx getFileEx() {
            return mFileEx;
        }

        public FileMenuItemData getParent() {
            return mParentFileMenuItemData;
        }

        public boolean isOpenFolder() {
            return mIsOpenFolder;
        }

        //----------------------------------------------------------------------
        // 子供のリスト
        //----------------------------------------------------------------------
        public void setChildFileList(ArrayList<FileMenuItemData> childFileList) {
            // Keeps the passed list itself, so later changes to that list show in this node.
            mChildFileList = childFileList;
        }
        //----------------------------------------------------------------------
        // 場所情報
        //----------------------------------------------------------------------
        public void setFileEx(FileEx fileEx) {
            mFileEx = fileEx;
        }
    }

    //----------------------------------------------------------------------
    // OneDrive用ヘルパ
    //----------------------------------------------------------------------
    private void getOneDriveTokenStart(final String authCode) {
        // Two async steps: the auth code is exchanged for a client, then the signed-in user's
        // profile is fetched. The principal name becomes the key under which both the account and
        // the client are saved, before the root is rebuilt and opened. A failure at either step
        // shows the auth error dialog, and the root stays signed out.
        OneDriveClient.getToken(authCode, new OneDriveClient.OnGetTokenListener() {
            @Override
            public void onSuccess(final OneDriveClient oneDriveClient) {
                oneDriveClient.getMeInfo(new OneDriveClient.OnGetMeInfoListener() {
                    @Override
                    public void onSuccess(OneDriveUserInfo oneDriveUserInfo) {
                        final String loginAccountName = oneDriveUserInfo.getUserPrincipalName();
                        mOneDrivePreference.saveAccount(loginAccountName);
                        mOneDrivePreference.saveOneDriveClientToPreference(oneDriveClient, loginAccountName);

                        // ルートを作り直す
                        setUpOneDriveRoot(oneDriveClient, loginAccountName);
                    }

                    @Override
                    public void onFailed() {
                        Debug.Develop("プロフィール取得失敗");
                        showErrorDialog(R.string.util_common_dialog_error_title, R.string.error_dialog_auth_error_msg);
                    }
                });
            }

            @Override
            public void onFailed() {
                Debug.Error("getOneDriveTokenStart onFailed");
                showErrorDialog(R.string.util_common_dialog_error_title, R.string.error_dialog_auth_error_msg);
            }
        });
    }

    public class FileExComparator implements Comparator<FileEx> {
        //----------------------------------------------------------------------
        // 名前順にソート
        //----------------------------------------------------------------------
        @Override
        public int compare(FileEx lhs, FileEx rhs) {
            // String.compareTo compares UTF-16 code units, so the order is case-sensitive: Zdir
            // sorts before adir.
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    //----------------------------------
    // メッセージダイアログの表示
    //----------------------------------
    final void showErrorDialog(final int titleId, final int msgId) {
        // Goes through runOnUiThread because file and sign-in callbacks call it; runOnUiThread
        // runs the task at once when already on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
                dialog.create(titleId, msgId, R.string.common_ok, new NonOnClickListener());
                dialog.show();
            }
        });
    }

    //----------------------------------
    // 表示リストの更新
    //----------------------------------
    private void updateList() {
        // Rebuilds the shown list from the tree on the UI thread, refreshes the view, and then
        // re-evaluates the footer for the selected position.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ArrayList<MenuItemData> menuItemDatas = getItemDataList();
                menuItemDatas.clear();
                createList(0, mRootFileMenuItemData, menuItemDatas);
                refreshItems();

                // ボタン状態更新
                int selectIndex = getSelectPosition();
                menuItemDatas = getItemDataList();
                // The stored index can fall past the end after a folder closes, in which case the
                // footer is left as it was.
                if (selectIndex < menuItemDatas.size()) {
                    final FileMenuItemData menuItemData = (FileMenuItemData)menuItemDatas.get(selectIndex);
                    FileEx fileEx = menuItemData.getFileEx();
                    if (fileEx != null) {
                        updateButton(fileEx);
                    }
                }

                // Hides the progress shown before an async step; most folder, delete and rename
                // paths end here.
                setProgressVisible(false);
            }
        });
    }

    //----------------------------------
    // リストの更新と子供のフォルダを開く
    //----------------------------------
    private void updateListAndOpenFolder(final FileMenuItemData card) {
        // Like updateList, but runs selectMenuItem on the given node after the flat list is
        // rebuilt, so a root that just became usable is opened at once. The selected position is
        // not changed here.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ArrayList<MenuItemData> menuItemDatas = getItemDataList();
                menuItemDatas.clear();
                createList(0, mRootFileMenuItemData, menuItemDatas);
                selectMenuItem(card);
                refreshItems();
            }
        });
    }

    @Override
    protected boolean isSelectionHighlighted() {
        // Keeps the chosen row highlighted, since the footer buttons act on the selected item.
        return true;
    }

    @Override
    protected void setProgressVisible(final boolean isVisibleProgress) {
        // Forwards to the base class on the UI thread, so callbacks that may arrive on other
        // threads can toggle progress.
        getActivity().runOnUiThread(new Runnable(){
            public void run(){
                FileExploreScreen.super.setProgressVisible(isVisibleProgress);
            }
        });
    }
}
