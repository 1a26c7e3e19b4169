package org.dordara.event;

import org.dordara.journal.Trip;
import org.dordara.trip.TripPhase;

/**
 * Posted by Trip when a trip starts (code 0) or ends (code 2).
 */
public class TripEvent extends TripPhase {

    private final Trip trip;

    public TripEvent(int code, Trip trip) {
        // The start or end code is held by TripPhase.
        super(code);
        this.trip = trip;
    }
}
