/*
 * Hosts the editor's screen stack, which the base ScreenActivity builds from the integer IDs below
 * through getScreen, starting from the ID that onInitCreateScreenID returns. If the terms were
 * agreed and the permission check returns 0, it opens the main editor screen at once. Otherwise it
 * shows the startup screen, which ends in setupOK or setupNG. setUpOKImp is the shared setup step,
 * and it is what lets the ad-check runnable start scheduling. The file and folder pickers store
 * one callback in mOnUriFile, which onActivityResult then answers.
 */
package net.jallanor.binaryeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Calendar;

import net.jallanor.binaryeditor.screen.AdsHideScreen;
import net.jallanor.binaryeditor.screen.BinaryEditScreen;
import net.jallanor.binaryeditor.screen.ColorSettingScreen;
import net.jallanor.binaryeditor.screen.EditMenuScreen;
import net.jallanor.binaryeditor.screen.FileMenuScreen;
import net.jallanor.binaryeditor.screen.OssScreen;
import net.jallanor.binaryeditor.screen.ResetSettingScreen;
import net.jallanor.binaryeditor.screen.SettingScreen;
import net.jallanor.binaryeditor.screen.ShortCutSettingScreen;
import net.jallanor.binaryeditor.screen.TermOfServiceScreen;
import net.jallanor.binaryeditor.screen.ToolListScreen;
import net.jallanor.binaryeditor.screen.WindowListScreen;
import net.jallanor.binaryeditor.screen.fileexplore.FileExploreScreen;
import net.jallanor.binaryeditor.startup.CustomPermissionAgree;
import net.jallanor.binaryeditor.startup.CustomStartUpScreen;
import net.jallanor.binaryeditor.util.AdMobUtil;
import net.jallanor.binaryeditor.util.AdsPreferenceUtil;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.activity.ScreenActivity;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.screen.BaseScreen;
import net.jallanor.util.screen.NonScreen;
import net.jallanor.util.startup.PersonalizedManager;

public class MainActivity extends ScreenActivity {
	ViewGroup rootView;
	/**
	 * Holds one pending picker callback; each new request overwrites it and it is not cleared
	 * after a result.
	 */
	private OnUriFile mOnUriFile;
	/**
	 * Set only when getScreen builds the main screen, so it stays null until then, and onNewIntent
	 * depends on that.
	 */
	private BinaryEditScreen mBinaryEditScreen;

	private PreferenceDataUtil mPreferenceDataUtil;
	private LinearLayout mLinearLayout;

	// ＡｄＭｏｂ
	private CheckAdMobShowRunnable mCheckAdMobShowRunnable;

	/**
	 * Screen IDs passed to getScreen; they are not ordered by value, and any ID not listed makes
	 * getScreen return null.
	 */
	public static final int SCREEN_ID_SETTING = 0;
	public static final int SCREEN_ID_NON = 2;
	public static final int SCREEN_ID_MAIN = 3;
	public static final int SCREEN_ID_OSS = 1;
	public static final int SCREEN_ID_START_UP = 4;
	public static final int SCREEN_ID_MENU_FILE = 10;
	public static final int SCREEN_ID_MENU_SELECT_FILE = 11;
	public static final int SCREEN_ID_MENU_SELECT_FOLDER = 12;
	public static final int SCREEN_ID_MENU_EDIT = 20;
	public static final int SCREEN_ID_MENU_TOOL = 30;
	public static final int SCREEN_ID_MENU_WINDOW = 40;
	public static final int SCREEN_ID_ADS_HIDE = 60;
	public static final int SCREEN_ID_SETTING_TERM_OF_SERVICE = 50;
	public static final int SCREEN_ID_SETTING_SHORT_CUT = 51;
	public static final int SCREEN_ID_SETTING_COLOR = 52;
	public static final int SCREEN_ID_SETTING_RESET = 54;
	
	private FrameLayout mAdMobLayout;

	/**
	 * Shows ads unless an ad-free period is active; during that period it keeps re-posting itself
	 * on the main looper until the period ends.
	 */
	private class CheckAdMobShowRunnable implements Runnable{
		private Handler mHandler;
		private Activity mActivity;
		private AdsPreferenceUtil mAdsPreferenceUtil;
		/**
		 * Stays false until setUpOKImp runs, so start() calls made earlier, such as from onResume
		 * at launch, do nothing.
		 */
		private boolean mSetUpComplete = false;

		public CheckAdMobShowRunnable(Activity activity) {
			mActivity = activity;
			mHandler = new Handler(MainActivity.this.getMainLooper());
			mAdsPreferenceUtil = new AdsPreferenceUtil(mActivity);
		}

		@Override
		public void run() {
			// Once ads start, the runnable does not post itself again; only start() called from
			// onResume or stopAdMob puts it back on the queue.
			if(!mAdsPreferenceUtil.isAdsHideInTime()){
				// AdMob表示
				AdMobUtil.getInstance().init(mActivity, mAdMobLayout, null);
				AdMobUtil.getInstance().startAdMob();
			}
			else{
				start();
			}
		}

		public void setSetUpComplete(){
			mSetUpComplete = true;
			start();
		}

		public void start(){
			if(mSetUpComplete){
				// Removing any pending post first keeps at most one run queued, even when start()
				// is called from several places.
				mHandler.removeCallbacks(this);
				// Waits until the stored hide time plus 100 ms. For example, a hide time 5000 ms
				// ahead gives a delay of 5100, and a hide time already past gives 100, so the
				// check runs again almost at once.
				long time = mAdsPreferenceUtil.getHideTime() - Calendar.getInstance().getTimeInMillis();
				if(time > 0){
					time += 100;
				}
				else{
					time = 100;
				}
				mHandler.postDelayed(this, time);
			}
		}
	}

	private void setUpOKImp(){
		// Resets preferences to defaults when the stored init version is older than VERSION_CODE.
		// With VERSION_CODE 26, a stored 25 triggers the reset and a stored 26 does not.
		if(mPreferenceDataUtil.GetInitVersion() < BuildConfig.VERSION_CODE){
			mPreferenceDataUtil.setUpDefault();
		}
		loadPresetBackgroundImage();
		// Must come after the preference setup, since it is what lets the ad runnable begin
		// scheduling.
		mCheckAdMobShowRunnable.setSetUpComplete();
	}

	@Override
	public BaseScreen getScreen(final int screenId) {
		BaseScreen screen = null;
		switch (screenId) {
			case SCREEN_ID_SETTING:{
				screen = new SettingScreen();
				break;
			}
			case SCREEN_ID_OSS:{
				screen = new OssScreen();
				break;
			}
			case SCREEN_ID_NON: {
				screen = new NonScreen();
				break;
			}
			case SCREEN_ID_START_UP:{
				// 起動時権限確認
				screen = new CustomStartUpScreen();
				break;
			}
			case SCREEN_ID_MAIN:{
				// 最初に表示する処理
				mBinaryEditScreen = new BinaryEditScreen();
				// Keeps a reference to the main screen so onNewIntent can pass it files opened
				// from other apps.
				screen = mBinaryEditScreen;
				break;
			}
			// ファイル選択
			case SCREEN_ID_MENU_FILE:{
				screen = new FileMenuScreen();
				break;
			}
			// The file and folder selection IDs both use the same explorer screen class.
			case SCREEN_ID_MENU_SELECT_FILE:
			case SCREEN_ID_MENU_SELECT_FOLDER:{
				screen = new FileExploreScreen();
				break;
			}
			case SCREEN_ID_MENU_EDIT:{
				screen = new EditMenuScreen();
				break;
			}
			case SCREEN_ID_MENU_TOOL:{
				screen = new ToolListScreen();
				break;
			}
			case SCREEN_ID_MENU_WINDOW:{
				screen = new WindowListScreen();
				break;
			}
			case SCREEN_ID_ADS_HIDE:{
				screen = new AdsHideScreen();
				break;
			}
			case SCREEN_ID_SETTING_TERM_OF_SERVICE:{
				screen = new TermOfServiceScreen();
				break;
			}
			case SCREEN_ID_SETTING_SHORT_CUT:{
				screen = new ShortCutSettingScreen();
				break;
			}
			case SCREEN_ID_SETTING_COLOR:{
				screen = new ColorSettingScreen();
				break;
			}
			case SCREEN_ID_SETTING_RESET:{
				screen = new ResetSettingScreen();
				break;
			}
		}
		return screen;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent resultData){
		// Both the file request and the folder request use this one request code, so a result
		// cannot tell which picker sent it. The stored callback takes either kind.
		if(requestCode == 65520){
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = resultData.getData();
				if(mOnUriFile != null){
					mOnUriFile.onSelectUriFile(uri);
				}
			}
			else{
				if(mOnUriFile != null){
					mOnUriFile.onSelectCancelFile();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	protected void onDestroy() {
		// Runs before the runnable and the ad are torn down. Removing the callback stops a delayed
		// post from running after the activity is gone.
		new AdsPreferenceUtil(this).verifyTime();
		mCheckAdMobShowRunnable.mHandler.removeCallbacks(mCheckAdMobShowRunnable);
		AdMobUtil.destroy();
		super.onDestroy();
	}

	@Override
	public void onInit() {
		setContentView(R.layout.main_activity);
		mLinearLayout = (LinearLayout)findViewById(R.id.activity_main_root);

		// The debug flags are set before the preference helper and the ad runnable are created.
		Debug.FORCE_ENABLE = MainConfig.TEST;
		Debug.PRINT_FILE = false;
		mPreferenceDataUtil = new PreferenceDataUtil(this);

		// AdMob関連処理
		mCheckAdMobShowRunnable = new CheckAdMobShowRunnable(this);
		mAdMobLayout = (FrameLayout)findViewById(R.id.activity_main_over_layout);
	}

	@Override
	public int onInitCreateScreenID() {
		int result = SCREEN_ID_START_UP;
		PersonalizedManager manager = new PersonalizedManager(getApplicationContext());
		// 同意していたら最初の処理に移行
		if(manager.isTermsOfServiceAgree()){
			CustomPermissionAgree agree = new CustomPermissionAgree(this, null, null);
			// Skips the startup screen only when both the terms and the permission check pass;
			// setup then runs right away instead of through setupOK.
			if(agree.checkPermission(agree.getPermissionList()) == 0) {
				setUpOKImp();
				result = SCREEN_ID_MAIN;
			}
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//　外部アプリからの呼び出し
		if(intent != null){
			Uri uri = intent.getData();
			// If the main screen has not been built yet, such as during the startup screen, the
			// incoming URI is dropped. getData() may return null, and that null is passed on as
			// is.
			if(mBinaryEditScreen != null){
				mBinaryEditScreen.onNewFileLoad(uri);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdMobUtil.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdMobUtil.getInstance().onResume();
		// Before setup completes, this call does nothing.
		mCheckAdMobShowRunnable.start();
	}
	/**
	 * Opens the system picker for openable documents of any type. The result arrives in
	 * onActivityResult.
	 */
	public void requestOpenUriFile(OnUriFile onUriFile){
		mOnUriFile = onUriFile;
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(intent,65520);
	}

	/**
	 * Opens the system folder-tree picker. Its result comes back through the same request code and
	 * callback as requestOpenUriFile.
	 */
	public void requestSelectUriFolder(OnUriFile onUriFile){
		mOnUriFile = onUriFile;
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		startActivityForResult(intent,65520);
	}

	@Override
	public void setupNG() {
		UtilAlertDialog utilAlertDialog = new UtilAlertDialog(MainActivity.this);
		utilAlertDialog.create(R.string.util_common_dialog_permission_title,
				R.string.util_common_dialog_permission_msg,
				R.string.util_common_dialog_permission_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
		utilAlertDialog.show();
	}

	@Override
	public void setupOK() {
		// Replaces the startup screen with the main screen and passes along the launch intent
		// before setup runs.
		getTopScreen().replace(SCREEN_ID_MAIN, getIntent());
		setUpOKImp();
	}

	@Override
	public void showEndDialog() {
		UtilAlertDialog utilAlertDialog = new UtilAlertDialog(MainActivity.this);
		utilAlertDialog.create(R.string.util_common_dialog_end_title,
				R.string.util_common_dialog_end_msg,
				R.string.util_common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}, R.string.util_common_cancel, new NonOnClickListener());
		utilAlertDialog.show();
	}

	public void stopAdMob(){
		// Tears down the current ad and then restarts the timed check, so ads return once the hide
		// time has passed.
		AdMobUtil.destroy();
		mCheckAdMobShowRunnable.start();
	}

	@Override
	protected LinearLayout getBackgroundLayout() {
		return mLinearLayout;
	}

	@Override
	protected Bitmap getBackgroundBitmap() {
		// Reads the bitmap through a fresh preference helper instead of the mPreferenceDataUtil
		// field.
		return new PreferenceDataUtil(this).getBackGroundImage();
	}

	@Override
	protected void onBackgroundImageLoaded(final Bitmap bitmap) {
		mPreferenceDataUtil.setBackGroundImage(bitmap);
	}

	@Override
	public ViewGroup onCreateContainerView() {
		// Uses the same view id as the background layout, so screens and the background share one
		// root view.
		rootView = (ViewGroup)findViewById(R.id.activity_main_root);
		return rootView;
	}

	@Override
	public void onInitEnd(int result) {
		// Any non-zero result triggers the same setup step as setupOK.
		if(result != 0){
			setUpOKImp();
		}
	}
	/**
	 * Callback for the system picker result, set by requestOpenUriFile or requestSelectUriFolder.
	 */
	public interface OnUriFile{
		void onSelectUriFile(Uri uri);
		void onSelectCancelFile();
	}
}
