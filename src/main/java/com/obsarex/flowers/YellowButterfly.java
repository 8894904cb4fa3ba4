package com.obsarex.flowers;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one textured quad animated from a sprite strip of numCol frames in numRow rows. The
 * constructor compiles shaders and loads textures, so it needs a current GL context.
 */
public class YellowButterfly {

	/** This will be used to pass in the transformation matrix. */
	private int mMVPMatrixHandle;
	/** This will be used to pass in the modelview matrix. */
	private int mMVMatrixHandle;
	/** This will be used to pass in the texture. */
	private int mTextureUniformHandle;
    /** This is a handle to our butterfly shading program. */
    private int mProgramHandle_yellowbutterfly;
    /** This will be used to pass in model position information. */
    private int mPositionHandle;
    private int mTextureCoordinateHandle;
    
    // Handles to uv 
    private int mUUniformHandle;
    private int mVUniformHandle;
	private float u, v;
	
	private boolean mPick = false;

    /** How many bytes per float. */
    private final int mBytesPerFloat = 4;
    /** Size of the position data in elements. */
    private final int mPositionDataSize = 2;   
    /** Store our model data in a float buffer. */
    private final FloatBuffer mCubePositions;
    private final FloatBuffer mCubeTextureCoordinates;
    /** This is a handle to our texture data. */
	private int mTextureDataHandle_speckledwood;
	private int mTextureDataHandle_pinkglowing;
	private int mTextureDataHandle_cc;
	private int mTextureDataHandle_monarch;
	private int mTextureDataHandle_harlequin;
	private int mTextureDataHandle_ricepaper;

	/** Size of the texture coordinate data in elements. */
    private final int mTextureCoordinateDataSize = 2;
	// Checks which butterfly spawns.
    private boolean speckledwood = false;
    private boolean pinkglowing = false;
    private boolean monarch = false;
    private boolean ricepaper = false;
    private boolean harlequin = false;
    private boolean cc = true;
    
	private int numCol = 16;
	private int numRow = 1;

	
    /**
     * Triangle-strip order: top left, bottom left, top right, bottom right.
     * cubeTextureCoordinateData pairs with these corners in the same order, with texture (0,0) at
     * the top left.
     */
    final float[] cubePositionData = 
    {
    		 // X, Y
    	-1.0f, 1.0f,    // top left
    	-1.0f, -1.0f, 	// bottom left
    	 1.0f, 1.0f,  // top right
    	 1.0f,  -1.0f, // bottom right
      };

    final float[] cubeTextureCoordinateData = 
    {
    		0.0f, 0.0f,
    		0.0f, 1.0f, 
    		1.0f, 0.0f,
    		1.0f, 1.0f
    };

    // Used to hold a reference to the activity context.
    private final Context mActivityContext;
	private int spriteIndex;
    
    /**
     * Initialize the model data.
     */
    public YellowButterfly(Context activityContext)
    {
    	mActivityContext = activityContext;
    	
    	// Direct buffers in native byte order, because GL reads the memory as-is: 8 floats × 4
    	// bytes = 32 bytes each.
    	mCubePositions = ByteBuffer.allocateDirect(cubePositionData.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubePositions.put(cubePositionData).position(0);
        
        mCubeTextureCoordinates = ByteBuffer.allocateDirect(cubeTextureCoordinateData.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeTextureCoordinates.put(cubeTextureCoordinateData).position(0); 

		final String vertexShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.yellowbutterfly_vertex_shader);   		
		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.yellowbutterfly_fragment_shader);
		
		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);		
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);		
		
		mProgramHandle_yellowbutterfly = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
				new String[] {"a_Position", "a_Color", "a_TexCoordinate"});                                                            

		
		mTextureDataHandle_speckledwood = TextureHelperButterfly.loadTexture(mActivityContext, R.drawable.oreabanner);	
		mTextureDataHandle_pinkglowing = TextureHelperButterfly.loadTexture(mActivityContext, R.drawable.pinkglowing);	
		mTextureDataHandle_cc = TextureHelperButterfly.loadTexture(mActivityContext, R.drawable.commonb);			
		mTextureDataHandle_monarch = TextureHelperButterfly.loadTexture(mActivityContext, R.drawable.monarch);			
		mTextureDataHandle_harlequin = TextureHelperButterfly.loadTexture(mActivityContext, R.drawable.questionmark);			
		mTextureDataHandle_ricepaper = TextureHelperButterfly.loadTexture(mActivityContext, R.drawable.ricepaper);			
		spriteIndex = 0;
    }
    
    /**
     * Draws the animated butterfly quad.
     *
     * @param mvpMatrix The model-view-projection matrix.
     */       
    public void drawButterfly(float[] mvpMatrix)
    {        	
      	// Set the butterfly program.
        GLES20.glUseProgram(mProgramHandle_yellowbutterfly);
        
        // Set program handles for butterfly drawing.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle_yellowbutterfly, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle_yellowbutterfly, "u_MVMatrix");
        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle_yellowbutterfly, "u_Texture");
        mUUniformHandle = GLES20.glGetUniformLocation(mProgramHandle_yellowbutterfly, "u");
        mVUniformHandle = GLES20.glGetUniformLocation(mProgramHandle_yellowbutterfly, "v");

        // creates the texture animation
        updateUV();

        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle_yellowbutterfly, "a_Position");      
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle_yellowbutterfly, "a_TexCoordinate");
        
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Each true flag rebinds unit 0, so the last true one in this order wins; cc starts true.
        // With no flag set, the texture last bound to unit 0 stays.
        if(speckledwood)
        {
        // Bind the texture to this unit.
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_speckledwood);        
        }
        
        if(pinkglowing)
        {
        // Bind the texture to this unit.
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_pinkglowing);        
        }
        
        if(harlequin)
        {
        // Bind the texture to this unit.
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_harlequin);        
        }
        
        if(monarch)
        {
        // Bind the texture to this unit.
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_monarch);        
        }
        
        if(cc)
        {
        // Bind the texture to this unit.
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_cc);        
        }
        
        if(ricepaper)
        {
        // Bind the texture to this unit.
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_ricepaper);        
        }
        
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(mTextureUniformHandle, 0);

        // Rewound because glVertexAttribPointer reads from the buffer's current position.
        mCubePositions.position(0);  
        
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mCubePositions);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

		mCubeTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
				0, mCubeTextureCoordinates);

		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

		GLES20.glEnable( GLES20.GL_BLEND );  
		// A source factor of ONE expects texture colours already multiplied by alpha; otherwise
		// translucent edges come out too bright. ParticleSystem uses SRC_ALPHA instead.
		GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA ); 
		
		 GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);  
		 
		 GLES20.glDisable( GLES20.GL_BLEND );   
    }
    /**
     * Compute current U, V coordinates based on the time.
     */
    private void updateUV()
    {
        // Compute current sprite index based on the time.
        final long time = System.currentTimeMillis() %  280;
        spriteIndex =(int) (time * numCol / 280) ;
        // -- Update u/v texture parameters
        u = (float)(spriteIndex % numCol) / numCol;
        v = (float)(spriteIndex / numCol) / numRow;
        // -- Pass u/v to the shader
        GLES20.glUniform1f(mUUniformHandle, u);
        GLES20.glUniform1f(mVUniformHandle, v);
    }
    /**
     * Each setter changes only its own flag. Clear the previous one as well, or the later flag in
     * drawButterfly's bind order still wins.
     */
    public void setSpeckledwood(boolean isSpeckledwood)
    {
    	this.speckledwood = isSpeckledwood;
    }
    
    public void setPinkglowing(boolean isPinkglowing)
    {
    	this.pinkglowing = isPinkglowing;
    }
    
    public void setCC(boolean isCC)
    {
    	this.cc = isCC;
    }
    
    public void setMonarch(boolean isMonarch)
    {
    	this.monarch = isMonarch;
    }
    
    public void setHarlequin(boolean isHarlequin)
    {
    	this.harlequin = isHarlequin;
    }
    
    public void setRicepaper(boolean isRicepaper)
    {
    	this.ricepaper = isRicepaper;
    }
    
    public void setPick(boolean isPick)
    {
    	this.mPick = isPick;
    }
}
