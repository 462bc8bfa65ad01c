/*
 * Wraps one OneDrive drive item behind the FileEx operations, keeping the fields read from its
 * JSON description. Each public operation builds the matching BaseRunnable, wraps it in
 * OneDriveBaseRunnable and passes it to startThread, so the work does not run inside the caller's
 * call. The wrapper first makes sure the shared OneDriveClient is valid, refreshing its token when
 * it is not, and only then runs the wrapped runnable. The do-prefixed overrides send one
 * OneDriveRequest built from this item. They turn the JSON reply into new OneDriveFile objects or
 * updated fields, and report the outcome through the listener.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;

import java.util.ArrayList;

import net.jallanor.util.develop.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveFile extends FileExBase
{
	/**
	 * Shared client handed to every item created from this one, so children, parents and newly
	 * created items all use the same token state.
	 */
	private OneDriveClient mOneDriveClient;
	private String mFileName;
	private String mID;
	private boolean mIsFolder;
	private String mWebUrl;
	/**
	 * Raw parentReference object from the item's JSON; doGetParentFolder builds the parent from
	 * it, so the parent gets only the keys present there.
	 */
	private JSONObject mParentJsonObject;

	public OneDriveFile(Context context, OneDriveClient oneDriveClient, JSONObject response)
	{
		super(context);
		this.mOneDriveClient = oneDriveClient;
		// response must not be null here, because setResponseJson calls methods on it directly.
		this.setResponseJson(response);
	}

	/**
	 * インターフェースが呼び出されるときに動作する
	 * @param folder
	 * @param filename
	 * @param listener
	 */
	@Override
    public void createFile(FileEx folder, String filename, OnFileExCreateListener listener)
    {
		// Every public operation below uses this same sequence: build the runnable, wrap it, start
		// it.
		BaseRunnable runnable = new CreateFileRunnable(this, folder, filename, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
    }
	@Override
	protected void doCreateFile(CreateFileRunnable runnable, FileEx folder, String filename, OnFileExCreateListener listener)
    {
		// A null reply stands for failure; a non-null one is the created item's description and
		// becomes a new OneDriveFile that shares this client.
		JSONObject jsonobj = new OneDriveRequestCreateFile(this, filename).request();
		if(listener != null){
			if(jsonobj!=null){
				OneDriveClient oneDriveClient = this.getOneDriveClient();
				FileEx file = new OneDriveFile(getContext(), oneDriveClient, jsonobj);
				listener.onSuccess(this, file);
			}else{
				listener.onFailed(this);
			}
		}
    }

	/**
	 * インターフェースが呼び出されるときに動作する
	 * @param name
	 * @param listener
	 */
	@Override
	public void createFolder(String name, OnFileExCreateListener listener)
	{
		BaseRunnable runnable = new CreateFolderRunnable(this, name, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
    }
	@Override
	protected void doCreateFolder(CreateFolderRunnable runnable, String name, OnFileExCreateListener listener)
	{
		JSONObject jsonobj = new OneDriveRequestCreateFolder(this, name).request();
		if(listener != null){
			if(jsonobj!=null){
				OneDriveClient oneDriveClient = this.getOneDriveClient();
				FileEx folder = new OneDriveFile(getContext(), oneDriveClient, jsonobj);
				listener.onSuccess(this, folder);
			}else{
				listener.onFailed(this);
			}
		}
	}

	@Override
	public void delete(OnFileExListener listener)
	{
		BaseRunnable runnable = new DeleteFileRunnable(this, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
	}
    @Override
    protected void doDelete(DeleteFileRunnable runnable, OnFileExListener listener)
    {
    	// Only null versus non-null is checked; the content of the reply is not read.
    	JSONObject json = new OneDriveRequestDelete(this).request();
    	if(listener != null){
    		if(json != null){
    			listener.onSuccess(this);
    		}else{
    			listener.onFailed(this);
    		}
    	}
    }

	@Override
	public void exists(String name, OnFileExExistsListener listener)
	{
		BaseRunnable runnable = new ExistsFileRunnable(this, name, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
	}
    @Override
    protected void doExists(ExistsFileRunnable runnable, String name, OnFileExExistsListener listener)
    {
    	// Existence is decided by listing this folder's children and comparing names locally, not
    	// by looking the name up on the server.
    	JSONObject json = new OneDriveRequestGetList(this).request();
    	if(listener != null){
    		if(json!=null){
    			ArrayList<FileEx> fileList = new ArrayList<FileEx>();
    			OneDriveClient oneDriveClient = this.getOneDriveClient();
    			try
				{
					JSONArray list= json.getJSONArray("value");
					for(int nPos=0; nPos<list.length(); nPos++){
						JSONObject json2 = list.getJSONObject(nPos);
						FileEx temp = new OneDriveFile(this.getContext(), oneDriveClient, json2);
						fileList.add(temp);
					}
    			}catch (JSONException e){
					e.printStackTrace();
				}

    			FileEx findfile = null;
    			for(int nPos=0; nPos<fileList.size(); nPos++){
            		FileEx file = fileList.get(nPos);
            		// The first child whose name equals the given one wins; e.g. with children
            		// "a", "b", "a", a search for "a" returns the first entry.
            		if(file.getName().equals(name)){
            			findfile = file;
            			break;
            		}
            	}
    			if(findfile!=null){
    				listener.onFileExists(findfile);
    			}else{
    				listener.onFileNon();
    			}
    		}else{
    			listener.onFileNon();
    		}
    	}
    }

	@Override
	public void getList(OnFileExGetListListener listener)
	{
		BaseRunnable runnable = new GetListFileRunnable(this, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
	}
	@Override
	protected void doGetList(GetListFileRunnable runnable, OnFileExGetListListener listener)
	{
		JSONObject json = new OneDriveRequestGetList(this).request();
		if(listener != null){
    		if(json != null){
    			ArrayList<FileEx> fileList = new ArrayList<FileEx>();
    			OneDriveClient oneDriveClient = this.getOneDriveClient();
    			try
				{
					JSONArray list= json.getJSONArray("value");
					for(int nPos=0; nPos<list.length(); nPos++){
						JSONObject json2 = list.getJSONObject(nPos);
						FileEx temp = new OneDriveFile(this.getContext(), oneDriveClient, json2);
						fileList.add(temp);
					}
    			}catch (JSONException e){
					e.printStackTrace();
				}
    			listener.onFileExGetListSuccess(this, fileList);
    		}else{
    			listener.onFileExGetListFailed(this);
    		}
    	}
	}

	@Override
	public void getParentFolder(OnFileExListener listener)
	{
		BaseRunnable runnable = new GetParentFolderRunnable(this, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
	}
    @Override
    protected void doGetParentFolder(GetParentFolderRunnable runnable, OnFileExListener listener)
    {
    	// No request is made here: the parent comes from the reference cached by the last
    	// setResponseJson, and on failure onFailed receives null rather than this item.
    	if(mParentJsonObject != null){
    		OneDriveClient oneDriveClient = this.getOneDriveClient();
			FileEx parent = new OneDriveFile(this.getContext(), oneDriveClient, mParentJsonObject);
			listener.onSuccess(parent);
    	}else{
    		listener.onFailed(null);
    	}
    }

	@Override
	public boolean isFolder()
	{
		return mIsFolder;
	}

	@Override
	public void rename(String newName, OnFileExListener listener)
	{
		BaseRunnable runnable = new ReNameFileRunnable(this, newName, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
	}
    @Override
    protected void doRename(ReNameFileRunnable runnable, String newName, OnFileExListener listener)
    {
		JSONObject json = new OneDriveRequestRename(this, newName).request();
		if(listener != null){
    		if(json != null){
    			// The reply describes the renamed item, so reloading from it updates name, id,
    			// URL, folder flag and parent in place before onSuccess receives this same object.
    			this.setResponseJson(json);
    			listener.onSuccess(this);
    		}else{
    			listener.onFailed(this);
    		}
    	}
    }

	@Override
	public void read(OnFileExReadListener listener)
	{
		BaseRunnable runnable = new ReadFileRunnable(this, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
	}
    @Override
	protected void doRead(ReadFileRunnable runnable, OnFileExReadListener listener)
    {
    	OneDriveRequestDownloadFileLocation request = new OneDriveRequestDownloadFileLocation(this);
        JSONObject json = request.request();

        if (json != null) {
            byte[] fileData;
            try {
                // This is a two-step download: the first reply is expected to carry a location,
                // and the bytes are then fetched from that URL.
                String downUrl = json.getString(OneDriveRequestDownloadFileLocation.KEY_LOCATION);
                fileData = new OneDriveRequestDownloadFile(this, downUrl).request();
                if (fileData != null) {
                    listener.onReadSuccess(this, fileData);
                } else {
                    listener.onReadFailed(this);
                }

            } catch (JSONException e) {

                // When the reply has no location string, getString throws and the bytes that the
                // location request itself holds, read through getData, are used instead.
                fileData = request.getData();
                if (fileData != null) {
                    listener.onReadSuccess(this, fileData);
                } else {
                    listener.onReadFailed(this);
                }

            }
        } else {
            listener.onReadFailed(this);
        }
    }

	@Override
	public void write(byte[] data, OnFileExWriteListener listener)
	{
		BaseRunnable runnable = new WriteFileRunnable(this, data, listener);
		OneDriveBaseRunnable onedriverunnable = new OneDriveBaseRunnable(runnable);
		startThread(onedriverunnable);
	}
	@Override
	protected void doWrite(WriteFileRunnable runnable, byte[] data, OnFileExWriteListener listener)
	{
		JSONObject json = new OneDriveRequestUploadFile(this, data).request();
		// As elsewhere, success means only that the upload request returned a JSON reply.
		if(json != null){
			listener.onWriteSuccess(this);
		}else{
			listener.onWriteFailed(this);
		}
		return;
	}

	/**
	 * Reloads every cached field from an item description. Each key is read on its own, so a
	 * missing key clears just that field; e.g. an empty object yields a null name, id and URL, no
	 * parent, and isFolder false.
	 */
	public void setResponseJson(JSONObject json)
	{
		//ファイル名の読み取り
		try{
			mFileName = json.getString("name");
		}catch (JSONException e){
			mFileName = null;
		}

		//IDの読み取り
		try
		{
			mID = json.getString("id");
		}catch (JSONException e){
			mID = null;
		}

		//フルパスの読み取り
		try{
			mWebUrl = json.getString("webUrl");
		}catch (JSONException e){
			mWebUrl = null;
		}

		//フォルダかどうかの確認
		try{
			// The value of "folder" is not used; its presence as an object is what marks the item
			// as a folder.
			json.getJSONObject("folder");
			mIsFolder = true;
		}catch (JSONException e){
			mIsFolder = false;
		}

		//親フォルダ情報の取得
		try{
			mParentJsonObject = json.getJSONObject("parentReference");
		}catch (JSONException e){
			mParentJsonObject = null;
		}
	}

	public OneDriveClient getOneDriveClient()
	{
		return mOneDriveClient;
	}

	@Override
	public String getFullPath()
	{
		// Returns the item's webUrl from its JSON, not a path built from folder names.
		return mWebUrl;
	}

	public String getID()
	{
		return mID;
	}

	@Override
	public String getName()
	{
		return mFileName;
	}

	/**
	 * OneDriveの認証を確認してから実際の処理を行う
	 */
	private class OneDriveBaseRunnable implements Runnable
	{
		private BaseRunnable mBaseRunnable;
		public OneDriveBaseRunnable(BaseRunnable runnable)
		{
			mBaseRunnable = runnable;
		}

		@Override
		public void run()
		{
			// The client is read when run executes, so a token refreshed by an earlier operation
			// on the same client is seen here.
			OneDriveClient oneDriveClient = OneDriveFile.this.getOneDriveClient();
			if(!oneDriveClient.isValid()){
				String scope = OneDriveConfig.getMsScope();		//認証
				// On a successful refresh the wrapped runnable runs from the callback; on failure
				// it never runs and its onError is called instead.
				OneDriveClient.refreshToken(oneDriveClient, scope, new OneDriveClient.OnGetTokenListener(){

					@Override
					public void onFailed()
					{
	                    Debug.Develop("リフレッシュトークン失敗");
	                    mBaseRunnable.onError();
					}

					@Override
					public void onSuccess(OneDriveClient oneDriveClient)
					{
						mBaseRunnable.run();
					}
				});
			}else{
				// The client is already valid, so the wrapped runnable runs at once with no
				// refresh.
				mBaseRunnable.run();
			}
		}
	}
}
