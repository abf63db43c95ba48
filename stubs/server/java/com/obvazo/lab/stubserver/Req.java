// Stand-in for the shop's server: one incoming call, as the handlers see it.
package com.obvazo.lab.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String method;
    final String path;
    final Map<String, String> query;
    final byte[] body;
    final String contentType;
    final String token;
    final String base;
    final Map<String, String> params = new HashMap<>();
    /** The logged-in user, or null. */
    State.User user;

    Req(String method, String path, Map<String, String> query, byte[] body, String contentType, String token, String base) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
        this.contentType = contentType;
        this.token = token == null || token.isEmpty() ? null : token;
        this.base = base;
    }

    /** A query value; missing and empty are the same (null). */
    String q(String key) {
        String v = query.get(key);
        return v == null || v.isEmpty() ? null : v;
    }

    int qi(String key, int def) {
        String v = q(key);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw Envelope.fail("参数" + key + "格式错误");
        }
    }

    int pathInt(String key) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            throw Envelope.fail("参数" + key + "格式错误");
        }
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body as an object (an empty object for an empty body). */
    JsonObject json() {
        String t = text().trim();
        if (t.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(t);
            if (!e.isJsonObject()) {
                throw Envelope.fail("请求体格式错误");
            }
            return e.getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof Envelope.Fail) {
                throw e;
            }
            throw Envelope.fail("请求体格式错误");
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) {
            return null;
        }
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            throw Envelope.fail("参数" + key + "格式错误");
        }
    }

    /** A URL on this server for a server-relative path such as /images/x.png. */
    String url(String rel) {
        return isLocalFile(rel) ? base + rel.substring(1) : rel;
    }

    /** Strips this server's address back off a URL, so stored values survive a port change. */
    String relative(String url) {
        return url != null && url.startsWith(base) && isLocalFile("/" + url.substring(base.length()))
                ? "/" + url.substring(base.length()) : url;
    }

    static boolean isLocalFile(String s) {
        return s.startsWith("/images/") || s.startsWith("/uploads/") || s.startsWith("/files/") || s.startsWith("/html/");
    }
}
