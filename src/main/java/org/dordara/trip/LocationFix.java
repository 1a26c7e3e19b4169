package org.dordara.trip;

import android.location.Location;

/**
 * Event posted on the EventBus for each new location fix, with the name of the component that
 * got it.
 */
public class LocationFix {

    private final Location location;
    /**
     * This class has no getter for the source, so readers get only the location.
     */
    private final String source;

    public LocationFix(Location location, String source) {
        this.location = location;
        this.source = source;
    }

    public Location getLocation() {
        return location;
    }
}
