package net.jallanor.util.map.util;

/**
 * 	Constants used in lat/long and lat/lat calculations
 */
public abstract interface GeoConstants {
	
	/** Earth's equatorial radius in meters. 3963.19 statute miles  6378.137 km */
	public static final int RADIUS_EARTH_METERS = 6378137;
	
	/** Earth's equatorial circumference in meters. */
	public static final int EQUATORCIRCUMFENCE = (int) (RADIUS_EARTH_METERS * Math.PI * 2);
    
	/** A nautical mile is a unit of length used mainly in air, marine, and space navigation, and for the definition of territorial waters.
	 * 	One nautical mile is defined as exactly 1,852 meters (approx 1.852 km, 6076.12 feet).	 */
	public static final double METERS_PER_NAUTICAL_MILE = 1852.0;
	
	/** The statute mile (international mile or land mile) is a unit of length in non-metric systems, currently used in the United States. */
	public static final double METERS_PER_STATUTE_MILE = 1609.344;
	
	/** One meter is equal to 3.2808399 (=39.3700787/12) feet */
	public static final double FEET_PER_METER = 3.2808399;

}
