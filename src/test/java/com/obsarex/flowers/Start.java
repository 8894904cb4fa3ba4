/*
 * Runs the whole app once, in order, under Robolectric. It binds the wallpaper service and drives
 * its engine through creation, visibility, surface setup, frames, a gravity reading and preference
 * changes. It then opens the launcher, the settings screen and the petal-size dialog, and finally
 * tears down and restarts the wallpaper. Each step prints one line built from RecordingGL's last
 * frame, showing which textures and petal size the renderer used. All steps share one service, one
 * renderer and the default SharedPreferences, so every printed line reflects the steps before it.
 */
package com.obsarex.flowers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric as the Android system, its GL thread, the launcher and the
 * wallpaper picker do, and prints what each step shows. A launcher, not a test: the default test
 * run leaves it out; README.md gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Prints what the last frame drew. */
    private static void print(String step) {
        // Returns the draws since the last glClear; this is empty before any frame and keeps the
        // old frame after drawing stops.
        List<RecordingGL.Draw> frame = RecordingGL.lastFrame();
        if (frame.isEmpty()) {
            System.out.printf("%-36s nothing drawn yet%n", step);
            return;
        }
        // Uses the layout the tests assert: 0 is the background, 1 to 25 are the petals and 26 is
        // the butterfly. The size shown is the first petal's u_Size.
        System.out.printf("%-36s background %-9s petals %-16s butterfly %-12s petal size %.2f%n", step,
                frame.get(0).texture, frame.get(1).texture, frame.get(26).texture,
                frame.get(1).uniforms.get("u_Size")[0]);
    }

    @Test
    public void start() {
        // The wallpaper, as the system binds it and its GL thread draws it.
        FlowerService service = Robolectric.setupService(FlowerService.class);
        // Robolectric's sensor manager starts with no sensors, so gravity is added before the
        // engine is created; otherwise the engine would find nothing to register.
        SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensorManager).addSensor(gravity);
        print("FlowerService bound:");
        WallpaperService.Engine engine = WallpaperHost.createEngine(service);
        print("engine created:");
        // Visibility comes first, then showScene calls the renderer's surface callbacks directly,
        // in the order a GL thread would.
        engine.onVisibilityChanged(true);
        print("engine visible:");
        OnoroRenderer renderer = WallpaperHost.showScene(engine, 1080, 1920);
        WallpaperHost.drawFrame(renderer);
        print("surface 1080x1920, first frame:");
        // These frames are drawn without printing; only the state after the last one is reported.
        for (int i = 0; i < 3; i++) {
            WallpaperHost.drawFrame(renderer);
        }
        print("three frames later:");
        // The reading goes to every registered listener, the engine included, and is drawn in the
        // next frame.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gravity, new float[] {4f, 9f, 0f}).build());
        WallpaperHost.drawFrame(renderer);
        print("gravity reading (4, 9, 0):");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // Committed while the engine lives, so the next frame is expected to use the new petal and
        // butterfly textures.
        prefs.edit().putString("petals", "2").putString("butterfly", "3").commit();
        WallpaperHost.drawFrame(renderer);
        print("petals 2, butterfly 3 chosen:");

        // The launcher.
        ActivityController<OpenActivity> launcher = Robolectric.buildActivity(OpenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        System.out.println("launcher shows " + ((ViewGroup) launcher.get().findViewById(android.R.id.content))
                .getChildAt(0).getClass().getSimpleName() + ", interstitial made: " + (OpenActivity.interstitial != null));
        // Pausing passes through to the view before settings opens, as it would when the launcher
        // leaves the screen.
        launcher.pause();

        // The picker's Settings button, the petal-size dialog, then Settings again.
        ActivityController<Preferences> settings = openSettings();
        PrefFragment fragment = (PrefFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println("  " + preference.getTitle() + ": " + preference.getSummary());
        }
        // Clicking list item 3, "size", opens the dialog, which is then taken from the preference
        // itself.
        shadowOf(fragment.getView().<ListView>findViewById(android.R.id.list)).performItemClick(3);
        Dialog dialog = ((SeekBarPreference2) screen.findPreference("size")).getDialog();
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        System.out.println("petal size dialog: " + ((TextView) dialog.findViewById(R.id.min_value)).getText()
                + " .. " + ((TextView) dialog.findViewById(R.id.max_value)).getText() + ", bar 0.." + bar.getMax());
        // The bar changes the renderer's size before the dialog closes, so the next printed frame
        // shows 0.17.
        bar.setProgress(7);
        WallpaperHost.drawFrame(renderer);
        print("petal size bar moved to 7:");
        dialog.dismiss();
        // The first settings activity is torn down, so the reopening builds a new fragment and
        // summary from storage.
        settings.pause().stop().destroy();
        // A second visit after the launcher shows no ad, and its summary reflects the value saved
        // on dismiss.
        System.out.println("  Petal size: " + ((PrefFragment) openSettings().get().getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("size").getSummary());

        // Hidden and destroyed engines draw nothing more, so these prints repeat the last recorded
        // frame.
        engine.onVisibilityChanged(false);
        print("engine hidden:");
        engine.onDestroy();
        print("engine destroyed:");

        // A new process starts with the slider's static value unset; the wallpaper restores it.
        SeekBarPreference2.mCurrentValue = 0;
        // A new engine and surface with the static at 0 must read the stored size back, so the
        // printed size matches the one saved from the dialog.
        WallpaperHost.drawFrame(WallpaperHost.showScene(WallpaperHost.createEngine(service), 1080, 1920));
        print("wallpaper restarted:");
    }

    /**
     * Compares the ad log count before and after setup, so the printed flag refers to this opening
     * alone.
     */
    private static ActivityController<Preferences> openSettings() {
        int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
        ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class).setup();
        shadowOf(settings.get().getMainLooper()).idle();
        System.out.println("settings opened, interstitial shown: "
                + (ShadowLog.getLogsForTag("InterstitialAd").size() > shown));
        return settings;
    }
}
