/*
 * Adds one long time value to BaseData; constructors without an id use ID_NON, and the no-argument
 * constructor sets time to 0.
 */
package net.jallanor.util.data;

public class TimeData extends BaseData {
	private long mTime;

	public TimeData() {
		super(ID_NON);
		mTime = 0L;
	}

	public TimeData(long time) {
		super(ID_NON);
		setTime(time);
	}
	public TimeData(long id, long time) {
		super(id);
		setTime(time);
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}
}
