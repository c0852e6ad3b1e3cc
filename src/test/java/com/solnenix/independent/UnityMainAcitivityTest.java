/*
 * Tests the activity's config, ad and payment flows under Robolectric, each against a fresh order
 * server started by launch. Background work in the app posts its results to the main looper, which
 * Robolectric runs only when asked. Every wait therefore goes through waitFor, which idles the
 * looper while it polls.
 */
package com.solnenix.independent;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.PlayStore;
import com.solnenix.opalyer.business.SplashModel;
import com.solnenix.opalyer.rbrs.utils.DeviceUtils;
import com.solnenix.opalyer.rbrs.utils.OrgConfigPath;
import com.solnenix.server.OrderServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityMainAcitivityTest {
    private UnityMainAcitivity activity;
    private String cfgUrl;

    /** Starts a fresh order server and the app as Android would, and waits for its config. */
    public static UnityMainAcitivity launch() throws Exception {
        // Reset because paid is static and an earlier test may have set it.
        PlayStore.paid = false;
        // a device always has an id; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        OrgConfigPath.orgBaseUrl = OrderServer.start();
        // Cleared so the wait below sees the config from this launch and not from an earlier one.
        OrgConfigPath.PayCallback = null;
        // setupActivity runs onCreate, which starts the config fetch.
        UnityMainAcitivity activity = Robolectric.setupActivity(UnityMainAcitivity.class);
        waitFor(() -> OrgConfigPath.PayCallback != null);
        return activity;
    }

    /** Runs the main looper until done, as the app's main thread would. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms intervals, about ten seconds, then fails the assertion
        // below if the condition is still false.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        activity = launch();
        cfgUrl = OrgConfigPath.orgBaseUrl;
    }

    private String payAndWait(int flowers) throws InterruptedException {
        activity.pay(flowers);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The progress dialog from pay must be closed once the result is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String flowersBought() {
        return new SplashModel().queryOrder(DeviceUtils.getDeviceId(), OrgConfigPath.channelId);
    }

    @Test
    public void startLoadsTheServerConfig() {
        String base = cfgUrl.replace("cfg", "");
        assertEquals(base + "get_code", OrgConfigPath.pathGetCode);
        assertEquals(base + "get_token_and_ts", OrgConfigPath.pathGetUserATs);
        assertEquals(base + "create_order", OrgConfigPath.pathGenerate);
        assertEquals(base + "get_goods_report", OrgConfigPath.pathQueryOrder);
        assertEquals(base + "android_google_callback", OrgConfigPath.PayCallback);
    }

    @Test
    public void showADShowsTheAd() throws Exception {
        activity.showAD();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        // paid is still false from launch, so the store returns no purchase and the server records
        // no flowers.
        assertEquals("Payment failed (200001)", payAndWait(3));
        assertEquals("0", flowersBought());
    }

    @Test
    public void paidPurchaseAddsTheFlowers() throws Exception {
        PlayStore.paid = true;
        assertEquals("Flowers bought", payAndWait(3));
        assertEquals("3", flowersBought());
        // The purchase was consumed, so nothing stays owned.
        assertTrue(PlayStore.getOwned().isEmpty());
    }

    @Test
    public void leftoverPurchaseIsSettledFirst() throws Exception {
        SplashModel model = new SplashModel();
        String[] ats = model.getUserATs(OrgConfigPath.channelId);
        String code = model.getCode(DeviceUtils.getDeviceId(), OrgConfigPath.channelId);
        // Creates an order for 2 flowers and buys google_hougong_2 with it without settling it,
        // which leaves a paid purchase owned, as an interrupted pay would.
        String order = model.getGenerateOrder(code, ats[0], OrgConfigPath.channelId, ats[1], "2")[0];
        PlayStore.paid = true;
        PlayStore.buy("google_hougong_2", order);

        assertEquals("Flowers bought", payAndWait(3));
        // 5 is the leftover 2 plus the new 3, so both purchases were reported, and the check below
        // shows both were consumed.
        assertEquals("5", flowersBought());
        assertTrue(PlayStore.getOwned().isEmpty());
    }

    @Test
    public void refusedOrderFailsThePay() throws Exception {
        // Points order creation at a second server that has issued no code or token, so it refuses
        // the order. -10001 is PayOrder's failure code.
        OrgConfigPath.pathGenerate = OrderServer.start().replace("cfg", "create_order");
        PlayStore.paid = true;
        assertEquals("Payment failed (-10001)", payAndWait(3));
        assertEquals("0", flowersBought());
    }
}
