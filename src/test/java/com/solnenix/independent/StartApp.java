/*
 * Runs the app once from start to end under Robolectric and prints what a user would see: the ad
 * dialog's text, the payment toast, and the server's flower count for this device.
 */
package com.solnenix.independent;

import android.os.Looper;

import com.solnenix.opalyer.business.SplashModel;
import com.solnenix.opalyer.rbrs.utils.DeviceUtils;
import com.solnenix.opalyer.rbrs.utils.OrgConfigPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The start: does the hosts' part, Android's and the game engine's, and prints what the app shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        UnityMainAcitivity activity = UnityMainAcitivityTest.launch();
        activity.showAD();
        // Runs the tasks posted to the main looper, so the ad's dialog exists before its message
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Ad shown: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The flower count comes from the flowers system property, or 3 if it is unset. launch
        // leaves PlayStore unpaid, so this payment fails.
        activity.pay(Integer.getInteger("flowers", 3));
        UnityMainAcitivityTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("Pay: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Flowers bought: " + new SplashModel().queryOrder(DeviceUtils.getDeviceId(), OrgConfigPath.channelId));
    }
}
