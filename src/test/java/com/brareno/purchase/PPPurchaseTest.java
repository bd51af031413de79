/*
 * Drives purchases through PPSdk.Purchase() using Google Play and ONE store billing clients, whose
 * static paymentHook decides whether a payment completes, against a PlatformServer holding
 * products, members and payments. setUp resets the SDK, starts the server with the consumable
 * gem_100 and the subscription vip_month, applies app and network config aimed at the server, and
 * logs in as a@test. tearDown clears both hooks, consumes any purchases left behind, and stops the
 * server. Each call blocks in Result.await, which pumps the main looper and confirms each
 * PPConfirmDialog it sees, so a test can check both the outcome and the text shown.
 */
package com.brareno.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brareno.CommerceTestSupport;
import com.brareno.CoreTestSupport;
import com.brareno.PPLoginCallback;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.app.PPAppConfig;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPConfirmDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetworkConfig;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;
import com.brareno.stub.MemberRoutes;
import com.brareno.stub.PlatformServer;
import com.brareno.stub.PurchaseRoutes;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * Purchases through PPSdk.Purchase() against the billing stand-ins and the platform server
 * stand-in. The stand-ins are unpaid unless a test assigns their paymentHook.
 */
@RunWith(RobolectricTestRunner.class)
public class PPPurchaseTest {

    private PlatformServer server;
    private Activity activity;

    /** Records the outcome; dialogs shown meanwhile are confirmed and their text kept. */
    private static class Result<T> extends PPCallback<T> {
        /**
         * Volatile, so a write from a callback on another thread is seen by the polling loop in
         * await.
         */
        volatile boolean done;
        T value;
        PPException error;
        /**
         * Holds the message of the last confirm dialog clicked, and stays null when none appeared.
         */
        String dialog;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onFail(PPException e) {
            error = e;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            // Waits at most 15 seconds, then fails with "no result" if neither callback has run.
            long end = System.currentTimeMillis() + 15000;
            while (!done && System.currentTimeMillis() < end) {
                // Idling the main looper runs the callbacks and dialog shows posted to it. Under
                // Robolectric they would not run otherwise.
                shadowOf(Looper.getMainLooper()).idle();
                Dialog d = ShadowDialog.getLatestDialog();
                // The isShowing check skips a dialog that is already dismissed, since
                // getLatestDialog keeps returning it. The message is read before the positive
                // click lets the flow continue.
                if (d instanceof PPConfirmDialog && d.isShowing()) {
                    dialog = ((PPConfirmDialog) d).mMessage;
                    ((PPConfirmDialog) d).btnPositive.performClick();
                }
                // Briefly yields so that work on other threads can progress between looper passes.
                Thread.sleep(5);
            }
            assertTrue("no result", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Resetting first keeps config and login from an earlier test out of this one.
        CoreTestSupport.resetSdk();
        server = PlatformServer.start();
        PurchaseRoutes.putProduct(server, "gem_100", "consumable");
        PurchaseRoutes.putProduct(server, "vip_month", "subscription");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PPAppConfig.Builder().setAppId(7).setAppKey("key").setAppSecret("secret").build().apply();
        // Selects the LOCAL API server, with its address set to the test server's address.
        new PPNetworkConfig.Builder().setApiServer(PPApiServer.LOCAL).setDevApiServerAddress(server.address()).build().apply();
        login("token-A", "a@test");
    }

    @After
    public void tearDown() {
        // The hooks are static, so clearing them stops one test's payment behaviour from leaking
        // into the next.
        BillingClient.paymentHook = null;
        PurchaseClient.paymentHook = null;
        consumeAll();
        server.stop();
    }

    /** The store stand-ins keep purchases for the whole process: consume what a test left. */
    private void consumeAll() {
        // Connects the Google client, then queries INAPP and SUBS and consumes each purchase by
        // its token. The ONE store client below does the same for INAPP and AUTO. Errors are
        // ignored.
        final BillingClient google = BillingClient.newBuilder(activity).setListener((r, p) -> { }).enablePendingPurchases().build();
        google.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                for (String type : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
                    google.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (r, list) -> {
                        for (com.android.billingclient.api.Purchase p : list) {
                            google.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r2, t) -> { });
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        final PurchaseClient one = new PurchaseClient(activity, "OA00712345");
        for (String type : new String[]{PurchaseClient.ProductType.INAPP, PurchaseClient.ProductType.AUTO}) {
            one.queryPurchasesAsync(type, new PurchaseClient.QueryPurchaseListener() {
                @Override
                public void onSuccess(List<PurchaseData> list, String productType) {
                    for (PurchaseData p : list) {
                        one.consumeAsync(p, new PurchaseClient.ConsumeListener() {
                            @Override
                            public void onSuccess(PurchaseData purchaseData) {
                            }

                            @Override
                            public void onError(IapResult result) {
                            }
                        });
                    }
                }

                @Override
                public void onError(IapResult result) {
                }
            });
        }
        // The connect, query and consume steps are chained callbacks on the main looper, so
        // several idle passes let each stage run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in as an account of the server stand-in (made on first use) with this access token. */
    private void login(String token, String email) {
        CommerceTestSupport.login(server, token, email);
    }

    private static void useStore(PPStore store) {
        // Sets the ONE store app id together with the store. consumeAll's ONE store client uses
        // the same id.
        new PPPurchaseConfig.Builder().setStore(store).setOnestoreAppId("OA00712345").build().apply();
    }

    private Result<IAPResult> purchase(String inappId) throws InterruptedException {
        Result<IAPResult> result = new Result<>();
        PPSdk.Purchase().purchase(activity, inappId, result);
        return result.await();
    }

    private static void payWithBothStores() {
        // Returning an empty JSONObject lets every payment through on both stores. A null hook
        // leaves payments unpaid.
        BillingClient.paymentHook = (productId, type) -> new JSONObject();
        PurchaseClient.paymentHook = (productId, type) -> new JSONObject();
    }

    @Test
    public void unpaidPurchaseEndsCancelledOnBothStores() throws Exception {
        for (PPStore store : new PPStore[]{PPStore.GOOGLEPLAY, PPStore.TSTORE}) {
            useStore(store);
            Result<IAPResult> result = purchase("gem_100");
            // With no paymentHook the payment does not complete, the SDK reports
            // PPCancelException, and no confirm dialog is shown.
            assertTrue(store + ": " + result.error, result.error instanceof PPCancelException);
            assertNull(result.dialog);

            Result<List<IAPResult>> retry = new Result<>();
            PPSdk.Purchase().retryUnfinishedPurchase(activity, retry);
            // Nothing was bought, so there is nothing unfinished to retry.
            assertTrue(retry.await().value.isEmpty());
        }
        // Both got as far as the store payment: each took a payload from the server.
        assertEquals(2, ((Map<?, ?>) server.state.get("purchase.payments")).size());
    }

    /**
     * Paid purchase: verified, blocks a second purchase until finished, then finished and gone. A
     * finished subscription is owned: it is not retried, and buying it again is refused (returned).
     */
    private Result<IAPResult> paidPurchaseVerifiesAndFinishes(PPStore store) throws Exception {
        // Shared by both store tests. It returns the refused repeat of vip_month so the Google
        // test can check that refusal's dialog text.
        useStore(store);
        payWithBothStores();

        Result<IAPResult> result = purchase("gem_100");
        assertNull(String.valueOf(result.error), result.error);
        assertTrue(result.value.getResult());
        assertEquals("gem_100", result.value.getProductId());
        assertEquals(ProductType.CONSUMABLE, result.value.getProductType());
        // The payId is the key that finishPurchase takes.
        String payId = result.value.getPayId();

        // Not yet finished: the store still holds it, so the same item can't be bought again.
        Result<IAPResult> again = purchase("gem_100");
        assertEquals(PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.code, ((PPPurchaseException) again.error).getResultCode());
        // The refusal names the store in use.
        assertEquals(store, ((PPPurchaseException) again.error).getStore());

        Result<Boolean> finish = new Result<>();
        PPSdk.Purchase().finishPurchase(activity, payId, finish);
        assertEquals(Boolean.TRUE, finish.await().value);

        Result<List<IAPResult>> retry = new Result<>();
        PPSdk.Purchase().retryUnfinishedPurchase(activity, retry);
        assertTrue(retry.await().value.isEmpty());
        // Once finished, the consumable can be bought again. This second gem_100 is never
        // finished, which is why retrySub finds exactly one entry.
        assertTrue(purchase("gem_100").value.getResult());

        IAPResult sub = purchase("vip_month").value;
        assertEquals(ProductType.SUBSCRIPTION, sub.getProductType());
        Result<Boolean> finishSub = new Result<>();
        PPSdk.Purchase().finishPurchase(activity, sub.getPayId(), finishSub);
        assertEquals(Boolean.TRUE, finishSub.await().value);
        Result<List<IAPResult>> retrySub = new Result<>();
        PPSdk.Purchase().retryUnfinishedPurchase(activity, retrySub);
        // Only the second gem_100, never finished, is retried
        assertEquals(1, retrySub.await().value.size());
        assertEquals("gem_100", retrySub.value.get(0).getProductId());
        Result<IAPResult> owned = purchase("vip_month");
        // Buying a finished subscription again is refused with API_ERR_PAY_ITEM_ALREADY_OWNED.
        assertEquals(PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code, ((PPPurchaseException) owned.error).getResultCode());
        return owned;
    }

    @Test
    public void paidGooglePurchaseVerifiesAndFinishes() throws Exception {
        Result<IAPResult> again = paidPurchaseVerifiesAndFinishes(PPStore.GOOGLEPLAY);
        // The dialog text is "[" followed by the server name and "]", then the already-owned
        // resource string.
        assertEquals("[" + PPApiServer.LOCAL + "]" + activity.getString(R.string.pp_pay_error_google_already_owned), again.dialog);
    }

    @Test
    public void paidOnestorePurchaseVerifiesAndFinishes() throws Exception {
        paidPurchaseVerifiesAndFinishes(PPStore.TSTORE);
    }

    @Test
    public void retryListenerGetsUnfinishedPurchases() throws Exception {
        useStore(PPStore.GOOGLEPLAY);
        payWithBothStores();
        String payId = purchase("gem_100").value.getPayId();
        BillingClient.paymentHook = null;

        // Each login retries unfinished purchases for the listener (PPPurchaseConfig's default).
        Result<List<IAPResult>> listener = new Result<>();
        PPSdk.setOnRetryPurchaseListener(listener);
        // Calls onSuccess directly with the current login result, which triggers the retry for the
        // listener set just above.
        new PPLoginCallback(activity, null).onSuccess(((PPAuthImpl) PPAuth.Factory.getInstance()).getLoginResult());
        List<IAPResult> unfinished = listener.await().value;
        assertEquals(1, unfinished.size());
        assertEquals(payId, unfinished.get(0).getPayId());
        // getResult being true means the retried purchase was verified.
        assertTrue(unfinished.get(0).getResult());

        // Another member's unfinished purchase is not verified for this one.
        login("token-B", "b@test");
        Result<List<IAPResult>> other = new Result<>();
        PPSdk.Purchase().retryUnfinishedPurchase(activity, other);
        assertTrue(other.await().value.isEmpty());
    }

    @Test
    public void errorsMapToPurchaseErrors() throws Exception {
        // Verify failures name the store in use: a ONE store purchase owned by another member.
        useStore(PPStore.TSTORE);
        payWithBothStores();
        // a@test buys gem_100 on ONE store and never finishes it, so the store still holds it when
        // b@test buys the same item.
        purchase("gem_100");
        login("token-B", "b@test");
        Result<IAPResult> wrong = purchase("gem_100");
        PPPurchaseException e = (PPPurchaseException) wrong.error;
        assertEquals(PPStore.TSTORE, e.getStore());
        assertEquals(PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, e.getResultCode());
        assertEquals(ProductType.CONSUMABLE, e.getProductType());
        // The wrong_member error value carries a@test's member id as a string.
        assertEquals(String.valueOf(MemberRoutes.byEmail(server, "a@test").id), e.getErrorValue().get("wrong_member").getAsString());
        assertEquals("[" + PPApiServer.LOCAL + "]" + activity.getString(R.string.pp_pay_error_wrong_member_consumable), wrong.dialog);

        // Server refusals of the pay-possible check carry the product type from error_params.
        login("token-A", "a@test");
        useStore(PPStore.GOOGLEPLAY);
        Result<IAPResult> first = new Result<>();
        // With the extra true argument, the pay-possible check for a@test, who bought gem_100
        // above, is refused with API_ERR_PAY_NOT_FIRST.
        PPSdk.Purchase().purchase(activity, "gem_100", true, first);
        e = (PPPurchaseException) first.await().error;
        assertEquals(PayErrorCode.API_ERR_PAY_NOT_FIRST.code, e.getResultCode());
        assertEquals(ProductType.CONSUMABLE, e.getProductType());
        assertEquals(PPStore.GOOGLEPLAY, e.getStore());
        Result<IAPResult> unknown = purchase("no_such_item");
        assertEquals(ErrorCode.API_ERR_CONDITION.code, ((PPPurchaseException) unknown.error).getResultCode());
        // An unknown product is refused with API_ERR_CONDITION and carries no product type.
        assertNull(((PPPurchaseException) unknown.error).getProductType());

        // Result codes to text; unknown codes keep the server's message.
        String[][] texts = {
                {PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code, activity.getString(R.string.pp_pay_error_google_already_owned)},
                {PayErrorCode.API_ERR_PAY_VERIFY.code, activity.getString(R.string.pp_pay_error_verify)},
                {GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code, activity.getString(R.string.pp_pay_error_google_billing_unavailable)},
                {GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, activity.getString(R.string.pp_pay_error_google_error)},
                {PayErrorCode.API_ERR_PAY_LIMIT_EXCEED.code, "limit message"},
        };
        // Each code maps to its resource string. API_ERR_PAY_LIMIT_EXCEED has no text of its own,
        // so the last constructor argument, "limit message", is returned.
        for (String[] t : texts) {
            assertEquals(t[0], t[1], PPPurchaseError.getErrorToString(activity,
                    new PPPurchaseException(PPStore.GOOGLEPLAY, t[0], ProductType.SUBSCRIPTION, "x", "limit message")));
        }
        // API_ERR_PAY_WRONG_MEMBER for a SUBSCRIPTION does not give the consumable wording, so the
        // text depends on the product type.
        assertFalse(PPPurchaseError.getErrorToString(activity, new PPPurchaseException(PPStore.GOOGLEPLAY,
                PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, ProductType.SUBSCRIPTION, "x", "m"))
                .equals(activity.getString(R.string.pp_pay_error_wrong_member_consumable)));
    }
}
