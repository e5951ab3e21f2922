/*
 * Stand-in for the app's cloud backend, used by the tests and the start command.
 * A small in-process HTTP server (JDK HttpServer on 127.0.0.1, ephemeral port) that keeps real state:
 * the vehicles of the account, the PIN on file for each VIN, the subscription status per program
 * (with the end date of its enrollment, where it has one),
 * the terms of each program, and each vehicle's enrollment: its status, whether its software is
 * current, and its sales record (the buyer's e-mail and ZIP or postal code) that enrollment checks, and its
 * link features (complimentary trial and accepted terms);
 * each vehicle's geofences with the contact their alerts go to, the owner's notification preferences,
 * a few known addresses that the address search matches by text,
 * and an electric vehicle's charging: its home charge location, charge schedules and their switch,
 * cord limit, preferred charge times, battery preconditioning and last reported position. Every answer is decided from that state and the request.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInBackend {

    /** The error codes that the app's screens handle. */
    static final String NO_ACCOUNT = "100066";
    static final String PIN_SERVICE_DOWN = "102011";
    static final String PIN_FORMAT = "0003-01-1004";
    static final String PIN_REPEATED = "0003-01-1005";
    static final String PIN_SEQUENCE = "0003-01-1006";
    static final String PIN_SAME = "0003-01-1007";
    static final String PIN_EXISTS = "0003-01-1008";
    static final String PIN_MISSING = "0003-01-1009";
    static final String NO_TERMS = "0003-01-1010";
    static final String WRONG_PIN = "10569";
    static final String STATUS_CONFLICT = "100048";
    static final String UNKNOWN_ACTION = "100049";
    static final String NO_SALES_RECORD = "0003-02-2001";
    static final String SALES_RECORD_MISMATCH = "0003-02-2002";
    static final String VEHICLE_UNREACHABLE = "0003-02-2003";
    static final String AUTH_INVALID = "0003-03-3001";
    static final String AUTH_EXPIRED = "0003-03-3002";
    static final String LINK_UNKNOWN = "0003-04-4001";
    static final String LINK_EXPIRED = "0003-04-4002";
    static final String NO_HOME_LOCATION = "0004-01-4001";
    static final String SCHEDULE_INVALID = "0004-01-4002";
    static final String PRECONDITIONING_UNAVAILABLE = "0004-01-4003";
    static final String LOCATED_RECENTLY = "0001-01-2026";
    static final int MAX_SCHEDULES = 7;

    private static StandInBackend running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    private final Map<String, String[]> terms = new LinkedHashMap<>(); // program -> {title, version, content}
    private static final Map<String, String> PACKAGE_NAMES = Map.of("REMOTE", "Remote Services", "SECURITY", "Safety and Security");
    private static final Map<String, List<String>> PACKAGE_FEATURES = Map.of(
            "REMOTE", List.of("Remote Lock and Unlock", "Remote Engine Start", "Find My Car"),
            "SECURITY", List.of("Automatic Collision Notification", "Emergency Call", "Stolen Vehicle Locator"));
    private boolean outage;
    private final Map<String, String> takeOverCodes = new HashMap<>(); // vin -> authorization code
    private final Map<String, Long> codesIssuedAt = new HashMap<>(); // authorization code -> when issued, ms
    /** How long a takeover authorization lasts, in seconds; 300 unless set. */
    public static final String TAKEOVER_SECONDS = "backend.takeover.seconds";
    private int issuedCodes;
    private boolean accountMarkedForDeletion;
    private final List<Map<String, Object>> places = new ArrayList<>();
    private final List<String> favourites = new ArrayList<>();
    private static final int MAX_FAVOURITES = 2;
    private final Map<String, Boolean> dataSharingConsent = new HashMap<>(); // vin -> consent given
    static final String TOO_MANY_FAVOURITES = "500001";
    private final Map<String, EnrollmentLink> enrollmentLinks = new HashMap<>(); // token -> link

    /** A dealer's or the vehicle's enrollment link: the vehicle, its platform and the enrollment type. */
    private static final class EnrollmentLink {
        final String vin, telematicsPlatform, enrollmentType;
        boolean expired;

        EnrollmentLink(String vin, String telematicsPlatform, String enrollmentType, boolean expired) {
            this.vin = vin;
            this.telematicsPlatform = telematicsPlatform;
            this.enrollmentType = enrollmentType;
            this.expired = expired;
        }
    }

    static final String DATA_SHARING_OFF = "600001";
    private static final int LINK_TRIAL_DAYS = 90;
    /** The link features' complimentary trial packages, the same for every vehicle. */
    private static final List<Map<String, Object>> LINK_PACKAGES = List.of(
            Map.of("packageName", "Link Essentials", "featureListItems",
                    List.of(Map.of("name", "Vehicle Health Report"), Map.of("name", "Trip History"))),
            Map.of("packageName", "Link Plus", "featureListItems",
                    List.of(Map.of("name", "Driving Insights"), Map.of("name", "Parking Reminder"))));

    static final String VEHICLE_NO_ANSWER = "polling_count_failure";
    static final String END_IN_PAST = "CV400162";
    static final String GEOFENCE_REFUSED = "ciggeofenceerror";
    static final int MAX_GEOFENCES = 5;
    private final Map<String, List<Map<String, Object>>> geofences = new HashMap<>(); // vin -> geofences
    private final Map<String, Map<String, String>> geofenceContacts = new HashMap<>(); // vin -> id, name, phone
    private final Map<String, Boolean> notificationsMuted = new HashMap<>(); // vin -> all muted
    private int issuedGeofences;
    private final List<Map<String, Object>> addresses = new ArrayList<>();

    /** A vehicle of the account, with its PIN on file and its subscription status per program. */
    private static final class Vehicle {
        final String vin, countryCode, serviceProvider;
        final boolean online;
        String pin;
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        final Map<String, LocalDate> enrollmentEnds = new HashMap<>(); // program -> last day; none when open-ended
        String enrollment = "NOT_ENROLLED";
        boolean softwareCurrent = true;
        String buyerEmail, buyerZip; // the sales record; null when the vehicle has none
        final Map<String, String> openSlPackages = new LinkedHashMap<>(); // name -> status
        final Map<String, String> garageDevices = new LinkedHashMap<>(); // name -> OPEN or CLOSED
        String sentPlace; // the last place sent to the vehicle's navigation
        String modelCode = "CV1F3", modelYear = "2020", trim = "EX", division = "Automobile", odometer = "12480";
        String telematicsPlatform = "MY21", embeddedNavi = "Y", powertrain = "GAS";
        String linkTrialEnd; // the end of the link features' trial; null until it is activated
        boolean linkTermsAccepted;
        double[] home; // latitude, longitude of the home charge location; null when none is set
        final List<Map<String, Object>> schedules = new ArrayList<>(); // day, departTime, targetChargeLevel, cabinPreconditioningSetting, enabled
        boolean schedulesOn;
        String cordReason = "NO_REDUCTION";
        String preconditioning; // ACTIVE, INACTIVE or DISABLED; null when the vehicle has none
        Map<String, Object> preferredTimes;
        double[] position; // the last reported position; null when it has reported none
        String ignition = "ignitionOff";
        int speed;
        long locatedAt; // when the last locate command ran, ms

        Vehicle(String vin, String countryCode, String serviceProvider, boolean online, String pin) {
            this.vin = vin;
            this.countryCode = countryCode;
            this.serviceProvider = serviceProvider;
            this.online = online;
            this.pin = pin;
        }
    }

    /** An answer: HTTP status and JSON body. */
    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private StandInBackend() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server once per JVM (seeded) and returns it; later calls return the running one. */
    public static synchronized StandInBackend start() {
        if (running == null) {
            try {
                StandInBackend backend = new StandInBackend();
                // started from a daemon thread, so the server's own threads are daemons too and never keep the JVM alive
                Thread starter = new Thread(backend.server::start, "stand-in-backend-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                running = backend;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("The stand-in backend could not start", e);
            }
        }
        System.setProperty("app.api.url", running.baseUrl());
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Back to the seed state, outage off. */
    public synchronized void reset() {
        outage = false;
        accountMarkedForDeletion = false;
        favourites.clear();
        dataSharingConsent.clear();
        dataSharingConsent.put("1HGCV1F30LA000002", true);
        places.clear();
        places.add(place("D-1001", "DEALER", "Harbor Motors", "1200 Harbor Blvd", "Torrance", "CA", "90501",
                "3105550100", "https://harbor-motors.example", 33.8358, -118.3406, "OS"));
        places.add(place("D-1002", "DEALER", "Valley Auto Center", "455 Valley Dr", "Gardena", "CA", "90248",
                "3105550111", "", 33.8883, -118.3090, null));
        places.add(place("D-1003", "DEALER", "Ocean Road Cars", "78 Ocean Rd", "Redondo Beach", "CA", "90277",
                "", "https://ocean-road-cars.example", 33.8492, -118.3884, null));
        places.add(place("H-2001", "HYDROGEN", "Harbor Hydrogen", "9 Port St", "Torrance", "CA", "90501",
                "", "", 33.8200, -118.3300, null));
        takeOverCodes.clear();
        codesIssuedAt.clear();
        vehicles.clear();
        Vehicle first = new Vehicle("1HGCV1F30LA000001", "US", "TELEMATICS", true, "2580");
        first.subscriptions.put("REMOTE", "ACTIVE");
        first.subscriptions.put("SECURITY", "INACTIVE");
        first.enrollmentEnds.put("REMOTE", LocalDate.now().plusYears(1));
        first.enrollment = "ENROLLED";
        first.garageDevices.put("Main Garage Door", "CLOSED");
        first.garageDevices.put("Side Gate", "OPEN");
        sale(first, "owner1@example.com", "90210");
        first.home = new double[] {33.8358, -118.3406};
        first.schedules.add(schedule("MON", "07:30", "80", "ON", true));
        first.schedules.add(schedule("TUE", "07:30", "80", "ON", true));
        first.schedules.add(schedule("SAT", "09:00", "100", "OFF", false));
        first.schedulesOn = true;
        first.preconditioning = "INACTIVE";
        first.position = new double[] {33.8492, -118.3884};
        Vehicle second = new Vehicle("1HGCV1F30LA000002", "CA", "TELEMATICS", true, null);
        second.subscriptions.put("REMOTE", "INACTIVE");
        sale(second, "owner2@example.com", "K1A 0B1");
        second.preconditioning = "DISABLED";
        second.position = new double[] {45.4215, -75.6972};
        Vehicle third = new Vehicle("1HGCV1F30LA000003", "US", "SXM", false, "7391");
        third.subscriptions.put("REMOTE", "ACTIVE"); // through its provider's agents
        third.openSlPackages.put("Satellite Radio", "ACTIVE");
        third.telematicsPlatform = "MY17";
        sale(third, "owner3@example.com", "10001");
        third.home = new double[] {40.7306, -73.9866};
        third.schedules.add(schedule("WED", "06:45", "90", "OFF", true));
        third.schedulesOn = true;
        third.cordReason = "REDUCTION_CHARGE_LEVEL_1";
        third.preconditioning = "ACTIVE";
        third.position = new double[] {40.7128, -74.0060};
        third.ignition = "ignitionOn";
        third.speed = 35;
        Vehicle fourth = new Vehicle("1HGCV1F30LA000004", "US", "TELEMATICS", true, null);
        fourth.subscriptions.put("REMOTE", "INACTIVE");
        fourth.softwareCurrent = false;
        fourth.embeddedNavi = "N";
        for (Vehicle v : new Vehicle[] {first, second, third, fourth}) {
            vehicles.put(v.vin, v);
        }
        enrollmentLinks.clear();
        enrollmentLinks.put("EO-000002", new EnrollmentLink("1HGCV1F30LA000002", "MY23", "DEALER", false));
        enrollmentLinks.put("EO-000002-OLD", new EnrollmentLink("1HGCV1F30LA000002", "MY23", "DEALER", true));
        enrollmentLinks.put("IVI-000001", new EnrollmentLink("1HGCV1F30LA000001", "MY23", "IVI", false));
        enrollmentLinks.put("IVI-000002", new EnrollmentLink("1HGCV1F30LA000002", "MY23", "IVI", false));
        geofences.clear();
        geofenceContacts.clear();
        notificationsMuted.clear();
        issuedGeofences = 0;
        geofenceContacts.put(first.vin, new LinkedHashMap<>(Map.of("id", "C-1", "name", "Alex Morgan", "phone", "(310) 555-0123")));
        saveGeofence(first, null, "School", "21 Harbor View Ct, Redondo Beach, CA 90277", 33.8460, -118.3900, 2, "MI",
                "2024-09-02T08:00:00", "2024-09-02T15:30:00", "PT7H30M", List.of("MO", "TU", "WE", "TH", "FR"), true);
        saveGeofence(first, null, "Home", "1200 Harbor Blvd, Torrance, CA 90501", 33.8358, -118.3406, 5, "MI",
                "2024-09-01T00:00:00", "2024-09-02T00:00:00", "PT24H", List.of(), true);
        addresses.clear();
        addresses.add(address("1200 Harbor Blvd, Torrance, CA 90501", 33.8358, -118.3406));
        addresses.add(address("21 Harbor View Ct, Redondo Beach, CA 90277", 33.8460, -118.3900));
        addresses.add(address("455 Valley Dr, Gardena, CA 90248", 33.8883, -118.3090));
        addresses.add(address("78 Ocean Rd, Redondo Beach, CA 90277", 33.8492, -118.3884));
        addresses.add(address("100 Main St, Ottawa, ON K1A 0B1", 45.4215, -75.6972));
        terms.clear();
        terms.put("REMOTE", new String[] {"Remote Services Terms", "3.1",
                "Remote services let you lock and unlock the doors and start the engine from the app. "
                        + "To carry out each request, the vehicle's identity and the command sent are transmitted "
                        + "to the service and kept for a limited time. You can turn remote services off at any time."});
        terms.put("SECURITY", new String[] {"Safety and Security Terms", "2.0",
                "Safety and security services use the vehicle's location to send help in an emergency. "
                        + "The location is shared with emergency services only when a request or a crash alert is made. "
                        + "You can turn these services off at any time."});
    }

    private static void sale(Vehicle v, String email, String zip) {
        v.buyerEmail = email;
        v.buyerZip = zip;
    }

    /** While down, PIN create and update, enrollment activation and the link trial's activation answer 503 102011. */
    public synchronized void setOutage(boolean down) {
        outage = down;
    }

    /** The PIN on file for the VIN, null when none. */
    public synchronized String pinOnFile(String vin) {
        Vehicle v = vehicles.get(vin);
        return v == null ? null : v.pin;
    }

    public synchronized boolean isAccountMarkedForDeletion() {
        return accountMarkedForDeletion;
    }

    /** What an agent does on the phone: enrolls the vehicle and turns its remote services on. */
    public synchronized void enrollByAgent(String vin) {
        Vehicle v = vehicles.get(vin);
        v.enrollment = "ENROLLED";
        v.subscriptions.put("REMOTE", "ACTIVE");
    }

    /** Lets the program's enrollment end yesterday; its status on file stays as it is. */
    public synchronized void endEnrollmentTerm(String vin, String program) {
        vehicles.get(vin).enrollmentEnds.put(program, LocalDate.now().minusDays(1));
    }

    /** NOT_ENROLLED, ACCEPTED, DECLINED, VERIFIED or ENROLLED; null for an unknown VIN. */
    public synchronized String enrollmentStatus(String vin) {
        Vehicle v = vehicles.get(vin);
        return v == null ? null : v.enrollment;
    }

    /** "ACTIVE", "INACTIVE" or null when the VIN or its status for the program is unknown. */
    public synchronized String subscriptionStatus(String vin, String program) {
        Vehicle v = vehicles.get(vin);
        return v == null ? null : v.subscriptions.get(program);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), readBody(exchange.getRequestBody()));
        } catch (RuntimeException e) { // malformed JSON, or a field of the wrong kind
            reply = error(400, "400", "Bad request");
        }
        boolean page = reply.body instanceof String;
        byte[] bytes = (page ? (String) reply.body : gson.toJson(reply.body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply route(String method, String path, String query, String body) {
        if ("GET".equals(method) && "/vehicles".equals(path)) {
            return listVehicles();
        }
        if ("POST".equals(method) && "/pin".equals(path)) {
            JsonObject json = object(body);
            return savePin(text(json, "vin"), text(json, "pin"), true);
        }
        if ("PUT".equals(method) && "/pin".equals(path)) {
            JsonObject json = object(body);
            return savePin(text(json, "vin"), text(json, "pin"), false);
        }
        if ("GET".equals(method) && "/subscriptions/terms".equals(path)) {
            Map<String, String> params = params(query);
            return terms(params.get("vin"), params.get("program"));
        }
        if ("POST".equals(method) && "/subscriptions/opt".equals(path)) {
            JsonObject json = object(body);
            return opt(text(json, "vin"), text(json, "pin"), text(json, "program"), text(json, "action"));
        }
        if ("GET".equals(method) && "/account".equals(path)) {
            return new Reply(200, Map.of("firstName", "Alex", "lastName", "Morgan", "countryCode", "US",
                    "email", "alex.morgan@example.com", "markedForDeletion", accountMarkedForDeletion));
        }
        if ("POST".equals(method) && "/account/delete".equals(path)) {
            accountMarkedForDeletion = true;
            return new Reply(200, Map.of("status", "success"));
        }
        if ("GET".equals(method) && "/dealer".equals(path)) {
            return new Reply(200, Map.of("dealerInfo", Map.of("servicingDealer", Map.of("dealerNumber", "D-1001"))));
        }
        if ("GET".equals(method) && "/poi".equals(path)) {
            Map<String, String> p = params(query);
            return searchPlaces(p.get("type"), Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")), p.get("q"));
        }
        if ("GET".equals(method) && "/favourites".equals(path)) {
            return new Reply(200, favourites);
        }
        if ("POST".equals(method) && "/favourites/toggle".equals(path)) {
            return toggleFavourite(text(object(body), "poiId"));
        }
        if ("POST".equals(method) && "/poi/send".equals(path)) {
            JsonObject json = object(body);
            Vehicle v = vehicles.get(text(json, "vin"));
            if (v == null) {
                return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
            }
            if (!v.online) {
                return error(504, VEHICLE_UNREACHABLE, "The vehicle could not be reached");
            }
            v.sentPlace = text(json, "poiId");
            return new Reply(200, Map.of("status", "success"));
        }
        if ("GET".equals(method) && "/garage/devices".equals(path)) {
            return garageDevices(vehicles.get(params(query).get("vin")));
        }
        if ("GET".equals(method) && "/consent/data-sharing".equals(path)) {
            return dataSharing(params(query).get("vin"), null);
        }
        if ("POST".equals(method) && "/consent/data-sharing".equals(path)) {
            JsonObject json = object(body);
            String consent = text(json, "consent");
            if (consent == null) {
                return error(400, "400", "The consent is missing");
            }
            return dataSharing(text(json, "vin"), Boolean.valueOf(consent));
        }
        if ("GET".equals(method) && "/profile/packages".equals(path)) {
            return profilePackages(vehicles.get(params(query).get("vin")));
        }
        if ("GET".equals(method) && "/subscriptions/manage".equals(path)) {
            return managePage(vehicles.get(params(query).get("vin")));
        }
        if ("GET".equals(method) && ("/link/packages".equals(path) || "/link/subscription".equals(path))) {
            return linkState(vehicles.get(params(query).get("vin")), "/link/packages".equals(path));
        }
        if ("POST".equals(method) && "/link/trial".equals(path)) {
            return activateLinkTrial(vehicles.get(text(object(body), "vin")));
        }
        if ("GET".equals(method) && "/link/terms".equals(path)) {
            return vehicles.containsKey(params(query).get("vin")) ? new Reply(200, "<html><body><h1>Vehicle Link Terms</h1>"
                    + "<p>The link features use the data that your vehicle shares to report its health, your trips and where it is "
                    + "parked. The complimentary trial ends after " + LINK_TRIAL_DAYS + " days.</p></body></html>")
                    : new Reply(404, "<html><body><h1>Unknown vehicle</h1></body></html>");
        }
        if ("POST".equals(method) && "/link/terms/accept".equals(path)) {
            Vehicle v = vehicles.get(text(object(body), "vin"));
            if (v == null) {
                return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
            }
            v.linkTermsAccepted = true;
            return new Reply(200, Map.of("status", "success"));
        }
        if ("POST".equals(method) && "/pin/verify".equals(path)) {
            JsonObject json = object(body);
            Vehicle v = vehicles.get(text(json, "vin"));
            Reply refused = checkPin(v, text(json, "pin"));
            return refused != null ? refused : new Reply(200, Map.of("status", "success"));
        }
        if ("GET".equals(method) && "/geofences".equals(path)) {
            Vehicle v = vehicles.get(params(query).get("vin"));
            return v == null ? error(404, NO_ACCOUNT, "No account holder is registered for this vehicle")
                    : new Reply(200, geofences.getOrDefault(v.vin, List.of()));
        }
        if ("POST".equals(method) && "/geofences".equals(path)) {
            return saveGeofenceRequest(object(body));
        }
        if ("DELETE".equals(method) && path.startsWith("/geofences/")) {
            Map<String, String> p = params(query);
            return deleteGeofence(vehicles.get(p.get("vin")), p.get("pin"), path.substring("/geofences/".length()));
        }
        if ("PUT".equals(method) && "/geofences/contact".equals(path)) {
            JsonObject json = object(body);
            return updateContact(vehicles.get(text(json, "vin")), text(json, "contactId"), text(json, "phone"));
        }
        if ("GET".equals(method) && "/geocode/search".equals(path)) {
            Map<String, String> p = params(query);
            return searchAddresses(p.get("q"), p.get("lat"), p.get("lng"), Double.parseDouble(p.get("radius")));
        }
        if ("GET".equals(method) && "/geocode/reverse".equals(path)) {
            Map<String, String> p = params(query);
            return reverseGeocode(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")));
        }
        if ("GET".equals(method) && "/notifications/preferences".equals(path)) {
            return notificationPreferences(params(query).get("vin"), null);
        }
        if ("PUT".equals(method) && "/notifications/preferences".equals(path)) {
            JsonObject json = object(body);
            String muted = text(json, "muteAllNotification");
            return notificationPreferences(text(json, "vin"), muted == null ? null : Boolean.valueOf(muted));
        }
        if ("GET".equals(method) && "/vehicles/status".equals(path)) {
            Vehicle v = vehicles.get(params(query).get("vin"));
            return v == null ? error(404, NO_ACCOUNT, "No account holder is registered for this vehicle") : new Reply(200, status(v));
        }
        if ("GET".equals(method) && "/vehicles/location".equals(path)) {
            Vehicle v = vehicles.get(params(query).get("vin"));
            return v == null ? error(404, NO_ACCOUNT, "No account holder is registered for this vehicle") : new Reply(200, position(v));
        }
        if ("POST".equals(method) && "/remote/command".equals(path)) {
            JsonObject json = object(body);
            return command(vehicles.get(text(json, "vin")), text(json, "command"), text(json, "pin"));
        }
        if ("POST".equals(method) && "/charge/preferred-times".equals(path)) {
            return preferredTimes(object(body));
        }
        if ("POST".equals(method) && path.startsWith("/charge/")) {
            JsonObject json = object(body);
            return charging(path.substring("/charge/".length()), vehicles.get(text(json, "vin")), json);
        }
        if ("POST".equals(method) && path.startsWith("/takeover/")) {
            JsonObject json = object(body);
            return takeOver(path.substring("/takeover/".length()), vehicles.get(text(json, "vin")),
                    text(json, "pin"), text(json, "authCode"));
        }
        if ("GET".equals(method) && path.startsWith("/enrollment/links/")) {
            return enrollmentLink(URLDecoder.decode(path.substring("/enrollment/links/".length()), StandardCharsets.UTF_8));
        }
        if ("POST".equals(method) && "/enrollment/dealer".equals(path)) {
            JsonObject json = object(body);
            return dealerEnroll(text(json, "vin"), text(json, "zip"), text(json, "token"));
        }
        if ("POST".equals(method) && path.startsWith("/enrollment/")) {
            JsonObject json = object(body);
            return enroll(path.substring("/enrollment/".length()), vehicles.get(text(json, "vin")),
                    text(json, "email"), text(json, "zip"), text(json, "pin"));
        }
        return error(404, "404", "Not found");
    }

    private Reply listVehicles() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Vehicle v : vehicles.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("vin", v.vin);
            item.put("countryCode", v.countryCode);
            item.put("serviceProvider", v.serviceProvider);
            List<Map<String, String>> packages = new ArrayList<>();
            v.subscriptions.forEach((program, status) -> packages.add(Map.of("name", PACKAGE_NAMES.get(program), "status", status)));
            item.put("packages", packages);
            item.put("enrollmentStatus", v.enrollment);
            item.put("modelCode", v.modelCode);
            item.put("modelYear", v.modelYear);
            item.put("trim", v.trim);
            item.put("division", v.division);
            item.put("remoteDashboard", Map.of("odoMeter", Map.of("odoMeterValue", v.odometer)));
            item.put("gdo", !v.garageDevices.isEmpty());
            item.put("telematicsPlatform", v.telematicsPlatform);
            item.put("telematicsUnit", "Y");
            item.put("embeddedNavi", v.embeddedNavi);
            item.put("enrollment", "ENROLLED".equals(v.enrollment) ? "Y" : "N");
            item.put("ownership", "Y");
            item.put("sendToCarGuide", "Y".equals(v.embeddedNavi) ? baseUrl() + "guides/send-to-car" : "");
            List<Map<String, String>> openSl = new ArrayList<>();
            v.openSlPackages.forEach((name, status) -> openSl.add(Map.of("name", name, "status", status)));
            item.put("openSlPackages", openSl);
            item.put("softwareCurrent", v.softwareCurrent);
            item.put("powertrain", v.powertrain);
            list.add(item);
        }
        return new Reply(200, list);
    }

    /** POST /pin (create) and PUT /pin (replace). */
    private Reply savePin(String vin, String pin, boolean create) {
        Vehicle v = vehicles.get(vin);
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (outage) {
            return error(503, PIN_SERVICE_DOWN, "The PIN service is not available right now");
        }
        Reply invalid = checkFormat(pin);
        if (invalid != null) {
            return invalid;
        }
        if (create && v.pin != null) {
            return error(409, PIN_EXISTS, "A PIN is already on file for this vehicle");
        }
        if (!create && v.pin == null) {
            return error(404, PIN_MISSING, "No PIN is on file for this vehicle");
        }
        if (!create && v.pin.equals(pin)) {
            return error(409, PIN_SAME, "The new PIN must differ from the PIN on file");
        }
        v.pin = pin;
        Map<String, Object> ok = new LinkedHashMap<>();
        ok.put("status", "success");
        ok.put("vehicleSynced", v.online);
        return new Reply(200, ok);
    }

    /** Null when the PIN is 4 digits, not one digit repeated and not a straight run up or down. */
    private static Reply checkFormat(String pin) {
        if (pin == null || !pin.matches("[0-9]{4}")) {
            return error(400, PIN_FORMAT, "The PIN must be exactly 4 digits");
        }
        boolean same = true, up = true, down = true;
        for (int i = 1; i < 4; i++) {
            int step = pin.charAt(i) - pin.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        if (same) {
            return error(400, PIN_REPEATED, "The PIN can't be one digit repeated");
        }
        if (up || down) {
            return error(400, PIN_SEQUENCE, "The PIN can't be a run of consecutive digits");
        }
        return null;
    }

    private Reply terms(String vin, String program) {
        Vehicle v = vehicles.get(vin);
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        String[] t = terms.get(program);
        if (t == null) {
            return error(404, NO_TERMS, "No terms for this program");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("program", program);
        body.put("title", t[0]);
        body.put("version", t[1]);
        body.put("content", t[2]);
        body.put("subscriptionStatus", v.subscriptions.getOrDefault(program, "INACTIVE"));
        return new Reply(200, body);
    }

    private Reply opt(String vin, String pin, String program, String action) {
        Vehicle v = vehicles.get(vin);
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (!terms.containsKey(program)) {
            return error(404, NO_TERMS, "No terms for this program");
        }
        if (v.pin == null) {
            return error(403, PIN_MISSING, "No PIN is on file for this vehicle");
        }
        if (!v.pin.equals(pin)) {
            return error(401, WRONG_PIN, "Invalid Telematics PIN");
        }
        if (!"optIn".equals(action) && !"optOut".equals(action)) {
            return error(400, UNKNOWN_ACTION, "Unknown action");
        }
        boolean active = "ACTIVE".equals(v.subscriptions.get(program));
        boolean optIn = "optIn".equals(action);
        if (optIn == active) {
            return error(409, STATUS_CONFLICT, "This change is not allowed for the subscription's current status");
        }
        String status = optIn ? "ACTIVE" : "INACTIVE";
        v.subscriptions.put(program, status);
        Map<String, Object> ok = new LinkedHashMap<>();
        ok.put("status", "success");
        ok.put("subscriptionStatus", status);
        return new Reply(200, ok);
    }

    /**
     * POST /enrollment/{accept|dealer-accept|decline|verify|activate|ota}. Accept answers otaStatus
     * "N" while the vehicle's software is not current, until ota installs the update; the owner's
     * dealer-accept completes a dealer's enrollment at once (enrolled, remote services on); verify and activate check
     * the e-mail and ZIP against the sales record; activate puts the PIN on file, enrolls the
     * vehicle and turns remote services on.
     */
    private Reply enroll(String step, Vehicle v, String email, String zip, String pin) {
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        Map<String, Object> ok = new LinkedHashMap<>();
        if ("ENROLLED".equals(v.enrollment) && step.matches("accept|dealer-accept|decline")) {
            return error(409, STATUS_CONFLICT, "This vehicle is already enrolled");
        }
        switch (step) {
            case "accept":
            case "dealer-accept":
                ok.put("otaStatus", v.softwareCurrent ? "Y" : "N");
                if (v.softwareCurrent && "accept".equals(step)) {
                    v.enrollment = "ACCEPTED";
                } else if (v.softwareCurrent) {
                    v.enrollment = "ENROLLED";
                    v.subscriptions.put("REMOTE", "ACTIVE");
                }
                break;
            case "decline":
                v.enrollment = "DECLINED";
                break;
            case "ota": // the vehicle installs its software update
                v.softwareCurrent = true;
                break;
            case "verify":
            case "activate":
                if ("activate".equals(step) && outage) {
                    return error(503, PIN_SERVICE_DOWN, "The PIN service is not available right now");
                }
                if (v.buyerEmail == null) {
                    return salesError(404, NO_SALES_RECORD, "rdr not exist");
                }
                if (email == null || !email.trim().equalsIgnoreCase(v.buyerEmail)) {
                    return salesError(409, SALES_RECORD_MISMATCH, "rdr exist and email not matches");
                }
                if (zip == null || !compact(zip).equals(compact(v.buyerZip))) {
                    return salesError(409, SALES_RECORD_MISMATCH, "rdr exist and zip not matches");
                }
                if ("verify".equals(step)) {
                    v.enrollment = "VERIFIED";
                    break;
                }
                Reply invalid = checkFormat(pin);
                if (invalid != null) {
                    return invalid;
                }
                if (!v.online) {
                    return error(504, VEHICLE_UNREACHABLE, "The vehicle could not be reached");
                }
                v.pin = pin;
                v.enrollment = "ENROLLED";
                v.subscriptions.put("REMOTE", "ACTIVE");
                break;
            default:
                return error(404, "404", "Not found");
        }
        ok.put("enrollmentStatus", v.enrollment);
        return new Reply(200, ok);
    }

    /** GET /enrollment/links/{token}: what the token stands for, and whether the link is still active. */
    private Reply enrollmentLink(String token) {
        EnrollmentLink link = enrollmentLinks.get(token);
        if (link == null) {
            return error(404, LINK_UNKNOWN, "No enrollment link has this token");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("vin", link.vin);
        body.put("telematicsPlatform", link.telematicsPlatform);
        body.put("enrollmentType", link.enrollmentType);
        body.put("status", link.expired ? "EXPIRED" : "ACTIVE");
        return new Reply(200, body);
    }

    /**
     * POST /enrollment/dealer: the owner confirms a dealer's enrollment with the postal code of the
     * vehicle's sales record; the vehicle is enrolled and the link is used up.
     */
    private Reply dealerEnroll(String vin, String zip, String token) {
        EnrollmentLink link = token == null ? null : enrollmentLinks.get(token);
        if (link == null || link.expired || !link.vin.equals(vin)) {
            return error(410, LINK_EXPIRED, "This enrollment link has expired");
        }
        Vehicle v = vehicles.get(vin);
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (v.buyerZip == null) {
            return salesError(404, NO_SALES_RECORD, "rdr not exist");
        }
        if (zip == null || !compact(zip).equals(compact(v.buyerZip))) {
            return salesError(409, SALES_RECORD_MISMATCH, "rdr exist and zip not matches");
        }
        v.enrollment = "ENROLLED";
        link.expired = true;
        return new Reply(200, Map.of("enrollmentStatus", v.enrollment));
    }

    /**
     * POST /takeover/{accept|pin}: a new owner accepts the vehicle's terms and gets an
     * authorization code, then puts a PIN on file with that code before it runs out (after the
     * setting backend.takeover.seconds).
     */
    private Reply takeOver(String step, Vehicle v, String pin, String authCode) {
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        Map<String, Object> ok = new LinkedHashMap<>();
        if ("accept".equals(step)) {
            String code = "TO-" + (++issuedCodes);
            takeOverCodes.put(v.vin, code);
            codesIssuedAt.put(code, System.currentTimeMillis());
            ok.put("authCode", code);
            return new Reply(200, ok);
        }
        if (!"pin".equals(step)) {
            return error(404, "404", "Not found");
        }
        if (authCode == null || !authCode.equals(takeOverCodes.get(v.vin))) {
            return error(403, AUTH_INVALID, "The takeover authorization is not valid");
        }
        if (System.currentTimeMillis() - codesIssuedAt.get(authCode) >= Long.getLong(TAKEOVER_SECONDS, 300) * 1000) {
            return error(410, AUTH_EXPIRED, "The takeover authorization has expired");
        }
        Reply invalid = checkFormat(pin);
        if (invalid != null) {
            return invalid;
        }
        v.pin = pin;
        takeOverCodes.remove(v.vin);
        ok.put("status", "success");
        return new Reply(200, ok);
    }

    private static Map<String, Object> place(String id, String type, String name, String address, String city, String state,
                                             String zip, String phone, String web, double lat, double lng, String attribute) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("type", type);
        p.put("name", name);
        p.put("address", address);
        p.put("city", city);
        p.put("state", state);
        p.put("zip", zip);
        p.put("phone", phone);
        p.put("internetAddress", web);
        p.put("latitude", String.valueOf(lat));
        p.put("longitude", String.valueOf(lng));
        p.put("vmAttributes", Map.of("vmAttribute", attribute == null ? List.of() : List.of(Map.of("code", attribute))));
        return p;
    }

    /** The places of the type whose name has the keyword, nearest the point first. */
    private Reply searchPlaces(String type, double lat, double lng, String keyword) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : places) {
            if (p.get("type").equals(type) && (keyword == null
                    || ((String) p.get("name")).toLowerCase().contains(keyword.toLowerCase()))) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> Math.hypot(
                Double.parseDouble((String) p.get("latitude")) - lat, Double.parseDouble((String) p.get("longitude")) - lng)));
        return new Reply(200, found);
    }

    /** A favourite no longer, or a new one while fewer than MAX_FAVOURITES are kept. */
    private Reply toggleFavourite(String poiId) {
        if (favourites.remove(poiId)) {
            return new Reply(200, Map.of("favourited", false));
        }
        if (favourites.size() >= MAX_FAVOURITES) {
            return error(409, TOO_MANY_FAVOURITES, "You have the most favorites allowed");
        }
        favourites.add(poiId);
        return new Reply(200, Map.of("favourited", true));
    }

    /** The favourite places' ids. */
    public synchronized List<String> favourites() {
        return new ArrayList<>(favourites);
    }

    /** The last place sent to the vehicle; null when none. */
    public synchronized String sentPlace(String vin) {
        return vehicles.get(vin).sentPlace;
    }

    /** The garage doors and gates that the vehicle's garage door opener is paired with. */
    private Reply garageDevices(Vehicle v) {
        if (v == null || v.garageDevices.isEmpty()) {
            return error(404, NO_ACCOUNT, "No garage door opener is paired with this vehicle");
        }
        List<Map<String, String>> devices = new ArrayList<>();
        v.garageDevices.forEach((name, state) -> devices.add(Map.of("name", name, "state", state)));
        return new Reply(200, devices);
    }

    /** The vehicle's data-sharing consent (none given until the owner gives it), saved first when one is given. */
    private Reply dataSharing(String vin, Boolean consent) {
        if (!vehicles.containsKey(vin)) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (consent != null) {
            dataSharingConsent.put(vin, consent);
        }
        return new Reply(200, Map.of("vin", vin, "consent", dataSharingConsent.getOrDefault(vin, false)));
    }

    /** Whether the owner consents to sharing the vehicle's data; false until a consent is saved. */
    public synchronized boolean dataSharingConsent(String vin) {
        return dataSharingConsent.getOrDefault(vin, false);
    }

    /** The vehicle's packages: program, status, enrollment end date (absent when open-ended) and features. */
    private Reply profilePackages(Vehicle v) {
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        List<Map<String, Object>> packages = new ArrayList<>();
        v.subscriptions.forEach((program, status) -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("packageName", program);
            item.put("subscriptionStatus", status);
            LocalDate end = v.enrollmentEnds.get(program);
            if (end != null) {
                item.put("enrollmentEndDate", end.toString());
            }
            item.put("features", PACKAGE_FEATURES.get(program));
            packages.add(item);
        });
        return new Reply(200, packages);
    }

    private static Map<String, Object> schedule(String day, String departTime, String target, String cabin, boolean enabled) {
        Map<String, Object> schedule = new LinkedHashMap<>();
        schedule.put("day", day);
        schedule.put("departTime", departTime);
        schedule.put("targetChargeLevel", target);
        schedule.put("cabinPreconditioningSetting", cabin);
        schedule.put("enabled", enabled);
        return schedule;
    }

    /** The vehicle's status as the dashboard shows it. */
    private static Map<String, Object> status(Vehicle v) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("odoMeter", Map.of("odoMeterValue", v.odometer));
        status.put("vmBevCommuteScheduleEnabled", v.schedules);
        status.put("vmBevCommuteScheduleCustStatus", Map.of("value", String.valueOf(v.schedulesOn)));
        status.put("vmBevHvChargeLimitedReason", Map.of("value", v.cordReason));
        if (v.preconditioning != null) {
            status.put("vmBevHighVoltageBatteryPreconditioningStatus", Map.of("value", v.preconditioning));
        }
        return status;
    }

    /** The last reported position (empty when none), ignition and speed. */
    private static Map<String, Object> position(Vehicle v) {
        Map<String, Object> found = new LinkedHashMap<>();
        found.put("latitude", v.position == null ? "" : String.valueOf(v.position[0]));
        found.put("longitude", v.position == null ? "" : String.valueOf(v.position[1]));
        found.put("ignition", v.ignition);
        found.put("vehicleSpeed", v.speed);
        return found;
    }

    /** A remote command with the PIN on file; "cfl" locates the vehicle, at most once in 10 minutes. */
    private Reply command(Vehicle v, String command, String pin) {
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (v.pin == null) {
            return error(403, PIN_MISSING, "No PIN is on file for this vehicle");
        }
        if (!v.pin.equals(pin)) {
            return error(401, WRONG_PIN, "Invalid Pin");
        }
        if (!"cfl".equals(command)) {
            return error(400, UNKNOWN_ACTION, "Unknown command");
        }
        if (!v.online) {
            return error(504, VEHICLE_UNREACHABLE, "The vehicle could not be reached");
        }
        long now = System.currentTimeMillis();
        if (v.locatedAt != 0 && now - v.locatedAt < 10 * 60 * 1000) {
            return error(429, LOCATED_RECENTLY, "The vehicle was located less than 10 minutes ago");
        }
        v.locatedAt = now;
        return new Reply(200, position(v));
    }

    /** POST /charge/{setting}: a charge setting that the vehicle takes; answers its status after it. */
    private Reply charging(String setting, Vehicle v, JsonObject json) {
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (!v.online) {
            return error(504, VEHICLE_UNREACHABLE, "The vehicle could not be reached");
        }
        switch (setting) {
            case "schedules-enabled":
                v.schedulesOn = Boolean.parseBoolean(text(json, "enabled"));
                break;
            case "schedules":
                if (v.home == null) {
                    return error(409, NO_HOME_LOCATION, "Set a home charge location first");
                }
                List<Map<String, Object>> schedules = new ArrayList<>();
                List<String> days = new ArrayList<>();
                for (JsonElement item : json.getAsJsonArray("schedules")) {
                    JsonObject o = item.getAsJsonObject();
                    String day = text(o, "day"), time = text(o, "departTime");
                    if (day == null || days.contains(day) || time == null || !time.matches("([01][0-9]|2[0-3]):[0-5][0-9]")) {
                        return error(400, SCHEDULE_INVALID, "Each schedule needs its own day and a departure time");
                    }
                    days.add(day);
                    schedules.add(schedule(day, time, text(o, "targetChargeLevel"), text(o, "cabinPreconditioningSetting"),
                            o.get("enabled").getAsBoolean()));
                }
                if (schedules.size() > MAX_SCHEDULES) {
                    return error(400, SCHEDULE_INVALID, "A vehicle keeps at most 7 charge schedules");
                }
                v.schedules.clear();
                v.schedules.addAll(schedules);
                break;
            case "cord":
                String reason = text(json, "reason");
                if (!"NO_REDUCTION".equals(reason) && !"REDUCTION_CHARGE_LEVEL_1".equals(reason)) {
                    return error(400, "400", "Unknown charge cord limit");
                }
                v.cordReason = reason;
                break;
            case "home":
                v.home = new double[] {json.get("latitude").getAsDouble(), json.get("longitude").getAsDouble()};
                break;
            case "home-delete": // the schedules belong to the home charge location
                v.home = null;
                v.schedules.clear();
                v.schedulesOn = false;
                break;
            case "preconditioning":
                if (v.preconditioning == null || "DISABLED".equals(v.preconditioning)) {
                    return error(409, PRECONDITIONING_UNAVAILABLE, "Battery preconditioning is not available on this vehicle");
                }
                v.preconditioning = "0".equals(text(json, "command")) ? "ACTIVE" : "INACTIVE";
                break;
            default:
                return error(404, "404", "Not found");
        }
        return new Reply(200, status(v));
    }

    /** Saves the preferred charge times, each time HH:mm. */
    private Reply preferredTimes(JsonObject json) {
        Vehicle v = vehicles.get(text(json, "vin"));
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        for (String time : new String[] {"weekdayStartTime", "weekdayEndTime", "weekendStartTime", "weekendEndTime"}) {
            String value = text(json, time);
            if (value == null || !value.matches("([01][0-9]|2[0-3]):[0-5][0-9]")) {
                return error(400, SCHEDULE_INVALID, "Charge times are written HH:mm");
            }
        }
        v.preferredTimes = gson.fromJson(json, Map.class);
        return new Reply(200, v.preferredTimes);
    }

    /** The vehicle's home charge location (latitude, longitude); null when none is set. */
    public synchronized double[] homeLocation(String vin) {
        return vehicles.get(vin).home;
    }

    /** The vehicle's charge schedules: day, departTime, targetChargeLevel, cabinPreconditioningSetting, enabled. */
    public synchronized List<Map<String, Object>> schedules(String vin) {
        return new ArrayList<>(vehicles.get(vin).schedules);
    }

    /** Whether the vehicle's charge schedules are switched on. */
    public synchronized boolean schedulesOn(String vin) {
        return vehicles.get(vin).schedulesOn;
    }

    /** The vehicle's battery preconditioning: ACTIVE, INACTIVE, DISABLED or null. */
    public synchronized String preconditioning(String vin) {
        return vehicles.get(vin).preconditioning;
    }

    /** The vehicle's preferred charge times as saved; null until saved. */
    public synchronized Map<String, Object> preferredTimes(String vin) {
        return vehicles.get(vin).preferredTimes;
    }

    /** The web page where the owner manages the vehicle's subscriptions. */
    private Reply managePage(Vehicle v) {
        if (v == null) {
            return new Reply(404, "<html><body><h1>Unknown vehicle</h1></body></html>");
        }
        StringBuilder html = new StringBuilder("<html><body><h1>Manage subscriptions</h1><p>" + v.vin + "</p><ul>");
        v.subscriptions.forEach((program, status) -> html.append("<li>").append(PACKAGE_NAMES.get(program)).append(": ").append(status).append("</li>"));
        return new Reply(200, html.append("</ul></body></html>").toString());
    }

    /**
     * The vehicle's link features: whether it shares its data, whether the trial is disabled for it
     * (taken already, or its services run by another provider) and either the trial packages or the
     * trial's status and end.
     */
    private Reply linkState(Vehicle v, boolean packages) {
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("vin", v.vin);
        body.put("vduEnabled", dataSharingConsent.getOrDefault(v.vin, false));
        body.put("featureDisabled", !"TELEMATICS".equals(v.serviceProvider) || v.linkTrialEnd != null);
        if (packages) {
            body.put("packages", LINK_PACKAGES);
        } else {
            body.put("status", v.linkTrialEnd == null ? "INACTIVE" : "ACTIVE");
            body.put("endDate", v.linkTrialEnd);
        }
        return new Reply(200, body);
    }

    private Reply activateLinkTrial(Vehicle v) {
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (outage) {
            return error(503, PIN_SERVICE_DOWN, "The service is not available right now");
        }
        if (!dataSharingConsent.getOrDefault(v.vin, false)) {
            return error(409, DATA_SHARING_OFF, "The link features need the vehicle's data sharing on");
        }
        if (!"TELEMATICS".equals(v.serviceProvider) || v.linkTrialEnd != null) {
            return error(409, STATUS_CONFLICT, "The trial is not available for this vehicle");
        }
        v.linkTrialEnd = LocalDate.now().plusDays(LINK_TRIAL_DAYS).toString();
        return linkState(v, false);
    }

    /** The end of the vehicle's link trial; null while it has none. */
    public synchronized String linkTrialEnd(String vin) {
        return vehicles.get(vin).linkTrialEnd;
    }

    public synchronized boolean linkTermsAccepted(String vin) {
        return vehicles.get(vin).linkTermsAccepted;
    }

    // ---------------------------------------------------------------- geofences

    /** Null when the PIN is the one on file for the vehicle, else the refusal. */
    private static Reply checkPin(Vehicle v, String pin) {
        if (v == null) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (v.pin == null) {
            return error(403, PIN_MISSING, "No PIN is on file for this vehicle");
        }
        return v.pin.equals(pin) ? null : error(401, WRONG_PIN, "Invalid Telematics PIN");
    }

    /** POST /geofences: a new geofence, or a change of the one of "serviceRequestId", sent to the vehicle with its PIN. */
    private Reply saveGeofenceRequest(JsonObject json) {
        Vehicle v = vehicles.get(text(json, "vin"));
        Reply refused = checkPin(v, text(json, "pin"));
        if (refused != null) {
            return refused;
        }
        if (!v.online) {
            return error(504, VEHICLE_NO_ANSWER, "The vehicle did not answer");
        }
        String name = text(json, "name");
        if (name == null || name.trim().isEmpty()) {
            return error(400, GEOFENCE_REFUSED, "A geofence needs a nickname.");
        }
        String start = text(json, "startDateTime");
        String end = text(json, "endDateTime");
        if (start == null || end == null) {
            return error(400, GEOFENCE_REFUSED, "A geofence needs its start and end times.");
        }
        List<String> days = new ArrayList<>();
        json.getAsJsonArray("days").forEach(day -> days.add(day.getAsString()));
        if (days.isEmpty() && java.time.LocalDateTime.parse(end).isBefore(java.time.LocalDateTime.now())) {
            return error(400, END_IN_PAST, "The end date and time has passed");
        }
        String id = text(json, "serviceRequestId");
        List<Map<String, Object>> list = geofences.computeIfAbsent(v.vin, k -> new ArrayList<>());
        if (id != null && list.stream().noneMatch(g -> id.equals(g.get("serviceRequestId")))) {
            return error(404, GEOFENCE_REFUSED, "This geofence is not on the vehicle.");
        }
        if (id == null && list.size() >= MAX_GEOFENCES) {
            return error(409, GEOFENCE_REFUSED, "The vehicle can keep at most " + MAX_GEOFENCES + " geofences.");
        }
        String phone = text(json, "phone");
        if (!geofenceContacts.containsKey(v.vin)) {
            if (phone == null || !validPhone(phone)) {
                return error(400, GEOFENCE_REFUSED, "Enter a valid phone number for the alerts.");
            }
            geofenceContacts.put(v.vin, new LinkedHashMap<>(Map.of("id", "C-" + v.vin.substring(v.vin.length() - 1),
                    "name", "Owner", "phone", phone)));
        }
        String address = text(json, "displayAddress");
        String saved = saveGeofence(v, id, name.trim(), address == null ? "" : address, json.get("latitude").getAsDouble(),
                json.get("longitude").getAsDouble(), json.get("radius").getAsDouble(), text(json, "unit"), start, end,
                text(json, "duration"), days, !"false".equals(text(json, "active")));
        return new Reply(200, Map.of("serviceRequestId", saved));
    }

    private String saveGeofence(Vehicle v, String id, String name, String address, double lat, double lng, double radius,
                                String unit, String start, String end, String duration, List<String> days, boolean active) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("serviceRequestId", id != null ? id : "GF-" + (++issuedGeofences));
        g.put("circle", Map.of("center", Map.of("coordinate", Map.of("latitude", lat, "longitude", lng), "address", address),
                "radius", Map.of("value", radius, "unit", unit)));
        Map<String, Object> schedule = new LinkedHashMap<>();
        schedule.put("name", name);
        schedule.put("startDateTime", start);
        schedule.put("endDateTime", end);
        schedule.put("duration", duration);
        schedule.put("rrules", days.isEmpty() ? List.of() : List.of(Map.of("byday", days)));
        g.put("schedules", List.of(schedule));
        g.put("active", active);
        List<Map<String, Object>> list = geofences.computeIfAbsent(v.vin, k -> new ArrayList<>());
        list.replaceAll(old -> old.get("serviceRequestId").equals(g.get("serviceRequestId")) ? g : old);
        if (!list.contains(g)) {
            list.add(g);
        }
        withContact(v.vin);
        return (String) g.get("serviceRequestId");
    }

    /** Every geofence of the vehicle names the vehicle's contact. */
    private void withContact(String vin) {
        Map<String, String> contact = geofenceContacts.get(vin);
        if (contact != null) {
            geofences.getOrDefault(vin, List.of()).forEach(g -> g.put("contact", new LinkedHashMap<>(contact)));
        }
    }

    private Reply deleteGeofence(Vehicle v, String pin, String id) {
        Reply refused = checkPin(v, pin);
        if (refused != null) {
            return refused;
        }
        if (!v.online) {
            return error(504, VEHICLE_NO_ANSWER, "The vehicle did not answer");
        }
        if (!geofences.getOrDefault(v.vin, new ArrayList<>()).removeIf(g -> id.equals(g.get("serviceRequestId")))) {
            return error(404, GEOFENCE_REFUSED, "This geofence is not on the vehicle.");
        }
        return new Reply(200, Map.of("status", "success"));
    }

    /** A North American number: ten digits, the area code and exchange not starting with 0 or 1. */
    private static boolean validPhone(String phone) {
        return phone.replaceAll("[^0-9]", "").matches("[2-9][0-9]{2}[2-9][0-9]{6}");
    }

    private Reply updateContact(Vehicle v, String contactId, String phone) {
        Map<String, String> contact = v == null ? null : geofenceContacts.get(v.vin);
        if (contact == null || !contact.get("id").equals(contactId)) {
            return error(404, GEOFENCE_REFUSED, "There is no such alert contact.");
        }
        if (phone == null || !validPhone(phone)) {
            return error(400, GEOFENCE_REFUSED, "The phone number is not valid.");
        }
        contact.put("phone", phone);
        withContact(v.vin);
        return new Reply(200, Map.of("status", "success"));
    }

    /** The geofences of the vehicle; none for an unknown one. */
    public synchronized List<Map<String, Object>> geofences(String vin) {
        return new ArrayList<>(geofences.getOrDefault(vin, List.of()));
    }

    /** Removes the vehicle's geofences and their contact, as for an owner who has set none up. */
    public synchronized void clearGeofences(String vin) {
        geofences.remove(vin);
        geofenceContacts.remove(vin);
    }

    /** The phone number that the vehicle's geofence alerts go to; null when none. */
    public synchronized String geofenceContactPhone(String vin) {
        Map<String, String> contact = geofenceContacts.get(vin);
        return contact == null ? null : contact.get("phone");
    }

    /** Mutes, or unmutes, all the vehicle's notifications. */
    public synchronized void muteNotifications(String vin, boolean muted) {
        notificationsMuted.put(vin, muted);
    }

    private Reply notificationPreferences(String vin, Boolean muted) {
        if (!vehicles.containsKey(vin)) {
            return error(404, NO_ACCOUNT, "No account holder is registered for this vehicle");
        }
        if (muted != null) {
            notificationsMuted.put(vin, muted);
        }
        return new Reply(200, Map.of("responseBody", Map.of("preferences",
                List.of(Map.of("muteAllNotification", notificationsMuted.getOrDefault(vin, false))))));
    }

    private static Map<String, Object> address(String text, double lat, double lng) {
        return Map.of("formattedAddress", text, "geometry", Map.of("location", Map.of("lat", lat, "lng", lng)));
    }

    private static double metresBetween(Map<String, Object> address, double lat, double lng) {
        @SuppressWarnings("unchecked")
        Map<String, Double> at = (Map<String, Double>) ((Map<String, Object>) address.get("geometry")).get("location");
        double dLat = Math.toRadians(at.get("lat") - lat);
        double dLng = Math.toRadians(at.get("lng") - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.hypot(dLat, dLng);
    }

    /** The known addresses with the text, within the radius of the point when one is given, nearest first. */
    private Reply searchAddresses(String text, String lat, String lng, double radius) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : addresses) {
            if (((String) a.get("formattedAddress")).toLowerCase().contains(text.toLowerCase().trim())
                    && (lat == null || metresBetween(a, Double.parseDouble(lat), Double.parseDouble(lng)) <= radius)) {
                found.add(a);
            }
        }
        if (lat != null) {
            found.sort(Comparator.comparingDouble(a -> metresBetween(a, Double.parseDouble(lat), Double.parseDouble(lng))));
        }
        return new Reply(200, found);
    }

    /** The known address nearest the point within a kilometre, if there is one. */
    private Reply reverseGeocode(double lat, double lng) {
        Map<String, Object> nearest = null;
        for (Map<String, Object> a : addresses) {
            if (metresBetween(a, lat, lng) <= 1000 && (nearest == null || metresBetween(a, lat, lng) < metresBetween(nearest, lat, lng))) {
                nearest = a;
            }
        }
        return new Reply(200, nearest == null ? List.of() : List.of(nearest));
    }

    private static String compact(String zip) {
        return zip.replace(" ", "").toUpperCase();
    }

    @SuppressWarnings("unchecked")
    private static Reply salesError(int status, String code, String rdrStatus) {
        Reply reply = error(status, code, "The e-mail or ZIP code does not match the vehicle's sales record");
        ((Map<String, Object>) reply.body).put("rdrStatus", rdrStatus);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static Reply error(int status, String code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", code);
        body.put("message", message);
        return new Reply(status, body);
    }

    /** The body as a JSON object; anything else is a bad request. */
    private static JsonObject object(String body) {
        JsonElement json = JsonParser.parseString(body);
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return json.getAsJsonObject();
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (!value.isJsonPrimitive()) {
            throw new IllegalArgumentException(name + " is not a plain value");
        }
        return value.getAsString();
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
