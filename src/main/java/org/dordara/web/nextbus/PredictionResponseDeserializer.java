/*
 * Turns a predictions reply into a PredictionResponse. It checks whether the predictions key holds
 * an array or a single object, parses the reply with PredictionsWrapper or SinglePredictionWrapper
 * to match, and wraps the groups in a PredictionResponse.
 */
package org.dordara.web.nextbus;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PredictionResponseDeserializer<T> implements JsonDeserializer<T> {
    @Override
    public T deserialize(JsonElement jsonElement, Type type,
                         JsonDeserializationContext deserializationContext) {
        // "predictions" is either an array of groups or a single group object
        if (jsonElement.getAsJsonObject().get("predictions").isJsonArray()) {
            PredictionsWrapper predictionsWrapper = new Gson().fromJson(jsonElement, PredictionsWrapper.class);
            return (T)new PredictionResponse(predictionsWrapper.getPredictionGroups());
        }

        // In the single-object case, the one group becomes a one-element list, so callers can
        // index groups the same way for both shapes.
        List<PredictionGroup> list = new ArrayList<>();

        SinglePredictionWrapper singlePredictionWrapper = new Gson().fromJson(jsonElement, SinglePredictionWrapper.class);
        list.add(singlePredictionWrapper.getPredictionGroup());

        return (T)new PredictionResponse(list);
    }
}
