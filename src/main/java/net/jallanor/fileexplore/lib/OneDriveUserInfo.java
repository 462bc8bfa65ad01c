/*
 * Holds four user fields read from a JSON object. Each field is read in its own try block, so a
 * missing or wrongly typed key sets only that field to null. The object passed in must be
 * non-null.
 */
package net.jallanor.fileexplore.lib;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveUserInfo {
    private String mDisplayName;
    private String mMail;
    private String mID;
    private String mUserPrincipalName;

    public OneDriveUserInfo(JSONObject json) {
        setResponseJson(json);
    }

    public void setResponseJson(JSONObject json) {
        try {
            mDisplayName = json.getString("displayName");
        } catch (JSONException ex) {
            mDisplayName = null;
        }

        try {
            // isNull is checked first, so a key that is absent or holds JSON null gives Java null
            // without going through getString.
            mMail = json.isNull("mail") ? null : json.getString("mail");
        } catch (JSONException ex) {
            mMail = null;
        }

        try {
            mID = json.getString("id");
        } catch (JSONException ex) {
            mID = null;
        }

        try {
            mUserPrincipalName = json.getString("userPrincipalName");
        } catch (JSONException ex) {
            mUserPrincipalName = null;
        }
    }

    public String getDisplayName(){
        return mDisplayName;
    }

    public String getID(){
        return mID;
    }

    public String getMail(){
        return mMail;
    }

    public String getUserPrincipalName(){
        return mUserPrincipalName;
    }
}
