/*
 * Keeps a map from character strings to CharSetting entries (angle and x/y offsets), filled by
 * addSetting or from JSON and read back by getSetting. readCharaSetting loads only when the
 * "version" field equals VERSION, turning each element of the "data" array into an entry keyed by
 * its "char" value.
 */
package net.jallanor.util.glview.sprite.textedit;

import java.util.HashMap;

import net.jallanor.util.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharSettingManager implements Cloneable{
    private HashMap<String, CharSetting> mCharSettingMap;

    private static int VERSION = 1;
    private static String KEY_VERSION = "version";
    private static String KEY_DATA = "data";
    private static String KEY_CHARA = "char";
    private static String KEY_ANGLE = "angle";
    private static String KEY_X = "x";
    private static String KEY_Y = "y";
    public CharSettingManager(){
        mCharSettingMap = new HashMap<String, CharSetting>();
    }
    public void addSetting(String key, CharSetting setting){
        mCharSettingMap.put(key, setting);
    }
    public CharSetting getSetting(String key){
        return mCharSettingMap.get(key);
    }
    @Override
    public CharSettingManager clone(){
        CharSettingManager obj = null;
        try {
            obj = (CharSettingManager)super.clone();
            // Copying the map lets the clone gain or replace settings without changing this
            // manager, though both still share the same CharSetting objects.
            obj.mCharSettingMap = (HashMap<String, CharSetting>) mCharSettingMap.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
    public void readCharaSetting(JSONObject json){
        try {
            // A differing version leaves the map unchanged; on a JSONException, entries read
            // before the failure stay in the map.
            if(json.getInt(KEY_VERSION) == VERSION){
                JSONArray jsonArray = json.getJSONArray(KEY_DATA);
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String key = JSONUtil.getJSONString(jsonObject, KEY_CHARA);
                    float angle = JSONUtil.getJSONFloat(jsonObject, KEY_ANGLE);
                    float x = JSONUtil.getJSONFloat(jsonObject, KEY_X);
                    float y = JSONUtil.getJSONFloat(jsonObject, KEY_Y);
                    CharSetting charSetting = new CharSetting(key, angle, x, y);
                    // put replaces any earlier entry with the same key, so a later duplicate wins.
                    mCharSettingMap.put(key, charSetting);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
