/*
 * Persists OneDrive sign-in data in SharedPreferences. One shared file holds the list of account
 * names as a JSON array string. Each account gets its own file, named by a prefix plus the
 * account, holding its access token, refresh token and user id. Changes to the account list load
 * the list, edit it in memory and write it back whole.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OneDrivePreference
{
	private static final String KEY_REFRESH_TOKEN = "refreshtoken";
	private static final String KEY_ACCESS_TOKEN = "accesstoken";
	private static final String KEY_USER_ID = "userid";
	private static final String KEY_ACCOUNT_LIST = "account_list";

    /**
     * Per-account file names append the account to this prefix, so each account's tokens live in a
     * separate file.
     */
    private static final String SAVE_FILE_NAME_PREFIX = "ms_access_toke";
	private static final String SAVE_FILE_NAME_ACCOUNT = "ms_access_account";
    private Context mContext;

	public OneDrivePreference(Context context)
	{
		this.mContext = context;
	}

	/**
	 * アカウント保存リクエスト
	 *
	 * @param list
     */
	private void saveAccountImp(ArrayList<String> list)
	{
		// Replaces the stored list entirely; commit writes synchronously before returning.
		JSONArray jsonarray = new JSONArray();
		for(int nPos=0; nPos<list.size(); nPos++){
			String temp = list.get(nPos);
			jsonarray.put(temp);
		}

		SharedPreferences preferencesaccount = mContext.getSharedPreferences(SAVE_FILE_NAME_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencesaccount.edit();
		editor.putString(KEY_ACCOUNT_LIST, jsonarray.toString());
		editor.commit();
	}

	/**
	 * アカウント削除リクエスト
	 * @param account
	 */
	public void deleteAccount(String account)
	{
		boolean isSave = false;
		ArrayList<String> list = this.loadAccount();
		// Removes only the first matching entry, and writes nothing when the account is absent.
		for(int nPos=0; nPos<list.size(); nPos++){
			String temp = list.get(nPos);
			if(temp.equals(account)){
				list.remove(nPos);
				isSave = true;
				break;
			}
		}
		if(isSave==true){
			this.saveAccountImp(list);
		}
	}

	/**
	 * 保存済みのアクセストークンを取得する
	 *
	 * @param account	アカウント
	 * @return		アクセストークンが返る
	 */
	public String getAccessTokenFromPreference(String account)
	{
		SharedPreferences preference = mContext.getSharedPreferences(SAVE_FILE_NAME_PREFIX + account, Context.MODE_PRIVATE);
		// An account with nothing stored yields an empty string rather than null; the refresh
		// token and user id getters behave the same way.
		return preference.getString(KEY_ACCESS_TOKEN, "");
	}

	public String getRefreshTokenFromPreference(String account)
    {
        SharedPreferences preference = mContext.getSharedPreferences(SAVE_FILE_NAME_PREFIX + account, Context.MODE_PRIVATE);
        return preference.getString(KEY_REFRESH_TOKEN, "");
    }

    public String getUserID(String account)
    {
        SharedPreferences preference = mContext.getSharedPreferences(SAVE_FILE_NAME_PREFIX + account, Context.MODE_PRIVATE);
        return preference.getString(KEY_USER_ID, "");
    }

	/**
	 * 保存済みのアカウントを読み込む
	 *
	 * @return 			アカウントリストが返る
	 */
	public ArrayList<String> loadAccount()
	{
		ArrayList<String> list = new ArrayList<String>();

		JSONArray jsonarray = new JSONArray();
		SharedPreferences preferencesaccount = mContext.getSharedPreferences(SAVE_FILE_NAME_ACCOUNT, Context.MODE_PRIVATE);
		// With no stored list, the default "[]" parses to an empty list; on a parse failure the
		// error is logged and the accounts read before it are returned.
		String jsonstring = preferencesaccount.getString(KEY_ACCOUNT_LIST, jsonarray.toString());
		try
		{
			jsonarray = new JSONArray(jsonstring);
			for(int nPos=0; nPos<jsonarray.length(); nPos++){
				String account = jsonarray.getString(nPos);
				list.add(account);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}

	public OneDriveClient loadOneDriveClientFromPreference(String account)
    {
    	String refreshToken = getRefreshTokenFromPreference(account);
        String userID = this.getUserID(account);
        // Only the refresh token and user id are restored; the access token saved by
        // saveOneDriveClientToPreference is not put back into the client.
        OneDriveClient client = new OneDriveClient();
        client.setRefreshToken(refreshToken);
        client.setUserID(userID);
    	return client;
    }

	/**
	 * アカウントを保存する
	 *
	 * @param account
	 */
	public void saveAccount(String account)
	{
		ArrayList<String> list = this.loadAccount();
		boolean isSave = false;
		for(int nPos=0; nPos<list.size(); nPos++){
			String temp = list.get(nPos);
			if(temp.equals(account)){
				isSave = true;
				break;
			}
		}
		// Nothing is written when the account is already listed; a new account is added at the end
		// of the list.
		if(isSave==false){
			list.add(account);
			this.saveAccountImp(list);
		}
	}

    /**
     * ユーザーアクセスを保存するため
     *
     * @param oneDriveClient	保存するクライアント
     * @param account			アカウント
     */
    public void saveOneDriveClientToPreference(OneDriveClient oneDriveClient, String account)
    {
        SharedPreferences preference = mContext.getSharedPreferences(SAVE_FILE_NAME_PREFIX + account, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // All three values are written together in one commit, overwriting any earlier values
        // stored for this account.
        editor.putString(KEY_ACCESS_TOKEN, oneDriveClient.getAccessToken());
        editor.putString(KEY_REFRESH_TOKEN, oneDriveClient.getRefreshToken());
        editor.putString(KEY_USER_ID, oneDriveClient.getUserID());
        editor.commit();
    }
}
