/*
 * Runs a purchase in two stages: pay asks PayOrder to create a server order, then startSDKPay
 * drives GaPlay through its steps and reports the outcome back. Both stages share the
 * onPayFinishListener field, which turns internal result codes into calls on the caller's
 * listener. In that mapping -100001 means success, 200001 and -10001 mean failure, and 20001 means
 * the order exists and the store purchase should start. Any other code is silently ignored.
 */
package com.solnenix.opalyer.business.payorder;

import android.content.Context;
import android.util.Log;

import com.solnenix.independent.UnityMainAcitivity;
import com.solnenix.opalyer.business.sdk.GaPlay;
import com.solnenix.opalyer.root.orglog.OLog;
import com.solnenix.player.listener.Callback;
import com.solnenix.player.listener.IParameter;

public class PayByOrange {
    private GaPlay.OnFinishListener sdkFinishListener ;
    Callback.OnPayFinishListener onPayFinishListener;

    /**
     * flowerNum is turned into a price in hundredths, e.g. 6 flowers gives amount 600. context
     * must be a UnityMainAcitivity, because both the order-created and order-failed paths cast it
     * to close the progress dialog.
     */
    public void pay(final Context context, final int flowerNum, final Callback.OnPayFinishListener finishListener) {
        Log.i("DSDS","Start Pay : "+flowerNum);
        final PayOrder payOrder =new PayOrder();
        final int amount = flowerNum * 100;
        onPayFinishListener = new Callback.OnPayFinishListener() {
            @Override
            public void onSuccess(IParameter iParameter) {
                OLog.i("-------pay---","onSuccess code"+iParameter.code);
                switch (iParameter.code){
                    case -100001: // SDK 支付成功
                        finishListener.onSuccess(iParameter);
                        break;
                    case 20001: // 生成订单成功
                        ((UnityMainAcitivity) context).cancelProgressDialog();
                        String orderString = payOrder.getOrder();
                            Log.i("DSDS","getOrder成功");
                        OLog.i("-------pay---","onSuccess orderString "+orderString);
                        String extString = orderString+"_653155_739209_" +flowerNum;
                        OLog.i("-------pay---","onSuccess extString "+extString);
                        // Passes the field rather than a local, so the result codes from
                        // startSDKPay return to this same listener's switch.
                        startSDKPay(orderString,amount,onPayFinishListener);
                        break;
                }
            }

            @Override
            public void onFailed(IParameter iParameter) {
                switch (iParameter.code){
                    case -10001: // 生成订单失败
                        OLog.i("-------pay---","onFailed onGenerateOrderFail");
                        ((UnityMainAcitivity)context).cancelProgressDialog();
                        finishListener.onFailed(iParameter);
                        break;
                    case 200001: // SDK 支付失败
                        OLog.i("-------pay---","onFailed onPayBySDKFail");
                        finishListener.onFailed(iParameter);
                        break;
                }
            }
        };

        // The flower count is sent as a string, e.g. "6", and all further progress arrives through
        // the listener assigned above.
        payOrder.startPay(""+flowerNum,onPayFinishListener);

    }

    public void startSDKPay(final String orderString, final int amount, final Callback.OnPayFinishListener payFinishListener){
        OLog.i("----------startSDKPay---","orderString "+orderString+"amount "+amount);
        // Maps GaPlay tags to results: -5, -3 and any unlisted tag fail with 200001, 2 succeeds
        // with -100001, and 3 is only logged. Tags 4 and 5 start the store purchase with this same
        // listener, so its later tags come back here.
        sdkFinishListener = new GaPlay.OnFinishListener() {
            @Override
            public void onFinish(int tag) {
                OLog.i("----------startSDKPay---","----onFinish "+tag);
                IParameter iParameter;
                switch (tag) {
                    case -5: // 上报失败
                        OLog.i("----------startSDKPay---","finshFailSendServer  购买失败");
                        iParameter =new IParameter(200001,"");
                        payFinishListener.onFailed(iParameter);
                        break;
                    case -3: // 消费失败
                        OLog.i("----------startSDKPay---","finshConsumptionFail  购买失败");
                        iParameter =new IParameter(200001,"購買失败");
                        payFinishListener.onFailed(iParameter);
                        break;
                    case 2: // 消费成功
                        OLog.i("----------startSDKPay---","finshConsumptionSuess ");
                        iParameter =new IParameter(-100001,"");
                        payFinishListener.onSuccess(iParameter);
                        break;
                    case 3: // 拉取GA鲜花成功
                        OLog.i("----------startSDKPay---","finshBuyGASSuess ");
                        break;
                    case 4: // 上报成功，继续发起 SDK 购买
                        OLog.i("----------startSDKPay---","finshSuessSendServer  购买失败");
                        // The product id is built from whole flowers, e.g. amount 600 gives
                        // google_hougong_6 and the price string 600. sdkFinishListener is read
                        // from the field when the tag arrives, so a later startSDKPay call
                        // replaces the listener that gets passed on.
                        GaPlay.getInstance().onPayBySDK("google_hougong_"+amount/100,""+amount,orderString,sdkFinishListener);
                        break;
                    case 5: // 生成订单号成功，发起 SDK 购买
                        OLog.i("----------startSDKPay---","finshSuessCreadOrder ");
                        GaPlay.getInstance().onPayBySDK("google_hougong_"+amount/100,""+amount,orderString,sdkFinishListener);
                        break;
                    default:
                        iParameter =new IParameter(200001,"网络异常");
                        payFinishListener.onFailed(iParameter);
                        break;

                }
            }
        };
        // Starts the GaPlay sequence; every further step, including onPayBySDK, is reached only
        // from the tags handled above.
        GaPlay.getInstance().startPayNew(sdkFinishListener);
    }

}
