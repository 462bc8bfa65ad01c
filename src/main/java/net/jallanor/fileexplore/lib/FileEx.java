/*
 * Declares file and folder operations whose results come back through listener callbacks instead
 * of return values, next to plain getters for name, path, folder flag and last exception.
 */
package net.jallanor.fileexplore.lib;

/**
 * FileExインターフェース
 */
public interface FileEx {

	/**
	 * The outcome goes to the listener's success or failure callback.
	 */
	void createFile(FileEx parent, String name, OnFileExCreateListener listener);

	void createFolder(String name, OnFileExCreateListener listener);

	void delete(OnFileExListener listener);

	/**
     * 同じフォルダーに同じファイル名が存在するかチェック
     * OnFileExExistsListenerでコールバック
     *
     * @param fileName ファイル名
     */
    void exists(String fileName, OnFileExExistsListener listener);

    /**
     * フルパス
     */
    String getFullPath();

    /**
     * Returns whatever was last stored with setLastException.
     */
    Exception getLastException();

    /**
     * このフォルダのリスト取得
     */
    void getList(OnFileExGetListListener listener);

    /**
     * File Name
     */
    String getName();

    /**
     * このFileExの親フォルダ取得
     */
    void getParentFolder(OnFileExListener listener);

	/**
	 * The read bytes go to the listener.
	 */
	void read(OnFileExReadListener listener);

	void rename(String name, OnFileExListener listener);

	void setLastException(Exception e);

	/**
	 * The data is handed to the listener's operation; failure is reported through onWriteFailed.
	 */
	void write(byte[] data, OnFileExWriteListener listener);

    /**
     * ファイルの場合はfalse
     */
    boolean isFolder();
}
