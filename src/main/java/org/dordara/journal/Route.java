package org.dordara.journal;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.annotations.SerializedName;

/**
 * One route of a Google Directions answer; the polyline is decoded from overview_polyline after
 * parsing (DirectionsRequest) and set here.
 */
public class Route {
    private String summary;
    private String copyrights;
    private Bounds bounds;
    @SerializedName("overview_polyline")
    private EncodedPolyline overviewPolyline;
    /**
     * transient keeps gson from reading or writing it. It stays null until setPolylineOptions.
     */
    private transient PolylineOptions polylineOptions;

    /**
     * Field names match the JSON keys lat and lng, which gson maps by name.
     */
    private static final class Point {
        double lat;
        double lng;

        LatLng toLatLng() {
            return new LatLng(lat, lng);
        }
    }

    private static final class Bounds {
        Point northeast;
        Point southwest;
    }

    private static final class EncodedPolyline {
        String points;
    }

    public String getSummary() {
        return summary;
    }

    public String getCopyright() {
        return copyrights;
    }

    public LatLngBounds getBounds() {
        // If either corner is missing, null is returned rather than a bounds built from half the
        // data.
        if (bounds == null || bounds.northeast == null || bounds.southwest == null) {
            return null;
        }
        return new LatLngBounds(bounds.southwest.toLatLng(), bounds.northeast.toLatLng());
    }

    /**
     * The route's line in Google's encoded polyline form.
     */
    public String getEncodedPolyline() {
        // An empty string stands for "no polyline", so callers never get null.
        return overviewPolyline == null || overviewPolyline.points == null ? "" : overviewPolyline.points;
    }

    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public void setPolylineOptions(PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
    }
}
