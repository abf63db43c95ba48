// Stand-in for the shop's server: the table of endpoints and the login check in front of them.
package com.obvazo.lab.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes are tried in the order they were added, and the first one whose method and path segments
 * match wins; each {name} segment's value goes into the request's params. The user is set from the
 * token before the access check, and a thrown Fail becomes an error envelope.
 */
final class Router {

    /** PUBLIC: no login; USER: a known token is required (else 402); GUEST: 402 only for an unknown token. */
    enum Access { PUBLIC, USER, GUEST }

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Access access;
        final Handler handler;

        Route(String method, String path, Access access, Handler handler) {
            this.method = method;
            this.parts = path.substring(1).split("/");
            this.access = access;
            this.handler = handler;
        }

        boolean matches(Req r, String[] p) {
            if (!method.equals(r.method) || p.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].startsWith("{") && !parts[i].equals(p[i])) {
                    return false;
                }
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    r.params.put(parts[i].substring(1, parts[i].length() - 1), p[i]);
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void get(String path, Access access, Handler h) {
        routes.add(new Route("GET", path, access, h));
    }

    void post(String path, Access access, Handler h) {
        routes.add(new Route("POST", path, access, h));
    }

    Object dispatch(Req r, State state) {
        String[] p = r.path.length() > 1 ? r.path.substring(1).split("/") : new String[]{""};
        for (Route route : routes) {
            if (route.matches(r, p)) {
                r.user = state.userByToken(r.token);
                if (r.user == null && (route.access == Access.USER || (route.access == Access.GUEST && r.token != null))) {
                    return Envelope.error(402, "登录信息已过期，请重新登录");
                }
                try {
                    return Envelope.ok(route.handler.handle(r));
                } catch (Envelope.Fail f) {
                    return Envelope.error(f.code, f.getMessage());
                }
            }
        }
        return Envelope.error(404, "接口不存在: " + r.method + " " + r.path);
    }
}
