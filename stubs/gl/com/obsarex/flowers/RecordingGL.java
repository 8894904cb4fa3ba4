/*
 * Stand-in for OpenGL ES 2.0, which is the renderer and is not rebuilt here: a Robolectric shadow
 * of GLES20 that, on top of Robolectric's ShadowGLES20, records what each draw call of a frame used:
 * the texture bound, named by the drawable it was loaded from, and the program's uniform values by
 * name. It draws nothing. Registered in robolectric.properties.
 */
package com.obsarex.flowers;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(GLES20.class)
public class RecordingGL extends ShadowGLES20 {

    /** What one draw call used. */
    public static final class Draw {
        public final String texture;
        public final Map<String, float[]> uniforms;

        Draw(String texture, Map<String, float[]> uniforms) {
            this.texture = texture;
            this.uniforms = new HashMap<>(uniforms);
        }
    }

    private static final Map<Integer, String> textureNames = new HashMap<>();
    private static final Map<String, Integer> locations = new HashMap<>();
    private static final Map<Integer, String> uniformNames = new HashMap<>();
    private static final Map<Integer, Map<String, float[]>> programUniforms = new HashMap<>();
    private static final List<Draw> frame = new ArrayList<>();
    private static int program;
    private static int boundTexture;

    /** The draw calls since the last glClear. */
    public static List<Draw> lastFrame() {
        return new ArrayList<>(frame);
    }

    @Resetter
    public static void clear() {
        textureNames.clear();
        locations.clear();
        uniformNames.clear();
        programUniforms.clear();
        frame.clear();
        program = 0;
        boundTexture = 0;
    }

    @Implementation
    protected static void glClear(int mask) {
        frame.clear();
    }

    @Implementation
    protected static void glUseProgram(int newProgram) {
        program = newProgram;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        boundTexture = texture;
    }

    @Implementation
    protected static int glGetUniformLocation(int inProgram, String name) {
        return locations.computeIfAbsent(inProgram + "/" + name, key -> {
            uniformNames.put(uniformNames.size(), name);
            return uniformNames.size() - 1;
        });
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        set(location, new float[] {x});
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        set(location, new float[] {x});
    }

    @Implementation
    protected static void glUniform3fv(int location, int count, float[] v, int offset) {
        set(location, Arrays.copyOfRange(v, offset, offset + 3 * count));
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] v, int offset) {
        set(location, Arrays.copyOfRange(v, offset, offset + 16 * count));
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        frame.add(new Draw(textureNames.get(boundTexture),
                programUniforms.getOrDefault(program, new HashMap<>())));
    }

    private static void set(int location, float[] value) {
        programUniforms.computeIfAbsent(program, p -> new HashMap<>()).put(uniformNames.get(location), value);
    }

    /** Names the bound texture by the drawable that its pixels were decoded from. */
    @Implements(GLUtils.class)
    public static class TextureUpload {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            textureNames.put(boundTexture, RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(shadowOf(bitmap).getCreatedFromResId()));
        }
    }
}
