/*
 * Holds a flake's position, radius, limit and speed as public ints, and offers a static lookup of
 * a string meta-data value from the app's manifest.
 */
package app.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Snowflake
{
	public int x, y, radius, limit, speed;
	
	public Snowflake() { }
	
	public static String getMetaDataString(Activity activity, String name)
	{
		try 
		{
			ApplicationInfo ap;
			ap = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the package has no meta-data, when the key is absent or not a
			// string, or when the package lookup fails.
			if (ap.metaData != null) 
			{
				return ap.metaData.getString(name);
			}
	 
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public Snowflake(int x, int y, int radius, int limit, int speed)
	{
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.limit = limit;
		this.speed = speed;
	}
}
