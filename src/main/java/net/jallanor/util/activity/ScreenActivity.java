/*
 * Hosts a stack of screens kept by a ScreenManager and forwards the activity's lifecycle, key,
 * motion, permission and result callbacks to it. On creation the subclass hooks run in order:
 * onInit, then onCreateContainerView. Next, either the manager restores its saved stack or the
 * screen named by onInitCreateScreenID is pushed, and onInitEnd runs last. The manager is looked
 * up by an ID kept in the saved instance state, so an activity recreated after a configuration
 * change asks for the same ID. Push, pop, replace and the send methods are posted to a handler and
 * run later.
 */
package net.jallanor.util.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import net.jallanor.util.R;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.screen.BaseScreen;
import net.jallanor.util.screen.ScreenManager;
import net.jallanor.util.task.BackgroundImageTask;

@SuppressWarnings("JavadocReference")
public abstract class ScreenActivity extends Activity {

	private ScreenManager mScreenManager;
	/**
	 * Set to the creation time in milliseconds on a fresh start, or to the value restored from the
	 * saved state.
	 */
	private long mScreenManagerID;
	private final Handler mHandler = new Handler();
	/**
	 * Holds the configuration-change flags the manager saved before recreation. It is zero on a
	 * fresh start and is cleared again at the end of onResume.
	 */
	private int mDestroyConfig = 0;
	private String SCREEN_MANAGER_ID = "ScreenManagerID";


	Handler screenHandler = new Handler();
	protected int permissionRequestCode = 0xFF00;
	protected int auxRequestCode = 0xFF01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debug.Trace("MainActivity.onCreate");
		super.onCreate(savedInstanceState);
		onInit();
		ViewGroup rootView = onCreateContainerView();

		if (savedInstanceState != null) {
			mScreenManagerID = savedInstanceState.getLong(SCREEN_MANAGER_ID);
		} else {
			mScreenManagerID = System.currentTimeMillis();
		}

		mScreenManager = ScreenManager.getInstance(mScreenManagerID);
		mScreenManager.setIF(this, rootView);


		mDestroyConfig = mScreenManager.getSaveConfig();
		if (mDestroyConfig != 0) {
			mScreenManager.restore();
		} else {
			Intent intent = getIntent();
			BaseScreen screen0 = getScreen(onInitCreateScreenID());
			screen0.setActivity(this);
			screen0.onNewIntent(intent);
			this.mScreenManager.push(screen0, intent, 0);
			// Makes the first onResume skip mScreenManager.onResume, since the screen was just
			// pushed with the launch intent.
			initialScreenPushed = true;
		}
		onInitEnd(mDestroyConfig);
	}

	@Override
	protected void onDestroy() {
		Debug.Trace("MainActivity.onDestroy");
		super.onDestroy();
		// A nonzero mask means the activity is being destroyed for a configuration change and will
		// be recreated, so the stack is saved with those flags. Otherwise the manager is
		// destroyed.
		int flags = getChangingConfigurations();
		if (flags > 0) {
			mScreenManager.save(flags);
		} else {
			mScreenManager.onDestroy();
		}
	}

	boolean initialScreenPushed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The manager sees every key first; back and escape are handled here only when it returns
		// false.
		boolean ret = mScreenManager.onKeyDown(keyCode, event);
		if (ret == true) {
			return ret;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
				// With more than one screen, the top screen gets a chance to consume back and is
				// popped if it does not. With one screen left, exit is requested, which shows the
				// end dialog by default. Either way the key counts as handled.
				if (mScreenManager.getScreenStackedCount() > 1) {
					if (mScreenManager.onBackPressed() == false) {
						mScreenManager.pop();
					}
				} else {
					onExitRequested();
				}
				ret = true;
				break;
			default:
				break;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mScreenManager.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Debug.Trace("MainActivity.onNewIntent");
		this.mScreenManager.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		Debug.Trace("MainActivity.onPause");
		super.onPause();
		mScreenManager.onPause();
	}

	@Override
	protected void onResume() {
		Debug.Trace("MainActivity.onResume");
		super.onResume();
		if (initialScreenPushed == false) {
			mScreenManager.onResume();
		}
		initialScreenPushed = false;
		// For example, a rotation sets CONFIG_ORIENTATION, so the mask is nonzero and
		// changeOrientation runs once before mDestroyConfig is cleared.
		if ((mDestroyConfig & (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE)) != 0) {
			mScreenManager.changeOrientation();
		}
		mDestroyConfig = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		mScreenManager.onActivityResult(requestCode, resultCode, intent);
	}

	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(SCREEN_MANAGER_ID, mScreenManagerID);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mScreenManager.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mScreenManager.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		mScreenManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Returns true when every permission is already granted or the platform predates runtime
	 * permissions. The loop stops at the first denied permission; then all the given permissions
	 * are requested under permissionRequestCode and false is returned. The answer arrives through
	 * onRequestPermissionsResult. An empty array leaves ret at 0, which equals PERMISSION_GRANTED,
	 * so the method returns true.
	 */
	public boolean requestPermission(String[] permissions) {
		boolean flag = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int ret = 0;
			for(int i = 0; i < permissions.length; i++) {
				ret = ContextCompat.checkSelfPermission(this, permissions[i]);
				if(ret != PackageManager.PERMISSION_GRANTED) {
					break;
				}
			}

			if (ret != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permissions, permissionRequestCode);
				flag = false;
			}
		}
		return flag;
	}

	public BaseScreen getStackScreen(int index) {
		return mScreenManager.getScreen(index);
	}

	public BaseScreen getTopScreen() {
		return mScreenManager.getTopScreen();
	}

	public abstract ViewGroup onCreateContainerView();
	public abstract BaseScreen getScreen(int screenID);
	public abstract void onInit();
	public abstract int onInitCreateScreenID();
	public abstract void onInitEnd(int saveConfig);

	/**
	 * Builds the preset image from getBackgroundBitmap into getBackgroundLayout. Both return null
	 * unless a subclass overrides them.
	 */
	public void loadPresetBackgroundImage() {
		new CustomBackgroundImageTask(this, getBackgroundLayout()).loadPreset();
	}
	private class CustomBackgroundImageTask extends BackgroundImageTask {
		public CustomBackgroundImageTask(Context context, LinearLayout backgroundLayout) {
			super(context, backgroundLayout);
		}
		@Override
		protected Bitmap createPresetBitmap() {
			return getBackgroundBitmap();
		}
		@Override
		protected void onBitmapLoaded(Bitmap bitmap) {
			onBackgroundImageLoaded(bitmap);
		}
	};

	protected LinearLayout getBackgroundLayout() {
		return null;
	}
	protected Bitmap getBackgroundBitmap() {
		return null;
	}
	protected void onBackgroundImageLoaded(Bitmap bitmap) {
	}
	/**
	 * A null URI clears the layout's background. Otherwise the image is loaded with the display
	 * width as its target width. A subclass must supply the layout.
	 */
	public void setBackgroundImage(Uri imageUri) {
		LinearLayout layout = getBackgroundLayout();
		if (imageUri == null) {
			layout.setBackgroundDrawable(null);
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			Point windowSize = new Point();
			display.getSize(windowSize);
			new CustomBackgroundImageTask(this, layout).loadUri(imageUri, windowSize.x);
		}
	}

	protected void showEndDialog() {
		UtilAlertDialog d = new UtilAlertDialog(this);
		d.create(R.string.util_common_dialog_end_title, R.string.util_common_dialog_end_msg,
				R.string.util_common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, R.string.util_common_cancel, new NonOnClickListener());
		d.show();
	}

	protected void onExitRequested() {
		showEndDialog();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mScreenManager.onGenericMotionEvent(event);
	}

	/**
	 * The work is posted rather than run directly, so the screen is created and pushed after the
	 * current message returns, on the looper of the thread that built the activity.
	 */
	public void push(final int screenID, final Object obj, final int type) {
		screenHandler.post(new Runnable() {
			@Override
			public void run() {
				BaseScreen screen = getScreen(screenID);
				screen.setActivity(ScreenActivity.this);
				mScreenManager.push(screen, obj, type);
			}
		});

	}

	public void pop() {
		screenHandler.post(new Runnable() {
			@Override
			public void run() {
				mScreenManager.pop();
			}
		});
	}

	public void replace(final int screenID, final Object obj) {
		screenHandler.post(new Runnable() {
			@Override
			public void run() {
				BaseScreen screen = getScreen(screenID);
				screen.setActivity(ScreenActivity.this);
				mScreenManager.replace(screen, obj);
			}
		});
	}

	/**
	 * Unlike push and pop, this runs at once without posting.
	 */
	public void setResult(Object obj) {
		mScreenManager.setResult(obj);
	}

	public void setupOK() {

	}

	/**
	 * Ends the activity, while setupOK leaves it running.
	 */
	public void setupNG() {
		finish();
	}

	public void sendEvent(final Object obj) {
		screenHandler.post(new Runnable() {
			@Override
			public void run() {
				mScreenManager.sendEvent(obj);
			}
		});
	}

	public void sendBroadCastEvent(final Object obj) {
		screenHandler.post(new Runnable() {
			@Override
			public void run() {
				mScreenManager.sendBroadCastEvent(obj);
			}
		});
	}


	public void sendChangeOrientation() {
		screenHandler.post(new Runnable() {
			@Override
			public void run() {
				mScreenManager.changeOrientation();
			}
		});
	}

}
