/*
 * Carries out the FileExBase file operations on an AndroidX DocumentFile, wrapping each
 * DocumentFile it gets back in a new UriFile with the same context. Each do method makes its
 * DocumentFile call directly and reports through the listener's success or failure callback. The
 * task arguments are used only to get the FileEx that some success callbacks pass on. Reads and
 * writes go through Functions using the document's Uri. mDocumentFile is set by the constructor
 * and every operation dereferences it.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import net.jallanor.util.util.Functions;
import net.jallanor.util.util.MimeTypeUtil;

public class UriFile extends FileExBase {
    private DocumentFile mDocumentFile;

    @Override
    protected void doCreateFile(CreateFileRunnable task, FileEx fileEx, String name, OnFileExCreateListener listener) {
        // MimeTypeUtil turns the requested name into a MIME type and the pure file name, and
        // createFile gets those two values rather than the raw name.
        String fileName = name;
        String mime;

        MimeTypeUtil mt = new MimeTypeUtil();
        MimeTypeUtil.Info info = mt.getInfo(fileName);
        mime = info.getMimeType();
        fileName = info.getPureFileName();

        DocumentFile f = mDocumentFile.createFile(mime, fileName);
        // A null listener is allowed here; the create still happens but nothing is reported.
        if (listener != null) {
            if (f != null) {
                listener.onSuccess(task.getFileEx(), new UriFile(getContext(), f));
            } else {
                listener.onFailed(null);
            }
        }
    }

    @Override
    protected void doCreateFolder(CreateFolderRunnable task, String pathName, OnFileExCreateListener listener) {
        boolean success = false;
        FileEx nf = null;
        // A non-folder fails at once without calling createDirectory, which itself returns null
        // when it cannot create the folder.
        if (isFolder()){
            DocumentFile f = mDocumentFile.createDirectory(pathName);
            if (f != null) {
                success = true;
                nf = new UriFile(getContext(), f);
            }
        }

        // The listener is called without a null check, so callers must supply one.
        if (success){
            listener.onSuccess(task.getFileEx(), nf);
        }else {
            listener.onFailed(null);
        }
    }

    @Override
    protected void doDelete(DeleteFileRunnable task, OnFileExListener listener) {
        if (mDocumentFile.delete()) {
            listener.onSuccess(null);
        } else {
            listener.onFailed(null);
        }
    }

    @Override
    protected void doExists(ExistsFileRunnable task, String name, OnFileExExistsListener listener) {
        DocumentFile f = mDocumentFile.findFile(name);
        if (f != null){
            listener.onFileExists(new UriFile(getContext(), f));
        }else{
            listener.onFileNon();
        }
    }

    @Override
    protected void doGetList(GetListFileRunnable task, OnFileExGetListListener listener) {
        ArrayList<FileEx> flist = new ArrayList<FileEx>();
        boolean isSuccess = false;
        // Not being a folder is the only failure; a folder whose listFiles returns null still
        // reports success, with an empty list.
        if (isFolder()) {
            DocumentFile[] files = mDocumentFile.listFiles();
            if (files != null){
                FileEx fe = null;
                DocumentFile f = null;
                for (int i = 0; i < files.length; i++){
                    f = files[i];

                    fe = new UriFile(getContext(), f);
                    flist.add(fe);
                }
            }
            isSuccess = true;
        }
        if (isSuccess) {
            listener.onFileExGetListSuccess(this, flist);
        } else {
            listener.onFileExGetListFailed(this);
        }
    }

    @Override
    public String getFullPath() {
        String fullPath = "";
        try {
            // Percent-encoding in the Uri string is decoded as UTF-8; if decoding throws, the
            // empty string is returned.
            fullPath = URLDecoder.decode(mDocumentFile.getUri().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return fullPath;
    }

    @Override
    public String getName() {
        String name = mDocumentFile.getName();
        // Falls back to the Uri's last path segment, then to "", so the result is never null.
        if (name == null) {
            name = mDocumentFile.getUri().getLastPathSegment();
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    @Override
    protected void doGetParentFolder(GetParentFolderRunnable task, OnFileExListener listener) {
        DocumentFile parentFolder = mDocumentFile.getParentFile();
        // getParentFile returns null for a DocumentFile that was not reached from a tree, which is
        // reported as a failure.
        if (parentFolder != null) {
            listener.onSuccess(new UriFile(getContext(), parentFolder));
        } else {
            listener.onFailed(null);
        }
    }

    @Override
    protected void doRename(ReNameFileRunnable task, String newName, OnFileExListener listener) {
        if (mDocumentFile.renameTo(newName)) {
            // On success the task's FileEx is reported; no new wrapper is built.
            listener.onSuccess(task.getFileEx());
        } else {
            listener.onFailed(null);
        }
    }

    @Override
    protected void doRead(ReadFileRunnable task, OnFileExReadListener listener) {
        byte[] buffer = null;

        Functions f = new Functions(getContext());
        // readDataFile's null result is taken as a read failure.
        buffer = f.readDataFile(mDocumentFile.getUri());

        if (listener != null) {
            if (buffer != null) {
                listener.onReadSuccess(this, buffer);
            } else {
                listener.onReadFailed(this);
            }
        }
    }

    @Override
    protected void doWrite(WriteFileRunnable task, byte[] data, OnFileExWriteListener listener) {
        Functions f = new Functions(getContext());
        // writeTextFileToSDCard returns null on success or the Exception it hit, which is stored
        // through setLastException for the caller before onWriteFailed runs.
        Exception ex = f.writeTextFileToSDCard(mDocumentFile.getUri(), data);
        if (listener != null) {
            if (ex == null) {
                listener.onWriteSuccess(this);
            } else {
                setLastException(ex);
                listener.onWriteFailed(this);
            }
        }
    }

    @Override
    public boolean isFolder(){
        return mDocumentFile.isDirectory();
    }

    public DocumentFile getDocumentFile() {
        return mDocumentFile;
    }

    public void setDocumentFile(DocumentFile documentFile) {
        this.mDocumentFile = documentFile;
    }

    public UriFile(Context context, final DocumentFile uriFile) {
        super(context);
        setDocumentFile(uriFile);
    }
}
