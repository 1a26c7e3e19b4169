/*
 * Gson target for replies whose predictions key holds one object rather than an array.
 */
package org.dordara.web.nextbus;

import com.google.gson.annotations.SerializedName;

public class SinglePredictionWrapper {
    @SerializedName("predictions")
    private PredictionGroup predictionGroup;

    public PredictionGroup getPredictionGroup() {
        return predictionGroup;
    }
}
