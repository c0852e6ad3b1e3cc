/*
 * Obtains an order id from the order server for a goods count. A worker thread asks for a code for
 * this device, then the user's token pair, then a generated order. The result is handed to the
 * listener on the main thread, with 20001 and the order on success or -10001 otherwise.
 */
package com.solnenix.opalyer.business.payorder;

import android.os.Handler;
import android.os.Looper;

import com.solnenix.opalyer.business.SplashModel;
import com.solnenix.opalyer.rbrs.utils.DeviceUtils;
import com.solnenix.opalyer.rbrs.utils.OrgConfigPath;
import com.solnenix.player.listener.Callback;
import com.solnenix.player.listener.IParameter;

public class PayOrder {
    /**
     * Volatile because the worker thread writes it and the main-thread callback reads it.
     */
    private volatile String order;

    public String getOrder() {
        return order;
    }

    /** Asks the order server for an order off the main thread; answers 20001 or -10001 on the main thread. */
    public void startPay(final String goodsNum, final Callback.OnPayFinishListener listener) {
        new Thread(() -> {
            SplashModel model = new SplashModel();
            String channel = OrgConfigPath.channelId;
            String code = model.getCode(DeviceUtils.getDeviceId(), channel);
            // The token request runs only when a code came back.
            String[] ats = code == null ? null : model.getUserATs(channel);
            if (ats != null) {
                order = model.getGenerateOrder(code, ats[0], channel, ats[1], goodsNum)[0];
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (order != null) {
                    listener.onSuccess(new IParameter(20001, order));
                } else {
                    listener.onFailed(new IParameter(-10001, ""));
                }
            });
        }).start();
    }
}
