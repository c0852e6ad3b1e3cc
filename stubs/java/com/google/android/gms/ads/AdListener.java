/* Stand-in for the mobile ads SDK, which can't be had here. */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's failure callback.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
