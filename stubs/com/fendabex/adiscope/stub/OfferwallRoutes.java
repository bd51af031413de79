// Stand-in for the Adiscope ad server's offerwall (not the real service): unit settings, the
// campaign and sponsorship lists, the user's history, joining, completion and inquiries. Each media
// (AdRoutes.addMedia) gets its offerwall from of(server, mediaId), which the test or sample host
// fills with units, campaigns and sponsorship items; every answer is built from that setup, the
// request's session and user, and what the user has joined. complete(...) and
// completeSponsorship(...) stand in for the advertiser confirming a user's action.
package com.fendabex.adiscope.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OfferwallRoutes {

    /** One media's offerwall. Units, campaigns and items are the JSON objects the SDK reads. */
    public static final class Offerwall {
        public final Map<String, Map<String, Object>> units = new ConcurrentHashMap<>();
        public final List<Map<String, Object>> campaigns = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> sponsorships = new CopyOnWriteArrayList<>();
        /** Inquiries received, as sent (form fields). */
        public final List<Map<String, String>> inquiries = new CopyOnWriteArrayList<>();
        /** user (Base64 id) -> "c<groupId>" / "s<itemId>" -> {attendTime, doneTime} (epoch s, 0 = not done). */
        final Map<String, Map<String, long[]>> history = new ConcurrentHashMap<>();

        /** An active unit with the default settings; change the returned map to set others. */
        public Map<String, Object> unit(String unitId) {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("unitActive", true);
            u.put("allowedFamilyPolicy", true);
            u.put("guid", UUID.randomUUID().toString());
            u.put("apiOfferwallThemeType", "blue");
            u.put("cpeTabName", "Install");
            u.put("selectedTab", "recommendTab");
            u.put("monetized", true);
            u.put("offerwallListTop", false);
            u.put("cpaListTop", false);
            u.put("cpeCount", 10);
            u.put("cpaCount", 10);
            units.put(unitId, u);
            return u;
        }

        /** A campaign of type CPI, CPE or CPA. */
        public Map<String, Object> campaign(int groupId, String adType, String title, long rewardAmount, String rewardUnit) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("groupId", groupId);
            c.put("campaignKey", "campaign-" + groupId);
            c.put("network", "stub");
            c.put("adType", adType);
            c.put("packageName", "com.example.campaign" + groupId);
            c.put("rejoinable", false);
            c.put("rewardAmount", rewardAmount);
            c.put("rewardUnit", rewardUnit);
            c.put("topPlace", false);
            c.put("topPlacePriority", 0);
            c.put("priority", groupId);
            c.put("title", title);
            c.put("actionDescription", "Complete: " + title);
            c.put("iconUrl", "");
            campaigns.add(c);
            return c;
        }

        /** A sponsorship item of type SP_CPA or SP_CPS. */
        public Map<String, Object> sponsorship(int itemId, String adType, String advertiserName, long rewardAmount, String rewardUnit) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("itemId", itemId);
            i.put("creativesId", itemId * 10);
            i.put("adType", adType);
            i.put("reAttendAvailable", false);
            i.put("rewardAmount", rewardAmount);
            i.put("rewardUnit", rewardUnit);
            i.put("hideBigBanner", false);
            i.put("advertiserName", advertiserName);
            i.put("eventDetail", "Event of " + advertiserName);
            i.put("paymentCondition", "Paid after the event");
            i.put("mainImgUrl", "");
            sponsorships.add(i);
            return i;
        }

        /** Records that user (Base64 id) joined campaign groupId at attendTime (epoch s). */
        public void join(String user, int groupId, long attendTime) {
            entries(user).put("c" + groupId, new long[]{attendTime, 0});
        }

        /** The advertiser confirms user's action on a joined campaign: it becomes done now. */
        public void complete(String user, int groupId) {
            done(entries(user).get("c" + groupId));
        }

        /** The advertiser confirms user's joined sponsorship item: it becomes done now. */
        public void completeSponsorship(String user, int itemId) {
            done(entries(user).get("s" + itemId));
        }

        private static void done(long[] e) {
            if (e != null) {
                e[1] = System.currentTimeMillis() / 1000;
            }
        }

        Map<String, long[]> entries(String user) {
            return history.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
        }

        Map<String, Object> campaign(int groupId) {
            for (Map<String, Object> c : campaigns) {
                if (((Number) c.get("groupId")).intValue() == groupId) return c;
            }
            return null;
        }

        Map<String, Object> sponsorship(int itemId) {
            for (Map<String, Object> i : sponsorships) {
                if (((Number) i.get("itemId")).intValue() == itemId) return i;
            }
            return null;
        }

        /** A history entry as the SDK's CampaignDone: the campaign (or the item wrapped) plus its times. */
        Map<String, Object> campaignDone(String key, long[] times) {
            Map<String, Object> d = new LinkedHashMap<>();
            if (key.startsWith("c")) {
                Map<String, Object> c = campaign(Integer.parseInt(key.substring(1)));
                if (c == null) return null;
                d.putAll(c);
            } else {
                Map<String, Object> i = sponsorship(Integer.parseInt(key.substring(1)));
                if (i == null) return null;
                d.put("adType", i.get("adType"));
                d.put("title", i.get("advertiserName"));
                d.put("actionDescription", i.get("eventDetail"));
                d.put("rewardAmount", i.get("rewardAmount"));
                d.put("rewardUnit", i.get("rewardUnit"));
                d.put("sponsorshipItem", i);
            }
            d.put("attendTime", times[0]);
            d.put("doneTime", times[1]);
            return d;
        }
    }

    public static Offerwall of(AdServer s, String mediaId) {
        @SuppressWarnings("unchecked")
        Map<String, Offerwall> all = (Map<String, Offerwall>) s.state.computeIfAbsent("offerwalls", k -> new ConcurrentHashMap<String, Offerwall>());
        return all.computeIfAbsent(mediaId, k -> new Offerwall());
    }

    private static Offerwall of(AdServer s, AdServer.Request r) throws AdServer.ApiError {
        return of(s, AdRoutes.mediaOf(s, r).id);
    }

    /**
     * The user of a request: the Base64 id, alone or first in "id|appKey|unit[|tag]", URL-encoded
     * once or more.
     */
    static String user(AdServer.Request r) throws AdServer.ApiError {
        String id = r.params.get("userId");
        if (id == null || id.isEmpty()) {
            throw new AdServer.ApiError(400, "no userId");
        }
        while (id.contains("%")) {
            id = URLDecoder.decode(id, StandardCharsets.UTF_8);
        }
        int bar = id.indexOf('|');
        return (bar < 0 ? id : id.substring(0, bar)).replace(' ', '+');
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static void register(AdServer s) {
        s.route("POST", "/offerwall/v2/info/unit/([^/]+)", r -> {
            Map<String, Object> unit = of(s, r).units.get(r.match.group(1));
            user(r);
            if (unit == null) {
                throw new AdServer.ApiError(404, "unknown unit");
            }
            return unit;
        });
        s.route("POST", "/offerwall/v3/offerwalls", r -> {
            Offerwall ow = of(s, r);
            user(r);
            return map("campaignList", ow.campaigns);
        });
        s.route("POST", "/offerwall/v3/sponsorship/info", r -> {
            Offerwall ow = of(s, r);
            user(r);
            return map("items", ow.sponsorships);
        });
        s.route("POST", "/offerwall/v2/offerwalls/done", r -> {
            Offerwall ow = of(s, r);
            List<Map<String, Object>> attended = new ArrayList<>(), done = new ArrayList<>();
            for (Map.Entry<String, long[]> e : ow.entries(user(r)).entrySet()) {
                Map<String, Object> d = ow.campaignDone(e.getKey(), e.getValue());
                if (d != null) (e.getValue()[1] == 0 ? attended : done).add(d);
            }
            Map<String, Object> answer = map("attendOfferwallList", attended);
            answer.put("doneOfferwallList", done);
            return answer;
        });
        // Joining answers an error code (a string resource name of the SDK) when the campaign is
        // unknown or was already joined and cannot be joined again.
        s.route("POST", "/offerwall/v2/requestJoin", r -> {
            Offerwall ow = of(s, r);
            String user = user(r);
            Map<String, Object> c = ow.campaign(Integer.parseInt(r.params.getOrDefault("groupId", "0")));
            if (c == null || !c.get("campaignKey").equals(r.params.get("campaignKey"))) {
                return map("errorCode", "nps_offerwall_dialog_error3_text1");
            }
            if (ow.entries(user).containsKey("c" + c.get("groupId")) && !Boolean.TRUE.equals(c.get("rejoinable"))) {
                return map("errorCode", "nps_offerwall_dialog_error2_text1");
            }
            ow.join(user, ((Number) c.get("groupId")).intValue(), System.currentTimeMillis() / 1000);
            return map("landingUrl", s.url() + "/offerwall/landing?groupId=" + c.get("groupId"));
        });
        s.route("GET", "/offerwall/v2/completeOffer/v2", r -> {
            Offerwall ow = of(s, r);
            long[] e = ow.entries(user(r)).get("c" + r.params.getOrDefault("groupId", "0"));
            return map("complete", e != null && e[1] != 0);
        });
        s.route("POST", "/offerwall/v2/sponsorship/validate/item/(\\d+)/creatives/(\\d+)/user", r -> {
            Offerwall ow = of(s, r);
            String user = user(r);
            Map<String, Object> i = ow.sponsorship(Integer.parseInt(r.match.group(1)));
            if (i == null || ((Number) i.get("creativesId")).intValue() != Integer.parseInt(r.match.group(2))) {
                return map("errorCode", "nps_offerwall_dialog_error3_text1");
            }
            if (ow.entries(user).containsKey("s" + i.get("itemId")) && !Boolean.TRUE.equals(i.get("reAttendAvailable"))) {
                return map("errorCode", "nps_offerwall_dialog_error2_text1");
            }
            ow.entries(user).put("s" + i.get("itemId"), new long[]{System.currentTimeMillis() / 1000, 0});
            Map<String, Object> answer = map("valid", true);
            answer.put("urlPath", "/offerwall/landing");
            return answer;
        });
        s.route("GET", "/offerwall/v2/inquire", r -> {
            Offerwall ow = of(s, r);
            user(r);
            ow.inquiries.add(new LinkedHashMap<>(r.params));
            return null;
        });
        s.route("GET", "/offerwall/landing", r -> new AdServer.Raw(200, "text/html; charset=utf-8",
                "<html><body>Campaign landing page</body></html>"));
    }
}
