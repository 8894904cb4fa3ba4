/*
 * Renders a fixed set of textured flower quads that drift across the scene with OpenGL ES 2.0. The
 * constructor compiles the particle shader program, builds the shared quad and texture-coordinate
 * buffers and loads one texture per colour, so it needs a current GL context. Each drawParticles
 * call advances every Particle by the time since the previous call, re-randomizes those past x =
 * 4, then draws them all with one quad and a per-particle position uniform. The colour setters
 * only flip flags that the next drawParticles reads to pick the bound texture. The quad size comes
 * from the static slider value in SeekBarPreference2.
 */
package com.obsarex.flowers;

import android.content.Context;
import android.opengl.GLES20;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ParticleSystem 
{
	/**
	 * Particle count; drawParticles issues one draw call per particle, so rendering cost grows
	 * linearly with this value.
	 */
	private final int PARTICLECOUNT = 25;
	private Particle[] mParticleArray = new Particle[ PARTICLECOUNT ];
	/**
	 * Render timestamp in uptime milliseconds; -1 marks that no frame has been drawn yet, which
	 * makes the first drawParticles call scatter the particles.
	 */
	private long mLastRenderTime = -1L;
	private float x = 0.0f;
	private float y = 0.0f;
	
    /** This is a handle to our particle shading program. */
    private int mProgramHandle_particle;

    
	/** This will be used to pass in the transformation matrix. */
	private int mMVPMatrixHandle;
	/** This will be used to pass in the modelview matrix. */
	private int mMVMatrixHandle;
	/** This will be used to pass in model position information. */
	private int mPositionHandle;
	private int mTextureUniformHandle;
	private int mParticleUniformHandle;
    private int mTextureCoordinateHandle;
    private int mSizeHandle;
    private ByteBuffer mBufferVertices;
    
    /** How many bytes per float. */
    private final int mBytesPerFloat = 4;   
    /** Store our model data in a float buffer. */
    private final FloatBuffer mParticleTextureCoordinates;
    private final int mTextureCoordinateDataSize = 2;
    
    /**
     * Texture corners are listed in the same order as the four vertices in mBufferVertices, so
     * (-1,1) gets (0,0) and (1,-1) gets (1,1) across the triangle strip.
     */
    final float[] cubeTextureCoordinateData = 
    {
    		0.0f, 0.0f,
    		0.0f, 1.0f, 
    		1.0f, 0.0f,
    		1.0f, 1.0f
    };
    
    // Used to hold a reference to the activity context.
    private final Context mActivityContext;

	// Selects the flower texture; red is the default.
    private boolean mYellow = false;
    private boolean mMauve = false;
    private boolean mOrange = false;
    private boolean mPurple = false;
    private boolean mWhite = false;
    private boolean mYellowPink = false;
    private boolean mRed = true;
    private boolean mRedwhite = false;
    private boolean mRedyellow = false;
    private boolean mRedyellowwhite = false;
    
    private boolean mPick = false;
    
    // Texture handles for each flower colour
    private int mTextureDataHandle_yellow;
    private int mTextureDataHandle_orange;
	private int mTextureDataHandle_white;
	private int mTextureDataHandle_mauve;
	private int mTextureDataHandle_purple;
	private int mTextureDataHandle_yellowpink;
	private int mTextureDataHandle_red;
	private int mTextureDataHandle_redwhite;
	private int mTextureDataHandle_redyellow;
	private int mTextureDataHandle_redyellowwhite;

	
    /**
     * Initialize the model data.
     */
    public ParticleSystem(Context activityContext)
    {
    	mActivityContext = activityContext;
    	// Every slot is filled here so drawParticles never meets a null Particle.
    	for ( int i = 0; i < mParticleArray.length; i++ )
    	{
    		mParticleArray[ i ] = new Particle();
    	}
    	
    	    // Eight bytes hold the four 2D corners of one quad as signed bytes; drawParticles
    	    // reads them as GL_BYTE without normalization, so they stay at -1 and 1. The order is
    	    // top-left, bottom-left, top-right, bottom-right, which a triangle strip turns into
    	    // two triangles.
    	    mBufferVertices = ByteBuffer.allocateDirect(2 * 4);
    	        mBufferVertices.put(new byte[]{-1,1,-1,-1,1,1,1,-1}).position(0);
    	
    	    // Eight floats at four bytes each give 32 bytes; native byte order is needed for GL to
    	    // read the floats correctly.
    	    mParticleTextureCoordinates = ByteBuffer.allocateDirect(cubeTextureCoordinateData.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
    	    mParticleTextureCoordinates.put(cubeTextureCoordinateData).position(0);
  
    	    // Shader compilation, linking and texture loading all call into GLES20, so the
    	    // constructor must run on the thread that owns the GL context.
    	    final String vertexShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.animstar_vs);   		
    		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.animstar_fs);
    		
    		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);		
    		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);		
    		
    		mProgramHandle_particle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
    				new String[] {"a_Position",  "a_TexCoordinate"});                                                            
    						                      
    		//Load the texture 
    		
    		  mTextureDataHandle_white = TextureHelper.loadTexture(mActivityContext, R.drawable.whiteflower);
    		  mTextureDataHandle_yellow = TextureHelper.loadTexture(mActivityContext, R.drawable.yellowflower);
    		  mTextureDataHandle_mauve = TextureHelper.loadTexture(mActivityContext, R.drawable.mauveflower);
    	      mTextureDataHandle_orange = TextureHelper.loadTexture(mActivityContext, R.drawable.test);
    	      mTextureDataHandle_purple = TextureHelper.loadTexture(mActivityContext, R.drawable.purpleflower);
    	      mTextureDataHandle_yellowpink = TextureHelper.loadTexture(mActivityContext, R.drawable.yellowpinkflower);
    	      mTextureDataHandle_red = TextureHelper.loadTexture(mActivityContext, R.drawable.red);
    	      mTextureDataHandle_redwhite = TextureHelper.loadTexture(mActivityContext, R.drawable.redwhite);
    	      mTextureDataHandle_redyellow = TextureHelper.loadTexture(mActivityContext, R.drawable.redyellow);
    	      mTextureDataHandle_redyellowwhite = TextureHelper.loadTexture(mActivityContext, R.drawable.ryw);
    	      
    }
    
    /**
     * Draws flowers.
     */       
    public void drawParticles(float[] mvpMatrix)
    {     	
    	final long currentTime = SystemClock.uptimeMillis();
    	// On the first frame each particle is randomized and then given an x position spread
    	// uniformly over [-4, 4), so the first frame already covers the range the particles later
    	// travel.
    	if ( mLastRenderTime == -1 )
    	{
    		for (Particle particle : mParticleArray)
    		{
    			particle.randomize();
    			particle.mPosition[0] = (float) ( Math.random() * 8.0f - 4.0f);
    		}
    		mLastRenderTime = currentTime;
    	}
	
		// Seconds since the previous call; a 16 ms gap gives 0.016. On the first frame this is 0
		// because the timestamp was just set, so nothing moves.
		final float elapsedSeconds = ( currentTime - mLastRenderTime ) / 1000.0f; // Time since the last frame.
		
    	mLastRenderTime = currentTime;
    	
      	// Set the particle program.
        GLES20.glUseProgram(mProgramHandle_particle);
        
        // Set program handles for particle drawing.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle_particle, "u_MVPMatrix");
        mSizeHandle = GLES20.glGetUniformLocation(mProgramHandle_particle, "u_Size");
        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle_particle, "u_Texture");
        mParticleUniformHandle = GLES20.glGetUniformLocation(mProgramHandle_particle, "u_Position");
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle_particle, "a_Position");    
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle_particle, "a_TexCoordinate");
        
        
        
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        
        // Each set flag rebinds texture unit 0, so when several flags are true the last one
        // checked in this sequence decides the texture; red is checked after white, orange,
        // yellow, mauve, yellow-pink and purple.
        if (mWhite)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_white);
        }
        
        if (mOrange)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_orange);
        }
        
        if (mYellow)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_yellow);        
        }
        
        if (mMauve)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_mauve);        
        }
        
        if (mYellowPink)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_yellowpink);        
        }
        
        if (mPurple)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_purple);        
        }
        
        if (mRed)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_red);        
        }
        
        if (mRedwhite)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_redwhite);        
        }
        
        if (mRedyellow)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_redyellow);        
        }
        
        if (mRedyellowwhite)
        {
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle_redyellowwhite);        
        }
        
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(mTextureUniformHandle, 0);

        // Prepare the vertex positions
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_BYTE, false, 0, mBufferVertices);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
     
        for ( Particle particle : mParticleArray)
        {
        	// Moves each particle by speed times elapsed seconds; with mSpeed 0.5 and 0.016 s, x
        	// grows by 0.008. A particle is re-randomized only once x passes 4, the same bound
        	// used for the initial scatter.
        	particle.mPosition[0] += particle.mSpeed * elapsedSeconds;
        	particle.mPosition[1] += particle.mSpeedY * elapsedSeconds;
        	if (particle.mPosition[0] > 4)
        	{
        		particle.randomize();
        	}
        }

		// The buffer position is reset so GL reads the texture coordinates from the first float.
		mParticleTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
				0, mParticleTextureCoordinates);                               
		 
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);  
		
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		
		// One size uniform is shared by all particles, taken from the settings slider.
		GLES20.glUniform1f(mSizeHandle, updateSize());
		
		// Depth writes stay off while the translucent quads are blended so overlapping flowers do
		// not hide each other through the depth buffer; they are restored afterwards for the rest
		// of the scene.
		GLES20.glDepthMask( false );
		
		GLES20.glEnable( GLES20.GL_BLEND );  
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA ); 
		
		for ( Particle particle : mParticleArray)
        {
			// Only the position uniform changes between draws; it reads three floats, so each
			// Particle.mPosition needs at least three elements.
			GLES20.glUniform3fv(mParticleUniformHandle, 1, particle.mPosition, 0);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);  
        }
		
		GLES20.glDisable( GLES20.GL_BLEND );
		GLES20.glDepthMask( true );

    }
    
    public void setYellow(boolean isYellow)
    {
    	this.mYellow = isYellow;
    }
    
    public void setOrange(boolean isOrange)
    {
    	this.mOrange = isOrange;
    }
    
    public void setMauve(boolean isMauve)
    {
    	this.mMauve = isMauve;
    }
    
    public void setYellowPink(boolean isYellowPink)
    {
    	this.mYellowPink = isYellowPink;
    }
    
    public void setWhite(boolean isWhite)
    {
    	this.mWhite = isWhite;
    }
    
    public void setPurple(boolean isPurple)
    {
    	this.mPurple = isPurple;
    }
    
    public void setRed(boolean isRed)
    {
    	this.mRed = isRed;
    }
    
    public void setRedyellow(boolean isRedyellow)
    {
    	this.mRedyellow = isRedyellow;
    }
    
    public void setRedwhite(boolean isRedwhite)
    {
    	this.mRedwhite = isRedwhite;
    }
    
    public void setRedyellowwhite(boolean isRedyellowwhite)
    {
    	this.mRedyellowwhite = isRedyellowwhite;
    }
    
    /**
     * Returns the flower size chosen in settings. 
     */
    private float updateSize()
    {
    	// Reads the static slider value directly; it is 0 until SeekBarPreference2 has restored or
    	// set it.
    	final float current = SeekBarPreference2.mCurrentValue;
    	    	
    	// A nonzero slider value is scaled by 1/100, so 15 gives 0.15 and the default bounds 10 to
    	// 20 give 0.10 to 0.20; zero falls back to 0.15.
    	if(current != 0)
    	{
			return current / 100;
    	}

    		return 0.15f;
    }
}
