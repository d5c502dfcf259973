package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cocos2d-x engine's GL view (the engine is not rebuilt here). queueEvent runs
 * the events in order on one thread of their own, as the engine's GL thread would.
 */
public class Cocos2dxGLSurfaceView
{
	private static Cocos2dxGLSurfaceView	sInstance	= new Cocos2dxGLSurfaceView();

	private final ExecutorService			mGLThread	= Executors.newSingleThreadExecutor();

	public static Cocos2dxGLSurfaceView getInstance()
	{
		return sInstance;
	}

	public void queueEvent(Runnable runnable)
	{
		mGLThread.execute(runnable);
	}
}
