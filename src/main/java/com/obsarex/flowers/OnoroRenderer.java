/*
 * Draws an OpenGL ES 2.0 scene in three layers: a background, a particle system and a butterfly.
 * The stored preference strings choose one variant of each. onSurfaceCreated builds the three
 * scene objects and then applies the preferences. onSurfaceChanged sets the viewport and the
 * perspective projection. Each onDrawFrame re-levels the camera, builds one model-view-projection
 * matrix per object and draws the objects in a fixed order, shifting the background and butterfly
 * by the last two sensor values clamped to ±0.1. setPreferences needs the scene objects, so it may
 * only run after onSurfaceCreated; the camera fields are static and so shared by every instance.
 */
package com.obsarex.flowers;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Provides drawing instructions for a GLSurfaceView object: a flower
 * background, drifting petals and a butterfly, chosen via preferences.
 */

public class OnoroRenderer implements GLSurfaceView.Renderer
{



	public static int mWidth;
	public static int mHeight;

	/**
	 * Conversion factors used by onDrawFrame: atan2 returns radians that are turned into degrees,
	 * and the clamped angle is turned back into radians for sin and cos.
	 */
	final double mDeg2Rad = (Math.PI / 180.0);
	final double mRad2Deg = (180.0 / Math.PI);

	/**
	 * Camera state is static, so every renderer instance reads and writes the same values. Camera
	 * X and Z are divided by their own length in onDrawFrame, so they must not both be zero; the
	 * 0.0001 defaults keep that length nonzero.
	 */
	static float mCamXang = 0.0001f;
	static float mCamYang = 180.0001f;
	static float mCamXpos = 0.0001f; // X
	static float mCamYpos = 0.0001f; // Y
	static float mCamZpos = 1.0001f; // Z
	static float mTargetY = 0;   // target point - this is where the camera points to
	static float mTargetX = 0;
	static float mTargetZ = 0;
	static float mSceneXAng = 0.0001f;
	static float mSceneYAng = 0.0001f;
	/**
	 * Filled by onSurfaceChanged; onDrawFrame compares width and height to choose the landscape or
	 * portrait background placement.
	 */
	float mScrHeight = 0;  // view's height
	float mScrWidth = 0;
	float mScrRatio = 0; // screen ratio

	private float x;
	/**
	 * Each preference string is parsed with Integer.valueOf, so a value that is not a number
	 * throws NumberFormatException. A number outside the handled range matches no branch and
	 * leaves that object's flags as they were. Calls are synchronized on the renderer, so two
	 * calls never interleave.
	 */
	public synchronized void setPreferences(SharedPreferences prefs) {

		String flower=prefs.getString("flower", "1");
		String petals=prefs.getString("petals", "1");
		String butterfly=prefs.getString("butterfly", "1");


		// Flower value 1 or 2 turns on exactly one of the two background flags and clears the
		// other.
		if((Integer.valueOf(flower).intValue())==1) {
			mBackground.setDirtyPink(true);
			mBackground.setSunFlower(false);}

		if((Integer.valueOf(flower).intValue())==2) {
			mBackground.setDirtyPink(false);
			mBackground.setSunFlower(true);}

		// Petal values 1 to 10 each set one particle colour flag to true and all nine others to
		// false, so exactly one colour stays enabled.
		if((Integer.valueOf(petals).intValue())==1) {
			mParticleSystem.setYellow(true);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(false);}

		if((Integer.valueOf(petals).intValue())==2) {
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(true);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(false);}

		if((Integer.valueOf(petals).intValue())==3){
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(true);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(false);}

		if((Integer.valueOf(petals).intValue())==4) {
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(true);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(false);}

		if((Integer.valueOf(petals).intValue())==5) {
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(true);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(false);
		}

		if((Integer.valueOf(petals).intValue())==6){
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(true);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(false);}

		if((Integer.valueOf(petals).intValue())==7){
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(true);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(false);}

		if((Integer.valueOf(petals).intValue())==8){
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(true);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(false);}

		if((Integer.valueOf(petals).intValue())==9){
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(true);
			mParticleSystem.setRedyellowwhite(false);}

		if((Integer.valueOf(petals).intValue())==10){
			mParticleSystem.setYellow(false);
			mParticleSystem.setMauve(false);
			mParticleSystem.setOrange(false);
			mParticleSystem.setPurple(false);
			mParticleSystem.setWhite(false);
			mParticleSystem.setYellowPink(false);
			mParticleSystem.setRed(false);
			mParticleSystem.setRedwhite(false);
			mParticleSystem.setRedyellow(false);
			mParticleSystem.setRedyellowwhite(true);}

		// Butterfly values 1 to 6 each enable one of the six butterfly variants and clear the
		// other five.
		if((Integer.valueOf(butterfly).intValue())==1) {
			mYellowButterfly.setSpeckledwood(true);
			mYellowButterfly.setPinkglowing(false);
			mYellowButterfly.setMonarch(false);
			mYellowButterfly.setRicepaper(false);
			mYellowButterfly.setCC(false);
			mYellowButterfly.setHarlequin(false);
		}

		if((Integer.valueOf(butterfly).intValue())==2) {
			mYellowButterfly.setSpeckledwood(false);
			mYellowButterfly.setPinkglowing(true);
			mYellowButterfly.setMonarch(false);
			mYellowButterfly.setRicepaper(false);
			mYellowButterfly.setCC(false);
			mYellowButterfly.setHarlequin(false);
		}

		if((Integer.valueOf(butterfly).intValue())==3) {
			mYellowButterfly.setSpeckledwood(false);
			mYellowButterfly.setPinkglowing(false);
			mYellowButterfly.setMonarch(true);
			mYellowButterfly.setRicepaper(false);
			mYellowButterfly.setCC(false);
			mYellowButterfly.setHarlequin(false);
		}

		if((Integer.valueOf(butterfly).intValue())==4) {
			mYellowButterfly.setSpeckledwood(false);
			mYellowButterfly.setPinkglowing(false);
			mYellowButterfly.setMonarch(false);
			mYellowButterfly.setRicepaper(true);
			mYellowButterfly.setCC(false);
			mYellowButterfly.setHarlequin(false);
		}

		if((Integer.valueOf(butterfly).intValue())==5) {
			mYellowButterfly.setSpeckledwood(false);
			mYellowButterfly.setPinkglowing(false);
			mYellowButterfly.setMonarch(false);
			mYellowButterfly.setRicepaper(false);
			mYellowButterfly.setCC(true);
			mYellowButterfly.setHarlequin(false);
		}

		if((Integer.valueOf(butterfly).intValue())==6) {
			mYellowButterfly.setSpeckledwood(false);
			mYellowButterfly.setPinkglowing(false);
			mYellowButterfly.setMonarch(false);
			mYellowButterfly.setRicepaper(false);
			mYellowButterfly.setCC(false);
			mYellowButterfly.setHarlequin(true);
		}


	}


	/**
	 * Note that the GL10 parameter passed in is unused for OpenGL ES 2.0
	 * renderers -- the static class GLES20 is used instead.
	 */
	Lock lock = new ReentrantLock();
	float mDragStartX=-1;
	float mDragStartY=-1;
	float mDownX=-1;
	float mDownY=-1;
	float mViewRad = 100;

	private float touchX=0f;
	private float touchY=0f;
	private float mOffset=0f;
	private float xAxis=0f;
	private float yAxis=0f;
	private float xPos= -0.5f;
	private float xSpeed = 0.015f;
	private float yPos = -2.0f;
	private float ySpeed = 0.025f;
	private Background mBackground;
	private YellowButterfly mYellowButterfly;
	private ParticleSystem mParticleSystem;
	private float[] currentMVMatrix = new float[16];
	private float[] currentProjMatrix = new float[16];
	private float[] mModelMatrix = new float[16];

	private float[] mViewMatrix = new float[16];
	private float[] mProjectionMatrix = new float[16];
	private float[] mProjectionMatrixCloud = new float[16];
	private float[] mMVPMatrix = new float[16];

	/** Used to hold a reference to the Activity Context. */
	private final Context mActivityContext;

	/**
	 * Only stores the context; the scene objects are created from it later, in onSurfaceCreated.
	 */
	public OnoroRenderer(Context activityContext)
	{

		mActivityContext = activityContext;
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
	{

		// The scene objects are built here, when a GL context exists, and are rebuilt each time
		// the surface is created.
		mBackground = new Background(mActivityContext);
		mParticleSystem = new ParticleSystem(mActivityContext);
		mYellowButterfly = new YellowButterfly(mActivityContext);
		// Set the background clear color to black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		// Use culling to remove back faces.
		GLES20.glEnable(GLES20.GL_CULL_FACE);

		// Enable depth testing
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// The new scene objects start from their own defaults; the stored choices are applied now.
		setPreferences(PreferenceManager.getDefaultSharedPreferences(mActivityContext));
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		// Set the OpenGL viewport to the same size as the surface.
		GLES20.glViewport(0, 0, width, height);

		mScrWidth = width;
		mScrHeight = height;
		// A height of zero would make this a float division by zero.
		mScrRatio = mScrWidth / mScrHeight;


		// prepare perspective
		Matrix.perspectiveM(mProjectionMatrix, 0, 40.0f, mScrRatio, 0.1f, 200.0f);

	}

	@Override
	public void onDrawFrame(GL10 glUnused)
	{
		// Depth testing is enabled, so the depth buffer is cleared together with the colour
		// buffer, or last frame's depths would hide new fragments.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		float HypLen, HypZLen, HypLenNew;

		// --- Camera ---
		// camera cannot look directly down
		HypLen = (float)Math.sqrt(mCamXpos*mCamXpos+mCamZpos*mCamZpos);  
		// Elevation of the camera above the X-Z plane, in degrees. HypLen is its horizontal
		// distance from the origin.
		mSceneXAng = (float)(Math.atan2(mCamYpos, HypLen) * (float)mRad2Deg);
		// check needed to not turn it over
		if (mSceneXAng> 89.9)  mSceneXAng= 89.9f;
		if (mSceneXAng<-89.9)  mSceneXAng=-89.9f;

		// now adjust Y dependant on X
		HypZLen = (float)Math.sqrt(mCamXpos*mCamXpos + mCamYpos*mCamYpos + mCamZpos*mCamZpos);
		// The camera is moved back onto its sphere at the clamped angle, keeping its distance
		// HypZLen. For example, at (0.0001, 10, 0.0001) the angle clamps to 89.9, Y becomes about
		// 9.99998 and X and Z are each scaled by about 123.4 to roughly 0.0123.
		mCamYpos = HypZLen * (float)Math.sin(mSceneXAng * mDeg2Rad);
		HypLenNew = HypZLen * (float)Math.cos(mSceneXAng * mDeg2Rad);
		mCamZpos =  mCamZpos * (HypLenNew / HypLen);
		mCamXpos =  mCamXpos * (HypLenNew / HypLen);
		// camera lookAt setting
		Matrix.setLookAtM(mViewMatrix, 0, 
				mCamXpos, mCamYpos, mCamZpos,    // camera position
				mTargetX, mTargetY, mTargetZ,    // where is point camera looking at 
				0f, 1.0f, 0.0f);                 // up vector (that's our Y now)


		// The model matrix is reset before each object because translateM adds onto whatever it
		// already holds.
		Matrix.setIdentityM(mModelMatrix, 0);

		// In landscape the sensor offsets are swapped and X is negated, and the background sits at
		// depth -0.5. In portrait it uses the offsets directly at depth -1.5.
		if (mScrWidth>mScrHeight){
			Matrix.translateM(mModelMatrix, 0, getYAxis() ,-getXAxis(),-0.5f);
			// The matrices combine as projection × view × model, so the model translation is
			// applied first.
			Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);

		}
		else{
			Matrix.translateM(mModelMatrix, 0, getXAxis(),getYAxis(),-1.5f);
			Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
		}
		                                                
		// The draw order is background, then particles, then butterfly; each draw call receives
		// the matrix built just before it.
		mBackground.drawBackground(mMVPMatrix);
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, 0.0f);
		// Particles get only view and projection, because their model matrix holds no translation.
		Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
		mParticleSystem.drawParticles(mMVPMatrix);
		Matrix.setIdentityM(mModelMatrix, 0);
		// The butterfly sits far back at depth -10. Its on-screen position is the wandering offset
		// from getXpos and getYpos plus the sensor tilt. Both getters change state, so each frame
		// advances the wandering motion once.
		Matrix.translateM(mModelMatrix, 0, getXAxis()+getXpos(), getYpos()+getYAxis(), -10.0f);
		Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);		                                        
		mYellowButterfly.drawButterfly(mMVPMatrix);


	}
	public void setOffset(float xOffset) {
		this.mOffset = xOffset;
	}
	private float getOffset() {
		this.x += 0.1f;
		if(x >= 100) {
			this.x = 0;
		}
		return x;
	}
	private float getXpos() {

		// Moves 0.015 per call. Starting from -0.5 it reaches 1.0 after 100 frames and turns back.
		// Each frame also has a 0.25% chance of a random reversal.
		this.xPos += this.xSpeed;
		if ((this.xPos <= -1.0f) ||
				(this.xPos >= 1.0) ||
				(Math.random() < 0.0025)){
			this.xSpeed = -this.xSpeed;
		}
		return this.xPos;
	}
	private float getYpos() {

		// The position decreases by ySpeed, so it starts moving down from -2.0. It bounces
		// between -2.5 and -1.5, with a 0.1% random turn per frame.
		this.yPos -= this.ySpeed;
		// Starting at -2.0 and moving 0.025 per frame, it reaches -2.5 after 20 frames. After that
		// each full crossing of the range takes 40 frames.
		if ((this.yPos <= -2.5f) ||
				(this.yPos >= -1.5f) ||
				(Math.random() < 0.001)) {
			this.ySpeed = -this.ySpeed;
		}
		return this.yPos;
	}
	public void onSensorChanged(SensorEvent event) {
		// Scales the first two sensor values by 0.01; a reading of 9.81 becomes 0.0981. The
		// getters below clamp these values later, when the frame is drawn.
		this.xAxis =event.values[0]*0.01f;
		this.yAxis =event.values[1]*0.01f;

	}
	private float getXAxis() {
		// Clamps to ±0.1 and writes the clamped value back into the field. A reading of 15 becomes
		// 0.15 here and is stored as 0.1.
		if(this.xAxis>= 0.1f) {
			this.xAxis=0.1f;
		}
		if(this.xAxis<=-0.1f) {
			this.xAxis=-0.1f;
		}
		return this.xAxis;
	}
	private float getYAxis() {
		// Same ±0.1 clamp as getXAxis, applied to the second sensor value.
		if(this.yAxis>= 0.1f) {
			this.yAxis=0.1f;
		}
		if(this.yAxis<=-0.1f) {
			this.yAxis=-0.1f;
		}
		return this.yAxis;
	}



}
