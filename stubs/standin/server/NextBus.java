// Stand-in for the NextBus public JSON feed (webservices.nextbus.com/service/publicJSONFeed): arrival predictions computed from a schedule table.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * command=predictions&a=<agency>&stopId=<id>: for each route serving the stop in
 * nextbus_schedule.csv (agency,stopId,stopTitle,routeTag,routeTitle,direction,first,last,headway;
 * first and last as H:MM of the service day, past 24:00 meaning after midnight), the departures
 * every headway minutes from first to last that fall in the next three hours of local time. One
 * route gives "predictions" as an object, several as an array; a route with none gives
 * dirTitleBecauseNoPredictions. Errors come in the feed's {"Error": ...} form.
 */
final class NextBus {
    private static final long HORIZON_MILLIS = 3 * 60 * 60 * 1000L;
    private static final int MAX_PREDICTIONS = 5;

    private NextBus() {
    }

    static void handle(HttpExchange ex, Map<String, String> query) throws IOException {
        String agency = query.get("a");
        String stopId = query.get("stopId");
        List<String[]> schedule = StandInServer.table("nextbus_schedule.csv");
        List<String[]> routes = schedule.stream()
                .filter(r -> r[0].equals(agency) && r[1].equals(stopId)).collect(Collectors.toList());
        JsonObject out = new JsonObject();
        if (!"predictions".equals(query.get("command"))) {
            error(out, "Command \"" + query.get("command") + "\" is not valid.");
        } else if (schedule.stream().noneMatch(r -> r[0].equals(agency))) {
            error(out, "Agency parameter \"a=" + agency + "\" is not valid.");
        } else if (routes.isEmpty()) {
            error(out, "Could not get stop ID for agency " + agency + " and stopId " + stopId);
        } else {
            JsonArray groups = new JsonArray();
            for (String[] route : routes) {
                groups.add(group(route));
            }
            JsonElement predictions = groups.size() == 1 ? groups.get(0) : groups;
            out.add("predictions", predictions);
        }
        StandInServer.reply(ex, 200, "application/json; charset=UTF-8", out.toString());
    }

    private static JsonObject group(String[] route) {
        JsonObject group = new JsonObject();
        group.addProperty("routeTag", route[3]);
        group.addProperty("routeTitle", route[4]);
        group.addProperty("stopTitle", route[2]);
        ZonedDateTime now = ZonedDateTime.now();
        long nowMillis = now.toInstant().toEpochMilli();
        int first = minutes(route[6]);
        int last = minutes(route[7]);
        int headway = Integer.parseInt(route[8].trim());
        // Yesterday's service may run past midnight; tomorrow's may start within the horizon.
        TreeSet<Long> departures = new TreeSet<>();
        for (int day = -1; day <= 1; day++) {
            ZonedDateTime midnight = now.toLocalDate().plusDays(day).atStartOfDay(now.getZone());
            for (int m = first; m <= last; m += headway) {
                long t = midnight.plusMinutes(m).toInstant().toEpochMilli();
                if (t > nowMillis && t <= nowMillis + HORIZON_MILLIS) {
                    departures.add(t);
                }
            }
        }
        if (departures.isEmpty()) {
            group.addProperty("dirTitleBecauseNoPredictions", route[5]);
            return group;
        }
        JsonArray predictions = new JsonArray();
        for (long t : departures.stream().limit(MAX_PREDICTIONS).collect(Collectors.toList())) {
            JsonObject prediction = new JsonObject();
            long seconds = (t - nowMillis) / 1000;
            prediction.addProperty("epochTime", String.valueOf(t));
            prediction.addProperty("seconds", String.valueOf(seconds));
            prediction.addProperty("minutes", String.valueOf(seconds / 60));
            // Always "false", and there are no vehicle, tripTag or block fields, unlike the real
            // feed, whose predictions come from vehicle positions rather than a timetable.
            prediction.addProperty("isDeparture", "false");
            predictions.add(prediction);
        }
        JsonObject direction = new JsonObject();
        direction.addProperty("title", route[5]);
        direction.add("prediction", predictions);
        group.add("direction", direction);
        return group;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static void error(JsonObject out, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("content", message);
        error.addProperty("shouldRetry", "false");
        out.add("Error", error);
    }
}
