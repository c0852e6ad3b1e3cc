/*
 * Runs Play purchases against the order server. Each request does its work on a new thread through
 * inBackground and reports an int tag on the main thread. onPayBySDK buys one sku for an order,
 * and startPayNew goes over purchases still owned from earlier. Both settle a purchase by
 * notifying the server and then consuming it.
 */
package com.solnenix.opalyer.business.sdk;

import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.solnenix.opalyer.business.SplashModel;
import com.solnenix.opalyer.rbrs.utils.DeviceUtils;
import com.solnenix.opalyer.rbrs.utils.OrgConfigPath;

import java.util.List;
import java.util.function.IntSupplier;

public class GaPlay {
    private static final GaPlay instance = new GaPlay();

    public interface OnFinishListener {
        void onFinish(int tag);
    }

    public static GaPlay getInstance() {
        return instance;
    }

    /** Settles a purchase left owned by an interrupted pay (4 when done), else 5. */
    public void startPayNew(final OnFinishListener listener) {
        inBackground(listener, () -> {
            List<PlayStore.Purchase> owned = PlayStore.getOwned();
            for (PlayStore.Purchase purchase : owned) {
                String sku = purchase.sku;
                // The amount is the sku's last underscore-separated part times 100, so
                // google_hougong_2 gives 200. A sku without a numeric tail throws
                // NumberFormatException.
                int tag = settle(purchase, Integer.parseInt(sku.substring(sku.lastIndexOf('_') + 1)) * 100);
                // Any failure stops the loop and returns its tag, which leaves the later purchases
                // owned.
                if (tag != 2) {
                    return tag;
                }
            }
            // 4 means every owned purchase was settled, and 5 means there was none.
            return owned.isEmpty() ? 5 : 4;
        });
    }

    /** Buys the sku for the order: 2 once reported and consumed, -3 or -5 when that fails, -1 when unpaid. */
    public void onPayBySDK(final String sku, final String amount, final String order, final OnFinishListener listener) {
        inBackground(listener, () -> {
            PlayStore.Purchase purchase = PlayStore.buy(sku, order);
            return purchase == null ? -1 : settle(purchase, Integer.parseInt(amount));
        });
    }

    private int settle(PlayStore.Purchase purchase, int amount) {
        SplashModel model = new SplashModel();
        String channel = OrgConfigPath.channelId;
        String uid = DeviceUtils.getDeviceId();
        String code = model.getCode(uid, channel);
        String[] ats = code == null ? null : model.getUserATs(channel);
        // The server is notified before the purchase is consumed, so a purchase the server did not
        // record stays owned for startPayNew to retry.
        if (ats == null || model.sendServerNotify(code, ats[0], channel, ats[1], uid,
                purchase.developerPayload, purchase.orderId, amount, purchase.sku) != 1) {
            return -5;
        }
        return PlayStore.consume(purchase.purchaseToken) ? 2 : -3;
    }

    private void inBackground(final OnFinishListener listener, final IntSupplier work) {
        new Thread(() -> {
            int tag = work.getAsInt();
            new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(tag));
        }).start();
    }
}
