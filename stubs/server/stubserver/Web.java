// Part of the backend stand-in: the H5 and mall endpoints.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The H5 pages know the family by the app_token cookie the app sets; the mall (zoneshare) pages by
 * the session cookie its login answers, the login taking the family's phone as name and password.
 */
class Web {
    static final String SESSION = "zs_session";

    final StubServer s;
    final Map<String, StubServer.Family> sessions = new HashMap<>();

    Web(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        Web w = new Web(s);
        s.pages.put("/h5/", ex -> w.page(ex, s.tokens, "app_token"));
        s.pages.put("/zoneshare/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/me/Customer/Customer/Login")) {
                w.login(ex);
            } else {
                w.page(ex, w.sessions, SESSION);
            }
        });
    }

    void login(HttpExchange ex) throws IOException {
        StubServer.Req r = StubServer.read(ex);
        String answer = "{\"code\":\"401\",\"msg\":\"手机号或密码有误\"}";
        synchronized (s) {
            StubServer.Family f = s.byPhone(r.p("TelNumber"));
            if (f != null && f.phone.equals(r.p("Password"))) {
                String id = UUID.randomUUID().toString();
                sessions.put(id, f);
                ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + id + "; Path=/zoneshare");
                answer = "{\"code\":\"200\",\"msg\":\"\"}";
            }
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", answer.getBytes(UTF_8));
    }

    /** A plain page named after its path, telling whose it is: the family the cookie names in families. */
    void page(HttpExchange ex, Map<String, StubServer.Family> families, String cookie) throws IOException {
        String name = html(ex.getRequestURI().getPath().replaceAll(".*/", ""));
        String who;
        synchronized (s) {
            StubServer.Family f = families.get(cookie(ex, cookie));
            who = f == null ? "请先登录" : html(f.name);
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + name + "</title></head><body><h3>" + name + "</h3><p>" + who + "</p></body></html>").getBytes(UTF_8));
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1], UTF_8);
                }
            }
        }
        return "";
    }
}
