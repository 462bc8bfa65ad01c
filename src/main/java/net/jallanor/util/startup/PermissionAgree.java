/*
 * Consent step that asks for the permissions named by getPermissionList. show registers this
 * object as the host's permission-result listener and then calls requestPermission. If everything
 * is already granted it reports ok at once; otherwise the system dialog opens, and
 * onRequestPermissionsResult reports ok or ng when the answer comes back.
 */
package net.jallanor.util.startup;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import net.jallanor.util.develop.Debug;

public abstract class PermissionAgree extends BaseAgree implements OnRequestPermissionsResultListener {

    /**
     * Request code passed to requestPermissions; results carrying any other code are ignored.
     */
    private int REQUEST_CODE_PERMISSION = 0xFF00;

    public PermissionAgree(Activity activity, BaseAgreeActionInterface baseAgreeActionInterface, BaseAgreeResultInterface baseAgreeResultInterface) {
        super(activity, baseAgreeActionInterface, baseAgreeResultInterface);
    }

    /**
     * Stops at the first permission that is not granted and returns its result; a null or empty
     * array returns PERMISSION_GRANTED.
     */
    public int checkPermission(String[] permission) {

        int permissionLevel = PackageManager.PERMISSION_GRANTED;

        if (permission != null) {
            for (int i = 0; i < permission.length; i++) {
                permissionLevel = ContextCompat.checkSelfPermission(getActivity(), permission[i]);
                if (permissionLevel != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        }

        return permissionLevel;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {

            boolean isAllGranted = grantResults.length > 0;

            // An empty result array, which the platform sends when the request is cancelled,
            // counts as not granted here.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                Debug.Develop("onRequestPermissionsResult:GRANTED");
                getResultInterface().ok();
            } else {
                Debug.Develop("onRequestPermissionsResult:DENYED");
                getResultInterface().ng();
            }
        }
    }

    /**
     * Returns true when nothing has to be asked, including on versions below M; false means a
     * request was started and the answer arrives later through onRequestPermissionsResult.
     */
    public boolean requestPermission(String[] permission) {

        boolean isAllGranted = true;

        // 6.0未満の場合は何もしない.
        // 6.0以上で未許可の場合は許可を要求する.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission(permission) != PackageManager.PERMISSION_GRANTED) {

                getActivity().requestPermissions(permission, REQUEST_CODE_PERMISSION);
                isAllGranted = false;
            }
        }

        return isAllGranted;
    }


    abstract public String[] getPermissionList();

    @Override
    public void show() {
        String[] permissionList = getPermissionList();

        // The listener is set before the request, so the result never arrives while no listener is
        // in place.
        getActionInterface().setOnRequestPermissionsResultListener(this);

        if (requestPermission(permissionList)) {
            // already granted
            getResultInterface().ok();
        }
    }
}
