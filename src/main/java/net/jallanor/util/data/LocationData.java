/*
 * Holds a timestamped point whose latitude and longitude are kept as integers scaled by one
 * million (microdegrees) and converted back to degrees on read. It turns the point into an Android
 * Geocoder Address and builds display strings from it. It compares two points either exactly on
 * the integers or within a distance from Location.distanceBetween. As a Parcelable, only the two
 * coordinates are written and read, longitude first.
 */
package net.jallanor.util.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationData extends TimeData implements Parcelable {

	private int mLongitude1E6;
	private int mLatitude1E6;

	public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>() {
		@Override
		public LocationData createFromParcel(Parcel in) {
			return new LocationData(in);
		}

		@Override
		public LocationData[] newArray(int size) {
			return new LocationData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Read from parcel
	 */
	public LocationData(Parcel in) {
		readFromParcel(in);
	}

	public LocationData() {
		// No time given, so time is -1 and the point is 0,0.
		this(-1, 0, 0);
	}

	public LocationData(double latitude, double longitude) {
		this(-1, latitude, longitude);
	}

	public LocationData(long time, double latitude, double longitude) {
		super(time);
		// The cast truncates toward zero, e.g. 12.3456789 becomes 12345678; 180 degrees gives
		// 180000000, which fits in an int.
		mLongitude1E6 = (int) (longitude * 1E6);
		mLatitude1E6 = (int) (latitude * 1E6);
	}

	public LocationData(long id, long time, double latitude, double longitude) {
		super(id, time);
		mLatitude1E6 = (int) (latitude * 1E6);
		mLongitude1E6 = (int) (longitude * 1E6);
	}

	/**
	 * These ints are taken as already-scaled microdegrees and stored without conversion.
	 */
	public LocationData(long id, long time, int latitude, int longitude) {
		super(id, time);
		mLongitude1E6 = longitude;
		mLatitude1E6 = latitude;
	}

	/**
	 * Only the coordinates and time are copied; the id comes from TimeData's no-arg constructor,
	 * ID_NON.
	 */
	public LocationData(LocationData from) {
		mLongitude1E6 = from.getLongitude1E6();
		mLatitude1E6 = from.getLatitude1E6();
		setTime(from.getTime());
	}

	public double getLatitude() {
		// Reverses the scaling, e.g. 12345678 gives 12.345678; sub-microdegree precision lost in
		// the constructor is not recovered.
		return (double) mLatitude1E6 / 1E6;
	}

	public int getLatitude1E6() {
		return mLatitude1E6;
	}

	public double getLongitude() {
		return (double) mLongitude1E6 / 1E6;
	}

	public int getLongitude1E6() {
		return mLongitude1E6;
	}

	public Address getAddress(Context context) {
		// getFromLocation runs synchronously on the calling thread and is asked for at most one
		// result; an IOException from the lookup yields null.
		Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
		Address address = null;
		try {
			List<Address> list = geoCoder.getFromLocation(getLatitude(),
					getLongitude(), 1);

			// the geocoder may return null when nothing was found
			if (list != null && list.size() != 0) {
				address = list.get(0);
				return address;
			}
		} catch (IOException e) {
			return null;
		}

		return address;
	}

	/**
	 * A feature name that parses as an integer is withheld here; getFullAddress appends it
	 * instead.
	 */
	public String getFeatureName(Context context) {
		Address address = getAddress(context);
		if (address != null) {
			String featureName = address.getFeatureName();
			if (!isNumber(featureName)) {
				return featureName;
			}
		}
		return null;
	}

	/**
	 * Parts are joined from largest to smallest area with no separators, and a numeric feature
	 * name is added after "-". For example, admin area "A", locality "B" and feature "12" give
	 * "AB-12"; no address gives "".
	 */
	public String getFullAddress(Context context) {
		StringBuilder result = new StringBuilder();
		Address address = getAddress(context);
		if (address != null) {
			String str = "";
			String temp = address.getAdminArea();
			if (temp != null)
				str += temp;
			temp = address.getSubAdminArea();
			if (temp != null)
				str += temp;
			temp = address.getLocality();
			if (temp != null)
				str += temp;
			temp = address.getSubLocality();
			if (temp != null)
				str += temp;
			temp = address.getThoroughfare();
			if (temp != null)
				str += temp;
			temp = address.getSubThoroughfare();
			if (temp != null)
				str += temp;
			temp = address.getFeatureName();
			if (temp != null && isNumber(temp)) {
				str += "-" + temp;
			}
			result.append(str);
		}
		return result.toString();
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, non-digit text or values beyond int
	 * range, so all of these count as not a number.
	 */
	private boolean isNumber(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * There is no null check on the parts, so StringBuilder appends a missing one as the text
	 * "null".
	 */
	public String getSimpleAddress(Context context) {
		StringBuilder result = new StringBuilder();
		Address address = getAddress(context);
		if (address != null) {
			result.append(address.getAdminArea());
			result.append(address.getLocality());
		}
		return result.toString();
	}

	public void setLatitude1E6(int latitude1e6) {
		mLatitude1E6 = latitude1e6;
	}

	public void setLongitude1E6(int longitude1e6) {
		mLongitude1E6 = longitude1e6;
	}

	/**
	 * Exact match on the scaled integers, so points that truncate to the same microdegree are
	 * equal.
	 */
	public boolean isSameLocation(LocationData data) {
		return mLongitude1E6 == data.mLongitude1E6
				&& mLatitude1E6 == data.mLatitude1E6;
	};

	public boolean isSameLocation(LocationData data, float distance) {
		// results[0] receives the distance in meters. A non-positive distance always gives false,
		// and exactly the limit also gives false because both bounds are strict.
		float[] results = new float[3];
		Location.distanceBetween(getLatitude(), getLongitude(),
				data.getLatitude(), data.getLongitude(), results);
		return -distance < results[0] && results[0] < distance;
	};

	public void readFromParcel(Parcel in) {
		// Reads in the same order writeToParcel writes: longitude, then latitude.
		mLongitude1E6 = in.readInt();
		mLatitude1E6 = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mLongitude1E6);
		out.writeInt(mLatitude1E6);
	}
}
