package org.cocos2dx.lib;

import android.os.Environment;

/**
 * Stand-in for the cocos2d-x engine's helper (the engine is not rebuilt here): only the external
 * storage path that AndroidClientTool asks for.
 */
public class Cocos2dxHelper
{
	public static String getExternStorgePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
