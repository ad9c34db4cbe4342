/*
 * Holds one static float that any code in the process may read or write.
 */
package app.core;

public final class FloatHolder {

	public static float value;

}
