// Stand-in for the Google Directions web service (maps.googleapis.com/maps/api/directions/json): one straight-line route between the two points.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Answers origin=lat,lng and destination=lat,lng with the service's JSON shape: one route on
 * the straight line between them, its bounds, its encoded polyline, and one leg whose distance is the
 * haversine distance and whose duration is that distance at the mode's usual speed.
 */
final class Directions {
    private static final Map<String, Double> SPEEDS = Map.of(
            "driving", 40 / 3.6, "walking", 5 / 3.6, "bicycling", 15 / 3.6, "transit", 25 / 3.6);
    private static final String[] HEADINGS = {
            "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest" };

    private Directions() {
    }

    static void handle(HttpExchange ex, Map<String, String> query) throws IOException {
        // Only lat,lng is read here; the real service also takes addresses and place names, which
        // this stub answers with INVALID_REQUEST.
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        Double speed = SPEEDS.get(query.getOrDefault("mode", "driving").toLowerCase(Locale.US));
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.add("routes", routes);
        if (from == null || to == null || speed == null) {
            out.addProperty("status", "INVALID_REQUEST");
            out.addProperty("error_message", "origin and destination must be lat,lng and mode a known one");
        } else {
            long meters = Math.round(distance(from, to));
            // Duration is the straight-line distance at a fixed speed per mode, not a road-network
            // or timetable estimate as the real service gives.
            long seconds = Math.round(meters / speed);
            JsonObject route = new JsonObject();
            route.addProperty("summary", "Straight line " + HEADINGS[(int) Math.round(bearing(from, to) / 45) % 8]);
            route.addProperty("copyrights", "Map data: stand-in");
            JsonObject bounds = new JsonObject();
            bounds.add("northeast", latLng(Math.max(from[0], to[0]), Math.max(from[1], to[1])));
            bounds.add("southwest", latLng(Math.min(from[0], to[0]), Math.min(from[1], to[1])));
            route.add("bounds", bounds);
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encode(from, to));
            route.add("overview_polyline", polyline);
            // Unlike the real service, the leg has no steps and no start_address or end_address.
            JsonObject leg = new JsonObject();
            leg.add("distance", valueWithText(meters,
                    meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0)));
            long minutes = Math.max(1, Math.round(seconds / 60.0));
            leg.add("duration", valueWithText(seconds, minutes + (minutes == 1 ? " min" : " mins")));
            leg.add("start_location", latLng(from[0], from[1]));
            leg.add("end_location", latLng(to[0], to[1]));
            JsonArray legs = new JsonArray();
            legs.add(leg);
            route.add("legs", legs);
            routes.add(route);
            out.addProperty("status", "OK");
        }
        StandInServer.reply(ex, 200, "application/json; charset=UTF-8", out.toString());
    }

    /** "lat,lng" as degrees, or null when it is not that. */
    private static double[] point(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        try {
            return parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) }
                    : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** Initial bearing from a to b in degrees, 0..360. */
    private static double bearing(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Google's encoded polyline format: each coordinate's delta in 1e-5 degrees, zig-zag, 5-bit chunks + 63. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    private static JsonObject valueWithText(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }
}
