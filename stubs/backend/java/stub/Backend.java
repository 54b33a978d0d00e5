// Stand-in for the app's backend (http://203.0.113.10/bubble/...) and for the weather service
// (api.openweathermap.org /data/2.5/find), neither of which may be contacted from here. It listens
// on 127.0.0.1 at the port that http.proxyPort names, so the app's own URLs reach it unchanged, in
// proxy form. News, services, news images and weather stations come from stubs/backend/data;
// users, cars and bookings live in memory. It knows only the package tokens a test gives it.
package stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    private static final String BACKEND_HOST = "203.0.113.10", WEATHER_HOST = "api.openweathermap.org";
    private static HttpServer server;
    private static JSONArray news, stations;
    private static List<JSONObject> services;
    private static final List<JSONObject> users = new ArrayList<>(), cars = new ArrayList<>(), bookings = new ArrayList<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static int lastId;

    private Backend() {
    }

    /** Starts the server once per class loader; later calls do nothing. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) return;
        news = new JSONArray(resource("news.json"));
        services = list(new JSONArray(resource("services.json")));
        stations = new JSONArray(resource("stations.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", Backend::handle);
        server.start();
    }

    /** A package token that a later claim may use once. */
    public static synchronized void addToken(String token, String userPackage) {
        tokens.put(token, userPackage);
    }

    /** Puts other weather stations in place, as a test may, and returns those there were. */
    public static synchronized JSONArray replaceStations(JSONArray others) {
        JSONArray old = stations;
        stations = others;
        return old;
    }

    /** The bookings held for a user, in the form the app reads them. */
    public static synchronized JSONArray bookingsOf(String userId) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject booking : bookings) {
            if (booking.optString("user_id").equals(userId)) result.put(new JSONObject()
                    .put("id", booking.get("id")).put("date", booking.get("date")).put("type", serviceType(booking.optString("service_id"))));
        }
        return result;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        try {
            if (WEATHER_HOST.equals(host) && path.equals("/data/2.5/find")) {
                json(exchange, weather(query(uri.getQuery())).toString());
            } else if (!BACKEND_HOST.equals(host) || !path.startsWith("/bubble/")) {
                send(exchange, 404, "text/plain", "unknown address".getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                json(exchange, post(path.substring(8), new JSONObject(body).getJSONObject("data")).toString());
            } else {
                get(exchange, path.substring(8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void get(HttpExchange exchange, String path) throws IOException, JSONException {
        String[] parts = path.split("/");
        if (path.equals("news")) {
            json(exchange, news.toString());
        } else if (path.equals("service")) {
            json(exchange, new JSONArray(services).toString());
        } else if (path.startsWith("uploads/news/") && parts.length == 3) {
            byte[] image = resourceBytes("news/" + parts[2]);
            if (image == null) send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "image/png", image);
        } else if (path.startsWith("user/qrcode/")) {
            send(exchange, 200, "image/png", qrCode(parts[2]));
        } else if (path.startsWith("user/")) {
            JSONArray result = new JSONArray();
            JSONObject user = find(users, "id", parts[1]);
            if (user != null) result.put(new JSONObject().put("package", user.get("package")).put("expired_on", user.get("expired_on")));
            json(exchange, result.toString());
        } else if (path.startsWith("car/")) {
            JSONArray result = new JSONArray();
            for (JSONObject car : cars) {
                if (car.get("user_id").equals(parts[1])) result.put(new JSONObject()
                        .put("plate", car.get("plate")).put("model", car.get("model")).put("id", car.get("id")));
            }
            json(exchange, result.toString());
        } else if (path.startsWith("reservation/")) {
            json(exchange, bookingsOf(parts[1]).toString());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject post(String path, JSONObject data) throws JSONException {
        switch (path) {
            case "user/register": {
                String email = data.optString("em"), password = data.optString("pwd");
                if (email.isEmpty() || password.isEmpty()) return refusal("All fields are required");
                if (!password.equals(data.optString("cpwd"))) return refusal("Passwords are not match");
                if (find(users, "em", email) != null) return refusal("Email address is already registered");
                JSONObject user = new JSONObject().put("id", nextId()).put("em", email).put("pwd", password)
                        .put("package", "none").put("expired_on", "-");
                users.add(user);
                return welcome(user);
            }
            case "user/login": {
                JSONObject user = find(users, "em", data.optString("em"));
                if (user == null || !user.get("pwd").equals(data.optString("pwd"))) return refusal("Email address and password are not match");
                return welcome(user);
            }
            case "user/token": {
                JSONObject user = find(users, "id", data.optString("user_id"));
                if (user == null) return refusal("Unknown user").put("package", "none");
                String userPackage = tokens.remove(data.optString("token"));
                if (userPackage == null) return refusal("Token is not valid").put("package", user.get("package"));
                Calendar expiry = Calendar.getInstance();
                expiry.add(Calendar.DAY_OF_MONTH, 30);
                user.put("package", userPackage).put("expired_on", new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()));
                return success("Package claimed").put("package", userPackage);
            }
            case "car/add": {
                if (data.optString("plate").isEmpty() || data.optString("model").isEmpty()) return refusal("All fields are required");
                if (find(users, "id", data.optString("user_id")) == null) return refusal("Unknown user");
                String id = nextId();
                cars.add(new JSONObject().put("id", id).put("plate", data.get("plate")).put("model", data.get("model")).put("user_id", data.get("user_id")));
                return success("Car added").put("insert_id", id);
            }
            case "car/delete":
                return cars.remove(find(cars, "id", data.optString("id"))) ? success("Car removed") : refusal("Car not found");
            case "reservation/add":
                return book(data);
            case "reservation/delete":
                return bookings.remove(find(bookings, "id", data.optString("id"))) ? success("Booking cancelled") : refusal("Booking not found");
            default:
                return refusal("Unknown request");
        }
    }

    /** A booking needs a known user and service, a well-formed date and a free place in the service's slot. */
    private static JSONObject book(JSONObject data) throws JSONException {
        String serviceId = data.optString("service_id"), date = data.optString("date");
        if (find(users, "id", data.optString("user_id")) == null) return refusal("Unknown user");
        JSONObject service = find(services, "id", serviceId);
        if (service == null) return refusal("Please choose a service");
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setLenient(false);
            format.parse(date);
        } catch (ParseException e) {
            return refusal("Please choose a date and time");
        }
        int taken = 0;
        for (JSONObject booking : bookings) {
            if (booking.get("service_id").equals(serviceId) && booking.get("date").equals(date + ":00")) taken++;
        }
        if (taken >= service.getInt("slot")) return refusal("This time is fully booked");
        bookings.add(new JSONObject().put("id", nextId()).put("date", date + ":00").put("service_id", serviceId).put("user_id", data.get("user_id")));
        return success("Booking confirmed");
    }

    /** The stations nearest to lat/lon, as many as cnt, in the service's shape. */
    private static JSONObject weather(Map<String, String> query) throws JSONException {
        // The appid parameter is never read here, unlike the OpenWeatherMap service, which refuses
        // a request without a valid key.
        double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
        final Map<JSONObject, Double> distance = new HashMap<>();
        List<JSONObject> nearest = list(stations);
        for (JSONObject station : nearest) {
            distance.put(station, Math.hypot(station.getDouble("lat") - lat, station.getDouble("lon") - lon));
        }
        nearest.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
        JSONArray list = new JSONArray();
        for (JSONObject station : nearest.subList(0, Math.min(nearest.size(), Integer.parseInt(query.get("cnt"))))) {
            // Each entry holds only name, weather main and description, and main.temp, whereas an
            // OpenWeatherMap find entry also carries fields such as coord and wind.
            list.put(new JSONObject().put("name", station.get("name"))
                    .put("weather", new JSONArray().put(new JSONObject().put("main", station.get("main")).put("description", station.get("description"))))
                    .put("main", new JSONObject().put("temp", station.get("temp"))));
        }
        return new JSONObject().put("list", list);
    }

    private static Map<String, String> query(String query) {
        Map<String, String> result = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            result.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return result;
    }

    private static byte[] qrCode(String text) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(value)) return row;
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    private static String serviceType(String serviceId) throws JSONException {
        JSONObject service = find(services, "id", serviceId);
        return service == null ? "" : service.getString("type");
    }

    private static String nextId() {
        return String.valueOf(++lastId);
    }

    private static JSONObject welcome(JSONObject user) throws JSONException {
        return new JSONObject().put("status", "success")
                .put("user", new JSONObject().put("em", user.get("em")).put("id", user.get("id")).put("package", user.get("package")));
    }

    private static JSONObject success(String msg) throws JSONException {
        return new JSONObject().put("status", "success").put("msg", msg);
    }

    private static JSONObject refusal(String msg) throws JSONException {
        return new JSONObject().put("status", "error").put("msg", msg);
    }

    private static void json(HttpExchange exchange, String line) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", (line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String resource(String name) throws IOException {
        return new String(resourceBytes(name), StandardCharsets.UTF_8);
    }

    /** The data file's bytes, or null where there is no such file. */
    private static byte[] resourceBytes(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/stubdata/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
