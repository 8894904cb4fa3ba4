/*
 * Turns GLSL source into a compiled shader handle, then joins a vertex and a fragment handle into
 * a linked program handle. GL's status is checked after each step. Both methods must run on a
 * thread with a current GL context. A returned handle of 0 means creation failed and is turned
 * into an exception. The attribute array given at link time fixes the vertex attribute locations
 * that the caller's draw code must use.
 */
package com.obsarex.flowers;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles shaders and links them into programs. A failure logs GL's info log, deletes the object
 * and throws.
 */
public class ShaderHelper {
    private static final String TAG = "ShaderHelper";

    /**
     * shaderType is GL_VERTEX_SHADER or GL_FRAGMENT_SHADER; the returned handle is later passed to
     * createAndLinkProgram.
     */
    public static int compileShader(final int shaderType, final String shaderSource) {
        final int shaderHandle = GLES20.glCreateShader(shaderType);
        if (shaderHandle == 0) {
            throw new RuntimeException("Could not create shader.");
        }
        GLES20.glShaderSource(shaderHandle, shaderSource);
        GLES20.glCompileShader(shaderHandle);

        // GL reports status through a one-element out array, and 0 there is GL_FALSE.
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            // The info log is read before the delete, because deleting the shader discards it.
            Log.e(TAG, "Shader did not compile: " + GLES20.glGetShaderInfoLog(shaderHandle));
            GLES20.glDeleteShader(shaderHandle);
            throw new RuntimeException("Shader did not compile.");
        }
        return shaderHandle;
    }

    /**
     * Binds the given attribute names to locations 0, 1, 2... in order before linking.
     */
    public static int createAndLinkProgram(final int vertexShaderHandle, final int fragmentShaderHandle,
                                           final String[] attributes) {
        final int programHandle = GLES20.glCreateProgram();
        if (programHandle == 0) {
            throw new RuntimeException("Could not create program.");
        }
        GLES20.glAttachShader(programHandle, vertexShaderHandle);
        GLES20.glAttachShader(programHandle, fragmentShaderHandle);
        // Bindings only take effect at the next link, so they must come before glLinkProgram. For
        // example, the names {a, b} put a at location 0 and b at 1.
        for (int i = 0; i < attributes.length; i++) {
            GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
        }
        GLES20.glLinkProgram(programHandle);

        final int[] status = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Program did not link: " + GLES20.glGetProgramInfoLog(programHandle));
            // Deleting the program leaves the two shader objects to the caller; only their
            // attachment goes with it.
            GLES20.glDeleteProgram(programHandle);
            throw new RuntimeException("Program did not link.");
        }
        return programHandle;
    }
}
