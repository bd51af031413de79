// Stand-in for the P+ platform server's eula, banner, customer-center and push paths (not the real
// service). Answers from the request and the in-memory state of PlatformServer:
//   "eula.<member>"                 Map of the member's consent (*_yn, ad_terms_agree_dt)
//   "banner.maintenance.<appId>"    Map: the app's game maintenance banner (absent: the request fails,
//                                   as when the app has none, and the SDK checks the platform notice)
//   "banner.promotion.<appId>"      List<Map>: the app's promotion banners (optional "payload" key)
//   "banner.inspection"             Map: the platform maintenance notice (open_yn, disable_apps, noti_url)
//   "push.allow.<member>"           Boolean; "push.token.<member>" the registered token
// Banner maps use the API's snake_case keys (app_banner_id, app_banner_cd, html_url, ...).
// <member> is the id of the member the request's access token was issued to (MemberRoutes' table).
package com.brareno.stub;

import com.brareno.network.exception.model.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommerceRoutes {

    private static final String HTML = "text/html; charset=utf-8";

    private CommerceRoutes() {
    }

    static void register(final PlatformServer s) {
        // ---- eula
        s.route("POST", "/eula/3/status", r -> {
            Map<String, Object> eula = eula(s, member(s, r));
            Map<String, Object> status = new LinkedHashMap<>();
            for (String key : new String[]{"mobile_service_eula_yn", "privacy_eula_yn", "pmang_eula_yn",
                    "ad_terms_agree_yn", "ad_night_agree_yn", "ad_terms_agree_dt"}) {
                status.put(key, eula.get(key));
            }
            return status;
        });
        s.route("POST", "/eula/(\\d+)/agree", r -> {
            Map<String, Object> eula = eula(s, member(s, r));
            eula.put("ad_terms_agree_yn", yn(r.params.get("ad_terms_agree_yn")));
            eula.put("ad_night_agree_yn", yn(r.params.get("ad_night_agree_yn")));
            eula.put("ad_terms_agree_dt", now());
            return true;
        });
        // The game's terms page: logged-in members POST their access token, guests GET with the app id.
        s.route("*", "/eula/9/game(?:/\\d+)?", r -> new PlatformServer.Raw(200, HTML, policyPage(r)));
        // The page's agree button: records the member's consent, then hands the choice to the SDK.
        s.route("GET", "/eula/9/game/agree", r -> {
            String token = r.params.get("access_token");
            String ad = yn(r.params.get("ad_terms_agree"));
            String night = yn(r.params.get("isNight"));
            MemberRoutes.Account account = MemberRoutes.account(s, token);
            if (account != null) {
                Map<String, Object> eula = eula(s, String.valueOf(account.id));
                eula.put("mobile_service_eula_yn", "Y");
                eula.put("privacy_eula_yn", "Y");
                eula.put("pmang_eula_yn", "Y");
                eula.put("ad_terms_agree_yn", ad);
                eula.put("ad_night_agree_yn", night);
                eula.put("ad_terms_agree_dt", now());
            }
            String link = "brareno:policy?link=agree&ad_terms_agree=" + ad + "&isNight=" + night;
            return new PlatformServer.Raw(200, HTML, "<html><body><script>location.href='" + link
                    + "';</script></body></html>");
        });
        s.route("GET", "/mobile/policies/(terms|tos|tosINT|privacy|privacyINT|operation)", r ->
                new PlatformServer.Raw(200, HTML, "<html><body><h1>" + r.match.group(1)
                        + "</h1><p>app " + esc(r.params.get("app_id")) + "</p></body></html>"));

        // ---- banner
        s.route("GET", "/inspection/status.json", r -> {
            Object inspection = s.state.get("banner.inspection");
            if (inspection != null) {
                return inspection;
            }
            Map<String, Object> closed = new LinkedHashMap<>();
            closed.put("open_yn", "N");
            return closed;
        });
        s.route("GET", "/apps/(\\d+)/maintenance_banner", r -> {
            Object banner = s.state.get("banner.maintenance." + r.match.group(1));
            if (banner == null) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "no maintenance banner");
            }
            return banner;
        });
        s.route("GET", "/apps/(\\d+)/banners", r -> {
            String payload = r.params.get("payload");
            List<Object> banners = new ArrayList<>();
            Object stored = s.state.get("banner.promotion." + r.match.group(1));
            if (stored instanceof List) {
                for (Object item : (List<?>) stored) {
                    Object itemPayload = item instanceof Map ? ((Map<?, ?>) item).get("payload") : null;
                    if (itemPayload == null || itemPayload.equals(payload)) {
                        banners.add(item);
                    }
                }
            }
            return banners;
        });
        s.route("GET", "/banners/page/(\\d+)", r -> new PlatformServer.Raw(200, HTML,
                "<html><body><h1>Banner " + r.match.group(1) + "</h1>"
                        + "<a href='/banners/event/" + r.match.group(1) + "'>Event</a></body></html>"));
        s.route("GET", "/banners/event/(\\d+)", r -> new PlatformServer.Raw(200, HTML,
                "<html><body><h1>Event " + r.match.group(1) + "</h1></body></html>"));

        // ---- customer center (web host)
        s.route("GET", "/mobile/help/nps/inquiry/pay", r -> new PlatformServer.Raw(200, HTML,
                "<html><head><script>function $(q){var e=document.querySelector(q);"
                        + "return {val:function(v){e.value=v;}};}</script></head><body>"
                        + "<h1>Payment inquiry</h1><input id='market_user_name'/></body></html>"));
        s.route("GET", "/mobile/help/nps(?:/([^/]+))?", r -> new PlatformServer.Raw(200, HTML,
                customerCenterPage(r)));

        // ---- push
        s.route("POST", "/gcm/(\\d+)/getAllow", r -> {
            Object allow = s.state.get("push.allow." + member(s, r));
            return allow == null ? Boolean.TRUE : allow;
        });
        s.route("POST", "/gcm/(\\d+)/setAllow", r -> {
            String allow = r.params.get("allow");
            if (!"true".equals(allow) && !"false".equals(allow)) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "allow must be true or false");
            }
            s.state.put("push.allow." + member(s, r), Boolean.valueOf(allow));
            return true;
        });
        s.route("POST", "/c2dm/(\\d+)/register/2", r -> {
            String token = r.params.get("device_token");
            String store = r.params.get("store_cd");
            if (token == null || token.isEmpty() || store == null || store.isEmpty()) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "device_token and store_cd are required");
            }
            s.state.put("push.token." + member(s, r), token);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("device_token", token);
            result.put("store_cd", store);
            return result;
        });
        s.route("GET", "/fcm/topic/IID/2", r -> {
            List<Map<String, Object>> topics = new ArrayList<>();
            for (String topic : FcmLedger.topics((String) s.state.get("push.token." + member(s, r)))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("category_id", topic);
                item.put("category_name", topic);
                topics.add(item);
            }
            return topics;
        });
    }

    /** The member a request is for, by its access token (header or param); an unknown one is an auth error. */
    private static String member(PlatformServer s, PlatformServer.Request r) throws PlatformServer.ApiError {
        MemberRoutes.Account account = MemberRoutes.account(s, MemberRoutes.token(r));
        if (account == null) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code, "invalid access token");
        }
        return String.valueOf(account.id);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> eula(PlatformServer s, String member) {
        return (Map<String, Object>) s.state.computeIfAbsent("eula." + member, k -> new ConcurrentHashMap<String, Object>());
    }

    private static String yn(String value) {
        return "Y".equals(value) ? "Y" : "N";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String esc(String value) {
        if (value == null) return "";
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static String policyPage(PlatformServer.Request r) {
        String token = r.params.get("access_token");
        String night = "Y".equals(r.params.get("use_ad_night")) ? "<label><input type='checkbox' id='night'/> Night-time advertising</label><br/>" : "";
        return "<html><body><h1>Terms of service</h1>"
                + "<a href='/mobile/policies/tos?title=Terms'>Mobile service terms</a><br/>"
                + "<a href='/mobile/policies/privacy?title=Privacy'>Privacy policy</a><br/>"
                + "<label><input type='checkbox' id='ad'/> Advertising</label><br/>" + night
                + "<button onclick=\"var n=document.getElementById('night');"
                + "location.href='/eula/9/game/agree?access_token=" + esc(token == null ? "" : token)
                + "&ad_terms_agree='+(document.getElementById('ad').checked?'Y':'N')"
                + "+'&isNight='+(n&&n.checked?'Y':'N');\">Agree</button></body></html>";
    }

    private static String customerCenterPage(PlatformServer.Request r) {
        String category = r.match.group(1);
        return "<html><head><script>var packets=[];"
                + "function receiveImagePackets(name,count,index,data){packets[index]=data;"
                + "document.getElementById('upload').innerText=name+' '+(index+1)+'/'+count;}"
                + "</script></head><body><h1>Customer center" + (category == null ? "" : " - " + esc(category)) + "</h1>"
                + "<p>" + esc(r.params.get("user_name")) + " / member " + esc(r.params.get("member_id")) + "</p>"
                + "<button onclick=\"PPAndroidInterface.openMediaChooser(JSON.stringify({fileSupportExts:['jpg','jpeg','png','gif'],"
                + "minFileSize:0,maxFileSize:3145728}))\">Attach image</button><span id='upload'></span><br/>"
                + "<a href='/mobile/help/nps/inquiry/pay'>Payment inquiry</a><br/>"
                + "<a href='/mobile/policies/tos'>Terms</a> <a href='/mobile/policies/privacy'>Privacy</a> "
                + "<a href='/mobile/policies/operation'>Operation policy</a></body></html>";
    }
}
