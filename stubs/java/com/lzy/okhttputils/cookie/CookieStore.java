// Stands in for okhttputils' cookie store: the cookies received, kept in memory per host.
package com.lzy.okhttputils.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieStore {
    private final Map<String, List<Cookie>> byHost = new HashMap<>();

    synchronized void save(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = byHost.computeIfAbsent(url.host(), host -> new ArrayList<>());
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = kept.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            // An already expired cookie only deletes the one it replaces.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                kept.add(cookie);
            }
        }
    }

    synchronized List<Cookie> load(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : live(url.host())) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized List<Cookie> getAllCookie() {
        List<Cookie> result = new ArrayList<>();
        for (String host : byHost.keySet()) {
            result.addAll(live(host));
        }
        return result;
    }

    private List<Cookie> live(String host) {
        List<Cookie> kept = byHost.get(host);
        if (kept == null) {
            return new ArrayList<>();
        }
        long now = System.currentTimeMillis();
        kept.removeIf(cookie -> cookie.expiresAt() <= now);
        return kept;
    }
}
