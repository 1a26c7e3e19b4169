package org.dordara.trip;

/**
 * Event without data: something the home screen widget shows has changed.
 */
public class Placeholder {
}
