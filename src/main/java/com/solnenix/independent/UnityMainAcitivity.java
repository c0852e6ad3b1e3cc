/*
 * Hosts the game and serves the engine's calls: onCreate records the activity as the app context
 * and loads the server config on a worker thread. pay shows a progress dialog on the UI thread,
 * starts a PayByOrange payment and reports its result as a toast. The dialog stays in a field so
 * cancelProgressDialog can dismiss it later.
 */
package com.solnenix.independent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.solnenix.opalyer.business.LoadADs;
import com.solnenix.opalyer.business.SplashModel;
import com.solnenix.opalyer.business.payorder.PayByOrange;
import com.solnenix.player.MyApplication;
import com.solnenix.player.R;
import com.solnenix.player.listener.Callback;
import com.solnenix.player.listener.IParameter;

public class UnityMainAcitivity extends Activity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else because DeviceUtils reads the device id through this context,
        // and the payment path needs that id.
        MyApplication.AppContext = this;
        new Thread(() -> new SplashModel().getCfgInfo()).start();
    }

    /** Called by the game engine's script. */
    public void showAD() {
        new LoadADs().showAD();
    }

    /** Called by the game engine's script. */
    public void pay(final int flowerNum) {
        runOnUiThread(() -> {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.paying));
            new PayByOrange().pay(this, flowerNum, new Callback.OnPayFinishListener() {
                @Override
                public void onSuccess(IParameter iParameter) {
                    Toast.makeText(UnityMainAcitivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(IParameter iParameter) {
                    // The failure code is formatted into the message, giving text such as "Payment
                    // failed (-10001)" in the tests.
                    Toast.makeText(UnityMainAcitivity.this, getString(R.string.pay_failed, iParameter.code), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
