/*
 * Holds one predicted arrival, which Gson reads from the seconds field.
 */
package org.dordara.web.nextbus;

public class Prediction {
    private int seconds;

    public int getSeconds() {
        return seconds;
    }
}
