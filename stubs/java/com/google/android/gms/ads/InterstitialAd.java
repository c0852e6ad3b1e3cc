/*
 * Stand-in for the mobile ads SDK, which can't be had here: loading always succeeds,
 * and the ad is a plain placeholder dialog; closing it closes the ad.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private AdListener listener = new AdListener() {
    };

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always reports a loaded ad here. The real SDK fetches the ad over the network and that
        // load can fail.
        new Handler(Looper.getMainLooper()).post(listener::onAdLoaded);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("Interstitial ad placeholder")
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> listener.onAdClosed())
                .show();
    }
}
