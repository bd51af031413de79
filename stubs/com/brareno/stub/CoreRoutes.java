// Stand-in for the P+ platform server's app, resource and analytics paths (not the real service).
// Apps are known to the stand-in only once added with addApp (as the real platform knows the apps
// registered on its admin pages); requests signed with app credentials are checked against them.
package com.brareno.stub;

import com.brareno.network.exception.model.ErrorCode;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreRoutes {

    /** Long app id → Map with "app_id", "app_key", "app_secret", "app_title", "image_url". */
    public static final String APPS = "core.apps";
    /** List of package names served as the crack-tool list. */
    public static final String CRACK_APPS = "core.crack_apps";
    /** List of the tracking events received (each a Map of the request's params). */
    public static final String TRACKING_EVENTS = "core.tracking_events";
    /** List of the member analytics uploads received (each a Map of the request's params). */
    public static final String MEMBER_ANALYTICS = "core.member_analytics";
    private static final String TRACKED_DEVICES = "core.tracked_devices";

    private CoreRoutes() {
    }

    static void register(final PlatformServer s) {
        s.state.put(APPS, new ConcurrentHashMap<Long, Map<String, Object>>());
        s.state.put(CRACK_APPS, Collections.synchronizedList(new ArrayList<String>()));
        s.state.put(TRACKING_EVENTS, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        s.state.put(MEMBER_ANALYTICS, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        s.state.put(TRACKED_DEVICES, ConcurrentHashMap.newKeySet());

        // Crack-tool list (static resource host).
        s.route("GET", "/resource/rooting_app\\.json", r -> new ArrayList<>(list(s, CRACK_APPS)));

        // App info. Requests signed with app credentials (PPRequestApp) must match the app.
        s.route("GET", "/apps/(\\d+)", r -> {
            long appId = Long.parseLong(r.match.group(1));
            Map<String, Object> app = apps(s).get(appId);
            if (app == null) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "App not found : " + appId);
            }
            if (r.headers.containsKey("fp")) {
                checkApp(s, r);
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("app_id", appId);
            value.put("app_title", app.get("app_title"));
            value.put("image_url", app.get("image_url"));
            return value;
        });

        // Tracking events and the install report (PPReferrer): newbie is true the first time the
        // app sees this tracking id (advertising id).
        s.route("POST", "/members/analytics/referrer/ANDROID", r -> {
            long appId = checkApp(s, r);
            String trackingId = r.params.get("tracking_id");
            if (trackingId == null || trackingId.isEmpty()) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "tracking_id is required");
            }
            list(s, TRACKING_EVENTS).add(new LinkedHashMap<>(r.params));
            @SuppressWarnings("unchecked")
            Set<String> devices = (Set<String>) s.state.get(TRACKED_DEVICES);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("newbie", devices.add(appId + "/" + trackingId));
            value.put("category", r.params.get("category"));
            value.put("action", r.params.get("action"));
            return value;
        });

        // Member analytics upload (PPAnalytics.exportMemberAnalytics).
        s.route("POST", "/members/analytics", r -> {
            checkApp(s, r);
            list(s, MEMBER_ANALYTICS).add(new LinkedHashMap<>(r.params));
            return Boolean.TRUE;
        });
    }

    /** Makes an app known to the stand-in. Its icon URL has a {size} placeholder. */
    public static void addApp(PlatformServer s, long appId, String appKey, String appSecret, String title) {
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("app_id", appId);
        app.put("app_key", appKey);
        app.put("app_secret", appSecret);
        app.put("app_title", title);
        app.put("image_url", "http://" + s.address() + "/resource/apps/" + appId + "/icon_{size}.png");
        apps(s).put(appId, app);
    }

    /**
     * Checks a request signed with app credentials (PPRequestApp: app_id and app_secret as params
     * and headers, ts and fp = hex SHA-1(ts + app_secret) headers) against the known apps; returns
     * the app id.
     */
    public static long checkApp(PlatformServer s, PlatformServer.Request r) throws PlatformServer.ApiError {
        String id = r.params.containsKey("app_id") ? r.params.get("app_id") : r.headers.get("app_id");
        Map<String, Object> app = null;
        try {
            app = id == null ? null : apps(s).get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (app == null) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "App not found : " + id);
        }
        String secret = (String) app.get("app_secret");
        String ts = r.headers.get("ts");
        if (!secret.equals(r.params.containsKey("app_secret") ? r.params.get("app_secret") : r.headers.get("app_secret"))
                || ts == null || !sha1Hex(ts + secret).equals(r.headers.get("fp"))) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "Invalid app credentials");
        }
        return Long.parseLong(id);
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Map<String, Object>> apps(PlatformServer s) {
        return (Map<Long, Map<String, Object>>) s.state.get(APPS);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(PlatformServer s, String key) {
        return (List<T>) s.state.get(key);
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
