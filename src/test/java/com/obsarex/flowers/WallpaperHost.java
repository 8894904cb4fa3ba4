package com.obsarex.flowers;

import android.service.wallpaper.WallpaperService;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Does what the system and the GL thread do with the wallpaper, which Robolectric does not. */
final class WallpaperHost {

    static WallpaperService.Engine createEngine(FlowerService service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    /** Creates and sizes the surface for the engine's renderer. */
    static OnoroRenderer showScene(WallpaperService.Engine engine, int width, int height) {
        OnoroRenderer renderer = ReflectionHelpers.getField(engine, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        return renderer;
    }

    static List<RecordingGL.Draw> drawFrame(OnoroRenderer renderer) {
        renderer.onDrawFrame(null);
        return RecordingGL.lastFrame();
    }
}
