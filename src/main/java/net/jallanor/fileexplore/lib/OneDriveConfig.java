/*
 * Holds one app-supplied configuration object whose subclass provides scope, client ID and
 * redirect URI. The static getters delegate to it, so setInstance must run before any token
 * request builds its body.
 */
package net.jallanor.fileexplore.lib;

public abstract class OneDriveConfig {
    private static OneDriveConfig mOneDriveConfig;
    public static final int MS_VERSION = 1;
    private static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static OneDriveConfig getInstance() {
        return mOneDriveConfig;
    }

    /**
     * Replaces the shared instance; the getters always read whichever one is current.
     */
    public static void setInstance(OneDriveConfig oneDriveConfig) {
        mOneDriveConfig = oneDriveConfig;
    }

    protected abstract String getScope();

    protected abstract String getClientId();

    protected abstract String getRedirectUri();

    public static String getMsReDirect() {
        return mOneDriveConfig.getRedirectUri();
    }

    public static String getMsClientID() {
        return mOneDriveConfig.getClientId();
    }

    public static String getMsScope() {
        return mOneDriveConfig.getScope();
    }
}
