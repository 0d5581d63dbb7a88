// Part of the backend stand-in: the hospital and doctor endpoints, with follows.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Family;
import stubserver.StubServer.Req;

/**
 * Clinics and dentists of hospitals.json. Lists are paged by row: each row's "no" is its place in the
 * ordered answer from 1, and the request's lastOrd (ord in the follow lists) is the last row seen.
 * Distances are in km from the longitude and latitude the request sends.
 */
class Hospitals {
    final StubServer s;
    final Map<Integer, JsonObject> hospitals = new LinkedHashMap<>(), doctors = new LinkedHashMap<>();
    final Map<Family, Set<Integer>> hospitalFollows = new HashMap<>(), doctorFollows = new HashMap<>();

    Hospitals(StubServer s) throws IOException {
        this.s = s;
        JsonObject data = s.load("hospitals.json");
        data.getAsJsonArray("hospitals").forEach(e -> hospitals.put(id(e), e.getAsJsonObject()));
        data.getAsJsonArray("doctors").forEach(e -> doctors.put(id(e), e.getAsJsonObject()));
        for (JsonObject h : hospitals.values()) {
            for (JsonElement url : h.has("desc_imgs") ? h.getAsJsonArray("desc_imgs") : new JsonArray()) {
                String name = url.getAsString().substring(url.getAsString().lastIndexOf('/') + 1);
                try (InputStream in = Hospitals.class.getResourceAsStream("/stubserver/images/" + name)) {
                    s.files.put(name, in.readAllBytes());
                }
            }
        }
    }

    static void register(StubServer s) throws IOException {
        Hospitals h = new Hospitals(s);
        s.api("/Doctor/NearbyHospital", false, h::nearby);
        s.api("/Doctor/DoctorList", false, r -> h.doctorList(r, 0));
        s.api("/Doctor/DoctorListByHospitalId", false, r -> h.doctorList(r, id(h.hospital(r.i("hospital_id")))));
        s.api("/Doctor/HospitalInfo", false, h::hospitalInfo);
        s.api("/Doctor/DoctorInfo", false, h::doctorInfo);
        s.api("/Follow/AddHospitalFollow", false, r -> h.follow(h.hospitalFollows, r, h.hospital(r.i("follow_id")), true));
        s.api("/Follow/RemoveHospitalFollow", false, r -> h.follow(h.hospitalFollows, r, h.hospital(r.i("follow_id")), false));
        s.api("/Follow/AddDoctorFollow", false, r -> h.follow(h.doctorFollows, r, h.doctor(r.i("follow_id")), true));
        s.api("/Follow/RemoveDoctorFollow", false, r -> h.follow(h.doctorFollows, r, h.doctor(r.i("follow_id")), false));
        s.api("/Follow/FollowHospitalList", false, h::followedHospitals);
        s.api("/Follow/FollowDoctorList", false, h::followedDoctors);
    }

    // ---------------------------------------------------------------- helpers

    static int id(JsonElement e) {
        return e.getAsJsonObject().get("Id").getAsInt();
    }

    JsonObject hospital(int id) throws Fail {
        if (!hospitals.containsKey(id)) {
            throw new Fail("400", "没有这家诊所");
        }
        return hospitals.get(id);
    }

    JsonObject doctor(int id) throws Fail {
        if (!doctors.containsKey(id)) {
            throw new Fail("400", "没有这位牙医");
        }
        return doctors.get(id);
    }

    Set<Integer> follows(Map<Family, Set<Integer>> all, Req r) {
        return all.computeIfAbsent(r.family, f -> new LinkedHashSet<>());
    }

    /** Following twice or unfollowing what is not followed changes nothing; 1 is success. */
    Object follow(Map<Family, Set<Integer>> all, Req r, JsonObject target, boolean add) {
        if (add) {
            follows(all, r).add(id(target));
        } else {
            follows(all, r).remove(id(target));
        }
        return 1;
    }

    static int count(Map<Family, Set<Integer>> all, int id) {
        int count = 0;
        for (Set<Integer> follows : all.values()) {
            count += follows.contains(id) ? 1 : 0;
        }
        return count;
    }

    static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    static double coordinate(Req r, String name) throws Fail {
        try {
            return Double.parseDouble(r.p(name));
        } catch (NumberFormatException e) {
            throw new Fail("400", "参数有误: " + name);
        }
    }

    /** Great-circle distance in km, to 10 m. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * 6371 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    /** The rows after row `after`, at most pagenum of them, each numbered in "no". */
    static JsonArray page(List<JsonObject> rows, int after, Req r) throws Fail {
        int size = r.i("pagenum");
        JsonArray answer = new JsonArray();
        for (int i = Math.max(after, 0); i < Math.min(rows.size(), after + size); i++) {
            rows.get(i).addProperty("no", i + 1);
            answer.add(rows.get(i));
        }
        return answer;
    }

    /** A hospital as the lists show it; dis only when a place is given. */
    JsonObject hospitalItem(int id, Family f, double[] place) {
        JsonObject h = hospitals.get(id).deepCopy();
        if (place != null) {
            h.addProperty("dis", distance(place[0], place[1], h.get("longitude").getAsDouble(), h.get("latitude").getAsDouble()));
        }
        int doctorCount = 0;
        for (JsonObject d : doctors.values()) {
            doctorCount += department(d, id) != null ? 1 : 0;
        }
        h.addProperty("doc_count", doctorCount);
        h.addProperty("follow_count", count(hospitalFollows, id));
        h.addProperty("isfollow", hospitalFollows.getOrDefault(f, Set.of()).contains(id) ? 1 : 0);
        return h;
    }

    /** The doctor's department at the hospital, or null when the doctor does not work there. */
    static String department(JsonObject doctor, int hospital) {
        for (JsonElement e : doctor.getAsJsonArray("deps")) {
            if (e.getAsJsonArray().get(0).getAsInt() == hospital) {
                return e.getAsJsonArray().get(1).getAsString();
            }
        }
        return null;
    }

    JsonObject doctorItem(int id, Family f) {
        JsonObject d = doctors.get(id).deepCopy();
        JsonArray deps = new JsonArray();
        for (JsonElement e : d.remove("deps").getAsJsonArray()) {
            deps.add(s.obj("Hospital", text(hospitals.get(e.getAsJsonArray().get(0).getAsInt()), "Name"),
                    "Department", e.getAsJsonArray().get(1).getAsString()));
        }
        d.add("HospDepList", deps);
        d.addProperty("follow", count(doctorFollows, id));
        d.addProperty("isfollow", doctorFollows.getOrDefault(f, Set.of()).contains(id) ? 1 : 0);
        return d;
    }

    // ---------------------------------------------------------------- endpoints

    /** search in names and addresses; order "heat" hottest first, else nearest first. */
    Object nearby(Req r) throws Fail {
        double[] place = {coordinate(r, "longitude"), coordinate(r, "latitude")};
        List<JsonObject> rows = new ArrayList<>();
        for (int id : hospitals.keySet()) {
            JsonObject h = hospitalItem(id, r.family, place);
            if ((text(h, "Name") + " " + text(h, "Locaddress")).contains(r.p("search"))) {
                rows.add(h);
            }
        }
        rows.sort("heat".equals(r.p("order")) ? Comparator.comparingInt((JsonObject h) -> -h.get("heat").getAsInt())
                : Comparator.comparingDouble((JsonObject h) -> h.get("dis").getAsDouble()));
        return page(rows, r.i("lastOrd"), r);
    }

    /** Hottest first; search in names, expertise, clinics and departments; hospital 0 means any. */
    Object doctorList(Req r, int hospital) throws Fail {
        List<JsonObject> rows = new ArrayList<>();
        for (int id : doctors.keySet()) {
            JsonObject d = doctorItem(id, r.family);
            StringBuilder text = new StringBuilder(text(d, "Name") + " " + text(d, "Expertise"));
            for (JsonElement e : d.getAsJsonArray("HospDepList")) {
                text.append(' ').append(text(e.getAsJsonObject(), "Hospital")).append(' ').append(text(e.getAsJsonObject(), "Department"));
            }
            if ((hospital == 0 || department(doctors.get(id), hospital) != null) && text.toString().contains(r.p("search"))) {
                rows.add(d);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject d) -> -d.get("heat").getAsInt()));
        return page(rows, r.i("lastOrd"), r);
    }

    /** The newest follow first. */
    Object followedHospitals(Req r) throws Fail {
        List<JsonObject> rows = new ArrayList<>();
        follows(hospitalFollows, r).forEach(id -> rows.add(0, hospitalItem(id, r.family, null)));
        return page(rows, r.i("ord"), r);
    }

    Object followedDoctors(Req r) throws Fail {
        List<JsonObject> rows = new ArrayList<>();
        follows(doctorFollows, r).forEach(id -> rows.add(0, doctorItem(id, r.family)));
        return page(rows, r.i("ord"), r);
    }

    /** The clinic with its doctors, each with the department there, and its pictures. */
    Object hospitalInfo(Req r) throws Fail {
        int id = id(hospital(r.i("id")));
        JsonObject answer = hospitalItem(id, r.family, null);
        JsonArray list = new JsonArray();
        doctors.values().stream().filter(d -> department(d, id) != null)
                .sorted(Comparator.comparingInt((JsonObject d) -> -d.get("heat").getAsInt()))
                .forEach(d -> list.add(s.obj("Id", d.get("Id"), "Name", d.get("Name"), "Headimg", text(d, "HeadImg"),
                        "Department", department(d, id), "Title", d.get("Title"))));
        answer.add("DoctorList", list);
        if (!answer.has("desc_imgs")) {
            answer.add("desc_imgs", new JsonArray());
        }
        return answer;
    }

    /** The doctor with the guard state between the doctor and the asking family. */
    Object doctorInfo(Req r) throws Fail {
        int id = id(doctor(r.i("id")));
        Guards g = Guards.of(s);
        JsonObject answer = doctorItem(id, r.family);
        answer.addProperty("isopenward", g.isOpen(id) ? 1 : 0);
        answer.addProperty("isward", g.isward(r.family, id));
        answer.addProperty("ward_count", g.wardCount(id));
        answer.add("wardMembers", g.members(r.family, id));
        return answer;
    }
}
