/*
 * Lists mounted removable storage volumes and reports volumes being mounted or unmounted.
 * Constructing it registers a broadcast receiver on the given context at once. A listener set
 * later receives the volume path from each mount or unmount broadcast; broadcasts that arrive
 * while no listener is set are dropped. getStorageList reaches StorageManager's volume list
 * through reflection, looking methods up by name.
 */
package net.jallanor.fileexplore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.jallanor.util.develop.Debug;

public class StorageUtil {

	private Context mContext;
	private StorageListener mStorageListener;

	public StorageUtil(Context context) {
		mContext = context;
		setUpVolumeStateObserver();
	}

	/**
	 * The path comes from the intent's data URI, and an intent without one is ignored. Mounted is
	 * checked first; unmounted is the only other action the filter admits.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Debug.Develop("onReceive " + intent.getAction());
			Uri uri = intent.getData();
			if (uri == null) return;
			String mPath = uri.getPath();
			Debug.Develop("path=" + mPath);
			if (mStorageListener == null) return;
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				mStorageListener.onMounted(mPath);
			}
			else {
				if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					mStorageListener.onUnMounted(mPath);
				}
			}
		}
	};

	private void setUpVolumeStateObserver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry the volume as a file URI. A filter without a data scheme does not
		// match intents that have data, so the receiver needs this line to fire.
		intentFilter.addDataScheme("file");
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	public ArrayList<String> getStorageList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumeList = mStorageManager.getClass().getDeclaredMethod("getVolumeList");
			Object[] result = (Object[]) getVolumeList.invoke(mStorageManager);
			// Each volume's methods are looked up by name on its own runtime class, so a class
			// that lacks getPath, isRemovable or getState ends the scan.
			for (Object storageVolumeElement : result) {
				Method getPath = storageVolumeElement.getClass().getDeclaredMethod("getPath");
				Method isRemovable = storageVolumeElement.getClass().getDeclaredMethod("isRemovable");
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
				// only removable volumes that are currently mounted are listed
				if (removable) {
					Method getState = storageVolumeElement.getClass().getDeclaredMethod("getState");
					String state = (String) getState.invoke(storageVolumeElement);
					// Read-only mounts count as mounted; any other state leaves the path out.
					if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
						list.add(path);
					}
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void setStorageListener(StorageListener storageListener) {
		mStorageListener = storageListener;
	}

	public interface StorageListener {
		abstract public void onMounted(String volumePath);

		abstract public void onUnMounted(String volumePath);
	}

}
