package com.obsarex.flowers;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a full-screen textured quad blended over what is already in the framebuffer, with a shader
 * time value that advances on every draw.
 */
public class Flower {

    /**
     * How many bytes per float.
     */
    private final int mBytesPerFloat = 4;


    /**
     * Number of elements per vertex in data.
     */
    private final int mPositionDataSize = 2;
    private final int mTextureCoordinateDataSize = 2;

    private final FloatBuffer mCubePositions;
    private final FloatBuffer mCubeTextureCoordinates;

    /**
     * This is a handle to our flower shading program.
     */
    private int mProgramHandle_flower;

    /**
     * These are handles to our texture data.
     */
    private int mTextureDataHandle_dirtypinksingle;
    private int mTextureDataHandle_sunsingle;

    private int mMVPMatrixHandle;
    private int mMVMatrixHandle;
    private int mTextureUniformHandle;
    private int mPositionHandle;
    private int mTextureCoordinateHandle;

    /**
     * Stays in [-360, 360). It rises by 0.1 per draw and jumps back to -360 once it reaches 360.
     */
    private float mTime = 0.0f;
    private int mTimeUniformHandle;
    private final Context mActivityContext;
    private boolean mDirtyPinkSingle = true;
    private boolean mSunSingle = false;

    // Define points for a full-screen quad.

    // X, Y
    final float[] cubePositionData =
            {
                    -1.0f, 1.0f,
                    -1.0f, -1.0f,
                    1.0f, 1.0f,
                    1.0f, -1.0f
            };

    // S, T
    final float[] cubeTextureCoordinateData =
            {
                    0f, 0f,
                    0f, 1f,
                    1f, 0f,
                    1f, 1f
            };

    public Flower(final Context activityContext) {
        mActivityContext = activityContext;

        // Initialize the buffers.
        mCubePositions = ByteBuffer.allocateDirect(cubePositionData.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Reset after put(), which leaves the position at the end of the data.
        mCubePositions.put(cubePositionData).position(0);

        mCubeTextureCoordinates = ByteBuffer.allocateDirect(cubeTextureCoordinateData.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        mCubeTextureCoordinates.put(cubeTextureCoordinateData).position(0);

        final String vertexShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.cube_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.grass_fragment_shader);
        final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        mProgramHandle_flower = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                new String[]{"a_Position", "a_Color", "a_TexCoordinate"});

        // Load the textures
        mTextureDataHandle_dirtypinksingle = TextureHelper.loadTexture(mActivityContext, R.drawable.dirtypinksingle);
        mTextureDataHandle_sunsingle = TextureHelper.loadTexture(mActivityContext, R.drawable.sunsingle);
    }


    /**
     * Blends over the existing colour buffer, so it has to run after the background within a
     * frame. Each call also advances the shader time once.
     */
    public void drawFlower(final float[] mvpMatrix) {

        // Set our flower program.
        GLES20.glUseProgram(mProgramHandle_flower);

        // Set program handles for quad drawing.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle_flower, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle_flower, "u_MVMatrix");

        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle_flower, "u_Texture");

        // Time is sent right after this lookup, while this program is current. glUniform1f writes
        // to the program made current by glUseProgram, so moving the update before that call would
        // set another program's uniform.
        mTimeUniformHandle = GLES20.glGetUniformLocation(mProgramHandle_flower, "u_Time");


        //Time Uniform
        updateTime();

        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle_flower, "a_Position");


        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle_flower, "a_TexCoordinate");

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);


        // If both flags are true the sun texture wins, being bound last. With both false, the
        // previous binding on unit 0 is kept.
        if (mDirtyPinkSingle)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_dirtypinksingle);
        if (mSunSingle)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_sunsingle);

        GLES20.glUniform1i(mTextureUniformHandle, 0);

        // Pass in the position information

        mCubePositions.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
                0, mCubePositions);

        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Pass in the texture coordinate information

        mCubeTextureCoordinates.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
                0, mCubeTextureCoordinates);

        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);


        // Draw the quad with premultiplied alpha blending.
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied alpha means the source colour is not scaled by alpha, so textures must
        // already hold colour times alpha. A straight-alpha texel of colour 1.0 at alpha 0.5 would
        // give 1.0 + 0.5 × destination, brighter than intended.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Turned off so later draws are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);

    }

    private void updateTime() {

        // Advance the time and wrap it around.
        mTime += 0.1f;
        // At 60 draws per second, 0 reaches 360 after about 3600 draws (60 s), and a full sweep
        // from -360 to 360 takes about 7200 draws (120 s). Steps of 0.1 are inexact in float, so
        // the wrap may land a draw early or late.
        if (mTime >= 360.0f) {
            mTime = -360.0f;
        }

        // Pass the time to the shader.
        GLES20.glUniform1f(mTimeUniformHandle, mTime);

    }

    public void setDirtyPinkSingle(boolean dirtyPinkSingle) {
        mDirtyPinkSingle = dirtyPinkSingle;
    }

    public void setSunSingle(boolean sunSingle) {
        mSunSingle = sunSingle;
    }
}
