// Stand-in for the tracker platform's servers (a server that commands watches is not rebuilt):
// HTTP on 127.0.0.1:80 and :8680, the long socket on 127.0.0.1:8080, speaking the frames and
// JSON that the app writes and reads. It keeps what the app sends, per user, in memory and
// answers from that. The watches' side is a plain stand-in too: what a watch reports (position,
// steps, battery, strap, collisions, online) comes from the data file stubs/watches.txt (or the
// file the system property stub.watches names), read anew on each use.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer {

    /** a user of the platform and the wearers (watches) bound to them */
    static class User {
        final String name;
        String pass;
        final String id;
        final Map<String, JSONObject> wearers = new LinkedHashMap<String, JSONObject>();

        User(String name, String pass, String id) {
            this.name = name;
            this.pass = pass;
            this.id = id;
        }
    }

    /** a voice on its way, in chunks */
    static class Voice {
        final String imei;
        final byte[][] parts;
        final String type;
        final long seconds;

        Voice(String imei, int count, String type, long seconds) {
            this.imei = imei;
            this.parts = new byte[count][];
            this.type = type;
            this.seconds = seconds;
        }

        String need() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] == null) {
                    sb.append(sb.length() == 0 ? "" : "-").append(i);
                }
            }
            return sb.toString();
        }

        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] p : parts) {
                out.write(p, 0, p.length);
            }
            return out.toByteArray();
        }
    }

    private static StandInServer running;

    final Map<String, User> users = new ConcurrentHashMap<String, User>();
    final Map<String, String> cookies = new ConcurrentHashMap<String, String>();
    final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    public final Map<String, JSONObject> areas = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, JSONObject> familyNumbers = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, JSONObject> quietTimes = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, JSONObject> workModes = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, String> clearedBefore = new ConcurrentHashMap<String, String>();
    final Map<String, int[]> switches = new ConcurrentHashMap<String, int[]>();
    final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();
    final Map<String, Voice> voicesIn = new ConcurrentHashMap<String, Voice>();
    /** the voices that reached each watch, with their bytes */
    public final Map<String, List<byte[]>> delivered = new ConcurrentHashMap<String, List<byte[]>>();
    /** every command line the app sent, as text up to its binary part */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    final AtomicLong ids = new AtomicLong(1000);
    /** network trouble on the way in: the next voice part of this index is lost (-1: none) */
    public volatile int loseOnce = -1;
    /** no answer to voice transfers, as when the server is cut off */
    public volatile boolean deaf;
    private final List<Object> listeners = new ArrayList<Object>();

    /** the stand-in on this machine, started once */
    public static synchronized StandInServer get() throws IOException {
        if (running == null) {
            StandInServer s = new StandInServer();
            s.start();
            running = s;
        }
        return running;
    }

    /** forgets all that the app sent and closes the open socket connections */
    public synchronized void reset() {
        for (Connection c : connections) {
            c.close();
        }
        connections.clear();
        users.clear();
        cookies.clear();
        codes.clear();
        areas.clear();
        familyNumbers.clear();
        quietTimes.clear();
        workModes.clear();
        clearedBefore.clear();
        switches.clear();
        avatars.clear();
        voicesIn.clear();
        delivered.clear();
        received.clear();
        loseOnce = -1;
        deaf = false;
    }

    void start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        for (int port : new int[]{80, 8680}) {
            HttpServer http = HttpServer.create(new InetSocketAddress(local, port), 16);
            http.createContext("/", this::http);
            http.start();
            listeners.add(http);
        }
        final ServerSocket socket = new ServerSocket(8080, 16, local);
        listeners.add(socket);
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Connection c = new Connection(s);
                    connections.add(c);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in socket");
        t.setDaemon(true);
        t.start();
    }

    // ------------------------------------------------------------------ users

    /** registers a user; false when the name is taken */
    public synchronized boolean register(String name, String pass) throws IOException {
        if (users.containsKey(name)) {
            return false;
        }
        User u = new User(name, pass, String.valueOf(ids.incrementAndGet()));
        users.put(name, u);
        // the watches that the data file gives to this user are bound to them
        for (String[] w : watches("watch")) {
            if (w[2].equals(name)) {
                JSONObject j = new JSONObject();
                try {
                    j.put("id", String.valueOf(ids.incrementAndGet()));
                    j.put("imei", w[1]);
                    j.put("name", w[3]);
                    j.put("mobile", w[4]);
                    j.put("userMobile", "");
                    j.put("dob", "");
                    j.put("gender", 0);
                    j.put("height", 0);
                    j.put("weight", 0);
                    j.put("markPicId", u.wearers.size());
                    j.put("relationship", 0);
                    j.put("relationshipPic", 0);
                    j.put("productId", "kt01");
                    j.put("avatarLut", "");
                    j.put("areas", new JSONArray());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                u.wearers.put(w[1], j);
            }
        }
        return true;
    }

    /** true when a user of this name is registered */
    public boolean knows(String name) {
        return users.containsKey(name);
    }

    /** the binding code that the server sent to this watch, as the watch shows it */
    public String codeShownBy(String imei) {
        return codes.get(imei);
    }

    // ------------------------------------------------------------------ the watches' data file

    static File dataFile() {
        return new File(System.getProperty("stub.watches", "stubs/watches.txt"));
    }

    /** the data file's lines of one kind, split at blanks */
    static List<String[]> watches(String kind) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(dataFile().toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length > 1 && f[0].equals(kind)) {
                rows.add(f);
            }
        }
        return rows;
    }

    static String[] watch(String imei) throws IOException {
        for (String[] w : watches("watch")) {
            if (w[1].equals(imei)) {
                return w;
            }
        }
        return null;
    }

    static boolean online(String imei) throws IOException {
        return online(watch(imei));
    }

    static boolean online(String[] w) {
        return w != null && "1".equals(w[5]);
    }

    /** the reports of a watch, oldest first: pos imei time lat lon gps power steps strap hit */
    List<String[]> reports(String imei) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        String after = clearedBefore.get(imei);
        for (String[] p : watches("pos")) {
            if (p[1].equals(imei) && (after == null || p[2].compareTo(after) > 0)) {
                rows.add(p);
            }
        }
        Collections.sort(rows, (a, b) -> a[2].compareTo(b[2]));
        return rows;
    }

    int[] switchesOf(String imei) {
        // location tracking, collision alarm, collision level, strap-off detection, report interval
        // in minutes, as the app last set them
        return switches.computeIfAbsent(imei, k -> new int[]{0, 0, 3, 0, 10});
    }

    /** the latest-data object of a watch, as the poll and the TLD push carry it */
    JSONObject latest(String imei) throws IOException, JSONException {
        JSONObject o = new JSONObject();
        o.put("imei", imei);
        List<String[]> r = reports(imei);
        if (r.isEmpty()) {
            o.put("act", new JSONObject());
            o.put("lct", new JSONObject());
            o.put("hit", "");
            return o;
        }
        String[] p = r.get(r.size() - 1);
        JSONObject act = new JSONObject();
        act.put("p", Integer.parseInt(p[6]));
        act.put("s", Integer.parseInt(p[7]));
        act.put("ss", Integer.parseInt(p[7]));
        act.put("i", p[2]);
        o.put("act", act);
        JSONObject lct = new JSONObject();
        lct.put("u", Double.parseDouble(p[3]));
        lct.put("o", Double.parseDouble(p[4]));
        lct.put("i", p[2]);
        lct.put("t", Integer.parseInt(p[5]));
        o.put("lct", lct);
        o.put("hit", "-".equals(p[9]) ? "" : p[2] + "-" + p[9]);
        int[] s = switchesOf(imei);
        // time, power, location switch, interval, crash switch and level, step switch, strap
        // switch and state, one unused place, bluetooth state
        o.put("st", String.format("%s%03d%d%02d%d%d%d%d%d%d%s", p[2], Integer.parseInt(p[6]), s[0], s[4], s[1], s[2], 1,
                s[3], Integer.parseInt(p[8]), 0, "0"));
        return o;
    }

    // ------------------------------------------------------------------ HTTP

    private void http(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        received.add(ex.getRequestMethod() + " " + path);
        try {
            JSONObject r = new JSONObject();
            if (path.endsWith("/api/registration")) {
                String name = q.getOrDefault("loginName", "");
                String pass = q.getOrDefault("password", "");
                JSONObject fields = new JSONObject();
                if (name.isEmpty() || name.contains("@")) {
                    fields.put("loginName", "The name is not valid");
                } else if (users.containsKey(name)) {
                    fields.put("loginName", "The name " + name + " is taken");
                }
                if (pass.length() < 6 || pass.length() > 16) {
                    fields.put("password", "The password must have 6 to 16 characters");
                } else if (!pass.equals(q.get("confirmPassword"))) {
                    fields.put("confirmPassword", "The passwords do not match");
                }
                if (fields.length() > 0 || !register(name, pass)) {
                    r.put("ret", 200000);
                    r.put("fieldErrors", fields);
                } else {
                    r.put("ret", 0);
                }
            } else if (path.endsWith("/api/authentication")) {
                User u = users.get(q.getOrDefault("loginName", ""));
                if (u == null || !u.pass.equals(q.get("password"))) {
                    r.put("ret", 100001);
                    r.put("msg", u == null ? "No such user" : "Wrong password");
                } else {
                    String token = Long.toHexString(new Random().nextLong());
                    cookies.put(token, u.name);
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token);
                    r.put("ret", 0);
                    r.put("data", new JSONObject().put("id", u.id));
                }
            } else if (path.endsWith("/api/member/tracker/data/latest")) {
                r.put("ret", 0);
                r.put("data", new JSONArray().put(latest(q.getOrDefault("imei", ""))));
            } else if (path.endsWith("/tracker/tracker/kt01/upload")) {
                // the LBS fix of an SMS: the watch's last reported position
                List<String[]> rep = reports(q.getOrDefault("i", ""));
                r.put("c", rep.isEmpty() ? "E101" : "S101");
                if (!rep.isEmpty()) {
                    String[] p = rep.get(rep.size() - 1);
                    r.put("u", Double.parseDouble(p[3]));
                    r.put("o", Double.parseDouble(p[4]));
                }
            } else if (path.endsWith("/product/update_check")) {
                // no newer version than the one asked about
                r.put("latestver", q.getOrDefault("currver", "0"));
                r.put("softwareVer", "1.0.2");
                r.put("ismust", "0");
                r.put("updateurl", "");
                r.put("desc", "");
            } else if (path.endsWith("/forgot_password")) {
                send(ex, 200, "text/html", "<html><body>Reset the password of " + q.get("loginName") + "</body></html>");
                return;
            } else {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            send(ex, 200, "application/json", r.toString());
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    static Map<String, String> form(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ the long socket

    static String now12() {
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date());
    }

    /** one client connection: frames in, frames out */
    class Connection extends Thread {
        final Socket socket;
        User user;

        Connection(Socket socket) {
            super("stand-in connection");
            this.socket = socket;
            setDaemon(true);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }

        /** writes one frame: CWT, the body's length (little-endian) and the body */
        synchronized void send(String text, byte[] payload) {
            try {
                byte[] t = text.getBytes(StandardCharsets.UTF_8);
                int len = t.length + payload.length;
                OutputStream out = socket.getOutputStream();
                out.write(new byte[]{'C', 'W', 'T', (byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >> 24)});
                out.write(t);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void send(String text) {
            send(text, new byte[0]);
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    byte[] head = readN(in, 7);
                    int len = (head[3] & 0xFF) | (head[4] & 0xFF) << 8 | (head[5] & 0xFF) << 16 | (head[6] & 0xFF) << 24;
                    byte[] body = readN(in, len);
                    handle(body);
                }
            } catch (IOException | JSONException e) {
                close();
            } finally {
                connections.remove(this);
            }
        }

        private void handle(byte[] body) throws IOException, JSONException {
            if (body.length == 0) {
                // the heartbeat, echoed
                received.add("");
                send("");
                return;
            }
            String cmd = fieldAt(body, 0);
            byte[] payload = new byte[0];
            String text;
            if ("SAU".equals(cmd) || "C_WEARER_AVATAR".equals(cmd)) {
                int at = nth(body, 3);
                text = new String(body, 0, at, StandardCharsets.UTF_8);
                payload = Arrays.copyOfRange(body, at + 1, body.length);
            } else {
                text = new String(body, StandardCharsets.UTF_8);
            }
            received.add(text);
            String[] a = text.split("&", -1);
            if (!"REQ".equals(cmd) && user == null) {
                return;
            }
            switch (cmd) {
            case "REQ":
                login(a);
                break;
            case "Q_WEARER":
                send("R_Q_WEARER&0&" + a[1] + "&" + wearers());
                break;
            case "Q_TRACKER_INFO": {
                String imei = new JSONObject(a[2]).getString("imei");
                String[] w = watch(imei);
                if (w == null) {
                    send("R_Q_TRACKER_INFO&E500&" + a[1] + "&No watch " + imei);
                } else {
                    send("R_Q_TRACKER_INFO&0&" + a[1] + "&" + trackerStatus(imei, w));
                }
                break;
            }
            case "Q_TLL":
                JSONArray tll = new JSONArray();
                for (String imei : user.wearers.keySet()) {
                    List<String[]> r = reports(imei);
                    if (!r.isEmpty()) {
                        String[] p = r.get(r.size() - 1);
                        tll.put(new JSONObject().put("imei", imei).put("lat", Double.parseDouble(p[3]))
                                .put("lon", Double.parseDouble(p[4])).put("time", p[2]).put("t", Integer.parseInt(p[5])));
                    }
                }
                send("R_Q_TLL&0&" + a[1] + "&" + tll);
                break;
            case "G_TRACKER_VALIDATION_CODE": {
                String imei = new JSONObject(a[2]).getString("imei");
                if (watch(imei) == null) {
                    send("R_G_TRACKER_VALIDATION_CODE&E500&" + a[1] + "&No watch " + imei);
                } else {
                    codes.put(imei, String.format("%04d", new Random().nextInt(10000)));
                    send("R_G_TRACKER_VALIDATION_CODE&0&" + a[1] + "&"
                            + new JSONObject().put("createdTime", now12()).put("survival", 300));
                }
                break;
            }
            case "C_WEARER": {
                JSONObject w = new JSONObject(a[2]);
                String imei = w.optString("imei");
                String code = codes.get(imei);
                if (code == null || !code.equals(w.optString("validationCode"))) {
                    send("R_C_WEARER&E500&" + a[1] + "&The binding code is wrong");
                } else if (user.wearers.containsKey(imei)) {
                    send("R_C_WEARER&E500&" + a[1] + "&The watch is added already");
                } else {
                    codes.remove(imei);
                    w.remove("validationCode");
                    w.put("id", String.valueOf(ids.incrementAndGet()));
                    w.put("productId", "kt01");
                    w.put("avatarLut", "");
                    w.put("areas", new JSONArray());
                    user.wearers.put(imei, w);
                    send("R_C_WEARER&0&" + a[1] + "&" + w);
                }
                break;
            }
            case "U_WEARER": {
                JSONObject w = new JSONObject(a[2]);
                JSONObject old = byId(w.optString("id"));
                if (old == null) {
                    send("R_U_WEARER&E500&" + a[1] + "&No such wearer");
                } else {
                    for (String k : new String[]{"name", "dob", "mobile", "userMobile", "gender", "height", "weight", "markPicId", "relationship", "relationshipPic"}) {
                        if (w.has(k)) {
                            old.put(k, w.get(k));
                        }
                    }
                    send("R_U_WEARER&0&" + a[1] + "&" + old);
                }
                break;
            }
            case "D_WEARER": {
                JSONObject old = byId(a[2]);
                if (old == null) {
                    send("R_D_WEARER&E500&" + a[1] + "&No such wearer");
                } else {
                    user.wearers.remove(old.getString("imei"));
                    send("R_D_WEARER&0&" + a[1]);
                }
                break;
            }
            case "C_WEARER_AVATAR": {
                JSONObject j = new JSONObject(a[2]);
                JSONObject w = byId(j.optString("wearerId"));
                if (w == null || payload.length == 0) {
                    send("R_C_WEARER_AVATAR&E500&" + a[1] + "&No such wearer");
                } else {
                    String lut = String.valueOf(System.currentTimeMillis());
                    avatars.put(w.getString("id"), payload);
                    w.put("avatarLut", lut);
                    w.put("avatarType", j.optString("avatarType", "jpg"));
                    send("R_C_WEARER_AVATAR&0&" + a[1] + "&" + new JSONObject().put("avatarLut", lut));
                }
                break;
            }
            case "G_WEARER_AVATAR": {
                JSONObject w = byId(a[2]);
                byte[] img = avatars.get(a[2]);
                if (w == null || img == null) {
                    send("R_G_WEARER_AVATAR&E500&" + a[1] + "&No avatar");
                } else {
                    send("R_G_WEARER_AVATAR&0&" + a[1] + "&" + new JSONObject().put("wearerId", a[2])
                            .put("avatarLut", w.optString("avatarLut")) + "&", img);
                }
                break;
            }
            case "S_FN":
            case "S_MUTE_RANGE": {
                JSONObject j = new JSONObject(a[2]);
                String imei = j.optString("imei");
                String reply = "S_FN".equals(cmd) ? "R_S_FN" : "R_S_MUTE_RANGE";
                if (!online(imei)) {
                    send(reply + "&W001&" + a[1] + "&offline");
                } else {
                    String lut = String.valueOf(System.currentTimeMillis());
                    j.put("lut", lut).put("userId", user.id).put("userName", user.name);
                    ("S_FN".equals(cmd) ? familyNumbers : quietTimes).put(imei, j);
                    send(reply + "&0&" + a[1] + "&" + lut);
                }
                break;
            }
            case "S_WORK_MODE": {
                JSONObject j = new JSONObject(a[2]);
                String imei = j.optString("imei");
                if (!online(imei)) {
                    send("R_S_WORK_MODE&W001&" + a[1]);
                } else {
                    j.put("id", ids.incrementAndGet()).put("lut", String.valueOf(System.currentTimeMillis())).put("lastUpdatedBy", user.name);
                    workModes.put(imei, j);
                    // the mode's interval is in seconds
                    int[] s = switchesOf(imei);
                    s[4] = j.optInt("interval", s[4] * 60) / 60;
                    send("R_S_WORK_MODE&0&" + a[1] + "&" + j);
                }
                break;
            }
            case "Q_WORK_MODE": {
                JSONArray modes = new JSONArray();
                for (JSONObject m : workModes.values()) {
                    if (user.wearers.containsKey(m.optString("imei"))) {
                        modes.put(m);
                    }
                }
                send("R_Q_WORK_MODE&0&" + a[1] + "&" + modes);
                break;
            }
            case "C_ALERT_AREA":
            case "U_ALERT_AREA": {
                JSONObject j = new JSONObject(a[2]);
                JSONObject w = byId(j.optString("wearerId"));
                String reply = "C_ALERT_AREA".equals(cmd) ? "R_C_ALERT_AREA" : "R_U_ALERT_AREA";
                if (w == null) {
                    send(reply + "&E500&" + a[1] + "&No such wearer");
                } else {
                    String id = j.has("id") ? j.getString("id") : String.valueOf(ids.incrementAndGet());
                    String lut = String.valueOf(System.currentTimeMillis());
                    j.put("id", id).put("lut", lut);
                    areas.put(id, j);
                    JSONArray list = new JSONArray().put(new JSONObject().put("type", j.optInt("type")).put("lut", lut).put("id", id));
                    w.put("areas", list);
                    send(reply + "&0&" + a[1] + "&" + new JSONObject().put("id", id).put("lut", lut));
                }
                break;
            }
            case "G_ALERT_AREA": {
                JSONObject w = byId(a[2]);
                JSONArray list = w == null ? new JSONArray() : w.optJSONArray("areas");
                JSONObject area = list != null && list.length() > 0 ? areas.get(list.getJSONObject(0).getString("id")) : null;
                if (area == null) {
                    send("R_G_ALERT_AREA&E500&" + a[1] + "&No area");
                } else {
                    send("R_G_ALERT_AREA&0&" + a[1] + "&" + new JSONObject().put("data", area));
                }
                break;
            }
            case "Q_LOCATION": {
                JSONObject j = new JSONObject(a[2]);
                List<String[]> r = reports(j.optString("imei"));
                Collections.reverse(r);
                int size = Math.max(j.optInt("pageSize", 10), 1);
                int from = (Math.max(j.optInt("page", 1), 1) - 1) * size;
                JSONArray list = new JSONArray();
                for (int i = from; i < Math.min(from + size, r.size()); i++) {
                    String[] p = r.get(i);
                    list.put(new JSONObject().put("lat", Double.parseDouble(p[3])).put("lon", Double.parseDouble(p[4])).put("time", p[2]));
                }
                send("R_Q_LOCATION&0&" + a[1] + "&" + new JSONObject().put("list", list));
                break;
            }
            case "D_TRACKER_LOCATION": {
                String imei = new JSONObject(a[2]).optString("imei");
                // what the watch reported so far is gone; newer reports count again
                List<String[]> r = reports(imei);
                if (!r.isEmpty()) {
                    clearedBefore.put(imei, r.get(r.size() - 1)[2]);
                }
                send("R_D_TRACKER_LOCATION&0&" + a[1]);
                break;
            }
            case "S_DATETIME":
                send("R_S_DATETIME&0&" + a[1]);
                break;
            case "RESET_TRACKER":
                send("R_RESET_TRACKER&" + (online(a[2]) ? "0" : "W001") + "&" + a[1]);
                break;
            case "CMD":
                command(a);
                break;
            case "U_PASSWORD": {
                JSONObject j = new JSONObject(a[2]);
                if (!user.pass.equals(j.optString("oldPassword"))) {
                    send("R_U_PASSWORD&E500&" + a[1] + "&The old password is wrong");
                } else {
                    user.pass = j.optString("newPassword");
                    send("R_U_PASSWORD&0&" + a[1]);
                }
                break;
            }
            case "RAU":
            case "SAU":
            case "SAE":
                if (!deaf) {
                    voice(cmd, a, payload);
                }
                break;
            case "ASA":
            case "ARA":
            case "SAM":
            case "SGH":
                // the app's answers to what the stand-in sent
                break;
            default:
                break;
            }
        }

        /** a voice from the app: RAU opens it, SAU brings its parts, SAE asks whether all came */
        private void voice(String cmd, String[] a, byte[] payload) throws IOException {
            if ("RAU".equals(cmd)) {
                String imei = a[1].replace("T", "");
                voicesIn.put(a[2], new Voice(imei, Integer.parseInt(a[4]), a.length > 6 ? a[6] : "DF", Long.parseLong(a[5])));
                send("ARA&0&" + a[2] + (online(imei) ? "" : "&T" + imei));
            } else if ("SAU".equals(cmd)) {
                Voice v = voicesIn.get(a[1]);
                int i = Integer.parseInt(a[2]);
                if (loseOnce == i) {
                    loseOnce = -1;
                } else if (v != null && i >= 0 && i < v.parts.length) {
                    v.parts[i] = payload;
                }
            } else {
                Voice v = voicesIn.get(a[1]);
                if (v == null) {
                    send("ASA&1&" + a[1] + "&0");
                } else if (!v.need().isEmpty()) {
                    send("ASA&1&" + a[1] + "&" + v.need());
                } else {
                    voicesIn.remove(a[1]);
                    delivered.computeIfAbsent(v.imei, k -> new CopyOnWriteArrayList<byte[]>()).add(v.bytes());
                    send("ASA&0&" + a[1]);
                }
            }
        }

        private void login(String[] a) throws JSONException, IOException {
            User u = a.length > 4 ? users.get(a[3]) : null;
            if (u == null) {
                send("ARE&E105&0&No such user");
            } else if (!u.pass.equals(a[4])) {
                send("ARE&1&0&Wrong password");
            } else {
                user = u;
                JSONArray status = new JSONArray();
                for (String imei : u.wearers.keySet()) {
                    status.put(trackerStatus(imei, watch(imei)));
                }
                send("ARE&0&1.0.2&" + u.id + "&" + now12() + "&" + Long.toHexString(new Random().nextLong()) + "&" + status);
            }
        }

        /** a watch's status, as the login's list and Q_TRACKER_INFO give it: its firmware version
         *  from the data file (1001 if it gives none), whether it is online, and the times and
         *  lists of what is stored for it */
        private JSONObject trackerStatus(String imei, String[] w) throws JSONException {
            return new JSONObject().put("imei", imei).put("sVer", "1").put("bVer", w != null && w.length > 7 ? w[7] : "1001")
                    .put("productId", "KT01").put("ref", 1).put("online", online(w))
                    .put("functionStatus", new JSONObject().put("all", w == null || !"0".equals(w[6])))
                    .put("wmStatus", new JSONObject().put("lut", lut(workModes.get(imei))))
                    .put("fnStatus", status(familyNumbers.get(imei), "fns"))
                    .put("mrStatus", status(quietTimes.get(imei), "mrs"))
                    .put("userName", user.name).put("userId", user.id);
        }

        private String lut(JSONObject stored) {
            return stored == null ? "0" : stored.optString("lut", "0");
        }

        /** the stored numbers or periods of a watch, with their time */
        private JSONObject status(JSONObject stored, String key) throws JSONException {
            JSONArray list = stored == null ? new JSONArray() : stored.optJSONArray(key);
            return new JSONObject().put("lut", lut(stored)).put(key, list == null ? new JSONArray() : list);
        }

        /** a command for a watch: ACM 0 when it is online (then its answer), 2 when not */
        private void command(String[] a) throws IOException, JSONException {
            String orderId = a[1];
            String imei = a[2];
            if (!online(imei)) {
                send("ACM&2&" + orderId + "&T" + imei);
                return;
            }
            String key = orderId.substring(orderId.indexOf('*') + 1, orderId.indexOf('_'));
            int[] s = switchesOf(imei);
            switch (key) {
            case "wzgzkq":
                s[0] = 1;
                break;
            case "wzgzgb":
                s[0] = 0;
                break;
            case "pzjckq":
                s[1] = 1;
                break;
            case "pzjcgb":
                s[1] = 0;
                break;
            case "bdjckq":
                s[3] = 1;
                break;
            case "bdjcgb":
                s[3] = 0;
                break;
            case "wzgzjg": {
                // kt*wzgz*jg*<minutes>*<imei>*; the status has two places for it, so the last
                // interval stays for anything else
                String minutes = a[3].split("\\*")[3];
                s[4] = minutes.matches("\\d{1,2}") ? Integer.parseInt(minutes) : s[4];
                break;
            }
            case "pzjcdj": {
                // the level is sent as a word: one (most sensitive) to four
                String[] t = a[3].split("\\*");
                int level = t.length > 3 ? Arrays.asList("one", "two", "three", "four").indexOf(t[3]) : -1;
                s[2] = level >= 0 ? level + 1 : s[2];
                break;
            }
            default:
                break;
            }
            send("ACM&0&" + orderId);
            if ("cxwz".equals(key)) {
                send("TLD&" + new JSONObject().put("data", new JSONArray().put(latest(imei))));
            }
        }

        private String wearers() {
            JSONArray arr = new JSONArray();
            for (JSONObject w : user.wearers.values()) {
                arr.put(w);
            }
            return arr.toString();
        }

        private JSONObject byId(String id) throws JSONException {
            for (JSONObject w : user.wearers.values()) {
                if (w.getString("id").equals(id)) {
                    return w;
                }
            }
            return null;
        }
    }

    /** the text field at index i of a body, up to its next '&' */
    static String fieldAt(byte[] body, int i) {
        int start = i == 0 ? 0 : nth(body, i) + 1;
        int end = nth(body, i + 1);
        return new String(body, start, (end < 0 ? body.length : end) - start, StandardCharsets.UTF_8);
    }

    /** the place of the n-th '&' of a body, -1 when there are fewer */
    static int nth(byte[] body, int n) {
        for (int i = 0; i < body.length; i++) {
            if (body[i] == '&' && --n == 0) {
                return i;
            }
        }
        return -1;
    }

    static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("closed");
            }
            off += r;
        }
        return b;
    }

    // ------------------------------------------------------------------ pushes, as the platform sends them

    private List<Connection> of(String user) {
        List<Connection> list = new ArrayList<Connection>();
        for (Connection c : connections) {
            if (c.user != null && c.user.name.equals(user)) {
                list.add(c);
            }
        }
        return list;
    }

    /** a text message to the user's message centre (P_MSG type 0) */
    public void pushMessage(String user, String title, String message) throws JSONException {
        String now = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
        JSONArray data = new JSONArray().put(new JSONObject().put("id", ids.incrementAndGet()).put("title", title)
                .put("type", 0).put("message", message).put("timestamp", now));
        String body = "P_MSG&" + new JSONObject().put("type", 0).put("content", message).put("timestamp", now).put("data", data.toString());
        for (Connection c : of(user)) {
            c.send(body);
        }
    }

    /** what a watch reports now (its latest data from the data file), as the TLD push */
    public void pushLatest(String user, String imei) throws IOException, JSONException {
        String body = "TLD&" + new JSONObject().put("data", new JSONArray().put(latest(imei)));
        for (Connection c : of(user)) {
            c.send(body);
        }
    }

    /** a push as the platform words it, such as MOL&T<imei> or P_FN&[...] */
    public void push(String user, String body) {
        for (Connection c : of(user)) {
            c.send(body);
        }
    }

    /** a voice from a watch: RAU, the SAU parts and SAE (the app answers ARA and ASA) */
    public void sendVoice(String user, String imei, byte[] voice, int seconds) {
        String id = "R" + ids.incrementAndGet();
        int part = 1024;
        int count = (voice.length + part - 1) / part;
        for (Connection c : of(user)) {
            c.send("RAU&T" + imei + "&" + id + "&" + voice.length + "&" + count + "&" + seconds + "&DF");
            for (int i = 0; i < count; i++) {
                c.send("SAU&" + id + "&" + i + "&", Arrays.copyOfRange(voice, i * part, Math.min(voice.length, (i + 1) * part)));
            }
            c.send("SAE&" + id);
        }
    }

    /** drops the user's socket connections, as a server restart would */
    public void drop(String user) {
        for (Connection c : of(user)) {
            c.close();
        }
    }
}
