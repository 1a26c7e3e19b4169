package org.dordara.trip;

/**
 * Phase of a trip carried by trip events: 0 started, 2 ended, 3 cancelled.
 */
public abstract class TripPhase {

    /**
     * Code 1 has no predicate here, so it and any other code match none of them.
     */
    protected final int code;

    protected TripPhase(int code) {
        this.code = code;
    }

    public boolean isStarting() {
        return code == 0;
    }

    public boolean isEnded() {
        return code == 2;
    }

    public boolean isCancelled() {
        return code == 3;
    }
}
