/*
 * Gson model for one direction, whose predictions come from the JSON key prediction, in the
 * singular.
 */
package org.dordara.web.nextbus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Direction {
    @SerializedName("prediction")
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }
}
