package org.dordara.journal;

/**
 * Told about the places it is attached to (PlaceAdapter).
 */
public interface PlaceListener {
}
