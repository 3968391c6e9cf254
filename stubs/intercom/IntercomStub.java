// Stand-in for the intercom (talk) server: the SDK's framed TCP protocol (login, groups, one mic per group, voice relay, notifies, locations) and the SDK demo's ping test server, for local runs and tests; not the real service.
package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One TCP server on 127.0.0.1. Frames both ways: 0x01 | type (1 JSON, 2 voice) | int32 length | payload | 0x00.
 * Client voice: 1001 | uuid(36) | sequence | groupId | account(8) | accountType | ouid(8) | len | AMR slots;
 * relayed to the other members of the group as 1002 | groupId | account(8) | accountType | ouid(8) | len |
 * voice, only while the sender holds the group's mic. A connection is in one group at a time; travels are the
 * accounts that sent something with that travelId, and notifies for their members that are offline wait for
 * pullOfflineNotify. State lives in memory only.
 */
public class IntercomStub {

    static final int SEND_VOICE = 1001, RECEIVE_VOICE = 1002;

    class Session {
        final Socket socket;
        final OutputStream out;
        long account;
        int accountType, groupId = -1;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(byte type, byte[] payload) {
            byte[] frame = ByteBuffer.allocate(7 + payload.length).put((byte) 1).put(type).putInt(payload.length)
                    .put(payload).put((byte) 0).array();
            try {
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void send(Map<String, Object> json) {
            send((byte) 1, json(json).getBytes(StandardCharsets.UTF_8));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private final ServerSocket server;
    private final List<Session> sessions = new ArrayList<>();
    private final Map<Integer, Session> mics = new HashMap<>();                  // groupId -> holder
    private final Map<Integer, Integer> micRoles = new HashMap<>();              // groupId -> holder's userRole
    private final Map<Integer, Set<Long>> travels = new HashMap<>();             // travelId -> accounts
    private final Map<Long, List<Object>> offline = new HashMap<>();             // account -> waiting notifies
    private final Map<Integer, Map<Long, Object>> positions = new HashMap<>();   // travelId -> account -> {location, vehicle}
    private final Map<Integer, List<Object>> leaderTracks = new HashMap<>();     // travelId -> driver locations
    private int nextNotify = 1;

    private ServerSocket testServer;                                              // the SDK demo's TestClient
    private final List<Socket> testClients = new ArrayList<>();
    private final List<Long> pings = new ArrayList<>();                           // arrival times of its pings

    private IntercomStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::accept, "IntercomStub").start();
    }

    public static IntercomStub start(int port) {
        try {
            return new IntercomStub(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** Also the test server of the SDK demo's TestClient on testPort (0 = a free one): "pong" to each "ping" line. */
    public static IntercomStub start(int port, int testPort) {
        IntercomStub stub = start(port);
        try {
            stub.testServer = new ServerSocket(testPort, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + testPort, e);
        }
        new Thread(stub::answerPings, "IntercomStub-test").start();
        return stub;
    }

    public int testPort() {
        return testServer.getLocalPort();
    }

    /** When each ping line arrived at the test server (System.currentTimeMillis()). */
    public synchronized List<Long> pings() {
        return new ArrayList<>(pings);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
            if (testServer != null) testServer.close();
            synchronized (this) {
                for (Socket t : testClients) t.close();
            }
        } catch (IOException e) {
            // already closed
        }
        dropAll();
    }

    /** Closes every client connection, as a lost network or a server restart would. */
    public synchronized void dropAll() {
        for (Session s : new ArrayList<>(sessions)) s.close();
    }

    /** The accounts now in the group. */
    public synchronized List<Long> members(int groupId) {
        List<Long> list = new ArrayList<>();
        for (Session s : sessions) if (s.groupId == groupId && s.account != 0) list.add(s.account);
        return list;
    }

    public static void main(String[] args) {
        IntercomStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
                args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Intercom stub at 127.0.0.1:" + stub.port() + ", test server at " + stub.testPort());
    }

    // ---------------------------------------------------------------- connections

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Session s = new Session(socket);
                synchronized (this) {
                    sessions.add(s);
                }
                Thread t = new Thread(() -> serve(s), "IntercomStub-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Session s) {
        try {
            DataInputStream in = new DataInputStream(s.socket.getInputStream());
            while (true) {
                byte[] header = new byte[6];
                in.readFully(header);
                int length = ByteBuffer.wrap(header, 2, 4).getInt();
                if (header[0] != 1 || length <= 0) break;
                byte[] payload = new byte[length];
                in.readFully(payload);
                in.readByte();
                synchronized (this) {
                    try {
                        if (header[1] == 1) act(s, parse(new String(payload, StandardCharsets.UTF_8)));
                        else if (header[1] == 2) voice(s, ByteBuffer.wrap(payload));
                    } catch (RuntimeException e) {
                        System.err.println("IntercomStub: bad request: " + e);
                    }
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            s.close();
            synchronized (this) {
                leaveGroup(s);
                sessions.remove(s);
            }
        }
    }

    private void answerPings() {
        while (!testServer.isClosed()) {
            try {
                Socket socket = testServer.accept();
                synchronized (this) {
                    testClients.add(socket);
                }
                Thread t = new Thread(() -> {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                        for (String line; (line = in.readLine()) != null; ) {
                            if (!line.trim().equals("ping")) continue;
                            synchronized (this) {
                                pings.add(System.currentTimeMillis());
                            }
                            socket.getOutputStream().write("pong\n".getBytes(StandardCharsets.UTF_8));
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }, "IntercomStub-test-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    // ---------------------------------------------------------------- acts

    @SuppressWarnings("unchecked")
    private void act(Session s, Object parsed) {
        Map<String, Object> m = (Map<String, Object>) parsed;
        String act = String.valueOf(m.get("act"));
        int travelId = num(m.get("travelId")).intValue();
        switch (act) {
            case "connect":
                s.account = num(m.get("account")).longValue();
                s.accountType = num(m.get("accountType")).intValue();
                s.send(obj("act", "ackConnect", "code", 0, "msg", "connected"));
                break;
            case "ping":
                s.send(obj("act", "pong"));
                break;
            case "ticker":
                s.send(obj("act", "ackTicker", "code", 0, "msg", "", "data", obj("ticker", System.currentTimeMillis())));
                break;
            case "enterGroup":
                leaveGroup(s);
                s.groupId = num(m.get("groupId")).intValue();
                s.send(obj("act", "ackEnterGroup", "code", 0, "msg", "entered", "groupId", s.groupId));
                break;
            case "exitGroup":
                int left = s.groupId;
                leaveGroup(s);
                s.send(obj("act", "ackExitGroup", "code", 0, "msg", "left", "groupId", left));
                break;
            case "raceMic":
                raceMic(s, num(m.get("userRole")).intValue(), m.get("extData"));
                break;
            case "voiceFinish":
                if (mics.get(s.groupId) == s) freeMic(s.groupId);
                s.send(obj("act", "ackVoiceFinish", "code", 0, "msg", "finished"));
                break;
            case "sendTravelNotify":
                join(travelId, s.account);
                s.send(obj("act", "acksendTravelNotify", "code", 0, "msg", "sent"));
                notifyTravel(s, travelId, String.valueOf(m.get("content")));
                break;
            case "pullOfflineNotify":
                List<Object> waiting = offline.remove(s.account);
                s.send(obj("act", "ackPullOfflineNotify", "code", 0, "msg", "",
                        "data", waiting == null ? new ArrayList<>() : waiting));
                break;
            case "sendLocation":
                locate(s, travelId, m, List.of(m.get("location")));
                break;
            case "sendLocations":
                locate(s, travelId, m, (List<Object>) m.get("locations"));
                break;
            case "pullAllLocation":
                s.send(obj("act", "ackPullAllLocation", "code", 0, "msg", "",
                        "data", new ArrayList<>(positions.getOrDefault(travelId, Map.of()).values())));
                break;
            case "pullLeaderLocation":
                s.send(obj("act", "ackPullLeaderLocation", "code", 0, "msg", "", "data",
                        leaderTrack(travelId, num(m.get("timestamp")).longValue(), num(m.get("page")).intValue(),
                                num(m.get("size")).intValue())));
                break;
            default:
                s.send(obj("act", "ack" + act, "code", 404, "msg", "unknown act"));
        }
    }

    /** One mic per group: free or already ours wins; a leader takes it from a member, who gets leaderFirst. */
    private void raceMic(Session s, int role, Object extData) {
        Session holder = mics.get(s.groupId);
        boolean won = s.groupId != -1 && (holder == null || holder == s || role == 2 && micRoles.get(s.groupId) != 2);
        if (won) {
            if (holder != null && holder != s) {
                holder.send(obj("act", "pushNotify", "notifyType", "leaderFirst", "notifyId", String.valueOf(nextNotify++),
                        "content", "the leader takes the mic", "showType", 0, "notifyCategory", 0, "clickAct", ""));
            }
            mics.put(s.groupId, s);
            micRoles.put(s.groupId, role);
        }
        s.send(obj("act", "ackRaceMic", "code", won ? 0 : 1, "msg", won ? "mic is yours" : "someone else is talking",
                "data", obj("success", won, "extData", extData)));
    }

    private void voice(Session s, ByteBuffer in) {
        if (in.getInt() != SEND_VOICE) return;
        in.position(in.position() + 36 + 4);
        int groupId = in.getInt();
        long account = in.getLong();
        int accountType = in.getInt();
        long ouid = in.getLong();
        byte[] voice = new byte[in.getInt()];
        in.get(voice);
        boolean holds = groupId == s.groupId && mics.get(groupId) == s;
        if (holds) {
            byte[] out = ByteBuffer.allocate(32 + voice.length).putInt(RECEIVE_VOICE).putInt(groupId).putLong(account)
                    .putInt(accountType).putLong(ouid).putInt(voice.length).put(voice).array();
            for (Session other : sessions) {
                if (other != s && other.groupId == groupId) other.send((byte) 2, out);
            }
        }
        s.send(obj("act", "ackSendVoice", "code", holds ? 0 : 1, "msg", holds ? "relayed" : "mic not held"));
    }

    private void leaveGroup(Session s) {
        if (s.groupId != -1 && mics.get(s.groupId) == s) freeMic(s.groupId);
        s.groupId = -1;
    }

    private void freeMic(int groupId) {
        mics.remove(groupId);
        micRoles.remove(groupId);
    }

    // ---------------------------------------------------------------- travels

    private void join(int travelId, long account) {
        travels.computeIfAbsent(travelId, k -> new LinkedHashSet<>()).add(account);
    }

    private List<Session> online(long account) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) if (s.account == account) list.add(s);
        return list;
    }

    private void notifyTravel(Session from, int travelId, String content) {
        long now = System.currentTimeMillis();
        for (long account : travels.get(travelId)) {
            if (account == from.account) continue;
            List<Session> targets = online(account);
            if (targets.isEmpty()) {
                offline.computeIfAbsent(account, k -> new ArrayList<>()).add(obj("notifyId", String.valueOf(nextNotify++),
                        "notifyType", "travel", "notifyCategory", 1, "showType", 1, "content", content, "clickAct", "",
                        "extData", obj("travelId", travelId, "sendTime", now)));
            }
            for (Session t : targets) {
                t.send(obj("act", "pushTravelNotify", "travelId", travelId, "content", content, "sendTime", now,
                        "isShow", true, "clickAct", ""));
            }
        }
    }

    private void locate(Session s, int travelId, Map<String, Object> m, List<Object> locations) {
        join(travelId, s.account);
        Object vehicle = m.get("vehicle");
        if (!locations.isEmpty()) {
            positions.computeIfAbsent(travelId, k -> new LinkedHashMap<>()).put(s.account,
                    obj("location", locations.get(locations.size() - 1), "vehicle", vehicle));
        }
        if (Boolean.TRUE.equals(m.get("isDriver"))) {
            leaderTracks.computeIfAbsent(travelId, k -> new ArrayList<>()).addAll(locations);
        }
        s.send(obj("act", "ackSendLocation", "code", 0, "msg", "saved"));
        boolean one = "sendLocation".equals(m.get("act"));
        Map<String, Object> push = one
                ? obj("act", "pushLocation", "travelId", travelId, "location", locations.get(0), "vehicle", vehicle)
                : obj("act", "pushLocations", "travelId", travelId, "locations", locations, "vehicle", vehicle);
        push.put("sendTime", System.currentTimeMillis());
        for (long account : travels.get(travelId)) {
            if (account != s.account) for (Session t : online(account)) t.send(push);
        }
    }

    /** The driver's locations collected at or after timestamp, page (from 0) of size entries. */
    @SuppressWarnings("unchecked")
    private List<Object> leaderTrack(int travelId, long timestamp, int page, int size) {
        List<Object> since = new ArrayList<>();
        for (Object l : leaderTracks.getOrDefault(travelId, List.of())) {
            if (num(((Map<String, Object>) l).get("collectionTime")).longValue() >= timestamp) since.add(l);
        }
        int from = Math.min(since.size(), Math.max(page, 0) * Math.max(size, 0));
        return new ArrayList<>(since.subList(from, size > 0 ? Math.min(since.size(), from + size) : since.size()));
    }

    // ---------------------------------------------------------------- JSON

    private static Number num(Object v) {
        if (v instanceof Number) return (Number) v;
        try {
            return Double.valueOf(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** Maps, lists, strings, numbers (long when whole), booleans and null from JSON text. */
    static Object parse(String text) {
        int[] at = {0};
        return value(text, at);
    }

    private static Object value(String t, int[] at) {
        skip(t, at);
        char c = t.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at[0]++;
            for (skip(t, at); t.charAt(at[0]) != '}'; skip(t, at)) {
                String key = (String) value(t, at);
                skip(t, at);
                at[0]++; // ':'
                map.put(key, value(t, at));
                skip(t, at);
                if (t.charAt(at[0]) == ',') at[0]++;
            }
            at[0]++;
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            at[0]++;
            for (skip(t, at); t.charAt(at[0]) != ']'; skip(t, at)) {
                list.add(value(t, at));
                skip(t, at);
                if (t.charAt(at[0]) == ',') at[0]++;
            }
            at[0]++;
            return list;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (at[0]++; (c = t.charAt(at[0]++)) != '"'; ) {
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                c = t.charAt(at[0]++);
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(t.substring(at[0], at[0] += 4), 16)); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }
        int start = at[0];
        while (at[0] < t.length() && ",}] \t\r\n".indexOf(t.charAt(at[0])) < 0) at[0]++;
        String word = t.substring(start, at[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        try {
            return Long.parseLong(word);
        } catch (NumberFormatException e) {
            return Double.parseDouble(word);
        }
    }

    private static void skip(String t, int[] at) {
        while (at[0] < t.length() && Character.isWhitespace(t.charAt(at[0]))) at[0]++;
    }

    /** JSON text of maps, collections, strings, numbers, booleans and null. */
    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof Collection) {
            sb.append('[');
            for (Object o : (Collection<?>) v) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(o));
            }
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
