/*
 * Stand-in for the app's back end: the action-center web service (https://prod.service.example/api/v2/<Controller>/<Action>)
 * and the shipment details page (https://production.example/Shipment/Details/). It serves HTTPS on 127.0.0.1 from an
 * in-memory store seeded by seed.json, keeps what the app sends and computes what it asks for.
 *
 * Key stores (password "changeit"), made in stubs/backend with:
 *   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 7300 -dname CN=prod.service.example
 *     -ext SAN=dns:prod.service.example,dns:test.service.example,dns:production.example,dns:staging.example,dns:localhost
 *     -storetype PKCS12 -keystore server.p12 -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias backend -keystore server.p12 -storepass changeit -file /tmp/backend.pem
 *   keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE -importcert -noprompt
 *     -alias backend -file /tmp/backend.pem -storetype PKCS12 -keystore truststore.p12 -storepass changeit
 * Client JVM: -Djdk.net.hosts.file=stubs/backend/hosts -Djavax.net.ssl.trustStore=stubs/backend/truststore.p12
 * Run: java -cp <classes>:<org.json> backend.BackendServer [port]  (port: argument, else -Dbackend.port, else 443;
 * seed and key store are read from -Dbackend.dir, default stubs/backend)
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {

    public static final String PASSWORD = "changeit";
    private static final String SEED_DATE = "2024-04-01T00:00:00";
    private static final double SPEED = 30 / 3.6; // metres per second for route durations
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern OFFSET = Pattern.compile("([+-])(\\d\\d):?(\\d\\d)$");
    private static final Pattern LATLNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    private static final Pattern AGENT_TAG = Pattern.compile("AgentTag/(\\S+)");
    // seed key -> entity name; every object under these keys is indexed by entity and Id
    private static final Map<String, String> ENTITIES = pairs("ActionCenters=ActionCenter,Events=Event,EventList=EventList,"
            + "SubEvents=SubEvent,SubEventList=SubEventList,Vehicles=Vehicle,VehicleInfo=VehicleInfo,"
            + "DriverCertifications=DriverCertification,CustomProperties=CustomProperty,DriverLicenses=DriverLicense,"
            + "Theme=Theme,BarcodeRules=BarcodeRule,BarcodeAlert=BarcodeAlert,AcEpiSettings=AcEpiSettings,"
            + "CapacityUnits=CapacityUnit,EventsTemplates=EventsTemplate,TemplateItems=TemplateItem,Agents=Agent,"
            + "Connections=Connection,AgentCertifications=AgentCertification,AgentLicenses=AgentLicense,"
            + "AgentProperties=AgentProperty,AgentPhoto=AgentPhoto,AgentVehicle=AgentVehicle,AgentVehicleInfo=AgentVehicleInfo,"
            + "AgentLocation=AgentLocation,Operators=Operator,OperatorPhoto=OperatorPhoto,OperatorLicenses=OperatorLicense,"
            + "OperatorProperties=OperatorProperty,OperatorCertifications=OperatorCertification,Messages=Message,"
            + "ScanAppVersions=ScanAppVersion");
    // "types" query value -> the child key it adds to the reply
    private static final Map<String, String> AGENT_TYPES = pairs("AgentVehicle=AgentVehicle,AgentVehicleInfo=AgentVehicleInfo,"
            + "AgentCertification=AgentCertifications,AgentProperty=AgentProperties,AgentPhoto=AgentPhoto,AgentLicense=AgentLicenses");
    private static final Map<String, String> AC_TYPES = pairs("Vehicle=Vehicles,VehicleInfo=VehicleInfo,"
            + "DriverCertification=DriverCertifications,Event=Events,CustomProperty=CustomProperties,DriverLicense=DriverLicenses,"
            + "Theme=Theme,BarcodeRule=BarcodeRules,BarcodeAlert=BarcodeAlert");
    private static final Map<String, String> OPERATOR_TYPES = pairs("OperatorPhoto=OperatorPhoto,"
            + "OperatorProperty=OperatorProperties,OperatorLicense=OperatorLicenses,OperatorCertification=OperatorCertifications");
    private static final Map<String, String> TEMPLATE_TYPES = pairs("TemplateItem=TemplateItems");
    // posted profile entity -> key in its agent or operator ("[]": a list)
    private static final Map<String, String> CHILDREN = pairs("AgentCertification=AgentCertifications[],"
            + "AgentLicense=AgentLicenses[],AgentProperty=AgentProperties[],AgentVehicleInfo=AgentVehicleInfo[],AgentPhoto=AgentPhoto,"
            + "AgentVehicle=AgentVehicle,OperatorCertification=OperatorCertifications[],OperatorLicense=OperatorLicenses[],"
            + "OperatorProperty=OperatorProperties[],OperatorPhoto=OperatorPhoto");

    private final JSONObject seed;
    private final Map<String, Map<Long, JSONObject>> index = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private long nextId = 100000, lastLogTime;
    private String defaultDate = SEED_DATE;
    private HttpsServer server;
    private ExecutorService executor;

    private BackendServer(File dir) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
        walk(seed, null, 0);
        defaultDate = null;
    }

    /** Starts the stand-in on 127.0.0.1:port. */
    public static BackendServer start(int port) throws Exception {
        File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
        BackendServer b = new BackendServer(dir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        b.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        b.server.createContext("/", b);
        b.executor = Executors.newFixedThreadPool(4);
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 443);
        start(port);
        System.out.println("Back-end stand-in on https://127.0.0.1:" + port + "/api/v2/");
    }

    /** What the app sent, by kind: RegisterEvent, DeviceInfo, LiveTracking, PushToken, PushMe, Anonymize, ShipmentDetails, OptimizeRoute. */
    public synchronized List<JSONObject> received(String kind) {
        List<JSONObject> l = received.get(kind);
        if (l == null) received.put(kind, l = new ArrayList<>());
        return l;
    }

    /** A stored entity (e.g. "Agent", 1) as the app last changed it, or null. */
    public synchronized JSONObject entity(String name, long id) {
        Map<Long, JSONObject> m = index.get(name);
        return m == null ? null : m.get(id);
    }

    /** Marks an entity changed and logs it for NotificationsLog/GetAll. */
    public synchronized void notifyChange(String entity, long id, long actionCenterId) throws JSONException {
        log(entity, id, actionCenterId, 0);
    }

    public synchronized void renameEvent(long id, String name) throws JSONException {
        JSONObject e = entity("Event", id);
        e.put("Name", name);
        log("Event", id, e.optLong("ActionCenterId"), 0);
    }

    /** Adds a new unread message for an agent and logs it; returns its id. */
    public synchronized long addMessage(long actionCenterId, long agentId, String body) throws JSONException {
        JSONObject m = new JSONObject().put("Id", nextId++).put("Body", body).put("Status", 0)
                .put("ActionCenterId", actionCenterId).put("AgentId", agentId).put("DateCreated", iso(now())).put("DateModified", iso(now()));
        seed.getJSONArray("Messages").put(m);
        add("Message", m, null, 0);
        log("Message", m.getLong("Id"), actionCenterId, agentId);
        return m.getLong("Id");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", out;
        try {
            String path = ex.getRequestURI().getPath(), token = ex.getRequestHeaders().getFirst("Consignor-Api-Token");
            long now = now();
            Req r = new Req(ex.getRequestHeaders(), ex.getRequestURI().getRawQuery(), read(ex.getRequestBody()));
            if (path.equals("/whats-new")) { // the page the languages' whats_new_url opens in a browser, without the token
                type = "text/html; charset=utf-8";
                out = "<html><body><h1>What's new</h1><p>Release notes of this app version.</p></body></html>";
            } else if (!token(now).equals(token) && !token(now - 180000).equals(token)) {
                status = 401;
                out = fail("Invalid Consignor-Api-Token").json();
            } else if (path.startsWith("/Shipment/Details")) {
                type = "text/html; charset=utf-8";
                record("ShipmentDetails", r.json());
                out = details(r.json());
            } else {
                R res = path.startsWith("/api/v2/") ? call(path.substring(8), r) : null;
                if (res == null) {
                    status = 404;
                    res = fail("Unknown call " + path);
                }
                out = res.json();
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = "{\"Id\":0,\"Msg\":\"Server error\",\"Data\":\"\"}";
        }
        System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private R call(String route, Req r) throws JSONException {
        String[] p = route.split("/");
        String c = p[0], a = p.length > 1 ? p[1] : "";
        switch (route) {
            case "DeviceInfo": return record("DeviceInfo", r.json());
            case "Version/Check": return versionCheck(r);
            case "Service/Check": return ok("");
            case "Agent/Get": return agentGet(r);
            case "Agent/GetActionCenters": return actionCenters(r.l("id"), r.s("types"));
            case "Agent/Connect": return ok(connections(r.l("id"), false));
            case "Connection/GetAllByAgentId": return ok(connections(r.l("agentId"), true));
            case "Connection/AgentInvited": return ok(new JSONObject().put("AgentInvited", find("Agent", "InviteKey", r.s("key")) != null));
            case "CapacityUnit/GetAll": return ok(new JSONArray(values("CapacityUnit")));
            case "EventsTemplate/GetList": return eventsTemplates(r);
            case "AgentVehicle/Capacity": return set(entity("AgentVehicle", r.l("id")), "Capacity", Double.parseDouble(r.s("capacity")));
            case "RegisterEvent": return registerEvent(r);
            case "Agent/RegisterPushToken":
                record("PushToken", new JSONObject().put("AgentId", r.l("id")).put("Token", r.s("value")));
                return set(entity("Agent", r.l("id")), "PushToken", r.s("value"));
            case "Agent/PushMe":
                return entity("Agent", r.l("id")) == null ? fail("Unknown agent") : record("PushMe", new JSONObject().put("AgentId", r.l("id")));
            case "NotificationsLog/GetAll": return notificationLogs(new JSONArray(r.body.isEmpty() ? "[]" : r.body));
            case "SubEvent/GetParentId": {
                JSONObject s = entity("SubEvent", r.l("id"));
                return s == null ? fail("Unknown sub-event") : ok(new JSONObject().put("SubEventListId", s.optLong("SubEventListId", -1)));
            }
            case "LiveTracking/Post": return liveTracking(r);
            case "Agent/SharedPosition": return set(entity("Agent", r.l("id")), "SharedPosition", Boolean.parseBoolean(r.s("value")));
            case "Agent/ReadyToLoad": return set(connection(r.l("id"), r.l("actionCenterId")), "ReadyToLoad", Boolean.parseBoolean(r.s("value")));
            case "Agent/Disconnect":
            case "Agent/Reconnect": {
                JSONObject con = connection(r.l("id"), r.l("actionCenterId"));
                if (con == null) return fail("No connection to this action center");
                con.put("Status", a.equals("Reconnect") ? 1 : 2).put("DateStatusChanged", iso(now()));
                log("Connection", con.getLong("Id"), r.l("actionCenterId"), r.l("id"));
                return ok("");
            }
            case "Invite/NewAgent": return invite(r);
            case "Agent/Anonymize": {
                JSONObject ag = find("Agent", "Tag", r.s("tag"));
                if (ag == null) ag = caller(r);
                if (ag == null) return fail("Unknown agent");
                ag.put("Name", "").put("Email", "").put("Phone", "").put("DateModified", iso(now()));
                return record("Anonymize", new JSONObject().put("AgentId", ag.getLong("Id")));
            }
            case "Language/GetSupported": {
                JSONArray out = new JSONArray();
                for (JSONObject l : all("Languages")) out.put(new JSONObject().put("Id", l.get("Id")).put("Code", l.get("Code")));
                return ok(out);
            }
            case "Language/Get":
                for (JSONObject l : all("Languages")) if (l.optLong("Id") == r.l("id")) return ok(l.getJSONArray("Texts"));
                return fail("Language not supported");
            case "Message/GetLast": return messages(r.l("id"), r.l("agentId"));
            case "Message/UpdateStatus": {
                JSONArray ids = new JSONArray(r.body.isEmpty() ? "[]" : r.body);
                String now = iso(now());
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject m = entity("Message", ids.optLong(i));
                    if (m != null) m.put("Status", (int) r.l("Status")).put("DateStatusChanged", now).put("DateModified", now);
                }
                return ok("");
            }
            case "History/Get": return history(r);
            case "Shipment/Get": return shipment(r.json().optString("ShipmentTag"));
            case "ActionCenter/MigrationSupport": {
                JSONObject ac = find("ActionCenter", "Tag", r.s("actionCenterTag"));
                return ac == null ? fail("Unknown action center") : ok(ac.opt("MigrationSupport"));
            }
        }
        if (c.equals("Container")) return container(a, r);
        if ((a.equals("Post") || a.equals("Put")) && (CHILDREN.containsKey(c) || c.equals("Agent") || c.equals("Operator") || c.equals("Connection")))
            return save(c, a.equals("Post"), r);
        if (a.equals("Get") && ENTITIES.containsValue(c)) {
            JSONObject o = entity(c, r.l("Id"));
            if (o == null) return fail(c + " " + r.s("Id") + " not found");
            return ok(c.equals("ActionCenter") ? typed(o, AC_TYPES, r.s("types")) : c.equals("Operator") ? typed(o, OPERATOR_TYPES, r.s("types")) : o);
        }
        return null;
    }

    private R agentGet(Req r) throws JSONException {
        boolean byKey = r.q.containsKey("Key");
        JSONObject a = byKey ? find("Agent", "InviteKey", r.s("Key")) : entity("Agent", r.l("id"));
        if (a == null || a.optBoolean("IsDeleted")) return fail(byKey ? "Unknown invite key" : "Unknown agent");
        if (!r.s("deviceId").isEmpty()) a.put("DeviceId", r.s("deviceId"));
        return ok(typed(a, AGENT_TYPES, r.s("types")));
    }

    private R actionCenters(long agentId, String types) throws JSONException {
        JSONObject a = entity("Agent", agentId);
        if (a == null) return fail("Unknown agent");
        JSONArray out = new JSONArray();
        for (JSONObject con : list(a.opt("Connections"))) {
            JSONObject ac = entity("ActionCenter", con.optLong("ActionCenterId"));
            if (ac != null && !con.optBoolean("IsDeleted")) out.put(typed(ac, AC_TYPES, types));
        }
        return ok(out);
    }

    private JSONArray connections(long agentId, boolean withDeleted) {
        JSONArray out = new JSONArray();
        JSONObject a = entity("Agent", agentId);
        if (a != null) for (JSONObject con : list(a.opt("Connections"))) if (withDeleted || !con.optBoolean("IsDeleted")) out.put(con);
        return out;
    }

    private JSONObject connection(long agentId, long acId) {
        JSONObject a = entity("Agent", agentId);
        if (a != null) for (JSONObject con : list(a.opt("Connections"))) if (con.optLong("ActionCenterId") == acId) return con;
        return null;
    }

    private R versionCheck(Req r) throws JSONException {
        JSONObject v = new JSONObject();
        for (JSONObject o : values("ScanAppVersion"))
            if (o.optString("OSType").equalsIgnoreCase(r.s("OSType")) && o.optString("Version").equals(r.s("ScanAppVersion"))) v = o;
        JSONObject info = new JSONObject().put("MustUpdate", v.optBoolean("MustUpdate")).put("BlockDevice", v.optBoolean("BlockDevice"))
                .put("Message", v.optString("Message")).put("Version", r.s("ScanAppVersion")).put("OSType", r.s("OSType"))
                .put("DateBlocked", v.optString("DateBlocked", "").isEmpty() ? "0001-01-01T00:00:00" : v.optString("DateBlocked")); // no block: the least date
        return ok(new JSONObject().put("Version Info", info).put("DateModified", v.optString("DateModified", SEED_DATE)));
    }

    private R eventsTemplates(Req r) throws JSONException {
        List<String> ids = r.q.get("id");
        JSONArray out = new JSONArray();
        for (JSONObject t : values("EventsTemplate"))
            if (ids == null || ids.contains(t.optString("Id"))) out.put(typed(t, TEMPLATE_TYPES, r.s("types")));
        return ok(out);
    }

    private R liveTracking(Req r) throws JSONException {
        JSONObject b = r.json().put("deviceId", r.s("deviceId")), a = entity("Agent", b.optLong("AgentId")), l = b.optJSONObject("Location");
        record("LiveTracking", b);
        if (a == null || l == null) return fail("Unknown agent or no location");
        JSONObject loc = a.optJSONObject("AgentLocation");
        if (loc == null) a.put("AgentLocation", loc = new JSONObject().put("Id", nextId++).put("DateCreated", iso(now())));
        for (String k : new String[]{"Latitude", "Longitude", "Speed", "Direction", "Accuracy"}) loc.put(k, l.opt(k));
        loc.put("DateModified", iso(now()));
        return ok("");
    }

    private R invite(Req r) throws JSONException {
        JSONObject ac = entity("ActionCenter", r.l("actionCenterId"));
        if (ac == null || entity("Agent", r.l("inviterId")) == null || !ac.optBoolean("AllowAgentsToInvite"))
            return fail("This action center does not allow agents to invite");
        long id = nextId++;
        JSONObject con = new JSONObject().put("Id", nextId++).put("Status", 1).put("OnDuty", false).put("ReadyToLoad", true)
                .put("ActionCenterId", ac.getLong("Id")).put("InviteId", nextId++);
        JSONObject a = new JSONObject().put("Id", id).put("InviteKey", "INVITE-" + id).put("Tag", "AGT-" + id).put("Name", r.s("name"))
                .put("Phone", r.s("phone")).put("Email", "").put("Connections", new JSONArray().put(con));
        add("Agent", a, null, 0);
        return ok(new JSONObject().put("InviteKey", a.getString("InviteKey")));
    }

    private R messages(long lastId, long agentId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : values("Message")) if (m.optLong("AgentId") == agentId && m.optLong("Id") > lastId) out.add(m);
        Collections.sort(out, (x, y) -> Long.compare(y.optLong("Id"), x.optLong("Id")));
        return ok(new JSONArray(out));
    }

    /** Post adds the entity (new Id) to its owner, Put merges the sent fields; both answer {"Id"}. */
    private R save(String entity, boolean post, Req r) throws JSONException {
        JSONObject b = r.json(), o;
        b.remove("EntityState");
        if (post) {
            o = b.put("Id", nextId++).put("DateCreated", iso(now()));
            String key = CHILDREN.get(entity);
            if (key != null) {
                boolean agentSide = entity.startsWith("Agent");
                JSONObject owner = entity(agentSide ? "Agent" : "Operator", b.optLong(agentSide ? "AgentId" : "OperatorId", -1)), me = caller(r);
                if (owner == null && me != null) owner = agentSide ? me : entity("Operator", me.optLong("CurrentOperatorId", -1));
                if (owner == null) return fail("Unknown owner of " + entity);
                if (key.endsWith("[]")) {
                    key = key.substring(0, key.length() - 2);
                    if (owner.optJSONArray(key) == null) owner.put(key, new JSONArray());
                    owner.getJSONArray(key).put(o);
                } else owner.put(key, o);
            }
            add(entity, o, null, 0);
        } else {
            o = entity(entity, b.optLong("Id", -1));
            if (o == null) return fail(entity + " " + b.optLong("Id") + " not found");
            for (Iterator<String> it = b.keys(); it.hasNext(); ) {
                String k = it.next();
                o.put(k, b.get(k));
            }
        }
        o.put("DateModified", iso(now()));
        return ok(new JSONObject().put("Id", o.getLong("Id")));
    }

    private R registerEvent(Req r) throws JSONException {
        JSONObject b = r.json(), ev = b.optJSONObject("Event");
        long acId = r.q.containsKey("ActionCenterId") ? r.l("ActionCenterId") : b.optLong("ActionCenterId", -1);
        JSONObject ac = entity("ActionCenter", acId), event = ev == null ? null : entity("Event", ev.optLong("Id"));
        if (ac == null) return fail("Unknown action center");
        if (event == null || event.optLong("ActionCenterId") != acId) return fail("Unknown event");
        List<String> barcodes = barcodes(b);
        if (r.s("save").equals("false")) {
            JSONArray items = new JSONArray();
            JSONObject alert = ac.optJSONObject("BarcodeAlert");
            for (String bc : barcodes) {
                String msg = !matchesRules(ac, bc) ? (alert != null ? alert.optString("Message") : "Barcode %barcode% does not match the barcode rules").replace("%barcode%", bc)
                        : registered(bc, event.getLong("Id")) ? "Already registered with event " + event.optString("Name") : null;
                if (msg != null) items.put(new JSONObject().put("Value", bc).put("Message", msg));
            }
            boolean valid = items.length() == 0;
            String msg = valid ? "OK" : items.length() + " barcode(s) failed validation";
            return new R(valid ? 1 : 2, msg, new JSONObject().put("ValidationResult",
                    new JSONObject().put("IsValid", valid).put("Message", valid ? "" : msg).put("Items", items)));
        }
        b.put("ActionCenterId", acId).put("AgentId", r.q.containsKey("AgentId") ? r.l("AgentId") : b.optLong("AgentId", -1))
                .put("ReceivedUtc", iso(now()));
        record("RegisterEvent", b);
        addToContainer(b, ac, barcodes);
        return ok("");
    }

    private static List<String> barcodes(JSONObject b) {
        List<String> out = new ArrayList<>();
        JSONObject ev = b.optJSONObject("Event"), data = ev == null ? null : ev.optJSONObject("PackagesData");
        JSONArray p = data == null ? null : data.optJSONArray("Packages");
        for (int i = 0; p != null && i < p.length(); i++) {
            Object o = p.opt(i);
            out.add(o instanceof JSONObject ? ((JSONObject) o).optString("Barcode") : String.valueOf(o));
        }
        return out;
    }

    /** Valid when it passes every check of one enabled rule, or when the action center has no rules. */
    private static boolean matchesRules(JSONObject ac, String bc) {
        boolean any = false;
        for (JSONObject rule : list(ac.opt("BarcodeRules"))) {
            if (rule.optBoolean("IsDeleted") || !rule.optBoolean("IsEnabled", true)) continue;
            any = true;
            int len = rule.optInt("Length");
            if ((len == 0 || bc.length() == len) && bc.startsWith(rule.optString("Prefix")) && bc.endsWith(rule.optString("Suffix"))
                    && bc.contains(rule.optString("Contains"))) return true;
        }
        return !any;
    }

    private boolean registered(String bc, long eventId) throws JSONException {
        for (JSONObject e : received("RegisterEvent"))
            if (e.getJSONObject("Event").optLong("Id") == eventId && barcodes(e).contains(bc)) return true;
        return false;
    }

    /** Puts the packages in the container named by tag or id (made from the template when unknown). */
    private void addToContainer(JSONObject b, JSONObject ac, List<String> barcodes) throws JSONException {
        String tag = b.optString("ContainerTag"), id = b.optString("ContainerId");
        if (tag.isEmpty() && id.isEmpty()) return;
        JSONObject c = null;
        for (JSONObject o : all("Containers"))
            if (o.optString("Tag").equals(tag.isEmpty() ? id : tag) || (!id.isEmpty() && o.optString("Name").equals(id))) c = o;
        if (c == null) {
            JSONObject agent = entity("Agent", b.optLong("AgentId"));
            c = new JSONObject().put("Tag", "C-" + nextId++).put("TemplateTag", b.optString("ContainerTemplateTag"))
                    .put("Name", id.isEmpty() ? tag : id).put("ActionCenterTag", ac.optString("Tag"))
                    .put("AssignedToTag", agent == null ? "" : agent.optString("Tag")).put("UtcDateCreated", iso(now()));
            seed.getJSONArray("Containers").put(c);
        }
        for (String bc : barcodes) {
            JSONObject s = shipmentByBarcode(bc);
            if (s == null) {
                s = new JSONObject().put("ESId", nextId).put("Tag", "S-" + nextId++).put("Barcode", bc);
                seed.getJSONArray("Shipments").put(s);
            }
            s.put("ContainerTag", c.getString("Tag"));
        }
    }

    private JSONObject shipmentByBarcode(String bc) {
        for (JSONObject s : all("Shipments")) {
            JSONArray p = s.optJSONArray("Packages");
            if (s.optString("Barcode").equals(bc) || (p != null && p.toString().contains("\"" + bc + "\""))) return s;
        }
        return null;
    }

    private static long eventTime(JSONObject e) throws JSONException {
        long t = time(e.getJSONObject("Event").optString("UTCTimestamp"));
        return t != 0 ? t : time(e.optString("ReceivedUtc"));
    }

    private JSONObject lastEvent(String bc) throws JSONException {
        JSONObject out = new JSONObject().put("Barcode", bc).put("LastEventName", "").put("LastEventDateTimeUtc", "");
        for (JSONObject e : received("RegisterEvent"))
            if (barcodes(e).contains(bc)) {
                JSONObject event = entity("Event", e.getJSONObject("Event").optLong("Id"));
                out.put("LastEventName", event == null ? "" : event.optString("Name")).put("LastEventDateTimeUtc", iso(eventTime(e)));
            }
        return out;
    }

    /** History/Get filter body: FromDate, ToDate, OnlyOpen, GroupByShipment, PageNo (from 1), PageSize, AgentId, ActionCenterId. */
    private R history(Req r) throws JSONException {
        JSONObject f = r.json();
        long from = time(f.optString("FromDate")), to = time(f.optString("ToDate")), agentId = f.optLong("AgentId", -1), acId = f.optLong("ActionCenterId", -1);
        if (f.optString("ToDate").length() == 10) to += 86399999;
        boolean open = f.optBoolean("OnlyOpen", f.optBoolean("OnlyOpenShipments")), group = f.optBoolean("GroupByShipment");
        int size = f.optInt("PageSize", 20), page = Math.max(1, f.optInt("PageNo", f.optInt("Page", 1)));
        String device = r.s("deviceId");
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        List<JSONObject> events = received("RegisterEvent");
        for (int n = 0; n < events.size(); n++) {
            JSONObject e = events.get(n), event = entity("Event", e.getJSONObject("Event").optLong("Id"));
            if (agentId > 0 ? e.optLong("AgentId") != agentId : !device.isEmpty() && !device.equals(e.optString("DeviceID"))) continue;
            if (acId > 0 && e.optLong("ActionCenterId") != acId) continue;
            long t = eventTime(e);
            for (String bc : barcodes(e)) {
                JSONObject s = shipmentByBarcode(bc);
                String key = group && s != null ? s.getString("Tag") : bc;
                if (latest.containsKey(key) && time(latest.get(key).getString("LastEventDateTime")) > t) continue;
                JSONObject receiver = new JSONObject().put("Name1", (str(s, "FirstName") + " " + str(s, "LastName")).trim())
                        .put("Street1", (str(s, "Street") + " " + str(s, "Number")).trim()).put("Postcode", str(s, "Postcode"))
                        .put("City", str(s, "City")).put("CountryISO2", str(s, "CountryISO2"));
                latest.put(key, new JSONObject().put("Receiver", receiver).put("HistoryId", String.valueOf(n + 1))
                        .put("ESId", s == null ? "0" : s.optString("ESId")).put("Status", event != null && event.optInt("Type") == 1 ? "Closed" : "Open")
                        .put("LastEventDateTime", iso(t)).put("LastEventName", event == null ? "" : event.optString("Name"))
                        .put("Barcode", group && s != null ? s.getString("Barcode") : bc).put("ShipmentTag", str(s, "Tag")));
            }
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject i : latest.values()) {
            long t = time(i.getString("LastEventDateTime"));
            if (t >= from && (to == 0 || t <= to) && !(open && i.getString("Status").equals("Closed"))) items.add(i);
        }
        Collections.sort(items, (x, y) -> y.optString("LastEventDateTime").compareTo(x.optString("LastEventDateTime")));
        List<JSONObject> pageItems = items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size));
        return ok(new JSONObject().put("HistoryItems", new JSONArray(pageItems)));
    }

    private R shipment(String tag) throws JSONException {
        JSONObject s = find(all("Shipments"), "Tag", tag);
        if (s == null) return fail("Unknown shipment " + tag);
        JSONArray p = s.optJSONArray("Packages"), packages = new JSONArray();
        if (p == null) p = new JSONArray().put(s.getString("Barcode"));
        for (int i = 0; i < p.length(); i++) packages.put(lastEvent(p.getString(i)));
        return ok(new JSONObject().put("Shipment", lastEvent(s.getString("Barcode"))).put("Packages", packages));
    }

    private String details(JSONObject b) throws JSONException {
        JSONObject s = null;
        for (JSONObject o : all("Shipments"))
            if (o.optString("ESId").equals(b.optString("ShipmentId")) || o.optString("Barcode").equals(b.optString("Barcode"))) s = o;
        if (s == null) return "<html><body><p>Shipment not found</p></body></html>";
        JSONObject e = lastEvent(s.getString("Barcode"));
        return "<html><body><h3>" + esc(s.optString("Barcode")) + "</h3><p>" + esc(str(s, "FirstName") + " " + str(s, "LastName")) + "<br>"
                + esc(str(s, "Street") + " " + str(s, "Number")) + "<br>" + esc(str(s, "Postcode") + " " + str(s, "City")) + "</p><p>"
                + esc(e.getString("LastEventName") + " " + e.getString("LastEventDateTimeUtc")) + "</p></body></html>";
    }

    private R container(String action, Req r) throws JSONException {
        String ac = r.s("actionCenterTag"), agentTag = r.s("agentTag"), name = r.s("name").trim(), now = iso(now());
        int top = r.q.containsKey("top") ? (int) r.l("top") : Integer.MAX_VALUE;
        JSONObject t = find(all("ContainerTemplates"), "Tag", r.s("templateTag")), c = find(all("Containers"), "Tag", r.s("containerTag"));
        List<JSONObject> out = new ArrayList<>();
        switch (action) {
            case "CreateTemplate":
                if (name.isEmpty() || templateNamed(ac, name) != null) return fail("The template name is empty or already used");
                t = new JSONObject().put("Tag", "CT-" + nextId++).put("Name", name).put("ActionCenterTag", ac).put("IsDeleted", false)
                        .put("UtcDateCreated", now).put("UtcDateModified", now).put("CreatedByTag", agentTag)
                        .put("CreatedByName", str(find("Agent", "Tag", agentTag), "Name")).put("ModifiedByTag", agentTag);
                seed.getJSONArray("ContainerTemplates").put(t);
                return ok(t);
            case "UpdateTemplate":
            case "DeleteTemplate":
                if (t == null || t.optBoolean("IsDeleted")) return fail("Unknown template");
                if (action.equals("UpdateTemplate")) {
                    JSONObject same = templateNamed(t.optString("ActionCenterTag"), name);
                    if (name.isEmpty() || (same != null && same != t)) return fail("The template name is empty or already used");
                    t.put("Name", name);
                } else t.put("IsDeleted", true);
                t.put("ModifiedByTag", agentTag).put("UtcDateModified", now);
                return ok(t);
            case "GetTemplate": return t == null ? fail("Unknown template") : ok(t);
            case "GetAllTemplates":
                for (JSONObject o : all("ContainerTemplates")) if (o.optString("ActionCenterTag").equals(ac) && !o.optBoolean("IsDeleted")) out.add(o);
                return ok(new JSONArray(out));
            case "GetTopXAvailable":
            case "GetTopXAssignedTo":
                for (JSONObject o : all("Containers"))
                    if (o.optString("ActionCenterTag").equals(ac) && o.optString("ParentTag").isEmpty()
                            && (action.equals("GetTopXAvailable") || o.optString("AssignedToTag").equals(agentTag))) out.add(o);
                Collections.sort(out, (x, y) -> y.optString("UtcDateCreated").compareTo(x.optString("UtcDateCreated")));
                JSONArray views = new JSONArray();
                for (JSONObject o : out.subList(0, Math.min(top, out.size()))) views.put(view(o));
                return ok(views);
            case "AssignTo":
                if (c == null || find("Agent", "Tag", agentTag) == null) return fail("Unknown container or agent");
                c.put("AssignedToTag", agentTag);
                return ok(view(c));
            case "GetContent":
                if (c == null) return fail("Unknown container");
                for (JSONObject o : all("Containers"))
                    if (o.optString("ParentTag").equals(c.getString("Tag"))) out.add(new JSONObject().put("ESId", -1).put("Tag", o.getString("Tag"))
                            .put("ContainerTag", o.getString("Tag")).put("Barcode", o.optString("Name")).put("ChildrenCount", children(o.getString("Tag"))));
                for (JSONObject s : all("Shipments"))
                    if (s.optString("ContainerTag").equals(c.getString("Tag"))) {
                        JSONObject row = new JSONObject(s.toString());
                        row.remove("ContainerTag"); // only sub-container rows carry one
                        out.add(row);
                    }
                return ok(new JSONArray(out.subList(0, Math.min(top, out.size()))));
            case "OptimizeRoute":
            case "ValidateAddresses": return route(r.json(), action.equals("ValidateAddresses"));
        }
        return null;
    }

    private JSONObject templateNamed(String ac, String name) {
        for (JSONObject o : all("ContainerTemplates"))
            if (o.optString("ActionCenterTag").equals(ac) && !o.optBoolean("IsDeleted") && o.optString("Name").equalsIgnoreCase(name)) return o;
        return null;
    }

    private JSONObject view(JSONObject c) throws JSONException {
        return new JSONObject().put("Tag", c.optString("Tag")).put("TemplateTag", c.optString("TemplateTag")).put("Name", c.optString("Name"))
                .put("AssignedToTag", c.optString("AssignedToTag")).put("AssignedToName", str(find("Agent", "Tag", c.optString("AssignedToTag")), "Name"))
                .put("UtcDateCreated", c.optString("UtcDateCreated")).put("ChildrenCount", children(c.optString("Tag")));
    }

    private int children(String tag) {
        int n = 0;
        for (JSONObject o : all("Containers")) if (tag.equals(o.optString("ParentTag"))) n++;
        for (JSONObject s : all("Shipments")) if (tag.equals(s.optString("ContainerTag"))) n++;
        return n;
    }

    /** Google-directions-shaped route over the waypoints, ending at LastAddress; ValidateAddresses lists "" for unknown ones. */
    private R route(JSONObject b, boolean validate) throws JSONException {
        JSONArray w = b.optJSONArray("Waypoints");
        if (!validate) received("OptimizeRoute").add(b);
        if (w == null || w.length() == 0) return fail("No addresses provided for route optimization");
        List<double[]> pts = new ArrayList<>();
        JSONArray found = new JSONArray();
        boolean missing = false;
        for (int i = 0; i < w.length(); i++) {
            double[] p = geocode(w.optString(i));
            pts.add(p);
            found.put(p == null ? "" : w.optString(i));
            missing |= p == null;
        }
        if (validate) return ok(new JSONObject().put("destination_addresses", found));
        double[] end = geocode(b.optString("LastAddress")), at = {b.optDouble("OriginLat", 0), b.optDouble("OriginLong", 0)};
        if (missing || end == null) return ok(new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray()));
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) order.add(i);
        if (b.optBoolean("Optimize")) {
            List<Integer> left = new ArrayList<>(order);
            order.clear();
            double[] here = at;
            while (!left.isEmpty()) {
                int best = left.get(0);
                for (int i : left) if (dist(here, pts.get(i)) < dist(here, pts.get(best))) best = i;
                order.add(best);
                left.remove(Integer.valueOf(best));
                here = pts.get(best);
            }
        }
        boolean imperial = "imperial".equals(b.optString("Units"));
        JSONArray legs = new JSONArray();
        String from = at[0] + "," + at[1];
        for (int i : order) {
            legs.put(leg(at, pts.get(i), from, w.getString(i), imperial));
            at = pts.get(i);
            from = w.getString(i);
        }
        legs.put(leg(at, end, from, b.optString("LastAddress"), imperial));
        return ok(new JSONObject().put("status", "OK").put("routes",
                new JSONArray().put(new JSONObject().put("legs", legs).put("waypoint_order", new JSONArray(order)))));
    }

    /** "lat,lng", or an address holding the street, number and city of a known shipment or place. */
    private double[] geocode(String address) {
        Matcher m = LATLNG.matcher(address);
        if (m.matches()) return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
        String n = norm(address);
        List<JSONObject> known = new ArrayList<>(all("Shipments"));
        known.addAll(all("Places"));
        for (JSONObject s : known) {
            String street = norm(s.optString("Street"));
            if (s.has("Lat") && !street.isEmpty() && n.contains(street) && n.contains(norm(s.optString("Number"))) && n.contains(norm(s.optString("City"))))
                return new double[]{s.optDouble("Lat"), s.optDouble("Lng")};
        }
        return null;
    }

    private static JSONObject leg(double[] a, double[] b, String from, String to, boolean imperial) throws JSONException {
        // The leg's distance is the great-circle (haversine) distance between the two points,
        // whereas the Google Directions service, whose reply shape this leg follows, measures
        // along the road network; a stop across a river or around a block therefore comes out
        // shorter here than a real route would.
        double m = dist(a, b);
        // Duration is that straight-line distance at a fixed 30 km/h (SPEED in metres per second).
        // For example, 5000 m gives round(5000 / 8.333) = 600 s and the text "10 mins", while
        // Google Directions estimates travel time from road and traffic data.
        long s = Math.round(m / SPEED);
        String text = imperial ? (m < 1609.344 ? Math.round(m * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", m / 1609.344))
                : (m < 1000 ? Math.round(m) + " m" : String.format(Locale.US, "%.1f km", m / 1000));
        return new JSONObject().put("distance", new JSONObject().put("text", text).put("value", Math.round(m)))
                .put("duration", new JSONObject().put("text", Math.max(1, Math.round(s / 60.0)) + " mins").put("value", s))
                .put("start_address", from).put("end_address", to)
                .put("start_location", new JSONObject().put("lat", a[0]).put("lng", a[1]))
                .put("end_location", new JSONObject().put("lat", b[0]).put("lng", b[1]));
    }

    private static double dist(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private R notificationLogs(JSONArray asked) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject log : logs)
            for (int i = 0; i < asked.length(); i++) {
                JSONObject q = asked.getJSONObject(i);
                long ac = log.getLong("ActionCenterId"), agent = log.getLong("AgentId");
                if ((ac == 0 || ac == q.optLong("ActionCenterId")) && (agent == 0 || agent == q.optLong("AgentId"))
                        && time(log.getString("DateModified")) > time(q.optString("LastUpdate"))) {
                    out.put(log);
                    break;
                }
            }
        return ok(out);
    }

    /** Logs a change one second after the previous one at the earliest, so LastUpdate (whole seconds) never skips it. */
    private void log(String entity, long id, long acId, long agentId) throws JSONException {
        lastLogTime = Math.max(now() / 1000 * 1000, lastLogTime + 1000);
        String date = iso(lastLogTime);
        JSONObject o = entity(entity, id);
        if (o != null) o.put("DateModified", date);
        logs.add(new JSONObject().put("Id", logs.size() + 1).put("Entity", entity).put("EntityId", id).put("DateModified", date)
                .put("ActionCenterId", acId).put("AgentId", agentId));
    }

    private R set(JSONObject o, String key, Object value) throws JSONException {
        if (o == null) return fail("Not found");
        o.put(key, value).put("DateModified", iso(now()));
        return ok("");
    }

    private R record(String kind, JSONObject o) {
        received(kind).add(o);
        return ok("");
    }

    /** The calling agent, from "AgentTag/<tag>" in User-Agent or the ScanApp-Device-Id header. */
    private JSONObject caller(Req r) {
        Matcher m = AGENT_TAG.matcher(String.valueOf(r.h.getFirst("User-Agent")));
        JSONObject a = m.find() ? find("Agent", "Tag", m.group(1)) : null;
        return a != null ? a : find("Agent", "DeviceId", String.valueOf(r.h.getFirst("ScanApp-Device-Id")));
    }

    private void walk(JSONObject o, String parent, long parentId) throws JSONException {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next(), entity = ENTITIES.get(key);
            if (entity != null) for (JSONObject c : list(o.opt(key))) add(entity, c, parent, parentId);
        }
    }

    /** Indexes an entity and its children; each child gets its parent's id (ActionCenterId, EventListId, SubEventListId...). */
    private void add(String entity, JSONObject c, String parent, long parentId) throws JSONException {
        if (parent != null && !c.has(parent + "Id")) c.put(parent + "Id", parentId);
        if (!c.has("IsDeleted")) c.put("IsDeleted", false);
        if (!c.has("DateCreated")) c.put("DateCreated", defaultDate != null ? defaultDate : iso(now()));
        if (!c.has("DateModified")) c.put("DateModified", c.getString("DateCreated"));
        if (c.has("Id")) {
            if (!index.containsKey(entity)) index.put(entity, new LinkedHashMap<Long, JSONObject>());
            index.get(entity).put(c.getLong("Id"), c);
        }
        walk(c, entity, c.optLong("Id"));
    }

    private Collection<JSONObject> values(String entity) {
        Map<Long, JSONObject> m = index.get(entity);
        return m == null ? Collections.<JSONObject>emptyList() : m.values();
    }

    private JSONObject find(String entity, String key, String value) {
        return find(values(entity), key, value);
    }

    private static JSONObject find(Collection<JSONObject> l, String key, String value) {
        if (value != null && !value.isEmpty()) for (JSONObject o : l) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private List<JSONObject> all(String seedKey) {
        return list(seed.opt(seedKey));
    }

    private static List<JSONObject> list(Object v) {
        List<JSONObject> out = new ArrayList<>();
        if (v instanceof JSONObject) out.add((JSONObject) v);
        if (v instanceof JSONArray) for (int i = 0; i < ((JSONArray) v).length(); i++) {
            Object o = ((JSONArray) v).opt(i);
            if (o instanceof JSONObject) out.add((JSONObject) o);
        }
        return out;
    }

    /** A copy holding only the child collections named in "types". */
    private static JSONObject typed(JSONObject o, Map<String, String> types, String asked) throws JSONException {
        List<String> want = Arrays.asList(asked.split(","));
        JSONObject c = new JSONObject(o.toString());
        for (Map.Entry<String, String> t : types.entrySet()) if (!want.contains(t.getKey())) c.remove(t.getValue());
        return c;
    }

    private static Map<String, String> pairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : s.split(",")) m.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        return m;
    }

    private static String str(JSONObject o, String key) {
        return o == null ? "" : o.optString(key);
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Wall-clock time; Robolectric redirects System.currentTimeMillis() in instrumented classes to its fake clock. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    static String iso(long ms) {
        return ISO.format(LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000L), 0, ZoneOffset.UTC));
    }

    /** Epoch ms of "yyyy-MM-ddTHH:mm:ss" (UTC unless an offset follows) or "yyyy-MM-dd"; 0 when empty or unreadable. */
    static long time(String s) {
        try {
            long t = LocalDateTime.parse(s.substring(0, 19)).toEpochSecond(ZoneOffset.UTC) * 1000;
            Matcher m = OFFSET.matcher(s.substring(19));
            if (m.find()) t -= (m.group(1).equals("-") ? -60000L : 60000L) * (Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3)));
            return t;
        } catch (RuntimeException e) {
            try {
                return LocalDate.parse(s.substring(0, 10)).toEpochDay() * 86400000L;
            } catch (RuntimeException e2) {
                return 0;
            }
        }
    }

    /** ActionCenterMobileService.GetManualAuthToken: SHA-256 hex of GMT yyyyMMddHHmm, minutes rounded down to a multiple of 3. */
    static String token(long ms) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(ms);
        String s = String.format(Locale.US, "%d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) / 3 * 3);
        try {
            StringBuilder h = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", x));
            return h.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static R ok(Object data) {
        return new R(1, "OK", data);
    }

    private static R fail(String msg) {
        return new R(2, msg, "");
    }

    private static final class R {
        final int id;
        final String msg;
        final Object data;

        R(int id, String msg, Object data) {
            this.id = id;
            this.msg = msg;
            this.data = data == null ? "" : data;
        }

        String json() throws JSONException {
            return new JSONObject().put("Id", id).put("Msg", msg).put("Data", data).toString();
        }
    }

    private static final class Req {
        final Headers h;
        final String body;
        final Map<String, List<String>> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(Headers h, String query, String body) {
            this.h = h;
            this.body = body.trim();
            if (query != null) for (String p : query.split("&")) {
                int i = p.indexOf('=');
                if (p.isEmpty()) continue;
                String k = dec(i < 0 ? p : p.substring(0, i));
                if (!q.containsKey(k)) q.put(k, new ArrayList<String>());
                q.get(k).add(i < 0 ? "" : dec(p.substring(i + 1)));
            }
        }

        String s(String k) {
            List<String> v = q.get(k);
            return v == null ? "" : v.get(0);
        }

        long l(String k) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        JSONObject json() throws JSONException {
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }
}
