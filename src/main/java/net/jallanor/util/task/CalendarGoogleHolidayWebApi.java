/*
 * Fetches a public holiday calendar in iCalendar format and turns it into JSON for its WebApiTask
 * base. getServerUrl picks the feed for the device's default language from a static table, falling
 * back to the same feed as the ja entry. parseResponse reads the text line by line, builds one
 * object per VEVENT with its date and summary, and collects these objects in an array under
 * KEY_DATA.
 */
package net.jallanor.util.task;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

import net.jallanor.util.develop.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarGoogleHolidayWebApi extends WebApiTask {
    public static final String KEY_DATE = "date";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_DATA="data";
    /**
     * Keyed by language code as returned by Locale.getLanguage; only ja is registered.
     */
    static HashMap<String, HolidayRequestData> holidayRequests;

    static {
        holidayRequests = new HashMap<String, HolidayRequestData>();
        holidayRequests.put("ja", new HolidayRequestData("日本の祝日", "ja.japanese"));
    }

    /**
     * コンストラクタ
     *
     * @param context
     */
    public CalendarGoogleHolidayWebApi(Context context) {
        super(context);
    }

    @Override
    protected String getServerUrl() {
        String url = "";
        // Because the fallback address matches the ja entry, every language gets the same feed.
        String lang = Locale.getDefault().getLanguage();//例「ja」
        HolidayRequestData holiday = holidayRequests.get(lang);
        if (holiday != null) {
            url = holiday.getUrl();
        } else {
            url="https://calendar.google.com/calendar/ical/ja.japanese%23holiday%40group.v.calendar.google.com/public/basic.ics";
        }
        return url;
    }

    @Override
    protected JSONObject parseResponse(InputStream inputStream, String message) {
        // Lines are compared exactly, using the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        JSONObject holiday = null;
        try {
            String line;
            holiday = new JSONObject();
            JSONArray data = new JSONArray();
            JSONObject event = null;
            int index = 0;
            while ((line = br.readLine()) != null) {
                // Each VEVENT starts a new object, and its index in data follows the order of
                // events in the feed.
                if (line.equals("BEGIN:VEVENT")) {
                    event = new JSONObject();
                } else if (line.equals("END:VEVENT")) {
                    data.put(index, event);
                    index++;
                } else if(line.startsWith("DTSTART;VALUE=DATE:")){
                    event.put(KEY_DATE, line.substring(19, line.length()));
                } else if(line.startsWith("SUMMARY:")){
                    // The summary is stored under KEY_SUMMARY.
                    event.put(KEY_SUMMARY, line.substring(8, line.length()));
                }
            }
            // The array is stored under KEY_DATA.
            holiday.put(KEY_DATA, data);
            Debug.Develop(holiday.toString());
        } catch (IOException io) {
            io.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return holiday;
    }

    /**
     * Builds a feed address by placing a calendar identifier between a fixed prefix and a fixed
     * suffix.
     */
    static class HolidayRequestData {
        String holidayName;
        String url;
        private String URL_FORMAT_1 = "https://calendar.google.com/calendar/ical/";
        private String URL_FORMAT_2 = "%23holiday%40group.v.calendar.google.com/public/basic.ics";

        public HolidayRequestData(String holidayName, String lang) {
            this.holidayName = holidayName;
            this.url = URL_FORMAT_1+lang+URL_FORMAT_2;
        }
        public String getUrl(){
            return url;
        }
    }
}
