package com.obsarex.flowers;

/**
 * A point sprite that has a position, direction and speed along the x and y
 * axes.
 * 
 */
public class Particle
{
	public float mSpeed;
	public float mSpeedY;
	public float[] mPosition = new float[3];
    
	 /**
	  * A particle spawns at x = -2, z = -1.6, with y in [-0.5, 1.0). Its X speed is in [0.05,
	  * 0.10) and its Y speed is in [-0.05, 0.01).
	  */
	 public void randomize()
	    {
	       mPosition[0] = -2.0f;
	       mPosition[1] = (float)((Math.random() * 1.5) - 0.5);
	       mPosition[2] = -1.6f;
	       mSpeed = (float)((Math.random() * 0.05)+0.05);
	       mSpeedY = (float)((Math.random() * 0.06)-0.05);
	    }

	 /**
	  * Gives the particle a faster X speed in [0.06, 0.12) and a positive Y speed in [0.05, 0.10).
	  */
	 public void react()
	    {
	       mSpeed = (float)((Math.random() * 0.06)+0.06);
	       mSpeedY = (float)((Math.random() * 0.05)+0.05);
	    }

  }
