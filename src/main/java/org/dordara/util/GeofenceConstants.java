/*
 * Holds the static state shared with GeofenceListener: the location client, the geofence ID, the
 * single listener instance, and transitionType, which selects what the listener does on
 * connecting.
 */
package org.dordara.util;

public class GeofenceConstants {
	static com.google.android.gms.location.g locationClient;
	static String geofenceId;	
	static GeofenceListener listener = new GeofenceListener();	
	static int transitionEnter = 1;
	static int transitionExit = 2;
	static int transitionDwell = 3;
	static int transitionType = transitionEnter;
	
	/**
	 * Maps 1, 2 and 4 to "Enter", "Exit" and "Dwell"; any other value gives "Unknown".
	 */
	public static String getTransitionName(int type) {
		String[] values = new String[] { "Unknown", "Enter", "Exit" , "Dwell" };
		String value = values[0];
		if (type == 1) {
			value = values[1];
		} else if (type == 2) {
			value = values[2];
		} else if (type == 4) {
			value = values[3];
		}
		return value;
	}
	
}
