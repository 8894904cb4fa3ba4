package com.obsarex.flowers;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 */
public class OnoroView extends GLSurfaceView
{
    /**
     * The Renderer used to draw graphics in this GLSurfaceView.
     */
    private OnoroRenderer mRenderer;

    /**
     * Constructs a new GLSurfaceView.
     * 
     * @param context The Context.
     */
    public OnoroView(Context context)
    {
        // The renderer is attached later through setRenderer.
        super(context);
    }

    /**
     * Sets the renderer associated with this GLSurfaceView.
     * 
     * @param renderer The Renderer used to draw graphics in this GLSurfaceView.
     */
    public void setRenderer(OnoroRenderer renderer)
    {
        // The typed reference is stored before delegating. GLSurfaceView allows setRenderer only
        // once per view, and that call starts the rendering thread.
        mRenderer = renderer;
        super.setRenderer(renderer);
    }

}
