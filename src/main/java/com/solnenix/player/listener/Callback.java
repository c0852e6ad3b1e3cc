/*
 * Groups the payment result listener, whose two callbacks both carry an IParameter.
 */
package com.solnenix.player.listener;

public class Callback {
    public interface OnPayFinishListener {
        void onSuccess(IParameter iParameter);

        void onFailed(IParameter iParameter);
    }
}
