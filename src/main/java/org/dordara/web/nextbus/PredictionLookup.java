/*
 * Fetches the soonest arrival for a stop by following the first group, then its direction, then
 * that direction's first prediction.
 */
package org.dordara.web.nextbus;

import org.dordara.web.NextBusClientFactory;

public class PredictionLookup {
    public static int getArrivalSeconds(int stopId) {
        // Stays -1 whenever the call, the parsing or any step of the chain throws, for example on
        // an empty list or a missing field.
        int seconds = -1;
        try {
            PredictionResponse predictionResponse = NextBusClientFactory.create().predictionsFromId(String.valueOf(stopId));
            PredictionGroup first = predictionResponse.getPredictionGroups().get(0);
            Prediction firstPrediction = first.getDirection().getPredictions().get(0);
            seconds = firstPrediction.getSeconds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }
}
