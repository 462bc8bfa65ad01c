/*
 * Splits a millisecond count into hours, minutes, seconds and milliseconds, and adds them back
 * together.
 */
package net.jallanor.util.util;

public class TimeHHMMSSmm {
	public int mHours;
	public int mMinutes;
	public int mSeconds;
	public int mMillisecond;

	public TimeHHMMSSmm() {
		
	}

	static public TimeHHMMSSmm getTimeString(int ms) {

		TimeHHMMSSmm me = new TimeHHMMSSmm();
		me.mMillisecond = ms;

		// 3,723,456 ms gives 3723 s and 456 ms, then 62 min and 3 s, then 1 h and 2 min; a
		// negative input gives parts that are negative or zero.
		me.mSeconds = me.mMillisecond / 1000;
		me.mMillisecond -= me.mSeconds * 1000;

		me.mMinutes = me.mSeconds / 60;
		me.mSeconds -= me.mMinutes * 60;
		
		me.mHours = me.mMinutes / 60;
		me.mMinutes -= me.mHours * 60;

		return me;
	}

	public TimeHHMMSSmm(int iHours, int iMinutes, int iSeconds, int iMsec) {
		mHours = iHours;
		mMinutes = iMinutes;
		mSeconds = iSeconds;
		mMillisecond = iMsec;
	}

	public int getMillisecond() {
		// The total fits in an int only up to 2,147,483,647 ms, about 596 h 31 min.
		int temp=mHours*60 + mMinutes;
		temp *=60;
		temp += mSeconds;
		temp *= 1000;
		temp += mMillisecond;

		return temp;
	}

}
