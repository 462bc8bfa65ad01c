/*
 * Loads an image off the UI thread and sets it as a repeating tiled background on a LinearLayout.
 * loadPreset and loadUri store their inputs in fields and start the AsyncTask with a load kind,
 * and doInBackground switches on that kind, either asking the subclass for a preset bitmap or
 * decoding the URI. The URI path reads the EXIF orientation, measures the image, decodes it with a
 * sample size of 2, 4 or 8, rotates it, scales it to the fit width and passes it to
 * onBitmapLoaded. onPostExecute then applies the tiled drawable, which is null when nothing was
 * loaded.
 */
package net.jallanor.util.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.jallanor.util.util.Functions;

public abstract class BackgroundImageTask extends AsyncTask<Integer, Integer, BitmapDrawable> {
    //読み込み要因
    private static final int LOAD_PRESET = 0;//事前準備済Bitmap
    private static final int LOAD_URI = 1;//URIから生成
    private static final int LOAD_BITMAP = 2;//Bitmap

    private Context mContext;
    private Uri mUri;//選択された画像のURI
    /**
     * Target width in pixels for URI loads; loadPreset sets it to zero.
     */
    private int mFitWidth;//表示領域の画面横最大
    private LinearLayout mLinearLayout;
    private Bitmap mBitmap;


    public BackgroundImageTask(Context context, LinearLayout linearLayout) {
        mContext = context;
        mLinearLayout = linearLayout;
    }

    //非同期処理（読み込み要因に応じて画像を生成）
    @Override
    protected BitmapDrawable doInBackground(Integer... integers) {
        BitmapDrawable background = null;
        Bitmap bitmap = null;

        // integers[0] is the load kind passed to execute; LOAD_BITMAP and unknown values leave
        // bitmap null, so a null background is set on the layout.
        switch (integers[0]) {
            case LOAD_PRESET:
                bitmap = doLoadPreset();
                break;
            case LOAD_URI:
                bitmap = doLoadUri(mUri, mFitWidth);
                break;
            case LOAD_BITMAP:
                break;
            default:
                break;
        }

        // createBitmapDrawable returns null for a null bitmap, which onPostExecute passes straight
        // to setBackground.
        background = createBitmapDrawable(bitmap);

        return background;
    }

    /**
     * UIスレッド。処理後
     *
     * @param background
     */
    @Override
    protected void onPostExecute(BitmapDrawable background) {
        //背景にする
        mLinearLayout.setBackground(background);
    }

    /**
     * プリセットからの画像生成
     * @return
     */
    private Bitmap doLoadPreset(){
        // Unlike the URI path, the preset bitmap is neither resized nor passed to onBitmapLoaded.
        return createPresetBitmap();
    }

    /*
     * プリセットからの画像生成
     * @return
     */
    protected abstract Bitmap createPresetBitmap();

    /**
     * @param bitmap
     */
    protected abstract void onBitmapLoaded(Bitmap bitmap);//bitmapがロードされた際に呼ばれる
    /*
     * URIからの画像生成
     * @return
     */
    private Bitmap doLoadUri(Uri uri,int fitWidth){
        //ViewにセットするBitmapの生成

        Bitmap bitmap=null;
        try {
            // wh receives the original pixel size from rotateImage, and createBitmapFitWidth uses
            // it to decide whether to scale.
            Point wh = new Point();
            // From API 24 the EXIF data can be read through a file descriptor, so the URI is
            // decoded directly; older releases need a real file path, which Functions resolves or
            // makes by copying the content to a temporary file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                 bitmap = rotateImage(uri,fitWidth,wh);
            } else {
                Functions functions = new Functions(mContext);
                String filePath = functions.convertFromUriToFilePath(uri);//実ファイル名を取得
                if (filePath == null) {
                    //画像の実ファイル名が取れなかった場合（ImageDriveなど）は、Temporaryファイルとして保存する
                    filePath = functions.copyTemp(uri);//Temp保存
                }
                if (filePath != null) {
                    bitmap = rotateImage(filePath,fitWidth,wh);
                }
            }
            // onBitmapLoaded runs on the background thread with the resized result, which is null
            // when createBitmapFitWidth meets a zero dimension.
            if(bitmap!=null) {
                bitmap = createBitmapFitWidth(bitmap, fitWidth,wh);
                onBitmapLoaded(bitmap);
            }
        }catch (Exception e){
            // Exceptions, including any from onBitmapLoaded, are printed, and the bitmap assigned
            // so far is still returned.
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Each load calls execute, and an AsyncTask can be executed only once, so each instance loads
     * a single image.
     */
    public void loadPreset(){
        mUri = null;//画像のURI
        mFitWidth = 0;
        execute(LOAD_PRESET);
    }
    public void loadUri(Uri uri,int fitWidth){
        // The fields are set before execute so that doInBackground reads them on the worker
        // thread.
        mUri = uri;//画像のURI
        mFitWidth = fitWidth;//画像の横幅
        execute(LOAD_URI);
    }

    /**
     * Bmitmapから画面横幅に収めたBitmapを生成
     * @param src
     * @param fitWidth
     * @return
     */
    private Bitmap createBitmapFitWidth(Bitmap src, int fitWidth,Point wh){
        //リサイズ
        Matrix matrix = new Matrix();
        int width;
        int height;
        // wh is the full size before inSampleSize; for an image narrower than fitWidth the
        // output takes the size of the sampled bitmap, which is drawn unscaled into it.
        if (wh.x < fitWidth) {
            width = src.getWidth();
            height = src.getHeight();
        } else {
            // Example: an image 3000 by 2000 with fitWidth 1000 is sampled by 4 to 750 by 500;
            // scale is 1000 / 750, about 1.333, giving an output of 1000 by 666 after truncation.
            float scale = (float) fitWidth / src.getWidth();
            matrix.postScale(scale, scale);
            width = fitWidth;
            height = (int) (src.getHeight() * scale);
        }
        // A zero size comes from a fitWidth of zero or a scaled height that truncates to zero, and
        // Bitmap.createBitmap rejects a zero size.
        if(width==0||height==0){
            return null;
        }
        //Bitmap鋳造
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(src, matrix, null);
        return output;
    }

    /**
     * URIの画像を読み込み、向きを補正して縮小
     *
     * @param uri
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public Bitmap rotateImage(Uri uri,int fitWidth,Point wh) {
        Bitmap bitmap=null;
        try {
            //Bitmap原寸メモリ不足を考慮しImage Orientationを取得（API 24 or later）
            final Matrix orientationMatrix = getOrientationMatrix(uri, Boolean.FALSE);

            // 画像サイズ取得
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
            bmpFactoryOptions.inJustDecodeBounds = true;
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(new BufferedInputStream(in), null, bmpFactoryOptions);
            final int originalWidth = bmpFactoryOptions.outWidth;//原寸横幅
            int originalHeight = bmpFactoryOptions.outHeight;//原寸縦幅

            wh.x = originalWidth;
            wh.y = originalHeight;

            // 画像サイズの縮小
            bmpFactoryOptions.inJustDecodeBounds = false;
            int sampleSize=1;
            // The sample size is at least 2 and divides each dimension: with fitWidth 1000, an
            // image 1500 wide gives 2, 3000 gives 4 and 5000 gives 8; a fitWidth of zero always
            // gives 8.
            if(originalWidth<fitWidth*2) {
                sampleSize = 2;
            }else if(originalWidth<fitWidth*4) {
                sampleSize = 4;
            }else{
                sampleSize = 8;
            }
            bmpFactoryOptions.inSampleSize = sampleSize;

            // 画像読み込み
            in = mContext.getContentResolver().openInputStream(uri);
            // The first stream was consumed by the bounds pass, so a fresh one is opened; if
            // decoding fails, bitmap2 is null and the rotation step throws, which the catch turns
            // into a null result.
            final Bitmap bitmap2 = BitmapFactory.decodeStream(new BufferedInputStream(in), null, bmpFactoryOptions);
            // 画像回転
            bitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), orientationMatrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 画像ファイルを読み込み、向きを補正して縮小
     *
     * @param path
     * @return
     */
    public Bitmap rotateImage(String path,int fitWidth,Point wh) {
        Bitmap bitmap=null;
        try {
            // Same steps as the URI version, but EXIF data and pixels are read from a file path,
            // which does not need API 24.
            final Matrix orientationMatrix = getOrientationMatrix(path, Boolean.FALSE);

            // 画像サイズ取得
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bmpFactoryOptions);
            final int originalWidth = bmpFactoryOptions.outWidth;//原寸横幅
            int originalHeight = bmpFactoryOptions.outHeight;//原寸縦幅

            wh.x = originalWidth;
            wh.y = originalHeight;

            // 画像サイズの縮小
            bmpFactoryOptions.inJustDecodeBounds = false;
            int sampleSize=1;
            if(originalWidth<fitWidth*2) {
                sampleSize = 2;
            }else if(originalWidth<fitWidth*4) {
                sampleSize = 4;
            }else{
                sampleSize = 8;
            }
            bmpFactoryOptions.inSampleSize = sampleSize;

            // 画像読み込み
            final Bitmap bitmap2 = BitmapFactory.decodeFile(path, bmpFactoryOptions);
            // 画像回転
            bitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), orientationMatrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Image URIからルートの取得：API24以降対応
     *
     * @param uri
     * @param isQPlus
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private Matrix getOrientationMatrix(Uri uri, Boolean isQPlus) {
        Matrix matrix = new Matrix();
        ParcelFileDescriptor pfd = null;
        FileDescriptor fd;
        try {
            // If the descriptor cannot be opened or the EXIF data cannot be read, the identity
            // matrix is returned and the image is drawn unrotated.
            pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
            fd = pfd.getFileDescriptor();
            ExifInterface efi = new ExifInterface(fd);
            matrix = doGetOrientationMatrix(efi, Boolean.FALSE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return matrix;
    }


    /**
     * Image URIからルートの取得
     *
     * @param path
     * @return
     */
    private Matrix getOrientationMatrix(String path, Boolean isQPlus) {
        Matrix matrix = new Matrix();
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            matrix = doGetOrientationMatrix(exifInterface, Boolean.FALSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return matrix;
    }

    /**
     * ExifInterfaceからルートの取得
     *
     * @param exifInterface
     * @return
     */
    private Matrix doGetOrientationMatrix(ExifInterface exifInterface, Boolean isQPlus) {
        Matrix matrix = new Matrix();
        // A missing tag gives ORIENTATION_UNDEFINED, which matches no case and leaves the identity
        // matrix.
        int orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            // In the combined cases the rotation goes in first and the flip is applied after it,
            // because postScale follows postRotate.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90);
                matrix.postScale(1, -1);
                break;
        }
        return matrix;
    }
    /**
     * Bitmapからタイル表示のDrawableを生成
     */
    public BitmapDrawable createBitmapDrawable(Bitmap bitmap){
        BitmapDrawable background=null;

        // REPEAT tiles the bitmap in both directions wherever the layout is larger than the
        // bitmap.
        if(bitmap!=null) {
            background = new BitmapDrawable(mContext.getResources(), bitmap);
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return background;
    }

}
