/*
 * Backs FileEx with a Google Drive file or folder, described by a Drive v2 File metadata object
 * and served by the Drive service of a GoogleDriveClient. Each do-method runs on the worker thread
 * started by FileExBase, makes a blocking Drive request addressed by getID(), and reports through
 * the listener. Listing and existence checks page through children with the query "'<id>' in
 * parents". Child and parent results are wrapped in new GoogleDriveFile objects that share the
 * same client and Context. The synchronous getters read the File captured at construction.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.util.MimeTypeUtil;

public class GoogleDriveFile extends FileExBase {

	/**
	 * Drive's folder MIME type. Both isFolder and doCreateFolder use it.
	 */
	private static String MIME_FOLDER = "application/vnd.google-apps.folder";
	private static String MIME_MAP = "application/vnd.google-apps.map";
	private static String MIME_SPREAD_SHEET = "application/vnd.google-apps.spreadsheet";

	private GoogleDriveClient mGoogleDriveClient;
	/**
	 * Set only in the constructor. Results from rename and write go to locals, so getName and the
	 * other getters keep the values fetched when this object was built.
	 */
	private File mFile;

	public GoogleDriveFile(Context context,
			GoogleDriveClient client, File file) {
		super(context);
		mGoogleDriveClient = client;
		mFile = file;
	}

	@Override
	protected void doCreateFile(CreateFileRunnable createFileRunnable,
			FileEx parentFileEx, String name, OnFileExCreateListener listener) {

		MimeTypeUtil mimeTypeUtil = new MimeTypeUtil();
		// The MIME type for the new entry comes from MimeTypeUtil's lookup on the name.
		String mimeType = mimeTypeUtil.getInfo(name).getMimeType();

		File file = new File();
		file.setTitle(name);
		file.setMimeType(mimeType);
		// The new file is placed under this object's own Drive ID, so createFile is meant to be
		// called on the target folder.
		file.setParents(Arrays.asList(new ParentReference().setId(getID())));
		try {
			// Inserts metadata only, with no media content. The response carries the
			// server-assigned ID used by the wrapper below.
			file = mGoogleDriveClient.getDrive().files().insert(file).execute();

			if (listener != null) {
				GoogleDriveFile googleDriveFile = new GoogleDriveFile(
						getContext(), mGoogleDriveClient, file);
				listener.onSuccess(createFileRunnable.getFileEx(),
						googleDriveFile);
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onFailed(createFileRunnable.getFileEx());
			}

			e.printStackTrace();
		}
	}

	@Override
	protected void doCreateFolder(CreateFolderRunnable createFolderRunnable,
			String name, OnFileExCreateListener listener) {

		File file = new File();
		file.setTitle(name);
		file.setMimeType(MIME_FOLDER);
		file.setParents(Arrays.asList(new ParentReference().setId(getID())));
		try {
			file = mGoogleDriveClient.getDrive().files().insert(file).execute();

			// A null response is turned into onFailed, so the listener always gets exactly one
			// callback.
			if (file != null) {
				if (listener != null) {
					GoogleDriveFile googleDriveFile = new GoogleDriveFile(
							getContext(), mGoogleDriveClient, file);
					listener.onSuccess(createFolderRunnable.getFileEx(),
							googleDriveFile);
				}
			} else {
				if (listener != null) {
					listener.onFailed(createFolderRunnable.getFileEx());
				}
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onFailed(createFolderRunnable.getFileEx());
			}

			e.printStackTrace();
		}
	}

	@Override
	protected void doDelete(DeleteFileRunnable deleteFileRunnable,
			OnFileExListener listener) {
		try {
			// Deletes by ID. On GoogleDriveRoot, getID() gives "root".
			mGoogleDriveClient.getDrive().files().delete(getID())
					.execute();

			if (listener != null) {
				listener.onSuccess(this);
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onFailed(this);
			}

			e.printStackTrace();
		}
	}

	@Override
	protected void doExists(ExistsFileRunnable existsFileRunnable, String name,
			OnFileExExistsListener listener) {
		try {
			GoogleDriveFile googleDriveFile = null;
			List<File> fileList = new ArrayList<File>();
			Drive.Files.List request = mGoogleDriveClient.getDrive().files()
					.list();
			// Restricts the listing to direct children of this object. For the root, the query
			// becomes 'root' in parents.
			request.setQ("'" + getID() + "' in parents");

			do {
				com.google.api.services.drive.model.FileList files = request
						.execute();

				List<File> items = files.getItems();
				for (int i = 0; i < items.size(); i++) {
					File file = items.get(i);

					if (file != null) {
						if (file.getTitle().equals(name)) {
							googleDriveFile = new GoogleDriveFile(
									getContext(), mGoogleDriveClient, file);
							// This break leaves only the current page's loop, and the remaining
							// pages are still fetched. A later page with another exact,
							// case-sensitive title match replaces the earlier result.
							break;
						}
					} else {
						Debug.Develop("一覧取得でFile null");
					}
				}

				// A null or empty next-page token on the last page ends the do-while loop.
				request.setPageToken(files.getNextPageToken());
			} while (request.getPageToken() != null
					&& request.getPageToken().length() > 0);

			if (googleDriveFile != null) {
				listener.onFileExists(googleDriveFile);
			} else {
				listener.onFileNon();
			}
		} catch (UserRecoverableAuthIOException e) {
			// UserRecoverableAuthIOException and GoogleAuthIOException are IOException subclasses,
			// so they have to be caught before the general IOException. All three end in
			// onFileNon, so an auth failure looks like a missing file.
			e.printStackTrace();

			if (listener != null) {
				listener.onFileNon();
			}
		} catch (GoogleAuthIOException e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onFileNon();
			}
		} catch (IOException e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onFileNon();
			}
		}
	}

	@Override
	protected void doGetList(GetListFileRunnable getListFileRunnable,
			OnFileExGetListListener listener) {
		try {
			// Collects the wrapped children across all pages, and the listener receives them in
			// one call after the last page.
			ArrayList<FileEx> arrayList = new ArrayList<FileEx>();
			Drive.Files.List request = mGoogleDriveClient.getDrive().files()
					.list();
			request.setQ("'" + getID() + "' in parents");

			do {
				com.google.api.services.drive.model.FileList files = request
						.execute();

				List<File> items = files.getItems();
				for (int i = 0; i < items.size(); i++) {
					File file = items.get(i);

					if (file != null) {
						arrayList.add(new GoogleDriveFile(getContext(),
								mGoogleDriveClient, file));
					} else {
						Debug.Develop("一覧取得でFile null");
					}
				}

				request.setPageToken(files.getNextPageToken());
			} while (request.getPageToken() != null
					&& request.getPageToken().length() > 0);

			if (listener != null) {
				listener.onFileExGetListSuccess(this, arrayList);
			}
		} catch (UserRecoverableAuthIOException e) {
			e.printStackTrace();

			if (listener != null) {
				// The exception's Intent lets the caller start the consent screen; once the user
				// grants access, the listing can be run again.
				listener.onFileExGetListAuthFailed(this, e.getIntent());
			}
		} catch (GoogleAuthIOException e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onFileExGetListFailed(this);
			}
		} catch (IOException e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onFileExGetListFailed(this);
			}
		}
	}

	@Override
	protected void doGetParentFolder(
			GetParentFolderRunnable getParentFolderRunnable,
			OnFileExListener listener) {
		// Only the first parent is used; a file with no parents, or the root whose mFile is null,
		// is reported as a failure.
		try {
			List<ParentReference> parents = mFile != null ? mFile.getParents() : null;
			if (parents == null || parents.isEmpty()) {
				listener.onFailed(null);
				return;
			}
			// Fetches the parent's full metadata by ID, so the new object has its own parents list
			// for walking further up.
			File file = mGoogleDriveClient.getDrive().files()
					.get(parents.get(0).getId()).execute();

			if (file != null) {
				GoogleDriveFile parentFileEx = new GoogleDriveFile(
						getContext(), mGoogleDriveClient, file);
				listener.onSuccess(parentFileEx);
			} else {
				listener.onFailed(null);
			}
		} catch (IOException e) {
			e.printStackTrace();

			listener.onFailed(null);
		}
	}

	@Override
	protected void doRename(ReNameFileRunnable reNameFileRunnable, String name,
			OnFileExListener listener) {
		// Only the title is set on the request body.
		File file = new File();
		file.setTitle(name);

		try {
			// The updated metadata lands in a local and is never written back to mFile.
			file = mGoogleDriveClient.getDrive().files()
					.update(getID(), file).execute();

			if (listener != null) {
				listener.onSuccess(this);
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onFailed(this);
			}

			e.printStackTrace();
		}
	}

	@Override
	public boolean isFolder() {
		boolean isFolder = false;
		// GoogleDriveRoot overrides this method because its mFile is null.
		String mimeType = mFile.getMimeType();
		if (MIME_FOLDER.equals(mimeType)) {
			isFolder = true;
		}
		return isFolder;
	}

	@Override
	protected void doRead(ReadFileRunnable readFileRunnable,
			OnFileExReadListener listener) {
		byte[] arrayOfBytes = null;

		try {
			// getFileSize() returns a Long, and comparing it with 0 unboxes it. A null size throws
			// NullPointerException and reaches the Exception branch, which calls onReadFailed. A
			// zero size skips the download and reports success with null bytes.
			if (mFile.getFileSize() != 0) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// Downloads the whole content into memory before handing it over.
				mGoogleDriveClient.getDrive().files().get(getID()).executeMediaAndDownloadTo(byteArrayOutputStream);
				arrayOfBytes = byteArrayOutputStream.toByteArray();
			}

			if (listener != null) {
				listener.onReadSuccess(this, arrayOfBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onReadFailed(this);
			}

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onReadFailed(this);
			}

			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
			// onReadFailed.
			e.printStackTrace();

			if (listener != null) {
				listener.onReadFailed(this);
			}
		}
	}

	@Override
	protected void doWrite(WriteFileRunnable writeFileRunnable, byte[] data,
			OnFileExWriteListener listener) {
		File file = new File();
		// The existing title and MIME type are sent again with the new content, and the same MIME
		// type labels the uploaded bytes.
		file.setTitle(mFile.getTitle());
		file.setMimeType(mFile.getMimeType());

		ByteArrayContent mediaContent = new ByteArrayContent(mFile.getMimeType(), data);

		try {
			// Updating with media content replaces the file's whole content with data.
			file = mGoogleDriveClient.getDrive().files()
					.update(getID(), file, mediaContent).execute();

			if (listener != null) {
				listener.onWriteSuccess(this);
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onWriteFailed(this);
			}

			e.printStackTrace();
		}
	}

	public String getAlternateLink() {
		return mFile.getAlternateLink();
	}

	public GoogleDriveClient getClient() {
		return mGoogleDriveClient;
	}

	public String getEmbedLink() {
		return mFile.getEmbedLink();
	}

	@Override
	public String getFullPath() {
		// Returns the Drive download URL rather than a folder path.
		return mFile.getDownloadUrl();
	}

	/**
	 * GoogleDriveRoot overrides this to address the Drive root without a File object.
	 */
	protected String getID() {
		return mFile.getId();
	}

	@Override
	public String getName() {
		return mFile.getTitle();
	}
}
