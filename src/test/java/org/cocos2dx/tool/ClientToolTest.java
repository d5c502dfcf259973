/*
 * Exercises AndroidClientTool's static helpers against a Robolectric activity. It covers app and
 * server info, accelerometer deltas, the decision to copy asset data based on storage space and
 * the recorded version, and SensorManagerHelper's shake throttling. setUp gives each test a new
 * activity. The storage test depends on its calls running in order, since each needCopyData result
 * follows from the storage stats and preferences left by the step before.
 */
package org.cocos2dx.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

import stubs.NGamesServer;

@RunWith(RobolectricTestRunner.class)
public class ClientToolTest
{
	private Activity	mGame;

	@Before
	public void setUp()
	{
		mGame = Robolectric.buildActivity(Activity.class).setup().get();
		// AndroidClientTool works through this static activity, so it is replaced before every
		// test.
		AndroidClientTool.setActivity(mGame);
	}

	@Test
	public void appInfoAndAccelerometerDeltas()
	{
		assertEquals("1.0.0", AndroidClientTool.getVersion());
		assertEquals("1", AndroidClientTool.getVerCode());
		assertEquals("10001", AndroidClientTool.getDictionary("ngame_appid"));
		String server = "http://127.0.0.1:" + NGamesServer.PORT;
		assertEquals(server + "/update", AndroidClientTool.getUpdateUrl());
		assertEquals(server + "/download", AndroidClientTool.getDownloadUrl());

		// the change between the last two samples
		AndroidClientTool.setAccelerometer(1, 2, 3);
		// Trace: (9, 9, 9) minus (4, 6, 8) gives 5, 3, 1; the first sample plays no part.
		AndroidClientTool.setAccelerometer(4, 6, 8);
		AndroidClientTool.setAccelerometer(9, 9, 9);
		assertEquals(5f, AndroidClientTool.getAccelerometerX(), 0);
		assertEquals(3f, AndroidClientTool.getAccelerometerY(), 0);
		assertEquals(1f, AndroidClientTool.getAccelerometerZ(), 0);
	}

	@Test
	public void needCopyDataWithoutRoomThenFirstRunThenCopied() throws Exception
	{
		String inter = mGame.getFilesDir().getAbsolutePath();
		// both places have blocks, but none free
		ShadowStatFs.registerStats(inter, 100, 0, 0);
		ShadowStatFs.registerStats(Cocos2dxHelper.getExternStorgePath(), 100, 0, 0);
		// With no free blocks on either storage the check returns -1 and shows an alert.
		assertEquals(-1, AndroidClientTool.needCopyData());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Once internal storage has free blocks, the first run returns 1 and records the version
		// code and the internal files path, with a trailing slash, in the default preferences.
		ShadowStatFs.registerStats(inter, 100, 50, 50);
		assertEquals(1, AndroidClientTool.needCopyData());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mGame);
		assertEquals(1, prefs.getInt(mGame.getPackageName() + "versionCode", 0));
		assertEquals(inter + "/", prefs.getString("CopyDataFilePath", null));

		// Copying the assets to the final path writes Resource.ccp, and with the version now
		// recorded the next check returns 0.
		AndroidClientTool.AutoCopyAssetData(AndroidClientTool.getFinalDataPath());
		assertEquals("game data\n", new String(Files.readAllBytes(new File(inter, "Resource.ccp").toPath())));
		assertEquals(0, AndroidClientTool.needCopyData());
	}

	@Test
	public void shakeListenerGetsAtMostOneEventPer50ms() throws Exception
	{
		SensorManager manager = (SensorManager) mGame.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		SensorManagerHelper helper = new SensorManagerHelper(mGame);
		List<Float> shakes = new ArrayList<Float>();
		// The listener records only the x value of each shake it is told about.
		helper.setOnShakeListener((x, y, z) -> shakes.add(x));

		for (float x : new float[] { 1, 2 })
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
		// The first two samples arrive within 50 ms, so only x 1 is reported; after a 60 ms pause
		// the sample with x 3 gets through.
		Thread.sleep(60);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3, 0, 0 }).build());
		assertEquals("[1.0, 3.0]", shakes.toString());
	}
}
