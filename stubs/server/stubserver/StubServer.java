// Stands in for the app's REST backend: an in-memory server on the port of api_base_url that answers the {code, data, msg} envelope.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Endpoints are registered in the constructor, one small method each. A request is served only
 * with a known token unless its endpoint is open. Tests use start()/stop() and the public methods
 * below the endpoints to read SMS codes and enrol data that other users or services would make.
 */
public class StubServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int MAX_MEMBERS = 5;
    static StubServer running;

    final Gson gson = new Gson();
    final HttpServer http;
    final ExecutorService pool;
    final String base;
    final JsonObject config;
    final JsonObject site;
    final Map<String, Api> apis = new HashMap<>();
    final Set<String> open = new HashSet<>();
    /** Non-API paths by prefix, e.g. web pages, answered as they are. */
    final Map<String, HttpHandler> pages = new HashMap<>();
    final List<Family> families = new ArrayList<>();
    final Map<String, Family> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Integer> smsSent = new HashMap<>();
    final Random random = new Random();
    int nextId = 1;

    interface Api {
        Object call(Req r) throws Fail;
    }

    /** A business error: answered with its own code and msg. */
    static class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> uploads = new HashMap<>();
        Family family;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name) throws Fail {
            return number(p(name), name);
        }
    }

    static class Upload {
        final String fileName;
        final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    static class Family {
        int userType, point, exp;
        String name, phone, createDt, headImg = "", unionid = "", signedIn = "";
        final Map<String, Integer> expByDay = new HashMap<>();
        final List<Member> members = new ArrayList<>();
        final List<Rec> records = new ArrayList<>();
        final List<Smile> smiles = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
        final List<Remind> reminds = new ArrayList<>();
        final Map<Integer, String> joined = new LinkedHashMap<>();
        final Map<Integer, Integer> campStatus = new LinkedHashMap<>();
    }

    // Field names of these records are the JSON keys of the app's beans; transient ones stay out.
    static class Member {
        int fdid, sex, handedness;
        String name, birthday, headimg = "";
    }

    static class Rec {
        int fdid, score, spend, coverage, perfect;
        String frequency;
        transient String dt;
        transient int morn;
    }

    static class Smile {
        int id;
        String url, content, createDtDisplay;
        transient boolean index;
    }

    static class Msg {
        int id, msg_content_type;
        String msg_content, create_dt, msg_url = "";
        transient boolean read;
    }

    static class Remind {
        int id;
        String name, msg_content;
        transient String dt;
        transient boolean good;
    }

    private StubServer() throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/app_config.properties")) {
            props.load(in);
        }
        URI api = URI.create(props.getProperty("api_base_url"));
        base = "http://" + api.getHost() + ":" + api.getPort();
        config = load("config.json");
        site = load("site.json");

        api("/User/DemoLogin", true, this::demoLogin);
        api("/Config/ConfigInfo", true, this::configInfo);
        api("/User/GetFamilyDetailsByFId", false, this::familyDetails);
        api("/User/HealthLevelInfo", false, this::healthLevel);
        api("/Score/BrushInfoIn7Day", false, this::brushInfoIn7Day);
        api("/Score/ScoreInfoByDate", false, this::scoreInfoByDate);
        api("/Smile/IndexSmileInfo", false, this::indexSmile);
        api("/Campaign/CampaignModelListByUser", false, this::campaignsOfUser);
        api("/User/UserInfo", false, this::userInfo);
        api("/Message/NoReadMessageCount", false, r -> unreadMessages(r.p("token")));
        api("/Cloud/CloudInfo", false, r -> site.get("cloud"));
        api("/Message/RemindInfoForUser", false, this::remindsForUser);
        api("/SignIn/doSignIn", false, this::signIn);
        api("/AutoUpdate/GetVersion", true, this::version);
        api("/Banner/GetBannerList", false, r -> site.get("banners"));
        api("/AboutZs/HeathInfo", false, this::healthInfo);
        api("/Config/MarketCampaignStatus", false, this::marketCampaignStatus);
        api("/Smile/SmileList", false, this::smileList);
        api("/Campaign/OfficialCampaignList", false, this::officialCampaigns);
        api("/Campaign/JoinCampaign", false, this::joinOfficialCampaign);
        api("/Score/IsBrush", false, this::isBrush);
        api("/Message/setIsReadMessageByMsgUrl", false, this::readByMsgUrl);
        api("/Sys/SendSmsForLogin", true, this::sendSms);
        api("/Sys/SmsCheck", true, this::smsCheck);
        api("/User/CreateFamily", true, this::createFamily);
        api("/User/AddFamilyMember", false, this::addFamilyMember);
        api("/User/UpdateFd", false, this::updateMember);
        api("/User/RemoveFamilyDetail", false, this::removeMember);
        api("/User/FamilyInfo", false, this::familyInfo);
        api("/User/UpdateFamilyName", false, this::updateFamilyName);
        api("/User/UpdateFamilyHeadImg", false, this::updateFamilyHeadImg);
        api("/User/UpdateFamilyDetailHeadImgFile", false, this::updateMemberHeadImg);
        api("/Score/BrushInfo", false, this::brushInfo);
        api("/User/LogonByUnionId", true, this::logonByUnionId);
        Records.register(this);
        Hospitals.register(this);
        Guards.register(this);
        Device.register(this);
        Web.register(this);

        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), api.getPort()), 0);
        http.createContext("/", this::handle);
        pages.forEach(http::createContext);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with fresh state, stopping the one that runs. */
    public static synchronized StubServer start() {
        if (running != null) {
            running.stop();
        }
        try {
            running = new StubServer();
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
        return running;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (StubServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    void api(String path, boolean withoutToken, Api api) {
        apis.put(path, api);
        if (withoutToken) {
            open.add(path);
        }
    }

    JsonObject load(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            String text = new String(in.readAllBytes(), UTF_8).replace("${base}", base);
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- transport

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] content;
            synchronized (this) {
                content = files.get(path.substring("/files/".length()));
            }
            String type = URLConnection.guessContentTypeFromName(path);
            send(ex, content == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                    content == null ? new byte[0] : content);
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            Req r = read(ex);
            Api api = apis.get(path);
            if (api == null) {
                throw new Fail("404", "no such endpoint: " + path);
            }
            Object data;
            synchronized (this) {
                r.family = tokens.get(r.p("token"));
                if (r.family == null && !open.contains(path)) {
                    throw new Fail("401", "登录已失效，请重新登录");
                }
                data = api.call(r);
            }
            answer.addProperty("code", "200");
            answer.add("data", gson.toJsonTree(data));
            answer.addProperty("msg", "");
        } catch (Fail f) {
            answer.addProperty("code", f.code);
            answer.addProperty("msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("code", "500");
            answer.addProperty("msg", e.toString());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Body params win over query params unless empty, so "?token=" plus a token field works. */
    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (type.startsWith("application/json")) {
            JsonElement json = JsonParser.parseString(new String(body, UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) {
                        r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        } else {
            readForm(new String(body, UTF_8), r.params);
        }
        Map<String, String> query = new HashMap<>();
        readForm(ex.getRequestURI().getRawQuery(), query);
        query.forEach((k, v) -> r.params.merge(k, v, (fromBody, fromQuery) -> fromBody.isEmpty() ? fromQuery : fromBody));
        return r;
    }

    static void readForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
    }

    static void readMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(UTF_8);
        // The first delimiter has no leading CRLF; searching from -2 lets one pattern match all.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
            int next = indexOf(body, delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, start, headEnd - start, UTF_8);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (fileName != null) {
                r.uploads.put(name, new Upload(fileName, content));
            } else if (name != null) {
                r.params.put(name, new String(content, UTF_8));
            }
            pos = next;
        }
    }

    static String attribute(String head, String name) {
        int at = head.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    static int number(String text, String name) throws Fail {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail("400", "参数有误: " + name);
        }
    }

    int rule(String name) {
        return site.getAsJsonObject("rules").get(name).getAsInt();
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String date(String text) throws Fail {
        String[] parts = text.split("-");
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).toString();
        } catch (RuntimeException e) {
            throw new Fail("400", "日期有误: " + text);
        }
    }

    String token(Family f) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, f);
        return token;
    }

    Family family(String token) {
        Family f = tokens.get(token);
        if (f == null) {
            throw new IllegalArgumentException("unknown token " + token);
        }
        return f;
    }

    Family newFamily(String name, String phone) {
        Family f = new Family();
        f.name = name;
        f.phone = phone;
        f.createDt = now();
        families.add(f);
        return f;
    }

    /** A checked member, not yet in a family. */
    static Member member(String name, String birthday, String sex, String handedness) throws Fail {
        Member m = new Member();
        m.name = name.trim();
        m.birthday = date(birthday);
        m.sex = number(sex, "sex");
        m.handedness = number(handedness, "handedness");
        if (m.name.isEmpty() || m.sex < 1 || m.sex > 2 || m.handedness < 1 || m.handedness > 2) {
            throw new Fail("400", "成员信息有误");
        }
        return m;
    }

    Member join(Family f, Member m) throws Fail {
        if (f.members.size() >= MAX_MEMBERS) {
            throw new Fail("400", "家庭成员最多" + MAX_MEMBERS + "位");
        }
        m.fdid = nextId++;
        f.members.add(m);
        return m;
    }

    static Member member(Family f, int fdid) throws Fail {
        Member m = find(f, fdid);
        if (m == null) {
            throw new Fail("400", "没有这位家庭成员");
        }
        return m;
    }

    /** The family's member fdid, or null. */
    static Member find(Family f, int fdid) {
        for (Member m : f.members) {
            if (m.fdid == fdid) {
                return m;
            }
        }
        return null;
    }

    Family byPhone(String phone) {
        for (Family f : families) {
            if (!phone.isEmpty() && phone.equals(f.phone)) {
                return f;
            }
        }
        return null;
    }

    boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    /** verifycode is AesEncipher.getEncrypted(): "<time>/yyband/android" under the app's key. */
    static boolean fromApp(String verifycode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(verifycode)), UTF_8).endsWith("/yyband/android");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    String store(Upload upload) {
        String name = upload.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        name = "f" + nextId++ + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        files.put(name, upload.content);
        return base + "/files/" + name;
    }

    static Upload upload(Req r, String... names) throws Fail {
        for (String name : names) {
            if (r.uploads.containsKey(name)) {
                return r.uploads.get(name);
            }
        }
        throw new Fail("400", "缺少图片");
    }

    int lev(Family f) {
        int lev = 0;
        for (JsonElement e : site.getAsJsonArray("levels")) {
            if (e.getAsJsonObject().get("exp").getAsInt() <= f.exp) {
                lev++;
            }
        }
        return lev;
    }

    JsonObject level(Family f) {
        return site.getAsJsonArray("levels").get(lev(f) - 1).getAsJsonObject();
    }

    void gainExp(Family f, int exp) {
        f.exp += exp;
        f.expByDay.merge(today(), exp, Integer::sum);
    }

    /** Average score, total seconds and days brushed of one member, or of the family for fdid 0. */
    JsonObject stats(Family f, int fdid) {
        int count = 0, sum = 0, spend = 0;
        Set<String> days = new HashSet<>();
        for (Rec c : f.records) {
            if (fdid == 0 || c.fdid == fdid) {
                count++;
                sum += c.score;
                spend += c.spend;
                days.add(c.dt);
            }
        }
        return obj("fdid", fdid, "score", count == 0 ? 0 : Math.round((float) sum / count), "spend", spend, "runday", days.size());
    }

    /** Rank among all members of the families in the campaign by score since joining; 99999 without any. */
    int rank(int camp, Family family, int fdid) {
        int mine = campaignScore(family, fdid, camp), better = 0;
        if (mine < 0) {
            return 99999;
        }
        for (Family f : families) {
            if (f.joined.containsKey(camp)) {
                for (Member m : f.members) {
                    better += campaignScore(f, m.fdid, camp) > mine ? 1 : 0;
                }
            }
        }
        return better + 1;
    }

    static int campaignScore(Family f, int fdid, int camp) {
        int score = -1;
        for (Rec c : f.records) {
            if (c.fdid == fdid && c.dt.compareTo(f.joined.get(camp)) >= 0) {
                score = Math.max(score, 0) + c.score;
            }
        }
        return score;
    }

    // ---------------------------------------------------------------- endpoints

    Object demoLogin(Req r) throws Fail {
        JsonObject demo = site.getAsJsonObject("demo");
        Family f = newFamily(demo.get("FamilyName").getAsString(), "");
        for (JsonElement e : demo.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            join(f, member(m.get("name").getAsString(), m.get("birthday").getAsString(),
                    m.get("sex").getAsString(), m.get("handedness").getAsString()));
        }
        return token(f);
    }

    /** Icons above the family's level answer an empty icon_url, which the app shows as locked. */
    Object configInfo(Req r) {
        JsonObject answer = config.deepCopy();
        int lev = r.family == null ? 1 : lev(r.family);
        for (JsonElement e : answer.getAsJsonArray("IconInfos")) {
            JsonElement need = e.getAsJsonObject().remove("lev");
            if (need != null && need.getAsInt() > lev) {
                e.getAsJsonObject().addProperty("icon_url", "");
            }
        }
        answer.addProperty("UserType", r.family == null ? 0 : r.family.userType);
        return answer;
    }

    Object familyDetails(Req r) {
        JsonArray answer = new JsonArray();
        for (Member m : r.family.members) {
            JsonObject o = gson.toJsonTree(m).getAsJsonObject();
            stats(r.family, m.fdid).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            answer.add(o);
        }
        return answer;
    }

    Object healthLevel(Req r) {
        Family f = r.family;
        int todayExp = f.expByDay.getOrDefault(today(), 0);
        return obj("lev", lev(f), "accExp", f.exp, "point", f.point, "todayExp", todayExp,
                "todayPercent", Math.min(100, todayExp * 100 / rule("dailyExp")),
                "designation", level(f).get("name").getAsString(), "des_img", level(f).get("img").getAsString());
    }

    /** Days of the last week with records; morn is a bit set, 1 morning and 2 evening. */
    Object brushInfoIn7Day(Req r) {
        JsonArray answer = new JsonArray();
        for (int back = 6; back >= 0; back--) {
            String day = LocalDate.now().minusDays(back).toString();
            int morn = 0;
            for (Rec c : r.family.records) {
                morn |= c.dt.equals(day) ? 1 << c.morn : 0;
            }
            if (morn != 0) {
                answer.add(obj("dt", day, "morn", String.valueOf(morn)));
            }
        }
        return answer;
    }

    /** Each member's best record of that session with its tips; allperfect is the share of other members' records it beats. */
    Object scoreInfoByDate(Req r) throws Fail {
        String dt = date(r.p("dt"));
        int morn = r.i("morn");
        List<Rec> all = new ArrayList<>();
        for (Family f : families) {
            for (Rec c : f.records) {
                if (c.dt.equals(dt) && c.morn == morn) {
                    all.add(c);
                }
            }
        }
        JsonArray answer = new JsonArray();
        for (Member m : r.family.members) {
            Rec best = null;
            for (Rec c : r.family.records) {
                if (c.fdid == m.fdid && c.dt.equals(dt) && c.morn == morn && (best == null || c.score > best.score)) {
                    best = c;
                }
            }
            if (best != null) {
                int others = 0, beaten = 0;
                for (Rec c : all) {
                    others += c.fdid != m.fdid ? 1 : 0;
                    beaten += c.fdid != m.fdid && c.score < best.score ? 1 : 0;
                }
                JsonObject o = gson.toJsonTree(best).getAsJsonObject();
                o.addProperty("allperfect", beaten * 100 / Math.max(1, others));
                Records.of(this).tips(o);
                answer.add(o);
            }
        }
        return answer;
    }

    /** The smile set as the index one, else the latest; none answers no data. */
    Object indexSmile(Req r) {
        Smile answer = null;
        for (Smile s : r.family.smiles) {
            if (answer == null || !answer.index) {
                answer = s;
            }
        }
        return answer;
    }

    Object campaignsOfUser(Req r) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("campaigns")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            if (r.family.joined.containsKey(id) && Records.of(this).shown(r.family, id)) {
                JsonArray members = new JsonArray();
                for (Member m : r.family.members) {
                    members.add(obj("user_name", m.name, "no", rank(id, r.family, m.fdid), "fdid", m.fdid, "img", m.headimg));
                }
                answer.add(obj("createtype", 1, "campaign_id", id, "title", e.getAsJsonObject().get("title").getAsString(),
                        "CampaignRecordMembers", members));
            }
        }
        // A running or won 21-day challenge is listed with createtype 3.
        Records.of(this).challengeCards(r.family).forEach(id -> answer.add(obj("createtype", 3, "campaign_id", id)));
        return answer;
    }

    Object userInfo(Req r) {
        Family f = r.family;
        return obj("Point", f.point, "Phone", f.phone, "FamilyName", f.name, "CouponCount", 0, "HeadImgUrl", f.headImg,
                "Title", level(f).get("name").getAsString(), "Title_img", level(f).get("img").getAsString());
    }

    /** Reminders after the given time, split into praise and warnings; dt is the time to send next. */
    Object remindsForUser(Req r) {
        JsonArray good = new JsonArray(), bad = new JsonArray();
        for (Remind m : r.family.reminds) {
            if (m.dt.compareTo(r.p("dt")) > 0) {
                (m.good ? good : bad).add(gson.toJsonTree(m));
            }
        }
        return obj("dt", now(), "goodRemindInfo", good, "badRemindInfo", bad);
    }

    /** Points for the first sign-in of the day, 0 afterwards. */
    Object signIn(Req r) {
        if (today().equals(r.family.signedIn)) {
            return 0.0;
        }
        r.family.signedIn = today();
        r.family.point += rule("signInPoints");
        return (double) rule("signInPoints");
    }

    /** The token param may be "<version>|<client type>|<token>"; an older version needs the update. */
    Object version(Req r) {
        String token = r.p("token");
        JsonObject answer = site.getAsJsonObject("version").deepCopy();
        boolean force = answer.remove("force").getAsBoolean();
        boolean older = token.contains("|")
                && compareVersions(token.substring(0, token.indexOf('|')), answer.get("VersionNum").getAsString()) < 0;
        answer.addProperty("IsNeedUpdate", older ? (force ? 2 : 1) : 0);
        return answer;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0,
                    i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    Object healthInfo(Req r) {
        Family f = r.family;
        long days = ChronoUnit.DAYS.between(LocalDate.parse(f.createDt.substring(0, 10)), LocalDate.now()) + 1;
        return obj("Level", lev(f), "point", f.point, "JoinDays", days, "HeadthName", level(f).get("name").getAsString(),
                "UserExpres", f.exp);
    }

    Object marketCampaignStatus(Req r) {
        JsonArray answer = new JsonArray();
        r.family.campStatus.forEach((id, status) -> answer.add(obj("campid", id, "CampStatus", status)));
        return answer;
    }

    /** Newest first, pages counted from 1. */
    Object smileList(Req r) throws Fail {
        List<Smile> newest = new ArrayList<>(r.family.smiles);
        Collections.reverse(newest);
        int size = Math.max(1, r.i("PageSize")), from = (Math.max(1, r.i("PageIndex")) - 1) * size;
        return newest.subList(Math.min(from, newest.size()), Math.min(from + size, newest.size()));
    }

    Object officialCampaigns(Req r) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("isjoin", r.family.joined.containsKey(c.get("id").getAsInt()) ? 1 : 0);
            c.addProperty("iscreator", 0);
            answer.add(c);
        }
        return answer;
    }

    Object joinOfficialCampaign(Req r) throws Fail {
        int id = r.i("campaign_id");
        for (JsonElement e : site.getAsJsonArray("campaigns")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                r.family.joined.putIfAbsent(id, today());
                return "1";
            }
        }
        throw new Fail("400", "没有这个PK");
    }

    /** Whether the member has a record in that half-day (morn 0 morning, 1 evening); dt may carry a time. */
    Object isBrush(Req r) throws Fail {
        int fdid = member(r.family, r.i("fdid")).fdid, morn = r.i("morn");
        String dt = date(r.p("dt").split(" ")[0]);
        return r.family.records.stream().anyMatch(c -> c.fdid == fdid && c.dt.equals(dt) && c.morn == morn);
    }

    /** A push carries its message's msg_url as type_param; opening the push reads that message. */
    Object readByMsgUrl(Req r) throws Fail {
        if (r.p("msgurl").isEmpty()) {
            throw new Fail("400", "缺少msgurl");
        }
        r.family.messages.stream().filter(m -> m.msg_url.equals(r.p("msgurl"))).forEach(m -> m.read = true);
        return "1";
    }

    /** state 1 sent, 3 the request is not from the app, 4 too many today; the code itself goes by SMS only. */
    Object sendSms(Req r) throws Fail {
        String phone = r.p("phone");
        if (phone.isEmpty()) {
            throw new Fail("400", "请输入手机号");
        }
        if (!fromApp(r.p("verifycode"))) {
            return obj("state", 3, "info", "");
        }
        if (smsSent.merge(phone + today(), 1, Integer::sum) > rule("smsPerDay")) {
            return obj("state", 4, "info", "");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stubserver] SMS to " + phone + ": " + code);
        return obj("state", 1, "info", "");
    }

    /** "-2" wrong code, "-1" new number (the code stays valid for CreateFamily), else a token. */
    Object smsCheck(Req r) {
        String phone = r.p("phone");
        if (!codeMatches(phone, r.p("code"))) {
            return "-2";
        }
        Family f = byPhone(phone);
        if (f == null) {
            return "-1";
        }
        smsCodes.remove(phone);
        if (!r.p("unionid").isEmpty()) {
            f.unionid = r.p("unionid");
        }
        return token(f);
    }

    Object createFamily(Req r) throws Fail {
        String phone = r.p("phone");
        if (!codeMatches(phone, r.p("code"))) {
            throw new Fail("400", "验证码有误");
        }
        if (byPhone(phone) != null) {
            throw new Fail("400", "该手机号已注册");
        }
        Member m = member(r.p("name"), r.p("brithday"), r.p("sex"), r.p("handedness"));
        Family f = newFamily(m.name + "家", phone);
        f.unionid = r.p("unionid");
        join(f, m);
        smsCodes.remove(phone);
        return obj("fdId", m.fdid, "userToken", token(f));
    }

    Object addFamilyMember(Req r) throws Fail {
        return String.valueOf(join(r.family, member(r.p("name"), r.p("birthday"), r.p("sex"), r.p("handedness"))).fdid);
    }

    /** cols names one of Name, Sex, Handedness, Birthday; vals its new value. */
    Object updateMember(Req r) throws Fail {
        Member m = member(r.family, r.i("fdid"));
        String col = r.p("cols").toLowerCase(Locale.ROOT), val = r.p("vals");
        if (!Arrays.asList("name", "sex", "handedness", "birthday").contains(col)) {
            throw new Fail("400", "不能修改: " + r.p("cols"));
        }
        Member checked = member(col.equals("name") ? val : m.name, col.equals("birthday") ? val : m.birthday,
                col.equals("sex") ? val : String.valueOf(m.sex), col.equals("handedness") ? val : String.valueOf(m.handedness));
        m.name = checked.name;
        m.birthday = checked.birthday;
        m.sex = checked.sex;
        m.handedness = checked.handedness;
        return "1";
    }

    Object removeMember(Req r) throws Fail {
        r.family.members.remove(member(r.family, r.i("fdId")));
        return "1";
    }

    Object familyInfo(Req r) {
        Family f = r.family;
        return obj("HeadImgUrl", f.headImg, "FamilyName", f.name, "Title", level(f).get("name").getAsString(),
                "Title_img", level(f).get("img").getAsString(), "Level", lev(f), "Phone", f.phone, "CreateDt", f.createDt.substring(0, 10));
    }

    Object updateFamilyName(Req r) throws Fail {
        if (r.p("Data").isEmpty()) {
            throw new Fail("400", "请输入家庭名称");
        }
        r.family.name = r.p("Data");
        return "1";
    }

    Object updateFamilyHeadImg(Req r) throws Fail {
        return r.family.headImg = store(upload(r, "file"));
    }

    Object updateMemberHeadImg(Req r) throws Fail {
        Member m = member(r.family, r.i("fdid"));
        return m.headimg = store(upload(r, "headimg", "file"));
    }

    /** isFamily=1 answers one entry for the whole family, else one per member. */
    Object brushInfo(Req r) {
        JsonArray answer = new JsonArray();
        if ("1".equals(r.p("isFamily"))) {
            answer.add(stats(r.family, 0));
        } else {
            r.family.members.forEach(m -> answer.add(stats(r.family, m.fdid)));
        }
        return answer;
    }

    /** status -1 unknown unionid (link a phone), 0 no member yet, 1 logged in. */
    Object logonByUnionId(Req r) throws Fail {
        if (r.p("unionid").isEmpty()) {
            throw new Fail("400", "缺少unionid");
        }
        for (Family f : families) {
            if (r.p("unionid").equals(f.unionid)) {
                return obj("status", f.members.isEmpty() ? 0 : 1, "token", token(f), "phone", f.phone);
            }
        }
        return obj("status", -1, "token", "", "phone", "");
    }

    // ---------------------------------------------------------------- for tests

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Keeps a file served at the answered URL, e.g. a video an icon of config.json names. */
    public synchronized String putFile(String name, byte[] content) {
        files.put(name, content);
        return base + "/files/" + name;
    }

    /** A brushing record of member fdid; dt is yyyy-MM-dd, morn 0 morning or 1 evening. */
    public synchronized void addRecord(String token, int fdid, String dt, int morn, int score, int spend,
                                       int coverage, int perfect, int frequency) {
        Family f = family(token);
        Rec c = new Rec();
        c.fdid = fdid;
        c.dt = dt;
        c.morn = morn;
        c.score = score;
        c.spend = spend;
        c.coverage = coverage;
        c.perfect = perfect;
        c.frequency = String.valueOf(frequency);
        f.records.add(c);
        gainExp(f, rule("recordExp"));
    }

    public synchronized void addSmile(String token, String url, String content, boolean index) {
        Family f = family(token);
        Smile s = new Smile();
        s.id = nextId++;
        s.url = url;
        s.content = content;
        s.createDtDisplay = today();
        s.index = index;
        if (index) {
            f.smiles.forEach(other -> other.index = false);
        }
        f.smiles.add(s);
    }

    /** An unread message of type 1-5 (order, comment, system, account, dentist). */
    public synchronized void addMessage(String token, int type, String content) {
        addMessage(token, type, content, "");
    }

    /** The same with the target a push of it carries, "flag:content" (innerpage, webpage, nativepage); answers its id. */
    public synchronized int addMessage(String token, int type, String content, String url) {
        return message(family(token), type, content, url);
    }

    int message(Family f, int type, String content, String url) {
        Msg m = new Msg();
        m.id = nextId++;
        m.msg_content_type = type;
        m.msg_content = content;
        m.msg_url = url;
        m.create_dt = now();
        f.messages.add(m);
        return m.id;
    }

    public synchronized long unreadMessages(String token) {
        return family(token).messages.stream().filter(m -> !m.read).count();
    }

    /** A guarding doctor's reminder, also a dentist message of the same id: praise when good, else a warning. */
    public synchronized void addRemind(String token, String doctor, String content, boolean good) {
        remind(family(token), doctor, content, good);
    }

    void remind(Family f, String doctor, String content, boolean good) {
        Remind m = new Remind();
        m.id = message(f, 5, content, "");
        m.name = doctor;
        m.msg_content = content;
        m.dt = now();
        m.good = good;
        f.reminds.add(m);
    }

    /** Publishes a newer app version; its APK is served at the version's DownLoadUrl. */
    public synchronized void releaseVersion(String versionNum, boolean force, byte[] apk) {
        JsonObject v = site.getAsJsonObject("version");
        v.addProperty("VersionNum", versionNum);
        v.addProperty("force", force);
        v.addProperty("Size", (apk.length + 1023) / 1024 + "KB");
        String url = v.get("DownLoadUrl").getAsString();
        files.put(url.substring(url.lastIndexOf('/') + 1), apk);
    }

    /** The floating entry of the main screen: its image URL and its target "flag:content". */
    public synchronized void setCloud(String img, String url) {
        site.add("cloud", obj("img", img, "url", url));
    }

    /** The official PKs the family joined. */
    public synchronized Set<Integer> joinedCampaigns(String token) {
        return new HashSet<>(family(token).joined.keySet());
    }

    /** Joins an official PK of site.json from today on. */
    public synchronized void joinCampaign(String token, int campaignId) {
        family(token).joined.put(campaignId, today());
    }

    /** Enrols the family in a 21-day challenge of records.json, its deposit paid outside the app, begun daysAgo days ago. */
    public synchronized void enrolChallenge(String token, int campaignId, int daysAgo) {
        Records.of(this).enrol(family(token), campaignId, daysAgo);
    }

    /** The payment service refunds the deposit of a challenge's device sent back or kept. */
    public synchronized void refundChallenge(String token, int campaignId) {
        Records.of(this).refund(family(token), campaignId);
    }
}
