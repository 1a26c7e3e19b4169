// Stand-in for Play Services' location listener (shortened name j).
package com.google.android.gms.location;

import android.location.Location;

public interface j {
	void a(Location location);
}
