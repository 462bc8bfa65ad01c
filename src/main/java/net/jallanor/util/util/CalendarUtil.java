/*
 * Wraps a java.util.Calendar and mirrors its year-to-millisecond fields into public int fields so
 * the object can be passed as a Parcelable. Every mutator changes mCalendar first and then calls
 * syncFromCalendar, which keeps the fields in step. Assigning the public fields directly does not
 * update mCalendar. The month is 0-based like Calendar.MONTH, and the text methods add 1 to it.
 * Parceling writes the seven fields, and unparceling sets them onto a fresh Calendar in the
 * default time zone.
 */
package net.jallanor.util.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import net.jallanor.util.develop.Debug;

public class CalendarUtil implements Parcelable {
	public Calendar mCalendar;
	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMinute;
	public int mSecond;
	public int mMilliSecond;
		
	/**
	 * デフォルトコンストラクタ
	 */
	public CalendarUtil() {
		this(false);
	}

	/**
	 * When true, milliseconds are zeroed so the time is truncated to the whole second.
	 */
	public CalendarUtil(boolean notSetMSecond) {
		mCalendar = Calendar.getInstance();
		if (notSetMSecond) {
			mCalendar.set(Calendar.MILLISECOND, 0);
		}
		syncFromCalendar();
	}
	
	public CalendarUtil(long time, boolean notSetMSecond) {
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		if (notSetMSecond) {
			mCalendar.set(Calendar.MILLISECOND, 0);
		}
		syncFromCalendar();
	}

	/**
	 * month is 0-based. Calendar.getInstance starts at the current time, but every field from year
	 * down to millisecond is overwritten. Out-of-range values roll over when read back, so month
	 * 12 becomes month 0 of the next year.
	 */
	public CalendarUtil(int year, int month, int day, int hour, int minute, int second) {
		mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE, minute);
		mCalendar.set(Calendar.SECOND, second);
		mCalendar.set(Calendar.MILLISECOND, 0);
		syncFromCalendar();
	}

	
	/**
	 * Calendarの値をフィールドにコピーする
	 */
	void syncFromCalendar() {
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalendar.get(Calendar.MINUTE);
		mSecond = mCalendar.get(Calendar.SECOND);
		mMilliSecond = mCalendar.get(Calendar.MILLISECOND);
	}
	
	public void printDebug() {
		// Fields are not zero-padded, and month is shown 1-based.
		Debug.Develop("" + mYear + "/" + (mMonth + 1) + "/" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond + ":" + mMilliSecond);
	}
	
	public String printString() {
		return "" + mYear + "/" + (mMonth + 1) + "/" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond + ":" + mMilliSecond;
	}
	
	public String printOneWordString() {
		// Fixed-width, underscore-separated form. Year is 4 digits, month through second are 2
		// digits, and milliseconds are unpadded; a month index of 0 prints as "01".
		return String.format("%1$04d_%2$02d_%3$02d_%4$02d_%5$02d_%6$02d_%7$d", mYear, (mMonth + 1), mDay, mHour, mMinute, mSecond, mMilliSecond);
	}
	
	/**
	 * Calendar.add carries overflow into higher fields before the mirror fields are refreshed.
	 */
	public void add(int calendarType, int diff) {
		mCalendar.add(calendarType, diff);
		syncFromCalendar();
	}
	
	/**
	 * @see java.util.Calendar#get(int)
	 */
	public int get(int calendarType) {
		return mCalendar.get(calendarType);
	}

	/**
	 * @see java.util.Calendar#set(int, int)
	 */
	public void set(int calendarType, int value) {
		mCalendar.set(calendarType, value);
		syncFromCalendar();
	}

	/**
	 * @see java.util.Calendar#getTimeInMillis()
	 */
	public long getTimeInMillis() {
		return mCalendar.getTimeInMillis();
	}

	/**
	 * @see java.util.Calendar#setTimeInMillis(long)
	 */
	public void setTimeInMillis(long millis) {
		// The one-argument form truncates milliseconds by default.
		setTimeInMillis(millis, true);
	}
	
	/**
	 * @see java.util.Calendar#setTimeInMillis(long)
	 */
	public void setTimeInMillis(long millis, boolean notSetMSecond) {
		mCalendar.setTimeInMillis(millis);
		if (notSetMSecond) {
			mCalendar.set(Calendar.MILLISECOND, 0);
		}
		syncFromCalendar();
	}
	
	
	public static final Parcelable.Creator<CalendarUtil> CREATOR = new Parcelable.Creator<CalendarUtil>() {
		@Override
		public CalendarUtil createFromParcel(Parcel in) {
			return new CalendarUtil(in);
		}

		@Override
		public CalendarUtil[] newArray(int size) {
			return new CalendarUtil[size];
		}
	};

	/**
	 * The fields must be read first, because the Calendar is rebuilt from them.
	 */
	private CalendarUtil(Parcel in) {
		readFromParcel(in);
		
		mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.YEAR, mYear);
		mCalendar.set(Calendar.MONTH, mMonth);
		mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
		mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.set(Calendar.MINUTE, mMinute);
		mCalendar.set(Calendar.SECOND, mSecond);
		mCalendar.set(Calendar.MILLISECOND, mMilliSecond);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// The write order must match readFromParcel exactly.
		out.writeInt(mYear);
		out.writeInt(mMonth);
		out.writeInt(mDay);
		out.writeInt(mHour);
		out.writeInt(mMinute);
		out.writeInt(mSecond);
		out.writeInt(mMilliSecond);
	}

	public void readFromParcel(Parcel in) {
		mYear = in.readInt();
		mMonth = in.readInt();
		mDay = in.readInt();
		mHour = in.readInt();
		mMinute = in.readInt();
		mSecond = in.readInt();
		mMilliSecond = in.readInt();
	}
}
