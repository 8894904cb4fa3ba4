package com.obsarex.flowers;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a full-screen textured quad behind everything else, using one of two textures and leaving
 * the depth buffer unwritten.
 */
public class Background {

    /**
     * How many bytes per float.
     */
    private final int mBytesPerFloat = 4;


    /**
     * Number of elements per vertex in data.
     */
    private final int mPositionDataSize = 2;
    private final int mTextureCoordinateDataSize = 2;

    /**
     * Direct buffers in native byte order, because GL reads vertex data from native memory, not
     * from the Java array.
     */
    private final FloatBuffer mCubePositions;
    private final FloatBuffer mCubeTextureCoordinates;

    /**
     * This is a handle to our background shading program.
     */
    private int mProgramHandle_background;

    /**
     * These are handles to our texture data.
     */
    private int mTextureDataHandle_dirtypink;
    private int mTextureDataHandle_sunflower;

    private int mMVPMatrixHandle;
    private int mMVMatrixHandle;
    private int mTextureUniformHandle;
    private int mPositionHandle;
    private int mTextureCoordinateHandle;

    private float decay = 0.0f;
    private int _Height;
    private int _Width;
    private int mDecayUniformHandle;
    private int mHeightUniformHandle;
    private int mWidthUniformHandle;
    private int mTimeUniformHandle;
    private final Context mActivityContext;
    private boolean mDirtyPink = true;
    private boolean mSunFlower = false;

    // Define points for a full-screen quad.

    // X, Y
    final float[] cubePositionData =
            {
                    -1.0f, 1.0f,
                    -1.0f, -1.0f,
                    1.0f, 1.0f,
                    1.0f, -1.0f
            };


    // S, T (or X, Y)
    // Texture coordinate data.
    // Because images have a Y axis pointing downward (values increase as you move down the image) while
    // OpenGL has a Y axis pointing upward, we adjust for that here by flipping the Y axis.
    final float[] cubeTextureCoordinateData =
            {
                    0f, 0f,
                    0f, 1f,
                    1f, 0f,
                    1f, 1f
            };

    public Background(final Context activityContext) {
        mActivityContext = activityContext;

        // Initialize the buffers.
        mCubePositions = ByteBuffer.allocateDirect(cubePositionData.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // put() leaves the position at the end (8 floats), so it is reset to 0; otherwise GL would
        // read past the data.
        mCubePositions.put(cubePositionData).position(0);

        mCubeTextureCoordinates = ByteBuffer.allocateDirect(cubeTextureCoordinateData.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        mCubeTextureCoordinates.put(cubeTextureCoordinateData).position(0);

        // The constructor compiles shaders and uploads textures, so it must run on the thread that
        // holds the current GL context.
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.terrain_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.terrain_fragment_shader);
        final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        mProgramHandle_background = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                new String[]{"a_Position", "a_Color", "a_TexCoordinate"});

        // Load the textures
        mTextureDataHandle_dirtypink = TextureHelper.loadTexture(mActivityContext, R.drawable.dirtypink);
        mTextureDataHandle_sunflower = TextureHelper.loadTexture(mActivityContext, R.drawable.sun);
    }


    public void drawBackground(final float[] mvpMatrix) {

        // Set our background program.
        GLES20.glUseProgram(mProgramHandle_background);

        // Set program handles for quad drawing.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle_background, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle_background, "u_MVMatrix");

        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle_background, "u_Texture");
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle_background, "a_Position");

        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle_background, "a_TexCoordinate");

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The two flags are independent. If both are true the sunflower texture wins because it is
        // bound last. If both are false, whatever texture unit 0 held before stays bound.
        if (mDirtyPink)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_dirtypink);
        if (mSunFlower)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_sunflower);


        // Sampler value 0 must match the GL_TEXTURE0 unit selected above.
        GLES20.glUniform1i(mTextureUniformHandle, 0);

        // Pass in the position information

        mCubePositions.position(0);
        // Stride 0 means tightly packed pairs, so each vertex takes 2 floats (8 bytes).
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


        // Draw the quad without writing depth.
        GLES20.glDepthMask(false);
        // Four vertices in the order top-left, bottom-left, top-right, bottom-right form two
        // triangles as a strip. Reordering either array would break the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Depth writes are restored because glClear of the depth buffer also obeys this mask. Left
        // false, later frames would keep stale depth.
        GLES20.glDepthMask(true);

    }


    public void setDirtyPink(boolean dirtyPink) {
        mDirtyPink = dirtyPink;
    }

    public void setSunFlower(boolean sunFlower) {
        mSunFlower = sunFlower;
    }
}
