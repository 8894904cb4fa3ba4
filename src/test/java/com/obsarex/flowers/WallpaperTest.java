/*
 * Robolectric tests of the wallpaper service's engine and renderer, driven through WallpaperHost
 * and checked against RecordingGL's record of each frame's draws. setUp gives each test a fresh
 * service, its shadow sensor manager and the default preferences; engines and renderers are made
 * inside each test. Draw indices follow one layout: 0 is the background, 1 to 25 the petals and 26
 * the butterfly. Movement is measured through model matrices recovered from u_MVPMatrix, and
 * timing through Robolectric's controllable clock.
 */
package com.obsarex.flowers;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obsarex.flowers.WallpaperHost.createEngine;
import static com.obsarex.flowers.WallpaperHost.drawFrame;
import static com.obsarex.flowers.WallpaperHost.showScene;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper engine, its scene, the choices and the tilt, as the system drives them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Petals take indices 1 through 25, between these two.
     */
    private static final int BACKGROUND = 0, BUTTERFLY = 26;

    private FlowerService service;
    private ShadowSensorManager sensors;
    /**
     * Tests write choices here, and a running or new engine is expected to pick them up.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        service = Robolectric.setupService(FlowerService.class);
        sensors = shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE));
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
    }

    /** The translation of a draw's model matrix, read against the petals' model matrix, the identity. */
    private static float[] shift(List<RecordingGL.Draw> frame, int index) {
        float[] toModel = new float[16], model = new float[16];
        // The petals' MVP is projection times view, since their model is the identity. Multiplying
        // its inverse by another draw's MVP leaves that draw's model matrix. Elements 12 and 13 of
        // this column-major matrix are then the x and y translation; for example, a background
        // moved by (0.03, 0.1) gives model[12]=0.03 and model[13]=0.1.
        Matrix.invertM(toModel, 0, frame.get(1).uniforms.get("u_MVPMatrix"), 0);
        Matrix.multiplyMM(model, 0, toModel, 0, frame.get(index).uniforms.get("u_MVPMatrix"), 0);
        return new float[] {model[12], model[13]};
    }

    @Test
    public void engineRegistersItsListenersAndUnregistersThemOnDestroy() {
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        sensors.addSensor(gravity);
        WallpaperService.Engine engine = createEngine(service);
        engine.onVisibilityChanged(true);
        OnoroRenderer renderer = showScene(engine, 1080, 1920);
        // The engine object itself is the listener, so it must implement SensorEventListener.
        assertTrue(sensors.hasListener((SensorEventListener) engine, gravity));

        prefs.edit().putString("petals", "2").commit();
        // Petals choice "2" maps to mauveflower, as the list in eachChoiceRebindsOnlyItsOwnTexture
        // confirms.
        assertEquals("mauveflower", drawFrame(renderer).get(1).texture);

        Thread glThread = ReflectionHelpers.getField(
                ReflectionHelpers.getField(engine, "mWallpaperGLSurfaceView"), "mGLThread");
        assertTrue(glThread.isAlive());
        // Hide, then destroy, as the system does. Afterwards no listener may remain on any sensor
        // and the GL thread must have exited.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        assertFalse(sensors.hasListener((SensorEventListener) engine));
        assertFalse(glThread.isAlive());
        // A listener left registered would reach the renderer that onDestroy cleared.
        prefs.edit().putString("petals", "3").commit();
    }

    @Test
    public void engineFallsBackToTheAccelerometer() {
        // With only an accelerometer present, an engine that finds no gravity sensor must register
        // for this one instead.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        WallpaperService.Engine engine = createEngine(service);
        assertTrue(sensors.hasListener((SensorEventListener) engine, accelerometer));
    }

    @Test
    public void frameDrawsBackgroundThenPetalsThenButterfly() {
        List<RecordingGL.Draw> frame = drawFrame(showScene(createEngine(service), 1080, 1920));

        // 27 draws is one background, 25 petals and one butterfly.
        assertEquals(27, frame.size());
        // The defaults are flower choice 1, petals choice 7 and butterfly choice 5 in the lists of
        // eachChoiceRebindsOnlyItsOwnTexture.
        assertEquals("dirtypink", frame.get(BACKGROUND).texture);
        for (int i = 1; i <= 25; i++) {
            assertEquals("red", frame.get(i).texture);
        }
        assertEquals("commonb", frame.get(BUTTERFLY).texture);
    }

    @Test
    public void petalsDriftByTheirSpeedsAndRespawnPastFour() {
        OnoroRenderer renderer = showScene(createEngine(service), 1080, 1920);
        List<RecordingGL.Draw> before = drawFrame(renderer);
        // Over one second, each petal's x must grow by a speed in [0.05, 0.1), unless it passed 4
        // and returned to -2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        List<RecordingGL.Draw> after = drawFrame(renderer);
        for (int i = 1; i <= 25; i++) {
            float x0 = before.get(i).uniforms.get("u_Position")[0];
            float x1 = after.get(i).uniforms.get("u_Position")[0];
            // Once x0 + 0.05 is past 4, even the slowest speed moves the petal beyond 4, so it
            // must respawn at -2. A petal at -2 otherwise may have respawned with a faster speed,
            // so it is skipped.
            if (x0 + 0.05f > 4) {
                assertEquals(-2f, x1, 0f);
            } else if (x1 != -2f) {
                // The 1e-5 absorbs float rounding at the 0.05 lower bound.
                assertTrue("petal " + i + " moved " + (x1 - x0), x1 - x0 >= 0.05f - 1e-5 && x1 - x0 < 0.1f);
            }
        }

        // After a 200 s jump between two frames, every petal must sit at the respawn point, x -2
        // and z -1.6.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(200));
        for (RecordingGL.Draw petal : drawFrame(renderer).subList(1, 26)) {
            assertEquals(-2f, petal.uniforms.get("u_Position")[0], 0f);
            assertEquals(-1.6f, petal.uniforms.get("u_Position")[2], 0f);
        }
    }

    @Test
    public void butterflyFrameFollowsTheTimeInItsOneRow() {
        OnoroRenderer renderer = showScene(createEngine(service), 1080, 1920);
        for (int step = 0; step < 20; step++) {
            long before = System.currentTimeMillis();
            RecordingGL.Draw butterfly = drawFrame(renderer).get(BUTTERFLY);
            long after = System.currentTimeMillis();
            // The strip has 16 frames in one row over a 280 ms cycle, giving index = (t mod 280) *
            // 16 / 280. For example, 140 ms into the cycle gives 8, drawn as u = 0.5.
            int index = Math.round(butterfly.uniforms.get("u")[0] * 16);
            // The clock is read before and after the draw, so either reading may match; a cycle
            // boundary falling between them excuses a mismatch.
            assertTrue(index == (before % 280) * 16 / 280 || index == (after % 280) * 16 / 280
                    || before / 280 != after / 280);
            // v stays 0, because the butterfly uses only the first row.
            assertEquals(0f, butterfly.uniforms.get("v")[0], 0f);
            // 20 steps of 17 ms cover 340 ms, which is more than one full 280 ms cycle, so the
            // wrap is exercised.
            ShadowSystemClock.advanceBy(Duration.ofMillis(17));
        }
    }

    @Test
    public void storedChoicesReachANewEngine() {
        showScene(createEngine(service), 1080, 1920);
        // Written after the first engine exists; the second engine must read them, giving flower 2
        // sun, petals 3 test and butterfly 2 pinkglowing.
        prefs.edit().putString("flower", "2").putString("petals", "3").putString("butterfly", "2").commit();

        List<RecordingGL.Draw> frame = drawFrame(showScene(createEngine(service), 1080, 1920));
        assertEquals("sun", frame.get(BACKGROUND).texture);
        assertEquals("test", frame.get(1).texture);
        assertEquals("pinkglowing", frame.get(BUTTERFLY).texture);
    }

    @Test
    public void eachChoiceRebindsOnlyItsOwnTexture() {
        OnoroRenderer renderer = showScene(createEngine(service), 1080, 1920);
        // Each row holds the key, the draw index it affects, then the texture for choices 1, 2 and
        // so on: 2 flower choices, 10 petal choices and 6 butterfly choices.
        String[][] groups = {
                {"flower", "0", "dirtypink", "sun"},
                {"petals", "1", "yellowflower", "mauveflower", "test", "purpleflower", "whiteflower",
                        "yellowpinkflower", "red", "redwhite", "redyellow", "ryw"},
                {"butterfly", "26", "oreabanner", "pinkglowing", "monarch", "ricepaper", "commonb", "questionmark"}};
        for (String[] group : groups) {
            for (int choice = 1; choice <= group.length - 2; choice++) {
                prefs.edit().putString(group[0], String.valueOf(choice)).commit();
                // group[choice + 1] skips the key and the index; for example, petals choice 3
                // reads group[4], "test". Only the affected draw is checked.
                assertEquals(group[0] + " " + choice, group[choice + 1],
                        drawFrame(renderer).get(Integer.parseInt(group[1])).texture);
            }
        }
    }

    @Test
    public void tiltShiftsBackgroundAndButterflyClamped() {
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        sensors.addSensor(gravity);
        OnoroRenderer renderer = showScene(createEngine(service), 1080, 1920);

        // On the 1080x1920 portrait surface, a reading of x 3 is expected to shift the background
        // by 0.03. A reading of y 25 stops at 0.1, the limit.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {3f, 25f, 9.8f}).build());
        List<RecordingGL.Draw> frame = drawFrame(renderer);
        float[] background = shift(frame, BACKGROUND), butterfly = shift(frame, BUTTERFLY);
        assertEquals(0.03f, background[0], 1e-4);
        assertEquals(0.1f, background[1], 1e-4);
        // xPos and yPos are the butterfly's own position, read by reflection and subtracted to
        // leave only the tilt, which matches the background's.
        assertEquals(0.03f, butterfly[0] - (float) ReflectionHelpers.getField(renderer, "xPos"), 1e-4);
        assertEquals(0.1f, butterfly[1] - (float) ReflectionHelpers.getField(renderer, "yPos"), 1e-4);

        // In landscape, the asserts expect the axes to swap: y 4 gives an x shift of 0.04 and x
        // -30 gives a y shift of 0.1, the limit.
        renderer.onSurfaceChanged(null, 1920, 1080);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {-30f, 4f, 0f}).build());
        background = shift(drawFrame(renderer), BACKGROUND);
        assertEquals(0.04f, background[0], 1e-4);
        assertEquals(0.1f, background[1], 1e-4);
    }
}
