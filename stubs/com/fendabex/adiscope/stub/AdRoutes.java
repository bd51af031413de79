// Stand-in for the Adiscope ad server (not the real service): session, unit status, rewarded video
// and interstitial paths of AdServer. Medias and their units are set up by the test or sample host
// with addMedia(...); every answer is built from that setup and the request. Other areas reach a
// request's media through AdRoutes.mediaOf(server, request).
package com.fendabex.adiscope.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AdRoutes {

    /** A media (app) registered on the server, with its networks and units. */
    public static final class Media {
        public final String id, secret;
        public int rvLoadTimeoutSecond = 20;
        /** Rewarded-video networks of the media: name -> server parameters for the adapter's initialize. */
        public final Map<String, Map<String, String>> networks = new LinkedHashMap<>();
        public final Map<String, Unit> units = new ConcurrentHashMap<>();
        /** What the SDK reported: "view unit network instance userId", "reward unit network instance userId". */
        public final List<String> reports = new CopyOnWriteArrayList<>();
        final Map<String, String[]> tokens = new ConcurrentHashMap<>();

        Media(String id, String secret) {
            this.id = id;
            this.secret = secret;
        }

        public Media network(String name, Map<String, String> serverParameters) {
            networks.put(name, new LinkedHashMap<>(serverParameters));
            return this;
        }

        /** A rewarded-video unit paying amount of rewardUnit per view. */
        public Unit rewardedUnit(String unitId, String rewardUnit, long rewardAmount) {
            Unit unit = new Unit(unitId, false);
            unit.rewardUnit = rewardUnit;
            unit.rewardAmount = rewardAmount;
            units.put(unitId, unit);
            return unit;
        }

        public Unit interstitialUnit(String unitId) {
            Unit unit = new Unit(unitId, true);
            units.put(unitId, unit);
            return unit;
        }
    }

    public static final class Unit {
        public final String id;
        public final boolean interstitial;
        public boolean active = true, live = true, timeLimited;
        public String rewardUnit;
        public long rewardAmount;
        /** instanceName -> {network, parameters of that instance, client reward} (rewarded video), or
         *  network name -> parameters (interstitial, instance = network), in the order they are tried. */
        final Map<String, Instance> instances = new LinkedHashMap<>();

        Unit(String id, boolean interstitial) {
            this.id = id;
            this.interstitial = interstitial;
        }

        /** Adds an instance of network to the unit; clientReward: the SDK claims the reward itself. */
        public Unit instance(String instanceName, String network, boolean clientReward, Map<String, String> parameters) {
            instances.put(instanceName, new Instance(network, clientReward, parameters));
            return this;
        }
    }

    static final class Instance {
        final String network;
        final boolean clientReward;
        final Map<String, String> parameters;

        Instance(String network, boolean clientReward, Map<String, String> parameters) {
            this.network = network;
            this.clientReward = clientReward;
            this.parameters = new LinkedHashMap<>(parameters);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Media> medias(AdServer s) {
        return (Map<String, Media>) s.state.computeIfAbsent("medias", k -> new ConcurrentHashMap<String, Media>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> sessions(AdServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("sessions", k -> new ConcurrentHashMap<String, String>());
    }

    public static Media addMedia(AdServer s, String mediaId, String mediaSecret) {
        Media media = new Media(mediaId, mediaSecret);
        medias(s).put(mediaId, media);
        return media;
    }

    /** The media of the request's session ("Authorization: Bearer <sessionKey>"), or 401. */
    public static Media mediaOf(AdServer s, AdServer.Request r) throws AdServer.ApiError {
        String auth = r.headers.get("Authorization");
        String mediaId = auth != null && auth.startsWith("Bearer ") ? sessions(s).get(auth.substring(7)) : null;
        if (mediaId == null) {
            throw new AdServer.ApiError(401, "no session");
        }
        return medias(s).get(mediaId);
    }

    static void register(AdServer s) {
        // Signed session init: signature = HMAC-SHA256(secret, "mediaId:udid:adid:time") in hex
        s.route("GET", "/session/init", r -> {
            String mediaId = r.params.get("mediaId");
            Media media = mediaId == null ? null : medias(s).get(mediaId);
            if (media == null) {
                throw new AdServer.ApiError(401, "unknown media");
            }
            String data = mediaId + ":" + r.params.get("udid") + ":" + r.params.get("adid") + ":" + r.params.get("time");
            if (!hmacHex(media.secret, data).equals(r.params.get("signature"))) {
                throw new AdServer.ApiError(401, "bad signature");
            }
            String sessionKey = UUID.randomUUID().toString();
            sessions(s).put(sessionKey, mediaId);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("sessionKey", sessionKey);
            return out;
        });

        s.route("POST", "/session/status/unit/([^/]+)", r -> {
            Unit unit = unit(mediaOf(s, r), r.match.group(1), null);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("unitId", unit.id);
            out.put("active", unit.active);
            out.put("live", unit.live);
            out.put("timeLimited", unit.timeLimited);
            return out;
        });

        s.route("POST", "/interstitial/info/unit/([^/]+)", r -> {
            Unit unit = unit(mediaOf(s, r), r.match.group(1), true);
            List<Object> networks = new ArrayList<>();
            for (Instance instance : unit.instances.values()) {
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("name", instance.network);
                meta.put("serverParameters", instance.parameters);
                networks.add(meta);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("active", unit.active);
            out.put("live", unit.live);
            out.put("networks", networks);
            return out;
        });

        s.route("GET", "/interstitial/statistics/unit/([^/]+)/network/([^/]+)/view", r -> {
            Media media = mediaOf(s, r);
            Unit unit = unit(media, r.match.group(1), true);
            media.reports.add("view " + unit.id + " " + r.match.group(2) + " - " + r.params.get("userId"));
            return null;
        });

        s.route("POST", "/video-v2/v4/info/media", r -> {
            Media media = mediaOf(s, r);
            List<Object> networks = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> n : media.networks.entrySet()) {
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("name", n.getKey());
                meta.put("serverParameters", n.getValue());
                networks.add(meta);
            }
            Map<String, Object> unitInfo = new LinkedHashMap<>();
            for (Unit unit : media.units.values()) {
                if (unit.interstitial) continue;
                Map<String, Object> instances = new LinkedHashMap<>();
                for (Map.Entry<String, Instance> i : unit.instances.entrySet()) {
                    Map<String, String> params = new LinkedHashMap<>(i.getValue().parameters);
                    params.put("network", i.getValue().network);
                    instances.put(i.getKey(), params);
                }
                unitInfo.put(unit.id, instances);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("rvLoadTimeoutSecond", media.rvLoadTimeoutSecond);
            out.put("networks", networks);
            out.put("unitInfo", unitInfo);
            return out;
        });

        // One view: a guid for the adapter and a token for the client-side reward claim
        s.route("POST", "/video-v2/v4/info/unit/([^/]+)", r -> {
            Media media = mediaOf(s, r);
            Unit unit = unit(media, r.match.group(1), false);
            List<Object> networks = new ArrayList<>();
            for (Map.Entry<String, Instance> i : unit.instances.entrySet()) {
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("name", i.getValue().network);
                meta.put("instanceName", i.getKey());
                meta.put("clientReward", i.getValue().clientReward);
                meta.put("serverParameters", i.getValue().parameters);
                networks.add(meta);
            }
            String token = UUID.randomUUID().toString();
            String guid = UUID.randomUUID().toString();
            media.tokens.put(token, new String[]{unit.id, guid});
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("active", unit.active);
            out.put("live", unit.live);
            out.put("timeLimited", unit.timeLimited);
            out.put("networks", networks);
            out.put("guid", guid);
            out.put("token", token);
            out.put("rewardUnit", unit.rewardUnit);
            out.put("rewardAmount", unit.rewardAmount);
            return out;
        });

        s.route("GET", "/video-v2/statistics/unit/([^/]+)/network/([^/]+)/instance/([^/]+)/view", r -> {
            Media media = mediaOf(s, r);
            Unit unit = unit(media, r.match.group(1), false);
            media.reports.add("view " + unit.id + " " + r.match.group(2) + " " + r.match.group(3) + " " + r.params.get("userId"));
            return null;
        });

        // The token of one view pays once, for that unit and the guid it was given with
        s.route("GET", "/video-v2/reward/([^/]+)/([^/]+)/([^/]+)", r -> {
            Media media = mediaOf(s, r);
            String[] view = media.tokens.get(String.valueOf(r.params.get("token")));
            if (view == null || !view[0].equals(r.match.group(1)) || !view[1].equals(r.params.get("userId"))) {
                throw new AdServer.ApiError(400, "invalid reward token");
            }
            media.tokens.remove(r.params.get("token"));
            media.reports.add("reward " + view[0] + " " + r.match.group(2) + " " + r.match.group(3) + " " + view[1]);
            return null;
        });
    }

    private static Unit unit(Media media, String unitId, Boolean interstitial) throws AdServer.ApiError {
        Unit unit = media.units.get(unitId);
        if (unit == null || (interstitial != null && unit.interstitial != interstitial)) {
            throw new AdServer.ApiError(404, "unknown unit " + unitId);
        }
        return unit;
    }

    static String hmacHex(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private AdRoutes() {
    }
}
