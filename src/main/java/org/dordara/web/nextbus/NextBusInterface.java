/*
 * Declares the NextBus feed commands as Retrofit GET calls relative to the endpoint set in
 * NextBusClientFactory. Each command except agencyList comes in two overloads. One overload fixes
 * the agency query a to ttc in the path, and the other takes the agency as a parameter.
 */
package org.dordara.web.nextbus;

import retrofit.http.GET;
import retrofit.http.Query;

public interface NextBusInterface {
    @GET("/publicJSONFeed?command=agencyList")
    AgencyList listAgencies();

    @GET("/publicJSONFeed?command=routeList")
    RouteList listRoutes(@Query("a") String agency);

    /**
     * PredictionLookup calls this overload, which sends the stop id as stopId together with the
     * fixed agency.
     */
    @GET("/publicJSONFeed?command=predictions&a=ttc")
    PredictionResponse predictionsFromId(@Query("stopId") String stopId);

    @GET("/publicJSONFeed?command=predictions")
    PredictionResponse predictionsFromId(@Query("a") String agency, @Query("stopId") String stopId);

    @GET("/publicJSONFeed?command=predictions&a=ttc")
    PredictionResponse predictionsFromTag(@Query("r") String route, @Query("s") String tag);

    @GET("/publicJSONFeed?command=predictions")
    PredictionResponse predictionsFromTag(@Query("a") String agency, @Query("r") String route, @Query("s") String tag);

    @GET("/publicJSONFeed?command=routeConfig&a=ttc")
    RouteConfig routeConfig(@Query("r") String route);

    @GET("/publicJSONFeed?command=routeConfig")
    RouteConfig routeConfig(@Query("a") String agency, @Query("r") String route);

    /**
     * Same as routeConfig, but the terse flag is added to the query.
     */
    @GET("/publicJSONFeed?command=routeConfig&a=ttc&terse")
    RouteConfig routeConfigCompact(@Query("r") String route);

    @GET("/publicJSONFeed?command=routeConfig&terse")
    RouteConfig routeConfigCompact(@Query("a") String agency, @Query("r") String route);
}
