package net.teldator.shuilian.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the server's cookies by host (a new cookie replaces one of the same name) and sends them
 * back, so calls through one client share the server session.
 */
public class CookieManager implements CookieJar {
    private final Map<String, List<Cookie>> store = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = new ArrayList<>();
        List<Cookie> old = store.get(url.host());
        if (old != null) {
            for (Cookie c : old) {
                boolean replaced = false;
                for (Cookie n : cookies) {
                    if (n.name().equals(c.name()) && n.path().equals(c.path())) replaced = true;
                }
                if (!replaced) kept.add(c);
            }
        }
        kept.addAll(cookies);
        store.put(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> ret = new ArrayList<>();
        List<Cookie> cookies = store.get(url.host());
        if (cookies != null) {
            long now = System.currentTimeMillis();
            for (Cookie c : cookies) {
                if (c.expiresAt() > now && c.matches(url)) ret.add(c);
            }
        }
        return ret;
    }
}
