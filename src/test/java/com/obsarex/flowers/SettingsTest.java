/*
 * Robolectric tests of the launcher, the settings activity and the petal-size slider dialog, and
 * of how the slider reaches the wallpaper's renderer. Static fields on OpenActivity and
 * SeekBarPreference2 persist between tests in one JVM, so setUp clears them. Ads are counted
 * through the log lines that InterstitialAd.show writes under its tag. The wallpaper side is
 * driven through WallpaperHost and read back from RecordingGL's record of draws.
 */
package com.obsarex.flowers;

import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, the petal-size dialog and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Each test starts as if the launcher never ran. A mCurrentValue of 0 acts like a fresh
        // process, so the renderer must fall back on the stored size.
        OpenActivity.mDisplay = false;
        OpenActivity.interstitial = null;
        SeekBarPreference2.mCurrentValue = 0;
    }

    /**
     * Runs the Preferences activity through create, start and resume. The looper is then idled so
     * the fragment is in place and posted work has run before the fragment is looked up under
     * android.R.id.content.
     */
    private static PrefFragment openSettings() {
        Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return (PrefFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static int adsShown() {
        // show() logs one line per call, so the count equals the number of ads shown in this test.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void launcherShowsTheSceneAndMakesTheInterstitial() {
        ActivityController<OpenActivity> launcher = Robolectric.buildActivity(OpenActivity.class).setup();
        View content = ((ViewGroup) launcher.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof OnoroView);
        // mRenderer and mGLThread are private GLSurfaceView fields, so they are read by
        // reflection.
        assertTrue(ReflectionHelpers.getField(content, "mRenderer") instanceof OnoroRenderer);
        assertNotNull(OpenActivity.interstitial);
        assertTrue(OpenActivity.mDisplay);

        Thread glThread = ReflectionHelpers.getField(content, "mGLThread");
        // Pausing and resuming twice before the teardown checks that repeated lifecycle calls
        // still end with the GL thread exited.
        launcher.pause().resume().pause().stop().destroy();
        assertFalse(glThread.isAlive());
    }

    @Test
    public void settingsShowThePreferences() {
        PreferenceScreen screen = openSettings().getPreferenceScreen();
        // The entries are checked by position, so reordering prefs.xml breaks this test.
        assertEquals(4, screen.getPreferenceCount());
        String[] keys = {"flower", "petals", "butterfly", "size"};
        String[] titles = {"Flower", "Petals", "Butterfly", "Petal size"};
        for (int i = 0; i < 4; i++) {
            assertEquals(keys[i], screen.getPreference(i).getKey());
            assertEquals(titles[i], screen.getPreference(i).getTitle());
        }
        // With no launcher run, the interstitial is null and mDisplay is false, and opening
        // settings must show nothing.
        assertEquals(0, adsShown());
    }

    @Test
    public void settingsShowTheInterstitialOnceAfterTheLauncher() {
        Robolectric.buildActivity(OpenActivity.class).setup();
        openSettings();
        // The first settings visit after the launcher shows the ad; the second visit must not add
        // another.
        assertEquals(1, adsShown());
        openSettings();
        assertEquals(1, adsShown());
    }

    @Test
    public void petalSizeDialogSetsTheSizeOfTheNextFrame() {
        FlowerService service = Robolectric.setupService(FlowerService.class);
        OnoroRenderer renderer = WallpaperHost.showScene(WallpaperHost.createEngine(service), 1080, 1920);
        // Index 1 is the first petal draw. The default size of 15 is drawn as 0.15, which matches
        // the 17 to 0.17 step below.
        assertEquals(0.15f, WallpaperHost.drawFrame(renderer).get(1).uniforms.get("u_Size")[0], 1e-6);

        PrefFragment settings = openSettings();
        SeekBarPreference2 size = (SeekBarPreference2) settings.findPreference("size");
        // Item 3 is the fourth entry, "size", and clicking it opens that preference's dialog.
        shadowOf(settings.getView().<ListView>findViewById(android.R.id.list)).performItemClick(3);
        Dialog dialog = size.getDialog();
        assertEquals("Small", ((TextView) dialog.findViewById(R.id.min_value)).getText().toString());
        assertEquals("Large", ((TextView) dialog.findViewById(R.id.max_value)).getText().toString());
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        assertEquals(10, bar.getMax());

        // Progress 7 must give a stored value of 17 at once, without waiting for the dialog to
        // close.
        bar.setProgress(7);
        assertEquals(17f, SeekBarPreference2.mCurrentValue, 0f);
        // Draws 1 through 25 are all the petals, and each must use the new size on the very next
        // frame.
        for (RecordingGL.Draw petal : WallpaperHost.drawFrame(renderer).subList(1, 26)) {
            assertEquals(0.17f, petal.uniforms.get("u_Size")[0], 1e-6);
        }

        // The dialog has no buttons: closing it saves the value, which a restarted wallpaper uses.
        dialog.dismiss();
        // Idling runs the dismiss handling, so the value is saved before the summary is read.
        shadowOf(dialog.getContext().getMainLooper()).idle();
        assertEquals("Size 17", size.getSummary().toString());
        // With the static cleared, the new engine can only get 17 from the saved preference.
        SeekBarPreference2.mCurrentValue = 0;
        renderer = WallpaperHost.showScene(WallpaperHost.createEngine(service), 1080, 1920);
        assertEquals(0.17f, WallpaperHost.drawFrame(renderer).get(1).uniforms.get("u_Size")[0], 1e-6);
    }

    @Test
    public void petalSizeSummaryShowsThePersistedValue() {
        Preference size = openSettings().findPreference("size");
        assertEquals("Size 15", size.getSummary().toString());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putFloat("size", 12f).commit();
        // The summary changes without reopening settings, so it must be computed from storage each
        // time it is read.
        assertEquals("Size 12", size.getSummary().toString());
    }
}
