package org.dordara.web.nextbus;

import java.util.List;

/**
 * Gson target for the array form of the response.
 */
public class PredictionsWrapper {
    private List<PredictionGroup> predictionGroups;

    public List<PredictionGroup> getPredictionGroups() {
        return predictionGroups;
    }
}
