/*
 * Carries the row ID of a stored record, where ID_NON (-1) marks a record not yet inserted.
 */
package net.jallanor.util.data;

public class BaseData {
	public static final long ID_NON = -1;
	private long mId;

	public BaseData(long id) {
		mId = id;
	}

	public long getID() {
		return mId;
	}

	public boolean isNewData() {
		return (mId == ID_NON);
	}

	public void setID(long id) {
		mId = id;
	}
}
