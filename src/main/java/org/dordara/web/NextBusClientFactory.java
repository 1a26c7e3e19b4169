/*
 * Builds a Retrofit client for the NextBus public JSON feed. Its Gson converter sends every
 * PredictionResponse through PredictionResponseDeserializer, and all other types through Gson's
 * default mapping. Each create call builds a new Gson and adapter.
 */
package org.dordara.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.dordara.web.nextbus.NextBusInterface;
import org.dordara.web.nextbus.PredictionResponse;
import org.dordara.web.nextbus.PredictionResponseDeserializer;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class NextBusClientFactory {
    public static NextBusInterface create() {
        // Without this adapter, replies that hold a single prediction group instead of an array of
        // groups could not become a PredictionResponse.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(PredictionResponse.class, new PredictionResponseDeserializer<PredictionResponse>())
                .create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint("http://webservices.nextbus.com/service")
                .build();

        return restAdapter.create(NextBusInterface.class);
    }
}
