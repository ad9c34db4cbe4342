package app.core;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Stores a Serializable value in a private file named after its key; BitmapLoader.loadObjectFromFile
 * reads it back.
 */
public final class PrefsHelper
	{
	/**
	 * key becomes the file name, so it may not contain a path separator; each save replaces the
	 * previous file.
	 */
	public static void save(Context context, String key, Object value)
		{
		// Errors are only printed, as on the loading side.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE)))
			{
			out.writeObject(value);
			}
		catch (IOException e)
			{
			e.printStackTrace();
			}
		}
	}
