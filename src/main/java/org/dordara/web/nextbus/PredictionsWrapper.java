/*
 * Gson target for replies whose predictions key is an array; each element maps to a
 * PredictionGroup.
 */
package org.dordara.web.nextbus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PredictionsWrapper {
    @SerializedName("predictions")
    private List<PredictionGroup> predictionGroups;

    public List<PredictionGroup> getPredictionGroups() {
        return predictionGroups;
    }
}
