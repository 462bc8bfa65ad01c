/*
 * Lets a consent step receive the host's permission request results.
 */
package net.jallanor.util.startup;

public interface BaseAgreeActionInterface {
    void setOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener);
}
