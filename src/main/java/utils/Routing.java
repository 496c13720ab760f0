package utils;

/*
* Travel times between locations given as {latitude, longitude} in degrees.
*/
public class Routing {
	
	static final double EARTH_RADIUS_KM = 6371.0;
	
	// Returns {min, max} transit time: the great-circle distance in km over the maximum and the minimum
	// speed of speed = {min, max}, in km per minute.
	public static double[] getDirectTransitTime(double[] from, double[] to, double[] speed) {
		double distance = getDistance(from, to);
		return new double[] {distance / speed[1], distance / speed[0]};
	}
	
	// Great-circle (haversine) distance in km
	static double getDistance(double[] from, double[] to) {
		double lat1 = Math.toRadians(from[0]);
		double lat2 = Math.toRadians(to[0]);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}
}
