/*
 * Holds both shapes of a predictions reply as one list of groups; PredictionResponseDeserializer
 * builds it in either case.
 */
package org.dordara.web.nextbus;

import java.util.List;

public class PredictionResponse {
    private List<PredictionGroup> predictionGroups;

    public PredictionResponse(List<PredictionGroup> predictionGroups) {
        this.predictionGroups = predictionGroups;
    }

    public List<PredictionGroup> getPredictionGroups() {
        return predictionGroups;
    }
}
