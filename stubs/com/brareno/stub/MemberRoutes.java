// Stand-in for the P+ platform server's account, auth, profile, friends and external-login paths
// (not the real service). Accounts live in memory (state "member.accounts"); an access token names
// the account it was issued to ("member.tokens"). What an answer holds is worked out from the request
// and that state: wrong passwords are counted, a guest is merged into the account it signs up or logs
// in to, the person-certification pages record the certification, and so on.
// Settings a test may put in state: "member.limit_count" (Integer, accounts allowed per CI, default 3),
// "member.require_adult_auth" (Boolean: the authids check asks for certification first),
// "member.person_cert" (Map: the person_cert of a login of an uncertified account; default reg_yn N).
package com.brareno.stub;

import com.brareno.network.exception.model.ErrorCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

public final class MemberRoutes {

    public static final String ACCOUNTS = "member.accounts";
    public static final String TOKENS = "member.tokens";
    public static final String LIMIT_COUNT = "member.limit_count";
    public static final String REQUIRE_ADULT_AUTH = "member.require_adult_auth";
    public static final String PERSON_CERT = "member.person_cert";
    private static final String DEVICES = "member.devices";
    private static final String NEXT_ID = "member.next_id";
    private static final String CODES = "member.codes";

    /** Wrong passwords in a row before the captcha login is required. */
    public static final int MAX_WRONG_PASSWORD = 5;

    private static final String HTML = "text/html; charset=utf-8";

    /** An account as the stand-in keeps it (password and the rest never leave the server). */
    public static final class Account {
        public final long id;
        public String email, password, nickname, profileImgUrl, regPath, gender, ci, phone, phoneCode, pendingPhone;
        public String resetToken, captcha, provider, providerUserId;
        public boolean anonymous, adult, contactFriends, ppFriends = true, friendMapping, cert;
        public long districtSrl, countySrl;
        public int wrongPassword;
        public Date refreshDt;
        public final Set<Long> apps = ConcurrentHashMap.newKeySet();

        Account(long id) {
            this.id = id;
        }
    }

    private MemberRoutes() {
    }

    static void register(final PlatformServer s) {
        s.state.put(ACCOUNTS, new ConcurrentHashMap<Long, Account>());
        s.state.put(TOKENS, new ConcurrentHashMap<String, Long>());
        s.state.put(DEVICES, ConcurrentHashMap.newKeySet());
        s.state.put(CODES, new ConcurrentHashMap<String, Long>());
        s.state.put(NEXT_ID, new AtomicLong(1000));

        // ---- login
        s.route("POST", "/accounts/3/login", r -> passwordLogin(s, r, false));
        s.route("POST", "/accounts/captcha_login", r -> passwordLogin(s, r, true));
        s.route("GET", "/accounts/captcha", r -> {
            Account a = byEmail(s, r.params.get("email"));
            if (a == null) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_MEMBER.code, "unknown email");
            }
            a.captcha = Integer.toString(100000 + (int) (Math.random() * 900000));
            return new PlatformServer.Raw(200, "image/svg+xml", "<svg xmlns='http://www.w3.org/2000/svg' width='160' height='48'>"
                    + "<text x='10' y='32' font-size='28'>" + a.captcha + "</text></svg>");
        });
        s.route("POST", "/accounts/3/auto_login", r -> {
            Account a = account(s, r.params.get("check_token"));
            if (a == null) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code, "invalid check_token");
            }
            tokens(s).remove(r.params.get("check_token"));
            device(s, r);
            devices(s).add("udid:" + r.params.get("new_udid"));
            return loginResult(s, a, r);
        });
        s.route("POST", "/device/used/2", r -> {
            boolean used = devices(s).contains("udid:" + r.params.get("udid"))
                    || (r.params.get("adid") != null && !r.params.get("adid").isEmpty() && devices(s).contains("adid:" + r.params.get("adid")));
            return Map.of("used", used ? "Y" : "N");
        });
        s.route("POST", "/accounts/login/guest", r -> {
            Account a = newAccount(s);
            a.anonymous = true;
            a.nickname = "Guest" + a.id;
            device(s, r);
            return loginResult(s, a, r);
        });
        // A taken email is answered as an error whose detail the signup form shows.
        s.route("GET", "/accounts/2/email/check", r -> {
            if (byEmail(s, required(r, "email")) != null) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "이미 사용 중인 이메일입니다.");
            }
            return "AVAILABLE";
        });
        s.route("POST", "/accounts/2/register", r -> {
            String email = required(r, "email");
            if (byEmail(s, email) != null) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "이미 가입된 이메일입니다.");
            }
            if (!"Y".equals(r.params.get("agree_pmang_yn")) || !"Y".equals(r.params.get("agree_privacy_yn"))
                    || !"Y".equals(r.params.get("agree_mobile_service_yn"))) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "필수 약관에 동의해 주세요.");
            }
            Account a = newAccount(s);
            a.email = email;
            a.password = required(r, "passwd");
            a.nickname = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
            a.regPath = "PMANG";
            // A guest signing up brings its games into the new account.
            List<Long> merged = mergeGuest(s, r, a);
            device(s, r);
            Map<String, Object> result = loginResult(s, a, r);
            if (!merged.isEmpty()) {
                result.put("apps", apps(s, merged));
            }
            return result;
        });
        s.route("POST", "/accounts/2/merge", r -> {
            Account a = checkPassword(s, r, false);
            mergeGuest(s, r, a);
            return loginResult(s, a, r);
        });
        s.route("POST", "/accounts/extern_auto_login", r -> {
            String srl = required(r, "extern_user_srl");
            Account a = byProvider(s, "extern", srl);
            if (a == null) {
                a = newAccount(s);
                a.provider = "extern";
                a.providerUserId = srl;
                a.regPath = "EXTERN";
            }
            if (r.params.get("extern_nickname") != null) a.nickname = r.params.get("extern_nickname");
            if (r.params.get("extern_profile_img_url") != null) a.profileImgUrl = r.params.get("extern_profile_img_url");
            return loginResult(s, a, r);
        });

        // ---- logout, unregister, auth ids, password reset
        s.route("POST", "/accounts/logout", r -> {
            me(s, r);
            tokens(s).remove(r.headers.get("access_token"));
            return true;
        });
        s.route("POST", "/accounts/unregister/1/anonymous", r -> {
            Account a = me(s, r);
            if (!a.anonymous) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "not a guest");
            }
            remove(s, a);
            return true;
        });
        s.route("POST", "/members/pmang/authids/v2", r -> {
            Account a = me(s, r);
            Map<String, Object> info = new LinkedHashMap<>();
            a.resetToken = UUID.randomUUID().toString();
            List<Map<String, Object>> ids = new ArrayList<>();
            if (a.ci != null) {
                for (Account other : accounts(s).values()) {
                    if (a.ci.equals(other.ci) && !other.anonymous) {
                        Map<String, Object> id = new LinkedHashMap<>();
                        id.put("sns_cd", snsCd(other));
                        id.put("pmang_id", other.email);
                        id.put("account_srl", other.id);
                        ids.add(id);
                    }
                }
            }
            int limit = (Integer) s.state.getOrDefault(LIMIT_COUNT, 3);
            info.put("token", a.resetToken);
            info.put("pmangids", ids);
            info.put("limit_count", limit);
            info.put("ci_status", a.ci == null || ids.size() <= limit ? "OK" : "EXCEEDED");
            info.put("require_adult_auth", Boolean.TRUE.equals(s.state.get(REQUIRE_ADULT_AUTH)) && !a.adult);
            return info;
        });
        s.route("POST", "/accounts/reset_password", r -> {
            Account a = me(s, r);
            if (a.resetToken == null || !a.resetToken.equals(r.params.get("token"))) {
                throw new PlatformServer.ApiError("107", "token expired");
            }
            Account target = byEmail(s, r.params.get("email"));
            if (target == null || a.ci == null || !a.ci.equals(target.ci)) {
                return false;
            }
            target.password = required(r, "passwd");
            target.wrongPassword = 0;
            a.resetToken = null;
            return true;
        });

        // ---- phone, friends, contacts
        s.route("GET", "/contact/phone/auth_code", r -> {
            Account a = me(s, r);
            a.pendingPhone = required(r, "phone_number");
            a.phoneCode = Integer.toString(1000 + (int) (Math.random() * 9000));
            return true;
        });
        s.route("POST", "/contact/phone/verify_auth_code", r -> {
            Account a = me(s, r);
            if (a.phoneCode == null || !a.phoneCode.equals(r.params.get("code"))) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "인증번호가 올바르지 않습니다.");
            }
            a.phoneCode = null;
            a.phone = a.pendingPhone;
            a.friendMapping = true;
            return 1;
        });
        s.route("POST", "/friends/delete", r -> {
            Account a = me(s, r);
            if ("true".equals(r.params.get("delete_pp"))) a.ppFriends = false;
            if ("true".equals(r.params.get("delete_contact"))) a.contactFriends = false;
            return true;
        });
        s.route("POST", "/contact/friends/restore", r -> {
            me(s, r).contactFriends = true;
            return true;
        });
        s.route("POST", "/contact/import", r -> {
            Account a = me(s, r);
            long count = 0;
            String data = r.params.get("data");
            if ("true".equals(r.params.get("upload")) && data != null && !data.isEmpty()) {
                byte[] raw = Base64.getDecoder().decode(data);
                if ("true".equals(r.params.get("compressed"))) {
                    raw = gunzip(raw);
                }
                JsonElement contacts = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                count = contacts.getAsJsonObject().getAsJsonArray("contacts").size();
                a.contactFriends = count > 0 || a.contactFriends;
            }
            a.refreshDt = new Date();
            return count;
        });
        s.route("GET", "/contact/use_friend_mapping/status", r -> me(s, r).friendMapping);
        s.route("POST", "/contact/phone/register/udid", r -> {
            Account a = me(s, r);
            a.friendMapping = "true".equals(r.params.get("use_yn"));
            return true;
        });
        s.route("POST", "/contact/invitations/(\\d+)/message", r -> {
            Account a = accounts(s).get(Long.parseLong(required(r, "member_id")));
            Object title = appInfo(s, Long.parseLong(r.match.group(1))).get("app_title");
            String from = a == null ? "" : a.nickname + " 님이 ";
            String text = "true".equals(r.params.get("is_review")) ? from + title + " 리뷰를 남겨 주세요!"
                    : from + title + "에 초대했습니다! (" + r.params.get("sns_cd") + ", " + r.params.get("pg_code") + ")";
            return Map.of("message", text);
        });
        s.route("GET", "/members/([^/]+)/apps", r -> {
            Account a = "@self".equals(r.match.group(1)) ? me(s, r) : accounts(s).get(Long.parseLong(r.match.group(1)));
            if (a == null) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_MEMBER.code, "unknown member");
            }
            List<Map<String, Object>> all = apps(s, new ArrayList<>(a.apps));
            int start = Integer.parseInt(r.params.getOrDefault("start", "0"));
            int size = Integer.parseInt(r.params.getOrDefault("size", "20"));
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", all.subList(Math.min(start, all.size()), Math.min(start + size, all.size())));
            page.put("total", all.size());
            return page;
        });

        // ---- dashboard
        s.route("GET", "/members/@self", r -> member(me(s, r)));
        s.route("GET", "/friends/check", r -> {
            Account a = me(s, r);
            Map<String, Object> check = new LinkedHashMap<>();
            check.put("exist_contact_friends", a.contactFriends);
            check.put("exist_pp_friends", a.ppFriends);
            return check;
        });
        s.route("GET", "/apps/(\\d+)/publisher", r -> {
            Map<String, Object> app = appInfo(s, Long.parseLong(r.match.group(1)));
            Map<String, Object> publisher = new LinkedHashMap<>();
            publisher.put("publisher_info", app.get("app_title") + " / Brareno Games");
            publisher.put("company_info_link_url", "http://" + s.address() + "/publisher/" + r.match.group(1));
            publisher.put("copy_right", "(c) Brareno Games");
            return publisher;
        });
        // Batch of sub-requests (PPRequestComposite): each one is run against this server with the
        // batch's headers, and its whole response is answered under its key.
        s.route("POST", "/composite", r -> {
            Map<String, Map<String, Object>> requests = PlatformServer.GSON.fromJson(required(r, "requests"),
                    new TypeToken<Map<String, Map<String, Object>>>() { }.getType());
            Map<String, JsonElement> responses = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Object>> e : requests.entrySet()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> params = (Map<String, Object>) e.getValue().get("params");
                responses.put(e.getKey(), JsonParser.parseString(call(s, (String) e.getValue().get("method"),
                        (String) e.getValue().get("path"), params, r.headers)));
            }
            return responses;
        });
        s.route("GET", "/accounts/sns/ssotoken", r -> {
            Account a = me(s, r);
            Map<String, Object> sso = new LinkedHashMap<>();
            sso.put("sso_yn", a.provider != null && !"extern".equals(a.provider) ? "Y" : "N");
            sso.put("provider", a.provider);
            return sso;
        });

        // ---- profile
        s.route("GET", "/members/profile/selectAll", r -> {
            Account a = me(s, r);
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("nickname", a.nickname);
            all.put("gender", a.gender);
            all.put("profile_img_url", a.profileImgUrl);
            all.put("area", area(a));
            return all;
        });
        s.route("GET", "/members/profile/nickname/select", r -> Map.of("nickname", String.valueOf(me(s, r).nickname)));
        s.route("POST", "/members/profile/nickname/update", r -> {
            me(s, r).nickname = required(r, "nickname");
            return true;
        });
        s.route("GET", "/members/profile/gender/select", r -> {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("gender", me(s, r).gender);
            return g;
        });
        s.route("POST", "/members/profile/gender/update", r -> {
            String gender = required(r, "gender");
            if (!"M".equals(gender) && !"F".equals(gender)) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "gender must be M or F");
            }
            me(s, r).gender = gender;
            return true;
        });
        s.route("GET", "/members/profile/geo/list", r -> {
            me(s, r);
            int depth = Integer.parseInt(required(r, "depth"));
            long code = Long.parseLong(r.params.getOrDefault("code", "0"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] area : AREAS) {
                long areaCode = (Long) area[0];
                if (depth == 1 ? areaCode < 100 : areaCode / 100 == code) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("code", areaCode);
                    item.put("name", area[1]);
                    list.add(item);
                }
            }
            return list;
        });
        s.route("GET", "/members/profile/geo/select", r -> area(me(s, r)));
        s.route("POST", "/members/profile/geo/update", r -> {
            Account a = me(s, r);
            long district = Long.parseLong(required(r, "district_srl"));
            long county = Long.parseLong(required(r, "county_srl"));
            if (areaName(district) == null || areaName(county) == null || county / 100 != district) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "unknown area");
            }
            a.districtSrl = district;
            a.countySrl = county;
            return true;
        });
        s.route("GET", "/members/profile/imgs", r -> {
            List<String> urls = new ArrayList<>();
            for (int i = 1; i <= 3; i++) urls.add("http://" + s.address() + "/resource/profile/default_" + i + ".png");
            return urls;
        });
        s.route("POST", "/members/profile/img/url", r -> {
            me(s, r).profileImgUrl = required(r, "url");
            return true;
        });
        s.route("POST", "/accounts/profile/2/update", r -> {
            Account a = me(s, r);
            String format = required(r, "format");
            if (!new String(r.body, StandardCharsets.ISO_8859_1).contains("name=\"file\"")) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "file required");
            }
            a.profileImgUrl = "http://" + s.address() + "/resource/profile/" + a.id + "_" + System.currentTimeMillis()
                    + "." + format.toLowerCase(Locale.ENGLISH);
            return Map.of("profile_img_url", a.profileImgUrl);
        });

        // ---- SNS accounts (provider_client_id is the user's id at the provider)
        s.route("POST", "/accounts/sns/gpmoauth/authorize", r -> {
            String provider = required(r, "provider");
            String userId = required(r, "provider_client_id");
            Account a = byProvider(s, provider, userId);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("provider_access_token", r.params.get("provider_access_token"));
            result.put("provider_refresh_token", r.params.get("provider_refresh_token"));
            result.put("offline", r.params.get("offline"));
            if (a == null) {
                result.put("mode", "register");
            } else {
                String code = UUID.randomUUID().toString();
                codes(s).put(code, a.id);
                result.put("mode", "login");
                result.put("account_srl", Long.toString(a.id));
                result.put("code", code);
                result.put("userid", a.email);
            }
            return result;
        });
        s.route("POST", "/accounts/sns/register", r -> snsAccount(s, r));
        s.route("POST", "/accounts/sns/ssotoken", r -> snsAccount(s, r));
        s.route("POST", "/accounts/sns/login/sso", r -> {
            Account a = checkPassword(s, r, false);
            a.provider = required(r, "provider");
            a.providerUserId = required(r, "provider_client_id");
            return loginResult(s, a, r);
        });
        s.route("POST", "/accounts/login/code", r -> {
            Long id = codes(s).remove(required(r, "code"));
            if (id == null || !Long.toString(id).equals(r.params.get("account_srl")) || accounts(s).get(id) == null) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_MEMBER.code, "invalid code");
            }
            Account a = accounts(s).get(id);
            if ("Y".equals(r.params.get("merge_yn"))) {
                mergeGuest(s, r, a);
            }
            return loginResult(s, a, r);
        });

        // ---- external platform accounts
        s.route("POST", "/accounts/extern/([^/]+)/1/login", r -> {
            String provider = r.match.group(1);
            String srl = required(r, "provider_user_srl");
            required(r, "provider_access_token");
            Account a = byProvider(s, provider, srl);
            if (a == null) {
                a = newAccount(s);
                a.provider = provider;
                a.providerUserId = srl;
                a.regPath = provider;
                a.nickname = provider + "_" + srl;
            }
            if (r.params.get("ci") != null && !r.params.get("ci").isEmpty()) {
                a.ci = r.params.get("ci");
                a.adult = true;
                a.cert = true;
            }
            return loginResult(s, a, r);
        });
        s.route("POST", "/accounts/extern/([^/]+)/1/(logout|unregister|revoke)", r -> {
            Account a = me(s, r);
            if (!r.match.group(1).equals(a.provider)) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "not a " + r.match.group(1) + " account");
            }
            // A revoke unlinks the external account; the session goes on, as the SDK keeps it
            if (!"revoke".equals(r.match.group(2))) {
                tokens(s).remove(r.headers.get("access_token"));
            }
            if ("unregister".equals(r.match.group(2))) {
                remove(s, a);
            } else if ("revoke".equals(r.match.group(2))) {
                a.provider = null;
                a.providerUserId = null;
            }
            return true;
        });

        // ---- person certification pages
        s.route("POST", "/auth/adult_auth_step0", r -> {
            Account a = me(s, r);
            String base = "http://" + s.address() + "/auth/";
            return new PlatformServer.Raw(200, HTML, "<html><body><h1>본인 인증</h1>"
                    + "<form method='GET' action='" + base + "adult_auth_confirm'>"
                    + "<input type='hidden' name='access_token' value='" + token(r) + "'/>"
                    + "<input name='name'/><input name='birth'/><input id='phoneNo' name='phone'/>"
                    + "<button type='submit'>인증</button></form>"
                    + "<a href='" + base + "adult_auth_close?close=true&result=ERR&error=dismiss'>취소</a>"
                    + "<p>" + a.id + " / " + r.params.get("when") + "</p></body></html>");
        });
        s.route("GET", "/auth/adult_auth_confirm", r -> {
            Account a = me(s, r);
            String name = required(r, "name");
            String birth = required(r, "birth");
            a.ci = "CI-" + Integer.toHexString((name + "/" + birth).hashCode());
            a.adult = true;
            a.cert = true;
            String close = "http://" + s.address() + "/auth/adult_auth_close?close=true&result=OK&certinfo="
                    + URLEncoder.encode(Base64.getEncoder().encodeToString(a.ci.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            return new PlatformServer.Raw(200, HTML, "<html><body><script>location.href='" + close + "';</script></body></html>");
        });
        s.route("GET", "/auth/adult_auth_close", r -> new PlatformServer.Raw(200, HTML, "<html><body></body></html>"));
    }

    // ---- areas: districts (two-digit codes) and their counties (district code * 100 + n)
    private static final Object[][] AREAS = {
            {11L, "강남구"}, {1101L, "신사동"}, {1102L, "역삼동"},
            {12L, "마포구"}, {1201L, "합정동"}, {1202L, "서교동"},
    };

    private static String areaName(long code) {
        for (Object[] area : AREAS) {
            if ((Long) area[0] == code) return (String) area[1];
        }
        return null;
    }

    private static Map<String, Object> area(Account a) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("district_srl", a.districtSrl);
        area.put("district_name", areaName(a.districtSrl));
        area.put("county_srl", a.countySrl);
        area.put("county_name", areaName(a.countySrl));
        return area;
    }

    // ---- helpers

    private static Object passwordLogin(PlatformServer s, PlatformServer.Request r, boolean captcha) throws Exception {
        Account a = checkPassword(s, r, captcha);
        // Logging in to an account while a guest session is held needs the merge confirmed first.
        Account guest = account(s, r.headers.get("access_token"));
        if (guest != null && guest.anonymous && !guest.apps.isEmpty()) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("nickname", a.nickname);
            params.put("apps", PlatformServer.GSON.toJson(apps(s, new ArrayList<>(guest.apps))));
            return errorEnvelope(s, ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code, "merge required", params);
        }
        device(s, r);
        return loginResult(s, a, r);
    }

    /**
     * Email + passwd check with the wrong-password count: past MAX_WRONG_PASSWORD only the captcha
     * login (with the captcha last shown for that email) is accepted.
     */
    private static Account checkPassword(PlatformServer s, PlatformServer.Request r, boolean captcha) throws PlatformServer.ApiError {
        Account a = byEmail(s, r.params.get("email"));
        if (a == null) {
            a = byEmail(s, r.params.get("username"));
        }
        if (a == null && r.params.get("username") != null) {
            try {
                a = accounts(s).get(Long.parseLong(r.params.get("username")));
            } catch (NumberFormatException ignored) {
            }
        }
        if (a == null || a.password == null) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_MEMBER.code, "이메일 또는 비밀번호가 올바르지 않습니다.");
        }
        if (captcha) {
            if (a.captcha == null || !a.captcha.equals(r.params.get("captcha"))) {
                a.captcha = null;
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "자동입력 방지 문자가 올바르지 않습니다.");
            }
            a.captcha = null;
        } else if (a.wrongPassword >= MAX_WRONG_PASSWORD) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code, "비밀번호 오류 횟수를 넘었습니다.");
        }
        if (!a.password.equals(r.params.get("passwd"))) {
            a.wrongPassword++;
            if (!captcha && a.wrongPassword >= MAX_WRONG_PASSWORD) {
                throw new PlatformServer.ApiError(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code, "비밀번호 오류 횟수를 넘었습니다.");
            }
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_MEMBER.code, "이메일 또는 비밀번호가 올바르지 않습니다.");
        }
        a.wrongPassword = 0;
        return a;
    }

    private static Object snsAccount(PlatformServer s, PlatformServer.Request r) throws Exception {
        String provider = required(r, "provider");
        String userId = required(r, "provider_client_id");
        required(r, "provider_access_token");
        Account a = byProvider(s, provider, userId);
        if (a == null) {
            a = newAccount(s);
            a.provider = provider;
            a.providerUserId = userId;
            a.regPath = "nopenid".equals(provider) ? "naver" : provider;
            a.nickname = provider + "_" + userId;
        }
        return loginResult(s, a, r);
    }

    /** Moves the games of the guest holding the request's access token into a; the guest is removed. */
    private static List<Long> mergeGuest(PlatformServer s, PlatformServer.Request r, Account a) {
        Account guest = account(s, r.headers.get("access_token"));
        List<Long> merged = new ArrayList<>();
        if (guest != null && guest.anonymous && guest != a) {
            merged.addAll(guest.apps);
            a.apps.addAll(guest.apps);
            remove(s, guest);
        }
        return merged;
    }

    /** Issues a new access token for a; the app of the request becomes one of the account's games. */
    private static Map<String, Object> loginResult(PlatformServer s, Account a, PlatformServer.Request r) {
        String appId = r.params.get("app_id");
        if (appId != null && !appId.isEmpty()) {
            a.apps.add(Long.parseLong(appId));
        }
        String token = "at-" + a.id + "-" + UUID.randomUUID().toString().substring(0, 8);
        tokens(s).put(token, a.id);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("access_token", token);
        result.put("member", member(a));
        @SuppressWarnings("unchecked")
        Map<String, Object> cert = (Map<String, Object>) s.state.get(PERSON_CERT);
        Map<String, Object> personCert = new LinkedHashMap<>();
        if (cert != null && !a.cert && !a.anonymous) {
            personCert.putAll(cert);
        } else {
            personCert.put("reg_yn", "N");
        }
        personCert.put("ci_yn", a.ci != null ? "Y" : "N");
        result.put("person_cert", personCert);
        result.put("require_adult_auth", Boolean.TRUE.equals(s.state.get(REQUIRE_ADULT_AUTH)) && !a.adult);
        result.put("contact_require_phone_auth_confirm", a.friendMapping);
        return result;
    }

    private static Map<String, Object> member(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("member_id", a.id);
        m.put("email", a.email);
        m.put("nickname", a.nickname);
        m.put("profile_img_url", a.profileImgUrl);
        m.put("anonymous_yn", a.anonymous ? "Y" : "N");
        m.put("adult_auth_yn", a.adult ? "Y" : "N");
        m.put("reg_path", a.regPath);
        if (a.phone != null || a.refreshDt != null) {
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("phone_number", a.phone);
            contact.put("refresh_dt", a.refreshDt == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(a.refreshDt));
            m.put("contact", contact);
        }
        return m;
    }

    private static String snsCd(Account a) {
        if (a.provider == null) return "PMANG";
        switch (a.provider) {
            case "facebook": return "FB";
            case "google": return "GOOGLE";
            case "nopenid": return "NAVER";
            default: return a.provider.toUpperCase(Locale.ENGLISH);
        }
    }

    /** The error envelope with error_params (ApiError carries none). */
    private static PlatformServer.Raw errorEnvelope(PlatformServer s, String code, String message, Map<String, Object> params) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("result_code", code);
        env.put("result_msg", message);
        env.put("error_params", params);
        env.put("error_host", s.address());
        env.put("error_timestamp", String.valueOf(System.currentTimeMillis()));
        env.put("error_message", message);
        env.put("error_message_detail", message);
        return new PlatformServer.Raw(200, "application/json; charset=utf-8", PlatformServer.GSON.toJson(env));
    }

    /** Adds an account created in a test (email login with this password). */
    public static Account addAccount(PlatformServer s, String email, String password, String nickname) {
        Account a = newAccount(s);
        a.email = email;
        a.password = password;
        a.nickname = nickname;
        a.regPath = "PMANG";
        return a;
    }

    public static Account byEmail(PlatformServer s, String email) {
        if (email == null) return null;
        for (Account a : accounts(s).values()) {
            if (email.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    /** The account an access token was issued to, or null. */
    public static Account account(PlatformServer s, String token) {
        Long id = token == null ? null : tokens(s).get(token);
        return id == null ? null : accounts(s).get(id);
    }

    private static Account byProvider(PlatformServer s, String provider, String userId) {
        for (Account a : accounts(s).values()) {
            if (provider.equals(a.provider) && userId.equals(a.providerUserId)) return a;
        }
        return null;
    }

    /** The access token a request came with: its header, else its param. */
    static String token(PlatformServer.Request r) {
        String token = r.headers.get("access_token");
        return token == null || token.isEmpty() ? r.params.get("access_token") : token;
    }

    private static Account me(PlatformServer s, PlatformServer.Request r) throws PlatformServer.ApiError {
        Account a = account(s, token(r));
        if (a == null) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code, "invalid access token");
        }
        return a;
    }

    private static Account newAccount(PlatformServer s) {
        Account a = new Account(((AtomicLong) s.state.get(NEXT_ID)).incrementAndGet());
        accounts(s).put(a.id, a);
        return a;
    }

    private static void remove(PlatformServer s, Account a) {
        accounts(s).remove(a.id);
        tokens(s).values().removeIf(id -> id == a.id);
    }

    private static void device(PlatformServer s, PlatformServer.Request r) {
        String adid = r.params.get("adid");
        if (adid != null && !adid.isEmpty()) devices(s).add("adid:" + adid);
    }

    private static Map<String, Object> appInfo(PlatformServer s, long appId) {
        @SuppressWarnings("unchecked")
        Map<Long, Map<String, Object>> apps = (Map<Long, Map<String, Object>>) s.state.get(CoreRoutes.APPS);
        Map<String, Object> app = apps == null ? null : apps.get(appId);
        if (app == null) {
            app = new LinkedHashMap<>();
            app.put("app_title", "App " + appId);
        }
        return app;
    }

    private static List<Map<String, Object>> apps(PlatformServer s, List<Long> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Long id : ids) {
            Map<String, Object> info = appInfo(s, id);
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("app_id", id);
            app.put("app_title", info.get("app_title"));
            app.put("image_url", info.get("image_url"));
            list.add(app);
        }
        return list;
    }

    private static String required(PlatformServer.Request r, String name) throws PlatformServer.ApiError {
        String value = r.params.get(name);
        if (value == null || value.isEmpty()) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, name + " required");
        }
        return value;
    }

    /** One sub-request of a batch, sent to this server over HTTP; returns the response body. */
    private static String call(PlatformServer s, String method, String path, Map<String, Object> params,
                               Map<String, String> headers) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> p : params.entrySet()) {
                if (p.getValue() == null) continue;
                if (form.length() > 0) form.append('&');
                Object v = p.getValue();
                String text = v instanceof Double && (Double) v == Math.rint((Double) v) ? Long.toString(((Double) v).longValue()) : v.toString();
                form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
            }
        }
        boolean get = "GET".equalsIgnoreCase(method);
        URL url = new URL("http://" + s.address() + path + (get && form.length() > 0 ? "?" + form : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            String k = h.getKey();
            if (k.equalsIgnoreCase("Content-Length") || k.equalsIgnoreCase("Host") || k.equalsIgnoreCase("Accept-Encoding")
                    || k.equalsIgnoreCase("Connection") || k.equalsIgnoreCase("Transfer-encoding")) continue;
            c.setRequestProperty(k, h.getValue());
        }
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<Long, Account> accounts(PlatformServer s) {
        return (Map<Long, Account>) s.state.get(ACCOUNTS);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> tokens(PlatformServer s) {
        return (Map<String, Long>) s.state.get(TOKENS);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> codes(PlatformServer s) {
        return (Map<String, Long>) s.state.get(CODES);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> devices(PlatformServer s) {
        return (Set<String>) s.state.get(DEVICES);
    }
}
