/*
 * Base for screens hosted by a ScreenActivity. Lifecycle callbacks move a state through NON,
 * CREATE, CREATE_VIEW, RESUME, PAUSE and DESTROY; an unexpected order is logged as an error, but
 * the new state is still applied. Navigation methods forward push, replace and pop to the
 * activity, and the guarded overloads allow one request per resumed period through the navigating
 * flag, which onPause clears. Gallery and camera requests return through onActivityResult, which
 * routes each request code to a hook that subclasses can override. setActivity must run before any
 * method that uses the activity.
 */
package net.jallanor.util.screen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.jallanor.util.R;
import net.jallanor.util.activity.ScreenActivity;
import net.jallanor.util.app.UtilApplication;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.util.Functions;

/**
 * The default hooks return false or null or do nothing, so subclasses override only what they
 * need.
 */
public class BaseScreen {
    // ===========================================================
    // Constants
    // ===========================================================
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Request codes sent with the picker and camera intents and matched again in onActivityResult,
     * so each must be distinct.
     */
    private static final int REQUEST_CHOOSER_AUDIO = 3;
    private static final int REQUEST_CHOOSER_IMAGE = 1;

    /**
     * Preference key from which onActivityResult reads a captured image's URI string; an absent
     * entry reads as an empty string.
     */
    private static final String KEY_REQUEST_IMAGE_CAPTURE = "KEY_REQUEST_IMAGE_CAPTURE";

    /***
     * Lifecycle state of a screen
     */
    public enum STATE {
        /**
         * Listed in the order the lifecycle normally visits them; RESUME and PAUSE may alternate
         * before DESTROY.
         */
        NON, CREATE, CREATE_VIEW, RESUME, PAUSE, DESTROY
    }

    // ===========================================================
    // Constructors
    // ===========================================================
    public BaseScreen() {
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private View mRootView;

    /**
     * Null until setActivity is called; navigation, resources, strings and dialogs go through it.
     */
    private ScreenActivity mActivity;

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================



    public boolean isInheritanceView() {
        return false;
    }
    public void onInheritanceView(LayoutInflater inflater, View view) {
    }

    public View onChangeOrientation(LayoutInflater inflater) {
        return null;
    }

    /**
     * Starts at NON; each lifecycle method checks for the value it expects and then overwrites it.
     */
    STATE state = STATE.NON;
    // set once a navigation has been requested, cleared again on pause
    boolean navigating = false;

    // ===========================================================
    // Methods
    // ===========================================================
    private String getDirPath() {
        // Uses the public DCIM directory, creating it when absent, and returns its path only if it
        // is writable; otherwise it returns an empty string.
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(picturesDir != null){
            if(!picturesDir.exists()){
                picturesDir.mkdirs();
            }
            if(picturesDir.canWrite()){
                return picturesDir.getPath();
            }
        }
        return "";
    }


    /**
     * Names a JPEG after the current time to the second, registers it in the MediaStore images
     * table with that path, and returns the URI produced by the insert.
     */
    private Uri getPhotoFolderUri(){
        // 現在時間を取得
        long t = System.currentTimeMillis();
        Date date = new Date(t);
        // Two calls within the same second produce the same file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String photoFolderDir = format.format(date);

        // 画像一時保存場所を指定
        String photoDirectory = getDirPath();
        String fileName = "camera_" + photoFolderDir + ".jpg";
        // When getDirPath returns empty, the path becomes a slash followed by the file name.
        String path = photoDirectory + "/" + fileName;

        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, photoFolderDir);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, t);
        // The size is recorded only for a file that already exists; a new capture target has no
        // size yet.
        if(file.exists()){
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }
        return getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public int getColor(int resId) {
        // From API 23 the color is resolved through ContextCompat; older versions use the
        // Resources call, which takes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(mActivity, resId);
        } else {
            //noinspection deprecation
            return mActivity.getResources().getColor(resId);
        }
    }


    /**
     * show error dialog
     *
     * @param message
     */
    protected void showErrorDialog2(final int message) {
        showDialog(R.string.util_common_dialog_error_title, message);
    }

    /***
     * show a dialog if activity is valid
     *
     * @param title
     * @param message
     */
    protected void showDialog(final int title, final int message) {
        // Posted to the UI thread, so it can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, because the activity may start finishing after
                // the post; no dialog is shown in that case.
                if (!getActivity().isFinishing()) {
                    UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
                    dialog.create(title, message, R.string.util_common_ok, new NonOnClickListener());
                    dialog.show();
                }
            }
        });
    }



    /**
     * create
     */
    public void onCreate(Object param) {
        Debug.Develop("onCreate");

        // An unexpected state is only logged; the transition below still happens.
        if (state != STATE.NON) {
            Debug.Error("状態遷移異常 mState=" + state);
        }

        state = STATE.CREATE;
    }

    /**
     * @param param
     */
    public void onNewIntent(Intent param) {
        Debug.Develop("onNewIntent");
    }


    /**
     * create view
     */
    public View onCreateView(LayoutInflater inflater) {
        Debug.Develop("onCreateView");

        // Subclasses that return their own view without calling this method leave the state at
        // CREATE.
        if (state != STATE.CREATE) {
            Debug.Error("状態遷移異常 mState=" + state);
        }

        state = STATE.CREATE_VIEW;
        return null;
    }

    /**
     * onStart
     */
    public void onStart() {
        Debug.Develop("onStart");
    }


    /**
     * onStop
     */
    public void onStop() {
        Debug.Develop("onStop");
    }

    public void setRootView(View view) {
        mRootView = view;
    }
    public View getRootView() {
        return mRootView;
    }

    /**
     * resume
     */
    public void onResume() {
        Debug.Develop("onResume");

        // CREATE is accepted too, which covers screens whose onCreateView does not call this one.
        if (state != STATE.CREATE_VIEW && state != STATE.PAUSE && state != STATE.CREATE) {
            Debug.Error("状態遷移異常 mState=" + state);
        }

        state = STATE.RESUME;
    }

    public void onPause() {
        Debug.Develop("onPause");

        if (state != STATE.RESUME) {
            Debug.Error("状態遷移異常 mState=" + state);
        }

        state = STATE.PAUSE;

        // Clearing the flag here lets the screen navigate again after it is resumed.
        navigating = false;
    }

    public void onDestroy() {
        Debug.Develop("onDestroy");

        // Destroying from any state other than PAUSE is logged; the state still becomes DESTROY.
        if (state != STATE.PAUSE) {
            Debug.Error("状態遷移異常 mState=" + state);
        }

        state = STATE.DESTROY;
    }

    /**
     * event handler
     *
     * @param event
     */
    public void onEvent(Object event) {
        Debug.Develop("onEvent");
    }


    /**
     * push
     *
     * @param screenId
     */
    public void push(int screenId) {
        // This overload calls the activity directly, without checking or setting navigating.
        mActivity.push(screenId, null, 0);
    }

    /**
     * push
     *
     * @param screenId
     */
    public void push(int screenId, Object param) {
        push(screenId, param, 0);
    }
    /**
     * push
     *
     * @param screenId
     */
    public void push(int screenId, Object param, int option) {
        // The first request sets navigating, and later guarded push, replace or pop calls are
        // ignored until onPause; a double tap that calls this twice pushes one screen.
        if (!navigating) {
            mActivity.push(screenId, param, option);
            navigating = true;
        }
    }


    /**
     * replace
     *
     * @param screenId
     */
    public void replace(int screenId) {
        // Calls the activity without the navigating guard that the two-argument overload applies.
        mActivity.replace(screenId, null);
    }

    /**
     * replace
     *
     * @param screenId
     */
    public void replace(int screenId, Object param) {
        if (!navigating) {
            mActivity.replace(screenId, param);
            navigating = true;
        }
    }

    /**
     * pop
     */
    public void pop() {
        // Pops without setting a result and without the navigating guard.
        mActivity.pop();
    }

    /**
     * pop
     */
    public void pop(Object param) {
        // The result is handed to the activity before the pop, so it is already set when the
        // screen leaves.
        if (!navigating) {
            // set result
            setResult(param);
            // pop
            mActivity.pop();
            navigating = true;
        }
    }

    /**
     * result
     *
     * @param code
     * @param param
     */
    public void onResult(int code, Object param) {
        Debug.Develop("onResult onResult=" + code);
    }


    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public ScreenActivity getActivity() {
        return mActivity;
    }

    protected void onImagePicked(boolean result, Uri imageUri) {
    }

    protected void onImageCaptured(boolean result, Uri imageUri) {
    }

    protected void onAudioPicked(boolean result, Uri audioUri) {
    }

    public void setActivity(ScreenActivity screen) {
        mActivity = screen;
    }

    public void setResult(Object result) {
        mActivity.setResult(result);
    }


    public STATE getState() {
        return state;
    }

    /**
     * analytics
     *
     * @param name
     */
    public void sendAnalyticsScreen(String name) {
        // The application object must be a UtilApplication; any other class makes the cast throw a
        // ClassCastException.
        UtilApplication app = ((UtilApplication) getActivity().getApplication());
        app.sendAnalyticsScreen(name);
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than the three constants are ignored here.
        if (requestCode == REQUEST_CHOOSER_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result with no intent data invokes no callback at all.
                if (data != null) {
                    Uri uri = data.getData();
                    onImagePicked(true, uri);
                }
            } else {
                onImagePicked(false, null);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The captured image's location comes from the default preferences rather than
                // from the returned intent.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String path = prefs.getString(KEY_REQUEST_IMAGE_CAPTURE, "");
                Uri uri = Uri.parse(path);
                onImageCaptured(true, uri);
            } else {
                onImageCaptured(false, null);
            }
        } else if (requestCode == REQUEST_CHOOSER_AUDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    onAudioPicked(true, uri);
                }
            } else {
                onAudioPicked(false, null);
            }
        }
    }

    public void startPickUpAudio() {
        // Opens a picker filtered by MIME type under the audio request code; the choice comes back
        // through onActivityResult to onAudioPicked.
        Functions function = new Functions(getActivity());
        function.startGallery(getActivity(), REQUEST_CHOOSER_AUDIO, "audio/*");
    }

    public void startPickUpImage() {
        Functions function = new Functions(getActivity());
        function.startGallery(getActivity(), REQUEST_CHOOSER_IMAGE, "image/*");
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
    }
    public Resources getResources() {
        return mActivity.getResources();
    }
    /**
     * The key, motion and back handlers return false, meaning this screen did not consume the
     * event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }
    public boolean onBackPressed() {
        return false;
    }
}
