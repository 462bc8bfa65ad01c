/*
 * Backs the FileEx operations with the device's java.io file system, and each object holds only a
 * path string. Each do method runs its file operation synchronously and reports through the
 * listener it is given. The subject it passes is usually task.getFileEx(), along with a new
 * LocalFile for any entry it produced or found. The path is the only state, and doRename is the
 * only method that changes it, so later calls on the same object follow the new name.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.jallanor.util.util.Functions;

public class LocalFile extends FileExBase {
	/**
	 * Stored as the caller gave it and may be relative; only the paths built for listed children,
	 * found entries and the parent are made absolute.
	 */
	private String mFilePath = null;

	public LocalFile(Context context, String filePath) {
		super(context);

		this.mFilePath = filePath;
	}

	// Deletes a file or a whole folder tree; a folder reports false when one of its children could not be deleted.
	private boolean deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				// The result of deleting a plain file is reported to the caller.
				return file.delete();
			}

			if (file.isDirectory()) {
				boolean r = true;

				// listFiles returns null when the folder can't be read, and the folder itself is
				// then still tried for deletion.
				File[] files = file.listFiles();
				if (files == null) {
					return file.delete();
				}
				// Stops at the first child that can't be removed, so with children a, b and c and
				// b failing, c is never visited.
				for (int i = 0; i < files.length; i++) {
					if (!deleteFile(files[i])) {
						r = false;

						break;
					}
				}

				// The folder is deleted last because java.io only removes empty directories; the
				// reported result comes from the children alone.
				file.delete();

				return r;
			}
		}

		// A path that no longer exists counts as already deleted.
		return true;
	}

	@Override
	protected void doCreateFile(final CreateFileRunnable task,
			final FileEx parentFolder, final String fileName,
			final OnFileExCreateListener listener) {
		// The new file goes under parentFolder's full path, not under this object's own path.
		String filePath = parentFolder.getFullPath() + File.separator
				+ fileName;
		File file = new File(filePath);

		boolean result = false;

		// An existing entry counts as success, so creating the same name twice reports onSuccess
		// both times.
		if (!file.exists()) {
			try {
				result = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			result = true;
		}

		if (listener != null) {
			if (result) {
				listener.onSuccess(task.getFileEx(), new LocalFile(
						this.getContext(), filePath));
			} else {
				listener.onFailed(task.getFileEx());
			}
		}
	}

	@Override
	protected void doCreateFolder(CreateFolderRunnable task,
			String folderName, OnFileExCreateListener listener) {
		LocalFile file = null;
		boolean result = false;

		File f = new File(this.mFilePath);
		// Only a folder can receive a child; for a plain file or a missing path, result stays
		// false and onFailed is called.
		if (f.isDirectory()) {
			String filePath = this.mFilePath + File.separator + folderName;
			f = new File(filePath);
			// An existing entry with that name counts as success even if it is a plain file.
			if (f.exists()) {
				file = new LocalFile(this.getContext(), filePath);
				result = true;
			} else {
				// mkdir creates a single level, so a folderName with missing intermediate folders
				// fails.
				if (f.mkdir()) {
					file = new LocalFile(this.getContext(), filePath);
					result = true;
				}
			}
		}

		// The listener is called without a null check, so callers must pass one.
		if (result) {
			listener.onSuccess(task.getFileEx(), file);
		} else {
			listener.onFailed(null);
		}
	}

	@Override
	protected void doDelete(DeleteFileRunnable task,
			OnFileExListener listener) {
		// True also when the path is already gone.
		if (this.deleteFile(new File(this.mFilePath))) {
			listener.onSuccess(null);
		} else {
			listener.onFailed(null);
		}
	}

	@Override
	protected void doExists(ExistsFileRunnable task, String fileName,
			OnFileExExistsListener listener) {
		// fileName is joined to this path, so the check is meant for a folder.
		File file = new File(this.mFilePath + File.separator + fileName);

		if (file.exists()) {
			listener.onFileExists(new LocalFile(this.getContext(), file.getAbsolutePath()));
		} else {
			listener.onFileNon();
		}
	}

	@Override
	protected void doGetList(GetListFileRunnable task,
			OnFileExGetListListener listener) {
		ArrayList<FileEx> files = new ArrayList<FileEx>();

		boolean result = false;
		File file = new File(mFilePath);
		// An unreadable folder, where listFiles is null, still reports success with an empty list;
		// only a non-folder path reports failure.
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					files.add(new LocalFile(this.getContext(), list[i].getAbsolutePath()));
				}
			}
			result = true;
		}

		if (result) {
			listener.onFileExGetListSuccess(task.getFileEx(), files);
		} else {
			listener.onFileExGetListFailed(task.getFileEx());
		}
	}

	@Override
	public String getName() {
		File file = new File(mFilePath);

		return file.getName();
	}

	@Override
	public boolean isFolder() {
		// Read from the file system on every call, and a missing path gives false.
		File f = new File(this.mFilePath);

		return f.isDirectory();
	}

	@Override
	protected void doRead(ReadFileRunnable task, OnFileExReadListener listener) {
		// A null result from the helper is reported as onReadFailed.
		byte[] data = new Functions(this.getContext()).readDataFile(this.mFilePath);
		
		if(listener != null) {
			if(data != null) {
				listener.onReadSuccess(task.getFileEx(), data);
			} else {
				listener.onReadFailed(task.getFileEx());
			}
		}
		
	}

	@Override
	protected void doWrite(WriteFileRunnable task, byte[] data,
			OnFileExWriteListener listener) {
		// The helper's boolean result picks which callback runs.
		boolean res = new Functions(this.getContext()).writeTextFile(this.mFilePath, data);
		
		if(listener != null) {
			if(res) {
				listener.onWriteSuccess(task.getFileEx());
			} else {
				listener.onWriteFailed(task.getFileEx());
			}
		}
	}

	@Override
	public String getFullPath() {
		return mFilePath;
	}

	@Override
	protected void doGetParentFolder(GetParentFolderRunnable task, OnFileExListener listener) {

		File file = new File(mFilePath);
		// The file-system root has no parent, so getParentFile returns null there.
		file = file.getAbsoluteFile().getParentFile(); 
		if (file == null) {
			listener.onFailed(null);
		} else {
			listener.onSuccess(new LocalFile(this.getContext(), file.getAbsolutePath()));
		}
	}

	@Override
	protected void doRename(ReNameFileRunnable task, String fileName,
			OnFileExListener listener) {
		File file = new File(mFilePath);
		// The new name stays in the same parent folder, so this renames in place rather than
		// moving.
		File newFile = new File(file.getParent() + File.separator + fileName);
		
		boolean res = file.renameTo(newFile);
		if(res) {
			this.mFilePath = file.getParent() + File.separator + fileName;
		}
		
		if(res) {
			// Success reports task.getFileEx() rather than a new LocalFile.
			listener.onSuccess(task.getFileEx());
		} else {
			listener.onFailed(null);
		}
	}

}
