/*
 * Receives permission request results forwarded from the host Activity or screen.
 */
package net.jallanor.util.startup;

import androidx.annotation.NonNull;

public interface OnRequestPermissionsResultListener {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
