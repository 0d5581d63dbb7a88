// Part of the backend stand-in: the guard and message endpoints between families and doctors.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.ToIntFunction;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Family;
import stubserver.StubServer.Member;
import stubserver.StubServer.Msg;
import stubserver.StubServer.Rec;
import stubserver.StubServer.Req;

/**
 * A family invites a dentist of hospitals.json to guard some members; the dentist, a login whose UserType is the
 * dentist's id (wards.json) and who sends that id with each request, agrees or refuses, then sees the guarded members
 * by brushing state and reminds or likes them. Family ids are positions in the server's family list from 1. Hospitals
 * reads a dentist's guard state through of(s) when it answers: isOpen, wardCount, isward and members.
 */
class Guards {
    private static final Map<StubServer, Guards> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String[] STATES = {"no", "bad", "good"};

    final StubServer s;
    final JsonObject data;
    final Map<Integer, JsonObject> doctors = new HashMap<>();
    final Set<Integer> open = new HashSet<>();
    final List<Ward> wards = new ArrayList<>();
    final Set<String> reminded = new HashSet<>();
    int nextOrd = 1;

    /** One family and one doctor: the members guarded, and the last invitation (status -1 none, 0 waiting, 1 refused, 2 agreed). */
    static class Ward {
        final Family family;
        final int doctor;
        final Set<Integer> guarded = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
        int status = -1, ord;
        String remarks = "", dt = "";

        Ward(Family family, int doctor) {
            this.family = family;
            this.doctor = doctor;
        }

        /** 2 guarded, 0 invited and waiting, 1 neither. */
        int status(int fdid) {
            return guarded.contains(fdid) ? 2 : status == 0 && invited.contains(fdid) ? 0 : 1;
        }
    }

    Guards(StubServer s) throws IOException {
        this.s = s;
        data = s.load("wards.json");
        for (JsonElement e : s.load("hospitals.json").getAsJsonArray("doctors")) {
            doctors.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            int id = a.get("doctor").getAsInt();
            String name = doctorInfo(id).get("name").getAsString();
            // Registered as any family is, with its first member.
            Family f = s.newFamily(name + "家", a.get("phone").getAsString());
            f.userType = id;
            try {
                s.join(f, StubServer.member(name, a.get("birthday").getAsString(), a.get("sex").getAsString(),
                        a.get("handedness").getAsString()));
            } catch (Fail fail) {
                throw new IOException("wards.json: " + fail.getMessage());
            }
            if (a.get("open").getAsBoolean()) {
                open.add(id);
            }
        }
    }

    static Guards of(StubServer s) {
        return BY_SERVER.get(s);
    }

    static void register(StubServer s) throws IOException {
        Guards g = new Guards(s);
        BY_SERVER.put(s, g);
        s.api("/DoctorWard/AddDoctorWard", false, g::add);
        s.api("/DoctorWard/RemoveDoctorWard", false, g::remove);
        s.api("/DoctorWard/WardFamilyDetailByDoctor", false, r -> g.members(r.family, r.i("id")));
        s.api("/DoctorWard/DoctorWardInfoList", false, g::infoList);
        s.api("/DoctorWard/ConfirmDoctorWard", false, g::confirm);
        s.api("/DoctorWard/selectWardCount", false, g::selectWardCount);
        s.api("/DoctorWard/UpdateEtDoctorWard", false, g::openWard);
        s.api("/DoctorWard/WardFamilyListIndex", false, g::wardIndex);
        s.api("/DoctorWard/selectWardFamilyCount", false, g::stateCount);
        s.api("/DoctorWard/WardFamilyList", false, g::stateList);
        s.api("/Message/remindInfo", false, g::remindInfo);
        s.api("/Message/addRemindForUser", false, g::remindUser);
        s.api("/Message/addRemindForType", false, g::remindType);
        s.api("/Message/addRemindForAll", false, g::remindAll);
        s.api("/Message/MessageIndexInfo", false, g::messageIndex);
        s.api("/Message/MessageByType", false, g::messagesByType);
        s.api("/Message/setIsReadMessageByType", false, r -> g.byType(r, false));
        s.api("/Message/delMessageByType", false, r -> g.byType(r, true));
        s.api("/Message/setIsReadMessageById", false, r -> g.byId(r, false));
        s.api("/Message/delMessageById", false, r -> g.byId(r, true));
    }

    // ---------------------------------------------------------------- for Hospitals

    boolean isOpen(int doctor) {
        return open.contains(doctor);
    }

    /** Families the doctor guards. */
    int wardCount(int doctor) {
        int count = 0;
        for (Ward w : wards) {
            count += w.doctor == doctor && !w.guarded.isEmpty() ? 1 : 0;
        }
        return count;
    }

    /** -1 none, 0 an invitation waits, 2 some members guarded. */
    int isward(Family f, int doctor) {
        Ward w = ward(f, doctor);
        return w == null ? -1 : !w.guarded.isEmpty() ? 2 : w.status == 0 ? 0 : -1;
    }

    /** Every member of the family with its ward_status for the doctor. */
    JsonArray members(Family f, int doctor) {
        Ward w = ward(f, doctor);
        JsonArray answer = new JsonArray();
        for (Member m : f.members) {
            answer.add(member(m, w == null ? 1 : w.status(m.fdid)));
        }
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    Ward ward(Family f, int doctor) {
        for (Ward w : wards) {
            if (w.family == f && w.doctor == doctor) {
                return w;
            }
        }
        return null;
    }

    JsonObject member(Member m, int status) {
        return s.obj("id", m.fdid, "img", m.headimg, "name", m.name, "ward_status", status);
    }

    /** The doctor's login: the first account whose UserType is the doctor id. */
    Family account(int doctor) {
        for (Family f : s.families) {
            if (f.userType == doctor) {
                return f;
            }
        }
        return null;
    }

    /** The doctor of hospitals.json as a family's guard list shows it, with the phone of the doctor's login. */
    JsonObject doctorInfo(int doctor) {
        JsonObject d = doctors.getOrDefault(doctor, new JsonObject());
        Family f = account(doctor);
        return s.obj("id", doctor, "name", Hospitals.text(d, "Name"), "img", Hospitals.text(d, "HeadImg"),
                "title", Hospitals.text(d, "Title"), "phone", f == null ? "" : f.phone);
    }

    int id(Family f) {
        return s.families.indexOf(f) + 1;
    }

    Family family(int id) throws Fail {
        if (id < 1 || id > s.families.size()) {
            throw new Fail("400", "没有这个家庭");
        }
        return s.families.get(id - 1);
    }

    static int doctor(Req r) throws Fail {
        return doctor(r, "doctor_id");
    }

    /** The doctor id the request names, which must be the doctor of the token's login. */
    static int doctor(Req r, String name) throws Fail {
        if (r.family.userType == 0) {
            throw new Fail("400", "您还不是医生");
        }
        if (r.i(name) != r.family.userType) {
            throw new Fail("400", "医生信息有误");
        }
        return r.i(name);
    }

    static int days(Req r) throws Fail {
        int days = r.i("dtType");
        if (days < 1) {
            throw new Fail("400", "参数有误: dtType");
        }
        return days;
    }

    static int stateOf(Req r, String name) throws Fail {
        int state = r.i(name);
        if (state < 1 || state > 3) {
            throw new Fail("400", "参数有误: " + name);
        }
        return state;
    }

    String remindText(int state) {
        return data.getAsJsonObject("remindTexts").get(String.valueOf(state)).getAsString();
    }

    static String content(Req r) throws Fail {
        if (r.p("msg_content").isEmpty()) {
            throw new Fail("400", "请输入提醒内容");
        }
        return r.p("msg_content");
    }

    /** 1 no record, 2 an average score below goodScore, 3 at least, over the days before today. */
    int state(Family f, int fdid, int days) {
        String from = LocalDate.now().minusDays(days).toString(), today = StubServer.today();
        int count = 0, sum = 0;
        for (Rec c : f.records) {
            if (c.fdid == fdid && c.dt.compareTo(from) >= 0 && c.dt.compareTo(today) < 0) {
                count++;
                sum += c.score;
            }
        }
        return count == 0 ? 1 : sum / count >= data.get("goodScore").getAsInt() ? 3 : 2;
    }

    String reminded(int doctor, int days, int fdid) {
        return doctor + "/" + days + "/" + fdid + "/" + StubServer.today();
    }

    /** The members the doctor guards in that state, newest first, ord being the member id. */
    List<JsonObject> guarded(int doctor, int days, int state) {
        List<JsonObject> answer = new ArrayList<>();
        for (Ward w : wards) {
            for (int fdid : w.doctor == doctor ? w.guarded : Collections.<Integer>emptySet()) {
                Member m = StubServer.find(w.family, fdid);
                if (m != null && state(w.family, fdid, days) == state) {
                    JsonObject o = member(m, 2);
                    o.addProperty("family_id", id(w.family));
                    o.addProperty("isremind", reminded.contains(reminded(doctor, days, fdid)) ? 1 : 0);
                    o.addProperty("ord", fdid);
                    answer.add(o);
                }
            }
        }
        answer.sort(Comparator.comparingInt((JsonObject o) -> o.get("ord").getAsInt()).reversed());
        return answer;
    }

    /** One reminder to each family of the targets, who count as reminded today. */
    void send(int doctor, int days, List<JsonObject> targets, String content, boolean good) throws Fail {
        Set<Integer> families = new LinkedHashSet<>();
        for (JsonObject target : targets) {
            reminded.add(reminded(doctor, days, target.get("id").getAsInt()));
            families.add(target.get("family_id").getAsInt());
        }
        for (int id : families) {
            s.remind(family(id), doctorInfo(doctor).get("name").getAsString(), content, good);
        }
    }

    /** The items after the one whose ord is last (from the top for 0), at most size; items run by ord downwards. */
    static <T> List<T> page(List<T> items, ToIntFunction<T> ord, int last, int size) {
        List<T> answer = new ArrayList<>();
        for (T item : items) {
            if ((last <= 0 || ord.applyAsInt(item) < last) && answer.size() < Math.max(1, size)) {
                answer.add(item);
            }
        }
        return answer;
    }

    static List<Integer> ids(Req r, String name) throws Fail {
        List<Integer> ids = new ArrayList<>();
        try {
            if (!r.p(name).isEmpty()) {
                for (JsonElement e : JsonParser.parseString(r.p(name)).getAsJsonArray()) {
                    ids.add(e.getAsInt());
                }
            }
        } catch (RuntimeException e) {
            throw new Fail("400", "参数有误: " + name);
        }
        return ids;
    }

    // ---------------------------------------------------------------- endpoints

    /** Invites the listed members not yet guarded or waiting; a decided invitation is replaced by the new one. */
    Object add(Req r) throws Fail {
        int doctor = r.i("doctor_id");
        if (!open.contains(doctor)) {
            throw new Fail("400", "该医生暂未开通口腔守护");
        }
        List<Integer> fresh = new ArrayList<>();
        Ward w = ward(r.family, doctor);
        for (int id : ids(r, "family_detail_ids")) {
            StubServer.member(r.family, id);
            if (w == null || w.status(id) == 1) {
                fresh.add(id);
            }
        }
        if (!fresh.isEmpty()) {
            if (w == null) {
                wards.add(w = new Ward(r.family, doctor));
            }
            if (w.status != 0) {
                w.invited.clear();
                w.status = 0;
            }
            w.invited.addAll(fresh);
            w.remarks = r.p("remarks");
            w.dt = StubServer.now();
            w.ord = nextOrd++;
        }
        return true;
    }

    /** Ends the guard of the listed members and takes them out of a waiting invitation. */
    Object remove(Req r) throws Fail {
        Ward w = ward(r.family, r.i("doctor_id"));
        if (w == null) {
            throw new Fail("400", "没有该医生的口腔守护");
        }
        for (int id : ids(r, "family_detail_ids")) {
            w.guarded.remove(id);
            if (w.status == 0) {
                w.invited.remove(id);
            }
        }
        if (w.status == 0 && w.invited.isEmpty()) {
            w.status = -1;
        }
        if (w.status == -1 && w.guarded.isEmpty()) {
            wards.remove(w);
        }
        return true;
    }

    /** userType 0 lists the family's doctors, 1 the doctor's families; dataType 1 the guarded, 0 the invitations. */
    Object infoList(Req r) throws Fail {
        boolean doctorSide = r.i("userType") == 1, guarded = r.i("dataType") == 1;
        int doctor = doctorSide ? doctor(r) : 0;
        List<Ward> rows = new ArrayList<>();
        for (Ward w : wards) {
            if ((doctorSide ? w.doctor == doctor : w.family == r.family) && (guarded ? !w.guarded.isEmpty() : w.status >= 0)) {
                rows.add(w);
            }
        }
        rows.sort(Comparator.comparingInt((Ward w) -> w.ord).reversed());
        JsonArray answer = new JsonArray();
        for (Ward w : page(rows, w -> w.ord, r.i("ord"), r.i("pagenum"))) {
            JsonArray members = new JsonArray();
            for (int fdid : guarded ? w.guarded : w.invited) {
                Member m = StubServer.find(w.family, fdid);
                if (m != null) {
                    members.add(member(m, w.status(fdid)));
                }
            }
            JsonObject row = doctorSide ? s.obj("id", id(w.family), "name", w.family.name, "img", w.family.headImg, "phone", w.family.phone)
                    : doctorInfo(w.doctor);
            row.addProperty("remarks", w.remarks);
            row.addProperty("ord", w.ord);
            row.addProperty("ward_status", guarded ? 2 : w.status);
            row.add("wardmembers", members);
            answer.add(row);
        }
        return answer;
    }

    /** confirmtype 1 refuses, 2 agrees; data tells whether the doctor guards one family more. */
    Object confirm(Req r) throws Fail {
        int doctor = doctor(r), type = r.i("confirmtype");
        Ward w = ward(family(r.i("family_id")), doctor);
        if (w == null || w.status != 0) {
            throw new Fail("400", "该邀请已处理");
        }
        if (type != 1 && type != 2) {
            throw new Fail("400", "参数有误: confirmtype");
        }
        boolean more = type == 2 && w.guarded.isEmpty();
        w.status = type;
        if (type == 2) {
            w.guarded.addAll(w.invited);
        }
        w.ord = nextOrd++;
        return more;
    }

    /** Invitations waiting since dt (all without one) and the families guarded. */
    Object selectWardCount(Req r) throws Fail {
        int doctor = doctor(r), waiting = 0;
        for (Ward w : wards) {
            waiting += w.doctor == doctor && w.status == 0 && w.dt.compareTo(r.p("dt")) > 0 ? 1 : 0;
        }
        return s.obj("WardWaitCount", waiting, "WardedCount", wardCount(doctor));
    }

    /** ward 1 opens the doctor's guard service, anything else closes it. */
    Object openWard(Req r) throws Fail {
        int doctor = doctor(r, "id");
        if (r.i("ward") == 1) {
            open.add(doctor);
        } else {
            open.remove(doctor);
        }
        return true;
    }

    /** The guarded members by state over the dtType days before today, with how many of each are not yet reminded today. */
    Object wardIndex(Req r) throws Fail {
        int doctor = doctor(r), days = days(r);
        JsonObject answer = s.obj("isward", open.contains(doctor) ? 1 : 0);
        for (int state = 1; state <= 3; state++) {
            JsonArray list = new JsonArray();
            int notReminded = 0;
            for (JsonObject m : guarded(doctor, days, state)) {
                list.add(m);
                notReminded += 1 - m.get("isremind").getAsInt();
            }
            answer.add(STATES[state - 1] + "list", list);
            answer.addProperty(STATES[state - 1] + "Remind", notReminded);
        }
        return answer;
    }

    Object stateCount(Req r) throws Fail {
        int doctor = doctor(r), days = days(r);
        JsonObject answer = new JsonObject();
        for (int state = 1; state <= 3; state++) {
            answer.addProperty(STATES[state - 1] + "_count", guarded(doctor, days, state).size());
        }
        return answer;
    }

    /** All members of one state (brushType 1-3), paged by ord. */
    Object stateList(Req r) throws Fail {
        return page(guarded(doctor(r), days(r), stateOf(r, "brushType")), m -> m.get("ord").getAsInt(), r.i("ord"), r.i("pagenum"));
    }

    /** The default text of a state and how many members and families it would reach; brushtype -1 counts all states. */
    Object remindInfo(Req r) throws Fail {
        int doctor = doctor(r), days = days(r), type = r.i("brushtype");
        List<JsonObject> targets = new ArrayList<>();
        for (int state = 1; state <= 3; state++) {
            if (type == -1 || type == state) {
                targets.addAll(guarded(doctor, days, state));
            }
        }
        Set<Integer> families = new HashSet<>();
        targets.forEach(m -> families.add(m.get("family_id").getAsInt()));
        return s.obj("message", type == -1 ? "" : remindText(stateOf(r, "brushtype")), "f_count", families.size(), "fd_count", targets.size());
    }

    Object remindUser(Req r) throws Fail {
        int doctor = doctor(r), days = days(r), fdid = r.i("family_detail_id");
        Ward w = ward(family(r.i("family_id")), doctor);
        if (w == null || !w.guarded.contains(fdid)) {
            throw new Fail("400", "该成员不在您的守护中");
        }
        JsonObject target = s.obj("id", fdid, "family_id", id(w.family));
        send(doctor, days, Collections.singletonList(target), content(r), stateOf(r, "brushtype") == 3);
        return true;
    }

    Object remindType(Req r) throws Fail {
        int doctor = doctor(r), days = days(r), state = stateOf(r, "brushtype");
        List<JsonObject> targets = guarded(doctor, days, state);
        if (targets.isEmpty()) {
            throw new Fail("400", "没有可提醒的成员");
        }
        send(doctor, days, targets, content(r), state == 3);
        return true;
    }

    /** Each state's default text to its members. */
    Object remindAll(Req r) throws Fail {
        int doctor = doctor(r), days = days(r);
        for (int state = 1; state <= 3; state++) {
            send(doctor, days, guarded(doctor, days, state), remindText(state), state == 3);
        }
        return true;
    }

    /** One row per message type with messages: the unread count and the latest message. */
    Object messageIndex(Req r) {
        Map<Integer, JsonObject> rows = new LinkedHashMap<>();
        for (int type = 1; type <= 5; type++) {
            int unread = 0;
            for (Msg m : r.family.messages) {
                if (m.msg_content_type == type) {
                    unread += m.read ? 0 : 1;
                    rows.put(type, s.obj("msg_content_type", type, "msg_count", unread, "last_msg_content", m.msg_content,
                            "last_msg_dt", m.create_dt.replace(' ', 'T')));
                }
            }
        }
        return rows.values();
    }

    /**
     * Newest first, pagenum at a time after the message whose ord is lastOrd. The list reads create_dt with a T, shows a
     * message with a target as a picture one (msg_type 2) that opens it, and isnew 1 as read.
     */
    Object messagesByType(Req r) throws Fail {
        int type = r.i("msg_content_type");
        List<Msg> newest = new ArrayList<>();
        for (Msg m : r.family.messages) {
            if (m.msg_content_type == type) {
                newest.add(0, m);
            }
        }
        JsonArray list = new JsonArray();
        for (Msg m : page(newest, m -> m.id, r.i("lastOrd"), r.i("pagenum"))) {
            JsonObject o = s.gson.toJsonTree(m).getAsJsonObject();
            o.addProperty("create_dt", m.create_dt.replace(' ', 'T'));
            o.addProperty("msg_type", m.msg_url.isEmpty() ? 1 : 2);
            o.addProperty("ord", m.id);
            o.addProperty("isnew", m.read ? 1 : 0);
            list.add(o);
        }
        return s.obj("dt", StubServer.now(), "messageList", list);
    }

    /** Marks read or deletes the messages of msg_content_type sent up to dt. */
    Object byType(Req r, boolean delete) throws Fail {
        int type = r.i("msg_content_type");
        String dt = r.p("dt").replace('T', ' ');
        for (Msg m : new ArrayList<>(r.family.messages)) {
            if (m.msg_content_type == type && m.create_dt.compareTo(dt) <= 0) {
                m.read = true;
                if (delete) {
                    r.family.messages.remove(m);
                }
            }
        }
        return true;
    }

    /** Marks read or deletes one message; false when the family has no such message. */
    Object byId(Req r, boolean delete) throws Fail {
        int id = r.i("id");
        for (Msg m : r.family.messages) {
            if (m.id == id) {
                m.read = true;
                return !delete || r.family.messages.remove(m);
            }
        }
        return false;
    }
}
