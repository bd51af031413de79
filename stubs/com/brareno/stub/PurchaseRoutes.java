// Stand-in for the P+ platform server's purchase paths (not the real service): pay-possible check,
// store payloads, verification and finish, for Google Play (/market/v3) and ONE store (/onestore/v2).
// In-memory state of PlatformServer:
//   "purchase.products"   Map<String inappId, String type>: the app's products ("consumable" or
//                         "subscription"); a test registers them with putProduct
//   "purchase.payments"   Map<String tid, Payment>: payloads issued, keyed by tid (= pay id)
// Verification checks what it is sent against the payload it issued and against StoreLedger (what the
// store itself reported): a purchase the store never reported, or one changed on the way, fails.
// The member of a request is the account its access token was issued to (MemberRoutes).
package com.brareno.stub;

import com.brareno.network.exception.model.ErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PurchaseRoutes {

    static final String PRODUCTS = "purchase.products";
    static final String PAYMENTS = "purchase.payments";

    // Result codes the client knows (purchase.exception.model.PayErrorCode).
    static final String PAY_NOT_FIRST = "20023";
    static final String PAY_INVALID_PAY_ID = "20002";

    /** One payload the server issued, and what became of it. */
    static final class Payment {
        final String tid, store, productId, type, member, developerPayload, userPayload;
        volatile String storeId;        // purchase token / txid once verified
        volatile String state = "ISSUED";   // ISSUED -> VERIFIED -> FINISHED (ONE store: once verified)

        Payment(String tid, String store, String productId, String type, String member, String developerPayload, String userPayload) {
            this.tid = tid;
            this.store = store;
            this.productId = productId;
            this.type = type;
            this.member = member;
            this.developerPayload = developerPayload;
            this.userPayload = userPayload;
        }
    }

    private PurchaseRoutes() {
    }

    /** Registers a product of the app: type "consumable" or "subscription". */
    public static void putProduct(PlatformServer s, String inappId, String type) {
        products(s).put(inappId, type);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> products(PlatformServer s) {
        return (Map<String, String>) s.state.computeIfAbsent(PRODUCTS, k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Payment> payments(PlatformServer s) {
        return (Map<String, Payment>) s.state.computeIfAbsent(PAYMENTS, k -> new ConcurrentHashMap<String, Payment>());
    }

    static void register(final PlatformServer s) {
        s.route("POST", "/pay/possible", r -> possible(s, r, false));
        s.route("POST", "/pay/possible/kakao", r -> possible(s, r, true));
        s.route("POST", "/market/v3/sid/([^/]+)/payload", r -> payload(s, r, StoreLedger.GOOGLEPLAY));
        s.route("POST", "/onestore/v2/sid/([^/]+)/payload", r -> payload(s, r, StoreLedger.ONESTORE));
        s.route("POST", "/market/v3/verify", r -> verifyGoogle(s, r));
        s.route("POST", "/onestore/v2/verify", r -> verifyOnestore(s, r));
        s.route("POST", "/market/v3/finish", r -> finish(s, r));
    }

    /** The member id (as text) of the account the request's access token was issued to. */
    private static String member(PlatformServer s, PlatformServer.Request r) throws PlatformServer.ApiError {
        MemberRoutes.Account account = MemberRoutes.account(s, r.headers.get("access_token"));
        if (account == null) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code, "invalid access token");
        }
        return String.valueOf(account.id);
    }

    private static String required(PlatformServer.Request r, String name) throws PlatformServer.ApiError {
        String value = r.params.get(name);
        if (value == null || value.isEmpty()) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, name + " required");
        }
        return value;
    }

    private static String product(PlatformServer s, String inappId) throws PlatformServer.ApiError {
        String type = products(s).get(inappId);
        if (type == null) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "unknown inapp_id " + inappId);
        }
        return type;
    }

    /** An error envelope with error_params, which PlatformServer.ApiError does not carry. */
    private static PlatformServer.Raw error(PlatformServer s, String code, String message, Map<String, Object> params) {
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

    private static Object possible(PlatformServer s, PlatformServer.Request r, boolean kakao) throws PlatformServer.ApiError {
        String member = member(s, r);
        String inappId = required(r, "inapp_id");
        if (kakao) {
            required(r, "ci");
            required(r, "ci_issue_date");
        }
        String type = product(s, inappId);
        if ("Y".equals(r.params.get("check_first_yn"))) {
            for (Payment p : payments(s).values()) {
                if (p.member.equals(member) && p.productId.equals(inappId) && !"ISSUED".equals(p.state)) {
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("product_type", type);
                    return error(s, PAY_NOT_FIRST, "first-purchase item already bought", params);
                }
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("product_type", type);
        return value;
    }

    private static Object payload(PlatformServer s, PlatformServer.Request r, String store) throws PlatformServer.ApiError {
        String member = member(s, r);
        String inappId = r.match.group(1);
        String type = product(s, inappId);
        String tid = required(r, "tid");
        String developerPayload = UUID.randomUUID().toString().replace("-", "");
        Payment payment = new Payment(tid, store, inappId, type, member, developerPayload, r.params.get("userPayload"));
        if (payments(s).putIfAbsent(tid, payment) != null) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "tid already used");
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("tid", tid);
        value.put("product_id", inappId);
        value.put("product_type", "subscription".equals(type) ? "subs" : "inapp");
        value.put("developer_payload", developerPayload);
        value.put("user_payload", payment.userPayload);
        return value;
    }

    /** The IAPResult for one purchase; result is false unless every check passed. */
    private static Map<String, Object> result(Payment payment, String member, boolean reported, String productId, String storeId,
                                              String orderId, long time) {
        Map<String, Object> v = new LinkedHashMap<>();
        boolean ok = reported && payment != null && payment.productId.equals(productId)
                && (payment.storeId == null || payment.storeId.equals(storeId));
        v.put("product_id", productId);
        v.put("order_id", orderId);
        v.put("time", time);
        v.put("is_canceled", false);
        v.put("error", !ok);
        v.put("wrong_member", 0);
        v.put("is_effected", false);
        if (payment != null) {
            v.put("pay_id", payment.tid);
            v.put("product_type", "subscription".equals(payment.type) ? "subs" : "inapp");
            v.put("developer_payload", payment.developerPayload);
            v.put("user_payload", payment.userPayload);
        }
        if (ok && !payment.member.equals(member)) {
            // The purchase is another member's: not verified for this one.
            v.put("wrong_member", Long.parseLong(payment.member));
            ok = false;
        } else if (ok) {
            synchronized (payment) {
                v.put("is_effected", "FINISHED".equals(payment.state));
                payment.storeId = storeId;
                if ("ISSUED".equals(payment.state)) {
                    payment.state = "VERIFIED";
                }
            }
        }
        v.put("result", ok);
        return v;
    }

    private static List<JSONObject> asList(String json) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        if (json.trim().startsWith("[")) {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
        } else {
            list.add(new JSONObject(json));
        }
        return list;
    }

    /** Same purchase as the store reported: every field but the acknowledged flag, which changes later. */
    private static boolean sameAsReported(JSONObject sent, JSONObject reported) {
        if (sent.length() - (sent.has("acknowledged") ? 1 : 0) != reported.length() - (reported.has("acknowledged") ? 1 : 0)) {
            return false;
        }
        for (Iterator<String> keys = reported.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"acknowledged".equals(key) && !String.valueOf(reported.opt(key)).equals(String.valueOf(sent.opt(key)))) {
                return false;
            }
        }
        return true;
    }

    private static Object verifyGoogle(PlatformServer s, PlatformServer.Request r) throws Exception {
        String member = member(s, r);
        List<JSONObject> purchases;
        try {
            purchases = asList(required(r, "signedData"));
        } catch (PlatformServer.ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "signedData is not purchase JSON");
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            String token = purchase.optString("purchaseToken", null);
            String reportedJson = StoreLedger.lookup(StoreLedger.GOOGLEPLAY, token);
            boolean reported = reportedJson != null && sameAsReported(purchase, new JSONObject(reportedJson))
                    && purchase.optInt("purchaseState", -1) == 0;
            Payment payment = payments(s).get(purchase.optString("obfuscatedProfileId", ""));
            if (payment != null && (!StoreLedger.GOOGLEPLAY.equals(payment.store)
                    || !payment.developerPayload.equals(purchase.optString("obfuscatedAccountId")))) {
                reported = false;
            }
            Map<String, Object> v = result(payment, member, reported, purchase.optString("productId", null), token,
                    purchase.optString("orderId", null), purchase.optLong("purchaseTime"));
            v.put("purchase_token", token);
            v.put("google_purchase_token", token);
            results.add(v);
        }
        return results;
    }

    private static Object verifyOnestore(PlatformServer s, PlatformServer.Request r) throws Exception {
        String member = member(s, r);
        String appId = required(r, "onestore_app_id");
        JSONArray items;
        try {
            items = new JSONArray(required(r, "signed_data"));
        } catch (PlatformServer.ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new PlatformServer.ApiError(ErrorCode.API_ERR_CONDITION.code, "signed_data is not a JSON array");
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String txid = item.optString("tx_id", null);
            String payId = item.optString("pay_id", "");
            String inappId = item.optString("inapp_id", null);
            String reportedJson = StoreLedger.lookup(StoreLedger.ONESTORE, txid);
            boolean reported = false;
            if (reportedJson != null) {
                JSONObject rep = new JSONObject(reportedJson);
                reported = rep.optString("receipt").equals(item.optString("receipt"))
                        && rep.optString("productId").equals(inappId)
                        && rep.optString("developerPayload").equals(payId)
                        && rep.optString("appId").equals(appId);
            }
            Payment payment = payments(s).get(payId);
            if (payment != null && (!StoreLedger.ONESTORE.equals(payment.store)
                    || !("subscription".equals(payment.type) ? "subs" : "inapp").equals(item.optString("product_type")))) {
                reported = false;
            }
            Map<String, Object> v = result(payment, member, reported, inappId, txid, txid, item.optLong("pay_dt"));
            // ONE store has no finish call: what the server verified is delivered, effected from then on
            if (Boolean.TRUE.equals(v.get("result"))) {
                payment.state = "FINISHED";
            }
            results.add(v);
        }
        return results;
    }

    private static Object finish(PlatformServer s, PlatformServer.Request r) throws PlatformServer.ApiError {
        String member = member(s, r);
        Payment payment = payments(s).get(required(r, "pay_id"));
        if (payment == null || !payment.member.equals(member) || "ISSUED".equals(payment.state)) {
            throw new PlatformServer.ApiError(PAY_INVALID_PAY_ID, "invalid pay_id");
        }
        payment.state = "FINISHED";
        return Boolean.TRUE;
    }
}
