/*
 * Writes a rotated and downsampled PNG copy of the image behind a content URI to a given path, off
 * the UI thread. doInBackground resolves the URI to a file path through Functions, copying the
 * content to a temporary file when no path is found, then reads the EXIF orientation, decodes with
 * a sample size of 2, 4 or 8, applies the rotation and compresses to PNG. An IOException or
 * OutOfMemoryError from that chain becomes a false result. onPostExecute uses the result to choose
 * which CallBack method runs on the UI thread.
 */
package net.jallanor.util.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.jallanor.util.util.Functions;

/**
 * The String arguments passed to execute are ignored; every input comes from the constructor.
 */
public class BitmapCompressTask extends AsyncTask<String, Integer, Boolean> {
    Context context;
    Uri sourceUri;
    String outputPath;
    CallBack callBack;
    /**
     * Used only to choose the decode sample size; the saved image is not scaled to this exact
     * width.
     */
    int targetWidth;
    /**
     * At most one of these is called per run, from onPostExecute on the UI thread.
     */
    public interface CallBack{
        void OnBitmapCompressFinish();
        void OnBitmapCompressError();
    }

    /**
     * コンストラクタ
     * @param context
     * @param callBack
     * @param targetWidth
     * @param sourceUri
     * @param outputPath
     */
    public BitmapCompressTask(Context context, CallBack callBack, int targetWidth, Uri sourceUri, String outputPath) {
        this.context = context;
        this.callBack = callBack;
        this.targetWidth = targetWidth;
        this.sourceUri = sourceUri;
        this.outputPath = outputPath;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // result stays false unless saveBitmapFromUri returns normally.
        Boolean result= new Boolean(false);
        try {
            saveBitmapFromUri(sourceUri,outputPath);
            result=new Boolean(true);
        } catch (IOException e) {
            e.printStackTrace();
            result=new Boolean(false);
        }catch (OutOfMemoryError oe){
            oe.printStackTrace();
            result=new Boolean(false);
        }
        return result;
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Boolean resultCode) {
        // With a null callback the result is not reported.
        if (this.callBack != null) {
            // A run where no file path could be found, or the bitmap could not be decoded, writes
            // nothing and reports an error.
            if (resultCode.booleanValue()) {
                this.callBack.OnBitmapCompressFinish();
            } else {
                this.callBack.OnBitmapCompressError();
            }
        }
    }

    @Override
    protected void onCancelled() {

    }

    /**
     * DCIMディレクトリのパスを取得する
     *
     * @return 書き込み可能ならパス、それ以外は空文字
     */
    private String getDirPath() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.canWrite()) {
                return file.getPath();
            }
        }
        return "";
    }

    /**
     * 画像の向きを取得する
     *
     * @param filePath 画像のパス
     * @return 画像の向き
     */
    private Matrix getOrientationMatrix(String filePath) {
        // The identity matrix is kept when the tag is missing or unknown, or when the file cannot
        // be read.
        Matrix r = new Matrix();
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    r.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    r.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    r.postRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    r.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    r.postScale(1, -1);
                    break;
                // The flip is applied after the rotation, because postScale follows postRotate.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    r.postRotate(90);
                    r.postScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    r.postRotate(-90);
                    r.postScale(1, -1);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return r;
    }
    /**
     * 回転・縮小した画像をPNGで保存
     * @param src
     * @param outPath
     */
    private void saveBitmap( String src, String outPath) throws IOException {
        // rotateImage returns null on any decode or rotation failure.
        Bitmap bitmap = rotateImage(src, targetWidth);
        if(bitmap!=null) {
            //Bitmapを保存
            FileOutputStream out = new FileOutputStream(new File(outPath));
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } else {
            // Turning the null result into an IOException makes doInBackground report an error.
            throw new IOException("Bitmap could not be decoded");
        }
    }
    /**
     * 実ファイルに保存
     * @param uri
     */
    private void saveBitmapFromUri(Uri uri,String outputPath) throws IOException {
        Functions functions = new Functions(context);
        String filePath = functions.convertFromUriToFilePath(uri);//実ファイル名を取得
        if (filePath == null) {
            //画像の実ファイル名が取れなかった場合（ImageDriveなど）は、Temporaryファイルとして保存する
            filePath = functions.copyTemp(uri);//Temp保存
        }
        // A path comes either from the URI itself or from copyTemp; when neither gives one, the
        // run fails through the IOException below.
        if (filePath != null) {
            saveBitmap(filePath, outputPath);
        } else {
            throw new IOException("No file path for source");
        }
    }

    /**
     * 画像を回転して縮小
     *
     * @param src 元画像のフルパス
     * @return 回転済ビットマップ
     */
    public Bitmap rotateImage(String src, int fitWidth) {
        Bitmap bitmap = null;
        try {
            Matrix matrix = getOrientationMatrix(src);
            //Bitmap原寸メモリ不足を考慮し画像サイズを取得
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth without allocating any pixels.
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, bmpFactoryOptions);

            // 画像サイズの縮小
            bmpFactoryOptions.inJustDecodeBounds = false;
            final int originalWidth = bmpFactoryOptions.outWidth;//原寸横幅
            int sampleSize = 1;
            // With fitWidth 800, an image 1200 wide gives 2, 2400 gives 4 and 4000 gives 8, so the
            // decoded widths come to about 600, 600 and 500.
            if (originalWidth < fitWidth * 2) {
                sampleSize = 2;
            } else if (originalWidth < fitWidth * 4) {
                sampleSize = 4;
            } else {
                sampleSize = 8;
            }
            bmpFactoryOptions.inSampleSize = sampleSize;

            // 回転済ビットマップを取得
            final Bitmap bitmap2 = BitmapFactory.decodeFile(src, bmpFactoryOptions);
            // If decoding failed, bitmap2 is null and this call throws, which the catch turns into
            // a null return.
            bitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
