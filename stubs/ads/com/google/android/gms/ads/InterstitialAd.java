/*
 * Stand-in for the ad service's interstitial ad, whose library no registry here serves. The ad
 * service is not rebuilt: this only logs that the ad was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    public InterstitialAd(Context context) {
    }

    public void show() {
        Log.i(TAG, "Interstitial ad shown.");
    }
}
