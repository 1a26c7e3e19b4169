package org.dordara.journal;

/**
 * The Google Directions JSON answer, as parsed by gson: its status and its routes.
 */
public class RouteResponse {
    /**
     * Filled by gson from the JSON keys of the same names. Either may stay null when the answer
     * lacks it.
     */
    private String status;
    private Route[] routes;

    public RouteResponse() {
    }

    public String getStatus() {
        return status;
    }

    public Route[] getRoutes() {
        return routes;
    }
}
