package org.dordara.journal;

/**
 * Told when a DirectionsLoader has finished loading its route, on the main thread.
 */
public interface DirectionsListener {
    /**
     * Called on the main thread once getRoute and getStatus hold their final values.
     */
    void onComplete();
}
