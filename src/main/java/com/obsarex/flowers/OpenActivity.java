/*
 * Launcher activity that fills the screen with an OnoroView drawing through an OpenGL ES 2.0
 * OnoroRenderer, and exposes two static fields that other code reads through the class. onCreate
 * builds the interstitial and sets mDisplay before the view exists. onPause and onResume pass the
 * lifecycle on to the view, so its rendering stops and restarts with the activity.
 */
package com.obsarex.flowers;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: shows the scene and makes the interstitial that Preferences shows once.
 */
public class OpenActivity extends Activity {
    /**
     * Static, so it outlives this activity. onCreate sets it to true, and the tests reset it to
     * false to act as if the launcher never ran.
     */
    public static boolean mDisplay;
    /**
     * Stays null until the launcher's onCreate runs, so code that shows it must cope with a
     * launcher that has not run yet.
     */
    public static InterstitialAd interstitial;

    private OnoroView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new InterstitialAd(this);
        mDisplay = true;

        mView = new OnoroView(this);
        // Must come before setRenderer, because the GL version is fixed once the renderer starts
        // the view's thread.
        mView.setEGLContextClientVersion(2);
        mView.setRenderer(new OnoroRenderer(this));
        setContentView(mView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView requires these forwards; without them its GL thread keeps running while
        // the activity is paused.
        mView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mView.onResume();
    }
}
