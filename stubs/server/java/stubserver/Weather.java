// Stand-in of the weather forecast service (the address WeatherAsyncTask asks) for this project:
// GET /weather?lat=..&lon=..[&cnt=..] answers a 3-hourly forecast {cod, cnt, list:[{dt, main{temp},
// weather[{main, icon}]}]} for the next five days, each entry computed from the coordinates asked
// and its own time (warmer towards the equator and at local mid-afternoon, night icons between
// local 18:00 and 6:00). Nothing is stored; calls counts the forecasts served.
package stubserver;

import static stubserver.Store.obj;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;

public final class Weather {
    static final String[] SKY = {"Clear", "Clouds", "Clouds", "Clouds", "Rain"}, ICON = {"01", "02", "03", "04", "10"};
    public final AtomicInteger calls = new AtomicInteger();

    void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> q = StubServer.parseForm(raw == null ? "" : raw);
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
        } catch (RuntimeException e) {
            StubServer.send(ex, 400, "application/json", obj("cod", "400", "message", "lat and lon are required").toString());
            return;
        }
        calls.incrementAndGet();
        int cnt = q.containsKey("cnt") ? Math.max(1, Math.min(40, Repeat.toInt(q.get("cnt"), 40))) : 40;
        long step = 3 * 3600, first = (System.currentTimeMillis() / 1000 / step) * step;
        JSONArray list = new JSONArray();
        for (int i = 0; i < cnt; i++) {
            long dt = first + i * step;
            double solar = ((dt % 86400) / 3600.0 + lon / 15 + 48) % 24;   // local solar hour
            double temp = 27 - 0.45 * Math.abs(lat) + 5 * Math.cos(2 * Math.PI * (solar - 14) / 24);
            int sky = (int) Math.abs((Math.round(lat * 7 + lon * 3) + dt / 86400) % SKY.length);
            list.put(obj("dt", dt, "main", obj("temp", Math.round(temp * 10) / 10.0),
                    "weather", new JSONArray().put(obj("main", SKY[sky], "icon", ICON[sky] + (solar >= 6 && solar < 18 ? "d" : "n")))));
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", obj("cod", "200", "cnt", cnt, "list", list).toString());
    }
}
