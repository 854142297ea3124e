/*
 * Robolectric tests for the Google Play purchase path. purchaseWithJson opens LedoGooglePlayPay
 * with the order as extras, and that page binds the billing service, buys, and POSTs the signed
 * purchase to the order's callback URL. It consumes the item only after a success answer.
 * PaidService stands in for the Play billing binder, and LocalServer answers and records the
 * callback POST. Each test checks whether the page finishes and which tokens were consumed.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.seltator.th.Launch;
import com.seltator.th.MainActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** GameApp.purchaseWithJson through PluginIAP, LedoGooglePlayPay, IabHelper and the callback POST. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
    /**
     * The developerPayload matches the order number "order7", and tok1 is the token each consume
     * call must carry.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"gem60\",\"purchaseToken\":\"tok1\",\"developerPayload\":\"order7\"}";

    /** A billing service that answers paid, as only a test may hand the bind. */
    static class PaidService extends IInAppBillingService.Stub {
        /**
         * When true, getPurchases reports PURCHASE as already owned before any buy.
         */
        boolean owned = false;
        /**
         * Returned as RESPONSE_CODE from getBuyIntent; 0 lets the buy proceed, and the test sets 1
         * to make it fail.
         */
        int buyResponse = 0;
        /**
         * Volatile because the test thread polls this count while the billing calls increment it.
         */
        volatile int buyRequests = 0;
        /**
         * Every token passed to consumePurchase, in call order; consumePurchase is synchronized
         * while it appends.
         */
        final List<String> consumed = new ArrayList<String>();

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return new Bundle();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            buyRequests++;
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", buyResponse);
            // The pending intent is an empty placeholder, because the test hands the purchase
            // result straight to onActivityResult.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            if (owned) {
                data.add(PURCHASE);
                signatures.add("sig1");
            }
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            return 0;
        }
    }

    private LocalServer server;
    private MainActivity game;

    @Before
    public void launch() throws Exception {
        server = new LocalServer();
        game = Launch.launchGame();
        // Drains the activities started during launch, so order() sees only the intent its
        // purchase started.
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Places order7 for gem60 at price 600, with the callback URL pointing at the local server,
     * and returns the activity intent it started.
     */
    private Intent order(String callbackPath) {
        GameApp.purchaseWithJson("{\"orderNo\":\"order7\",\"itemId\":\"gem60\",\"price\":\"600\",\"payCallbackURL\":\""
                + server.url(callbackPath) + "\"}");
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * Binds the Play billing BIND intent to the stub service. Without this bind, billing setup
     * fails, as the first test shows.
     */
    private PaidService paid() {
        PaidService service = new PaidService();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), service);
        return service;
    }

    @Test
    public void withoutThePlayStoreThePageClosesUnpaid() throws Exception {
        Intent intent = order("/pay");
        // The JSON fields map to extras: itemId to purchaseId, orderNo to gameorder, price to
        // amount. The callback URL is kept in a static field.
        assertEquals(LedoGooglePlayPay.class.getName(), intent.getComponent().getClassName());
        assertEquals("gem60", intent.getStringExtra("purchaseId"));
        assertEquals("order7", intent.getStringExtra("gameorder"));
        assertEquals("600", intent.getStringExtra("amount"));
        assertEquals(server.url("/pay"), GameApp.g_payCallbackURL);

        LedoGooglePlayPay page = Robolectric.buildActivity(LedoGooglePlayPay.class, intent).setup().get();
        // Without a bound billing service, setup fails with a toast and the page closes unpaid.
        assertTrue(LocalServer.await(page::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem setting up in-app billing"));

        // no item id starts nothing; a null map is ignored
        GameApp.purchaseWithJson("{\"orderNo\":\"order8\",\"price\":\"600\"}");
        com.seltator.th.MyPlatformAccess.agent().getIAPPlugin().payForProduct(null);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Sets the callback answer before ordering. It then waits until getBuyIntent is called or the
     * page closes, and feeds back a paid result under RC_REQUEST.
     */
    private LedoGooglePlayPay buy(PaidService service, String answer) throws Exception {
        server.answer("/pay", 200, answer);
        int before = service.buyRequests;
        LedoGooglePlayPay page = Robolectric.buildActivity(LedoGooglePlayPay.class, order("/pay")).setup().get();
        assertTrue(LocalServer.await(() -> service.buyRequests > before || page.isFinishing()));
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", "sig1");
        page.onActivityResult(LedoGooglePlayPay.RC_REQUEST, Activity.RESULT_OK, data);
        return page;
    }

    @Test
    public void aPaidPurchaseIsPostedThenConsumed() throws Exception {
        PaidService service = paid();
        LedoGooglePlayPay page = buy(service, "{\"success\":1}");
        LocalServer.Hit post = server.next();
        // The POST body is URL-encoded JSON carrying the signature, the raw purchase data, the
        // amount and the game order id.
        JSONObject body = new JSONObject(URLDecoder.decode(post.body, "UTF-8"));
        assertEquals("sig1", body.getString("datasignature"));
        assertEquals(PURCHASE, body.getString("purchasedata"));
        assertEquals("600", body.getString("amount"));
        assertEquals("order7", body.getString("app_order_id"));
        assertTrue(LocalServer.await(page::isFinishing));
        // A success answer of 1 leads to exactly one consume, of tok1.
        assertEquals(List.of("tok1"), service.consumed);
    }

    @Test
    public void aRefusedOrUnreachableCallbackClosesWithoutConsuming() throws Exception {
        PaidService service = paid();
        // An answer of 0 closes the page without consuming; with the server closed, the POST fails
        // and the page also closes unconsumed.
        LedoGooglePlayPay page = buy(service, "{\"success\":0}");
        server.next();
        assertTrue(LocalServer.await(page::isFinishing));

        server.close();
        LedoGooglePlayPay unreachable = buy(service, "{\"success\":1}");
        assertTrue(LocalServer.await(unreachable::isFinishing));
        assertTrue(service.consumed.isEmpty());
    }

    @Test
    public void anOwnedItemIsConsumedFirstAndACancelledFlowCloses() throws Exception {
        PaidService service = paid();
        service.owned = true;
        server.answer("/pay", 200, "{\"success\":0}");
        LedoGooglePlayPay page = Robolectric.buildActivity(LedoGooglePlayPay.class, order("/pay")).setup().get();
        // An owned item's token is consumed and the page closes even with the server answering 0,
        // and getBuyIntent is never called.
        assertTrue(LocalServer.await(() -> service.consumed.contains("tok1") && page.isFinishing()));
        assertEquals(0, service.buyRequests);

        service.owned = false;
        // A nonzero buy response makes exactly one buy request, closes the page and leaves the
        // consumed list unchanged.
        service.buyResponse = 1;
        LedoGooglePlayPay cancelled = Robolectric.buildActivity(LedoGooglePlayPay.class, order("/pay")).setup().get();
        assertTrue(LocalServer.await(cancelled::isFinishing));
        assertEquals(1, service.buyRequests);
        assertEquals(List.of("tok1"), service.consumed);
    }
}
