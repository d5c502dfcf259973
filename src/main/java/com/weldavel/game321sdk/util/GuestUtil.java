package com.weldavel.game321sdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps this device's guest id and token in a file under getFilesDir(): the id on the first line,
 * the token on the second.
 */
public class GuestUtil
{
	private static final String	GUEST_FILE	= "ngames_guest";

	private static File getGuestFile(Context context)
	{
		return new File(context.getFilesDir(), GUEST_FILE);
	}

	/**
	 * Replaces any earlier guest file. A write failure is only logged.
	 */
	public static void creatGustFile(Context context, String guestID, String token)
	{
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(getGuestFile(context));
			writer.write(guestID + "\n" + token + "\n");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean getGuestIsExist(Context context)
	{
		return getGuestFile(context).exists();
	}

	public static String getLocalGuest(Context context) throws IOException
	{
		return readLine(context, 0);
	}

	public static String getLocalGuestToken(Context context) throws IOException
	{
		return readLine(context, 1);
	}

	/**
	 * Returns the given line of the guest file, or "" when the file is shorter.
	 */
	private static String readLine(Context context, int index) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(getGuestFile(context)));
		try
		{
			String line = reader.readLine();
			for (int i = 0; i < index && line != null; i++)
			{
				line = reader.readLine();
			}
			return line == null ? "" : line;
		}
		finally
		{
			reader.close();
		}
	}
}
