// Stand-in backend: the in-memory state (users, records per kind, SMS outbox, OTPs), seeded from stubs/data/*.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class State {
    public static final class User {
        public String mobile;
        public String password;
        public String mpin;
        /** "R" retailer or "D" distributor. */
        public String type;
        public String name;
        public String email;
        /** The unique id the app sends as uniqueid/uid. */
        public String uid;
        /** The uid of the distributor a retailer belongs to ("" when direct). */
        public String parent = "";
        /** The current session key (session.aspx). */
        public String session = "";
        public double balance;
        public Map<String, Object> extra = new LinkedHashMap<>();
    }

    static final Gson GSON = new Gson();
    public static final SecureRandom RANDOM = new SecureRandom();
    static Path dataDir = Paths.get(System.getProperty("standin.data", "stubs/data"));
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private static final Map<String, String> sms = new HashMap<>();
    private static long nextId;

    /** Forgets everything and loads stubs/data/*.json again: "users" entries (merged by mobile), other keys as records. */
    public static synchronized void reset() throws IOException {
        users.clear();
        records.clear();
        sms.clear();
        nextId = 500001;
        TreeSet<Path> files = new TreeSet<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dataDir, "*.json")) {
            ds.forEach(files::add);
        }
        for (Path file : files) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getKey().equals("users")) {
                    for (JsonElement u : e.getValue().getAsJsonArray()) seedUser(u.getAsJsonObject());
                } else {
                    List<Map<String, Object>> list = GSON.fromJson(e.getValue(), new TypeToken<List<Map<String, Object>>>() { }.getType());
                    records(e.getKey()).addAll(list);
                }
            }
        }
    }

    private static void seedUser(JsonObject o) {
        User old = users.get(o.get("mobile").getAsString());
        if (old == null) {
            addUser(GSON.fromJson(o, User.class));
            return;
        }
        JsonObject merged = GSON.toJsonTree(old).getAsJsonObject();
        JsonObject extra = merged.getAsJsonObject("extra");
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equals("extra")) e.getValue().getAsJsonObject().entrySet().forEach(x -> extra.add(x.getKey(), x.getValue()));
            else merged.add(e.getKey(), e.getValue());
        }
        users.put(old.mobile, GSON.fromJson(merged, User.class));
    }

    /** Adds a user, giving it a new uid when it has none. */
    public static synchronized User addUser(User u) {
        if (u.uid == null || u.uid.isEmpty()) u.uid = newId();
        if (u.extra == null) u.extra = new LinkedHashMap<>();
        users.put(u.mobile, u);
        return u;
    }

    /** The live user with that mobile number, or null. */
    public static synchronized User user(String mobile) {
        return mobile == null ? null : users.get(mobile.trim());
    }

    /** The live user with that uid, or null. */
    public static synchronized User userByUid(String uid) {
        for (User u : users.values()) {
            if (u.uid.equals(uid == null ? "" : uid.trim())) return u;
        }
        return null;
    }

    public static synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The live list of records of one kind (created empty on first use). */
    public static synchronized List<Map<String, Object>> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** A fresh number for uids, transaction ids and the like. */
    public static synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** Records a text message sent to a mobile number (only the last one is kept). */
    public static synchronized void sms(String mobile, String text) {
        sms.put(mobile.trim(), text);
    }

    public static synchronized String sms(String mobile) {
        return sms.get(mobile.trim());
    }

    /** Generates a 6-digit OTP for the number, sends it by SMS and returns it. */
    public static synchronized String newOtp(String mobile) {
        String otp = digits(6);
        records("otp").removeIf(r -> mobile.equals(r.get("mobile")));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("mobile", mobile);
        r.put("otp", otp);
        r.put("verified", false);
        records("otp").add(r);
        sms(mobile, "Your OTP is " + otp);
        return otp;
    }

    /** True when otp is the one last sent to the number; the OTP is then marked verified and can't be used again. */
    public static synchronized boolean checkOtp(String mobile, String otp) {
        for (Map<String, Object> r : records("otp")) {
            if (mobile.equals(r.get("mobile")) && Boolean.FALSE.equals(r.get("verified")) && r.get("otp").equals(otp)) {
                r.put("verified", true);
                return true;
            }
        }
        return false;
    }

    /** True (once) when an OTP sent to the number has been verified since. */
    public static synchronized boolean takeVerified(String mobile) {
        return records("otp").removeIf(r -> mobile.equals(r.get("mobile")) && Boolean.TRUE.equals(r.get("verified")));
    }
}
