// Part of the backend stand-in: the brushing-device endpoints: score uploads, logs, activation, upload tokens.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Family;
import stubserver.StubServer.Rec;
import stubserver.StubServer.Req;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Device {
    private static final Map<StubServer, Device> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    /** The cloud storage account the server signs upload tokens with. */
    private static final String ACCESS_KEY = "stub-ak";
    private static final byte[] SECRET_KEY = "stub-sk".getBytes(UTF_8);

    private final StubServer s;
    /** The family that activated each guide, by MAC. */
    private final Map<String, Family> activations = new HashMap<>();
    private final Map<Family, List<String>> logs = new HashMap<>();
    private final Map<Family, List<String>> buckets = new HashMap<>();
    /** Day and half-day ("yyyy-MM-dd/morn") of each brushing that already earned points. */
    private final Map<Family, Set<String>> pointed = new HashMap<>();

    private Device(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        Device d = new Device(s);
        BY_SERVER.put(s, d);
        s.api("/Activation/activation", false, d::activate);
        s.api("/Score/saveFirstScore", false, r -> d.saveScore(r, true));
        s.api("/Score/saveScoreOffLine", false, r -> d.saveScore(r, false));
        s.api("/Log/Create", false, d::log);
        s.api("/DFS/UploadToken", false, d::uploadToken);
        s.api("/Exp/BrushAddPoint", false, d::brushAddPoint);
    }

    Object activate(Req r) throws Fail {
        if (!r.p("bt_mac").matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) {
            throw new Fail("400", "设备地址有误");
        }
        activations.put(r.p("bt_mac"), r.family);
        return "1";
    }

    /**
     * A ScoreBean: score is {score, seconds, coverage %, strokes a second, posture %, ...}; a live
     * one belongs to member fdid, one read from the guide's flash to the family (fdid 0).
     */
    Object saveScore(Req r, boolean live) throws Fail {
        int fdid = live ? r.i("fdid") : 0;
        if (live) {
            StubServer.member(r.family, fdid);
        }
        JsonArray score;
        try {
            score = JsonParser.parseString(r.p("score")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("400", "缺少得分");
        }
        if (score.size() < 5) {
            throw new Fail("400", "得分有误");
        }
        Rec c = new Rec();
        c.fdid = fdid;
        c.dt = day(r.p("dt"));
        c.morn = r.i("morn");
        c.score = (int) Math.round(score.get(0).getAsDouble());
        c.spend = (int) Math.round(score.get(1).getAsDouble());
        c.coverage = (int) Math.round(score.get(2).getAsDouble());
        c.frequency = String.format(Locale.ROOT, "%.1f", score.get(3).getAsDouble());
        c.perfect = (int) Math.round(score.get(4).getAsDouble());
        r.family.records.add(c);
        s.gainExp(r.family, s.rule("recordExp"));
        return "1";
    }

    Object log(Req r) {
        logs.computeIfAbsent(r.family, f -> new ArrayList<>()).add(r.p("info") + " " + r.p("fdid") + " " + r.p("type"));
        return "1";
    }

    /** A token in the cloud storage's form: access key, signature and the put policy, URL-safe Base64. */
    Object uploadToken(Req r) throws Fail {
        if (r.p("bucket").isEmpty()) {
            throw new Fail("400", "缺少bucket");
        }
        String policy = base64(("{\"scope\":\"" + r.p("bucket") + "\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
            buckets.computeIfAbsent(r.family, f -> new ArrayList<>()).add(r.p("bucket"));
            return ACCESS_KEY + ":" + base64(mac.doFinal(policy.getBytes(UTF_8))) + ":" + policy;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The day of a "yyyy-MM-dd HH:mm:ss" time. */
    private static String day(String time) throws Fail {
        return StubServer.date(time.substring(0, Math.min(10, time.length())));
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** Points for brushing along a video, once a half-day; 0 after that. */
    Object brushAddPoint(Req r) throws Fail {
        String session = day(r.p("dt")) + "/" + r.i("morn");
        if (!pointed.computeIfAbsent(r.family, f -> new HashSet<>()).add(session)) {
            return 0;
        }
        r.family.point += s.rule("brushPoints");
        return s.rule("brushPoints");
    }

    // ---------------------------------------------------------------- for tests

    /** This server's part. */
    public static Device of(StubServer s) {
        return BY_SERVER.get(s);
    }

    /** Whether the family of the token activated the guide with this MAC. */
    public boolean activated(String token, String mac) {
        synchronized (s) {
            return activations.get(mac) == s.family(token);
        }
    }

    /** The family's log entries, "info fdid type" each. */
    public List<String> logs(String token) {
        synchronized (s) {
            return new ArrayList<>(logs.getOrDefault(s.family(token), new ArrayList<>()));
        }
    }

    /** The buckets the family got upload tokens for, in order. */
    public List<String> uploadBuckets(String token) {
        synchronized (s) {
            return new ArrayList<>(buckets.getOrDefault(s.family(token), new ArrayList<>()));
        }
    }

    /** The family's brushing records, "fdid dt morn score" each. */
    public List<String> records(String token) {
        synchronized (s) {
            List<String> answer = new ArrayList<>();
            for (Rec c : s.family(token).records) {
                answer.add(c.fdid + " " + c.dt + " " + c.morn + " " + c.score);
            }
            return answer;
        }
    }
}
