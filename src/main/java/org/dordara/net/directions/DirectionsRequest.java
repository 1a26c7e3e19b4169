/*
 * Request subclass that, once the superclass has handled the connection, decodes the first route's
 * encoded polyline and stores the points on that route.
 */
package org.dordara.net.directions;

import com.c.a.a.c;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.dordara.journal.Route;
import org.dordara.journal.RouteResponse;

public final class DirectionsRequest extends com.c.a.b.a_2<RouteResponse> {

    public DirectionsRequest(com.c.a.a.a_2<RouteResponse> request) {
        super(request);
    }

    /**
     * Each char minus 63 gives 5 data bits, low bits first, plus a continuation flag (0x20). Bit 0
     * of the finished value marks a negative delta, and the deltas are summed and divided by 1E5.
     * For example, "A@" decodes as 'A'→2→+1 and '@'→1→-1, giving one point at (0.00001, -0.00001).
     * An empty string gives no points, and a truncated string throws from charAt.
     */
    public PolylineOptions decodePolyline(String summary) {
        List<LatLng> decoded = new ArrayList<LatLng>();

        int lenSummary = summary.length();

        int lat = 0, lng = 0;

        int i = 0;
        while (i < lenSummary) {
            int b, shift = 0, result = 0;
            do {
                b = summary.charAt(i++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = summary.charAt(i++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng latLng = new LatLng(lat / 1E5, lng / 1E5);
            decoded.add(latLng);
        }

        return new PolylineOptions().a(decoded);
    }

    /**
     * Only routes[0] is decoded; a null result or an empty route list leaves everything unchanged.
     */
    @Override
    protected void a(HttpURLConnection conn) {
        super.a(conn);

        c<RouteResponse> res = this.a();
        if (res != null) {
            Route[] routes = res.a().getRoutes();
            if (routes != null && routes.length > 0) {
                Route route = routes[0];
                PolylineOptions polyline = decodePolyline(route.getEncodedPolyline());
                route.setPolylineOptions(polyline);
            }
        }
    }
}
