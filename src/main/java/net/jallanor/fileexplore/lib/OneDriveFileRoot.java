/*
 * Specialises OneDriveFile for the drive root. It starts from an empty JSON description, which
 * leaves the inherited name, id, URL and parent null, and it always reports itself as a folder.
 * Listing and creation build requests whose buildUrl addresses fixed me/drive/root paths, and
 * exists searches that same root listing. The operations that need an item id log an error and
 * fail without sending any request. The class also carries the DriveRoot values: an account name
 * used for display, an optional drive name and a numeric root id.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import net.jallanor.util.develop.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drive's root: listing, lookup and creation use the root paths, and the item-level operations
 * are refused because the root has no id, name or parent of its own.
 */
public class OneDriveFileRoot extends OneDriveFile implements DriveRoot
{
    private String mAccountName;
    private String mDriveName;
    private long mRootID;

    /**
     * The empty JSONObject leaves every field that setResponseJson sets cleared; only the account
     * name is kept.
     */
    public OneDriveFileRoot(Context context, OneDriveClient client, String accountName) {
        super(context, client, new JSONObject());
        mAccountName = accountName;
    }

    @Override
    protected void doCreateFile(CreateFileRunnable runnable, FileEx folder, String filename, OnFileExCreateListener listener)
    {
    	// Local subclass that only changes the URL, addressing the new file by name as
    	// me/drive/root:/name:/content; e.g. "a.txt" gives the segments root:, a.txt: and content.
    	class OneDriveRequestRootCreateFile extends OneDriveRequestCreateFile
    	{
			public OneDriveRequestRootCreateFile(OneDriveFile file, String name) {
				super(file, name);
			}

			@Override
			protected void buildUrl(Uri.Builder urlBuilder) {
				String fileName = this.getName();
				// appendPath encodes the name, so it stays one path segment in the
				// root:/name:/content form.
				urlBuilder.appendPath("me")
						   .appendPath("drive")
						   .appendPath("root:")
						   .appendPath(fileName + ":")
						   .appendPath("content");
				return;
			}
    	}
    	JSONObject json = new OneDriveRequestRootCreateFile(this, filename).request();
    	if(listener != null){
    		if(json!=null){
    			OneDriveClient oneDriveClient = this.getOneDriveClient();
    			FileEx file = new OneDriveFile(this.getContext(), oneDriveClient, json);
    			listener.onSuccess(this, file);
    		}else{
    			listener.onFailed(this);
    		}
    	}
    }

    @Override
    protected void doCreateFolder(CreateFolderRunnable runnable, String name, OnFileExCreateListener listener)
    {
    	class OneDriveRequestRootCreateFolder extends OneDriveRequestCreateFolder{
		    public OneDriveRequestRootCreateFolder(OneDriveFile file, String name) {
			    super(file, name);
		    }

	    @Override
	    protected void buildUrl(Uri.Builder urlBuilder) {
		    // Folders are created by sending to the root's children collection, with the name
		    // carried by the request rather than by the path.
		    urlBuilder.appendPath("me")
						.appendPath("drive")
		                .appendPath("root")
						.appendPath("children");
		    return;
	    }
    }
    JSONObject json = new OneDriveRequestRootCreateFolder(this, name).request();
    	if(listener != null){
    		if(json != null){
    			OneDriveClient oneDriveClient = getOneDriveClient();
    			FileEx folder = new OneDriveFile(getContext(), oneDriveClient, json);
    			listener.onSuccess(this, folder);
    		}else{
    			listener.onFailed(this);
    		}
    	}
    }

    @Override
    protected void doDelete(DeleteFileRunnable runnable, OnFileExListener listener)
    {
        // Deleting the root is refused here: the only effects are the error log and onFailed.
        String message = "ありえないはず";
        Debug.Error(message);
        if(listener != null){
            listener.onFailed(this);
        }
    }

    @Override
    protected void doExists(ExistsFileRunnable runnable, final String name, final OnFileExExistsListener listener)
    {
        // With no listener there is nothing to report, so no listing is made at all.
        if(listener != null){
            // Looks the name up in the root's listing; a failed listing counts as not found.
            doGetList(null, new OnFileExGetListListener() {
                @Override
                public void onFileExGetListSuccess(FileEx folder, ArrayList<FileEx> files) {
                    for(FileEx file : files){
                        // name is the receiver of equals, so a child with a null name simply does
                        // not match.
                        if(name.equals(file.getName())){
                            listener.onFileExists(file);
                            return;
                        }
                    }
                    listener.onFileNon();
                }

                @Override
                public void onFileExGetListFailed(FileEx folder) {
                    listener.onFileNon();
                }

                @Override
                public void onFileExGetListAuthFailed(FileEx folder, Intent intent) {
                    listener.onFileNon();
                }
            });
        }
    }

    @Override
    protected void doGetList(GetListFileRunnable runnable, OnFileExGetListListener listener)
    {
        class OneDriveRequestGetRootList extends OneDriveRequestGetList{
            public OneDriveRequestGetRootList(OneDriveFile file) {
                super(file);
            }

            @Override
            protected void buildUrl(Uri.Builder urlBuilder) {
                // Same listing as the inherited one, but addressed at me/drive/root/children.
                urlBuilder.appendPath("me")
                           .appendPath("drive")
                           .appendPath("root")
                           .appendPath("children");
                return;
            }
        }
        JSONObject json = new OneDriveRequestGetRootList(this).request();
        OneDriveClient oneDriveClient = getOneDriveClient();
        if(listener != null){
            if(json != null){
                ArrayList<FileEx> fileList = new ArrayList<FileEx>();
                try
                {
                    JSONArray list= json.getJSONArray("value");
                    for(int nPos=0; nPos<list.length(); nPos++){
                        JSONObject json2 = list.getJSONObject(nPos);
                        FileEx temp = new OneDriveFile(getContext(), oneDriveClient, json2);
                        fileList.add(temp);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // A parse error still reports success, with the children read before it.
                listener.onFileExGetListSuccess(this, fileList);
            }else{
                listener.onFileExGetListFailed(this);
            }
        }
    }

    @Override
    public String getDriveName() {
        // Without an explicit drive name a label is built each time; e.g. account "abc" gives "One
        // Drive@abc", and no account gives "One Drive". The built label is not stored.
        if(mDriveName == null){
            String name = "One Drive";
            if(mAccountName!= null){
                name += "@" + mAccountName;
            }
            return name;
        }
        return mDriveName;
    }

    @Override
    protected void doGetParentFolder(GetParentFolderRunnable runnable, OnFileExListener listener)
    {
        String message = "ありえないはず";
        Debug.Error(message);
        if(listener != null){
            listener.onFailed(this);
        }
    }

    @Override
    protected void doRename(ReNameFileRunnable runnable, String newName, OnFileExListener listener)
    {
        String message = "ありえないはず";
        Debug.Error(message);
        if(listener != null){
            listener.onFailed(this);
        }
    }

    @Override
    protected void doRead(ReadFileRunnable runnable, OnFileExReadListener listener)
    {
        String message = "ありえないはず";
        Debug.Error(message);
        if(listener != null){
            listener.onReadFailed(this);
        }
    }

    @Override
    protected void doWrite(WriteFileRunnable runnable, byte[] data, OnFileExWriteListener listener)
    {
        String message = "ありえないはず";
        Debug.Error(message);
        if(listener != null){
            listener.onWriteFailed(this);
        }
    }

    public OneDriveFileRoot(Context context, OneDriveClient oneDriveClient, JSONObject response)
    {
        // Builds a root from a given description; unlike the account constructor, this leaves
        // mAccountName null, so getDriveName falls back to "One Drive".
        super(context, oneDriveClient, response);
    }

    public String getAccountName(){
        return mAccountName;
    }

    @Override
    public boolean isFolder()
    {
        // Always true, because the empty description would otherwise make the inherited flag
        // false.
        return true;
    }

    @Override
    public long getRootID() {
        // Stays 0 until setRootID is called.
        return mRootID;
    }

    @Override
    public void setRootID(long id) {
        mRootID = id;
    }

    @Override
    public void setDriveName(String name) {
        mDriveName = name;
    }
}
