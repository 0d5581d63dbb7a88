// Part of the backend stand-in: the record, find and health-plan endpoints: challenges, PK cards, smiles.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Family;
import stubserver.StubServer.Rec;
import stubserver.StubServer.Req;
import stubserver.StubServer.Smile;

/**
 * A family is in a 21-day challenge of records.json only once enrolled, its deposit being paid outside the
 * app. A running challenge (order_status 3) is won (5) when all its tasks are done, lost (4) when its last day
 * passes first, and quitting loses it (6). The device then goes back by post or, when won, may be kept; the
 * deposit is on its way back (pay_type 2) until the payment service refunds it (3).
 */
class Records {
    private static final Map<StubServer, Records> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    final StubServer s;
    final JsonObject data;
    final List<Apply> applies = new ArrayList<>();
    final Map<Family, Set<Integer>> hiddenPks = new HashMap<>();

    /** A family's entry to a challenge; the field names are the app's, keep_type 2 keeps the device. */
    static class Apply {
        int id, adv_campaign_id, order_status = 3, pay_type = 1, keep_type, send_type = 1, remaining;
        String order_no, title, camp_begin, camp_end;
        float foregift, s_reforegift, f_reforegift, s_reforegift_ly;
        transient Family family;
        transient JsonObject challenge;
        transient LocalDate begin, end;
        transient String[] photos;
        transient String won, returned, refunded, logisticsNo, logisticsName;
        transient int logisticsType;
        transient boolean hidden;
    }

    Records(StubServer s) throws IOException {
        this.s = s;
        data = s.load("records.json");
    }

    static Records of(StubServer s) {
        return BY_SERVER.get(s);
    }

    static void register(StubServer s) throws IOException {
        Records g = new Records(s);
        BY_SERVER.put(s, g);
        s.api("/Smile/UploadSmile", false, g::uploadSmile);
        s.api("/Smile/IsIndex", false, g::setIndexSmile);
        s.api("/Smile/DelSmile", false, r -> {
            r.family.smiles.remove(smile(r));
            return "1";
        });
        s.api("/Exp/ShareAPP", false, r -> {
            s.gainExp(r.family, g.data.get("shareExp").getAsInt());
            return "1";
        });
        s.api("/AdvCampaign/ExecShareSmileTask", false, r -> {
            r.family.point += g.data.get("smileSharePoints").getAsInt();
            return "1";
        });
        s.api("/Campaign/setCampaignDisplay", false, g::hide);
        s.api("/AdvCampaign/AdvCampaignApplyInfo", false, r -> g.refresh(g.find(r.family, a -> a.adv_campaign_id, r.i("camp_id"))));
        s.api("/AdvCampaign/AdvCampaignTaskUserList", false, r -> tasks(g.find(r.family, a -> a.id, r.i("apply_id"))));
        s.api("/AdvCampaign/AdvCampaignStatistics", false, g::statistics);
        s.api("/AdvCampaign/ApplyForRefund", false, g::keepDevice);
        s.api("/AdvCampaign/AdvCampaign", false, r -> challenge(g.data, r.i("camp_id")).get("return"));
        s.api("/AdvCampaign/AdvCampaignApplyForReturn", false, g::returnDevice);
        s.api("/AdvCampaign/UpdateApplyForReturn", false, g::updateReturn);
        s.api("/AdvCampaign/ApplyForReturnRefundInfo", false, g::refundInfo);
    }

    static JsonObject challenge(JsonObject data, int campaignId) throws Fail {
        JsonElement c = data.getAsJsonObject("challenges").get(String.valueOf(campaignId));
        if (c == null) {
            throw new Fail("400", "没有这个挑战");
        }
        return c.getAsJsonObject();
    }

    /** A record as the app reads it gets records.json's tips: per section a marker, "0" good or "1" weak, and its message. */
    void tips(JsonObject record) {
        JsonArray marks = new JsonArray(), messages = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tips")) {
            JsonObject tip = e.getAsJsonObject();
            double value = record.get(tip.get("section").getAsString()).getAsDouble();
            boolean good = value >= tip.get("min").getAsDouble() && (!tip.has("max") || value <= tip.get("max").getAsDouble());
            marks.add(good ? "0" : "1");
            messages.add(tip.get(good ? "good" : "bad").getAsString());
        }
        record.add("g_or_b", marks);
        record.add("message", messages);
    }

    static Smile smile(Req r) throws Fail {
        int id = r.i("id");
        for (Smile m : r.family.smiles) {
            if (m.id == id) {
                return m;
            }
        }
        throw new Fail("400", "没有这张笑脸");
    }

    /** The family's latest entry whose key has the value. */
    Apply find(Family f, ToIntFunction<Apply> key, int value) throws Fail {
        for (int i = applies.size() - 1; i >= 0; i--) {
            Apply a = applies.get(i);
            if (a.family == f && key.applyAsInt(a) == value) {
                return a;
            }
        }
        throw new Fail("400", "没有参加这个挑战");
    }

    /** Brings the entry up to date and the family's campaign status with it. */
    Apply refresh(Apply a) {
        if (a.order_status == 3 && done(a)) {
            a.order_status = 5;
            a.won = StubServer.now();
        } else if (a.order_status == 3 && LocalDate.now().isAfter(a.end)) {
            a.order_status = 4;
        }
        a.remaining = a.order_status == 3 ? (int) ChronoUnit.DAYS.between(LocalDate.now(), a.end) + 1 : 0;
        a.family.campStatus.put(a.adv_campaign_id, a.order_status);
        return a;
    }

    static List<Rec> inChallenge(Apply a) {
        String from = a.begin.toString(), to = a.end.toString();
        return a.family.records.stream().filter(c -> c.dt.compareTo(from) >= 0 && c.dt.compareTo(to) <= 0)
                .collect(Collectors.toList());
    }

    static List<String> brushDays(Apply a) {
        return new ArrayList<>(inChallenge(a).stream().map(c -> c.dt).collect(Collectors.toCollection(TreeSet::new)));
    }

    /** Hours until a photo task opens, at the start of its challenge day. */
    static int hoursTillOpen(Apply a, JsonObject task) {
        long minutes = ChronoUnit.MINUTES.between(LocalDateTime.now(), a.begin.plusDays(task.get("day").getAsInt() - 1).atStartOfDay());
        return (int) Math.max(0, (minutes + 59) / 60);
    }

    /** Type 1 counts the days brushed, done on the target-th; type 2 is done by the first smile uploaded once open. */
    static JsonArray tasks(Apply a) {
        List<String> days = brushDays(a);
        JsonArray answer = new JsonArray();
        JsonArray defs = a.challenge.getAsJsonArray("tasks");
        for (int i = 0; i < defs.size(); i++) {
            JsonObject t = defs.get(i).getAsJsonObject().deepCopy();
            if (t.get("task_type").getAsInt() == 1) {
                int target = t.get("target").getAsInt();
                t.addProperty("actual", Math.min(target, days.size()));
                t.addProperty("finish_dt", days.size() < target ? "" : days.get(target - 1));
            } else {
                t.addProperty("hour", hoursTillOpen(a, t));
                t.addProperty("finish_dt", a.photos[i] == null ? "" : a.photos[i]);
            }
            answer.add(t);
        }
        return answer;
    }

    static boolean done(Apply a) {
        for (JsonElement t : tasks(a)) {
            if (t.getAsJsonObject().get("finish_dt").getAsString().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    Object uploadSmile(Req r) throws Fail {
        String url = s.store(StubServer.upload(r, "file"));
        s.addSmile(r.p("token"), url, r.p("Content"), "1".equals(r.p("IsIndex")));
        for (Apply a : applies) {
            if (a.family == r.family && refresh(a).order_status == 3) {
                takePhoto(a);
            }
        }
        return url;
    }

    /** The first photo task not done yet takes the upload when it is open. */
    void takePhoto(Apply a) {
        JsonArray defs = a.challenge.getAsJsonArray("tasks");
        for (int i = 0; i < defs.size(); i++) {
            JsonObject t = defs.get(i).getAsJsonObject();
            if (t.get("task_type").getAsInt() == 2 && a.photos[i] == null) {
                if (hoursTillOpen(a, t) == 0) {
                    a.photos[i] = StubServer.now();
                    refresh(a);
                }
                return;
            }
        }
    }

    Object setIndexSmile(Req r) throws Fail {
        Smile m = smile(r);
        r.family.smiles.forEach(o -> o.index = o == m);
        return "1";
    }

    /** Hides a PK card, or with isAdv=1 the card of a challenge. */
    Object hide(Req r) throws Fail {
        int id = r.i("campaign_id");
        if ("1".equals(r.p("isAdv"))) {
            find(r.family, a -> a.adv_campaign_id, id).hidden = true;
        } else if (r.family.joined.containsKey(id)) {
            hiddenPks.computeIfAbsent(r.family, f -> new HashSet<>()).add(id);
        } else {
            throw new Fail("400", "没有参加这个PK");
        }
        return true;
    }

    boolean shown(Family f, int pk) {
        return !hiddenPks.getOrDefault(f, Collections.emptySet()).contains(pk);
    }

    /** The campaigns whose latest entry of the family runs or was won, its card not hidden. */
    List<Integer> challengeCards(Family f) {
        Map<Integer, Apply> latest = new LinkedHashMap<>();
        applies.stream().filter(a -> a.family == f).forEach(a -> latest.put(a.adv_campaign_id, a));
        List<Integer> answer = new ArrayList<>();
        for (Apply a : latest.values()) {
            int status = refresh(a).order_status;
            if (!a.hidden && (status == 3 || status == 5)) {
                answer.add(a.adv_campaign_id);
            }
        }
        return answer;
    }

    /** The certificate: the family's brushing within the challenge and its ranks among the entries of that challenge. */
    Object statistics(Req r) throws Fail {
        Apply a = refresh(find(r.family, x -> x.id, r.i("apply_id")));
        List<Rec> recs = inChallenge(a);
        int sum = 0, max = 0, spend = 0, run = 0, longest = 0, joinRank = 0, finishRank = 0;
        for (Rec c : recs) {
            sum += c.score;
            max = Math.max(max, c.score);
            spend += c.spend;
        }
        LocalDate last = null;
        for (String day : brushDays(a)) {
            LocalDate d = LocalDate.parse(day);
            run = d.minusDays(1).equals(last) ? run + 1 : 1;
            longest = Math.max(longest, run);
            last = d;
        }
        for (Apply o : applies) {
            if (o.adv_campaign_id == a.adv_campaign_id) {
                joinRank += o.id <= a.id ? 1 : 0;
                finishRank += a.won != null && o.won != null && o.won.compareTo(a.won) <= 0 ? 1 : 0;
            }
        }
        String from = a.begin.toString(), to = a.end.toString();
        long smiles = a.family.smiles.stream()
                .filter(m -> m.createDtDisplay.compareTo(from) >= 0 && m.createDtDisplay.compareTo(to) <= 0).count();
        return s.obj("family_name", a.family.name, "family_img", a.family.headImg, "joinRank", joinRank,
                "finishRank", finishRank, "sumSpend", spend, "maxScore", max, "sumScore", sum, "runDays", longest,
                "avgScore", recs.isEmpty() ? 0 : sum / recs.size(), "smileCount", smiles);
    }

    /** A won challenge's device is kept for the smaller refund. */
    Object keepDevice(Req r) throws Fail {
        Apply a = refresh(find(r.family, x -> x.id, r.i("apply_id")));
        if (a.order_status != 5 || a.pay_type != 1) {
            throw new Fail("400", "现在不能申请退押金");
        }
        a.pay_type = 2;
        a.keep_type = 2;
        return "1";
    }

    /** The device goes back by post, which quits a running challenge; answers when it was sent. */
    Object returnDevice(Req r) throws Fail {
        Apply a = refresh(find(r.family, x -> x.id, r.i("apply_id")));
        if (a.pay_type != 1 || !a.order_no.equals(r.p("order_no"))) {
            throw new Fail("400", "现在不能寄回指导仪");
        }
        post(a, r);
        if (a.order_status == 3) {
            a.order_status = 6;
        }
        a.pay_type = 2;
        a.keep_type = 1;
        refresh(a);
        return a.returned = StubServer.now();
    }

    Object updateReturn(Req r) throws Fail {
        Apply a = find(r.family, x -> x.id, r.i("apply_id"));
        if (a.pay_type != 2 || a.returned == null) {
            throw new Fail("400", "没有可修改的回寄信息");
        }
        post(a, r);
        return "1";
    }

    static void post(Apply a, Req r) throws Fail {
        if (r.p("logistics_no").isEmpty()) {
            throw new Fail("400", "请输入您的运单号");
        }
        a.logisticsType = r.i("logistics_type");
        a.logisticsNo = r.p("logistics_no");
        a.logisticsName = r.p("logistics_name");
    }

    Object refundInfo(Req r) throws Fail {
        Apply a = find(r.family, x -> x.id, r.i("apply_id"));
        if (a.returned == null) {
            throw new Fail("400", "没有回寄信息");
        }
        float fee = a.order_status == 5 ? a.s_reforegift : a.f_reforegift;
        return s.obj("id", a.id, "order_no", a.order_no, "logistics_type", a.logisticsType, "logistics_no", a.logisticsNo,
                "logistics_name", a.logisticsName, "RefundDate", a.refunded, "Refund_refund_fee", a.refunded == null ? 0 : fee);
    }

    // ---------------------------------------------------------------- for tests, through StubServer

    void enrol(Family f, int campaignId, int daysAgo) {
        for (Apply o : applies) {
            if (o.family == f && o.adv_campaign_id == campaignId && refresh(o).order_status == 3) {
                throw new IllegalStateException("already in challenge " + campaignId);
            }
        }
        JsonObject c;
        try {
            c = challenge(data, campaignId);
        } catch (Fail e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        Apply a = s.gson.fromJson(c, Apply.class);
        a.challenge = c;
        a.id = s.nextId++;
        a.adv_campaign_id = campaignId;
        a.family = f;
        a.begin = LocalDate.now().minusDays(daysAgo);
        a.end = a.begin.plusDays(a.challenge.get("days").getAsInt() - 1);
        a.camp_begin = a.begin + "T00:00:00";
        a.camp_end = a.end + "T23:59:59";
        a.order_no = "YY" + a.begin.toString().replace("-", "") + a.id;
        a.photos = new String[a.challenge.getAsJsonArray("tasks").size()];
        applies.add(a);
        refresh(a);
    }

    void refund(Family f, int campaignId) {
        Apply a = applies.stream().filter(x -> x.family == f && x.adv_campaign_id == campaignId && x.pay_type == 2)
                .reduce((x, y) -> y).orElseThrow(() -> new IllegalStateException("no deposit is on its way back"));
        a.pay_type = 3;
        a.refunded = StubServer.now();
    }
}
