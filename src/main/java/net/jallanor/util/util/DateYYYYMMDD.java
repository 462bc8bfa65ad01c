/*
 * Formats epoch milliseconds as "yyyy/MM/dd HH:mm:ss" in the default time zone and stores the
 * result in mData.
 */
package net.jallanor.util.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateYYYYMMDD{
	public String mData;
	
	public static DateYYYYMMDD getDateString(long date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		DateYYYYMMDD mDateYYYYMMDD = new DateYYYYMMDD();
		mDateYYYYMMDD.mData = sdf.format(new Date(date));
		return mDateYYYYMMDD;
	}
}
