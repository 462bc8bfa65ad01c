/*
 * Runs each listener-taking FileEx operation on a new thread of its own. Each public method packs
 * its arguments into an inner runnable bound to this object. The runnable's run() calls the
 * matching abstract do-method that a subclass implements, then clears the shared mThread field.
 * Subclasses report results by calling the listener from inside the do-method, so callbacks arrive
 * on that worker thread and not on the caller's thread. Each runnable also has an onError() that
 * turns a failure into its listener's failure callback. The Android Context is kept only so
 * subclasses can reach it through getContext().
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;

/**
 * FileExを実用的にしたもの
 */
public abstract class FileExBase implements FileEx {

	/**
	 * Points at the most recently started worker. Every startThread call replaces it, and every
	 * runnable sets it to null when its do-method returns, so earlier threads still running are
	 * not tracked here.
	 */
	private Thread mThread;
	/**
	 * Set only through setLastException and read back unchanged by getLastException.
	 */
	private Exception mLastException;
	private Context mContext;

	public FileExBase(Context context) {
		mContext = context;
	}

	/**
	 * A fresh Thread is created for every call, with no pool or queue. The call returns at once,
	 * so any listener invoked by the do-method runs on this worker thread.
	 */
	protected void startThread(Runnable runnable) {
		mThread = new Thread(runnable);
		mThread.start();
	}

	/**
	 * ファイル作成
	 */
	protected abstract void doCreateFile(CreateFileRunnable createFileRunnable,
			FileEx parentFileEx, String name, OnFileExCreateListener listener);

	/**
	 * フォルダ作成
	 */
	protected abstract void doCreateFolder(CreateFolderRunnable createFolderRunnable,
			String name, OnFileExCreateListener listener);

	/**
	 * 削除
	 */
	protected abstract void doDelete(DeleteFileRunnable deleteFileRunnable,
			OnFileExListener listener);

	/**
	 * 存在確認
	 */
	protected abstract void doExists(ExistsFileRunnable existsFileRunnable,
			String name, OnFileExExistsListener listener);

	/**
	 * 一覧取得
	 */
	protected abstract void doGetList(GetListFileRunnable getListFileRunnable,
			OnFileExGetListListener listener);

	/**
	 * 親取得
	 */
	protected abstract void doGetParentFolder(
			GetParentFolderRunnable getParentFolderRunnable,
			OnFileExListener listener);

	/**
	 * リネーム
	 */
	protected abstract void doRename(ReNameFileRunnable reNameFileRunnable,
			String name, OnFileExListener listener);

	/**
	 * 読み込み
	 */
	protected abstract void doRead(ReadFileRunnable readFileRunnable, OnFileExReadListener listener);

	/**
	 * 書き込み
	 */
	protected abstract void doWrite(WriteFileRunnable writeFileRunnable,
			byte[] data, OnFileExWriteListener listener);

	/**
	 * Each public operation below wraps its arguments in the matching runnable, with this object
	 * as the FileEx, and starts it on a new thread. It returns before the work begins.
	 */
	@Override
	public void createFile(FileEx parentFileEx, String name,
			OnFileExCreateListener listener) {
		startThread(new CreateFileRunnable(this, parentFileEx, name, listener));
	}

	@Override
	public void createFolder(String name, OnFileExCreateListener listener) {
		startThread(new CreateFolderRunnable(this, name, listener));
	}

	@Override
	public void delete(OnFileExListener listener) {
		startThread(new DeleteFileRunnable(this, listener));
	}

	@Override
	public void exists(String name, OnFileExExistsListener listener) {
		startThread(new ExistsFileRunnable(this, name, listener));
	}

	/**
	 * Subclasses use this to build the child and parent objects they hand to listeners.
	 */
	public Context getContext() {
		return mContext;
	}

	@Override
	public Exception getLastException() {
		return mLastException;
	}

	@Override
	public void getList(OnFileExGetListListener listener) {
		startThread(new GetListFileRunnable(this, listener));
	}

	@Override
	public void getParentFolder(OnFileExListener listener) {
		startThread(new GetParentFolderRunnable(this, listener));
	}

	@Override
	public void read(OnFileExReadListener listener) {
		startThread(new ReadFileRunnable(this, listener));
	}

	@Override
	public void rename(String name, OnFileExListener listener) {
		startThread(new ReNameFileRunnable(this, name, listener));
	}

	@Override
	public void setLastException(Exception e) {
		mLastException = e;
	}

	@Override
	public void write(byte[] data, OnFileExWriteListener listener) {
		startThread(new WriteFileRunnable(this, data, listener));
	}

	/**
	 * BaseRunnable
	 */
	protected abstract class BaseRunnable implements Runnable {
		/**
		 * The object the operation was started on. Listeners receive it as the source in
		 * callbacks.
		 */
		private FileEx mFileEx;

		public BaseRunnable(FileEx fileEx) {
			mFileEx = fileEx;
		}

		public FileEx getFileEx() {
			return mFileEx;
		}

		/**
		 * Each subclass routes this to its listener's failure callback and does nothing when the
		 * listener is null. The exists variant reports onFileNon instead of a failure.
		 */
		public abstract void onError();
	}

	/**
	 * CreateFileRunnable
	 */
	protected class CreateFileRunnable extends BaseRunnable {
		private String mName;
		private OnFileExCreateListener mOnFileExCreateListener;

		/**
		 * Passed through unchanged as the parentFileEx argument of doCreateFile.
		 */
		private FileEx mParentFileEx;

		public CreateFileRunnable(FileEx fileEx, FileEx parentFileEx,
				String name, OnFileExCreateListener listener) {

			super(fileEx);

			mParentFileEx = parentFileEx;
			mName = name;
			mOnFileExCreateListener = listener;
		}

		@Override
		public void onError() {
			if (mOnFileExCreateListener != null) {
				mOnFileExCreateListener.onFailed(getFileEx());
			}
		}

		@Override
		public void run() {
			doCreateFile(this, mParentFileEx, mName, mOnFileExCreateListener);
			// Runs only after doCreateFile returns. The field is shared by every runnable of this
			// object, so this clears whichever thread was started last.
			mThread = null;
		}
	}

	/**
	 * CreateFolderRunnable
	 */
	protected class CreateFolderRunnable extends BaseRunnable {
		private String mName;
		private OnFileExCreateListener mOnFileExCreateListener;

		public CreateFolderRunnable(FileEx fileEx, String name,
				OnFileExCreateListener listener) {

			super(fileEx);

			mName = name;
			mOnFileExCreateListener = listener;
		}

		@Override
		public void onError() {
			if (mOnFileExCreateListener != null) {
				mOnFileExCreateListener.onFailed(getFileEx());
			}
		}

		@Override
		public void run() {
			doCreateFolder(this, mName, mOnFileExCreateListener);
			mThread = null;
		}
	}

	/**
	 * DeleteFileRunnable
	 */
	protected class DeleteFileRunnable extends BaseRunnable {

		private OnFileExListener mOnFileExListener;

		public DeleteFileRunnable(FileEx fileEx, OnFileExListener listener) {
			super(fileEx);
			mOnFileExListener = listener;
		}

		@Override
		public void onError() {
			if (mOnFileExListener != null) {
				mOnFileExListener.onFailed(getFileEx());
			}
		}

		@Override
		public void run() {
			doDelete(this, mOnFileExListener);
			mThread = null;
		}
	}

	/**
	 * ExistsFileRunnable
	 */
	protected class ExistsFileRunnable extends BaseRunnable {
		private String mFileName;
		private OnFileExExistsListener mOnFileExExistsListener;

		public ExistsFileRunnable(FileEx fileEx, String name,
				OnFileExExistsListener listener) {
			super(fileEx);
			mFileName = name;
			mOnFileExExistsListener = listener;
		}

		@Override
		public void onError() {
			// A failed existence check is reported the same way as a missing file, so listeners
			// cannot tell the two apart.
			if (mOnFileExExistsListener != null) {
				mOnFileExExistsListener.onFileNon();
			}
		}

		@Override
		public void run() {
			doExists(this, mFileName, mOnFileExExistsListener);
			mThread = null;
		}
	}

	/**
	 * GetListFileRunnable
	 */
	protected class GetListFileRunnable extends BaseRunnable {

		private String mName;
		private FileEx mParentFileEx;
		private OnFileExGetListListener mOnFileExGetListListener;

		public GetListFileRunnable(FileEx fileEx,
				OnFileExGetListListener listener) {

			super(fileEx);

			mOnFileExGetListListener = listener;
		}

		@Override
		public void onError() {
			if (mOnFileExGetListListener != null) {
				// List failures use their own callback name, onFileExGetListFailed, rather than
				// onFailed.
				mOnFileExGetListListener.onFileExGetListFailed(getFileEx());
			}
		}

		@Override
		public void run() {
			doGetList(this, mOnFileExGetListListener);
			mThread = null;
		}
	}

	/**
	 * GetParentFolderRunnable
	 */
	protected class GetParentFolderRunnable extends BaseRunnable {

		private OnFileExListener mOnFileExListener;

		public GetParentFolderRunnable(FileEx fileEx, OnFileExListener listener) {

			super(fileEx);

			mOnFileExListener = listener;
		}

		@Override
		public void onError() {
			if (mOnFileExListener != null) {
				mOnFileExListener.onFailed(getFileEx());
			}
		}

		@Override
		public void run() {
			doGetParentFolder(this, mOnFileExListener);
			mThread = null;
		}
	}

	/**
	 * ReNameFileRunnable
	 */
	protected class ReNameFileRunnable extends BaseRunnable {

		private String mName;
		private OnFileExListener mOnFileExListener;

		public ReNameFileRunnable(FileEx fileEx, String name,
				OnFileExListener listener) {

			super(fileEx);
			mName = name;
			mOnFileExListener = listener;
		}

		@Override
		public void onError() {
			if (mOnFileExListener != null) {
				mOnFileExListener.onFailed(getFileEx());
			}
		}

		@Override
		public void run() {
			doRename(this, mName, mOnFileExListener);
			mThread = null;
		}
	}

	/**
	 * ReadFileRunnable
	 */
	protected class ReadFileRunnable extends BaseRunnable {

		private OnFileExReadListener mOnFileExReadListener;

		public ReadFileRunnable(FileEx fileEx,OnFileExReadListener listener) {
			super(fileEx);
			mOnFileExReadListener = listener;
		}

		@Override
		public void onError() {
			if (mOnFileExReadListener != null) {
				mOnFileExReadListener.onReadFailed(getFileEx());
			}
		}

		@Override
		public void run() {
			doRead(this, mOnFileExReadListener);
			mThread = null;
		}
	}

	/**
	 * WriteFileRunnable
	 */
	protected class WriteFileRunnable extends BaseRunnable {
		/**
		 * Java arrays are stored by reference, so changes the caller makes to the array before the
		 * worker runs change what gets written.
		 */
		private byte[] mData;
		private OnFileExWriteListener mOnFileExWriteListener;

		public WriteFileRunnable(FileEx fileEx, byte[] data,
				OnFileExWriteListener listener) {

			super(fileEx);

			mData = data;
			mOnFileExWriteListener = listener;
		}

		@Override
		public void onError() {
			if (mOnFileExWriteListener != null) {
				mOnFileExWriteListener.onWriteFailed(getFileEx());
			}
		}

		@Override
		public void run() {
			doWrite(this, mData, mOnFileExWriteListener);
			mThread = null;
		}
	}
}
