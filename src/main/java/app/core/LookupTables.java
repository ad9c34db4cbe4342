package app.core;

import java.util.HashMap;

/**
 * Two public raw-typed maps, both empty until callers fill them.
 */
public final class LookupTables
{
	public HashMap first = new HashMap();
	public HashMap second = new HashMap();
}
