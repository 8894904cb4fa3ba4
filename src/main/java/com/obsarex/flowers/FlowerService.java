/*
 * Runs an OpenGL ES 2.0 live wallpaper: each engine creates an OnoroRenderer and a GLSurfaceView
 * that draws into the wallpaper's own surface. Preference changes and gravity or accelerometer
 * readings go straight to the renderer. The view starts paused and runs only while the wallpaper
 * is visible. onDestroy unregisters both listeners before clearing its references.
 */
package com.obsarex.flowers;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class FlowerService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Fills any unset keys from R.xml.prefs each time an engine is created; stored values are
        // left as they are.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, true);
        return new WallpaperEngine();
    }

    private final class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {
        private OnoroRenderer mRenderer;
        private WallpaperGLSurfaceView mWallpaperGLSurfaceView;
        private SharedPreferences prefs;
        private SensorManager mSensorManager;


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The renderer exists before the listeners below are registered, so their callbacks
            // find it set.
            mRenderer = new OnoroRenderer(FlowerService.this);
            prefs = PreferenceManager.getDefaultSharedPreferences(FlowerService.this);
            prefs.registerOnSharedPreferenceChangeListener(this);

            // The view is never added to a window; its surface comes from the getHolder override
            // below.
            mWallpaperGLSurfaceView = new WallpaperGLSurfaceView(FlowerService.this);

            mSensorManager = (SensorManager) FlowerService.this.getSystemService(Context.SENSOR_SERVICE);

            // Prefer the gravity sensor, fall back to the accelerometer.
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                // Events arrive as often as the device delivers them.
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_FASTEST);
            } else {
                // Only the gravity sensor or the accelerometer is registered, never both, so the
                // renderer sees one kind of reading.
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
            }


            // Create an OpenGL ES 2.0 context.
            mWallpaperGLSurfaceView.setEGLContextClientVersion(2);

            // Set the renderer.
            mWallpaperGLSurfaceView.setRenderer(mRenderer);

            // Render continuously.
            mWallpaperGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

            // Stay paused until the wallpaper becomes visible.
            mWallpaperGLSurfaceView.onPause();

            setTouchEventsEnabled(true);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            // The whole SharedPreferences object is passed, not the key, so the renderer gets
            // every setting on any single change.
            mRenderer.setPreferences(pref);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            prefs = null;
            // Unregistering here stops new sensor callbacks after the renderer reference is
            // cleared below.
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
            mWallpaperGLSurfaceView.onDestroy();
            mWallpaperGLSurfaceView = null;
            mRenderer = null;
        }

        /**
         * Left empty, so home-screen scrolling does not move the scene.
         */
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                     float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        }


        @Override
        public final void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                mWallpaperGLSurfaceView.onResume();
                mWallpaperGLSurfaceView.requestRender();
            } else {
                mWallpaperGLSurfaceView.onPause();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // mRenderer is null once onDestroy has run, and an event may still arrive after that.
            if (mRenderer != null)
                mRenderer.onSensorChanged(event);
        }


        private final class WallpaperGLSurfaceView extends GLSurfaceView {
            public WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public final SurfaceHolder getHolder() {
                // Hands GLSurfaceView the wallpaper's SurfaceHolder, so its EGL surface is the
                // wallpaper surface.
                return WallpaperEngine.this.getSurfaceHolder();
            }

            public final void onDestroy() {
                // GLSurfaceView stops its render thread in onDetachedFromWindow, and since this
                // view is never attached, it must be called by hand.
                super.onDetachedFromWindow();
            }

            @Override
            public final void onResume() {
                super.onResume();
            }


        }
    }
}
