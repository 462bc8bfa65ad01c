/*
 * Loads bitmaps from the app's assets and copies raw resources into the cache directory. The
 * package's last update time, read once in the constructor, decides when a cached copy is stale.
 * Any cache file older than the installed app is copied again, so an app update refreshes cached
 * resources without clearing the cache.
 */
package net.jallanor.util.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helpers for loading assets and raw resources relative to the app's last update time.
 */
public class AssetUtil {
	/**
	 * Holds PackageInfo.lastUpdateTime, which changes on every update and not only at the first
	 * install.
	 */
	private long mAppInstallTime;
	private Context mContext;
	
	public AssetUtil(Context context) {
		mContext = context;
		mAppInstallTime = getAppInstallTime(context);
	}
	
	/**
	 * アプリを最後に更新した時間を取得する
	 */
	private long getAppInstallTime(Context context) {
		PackageInfo packageInfo = null;
		try {
			String packageName = context.getPackageName();
			packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, packageInfo stays null and this line throws.
		return packageInfo.lastUpdateTime;
	}

	/**
	 * アセットフォルダからビットマップを読み込む
	 * 読み込めなかった場合はnullを返す
	 */
	public Bitmap loadBitmapFromAsset(String filename) {
		
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = mContext.getAssets().open(filename);
			// Any exception, or a stream BitmapFactory can't decode, leaves bitmap null.
			bitmap = BitmapFactory.decodeStream(is);
			
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
	
	/**
	 * Raw　にあるファイルをキャッシュにコピーする。
	 * @param resId コピー元のリソースID
	 * @param fileName キャッシュ先のファイル名
	 * @param replaceExsit 既存のファイルを置き換える場合true
	 * @return キャッシュ先の絶対パスを返す
	 */
	public String saveCacheFileFromResource(int resId, String fileName, boolean replaceExsit) {
		
		String absoluteFileName = null;
		try {
			// Built before anything else, so the path can be returned whatever happens next.
			absoluteFileName = mContext.getCacheDir().getAbsoluteFile() + File.separator + fileName;

			File file = new File(absoluteFileName);

			// キャッシュファイルの作成時間がアプリが更新された時間より前、またはreplaceExsitがtrueの場合
			// コピーしなおす
			if (file.lastModified() < mAppInstallTime) {
				// lastModified is 0 for a missing file, so a missing file also counts as older
				// than the app.
				replaceExsit = true;
			}
			
			// Example: a file copied last week, with the app updated yesterday, is copied again; a
			// file copied after the update is reused unless replaceExsit is set.
			if (!file.exists() || replaceExsit) {
				InputStream in = mContext.getResources().openRawResource(resId);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				// Copies bytes through the DataInputStream; the reader above is never read from.
				DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(absoluteFileName)));
		
				// The buffer holds 4096 bytes, but read may return fewer, so only count bytes are
				// written each time.
				byte[] buf = new byte[4096];
				while(true){
					int count = dis.read(buf);
		            if(-1 == count){
		                break;
		            }
	                dos.write(buf, 0, count);
				}
				dis.close();
				// Closing the output flushes its buffer to the file; until then the last bytes may
				// not be written.
				dos.close();
			}	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when the copy failed with an IOException.
		return absoluteFileName;
	}
}
