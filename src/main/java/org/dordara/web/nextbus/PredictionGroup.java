/*
 * One group of a predictions reply; Gson fills direction from the direction key.
 */
package org.dordara.web.nextbus;

public class PredictionGroup {
    private Direction direction;

    public Direction getDirection() {
        return direction;
    }
}
