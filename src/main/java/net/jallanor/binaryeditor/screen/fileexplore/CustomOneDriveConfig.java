/*
 * Supplies the OneDrive client ID, redirect URI and scope to the base config through three
 * overridden getters, with the redirect URI and scope URL-encoded by the constructor.
 */
package net.jallanor.binaryeditor.screen.fileexplore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.jallanor.fileexplore.lib.OneDriveConfig;

/**
 * OneDriveConfig类的定制版
 */
public class CustomOneDriveConfig extends OneDriveConfig {
    public static final String MS_CLIENT_ID = "YOUR_MS_CLIENT_ID";
    public static String MS_REDIRECT = "https://login.microsoftonline.com/common/oauth2/nativeclient";
    public static String MS_SCOPE = "User.Read User.ReadWrite Sites.ReadWrite.All Files.ReadWrite.All offline_access";

    /**
     * Encodes the static redirect URI and scope as UTF-8 and writes the results back into those
     * fields, so the getters return the encoded forms.
     */
    public CustomOneDriveConfig() {
        try {
            MS_REDIRECT = URLEncoder.encode(MS_REDIRECT, "UTF-8");
            MS_SCOPE = URLEncoder.encode(MS_SCOPE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getClientId() {
        return MS_CLIENT_ID;
    }

    @Override
    protected String getRedirectUri() {
        return MS_REDIRECT;
    }

    @Override
    protected String getScope() {
        return MS_SCOPE;
    }
}
