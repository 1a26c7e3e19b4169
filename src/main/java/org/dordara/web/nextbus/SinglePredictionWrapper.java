package org.dordara.web.nextbus;

/**
 * Gson target for the single-object form of the response.
 */
public class SinglePredictionWrapper {
    private PredictionGroup predictionGroup;

    public PredictionGroup getPredictionGroup() {
        return predictionGroup;
    }
}
