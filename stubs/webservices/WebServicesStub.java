package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web services, which can't be had here: a small server on 127.0.0.1 that
 * answers each method from the JSON files in its data folder and keeps what it is sent there.
 *
 * Data folder: settings.json {AppKey}, users.json [{Username, Password, FirstName, LastName,
 * MSICNumber, AuthenticatedBy}], manifests.json {login: [{FacilityID, Manifests}]} (a manifest
 * may give DayOffset from today instead of ManifestDate), zones.json {facility: {SlotsGenerated,
 * Statuses[24]}}, notices.json [{NotificationID, FacilityID, Subject, Message, NotificationDate,
 * NotifierID}], versions.json {platformId: [versions]}; written: feedback.json, locations.json.
 *
 * Usage: WebServicesStub <data folder> [port, default 8085]
 */
public class WebServicesStub {

    private final File data;

    public WebServicesStub(File dataFolder) {
        data = dataFolder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8085;
        start(new File(args[0]), port);
        System.out.println("Web services stand-in on http://127.0.0.1:" + port + "/ with data " + args[0]);
    }

    public static HttpServer start(File dataFolder, int port) throws IOException {
        final WebServicesStub stub = new WebServicesStub(dataFolder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> stub.handle(exchange));
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(body.trim().isEmpty() ? "{}" : body);
            answer = answer(method, request, exchange);
            if (answer == null) {
                status = 404;
                answer = error("EM404", "Unknown method " + method);
            }
        } catch (JSONException e) {
            answer = error("EJ1000", "Malformed request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONObject answer(String method, JSONObject request, HttpExchange exchange) throws JSONException {
        String key;
        switch (method) {
            case "getUserManifestList":
                key = exchange.getRequestHeaders().getFirst("AppKey");
                break;
            case "updateGeoLocation":
                key = request.optString("ak");
                break;
            default:
                key = request.optString("appKey");
        }
        if (!read("settings.json").getString("AppKey").equals(key)) {
            return error("EK1000", "Invalid application key");
        }

        switch (method) {
            case "isValidUser":
                return isValidUser(request.optString("username"), request.optString("password"));
            case "getUserManifestList":
                return getUserManifestList(exchange);
            case "getFacilityTimeZoneStatus":
                return getFacilityTimeZoneStatus(request.optString("facilityID"));
            case "getFacilityNotificationsMultiple":
                return getFacilityNotificationsMultiple(request.getJSONArray("facilityIDs"));
            case "sendCustomerFeedback":
                return keep("feedback.json", request);
            case "isMobileAppVersionSupported":
                JSONArray versions = read("versions.json").optJSONArray(request.optString("platformId"));
                boolean supported = false;
                for (int i = 0; versions != null && i < versions.length(); i++) {
                    supported |= versions.getString(i).equals(request.optString("version"));
                }
                return success().put("IsSupported", supported);
            case "updateGeoLocation":
                return keep("locations.json", request).put("Timestamp", "/Date(" + System.currentTimeMillis() + ")/");
            default:
                return null;
        }
    }

    /**
     * The user who signs in with this name: VBS users by user name, MSIC users by MSIC number.
     */
    private JSONObject findUser(String login, String password) throws JSONException {
        JSONArray users = readArray("users.json");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String userLogin = "MSIC".equals(user.getString("AuthenticatedBy"))
                    ? user.getString("MSICNumber") : user.getString("Username");
            if (userLogin.equals(login) && user.getString("Password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject isValidUser(String login, String password) throws JSONException {
        JSONObject user = findUser(login, password);
        JSONObject info = new JSONObject().put("IsValidUser", user != null);
        for (String field : new String[] {"Username", "FirstName", "LastName", "MSICNumber", "AuthenticatedBy"}) {
            info.put(field, user == null ? "" : user.getString(field));
        }
        return success().put("UserLoginInfo", info);
    }

    private JSONObject getUserManifestList(HttpExchange exchange) throws JSONException {
        String login = exchange.getRequestHeaders().getFirst("Username");
        JSONObject user = findUser(login, exchange.getRequestHeaders().getFirst("Password"));
        if (user == null || !user.getString("AuthenticatedBy").equals(exchange.getRequestHeaders().getFirst("AuthenticatedBy"))) {
            return error("EU1000", "Invalid user");
        }
        JSONArray facilities = read("manifests.json").optJSONArray(login);
        JSONArray result = new JSONArray();
        for (int i = 0; facilities != null && i < facilities.length(); i++) {
            JSONObject facility = facilities.getJSONObject(i);
            JSONArray manifests = facility.getJSONArray("Manifests");
            for (int j = 0; j < manifests.length(); j++) {
                JSONObject manifest = manifests.getJSONObject(j);
                if (manifest.has("DayOffset")) {
                    Calendar day = Calendar.getInstance();
                    day.add(Calendar.DATE, manifest.getInt("DayOffset"));
                    manifest.put("ManifestDate", new SimpleDateFormat("yyyy-MM-dd'T'00:00:00").format(day.getTime()));
                    manifest.remove("DayOffset");
                }
            }
            result.put(new JSONObject().put("FacilityID", facility.getString("FacilityID"))
                    .put("Success", true).put("Manifests", manifests));
        }
        return success().put("FacilityManifests", result);
    }

    private JSONObject getFacilityTimeZoneStatus(String facilityID) throws JSONException {
        JSONObject facility = read("zones.json").optJSONObject(facilityID);
        if (facility == null) {
            return error("EF6000", "Zone status is not available for facility " + facilityID);
        }
        if (!facility.getBoolean("SlotsGenerated")) {
            return error("EF1000", "Slots have not been generated for today");
        }
        JSONArray statuses = facility.getJSONArray("Statuses");
        JSONArray list = new JSONArray();
        for (int hour = 0; hour < statuses.length(); hour++) {
            list.put(new JSONObject().put("TimeZone", hour).put("Status", statuses.getString(hour)));
        }
        JSONObject status = new JSONObject().put("FacilityID", facilityID).put("Success", true)
                .put("TimeZoneStatusList", list);
        return success().put("FacilityTimeZoneStatusList", new JSONArray().put(status));
    }

    private JSONObject getFacilityNotificationsMultiple(JSONArray facilityIDs) throws JSONException {
        JSONArray notices = readArray("notices.json");
        JSONArray result = new JSONArray();
        for (int i = 0; i < facilityIDs.length(); i++) {
            String facilityID = facilityIDs.getJSONObject(i).getString("facilityID");
            int lastID = facilityIDs.getJSONObject(i).getInt("lastNotificationID");
            List<JSONObject> newer = new ArrayList<JSONObject>();
            for (int j = 0; j < notices.length(); j++) {
                JSONObject notice = notices.getJSONObject(j);
                if (notice.getString("FacilityID").equals(facilityID) && notice.getInt("NotificationID") > lastID) {
                    newer.add(notice);
                }
            }
            Collections.sort(newer, (a, b) -> a.optInt("NotificationID") - b.optInt("NotificationID"));
            JSONArray list = new JSONArray();
            for (JSONObject notice : newer) {
                list.put(new JSONObject().put("NotificationID", notice.getInt("NotificationID"))
                        .put("Subject", notice.getString("Subject"))
                        .put("Message", notice.getString("Message"))
                        .put("NotificationDate", notice.getString("NotificationDate"))
                        .put("NotifierID", notice.optString("NotifierID")));
            }
            result.put(new JSONObject().put("FacilityID", facilityID).put("Success", true).put("Notifications", list));
        }
        return success().put("FacilityNotifications", result);
    }

    /**
     * Appends the request, without its key, to a JSON array file in the data folder.
     */
    private JSONObject keep(String file, JSONObject request) throws JSONException {
        request.remove("appKey");
        request.remove("ak");
        JSONArray kept = new File(data, file).exists() ? readArray(file) : new JSONArray();
        kept.put(request);
        write(file, kept.toString(2));
        return success();
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("Success", true);
    }

    private static JSONObject error(String code, String description) {
        try {
            return new JSONObject().put("Success", false).put("ErrorCode", code).put("ErrorDescription", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String text(String file) {
        try {
            return new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file + " in " + data, e);
        }
    }

    private void write(String file, String content) {
        try {
            Files.write(new File(data, file).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file + " in " + data, e);
        }
    }

    private JSONObject read(String file) throws JSONException {
        return new JSONObject(text(file));
    }

    private JSONArray readArray(String file) throws JSONException {
        return new JSONArray(text(file));
    }
}
