package org.dordara.web.nextbus;

import java.util.List;

/**
 * Predictions for one direction, in feed order.
 */
public class Direction {
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }
}
