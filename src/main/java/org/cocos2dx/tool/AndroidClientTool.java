/*
 * Static helper for the native game side of a Cocos2d-x Android app, built around one Activity
 * stored by setActivity; every method that reads package info, preferences or assets dereferences
 * it, so setActivity must run first. It reads manifest meta-data values and the version code, and
 * measures storage with StatFs. needCopyData decides whether the bundled asset Resource.ccp must
 * be copied and to which directory, recording the choice in default SharedPreferences and
 * strFinalDataPath. AutoCopyAssetData then does the copy and sets the WriteSuccessful flag that
 * the next needCopyData call checks. The class also keeps per-sample accelerometer differences for
 * the getters.
 */
package org.cocos2dx.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidClientTool
{
	/**
	 * Shared by all methods below; stays null until setActivity is called.
	 */
	private static Activity mCurrentActivity = null;
	/**
	 * Data directory chosen for Resource.ccp; "" until set, and it ends in "/" when needCopyData
	 * sets it.
	 */
	public static String   strFinalDataPath = "";
	
	public static void setActivity(Activity activity)
	{
		mCurrentActivity = activity;
	}
	
	public static Boolean checkCopyResource()
	{
		return true;
	}
	
	/**
	 * Reads the manifest meta-data entry "version" and returns "" if the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersion()
	{
		try {
	        ApplicationInfo appInfo = mCurrentActivity.getPackageManager()
	        .getApplicationInfo(mCurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
	        String version = appInfo.metaData.getString("version");
	        return version;
	     } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	     }
		return "";
	}
	
	public static String getPackageName()
	{
		return mCurrentActivity.getPackageName();
	}
	
	/**
	 * Returns the package versionCode as decimal text, or "" if getPackageInfo throws, because the
	 * exception is only logged.
	 */
	public static String getVerCode()
	{
		String verCode = "";
		try {
			verCode = String.valueOf(
			mCurrentActivity.getPackageManager().getPackageInfo(
					mCurrentActivity.getPackageName(),0).versionCode);
			if( null == verCode || verCode.length() <= 0 ) {
				return null;
			}
		} catch( Exception e ) {
			Log.e("VersionInfo", "Exception", e);
		}
	    return verCode;
	}
	
	public static String getOldVersion()
	{
		return "";
	}
	
	/**
	 * Same lookup as getVersion for any meta-data key; Bundle.getString gives null when the key is
	 * absent.
	 */
	public static String getDictionary(String strKey)
	{
		 String strDictionary = "";
		 try {
	        ApplicationInfo appInfo = mCurrentActivity.getPackageManager()
	        .getApplicationInfo(mCurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
	         strDictionary = appInfo.metaData.getString(strKey);
	     } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	     }
		return strDictionary;
	}
	
	public static boolean externalMemoryAvailable() 
	{
		// A read-only mount reports a different state constant, so it counts as unavailable here.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	public static long getTotalInternalMemorySize()
	{
		File path = Environment.getDataDirectory();  
		StatFs stat = new StatFs(path.getPath());  
		// Both factors are held in long, so the product is computed in long arithmetic.
		long blockSize = stat.getBlockSize();  
		long totalBlocks = stat.getBlockCount();  
		return totalBlocks * blockSize;
	} 
	
	/**
	 * Free bytes on external storage, or 0 when it is not mounted.
	 */
	public static long getAvailableExternalMemorySize()
	{
		if (externalMemoryAvailable())
		{
			File path = Environment.getExternalStorageDirectory();  
			StatFs stat = new StatFs(path.getPath());  
			long blockSize = stat.getBlockSize();  
			long availableBlocks = stat.getAvailableBlocks();  
			return availableBlocks * blockSize; 
		}
		else
			return 0;
	}
	
	public static long getTotalExternalMemorySize()
	{
		if (externalMemoryAvailable())
		{
			File path = Environment.getExternalStorageDirectory();  
			StatFs stat = new StatFs(path.getPath());  
			long blockSize = stat.getBlockSize();  
			long totalBlocks = stat.getBlockCount(); 
			return totalBlocks * blockSize; 
		}
		else
			return 0;
	}
	
	/**
	 * Free bytes under the given path as available blocks times block size, for example 1000
	 * blocks of 4096 bytes gives 4,096,000; an empty path gives 0 without touching StatFs.
	 */
	public static long getAvailbleMemorySize(String path)
	{
		if ("".equals(path))
		{
			return 0;
		}
		else
		{
			StatFs stat = new StatFs(path);  
			long blockSize = stat.getBlockSize();  
			long AvailbleBlockSize = stat.getAvailableBlocks(); 
			return AvailbleBlockSize * blockSize; 
		}
	}

	/**
	 * Copies the asset Resource.ccp into desDir. WriteSuccessful is false while the copy runs and
	 * turns true only when the whole copy succeeded, so a broken copy is tried again.
	 */
	public static void AutoCopyAssetData(String desDir)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCurrentActivity);
		// commit writes synchronously, so if the process dies mid-copy the stored flag is already
		// false and needCopyData asks for a new copy.
		prefs.edit().putBoolean("WriteSuccessful", false).commit();
		new File(desDir).mkdirs();
		try (InputStream is = mCurrentActivity.getAssets().open("Resource.ccp");
			OutputStream os = new FileOutputStream(new File(desDir, "Resource.ccp")))
		{
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at end of stream, which ends the loop.
			while ((count = is.read(buffer)) > 0)
			{
				os.write(buffer, 0, count);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		// Reached only when the try block finished without an IOException.
		prefs.edit().putBoolean("WriteSuccessful", true).commit();
	}
	
	public static void setFinalDataPath(String path)
	{
		strFinalDataPath = path;
	}
	
	public static String getFinalDataPath()
	{
		return strFinalDataPath;
	}
	
	/**
	 * Meta-data "updateUrl"; "" when the package lookup fails.
	 */
	public static String getUpdateUrl()
	{
		String url = "";
		 try 
		 {
	        ApplicationInfo appInfo = mCurrentActivity.getPackageManager()
	        .getApplicationInfo(mCurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
	         url = appInfo.metaData.getString("updateUrl");
	     } catch (PackageManager.NameNotFoundException e) 
	     {
	         e.printStackTrace();
	     }
		return url;
	}
	
	/**
	 * Meta-data "downloadUrl"; "" when the package lookup fails.
	 */
	public static String getDownloadUrl()
	{
		String url = "";
		 try 
		 {
	        ApplicationInfo appInfo = mCurrentActivity.getPackageManager()
	        .getApplicationInfo(mCurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
	         url = appInfo.metaData.getString("downloadUrl");
	     } catch (PackageManager.NameNotFoundException e) 
	     {
	         e.printStackTrace();
	     }
		return url;
	}
	
	/**
	 * Differences between the last two samples, returned by the getters.
	 */
	private static float m_sensorX = 0.0f;
	private static float m_sensorY = 0.0f;
	private static float m_sensorZ = 0.0f;
	
	/**
	 * Previous raw sample, shifted from the m_cur values on each setAccelerometer call.
	 */
	private static float m_lastSensorX = 0.0f;
	private static float m_lastSensorY = 0.0f;
	private static float m_lastSensorZ = 0.0f;
	
	/**
	 * Latest raw sample; all three groups start at zero, so the first delta equals the first raw
	 * sample.
	 */
	private static float m_curSensorX = 0.0f;
	private static float m_curSensorY = 0.0f;
	private static float m_curSensorZ = 0.0f;
	
	public static float getAccelerometerX()
	{
		return m_sensorX;
	}
	
	public static float getAccelerometerY()
	{
		return m_sensorY;
	}
	
	public static float getAccelerometerZ()
	{
		return m_sensorZ;
	}
	
	/**
	 * The samples are shifted first. The values exposed by the getters are the difference between
	 * this sample and the one before it.
	 */
	public static void setAccelerometer(float x, float y, float z)
	{
		m_lastSensorX = m_curSensorX;
		m_lastSensorY = m_curSensorY;
		m_lastSensorZ = m_curSensorZ;
		
		m_curSensorX = x;
		m_curSensorY = y;
		m_curSensorZ = z;
		
		m_sensorX = m_curSensorX - m_lastSensorX;
		m_sensorY = m_curSensorY - m_lastSensorY;
		m_sensorZ = m_curSensorZ - m_lastSensorZ;
	}
	
	/**
	 * Returns 1 if Resource.ccp must be copied, 0 if the existing copy is usable, and -1 if no
	 * location has room. A copy is needed when the app version grew or no path is stored.
	 * Otherwise the stored path is reused, and a copy is still needed if the file is missing or
	 * WriteSuccessful is false.
	 */
	public static int needCopyData() throws PackageManager.NameNotFoundException 
	{
		boolean bNeedCopy = false;

    	Context activity = mCurrentActivity;
    	int versionCode = mCurrentActivity.getPackageManager().getPackageInfo(mCurrentActivity.getPackageName(), 0).versionCode;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCurrentActivity);
    	// The preference key is the package name followed by "versionCode"; the default 0 makes
    	// any positive version on first launch count as new.
    	int oldVersionCode = prefs.getInt(mCurrentActivity.getPackageName() + "versionCode", 0);

    	
    	if (versionCode > oldVersionCode) 
    	{
    		bNeedCopy = true;
    		// The new version is saved before the space check; the no-room branch writes the old
    		// value back.
    		prefs.edit().putInt(mCurrentActivity.getPackageName() + "versionCode", versionCode).commit();
    	} 
    	else 
    	{
    		// Reuses the directory chosen on an earlier run.
    		String path = prefs.getString("CopyDataFilePath", "FileNotExist");
    		if (path != "FileNotExist") 
    		{
    			setFinalDataPath(path);
    			bNeedCopy = false;
    		} 
    		else 
    		{
    			bNeedCopy = true;
    		}
    	}

    	if (bNeedCopy)
    	{
    		String inter_path = activity.getFilesDir().getAbsolutePath();
    		String extern_path = Cocos2dxHelper.getExternStorgePath();
    		AssetManager assetManager = activity.getAssets();
    		long pkg_size = 0;
    		long inter_avail_size = 0;
    		long extern_avail_size = 0;

    		try 
    		{
    			InputStream is = assetManager.open("Resource.ccp");
    			// available() is taken as the asset size; if open fails, pkg_size stays 0 and any
    			// free internal space wins.
    			pkg_size = is.available();
    			is.close();
    		} 
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    		}

    		inter_avail_size = getAvailbleMemorySize(inter_path);
    		extern_avail_size = getAvailbleMemorySize(extern_path);

    		// Internal storage is preferred. Example: with a 40 MB package, 30 MB free internally
    		// and 100 MB free externally, the external subdirectory is chosen.
    		if (pkg_size < inter_avail_size) 
    		{
    			setFinalDataPath(inter_path + "/");
    			prefs.edit().putString("CopyDataFilePath", inter_path + "/").commit();
    		} 
    		else 
    		{
    			if (pkg_size < extern_avail_size) 
    			{
    				setFinalDataPath(extern_path + "/ComeonHeroData/");
    				prefs.edit().putString("CopyDataFilePath", extern_path + "/ComeonHeroData/").commit();
    			} 
    			else 
    			{
    				        // Neither location has room, so a dialog is shown whose only button
    				        // ends the process with System.exit(0).
    				        AlertDialog alertDialog=new AlertDialog.Builder(AndroidClientTool.mCurrentActivity).setTitle("警告").setMessage("存储空间不足， 请清理存储空间，游戏即将退出").setPositiveButton("确定", 
    				                new DialogInterface.OnClickListener() 
    				        	  {
    				                	
    			                	public void onClick(DialogInterface dialog, int which) 
    			                	{
    			                		System.exit(0);
    			                	}
    				        	  }).create();
    				        alertDialog.show();
    				        // Restoring the old version code makes the next launch treat the
    				        // version as new again and redo the space check.
    				        prefs.edit().putInt(mCurrentActivity.getPackageName() + "versionCode", oldVersionCode).commit();
    				        return -1;
    			}

    		}
    	}
    	else
    	{
    		// Reached only when a stored path was reused.
    		File copyFlag = new File(getFinalDataPath(), "Resource.ccp");
    		if (!copyFlag.exists())
    		{
    			bNeedCopy = true;
    		}
    		else
    		{
    			boolean bWriteSuccessful = prefs.getBoolean("WriteSuccessful", false); 
    			bNeedCopy = !bWriteSuccessful;
    		}
    	}
    	// In the branch that picks a fresh directory, this is always 1.
    	return bNeedCopy ? 1 : 0;
    }
}
